/*
 * Stand-in for the game's native (C++) code: the Robolectric shadows of the native methods record
 * and log each call here.
 */
package net.wrightflyer.shoumetsu.standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class NativeCalls {
    private static final List<String> calls = new CopyOnWriteArrayList<String>();

    public static void record(String call) {
        System.out.println("native call: " + call);
        calls.add(call);
    }

    public static List<String> calls() {
        return calls;
    }
}
