/*
 * Splash screen that first routes a notification tap: a link alone opens in a viewer app, and a
 * link with an image goes to notification_activity. Otherwise, after a two-second wait on a
 * background thread, it checks connectivity and then asks the server whether it is up. Success
 * passes the launch extras on to AppSecuredActivity, and any other answer shows the maintenance
 * exit dialog. Without a connection, a dialog waits until ConnectivityReceiver reports the network
 * back, and then the check runs again.
 */
package com.dorvotor.rer.shortcasesinmedicine.fndbas;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;


import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorvotor.rer.shortcasesinmedicine.R;
import com.dorvotor.rer.shortcasesinmedicine.app.AppController;
import com.dorvotor.rer.shortcasesinmedicine.app.AppSecuredActivity;
import com.dorvotor.rer.shortcasesinmedicine.notification_activity;
import com.dorvotor.rer.shortcasesinmedicine.receivers.ConnectivityReceiver;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FndSplashActivity extends FndActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    private static final String TAG = FndSplashActivity.class.getSimpleName();
    /**
     * Held so onDestroy can interrupt the pending two-second wait.
     */
    Thread background;
    Dialog noConnection;
    String notiNavigateURL,notiImageURL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fnd_splash_layout); //splash screen layout

        Bundle b = getIntent().getExtras();

        if (b != null) {

            notiNavigateURL = b.getString("NOTI_URL");
            notiImageURL = b.getString("NOTI_IMAGEURL");
            if (notiNavigateURL != null) {
                // With both a link and an image, nothing happens here; the block below sends both
                // to notification_activity.
                if (!(notiNavigateURL.length() <= 0) && !(notiImageURL == null || notiImageURL.length() == 0)) {

                } else  if (!(notiNavigateURL.length() <= 0) && (notiImageURL == null || notiImageURL.length() == 0)) {
                    // A link without an image opens directly in whichever app handles it, and the
                    // splash closes without the server check.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(notiNavigateURL)));
                        finish();

                        return;
                    } catch (ActivityNotFoundException e) {
                        // No app opens the link: the start goes on as without one.
                        Log.e(TAG, "No app can open the notification URL", e);
                        // Clearing the link also keeps the block below from opening
                        // notification_activity.
                        notiNavigateURL = null;
                    }
                }
            }
            if (notiNavigateURL != null) {
                if (!(notiNavigateURL.length() <= 0) && !(notiImageURL == null && notiImageURL.length() != 0)) {

                    // Reached only with a non-empty link and a non-empty image URL, since an empty
                    // image URL took the branch above.
                    Intent i = new Intent(getBaseContext(), notification_activity.class);
                    i.putExtra("NOTI_URL", notiNavigateURL);
                    i.putExtra("NOTI_IMAGEURL", notiImageURL);
                    startActivity(i);
                    finish();
                    return;
                }
            }

        }
        // The pause runs off the main thread so the splash layout shows, and the load goes back to
        // the UI thread because it creates dialogs and queues requests.
        background = new Thread() {
            public void run() {

                try {
                    sleep(2000); //sleep for 2 seconds

                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Skips the load if the screen is already closing.
                            if (!isFinishing()) {
                                LoadData();
                            }

                        }
                    });
                } catch (InterruptedException ie) {
                    // onDestroy interrupts the sleep, so a destroyed splash never reaches
                    // LoadData.
                    return;
                } catch (Exception ex) {
                    Log.e("ERROR", ex.getMessage());
                }
            }
        };
        background.start();
    }



    private void LoadData()
    {
        if(isNetworkAvailable())
        {
            CheckServerAvailable();
        }
        else
        {
            showNoConnectionDialog();
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void showNoConnectionDialog() {
        // Keeps repeated disconnect events from stacking several dialogs.
        if (noConnection != null && noConnection.isShowing()) {
            return;
        }
        noConnection = new Dialog(this, R.style.fnd_FullHeightDialog);
        noConnection.requestWindowFeature(Window.FEATURE_NO_TITLE);
        noConnection.setCancelable(false);
        noConnection.setCanceledOnTouchOutside(false);
        noConnection.setContentView(R.layout.fnd_dlg_no_internet);
        Button btnCancel = noConnection.findViewById(R.id.fnd_btnCancel);
        Button btnOK =  noConnection.findViewById(R.id.fnd_btnOk);
        btnCancel.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                noConnection.dismiss();
                finish();
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                // Opens the wireless settings and leaves this dialog up; it closes only when
                // onNetworkConnectionChanged finds the network back.
                ShowDataIntent();
            }
        });

        if (!(this.isFinishing())) {
            noConnection.show();
        }

    }

    public void ShowDataIntent()
    {
        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }
    
    /**
     * Every outcome other than success true shows the maintenance dialog, including network
     * errors, bad JSON and any other exception.
     */
    private void CheckServerAvailable()
    {
        // Tag used to cancel the request
        String tag_string_req = "CheckServiceAvailable";


        StringRequest strReq = new StringRequest(Request.Method.POST,
                FndConfig.URL_SERVICE_AVAILABLE, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.d(TAG, "Response: " + response.toString());

                try {
                    JSONObject jObj = new JSONObject(response);
                    // A reply without a success field makes getBoolean throw, which lands in the
                    // catch below and the maintenance dialog.
                    if (jObj.getBoolean("success")) {
                        LoadLoginActivity();
                    } else {
                        ShowMaintenanceDialog();
                    }
                }
                catch (JSONException e)
                {
                    ShowMaintenanceDialog();
                }
                catch(Exception ex)
                {
                    ShowMaintenanceDialog();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ShowMaintenanceDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // This tag selects the server-up check at the endpoint.
                params.put("tag", "SERVER_UP");
                return params;
            }

        };

        int socketTimeout = 8000;//8 seconds

        // Each attempt waits up to 8000 ms, with Volley's default retry count and backoff
        // multiplier.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        strReq.setRetryPolicy(policy);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    public void ShowMaintenanceDialog()
    {
        ShowExitDialog(R.layout.fnd_dlg_maintainance_layout, R.string.fnd_maintainance_topic, R.string.fnd_maintainance);
    }

    public void LoadLoginActivity()
    {
        // The launch extras, notification ones included, go on to the secured screen, and the
        // splash finishes.
        LaunchActivity(AppSecuredActivity.class, getIntent().getExtras());
    }

    @Override
    protected void onResume() {
        // ConnectivityReceiver holds a single static listener, so only the resumed screen receives
        // connectivity events, and a paused splash opens no dialogs.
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

    @Override
    protected void onDestroy() {
        if (background != null) {
            // Makes the sleeping thread return early instead of loading on a destroyed screen.
            background.interrupt();
        }
        super.onDestroy();
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (isNetworkAvailable()) {
            // LoadData reruns only when the no-connection dialog was showing, so a change during
            // the splash wait or the server check does not start a second check.
            if(noConnection!=null && noConnection.isShowing()) {
                noConnection.dismiss();
                LoadData();
            }
        } else {
            // Losing the network while resumed brings up the dialog even if the server check is
            // already in flight.
            showNoConnectionDialog();
        }
    }
}
