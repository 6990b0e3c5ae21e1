/*
 * Turns Firebase Cloud Messaging callbacks into local notifications and server token updates.
 * onMessageReceived reads the title and body plus the optional data keys bigImageURL, navigateURL
 * and imageURL, and passes them to sendNotification. That method may first download a picture
 * through getBitmapFromURL and then picks one of four notification layouts. A navigate URL
 * attaches a tap action that opens FndDummyActivity with the URLs as extras. onNewToken posts a
 * refreshed token through the shared Volley queue in AppController, reading email and hash from
 * RegistrationUtilDAO. Every notification uses id 0, so a new one replaces the one still shown.
 */
package com.dorvotor.rer.shortcasesinmedicine.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.util.Patterns;

import androidx.core.app.NotificationCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dorvotor.rer.shortcasesinmedicine.R;
import com.dorvotor.rer.shortcasesinmedicine.app.AppController;
import com.dorvotor.rer.shortcasesinmedicine.fndbas.FndConfig;
import com.dorvotor.rer.shortcasesinmedicine.fndbas.FndDummyActivity;
import com.dorvotor.rer.shortcasesinmedicine.fndbas.database.RegistrationUtilDAO;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Registration store set by onNewToken and again by sendRegistrationToServer; the request's
     * getParams reads this field, so it must hold a DAO before the request is queued.
     */
    RegistrationUtilDAO regDAO;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Messages without a notification payload are not shown. Absent data keys come back as
        // null, and sendNotification checks the two URLs it inspects for null before using them.
        if (remoteMessage.getNotification() != null) {
            String big_image_url = remoteMessage.getData().get("bigImageURL");
            String navigate_url = remoteMessage.getData().get("navigateURL");
            String image_url = remoteMessage.getData().get("imageURL");
            sendNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), big_image_url, navigate_url, image_url);
        }

    }

    @Override
    public void onNewToken(String s) {
        Log.d(TAG, "Refreshed token: " + s);
        regDAO = new RegistrationUtilDAO(this);
        // The token goes to the server only once the user is registered, because the request
        // identifies the user by its hash.
        if (regDAO.isRegistered()) {
            sendRegistrationToServer(s);
        }

    }

    /**
     * Builds and queues the upload and returns at once; the POST itself is sent later by the
     * Volley queue.
     */
    private void sendRegistrationToServer(final String token) {
        regDAO = new RegistrationUtilDAO(this);
        // Tag used to cancel the request
        String tag_string_req = "update token";

        // POSTs tag UPDATE_TOKEN to FndConfig.URL_GET_INFO. The response is only logged and errors
        // are ignored, so a failed upload is not retried beyond the retry policy.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                FndConfig.URL_GET_INFO, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response.toString());
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            // Volley calls this when it encodes the form body at send time, so email and hash are
            // read then, not when the request object is built; token is the value captured when
            // the method was called.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", regDAO.GetEmail());
                params.put("hash", regDAO.GetHash());
                params.put("tag", "UPDATE_TOKEN");
                params.put("firebase_token", token);


                return params;
            }

        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(8000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The policy set just above allows one retry with backoff 1. The first attempt times out
        // after 8000 ms and the retry after 8000 + 8000 × 1 = 16000 ms.
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq,
                tag_string_req);
    }

    /**
     * Blocks the calling thread for the whole download and decode. Returns null when the URL is
     * malformed or any other IOException occurs, and BitmapFactory.decodeStream also returns null
     * when the bytes are not a decodable image, so callers must treat null as no picture.
     */
    public Bitmap getBitmapFromURL(String strURL) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(strURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            // Try-with-resources closes the stream first; the finally block then disconnects on
            // every path, including the normal return and the null return.
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String title, String messageBody, String big_image_url, String navigate_url, String image_url) {
        // Stays null unless a navigate URL is given; only that branch builds it.
        Intent intent = null;
        NotificationCompat.Builder notificationBuilder;
        Bitmap bmp_value = null;
        // A picture is fetched only when the URL is non-null, longer than 4 characters and matches
        // Patterns.WEB_URL; for example "abc" fails the length test and is never matched. On any
        // failed check or failed download bmp_value stays null and the plain layout is chosen
        // below.
        if (big_image_url != null && big_image_url.length() > 4) {

            if (Patterns.WEB_URL.matcher(big_image_url).matches()) {
                bmp_value = getBitmapFromURL(big_image_url);
            }

        }
        // The same channel id is used for the builder and for the channel created below, so both
        // must come from this one value.
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // An empty string counts as no URL, the same as null, so no tap action is added.
        if (navigate_url != null && navigate_url.length() > 0) {
            // Tapping opens the launcher activity with the URLs as extras. CLEAR_TOP reuses an existing
            // instance and clears the activities above it.
            intent = new Intent(this, FndDummyActivity.class);
            intent.putExtra("NOTI_URL", navigate_url);
            intent.putExtra("NOTI_IMAGEURL", image_url);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
            // extras with the newest URLs. Android 12 and later also require a mutability flag.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // BigPictureStyle shows the image when the notification is expanded, with the title as
            // expanded title and the body as summary; the collapsed view still uses the content
            // title and text.
            if (bmp_value != null) {
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                bigPictureStyle.setBigContentTitle(title);
                bigPictureStyle.setSummaryText(messageBody);
                bigPictureStyle.bigPicture(bmp_value);
                notificationBuilder =
                        new NotificationCompat.Builder(this, channelId)
                                .setSmallIcon(R.drawable.fnd_logo)
                                .setContentTitle(title)
                                .setStyle(bigPictureStyle)
                                .setContentText(messageBody)
                                .setAutoCancel(true)
                                .setSound(defaultSoundUri)
                                .setContentIntent(pendingIntent);
            } else {
                notificationBuilder =
                        new NotificationCompat.Builder(this, channelId)
                                .setSmallIcon(R.drawable.fnd_logo)
                                .setContentTitle(title)
                                .setContentText(messageBody)
                                .setAutoCancel(true)
                                .setSound(defaultSoundUri)
                                .setContentIntent(pendingIntent);

            }

        } else {
            // Without a navigate URL the same two layouts are built but with no content intent, so
            // tapping opens no screen.
            if (bmp_value != null) {
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                bigPictureStyle.setBigContentTitle(title);
                bigPictureStyle.setSummaryText(messageBody);
                bigPictureStyle.bigPicture(bmp_value);
                notificationBuilder =
                        new NotificationCompat.Builder(this, channelId)
                                .setSmallIcon(R.drawable.fnd_logo)
                                .setContentTitle(title)
                                .setStyle(bigPictureStyle)
                                .setContentText(messageBody)
                                .setAutoCancel(true)
                                .setSound(defaultSoundUri);
            } else {
                notificationBuilder = new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.fnd_logo)
                        .setContentTitle(title)

                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri);

            }
        }


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs before every notify. Creating a channel whose id already exists does not reset
            // its importance or the user's settings for it, so repeating this does no harm.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
