/*
 * Stand-in for the push client library that the plug-in calls, which is not here.
 */
package m.client.push.library.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

public class PushUtils {
    private static SharedPreferences storage(Context context) {
        return context.getSharedPreferences("push", Context.MODE_PRIVATE);
    }

    public static boolean checkNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /** Android 3.1 or later. */
    public static boolean higherVersion3dot1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    public static void setBoolToStorage(String key, boolean value, Context context) {
        storage(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolFromStorage(String key, Context context) {
        return storage(context).getBoolean(key, false);
    }

    public static String getAppId(Context context) {
        return context.getPackageName();
    }

    /**
     * ANDROID_ID, or, on a device that has none, a random id made once and kept.
     */
    public static String getDeviceId(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = storage(context).getString("DEVICE_ID", null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                storage(context).edit().putString("DEVICE_ID", deviceId).apply();
            }
        }
        return deviceId;
    }

    /**
     * The line-1 number, "" when it is unknown or may not be read.
     */
    public static String getPhoneNumber(Context context) {
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = telephony.getLine1Number();
            return number == null ? "" : number;
        } catch (SecurityException e) {
            return "";
        }
    }
}
