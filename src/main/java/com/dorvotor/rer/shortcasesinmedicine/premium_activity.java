/*
 * Sells the premium upgrade through in-app billing. onCreate takes the discount and product id
 * from AppConfig, picks the header image and starts billing setup. A footer tap checks the network
 * and launches the purchase flow, using the stored account e-mail as the developer payload. The
 * billing result comes back through onActivityResult to the helper, which calls
 * mPurchaseFinishedListener. That listener checks that the payload still matches the e-mail and
 * then RegisterPurchase posts the purchase details to the server. When the server reports success,
 * two stored hash preferences are zeroed and the app restarts at the splash screen.
 */
package com.dorvotor.rer.shortcasesinmedicine;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorvotor.rer.shortcasesinmedicine.app.AppConfig;
import com.dorvotor.rer.shortcasesinmedicine.app.AppController;
import com.dorvotor.rer.shortcasesinmedicine.database.AppUtilDAO;
import com.dorvotor.rer.shortcasesinmedicine.util.IabBroadcastReceiver;
import com.dorvotor.rer.shortcasesinmedicine.util.IabHelper;
import com.dorvotor.rer.shortcasesinmedicine.util.IabResult;
import com.dorvotor.rer.shortcasesinmedicine.util.Purchase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class premium_activity extends AppCompatActivity implements
        View.OnClickListener, IabBroadcastReceiver.IabBroadcastListener{

    /**
     * Tag for the debug log line that records the raw server response in RegisterPurchase.
     */
    private static final String TAG = premium_activity.class.getSimpleName();

    /**
     * Supplies the account e-mail and hash. The e-mail is sent as the purchase payload, checked
     * again when the purchase returns and posted with the registration.
     */
    private AppUtilDAO dao;

    // Toolbar
    TextView txtTitle;
    ImageView imgicon;

    // Main
    ImageView imgFooter, img_header;
    String iap_name;
    IabHelper mHelper;
    IabBroadcastReceiver mBroadcastReceiver;
    LinearLayout layout_footer;
    /**
     * Request code handed to launchPurchaseFlow; the billing screen's result returns to
     * onActivityResult with it, where the helper recognises its own request.
     */
    static final int RC_REQUEST = 10001;

    // Toolbar
    ImageView imgback;

    // Discount
    int discount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium_layout);

        dao = new AppUtilDAO(this);

        // Get Discount
        discount = AppConfig.PURCHASE_DISCOUNT;
        iap_name = AppConfig.PURCHASE_IAP;

        // set top toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("Buy Premium");
        imgicon = (ImageView) findViewById(R.id.imgicon);
        imgicon.setImageResource(R.drawable.premium);

        imgback = (ImageView) findViewById(R.id.imgback);
        imgback.setOnClickListener(this);

        img_header = (ImageView) findViewById(R.id.img_header);
        img_header.setOnClickListener(this);

        imgFooter = (ImageView) findViewById(R.id.imgFooter);
        imgFooter.setOnClickListener(this);
        layout_footer = (LinearLayout) findViewById(R.id.layout_footer);
        layout_footer.setOnClickListener(this);

        // Init IAB
        Init_IAP();

        // Set Layout
        SetLayout();
    }

    private void Init_IAP(){
        // compute your public key and store it in base64EncodedPublicKey
        mHelper = new IabHelper(this, AppConfig.base64EncodedPublicKey);
        // Setup finishes asynchronously. On failure the listener returns early and no
        // purchase-update receiver is registered.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    return;
                }
                if (mHelper == null) return;

                mBroadcastReceiver = new IabBroadcastReceiver(premium_activity.this);
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                registerReceiver(mBroadcastReceiver, broadcastFilter);
            }
        });
    }

    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
    }

    private void SetLayout() {
        // Example: a discount of 30 shows premium_30, while 25 or 80 falls to the default branch
        // and shows premium_0, the same image as no discount.
        switch (discount) {
            case 0:
                img_header.setImageResource(R.drawable.premium_0);
                break;
            case 10:
                img_header.setImageResource(R.drawable.premium_10);
                break;
            case 20:
                img_header.setImageResource(R.drawable.premium_20);
                break;
            case 30:
                img_header.setImageResource(R.drawable.premium_30);
                break;
            case 40:
                img_header.setImageResource(R.drawable.premium_40);
                break;
            case 50:
                img_header.setImageResource(R.drawable.premium_50);
                break;
            case 60:
                img_header.setImageResource(R.drawable.premium_60);
                break;
            case 70:
                img_header.setImageResource(R.drawable.premium_70);
                break;
            default:
                img_header.setImageResource(R.drawable.premium_0);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Top
        if (v == imgback) {
            this.finish();
        }

        // Footer
        else if (v == imgFooter || v == layout_footer) {
            // With no connected active network, the purchase flow is never started and only a
            // toast is shown.
            if (!isNetworkAvailable()) {
                ShowToast("Check your Internet connection.", R.drawable.error_black);
            } else {
                // The account e-mail is used as developer payload
                String identifier = dao.GetEmail();
                if (mHelper != null) {
                    // This clears the helper's in-progress flag before launching, so that a flow
                    // left unfinished earlier does not make launchPurchaseFlow throw
                    // IabAsyncInProgressException.
                    mHelper.flagEndAsync();
                    if (mHelper.isSetupDone()) {
                        try {
                            mHelper.launchPurchaseFlow(this, iap_name, RC_REQUEST,
                                    mPurchaseFinishedListener, identifier);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            ShowToast("Error launching purchase flow. Another async operation in progress.", R.drawable.error_black);
                        }
                    } else {
                        ShowToast(getResources().getString(R.string.purchase_initFailed), R.drawable.error_black);
                    }
                } else {
                    ShowToast(getResources().getString(R.string.purchase_initFailed), R.drawable.error_black);
                }
            }
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnected());
    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener =
            new IabHelper.OnIabPurchaseFinishedListener() {
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

                    // Every failure branch below shows a toast and returns, so nothing is
                    // registered with the server unless billing succeeded and the payload matched.
                    if (mHelper == null) return;

                    if (result.isFailure()) {

                        // Handle failure scenarios
                        int response = result.getResponse();

                        switch(response)
                        {
                            // user cancelled
                            case -1005:
                                ShowToast("Purchasing has been cancelled", R.drawable.error_black);
                                break;

                            // item already owned
                            case 7:
                                ShowToast("Please contact support@mail.example.", R.drawable.error_black);
                                break;
                            default:
                                ShowToast("Error purchasing: " + result.getMessage(), R.drawable.error_black);
                                break;
                        }
                        return;
                    }

                    if (!verifyDeveloperPayload(purchase)) {
                        ShowToast("Error purchasing. Authenticity verification failed.", R.drawable.error_black);
                        return;
                    }

                    // Callback and update activity
                    RegisterPurchase(purchase);
                }
            };

    /** Verifies the developer payload of a purchase. */
    boolean verifyDeveloperPayload(Purchase p) {
        // Returns true only on an exact, case-sensitive match with the stored e-mail. If the
        // stored e-mail changed between launch and result, the purchase is rejected here.
        String payload = p.getDeveloperPayload();
        if (payload.equals(dao.GetEmail())) {
            return true;
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The purchase result for RC_REQUEST is handed to the helper, which in turn invokes
        // mPurchaseFinishedListener. Other results go to the default handling.
        if (mHelper == null) return;

        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    //=================================================================================
    // HTTP REQUEST INTERACTION
    //=================================================================================

    private void RegisterPurchase(final Purchase purc) {
        // Tag used to cancel the request
        String tag_string_req = "register_purchase";

        // POSTs to AppConfig.URL_GET_INFO, and the "tag" parameter tells the server which
        // operation this is. Volley delivers both listeners on the main thread, so they can show
        // toasts.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_GET_INFO, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);

                    // getBoolean throws JSONException when "success" is missing or is not a
                    // boolean, which ends in the same error toast as a false value.
                    boolean info = jObj.getBoolean("success");

                    if (info) {
                        ShowToast("Thank you for upgrading to premium!", R.drawable.premium_black);
                        // The preferences are zeroed before the splash screen starts, so the
                        // splash screen sees the reset values.
                        ResetClientHash();
                        LoadSplashActivity();
                    } else {
                        ShowToast("Error Occured While Registering your purchase", R.drawable.error_black);
                    }
                } catch (JSONException e) {
                    ShowToast("Error Occured While Registering your purchase", R.drawable.error_black);
                } catch (Exception ex) {
                    ShowToast("Error Occured While Registering your purchase", R.drawable.error_black);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ShowToast("Error Occured While Registering your purchase", R.drawable.error_black);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters of the purchase
                Map<String, String> params = new HashMap<String, String>();
                // getParams is called when Volley builds the request body, so the e-mail and hash
                // are read at send time, not when the request object is created.
                params.put("email", dao.GetEmail());
                params.put("hash", dao.GetHash());
                params.put("tag", "REGISTER_PURCHASE");
                params.put("payload", purc.getDeveloperPayload());
                params.put("sku", purc.getSku());
                params.put("package", purc.getPackageName());
                params.put("order_id", purc.getOrderId());
                params.put("token", purc.getToken());
                params.put("signature", purc.getSignature());
                params.put("device", getDeviceName());
                params.put("os", Build.VERSION.RELEASE);

                return params;
            }
        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    //=================================================================================
    // HANDLING DEVICE INFORMATION
    //=================================================================================

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the brand. With manufacturer "Google" and model "Pixel 4" the result is
        // "Google Pixel 4", while a model "Google Pixel" alone returns "Google Pixel". The prefix
        // check is case-sensitive.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases the first letter of each whitespace-separated word and leaves everything else as
     * it is. Example: "lge nexus 5" becomes "Lge Nexus 5". Null or empty input is returned
     * unchanged.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            // The flag clears only when a letter is met, so leading digits or symbols are copied
            // as they are and the next letter is the one upper-cased. For example, "2nd" becomes
            // "2Nd".
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }

        return phrase.toString();
    }

    //=================================================================================
    // HANDLING ACTIVITIES
    //=================================================================================

    private void ResetClientHash() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor prefEditor = settings.edit();
        // commit writes synchronously, so both values are stored before LoadSplashActivity starts
        // the next screen.
        prefEditor.putInt("CLIENT_HASH", 0);
        prefEditor.putInt("CLIENT_ADZ_HASH", 0);
        prefEditor.commit();
    }

    public void LoadSplashActivity() {
        Intent i = new Intent(getBaseContext(),
                splash_activity.class);
        startActivity(i);
        // Finishing removes the purchase screen, so Back from the splash screen does not return
        // here.
        premium_activity.this.finish();
    }

    //=================================================================================
    // HANDLING UI INFORMATION
    //=================================================================================

    private void ShowToast(String message, int image) {

        LayoutInflater inflater = getLayoutInflater();
        View toastLayout = inflater.inflate(R.layout.custom_toast_view,
                null);
        // A custom view replaces the default toast text so that an icon can be shown beside the
        // message. The view is inflated without a parent because the toast attaches it.
        Toast toast = new Toast(getBaseContext());
        TextView txtToastText = (TextView) toastLayout
                .findViewById(R.id.txtToastText);
        ImageView imgToastImage = (ImageView) toastLayout
                .findViewById(R.id.imgToastImage);

        imgToastImage.setImageResource(image);
        txtToastText.setText(message);
        toast.setView(toastLayout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
