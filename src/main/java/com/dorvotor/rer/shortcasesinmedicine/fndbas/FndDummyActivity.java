/*
 * Entry activity that sets LANGUAGE_CODE from GetDefaultLanguage, starts an asynchronous
 * dynamic-link lookup that may store a referrer code in FndConfig.REFERRER, resets messaging topic
 * subscriptions for that language, then launches the splash activity with any intent extras. The
 * lookup's success callback runs on the main thread after onCreate returns, so REFERRER is filled
 * in only after LaunchActivity has been called.
 */
package com.dorvotor.rer.shortcasesinmedicine.fndbas;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dorvotor.rer.shortcasesinmedicine.R;

public class FndDummyActivity extends FndActivity {

    private static final String TAG = "FndDummyActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fnd_dummy_layout);

        // Try getting default language
        FndConfig.LANGUAGE_CODE = GetDefaultLanguage();

        SetReferLink();
        // Must follow the LANGUAGE_CODE assignment, since Subscribe builds the "app_" topic name
        // from it.
        Subscribe();

        // Forwards the launching intent's extras to the splash screen when there are any.
        Bundle bExtras= getIntent().getExtras();
        if (bExtras!=null){
            LaunchActivity(FndSplashActivity.class, bExtras);
        }
        else{
            LaunchActivity(FndSplashActivity.class);
        }
    }


    private void SetReferLink() {
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        Uri deepLink = null;
                        // Null when the app was opened without a dynamic link, leaving REFERRER as
                        // it was. Example: a link ending "?code=ABC123" gives "ABC123"; with no
                        // "=", lastIndexOf returns -1 and the whole link is stored.
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                            Log.d(TAG, "Referer Link " + deepLink.toString());
                            String link = deepLink.toString();
                            try {
                                FndConfig.REFERRER = link.substring(link.lastIndexOf("=") + 1);
                            } catch (Exception e) {
                                Log.e(TAG, " error " + e.toString());
                            }
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Failure is only logged; REFERRER keeps its previous value.
                        Log.e(TAG, "getDynamicLink:onFailure", e);
                    }
                });
    }

    /**
     * Subscribes to "global", unsubscribes every listed language topic with and without the "app_"
     * prefix, then subscribes to "app_" plus LANGUAGE_CODE, e.g. "app_de" for German. The
     * unsubscribe for the current language is issued before the subscribe to it.
     */
    private void Subscribe(){
        FirebaseMessaging.getInstance().subscribeToTopic("global");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("en");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("es");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("de");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("pt");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("zh");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("ru");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("fr");

        FirebaseMessaging.getInstance().unsubscribeFromTopic("app_en");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("app_es");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("app_de");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("app_pt");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("app_zh");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("app_ru");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("app_fr");

        FirebaseMessaging.getInstance().subscribeToTopic("app_"+FndConfig.LANGUAGE_CODE);
    }
}
