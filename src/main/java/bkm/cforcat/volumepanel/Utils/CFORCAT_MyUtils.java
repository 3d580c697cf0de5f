/*
 * Keeps the app's shared-preferences handle and editor in static fields, turns design sizes into
 * LinearLayout parameters for the current display, stores the panel's on/off flag and answers the
 * four permission checks. The constructor must run once with a Context before getonoff or
 * setonoff, because both use the static pref and editor that it assigns. The layout helpers use
 * integer arithmetic, so each scaled size is truncated.
 */
package bkm.cforcat.volumepanel.Utils;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import bkm.cforcat.volumepanel.services.CFORCAT_MyAccessibilityService;

/**
 * Shared preferences of the app, sizing from the 1080x1920 design, the panel's on/off switch and
 * the four permission checks that the setup screen shows.
 */
public class CFORCAT_MyUtils {

    /**
     * Assigned by the constructor from a private file named after the package; each new instance
     * replaces both static fields, so all callers share the latest ones.
     */
    public static SharedPreferences pref;
    public static SharedPreferences.Editor editor;

    public CFORCAT_MyUtils(Context cn) {
        pref = cn.getSharedPreferences(cn.getPackageName(), Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    /**
     * Sizes are scaled from a 1080x1920 design: width*w/1080 and height*h/1920.
     */
    public static void setLLayout(Context cn, View view, int w, int h) {
        int width = cn.getResources().getDisplayMetrics().widthPixels;
        int height = cn.getResources().getDisplayMetrics().heightPixels;
        // Multiplying before dividing keeps precision: on a 720x1280 screen, w=540 gives
        // 720*540/1080 = 360 and h=960 gives 1280*960/1920 = 640.
        view.setLayoutParams(new LinearLayout.LayoutParams(width * w / 1080, height * h / 1920));
    }

    /**
     * A square whose side is scaled from the width.
     */
    public static void setLSquare(Context cn, View view, int size) {
        int width = cn.getResources().getDisplayMetrics().widthPixels;
        // Both sides come from the width, so the view stays square on any aspect ratio: size 200
        // on a 720-wide screen gives 720*200/1080 = 133 after truncation.
        view.setLayoutParams(new LinearLayout.LayoutParams(width * size / 1080, width * size / 1080));
    }

    /**
     * The landscape turn of the design: 1920x1080.
     */
    public static void setLLayoutLand(Context cn, View view, int w, int h) {
        int width = cn.getResources().getDisplayMetrics().widthPixels;
        int height = cn.getResources().getDisplayMetrics().heightPixels;
        // The width divides by 1920 and the height by 1080, because in landscape the width is the
        // long side.
        view.setLayoutParams(new LinearLayout.LayoutParams(width * w / 1920, height * h / 1080));
    }

    public static boolean getonoff() {
        // Reads false when the key has never been written.
        return pref.getBoolean("onoff", false);
    }

    public static void setonoff(boolean onoff) {
        editor.putBoolean("onoff", onoff);
        // commit writes before returning, so a later getonoff sees the new value.
        editor.commit();
    }

    /**
     * True when accessibility is on and CFORCAT_MyAccessibilityService is among the enabled
     * services.
     */
    public static boolean isAccessibilitySettingsOn(Context cn) {
        // A missing setting reads as 0, so accessibility that is off or unset returns false before
        // the service list is read.
        if (Settings.Secure.getInt(cn.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0) != 1) {
            return false;
        }
        String services = Settings.Secure.getString(cn.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (services == null) {
            return false;
        }
        ComponentName mine = new ComponentName(cn, CFORCAT_MyAccessibilityService.class);
        // The setting holds flattened component names separated by colons; each entry is
        // unflattened and compared with this app's service, so the match goes by package and class
        // rather than by the exact text.
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(services);
        for (String service : splitter) {
            if (mine.equals(ComponentName.unflattenFromString(service))) {
                return true;
            }
        }
        return false;
    }

    public static boolean checkSystemWritePermission(Context cn, int requestCode) {
        return Settings.System.canWrite(cn);
    }

    public static boolean checkDnd(Context cn) {
        NotificationManager notificationManager = (NotificationManager) cn.getSystemService(Context.NOTIFICATION_SERVICE);
        return notificationManager.isNotificationPolicyAccessGranted();
    }

    public static boolean checkoverlay(Context cn) {
        return Settings.canDrawOverlays(cn);
    }
}
