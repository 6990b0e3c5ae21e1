/*
 * Shows one case's subcases as swipeable flashcard pages with a tab strip. onCreate reads CASE_ID,
 * asks AppUtilDAO for the available subcases, and adds one flashcards_fragment per subcase to a
 * ViewPagerAdapter, whose page titles label the tabs. The window is marked secure so its content
 * cannot be captured. For non-premium users it shows either a configured image banner, logging an
 * impression on load and a click before opening its link, or a Mobile Ads banner whose lifecycle
 * events are counted in default SharedPreferences.
 */
package com.dorvotor.rer.shortcasesinmedicine.topics.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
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
import com.android.volley.RetryPolicy;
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
import com.dorvotor.rer.shortcasesinmedicine.fragments.flashcards_fragment;
import com.dorvotor.rer.shortcasesinmedicine.objects.SubCase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class quick_review_activity extends AppCompatActivity implements View.OnClickListener {
    private AppUtilDAO dao;
    private TabLayout tabLayout;
    TextView txtTitle;
    ImageView imgicon;
    ImageView imgback;
    ImageView img_bottom;
    private List<SubCase> subcaseLst;
    /**
     * Stays 0 when the intent has no extras, because Java sets int fields to 0 by default.
     */
    private int caseId;
    private int subcaseId;
    private ViewPager viewPager;
    private int i = 0;
    private AdView mAdView;
    RegistrationUtilDAO regdao;

    /**
     * An unset ANIM_TITLE counts as 1, so animation is on by default; any stored value other than
     * 1 turns it off.
     */
    private boolean ShowAnimation() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor prefs_editor = prefs.edit();

        int animate = prefs.getInt("ANIM_TITLE", 1);
        boolean show = (animate == 1);

        return show;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quick_review_layout);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        //block screenshots
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);

        // caseId must be read before the title, icon and subcase queries below, because all of
        // them are keyed on it.
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            caseId = extras.getInt("CASE_ID");
        }

        //database
        dao = new AppUtilDAO(this);

        //toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //title
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(dao.getCaseDesc(caseId));
        imgicon = (ImageView) findViewById(R.id.imgicon);
        // The icon drawable is resolved by the name the DAO returns, so that string must match a
        // drawable resource in this package.
        int imgId1 = getResources().getIdentifier(dao.getCaseImageWhite(caseId), "drawable", getPackageName());
        imgicon.setImageResource(imgId1);
        imgback = (ImageView) findViewById(R.id.imgback);
        imgback.setOnClickListener(this);

        //subcases
        subcaseLst = dao.GetAvailableSubCases(caseId);

        viewPager = findViewById(R.id.pager);

        // Creating ViewPagerAdapter Instance
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        for (SubCase sc:subcaseLst) {
            // Each page gets its own fragment for this case and subcase. The animation preference
            // is read again on every pass, and the subcase name becomes that page's tab title.
            viewPagerAdapter.addFrag(flashcards_fragment.newInstance(caseId, sc.getSubCaseId(), false, ShowAnimation()), sc.getSubCaseName());
        }

        // The adapter is attached only after every fragment is added, so getCount already reflects
        // the full list when the pager first asks for it.
        viewPager.setAdapter(viewPagerAdapter);

        tabLayout = findViewById(R.id.pager_header);
        // setupWithViewPager builds one tab per page from getPageTitle and keeps the selected tab
        // and the current page in step.
        tabLayout.setupWithViewPager(viewPager);

        //bottom ad
        img_bottom = (ImageView) findViewById(R.id.imageView);
        img_bottom.setOnClickListener(this);

        mAdView = (AdView)this.findViewById(R.id.adView);

        // A missing PREMIUM flag counts as non-premium. When BOTTOM_AD_AVAILABLE is true, only the
        // custom image path runs, and if its checks fail no banner of either kind loads.
        if (!GetPremium()) {
            if (AppConfig.BOTTOM_AD_AVAILABLE) {
                if ((isNetworkAvailable() && AppConfig.BOTTOM_AD_IMAGE_URL != null && !AppConfig.BOTTOM_AD_IMAGE_URL.equals("NA") && AppConfig.BOTTOM_AD_IMAGE_URL.length() > 0)) {
                    try {
                        String url1 = AppConfig.BOTTOM_AD_IMAGE_URL;
                        // Together with the checks above, this accepts only a non-null URL that is
                        // not "NA" and is longer than 5 characters; "https" (5 characters) is
                        // rejected.
                        if (url1.length() > 5) {
                            //impression
                            LogAdvertisement("I", 3, AppConfig.BOTTOM_AD_IMAGE_URL, AppConfig.BOTTOM_AD_NAV_URL, "QUICK_REVIEW");

                            //load
                            Glide.with(getApplicationContext()).load(url1).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.bottom_bar).into(img_bottom);
                        }
                    } catch (Exception exception) {
                        Log.e("error", exception.getMessage());
                    }
                }
            } else {
                //ads
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);

                // Each callback increments a counter in default SharedPreferences (absent counts
                // as 0) and commits it synchronously.
                mAdView.setAdListener(new AdListener(){
                    @Override
                    public void onAdLoaded(){
                        //get instance
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor pref_editor = prefs.edit();

                        //load value and increment
                        int i = prefs.getInt("LOADED",0);
                        i++;

                        //store back
                        pref_editor.putInt("LOADED", i);
                        pref_editor.commit();
                    }

                    @Override
                    public void onAdClosed(){
                        //get instance
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor pref_editor = prefs.edit();

                        //load value and increment
                        int i = prefs.getInt("CLOSED",0);
                        i++;

                        //store back
                        pref_editor.putInt("CLOSED", i);
                        pref_editor.commit();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        //get instance
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor pref_editor = prefs.edit();

                        // Only codes 0 to 3 are tallied under FAIL_0 to FAIL_3; other codes leave
                        // every counter unchanged.
                        switch (errorCode) {
                            case 0: {
                                //load value and increment
                                int i = prefs.getInt("FAIL_0",0);
                                i++;

                                //store back
                                pref_editor.putInt("FAIL_0", i);
                                pref_editor.commit();
                                break;
                            }
                            case 1: {
                                //load value and increment
                                int i = prefs.getInt("FAIL_1",0);
                                i++;

                                //store back
                                pref_editor.putInt("FAIL_1", i);
                                pref_editor.commit();
                                break;
                            }
                            case 2: {
                                //load value and increment
                                int i = prefs.getInt("FAIL_2",0);
                                i++;

                                //store back
                                pref_editor.putInt("FAIL_2", i);
                                pref_editor.commit();
                                break;
                            }
                            case 3: {
                                //load value and increment
                                int i = prefs.getInt("FAIL_3",0);
                                i++;

                                //store back
                                pref_editor.putInt("FAIL_3", i);
                                pref_editor.commit();
                                break;
                            }
                        }
                    }

                    @Override
                    public void onAdOpened(){
                        super.onAdOpened();
                        //get instance
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor pref_editor = prefs.edit();

                        //load value and increment
                        int i = prefs.getInt("OPENED", 0);
                        i++;

                        //store back
                        pref_editor.putInt("OPENED", i);
                        pref_editor.commit();
                    }

                    @Override
                    public void onAdLeftApplication(){
                    }
                });
            }
        }
    }

    //adapter class for viewpager
    class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * The two lists are filled together by addFrag, so the same index holds a page's fragment
         * and its title.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fragment instance built in onCreate rather than creating a new one for
            // the position.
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
            // Supplies the tab text; the position must be below getCount or the list lookup
            // throws.
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    public void onClick(final View v) {
        // Back closes the screen; a tap on the custom banner image goes to Navigate. Other views
        // are ignored.
        if (v == imgback) {
            finish();
        }else if (v == img_bottom) {
            Navigate();
        }
    }

    /**
     * Returns false when PREMIUM has never been stored.
     */
    private Boolean GetPremium() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean premium = prefs.getBoolean("PREMIUM",false);
        return premium;
    }

    /**
     * True only when an active network exists and reports as connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void Navigate() {
        try {
            // Requires the same valid image URL as onCreate plus a navigation URL longer than 5
            // characters. Any exception, such as a null nav URL, is caught and logged rather than
            // crashing the screen.
            if ((isNetworkAvailable() && AppConfig.BOTTOM_AD_IMAGE_URL != null && !AppConfig.BOTTOM_AD_IMAGE_URL.equals("NA") && AppConfig.BOTTOM_AD_IMAGE_URL.length() > 0 && AppConfig.BOTTOM_AD_NAV_URL.length() > 5)) {
                //click
                LogAdvertisement("C", 3, AppConfig.BOTTOM_AD_IMAGE_URL, AppConfig.BOTTOM_AD_NAV_URL, "QUICK_REVIEW");
                //go to URL
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.BOTTOM_AD_NAV_URL));
                startActivity(intent);
            }
        } catch (Exception ex) {
            Log.e("error", ex.getMessage());
        }
    }

    /**
     * Queues a fire-and-forget POST to URL_GET_INFO; the empty listeners mean the reply and any
     * error are dropped.
     */
    private void LogAdvertisement(final String action, final int ad_unit, final String imageURL, final String navURL, final String comment) {
        // getParams runs later, when Volley builds the body, and reads regdao then, so it must be
        // assigned first.
        regdao = new RegistrationUtilDAO(this);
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", regdao.GetEmail());
                params.put("hash", regdao.GetHash());
                // Only the exact string "I" maps to an impression; every other action is sent as a
                // click.
                if (action.equals("I")) {
                    params.put("tag", "ADVERTISEMENT_IMPRESSION");
                }
                else {
                    params.put("tag", "ADVERTISEMENT_CLICK");
                }
                params.put("ad_unit", String.valueOf(ad_unit));
                // A null or empty URL is replaced with "NA", so both URL parameters are always
                // present.
                if (imageURL !=null && imageURL.length()>0) {
                    params.put("imageURL", imageURL);
                }
                else {
                    params.put("imageURL", "NA");
                }
                if (navURL !=null && navURL.length()>0) {
                    params.put("navURL", navURL);
                }
                else {
                    params.put("navURL", "NA");
                }
                params.put("comment", comment);
                return params;
            }
        };

        int socketTimeout = 8000;
        // One retry at the same 8000 ms timeout, since a backoff multiplier of 1.0 does not
        // lengthen it.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        strReq.setRetryPolicy(policy);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "advertisement");
    }

}
