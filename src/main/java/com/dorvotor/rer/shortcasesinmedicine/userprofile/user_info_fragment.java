/*
 * Shows and edits the stored user profile, and lets the user earn tokens through a share link or a
 * rewarded video ad. onCreateView inflates the layout and starts the ad SDK. It loads a rewarded
 * ad when AppConfig.LOAD_REWARD_AD is set and fills the country, university and profession
 * spinners from resource arrays, then SetDefaultData copies the stored User into the views. A
 * single onClick handler serves the save button, the token icon and the buttons of the token
 * dialog, which showConfirmDialog wires up each time it opens. Saving validates the fields into
 * the p_ fields, writes the User through RegistrationUtilDAO and the default preferences, and
 * finishes the host activity; an earned ad reward is reported with a Volley POST, and only its
 * success raises AppConfig.CURRENT_TOKENS.
 */
package com.dorvotor.rer.shortcasesinmedicine.userprofile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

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
import com.dorvotor.rer.shortcasesinmedicine.R;
import com.dorvotor.rer.shortcasesinmedicine.adapters.CustomCountryAdapter;
import com.dorvotor.rer.shortcasesinmedicine.adapters.CustomUniversityAdapter;
import com.dorvotor.rer.shortcasesinmedicine.app.AppConfig;
import com.dorvotor.rer.shortcasesinmedicine.app.AppController;
import com.dorvotor.rer.shortcasesinmedicine.database.RegistrationUtilDAO;
import com.dorvotor.rer.shortcasesinmedicine.objects.Country;
import com.dorvotor.rer.shortcasesinmedicine.objects.University;
import com.dorvotor.rer.shortcasesinmedicine.objects.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes every click through one onClick by comparing the clicked view with the stored view
 * fields, so those fields must point at the views that are currently on screen.
 */
public class user_info_fragment extends Fragment implements View.OnClickListener {
    private static final String TAG = user_info_fragment.class.getSimpleName();
    /**
     * Set in onAttach only when the host implements the interface, and cleared in onDetach, so it
     * may be null at any time.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * btnShare and btnWatch stay null until showConfirmDialog first runs; until then onClick's
     * comparisons with them simply never match.
     */
    private Button btnRegister, btnShare, btnWatch;
    private Spinner spin_university, spin_profession, spin_country;
    EditText firstname, lastname, email, mobile;
    RegistrationUtilDAO regdao;
    TextView txtHeader, txtDesc1, txtDesc2, txtDesc3, txtName, txtAccountType, txtTokens, txtuniversity, txtprofession, txtReferalLink;
    RelativeLayout layoutbtnShare, layoutbtnWatch;
    LinearLayout layoutAccountContainer, layoutDefault;
    Dialog confirmDialog;
    private ImageView imgProfile, imgCollectTokens;
    /**
     * Hold the values gathered from the form between callbacks: p_country and p_university are
     * written by the spinner listeners, the rest by the validation in onClick.
     */
    String p_firstname, p_lastname, p_university, p_profession, p_email, p_mobile, p_country, p_gender;
    String imei;
    /**
     * Backs spinnerUniversityAdapter; it is filled after the adapter is attached, which is why
     * notifyDataSetChanged follows the loop.
     */
    private List<University> universities = new ArrayList<>();
    private University u;
    private CustomUniversityAdapter spinnerUniversityAdapter;
    private List<Country> countries = new ArrayList<>();
    private Country c;
    private CustomCountryAdapter spinnercountryAdapter;
    /**
     * One ad object per fragment view, created in onCreateView and shown later from onClick.
     */
    private RewardedAd rewardedAd;

    public user_info_fragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments and sets no arguments bundle; all data comes from the DAO in
     * onCreateView.
     */
    public static user_info_fragment newInstance() {
        user_info_fragment fragment = new user_info_fragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_info_fragment_layout, container, false);

        // Must exist before SetDefaultData runs at the end of this method, and it is used again
        // when the reward request builds its parameters.
        regdao = new RegistrationUtilDAO(getContext());

        //initialize admob
        MobileAds.initialize( getContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        //reward ad to collet tokens
        this.rewardedAd = new RewardedAd(getContext(),
                getString(R.string.reward_ad));
        // Both load callbacks are empty, so a load result is only seen later, through isLoaded()
        // in onClick.
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                // Ad failed to load.
            }
        };
        // AppConfig.LOAD_REWARD_AD is a shared flag that LogRewardAdInfo sets to false after a
        // successful reward log, so later views of this fragment skip loading while that value
        // lasts.
        if (AppConfig.LOAD_REWARD_AD) {
            rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
        }

        btnRegister = (Button) view.findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(this);

        imgProfile = (ImageView) view.findViewById(R.id.imgProfile);
        imgCollectTokens = (ImageView) view.findViewById(R.id.imgCollectTokens);
        imgCollectTokens.setOnClickListener(this);
        txtName = (TextView) view.findViewById(R.id.txtName);
        txtAccountType = (TextView) view.findViewById(R.id.txtAccountType);
        txtTokens = (TextView) view.findViewById(R.id.txtTokens);
        layoutAccountContainer = (LinearLayout) view.findViewById(R.id.layoutAccountContainer);

        layoutDefault = (LinearLayout) view.findViewById(R.id.layoutDefault);


        firstname = (EditText) view.findViewById(R.id.etxtfisrtname);
        lastname = (EditText) view.findViewById(R.id.etxtlastname);
        email = (EditText) view.findViewById(R.id.etxtmail);
        mobile = (EditText) view.findViewById(R.id.etxtmobile);
        // The address is shown but cannot be edited, yet the save path still requires it to be
        // non-empty.
        email.setEnabled(false);
        txtprofession = (TextView) view.findViewById(R.id.txtprofession);
        txtuniversity = (TextView) view.findViewById(R.id.txtuniversity);

        //spin_country
        spin_country = (Spinner) view.findViewById(R.id.spin_country);
        spinnercountryAdapter = new CustomCountryAdapter(getContext(), countries);
        spin_country.setAdapter(spinnercountryAdapter);
        // Builds one Country per entry of countries_array, taking the drawable name at the same
        // index in countries_flag_array and turning it into a resource id with getIdentifier. The
        // flag array must therefore have at least as many entries as the names array.
        for (int i = 0; i < getResources().getStringArray(R.array.countries_array).length; i++) {
            c = new Country();
            c.setFlag(getResources().getIdentifier(getResources().getStringArray(R.array.countries_flag_array)[i], "drawable", getActivity().getPackageName()));
            c.setName(getResources().getStringArray(R.array.countries_array)[i]);
            countries.add(c);
        }
        // The list was filled after setAdapter, so the adapter has to be told its data changed.
        spinnercountryAdapter.notifyDataSetChanged();
        spin_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the name from the selected row's textCountry view rather than from the
                // Country object, so the row layout must contain that id.
                p_country = ((TextView) view.findViewById(R.id.textCountry)).getText().toString();
                // The university picker is shown only when the profession is "Medical
                // Undergraduate" and the country is "Sri Lanka"; any other pair resets it to
                // position 0 and hides it. The listener relies on spin_profession and
                // spin_university, which are assigned later in this method, being set by the time
                // the callback runs.
                if (spin_profession.getSelectedItem().toString().equals("Medical Undergraduate")) {
                    if (p_country.equals("Sri Lanka")) {
                        txtuniversity.setVisibility(View.VISIBLE);
                        spin_university.setVisibility(View.VISIBLE);
                    } else {
                        // Resetting to the first entry keeps a hidden picker from holding an
                        // earlier choice; onClick then stores "NA" as the university anyway.
                        spin_university.setSelection(0);
                        txtuniversity.setVisibility(View.GONE);
                        spin_university.setVisibility(View.GONE);
                    }
                } else {
                    spin_university.setSelection(0);
                    txtuniversity.setVisibility(View.GONE);
                    spin_university.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //spin_university
        spin_university = (Spinner) view.findViewById(R.id.spin_university);
        spinnerUniversityAdapter = new CustomUniversityAdapter(getContext(), universities);
        spin_university.setAdapter(spinnerUniversityAdapter);
        spin_university.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The university rows use the same textCountry id as the country rows, so the name
                // is read from that view.
                p_university = ((TextView) view.findViewById(R.id.textCountry)).getText().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Same pairing as the country loop: the name at index i goes with the flag drawable name
        // at index i in universities_flag_array.
        for (int i = 0; i < getResources().getStringArray(R.array.universities_array).length; i++) {
            u = new University();
            u.setFlag(getResources().getIdentifier(getResources().getStringArray(R.array.universities_flag_array)[i], "drawable", getActivity().getPackageName()));
            u.setName(getResources().getStringArray(R.array.universities_array)[i]);
            universities.add(u);
        }
        spinnerUniversityAdapter.notifyDataSetChanged();


        //Spin_profession
        spin_profession = (Spinner) view.findViewById(R.id.spin_profession);
        // Professions come straight from professions_array, using one layout for both the closed
        // spinner and its dropdown.
        ArrayAdapter<CharSequence> professionAdapter = ArrayAdapter.createFromResource(getContext(), R.array.professions_array, R.layout.spinner_item);
        professionAdapter.setDropDownViewResource(R.layout.spinner_item);
        spin_profession.setAdapter(professionAdapter);
        spin_profession.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Mirrors the country listener so that changing either spinner updates the
                // university picker; it reads p_country, which the country listener must have set
                // first.
                if (spin_profession.getSelectedItem().toString().equals("Medical Undergraduate")) {
                    if (p_country.equals("Sri Lanka")) {
                        txtuniversity.setVisibility(View.VISIBLE);
                        spin_university.setVisibility(View.VISIBLE);
                    } else {
                        spin_university.setSelection(0);
                        txtuniversity.setVisibility(View.GONE);
                        spin_university.setVisibility(View.GONE);
                    }
                } else {
                    spin_university.setSelection(0);
                    txtuniversity.setVisibility(View.GONE);
                    spin_university.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Runs last because it touches every view and adapter above, and its setSelection calls
        // fire the listeners that fill p_country and p_university.
        SetDefaultData();

        return view;
    }

    private void SetDefaultData() {

        // Loads the stored user; each field below is copied from it into the form.
        User user = regdao.GetUser();

        // Any stored gender other than "Female" shows the male picture.
        if (user.GetGender().equals("Female")) {
            imgProfile.setImageResource(R.drawable.female);
        } else {
            imgProfile.setImageResource(R.drawable.male);
        }

        txtName.setText(user.GetFirstName() + " " + user.GetLastName());


        //check for premium account
        if (GetPremium() && !GetFreePremium()) {
            txtAccountType.setText("Premium Account");
            layoutAccountContainer.setBackgroundResource(R.drawable.profile_rounded_premium);
            txtAccountType.setTextColor(getResources().getColor(R.color.black));
            layoutDefault.setVisibility(View.GONE);
            txtAccountType.setVisibility(View.VISIBLE);
        } else if (AppConfig.REFERRAL_PROGRAM) {
            layoutAccountContainer.setBackgroundResource(R.drawable.profile_rounded);
            txtTokens.setText(String.valueOf(AppConfig.CURRENT_TOKENS));
            layoutDefault.setVisibility(View.VISIBLE);
            txtAccountType.setVisibility(View.GONE);
        } else {
            txtAccountType.setText("Standard Account");
            txtAccountType.setTextColor(getResources().getColor(R.color.white));
            layoutDefault.setVisibility(View.GONE);
            txtAccountType.setVisibility(View.VISIBLE);
        }

        firstname.setText(user.GetFirstName());
        lastname.setText(user.GetLastName());
        email.setText(user.GetEmail());
        mobile.setText(user.GetMobile());
        // Looks up the stored names in the same resource arrays that filled the adapters, so an
        // array index is also the spinner position.
        List<String> countryList = Arrays.asList(getResources().getStringArray(R.array.countries_array));
        int in_position = countryList.indexOf(user.GetCountry());
        spin_country.setSelection(in_position);
        List<String> pro = Arrays.asList(getResources().getStringArray(R.array.professions_array));
        int pos_profession = pro.indexOf(user.GetProfession());
        spin_profession.setSelection(pos_profession);
        List<String> uni = Arrays.asList(getResources().getStringArray(R.array.universities_array));
        int pos_uni = uni.indexOf(user.GetUniversity());
        spin_university.setSelection(pos_uni);
    }

    /**
     * Forwards a URI to the host only when a listener was attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves mListener null, and onButtonPressed
        // then does nothing.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // Every check runs even after one fails, with flag recording any failure, so all errors
        // show at once; the last failing field's requestFocus wins.
        if (v == btnRegister) {
            boolean flag = false;
            // Only a zero-length value is rejected; text made of spaces passes.
            if (firstname.getText().toString().length() == 0) {
                firstname.requestFocus();
                firstname.setError("Field cannot be empty.");
                flag = true;
            } else {
                p_firstname = firstname.getText().toString();
            }

            if (lastname.getText().toString().length() == 0) {
                lastname.requestFocus();
                lastname.setError("Field cannot be empty.");
                flag = true;
            } else {
                p_lastname = lastname.getText().toString();
            }

            if (email.getText().toString().length() == 0) {
                email.requestFocus();
                email.setError("Field cannot be empty.");
                flag = true;
            } else {
                p_email = email.getText().toString();
            }

            // The error is set on the textCountry view inside the selected row, since the spinner
            // itself has no error display.
            if (p_country.isEmpty() || p_country == null) {
                spin_country.requestFocus();
                ((TextView) ((LinearLayout) spin_country.getSelectedView()).findViewById(R.id.textCountry)).setError("Select country");
                flag = true;
            }


            // The profession is checked only for zero length; a non-empty entry becomes
            // p_profession.
            if (spin_profession.getSelectedItem().toString().length() == 0) {
                spin_profession.requestFocus();
                ((TextView) spin_profession.getSelectedView()).setError("Select profession");
                flag = true;
            } else {
                p_profession = spin_profession.getSelectedItem().toString();
            }


            // A university is required in exactly the case where the country and profession
            // listeners make the picker visible; otherwise it is stored as "NA".
            boolean universityFlag = false;
            if (spin_profession.getSelectedItem().toString().equals("Medical Undergraduate")) {
                if (p_country.equals("Sri Lanka")) {
                    universityFlag = true;
                }
            }
            if (universityFlag) {
                if (p_university.isEmpty() || p_university == null) {
                    spin_university.requestFocus();
                    ((TextView) ((LinearLayout) spin_university.getSelectedView()).findViewById(R.id.textCountry)).setError("Select University");
                    flag = true;
                }
            } else {
                p_university = "NA";
            }

            // Mobile is optional. When given it must be at least 10 characters, so "12345" is
            // rejected, while an empty field becomes "NA".
            if (mobile.getText().toString().length() != 0) {
                if (mobile.getText().toString().length() < 10) {
                    mobile.requestFocus();
                    mobile.setError("Invalid Mobile No");
                    flag = true;
                } else {
                    p_mobile = mobile.getText().toString();
                }
            } else {
                p_mobile = "NA";
            }

            // On success the stored user is loaded again and only the edited fields are
            // overwritten, so fields not shown here, such as gender, keep their stored values.
            if (!flag) {
                User user = regdao.GetUser();
                user.SetFirstName(p_firstname);
                user.SetLastName(p_lastname);
                user.SetCountry(p_country);
                user.SetProfession(p_profession);
                user.SetUniversity(p_university);
                user.SetEmail(p_email);
                // The "NA" placeholder set above for an empty mobile field is saved as an empty
                // string.
                if (p_mobile == "NA") {
                    p_mobile = "";
                }
                user.SetMobile(p_mobile);
                // UpdateProfile calls finish() on the host activity, but finish() does not stop
                // this method, so the preference writes below still run.
                UpdateProfile(user);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("name_preference", p_firstname);
                editor.putString("profession_preference", p_profession);
                // Gender is copied from the stored user, because this form does not edit it.
                p_gender = user.GetGender();
                editor.putString("gender_preference", p_gender);
                editor.commit();
            }
        } //collect tokens
        else if (v == imgCollectTokens) {
            // Opening the dialog also points btnShare, btnWatch and their layouts at the new
            // dialog's views, which the branches below compare against.
            showConfirmDialog();
        }//share link
        else if ((v == btnShare) || (v == layoutbtnShare)) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            String s = "Check it out. " + AppConfig.SHARE_LINK;
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Short Cases in MEDICINE");
            sendIntent.putExtra(Intent.EXTRA_TEXT, s);
            startActivity(Intent.createChooser(sendIntent, "Sharing Option"));
        }//watch reward ad
        else if ((v == btnWatch) || (v == layoutbtnWatch)) {
            // isLoaded() is false when no load was requested or the load has not finished, and in
            // those cases the user gets the toast below.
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

                    // The reward is only announced here; the token count changes once the server
                    // confirms it in LogRewardAdInfo.
                    @Override
                    public void onUserEarnedReward(RewardItem reward) {
                        ShowToast("You are rewarded " + String.valueOf(AppConfig.REWARD_AD_TOKENS) + " tokens.", R.drawable.crown_black);
                        LogRewardAdInfo();
                    }

                    @Override
                    public void onRewardedAdFailedToShow(int errorCode) {
                        // Ad failed to display.
                    }
                };
                // Showing is also gated by the shared flag, so after a successful reward log an
                // already loaded ad is not shown again.
                if (AppConfig.LOAD_REWARD_AD) {
                    rewardedAd.show(getActivity(), adCallback);
                }
            } else {
                ShowToast("No ads available at the moment. Come back later.", R.drawable.crown_black);
            }
        }
    }

    /**
     * Reports a watched ad to AppConfig.URL_GET_INFO. The JSON reply carries a "success" boolean
     * and, on failure, an "info" message for the user.
     */
    private void LogRewardAdInfo() {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_GET_INFO, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response.toString());

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean success = jObj.getBoolean("success");
                    // On success the shared token count grows by REWARD_AD_TOKENS and the visible
                    // counter is refreshed. LOAD_REWARD_AD is then turned off, which stops both
                    // loading and showing of reward ads while that value lasts.
                    if (success) {
                        //update current tokens
                        AppConfig.CURRENT_TOKENS += AppConfig.REWARD_AD_TOKENS;
                        //update txtTokens
                        txtTokens.setText(String.valueOf(AppConfig.CURRENT_TOKENS));
                        AppConfig.LOAD_REWARD_AD = false;
                    } else {
                        ShowToast(jObj.getString("info"), R.drawable.error_black);
                    }

                } catch (JSONException e) {
                    // A reply that is not JSON or lacks "success" ends up here, and the parser's
                    // message is shown.
                    ShowToast(e.getMessage(), R.drawable.error_black);
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Covers network failures and timeouts, including the case where the single retry
                // also fails.
                Log.e(TAG, "Reward log error: " + error.getMessage());
                ShowToast("Could not add tokens. Please try again later.", R.drawable.error_black);
            }
        }) {

            // Sent as form fields; the email and hash are read from the DAO when the request is
            // built for sending.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to the info url
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", regdao.GetEmail());
                params.put("hash", regdao.GetHash());
                params.put("tag", "LOG_REWARD_AD");
                return params;
            }
        };

        // Allows an 8000 ms timeout and one retry, and Volley's backoff gives the retry 8000 +
        // 8000 × 1.0 = 16000 ms, so at most two attempts are made.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                8000,
                1,
                1.0f));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "registration");
    }

    /**
     * Builds a new dialog on every tap and reassigns the share and watch fields to its views, so
     * onClick's identity checks match the dialog now on screen.
     */
    private void showConfirmDialog() {
        confirmDialog = new Dialog(getContext(), R.style.FullHeightDialog);
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmDialog.setContentView(R.layout.dialog_collect_tokens);
        btnShare = (Button) confirmDialog.findViewById(R.id.btnShare);
        btnWatch = (Button) confirmDialog.findViewById(R.id.btnWatch);
        txtHeader = (TextView) confirmDialog.findViewById(R.id.txtHeader);
        txtDesc1 = (TextView) confirmDialog.findViewById(R.id.txtDesc1);
        txtDesc2 = (TextView) confirmDialog.findViewById(R.id.txtDesc2);
        txtDesc3 = (TextView) confirmDialog.findViewById(R.id.txtDesc3);
        txtReferalLink = (TextView) confirmDialog.findViewById(R.id.txtReferalLink);
        layoutbtnShare = (RelativeLayout) confirmDialog.findViewById(R.id.layoutbtnShare);
        layoutbtnWatch = (RelativeLayout) confirmDialog.findViewById(R.id.layoutbtnWatch);

        layoutbtnShare.setOnClickListener(this);
        layoutbtnWatch.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnWatch.setOnClickListener(this);

        // Fills the texts from string resources formatted with AppConfig values; the first three
        // pass through Html.fromHtml so markup in those strings is rendered.
        txtHeader.setText(Html.fromHtml(getResources().getString(R.string.referal_topic, String.valueOf(AppConfig.FREE_PREMIUM_DAYS), String.valueOf(AppConfig.FREE_PREMIUM_TOKENS))));
        txtDesc1.setText(Html.fromHtml(getResources().getString(R.string.referal_desc1, String.valueOf(AppConfig.REWARD_REFERRER_TOKENS))));
        txtDesc2.setText(Html.fromHtml(getResources().getString(R.string.referal_desc2, String.valueOf(AppConfig.REWARD_AD_TOKENS))));
        txtDesc3.setText(getResources().getString(R.string.referrer_count, String.valueOf(AppConfig.REFERRER_COUNT)));
        txtReferalLink.setText(AppConfig.SHARE_LINK);
        confirmDialog.show();
    }

    /**
     * Saves the name and profession to the default preferences, shows a toast, writes the user
     * through the DAO, and finishes the host activity, which needs the fragment to still be
     * attached.
     */
    private void UpdateProfile(User user) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("name_preference", user.GetFirstName());
        editor.putString("profession_preference", user.GetProfession());
        editor.commit();
        ShowToast("Profile Updated Successfuly", R.drawable.profile_black);
        regdao.UpdateInfo(user);
        getActivity().finish();
    }

    /**
     * Hosts implement this to receive URIs passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Shows a short toast built from custom_toast_view, pairing the message with the given
     * drawable id as its icon.
     */
    private void ShowToast(String message, int image) {
        View tview = getLayoutInflater().inflate(R.layout.custom_toast_view, null);
        Toast toast = new Toast(getContext());
        TextView txtToastText = (TextView) tview.findViewById(R.id.txtToastText);
        ImageView imgToastImage = (ImageView) tview.findViewById(R.id.imgToastImage);
        imgToastImage.setImageResource(image);
        txtToastText.setText(message);
        toast.setView(tview);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }


    //premium flag for premium users
    private Boolean GetPremium() {
        // Reads the "PREMIUM" flag from the default preferences, false when it has never been
        // stored.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                getContext());
        return prefs.getBoolean("PREMIUM", false);
    }

    /**
     * Reads "FREE_PREMIUM", false when absent; SetDefaultData shows the premium style only when
     * this is false and PREMIUM is true.
     */
    private Boolean GetFreePremium() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                getContext());
        return prefs.getBoolean("FREE_PREMIUM", false);
    }

}
