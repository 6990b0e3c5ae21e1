/*
 * Runs a timed lower-limb skill checklist for one case: the user starts a countdown, marks
 * checklist items, and on finishing sees a weighted score per section that may replace the stored
 * best result. Section items are int fields. Checkboxes set them to 0 or 1 through
 * onCheckedChanged, and tapping step images in onClick cycles them from 0 to 3. Each change calls
 * the section's Calc method, which redraws the section label from the matching Get sum. The timer,
 * the Finish button, the confirm dialog and the summary dialog share the progress, millisAllocated
 * and millisFinished fields, so answering No in the confirm dialog resumes with a fresh timer from
 * the last tick. Choosing Review locks the checklist so marks can be viewed but not changed.
 * Unless the user is premium, the bottom bar shows either a configured image ad, whose impressions
 * and clicks are posted to a server, or a Mobile Ads banner, whose events are counted in shared
 * preferences.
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

public class skill_lowerlimb_activity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
    /**
     * Current countdown; a new instance is created on Start and on each No in the confirm dialog,
     * and it is canceled on Finish and in onDestroy.
     */
    CountDownTimer countTimer;
    SeekBar seekbar_time;
    TextView timer,txtTimer, txtTitle,txtHeader, txtBest;
    ImageView imgback,imgicon,imgCaseIcon;

    ScrollView scrollFirstPage, scrollExam;
    TextView txtA,txtB,txtC,txtD,txtE,txtF,txtG,txtH;
    CheckBox
            chk_A1, chk_A2, chk_A3,
            chk_B1, chk_B2, chk_B3, chk_B4, chk_B5,
            chk_C1, chk_C2, chk_C3,
            chk_D4, chk_D5,
            chk_E4,
            chk_F2, chk_F3,
            chk_G1,
            chk_H1, chk_H2, chk_H3;

    LinearLayout layoutA, layoutB, layoutC, layoutD, layoutE, layoutF, layoutG, layoutH;

    RelativeLayout  layoutbtnStart,layoutbtnFinish,layout_paneltimer;
    Button btnStart,btnFinish;
    /**
     * Set once Review is chosen; while true, step-image taps are ignored and Finish closes the
     * activity instead of asking to confirm.
     */
    Boolean lockLayout = false;

    ImageView
            img_C4,
            img_D1, img_D2, img_D3,
            img_E1, img_E2, img_E3,
            img_F1,  img_F4,
            img_G2,img_bottom;
    /**
     * Per-item marks: items backed by a checkbox hold 0 or 1, items backed by a step image hold 0
     * to 3, and each section total is the plain sum of its items.
     */
    int
            A1,A2,A3,
            B1,B2,B3,B4,B5,
            C1,C2,C3,C4,
            D1,D2,D3,D4,D5,
            E1,E2,E3,E4,
            F1,F2,F3,F4,
            G1,G2,
            H1,H2,H3;

    Dialog summary_dialog, confirmDialog;
    Button btnYes,btnNo, btndFinish, btndReview;
    RelativeLayout layoutbtnYes, layoutbtnNo, layoutdbtnFinish, layoutdbtnReview;
    /**
     * Case whose name, icon and best performance are loaded from the DAO.
     */
    int caseId;
    /**
     * millisAllocated is the countdown length; millisFinished is the remaining time at the latest
     * counted tick, used both to resume after No and to compute elapsed time.
     */
    long millisAllocated, millisFinished;
    /**
     * progress gates the timer callbacks; mIsRunning tracks whether the activity is resumed, and
     * mIsFinish marks a summary dialog built while paused that onResume still has to show.
     */
    boolean progress = false, mIsFinish, mIsRunning;
    private AppUtilDAO dao;
    private AdView mAdView;
    /**
     * Stored best result for this case, compared against the new total when the summary is built.
     */
    Performance p;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.skill_lowerlimb_layout);

        // Initializes the Mobile Ads SDK; the completion callback does nothing, and the banner
        // request below does not wait for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        // getInt returns 0 for a missing key, so caseId is 0 both without extras and without a
        // CASE_ID entry.
        Bundle extras = getIntent().getExtras(); if(extras !=null) { caseId = extras.getInt("CASE_ID");}

        mIsFinish = false;
        mIsRunning = true;

        // Every mark starts unscored; C4 is not listed here and relies on the int field default of
        // 0.
        A1 = 0; A2 = 0; A3 = 0;
        B1 = 0; B2 = 0; B3 = 0; B4 = 0; B5 = 0;
        C1 = 0; C2 = 0; C3 = 0;
        D1 = 0; D2 = 0; D3 = 0; D4 = 0; D5 = 0;
        E1 = 0; E2 = 0; E3 = 0; E4 = 0;
        F1 = 0; F2 = 0; F3 = 0; F4 = 0;
        G1 = 0; G2 = 0;
        H1 = 0; H2 = 0; H3 = 0;

        // Takes the last chosen duration, since the seek bar below writes its choice back into
        // this same static setting.
        millisAllocated = AppConfig.EXAM_DURATION;

        dao =  new AppUtilDAO(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("Skill Training");
        imgicon = (ImageView) findViewById(R.id.imgicon);
        imgicon.setImageResource(R.drawable.skill);
        imgback =(ImageView) findViewById(R.id.imgback); imgback.setOnClickListener(this);
        txtHeader = (TextView) findViewById(R.id.txtHeader);
        txtBest = (TextView) findViewById(R.id.txtBest);
        txtHeader.setText(dao.getCaseName(caseId));

        imgCaseIcon = (ImageView) findViewById(R.id.imgCaseIcon);
        // The icon is resolved by the drawable name the DAO returns, looked up in this app's
        // package.
        imgCaseIcon.setImageResource(getResources().getIdentifier(dao.getCaseImageRounded(caseId), "drawable",  getPackageName()));

        // Fetched once here; ShowSummaryDialog compares against this snapshot rather than reading
        // the database again.
        p = dao.GetPerformance(caseId);
        // Duration is stored in seconds, so it is scaled to milliseconds for FormatTime; a stored
        // 185 becomes 185000 ms and shows as 03:05m.
        txtBest.setText("Best - " + p.getAccuracy() + "% in " + FormatTime(p.getDuration() * 1000) + "m");

        scrollExam = (ScrollView) findViewById(R.id.scrollExam);
        scrollFirstPage = (ScrollView) findViewById(R.id.scrollFirstPage);
        btnStart = (Button) findViewById(R.id.btnStart);
        layoutbtnStart = (RelativeLayout) findViewById(R.id.layoutbtnStart);

        btnFinish = (Button) findViewById(R.id.btnFinish);
        layoutbtnFinish = (RelativeLayout) findViewById(R.id.layoutbtnFinish);

        // Both the button and its surrounding layout start the exam, so a tap anywhere on the bar
        // works; Finish is wired the same way.
        btnStart.setOnClickListener(this);
        layoutbtnStart.setOnClickListener(this);

        btnFinish.setOnClickListener(this);
        layoutbtnFinish.setOnClickListener(this);

        timer = (TextView) findViewById(R.id.tvTimer);
        txtTimer = (TextView) findViewById(R.id.txtTimer);
        seekbar_time = (SeekBar) findViewById(R.id.seekbar_time);
        layout_paneltimer = (RelativeLayout)findViewById(R.id.layout_paneltimer);
        // The timer panel stays hidden until Start is pressed.
        layout_paneltimer.setVisibility(View.GONE);;
        // the seek bar starts at 3 minutes
        seekbar_time.setProgress((int)((millisAllocated / 60000) - 3));
        // Label shows whole minutes; 600000 ms gives 10 Mins and seek position 7.
        txtTimer.setText((millisAllocated / 60000) + " Mins");
        seekbar_time.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progressChangedValue = 0;

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                txtTimer.setText((progress + 3) + " Mins");
                // Position p maps to p + 3 minutes, so position 0 is 3 minutes and position 7 is
                // 600000 ms; writing the static AppConfig value keeps the choice for later exams
                // in the same process.
                AppConfig.EXAM_DURATION =(progress + 3) * 60000;
                // millisAllocated must match the timer length, because the summary subtracts
                // millisFinished from it to get the elapsed time.
                millisAllocated = AppConfig.EXAM_DURATION;
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        txtA = (TextView) findViewById(R.id.txtA);
        txtB = (TextView) findViewById(R.id.txtB);
        txtC = (TextView) findViewById(R.id.txtC);
        txtD = (TextView) findViewById(R.id.txtD);
        txtE = (TextView) findViewById(R.id.txtE);
        txtF = (TextView) findViewById(R.id.txtF);
        txtG = (TextView) findViewById(R.id.txtG);
        txtH = (TextView) findViewById(R.id.txtH);

        // Each denominator is the section's maximum: checkboxes count 1 and step images up to 3,
        // so D with three images and two checkboxes gives 3 + 3 + 3 + 1 + 1 = 11.
        txtA.setText("0/3");
        txtB.setText("0/5");
        txtC.setText("0/6");
        txtD.setText("0/11");
        txtE.setText("0/10");
        txtF.setText("0/8");
        txtG.setText("0/4");
        txtH.setText("0/3");

        layoutA = (LinearLayout) findViewById(R.id.layoutA);
        layoutB = (LinearLayout) findViewById(R.id.layoutB);
        layoutC = (LinearLayout) findViewById(R.id.layoutC);
        layoutD = (LinearLayout) findViewById(R.id.layoutD);
        layoutE = (LinearLayout) findViewById(R.id.layoutE);
        layoutF = (LinearLayout) findViewById(R.id.layoutF);
        layoutG = (LinearLayout) findViewById(R.id.layoutG);
        layoutH = (LinearLayout) findViewById(R.id.layoutH);

        chk_A1 = (CheckBox) findViewById(R.id.chk_A1);
        chk_A2 = (CheckBox) findViewById(R.id.chk_A2);
        chk_A3 = (CheckBox) findViewById(R.id.chk_A3);

        // All checkboxes share this activity as listener and are told apart by view id in
        // onCheckedChanged.
        chk_A1.setOnCheckedChangeListener(this);
        chk_A2.setOnCheckedChangeListener(this);
        chk_A3.setOnCheckedChangeListener(this);

        chk_B1= (CheckBox) findViewById(R.id.chk_B1);
        chk_B2= (CheckBox) findViewById(R.id.chk_B2);
        chk_B3= (CheckBox) findViewById(R.id.chk_B3);
        chk_B4= (CheckBox) findViewById(R.id.chk_B4);
        chk_B5= (CheckBox) findViewById(R.id.chk_B5);

        chk_B1.setOnCheckedChangeListener(this);
        chk_B2.setOnCheckedChangeListener(this);
        chk_B3.setOnCheckedChangeListener(this);
        chk_B4.setOnCheckedChangeListener(this);
        chk_B5.setOnCheckedChangeListener(this);

        chk_C1= (CheckBox) findViewById(R.id.chk_C1);
        chk_C2= (CheckBox) findViewById(R.id.chk_C2);
        chk_C3= (CheckBox) findViewById(R.id.chk_C3);
        chk_D4= (CheckBox) findViewById(R.id.chk_D4);
        chk_D5= (CheckBox) findViewById(R.id.chk_D5);
        chk_E4= (CheckBox) findViewById(R.id.chk_E4);
        chk_F2= (CheckBox) findViewById(R.id.chk_F2);
        chk_F3= (CheckBox) findViewById(R.id.chk_F3);
        chk_G1= (CheckBox) findViewById(R.id.chk_G1);
        chk_H1= (CheckBox) findViewById(R.id.chk_H1);
        chk_H2= (CheckBox) findViewById(R.id.chk_H2);
        chk_H3= (CheckBox) findViewById(R.id.chk_H3);

        chk_C1.setOnCheckedChangeListener(this);
        chk_C2.setOnCheckedChangeListener(this);
        chk_C3.setOnCheckedChangeListener(this);
        chk_D4.setOnCheckedChangeListener(this);
        chk_D5.setOnCheckedChangeListener(this);
        chk_E4.setOnCheckedChangeListener(this);
        chk_F2.setOnCheckedChangeListener(this);
        chk_F3.setOnCheckedChangeListener(this);
        chk_G1.setOnCheckedChangeListener(this);
        chk_H1.setOnCheckedChangeListener(this);
        chk_H2.setOnCheckedChangeListener(this);
        chk_H3.setOnCheckedChangeListener(this);

        // Step images have no checked state; onClick compares the clicked view to these fields and
        // cycles their marks.
        img_C4= (ImageView) findViewById(R.id.img_C4);

        img_D1= (ImageView) findViewById(R.id.img_D1);
        img_D2= (ImageView) findViewById(R.id.img_D2);
        img_D3= (ImageView) findViewById(R.id.img_D3);

        img_E1= (ImageView) findViewById(R.id.img_E1);
        img_E2= (ImageView) findViewById(R.id.img_E2);
        img_E3= (ImageView) findViewById(R.id.img_E3);

        img_C4.setOnClickListener(this);
        img_D1.setOnClickListener(this);
        img_D2.setOnClickListener(this);
        img_D3.setOnClickListener(this);
        img_E1.setOnClickListener(this);
        img_E2.setOnClickListener(this);
        img_E3.setOnClickListener(this);

        img_F1 = (ImageView) findViewById(R.id.img_F1);
        img_F4= (ImageView) findViewById(R.id.img_F4);
        img_G2= (ImageView) findViewById(R.id.img_G2);

        img_F1.setOnClickListener(this);
        img_F4.setOnClickListener(this);
        img_G2.setOnClickListener(this);

        // Tapping the bottom image opens the ad link through Navigate.
        img_bottom= (ImageView) findViewById(R.id.imageView); img_bottom.setOnClickListener(this);

        mAdView = (AdView) findViewById(R.id.adView);
        // Premium users get no bottom ad of either kind.
        if(!GetPremium()) {
            // When the custom image ad is enabled but the network or URL checks fail, neither the
            // image nor the banner is loaded.
            if( AppConfig.BOTTOM_AD_AVAILABLE){
                if(isNetworkAvailable() && AppConfig.BOTTOM_AD_IMAGE_URL != null && !AppConfig.BOTTOM_AD_IMAGE_URL.equals("NA") && AppConfig.BOTTOM_AD_IMAGE_URL.length() > 0){
                    try {
                        // URLs of five characters or fewer are skipped without logging an
                        // impression.
                        String url = AppConfig.BOTTOM_AD_IMAGE_URL; if(url.length() > 5) {
                            // The impression is posted before Glide starts loading, so it is
                            // logged whether or not the image arrives.
                            LogAdvertisement("I", 3, AppConfig.BOTTOM_AD_IMAGE_URL, AppConfig.BOTTOM_AD_NAV_URL, "SKILL_LOWER_LIMB");
                            // Disk caching is off, so the image is fetched again each time, and
                            // the bundled bottom bar shows until it loads.
                            Glide.with(getApplicationContext()).load(url).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.bottom_bar).into(img_bottom);
                        }
                    }catch (Exception ex){
                        // Failures are only logged, and the bottom image keeps whatever it already
                        // shows.
                        Log.e("error", ex.getMessage());
                    }
                }
            }else {
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
                // Each banner event increments its own counter in the default shared preferences,
                // and commit writes synchronously on the main thread.
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("LOADED", prefs.getInt("LOADED", 0) + 1);
                        editor.commit();
                    }

                    @Override
                    public void onAdClosed() {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("CLOSED", prefs.getInt("CLOSED", 0) + 1);
                        editor.commit();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        // Each known error code has its own FAIL counter; other codes change
                        // nothing, though commit still runs.
                        if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                            editor.putInt("FAIL_0", prefs.getInt("FAIL_0", 0) + 1);
                        } else if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                            editor.putInt("FAIL_1", prefs.getInt("FAIL_1", 0) + 1);
                        } else if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                            editor.putInt("FAIL_2", prefs.getInt("FAIL_2", 0) + 1);
                        } else if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                            editor.putInt("FAIL_3", prefs.getInt("FAIL_3", 0) + 1);
                        }
                        editor.commit();
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("OPENED", prefs.getInt("OPENED", 0) + 1);
                        editor.commit();
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }
                });
            }
        }
    }

    /**
     * Builds and starts a new one-second countdown of the given length; it does not cancel any
     * earlier timer itself.
     */
    private void SetTimer(long timer_millis){
        countTimer = new CountDownTimer(timer_millis, 1000) {
            public void onTick(long millisUntilFinished) {
                // Ticks are ignored while progress is false, so a tick arriving after Finish does
                // not overwrite millisFinished.
                if(progress) {
                    millisFinished = millisUntilFinished;
                    timer.setText(FormatTime(millisUntilFinished));
                }
            }
            public void onFinish() {
                // On expiry the summary opens directly without the confirm dialog, and clearing
                // progress makes this happen once.
                if(progress) {
                    progress = false;
                    timer.setText(FormatTime(0));
                    ShowSummaryDialog();
                }
            }
        };
        countTimer.start();
    }

    /**
     * Formats milliseconds as minutes:seconds using integer division and no hours field; 181000
     * gives 03:01 and 3725000 gives 62:05.
     */
    private String FormatTime(long millisUntilFinished){
        long seconds = millisUntilFinished / 1000;
        String time = String.format("%02d", seconds / 60) + ":" + String.format("%02d", seconds % 60);
        return time;
    }

    @Override
    public void onClick(View v){
        // step images cycle through four marking states (0 to 3)
        if(v == img_C4 && !lockLayout){
            // The image and the mark are set together, so the picture always matches the score
            // counted in GetC.
            if(C4 == 0){ img_C4.setImageResource(R.drawable.check_step_1); C4 = 1; }
            else if(C4 == 1){ img_C4.setImageResource(R.drawable.check_step_2); C4 = 2; }
            else if(C4 == 2){ img_C4.setImageResource(R.drawable.check_step_3); C4 = 3; }
            else if(C4 == 3){ img_C4.setImageResource(R.drawable.check_step_0); C4 = 0; }
            // Refreshes the section label right after the mark changes; the D to G images below
            // follow the same pattern.
            CalcC();
        }else if(v == img_D1 && !lockLayout){
            if(D1 == 0){ img_D1.setImageResource(R.drawable.check_step_1); D1 = 1; }
            else if(D1 == 1){ img_D1.setImageResource(R.drawable.check_step_2); D1 = 2; }
            else if(D1 == 2){ img_D1.setImageResource(R.drawable.check_step_3); D1 = 3; }
            else if(D1 == 3){ img_D1.setImageResource(R.drawable.check_step_0); D1 = 0; }
            CalcD();
        }else if(v == img_D2 && !lockLayout){
            if(D2 == 0){ img_D2.setImageResource(R.drawable.check_step_1); D2 = 1; }
            else if(D2 == 1){ img_D2.setImageResource(R.drawable.check_step_2); D2 = 2; }
            else if(D2 == 2){ img_D2.setImageResource(R.drawable.check_step_3); D2 = 3; }
            else if(D2 == 3){ img_D2.setImageResource(R.drawable.check_step_0); D2 = 0; }
            CalcD();
        }else if(v == img_D3 && !lockLayout){
            if(D3 == 0){ img_D3.setImageResource(R.drawable.check_step_1); D3 = 1; }
            else if(D3 == 1){ img_D3.setImageResource(R.drawable.check_step_2); D3 = 2; }
            else if(D3 == 2){ img_D3.setImageResource(R.drawable.check_step_3); D3 = 3; }
            else if(D3 == 3){ img_D3.setImageResource(R.drawable.check_step_0); D3 = 0; }
            CalcD();
        }else if(v == img_E1 && !lockLayout){
            if(E1 == 0){ img_E1.setImageResource(R.drawable.check_step_1); E1 = 1; }
            else if(E1 == 1){ img_E1.setImageResource(R.drawable.check_step_2); E1 = 2; }
            else if(E1 == 2){ img_E1.setImageResource(R.drawable.check_step_3); E1 = 3; }
            else if(E1 == 3){ img_E1.setImageResource(R.drawable.check_step_0); E1 = 0; }
            CalcE();
        }else if(v == img_E2 && !lockLayout){
            if(E2 == 0){ img_E2.setImageResource(R.drawable.check_step_1); E2 = 1; }
            else if(E2 == 1){ img_E2.setImageResource(R.drawable.check_step_2); E2 = 2; }
            else if(E2 == 2){ img_E2.setImageResource(R.drawable.check_step_3); E2 = 3; }
            else if(E2 == 3){ img_E2.setImageResource(R.drawable.check_step_0); E2 = 0; }
            CalcE();
        }else if(v == img_E3 && !lockLayout){
            if(E3 == 0){ img_E3.setImageResource(R.drawable.check_step_1); E3 = 1; }
            else if(E3 == 1){ img_E3.setImageResource(R.drawable.check_step_2); E3 = 2; }
            else if(E3 == 2){ img_E3.setImageResource(R.drawable.check_step_3); E3 = 3; }
            else if(E3 == 3){ img_E3.setImageResource(R.drawable.check_step_0); E3 = 0; }
            CalcE();
        }else if(v == img_F1 && !lockLayout){
            if(F1 == 0){ img_F1.setImageResource(R.drawable.check_step_1); F1 = 1; }
            else if(F1 == 1){ img_F1.setImageResource(R.drawable.check_step_2); F1 = 2; }
            else if(F1 == 2){ img_F1.setImageResource(R.drawable.check_step_3); F1 = 3; }
            else if(F1 == 3){ img_F1.setImageResource(R.drawable.check_step_0); F1 = 0; }
            CalcF();
        }else if(v == img_F4 && !lockLayout){
            if(F4 == 0){ img_F4.setImageResource(R.drawable.check_step_1); F4 = 1; }
            else if(F4 == 1){ img_F4.setImageResource(R.drawable.check_step_2); F4 = 2; }
            else if(F4 == 2){ img_F4.setImageResource(R.drawable.check_step_3); F4 = 3; }
            else if(F4 == 3){ img_F4.setImageResource(R.drawable.check_step_0); F4 = 0; }
            CalcF();
        }else if(v == img_G2 && !lockLayout){
            if(G2 == 0){ img_G2.setImageResource(R.drawable.check_step_1); G2 = 1; }
            else if(G2 == 1){ img_G2.setImageResource(R.drawable.check_step_2); G2 = 2; }
            else if(G2 == 2){ img_G2.setImageResource(R.drawable.check_step_3); G2 = 3; }
            else if(G2 == 3){ img_G2.setImageResource(R.drawable.check_step_0); G2 = 0; }
            CalcG();
        }else if(v == imgback){
            // Back leaves without saving any result, whatever the exam state.
            finish();
        }else if(v == layoutbtnStart || v == btnStart){
            // Switches from the intro page to the checklist and starts the countdown from the
            // chosen length.
            scrollFirstPage.setVisibility(View.GONE);
            scrollExam.setVisibility(View.VISIBLE);
            layout_paneltimer.setVisibility(View.VISIBLE);
            SetTimer(millisAllocated);
            layoutbtnStart.setVisibility(View.GONE);
            layoutbtnFinish.setVisibility(View.VISIBLE);
            // Ticks and expiry only act while this flag is true.
            progress = true;
        }else if(v == layoutbtnFinish || v == btnFinish){
            // The timer is stopped before asking, and millisFinished keeps the last tick so No can
            // resume from there.
            progress = false; countTimer.cancel();
            // After Review, Finish skips confirmation and simply closes.
            if(!lockLayout) {
                showConfirmDialog();
            }else {
                finish();
            }
        }else if(v == layoutdbtnFinish || v == btndFinish){
            // Finish on the summary closes the activity; any new best was already saved when the
            // summary was built.
            summary_dialog.dismiss();
            finish();
        }else if(v == layoutdbtnReview || v == btndReview){
            summary_dialog.dismiss();
            // Review closes the summary and locks the checklist, leaving the marks visible.
            SetLayoutLock();
        }else if(v == layoutbtnYes || v == btnYes){
            // Yes builds and shows the summary, which scores the sections and may save a new best.
            ShowSummaryDialog();
            confirmDialog.dismiss();
        }else if(v == layoutbtnNo || v == btnNo){
            progress = true;
            // No resumes with a fresh countdown of the remaining time; progress must be true for
            // its ticks to count.
            SetTimer(millisFinished);
            confirmDialog.dismiss();
        }else if(v == img_bottom) { Navigate(); }
    }

    /**
     * Disables every checkbox; step images stay enabled, but onClick ignores them while lockLayout
     * is true, and nothing here sets the flag back to false.
     */
    private void SetLayoutLock(){
        lockLayout = true;
        chk_A1.setEnabled(false); chk_A2.setEnabled(false); chk_A3.setEnabled(false);
        chk_B1.setEnabled(false); chk_B2.setEnabled(false); chk_B3.setEnabled(false); chk_B4.setEnabled(false); chk_B5.setEnabled(false);
        chk_C1.setEnabled(false); chk_C2.setEnabled(false); chk_C3.setEnabled(false);
        chk_D4.setEnabled(false); chk_D5.setEnabled(false);
        chk_E4.setEnabled(false);
        chk_F2.setEnabled(false); chk_F3.setEnabled(false);
        chk_G1.setEnabled(false);
        chk_H1.setEnabled(false); chk_H2.setEnabled(false); chk_H3.setEnabled(false);
    }

    private void showConfirmDialog() {
        confirmDialog = new Dialog(this, R.style.FullHeightDialog);
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside touches cannot dismiss it, so the user must answer Yes or No, and the
        // timer stays stopped until then.
        confirmDialog.setCancelable(false);
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setContentView(R.layout.dialog_confirm_finish);

        // Views are looked up again on each show, replacing the fields onClick uses to recognise
        // this dialog's buttons.
        btnYes = (Button) confirmDialog.findViewById(R.id.btnYes);
        btnNo = (Button) confirmDialog.findViewById(R.id.btnNo);
        layoutbtnYes = (RelativeLayout) confirmDialog.findViewById(R.id.layoutbtnYes);
        layoutbtnNo = (RelativeLayout) confirmDialog.findViewById(R.id.layoutbtnNo);

        layoutbtnYes.setOnClickListener(this); layoutbtnNo.setOnClickListener(this);
        btnYes.setOnClickListener(this); btnNo.setOnClickListener(this);

        confirmDialog.show();
    }

    /**
     * Scores every section, shows the totals and elapsed time, and saves a new best when the total
     * beats the stored accuracy. It is reached from timer expiry or from Yes in the confirm
     * dialog.
     */
    private void ShowSummaryDialog(){
        summary_dialog = new Dialog(this, R.style.FullHeightDialog);
        summary_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        summary_dialog.setCancelable(false);
        summary_dialog.setCanceledOnTouchOutside(false);
        summary_dialog.setContentView(R.layout.skill_lowerlimb_complete_layout);
        // FLAG_SECURE is set on the activity window, not the dialog's, and is not cleared in this
        // class, so screenshots stay blocked for the rest of the activity.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        TextView txtPrecentageA = (TextView) summary_dialog.findViewById(R.id.txtPrecentageA);
        TextView txtPrecentageB = (TextView) summary_dialog.findViewById(R.id.txtPrecentageB);
        TextView txtPrecentageC = (TextView) summary_dialog.findViewById(R.id.txtPrecentageC);
        TextView txtPrecentageD = (TextView) summary_dialog.findViewById(R.id.txtPrecentageD);
        TextView txtPrecentageE = (TextView) summary_dialog.findViewById(R.id.txtPrecentageE);
        TextView txtPrecentageF = (TextView) summary_dialog.findViewById(R.id.txtPrecentageF);
        TextView txtPrecentageG = (TextView) summary_dialog.findViewById(R.id.txtPrecentageG);
        TextView txtPrecentageH = (TextView) summary_dialog.findViewById(R.id.txtPrecentageH);

        TextView txtMarksA = (TextView) summary_dialog.findViewById(R.id.txtMarksA);
        TextView txtMarksB = (TextView) summary_dialog.findViewById(R.id.txtMarksB);
        TextView txtMarksC = (TextView) summary_dialog.findViewById(R.id.txtMarksC);
        TextView txtMarksD = (TextView) summary_dialog.findViewById(R.id.txtMarksD);
        TextView txtMarksE = (TextView) summary_dialog.findViewById(R.id.txtMarksE);
        TextView txtMarksF = (TextView) summary_dialog.findViewById(R.id.txtMarksF);
        TextView txtMarksG = (TextView) summary_dialog.findViewById(R.id.txtMarksG);
        TextView txtMarksH = (TextView) summary_dialog.findViewById(R.id.txtMarksH);

        TextView txtTotalTime = (TextView) summary_dialog.findViewById(R.id.txtTotalTime);
        TextView txtTotalPrecentage = (TextView) summary_dialog.findViewById(R.id.txtTotalPrecentage);
        TextView txtTotalMarks = (TextView) summary_dialog.findViewById(R.id.txtTotalMarks);
        // Summary buttons use the same ids as the activity's Finish button but are stored in
        // separate fields, so onClick can tell them apart by reference.
        layoutdbtnFinish = (RelativeLayout) summary_dialog.findViewById(R.id.layoutbtnFinish);
        btndFinish = (Button) summary_dialog.findViewById(R.id.btnFinish);

        btndFinish.setOnClickListener(this);
        layoutdbtnFinish.setOnClickListener(this);


        layoutdbtnReview = (RelativeLayout) summary_dialog.findViewById(R.id.layoutbtnReview);
        btndReview = (Button) summary_dialog.findViewById(R.id.btnReview);

        btndReview.setOnClickListener(this);
        layoutdbtnReview.setOnClickListener(this);

        // Section weights add up to 100 and match the multipliers used below.
        txtPrecentageA.setText("5%");
        txtPrecentageB.setText("10%");
        txtPrecentageC.setText("15%");
        txtPrecentageD.setText("20%");
        txtPrecentageE.setText("15%");
        txtPrecentageF.setText("15%");
        txtPrecentageG.setText("10%");
        txtPrecentageH.setText("10%");

        // Each mark is the section's fraction of its maximum times its weight, rounded to the
        // nearest whole percent; for D with 7 of 11, 7 / 11 * 20 = 12.73 gives 13.
        long a = Math.round(((double) GetA() / 3) * 5);
        long b = Math.round(((double) GetB() / 5) * 10);
        long c = Math.round(((double) GetC() / 6) * 15);
        long d = Math.round(((double) GetD() / 11) * 20);
        long e = Math.round(((double) GetE() / 10) * 15);
        long f = Math.round(((double) GetF() / 8) * 15);
        long g = Math.round(((double) GetG() / 4) * 10);
        long h = Math.round(((double) GetH() / 3) * 10);

        txtMarksA.setText("" + a + "%");
        txtMarksB.setText("" + b + "%");
        txtMarksC.setText("" + c + "%");
        txtMarksD.setText("" + d + "%");
        txtMarksE.setText("" + e + "%");
        txtMarksF.setText("" + f + "%");
        txtMarksG.setText("" + g + "%");
        txtMarksH.setText("" + h + "%");

        // The total adds the rounded section marks, so it can differ slightly from rounding the
        // exact weighted sum.
        long total = a + b + c + d + e + f + g + h;
        // Elapsed seconds come from the remaining time at the last counted tick plus one second;
        // with 600000 ms allocated and 420000 ms left, (180000 + 1000) / 1000 = 181, shown as
        // 03:01.
        long time = ((millisAllocated - millisFinished + 1000) / 1000);

        txtTotalTime.setText(FormatTime(time * 1000));
        txtTotalPrecentage.setText("");
        txtTotalMarks.setText("" + total + "%");
        // Only a strictly higher total replaces the best, storing the total and the elapsed
        // seconds; an equal score keeps the old record.
        if(p.getAccuracy() < total) { ShowToast("Congratulations! New Best Score", R.drawable.congratz_black); dao.UpdatePerformance(caseId, (int)total, (int)time); }

        // when paused, the dialog is shown on the next resume
        if(mIsRunning) { summary_dialog.show();
        }else mIsFinish = true;
    }

    /**
     * Maps each checkbox to a 0 or 1 mark by view id and refreshes that section's label; ids not
     * listed change nothing.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.chk_A1:
                if(isChecked) A1 = 1;
                else A1 = 0;
                CalcA();
                break;
            case R.id.chk_A2:
                if(isChecked) A2 = 1;
                else A2 = 0;
                CalcA();
                break;
            case R.id.chk_A3:
                if(isChecked) A3 = 1;
                else A3 = 0;
                CalcA();
                break;
            case R.id.chk_B1:
                if(isChecked) B1 = 1;
                else B1 = 0;
                CalcB();
                break;
            case R.id.chk_B2:
                if(isChecked) B2 = 1;
                else B2 = 0;
                CalcB();
                break;
            case R.id.chk_B3:
                if(isChecked) B3 = 1;
                else B3 = 0;
                CalcB();
                break;
            case R.id.chk_B4:
                if(isChecked) B4 = 1;
                else B4 = 0;
                CalcB();
                break;
            case R.id.chk_B5:
                if(isChecked) B5 = 1;
                else B5 = 0;
                CalcB();
                break;
            case R.id.chk_C1:
                if(isChecked) C1 = 1;
                else C1 = 0;
                CalcC();
                break;
            case R.id.chk_C2:
                if(isChecked) C2 = 1;
                else C2 = 0;
                CalcC();
                break;
            case R.id.chk_C3:
                if(isChecked) C3 = 1;
                else C3 = 0;
                CalcC();
                break;
            case R.id.chk_D4:
                if(isChecked) D4 = 1;
                else D4 = 0;
                CalcD();
                break;
            case R.id.chk_D5:
                if(isChecked) D5 = 1;
                else D5 = 0;
                CalcD();
                break;
            case R.id.chk_E4:
                if(isChecked) E4 = 1;
                else E4 = 0;
                CalcE();
                break;
            case R.id.chk_F2:
                if(isChecked) F2 = 1;
                else F2 = 0;
                CalcF();
                break;
            case R.id.chk_F3:
                if(isChecked) F3 = 1;
                else F3 = 0;
                CalcF();
                break;
            case R.id.chk_G1:
                if(isChecked) G1 = 1;
                else G1 = 0;
                CalcG();
                break;
            case R.id.chk_H1:
                if(isChecked) H1 = 1;
                else H1 = 0;
                CalcH();
                break;
            case R.id.chk_H2:
                if(isChecked) H2 = 1;
                else H2 = 0;
                CalcH();
                break;
            case R.id.chk_H3:
                if(isChecked) H3 = 1;
                else H3 = 0;
                CalcH();
                break;
        }
    }

    /**
     * Redraws the label as score over maximum in parentheses, reading the current sum from GetA;
     * the other Calc methods do the same for their sections.
     */
    private void CalcA(){
        txtA.setText("(" + GetA() + "/3)");
    }

    private void CalcB(){
        txtB.setText("(" + GetB() + "/5)");
    }

    private void CalcC(){
        txtC.setText("(" + GetC() + "/6)");
    }

    private void CalcD(){
        txtD.setText("(" + GetD() + "/11)");
    }

    private void CalcE(){
        txtE.setText("(" + GetE() + "/10)");
    }

    private void CalcF(){
        txtF.setText("(" + GetF() + "/8)");
    }

    private void CalcG(){
        txtG.setText("(" + GetG() + "/4)");
    }

    private void CalcH(){
        txtH.setText("(" + GetH() + "/3)");
    }

    /**
     * Sums three 0 or 1 checkbox marks, giving 0 to 3.
     */
    private int GetA(){ return A1 + A2 + A3; }

    private int GetB(){ return B1 + B2 + B3 + B4 + B5; }

    /**
     * C mixes three checkboxes with one step image, so it ranges from 0 to 6; two boxes plus C4 at
     * 3 give 5.
     */
    private int GetC(){ return C1 + C2 + C3 + C4; }

    private int GetD(){ return D1 + D2 + D3 + D4 + D5; }

    private int GetE(){ return E1 + E2 + E3 + E4; }

    /**
     * F holds two step images and two checkboxes, so it ranges from 0 to 8.
     */
    private int GetF(){ return F1 + F2 + F3 + F4; }

    /**
     * G is one checkbox and one step image, ranging from 0 to 4.
     */
    private int GetG(){ return G1 + G2; }

    private int GetH(){ return H1 + H2 + H3; }

    private int GetTotal(){ return GetA() + GetB() + GetC() + GetD() + GetE() + GetF() + GetG() + GetH(); }

    /**
     * Shows a short toast with a custom layout holding the message text and an icon.
     */
    private void ShowToast(String message, int drawable){
        View view = getLayoutInflater().inflate(R.layout.custom_toast_view, null);
        Toast toast = new Toast(getBaseContext());

        TextView text = (TextView) view.findViewById(R.id.txtToastText);
        ImageView image = (ImageView) view.findViewById(R.id.imgToastImage);
        image.setImageResource(drawable);

        text.setText(message);

        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Premium status comes from the PREMIUM flag in the default shared preferences and is false
     * when unset.
     */
    private Boolean GetPremium(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getBoolean("PREMIUM", false);
    }

    @Override
    protected void onResume() {
        mIsRunning = true;
        // Shows a summary that was built while the activity was paused, once, then clears the
        // flag.
        if(mIsFinish) { mIsFinish = false; summary_dialog.show(); }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // While false, ShowSummaryDialog defers showing its dialog to onResume.
        mIsRunning = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        progress = false;
        // Stops the countdown so no tick or expiry runs after the activity is gone; the null check
        // covers leaving before Start.
        if(countTimer != null) countTimer.cancel();
        super.onDestroy();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when an active network exists and reports itself connected.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo(); return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Logs a click and opens the ad link in a viewing app. This needs network access, an image URL
     * that is set and not NA, and a link longer than five characters. Any exception, such as
     * having no app to open the link, is logged and ignored.
     */
    private void Navigate(){
        try {
            if(isNetworkAvailable() && AppConfig.BOTTOM_AD_IMAGE_URL != null && !AppConfig.BOTTOM_AD_IMAGE_URL.equals("NA") && AppConfig.BOTTOM_AD_IMAGE_URL.length() > 0 && AppConfig.BOTTOM_AD_NAV_URL.length() > 5){LogAdvertisement("C", 3, AppConfig.BOTTOM_AD_IMAGE_URL, AppConfig.BOTTOM_AD_NAV_URL, "SKILL_LOWER_LIMB"); Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.BOTTOM_AD_NAV_URL)); startActivity(intent); }
        }catch (Exception ex){ Log.e("error", ex.getMessage()); }
    }

    /**
     * Posts an impression or click record for an ad to the configured server in the background;
     * the reply and any error are ignored.
     */
    private void LogAdvertisement(final String action, final int ad_unit, final String imageURL, final String navURL, final String comment) {
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_GET_INFO, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) { }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) { }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>(); params.put("email", dao.GetEmail()); params.put("hash", dao.GetHash()); if(action.equals("I")) params.put("tag", "ADVERTISEMENT_IMPRESSION"); else params.put("tag", "ADVERTISEMENT_CLICK"); params.put("ad_unit", String.valueOf(ad_unit)); if(imageURL != null && imageURL.length() > 0) params.put("imageURL", imageURL); else params.put("imageURL", "NA"); if(navURL != null && navURL.length() > 0) params.put("navURL", navURL); else params.put("navURL", "NA"); params.put("comment", comment); return params;
            }
        };
        // Each attempt waits up to 8000 ms, with the default retry count and backoff, and the
        // request is queued under the advertisement tag.
        strReq.setRetryPolicy(new DefaultRetryPolicy(8000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); AppController.getInstance().addToRequestQueue(strReq, "advertisement");
    }
}
