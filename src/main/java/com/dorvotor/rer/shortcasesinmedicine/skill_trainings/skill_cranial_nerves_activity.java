/*
 * Runs a timed, self-scored checklist for one skill-training case. The user ticks check boxes
 * worth one mark each and taps step images that cycle through scores 0 to 3, grouped into sections
 * A, B and C with maxima 8, 22 and 16. onCreate wires the views, shows the stored best result and
 * lets a seek bar set the exam length; Start reveals the checklist and starts a CountDownTimer.
 * Either Finish with confirmation or the timer running out opens a summary dialog that weights the
 * sections 10, 50 and 40 percent and saves a new best through AppUtilDAO, and Review then locks
 * the checklist. Non-premium users see either a configured bottom image, whose impressions and
 * clicks are posted with Volley, or an AdMob banner whose events are counted in default shared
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
 * Handles its own clicks and check-box changes: onClick compares the source view and
 * onCheckedChanged its id, so every listener registered here and in both dialogs points back to
 * this instance.
 */
public class skill_cranial_nerves_activity extends AppCompatActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
	

	
	/**
	 * btnYes and btnNo are assigned in showConfirmDialog, and btndReview and btndFinish in
	 * ShowSummaryDialog; each newly built dialog replaces the earlier references.
	 */
	Button btnStart,btnFinish,btnNo,btnYes,btndReview,btndFinish;
	TextView timer,txtHeader,txtTitle,txtBest,txtTimer;
	ScrollView scrollExam, scrollFirstPage;
	ImageView imgback,imgicon,imgCaseIcon,img_bottom;
	RelativeLayout layoutbtnFinish,layoutbtnStart,layout_paneltimer;
	SeekBar seekbar_time;
	
	RelativeLayout layoutbtnYes,layoutbtnNo,layoutdbtnFinish,layoutdbtnReview;
	
	Dialog confirmDialog,summary_dialog;
	/**
	 * Case identifier from the CASE_ID extra; it stays 0 when the intent has no extras, and it
	 * keys every AppUtilDAO lookup and the best-score update.
	 */
	int caseId;
	
	/**
	 * Stored best result for the case; its accuracy is compared with the new total, and its
	 * duration is in seconds.
	 */
	Performance p;
	CountDownTimer countTimer;
	
	/**
	 * True only while the exam clock should count; the timer callbacks ignore ticks and the finish
	 * event while it is false.
	 */
	boolean progress = false;
	/**
	 * Milliseconds left at the last counted tick; No resumes from it and the summary derives
	 * elapsed time from it.
	 */
	long  millisFinished;
	/**
	 * Exam length in milliseconds, taken from AppConfig.EXAM_DURATION and changed by the seek bar.
	 */
	long  millisAllocated;
	
	
	ImageView img_A3,img_A4,img_B4,img_B5,img_B6,img_B7,img_B8,img_B9;
	ImageView img_C1,img_C2,img_C3,img_C4;
	/**
	 * mIsRunning is false between onPause and onResume; mIsFinish records that a summary was built
	 * while paused, so that onResume can show it.
	 */
	boolean mIsRunning;
	boolean mIsFinish;
	/**
	 * Per-item scores: checked fields are 0 or 1 from check boxes, step fields are 0 to 3 from
	 * tapped step images; GetA, GetB and GetC sum them by section.
	 */
	int  checkedA1,checkedA2,stepA3,stepA4;
	int  checkedB1,checkedB2,checkedB3,stepB4,stepB5,stepB6,stepB7,stepB8,stepB9,checkedB10;
	int  stepC1,stepC2,stepC3,stepC4,checkedC5,checkedC6,checkedC7,checkedC8;
	CheckBox chk_A1,chk_A2;
	CheckBox chk_B1,chk_B2,chk_B3,chk_B10;
	CheckBox chk_C5,chk_C6,chk_C7,chk_C8;
	LinearLayout layoutA,layoutB,layoutC;
	TextView txtA,txtB,txtC;
	
	/**
	 * Set once Review is chosen in the summary; it blocks step-image taps and makes Finish close
	 * the screen.
	 */
	Boolean lockLayout = false;

/**
 * Database access for the case name and icon, the best performance, and the email and hash sent
 * with ad logs.
 */
private AppUtilDAO dao;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skill_cranial_nerves_layout);

		// The completion callback does nothing, and the banner request further down does not wait
		// for it.
		MobileAds.initialize(skill_cranial_nerves_activity.this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) caseId = extras.getInt("CASE_ID");
		
		// Fresh start: foreground, no pending summary, and every item unscored.
		mIsFinish = false;
		mIsRunning = true;
		checkedA1 = 0; checkedA2= 0; stepA3 = 0; stepA4 = 0;
		checkedB1 = 0; checkedB2= 0; checkedB3 = 0; stepB4 = 0;
		stepB5 = 0; stepB6 = 0; stepB7 = 0; stepB8 = 0; stepB9 = 0; checkedB10 = 0;
		stepC1 = 0; stepC2 = 0; stepC3 = 0; stepC4 = 0; checkedC5 = 0; checkedC6 = 0; checkedC7 = 0; checkedC8 = 0;
		
		// EXAM_DURATION is static, so a length chosen on the seek bar persists in it after this
		// activity closes, for as long as the process lives.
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
		// The rounded icon is looked up by drawable name from the database; a name with no
		// matching drawable gives resource id 0.
		imgCaseIcon.setImageResource(getResources().getIdentifier(dao.getCaseImageRounded(caseId), "drawable", getPackageName()));
		
		
		
		p = dao.GetPerformance(caseId);
		// Duration is stored in seconds, so it is scaled to milliseconds for FormatTime: accuracy
		// 72 and duration 185 show as "Best - 72% in 03:05m".
		txtBest.setText("Best - " + p.getAccuracy()+"% in "+ FormatTime(p.getDuration() * 1000)+"m");
		
		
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
		
		
		
		// The seek bar counts minutes above a floor of 3, so progress is minutes minus 3; 600000
		// ms is 10 minutes and sets progress 7. Integer division drops part-minutes. The listener
		// is attached afterwards, so this call does not write back to AppConfig.
		seekbar_time.setProgress((int)((millisAllocated/60000)-3));
		txtTimer.setText((millisAllocated/60000)+" Mins");
		
		
		seekbar_time.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
 int progressChangedValue = 0;

	 public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	     progressChangedValue = progress;
	     txtTimer.setText((progressChangedValue + 3) + " Mins");
	     // Progress 7 gives (7 + 3) * 60000 = 600000 ms, written both to the static config and to
	     // millisAllocated.
	     AppConfig.EXAM_DURATION = (progressChangedValue+3)*60000;
	     millisAllocated = AppConfig.EXAM_DURATION;
	 }

	 public void onStartTrackingTouch(SeekBar seekBar) {
	 }

	 public void onStopTrackingTouch(SeekBar seekBar)   {
	 }
		});
		
		
		txtA = (TextView) findViewById(R.id.txtA);
		txtB = (TextView) findViewById(R.id.txtB);
		txtC = (TextView) findViewById(R.id.txtC);
		
		// Starting tallies; CalcA, CalcB and CalcC overwrite them with the current score on the
		// first change.
		txtA.setText("0/8");
		txtB.setText("0/22");
		txtC.setText("0/16");
		
		
		
		layoutA = (LinearLayout) findViewById(R.id.layoutA);
		layoutB = (LinearLayout) findViewById(R.id.layoutB);
		layoutC = (LinearLayout) findViewById(R.id.layoutC);

		
		chk_A1 = (CheckBox) findViewById(R.id.chk_A1);
		chk_A2 = (CheckBox) findViewById(R.id.chk_A2);
		chk_A1.setOnCheckedChangeListener(this);
		chk_A2.setOnCheckedChangeListener(this);
		
		
		chk_B1 = (CheckBox) findViewById(R.id.chk_B1);
		chk_B2 = (CheckBox) findViewById(R.id.chk_B2);
		chk_B3 = (CheckBox) findViewById(R.id.chk_B3);		
		chk_B10 = (CheckBox) findViewById(R.id.chk_B10);
		chk_B1.setOnCheckedChangeListener(this);
		chk_B2.setOnCheckedChangeListener(this);
		chk_B3.setOnCheckedChangeListener(this);		
		chk_B10.setOnCheckedChangeListener(this);
		
		
		chk_C5 = (CheckBox) findViewById(R.id.chk_C5);
		chk_C6 = (CheckBox) findViewById(R.id.chk_C6);
		chk_C7 = (CheckBox) findViewById(R.id.chk_C7);
		chk_C8 = (CheckBox) findViewById(R.id.chk_C8);
		chk_C5.setOnCheckedChangeListener(this);
		chk_C6.setOnCheckedChangeListener(this);
		chk_C7.setOnCheckedChangeListener(this);
		chk_C8.setOnCheckedChangeListener(this);


		// Step images cycle a 0 to 3 score on each tap in onClick, while check boxes report
		// through onCheckedChanged.
		img_A3 = (ImageView) findViewById(R.id.img_A3);
		img_A4 = (ImageView) findViewById(R.id.img_A4);
		img_B4 = (ImageView) findViewById(R.id.img_B4);
		img_B5 = (ImageView) findViewById(R.id.img_B5);
		img_B6 = (ImageView) findViewById(R.id.img_B6);
		img_B7 = (ImageView) findViewById(R.id.img_B7);
		img_B8 = (ImageView) findViewById(R.id.img_B8);
		img_B9 = (ImageView) findViewById(R.id.img_B9);		
		img_A3.setOnClickListener(this);
		img_A4.setOnClickListener(this);
		img_B4.setOnClickListener(this);
		img_B5.setOnClickListener(this);
		img_B6.setOnClickListener(this);
		img_B7.setOnClickListener(this);
		img_B8.setOnClickListener(this);
		img_B9.setOnClickListener(this);				
				
		img_C1 = (ImageView) findViewById(R.id.img_C1);
		img_C2 = (ImageView) findViewById(R.id.img_C2);	
		img_C3 = (ImageView) findViewById(R.id.img_C3);	
		img_C4 = (ImageView) findViewById(R.id.img_C4);	
		img_C1.setOnClickListener(this);
		img_C2.setOnClickListener(this);
		img_C3.setOnClickListener(this);
		img_C4.setOnClickListener(this);		
		
		// The bottom image doubles as a custom ad; tapping it calls Navigate.
		img_bottom = (ImageView) findViewById(R.id.imageView);
		img_bottom.setOnClickListener(this);

		
		
		mAdView = (AdView) findViewById(R.id.adView);
		// Premium users get no ad at all. Otherwise BOTTOM_AD_AVAILABLE chooses between the
		// configured bottom image and an AdMob banner. On the image path, no network, or a URL
		// that is null, "NA", empty or 5 characters or shorter, means no image is loaded, and the
		// banner is not tried either.
		if (GetPremium()==false)
		{
			if (AppConfig.BOTTOM_AD_AVAILABLE==true)
			{
				if(isNetworkAvailable()==true)
				{
					if (AppConfig.BOTTOM_AD_IMAGE_URL != null)
					{
						if (!AppConfig.BOTTOM_AD_IMAGE_URL.equals("NA") && AppConfig.BOTTOM_AD_IMAGE_URL.length()>0)
						{
							try
							{
								String imgURL = AppConfig.BOTTOM_AD_IMAGE_URL;
								if (imgURL.length()>5)
								{
									// The impression is logged before the image is requested,
									// whether or not Glide then loads it.
									LogAdvertisement("I",3, AppConfig.BOTTOM_AD_IMAGE_URL, AppConfig.BOTTOM_AD_NAV_URL,"SKILL_CRANIAL");
									// Disk caching is off, so the image is fetched from the URL
									// each time; the bundled bottom_bar drawable shows meanwhile.
									Glide.with(getApplicationContext())
								      .load(imgURL)
								      .diskCacheStrategy(DiskCacheStrategy.NONE)
								      .placeholder(R.drawable.bottom_bar)
								      .into(img_bottom);
								}
							}
							catch (Exception e)
							{
								Log.e("error", e.getMessage());
							}

						}
					}
				}
			}
			else
			{
				// Banner path: each ad event below increments a counter in default shared
				// preferences.
				AdRequest adRequest = new AdRequest.Builder().build();
				mAdView.loadAd(adRequest);
		
				mAdView.setAdListener(new AdListener() {
					public void onAdLoaded() {
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor editor = prefs.edit();
						// Read, increment and commit; commit writes synchronously on the calling
						// thread.
						int x = prefs.getInt("LOADED", 0);
						x = x+1;
						editor.putInt("LOADED", x);
						editor.commit();
									}
				
					public void onAdClosed() {
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor editor = prefs.edit();
						int x = prefs.getInt("CLOSED", 0);
						x = x+1;
						editor.putInt("CLOSED", x);
						editor.commit();
					}
				
					public void onAdFailedToLoad(int errorCode) {
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor editor = prefs.edit();
						int x = 0;
						// Only codes 0 to 3 have counters, FAIL_0 to FAIL_3; any other code
						// changes nothing, though commit still runs.
						if (errorCode==0)
						{
							x = prefs.getInt("FAIL_0", 0);
							x = x+1;
							editor.putInt("FAIL_0", x);
						}
						else if (errorCode==1)
						{
							x = prefs.getInt("FAIL_1", 0);
							x = x+1;
							editor.putInt("FAIL_1", x);
						}
						else if (errorCode==2)
						{
							x = prefs.getInt("FAIL_2", 0);
							x = x+1;
							editor.putInt("FAIL_2", x);
						}
						else if (errorCode==3)
						{
							x = prefs.getInt("FAIL_3", 0);
							x = x+1;
							editor.putInt("FAIL_3", x);
						}
						editor.commit();
					}
				
					public void onAdOpened() {
						super.onAdOpened();
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor editor = prefs.edit();
						int x = prefs.getInt("OPENED", 0);
						x = x+1;
						editor.putInt("OPENED", x);
						editor.commit();
					}
				
					public void onAdLeftApplication() {
						
					}
				});
			}
		}

	}
	

	/**
	 * Builds and starts a CountDownTimer with one-second ticks over the given milliseconds and
	 * stores it in countTimer, replacing the earlier reference. Finish cancels the old timer
	 * before No starts a new one from millisFinished.
	 */
	private void SetTimer(long mills) {

	    long millisInFuture = mills;
	    long countDownInterval = 1000;
		countTimer = new CountDownTimer(millisInFuture, countDownInterval) {

		public void onTick(long millisUntilFinished) {
		    if (progress)
		    {
		    	// Only counted ticks update millisFinished, so once Finish clears progress, the
		    	// stored remainder stays at the last value shown.
		    	millisFinished = millisUntilFinished;
			    timer.setText("" + FormatTime(millisUntilFinished));
		    }	    
		}

		public void onFinish() {
			// Time ran out: counting stops and the summary opens directly, without the confirm
			// dialog that Finish uses.
			if (progress)
			{
				progress = false;
				timer.setText(FormatTime(0));
				ShowSummaryDialog();
			}
			
			 }

			};
			
		countTimer.start();
		}
	
	/**
	 * Formats milliseconds as two-digit minutes and seconds, dropping part-seconds: 179500 gives
	 * 02:59. Minutes do not wrap at 60, so 3600000 gives 60:00.
	 */
	private String FormatTime(long millis) {
				
		final long totalSeconds = millis / 1000;
		final long minutes = totalSeconds / 60;
		final long seconds = totalSeconds % 60;
		String f1 = String.format("%02d", minutes);
		String f2 = String.format("%02d", seconds);
		
		String txt = f1 + ":" + f2; 
		
		return txt;       
	}
	
	
	
	/**
	 * Single dispatcher for every click. Step-image branches also require lockLayout to be false;
	 * when it is true their conditions fail, and since no later branch matches an image, the tap
	 * does nothing.
	 */
	@Override
	public void onClick(View v) {
	
		if (v==img_A3 && !lockLayout)
		{
			// Each tap advances the score 0, 1, 2, 3 and then back to 0, shows the matching
			// check_step drawable, and refreshes the section tally.
			if (stepA3==0) {img_A3.setImageResource(R.drawable.check_step_1); stepA3 = 1;} 
			else if (stepA3==1) {img_A3.setImageResource(R.drawable.check_step_2); stepA3 = 2;} 
			else if (stepA3==2) {img_A3.setImageResource(R.drawable.check_step_3); stepA3 = 3;} 
			else if (stepA3==3) {img_A3.setImageResource(R.drawable.check_step_0); stepA3 = 0;} 
			CalcA();
		}
		else if (v==img_A4 && !lockLayout)
		{
			if (stepA4==0) {img_A4.setImageResource(R.drawable.check_step_1); stepA4 = 1;} 
			else if (stepA4==1) {img_A4.setImageResource(R.drawable.check_step_2); stepA4 = 2;} 
			else if (stepA4==2) {img_A4.setImageResource(R.drawable.check_step_3); stepA4 = 3;} 
			else if (stepA4==3) {img_A4.setImageResource(R.drawable.check_step_0); stepA4 = 0;} 
			CalcA();
		}
		else if (v==img_B4 && !lockLayout)
		{
			if (stepB4==0) {img_B4.setImageResource(R.drawable.check_step_1); stepB4 = 1;} 
			else if (stepB4==1) {img_B4.setImageResource(R.drawable.check_step_2); stepB4 = 2;} 
			else if (stepB4==2) {img_B4.setImageResource(R.drawable.check_step_3); stepB4 = 3;} 
			else if (stepB4==3) {img_B4.setImageResource(R.drawable.check_step_0); stepB4 = 0;} 
			CalcB();
		}
		else if (v==img_B5 && !lockLayout)
		{
			if (stepB5==0) {img_B5.setImageResource(R.drawable.check_step_1); stepB5 = 1;} 
			else if (stepB5==1) {img_B5.setImageResource(R.drawable.check_step_2); stepB5 = 2;} 
			else if (stepB5==2) {img_B5.setImageResource(R.drawable.check_step_3); stepB5 = 3;} 
			else if (stepB5==3) {img_B5.setImageResource(R.drawable.check_step_0); stepB5 = 0;} 
			CalcB();
		}	
		else if (v==img_B6 && !lockLayout)
		{
			if (stepB6==0) {img_B6.setImageResource(R.drawable.check_step_1); stepB6 = 1;} 
			else if (stepB6==1) {img_B6.setImageResource(R.drawable.check_step_2); stepB6 = 2;} 
			else if (stepB6==2) {img_B6.setImageResource(R.drawable.check_step_3); stepB6 = 3;} 
			else if (stepB6==3) {img_B6.setImageResource(R.drawable.check_step_0); stepB6 = 0;} 
			CalcB();
		}	
		else if (v==img_B7 && !lockLayout)
		{
			if (stepB7==0) {img_B7.setImageResource(R.drawable.check_step_1); stepB7 = 1;} 
			else if (stepB7==1) {img_B7.setImageResource(R.drawable.check_step_2); stepB7 = 2;} 
			else if (stepB7==2) {img_B7.setImageResource(R.drawable.check_step_3); stepB7 = 3;} 
			else if (stepB7==3) {img_B7.setImageResource(R.drawable.check_step_0); stepB7 = 0;} 
			CalcB();
		}		
		else if (v==img_B8 && !lockLayout)
		{
			if (stepB8==0) {img_B8.setImageResource(R.drawable.check_step_1); stepB8 = 1;} 
			else if (stepB8==1) {img_B8.setImageResource(R.drawable.check_step_2); stepB8 = 2;} 
			else if (stepB8==2) {img_B8.setImageResource(R.drawable.check_step_3); stepB8 = 3;} 
			else if (stepB8==3) {img_B8.setImageResource(R.drawable.check_step_0); stepB8 = 0;} 
			CalcB();
		}	
		else if (v==img_B9 && !lockLayout)
		{
			if (stepB9==0) {img_B9.setImageResource(R.drawable.check_step_1); stepB9 = 1;} 
			else if (stepB9==1) {img_B9.setImageResource(R.drawable.check_step_2); stepB9 = 2;} 
			else if (stepB9==2) {img_B9.setImageResource(R.drawable.check_step_3); stepB9 = 3;} 
			else if (stepB9==3) {img_B9.setImageResource(R.drawable.check_step_0); stepB9 = 0;} 
			CalcB();
		}			
		else if (v==img_C1 && !lockLayout)
		{
			if (stepC1==0) {img_C1.setImageResource(R.drawable.check_step_1); stepC1 = 1;} 
			else if (stepC1==1) {img_C1.setImageResource(R.drawable.check_step_2); stepC1 = 2;} 
			else if (stepC1==2) {img_C1.setImageResource(R.drawable.check_step_3); stepC1 = 3;} 
			else if (stepC1==3) {img_C1.setImageResource(R.drawable.check_step_0); stepC1 = 0;} 
			CalcC();
		}
		else if (v==img_C2 && !lockLayout)
		{
			if (stepC2==0) {img_C2.setImageResource(R.drawable.check_step_1); stepC2 = 1;} 
			else if (stepC2==1) {img_C2.setImageResource(R.drawable.check_step_2); stepC2 = 2;} 
			else if (stepC2==2) {img_C2.setImageResource(R.drawable.check_step_3); stepC2 = 3;} 
			else if (stepC2==3) {img_C2.setImageResource(R.drawable.check_step_0); stepC2 = 0;} 
			CalcC();
		}
		else if (v==img_C3 && !lockLayout)
		{
			if (stepC3==0) {img_C3.setImageResource(R.drawable.check_step_1); stepC3 = 1;} 
			else if (stepC3==1) {img_C3.setImageResource(R.drawable.check_step_2); stepC3 = 2;} 
			else if (stepC3==2) {img_C3.setImageResource(R.drawable.check_step_3); stepC3 = 3;} 
			else if (stepC3==3) {img_C3.setImageResource(R.drawable.check_step_0); stepC3 = 0;} 
			CalcC();
		}		
		else if (v==img_C4 && !lockLayout)
		{
			if (stepC4==0) {img_C4.setImageResource(R.drawable.check_step_1); stepC4 = 1;} 
			else if (stepC4==1) {img_C4.setImageResource(R.drawable.check_step_2); stepC4 = 2;} 
			else if (stepC4==2) {img_C4.setImageResource(R.drawable.check_step_3); stepC4 = 3;} 
			else if (stepC4==3) {img_C4.setImageResource(R.drawable.check_step_0); stepC4 = 0;} 
			CalcC();
		}	
		else if (v==imgback)
		{
			finish();
		}
		else if (v == layoutbtnStart || v == btnStart)
		{
			scrollFirstPage.setVisibility(View.GONE);
			scrollExam.setVisibility(View.VISIBLE);
			layout_paneltimer.setVisibility(View.VISIBLE);
			// CountDownTimer delivers its callbacks later through a handler on this thread, so
			// setting progress after SetTimer still lets the first tick count.
			SetTimer(millisAllocated);
			layoutbtnStart.setVisibility(View.GONE);
			layoutbtnFinish.setVisibility(View.VISIBLE);
			progress = true;
		}
		else if (v == layoutbtnFinish || v == btnFinish)	
		{
			// The clock pauses before the question is asked, with millisFinished keeping the last
			// remaining time. In review mode the exam is already scored, so Finish just closes the
			// screen.
			progress = false;
			countTimer.cancel();
			if (!lockLayout)
			{
				showConfirmDialog();
			}
			else
			{
				finish();				
			}
		}
		else if (v == layoutdbtnFinish || v == btndFinish)	
		{
			summary_dialog.dismiss();
			finish();
		}
		else if (v == layoutdbtnReview || v == btndReview)	
		{
			summary_dialog.dismiss();
			// Review keeps the scored checklist on screen but read-only.
			SetLayoutLock();
		}		
		else if (v == layoutbtnYes || v == btnYes)	
		{
			// The summary is built and shown before the confirm dialog is dismissed.
			ShowSummaryDialog();
			confirmDialog.dismiss();
		}
		else if (v == layoutbtnNo || v == btnNo)	
		{
			progress = true;
			// No resumes with a fresh timer for the remaining time: 421000 ms left starts a new
			// countdown from 07:01.
			SetTimer(millisFinished);
			confirmDialog.dismiss();
		}
		else if (v==img_bottom)
		{
			Navigate();
		}
	}
	

/**
 * Disables the ten check boxes and sets lockLayout, which onClick uses to ignore step-image taps;
 * the step images themselves stay enabled.
 */
private void SetLayoutLock()
{
	lockLayout = true;
	this.chk_A1.setEnabled(false);
	this.chk_A2.setEnabled(false);
	this.chk_B1.setEnabled(false);
	this.chk_B2.setEnabled(false);
	this.chk_B3.setEnabled(false);
	this.chk_B10.setEnabled(false);	
	this.chk_C5.setEnabled(false);
	this.chk_C6.setEnabled(false);
	this.chk_C7.setEnabled(false);
	this.chk_C8.setEnabled(false);	
}



	
	/**
	 * Builds a new modal dialog on each call, which neither back nor an outside tap can cancel,
	 * and binds btnYes, btnNo and their layouts to onClick.
	 */
	private void showConfirmDialog()
	{
		confirmDialog = new Dialog(this,R.style.FullHeightDialog );
		confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		confirmDialog.setCancelable(false);
		confirmDialog.setCanceledOnTouchOutside(false);	
		
		confirmDialog.setContentView(R.layout.dialog_confirm_finish);

			

		btnYes = (Button)confirmDialog.findViewById(R.id.btnYes);
		btnNo = (Button)confirmDialog.findViewById(R.id.btnNo);
		
		layoutbtnYes = (RelativeLayout)confirmDialog.findViewById(R.id.layoutbtnYes);
		layoutbtnNo = (RelativeLayout)confirmDialog.findViewById(R.id.layoutbtnNo);

		layoutbtnYes.setOnClickListener(this);
		layoutbtnNo.setOnClickListener(this);
		btnYes.setOnClickListener(this);
		btnNo.setOnClickListener(this);
		
		confirmDialog.show();

	}
	
	/**
	 * Computes the weighted result and saves it if it beats the stored best. It then shows the
	 * dialog, or leaves it for onResume when the activity is paused.
	 */
	private void ShowSummaryDialog()
	{
		
		summary_dialog = new Dialog(this,R.style.FullHeightDialog );
		summary_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		summary_dialog.setCancelable(false);
		summary_dialog.setCanceledOnTouchOutside(false);	
		
		summary_dialog.setContentView(R.layout.skill_cranial_nerves_complete_layout);
		// FLAG_SECURE on the activity window blocks screenshots and display on non-secure screens
		// from here on.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE); 
		
		TextView txtPrecentageA = (TextView) summary_dialog.findViewById(R.id.txtPrecentageA);
		TextView txtPrecentageB = (TextView) summary_dialog.findViewById(R.id.txtPrecentageB);
		TextView txtPrecentageC = (TextView) summary_dialog.findViewById(R.id.txtPrecentageC);
		
		TextView txtMarksA = (TextView) summary_dialog.findViewById(R.id.txtMarksA);
		TextView txtMarksB = (TextView) summary_dialog.findViewById(R.id.txtMarksB);
		TextView txtMarksC = (TextView) summary_dialog.findViewById(R.id.txtMarksC);
		
		TextView txtTotalTime = (TextView) summary_dialog.findViewById(R.id.txtTotalTime);
		TextView txtTotalPrecentage = (TextView) summary_dialog.findViewById(R.id.txtTotalPrecentage);
		TextView txtTotalMarks = (TextView) summary_dialog.findViewById(R.id.txtTotalMarks);
		
		
		layoutdbtnFinish = (RelativeLayout)summary_dialog.findViewById(R.id.layoutbtnFinish);
		btndFinish = (Button)summary_dialog.findViewById(R.id.btnFinish);
		btndFinish.setOnClickListener(this);
		layoutdbtnFinish.setOnClickListener(this);
		
		layoutdbtnReview = (RelativeLayout)summary_dialog.findViewById(R.id.layoutbtnReview);
		btndReview = (Button)summary_dialog.findViewById(R.id.btnReview);
		btndReview.setOnClickListener(this);
		layoutdbtnReview.setOnClickListener(this);
		
		// Fixed section weights; the marks below scale each raw score to them, so a total can
		// reach at most 100.
		txtPrecentageA.setText("10%");
		txtPrecentageB.setText("50%");
		txtPrecentageC.setText("40%");
		
		// Each section is rounded on its own: raw A 5 gives 5/8 * 10 = 6.25, rounded to 6; raw B
		// 11 gives 25; raw C 16 gives 40; total 71.
		long pA = Math.round((GetA()/8.0)*10.0)	;
		long pB = Math.round((GetB()/22.0)*50.0);
		long pC = Math.round((GetC()/16.0)*40.0);

		
		txtMarksA.setText(pA + "%");
		txtMarksB.setText(pB + "%");
		txtMarksC.setText(pC + "%");
		
		long tTotal = (pA) + (pB) + (pC);
		
		
		//Set Actual Duration
		long actTimeSeconds = ((1000 + millisAllocated-millisFinished)/1000);
		// Elapsed time is allocated minus remaining plus one second, truncated to whole seconds:
		// 600000 allocated and 421300 left gives (1000 + 178700) / 1000 = 179, shown as 02:59.
		txtTotalTime.setText(FormatTime(actTimeSeconds * 1000));
		
		txtTotalPrecentage.setText("");
		txtTotalMarks.setText( + tTotal + "%");
		
		// Saved only when strictly higher than the stored accuracy, so a tie does not replace it
		// even if faster; the duration is stored in seconds.
		if (p.getAccuracy() < tTotal)
		{
			ShowToast("Congratulations! New Best Score",R.drawable.congratz_black);
			dao.UpdatePerformance(caseId,(int)tTotal, (int)actTimeSeconds);
			
		}
		// If paused, the dialog is kept and mIsFinish tells onResume to show it.
		if (mIsRunning == true)
		{
			summary_dialog.show();
		}
		else 
		{
			mIsFinish = true;
		}

	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Stores each box as 1 or 0 and refreshes its section tally; ids not listed are ignored.
		switch(buttonView.getId())
        {

        case R.id.chk_A1: 
            if (isChecked == true) checkedA1 = 1; else checkedA1 = 0; CalcA();
            break;
        case R.id.chk_A2: 
            if (isChecked == true) checkedA2 = 1; else checkedA2 = 0; CalcA();
            break;
        case R.id.chk_B1: 
            if (isChecked == true) checkedB1 = 1; else checkedB1 = 0; CalcB();
            break;
        case R.id.chk_B10: 
            if (isChecked == true) checkedB10 = 1; else checkedB10 = 0; CalcB();
            break;
        case R.id.chk_B2: 
            if (isChecked == true) checkedB2 = 1; else checkedB2 = 0; CalcB();
            break;
        case R.id.chk_B3: 
            if (isChecked == true) checkedB3 = 1; else checkedB3 = 0; CalcB();
            break;			
        case R.id.chk_C5: 
            if (isChecked == true) checkedC5 = 1; else checkedC5 = 0; CalcC();
            break;
        case R.id.chk_C6: 
            if (isChecked == true) checkedC6 = 1; else checkedC6 = 0; CalcC();
            break;
        case R.id.chk_C7: 
            if (isChecked == true) checkedC7 = 1; else checkedC7 = 0; CalcC();
            break;
        case R.id.chk_C8: 
            if (isChecked == true) checkedC8 = 1; else checkedC8 = 0; CalcC();
            break;			
        }		
	}

	/**
	 * Tally labels show the raw section score against its maximum, for example (5/8).
	 */
	private void CalcA()
	{
		txtA.setText("(" + GetA() + "/8)");
	}
	
	private void CalcB()
	{
		txtB.setText("(" + GetB() + "/22)");
	}
	
	private void CalcC()
	{
		txtC.setText("(" + GetC() + "/16)");
	}
		
	/**
	 * A reaches at most 8: two boxes at 1 plus two steps at 3.
	 */
	private int GetA()
	{
		return checkedA1+checkedA2+stepA3+stepA4;
	}
	
	/**
	 * B reaches at most 22: four boxes at 1 plus six steps at 3.
	 */
	private int GetB()
	{
		return checkedB1+checkedB2+checkedB3+stepB4+stepB5+stepB6+stepB7+stepB8+stepB9+checkedB10;
	}
	
	/**
	 * C reaches at most 16: four steps at 3 plus four boxes at 1.
	 */
	private int GetC()
	{
		return stepC1+stepC2+stepC3+stepC4+checkedC5+checkedC6+checkedC7+checkedC8;
	}
	
	private int GetTotal()
	{
		return GetA() + GetB() + GetC();
	}
	
	/**
	 * Shows a short toast built from the custom_toast_view layout, with its text and icon taken
	 * from the arguments.
	 */
	private void ShowToast(String text,int imgResource)
	{
    	LayoutInflater inflater = getLayoutInflater();
    	View layout = inflater.inflate(R.layout.custom_toast_view,null);
    	
    	Toast toast = new Toast(getBaseContext());
    	TextView txtToastText = (TextView)layout.findViewById(R.id.txtToastText);
    	ImageView imgToastImage = (ImageView) layout.findViewById(R.id.imgToastImage);
    	imgToastImage.setImageResource(imgResource);
    	txtToastText.setText(text);
    	toast.setView(layout);
    	toast.setDuration(Toast.LENGTH_SHORT);
    	toast.show();
    	
	}
	
	/**
	 * PREMIUM flag from default shared preferences; false when unset, which means ads are shown.
	 */
	private Boolean GetPremium()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		return prefs.getBoolean("PREMIUM", false);
	}
	
	/**
	 * Shows a summary that was built while paused; mIsRunning is restored first, so later
	 * summaries show at once.
	 */
	@Override
	protected void onResume() {
		mIsRunning = true;
		if (mIsFinish == true)
		{
			mIsFinish = false;
			summary_dialog.show();
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// While paused, ShowSummaryDialog builds its dialog without showing it.
		mIsRunning = false;
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Stops the clock so no finish callback opens a summary after the activity is gone;
		// countTimer is null if Start was never pressed.
		progress = false;
		if (countTimer != null) countTimer.cancel();
		super.onDestroy();
	}
	
    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager 
              = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo!=null) {
         if (activeNetworkInfo.isConnected()) return true;
        }
        return false;
    }

    /**
     * Opens the bottom ad's link when the image is tapped. It needs a network, a usable image URL
     * and a link longer than 5 characters, and logs a click before starting an ACTION_VIEW intent.
     * Any exception, such as no app to open the link, is caught and logged.
     */
    private void Navigate()
	{
		try
		{
			if(isNetworkAvailable()==true)
	    	{
	    		if (AppConfig.BOTTOM_AD_IMAGE_URL != null)
	    		{
	    			if (!AppConfig.BOTTOM_AD_IMAGE_URL.equals("NA") && AppConfig.BOTTOM_AD_IMAGE_URL.length()>0)
	    			{
	    				if(AppConfig.BOTTOM_AD_NAV_URL.length()>5)
	    				{
	    					LogAdvertisement("C",3, AppConfig.BOTTOM_AD_IMAGE_URL, AppConfig.BOTTOM_AD_NAV_URL,"SKILL_CRANIAL");
	    					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(AppConfig.BOTTOM_AD_NAV_URL));
							startActivity(intent);
						}
	    			}
	    		}
	    	}
		}
		catch (Exception e)
		{
			Log.e("error", e.getMessage());
		}
	}
    
    /**
     * Posts an ad impression (action "I") or a click (any other action) to AppConfig.URL_GET_INFO
     * with the user's email and hash; both responses and errors are ignored.
     */
    private void LogAdvertisement(final String action,final int ad_unit, final String imageURL, final String navURL,final String comment){
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_GET_INFO , 
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) 
        { 
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();                
                params.put("email", dao.GetEmail());
                params.put("hash", dao.GetHash());
                if (action.equals("I")) params.put("tag", "ADVERTISEMENT_IMPRESSION");
                else params.put("tag", "ADVERTISEMENT_CLICK");
                params.put("ad_unit",String.valueOf(ad_unit));
                if(imageURL != null && imageURL.length()>0) params.put("imageURL", imageURL);
                else params.put("imageURL", "NA");
                if(navURL != null && navURL.length()>0) params.put("navURL", navURL);
                else params.put("navURL", "NA");
                params.put("comment",comment);
                return params;
            }
        };
        // Each attempt waits up to 8000 ms, with Volley's default retry count and backoff
        // multiplier.
        strReq.setRetryPolicy(
     		   new DefaultRetryPolicy(
     		       8000,
     		       DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
     		       DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "advertisement");
    }
    /**
     * Declared last but assigned in onCreate; only the banner path uses it.
     */
    private AdView mAdView;

}
