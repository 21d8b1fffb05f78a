/*
 * Stand-in for the hybrid web-app framework that loads this plug-in: plain, with only what the plug-in calls.
 */
package m.client.android.library.core.view;

import android.app.Activity;

public abstract class AbstractActivity extends Activity {
}
