/*
 * Runs a timed upper limb skill checklist for one case. The examiner starts a countdown, scores
 * steps with checkboxes (0 or 1) and tappable step images (0 to 3), and finishes with a weighted
 * summary out of 100. The case comes from the "CASE_ID" extra, and the DAO supplies its name, icon
 * and stored best score; the summary overwrites that score when it is beaten. onClick is the
 * single hub for buttons, step images and both dialogs, so the flow of start, finish, confirm,
 * summary, then review or close follows from which views it receives. Timer state lives in
 * progress, millisFinished and countTimer, and lockLayout freezes scoring once review starts.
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
 * The activity implements both listener interfaces, so one instance is registered on every button,
 * image and checkbox, and the two callbacks tell views apart by reference or by id.
 */
public class skill_upperlimb_activity extends AppCompatActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * These labels show each section's running raw score against its maximum; the Calc methods
     * rewrite them after every change.
     */
    TextView txtA;
    TextView txtB;
    TextView txtC;
    TextView txtD;
    TextView txtE;
    TextView txtF;
    TextView txtG;
    LinearLayout layoutA;
    LinearLayout layoutB;
    LinearLayout layoutC;
    LinearLayout layoutD;
    LinearLayout layoutE;
    LinearLayout layoutF;
    LinearLayout layoutG;
    /**
     * Each checkbox feeds one mark field with 0 or 1. Sections A, B and C use only checkboxes,
     * while E and F mix them with step images.
     */
    CheckBox chk_A1;
    CheckBox chk_A2;
    CheckBox chk_A3;
    CheckBox chk_B1;
    CheckBox chk_B2;
    CheckBox chk_B3;
    CheckBox chk_B4;
    CheckBox chk_B5;
    CheckBox chk_C1;
    CheckBox chk_C2;
    CheckBox chk_C3;
    CheckBox chk_E4;
    CheckBox chk_F2;
    CheckBox chk_F3;

    /**
     * These step images each hold a score of 0 to 3 in the matching mark field. Five D images give
     * a maximum of 15, three E images plus chk_E4 give 10, two F images plus two F checkboxes give
     * 8, and two G images give 6.
     */
    ImageView img_D1;
    ImageView img_D2;
    ImageView img_D3;
    ImageView img_D4;
    ImageView img_D5;

    ImageView img_E1;
    ImageView img_E2;
    ImageView img_E3;

    ImageView img_F1;
    ImageView img_F4;

    ImageView img_G1;
    ImageView img_G2;

    ImageView img_bottom;
    ScrollView scrollFirstPage;
    ScrollView scrollExam;

    /**
     * A new timer is created on each start and on each resume after "No", so this field always
     * refers to the most recent one; the finish button and onDestroy cancel it.
     */
    CountDownTimer countTimer;
    TextView timer;
    RelativeLayout layout_paneltimer;
    Button btnStart;
    RelativeLayout layoutbtnStart;
    Button btnFinish;
    RelativeLayout layoutbtnFinish;
    /**
     * The stored best result for this case. Its accuracy is compared with the new total, and its
     * duration is in seconds, since the best-score line multiplies it by 1000 before formatting.
     */
    Performance p;
    Dialog summary_dialog;
    /**
     * While this is true the timer is live. Ticks update millisFinished and the display only when
     * it is set, and onFinish shows the summary only when it is set, so clearing it silences a
     * timer that is still counting down.
     */
    boolean progress = false;
    /**
     * Set when the summary was built while the activity was paused, so onResume knows it still has
     * to show the dialog.
     */
    boolean mIsFinish;
    /**
     * Tracks whether the activity is between onResume and onPause. It decides whether the summary
     * dialog can be shown right away or must be deferred.
     */
    boolean mIsRunning;
    /**
     * Stays 0 when the intent carries no extras, and every DAO lookup in onCreate and the
     * performance update use this id.
     */
    int caseId;

    /**
     * Raw step scores. Checkbox-backed marks are 0 or 1, image-backed marks cycle 0 to 3, and the
     * Get methods sum them per section.
     */
    int markA1;
    int markA2;
    int markA3;

    int markB1;
    int markB2;
    int markB3;
    int markB4;
    int markB5;

    int markC1;
    int markC2;
    int markC3;

    int markD1;
    int markD2;
    int markD3;
    int markD4;
    int markD5;

    int markE1;
    int markE2;
    int markE3;
    int markE4;

    int markF1;
    int markF2;
    int markF3;
    int markF4;

    int markG1;
    int markG2;

    TextView txtTitle;
    TextView txtTimer;
    SeekBar seekbar_time;
    /**
     * Countdown length in milliseconds. It is read from AppConfig.EXAM_DURATION and changed by the
     * seek bar until the exam starts.
     */
    long millisAllocated;
    /**
     * Milliseconds left at the last tick. It is the restart point when the user declines to finish
     * and the basis of the time-spent figure.
     */
    long millisFinished;

    private AppUtilDAO dao;
    TextView txtHeader;
    ImageView imgCaseIcon;
    TextView txtBest;

    ImageView imgback;
    ImageView imgicon;


    /**
     * These confirm-dialog views are replaced each time showConfirmDialog builds a new dialog, and
     * onClick compares against the latest ones.
     */
    private Button btnYes;
    private Button btnNo;
    RelativeLayout layoutbtnYes;
    RelativeLayout layoutbtnNo;
    /**
     * Finish and review controls of the summary dialog. They are separate from btnFinish and
     * layoutbtnFinish, which belong to the exam screen.
     */
    RelativeLayout layoutdbtnFinish;
    RelativeLayout layoutdbtnReview;
    Button btndFinish;
    Button btndReview;
    Dialog confirmDialog;
    /**
     * Once true, step images ignore taps, because every image branch in onClick checks it. The
     * exam-screen finish button then closes the activity instead of asking for confirmation.
     */
    Boolean lockLayout=false;

    private AdView mAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.skill_upperlimb_layout);

        // The completion callback is empty, so ad loading below does not wait for initialization
        // to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Without extras the id keeps its default of 0.
        if (extras != null) {
            caseId = extras.getInt("CASE_ID");
        }

        // A fresh screen starts with no deferred summary and counts as running, because onResume
        // has not yet run.
        mIsFinish = false;
        mIsRunning = true;

        // Every mark starts at 0, which matches the "0/n" labels and the check_step_0 state the
        // images are assumed to show at first.
        markA1 = 0;
        markA2 = 0;
        markA3 = 0;

        markB1 = 0;
        markB2 = 0;
        markB3 = 0;
        markB4 = 0;
        markB5 = 0;

        markC1 = 0;
        markC2 = 0;
        markC3 = 0;

        markD1 = 0;
        markD2 = 0;
        markD3 = 0;
        markD4 = 0;
        markD5 = 0;

        markE1 = 0;
        markE2 = 0;
        markE3 = 0;
        markE4 = 0;

        markF1 = 0;
        markF2 = 0;
        markF3 = 0;
        markF4 = 0;

        markG1 = 0;
        markG2 = 0;

        // The last duration picked on any screen carries over, because the seek bar listener
        // writes it back to the shared AppConfig value.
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
        // The DAO returns a drawable name, which is turned into a resource id at runtime.
        // getIdentifier returns 0 when no drawable of that name exists.
        int imgNameID = getResources().getIdentifier(dao.getCaseImageRounded(caseId), "drawable", getPackageName());
        imgCaseIcon.setImageResource(imgNameID);

        p = dao.GetPerformance(caseId);

        // Duration is stored in seconds, so it is scaled to milliseconds for FormatTime. For
        // example, 185 seconds shows as "03:05m".
        txtBest.setText("Best - " + p.getAccuracy() + "% in " + FormatTime(p.getDuration() * 1000) + "m");

        scrollExam = (ScrollView) findViewById(R.id.scrollExam);
        scrollFirstPage = (ScrollView) findViewById(R.id.scrollFirstPage);

        btnStart = (Button) findViewById(R.id.btnStart);
        layoutbtnStart = (RelativeLayout) findViewById(R.id.layoutbtnStart);
        btnFinish = (Button) findViewById(R.id.btnFinish);
        layoutbtnFinish = (RelativeLayout) findViewById(R.id.layoutbtnFinish);

        btnStart.setOnClickListener(this);
        layoutbtnStart.setOnClickListener(this);
        btnFinish.setOnClickListener(this);
        layoutbtnFinish.setOnClickListener(this);

        timer = (TextView) findViewById(R.id.tvTimer);
        txtTimer = (TextView) findViewById(R.id.txtTimer);
        seekbar_time = (SeekBar) findViewById(R.id.seekbar_time);

        layout_paneltimer = (RelativeLayout) findViewById(R.id.layout_paneltimer);
        // The timer panel stays hidden until the start button swaps the first page for the exam
        // view.
        layout_paneltimer.setVisibility(View.GONE);

        // The seek bar starts at a minimum of 3 minutes
        seekbar_time.setProgress((int) (millisAllocated / 60000 - 3));
        // For example, an EXAM_DURATION of 600000 gives progress 7 and the label "10 Mins". The
        // listener is attached after this call, so it does not fire for this initial position.
        txtTimer.setText(millisAllocated / 60000 + " Mins");

        seekbar_time.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progressChangedValue = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar,
                                          int progresValue, boolean fromUser) {

                // Progress 0 maps to 3 minutes, so the bar's range is offset by 3. Moving to
                // progress 5 gives 8 minutes, which is 480000 ms.
                progressChangedValue = progresValue + 3;
                txtTimer.setText(progressChangedValue + " Mins");
                // Both the shared config and the local allocation change together. A later start
                // uses the new length, and other screens reading EXAM_DURATION see it too.
                AppConfig.EXAM_DURATION = progressChangedValue * 60000;
                millisAllocated = AppConfig.EXAM_DURATION;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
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

        // The starting labels have no parentheses. The Calc methods later write "(n/max)", so the
        // format changes after the first score change.
        txtA.setText("0/3");
        txtB.setText("0/5");
        txtC.setText("0/3");
        txtD.setText("0/15");
        txtE.setText("0/10");
        txtF.setText("0/8");
        txtG.setText("0/6");


        layoutA = (LinearLayout) findViewById(R.id.layoutA);
        layoutB = (LinearLayout) findViewById(R.id.layoutB);
        layoutC = (LinearLayout) findViewById(R.id.layoutC);
        layoutD = (LinearLayout) findViewById(R.id.layoutD);
        layoutE = (LinearLayout) findViewById(R.id.layoutE);
        layoutF = (LinearLayout) findViewById(R.id.layoutF);
        layoutG = (LinearLayout) findViewById(R.id.layoutG);


        chk_A1 = (CheckBox) findViewById(R.id.chk_A1);
        chk_A2 = (CheckBox) findViewById(R.id.chk_A2);
        chk_A3 = (CheckBox) findViewById(R.id.chk_A3);
        chk_A1.setOnCheckedChangeListener(this);
        chk_A2.setOnCheckedChangeListener(this);
        chk_A3.setOnCheckedChangeListener(this);


        chk_B1 = (CheckBox) findViewById(R.id.chk_B1);
        chk_B2 = (CheckBox) findViewById(R.id.chk_B2);
        chk_B3 = (CheckBox) findViewById(R.id.chk_B3);
        chk_B4 = (CheckBox) findViewById(R.id.chk_B4);
        chk_B5 = (CheckBox) findViewById(R.id.chk_B5);
        chk_B1.setOnCheckedChangeListener(this);
        chk_B2.setOnCheckedChangeListener(this);
        chk_B3.setOnCheckedChangeListener(this);
        chk_B4.setOnCheckedChangeListener(this);
        chk_B5.setOnCheckedChangeListener(this);


        chk_C1 = (CheckBox) findViewById(R.id.chk_C1);
        chk_C2 = (CheckBox) findViewById(R.id.chk_C2);
        chk_C3 = (CheckBox) findViewById(R.id.chk_C3);
        // chk_E4, chk_F2 and chk_F3 belong to sections E and F, which otherwise use step images.
        // Their changes route to CalcE and CalcF.
        chk_E4 = (CheckBox) findViewById(R.id.chk_E4);
        chk_F2 = (CheckBox) findViewById(R.id.chk_F2);
        chk_F3 = (CheckBox) findViewById(R.id.chk_F3);
        chk_C1.setOnCheckedChangeListener(this);
        chk_C2.setOnCheckedChangeListener(this);
        chk_C3.setOnCheckedChangeListener(this);
        chk_E4.setOnCheckedChangeListener(this);
        chk_F2.setOnCheckedChangeListener(this);
        chk_F3.setOnCheckedChangeListener(this);


        img_D1 = (ImageView) findViewById(R.id.img_D1);
        img_D2 = (ImageView) findViewById(R.id.img_D2);
        img_D3 = (ImageView) findViewById(R.id.img_D3);
        img_D4 = (ImageView) findViewById(R.id.img_D4);
        img_D5 = (ImageView) findViewById(R.id.img_D5);
        img_E1 = (ImageView) findViewById(R.id.img_E1);
        img_E2 = (ImageView) findViewById(R.id.img_E2);
        img_E3 = (ImageView) findViewById(R.id.img_E3);
        img_D1.setOnClickListener(this);
        img_D2.setOnClickListener(this);
        img_D3.setOnClickListener(this);
        img_D4.setOnClickListener(this);
        img_D5.setOnClickListener(this);
        img_E1.setOnClickListener(this);
        img_E2.setOnClickListener(this);
        img_E3.setOnClickListener(this);

        img_F1 = (ImageView) findViewById(R.id.img_F1);
        img_F4 = (ImageView) findViewById(R.id.img_F4);
        img_G1 = (ImageView) findViewById(R.id.img_G1);
        img_G2 = (ImageView) findViewById(R.id.img_G2);
        img_F1.setOnClickListener(this);
        img_F4.setOnClickListener(this);
        img_G1.setOnClickListener(this);
        img_G2.setOnClickListener(this);

        img_bottom = (ImageView) findViewById(R.id.imageView);
        img_bottom.setOnClickListener(this);

        mAdView = (AdView) findViewById(R.id.adView);

        // A missing PREMIUM preference counts as false, so ads load by default.
        Boolean premium = GetPremium();

        if (!premium) {

            // When the flag is set, a configured image banner is shown in img_bottom instead of
            // the AdMob view, and the impression is reported to the server. Otherwise AdMob is
            // used.
            if (AppConfig.BOTTOM_AD_AVAILABLE) {

                if (isNetworkAvailable()) {
                    try {

                        // "NA" acts as the no-ad marker, and together with the null and empty
                        // checks it skips the banner. A URL of 5 characters or fewer is also
                        // skipped below.
                        if (AppConfig.BOTTOM_AD_IMAGE_URL != null &&
                                !AppConfig.BOTTOM_AD_IMAGE_URL.equals("NA") &&
                                AppConfig.BOTTOM_AD_IMAGE_URL.length() > 0) {

                            String adURL = AppConfig.BOTTOM_AD_IMAGE_URL;

                            if (adURL.length() > 5) {

                                // The impression is logged once per screen creation, before the
                                // image has actually loaded. The 3 is the ad unit number sent to
                                // the server.
                                LogAdvertisement("I", 3, AppConfig.BOTTOM_AD_IMAGE_URL, AppConfig.BOTTOM_AD_NAV_URL, "SKILL_UPPER_LIMB");

                                // Disk caching is off, so the image is fetched again each time,
                                // and the bottom_bar drawable shows until it arrives.
                                Glide.with(getApplicationContext())
                                        .load(adURL)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .placeholder(R.drawable.bottom_bar)
                                        .into(img_bottom);
                            }
                        }
                    } catch (Exception e) {
                        // Any exception from the ad setup is logged and swallowed, so a failed
                        // banner does not stop the screen from opening.
                        Log.e("error", e.getMessage());
                    }
                }

            } else {

                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
                // Each listener callback below increments a counter in the default
                // SharedPreferences under its own key, read-modify-commit, so counts accumulate
                // across screens and launches.
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {

                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        int countAnalytics = prefs.getInt("LOADED", 0);
                        countAnalytics = countAnalytics + 1;
                        editor.putInt("LOADED", countAnalytics);
                        editor.commit();
                    }

                    @Override
                    public void onAdClosed() {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        int countAnalytics = prefs.getInt("CLOSED", 0);
                        countAnalytics = countAnalytics + 1;
                        editor.putInt("CLOSED", countAnalytics);
                        editor.commit();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        // Only error codes 0 to 3 have counters. Any other code still reaches
                        // commit with no change staged.
                        if (errorCode == 0) {
                            int countAnalytics = prefs.getInt("FAIL_0", 0);
                            countAnalytics = countAnalytics + 1;
                            editor.putInt("FAIL_0", countAnalytics);
                        } else if (errorCode == 1) {
                            int countAnalytics = prefs.getInt("FAIL_1", 0);
                            countAnalytics = countAnalytics + 1;
                            editor.putInt("FAIL_1", countAnalytics);
                        } else if (errorCode == 2) {
                            int countAnalytics = prefs.getInt("FAIL_2", 0);
                            countAnalytics = countAnalytics + 1;
                            editor.putInt("FAIL_2", countAnalytics);
                        } else if (errorCode == 3) {
                            int countAnalytics = prefs.getInt("FAIL_3", 0);
                            countAnalytics = countAnalytics + 1;
                            editor.putInt("FAIL_3", countAnalytics);
                        }

                        editor.commit();

                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();

                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        int countAnalytics = prefs.getInt("OPENED", 0);
                        countAnalytics = countAnalytics + 1;
                        editor.putInt("OPENED", countAnalytics);
                        editor.commit();
                    }
                });
            }
        }
    }


    /**
     * A new CountDownTimer ticks every second from the given length. Both callbacks check
     * progress, so a timer that a stop or destroy has logically halted does nothing on its
     * remaining callbacks.
     */
    private void SetTimer(long durationInMillis) {

        countTimer = new CountDownTimer(durationInMillis, 1000) {
            public void onTick(long millisUntilFinished) {

                if (progress) {
                    // The remaining time is saved on every tick, so a resume after "No" restarts
                    // from the last full tick rather than from the full allocation.
                    millisFinished = millisUntilFinished;
                    timer.setText(FormatTime(millisUntilFinished));
                }
            }

            public void onFinish() {
                if (progress) {
                    // progress is cleared before the summary opens, so later callbacks cannot open
                    // it a second time.
                    progress = false;
                    timer.setText(FormatTime(0));
                    ShowSummaryDialog();
                }
            }
        }.start();
    }

    /**
     * Formats milliseconds as zero-padded minutes and seconds. For example, 125000 becomes 125
     * seconds and "02:05". Minutes are not wrapped at 60, so 3600000 gives "60:00".
     */
    private String FormatTime(long millis) {
        long seconds = millis / 1000;
        return String.format("%02d", seconds / 60)
                + ":" +
                String.format("%02d", seconds % 60);
    }


    @Override
    public void onClick(View v) {

        // Each step image cycles through the scores 0, 1, 2, 3 and back to 0
        if (v == img_D1 && !lockLayout) {

            // The image and mark change together in one branch, so the drawable always matches the
            // stored score. The section label is then recomputed.
            if (markD1 == 0) {
                img_D1.setImageResource(R.drawable.check_step_1);
                markD1 = 1;
            } else if (markD1 == 1) {
                img_D1.setImageResource(R.drawable.check_step_2);
                markD1 = 2;
            } else if (markD1 == 2) {
                img_D1.setImageResource(R.drawable.check_step_3);
                markD1 = 3;
            } else if (markD1 == 3) {
                img_D1.setImageResource(R.drawable.check_step_0);
                markD1 = 0;
            }

            CalcD();

        } else if (v == img_D2 && !lockLayout) {

            if (markD2 == 0) {
                img_D2.setImageResource(R.drawable.check_step_1);
                markD2 = 1;
            } else if (markD2 == 1) {
                img_D2.setImageResource(R.drawable.check_step_2);
                markD2 = 2;
            } else if (markD2 == 2) {
                img_D2.setImageResource(R.drawable.check_step_3);
                markD2 = 3;
            } else if (markD2 == 3) {
                img_D2.setImageResource(R.drawable.check_step_0);
                markD2 = 0;
            }

            CalcD();

        } else if (v == img_D3 && !lockLayout) {

            if (markD3 == 0) {
                img_D3.setImageResource(R.drawable.check_step_1);
                markD3 = 1;
            } else if (markD3 == 1) {
                img_D3.setImageResource(R.drawable.check_step_2);
                markD3 = 2;
            } else if (markD3 == 2) {
                img_D3.setImageResource(R.drawable.check_step_3);
                markD3 = 3;
            } else if (markD3 == 3) {
                img_D3.setImageResource(R.drawable.check_step_0);
                markD3 = 0;
            }

            CalcD();

        } else if (v == img_D4 && !lockLayout) {

            if (markD4 == 0) {
                img_D4.setImageResource(R.drawable.check_step_1);
                markD4 = 1;
            } else if (markD4 == 1) {
                img_D4.setImageResource(R.drawable.check_step_2);
                markD4 = 2;
            } else if (markD4 == 2) {
                img_D4.setImageResource(R.drawable.check_step_3);
                markD4 = 3;
            } else if (markD4 == 3) {
                img_D4.setImageResource(R.drawable.check_step_0);
                markD4 = 0;
            }

            CalcD();

        } else if (v == img_D5 && !lockLayout) {

            if (markD5 == 0) {
                img_D5.setImageResource(R.drawable.check_step_1);
                markD5 = 1;
            } else if (markD5 == 1) {
                img_D5.setImageResource(R.drawable.check_step_2);
                markD5 = 2;
            } else if (markD5 == 2) {
                img_D5.setImageResource(R.drawable.check_step_3);
                markD5 = 3;
            } else if (markD5 == 3) {
                img_D5.setImageResource(R.drawable.check_step_0);
                markD5 = 0;
            }

            CalcD();

        } else if (v == img_E1 && !lockLayout) {

            if (markE1 == 0) {
                img_E1.setImageResource(R.drawable.check_step_1);
                markE1 = 1;
            } else if (markE1 == 1) {
                img_E1.setImageResource(R.drawable.check_step_2);
                markE1 = 2;
            } else if (markE1 == 2) {
                img_E1.setImageResource(R.drawable.check_step_3);
                markE1 = 3;
            } else if (markE1 == 3) {
                img_E1.setImageResource(R.drawable.check_step_0);
                markE1 = 0;
            }

            CalcE();

        } else if (v == img_E2 && !lockLayout) {

            if (markE2 == 0) {
                img_E2.setImageResource(R.drawable.check_step_1);
                markE2 = 1;
            } else if (markE2 == 1) {
                img_E2.setImageResource(R.drawable.check_step_2);
                markE2 = 2;
            } else if (markE2 == 2) {
                img_E2.setImageResource(R.drawable.check_step_3);
                markE2 = 3;
            } else if (markE2 == 3) {
                img_E2.setImageResource(R.drawable.check_step_0);
                markE2 = 0;
            }

            CalcE();

        } else if (v == img_E3 && !lockLayout) {

            if (markE3 == 0) {
                img_E3.setImageResource(R.drawable.check_step_1);
                markE3 = 1;
            } else if (markE3 == 1) {
                img_E3.setImageResource(R.drawable.check_step_2);
                markE3 = 2;
            } else if (markE3 == 2) {
                img_E3.setImageResource(R.drawable.check_step_3);
                markE3 = 3;
            } else if (markE3 == 3) {
                img_E3.setImageResource(R.drawable.check_step_0);
                markE3 = 0;
            }

            CalcE();

        } else if (v == img_F1 && !lockLayout) {

            if (markF1 == 0) {
                img_F1.setImageResource(R.drawable.check_step_1);
                markF1 = 1;
            } else if (markF1 == 1) {
                img_F1.setImageResource(R.drawable.check_step_2);
                markF1 = 2;
            } else if (markF1 == 2) {
                img_F1.setImageResource(R.drawable.check_step_3);
                markF1 = 3;
            } else if (markF1 == 3) {
                img_F1.setImageResource(R.drawable.check_step_0);
                markF1 = 0;
            }

            CalcF();

        } else if (v == img_F4 && !lockLayout) {

            if (markF4 == 0) {
                img_F4.setImageResource(R.drawable.check_step_1);
                markF4 = 1;
            } else if (markF4 == 1) {
                img_F4.setImageResource(R.drawable.check_step_2);
                markF4 = 2;
            } else if (markF4 == 2) {
                img_F4.setImageResource(R.drawable.check_step_3);
                markF4 = 3;
            } else if (markF4 == 3) {
                img_F4.setImageResource(R.drawable.check_step_0);
                markF4 = 0;
            }

            CalcF();

        } else if (v == img_G1 && !lockLayout) {

            if (markG1 == 0) {
                img_G1.setImageResource(R.drawable.check_step_1);
                markG1 = 1;
            } else if (markG1 == 1) {
                img_G1.setImageResource(R.drawable.check_step_2);
                markG1 = 2;
            } else if (markG1 == 2) {
                img_G1.setImageResource(R.drawable.check_step_3);
                markG1 = 3;
            } else if (markG1 == 3) {
                img_G1.setImageResource(R.drawable.check_step_0);
                markG1 = 0;
            }

            CalcG();

        } else if (v == img_G2 && !lockLayout) {

            if (markG2 == 0) {
                img_G2.setImageResource(R.drawable.check_step_1);
                markG2 = 1;
            } else if (markG2 == 1) {
                img_G2.setImageResource(R.drawable.check_step_2);
                markG2 = 2;
            } else if (markG2 == 2) {
                img_G2.setImageResource(R.drawable.check_step_3);
                markG2 = 3;
            } else if (markG2 == 3) {
                img_G2.setImageResource(R.drawable.check_step_0);
                markG2 = 0;
            }

            CalcG();

        } else if (v == imgback) {
            finish();
        } else if (v == layoutbtnStart || v == btnStart) {
            // Starting swaps the intro page for the checklist, shows the timer, and swaps the
            // start button for finish. progress is set after SetTimer, but the first tick comes a
            // second later, so it already sees true.
            scrollFirstPage.setVisibility(View.GONE);
            scrollExam.setVisibility(View.VISIBLE);
            layout_paneltimer.setVisibility(View.VISIBLE);
            SetTimer(millisAllocated);
            layoutbtnStart.setVisibility(View.GONE);
            layoutbtnFinish.setVisibility(View.VISIBLE);
            progress = true;
        } else if (v == layoutbtnFinish || v == btnFinish) {
            // The timer is stopped first, so the time does not run on while the confirm dialog is
            // open. The remaining time is kept in millisFinished for a possible resume.
            progress = false;
            countTimer.cancel();
            // In review mode the summary has already been shown and saved, so finish simply closes
            // the screen.
            if (!lockLayout) {
                showConfirmDialog();
            } else {
                finish();
            }
        } else if (v == layoutdbtnFinish || v == btndFinish) {
            summary_dialog.dismiss();
            finish();
        } else if (v == layoutdbtnReview || v == btndReview) {
            summary_dialog.dismiss();
            // After review the checklist stays visible but frozen, and the timer is no longer
            // running.
            SetLayoutLock();


        } else if (v == layoutbtnYes || v == btnYes) {
            // The summary is built from the marks as they stand and from millisFinished at the
            // moment the timer was cancelled.
            ShowSummaryDialog();
            confirmDialog.dismiss();
        } else if (v == layoutbtnNo || v == btnNo) {

            // Declining resumes the countdown by creating a new timer for the time that was left,
            // then closes the confirm dialog.
            progress = true;
            SetTimer(millisFinished);
            confirmDialog.dismiss();

        } else if (v == img_bottom) {
            // A tap on the bottom banner opens the advert link when one is configured.
            Navigate();
        }


    }
    /**
     * Disables every checkbox and sets the flag that the image branches of onClick check, so no
     * score can change after review begins.
     */
    private void SetLayoutLock(){
        lockLayout=true;

        chk_A1.setEnabled(false);
        chk_A2.setEnabled(false);
        chk_A3.setEnabled(false);
        chk_B1.setEnabled(false);
        chk_B2.setEnabled(false);
        chk_B3.setEnabled(false);
        chk_B4.setEnabled(false);
        chk_B5.setEnabled(false);
        chk_C1.setEnabled(false);
        chk_C2.setEnabled(false);
        chk_C3.setEnabled(false);
        chk_E4.setEnabled(false);
        chk_F2.setEnabled(false);
        chk_F3.setEnabled(false);

    }
    /**
     * A fresh non-cancellable dialog is built on every call, and its four controls are wired back
     * to onClick, so only Yes or No can close it.
     */
    private void showConfirmDialog() {
        confirmDialog = new Dialog(this, R.style.FullHeightDialog);

        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmDialog.setCancelable(false);
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setContentView(R.layout.dialog_confirm_finish);

        btnYes = (Button) confirmDialog.findViewById(R.id.btnYes);
        btnNo = (Button) confirmDialog.findViewById(R.id.btnNo);
        layoutbtnYes = (RelativeLayout) confirmDialog.findViewById(R.id.layoutbtnYes);
        layoutbtnNo = (RelativeLayout) confirmDialog.findViewById(R.id.layoutbtnNo);
        layoutbtnYes.setOnClickListener(this);
        layoutbtnNo.setOnClickListener(this);
        btnYes.setOnClickListener(this);
        btnNo.setOnClickListener(this);
        confirmDialog.show();
    }

    /**
     * Turns raw section sums into weighted percentages, shows them with the elapsed time, and
     * saves a new best when the total is higher. It can run from the timer's onFinish or from the
     * confirm dialog's Yes.
     */
    private void ShowSummaryDialog() {

        summary_dialog = new Dialog(this, R.style.FullHeightDialog);

        summary_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        summary_dialog.setCancelable(false);
        summary_dialog.setCanceledOnTouchOutside(false);
        summary_dialog.setContentView(R.layout.skill_upperlimb_complete_layout);
        // FLAG_SECURE is set on the activity window, not only the dialog, so from this point the
        // whole screen is blocked from screenshots and is not shown in non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        TextView txtPrecentageA = (TextView) summary_dialog.findViewById(R.id.txtPrecentageA);
        TextView txtPrecentageB = (TextView) summary_dialog.findViewById(R.id.txtPrecentageB);
        TextView txtPrecentageC = (TextView) summary_dialog.findViewById(R.id.txtPrecentageC);
        TextView txtPrecentageD = (TextView) summary_dialog.findViewById(R.id.txtPrecentageD);
        TextView txtPrecentageE = (TextView) summary_dialog.findViewById(R.id.txtPrecentageE);
        TextView txtPrecentageF = (TextView) summary_dialog.findViewById(R.id.txtPrecentageF);
        TextView txtPrecentageG = (TextView) summary_dialog.findViewById(R.id.txtPrecentageG);
        TextView txtMarksA = (TextView) summary_dialog.findViewById(R.id.txtMarksA);
        TextView txtMarksB = (TextView) summary_dialog.findViewById(R.id.txtMarksB);
        TextView txtMarksC = (TextView) summary_dialog.findViewById(R.id.txtMarksC);
        TextView txtMarksD = (TextView) summary_dialog.findViewById(R.id.txtMarksD);
        TextView txtMarksE = (TextView) summary_dialog.findViewById(R.id.txtMarksE);
        TextView txtMarksF = (TextView) summary_dialog.findViewById(R.id.txtMarksF);
        TextView txtMarksG = (TextView) summary_dialog.findViewById(R.id.txtMarksG);
        TextView txtTotalTime = (TextView) summary_dialog.findViewById(R.id.txtTotalTime);
        TextView txtTotalPrecentage = (TextView) summary_dialog.findViewById(R.id.txtTotalPrecentage);
        TextView txtTotalMarks = (TextView) summary_dialog.findViewById(R.id.txtTotalMarks);

        layoutdbtnFinish = (RelativeLayout) summary_dialog.findViewById(R.id.layoutbtnFinish);
        btndFinish = (Button) summary_dialog.findViewById(R.id.btnFinish);
        btndFinish.setOnClickListener(this);
        layoutdbtnFinish.setOnClickListener(this);

        layoutdbtnReview = (RelativeLayout) summary_dialog.findViewById(R.id.layoutbtnReview);
        btndReview = (Button) summary_dialog.findViewById(R.id.btnReview);
        btndReview.setOnClickListener(this);
        layoutdbtnReview.setOnClickListener(this);

        // These are the fixed weights of the seven sections, and the lines below scale each raw
        // sum to them.
        txtPrecentageA.setText("5%");
        txtPrecentageB.setText("10%");
        txtPrecentageC.setText("15%");
        txtPrecentageD.setText("20%");
        txtPrecentageE.setText("15%");
        txtPrecentageF.setText("15%");
        txtPrecentageG.setText("20%");

        // Each section is its raw sum over its maximum, times its weight, rounded. For example, A
        // = 2 gives 2/3 × 5 ≈ 3.33, which rounds to 3, and D = 9 gives 9/15 × 20 = 12. Because of
        // rounding, the total can differ from the exact weighted sum by a few points.
        long markA = Math.round(((double) GetA() / 3) * 5);
        long markB = Math.round(((double) GetB() / 5) * 10);
        long markC = Math.round(((double) GetC() / 3) * 15);
        long markD = Math.round(((double) GetD() / 15) * 20);
        long markE = Math.round(((double) GetE() / 10) * 15);
        long markF = Math.round(((double) GetF() / 8) * 15);
        long markG = Math.round(((double) GetG() / 6) * 20);

        txtMarksA.setText("" + markA + "%");
        txtMarksB.setText("" + markB + "%");
        txtMarksC.setText("" + markC + "%");
        txtMarksD.setText("" + markD + "%");
        txtMarksE.setText("" + markE + "%");
        txtMarksF.setText("" + markF + "%");
        txtMarksG.setText("" + markG + "%");

        // The section weights 5, 10, 15, 20, 15, 15 and 20 add up to 100, so totalMarks runs from 0
        // to 100. Coordination (G) carries the share that gait has in the lower limb exam.
        long totalMarks = markA + markB + markC + markD + markE + markF + markG;
        // Elapsed time in whole seconds, plus one. For example, with 600000 allocated and 420000
        // left at the last tick, (180000 + 1000) / 1000 = 181 seconds, shown as "03:01".
        long timeSpent = ((millisAllocated - millisFinished) + 1000) / 1000;
        txtTotalTime.setText(FormatTime(timeSpent * 1000));
        txtTotalPrecentage.setText("");
        txtTotalMarks.setText("" + totalMarks + "%");


        // Only a strictly higher total replaces the best, so a tie keeps the old result even if it
        // was slower. The total and the seconds are stored as ints.
        if (p.getAccuracy() < totalMarks) {
            ShowToast("Congratulations! New Best Score", R.drawable.congratz_black);
            dao.UpdatePerformance(caseId, (int) totalMarks, (int) timeSpent);
        }

        // If the timer expires while the activity is paused, showing a dialog is postponed.
        // mIsFinish tells onResume to show it later.
        if (mIsRunning) {
            summary_dialog.show();
        } else {
            mIsFinish = true;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each checkbox sets its mark to 1 when checked and 0 when unchecked, then refreshes only
        // its own section label. Ids not listed fall through to default.
        switch (buttonView.getId()) {

            case R.id.chk_A1:
                if (isChecked) {
                    markA1 = 1;
                } else {
                    markA1 = 0;
                }
                CalcA();
                break;

            case R.id.chk_A2:
                if (isChecked) {
                    markA2 = 1;
                } else {
                    markA2 = 0;
                }
                CalcA();
                break;

            case R.id.chk_A3:
                if (isChecked) {
                    markA3 = 1;
                } else {
                    markA3 = 0;
                }
                CalcA();
                break;

            case R.id.chk_B1:
                if (isChecked) {
                    markB1 = 1;
                } else {
                    markB1 = 0;
                }
                CalcB();
                break;

            case R.id.chk_B2:
                if (isChecked) {
                    markB2 = 1;
                } else {
                    markB2 = 0;
                }
                CalcB();
                break;

            case R.id.chk_B3:
                if (isChecked) {
                    markB3 = 1;
                } else {
                    markB3 = 0;
                }
                CalcB();
                break;

            case R.id.chk_B4:
                if (isChecked) {
                    markB4 = 1;
                } else {
                    markB4 = 0;
                }
                CalcB();
                break;

            case R.id.chk_B5:
                if (isChecked) {
                    markB5 = 1;
                } else {
                    markB5 = 0;
                }
                CalcB();
                break;

            case R.id.chk_C1:
                if (isChecked) {
                    markC1 = 1;
                } else {
                    markC1 = 0;
                }
                CalcC();
                break;

            case R.id.chk_C2:
                if (isChecked) {
                    markC2 = 1;
                } else {
                    markC2 = 0;
                }
                CalcC();
                break;

            case R.id.chk_C3:
                if (isChecked) {
                    markC3 = 1;
                } else {
                    markC3 = 0;
                }
                CalcC();
                break;

            case R.id.chk_E4:
                if (isChecked) {
                    markE4 = 1;
                } else {
                    markE4 = 0;
                }
                CalcE();
                break;

            case R.id.chk_F2:
                if (isChecked) {
                    markF2 = 1;
                } else {
                    markF2 = 0;
                }
                CalcF();
                break;

            case R.id.chk_F3:
                if (isChecked) {
                    markF3 = 1;
                } else {
                    markF3 = 0;
                }
                CalcF();
                break;

            default:
                break;

        }

    }

    /**
     * Each Calc method only refreshes the on-screen label for one section from its Get sum. The
     * weighted result is computed separately in ShowSummaryDialog.
     */
    private void CalcA() {
        int mark = GetA();
        txtA.setText("(" + mark + "/3)");
    }

    private void CalcB() {
        int mark = GetB();
        txtB.setText("(" + mark + "/5)");
    }

    private void CalcC() {
        int mark = GetC();
        txtC.setText("(" + mark + "/3)");
    }

    private void CalcD() {
        int mark = GetD();
        txtD.setText("(" + mark + "/15)");
    }

    private void CalcE() {
        int mark = GetE();
        txtE.setText("(" + mark + "/10)");
    }

    private void CalcF() {
        int mark = GetF();
        txtF.setText("(" + mark + "/8)");
    }

    private void CalcG() {
        int mark = GetG();
        txtG.setText("(" + mark + "/6)");
    }

    /**
     * Each Get method sums the current marks of one section. The maximums 3, 5, 3, 15, 10, 8 and 6
     * follow from how many checkboxes (1 point each) and step images (3 points each) feed it.
     */
    private int GetA() {

        return markA1 +
                markA2 +
                markA3;
    }

    private int GetB() {

        return markB1 +
                markB2 +
                markB3 +
                markB4 +
                markB5;
    }

    private int GetC() {

        return markC1 +
                markC2 +
                markC3;
    }

    private int GetD() {

        return markD1 +
                markD2 +
                markD3 +
                markD4 +
                markD5;
    }

    private int GetE() {
        return markE1 +
                markE2 +
                markE3 +
                markE4;
    }

    private int GetF() {

        return markF1 +
                markF2 +
                markF3 +
                markF4;
    }

    private int GetG() {

        return markG1 +
                markG2;
    }


    /**
     * The unweighted sum of all sections has a maximum of 50.
     */
    private int GetTotal() {
        return GetA() +
                GetB() +
                GetC() +
                GetD() +
                GetE() +
                GetF() +
                GetG();
    }


    /**
     * Inflates a custom layout to show a short toast with an icon and a message.
     */
    private void ShowToast(String text, int image) {

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast_view, null);

        Toast toast = new Toast(getBaseContext());

        TextView txtToastText = (TextView) layout.findViewById(R.id.txtToastText);
        ImageView imgToastImage = (ImageView) layout.findViewById(R.id.imgToastImage);

        imgToastImage.setImageResource(image);

        txtToastText.setText(text);

        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    private Boolean GetPremium() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        // Missing means not premium.
        return prefs.getBoolean("PREMIUM", false);
    }

    @Override
    protected void onResume() {
        // mIsRunning is set before the check, and the deferred summary is shown only once, because
        // mIsFinish is cleared first.
        mIsRunning = true;
        if (mIsFinish) {
            mIsFinish = false;
            summary_dialog.show();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // While paused, ShowSummaryDialog defers showing the dialog instead of showing it.
        mIsRunning = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clearing progress first makes any callback still queued from the timer do nothing, then
        // the timer itself is cancelled if it was ever created.
        progress = false;
        if (countTimer != null) {
            countTimer.cancel();
        }
        super.onDestroy();
    }


    /**
     * Returns false when there is no active network or it is not connected. Both ad paths check it
     * before any network use.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Opens the banner's link in an external viewer and logs the click, but only when the image
     * URL passes the same checks as the banner and the link is longer than 5 characters.
     */
    private void Navigate() {
        try {
            if (isNetworkAvailable()) {
                if (AppConfig.BOTTOM_AD_IMAGE_URL != null &&
                        !AppConfig.BOTTOM_AD_IMAGE_URL.equals("NA") &&
                        AppConfig.BOTTOM_AD_IMAGE_URL.length() > 0 &&
                        AppConfig.BOTTOM_AD_NAV_URL.length() > 5) {

                    // The click is logged before the link is opened, so it is sent even if
                    // startActivity then fails.
                    LogAdvertisement("C", 3, AppConfig.BOTTOM_AD_IMAGE_URL, AppConfig.BOTTOM_AD_NAV_URL, "SKILL_UPPER_LIMB");

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.BOTTOM_AD_NAV_URL));
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            Log.e("error", e.getMessage());
        }
    }

    /**
     * Posts an advert event to the info endpoint and ignores the reply and any error. The action
     * "I" marks an impression, and any other value marks a click.
     */
    private void LogAdvertisement(final String action, final int ad_unit, final String imageURL, final String navURL, final String comment) {
        // Tag used to cancel the request
        String cancel_req_tag = "advertisement";

        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_GET_INFO, new Response.Listener<String>() {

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
                // Posting advertisement event parameters
                Map<String, String> params = new HashMap<String, String>();
                // These parameters are read when Volley builds the request body, not when the
                // request is created, so the DAO is queried at send time.
                params.put("email", dao.GetEmail());
                params.put("hash", dao.GetHash());

                if (action.equals("I")) {
                    params.put("tag", "ADVERTISEMENT_IMPRESSION");
                } else {
                    params.put("tag", "ADVERTISEMENT_CLICK");
                }

                params.put("ad_unit", String.valueOf(ad_unit));

                // A null or empty URL is sent as "NA", the same marker the banner checks treat as
                // no advert.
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

        // Waits 8000 ms per attempt and retries once with a backoff multiplier of 1.0, so the
        // timeout does not grow between attempts.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                8000,
                1,
                1.0f));

        // Adding request to request queue

        AppController.getInstance().addToRequestQueue(strReq, cancel_req_tag);
    }
}
