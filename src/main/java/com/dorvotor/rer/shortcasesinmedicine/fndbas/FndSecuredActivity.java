/*
 * Decides the start path in onCreate: a registered device goes straight to GetInfo, and any other
 * device first sees the registration dialog. Register posts the form and, on success, stores the
 * user with the server's hash before calling GetInfo, while any failure shows a message in txtInfo
 * and reopens the dialog. GetInfo posts the stored e-mail and hash and branches on the reply: an
 * error, a suspended account, content synced by the subclass, or a failed sync. Both requests go
 * through AppController's shared Volley queue, and their listeners run on the main thread.
 */
package com.dorvotor.rer.shortcasesinmedicine.fndbas;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorvotor.rer.shortcasesinmedicine.BuildConfig;
import com.dorvotor.rer.shortcasesinmedicine.R;
import com.dorvotor.rer.shortcasesinmedicine.app.AppController;
import com.dorvotor.rer.shortcasesinmedicine.fndbas.database.RegistrationUtilDAO;
import com.dorvotor.rer.shortcasesinmedicine.fndbas.objects.User;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The secured start: registers the user on the first start, then asks the server for the
 * account's verdict and the content, hands the content to SyncAppSpecificContent and, when that
 * succeeds, opens the main screen. Unknown and suspended users get the unauthorized dialog.
 */
public abstract class FndSecuredActivity extends FndActivity {

    /**
     * The tag for the log lines written on network errors.
     */
    private static final String TAG = FndSecuredActivity.class.getSimpleName();
    /**
     * Created in onCreate before the registration check, which needs it.
     */
    protected RegistrationUtilDAO regDAO;
    TextView txtInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fnd_secured_layout);
        txtInfo = findViewById(R.id.txtInfo);
        regDAO = new RegistrationUtilDAO(this);

        if (regDAO.isRegistered())
            GetInfo();
        else
            ShowRegistrationDialog();
    }

    /**
     * Called only after SyncAppSpecificContent has reported success.
     */
    protected abstract void LaunchMainActivity();

    /**
     * Returning false makes GetInfo show the general error, and a JSONException shows the JSON
     * error message instead.
     */
    protected abstract boolean SyncAppSpecificContent(JSONObject dataObject) throws JSONException;

    private void SetInfo(String info) {
        txtInfo.setText(info);
    }

    private void ShowRegistrationDialog() {
        final Dialog registration = new Dialog(this, R.style.fnd_FullHeightDialog);
        registration.setCancelable(false);
        registration.setContentView(R.layout.fnd_dlg_registration_layout);
        // The view ids are used exactly as the layout spells them.
        final EditText etxtFirstName = registration.findViewById(R.id.etxtfisrtname);
        final EditText etxtLastName = registration.findViewById(R.id.etxtlastname);
        final Spinner spinCountry = registration.findViewById(R.id.spin_country);
        final Spinner spinProfession = registration.findViewById(R.id.spin_profession);
        Button btnRegister = registration.findViewById(R.id.fnd_btnRegister);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String firstName = etxtFirstName.getText().toString().trim();
                String lastName = etxtLastName.getText().toString().trim();
                // Names are trimmed first, so a name of only spaces counts as empty and the dialog
                // stays open.
                if (firstName.isEmpty() || lastName.isEmpty()) {
                    ShowToast(getString(R.string.fnd_reg_empty), R.drawable.fnd_profile);
                    return;
                }
                // Closed before the request is sent, and any failure opens a new dialog.
                registration.dismiss();
                // Fields the dialog does not ask for are passed as empty strings. The hash is
                // added only after the server accepts the user.
                User user = new User(firstName, lastName, "", spinCountry.getSelectedItem().toString(),
                        spinProfession.getSelectedItem().toString(), "", "", "", "");
                Register(user);
            }
        });
        // Not cancelable, so back cannot close the dialog and skip registration.
        registration.show();
    }

    private void Register(final User user) {
        StringRequest strReq = new StringRequest(Request.Method.POST, FndConfig.URL_REGISTRATION, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Stores the server's hash with the user before GetInfo runs, because GetInfo
                    // reads both the e-mail and the hash from storage.
                    if (jObj.getBoolean("success")) {
                        user.SetHASH(jObj.getString("hash"));
                        regDAO.Register(user);
                        GetInfo();
                    } else {
                        // Shows the server's message and reopens the dialog for another try.
                        SetInfo(jObj.getString("error_msg"));
                        ShowRegistrationDialog();
                    }
                } catch (JSONException e) {
                    SetInfo(getString(R.string.fnd_json_error));
                    ShowRegistrationDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Registration error: " + error.getMessage());
                SetInfo(getString(R.string.fnd_error));
                ShowRegistrationDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "REGISTER");
                params.put("firstname", user.GetFirstName());
                params.put("lastname", user.GetLastName());
                params.put("country", user.GetCountry());
                params.put("profession", user.GetProfession());
                params.put("email", user.GetEmail());
                params.put("language", FndConfig.LANGUAGE_CODE);
                params.put("referrer", FndConfig.REFERRER);
                return params;
            }
        };
        // Tagged "Registration" in the shared queue.
        AppController.getInstance().addToRequestQueue(strReq, "Registration");
    }

    private void GetInfo() {
        // Both values are read once, when the request is built, from what Register stored.
        final String email = regDAO.GetEmail();
        final String hash = regDAO.GetHash();
        StringRequest strReq = new StringRequest(Request.Method.POST, FndConfig.URL_GET_INFO, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean("success")) {
                        String errorMsg = jObj.getString("error_msg");
                        // Only a user the server does not know is unauthorized; other errors are shown.
                        if (errorMsg.contains("authenticated"))
                            ShowExitDialog(R.layout.fnd_dlg_unauthorized_layout, R.string.fnd_unauthorized_topic, R.string.fnd_unauthorized);
                        else
                            SetInfo(errorMsg);
                    } else if (!jObj.getBoolean("valid")) {
                        // The server knows the user, but a false valid means the account is
                        // suspended.
                        ShowExitDialog(R.layout.fnd_dlg_unauthorized_layout, R.string.fnd_suspended_topic, R.string.fnd_suspended);
                    } else if (SyncAppSpecificContent(jObj.getJSONObject("data"))) {
                        // These statics feed the purchase dialog in FndMainActivity.
                        FndConfig.PURCHASE_DISCOUNT = jObj.getInt("purchase_discount");
                        FndConfig.PURCHASE_IAP = jObj.getString("purchase_iap");
                        LaunchMainActivity();
                    } else {
                        // The subclass could not store the content.
                        SetInfo(getString(R.string.fnd_error));
                    }
                } catch (JSONException e) {
                    SetInfo(getString(R.string.fnd_json_error));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.getMessage());
                // A network failure only shows the message, and this screen sends nothing further
                // on its own.
                SetInfo(getString(R.string.fnd_error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "GET_BASICINFO");
                params.put("email", email);
                params.put("hash", hash);
                // The build's version code, sent as a decimal string.
                params.put("version", String.valueOf(BuildConfig.VERSION_CODE));
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "GetInfo");
    }
}
