package bkm.cforcat.volumepanel;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import bkm.cforcat.volumepanel.Utils.CFORCAT_VolumeView;
import bkm.cforcat.volumepanel.services.CFORCAT_MyAccessibilityService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The host's part, as Android and the user do it, shared by the tests and the start. */
public class AppHost {

    /**
     * A new app process: the service keeps its panel in static fields, which a real process
     * loses when it ends, but a test JVM keeps from one test to the next.
     */
    public static void freshProcess() {
        try {
            for (String name : new String[]{"cn", "mWindowManager", "floatView", "ChangedParams", "hideRunnable", "mCameraId"}) {
                Field field = CFORCAT_MyAccessibilityService.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        CFORCAT_SetupActivity.mContext = null;
    }

    /** What a user grants in system settings for the panel to work. */
    public static void grantAll() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, CFORCAT_MyAccessibilityService.class).flattenToString());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        setWriteSettings(AppOpsManager.MODE_ALLOWED);
    }

    public static void setWriteSettings(int mode) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), mode);
    }

    /** Gives the device a camera with a flash, then creates and connects the service. */
    public static CFORCAT_MyAccessibilityService connect() {
        Application app = RuntimeEnvironment.getApplication();
        CameraManager cameras = app.getSystemService(CameraManager.class);
        try {
            if (cameras.getCameraIdList().length == 0) {
                CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
                shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
                shadowOf(cameras).addCamera("0", flash);
            }
        } catch (CameraAccessException e) {
            throw new AssertionError(e);
        }
        CFORCAT_MyAccessibilityService service = Robolectric.buildService(CFORCAT_MyAccessibilityService.class).create().get();
        service.onServiceConnected();
        idle();
        return service;
    }

    /** The overlay windows on screen (the screens' own windows left out). */
    public static List<View> windows() {
        ShadowWindowManagerImpl wm = Shadow.extract(CFORCAT_MyAccessibilityService.mWindowManager);
        List<View> overlays = new ArrayList<>();
        for (View view : wm.getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The level a CFORCAT_VolumeView shows (0..100). */
    public static int progressOf(CFORCAT_VolumeView slider) {
        try {
            Field progress = CFORCAT_VolumeView.class.getDeclaredField("progress");
            progress.setAccessible(true);
            return progress.getInt(slider);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static int imageOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** A finger at (x, y) on the screen, given to the overlay's root view as Android gives it. */
    public static void touchOverlay(int action, float[] at) {
        View root = CFORCAT_MyAccessibilityService.floatView;
        WindowManager.LayoutParams window = (WindowManager.LayoutParams) root.getLayoutParams();
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0], at[1], 0);
        event.offsetLocation(-window.x, -window.y);
        root.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The screen point at (x, y) inside a view of the overlay. */
    public static float[] onScreen(View view, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        WindowManager.LayoutParams window = (WindowManager.LayoutParams) CFORCAT_MyAccessibilityService.floatView.getLayoutParams();
        return new float[]{window.x + at[0] + x, window.y + at[1] + y};
    }

    /** A finger on the handle's bar: it opens the panel. */
    public static void openPanel() {
        View bar = CFORCAT_MyAccessibilityService.bar_view;
        touchOverlay(MotionEvent.ACTION_DOWN, onScreen(bar, bar.getWidth() / 2f, bar.getHeight() / 2f));
        idle();
    }

    /** A finger at raw (x, y): the view gets the event with the same coordinates. */
    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
