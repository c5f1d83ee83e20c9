/*
 * Thin wrapper over android.util.Log: debug logs under the caller's tag, error under the fixed
 * "VsgSDK".
 */
package app.vsg3.com.vsgsdk.util;

import android.util.Log;

public class VsgLog {
    private static final String TAG = "VsgSDK";

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
