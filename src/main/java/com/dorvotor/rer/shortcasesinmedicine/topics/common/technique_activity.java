/*
 * Shows one subcase of a case as a screen with six icon tabs, each swapping a content fragment
 * into a single frame, plus toolbar actions for bookmarking and notes and a bottom advertising
 * strip. onCreate reads CASE_ID and SUBCASE_ID from the launching intent, fills the title and case
 * icon from AppUtilDAO, routes every tab icon and the back and banner images to the one onClick
 * handler, and selects the first tab. onClick stores the chosen tab in menuIndex, and
 * LoadHomeFragment posts a transaction that reads menuIndex through GetHomeFragment when it runs.
 * For non-premium users the bottom area shows either a configured image banner, whose impressions
 * and clicks LogAdvertisement reports to a server, or a Mobile Ads banner whose events are counted
 * in default shared preferences.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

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
import com.dorvotor.rer.shortcasesinmedicine.R;
import com.dorvotor.rer.shortcasesinmedicine.app.AppConfig;
import com.dorvotor.rer.shortcasesinmedicine.app.AppController;
import com.dorvotor.rer.shortcasesinmedicine.database.AppUtilDAO;
import com.dorvotor.rer.shortcasesinmedicine.database.RegistrationUtilDAO;
import com.dorvotor.rer.shortcasesinmedicine.fragments.approch_fragment;
import com.dorvotor.rer.shortcasesinmedicine.fragments.examination_fragment;
import com.dorvotor.rer.shortcasesinmedicine.fragments.faq_fragment;
import com.dorvotor.rer.shortcasesinmedicine.fragments.flashcards_fragment;
import com.dorvotor.rer.shortcasesinmedicine.fragments.home_fragment;
import com.dorvotor.rer.shortcasesinmedicine.fragments.library_fragment;
import com.dorvotor.rer.shortcasesinmedicine.fragments.presentation_fragment;
import com.dorvotor.rer.shortcasesinmedicine.main_activity;

import java.util.HashMap;
import java.util.Map;

public class technique_activity extends AppCompatActivity implements View.OnClickListener {

    private AppUtilDAO dao;
    /**
     * Identify the subcase on screen; both stay 0 when the intent carries no extras, and a
     * subcaseId of 0 also leaves the options menu empty.
     */
    private int caseId, subcaseId;
    TextView txtTitle;
    ImageView img_bottom;
    ImageView imgicon, imgback;
    private Handler mHandler;
    /**
     * Selected tab from 1 to 6; it is 0 only until onCreate selects the first tab, and
     * GetHomeFragment maps 0 to home_fragment.
     */
    private int menuIndex = 0;
    private ImageView img_menu1, img_menu2, img_menu3, img_menu4, img_menu5, img_menu6;
    /**
     * Kept from onCreateOptionsMenu so onOptionsItemSelected can swap the bookmark icon; assigned
     * only when subcaseId is nonzero.
     */
    private Menu menu;
    /**
     * Current bookmark state, loaded from the database when the menu is built and flipped on each
     * bookmark tap before the database is updated.
     */
    private boolean fav = false;
    /**
     * Read once in onCreate, so a later change to the preference reaches the fragments only when
     * the activity is created again.
     */
    private Boolean setting_anim;
    private AdView mAdView;
    RegistrationUtilDAO regdao;

    /**
     * Returns true only when ANIM_TITLE equals 1, and a missing key counts as 1; any other stored
     * number, such as 0 or 2, turns the animation off for every tab fragment.
     */
    private boolean ShowAnimation() {
        boolean bReturn = true;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        int anim_type = preferences.getInt("ANIM_TITLE", 1);
        if (anim_type == 1) {
            bReturn = true;
        } else {
            bReturn = false;
        }
        return bReturn;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.technique_layout);

        // Starts the Mobile Ads SDK with an empty completion listener, so nothing below waits for
        // it to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // FLAG_SECURE makes the system block screenshots and screen recording of this window and
        // hide its content on non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        setting_anim = ShowAnimation();

        // With no extras both ids keep their default of 0.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            caseId = extras.getInt("CASE_ID");
            subcaseId = extras.getInt("SUBCASE_ID");
        }

        dao = new AppUtilDAO(this);

        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        txtTitle = (TextView)this.findViewById(R.id.txtTitle);
        txtTitle.setText(dao.getSubCaseName(caseId, subcaseId));

        imgicon = (ImageView)this.findViewById(R.id.imgicon);
        // getIdentifier turns the drawable name stored for the case into a resource id at run time
        // and returns 0 when no drawable has that name.
        int icon = this.getResources().getIdentifier(dao.getCaseImageWhite(caseId), "drawable", this.getPackageName());
        imgicon.setImageResource(icon);

        imgback = (ImageView)this.findViewById(R.id.imgback);
        imgback.setOnClickListener(this);

        // Created on the main thread, so fragment transactions posted to it run on the UI thread
        // after the current message, here after onCreate returns.
        mHandler = new Handler();

        img_menu1 = (ImageView) this.findViewById(R.id.img_menu1);
        img_menu2 = (ImageView) this.findViewById(R.id.img_menu2);
        img_menu3 = (ImageView) this.findViewById(R.id.img_menu3);
        img_menu4 = (ImageView) this.findViewById(R.id.img_menu4);
        img_menu5 = (ImageView) this.findViewById(R.id.img_menu5);
        img_menu6 = (ImageView) this.findViewById(R.id.img_menu6);

        img_menu1.setOnClickListener(this);
        img_menu2.setOnClickListener(this);
        img_menu3.setOnClickListener(this);
        img_menu4.setOnClickListener(this);
        img_menu5.setOnClickListener(this);
        img_menu6.setOnClickListener(this);

        // Selecting the first tab through onClick sets menuIndex to 1, highlights its icon and
        // queues the first fragment; it must follow the six lookups above because DisableMenuIcons
        // touches every tab view.
        onClick(img_menu1);

        img_bottom = (ImageView) findViewById(R.id.imageView);
        img_bottom.setOnClickListener(this);
        mAdView = (AdView) findViewById(R.id.adView);

        // Premium users skip the whole ad section, so neither the image banner nor the Mobile Ads
        // banner is loaded for them.
        if (!GetPremium()) {
            // The configured image banner and the Mobile Ads banner exclude each other:
            // BOTTOM_AD_AVAILABLE picks the image banner, otherwise the Mobile Ads banner is
            // requested.
            if (AppConfig.BOTTOM_AD_AVAILABLE) {
                if (isNetworkAvailable()) {
                    // Both "NA" and an empty string mean no banner image is configured; Navigate
                    // repeats the same test before opening the link.
                    if (AppConfig.BOTTOM_AD_IMAGE_URL != null && !AppConfig.BOTTOM_AD_IMAGE_URL.equals("NA") && AppConfig.BOTTOM_AD_IMAGE_URL.length() > 0) {
                        try {
                            String imgUrl = AppConfig.BOTTOM_AD_IMAGE_URL;
                            // A URL of five characters or fewer is skipped silently, and for a
                            // longer one the impression is logged before Glide has loaded
                            // anything.
                            if (imgUrl.length() > 5) {
                                LogAdvertisement("I", 3, AppConfig.BOTTOM_AD_IMAGE_URL, AppConfig.BOTTOM_AD_NAV_URL, "TECHNIQUE");
                                // DiskCacheStrategy.NONE makes Glide fetch the image again on each
                                // screen, and bottom_bar is shown until the download finishes.
                                Glide.with(getApplicationContext()).load(imgUrl).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.bottom_bar).into(img_bottom);
                            }
                        } catch (Exception e) {
                            Log.e("error", e.getMessage());
                        }
                    }
                }
            } else {
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
                // Each callback below adds one to a counter kept in default shared preferences,
                // starting from 0 when the key is missing, and commit writes it synchronously.
                mAdView.setAdListener(new AdListener() {

                    @Override
                    public void onAdLoaded() {
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        int count = sharedPreferences.getInt("LOADED", 0);
                        count = count + 1;
                        editor.putInt("LOADED", count);
                        editor.commit();
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        int count;
                        if (i == 0) {
                            count = sharedPreferences.getInt("FAIL_0", 0);
                            count = count + 1;
                            editor.putInt("FAIL_0", count);
                        } else if (i == 1) {
                            count = sharedPreferences.getInt("FAIL_1", 0);
                            count = count + 1;
                            editor.putInt("FAIL_1", count);
                        } else if (i == 2) {
                            count = sharedPreferences.getInt("FAIL_2", 0);
                            count = count + 1;
                            editor.putInt("FAIL_2", count);
                        } else if (i == 3) {
                            count = sharedPreferences.getInt("FAIL_3", 0);
                            count = count + 1;
                            editor.putInt("FAIL_3", count);
                        }
                        editor.commit();
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        int count = sharedPreferences.getInt("OPENED", 0);
                        count = count + 1;
                        editor.putInt("OPENED", count);
                        editor.commit();
                    }


                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdClosed() {
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        int count = sharedPreferences.getInt("CLOSED", 0);
                        count = count + 1;
                        editor.putInt("CLOSED", count);
                        editor.commit();
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference against the stored fields; each tab branch sets
        // menuIndex, greys out all tabs, then gives only the chosen one its active icon and the
        // lrb_border background.
        if (v == img_menu1) {
            menuIndex = 1;
            DisableMenuIcons();
            img_menu1.setImageResource(R.drawable.menu_approch);
            img_menu1.setBackgroundResource(R.drawable.lrb_border);
        } else if (v == img_menu2) {
            menuIndex = 2;
            DisableMenuIcons();
            img_menu2.setImageResource(R.drawable.menu_examination);
            img_menu2.setBackgroundResource(R.drawable.lrb_border);
        } else if (v == img_menu3) {
            menuIndex = 3;
            DisableMenuIcons();
            img_menu3.setImageResource(R.drawable.menu_presentation);
            img_menu3.setBackgroundResource(R.drawable.lrb_border);
        } else if (v == img_menu4) {
            menuIndex = 4;
            DisableMenuIcons();
            img_menu4.setImageResource(R.drawable.menu_library);
            img_menu4.setBackgroundResource(R.drawable.lrb_border);
        } else if (v == img_menu5) {
            menuIndex = 5;
            DisableMenuIcons();
            img_menu5.setImageResource(R.drawable.menu_flashcards);
            img_menu5.setBackgroundResource(R.drawable.lrb_border);
        } else if (v == img_menu6) {
            menuIndex = 6;
            DisableMenuIcons();
            img_menu6.setImageResource(R.drawable.menu_faq);
            img_menu6.setBackgroundResource(R.drawable.lrb_border);
        } else if (v == imgback) {
            this.finish();
            return;
        } else if (v == img_bottom) {
            Navigate();
            return;
        }
        // This runs for every tab click, so the fragment for the current menuIndex is rebuilt and
        // replaced.
        LoadHomeFragment();
    }

    /**
     * Puts all six tabs into their inactive icon and lrt_border background; onClick calls it
     * before highlighting so only one tab looks selected.
     */
    private void DisableMenuIcons() {
        img_menu1.setImageResource(R.drawable.menu_approch_d);
        img_menu2.setImageResource(R.drawable.menu_examination_d);
        img_menu3.setImageResource(R.drawable.menu_presentation_d);
        img_menu4.setImageResource(R.drawable.menu_library_d);
        img_menu5.setImageResource(R.drawable.menu_flashcards_d);
        img_menu6.setImageResource(R.drawable.menu_faq_d);

        img_menu1.setBackgroundResource(R.drawable.lrt_border);
        img_menu2.setBackgroundResource(R.drawable.lrt_border);
        img_menu3.setBackgroundResource(R.drawable.lrt_border);
        img_menu4.setBackgroundResource(R.drawable.lrt_border);
        img_menu5.setBackgroundResource(R.drawable.lrt_border);
        img_menu6.setBackgroundResource(R.drawable.lrt_border);
    }

    private void LoadHomeFragment() {

        // menuIndex is read when the runnable runs, not when it is posted, so two quick tab clicks
        // each replace the frame with the latest tab; commitAllowingStateLoss lets the commit go
        // through even after the activity state has been saved.
        Runnable mPendingRunnable = new Runnable() {
            @Override
            public void run() {
                Fragment fragment = GetHomeFragment();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                // replace removes whatever fragment the frame holds, and the new one carries
                // main_activity.CURRENT_TAG.
                fragmentTransaction.replace(R.id.frame_technique, fragment, main_activity.CURRENT_TAG);
                fragmentTransaction.commitAllowingStateLoss();
            }
        };
        mHandler.post(mPendingRunnable);
    }

    private Fragment GetHomeFragment() {
        // Flashcards alone receives an extra true argument; any index outside 1 to 6 yields a
        // plain home_fragment.
        switch (menuIndex) {
            case 1:
                return approch_fragment.newInstance(caseId, subcaseId, setting_anim);
            case 2:
                return examination_fragment.newInstance(caseId, subcaseId, setting_anim);
            case 3:
                return presentation_fragment.newInstance(caseId, subcaseId, setting_anim);
            case 4:
                return library_fragment.newInstance(caseId, subcaseId, setting_anim);
            case 5:
                return flashcards_fragment.newInstance(caseId, subcaseId, true, setting_anim);
            case 6:
                return faq_fragment.newInstance(caseId, subcaseId, setting_anim);
        }
        return new home_fragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A subcaseId of 0 inflates nothing, leaving the menu empty and the menu field null,
        // though returning true still lets the empty menu display.
        if (subcaseId != 0) {
            getMenuInflater().inflate(R.menu.subcase_menu, menu);
            this.menu = menu;

            // Item 0 of subcase_menu is the bookmark action; its icon and fav are both taken from
            // the stored bookmark state.
            if (dao.IsBookMarked(caseId, subcaseId)) {
                menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.bookmark_a));
                fav = true;
            } else {
                menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.bookmark_d));
                fav = false;
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_bookmark) {
            // The flag is flipped first and then persisted, so a tap with fav false sets it true,
            // shows bookmark_a and calls AddBookmark.
            fav = !fav;
            if (fav) {
                menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.bookmark_a));
                dao.AddBookmark(caseId, subcaseId);
            } else {
                menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.bookmark_d));
                dao.RemoveBookmark(caseId, subcaseId);
            }
            return true;
        } else if (itemId == R.id.action_notes) {
            // Notes open only for premium users, passing the same two ids on to note_activity;
            // others get a toast instead.
            if (GetPremium()) {
                Intent intent = new Intent(getApplicationContext(), note_activity.class);
                intent.putExtra("CASE_ID", caseId);
                intent.putExtra("SUBCASE_ID", subcaseId);
                this.startActivity(intent);
            } else {
                ShowToast("Only Available on Premium Version", R.drawable.premium_black);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a toast from custom_toast_view so an icon can appear beside the text, shown for
     * Toast.LENGTH_SHORT.
     */
    private void ShowToast(String message, int imgId) {
        View layout = getLayoutInflater().inflate(R.layout.custom_toast_view, null);
        Toast toast = new Toast(getApplicationContext());
        TextView txtMessage = (TextView) layout.findViewById(R.id.txtToastText);
        ImageView imgMessage = (ImageView) layout.findViewById(R.id.imgToastImage);
        imgMessage.setImageResource(imgId);
        txtMessage.setText(message);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * PREMIUM defaults to false, so an install that never stored it is treated as non-premium and
     * sees ads.
     */
    private Boolean GetPremium() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Boolean t = sharedPreferences.getBoolean("PREMIUM", false);
        return t;
    }

    /**
     * Reads ADMOB_FULL from default shared preferences, false when the key was never written.
     */
    private Boolean GetAdmobFullScreenADz() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Boolean t = sharedPreferences.getBoolean("ADMOB_FULL", false);
        return t;
    }

    /**
     * True only when an active network exists and reports connected; it does not check that the
     * internet itself is reachable.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Opens BOTTOM_AD_NAV_URL in whatever app handles ACTION_VIEW, but only when online, a banner
     * image is configured and the link is longer than five characters; the click is logged before
     * the app starts, and any exception, such as no app able to open the link, is caught and
     * logged.
     */
    private void Navigate() {
        try {
            if (isNetworkAvailable()) {
                if (AppConfig.BOTTOM_AD_IMAGE_URL != null && !AppConfig.BOTTOM_AD_IMAGE_URL.equals("NA") && AppConfig.BOTTOM_AD_IMAGE_URL.length() > 0) {
                    if (AppConfig.BOTTOM_AD_NAV_URL.length() > 5) {
                        LogAdvertisement("C", 3, AppConfig.BOTTOM_AD_IMAGE_URL, AppConfig.BOTTOM_AD_NAV_URL, "TECHNIQUE");
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.BOTTOM_AD_NAV_URL));
                        this.startActivity(intent);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("error", e.getMessage());
        }
    }

    /**
     * Sends one form-encoded POST to AppConfig.URL_GET_INFO and ignores the outcome, since both
     * listeners are empty; a new RegistrationUtilDAO is made on each call and read inside
     * getParams, which Volley calls when it builds the request body.
     */
    private void LogAdvertisement(final String action, final int ad_unit, final String imageURL, final String navURL, final String comment) {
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

                // Only "I" counts as an impression; every other action is reported as a click, and
                // Navigate passes "C".
                if (action.equals("I")) {
                    params.put("tag", "ADVERTISEMENT_IMPRESSION");
                } else {
                    params.put("tag", "ADVERTISEMENT_CLICK");
                }

                params.put("ad_unit", String.valueOf(ad_unit));

                // A null or empty URL is sent as "NA", the same marker the banner checks treat as
                // absent.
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

        // Each attempt times out after 8000 ms, with Volley's default retry count and backoff
        // multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(8000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "advertisement");
    }
}
