/*
 * Main screen activity that fills in its base activity's navigation hooks and opens sub-cases,
 * notes, performance stats, audio clips and image galleries. On tablets a sub-case opens in place
 * as AppTabletTechniqueFragment; on phones it starts AppTechniqueActivity with int CASE_ID,
 * SUBCASE_ID and POSITION extras. A locked sub-case goes to ShowIAPDialog instead, with the same
 * values as strings in a map. The same string keys are what LoadPremiumActivity reads back. Each
 * dialog is kept in a field so its button handlers can dismiss it. The single mPlayer field is
 * shared by PlayAudio, the audio dialog's Close button and onDestroy.
 */
package com.dorvotor.rer.shortcasesinmedicine.app;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorvotor.rer.shortcasesinmedicine.R;
import com.dorvotor.rer.shortcasesinmedicine.app.adapters.AppFullScreenImageAdapter;
import com.dorvotor.rer.shortcasesinmedicine.app.fragments.AppFavouriteFragment;
import com.dorvotor.rer.shortcasesinmedicine.app.fragments.AppHomeFragment;
import com.dorvotor.rer.shortcasesinmedicine.app.fragments.AppTabletTechniqueFragment;
import com.dorvotor.rer.shortcasesinmedicine.app.objects.Library;
import com.dorvotor.rer.shortcasesinmedicine.app.objects.Performance;
import com.dorvotor.rer.shortcasesinmedicine.app.objects.SubCase;
import com.dorvotor.rer.shortcasesinmedicine.fndbas.FndMainActivity;
import com.dorvotor.rer.shortcasesinmedicine.fndbas.database.RegistrationUtilDAO;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AppMainActivity extends FndMainActivity implements OnListItemListner, OnRecycleViewItemListner {

    /**
     * Slide-in animation that sweeps img_animate across the waveform. PlayAudio sets its duration
     * to the clip length, so the sweep ends when the clip does.
     */
    Animation animation;
    Button btnClose;
    TextView txtTitle_, txtDescription;
    ImageView img_waveform, img_animate, img_background;
    /**
     * Set only by LoadHomeFragment. Query forwards search text to it, and
     * ShowFullScreenImageDialog checks whether it is visible to choose which image list to page
     * through.
     */
    AppHomeFragment appHomeFragment;
    Dialog fullScreenDialog, noteDialog, performanceDialog, confirmDialog, audioPlayerDialog;
    /**
     * Length of the most recently started clip, as returned by MediaPlayer.getDuration in
     * milliseconds. It is static, so every instance of this activity shares it.
     */
    private static int eTime;
    /**
     * At most one player at a time. It is released before a new clip starts, on the audio dialog's
     * Close button, and in onDestroy.
     */
    private MediaPlayer mPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launch extras may carry TYPE "OFFER" with string IDs, or TYPE "IAP" with a product key.
        // Any other TYPE, or no extras, leaves the screen to the base class.
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            if (extra.getString("TYPE") != null) {
                // Both IDs must be present. They arrive as strings and are parsed with
                // Integer.parseInt, so a non-numeric value throws NumberFormatException here.
                if ((extra.getString("TYPE").equals("OFFER")) && (extra.getString("CASE_ID") != null) && (extra.getString("SUBCASE_ID") != null)) {
                    if (isTablet) {
                        // Position -1 and an empty clause are passed because this launch does not
                        // come from a list tap.
                        LaunchTabletSubcase(Integer.parseInt(extra.getString("CASE_ID")), Integer.parseInt(extra.getString("SUBCASE_ID")), -1, "", "N");
                    } else {
                        Intent intent = new Intent(getBaseContext(), AppTechniqueActivity.class);
                        // All incoming extras are copied first. The next two lines then overwrite
                        // CASE_ID and SUBCASE_ID with int values, so the started activity reads
                        // ints under those keys.
                        intent.putExtras(extra);
                        intent.putExtra("CASE_ID", Integer.parseInt(extra.getString("CASE_ID")));
                        intent.putExtra("SUBCASE_ID", Integer.parseInt(extra.getString("SUBCASE_ID")));
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                } else if ((extra.getString("TYPE").equals("IAP")) && (extra.getString("IAP") != null) && (extra.getString("DISCOUNT") != null)) {
                    // DISCOUNT must be present for this branch to run, but only the IAP value is
                    // passed on.
                    BuySpecificIAP(extra.getString("IAP"));
                }
            }
        }
    }

    @Override
    protected void Query(String what) {
        // Search text is dropped when the home fragment has not been created yet.
        if (appHomeFragment != null)
            appHomeFragment.Query(what);
    }

    @Override
    protected void RestoreFragments() {
        // PROFILE_FRAG 0 restores home and 1 restores favourites. Any other value loads nothing.
        if (AppConfig.PROFILE_FRAG == 0)
            LoadHomeFragment();
        else if (AppConfig.PROFILE_FRAG == 1) {
            LoadFavouritesFragment();
        }
    }

    private void ShowMainSearchbar(boolean isShow) {
        // Only tablets toggle the main search bar. On phones it is left as it is.
        if (isTablet) {
            if (isShow) {
                layoutMainSearch.setVisibility(View.VISIBLE);
            } else {
                layoutMainSearch.setVisibility(View.GONE);
            }
        }
    }

    private void LaunchTabletSubcase(int caseId, int subcaseId, int position, String wherClause, String typeSource) {
        // Opens the sub-case in this activity's fragment area rather than a new activity. It hides
        // the main search bar and calls EnableTheme(false), whereas home and favourites call
        // EnableTheme(true).
        LoadFragment(AppTabletTechniqueFragment.newInstance(caseId, subcaseId, position, "", typeSource));
        ShowMainSearchbar(false);
        EnableTheme(false);
    }

    @Override
    protected void LoadHomeFragment() {
        // Assigning the field in the same statement keeps Query and the image dialog pointed at
        // the instance just shown.
        LoadFragment(appHomeFragment = AppHomeFragment.newInstance());
        ShowMainSearchbar(true);
        EnableTheme(true);
        navigationView.setCheckedItem(R.id.nav_home);
    }

    @Override
    protected void LoadPerformanceFragment() {
        showPerformanceDialog();
    }

    @Override
    protected void LoadFavouritesFragment() {
        // Favourites open only when at least one case is bookmarked. Otherwise a toast is shown
        // and home loads, so restoring PROFILE_FRAG 1 with no bookmarks still ends on home.
        if (appDAO.isBookmarkedCases()) {
            LoadFragment(AppFavouriteFragment.newInstance());
            ShowMainSearchbar(false);
            EnableTheme(true);
        } else {
            ShowToast(getResources().getString(R.string.fnd_no_favorites), R.drawable.fnd_fav_black);
            LoadHomeFragment();
        }
    }

    @Override
    protected void LaunchSkillActivity() {
        startActivity(new Intent(getBaseContext(), AppSkillTrainingActivity.class));
        overridePendingTransition(0, 0);
    }

    @Override
    protected void LoadPremiumActivity(Map<String, String> param) {
        // Every value in param is a string and is parsed here. On tablets a map without SOURCE
        // leaves the screen unchanged, and phones ignore SOURCE.
        if (isTablet) {
            if (param.get("SOURCE") != null) {
                LoadFragment(AppTabletTechniqueFragment.newInstance(Integer.parseInt(param.get("CASE_ID")), Integer.parseInt(param.get("SUBCASE_ID")), Integer.parseInt(param.get("POSITION")), "", param.get("SOURCE")));
                EnableTheme(false);
                ShowMainSearchbar(false);
            }
        } else {
            // Example: {CASE_ID "3", SUBCASE_ID "12", POSITION "5"} starts AppTechniqueActivity
            // with int extras 3, 12 and 5.
            Intent intent = new Intent(getBaseContext(), AppTechniqueActivity.class);
            intent.putExtra("CASE_ID", Integer.parseInt(param.get("CASE_ID")));
            intent.putExtra("SUBCASE_ID", Integer.parseInt(param.get("SUBCASE_ID")));
            intent.putExtra("POSITION", Integer.parseInt(param.get("POSITION")));
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onClickTabletExplorer(SubCase current_subcase, int position, String typeSource) {
        // Any one of the free, offered or promotion flags unlocks the sub-case. Only when all
        // three are false does the purchase dialog open.
        if (current_subcase.getIsFree() || current_subcase.getOffered() || current_subcase.getIsPromotion()) {
            LaunchTabletSubcase(current_subcase.getCaseId(), current_subcase.getSubCaseId(), position, "", typeSource);
        } else {
            Map<String, String> param = new HashMap<String, String>();
            param.put("CASE_ID", String.valueOf(current_subcase.getCaseId()));
            param.put("SUBCASE_ID", String.valueOf(current_subcase.getSubCaseId()));
            param.put("POSITION", String.valueOf(position));
            // The tablet map also carries SOURCE, which LoadPremiumActivity requires before it
            // opens the fragment on tablets.
            param.put("SOURCE", typeSource);
            ShowIAPDialog(param);
        }
    }

    @Override
    public void onClickExplorer(SubCase current_subcase, int position) {
        // The phone version uses the same three-flag access test as onClickTabletExplorer but
        // starts AppTechniqueActivity directly.
        if (current_subcase.getIsFree() || current_subcase.getOffered() || current_subcase.getIsPromotion()) {
            Intent intent = new Intent(getBaseContext(), AppTechniqueActivity.class);
            intent.putExtra("CASE_ID", current_subcase.getCaseId());
            intent.putExtra("SUBCASE_ID", current_subcase.getSubCaseId());
            intent.putExtra("POSITION", position);
            startActivity(intent);
            overridePendingTransition(0, 0);
        } else {
            // No SOURCE key is added on the phone path; the phone branch of LoadPremiumActivity
            // does not read it.
            Map<String, String> param = new HashMap<String, String>();
            param.put("CASE_ID", String.valueOf(current_subcase.getCaseId()));
            param.put("SUBCASE_ID", String.valueOf(current_subcase.getSubCaseId()));
            param.put("POSITION", String.valueOf(position));
            ShowIAPDialog(param);
        }
    }

    @Override
    public void onClickNotes(int caseID, int subcaseID) {
        // Notes are gated on GetPremium. Non-premium users get a toast and no dialog.
        if (GetPremium()) {
            ShowNotesDialog(caseID, subcaseID);
        } else {
            ShowToast(getResources().getString(R.string.fnd_premium_item), R.drawable.fnd_premium_black);
        }
    }

    /**
     * Loads the saved note for this case and sub-case into the editor. Close saves the current
     * text, even if empty, through AddNote. Cancel, back and touching outside all dismiss without
     * saving.
     */
    protected void ShowNotesDialog(final int case_id, final int subcase_id) {
        noteDialog = new Dialog(this, R.style.fnd_FullHeightDialog);
        noteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        noteDialog.setCancelable(true);
        noteDialog.setCanceledOnTouchOutside(true);
        noteDialog.setContentView(R.layout.app_dlg_notes_layout);
        noteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final EditText etxtNote = (EditText) noteDialog.findViewById(R.id.etxtNote);
        etxtNote.setText(appDAO.GetNote(case_id, subcase_id));
        // The hint is cleared while the field has focus and restored when focus leaves.
        etxtNote.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    etxtNote.setHint("");
                } else {
                    etxtNote.setHint(getResources().getString(R.string.app_notes_hint));
                }
            }
        });

        Button btnClose = (Button) noteDialog.findViewById(R.id.fnd_btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appDAO.AddNote(case_id, subcase_id, etxtNote.getText().toString());
                // The isShowing check keeps dismiss from running on a dialog that is already gone.
                if (noteDialog.isShowing()) {
                    noteDialog.dismiss();
                }

            }
        });

        Button btnCancel = (Button) noteDialog.findViewById(R.id.fnd_btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noteDialog.isShowing()) {
                    noteDialog.dismiss();
                }

            }
        });
        // Showing a dialog on an activity that is finishing raises a window token error, so show
        // is skipped then.
        if (!isFinishing()) {
            noteDialog.show();
        }
    }

    /**
     * Builds a fresh stats dialog on each call. It cannot be cancelled by back or an outside
     * touch, so only the Close button, or a confirmed reset, dismisses it.
     */
    private void showPerformanceDialog() {
        performanceDialog = new Dialog(this, R.style.fnd_FullHeightDialog);
        performanceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        performanceDialog.setCancelable(false);
        performanceDialog.setCanceledOnTouchOutside(false);
        performanceDialog.setContentView(R.layout.app_dlg_performance_layout);
        performanceDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Phones size the dialog to 95% of screen width with content height. For example, a 1080
        // px wide screen gives int(1026.0) = 1026 px. Tablets keep the style's size.
        if (!isTablet) {
            Window window = performanceDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(window.getAttributes());
                lp.width = (int) (0.95 * (getResources().getDisplayMetrics().widthPixels));
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER;
                window.setAttributes(lp);
            }
        }
        Button btnReset = (Button) performanceDialog.findViewById(R.id.fnd_btnReset);
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog();
            }
        });
        Button btnClose = (Button) performanceDialog.findViewById(R.id.fnd_btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (performanceDialog.isShowing()) {
                    performanceDialog.dismiss();
                }
            }
        });
        CircleImageView imgProfile = (CircleImageView) performanceDialog.findViewById(R.id.imgProfile);
        TextView txtName = (TextView) performanceDialog.findViewById(R.id.txtName);

        // The layout has fixed rows for cases 1 through 7 only.
        TextView case1_accuracy = (TextView) performanceDialog.findViewById(R.id.case1_accuracy);
        TextView case2_accuracy = (TextView) performanceDialog.findViewById(R.id.case2_accuracy);
        TextView case3_accuracy = (TextView) performanceDialog.findViewById(R.id.case3_accuracy);
        TextView case4_accuracy = (TextView) performanceDialog.findViewById(R.id.case4_accuracy);
        TextView case5_accuracy = (TextView) performanceDialog.findViewById(R.id.case5_accuracy);
        TextView case6_accuracy = (TextView) performanceDialog.findViewById(R.id.case6_accuracy);
        TextView case7_accuracy = (TextView) performanceDialog.findViewById(R.id.case7_accuracy);

        TextView case1_duration = (TextView) performanceDialog.findViewById(R.id.case1_duration);
        TextView case2_duration = (TextView) performanceDialog.findViewById(R.id.case2_duration);
        TextView case3_duration = (TextView) performanceDialog.findViewById(R.id.case3_duration);
        TextView case4_duration = (TextView) performanceDialog.findViewById(R.id.case4_duration);
        TextView case5_duration = (TextView) performanceDialog.findViewById(R.id.case5_duration);
        TextView case6_duration = (TextView) performanceDialog.findViewById(R.id.case6_duration);
        TextView case7_duration = (TextView) performanceDialog.findViewById(R.id.case7_duration);

        // Each stored record fills the row for its case id. Ids outside 1–7 are ignored, and a row
        // with no record keeps the layout's own text.
        for (Performance performance : appDAO.GetPerformances()) {
            switch (performance.getCaseId()) {
                case 1:
                    case1_accuracy.setText(FormatAccuracy(performance.getAccuracy()));
                    case1_duration.setText(FormatTime(performance.getDuration()));
                    break;
                case 2:
                    case2_accuracy.setText(FormatAccuracy(performance.getAccuracy()));
                    case2_duration.setText(FormatTime(performance.getDuration()));
                    break;
                case 3:
                    case3_accuracy.setText(FormatAccuracy(performance.getAccuracy()));
                    case3_duration.setText(FormatTime(performance.getDuration()));
                    break;
                case 4:
                    case4_accuracy.setText(FormatAccuracy(performance.getAccuracy()));
                    case4_duration.setText(FormatTime(performance.getDuration()));
                    break;
                case 5:
                    case5_accuracy.setText(FormatAccuracy(performance.getAccuracy()));
                    case5_duration.setText(FormatTime(performance.getDuration()));
                    break;
                case 6:
                    case6_accuracy.setText(FormatAccuracy(performance.getAccuracy()));
                    case6_duration.setText(FormatTime(performance.getDuration()));
                    break;
                case 7:
                    case7_accuracy.setText(FormatAccuracy(performance.getAccuracy()));
                    case7_duration.setText(FormatTime(performance.getDuration()));
                    break;
            }
        }

        // DiskCacheStrategy.NONE makes Glide reload the picture rather than serve a disk-cached
        // copy, so a changed picture at the same URI shows up. The placeholder is shown while it
        // loads.
        Glide.with(this).load(Uri.parse(GetProfilePic())).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.fnd_profile).into(imgProfile);
        txtName.setText(new RegistrationUtilDAO(this).GetUser().GetName());
        if (!isFinishing()) {
            performanceDialog.show();
        }
    }

    /**
     * Zero and "no record" both display as "--". Otherwise the value is shown as a percentage, for
     * example 87 gives "87%".
     */
    private String FormatAccuracy(int val) {
        if (val == 0)
            return "--";
        else
            return val + "%";
    }

    /**
     * Splits t by 60 into zero-padded minutes and seconds. For example, 125 gives "02:05 mins" and
     * 0 gives "--:--". Minutes are not capped, so t = 6000 gives "100:00 mins".
     */
    private String FormatTime(int t) {
        if (t == 0)
            return "--:--";
        else
            return String.format("%02d", t / 60) + ":" + String.format("%02d", t % 60) + " mins";
    }


    private void showConfirmDialog() {
        confirmDialog = new Dialog(this, R.style.fnd_FullHeightDialog);
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmDialog.setCancelable(false);
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setContentView(R.layout.app_dlg_confirm_reset);
        confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The confirm dialog takes 90% of both screen dimensions. For example, 1080x1920 gives
        // 972x1728.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.90);
        confirmDialog.getWindow().setLayout(width, height);
        Button btnYes = (Button) confirmDialog.findViewById(R.id.fnd_btnYes);
        Button btnNo = (Button) confirmDialog.findViewById(R.id.fnd_btnNo);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Performance data is reset before the stats dialog is rebuilt, so the rebuilt
                // dialog shows the cleared values.
                appDAO.ResetPerformance();
                if (confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                }
                // The stats dialog is not cancelable, so it is normally still showing here. It is
                // dismissed and rebuilt so the reset appears without reopening from the menu.
                if (performanceDialog.isShowing()) {
                    performanceDialog.dismiss();
                    showPerformanceDialog();
                }

            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                }
            }
        });
        if (!isFinishing()) {
            confirmDialog.show();
        }
    }

    /**
     * Builds the audio dialog, shows it, then starts playback. It is not cancelable, so Close is
     * the only way out, and Close also releases the player.
     */
    private void PlayAudioDialog(Library item) {
        audioPlayerDialog = new Dialog(this, R.style.fnd_FullHeightDialog);
        audioPlayerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        audioPlayerDialog.setCancelable(false);
        audioPlayerDialog.setCanceledOnTouchOutside(false);
        audioPlayerDialog.setContentView(R.layout.app_dlg_audio_player_layout);
        // The animation is loaded before PlayAudio runs because PlayAudio sets its duration and
        // starts it.
        animation = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
        animation.setInterpolator(new LinearInterpolator());
        if (isTablet) {
            LinearLayout layoutMain = audioPlayerDialog.findViewById(R.id.layoutMain);
            ViewGroup.LayoutParams params = layoutMain.getLayoutParams();
            // On tablets the root layout is given a fixed width of 400 in layout units instead of
            // a screen fraction.
            params.width = 400;
            layoutMain.setLayoutParams(params);
        } else {
            Window window = audioPlayerDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(window.getAttributes());
                lp.width = (int) (0.95 * (getResources().getDisplayMetrics().widthPixels));
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER;
                window.setAttributes(lp);
            }
        }

        img_waveform = audioPlayerDialog.findViewById(R.id.img_waveform);
        img_animate = audioPlayerDialog.findViewById(R.id.img_animate);
        img_background = audioPlayerDialog.findViewById(R.id.img_background);
        txtTitle_ = audioPlayerDialog.findViewById(R.id.txtTitle);
        txtDescription = audioPlayerDialog.findViewById(R.id.txtDescription);
        btnClose = audioPlayerDialog.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioPlayerDialog != null) {
                    // The player is stopped, released and set to null, so a later PlayAudio or
                    // onDestroy does not touch a released player.
                    if (mPlayer != null) {
                        mPlayer.stop();
                        mPlayer.release();
                        mPlayer = null;
                    }
                    audioPlayerDialog.dismiss();
                }
            }
        });
        txtTitle_.setText(item.getName());
        // The description is treated as HTML, so its markup is rendered rather than shown as text.
        txtDescription.setText(Html.fromHtml(item.getDescription()));
        // The background and animation drawables are looked up by fixed names at runtime. The
        // waveform drawable name comes from the item.
        img_background.setImageResource(getResources().getIdentifier("img_background", "drawable", getPackageName()));
        img_animate.setImageResource(getResources().getIdentifier("img_animation", "drawable", getPackageName()));
        img_waveform.setImageResource(getResources().getIdentifier(item.getAudioImagePath(), "drawable", getPackageName()));
        // The animated overlay stays hidden until PlayAudio makes it visible and starts the sweep.
        img_animate.setVisibility(View.INVISIBLE);
        if (!isFinishing()) {
            audioPlayerDialog.show();
        }
        // The clip is found by name in the raw resources using the item's path.
        PlayAudio(getResources().getIdentifier(item.getPath(), "raw", getPackageName()));
    }

    private void PlayAudio(int audioResId) {
        // Any player from an earlier clip is released first, so only one plays at a time.
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = MediaPlayer.create(this, audioResId);
        mPlayer.start();
        // MediaPlayer.getDuration reports milliseconds, which is the unit setDuration expects. For
        // example, a 42000 ms clip gives a 42-second sweep.
        eTime = mPlayer.getDuration();
        animation.setDuration(eTime);
        img_animate.setVisibility(View.VISIBLE);
        img_animate.startAnimation(animation);
    }

    @Override
    protected void onDestroy() {
        // A clip still playing when the screen goes is released with it.
        if (mPlayer != null) {
            mPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public void onClickRecycleViewItem(int position, Library item, String type) {
        // Constant-first equals lets a null type fall through to the image branch without a
        // NullPointerException. Only "A" plays audio; every other type opens the image pager.
        if ("A".equals(type)) {
            ShowToast(getResources().getString(R.string.app_use_headphone), R.drawable.fnd_headphone);
            PlayAudioDialog(item);
        } else {
            ShowFullScreenImageDialog(position, item);
        }
    }


    protected void ShowFullScreenImageDialog(int position, Library item) {
        fullScreenDialog = new Dialog(this, R.style.fnd_FullHeightDialog);
        fullScreenDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        fullScreenDialog.setCancelable(true);
        fullScreenDialog.setCanceledOnTouchOutside(true);
        fullScreenDialog.setContentView(R.layout.app_dlg_full_screen_image_layout);
        fullScreenDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
        // The dialog is made square using the smaller of 95% width and 95% height. For example,
        // 1080x1920 gives 1026 and 1824, so the dialog is 1026x1026.
        if (width > height)
            fullScreenDialog.getWindow().setLayout(height, height);
        else
            fullScreenDialog.getWindow().setLayout(width, width);

        // Images on the home screen are search results; elsewhere (the tablet pane) the tapped sub-case's.
        ArrayList<Library> items = appHomeFragment != null && appHomeFragment.isVisible() ? appDAO.GetLibImage(AppConfig.WHERE_CLAUSE) : appDAO.GetLibImage(item.getCaseId(), item.getSubcaseId());
        ViewPager myPager = (ViewPager) fullScreenDialog.findViewById(R.id.pager);
        int drawableId = getResources().getIdentifier("image", "drawable", getPackageName());
        // The adapter receives the id of a drawable named "image", looked up at runtime, along
        // with the chosen list.
        myPager.setAdapter(new AppFullScreenImageAdapter(this, items, drawableId));
        // The pager opens at the tapped position. That index must refer to the same list chosen
        // above, or a different image is shown first.
        myPager.setCurrentItem(position);

        if (!isFinishing()) {
            fullScreenDialog.show();
        }
    }
}
