/*
 * Builds the phone or tablet main layout, wires the drawer, the day/night button and the search
 * watcher that feeds Query, loads the banner, starts billing setup and then lets the subclass
 * restore its fragment. Drawer items route to abstract hooks and record AppConfig.PROFILE_FRAG, so
 * RestoreFragments can rebuild the same fragment after a theme switch recreates the screen.
 * Purchases flow from ShowIAPDialog or BuySpecificIAP into LaunchPurchase, whose listener stores
 * the premium flags and can open the bought sub-case. onActivityResult hands billing results to
 * mHelper, and onDestroy disposes it.
 */
package com.dorvotor.rer.shortcasesinmedicine.fndbas;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.dorvotor.rer.shortcasesinmedicine.R;
import com.dorvotor.rer.shortcasesinmedicine.app.AppConfig;
import com.dorvotor.rer.shortcasesinmedicine.fndbas.database.RegistrationUtilDAO;
import com.dorvotor.rer.shortcasesinmedicine.util.IabHelper;
import com.dorvotor.rer.shortcasesinmedicine.util.IabResult;
import com.dorvotor.rer.shortcasesinmedicine.util.Purchase;
import com.google.android.material.navigation.NavigationView;

import java.util.Map;

/**
 * The main screen's frame: toolbar, navigation drawer, main search bar (tablets) and the fragment
 * area, the day/night and font size settings, and the in-app purchase of locked sub-cases.
 */
public abstract class FndMainActivity extends FndActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Passed to the purchase flow so that onActivityResult can let mHelper recognise its own
     * result.
     */
    static final int RC_REQUEST = 10001;
    protected NavigationView navigationView;
    protected LinearLayout layoutMainSearch;
    protected DrawerLayout drawer;
    /**
     * The day/night button, which EnableTheme can hide.
     */
    TextView imgTheme;
    /**
     * Kept as fields so the purchase listener and the dialog buttons can dismiss them later.
     */
    Dialog iapDialog, fontDialog;
    /**
     * Null before InitIAP runs and after onDestroy, and every use checks for that.
     */
    IabHelper mHelper;
    // A purchase asked for before the billing setup has finished (launch extra TYPE=IAP).
    String pendingIAP;

    /**
     * Receives the full search text on every change of the main search field, when the layout has
     * one.
     */
    protected abstract void Query(String what);

    /**
     * Runs last in onCreate, so it runs both on first creation and after every recreation, such as
     * a theme switch.
     */
    protected abstract void RestoreFragments();

    protected abstract void LoadHomeFragment();

    protected abstract void LoadPerformanceFragment();

    protected abstract void LoadFavouritesFragment();

    protected abstract void LaunchSkillActivity();

    /**
     * Receives the param map of the sub-case that was just bought.
     */
    protected abstract void LoadPremiumActivity(Map<String, String> param);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(isTablet ? R.layout.activity_fnd_tablet_main_layout : R.layout.activity_fnd_main_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        drawer = findViewById(R.id.drawer_layout);
        findViewById(R.id.imgMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(GravityCompat.START);
            }
        });
        imgTheme = findViewById(R.id.imgTheme);
        imgTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeTheme();
            }
        });

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The drawer's first header view, which holds the name and the profile picture.
        View header = navigationView.getHeaderView(0);
        ((TextView) header.findViewById(R.id.txtName)).setText(new RegistrationUtilDAO(this).GetUser().GetName());
        // The same drawable serves as the placeholder while Glide loads the URI from
        // GetProfilePic.
        Glide.with(this).load(Uri.parse(GetProfilePic())).placeholder(R.drawable.fnd_profile).into((ImageView) header.findViewById(R.id.imgProfile));

        layoutMainSearch = findViewById(R.id.layoutMainSearch);
        // The bar is absent from some layouts, where findViewById returns null, so the watcher is
        // attached only when the bar is found.
        if (layoutMainSearch != null) {
            ((EditText) layoutMainSearch.findViewById(R.id.txtSearch)).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Fires on every keystroke, so typing "abc" calls Query with "a", then "ab",
                    // then "abc".
                    Query(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        adContainerView = findViewById(R.id.ad_view_container);
        imgBottomBar = findViewById(R.id.imgBottomBar);
        // A share of 1f asks for a banner as wide as the full screen. LoadBannerAd does nothing if
        // ad_view_container is absent.
        LoadBannerAd(1f);

        // Setup finishes asynchronously, and a purchase asked for before then waits in pendingIAP.
        InitIAP();
        RestoreFragments();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer closes for every item, including those that open a dialog or another screen.
        drawer.closeDrawer(GravityCompat.START);
        switch (item.getItemId()) {
            case R.id.nav_home:
                // PROFILE_FRAG tells RestoreFragments what to show again: 0 for home, 1 for
                // favourites.
                AppConfig.PROFILE_FRAG = 0;
                LoadHomeFragment();
                return true;
            case R.id.nav_favourites:
                // With no bookmarks the app falls back to home, which checks the home item.
                navigationView.setCheckedItem(R.id.nav_favourites);
                AppConfig.PROFILE_FRAG = 1;
                LoadFavouritesFragment();
                if (navigationView.getCheckedItem().getItemId() == R.id.nav_home)
                    AppConfig.PROFILE_FRAG = 0;
                // Returns false because the checked item has already been set by hand, whereas
                // returning true for home lets the view check that item.
                return false;
            case R.id.nav_app_performance:
                LoadPerformanceFragment();
                // Performance, skill and font size leave PROFILE_FRAG alone, and returning false
                // keeps the current item checked.
                break;
            case R.id.nav_app_skill:
                LaunchSkillActivity();
                break;
            case R.id.nav_change_fontsize:
                ShowFontDialog();
                break;
        }
        return false;
    }

    protected void LoadFragment(Fragment fragment) {
        // Replaces whatever sits in frame_layout and fades between the two.
        // commitAllowingStateLoss lets the replace run even after the state has been saved, at the
        // cost of being lost on restore.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.frame_layout, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Shows or hides the day/night control; screens whose content does not follow it hide it.
     */
    protected void EnableTheme(boolean enable) {
        imgTheme.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * Switches night mode; the activity is created again and RestoreFragments brings back the
     * fragment shown (AppConfig.PROFILE_FRAG).
     */
    private void ChangeTheme() {
        // Reads the mode now in effect, not the stored preference, so the first tap from
        // MODE_NIGHT_UNSPECIFIED flips away from whatever the system chose.
        boolean night = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        int mode = night ? AppCompatDelegate.MODE_NIGHT_NO : AppCompatDelegate.MODE_NIGHT_YES;
        // Stored so that FndActivity.onCreate applies the same mode to every screen it creates
        // from now on.
        GetPreferences().edit().putInt("NIGHT_MODE", mode).apply();
        getDelegate().setLocalNightMode(mode);
    }

    /**
     * The font level dialog: 0 normal, 1 large, 2 larger (the sizes FndConfig.ModifyCss gives).
     */
    private void ShowFontDialog() {
        fontDialog = new Dialog(this, R.style.fnd_FullHeightDialog);
        fontDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        fontDialog.setContentView(R.layout.fnd_dlg_changefont_layout);
        final SeekBar seekBar = fontDialog.findViewById(R.id.seekbar_fontsize);
        final TextView txtSampleText = fontDialog.findViewById(R.id.txtSampleText);
        final TextView txtSize = fontDialog.findViewById(R.id.txtSize);
        // Indexed by the seek bar progress, one name per level from 0 to 2.
        final int[] sizeNames = {R.string.fnd_textSize_small, R.string.fnd_textSize_medium, R.string.fnd_textSize_large};
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                txtSize.setText(sizeNames[progress]);
                // The preview is 14 sp plus 2 per level, so levels 0, 1 and 2 show 14, 16 and 18
                // sp.
                txtSampleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 + 2 * progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        seekBar.setProgress(GetFontSize());
        // Also set directly, because setProgress does not call the listener when the value is
        // unchanged, such as level 0 on a new bar.
        txtSize.setText(sizeNames[GetFontSize()]);
        txtSampleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 + 2 * GetFontSize());
        ((Button) fontDialog.findViewById(R.id.fnd_btnOk)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only OK stores the level, and Cancel leaves the saved level as it was.
                SetFontSize(seekBar.getProgress());
                fontDialog.dismiss();
            }
        });
        ((Button) fontDialog.findViewById(R.id.fnd_btnCancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontDialog.dismiss();
            }
        });
        // A finishing activity has no usable window to show the dialog on.
        if (!isFinishing())
            fontDialog.show();
    }

    //=================================================================================
    // IN-APP PURCHASE
    //=================================================================================

    private void InitIAP() {
        // The helper checks purchases against the public key from FndConfig.
        mHelper = new IabHelper(this, FndConfig.BASE64_ENCODED_PUBLIC_KEY);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // A waiting purchase is bought only after a successful setup. It is cleared either
                // way, so it runs at most once.
                if (result.isSuccess() && pendingIAP != null)
                    BuySpecificIAP(pendingIAP);
                pendingIAP = null;
            }
        });
    }

    /**
     * The purchase dialog of a locked sub-case; a purchase opens the sub-case (param: CASE_ID,
     * SUBCASE_ID, POSITION and, on tablets, SOURCE).
     */
    protected void ShowIAPDialog(final Map<String, String> param) {
        // A new dialog is made on each call, and the field keeps the latest one so a successful
        // purchase can close it.
        iapDialog = new Dialog(this, R.style.fnd_FullHeightDialog);
        iapDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        iapDialog.setContentView(R.layout.fnd_dlg_iap_layout);
        ((Button) iapDialog.findViewById(R.id.fnd_btnPremium)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Buys the product id that FndSecuredActivity.GetInfo stored in FndConfig, and
                // passes param so success opens the locked sub-case.
                LaunchPurchase(FndConfig.PURCHASE_IAP, param);
            }
        });
        ((Button) iapDialog.findViewById(R.id.fnd_btnClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iapDialog.dismiss();
            }
        });
        if (!isFinishing())
            iapDialog.show();
    }

    protected void BuySpecificIAP(String iap) {
        // With no helper at all, the call goes to LaunchPurchase, which shows the init-failed
        // toast.
        if (mHelper != null && !mHelper.isSetupDone())
            pendingIAP = iap;
        else
            LaunchPurchase(iap, null);
    }

    private void LaunchPurchase(String iap, final Map<String, String> param) {
        // Covers both a missing helper and a setup that has not finished.
        if (mHelper == null || !mHelper.isSetupDone()) {
            ShowToast(getString(R.string.fnd_purchase_initFailed), R.drawable.fnd_error_black);
            return;
        }
        // The account e-mail is the developer payload.
        final String identifier = new RegistrationUtilDAO(this).GetEmail();
        // Clears any async operation the helper still marks as running, so an earlier unfinished
        // flow does not block this one.
        mHelper.flagEndAsync();
        try {
            mHelper.launchPurchaseFlow(this, iap, RC_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                    // The result can arrive after onDestroy has disposed of the helper, and is
                    // then ignored.
                    if (mHelper == null)
                        return;
                    // Failure is tested first, so purchase is read only on success. The payload
                    // must equal the e-mail passed as the flow's last argument.
                    if (result.isFailure() || !identifier.equals(purchase.getDeveloperPayload())) {
                        ShowToast(getString(R.string.fnd_purchase_error), R.drawable.fnd_error_black);
                        return;
                    }
                    // PURCHASED is the flag FndActivity checks to skip banner and interstitial
                    // ads.
                    GetPreferences().edit().putBoolean("PREMIUM", true).putBoolean("PURCHASED", true).apply();
                    ShowToast(getString(R.string.fnd_purchase_success), R.drawable.fnd_premium_black);
                    if (iapDialog != null && iapDialog.isShowing())
                        iapDialog.dismiss();
                    if (param != null)
                        LoadPremiumActivity(param);
                }
            }, identifier);
        } catch (IabHelper.IabAsyncInProgressException e) {
            // Thrown when the helper still has another operation running.
            ShowToast(getString(R.string.fnd_purchase_error), R.drawable.fnd_error_black);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result the helper handles, the purchase flow's own, stops here, and any other result
        // goes on to the framework.
        if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set to null after disposing, so a late purchase callback returns early.
        if (mHelper != null) {
            mHelper.disposeWhenFinished();
            mHelper = null;
        }
    }

    /**
     * The picture the profile shows: the app's profile image.
     */
    protected String GetProfilePic() {
        return "android.resource://" + getPackageName() + "/" + R.drawable.fnd_profile;
    }
}
