/*
 * Robolectric tests that drive the app's start from the launcher against the test server. They
 * cover first registration and a retry after a failed one, a returning user, suspended and unknown
 * users, leaving the splash early, a server that is down and a lost network. Screens are followed
 * with TestSupport.next, and dialogs are found by the views they hold.
 */
package com.dorvotor.rer.shortcasesinmedicine;

import static com.dorvotor.rer.shortcasesinmedicine.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.dorvotor.rer.shortcasesinmedicine.app.AppMainActivity;
import com.dorvotor.rer.shortcasesinmedicine.app.AppSecuredActivity;
import com.dorvotor.rer.shortcasesinmedicine.app.database.AppUtilDAO;
import com.dorvotor.rer.shortcasesinmedicine.fndbas.FndConfig;
import com.dorvotor.rer.shortcasesinmedicine.fndbas.FndSplashActivity;
import com.dorvotor.rer.shortcasesinmedicine.fndbas.database.RegistrationUtilDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start: launcher, splash, registration, the secured screen's sync, the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Launching with no intent gives the launcher. Its next screen must be the splash, and after
     * the splash's wait and server check the next must be the secured screen.
     */
    private static Activity toSecured() {
        Activity splash = TestSupport.next(TestSupport.launch(null));
        assertEquals(FndSplashActivity.class, splash.getClass());
        Activity secured = TestSupport.next(splash);
        assertEquals(AppSecuredActivity.class, secured.getClass());
        return secured;
    }

    private static Dialog dialogShowing(int textId) {
        // Several dialogs can appear in turn, so the check needs the latest one both showing and
        // holding the given view.
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(textId) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void firstStartRegistersSyncsAndOpensTheMainScreen() {
        Activity secured = toSecured();
        Dialog registration = dialogShowing(R.id.fnd_btnRegister);
        // With the name fields still empty, the click must leave the dialog open.
        registration.findViewById(R.id.fnd_btnRegister).performClick();
        assertTrue("an empty name is refused", registration.isShowing());

        ((EditText) registration.findViewById(R.id.etxtfisrtname)).setText("Mira");
        ((EditText) registration.findViewById(R.id.etxtlastname)).setText("Das");
        registration.findViewById(R.id.fnd_btnRegister).performClick();
        Activity main = TestSupport.next(secured);

        assertEquals(AppMainActivity.class, main.getClass());
        RegistrationUtilDAO registered = new RegistrationUtilDAO(main);
        assertTrue(registered.isRegistered());
        assertEquals("Mira Das", registered.GetUser().GetName());
        // The sync must have stored three cases, read back through AppUtilDAO.
        assertEquals(3, new AppUtilDAO(main).GetCases().size());
    }

    @Test
    public void aFailedRegistrationCanBeTriedAgain() {
        Activity secured = toSecured();
        Dialog first = dialogShowing(R.id.fnd_btnRegister);
        ((EditText) first.findViewById(R.id.etxtfisrtname)).setText("Ravi");
        ((EditText) first.findViewById(R.id.etxtlastname)).setText("Nair");
        String url = FndConfig.URL_REGISTRATION;
        // The URL is a static field, so it is swapped for a path the server answers with 404 and
        // restored in finally, keeping the change out of later tests.
        FndConfig.URL_REGISTRATION = FndConfig.IP + "fndbas/none.php"; // the server answers 404
        try {
            first.findViewById(R.id.fnd_btnRegister).performClick();
            // A new latest dialog means the failed request has been answered with another dialog.
            // The registration dialog is then expected to return.
            TestSupport.await(() -> ShadowDialog.getLatestDialog() != first);
        } finally {
            FndConfig.URL_REGISTRATION = url;
        }
        Dialog again = dialogShowing(R.id.fnd_btnRegister);
        ((EditText) again.findViewById(R.id.etxtfisrtname)).setText("Ravi");
        ((EditText) again.findViewById(R.id.etxtlastname)).setText("Nair");
        again.findViewById(R.id.fnd_btnRegister).performClick();
        assertEquals(AppMainActivity.class, TestSupport.next(secured).getClass());
    }

    @Test
    public void laterStartsSkipRegistration() {
        // Writing a registered user before the start makes the secured screen go straight to the
        // main screen.
        TestSupport.register(TestSupport.ACTIVE_HASH);
        assertEquals(AppMainActivity.class, TestSupport.next(toSecured()).getClass());
    }

    /** Registered with the hash, the start ends on the secured screen's dialog with the title: returns that screen. */
    private static Activity refused(String hash, int title) {
        TestSupport.register(hash);
        Activity secured = toSecured();
        Dialog dialog = dialogShowing(R.id.fnd_btnExit);
        assertEquals(secured.getString(title), text(dialog, R.id.txtTitle));
        return secured;
    }

    @Test
    public void suspendedUserGetsTheUnauthorizedDialog() {
        Activity secured = refused(TestSupport.SUSPENDED_HASH, R.string.fnd_suspended_topic);
        // A suspended user's dialog waits for the user instead of closing the secured screen.
        assertFalse(secured.isFinishing());
    }

    @Test
    public void unknownUserGetsTheUnauthorizedDialog() {
        refused("unknown", R.string.fnd_unauthorized_topic);
    }

    @Test
    public void leavingTheSplashDuringItsWaitOpensNothing() throws InterruptedException {
        Activity splash = TestSupport.next(TestSupport.launch(null));
        // Backing out finishes the splash during its two-second wait. Its posted LoadData checks
        // isFinishing and so never runs.
        splash.onBackPressed();
        // Real sleeps are needed because the wait runs on a plain thread, and idle then runs what
        // it posted to the main looper.
        Thread.sleep(2500); // past the splash's two seconds
        TestSupport.idle();
        Thread.sleep(1000); // a server check's reply would be back by now
        TestSupport.idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void serverDownShowsTheMaintenanceDialog() {
        Activity dummy = TestSupport.launch(null);
        // The server goes down after the launcher starts but before the splash's check runs, so
        // the check fails and shows the maintenance dialog.
        TestSupport.server().setDown(true);
        Activity splash = TestSupport.next(dummy);
        Dialog dialog = dialogShowing(R.id.fnd_btnExit);
        assertEquals(splash.getString(R.string.fnd_maintainance_topic), text(dialog, R.id.txtTitle));
        TestSupport.server().setDown(false);
    }

    @Test
    public void noNetworkShowsTheNoConnectionDialogUntilTheNetworkIsBack() {
        Activity dummy = TestSupport.launch(null);
        ConnectivityManager cm = (ConnectivityManager) dummy.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the splash's isNetworkAvailable returns false and it shows the
        // no-connection dialog instead of checking the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity splash = TestSupport.next(dummy);
        Dialog dialog = dialogShowing(R.id.fnd_btnOk);
        assertEquals(dummy.getString(R.string.fnd_no_internet_topic), text(dialog, R.id.txtTitle));

        shadowOf(cm).setActiveNetworkInfo(network);
        // The broadcast reaches ConnectivityReceiver, which calls the resumed splash. Seeing the
        // network back with the dialog showing, the splash dismisses the dialog and runs LoadData
        // again, whose server check leads on to the secured screen.
        dummy.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.idle();
        assertFalse(dialog.isShowing());
        assertEquals(AppSecuredActivity.class, TestSupport.next(splash).getClass());
    }
}
