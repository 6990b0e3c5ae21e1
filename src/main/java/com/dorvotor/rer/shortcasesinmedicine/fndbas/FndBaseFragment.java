/*
 * Abstract base fragment that gives subclasses a DAO, a Handler and a tablet flag, set up in the
 * lifecycle callbacks, plus a helper that reads the purchase flag from the app's shared
 * preferences.
 */
package com.dorvotor.rer.shortcasesinmedicine.fndbas;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import com.dorvotor.rer.shortcasesinmedicine.R;
import com.dorvotor.rer.shortcasesinmedicine.app.database.AppUtilDAO;

public abstract class FndBaseFragment  extends Fragment {

    protected Handler mHandler;
    protected AppUtilDAO appDAO;
    protected boolean isTablet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appDAO = new AppUtilDAO(getContext());
        // Created on the thread running onCreate, so work posted to it runs on that thread's
        // looper.
        mHandler = new Handler();
        isTablet = getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * onAttach runs before onCreate, so isTablet is already set for subclasses from attachment;
     * onCreate reads the same resource again.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isTablet = getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Reads "PURCHASED" from the preference file named by FndConfig.SHARED_PREFERENCE and returns
     * false when the key was never written; getContext() is used, so the fragment must be
     * attached.
     */
    protected Boolean GetPurchased(){
        SharedPreferences pref = getContext().getSharedPreferences(FndConfig.SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return pref.getBoolean("PURCHASED",false); // false is default value
    }
}
