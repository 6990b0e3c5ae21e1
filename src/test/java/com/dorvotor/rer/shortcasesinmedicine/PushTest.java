/*
 * Robolectric tests of push handling. A message given to MyFirebaseMessagingService posts a
 * notification whose tap runs the launch path, and a message with both a link and a picture ends
 * on notification_activity. The app's start queues Firebase topic operations, and a new token is
 * sent to the server for the registered user. Notifications are read back from the shadow
 * NotificationManager, and taps are performed by sending their PendingIntent.
 */
package com.dorvotor.rer.shortcasesinmedicine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageView;

import com.dorvotor.rer.shortcasesinmedicine.fndbas.FndDummyActivity;
import com.dorvotor.rer.shortcasesinmedicine.server.StandInServer;
import com.dorvotor.rer.shortcasesinmedicine.services.MyFirebaseMessagingService;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void messageShowsANotificationWhoseTapOpensTheLauncher() throws Exception {
        Bundle b = new Bundle();
        // The gcm.n keys form the message's notification part, while navigateURL rides along as a
        // data entry.
        b.putString("gcm.n.e", "1");
        b.putString("gcm.n.title", "New case");
        b.putString("gcm.n.body", "Read it");
        b.putString("navigateURL", "https://app.example/case");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(b));
        Application app = RuntimeEnvironment.getApplication();
        // The notification is looked up under id 0, so this expects the service to post with that
        // id.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("New case", shadowOf(n).getContentTitle());
        // Sending the content intent acts as the tap, and the activity it starts lands on the
        // application's started-activity list.
        n.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(FndDummyActivity.class.getName(), tap.getComponent().getClassName());
        // The navigate URL reaches the launcher as the NOTI_URL extra, which the splash later
        // reads.
        assertEquals("https://app.example/case", tap.getStringExtra("NOTI_URL"));
    }

    @Test
    public void pushWithAPictureAndALinkOpensTheNotificationScreen() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/img_1_1.png"));
        // Port 0 lets the system pick a free port, which the image URL then reads back, so the
        // picture is served locally from real PNG bytes.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/offer.png", ex -> {
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
            ex.close();
        });
        http.start();
        Bundle b = new Bundle();
        b.putString("gcm.n.e", "1");
        b.putString("gcm.n.title", "Offer");
        b.putString("navigateURL", "https://app.example/offer");
        b.putString("imageURL", "http://127.0.0.1:" + http.getAddress().getPort() + "/offer.png");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(b));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0).contentIntent.send();
        // From the tapped intent one hop reaches the splash. With both NOTI_URL and NOTI_IMAGEURL
        // set, the splash's next hop is notification_activity.
        Activity screen = TestSupport.next(TestSupport.next(TestSupport.start(shadowOf(app).getNextStartedActivity())));
        assertEquals(notification_activity.class, screen.getClass());
        ImageView picture = screen.findViewById(R.id.imageview_main);
        // The picture starts as the noti_loading placeholder. The wait ends once another drawable
        // replaces it, and only then is the server stopped.
        TestSupport.await(() -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.noti_loading);
        http.stop(0);

        picture.performClick();
        assertEquals("https://app.example/offer", shadowOf(screen).getNextStartedActivity().getDataString());
        assertTrue(screen.isFinishing());
        // The first screen is finishing after the picture click, so the close label is tried on a
        // fresh copy started from the same intent.
        Activity again = TestSupport.start(screen.getIntent());
        again.findViewById(R.id.txtClose).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void theStartQueuesItsTopicSubscriptions() throws Exception {
        // Firebase (set up once per test run) keeps the topic operations asked of it in its topic
        // store's preferences until Play services takes them.
        Object subscriber = ((Task<?>) field(FirebaseMessaging.getInstance(), "topicsSubscriberTask")).getResult();
        SharedPreferences prefs = (SharedPreferences) field(field(subscriber, "store"), "sharedPreferences");
        // Recording the length first lets the wait below pass only on operations queued after this
        // launch.
        int before = prefs.getString("topic_operation_queue", "").length();
        TestSupport.launch(null);
        TestSupport.await(() -> prefs.getString("topic_operation_queue", "").length() > before && prefs.getString("topic_operation_queue", "")
                .endsWith("S!global,U!en,U!es,U!de,U!pt,U!zh,U!ru,U!fr,U!app_en,U!app_es,U!app_de,U!app_pt,U!app_zh,U!app_ru,U!app_fr,S!app_en,"));
    }

    /**
     * getDeclaredField looks only at the object's own class, not its superclasses, and
     * setAccessible opens private fields for reading.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void newTokenReachesTheServer() {
        StandInServer server = TestSupport.server();
        TestSupport.register(TestSupport.ACTIVE_HASH);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("tok-1");
        // The test polls the server until it records tok-1 under the registered user's hash.
        TestSupport.await(() -> "tok-1".equals(server.getToken(TestSupport.ACTIVE_HASH)));
    }
}
