package com.dorvotor.rer.shortcasesinmedicine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvotor.rer.shortcasesinmedicine.app.AppConfig;
import com.dorvotor.rer.shortcasesinmedicine.app.AppMainActivity;
import com.dorvotor.rer.shortcasesinmedicine.app.fragments.AppHomeFragment;
import com.dorvotor.rer.shortcasesinmedicine.app.fragments.AppSubcaseLstFragment;
import com.dorvotor.rer.shortcasesinmedicine.fndbas.database.RegistrationUtilDAO;
import com.dorvotor.rer.shortcasesinmedicine.fndbas.objects.User;
import com.dorvotor.rer.shortcasesinmedicine.server.StandInServer;
import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: the server stand-in (one per test run, on a free port of this machine, the
 * app pointed at it through the rer.server setting), waiting on the main looper, following the
 * activities one screen starts, and reading what the screens show.
 */
public final class TestSupport {

    /** The active user of the stand-in's data file. */
    public static final String ACTIVE_HASH = "0a1b2c3d4e5f60718293a4b5c6d7e8f9";
    public static final String SUSPENDED_HASH = "f9e8d7c6b5a4938271605f4e3d2c1b0a";

    private static StandInServer server;

    private TestSupport() {
    }

    public static synchronized StandInServer server() {
        try {
            if (server == null) {
                server = new StandInServer().start(0);
                System.setProperty("rer.server", server.getBaseUrl());
            }
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what the main looper has due now, without moving its clock. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what the main looper has due, frames included (moves its clock 100 ms). */
    public static void settle() {
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Stores the stand-in's user with the given hash as the registered user. */
    public static void register(String hash) {
        Context context = RuntimeEnvironment.getApplication();
        new RegistrationUtilDAO(context).Register(new User("Asha", "Rao", "", "India", "Doctor", "", "", "", hash));
    }

    /** Waits until the activity starts another one, then creates that one as Android would. */
    public static Activity next(Activity from) {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return start(intent);
    }

    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The launcher activity started from the manifest's launcher intent. */
    public static Activity launch(Intent extras) {
        server();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (extras != null)
            intent.putExtras(extras);
        return start(intent);
    }

    /**
     * Registers the stand-in's active user, launches with the extras (name, value, ...) and follows
     * the screens up to the given one, then settles.
     */
    public static <T extends Activity> T startTo(Class<T> last, String... extras) {
        register(ACTIVE_HASH);
        Intent intent = new Intent();
        for (int i = 0; i < extras.length; i += 2)
            intent.putExtra(extras[i], extras[i + 1]);
        Activity screen = launch(intent);
        while (screen.getClass() != last)
            screen = next(screen);
        settle();
        return last.cast(screen);
    }

    /** The content in the database as in the app: a registered user, the launcher, splash and the secured screen's sync. */
    public static void syncContent() {
        register(ACTIVE_HASH);
        Activity secured = next(next(launch(null)));
        // The secured screen moves on once the content is in the database.
        await(() -> shadowOf(secured).peekNextStartedActivity() != null);
    }

    /** The app's settings a test may have changed, back to their start values. */
    public static void resetConfig() {
        AppConfig.PROFILE_FRAG = 0;
        AppConfig.WHERE_CLAUSE = "";
        AppConfig.CURRENT_TAB = 0;
    }

    /** Taps the drawer's item on the main screen. */
    public static void drawer(Activity a, int item) {
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        settle();
    }

    /** The list of a case's sub-cases on the home screen (a card grid on a tablet). */
    public static RecyclerView subcases(AppMainActivity a, int caseId) {
        AppHomeFragment home = (AppHomeFragment) a.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        for (Fragment f : home.getChildFragmentManager().getFragments())
            if (f instanceof AppSubcaseLstFragment && f.getArguments().getInt("CASE_ID") == caseId)
                return f.getView().findViewById(R.id.baseItemRv);
        throw new AssertionError("no list for case " + caseId);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    /** The text of the latest toast. */
    public static String toast() {
        return text(ShadowToast.getLatestToast().getView(), R.id.txtToastText);
    }
}
