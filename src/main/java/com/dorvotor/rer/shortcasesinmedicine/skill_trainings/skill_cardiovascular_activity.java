/*
 * Runs a timed skill-training checklist for the case whose id arrives in the CASE_ID extra, then
 * scores it and keeps the best result through AppUtilDAO. The first page shows the case name, its
 * icon, the stored best score and a seek bar that sets the exam length. Start swaps to the exam
 * page and starts a countdown. Checkboxes set items to 0 or 1, tappable images cycle items through
 * 0 to 3, and each change refreshes its section counter. Finish (after confirmation) or the end of
 * the countdown opens a weighted summary, and Review then locks every item. For non-premium users
 * it also shows either a custom bottom banner or an AdMob banner, counts banner events in shared
 * preferences, and posts impressions and clicks to a server.
 */
package com.dorvotor.rer.shortcasesinmedicine.skill_trainings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.dorvotor.rer.shortcasesinmedicine.R;
import com.dorvotor.rer.shortcasesinmedicine.app.AppConfig;
import com.dorvotor.rer.shortcasesinmedicine.app.AppController;
import com.dorvotor.rer.shortcasesinmedicine.database.AppUtilDAO;
import com.dorvotor.rer.shortcasesinmedicine.objects.Performance;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance handles every click and checkbox change on the screen and in its dialogs, so
 * onClick and onCheckedChanged tell the sources apart by view identity or id.
 */
public class skill_cardiovascular_activity extends AppCompatActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{


    //region Initializers

    //AD
    private AdView mAdView;

    //Layouts
    LinearLayout layoutA;
    LinearLayout layoutB;
    LinearLayout layoutC;
    LinearLayout layoutD;
    LinearLayout layoutE;
    LinearLayout layoutF;
    ScrollView scrollExam;
    ScrollView scrollFirstPage;
    RelativeLayout layoutbtnStart;
    RelativeLayout layoutbtnFinish;
    RelativeLayout layout_paneltimer;

    //Icons
    ImageView imgicon;
    ImageView imgback;
    ImageView imgCaseIcon;


    //Buttons
    Button btnStart;
    /**
     * Bottom banner image: the custom ad is loaded into it, and tapping it opens the ad's link.
     */
    ImageView img_bottom;
    Button btnFinish;

    //Summary
    Dialog summary_dialog;
    /**
     * The "d" fields belong to the summary dialog and are kept apart from
     * btnFinish/layoutbtnFinish on the exam page, because onClick compares view references to
     * decide which action to run.
     */
    RelativeLayout layoutdbtnFinish;
    Button btndFinish;
    RelativeLayout layoutdbtnReview;
    Button btndReview;

    /**
     * Reassigned each time showConfirmDialog builds a new dialog, so onClick compares against the
     * latest dialog's views.
     */
    RelativeLayout layoutbtnYes;
    RelativeLayout layoutbtnNo;
    private Button btnYes;
    private Button btnNo;

    //Check Boxes
    CheckBox chk_A1;
    CheckBox chk_A2;
    CheckBox chk_A3;
    CheckBox chk_B1;
    CheckBox chk_B2;
    CheckBox chk_B5;
    CheckBox chk_B8;
    CheckBox chk_C1;
    CheckBox chk_C2;
    CheckBox chk_C3;
    CheckBox chk_D3;
    CheckBox chk_F1;
    CheckBox chk_F2;


    //ImageViews
    ImageView img_B3;
    ImageView img_B4;
    ImageView img_B6;
    ImageView img_B7;
    ImageView img_D1;
    ImageView img_D2;
    ImageView img_D4;
    ImageView img_E1;
    ImageView img_E2;


    //TextViews
    TextView timer;
    TextView txtTimer;
    TextView txtBest;
    TextView txtHeader;
    TextView txtTitle;
    TextView txtA;
    TextView txtB;
    TextView txtC;
    TextView txtD;
    TextView txtE;
    TextView txtF;
    Dialog confirmDialog;

    SeekBar seekbar_time;


    //Case
    int caseId;

    //Values
    int A1;int A2;int A3;
    /**
     * Item scores. Checkbox items hold 0 or 1. The image items B3, B4, B6, B7, D1, D2, D4, E1 and
     * E2 hold 0 to 3. That gives the section maxima A=3, B=4×1+4×3=16, C=3, D=1+3×3=10, E=2×3=6
     * and F=2.
     */
    int B1;int B2;int B3;int B4;int B5;int B6;int B7;int B8;
    int C1;int C2;int C3;int D1;int D2;int D3;int D4;int E1;int E2;int F1;int F2;

    /**
     * True only while the countdown should count. The timer callbacks do nothing while it is
     * false, and it is cleared before the confirm dialog or the summary appears.
     */
    boolean progress=false;
    CountDownTimer countTimer;
    private AppUtilDAO dao;
    /**
     * Remaining time as of the most recent tick. It is the resume point when the user declines to
     * finish, and it is used to work out the time taken.
     */
    long millisFinished;
    /**
     * Exam length in milliseconds. The seek bar changes it until Start is pressed.
     */
    long millisAllocated;
    /**
     * True between onResume and onPause. A summary produced while it is false is deferred.
     */
    boolean mIsRunning;
    /**
     * Set when the summary was built while paused, so onResume shows it once.
     */
    boolean mIsFinish;
    /**
     * Set by Review. While true, taps on image items are ignored and Finish closes the screen.
     */
    Boolean lockLayout=false ;
    //Performance Class
    Performance p;

    //endregion

    //region Main Activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.skill_cardiovascular_layout);

        // Starts the Mobile Ads SDK before any banner request. The completion callback does
        // nothing.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Without extras caseId stays 0, and the DAO lookups below run with that value.
        Bundle b=getIntent().getExtras();

        //Get the case ID from bundle
        if(b!=null){
            caseId=b.getInt("CASE_ID");
        }

        mIsFinish=false;
        mIsRunning=true;

        // Every item starts unscored, which matches the "0/n" counters set further down.
        A1=0;A2=0;A3=0;B1=0;B2=0;B3=0;B4=0;B5=0;B6=0;B7=0;B8=0;C1=0;C2=0;C3=0;D1=0;D2=0;D3=0;D4=0;E1=0;E2=0;F1=0;F2=0;

        // AppConfig.EXAM_DURATION is static and the seek bar writes back into it, so a length
        // chosen here carries over to the next time this screen opens in the same process.
        millisAllocated= AppConfig.EXAM_DURATION;

        dao= new AppUtilDAO(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        txtTitle=(TextView)findViewById(R.id.txtTitle);
        txtTitle.setText("Skill Training");

        imgicon=(ImageView)findViewById(R.id.imgicon);
        imgicon.setImageResource(R.drawable.skill);



        //back button
        imgback = (ImageView) findViewById(R.id.imgback);
        imgback.setOnClickListener(this);

        //Case name
        txtHeader=(TextView)findViewById(R.id.txtHeader);

        txtBest=(TextView)findViewById(R.id.txtBest);

        //Get Case
        txtHeader.setText(dao.getCaseName(caseId));

        //Case Icon
        imgCaseIcon=(ImageView)findViewById(R.id.imgCaseIcon);
        //set case icon
        int resIcon = getResources().getIdentifier(dao.getCaseImageRounded(caseId), "drawable", getPackageName());
        imgCaseIcon.setImageResource(resIcon);

        //Get Best Performance if any
        p=dao.GetPerformance(caseId);
        //Set Best
        txtBest.setText("Best - " + p.getAccuracy() + "% in " + FormatTime(p.getDuration()*1000 ) + "m");

        scrollExam=(ScrollView)findViewById(R.id.scrollExam);
        scrollFirstPage=(ScrollView)findViewById(R.id.scrollFirstPage);

        btnStart=(Button)findViewById(R.id.btnStart);
        layoutbtnStart=(RelativeLayout)findViewById(R.id.layoutbtnStart);

        btnFinish=(Button)findViewById(R.id.btnFinish);
        layoutbtnFinish=(RelativeLayout)findViewById(R.id.layoutbtnFinish);

        btnStart.setOnClickListener(this);
        layoutbtnStart.setOnClickListener(this);
        btnFinish.setOnClickListener(this);
        layoutbtnFinish.setOnClickListener(this);

        timer=(TextView)findViewById(R.id.tvTimer);

        txtTimer=(TextView)findViewById(R.id.txtTimer);

        seekbar_time=(SeekBar)findViewById(R.id.seekbar_time);

        layout_paneltimer=(RelativeLayout)findViewById(R.id.layout_paneltimer);

        // The timer panel stays hidden until Start is pressed.
        layout_paneltimer.setVisibility(View.GONE);

        // Seek bar position is minutes minus 3, so a 10-minute allocation (600000 ms) puts it at
        // 7.
        seekbar_time.setProgress((int) ((millisAllocated/60000)-3));
        txtTimer.setText(millisAllocated/60000 + " Mins");

        seekbar_time.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            int progressChangedValue = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The seek bar starts at 3 minutes
                txtTimer.setText((progress+3) + " Mins");

                // Writes both the shared static and this screen's allocation. Progress 7 gives
                // (3+7)×60×1000 = 600000 ms.
                AppConfig.EXAM_DURATION=(3+progress)*60*1000;
                millisAllocated = AppConfig.EXAM_DURATION;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        txtA=(TextView)findViewById(R.id.txtA);
        txtB=(TextView)findViewById(R.id.txtB);
        txtC=(TextView)findViewById(R.id.txtC);
        txtD=(TextView)findViewById(R.id.txtD);
        txtE=(TextView)findViewById(R.id.txtE);
        txtF=(TextView)findViewById(R.id.txtF);

        // Section maxima match the weights used in ShowSummaryDialog. Once an item changes, the
        // Calc methods switch the text to the "(n/max)" form.
        txtA.setText("0/3");
        txtB.setText("0/16");
        txtC.setText("0/3");
        txtD.setText("0/10");
        txtE.setText("0/6");
        txtF.setText("0/2");

        layoutA=(LinearLayout)findViewById(R.id.layoutA);
        layoutB=(LinearLayout)findViewById(R.id.layoutB);
        layoutC=(LinearLayout)findViewById(R.id.layoutC);
        layoutD=(LinearLayout)findViewById(R.id.layoutD);
        layoutE=(LinearLayout)findViewById(R.id.layoutE);
        layoutF=(LinearLayout)findViewById(R.id.layoutF);

        // Checkbox items report to onCheckedChanged, which stores 0 or 1 and recounts the section.
        chk_A1=(CheckBox)findViewById(R.id.chk_A1);
        chk_A2=(CheckBox)findViewById(R.id.chk_A2);
        chk_A3=(CheckBox)findViewById(R.id.chk_A3);
        chk_A1.setOnCheckedChangeListener(this);
        chk_A2.setOnCheckedChangeListener(this);
        chk_A3.setOnCheckedChangeListener(this);

        chk_B1=(CheckBox)findViewById(R.id.chk_B1);
        chk_B2=(CheckBox)findViewById(R.id.chk_B2);
        chk_B5=(CheckBox)findViewById(R.id.chk_B5);
        chk_B8=(CheckBox)findViewById(R.id.chk_B8);
        chk_B1.setOnCheckedChangeListener(this);
        chk_B2.setOnCheckedChangeListener(this);
        chk_B5.setOnCheckedChangeListener(this);
        chk_B8.setOnCheckedChangeListener(this);


        chk_C1=(CheckBox)findViewById(R.id.chk_C1);
        chk_C2=(CheckBox)findViewById(R.id.chk_C2);
        chk_C3=(CheckBox)findViewById(R.id.chk_C3);
        chk_D3=(CheckBox)findViewById(R.id.chk_D3);
        chk_F1=(CheckBox)findViewById(R.id.chk_F1);
        chk_F2=(CheckBox)findViewById(R.id.chk_F2);

        chk_C1.setOnCheckedChangeListener(this);
        chk_C2.setOnCheckedChangeListener(this);
        chk_C3.setOnCheckedChangeListener(this);
        chk_D3.setOnCheckedChangeListener(this);
        chk_F1.setOnCheckedChangeListener(this);
        chk_F2.setOnCheckedChangeListener(this);

        // Image items report to onClick, which advances their 0–3 state.
        img_B3=(ImageView)findViewById(R.id.img_B3);
        img_B4=(ImageView)findViewById(R.id.img_B4);
        img_B6=(ImageView)findViewById(R.id.img_B6);
        img_B7=(ImageView)findViewById(R.id.img_B7);
        img_B3.setOnClickListener(this);
        img_B4.setOnClickListener(this);
        img_B6.setOnClickListener(this);
        img_B7.setOnClickListener(this);

        img_D1=(ImageView)findViewById(R.id.img_D1);
        img_D2=(ImageView)findViewById(R.id.img_D2);
        img_D4=(ImageView)findViewById(R.id.img_D4);
        img_D1.setOnClickListener(this);
        img_D2.setOnClickListener(this);
        img_D4.setOnClickListener(this);

        img_E1=(ImageView)findViewById(R.id.img_E1);
        img_E2=(ImageView)findViewById(R.id.img_E2);
        img_E1.setOnClickListener(this);
        img_E2.setOnClickListener(this);

        img_bottom=(ImageView)findViewById(R.id.imageView);
        img_bottom.setOnClickListener(this);

        // ADViews
        mAdView=(AdView)findViewById(R.id.adView);

        // Banners appear only when the PREMIUM preference is not true. A missing preference counts
        // as non-premium.
        if (!GetPremium()){
            //Custom Banner
            if (AppConfig.BOTTOM_AD_AVAILABLE){
                if (isNetworkAvailable()){
                    if (AppConfig.BOTTOM_AD_IMAGE_URL != null && !AppConfig.BOTTOM_AD_IMAGE_URL.equals("NA") && AppConfig.BOTTOM_AD_IMAGE_URL.length()>0){
                        try {
                            String url = AppConfig.BOTTOM_AD_IMAGE_URL;
                            // Only a URL longer than five characters is logged and loaded.
                            if (url.length()>5){

                                // The impression is logged with action "I" and ad unit 3 when the
                                // load starts, not when the image actually arrives.
                                LogAdvertisement("I", 3, AppConfig.BOTTOM_AD_IMAGE_URL, AppConfig.BOTTOM_AD_NAV_URL,"SKILL_CARDIO");
                                // With no disk cache the image is fetched again each time, and
                                // bottom_bar is shown until it arrives.
                                Glide
                                        .with(getApplicationContext())
                                        .load(url)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .placeholder(R.drawable.bottom_bar)
                                        .into(img_bottom);

                            }
                        } catch (Exception e) {
                            // Any failure while setting up the custom banner is logged, and the
                            // screen carries on without the banner.
                            Log.e("error",e.getMessage());
                        }
                    }
                }
            }else {

                // The AdMob path: load a standard request and count its lifecycle events below.
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);

                // Each callback reads a counter from default shared preferences, adds one and
                // commits synchronously, so the counts persist across launches.
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Code to be executed when an ad finishes loading.
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor1 = sharedPreferences.edit();
                        int loaded=sharedPreferences.getInt("LOADED", 0);
                        loaded=loaded+1;
                        editor1.putInt("LOADED", loaded);
                        editor1.commit();

                    }

                    @Override
                    public void onAdClosed() {
                        // Code to be executed when the ad is closed.
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor1 = sharedPreferences.edit();
                        int closed=sharedPreferences.getInt("CLOSED", 0);
                        closed=closed+1;
                        editor1.putInt("CLOSED", closed);
                        editor1.commit();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Code to be executed when an ad request fails.
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor1 = sharedPreferences.edit();

                        // Error codes 0 to 3 each have their own counter. Any other code
                        // increments nothing, but the empty edit is still committed.
                        if(errorCode==0)
                        {
                            int fail_0=sharedPreferences.getInt("FAIL_0", 0);
                            fail_0=fail_0+1;
                            editor1.putInt("FAIL_0", fail_0);
                        }
                        else if(errorCode==1)
                        {
                            int fail_1=sharedPreferences.getInt("FAIL_1", 0);
                            fail_1=fail_1+1;
                            editor1.putInt("FAIL_1", fail_1);
                        }
                        else if(errorCode==2)
                        {
                            int fail_2=sharedPreferences.getInt("FAIL_2", 0);
                            fail_2=fail_2+1;
                            editor1.putInt("FAIL_2", fail_2);
                        }
                        else if(errorCode==3)
                        {
                            int fail_3=sharedPreferences.getInt("FAIL_3", 0);
                            fail_3=fail_3+1;
                            editor1.putInt("FAIL_3", fail_3);
                        }
                        editor1.commit();

                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        // Code to be executed when the ad is opened.
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor1 = sharedPreferences.edit();
                        int opened=sharedPreferences.getInt("OPENED", 0);
                        opened=opened+1;
                        editor1.putInt("OPENED", opened);
                        editor1.commit();
                    }

                    @Override
                    public void onAdLeftApplication() {
                        // Code to be executed when the user has left the app.
                    }

                });
            }
        }
    }
    //endregion

    //region Timer
    //Timer
    private void SetTimer(long timeLeft) {
        // Builds and starts a new countdown with one-second ticks for the given remaining time.
        // Callers stop the previous timer first: Finish cancels before the confirm dialog, and No
        // restarts from millisFinished.
        countTimer = new CountDownTimer(timeLeft, 1000) {

            public void onTick(long millisUntilFinished) {
                // Ticks arriving while progress is false leave both the recorded time and the
                // display unchanged.
                if (progress){
                    millisFinished = millisUntilFinished;
                    timer.setText(FormatTime(millisUntilFinished));
                }
            }

            public void onFinish() {
                // progress is cleared before the summary is built, so expiry cannot trigger a
                // second summary. millisFinished keeps the last tick's value and is not reset to
                // zero.
                if (progress){
                    progress=false;
                    timer.setText(FormatTime(0));
                    ShowSummaryDialog();

                }
            }

        };
        countTimer.start();
    }

    /**
     * Whole seconds split into zero-padded minutes and seconds. Minutes are not capped: 3725000 ms
     * is 3725 s, shown as "62:05".
     */
    private String FormatTime(long millis){
        long sec= millis/1000;
        return String.format("%02d", sec/60) + ":" + String.format("%02d", sec%60);
    }
    //endregion

    //region Onclick Handler
    @Override
    public void onClick(View v) {

        // Each image item cycles 0→1→2→3→0, with a drawable for each step, and then recounts its
        // section. When lockLayout is true, no later branch matches these views either, so a tap
        // changes nothing.
        if(v==img_B3 && lockLayout==false)
        {
            // For example, three taps take B3 from 0 to 3, and a fourth returns it to 0, raising
            // then lowering section B by the same amount.
            if(B3==0)
            {
                img_B3.setImageResource(R.drawable.check_step_1);
                B3=1;
            }
            else if(B3==1)
            {
                img_B3.setImageResource(R.drawable.check_step_2);
                B3=2;
            }

            else if(B3==2)
            {
                img_B3.setImageResource(R.drawable.check_step_3);
                B3=3;
            }

            else if(B3==3)
            {
                img_B3.setImageResource(R.drawable.check_step_0);
                B3=0;
            }

            CalcB();
        }

        else if(v==img_B4 && lockLayout==false)
        {
            // Same four-step cycle as img_B3, counted in section B.
            if(B4==0)
            {
                img_B4.setImageResource(R.drawable.check_step_1);
                B4=1;
            }
            else if(B4==1)
            {
                img_B4.setImageResource(R.drawable.check_step_2);
                B4=2;
            }

            else if(B4==2)
            {
                img_B4.setImageResource(R.drawable.check_step_3);
                B4=3;
            }

            else if(B4==3)
            {
                img_B4.setImageResource(R.drawable.check_step_0);
                B4=0;
            }

            CalcB();
        }

        else if(v==img_B6 && lockLayout==false)
        {
            if(B6==0)
            {
                img_B6.setImageResource(R.drawable.check_step_1);
                B6=1;
            }
            else if(B6==1)
            {
                img_B6.setImageResource(R.drawable.check_step_2);
                B6=2;
            }

            else if(B6==2)
            {
                img_B6.setImageResource(R.drawable.check_step_3);
                B6=3;
            }

            else if(B6==3)
            {
                img_B6.setImageResource(R.drawable.check_step_0);
                B6=0;
            }

            CalcB();
        }

        else if(v==img_B7 && lockLayout==false)
        {
            if(B7==0)
            {
                img_B7.setImageResource(R.drawable.check_step_1);
                B7=1;
            }
            else if(B7==1)
            {
                img_B7.setImageResource(R.drawable.check_step_2);
                B7=2;
            }

            else if(B7==2)
            {
                img_B7.setImageResource(R.drawable.check_step_3);
                B7=3;
            }

            else if(B7==3)
            {
                img_B7.setImageResource(R.drawable.check_step_0);
                B7=0;
            }

            CalcB();
        }

        else if(v==img_D1 && lockLayout==false)
        {
            // D1, D2 and D4 follow the same cycle and are counted in section D together with
            // checkbox D3.
            if(D1==0)
            {
                img_D1.setImageResource(R.drawable.check_step_1);
                D1=1;
            }
            else if(D1==1)
            {
                img_D1.setImageResource(R.drawable.check_step_2);
                D1=2;
            }

            else if(D1==2)
            {
                img_D1.setImageResource(R.drawable.check_step_3);
                D1=3;
            }

            else if(D1==3)
            {
                img_D1.setImageResource(R.drawable.check_step_0);
                D1=0;
            }

            CalcD();
        }

        else if(v==img_D2 && lockLayout==false)
        {
            if(D2==0)
            {
                img_D2.setImageResource(R.drawable.check_step_1);
                D2=1;
            }
            else if(D2==1)
            {
                img_D2.setImageResource(R.drawable.check_step_2);
                D2=2;
            }

            else if(D2==2)
            {
                img_D2.setImageResource(R.drawable.check_step_3);
                D2=3;
            }

            else if(D2==3)
            {
                img_D2.setImageResource(R.drawable.check_step_0);
                D2=0;
            }

            CalcD();
        }

        else if(v==img_D4 && lockLayout==false)
        {
            if(D4==0)
            {
                img_D4.setImageResource(R.drawable.check_step_1);
                D4=1;
            }
            else if(D4==1)
            {
                img_D4.setImageResource(R.drawable.check_step_2);
                D4=2;
            }

            else if(D4==2)
            {
                img_D4.setImageResource(R.drawable.check_step_3);
                D4=3;
            }

            else if(D4==3)
            {
                img_D4.setImageResource(R.drawable.check_step_0);
                D4=0;
            }

            CalcD();
        }

        else if(v==img_E1 && lockLayout==false)
        {
            // E1 and E2 follow the same cycle and make up all of section E.
            if(E1==0)
            {
                img_E1.setImageResource(R.drawable.check_step_1);
                E1=1;
            }
            else if(E1==1)
            {
                img_E1.setImageResource(R.drawable.check_step_2);
                E1=2;
            }

            else if(E1==2)
            {
                img_E1.setImageResource(R.drawable.check_step_3);
                E1=3;
            }

            else if(E1==3)
            {
                img_E1.setImageResource(R.drawable.check_step_0);
                E1=0;
            }

            CalcE();
        }

        else if(v==img_E2 && lockLayout==false)
        {
            if(E2==0)
            {
                img_E2.setImageResource(R.drawable.check_step_1);
                E2=1;
            }
            else if(E2==1)
            {
                img_E2.setImageResource(R.drawable.check_step_2);
                E2=2;
            }

            else if(E2==2)
            {
                img_E2.setImageResource(R.drawable.check_step_3);
                E2=3;
            }

            else if(E2==3)
            {
                img_E2.setImageResource(R.drawable.check_step_0);
                E2=0;
            }

            CalcE();
        }

        else if(v==imgback){
            // Stopping the countdown first keeps its callbacks from updating the screen after it
            // closes.
            if (countTimer != null) countTimer.cancel();
            finish();
        }

        else if (v==layoutbtnStart || v==btnStart){

            // Start swaps to the exam page, shows the timer panel and counts down from the current
            // seek-bar length. Start is then hidden, so it cannot start a second timer.
            scrollFirstPage.setVisibility(View.GONE);
            scrollExam.setVisibility(View.VISIBLE);

            layout_paneltimer.setVisibility(View.VISIBLE);

            SetTimer(millisAllocated);
            layoutbtnStart.setVisibility(View.GONE);
            layoutbtnFinish.setVisibility(View.VISIBLE);
            progress=true;
        }

        else if (v==layoutbtnFinish || v==btnFinish){
            // Finish is only visible after Start, so countTimer has been created by this point.
            // The clock stops first, and the confirm dialog then decides whether it resumes.
            progress=false;
            countTimer.cancel();

            // After Review has locked the screen there is nothing left to confirm, so Finish just
            // closes it.
            if(lockLayout==false)
            {
                showConfirmDialog();
            }

            else
            {
                finish();
            }
        }
        else if (v==layoutdbtnFinish || v==btndFinish){
            // Leaving from the summary ends the screen. Any best score was already saved when the
            // summary was built.
            summary_dialog.dismiss();
            finish();
        }
        else if (v==layoutdbtnReview || v==btndReview){
            // Review closes the summary and locks all items, so the scored answers stay visible
            // but cannot change. The timer stays stopped.
            summary_dialog.dismiss();
            SetLayoutLock();
        }

        else if (v==layoutbtnYes || v==btnYes){
            // Yes builds and shows the summary, which scores the items as they stand, then closes
            // the confirm dialog.
            ShowSummaryDialog();
            confirmDialog.dismiss();
        }
        else if (v==layoutbtnNo || v==btnNo){
            // No resumes from the remaining time recorded at the last tick. Time passed since that
            // tick is not counted.
            progress=true;
            SetTimer(millisFinished);
            confirmDialog.dismiss();
        }
        else if (v==img_bottom){
            Navigate();
        }


    }

    /**
     * Disables the checkboxes directly. The image items stay enabled, but onClick skips them once
     * lockLayout is true.
     */
    private void SetLayoutLock() {
        lockLayout=true;
        chk_A1.setEnabled(false);
        chk_A2.setEnabled(false);
        chk_A3.setEnabled(false);
        chk_B1.setEnabled(false);
        chk_B2.setEnabled(false);
        chk_B5.setEnabled(false);
        chk_B8.setEnabled(false);
        chk_C1.setEnabled(false);
        chk_C2.setEnabled(false);
        chk_C3.setEnabled(false);
        chk_D3.setEnabled(false);
        chk_F1.setEnabled(false);
        chk_F2.setEnabled(false);
    }

    /**
     * A new non-cancelable dialog is built on every call, so only Yes or No can close it. Both
     * each button and its wrapping layout send clicks to onClick.
     */
    private void showConfirmDialog() {

        confirmDialog = new Dialog(this, R.style.FullHeightDialog);
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmDialog.setCancelable(false);
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setContentView(R.layout.dialog_confirm_finish);

        btnYes=(Button)confirmDialog.findViewById(R.id.btnYes);
        btnNo=(Button)confirmDialog.findViewById(R.id.btnNo);

        layoutbtnYes=(RelativeLayout)confirmDialog.findViewById(R.id.layoutbtnYes);
        layoutbtnNo=(RelativeLayout)confirmDialog.findViewById(R.id.layoutbtnNo);

        layoutbtnYes.setOnClickListener(this);
        layoutbtnNo.setOnClickListener(this);

        btnYes.setOnClickListener(this);
        btnNo.setOnClickListener(this);

        confirmDialog.show();


    }

    /**
     * Builds the results dialog, computes weighted marks and elapsed time, and saves a new best
     * before it is shown. Both buttons and their layouts route back to onClick.
     */
    private void ShowSummaryDialog(){

        summary_dialog=new Dialog(this,R.style.FullHeightDialog);
        summary_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        summary_dialog.setCancelable(false);
        summary_dialog.setCanceledOnTouchOutside(false);
        summary_dialog.setContentView(R.layout.skill_cardiovascular_complete_layout);

        // FLAG_SECURE goes on the activity's own window, which from then on blocks screenshots and
        // non-secure displays of it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        //TextViews
        TextView precentageA=(TextView)summary_dialog.findViewById(R.id.txtPrecentageA);
        TextView precentageB=(TextView)summary_dialog.findViewById(R.id.txtPrecentageB);
        TextView precentageC=(TextView)summary_dialog.findViewById(R.id.txtPrecentageC);
        TextView precentageD=(TextView)summary_dialog.findViewById(R.id.txtPrecentageD);
        TextView precentageE=(TextView)summary_dialog.findViewById(R.id.txtPrecentageE);
        TextView precentageF=(TextView)summary_dialog.findViewById(R.id.txtPrecentageF);

        TextView marksA=(TextView)summary_dialog.findViewById(R.id.txtMarksA);
        TextView marksB=(TextView)summary_dialog.findViewById(R.id.txtMarksB);
        TextView marksC=(TextView)summary_dialog.findViewById(R.id.txtMarksC);
        TextView marksD=(TextView)summary_dialog.findViewById(R.id.txtMarksD);
        TextView marksE=(TextView)summary_dialog.findViewById(R.id.txtMarksE);
        TextView marksF=(TextView)summary_dialog.findViewById(R.id.txtMarksF);

        TextView totalTime=(TextView)summary_dialog.findViewById(R.id.txtTotalTime);
        TextView totalPrecentage=(TextView)summary_dialog.findViewById(R.id.txtTotalPrecentage);
        TextView totalMarks=(TextView)summary_dialog.findViewById(R.id.txtTotalMarks);

        //Buttons
        layoutdbtnFinish=(RelativeLayout)summary_dialog.findViewById(R.id.layoutbtnFinish);
        btndFinish=(Button)summary_dialog.findViewById(R.id.btnFinish);
        btndFinish.setOnClickListener(this);
        layoutdbtnFinish.setOnClickListener(this);

        layoutdbtnReview=(RelativeLayout)summary_dialog.findViewById(R.id.layoutbtnReview);
        btndReview=(Button)summary_dialog.findViewById(R.id.btnReview);
        btndReview.setOnClickListener(this);
        layoutdbtnReview.setOnClickListener(this);

        //Set Percentages

        precentageA.setText("5%");
        precentageB.setText("25%");
        precentageC.setText("10%");
        precentageD.setText("25%");
        precentageE.setText("30%");
        precentageF.setText("5%");

        //Calculate Marks

        long A=Math.round((GetA()/3.00)*5);
        long B=Math.round((GetB()/16.00)*25);
        long C=Math.round((GetC()/3.00)*10);
        long D=Math.round((GetD()/10.00)*25);
        long E=Math.round((GetE()/6.00)*30);
        long F=Math.round((GetF()/2.00)*5);

        marksA.setText(A + "%");
        marksB.setText(B + "%");
        marksC.setText(C + "%");
        marksD.setText(D + "%");
        marksE.setText(E + "%");
        marksF.setText(F + "%");

        long Total =A+B+C+D+E+F;

        // Elapsed seconds with one second added, using integer division. With 600000 allocated and
        // 540500 remaining: (600000−540500+1000)/1000 = 60.
        long secondsTaken = ((millisAllocated- millisFinished + 1000)/1000);

        //Set Total Time Taken
        totalTime.setText(FormatTime(1000*secondsTaken));

        totalPrecentage.setText("");
        totalMarks.setText(Total + "%");

        // Only a strictly higher total replaces the stored best. An equal score in less time does
        // not.
        if (p.getAccuracy() < Total){

            //Congratulations! New Best Score
            ShowToast("Congratulations! New Best Score",R.drawable.congratz_black);

            //Update Performance
            dao.UpdatePerformance(caseId,(int)Total,(int) secondsTaken);
        }

        // While paused the dialog is kept, and onResume shows it. This happens, for example, when
        // the countdown ends in the background.
        if (mIsRunning) summary_dialog.show();
        else mIsFinish=true;

    }

    //endregion

    //region Check Listeners
    //OnCheckListeners

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Stores 1 for checked and 0 for unchecked on the matching item, then recounts that
        // section only.
        switch (buttonView.getId()) {
            case R.id.chk_A1:
                if(isChecked){
                    A1=1;
                }else{
                    A1=0;
                }

                CalcA();
                break;

            case R.id.chk_A2:
                if(isChecked){
                    A2=1;
                }else{
                    A2=0;
                }

                CalcA();
                break;

            case R.id.chk_A3:
                if(isChecked){
                    A3=1;
                }else{
                    A3=0;
                }

                CalcA();
                break;

            case R.id.chk_B1:
                if(isChecked){
                    B1=1;
                }else{
                    B1=0;
                }

                CalcB();
                break;

            case R.id.chk_B2:
                if(isChecked){
                    B2=1;
                }else{
                    B2=0;
                }

                CalcB();
                break;

            case R.id.chk_B5:
                if(isChecked){
                    B5=1;
                }else{
                    B5=0;
                }

                CalcB();
                break;

            case R.id.chk_B8:
                if(isChecked){
                    B8=1;
                }else{
                    B8=0;
                }

                CalcB();
                break;

            case R.id.chk_C1:
                if(isChecked){
                    C1=1;
                }else{
                    C1=0;
                }

                CalcC();
                break;

            case R.id.chk_C2:
                if(isChecked){
                    C2=1;
                }else{
                    C2=0;
                }

                CalcC();
                break;

            case R.id.chk_C3:
                if(isChecked){
                    C3=1;
                }else{
                    C3=0;
                }

                CalcC();
                break;

            case R.id.chk_D3:
                if(isChecked){
                    D3=1;
                }else{
                    D3=0;
                }

                CalcD();
                break;

            case R.id.chk_F1:
                if(isChecked){
                    F1=1;
                }else{
                    F1=0;
                }

                CalcF();
                break;

            case R.id.chk_F2:
                if(isChecked){
                    F2=1;
                }else{
                    F2=0;
                }

                CalcF();
                break;



        }
    }

    private void CalcA() {
        // Counter text takes the form "(points/max)". For example, two checked A items show
        // "(2/3)".
        txtA.setText("(" + GetA() + "/3)");
    }

    private void CalcB() {
        txtB.setText("(" + GetB() + "/16)");
    }

    private void CalcC() {
        txtC.setText("(" + GetC() + "/3)");
    }

    private void CalcD() {
        txtD.setText("(" + GetD() + "/10)");
    }

    private void CalcE() {
        txtE.setText("(" + GetE() + "/6)");
    }

    private void CalcF() {
        txtF.setText("(" + GetF() + "/2)");
    }

    private int GetA(){
        // Sections add up raw item points. Image items count up to 3 each, so section B can reach
        // 16 from its eight items.
        return A1+A2+A3;
    }
    private int GetB(){
        return B1+B2+B3+B4+B5+B6+B7+B8;
    }
    private int GetC(){
        return C1+C2+C3;
    }
    private int GetD(){
        return D1+D2+D3+D4;
    }
    private int GetE(){
        return E1+E2;
    }
    private int GetF(){
        return F1+F2;
    }
    private int GetTotal(){
        // Raw points across all sections with no weighting. All items at full value give
        // 3+16+3+10+6+2 = 40.
        return GetA()+GetB()+GetC()+GetD()+GetE()+GetF();
    }



    //endregion

    private void ShowToast(String Message, int img){
        // Builds a short toast from a custom layout holding an icon and a message, rather than
        // plain text.
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast_view,null);

        Toast toast = new Toast(getBaseContext());
        TextView txtToast = (TextView) layout.findViewById(R.id.txtToastText);
        ImageView imgToast = (ImageView)layout.findViewById(R.id.imgToastImage);
        imgToast.setImageResource(img);

        txtToast.setText(Message);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    private Boolean GetPremium(){
        // A missing PREMIUM value reads as false, which counts as non-premium.
        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return sharedPreferences.getBoolean("PREMIUM",false);
    }

    @Override
    protected void onResume() {

        // Set before the deferred check, so a summary shown here counts as shown while running.
        mIsRunning=true;

        // This shows the summary that was deferred while the activity was paused, once, and then
        // clears the flag.
        if(mIsFinish){
            // summary_dialog is set whenever mIsFinish is set, because both happen in
            // ShowSummaryDialog.
            summary_dialog.show();
            mIsFinish=false;
        }

        super.onResume();

    }

    @Override
    protected void onPause() {
        // Cleared before the base call, so a summary built while paused is deferred to onResume.
        mIsRunning=false;
        super.onPause();
    }

    /**
     * True only if there is an active network and it reports itself connected. A null active
     * network gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Opens the banner's link only under the same image-URL check used when loading the banner,
     * and only when the link is longer than five characters. The click is logged with action "C"
     * before the browser intent starts, and any exception, such as no app handling the link, is
     * caught and logged.
     */
    private void Navigate(){
        try {
            if (isNetworkAvailable()){
                if (AppConfig.BOTTOM_AD_IMAGE_URL != null && !AppConfig.BOTTOM_AD_IMAGE_URL.equals("NA") && AppConfig.BOTTOM_AD_IMAGE_URL.length()>0){

                    if (AppConfig.BOTTOM_AD_NAV_URL.length()>5){
                        LogAdvertisement("C", 3, AppConfig.BOTTOM_AD_IMAGE_URL, AppConfig.BOTTOM_AD_NAV_URL,"SKILL_CARDIO");
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.BOTTOM_AD_NAV_URL));
                        startActivity(intent);
                    }


                }
            }
        }catch (Exception e){
            Log.e("error",e.getMessage());
        }
    }

    /**
     * Posts an ad event to AppConfig.URL_GET_INFO without waiting for the result. Both the success
     * and error listeners are empty, so neither outcome changes anything on screen.
     */
    private void LogAdvertisement(final String action,final int ad_unit, final String imageURL, final String navURL, final String comment) {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_GET_INFO, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            // Volley calls this when it builds the request body. Email and hash come from the DAO
            // at that moment.
            @Override
            protected Map<String, String> getParams() {
                // Advertisement log params
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", dao.GetEmail());
                params.put("hash",dao.GetHash());

                // "I" is tagged as an impression. Every other action value is tagged as a click.
                if (action.equals("I")){
                    params.put("tag", "ADVERTISEMENT_IMPRESSION");
                }else {
                    params.put("tag", "ADVERTISEMENT_CLICK");
                }

                params.put("ad_unit", String.valueOf(ad_unit));
                // A null or empty URL is sent as "NA", so the server always receives both fields.
                if (imageURL != null && imageURL.length()> 0) params.put("imageURL", imageURL);
                else params.put("imageURL","NA");
                if (navURL != null && navURL.length()> 0) params.put("navURL", navURL);
                else params.put("navURL","NA");

                params.put("comment",comment);

                return params;
            }

        };

        // 8000 ms timeout, one retry, backoff multiplier 1. The request goes on the app-wide queue
        // under the "advertisement" tag.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                8000,
                1,
                1));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "advertisement");

    }
}
