/*
 * Holds the three constructor values unchanged; interval has no getter, so only the Intent and the
 * JSON text can be read back.
 */
package m.client.library.plugin.push;

import android.content.Intent;

/**
 * A scheduled local message: the Intent its alarm sends, its wait in milliseconds and its JSON.
 */
public class LocalNotification
{
    private Intent intent;
    private int interval;
    private String jsonData;

    public LocalNotification(Intent intent, int interval, String jsonData) {
        this.intent = intent;
        this.interval = interval;
        this.jsonData = jsonData;
    }

    public Intent getIntent() {
        return intent;
    }

    public String getJsonData() {
        return jsonData;
    }
}
