package hk.com.cyrolia.funtownsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import hk.com.cyrolia.CyroliaSDKHelper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import net.wrightflyer.shoumetsu.AthenaActivity;
import net.wrightflyer.shoumetsu.standin.ApiServer;
import net.wrightflyer.shoumetsu.standin.NativeCalls;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Launches AthenaActivity with a fresh SDK and the API server stand-in running, as the game starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    /**
     * This is static so that each session in the run gets a new character name: hero1, hero2 and
     * so on.
     */
    private static int characters = 0;

    protected AthenaActivity activity;

    @Before
    public void launchGame() throws Exception {
        // The singleton is replaced by reflection so that no bindings, orders or UID carry over
        // between tests.
        Field instance = SdkManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, new SdkManager());
        // Cleared so that each test counts only its own native calls.
        NativeCalls.calls().clear();
        ApiServer.start();
        // setup runs onCreate, which calls SdkManager.init with the fresh instance.
        activity = Robolectric.buildActivity(AthenaActivity.class).setup().get();
    }

    /** Starts a session, as the game does, for a character of its own; gives the UID. */
    protected static String startSession() throws InterruptedException {
        CyroliaSDKHelper.startSession("smt", "s1", "hero" + (++characters), true, true);
        waitFor(CyroliaSDKHelper::isSessionStarted);
        return SdkManager.getInstance().userUid;
    }

    protected static Context sdkContext() {
        return SdkManager.getInstance().getContext();
    }

    /** Runs the main looper until the condition holds, while the SDK's requests go on. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The test fails after ten seconds without the condition holding.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Idling runs the callbacks that request threads post to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep lets the background requests progress between checks.
            Thread.sleep(20);
        }
    }
}
