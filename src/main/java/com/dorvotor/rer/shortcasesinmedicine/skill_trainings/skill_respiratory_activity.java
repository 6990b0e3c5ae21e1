/*
 * Runs a timed respiratory skill checklist for the case whose id arrives in the launching intent,
 * then scores it and keeps the best result per case through AppUtilDAO. The start page shows the
 * stored best score and a seek bar for the duration. Start swaps to the exam page and starts a
 * CountDownTimer. Checkboxes count 0 or 1 and image steppers count 0 to 3, and every change
 * refreshes its section's running count. Finishing, or the timer running out, leads to a summary
 * dialog that converts section counts into weighted marks. Unless the user is premium, the bottom
 * bar shows either a custom image ad, whose impressions and clicks are posted with Volley, or an
 * AdMob banner.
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
 * Acts as the single click and checked-change listener for every view here, including buttons
 * inside the dialogs it creates, so onClick and onCheckedChanged tell sources apart by identity or
 * id.
 */
public class skill_respiratory_activity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Case id from the "CASE_ID" extra. It stays 0 when the intent carries no extras, and it keys
     * every AppUtilDAO lookup and the best-score update.
     */
    int caseId;
    /**
     * True only while a countdown should drive the UI; the timer callbacks ignore ticks and expiry
     * while it is false.
     */
    boolean progress = false;
    ImageView imgicon, imgback, img_bottom, img_B2, img_B3, img_B8, img_D1, img_D2, img_D3, img_D4, imgCaseIcon, img_F1, img_F2, img_F3, img_E1, img_E2;
    TextView txtTitle, txtHeader, timer, txtA, txtB, txtC, txtD, txtE, txtF, txtTimer, txtBest;
    CheckBox chk_A1, chk_A2, chk_A3, chk_B1, chk_B4, chk_B5, chk_B6, chk_B7, chk_C1, chk_C2, chk_C3, chk_C4, chk_F4;
    /**
     * Per-item scores. Only F4 has the explicit initializer, but int fields start at 0 anyway and
     * onCreate resets them all.
     */
    int A1, A2, A3, B1, B2, B3, B4, B5, B6, B7, B8, C1, C2, C3, C4, D1, D2, D3, D4, E1, E2, F1, F2, F3, F4 = 0;
    CountDownTimer countTimer;
    /**
     * millisFinished is the remaining time from the latest tick and millisAllocated is the full
     * duration; the summary's used time is derived from both.
     */
    long millisFinished, millisAllocated;
    ScrollView scrollExam, scrollFirstPage;
    RelativeLayout layoutbtnStart, layoutbtnFinish, layoutdbtnFinish, layoutdbtnReview, layout_paneltimer;
    LinearLayout layoutA, layoutB, layoutC, layoutD, layoutE, layoutF;
    Dialog confirmDialog, summary_dialog;
    Button btnStart, btnFinish, btndFinish, btndReview;
    private Button btnYes, btnNo;
    RelativeLayout layoutbtnYes, layoutbtnNo;
    private AdView mAdView;
    private AppUtilDAO dao;
    SeekBar seekbar_time;
    Performance p;
    /**
     * Set once the user chooses Review: it freezes checkboxes and steppers and turns the Finish
     * button into a plain exit.
     */
    Boolean lockLayout = false;
    /**
     * mIsRunning tracks whether the activity is between onResume and onPause; mIsFinish records a
     * summary that was built while paused and must be shown on resume.
     */
    boolean mIsRunning, mIsFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.skill_respiratory_layout);

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Without extras caseId keeps its default 0 and that id is still used for the DAO calls
        // below.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // get the case id from the launching intent
            caseId = extras.getInt("CASE_ID");
        }

        // Starts as visible so a summary produced before the first pause is shown at once.
        mIsFinish = false;
        mIsRunning = true;

        // Resets every item score so the section counts and marks start from zero.
        A1 = 0;
        A2 = 0;
        A3 = 0;
        B1 = 0;
        B2 = 0;
        B3 = 0;
        B4 = 0;
        B5 = 0;
        B6 = 0;
        B7 = 0;
        B8 = 0;
        C1 = 0;
        C2 = 0;
        C3 = 0;
        C4 = 0;
        D1 = 0;
        D2 = 0;
        D3 = 0;
        D4 = 0;
        E1 = 0;
        E2 = 0;
        F1 = 0;
        F2 = 0;
        F3 = 0;
        F4 = 0;

        //time is in milliseconds
        millisAllocated = AppConfig.EXAM_DURATION;
        dao = new AppUtilDAO(this);

        Toolbar myToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolBar);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("Skill Training");
        imgicon = (ImageView) findViewById(R.id.imgicon);
        imgicon.setImageResource(R.drawable.skill);
        imgback = (ImageView) findViewById(R.id.imgback);
        imgback.setOnClickListener(this);
        txtHeader = (TextView) findViewById(R.id.txtHeader);
        txtBest = (TextView) findViewById(R.id.txtBest);
        // Header text and case icon come from the DAO for the case id; the icon is looked up by
        // drawable name at runtime.
        txtHeader.setText(dao.getCaseName(caseId));

        imgCaseIcon = (ImageView) findViewById(R.id.imgCaseIcon);
        imgCaseIcon.setImageResource(getResources().getIdentifier(dao.getCaseImageRounded(caseId), "drawable", getPackageName()));
        // The stored performance is kept in p so ShowSummaryDialog can compare against the same
        // best accuracy shown here.
        p = dao.GetPerformance(caseId);
        // Duration is stored in seconds, hence the multiplication before FormatTime; for example
        // accuracy 80 and duration 145 give "Best - 80% in 02:25m".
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
        // The timer panel stays hidden until Start is pressed.
        layout_paneltimer.setVisibility(View.GONE);
        // The seek bar position counts minutes above a minimum of 3, so an allocation of 600000 ms
        // (10 minutes) gives position 7. It is set before the listener is attached, so this
        // initial position does not write back to AppConfig.
        seekbar_time.setProgress((int) ((millisAllocated / 60000) - 3));
        txtTimer.setText((millisAllocated / 60000) + " Mins");

        seekbar_time.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Declared on the listener but not read by any of its callbacks.
            int progressChangedValue = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Reverses the mapping above: position 7 becomes 10 minutes and 600000 ms.
                txtTimer.setText((progress + 3) + " Mins");
                // Writes the shared static in AppConfig as well as the local copy, so the chosen
                // duration also becomes the starting value the next time this screen reads
                // AppConfig.EXAM_DURATION.
                AppConfig.EXAM_DURATION = (progress + 3) * 60000;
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
        // Starting labels carry each section's maximum: A has 3 checkboxes; B has 5 checkboxes
        // plus 3 steppers of up to 3 (5 + 9 = 14); C has 4 checkboxes; D has 4 steppers (12); E
        // has 2 steppers (6); F has 3 steppers plus one checkbox (10).
        txtA.setText("0/3");
        txtB.setText("0/14");
        txtC.setText("0/4");
        txtD.setText("0/12");
        txtE.setText("0/6");
        txtF.setText("0/10");

        layoutA = (LinearLayout) findViewById(R.id.layoutA);
        layoutB = (LinearLayout) findViewById(R.id.layoutB);
        layoutC = (LinearLayout) findViewById(R.id.layoutC);
        layoutD = (LinearLayout) findViewById(R.id.layoutD);
        layoutE = (LinearLayout) findViewById(R.id.layoutE);
        layoutF = (LinearLayout) findViewById(R.id.layoutF);

        // Checkbox items score 1 when checked and 0 when not, through onCheckedChanged.
        chk_A1 = (CheckBox) findViewById(R.id.chk_A1);
        chk_A2 = (CheckBox) findViewById(R.id.chk_A2);
        chk_A3 = (CheckBox) findViewById(R.id.chk_A3);
        chk_A1.setOnCheckedChangeListener(this);
        chk_A2.setOnCheckedChangeListener(this);
        chk_A3.setOnCheckedChangeListener(this);

        chk_B1 = (CheckBox) findViewById(R.id.chk_B1);
        chk_B4 = (CheckBox) findViewById(R.id.chk_B4);
        chk_B5 = (CheckBox) findViewById(R.id.chk_B5);
        chk_B6 = (CheckBox) findViewById(R.id.chk_B6);
        chk_B7 = (CheckBox) findViewById(R.id.chk_B7);
        chk_B1.setOnCheckedChangeListener(this);
        chk_B4.setOnCheckedChangeListener(this);
        chk_B5.setOnCheckedChangeListener(this);
        chk_B6.setOnCheckedChangeListener(this);
        chk_B7.setOnCheckedChangeListener(this);

        chk_C1 = (CheckBox) findViewById(R.id.chk_C1);
        chk_C2 = (CheckBox) findViewById(R.id.chk_C2);
        chk_C3 = (CheckBox) findViewById(R.id.chk_C3);
        chk_C4 = (CheckBox) findViewById(R.id.chk_C4);
        chk_F4 = (CheckBox) findViewById(R.id.chk_F4);
        chk_C1.setOnCheckedChangeListener(this);
        chk_C2.setOnCheckedChangeListener(this);
        chk_C3.setOnCheckedChangeListener(this);
        chk_C4.setOnCheckedChangeListener(this);
        chk_F4.setOnCheckedChangeListener(this);

        // Stepper images cycle through four states on each tap, through onClick.
        img_B2 = (ImageView) findViewById(R.id.img_B2);
        img_B3 = (ImageView) findViewById(R.id.img_B3);
        img_B8 = (ImageView) findViewById(R.id.img_B8);
        img_B2.setOnClickListener(this);
        img_B3.setOnClickListener(this);
        img_B8.setOnClickListener(this);

        img_D1 = (ImageView) findViewById(R.id.img_D1);
        img_D2 = (ImageView) findViewById(R.id.img_D2);
        img_D3 = (ImageView) findViewById(R.id.img_D3);
        img_D4 = (ImageView) findViewById(R.id.img_D4);
        img_D1.setOnClickListener(this);
        img_D2.setOnClickListener(this);
        img_D3.setOnClickListener(this);
        img_D4.setOnClickListener(this);

        img_E1 = (ImageView) findViewById(R.id.img_E1);
        img_E2 = (ImageView) findViewById(R.id.img_E2);
        img_E1.setOnClickListener(this);
        img_E2.setOnClickListener(this);

        img_F1 = (ImageView) findViewById(R.id.img_F1);
        img_F2 = (ImageView) findViewById(R.id.img_F2);
        img_F3 = (ImageView) findViewById(R.id.img_F3);
        img_F1.setOnClickListener(this);
        img_F2.setOnClickListener(this);
        img_F3.setOnClickListener(this);

        // The bottom image doubles as the custom ad banner and opens its link when tapped.
        img_bottom = (ImageView) findViewById(R.id.imageView);
        img_bottom.setOnClickListener(this);

        // load adView
        mAdView = (AdView) findViewById(R.id.adView);
        // Ads are skipped entirely when the "PREMIUM" preference is true; it defaults to false.
        if (GetPremium() == false) {
            // AD LOADER
            if (AppConfig.BOTTOM_AD_AVAILABLE) {
                // With no connected network the custom ad is not loaded, so the placeholder in the
                // layout remains.
                if (isNetworkAvailable()) {
                    String imagePath = AppConfig.BOTTOM_AD_IMAGE_URL;
                    // "NA" works as a marker for no custom ad image, the same as null or empty.
                    if (imagePath != null && imagePath.equals("NA") == false && imagePath.length() > 0) {
                        try {
                            String url = AppConfig.BOTTOM_AD_IMAGE_URL;
                            if (url.length() > 5) {
                                // Each load attempt of the custom image is logged as an impression
                                // ("I") for ad unit 3 before Glide starts loading.
                                LogAdvertisement("I", 3, AppConfig.BOTTOM_AD_IMAGE_URL, AppConfig.BOTTOM_AD_NAV_URL, "SKILL_RESPIRATORY");
                                // Disk caching is off, so the image is fetched from the network on
                                // each load; the bottom_bar drawable shows until it arrives.
                                Glide
                                        .with(getApplicationContext())
                                        .load(url)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .placeholder(R.drawable.bottom_bar)
                                        .into(img_bottom);
                            }// check for length
                        } catch (Exception e) {
                            Log.e("error", e.getMessage());
                        }
                    }// check for empty or null image path
                }
            } else {
                // AD SENSE
                AdRequest adRequest = new AdRequest.Builder().build();
                // The listener is attached after loadAd is called, and each callback bumps a
                // counter in the default SharedPreferences.
                mAdView.loadAd(adRequest);
                mAdView.setAdListener(new AdListener() {
                    public void onAdLoaded() {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        // Read, increment and write back: a count of 4 becomes 5. commit writes
                        // synchronously before returning.
                        editor.putInt("LOADED", prefs.getInt("LOADED", 0) + 1);
                        editor.commit();
                    }

                    public void onAdClosed() {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("CLOSED", prefs.getInt("CLOSED", 0) + 1);
                        editor.commit();
                    }

                    // Only error codes 0 to 3 have counters; any other code reaches commit with no
                    // change.
                    public void onAdFailedToLoad(int errorCode) {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        // Code to be executed when an ad request fails.
                        if (errorCode == 0)
                            editor.putInt("FAIL_0", prefs.getInt("FAIL_0", 0) + 1);
                        else if (errorCode == 1)
                            editor.putInt("FAIL_1", prefs.getInt("FAIL_1", 0) + 1);
                        else if (errorCode == 2)
                            editor.putInt("FAIL_2", prefs.getInt("FAIL_2", 0) + 1);
                        else if (errorCode == 3)
                            editor.putInt("FAIL_3", prefs.getInt("FAIL_3", 0) + 1);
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
                        // Code to be executed when the user has left the app.
                    }
                });
            }
        }
    }

    /**
     * Starts a new one-second-interval countdown from millis; each call replaces countTimer, so
     * the old timer must already be cancelled to avoid two timers running.
     */
    private void SetTimer(long millis) {
        countTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks are ignored when progress is false, so millisFinished freezes at the last
                // value seen while the exam was active.
                if (progress) {
                    millisFinished = millisUntilFinished;
                    timer.setText(FormatTime(millisFinished));
                }
            }

            @Override
            public void onFinish() {
                // The progress check makes expiry act once and only while the exam is active.
                // Clearing progress first keeps later callbacks from showing the summary a second
                // time.
                if (progress) {
                    progress = false;
                    timer.setText(FormatTime(0L));
                    // On time-out the summary opens directly, with no confirmation dialog.
                    ShowSummaryDialog();
                }
            }

        };
        countTimer.start();
    }

    /**
     * Converts milliseconds to "mm:ss" with integer division: 125000 ms is 125 s, which gives
     * "02:05". Minutes are not capped, so 3600000 ms gives "60:00".
     */
    private String FormatTime(long millis) {
        String output = "00:00";
        long seconds = millis / 1000;
        long minutes = seconds / 60;
        seconds = seconds % 60;
        output = String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
        return output;
    }

    /**
     * Dispatches every tap. Steppers are ignored once lockLayout is set, back cancels any timer
     * and closes the screen, and Start opens the exam. Finish pauses and asks for confirmation, or
     * exits after review. The dialog buttons either show the summary, resume the countdown, close
     * the screen or enter review mode.
     */
    @Override
    public void onClick(View v) {
        // image steps
        if (v == img_B2 && lockLayout == false) {
            // Each tap cycles a stepper 0 → 1 → 2 → 3 → 0 and swaps in the matching check_step
            // drawable. Three taps on B2 add 3 to section B, and a fourth tap takes those 3 away
            // again.
            if (B2 == 0) {
                img_B2.setImageResource(R.drawable.check_step_1);
                B2 = 1;
            } else if (B2 == 1) {
                img_B2.setImageResource(R.drawable.check_step_2);
                B2 = 2;
            } else if (B2 == 2) {
                img_B2.setImageResource(R.drawable.check_step_3);
                B2 = 3;
            } else if (B2 == 3) {
                img_B2.setImageResource(R.drawable.check_step_0);
                B2 = 0;
            }
            CalcB();
        } else if (v == img_B3 && lockLayout == false) {
            if (B3 == 0) {
                img_B3.setImageResource(R.drawable.check_step_1);
                B3 = 1;
            } else if (B3 == 1) {
                img_B3.setImageResource(R.drawable.check_step_2);
                B3 = 2;
            } else if (B3 == 2) {
                img_B3.setImageResource(R.drawable.check_step_3);
                B3 = 3;
            } else if (B3 == 3) {
                img_B3.setImageResource(R.drawable.check_step_0);
                B3 = 0;
            }
            CalcB();
        } else if (v == img_B8 && lockLayout == false) {
            if (B8 == 0) {
                img_B8.setImageResource(R.drawable.check_step_1);
                B8 = 1;
            } else if (B8 == 1) {
                img_B8.setImageResource(R.drawable.check_step_2);
                B8 = 2;
            } else if (B8 == 2) {
                img_B8.setImageResource(R.drawable.check_step_3);
                B8 = 3;
            } else if (B8 == 3) {
                img_B8.setImageResource(R.drawable.check_step_0);
                B8 = 0;
            }
            CalcB();
        } else if (v == img_D1 && lockLayout == false) {
            if (D1 == 0) {
                img_D1.setImageResource(R.drawable.check_step_1);
                D1 = 1;
            } else if (D1 == 1) {
                img_D1.setImageResource(R.drawable.check_step_2);
                D1 = 2;
            } else if (D1 == 2) {
                img_D1.setImageResource(R.drawable.check_step_3);
                D1 = 3;
            } else if (D1 == 3) {
                img_D1.setImageResource(R.drawable.check_step_0);
                D1 = 0;
            }
            CalcD();
        } else if (v == img_D2 && lockLayout == false) {
            if (D2 == 0) {
                img_D2.setImageResource(R.drawable.check_step_1);
                D2 = 1;
            } else if (D2 == 1) {
                img_D2.setImageResource(R.drawable.check_step_2);
                D2 = 2;
            } else if (D2 == 2) {
                img_D2.setImageResource(R.drawable.check_step_3);
                D2 = 3;
            } else if (D2 == 3) {
                img_D2.setImageResource(R.drawable.check_step_0);
                D2 = 0;
            }
            CalcD();
        } else if (v == img_D3 && lockLayout == false) {
            if (D3 == 0) {
                img_D3.setImageResource(R.drawable.check_step_1);
                D3 = 1;
            } else if (D3 == 1) {
                img_D3.setImageResource(R.drawable.check_step_2);
                D3 = 2;
            } else if (D3 == 2) {
                img_D3.setImageResource(R.drawable.check_step_3);
                D3 = 3;
            } else if (D3 == 3) {
                img_D3.setImageResource(R.drawable.check_step_0);
                D3 = 0;
            }
            CalcD();
        } else if (v == img_D4 && lockLayout == false) {
            if (D4 == 0) {
                img_D4.setImageResource(R.drawable.check_step_1);
                D4 = 1;
            } else if (D4 == 1) {
                img_D4.setImageResource(R.drawable.check_step_2);
                D4 = 2;
            } else if (D4 == 2) {
                img_D4.setImageResource(R.drawable.check_step_3);
                D4 = 3;
            } else if (D4 == 3) {
                img_D4.setImageResource(R.drawable.check_step_0);
                D4 = 0;
            }
            CalcD();
        } else if (v == img_E1 && lockLayout == false) {
            if (E1 == 0) {
                img_E1.setImageResource(R.drawable.check_step_1);
                E1 = 1;
            } else if (E1 == 1) {
                img_E1.setImageResource(R.drawable.check_step_2);
                E1 = 2;
            } else if (E1 == 2) {
                img_E1.setImageResource(R.drawable.check_step_3);
                E1 = 3;
            } else if (E1 == 3) {
                img_E1.setImageResource(R.drawable.check_step_0);
                E1 = 0;
            }
            CalcE();
        } else if (v == img_E2 && lockLayout == false) {
            if (E2 == 0) {
                img_E2.setImageResource(R.drawable.check_step_1);
                E2 = 1;
            } else if (E2 == 1) {
                img_E2.setImageResource(R.drawable.check_step_2);
                E2 = 2;
            } else if (E2 == 2) {
                img_E2.setImageResource(R.drawable.check_step_3);
                E2 = 3;
            } else if (E2 == 3) {
                img_E2.setImageResource(R.drawable.check_step_0);
                E2 = 0;
            }
            CalcE();
        } else if (v == img_F1 && lockLayout == false) {
            if (F1 == 0) {
                img_F1.setImageResource(R.drawable.check_step_1);
                F1 = 1;
            } else if (F1 == 1) {
                img_F1.setImageResource(R.drawable.check_step_2);
                F1 = 2;
            } else if (F1 == 2) {
                img_F1.setImageResource(R.drawable.check_step_3);
                F1 = 3;
            } else if (F1 == 3) {
                img_F1.setImageResource(R.drawable.check_step_0);
                F1 = 0;
            }
            CalcF();
        } else if (v == img_F2 && lockLayout == false) {
            if (F2 == 0) {
                img_F2.setImageResource(R.drawable.check_step_1);
                F2 = 1;
            } else if (F2 == 1) {
                img_F2.setImageResource(R.drawable.check_step_2);
                F2 = 2;
            } else if (F2 == 2) {
                img_F2.setImageResource(R.drawable.check_step_3);
                F2 = 3;
            } else if (F2 == 3) {
                img_F2.setImageResource(R.drawable.check_step_0);
                F2 = 0;
            }
            CalcF();
        } else if (v == img_F3 && lockLayout == false) {
            if (F3 == 0) {
                img_F3.setImageResource(R.drawable.check_step_1);
                F3 = 1;
            } else if (F3 == 1) {
                img_F3.setImageResource(R.drawable.check_step_2);
                F3 = 2;
            } else if (F3 == 2) {
                img_F3.setImageResource(R.drawable.check_step_3);
                F3 = 3;
            } else if (F3 == 3) {
                img_F3.setImageResource(R.drawable.check_step_0);
                F3 = 0;
            }
            CalcF();
        } else if (v == imgback) {
            // Clearing progress before cancelling makes any callback still queued from the timer a
            // no-op.
            progress = false;
            if (countTimer != null)
                countTimer.cancel();
            finish();
        } else if (v == layoutbtnStart || v == btnStart) {
            // Hides the start page, shows the exam and timer panel, and starts the countdown at
            // the currently selected duration.
            scrollFirstPage.setVisibility(View.GONE);
            scrollExam.setVisibility(View.VISIBLE);
            layout_paneltimer.setVisibility(View.VISIBLE);
            SetTimer(millisAllocated);
            layoutbtnStart.setVisibility(View.GONE);
            layoutbtnFinish.setVisibility(View.VISIBLE);
            progress = true;
        } else if (v == layoutbtnFinish || v == btnFinish) {
            // Stops the countdown while the confirmation is open; millisFinished keeps the
            // remaining time for the No branch.
            progress = false;
            countTimer.cancel();
            // After review mode the checklist is read-only, so Finish closes the screen without
            // asking again.
            if (lockLayout == false)
                showConfirmDialog();
            else finish();
        } else if (v == layoutdbtnFinish || v == btndFinish) {
            summary_dialog.dismiss();
            finish();
        } else if (v == layoutdbtnReview || v == btndReview) {
            // Review keeps the screen open with the scored answers visible but frozen.
            summary_dialog.dismiss();
            SetLayoutLock();
        } else if (v == layoutbtnYes || v == btnYes) {
            // Yes goes straight to scoring; the summary is built before the confirmation dialog is
            // removed.
            ShowSummaryDialog();
            confirmDialog.dismiss();
        } else if (v == layoutbtnNo || v == btnNo) {
            // resume the countdown from the remaining time
            progress = true;
            // No restarts counting from the remaining time saved at the last tick, with progress
            // set first so the new timer's ticks take effect.
            SetTimer(millisFinished);
            confirmDialog.dismiss();
        } else if (v == img_bottom) {
            Navigate();
        }
    }

    /**
     * Freezes the answers for review. Only the checkboxes are disabled here, because the stepper
     * images are blocked by the lockLayout test in onClick.
     */
    private void SetLayoutLock() {

        lockLayout = true;

        chk_A1.setEnabled(false);
        chk_A2.setEnabled(false);
        chk_A3.setEnabled(false);
        chk_B1.setEnabled(false);
        chk_B4.setEnabled(false);
        chk_B5.setEnabled(false);
        chk_B6.setEnabled(false);
        chk_B7.setEnabled(false);
        chk_C1.setEnabled(false);
        chk_C2.setEnabled(false);
        chk_C3.setEnabled(false);
        chk_C4.setEnabled(false);
        chk_F4.setEnabled(false);
    }

    /**
     * Builds a new confirmation dialog on each call and wires its Yes and No views back to this
     * activity's onClick. The button fields are replaced each time, so they always point at the
     * latest dialog.
     */
    private void showConfirmDialog() {
        confirmDialog = new Dialog(this, R.style.FullHeightDialog);
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With cancel and outside-touch dismissal off, the dialog closes only through Yes or No.
        confirmDialog.setCancelable(false);
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setContentView(R.layout.dialog_confirm_finish);
        btnYes = confirmDialog.findViewById(R.id.btnYes);
        btnNo = confirmDialog.findViewById(R.id.btnNo);
        layoutbtnYes = confirmDialog.findViewById(R.id.layoutbtnYes);
        layoutbtnNo = confirmDialog.findViewById(R.id.layoutbtnNo);
        layoutbtnYes.setOnClickListener(this);
        layoutbtnNo.setOnClickListener(this);
        btnYes.setOnClickListener(this);
        btnNo.setOnClickListener(this);
        confirmDialog.show();
    }

    /**
     * Scores the attempt. It converts each section's raw count into weighted marks, shows used
     * time and total, saves a new best, and shows the dialog or defers it when the activity is
     * paused.
     */
    private void ShowSummaryDialog() {
        summary_dialog = new Dialog(this, R.style.FullHeightDialog);
        summary_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        summary_dialog.setCancelable(false);
        summary_dialog.setCanceledOnTouchOutside(false);
        summary_dialog.setContentView(R.layout.skill_respiratory_complete_layout);
        // FLAG_SECURE is set on the activity window, not the dialog, and it stays on for the rest
        // of the screen's life, which prevents screenshots of that window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        TextView txtPrecentageA = (TextView) summary_dialog.findViewById(R.id.txtPrecentageA);
        TextView txtPrecentageB = (TextView) summary_dialog.findViewById(R.id.txtPrecentageB);
        TextView txtPrecentageC = (TextView) summary_dialog.findViewById(R.id.txtPrecentageC);
        TextView txtPrecentageD = (TextView) summary_dialog.findViewById(R.id.txtPrecentageD);
        TextView txtPrecentageE = (TextView) summary_dialog.findViewById(R.id.txtPrecentageE);
        TextView txtPrecentageF = (TextView) summary_dialog.findViewById(R.id.txtPrecentageF);

        TextView txtMarksA = (TextView) summary_dialog.findViewById(R.id.txtMarksA);
        TextView txtMarksB = (TextView) summary_dialog.findViewById(R.id.txtMarksB);
        TextView txtMarksC = (TextView) summary_dialog.findViewById(R.id.txtMarksC);
        TextView txtMarksD = (TextView) summary_dialog.findViewById(R.id.txtMarksD);
        TextView txtMarksE = (TextView) summary_dialog.findViewById(R.id.txtMarksE);
        TextView txtMarksF = (TextView) summary_dialog.findViewById(R.id.txtMarksF);

        TextView txtTotalTime = (TextView) summary_dialog.findViewById(R.id.txtTotalTime);
        TextView txtTotalPrecentage = (TextView) summary_dialog.findViewById(R.id.txtTotalPrecentage);
        TextView txtTotalMarks = (TextView) summary_dialog.findViewById(R.id.txtTotalMarks);

        layoutdbtnFinish = summary_dialog.findViewById(R.id.layoutbtnFinish);
        btndFinish = summary_dialog.findViewById(R.id.btnFinish);
        btndFinish.setOnClickListener(this);
        layoutdbtnFinish.setOnClickListener(this);
        layoutdbtnReview = summary_dialog.findViewById(R.id.layoutbtnReview);
        btndReview = summary_dialog.findViewById(R.id.btnReview);
        btndReview.setOnClickListener(this);
        layoutdbtnReview.setOnClickListener(this);

        // The section weights add up to 100, so the total below is a percentage.
        txtPrecentageA.setText("5%");
        txtPrecentageB.setText("15%");
        txtPrecentageC.setText("10%");
        txtPrecentageD.setText("25%");
        txtPrecentageE.setText("20%");
        txtPrecentageF.setText("25%");

        long usedTime = 0;

        // Each section's mark is count ÷ maximum × weight, rounded. For example, B with 10 of 14
        // gives 10.71, which rounds to 11, and D with 7 of 12 gives 14.58, which rounds to 15.
        long marksA = Math.round(((double) GetA() / 3) * 5);
        long marksB = Math.round(((double) GetB() / 14) * 15);
        long marksC = Math.round(((double) GetC() / 4) * 10);
        long marksD = Math.round(((double) GetD() / 12) * 25);
        long marksE = Math.round(((double) GetE() / 6) * 20);
        long marksF = Math.round(((double) GetF() / 10) * 25);

        txtMarksA.setText(marksA + "%");
        txtMarksB.setText(marksB + "%");
        txtMarksC.setText(marksC + "%");
        txtMarksD.setText(marksD + "%");
        txtMarksE.setText(marksE + "%");
        txtMarksF.setText(marksF + "%");

        // Because each section is rounded on its own, the total can differ by a point or two from
        // rounding the overall weighted score once.
        long totalMarks = marksA + marksB + marksC + marksD + marksE + marksF;

        // Used time is allocated minus remaining plus one second, truncated to whole seconds. With
        // 600000 allocated and 455300 left, 1000 + 144700 = 145700 gives 145 s, shown as "02:25".
        long secondsFinished = 1000 + millisAllocated - millisFinished;
        secondsFinished = secondsFinished / 1000;
        usedTime = secondsFinished;
        txtTotalTime.setText(FormatTime(secondsFinished * 1000));
        txtTotalPrecentage.setText("");
        txtTotalMarks.setText(totalMarks + "%");

        // Only a strictly higher score replaces the stored best, and its used time is saved in
        // seconds. Ties keep the older record even if this attempt was faster.
        if (p.getAccuracy() < totalMarks) {
            ShowToast("Congratulations! New Best Score", R.drawable.congratz_black);
            dao.UpdatePerformance(caseId, (int) totalMarks, (int) usedTime);
        }

        // While paused the dialog is not shown; mIsFinish hands it to onResume.
        if (mIsRunning)
            summary_dialog.show();
        else
            mIsFinish = true;
    }

    /**
     * Maps each checkbox id to its item score, 1 when checked and 0 when not, then refreshes that
     * section's label. F4 is the only checkbox in section F, with the rest of F coming from
     * steppers.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.chk_A1:
                if (isChecked)
                    A1 = 1;
                else A1 = 0;
                CalcA();
                break;
            case R.id.chk_A2:
                if (isChecked)
                    A2 = 1;
                else A2 = 0;
                CalcA();
                break;
            case R.id.chk_A3:
                if (isChecked)
                    A3 = 1;
                else A3 = 0;
                CalcA();
                break;
            case R.id.chk_B1:
                if (isChecked)
                    B1 = 1;
                else B1 = 0;
                CalcB();
                break;
            case R.id.chk_B4:
                if (isChecked)
                    B4 = 1;
                else B4 = 0;
                CalcB();
                break;
            case R.id.chk_B5:
                if (isChecked)
                    B5 = 1;
                else B5 = 0;
                CalcB();
                break;
            case R.id.chk_B6:
                if (isChecked)
                    B6 = 1;
                else B6 = 0;
                CalcB();
                break;
            case R.id.chk_B7:
                if (isChecked)
                    B7 = 1;
                else B7 = 0;
                CalcB();
                break;
            case R.id.chk_C1:
                if (isChecked)
                    C1 = 1;
                else C1 = 0;
                CalcC();
                break;
            case R.id.chk_C2:
                if (isChecked)
                    C2 = 1;
                else C2 = 0;
                CalcC();
                break;
            case R.id.chk_C3:
                if (isChecked)
                    C3 = 1;
                else C3 = 0;
                CalcC();
                break;
            case R.id.chk_C4:
                if (isChecked)
                    C4 = 1;
                else C4 = 0;
                CalcC();
                break;
            case R.id.chk_F4:
                if (isChecked)
                    F4 = 1;
                else F4 = 0;
                CalcF();
                break;
        }
    }

    /**
     * The Calc methods rewrite a section's label from its current sum, for example "(5/14)". Each
     * runs after any change in its section.
     */
    private void CalcA() {
        txtA.setText("(" + GetA() + "/3)");
    }

    private void CalcB() {
        txtB.setText("(" + GetB() + "/14)");
    }

    private void CalcC() {
        txtC.setText("(" + GetC() + "/4)");
    }

    private void CalcD() {
        txtD.setText("(" + GetD() + "/12)");
    }

    private void CalcE() {
        txtE.setText("(" + GetE() + "/6)");
    }

    private void CalcF() {
        txtF.setText("(" + GetF() + "/10)");
    }

    /**
     * The Get methods sum the item fields of a section, and both the live labels and the summary
     * marks read them.
     */
    private int GetA() {
        return (A1 + A2 + A3);
    }

    /**
     * Checkbox items B1 and B4–B7 add at most 1 each and steppers B2, B3 and B8 add at most 3
     * each, for a ceiling of 14.
     */
    private int GetB() {
        return (B1 + B2 + B3 + B4 + B5 + B6 + B7 + B8);
    }

    private int GetC() {
        return (C1 + C2 + C3 + C4);
    }

    private int GetD() {
        return (D1 + D2 + D3 + D4);
    }

    private int GetE() {
        return (E1 + E2);
    }

    private int GetF() {
        return (F1 + F2 + F3 + F4);
    }

    /**
     * Raw count across all sections, at most 3 + 14 + 4 + 12 + 6 + 10 = 49.
     */
    private int GetTotal() {
        return (GetA() + GetB() + GetC() + GetD() + GetE() + GetF());
    }

    /**
     * Shows a short toast with a custom layout holding the message and the given drawable resource
     * id.
     */
    private void ShowToast(String message, int imagePath) {

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.custom_toast_view, null);

        Toast toast = new Toast(getBaseContext());
        TextView txtToastView = (TextView) view.findViewById(R.id.txtToastText);
        ImageView imgToastView = (ImageView) view.findViewById(R.id.imgToastImage);
        imgToastView.setImageResource(imagePath);
        txtToastView.setText(message);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Reads the "PREMIUM" flag from the default SharedPreferences, false when it has never been
     * set.
     */
    private Boolean GetPremium() {
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("PREMIUM", false);
    }

    /**
     * Shows a summary that was deferred because it was produced while the activity was paused, for
     * example when the timer expired in the background.
     */
    @Override
    protected void onResume() {
        mIsRunning = true;
        if (mIsFinish) {
            mIsFinish = false;
            summary_dialog.show();
        }
        super.onResume();
    }

    /**
     * Clearing mIsRunning makes ShowSummaryDialog defer instead of showing a dialog while the
     * activity is not in the foreground.
     */
    @Override
    protected void onPause() {
        mIsRunning = false;
        super.onPause();
    }


    /**
     * method to check whether Network is available or not
     *
     * @return true if there is a connected active network
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, and that counts as
        // unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Opens the custom ad's link in an external viewer and logs a click ("C"). It acts only when
     * there is a network, a real ad image and a link longer than five characters. Any exception,
     * such as no app being able to handle the link, is caught and logged.
     */
    private void Navigate() {
        try {
            if (isNetworkAvailable()) {
                if (AppConfig.BOTTOM_AD_IMAGE_URL != null && AppConfig.BOTTOM_AD_IMAGE_URL.equals("NA") == false && AppConfig.BOTTOM_AD_IMAGE_URL.length() > 0) {
                    if (AppConfig.BOTTOM_AD_NAV_URL.length() > 5) {
                        LogAdvertisement("C", 3, AppConfig.BOTTOM_AD_IMAGE_URL, AppConfig.BOTTOM_AD_NAV_URL, "SKILL_RESPIRATORY");
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.BOTTOM_AD_NAV_URL));
                        startActivity(intent);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("error", e.getMessage());
        }
    }

    /**
     * Logs an advertisement impression ("I") or click to the server
     */
    private void LogAdvertisement(final String action, final int ad_unit, final String imageURL, final String navURL, final String comment) {

        // Posts a fire-and-forget event to AppConfig.URL_GET_INFO; both the success and error
        // callbacks ignore what they receive.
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
                // Posting parameters to the info url
                Map<String, String> params = new HashMap<String, String>();
                // Volley calls getParams when it builds the request body, so the email and hash
                // are read from the DAO at send time.
                params.put("email", dao.GetEmail());
                params.put("hash", dao.GetHash());
                // Any action other than "I" is reported as a click.
                if (action.equals("I"))
                    params.put("tag", "ADVERTISEMENT_IMPRESSION");
                else
                    params.put("tag", "ADVERTISEMENT_CLICK");
                params.put("ad_unit", String.valueOf(ad_unit));
                // Null or empty URLs are sent as "NA", the same marker used for a missing ad
                // image.
                if (imageURL != null && imageURL.length() > 0)
                    params.put("imageURL", imageURL);
                else
                    params.put("imageURL", "NA");
                if (navURL != null && navURL.length() > 0)
                    params.put("navURL", navURL);
                else
                    params.put("navURL", "NA");
                params.put("comment", comment);
                return params;
            }
        };
        // Allows 8000 ms per attempt and one retry with Volley's default backoff multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                8000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "advertisement");
    }

}
