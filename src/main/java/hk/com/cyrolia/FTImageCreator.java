/*
 * Draws a line of text in white onto a bundled background image, saves the result as a JPEG in an
 * smt folder on external storage, and registers it with the gallery. createImageWithText decodes
 * the asset, makes a mutable copy, centres the text, writes the file and triggers media scans.
 * Storage failures show a failure toast. Failures while loading or drawing are swallowed with no
 * message.
 */
package hk.com.cyrolia;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import net.wrightflyer.shoumetsu.AthenaActivity;

public class FTImageCreator {
    public static void createImageWithText(String text) {

        Log.d("FTImageCreator",text);
        AssetManager assetManager = AthenaActivity.getContext().getAssets();

        InputStream istr;
        Bitmap bitmap = null;

        try
        {
            // If the asset cannot be decoded, bitmap is null and getConfig below throws, which
            // ends in the silent outer catch.
            istr = assetManager.open("preload/files/cyrolia/migration_bg.png");
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();

            Bitmap.Config bitmapConfig = bitmap.getConfig();
            // set default bitmap config if none
            if (bitmapConfig == null) {
                bitmapConfig = Bitmap.Config.ARGB_8888;
            }
            // decoded bitmaps are immutable,
            // so we need to convert it to mutable one
            bitmap = bitmap.copy(bitmapConfig, true);

            Canvas canvas = new Canvas(bitmap);
            // new antialised Paint
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // text color - white
            paint.setColor(Color.WHITE);
            // text size in pixels
            paint.setTextSize((int) (20 * AthenaActivity.getContext().getResources().getDisplayMetrics().density));
            // Puts a gray shadow one pixel below the text, with blur radius 1.
            paint.setShadowLayer(1f, 0f, 1f, Color.GRAY);

            //Get Text Length
            Rect mTextBound = new Rect();
            // The bounds give the text's pixel width and height for centring. The horizontal
            // offset uses integer division, so a 721 wide image with 300 wide text starts at 210.
            paint.getTextBounds(text, 0, text.length(), mTextBound);
            //Set Center
            float xValue = (bitmap.getWidth() - mTextBound.width())/2;

            // The baseline sits at 55% of image height plus text height: a 1000 high image with 40
            // high text puts it at 572, just below centre.
            canvas.drawText(text, xValue, (float)((bitmap.getHeight() + mTextBound.height())*0.55), paint);

                try {
                    String path = Environment.getExternalStorageDirectory()
                            .toString();
                    String subdir ="/smt";
                    File file = new File(path+subdir);
                    // Missing folders are created; the boolean result is not checked, so a failure
                    // surfaces when the stream opens.
                    file.mkdirs();

                    String filename = "migration_code_";
                    // A random suffix from 0 to 9999 gives names like migration_code_42.jpg; a
                    // clash replaces the older file.
                    String postfix = new Random().nextInt(10000)+".jpg";
                    file = new File(file,filename+postfix);
                    if(file.exists()){
                        file.delete();
                    }
                    OutputStream fOut = new FileOutputStream(file);

                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG,
                                90, fOut);
                        // Flushed and closed before MediaStore reads the path, so the gallery copy
                        // holds the full JPEG; an exception in compress or flush still closes fOut.
                        fOut.flush();
                    } finally {
                        fOut.close();
                    }
                    // Registers the saved JPEG in MediaStore, using the file name as both title
                    // and description.
                    MediaStore.Images.Media.insertImage(AthenaActivity.getContext().getContentResolver(), file.getAbsolutePath(), file.getName(), file.getName());
                    // Only system apps may send the media-mounted broadcast since KitKat.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        AthenaActivity.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                    }
                    // Asks the media scanner to index the new file; scanFile below requests the
                    // same, with a listener that ignores completion.
                    AthenaActivity.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    MediaScannerConnection.scanFile(AthenaActivity.getContext(), new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });

                    // The toast is reached only after every step succeeded; a failure above shows
                    // the one below instead.
                    Toast.makeText(AthenaActivity.getContext(), "引繼碼已儲存於相簿中", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    // Any exception from creating the folder, writing the file or the MediaStore
                    // insert lands here.
                    Toast.makeText(AthenaActivity.getContext(), "引繼碼儲存失敗", Toast.LENGTH_LONG).show();
                }
        }
        catch (Exception e){

        }
    }
}
