package com.dorvotor.rer.shortcasesinmedicine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dorvotor.rer.shortcasesinmedicine.fndbas.database.RegistrationUtilDAO;
import com.dorvotor.rer.shortcasesinmedicine.fndbas.objects.User;
import com.dorvotor.rer.shortcasesinmedicine.server.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: the server stand-in (one per test run, on a free port of this machine, the
 * app pointed at it through the rer.server setting), waiting on the main looper, and following the
 * activities one screen starts.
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
}
