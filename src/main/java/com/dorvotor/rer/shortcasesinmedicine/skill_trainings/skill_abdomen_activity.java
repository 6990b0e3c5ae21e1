/*
 * Runs a timed abdominal-examination checklist for one case: the user ticks checkboxes and cycles
 * three-step image markers across seven sections A to G, and each section label shows a running
 * raw score. Start switches from the intro page to the exam page and starts a countdown. The
 * summary dialog appears either when the countdown runs out or when the user confirms an early
 * finish. It converts the raw section scores into weighted percentages totalling at most 100, and
 * it saves a new best to the DAO only when the total beats the stored accuracy. Review mode then
 * locks every input so the marked answers can be viewed, and the bottom banner shows either a
 * server-configured image or an AdMob ad for non-premium users.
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
 * Serves as the single click and checked-change listener for its own views and for both dialogs,
 * so onClick has to tell the activity's buttons apart from same-named dialog buttons by the field
 * each one was stored in.
 */
public class skill_abdomen_activity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    TextView txtTitle,txtHeader,txtBest,txtA,txtB,txtC,txtD,txtE,txtF,txtG,txtTimer;
    ImageView imgback,imgicon,imgCaseIcon,img_bottom, img_B6,img_B7,img_B9,img_B11,img_D3,img_D4,img_D5,img_E1,img_E2,img_E3;
    Button btnStart, btnFinish, btndFinish, btndReview;
    private AdView mAdView;
    ScrollView scrollFirstPage, scrollExam;
    CheckBox chk_A1,chk_A2,chk_A3,chk_B1,chk_B2,chk_B3,chk_B4,chk_B5,chk_B8,chk_B10,chk_C1,chk_C2,chk_C3,chk_D1,chk_D2;
    CheckBox chk_F1,chk_F2,chk_F3,chk_G1,chk_G2;
    CountDownTimer countTimer;
    /**
     * Gates the timer callbacks: ticks and the finish callback do nothing unless this is true, so
     * setting it false mutes a timer that is still running until cancel() takes effect.
     */
    boolean progress = false;
    /**
     * Becomes true once the user picks Review in the summary. After that, image taps are ignored
     * and a Finish tap closes the activity instead of asking for confirmation.
     */
    Boolean lockLayout =  false;
    /**
     * Checkbox-backed fields hold 0 or 1. Image-backed fields (B6, B7, B9, B11, D3 to D5, E1 to
     * E3) hold 0 to 3. With these rules the section maxima are A 3, B 19, C 3, D 11, E 9, F 3 and
     * G 2.
     */
    int caseId,A1,A2,A3,B1,B2,B3,B4,B5,B6,B7,B8,B9,B10,B11,C1,C2,C3,D1,D2,D3,D4,D5,E1,E2,E3,F1,F2,F3,G1,G2;
    TextView timer;
    /**
     * millisFinished is the remaining time reported by the latest tick, and millisAllocated is the
     * full exam length. Their difference gives the time used in the summary.
     */
    long millisFinished, millisAllocated;
    /**
     * Holds the stored best result for this case, loaded once in onCreate. The summary compares
     * the new total against it.
     */
    Performance p;
    RelativeLayout layout_paneltimer,layoutdbtnFinish,layoutdbtnReview,layoutbtnFinish, layoutbtnStart;
    LinearLayout layoutA,layoutB,layoutC,layoutD,layoutE,layoutF,layoutG;
    private AppUtilDAO dao;
    /**
     * mIsRunning follows onResume/onPause. mIsFinish records that a summary was built while the
     * activity was paused, so onResume can show it later.
     */
    boolean mIsFinish,mIsRunning;
    SeekBar seekbar_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.skill_abdomen_layout);

        // The completion callback is empty, and the AdMob request further down is issued without
        // waiting for initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        Bundle bd = this.getIntent().getExtras();
        if (bd != null) {
            // Without extras caseId keeps its default of 0, and that 0 is what gets passed to
            // every DAO lookup below.
            caseId = bd.getInt("CASE_ID");
        }

        mIsFinish = false;
        mIsRunning = true;

        //Init all variable
        A1=0;A2=0;A3=0;
        B1=0;B2=0;B3=0;B4=0;B5=0;B6=0;B7=0;B8=0;B9=0;B10=0;B11=0;
        C1=0;C2=0;C3=0;
        D1=0;D2=0;D3=0;D4=0;D5=0;
        E1=0;E2=0;E3=0;
        F1=0;F2=0;F3=0;
        G1=0;G2=0;

        // Reads the shared static duration, so a length the user chose on an earlier visit is used
        // again while the process lives.
        millisAllocated = AppConfig.EXAM_DURATION;
        dao = new AppUtilDAO(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("Skill Training");
        imgicon = (ImageView) findViewById(R.id.imgicon);
        imgicon.setImageResource(R.drawable.skill);
        imgback = (ImageView) findViewById(R.id.imgback);
        imgback.setOnClickListener(this);

        txtHeader = (TextView) findViewById(R.id.txtHeader);
        txtBest = (TextView) findViewById(R.id.txtBest);
        txtHeader.setText(dao.getCaseName(caseId));

        imgCaseIcon = (ImageView) findViewById(R.id.imgCaseIcon);

        String strPath = dao.getCaseImageRounded(caseId);
        // The DAO supplies a drawable resource name, which is resolved to a resource id at runtime
        // within this package.
        imgCaseIcon.setImageResource(getResources().getIdentifier(strPath, "drawable", getPackageName()));

        p = dao.GetPerformance(caseId);
        // The stored best duration is in seconds, so it is scaled to milliseconds for FormatTime.
        // For example, 146 seconds shows as "02:26".
        txtBest.setText("Best - "+ p.getAccuracy()+ "% in "+FormatTime(p.getDuration()*1000)+"m");

        //Show hide screens
        scrollExam = (ScrollView) findViewById(R.id.scrollExam);
        scrollFirstPage = (ScrollView) findViewById(R.id.scrollFirstPage);

        //Buttons
        btnStart = (Button) findViewById(R.id.btnStart);
        layoutbtnStart = (RelativeLayout) findViewById(R.id.layoutbtnStart);
        btnFinish = (Button) findViewById(R.id.btnFinish);
        layoutbtnFinish = (RelativeLayout) findViewById(R.id.layoutbtnFinish);
        btnStart.setOnClickListener(this);
        layoutbtnStart.setOnClickListener(this);
        btnFinish.setOnClickListener(this);
        layoutbtnFinish.setOnClickListener(this);

        //Timer text
        timer = (TextView) findViewById(R.id.tvTimer);

        //Seekbar
        txtTimer = (TextView) findViewById(R.id.txtTimer);
        seekbar_time = (SeekBar) findViewById(R.id.seekbar_time);
        layout_paneltimer = (RelativeLayout) findViewById(R.id.layout_paneltimer);
        // The timer panel stays hidden until Start is pressed.
        layout_paneltimer.setVisibility(View.GONE);

        // Seekbar position 0 means 3 minutes. For example, a 10-minute duration of 600000 ms
        // becomes progress 7. The listener is attached only after this call, so this initial
        // setProgress does not write back to AppConfig.
        seekbar_time.setProgress((int)((millisAllocated/60000)-3));
        txtTimer.setText((millisAllocated/60000) + " Mins");
        seekbar_time.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            int progressChangedValue = 0;

            // Fires on every change, user-driven or not. Dragging to progress 12 shows "15 Mins"
            // and sets both AppConfig.EXAM_DURATION and millisAllocated to 900000 ms.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                txtTimer.setText((progress+3) + " Mins");
                AppConfig.EXAM_DURATION=(progress+3)*60*1000;
                millisAllocated = AppConfig.EXAM_DURATION;
            }

            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });


        txtA = (TextView) findViewById(R.id.txtA);
        txtB = (TextView) findViewById(R.id.txtB);
        txtC = (TextView) findViewById(R.id.txtC);
        txtD = (TextView) findViewById(R.id.txtD);
        txtE = (TextView) findViewById(R.id.txtE);
        txtF = (TextView) findViewById(R.id.txtF);
        txtG = (TextView) findViewById(R.id.txtG);
        // These starting labels are plain "0/n", while the Calc methods later write the "(n/max)"
        // form.
        txtA.setText("0/3");
        txtB.setText("0/19");
        txtC.setText("0/3");
        txtD.setText("0/11");
        txtE.setText("0/9");
        txtF.setText("0/3");
        txtG.setText("0/2");

        layoutA = (LinearLayout) findViewById(R.id.layoutA);
        layoutB = (LinearLayout) findViewById(R.id.layoutB);
        layoutC = (LinearLayout) findViewById(R.id.layoutC);
        layoutD = (LinearLayout) findViewById(R.id.layoutD);
        layoutE = (LinearLayout) findViewById(R.id.layoutE);
        layoutF = (LinearLayout) findViewById(R.id.layoutF);
        layoutG = (LinearLayout) findViewById(R.id.layoutG);

        //Checkboxes
        //A
        chk_A1 = (CheckBox) findViewById(R.id.chk_A1);
        chk_A2 = (CheckBox) findViewById(R.id.chk_A2);
        chk_A3 = (CheckBox) findViewById(R.id.chk_A3);
        chk_A1.setOnCheckedChangeListener(this);
        chk_A2.setOnCheckedChangeListener(this);
        chk_A3.setOnCheckedChangeListener(this);
        //B
        chk_B1 = (CheckBox) findViewById(R.id.chk_B1);
        chk_B2 = (CheckBox) findViewById(R.id.chk_B2);
        chk_B3 = (CheckBox) findViewById(R.id.chk_B3);
        chk_B4 = (CheckBox) findViewById(R.id.chk_B4);
        chk_B5 = (CheckBox) findViewById(R.id.chk_B5);
        chk_B8 = (CheckBox) findViewById(R.id.chk_B8);
        chk_B10 = (CheckBox) findViewById(R.id.chk_B10);
        chk_B1.setOnCheckedChangeListener(this);
        chk_B2.setOnCheckedChangeListener(this);
        chk_B3.setOnCheckedChangeListener(this);
        chk_B4.setOnCheckedChangeListener(this);
        chk_B5.setOnCheckedChangeListener(this);
        chk_B8.setOnCheckedChangeListener(this);
        chk_B10.setOnCheckedChangeListener(this);
        //C
        chk_C1 = (CheckBox) findViewById(R.id.chk_C1);
        chk_C2 = (CheckBox) findViewById(R.id.chk_C2);
        chk_C3 = (CheckBox) findViewById(R.id.chk_C3);
        //D
        chk_D1 = (CheckBox) findViewById(R.id.chk_D1);
        chk_D2 = (CheckBox) findViewById(R.id.chk_D2);
        chk_C1.setOnCheckedChangeListener(this);
        chk_C2.setOnCheckedChangeListener(this);
        chk_C3.setOnCheckedChangeListener(this);
        chk_D1.setOnCheckedChangeListener(this);
        chk_D2.setOnCheckedChangeListener(this);
        //F
        chk_F1 = (CheckBox) findViewById(R.id.chk_F1);
        chk_F2 = (CheckBox) findViewById(R.id.chk_F2);
        chk_F3 = (CheckBox) findViewById(R.id.chk_F3);
        //G
        chk_G1 = (CheckBox) findViewById(R.id.chk_G1);
        chk_G2 = (CheckBox) findViewById(R.id.chk_G2);
        chk_F1.setOnCheckedChangeListener(this);
        chk_F2.setOnCheckedChangeListener(this);
        chk_F3.setOnCheckedChangeListener(this);
        chk_G1.setOnCheckedChangeListener(this);
        chk_G2.setOnCheckedChangeListener(this);

        //ImageViews
        img_B6 = (ImageView) findViewById(R.id.img_B6);
        img_B7 = (ImageView) findViewById(R.id.img_B7);
        img_B9 = (ImageView) findViewById(R.id.img_B9);
        img_B11 = (ImageView) findViewById(R.id.img_B11);
        img_B6.setOnClickListener(this);
        img_B7.setOnClickListener(this);
        img_B9.setOnClickListener(this);
        img_B11.setOnClickListener(this);

        //ImageViewsD
        img_D3 = (ImageView) findViewById(R.id.img_D3);
        img_D4 = (ImageView) findViewById(R.id.img_D4);
        img_D5 = (ImageView) findViewById(R.id.img_D5);
        img_D3.setOnClickListener(this);
        img_D4.setOnClickListener(this);
        img_D5.setOnClickListener(this);

        //ImageViews E
        img_E1 = (ImageView) findViewById(R.id.img_E1);
        img_E2 = (ImageView) findViewById(R.id.img_E2);
        img_E3 = (ImageView) findViewById(R.id.img_E3);
        img_E1.setOnClickListener(this);
        img_E2.setOnClickListener(this);
        img_E3.setOnClickListener(this);

        //img Bottom
        img_bottom = (ImageView) findViewById(R.id.imageView);
        img_bottom.setOnClickListener(this);

        mAdView = (AdView) findViewById(R.id.adView);

        // A missing PREMIUM preference counts as not premium, so the ad logic runs by default.
        if(!GetPremium()){

            // The server-configured image banner and AdMob are alternatives: the banner path runs
            // when BOTTOM_AD_AVAILABLE is true, and AdMob runs only when it is false.
            if(AppConfig.BOTTOM_AD_AVAILABLE){
                if (isNetworkAvailable() && AppConfig.BOTTOM_AD_IMAGE_URL != null && !AppConfig.BOTTOM_AD_IMAGE_URL.equals("NA") && AppConfig.BOTTOM_AD_IMAGE_URL.length() > 0){
                    try {
                        String adURL = AppConfig.BOTTOM_AD_IMAGE_URL;
                        // A URL of 1 to 5 characters passes the outer check but is skipped here,
                        // so no impression is logged and no image is loaded for it.
                        if (adURL.length() > 5) {
                            LogAdvertisement("I",3,AppConfig.BOTTOM_AD_IMAGE_URL,AppConfig.BOTTOM_AD_NAV_URL,"SKILL_ABDOMEN");
                            // The impression is logged before the image loads. Disk caching is off
                            // so a changed server image is fetched afresh, and the bottom_bar
                            // drawable shows until the load completes.
                            Glide.with(getApplicationContext()).load(adURL)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .placeholder(R.drawable.bottom_bar)
                                    .into(img_bottom);
                        }
                    } catch (Exception e) {
                        String error = e.getMessage();
                        Log.e("error", error);
                    }
                }

            }else{

                AdRequest adRequest = new AdRequest.Builder().build();
                // The listener is attached right after the request is issued. All counters below
                // are cumulative across sessions in the default SharedPreferences.
                mAdView.loadAd(adRequest);

                //ADMOB - load ad and events
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Read-increment-write with a synchronous commit: each successful load
                        // adds one to LOADED.
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        int cnt = sharedPreferences.getInt("LOADED",0);
                        editor.putInt("LOADED",cnt+1).commit();
                    }
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // Only error codes 0 to 3 are counted, each under its own FAIL_n key. Any
                        // other code is left uncounted.
                        if(errorCode == 0){
                            int cnt = sharedPreferences.getInt("FAIL_0",0);
                            editor.putInt("FAIL_0",cnt+1).commit();
                        }else if(errorCode == 1){
                            int cnt = sharedPreferences.getInt("FAIL_1",0);
                            editor.putInt("FAIL_1",cnt+1).commit();
                        }else if(errorCode == 2){
                            int cnt = sharedPreferences.getInt("FAIL_2",0);
                            editor.putInt("FAIL_2",cnt+1).commit();
                        }else if(errorCode == 3){
                            int cnt = sharedPreferences.getInt("FAIL_3",0);
                            editor.putInt("FAIL_3",cnt+1).commit();
                        }

                    }
                    @Override
                    public void onAdOpened() {
                        // Each opened ad increments OPENED, and each closed ad increments CLOSED
                        // in the handler below.
                        super.onAdOpened();
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        int cnt = sharedPreferences.getInt("OPENED",0);
                        editor.putInt("OPENED",cnt+1).commit();
                    }
                    @Override
                    public void onAdLeftApplication() {

                    }
                    @Override
                    public void onAdClosed() {
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        int cnt = sharedPreferences.getInt("CLOSED",0);
                        editor.putInt("CLOSED",cnt+1).commit();
                    }
                });
            }
        }
    }

    /**
     * Starts the countdown timer
     * */
    private void SetTimer(long millisInFuture) {

        // Ticks arrive once per second on the main thread. A fresh timer object replaces the field
        // each time, which is how the No button resumes from the remaining time.
        countTimer = new CountDownTimer(millisInFuture, 1000) {
            public void onTick(long millisUntilFinished) {

                // While muted, ticks do not update millisFinished, so the remaining time frozen
                // when the user pressed Finish is preserved for a possible resume.
                if(progress){

                    millisFinished = millisUntilFinished;
                    timer.setText(FormatTime(millisUntilFinished));
                }
            }

            public void onFinish() {

                // Clearing progress first ensures the summary is built only once. After that, the
                // display is forced to 00:00, because the last tick can leave a nonzero value on
                // screen.
                if(progress){
                    progress = false;
                    timer.setText(FormatTime(0));
                    ShowSummaryDialog();
                }
            }
        };

        countTimer.start();
    }

    // Formats a duration as mm:ss (minutes are not wrapped at one hour)
    private String FormatTime(long millis){
        // Integer division drops sub-second remainders. For example, 754999 ms becomes 754
        // seconds, which shows as "12:34".
        long totalSeconds = millis / 1000;
        return String.format("%02d", totalSeconds / 60) + ":" + String.format("%02d", totalSeconds % 60);
    }

    /**
     * Dispatches every click by identity against stored view references. Dialog button fields are
     * null until their dialog has been built, and a null field never equals a real view.
     */
    @Override
    public void onClick(View v) {


        // Each marker cycles 0→1→2→3→0 on successive taps, with the matching check_step drawable.
        // After each step the section label is recomputed. When lockLayout is set, these branches
        // are skipped, and no later branch matches an image marker, so the tap does nothing.
        if(v == img_B6 && !lockLayout){

            if(B6==0){
                img_B6.setImageResource(R.drawable.check_step_1);
                B6=1;
            }
            else if(B6==1) {
                img_B6.setImageResource(R.drawable.check_step_2);
                B6=2;
            }
            else if(B6==2) {
                img_B6.setImageResource(R.drawable.check_step_3);
                B6=3;
            }
            else if(B6==3) {
                img_B6.setImageResource(R.drawable.check_step_0);
                B6=0;
            }
            CalcB();
        }
        else if(v == img_B7 && !lockLayout){
            if(B7==0){
                img_B7.setImageResource(R.drawable.check_step_1);
                B7=1;
            }
            else if(B7==1) {
                img_B7.setImageResource(R.drawable.check_step_2);
                B7=2;
            }
            else if(B7==2) {
                img_B7.setImageResource(R.drawable.check_step_3);
                B7=3;
            }
            else if(B7==3) {
                img_B7.setImageResource(R.drawable.check_step_0);
                B7=0;
            }
            CalcB();
        }
        else if(v == img_B9 && !lockLayout){
            if(B9==0){
                img_B9.setImageResource(R.drawable.check_step_1);
                B9=1;
            }
            else if(B9==1) {
                img_B9.setImageResource(R.drawable.check_step_2);
                B9=2;
            }
            else if(B9==2) {
                img_B9.setImageResource(R.drawable.check_step_3);
                B9=3;
            }
            else if(B9==3) {
                img_B9.setImageResource(R.drawable.check_step_0);
                B9=0;
            }
            CalcB();
        }
        else if(v == img_B11 && !lockLayout){
            if(B11==0){
                img_B11.setImageResource(R.drawable.check_step_1);
                B11=1;
            }
            else if(B11==1) {
                img_B11.setImageResource(R.drawable.check_step_2);
                B11=2;
            }
            else if(B11==2) {
                img_B11.setImageResource(R.drawable.check_step_3);
                B11=3;
            }
            else if(B11==3) {
                img_B11.setImageResource(R.drawable.check_step_0);
                B11=0;
            }
            CalcB();
        }
        else if(v == img_D3 && !lockLayout){
            if(D3==0){
                img_D3.setImageResource(R.drawable.check_step_1);
                D3=1;
            }
            else if(D3==1) {
                img_D3.setImageResource(R.drawable.check_step_2);
                D3=2;
            }
            else if(D3==2) {
                img_D3.setImageResource(R.drawable.check_step_3);
                D3=3;
            }
            else if(D3==3) {
                img_D3.setImageResource(R.drawable.check_step_0);
                D3=0;
            }
            CalcD();
        }
        else if(v == img_D4 && !lockLayout){
            if(D4==0){
                img_D4.setImageResource(R.drawable.check_step_1);
                D4=1;
            }
            else if(D4==1) {
                img_D4.setImageResource(R.drawable.check_step_2);
                D4=2;
            }
            else if(D4==2) {
                img_D4.setImageResource(R.drawable.check_step_3);
                D4=3;
            }
            else if(D4==3) {
                img_D4.setImageResource(R.drawable.check_step_0);
                D4=0;
            }
            CalcD();
        }
        else if(v == img_D5 && !lockLayout){
            if(D5==0){
                img_D5.setImageResource(R.drawable.check_step_1);
                D5=1;
            }
            else if(D5==1) {
                img_D5.setImageResource(R.drawable.check_step_2);
                D5=2;
            }
            else if(D5==2) {
                img_D5.setImageResource(R.drawable.check_step_3);
                D5=3;
            }
            else if(D5==3) {
                img_D5.setImageResource(R.drawable.check_step_0);
                D5=0;
            }
            CalcD();
        }
        else if(v == img_E1 && !lockLayout){
            if(E1==0){
                img_E1.setImageResource(R.drawable.check_step_1);
                E1=1;
            }
            else if(E1==1) {
                img_E1.setImageResource(R.drawable.check_step_2);
                E1=2;
            }
            else if(E1==2) {
                img_E1.setImageResource(R.drawable.check_step_3);
                E1=3;
            }
            else if(E1==3) {
                img_E1.setImageResource(R.drawable.check_step_0);
                E1=0;
            }
            CalcE();
        }
        else if(v == img_E2 && !lockLayout){
            if(E2==0){
                img_E2.setImageResource(R.drawable.check_step_1);
                E2=1;
            }
            else if(E2==1) {
                img_E2.setImageResource(R.drawable.check_step_2);
                E2=2;
            }
            else if(E2==2) {
                img_E2.setImageResource(R.drawable.check_step_3);
                E2=3;
            }
            else if(E2==3) {
                img_E2.setImageResource(R.drawable.check_step_0);
                E2=0;
            }
            CalcE();
        }
        else if(v == img_E3 && !lockLayout){
            if(E3==0){
                img_E3.setImageResource(R.drawable.check_step_1);
                E3=1;
            }
            else if(E3==1) {
                img_E3.setImageResource(R.drawable.check_step_2);
                E3=2;
            }
            else if(E3==2) {
                img_E3.setImageResource(R.drawable.check_step_3);
                E3=3;
            }
            else if(E3==3) {
                img_E3.setImageResource(R.drawable.check_step_0);
                E3=0;
            }
            CalcE();
        }

        else if(v == imgback){
            finish();
        }

        else if(v == layoutbtnStart || v == btnStart){

            // Swaps the intro page for the exam page and starts the full allocated countdown.
            scrollFirstPage.setVisibility(View.GONE);
            scrollExam.setVisibility(View.VISIBLE);
            layout_paneltimer.setVisibility(View.VISIBLE);
            SetTimer(millisAllocated);
            layoutbtnStart.setVisibility(View.GONE);
            layoutbtnFinish.setVisibility(View.VISIBLE);
            // This is set after start(), but the first tick is delivered through the main-thread
            // handler only after this click handler returns, so that tick already sees progress as
            // true.
            progress = true;
        }

        else if(v == layoutbtnFinish || v == btnFinish){
            // Mutes and stops the countdown before asking, so time does not run while the confirm
            // dialog is open. In review mode the timer is already stopped and the button simply
            // exits.
            progress = false;
            countTimer.cancel();
            if(!lockLayout){
                showConfirmDialog();
            }
            else{
                finish();
            }
        }
        else if(v == layoutdbtnFinish || v == btndFinish){
            // These are the summary dialog's own Finish and Review controls, kept in separate
            // fields from the activity's Finish button even though they share layout ids.
            summary_dialog.dismiss();
            finish();
        }
        else if(v == layoutdbtnReview || v == btndReview){
            // Review keeps the activity open with the scored answers visible but disabled, and it
            // does not restart the timer.
            summary_dialog.dismiss();
            SetLayoutLock();
        }
        else if(v == layoutbtnYes || v == btnYes){
            // Confirming builds and shows the summary, which saves a new best if one was reached,
            // and then closes the confirm dialog.
            ShowSummaryDialog();
            confirmDialog.dismiss();
        }
        else if(v == layoutbtnNo || v == btnNo){
            progress = true;
            // Resumes with a new countdown of the last reported remaining time. For example, if
            // the last tick reported 260000 ms, a fresh 4:20 timer starts.
            SetTimer(millisFinished);
            confirmDialog.dismiss();
        }
        else if(v == img_bottom){
            Navigate();
        }
    }

    /**
     * Checkboxes are disabled directly. Image markers have no enabled toggle here and are instead
     * blocked by the lockLayout check in onClick.
     */
    private void SetLayoutLock() {

        lockLayout = true;
        chk_A1.setEnabled(false);
        chk_A2.setEnabled(false);
        chk_A3.setEnabled(false);
        chk_B1.setEnabled(false);
        chk_B2.setEnabled(false);
        chk_B3.setEnabled(false);
        chk_B4.setEnabled(false);
        chk_B5.setEnabled(false);
        chk_B8.setEnabled(false);
        chk_B10.setEnabled(false);
        chk_C1.setEnabled(false);
        chk_C2.setEnabled(false);
        chk_C3.setEnabled(false);
        chk_D1.setEnabled(false);
        chk_D2.setEnabled(false);
        chk_F1.setEnabled(false);
        chk_F2.setEnabled(false);
        chk_F3.setEnabled(false);
        chk_G1.setEnabled(false);
        chk_G2.setEnabled(false);
    }

    /**
     * Rebuilt on every Finish press. Its Yes and No controls route back into onClick.
     */
    Dialog confirmDialog;
    private Button btnYes,btnNo;
    RelativeLayout layoutbtnYes,layoutbtnNo;

    private void showConfirmDialog() {

        confirmDialog = new Dialog(this, R.style.FullHeightDialog);
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches cannot dismiss it, so only Yes or No closes it.
        confirmDialog.setCancelable(false);
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setContentView(R.layout.dialog_confirm_finish);

        btnYes = (Button) confirmDialog.findViewById(R.id.btnYes);
        btnNo = (Button)  confirmDialog.findViewById(R.id.btnNo);
        layoutbtnYes = (RelativeLayout) confirmDialog.findViewById(R.id.layoutbtnYes);
        layoutbtnNo = (RelativeLayout)  confirmDialog.findViewById(R.id.layoutbtnNo);
        layoutbtnYes.setOnClickListener(this);
        layoutbtnNo.setOnClickListener(this);
        btnYes.setOnClickListener(this);
        btnNo.setOnClickListener(this);
        confirmDialog.show();
    }

    Dialog summary_dialog;

    /**
     * Computes the weighted score, shows it, and stores a new best. It is reached from the timer's
     * finish callback or from the Yes button, and it depends on millisFinished and p having been
     * set earlier.
     */
    private void ShowSummaryDialog() {

        summary_dialog = new Dialog(this, R.style.FullHeightDialog);
        summary_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        summary_dialog.setCancelable(false);
        summary_dialog.setCanceledOnTouchOutside(false);

        // The dialog has its own view hierarchy, so the finds below return the dialog's btnFinish
        // rather than the activity's view with the same id.
        summary_dialog.setContentView(R.layout.skill_abdomen_complete_layout);

        // Sets the secure flag on the activity's window, not on the dialog's window, and leaves it
        // set for the rest of the activity's life.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        TextView txtPrecentageA,txtPrecentageB,txtPrecentageC,txtPrecentageD,txtPrecentageE,txtPrecentageF,txtPrecentageG;
        TextView txtMarksA,txtMarksB,txtMarksC,txtMarksD,txtMarksE,txtMarksF,txtMarksG,txtTotalTime,txtTotalPrecentage,txtTotalMarks;

        txtPrecentageA = (TextView) summary_dialog.findViewById(R.id.txtPrecentageA);
        txtPrecentageB = (TextView) summary_dialog.findViewById(R.id.txtPrecentageB);
        txtPrecentageC = (TextView) summary_dialog.findViewById(R.id.txtPrecentageC);
        txtPrecentageD = (TextView) summary_dialog.findViewById(R.id.txtPrecentageD);
        txtPrecentageE = (TextView) summary_dialog.findViewById(R.id.txtPrecentageE);
        txtPrecentageF = (TextView) summary_dialog.findViewById(R.id.txtPrecentageF);
        txtPrecentageG = (TextView) summary_dialog.findViewById(R.id.txtPrecentageG);

        txtMarksA = (TextView) summary_dialog.findViewById(R.id.txtMarksA);
        txtMarksB = (TextView) summary_dialog.findViewById(R.id.txtMarksB);
        txtMarksC = (TextView) summary_dialog.findViewById(R.id.txtMarksC);
        txtMarksD = (TextView) summary_dialog.findViewById(R.id.txtMarksD);
        txtMarksE = (TextView) summary_dialog.findViewById(R.id.txtMarksE);
        txtMarksF = (TextView) summary_dialog.findViewById(R.id.txtMarksF);
        txtMarksG = (TextView) summary_dialog.findViewById(R.id.txtMarksG);

        txtTotalTime = (TextView) summary_dialog.findViewById(R.id.txtTotalTime);
        txtTotalPrecentage = (TextView) summary_dialog.findViewById(R.id.txtTotalPrecentage);
        txtTotalMarks = (TextView) summary_dialog.findViewById(R.id.txtTotalMarks);

        layoutdbtnFinish = (RelativeLayout) summary_dialog.findViewById(R.id.layoutbtnFinish);
        btndFinish = (Button) summary_dialog.findViewById(R.id.btnFinish);
        btndFinish.setOnClickListener(this);
        layoutdbtnFinish.setOnClickListener(this);
        layoutdbtnReview = (RelativeLayout) summary_dialog.findViewById(R.id.layoutbtnReview);
        btndReview = (Button) summary_dialog.findViewById(R.id.btnReview);
        btndReview.setOnClickListener(this);
        layoutdbtnReview.setOnClickListener(this);

        // These labels show each section's weight. The seven weights add up to 100.
        txtPrecentageA.setText("5%");
        txtPrecentageB.setText("25%");
        txtPrecentageC.setText("10%");
        txtPrecentageD.setText("30%");
        txtPrecentageE.setText("15%");
        txtPrecentageF.setText("10%");
        txtPrecentageG.setText("5%");

        long PrecentageA, PrecentageB, PrecentageC, PrecentageD, PrecentageE, PrecentageF, PrecentageG;
        // Each section's raw score is scaled to its weight and rounded half-up. For example, B =
        // 10 gives 10/19×25 ≈ 13.16, which rounds to 13, and a full D of 11 gives 30.
        PrecentageA = Math.round((GetA()/3.0)*5);
        PrecentageB = Math.round((GetB()/19.0)*25);
        PrecentageC = Math.round((GetC()/3.0)*10);
        PrecentageD = Math.round((GetD()/11.0)*30);
        PrecentageE = Math.round((GetE()/9.0)*15);
        PrecentageF = Math.round((GetF()/3.0)*10);
        PrecentageG = Math.round((GetG()/2.0)*5);

        txtMarksA.setText(PrecentageA+"%");
        txtMarksB.setText(PrecentageB+"%");
        txtMarksC.setText(PrecentageC+"%");
        txtMarksD.setText(PrecentageD+"%");
        txtMarksE.setText(PrecentageE+"%");
        txtMarksF.setText(PrecentageF+"%");
        txtMarksG.setText(PrecentageG+"%");

        // The total is the sum of the already-rounded section marks, so it may differ by a point
        // or two from rounding the unrounded sum.
        long overallMarks = PrecentageA + PrecentageB + PrecentageC + PrecentageD + PrecentageE + PrecentageF + PrecentageG;
        // Seconds used, plus one extra second. For example, 600000 allocated and 455000 remaining
        // gives (145000+1000)/1000 = 146 seconds, shown as "02:26".
        long usedDuration =   (((millisAllocated)-millisFinished)+1000)/1000;
        txtTotalTime.setText(FormatTime(usedDuration*1000));
        txtTotalPrecentage.setText("");
        txtTotalMarks.setText(overallMarks+"%");

        // Saves only on a strictly higher score. An equal score in less time leaves the stored
        // best unchanged. The save happens even if the dialog is deferred below.
        if(p.getAccuracy() < overallMarks){
            ShowToast("Congratulations! New Best Score",R.drawable.congratz_black);
            dao.UpdatePerformance(caseId,(int)overallMarks,(int)usedDuration);
        }

        // While paused, the dialog is built but not shown. onResume shows it when the user
        // returns.
        if(mIsRunning){
            summary_dialog.show();
        }else{
            mIsFinish = true;
        }
    }

    /**
     * Maps each checkbox to its 0/1 field and then refreshes that section's label. Section E has
     * no checkboxes, so no case exists for it.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        int id = compoundButton.getId();

        switch (id) {
            //A
            case R.id.chk_A1:
                if(checked){
                    A1=1;
                }
                else {
                    A1=0;
                }
                CalcA();
                break;
            case R.id.chk_A2:
                if(checked){
                    A2=1;
                }
                else {
                    A2=0;
                }
                CalcA();
                break;
            case R.id.chk_A3:
                if(checked){
                    A3=1;
                }
                else {
                    A3=0;
                }
                CalcA();
                break;

            //B
            case R.id.chk_B1:
                if(checked){
                    B1=1;
                }
                else {
                    B1=0;
                }
                CalcB();
                break;
            case R.id.chk_B10:
                if(checked){
                    B10=1;
                }
                else {
                    B10=0;
                }
                CalcB();
                break;
            case R.id.chk_B2:
                if(checked){
                    B2=1;
                }
                else {
                    B2=0;
                }
                CalcB();
                break;
            case R.id.chk_B3:
                if(checked){
                    B3=1;
                }
                else {
                    B3=0;
                }
                CalcB();
                break;
            case R.id.chk_B4:
                if(checked){
                    B4=1;
                }
                else {
                    B4=0;
                }
                CalcB();
                break;
            case R.id.chk_B5:
                if(checked){
                    B5=1;
                }
                else {
                    B5=0;
                }
                CalcB();
                break;
            case R.id.chk_B8:
                if(checked){
                    B8=1;
                }
                else {
                    B8=0;
                }
                CalcB();
                break;

            //C
            case R.id.chk_C1:
                if(checked){
                    C1=1;
                }
                else {
                    C1=0;
                }
                CalcC();
                break;
            case R.id.chk_C2:
                if(checked){
                    C2=1;
                }
                else {
                    C2=0;
                }
                CalcC();
                break;
            case R.id.chk_C3:
                if(checked){
                    C3=1;
                }
                else {
                    C3=0;
                }
                CalcC();
                break;

            //D
            case R.id.chk_D1:
                if(checked){
                    D1=1;
                }
                else {
                    D1=0;
                }
                CalcD();
                break;
            case R.id.chk_D2:
                if(checked){
                    D2=1;
                }
                else {
                    D2=0;
                }
                CalcD();
                break;

            //F
            case R.id.chk_F1:
                if(checked){
                    F1=1;
                }
                else {
                    F1=0;
                }
                CalcF();
                break;
            case R.id.chk_F2:
                if(checked){
                    F2=1;
                }
                else {
                    F2=0;
                }
                CalcF();
                break;
            case R.id.chk_F3:
                if(checked){
                    F3=1;
                }
                else {
                    F3=0;
                }
                CalcF();
                break;

            //G
            case R.id.chk_G1:
                if(checked){
                    G1=1;
                }
                else {
                    G1=0;
                }
                CalcG();
                break;
            case R.id.chk_G2:
                if(checked){
                    G2=1;
                }
                else {
                    G2=0;
                }
                CalcG();
                break;
            default:
                break;
        }
    }

    /**
     * Each Calc method writes its section's current raw total over the section maximum, for
     * example "(2/3)".
     */
    private void CalcA(){
        txtA.setText("("+GetA() +"/3)");
    }

    private void CalcB(){
        txtB.setText("("+GetB() +"/19)");
    }

    private void CalcC(){
        txtC.setText("("+GetC() +"/3)");
    }

    private void CalcD(){
        txtD.setText("("+GetD() +"/11)");
    }

    private void CalcE(){
        txtE.setText("("+GetE() +"/9)");
    }

    private void CalcF(){
        txtF.setText("("+GetF() +"/3)");
    }

    private void CalcG(){
        txtG.setText("("+GetG() +"/2)");
    }

    private int GetA(){
        return  A1+A2+A3;
    }

    /**
     * The seven checkbox fields contribute up to 7 and the four three-step markers up to 12, which
     * gives the maximum of 19.
     */
    private int GetB(){
        return  B1+B2+B3+B4+B5+B6+B7+B8+B9+B10+B11;
    }

    private int GetC(){
        return  C1+C2+C3;
    }

    /**
     * Two checkboxes plus three markers of up to 3 each give the maximum of 11.
     */
    private int GetD(){
        return  D1+D2+D3+D4+D5;
    }

    private int GetE(){
        return  E1+E2+E3;
    }

    private int GetF(){
        return  F1+F2+F3;
    }

    private int GetG(){
        return  G1+G2;
    }

    /**
     * The raw maxima add up to 50 across all seven sections.
     */
    private int GetTotal(){
        return  GetA() + GetB() + GetC() + GetD() + GetE() + GetF()+GetG();
    }

    private void ShowToast(String message, int drawIcon) {

        LayoutInflater inflater = getLayoutInflater();
        // Inflate the custom toast layout
        View toastRoot = inflater.inflate(R.layout.custom_toast_view, null);

        // Builds a toast with a custom view holding an icon and text, shown for the short
        // duration.
        Toast toast = new Toast(getBaseContext());

        //Find TextView control
        TextView tv = (TextView) toastRoot.findViewById(R.id.txtToastText);

        ImageView img = (ImageView) toastRoot.findViewById(R.id.imgToastImage);
        img.setImageResource(drawIcon);

        //Set the text
        tv.setText(message);
        //Set the custom toast view
        toast.setView(toastRoot);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }



    /**
     * Returns false when the PREMIUM key has never been written.
     */
    private Boolean GetPremium() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return sharedPreferences.getBoolean("PREMIUM",false);
    }

    @Override
    protected void onResume() {
        // Marks the activity as visible so a later summary is shown immediately rather than
        // deferred.
        mIsRunning = true;
        // mIsFinish is reset once the deferred summary dialog has been shown.
        if(mIsFinish){
            mIsFinish = false;
            summary_dialog.show();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // A summary built after this point is deferred to onResume.
        mIsRunning = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The timer exists only after Start. Cancelling it keeps tick and finish callbacks from
        // touching views or building a dialog after the activity is gone.
        if(countTimer != null){
            countTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Reports true only when an active network exists and is connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    //On Image Click
    private void Navigate() {
        // Validity is judged by the image URL. The navigation URL is then separately required to
        // be longer than 5 characters before a click is logged and the link opened.
        try {
            if (isNetworkAvailable() && AppConfig.BOTTOM_AD_IMAGE_URL != null && !AppConfig.BOTTOM_AD_IMAGE_URL.equals("NA") && AppConfig.BOTTOM_AD_IMAGE_URL.length() > 0) {
                if (AppConfig.BOTTOM_AD_NAV_URL.length() > 5) {
                    LogAdvertisement("C",3,AppConfig.BOTTOM_AD_IMAGE_URL,AppConfig.BOTTOM_AD_NAV_URL,"SKILL_ABDOMEN");
                    // Opens the link in whichever app handles ACTION_VIEW. Any exception thrown
                    // here, such as having no app for the link, is caught and logged below.
                    Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.BOTTOM_AD_NAV_URL));
                    startActivity(intent1);
                }
            }
        } catch (Exception e) {
            String error = e.getMessage();
            Log.e("error", error);
        }
    }

    //Posts an advertisement impression or click to the server
    private void LogAdvertisement(final String action, final int adUnit, final String imageURL, final String navURL, final String comment) {

        // Tag used to cancel the request
        String tag_string_req = "advertisement";

        // The request is fire-and-forget: both the success and error listeners are empty, so the
        // result never affects the screen.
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

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to the info url
                Map<String, String> params = new HashMap<String, String>();
                // getParams runs when Volley builds the request body, so the email and hash are
                // read from the DAO at send time rather than when this method is called.
                params.put("email", dao.GetEmail());
                params.put("hash", dao.GetHash());

                // Only "I" counts as an impression; any other action string is sent as a click.
                if (action.equals("I")) {
                    params.put("tag", "ADVERTISEMENT_IMPRESSION");
                } else {
                    params.put("tag", "ADVERTISEMENT_CLICK");
                }

                params.put("ad_unit", String.valueOf(adUnit));

                // A null or empty URL is sent as "NA", so the server always receives both keys.
                if (imageURL != null && imageURL.length() > 0) {
                    params.put("imageURL", imageURL);
                } else {
                    params.put("imageURL", "NA");
                }

                if (navURL != null && navURL.length() > 0) {
                    params.put("navURL", navURL);
                } else {
                    params.put("navURL", "NA");
                }

                params.put("comment", comment);

                return params;
            }

        };

        // Allows an 8000 ms timeout and one retry, with a backoff multiplier of 1.0 so the retry
        // keeps the same timeout.
        strReq.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1.0f));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }
}
