/*
 * Sends a named analytics event to AppsFlyer after retyping each string parameter value.
 * trackEvent tries integer, then double, then boolean, and otherwise keeps the raw string. It then
 * passes the rebuilt map, with AthenaActivity's context, to the AppsFlyer singleton.
 */
package hk.com.cyrolia;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

import net.wrightflyer.shoumetsu.AthenaActivity;

public class AppsFlyerHelper {
    public static void trackEvent(String eventName, HashMap<String, Object> parameters) {
        Map<String, Object> buffer = new HashMap<>();
        // String values are converted to int, double or boolean where they parse as such
        for (String key : parameters.keySet()) {
            // Every value must be a String; any other type fails this cast with
            // ClassCastException.
            String value = (String) parameters.get(key);
            // Integer is tried first so "5" stays an Integer, while "3.5" or an out-of-range
            // "3000000000" fails here and becomes a Double.
            if (isInteger(value)) {
                buffer.put(key, Integer.parseInt(value));
            } else if (isDouble(value)) {
                buffer.put(key, Double.parseDouble(value));
            } else if (isBoolean(value)) {
                buffer.put(key, stringToBool(value));
            } else {
                buffer.put(key, value);
            }
        }

        AppsFlyerLib.getInstance().trackEvent(AthenaActivity.getContext(), eventName, buffer);
    }

    private static boolean isInteger(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        } catch (NullPointerException e) {
            return false;
        }
    }

    private static boolean isDouble(String str) {
        try {
            Double.parseDouble(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * Matching is case-sensitive, so "True" stays a string.
     */
    private static boolean isBoolean(String str) {
        return str.equals("true") || str.equals("false");
    }

    private static boolean stringToBool(String str) {
        return str.equals("true");
    }
}
