/*
 * Shows the menu screen for one case: a header image and five tappable rows that open the
 * technique, sub-case list, skill training, quick review and library screens. onCreate reads the
 * case id and asks the DAO for the header image name and four section status codes. onCreateView
 * uses those codes to choose each row's icon and mask, and onClick uses the same codes to either
 * open the screen or show a premium toast. Most row taps set load_adz, so the next onResume asks
 * for an interstitial ad. The bottom strip shows either a remote promo image or an AdMob banner,
 * and every ad callback bumps a counter in the default shared preferences.
 */
package com.dorvotor.rer.shortcasesinmedicine.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dorvotor.rer.shortcasesinmedicine.R;
import com.dorvotor.rer.shortcasesinmedicine.app.AppConfig;
import com.dorvotor.rer.shortcasesinmedicine.app.AppController;
import com.dorvotor.rer.shortcasesinmedicine.database.AppUtilDAO;
import com.dorvotor.rer.shortcasesinmedicine.skill_trainings.skill_abdomen_activity;
import com.dorvotor.rer.shortcasesinmedicine.skill_trainings.skill_cardiovascular_activity;
import com.dorvotor.rer.shortcasesinmedicine.skill_trainings.skill_cranial_nerves_activity;
import com.dorvotor.rer.shortcasesinmedicine.skill_trainings.skill_fundoscopy_activity;
import com.dorvotor.rer.shortcasesinmedicine.skill_trainings.skill_lowerlimb_activity;
import com.dorvotor.rer.shortcasesinmedicine.skill_trainings.skill_respiratory_activity;
import com.dorvotor.rer.shortcasesinmedicine.skill_trainings.skill_upperlimb_activity;
import com.dorvotor.rer.shortcasesinmedicine.topics.common.library_activity;
import com.dorvotor.rer.shortcasesinmedicine.topics.common.quick_review_activity;
import com.dorvotor.rer.shortcasesinmedicine.topics.common.subcaselst_activity;
import com.dorvotor.rer.shortcasesinmedicine.topics.common.technique_activity;

import java.util.HashMap;
import java.util.Map;

/**
 * The fragment is its own click listener for every view in the menu, so onClick tells the rows
 * apart by comparing the clicked view against the stored view fields.
 */
public class case_fragment extends Fragment implements View.OnClickListener {

    /**
     * Status codes for the technique, library, skill and review sections, read in onCreate; 1
     * means open with no mask, 2 means open with the mask shown, and any other value, including
     * the default 0 when no arguments were given, means locked.
     */
    private int case_status, library_status, skill_status, review_status;
    /**
     * Each menu row is made of several nested views (outer layout, inner layout, relative layout,
     * label and icon), and a tap on any of them leads to the same place.
     */
    private LinearLayout lay_menu1, lay_menu2, lay_menu3, lay_menu4, lay_menu5;
    private LinearLayout llay_menu1, llay_menu2, llay_menu3, llay_menu4, llay_menu5;
    private RelativeLayout rlay_menu1, rlay_menu2, rlay_menu3, rlay_menu4, rlay_menu5;
    private TextView tv_menu1, tv_menu2, tv_menu3, tv_menu4, tv_menu5;
    /**
     * Row 2, the sub-case list, has no mask view because it is never locked.
     */
    private ImageView img_menu2, img_menu1, img_menu3, img_menu4, img_menu5,
            img_menu1_mask, img_menu3_mask, img_menu4_mask, img_menu5_mask;
    /**
     * imageId is the drawable resource resolved from the DAO's image name; it stays 0 when there
     * are no arguments or the name matches no drawable.
     */
    private int caseId, imageId;
    private AppUtilDAO dao;

    private OnFragmentInteractionListener mListener;

    /**
     * Holds the result of ShowAnimation for the current view; set at the start of onCreateView
     * before the rows are animated.
     */
    private Boolean setting_anim;
    /**
     * Reads ANIM_MAIN from the default preferences with a default of 1, so the slide-in plays
     * unless some other code has stored a different value; for example, a stored 0 returns false
     * and the rows appear without animation.
     */
    private boolean ShowAnimation()
    {
        boolean show_anim = false;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor edit = sharedPrefs.edit();
        int adz = sharedPrefs.getInt("ANIM_MAIN", 1);
        if (adz == 1)
        {
            show_anim = true;
        }
        return show_anim;
    }

    public case_fragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment case_fragment.
     */
    public static case_fragment newInstance(int CASE_ID) {
        // The id is stored under "CASE_ID", the same key onCreate reads back, so the fragment
        // still gets its case after the system recreates it from its arguments.
        case_fragment fragment = new case_fragment();
        Bundle args = new Bundle();
        args.putInt("CASE_ID", CASE_ID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The DAO is built before the arguments are checked so that it exists for later requests
        // in LogAdvertisement, which reads the email and hash from it even when no case id was
        // given.
        dao = new AppUtilDAO(getContext());
        if (getArguments() != null) {
            caseId = getArguments().getInt("CASE_ID");

            String imgName = dao.getCaseImage(caseId);
            // getIdentifier returns 0 when no drawable has that name, and setBackgroundResource(0)
            // in onCreateView then leaves the header with no background instead of throwing.
            imageId = getResources().getIdentifier(imgName, "drawable", getActivity().getPackageName());
            // All four section statuses are read once here and cached; they are not refreshed on
            // resume, so a change in the database only shows after the fragment is created again.
            skill_status = dao.GetSkillStatus(caseId);
            library_status = dao.GetLibraryStatus(caseId);
            review_status = dao.GetReviewStatus(caseId);
            case_status = dao.GetMainCaseStatus(caseId);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is kept only when the host activity implements the interface; otherwise
        // mListener stays null and onButtonPressed does nothing.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to an activity it has left.
        mListener = null;
    }

    private AdView mAdView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.case_fragment_layout, container, false);
        // The preference is read again each time the view is built, so a changed setting takes
        // effect the next time this screen is shown.
        setting_anim = ShowAnimation();
        LinearLayout lay_header = (LinearLayout) view.findViewById(R.id.lay_header);
        // Uses the imageId resolved in onCreate, so onCreate must run before this point.
        lay_header.setBackgroundResource(imageId);

        // One Animation object is shared by all five rows, so they slide in together with the same
        // 500 ms linear timing.
        Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.slide_left_in);
        a.setInterpolator(new LinearInterpolator());
        a.setDuration(500);

        lay_menu1 = (LinearLayout) view.findViewById(R.id.lay_menu1);
        lay_menu2 = (LinearLayout) view.findViewById(R.id.lay_menu2);
        lay_menu3 = (LinearLayout) view.findViewById(R.id.lay_menu3);
        lay_menu4 = (LinearLayout) view.findViewById(R.id.lay_menu4);
        lay_menu5 = (LinearLayout) view.findViewById(R.id.lay_menu5);

        lay_menu1.setOnClickListener(this);
        lay_menu2.setOnClickListener(this);
        lay_menu3.setOnClickListener(this);
        lay_menu4.setOnClickListener(this);
        lay_menu5.setOnClickListener(this);

        // Listeners are attached before the animation starts, so rows can be tapped while they are
        // still sliding in.
        if (setting_anim) {
            lay_menu1.startAnimation(a);
            lay_menu2.startAnimation(a);
            lay_menu3.startAnimation(a);
            lay_menu4.startAnimation(a);
            lay_menu5.startAnimation(a);
        }

        llay_menu1 = (LinearLayout) view.findViewById(R.id.llay_menu1);
        llay_menu2 = (LinearLayout) view.findViewById(R.id.llay_menu2);
        llay_menu3 = (LinearLayout) view.findViewById(R.id.llay_menu3);
        llay_menu4 = (LinearLayout) view.findViewById(R.id.llay_menu4);
        llay_menu5 = (LinearLayout) view.findViewById(R.id.llay_menu5);

        llay_menu1.setOnClickListener(this);
        llay_menu2.setOnClickListener(this);
        llay_menu3.setOnClickListener(this);
        llay_menu4.setOnClickListener(this);
        llay_menu5.setOnClickListener(this);

        rlay_menu1 = (RelativeLayout) view.findViewById(R.id.rlay_menu1);
        rlay_menu2 = (RelativeLayout) view.findViewById(R.id.rlay_menu2);
        rlay_menu3 = (RelativeLayout) view.findViewById(R.id.rlay_menu3);
        rlay_menu4 = (RelativeLayout) view.findViewById(R.id.rlay_menu4);
        rlay_menu5 = (RelativeLayout) view.findViewById(R.id.rlay_menu5);

        rlay_menu1.setOnClickListener(this);
        rlay_menu2.setOnClickListener(this);
        rlay_menu3.setOnClickListener(this);
        rlay_menu4.setOnClickListener(this);
        rlay_menu5.setOnClickListener(this);


        tv_menu1 = (TextView) view.findViewById(R.id.tv_menu1);
        tv_menu2 = (TextView) view.findViewById(R.id.tv_menu2);
        tv_menu3 = (TextView) view.findViewById(R.id.tv_menu3);
        tv_menu4 = (TextView) view.findViewById(R.id.tv_menu4);
        tv_menu5 = (TextView) view.findViewById(R.id.tv_menu5);

        tv_menu1.setOnClickListener(this);
        tv_menu2.setOnClickListener(this);
        tv_menu3.setOnClickListener(this);
        tv_menu4.setOnClickListener(this);
        tv_menu5.setOnClickListener(this);

        img_menu1 = (ImageView) view.findViewById(R.id.img_menu1);
        img_menu2 = (ImageView) view.findViewById(R.id.img_menu2);
        img_menu3 = (ImageView) view.findViewById(R.id.img_menu3);
        img_menu4 = (ImageView) view.findViewById(R.id.img_menu4);
        img_menu5 = (ImageView) view.findViewById(R.id.img_menu5);

        img_menu1.setOnClickListener(this);
        img_menu2.setOnClickListener(this);
        img_menu3.setOnClickListener(this);
        img_menu4.setOnClickListener(this);
        img_menu5.setOnClickListener(this);

        img_menu1_mask = (ImageView) view.findViewById(R.id.img_menu1_mask);
        img_menu3_mask = (ImageView) view.findViewById(R.id.img_menu3_mask);
        img_menu4_mask = (ImageView) view.findViewById(R.id.img_menu4_mask);
        img_menu5_mask = (ImageView) view.findViewById(R.id.img_menu5_mask);

        img_menu1_mask.setOnClickListener(this);
        img_menu3_mask.setOnClickListener(this);
        img_menu4_mask.setOnClickListener(this);
        img_menu5_mask.setOnClickListener(this);

        // Worked example for every status block below: status 2 gives the full-colour icon with
        // the mask visible, status 1 gives the full-colour icon with no mask, and status 0 gives
        // the greyed "_d" icon that signals the premium lock which onClick enforces.
        if(case_status == 1){
            img_menu1.setImageResource(R.drawable.case_menu1);
            img_menu1_mask.setVisibility(View.GONE);
        }else if(case_status == 2){
            img_menu1.setImageResource(R.drawable.case_menu1);
            img_menu1_mask.setVisibility(View.VISIBLE);
        }else{
            img_menu1.setImageResource(R.drawable.case_menu1_d);
            img_menu1_mask.setVisibility(View.GONE);
        }

        // Same three-way rule for the skill training row.
        if(skill_status == 1){
            img_menu3.setImageResource(R.drawable.case_menu3);
            img_menu3_mask.setVisibility(View.GONE);
        }else if(skill_status == 2){
            img_menu3.setImageResource(R.drawable.case_menu3);
            img_menu3_mask.setVisibility(View.VISIBLE);
        }else{
            img_menu3.setImageResource(R.drawable.case_menu3_d);
            img_menu3_mask.setVisibility(View.GONE);
        }

        // Same three-way rule for the quick review row.
        if(review_status == 1){
            img_menu4.setImageResource(R.drawable.case_menu4);
            img_menu4_mask.setVisibility(View.GONE);
        }else if(review_status == 2){
            img_menu4.setImageResource(R.drawable.case_menu4);
            img_menu4_mask.setVisibility(View.VISIBLE);
        }else{
            img_menu4.setImageResource(R.drawable.case_menu4_d);
            img_menu4_mask.setVisibility(View.GONE);
        }

        // Same three-way rule for the library row.
        if(library_status == 1){
            img_menu5.setImageResource(R.drawable.case_menu5);
            img_menu5_mask.setVisibility(View.GONE);
        }else if(library_status == 2){
            img_menu5.setImageResource(R.drawable.case_menu5);
            img_menu5_mask.setVisibility(View.VISIBLE);
        }else{
            img_menu5.setImageResource(R.drawable.case_menu5_d);
            img_menu5_mask.setVisibility(View.GONE);
        }

        /** Admob **/
        img_bottom = (ImageView) view.findViewById(R.id.imageView);
        // Tapping the bottom image runs Navigate, which opens the promo link.
        img_bottom.setOnClickListener(this);

        mAdView = (AdView) view.findViewById(R.id.adView);
        // Users with the PREMIUM preference get neither the promo image nor the AdMob banner; the
        // listener below is still attached but has no request to report on.
        if (!GetPremium()) {
            // When the promo strip is enabled the AdMob banner is never loaded, even if the
            // network is down or the URL is "NA", and the placeholder image stays in place.
            if (AppConfig.BOTTOM_AD_AVAILABLE) {
                if (isNetworkAvailable()) {
                    if ((AppConfig.BOTTOM_AD_IMAGE_URL != null) && (!AppConfig.BOTTOM_AD_IMAGE_URL.equals("NA"))) {
                        if (AppConfig.BOTTOM_AD_IMAGE_URL.length() > 0) {
                            try {
                                String url = AppConfig.BOTTOM_AD_IMAGE_URL;
                                // A URL of five characters or fewer is treated as absent; only a
                                // longer one logs an impression and is loaded.
                                if (url.length() > 5) {
                                    // The impression is posted before Glide starts, so it is
                                    // counted even if the image download fails afterwards.
                                    LogAdvertisement("I", 3, AppConfig.BOTTOM_AD_IMAGE_URL, AppConfig.BOTTOM_AD_NAV_URL, "CASE_ACT");

                                    Glide.with(getContext())
                                            .load(url)
                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                            .placeholder(R.drawable.bottom_bar)
                                            .into(img_bottom);
                                }
                            } catch (Exception ex) {
                                // Errors here are only logged, so a bad promo URL cannot stop the
                                // view from being returned.
                                String mess = ex.getMessage();
                                Log.e("error", mess);
                            }

                        }
                    }

                }
            } else {
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }
        }
        // The banner callbacks and the interstitial callbacks in LoadFullAd write the same LOADED,
        // CLOSED, OPENED and FAIL_n keys, so those totals mix both ad types.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                if (getContext() != null) {
                    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                    SharedPreferences.Editor edit = sharedPrefs.edit();
                    int adz = sharedPrefs.getInt("LOADED", 0);
                    // Read, add one and write back; for example, a stored LOADED of 4 becomes 5,
                    // and a missing key starts from 0 and becomes 1.
                    int adz_new = adz + 1;

                    edit.putInt("LOADED", adz_new);
                    // commit writes to disk at once and blocks the calling thread until the write
                    // finishes.
                    edit.commit();
                }
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
                if (getContext() != null) {
                    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                    SharedPreferences.Editor edit = sharedPrefs.edit();
                    int adz = sharedPrefs.getInt("CLOSED", 0);
                    int adz_new = adz + 1;

                    edit.putInt("CLOSED", adz_new);
                    edit.commit();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorcode) {
                // Code to be executed when an ad request fails.
                if (getContext() != null) {
                    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                    SharedPreferences.Editor edit = sharedPrefs.edit();

                    // Only codes 0 to 3 get their own counter; any other code still reaches the
                    // commit below, but nothing was changed.
                    if (errorcode == 0) {//AdRequest.ERROR_CODE_INTERNAL_ERROR
                        int adz = sharedPrefs.getInt("FAIL_0", 0);
                        int adz_new = adz + 1;
                        edit.putInt("FAIL_0", adz_new);
                    } else if (errorcode == 1) {//AdRequest.ERROR_CODE_INVALID_REQUEST
                        int adz = sharedPrefs.getInt("FAIL_1", 0);
                        int adz_new = adz + 1;
                        edit.putInt("FAIL_1", adz_new);
                    } else if (errorcode == 2) {//AdRequest.ERROR_CODE_NETWORK_ERROR
                        int adz = sharedPrefs.getInt("FAIL_2", 0);
                        int adz_new = adz + 1;
                        edit.putInt("FAIL_2", adz_new);
                    } else if (errorcode == 3) {//AdRequest.ERROR_CODE_NO_FILL
                        int adz = sharedPrefs.getInt("FAIL_3", 0);
                        int adz_new = adz + 1;
                        edit.putInt("FAIL_3", adz_new);
                    }
                    // One commit covers whichever FAIL_n key was changed above.
                    edit.commit();
                }
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdOpened() {
                // The base call is kept before the counter update, as in the other overridden
                // callbacks.
                super.onAdOpened();
                if (getContext() != null) {
                    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                    SharedPreferences.Editor edit = sharedPrefs.edit();
                    int adz = sharedPrefs.getInt("OPENED", 0);
                    int adz_new = adz + 1;

                    edit.putInt("OPENED", adz_new);
                    edit.commit();
                }
            }
        });
        /** End of Admob **/

        return view;
    }

    @Override
    public void onClick(View v) {
        // Set first so that leaving for another screen by most taps leads to an interstitial on
        // return; rows 1, 3, 4 and 5 keep it true even when they only show the premium toast.
        load_adz = true;
        Intent intent;
        if ((v == lay_menu1) || (v == llay_menu1) || (v == rlay_menu1) || (v == tv_menu1) || (v == img_menu1)) {
            Boolean available = false;
            // A section is open for status 1 or 2 only; this matches the full-colour icons chosen
            // in onCreateView.
            if ((this.case_status == 1) || (this.case_status == 2)) {
                available = true;
            }

            if (available) {
                intent = new Intent(getContext(), technique_activity.class);
                intent.putExtra("CASE_ID", caseId);
                intent.putExtra("SUBCASE_ID", 0);
                startActivity(intent);
            } else {
                ShowToast("Only Available on Premium Version", R.drawable.premium_black);
            }
        } else if ((v == lay_menu2) || (v == llay_menu2) || (v == rlay_menu2) || (v == tv_menu2) || (v == img_menu2)) {
            // The sub-case list is always open and is the one row that clears the flag, so
            // returning from it shows no interstitial.
            load_adz = false;
            intent = new Intent(getContext(), subcaselst_activity.class);
            intent.putExtra("CASE_ID", caseId);
            startActivity(intent);

        } else if ((v == lay_menu3) || (v == llay_menu3) || (v == rlay_menu3) || (v == tv_menu3) || (v == img_menu3)) {
            Boolean available = false;
            if ((this.skill_status == 1) || (this.skill_status == 2)) {
                available = true;
            }
            if (available) {
                // Each case id from 1 to 7 maps to its own skill training screen; an open skill
                // section for any other id starts nothing and shows no message.
                if (caseId == 1) {
                    intent = new Intent(getContext(), skill_cardiovascular_activity.class);
                    intent.putExtra("CASE_ID", caseId);
                    startActivity(intent);
                } else if (caseId == 2) {
                    intent = new Intent(getContext(), skill_respiratory_activity.class);
                    intent.putExtra("CASE_ID", caseId);
                    startActivity(intent);
                } else if (caseId == 3) {
                    intent = new Intent(getContext(), skill_abdomen_activity.class);
                    intent.putExtra("CASE_ID", caseId);
                    startActivity(intent);
                } else if (caseId == 4) {
                    intent = new Intent(getContext(), skill_cranial_nerves_activity.class);
                    intent.putExtra("CASE_ID", caseId);
                    startActivity(intent);
                } else if (caseId == 5) {
                    intent = new Intent(getContext(), skill_upperlimb_activity.class);
                    intent.putExtra("CASE_ID", caseId);
                    startActivity(intent);
                } else if (caseId == 6) {
                    intent = new Intent(getContext(), skill_lowerlimb_activity.class);
                    intent.putExtra("CASE_ID", caseId);
                    startActivity(intent);
                } else if (caseId == 7) {
                    intent = new Intent(getContext(), skill_fundoscopy_activity.class);
                    intent.putExtra("CASE_ID", caseId);
                    startActivity(intent);
                }
            } else {
                ShowToast("Only Available on Premium Version", R.drawable.premium_black);
            }
        } else if ((v == lay_menu4) || (v == llay_menu4) || (v == rlay_menu4) || (v == tv_menu4) || (v == img_menu4)) {
            Boolean available = false;
            if ((this.review_status == 1) || (this.review_status == 2)) {
                available = true;
            }
            if (available) {
                intent = new Intent(getContext(), quick_review_activity.class);
                intent.putExtra("CASE_ID", caseId);
                startActivity(intent);
            } else {
                ShowToast("Only Available on Premium Version", R.drawable.premium_black);
            }
        } else if ((v == lay_menu5) || (v == llay_menu5) || (v == rlay_menu5) || (v == tv_menu5) || (v == img_menu5)) {
            Boolean available = false;
            if ((this.library_status == 1) || (this.library_status == 2)) {
                available = true;
            }
            if (available) {
                intent = new Intent(getContext(), library_activity.class);
                intent.putExtra("CASE_ID", caseId);
                startActivity(intent);
            } else {
                ShowToast("Only Available on Premium Version", R.drawable.premium_black);
            }
        } else if (v == img_bottom) {
            // The bottom image sets load_adz too, so coming back from the browser also requests an
            // interstitial.
            Navigate();
        }
    }

    /**
     * Assigned in onCreateView and compared in onClick to spot taps on the bottom promo image.
     */
    ImageView img_bottom;

    /**
     * Passes the uri to the host only when onAttach found that the host implements
     * OnFragmentInteractionListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before loading, so one tap leads to at most one interstitial
        // request, however many times the fragment resumes afterwards.
        if (load_adz) {
            load_adz = false;
            LoadFullAd();
        }
    }

    private InterstitialAd mInterstitialAd;

    /**
     * Reads ADMOB_FULL with a default of false, so interstitials stay off until some other code
     * stores true.
     */
    private Boolean GetAdmobFullScreenADz() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        boolean Enabled = sharedPrefs.getBoolean("ADMOB_FULL", false);
        return Enabled;
    }

    /**
     * Shared between onClick, which sets it before starting another screen, and onResume, which
     * reads and clears it.
     */
    boolean load_adz = false;

    /**
     * A new InterstitialAd is built on each call, so an ad from an earlier request is dropped and
     * never shown.
     */
    private void LoadFullAd() {
        if (!GetPremium()) {
            if (GetAdmobFullScreenADz()) {
                mInterstitialAd = new InterstitialAd(getContext());
                mInterstitialAd.setAdUnitId(getString(R.string.full_screen_ad));
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);

                // The listener is added just after loadAd; the ad is shown from onAdLoaded rather
                // than here, because the request finishes later on its own.
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Shows the ad as soon as it loads, before the LOADED counter is updated.
                        showInterstitial();
                        if (getContext() != null) {
                            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                            SharedPreferences.Editor edit = sharedPrefs.edit();
                            int adz = sharedPrefs.getInt("LOADED", 0);
                            int adz_new = adz + 1;

                            edit.putInt("LOADED", adz_new);
                            edit.commit();
                        }
                    }

                    // Adds one to the same CLOSED counter the banner uses.
                    @Override
                    public void onAdClosed() {
                        // Code to be executed when the interstitial ad is closed.
                        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                        SharedPreferences.Editor edit = sharedPrefs.edit();
                        int adz = sharedPrefs.getInt("CLOSED", 0);
                        int adz_new = adz + 1;

                        edit.putInt("CLOSED", adz_new);
                        edit.commit();
                    }

                    // Same FAIL_0 to FAIL_3 counting as the banner listener; other codes change
                    // nothing.
                    @Override
                    public void onAdFailedToLoad(int errorcode) {
                        // Code to be executed when an ad request fails.
                        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                        SharedPreferences.Editor edit = sharedPrefs.edit();

                        if (errorcode == 0) {//AdRequest.ERROR_CODE_INTERNAL_ERROR
                            int adz = sharedPrefs.getInt("FAIL_0", 0);
                            int adz_new = adz + 1;
                            edit.putInt("FAIL_0", adz_new);
                        } else if (errorcode == 1) {//AdRequest.ERROR_CODE_INVALID_REQUEST
                            int adz = sharedPrefs.getInt("FAIL_1", 0);
                            int adz_new = adz + 1;
                            edit.putInt("FAIL_1", adz_new);
                        } else if (errorcode == 2) {//AdRequest.ERROR_CODE_NETWORK_ERROR
                            int adz = sharedPrefs.getInt("FAIL_2", 0);
                            int adz_new = adz + 1;
                            edit.putInt("FAIL_2", adz_new);
                        } else if (errorcode == 3) {//AdRequest.ERROR_CODE_NO_FILL
                            int adz = sharedPrefs.getInt("FAIL_3", 0);
                            int adz_new = adz + 1;
                            edit.putInt("FAIL_3", adz_new);
                        }
                        edit.commit();
                    }

                    @Override
                    public void onAdLeftApplication() {
                        // Code to be executed when the user has left the app.
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();

                        // Adds one to the same OPENED counter the banner uses.
                        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                        SharedPreferences.Editor edit = sharedPrefs.edit();
                        int adz = sharedPrefs.getInt("OPENED", 0);
                        int adz_new = adz + 1;

                        edit.putInt("OPENED", adz_new);
                        edit.commit();
                    }
                });
            }
        }
    }

    private void showInterstitial() {
        // Guarded by isLoaded, so a call with no ad ready does nothing.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    private void ShowToast(String toastText, int imageSet) {
        // Builds the toast from a custom layout with an icon and text; every caller here passes
        // the premium icon and the same premium message.
        View layout = getLayoutInflater().inflate(R.layout.custom_toast_view, null);
        Toast toast = new Toast(getContext());
        TextView textView = (TextView) layout.findViewById(R.id.txtToastText);
        ImageView imageView = (ImageView) layout.findViewById(R.id.imgToastImage);
        imageView.setImageResource(imageSet);
        textView.setText(toastText);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Reads PREMIUM with a default of false, so users count as free until some other code stores
     * true; this decides both the banner and the interstitial.
     */
    private Boolean GetPremium() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        return sharedPrefs.getBoolean("PREMIUM", false);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo can return null when there is no network, so null is checked first
        // and counts as offline.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Runs the same network and "NA" checks as the impression path, but uses a five-character
     * threshold on the link URL rather than the image URL; a short link URL means the click is
     * neither logged nor opened.
     */
    private void Navigate() {
        try {
            if (isNetworkAvailable()) {
                if ((AppConfig.BOTTOM_AD_IMAGE_URL != null) && (!AppConfig.BOTTOM_AD_IMAGE_URL.equals("NA"))) {
                    if (AppConfig.BOTTOM_AD_IMAGE_URL.length() > 0) {
                        if (AppConfig.BOTTOM_AD_NAV_URL.length() > 5) {
                            // The click is logged before the browser opens, so it is recorded even
                            // if no app can handle the link.
                            LogAdvertisement("C", 3, AppConfig.BOTTOM_AD_IMAGE_URL, AppConfig.BOTTOM_AD_NAV_URL, "CASE_ACT");

                            // ACTION_VIEW with a parsed URI hands the link to whatever app the
                            // system picks, usually a browser.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.BOTTOM_AD_NAV_URL));
                            startActivity(intent);
                        }

                    }

                }

            }
        } catch (Exception e) {
            // Any failure while building or starting the intent is caught here and only logged, so
            // a tap never crashes the screen.
            String mess = e.getMessage();
            Log.e("error", mess);
        }
    }

    /**
     * Posts one impression ("I") or click (any other tag) to AppConfig.URL_GET_INFO; the empty
     * response and error handlers make it fire-and-forget, so failures are not reported back to
     * the screen.
     */
    private void LogAdvertisement(final String Tag, final int adUnit, final String imageURL, final String navURL, final String comment) {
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
                // Request parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", dao.GetEmail());
                params.put("hash", dao.GetHash());

                if (Tag.equals("I")) {
                    params.put("tag", "ADVERTISEMENT_IMPRESSION");
                } else {
                    params.put("tag", "ADVERTISEMENT_CLICK");
                }

                params.put("ad_unit", String.valueOf(adUnit));

                // Null or empty URLs are sent as "NA", the same value the screen treats as "no
                // promo" when it checks AppConfig.
                if ((imageURL != null) && (imageURL.length() > 0)) {
                    params.put("imageURL", imageURL);
                } else {
                    params.put("imageURL", "NA");
                }

                if ((navURL != null) && (navURL.length() > 0)) {
                    params.put("navURL", navURL);
                } else {
                    params.put("navURL", "NA");
                }

                params.put("comment", comment);

                return params;
            }
        };

        // 8000 ms timeout with one retry; with a backoff multiplier of 1.0 Volley doubles the
        // timeout, so the retry waits up to 16000 ms.
        strReq.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1.0f));
        // Queued under the "advertisement" tag, so all requests from this method can be found or
        // cancelled as one group.
        AppController.getInstance().addToRequestQueue(strReq, "advertisement");
    }
}
