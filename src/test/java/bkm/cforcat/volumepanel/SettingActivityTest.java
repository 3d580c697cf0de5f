/*
 * Robolectric tests for the settings screen. Each test opens a new activity, drives one control
 * and checks what it writes to the shared preferences, what image or colour it shows and, where
 * the accessibility service was connected first, how the service's overlay window changes. The
 * @Before step clears the static state of the service and the setup screen, because the test JVM
 * keeps static fields between tests. Tests that check the overlay call AppHost.connect before
 * opening the screen, so the service's static window fields exist when a setting is applied.
 */
package bkm.cforcat.volumepanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import bkm.cforcat.volumepanel.Utils.CFORCAT_MyUtils;
import bkm.cforcat.volumepanel.services.CFORCAT_MyAccessibilityService;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void freshProcess() {
        AppHost.freshProcess();
    }

    /**
     * setup() takes the activity through create, start and resume, and idling the main looper then
     * runs any posted work before the assertions.
     */
    private CFORCAT_SettingActivity open() {
        CFORCAT_SettingActivity activity = Robolectric.buildActivity(CFORCAT_SettingActivity.class).setup().get();
        AppHost.idle();
        return activity;
    }

    private static String text(CFORCAT_SettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void opensWithTheStoredValues() {
        // Creating CFORCAT_MyUtils assigns the static editor, which must exist before values can
        // be stored ahead of opening the screen.
        new CFORCAT_MyUtils(RuntimeEnvironment.getApplication());
        // These values are stored before the screen is created, so the assertions show how it
        // reads each key back; flash_flag is never written and shows off.
        CFORCAT_MyUtils.editor.putString("blue_switch", "on").putInt("y", 30).putLong("timeout", 4000)
                .putBoolean("isleft", true).putInt("music_color", Color.RED).commit();
        CFORCAT_SettingActivity activity = open();

        assertEquals(R.drawable.off_button, AppHost.imageOf(activity.findViewById(R.id.flash_switch)));
        assertEquals(R.drawable.on_button, AppHost.imageOf(activity.findViewById(R.id.blue_switch)));
        assertEquals("30", text(activity, R.id.setverticalpos));
        assertEquals(30, ((SeekBar) activity.findViewById(R.id.seekVerticalPos)).getProgress());
        // The timeout is stored in milliseconds and shown in seconds: 4000 appears as "4 Sec".
        assertEquals("4 Sec", text(activity, R.id.settimeout));
        assertEquals(4000, CFORCAT_MyUtils.pref.getLong("timeout", 0));
        assertEquals(R.drawable.left_press, AppHost.imageOf(activity.findViewById(R.id.btnleft)));
        assertEquals(Color.RED, swatch(activity, R.id.music_iv));
        // colours not picked yet show their defaults
        assertEquals(Color.BLACK, swatch(activity, R.id.color_iv));
        // A background colour that was never picked shows the back_black resource colour, not
        // black.
        assertEquals(activity.getResources().getColor(R.color.back_black), swatch(activity, R.id.bgcolor_iv));
        // The banner is added to the ad container as its first child when the screen opens.
        assertTrue(((FrameLayout) activity.findViewById(R.id.ad_view_container)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void tileSwitchesStoreOnOffAndFlipTheirImage() {
        CFORCAT_SettingActivity activity = open();
        // ids and keys are parallel arrays: clicking the tile at each index toggles the string
        // under the key at the same index between "on" and "off", and the tile's image with it.
        // Starting from nothing stored, the first click gives on.
        int[] ids = {R.id.flash_switch, R.id.blue_switch, R.id.lock_switch, R.id.rotate_switch};
        String[] keys = {"flash_flag", "blue_switch", "lock_switch", "rotate_switch"};
        for (int i = 0; i < ids.length; i++) {
            ImageView tile = activity.findViewById(ids[i]);
            tile.performClick();
            assertEquals("on", CFORCAT_MyUtils.pref.getString(keys[i], null));
            assertEquals(R.drawable.on_button, AppHost.imageOf(tile));
            tile.performClick();
            assertEquals("off", CFORCAT_MyUtils.pref.getString(keys[i], null));
            assertEquals(R.drawable.off_button, AppHost.imageOf(tile));
        }
    }

    private static int swatch(CFORCAT_SettingActivity activity, int id) {
        // Swatches are GradientDrawable backgrounds, and their colour is read as the default of
        // the colour state list.
        return ((GradientDrawable) activity.findViewById(id).getBackground()).getColor().getDefaultColor();
    }

    private static void pickAndPressOk(View swatch) {
        swatch.performClick();
        // The swatch click opens a picker dialog, and its positive button accepts the current
        // colour; the tests expect white.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets any work posted by the OK handler run before the assertions.
        AppHost.idle();
    }

    @Test
    public void colourPickerStoresTheColourAndRecoloursSwatchAndOverlay() {
        AppHost.connect();
        CFORCAT_SettingActivity activity = open();

        pickAndPressOk(activity.findViewById(R.id.color_iv));
        assertEquals(Color.WHITE, CFORCAT_MyUtils.pref.getInt("color", 0));
        assertEquals(Color.WHITE, swatch(activity, R.id.color_iv));
        // The main colour also paints the overlay's handle bar, read from the service's static
        // bar_view.
        assertEquals(Color.WHITE, ((ColorDrawable) CFORCAT_MyAccessibilityService.bar_view.getBackground()).getColor());

        // the ring slider's colour rebuilds the overlay: its slider turns to the tinted layer-list
        pickAndPressOk(activity.findViewById(R.id.noti_seek_iv));
        assertEquals(Color.WHITE, CFORCAT_MyUtils.pref.getInt("noti_seek_color", 0));
        assertEquals(Color.WHITE, swatch(activity, R.id.noti_seek_iv));
        // The rebuild replaces the overlay instead of adding a second one, so exactly one overlay
        // window remains.
        assertEquals(1, AppHost.windows().size());
        assertTrue(CFORCAT_MyAccessibilityService.vseekRing.getBackground() instanceof android.graphics.drawable.LayerDrawable);
        // other swatches keep their own colour
        assertEquals(activity.getResources().getColor(R.color.txt_light_blue), swatch(activity, R.id.music_seek_iv));
    }

    @Test
    public void positionBarStoresYShowsItAndMovesTheOverlay() {
        AppHost.connect();
        CFORCAT_SettingActivity activity = open();
        SeekBar bar = activity.findViewById(R.id.seekVerticalPos);
        bar.setProgress(20);
        // The position is applied when tracking stops, so after setting the progress the test
        // calls the registered listener's stop callback directly, as if the thumb were released.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);

        assertEquals(20, CFORCAT_MyUtils.pref.getInt("y", 0));
        assertEquals("20", text(activity, R.id.setverticalpos));
        int h = CFORCAT_MyAccessibilityService.screenH;
        // The overlay's y is the given percentage of the height left after the panel's 618/1920
        // design height: with h=1920, (1920-618)*20/100 = 260.
        assertEquals((h - 618 * h / 1920) * 20 / 100, CFORCAT_MyAccessibilityService.params.y);
    }

    @Test
    public void timeoutBarStoresMillisecondsAndShowsSeconds() {
        CFORCAT_SettingActivity activity = open();
        SeekBar bar = activity.findViewById(R.id.seektimeout);
        // The bar moves in whole steps but the timeout can go down to half a second: progress 0
        // stores 500 ms and progress 4 stores 4000 ms.
        bar.setProgress(0);
        assertEquals(500, CFORCAT_MyUtils.pref.getLong("timeout", 0));
        assertEquals("0.5 Sec", text(activity, R.id.settimeout));
        bar.setProgress(4);
        assertEquals(4000, CFORCAT_MyUtils.pref.getLong("timeout", 0));
        assertEquals("4 Sec", text(activity, R.id.settimeout));
    }

    @Test
    public void leftAndRightStoreTheSideSwapImagesAndMoveTheOverlay() {
        AppHost.connect();
        CFORCAT_SettingActivity activity = open();
        ImageView left = activity.findViewById(R.id.btnleft);
        ImageView right = activity.findViewById(R.id.btnright);

        left.performClick();
        assertTrue(CFORCAT_MyUtils.pref.getBoolean("isleft", false));
        assertEquals(R.drawable.left_press, AppHost.imageOf(left));
        assertEquals(R.drawable.right, AppHost.imageOf(right));
        // Left puts the overlay at the screen's left edge.
        assertEquals(0, CFORCAT_MyAccessibilityService.params.x);

        right.performClick();
        assertFalse(CFORCAT_MyUtils.pref.getBoolean("isleft", true));
        assertEquals(R.drawable.left_button, AppHost.imageOf(left));
        assertEquals(R.drawable.right_press, AppHost.imageOf(right));
        int w = CFORCAT_MyAccessibilityService.screenW;
        // Right puts it at the screen width less a 10/1080 design margin: on a 1080-wide screen x
        // = 1080 - 10 = 1070.
        assertEquals(w - 10 * w / 1080, CFORCAT_MyAccessibilityService.params.x);
        // Moving the overlay keeps the single window rather than adding one.
        assertEquals(1, AppHost.windows().size());
    }

    @Test
    public void backWithNoAdLoadedFinishes() {
        CFORCAT_SettingActivity activity = open();
        activity.findViewById(R.id.back).performClick();
        // With no interstitial loaded in the test, back finishes the activity at once.
        assertTrue(activity.isFinishing());
    }
}
