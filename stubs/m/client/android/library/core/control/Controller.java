/*
 * Stand-in for the hybrid web-app framework that loads this plug-in: plain, with only what the plug-in calls.
 */
package m.client.android.library.core.control;

import android.app.Activity;
import android.content.Intent;

import java.util.Iterator;

import m.client.android.library.core.common.Parameters;
import m.client.android.library.core.view.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Controller {
    private static Controller instance = null;

    public static Controller getInstance() {
        if (instance == null) {
            instance = new Controller();
        }
        return instance;
    }

    /**
     * Opens a MainActivity from the given one, the parameters as extras and the action type as
     * intent flags. Every activity kind and animation opens the same plain MainActivity here.
     */
    public void actionMoveActivity(int activityIdx, int actionType, Activity activity, String animation, Parameters params) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(actionType);
        try {
            JSONObject values = new JSONObject(params.toString());
            Iterator<String> keys = values.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                intent.putExtra(key, values.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        activity.startActivity(intent);
    }
}
