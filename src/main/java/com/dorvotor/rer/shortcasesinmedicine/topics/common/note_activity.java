/*
 * Lets the user edit and save a free-text note for one case and subcase pair. onCreate reads
 * CASE_ID and SUBCASE_ID from the launching intent, then uses them to fill the title, the icon and
 * the editor through the DAOs, and routes every tap to onClick. Save writes the editor text back
 * through NoteUtilDAO and finishes; Cancel and back finish without writing. For non-premium users
 * it shows either a configured image banner, logging an impression on load and a click before
 * opening its link, or a Mobile Ads banner whose lifecycle events are counted in default
 * SharedPreferences.
 */
package com.dorvotor.rer.shortcasesinmedicine.topics.common;

import android.app.ActionBar;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.dorvotor.rer.shortcasesinmedicine.R;
import com.dorvotor.rer.shortcasesinmedicine.app.AppConfig;
import com.dorvotor.rer.shortcasesinmedicine.app.AppController;
import com.dorvotor.rer.shortcasesinmedicine.database.AppUtilDAO;
import com.dorvotor.rer.shortcasesinmedicine.database.NoteUtilDAO;
import com.dorvotor.rer.shortcasesinmedicine.database.RegistrationUtilDAO;

import java.util.HashMap;
import java.util.Map;

public class note_activity extends AppCompatActivity implements View.OnClickListener {
    private AppUtilDAO dao;
    private NoteUtilDAO notedao;
    private ActionBar actionBar;
    TextView txtTitle;
    ImageView imgicon;
    ImageView imgback;
    RelativeLayout layoutbtnCancel;
    RelativeLayout layoutbtnSave;
    EditText txtnotes;
    Button btnSave;
    Button btnCancel;
    /**
     * Stays -1 only when the intent carries no extras at all; if extras exist but a key is
     * missing, Bundle.getInt returns 0 instead.
     */
    int caseId = -1;
    int subcaseId = -1;
    ImageView img_bottom;
    private AdView mAdView;
    RegistrationUtilDAO regdao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_layout);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        //database
        dao = new AppUtilDAO(this);
        notedao = new NoteUtilDAO(this);

        // Both ids must be set here, before the title, icon and note lookups below, because those
        // reads use them.
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            caseId = extras.getInt("CASE_ID");
            subcaseId = extras.getInt("SUBCASE_ID");
        }

        //toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //title
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        // The title is "Notes:" joined directly to the subcase name, with no space between them.
        txtTitle.setText("Notes:" + dao.getSubCaseName(caseId, subcaseId));
        imgicon = (ImageView) findViewById(R.id.imgicon);
        // The drawable is looked up by the name the DAO returns, so the icon depends on that
        // string matching a drawable resource in this package.
        int imgId1 = getResources().getIdentifier(dao.getCaseImageWhite(caseId), "drawable", getPackageName());
        imgicon.setImageResource(imgId1);
        imgback = (ImageView) findViewById(R.id.imgback);
        imgback.setOnClickListener(this);

        //buttons
        layoutbtnSave=(RelativeLayout) findViewById(R.id.layoutbtnSave);
        layoutbtnCancel=(RelativeLayout) findViewById(R.id.layoutbtnCancel);

        btnSave = (Button) findViewById(R.id.btnSave);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        txtnotes = (EditText) findViewById(R.id.txtnotes);

        layoutbtnSave.setOnClickListener(this);
        layoutbtnCancel.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // Prefills the editor with the stored note, so Save writes back an edited copy of it
        // rather than starting from blank text.
        txtnotes.setText(notedao.GetNote(caseId,subcaseId));

        //bottom ad
        img_bottom = (ImageView) findViewById(R.id.imageView);
        img_bottom.setOnClickListener(this);
        mAdView = (AdView)this.findViewById(R.id.adView);

        // A missing PREMIUM flag counts as non-premium. When BOTTOM_AD_AVAILABLE is true, only the
        // custom image path runs, and if its checks fail no banner of either kind is loaded.
        if (!GetPremium()) {
            if (AppConfig.BOTTOM_AD_AVAILABLE) {
                // Filters out a null, empty or "NA" URL. The inner length check then also rejects
                // short values: for example, "abc" passes here but fails length > 5.
                if ((isNetworkAvailable() && AppConfig.BOTTOM_AD_IMAGE_URL != null && !AppConfig.BOTTOM_AD_IMAGE_URL.equals("NA") && AppConfig.BOTTOM_AD_IMAGE_URL.length() > 0)) {
                    try {
                        String url1 = AppConfig.BOTTOM_AD_IMAGE_URL;
                        if (url1.length() > 5) {
                            //impression
                            LogAdvertisement("I", 3, AppConfig.BOTTOM_AD_IMAGE_URL, AppConfig.BOTTOM_AD_NAV_URL, "NOTE");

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

                // Each callback reads a counter from default SharedPreferences, adds one and
                // commits. The counters start at 0 when absent and are shared by any screen using
                // the same keys.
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
                        // commit() writes synchronously on the calling thread, so the new count is
                        // on disk before the callback returns.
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

                        // Only error codes 0 to 3 have their own FAIL_n counter; any other code
                        // falls through the switch and is not recorded.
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

    @Override
    public void onClick(final View v) {
        // Views are matched by identity. Each Button and its surrounding layout trigger the same
        // action, so a tap on either one saves or cancels.
        if (v == imgback) {
            finish();
        }
        else if (v==btnSave ||  v==layoutbtnSave) {
            //get note
            String nte=txtnotes.getText().toString();

            //save note
            notedao.AddNote(caseId,subcaseId,nte);

            finish();
        }
        else if (v==btnCancel || v==layoutbtnCancel) {
            finish();
        }
        else if (v == img_bottom) {
            Navigate();
        }
    }


    /**
     * Returns false when the PREMIUM key has never been written.
     */
    private Boolean GetPremium() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean premium = prefs.getBoolean("PREMIUM",false);
        return premium;
    }
    /**
     * Returns true only when there is an active network and it reports as connected; with no
     * active network, getActiveNetworkInfo yields null and the result is false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void Navigate() {
        try {
            // Repeats the image-URL checks from onCreate and also requires a navigation URL longer
            // than 5 characters. Any exception, including one from a null nav URL, is caught and
            // logged.
            if ((isNetworkAvailable() && AppConfig.BOTTOM_AD_IMAGE_URL != null && !AppConfig.BOTTOM_AD_IMAGE_URL.equals("NA") && AppConfig.BOTTOM_AD_IMAGE_URL.length() > 0 && AppConfig.BOTTOM_AD_NAV_URL.length() > 5)) {
                //click
                LogAdvertisement("C", 3, AppConfig.BOTTOM_AD_IMAGE_URL, AppConfig.BOTTOM_AD_NAV_URL, "NOTE");
                //go to URL
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.BOTTOM_AD_NAV_URL));
                startActivity(intent);
            }
        } catch (Exception ex) {
            Log.e("error", ex.getMessage());
        }
    }

    /**
     * Sends a POST to URL_GET_INFO without waiting for the result. Both response listeners are
     * empty, so success and failure are ignored.
     */
    private void LogAdvertisement(final String action, final int ad_unit, final String imageURL, final String navURL, final String comment) {
        // regdao is read later, inside getParams, when Volley builds the request body, so it must
        // be assigned before the request is queued.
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
                // "I" is reported as an impression; any other action string is reported as a
                // click.
                if (action.equals("I")) {
                    params.put("tag", "ADVERTISEMENT_IMPRESSION");
                }
                else {
                    params.put("tag", "ADVERTISEMENT_CLICK");
                }
                params.put("ad_unit", String.valueOf(ad_unit));
                // A null or empty URL is sent as "NA", so the server always receives both URL
                // keys.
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
        // 8000 ms timeout with one retry; the 1.0 backoff multiplier keeps the retry at the same
        // 8000 ms.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        strReq.setRetryPolicy(policy);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "advertisement");
    }
}
