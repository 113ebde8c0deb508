package net.wrightflyer.shoumetsu;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import hk.com.cyrolia.CyroliaSDKHelper;
import hk.com.cyrolia.funtownsdk.GameTestBase;

import org.junit.Test;

/** The start: the game launches, registers the SDK's parts as its native code does, and gets a UID. */
public class AthenaActivityTest extends GameTestBase {

    @Test
    public void launchesAndStartsASession() throws Exception {
        assertSame(activity, AthenaActivity.getContext());
        assertSame(activity, sdkContext());

        // Both connection adapters are added before startSession asks for the UID.
        CyroliaSDKHelper.addConnectionAdapter(0);
        CyroliaSDKHelper.addConnectionAdapter(1);
        String uid = startSession();

        System.out.println("UID: " + uid);
        assertTrue(CyroliaSDKHelper.isSessionStarted());
        assertTrue(uid.startsWith("FT"));
    }
}
