/*
 * Hosts the app's navigation drawer and swaps one content fragment at a time into a single frame.
 * It also drives a rating prompt, a token-based referral and free-premium scheme, and rewarded
 * video ads. Drawer taps set the shared static pair navItemIndex and CURRENT_TAG, and
 * loadHomeFragment reads that pair to check the menu entry, set the toolbar title and post a
 * fragment replacement. onCreate counts launches in default shared preferences, and those counts
 * decide whether the rating dialog appears. Token dialogs route their buttons to the single
 * onClick, and a watched ad is reported to the server through Volley before the local token count
 * rises.
 */
package com.dorvotor.rer.shortcasesinmedicine;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.navigation.NavigationView;
import com.hsalf.smilerating.SmileRating;
import com.dorvotor.rer.shortcasesinmedicine.app.AppConfig;
import com.dorvotor.rer.shortcasesinmedicine.app.AppController;
import com.dorvotor.rer.shortcasesinmedicine.database.RegistrationUtilDAO;
import com.dorvotor.rer.shortcasesinmedicine.fragments.case_fragment;
import com.dorvotor.rer.shortcasesinmedicine.fragments.home_fragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class main_activity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    /**
     * Static, so its value outlives this activity instance and is shared with any other code in
     * the process. loadHomeFragment uses it both as the tag for the committed fragment and to
     * detect a section that is already showing.
     */
    public static String CURRENT_TAG = "home";
    /**
     * Holds a value from 0 to 8 that is used as a position in three places: the nav_Titles array,
     * the navigation menu items and the switch in getHomeFragment. All three must stay in the same
     * order.
     */
    public static int navItemIndex = 0;
    private static final String TAG = main_activity.class.getSimpleName();
    //Constants
    private static final String TAG_HOME = "home";
    /**
     * Each section has a distinct tag, so findFragmentByTag in loadHomeFragment can tell whether
     * that section's fragment is already committed.
     */
    private static final String TAG_CARDIOVASCULAR = "cardiovascular";
    private static final String TAG_RESPIRATORY = "respiratory";
    private static final String TAG_ABDOMEN = "abdomen";
    private static final String TAG_CRANIAL_NERVES = "cranial_nerves";
    private static final String TAG_UPPER_LIMB = "upper_limb";
    private static final String TAG_LOWER_LIMB = "lower_limb";
    private static final String TAG_FUNDOSCOPY = "fundoscopy";
    private static final String TAG_BLOG = "blog";
    //Widgets
    DrawerLayout coordinatorLayout;
    NavigationView navigationView;
    Toolbar toolbar;
    private String[] nav_Titles;
    private Handler mHandler;
    DrawerLayout drawer;
    private View hView;
    private TextView txtName, txtProfession, txtTokens;
    private ImageView imgProfile;
    private ProgressDialog pDialog;
    SmileRating smileRating;
    RegistrationUtilDAO regdao;
    /**
     * nooflogs and ratelogins are filled by LogAppAccess; onCreate reads ratelogins right after
     * that call. rated is only a cache written by GetRated.
     */
    private int nooflogs, ratelogins, rated;
    private LinearLayout layoutreferal;
    private ImageView imgCollectTokens;
    //Reward Dialog Widgets
    Dialog rateDialog, confirmDialog, rewardDialog, rewardAdzDialog;
    /**
     * These button fields are reassigned each time their dialog is rebuilt, and onClick compares
     * views by identity against them. Only the views of the most recently built dialog therefore
     * match.
     */
    private Button btnShare, btnWatch, btnActivate, btnLater, btnRewardWatchNow, btnRewardLater;
    TextView txtReferalLink, txtHeader, txtDesc1, rewardtxtHeader, rewardtxtDesc1, rewardtxtDesc2, rewardtxtDesc3,
            txtRewardHeader, txtRewardDesc;
    RelativeLayout layoutbtnShare, layoutbtnWatch, layoutbtnActivate, layoutbtnLater, layoutbtnRewardWatchNow,
            layoutbtnRewardLater;
    //Reward Ad
    private RewardedAd rewardedAd;

    /**
     * Reloads the header on every resume, so preference changes made while another screen was in
     * front show up on return. On first start this runs right after onCreate, so the header and
     * the ad-load path run twice at launch.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadNavHeader();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.main_layout);
        //init database DAO
        regdao = new RegistrationUtilDAO(this);
        //initialize ads
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // A single RewardedAd object is created with the ad unit id from resources. loadNavHeader
        // loads ads into it and onClick shows it.
        rewardedAd = new RewardedAd(this,
                getString(R.string.reward_ad));
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
//Assign Widget Idz
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        coordinatorLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mHandler = new Handler();
        drawer = findViewById(R.id.drawer_layout);
        // setUpNavigationView later calls setDrawerListener with a second toggle, which replaces
        // this toggle as the drawer's listener.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        // load toolbar titles from string resources
        nav_Titles = getResources().getStringArray(R.array.nav_item_activity_titles);
        //navigation drawer
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Uses the first header of the navigation view. All header widgets must be assigned here
        // before loadNavHeader reads them.
        hView = navigationView.getHeaderView(0);
        txtName = (TextView) hView.findViewById(R.id.txtName);
        txtProfession = (TextView) hView.findViewById(R.id.txtProfession);
        imgProfile = (ImageView) hView.findViewById(R.id.imgProfile);
        layoutreferal = (LinearLayout) hView.findViewById(R.id.layoutreferal);
        txtTokens = (TextView) hView.findViewById(R.id.txtTokens);
        imgCollectTokens = (ImageView) hView.findViewById(R.id.imgCollectTokens);
        // The collect-tokens icon is dispatched through the activity's onClick, which matches it
        // by identity and opens showCollectTokensDialog.
        imgCollectTokens.setOnClickListener(this);
        // Must come after the header lookups above, because loadNavHeader writes to those views
        // and hides or shows layoutreferal.
        loadNavHeader();
        setUpNavigationView();
        // Only a fresh start forces the home section. After recreation the fragment manager
        // restores the fragment that was committed earlier, so no new one is posted.
        if (savedInstanceState == null) {
            navItemIndex = 0;
            CURRENT_TAG = TAG_HOME;
            loadHomeFragment();
        }
        // Must run before the check below, because it increments and fills ratelogins.
        LogAppAccess();
        // The counter is incremented before this strict comparison. With an AUTO_RATE_LOGINS of 5,
        // for example, the dialog first appears on the sixth launch after the last reset, and
        // after SetRated it never appears again.
        if (ratelogins > AppConfig.AUTO_RATE_LOGINS && !GetRated()) {
            ShowRatingDialog();
        }
        if (AppConfig.REFERRAL_PROGRAM) {
            layoutreferal.setVisibility(View.VISIBLE);
            // The free-premium offer needs neither premium flag to be set and a token count that
            // meets the threshold. For example, 10 tokens against a threshold of 10 qualifies
            // because the test is >=.
            if (!GetPremium() && !GetFreePremium()) {
                if (AppConfig.CURRENT_TOKENS >= AppConfig.FREE_PREMIUM_TOKENS) {
                    showFreePremiumDialog();
                }
            }
        } else {
            layoutreferal.setVisibility(View.GONE);
        }
    }

    /***
     * Load navigation menu header information
     * like name, profession, profile image
     * and the referral tokens
     */
    private void loadNavHeader() {
        // Reads the default preferences file. "Anonymous" and "Male" are used when a key has never
        // been written.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String name = prefs.getString("name_preference", "Anonymous");
        String profession = prefs.getString("profession_preference", "Anonymous");
        String gender = prefs.getString("gender_preference", "Male");
        // Names longer than 9 characters are cut to their first 9. A 10-letter name such as
        // "Alexandria" shows as "Alexandri".
        if (name.length() > 9) {
            txtName.setText(name.substring(0, 9));
        } else {
            txtName.setText(name);
        }
        txtProfession.setText(profession);
        // The comparison is exact and case-sensitive, so any stored value other than "Male" shows
        // the female image.
        if (gender.equals("Male")) {
            imgProfile.setImageResource(R.drawable.male);
        } else {
            imgProfile.setImageResource(R.drawable.female);
        }
        if (AppConfig.REFERRAL_PROGRAM) {
            // The referral area is hidden only when PREMIUM is true and FREE_PREMIUM is false.
            // Users on free premium, and users with no premium, still see their tokens and the ad
            // path below.
            if (GetPremium() && !GetFreePremium()) {
                layoutreferal.setVisibility(View.GONE);
            } else {
                layoutreferal.setVisibility(View.VISIBLE);
                // Shows the in-memory AppConfig count as it stands; nothing is fetched from the
                // server here.
                txtTokens.setText(String.valueOf(AppConfig.CURRENT_TOKENS) + " Tokens");
                // Each successful load opens the watch-ad dialog straight away, so a load
                // triggered from onCreate or any resume can pop it up. A failed load is silent and
                // opens no dialog.
                RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
                    @Override
                    public void onRewardedAdLoaded() {
                        // Ad successfully loaded.
                        showRewardAdzDialog();
                    }

                    @Override
                    public void onRewardedAdFailedToLoad(int errorCode) {
                        // Ad failed to load.
                    }
                };
                // In the shown code LOAD_REWARD_AD is only ever cleared, in LogRewardAdInfo after
                // a reward is confirmed. Once that happens, no further ads load in this process.
                if (AppConfig.LOAD_REWARD_AD) {
                    rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
                }
            }
        } else {
            layoutreferal.setVisibility(View.GONE);
        }

    }

    /**
     * Installs the listener that handles drawer taps, replacing the activity that was set as the
     * listener in onCreate.
     */
    private void setUpNavigationView() {
        //Setting Navigation View Item Selected Listener to handle the item click of the navigation menu
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            // This method will trigger on item Click of navigation menu
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                //Check to see which item was being clicked and perform appropriate action
                switch (menuItem.getItemId()) {
                    // Each case sets the index and the tag together. The index must equal the
                    // item's position in the menu and in nav_Titles, because selectNavMenu and
                    // setToolbarTitle look items up by position.
                    case R.id.nav_home:
                        navItemIndex = 0;
                        CURRENT_TAG = TAG_HOME;
                        break;
                    case R.id.nav_cardiovascular:
                        navItemIndex = 1;
                        CURRENT_TAG = TAG_CARDIOVASCULAR;
                        break;
                    case R.id.nav_respiratory:
                        navItemIndex = 2;
                        CURRENT_TAG = TAG_RESPIRATORY;
                        break;
                    case R.id.nav_abdomen:
                        navItemIndex = 3;
                        CURRENT_TAG = TAG_ABDOMEN;
                        break;
                    case R.id.nav_cranial_nerves:
                        navItemIndex = 4;
                        CURRENT_TAG = TAG_CRANIAL_NERVES;
                        break;
                    case R.id.nav_upper_limb:
                        navItemIndex = 5;
                        CURRENT_TAG = TAG_UPPER_LIMB;
                        break;
                    case R.id.nav_lower_limb:
                        navItemIndex = 6;
                        CURRENT_TAG = TAG_LOWER_LIMB;
                        break;
                    case R.id.nav_fundoscopy:
                        navItemIndex = 7;
                        CURRENT_TAG = TAG_FUNDOSCOPY;
                        break;
                    case R.id.nav_blog:
                        navItemIndex = 8;
                        CURRENT_TAG = TAG_BLOG;
                        break;
                    // Only the index is reset here; CURRENT_TAG keeps whatever value it held
                    // before.
                    default:
                        navItemIndex = 0;
                }
                //Checking if the item is in checked state or not, if not make it in checked state
                if (menuItem.isChecked()) {
                    menuItem.setChecked(false);
                } else {
                    menuItem.setChecked(true);
                }
                // Whatever the toggle above did, the tapped item always ends up checked.
                menuItem.setChecked(true);

                // loadHomeFragment reads the navItemIndex and CURRENT_TAG values that were just
                // set.
                loadHomeFragment();

                // Returning true tells the NavigationView to display the item as selected.
                return true;
            }
        });


        // A second toggle whose overridden callbacks only call super. It becomes the drawer's
        // listener and draws the hamburger icon.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                // Code here will be triggered once the drawer closes as we dont want anything to happen so we leave this blank
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Code here will be triggered once the drawer open as we dont want anything to happen so we leave this blank

                super.onDrawerOpened(drawerView);
            }
        };

        //Setting the actionbarToggle to drawer layout
        drawer.setDrawerListener(actionBarDrawerToggle);

        //calling sync state is necessary or else your hamburger icon wont show up
        actionBarDrawerToggle.syncState();
    }

    /***
     * Load the fragment when the user clicks on a menu item
     */
    private void loadHomeFragment() {
        // selecting appropriate nav menu item
        selectNavMenu();

        // set toolbar title
        setToolbarTitle();

        // if user select the current navigation menu again, don't do anything
        // just close the navigation drawer
        if (getSupportFragmentManager().findFragmentByTag(CURRENT_TAG) != null) {
            // selectNavMenu and setToolbarTitle have already run, so the title and check mark are
            // refreshed even when the fragment is kept.
            drawer.closeDrawers();
            return;
        }

        // The fragment is loaded through a posted runnable with a cross fade effect,
        // so switching between navigation menus does not block the screen
        Runnable mPendingRunnable = new Runnable() {
            // getHomeFragment is called when the runnable runs, not when it is posted. For the
            // blog item, the browser launch and the reset of CURRENT_TAG to home therefore happen
            // before the replace reads the tag.
            @Override
            public void run() {
                // update the main content by replacing fragments
                Fragment fragment = getHomeFragment();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                fragmentTransaction.replace(R.id.frame, fragment, CURRENT_TAG);
                // Commits even if the activity state has already been saved by the time the posted
                // runnable runs. The cost is that such a transaction may not be restored later.
                fragmentTransaction.commitAllowingStateLoss();
            }
        };

        // mHandler was created on the main thread in onCreate, so the replacement runs on the main
        // looper after the current message, once the drawer close has started.
        mHandler.post(mPendingRunnable);

        //Closing drawer on item click
        drawer.closeDrawers();

        //refresh toolbar menu
        invalidateOptionsMenu();
    }

    /**
     * Public, so code outside this class can open the drawer from the left edge.
     */
    public void OpenDrawer() {
        drawer.openDrawer(Gravity.LEFT);
    }

    /**
     * Index 0 and any unknown index give a home_fragment. Indices 1 to 7 pass that same number to
     * case_fragment.newInstance.
     */
    private Fragment getHomeFragment() {
        switch (navItemIndex) {
            case 0:
                // home
                return new home_fragment();
            case 1:
                //cardiovascular
                return case_fragment.newInstance(1);
            case 2:
                //respiratory
                return case_fragment.newInstance(2);
            case 3:
                //abdomen
                return case_fragment.newInstance(3);
            case 4:
                //cranial nerves
                return case_fragment.newInstance(4);
            case 5:
                //upper limb
                return case_fragment.newInstance(5);
            case 6:
                //lower limb
                return case_fragment.newInstance(6);
            case 7:
                //fundoscopy
                return case_fragment.newInstance(7);
            // The blog opens in an external browser. A home_fragment is still returned so the
            // content frame is never empty; it is committed under the home tag, so a later tap
            // on the blog item opens the browser again.
            case 8:
                //blog
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-site.example/blog/")));
                CURRENT_TAG = TAG_HOME;
                return new home_fragment();
            default:
                return new home_fragment();
        }

    }

    /**
     * setSupportActionBar in onCreate makes the action bar non-null here. nav_Titles needs at
     * least 9 entries for indices 0 to 8.
     */
    private void setToolbarTitle() {
        getSupportActionBar().setTitle(nav_Titles[navItemIndex]);
    }

    /**
     * Selects the menu item by position, not by id, so the menu resource order must match the
     * index values assigned in setUpNavigationView.
     */
    private void selectNavMenu() {
        navigationView.getMenu().getItem(navItemIndex).setChecked(true);
    }

    @Override
    public void onBackPressed() {
        // Looks up the same drawer_layout view that the drawer field already holds.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawers();
        } else {
            // Back from another section returns home; from the home section it leaves as usual.
            if (navItemIndex != 0) {
                navItemIndex = 0;
                CURRENT_TAG = TAG_HOME;
                loadHomeFragment();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Hides the first item of main_menu for premium users. invalidateOptionsMenu in
        // loadHomeFragment makes this run again after each section change, which refreshes the
        // visibility.
        menu.getItem(0).setVisible(!GetPremium());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        switch (id) {
            case R.id.action_feedback:
                startActivity(new Intent(this, feedback_activity.class));
                return true;
            // Builds the same share text and chooser as the share branch in onClick.
            case R.id.action_share1:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "Check it out. " + AppConfig.SHARE_LINK;
                intent.putExtra(Intent.EXTRA_SUBJECT, "Short Cases in MEDICINE");
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Sharing Option"));
                return true;
            case R.id.action_site:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-site.example/")));
                return true;
            case R.id.action_rate:
                // The market scheme opens the store app. If no app on the device handles it, the
                // catch below falls back to the store's web page.
                Uri uri = Uri.parse("market://details?id=com.dorvotor.rer.shortcasesinmedicine");
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // These flags keep the store screen out of this app's back stack and open it as
                // its own document in a separate task.
                int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
                myAppLinkToMarket.addFlags(flags);

                try {
                    startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("https://play.google.com/store/apps/details?id=com.dorvotor.rer.shortcasesinmedicine")));

                }
                return true;
            case R.id.action_setting:
                startActivity(new Intent(this, settings_activity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * A single dispatcher for the header icon and both token dialogs, matching views by reference.
     * Fields of dialogs not yet built are null, and a real view never equals null, so those
     * branches are simply skipped.
     */
    @Override
    public void onClick(View v) {
        if(v == imgCollectTokens)
        {
            showCollectTokensDialog();
        }
        else if(v == btnShare || v == layoutbtnShare)
        {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            String shareBody = "Check it out. " + AppConfig.SHARE_LINK;
            share.putExtra(Intent.EXTRA_SUBJECT, "Short Cases in MEDICINE");
            share.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(share, "Sharing Option"));
        }
        else if(v == btnWatch || v == layoutbtnWatch || v == layoutbtnRewardWatchNow || v == btnRewardWatchNow)
        {
            // If no ad has loaded, for example because the last load failed, the user only sees a
            // toast.
            if (rewardedAd.isLoaded()) {
                RewardedAdCallback adCallback = new RewardedAdCallback() {
                    @Override
                    public void onRewardedAdOpened() {
                        // Ad opened.
                    }

                    @Override
                    public void onRewardedAdClosed() {
                        // Ad closed.
                    }

                    // The toast appears as soon as the ad reports a reward. The token count itself
                    // changes only after the server confirms, in LogRewardAdInfo.
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        // User earned reward.
                        ShowToast("You are rewarded " + String.valueOf(AppConfig.REWARD_AD_TOKENS) + " tokens.", R.drawable.crown_black);
                        LogRewardAdInfo();
                    }

                    @Override
                    public void onRewardedAdFailedToShow(int errorCode) {
                        // Ad failed to display.
                    }
                };
                // When LOAD_REWARD_AD is false, a loaded ad is not shown and nothing is displayed
                // to the user.
                if (AppConfig.LOAD_REWARD_AD) {
                    rewardedAd.show(main_activity.this, adCallback);
                }
            } else {
                ShowToast("No ads available at the moment. Come back later.", R.drawable.crown_black);
            }
        }
        else if(v == layoutbtnRewardLater || v == btnRewardLater)
        {
            // These buttons exist only after showRewardAdzDialog has built the dialog, so the
            // field is non-null whenever this branch is reached.
            if(rewardAdzDialog.isShowing()) {
                rewardAdzDialog.dismiss();
            }
        }
    }

    /**
     * Posts the reward to the server, then credits it locally only if the server reports success.
     * For example, with 7 current tokens and a REWARD_AD_TOKENS of 3, the header shows "10
     * Tokens". It also stops further ad loads and closes any open token dialogs.
     */
    private void LogRewardAdInfo() {
        // Tag used to cancel the request
        String tag_string_req = "LogRewardAdInfo";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_GET_INFO, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    // getBoolean throws JSONException if "success" is missing, and the catch below
                    // turns that into a toast.
                    boolean success = jObj.getBoolean("success");
                    // Check for error node in json
                    if (success) {
                        AppConfig.CURRENT_TOKENS = AppConfig.CURRENT_TOKENS + AppConfig.REWARD_AD_TOKENS;
                        txtTokens.setText(String.valueOf(AppConfig.CURRENT_TOKENS) + " Tokens");
                        AppConfig.LOAD_REWARD_AD = false;
                        if(rewardDialog!=null && rewardDialog.isShowing()) {
                            rewardDialog.dismiss();
                        }
                        if(rewardAdzDialog!=null && rewardAdzDialog.isShowing()) {
                            rewardAdzDialog.dismiss();
                        }
                    }
                    else
                    {
                        // Shows the server's "info" text. If that key is missing, getString throws
                        // and the exception message is shown instead.
                        ShowToast(jObj.getString("info"), R.drawable.error_black);
                    }
                } catch (JSONException e) {
                    // JSON error
                    ShowToast(e.getMessage(), R.drawable.error_black);
                }

            }
        }, new Response.ErrorListener() {
            // On a network failure the token count stays unchanged and no message is shown.
            @Override
            public void onErrorResponse(VolleyError error) {
                // network errors are ignored
            }
        }) {

            // Volley calls this when it builds the request body, so the email and hash are read
            // from the DAO at send time.
            @Override
            protected Map<String, String> getParams() {
                // Posting params to info url
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", regdao.GetEmail());
                params.put("hash", regdao.GetHash());
                params.put("tag", "LOG_REWARD_AD");
                return params;
            }

        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(8000,
                1,
                1.0f));
        // The request is queued under its tag so it can be cancelled by that tag. The retry policy
        // gives one retry: Volley grows the timeout by timeout times the multiplier, so the first
        // try waits 8000 ms and the retry waits 16000 ms.
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * The dialog cannot be cancelled, so only Later or Rate It closes it. Later resets RATE_LOGINS
     * to zero so the prompt returns after the threshold is passed again; Rate It sets RATED so it
     * never returns.
     */
    private void ShowRatingDialog() {
        //Showing dialog for rating
        rateDialog = new Dialog (main_activity.this, R.style.FullHeightDialog);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateDialog.setCancelable(false);
        rateDialog.setCanceledOnTouchOutside(false);
        rateDialog.setContentView(R.layout.rate_dialog_layout);
        // Kept in a field because HandleRating reads the selected smile from it.
        smileRating = (SmileRating) rateDialog.findViewById(R.id.smile_rating);
        Button btnLaterButton = (Button) rateDialog.findViewById(R.id.btnLater);
        btnLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarting the launch count, rather than setting RATED, lets the prompt come
                // back later.
                ResetRatelogins();
                rateDialog.dismiss();
            }
        });
        RelativeLayout layoutbtnLateroutButton = (RelativeLayout) rateDialog.findViewById(R.id.btnlayout_Later);
        layoutbtnLateroutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResetRatelogins();
                rateDialog.dismiss();
            }
        });
        Button btnRateItButton = (Button) rateDialog.findViewById(R.id.btnRateIt);
        btnRateItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HandleRating();
            }
        });
        RelativeLayout layoutbtnRateItButton = (RelativeLayout) rateDialog.findViewById(R.id.btnlayout_RateIt);
        layoutbtnRateItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HandleRating();
            }
        });
        //show rate dialog
        rateDialog.show();
    }

    private void HandleRating()
    {
        // Any value other than 3 or 4, including whatever the widget returns when no smile is
        // chosen, takes the feedback path.
        int selectedSmile = smileRating.getSelectedSmile();

        // only the two best smileys (4 and 3) are sent to the store, everything else to feedback
        if(selectedSmile != 4 && selectedSmile != 3)
        {
            // Both paths set RATED, so a user who picks a lower smile is also never prompted
            // again.
            SetRated();
            rateDialog.dismiss();
            startActivity(new Intent(main_activity.this, feedback_activity.class));
        }
        else
        {
            ShowToast("Please rate us at Googleplay ", R.drawable.googleplay_black);
            Uri uri = Uri.parse("market://details?id=com.dorvotor.rer.shortcasesinmedicine");
            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
            int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
            myAppLinkToMarket.addFlags(flags);

            try {
                startActivity(myAppLinkToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("https://play.google.com/store/apps/details?id=com.dorvotor.rer.shortcasesinmedicine")));
            }
            // RATED is set once the store has been opened, whether or not the user actually leaves
            // a rating there.
            SetRated();
            rateDialog.dismiss();
        }
    }

    /**
     * Increments two counters in the default preferences. NO_OF_LOGS is never reset in the shown
     * code, while RATE_LOGINS is cleared by ResetRatelogins.
     */
    private void LogAppAccess()
    {
        SharedPreferences mSp;
        mSp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor spe = mSp.edit();
        nooflogs = mSp.getInt("NO_OF_LOGS", 0);
        nooflogs+=1;
        ratelogins = mSp.getInt("RATE_LOGINS", 0);
        ratelogins+=1;
        spe.putInt("NO_OF_LOGS", nooflogs);
        spe.putInt("RATE_LOGINS", ratelogins);
        // commit writes synchronously, so the new counts are on disk before onCreate compares
        // ratelogins.
        spe.commit();
    }

    /**
     * Clears only the rating counter and leaves NO_OF_LOGS untouched.
     */
    private void ResetRatelogins()
    {
        SharedPreferences mSp;
        mSp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor spe = mSp.edit();
        spe.putInt("RATE_LOGINS", 0);
        spe.commit();
    }

    private void SetRated()
    {
        SharedPreferences mSp;
        mSp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor spe = mSp.edit();
        spe.putInt("RATED", 1);
        spe.commit();
    }

    private boolean GetRated()
    {
        SharedPreferences mSp;
        mSp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Any stored value above zero counts as rated; the default of 0 means the prompt is still
        // allowed.
        rated = mSp.getInt("RATED", 0);
        if(rated > 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Builds a short toast from a custom layout that shows the given text next to the given
     * drawable.
     */
    private void ShowToast(String message, int toastimage)
    {
        //Display Toast
        //Inflate the view with the xml
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with a null root because a toast view has no parent, so the root's layout
        // params from the XML are not applied.
        View toastView = inflater.inflate(R.layout.custom_toast_view, null);

        //Create a new Toast Object
        Toast toast = new Toast(getBaseContext());

        //Get the widgets from the custom toast layout to set the text and image
        TextView toastText = (TextView) toastView.findViewById(R.id.txtToastText);
        ImageView toastImage = (ImageView) toastView.findViewById(R.id.imgToastImage);
        //Set the and image of the Toast
        toastImage.setImageResource(toastimage);
        toastText.setText(message);

        //Configure the Toast object
        toast.setView(toastView);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Reads preferences on every call with no caching, so a change is seen immediately. The
     * default when the key is missing is false.
     */
    private Boolean GetPremium()
    {
        SharedPreferences mSp;
        mSp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return mSp.getBoolean("PREMIUM", false);
    }

    private Boolean GetFreePremium()
    {
        SharedPreferences mSp;
        mSp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return mSp.getBoolean("FREE_PREMIUM", false);
    }

    /**
     * Offers to spend tokens on free premium. Like the rating dialog, it cannot be dismissed by
     * back or an outside tap, so only Activate or Later closes it.
     */
    private void showFreePremiumDialog()
    {
        confirmDialog = new Dialog(main_activity.this, R.style.FullHeightDialog);
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmDialog.setCancelable(false);
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setContentView(R.layout.dialog_activate_premium);
        btnActivate = (Button) confirmDialog.findViewById(R.id.btnActivate);
        btnLater = (Button) confirmDialog.findViewById(R.id.btnLater);
        layoutbtnActivate = (RelativeLayout) confirmDialog.findViewById(R.id.layoutbtnActivate);
        layoutbtnLater = (RelativeLayout) confirmDialog.findViewById(R.id.layoutbtnLater);
        btnActivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivateFreePremium();
                confirmDialog.dismiss();
            }
        });
        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
            }
        });
        layoutbtnActivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivateFreePremium();
                confirmDialog.dismiss();
            }
        });
        layoutbtnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
            }
        });
        txtHeader = (TextView) confirmDialog.findViewById(R.id.txtHeader);
        txtDesc1 = (TextView) confirmDialog.findViewById(R.id.txtDesc1);
        // Html.fromHtml renders markup from the formatted string resources, which take the current
        // token count, threshold and day count as arguments.
        txtHeader.setText(Html.fromHtml(getResources().getString(R.string.activate_premium, String.valueOf(AppConfig.CURRENT_TOKENS))));
        txtDesc1.setText(Html.fromHtml(getResources().getString(R.string.activate_premium_desc, String.valueOf(AppConfig.FREE_PREMIUM_TOKENS),
                String.valueOf(AppConfig.FREE_PREMIUM_DAYS))));
        confirmDialog.show();
    }

    /**
     * Asks the server to activate free premium for this account. No local preference is written
     * here; on success the app restarts through the splash screen.
     */
    private void ActivateFreePremium() {
        // Tag used to cancel the request
        String tag_string_req = "ActivateFreePremium";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_GET_INFO, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    // A missing "success" key throws JSONException and ends in the generic error
                    // toast.
                    boolean success = jObj.getBoolean("success");
                    // Check for error node in json
                    if (success) {
                        // free premium activated, restart through the splash screen
                        ShowToast(getResources().getString(R.string.premium_notification, String.valueOf(AppConfig.FREE_PREMIUM_DAYS)), R.drawable.premium_black);
                        // The toast is created before LoadSplashActivity finishes this activity.
                        LoadSplashActivity();
                    }
                    else
                    {
                        ShowToast("Error Occured While Activating Premium Features.", R.drawable.error_black);
                    }
                } catch (JSONException e) {
                    // JSON error
                    ShowToast("Error Occured While Activating Premium Features.", R.drawable.error_black);
                }
                catch (Exception ex)
                {
                    // Also catches any other runtime exception in the success path, such as one
                    // from resource formatting or from starting the splash activity.
                    ShowToast("Error Occured While Activating Premium Features.", R.drawable.error_black);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // network errors are ignored
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params to info url
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", regdao.GetEmail());
                params.put("hash", regdao.GetHash());
                params.put("tag", "ACTIVATE_FREE_PREMIUM");
                return params;
            }

        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(8000,
                1,
                1.0f));
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * finish removes this activity, so back from the splash flow does not return to this stale
     * instance.
     */
    private void LoadSplashActivity()
    {
        Intent intent = new Intent(getBaseContext(), splash_activity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Unlike the rating and premium dialogs, this one keeps the default cancelable behaviour, so
     * back or an outside tap closes it. Its buttons route to the activity's onClick.
     */
    private void showCollectTokensDialog()
    {
        rewardDialog = new Dialog (main_activity.this, R.style.FullHeightDialog);
        rewardDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rewardDialog.setContentView(R.layout.dialog_collect_tokens);
        btnShare = (Button) rewardDialog.findViewById(R.id.btnShare);
        btnWatch = (Button) rewardDialog.findViewById(R.id.btnWatch);
        rewardtxtHeader = (TextView) rewardDialog.findViewById(R.id.txtHeader);
        rewardtxtDesc1 = (TextView) rewardDialog.findViewById(R.id.txtDesc1);
        rewardtxtDesc2 = (TextView) rewardDialog.findViewById(R.id.txtDesc2);
        rewardtxtDesc3 = (TextView) rewardDialog.findViewById(R.id.txtDesc3);
        txtReferalLink = (TextView) rewardDialog.findViewById(R.id.txtReferalLink);
        layoutbtnShare = (RelativeLayout) rewardDialog.findViewById(R.id.layoutbtnShare);
        layoutbtnWatch = (RelativeLayout) rewardDialog.findViewById(R.id.layoutbtnWatch);
        layoutbtnShare.setOnClickListener(this);
        layoutbtnWatch.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnWatch.setOnClickListener(this);
        rewardtxtHeader.setText(Html.fromHtml(getResources().getString(R.string.referal_topic, String.valueOf(AppConfig.FREE_PREMIUM_DAYS),
                String.valueOf(AppConfig.FREE_PREMIUM_TOKENS))));
        rewardtxtDesc1.setText(Html.fromHtml(getResources().getString(R.string.referal_desc1, String.valueOf(AppConfig.REWARD_REFERRER_TOKENS))));
        rewardtxtDesc2.setText(Html.fromHtml(getResources().getString(R.string.referal_desc2, String.valueOf(AppConfig.REWARD_AD_TOKENS))));
        // The referrer count is set as plain text, not through Html.fromHtml like the lines above.
        rewardtxtDesc3.setText(getResources().getString(R.string.referrer_count, String.valueOf(AppConfig.REFERRER_COUNT)));
        txtReferalLink.setText(AppConfig.SHARE_LINK);
        rewardDialog.show();
    }

    /**
     * Built anew on each successful ad load. The previous instance is replaced in the field, so
     * later dismiss calls reach only the newest dialog.
     */
    private void showRewardAdzDialog()
    {
        rewardAdzDialog = new Dialog (main_activity.this, R.style.FullHeightDialog);
        rewardAdzDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rewardAdzDialog.setContentView(R.layout.dialog_watch_rewardads);
        btnRewardWatchNow = (Button) rewardAdzDialog.findViewById(R.id.btnRewardWatchNow);
        btnRewardLater = (Button) rewardAdzDialog.findViewById(R.id.btnRewardLater);
        txtRewardHeader = (TextView) rewardAdzDialog.findViewById(R.id.txtRewardHeader);
        txtRewardDesc = (TextView) rewardAdzDialog.findViewById(R.id.txtRewardDesc);
        layoutbtnRewardWatchNow = (RelativeLayout) rewardAdzDialog.findViewById(R.id.layoutbtnRewardWatchNow);
        layoutbtnRewardLater = (RelativeLayout) rewardAdzDialog.findViewById(R.id.layoutbtnRewardLater);
        layoutbtnRewardWatchNow.setOnClickListener(this);
        layoutbtnRewardLater.setOnClickListener(this);
        btnRewardWatchNow.setOnClickListener(this);
        btnRewardLater.setOnClickListener(this);
        txtRewardHeader.setText(Html.fromHtml(getResources().getString(R.string.rewardadz_dialog_title)));
        txtRewardDesc.setText(Html.fromHtml(getResources().getString(R.string.watch_ad_confirm, String.valueOf(AppConfig.REWARD_AD_TOKENS))));
        rewardAdzDialog.show();
    }
}
