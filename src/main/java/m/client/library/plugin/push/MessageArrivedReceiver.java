/*
 * Turns each arriving message into a status-bar notification that shows its MESSAGE text, and
 * keeps the raw JSON for the page in the payload variable. Each message overwrites the held
 * payload. Because every message uses the same tag and id, each one also replaces the notification
 * still shown rather than adding another.
 */
package m.client.library.plugin.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import m.client.android.library.core.utils.CommonLibUtil;
import m.client.android.library.core.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where push messages from the push library and the alarms of pushLocalSchedule arrive: the
 * message as the JSON extra, and the PSID that it came to ("" for a local one).
 */
public class MessageArrivedReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent) {
        String jsonData = intent.getStringExtra("JSON");
        String psid = intent.getStringExtra("PSID");
        Logger.i("MessageArrivedReceiver:: " + jsonData);

        // isEmpty is true for both null and "", so local alarms skip the receipt confirmation.
        if (!TextUtils.isEmpty(psid)) {
            PushWNHandler.getInstance().sendMessageReceiveConfirm(context, jsonData, psid);
        }
        // Held until the page turns push on (wn2PluginPushRemoteSetEnabled fires it).
        CommonLibUtil.setVariable("payload", jsonData);

        String message = "";
        // Malformed JSON or a missing MESSAGE key still posts the notification, with empty text.
        try {
            message = new JSONObject(jsonData).getString("MESSAGE");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // setAutoCancel makes a tap on the notification dismiss it.
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(message)
                .setAutoCancel(true)
                .build();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(PushWNHandler.NOTI_TAG, PushWNHandler.NOTI_SINGLE_INDEX, notification);
    }
}
