/*
 * Calls each moderation listener's result methods directly and checks that no native call happens
 * until the main looper runs, since Cocos2dxHelper.runOnGLThread posts its work there. After the
 * looper runs, all nine native calls must appear in the order they were queued, with error codes,
 * messages, ids and the filter result passed through unchanged.
 */
package net.talveren.gamelib.moderation.cocos2dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Arrays;

import net.talveren.gamelib.moderation.Xuid;
import net.wrightflyer.shoumetsu.standin.NativeCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The listeners hand each result to native code on the GL thread. */
@RunWith(RobolectricTestRunner.class)
public class ListenersTest {

    @Test
    public void resultsReachNativeCodeOnTheGlThread() {
        // NativeCalls keeps one static list for the whole JVM, so it is emptied first; otherwise
        // calls from earlier tests would break the exact-list check below.
        NativeCalls.calls().clear();
        // A null response is enough on the success path here, because only QueryXuidListener
        // forwards anything from its response.
        new AuthorizeListener().onSuccess(null);
        new AuthorizeListener().onError(401, "unauthorized");
        new QueryKeywordListListener().onSuccess(null);
        new QueryKeywordListListener().onError(500, "server");
        new RegisterXuidListener().onSuccess(null);
        new RegisterXuidListener().onError(409, "taken");
        // The Xuid's two strings must come back in nativeOnSuccess as user id first, then
        // application id.
        new QueryXuidListener().onSuccess(new Xuid("user-1", "app-1"));
        new QueryXuidListener().onError(404, "missing");
        new FilterListener().onCompleted(2);
        // Nothing has reached native code yet; each result is still a Runnable waiting on the main
        // looper.
        assertTrue(NativeCalls.calls().isEmpty());

        // Idling runs every queued Runnable in the order it was posted, which the expected list
        // mirrors.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(
                "AuthorizeListener.nativeOnSuccess()",
                "AuthorizeListener.nativeOnFailure(401, unauthorized)",
                "QueryKeywordListListener.nativeOnSuccess()",
                "QueryKeywordListListener.nativeOnFailure(500, server)",
                "RegisterXuidListener.nativeOnSuccess()",
                "RegisterXuidListener.nativeOnFailure(409, taken)",
                "QueryXuidListener.nativeOnSuccess(user-1, app-1)",
                "QueryXuidListener.nativeOnFailure(404, missing)",
                "FilterListener.nativeOnCompleted(2)"), NativeCalls.calls());
    }
}
