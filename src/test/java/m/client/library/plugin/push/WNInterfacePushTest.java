/*
 * Exercises the push plug-in's bridge methods under Robolectric, checking both what each call
 * returns at once and what it reports later. Each test builds a fresh MainActivity and plug-in the
 * way the host does, but the handler singleton and the payload variable outlive a test. Later
 * results are read as the WebView's last loaded URL after the main looper is drained. The plug-in
 * answers the page by loading a javascript: URL that calls the named callback, while the direct
 * return of a remote call is only PROCESSING.
 */
package m.client.library.plugin.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import m.client.android.library.core.common.CommonLibHandler;
import m.client.android.library.core.utils.CommonLibUtil;
import m.client.android.library.core.view.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

/**
 * The plug-in's bridge calls, made as the page makes them on the plug-in that the host created.
 */
@RunWith(RobolectricTestRunner.class)
public class WNInterfacePushTest {
    /**
     * The direct return of a remote call whose real result comes later through its callback.
     */
    private static final String PROCESSING = "{\"status\":\"PROCESSING\"}";
    private MainActivity activity;
    private WNInterfacePush plugin;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        plugin = new WNInterfacePush(activity, activity.getWebView());
        plugin.onPluginCreate(activity);
        PushWNHandler.getInstance().pushInit(activity);
        // What an earlier test left in the process-wide state.
        plugin.wn2PluginPushLocalCancelAll();
        // Cleared so that a payload received in an earlier test cannot be the one a later enable
        // call fires.
        CommonLibUtil.setVariable("payload", "");
    }

    /** The page callback that the last call reported to. */
    private String page() {
        // Draining first makes the callbacks the plug-in posted load before the URL is read. A
        // null result means nothing has loaded since the activity started, because no TARGET_URL
        // was given.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.getWebView()).getLastLoadedUrl();
    }

    private void registerUser(String cuid) {
        // The JSON is built by concatenation, so cuid must contain no quote or backslash. The
        // one-step call gives both the service PSID and the user, which most remote tests need
        // first.
        plugin.wn2PluginPushRemoteRegisterServiceAndUser("{\"cuid\":\"" + cuid + "\",\"name\":\"Kim\",\"callback\":\"cb\"}");
    }

    private String sendPush(String cuid, String message) {
        // serviceCode, ext and callback are always included; without serviceCode the send fails at
        // once (see sendWithMissingKeyFailsAndSendsNothing).
        String result = plugin.wn2PluginPushRemoteSendNotification("{\"cuid\":\"" + cuid + "\",\"serviceCode\":\"NOTICE\",\"message\":\""
                + message + "\",\"ext\":\"x\",\"callback\":\"sent\"}");
        // Drains the looper so that delivery of the sent message, with its notification and held
        // payload, is done before the caller checks them.
        page();
        return result;
    }

    private String schedule(String message, String wait) {
        // wait is text the plug-in parses as milliseconds. "60000" sets an alarm a minute out, "0"
        // sets one due at once, and "soon" fails.
        return plugin.wn2PluginPushLocalSchedule("{\"message\":\"" + message + "\",\"ext\":\"e\",\"wait\":\"" + wait + "\",\"badge\":\"1\",\"icon\":\"\"}");
    }

    private JSONArray localNotifications() throws Exception {
        // A reply without a notifications array throws JSONException and fails the calling test.
        return new JSONObject(plugin.wn2PluginPushLocalNotifications("")).getJSONArray("notifications");
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    private void fire(ScheduledAlarm alarm) {
        // Firing only sends the alarm's intent; the idle lets the broadcast reach
        // MessageArrivedReceiver, which posts the notification.
        alarms().fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NotificationManager notifications() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private String shownText() {
        // Every message is posted under NOTI_TAG and NOTI_SINGLE_INDEX, so this reads the one
        // shown most recently, or gives null when none is shown.
        Notification shown = shadowOf(notifications()).getNotification(PushWNHandler.NOTI_TAG, PushWNHandler.NOTI_SINGLE_INDEX);
        return shown == null ? null : shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void pluginStartLogsBanner() {
        // get(0) takes the earliest line logged under the Logger tag, so the banner must come
        // before any other Logger line.
        String banner = ShadowLog.getLogsForTag("Logger").get(0).msg;
        assertTrue(banner, banner.contains("Plug-In Push 4.0") && banner.contains("2.1.5.10") && banner.contains("2017.02.27"));
    }

    @Test
    public void registerServiceGivesPsid() {
        assertEquals(PROCESSING, plugin.wn2PluginPushRemoteRegisterService("{\"callback\":\"cb\"}"));
        // The PSID is readable before the looper is drained; only the callback waits for idle.
        String psid = plugin.wn2PluginUpnsPSID();
        assertNotEquals("", psid);
        assertEquals("javascript:cb({\"status\":\"SUCCESS\",\"PSID\":\"" + psid + "\"})", page());
    }

    @Test
    public void remoteCallsFailOnBadJsonOrWithoutNetwork() {
        // A malformed argument fails at once, before any callback. This error text has a
        // lower-case "exception" while the send's has a capital, and both are compared exactly.
        assertEquals("{\"status\":\"FAIL\",\"error\":\"JSON exception occurred.\"}", plugin.wn2PluginPushRemoteRegisterService("{callback"));
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network counts as offline: the call fails at once, stores no PSID and loads no
        // callback.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("{\"status\":\"FAIL\",\"error\":\"network is not connected.\"}", plugin.wn2PluginPushRemoteRegisterService("{\"callback\":\"cb\"}"));
        assertEquals("", plugin.wn2PluginUpnsPSID());
        assertNull(page());
    }

    @Test
    public void unregisterServiceRemovesUserAndPsid() {
        registerUser("u1");
        assertEquals(PROCESSING, plugin.wn2PluginPushRemoteUnregisterService("{\"callback\":\"bye\"}"));
        assertTrue(page().startsWith("javascript:bye({\"status\":\"SUCCESS\""));
        // Unregistering drops the member info as well as the PSID; with no member stored, the info
        // call answers {}.
        assertEquals("{}", plugin.wn2PluginPushInfo());
        assertEquals("", plugin.wn2PluginUpnsPSID());
    }

    @Test
    public void registerUserStoresUser() throws Exception {
        plugin.wn2PluginPushRemoteRegisterService("{\"callback\":\"cb\"}");
        // Registering the user on its own works only after the service is registered; see
        // userCallsFailWithoutKeysOrBeforeService.
        assertEquals(PROCESSING, plugin.wn2PluginPushRemoteRegisterUser("{\"cuid\":\"u1\",\"name\":\"Kim\",\"callback\":\"user\"}"));
        assertEquals("u1", new JSONObject(plugin.wn2PluginPushInfo()).getString("CLIENT_UID"));
        assertEquals("u1", plugin.wn2PluginGetUpnsCUID());
        assertTrue(page().startsWith("javascript:user({\"status\":\"SUCCESS\""));
    }

    @Test
    public void userCallsFailWithoutKeysOrBeforeService() {
        // Without name, the one-step call registers nothing, not even the service; without cname,
        // the info call stores nothing.
        plugin.wn2PluginPushRemoteRegisterServiceAndUser("{\"cuid\":\"u2\",\"callback\":\"cb\"}");
        plugin.wn2PluginPushInfoSet("{\"cuid\":\"u3\",\"phonenumber\":\"010\"}");
        assertEquals("{}", plugin.wn2PluginPushInfo());
        assertEquals("", plugin.wn2PluginUpnsPSID());

        // Its direct return is not checked, because the failure reaches the page through the
        // callback.
        plugin.wn2PluginPushRemoteRegisterUser("{\"cuid\":\"u1\",\"name\":\"Kim\",\"callback\":\"user\"}");
        assertEquals("javascript:user({\"status\":\"FAIL\",\"error\":\"push service is not registered.\"})", page());
        assertEquals("", plugin.wn2PluginGetUpnsCUID());
    }

    @Test
    public void registerServiceAndUserInOneStep() {
        registerUser("u1");
        String psid = plugin.wn2PluginUpnsPSID();
        assertNotEquals("", psid);
        // The callback text is compared exactly, so key order counts: PSID, then CUID, then NAME.
        assertEquals("javascript:cb({\"status\":\"SUCCESS\",\"PSID\":\"" + psid + "\",\"CUID\":\"u1\",\"NAME\":\"Kim\"})", page());
    }

    @Test
    public void readConfirmMarksReceivedMessage() throws Exception {
        registerUser("u1");
        sendPush("u1", "hi");
        String received = CommonLibUtil.getVariable("payload");
        // The held payload text is passed back unchanged as notification, and the read callback
        // echoes its SEQNO.
        JSONObject params = new JSONObject().put("notification", received).put("callback", "read");
        assertEquals(PROCESSING, plugin.wn2PluginPushRemoteReadNotification(params.toString()));
        assertEquals("javascript:read({\"status\":\"SUCCESS\",\"SEQNO\":\"" + new JSONObject(received).get("SEQNO") + "\"})", page());
    }

    @Test
    public void joinGroup() {
        registerUser("u1");
        assertEquals(PROCESSING, plugin.wn2PluginPushRemoteRegisterUserGroup("{\"groupSeq\":\"7\",\"callback\":\"grp\"}"));
        assertEquals("javascript:grp({\"status\":\"SUCCESS\",\"GROUPS\":[\"7\"]})", page());
    }

    @Test
    public void leaveGroup() {
        registerUser("u1");
        plugin.wn2PluginPushRemoteRegisterUserGroup("{\"groupSeq\":\"7\",\"callback\":\"grp\"}");
        plugin.wn2PluginPushRemoteRegisterUserGroup("{\"groupSeq\":\"8\",\"callback\":\"grp\"}");
        assertEquals(PROCESSING, plugin.wn2PluginPushRemoteUnregisterUserGroup("{\"groupSeq\":\"7\",\"callback\":\"grp\"}"));
        // GROUPS lists the groups after the change: with 7 and 8 joined, leaving 7 gives [8].
        assertEquals("javascript:grp({\"status\":\"SUCCESS\",\"GROUPS\":[\"8\"]})", page());
    }

    @Test
    public void serverBadgeNumberPrefersBadgeNo() {
        registerUser("u1");
        // badgeNo wins when both keys are given (3, not 5), and BADGENO comes back as a number.
        assertEquals(PROCESSING, plugin.wn2PluginPushRemoteInitBadgeNo("{\"badgeNo\":\"3\",\"badge\":\"5\",\"callback\":\"badge\"}"));
        assertEquals("javascript:badge({\"status\":\"SUCCESS\",\"BADGENO\":3})", page());
        plugin.wn2PluginPushRemoteSetBadgeNumber("{\"badge\":\"4\",\"callback\":\"alias\"}");
        assertEquals("javascript:alias({\"status\":\"SUCCESS\",\"BADGENO\":4})", page());
        // With neither key no callback loads, so the page still shows the alias call with 4.
        plugin.wn2PluginPushRemoteSetBadgeNumber("{\"callback\":\"none\"}");
        assertEquals("javascript:alias({\"status\":\"SUCCESS\",\"BADGENO\":4})", page());
    }

    @Test
    public void deviceBadgeCountGoesToLauncher() {
        plugin.wn2PluginPushRemoteDeviceBadgeCount("{\"badgeNo\":\"6\"}");
        plugin.wn2PluginPushNotificationCenterSetBadgeNumber("{\"badge\":\"2\"}");
        // The two broadcasts are recorded at once, in call order, with no registration needed:
        // badgeNo feeds the first and badge the second.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(2, sent.size());
        Intent badge = sent.get(0);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(6, badge.getIntExtra("badge_count", 0));
        assertEquals(activity.getPackageName(), badge.getStringExtra("badge_count_package_name"));
        assertEquals(MainActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
        assertEquals(2, sent.get(1).getIntExtra("badge_count", 0));
    }

    @Test
    public void memberInfoSetReadRemove() throws Exception {
        // cuid, cname and phonenumber are stored as CLIENT_UID, CLIENT_NAME and PHONE_NUMBER.
        plugin.wn2PluginPushInfoSet("{\"cuid\":\"u1\",\"cname\":\"Kim\",\"phonenumber\":\"010\"}");
        JSONObject info = new JSONObject(plugin.wn2PluginPushInfo());
        assertEquals("u1", info.getString("CLIENT_UID"));
        assertEquals("Kim", info.getString("CLIENT_NAME"));
        assertEquals("010", info.getString("PHONE_NUMBER"));
        plugin.wn2PluginRemovePushInfo();
        assertEquals("{}", plugin.wn2PluginPushInfo());
    }

    @Test
    public void notificationCenterKeepsLastOne() throws Exception {
        String empty = "{\"status\":\"FAIL\",\"error\":\"notification is empty.\"}";
        plugin.wn2PluginSetPushNotification("{\"MESSAGE\":\"hi\"}");
        // The last notification set comes back as text under notification. After a clear, or when
        // {} was set, the call fails as empty.
        JSONObject last = new JSONObject(plugin.wn2PluginPushNotificationCenterLastOne("{\"status\":\"\"}"));
        assertEquals("SUCCESS", last.getString("status"));
        assertEquals("{\"MESSAGE\":\"hi\"}", last.getString("notification"));
        assertEquals("{\"status\":\"SUCCESS\"}", plugin.wn2PluginPushNotificationCenterHasNotification());

        plugin.wn2PluginPushNotificationCenterClear();
        assertEquals(empty, plugin.wn2PluginPushNotificationCenterLastOne("{\"status\":\"\"}"));
        assertEquals("{\"status\":\"FAIL\"}", plugin.wn2PluginPushNotificationCenterHasNotification());

        plugin.wn2PluginSetPushNotification("{}");
        assertEquals(empty, plugin.wn2PluginPushNotificationCenterLastOne("{\"status\":\"\"}"));
    }

    @Test
    public void idsOfAppDeviceAndUser() {
        registerUser("u1");
        // The PSID is 32 characters long, the UUID is only required to be non-empty and stable
        // across reads, and the app ID is the package name.
        assertEquals(32, plugin.wn2PluginUpnsPSID().length());
        assertEquals(activity.getPackageName(), plugin.wn2PluginGetUpnsAppID());
        String uuid = plugin.wn2PluginGetUpnsUUID();
        assertTrue(uuid.length() > 0);
        assertEquals(uuid, plugin.wn2PluginGetUpnsUUID());
        assertEquals("u1", plugin.wn2PluginGetUpnsCUID());
    }

    @Test
    public void pushAgentInstalledOrStorePage() {
        assertEquals("NO", plugin.wn2PluginPushAgentIsInstalled());
        plugin.wn2PluginPushAgentInstall();
        // Without the agent package, install starts an activity for its market store page.
        assertEquals("market://details?id=m.client.push.agent",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        PackageInfo agent = new PackageInfo();
        agent.packageName = "m.client.push.agent";
        // Installing the package in the shadow package manager is enough to turn the answer to
        // YES.
        shadowOf(activity.getPackageManager()).installPackage(agent);
        assertEquals("YES", plugin.wn2PluginPushAgentIsInstalled());
    }

    @Test
    public void sendPushArrivesAtOwnUser() throws Exception {
        registerUser("u1");
        // The zone is saved and restored in finally because setDefault is process-wide. For
        // example, at 05 GMT, 14 - 5 = 9 gives GMT+9, and at 20 GMT the same sum gives GMT-6, so
        // either way the local hour is 14.
        TimeZone zone = TimeZone.getDefault();
        // A zone where it is now two in the afternoon.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT" + String.format("%+d", 14 - Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY))));
        try {
            // The cuid is empty, yet the message arrives on this device, whose registered user is
            // u1.
            assertEquals(PROCESSING, sendPush("", "hello"));
        } finally {
            TimeZone.setDefault(zone);
        }
        // The SEQNO of the sent message comes back as a JSON number.
        assertEquals("javascript:sent({\"status\":\"SUCCESS\",\"SEQNO\":1})", page());
        assertEquals("hello", shownText());
        JSONObject held = new JSONObject(CommonLibUtil.getVariable("payload"));
        assertEquals("hello", held.getString("MESSAGE"));
        assertEquals("1", held.getString("BADGE"));
        // The test reads the hour as characters 11 and 12 of SENDDATE, so the date part must fill
        // the first eleven characters, and the hour must be 14 from the zone set above.
        assertEquals("14", held.getString("SENDDATE").substring(11, 13));
        // MESSAGE_1 set to RECEIVED in the push_server preferences shows that the receipt
        // confirmation reached the server state.
        assertEquals("RECEIVED", activity.getSharedPreferences("push_server", Context.MODE_PRIVATE).getString("MESSAGE_1", ""));
    }

    @Test
    public void sendWithMissingKeyFailsAndSendsNothing() {
        registerUser("u1");
        String result = plugin.wn2PluginPushRemoteSendNotification("{\"cuid\":\"u1\",\"message\":\"hi\",\"ext\":\"\",\"callback\":\"sent\"}");
        assertEquals("{\"status\":\"FAIL\",\"error\":\"JSON Exception occurred.\"}", result);
        page();
        // Even after draining, no notification exists, because a failed send delivers nothing.
        assertNull(shownText());
    }

    @Test
    public void onlyYEnablesPushAndFiresHeldPayloadOnceToPage() throws Exception {
        // Only an upper-case Y enables push; "y" leaves it off, as the next line shows.
        plugin.wn2PluginPushRemoteSetEnabled("{\"enabled\":\"y\"}");
        assertEquals("{\"status\":\"FAIL\",\"enabled\":false}", plugin.wn2PluginPushRemoteGetEnabled());

        CommonLibUtil.setVariable("payload", "{\"MESSAGE\":\"held\"}");
        assertEquals("{\"status\":\"SUCCESS\"}", plugin.wn2PluginPushRemoteSetEnabled("{\"enabled\":\"Y\"}"));
        assertEquals("{\"status\":\"SUCCESS\",\"enabled\":true}", plugin.wn2PluginPushRemoteGetEnabled());
        // The regex strips the onReceiveNotification( ) wrapper so its one JSON argument can be
        // parsed.
        JSONObject fired = new JSONObject(page().replaceAll("^javascript:onReceiveNotification\\((.*)\\)$", "$1"));
        assertEquals("{\"MESSAGE\":\"held\"}", fired.getString("payload"));
        assertEquals("UPNS", fired.getString("type"));

        // A marker page shows that the next enable loads nothing, because the held payload fires
        // only once.
        activity.getWebView().loadUrl("about:blank");
        plugin.wn2PluginPushRemoteSetEnabled("{\"enabled\":\"Y\"}");
        assertEquals("about:blank", page());
    }

    @Test
    public void heldPayloadOpensPushPageWhenSet() {
        // push_page is put in the app meta-data and pushInit is called again so that the handler
        // reads it. An enable then starts a MainActivity at that page under the web folder, with
        // the payload as an extra.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("push_page", "push.html");
        PushWNHandler.getInstance().pushInit(activity);
        CommonLibUtil.setVariable("payload", "{\"MESSAGE\":\"held\"}");

        plugin.wn2PluginPushRemoteSetEnabled("{\"enabled\":\"Y\"}");
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommonLibHandler.getInstance().g_strHTMLDirForWeb + "push.html", opened.getStringExtra("TARGET_URL"));
        assertEquals("{\"MESSAGE\":\"held\"}", opened.getStringExtra("payload"));

        plugin.wn2PluginPushRemoteSetEnabled("{\"enabled\":\"Y\"}");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void scheduleSetsAlarmThatShowsMessage() {
        // now is taken before scheduling, so the trigger must be at least now + 60000; the 5000 ms
        // slack covers the time spent in the call.
        long now = Calendar.getInstance().getTimeInMillis();
        assertEquals("{\"status\":\"SUCCESS\"}", schedule("later", "60000"));
        ScheduledAlarm alarm = alarms().getScheduledAlarms().get(0);
        assertTrue(alarm.triggerAtTime >= now + 60000 && alarm.triggerAtTime < now + 65000);
        fire(alarm);
        assertEquals("later", shownText());
    }

    @Test
    public void localCallsFailOnBadWaitOrUnknownId() throws Exception {
        // A wait that is not a number fails and sets no alarm; present and cancel both fail for an
        // unknown messageUID.
        assertEquals("FAIL", new JSONObject(schedule("later", "soon")).getString("status"));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals("FAIL", new JSONObject(plugin.wn2PluginPushLocalPresent("{\"messageUID\":\"L_none\"}")).getString("status"));
        assertEquals("FAIL", new JSONObject(plugin.wn2PluginPushLocalCancel("{\"messageUID\":\"L_none\"}")).getString("status"));
    }

    @Test
    public void listsPendingLocalNotifications() throws Exception {
        schedule("one", "60000");
        schedule("two", "60000");
        // The order is not checked, hence the one|two match, and WAIT comes back as the text
        // given.
        JSONArray pending = localNotifications();
        assertEquals(2, pending.length());
        JSONObject first = pending.getJSONObject(0);
        assertTrue(first.getString("messageUID").startsWith("L_"));
        assertTrue(first.getString("MESSAGE").matches("one|two"));
        assertEquals("e", first.getString("EXT"));
        assertEquals("60000", first.getString("WAIT"));
    }

    @Test
    public void presentFiresNowAndCanBeCancelled() throws Exception {
        schedule("soon", "60000");
        String id = localNotifications().getJSONObject(0).getString("messageUID");
        // Presenting moves the alarm to now rather than adding a second one, and the entry stays
        // listed; cancel then removes the alarm.
        assertEquals("{\"status\":\"SUCCESS\"}", plugin.wn2PluginPushLocalPresent("{\"messageUID\":\"" + id + "\"}"));
        ScheduledAlarm alarm = alarms().getScheduledAlarms().get(0);
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertTrue(alarm.triggerAtTime <= Calendar.getInstance().getTimeInMillis());
        assertEquals(1, localNotifications().length());
        assertEquals("{\"status\":\"SUCCESS\"}", plugin.wn2PluginPushLocalCancel("{\"messageUID\":\"" + id + "\"}"));
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        schedule("now", "60000");
        plugin.wn2PluginPushLocalPresent("{\"messageUID\":\"" + localNotifications().getJSONObject(0).getString("messageUID") + "\"}");
        // Presenting and then firing shows the message without waiting the minute.
        fire(alarms().getScheduledAlarms().get(0));
        assertEquals("now", shownText());
    }

    @Test
    public void cancelOneOrAll() throws Exception {
        schedule("one", "60000");
        schedule("two", "60000");
        schedule("three", "60000");
        String id = localNotifications().getJSONObject(0).getString("messageUID");
        // Cancelling one leaves the other two in both the alarms and the list; ALL as messageUID
        // then cancels every one.
        assertEquals("{\"status\":\"SUCCESS\"}", plugin.wn2PluginPushLocalCancel("{\"messageUID\":\"" + id + "\"}"));
        assertEquals(2, alarms().getScheduledAlarms().size());
        assertEquals(2, localNotifications().length());

        plugin.wn2PluginPushLocalCancel("{\"messageUID\":\"ALL\"}");
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals(0, localNotifications().length());

        schedule("four", "60000");
        assertEquals("{\"status\":\"SUCCESS\"}", plugin.wn2PluginPushLocalCancelAll());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void clearRemovesPostedNotifications() {
        // A wait of 0 gives an alarm due at once, and clear leaves no notification posted.
        schedule("now", "0");
        fire(alarms().getScheduledAlarms().get(0));
        assertEquals("now", shownText());
        PushWNHandler.getInstance().clear(activity);
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }
}
