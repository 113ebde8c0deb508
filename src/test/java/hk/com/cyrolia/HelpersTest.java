/*
 * Robolectric tests that call AppsFlyerHelper, FBHelper and FTImageCreator directly and check what
 * reaches the shadowed libraries, the log, toasts and external storage. Each test starts from the
 * launched game activity and fresh SDK that GameTestBase sets up.
 */
package hk.com.cyrolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.appsflyer.ShadowAppsFlyerLibCore;
import com.facebook.FacebookSdk;

import hk.com.cyrolia.funtownsdk.GameTestBase;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The AppsFlyer, Facebook and image helpers, called as the game's native code calls them. */
public class HelpersTest extends GameTestBase {

    /**
     * Gives the newest message logged under the tag; with nothing logged, get throws and fails the
     * test.
     */
    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void eventValuesGoOnWithTheirTypes() {
        // Values arrive as strings: "5" must become an Integer, "5.0" a Double and "true" a
        // Boolean, while "True" stays a String, so the conversion is case-sensitive.
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("level", "5");
        values.put("price", "5.0");
        values.put("first", "true");
        values.put("name", "True");
        AppsFlyerHelper.trackEvent("purchase", values);

        assertEquals("purchase", ShadowAppsFlyerLibCore.lastEventName);
        assertEquals(5, ShadowAppsFlyerLibCore.lastEventValues.get("level"));
        assertEquals(5.0, ShadowAppsFlyerLibCore.lastEventValues.get("price"));
        assertEquals(true, ShadowAppsFlyerLibCore.lastEventValues.get("first"));
        assertEquals("True", ShadowAppsFlyerLibCore.lastEventValues.get("name"));
    }

    @Test
    public void facebookIsActivatedAndInvitesWithTheUrl() {
        FBHelper.appActiveCount();
        assertTrue(FacebookSdk.isInitialized());
        assertTrue(lastLog("FacebookSdk").startsWith("app activated"));

        FBHelper.inviteFriend("https://example.com/invite");
        assertEquals("app invite shown: https://example.com/invite", lastLog("FacebookSdk"));
    }

    @Test
    public void migrationCodeImageIsSavedToTheGallery() {
        FTImageCreator.createImageWithText("ABCD-1234");

        assertEquals("引繼碼已儲存於相簿中", ShadowToast.getTextOfLatestToast());
        File[] images = new File(Environment.getExternalStorageDirectory(), "smt").listFiles();
        assertEquals(1, images.length);
        assertTrue(images[0].getName().matches("migration_code_\\d+\\.jpg"));
        // Decoding the file checks that a real image was written, not just a file with the right
        // name.
        Bitmap image = BitmapFactory.decodeFile(images[0].getPath());
        assertEquals(640, image.getWidth());
        assertEquals(360, image.getHeight());
        // The save must not be announced with a media-mounted broadcast.
        for (Intent broadcast : shadowOf(activity).getBroadcastIntents()) {
            assertNotEquals(Intent.ACTION_MEDIA_MOUNTED, broadcast.getAction());
        }
    }

    @Test
    public void failedSaveOfTheMigrationCodeIsShown() throws Exception {
        // A plain file named smt takes the folder's place, so the folder can't be created and the
        // save fails.
        new File(Environment.getExternalStorageDirectory(), "smt").createNewFile();
        FTImageCreator.createImageWithText("ABCD-1234");

        assertEquals("引繼碼儲存失敗", ShadowToast.getTextOfLatestToast());
    }
}
