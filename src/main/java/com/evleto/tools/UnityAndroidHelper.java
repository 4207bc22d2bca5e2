/*
 * Static helpers that act on one activity stored by init: emulator detection from Build
 * properties, window brightness, and runtime permission checks and requests. Methods that use the
 * activity return false or do nothing until init has been called.
 */
package com.evleto.tools;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

public class UnityAndroidHelper {
    private static Activity sActivity;
    private static int screenBrightness = -1;
    /**
     * The argument must be an Activity; otherwise the cast throws ClassCastException.
     */
    public static void init(Object activity) {
        sActivity = (Activity) activity;
    }
    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase().contains("vbox")
                || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    /**
     * The value is scaled from 0–255 to the 0–1 range of screenBrightness, so 128 gives about
     * 0.502. Repeating the last value returns false without posting anything. The change is posted
     * to the main looper because window attributes are changed on the UI thread, and the posted
     * task reads the field when it runs, so the latest value wins.
     */
    public static boolean setScreenBrightness(int value)
    {
        if(sActivity == null) return false;

        if(screenBrightness == value) return false;

        screenBrightness = value;
        Handler handler = new Handler(sActivity.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                WindowManager.LayoutParams lp = sActivity.getWindow().getAttributes();
                lp.screenBrightness = screenBrightness * (1f / 255f);
                sActivity.getWindow().setAttributes(lp);
            }
        });

        return true;
    }

    public static boolean CheckSelfPermission(String permission_id) {
        if(sActivity == null) return false;
        return ActivityCompat.checkSelfPermission(sActivity, permission_id) == PackageManager.PERMISSION_GRANTED;
    }

    public static void RequestPermission(String permission_id) {
        if(sActivity == null) return;
        // Request code 1 is used for every request, here and in RequestPermissions.
        ActivityCompat.requestPermissions(sActivity, new String[] {permission_id}, 1);
    }

    public static void RequestPermissions(String[] permission_id) {
        if(sActivity == null) return;
        ActivityCompat.requestPermissions(sActivity,
                permission_id,
                1);
    }
}
