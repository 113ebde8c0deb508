/*
 * Drives SdkManager through CyroliaSDKHelper, the entry points the game's native code uses,
 * against the ApiServer started in GameTestBase. Covers adapter registration, session start,
 * verification verdicts reaching native code, the stored queue of pending orders, purchase results
 * delivered to the activity and the version print. Asynchronous results are awaited with waitFor,
 * which idles the main looper between checks.
 */
package hk.com.cyrolia.funtownsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import hk.com.cyrolia.CyroliaSDKHelper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import net.wrightflyer.shoumetsu.standin.ApiServer;
import net.wrightflyer.shoumetsu.standin.NativeCalls;

import org.junit.Test;

/** The SDK as the game's native code calls it through CyroliaSDKHelper. */
public class SdkManagerTest extends GameTestBase {

    /**
     * Counts the queue as SdkManager loads it from storage, so it shows what survives until the
     * server answers.
     */
    private static int pendingOrders() {
        return SdkManager.getInstance().loadPendingOrders().size();
    }

    @Test
    public void connectionAdaptersRegisterTheBindingAndTheResultHandler() {
        CyroliaSDKHelper.addConnectionAdapter(0);
        CyroliaSDKHelper.addConnectionAdapter(1);
        CyroliaSDKHelper.addConnectionAdapter(2);

        SdkManager sdk = SdkManager.getInstance();
        assertEquals(1, sdk.bindings.size());
        assertTrue(sdk.bindings.get("cyrolia") instanceof DefaultConnectionAdapter);
        assertEquals(1, sdk.activityResultHandlers.size());
    }

    @Test
    public void sessionGetsAUidAndNeedsAServer() throws Exception {
        int requests = ApiServer.requestCount();
        // An empty server id ends startSession before any request: the count stays the same and no
        // session starts.
        CyroliaSDKHelper.startSession("smt", "", "hero", true, true);
        assertFalse(CyroliaSDKHelper.isSessionStarted());
        assertEquals(requests, ApiServer.requestCount());

        startSession();
        assertTrue(CyroliaSDKHelper.isSessionStarted());
    }

    @Test
    public void verificationVerdictReachesNativeCode() throws Exception {
        startSession();
        CyroliaSDKHelper.verifyInAppPayment("GPA.7-unpaid", "{}", "sig", "gem_7");
        // Each verification calls native code once: the first order is unpaid on the server, the
        // second paid, and with the server stopped the verdict is false again.
        waitFor(() -> NativeCalls.calls().size() == 1);
        ApiServer.markPaid("GPA.7-paid");
        CyroliaSDKHelper.verifyInAppPayment("GPA.7-paid", "{}", "sig", "gem_7");
        waitFor(() -> NativeCalls.calls().size() == 2);

        ApiServer.stop();
        try {
            CyroliaSDKHelper.verifyInAppPayment("GPA.7-paid", "{}", "sig", "gem_7");
            waitFor(() -> NativeCalls.calls().size() == 3);
        } finally {
            ApiServer.start();
        }

        assertEquals(Arrays.asList("nativeVerifyInAppPaymentCallback(false)", "nativeVerifyInAppPaymentCallback(true)",
                "nativeVerifyInAppPaymentCallback(false)"), NativeCalls.calls());
    }

    @Test
    public void reportedPaymentIsKeptUntilTheServerAnswers() throws Exception {
        startSession();
        ApiServer.stop();
        try {
            CyroliaSDKHelper.reportInAppPayment("GPA.8", "{}", "sig", "gem_8");
            // The order is queued before sending; with the server down it stays after the request
            // has had time to fail.
            assertEquals(1, pendingOrders());
            Thread.sleep(500);
            assertEquals(1, pendingOrders());

            // A new session that can't reach the server leaves no UID for the next order.
            CyroliaSDKHelper.startSession("smt", "s1", "hero", true, true);
            // Without a UID these two orders are still queued, one with a null signature, giving
            // three in all.
            CyroliaSDKHelper.reportInAppPayment("GPA.8b", "{}", null, "gem_8");
            CyroliaSDKHelper.reportInAppPayment("GPA.8c", "{}", "sig", "gem_8");
            assertEquals(3, pendingOrders());
        } finally {
            ApiServer.start();
        }

        int requests = ApiServer.requestCount();
        // Resending the queue makes one request per stored order, three here, and empties it once
        // each is answered.
        CyroliaSDKHelper.reportInPendingAppPayment();
        waitFor(() -> pendingOrders() == 0);
        assertEquals(requests + 3, ApiServer.requestCount());
    }

    @Test
    public void answeredOrdersLeaveTheQueueUnderTheManagersLock() throws Exception {
        startSession();
        int requests = ApiServer.requestCount();
        // Holding the SdkManager monitor keeps the answered order queued: removal takes the same
        // lock, so it waits until this block ends.
        synchronized (SdkManager.getInstance()) {
            CyroliaSDKHelper.reportInAppPayment("GPA.10", "{}", "sig", "gem_10");
            waitFor(() -> ApiServer.requestCount() == requests + 1);
            // The pause gives the answer time to arrive, so the count shows removal blocked rather
            // than not yet reached.
            Thread.sleep(300);
            assertEquals(1, pendingOrders());
        }
        waitFor(() -> pendingOrders() == 0);
    }

    @Test
    public void purchaseResultDeliveredToTheActivityIsQueuedAndSent() throws Exception {
        startSession();
        CyroliaSDKHelper.addConnectionAdapter(1);
        Intent purchase = new Intent("purchase");
        activity.startActivityForResult(purchase, 1001);

        int requests = ApiServer.requestCount();
        // A cancelled result reaches the handler added by code 1 but queues nothing.
        shadowOf(activity).receiveResult(purchase, Activity.RESULT_CANCELED, new Intent());
        assertEquals(0, pendingOrders());

        shadowOf(activity).receiveResult(purchase, Activity.RESULT_OK, new Intent()
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"GPA.9\",\"productId\":\"gem_9\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "sig"));
        // The order is queued, sent by one request, then dropped once answered.
        waitFor(() -> ApiServer.requestCount() == requests + 1 && pendingOrders() == 0);
    }

    @Test
    public void sdkInfoPrintsTheVersion() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // Captures System.out for the print; the finally block restores it whatever happens.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            CyroliaSDKHelper.printSDKInfo();
        } finally {
            System.setOut(console);
        }
        assertEquals("版本名稱:2.0", out.toString(StandardCharsets.UTF_8).trim());
    }
}
