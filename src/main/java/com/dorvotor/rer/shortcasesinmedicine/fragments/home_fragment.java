/*
 * Builds the home screen: a menu of six entries, each made of five nested views whose taps all go
 * to onClick, which opens the drawer, favourites, profile, premium, settings or about screens.
 * Values in the default SharedPreferences decide whether the entries slide in, whether the premium
 * entry or the settings entry is shown, and which footer image appears. For non-premium users the
 * bottom strip shows one of two things. It is either an image banner set in AppConfig, whose views
 * and taps are posted to the server by LogAdvertisement, or an AdView whose events raise counters
 * in preferences.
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
import com.dorvotor.rer.shortcasesinmedicine.R;
import com.dorvotor.rer.shortcasesinmedicine.aboutus_activity;
import com.dorvotor.rer.shortcasesinmedicine.app.AppConfig;
import com.dorvotor.rer.shortcasesinmedicine.app.AppController;
import com.dorvotor.rer.shortcasesinmedicine.bookmark_activity;
import com.dorvotor.rer.shortcasesinmedicine.database.AppUtilDAO;
import com.dorvotor.rer.shortcasesinmedicine.main_activity;
import com.dorvotor.rer.shortcasesinmedicine.premium_activity;
import com.dorvotor.rer.shortcasesinmedicine.settings_activity;
import com.dorvotor.rer.shortcasesinmedicine.userprofile.user_profile_activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements View.OnClickListener so that one onClick handler serves all 31 clickable views: five
 * per menu entry plus the bottom image.
 */
public class home_fragment extends Fragment implements View.OnClickListener{


    /**
     * Set in onAttach only when the host implements the interface, and cleared in onDetach, so it
     * may be null at any time and onButtonPressed checks it.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Read once each time the view is created, from the ANIM_MAIN preference.
     */
    private Boolean setting_anim;

    /**
     * Each menu entry has five views (outer layout, inner linear and relative layouts, text,
     * icon). Any of them counts as a tap on that entry. The 4b set is the settings entry that
     * replaces entry 4 for premium users.
     */
    private LinearLayout lay_menu1, lay_menu2, lay_menu3, lay_menu4, lay_menu4b, lay_menu5;
    private TextView tv_menu1, tv_menu2, tv_menu3, tv_menu4, tv_menu4b, tv_menu5;
    private ImageView img_menu1, img_menu2, img_menu3, img_menu4, img_menu4b, img_menu5;
    private RelativeLayout rlay_menu1, rlay_menu2, rlay_menu3, rlay_menu4, rlay_menu4b, rlay_menu5;
    private LinearLayout llay_menu1, llay_menu2, llay_menu3, llay_menu4, llay_menu4b, llay_menu5;

    private ImageView img_bottom;
    private AdView mAdView;
    /**
     * Created in onCreateView. LogAdvertisement reads the email and hash from it inside getParams,
     * so it must exist before any ad event is logged.
     */
    private AppUtilDAO dao;

    public home_fragment() {
        // Required empty public constructor
    }

    public static home_fragment newInstance() {
        home_fragment fragment = new home_fragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Returns true when ANIM_MAIN is absent (the default is 1) or stored as 1. Any other stored
     * int, for example 0, turns the slide-in off.
     */
    private boolean ShowAnimation() {
        SharedPreferences logged_data = PreferenceManager.getDefaultSharedPreferences(getContext());
        logged_data.edit();
        if(logged_data.getInt("ANIM_MAIN",1) == 1) return true; else return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.home_fragment_layout, container, false);

        setting_anim = ShowAnimation();
        dao = new AppUtilDAO(getContext());

        // One Animation instance is shared by all six entries, so they slide in together. It is
        // linear and lasts 500 ms.
        Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.slide_left_in);
        a.setInterpolator(new LinearInterpolator());
        a.setDuration(500);

        lay_menu1 = view.findViewById(R.id.lay_menu1);
        lay_menu2 = view.findViewById(R.id.lay_menu2);
        lay_menu3 = view.findViewById(R.id.lay_menu3);
        lay_menu4 = view.findViewById(R.id.lay_menu4);
        lay_menu4b = view.findViewById(R.id.lay_menu4b);
        lay_menu5 = view.findViewById(R.id.lay_menu5);

        lay_menu1.setOnClickListener((View.OnClickListener) this);
        lay_menu2.setOnClickListener((View.OnClickListener) this);
        lay_menu3.setOnClickListener((View.OnClickListener) this);
        lay_menu4.setOnClickListener((View.OnClickListener) this);
        lay_menu4b.setOnClickListener((View.OnClickListener) this);
        lay_menu5.setOnClickListener((View.OnClickListener) this);

        if(setting_anim) {
            lay_menu1.startAnimation(a);
            lay_menu2.startAnimation(a);
            lay_menu3.startAnimation(a);
            lay_menu4.startAnimation(a);
            lay_menu4b.startAnimation(a);
            lay_menu5.startAnimation(a);
        }

        llay_menu1 = view.findViewById(R.id.llay_menu1);
        llay_menu2 = view.findViewById(R.id.llay_menu2);
        llay_menu3 = view.findViewById(R.id.llay_menu3);
        llay_menu4 = view.findViewById(R.id.llay_menu4);
        llay_menu4b = view.findViewById(R.id.llay_menu4b);
        llay_menu5 = view.findViewById(R.id.llay_menu5);

        llay_menu1.setOnClickListener((View.OnClickListener) this);
        llay_menu2.setOnClickListener((View.OnClickListener) this);
        llay_menu3.setOnClickListener((View.OnClickListener) this);
        llay_menu4.setOnClickListener((View.OnClickListener) this);
        llay_menu4b.setOnClickListener((View.OnClickListener) this);
        llay_menu5.setOnClickListener((View.OnClickListener) this);

        rlay_menu1 = view.findViewById(R.id.rlay_menu1);
        rlay_menu2 = view.findViewById(R.id.rlay_menu2);
        rlay_menu3 = view.findViewById(R.id.rlay_menu3);
        rlay_menu4 = view.findViewById(R.id.rlay_menu4);
        rlay_menu4b = view.findViewById(R.id.rlay_menu4b);
        rlay_menu5 = view.findViewById(R.id.rlay_menu5);

        rlay_menu1.setOnClickListener((View.OnClickListener) this);
        rlay_menu2.setOnClickListener((View.OnClickListener) this);
        rlay_menu3.setOnClickListener((View.OnClickListener) this);
        rlay_menu4.setOnClickListener((View.OnClickListener) this);
        rlay_menu4b.setOnClickListener((View.OnClickListener) this);
        rlay_menu5.setOnClickListener((View.OnClickListener) this);

        tv_menu1 = view.findViewById(R.id.tv_menu1);
        tv_menu2 = view.findViewById(R.id.tv_menu2);
        tv_menu3 = view.findViewById(R.id.tv_menu3);
        tv_menu4 = view.findViewById(R.id.tv_menu4);
        tv_menu4b = view.findViewById(R.id.tv_menu4b);
        tv_menu5 = view.findViewById(R.id.tv_menu5);

        tv_menu1.setOnClickListener((View.OnClickListener) this);
        tv_menu2.setOnClickListener((View.OnClickListener) this);
        tv_menu3.setOnClickListener((View.OnClickListener) this);
        tv_menu4.setOnClickListener((View.OnClickListener) this);
        tv_menu4b.setOnClickListener((View.OnClickListener) this);
        tv_menu5.setOnClickListener((View.OnClickListener) this);

        img_menu1 = view.findViewById(R.id.img_menu1);
        img_menu2 = view.findViewById(R.id.img_menu2);
        img_menu3 = view.findViewById(R.id.img_menu3);
        img_menu4 = view.findViewById(R.id.img_menu4);
        img_menu4b = view.findViewById(R.id.img_menu4b);
        img_menu5 = view.findViewById(R.id.img_menu5);

        img_menu1.setOnClickListener((View.OnClickListener) this);
        img_menu2.setOnClickListener((View.OnClickListener) this);
        img_menu3.setOnClickListener((View.OnClickListener) this);
        img_menu4.setOnClickListener((View.OnClickListener) this);
        img_menu4b.setOnClickListener((View.OnClickListener) this);
        img_menu5.setOnClickListener((View.OnClickListener) this);

        //CHECK WHETHER USER IS PREMIUM TO CHANGE BUTTON
        if(GetPremium()) {
            // Exactly one of the two fourth-position entries is visible: settings for premium
            // users, the premium offer for everyone else.
            lay_menu4b.setVisibility(View.VISIBLE); lay_menu4.setVisibility(View.GONE);
        } else {
            lay_menu4b.setVisibility(View.GONE); lay_menu4.setVisibility(View.VISIBLE);
        }

        //Bottom ImageView
        img_bottom = view.findViewById(R.id.imageView);
        img_bottom.setOnClickListener((View.OnClickListener) this);

        // Replaces the layout's default footer with a countdown image only when free premium is
        // active and the referral program is on. For a non-premium user, a banner loaded below can
        // still overwrite it.
        if(GetFreePremium() && AppConfig.REFERRAL_PROGRAM) {
            SetFooterImage();
        }

        mAdView = view.findViewById(R.id.adView);
        // Premium users get neither the image banner nor an AdView request.
        if(GetPremium()) {}
        else  {
            if(AppConfig.BOTTOM_AD_AVAILABLE) {
                // The banner URL must be non-null, not the "NA" marker, and non-empty. The next
                // check also requires more than 5 characters, so a value such as "abc" is skipped
                // without logging.
                if(isNetworkAvailable() && AppConfig.BOTTOM_AD_IMAGE_URL != null && !AppConfig.BOTTOM_AD_IMAGE_URL.equals("NA") && AppConfig.BOTTOM_AD_IMAGE_URL.length() > 0) {
                    try {
                        String image_url = AppConfig.BOTTOM_AD_IMAGE_URL;
                        if(image_url.length() > 5)  {
                            // The impression is logged before Glide starts, so it is counted even
                            // if the image later fails to load.
                            LogAdvertisement("I",3,AppConfig.BOTTOM_AD_IMAGE_URL,AppConfig.BOTTOM_AD_NAV_URL,"HOME_ACT");

                            // Disk caching is off, so a new image at the same URL is fetched
                            // again. The bottom_bar drawable shows while loading.
                            Glide
                                    .with(getContext())
                                    .load(image_url)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .placeholder(R.drawable.bottom_bar)
                                    .into(img_bottom);
                        }
                    } catch(Exception e) {
                        Log.e("error" , e.getMessage());
                    }
                }
            } else {
                // The AdMob banner is requested only when AppConfig turns the image banner off.
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);

                // Each callback first checks getContext(), because it can fire after the fragment
                // is detached. It then reads a counter, adds one and commits it synchronously.
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() { if(getContext() != null) { SharedPreferences shref = PreferenceManager.getDefaultSharedPreferences(getContext()); SharedPreferences.Editor editor = shref.edit(); int loaded = shref.getInt("LOADED", 0); editor.putInt("LOADED", (loaded + 1)); editor.commit(); } }
                    @Override
                    public void onAdClosed() { if(getContext() != null) { SharedPreferences shref = PreferenceManager.getDefaultSharedPreferences(getContext()); SharedPreferences.Editor editor = shref.edit(); int loaded = shref.getInt("CLOSED", 0); editor.putInt("CLOSED", (loaded + 1)); editor.commit(); } }
                    // Only error codes 0 to 3 have their own counters. Any other code commits an
                    // editor with no changes.
                    @Override
                    public void onAdFailedToLoad(int errorCode) { if(getContext() != null) { SharedPreferences shref = PreferenceManager.getDefaultSharedPreferences(getContext()); SharedPreferences.Editor editor = shref.edit(); if(errorCode==0) { int loaded = shref.getInt("FAIL_0", 0); editor.putInt("FAIL_0", (loaded + 1)); } else if(errorCode==1) { int loaded = shref.getInt("FAIL_1", 0); editor.putInt("FAIL_1", (loaded + 1)); } else if(errorCode==2) { int loaded = shref.getInt("FAIL_2", 0); editor.putInt("FAIL_2", (loaded + 1)); } else if(errorCode==3) { int loaded = shref.getInt("FAIL_3", 0); editor.putInt("FAIL_3", (loaded + 1)); } editor.commit(); } }
                    @Override
                    public void onAdLeftApplication() {}
                    @Override
                    public void onAdOpened() { super.onAdOpened(); if(getContext() != null) { SharedPreferences shref = PreferenceManager.getDefaultSharedPreferences(getContext()); SharedPreferences.Editor editor = shref.edit(); int loaded = shref.getInt("OPENED", 0); editor.putInt("OPENED", (loaded + 1)); editor.commit(); } }
                });
            }
        }

        return view;
    }

    /**
     * Does nothing when no listener is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // The groups are tested in order and the first match wins. Entry 1 casts the host to
        // main_activity, so hosting this fragment elsewhere throws a ClassCastException on that
        // tap. Entry 2 opens favourites only if a fresh AppUtilDAO reports bookmarked cases, and
        // otherwise shows a toast. The bottom image calls Navigate whatever the premium state.
        if(v == lay_menu1 || v == llay_menu1 || v == rlay_menu1 || v == tv_menu1 || v == img_menu1) { ((main_activity)getActivity()).OpenDrawer(); }
        else if(v == lay_menu2 || v == llay_menu2 || v == rlay_menu2 || v == tv_menu2 || v == img_menu2) { AppUtilDAO dao = new AppUtilDAO(getContext()); boolean ret = dao.isBookmarkedCases(); if(ret) { Intent intent = new Intent(getContext(), bookmark_activity.class); startActivity(intent); } else { ShowToast("No Favourite Cases Added" , R.drawable.fav_black); } }
        else if(v == lay_menu3 || v == llay_menu3 || v == rlay_menu3 || v == tv_menu3 || v == img_menu3) { Intent intent = new Intent(getContext(), user_profile_activity.class); startActivity(intent); }
        else if(v == lay_menu4 || v == llay_menu4 || v == rlay_menu4 || v == tv_menu4 || v == img_menu4) { Intent intent = new Intent(getContext(), premium_activity.class); startActivity(intent); }
        else if(v == lay_menu4b || v == llay_menu4b || v == rlay_menu4b || v == tv_menu4b || v == img_menu4b) { Intent intent = new Intent(getContext(), settings_activity.class); startActivity(intent); }
        else if(v == lay_menu5 || v == llay_menu5 || v == rlay_menu5 || v == tv_menu5 || v == img_menu5) { Intent intent = new Intent(getContext(), aboutus_activity.class); startActivity(intent); }
        else if(v == img_bottom) { Navigate(); }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Inflates the custom toast layout with no parent, fills in the icon and text, and shows it
     * briefly.
     */
    private void ShowToast(String _text , int _image) {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.custom_toast_view,null);
        Toast toast = new Toast(getContext());
        TextView txt = view.findViewById(R.id.txtToastText);
        ImageView img = view.findViewById(R.id.imgToastImage);

        img.setImageResource(_image);
        txt.setText(_text);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * False when the PREMIUM key has never been stored.
     */
    private Boolean GetPremium() {
        SharedPreferences logged_data = PreferenceManager.getDefaultSharedPreferences(getContext());
        return logged_data.getBoolean("PREMIUM" , false);
    }

    private Boolean GetFreePremium() {
        SharedPreferences logged_data = PreferenceManager.getDefaultSharedPreferences(getContext());
        return logged_data.getBoolean("FREE_PREMIUM" , false);
    }

    /**
     * 0 when the key is absent, which shows the footer_rem_0 image.
     */
    private int GetRemainingDays() {
        SharedPreferences logged_data = PreferenceManager.getDefaultSharedPreferences(getContext());
        return logged_data.getInt("REMAINING_DAYS" , 0);
    }

    /**
     * Days 0 to 6 each have their own drawable. Any other value, such as 9 or -1, falls to
     * footer_rem_more.
     */
    private void SetFooterImage() {
        int remaining = GetRemainingDays();
        switch(remaining) {
            case 0 : img_bottom.setImageResource(R.drawable.footer_rem_0); break;
            case 1 : img_bottom.setImageResource(R.drawable.footer_rem_1); break;
            case 2 : img_bottom.setImageResource(R.drawable.footer_rem_2); break;
            case 3 : img_bottom.setImageResource(R.drawable.footer_rem_3); break;
            case 4 : img_bottom.setImageResource(R.drawable.footer_rem_4); break;
            case 5 : img_bottom.setImageResource(R.drawable.footer_rem_5); break;
            case 6 : img_bottom.setImageResource(R.drawable.footer_rem_6); break;
            default: img_bottom.setImageResource(R.drawable.footer_rem_more); break;
        }
    }

    // ==================== INTERNET CHECK PART ====================
    private boolean isNetworkAvailable() { ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE); NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo(); return activeNetworkInfo != null && activeNetworkInfo.isConnected(); }

    /**
     * Repeats the banner-URL checks used when the banner was shown, then requires the navigation
     * URL to be longer than 5 characters. The click is logged before the browser intent starts.
     * Any exception is caught and logged, including one thrown when no app can open the URL.
     */
    private void Navigate() {
        try {
            if(isNetworkAvailable() && AppConfig.BOTTOM_AD_IMAGE_URL != null && !AppConfig.BOTTOM_AD_IMAGE_URL.equals("NA") && AppConfig.BOTTOM_AD_IMAGE_URL.length() > 0) {
                if(AppConfig.BOTTOM_AD_NAV_URL.length() > 5) {
                    LogAdvertisement("C",3,AppConfig.BOTTOM_AD_IMAGE_URL,AppConfig.BOTTOM_AD_NAV_URL,"HOME_ACT");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.BOTTOM_AD_NAV_URL));
                    startActivity(intent);
                }
            }
        } catch(Exception e) {
            Log.e("error" , e.getMessage());
        }
    }

    // ==================== WEB SERVICE PART ====================
    private void LogAdvertisement(final String action , final int ad_unit , final String imageURL , final String navURL , final String comment) {
        // POSTs to AppConfig.URL_GET_INFO. Both listeners are empty, so the response and any error
        // are ignored.
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_GET_INFO,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) { }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) { }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to info url
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", dao.GetEmail());
                params.put("hash", dao.GetHash());
                // "I" sends the impression tag. Any other action value is sent as a click.
                if(action.equals("I")) { params.put("tag", "ADVERTISEMENT_IMPRESSION"); } else { params.put("tag", "ADVERTISEMENT_CLICK"); }
                params.put("ad_unit", String.valueOf(ad_unit));

                // Null or empty URLs are sent as "NA", the same marker the banner checks treat as
                // no URL.
                if(imageURL != null && imageURL.length() > 0) { params.put("imageURL", imageURL); } else { params.put("imageURL" , "NA"); }
                if(navURL != null && navURL.length() > 0) { params.put("navURL", navURL); } else { params.put("navURL" , "NA"); }
                params.put("comment", comment);

                return params;
            }
        };
        // 8000 ms timeout, one retry and a backoff multiplier of 1, so the retry also waits 8
        // seconds.
        strReq.setRetryPolicy(new DefaultRetryPolicy(8 * 1000, 1, 1f));
        // Queued on the app-wide request queue from AppController under the "advertisement" tag.
        AppController.getInstance().addToRequestQueue(strReq, "advertisement");
    }

}
