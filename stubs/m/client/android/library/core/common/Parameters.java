/*
 * Stand-in for the hybrid web-app framework that loads this plug-in: plain, with only what the plug-in calls.
 */
package m.client.android.library.core.common;

import org.json.JSONException;
import org.json.JSONObject;

public class Parameters {
    private final JSONObject params = new JSONObject();

    public void putParam(String key, String value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameters as a JSON object text.
     */
    @Override
    public String toString() {
        return params.toString();
    }
}
