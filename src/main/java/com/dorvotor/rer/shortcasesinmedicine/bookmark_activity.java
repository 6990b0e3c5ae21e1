/*
 * Lists the user's bookmarked cases and opens a tapped case in the detail screen. For users
 * without the premium flag, it also shows either a house image ad in the bottom bar or a Google
 * banner. onCreate loads the bookmarks through GetBookMarkCases, which fills the name and
 * drawable-id lists the adapter is built from. The click handler indexes bookmarkLst by row
 * position, so that list must stay in the adapter's row order. Impressions and clicks on the house
 * ad are posted to the server by LogAdvertisement through the shared Volley queue, while banner
 * events are counted in the default shared preferences.
 */
package com.dorvotor.rer.shortcasesinmedicine;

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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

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
import com.dorvotor.rer.shortcasesinmedicine.adapters.CustomListAdapter;
import com.dorvotor.rer.shortcasesinmedicine.app.AppConfig;
import com.dorvotor.rer.shortcasesinmedicine.app.AppController;
import com.dorvotor.rer.shortcasesinmedicine.database.AppUtilDAO;
import com.dorvotor.rer.shortcasesinmedicine.objects.SubCase;
import com.dorvotor.rer.shortcasesinmedicine.topics.common.technique_activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class bookmark_activity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = bookmark_activity.class.getSimpleName();
    TextView txtTitle;
    ImageView imgback, imgicon, img_bottom;
    ListView listView;
    List<String> itemLst = new ArrayList<String>();
    List<Integer> imgLst = new ArrayList<Integer>();
    private CustomListAdapter adapter;
    private List<SubCase> bookmarkLst = new ArrayList<>();
    AppUtilDAO dao;
    private AdView mAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookmark_layout);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // FLAG_SECURE blocks screenshots and screen recording of this window and hides its content
        // in the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        dao =new AppUtilDAO(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        txtTitle=(TextView)findViewById(R.id.txtTitle);
        txtTitle.setText("My Favourite Cases");
        imgicon=(ImageView)findViewById(R.id.imgicon);
        imgicon.setImageResource(R.drawable.fav);
        imgback=(ImageView)findViewById(R.id.imgback);
        imgback.setOnClickListener(this);
        listView=(ListView)findViewById(R.id.lstView);
        // This must run before setAdapter, because it is what creates adapter; reversing the two
        // lines would hand the list a null adapter.
        GetBookMarkCases();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,int position, long id)
            {
                Intent in = new Intent(getApplicationContext(), technique_activity.class);
                // The row position is used directly as an index into bookmarkLst, which holds
                // because the adapter rows were built from that list in the same order.
                in.putExtra("CASE_ID", bookmarkLst.get(position).getCaseId());
                in.putExtra("SUBCASE_ID", bookmarkLst.get(position).getSubCaseId());
                startActivity(in);
            }
        });

        mAdView = (AdView) findViewById(R.id.adView);
        img_bottom = (ImageView) findViewById(R.id.imageView);
        img_bottom.setOnClickListener(this);
        // PREMIUM defaults to false, so a user with no stored flag gets the ad branch.
        if (!GetPremium()) {

            if (AppConfig.BOTTOM_AD_AVAILABLE) {
                // The house ad needs a connection and an image URL that is not null, not "NA" and
                // not empty. The inner check also requires more than 5 characters, so a URL such
                // as "a.png" (length 5) loads nothing and logs no impression.
                if ((isNetworkAvailable()) && (AppConfig.BOTTOM_AD_IMAGE_URL != null) &&
                        (!AppConfig.BOTTOM_AD_IMAGE_URL.equals("NA")) && AppConfig.BOTTOM_AD_IMAGE_URL.length() > 0) {
                    try {
                        String url = AppConfig.BOTTOM_AD_IMAGE_URL;
                        if (url.length() > 5) {
                            // The impression is logged before Glide starts loading, so it is
                            // counted even if the image later fails to load. The values 3 and
                            // "FAV" are sent as they are.
                            LogAdvertisement("I", 3, AppConfig.BOTTOM_AD_IMAGE_URL, AppConfig.BOTTOM_AD_NAV_URL, "FAV");
                            // DiskCacheStrategy.NONE makes Glide fetch the image over the network
                            // instead of reusing a disk copy. The bottom_bar drawable is shown
                            // until the load completes.
                            Glide.with(getApplicationContext()).load(url)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .placeholder(R.drawable.bottom_bar)
                                    .into(img_bottom);
                        }
                    } catch (Exception ex) {
                        Log.e("error",ex.getMessage());
                    }
                }
            }
            else {
                //Load Google banner
                AdRequest adRequest = new AdRequest.Builder().build();
                // The Google banner is requested only when BOTTOM_AD_AVAILABLE is false and the
                // user is not premium. The listener is attached right after loadAd.
                mAdView.loadAd(adRequest);
                mAdView.setAdListener(new AdListener() {

                    @Override
                    public void onAdLoaded() {
                        // Each callback reads its counter, adds one and commits, for example
                        // LOADED going from 4 to 5. commit writes synchronously on the calling
                        // thread.
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        int loaded = prefs.getInt("LOADED", 0);
                        editor.putInt("LOADED",loaded+1);
                        editor.commit();
                     }
                    @Override
                    public void onAdClosed() {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        int closed = prefs.getInt("CLOSED", 0);
                        editor.putInt("CLOSED",closed+1);
                        editor.commit();
                     }
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        // Error codes 0 to 3 each get their own counter. Any other code reaches
                        // commit with an empty edit and changes nothing.
                        if (errorCode==0)       {
                            int failed = prefs.getInt("FAIL_0", 0);
                            editor.putInt("FAIL_0",failed+1);
                        }
                        else if (errorCode==1)       {
                            int failed = prefs.getInt("FAIL_1", 0);
                            editor.putInt("FAIL_1",failed+1);
                        }
                        else if (errorCode==2)       {
                            int failed = prefs.getInt("FAIL_2", 0);
                            editor.putInt("FAIL_2",failed+1);
                        }
                        else if (errorCode==3)       {
                            int failed = prefs.getInt("FAIL_3", 0);
                            editor.putInt("FAIL_3",failed+1);
                        }
                        editor.commit();
                    }
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        int opened = prefs.getInt("OPENED", 0);
                        editor.putInt("OPENED",opened+1);
                        editor.commit();
                    }
                    @Override
                    public void onAdLeftApplication() {
                    }
                });
            }
        }
    }

    /**
     * Replaces bookmarkLst with the DAO's result, then appends each case's name and drawable id to
     * itemLst and imgLst in the same order. Those two lists are appended to, never cleared, so a
     * second call would duplicate rows. getIdentifier returns 0 when no drawable matches the
     * stored image name.
     */
    private void GetBookMarkCases()
    {
        //Populate adapters
        bookmarkLst = dao.GetBookMarkCases();
        for (SubCase sc:bookmarkLst)
        {
            itemLst.add(sc.getSubCaseName());
            Log.d(sc.getSubCaseName(),sc.getImageId());
            imgLst.add(getResources().getIdentifier(sc.getImageId(),"drawable",getPackageName()));
        }
        // The adapter receives array snapshots of the two lists, so later changes to itemLst or
        // imgLst do not reach it.
        adapter =new CustomListAdapter(this, itemLst.toArray(new String[0]), imgLst.toArray(new Integer[0]),0);
    }
    @Override
    public void onClick(View v) {
         // Views are compared by reference against the two fields that registered this listener in
         // onCreate.
         if (v==imgback)
        {
            this.finish();
        }
        else if (v==img_bottom)
        {
            Navigate();
        }

    }
    private Boolean GetPremium(){
        Boolean premium;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        premium = prefs.getBoolean("PREMIUM",false);
        return premium;
    }
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which is treated as
        // offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    /**
     * Repeats the image-URL checks from onCreate and also requires a navigation URL longer than 5
     * characters. It logs the click before launching an ACTION_VIEW intent. If no app can open the
     * URL, startActivity throws, and the catch below logs the error instead of crashing.
     */
    private void Navigate()
    {
        try {
            //Log Click
            if ((isNetworkAvailable()) && (AppConfig.BOTTOM_AD_IMAGE_URL != null) &&
                    (!AppConfig.BOTTOM_AD_IMAGE_URL.equals("NA")) && AppConfig.BOTTOM_AD_IMAGE_URL.length() > 0
                    && AppConfig.BOTTOM_AD_NAV_URL.length() > 5) {
                LogAdvertisement("C", 3, AppConfig.BOTTOM_AD_IMAGE_URL,AppConfig.BOTTOM_AD_NAV_URL, "FAV");
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.BOTTOM_AD_NAV_URL));
                startActivity(i);
            }
        }
        catch (Exception ex)         {
            Log.e("error",ex.getMessage());
        }
    }
    /**
     * Sends a fire-and-forget POST to AppConfig.URL_GET_INFO. Both listeners are empty, so the
     * server's response and any network error are ignored, and a failed log never affects the
     * screen.
     */
    private void LogAdvertisement(final String action, final int ad_unit, final String imageURL, final String navURL,
                       final String comment) {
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
                // Posting advertisement parameters
                Map<String, String> params = new HashMap<String, String>();
                // Volley calls getParams when it builds the request body, so the email and hash
                // are read from the DAO at send time, not when LogAdvertisement is called.
                params.put("email", dao.GetEmail());
                params.put("hash", dao.GetHash());
                // Only "I" is reported as an impression; any other action string, including "C"
                // from Navigate, is tagged as a click.
                if (action.equals("I"))         {
                    params.put("tag", "ADVERTISEMENT_IMPRESSION");
                }
                else         {
                    params.put("tag", "ADVERTISEMENT_CLICK");
                }
                params.put("ad_unit", String.valueOf(ad_unit));
                // A null or empty image or navigation URL is sent as "NA", so both keys are always
                // present in the form body.
                if (imageURL!=null && imageURL.length()>0)         {
                    params.put("imageURL", imageURL);
                }
                else         {
                    params.put("imageURL", "NA");
                }
                if (navURL!=null && navURL.length()>0)         {
                    params.put("navURL", navURL);

                }
                else
                {
                    params.put("navURL", "NA");
                }
                params.put("comment", comment);
                return params;
            }

        };
        // The first attempt times out after 8000 ms. DefaultRetryPolicy adds timeout × backoff on
        // each retry, so with the default multiplier of 1 the retry waits 16000 ms.
        int socketTimeout = 8000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }



}
