/*
 * Lets the user pick one of two volume-panel styles, shows a preview of the chosen one, and
 * switches the overlay panel on and off, with a banner ad at the bottom. onCreate sets the layout,
 * then init wires the views and the style list, resize sizes the header row, and the banner is
 * built and loaded. The preview lives in viewSelected inside layselected; picking a style writes
 * its colors and "select" through CFORCAT_MyUtils.editor, asks CFORCAT_MyAccessibilityService to
 * drop and re-add its manage view, and swaps the preview through setselectedView. Most sizes scale
 * from a 1080 by 1920 reference screen.
 */
package bkm.cforcat.volumepanel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bkm.cforcat.volumepanel.Adapter.CFORCAT_Ad_View;
import bkm.cforcat.volumepanel.Interfaces.CFORCAT_OnMyCommonItem;
import bkm.cforcat.volumepanel.Utils.CFORCAT_MyUtils;
import bkm.cforcat.volumepanel.Utils.CFORCAT_VolumeView;
import bkm.cforcat.volumepanel.services.CFORCAT_MyAccessibilityService;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;

public class CFORCAT_SetupActivity extends AppCompatActivity {

    private static final int REQ_PERMISSION = 10;
    /**
     * Static handle to the running activity, assigned in onCreate; init, setselectedView and
     * setonoff all read it for inflating, sizing and permission checks.
     */
    public static Context mContext;

    LinearLayout top_lay,layselected,layring,layseek,laysub;
    LinearLayout on_bg;
    ImageView back;
    ImageView btnmore,btnonoff;
    SeekBar seekVol;
    View viewSelected;
    RecyclerView recyclerView;
    TextView btnsetting;

    /**
     * Results of the four permission checks, refreshed only by setonoff; the on/off image shows
     * "on" only when all four are true.
     */
    Boolean isaccess=false;
    Boolean isdnd=false;
    Boolean isoverlay=false;
    Boolean iswritesetting=false;

    /**
     * Adapter for the style list; it gets the stored selection at creation and is told of each new
     * pick through setselected.
     */
    public CFORCAT_Ad_View ad_view;

    //Admob
    AdView adView;
    private FrameLayout adContainerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is added before setContentView so the first layout pass already has
        // the whole screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.cforcat_activity_setup);

        // Must be assigned before init, because init builds CFORCAT_MyUtils and inflates every
        // preview with this context.
        mContext=CFORCAT_SetupActivity.this;

        init();
        // resize must run after init, since it sizes top_lay, back, on_bg and btnonoff, which init
        // looks up; called earlier, those fields would still be null.
        resize();

        // The completion callback is empty, so the banner below is requested right away rather
        // than after initialization finishes.
        MobileAds.initialize(CFORCAT_SetupActivity.this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        this.adContainerView = findViewById(R.id.ad_view_container);
        // Step 1 - Create an AdView and set the ad unit ID on it.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner_id));
        // The ad view joins the container here; loadBanner then sets its adaptive size, which has
        // to happen before loadAd.
        adContainerView.addView(adView);
        loadBanner();
    }


    @SuppressLint("WrongConstant")
    private void init(){
        CFORCAT_MyUtils myUtils=new CFORCAT_MyUtils(mContext);

        top_lay=findViewById(R.id.top_lay);
        on_bg=findViewById(R.id.on_bg);
        back=findViewById(R.id.back);
        btnonoff=findViewById(R.id.btnonoff);
        seekVol=findViewById(R.id.seekvol);
        layselected=findViewById(R.id.layselected);
        btnsetting=findViewById(R.id.btnsetting);

        recyclerView =  findViewById(R.id.recyclerView);
        layring=findViewById(R.id.layring);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        // A missing "select" key reads as 0, so a first launch previews the first style; only the
        // values 0 and 1 inflate a preview below.
        int select=myUtils.pref.getInt("select",0);

        if(select==0){
            viewSelected = LayoutInflater.from(mContext).inflate(R.layout.cforcat_view1, null);
        }
        else if(select==1){
            viewSelected = LayoutInflater.from(mContext).inflate(R.layout.cforcat_view2, null);
        }

        layselected.addView(viewSelected);

        // Of these values only 0 can reach here with a preview, and it sizes the four volume bars
        // with 94 and 380, while setselectedView later uses 86 and 380.
        if(select==0||select==2||select==5){
            CFORCAT_VolumeView seekmusic=viewSelected.findViewById(R.id.seekmusic);
            CFORCAT_VolumeView seekAlarm=viewSelected.findViewById(R.id.seekAlarm);
            CFORCAT_VolumeView seekcall=viewSelected.findViewById(R.id.seekcall);
            CFORCAT_MyUtils.setLLayout(mContext, viewSelected.findViewById(R.id.seekring),94,380);
            CFORCAT_MyUtils.setLLayout(mContext, seekmusic,94,380);
            CFORCAT_MyUtils.setLLayout(mContext, seekAlarm,94,380);
            CFORCAT_MyUtils.setLLayout(mContext, seekcall,94,380);
        }

        laysub=viewSelected.findViewById(R.id.laysub);
        btnmore=viewSelected.findViewById(R.id.btnmore);

        layseek=viewSelected.findViewById(R.id.layseek);

        ImageView btnmusic=viewSelected.findViewById(R.id.btnmusic);
        ImageView btnalarm=viewSelected.findViewById(R.id.btnalarm);
        ImageView btncall=viewSelected.findViewById(R.id.btncall);
        CFORCAT_MyUtils.setLSquare(mContext,viewSelected.findViewById(R.id.btnring),45);
        CFORCAT_MyUtils.setLSquare(mContext,btnmusic,45);
        CFORCAT_MyUtils.setLSquare(mContext,btnalarm,45);
        CFORCAT_MyUtils.setLSquare(mContext,btncall,45);
        // The seek area height scales with screen height: 1920 px gives 550, 2400 px gives
        // 2400*550/1920 = 687 after integer division; width wraps its content.
        LinearLayout.LayoutParams transLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,  getResources().getDisplayMetrics().heightPixels*550/1920);
        layseek.setLayoutParams(transLayoutParams);
        // Tag 0 means collapsed and 1 expanded; it is set to 0 just before the check, so the first
        // display always hides laysub and shows the plain arrow.
        btnmore.setTag(0);
        if((int)btnmore.getTag()==0){
            laysub.setVisibility(View.GONE);
            btnmore.setImageResource(R.drawable.arrow);
        }
        else {
            laysub.setVisibility(View.VISIBLE);
            btnmore.setImageResource(R.drawable.arrow_bg);
        }
        // Each tap flips the tag between 0 and 1 and matches laysub's visibility and the arrow
        // image to it; the tag is the only record of the expanded state.
        btnmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tag=(int)v.getTag();
                if(tag==0)tag=1;
                else tag=0;
                btnmore.setTag(tag);

                if(tag==0){
                    laysub.setVisibility(View.GONE);
                    btnmore.setImageResource(R.drawable.arrow);
                }
                else {
                    laysub.setVisibility(View.VISIBLE);
                    btnmore.setImageResource(R.drawable.arrow_bg);
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Two fresh previews are inflated for the list, separate from viewSelected; their
        // positions 0 and 1 match the "select" values the callback receives as type.
        View view1 = LayoutInflater.from(mContext).inflate(R.layout.cforcat_view1, null);
        View view2 = LayoutInflater.from(mContext).inflate(R.layout.cforcat_view2, null);

        ArrayList<View> list=new ArrayList<>();
        list.add(view1);
        list.add(view2);

        ad_view=new CFORCAT_Ad_View(mContext, select, list, new CFORCAT_OnMyCommonItem() {
            @Override
            public void OnMyClick1(int type, Object itemobject) {
                View vv=null;
                // Type 0 stores the dark theme: back_black background, black for all four channel
                // colors, seek color 1 for each, and select 0, saved with a synchronous commit so
                // the service reads the new values when it rebuilds.
                if(type==0){//black
                     vv= LayoutInflater.from(mContext).inflate(R.layout.cforcat_view1, null);
                     CFORCAT_MyUtils.editor.putInt("bg_color",getResources().getColor(R.color.back_black));
                     CFORCAT_MyUtils.editor.putInt("noti_color",getResources().getColor(R.color.black));
                     CFORCAT_MyUtils.editor.putInt("noti_seek_color",1);
                     CFORCAT_MyUtils.editor.putInt("music_color",getResources().getColor(R.color.black));
                     CFORCAT_MyUtils.editor.putInt("music_seek_color",1);
                     CFORCAT_MyUtils.editor.putInt("alarm_color",getResources().getColor(R.color.black));
                     CFORCAT_MyUtils.editor.putInt("alarm_seek_color",1);
                     CFORCAT_MyUtils.editor.putInt("call_color",getResources().getColor(R.color.black));
                     CFORCAT_MyUtils.editor.putInt("call_seek_color",1);
                     CFORCAT_MyUtils.editor.putInt("select",0);
                     CFORCAT_MyUtils.editor.commit();

                    // Any exception from the service calls is only logged, so the preview swap and
                    // the stored selection below still happen.
                    try {
                        CFORCAT_MyAccessibilityService.destroyView2();
                        CFORCAT_MyAccessibilityService.addManageView();
                    }
                    catch (Exception e){
                        Log.e("Aaa","More click update x error : "+e.getMessage());
                    }
                }
                else if(type==1){
                    // Type 1 stores the same keys as type 0 but uses noti_theme_0 for the four
                    // channel colors.
                    vv= LayoutInflater.from(mContext).inflate(R.layout.cforcat_view2, null);
                    CFORCAT_MyUtils.editor.putInt("bg_color",getResources().getColor(R.color.back_black));
                    CFORCAT_MyUtils.editor.putInt("noti_color",getResources().getColor(R.color.noti_theme_0));
                    CFORCAT_MyUtils.editor.putInt("noti_seek_color",1);
                    CFORCAT_MyUtils.editor.putInt("music_color",getResources().getColor(R.color.noti_theme_0));
                    CFORCAT_MyUtils.editor.putInt("music_seek_color",1);
                    CFORCAT_MyUtils.editor.putInt("alarm_color",getResources().getColor(R.color.noti_theme_0));
                    CFORCAT_MyUtils.editor.putInt("alarm_seek_color",1);
                    CFORCAT_MyUtils.editor.putInt("call_color",getResources().getColor(R.color.noti_theme_0));
                    CFORCAT_MyUtils.editor.putInt("call_seek_color",1);
                    CFORCAT_MyUtils.editor.putInt("select",1);
                    CFORCAT_MyUtils.editor.commit();

                    try {
                        CFORCAT_MyAccessibilityService.destroyView2();
                        CFORCAT_MyAccessibilityService.addManageView();
                    }
                    catch (Exception e){
                        Log.e("Aaa","More click update x error : "+e.getMessage());
                    }
                }
                // isskip is false, so the old preview is removed before the new one is added; the
                // adapter is then marked and "select" written a second time with the raw type.
                setselectedView(type,vv,false);
                ad_view.setselected(type);
                CFORCAT_MyUtils.editor.putInt("select",type);
                CFORCAT_MyUtils.editor.commit();
            }

            @Override
            public void OnMyClick2(int type, Object itemobject) {

            }
        });
        recyclerView.setAdapter(ad_view);

        // btnmore is sized from the screen: a 1080x1920 screen gives 58x65 px, a 1440x2560 screen
        // gives 1440*58/1080 = 77 by 2560*65/1920 = 86.
        int width=getResources().getDisplayMetrics().widthPixels;
        int height=getResources().getDisplayMetrics().heightPixels;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width*58/1080,height*65/1920);

        btnmore.setLayoutParams(layoutParams);

        // Sets the button image once at startup from the current permissions and stored flag; the
        // click listener calls it again after each toggle.
        setonoff();
        // The demo seek bar only logs its events and changes no volume or setting.
        seekVol.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                Log.e("AAA","demo seek : "+i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.e("AAA","demo onStartTrackingTouch");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.e("AAA","demo onStopTrackingTouch");
            }
        });
        btnonoff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isdnd&&iswritesetting&&isaccess&&isoverlay){

                }
                // Turning off removes both overlay views. Turning on replaces the manage view, as
                // the service already added one when it connected.
                // The button image is refreshed afterwards from the new state.
                if(CFORCAT_MyUtils.getonoff()){
                    CFORCAT_MyUtils.setonoff(false);
                    CFORCAT_MyAccessibilityService.destroyView2();
                    CFORCAT_MyAccessibilityService.destroyView();
                }
                else {
                    CFORCAT_MyUtils.setonoff(true);
                    CFORCAT_MyAccessibilityService.destroyView2();
                    CFORCAT_MyAccessibilityService.addManageView();
                }

                setonoff();
            }
        });
        // Opens the settings screen; the on/off image here is not recomputed on return.
        btnsetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext,CFORCAT_SettingActivity.class));
            }
        });

    }//init

    /**
     * Replaces the preview with vselect and reapplies sizing, the seek bars and the collapse
     * toggle; with isskip true the old preview is kept and the new one is added beside it. If
     * addView throws, viewSelected keeps its old value and the lookups below act on that view.
     */
    public void setselectedView(int select, View vselect, Boolean isskip){
        if(!isskip){
            layselected.removeView(viewSelected);
        }
        try {
            layselected.addView(vselect);
            viewSelected=vselect;
        }
        catch (Exception e){
            Log.e("AAA","error add bar_view : "+e.getMessage());
        }

        // These references must be taken again from the new preview, since the old fields point
        // into the view that was just removed.
        layseek=viewSelected.findViewById(R.id.layseek);
        laysub=viewSelected.findViewById(R.id.laysub);
        btnmore=viewSelected.findViewById(R.id.btnmore);

        ImageView btnmusic=viewSelected.findViewById(R.id.btnmusic);
        ImageView btnalarm=viewSelected.findViewById(R.id.btnalarm);
        ImageView btncall=viewSelected.findViewById(R.id.btncall);
        CFORCAT_MyUtils.setLSquare(mContext,viewSelected.findViewById(R.id.btnring),45);
        CFORCAT_MyUtils.setLSquare(mContext,btnmusic,45);
        CFORCAT_MyUtils.setLSquare(mContext,btnalarm,45);
        CFORCAT_MyUtils.setLSquare(mContext,btncall,45);

        // Only style 0 of these values is inflated by the caller; its four bars get a range of 0
        // to 380 and a starting value of 50.
        if(select==0||select==2||select==5){
            CFORCAT_VolumeView seekring=viewSelected.findViewById(R.id.seekring);
            CFORCAT_VolumeView seekmusic=viewSelected.findViewById(R.id.seekmusic);
            CFORCAT_VolumeView seekAlarm=viewSelected.findViewById(R.id.seekAlarm);
            CFORCAT_VolumeView seekcall=viewSelected.findViewById(R.id.seekcall);

            CFORCAT_MyUtils.setLLayout(mContext,seekring,86,380);
            CFORCAT_MyUtils.setLLayout(mContext,seekmusic,86,380);
            CFORCAT_MyUtils.setLLayout(mContext,seekAlarm,86,380);
            CFORCAT_MyUtils.setLLayout(mContext,seekcall,86,380);

            seekring.setMax(380);
            seekmusic.setMax(380);
            seekAlarm.setMax(380);
            seekcall.setMax(380);

            seekring.setProgress(50);
            seekmusic.setProgress(50);
            seekAlarm.setProgress(50);
            seekcall.setProgress(50);
        }
        // The same height rule as in init, so the seek area stays 550/1920 of the screen height
        // after a swap.
        LinearLayout.LayoutParams transLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,  getResources().getDisplayMetrics().heightPixels*550/1920);
        layseek.setLayoutParams(transLayoutParams);

        int width=getResources().getDisplayMetrics().widthPixels;
        int height=getResources().getDisplayMetrics().heightPixels;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width*58/1080,height*65/1920);
        btnmore.setLayoutParams(layoutParams);

        // Each swapped preview starts collapsed; only visibility is set here, so the arrow image
        // is whatever the layout gives until the first tap.
        btnmore.setTag(0);
        if((int)btnmore.getTag()==0){
            laysub.setVisibility(View.GONE);
        }
        else {
            laysub.setVisibility(View.VISIBLE);
        }
        // A new listener is needed because btnmore now refers to the button inside the new
        // preview.
        btnmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tag=(int)v.getTag();
                if(tag==0)tag=1;
                else tag=0;
                btnmore.setTag(tag);

                if(tag==0){
                    laysub.setVisibility(View.GONE);
                    btnmore.setImageResource(R.drawable.arrow);
                }
                else {
                    laysub.setVisibility(View.VISIBLE);
                    btnmore.setImageResource(R.drawable.arrow_bg);
                }
            }
        });
    }
    /**
     * Recomputes the four permission flags and picks the button image: on_button only when all
     * four pass and the stored on/off flag is true, off_button in every other case.
     */
    public void setonoff(){
        isaccess=CFORCAT_MyUtils.isAccessibilitySettingsOn(mContext);
        iswritesetting=CFORCAT_MyUtils.checkSystemWritePermission(mContext,-1);
        isdnd=CFORCAT_MyUtils.checkDnd(mContext);
        // The overlay check gets the activity itself, while the other three checks use the shared
        // static context.
        isoverlay=CFORCAT_MyUtils.checkoverlay(CFORCAT_SetupActivity.this);

        if(isdnd&&iswritesetting&&isaccess&&isoverlay){
            if(CFORCAT_MyUtils.getonoff()){
                btnonoff.setImageResource(R.drawable.on_button);
            }
            else {
                btnonoff.setImageResource(R.drawable.off_button);
            }
        }
        else {
           btnonoff.setImageResource(R.drawable.off_button);
        }

    }
    /**
     * Scales the header row from the screen size: height*150/1920 for the bar, a width*60/1080
     * square for back, width*990/1080 by height*125/1920 for on_bg, and width*135/1080 by
     * height*71/1920 for btnonoff with a width*40/1080 right margin.
     */
    private void resize(){
        int width=getResources().getDisplayMetrics().widthPixels;
        int height=getResources().getDisplayMetrics().heightPixels;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height*150/1920);
        top_lay.setLayoutParams(layoutParams);

        // On a 720 px wide screen the back button is 720*60/1080 = 40 px square; width is used for
        // both sides to keep it square.
        layoutParams = new LinearLayout.LayoutParams(width*60/1080, width*60/1080);
        back.setLayoutParams(layoutParams);

        layoutParams = new LinearLayout.LayoutParams(width*990/1080, height*125/1920);
        on_bg.setLayoutParams(layoutParams);

        // On 1080x1920 the switch is 135x71 px with a 40 px right margin; on 720x1280 it is 90x47
        // with 26, each value truncated by integer division.
        layoutParams = new LinearLayout.LayoutParams(width*135/1080, height*71/1920);
        layoutParams.rightMargin=width*40/1080;
        btnonoff.setLayoutParams(layoutParams);

    }//resize

    /**
     * The ad size is fixed before the request; the request object itself comes from
     * ConsentSDK.getAdRequest with this activity.
     */
    private void loadBanner() {
        AdSize adSize = getAdSize();
        // Step 4 - Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);

        // Step 5 - Start loading the ad in the background.
        adView.loadAd(ConsentSDK.getAdRequest(CFORCAT_SetupActivity.this));
    }

    /**
     * Gives a banner size anchored to the current orientation and as wide as the screen in
     * density-independent pixels.
     */
    private AdSize getAdSize() {
        // Step 2 - Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        // The metrics come from the default display of this activity's window manager, not from
        // the resources used elsewhere in the class.
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Pixels are divided by density to get dp: 1080 px at density 3.0 gives 360, and a
        // fractional result is cut down by the int cast.
        int adWidth = (int) (widthPixels / density);

        // Step 3 - Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

}
