/*
 * Shows the user's profile screen: a toolbar with a fixed title, a gender-based icon and a back
 * button, two swipeable tabs for the information and performance fragments, and a bottom ad strip.
 * onCreate builds the views and then, unless the stored "PREMIUM" flag is true, either loads a
 * configured banner image into the bottom image view or requests a Mobile Ads banner whose events
 * are counted in default shared preferences. Showing or tapping the configured image sends a form
 * POST through LogAdvertisement, and a tap also opens the configured navigation URL through
 * Navigate.
 */
package com.dorvotor.rer.shortcasesinmedicine.userprofile;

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
import com.dorvotor.rer.shortcasesinmedicine.database.RegistrationUtilDAO;
import com.dorvotor.rer.shortcasesinmedicine.objects.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class user_profile_activity extends AppCompatActivity implements View.OnClickListener{


    TextView txtTitle;
    ImageView imgicon;
    ImageView imgback;
    /**
     * Bottom image used for the configured banner; onClick matches it by reference to decide when
     * to navigate.
     */
    ImageView img_bottom;


    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Local registration store, read for the user's gender and for the email and hash sent with
     * each advertisement log.
     */
    RegistrationUtilDAO regdao;
    private AdView mAdView;

    /**
     * Keeps fragments and tab titles in two parallel lists, so index i of one always matches index
     * i of the other as long as pages are added only through addFrag.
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

        /**
         * Call before the adapter is attached: ViewPager raises an error if getCount changes
         * without notifyDataSetChanged.
         */
        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        /**
         * TabLayout.setupWithViewPager reads this to label each tab, so titles follow the order
         * pages were added.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile_layout);

        // The completion callback is empty, and the later loadAd call does not wait for
        // initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });


        regdao = new RegistrationUtilDAO(this);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("Personal Profile");
        imgback = (ImageView) findViewById(R.id.imgback);
        imgback.setOnClickListener(this);

        User currUser = regdao.GetUser();

        imgicon = (ImageView)findViewById(R.id.imgicon);
        // Only the exact string "Female" selects the female icon; any other value, including
        // "female" in a different case, gets the male icon.
        if(currUser.GetGender().equals("Female")){
            imgicon.setImageResource(R.drawable.toolbar_female);
        }
        else{
            imgicon.setImageResource(R.drawable.toolbar_male);
        }

        viewPager = (ViewPager) findViewById(R.id.pager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Page order fixes tab order: position 0 is "Information" and position 1 is
        // "Performances".
        adapter.addFrag(new user_info_fragment(), "Information");
        adapter.addFrag(new performance_fragment(), "Performances");
        viewPager.setAdapter(adapter);
        tabLayout = (TabLayout) findViewById(R.id.pager_header);
        tabLayout.setupWithViewPager(viewPager);

        img_bottom = (ImageView)findViewById(R.id.imageView);
        img_bottom.setOnClickListener(this);

        mAdView = (AdView)findViewById(R.id.adView);
        // A missing "PREMIUM" preference reads as false, so ads are shown by default.
        if(!GetPremium()) {
            // When the configured strip is enabled, the Mobile Ads banner is never requested; it
            // is requested only in the else branch.
            if (AppConfig.BOTTOM_AD_AVAILABLE) {
                if (isNetworkAvailable()) {
                    // The value "NA" counts as no image, matching the "NA" that LogAdvertisement
                    // sends for missing URLs.
                    if (AppConfig.BOTTOM_AD_IMAGE_URL != null && !AppConfig.BOTTOM_AD_IMAGE_URL.equals("NA") &&
                            AppConfig.BOTTOM_AD_IMAGE_URL.length() > 0) {
                        try {
                            String imgurl = AppConfig.BOTTOM_AD_IMAGE_URL;
                            // URLs of five characters or fewer are skipped without logging, so a
                            // value such as "abc" neither loads nor counts an impression.
                            if (imgurl.length() > 5) {
                                //image exists, so log the impression
                                LogAdvertisement("I", 3, AppConfig.BOTTOM_AD_IMAGE_URL, AppConfig.BOTTOM_AD_NAV_URL, "USER_PROFILE");
                                // No disk cache means the image is fetched again each time the
                                // screen opens; the placeholder shows while it loads.
                                Glide.with(getApplicationContext()).load(imgurl)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .placeholder(R.drawable.bottom_bar)
                                        .into(img_bottom);
                            }
                        } catch (Exception error) {
                            Log.e("error", error.getMessage());
                        }
                    }
                }
            } else {
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
                // Each callback reads a counter from default shared preferences, adds one and
                // commits it synchronously, so a key that has never been stored starts at 0 and
                // becomes 1.
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Code to be executed when an ad finishes loading.
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor edit = prefs.edit();
                        int loadcount = prefs.getInt("LOADED", 0);
                        edit.putInt("LOADED", loadcount + 1);
                        edit.commit();
                    }

                    @Override
                    public void onAdClosed() {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor edit = prefs.edit();
                        int closedcount = prefs.getInt("CLOSED", 0);
                        edit.putInt("CLOSED", closedcount + 1);
                        edit.commit();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor edit = prefs.edit();
                        // Only codes 0 to 3 have their own key; any other code reaches the commit
                        // with no change.
                        if (errorCode == 0) {
                            int failcount = prefs.getInt("FAIL_0", 0);
                            edit.putInt("FAIL_0", failcount + 1);
                        } else if (errorCode == 1) {
                            int failcount = prefs.getInt("FAIL_1", 0);
                            edit.putInt("FAIL_1", failcount + 1);
                        } else if (errorCode == 2) {
                            int failcount = prefs.getInt("FAIL_2", 0);
                            edit.putInt("FAIL_2", failcount + 1);
                        } else if (errorCode == 3) {
                            int failcount = prefs.getInt("FAIL_3", 0);
                            edit.putInt("FAIL_3", failcount + 1);
                        }
                        edit.commit();
                    }

                    @Override
                    public void onAdLeftApplication() {
                        // Code to be executed when the user has left the app.
                    }

                    @Override
                    public void onAdOpened() {
                        // Unlike the other callbacks, this one calls the superclass method before
                        // counting.
                        super.onAdOpened();

                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor edit = prefs.edit();
                        int failcount = prefs.getInt("OPENED", 0);
                        edit.putInt("OPENED", failcount + 1);
                        edit.commit();
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Views are compared by reference, so only these two fields trigger actions; other clicks
        // are ignored.
        if(v==imgback){
            finish();
        }
        else if(v==img_bottom){
            Navigate();
        }
    }

    /**
     * Reads the "PREMIUM" flag from default shared preferences, defaulting to false.
     */
    private Boolean GetPremium() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getBoolean("PREMIUM", false);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which gives false here
        // rather than an exception.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Needs a connection and a usable image URL, then a navigation URL longer than five
     * characters; the click is logged before the browser intent is started. Any exception,
     * including one from a null navigation URL or no activity able to handle the intent, is caught
     * and logged.
     */
    private void Navigate(){
        try {
            if (isNetworkAvailable()) {
                if(null!= AppConfig.BOTTOM_AD_IMAGE_URL && !AppConfig.BOTTOM_AD_IMAGE_URL.equals("NA") &&
                        AppConfig.BOTTOM_AD_IMAGE_URL.length()>0 ) {
                    if(AppConfig.BOTTOM_AD_NAV_URL.length()>5){
                        //image exists, so log the click
                        LogAdvertisement("C", 3, AppConfig.BOTTOM_AD_IMAGE_URL, AppConfig.BOTTOM_AD_NAV_URL,"USER_PROFILE");
                        String navURL = AppConfig.BOTTOM_AD_NAV_URL;
                        Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( navURL ) );
                        startActivity( intent );
                    }
                }
            }
        }
        catch(Exception error){Log.e("error",error.getMessage());}
    }

    /**
     * Sends a fire-and-forget POST to the configured info URL; both listeners ignore the result,
     * so a failed log is never retried beyond the policy below or reported.
     */
    private void LogAdvertisement(final String impression_click,final int adunit, final String imageurl, final String navurl, final String comment){
        //create the request
        StringRequest strreq = new StringRequest(Request.Method.POST, AppConfig.URL_GET_INFO, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //don't need to do anything here
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //don't need to do anything here
            }
        }) {
            // Volley calls this when it builds the request body, so the email and hash are read
            // from the store at send time, not when LogAdvertisement is called.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to server side
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", regdao.GetEmail());
                params.put("hash", regdao.GetHash());
                // Only "I" is tagged an impression; any other value, such as the "C" from
                // Navigate, is tagged a click.
                if(impression_click.equals("I")) {
                    params.put("tag", "ADVERTISEMENT_IMPRESSION");
                }
                else{
                    params.put("tag", "ADVERTISEMENT_CLICK");
                }
                params.put("ad_unit",String.valueOf(adunit));
                // Null or empty URLs are sent as "NA", so the server always receives both keys.
                if(null!=imageurl && imageurl.length()>0) {
                    params.put("imageURL", imageurl);
                }
                else{
                    params.put("imageURL", "NA");
                }
                if(null!=navurl && navurl.length()>0) {
                    params.put("navURL", navurl);
                }
                else{
                    params.put("navURL","NA");
                }
                params.put("comment",comment);
                return params;
            }
        };
        // 8000 ms timeout with one retry; with the default backoff multiplier of 1, the retry's
        // timeout grows to 8000 + 8000 × 1 = 16000 ms.
        strreq.setRetryPolicy(new DefaultRetryPolicy(
                8000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strreq, "advertisement");
    }


}
