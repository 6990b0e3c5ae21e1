/*
 * Runs timed examination drills. A list of sub cases leads to a duration picker, then to one of
 * seven checklist dialogs, then to a weighted score summary. Each exam dialog rebinds the same
 * shared fields: the A1 to H3 counters, the chk_ and img_ views, the txtA to txtH labels, tvTimer
 * and btnFinish. So one exam is live at a time, and CASEID, set by StartExamination, picks the
 * denominators, labels and summary that apply. A CountDownTimer copies the remaining time into
 * millisLeft on each tick while progress is true. A time-out or a confirmed Finish builds a
 * summary, compares it with the stored best for that exam type and may save it; a summary built
 * while paused is shown by onResume.
 */
package com.dorvotor.rer.shortcasesinmedicine.app;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvotor.rer.shortcasesinmedicine.R;
import com.dorvotor.rer.shortcasesinmedicine.app.adapters.AppSubcaseAdapter;
import com.dorvotor.rer.shortcasesinmedicine.app.adapters.TabletAdapterCard;
import com.dorvotor.rer.shortcasesinmedicine.app.objects.SubCase;
import com.dorvotor.rer.shortcasesinmedicine.fndbas.FndActivity;
import com.dorvotor.rer.shortcasesinmedicine.fndbas.FndConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for list items, clicks and checkbox changes, so every view an exam dialog
 * wires up reports back to onClick or onCheckedChanged. Those handlers tell views apart by
 * comparing them with the current fields or by resource id. The onClickTabletExplorer and
 * onClickNotes callbacks are left empty.
 */
public class AppSkillTrainingActivity extends FndActivity implements OnListItemListner, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Sub cases exactly as GetSubCases(0) returns them, with no ad rows. In this class it is only
     * read to build lstWithAdz.
     */
    List<SubCase> lst ;
    /**
     * The list the adapters actually receive: lst with a blank SubCase placed wherever an ad row
     * falls. Row indices refer to this list, not to lst, once any placeholder has been inserted.
     */
    ArrayList<SubCase> lstWithAdz;
    RecyclerView subcaseRv ;
    /**
     * Only assigned on phones. On tablets onCreate builds its adapter in a local variable with the
     * same name, so this field stays null there.
     */
    AppSubcaseAdapter adapter;
    TextView txtTitle;
    TextView txtSubTitle;
    /**
     * Countdown label of the current exam dialog. Every Show...Dialog builder rebinds it, and
     * onTick and onFinish write to it, so it must point at the live dialog before SetTimer starts
     * a countdown.
     */
    TextView tvTimer;
    ImageView imgback;
    /**
     * Rebuilt as a new Dialog on every Finish press made outside review mode. btnYes and btnNo are
     * reassigned with it, so onClick always compares against the buttons of the latest instance.
     */
    Dialog confirmDialog;
    private Button btnYes, btnNo;
    /**
     * Milliseconds remaining at the last tick accepted while progress was true. The No button
     * resumes the countdown from it, and the summaries subtract it from millisAllocated to get the
     * elapsed time. Only onTick writes it.
     */
    long millisLeft;
    /**
     * Gate for the timer callbacks. The Finish button, onFinish and onDestroy clear it;
     * StartExamination and the No button set it again. onTick and onFinish do nothing while it is
     * false.
     */
    boolean progress;
    /**
     * Replaced by every SetTimer call. SetTimer does not cancel the instance it replaces; Finish
     * cancels the running one before No builds the next.
     */
    CountDownTimer countTimer;
    /**
     * Length of the current exam in milliseconds, copied from AppConfig.EXAM_DURATION while the
     * exam dialog is built. Moving the seek bar afterwards does not change it, so the elapsed time
     * of the current exam keeps measuring against the length it started with.
     */
    long millisAllocated;
    Dialog startDialog;
    /**
     * One dialog field per exam type, each replaced when that type starts. CloseExamination
     * dismisses the field that matches CASEID.
     */
    Dialog cardiovascularDialog;
    Dialog respiratoryDialog;
    Dialog abdominalDialog;
    Dialog cranialDialog;
    Dialog upperlimbDialog;
    Dialog lowerlimbDialog;
    Dialog opthalmoscopicDialog;
    /**
     * Latest result dialog. onResume shows it when a summary was built while paused, and the
     * summary's Finish and Review buttons dismiss it.
     */
    Dialog summaryDialog;
    /**
     * Finish button of the current exam dialog. The summary's btndFinish uses the same
     * fnd_btnFinish id but is a different view, and onClick tells them apart by reference.
     */
    Button btnFinish;
    Button btndFinish;
    Button btndReview;
    /**
     * Review mode flag. While true, image taps are ignored, checkboxes are disabled by
     * SetLayoutLock, and Finish closes the exam without asking again. StartExamination clears it
     * for each new exam.
     */
    Boolean lockLayout = false;
    /**
     * True while the screen is resumed and set whenever an exam dialog is built. The summary
     * dialogs are only shown while it is true.
     */
    boolean mIsRunning;
    /**
     * Set when a summary was built while mIsRunning was false; onResume then shows it.
     */
    boolean mIsFinish;

    /**
     * Score counters named by group letter and item. A checkbox sets its counter to 0 or 1, and an
     * image cycles its counter through 0 to 3. Within any one exam each counter is fed by at most
     * one view, and GetA to GetH add up a group.
     */
    int A1,A2,A3,A4,A5;
    /**
     * B has eleven counters because the abdominal and cranial exams each use ten of them. B9 and
     * B11 have no checkbox field, so only images can raise them.
     */
    int B1,B2,B3,B4,B5,B6,B7,B8,B9,B10,B11;
    int C1,C2,C3,C4,C5,C6,C7,C8;
    int D1,D2,D3,D4,D5;
    /**
     * E1 to E3 are only fed by images and E4 only by a checkbox, so E4 stays 0 or 1 while the
     * others can reach 3.
     */
    int E1,E2,E3,E4;
    int F1,F2,F3,F4;
    int G1,G2;
    int H1,H2,H3;
    /**
     * Views of whichever exam dialog bound them last. They are never cleared, so a field an exam
     * does not use still points at a dismissed dialog from an earlier exam, or stays null if no
     * exam has bound it yet.
     */
    CheckBox chk_A1,chk_A2,chk_A3,chk_A4,chk_A5;
    CheckBox chk_B1,chk_B2,chk_B3,chk_B4,chk_B5,chk_B6,chk_B7,chk_B8,chk_B10;
    CheckBox chk_C1,chk_C2,chk_C3,chk_C4,chk_C5,chk_C6,chk_C7,chk_C8;
    CheckBox chk_D1,chk_D2,chk_D3,chk_D4,chk_D5;
    CheckBox chk_E4;
    CheckBox chk_F1,chk_F2,chk_F3,chk_F4;
    CheckBox chk_G1,chk_G2;
    CheckBox chk_H1,chk_H2,chk_H3;
    /**
     * Tap-to-cycle score images. onClick identifies the tapped view by reference, so a field must
     * hold the view of the live dialog for its taps to count.
     */
    ImageView img_A3, img_A4;
    ImageView img_B2, img_B3, img_B4, img_B5, img_B6, img_B7, img_B8, img_B9, img_B11;
    ImageView img_C1, img_C2, img_C3, img_C4;
    ImageView img_D1, img_D2, img_D3, img_D4, img_D5;
    ImageView img_E1, img_E2, img_E3;
    ImageView img_F1, img_F2, img_F3, img_F4;
    ImageView img_G1, img_G2;
    /**
     * Running "score/maximum" labels per group. txtG is only bound by the abdominal and limb exams
     * and txtH only by the lower limb exam.
     */
    TextView txtA,txtB,txtC,txtD,txtE,txtF,txtG,txtH;
    LinearLayout layoutA,layoutB,layoutC,layoutD,layoutE,layoutF,layoutG,layoutH;

    /**
     * Exam type of the current session, 1 to 7, set by StartExamination. CalcA to CalcH,
     * ShowSummaryDialog and CloseExamination switch on it. The starting value of -1 matches none
     * of their cases, so before the first exam they do nothing.
     */
    int CASEID = -1;

    /**
     * Builds the sub case list and sizes the bars. Phones get a vertical list with
     * AppSubcaseAdapter, and tablets get a four-column grid with TabletAdapterCard. Every exam is
     * then started from the list callbacks, not from here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_skill_training_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText(getResources().getString(R.string.skill_caption));

        txtSubTitle = findViewById(R.id.txtSubTitle);
        txtSubTitle.setVisibility(View.VISIBLE);
        txtSubTitle.setText(getResources().getString(R.string.skill_sub_caption));

        imgback = findViewById(R.id.imgback);
        // finish() closes the screen; onDestroy then cancels any countdown that is still running.
        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //- Init Data
        lst = GetSubCases(0);

        //- Build list with AdMob placeholders
        lstWithAdz = new ArrayList<>();
        // The purchase and ad checks are repeated for every item, so an ad row is only ever
        // inserted for a user without a purchase and with native ads switched on. Each real item
        // is added after any placeholder, so every sub case keeps its relative order.
        for (int t = 0; t < lst.size(); t++)
        {
            if (!GetPurchased())
            {
                if (FndConfig.ADMOB_NATIVE)
                {
                    // The size check keeps a placeholder out of the first row. A placeholder is
                    // only added just before a real item, so the list can never end with one.
                    if (lstWithAdz.size() != 0)
                    {
                        // A placeholder goes in when the next index plus one is a multiple of the
                        // interval, so it lands on every interval-th row. With an interval of 4
                        // and seven sub cases: items 0 to 2, then ad at index 3, items 3 to 5 at
                        // indices 4 to 6, ad at index 7, item 6 at index 8, nine rows in all.
                        if ((lstWithAdz.size()+1) % FndConfig.ADMOB_NATIVE_INTERVAL == 0)
                        {
                            // A default-constructed SubCase is what the adapters receive at each
                            // ad position in place of a real sub case.
                            lstWithAdz.add(new SubCase());
                        }
                    }
                }
            }
            lstWithAdz.add(lst.get(t));
        }

        //- Adapter , bind RV
        subcaseRv = findViewById(R.id.baseItemRv);
        // isTablet also decides, further down, whether the toolbar is shortened, and in each
        // dialog builder whether the window is forced to 95% of the screen width.
        if (isTablet)
        {
            TabletAdapterCard adapter = new TabletAdapterCard(this,lstWithAdz,"S",1);
            subcaseRv.setLayoutManager(new GridLayoutManager(this, 4));
            subcaseRv.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        else
        {
            adapter = new AppSubcaseAdapter(this,lstWithAdz,1);
            subcaseRv.setLayoutManager(new LinearLayoutManager(this));
            subcaseRv.setAdapter(adapter);
        }

        //- Layout Guide
        //determine density
        float density = getResources().getDisplayMetrics().density;

        //set bottom bar layout
        LinearLayout layoutBottomBar = findViewById(R.id.layoutBottomBar);
        ViewGroup.LayoutParams prms = layoutBottomBar.getLayoutParams();
        // Converts 50 dp to pixels and rounds half up. At density 2.75, 137.5 + 0.5 = 138 px; at
        // density 2.625, 131.25 + 0.5 = 131.75 truncates to 131 px.
        prms.height = (int) (50 * density + 0.5f);
        layoutBottomBar.setLayoutParams(prms);

        if (isTablet)
        {
            Toolbar toolbartab = findViewById(R.id.toolbar);
            ViewGroup.LayoutParams tb1 = toolbartab.getLayoutParams();
            // 40 dp with plain truncation and no half-pixel offset: at density 1.33, 53.2 becomes
            // 53 px.
            tb1.height = (int) (40 * density);
            toolbartab.setLayoutParams(tb1);
        }
    }

    /**
     * Loads sub cases from appDAO and turns their image names into drawable ids. getIdentifier
     * returns 0 when no drawable of that name exists in the package, and that 0 is stored as it
     * is. The DAO's SubCase objects are changed in place and collected into a new list of the same
     * length and order.
     */
    private List<SubCase> GetSubCases(int mCaseId) {
        List<SubCase> tmp = appDAO.GetSubCases(mCaseId);
        List<SubCase> newTmp = new ArrayList<>();
        for (SubCase s: tmp
        ) {
            //- Get Drawable Image
            int drawableResourceId = getResources().getIdentifier(s.getImageId(), "drawable", getPackageName());
            s.setImageResourceId(drawableResourceId);
            //- Get Case Drawable Image
            drawableResourceId = getResources().getIdentifier(appDAO.getCaseSmallImageRounded(s.getCaseId()), "drawable", getPackageName());
            s.setCaseImageResourceId(drawableResourceId);
            newTmp.add(s);
        }
        return newTmp;
    }

    /**
     * Entry point when a list row is tapped. A free, offered or promotional row with an id from 1
     * to 7 opens the start dialog; those seven ids are the ones StartExamination and the summaries
     * switch on, so any other id does nothing here. Any other row shows the premium toast instead.
     */
    @Override
    public void onClickExplorer(SubCase subCase, int position) {
        if (subCase.getIsFree() || subCase.getOffered() || subCase.getIsPromotion())
        {
            int id = subCase.getSubCaseId();
            if (id >= 1 && id <= 7)
            {
                // Counters are zeroed before the start dialog opens, not when the exam starts. By
                // the time the exam dialog shows its 0/N labels, GetA to GetH already return 0,
                // matching those labels.
                ResetVariables();
                ShowExamStartDialog(subCase.getSubCaseId());
            }
        }
        else
        {
            //- open IAP
            ShowToast("IAP", R.drawable.fnd_iap_premium);
        }
    }

    /**
     * Clears every counter in all eight groups, including those the chosen exam never uses. Each
     * GetX sums a whole group, so a leftover value from an earlier exam would otherwise raise the
     * new exam's score.
     */
    private void ResetVariables() {
        A1 = 0;A2 = 0;A3 = 0;A4 = 0;A5 = 0;
        B1 = 0;B2 = 0;B3 = 0;B4 = 0;B5 = 0;B6 = 0;B7 = 0;B8 = 0;B9 = 0;B10 = 0;B11 = 0;
        C1 = 0;C2 = 0;C3 = 0;C4 = 0;C5 = 0;C6 = 0;C7 = 0;C8 = 0;
        D1 = 0;D2 = 0;D3 = 0;D4 = 0;D5 = 0;
        E1 = 0;E2 = 0;E3 = 0;E4 = 0;
        F1 = 0;F2 = 0;F3 = 0;F4 = 0;
        G1 = 0;G2 = 0;
        H1 = 0;H2 = 0;H3 = 0;
    }

    /**
     * Left empty, so this callback has no effect on this screen.
     */
    @Override
    public void onClickTabletExplorer(SubCase subCase, int position, String tag) {

    }

    /**
     * Left empty, so note callbacks do nothing on this screen.
     */
    @Override
    public void onClickNotes(int noteId, int caseId) {

    }

    /**
     * Asks whether to end the exam early. The timer is already cancelled at this point. Yes builds
     * the summary, and No restarts the countdown from millisLeft. Because the dialog is not
     * cancelable, those two buttons are the only ways out.
     */
    private void showConfirmDialog() {
        confirmDialog = new Dialog(this, R.style.fnd_FullHeightDialog);
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmDialog.setCancelable(false);
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setContentView(R.layout.app_dlg_confirm_finish);
        confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        btnYes = confirmDialog.findViewById(R.id.fnd_btnYes);
        btnNo = confirmDialog.findViewById(R.id.fnd_btnNo);
        // Both buttons go to onClick, which matches them against btnYes and btnNo; these fields
        // are reassigned each time the dialog is built.
        btnYes.setOnClickListener(this);
        btnNo.setOnClickListener(this);
        confirmDialog.show();
    }

    /**
     * Shows the duration picker for exam type mCaseID. Cancel only closes it. Start calls
     * StartExamination, which builds the exam dialog and starts the countdown, and then this
     * dialog is dismissed. The seek bar writes its choice straight into AppConfig.EXAM_DURATION, a
     * static field, so the last choice is also the starting value the next time this dialog opens.
     */
    private void ShowExamStartDialog(int mCaseID) {
        startDialog = new Dialog(this, R.style.fnd_FullHeightDialog);
        startDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        startDialog.setCancelable(false);
        startDialog.setCanceledOnTouchOutside(false);
        startDialog.setContentView(R.layout.app_dlg_skill_header_layout);
        startDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = startDialog.getWindow();
        if(!isTablet) {
            if(window != null) {
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(window.getAttributes());

                // Set the width to 95% of the screen width
                layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);

                // Set the height to wrap content
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                // Set the gravity to center
                layoutParams.gravity = Gravity.CENTER;

                window.setAttributes(layoutParams);
            }
        }
        TextView txtHeader = startDialog.findViewById(R.id.txtHeader);
        // Name and icon come from appDAO for the same type id that StartExamination will receive.
        // Sub case 0 is the same first argument onCreate passes to GetSubCases.
        txtHeader.setText(appDAO.getSubCaseName(0, mCaseID));

        ImageView imgCaseIcon = startDialog.findViewById(R.id.imgCaseIcon);
        imgCaseIcon.setImageResource(getResources().getIdentifier(appDAO.getCaseImageRounded(mCaseID), "drawable", getPackageName()));

        Button btnCancel = startDialog.findViewById(R.id.fnd_btnCancel);
        Button btnStart = startDialog.findViewById(R.id.fnd_btnStart);

        // This tvTimer is a local variable that hides the field; the field is only ever bound to a
        // label inside an exam dialog.
        TextView tvTimer = startDialog.findViewById(R.id.tvTimer);
        TextView txtTimer = startDialog.findViewById(R.id.txtTimer);
        SeekBar seekbar_time = startDialog.findViewById(R.id.seekbar_time);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (startDialog.isShowing())
                {
                    startDialog.dismiss();
                }
            }
        });

        // StartExamination runs before dismiss, so the exam dialog is already built and shown when
        // this dialog goes away.
        btnStart.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                StartExamination(mCaseID);
                if (startDialog.isShowing())
                {
                    startDialog.dismiss();
                }
            }
        });

        // Progress counts minutes above a floor of 3, so a 10-minute duration gives progress 7.
        // Integer division drops any part minute. This runs before the listener is attached, so
        // setting the starting position does not write back into EXAM_DURATION.
        seekbar_time.setProgress((int) ((AppConfig.EXAM_DURATION / 60000) - 3));
        txtTimer.setText((AppConfig.EXAM_DURATION / 60000) + " Mins");
        tvTimer.setText(FormatTime(AppConfig.EXAM_DURATION));

        seekbar_time.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @SuppressLint({"SetTextI18n", "DefaultLocale"})
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                txtTimer.setText(""+(progress + 3)+" Mins");
                // Progress 0 means 3 minutes, 180000 ms; progress 7 means 10 minutes, 600000 ms,
                // which FormatTime shows as 10:00. The value is read when an exam dialog is built
                // and copied into millisAllocated, so an exam that is already running keeps its
                // length.
                AppConfig.EXAM_DURATION = (progress + 3)* 60000;
                tvTimer.setText(FormatTime(AppConfig.EXAM_DURATION));
            }
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // No dialog is shown on an activity that is already finishing.
        if(!isFinishing()) {
            startDialog.show();
        }
    }

    /**
     * Turns milliseconds into mm:ss and drops any part second. For example, 125000 ms is 125 s and
     * shows as 02:05. %02d only sets a minimum width, so durations of 100 minutes or more still
     * print in full, as in 100:00.
     */
    @SuppressLint("DefaultLocale")
    private String FormatTime(long timeInMillis) {
        long seconds = timeInMillis / 1000;
        return String.format("%02d", seconds / 60) + ":"
                + String.format("%02d", seconds % 60);
    }

    /**
     * Starts exam type mCaseID. Inside each case the order matters: the Show...Dialog call sets
     * millisAllocated and binds tvTimer, and only after that can SetTimer use them. progress is
     * set after start(), but CountDownTimer delivers its first tick later through the main
     * thread's message queue, so that tick still passes the check. An id outside 1 to 7 only
     * changes CASEID and lockLayout.
     */
    private void StartExamination(int mCaseID) {
        CASEID = mCaseID;
        // Clears review mode left over from an earlier exam's Review button. The new dialog's
        // checkboxes are new views that SetLayoutLock has never disabled.
        lockLayout = false;
        switch (mCaseID)
        {
            case 1:
                ShowCardiovascularDialog(mCaseID);
                SetTimer(millisAllocated);
                progress = true;
                break;
            case 2:
                ShowRespiratoryDialog(mCaseID);
                SetTimer(millisAllocated);
                progress = true;
                break;
            case 3:
                ShowAbdominalDialog(mCaseID);
                SetTimer(millisAllocated);
                progress = true;
                break;
            case 4:
                ShowCranialDialog(mCaseID);
                SetTimer(millisAllocated);
                progress = true;
                break;
            case 5:
                ShowUpperLimbDialog(mCaseID);
                SetTimer(millisAllocated);
                progress = true;
                break;
            case 6:
                ShowLowerLimbDialog(mCaseID);
                SetTimer(millisAllocated);
                progress = true;
                break;
            case 7:
                ShowOpthalmoscopicDialog(mCaseID);
                SetTimer(millisAllocated);
                progress = true;
                break;

        }
    }

    /**
     * Dismisses the exam dialog for the current CASEID. It leaves the timer, the counters and the
     * summary alone. It is reached from the summary's Finish button, and from the exam's Finish
     * button when in review mode.
     */
    private void CloseExamination() {
        switch (CASEID)
        {
            case 1:
                cardiovascularDialog.dismiss();
                break;
            case 2:
                respiratoryDialog.dismiss();
                break;
            case 3:
                abdominalDialog.dismiss();
                break;
            case 4:
                cranialDialog.dismiss();
                break;
            case 5:
                upperlimbDialog.dismiss();
                break;
            case 6:
                lowerlimbDialog.dismiss();
                break;
            case 7:
                opthalmoscopicDialog.dismiss();
                break;
        }
    }

    /**
     * Builds exam type 1 with groups A to F. Maxima: A 3 checkboxes = 3; B 4 checkboxes + 4 images
     * at 3 each = 16; C 3; D 1 checkbox + 3 images = 10; E 2 images = 6; F 2 checkboxes = 2. The
     * same numbers appear in the 0/N labels below, in case 1 of CalcA to CalcF and in
     * ShowSummary1Dialog's divisors, so all of them must change together.
     */
    private void ShowCardiovascularDialog(int mCaseID) {
        cardiovascularDialog = new Dialog(this, R.style.fnd_FullHeightDialog);
        cardiovascularDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cardiovascularDialog.setCancelable(false);
        cardiovascularDialog.setCanceledOnTouchOutside(false);
        cardiovascularDialog.setContentView(R.layout.app_dlg_skill_cardiovascular_layout);
        cardiovascularDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView txtHeader = cardiovascularDialog.findViewById(R.id.txtHeader);
        txtHeader.setText(appDAO.getSubCaseName(0, mCaseID));

        ImageView imgCaseIcon = cardiovascularDialog.findViewById(R.id.imgCaseIcon);
        imgCaseIcon.setImageResource(getResources().getIdentifier(appDAO.getCaseImageRounded(mCaseID), "drawable", getPackageName()));

        // Rebinding tvTimer and btnFinish here points the shared timer label and Finish button at
        // this dialog before StartExamination calls SetTimer.
        tvTimer = cardiovascularDialog.findViewById(R.id.tvTimer);

        btnFinish = cardiovascularDialog.findViewById(R.id.fnd_btnFinish);
        btnFinish.setOnClickListener(this);

        if(!isTablet) {
            Window window = cardiovascularDialog.getWindow();
            if(window != null) {
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(window.getAttributes());

                // Set the width to 95% of the screen width
                layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);

                // Set the height to wrap content
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                // Set the gravity to center
                layoutParams.gravity = Gravity.CENTER;

                window.setAttributes(layoutParams);
            }
        }

        // Drops any summary still waiting for onResume, marks the screen as running so this exam's
        // summary can be shown at once, and fixes the exam length from the current seek bar
        // choice.
        mIsFinish = false;
        mIsRunning = true;
        millisAllocated = AppConfig.EXAM_DURATION;

        txtA = cardiovascularDialog.findViewById(R.id.txtA);
        txtB = cardiovascularDialog.findViewById(R.id.txtB);
        txtC = cardiovascularDialog.findViewById(R.id.txtC);
        txtD = cardiovascularDialog.findViewById(R.id.txtD);
        txtE = cardiovascularDialog.findViewById(R.id.txtE);
        txtF = cardiovascularDialog.findViewById(R.id.txtF);

        // These starting labels match GetA to GetF, which already return 0 because ResetVariables
        // ran before the start dialog.
        txtA.setText("0/3");
        txtB.setText("0/16");
        txtC.setText("0/3");
        txtD.setText("0/10");
        txtE.setText("0/6");
        txtF.setText("0/2");

        layoutA = cardiovascularDialog.findViewById(R.id.layoutA);
        layoutB = cardiovascularDialog.findViewById(R.id.layoutB);
        layoutC = cardiovascularDialog.findViewById(R.id.layoutC);
        layoutD = cardiovascularDialog.findViewById(R.id.layoutD);
        layoutE = cardiovascularDialog.findViewById(R.id.layoutE);
        layoutF = cardiovascularDialog.findViewById(R.id.layoutF);

        //- Checkboxes Initialisation
        //- Layout [A]
        chk_A1 = cardiovascularDialog.findViewById(R.id.chk_A1);
        chk_A2 = cardiovascularDialog.findViewById(R.id.chk_A2);
        chk_A3 = cardiovascularDialog.findViewById(R.id.chk_A3);
        chk_A1.setOnCheckedChangeListener(this);
        chk_A2.setOnCheckedChangeListener(this);
        chk_A3.setOnCheckedChangeListener(this);

        //- Layout [B]
        chk_B1 = cardiovascularDialog.findViewById(R.id.chk_B1);
        chk_B2 = cardiovascularDialog.findViewById(R.id.chk_B2);
        chk_B5 = cardiovascularDialog.findViewById(R.id.chk_B5);
        chk_B8 = cardiovascularDialog.findViewById(R.id.chk_B8);
        chk_B1.setOnCheckedChangeListener(this);
        chk_B2.setOnCheckedChangeListener(this);
        chk_B5.setOnCheckedChangeListener(this);
        chk_B8.setOnCheckedChangeListener(this);

        //- Layout [C]
        chk_C1 = cardiovascularDialog.findViewById(R.id.chk_C1);
        chk_C2 = cardiovascularDialog.findViewById(R.id.chk_C2);
        chk_C3 = cardiovascularDialog.findViewById(R.id.chk_C3);
        // Although listed under [C], chk_D3 feeds D3, and chk_F1 and chk_F2 feed F1 and F2.
        // onCheckedChanged picks the counter by view id, not by where a view sits in this method.
        chk_D3 = cardiovascularDialog.findViewById(R.id.chk_D3);
        chk_F1 = cardiovascularDialog.findViewById(R.id.chk_F1);
        chk_F2 = cardiovascularDialog.findViewById(R.id.chk_F2);
        chk_C1.setOnCheckedChangeListener(this);
        chk_C2.setOnCheckedChangeListener(this);
        chk_C3.setOnCheckedChangeListener(this);
        chk_D3.setOnCheckedChangeListener(this);
        chk_F1.setOnCheckedChangeListener(this);
        chk_F2.setOnCheckedChangeListener(this);

        //- Layout [B] - Imageviews
        img_B3 = cardiovascularDialog.findViewById(R.id.img_B3);
        // B3, B4, B6 and B7 supply up to 12 of the 16 B points, and the B1, B2, B5 and B8
        // checkboxes supply the other 4.
        img_B4 = cardiovascularDialog.findViewById(R.id.img_B4);
        img_B6 = cardiovascularDialog.findViewById(R.id.img_B6);
        img_B7 = cardiovascularDialog.findViewById(R.id.img_B7);
        img_B3.setOnClickListener(this);
        img_B4.setOnClickListener(this);
        img_B6.setOnClickListener(this);
        img_B7.setOnClickListener(this);

        //- Layout [D] - Imageviews
        img_D1 = cardiovascularDialog.findViewById(R.id.img_D1);
        // D1, D2 and D4 give up to 9 points; chk_D3 adds the tenth.
        img_D2 = cardiovascularDialog.findViewById(R.id.img_D2);
        img_D4 = cardiovascularDialog.findViewById(R.id.img_D4);
        img_D1.setOnClickListener(this);
        img_D2.setOnClickListener(this);
        img_D4.setOnClickListener(this);

        //- Layout [E] - Imageviews
        img_E1 = cardiovascularDialog.findViewById(R.id.img_E1);
        // Two images at up to 3 each make E's maximum of 6.
        img_E2 = cardiovascularDialog.findViewById(R.id.img_E2);
        img_E1.setOnClickListener(this);
        img_E2.setOnClickListener(this);
        if(!isFinishing()) {
            cardiovascularDialog.show();
        }
    }

    /**
     * Builds exam type 2 with groups A to F. Maxima: A 3; B 5 checkboxes + images B2, B3 and B8 =
     * 14; C 4 checkboxes = 4; D 4 images = 12; E 2 images = 6; F chk_F4 + images F1 to F3 = 10.
     * Case 2 of CalcA to CalcF and ShowSummary2Dialog repeat these figures.
     */
    private void ShowRespiratoryDialog(int mCaseID) {
        respiratoryDialog = new Dialog(this, R.style.fnd_FullHeightDialog);
        respiratoryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        respiratoryDialog.setCancelable(false);
        respiratoryDialog.setCanceledOnTouchOutside(false);
        respiratoryDialog.setContentView(R.layout.app_dlg_skill_respiratory_layout);
        respiratoryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView txtHeader = respiratoryDialog.findViewById(R.id.txtHeader);
        txtHeader.setText(appDAO.getSubCaseName(0, mCaseID));

        ImageView imgCaseIcon = respiratoryDialog.findViewById(R.id.imgCaseIcon);
        imgCaseIcon.setImageResource(getResources().getIdentifier(appDAO.getCaseImageRounded(mCaseID), "drawable", getPackageName()));

        tvTimer = respiratoryDialog.findViewById(R.id.tvTimer);
        btnFinish = respiratoryDialog.findViewById(R.id.fnd_btnFinish);
        btnFinish.setOnClickListener(this);

        if(!isTablet) {
            Window window = respiratoryDialog.getWindow();
            if(window != null) {
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(window.getAttributes());

                // Set the width to 95% of the screen width
                layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);

                // Set the height to wrap content
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                // Set the gravity to center
                layoutParams.gravity = Gravity.CENTER;

                window.setAttributes(layoutParams);
            }
        }

        mIsFinish = false;
        mIsRunning = true;
        millisAllocated = AppConfig.EXAM_DURATION;

        txtA = respiratoryDialog.findViewById(R.id.txtA);
        txtB = respiratoryDialog.findViewById(R.id.txtB);
        txtC = respiratoryDialog.findViewById(R.id.txtC);
        txtD = respiratoryDialog.findViewById(R.id.txtD);
        txtE = respiratoryDialog.findViewById(R.id.txtE);
        txtF = respiratoryDialog.findViewById(R.id.txtF);

        txtA.setText("0/3");
        txtB.setText("0/14");
        txtC.setText("0/4");
        txtD.setText("0/12");
        txtE.setText("0/6");
        txtF.setText("0/10");

        layoutA = respiratoryDialog.findViewById(R.id.layoutA);
        layoutB = respiratoryDialog.findViewById(R.id.layoutB);
        layoutC = respiratoryDialog.findViewById(R.id.layoutC);
        layoutD = respiratoryDialog.findViewById(R.id.layoutD);
        layoutE = respiratoryDialog.findViewById(R.id.layoutE);
        layoutF = respiratoryDialog.findViewById(R.id.layoutF);

        //- Checkboxes Initialisation
        //- Layout [A]
        chk_A1 = respiratoryDialog.findViewById(R.id.chk_A1);
        chk_A2 = respiratoryDialog.findViewById(R.id.chk_A2);
        chk_A3 = respiratoryDialog.findViewById(R.id.chk_A3);
        chk_A1.setOnCheckedChangeListener(this);
        chk_A2.setOnCheckedChangeListener(this);
        chk_A3.setOnCheckedChangeListener(this);

        //- Layout [B]
        chk_B1 = respiratoryDialog.findViewById(R.id.chk_B1);
        chk_B4 = respiratoryDialog.findViewById(R.id.chk_B4);
        chk_B5 = respiratoryDialog.findViewById(R.id.chk_B5);
        chk_B6 = respiratoryDialog.findViewById(R.id.chk_B6);
        chk_B7 = respiratoryDialog.findViewById(R.id.chk_B7);
        chk_B1.setOnCheckedChangeListener(this);
        chk_B4.setOnCheckedChangeListener(this);
        chk_B5.setOnCheckedChangeListener(this);
        chk_B6.setOnCheckedChangeListener(this);
        chk_B7.setOnCheckedChangeListener(this);

        //- Layout [C]
        chk_C1 = respiratoryDialog.findViewById(R.id.chk_C1);
        chk_C2 = respiratoryDialog.findViewById(R.id.chk_C2);
        chk_C3 = respiratoryDialog.findViewById(R.id.chk_C3);
        chk_C4 = respiratoryDialog.findViewById(R.id.chk_C4);
        // chk_F4 sits with the C checkboxes here but counts toward group F.
        chk_F4 = respiratoryDialog.findViewById(R.id.chk_F4);
        chk_C1.setOnCheckedChangeListener(this);
        chk_C2.setOnCheckedChangeListener(this);
        chk_C3.setOnCheckedChangeListener(this);
        chk_C4.setOnCheckedChangeListener(this);
        chk_F4.setOnCheckedChangeListener(this);

        //- Layout [B] - Imageviews
        img_B2 = respiratoryDialog.findViewById(R.id.img_B2);
        // B2, B3 and B8 are images in this exam while B1 and B4 to B7 are checkboxes, so no B
        // counter is fed by two views.
        img_B3 = respiratoryDialog.findViewById(R.id.img_B3);
        img_B8 = respiratoryDialog.findViewById(R.id.img_B8);
        img_B2.setOnClickListener(this);
        img_B3.setOnClickListener(this);
        img_B8.setOnClickListener(this);

        //- Layout [D] - Imageviews
        img_D1 = respiratoryDialog.findViewById(R.id.img_D1);
        // Group D in this exam is all images: four at up to 3 each make 12.
        img_D2 = respiratoryDialog.findViewById(R.id.img_D2);
        img_D3 = respiratoryDialog.findViewById(R.id.img_D3);
        img_D4 = respiratoryDialog.findViewById(R.id.img_D4);
        img_D1.setOnClickListener(this);
        img_D2.setOnClickListener(this);
        img_D3.setOnClickListener(this);
        img_D4.setOnClickListener(this);

        //- Layout [E] - Imageviews
        img_E1 = respiratoryDialog.findViewById(R.id.img_E1);
        img_E2 = respiratoryDialog.findViewById(R.id.img_E2);
        img_E1.setOnClickListener(this);
        img_E2.setOnClickListener(this);

        //- Layout [F] - Imageviews
        img_F1 = respiratoryDialog.findViewById(R.id.img_F1);
        // F1 to F3 reach 9 points between them; the chk_F4 checkbox adds the tenth.
        img_F2 = respiratoryDialog.findViewById(R.id.img_F2);
        img_F3 = respiratoryDialog.findViewById(R.id.img_F3);
        img_F1.setOnClickListener(this);
        img_F2.setOnClickListener(this);
        img_F3.setOnClickListener(this);
        if(!isFinishing()) {
            respiratoryDialog.show();
        }
    }

    /**
     * Builds exam type 3, the first of three exams with a G group. Maxima: A 3; B 7 checkboxes + 4
     * images = 19; C 3; D chk_D1 and chk_D2 + images D3 to D5 = 11; E 3 images = 9; F 3; G 2.
     * ShowSummary3Dialog and case 3 of CalcA to CalcG use the same numbers.
     */
    private void ShowAbdominalDialog(int mCaseID) {
        abdominalDialog = new Dialog(this, R.style.fnd_FullHeightDialog);
        abdominalDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        abdominalDialog.setCancelable(false);
        abdominalDialog.setCanceledOnTouchOutside(false);
        abdominalDialog.setContentView(R.layout.app_dlg_skill_abdominal_layout);
        abdominalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView txtHeader = abdominalDialog.findViewById(R.id.txtHeader);
        txtHeader.setText(appDAO.getSubCaseName(0, mCaseID));

        ImageView imgCaseIcon = abdominalDialog.findViewById(R.id.imgCaseIcon);
        imgCaseIcon.setImageResource(getResources().getIdentifier(appDAO.getCaseImageRounded(mCaseID), "drawable", getPackageName()));

        tvTimer = abdominalDialog.findViewById(R.id.tvTimer);
        btnFinish = abdominalDialog.findViewById(R.id.fnd_btnFinish);
        btnFinish.setOnClickListener(this);

        if(!isTablet) {
            Window window = abdominalDialog.getWindow();
            if(window != null) {
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(window.getAttributes());

                // Set the width to 95% of the screen width
                layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);

                // Set the height to wrap content
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                // Set the gravity to center
                layoutParams.gravity = Gravity.CENTER;

                window.setAttributes(layoutParams);
            }
        }

        mIsFinish = false;
        mIsRunning = true;
        millisAllocated = AppConfig.EXAM_DURATION;

        txtA = abdominalDialog.findViewById(R.id.txtA);
        txtB = abdominalDialog.findViewById(R.id.txtB);
        txtC = abdominalDialog.findViewById(R.id.txtC);
        txtD = abdominalDialog.findViewById(R.id.txtD);
        txtE = abdominalDialog.findViewById(R.id.txtE);
        txtF = abdominalDialog.findViewById(R.id.txtF);
        txtG = abdominalDialog.findViewById(R.id.txtG);

        txtA.setText("0/3");
        txtB.setText("0/19");
        txtC.setText("0/3");
        txtD.setText("0/11");
        txtE.setText("0/9");
        txtF.setText("0/3");
        txtG.setText("0/2");

        layoutA = abdominalDialog.findViewById(R.id.layoutA);
        layoutB = abdominalDialog.findViewById(R.id.layoutB);
        layoutC = abdominalDialog.findViewById(R.id.layoutC);
        layoutD = abdominalDialog.findViewById(R.id.layoutD);
        layoutE = abdominalDialog.findViewById(R.id.layoutE);
        layoutF = abdominalDialog.findViewById(R.id.layoutF);
        layoutG = abdominalDialog.findViewById(R.id.layoutG);

        //- Checkboxes Initialisation
        //- Layout [A]
        chk_A1 = abdominalDialog.findViewById(R.id.chk_A1);
        chk_A2 = abdominalDialog.findViewById(R.id.chk_A2);
        chk_A3 = abdominalDialog.findViewById(R.id.chk_A3);
        chk_A1.setOnCheckedChangeListener(this);
        chk_A2.setOnCheckedChangeListener(this);
        chk_A3.setOnCheckedChangeListener(this);

        //- Layout [B]
        chk_B1 = abdominalDialog.findViewById(R.id.chk_B1);
        chk_B2 = abdominalDialog.findViewById(R.id.chk_B2);
        chk_B3 = abdominalDialog.findViewById(R.id.chk_B3);
        chk_B4 = abdominalDialog.findViewById(R.id.chk_B4);
        chk_B5 = abdominalDialog.findViewById(R.id.chk_B5);
        chk_B8 = abdominalDialog.findViewById(R.id.chk_B8);
        chk_B10 = abdominalDialog.findViewById(R.id.chk_B10);
        chk_B1.setOnCheckedChangeListener(this);
        chk_B2.setOnCheckedChangeListener(this);
        chk_B3.setOnCheckedChangeListener(this);
        chk_B4.setOnCheckedChangeListener(this);
        chk_B5.setOnCheckedChangeListener(this);
        chk_B8.setOnCheckedChangeListener(this);
        chk_B10.setOnCheckedChangeListener(this);

        //- Layout [C]
        chk_C1 = abdominalDialog.findViewById(R.id.chk_C1);
        chk_C2 = abdominalDialog.findViewById(R.id.chk_C2);
        chk_C3 = abdominalDialog.findViewById(R.id.chk_C3);
        // chk_D1 and chk_D2 are listed under [C] but feed D1 and D2.
        chk_D1 = abdominalDialog.findViewById(R.id.chk_D1);
        chk_D2 = abdominalDialog.findViewById(R.id.chk_D2);
        chk_C1.setOnCheckedChangeListener(this);
        chk_C2.setOnCheckedChangeListener(this);
        chk_C3.setOnCheckedChangeListener(this);
        chk_D1.setOnCheckedChangeListener(this);
        chk_D2.setOnCheckedChangeListener(this);

        //- Layout [F]
        chk_F1 = abdominalDialog.findViewById(R.id.chk_F1);
        chk_F2 = abdominalDialog.findViewById(R.id.chk_F2);
        chk_F3 = abdominalDialog.findViewById(R.id.chk_F3);
        // chk_G1 and chk_G2 feed group G, whose txtG label was bound above.
        chk_G1 = abdominalDialog.findViewById(R.id.chk_G1);
        chk_G2 = abdominalDialog.findViewById(R.id.chk_G2);
        chk_F1.setOnCheckedChangeListener(this);
        chk_F2.setOnCheckedChangeListener(this);
        chk_F3.setOnCheckedChangeListener(this);
        chk_G1.setOnCheckedChangeListener(this);
        chk_G2.setOnCheckedChangeListener(this);

        //- Layout [B] - Imageviews
        img_B6 = abdominalDialog.findViewById(R.id.img_B6);
        // B6, B7, B9 and B11 are images here, worth up to 12 points; B9 and B11 have no checkbox
        // field anywhere in the class.
        img_B7 = abdominalDialog.findViewById(R.id.img_B7);
        img_B9 = abdominalDialog.findViewById(R.id.img_B9);
        img_B11 = abdominalDialog.findViewById(R.id.img_B11);
        img_B6.setOnClickListener(this);
        img_B7.setOnClickListener(this);
        img_B9.setOnClickListener(this);
        img_B11.setOnClickListener(this);

        //- Layout [D] - Imageviews
        img_D3 = abdominalDialog.findViewById(R.id.img_D3);
        img_D4 = abdominalDialog.findViewById(R.id.img_D4);
        img_D5 = abdominalDialog.findViewById(R.id.img_D5);
        img_D3.setOnClickListener(this);
        img_D4.setOnClickListener(this);
        img_D5.setOnClickListener(this);

        //- Layout [E] - Imageviews
        img_E1 = abdominalDialog.findViewById(R.id.img_E1);
        img_E2 = abdominalDialog.findViewById(R.id.img_E2);
        img_E3 = abdominalDialog.findViewById(R.id.img_E3);
        img_E1.setOnClickListener(this);
        img_E2.setOnClickListener(this);
        img_E3.setOnClickListener(this);

        if(!isFinishing()) {
            abdominalDialog.show();
        }
    }

    /**
     * Builds exam type 4 with three groups. Maxima: A chk_A1 and chk_A2 + images A3 and A4 = 8; B
     * 4 checkboxes + images B4 to B9 = 22; C chk_C5 to chk_C8 + images C1 to C4 = 16. Only txtA to
     * txtC are bound here, and CalcD to CalcH write nothing for case 4.
     */
    private void ShowCranialDialog(int mCaseID) {
        cranialDialog = new Dialog(this, R.style.fnd_FullHeightDialog);
        cranialDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cranialDialog.setCancelable(false);
        cranialDialog.setCanceledOnTouchOutside(false);
        cranialDialog.setContentView(R.layout.app_dlg_skill_cranial_layout);
        cranialDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView txtHeader = cranialDialog.findViewById(R.id.txtHeader);
        txtHeader.setText(appDAO.getSubCaseName(0, mCaseID));

        ImageView imgCaseIcon = cranialDialog.findViewById(R.id.imgCaseIcon);
        imgCaseIcon.setImageResource(getResources().getIdentifier(appDAO.getCaseImageRounded(mCaseID), "drawable", getPackageName()));

        tvTimer = cranialDialog.findViewById(R.id.tvTimer);
        btnFinish = cranialDialog.findViewById(R.id.fnd_btnFinish);
        btnFinish.setOnClickListener(this);

        if(!isTablet) {
            Window window = cranialDialog.getWindow();
            if(window != null) {
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(window.getAttributes());

                // Set the width to 95% of the screen width
                layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);

                // Set the height to wrap content
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                // Set the gravity to center
                layoutParams.gravity = Gravity.CENTER;

                window.setAttributes(layoutParams);
            }
        }

        mIsFinish = false;
        mIsRunning = true;
        millisAllocated = AppConfig.EXAM_DURATION;

        txtA = cranialDialog.findViewById(R.id.txtA);
        txtB = cranialDialog.findViewById(R.id.txtB);
        txtC = cranialDialog.findViewById(R.id.txtC);

        txtA.setText("0/8");
        txtB.setText("0/22");
        txtC.setText("0/16");

        layoutA = cranialDialog.findViewById(R.id.layoutA);
        layoutB = cranialDialog.findViewById(R.id.layoutB);
        layoutC = cranialDialog.findViewById(R.id.layoutC);

        //- Checkboxes Initialisation
        //- Layout [A]
        chk_A1 = cranialDialog.findViewById(R.id.chk_A1);
        chk_A2 = cranialDialog.findViewById(R.id.chk_A2);
        chk_A1.setOnCheckedChangeListener(this);
        chk_A2.setOnCheckedChangeListener(this);

        //- Layout [B]
        chk_B1 = cranialDialog.findViewById(R.id.chk_B1);
        chk_B2 = cranialDialog.findViewById(R.id.chk_B2);
        chk_B3 = cranialDialog.findViewById(R.id.chk_B3);
        chk_B10 = cranialDialog.findViewById(R.id.chk_B10);
        chk_B1.setOnCheckedChangeListener(this);
        chk_B2.setOnCheckedChangeListener(this);
        chk_B3.setOnCheckedChangeListener(this);
        chk_B10.setOnCheckedChangeListener(this);

        //- Layout [C]
        chk_C5 = cranialDialog.findViewById(R.id.chk_C5);
        // C5 to C8 only exist as checkboxes, and only this exam binds them.
        chk_C6 = cranialDialog.findViewById(R.id.chk_C6);
        chk_C7 = cranialDialog.findViewById(R.id.chk_C7);
        chk_C8 = cranialDialog.findViewById(R.id.chk_C8);
        chk_C5.setOnCheckedChangeListener(this);
        chk_C6.setOnCheckedChangeListener(this);
        chk_C7.setOnCheckedChangeListener(this);
        chk_C8.setOnCheckedChangeListener(this);

        //- Layout [A] - Imageviews
        img_A3 = cranialDialog.findViewById(R.id.img_A3);
        // A3 and A4 are images here, although other exams bind chk_A3. The counters are shared,
        // and ResetVariables clears them between exams, so the two uses never mix.
        img_A4 = cranialDialog.findViewById(R.id.img_A4);
        img_A3.setOnClickListener(this);
        img_A4.setOnClickListener(this);

        //- Layout [B] - Imageviews
        img_B4 = cranialDialog.findViewById(R.id.img_B4);
        img_B5 = cranialDialog.findViewById(R.id.img_B5);
        img_B6 = cranialDialog.findViewById(R.id.img_B6);
        img_B7 = cranialDialog.findViewById(R.id.img_B7);
        img_B8 = cranialDialog.findViewById(R.id.img_B8);
        img_B9 = cranialDialog.findViewById(R.id.img_B9);
        img_B4.setOnClickListener(this);
        img_B5.setOnClickListener(this);
        img_B6.setOnClickListener(this);
        img_B7.setOnClickListener(this);
        img_B8.setOnClickListener(this);
        img_B9.setOnClickListener(this);

        //- Layout [C] - Imageviews
        img_C1 = cranialDialog.findViewById(R.id.img_C1);
        img_C2 = cranialDialog.findViewById(R.id.img_C2);
        img_C3 = cranialDialog.findViewById(R.id.img_C3);
        img_C4 = cranialDialog.findViewById(R.id.img_C4);
        img_C1.setOnClickListener(this);
        img_C2.setOnClickListener(this);
        img_C3.setOnClickListener(this);
        img_C4.setOnClickListener(this);
        if(!isFinishing()) {
            cranialDialog.show();
        }
    }

    /**
     * Builds exam type 5 with groups A to G. Maxima: A 3; B 5; C 3, all checkboxes; D 5 images =
     * 15; E chk_E4 + images E1 to E3 = 10; F chk_F2 and chk_F3 + images F1 and F4 = 8; G 2 images
     * = 6.
     */
    private void ShowUpperLimbDialog(int mCaseID) {
        upperlimbDialog = new Dialog(this, R.style.fnd_FullHeightDialog);
        upperlimbDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        upperlimbDialog.setCancelable(false);
        upperlimbDialog.setCanceledOnTouchOutside(false);
        upperlimbDialog.setContentView(R.layout.app_dlg_skill_upperlimb_layout);
        upperlimbDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView txtHeader = upperlimbDialog.findViewById(R.id.txtHeader);
        txtHeader.setText(appDAO.getSubCaseName(0, mCaseID));

        ImageView imgCaseIcon = upperlimbDialog.findViewById(R.id.imgCaseIcon);
        imgCaseIcon.setImageResource(getResources().getIdentifier(appDAO.getCaseImageRounded(mCaseID), "drawable", getPackageName()));

        tvTimer = upperlimbDialog.findViewById(R.id.tvTimer);
        btnFinish = upperlimbDialog.findViewById(R.id.fnd_btnFinish);
        btnFinish.setOnClickListener(this);

        if(!isTablet) {
            Window window = upperlimbDialog.getWindow();
            if(window != null) {
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(window.getAttributes());

                // Set the width to 95% of the screen width
                layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);

                // Set the height to wrap content
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                // Set the gravity to center
                layoutParams.gravity = Gravity.CENTER;

                window.setAttributes(layoutParams);
            }
        }

        mIsFinish = false;
        mIsRunning = true;
        millisAllocated = AppConfig.EXAM_DURATION;

        txtA = upperlimbDialog.findViewById(R.id.txtA);
        txtB = upperlimbDialog.findViewById(R.id.txtB);
        txtC = upperlimbDialog.findViewById(R.id.txtC);
        txtD = upperlimbDialog.findViewById(R.id.txtD);
        txtE = upperlimbDialog.findViewById(R.id.txtE);
        txtF = upperlimbDialog.findViewById(R.id.txtF);
        txtG = upperlimbDialog.findViewById(R.id.txtG);

        txtA.setText("0/3");
        txtB.setText("0/5");
        txtC.setText("0/3");
        txtD.setText("0/15");
        txtE.setText("0/10");
        txtF.setText("0/8");
        txtG.setText("0/6");

        layoutA = upperlimbDialog.findViewById(R.id.layoutA);
        layoutB = upperlimbDialog.findViewById(R.id.layoutB);
        layoutC = upperlimbDialog.findViewById(R.id.layoutC);
        layoutD = upperlimbDialog.findViewById(R.id.layoutD);
        layoutE = upperlimbDialog.findViewById(R.id.layoutE);
        layoutF = upperlimbDialog.findViewById(R.id.layoutF);
        layoutG = upperlimbDialog.findViewById(R.id.layoutG);

        //- Checkboxes Initialisation
        //- Layout [A]
        chk_A1 = upperlimbDialog.findViewById(R.id.chk_A1);
        chk_A2 = upperlimbDialog.findViewById(R.id.chk_A2);
        chk_A3 = upperlimbDialog.findViewById(R.id.chk_A3);
        chk_A1.setOnCheckedChangeListener(this);
        chk_A2.setOnCheckedChangeListener(this);
        chk_A3.setOnCheckedChangeListener(this);

        //- Layout [B]
        chk_B1 = upperlimbDialog.findViewById(R.id.chk_B1);
        chk_B2 = upperlimbDialog.findViewById(R.id.chk_B2);
        chk_B3 = upperlimbDialog.findViewById(R.id.chk_B3);
        chk_B4 = upperlimbDialog.findViewById(R.id.chk_B4);
        chk_B5 = upperlimbDialog.findViewById(R.id.chk_B5);
        chk_B1.setOnCheckedChangeListener(this);
        chk_B2.setOnCheckedChangeListener(this);
        chk_B3.setOnCheckedChangeListener(this);
        chk_B4.setOnCheckedChangeListener(this);
        chk_B5.setOnCheckedChangeListener(this);

        //- Layout [C]
        chk_C1 = upperlimbDialog.findViewById(R.id.chk_C1);
        chk_C2 = upperlimbDialog.findViewById(R.id.chk_C2);
        chk_C3 = upperlimbDialog.findViewById(R.id.chk_C3);
        // chk_E4, chk_F2 and chk_F3 sit under [C] but feed E4, F2 and F3.
        chk_E4 = upperlimbDialog.findViewById(R.id.chk_E4);
        chk_F2 = upperlimbDialog.findViewById(R.id.chk_F2);
        chk_F3 = upperlimbDialog.findViewById(R.id.chk_F3);
        chk_C1.setOnCheckedChangeListener(this);
        chk_C2.setOnCheckedChangeListener(this);
        chk_C3.setOnCheckedChangeListener(this);
        chk_E4.setOnCheckedChangeListener(this);
        chk_F2.setOnCheckedChangeListener(this);
        chk_F3.setOnCheckedChangeListener(this);

        //- Layout [D] - Imageviews
        img_D1 = upperlimbDialog.findViewById(R.id.img_D1);
        img_D2 = upperlimbDialog.findViewById(R.id.img_D2);
        img_D3 = upperlimbDialog.findViewById(R.id.img_D3);
        img_D4 = upperlimbDialog.findViewById(R.id.img_D4);
        img_D5 = upperlimbDialog.findViewById(R.id.img_D5);
        img_D1.setOnClickListener(this);
        img_D2.setOnClickListener(this);
        img_D3.setOnClickListener(this);
        img_D4.setOnClickListener(this);
        img_D5.setOnClickListener(this);

        //- Layout [E] - Imageviews
        img_E1 = upperlimbDialog.findViewById(R.id.img_E1);
        img_E2 = upperlimbDialog.findViewById(R.id.img_E2);
        img_E3 = upperlimbDialog.findViewById(R.id.img_E3);
        img_E1.setOnClickListener(this);
        img_E2.setOnClickListener(this);
        img_E3.setOnClickListener(this);

        //- Layout [F] - Imageviews
        img_F1 = upperlimbDialog.findViewById(R.id.img_F1);
        // F1 and F4 are images while F2 and F3 are checkboxes, so F's 8 is 3 + 3 + 1 + 1.
        img_F4 = upperlimbDialog.findViewById(R.id.img_F4);
        img_F1.setOnClickListener(this);
        img_F4.setOnClickListener(this);

        //- Layout [G] - Imageviews
        img_G1 = upperlimbDialog.findViewById(R.id.img_G1);
        img_G2 = upperlimbDialog.findViewById(R.id.img_G2);
        img_G1.setOnClickListener(this);
        img_G2.setOnClickListener(this);
        if(!isFinishing()) {
            upperlimbDialog.show();
        }
    }

    /**
     * Builds exam type 6, the only exam with an H group. Maxima: A 3; B 5; C 3 checkboxes + image
     * C4 = 6; D chk_D4 and chk_D5 + images D1 to D3 = 11; E 1 + 9 = 10; F 2 + 6 = 8; G chk_G1 +
     * image G2 = 4; H 3 checkboxes = 3.
     */
    private void ShowLowerLimbDialog(int mCaseID){
        lowerlimbDialog = new Dialog(this, R.style.fnd_FullHeightDialog);
        lowerlimbDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        lowerlimbDialog.setCancelable(false);
        lowerlimbDialog.setCanceledOnTouchOutside(false);
        lowerlimbDialog.setContentView(R.layout.app_dlg_skill_lowerlimb_layout);
        lowerlimbDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView txtHeader = lowerlimbDialog.findViewById(R.id.txtHeader);
        txtHeader.setText(appDAO.getSubCaseName(0, mCaseID));

        ImageView imgCaseIcon = lowerlimbDialog.findViewById(R.id.imgCaseIcon);
        imgCaseIcon.setImageResource(getResources().getIdentifier(appDAO.getCaseImageRounded(mCaseID), "drawable", getPackageName()));

        tvTimer = lowerlimbDialog.findViewById(R.id.tvTimer);
        btnFinish = lowerlimbDialog.findViewById(R.id.fnd_btnFinish);
        btnFinish.setOnClickListener(this);

        if(!isTablet) {
            Window window = lowerlimbDialog.getWindow();
            if(window != null) {
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(window.getAttributes());

                // Set the width to 95% of the screen width
                layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);

                // Set the height to wrap content
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                // Set the gravity to center
                layoutParams.gravity = Gravity.CENTER;

                window.setAttributes(layoutParams);
            }
        }

        mIsFinish = false;
        mIsRunning = true;
        millisAllocated = AppConfig.EXAM_DURATION;

        txtA = lowerlimbDialog.findViewById(R.id.txtA);
        txtB = lowerlimbDialog.findViewById(R.id.txtB);
        txtC = lowerlimbDialog.findViewById(R.id.txtC);
        txtD = lowerlimbDialog.findViewById(R.id.txtD);
        txtE = lowerlimbDialog.findViewById(R.id.txtE);
        txtF = lowerlimbDialog.findViewById(R.id.txtF);
        txtG = lowerlimbDialog.findViewById(R.id.txtG);
        // txtH is bound only here, and CalcH only writes to it for case 6.
        txtH = lowerlimbDialog.findViewById(R.id.txtH);

        txtA.setText("0/3");
        txtB.setText("0/5");
        txtC.setText("0/6");
        txtD.setText("0/11");
        txtE.setText("0/10");
        txtF.setText("0/8");
        txtG.setText("0/4");
        txtH.setText("0/3");

        layoutA = lowerlimbDialog.findViewById(R.id.layoutA);
        layoutB = lowerlimbDialog.findViewById(R.id.layoutB);
        layoutC = lowerlimbDialog.findViewById(R.id.layoutC);
        layoutD = lowerlimbDialog.findViewById(R.id.layoutD);
        layoutE = lowerlimbDialog.findViewById(R.id.layoutE);
        layoutF = lowerlimbDialog.findViewById(R.id.layoutF);
        layoutG = lowerlimbDialog.findViewById(R.id.layoutG);
        layoutH = lowerlimbDialog.findViewById(R.id.layoutH);

        //- Checkboxes Initialisation
        //- Layout [A]
        chk_A1 = lowerlimbDialog.findViewById(R.id.chk_A1);
        chk_A2 = lowerlimbDialog.findViewById(R.id.chk_A2);
        chk_A3 = lowerlimbDialog.findViewById(R.id.chk_A3);
        chk_A1.setOnCheckedChangeListener(this);
        chk_A2.setOnCheckedChangeListener(this);
        chk_A3.setOnCheckedChangeListener(this);

        //- Layout [B]
        chk_B1 = lowerlimbDialog.findViewById(R.id.chk_B1);
        chk_B2 = lowerlimbDialog.findViewById(R.id.chk_B2);
        chk_B3 = lowerlimbDialog.findViewById(R.id.chk_B3);
        chk_B4 = lowerlimbDialog.findViewById(R.id.chk_B4);
        chk_B5 = lowerlimbDialog.findViewById(R.id.chk_B5);
        chk_B1.setOnCheckedChangeListener(this);
        chk_B2.setOnCheckedChangeListener(this);
        chk_B3.setOnCheckedChangeListener(this);
        chk_B4.setOnCheckedChangeListener(this);
        chk_B5.setOnCheckedChangeListener(this);

        //- Layout [C]
        chk_C1 = lowerlimbDialog.findViewById(R.id.chk_C1);
        chk_C2 = lowerlimbDialog.findViewById(R.id.chk_C2);
        chk_C3 = lowerlimbDialog.findViewById(R.id.chk_C3);
        // The checkboxes for D, E, F, G and H are gathered under [C]; each one still feeds the
        // counter its id names.
        chk_D4 = lowerlimbDialog.findViewById(R.id.chk_D4);
        chk_D5 = lowerlimbDialog.findViewById(R.id.chk_D5);
        chk_E4 = lowerlimbDialog.findViewById(R.id.chk_E4);
        chk_F2 = lowerlimbDialog.findViewById(R.id.chk_F2);
        chk_F3 = lowerlimbDialog.findViewById(R.id.chk_F3);
        chk_G1 = lowerlimbDialog.findViewById(R.id.chk_G1);
        chk_H1 = lowerlimbDialog.findViewById(R.id.chk_H1);
        chk_H2 = lowerlimbDialog.findViewById(R.id.chk_H2);
        chk_H3 = lowerlimbDialog.findViewById(R.id.chk_H3);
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

        //- Layout [C] - Imageviews
        img_C4 = lowerlimbDialog.findViewById(R.id.img_C4);
        // C4 is the only C image in this exam; it adds up to 3 points to the three C checkboxes.
        img_C4.setOnClickListener(this);

        //- Layout [D] - Imageviews
        img_D1 = lowerlimbDialog.findViewById(R.id.img_D1);
        img_D2 = lowerlimbDialog.findViewById(R.id.img_D2);
        img_D3 = lowerlimbDialog.findViewById(R.id.img_D3);
        img_D1.setOnClickListener(this);
        img_D2.setOnClickListener(this);
        img_D3.setOnClickListener(this);

        //- Layout [E] - Imageviews
        img_E1 = lowerlimbDialog.findViewById(R.id.img_E1);
        img_E2 = lowerlimbDialog.findViewById(R.id.img_E2);
        img_E3 = lowerlimbDialog.findViewById(R.id.img_E3);
        img_E1.setOnClickListener(this);
        img_E2.setOnClickListener(this);
        img_E3.setOnClickListener(this);

        //- Layout [F] - Imageviews
        img_F1 = lowerlimbDialog.findViewById(R.id.img_F1);
        img_F4 = lowerlimbDialog.findViewById(R.id.img_F4);
        img_F1.setOnClickListener(this);
        img_F4.setOnClickListener(this);

        //- Layout [G] - Imageviews
        img_G2 = lowerlimbDialog.findViewById(R.id.img_G2);
        img_G2.setOnClickListener(this);
        if(!isFinishing()) {
            lowerlimbDialog.show();
        }
    }

    /**
     * Builds exam type 7 with groups A to C. Maxima: A 5 checkboxes = 5; B 3 checkboxes + image B4
     * = 6; C 4 images = 12. It is the only exam that binds chk_A4 and chk_A5.
     */
    private void ShowOpthalmoscopicDialog(int mCaseID) {
        opthalmoscopicDialog = new Dialog(this, R.style.fnd_FullHeightDialog);
        opthalmoscopicDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        opthalmoscopicDialog.setCancelable(false);
        opthalmoscopicDialog.setCanceledOnTouchOutside(false);
        opthalmoscopicDialog.setContentView(R.layout.app_dlg_skill_opthalmiscopic_layout);
        opthalmoscopicDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView txtHeader = opthalmoscopicDialog.findViewById(R.id.txtHeader);
        txtHeader.setText(appDAO.getSubCaseName(0, mCaseID));

        ImageView imgCaseIcon = opthalmoscopicDialog.findViewById(R.id.imgCaseIcon);
        imgCaseIcon.setImageResource(getResources().getIdentifier(appDAO.getCaseImageRounded(mCaseID), "drawable", getPackageName()));

        tvTimer = opthalmoscopicDialog.findViewById(R.id.tvTimer);
        btnFinish = opthalmoscopicDialog.findViewById(R.id.fnd_btnFinish);
        btnFinish.setOnClickListener(this);

        if(!isTablet) {
            Window window = opthalmoscopicDialog.getWindow();
            if(window != null) {
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(window.getAttributes());

                // Set the width to 95% of the screen width
                layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);

                // Set the height to wrap content
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                // Set the gravity to center
                layoutParams.gravity = Gravity.CENTER;

                window.setAttributes(layoutParams);
            }
        }

        mIsFinish = false;
        mIsRunning = true;
        millisAllocated = AppConfig.EXAM_DURATION;

        txtA = opthalmoscopicDialog.findViewById(R.id.txtA);
        txtB = opthalmoscopicDialog.findViewById(R.id.txtB);
        txtC = opthalmoscopicDialog.findViewById(R.id.txtC);

        txtA.setText("0/5");
        txtB.setText("0/6");
        txtC.setText("0/12");

        layoutA = opthalmoscopicDialog.findViewById(R.id.layoutA);
        layoutB = opthalmoscopicDialog.findViewById(R.id.layoutB);
        layoutC = opthalmoscopicDialog.findViewById(R.id.layoutC);

        //- Checkboxes Initialisation
        //- Layout [A]
        chk_A1 = opthalmoscopicDialog.findViewById(R.id.chk_A1);
        chk_A2 = opthalmoscopicDialog.findViewById(R.id.chk_A2);
        chk_A3 = opthalmoscopicDialog.findViewById(R.id.chk_A3);
        chk_A4 = opthalmoscopicDialog.findViewById(R.id.chk_A4);
        chk_A5 = opthalmoscopicDialog.findViewById(R.id.chk_A5);
        chk_A1.setOnCheckedChangeListener(this);
        chk_A2.setOnCheckedChangeListener(this);
        chk_A3.setOnCheckedChangeListener(this);
        chk_A4.setOnCheckedChangeListener(this);
        chk_A5.setOnCheckedChangeListener(this);

        //- Layout [B]
        chk_B1 = opthalmoscopicDialog.findViewById(R.id.chk_B1);
        chk_B2 = opthalmoscopicDialog.findViewById(R.id.chk_B2);
        chk_B3 = opthalmoscopicDialog.findViewById(R.id.chk_B3);
        chk_B1.setOnCheckedChangeListener(this);
        chk_B2.setOnCheckedChangeListener(this);
        chk_B3.setOnCheckedChangeListener(this);

        //- Layout [B] - Imageviews
        img_B4 = opthalmoscopicDialog.findViewById(R.id.img_B4);
        img_B4.setOnClickListener(this);

        //- Layout [C] - Imageviews
        img_C1 = opthalmoscopicDialog.findViewById(R.id.img_C1);
        // C in this exam is all images, so its 12 points come in steps of 0 to 3 per image.
        img_C2 = opthalmoscopicDialog.findViewById(R.id.img_C2);
        img_C3 = opthalmoscopicDialog.findViewById(R.id.img_C3);
        img_C4 = opthalmoscopicDialog.findViewById(R.id.img_C4);
        img_C1.setOnClickListener(this);
        img_C2.setOnClickListener(this);
        img_C3.setOnClickListener(this);
        img_C4.setOnClickListener(this);
        if(!isFinishing()) {
            opthalmoscopicDialog.show();
        }
    }

    /**
     * Starts a one-second countdown from millisInFuture and stores it in countTimer.
     * StartExamination passes millisAllocated, and the No button passes millisLeft so the exam
     * continues from its last tick.
     */
    private void SetTimer(long millisInFuture) {
        countTimer = new CountDownTimer(millisInFuture, 1000) {
            @SuppressLint("DefaultLocale")
            @Override
            public void onTick(long millisUntilFinished) {
                // Once progress is false, ticks are ignored, so a timer that was cancelled or has
                // already finished leaves the label and millisLeft alone.
                if (progress)
                {
                    //- Set TextView Caption
                    millisLeft = millisUntilFinished;
                    // Writes to the tvTimer bound by the latest exam dialog.
                    tvTimer.setText(FormatTime(millisUntilFinished));
                }
            }
            @Override
            public void onFinish() {
                if (progress)
                {
                    // Time-out path: the summary is built directly, with no confirm dialog.
                    // progress is cleared first, so this instance's later callbacks no longer
                    // touch the label or millisLeft.
                    progress = false;
                    tvTimer.setText(FormatTime(0));
                    ShowSummaryDialog();

                }
            }
        };
        countTimer.start();
    }

    /**
     * Shows a summary that was built while the screen was paused, then clears the flag so a later
     * resume does not show it again. summaryDialog cannot be null here, because mIsFinish is only
     * set right after a summary dialog is built.
     */
    @Override
    protected void onResume() {
        mIsRunning = true;
        if (mIsFinish)
        {
            summaryDialog.show();
            mIsFinish = false;
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // From here until onResume, the summaries are only marked as pending.
        mIsRunning = false;
        super.onPause();
    }

    /**
     * Cancelling stops further callbacks, so onFinish cannot build a summary for a destroyed
     * activity. Clearing progress also turns any onTick or onFinish that still runs into a no-op.
     */
    @Override
    protected void onDestroy() {
        progress = false;
        if (countTimer != null)
        {
            countTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Turns review mode on or off. Checkboxes are disabled with setEnabled. Images stay enabled,
     * but onClick ignores them while lockLayout is true. The null checks only skip fields no exam
     * has bound yet; fields still pointing at earlier, dismissed dialogs are changed as well.
     */
    private void SetLayoutLock(boolean lck) {
        lockLayout = lck; //- Set parameter as inner variable

        //- Enable / disable every checkbox of the current layout
        if (chk_A1 != null) { chk_A1.setEnabled(!lck); }if (chk_A2 != null) { chk_A2.setEnabled(!lck); }if (chk_A3 != null) { chk_A3.setEnabled(!lck); }if (chk_A4 != null) { chk_A4.setEnabled(!lck); }if (chk_A5 != null) { chk_A5.setEnabled(!lck); }if (chk_B1 != null) { chk_B1.setEnabled(!lck); }if (chk_B2 != null) { chk_B2.setEnabled(!lck); }if (chk_B3 != null) { chk_B3.setEnabled(!lck); }if (chk_B4 != null) { chk_B4.setEnabled(!lck); }if (chk_B5 != null) { chk_B5.setEnabled(!lck); }
        if (chk_B6 != null) { chk_B6.setEnabled(!lck); }if (chk_B7 != null) { chk_B7.setEnabled(!lck); }if (chk_B8 != null) { chk_B8.setEnabled(!lck); }if (chk_B10 != null) { chk_B10.setEnabled(!lck); }if (chk_C1 != null) { chk_C1.setEnabled(!lck); }if (chk_C2 != null) { chk_C2.setEnabled(!lck); }if (chk_C3 != null) { chk_C3.setEnabled(!lck); }if (chk_C4 != null) { chk_C4.setEnabled(!lck); }if (chk_C5 != null) { chk_C5.setEnabled(!lck); }if (chk_C6 != null) { chk_C6.setEnabled(!lck); }
        if (chk_C7 != null) { chk_C7.setEnabled(!lck); }if (chk_C8 != null) { chk_C8.setEnabled(!lck); }if (chk_D1 != null) { chk_D1.setEnabled(!lck); }if (chk_D2 != null) { chk_D2.setEnabled(!lck); }if (chk_D3 != null) { chk_D3.setEnabled(!lck); }if (chk_D4 != null) { chk_D4.setEnabled(!lck); }if (chk_D5 != null) { chk_D5.setEnabled(!lck); }if (chk_E4 != null) { chk_E4.setEnabled(!lck); }if (chk_F1 != null) { chk_F1.setEnabled(!lck); }if (chk_F2 != null) { chk_F2.setEnabled(!lck); }
        if (chk_F3 != null) { chk_F3.setEnabled(!lck); }if (chk_F4 != null) { chk_F4.setEnabled(!lck); }if (chk_G1 != null) { chk_G1.setEnabled(!lck); }if (chk_G2 != null) { chk_G2.setEnabled(!lck); }if (chk_H1 != null) { chk_H1.setEnabled(!lck); }if (chk_H2 != null) { chk_H2.setEnabled(!lck); }if (chk_H3 != null) { chk_H3.setEnabled(!lck); }
    }

    /**
     * Handles every click the class registers: score images, the exam's Finish button, the
     * summary's Finish and Review buttons, and the confirm dialog's Yes and No. Views are compared
     * by reference with the current fields in order, and the first match wins.
     */
    @Override
    public void onClick(View view) {
        // While lockLayout is true, every image condition fails, so a tap in review mode falls
        // through all branches and changes nothing.
        if(view == img_A3 && !lockLayout)
        {
            // Each tap moves the counter one step, 0 to 1 to 2 to 3 and back to 0, and shows the
            // matching step drawable; the group label is then refreshed. Three taps give 3 points,
            // and a fourth tap returns the counter to 0.
            if (A3 == 0) { img_A3.setImageResource(R.drawable.app_check_step_1); A3 = 1; }
            else if (A3 == 1) { img_A3.setImageResource(R.drawable.app_check_step_2); A3 = 2; }
            else if (A3 == 2) { img_A3.setImageResource(R.drawable.app_check_step_3); A3 = 3; }
            else if (A3 == 3) { img_A3.setImageResource(R.drawable.app_check_step_0); A3 = 0; }
            CalcA();
        }
        else if(view == img_A4 && !lockLayout)
        {
            if (A4 == 0) { img_A4.setImageResource(R.drawable.app_check_step_1); A4 = 1; }
            else if (A4 == 1) { img_A4.setImageResource(R.drawable.app_check_step_2); A4 = 2; }
            else if (A4 == 2) { img_A4.setImageResource(R.drawable.app_check_step_3); A4 = 3; }
            else if (A4 == 3) { img_A4.setImageResource(R.drawable.app_check_step_0); A4 = 0; }
            CalcA();
        }
        else if(view == img_B2 && !lockLayout)
        {
            if (B2 == 0) { img_B2.setImageResource(R.drawable.app_check_step_1); B2 = 1; }
            else if (B2 == 1) { img_B2.setImageResource(R.drawable.app_check_step_2); B2 = 2; }
            else if (B2 == 2) { img_B2.setImageResource(R.drawable.app_check_step_3); B2 = 3; }
            else if (B2 == 3) { img_B2.setImageResource(R.drawable.app_check_step_0); B2 = 0; }
            CalcB();
        }
        else if(view == img_B3 && !lockLayout)
        {
            if (B3 == 0) { img_B3.setImageResource(R.drawable.app_check_step_1); B3 = 1; }
            else if (B3 == 1) { img_B3.setImageResource(R.drawable.app_check_step_2); B3 = 2; }
            else if (B3 == 2) { img_B3.setImageResource(R.drawable.app_check_step_3); B3 = 3; }
            else if (B3 == 3) { img_B3.setImageResource(R.drawable.app_check_step_0); B3 = 0; }
            CalcB();
        }
        else if(view == img_B4 && !lockLayout)
        {
            if (B4 == 0) { img_B4.setImageResource(R.drawable.app_check_step_1); B4 = 1; }
            else if (B4 == 1) { img_B4.setImageResource(R.drawable.app_check_step_2); B4 = 2; }
            else if (B4 == 2) { img_B4.setImageResource(R.drawable.app_check_step_3); B4 = 3; }
            else if (B4 == 3) { img_B4.setImageResource(R.drawable.app_check_step_0); B4 = 0; }
            CalcB();
        }
        else if(view == img_B5 && !lockLayout)
        {
            if (B5 == 0) { img_B5.setImageResource(R.drawable.app_check_step_1); B5 = 1; }
            else if (B5 == 1) { img_B5.setImageResource(R.drawable.app_check_step_2); B5 = 2; }
            else if (B5 == 2) { img_B5.setImageResource(R.drawable.app_check_step_3); B5 = 3; }
            else if (B5 == 3) { img_B5.setImageResource(R.drawable.app_check_step_0); B5 = 0; }
            CalcB();
        }
        else if(view == img_B6 && !lockLayout)
        {
            if (B6 == 0) { img_B6.setImageResource(R.drawable.app_check_step_1); B6 = 1; }
            else if (B6 == 1) { img_B6.setImageResource(R.drawable.app_check_step_2); B6 = 2; }
            else if (B6 == 2) { img_B6.setImageResource(R.drawable.app_check_step_3); B6 = 3; }
            else if (B6 == 3) { img_B6.setImageResource(R.drawable.app_check_step_0); B6 = 0; }
            CalcB();
        }
        else if(view == img_B7 && !lockLayout)
        {
            if (B7 == 0) { img_B7.setImageResource(R.drawable.app_check_step_1); B7 = 1; }
            else if (B7 == 1) { img_B7.setImageResource(R.drawable.app_check_step_2); B7 = 2; }
            else if (B7 == 2) { img_B7.setImageResource(R.drawable.app_check_step_3); B7 = 3; }
            else if (B7 == 3) { img_B7.setImageResource(R.drawable.app_check_step_0); B7 = 0; }
            CalcB();
        }
        else if(view == img_B8 && !lockLayout)
        {
            if (B8 == 0) { img_B8.setImageResource(R.drawable.app_check_step_1); B8 = 1; }
            else if (B8 == 1) { img_B8.setImageResource(R.drawable.app_check_step_2); B8 = 2; }
            else if (B8 == 2) { img_B8.setImageResource(R.drawable.app_check_step_3); B8 = 3; }
            else if (B8 == 3) { img_B8.setImageResource(R.drawable.app_check_step_0); B8 = 0; }
            CalcB();
        }
        else if(view == img_B9 && !lockLayout)
        {
            if (B9 == 0) { img_B9.setImageResource(R.drawable.app_check_step_1); B9 = 1; }
            else if (B9 == 1) { img_B9.setImageResource(R.drawable.app_check_step_2); B9 = 2; }
            else if (B9 == 2) { img_B9.setImageResource(R.drawable.app_check_step_3); B9 = 3; }
            else if (B9 == 3) { img_B9.setImageResource(R.drawable.app_check_step_0); B9 = 0; }
            CalcB();
        }
        else if(view == img_B11 && !lockLayout)
        {
            if (B11 == 0) { img_B11.setImageResource(R.drawable.app_check_step_1); B11 = 1; }
            else if (B11 == 1) { img_B11.setImageResource(R.drawable.app_check_step_2); B11 = 2; }
            else if (B11 == 2) { img_B11.setImageResource(R.drawable.app_check_step_3); B11 = 3; }
            else if (B11 == 3) { img_B11.setImageResource(R.drawable.app_check_step_0); B11 = 0; }
            CalcB();
        }
        else if(view == img_C1 && !lockLayout)
        {
            // C images feed C1 to C4. In the cranial exam they sit beside the C5 to C8 checkboxes;
            // in the exam built by ShowOpthalmoscopicDialog they make up the whole group.
            if (C1 == 0) { img_C1.setImageResource(R.drawable.app_check_step_1); C1 = 1; }
            else if (C1 == 1) { img_C1.setImageResource(R.drawable.app_check_step_2); C1 = 2; }
            else if (C1 == 2) { img_C1.setImageResource(R.drawable.app_check_step_3); C1 = 3; }
            else if (C1 == 3) { img_C1.setImageResource(R.drawable.app_check_step_0); C1 = 0; }
            CalcC();
        }
        else if(view == img_C2 && !lockLayout)
        {
            if (C2 == 0) { img_C2.setImageResource(R.drawable.app_check_step_1); C2 = 1; }
            else if (C2 == 1) { img_C2.setImageResource(R.drawable.app_check_step_2); C2 = 2; }
            else if (C2 == 2) { img_C2.setImageResource(R.drawable.app_check_step_3); C2 = 3; }
            else if (C2 == 3) { img_C2.setImageResource(R.drawable.app_check_step_0); C2 = 0; }
            CalcC();
        }
        else if(view == img_C3 && !lockLayout)
        {
            if (C3 == 0) { img_C3.setImageResource(R.drawable.app_check_step_1); C3 = 1; }
            else if (C3 == 1) { img_C3.setImageResource(R.drawable.app_check_step_2); C3 = 2; }
            else if (C3 == 2) { img_C3.setImageResource(R.drawable.app_check_step_3); C3 = 3; }
            else if (C3 == 3) { img_C3.setImageResource(R.drawable.app_check_step_0); C3 = 0; }
            CalcC();
        }
        else if(view == img_C4 && !lockLayout)
        {
            // img_C4 is bound by the cranial, lower limb and ShowOpthalmoscopicDialog exams; C4 is
            // a checkbox only in the respiratory exam.
            if (C4 == 0) { img_C4.setImageResource(R.drawable.app_check_step_1); C4 = 1; }
            else if (C4 == 1) { img_C4.setImageResource(R.drawable.app_check_step_2); C4 = 2; }
            else if (C4 == 2) { img_C4.setImageResource(R.drawable.app_check_step_3); C4 = 3; }
            else if (C4 == 3) { img_C4.setImageResource(R.drawable.app_check_step_0); C4 = 0; }
            CalcC();
        }
        else if(view == img_D1 && !lockLayout)
        {
            if (D1 == 0) { img_D1.setImageResource(R.drawable.app_check_step_1); D1 = 1; }
            else if (D1 == 1) { img_D1.setImageResource(R.drawable.app_check_step_2); D1 = 2; }
            else if (D1 == 2) { img_D1.setImageResource(R.drawable.app_check_step_3); D1 = 3; }
            else if (D1 == 3) { img_D1.setImageResource(R.drawable.app_check_step_0); D1 = 0; }
            CalcD();
        }
        else if(view == img_D2 && !lockLayout)
        {
            if (D2 == 0) { img_D2.setImageResource(R.drawable.app_check_step_1); D2 = 1; }
            else if (D2 == 1) { img_D2.setImageResource(R.drawable.app_check_step_2); D2 = 2; }
            else if (D2 == 2) { img_D2.setImageResource(R.drawable.app_check_step_3); D2 = 3; }
            else if (D2 == 3) { img_D2.setImageResource(R.drawable.app_check_step_0); D2 = 0; }
            CalcD();
        }
        else if(view == img_D3 && !lockLayout)
        {
            if (D3 == 0) { img_D3.setImageResource(R.drawable.app_check_step_1); D3 = 1; }
            else if (D3 == 1) { img_D3.setImageResource(R.drawable.app_check_step_2); D3 = 2; }
            else if (D3 == 2) { img_D3.setImageResource(R.drawable.app_check_step_3); D3 = 3; }
            else if (D3 == 3) { img_D3.setImageResource(R.drawable.app_check_step_0); D3 = 0; }
            CalcD();
        }
        else if(view == img_D4 && !lockLayout)
        {
            if (D4 == 0) { img_D4.setImageResource(R.drawable.app_check_step_1); D4 = 1; }
            else if (D4 == 1) { img_D4.setImageResource(R.drawable.app_check_step_2); D4 = 2; }
            else if (D4 == 2) { img_D4.setImageResource(R.drawable.app_check_step_3); D4 = 3; }
            else if (D4 == 3) { img_D4.setImageResource(R.drawable.app_check_step_0); D4 = 0; }
            CalcD();
        }
        else if(view == img_D5 && !lockLayout)
        {
            if (D5 == 0) { img_D5.setImageResource(R.drawable.app_check_step_1); D5 = 1; }
            else if (D5 == 1) { img_D5.setImageResource(R.drawable.app_check_step_2); D5 = 2; }
            else if (D5 == 2) { img_D5.setImageResource(R.drawable.app_check_step_3); D5 = 3; }
            else if (D5 == 3) { img_D5.setImageResource(R.drawable.app_check_step_0); D5 = 0; }
            CalcD();
        }
        else if(view == img_E1 && !lockLayout)
        {
            // E images exist in four exams. E4 is never an image; it only comes from chk_E4.
            if (E1 == 0) { img_E1.setImageResource(R.drawable.app_check_step_1); E1 = 1; }
            else if (E1 == 1) { img_E1.setImageResource(R.drawable.app_check_step_2); E1 = 2; }
            else if (E1 == 2) { img_E1.setImageResource(R.drawable.app_check_step_3); E1 = 3; }
            else if (E1 == 3) { img_E1.setImageResource(R.drawable.app_check_step_0); E1 = 0; }
            CalcE();
        }
        else if(view == img_E2 && !lockLayout)
        {
            if (E2 == 0) { img_E2.setImageResource(R.drawable.app_check_step_1); E2 = 1; }
            else if (E2 == 1) { img_E2.setImageResource(R.drawable.app_check_step_2); E2 = 2; }
            else if (E2 == 2) { img_E2.setImageResource(R.drawable.app_check_step_3); E2 = 3; }
            else if (E2 == 3) { img_E2.setImageResource(R.drawable.app_check_step_0); E2 = 0; }
            CalcE();
        }
        else if(view == img_E3 && !lockLayout)
        {
            if (E3 == 0) { img_E3.setImageResource(R.drawable.app_check_step_1); E3 = 1; }
            else if (E3 == 1) { img_E3.setImageResource(R.drawable.app_check_step_2); E3 = 2; }
            else if (E3 == 2) { img_E3.setImageResource(R.drawable.app_check_step_3); E3 = 3; }
            else if (E3 == 3) { img_E3.setImageResource(R.drawable.app_check_step_0); E3 = 0; }
            CalcE();
        }
        else if(view == img_F1 && !lockLayout)
        {
            if (F1 == 0) { img_F1.setImageResource(R.drawable.app_check_step_1); F1 = 1; }
            else if (F1 == 1) { img_F1.setImageResource(R.drawable.app_check_step_2); F1 = 2; }
            else if (F1 == 2) { img_F1.setImageResource(R.drawable.app_check_step_3); F1 = 3; }
            else if (F1 == 3) { img_F1.setImageResource(R.drawable.app_check_step_0); F1 = 0; }
            CalcF();
        }
        else if(view == img_F2 && !lockLayout)
        {
            if (F2 == 0) { img_F2.setImageResource(R.drawable.app_check_step_1); F2 = 1; }
            else if (F2 == 1) { img_F2.setImageResource(R.drawable.app_check_step_2); F2 = 2; }
            else if (F2 == 2) { img_F2.setImageResource(R.drawable.app_check_step_3); F2 = 3; }
            else if (F2 == 3) { img_F2.setImageResource(R.drawable.app_check_step_0); F2 = 0; }
            CalcF();
        }
        else if(view == img_F3 && !lockLayout)
        {
            if (F3 == 0) { img_F3.setImageResource(R.drawable.app_check_step_1); F3 = 1; }
            else if (F3 == 1) { img_F3.setImageResource(R.drawable.app_check_step_2); F3 = 2; }
            else if (F3 == 2) { img_F3.setImageResource(R.drawable.app_check_step_3); F3 = 3; }
            else if (F3 == 3) { img_F3.setImageResource(R.drawable.app_check_step_0); F3 = 0; }
            CalcF();
        }
        else if(view == img_F4 && !lockLayout)
        {
            if (F4 == 0) { img_F4.setImageResource(R.drawable.app_check_step_1); F4 = 1; }
            else if (F4 == 1) { img_F4.setImageResource(R.drawable.app_check_step_2); F4 = 2; }
            else if (F4 == 2) { img_F4.setImageResource(R.drawable.app_check_step_3); F4 = 3; }
            else if (F4 == 3) { img_F4.setImageResource(R.drawable.app_check_step_0); F4 = 0; }
            CalcF();
        }
        else if(view == img_G1 && !lockLayout)
        {
            // G images are only bound by the limb exams: both in upper limb, and only G2 in lower
            // limb.
            if (G1 == 0) { img_G1.setImageResource(R.drawable.app_check_step_1); G1 = 1; }
            else if (G1 == 1) { img_G1.setImageResource(R.drawable.app_check_step_2); G1 = 2; }
            else if (G1 == 2) { img_G1.setImageResource(R.drawable.app_check_step_3); G1 = 3; }
            else if (G1 == 3) { img_G1.setImageResource(R.drawable.app_check_step_0); G1 = 0; }
            CalcG();
        }
        else if(view == img_G2 && !lockLayout)
        {
            if (G2 == 0) { img_G2.setImageResource(R.drawable.app_check_step_1); G2 = 1; }
            else if (G2 == 1) { img_G2.setImageResource(R.drawable.app_check_step_2); G2 = 2; }
            else if (G2 == 2) { img_G2.setImageResource(R.drawable.app_check_step_3); G2 = 3; }
            else if (G2 == 3) { img_G2.setImageResource(R.drawable.app_check_step_0); G2 = 0; }
            CalcG();
        }
        else if(view == btnFinish)
        {
            // progress is cleared before cancel, so no later tick moves millisLeft. The value from
            // the last tick is what both confirm buttons use: Yes to compute the elapsed time, and
            // No to restart.
            progress = false;
            countTimer.cancel();
            // In review mode the summary has already been built, so Finish just closes the exam
            // dialog instead of asking again.
            if (!lockLayout)
            {
                showConfirmDialog();
            }
            else
            {
                CloseExamination();
            }
        }
        else if(view == btndFinish)
        {
            // Closing from the summary dismisses both dialogs and returns to the list. Counters
            // stay as they are until the next row tap runs ResetVariables.
            summaryDialog.dismiss();
            CloseExamination();
        }
        else if(view == btndReview)
        {
            summaryDialog.dismiss();
            // Review keeps the exam dialog on screen with its answers frozen. The timer is already
            // stopped, so the next Finish press goes straight to CloseExamination.
            SetLayoutLock(true);
        }
        else if(view == btnYes)
        {
            // The summary is built before the confirm dialog goes away. millisLeft still holds
            // the last tick, so the elapsed time stops at the moment Finish was pressed, to within
            // one tick.
            ShowSummaryDialog();
            confirmDialog.dismiss();

        }
        else if(view == btnNo)
        {
            // Continues from millisLeft with a new timer. millisAllocated is unchanged and no tick
            // ran while the confirm dialog was open, so that pause is not counted. For example,
            // with 600000 allocated and 400000 left at Finish, elapsed time still counts from
            // 400000 however long the dialog stayed open.
            progress = true;
            SetTimer(millisLeft);
            confirmDialog.dismiss();
        }
    }

    /**
     * Maps each checkbox id to its counter, 1 when ticked and 0 when not, then refreshes that
     * group's label. It switches on the view id, so a box listed under another group's heading in
     * a builder still reaches the counter its id names.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId())
        {
            //- Layout [A]
            case R.id.chk_A1:
                // Assigning instead of adding keeps the counter at 0 or 1 however often the box is
                // toggled.
                if (b)
                {
                    A1 = 1;
                }
                else
                {
                    A1 = 0;
                }
                CalcA();
                break;
            case R.id.chk_A2:
                if (b)
                {
                    A2 = 1;
                }
                else
                {
                    A2 = 0;
                }
                CalcA();
                break;
            case R.id.chk_A3:
                if (b)
                {
                    A3 = 1;
                }
                else
                {
                    A3 = 0;
                }
                CalcA();
                break;
            case R.id.chk_A4:
                if (b)
                {
                    A4 = 1;
                }
                else
                {
                    A4 = 0;
                }
                CalcA();
                break;
            case R.id.chk_A5:
                if (b)
                {
                    A5 = 1;
                }
                else
                {
                    A5 = 0;
                }
                CalcA();
                break;

            //- Layout [B]
            case R.id.chk_B1:
                if (b)
                {
                    B1 = 1;
                }
                else
                {
                    B1 = 0;
                }
                CalcB();
                break;
            case R.id.chk_B2:
                if (b)
                {
                    B2 = 1;
                }
                else
                {
                    B2 = 0;
                }
                CalcB();
                break;
            case R.id.chk_B3:
                if (b)
                {
                    B3 = 1;
                }
                else
                {
                    B3 = 0;
                }
                CalcB();
                break;
            case R.id.chk_B4:
                if (b)
                {
                    B4 = 1;
                }
                else
                {
                    B4 = 0;
                }
                CalcB();
                break;
            case R.id.chk_B5:
                if (b)
                {
                    B5 = 1;
                }
                else
                {
                    B5 = 0;
                }
                CalcB();
                break;
            case R.id.chk_B6:
                if (b)
                {
                    B6 = 1;
                }
                else
                {
                    B6 = 0;
                }
                CalcB();
                break;
            case R.id.chk_B7:
                if (b)
                {
                    B7 = 1;
                }
                else
                {
                    B7 = 0;
                }
                CalcB();
                break;
            case R.id.chk_B8:
                if (b)
                {
                    B8 = 1;
                }
                else
                {
                    B8 = 0;
                }
                CalcB();
                break;
            // There is no chk_B9 or chk_B11, so the B cases jump from B8 to B10; B9 and B11 only
            // change through their images.
            case R.id.chk_B10:
                if (b)
                {
                    B10 = 1;
                }
                else
                {
                    B10 = 0;
                }
                CalcB();
                break;

            //- Layout [C]
            case R.id.chk_C1:
                if (b)
                {
                    C1 = 1;
                }
                else
                {
                    C1 = 0;
                }
                CalcC();
                break;
            case R.id.chk_C2:
                if (b)
                {
                    C2 = 1;
                }
                else
                {
                    C2 = 0;
                }
                CalcC();
                break;
            case R.id.chk_C3:
                if (b)
                {
                    C3 = 1;
                }
                else
                {
                    C3 = 0;
                }
                CalcC();
                break;
            case R.id.chk_C4:
                if (b)
                {
                    C4 = 1;
                }
                else
                {
                    C4 = 0;
                }
                CalcC();
                break;
            case R.id.chk_C5:
                if (b)
                {
                    C5 = 1;
                }
                else
                {
                    C5 = 0;
                }
                CalcC();
                break;
            case R.id.chk_C6:
                if (b)
                {
                    C6 = 1;
                }
                else
                {
                    C6 = 0;
                }
                CalcC();
                break;
            case R.id.chk_C7:
                if (b)
                {
                    C7 = 1;
                }
                else
                {
                    C7 = 0;
                }
                CalcC();
                break;
            case R.id.chk_C8:
                if (b)
                {
                    C8 = 1;
                }
                else
                {
                    C8 = 0;
                }
                CalcC();
                break;

            //- Layout [D]
            case R.id.chk_D1:
                if (b)
                {
                    D1 = 1;
                }
                else
                {
                    D1 = 0;
                }
                CalcD();
                break;
            case R.id.chk_D2:
                if (b)
                {
                    D2 = 1;
                }
                else
                {
                    D2 = 0;
                }
                CalcD();
                break;
            case R.id.chk_D3:
                if (b)
                {
                    D3 = 1;
                }
                else
                {
                    D3 = 0;
                }
                CalcD();
                break;
            case R.id.chk_D4:
                if (b)
                {
                    D4 = 1;
                }
                else
                {
                    D4 = 0;
                }
                CalcD();
                break;
            case R.id.chk_D5:
                if (b)
                {
                    D5 = 1;
                }
                else
                {
                    D5 = 0;
                }
                CalcD();
                break;

            //- Layout [E]
            case R.id.chk_E4:
                // E4 is the only E counter a checkbox sets; E1 to E3 are only set by images.
                if (b)
                {
                    E4 = 1;
                }
                else
                {
                    E4 = 0;
                }
                CalcE();
                break;

            //- Layout [F]
            case R.id.chk_F1:
                if (b)
                {
                    F1 = 1;
                }
                else
                {
                    F1 = 0;
                }
                CalcF();
                break;
            case R.id.chk_F2:
                if (b)
                {
                    F2 = 1;
                }
                else
                {
                    F2 = 0;
                }
                CalcF();
                break;
            case R.id.chk_F3:
                if (b)
                {
                    F3 = 1;
                }
                else
                {
                    F3 = 0;
                }
                CalcF();
                break;
            case R.id.chk_F4:
                if (b)
                {
                    F4 = 1;
                }
                else
                {
                    F4 = 0;
                }
                CalcF();
                break;

            //- Layout [G]
            case R.id.chk_G1:
                if (b)
                {
                    G1 = 1;
                }
                else
                {
                    G1 = 0;
                }
                CalcG();
                break;
            case R.id.chk_G2:
                if (b)
                {
                    G2 = 1;
                }
                else
                {
                    G2 = 0;
                }
                CalcG();
                break;

            //- Layout [H]
            case R.id.chk_H1:
                // H checkboxes are only bound by the lower limb exam.
                if (b)
                {
                    H1 = 1;
                }
                else
                {
                    H1 = 0;
                }
                CalcH();
                break;
            case R.id.chk_H2:
                if (b)
                {
                    H2 = 1;
                }
                else
                {
                    H2 = 0;
                }
                CalcH();
                break;
            case R.id.chk_H3:
                if (b)
                {
                    H3 = 1;
                }
                else
                {
                    H3 = 0;
                }
                CalcH();
                break;
        }
    }

    /**
     * Builds the summary for CASEID. It is called from onFinish after a time-out and from the
     * confirm dialog's Yes; in both cases the countdown has already stopped.
     */
    private void ShowSummaryDialog() {
        switch (CASEID)
        {
            case 1:
                ShowSummary1Dialog();
                break;
            case 2:
                ShowSummary2Dialog();
                break;
            case 3:
                ShowSummary3Dialog();
                break;
            case 4:
                ShowSummary4Dialog();
                break;
            case 5:
                ShowSummary5Dialog();
                break;
            case 6:
                ShowSummary6Dialog();
                break;
            case 7:
                ShowSummary7Dialog();
                break;

        }
    }

    /**
     * Builds the result for exam type 1. Each group scores its count over its maximum times its
     * weight, rounded to a whole percent; the weights 5, 25, 10, 25, 30 and 5 add up to 100. The
     * elapsed time and the best-record check follow, and the dialog is shown at once or left for
     * onResume.
     */
    private void ShowSummary1Dialog() {
        summaryDialog = new Dialog(this, R.style.fnd_FullHeightDialog);
        summaryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        summaryDialog.setCancelable(false);
        summaryDialog.setCanceledOnTouchOutside(false);
        summaryDialog.setContentView(R.layout.app_dlg_skill_cardiovascular_complete);
        summaryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        summaryDialog.setOnDismissListener(this);

        TextView txtPrecentageA = summaryDialog.findViewById(R.id.txtPrecentageA);
        TextView txtPrecentageB = summaryDialog.findViewById(R.id.txtPrecentageB);
        TextView txtPrecentageC = summaryDialog.findViewById(R.id.txtPrecentageC);
        TextView txtPrecentageD = summaryDialog.findViewById(R.id.txtPrecentageD);
        TextView txtPrecentageE = summaryDialog.findViewById(R.id.txtPrecentageE);
        TextView txtPrecentageF = summaryDialog.findViewById(R.id.txtPrecentageF);

        TextView txtMarksA = summaryDialog.findViewById(R.id.txtMarksA);
        TextView txtMarksB = summaryDialog.findViewById(R.id.txtMarksB);
        TextView txtMarksC = summaryDialog.findViewById(R.id.txtMarksC);
        TextView txtMarksD = summaryDialog.findViewById(R.id.txtMarksD);
        TextView txtMarksE = summaryDialog.findViewById(R.id.txtMarksE);
        TextView txtMarksF = summaryDialog.findViewById(R.id.txtMarksF);

        TextView txtTotalTime = summaryDialog.findViewById(R.id.txtTotalTime);
        TextView txtTotalPrecentage = summaryDialog.findViewById(R.id.txtTotalPrecentage);
        TextView txtTotalMarks = summaryDialog.findViewById(R.id.txtTotalMarks);

        btndFinish = summaryDialog.findViewById(R.id.fnd_btnFinish);
        btndFinish.setOnClickListener(this);

        btndReview = summaryDialog.findViewById(R.id.fnd_btnReview);
        btndReview.setOnClickListener(this);

        // These weight labels are literals; they have to be kept equal to the multipliers below by
        // hand.
        txtPrecentageA.setText("5%");
        txtPrecentageB.setText("25%");
        txtPrecentageC.setText("10%");
        txtPrecentageD.setText("25%");
        txtPrecentageE.setText("30%");
        txtPrecentageF.setText("5%");

        long A = 0;long B = 0;long C = 0;long D = 0;long E = 0;long F = 0;long G = 0;long H = 0;
        //- Marks per section
        A = Math.round((double) GetA() /3 *5);
        // The cast to double applies before the division. In int arithmetic 8 / 16 would be 0;
        // here B at 8 of 16 gives 12.5, and Math.round makes it 13.
        B = Math.round((double) GetB() /16 *25);
        C = Math.round((double) GetC() /3 *10);
        D = Math.round((double) GetD() /10 *25);
        E = Math.round((double) GetE() /6 *30);
        // F at 1 of 2 gives 2.5, which Math.round rounds up to 3.
        F = Math.round((double) GetF() /2 *5);

        txtMarksA.setText(A+"%");
        txtMarksB.setText(B+"%");
        txtMarksC.setText(C+"%");
        txtMarksD.setText(D+"%");
        txtMarksE.setText(E+"%");
        txtMarksF.setText(F+"%");

        // G and H stay 0 in this exam. Rounding is per group, so the total can drift from the
        // exact sum: A 3/3, B 8/16, C 0/3, D 5/10, E 3/6 and F 2/2 give 5 + 13 + 0 + 13 + 15 + 5 =
        // 51.
        long total = A+B+C+D+E+F+G+H;
        // Elapsed time in whole seconds, with one second added. With 600000 ms allocated and
        // 541234 ms left at the last tick, (58766 + 1000) / 1000 = 59 s. After a time-out,
        // millisLeft still holds the last tick's value, so a 180000 ms exam with 1000 ms left
        // at that tick records 180 s.
        long time = (millisAllocated - millisLeft + 1000)/1000;
        // Whole seconds are turned back into milliseconds for FormatTime, so 59 s shows as 00:59.
        txtTotalTime.setText(FormatTime(time * 1000));
        txtTotalPrecentage.setText("");
        txtTotalMarks.setText(total+"%");

        // A score is saved only when it is strictly above the stored accuracy for this CASEID, so
        // an equal score in less time is not saved. The total is at most 100, because each group
        // at its maximum scores exactly its weight.
        if (appDAO.GetPerformance(CASEID).getAccuracy() < total)
        {
            //- Congrats , set it as new record
            ShowToast(getResources().getString(R.string.skill_congratulations), R.drawable.congratz_black);
            appDAO.UpdatePerformance(CASEID,(int) total,(int) time);
        }

        // The summary and any new record are produced even while the screen is paused; only
        // showing the dialog waits for onResume.
        if (mIsRunning)
        {
            summaryDialog.show();
        }
        else
        {
            mIsFinish = true;
        }
    }

    /**
     * Builds the result for exam type 2, with weights 5, 15, 10, 25, 20 and 25 over maxima 3, 14,
     * 4, 12, 6 and 10. Rounding, timing and record rules match ShowSummary1Dialog.
     */
    private void ShowSummary2Dialog() {
        summaryDialog = new Dialog(this, R.style.fnd_FullHeightDialog);
        summaryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        summaryDialog.setCancelable(false);
        summaryDialog.setCanceledOnTouchOutside(false);
        summaryDialog.setContentView(R.layout.app_dlg_skill_respiratory_complete);
        summaryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        summaryDialog.setOnDismissListener(this);

        TextView txtPrecentageA = summaryDialog.findViewById(R.id.txtPrecentageA);
        TextView txtPrecentageB = summaryDialog.findViewById(R.id.txtPrecentageB);
        TextView txtPrecentageC = summaryDialog.findViewById(R.id.txtPrecentageC);
        TextView txtPrecentageD = summaryDialog.findViewById(R.id.txtPrecentageD);
        TextView txtPrecentageE = summaryDialog.findViewById(R.id.txtPrecentageE);
        TextView txtPrecentageF = summaryDialog.findViewById(R.id.txtPrecentageF);

        TextView txtMarksA = summaryDialog.findViewById(R.id.txtMarksA);
        TextView txtMarksB = summaryDialog.findViewById(R.id.txtMarksB);
        TextView txtMarksC = summaryDialog.findViewById(R.id.txtMarksC);
        TextView txtMarksD = summaryDialog.findViewById(R.id.txtMarksD);
        TextView txtMarksE = summaryDialog.findViewById(R.id.txtMarksE);
        TextView txtMarksF = summaryDialog.findViewById(R.id.txtMarksF);

        TextView txtTotalTime = summaryDialog.findViewById(R.id.txtTotalTime);
        TextView txtTotalPrecentage = summaryDialog.findViewById(R.id.txtTotalPrecentage);
        TextView txtTotalMarks = summaryDialog.findViewById(R.id.txtTotalMarks);

        btndFinish = summaryDialog.findViewById(R.id.fnd_btnFinish);
        btndFinish.setOnClickListener(this);

        btndReview = summaryDialog.findViewById(R.id.fnd_btnReview);
        btndReview.setOnClickListener(this);

        txtPrecentageA.setText("5%");
        txtPrecentageB.setText("15%");
        txtPrecentageC.setText("10%");
        txtPrecentageD.setText("25%");
        txtPrecentageE.setText("20%");
        txtPrecentageF.setText("25%");

        long A = 0;long B = 0;long C = 0;long D = 0;long E = 0;long F = 0;long G = 0;long H = 0;
        //- Marks per section
        A = Math.round((double) GetA() /3 *5);
        // B at 7 of 14 gives 7.5, which rounds to 8. D below, at 6 of 12, gives 12.5 and rounds to
        // 13.
        B = Math.round((double) GetB() /14 *15);
        C = Math.round((double) GetC() /4 *10);
        D = Math.round((double) GetD() /12 *25);
        E = Math.round((double) GetE() /6 *20);
        // F has maximum 10 and weight 25, so each F point is worth 2.5 before rounding: 3 of 10
        // gives 7.5 and shows as 8.
        F = Math.round((double) GetF() /10 *25);

        txtMarksA.setText(A+"%");
        txtMarksB.setText(B+"%");
        txtMarksC.setText(C+"%");
        txtMarksD.setText(D+"%");
        txtMarksE.setText(E+"%");
        txtMarksF.setText(F+"%");

        long total = A+B+C+D+E+F+G+H;
        // The added second means even a very short exam records at least 1 s. With 300000
        // allocated and 299500 left at the last tick, (500 + 1000) / 1000 = 1.
        long time = (millisAllocated - millisLeft + 1000)/1000;
        txtTotalTime.setText(FormatTime(time * 1000));
        txtTotalPrecentage.setText("");
        txtTotalMarks.setText(total+"%");

        if (appDAO.GetPerformance(CASEID).getAccuracy() < total) {
            //- Congrats , set it as new record
            ShowToast(getResources().getString(R.string.skill_congratulations), R.drawable.congratz_black);
            appDAO.UpdatePerformance(CASEID,(int) total,(int) time);
        }

        if (mIsRunning)
        {
            summaryDialog.show();
        }
        else
        {
            mIsFinish = true;
        }
    }

    /**
     * Builds the result for exam type 3, with seven groups. The weights 5, 25, 10, 30, 15, 10 and
     * 5 add up to 100 and apply to maxima 3, 19, 3, 11, 9, 3 and 2.
     */
    private void ShowSummary3Dialog() {
        summaryDialog = new Dialog(this, R.style.fnd_FullHeightDialog);
        summaryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        summaryDialog.setCancelable(false);
        summaryDialog.setCanceledOnTouchOutside(false);
        summaryDialog.setContentView(R.layout.app_dlg_skill_abdominal_complete);
        summaryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        summaryDialog.setOnDismissListener(this);

        TextView txtPrecentageA = summaryDialog.findViewById(R.id.txtPrecentageA);
        TextView txtPrecentageB = summaryDialog.findViewById(R.id.txtPrecentageB);
        TextView txtPrecentageC = summaryDialog.findViewById(R.id.txtPrecentageC);
        TextView txtPrecentageD = summaryDialog.findViewById(R.id.txtPrecentageD);
        TextView txtPrecentageE = summaryDialog.findViewById(R.id.txtPrecentageE);
        TextView txtPrecentageF = summaryDialog.findViewById(R.id.txtPrecentageF);
        TextView txtPrecentageG = summaryDialog.findViewById(R.id.txtPrecentageG);

        TextView txtMarksA = summaryDialog.findViewById(R.id.txtMarksA);
        TextView txtMarksB = summaryDialog.findViewById(R.id.txtMarksB);
        TextView txtMarksC = summaryDialog.findViewById(R.id.txtMarksC);
        TextView txtMarksD = summaryDialog.findViewById(R.id.txtMarksD);
        TextView txtMarksE = summaryDialog.findViewById(R.id.txtMarksE);
        TextView txtMarksF = summaryDialog.findViewById(R.id.txtMarksF);
        TextView txtMarksG = summaryDialog.findViewById(R.id.txtMarksG);

        TextView txtTotalTime = summaryDialog.findViewById(R.id.txtTotalTime);
        TextView txtTotalPrecentage = summaryDialog.findViewById(R.id.txtTotalPrecentage);
        TextView txtTotalMarks = summaryDialog.findViewById(R.id.txtTotalMarks);

        btndFinish = summaryDialog.findViewById(R.id.fnd_btnFinish);
        btndFinish.setOnClickListener(this);

        btndReview = summaryDialog.findViewById(R.id.fnd_btnReview);
        btndReview.setOnClickListener(this);

        txtPrecentageA.setText("5%");
        txtPrecentageB.setText("25%");
        txtPrecentageC.setText("10%");
        txtPrecentageD.setText("30%");
        txtPrecentageE.setText("15%");
        txtPrecentageF.setText("10%");
        txtPrecentageG.setText("5%");

        long A = 0;long B = 0;long C = 0;long D = 0;long E = 0;long F = 0;long G = 0;long H = 0;
        //- Marks per section
        A = Math.round((double) GetA() /3 *5);
        B = Math.round((double) GetB() /19 *25);
        C = Math.round((double) GetC() /3 *10);
        // D at 4 of 11 gives 10.909..., shown as 11.
        D = Math.round((double) GetD() /11 *30);
        E = Math.round((double) GetE() /9 *15);
        F = Math.round((double) GetF() /3 *10);
        // G is the last group scored here; H stays 0 in the total.
        G = Math.round((double) GetG() /2 *5);

        txtMarksA.setText(A+"%");
        txtMarksB.setText(B+"%");
        txtMarksC.setText(C+"%");
        txtMarksD.setText(D+"%");
        txtMarksE.setText(E+"%");
        txtMarksF.setText(F+"%");
        txtMarksG.setText(G+"%");

        long total = A+B+C+D+E+F+G+H;
        long time = (millisAllocated - millisLeft + 1000)/1000;
        txtTotalTime.setText(FormatTime(time * 1000));
        txtTotalPrecentage.setText("");
        txtTotalMarks.setText(total+"%");

        if (appDAO.GetPerformance(CASEID).getAccuracy() < total) {
            //- Congrats , set it as new record
            ShowToast(getResources().getString(R.string.skill_congratulations), R.drawable.congratz_black);
            appDAO.UpdatePerformance(CASEID,(int) total,(int) time);
        }
        if (mIsRunning)
        {
            summaryDialog.show();
        }
        else
        {
            mIsFinish = true;
        }
    }

    /**
     * Builds the result for exam type 4 over three groups: A weight 10 out of 8, B weight 50 out
     * of 22, C weight 40 out of 16. D to H stay 0 in the total.
     */
    private void ShowSummary4Dialog() {
        summaryDialog = new Dialog(this, R.style.fnd_FullHeightDialog);
        summaryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        summaryDialog.setCancelable(false);
        summaryDialog.setCanceledOnTouchOutside(false);
        summaryDialog.setContentView(R.layout.app_dlg_skill_cranial_nerve_complete);
        summaryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        summaryDialog.setOnDismissListener(this);

        TextView txtPrecentageA = summaryDialog.findViewById(R.id.txtPrecentageA);
        TextView txtPrecentageB = summaryDialog.findViewById(R.id.txtPrecentageB);
        TextView txtPrecentageC = summaryDialog.findViewById(R.id.txtPrecentageC);

        TextView txtMarksA = summaryDialog.findViewById(R.id.txtMarksA);
        TextView txtMarksB = summaryDialog.findViewById(R.id.txtMarksB);
        TextView txtMarksC = summaryDialog.findViewById(R.id.txtMarksC);

        TextView txtTotalTime = summaryDialog.findViewById(R.id.txtTotalTime);
        TextView txtTotalPrecentage = summaryDialog.findViewById(R.id.txtTotalPrecentage);
        TextView txtTotalMarks = summaryDialog.findViewById(R.id.txtTotalMarks);

        btndFinish = summaryDialog.findViewById(R.id.fnd_btnFinish);
        btndFinish.setOnClickListener(this);

        btndReview = summaryDialog.findViewById(R.id.fnd_btnReview);
        btndReview.setOnClickListener(this);

        txtPrecentageA.setText("10%");
        txtPrecentageB.setText("50%");
        txtPrecentageC.setText("40%");

        long A = 0;long B = 0;long C = 0;long D = 0;long E = 0;long F = 0;long G = 0;long H = 0;
        //- Marks per section
        A = Math.round((double) GetA() /8 *10);
        // B at 11 of 22 gives exactly 25; at 10 of 22 it gives 22.727..., shown as 23.
        B = Math.round((double) GetB() /22 *50);
        // C at 6 of 16 gives exactly 15; at 7 of 16 it gives 17.5, shown as 18.
        C = Math.round((double) GetC() /16 *40);

        txtMarksA.setText(A+"%");
        txtMarksB.setText(B+"%");
        txtMarksC.setText(C+"%");

        long total = A+B+C+D+E+F+G+H;
        long time = (millisAllocated - millisLeft + 1000)/1000;
        txtTotalTime.setText(FormatTime(time * 1000));
        txtTotalPrecentage.setText("");
        txtTotalMarks.setText(total+"%");

        if (appDAO.GetPerformance(CASEID).getAccuracy() < total) {
            //- Congrats , set it as new record
            ShowToast(getResources().getString(R.string.skill_congratulations), R.drawable.congratz_black);
            appDAO.UpdatePerformance(CASEID,(int) total,(int) time);
        }

        if (mIsRunning)
        {
            summaryDialog.show();
        }
        else
        {
            mIsFinish = true;
        }
    }

    /**
     * Builds the upper limb result for groups A to G, with the same rounding and record rules as
     * the cardiovascular summary. The weights 5, 10, 15, 20, 15, 15 and 20 add up to 100;
     * coordination (G) carries the share that gait has in the lower limb exam.
     */
    private void ShowSummary5Dialog() {
        summaryDialog = new Dialog(this, R.style.fnd_FullHeightDialog);
        summaryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        summaryDialog.setCancelable(false);
        summaryDialog.setCanceledOnTouchOutside(false);
        summaryDialog.setContentView(R.layout.app_dlg_skill_upper_limb_complete);
        summaryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        summaryDialog.setOnDismissListener(this);

        TextView txtPrecentageA = summaryDialog.findViewById(R.id.txtPrecentageA);
        TextView txtPrecentageB = summaryDialog.findViewById(R.id.txtPrecentageB);
        TextView txtPrecentageC = summaryDialog.findViewById(R.id.txtPrecentageC);
        TextView txtPrecentageD = summaryDialog.findViewById(R.id.txtPrecentageD);
        TextView txtPrecentageE = summaryDialog.findViewById(R.id.txtPrecentageE);
        TextView txtPrecentageF = summaryDialog.findViewById(R.id.txtPrecentageF);
        TextView txtPrecentageG = summaryDialog.findViewById(R.id.txtPrecentageG);

        TextView txtMarksA = summaryDialog.findViewById(R.id.txtMarksA);
        TextView txtMarksB = summaryDialog.findViewById(R.id.txtMarksB);
        TextView txtMarksC = summaryDialog.findViewById(R.id.txtMarksC);
        TextView txtMarksD = summaryDialog.findViewById(R.id.txtMarksD);
        TextView txtMarksE = summaryDialog.findViewById(R.id.txtMarksE);
        TextView txtMarksF = summaryDialog.findViewById(R.id.txtMarksF);
        TextView txtMarksG = summaryDialog.findViewById(R.id.txtMarksG);

        TextView txtTotalTime = summaryDialog.findViewById(R.id.txtTotalTime);
        TextView txtTotalPrecentage = summaryDialog.findViewById(R.id.txtTotalPrecentage);
        TextView txtTotalMarks = summaryDialog.findViewById(R.id.txtTotalMarks);

        btndFinish = summaryDialog.findViewById(R.id.fnd_btnFinish);
        btndFinish.setOnClickListener(this);

        btndReview = summaryDialog.findViewById(R.id.fnd_btnReview);
        btndReview.setOnClickListener(this);

        txtPrecentageA.setText("5%");
        txtPrecentageB.setText("10%");
        txtPrecentageC.setText("15%");
        txtPrecentageD.setText("20%");
        txtPrecentageE.setText("15%");
        txtPrecentageF.setText("15%");
        txtPrecentageG.setText("20%");

        long A = 0;long B = 0;long C = 0;long D = 0;long E = 0;long F = 0;long G = 0;long H = 0;
        //- Marks per section
        A = Math.round((double) GetA() /3 *5);
        B = Math.round((double) GetB() /5 *10);
        // C has only 3 points but a weight of 15, so each ticked C box is worth 5.
        C = Math.round((double) GetC() /3 *15);
        // D at 8 of 15 gives 10.666..., shown as 11.
        D = Math.round((double) GetD() /15 *20);
        E = Math.round((double) GetE() /10 *15);
        F = Math.round((double) GetF() /8 *15);
        // G at 5 of 6 gives 16.666..., shown as 17.
        G = Math.round((double) GetG() /6 *20);

        txtMarksA.setText(A+"%");
        txtMarksB.setText(B+"%");
        txtMarksC.setText(C+"%");
        txtMarksD.setText(D+"%");
        txtMarksE.setText(E+"%");
        txtMarksF.setText(F+"%");
        txtMarksG.setText(G+"%");

        long total = A+B+C+D+E+F+G+H;
        long time = (millisAllocated - millisLeft + 1000)/1000;
        txtTotalTime.setText(FormatTime(time * 1000));
        txtTotalPrecentage.setText("");
        txtTotalMarks.setText(total+"%");

        if (appDAO.GetPerformance(CASEID).getAccuracy() < total) {
            //- Congrats , set it as new record
            ShowToast(getResources().getString(R.string.skill_congratulations), R.drawable.congratz_black);
            appDAO.UpdatePerformance(CASEID,(int) total,(int) time);
        }

        if (mIsRunning)
        {
            summaryDialog.show();
        }
        else
        {
            mIsFinish = true;
        }
    }

    /**
     * Builds the result for exam type 6, the only summary that scores all eight groups. The
     * weights 5, 10, 15, 20, 15, 15, 10 and 10 add up to 100 and apply to maxima 3, 5, 6, 11, 10,
     * 8, 4 and 3.
     */
    private void ShowSummary6Dialog() {
        summaryDialog = new Dialog(this, R.style.fnd_FullHeightDialog);
        summaryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        summaryDialog.setCancelable(false);
        summaryDialog.setCanceledOnTouchOutside(false);
        summaryDialog.setContentView(R.layout.app_dlg_skill_lower_limb_complete);
        summaryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        summaryDialog.setOnDismissListener(this);
        TextView txtPrecentageA = summaryDialog.findViewById(R.id.txtPrecentageA);
        TextView txtPrecentageB = summaryDialog.findViewById(R.id.txtPrecentageB);
        TextView txtPrecentageC = summaryDialog.findViewById(R.id.txtPrecentageC);
        TextView txtPrecentageD = summaryDialog.findViewById(R.id.txtPrecentageD);
        TextView txtPrecentageE = summaryDialog.findViewById(R.id.txtPrecentageE);
        TextView txtPrecentageF = summaryDialog.findViewById(R.id.txtPrecentageF);
        TextView txtPrecentageG = summaryDialog.findViewById(R.id.txtPrecentageG);
        TextView txtPrecentageH = summaryDialog.findViewById(R.id.txtPrecentageH);

        TextView txtMarksA = summaryDialog.findViewById(R.id.txtMarksA);
        TextView txtMarksB = summaryDialog.findViewById(R.id.txtMarksB);
        TextView txtMarksC = summaryDialog.findViewById(R.id.txtMarksC);
        TextView txtMarksD = summaryDialog.findViewById(R.id.txtMarksD);
        TextView txtMarksE = summaryDialog.findViewById(R.id.txtMarksE);
        TextView txtMarksF = summaryDialog.findViewById(R.id.txtMarksF);
        TextView txtMarksG = summaryDialog.findViewById(R.id.txtMarksG);
        TextView txtMarksH = summaryDialog.findViewById(R.id.txtMarksH);

        TextView txtTotalTime = summaryDialog.findViewById(R.id.txtTotalTime);
        TextView txtTotalPrecentage = summaryDialog.findViewById(R.id.txtTotalPrecentage);
        TextView txtTotalMarks = summaryDialog.findViewById(R.id.txtTotalMarks);

        btndFinish = summaryDialog.findViewById(R.id.fnd_btnFinish);
        btndFinish.setOnClickListener(this);

        btndReview = summaryDialog.findViewById(R.id.fnd_btnReview);
        btndReview.setOnClickListener(this);

        txtPrecentageA.setText("5%");
        txtPrecentageB.setText("10%");
        txtPrecentageC.setText("15%");
        txtPrecentageD.setText("20%");
        txtPrecentageE.setText("15%");
        txtPrecentageF.setText("15%");
        txtPrecentageG.setText("10%");
        txtPrecentageH.setText("10%");

        long A = 0;long B = 0;long C = 0;long D = 0;long E = 0;long F = 0;long G = 0;long H = 0;
        //- Marks per section
        A = Math.round((double) GetA() /3 *5);
        B = Math.round((double) GetB() /5 *10);
        C = Math.round((double) GetC() /6 *15);
        D = Math.round((double) GetD() /11 *20);
        E = Math.round((double) GetE() /10 *15);
        F = Math.round((double) GetF() /8 *15);
        G = Math.round((double) GetG() /4 *10);
        // H at 1 of 3 gives 3.333..., shown as 3; at 2 of 3 it gives 6.666..., shown as 7.
        H = Math.round((double) GetH() /3 *10);

        txtMarksA.setText(A+"%");
        txtMarksB.setText(B+"%");
        txtMarksC.setText(C+"%");
        txtMarksD.setText(D+"%");
        txtMarksE.setText(E+"%");
        txtMarksF.setText(F+"%");
        txtMarksG.setText(G+"%");
        txtMarksH.setText(H+"%");

        // Here every one of A to H can be non-zero, so the total uses all eight group scores.
        long total = A+B+C+D+E+F+G+H;
        long time = (millisAllocated - millisLeft + 1000)/1000;
        txtTotalTime.setText(FormatTime(time * 1000));
        txtTotalPrecentage.setText("");
        txtTotalMarks.setText(total+"%");

        if (appDAO.GetPerformance(CASEID).getAccuracy() < total) {
            //- Congrats , set it as new record
            ShowToast(getResources().getString(R.string.skill_congratulations), R.drawable.congratz_black);
            appDAO.UpdatePerformance(CASEID,(int) total,(int) time);
        }

        if (mIsRunning)
        {
            summaryDialog.show();
        }
        else
        {
            mIsFinish = true;
        }
    }

    /**
     * Builds the result for exam type 7: A weight 25 out of 5, B weight 25 out of 6, C weight 50
     * out of 12, adding up to 100.
     */
    private void ShowSummary7Dialog() {
        summaryDialog = new Dialog(this, R.style.fnd_FullHeightDialog);
        summaryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        summaryDialog.setCancelable(false);
        summaryDialog.setCanceledOnTouchOutside(false);
        summaryDialog.setContentView(R.layout.app_dlg_skill_opthalmoscopic_complete);
        summaryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        summaryDialog.setOnDismissListener(this);
        TextView txtPrecentageA = summaryDialog.findViewById(R.id.txtPrecentageA);
        TextView txtPrecentageB = summaryDialog.findViewById(R.id.txtPrecentageB);
        TextView txtPrecentageC = summaryDialog.findViewById(R.id.txtPrecentageC);

        TextView txtMarksA = summaryDialog.findViewById(R.id.txtMarksA);
        TextView txtMarksB = summaryDialog.findViewById(R.id.txtMarksB);
        TextView txtMarksC = summaryDialog.findViewById(R.id.txtMarksC);

        TextView txtTotalTime = summaryDialog.findViewById(R.id.txtTotalTime);
        TextView txtTotalPrecentage = summaryDialog.findViewById(R.id.txtTotalPrecentage);
        TextView txtTotalMarks = summaryDialog.findViewById(R.id.txtTotalMarks);

        btndFinish = summaryDialog.findViewById(R.id.fnd_btnFinish);
        btndFinish.setOnClickListener(this);

        btndReview = summaryDialog.findViewById(R.id.fnd_btnReview);
        btndReview.setOnClickListener(this);

        txtPrecentageA.setText("25%");
        txtPrecentageB.setText("25%");
        txtPrecentageC.setText("50%");

        long A = 0;long B = 0;long C = 0;long D = 0;long E = 0;long F = 0;long G = 0;long H = 0;
        //- Marks per section
        A = Math.round((double) GetA() /5 *25);
        // B at 1 of 6 gives 4.1666..., shown as 4; at 3 of 6 it gives exactly 12.5, shown as 13.
        B = Math.round((double) GetB() /6 *25);
        C = Math.round((double) GetC() /12 *50);

        txtMarksA.setText(A+"%");
        txtMarksB.setText(B+"%");
        txtMarksC.setText(C+"%");

        // Only A to C are summed; D to H are declared but stay 0.
        long total = A+B+C;
        // A Finish pressed 30.4 s in, with 569600 left of 600000, records (30400 + 1000) / 1000 =
        // 31 s.
        long time = (millisAllocated - millisLeft + 1000)/1000;
        txtTotalTime.setText(FormatTime(time * 1000));
        txtTotalPrecentage.setText("");
        txtTotalMarks.setText(total+"%");

        // The record is read and written under CASEID, so each exam type keeps its own best score
        // and time.
        if (appDAO.GetPerformance(CASEID).getAccuracy() < total) {
            //- Congrats , set it as new record
            ShowToast(getResources().getString(R.string.skill_congratulations), R.drawable.congratz_black);
            appDAO.UpdatePerformance(CASEID,(int) total,(int) time);
        }

        if (mIsRunning)
        {
            summaryDialog.show();
        }
        else
        {
            mIsFinish = true;
        }
    }

    /**
     * Refreshes txtA as "score/maximum" for the current exam. Each maximum is also written in the
     * builder's 0/N label and in the summary divisor, so a change in one place has to be made in
     * all three.
     */
    private void CalcA() {
        switch (CASEID)
        {
            case 1:
                txtA.setText(GetA() + "/3");
                break;
            case 2:
                txtA.setText(GetA() + "/3");
                break;
            case 3:
                txtA.setText(GetA() + "/3");
                break;
            case 4:
                // The cranial A maximum is 8 because two of its four A views are images worth up
                // to 3 each: 1 + 1 + 3 + 3.
                txtA.setText(GetA() + "/8");
                break;
            case 5:
                txtA.setText(GetA() + "/3");
                break;
            case 6:
                txtA.setText(GetA() + "/3");
                break;
            case 7:
                // Exam type 7's A group is five checkboxes worth 1 point each.
                txtA.setText(GetA() + "/5");
                break;
        }

    }

    /**
     * B maxima range from 5 in the limb exams to 22 in the cranial exam. Each equals the number of
     * B checkboxes plus 3 for each B image in that exam.
     */
    private void CalcB() {
        switch (CASEID)
        {
            case 1:
                txtB.setText(GetB() + "/16");
                break;
            case 2:
                txtB.setText(GetB() + "/14");
                break;
            case 3:
                txtB.setText(GetB() + "/19");
                break;
            case 4:
                txtB.setText(GetB() + "/22");
                break;
            case 5:
                txtB.setText(GetB() + "/5");
                break;
            case 6:
                txtB.setText(GetB() + "/5");
                break;
            case 7:
                txtB.setText(GetB() + "/6");
                break;
        }

    }

    /**
     * C is 16 in the cranial exam: four checkboxes plus four images at 3.
     */
    private void CalcC() {
        switch (CASEID)
        {
            case 1:
                txtC.setText(GetC() + "/3");
                break;
            case 2:
                txtC.setText(GetC() + "/4");
                break;
            case 3:
                txtC.setText(GetC() + "/3");
                break;
            case 4:
                txtC.setText(GetC() + "/16");
                break;
            case 5:
                txtC.setText(GetC() + "/3");
                break;
            case 6:
                txtC.setText(GetC() + "/6");
                break;
            case 7:
                txtC.setText(GetC() + "/12");
                break;
        }

    }

    /**
     * Cases 4 and 7 write nothing. Those exams bind no txtD, and the field may still point at a
     * label in an earlier exam's dialog.
     */
    private void CalcD() {
        switch (CASEID)
        {
            case 1:
                txtD.setText(GetD() + "/10");
                break;
            case 2:
                txtD.setText(GetD() + "/12");
                break;
            case 3:
                txtD.setText(GetD() + "/11");
                break;
            case 4:
                break;
            case 5:
                txtD.setText(GetD() + "/15");
                break;
            case 6:
                txtD.setText(GetD() + "/11");
                break;
            case 7:
                break;
        }

    }

    /**
     * E's maximum of 10 in the limb exams is one checkbox plus three images at 3.
     */
    private void CalcE() {
        switch (CASEID)
        {
            case 1:
                txtE.setText(GetE() + "/6");
                break;
            case 2:
                txtE.setText(GetE() + "/6");
                break;
            case 3:
                txtE.setText(GetE() + "/9");
                break;
            case 4:
                break;
            case 5:
                txtE.setText(GetE() + "/10");
                break;
            case 6:
                txtE.setText(GetE() + "/10");
                break;
            case 7:
                break;
        }

    }

    /**
     * F ranges from 2 in the cardiovascular exam, two checkboxes, to 10 in the respiratory exam,
     * one checkbox plus three images.
     */
    private void CalcF() {
        switch (CASEID)
        {
            case 1:
                txtF.setText(GetF() + "/2");
                break;
            case 2:
                txtF.setText(GetF() + "/10");
                break;
            case 3:
                txtF.setText(GetF() + "/3");
                break;
            case 4:
                break;
            case 5:
                txtF.setText(GetF() + "/8");
                break;
            case 6:
                txtF.setText(GetF() + "/8");
                break;
            case 7:
                break;
        }

    }

    /**
     * Only cases 3, 5 and 6 have a G group, with maxima 2, 6 and 4; the others leave txtG
     * untouched.
     */
    private void CalcG() {
        switch (CASEID)
        {
            case 1:
                break;
            case 2:
                break;
            case 3:
                txtG.setText(GetG() + "/2");
                break;
            case 4:
                break;
            case 5:
                txtG.setText(GetG() + "/6");
                break;
            case 6:
                txtG.setText(GetG() + "/4");
                break;
            case 7:
                break;
        }

    }

    /**
     * Only the lower limb exam has an H group, so every other case leaves txtH untouched.
     */
    private void CalcH() {
        switch (CASEID)
        {
            case 1:
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
                break;
            case 5:
                break;
            case 6:
                txtH.setText(GetH() + "/3");
                break;
            case 7:
                break;
        }

    }

    /**
     * Sums all five A counters. Counters the current exam does not use are 0 after ResetVariables,
     * so the sum is that exam's A score.
     */
    private int GetA() {
        return A1+A2+A3+A4+A5;
    }

    /**
     * The largest B total is 22, in the cranial exam; the abdominal exam's is 19.
     */
    private int GetB() {
        return B1+B2+B3+B4+B5+B6+B7+B8+B9+B10+B11;
    }

    /**
     * C1 to C4 can each reach 3 when fed by an image; C5 to C8 are checkboxes only, so each stays
     * at 0 or 1.
     */
    private int GetC() {
        return C1+C2+C3+C4+C5+C6+C7+C8;
    }

    /**
     * The largest D total is 15, from five images in the upper limb exam.
     */
    private int GetD() {
        return D1+D2+D3+D4+D5;
    }

    /**
     * E4 only ever holds 0 or 1; E1 to E3 can each reach 3.
     */
    private int GetE() {
        return E1+E2+E3+E4;
    }

    /**
     * F1 can reach 3 where it is an image, in the respiratory and limb exams; in the
     * cardiovascular and abdominal exams it comes from a checkbox.
     */
    private int GetF() {
        return F1+F2+F3+F4;
    }

    /**
     * G1 can reach 3 only in the upper limb exam, where it is an image; elsewhere it is a checkbox
     * or unused.
     */
    private int GetG() {
        return G1+G2;
    }

    /**
     * H1 to H3 are only set by checkboxes, so this total never exceeds 3.
     */
    private int GetH() {
        return H1+H2+H3;
    }
}
