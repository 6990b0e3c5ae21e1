/*
 * Runs the startup gate between sign-in and the app's main screens: it sets up in-app billing,
 * confirms the server is up, reports locally counted ad events, and asks the server whether the
 * account, installer and version are acceptable. It then looks up owned purchases and downloads
 * and stores the content. Control passes through chained callbacks: billing setup, LoadData,
 * CheckServerAvailable, GetIAPLst, InquireGoogle, the inventory listener, DownloadContent, then
 * LoadMainActivity. Any stage can divert to a maintenance or unauthorized screen, an update
 * dialog, or a status message. Results are shared through default SharedPreferences and static
 * AppConfig fields.
 */
package com.dorvotor.rer.shortcasesinmedicine;

import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.dorvotor.rer.shortcasesinmedicine.app.AppConfig;
import com.dorvotor.rer.shortcasesinmedicine.app.AppController;
import com.dorvotor.rer.shortcasesinmedicine.database.AppUtilDAO;
import com.dorvotor.rer.shortcasesinmedicine.objects.SubCase;
import com.dorvotor.rer.shortcasesinmedicine.receivers.ConnectivityReceiver;
import com.dorvotor.rer.shortcasesinmedicine.util.IabBroadcastReceiver;
import com.dorvotor.rer.shortcasesinmedicine.util.IabHelper;
import com.dorvotor.rer.shortcasesinmedicine.util.IabResult;
import com.dorvotor.rer.shortcasesinmedicine.util.Inventory;
import com.dorvotor.rer.shortcasesinmedicine.util.Purchase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for connectivity changes, for taps on the update dialog's
 * buttons, and for billing broadcasts that say purchases changed. The DialogInterface click
 * callback has an empty body.
 */
public class secured_activity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener, View.OnClickListener, IabBroadcastReceiver.IabBroadcastListener, DialogInterface.OnClickListener {
    private static final String TAG = secured_activity.class.getSimpleName();
    private ImageView imgloading;
    AppUtilDAO appDAO;
    private TextView txtInfo;
    /**
     * Account email and hash come from the launching intent and are sent with every server
     * request. They stay null if the intent carried no extras.
     */
    private String email;
    private String hash;
    /**
     * Holds the installed versionName, or stays empty if the package lookup fails. The server
     * receives it with both info requests.
     */
    private String version = "";

    /**
     * Rebuilt from scratch on every content sync and handed whole to the database insert.
     */
    private List<SubCase> subcaseLst = new ArrayList<>();
    /**
     * Product names from the basic-info response, in server order. The inventory listener checks
     * them in this order. Entries are only ever appended, so a second GetIAPLst pass after "Later"
     * adds the names again.
     */
    private List<String> IAPLst = new ArrayList<>();
    /**
     * Becomes true only when the user picks "Later" in the update dialog. After that, update
     * offers in responses are ignored and every request sends skip_update=1.
     */
    private boolean skipUpdate = false;

    /**
     * Set to null in onDestroy. The billing callbacks test for null so they stop once the activity
     * is gone.
     */
    IabHelper mHelper;
    IabBroadcastReceiver mBroadcastReceiver;
    /**
     * Each dialog button sits inside a RelativeLayout. Both the button and its layout are click
     * targets, and onClick compares the view against all four.
     */
    RelativeLayout layoutbtnUpdate, layoutbtnLater;
    private Button btnUpdate, btnLater;



    /**
     * The seven ad counters are snapshots taken from preferences just before the preferences are
     * zeroed, and are then posted by GetIAPLst. server_adz_hash is set while parsing the full-info
     * response and read later by the GetAdz background task.
     */
    private int loadAdz, fail0Adz,fail1Adz, fail2Adz, fail3Adz, openAdz, closedAdz, server_adz_hash;
    Dialog updateDialog;


    /**
     * Reads the account extras and app version, starts the loading animation, and begins billing
     * setup. All server work waits until setup reports success.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.secured_layout);

        appDAO = new AppUtilDAO(this);

        // Without extras, email and hash remain null and are still put into the request maps as
        // null values.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            email = extras.getString("EMAIL");
            hash = extras.getString("HASH");
        }

        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        imgloading = (ImageView) findViewById(R.id.imgloading);
        txtInfo = (TextView) findViewById(R.id.txtInfo);
        // Glide plays the loading drawable in the ImageView while the status text changes below
        // it.
        Glide.with(this).load(R.drawable.loading).into(imgloading);


        // The helper is built with the public key from AppConfig. startSetup is asynchronous, so
        // nothing here can assume billing is ready.
        mHelper = new IabHelper(this, AppConfig.base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // On a failed setup the activity is recreated, which runs onCreate and setup
                // again. A device whose setup keeps failing will keep restarting this screen.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    recreate();
                } else {
                    // LoadData runs only after setup succeeds, because the chain it starts ends in
                    // queryInventoryAsync, which needs a finished setup.
                    LoadData();

                    // Have we been disposed of in the meantime? If so, quit.
                    if (mHelper == null) return;

                    // Register for broadcast messages about updated purchases.
                    // The receiver must be registered after IabHelper is setup.
                    mBroadcastReceiver = new IabBroadcastReceiver(secured_activity.this);
                    // The receiver is registered only after setup succeeds. Its callback,
                    // receivedBroadcast, queries inventory again. onDestroy unregisters it only if
                    // it was created.
                    IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    registerReceiver(mBroadcastReceiver, broadcastFilter);


                }
            }
        });


    }//end of onCreate method


    /**
     * Entry point of the server chain. It is also called from onNetworkConnectionChanged, so a
     * reconnect can start the chain again while an earlier pass is still running.
     */
    private void LoadData() {
        SetInfo("Checking Internet Connection...");
        if (isNetworkAvailable()) {
            SetInfo("Connecting to the server...");
            // Cached ad details are loaded into AppConfig before any network call, so they hold
            // the last stored values whatever the server later returns.
            LoadMainAdvertiesement();
            CheckServerAvailable();
        } else
            SetInfo("Check Your Internet Connection...");
    }


    /**
     * Every stage reports progress or a terminal error through this one TextView. Error messages
     * simply stay on screen; the chain does not retry by itself.
     */
    private void SetInfo(String msg) {
        txtInfo.setText(msg);
    }


    /**
     * Copies the cached main ad (database row 1): image URL, navigation URL, action type and
     * bitmap, into static AppConfig fields. If any read throws, the client ad hash is reset to 0,
     * so the next full-info request reports an ad hash of 0.
     */
    private void LoadMainAdvertiesement() {
        try {
            AppConfig.MAIN_AD_IMAGE_URL = appDAO.GetImageUrl(1);
            AppConfig.MAIN_AD_NAV_URL = appDAO.GetNavUrl(1);
            AppConfig.MAIN_AD_ACTION_TYPE = appDAO.GetActionType(1);
            AppConfig.MAIN_AD_IMAGE = appDAO.GetBitmap(1);
        } catch (Exception e) {
            Log.e("TAG","===>Error while loading adz details from databse..");
            SetClientAdzHash(0);
            e.printStackTrace();
        }
    }


    /**
     * Unregisters the billing receiver, but only if setup got far enough to create it. It then
     * lets the helper finish any pending operation before disposal. Nulling mHelper is the signal
     * the billing callbacks check.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        Log.d(TAG, "Destroying helper.");
        if (mHelper != null) {
            mHelper.disposeWhenFinished();
            mHelper = null;
        }
    }



    /**
     * Posts an empty request to the service-availability endpoint. Only a JSON body with success
     * true moves on: the ad counters are read and cleared, and GetIAPLst runs. A false flag, a
     * body that is not JSON, any other exception, or a Volley error all open the maintenance
     * screen.
     */
    private void CheckServerAvailable() {

        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_SERVICE_AVAILABLE, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Despite its name, error holds the success flag, so the true branch is the
                    // normal path.
                    boolean error = jObj.getBoolean("success");

                    if (error) {
                        SetInfo("Synchronizing data with server...");
                        // Each counter is read and zeroed in preferences right away. From here on
                        // the counts live only in these fields, and they are sent again if
                        // GetIAPLst is repeated.
                        loadAdz = GetAndReset("LOADED");
                        fail0Adz= GetAndReset("FAIL_0");
                        fail1Adz = GetAndReset("FAIL_1");
                        fail2Adz = GetAndReset("FAIL_2");
                        fail3Adz = GetAndReset("FAIL_3");
                        openAdz = GetAndReset("OPENED");
                        closedAdz = GetAndReset("CLOSED");
                        GetIAPLst();

                    } else {
                        LoadMaintainanceActivity();
                    }


                } catch (JSONException e) {
                    LoadMaintainanceActivity();
                }
                catch (Exception e) {
                    LoadMaintainanceActivity();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LoadMaintainanceActivity();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                return params;

            }

        };

        // 8000 ms socket timeout, one retry, and a backoff multiplier of 1.0, so the retry gets
        // the same 8 seconds.
        strReq.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1.0f));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "CheckServiceAvailable");
    }

    /**
     * Reads an int preference (0 when absent), writes 0 back, and commits synchronously before
     * returning. Example: LOADED=5 returns 5 and leaves LOADED=0, so a second call returns 0.
     */
    private int GetAndReset(String key)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        int value = 0;
        SharedPreferences.Editor editor = pref.edit();
        value = pref.getInt(key, 0);
        editor.putInt(key, 0);
        editor.commit();

        return value;
    }



    /**
     * Sends the GET_BASICINFO request. With success true, it checks valid_installer, then valid,
     * then whether an update is offered. An unskipped update shows the dialog and stops here.
     * Otherwise the product list is stored and InquireGoogle runs. Installer and account failures
     * open the unauthorized screen with reasons 2 and 1. An "authenticated" error message gives
     * reason 3.
     */
    private void GetIAPLst() {

        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_GET_INFO, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("success");

                    if (error) {
                        Log.d(TAG, "response succeeded.");

                        // The installer check comes before the account check, so an unrecognised
                        // installer gives reason 2 even for a valid account.
                        boolean valid_installer = jObj.getBoolean("valid_installer");
                        if(valid_installer)
                        {
                            boolean valid_account = jObj.getBoolean("valid");
                            if (valid_account) {
                                boolean update = jObj.getBoolean("update");
                                // An update offer stops the chain at the dialog. Choosing "Later"
                                // sets skipUpdate and reruns this request, which then falls
                                // through to the product list.
                                if (update && !skipUpdate) {
                                    String version = jObj.getString("version");
                                    int mandatory = jObj.getInt("mandatory");
                                    ShowAppUpdateDialog(version,mandatory);
                                } else {
                                    // Each product's name and discount are stored in the database
                                    // and the name is added to IAPLst. A malformed entry is
                                    // skipped, but it also stops InquireGoogle from running, so
                                    // the user is left on the error message.
                                    JSONArray iapList = jObj.getJSONArray("iapLst");
                                    boolean validateSuccess = true;

                                    // An empty array still counts as success and goes to
                                    // InquireGoogle with no names, which leads to
                                    // DownloadContent(null).
                                    for(int i=0; i < iapList.length(); i++)
                                    {
                                        try {
                                            JSONObject jObj_iap = iapList.getJSONObject(i);
                                            appDAO.InsertIAPItem(jObj_iap.getString("name"),jObj_iap.getInt("discount"));
                                            IAPLst.add(jObj_iap.getString("name"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            validateSuccess = false;
                                        }
                                    }

                                    if(validateSuccess)
                                        InquireGoogle();
                                    else
                                        SetInfo("Error Occured While Updating App Components...");
                                }
                            } else {
                                // Reason 1 means the server rejected the account. The value
                                // reaches the unauthorized screen as the REASON_DB extra.
                                LoadUnautorizedActivity(1);
                            }
                        }
                        else
                        {
                            //invalid installer
                            LoadUnauthorizedActivity(2);
                        }


                    } else {
                        // Error in login. Get the error message
                        String errorMsg = jObj.getString("error_msg");
                        Log.e(TAG, "Error: " + errorMsg);
                        // Only messages containing "authenticated" open the unauthorized screen.
                        // Any other server message is shown as the status text, and the chain
                        // stops there.
                        if (errorMsg.contains("authenticated"))
                            LoadUnautorizedActivity(3);
                        else
                            SetInfo(errorMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing or mistyped key anywhere in the handled response lands here. The
                    // chain stops until the network changes or the app restarts.
                    SetInfo("JSON Error.!!");
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.getMessage());
                error.printStackTrace();
                // Unlike CheckServerAvailable, a network failure here only shows a message; it
                // does not open the maintenance screen.
                SetInfo("Error Occured While Updating App Components...");
            }
        }) {

            // Volley calls this when it builds the body. It reads the counter fields and
            // skipUpdate at that moment, so a rerun after "Later" sends skip_update=1.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                params.put("email", email);
                params.put("hash", hash);
                params.put("tag", "GET_BASICINFO");
                params.put("version", version);
                // The installer package name, or NONE when the platform reports no installer.
                params.put("installer",getInstallerId(getApplicationContext()));
                params.put("device",getDeviceName());
                params.put("os", Build.VERSION.RELEASE);
                params.put("loadAdz",String.valueOf(loadAdz));
                params.put("fail0Adz",String.valueOf(fail0Adz));
                params.put("fail1Adz",String.valueOf(fail1Adz));
                params.put("fail2Adz",String.valueOf(fail2Adz));
                params.put("fail3Adz",String.valueOf(fail3Adz));
                params.put("openAdz",String.valueOf(openAdz));
                params.put("closedAdz",String.valueOf(closedAdz));

                params.put("skip_update", (skipUpdate ? "1" : "0"));

                return params;

            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(strReq, "iap_list");
    }


    /**
     * getInstallerPackageName returns null when no installer is recorded for the package. The
     * server then receives the literal text NONE.
     */
    private String getInstallerId(Context context) {
        String installer = context.getPackageManager()
                .getInstallerPackageName(context.getPackageName());
        if (installer != null) {
            return installer;
        }

        return "NONE";
    }

    /**
     * Builds a full-height dialog with no title that back presses and outside taps cannot dismiss.
     * The version string is formatted into the appupdate resource. A mandatory value above 0 hides
     * the Later container. Example: mandatory=1 leaves only Update; mandatory=0 shows both
     * buttons.
     */
    private void ShowAppUpdateDialog(String version,int mandatory)
    {
        updateDialog = new Dialog(this,R.style.FullHeightDialog);
        updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        updateDialog.setCancelable(false);
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.setContentView(R.layout.dialog_app_update);
        btnUpdate = (Button)updateDialog.findViewById(R.id.btnUpdate);
        btnLater = (Button)updateDialog.findViewById(R.id.btnLater);
        TextView txtContent = (TextView)updateDialog.findViewById(R.id.txtContent);
        txtContent.setText(getResources().getString(R.string.appupdate,version));
        layoutbtnUpdate = (RelativeLayout)updateDialog.findViewById(R.id.layoutbtnUpdate);
        layoutbtnLater = (RelativeLayout)updateDialog.findViewById(R.id.layoutbtnLater);

        // Both each button and its surrounding layout forward to this activity's onClick, which
        // treats them as the same action.
        layoutbtnUpdate.setOnClickListener(this);
        layoutbtnLater.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);
        btnLater.setOnClickListener(this);

        if(mandatory > 0)
            layoutbtnLater.setVisibility(View.GONE);

        updateDialog.show();
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;
            // Is it a failure?
            if (result.isFailure()) {
                return;
            }

            // Sends only the first owned product in IAPLst order. Example: with IAPLst [a, b] and
            // only b owned, it calls DownloadContent with b's purchase. With nothing owned it
            // falls through to DownloadContent(null).
            for(int i=0 ; i < IAPLst.size(); i++)
            {
                Purchase purchase = inventory.getPurchase(IAPLst.get(i));
                if(purchase != null) {
                    DownloadContent(purchase);
                    return;
                }
            }

            DownloadContent(null);

        }
    };

    /**
     * Queries owned purchases only when the helper exists and setup is done. Otherwise the
     * activity is recreated to start over.
     */
    private void InquireGoogle()
    {

        if(mHelper != null)
        {
            if(mHelper.isSetupDone())
            {
                try {
                    // If a query is already running, the exception is swallowed. The running query
                    // uses the same listener, so DownloadContent is still reached once through it.
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {

                }
            }
            else recreate();
        }
        else recreate();

    }


    /**
     * Each purchase-update broadcast runs a new inventory query. When that query finishes, the
     * listener calls DownloadContent again, starting another full download.
     */
    @Override
    public void receivedBroadcast() {

        // Received a broadcast notification that the inventory of items has changed
        Log.d(TAG, "Received broadcast notification. Querying inventory.");
        try {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
        }
    }


    /**
     * Sends GET_ALLINFO with the stored content and ad hashes, promo code, country and any owned
     * purchase. On a valid response it stores policy texts and flags, posts notifications, and
     * sets referral and token values. Then it shows an update dialog, syncs content, or opens the
     * next screen.
     */
    private void DownloadContent(final Purchase p) {

        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_GET_INFO, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("success");

                    if (error) {
                        Log.d(TAG, "response succeeded.");
                        boolean valid = jObj.getBoolean("valid");
                        if (valid) {
                            // Privacy policy and terms texts are saved under the PRIVACYPOLICY and
                            // TOC keys on every valid response, even when no content sync follows.
                            String pp = jObj.getString("pp");
                            String toc = jObj.getString("toc");
                            appDAO.UpdateCommonItem("PRIVACYPOLICY", pp);
                            appDAO.UpdateCommonItem("TOC", toc);
                            // The full-screen ad flag is stored in preferences under ADMOB_FULL.
                            SetAdmobFullScreenADz(jObj.getBoolean("admobfull"));
                            boolean update = jObj.getBoolean("update");
                            // The value is discarded, but getBoolean throws JSONException if the
                            // key is missing or not a boolean, so the response must still carry
                            // it.
                            jObj.getBoolean("purchased");
                            boolean premium = jObj.getBoolean("premium");
                            boolean free_premium = jObj.getBoolean("free_premium");
                            int remaining_days = 0;
                            // REMAINING_DAYS is written only when free_premium is true. Otherwise
                            // it keeps whatever an earlier response stored.
                            if(free_premium)
                            {
                                remaining_days = jObj.getInt("remaining_days");
                                SetRemainingDays(remaining_days);
                            }


                            // Each notification entry is posted right away. A malformed entry is
                            // skipped and does not affect fetched_all.
                            JSONArray notificationLst = jObj.getJSONArray("notificationLst");
                            for(int i=0; i<notificationLst.length(); i++)
                            {
                                try {
                                    JSONObject jObjNotification = notificationLst.getJSONObject(i);
                                    showNotification(jObjNotification.getInt("noti_id"),jObjNotification.getString("title"),jObjNotification.getString("description"),jObjNotification.getString("link"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Referral and token settings go into static AppConfig fields for
                            // other screens. Any missing key here throws and ends the whole
                            // handler with "JSON Error.!!".
                            AppConfig.REFERRAL_PROGRAM = jObj.getBoolean("referral_program");
                            AppConfig.REFERALL_CODE = jObj.getString("referral_code");
                            AppConfig.REFERRER_COUNT = jObj.getInt("referrer_count");
                            AppConfig.CURRENT_TOKENS = jObj.getInt("current_tokens");
                            AppConfig.REWARD_AD_TOKENS = jObj.getInt("reward_ad_tokens");
                            AppConfig.REWARD_REFERRER_TOKENS = jObj.getInt("referrer_tokens");
                            AppConfig.LOAD_REWARD_AD = jObj.getBoolean("load_reward_ad");
                            AppConfig.FREE_PREMIUM_DAYS = jObj.getInt("free_premium_days");
                            AppConfig.FREE_PREMIUM_TOKENS = jObj.getInt("free_premium_tokens");
                            // The short link is built asynchronously. AppConfig.SHARE_LINK may
                            // therefore be set only after this activity has already moved on, or
                            // not at all.
                            GenerateReferralLink(AppConfig.REFERALL_CODE);

                            SetPremium(premium);
                            SetFreePremium(free_premium);
                            // Discount and product are updated only for non-premium users. For
                            // premium users the AppConfig fields keep their previous values.
                            if(!premium)
                            {
                                SetPurchaseDiscount(jObj.getInt("purchase_discount"));
                                SetPurchaseIAP(jObj.getString("purchase_iap"));
                            }

                            if (update && !skipUpdate) {
                                String version = jObj.getString("version");
                                int mandatory = jObj.getInt("mandatory");
                                ShowAppUpdateDialog(version,mandatory);
                            } else {
                                Log.d(TAG, "No New Update available");
                                boolean sync = jObj.getBoolean("sync");
                                // When sync is false, nothing in the database is rewritten and the
                                // next screen opens at once.
                                if (sync) {
                                    Log.d(TAG, "Data sync needed");
                                    String style = jObj.getString("style");
                                    JSONArray premiunlst = jObj.getJSONArray("premiumLst");
                                    JSONArray subcaselst = jObj.getJSONArray("subcaselst");
                                    JSONArray detailLst = jObj.getJSONArray("detailLst");
                                    JSONArray examLst = jObj.getJSONArray("examLst");
                                    JSONArray QAlst = jObj.getJSONArray("QAlst");
                                    JSONArray imgLibLst = jObj.getJSONArray("imgLibLst");
                                    JSONArray audioLibLst = jObj.getJSONArray("audioLibLst");
                                    boolean adz_sync = jObj.getBoolean("adz_sync");
                                    boolean fetched_all = true;

                                    // A fresh list is built so entries from an earlier sync pass
                                    // are not inserted twice.
                                    subcaseLst = new ArrayList<>();

                                    for (int i = 0; i < subcaselst.length(); i++) {
                                        try {
                                            JSONObject jObj_subcase = subcaselst.getJSONObject(i);
                                            SubCase subCase = new SubCase();

                                            subCase.setCaseId(jObj_subcase.getInt("case_id"));
                                            subCase.setSubCaseId(jObj_subcase.getInt("subcase_id"));
                                            subCase.setCaseName(jObj_subcase.getString("case_name"));
                                            subCase.setSubCaseName(jObj_subcase.getString("subcase_name"));

                                            subCase.setIsAvailable(false);
                                            subCase.setOffered(false);
                                            subCase.setIsPromotion(false);

                                            // The three flags are exclusive, in priority order:
                                            // available, then offered, then promotion. Example:
                                            // isAvailable=0, isOffered=1, isPromotion=1 sets only
                                            // offered. When isAvailable is 1 the other two keys
                                            // are never read.
                                            if(jObj_subcase.getInt("isAvailable") == 1)
                                                subCase.setIsAvailable(true);
                                            else if(jObj_subcase.getInt("isOffered") == 1)
                                                subCase.setOffered(true);
                                            else if(jObj_subcase.getInt("isPromotion") == 1)
                                                subCase.setIsPromotion(true);

                                            subcaseLst.add(subCase);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            fetched_all = false;
                                        }
                                    }

                                    // Deleting all data
                                    if (!appDAO.ClearContent()) {
                                        Log.e("Error", "Error occured while deleting the content");
                                        SetInfo("Application Error. Please restart application.");
                                        return;
                                    }


                                    // Creating sub cases
                                    if (!appDAO.InsertSubCases(subcaseLst)) {
                                        Log.e("Error", "Error occured while inserting subcases");
                                        SetInfo("Application Error. Please restart application.");
                                        return;
                                    }


                                    //insert style sheet
                                    appDAO.InsertStyleSheet(style);

                                    // With adz_sync, all stored ads are removed first. Page 1 is
                                    // then written to the database, or removed when its image is
                                    // "NA" or empty. Page 2 only sets static bottom-ad fields.
                                    // Other page ids are ignored.
                                    if (adz_sync) {
                                        JSONArray adzlst = jObj.getJSONArray("adzLst");
                                        server_adz_hash = jObj.getInt("server_adz_hash");
                                        appDAO.RemoveAllADz();
                                        boolean updated_any_adz = false;
                                        for (int i = 0; i < adzlst.length(); i++) {
                                            try {
                                                JSONObject jObj_adzlst = adzlst.getJSONObject(i);
                                                int page_id = jObj_adzlst.getInt("page_id");
                                                String image = jObj_adzlst.getString("imageurl");
                                                String navurl = jObj_adzlst.getString("navurl");
                                                String action_type = jObj_adzlst.getString("action_type");
                                                // TIMEOUT is overwritten for every entry, so the
                                                // last parsed entry wins. Example: page 1 with
                                                // timeout 5 then page 2 with 8 stores 8.
                                                SetTimeout(jObj_adzlst.getInt("timeout"));

                                                if(page_id == 1) {
                                                    if (image.equals("NA") || image.length() == 0) {
                                                        appDAO.RemoveAD(page_id);
                                                    } else {
                                                        appDAO.UpdateAD(page_id, navurl, image, action_type);
                                                        updated_any_adz = true;
                                                    }
                                                }
                                                else if(page_id ==2)
                                                {
                                                    AppConfig.BOTTOM_AD_IMAGE_URL = image;
                                                    AppConfig.BOTTOM_AD_NAV_URL = navurl;
                                                    AppConfig.BOTTOM_AD_AVAILABLE = true;
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                fetched_all = false;
                                            }
                                        }


                                        // When a page-1 ad was stored, GetAdz downloads its image
                                        // in the background and saves the new ad hash only after
                                        // that. Otherwise the server hash is saved at once, so the
                                        // two sides agree even though no image is stored.
                                        if (updated_any_adz) {
                                            GetAdz adz = new GetAdz();
                                            adz.execute();
                                        } else {
                                            //checking for no adz availability.so adz hash set explicitly
                                            //the main ad image remove from database also.
                                            //so hash will be same between client and server but no image
                                            //so server and client sync. done for adz
                                            SetClientAdzHash(server_adz_hash);
                                        }

                                    }

                                    //copying premium lst
                                    for (int i = 0; i < premiunlst.length(); i++) {
                                        try {
                                            JSONObject jObj_premium = premiunlst.getJSONObject(i);

                                            // updating premium items
                                            appDAO.UpdatePremiumItem(jObj_premium.getInt("case_id"), jObj_premium.getInt("main_case"), jObj_premium.getInt("skill"), jObj_premium.getInt("quick_review"), jObj_premium.getInt("library"));

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            fetched_all = false;
                                        }
                                    }


                                    // copying case details
                                    for (int i = 0; i < detailLst.length(); i++) {
                                        try {
                                            JSONObject jObj_detail = detailLst.getJSONObject(i);

                                            // inserting approach
                                            appDAO.InsertApproach(jObj_detail.getInt("case_id"), jObj_detail.getInt("subcase_id"), jObj_detail.getString("approach"));

                                            // inserting presentation
                                            appDAO.InsertPresentation(jObj_detail.getInt("case_id"), jObj_detail.getInt("subcase_id"), jObj_detail.getString("presentation"));

                                            // inserting flashcard
                                            appDAO.InsertFlashCard(jObj_detail.getInt("case_id"), jObj_detail.getInt("subcase_id"), jObj_detail.getString("flashcard"));


                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            fetched_all = false;
                                        }
                                    }


                                    // copying examination list
                                    for (int i = 0; i < examLst.length(); i++) {
                                        try {
                                            JSONObject jObj_exam = examLst.getJSONObject(i);

                                            // inserting examination
                                            appDAO.InsertExamination(jObj_exam.getInt("case_id"), jObj_exam.getInt("subcase_id"), jObj_exam.getInt("id"), jObj_exam.getString("title"), jObj_exam.getString("content"));

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            fetched_all = false;
                                        }
                                    }


                                    // copying question & answers lst
                                    for (int i = 0; i < QAlst.length(); i++) {
                                        try {
                                            JSONObject jObj_QA = QAlst.getJSONObject(i);

                                            // inserting question
                                            appDAO.InsertQuestion(jObj_QA.getInt("case_id"), jObj_QA.getInt("subcase_id"), jObj_QA.getInt("qid"), jObj_QA.getString("question"), jObj_QA.getString("answer"));

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            fetched_all = false;
                                        }
                                    }


                                    // copying image library lst
                                    for (int i = 0; i < imgLibLst.length(); i++) {
                                        try {
                                            JSONObject jObj_imgLib = imgLibLst.getJSONObject(i);

                                            // inserting image library
                                            appDAO.InsertLibImage(jObj_imgLib.getInt("case_id"), jObj_imgLib.getInt("subcase_id"), jObj_imgLib.getInt("image_id"), jObj_imgLib.getString("image_name"), jObj_imgLib.getString("image_path"), jObj_imgLib.getInt("image_order"), jObj_imgLib.getInt("available"));

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            fetched_all = false;
                                        }
                                    }

                                    // copying audio library lst
                                    for (int i = 0; i < audioLibLst.length(); i++) {
                                        try {
                                            JSONObject jObj_audioLib = audioLibLst.getJSONObject(i);

                                            // inserting audio library
                                            appDAO.InsertLibAudio(jObj_audioLib.getInt("case_id"), jObj_audioLib.getInt("subcase_id"), jObj_audioLib.getInt("audio_id"), jObj_audioLib.getString("audio_name"), jObj_audioLib.getString("audio_path"), jObj_audioLib.getString("image_path"), jObj_audioLib.getInt("audio_order"), jObj_audioLib.getString("description"),jObj_audioLib.getInt("available"));

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            fetched_all = false;
                                        }
                                    }


                                    // The content hash is saved only when every list parsed
                                    // without error. On any failure the old hash stays, an error
                                    // is shown, and no next screen opens.
                                    if (fetched_all) {
                                        // Logs the hash from before this sync, ahead of the
                                        // overwrite below.
                                        Log.e("Error", String.valueOf(GetClientHash()));
                                        // Read only here, so a fully parsed sync whose response
                                        // lacks server_hash still ends in "JSON Error.!!" after
                                        // the data was written.
                                        int server_hash = jObj.getInt("server_hash");

                                        SetClientHash(server_hash);

                                        OnSuccess();

                                    } else {
                                        Log.e("Error", "Error occured while copying data");
                                        SetInfo("Application Error. Please restart application.");
                                    }
                                } else {
                                    Log.d(TAG, "Data sync NOT needed");
                                    OnSuccess();
                                }
                            }
                        } else {
                            LoadUnautorizedActivity(1);
                        }
                    } else {
                        // Error in login. Get the error message
                        String errorMsg = jObj.getString("error_msg");
                        Log.e(TAG, "Error: " + errorMsg);
                        if (errorMsg.contains("authenticated"))
                            LoadUnautorizedActivity(3);
                        else
                            SetInfo(errorMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    SetInfo("JSON Error.!!");
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // A network failure only shows a message; nothing is retried beyond the request's
                // own retry policy.
                SetInfo("Poor Network. Please restart the App..");
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                params.put("email", email);
                params.put("hash", hash);
                params.put("tag", "GET_ALLINFO");
                params.put("version", version);
                // Both hashes read 0 when never stored, or after LoadMainAdvertiesement reset the
                // ad hash.
                params.put("client_hash", String.valueOf(GetClientHash()));
                params.put("client_adz_hash", String.valueOf(GetClientAdzHash()));
                params.put("skip_update", (skipUpdate ? "1" : "0"));
                params.put("device",getDeviceName());
                params.put("os", Build.VERSION.RELEASE);
                // The stored promo code is sent, or the text "0" when none is stored (the default
                // is the empty string).
                params.put("promocode",((!(GetPromoCode().equals("")) ? GetPromoCode() : "0")));
                // The registered country, or "NA" when none was stored.
                params.put("country",GetCountry());

                // Without a purchase, all six purchase fields are sent empty. With one,
                // String.valueOf turns any null field into the text "null".
                if(p == null)
                {
                    params.put("payload","");
                    params.put("order_id","");
                    params.put("sku", "");
                    params.put("package", "");
                    params.put("token", "");
                    params.put("signature", "");
                }
                else
                {
                    params.put("payload", String.valueOf(p.getDeveloperPayload()));
                    params.put("order_id", String.valueOf(p.getOrderId()));
                    params.put("sku", String.valueOf(p.getSku()));
                    params.put("package",  String.valueOf(p.getPackageName()));
                    params.put("token",  String.valueOf(p.getToken()));
                    params.put("signature",  String.valueOf(p.getSignature()));
                }


                return params;

            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1.0f));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "download_content");
    }

    /**
     * Asks Firebase Dynamic Links to shorten a long link that carries the referral code and this
     * package name. On success, the short link goes into static AppConfig.SHARE_LINK. On failure
     * only a log line is written, so SHARE_LINK keeps its previous value.
     */
    public void GenerateReferralLink(String refcode)
    {

        Uri deepLink = Uri.parse("http://www.scmapp.example/");

        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(deepLink)
                .setDynamicLinkDomain("links.scmapp.example")
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build())
                .buildDynamicLink()
                .getUri();

        String APP_PACKAGE = getPackageName();

        String sharelinkText = "https://links.scmapp.example/?"+
                "link=http://www.scmapp.example"+
                "?code="+refcode+
                "&apn="+ APP_PACKAGE+
                "&st=My Refer Link"+
                "&sd=Reward Tokens 50"+
                "&si=http://scmapp.example/scm_logo.png";

        Log.e("mainactivity","sharelink - "+sharelinkText);

        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLongLink(Uri.parse(sharelinkText))
                .buildShortDynamicLink()
                .addOnCompleteListener(this, new OnCompleteListener<ShortDynamicLink>() {
                    // The listener is bound to this activity, so it is dropped if the activity
                    // stops before the task completes.
                    @Override
                    public void onComplete(Task<ShortDynamicLink> task) {
                        if (task.isSuccessful()) {

                            Uri shortLink = task.getResult().getShortLink();
                            AppConfig.SHARE_LINK = shortLink.toString();

                        }
                        else
                        {
                            Log.e("main"," error "+task.getException());
                        }
                    }
                });
    }


    /**
     * Returns the model alone when it already starts with the manufacturer (case-sensitive),
     * otherwise the manufacturer and model. Example: manufacturer "abc" with model "Z1" gives "Abc
     * Z1"; manufacturer "abc" with model "abc z1" gives "Abc Z1".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    // Upper-cases the first letter of each whitespace-separated word
    private static String capitalize(String s) {
        // Null or empty input is returned unchanged.
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        StringBuilder result = new StringBuilder();
        boolean capitalizeNext = true;
        for (char c : s.toCharArray()) {
            // Only a letter uses up the pending capital, so leading digits do not. Example: "1st
            // gen" becomes "1St Gen".
            if (capitalizeNext && Character.isLetter(c)) {
                result.append(Character.toUpperCase(c));
                capitalizeNext = false;
            } else {
                if (Character.isWhitespace(c)) {
                    capitalizeNext = true;
                }
                result.append(c);
            }
        }
        return result.toString();
    }


    /**
     * finish removes this screen, so back from the maintenance screen does not return here.
     */
    public void LoadMaintainanceActivity() {
        Intent intent = new Intent(getBaseContext(), maintainance_activity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Starts the unauthorized screen with the reason code as REASON_DB and finishes this activity.
     * The same-bodied LoadUnautorizedActivity is used for reasons 1 and 3.
     */
    public void LoadUnauthorizedActivity(int reason) {
        Intent intent = new Intent(getBaseContext(), unauthorized_activity.class);
        intent.putExtra("REASON_DB", reason);
        startActivity(intent);
        finish();
    }


    /**
     * The single exit for a successful pass, reached both after a full sync and when no sync is
     * needed.
     */
    private void OnSuccess() {
        LoadMainActivity();

    }

    /**
     * The stored hash is what DownloadContent sends as client_hash next time. commit writes
     * synchronously, so the value is on disk before navigation.
     */
    private void SetClientHash(int hash) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("CLIENT_HASH", hash);
        editor.commit();
        Log.e("client hash set", String.valueOf(hash));
    }


    /**
     * Also called from the GetAdz background thread. commit blocks that thread, not the UI.
     */
    private void SetClientAdzHash(int hash) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("CLIENT_ADZ_HASH", hash);
        editor.commit();
        Log.e("client hash set", String.valueOf(hash));
    }


    /**
     * These values live only in static AppConfig, so they last only as long as the process.
     */
    private void SetPurchaseDiscount(int discount) {
        AppConfig.PURCHASE_DISCOUNT = discount;
    }

    private void SetPurchaseIAP(String iap) {
        AppConfig.PURCHASE_IAP = iap;
    }

    /**
     * Stored with commit so later screens read the new premium state at once.
     */
    private void SetPremium(Boolean premium) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("PREMIUM", premium);
        editor.commit();
    }


    private void SetFreePremium(Boolean free_premium) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("FREE_PREMIUM", free_premium);
        editor.commit();
    }

    private void SetRemainingDays(int value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("REMAINING_DAYS", value);
        editor.commit();
    }


    private void SetAdmobFullScreenADz(Boolean admobfull) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("ADMOB_FULL", admobfull);
        editor.commit();
    }

    private void SetTimeout(int timeout) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("TIMEOUT", timeout);
        editor.commit();
    }


    /**
     * Reads the PREMIUM flag, defaulting to false when none was stored.
     */
    private Boolean GetPremium() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return sharedPref.getBoolean("PREMIUM", false);
    }


    private int GetClientHash() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return pref.getInt("CLIENT_HASH", 0);
    }


    private int GetClientAdzHash() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return pref.getInt("CLIENT_ADZ_HASH", 0);
    }


    private String GetPromoCode() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return pref.getString("PROMO_CODE","");
    }


    /**
     * Opens the ad screen only when database row 1 has an image URL that is non-null, not "NA" and
     * not empty; the email and hash are passed along. Otherwise it opens the main screen. Both
     * paths finish this activity.
     */
    public void LoadMainActivity() {



        String url = appDAO.GetImageUrl(1);
        String navi = appDAO.GetNavUrl(1);

        Log.e("MAIN IMAGE URL", url);
        Log.e("MAIN NAVI URL", navi);

        boolean loadAdvertisment = false;
        // When GetAdz is still downloading, row 1 already holds the new URL, so the ad screen can
        // open before its image is stored.
        if (url != null) {
            if (!(url.equals("NA")))
                if (url.length() > 0)
                    loadAdvertisment = true;
        }
        if (loadAdvertisment) {
            Intent intent = new Intent(getBaseContext(), advertiesment_activity.class);
            intent.putExtra("IMAGE_URL", url);
            intent.putExtra("NAVI_URL", navi);
            intent.putExtra("EMAIL", email);
            intent.putExtra("HASH", hash);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(getBaseContext(), main_activity.class);
            startActivity(intent);
            finish();
        }
    }


    public void LoadUnautorizedActivity(int reason) {
        Intent intent = new Intent(getBaseContext(), unauthorized_activity.class);
        intent.putExtra("REASON_DB", reason);
        startActivity(intent);
        finish();
    }


    /**
     * Encodes the bitmap as PNG. The quality argument is ignored for the lossless PNG format. It
     * returns null for a null bitmap, which is what BitmapFactory gives when the stream cannot be
     * decoded.
     */
    public static byte[] getBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        if(bitmap!=null) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
            return stream.toByteArray();
        }
        else
            return null;
    }


    /**
     * Downloads the main ad image on a background thread and stores its bytes in row 1. The new ad
     * hash is saved only if nothing threw, so a failed download makes the next request send the
     * old hash.
     */
    private class GetAdz extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
        @Override
        protected Void doInBackground(Void... arg0) {

            Log.e("TAG", "Start downloading images from server");
            try {
                URL imageURL;
                Bitmap img;

                String url_img = appDAO.GetImageUrl(1);
                // No URL to fetch: the branch does nothing and falls through to save the server
                // hash.
                if (url_img.equals("NA") || url_img.length() == 0){

                }
                else {
                    try {

                        imageURL = new URL(url_img);
                        Log.e("imageurl", url_img);
                        // A blocking network read, allowed here because doInBackground runs off
                        // the main thread.
                        img = BitmapFactory.decodeStream(imageURL.openConnection().getInputStream());
                        appDAO.UpdateADImage(1, getBytes(img));
                        Log.e("TAG","===>image 1 downloaded from server ");


                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        throw e;

                    } catch (IOException e) {
                        e.printStackTrace();
                        throw e;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        throw e;
                    }
                }

                // Reached only after a successful download or an empty URL. Every exception above
                // is rethrown to the outer catch, which skips this line.
                SetClientAdzHash(server_adz_hash);
                Log.e("TAG","===>New hash updated to database ");
            }
            catch (Exception ex)
            {

                Log.e("TAG","===>Exception throws. while downloding images."+ ex.getMessage());
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }
    }

    private String GetCountry() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return pref.getString("REG_COUNTRY", "NA");
    }

    /**
     * Posts a server-supplied notification. With no link it has no tap action. With a link, a tap
     * opens it through a one-shot VIEW intent. A notification with the same noti_id replaces an
     * earlier one.
     */
    private void showNotification(int noti_id,String title, String description,String link) {

        NotificationCompat.Builder notificationBuilder = null;

        String channelId = getString(R.string.default_notification_channel_id);
        if(link == null || link.length() <= 0)
        {
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.drawable.main_logo)
                            .setContentTitle(title)
                            .setContentText(description)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri);
        }
        else
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Uri data = Uri.parse(link);
            intent.setData(data);

            // FLAG_ONE_SHOT lets the pending intent be sent only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.drawable.main_logo)
                            .setContentTitle(title)
                            .setContentText(description)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);


        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Oreo and later a channel is required. Creating a channel that already exists with
            // the same id has no effect, so calling this for every notification is harmless.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(noti_id /* ID of notification */, notificationBuilder.build());

    }

    /**
     * The static listener is set only while this activity is in the foreground, so connectivity
     * changes in the background are not delivered here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // register connection status listener
        ConnectivityReceiver.connectivityReceiverListener = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregister connection status listener
        ConnectivityReceiver.connectivityReceiverListener = null;
    }

    /**
     * getActiveNetworkInfo returns null when no network is active, which counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Regaining a connection restarts the whole chain from LoadData, which can overlap with a pass
     * that is still running.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if(isNetworkAvailable())
            LoadData();
        else
            SetInfo("Check Your Internet Connection...");
    }


    /**
     * Update opens the app's store page through the store's URI scheme, falling back to the web
     * store page when no app handles it. Later sets skipUpdate, closes the dialog, and reruns
     * GetIAPLst, which now continues to the product list.
     */
    @Override
    public void onClick(View v) {
        if(v == layoutbtnUpdate || v == btnUpdate)
        {
            Uri uri = Uri.parse("market://details?id=com.dorvotor.rer.shortcasesinmedicine");
            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // The store opens as a separate task with no history entry, and this activity stays
            // underneath with the dialog still showing.
            myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(myAppLinkToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dorvotor.rer.shortcasesinmedicine")));
            }
        }
        else if(v == layoutbtnLater || v == btnLater)
        {
            skipUpdate = true;
            updateDialog.dismiss();
            SetInfo("Synchronizing data with server...");
            GetIAPLst();
        }
    }

    /**
     * Required by DialogInterface.OnClickListener. No dialog in this class uses it, so the body is
     * empty.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}//end of main activity class
