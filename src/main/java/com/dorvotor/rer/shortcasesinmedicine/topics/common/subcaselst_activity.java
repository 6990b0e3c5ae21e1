/*
 * Shows the sub-cases of one case, chosen by the CASE_ID extra, as a tappable list. Tapping a row
 * opens technique_activity when that row is available, offered or a promotion, and otherwise shows
 * a premium toast. onCreate reads the case's title, icon and sub-cases through AppUtilDAO. For
 * non-premium users it then fills the bottom area with either a locally configured image ad from
 * AppConfig or an AdMob banner. Ad events are tallied as counters in default SharedPreferences,
 * and LogAdvertisement posts image-ad impressions and clicks to the server through Volley. Coming
 * back from a sub-case passes through onResume, which may load and show a full-screen interstitial
 * depending on the load_adz flag set in StartActivity.
 */
package com.dorvotor.rer.shortcasesinmedicine.topics.common;

import android.app.ProgressDialog;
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.dorvotor.rer.shortcasesinmedicine.R;
import com.dorvotor.rer.shortcasesinmedicine.adapters.CustomCaseListAdapter;
import com.dorvotor.rer.shortcasesinmedicine.app.AppConfig;
import com.dorvotor.rer.shortcasesinmedicine.app.AppController;
import com.dorvotor.rer.shortcasesinmedicine.database.AppUtilDAO;
import com.dorvotor.rer.shortcasesinmedicine.database.RegistrationUtilDAO;
import com.dorvotor.rer.shortcasesinmedicine.objects.SubCase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity that listens for clicks on its back arrow and its bottom image; both are routed through
 * the single onClick method.
 */
public class subcaselst_activity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = subcaselst_activity.class.getSimpleName();
    /**
     * Sub-cases loaded from the database for caseId; row positions from the list view index into
     * this list when a row is tapped.
     */
    private List<SubCase> subcaseLst = new ArrayList<SubCase>();
    /**
     * List handed to the adapter; GetSubCases appends the same SubCase objects in the same order
     * as subcaseLst, so positions match between the two as long as GetSubCases runs once.
     */
    private List<SubCase> tempsubcaseLst = new ArrayList<SubCase>();
    ListView listView;
    private CustomCaseListAdapter adapter;
    AppUtilDAO dao;
    TextView txtTitle;
    /**
     * Stays 0 when the activity is started without extras.
     */
    private int caseId;
    private ProgressDialog pDialog;
    ImageView imgback;
    ImageView imgicon;

    ImageView img_bottom;
    RegistrationUtilDAO regdao;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    /**
     * Set when a sub-case screen is opened and consumed by onResume, so the interstitial is tried
     * only after coming back from it, not on the first resume after onCreate.
     */
    boolean load_adz = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subcaselst_layout);

        // Starts the Mobile Ads SDK; the completion callback is empty, so nothing below waits for
        // initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // FLAG_SECURE keeps the window out of screenshots and screen recordings and shows it blank
        // in the recent-apps view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            caseId = extras.getInt("CASE_ID");
        }

        dao = new AppUtilDAO(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        // The title and icon both come from the case row of caseId; getIdentifier turns the stored
        // drawable name into a resource id and returns 0 when no drawable has that name.
        txtTitle.setText(dao.getCaseDesc(caseId));
        imgicon = (ImageView) findViewById(R.id.imgicon);
        int img_id = getResources().getIdentifier(dao.getCaseImageWhite(caseId), "drawable", getPackageName());
        imgicon.setImageResource(img_id);
        imgback = (ImageView) findViewById(R.id.imgback);
        imgback.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lstView);
        // Must run before setAdapter because GetSubCases is what creates the adapter; swapping the
        // two lines would pass null to the list view.
        GetSubCases(caseId);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // A row opens if any one of the three flags is true; for example, a sub-case that
                // is neither available nor offered but is a promotion still opens.
                if (subcaseLst.get(position).getIsAvailable() || subcaseLst.get(position).getOffered() ||
                subcaseLst.get(position).getIsPromotion())
                    StartActivity(position);
                else
                    ShowToast("Only Available on Premium Version", R.drawable.premium_black);
            }
        });

        //ad items
        img_bottom = (ImageView) findViewById(R.id.imageView);
        img_bottom.setOnClickListener(this);
        mAdView = findViewById(R.id.adView);
        // Ads show only when the PREMIUM preference is false, which is also the default when it
        // was never set. With BOTTOM_AD_AVAILABLE the app's own image ad is used and the AdMob
        // banner is never requested; otherwise the banner is loaded.
        if (!GetPremium()) {
            //if admob not available, then show local advertisements
            if (AppConfig.BOTTOM_AD_AVAILABLE) {
                // The image ad needs a connection and a URL that is non-null, not "NA" and not
                // empty; when any check fails, the image view keeps whatever its layout sets.
                if (isNetworkAvailable() && AppConfig.BOTTOM_AD_IMAGE_URL != null && !AppConfig.BOTTOM_AD_IMAGE_URL.equals("NA") &&
                        AppConfig.BOTTOM_AD_IMAGE_URL.length() > 0) {
                    // Load the image using Glide
                    try {
                        String url_string = AppConfig.BOTTOM_AD_IMAGE_URL;
                        // URLs of five characters or fewer are ignored. The impression is logged
                        // before Glide starts, so it is counted even if the image then fails to
                        // load.
                        if (url_string.length() > 5) {
                            LogAdvertisement("I",
                                    3,
                                    AppConfig.BOTTOM_AD_IMAGE_URL,
                                    AppConfig.BOTTOM_AD_NAV_URL,
                                    "SUBCASE_LIST");
                            // Disk caching is off, so the image is fetched again each time the
                            // screen opens; bottom_bar is shown until it arrives.
                            Glide
                                    .with(getApplicationContext())
                                    .load(url_string)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .placeholder(R.drawable.bottom_bar)
                                    .into(img_bottom);
                        }
                    } catch (Exception ex) {
                        Log.e("error", ex.getMessage());
                    }
                }
            } else {
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
                // Each callback adds one to a counter in default SharedPreferences; the
                // interstitial listener in LoadFullAd uses the same keys, so both ad types add
                // into the same totals.
                mAdView.setAdListener(new AdListener() {

                    @Override
                    public void onAdLoaded() {
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = pref.edit();
                        // Read-then-write increment: a stored LOADED of 4 becomes 5, and a missing
                        // key starts from 0.
                        int value = pref.getInt("LOADED", 0);
                        editor.putInt("LOADED", value + 1);
                        editor.commit();
                    }

                    @Override
                    public void onAdClosed() {
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = pref.edit();
                        int value = pref.getInt("CLOSED", 0);
                        editor.putInt("CLOSED", value + 1);
                        editor.commit();
                    }

                    @Override
                    public void onAdFailedToLoad(int error) {
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = pref.edit();
                        // Only error codes 0 to 3 have a counter; any other code still reaches
                        // commit but changes nothing.
                        if (error == 0) {
                            int value = pref.getInt("FAIL_0", 0);
                            editor.putInt("FAIL_0", value + 1);
                        } else if (error == 1) {
                            int value = pref.getInt("FAIL_1", 0);
                            editor.putInt("FAIL_1", value + 1);
                        } else if (error == 2) {
                            int value = pref.getInt("FAIL_2", 0);
                            editor.putInt("FAIL_2", value + 1);
                        } else if (error == 3) {
                            int value = pref.getInt("FAIL_3", 0);
                            editor.putInt("FAIL_3", value + 1);
                        }
                        editor.commit();
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = pref.edit();
                        int value = pref.getInt("OPENED", 0);
                        editor.putInt("OPENED", value + 1);
                        editor.commit();
                    }
                });
            }
        }
    }

    /**
     * Builds a toast from custom_toast_view with the given icon and message; the layout is
     * inflated with no parent because the toast owns the view.
     */
    private void ShowToast(String message, int resId) {
        LayoutInflater inflater = getLayoutInflater();

        View toastLayout = inflater.inflate(R.layout.custom_toast_view, null);

        Toast toast = new Toast(getBaseContext());

        TextView text = (TextView) toastLayout.findViewById(R.id.txtToastText);

        ImageView img = (ImageView) toastLayout.findViewById(R.id.imgToastImage);
        img.setImageResource(resId);

        text.setText(message);

        toast.setView(toastLayout);

        toast.setDuration(Toast.LENGTH_SHORT);

        toast.show();

    }

    /**
     * subcateNo is the zero-based list position while the extra is one-based, so tapping the first
     * row sends SUBCASE_ID 1. CASE_ID is passed through unchanged.
     */
    private void StartActivity(int subcateNo) {
        load_adz = true;
        Intent intent = new Intent(this, technique_activity.class);
        intent.putExtra("CASE_ID", caseId);
        intent.putExtra("SUBCASE_ID", subcateNo + 1);
        startActivity(intent);
    }

    private void GetSubCases(int cateId) {
        // Replaces subcaseLst with the database result but only appends to tempsubcaseLst,
        // resolving each SubCase's drawable name to a resource id along the way.
        subcaseLst = dao.GetSubCases(cateId);
        for (SubCase s : subcaseLst) {
            int img_id = getResources().getIdentifier(s.getImageId(), "drawable", getPackageName());
            s.setImageResourceId(img_id);
            tempsubcaseLst.add(s);
        }
        adapter = new CustomCaseListAdapter(this, tempsubcaseLst, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag first means each opened sub-case leads to at most one interstitial
        // attempt.
        if (load_adz) {
            load_adz = false;
            LoadFullAd();
        }
    }

    /**
     * Shows only once loading has finished; it is called from onAdLoaded, so the ad appears as
     * soon as it is ready.
     */
    private void showInterstitial() {
        // Show the ad if it's ready.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    private Boolean GetAdmobFullScreenADz() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // ADMOB_FULL defaults to false, so interstitials stay off until something stores true.
        boolean admob_full = pref.getBoolean("ADMOB_FULL", false);
        return admob_full;
    }

    /**
     * Runs only for non-premium users with ADMOB_FULL set. A new InterstitialAd is built on every
     * call and replaces the one previously held in mInterstitialAd.
     */
    private void LoadFullAd() {
        if (!GetPremium() && GetAdmobFullScreenADz()) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.full_screen_ad));
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
            mInterstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    // The ad is shown right away on load, while this activity is in the foreground
                    // after returning from a sub-case.
                    showInterstitial();
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = pref.edit();
                    int value = pref.getInt("LOADED", 0);
                    editor.putInt("LOADED", value + 1);
                    editor.commit();
                }

                @Override
                public void onAdClosed() {
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = pref.edit();
                    int value = pref.getInt("CLOSED", 0);
                    editor.putInt("CLOSED", value + 1);
                    editor.commit();
                }

                @Override
                public void onAdFailedToLoad(int error) {
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = pref.edit();
                    if (error == 0) {
                        int value = pref.getInt("FAIL_0", 0);
                        editor.putInt("FAIL_0", value + 1);
                    } else if (error == 1) {
                        int value = pref.getInt("FAIL_1", 0);
                        editor.putInt("FAIL_1", value + 1);
                    } else if (error == 2) {
                        int value = pref.getInt("FAIL_2", 0);
                        editor.putInt("FAIL_2", value + 1);
                    } else if (error == 3) {
                        int value = pref.getInt("FAIL_3", 0);
                        editor.putInt("FAIL_3", value + 1);
                    }
                    editor.commit();
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = pref.edit();
                    int value = pref.getInt("OPENED", 0);
                    editor.putInt("OPENED", value + 1);
                    editor.commit();
                }
            });

        }
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity because both clickable images share this listener.
        if (v == imgback) {
            this.finish();
        } else if (v == img_bottom) {
            Navigate();
        }
    }

    /**
     * Reads PREMIUM from default SharedPreferences and returns false when the key is absent.
     */
    private Boolean GetPremium() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean premium = pref.getBoolean("PREMIUM", false);
        return premium;
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // Returns true only when an active network exists and reports itself connected; with no
        // active network the result is false.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void Navigate() {
        try {
            // Uses the same image-URL test as onCreate, so a click opens a link only when the
            // image ad would have been loaded; the nav URL must then be longer than five
            // characters.
            if (isNetworkAvailable() && AppConfig.BOTTOM_AD_IMAGE_URL != null && !AppConfig.BOTTOM_AD_IMAGE_URL.equals("NA") &&
                    AppConfig.BOTTOM_AD_IMAGE_URL.length() > 0) {
                if (AppConfig.BOTTOM_AD_NAV_URL.length() > 5) {
                    //first log this
                    LogAdvertisement("C",
                            3,
                            AppConfig.BOTTOM_AD_IMAGE_URL,
                            AppConfig.BOTTOM_AD_NAV_URL,
                            "SUBCASE_LIST");
                    // ACTION_VIEW lets the system pick an app for the URL; failures, such as no
                    // app being able to open it, are caught and logged below instead of ending the
                    // activity.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(AppConfig.BOTTOM_AD_NAV_URL)));
                }
            }
        } catch (Exception ex) {
            Log.e("error", ex.getMessage());
        }

    }

    private void LogAdvertisement(final String action,
                                  final int ad_unit,
                                  final String imageURL,
                                  final String navURL,
                                  final String comment) {
        // Stored in a field because getParams reads the email and hash from it later, when Volley
        // sends the request.
        regdao = new RegistrationUtilDAO(this);

        // Fire-and-forget POST: both listeners are empty, so the server's reply and any error are
        // ignored and nothing on screen changes.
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
                // Posting params to  url
                Map<String, String> map = new HashMap<String, String>();
                map.put("email", regdao.GetEmail());
                map.put("hash", regdao.GetHash());
                // Any action other than "I" is sent as a click, so the "C" from Navigate maps to
                // ADVERTISEMENT_CLICK.
                if (action.equals("I"))
                    map.put("tag", "ADVERTISEMENT_IMPRESSION");
                else
                    map.put("tag", "ADVERTISEMENT_CLICK");
                //add params
                map.put("ad_unit", String.valueOf(ad_unit));
                // Null or empty URLs are sent as "NA", the same marker the ad checks treat as no
                // URL.
                if (imageURL != null && imageURL.length() > 0)
                    map.put("imageURL", imageURL);
                else
                    map.put("imageURL", "NA");
                if (navURL != null && navURL.length() > 0)
                    map.put("navURL", navURL);
                else
                    map.put("navURL", "NA");
                map.put("comment", comment);
                return map;
            }

        };

        // Each attempt waits up to 8000 ms, with Volley's default retry count and backoff
        // multiplier.
        int socketTimeout = 8000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "advertisement");
    }
}
