/*
 * Bridges JavaScript running in a WebView to the push library: most methods take a JSON string
 * from the page, check it, hand the work to the PushWNHandler singleton or to PushUtils, and
 * answer with a JSON status string. The remote server operations first check connectivity, reply
 * PROCESSING at once and post the real handler call to the UI thread of callerObject, so their
 * reply never reflects the server's outcome. The local-notification and stored-info methods call
 * the handler directly and answer SUCCESS or FAIL. fireNotification delivers a pending payload
 * held in CommonLibUtil variables, either by opening the configured push page or by calling
 * onReceiveNotification in the top MainActivity's WebView, and clears those variables afterward.
 * The PUSH_ENABLED storage flag links the enable switch to that delivery.
 */
package m.client.library.plugin.push;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.UUID;

import m.client.android.library.core.common.CommonLibHandler;
import m.client.android.library.core.common.Parameters;
import m.client.android.library.core.control.Controller;
import m.client.android.library.core.control.PluginInterface;
import m.client.android.library.core.managers.ActivityHistoryManager;
import m.client.android.library.core.utils.CommonLibUtil;
import m.client.android.library.core.utils.Logger;
import m.client.android.library.core.view.AbstractActivity;
import m.client.android.library.core.view.MainActivity;
import m.client.push.library.PushManager;
import m.client.push.library.common.PushLog;
import m.client.push.library.utils.PushUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Plug-In Push Interface
 */
public class WNInterfacePush extends PluginInterface {
    /**
     * Built by adding the Class object's identity hash code to a fixed base, so the value is fixed
     * only when the class loads and is not a compile-time constant; int addition wraps silently if
     * the sum passes Integer.MAX_VALUE.
     */
    public static final int ACTY_PUSH = 65281 + WNInterfacePush.class.hashCode();

    /**
     * These three strings are read only by onPluginCreate, which joins them into the banner it
     * logs.
     */
    String version = "version [ 2.1.5.10 ]";
    String date = "release_date\t[ 2017.02.27 ]";
    String name = "name\t[ Plug-In Push 4.0 ]";

    private static final String TAG = WNInterfacePush.class.getSimpleName();

    public WNInterfacePush(AbstractActivity inActivity, WebView inWebView) {
        super(inActivity, inWebView);
    }

    /**
     * Only logs the banner; no push setup happens here, so nothing is registered until the page
     * calls one of the remote methods.
     */
    @Override
    public void onPluginCreate(Activity inActivity) {
        Logger.w("==================================\n" +
                name + "\n" +
                version + "\n" +
                date);
    }

    @Override
    public void onPluginActivityResult(int inRequestCode, int inResultCode,
                                       String inJsonString) {

    }

    /**
     * Network Push를 등록한다.
     */
    @JavascriptInterface
    public String wn2PluginPushRemoteRegisterService(String data) {
        final String jsonData = data;
        JSONObject returnValue = new JSONObject();
        // Parsing happens before anything is queued, so malformed input is rejected at once: data
        // "abc" throws JSONException and the page gets a FAIL reply with the JSON error, and the
        // handler is never called.
        try {
            final JSONObject params = new JSONObject(jsonData);
            // PROCESSING is written first and may be replaced: JSONObject keeps one value per key,
            // so the later put of FAIL in the offline branch overwrites it rather than adding a
            // second status.
            returnValue.put("status", "PROCESSING");

            // Methods marked @JavascriptInterface are called on the WebView's bridge thread, not
            // the main thread, so the handler call is posted with runOnUiThread; this method
            // returns before the Runnable runs, and PROCESSING means only that the request was
            // queued.
            if (PushUtils.checkNetwork(callerObject)) {
                callerObject.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.i("wn2PluginPushNetworkRegisterService : " + jsonData);
                        // A handler exception is only printed here and never reaches the page,
                        // because the reply string has already been returned by the time this
                        // Runnable runs.
                        try {
                            PushWNHandler.getInstance().pushRegisterService(callerObject, params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                try {
                    returnValue.put("status", "FAIL");
                    returnValue.put("error", "network is not connected.");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            Log.e(TAG,
                    "wn2PluginPushNetworkRegisterService:: "
                            + e.getMessage());
            try {
                returnValue.put("status", "FAIL");
                returnValue.put("error", "JSON exception occurred.");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return returnValue.toString();
    }

    /**
     * Network Push를 해지한다.
     */
    @JavascriptInterface
    public String wn2PluginPushRemoteUnregisterService(String data) {
        final String jsonData = data;
        JSONObject returnValue = new JSONObject();
        try {
            // Same parse, network check and post sequence as the service registration; params is
            // final so the posted Runnable can still read it after this method has returned.
            final JSONObject params = new JSONObject(jsonData);
            returnValue.put("status", "PROCESSING");

            // Offline, the reply becomes {"status":"FAIL","error":"network is not connected."} and
            // pushUnregisterService is not called.
            if (PushUtils.checkNetwork(callerObject)) {

                callerObject.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.i("wn2PluginPushNetworkUnregisterService : " + jsonData);

                        try {
                            PushWNHandler.getInstance().pushUnregisterService(callerObject, params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            } else {
                try {
                    returnValue.put("status", "FAIL");
                    returnValue.put("error", "network is not connected.");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        } catch (JSONException e) {
            Log.e(TAG,
                    "wn2PluginPushNetworkUnregisterService:: "
                            + e.getMessage());
            try {
                returnValue.put("status", "FAIL");
                returnValue.put("error", "JSON Exception occurred.");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return returnValue.toString();
    }

    /**
     * Network Push에 고객을 등록한다.
     */
    @JavascriptInterface
    public String wn2PluginPushRemoteRegisterUser(String data) {
        final String jsonData = data;
        JSONObject returnValue = new JSONObject();
        try {
            // Input must be a valid JSON object; the parsed params, not the raw string, go to
            // pushRegisterUser on the UI thread.
            final JSONObject params = new JSONObject(jsonData);
            returnValue.put("status", "PROCESSING");

            if (PushUtils.checkNetwork(callerObject)) {

                callerObject.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.i("wn2PluginPushRemoteRegisterUser : " + jsonData);

                        try {
                            PushWNHandler.getInstance().pushRegisterUser(callerObject, params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                try {
                    returnValue.put("status", "FAIL");
                    returnValue.put("error", "network is not connected.");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            Log.e(TAG,
                    "wn2PluginPushRemoteRegisterUser:: "
                            + e.getMessage());
            try {
                returnValue.put("status", "FAIL");
                returnValue.put("error", "JSON Exception occurred.");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return returnValue.toString();
    }

    /**
     * Push 서비스와 고객을 같이 등록한다.
     */
    @JavascriptInterface
    public String wn2PluginPushRemoteRegisterServiceAndUser(String data) {
        final String jsonData = data;
        // Logged before parsing, so even input that fails to parse is recorded; the Runnable logs
        // the same text a second time when it runs.
        Logger.i("wn2PluginPushRemoteRegisterServiceAndUser : " + jsonData);
        JSONObject returnValue = new JSONObject();
        try {
            final JSONObject params = new JSONObject(jsonData);
            returnValue.put("status", "PROCESSING");

            if (PushUtils.checkNetwork(callerObject)) {
                callerObject.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.i("wn2PluginPushRemoteRegisterServiceAndUser : " + jsonData);
                        try {
                            // One handler call covers both service and user registration, queued
                            // like the others; a failure is only printed.
                            PushWNHandler.getInstance().pushRegisterServiceAndUser(callerObject, params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


            } else {
                try {
                    returnValue.put("status", "FAIL");
                    returnValue.put("error", "network is not connected.");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        } catch (JSONException e) {
            Log.e(TAG,
                    "wn2PluginPushRemoteRegisterServiceAndUser:: "
                            + e.getMessage());
            try {
                returnValue.put("status", "FAIL");
                returnValue.put("error", "JSON Exception occurred.");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return returnValue.toString();
    }

    /**
     * Push Read Notification Confirm 메시지를 전달한다.
     */

    @JavascriptInterface
    public String wn2PluginPushRemoteReadNotification(String data) {
        JSONObject returnValue = new JSONObject();
        final String jsonData = data;
        // Unlike the registration methods, the input is not parsed here: the raw string goes to
        // the handler, so malformed input still gets PROCESSING and any parse error surfaces only
        // inside sendMessageReadConfirm. The JSONException catch guards only the put calls.
        try {
            returnValue.put("status", "PROCESSING");
            if (PushUtils.checkNetwork(callerObject)) {
                callerObject.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.i("wn2PluginPushRemoteReadNotification : " + jsonData);
                        try {
                            PushWNHandler.getInstance().sendMessageReadConfirm(callerObject, jsonData);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


            } else {
                try {
                    returnValue.put("status", "FAIL");
                    returnValue.put("error", "network is not connected.");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            Log.e(TAG, "wn2PluginPushRemoteReadNotification:: "
                    + e.getMessage());
            try {
                returnValue.put("status", "FAIL");
                returnValue.put("error", "JSON Exception occurred.");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return returnValue.toString();
    }

    /**
     * 
     * Network Push에 그룹을 등록한다.
     */
    @JavascriptInterface
    public String wn2PluginPushRemoteRegisterUserGroup(String data) {

        final String jsonData = data;
        JSONObject returnValue = new JSONObject();
        // The reply depends only on the network check; the raw string is passed unparsed to
        // registerUserGroup on the UI thread.
        try {
            returnValue.put("status", "PROCESSING");

            if (PushUtils.checkNetwork(callerObject)) {

                callerObject.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.i("wn2PluginPushRemoteRegisterUserGroup : " + jsonData);
                        try {
                            PushWNHandler.getInstance().registerUserGroup(callerObject, jsonData);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


            } else {
                try {
                    returnValue.put("status", "FAIL");
                    returnValue.put("error", "network is not connected.");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            Log.e(TAG,
                    "wn2PluginPushRemoteRegisterUserGroup:: "
                            + e.getMessage());
            try {
                returnValue.put("status", "FAIL");
                returnValue.put("error", "JSON Exception occurred.");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return returnValue.toString();
    }

    /**
     * 
     * Network Push에 그룹을 등록해지한다.
     */
    @JavascriptInterface
    public String wn2PluginPushRemoteUnregisterUserGroup(String data) {

        final String jsonData = data;
        JSONObject returnValue = new JSONObject();
        try {
            // Mirrors group registration: the raw string goes unparsed to unregisterUserGroup, and
            // only connectivity decides between PROCESSING and FAIL.
            returnValue.put("status", "PROCESSING");

            if (PushUtils.checkNetwork(callerObject)) {

                callerObject.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.i("wn2PluginPushRemoteUnregisterUserGroup : " + jsonData);

                        try {
                            PushWNHandler.getInstance().unregisterUserGroup(callerObject, jsonData);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


            } else {
                try {
                    returnValue.put("status", "FAIL");
                    returnValue.put("error", "network is not connected.");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            Log.e(TAG,
                    "wn2PluginPushRemoteUnregisterUserGroup:: "
                            + e.getMessage());
            try {
                returnValue.put("status", "FAIL");
                returnValue.put("error", "JSON Exception occurred.");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return returnValue.toString();
    }

    /**
     * 
     * wn2PluginPushRemoteInitBadgeNo 와 같다.
     */
    @JavascriptInterface
    public String wn2PluginPushRemoteSetBadgeNumber(String data) {
        // Passes the same string through and returns that method's reply unchanged, so both names
        // behave identically.
        return wn2PluginPushRemoteInitBadgeNo(data);
    }

    @JavascriptInterface
    public String wn2PluginPushRemoteInitBadgeNo(String data) {
        final String jsonData = data;
        JSONObject returnValue = new JSONObject();
        // The raw string goes to initBadgeNo without parsing; the reply is PROCESSING when online
        // and FAIL when offline, regardless of the badge value.
        try {

            returnValue.put("status", "PROCESSING");

            if (PushUtils.checkNetwork(callerObject)) {
                callerObject.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.i("wn2PluginPushRemoteInitBadgeNo : " + jsonData);

                        try {
                            PushWNHandler.getInstance().initBadgeNo(callerObject, jsonData);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


            } else {
                try {
                    returnValue.put("status", "FAIL");
                    returnValue.put("error", "network is not connected.");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            Log.e(TAG,
                    "wn2PluginPushRemoteInitBadgeNo:: "
                            + e.getMessage());
            try {
                returnValue.put("status", "FAIL");
                returnValue.put("error", "JSON Exception occurred.");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return returnValue.toString();
    }

    /**
     * 
     * wn2PluginPushRemoteDeviceBadgeCount 와 같다.
     */
    @JavascriptInterface
    public void wn2PluginPushNotificationCenterSetBadgeNumber(String data) {
        // Has no return value, so the page gets no status from either name.
        wn2PluginPushRemoteDeviceBadgeCount(data);
    }

    @JavascriptInterface
    public void wn2PluginPushRemoteDeviceBadgeCount(String data) {
        final String jsonData = data;
        JSONObject returnValue = new JSONObject();
        // When online, the raw string is posted to setDeviceBadgeCount on the UI thread; when
        // offline, no handler call is made and nothing is sent back to the page.
        try {

            returnValue.put("status", "PROCESSING");
            if (PushUtils.checkNetwork(callerObject)) {
                callerObject.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.i("wn2PluginPushRemoteDeviceBadgeCount : " + jsonData);
                        try {
                            PushWNHandler.getInstance().setDeviceBadgeCount(callerObject, jsonData);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (JSONException e) {
            Log.e(TAG,
                    "wn2PluginPushRemoteDeviceBadgeCount:: "
                            + e.getMessage());

        }

    }

    /**
     * 
     * Push Member 정보 저장
     *
     * @param data {cuid, cname, phonenumber}
     */
    @JavascriptInterface
    public void wn2PluginPushInfoSet(String data) {
        Logger.i(data);
        try {
            JSONObject value = new JSONObject(data);

            // cuid and cname are required: getString throws JSONException when either is absent,
            // which is logged, and setPushUserInfo is never reached, so stored info stays as it
            // was. For {"cuid":"u1","cname":"n1"} the phone number is stored as "".
            String cuid = value.getString("cuid");
            String name = value.getString("cname");
            String phonenumber = value.has("phonenumber") ? value.getString("phonenumber") : "";

            // Runs synchronously on the bridge thread with no network check, unlike the remote
            // methods.
            PushWNHandler.getInstance().setPushUserInfo(
                    callerObject, cuid, name, phonenumber);

        } catch (JSONException e) {
            Log.e(TAG,
                    "wn2PluginPushInfoSet:: "
                            + e.getMessage());
        }
    }

    /**
     * 
     * Push Member 정보를 가져온다
     */
    @JavascriptInterface
    public String wn2PluginPushInfo() {
        // Serializes the handler's stored user info with toString; no exception is caught here.
        return PushWNHandler.getInstance().getPushUserInfo(callerObject).toString();
    }


    /**
     * 
     * Push Member 정보를 지운다.
     */
    @JavascriptInterface
    public void wn2PluginRemovePushInfo() {
        // Synchronous and without a reply; the page can call wn2PluginPushInfo afterwards to see
        // the result.
        PushWNHandler.getInstance().removePushUserInfo(callerObject);
    }

    /**
     * 
     * 가장 최신의 푸시 Notification 메시지를 얻어온다.
     *
     * @param data String status
     * @return String notification
     */
    @JavascriptInterface
    public String wn2PluginPushNotificationCenterLastOne(String data) {
        JSONObject returnValue = new JSONObject();
        JSONObject value;
        try {
            value = new JSONObject(data);
            // The input must contain a "status" key, but its value is ignored; input {} therefore
            // gives FAIL with the JSON error before the handler is consulted.
            value.getString("status");
            String notification = PushWNHandler.getInstance().getLastPushNotification(callerObject);

            // A null, "" or literal "{}" result all count as no notification; anything else goes
            // back as a string field, so the page receives the notification JSON escaped inside a
            // string, not as a nested object.
            if (TextUtils.isEmpty(notification) || notification.equals("{}")) {
                returnValue.put("status", "FAIL");
                returnValue.put("error", "notification is empty.");
            } else {
                returnValue.put("status", "SUCCESS");
                returnValue.put("notification", notification);
            }
        } catch (JSONException e) {
            try {
                returnValue.put("status", "FAIL");
                returnValue.put("error", "JSON Exception occurred.");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        // Runs on every path, so both success and failure replies are logged under this tag.
        PushLog.d("NAVITE_INTERFACE",
                "wn2PluginPushNotificationCenterLastOne:: "
                        + returnValue.toString());
        return returnValue.toString();
    }

    /**
     * 
     * 전달 받은 Notification 데이터를 저장한다.
     *
     * @param data
     */
    @JavascriptInterface
    public void wn2PluginSetPushNotification(String data) {
        // data goes to the handler as given; this method does no parsing or checking and returns
        // nothing.
        PushWNHandler.getInstance().setPushNotification(callerObject, data);
    }

    /**
     * 
     * 저장된 Notification 데이터를 지운다.
     */
    @JavascriptInterface
    public void wn2PluginPushNotificationCenterClear() {
        PushWNHandler.getInstance().removePushNotification(callerObject);
    }

    /**
     * 
     * 저장된 Notification 메시지가 있는지 여부 확인
     *
     * @return String status
     */
    @JavascriptInterface
    public String wn2PluginPushNotificationCenterHasNotification() {
        // push notification 메시지가 있는지 확인
        return PushWNHandler.getInstance().hasPushNotification(callerObject);
    }

    /**
     * 
     * PSID 값을 얻는다.
     *
     * @return String pushSvcId
     */
    public String wn2PluginUpnsPSID() {
        // Synchronous passthrough; the PSID and CUID getters ask PushWNHandler, while the app ID
        // and device ID getters ask PushUtils directly.
        return PushWNHandler.getInstance().getPushPSID(callerObject);
    }

    /**
     * 
     * AppID를 얻는다.
     *
     * @return String appId
     */
    public String wn2PluginGetUpnsAppID() {
        // Reads the app ID through PushUtils with the calling activity as context, with no network
        // call.
        return PushUtils.getAppId(callerObject);
    }

    /**
     * 
     * 단말 UUID를 얻는다.
     *
     * @return String UUID
     */
    public String wn2PluginGetUpnsUUID() {
        // The device ID comes from PushUtils, not from java.util.UUID, so it is unrelated to the
        // ids made by createLocalNotificationId.
        return PushUtils.getDeviceId(callerObject);
    }

    /**
     * 
     * CUID를 얻는다.
     *
     * @return
     * String cuid
     */
    public String wn2PluginGetUpnsCUID() {
        // Returns the CUID held by the handler; this is separate from the cuid passed in a send
        // request.
        return PushWNHandler.getInstance().getPushCUID(callerObject);
    }

    /**
     * 
     * Push Agent를 설치처리한다.
     */
    public void wn2PluginPushAgentInstall() {
        // No reply is produced; wn2PluginPushAgentIsInstalled can be called to check the result.
        PushWNHandler.getInstance().installPushAgent(callerObject);
    }

    /**
     * 
     * Push Agent가 설치가 되어 있는지 확인
     */
    public String wn2PluginPushAgentIsInstalled() {
        // Returns the handler's string unchanged, with no JSON wrapping.
        return PushWNHandler.getInstance().checkPushAgentInstalled(callerObject);
    }

    /**
     * 
     * PUSH SEND 처리
     *
     * @param data {cuid, serviceCode, message, ext, callback, badge}
     */
    public String wn2PluginPushRemoteSendNotification(String data) {
        JSONObject returnValue = new JSONObject();

        Logger.i(data);
        try {
            // All five keys cuid, serviceCode, message, ext and callback are required; a missing
            // one throws JSONException and the reply is FAIL with no send attempted.
            JSONObject value = new JSONObject(data);
            String cuid = value.getString("cuid");
            String serviceCode = value.getString("serviceCode");
            String message = value.getString("message");
            String ext = value.getString("ext");
            String callback = value.getString("callback");
            String badge = "1";

            // badge is "1" when the key is absent, and if reading a present key throws, the inner
            // catch restores "1" so the send still goes ahead.
            if (value.has("badge")) {
                try {
                    badge = value.getString("badge");
                } catch (Exception e) {
                    e.printStackTrace();
                    badge = "1";
                }
            }


            returnValue.put("status", "PROCESSING");
            // No network check is made here, and the handler runs directly on the bridge thread;
            // PROCESSING is returned only after sendPushNotification returns, and an unchecked
            // exception from it is not caught by this method.
            PushWNHandler.getInstance().sendPushNotification(callerObject, cuid, message, serviceCode, ext, badge, callback);

        } catch (JSONException e) {
            Log.e(TAG,
                    "wn2PluginPushNetworkSendNotification:: "
                            + e.getMessage());
            try {
                returnValue.put("status", "FAIL");
                returnValue.put("error", "JSON Exception occurred.");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return returnValue.toString();
    }

    /**
     * 
     * PUSH 상태값 가져오기
     *
     * @return String success or fail
     */
    public String wn2PluginPushRemoteGetEnabled() {
        JSONObject returnValue = new JSONObject();
        try {
            // Reads the same "PUSH_ENABLED" key that wn2PluginPushRemoteSetEnabled writes; status
            // mirrors the flag, so a disabled flag yields {"status":"FAIL","enabled":false} even
            // though the read succeeded.
            boolean pushEnabled = PushUtils.getBoolFromStorage("PUSH_ENABLED", callerObject);

            returnValue.put("status", pushEnabled ? "SUCCESS" : "FAIL");
            returnValue.put("enabled", pushEnabled);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return returnValue.toString();
    }

    /**
     * 
     * PUSH 상태값 설정
     *
     * @param data
     * @return String success or fail
     */
    public String wn2PluginPushRemoteSetEnabled(String data) {
        JSONObject returnValue = new JSONObject();

        Logger.i(data);

        try {
            JSONObject value = new JSONObject(data);
            // A missing "enabled" key throws before setBoolToStorage, so the stored flag is left
            // unchanged and the reply is FAIL.
            String enabled = value.getString("enabled");

            returnValue.put("status", "SUCCESS");

            // Only the exact string "Y" enables push; "N", "y", "true" or any other value stores
            // false.
            boolean pushEnabled = enabled.equals("Y");

            PushUtils.setBoolToStorage("PUSH_ENABLED", pushEnabled, callerObject);

            String payload = CommonLibUtil.getVariable("payload");

            // A payload left in the CommonLibUtil "payload" variable is delivered now, but only
            // when enabling; disabling leaves it stored for a later enable.
            if (enabled.equals("Y") && !TextUtils.isEmpty(payload)) {
                fireNotification(payload);
            }

        } catch (JSONException e) {
            Log.e(TAG,
                    "wn2PluginPushRemoteSetEnabled:: "
                            + e.getMessage());
            try {
                returnValue.put("status", "FAIL");
                returnValue.put("error", "JSON Exception occurred.");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return returnValue.toString();
    }


    public void fireNotification(String payload) {
        // The configured push page picks the route: a non-empty page opens a new activity that
        // carries the payload, while an empty one hands the payload to the current page's
        // JavaScript.
        String pushPage = PushManager.getInstance().getPushConfigInfo(callerObject).getPushPage();

        if (!TextUtils.isEmpty(pushPage)) {
            PushLog.d("fireNotification", "fireNotification activity:: " + payload);
            int nextActivityIdx = 61455;
            String targetUrl = CommonLibHandler.getInstance().g_strHTMLDirForWeb + pushPage;
            if (pushPage.startsWith("http://")
                    || pushPage.startsWith("https://")) {
                nextActivityIdx = 61442;
                targetUrl = pushPage;
            }

            Parameters param = new Parameters();
            param.putParam("payload", payload);
            // The "type" variable is read here, before the clears below, so this line must stay
            // above them.
            param.putParam("push-type", CommonLibUtil.getVariable("type"));
            param.putParam("ORIENT_TYPE", "DEFAULT");
            param.putParam("TARGET_URL", targetUrl);
            param.putParam("status", "START");
            // Captures param's toString at this point, after the five entries above, so anything
            // put into param later is not part of it.
            param.putParam("PARAMETERS", param.toString());

            // Cleared before the activity move so that a later wn2PluginPushRemoteSetEnabled with
            // "Y" does not deliver the same payload again.
            CommonLibUtil.setVariable("payload", "");
            CommonLibUtil.setVariable("type", "");
            CommonLibUtil.setVariable("status", "");

            Controller.getInstance().actionMoveActivity(
                    nextActivityIdx,
                    CommonLibUtil.getActionType("NO_HISTORY"),
                    callerObject,
                    "NONE", param);

        } else {
            PushLog.d("fireNotification", "fireNotification script:: " + payload);

            // Requires the top activity in ActivityHistoryManager to be a MainActivity; any other
            // type makes this cast throw ClassCastException on the calling thread.
            MainActivity activity = (MainActivity) ActivityHistoryManager.getInstance().getTopActivity();
            final String payloadVal = payload;
            // Read now, as the variables are cleared below before a posted task runs.
            final String typeVal = CommonLibUtil.getVariable("type");

            activity.runOnUiThread(
                    new Runnable() {
                        public void run() {
                            JSONObject tempJSON = new JSONObject();
                            try {
                                String pushType = typeVal;
                                // An empty or missing type falls back to "UPNS", so the page
                                // always receives a type field.
                                if (TextUtils.isEmpty(pushType)) {
                                    pushType = "UPNS";
                                }

                                tempJSON.put("payload", payloadVal);
                                tempJSON.put("type", pushType);
                                tempJSON.put("status", "START");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Builds a javascript: URL that passes an object literal to the page's
                            // global onReceiveNotification, for example
                            // onReceiveNotification({"payload":"p","type":"UPNS","status":"START"});
                            // loadUrl runs on the UI thread because it is inside the posted
                            // Runnable.
                            activity.getWebView().loadUrl("javascript:onReceiveNotification(" + tempJSON.toString() + ")");
                        }
                    });

            // Clearing happens on the calling thread right after posting; this delivery is
            // unaffected because payloadVal comes from the method argument, not from the variable.
            CommonLibUtil.setVariable("payload", "");
            CommonLibUtil.setVariable("type", "");
            CommonLibUtil.setVariable("status", "");
        }
    }

    public String wn2PluginPushLocalNotifications(String data) {
        // data is only logged; the list comes from pushLocalNotifications, which takes no
        // arguments.
        Logger.i("wn2PluginPushLocalNotifications: " + data);
        JSONObject returnValue = new JSONObject();

        try {
            JSONArray notifications = PushWNHandler.getInstance().pushLocalNotifications();

            returnValue.put("status", "SUCCESS");
            returnValue.put("notifications", notifications);

            Logger.i("wn2PluginPushLocalNotifications: " + returnValue.toString());

        } catch (Exception e) {
            Log.e(TAG, "wn2PluginPushLocalNotifications:: " + e.getMessage());
            try {
                returnValue.put("status", "FAIL");
                returnValue.put("error", e.getMessage());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return returnValue.toString();
    }

    /**
     * 
     * 로컬 통지를 등록한다.
     *
     * @return
     * String success or fail
     */
    public String wn2PluginPushLocalSchedule(String data) {
        JSONObject returnValue = new JSONObject();
        Logger.i(data);
        try {
            JSONObject value = new JSONObject(data);

            // message, ext, wait, badge and icon must all be present; a missing key throws, and
            // the catch returns FAIL with that exception's message.
            String message = value.getString("message");
            String ext = value.getString("ext");
            String wait = value.getString("wait");
            // "badge" is required but not used
            value.getString("badge");
            String icon = value.getString("icon");

            JSONObject pushData = new JSONObject();

            // A new id is made on every call, so scheduling the same content twice gives two
            // separate notifications; the reply carries only the status, not this id.
            String messageId = createLocalNotificationId();

            // pushData copies message, ext and wait under upper-case keys next to messageUID; icon
            // is passed to the handler separately and is not included.
            pushData.put("messageUID", messageId);
            pushData.put("MESSAGE", message);
            pushData.put("EXT", ext);
            pushData.put("WAIT", wait);

            returnValue.put("status", "SUCCESS");

            // If this call throws, the broad catch overwrites the SUCCESS already stored under
            // "status" with FAIL and the exception message.
            PushWNHandler.getInstance().pushLocalSchedule(callerObject,
                    messageId, message, ext, wait, icon, "MessageArrivedReceiver", pushData.toString());
        } catch (Exception e) {
            Log.e(TAG, "wn2PluginPushLocalSchedule:: " + e.getMessage());
            try {
                returnValue.put("status", "FAIL");
                returnValue.put("error", e.getMessage());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return returnValue.toString();
    }

    /**
     * 
     * 등록한 통지 일정에 비해서 당겨서 통지를 출력한다.
     *
     * @param data
     * @return
     * String success or fail
     */
    public String wn2PluginPushLocalPresent(String data) {
        JSONObject returnValue = new JSONObject();
        Logger.i(data);
        try {
            JSONObject value = new JSONObject(data);
            String messageId = value.getString("messageUID");

            returnValue.put("status", "SUCCESS");
            // Reuses the existing id with a wait of "0", rescheduling that notification instead of
            // creating a new one.
            PushWNHandler.getInstance().pushLocalReSchedule(callerObject, messageId, "0");

        } catch (Exception e) {
            Log.e(TAG, "wn2PluginPushLocalPresent:: " + e.getMessage());
            try {
                returnValue.put("status", "FAIL");
                returnValue.put("error", e.getMessage());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return returnValue.toString();
    }

    /**
     * 
     * 예정되어 있는 통지를 하나씩 취소한다. messageUID 가 "ALL" 이면 전부 취소한다.
     *
     * @param data
     * String success or fail
     */
    public String wn2PluginPushLocalCancel(String data) {
        JSONObject returnValue = new JSONObject();
        Logger.i(data);
        try {
            JSONObject value = new JSONObject(data);
            String messageId = value.getString("messageUID");

            returnValue.put("status", "SUCCESS");

            // Exact, case-sensitive match: "ALL" cancels everything, as
            // wn2PluginPushLocalCancelAll does, while "all" is treated as an ordinary id.
            if (messageId.equals("ALL")) {
                PushWNHandler.getInstance().pushLocalScheduleCancelAll(callerObject);
            } else {
                PushWNHandler.getInstance().pushLocalScheduleCancel(callerObject, messageId);
            }

        } catch (Exception e) {
            Log.e(TAG, "wn2PluginPushLocalCancel:: " + e.getMessage());

            try {
                returnValue.put("status", "FAIL");
                returnValue.put("error", e.getMessage());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        return returnValue.toString();
    }

    /**
     * 
     * 예정되어 있는 통지를 전부 취소한다.
     *
     * @return
     * String success or fail
     */
    public String wn2PluginPushLocalCancelAll() {
        JSONObject returnValue = new JSONObject();
        try {
            // SUCCESS is stored before the cancel; if the handler throws, the catch replaces it
            // with FAIL and the exception message.
            returnValue.put("status", "SUCCESS");
            PushWNHandler.getInstance().pushLocalScheduleCancelAll(callerObject);

        } catch (Exception e) {
            Log.e(TAG, "wn2PluginPushLocalCancelAll:: " + e.getMessage());
            try {
                returnValue.put("status", "FAIL");
                returnValue.put("error", e.getMessage());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return returnValue.toString();
    }

    public String createLocalNotificationId() {
        // Example: "123e4567-e89b-12d3-a456-426614174000" becomes
        // "L_123e4567e89b12d3a456426614174000"; the 36-character UUID string minus its 4 hyphens
        // leaves 32 hex digits, 34 characters with the prefix.
        String uniqueID = UUID.randomUUID().toString();
        return "L_" + uniqueID.replace("-", "");
    }
}
