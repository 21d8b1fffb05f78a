/*
 * Stand-in for the push client library that the plug-in calls, which is not here.
 */
package m.client.push.library.common;

import android.util.Log;

public class PushLog {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
