/*
 * Builds a settings screen where every control takes its starting state from the preferences held
 * statically by CFORCAT_MyUtils and writes each change straight back with commit(). onCreate first
 * runs init, which binds views, restores switch icons, colour swatches and slider positions, and
 * attaches listeners. It then runs resize to scale views against a 1080 by 1920 reference, and
 * finally sets up a banner and an interstitial ad. Most changes that affect the overlay from
 * CFORCAT_MyAccessibilityService are pushed to it by calling destroyView2 and then addManageView,
 * so the overlay is rebuilt from the committed values. Failures in those calls are logged, not
 * thrown.
 */
package bkm.cforcat.volumepanel;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.DrawableCompat;

import bkm.cforcat.volumepanel.Utils.CFORCAT_MyUtils;
import bkm.cforcat.volumepanel.services.CFORCAT_MyAccessibilityService;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import yuku.ambilwarna.AmbilWarnaDialog;

public class CFORCAT_SettingActivity extends AppCompatActivity {
    /**
     * Back arrow plus the images for four toggles. Each toggle's image mirrors a string preference
     * that holds "off" or "on".
     */
    ImageView
    back,
    flash_switch,blue_switch,lock_switch,rotate_switch;



    /**
     * Set to this activity in onCreate before init and resize run, because both of them and the
     * colour pickers pass it on.
     */
    Context mContext;


    /**
     * Colour swatches. Their backgrounds are cast to GradientDrawable wherever they are tinted, so
     * the layout must give each one a shape drawable background, or the cast throws
     * ClassCastException.
     */
    View color_iv,bgcolor_iv,noti_iv,music_iv,alarm_iv,call_iv;

    /**
     * Swatches for the per-stream slider colours, stored under the keys ending in _seek_color.
     */
    View noti_seek_iv,music_seek_iv,call_seek_iv,alarm_seek_iv;

    /**
     * Starting colour handed to the picker. As an ARGB int, -1 is 0xFFFFFFFF, which is opaque
     * white. It changes only when the user confirms a pick and is not loaded from preferences.
     */
    int selectedFontColor=-1;
    int selectedBgColor=-1;

    /**
     * The four slider colour pickers start from the same -1, which is opaque white.
     */
    int selectedNotiSeekColor=-1;
    int selectedMusicSeekColor=-1;
    int selectedAlarmSeekColor=-1;
    int selectedCallSeekColor=-1;

    /**
     * Starting colours for the four stream colour pickers. They keep Java's default of 0, which as
     * ARGB is fully transparent black, until the user confirms a pick.
     */
    int selectedNotiColor;
    int selectedMusicColor;
    int selectedCallColor;
    int selectedAlarmColor;

    /**
     * Buttons that choose the panel's screen side. managleftRight swaps their pressed and
     * unpressed images.
     */
    ImageView btnleft,btnright;
    LinearLayout laytimeout,layvertical;

    /**
     * seekVerticalPos maps straight to the "y" preference. seektimeout counts whole seconds, which
     * are turned into milliseconds when stored.
     */
    SeekBar seekVerticalPos,seektimeout;
    /**
     * top_lay is the header row that resize sets to a height scaled from the screen. seek_bg is
     * passed to setLLayout there.
     */
    LinearLayout top_lay,seek_bg;
    /**
     * Fourteen divider images that resize gives one shared set of layout params.
     */
    ImageView line,line1,
            line2,line3,line4,line5,
            line6,line7,line8,line9,
            line10,line11,line12,line13;


    /**
     * Timeout in milliseconds as read from the "timeout" preference. 3000 is used when the key is
     * absent.
     */
    long currentTimeout=3000;
    /**
     * Value labels shown next to the vertical-position slider and the timeout slider.
     */
    TextView setverticalpos,settimeout;
    /**
     * Slider value for the vertical offset, mirrored into the "y" preference. 50 is used when the
     * key is absent.
     */
    int currentverticalpos=50;

    /**
     * The order matters here. mContext must be set before init, and init must bind every view
     * before resize assigns layout params, otherwise resize would work on null fields. The ads
     * come last, after the layout is ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for this window while the settings are shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.cforcat_activity_setting);

        mContext=this;

        // Binds the views, restores saved state, attaches listeners, and rebuilds the overlay once
        // through managleftRight.
        init();
        // Runs after init because it sets params on views that init looks up.
        resize();

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            // The completion callback does nothing. The banner and interstitial loads below start
            // without waiting for it.
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Gather the Ad container and banner.
        adContainerView = findViewById(R.id.ad_view_container);

        // Create an AdView and set the ad unit ID on it.
        adView = new AdView(this);
        // The ad unit id comes from a string resource. The view is attached to its container
        // before loadBanner gives it a size and starts the request.
        adView.setAdUnitId(getString(R.string.admob_banner_id));
        adContainerView.addView(adView);
        loadBanner();
        // Starts loading the interstitial as soon as the screen opens, so onBackPressed can show
        // it if it is ready when the user leaves.
        loadInterstitial();
    }

    /**
     * Frame from the layout that hosts the banner view built in code.
     */
    private FrameLayout adContainerView;
    AdView adView;
    /**
     * Full-screen ad created by loadInterstitial. onBackPressed calls isLoaded on it, so
     * loadInterstitial must have run in onCreate before back can be pressed.
     */
    InterstitialAd interstitialAd;

    /**
     * Work happens in three phases: bind views, paint each control from stored values, then attach
     * listeners. Both slider listeners are attached before their setProgress calls, so restoring a
     * position can run the listener and fill in its value label.
     */
    private void init() {
        // The new instance is discarded. Everything below reads CFORCAT_MyUtils.pref and writes
        // CFORCAT_MyUtils.editor, both of which are used right after this constructor call.
        new CFORCAT_MyUtils(mContext);
        top_lay=findViewById(R.id.top_lay);
        back=findViewById(R.id.back);
        line=findViewById(R.id.line);
        line1=findViewById(R.id.line1);
        line2=findViewById(R.id.line2);
        line3=findViewById(R.id.line3);
        line4=findViewById(R.id.line4);
        line5=findViewById(R.id.line5);
        line6=findViewById(R.id.line6);
        line7=findViewById(R.id.line7);
        line8=findViewById(R.id.line8);
        line9=findViewById(R.id.line9);
        line10=findViewById(R.id.line10);
        line11=findViewById(R.id.line11);
        line12=findViewById(R.id.line12);
        line13=findViewById(R.id.line13);

        seek_bg=findViewById(R.id.seek_bg);

        seekVerticalPos=findViewById(R.id.seekVerticalPos);
        setverticalpos=findViewById(R.id.setverticalpos);

        layvertical=findViewById(R.id.layvertical);

        laytimeout=findViewById(R.id.laytimeout);

        seektimeout=findViewById(R.id.seektimeout);
        settimeout=findViewById(R.id.settimeout);

        btnleft=findViewById(R.id.btnleft);

        btnright=findViewById(R.id.btnright);

        color_iv=findViewById(R.id.color_iv);
        flash_switch=findViewById(R.id.flash_switch);

        blue_switch=findViewById(R.id.blue_switch);
        lock_switch=findViewById(R.id.lock_switch);
        rotate_switch=findViewById(R.id.rotate_switch);
        bgcolor_iv=findViewById(R.id.bgcolor_iv);
        noti_iv=findViewById(R.id.noti_iv);
        music_iv=findViewById(R.id.music_iv);
        alarm_iv=findViewById(R.id.alarm_iv);
        call_iv=findViewById(R.id.call_iv);


        noti_seek_iv=findViewById(R.id.noti_seek_iv);
        music_seek_iv=findViewById(R.id.music_seek_iv);
        call_seek_iv=findViewById(R.id.call_seek_iv);
        alarm_seek_iv=findViewById(R.id.alarm_seek_iv);




        // A missing key counts as "off", and the comparison ignores case. Any stored value other
        // than "off" shows the on image. The three switches below follow the same rule.
        if(CFORCAT_MyUtils.pref.getString("flash_flag", "off").equalsIgnoreCase("off"))
        {
            flash_switch.setImageResource(R.drawable.off_button);
        }
        else
        {
            flash_switch.setImageResource(R.drawable.on_button);
        }


        if(CFORCAT_MyUtils.pref.getString("blue_switch", "off").equalsIgnoreCase("off"))
        {
            blue_switch.setImageResource(R.drawable.off_button);
        }
        else
        {
            blue_switch.setImageResource(R.drawable.on_button);
        }
        if(CFORCAT_MyUtils.pref.getString("lock_switch", "off").equalsIgnoreCase("off"))
        {
            lock_switch.setImageResource(R.drawable.off_button);
        }
        else
        {
            lock_switch.setImageResource(R.drawable.on_button);
        }
        if(CFORCAT_MyUtils.pref.getString("rotate_switch", "off").equalsIgnoreCase("off"))
        {
            rotate_switch.setImageResource(R.drawable.off_button);
        }
        else
        {
            rotate_switch.setImageResource(R.drawable.on_button);
        }



        ((GradientDrawable)color_iv.getBackground()).setColor(CFORCAT_MyUtils.pref.getInt("color", getResources().getColor(R.color.black)));

        ((GradientDrawable)noti_iv.getBackground()).setColor(CFORCAT_MyUtils.pref.getInt("noti_color", getResources().getColor(R.color.black)));
        ((GradientDrawable)music_iv.getBackground()).setColor(CFORCAT_MyUtils.pref.getInt("music_color", getResources().getColor(R.color.black)));
        ((GradientDrawable)alarm_iv.getBackground()).setColor(CFORCAT_MyUtils.pref.getInt("alarm_color", getResources().getColor(R.color.black)));
        ((GradientDrawable)call_iv.getBackground()).setColor(CFORCAT_MyUtils.pref.getInt("call_color", getResources().getColor(R.color.black)));

        // The background swatch takes the stored "bg_color". The back_black colour is the fallback
        // when nothing is stored.
        if(CFORCAT_MyUtils.pref.getInt("bg_color", 1) == 1 && CFORCAT_MyUtils.pref.getInt("select", 0) == 0){
            ((GradientDrawable)bgcolor_iv.getBackground()).setColor(CFORCAT_MyUtils.pref.getInt("bg_color", getResources().getColor(R.color.back_black)));
        }
        else{
            ((GradientDrawable)bgcolor_iv.getBackground()).setColor(CFORCAT_MyUtils.pref.getInt("bg_color", getResources().getColor(R.color.back_black)));
        }



        // A stored value of 1 means no slider colour has been chosen, and the swatch then shows
        // txt_light_blue. On a first launch, getInt finds no key and returns the default 1, so the
        // light blue branch runs. The music, alarm and call slider swatches below are filled by
        // the same rule.
        if(CFORCAT_MyUtils.pref.getInt("noti_seek_color", 1) == 1 && CFORCAT_MyUtils.pref.getInt("select", 0) == 0)
        {
            if(CFORCAT_MyUtils.pref.getInt("noti_seek_color", 1) == 1)
            {
                GradientDrawable gd=(GradientDrawable)noti_seek_iv.getBackground();
                gd.setColor(getResources().getColor(R.color.txt_light_blue));
            }
            else
            {
                GradientDrawable gd=(GradientDrawable)noti_seek_iv.getBackground();
                gd.setColor(CFORCAT_MyUtils.pref.getInt("noti_seek_color", R.color.txt_light_blue));
            }

        }
        else
        {
            if(CFORCAT_MyUtils.pref.getInt("noti_seek_color", 1) == 1)
            {
                GradientDrawable gd=(GradientDrawable)noti_seek_iv.getBackground();
                gd.setColor(getResources().getColor(R.color.txt_light_blue));
            }
            else
            {
                GradientDrawable gd=(GradientDrawable)noti_seek_iv.getBackground();
                gd.setColor(CFORCAT_MyUtils.pref.getInt("noti_seek_color", R.color.txt_light_blue));
            }
        }

        if(CFORCAT_MyUtils.pref.getInt("music_seek_color", 1) == 1 && CFORCAT_MyUtils.pref.getInt("select", 0) == 0)
        {
            if(CFORCAT_MyUtils.pref.getInt("music_seek_color", 1) == 1 )
            {
                GradientDrawable gd=(GradientDrawable)music_seek_iv.getBackground();
                gd.setColor(getResources().getColor(R.color.txt_light_blue));

            }
            else
            {
                GradientDrawable gd=(GradientDrawable)music_seek_iv.getBackground();
                gd.setColor(CFORCAT_MyUtils.pref.getInt("music_seek_color", R.color.txt_light_blue));
            }

        }
        else
        {
            if(CFORCAT_MyUtils.pref.getInt("music_seek_color", 1) == 1)
            {
                GradientDrawable gd=(GradientDrawable)music_seek_iv.getBackground();
                gd.setColor(getResources().getColor(R.color.txt_light_blue));
            }
            else
            {
                GradientDrawable gd=(GradientDrawable)music_seek_iv.getBackground();
                gd.setColor(CFORCAT_MyUtils.pref.getInt("music_seek_color", R.color.txt_light_blue));
            }

        }

        if(CFORCAT_MyUtils.pref.getInt("alarm_seek_color", 1) == 1 && CFORCAT_MyUtils.pref.getInt("select", 0) == 0)
        {
            if(CFORCAT_MyUtils.pref.getInt("alarm_seek_color", 1) == 1 )
            {
                GradientDrawable gd=(GradientDrawable)alarm_seek_iv.getBackground();
                gd.setColor(getResources().getColor(R.color.txt_light_blue));
            }
            else
            {
                GradientDrawable gd=(GradientDrawable)alarm_seek_iv.getBackground();
                gd.setColor(CFORCAT_MyUtils.pref.getInt("alarm_seek_color", R.color.txt_light_blue));
            }
        }
        else
        {
            if(CFORCAT_MyUtils.pref.getInt("alarm_seek_color", 1) == 1)
            {
                GradientDrawable gd=(GradientDrawable)alarm_seek_iv.getBackground();
                gd.setColor(getResources().getColor(R.color.txt_light_blue));
            }
            else
            {
                GradientDrawable gd=(GradientDrawable)alarm_seek_iv.getBackground();
                gd.setColor(CFORCAT_MyUtils.pref.getInt("alarm_seek_color", R.color.txt_light_blue));
            }
        }

        if(CFORCAT_MyUtils.pref.getInt("call_seek_color", 1) == 1 && CFORCAT_MyUtils.pref.getInt("select", 0) == 0)
        {
            if(CFORCAT_MyUtils.pref.getInt("call_seek_color", 1) == 1 )
            {
                GradientDrawable gd=(GradientDrawable)call_seek_iv.getBackground();
                gd.setColor(getResources().getColor(R.color.txt_light_blue));
            }
            else
            {
                GradientDrawable gd=(GradientDrawable)call_seek_iv.getBackground();
                gd.setColor(CFORCAT_MyUtils.pref.getInt("call_seek_color", R.color.txt_light_blue));
            }

        }
        else
        {
            if(CFORCAT_MyUtils.pref.getInt("call_seek_color", 1) == 1)
            {
                GradientDrawable gd=(GradientDrawable)call_seek_iv.getBackground();
                gd.setColor(getResources().getColor(R.color.txt_light_blue));

            }
            else
            {
                GradientDrawable gd=(GradientDrawable)call_seek_iv.getBackground();
                gd.setColor(CFORCAT_MyUtils.pref.getInt("call_seek_color", R.color.txt_light_blue));
            }

        }



        // Sends the arrow through onBackPressed, so it gets the same interstitial handling as the
        // system back key.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        // Paints the left and right buttons from "isleft". It also rebuilds the overlay every time
        // this screen opens, because the method always calls destroyView2 and addManageView.
        managleftRight();




        // Each click reads the stored state rather than the image, flips it, commits
        // synchronously, and only then swaps the image. The preference therefore decides what the
        // next click does.
        flash_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(CFORCAT_MyUtils.pref.getString("flash_flag", "off").equalsIgnoreCase("off")) {
                    CFORCAT_MyUtils.editor.putString("flash_flag", "on");
                    CFORCAT_MyUtils.editor.commit();
                    flash_switch.setImageResource(R.drawable.on_button);
                }
                else
                {
                    CFORCAT_MyUtils.editor.putString("flash_flag", "off");
                    CFORCAT_MyUtils.editor.commit();
                    flash_switch.setImageResource(R.drawable.off_button);
                }

            }
        });

        // Same read, flip, commit and repaint sequence for the "blue_switch" key. None of the four
        // toggles calls the accessibility service from here.
        blue_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(CFORCAT_MyUtils.pref.getString("blue_switch", "off").equalsIgnoreCase("off")) {
                    CFORCAT_MyUtils.editor.putString("blue_switch", "on");
                    CFORCAT_MyUtils.editor.commit();
                    blue_switch.setImageResource(R.drawable.on_button);
                }
                else
                {
                    CFORCAT_MyUtils.editor.putString("blue_switch", "off");
                    CFORCAT_MyUtils.editor.commit();
                    blue_switch.setImageResource(R.drawable.off_button);
                }

            }
        });



        // Toggle for the "lock_switch" key, following the same sequence.
        lock_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(CFORCAT_MyUtils.pref.getString("lock_switch", "off").equalsIgnoreCase("off")) {
                    CFORCAT_MyUtils.editor.putString("lock_switch", "on");
                    CFORCAT_MyUtils.editor.commit();
                    lock_switch.setImageResource(R.drawable.on_button);
                }
                else
                {
                    CFORCAT_MyUtils.editor.putString("lock_switch", "off");
                    CFORCAT_MyUtils.editor.commit();
                    lock_switch.setImageResource(R.drawable.off_button);
                }

            }
        });


        // Toggle for the "rotate_switch" key, following the same sequence.
        rotate_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(CFORCAT_MyUtils.pref.getString("rotate_switch", "off").equalsIgnoreCase("off")) {
                    CFORCAT_MyUtils.editor.putString("rotate_switch", "on");
                    CFORCAT_MyUtils.editor.commit();
                    rotate_switch.setImageResource(R.drawable.on_button);
                }
                else
                {
                    CFORCAT_MyUtils.editor.putString("rotate_switch", "off");
                    CFORCAT_MyUtils.editor.commit();
                    rotate_switch.setImageResource(R.drawable.off_button);
                }

            }
        });




        // Opens the colour picker at selectedFontColor. Cancelling changes nothing, because
        // onCancel is empty.
        color_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AmbilWarnaDialog colorPicker=new AmbilWarnaDialog(mContext, selectedFontColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {

                    }
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        selectedFontColor=color;

                        ((GradientDrawable)color_iv.getBackground()).setColor(selectedFontColor);
                        // The "color" key written here is also what fills this swatch when the
                        // screen next opens.
                        CFORCAT_MyUtils.editor.putInt("color", selectedFontColor);
                        CFORCAT_MyUtils.editor.commit();

                        // The font colour goes straight onto the service's static bar_view as its
                        // background, with no overlay rebuild. This call sits outside any
                        // try/catch, so a null bar_view throws a NullPointerException out of onOk,
                        // after the colour is already committed.
                        CFORCAT_MyAccessibilityService.bar_view.setBackgroundColor(selectedFontColor);

                    }
                });
                colorPicker.show();
            }
        });



        // The background colour is saved and its swatch repainted. Nothing is sent to the service
        // from this handler.
        bgcolor_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AmbilWarnaDialog colorPicker=new AmbilWarnaDialog(mContext, selectedBgColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {

                    }

                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        selectedBgColor=color;

                        ((GradientDrawable)bgcolor_iv.getBackground()).setColor(selectedBgColor);
                        CFORCAT_MyUtils.editor.putInt("bg_color", selectedBgColor);
                        CFORCAT_MyUtils.editor.commit();

                    }
                });
                colorPicker.show();
            }
        });



        // Stream colour pick. The handler saves "noti_color", then tears down and re-adds the
        // overlay. The commit runs first, so the new value is already stored when addManageView
        // runs.
        noti_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AmbilWarnaDialog colorPicker=new AmbilWarnaDialog(mContext, selectedNotiColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {

                    }

                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        selectedNotiColor=color;

                        ((GradientDrawable)noti_iv.getBackground()).setColor(selectedNotiColor);
                        CFORCAT_MyUtils.editor.putInt("noti_color", selectedNotiColor);
                        CFORCAT_MyUtils.editor.commit();
                        // Any exception from the two static service calls is logged under the tag
                        // "Aaa" and swallowed. The swatch and stored colour keep the new pick
                        // either way.
                        try {
                            CFORCAT_MyAccessibilityService.destroyView2();
                            CFORCAT_MyAccessibilityService.addManageView();
                        } catch (Exception ex) {
                            Log.e("Aaa", "More click update x error : "+ex.getMessage());
                        }
                    }
                });
                colorPicker.show();
            }
        });
        // Slider colour for notifications, stored under "noti_seek_color". The start-up code reads
        // that key and treats 1 as no choice.
        noti_seek_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AmbilWarnaDialog colorPicker=new AmbilWarnaDialog(mContext, selectedNotiSeekColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {

                    }

                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        selectedNotiSeekColor=color;

                        ((GradientDrawable)noti_seek_iv.getBackground()).setColor(selectedNotiSeekColor);
                        CFORCAT_MyUtils.editor.putInt("noti_seek_color", selectedNotiSeekColor);
                        CFORCAT_MyUtils.editor.commit();

                        try {
                            CFORCAT_MyAccessibilityService.destroyView2();
                            CFORCAT_MyAccessibilityService.addManageView();
                        } catch (Exception ex) {
                            Log.e("Aaa", "More click update x error : "+ex.getMessage());
                        }
                    }
                });
                colorPicker.show();
            }
        });



        // Music stream colour, using the same save-then-rebuild flow under "music_color".
        music_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AmbilWarnaDialog colorPicker=new AmbilWarnaDialog(mContext, selectedMusicColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {

                    }

                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        selectedMusicColor=color;

                        ((GradientDrawable)music_iv.getBackground()).setColor(selectedMusicColor);
                        CFORCAT_MyUtils.editor.putInt("music_color", selectedMusicColor);
                        CFORCAT_MyUtils.editor.commit();
                        try {
                            CFORCAT_MyAccessibilityService.destroyView2();
                            CFORCAT_MyAccessibilityService.addManageView();
                        } catch (Exception ex) {
                            Log.e("Aaa", "More click update x error : "+ex.getMessage());
                        }
                    }
                });
                colorPicker.show();
            }
        });
        // Music slider colour, stored under "music_seek_color" and followed by an overlay rebuild.
        music_seek_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AmbilWarnaDialog colorPicker=new AmbilWarnaDialog(mContext, selectedMusicSeekColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {

                    }

                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        selectedMusicSeekColor=color;

                        ((GradientDrawable)music_seek_iv.getBackground()).setColor(selectedMusicSeekColor);
                        CFORCAT_MyUtils.editor.putInt("music_seek_color", selectedMusicSeekColor);
                        CFORCAT_MyUtils.editor.commit();

                        try {
                            CFORCAT_MyAccessibilityService.destroyView2();
                            CFORCAT_MyAccessibilityService.addManageView();
                        } catch (Exception ex) {
                            Log.e("Aaa", "More click update x error : "+ex.getMessage());
                        }
                    }
                });
                colorPicker.show();
            }
        });


        // Alarm stream colour, saved as "alarm_color" before the overlay is rebuilt.
        alarm_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AmbilWarnaDialog colorPicker=new AmbilWarnaDialog(mContext, selectedAlarmColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {

                    }

                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        selectedAlarmColor=color;

                        ((GradientDrawable)alarm_iv.getBackground()).setColor(selectedAlarmColor);
                        CFORCAT_MyUtils.editor.putInt("alarm_color", selectedAlarmColor);
                        CFORCAT_MyUtils.editor.commit();

                        try {
                            CFORCAT_MyAccessibilityService.destroyView2();
                            CFORCAT_MyAccessibilityService.addManageView();
                        } catch (Exception ex) {
                            Log.e("Aaa", "More click update x error : "+ex.getMessage());
                        }
                    }
                });
                colorPicker.show();
            }
        });
        // Alarm slider colour, saved as "alarm_seek_color" before the overlay is rebuilt.
        alarm_seek_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AmbilWarnaDialog colorPicker=new AmbilWarnaDialog(mContext, selectedAlarmSeekColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {

                    }

                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        selectedAlarmSeekColor=color;

                        ((GradientDrawable)alarm_seek_iv.getBackground()).setColor(selectedAlarmSeekColor);
                        CFORCAT_MyUtils.editor.putInt("alarm_seek_color", selectedAlarmSeekColor);
                        CFORCAT_MyUtils.editor.commit();

                        try {
                            CFORCAT_MyAccessibilityService.destroyView2();
                            CFORCAT_MyAccessibilityService.addManageView();
                        } catch (Exception ex) {
                            Log.e("Aaa", "More click update x error : "+ex.getMessage());
                        }
                    }
                });
                colorPicker.show();
            }
        });


        // Call stream colour, saved as "call_color" before the overlay is rebuilt.
        call_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AmbilWarnaDialog colorPicker=new AmbilWarnaDialog(mContext, selectedCallColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {

                    }

                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        selectedCallColor=color;

                        ((GradientDrawable)call_iv.getBackground()).setColor(selectedCallColor);
                        CFORCAT_MyUtils.editor.putInt("call_color", selectedCallColor);
                        CFORCAT_MyUtils.editor.commit();
                        try {
                            CFORCAT_MyAccessibilityService.destroyView2();
                            CFORCAT_MyAccessibilityService.addManageView();
                        } catch (Exception ex) {
                            Log.e("Aaa", "More click update x error : "+ex.getMessage());
                        }
                    }
                });
                colorPicker.show();
            }
        });

        // Call slider colour, saved as "call_seek_color" before the overlay is rebuilt.
        call_seek_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AmbilWarnaDialog colorPicker=new AmbilWarnaDialog(mContext, selectedCallSeekColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {

                    }

                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        selectedCallSeekColor=color;

                        ((GradientDrawable)call_seek_iv.getBackground()).setColor(selectedCallSeekColor);
                        CFORCAT_MyUtils.editor.putInt("call_seek_color", selectedCallSeekColor);
                        CFORCAT_MyUtils.editor.commit();

                        try {
                            CFORCAT_MyAccessibilityService.destroyView2();
                            CFORCAT_MyAccessibilityService.addManageView();
                        } catch (Exception ex) {
                            Log.e("Aaa", "More click update x error : "+ex.getMessage());
                        }
                    }
                });
                colorPicker.show();
            }
        });

        // onProgressChanged only stores the value and updates the label. The overlay rebuild waits
        // for onStopTrackingTouch, so a drag commits many "y" values but rebuilds only once.
        seekVerticalPos.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean arg2) {
                currentverticalpos=progress;
                // The value is committed synchronously on every step of a drag, not only when the
                // drag ends.
                CFORCAT_MyUtils.editor.putInt("y",progress);
                CFORCAT_MyUtils.editor.commit();


                setverticalpos.setText(currentverticalpos+"");
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            // Rebuilds the overlay after the finger lifts. setProgress called from code starts no
            // touch tracking, so the restore below stores and labels the value but does not
            // rebuild.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try
                {
                    CFORCAT_MyAccessibilityService.destroyView2();
                    CFORCAT_MyAccessibilityService.addManageView();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            } });
        // Restored after the listener is attached. When the saved value differs from the bar's
        // current position, onProgressChanged fills the label and re-commits the same value.
        currentverticalpos=CFORCAT_MyUtils.pref.getInt("y",50);
        seekVerticalPos.setProgress(currentverticalpos);




        // Slider position counts seconds. The stored timeout is in milliseconds, and position 0
        // becomes a half second.
        seektimeout.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean arg2) {
                // Converts seconds to milliseconds: position 3 stores 3000. Position 0 would store
                // 0, so it is raised to 500 below and labelled "0.5 Sec".
                long tim=progress*1000;
                if(tim<1000)
                {
                    tim=500;
                }
                CFORCAT_MyUtils.editor.putLong("timeout",tim);
                CFORCAT_MyUtils.editor.commit();
                // The label shows the whole seconds. Only position 0 is replaced by the
                // half-second text.
                String stime=progress+" Sec";
                if(progress<1)
                {
                    stime="0.5"+" Sec";
                }
                settimeout.setText(stime);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try
                {
                    // Rebuilds the overlay once per drag, after the new timeout is already
                    // committed.
                    CFORCAT_MyAccessibilityService.destroyView2();
                    CFORCAT_MyAccessibilityService.addManageView();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        // Reverse mapping uses integer division: 3000 gives position 3, 4000 gives 4, and 500
        // gives 0.
        currentTimeout=CFORCAT_MyUtils.pref.getLong("timeout",3000);
        int selecttime=(int) (currentTimeout/1000);
        // The 0.5 second label is set here directly because setProgress(0) on a bar already at 0
        // reports no change, and the listener would then leave the label unset.
        if(selecttime<=0)
        {
            settimeout.setText("0.5 Sec");
        }
        seektimeout.setProgress(selecttime);






        // The side is saved before managleftRight runs. That method reads it back, repaints both
        // buttons and rebuilds the overlay.
        btnleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CFORCAT_MyUtils.editor.putBoolean("isleft",true);
                CFORCAT_MyUtils.editor.commit();

                managleftRight();
            }
        });


        // Storing false selects the right side, which is also the default when "isleft" was never
        // saved.
        btnright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CFORCAT_MyUtils.editor.putBoolean("isleft",false);
                CFORCAT_MyUtils.editor.commit();
                managleftRight();
            }
        });



    }


    /**
     * Wraps the drawable with DrawableCompat and tints it using SRC_IN mode. SRC_IN keeps the
     * drawable's alpha shape and replaces its colours with the given colour. Callers should use
     * the returned drawable, which carries the tint.
     */
    public Drawable getTintedDrawable(@NonNull Drawable drawable, @ColorInt int color) {
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrappedDrawable, color);
        DrawableCompat.setTintMode(wrappedDrawable, PorterDuff.Mode.SRC_IN);
        return wrappedDrawable;
    }

    /**
     * Reads "isleft", which is false when absent, so the right side is the default. It shows the
     * pressed image on the chosen side and the plain image on the other. It rebuilds the overlay
     * in both cases and logs service errors under "Aaa" instead of throwing.
     */
    public  void managleftRight()
    {
        // Another discarded instance, built just before the static pref is read, as in init.
        new CFORCAT_MyUtils(mContext);
        boolean isleft= CFORCAT_MyUtils.pref.getBoolean("isleft",false);
        if(isleft)
        {
            btnleft.setImageResource(R.drawable.left_press);
            btnright.setImageResource(R.drawable.right);
            try {
                CFORCAT_MyAccessibilityService.destroyView2();
                CFORCAT_MyAccessibilityService.addManageView();
            } catch (Exception ex) {
                Log.e("Aaa", "More click update x error : "+ex.getMessage());
            }
        }
        else
        {
            btnleft.setImageResource(R.drawable.left_button);
            btnright.setImageResource(R.drawable.right_press);
            try {
                CFORCAT_MyAccessibilityService.destroyView2();
                CFORCAT_MyAccessibilityService.addManageView();
            } catch (Exception ex) {
                Log.e("Aaa", "More click update x error : "+ex.getMessage());
            }
        }
    }


    /**
     * Scales views from a 1080 by 1920 design to the current display's pixel size. Integer
     * division truncates every result.
     */
    private void resize() {
        int wx= getResources().getDisplayMetrics().widthPixels;
        int hx= getResources().getDisplayMetrics().heightPixels;

        // Each divider is 1028/1080 of the screen width and 4/1920 of its height. On a 720 by 1280
        // screen that is 685 by 2 pixels, truncated from 685.3 and 2.67.
        LinearLayout.LayoutParams para_line = new LinearLayout.LayoutParams(
                (wx* 1028)/1080,
                (hx * 4)/1920);
        // Aligns the divider to the end edge of its LinearLayout parent. The remaining 52/1080 of
        // the width is left on the start side.
        para_line.gravity= Gravity.END;

        // All fourteen dividers share this one params object, so changing it affects every line.
        line.setLayoutParams(para_line);

        line1.setLayoutParams(para_line);

        line2.setLayoutParams(para_line);

        line3.setLayoutParams(para_line);

        line4.setLayoutParams(para_line);

        line5.setLayoutParams(para_line);

        line6.setLayoutParams(para_line);

        line7.setLayoutParams(para_line);

        line8.setLayoutParams(para_line);

        line9.setLayoutParams(para_line);

        line10.setLayoutParams(para_line);

        line11.setLayoutParams(para_line);

        line12.setLayoutParams(para_line);

        line13.setLayoutParams(para_line);




        // Width and height pairs for the two setting rows, the side buttons and the slider
        // background are handed to CFORCAT_MyUtils.setLLayout.
        CFORCAT_MyUtils.setLLayout(mContext,layvertical,1052,200);
        CFORCAT_MyUtils.setLLayout(mContext,laytimeout,1052,220);
        CFORCAT_MyUtils.setLLayout(mContext,btnleft,371,132);
        CFORCAT_MyUtils.setLLayout(mContext,btnright,371,132);
        CFORCAT_MyUtils.setLLayout(mContext,seek_bg,990,125);

        // All four toggles get the same width and height pair, 135 and 71.
        CFORCAT_MyUtils.setLLayout(mContext,flash_switch,135,71);
        CFORCAT_MyUtils.setLLayout(mContext,blue_switch,135,71);
        CFORCAT_MyUtils.setLLayout(mContext,lock_switch,135,71);
        CFORCAT_MyUtils.setLLayout(mContext,rotate_switch,135,71);

        // Value labels are 150/1080 of the screen width, which is 100 pixels at 720 wide. Their
        // height follows the text.
        LinearLayout.LayoutParams para1 = new LinearLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 150)/1080,ViewGroup.LayoutParams.WRAP_CONTENT);

        setverticalpos.setLayoutParams(para1);
        settimeout.setLayoutParams(para1);

        // The height is 150 px at 1920 tall, or 100 px at 1280.
        LinearLayout.LayoutParams paraa = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(hx*150)/1920);
        // Header height scales with screen height only. Its width fills the parent.
        top_lay.setLayoutParams(paraa);


        // The back arrow's edge is 60/1080 of the width and a swatch's edge is 92/1080. At 720
        // pixels wide these come to 40 and 61 pixels, with 61.3 truncated.
        int size=(wx * 60)/1080;
        int smallsize=(wx * 92)/1080;

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(size,size);
        back.setLayoutParams(param);

        // All ten swatches share one square params object.
        LinearLayout.LayoutParams param6 = new LinearLayout.LayoutParams(smallsize,smallsize);
        bgcolor_iv.setLayoutParams(param6);
        color_iv.setLayoutParams(param6);
        noti_iv.setLayoutParams(param6);
        noti_seek_iv.setLayoutParams(param6);
        music_iv.setLayoutParams(param6);
        music_seek_iv.setLayoutParams(param6);
        alarm_iv.setLayoutParams(param6);
        alarm_seek_iv.setLayoutParams(param6);
        call_iv.setLayoutParams(param6);
        call_seek_iv.setLayoutParams(param6);


    }


    /**
     * The size is set before loadAd, which the adaptive banner needs. The request itself is built
     * by ConsentSDK.getAdRequest.
     */
    private void loadBanner() {
        // Create an ad request.
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        adView.loadAd(adRequest);
    }

    /**
     * Adaptive banners take their width in dp, so the pixel width is divided by density. For
     * example, 1080 pixels at density 2.625 gives 411 dp, truncated from 411.4.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Use the screen width in dp as the ad width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Each call creates a fresh InterstitialAd in the field. Loading runs in the background, and
     * isLoaded reports later whether the ad is ready.
     */
    private void loadInterstitial() {
        interstitialAd=new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_id));
        AdRequest adRequest=ConsentSDK.getAdRequest(this);
        interstitialAd.loadAd(adRequest);
    }

    /**
     * If the interstitial is ready, the screen stays open while the ad shows and finishes only in
     * onAdClosed. Otherwise the activity goes back and finishes at once.
     */
    @Override
    public void onBackPressed() {
        if (interstitialAd.isLoaded()) {
            // The listener is attached just before show, so closing the ad is what ends this
            // screen.
            interstitialAd.setAdListener(new AdListener(){
                @Override
                public void onAdClosed() {
                    finish();
                }
            });
            interstitialAd.show();
        } else {
            // Default back handling runs first, then finish() is called explicitly as well.
            super.onBackPressed();
            finish();
        }
    }
}
