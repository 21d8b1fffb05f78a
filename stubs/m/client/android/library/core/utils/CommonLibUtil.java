/*
 * Stand-in for the hybrid web-app framework that loads this plug-in: plain, with only what the plug-in calls.
 */
package m.client.android.library.core.utils;

import android.content.Intent;

import java.util.HashMap;

public class CommonLibUtil {
    /** The framework's process-wide variables. */
    private static final HashMap<String, String> variables = new HashMap<String, String>();

    public static String getVariable(String name) {
        return variables.get(name);
    }

    public static void setVariable(String name, String value) {
        variables.put(name, value);
    }

    public static int getActionType(String actionType) {
        return "NO_HISTORY".equals(actionType) ? Intent.FLAG_ACTIVITY_NO_HISTORY : 0;
    }
}
