/*
 * Runs a timed self-assessment checklist for one case. The start page shows the case name, the
 * stored best score and a duration slider, and the start button swaps in the exam view and starts
 * a countdown that ticks once a second. Checkboxes score 0 or 1 and tap images cycle from 0 to 3
 * across three sections, and every change refreshes that section's running count. Finishing,
 * either through the confirm dialog or when the timer runs out, builds a summary that weights the
 * sections 25/25/50, stores a new best through the DAO and can lock the form for review.
 * Non-premium users also get a bottom ad, which is either a remote image with impression and click
 * logging or a banner.
 */
package com.dorvotor.rer.shortcasesinmedicine.skill_trainings;

import android.app.Dialog;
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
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
 * Handles both clicks and checkbox changes itself. onClick tells sources apart by comparing
 * references with the stored views, so every view it handles, including the dialog buttons, must
 * be kept in a field.
 */
public class skill_fundoscopy_activity extends AppCompatActivity  implements OnClickListener, OnCheckedChangeListener {
	
	RelativeLayout layout_paneltimer;
	TextView timer;
	TextView txtTimer;
	Button btnStart;
	Button btnFinish;
	RelativeLayout layoutbtnStart;
	RelativeLayout layoutbtnFinish;
	ScrollView scrollExam;
	ScrollView scrollFirstPage;
	/**
	 * mIsFinish marks a summary that was built while the activity was paused and must still be
	 * shown in onResume. mIsRunning is true from onCreate and onResume until onPause.
	 */
	boolean mIsFinish;
	boolean mIsRunning;

	CheckBox chk_A1;
	CheckBox chk_A2;
	CheckBox chk_A3;
	CheckBox chk_A4;
	CheckBox chk_A5;

	CheckBox chk_B1;
	CheckBox chk_B2;
	CheckBox chk_B3;

	/**
	 * A1 to A5, and B1 to B3 below, hold 0 or 1 from their checkboxes, so section A ranges from 0
	 * to 5.
	 */
	int A1;
	int A2;
	int A3;
	int A4;
	int A5;

	int B1;
	int B2;
	int B3;
	/**
	 * B4 and C1 to C4 are driven by tap images and hold 0 to 3. That gives section B a maximum of
	 * 3 + 3 = 6 and section C a maximum of 4 × 3 = 12.
	 */
	int B4;

	int C1;
	int C2;
	int C3;
	int C4;
	
	TextView txtA;
	TextView txtB;
	TextView txtC;

	LinearLayout layoutA;
	LinearLayout layoutB;
	LinearLayout layoutC;


	Performance p;

	CountDownTimer countTimer;
	/**
	 * Remaining milliseconds as of the last accepted tick. It is used both to resume the clock
	 * after "No" and to work out the time taken.
	 */
	long millisFinished;
	/**
	 * Total exam length in milliseconds, taken from AppConfig and rewritten by the slider.
	 */
	long millisAllocated;
	int caseId;
	/**
	 * Gates the timer callbacks. It is false before start, while the confirm dialog is open, after
	 * the summary and after destroy, so ticks or a finish from a cancelled timer change nothing.
	 */
	boolean progress = false;

	Dialog confirmDialog;
	private Button btnYes;
	private Button btnNo;
	RelativeLayout layoutbtnYes;
	RelativeLayout layoutbtnNo;

	TextView txtTitle;
	ImageView imgicon;
	ImageView imgback;
	TextView txtHeader;
	TextView txtBest;
	ImageView imgCaseIcon;


	private AppUtilDAO dao;

	RelativeLayout layoutdbtnFinish;
	RelativeLayout layoutdbtnReview;
	Button btndFinish;
	Button btndReview;
	Dialog summary_dialog;


	
	private AdView mAdView;

	SeekBar seekbar_time;

	ImageView img_bottom;

	ImageView img_B4;
	ImageView img_C1;
	ImageView img_C2;
	ImageView img_C3;
	ImageView img_C4;

	/**
	 * Set once review starts. It makes taps on the images do nothing and turns the Finish button
	 * into a plain close.
	 */
	Boolean lockLayout = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skill_fundoscopy_layout);

		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});

		// Without extras, caseId stays 0 and the DAO lookups below use that id.
		Bundle b = getIntent().getExtras();
		if(b != null){
			caseId = b.getInt("CASE_ID");
		}
		
		mIsFinish = false;
		mIsRunning = true;
		
		A1 = 0;
		A2 = 0;
		A3 = 0;
		A4 = 0;
		A5 = 0;

		B1 = 0;
		B2 = 0;
		B3 = 0;
		B4 = 0;

		C1 = 0;
		C2 = 0;
		C3 = 0;
		C4 = 0;

		// The slider listener writes back to both this field and the static AppConfig value.
		millisAllocated = AppConfig.EXAM_DURATION;

		dao = new AppUtilDAO(this);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		setSupportActionBar(toolbar);

		txtTitle = (TextView)findViewById(R.id.txtTitle);
		txtTitle.setText("Skill Training");

		imgicon = (ImageView)findViewById(R.id.imgicon);
		imgicon.setImageResource(R.drawable.skill);

		imgback = (ImageView)findViewById(R.id.imgback);
		imgback.setOnClickListener(this);
		txtHeader = (TextView)findViewById(R.id.txtHeader);

		txtBest = (TextView)findViewById(R.id.txtBest);
		txtHeader.setText(dao.getCaseName(caseId));
		
		imgCaseIcon = (ImageView)findViewById(R.id.imgCaseIcon);
		imgCaseIcon.setImageResource(getResources().getIdentifier(dao.getCaseImageRounded(caseId), "drawable", getPackageName()));
		
		p = dao.GetPerformance(caseId);
		// The duration that this class stores is in seconds, because timeTaken is passed to
		// UpdatePerformance in seconds. It is multiplied by 1000 here because FormatTime expects
		// milliseconds.
		txtBest.setText("Best - "+p.getAccuracy()+"% in "+FormatTime(p.getDuration()*1000)+"m");
		
		scrollExam = (ScrollView)findViewById(R.id.scrollExam);
		scrollFirstPage = (ScrollView)findViewById(R.id.scrollFirstPage);
		btnStart = (Button)findViewById(R.id.btnStart);
		layoutbtnStart = (RelativeLayout)findViewById(R.id.layoutbtnStart);
		btnFinish = (Button)findViewById(R.id.btnFinish);
		layoutbtnFinish = (RelativeLayout)findViewById(R.id.layoutbtnFinish);
		
		btnStart.setOnClickListener(this);
		layoutbtnStart.setOnClickListener(this);
		btnFinish.setOnClickListener(this);
		layoutbtnFinish.setOnClickListener(this);
		
		timer = (TextView)findViewById(R.id.tvTimer);
		txtTimer = (TextView)findViewById(R.id.txtTimer);
		seekbar_time = (SeekBar)findViewById(R.id.seekbar_time);
		layout_paneltimer = (RelativeLayout)findViewById(R.id.layout_paneltimer);
		layout_paneltimer.setVisibility(View.GONE);
		
		// The slider position is the number of minutes minus 3, so a 10-minute duration sits at
		// progress 7. The listener reverses this by adding 3.
		seekbar_time.setProgress((int) ((millisAllocated / (1000*60))-3));
		txtTimer.setText((millisAllocated / (1000*60))+" Mins");
		
		seekbar_time.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			int progressChangedValue = 0;

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int minutes = progress+3;
				txtTimer.setText(minutes+" Mins");
				// Writes the static AppConfig field, so the chosen length stays in place for any
				// code that reads it later in the same process. Example: progress 2 gives 5
				// minutes, which is 300000 ms.
				AppConfig.EXAM_DURATION = minutes*60000;
				millisAllocated = AppConfig.EXAM_DURATION;
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		
		txtA = (TextView)findViewById(R.id.txtA);
		txtB = (TextView)findViewById(R.id.txtB);
		txtC = (TextView)findViewById(R.id.txtC);
		// Starting counts. The denominators 5, 6 and 12 match the section maxima.
		txtA.setText("0/5");
		txtB.setText("0/6");
		txtC.setText("0/12");

		layoutA = (LinearLayout)findViewById(R.id.layoutA);
		layoutB = (LinearLayout)findViewById(R.id.layoutB);
		layoutC = (LinearLayout)findViewById(R.id.layoutC);

		chk_A1 = (CheckBox)findViewById(R.id.chk_A1);
		chk_A2 = (CheckBox)findViewById(R.id.chk_A2);
		chk_A3 = (CheckBox)findViewById(R.id.chk_A3);
		chk_A4 = (CheckBox)findViewById(R.id.chk_A4);
		chk_A5 = (CheckBox)findViewById(R.id.chk_A5);

		chk_A1.setOnCheckedChangeListener(this);
		chk_A2.setOnCheckedChangeListener(this);
		chk_A3.setOnCheckedChangeListener(this);
		chk_A4.setOnCheckedChangeListener(this);
		chk_A5.setOnCheckedChangeListener(this);

		chk_B1 = (CheckBox)findViewById(R.id.chk_B1);
		chk_B2 = (CheckBox)findViewById(R.id.chk_B2);
		chk_B3 = (CheckBox)findViewById(R.id.chk_B3);

		chk_B1.setOnCheckedChangeListener(this);
		chk_B2.setOnCheckedChangeListener(this);
		chk_B3.setOnCheckedChangeListener(this);

		// These are image views rather than checkboxes because they take four states. onClick
		// cycles them and redraws them.
		img_B4 = (ImageView)findViewById(R.id.img_B4);

		img_C1 = (ImageView)findViewById(R.id.img_C1);
		img_C2 = (ImageView)findViewById(R.id.img_C2);
		img_C3 = (ImageView)findViewById(R.id.img_C3);
		img_C4 = (ImageView)findViewById(R.id.img_C4);

		img_B4.setOnClickListener(this);

		img_C1.setOnClickListener(this);
		img_C2.setOnClickListener(this);
		img_C3.setOnClickListener(this);
		img_C4.setOnClickListener(this);


		
		img_bottom = (ImageView)findViewById(R.id.imageView);
		img_bottom.setOnClickListener(this);
		mAdView = (AdView) findViewById(R.id.adView);
		
		// A true PREMIUM preference skips all ads. When a bottom image ad is available, it is
		// shown only online and only with a URL that is non-null, not "NA" and non-empty. When no
		// image ad is available, an AdMob banner is loaded instead. An available image ad while
		// offline loads nothing.
		if(!GetPremium()){
			if(AppConfig.BOTTOM_AD_AVAILABLE){
				if(isNetworkAvailable()){
					if(AppConfig.BOTTOM_AD_IMAGE_URL != null &&
							!AppConfig.BOTTOM_AD_IMAGE_URL.equals("NA") &&
							AppConfig.BOTTOM_AD_IMAGE_URL.length() > 0){
						//display ad image
						try {
							String imageURL = AppConfig.BOTTOM_AD_IMAGE_URL;
							// A URL of 5 characters or fewer is skipped. The impression is logged
							// before Glide starts, so it is counted even if the image then fails
							// to load.
							if(imageURL.length() > 5){
								LogAdvertisement("I", 3, AppConfig.BOTTOM_AD_IMAGE_URL, AppConfig.BOTTOM_AD_NAV_URL,"SKILL_FUNDOSCOPY");
								// With DiskCacheStrategy.NONE the image is not written to the disk
								// cache, and the bottom_bar drawable shows until the load
								// completes.
								Glide.with(getApplicationContext()).load(imageURL)
										.diskCacheStrategy(DiskCacheStrategy.NONE)
										.placeholder(R.drawable.bottom_bar)
										.into(img_bottom);
							}
						}catch(Exception ex){
							// Any exception from logging or from setting up Glide is written to
							// the log, and the screen carries on without the image.
							Log.e("error", ex.getMessage());
						}
					}
				}
			}else{
				AdRequest adRequest = new AdRequest.Builder().build();
				mAdView.loadAd(adRequest);

				mAdView.setAdListener(new AdListener() {
					/*
                     * API method to track ad loading. It increments the "LOADED" shared preferences count by 1, every time it is called.
                     */
					@Override
					public void onAdLoaded() {
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor editor = prefs.edit();
						// Read, increment and commit. commit() writes synchronously, so each
						// callback's count is saved before it returns.
						editor.putInt("LOADED", prefs.getInt("LOADED", 0) + 1);
						editor.commit();
					}
					/*
                     * API method to track ad failed to load. It increments the "FAIL_<errorCode>" shared preferences count by 1 for error codes 0 to 3.
                     */
					@Override
					public void onAdFailedToLoad(int errorCode) {
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor editor = prefs.edit();
						switch(errorCode){
							case 0:
								editor.putInt("FAIL_0", prefs.getInt("FAIL_0", 0) + 1);
								break;
							case 1:
								editor.putInt("FAIL_1", prefs.getInt("FAIL_1", 0) + 1);
								break;
							case 2:
								editor.putInt("FAIL_2", prefs.getInt("FAIL_2", 0) + 1);
								break;
							case 3:
								editor.putInt("FAIL_3", prefs.getInt("FAIL_3", 0) + 1);
								break;
						}
						editor.commit();
					}
					/*
                     * API method to track ad opened. It increments the "OPENED" shared preferences count by 1, every time it is called.
                     */
					@Override
					public void onAdOpened() {
						super.onAdOpened();
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("OPENED", prefs.getInt("OPENED", 0) + 1);
						editor.commit();
					}
					/*
                     * API method to track ad closed. It increments the "CLOSED" shared preferences count by 1, every time it is called.
                     */
					@Override
					public void onAdClosed() {
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("CLOSED", prefs.getInt("CLOSED", 0) + 1);
						editor.commit();
					}
					@Override
					public void onAdLeftApplication() {
					}
				});
			}
		}
		
	}
	


	private void SetTimer(long millis){
		// Creates a new timer with a one-second interval on every call. It is called with the full
		// allocation on start and with millisFinished when the user resumes after "No".
		countTimer = new CountDownTimer(millis, 1000) {

			public void onTick(long millisUntilFinished) {
				// Ticks are recorded only while the exam is in progress, so the clock and
				// millisFinished freeze once progress is cleared.
				if(progress){
					millisFinished = millisUntilFinished;
					timer.setText(FormatTime(millisUntilFinished));
				}
			}

			public void onFinish() {
				// When time runs out during the exam, the summary is shown just as if the user had
				// confirmed Yes. If the confirm dialog is open, progress is already false and
				// nothing happens.
				if(progress){
					progress = false;
					timer.setText(FormatTime(0));
					ShowSummaryDialog();
				}
			}
		};
		countTimer.start();
	}

	/**
	 * Formats the given time into minute and seconds
	 * @param milliseconds
	 * @return time as mm:ss
	 */
	private String FormatTime(long milliseconds){

		// Integer division drops the sub-second remainder. Example: 125999 ms gives 125 s, which
		// formats as "02:05". Minutes do not wrap, so 3600000 ms gives "60:00".
		long seconds = milliseconds / 1000;
		return  String.format("%02d",(seconds / 60)) + ":" +  String.format("%02d",(seconds % 60));

	}


	public void onClick(View v) {
		// Each tap image cycles 0→1→2→3→0 with a matching drawable and then recounts its section.
		// Once lockLayout is set, a tap matches none of the branches and has no effect.
		if(v == img_B4 && lockLayout == false){
			if(B4 == 0){
				img_B4.setImageResource(R.drawable.check_step_1);
				B4 = 1;
			}else if(B4 == 1){
				img_B4.setImageResource(R.drawable.check_step_2);
				B4 = 2;
			}else if(B4 == 2){
				img_B4.setImageResource(R.drawable.check_step_3);
				B4 = 3;
			}else if(B4 == 3){
				img_B4.setImageResource(R.drawable.check_step_0);
				B4 = 0;
			}
			CalcB();
		}else if(v == img_C1 && lockLayout == false){
			if(C1 == 0){
				img_C1.setImageResource(R.drawable.check_step_1);
				C1 = 1;
			}else if(C1 == 1){
				img_C1.setImageResource(R.drawable.check_step_2);
				C1 = 2;
			}else if(C1 == 2){
				img_C1.setImageResource(R.drawable.check_step_3);
				C1 = 3;
			}else if(C1 == 3){
				img_C1.setImageResource(R.drawable.check_step_0);
				C1 = 0;
			}
			CalcC();
		}else if(v == img_C2 && lockLayout == false){
			if(C2 == 0){
				img_C2.setImageResource(R.drawable.check_step_1);
				C2 = 1;
			}else if(C2 == 1){
				img_C2.setImageResource(R.drawable.check_step_2);
				C2 = 2;
			}else if(C2 == 2){
				img_C2.setImageResource(R.drawable.check_step_3);
				C2 = 3;
			}else if(C2 == 3){
				img_C2.setImageResource(R.drawable.check_step_0);
				C2 = 0;
			}
			CalcC();
		}else if(v == img_C3 && lockLayout == false){
			if(C3 == 0){
				img_C3.setImageResource(R.drawable.check_step_1);
				C3 = 1;
			}else if(C3 == 1){
				img_C3.setImageResource(R.drawable.check_step_2);
				C3 = 2;
			}else if(C3 == 2){
				img_C3.setImageResource(R.drawable.check_step_3);
				C3 = 3;
			}else if(C3 == 3){
				img_C3.setImageResource(R.drawable.check_step_0);
				C3 = 0;
			}
			CalcC();
		}else if(v == img_C4 && lockLayout == false){
			if(C4 == 0){
				img_C4.setImageResource(R.drawable.check_step_1);
				C4 = 1;
			}else if(C4 == 1){
				img_C4.setImageResource(R.drawable.check_step_2);
				C4 = 2;
			}else if(C4 == 2){
				img_C4.setImageResource(R.drawable.check_step_3);
				C4 = 3;
			}else if(C4 == 3){
				img_C4.setImageResource(R.drawable.check_step_0);
				C4 = 0;
			}
			CalcC();
		}else if(v == imgback){
			finish();
		}
		else if(v == layoutbtnStart || v == btnStart){
			// Hides the first page, shows the exam and the timer, starts the countdown with the
			// current allocation, and sets progress so that ticks update the clock.
			scrollFirstPage.setVisibility(View.GONE);
			scrollExam.setVisibility(View.VISIBLE);
			layout_paneltimer.setVisibility(View.VISIBLE);
			SetTimer(millisAllocated);
			layoutbtnStart.setVisibility(View.GONE);
			layoutbtnFinish.setVisibility(View.VISIBLE);
			progress = true;
		}else if(v == layoutbtnFinish || v == btnFinish){
			// Stops the clock before asking. Clearing progress and cancelling the timer together
			// keep a late tick from moving millisFinished. In review mode the button simply closes
			// the activity.
			progress = false;
			countTimer.cancel();
			if(lockLayout == false){
				showConfirmDialog();
			}else{
				finish();
			}
			
		}else if(v == layoutdbtnFinish || v == btndFinish){
			summary_dialog.dismiss();
			finish();
		}
		else if(v == layoutdbtnReview || v == btndReview){
			// Review keeps the answers visible but frozen. The timer was already stopped when the
			// summary was built.
			summary_dialog.dismiss();
			SetLayoutLock();
		}
		else if(v == layoutbtnYes || v == btnYes){
			// Builds the summary from the values as they were when Finish was pressed. It also
			// stores the best score if the total beats it.
			ShowSummaryDialog();
			confirmDialog.dismiss();	
		}
		else if(v == layoutbtnNo || v == btnNo){
			// Resumes with a new timer from the remaining time of the last tick, so any part of a
			// second that passed after that tick is given back.
			progress = true;
			SetTimer(millisFinished);
			confirmDialog.dismiss();
		}else if(v == img_bottom){
			Navigate();
		}
		
	}

	/**
	 * Lock the layout. Disables the checkboxes
	 * Used for reviewing answers
	 */
	private void SetLayoutLock(){
		// Only the checkboxes are disabled. The tap images stay enabled, but onClick ignores them
		// while lockLayout is true.
		lockLayout = true;
		chk_A1.setEnabled(false);
		chk_A2.setEnabled(false);
		chk_A3.setEnabled(false);
		chk_A4.setEnabled(false);
		chk_A5.setEnabled(false);

		chk_B1.setEnabled(false);
		chk_B2.setEnabled(false);
		chk_B3.setEnabled(false);
	}
	
	private void showConfirmDialog(){
		// Back presses and outside touches do not dismiss the dialog, so the user must choose Yes
		// or No. Both the buttons and their surrounding layouts route to onClick.
		confirmDialog = new Dialog(this,R.style.FullHeightDialog);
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
	
	private void ShowSummaryDialog(){
		
		summary_dialog = new Dialog(this,R.style.FullHeightDialog);
		summary_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		summary_dialog.setCancelable(false);
		summary_dialog.setCanceledOnTouchOutside(false);
		summary_dialog.setContentView(R.layout.skill_fundoscopy_complete_layout);

		// From here on the activity window carries FLAG_SECURE, which Android uses to block
		// screenshots of it and its display on non-secure screens.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,	WindowManager.LayoutParams.FLAG_SECURE);

		
		TextView txtPrecentageA = (TextView)summary_dialog.findViewById(R.id.txtPrecentageA);
		TextView txtPrecentageB = (TextView)summary_dialog.findViewById(R.id.txtPrecentageB);
		TextView txtPrecentageC = (TextView)summary_dialog.findViewById(R.id.txtPrecentageC);
		
		TextView txtMarksA = (TextView)summary_dialog.findViewById(R.id.txtMarksA);
		TextView txtMarksB = (TextView)summary_dialog.findViewById(R.id.txtMarksB);
		TextView txtMarksC = (TextView)summary_dialog.findViewById(R.id.txtMarksC);
		
		TextView txtTotalTime = (TextView)summary_dialog.findViewById(R.id.txtTotalTime);
		TextView txtTotalPrecentage = (TextView)summary_dialog.findViewById(R.id.txtTotalPrecentage);
		TextView txtTotalMarks = (TextView)summary_dialog.findViewById(R.id.txtTotalMarks);
		
		layoutdbtnFinish = (RelativeLayout)summary_dialog.findViewById(R.id.layoutbtnFinish);
		btndFinish = (Button)summary_dialog.findViewById(R.id.btnFinish);
		btndFinish.setOnClickListener(this);
		layoutdbtnFinish.setOnClickListener(this);
		
		layoutdbtnReview = (RelativeLayout)summary_dialog.findViewById(R.id.layoutbtnReview);
		btndReview = (Button)summary_dialog.findViewById(R.id.btnReview);
		btndReview.setOnClickListener(this);
		layoutdbtnReview.setOnClickListener(this);
		
		txtPrecentageA.setText("25%");
		txtPrecentageB.setText("25%");
		txtPrecentageC.setText("50%");


		// Each section is scaled to its weight and rounded. Example: A=3 gives 15, B=4 gives
		// 4/6×25 = 16.67, rounded to 17, and C=7 gives 7/12×50 = 29.17, rounded to 29, for a total
		// of 61.
		long marksA =  Math.round(GetA()/5.0*25);
		long marksB =  Math.round(GetB()/6.0*25);
		long marksC =  Math.round (GetC()/12.0*50);

		
		txtMarksA.setText(marksA+"%");
		txtMarksB.setText(marksB+"%");
		txtMarksC.setText(marksC+"%");
		
		long total = marksA+marksB+marksC;
		
		// Adds one second to the elapsed time. Example: with 300000 allocated and 245000 left,
		// (55000 + 1000)/1000 = 56 s, which displays as "00:56".
		long timeTaken = (millisAllocated-millisFinished+1000)/1000;
		
		txtTotalTime.setText(FormatTime(timeTaken*1000));
		txtTotalPrecentage.setText("");
		txtTotalMarks.setText(total+"%");

		//Update Performance if needed
		if(p.getAccuracy() < total){
			ShowToast("Congratulations! New Best Score", R.drawable.congratz_black);
			dao.UpdatePerformance(caseId, (int)total, (int)timeTaken);
		}
		
		// If the timer expired while the activity was paused, showing the dialog is deferred to
		// onResume through mIsFinish.
		if(mIsRunning){
			summary_dialog.show();
		}else{
			mIsFinish = true;
		}
		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each listed checkbox sets its own 0/1 field and recounts only its own section. Any other
		// id is ignored.
		switch(buttonView.getId()){
			case R.id.chk_A1:
				if(isChecked){
					A1 = 1;
				}else{
					A1 = 0;
				}
				CalcA();
				break;
			case R.id.chk_A2:
				if(isChecked){
					A2 = 1;
				}else{
					A2 = 0;
				}
				CalcA();
				break;
			case R.id.chk_A3:
				if(isChecked){
					A3 = 1;
				}else{
					A3 = 0;
				}
				CalcA();
				break;
			case R.id.chk_A4:
				if(isChecked){
					A4 = 1;
				}else{
					A4 = 0;
				}
				CalcA();
				break;
			case R.id.chk_A5:
				if(isChecked){
					A5 = 1;
				}else{
					A5 = 0;
				}
				CalcA();
				break;
			case R.id.chk_B1:
				if(isChecked){
					B1 = 1;
				}else{
					B1 = 0;
				}
				CalcB();
				break;
			case R.id.chk_B2:
				if(isChecked){
					B2 = 1;
				}else{
					B2 = 0;
				}
				CalcB();
				break;
			case R.id.chk_B3:
				if(isChecked){
					B3 = 1;
				}else{
					B3 = 0;
				}
				CalcB();
				break;


		}
	}

	private void CalcA(){
		// Redraws the running count in the form "(n/5)". Sections B and C do the same with 6 and
		// 12.
		txtA.setText("("+GetA()+"/5)");
	}

	private void CalcB(){
		txtB.setText("("+GetB()+"/6)");
	}

	private void CalcC(){
		txtC.setText("("+GetC()+"/12)");
	}

	private int GetA(){
		return A1+A2+A3+A4+A5;
	}

	private int GetB(){
		return B1+B2+B3+B4;
	}

	private int GetC(){
		return C1+C2+C3+C4;
	}

	private int GetTotal(){
		// Raw count over all sections, at most 5 + 6 + 12 = 23, without the weighting used in the
		// summary.
		return GetA()+GetB()+GetC();
	}

	private void ShowToast(String message, int resource){
		LayoutInflater inflater = getLayoutInflater();
		// Inflates the custom toast view with no parent and fills in its icon and text before
		// showing it briefly.
		View layout = inflater.inflate(R.layout.custom_toast_view, null);
		Toast toast = new Toast(getBaseContext());
		TextView txtToastText = (TextView)layout.findViewById(R.id.txtToastText);
		ImageView imgToastImage = (ImageView)layout.findViewById(R.id.imgToastImage);
		imgToastImage.setImageResource(resource);
		txtToastText.setText(message);
		toast.setView(layout);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	private Boolean GetPremium(){
		SharedPreferences	sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// A missing key reads as false, so users are treated as non-premium by default.
		return sharedPreferences.getBoolean("PREMIUM", false);
	}

	@Override
	protected void onResume() {
		mIsRunning = true;
		// summary_dialog is set at this point, because mIsFinish is only raised in
		// ShowSummaryDialog after the dialog has been created.
		if(mIsFinish){
			mIsFinish = false;
			summary_dialog.show();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		mIsRunning = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// countTimer is null if the exam was never started. Clearing progress also keeps a pending
		// callback from touching the views after destroy.
		progress = false;
		if(countTimer != null){
			countTimer.cancel();
		}
		super.onDestroy();
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager
				= (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// A null active network counts as offline.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	private void Navigate(){
		try {
			if(isNetworkAvailable()){
				if(AppConfig.BOTTOM_AD_IMAGE_URL != null
						&& !AppConfig.BOTTOM_AD_IMAGE_URL.equals("NA") &&
						AppConfig.BOTTOM_AD_IMAGE_URL.length() > 0){
					// Requires a network connection, a usable image URL and a navigation URL
					// longer than 5 characters. It logs the click and then opens the URL with
					// ACTION_VIEW, and any failure, such as no app to handle the URL, is only
					// logged.
					if(AppConfig.BOTTOM_AD_NAV_URL.length() > 5){
						LogAdvertisement("C", 3, AppConfig.BOTTOM_AD_IMAGE_URL, AppConfig.BOTTOM_AD_NAV_URL, "SKILL_FUNDOSCOPY");
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.BOTTOM_AD_NAV_URL));
						startActivity(i);
					}
				}
			}
		}catch(Exception ex){
			Log.e("error", ex.getMessage());
		}
	}

	private void LogAdvertisement(final String action, final int ad_unit, final String imageURL, final String navURL, final String comment){
		// A fire-and-forget POST to AppConfig.URL_GET_INFO. Both the success and the error
		// listener discard the result.
		StringRequest strReq = new StringRequest(Method.POST,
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
				// Posting params
				Map<String, String> params = new HashMap<String, String>();

				// Volley calls getParams when it builds the request body, so the email and hash
				// are read from the DAO at send time.
				params.put("email", dao.GetEmail());
				params.put("hash", dao.GetHash());

				// "I" marks an impression, and any other action is sent as a click.
				if(action.equals("I")){
					params.put("tag", "ADVERTISEMENT_IMPRESSION");
				}else{
					params.put("tag", "ADVERTISEMENT_CLICK");
				}
				params.put("ad_unit", String.valueOf(ad_unit));
				// A null or empty URL is sent as "NA", so both keys are always present.
				if(imageURL != null && imageURL.length() > 0){
					params.put("imageURL", imageURL);
				}else{
					params.put("imageURL", "NA");
				}
				if(navURL != null && navURL.length() > 0){
					params.put("navURL", navURL);
				}else{
					params.put("navURL", "NA");
				}
				params.put("comment", comment);

				return params;
			}

		};

		// Each attempt has an 8-second timeout, with Volley's default retry count and backoff
		// multiplier.
		strReq.setRetryPolicy(new DefaultRetryPolicy(8000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(strReq, "advertisement");
	}
	
}
