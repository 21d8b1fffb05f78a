/*
 * Stand-in for the hybrid web-app framework that loads this plug-in: plain, with only what the plug-in calls.
 */
package m.client.android.library.core.common;

public class CommonLibHandler {
    private static CommonLibHandler instance = null;

    /** The folder URL of the app's own pages. */
    public String g_strHTMLDirForWeb = "file:///android_asset/www/";

    public static CommonLibHandler getInstance() {
        if (instance == null) {
            instance = new CommonLibHandler();
        }
        return instance;
    }
}
