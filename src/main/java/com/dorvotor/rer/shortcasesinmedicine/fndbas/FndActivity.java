package com.dorvotor.rer.shortcasesinmedicine.fndbas;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.dorvotor.rer.shortcasesinmedicine.R;
import com.dorvotor.rer.shortcasesinmedicine.app.database.AppUtilDAO;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Arrays;
import java.util.Locale;

/**
 * Base of every screen: the app database, the tablet flag, the stored settings (premium,
 * purchase, font size), toasts, launching the next screen, the bottom banner and the
 * interstitial ad shown when a dialog closes or, where a screen opts in, when it is left.
 */
public class FndActivity extends AppCompatActivity implements DialogInterface.OnDismissListener {

    public boolean isTablet;
    protected AppUtilDAO appDAO;
    protected Handler mHandler;
    public FrameLayout adContainerView;
    public ImageView imgBottomBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every screen follows the day/night choice the user made (FndMainActivity's theme control).
        getDelegate().setLocalNightMode(GetPreferences().getInt("NIGHT_MODE", AppCompatDelegate.MODE_NIGHT_UNSPECIFIED));
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        appDAO = new AppUtilDAO(this);
        mHandler = new Handler();
    }

    protected SharedPreferences GetPreferences() {
        return getSharedPreferences(FndConfig.SHARED_PREFERENCE, MODE_PRIVATE);
    }

    public Boolean GetPremium() {
        return GetPreferences().getBoolean("PREMIUM", false);
    }

    public Boolean GetPurchased() {
        return GetPreferences().getBoolean("PURCHASED", false);
    }

    /**
     * The content font level: 0 normal, 1 large, 2 larger (see FndConfig.ModifyCss).
     */
    public int GetFontSize() {
        return GetPreferences().getInt("FONT_SIZE", 0);
    }

    public void SetFontSize(int level) {
        GetPreferences().edit().putInt("FONT_SIZE", level).apply();
    }

    /**
     * The device language when the content is offered in it, else English.
     */
    protected String GetDefaultLanguage() {
        String language = Locale.getDefault().getLanguage();
        if (Arrays.asList("en", "es", "de", "pt", "zh", "ru", "fr").contains(language))
            return language;
        return "en";
    }

    public void LaunchActivity(Class<?> activity) {
        LaunchActivity(activity, null);
    }

    /**
     * Starts the next screen with the given extras and closes this one.
     */
    public void LaunchActivity(Class<?> activity, Bundle extras) {
        Intent intent = new Intent(getBaseContext(), activity);
        if (extras != null)
            intent.putExtras(extras);
        startActivity(intent);
        finish();
    }

    public void ShowToast(String message, int image) {
        View toastView = getLayoutInflater().inflate(R.layout.fnd_custom_toast, null);
        ((TextView) toastView.findViewById(R.id.txtToastText)).setText(message);
        ((ImageView) toastView.findViewById(R.id.imgToastImage)).setImageResource(image);
        Toast toast = new Toast(getBaseContext());
        toast.setView(toastView);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * A dialog that says why the app cannot go on (server down, account refused); its button
     * closes the screen.
     */
    protected void ShowExitDialog(int layout, int topic, int message) {
        final Dialog dialog = new Dialog(this, R.style.fnd_FullHeightDialog);
        dialog.setCancelable(false);
        dialog.setContentView(layout);
        ((TextView) dialog.findViewById(R.id.txtTitle)).setText(topic);
        ((TextView) dialog.findViewById(R.id.txtMessage)).setText(message);
        dialog.findViewById(R.id.fnd_btnExit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        if (!isFinishing())
            dialog.show();
    }

    /**
     * Fills adContainerView with a banner as wide as the given share of the screen. Purchased
     * users and a banner that fails to load get the bottom bar image instead.
     */
    public void LoadBannerAd(float widthShare) {
        if (adContainerView == null)
            return;
        if (GetPurchased() || !FndConfig.ADMOB_BANNER) {
            ShowBottomBar();
            return;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int adWidth = (int) (metrics.widthPixels * widthShare / metrics.density);
        AdView adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner_ad));
        adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                ShowBottomBar();
            }
        });
        adContainerView.removeAllViews();
        adContainerView.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    private void ShowBottomBar() {
        adContainerView.setVisibility(View.GONE);
        if (imgBottomBar != null)
            imgBottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * Screens that show an interstitial ad when they are left return true.
     */
    protected boolean InterstitialAdEnabled() {
        return false;
    }

    @Override
    public void onBackPressed() {
        if (InterstitialAdEnabled())
            ShowInterstitialAd();
        super.onBackPressed();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        ShowInterstitialAd();
    }

    protected void ShowInterstitialAd() {
        if (GetPurchased() || !FndConfig.ADMOB_INTERSTITIAL)
            return;
        final android.app.Activity activity = this;
        InterstitialAd.load(this, getString(R.string.admob_interstitial_ad), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        interstitialAd.show(activity);
                    }
                });
    }
}
