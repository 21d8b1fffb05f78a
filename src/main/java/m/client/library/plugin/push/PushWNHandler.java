/*
 * Connects a script-facing plugin layer to the push library's PushManager singleton, and to
 * Android's AlarmManager for local notifications. Most methods first read a "callback" from their
 * JSON parameters and hand it to setCurrentCallback. Only then do they start the matching
 * PushManager operation, so results can be routed back to that callback. Local notifications
 * become wake-up alarms whose broadcast Intents are kept in a static map keyed by message key.
 * Rescheduling and cancelling look up that stored Intent, so they only work after
 * pushLocalSchedule has run for the same key in the same process.
 */
package m.client.library.plugin.push;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import m.client.android.library.core.utils.Logger;
import m.client.push.library.PushManager;
import m.client.push.library.utils.PushUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushWNHandler
{
    /**
     * Created lazily by getInstance on the first call and reused afterwards.
     */
    private static PushWNHandler pushInstance = null;
    public static final String NOTI_TAG = "NOTIFICATION";
    public static final int NOTI_SINGLE_INDEX = 9999;
    /**
     * Maps each scheduled message key to its Intent, wait and JSON payload. Being static and in
     * memory only, its entries are lost when the process ends, while alarms already set in
     * AlarmManager remain.
     */
    private static HashMap<String, LocalNotification> mLocalNotificationMap = new HashMap<String, LocalNotification>();

    private PushWNHandler() {
    }

    public static PushWNHandler getInstance() {
        if (pushInstance == null) {
            pushInstance = new PushWNHandler();
        }
        return pushInstance;
    }

    public void pushInit(Context context) {
        try {
            PushManager.getInstance().initPushServer(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getString throws JSONException when "callback" is absent, so nothing reaches PushManager in
     * that case. The callback is set first, then the server is initialised with the same params,
     * and only then is the service registered.
     */
    public void pushRegisterService(Context context, JSONObject params) throws Exception {
        String callback = params.getString("callback");
        PushManager.getInstance().setCurrentCallback(context, callback);
        PushManager.getInstance().initPushServer(context, params);
        PushManager.getInstance().registerPushService(context, params);
    }

    /**
     * Stored user info is removed before the unregister call, so it is gone even if that call
     * later fails.
     */
    public void pushUnregisterService(Context context, JSONObject params) throws Exception {
        String callback = params.getString("callback");
        removePushUserInfo(context);
        PushManager.getInstance().setCurrentCallback(context, callback);
        PushManager.getInstance().unregisterPushService(context);
    }

    /**
     * The device phone number is stored with cuid and name before registration, so the user info
     * is in place when the registration result arrives.
     */
    public void pushRegisterUser(Context context, JSONObject params) throws Exception {
        String cuid = params.getString("cuid");
        String name = params.getString("name");
        String callback = params.getString("callback");
        PushManager.getInstance().setCurrentCallback(context, callback);

        String phoneNumber = PushUtils.getPhoneNumber(context);
        PushManager.getInstance().setUserInfo(context, cuid, name, phoneNumber);
        PushManager.getInstance().registerPushUser(context, cuid, name);
    }

    /**
     * Same preparation as pushRegisterUser, but a single PushManager call registers both service
     * and user.
     */
    public void pushRegisterServiceAndUser(Context context, JSONObject params) throws Exception {
        String cuid = params.getString("cuid");
        String name = params.getString("name");
        String callback = params.getString("callback");
        PushManager.getInstance().setCurrentCallback(context, callback);

        String phoneNumber = PushUtils.getPhoneNumber(context);
        PushManager.getInstance().setUserInfo(context, cuid, name, phoneNumber);
        PushManager.getInstance().registerServiceAndUser(context, cuid, name);
    }

    public String getPushPSID(Context context) {
        return PushManager.getInstance().getPushPsid(context);
    }

    public void setPushUserInfo(Context context, String cuid, String name, String phonenumber) {
        PushManager.getInstance().setUserInfo(context, cuid, name, phonenumber);
    }

    public JSONObject getPushUserInfo(Context context) {
        return PushManager.getInstance().getUserInfo(context);
    }

    public void removePushUserInfo(Context context) {
        PushManager.getInstance().removeUserInfo(context);
    }

    public String getLastPushNotification(Context context) {
        return PushManager.getInstance().getPushJsonData(context);
    }

    public void setPushNotification(Context context, String jsonString) {
        PushManager.getInstance().setPushJsonData(context, jsonString);
    }

    public void removePushNotification(Context context) {
        PushManager.getInstance().removePushJsonData(context);
    }

    public String hasPushNotification(Context context) {
        return PushManager.getInstance().hasPushJsonData(context);
    }

    /**
     * Failures are only printed, so a failed receipt confirmation never reaches the caller.
     */
    public void sendMessageReceiveConfirm(Context context, String jsonString, String psid) {
        try {
            Logger.i("sendMessageReceiveConfirm:: " + jsonString);
            PushManager.getInstance().pushMessageReceiveConfirm(context, jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * jsonData must hold string fields "notification" and "callback", or JSONException is thrown
     * before any PushManager call.
     */
    public void sendMessageReadConfirm(Context context, String jsonData) throws Exception {
        JSONObject params = new JSONObject(jsonData);
        String notification = params.getString("notification");
        String callback = params.getString("callback");
        PushManager.getInstance().setCurrentCallback(context, callback);
        PushManager.getInstance().pushMessageReadConfirm(context, notification);
    }

    public void registerUserGroup(Context context, String jsonData) throws Exception {
        JSONObject params = new JSONObject(jsonData);
        String groupSeq = params.getString("groupSeq");
        String callback = params.getString("callback");
        PushManager.getInstance().setCurrentCallback(context, callback);
        PushManager.getInstance().registerUserGroup(context, groupSeq);
    }

    public void unregisterUserGroup(Context context, String jsonData) throws Exception {
        JSONObject params = new JSONObject(jsonData);
        String groupSeq = params.getString("groupSeq");
        String callback = params.getString("callback");
        PushManager.getInstance().setCurrentCallback(context, callback);
        PushManager.getInstance().unregisterUserGroup(context, groupSeq);
    }

    /**
     * badgeNo 와 badge 모두 지원
     */
    public void initBadgeNo(Context context, String jsonData) throws Exception {
        JSONObject params = new JSONObject(jsonData);

        // "badgeNo" wins when present, otherwise "badge" is read, for example
        // {"badge":"3","callback":"cb"} gives "3". If neither key exists, getString throws
        // JSONException.
        String badgeNo;
        if (params.has("badgeNo")) {
            badgeNo = params.getString("badgeNo");
        } else {
            badgeNo = params.getString("badge");
        }

        String callback = params.getString("callback");
        PushManager.getInstance().setCurrentCallback(context, callback);
        PushManager.getInstance().initBadgeNo(context, badgeNo);
    }

    /**
     * badgeNo 와 badge 모두 지원
     */
    public void setDeviceBadgeCount(Context context, String jsonData) throws Exception {
        JSONObject params = new JSONObject(jsonData);

        // Same key fallback as initBadgeNo, but no callback is read or set here.
        String badgeNo;
        if (params.has("badgeNo")) {
            badgeNo = params.getString("badgeNo");
        } else {
            badgeNo = params.getString("badge");
        }

        PushManager.getInstance().setDeviceBadgeCount(context, badgeNo);
    }

    public String getPushCUID(Context context) {
        return PushManager.getInstance().getPushCuid(context);
    }

    public void installPushAgent(Context context) {
        PushManager.getInstance().installPushAgent(context);
    }

    public String checkPushAgentInstalled(Context context) {
        boolean result = PushManager.getInstance().isInstalledPushAgent(context);
        // The boolean is turned into "YES" or "NO" for the script side.
        return result ? "YES" : "NO";
    }

    public void sendPushNotification(Context context, String cuid, String message, String serviceCode, String ext, String badge, String callback) {
        PushManager.getInstance().setCurrentCallback(context, callback);
        Date date = new Date();
        // The send time is formatted in the device's default time zone, with a 24-hour clock.
        SimpleDateFormat sdformat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String sendDate = sdformat.format(date);

        // A null or empty cuid falls back to the stored CLIENT_UID. If that field cannot be read,
        // the error is printed and the message is still sent with the original empty cuid.
        if (TextUtils.isEmpty(cuid)) {
            try {
                JSONObject info = getPushUserInfo(context);
                cuid = info.getString("CLIENT_UID");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The app's package name is passed as the sender, and the other fixed values are passed
        // unchanged on every send.
        PushManager.getInstance().sendPushMessage(context, cuid, context.getPackageName(), message, "alert.aif", sendDate, "E", "device-android", ext, "3", "N", serviceCode, badge);
    }

    /**
     * Entries come out in HashMap iteration order, not scheduling order. Any entry whose stored
     * JSON fails to parse is skipped, and an empty map yields an empty array.
     */
    public JSONArray pushLocalNotifications() {
        JSONArray notifications = new JSONArray();
        Set<String> keys = mLocalNotificationMap.keySet();
        for (String key : keys) {
            String jsonData = mLocalNotificationMap.get(key).getJsonData();
            try {
                notifications.put(new JSONObject(jsonData));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return notifications;
    }

    public void pushLocalSchedule(Context context, String messageKey, String message, String ext, String wait, String icon, String className, String jsondata) {
        // wait is a count of milliseconds added to the current time, so "5000" fires about five
        // seconds from now. A non-numeric value throws NumberFormatException before anything is
        // scheduled.
        int intervalTime = Integer.parseInt(wait);

        Class clazz = null;
        try {
            // className is resolved under the app package, so "Receiver" loads
            // "<package>.push.Receiver". Any loading failure is rethrown as
            // IllegalArgumentException.
            String classPath = context.getPackageName()+".push." + className;
            clazz = getClass().getClassLoader().loadClass(classPath);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The action is built from the package name, so the receiver's intent filter must use the
        // same string.
        String sendAction = context.getPackageName()+".LOCAL_MESSAGE_ARRIVED";

        Intent intent = new Intent();
        intent.setClass(context.getApplicationContext(), clazz);
        intent.setAction(sendAction);
        // A key of "msg1" gives the data URI "local:msg1".
        intent.setData(Uri.parse("local:" + messageKey));
        intent.putExtra("JSON", jsondata);
        // PSID is left empty for locally scheduled messages.
        intent.putExtra("PSID", "");

        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the app even when it is in the
        // stopped state.
        if (PushUtils.higherVersion3dot1())
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        // PendingIntents match by action, target class and data, not extras, and the request code
        // here is always 0. So the messageKey as data gives each schedule its own PendingIntent.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MILLISECOND, intervalTime);
        // From KitKat on, set() may delay delivery, so setExact is used there to keep the
        // requested time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), broadcast);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), broadcast);
        }

        // Scheduling an existing key again overwrites its map entry. The matching PendingIntent is
        // updated too, so AlarmManager replaces the earlier alarm rather than adding a second one.
        mLocalNotificationMap.put(messageKey, new LocalNotification(intent, intervalTime, jsondata));
    }

    /**
     * The new interval counts from now, not from the original schedule time. An unknown messageId
     * leaves localNotification null, and getIntent then throws NullPointerException.
     */
    public void pushLocalReSchedule(Context context, String messageId, String interval) {
        int intervalTime = Integer.parseInt(interval);

        LocalNotification localNotification = mLocalNotificationMap.get(messageId);
        Intent intent = localNotification.getIntent();

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Rebuilding from the stored Intent yields a PendingIntent that matches the original one,
        // so the alarm set below replaces the pending alarm.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MILLISECOND, intervalTime);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), broadcast);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), broadcast);
        }

        // The entry stays, with its new wait, so the rescheduled alarm can still be cancelled.
        mLocalNotificationMap.put(messageId, new LocalNotification(intent, intervalTime, localNotification.getJsonData()));
    }

    /**
     * As in rescheduling, an unknown messageId throws NullPointerException at getIntent.
     */
    public void pushLocalScheduleCancel(Context context, String messageId) {
        LocalNotification localNotification = mLocalNotificationMap.get(messageId);
        Intent intent = localNotification.getIntent();
        // The rebuilt PendingIntent matches the one given to AlarmManager, which is what lets
        // cancel find the alarm.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (intent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(broadcast);
        }

        // Dropping the entry means a later reschedule or cancel for this id will no longer find
        // it.
        mLocalNotificationMap.remove(messageId);
    }

    public void pushLocalScheduleCancelAll(Context context) {
        // The map is cleared only after the loop, so the key set is never modified while it is
        // being iterated. An empty map does nothing.
        Set<String> keys = mLocalNotificationMap.keySet();
        for (String key : keys) {
            LocalNotification localNotification = mLocalNotificationMap.get(key);
            Intent intent = localNotification.getIntent();
            PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (intent != null) {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(broadcast);
            }
        }
        mLocalNotificationMap.clear();
    }

    /**
     * This removes notifications the app has already posted. Alarms scheduled through
     * pushLocalSchedule are untouched and will still fire.
     */
    public void clear(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }
}
