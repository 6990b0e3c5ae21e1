/*
 * Shows the media library for one case: a ViewPager with an image gallery page and, when the case
 * has audio, an audio gallery page, with a banner area at the bottom. onCreate reads CASE_ID from
 * the launching intent, loads title, icon and the audio flag through AppUtilDAO, and builds the
 * pager. For users without the PREMIUM preference it either shows a server-configured image banner
 * from AppConfig or loads an AdMob banner whose listener counts ad events in default
 * SharedPreferences. Banner impressions and clicks are posted through LogAdvertisement to the
 * shared Volley queue in AppController.
 */
package com.dorvotor.rer.shortcasesinmedicine.topics.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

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
import com.google.android.material.tabs.TabLayout;
import com.dorvotor.rer.shortcasesinmedicine.R;
import com.dorvotor.rer.shortcasesinmedicine.app.AppConfig;
import com.dorvotor.rer.shortcasesinmedicine.app.AppController;
import com.dorvotor.rer.shortcasesinmedicine.database.AppUtilDAO;
import com.dorvotor.rer.shortcasesinmedicine.database.RegistrationUtilDAO;
import com.dorvotor.rer.shortcasesinmedicine.fragments.audio_fragment;
import com.dorvotor.rer.shortcasesinmedicine.fragments.image_fragment;
import com.dorvotor.rer.shortcasesinmedicine.fragments.library_fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class library_activity extends AppCompatActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private int[] tabIcons = {
            R.drawable.image,
            R.drawable.audio
    };
    private library_fragment.OnFragmentInteractionListener mListener;
    private AdView mAdView;
    private Handler mHandler;
    TextView txtTitle;
    private AppUtilDAO dao;
    ImageView imgback, img_bottom, imgicon;
    private LinearLayout lay_header;
    private int caseId, subcaseId;
    /**
     * Set anew on each LogAdvertisement call and read by that request's getParams at send time.
     */
    RegistrationUtilDAO regdao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.library_layout);

        // Initialize the Google Mobile Ads SDK with an empty callback. This is recommended, especially
        // if you will be using mediation to show ads, so that each mediated ad network can perform
        // any necessary initialization.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        // Block screenshots and screen recording of this window
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        final Bundle extras = getIntent().getExtras();
        // With no extras both ids keep their default 0 and every DAO lookup below runs for case 0,
        // subcase 0; getInt also returns 0 when CASE_ID is missing from a present bundle.
        if (extras != null) {
            caseId = extras.getInt("CASE_ID");
            // The subcase is fixed at 99 for every case; the audio check and both fragments
            // receive that value.
            subcaseId = 99;

        }

        dao = new AppUtilDAO(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText(dao.getCaseDesc(caseId));
        imgicon = findViewById(R.id.imgicon);
        // The DAO supplies a drawable name that is resolved to a resource id at run time;
        // getIdentifier returns 0 when no drawable has that name.
        imgicon.setImageResource(this.getResources().getIdentifier(dao.getCaseImageWhite(caseId), "drawable", this.getPackageName()));
        imgback = findViewById(R.id.imgback);
        imgback.setOnClickListener(this);


        viewPager = (ViewPager) findViewById(R.id.pager);
        // This one flag decides both whether the audio page is added and whether the tab strip is
        // shown.
        Boolean hasAudio = dao.hasAudio(caseId, subcaseId);


        // Pages keep insertion order: the image gallery is position 0 and the audio gallery, when
        // added, is position 1. Both are added before setAdapter because addFrag does not notify
        // the pager.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(image_fragment.newInstance(caseId, subcaseId), "Image Gallery");
        if (hasAudio) {
            adapter.addFrag(audio_fragment.newInstance(caseId, subcaseId), "Audio Gallery");
        }

        viewPager.setAdapter(adapter);


        tabLayout = (TabLayout) findViewById(R.id.pager_header);
        // Tab titles come from getPageTitle, one tab per page.
        tabLayout.setupWithViewPager(viewPager);

        // With only the image page there is nothing to switch to, so the tab strip is hidden.
        if (!hasAudio) {
            tabLayout.setVisibility(View.GONE);

        }

        img_bottom = findViewById(R.id.imageView);
        img_bottom.setOnClickListener(this);

        mAdView = findViewById(R.id.adView);
        // Premium users get neither banner. When AppConfig enables the bottom image ad, only the
        // image path runs and the AdMob view is never loaded; otherwise the AdMob request is made
        // with no network check.
        if (!GetPremium()) {
            if (AppConfig.BOTTOM_AD_AVAILABLE) {
                if (isNetworkAvailable()) {
                    // The image URL must be non-null, not the "NA" marker and longer than 5
                    // characters to show; "NA", an empty string or "a.png" (5 characters) leave
                    // the view unchanged and log no impression.
                    if (AppConfig.BOTTOM_AD_IMAGE_URL != null) {
                        if (!AppConfig.BOTTOM_AD_IMAGE_URL.equals("NA")) {
                            if (AppConfig.BOTTOM_AD_IMAGE_URL.length() > 0) {
                                try {
                                    String url = AppConfig.BOTTOM_AD_IMAGE_URL;
                                    if (url.length() > 5) {

                                        // The impression is posted before Glide starts loading, so
                                        // it is logged even if the image never arrives.
                                        LogAdvertisement("I", 3, AppConfig.BOTTOM_AD_IMAGE_URL, AppConfig.BOTTOM_AD_NAV_URL, "LIBRARY");
                                        // DiskCacheStrategy.NONE keeps the banner out of the disk
                                        // cache, so a later visit does not read it from disk and a
                                        // new image at the same URL shows; the bottom_bar drawable
                                        // is shown until it loads.
                                        Glide.with(getApplicationContext())
                                                .load(url)
                                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                                .placeholder(R.drawable.bottom_bar)
                                                .into(img_bottom);

                                    }
                                } catch (Exception e) {
                                    Log.e("error", e.getMessage());
                                }
                            }
                        }
                    }
                }
            } else {


                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
                // Set the adListener
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
                        int count = appSharedPrefs.getInt("LOADED", 0);
                        prefsEditor.putInt("LOADED", ++count);
                        prefsEditor.commit();
                    }

                    @Override
                    public void onAdClosed() {
                        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
                        int count = appSharedPrefs.getInt("CLOSED", 0);
                        prefsEditor.putInt("CLOSED", ++count);
                        prefsEditor.commit();
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
                        int count;
                        // Only error codes 0 to 3 have counters; any other code changes nothing,
                        // though the empty commit still runs.
                        if (i == 0) {
                            count = appSharedPrefs.getInt("FAIL_0", 0);
                            prefsEditor.putInt("FAIL_0", ++count);
                        } else if (i == 1) {
                            count = appSharedPrefs.getInt("FAIL_1", 0);
                            prefsEditor.putInt("FAIL_1", ++count);
                        } else if (i == 2) {
                            count = appSharedPrefs.getInt("FAIL_2", 0);
                            prefsEditor.putInt("FAIL_2", ++count);
                        } else if (i == 3) {
                            count = appSharedPrefs.getInt("FAIL_3", 0);
                            prefsEditor.putInt("FAIL_3", ++count);
                        }
                        prefsEditor.commit();

                    }

                    @Override
                    public void onAdLeftApplication() {

                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
                        int count = appSharedPrefs.getInt("OPENED", 0);
                        prefsEditor.putInt("OPENED", ++count);
                        prefsEditor.commit();
                    }
                });
            }
        }


    }

    @Override
    public void onClick(View v) {
        // Both views register this activity as their listener, so a reference comparison picks the
        // action; clicks from any other view do nothing.
        if (v == imgback) {
            this.finish();
        } else if (v == img_bottom) {
            Navigate();
        }

    }


    /**
     * Keeps fragments and titles in two parallel lists that addFrag grows together, so position i
     * maps to the i-th fragment and its title; getCount follows the fragment list.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }


    }

    /**
     * An absent key reads as false, so a user counts as non-premium until PREMIUM is stored as
     * true.
     */
    private Boolean GetPremium() {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return appSharedPrefs.getBoolean("PREMIUM", false);
    }

    /**
     * False when there is no active network or it is not connected; uses the NetworkInfo API.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Opens the banner's navigation URL in an app that handles ACTION_VIEW, logging a click first.
     * It checks the image URL as onCreate does (non-null, not "NA", non-empty) but not its
     * 5-character minimum. Any exception, such as no app handling the URI, is logged and dropped.
     */
    private void Navigate() {
        try {
            if (isNetworkAvailable()) {
                if (AppConfig.BOTTOM_AD_IMAGE_URL != null) {
                    if (!AppConfig.BOTTOM_AD_IMAGE_URL.equals("NA")) {
                        if (AppConfig.BOTTOM_AD_IMAGE_URL.length() > 0) {
                            // The navigation URL must be longer than 5 characters; for "x.com" (5
                            // characters) nothing is logged or opened.
                            if (AppConfig.BOTTOM_AD_NAV_URL.length() > 5) {
                                LogAdvertisement("C", 3, AppConfig.BOTTOM_AD_IMAGE_URL, AppConfig.BOTTOM_AD_NAV_URL, "LIBRARY");
                                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.BOTTOM_AD_NAV_URL));
                                startActivity(myIntent);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("error", e.getMessage());
        }

    }

    /**
     * Posts an impression or click record for the image banner and ignores the response and any
     * error. Action "I" is tagged as an impression and any other action as a click; ad_unit is
     * sent as text and null or empty URLs are sent as "NA". Both calls in this activity pass unit
     * 3 and comment "LIBRARY".
     */
    private void LogAdvertisement(final String action, final int ad_unit, final String imageURL, final String navURL, final String comment) {
        regdao = new RegistrationUtilDAO(this);
        // Tag used to cancel the request
        String tag_string_req = "advertisement";

        StringRequest strReq = new StringRequest(Request.Method.POST,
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
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                // Email and hash are read from regdao when Volley encodes the body, not when the
                // request is built.
                params.put("email", regdao.GetEmail());
                params.put("hash", regdao.GetHash());
                if (action.equals("I")) {
                    params.put("tag", "ADVERTISEMENT_IMPRESSION");
                } else {
                    params.put("tag", "ADVERTISEMENT_CLICK");
                }
                params.put("ad_unit", String.valueOf(ad_unit));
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
        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1));
        // With the policy just set (8000 ms, 1 retry, backoff 1) the first attempt times out at
        // 8000 ms and the retry at 8000 + 8000 × 1 = 16000 ms; the request is then queued under
        // the tag "advertisement".
        AppController.getInstance().addToRequestQueue(strReq,
                tag_string_req);
    }
}
