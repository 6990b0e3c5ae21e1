/*
 * Shows one sub-case of a case. It reads CASE_ID and SUBCASE_ID from the intent, loads the
 * sub-case through appDAO for the title and tag, and shows one of six fragments picked in a chip
 * navigation bar, each built from the current ids. The act_caseId and act_subcaseId fields are the
 * state shared by the tab switch, the bookmark and notes menu actions, and onClickExplorer, which
 * changes them to switch sub-case in place. Through the listener interfaces, a tapped library item
 * opens either an audio player dialog (type "A") or a full-screen image pager. Notes are read and
 * saved per sub-case, for premium users only.
 */
package com.dorvotor.rer.shortcasesinmedicine.app;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.ismaeldivita.chipnavigation.ChipNavigationBar;
import com.dorvotor.rer.shortcasesinmedicine.R;
import com.dorvotor.rer.shortcasesinmedicine.app.adapters.AppFullScreenImageAdapter;
import com.dorvotor.rer.shortcasesinmedicine.app.fragments.AppApproachFragment;
import com.dorvotor.rer.shortcasesinmedicine.app.fragments.AppExaminationFragment;
import com.dorvotor.rer.shortcasesinmedicine.app.fragments.AppFaqFragment;
import com.dorvotor.rer.shortcasesinmedicine.app.fragments.AppFlashcardFragment;
import com.dorvotor.rer.shortcasesinmedicine.app.fragments.AppLibraryFragment;
import com.dorvotor.rer.shortcasesinmedicine.app.fragments.AppPresentationFragment;
import com.dorvotor.rer.shortcasesinmedicine.app.objects.Library;
import com.dorvotor.rer.shortcasesinmedicine.app.objects.SubCase;
import com.dorvotor.rer.shortcasesinmedicine.fndbas.FndActivity;

import java.util.ArrayList;
import java.util.List;

public class AppTechniqueActivity extends FndActivity implements ChipNavigationBar.OnItemSelectedListener, OnRecycleViewItemListner, OnListItemListner {
    /**
     * Ids of the sub-case on screen. They stay 0 when the intent has no extras, and a sub-case id
     * of 0 keeps onCreateOptionsMenu from adding the bookmark and notes items.
     */
    private int act_caseId;
    private int act_subcaseId;
    private int act_pos;
    private String act_source;
    private String act_where;
    TextView txtTitle;
    TextView txtSubTitle;
    /**
     * Created in PlayAudio. The dialog's close button stops it, releases it and sets it to null,
     * and onDestroy releases it if it is still set.
     */
    private MediaPlayer mPlayer;
    /**
     * Kept from onCreateOptionsMenu so onOptionsItemSelected can swap the icon of item 0.
     */
    private Menu menu;
    /**
     * Whether the current sub-case is bookmarked. It is set from appDAO each time the menu is
     * built and flipped on each bookmark tap.
     */
    private boolean fav=false;
    Dialog audioPlayerDialog;
    ImageView img_background;
    ImageView img_animate;
    ImageView img_waveform;
    /**
     * Slide-in over the waveform. PlayAudio sets its duration to the clip length, so it runs as
     * long as the clip.
     */
    Animation animation;
    Dialog noteDialog;
    Dialog fullScreenDialog;
    /**
     * Static, so these values are shared by every instance of this activity. eTime receives the
     * clip duration in milliseconds in PlayAudio.
     */
    private static int oTime = 0, sTime = 0, eTime = 0, fTime = 5000, bTime = 5000;

    Button btnClose;
    TextView txtTitle_;
    TextView txtDescription;
    ChipNavigationBar navigator;
    ImageView imgback;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_technique_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Bundle extras = getIntent().getExtras();
        // Without extras none of the setup below runs: there is no title, no navigator listener,
        // no first fragment and no banner ad.
        if (extras != null) {
            act_caseId = extras.getInt("CASE_ID");
            act_subcaseId = extras.getInt("SUBCASE_ID");

            SubCase subCase=appDAO.GetSubCase(act_caseId, act_subcaseId);

            txtTitle=((TextView) findViewById(R.id.txtTitle));
            txtTitle.setText(subCase.getSubCaseName());
            txtSubTitle=((TextView) findViewById(R.id.txtSubTitle));
            // An empty tag hides the subtitle line instead of leaving a blank gap under the title.
            if (subCase.getTag().length()==0) {
                txtSubTitle.setVisibility(View.GONE);
            }else{
                txtSubTitle.setVisibility(View.VISIBLE);
            }
            txtSubTitle.setText(subCase.getTag());

            navigator=findViewById(R.id.chip_navigator);
            navigator.setOnItemSelectedListener(this);
            // The listener is attached first so that this selection is dispatched to
            // onItemSelected, which loads the approach fragment as the first tab.
            navigator.setItemSelected(R.id.menu_approach, true);

            imgback=((ImageView) findViewById(R.id.imgback));
            imgback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            // These views are looked up here, before LoadBannerAd(1.0f) runs.
            adContainerView = findViewById(R.id.ad_view_container);
            imgBottomBar = findViewById(R.id.imgBottomBar);
            LoadBannerAd(1.0f);
        }
    }

    @Override
    public void onItemSelected(int i) {
        // Each chip id gets a fresh fragment for the current ids. An id not listed loads nothing
        // and keeps the fragment already shown.
        switch (i){
            case R.id.menu_approach:
                LoadFragment(AppApproachFragment.newInstance(act_caseId,act_subcaseId));
                break;
            case R.id.menu_examination:
                LoadFragment(AppExaminationFragment.newInstance(act_caseId,act_subcaseId));
                break;
            case R.id.menu_flashcards:
                LoadFragment(AppFlashcardFragment.newInstance(act_caseId,act_subcaseId));
                break;
            case R.id.menu_library:
                LoadFragment(AppLibraryFragment.newInstance(act_caseId,act_subcaseId));
                break;
            case R.id.menu_presentation:
                LoadFragment(AppPresentationFragment.newInstance(act_caseId,act_subcaseId));
                break;
            case R.id.menu_qa:
                LoadFragment(AppFaqFragment.newInstance(act_caseId,act_subcaseId));
                break;
        }
    }

    private void LoadFragment(final Fragment fragment) {
        // The transaction is posted to mHandler rather than run inline, so it runs as a later
        // message, after the current caller, such as the chip callback or onClickExplorer, has
        // returned.
        Runnable pendingRunnable = new Runnable() {
            @Override
            public void run() {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The fade animations must be set before replace so that they apply to it.
                fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                // replace takes out whatever fragment frame_layout holds, so only one tab's
                // fragment is attached at a time.
                fragmentTransaction.replace(R.id.frame_layout, fragment);
                fragmentTransaction.commit();
            }
        };
        mHandler.post(pendingRunnable);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With no sub-case id there is nothing to bookmark or annotate, so no items are inflated.
        if (act_subcaseId!=0){
            getMenuInflater().inflate(R.menu.app_subcase_menu, menu);
            this.menu=menu;

            // Item 0 of app_subcase_menu is used as the bookmark item. Its icon and fav are set
            // from the stored state each time the menu is built, including after
            // invalidateOptionsMenu.
            if (appDAO.IsBookMarked(act_caseId, act_subcaseId)){
                menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.bookmark_a));
                fav = true;
            }else{
                menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.bookmark_d));
                fav = false;
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_bookmark) {
            // fav is flipped first, and the icon and the stored bookmark then follow the new
            // value. For example, false becomes true, bookmark_a is shown and AddBookmark is
            // called.
            fav = !fav;
            if (fav) {
                menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.bookmark_a));
                appDAO.AddBookmark(act_caseId, act_subcaseId);
            } else {
                menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.bookmark_d));
                appDAO.RemoveBookmark(act_caseId, act_subcaseId);
            }
            return true;
        }else if (id == R.id.action_notes) {
            // Notes are a premium feature; other users get only a toast, and the item is still
            // consumed.
            if (GetPremium()) {
                ShowNotesDialog();
            }else{
                ShowToast(getResources().getString(R.string.fnd_premium_item), R.drawable.fnd_premium_black);
            }
            return true;
        }
        // Items not handled here go to the base class.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a new dialog on each call, prefilled with the stored note for the current ids. OK
     * passes the edited text to AddNote; Cancel, back or a tap outside closes it without saving.
     */
    protected void ShowNotesDialog() {
        noteDialog = new Dialog(this, R.style.fnd_FullHeightDialog);
        noteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        noteDialog.setCancelable(true);
        noteDialog.setCanceledOnTouchOutside(true);
        noteDialog.setContentView(R.layout.app_dlg_notes_layout);
        noteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final EditText etxtNote = noteDialog.findViewById(R.id.etxtNote);
        etxtNote.setText(appDAO.GetNote(act_caseId,act_subcaseId));
        // The hint is cleared while the field has focus and restored when it loses focus.
        etxtNote.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                {
                    etxtNote.setHint("");
                }
                else
                {
                    etxtNote.setHint(getResources().getString(R.string.app_notes_hint));
                }
            }
        });

        Button btnOK=noteDialog.findViewById(R.id.fnd_btnClose);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appDAO.AddNote(act_caseId,act_subcaseId, etxtNote.getText().toString());

                // Dismisses only if the dialog is still showing.
                if(noteDialog.isShowing()) noteDialog.dismiss();
            }
        });

        Button btnCancel=noteDialog.findViewById(R.id.fnd_btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(noteDialog.isShowing()) noteDialog.dismiss();
            }
        });

        // The dialog is not shown once the activity is finishing, because its window may be going
        // away.
        if (!isFinishing()) {
            noteDialog.show();
        }
    }

    //PlayAudio
    private void PlayAudioDialog(final Library lib) {
        // The dialog cannot be cancelled by back or an outside tap, so the only way out is
        // btnClose, which also stops and releases the player.
        audioPlayerDialog = new Dialog(this, R.style.fnd_FullHeightDialog);
        audioPlayerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        audioPlayerDialog.setCancelable(false);
        audioPlayerDialog.setCanceledOnTouchOutside(false);
        audioPlayerDialog.setContentView(R.layout.app_dlg_audio_player_layout);
        Window window = audioPlayerDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
            wlp.copyFrom(window.getAttributes());
            // 95% of the screen width, for example 1080 px becomes 1026 px, centred, with the
            // height following the content.
            wlp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wlp.gravity = Gravity.CENTER;
            window.setAttributes(wlp);
        }

        animation = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
        animation.setInterpolator(new LinearInterpolator());

        img_waveform=audioPlayerDialog.findViewById(R.id.img_waveform);
        img_animate=audioPlayerDialog.findViewById(R.id.img_animate);
        img_background=audioPlayerDialog.findViewById(R.id.img_background);
        txtTitle_=audioPlayerDialog.findViewById(R.id.txtTitle);
        txtDescription=audioPlayerDialog.findViewById(R.id.txtDescription);

        btnClose=audioPlayerDialog.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The player is stopped and released before the dialog is dismissed, and mPlayer
                // is set to null so onDestroy does not release it again.
                if (audioPlayerDialog != null) {
                    mPlayer.stop();
                    mPlayer.release();
                    mPlayer = null;
                    audioPlayerDialog.dismiss();
                }
            }
        });

        txtTitle_.setText(lib.getName());
        txtDescription.setText(Html.fromHtml(lib.getDescription()));

        // Drawables are looked up by name at run time. The waveform name comes from the library
        // entry; the other two names are fixed.
        img_background.setImageResource(getResources().getIdentifier("img_background", "drawable", getPackageName()));
        img_animate.setImageResource(getResources().getIdentifier("img_animation", "drawable", getPackageName()));
        img_waveform.setImageResource(getResources().getIdentifier(lib.getAudioImagePath(), "drawable", getPackageName()));

        // Kept hidden until PlayAudio starts the slide, so it does not sit still while the clip
        // loads.
        img_animate.setVisibility(View.INVISIBLE);

        if (!isFinishing()) {
            audioPlayerDialog.show();
        }

        // The clip is found by name in the raw resources and started after the dialog is shown.
        PlayAudio(getResources().getIdentifier(lib.getPath(), "raw", getPackageName()));
    }

    private void PlayAudio(int audioResId) {
        // create returns a prepared player, so start can follow at once and getDuration gives the
        // length in milliseconds.
        mPlayer=MediaPlayer.create(this, audioResId);
        mPlayer.start();

        eTime = mPlayer.getDuration();
        // A clip of 90,000 ms makes the slide take 90 seconds, finishing as playback does.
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
    public void onClickRecycleViewItem(int position, Library lib, String type) {
        // Type "A" is audio. Any other type is treated as an image and opens the pager at the
        // tapped position.
        if("A".equals(type)){
            ShowToast(getResources().getString(R.string.app_use_headphone), R.drawable.fnd_headphone);
            PlayAudioDialog(lib);
        }else{
            ShowFullScreenImageDialog(position, lib.getCaseId(), lib.getSubcaseId());
        }
    }

    @Override
    public void onClickNotes(int caseId, int subCaseId) {

    }

    @Override
    public void onClickTabletExplorer(SubCase subCase, int pos, String type) {

    }

    private List<SubCase> GetSubCases(int CaseId){
        List<SubCase> list=appDAO.GetSubCases(CaseId);
        List<SubCase> newList = new ArrayList<>();

        for (SubCase subCase : list) {
            subCase.setImageResourceId(getResources().getIdentifier(subCase.getImageId(), "drawable", getPackageName()));
            subCase.setCaseImageResourceId(getResources().getIdentifier(appDAO.getCaseSmallImageRounded(subCase.getCaseId()), "drawable", getPackageName()));
            newList.add(subCase);
        }

        return newList;
    }
    private List<SubCase> GetSubCases(String source){
        List<SubCase> list=appDAO.GetAllSubCases(source);
        List<SubCase> newList = new ArrayList<>();

        for (SubCase subCase : list) {
            subCase.setImageResourceId(getResources().getIdentifier(subCase.getImageId(), "drawable", getPackageName()));
            subCase.setCaseImageResourceId(getResources().getIdentifier(appDAO.getCaseSmallImageRounded(subCase.getCaseId()), "drawable", getPackageName()));
            newList.add(subCase);
        }

        return newList;
    }
    @Override
    public void onClickExplorer(SubCase subCase, int pos) {
        // Only free, offered or promotion sub-cases switch the screen. Any other sub-case is
        // ignored without feedback.
        if(subCase.getIsFree() || subCase.getOffered() || subCase.getIsPromotion()){
            act_caseId=subCase.getCaseId();
            act_subcaseId=subCase.getSubCaseId();
            act_pos=pos;

            txtTitle.setText(subCase.getSubCaseName());
            if (subCase.getTag().length()==0) {
                txtSubTitle.setVisibility(View.GONE);
            }else{
                txtSubTitle.setVisibility(View.VISIBLE);
            }
            txtSubTitle.setText(subCase.getTag());
            // The menu is built again, so the bookmark icon and fav follow the new sub-case.
            invalidateOptionsMenu();

            // Called directly, so the approach fragment reloads for the new ids. The chip bar's
            // highlighted item is not changed by this call.
            onItemSelected(R.id.menu_approach);
        }
    }

    @Override
    protected boolean InterstitialAdEnabled() {
        return true;
    }

    /**
     * Builds a square dialog whose side is 95% of the smaller screen side. For 1080x1920 that
     * gives 1026 (against 1824), so the dialog is 1026x1026; in landscape 1920x1080 it is again
     * 1026x1026.
     */
    protected void ShowFullScreenImageDialog(int position, int caseId, int subCaseId) {
        fullScreenDialog = new Dialog(this, R.style.fnd_FullHeightDialog);
        fullScreenDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        fullScreenDialog.setCancelable(true);
        fullScreenDialog.setCanceledOnTouchOutside(true);
        fullScreenDialog.setContentView(R.layout.app_dlg_full_screen_image_layout);
        fullScreenDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
        if (width>height) {
            fullScreenDialog.getWindow().setLayout(height, height);
        }else{
            fullScreenDialog.getWindow().setLayout(width, width);
        }

        // All library images of the sub-case. The tapped position is used as the pager index into
        // this list.
        ArrayList<Library> libraries=appDAO.GetLibImage(caseId, subCaseId);

        ViewPager viewPager = fullScreenDialog.findViewById(R.id.pager);
        // A drawable named image is looked up and handed to the adapter along with the list.
        int resID = getResources().getIdentifier("image", "drawable", this.getPackageName());
        viewPager.setAdapter(new AppFullScreenImageAdapter(this, libraries, resID));
        viewPager.setCurrentItem(position);

        if (!isFinishing()) {
            fullScreenDialog.show();
        }
    }

}
