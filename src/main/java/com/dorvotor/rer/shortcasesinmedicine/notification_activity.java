/*
 * Full-screen notification popup that reads a target URL and an image URL from the launching
 * intent's extras, loads the image with Glide and routes taps. A tap on the image opens the target
 * URL in another app, and a tap on the background layout or the close text dismisses the popup.
 * When the intent carries no extras, no views are looked up and no listeners are set, so nothing
 * on the screen responds to taps.
 */
package com.dorvotor.rer.shortcasesinmedicine;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class notification_activity extends AppCompatActivity implements View.OnClickListener {

    ImageView imgmain;
    LinearLayout linearLayout;
    TextView txtClose;
    String notiImageURL;
    String notiNavigateURL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_layout);
        getSupportActionBar().hide();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            notiNavigateURL = extras.getString("NOTI_URL");
            notiImageURL = extras.getString("NOTI_IMAGEURL");

            imgmain = (ImageView) findViewById(R.id.imageview_main);
            linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
            txtClose = (TextView) findViewById(R.id.txtClose);

            // This call has to come after imgmain is bound, because LoadImage draws into that
            // view.
            LoadImage(notiImageURL);

            imgmain.setOnClickListener(this);
            linearLayout.setOnClickListener(this);
            txtClose.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {

        if (v == imgmain) {
            if (notiNavigateURL != null) {
                // A null or empty URL makes an image tap do nothing. A URL that an installed app
                // handles opens in an external viewer and this screen closes.
                if (notiNavigateURL.length() > 0) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(notiNavigateURL));
                    try {
                        startActivity(i);
                        // finish runs only when startActivity returns normally. If no app can
                        // handle the URL, the catch below logs the error and the popup stays open.
                        notification_activity.this.finish();
                    } catch (ActivityNotFoundException e) {
                        Log.e("error", "No app can open the notification URL", e);
                    }
                }
            }
        }

        else if (v == linearLayout || v == txtClose) {
            notification_activity.this.finish();
        }
    }

    private void LoadImage(String imageURL) {
        try {
            // URLs of five characters or fewer are skipped, leaving the image view as the layout
            // defines it. A null URL throws inside the try, so it is only logged.
            if (imageURL.length() > 5) {
                // Disk and memory caching are both turned off, so every opening fetches the image
                // again and shows the loading drawable until the image arrives.
                Glide.with(getApplicationContext()).load(imageURL)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .placeholder(R.drawable.noti_loading)
                        .into(imgmain);
            }
        } catch (Exception e) {
            Log.e("error", e.getMessage());
        }
    }
}
