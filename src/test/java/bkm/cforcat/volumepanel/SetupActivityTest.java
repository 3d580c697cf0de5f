/*
 * Robolectric tests for the setup screen on a 360x640 dp xxhdpi device, which is 1080x1920 pixels,
 * the size the layout helpers scale from. They check the preview of the chosen style, the two-item
 * style list, the on/off button and how it depends on the four permission checks in
 * CFORCAT_MyUtils, and the link to the settings screen. The @Before step resets the static state
 * of the service and the setup screen, so each test starts like a new process.
 */
package bkm.cforcat.volumepanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import bkm.cforcat.volumepanel.Utils.CFORCAT_MyUtils;
import bkm.cforcat.volumepanel.Utils.CFORCAT_VerticalSeekBar;
import bkm.cforcat.volumepanel.Utils.CFORCAT_VolumeView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SetupActivityTest {

    @Before
    public void freshProcess() {
        AppHost.freshProcess();
    }

    private CFORCAT_SetupActivity open() {
        CFORCAT_SetupActivity activity = Robolectric.buildActivity(CFORCAT_SetupActivity.class).setup().get();
        AppHost.idle();
        return activity;
    }

    private View preview(CFORCAT_SetupActivity activity) {
        // The preview is the first child that the screen inflates into layselected, and the type
        // of its ring slider shows which style is active.
        return ((LinearLayout) activity.findViewById(R.id.layselected)).getChildAt(0);
    }

    @Test
    public void opensWithPreviewStylesSwitchAndBanner() {
        CFORCAT_SetupActivity activity = open();
        assertTrue(preview(activity).findViewById(R.id.seekring) instanceof CFORCAT_VolumeView);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // The list can return view holders here because setup() and idling have laid it out;
        // before layout this would return null.
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sethumb) instanceof ImageView);
        assertEquals(R.drawable.off_button, AppHost.imageOf(activity.findViewById(R.id.btnonoff)));
        assertTrue(((android.widget.FrameLayout) activity.findViewById(R.id.ad_view_container)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void pickingStyle2StoresItsColoursSwapsPreviewAndRebuildsOverlay() {
        AppHost.connect();
        CFORCAT_SetupActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Clicking laymain of the item at index 1 picks the second style.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.laymain).performClick();
        AppHost.idle();

        // The second style sets all four slider colours to one theme colour and the background to
        // back_black.
        int theme = activity.getResources().getColor(R.color.noti_theme_0);
        assertEquals(1, CFORCAT_MyUtils.pref.getInt("select", 0));
        for (String key : new String[]{"noti_color", "music_color", "alarm_color", "call_color"}) {
            assertEquals(theme, CFORCAT_MyUtils.pref.getInt(key, 0));
        }
        assertEquals(activity.getResources().getColor(R.color.back_black), CFORCAT_MyUtils.pref.getInt("bg_color", 0));
        // The second style's preview uses the rotated CFORCAT_VerticalSeekBar for the ring slider,
        // and the first style uses CFORCAT_VolumeView.
        assertTrue(preview(activity).findViewById(R.id.seekring) instanceof CFORCAT_VerticalSeekBar);
        assertEquals(1, AppHost.windows().size());
        // The overlay root is tagged with the name of the layout the service inflated, which shows
        // that the rebuild switched layouts.
        assertEquals("cforcat_slideviewlayout2", AppHost.windows().get(0).getTag());

        // Going back to the first style needs no idle before these checks: the preference, preview
        // and overlay change at once, and noti_color returns to black.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.laymain).performClick();
        assertEquals(0, CFORCAT_MyUtils.pref.getInt("select", 1));
        assertEquals(activity.getResources().getColor(R.color.black), CFORCAT_MyUtils.pref.getInt("noti_color", 0));
        assertTrue(preview(activity).findViewById(R.id.seekring) instanceof CFORCAT_VolumeView);
        assertEquals("cforcat_slideviewlayout", AppHost.windows().get(0).getTag());
    }

    @Test
    public void previewArrowOpensAndClosesTheExtraRow() {
        CFORCAT_SetupActivity activity = open();
        ImageView more = preview(activity).findViewById(R.id.btnmore);
        View sub = preview(activity).findViewById(R.id.laysub);
        assertEquals(View.GONE, sub.getVisibility());
        more.performClick();
        assertEquals(View.VISIBLE, sub.getVisibility());
        assertEquals(R.drawable.arrow_bg, AppHost.imageOf(more));
        more.performClick();
        assertEquals(View.GONE, sub.getVisibility());
        assertEquals(R.drawable.arrow, AppHost.imageOf(more));
    }

    @Test
    public void onOffButtonStoresTheSwitchAndAddsOrRemovesTheOverlay() {
        // All checks are granted and the service is connected first, so the button can turn the
        // panel on and add the overlay.
        AppHost.grantAll();
        AppHost.connect();
        CFORCAT_SetupActivity activity = open();
        ImageView button = activity.findViewById(R.id.btnonoff);

        button.performClick();
        assertTrue(CFORCAT_MyUtils.getonoff());
        assertEquals(R.drawable.on_button, AppHost.imageOf(button));
        // Exactly one overlay exists while the switch is on, and none after it is turned off.
        assertEquals(1, AppHost.windows().size());

        button.performClick();
        assertFalse(CFORCAT_MyUtils.getonoff());
        assertEquals(R.drawable.off_button, AppHost.imageOf(button));
        assertEquals(0, AppHost.windows().size());
    }

    @Test
    public void onOffButtonShowsOffWhenAnyOfTheFourChecksFails() {
        Context app = RuntimeEnvironment.getApplication();
        AppHost.grantAll();
        CFORCAT_SetupActivity activity = open();
        // The flag is stored as on directly, and setonoff then redraws the button from the stored
        // flag together with the checks.
        CFORCAT_MyUtils.setonoff(true);
        ImageView button = activity.findViewById(R.id.btnonoff);
        activity.setonoff();
        assertEquals(R.drawable.on_button, AppHost.imageOf(button));

        // Turning accessibility off fails the first check; assertOff then grants everything again.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        assertOff(activity, button);
        // Accessibility is on but only another app's service is enabled, so the component
        // comparison finds no match.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "other.app/.SomeService");
        assertOff(activity, button);

        ShadowSettings.setCanDrawOverlays(false);
        assertOff(activity, button);

        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(false);
        assertOff(activity, button);

        // MODE_ERRORED for the write-settings app-op makes Settings.System.canWrite return false.
        AppHost.setWriteSettings(AppOpsManager.MODE_ERRORED);
        assertOff(activity, button);
    }

    /** One check at a time fails: the others are granted again. */
    private void assertOff(CFORCAT_SetupActivity activity, ImageView button) {
        activity.setonoff();
        assertEquals(R.drawable.off_button, AppHost.imageOf(button));
        // Restoring every grant means each following case fails only its own check.
        AppHost.grantAll();
        activity.setonoff();
        assertEquals(R.drawable.on_button, AppHost.imageOf(button));
    }

    @Test
    public void settingsButtonOpensSettingsAndBackCloses() {
        CFORCAT_SetupActivity activity = open();
        activity.findViewById(R.id.btnsetting).performClick();
        assertEquals(CFORCAT_SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.back).performClick();
        // The back button finishes the setup screen.
        assertTrue(activity.isFinishing());
    }
}
