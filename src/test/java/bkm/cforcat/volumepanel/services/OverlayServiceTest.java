/*
 * Robolectric tests drive the volume-panel accessibility service through AppHost and check its
 * overlay window, key handling, sliders, tiles and manifest entries. Before each test the process
 * state is reset and CFORCAT_MyUtils is rebuilt, so store() can write preferences that the service
 * then reads when AppHost.connect() builds the overlay. The service keeps its views, layout params
 * and flags in static fields, which the tests read directly. The helper open() reads "panel shown"
 * as laymain visible with the handle view_lay gone, and most tests assert on that after touches,
 * key presses or looper time.
 */
package bkm.cforcat.volumepanel.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.KeyguardManager;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import bkm.cforcat.volumepanel.AppHost;
import bkm.cforcat.volumepanel.Utils.CFORCAT_MyUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OverlayServiceTest {

    /**
     * The application context; its AudioManager below is the one whose stream levels the tests set
     * and then read back after the service acts.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = app.getSystemService(AudioManager.class);

    @Before
    public void freshProcess() {
        // Runs before CFORCAT_MyUtils is constructed, so each test starts from a reset AppHost
        // before preferences are opened again.
        AppHost.freshProcess();
        new CFORCAT_MyUtils(app);
    }

    /**
     * Picks the typed setter by the value's runtime class; a value of any other class reaches the
     * Integer cast and throws ClassCastException, and null reaches it too and fails on unboxing.
     */
    private static void store(String key, Object value) {
        if (value instanceof String) CFORCAT_MyUtils.editor.putString(key, (String) value);
        else if (value instanceof Boolean) CFORCAT_MyUtils.editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Long) CFORCAT_MyUtils.editor.putLong(key, (Long) value);
        else CFORCAT_MyUtils.editor.putInt(key, (Integer) value);
        // commit() writes synchronously, so the service sees the value as soon as it reads
        // preferences after this call.
        CFORCAT_MyUtils.editor.commit();
    }

    /**
     * True only when the full panel is showing and the collapsed handle is hidden; the handle
     * alone visible counts as closed.
     */
    private static boolean open() {
        return CFORCAT_MyAccessibilityService.laymain.getVisibility() == View.VISIBLE
                && CFORCAT_MyAccessibilityService.view_lay.getVisibility() == View.GONE;
    }

    @Test
    public void manifestRegistersTheServiceWithKeyFilteringAndTheAdminWithForceLock() throws Exception {
        Intent bind = new Intent(AccessibilityService.SERVICE_INTERFACE).setPackage(app.getPackageName());
        ResolveInfo service = app.getPackageManager().queryIntentServices(bind, PackageManager.GET_META_DATA).get(0);
        assertEquals(CFORCAT_MyAccessibilityService.class.getName(), service.serviceInfo.name);
        assertEquals(Manifest.permission.BIND_ACCESSIBILITY_SERVICE, service.serviceInfo.permission);
        AccessibilityServiceInfo info = new AccessibilityServiceInfo(service, app);
        assertTrue((info.flags & AccessibilityServiceInfo.FLAG_REQUEST_FILTER_KEY_EVENTS) != 0);
        assertTrue((info.getCapabilities() & AccessibilityServiceInfo.CAPABILITY_CAN_REQUEST_FILTER_KEY_EVENTS) != 0);
        // The event types must equal window-state-changed alone, not merely include it.
        assertEquals(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, info.eventTypes);

        Intent enable = new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setPackage(app.getPackageName());
        ResolveInfo admin = app.getPackageManager().queryBroadcastReceivers(enable, PackageManager.GET_META_DATA).get(0);
        assertEquals(Manifest.permission.BIND_DEVICE_ADMIN, admin.activityInfo.permission);
        // The admin receiver must be bound by the device-admin permission and declare force-lock,
        // which the lock tile relies on.
        assertTrue(new DeviceAdminInfo(app, admin).usesPolicy(DeviceAdminInfo.USES_POLICY_FORCE_LOCK));
    }

    @Test
    public void connectAddsOneCollapsedWindowOnTheStoredSideAndHeight() {
        // Stores the handle's height as 25; with no side stored the window lands on the right
        // edge.
        store("y", 25);
        AppHost.connect();
        int w = CFORCAT_MyAccessibilityService.screenW, h = CFORCAT_MyAccessibilityService.screenH;

        assertEquals(1, AppHost.windows().size());
        assertEquals("cforcat_slideviewlayout", AppHost.windows().get(0).getTag());
        assertFalse(open());
        assertEquals(View.VISIBLE, CFORCAT_MyAccessibilityService.view_lay.getVisibility());
        // For a 1080-wide screen this gives 1080 - 10 = 1070.
        assertEquals(w - 10 * w / 1080, CFORCAT_MyAccessibilityService.params.x);
        // For a 1920-high screen: (1920 - 618) * 25 / 100 = 1302 * 25 / 100 = 325 in integer
        // division.
        assertEquals((h - 618 * h / 1920) * 25 / 100, CFORCAT_MyAccessibilityService.params.y);
    }

    @Test
    public void connectsAndTapsTheTorchOnADeviceWithoutACamera() {
        store("flash_flag", "on");
        // Built through Robolectric rather than AppHost.connect(); there is no assertion after the
        // click, so the test passes when connecting and tapping the torch throw nothing.
        Robolectric.buildService(CFORCAT_MyAccessibilityService.class).create().get().onServiceConnected();
        assertEquals(1, AppHost.windows().size());
        AppHost.openPanel();
        CFORCAT_MyAccessibilityService.torch.performClick();
    }

    @Test
    public void placementFollowsSideHeightAndStyle() {
        store("isleft", true);
        store("y", 0);
        store("select", 1);
        AppHost.connect();
        // With the left side stored and height 0, both coordinates are 0.
        assertEquals(0, CFORCAT_MyAccessibilityService.params.x);
        assertEquals(0, CFORCAT_MyAccessibilityService.params.y);
        // The stored style 1 selects the layout tagged with the trailing 2.
        assertEquals("cforcat_slideviewlayout2", AppHost.windows().get(0).getTag());

        store("y", 100);
        // Cleared before the rebuild so the expected y depends only on the stored height of 100.
        CFORCAT_MyAccessibilityService.ChangedParams = null;
        CFORCAT_MyAccessibilityService.destroyView2();
        CFORCAT_MyAccessibilityService.addManageView();
        int h = CFORCAT_MyAccessibilityService.screenH;
        // At 100 the height factor is 1, so y is the whole range: 1920 - 618 = 1302 on a 1920-high
        // screen.
        assertEquals(h - 618 * h / 1920, CFORCAT_MyAccessibilityService.params.y);
        // Still one window, so destroyView2 followed by addManageView replaces the overlay instead
        // of stacking a second one.
        assertEquals(1, AppHost.windows().size());
    }

    /**
     * Sends a press and a release; the result is true only if the service consumed both halves.
     */
    private boolean key(CFORCAT_MyAccessibilityService service, int code) {
        boolean down = service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        boolean up = service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        return down && up;
    }

    /**
     * which_flag 1 reads the horizontal seekRing directly; any other value reads the vertical
     * vseekRing through AppHost.progressOf.
     */
    private int ringSlider() {
        return CFORCAT_MyAccessibilityService.which_flag == 1
                ? CFORCAT_MyAccessibilityService.seekRing.getProgress()
                : AppHost.progressOf(CFORCAT_MyAccessibilityService.vseekRing);
    }

    @Test
    public void volumeKeysStepTheRingOnceShowItAndOpenThePanelInBothStyles() {
        // Runs once per panel style, 0 and 1, with the same expectations.
        for (int style = 0; style <= 1; style++) {
            store("select", style);
            audio.setStreamVolume(AudioManager.STREAM_RING, 3, 0);
            // Voice-call is set apart from the ring level so the check below can show the panel
            // rebuild left it alone.
            audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 5, 0);
            CFORCAT_MyAccessibilityService service = AppHost.connect();
            CFORCAT_MyUtils.setonoff(true);
            int scale = CFORCAT_MyAccessibilityService.maxProgressVal;

            assertTrue(key(service, KeyEvent.KEYCODE_VOLUME_UP));
            assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_RING));
            // The divisor 7 is the ring stream's top level, as the clamp test also relies on; with
            // a scale of 100, level 4 shows 100 * 4 / 7 = 57.
            assertEquals(scale * 4 / 7, ringSlider());
            assertTrue(open());
            // a rebuild shows the levels and writes none back
            assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));

            assertTrue(key(service, KeyEvent.KEYCODE_VOLUME_DOWN));
            assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_RING));
            assertEquals(scale * 3 / 7, ringSlider());
            // Tears down this pass's overlay so the next style's connect starts without it.
            CFORCAT_MyAccessibilityService.destroyView2();
        }
    }

    @Test
    public void volumeKeysClampAndPassThroughWhenSwitchedOff() {
        CFORCAT_MyAccessibilityService service = AppHost.connect();
        CFORCAT_MyUtils.setonoff(true);
        key(service, KeyEvent.KEYCODE_VOLUME_DOWN);
        // A down press from the lowest level leaves the ring at 0.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_RING));
        audio.setStreamVolume(AudioManager.STREAM_RING, 7, 0);
        key(service, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_RING));
        // At the top level 7 an up press keeps 7 and the slider shows full, 100.
        assertEquals(100, ringSlider());

        CFORCAT_MyUtils.setonoff(false);
        // Switched off, the service returns false, leaving the key to the system, and changes no
        // level.
        assertFalse(service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void touchingTheBarOpensThePanelUntilTheTimeout() {
        // Stored as a Long so store() uses putLong; the panel is expected to close after 2000 ms.
        store("timeout", 2000L);
        AppHost.connect();
        AppHost.openPanel();
        assertTrue(open());
        assertEquals(View.VISIBLE, CFORCAT_MyAccessibilityService.extra_panel.getVisibility());
        // At 1900 ms the panel is still open; the next 200 ms pass 2000 ms and it closes back to
        // the handle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertTrue(open());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(open());
        assertEquals(View.VISIBLE, CFORCAT_MyAccessibilityService.view_lay.getVisibility());
    }

    /** A screen point on the handle beside its bar. */
    private static float[] besideTheBar() {
        View handle = CFORCAT_MyAccessibilityService.view_lay, bar = CFORCAT_MyAccessibilityService.bar_view;
        // When the bar sits right of the handle's left edge the point is taken at x = 1, otherwise
        // one pixel inside the right edge, so the press never lands on the bar itself.
        float x = bar.getLeft() > 0 ? 1 : handle.getWidth() - 1;
        return AppHost.onScreen(handle, x, bar.getTop() + bar.getHeight() / 2f);
    }

    @Test
    public void draggingTheHandleMovesTheWindowAndSnapsToTheNearerEdge() {
        AppHost.connect();
        int w = CFORCAT_MyAccessibilityService.screenW;
        int x0 = CFORCAT_MyAccessibilityService.params.x, y0 = CFORCAT_MyAccessibilityService.params.y;

        float[] down = besideTheBar();
        AppHost.touchOverlay(MotionEvent.ACTION_DOWN, down);
        AppHost.touchOverlay(MotionEvent.ACTION_MOVE, new float[]{down[0] - 50, down[1] + 40});
        // A move of -50, +40 from the press shifts the changed params by exactly that from the
        // start position.
        assertEquals(x0 - 50, CFORCAT_MyAccessibilityService.ChangedParams.x);
        assertEquals(y0 + 40, CFORCAT_MyAccessibilityService.ChangedParams.y);
        // Released just left of mid-screen, the window snaps to x 0 and the side is saved as left.
        AppHost.touchOverlay(MotionEvent.ACTION_UP, new float[]{w / 2 - 1, down[1] + 40});
        assertEquals(0, CFORCAT_MyAccessibilityService.params.x);
        assertTrue(CFORCAT_MyUtils.pref.getBoolean("isleft", false));
        AppHost.idle();

        // The second press is taken at the moved handle, whose bar centre is already 40 px lower,
        // so releasing at the same height leaves y at y0 + 40.
        AppHost.touchOverlay(MotionEvent.ACTION_DOWN, besideTheBar());
        AppHost.touchOverlay(MotionEvent.ACTION_UP, new float[]{w / 2 + 1, down[1] + 40});
        // Released just right of mid-screen, x snaps back to the right edge, 1070 on a 1080-wide
        // screen, and isleft is stored false.
        assertEquals(w - 10 * w / 1080, CFORCAT_MyAccessibilityService.params.x);
        assertEquals(y0 + 40, CFORCAT_MyAccessibilityService.params.y);
        assertFalse(CFORCAT_MyUtils.pref.getBoolean("isleft", true));
    }

    /** The panel's sliders, in the order ring, call, music, alarm. */
    private static View[] sliders(int style) {
        // Style 0 uses the vertical v-prefixed sliders, style 1 the horizontal ones; index i lines
        // up with the streams array in the test.
        return style == 0
                ? new View[]{CFORCAT_MyAccessibilityService.vseekRing, CFORCAT_MyAccessibilityService.vseekcall,
                CFORCAT_MyAccessibilityService.vseekMusic, CFORCAT_MyAccessibilityService.vseekAlarm}
                : new View[]{CFORCAT_MyAccessibilityService.seekRing, CFORCAT_MyAccessibilityService.seekcall,
                CFORCAT_MyAccessibilityService.seekMusic, CFORCAT_MyAccessibilityService.seekAlarm};
    }

    @Test
    public void eachSliderSetsItsOwnStreamAndHoldsOffTheAutoHide() {
        int[] streams = {AudioManager.STREAM_RING, AudioManager.STREAM_VOICE_CALL, AudioManager.STREAM_MUSIC, AudioManager.STREAM_ALARM};
        for (int style = 0; style <= 1; style++) {
            store("select", style);
            store("timeout", 1000L);
            // Every stream starts at 0, so a stream left at 0 shows that a slider touched only its
            // own stream.
            for (int stream : streams) audio.setStreamVolume(stream, 0, 0);
            AppHost.connect();
            for (int i = 0; i < streams.length; i++) {
                AppHost.openPanel();
                View slider = sliders(style)[i];
                int max = audio.getStreamMaxVolume(streams[i]);
                // Pressed a quarter of the way down the slider, giving three quarters of the
                // range.
                AppHost.touch(slider, MotionEvent.ACTION_DOWN, 5, slider.getHeight() / 4f);
                // style 0: 3/4 of 400 steps is 75 of 100; style 1: 15 - round(3.75) = 11 of 15
                int expected = style == 0 ? 75 * max / 100 : 11 * max / 15;
                assertEquals(expected, audio.getStreamVolume(streams[i]));
                // Only streams after i are checked, since those before it were set by earlier
                // sliders.
                for (int other = i + 1; other < streams.length; other++) {
                    assertEquals(0, audio.getStreamVolume(streams[other]));
                }
                // 1500 ms is past the 1000 ms timeout, yet the panel stays open while the slider
                // is held.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
                assertTrue(open());
                AppHost.touch(slider, MotionEvent.ACTION_UP, 5, slider.getHeight() / 4f);
                // After release, 1100 ms passes the timeout and the panel closes.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
                assertFalse(open());
            }
            CFORCAT_MyAccessibilityService.destroyView2();
        }
    }

    @Test
    public void tilesShowOnlyWhenSwitchedOn() {
        // The torch and rotate switches are stored on; the bluetooth and lock switches are left
        // unset and their tiles stay hidden.
        store("flash_flag", "on");
        store("rotate_switch", "ON");
        AppHost.connect();
        assertEquals(View.VISIBLE, CFORCAT_MyAccessibilityService.torch_lay.getVisibility());
        assertEquals(View.GONE, CFORCAT_MyAccessibilityService.blue_lay.getVisibility());
        assertEquals(View.GONE, CFORCAT_MyAccessibilityService.lock_lay.getVisibility());
        assertEquals(View.VISIBLE, CFORCAT_MyAccessibilityService.rotate_lay.getVisibility());
    }

    @Test
    public void tilesWorkTorchBluetoothLockAndRotate() {
        // Both flags are reset because they are static and would otherwise carry a tile state in
        // from another test.
        CFORCAT_MyAccessibilityService.torch_flag = false;
        CFORCAT_MyAccessibilityService.bluetooth_flag = false;
        AppHost.connect();
        AppHost.openPanel();
        CameraManager camera = app.getSystemService(CameraManager.class);
        CFORCAT_MyAccessibilityService.torch.performClick();
        // The torch is checked on camera id "0".
        assertTrue(shadowOf(camera).getTorchMode("0"));
        CFORCAT_MyAccessibilityService.torch.performClick();
        assertFalse(shadowOf(camera).getTorchMode("0"));

        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        CFORCAT_MyAccessibilityService.bluetooth.performClick();
        // The adapter state is checked only after the main looper has run 600 ms of posted work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(bluetooth.isEnabled());
        CFORCAT_MyAccessibilityService.bluetooth.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(bluetooth.isEnabled());

        CFORCAT_MyAccessibilityService.sc_lock.performClick();
        // Without an active admin the lock tile only shows this toast; after the admin is set the
        // same click locks the keyguard.
        assertEquals("Give Device Admin Permission First", ShadowToast.getTextOfLatestToast());
        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, CFORCAT_AdminReceiver.class));
        CFORCAT_MyAccessibilityService.sc_lock.performClick();
        assertTrue(app.getSystemService(KeyguardManager.class).isKeyguardLocked());

        // Starts from 0 so the two clicks must flip the setting to 1 and back; the default -1
        // would show a missing value.
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        CFORCAT_MyAccessibilityService.sc_rotate.performClick();
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));
        CFORCAT_MyAccessibilityService.sc_rotate.performClick();
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));
    }

    @Test
    public void panelArrowClosesToTheHandle() {
        AppHost.connect();
        AppHost.openPanel();
        // The arrow closes the whole panel, including the extra panel, and shows the handle again.
        CFORCAT_MyAccessibilityService.more_lay.performClick();
        assertFalse(open());
        assertEquals(View.VISIBLE, CFORCAT_MyAccessibilityService.view_lay.getVisibility());
        assertEquals(View.GONE, CFORCAT_MyAccessibilityService.extra_panel.getVisibility());
    }

    @Test
    public void rotationRebuildsTheOverlayForTheNewOrientation() {
        CFORCAT_MyAccessibilityService service = AppHost.connect();
        // Switches the resource qualifiers to landscape before the service is told of the change,
        // so its rebuild picks the landscape layout.
        RuntimeEnvironment.setQualifiers("+land");
        service.onConfigurationChanged(app.getResources().getConfiguration());
        // A single window after each change shows the old overlay was removed before the new one
        // was added.
        assertEquals(1, AppHost.windows().size());
        assertEquals("cforcat_slideviewlayout_land", AppHost.windows().get(0).getTag());

        RuntimeEnvironment.setQualifiers("+port");
        service.onConfigurationChanged(app.getResources().getConfiguration());
        assertEquals(1, AppHost.windows().size());
        assertEquals("cforcat_slideviewlayout", AppHost.windows().get(0).getTag());
    }

    @Test
    public void accessibilityEventsAreOnlyLogged() {
        CFORCAT_MyAccessibilityService service = AppHost.connect();
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        // Sent once while switched on and once while off; the on call logs the package name and
        // the off call logs the off message.
        event.setPackageName("some.app");
        CFORCAT_MyUtils.setonoff(true);
        service.onAccessibilityEvent(event);
        CFORCAT_MyUtils.setonoff(false);
        service.onAccessibilityEvent(event);

        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AAA")) log.append(item.msg).append('\n');
        // The two messages must appear consecutively under tag "AAA", in that order.
        assertTrue(log.toString().contains("Package Name : some.app\naccess call but off"));
        // The events leave the overlay as it was: one window, panel still closed.
        assertEquals(1, AppHost.windows().size());
        assertFalse(open());
    }
}
