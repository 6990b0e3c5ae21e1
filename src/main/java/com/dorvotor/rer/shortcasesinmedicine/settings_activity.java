/*
 * Settings screen that loads stored preferences into a font-size spinner and three switches, and
 * writes each change straight back to the default shared preferences. It also links to the terms
 * and privacy screens. Users who are not premium also get a promo-code dialog whose Add button
 * posts the code, with the stored email and hash, through the app's Volley queue. A VALID reply
 * stores the code, posts a notification listing the unlocked items and restarts the app at the
 * splash screen. The activity is the click and checked-change listener for its labels, switches
 * and dialog views, so onClick and onCheckedChanged dispatch by comparing the view or its id.
 */
package com.dorvotor.rer.shortcasesinmedicine;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorvotor.rer.shortcasesinmedicine.app.AppConfig;
import com.dorvotor.rer.shortcasesinmedicine.app.AppController;
import com.dorvotor.rer.shortcasesinmedicine.database.RegistrationUtilDAO;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class settings_activity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = settings_activity.class.getSimpleName();

    ImageView imgback,imgicon,imgPromo;
    TextView txtTitle,txtTermofUse,txtPrivacyPolicy,txtAppVersion,txtPromo,txtInfo;
    Switch chkMainAnimation, chkTitleAnimation,chkCacheImages;

    private Spinner spin_textSize;

    /**
     * Counts taps on the version label; onClick resets it to 0 on the fifth tap, so the
     * screen-size toast appears on taps 5, 10, 15 and so on.
     */
    int clickCount = 0;

    String version;

    LinearLayout layout_promo;


    /**
     * Views of the promo dialog, looked up again each time ShowPromoDialog builds a new dialog;
     * they stay null until the first dialog opens, and a clicked view never equals null in
     * onClick.
     */
    Button btnAdd;
    RelativeLayout btnlayout_Add;
    EditText etxtPromo;

    /**
     * Supplies the email and hash sent with each promo validation request.
     */
    RegistrationUtilDAO regdao;

    Dialog promo_dialog;

    /**
     * Wait dialog shown while a validation request is in flight; it cannot be dismissed by back or
     * outside touch, so it stays up until onResponse or onErrorResponse closes it.
     */
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText("Settings");
        this.imgicon = findViewById(R.id.imgicon);
        imgicon.setImageResource(R.drawable.toolbar_settings);
        this.imgback = findViewById(R.id.imgback);
        this.imgback.setOnClickListener(this);


        pDialog = new ProgressDialog(this, R.style.WaitDialogStyle);
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);

        regdao = new RegistrationUtilDAO(this);

        chkMainAnimation = findViewById(R.id.chkMainAnimation);
        chkTitleAnimation = findViewById(R.id.chkTitleAnimation);

        // Listeners are attached before SetData runs, so any switch SetData turns on also fires
        // onCheckedChanged, which writes the same value back.
        chkMainAnimation.setOnCheckedChangeListener(this);
        chkTitleAnimation.setOnCheckedChangeListener(this);

        chkCacheImages = findViewById(R.id.chkCacheImages);
        chkCacheImages.setOnCheckedChangeListener(this);


        spin_textSize = (Spinner) findViewById(R.id.spin_textSize);
        // Spinner positions double as FONT_SIZE values, because SetData selects position FONT_SIZE
        // directly, so the fontsize array must list its labels in the order the listener maps
        // them: Small 0, Medium 1, Large 2, Extra Large 3.
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this, R.array.fontsize, R.layout.spinner_item);
        adapter2.setDropDownViewResource(R.layout.spinner_item);
        spin_textSize.setAdapter(adapter2);


        txtTermofUse = findViewById(R.id.txtTermofUse);
        txtPrivacyPolicy = findViewById(R.id.txtPrivacyPolicy);
        txtAppVersion = findViewById(R.id.txtAppVersion);


        txtTermofUse.setOnClickListener(this);
        txtPrivacyPolicy.setOnClickListener(this);

        txtPromo = findViewById(R.id.txtPromo);
        imgPromo = findViewById(R.id.imgPromo);
        txtPromo.setOnClickListener(this);
        imgPromo.setOnClickListener(this);

        layout_promo = findViewById(R.id.layout_promo);

        // PREMIUM is read only here, when the screen is created; premium users never see the promo
        // entry points.
        if(GetPremium())
        {
            layout_promo.setVisibility(View.GONE);
        }
        else
        {
            layout_promo.setVisibility(View.VISIBLE);
        }



        // If the package lookup fails, version stays null and the version label shows no text.
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Must come after the spinner adapter and switch lookups, since it selects spinner
        // positions and sets switch states.
        SetData();

        txtAppVersion.setText(version);
        txtAppVersion.setOnClickListener(this);

        // Each selection stores the label's index under FONT_SIZE; a label matching none of the
        // four leaves the stored value unchanged.
        spin_textSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String fontname = spin_textSize.getSelectedItem().toString();

                if(fontname.equals("Small"))
                {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("FONT_SIZE", 0);
                    // commit writes synchronously on the calling thread, so the value is on disk
                    // before the listener returns.
                    editor.commit();
                }
                else if(fontname.equals("Medium"))
                {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("FONT_SIZE", 1);
                    editor.commit();
                }
                else if(fontname.equals("Large"))
                {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("FONT_SIZE", 2);
                    editor.commit();
                }
                else if(fontname.equals("Extra Large"))
                {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("FONT_SIZE", 3);
                    editor.commit();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Reads FONT_SIZE (default position 0) and three on/off flags stored as 1 or 0, each
     * defaulting to 1, so a fresh install shows both animations and image caching switched on; any
     * stored value other than 1 counts as off.
     */
    private void SetData()
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        int fontSize = 0;

        SharedPreferences.Editor editor = sp.edit();

        fontSize = sp.getInt("FONT_SIZE", 0);

        spin_textSize.setSelection(fontSize);

        int main_anim = sp.getInt("ANIM_MAIN", 1);
        if(main_anim ==1)
        {
            chkMainAnimation.setChecked(true);
        }
        else
        {
            chkMainAnimation.setChecked(false);
        }

        int cards_anim = sp.getInt("ANIM_TITLE", 1);
        if(cards_anim ==1)
        {
            chkTitleAnimation.setChecked(true);
        }
        else
        {
            chkTitleAnimation.setChecked(false);
        }

        int cache = sp.getInt("CACHE_IMAGES", 1);
        if(cache ==1)
        {
            chkCacheImages.setChecked(true);
        }
        else
        {
            chkCacheImages.setChecked(false);
        }

    }

    /**
     * Dispatches by identity against the stored view fields; the dialog's btnAdd and btnlayout_Add
     * both start a validation of whatever the text field holds.
     */
    @Override
    public void onClick(View view) {
        if (view == this.imgback) {
            finish();
        }
        else  if (view == this.txtTermofUse) {
            startActivity(new Intent(getBaseContext(), toc_activity.class));
        }
        else if (view == this.txtPrivacyPolicy) {
            startActivity(new Intent(getBaseContext(), privacypolicy_activity.class));
        }
        else if (view == this.txtPromo || view == this.imgPromo) {
            ShowPromoDialog();
        }
        else if (view == this.btnAdd || view == this.btnlayout_Add) {
            // Hides and clears the status text before a new attempt; onResponse makes it visible
            // again only after the server reports success.
            txtInfo.setVisibility(View.INVISIBLE);
            txtInfo.setText("");
            GetInfo(etxtPromo.getText().toString());
        }
        else if (view == this.txtAppVersion) {
          // Example: after four taps clickCount is 4; the fifth makes it 5, shows the toast and
          // resets it to 0.
          clickCount++;
          if(clickCount == 5)
          {

              ShowToast("Your screen size is " + getResources().getString(R.string.screen_size),R.drawable.feedback_black);
              clickCount=0;
          }

        }

    }

    /**
     * Maps each switch to its preference key, storing 1 when checked and 0 when not; these are the
     * keys SetData reads back.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        switch (buttonView.getId()) {
            case R.id.chkMainAnimation:
                if (isChecked) {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("ANIM_MAIN", 1);
                    editor.commit();
                } else {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("ANIM_MAIN", 0);
                    editor.commit();
                }
                break;
            case R.id.chkTitleAnimation:
                if (isChecked) {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("ANIM_TITLE", 1);
                    editor.commit();
                } else {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("ANIM_TITLE", 0);
                    editor.commit();
                }
                break;

            case R.id.chkCacheImages:
                if (isChecked) {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("CACHE_IMAGES", 1);
                    editor.commit();
                } else {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("CACHE_IMAGES", 0);
                    editor.commit();
                }
                break;
        }

    }

    /**
     * Builds a new dialog on every call and repoints promo_dialog, btnAdd, btnlayout_Add,
     * etxtPromo and txtInfo at it, so onClick and onResponse act on the most recently opened
     * dialog. The field is prefilled with the stored code, which is empty if none was saved or the
     * last attempt came back invalid or expired.
     */
    private void ShowPromoDialog()
    {
        promo_dialog = new Dialog(this, R.style.FullHeightDialog);
        promo_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        promo_dialog.setCancelable(true);
        promo_dialog.setCanceledOnTouchOutside(true);
        promo_dialog.setContentView(R.layout.promo_dialog_layout);

        btnlayout_Add = promo_dialog.findViewById(R.id.btnlayout_Add);
        btnAdd = promo_dialog.findViewById(R.id.btnAdd);
        etxtPromo = promo_dialog.findViewById(R.id.etxtPromo);
        txtInfo = promo_dialog.findViewById(R.id.txtInfo);
        txtInfo.setVisibility(View.INVISIBLE);
        etxtPromo.setText(GetPromoCode());
        btnAdd.setOnClickListener(this);
        btnlayout_Add.setOnClickListener(this);

        promo_dialog.show();

    }

    /**
     * Offline, the user gets a toast and no request is queued, so the wait dialog never appears.
     */
    private void GetInfo(String promocode)
    {

        if (isNetworkAvailable())
        {
            ValidatePromoCode(promocode);
        }
        else
        {
            ShowToast("Check Internet Connection.",R.drawable.error_black);
        }
    }

    private boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when there is an active network that reports itself connected; whether the
        // server answers is left to the request's listeners.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Posts the form fields from getParams to AppConfig.URL_GET_INFO; Volley delivers the reply or
     * the error to the listeners below on the main thread.
     */
    private void ValidatePromoCode(final String promocode) {

        pDialog.setMessage("Please Wait");
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_GET_INFO, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response.toString());
                // Closed before parsing, so the wait dialog goes away even when the reply is not
                // valid JSON and the catch below swallows the error.
                hideDialog();

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean success = jObj.getBoolean("success");


                    // A false success flag leaves the screen, the dialog and the stored code
                    // untouched.
                    if (success) {

                        String status = jObj.getString("status");

                        if (status.equals("VALID")) {

                            ShowToast("Promo Code Activated.",R.drawable.promocode_black);

                            // Stored before the restart so ShowPromoDialog can prefill it later.
                            SetPromoCode(promocode);
                            promo_dialog.dismiss();

                            // Example: promoLst entries named A and B with expires X give the text
                            // "A", newline, "B", newline, "unlocked till X".
                            String appcodes = "";

                            JSONArray promos = jObj.getJSONArray("promoLst");

                            for (int loop = 0; loop < promos.length(); loop++) {

                                // An entry without a string name is skipped without dropping the
                                // others.
                                try {
                                    JSONObject c = promos.getJSONObject(loop);

                                    String name = c.getString("name");

                                    appcodes += name + "\n";
                                } catch (JSONException e) {

                                }
                            }

                            // If expires is missing, the outer catch ends the handler here: the
                            // code is already stored and the dialog dismissed, but no notification
                            // is posted and no restart follows.
                            appcodes += "unlocked till " +  jObj.getString("expires");

                            showNotification(10000,"PROMO CODE ACTIVATED!",appcodes);
                            // Restarting at the splash screen and finishing this activity sends
                            // the user back through app start-up instead of returning here.
                            Intent n = new Intent(getBaseContext(),splash_activity.class);
                            startActivity(n);
                            finish();
                        } else if (status.equals("INVALID")) {
                            ShowToast("Invalid Promo code.",R.drawable.promocode_black);
                            // Clearing the stored code means the next dialog opens with an empty
                            // field.
                            SetPromoCode("");
                        } else if (status.equals("EXPIRED")) {
                            ShowToast("Promo code expired.",R.drawable.promocode_black);
                            SetPromoCode("");
                        }
                        txtInfo.setVisibility(View.VISIBLE);

                    }

                } catch (JSONException e) {
                    // JSON error
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and timeouts only close the wait dialog; no toast or status
                // text is shown.
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Email and hash are read from the registration store when Volley builds the
                // request body, not when the request is created.
                params.put("email", regdao.GetEmail());
                params.put("hash", regdao.GetHash());
                params.put("tag", "VALIDATE_PROMOCODE");
                params.put("promocode",promocode);
                return params;
            }

        };

        // Each attempt waits up to 8000 ms. Volley's default retry count and backoff multiplier
        // apply, so with a multiplier of 1 a retry waits 8000 + 8000 × 1 = 16000 ms.
        int socketTimeout = 8000;//8 seconds

        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        strReq.setRetryPolicy(policy);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "validatepromocode");
    }

    /**
     * The isShowing checks keep repeated calls from showing the dialog twice or dismissing one
     * that is already closed.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Inflates a fresh custom toast layout on every call, puts the given drawable id beside the
     * message, and shows it for the short duration.
     */
    private void ShowToast(String message, int icon)
    {
        LayoutInflater inflater = getLayoutInflater();
        View customToastroot = inflater.inflate(R.layout.custom_toast_view, null);
        Toast finaltoast = new Toast(this);
        TextView toasttxtview = customToastroot.findViewById(R.id.txtToastText);
        ImageView imgToast = customToastroot.findViewById(R.id.imgToastImage);
        imgToast.setImageResource(icon);
        toasttxtview.setText(message);
        finaltoast.setView(customToastroot);
        finaltoast.setDuration(Toast.LENGTH_SHORT);
        finaltoast.show();
    }

    /**
     * An empty string is how a cleared code is stored, matching GetPromoCode's default, and commit
     * writes it synchronously.
     */
    private void SetPromoCode(String promocode)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("PROMO_CODE", promocode);
        editor.commit();
    }

    private String GetPromoCode()
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String promocode = sp.getString("PROMO_CODE","");

        return promocode;
    }

    /**
     * A missing PREMIUM key counts as not premium.
     */
    private Boolean GetPremium()
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Boolean premium = sp.getBoolean("PREMIUM",false);

        return premium;
    }

    /**
     * Builds a notification that clears when tapped, uses the default sound, vibration and lights,
     * and is timestamped now. BigTextStyle lets the multi-line text built in onResponse expand in
     * full. The channel id is fixed at M_CH_ID.
     */
    public void showNotification(int noti_id,String title,String text)
    {
        String NOTIFICATION_CHANNEL_ID = "M_CH_ID";


        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(),NOTIFICATION_CHANNEL_ID );
        notificationBuilder.setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setTicker("Hearty365")
                .setContentInfo("Promo")
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(),R.drawable.logo))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text));


        NotificationManager notificationManager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted under the given id, so a later call with the same id replaces the earlier notification.
        notificationManager.notify(noti_id, notificationBuilder.build());
    }
}
