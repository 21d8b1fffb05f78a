/*
 * Stand-in for the push client library that the plug-in calls, and for the push server behind it,
 * neither of which is here. The device's state ("push") and the server's ("push_server") are kept
 * in the app's SharedPreferences; the server knows this device alone and delivers a message sent
 * to its registered user to the app's MessageArrivedReceiver. Reports go to the page's callback.
 */
package m.client.push.library;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.UUID;

import m.client.android.library.core.managers.ActivityHistoryManager;
import m.client.android.library.core.view.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushManager {
    private static PushManager instance = null;
    private PushConfigInfo configInfo = null;
    private String currentCallback = null;

    public static PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /**
     * The push settings, from the manifest's meta-data.
     */
    public static class PushConfigInfo {
        private final Bundle settings;

        PushConfigInfo(Bundle settings) {
            this.settings = settings == null ? new Bundle() : settings;
        }

        /** A page name under the app's pages or an http(s) URL; "" for none. */
        public String getPushPage() {
            return settings.getString("push_page", "");
        }

        String getPushAgentPackage() {
            return settings.getString("push_agent_package", "");
        }
    }

    private static SharedPreferences device(Context context) {
        return context.getSharedPreferences("push", Context.MODE_PRIVATE);
    }

    private static SharedPreferences server(Context context) {
        return context.getSharedPreferences("push_server", Context.MODE_PRIVATE);
    }

    public void initPushServer(Context context) {
        Bundle metaData = null;
        try {
            metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        configInfo = new PushConfigInfo(metaData);
    }

    /**
     * The page's parameters change no setting: the manifest's are loaded.
     */
    public void initPushServer(Context context, JSONObject params) {
        initPushServer(context);
    }

    public PushConfigInfo getPushConfigInfo(Context context) {
        if (configInfo == null) {
            initPushServer(context);
        }
        return configInfo;
    }

    public void setCurrentCallback(Context context, String callback) {
        currentCallback = callback;
    }

    /**
     * Calls the page's current callback in the top MainActivity's WebView with a JSON object made
     * of the given keys and values.
     */
    private void report(Object... keysAndValues) {
        JSONObject result = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                result.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String script = "javascript:" + currentCallback + "(" + result + ")";
        final MainActivity activity = (MainActivity) ActivityHistoryManager.getInstance().getTopActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.getWebView().loadUrl(script);
            }
        });
    }

    private void fail(String error) {
        report("status", "FAIL", "error", error);
    }

    public void registerPushService(Context context, JSONObject params) {
        report("status", "SUCCESS", "PSID", createPsid(context));
    }

    /**
     * This device's PSID, made once and kept until the device unregisters.
     */
    private String createPsid(Context context) {
        String psid = getPushPsid(context);
        if (psid.isEmpty()) {
            psid = UUID.randomUUID().toString().replace("-", "");
            device(context).edit().putString("PSID", psid).apply();
        }
        return psid;
    }

    public void unregisterPushService(Context context) {
        String psid = getPushPsid(context);
        if (psid.isEmpty()) {
            fail("push service is not registered.");
            return;
        }
        String cuid = getPushCuid(context);
        server(context).edit().remove("PSID_" + cuid).remove("GROUPS_" + cuid).apply();
        device(context).edit().remove("PSID").remove("CUID").apply();
        report("status", "SUCCESS", "PSID", psid);
    }

    public void setUserInfo(Context context, String cuid, String name, String phoneNumber) {
        JSONObject userInfo = new JSONObject();
        try {
            userInfo.put("CLIENT_UID", cuid);
            userInfo.put("CLIENT_NAME", name);
            userInfo.put("PHONE_NUMBER", phoneNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        device(context).edit().putString("USER_INFO", userInfo.toString()).apply();
    }

    /**
     * CLIENT_UID, CLIENT_NAME and PHONE_NUMBER; empty when none is stored.
     */
    public JSONObject getUserInfo(Context context) {
        try {
            return new JSONObject(device(context).getString("USER_INFO", "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public void removeUserInfo(Context context) {
        device(context).edit().remove("USER_INFO").apply();
    }

    /**
     * The server links the user to this device's PSID, in place of the user linked before.
     */
    public void registerPushUser(Context context, String cuid, String name) {
        String psid = getPushPsid(context);
        if (psid.isEmpty()) {
            fail("push service is not registered.");
            return;
        }
        server(context).edit().remove("PSID_" + getPushCuid(context)).putString("PSID_" + cuid, psid).apply();
        device(context).edit().putString("CUID", cuid).apply();
        report("status", "SUCCESS", "PSID", psid, "CUID", cuid, "NAME", name);
    }

    public void registerServiceAndUser(Context context, String cuid, String name) {
        createPsid(context);
        registerPushUser(context, cuid, name);
    }

    public String getPushPsid(Context context) {
        return device(context).getString("PSID", "");
    }

    public String getPushCuid(Context context) {
        return device(context).getString("CUID", "");
    }

    public void setPushJsonData(Context context, String jsonData) {
        device(context).edit().putString("PUSH_DATA", jsonData).apply();
    }

    public String getPushJsonData(Context context) {
        return device(context).getString("PUSH_DATA", "");
    }

    public void removePushJsonData(Context context) {
        device(context).edit().remove("PUSH_DATA").apply();
    }

    /**
     * {"status":"SUCCESS"} when a notification is stored, {"status":"FAIL"} when none is ("" or "{}").
     */
    public String hasPushJsonData(Context context) {
        String jsonData = getPushJsonData(context);
        boolean stored = !TextUtils.isEmpty(jsonData) && !jsonData.equals("{}");
        return "{\"status\":\"" + (stored ? "SUCCESS" : "FAIL") + "\"}";
    }

    public void registerUserGroup(Context context, String groupSeq) {
        changeUserGroup(context, groupSeq, true);
    }

    public void unregisterUserGroup(Context context, String groupSeq) {
        changeUserGroup(context, groupSeq, false);
    }

    /**
     * Joins the registered user to the group or takes it out, and reports the user's groups.
     */
    private void changeUserGroup(Context context, String groupSeq, boolean join) {
        String cuid = getPushCuid(context);
        if (cuid.isEmpty()) {
            fail("push user is not registered.");
            return;
        }
        JSONArray groups = new JSONArray();
        try {
            JSONArray kept = new JSONArray(server(context).getString("GROUPS_" + cuid, "[]"));
            for (int i = 0; i < kept.length(); i++) {
                if (!kept.getString(i).equals(groupSeq)) {
                    groups.put(kept.getString(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (join) {
            groups.put(groupSeq);
        }
        server(context).edit().putString("GROUPS_" + cuid, groups.toString()).apply();
        report("status", "SUCCESS", "GROUPS", groups);
    }

    /**
     * The server's badge number for the registered user.
     */
    public void initBadgeNo(Context context, String badgeNo) {
        int number;
        try {
            number = Integer.parseInt(badgeNo);
        } catch (NumberFormatException e) {
            fail("badge number is not a number.");
            return;
        }
        server(context).edit().putInt("BADGE_" + getPushCuid(context), number).apply();
        report("status", "SUCCESS", "BADGENO", number);
    }

    /**
     * Tells the launcher the app's badge count.
     */
    public void setDeviceBadgeCount(Context context, String badgeNo) {
        String packageName = context.getPackageName();
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", Integer.parseInt(badgeNo));
        intent.putExtra("badge_count_package_name", packageName);
        intent.putExtra("badge_count_class_name",
                context.getPackageManager().getLaunchIntentForPackage(packageName).getComponent().getClassName());
        context.sendBroadcast(intent);
    }

    public boolean isInstalledPushAgent(Context context) {
        try {
            context.getPackageManager().getPackageInfo(getPushConfigInfo(context).getPushAgentPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the push agent's store page.
     */
    public void installPushAgent(Context context) {
        Uri page = Uri.parse("market://details?id=" + getPushConfigInfo(context).getPushAgentPackage());
        Intent intent = new Intent(Intent.ACTION_VIEW, page);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The server takes the message for the user cuid, numbers it, and delivers it to the device
     * that the user is registered on. The sound, type, sender, priority and flag are not used here.
     */
    public void sendPushMessage(Context context, String cuid, String appId, String message, String sound, String sendDate,
                                String type, String sender, String ext, String priority, String flag, String serviceCode, String badge) {
        String psid = server(context).getString("PSID_" + cuid, "");
        if (psid.isEmpty()) {
            fail("user is not registered: " + cuid);
            return;
        }
        int seqNo = server(context).getInt("SEQNO", 0) + 1;
        server(context).edit().putInt("SEQNO", seqNo).putString("MESSAGE_" + seqNo, "SENT").apply();

        JSONObject push = new JSONObject();
        try {
            push.put("MESSAGE", message);
            push.put("EXT", ext);
            push.put("SENDDATE", sendDate);
            push.put("SERVICECODE", serviceCode);
            push.put("BADGE", badge);
            push.put("SEQNO", seqNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        report("status", "SUCCESS", "SEQNO", seqNo);

        Intent intent = new Intent();
        intent.setClassName(context, context.getPackageName() + ".push.MessageArrivedReceiver");
        intent.putExtra("JSON", push.toString());
        intent.putExtra("PSID", psid);
        context.sendBroadcast(intent);
    }

    public void pushMessageReceiveConfirm(Context context, String jsonData) {
        markMessage(context, jsonData, "RECEIVED");
    }

    public void pushMessageReadConfirm(Context context, String jsonData) {
        String seqNo = markMessage(context, jsonData, "READ");
        if (seqNo == null) {
            fail("message is not found.");
        } else {
            report("status", "SUCCESS", "SEQNO", seqNo);
        }
    }

    /**
     * Marks the message that the JSON text names by its SEQNO; null when it names none.
     */
    private String markMessage(Context context, String jsonData, String state) {
        try {
            String seqNo = new JSONObject(jsonData).getString("SEQNO");
            if (server(context).contains("MESSAGE_" + seqNo)) {
                server(context).edit().putString("MESSAGE_" + seqNo, state).apply();
                return seqNo;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
