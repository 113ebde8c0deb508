/*
 * Opens the SDK's user info, customer enquiry and sale channel screens through CyroliaSDKHelper
 * and checks what each shows. openedScreen builds an activity from the last intent the game
 * activity started, so it must follow the call that opens the screen; rows, enterCredentials and
 * md5 read a screen, fill the binding dialog and recompute signatures.
 */
package hk.com.cyrolia.funtownsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Looper;
import android.text.format.Time;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import hk.com.cyrolia.CyroliaSDKHelper;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.wrightflyer.shoumetsu.standin.ApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The SDK's three screens, opened as the game's native code opens them. */
public class SdkScreensTest extends GameTestBase {

    private <T extends Activity> T openedScreen(Class<T> screen) {
        // getNextStartedActivity consumes the intent, so each call takes the next started screen
        // in order.
        return Robolectric.buildActivity(screen, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    private static ViewGroup content(Activity screen) {
        // The first child of the content frame is the view the screen passed to setContentView:
        // the rows layout or the WebView.
        return (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static List<String> rows(Activity screen) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < content(screen).getChildCount(); i++) {
            // Buttons are TextViews, so the UID line and every binding row read the same way.
            rows.add(((TextView) content(screen).getChildAt(i)).getText().toString());
        }
        return rows;
    }

    private static void enterCredentials(String userId, String password) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup form = (ViewGroup) shadowOf(dialog).getView();
        ((EditText) form.getChildAt(0)).setText(userId);
        ((EditText) form.getChildAt(1)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs what the click posted before the caller inspects the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String md5(String text) throws Exception {
        // %032x pads to 32 hex digits so leading zero bytes of the digest are kept, matching the
        // lowercase digest of CryptoUtil.md5Hex.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    public void userInfoBindsTheSdkAccount() throws Exception {
        CyroliaSDKHelper.addConnectionAdapter(0);
        CyroliaSDKHelper.addConnectionAdapter(1);
        String uid = startSession();

        CyroliaSDKHelper.openCyroliaUserInfo();
        FTUserInfoActivity screen = openedScreen(FTUserInfoActivity.class);
        // Waits for the first refreshBindings answer, so the row reflects the server's state and
        // not the initial one.
        waitFor(() -> SdkManager.getInstance().boundAccounts.containsKey("cyrolia"));
        assertEquals(Arrays.asList("UID：" + uid, "cyrolia：未綁定"), rows(screen));

        content(screen).getChildAt(1).performClick();
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        int requests = ApiServer.requestCount();
        // An empty password sends nothing and the dialog is shown again, as a new AlertDialog.
        enterCredentials("player", "");
        assertEquals(requests, ApiServer.requestCount());
        assertNotSame(asked, ShadowAlertDialog.getLatestAlertDialog());

        enterCredentials("player", "secret");
        waitFor(() -> rows(screen).get(1).equals("cyrolia：已綁定"));
    }

    @Test
    public void userInfoWithoutASessionShowsTheNetworkError() {
        CyroliaSDKHelper.openCyroliaUserInfo();

        // Without a session the screen is never started; only an error dialog appears.
        assertEquals("無法連接", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void enquiryAndSaleChannelLoadSignedPages() throws Exception {
        String uid = startSession();

        CyroliaSDKHelper.openCyroliaCustomerEnquiry();
        Uri login = Uri.parse(shadowOf((WebView) content(openedScreen(FTCSEnquiryActivity.class))).getLastLoadedUrl());
        assertEquals("/mobile_login.php", login.getPath());
        assertEquals(uid, login.getQueryParameter("fdUID"));
        // The login signature is the md5 of UID, server, platform, game version and the URL's own
        // timestamp, here with "s1", "Android" and "1.0".
        assertEquals(md5(uid + "s1Android1.0" + login.getQueryParameter("ts")), login.getQueryParameter("cs"));

        CyroliaSDKHelper.openCyroliaSaleChannel();
        Uri payment = Uri.parse(shadowOf((WebView) content(openedScreen(FTSaleChannelActivity.class))).getLastLoadedUrl());
        assertEquals("/entry.php", payment.getPath());
        assertEquals(uid, payment.getQueryParameter("uid"));
        // The payment signature starts with "openpaygate" and ends with the URL-encoded device
        // time zone after the timestamp.
        assertEquals(md5("openpaygate" + uid + "s1" + payment.getQueryParameter("ts")
                + URLEncoder.encode(Time.getCurrentTimezone(), "UTF-8")), payment.getQueryParameter("cs"));
    }
}
