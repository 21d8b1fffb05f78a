/*
 * Replays scripted bridge calls against one plug-in under Robolectric. After each call it drains
 * the main looper, fires the alarms that are already due and drains the looper again. It then
 * compares the WebView's last URL, the posted notifications and the started activities with what
 * it has already printed, so each effect is printed once, after the call that caused it.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import m.client.android.library.core.view.MainActivity;
import m.client.library.plugin.push.PushWNHandler;
import m.client.library.plugin.push.WNInterfacePush;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/**
 * The start. Does the host app's part (MainActivity up, the plug-in created on it, push settings
 * loaded), then plays the page from a calls file (-Dcalls=FILE, default example/calls.txt): one
 * call a line, the bridge method's name, then its JSON argument where it takes one; # starts a
 * comment line. Prints each call, its return value, and what it led to.
 */
@RunWith(RobolectricTestRunner.class)
public class PushExample {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WNInterfacePush plugin = new WNInterfacePush(activity, activity.getWebView());
        plugin.onPluginCreate(activity);
        PushWNHandler.getInstance().pushInit(activity);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = new ArrayList<Notification>();
        String lastUrl = shadowOf(activity.getWebView()).getLastLoadedUrl();

        // The script path comes from the calls system property, relative to the working directory.
        // The whole file is read as UTF-8 before any call, and a missing file fails the test.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // A limit of 2 keeps the JSON argument whole even when it contains spaces.
            String[] call = line.split("\\s+", 2);
            System.out.println("\n>>> " + line);
            // getMethod finds only public methods. A bare name must match a no-argument method,
            // otherwise a method taking one String, and an unknown name throws and ends the run.
            Object result = call.length == 1
                    ? plugin.getClass().getMethod(call[0]).invoke(plugin)
                    : plugin.getClass().getMethod(call[0], String.class).invoke(plugin, call[1]);
            if (result != null) {
                System.out.println("<<< " + result);
            }

            shadowOf(Looper.getMainLooper()).idle();
            // Loops over a copy, since the receivers run by a fired alarm may schedule or cancel
            // alarms. An alarm that is not yet due stays and is checked again after the next call.
            for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
                if (alarm.triggerAtTime <= Calendar.getInstance().getTimeInMillis()) {
                    alarms.fireAlarm(alarm);
                }
            }
            // Delivers the broadcasts sent by the fired alarms before the notifications are looked
            // for.
            shadowOf(Looper.getMainLooper()).idle();

            // Each load makes a new String, so a new load is told by identity.
            String url = shadowOf(activity.getWebView()).getLastLoadedUrl();
            if (url != lastUrl) {
                System.out.println("page: " + url);
                lastUrl = url;
            }
            for (Notification notification : shadowOf(nm).getAllNotifications()) {
                // Notification does not override equals, so contains matches only the same object.
                // A message that replaces the shown one under the same tag and id is a new object,
                // so it is printed too.
                if (!shown.contains(notification)) {
                    System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
                    shown.add(notification);
                }
            }
            Intent started;
            // getNextStartedActivity removes each intent it returns, so the loop empties the queue
            // and nothing is printed twice.
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                String target = started.getStringExtra("TARGET_URL");
                System.out.println("activity started: " + (target != null ? target : started.getDataString()));
            }
        }
    }
}
