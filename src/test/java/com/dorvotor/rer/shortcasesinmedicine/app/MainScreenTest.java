/*
 * Robolectric tests that drive the phone-sized main screen through its views and check what each
 * path shows: the case tabs and their sub-case rows with lock, offer and promotion badges, rows
 * that move when an ad row drops out, search result tabs and the image viewer, favourites, the
 * performance dialog and its reset confirmation, the purchase dialog, and the theme and font-size
 * settings. Each test starts from a fresh activity after the shared reset, adds rows through
 * AppUtilDAO when it needs more data, and settles after each action so that fragments, dialogs and
 * started activities exist before the assertions look for them. Dialogs are taken as the latest
 * one ShadowDialog saw.
 */
package com.dorvotor.rer.shortcasesinmedicine.app;

import static com.dorvotor.rer.shortcasesinmedicine.TestSupport.drawer;
import static com.dorvotor.rer.shortcasesinmedicine.TestSupport.settle;
import static com.dorvotor.rer.shortcasesinmedicine.TestSupport.subcases;
import static com.dorvotor.rer.shortcasesinmedicine.TestSupport.text;
import static com.dorvotor.rer.shortcasesinmedicine.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorvotor.rer.shortcasesinmedicine.R;
import com.dorvotor.rer.shortcasesinmedicine.TestSupport;
import com.dorvotor.rer.shortcasesinmedicine.app.fragments.AppFavouriteFragment;
import com.dorvotor.rer.shortcasesinmedicine.app.fragments.AppHomeFragment;
import com.dorvotor.rer.shortcasesinmedicine.app.fragments.AppImageFragment;
import com.dorvotor.rer.shortcasesinmedicine.app.database.AppUtilDAO;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * At 360dp wide the app uses its list-and-tabs layout, while TabletTest runs the same content at
 * 1280dp and gets the card grid and pane.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class MainScreenTest {

    @Before
    public void reset() {
        // This runs before each test so that static settings such as AppConfig.PROFILE_FRAG, which
        // favouritesListBookmarksOrSaysNone expects to start at 0, do not carry over from a test
        // that ran earlier.
        TestSupport.resetConfig();
    }

    /** The registered user's main screen, its content synced by the secured screen. */
    private static AppMainActivity main() {
        return TestSupport.startTo(AppMainActivity.class);
    }

    private static void click(View v) {
        v.performClick();
        // Settling after the click lets the fragment change, dialog or activity start that the
        // click posted finish before the caller inspects the screen.
        settle();
    }

    private static View row(RecyclerView rv, int position) {
        // RecyclerView returns null for a position that is not laid out, so callers may pass only
        // rows that are on screen or rows they have scrolled to first; any other position fails
        // here with a NullPointerException.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean shown(View row, int id) {
        // This checks the view's own flag only, so INVISIBLE and GONE both count as not shown and
        // a hidden parent is not considered.
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void homeHasOneTabPerCaseAndItsMarks() {
        // The path through the registration dialog is StartTest's.
        AppMainActivity main = main();

        TabLayout tabs = main.findViewById(R.id.tablayout);
        // There are three tabs, and tab 1 holds case 1, whose list subcases(main, 1) reads.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Cardiovascular", tabs.getTabAt(1).getText().toString());
        RecyclerView rv = subcases(main, 1);
        assertEquals(4, rv.getAdapter().getItemCount());
        // In the starting content, case 1's four sub-cases are free, offered, promotion and
        // locked, at positions 0 to 3.
        View free = row(rv, 0), offered = row(rv, 1), promotion = row(rv, 2), locked = row(rv, 3);
        assertEquals("Mitral stenosis", text(free, R.id.txtTitle));
        // A free row shows none of the three badges.
        assertFalse(shown(free, R.id.imgLock) || shown(free, R.id.imgOffered) || shown(free, R.id.imgPromo));
        assertTrue(shown(offered, R.id.imgOffered) && !shown(offered, R.id.imgLock));
        assertTrue(shown(promotion, R.id.imgPromo) && !shown(promotion, R.id.imgLock));
        assertTrue(shown(locked, R.id.imgLock));
        assertEquals("Unlock", text(locked, R.id.btnExplore));
    }

    @Test
    public void everyRowGetsItsOwnLabelAndBadgesAfterTheAdRowDropsOut() {
        AppMainActivity main = main();
        // Sub-cases 5 to 9 join the four already present, which makes nine. The sixth argument is
        // 0 only for sub-case 5, and the loop below expects that row, at position 4, to be locked,
        // so 0 gives a locked row and 1 gives a free one.
        for (int s = 5; s <= 9; s++)
            new AppUtilDAO(main).AddSubCase(1, s, "img_1_" + s, "Case " + s, "", s == 5 ? 0 : 1, 0, 0);
        drawer(main, R.id.nav_home);
        RecyclerView rv = subcases(main, 1);
        // Position 9 exists only while the ad row still counts as a tenth item.
        rv.scrollToPosition(9); // binds the ad row at 6, which drops out
        // The loop runs only after the count falls back to nine, so each position below belongs to
        // a sub-case and not to the ad.
        TestSupport.await(() -> rv.getAdapter().getItemCount() == 9);
        for (int p = 0; p < 9; p++) {
            rv.scrollToPosition(p);
            settle();
            View r = row(rv, p);
            // Locked rows are the starting locked row at 3 and Case 5 at 4. Free rows are row 0
            // and Cases 6 to 9 at 5 to 8. The offered and promotion rows at 1 and 2 skip the badge
            // check.
            boolean locked = p == 3 || p == 4, free = p == 0 || p > 4;
            // Using the title as the failure message names the row whose label is wrong after the
            // rows shift.
            assertEquals(text(r, R.id.txtTitle), locked ? "Unlock" : "Explore", text(r, R.id.btnExplore));
            assertEquals(locked, shown(r, R.id.imgLock));
            if (free)
                assertFalse(shown(r, R.id.imgOffered) || shown(r, R.id.imgPromo));
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h4000dp")
    public void everyCaseRowStaysWhenTwoAdRowsDropOutTogether() {
        AppMainActivity main = main();
        // All ten added sub-cases pass 1, so they are free. With the four starting rows this makes
        // 14 sub-cases, and with two ad rows counted the list has 16 items.
        for (int s = 5; s <= 14; s++)
            new AppUtilDAO(main).AddSubCase(1, s, "img_1_" + s, "Case " + s, "", 1, 0, 0);
        drawer(main, R.id.nav_home);
        RecyclerView rv = subcases(main, 1); // 14 rows with ads at 6 and 13, all bound at once
        // The second settle runs the work the first one posted, so both drop-outs are done before
        // the count is read.
        settle();
        settle();
        assertEquals(14, rv.getAdapter().getItemCount());
        // With rows 0 to 3 from the start and Case s at position s - 1, Case 13 lands at 12 only
        // if both ad rows have gone.
        assertEquals("Case 13", text(row(rv, 12), R.id.txtTitle));
    }

    @Test
    public void searchShowsCountsPerKindAndClearingRestoresTabs() {
        AppMainActivity main = main();
        EditText search = main.findViewById(R.id.txtSearch);
        TabLayout results = main.findViewById(R.id.tablayout_search);

        // Each result tab label carries its count. For "mitral" that is two cases, four FAQ
        // entries, two images and no audios.
        search.setText("mitral");
        settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutSearchAdapter).getVisibility());
        assertEquals("Cases (2)", results.getTabAt(0).getText().toString());
        assertEquals("FAQ (4)", results.getTabAt(1).getText().toString());
        assertEquals("Images (2)", results.getTabAt(2).getText().toString());
        assertEquals("Audios (0)", results.getTabAt(3).getText().toString());
        // An image result opens the viewer on that image.
        AppHomeFragment home = (AppHomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        // Image results are listed by an AppImageFragment among the home fragment's children, and
        // the test clicks its second row.
        for (Fragment f : home.getChildFragmentManager().getFragments())
            if (f instanceof AppImageFragment)
                click(row(f.getView().findViewById(R.id.baseItemRv), 1));
        ViewPager viewer = ShadowDialog.getLatestDialog().findViewById(R.id.pager);
        // The viewer pages through the two image results and opens on page 1, the one that was
        // clicked.
        assertEquals(2, viewer.getAdapter().getCount());
        assertEquals(1, viewer.getCurrentItem());

        // Every available sub-case's sounds are found, promotion ones too.
        search.setText("murmur");
        settle();
        // "murmur" finds three audios.
        assertEquals("Audios (3)", results.getTabAt(3).getText().toString());

        // An empty query hides the search results and brings back the normal tabs.
        search.setText("");
        settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutAdapter).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layoutSearchAdapter).getVisibility());
    }

    @Test
    public void favouritesListBookmarksOrSaysNone() {
        AppMainActivity main = main();
        drawer(main, R.id.nav_favourites);
        // With no bookmark yet, choosing favourites shows a toast, the home fragment stays and
        // PROFILE_FRAG stays 0.
        assertEquals(main.getString(R.string.fnd_no_favorites), toast());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof AppHomeFragment);
        assertEquals(0, AppConfig.PROFILE_FRAG);

        // Bookmarking case 1, sub-case 1 (Mitral stenosis) makes the same drawer item open
        // AppFavouriteFragment and set PROFILE_FRAG to 1.
        new AppUtilDAO(main).AddBookmark(1, 1);
        drawer(main, R.id.nav_favourites);
        Fragment favourites = main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        assertTrue(favourites instanceof AppFavouriteFragment);
        assertEquals(1, AppConfig.PROFILE_FRAG);
        RecyclerView rv = favourites.getView().findViewById(R.id.baseItemRv);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Mitral stenosis", text(row(rv, 0), R.id.txtTitle));
    }

    @Test
    public void performanceShowsBestScoresAndNameAndResetClearsAfterConfirm() {
        AppMainActivity main = main();
        // Case 2 gets 85 accuracy and 125 seconds, and 125 s = 2 × 60 + 5 shows as "02:05 mins".
        // Case 1 has no result and shows "--".
        new AppUtilDAO(main).UpdatePerformance(2, 85, 125);
        drawer(main, R.id.nav_app_performance);
        Dialog performance = ShadowDialog.getLatestDialog();
        assertEquals("Asha Rao", text(performance.getWindow().getDecorView(), R.id.txtName));
        assertEquals("85%", text(performance.getWindow().getDecorView(), R.id.case2_accuracy));
        assertEquals("02:05 mins", text(performance.getWindow().getDecorView(), R.id.case2_duration));
        assertEquals("--", text(performance.getWindow().getDecorView(), R.id.case1_accuracy));

        click(performance.findViewById(R.id.fnd_btnReset));
        // Answering No keeps the scores, so the same dialog still shows 85%.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.fnd_btnNo));
        assertEquals("85%", text(performance.getWindow().getDecorView(), R.id.case2_accuracy));

        click(performance.findViewById(R.id.fnd_btnReset));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.fnd_btnYes));
        // After Yes, the test takes the latest dialog again, because the cleared scores are read
        // from that dialog and not from the first one.
        Dialog after = ShadowDialog.getLatestDialog();
        assertEquals("--", text(after.getWindow().getDecorView(), R.id.case2_accuracy));
        assertEquals("--:--", text(after.getWindow().getDecorView(), R.id.case2_duration));
    }

    @Test
    public void lockedSubcaseOpensPurchaseDialogAndBuyingFailsUnpaid() {
        AppMainActivity main = main();
        // Row 3 of case 1 is the locked sub-case.
        View locked = row(subcases(main, 1), 3);
        click(locked.findViewById(R.id.btnExplore));
        Dialog iap = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.fnd_buy_premium), text(iap.getWindow().getDecorView(), R.id.txtPremiumTitle));

        click(iap.findViewById(R.id.fnd_btnPremium));
        // The product is the one the server's data names.
        assertTrue(ShadowLog.getLogsForTag("IabHelper").get(0).msg.contains("premium_lifetime"));
        assertEquals(main.getString(R.string.fnd_purchase_error), toast());
        assertFalse(main.GetPremium());
        // A failed purchase starts no activity and leaves premium off, and row 3, looked up again,
        // still shows its lock.
        assertEquals(null, shadowOf(main).peekNextStartedActivity());
        assertTrue(shown(row(subcases(main, 1), 3), R.id.imgLock));
    }

    /** Opens the first free sub-case of case 1 and returns the HTML its Approach page shows. */
    private static String approachHtml(AppMainActivity main) {
        // Row 0 is free, so Explore starts AppTechniqueActivity and not the purchase dialog.
        click(row(subcases(main, 1), 0).findViewById(R.id.btnExplore));
        Activity technique = TestSupport.next(main);
        settle();
        assertTrue(technique instanceof AppTechniqueActivity);
        // Returns the data passed to the web view's last loadDataWithBaseURL call, which carries
        // the theme colours and font size the next two tests look for.
        return shadowOf((android.webkit.WebView) technique.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void themeToggleComesBackOnTheSameFragmentAndContentTurnsDark() {
        AppMainActivity main = main();
        // The bookmark lets favourites open, so the theme switch starts from a fragment other than
        // home.
        new AppUtilDAO(main).AddBookmark(1, 1);
        drawer(main, R.id.nav_favourites);
        click(main.findViewById(R.id.imgTheme));
        // A freshly built activity shows what a new start restores: night mode on, with favourites
        // still open.
        AppMainActivity again = (AppMainActivity) org.robolectric.Robolectric.buildActivity(AppMainActivity.class).setup().get();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, again.getDelegate().getLocalNightMode());
        assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof AppFavouriteFragment);

        // approachHtml clicks a row of the home list, so the home fragment has to be brought back
        // first.
        drawer(again, R.id.nav_home);
        assertTrue(approachHtml(again).contains("#121212"));
    }

    @Test
    public void fontSizeDialogStoresTheLevelTheContentShows() {
        AppMainActivity main = main();
        // Before any change the content uses 14px.
        assertTrue(approachHtml(main).contains("font-size: 14px;"));
        drawer(main, R.id.nav_change_fontsize);
        Dialog font = ShadowDialog.getLatestDialog();
        ((SeekBar) font.findViewById(R.id.seekbar_fontsize)).setProgress(2);
        assertEquals("Large", text(font.getWindow().getDecorView(), R.id.txtSize));
        click(font.findViewById(R.id.fnd_btnOk));
        assertEquals(2, main.GetFontSize());
        assertTrue(approachHtml(main).contains("font-size: 18px;"));
    }
}
