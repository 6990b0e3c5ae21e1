package com.dorvotor.rer.shortcasesinmedicine.fndbas;

import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import java.util.Map;

/**
 * The main screen's frame: toolbar, navigation drawer, main search bar and the fragment area.
 */
public abstract class FndMainActivity extends FndActivity {

    protected NavigationView navigationView;
    protected LinearLayout layoutMainSearch;

    protected abstract void Query(String what);

    protected abstract void RestoreFragments();

    protected abstract void LoadHomeFragment();

    protected abstract void LoadPerformanceFragment();

    protected abstract void LoadFavouritesFragment();

    protected abstract void LaunchSkillActivity();

    protected abstract void LoadPremiumActivity(Map<String, String> param);

    protected void LoadFragment(Fragment fragment) {
    }

    protected void EnableTheme(boolean enable) {
    }

    protected void ShowIAPDialog(Map<String, String> param) {
    }

    protected void BuySpecificIAP(String iap) {
    }

    protected String GetProfilePic() {
        return "";
    }
}
