/*
 * Runs as an accessibility service that draws a floating edge panel over other apps and turns
 * volume-key releases and slider drags into stream volume changes. onServiceConnected stores the
 * context, screen size and window manager in static fields and calls addManageView, which inflates
 * a layout picked by the "select" preference and the orientation, binds the static view fields,
 * wires the touch and click handlers and adds the view to the window. A volume-key release, a
 * touch on the bar and an orientation change each rebuild the panel by calling destroyView2 and
 * then addManageView. One hideRunnable, posted on hideHandler, collapses the expanded panel after
 * timeOut milliseconds; slider touches cancel it and repost it on release. Torch, Bluetooth,
 * screen-lock and auto-rotate buttons are shown only when their preference is set to something
 * other than "off".
 */
package bkm.cforcat.volumepanel.services;

import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;

import bkm.cforcat.volumepanel.CFORCAT_SetupActivity;
import bkm.cforcat.volumepanel.R;
import bkm.cforcat.volumepanel.Utils.CFORCAT_MyUtils;
import bkm.cforcat.volumepanel.Utils.CFORCAT_VerticalSeekBar;
import bkm.cforcat.volumepanel.Utils.CFORCAT_VolumeView;

import static bkm.cforcat.volumepanel.Utils.CFORCAT_MyUtils.editor;
import static bkm.cforcat.volumepanel.Utils.CFORCAT_MyUtils.pref;

/**
 * All state is static so that the static builder methods and the anonymous listeners they create
 * can reach the current views; each rebuild overwrites these fields, so a reference read before
 * addManageView points at the previous panel afterwards.
 */
public class CFORCAT_MyAccessibilityService extends AccessibilityService {
    /**
     * Display size in pixels, set in onServiceConnected and refreshed by resize; getPixw and
     * getPixh scale design lengths against a 1080 by 1920 layout using these values.
     */
    public static int screenW, screenH;
    /**
     * Holds the style index last passed to manageVolumeViews.
     */
    public static int which_flag;
    public static AudioManager audioManager;
    /**
     * Plain vertical seek bars, bound only for styles other than 0, 2 and 5, where the slider
     * range is 15.
     */
    static CFORCAT_VerticalSeekBar seekRing, seekMusic, seekcall, seekAlarm;
    /**
     * Custom volume views, bound for styles 0, 2 and 5, where the slider range is 100.
     */
    public static CFORCAT_VolumeView vseekRing, vseekMusic, vseekcall, vseekAlarm;
    /**
     * Raw screen coordinates of the finger at ACTION_DOWN on the drag handle; each ACTION_MOVE
     * measures its offset from these.
     */
    public static int x_init_cord, y_init_cord;
    /**
     * Set only in onServiceConnected; while it is null, destroyView and destroyView2 just log and
     * do nothing.
     */
    public static WindowManager mWindowManager;
    public static View bar_view;
    public static View floatView;
    public static LinearLayout laymain, see_lay;
    static LinearLayout layseek, layring, laysub, torch_lay, lock_lay, rotate_lay, extra_panel, blue_lay;
    public static LinearLayout view_lay;
    public static WindowManager.LayoutParams params;
    /**
     * Last layout params set by a drag or an edge snap; addManageView reuses this object when it
     * is non-null, so a rebuilt panel keeps the vertical position the user dragged it to.
     */
    public static WindowManager.LayoutParams ChangedParams;
    public static ImageView more_lay, btn_ring, btn_music, btn_alarm, btn_call;
    static ImageView torch, bluetooth, sc_lock, sc_rotate;
    /**
     * Volume levels read from AudioManager when the panel is built; the sliders start from these,
     * and onKeyEvent refreshes currentRing before stepping it.
     */
    static int currentRing, currentMusic, currentCall, currentAlarm;
    /**
     * Context used for inflation, resources and system services; onServiceConnected sets it to the
     * service, and addManageView falls back to the setup activity's static context while it is
     * still null.
     */
    static Context cn;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that runs this static
     * initializer, so the hide callback is delivered on that thread.
     */
    static Handler hideHandler = new Handler();
    /**
     * Null until setrunnable runs; every remove and post below checks for null first, so before
     * that the panel never collapses by itself.
     */
    static Runnable hideRunnable;
    /**
     * Stream maximums used as the multiplier in progress-to-volume mapping and as the divisor in
     * volume-to-progress mapping.
     */
    static int maxRing = 0;
    static int maxCall = 0;
    static int maxMusic = 0;
    static int maxAlarm = 0;
    /**
     * Slider scale used by every mapping in this class: manageVolumeViews sets it to 100 for
     * styles 0, 2 and 5 and to 15 otherwise, and volume = progress * max / maxProgressVal.
     */
    public static int maxProgressVal = 15;
    /**
     * Panel style read from the "select" preference, default 0; it picks the layout, the icon tint
     * defaults and which slider family is used.
     */
    private static int cur;
    /**
     * First ID from the camera list, or null when the lookup fails; switchFlashLight skips the
     * call while it is null.
     */
    static String mCameraId;
    static CameraManager mCameraManager;
    /**
     * These flags record the state this class last asked for; none of them is read back from the
     * torch, the Bluetooth adapter or the rotation setting before toggling, except rotate_flag,
     * which is recomputed from the setting on each tap.
     */
    static boolean torch_flag = false, bluetooth_flag = false, rotate_flag = false;
    RingtoneManager ringtoneManager;
    /**
     * Milliseconds the expanded panel stays open after the last interaction; reloaded from the
     * "timeout" preference, default 3000.
     */
    public static long timeOut = 3000L;
    /**
     * Window x and y of the panel when the drag began, so the panel follows the finger by the same
     * delta.
     */
    public static int x_init_margin;
    public static int y_init_margin;

    /**
     * Rebuilds the panel so that the orientation-specific layout and the sizes computed in resize
     * match the new screen.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
// code for portrait mode
            Log.e("DDD", "onConfigurationChanged: PORTRAIT");
            // destroyView2 has to run before addManageView, because addManageView overwrites
            // floatView and the old window could then no longer be removed.
            destroyView2();
            addManageView();

        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
// code for landscape mode
            Log.e("DDD", "onConfigurationChanged: LANDSCAPE");
            try {

                destroyView2();
                addManageView();
                // In landscape the rebuilt panel starts with its drag handle hidden, leaving only
                // the bar visible.
                view_lay.setVisibility(View.GONE);

            } catch (Exception e) {
                e.printStackTrace();

            }

        }

    }


    /**
     * Builds the whole panel from scratch: reads the stream volumes, inflates the layout, binds
     * every static view, applies colors, wires handlers, chooses window params, adds the view to
     * the window, then sets up sliders and sizes. It does nothing when no context is available,
     * and it can be called repeatedly only after destroyView2 has removed the previous view.
     */
    @SuppressLint("WrongConstant")
    public static void addManageView() {
        // Falls back to the setup activity's context when the service has not connected yet; when
        // both are null the method leaves every field as it was.
        if (cn == null) {
            cn = CFORCAT_SetupActivity.mContext;
        }


        if (cn != null) {
            audioManager = (AudioManager) cn.getSystemService(Context.AUDIO_SERVICE);
            // This first inflation is replaced for styles 0 and 1; any other style keeps this
            // default portrait layout.
            floatView = LayoutInflater.from(cn).inflate(R.layout.cforcat_slideviewlayout, null);
            // Maximums and current levels are a snapshot taken per build; the sliders and
            // onKeyEvent work from these values until the next rebuild.
            maxRing = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
            currentRing = audioManager.getStreamVolume(AudioManager.STREAM_RING);
            maxCall = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            currentCall = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            maxMusic = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            currentMusic = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            maxAlarm = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
            currentAlarm = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
            btn_music = floatView.findViewById(R.id.btnmusic);
            btn_alarm = floatView.findViewById(R.id.btnalarm);
            btn_call = floatView.findViewById(R.id.btncall);
            btn_ring = floatView.findViewById(R.id.btnring);
            // Created before pref is read so that the static pref and editor used below are set up
            // from this context; the instance itself is not kept.
            new CFORCAT_MyUtils(cn);
            cur = CFORCAT_MyUtils.pref.getInt("select", 0);
            timeOut = CFORCAT_MyUtils.pref.getLong("timeout", 3000L);

            // Style 0 has separate landscape and portrait layouts; an orientation that is neither
            // keeps the layout inflated above.
            if (cur == 0) {

                if (cn.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    floatView = View.inflate(cn, R.layout.cforcat_slideviewlayout_land, null);

                } else if (cn.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    floatView = View.inflate(cn, R.layout.cforcat_slideviewlayout, null);

                }

            } else if (cur == 1) {
                floatView = LayoutInflater.from(cn).inflate(R.layout.cforcat_slideviewlayout2, null);

            }
            // Every lookup must follow the final inflation, since the IDs are resolved in
            // whichever floatView is current.
            more_lay = floatView.findViewById(R.id.btnmore);
            view_lay = floatView.findViewById(R.id.view_lay);
            see_lay = floatView.findViewById(R.id.see_lay);
            bar_view = floatView.findViewById(R.id.view);
            laymain = floatView.findViewById(R.id.laymain);
            layseek = floatView.findViewById(R.id.layseek);
            layring = floatView.findViewById(R.id.layring);
            laysub = floatView.findViewById(R.id.laysub);
            torch_lay = floatView.findViewById(R.id.torch_lay);
            blue_lay = floatView.findViewById(R.id.blue_lay);
            lock_lay = floatView.findViewById(R.id.lock_lay);
            extra_panel = floatView.findViewById(R.id.extra_panel);
            torch = floatView.findViewById(R.id.torch);
            bluetooth = floatView.findViewById(R.id.bluetooth);
            sc_lock = floatView.findViewById(R.id.sc_lock);
            rotate_lay = floatView.findViewById(R.id.rotate_lay);
            sc_rotate = floatView.findViewById(R.id.sc_rotate);

            // The more button is sized 72 design units in both orientations, through the landscape
            // or the square helper.
            if (cn.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                CFORCAT_MyUtils.setLLayoutLand(cn, more_lay, 72, 72);
            } else if (cn.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                CFORCAT_MyUtils.setLSquare(cn, more_lay, 72);

            }

            // The panel starts collapsed: sliders and quick toggles hidden, only the bar and the
            // drag handle visible.
            laymain.setVisibility(View.GONE);
            extra_panel.setVisibility(View.GONE);
            bar_view.setVisibility(View.VISIBLE);
            view_lay.setVisibility(View.VISIBLE);

            // Bar color comes from the "color" preference, black by default.
            bar_view.setBackgroundColor(pref.getInt("color", cn.getResources().getColor(R.color.black)));

            //Change Colors
            if (cur == 0) {

                laymain.setBackgroundColor(pref.getInt("bg_color", cn.getResources().getColor(R.color.back_black)));
                btn_ring.setBackground(getTintedDrawable(cn.getResources().getDrawable(R.drawable.ring_icon1), pref.getInt("noti_color", cn.getResources().getColor(R.color.black))));
                btn_music.setBackground(getTintedDrawable(cn.getResources().getDrawable(R.drawable.music_icon1), pref.getInt("music_color", cn.getResources().getColor(R.color.black))));
                btn_alarm.setBackground(getTintedDrawable(cn.getResources().getDrawable(R.drawable.alram_icon1), pref.getInt("alarm_color", cn.getResources().getColor(R.color.black))));
                btn_call.setBackground(getTintedDrawable(cn.getResources().getDrawable(R.drawable.call_icon1), pref.getInt("call_color", cn.getResources().getColor(R.color.black))));

            } else if (cur == 1) {
                laymain.setBackgroundColor(pref.getInt("bg_color", cn.getResources().getColor(R.color.back_black)));
                btn_ring.setBackground(getTintedDrawable(cn.getResources().getDrawable(R.drawable.ring_icon2), pref.getInt("noti_color", cn.getResources().getColor(R.color.white))));
                btn_music.setBackground(getTintedDrawable(cn.getResources().getDrawable(R.drawable.music_icon2), pref.getInt("music_color", cn.getResources().getColor(R.color.white))));
                btn_alarm.setBackground(getTintedDrawable(cn.getResources().getDrawable(R.drawable.alram_icon2), pref.getInt("alarm_color", cn.getResources().getColor(R.color.white))));
                btn_call.setBackground(getTintedDrawable(cn.getResources().getDrawable(R.drawable.call_icon2), pref.getInt("call_color", cn.getResources().getColor(R.color.white))));
            }


            // Set Floating View variable
            int LAYOUT_FLAG;
            // The overlay window type depends on the API level: TYPE_APPLICATION_OVERLAY from
            // Android O, TYPE_SYSTEM_ALERT below it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            params = new WindowManager.LayoutParams
                    (
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            LAYOUT_FLAG,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            PixelFormat.TRANSLUCENT);
            // A touch on the bar rebuilds the panel on ACTION_DOWN and then expands it; the
            // visibility calls after the rebuild act on the new views, because addManageView has
            // already replaced every static field.
            bar_view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:


                            try {
                                // The rebuild rereads the stream volumes, so the sliders show the
                                // current levels when the panel opens.
                                destroyView2();
                                addManageView();

                            } catch (Exception r) {
                                Log.e("Aaa", "More click update x error : " + r.getMessage());
                            }

                            view_lay.setVisibility(View.GONE);
                            extra_panel.setVisibility(View.VISIBLE);
                            laymain.setVisibility(View.VISIBLE);
                            // Starts the collapse timer for the panel just expanded.
                            hideafterTime();
                    }
                    // Returning true consumes every event on the bar, including the moves and the
                    // release after the ACTION_DOWN.
                    return true;

                }
            });
            // Drag handle: ACTION_DOWN records where the finger and the window were, ACTION_MOVE
            // shifts the window by the finger's delta, and release or cancel snaps the window to
            // the left or right edge depending on which half of the screen the finger is in.
            view_lay.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Reads the params the window manager currently holds for floatView, so both
                    // the drag and the snap change the live window position.
                    WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) floatView.getLayoutParams();
                    // current X, Y value
                    int x_cord = (int) event.getRawX();
                    int y_cord = (int) event.getRawY();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            Log.e("BBB", "onClick: ");
                            x_init_cord = x_cord;
                            y_init_cord = y_cord;
                            x_init_margin = layoutParams.x;
                            y_init_margin = layoutParams.y;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Example: finger down at raw y 800 with window y 300; a move to raw y
                            // 900 gives 300 + (900 - 800) = 400.
                            int x_cord_Destination1 = x_init_margin + (x_cord - x_init_cord);
                            int y_cord_Destination1 = y_init_margin + (y_cord - y_init_cord);
                            layoutParams.x = x_cord_Destination1;
                            layoutParams.y = y_cord_Destination1;
                            // This tenth of the new y is only written to the log.
                            int y = y_cord_Destination1 / 10;
                            Log.e("pos", "onTouch: " + y);
                            // Kept so that a later rebuild reuses this position.
                            ChangedParams = layoutParams;
                            mWindowManager.updateViewLayout(floatView, layoutParams);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            // snap the panel to the nearer screen edge
                            if (x_cord > (cn.getResources().getDisplayMetrics().widthPixels) / 2) {

                                try {
                                    params = layoutParams;
                                    params.gravity = Gravity.LEFT | Gravity.TOP;

                                    // Right-edge position: screen width minus 10 design units, so
                                    // on a 1080 px wide screen x = 1080 - 10 = 1070.
                                    int x = screenW - getPixw(10);
                                    params.x = x;
                                    view_lay.setGravity(Gravity.CENTER);
                                    // The second call overrides the first, leaving the handle's
                                    // content aligned to the end.
                                    view_lay.setGravity(Gravity.END);


                                    // The chosen side is saved, and addManageView and hideMainView
                                    // read "isleft" to place the panel on that side again.
                                    editor.putBoolean("isleft", false);
                                    editor.commit();
                                    ChangedParams = params;


                                    mWindowManager.updateViewLayout(floatView, params);

                                } catch (Exception r) {
                                    Log.e("Aaa", "More click update x error : " + r.getMessage());
                                }


                            } else {

                                try {
                                    params = layoutParams;
                                    params.gravity = Gravity.LEFT | Gravity.TOP;

                                    // Left edge: x is 0 with LEFT and TOP gravity.
                                    params.x = 0;
                                    view_lay.setGravity(Gravity.CENTER);
                                    view_lay.setGravity(Gravity.START);


                                    editor.putBoolean("isleft", true);
                                    editor.commit();

                                    ChangedParams = params;


                                    mWindowManager.updateViewLayout(floatView, params);
                                } catch (Exception r) {
                                    Log.e("Aaa", "More click update x error : " + r.getMessage());
                                }
                            }


                        // Release and cancel fall through to here, which only leaves the switch.
                        default:
                            break;
                    }
                    return true;
                }
            });
            // The more button collapses the expanded panel back to the handle without cancelling
            // the pending hide callback.
            more_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    view_lay.setVisibility(View.VISIBLE);
                    extra_panel.setVisibility(View.GONE);
                    laymain.setVisibility(View.GONE);


                }
            });
            //Add the view to the window.
            int x;
            // After a drag or snap in this process the saved params are reused, keeping their y;
            // only x is reset to the saved side.
            if (ChangedParams != null) {
                params = ChangedParams;
                if (pref.getBoolean("isleft", false)) {
                    params.x = 0;
                    view_lay.setGravity(Gravity.CENTER);
                    view_lay.setGravity(Gravity.START);
                    more_lay.setImageResource(R.drawable.arrow_state_pressed);

                } else {

                    x = screenW - getPixw(10);
                    params.x = x;

                    more_lay.setImageResource(R.drawable.right_btn_state_pressed);
                }

            } else {

                // First build: fresh params with LEFT and TOP gravity, x from the saved side and y
                // from the "y" preference.
                params = new WindowManager.LayoutParams
                        (
                                WindowManager.LayoutParams.WRAP_CONTENT,
                                WindowManager.LayoutParams.WRAP_CONTENT,
                                LAYOUT_FLAG,
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                PixelFormat.TRANSLUCENT);
                params.gravity = Gravity.LEFT | Gravity.TOP;
                x = screenW - getPixw(10);
                if (pref.getBoolean("isleft", false)) {
                    params.x = 0;
                    view_lay.setGravity(Gravity.CENTER);
                    view_lay.setGravity(Gravity.START);
                    more_lay.setImageResource(R.drawable.arrow_state_pressed);
                } else {
                    params.x = x;
                    more_lay.setImageResource(R.drawable.right_btn_state_pressed);
                }
                new CFORCAT_MyUtils(cn);
                // y is a percentage of the free height. Example: screenH 1920 gives getPixh(618) =
                // 618 and (1920 - 618) * 50 / 100 = 651 for the default of 50; 618 units is also
                // the portrait height resize gives layseek.
                params.y = ((screenH - getPixh(618))) * (pref.getInt("y", 50)) / 100;
            }
            try {


                // Any exception from addView is only logged, and the setup below continues on a
                // view that may not be attached.
                mWindowManager.addView(floatView, params);

            } catch (Exception r) {
                Log.e("Aaa", "More click update x error : " + r.getMessage());
            }
            // Without a camera flash a toast appears on each build; the torch button is still
            // wired.
            boolean isFlashAvailable = cn.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
            if (!isFlashAvailable) {
                // show error message
                Toast.makeText(cn, "Sorry, Flash is not available in this device...", Toast.LENGTH_SHORT).show();
            }
            mCameraManager = (CameraManager) cn.getSystemService(CAMERA_SERVICE);

            // A camera access error leaves mCameraId as it was.
            try {
                // The torch always uses the first camera ID in the list; with no camera it has none.
                mCameraId = mCameraManager.getCameraIdList()[0];
            } catch (CameraAccessException | ArrayIndexOutOfBoundsException e) {

                e.printStackTrace();

            }
            // Each quick toggle shows only when its preference, compared without case, is not
            // "off"; the default is "off", so all four start hidden.
            if (CFORCAT_MyUtils.pref.getString("flash_flag", "off").equalsIgnoreCase("off")) {
                torch_lay.setVisibility(View.GONE);
            } else {
                torch_lay.setVisibility(View.VISIBLE);

            }
            // Each tap flips torch_flag and asks for the torch in that state.
            torch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!torch_flag) {
                        torch_flag = true;
                        switchFlashLight(torch_flag);

                    } else {
                        torch_flag = false;
                        switchFlashLight(torch_flag);
                    }
                }
            });
            if (CFORCAT_MyUtils.pref.getString("blue_switch", "off").equalsIgnoreCase("off")) {
                blue_lay.setVisibility(View.GONE);
            } else {
                blue_lay.setVisibility(View.VISIBLE);

            }
            // Bluetooth first collapses the panel and then, 600 ms later, enables or disables the
            // adapter by flipping bluetooth_flag rather than checking the adapter's state.
            bluetooth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    destroyView();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (!bluetooth_flag) {
                                bluetooth_flag = true;
                                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                                mBluetoothAdapter.enable();

                            } else {
                                bluetooth_flag = false;
                                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                                mBluetoothAdapter.disable();
                            }
                        }
                    }, 600);

                }
            });
            if (CFORCAT_MyUtils.pref.getString("lock_switch", "off").equalsIgnoreCase("off")) {
                lock_lay.setVisibility(View.GONE);
            } else {
                lock_lay.setVisibility(View.VISIBLE);

            }
            // Copies cn into an effectively final local for the anonymous listeners below.
            Context finalContext = cn;
            sc_lock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The screen locks only while this app's device admin component is active;
                    // otherwise a toast asks for the permission.
                    DevicePolicyManager dpm = (DevicePolicyManager) finalContext.getSystemService(Context.DEVICE_POLICY_SERVICE);


                    ComponentName demoDeviceAdmin = new ComponentName(finalContext, CFORCAT_AdminReceiver.class);
                    boolean admin = dpm.isAdminActive(demoDeviceAdmin);
                    if (admin) {

                        dpm.lockNow();

                    } else {
                        Toast.makeText(finalContext, "Give Device Admin Permission First", Toast.LENGTH_SHORT).show();

                    }
                }
            });
            if (CFORCAT_MyUtils.pref.getString("rotate_switch", "off").equalsIgnoreCase("off")) {
                rotate_lay.setVisibility(View.GONE);
            } else {
                rotate_lay.setVisibility(View.VISIBLE);

            }
            sc_rotate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Computes the opposite of the current auto-rotate setting and writes it back
                    // as 1 or 0; writing Settings.System values needs the write-settings
                    // permission granted to the app.
                    CFORCAT_MyAccessibilityService.rotate_flag = !getRotationScreenFromSettingsIsEnabled(finalContext);

                    Settings.System.putInt(finalContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, rotate_flag ? 1 : 0);

                }
            });

            // Sliders are set up after the window is added, then resize applies the final pixel
            // sizes to the bars, buttons and containers.
            manageVolumeViews(cur);
            resize();
        }
    }

    /**
     * Wraps the drawable for tinting and uses SRC_IN, so the icon keeps its shape and alpha but
     * takes the single given color.
     */
    public static Drawable getTintedDrawable(@NonNull Drawable inputDrawable, @ColorInt int color) {
        Drawable outputDrawable = DrawableCompat.wrap(inputDrawable);
        DrawableCompat.setTint(outputDrawable, color);
        DrawableCompat.setTintMode(outputDrawable, PorterDuff.Mode.SRC_IN);
        return outputDrawable;
    }

    /**
     * Returns true only when ACCELEROMETER_ROTATION equals 1; when the setting is missing, the
     * caught exception leaves it at 0, giving false.
     */
    public static boolean getRotationScreenFromSettingsIsEnabled(Context context) {
        boolean screenRotateFrozenEnabled = false;
        int setting = 0;
        try {
            setting = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e1) {
            e1.printStackTrace();
        }
        screenRotateFrozenEnabled = (setting == 1) ? true : false;
        return screenRotateFrozenEnabled;
    }


    /**
     * setTorchMode exists from API 23, so below that this does nothing, as it does on a device
     * with no camera. Camera access errors are only logged.
     */
    public static void switchFlashLight(boolean status) {

        try {
            if (mCameraId != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mCameraManager.setTorchMode(mCameraId, status);
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }


    /**
     * Binds and configures the four sliders for the given style. Styles 0, 2 and 5 use the volume
     * views with a range of 100; every other style uses the plain seek bars with a range of 15.
     * Both families map progress to the same four streams and pause the hide timer while being
     * dragged.
     */
    @SuppressLint("WrongConstant")
    private static void manageVolumeViews(int flag) {
        which_flag = flag;
        if (flag == 0 || flag == 2 || flag == 5) {

            maxProgressVal = 100;
            vseekRing = floatView.findViewById(R.id.seekring);
            vseekMusic = floatView.findViewById(R.id.seekmusic);
            vseekAlarm = floatView.findViewById(R.id.seekAlarm);
            vseekcall = floatView.findViewById(R.id.seekcall);
            btn_music = floatView.findViewById(R.id.btnmusic);
            btn_alarm = floatView.findViewById(R.id.btnalarm);
            btn_call = floatView.findViewById(R.id.btncall);
            btn_ring = floatView.findViewById(R.id.btnring);

            // Button sizes scale with screen width: 28/1080 of it in landscape and 44/1080 in
            // portrait, so a 1080 px wide portrait screen gets 44 px buttons.
            int screenWidth = cn.getResources().getDisplayMetrics().widthPixels;
            if (cn.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth * 28 / 1080, screenWidth * 28 / 1080);
                btn_music.setLayoutParams(params);
                btn_alarm.setLayoutParams(params);
                btn_call.setLayoutParams(params);
                btn_ring.setLayoutParams(params);

                // Landscape sliders use 86 by 540 design units and portrait sliders 86 by 380.
                CFORCAT_MyUtils.setLLayoutLand(cn, vseekRing, 86, 540);
                CFORCAT_MyUtils.setLLayoutLand(cn, vseekMusic, 86, 540);
                CFORCAT_MyUtils.setLLayoutLand(cn, vseekAlarm, 86, 540);
                CFORCAT_MyUtils.setLLayoutLand(cn, vseekcall, 86, 540);

            } else if (cn.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth * 44 / 1080, screenWidth * 44 / 1080);
                btn_music.setLayoutParams(params);
                btn_alarm.setLayoutParams(params);
                btn_call.setLayoutParams(params);
                btn_ring.setLayoutParams(params);

                CFORCAT_MyUtils.setLLayout(cn, vseekRing, 86, 380);
                CFORCAT_MyUtils.setLLayout(cn, vseekMusic, 86, 380);
                CFORCAT_MyUtils.setLLayout(cn, vseekAlarm, 86, 380);
                CFORCAT_MyUtils.setLLayout(cn, vseekcall, 86, 380);

            }


            vseekRing.setMax(400);
            vseekMusic.setMax(400);
            vseekAlarm.setMax(400);
            vseekcall.setMax(400);
            //colors
            if (pref.getInt("noti_seek_color", 1) == 1) {

                vseekRing.setBackground(cn.getResources().getDrawable(R.drawable.seek3));
            } else {
                vseekRing.setBackground(cn.getResources().getDrawable(R.drawable.seek3_forcolor));

                LayerDrawable bg = (LayerDrawable) vseekRing.getBackground();
                // mutate gives this drawable its own state, so the color filter does not reach
                // other users of the same resource.
                bg.mutate();
                bg.setColorFilter(pref.getInt("noti_seek_color", cn.getResources().getColor(R.color.white)), PorterDuff.Mode.MULTIPLY);
                vseekRing.setBackground(bg);
            }
            if (pref.getInt("music_seek_color", 1) == 1) {

                vseekMusic.setBackground(cn.getResources().getDrawable(R.drawable.seek3));
            } else {
                vseekMusic.setBackground(cn.getResources().getDrawable(R.drawable.seek3_forcolor));

                LayerDrawable bg = (LayerDrawable) vseekMusic.getBackground();
                bg.mutate();
                bg.setColorFilter(pref.getInt("music_seek_color", cn.getResources().getColor(R.color.white)), PorterDuff.Mode.MULTIPLY);
                vseekMusic.setBackground(bg);
            }
            if (pref.getInt("alarm_seek_color", 1) == 1) {

                vseekAlarm.setBackground(cn.getResources().getDrawable(R.drawable.seek3));
            } else {
                vseekAlarm.setBackground(cn.getResources().getDrawable(R.drawable.seek3_forcolor));

                LayerDrawable bg = (LayerDrawable) vseekAlarm.getBackground();
                bg.mutate();
                bg.setColorFilter(pref.getInt("alarm_seek_color", cn.getResources().getColor(R.color.white)), PorterDuff.Mode.MULTIPLY);
                vseekAlarm.setBackground(bg);
            }
            if (pref.getInt("call_seek_color", 1) == 1) {

                vseekcall.setBackground(cn.getResources().getDrawable(R.drawable.seek3));
            } else {
                vseekcall.setBackground(cn.getResources().getDrawable(R.drawable.seek3_forcolor));

                LayerDrawable bg = (LayerDrawable) vseekcall.getBackground();
                bg.mutate();
                bg.setColorFilter(pref.getInt("call_seek_color", cn.getResources().getColor(R.color.white)), PorterDuff.Mode.MULTIPLY);
                vseekcall.setBackground(bg);
            }


            // Dragging cancels the pending collapse, each change sets the ring volume, and letting
            // go schedules the collapse again with the current timeOut.
            vseekRing.setVolumeChangeListener(new CFORCAT_VolumeView.OnVolumeChange() {
                @Override
                public void onSeekStart(CFORCAT_VolumeView view) {
                    Log.d("AAA", "onStartTrackingTouch");
                    if (hideRunnable != null) {
                        hideHandler.removeCallbacks(hideRunnable);
                    }

                }

                @Override
                public void onSeekChange(CFORCAT_VolumeView view, int progress) {
                    // Integer division rounds down. Example: progress 50 of 100 with maxRing 7
                    // gives 350 / 100 = 3; progress 100 gives exactly 7.
                    int vol = (progress * maxRing) / maxProgressVal;
                    Log.e("AAA", "Ring : " + vol);

                    // Flag 0 changes the volume without showing the system volume UI or playing a
                    // sound.
                    audioManager.setStreamVolume(
                            AudioManager.STREAM_RING, vol, 0);
                }

                @Override
                public void onStopStracking(CFORCAT_VolumeView view) {
                    Log.d("AAA", "onStopTrackingTouch");
                    if (hideRunnable != null) {
                        hideHandler.postDelayed(hideRunnable, timeOut);
                    }
                }
            });
            // Only shows the current level: a setProgress from code does not reach onSeekChange,
            // so nothing is written back through the mapping (100 * 5 / 7 = 71 for ring 5 of 7).
            vseekRing.setProgress(maxProgressVal * currentRing / maxRing);
            vseekcall.setVolumeChangeListener(new CFORCAT_VolumeView.OnVolumeChange() {
                @Override
                public void onSeekStart(CFORCAT_VolumeView view) {
                    Log.d("AAA", "onStartTrackingTouch");
                    if (hideRunnable != null) {
                        hideHandler.removeCallbacks(hideRunnable);
                    }

                }

                @Override
                public void onSeekChange(CFORCAT_VolumeView view, int progress) {
                    // Same mapping for the call stream: progress 60 with maxCall 5 gives 300 / 100
                    // = 3.
                    int vol = (progress * maxCall) / maxProgressVal;
                    Log.e("AAA", "CALL : " + vol);

                    audioManager.setStreamVolume(
                            AudioManager.STREAM_VOICE_CALL, vol, 0);
                }

                @Override
                public void onStopStracking(CFORCAT_VolumeView view) {
                    Log.d("AAA", "onStopTrackingTouch");
                    if (hideRunnable != null) {
                        hideHandler.postDelayed(hideRunnable, timeOut);
                    }
                }
            });
            vseekcall.setProgress(maxProgressVal * currentCall / maxCall);

            vseekMusic.setVolumeChangeListener(new CFORCAT_VolumeView.OnVolumeChange() {
                @Override
                public void onSeekStart(CFORCAT_VolumeView view) {

                    if (hideRunnable != null) {
                        hideHandler.removeCallbacks(hideRunnable);
                    }

                }

                @Override
                public void onSeekChange(CFORCAT_VolumeView view, int progress) {
                    // Same mapping for media: progress 50 with maxMusic 15 gives 750 / 100 = 7.
                    int vol = (progress * maxMusic) / maxProgressVal;
                    Log.e("VVV", "Vol : " + vol);

                    audioManager.setStreamVolume(
                            AudioManager.STREAM_MUSIC, vol, 0);
                }

                @Override
                public void onStopStracking(CFORCAT_VolumeView view) {

                    if (hideRunnable != null) {
                        hideHandler.postDelayed(hideRunnable, timeOut);
                    }
                }
            });

            vseekMusic.setProgress(maxProgressVal * currentMusic / maxMusic);
            vseekAlarm.setVolumeChangeListener(new CFORCAT_VolumeView.OnVolumeChange() {
                @Override
                public void onSeekStart(CFORCAT_VolumeView view) {
                    if (hideRunnable != null) {
                        hideHandler.removeCallbacks(hideRunnable);
                    }
                }

                @Override
                public void onSeekChange(CFORCAT_VolumeView view, int progress) {
                    // Same mapping for alarms: progress 25 with maxAlarm 7 gives 175 / 100 = 1.
                    int vol = (progress * maxAlarm) / maxProgressVal;
                    Log.e("AAA", "Alarm Vol : " + vol);

                    audioManager.setStreamVolume(
                            AudioManager.STREAM_ALARM, vol, 0);
                }

                @Override
                public void onStopStracking(CFORCAT_VolumeView view) {
                    if (hideRunnable != null) {
                        hideHandler.postDelayed(hideRunnable, timeOut);
                    }
                }
            });
            vseekAlarm.setProgress(maxProgressVal * currentAlarm / maxAlarm);


        } else {

            // The plain seek bars use a range of 15, so each step maps to about one fifteenth of
            // the stream maximum.
            maxProgressVal = 15;
            seekRing = floatView.findViewById(R.id.seekring);
            seekMusic = floatView.findViewById(R.id.seekmusic);
            seekAlarm = floatView.findViewById(R.id.seekAlarm);
            seekcall = floatView.findViewById(R.id.seekcall);
            btn_music = floatView.findViewById(R.id.btnmusic);
            btn_alarm = floatView.findViewById(R.id.btnalarm);
            btn_call = floatView.findViewById(R.id.btncall);
            btn_ring = floatView.findViewById(R.id.btnring);


            int screenWidth = cn.getResources().getDisplayMetrics().widthPixels;

            if (cn.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth * 28 / 1080, screenWidth * 28 / 1080);
                btn_music.setLayoutParams(params);
                btn_alarm.setLayoutParams(params);
                btn_call.setLayoutParams(params);
                btn_ring.setLayoutParams(params);
            } else if (cn.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth * 44 / 1080, screenWidth * 44 / 1080);
                btn_music.setLayoutParams(params);
                btn_alarm.setLayoutParams(params);
                btn_call.setLayoutParams(params);
                btn_ring.setLayoutParams(params);

            }
            Resources resources = cn.getResources();

            // A stored 1 selects the default gradient and thumb; any other value is a color
            // applied with SRC_ATOP to a mutated progress drawable and thumb; the ring slider
            // alone also gets a grey secondary progress tint.
            if (pref.getInt("noti_seek_color", 1) == 1) {

                seekRing.setProgressDrawable(cn.getResources().getDrawable(R.drawable.grad_seek));
                seekRing.setThumb(cn.getResources().getDrawable(R.drawable.theme2_controller));
            } else {

                LayerDrawable bg = (LayerDrawable) resources.getDrawable(R.drawable.customseek4);
                bg.mutate();
                bg.setColorFilter(pref.getInt("noti_seek_color", cn.getResources().getColor(R.color.noti_theme_0)), PorterDuff.Mode.SRC_ATOP);

                BitmapDrawable thumbIcon = (BitmapDrawable) resources.getDrawable(R.drawable.theme2_controller);
                thumbIcon.mutate();
                thumbIcon.setColorFilter(pref.getInt("noti_seek_color", cn.getResources().getColor(R.color.noti_theme_0)), PorterDuff.Mode.SRC_ATOP);


                seekRing.setProgressDrawable(bg);
                seekRing.setSecondaryProgressTintList(ColorStateList.valueOf(cn.getResources().getColor(R.color.grey)));
                seekRing.setThumb(thumbIcon);
            }

            if (pref.getInt("music_seek_color", 1) == 1) {

                seekMusic.setProgressDrawable(cn.getResources().getDrawable(R.drawable.grad_seek));
                seekMusic.setThumb(cn.getResources().getDrawable(R.drawable.theme2_controller));
            } else {

                LayerDrawable bg = (LayerDrawable) resources.getDrawable(R.drawable.customseek4);
                bg.mutate();
                bg.setColorFilter(pref.getInt("music_seek_color", cn.getResources().getColor(R.color.noti_theme_0)), PorterDuff.Mode.SRC_ATOP);

                BitmapDrawable thumbIcon = (BitmapDrawable) resources.getDrawable(R.drawable.theme2_controller);
                thumbIcon.mutate();
                thumbIcon.setColorFilter(pref.getInt("music_seek_color", cn.getResources().getColor(R.color.noti_theme_0)), PorterDuff.Mode.SRC_ATOP);


                seekMusic.setProgressDrawable(bg);
                seekMusic.setThumb(thumbIcon);
            }

            if (pref.getInt("alarm_seek_color", 1) == 1) {

                seekAlarm.setProgressDrawable(cn.getResources().getDrawable(R.drawable.grad_seek));
                seekAlarm.setThumb(cn.getResources().getDrawable(R.drawable.theme2_controller));
            } else {

                LayerDrawable bg = (LayerDrawable) resources.getDrawable(R.drawable.customseek4);
                bg.mutate();
                bg.setColorFilter(pref.getInt("alarm_seek_color", cn.getResources().getColor(R.color.noti_theme_0)), PorterDuff.Mode.SRC_ATOP);

                BitmapDrawable thumbIcon = (BitmapDrawable) resources.getDrawable(R.drawable.theme2_controller);
                thumbIcon.mutate();
                thumbIcon.setColorFilter(pref.getInt("alarm_seek_color", cn.getResources().getColor(R.color.noti_theme_0)), PorterDuff.Mode.SRC_ATOP);


                seekAlarm.setProgressDrawable(bg);
                seekAlarm.setThumb(thumbIcon);
            }

            if (pref.getInt("call_seek_color", 1) == 1) {

                seekcall.setProgressDrawable(cn.getResources().getDrawable(R.drawable.grad_seek));
                seekcall.setThumb(cn.getResources().getDrawable(R.drawable.theme2_controller));
            } else {

                LayerDrawable bg = (LayerDrawable) resources.getDrawable(R.drawable.customseek4);
                bg.mutate();
                bg.setColorFilter(pref.getInt("call_seek_color", cn.getResources().getColor(R.color.noti_theme_0)), PorterDuff.Mode.SRC_ATOP);

                BitmapDrawable thumbIcon = (BitmapDrawable) resources.getDrawable(R.drawable.theme2_controller);
                thumbIcon.mutate();
                thumbIcon.setColorFilter(pref.getInt("call_seek_color", cn.getResources().getColor(R.color.noti_theme_0)), PorterDuff.Mode.SRC_ATOP);


                seekcall.setProgressDrawable(bg);
                seekcall.setThumb(thumbIcon);
            }
            // Maps each reported progress to the ring stream whatever fromUser says. Example:
            // progress 10 of 15 with maxRing 7 gives 70 / 15 = 4.
            seekRing.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    int vol = (progress * maxRing) / maxProgressVal;
                    Log.e("AAA", "Ring : " + vol);

                    audioManager.setStreamVolume(
                            AudioManager.STREAM_RING, vol,
                            0
                    );
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    Log.d("AAA", "onStartTrackingTouch");
                    if (hideRunnable != null) {
                        hideHandler.removeCallbacks(hideRunnable);
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    Log.d("AAA", "onStopTrackingTouch");
                    if (hideRunnable != null) {
                        hideHandler.postDelayed(hideRunnable, timeOut);

                    }
                }
            });

            // Only shows the current level: CFORCAT_VerticalSeekBar hands the listener the
            // user's drags alone, so this setProgress calls no setStreamVolume.
            seekRing.setProgress(maxProgressVal * currentRing / maxRing);


            seekcall.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    // Example: progress 15 of 15 with maxCall 5 gives 75 / 15 = 5, the call
                    // maximum.
                    int vol = (progress * maxCall) / maxProgressVal;
                    Log.e("AAA", "CAll : " + vol);

                    audioManager.setStreamVolume(
                            AudioManager.STREAM_VOICE_CALL, vol,
                            0
                    );
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    Log.d("AAA", "onStartTrackingTouch");
                    if (hideRunnable != null) {
                        hideHandler.removeCallbacks(hideRunnable);
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    Log.d("AAA", "onStopTrackingTouch");
                    if (hideRunnable != null) {
                        hideHandler.postDelayed(hideRunnable, timeOut);

                    }
                }
            });

            seekcall.setProgress(maxProgressVal * currentCall / maxCall);


            seekMusic.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    // Example: progress 8 of 15 with maxMusic 15 gives 120 / 15 = 8.
                    int vol = (progress * maxMusic) / maxProgressVal;
                    Log.e("VVV", "Vol : " + vol);

                    audioManager.setStreamVolume(
                            AudioManager.STREAM_MUSIC, vol, 0);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    if (hideRunnable != null) {
                        hideHandler.removeCallbacks(hideRunnable);
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (hideRunnable != null) {
                        hideHandler.postDelayed(hideRunnable, timeOut);

                    }
                }
            });

            seekMusic.setProgress(maxProgressVal * currentMusic / maxMusic);

            seekAlarm.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    // Example: progress 7 of 15 with maxAlarm 7 gives 49 / 15 = 3.
                    int vol = (progress * maxAlarm) / maxProgressVal;
                    Log.e("AAA", "Alarm Vol : " + vol);

                    audioManager.setStreamVolume(
                            AudioManager.STREAM_ALARM, vol, 0);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    if (hideRunnable != null) {
                        hideHandler.removeCallbacks(hideRunnable);
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (hideRunnable != null) {
                        hideHandler.postDelayed(hideRunnable, timeOut);

                    }
                }
            });

            seekAlarm.setProgress(maxProgressVal * currentAlarm / maxAlarm);


        }
    }

    /**
     * Collapses the panel to its handle without removing the window, and cancels a pending hide so
     * the callback cannot run on the collapsed panel.
     */
    public static void destroyView() {
        if (mWindowManager != null && floatView != null) {
            if (hideRunnable != null) {
                hideHandler.removeCallbacks(hideRunnable);
            }
            try {
                laymain.setVisibility(View.GONE);
                view_lay.setVisibility(View.VISIBLE);
                extra_panel.setVisibility(View.GONE);

            } catch (Exception e) {
                Log.e("AAA", "Remove bar_view error" + e.getMessage());
            }
        } else {
            Log.e("AAA", "View or manager null");
        }
    }

    /**
     * Removes the panel window but leaves the static view fields pointing at the removed views
     * until addManageView replaces them; a failed removal, such as for a view that is not
     * attached, is only logged.
     */
    public static void destroyView2() {
        if (mWindowManager != null && floatView != null) {
            if (hideRunnable != null) {
                hideHandler.removeCallbacks(hideRunnable);
            }
            try {
                mWindowManager.removeView(floatView);
            } catch (Exception e) {
                Log.e("AAA", "Remove bar_view error" + e.getMessage());
            }
        } else {
            Log.e("AAA", "View or manager null");
        }
    }

    /**
     * Expands the panel and restarts the collapse timer; the earlier callback is removed first so
     * that only one collapse is pending. While hideRunnable is null the panel stays open.
     */
    public static void hideafterTime() {
        if (laymain != null) {
            if (hideRunnable != null) {
                hideHandler.removeCallbacks(hideRunnable);
            }
            laymain.setVisibility(View.VISIBLE);
            extra_panel.setVisibility(View.VISIBLE);
            view_lay.setVisibility(View.GONE);

            if (hideRunnable != null) {
                hideHandler.postDelayed(hideRunnable, timeOut);

            }
        }

    }

    /**
     * Enabled state is read from the preferences on each event; when on, only the package names of
     * window-state changes are logged.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        new CFORCAT_MyUtils(this);
        if (CFORCAT_MyUtils.getonoff()) {
            Log.e("AAA", "access call");

            if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {

                Log.e("AAA", "Package Name : " + event.getPackageName());

            }
        }else{
            Log.e("AAA", "access call but off");
        }
    }

    /**
     * The context, screen size and window manager have to be set before addManageView, which uses
     * screenW for the edge position and mWindowManager to add the view; the hide runnable is
     * created afterwards, so the first build runs with it still null.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onServiceConnected() {
        cn = this;
        screenW = cn.getResources().getDisplayMetrics().widthPixels;
        screenH = cn.getResources().getDisplayMetrics().heightPixels;
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        addManageView();

        new CFORCAT_MyUtils(cn);
        setrunnable();


        Toast.makeText(cn, "Service Connected : OnServiceConnected", Toast.LENGTH_SHORT).show();
        super.onServiceConnected();
    }

    /**
     * The runnable holds this service instance so that the static timer can call the instance
     * method hideMainView.
     */
    private void setrunnable() {

        hideRunnable = new Runnable() {
            @Override
            public void run() {
                CFORCAT_MyAccessibilityService.this.hideMainView();
            }
        };
    }

    /**
     * Collapses the panel, resets the more button to the plain arrow with tag 0, moves the window
     * back to the saved edge and then calls destroyView; exceptions from updating the layout are
     * ignored.
     */
    public void hideMainView() {
        if (laymain != null) {
            Log.e("AAA", "hide all bar_view");
            laymain.setVisibility(View.GONE);

            view_lay.setVisibility(View.VISIBLE);
            more_lay.setImageResource(R.drawable.arrow);
            more_lay.setTag(0);

            new CFORCAT_MyUtils(cn);
            if (pref.getBoolean("isleft", false)) {
                // Left side puts x at 0; right side uses screenW minus 10 design units, the same
                // value the snap code writes.
                params.x = 0;
            } else {
                int x = screenW - getPixw(10);
                params.x = x;
            }


            if (floatView != null) {

                try {
                    mWindowManager.updateViewLayout(floatView, params);

                } catch (Exception r) {
                }
            }
            CFORCAT_MyAccessibilityService.this.destroyView();
        } else {
            Log.e("AAA", "laymain null");
        }
    }

    /**
     * When the panel is enabled, both the press and the release of a volume key are consumed; only
     * the release rebuilds the panel, moves the ring volume one step and expands the panel with
     * the timer running.
     */
    @Override
    protected boolean onKeyEvent(KeyEvent event) {
        Log.e("AAA", "onKeyEvent");
        Boolean enable = CFORCAT_MyUtils.getonoff();
        new CFORCAT_MyUtils(cn);
        // The timeout preference is reloaded on each key event, so a changed setting applies to
        // the next collapse.
        timeOut = pref.getLong("timeout", 3000L);

        if (enable) {
            Log.e("AAA", "action : " + event.getAction());

            if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // the key-down is consumed; the panel is handled on release
                } else {

                    // Rebuilding on each release rereads every stream level and applies the
                    // current preferences before the panel opens.
                    destroyView2();
                    addManageView();

                    if (hideRunnable == null) {
                        setrunnable();
                    }

                    // Only STREAM_RING is changed by the keys, clamped to 0..maxRing. Example: at
                    // 7 of 7, up keeps 7; at 0, down keeps 0.
                    currentRing = audioManager.getStreamVolume(AudioManager.STREAM_RING);


                    if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
                        currentRing += 1;
                        if (currentRing > maxRing) {
                            currentRing = maxRing;
                        }

                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
                        currentRing -= 1;
                        if (currentRing < 0) {
                            currentRing = 0;
                        }

                    }
                    audioManager.setStreamVolume(AudioManager.STREAM_RING, currentRing, 0);

                    // Styles 0, 2 and 5 update the volume view on a 100 scale and style 1 the seek
                    // bar on a 15 scale; ring 4 of 7 shows as 100 * 4 / 7 = 57 or 15 * 4 / 7 = 8.
                    // Other styles get no slider update here.
                    if (cur == 0) {

                        vseekRing.setProgress(maxProgressVal * currentRing / maxRing);
                    } else if (cur == 2) {
                        vseekRing.setProgress(maxProgressVal * currentRing / maxRing);

                    } else if (cur == 5) {
                        vseekRing.setProgress(maxProgressVal * currentRing / maxRing);

                    } else if (cur == 1) {
                        seekRing.setProgress(maxProgressVal * currentRing / maxRing);
                    }
                    CFORCAT_MyAccessibilityService.this.hideafterTime();
                    Toast.makeText(cn, "Volume Key Pressed : OnKeyEvent", Toast.LENGTH_SHORT).show();

                }
                // Returning true stops the system from also applying its own volume change for
                // this key.
                return true;

            }

        }
        // Other keys, and all keys while the panel is disabled, go to the default handling.
        return super.onKeyEvent(event);
    }


    /**
     * Sets pixel sizes scaled from a 1080 by 1920 portrait design. In landscape the bar is screenH
     * * 40 / 1920 wide and width * 180 / 1080 tall; in portrait on a 1080 by 1920 screen layseek
     * is 618 px tall and the bar 20 by 300 px.
     */
    private static void resize() {
        screenW = cn.getResources().getDisplayMetrics().widthPixels;
        screenH = cn.getResources().getDisplayMetrics().heightPixels;



        if (cn.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenH * 40 / 1920, cn.getResources().getDisplayMetrics().widthPixels*180/1080);
            bar_view.setLayoutParams(params);
            // In landscape widthPixels is the long side, so the slider area is 430/1080 of it and
            // the toggle cells 108/1080 wide.
            layseek.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, screenW*430/1080));
            torch_lay.setLayoutParams(new LinearLayout.LayoutParams(screenW * 108 / 1080,LinearLayout.LayoutParams.WRAP_CONTENT));
            blue_lay.setLayoutParams(new LinearLayout.LayoutParams(screenW * 108 / 1080,LinearLayout.LayoutParams.WRAP_CONTENT));
            lock_lay.setLayoutParams(new LinearLayout.LayoutParams(screenW * 108 / 1080,LinearLayout.LayoutParams.WRAP_CONTENT));
            rotate_lay.setLayoutParams(new LinearLayout.LayoutParams(screenW * 108 / 1080,LinearLayout.LayoutParams.WRAP_CONTENT));
            torch.setLayoutParams(new LinearLayout.LayoutParams(screenW*72/1080, screenW*72/1080));
            bluetooth.setLayoutParams(new LinearLayout.LayoutParams(screenW*72/1080, screenW*72/1080));
            sc_lock.setLayoutParams(new LinearLayout.LayoutParams(screenW*72/1080, screenW*72/1080));
            sc_rotate.setLayoutParams(new LinearLayout.LayoutParams(screenW*72/1080, screenW*72/1080));

        } else if (cn.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenW = cn.getResources().getDisplayMetrics().widthPixels;
            screenH = cn.getResources().getDisplayMetrics().heightPixels;
            layseek.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, screenH*618/1920));
            bar_view.setLayoutParams(new LinearLayout.LayoutParams(screenW * 20 / 1080, screenH*300/1920));
            torch_lay.setLayoutParams(new LinearLayout.LayoutParams(screenW*138/1080, LinearLayout.LayoutParams.WRAP_CONTENT));
            blue_lay.setLayoutParams(new LinearLayout.LayoutParams(screenW*138/1080, LinearLayout.LayoutParams.WRAP_CONTENT));
            lock_lay.setLayoutParams(new LinearLayout.LayoutParams(screenW*138/1080, LinearLayout.LayoutParams.WRAP_CONTENT));
            rotate_lay.setLayoutParams(new LinearLayout.LayoutParams(screenW*138/1080,LinearLayout.LayoutParams.WRAP_CONTENT));



            // The handle strip is 100/1080 of the width, the ring column 150/1080 and the sub
            // panel 450/1080, all filling the parent's height.
            view_lay.setLayoutParams(new LinearLayout.LayoutParams(screenW*100/1080, LinearLayout.LayoutParams.MATCH_PARENT));
            layring.setLayoutParams(new LinearLayout.LayoutParams(screenW*150/1080  , LinearLayout.LayoutParams.MATCH_PARENT));
            laysub.setLayoutParams(new LinearLayout.LayoutParams((450)* (cn.getResources().getDisplayMetrics().widthPixels)/1080, LinearLayout.LayoutParams.MATCH_PARENT));


            // Portrait toggle icons are 102/1080 of the width, against 72/1080 in landscape.
            torch.setLayoutParams(new LinearLayout.LayoutParams(screenW*102/1080, screenW*102/1080));
            bluetooth.setLayoutParams(new LinearLayout.LayoutParams(screenW*102/1080, screenW*102/1080));
            sc_lock.setLayoutParams(new LinearLayout.LayoutParams(screenW*102/1080, screenW*102/1080));
            sc_rotate.setLayoutParams(new LinearLayout.LayoutParams(screenW*102/1080, screenW*102/1080));

        }

    }

    /**
     * Converts design units on a 1080-wide layout to pixels, rounding down; on a 720 px wide
     * screen getPixw(10) = 7200 / 1080 = 6.
     */
    public static int getPixw(int i) {
        return (i * screenW / 1080);
    }

    /**
     * Converts design units on a 1920-tall layout to pixels; with screenH 2400, getPixh(618) =
     * 1483200 / 1920 = 772.
     */
    private static int getPixh(int i) {
        return (i * screenH / 1920);
    }

    /**
     * Interruptions are only logged; the panel and timer are left as they are.
     */
    @Override
    public void onInterrupt() {
        Log.e("AAA", "onInterrupt");
    }


}
