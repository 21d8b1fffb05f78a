/*
 * Stand-in for the hybrid web-app framework that loads this plug-in: plain, with only what the plug-in calls.
 */
package m.client.android.library.core.control;

import android.app.Activity;
import android.webkit.WebView;

import m.client.android.library.core.view.AbstractActivity;

public abstract class PluginInterface {
    protected AbstractActivity callerObject;

    public PluginInterface(AbstractActivity inActivity, WebView inWebView) {
        callerObject = inActivity;
    }

    public abstract void onPluginCreate(Activity inActivity);

    public abstract void onPluginActivityResult(int inRequestCode, int inResultCode, String inJsonString);
}
