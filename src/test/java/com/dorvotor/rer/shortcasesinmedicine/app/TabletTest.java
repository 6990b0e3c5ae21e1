/*
 * Robolectric tests for the 1280dp-wide layout. There the main screen shows a search bar over a
 * card grid, and opening a sub-case puts an AppTabletTechniqueFragment pane in the main frame,
 * with the case's sub-case list beside the open content. tap scrolls a row into place, waits until
 * it is bound, clicks it and settles. pane reads the fragment in the main frame, and title reads
 * the heading beside the pane's list. The tests cover opening and switching sub-cases, locked rows
 * and the purchase dialog, bookmarks and favourites, positions after an ad row drops out, the
 * library and its audio player, search, premium-only notes, offer launches and the skill grid.
 */
package com.dorvotor.rer.shortcasesinmedicine.app;

import static com.dorvotor.rer.shortcasesinmedicine.TestSupport.drawer;
import static com.dorvotor.rer.shortcasesinmedicine.TestSupport.settle;
import static com.dorvotor.rer.shortcasesinmedicine.TestSupport.subcases;
import static com.dorvotor.rer.shortcasesinmedicine.TestSupport.text;
import static com.dorvotor.rer.shortcasesinmedicine.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorvotor.rer.shortcasesinmedicine.R;
import com.dorvotor.rer.shortcasesinmedicine.TestSupport;
import com.dorvotor.rer.shortcasesinmedicine.fndbas.FndConfig;
import com.dorvotor.rer.shortcasesinmedicine.app.adapters.TabletAdapterCard;
import com.dorvotor.rer.shortcasesinmedicine.app.database.AppUtilDAO;
import com.dorvotor.rer.shortcasesinmedicine.app.fragments.AppApproachFragment;
import com.dorvotor.rer.shortcasesinmedicine.app.fragments.AppAudioFragment;
import com.dorvotor.rer.shortcasesinmedicine.app.fragments.AppFavouriteFragment;
import com.dorvotor.rer.shortcasesinmedicine.app.fragments.AppHomeFragment;
import com.dorvotor.rer.shortcasesinmedicine.app.fragments.AppImageFragment;
import com.dorvotor.rer.shortcasesinmedicine.app.fragments.AppSubcaseLstFragment;
import com.dorvotor.rer.shortcasesinmedicine.app.fragments.AppTabletTechniqueFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** The tablet paths, from the launcher on a tablet-sized screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class TabletTest {

    @Before
    public void reset() {
        // This runs before each test so that shared settings, such as the PREMIUM preference
        // paneNotesArePremiumOnly writes, do not reach later tests.
        TestSupport.resetConfig();
    }

    private static AppMainActivity main(String... extras) {
        // The extras are given as key and value in turn, as offerLaunchOpensThatSubcaseInThePane
        // passes TYPE, CASE_ID and SUBCASE_ID.
        return TestSupport.startTo(AppMainActivity.class, extras);
    }

    private static void tap(RecyclerView rv, int pos) {
        rv.scrollToPosition(pos);
        // A row scrolled to is not bound until layout runs, so the test waits for its holder;
        // clicking at once could find null.
        TestSupport.await(() -> rv.findViewHolderForAdapterPosition(pos) != null);
        rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
        settle();
    }

    private static AppTabletTechniqueFragment pane(AppMainActivity m) {
        // The cast fails with ClassCastException if no sub-case is open, so a test that expects
        // the pane fails at this point.
        return (AppTabletTechniqueFragment) m.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    /** The pane's title, in the column beside its list (whose rows have titles too). */
    private static String title(AppMainActivity m) {
        // The search starts from the parent of the sub-case frame because the list rows also carry
        // txtTitle. A search over the whole pane could return the first matching row instead of
        // the heading.
        return text((View) pane(m).getView().findViewById(R.id.frame_layout_subcases).getParent(), R.id.txtTitle);
    }

    @Test
    public void mainScreenShowsSearchBarAndCardGrid() {
        AppMainActivity m = main();
        assertTrue(m.findViewById(R.id.layoutMainSearch).isShown());
        // On this layout, list 0 is the card grid of cases, and its card 1 is Respiratory
        // examination.
        RecyclerView grid = subcases(m, 0);
        assertTrue(grid.isShown() && grid.getAdapter() instanceof TabletAdapterCard);
        assertEquals("Respiratory examination", text(grid.findViewHolderForAdapterPosition(1).itemView, R.id.txtTitle));
    }

    @Test
    public void cardOpensPaneWithSubcaseAndTabs() {
        AppMainActivity m = main();
        tap(subcases(m, 0), 1);
        AppTabletTechniqueFragment p = pane(m);
        assertEquals("Respiratory examination", title(m));
        // The pane's chip navigator holds six chips, and it opens on the Approach content.
        assertEquals(6, ((ViewGroup) p.getView().findViewById(R.id.chip_navigator)).getChildCount());
        assertTrue(p.getChildFragmentManager().findFragmentById(R.id.frame_layout_subcases) instanceof AppApproachFragment);
        // The main search bar is hidden while the pane is open.
        assertEquals(View.GONE, m.findViewById(R.id.layoutMainSearch).getVisibility());
    }

    @Test
    public void anotherSubcaseInThePaneSwitchesToIt() {
        AppMainActivity m = main();
        tap(subcases(m, 0), 0);
        AppTabletTechniqueFragment p = pane(m);
        // Row 2 of the pane's list holds Abdominal examination, whose Approach fragment receives
        // SUBCASE_ID 3.
        tap(p.getView().findViewById(R.id.baseItemRv), 2);
        assertEquals("Abdominal examination", title(m));
        Fragment approach = p.getChildFragmentManager().findFragmentById(R.id.frame_layout_subcases);
        assertEquals(3, approach.getArguments().getInt("SUBCASE_ID"));
    }

    @Test
    public void lockedSubcaseOpensPurchaseDialogFromGridAndPane() {
        AppMainActivity m = main();
        tap(subcases(m, 1), 3);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.txtPremiumTitle).isShown());
        // Dismissing the first dialog means the next isShown check can pass only for a dialog
        // opened from the pane.
        ShadowDialog.getLatestDialog().dismiss();
        tap(subcases(m, 1), 0);
        tap(pane(m).getView().findViewById(R.id.baseItemRv), 3);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.txtPremiumTitle).isShown());
        // Tapping a locked row opens the purchase dialog but leaves the pane on the sub-case that
        // was already open, row 0.
        assertEquals("Mitral stenosis", title(m));
    }

    @Test
    public void lockedRowInThePaneLeavesTheBookmarkOfTheOpenSubcase() {
        AppMainActivity m = main();
        tap(subcases(m, 1), 0);
        ImageView fav = pane(m).getView().findViewById(R.id.imgFav);
        // The click bookmarks the open sub-case, Mitral stenosis.
        fav.performClick();
        tap(pane(m).getView().findViewById(R.id.baseItemRv), 3); // locked, not bookmarked
        // The tap on the locked row did not change the bookmark icon of the sub-case still open.
        assertEquals(R.drawable.bookmark_a, shadowOf(fav.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void bookmarkInThePaneShowsInFavourites() {
        AppMainActivity m = main();
        // Row 1 of case 1 is Aortic stenosis, and that is the sub-case bookmarked here.
        tap(subcases(m, 1), 1);
        pane(m).getView().findViewById(R.id.imgFav).performClick();
        drawer(m, R.id.nav_favourites);
        Fragment fav = m.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        assertTrue(fav instanceof AppFavouriteFragment);
        RecyclerView rv = fav.getView().findViewById(R.id.baseItemRv);
        // Favourites use the same card adapter as the main grid, and opening a card there labels
        // the pane's category as favourites.
        assertTrue(rv.getAdapter() instanceof TabletAdapterCard);
        assertEquals(1, rv.getAdapter().getItemCount());
        tap(rv, 0);
        assertEquals("Aortic stenosis", title(m));
        assertEquals(m.getString(R.string.fnd_favoutites), text(pane(m).getView(), R.id.txtCategory));
    }

    @Test
    public void lockedSubcaseAfterAnAdRowStaysLockedInThePane() {
        AppMainActivity m = main();
        for (int s = 5; s <= 8; s++)
            new AppUtilDAO(m).AddSubCase(1, s, "img_1_" + s, "Case " + s, "", s < 8 ? 1 : 0, 0, 0);
        drawer(m, R.id.nav_home);
        tap(subcases(m, 1), 7); // "Case 7": the ad row is at 6
        RecyclerView list = pane(m).getView().findViewById(R.id.baseItemRv);
        // In the pane's list the ad row is gone, so Case 8 is the last row.
        tap(list, list.getAdapter().getItemCount() - 1); // "Case 8", locked
        // The pane keeps Case 7 and only shows the purchase dialog, which shows that the locked
        // flag belongs to the tapped row.
        assertEquals("Case 7", title(m));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.txtPremiumTitle).isShown());
    }

    @Test
    public void libraryInThePaneOpensTheViewerAndReleasesAClipWithTheScreen() {
        // Each clip is reported as 500 ms long and ready at once, so the shadow player can prepare
        // whatever the audio row plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        AppMainActivity m = main();
        tap(subcases(m, 1), 0);
        // The library button puts the library in the pane's content frame, and its image and audio
        // lists are child fragments of that library.
        pane(m).getView().findViewById(R.id.menu_library).performClick();
        settle();
        Fragment library = pane(m).getChildFragmentManager().findFragmentById(R.id.frame_layout_subcases);
        for (Fragment f : library.getChildFragmentManager().getFragments())
            if (f instanceof AppImageFragment)
                tap(f.getView().findViewById(R.id.baseItemRv), 1);
        ViewPager viewer = ShadowDialog.getLatestDialog().findViewById(R.id.pager);
        // The viewer holds the two library images and opens on the tapped one, at index 1.
        assertEquals(2, viewer.getAdapter().getCount());
        assertEquals(1, viewer.getCurrentItem());

        for (Fragment f : library.getChildFragmentManager().getFragments())
            if (f instanceof AppAudioFragment)
                tap(f.getView().findViewById(R.id.baseItemRv), 0);
        // The player is read before recreate because the new activity instance has its own field.
        // END is the state the shadow player reaches after release.
        MediaPlayer playing = ReflectionHelpers.getField(m, "mPlayer");
        m.recreate();
        settle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
    }

    @Test
    public void paneHighlightsTheOpenSubcaseAfterTheAdRowDropsOut() {
        AppMainActivity m = main();
        // Grid card 7 comes after the ad card at 6.
        tap(subcases(m, 0), 7); // "Ophthalmoscopic examination": the ad row is at 6
        RecyclerView list = pane(m).getView().findViewById(R.id.baseItemRv);
        // The pane's list has no ad row, so Ophthalmoscopic examination is its last row, and that
        // row has the selected background.
        View row = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView;
        assertEquals("Ophthalmoscopic examination", text(row, R.id.txtTitle));
        assertEquals(R.drawable.fnd_listitem_selected, shadowOf(row.findViewById(R.id.layout).getBackground()).getCreatedFromResId());
    }

    @Test
    public void searchResultCardOpensThatSubcaseInThePane() {
        AppMainActivity m = main();
        ((TextView) m.findViewById(R.id.txtSearch)).setText("mitral");
        settle();
        AppHomeFragment home = (AppHomeFragment) m.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        // The case results of a search are the AppSubcaseLstFragment whose CASE_ID is negative,
        // and its row 1 is Mitral regurgitation.
        for (Fragment f : home.getChildFragmentManager().getFragments())
            if (f instanceof AppSubcaseLstFragment && f.getArguments().getInt("CASE_ID") < 0)
                tap(f.getView().findViewById(R.id.baseItemRv), 1);
        assertEquals("Mitral regurgitation", title(m));
    }

    @Test
    public void paneNotesArePremiumOnly() {
        AppMainActivity m = main();
        tap(subcases(m, 1), 0);
        pane(m).getView().findViewById(R.id.imgNotes).performClick();
        // Without premium, the notes button shows only a toast.
        assertEquals(m.getString(R.string.fnd_premium_item), toast());
        // commit writes the flag synchronously, so the second click already finds premium on and
        // opens the note editor.
        m.getSharedPreferences(FndConfig.SHARED_PREFERENCE, 0).edit().putBoolean("PREMIUM", true).commit();
        pane(m).getView().findViewById(R.id.imgNotes).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.etxtNote).isShown());
    }

    @Test
    public void offerLaunchOpensThatSubcaseInThePane() {
        // The offer extras open sub-case 4 of case 1 straight in the pane, without a tap.
        AppMainActivity m = main("TYPE", "OFFER", "CASE_ID", "1", "SUBCASE_ID", "4");
        assertEquals("Infective endocarditis", title(m));
    }

    @Test
    public void skillTrainingIsACardGridWhoseCardsStartTheirSkill() {
        AppMainActivity m = main();
        // The skill item starts its own activity, which shows a card grid.
        drawer(m, R.id.nav_app_skill);
        Activity skills = TestSupport.next(m);
        RecyclerView rv = skills.findViewById(R.id.baseItemRv);
        assertTrue(rv.getAdapter() instanceof TabletAdapterCard);
        // Card 7 comes after the ad card, and tapping it opens the dialog with a start button for
        // that skill.
        tap(rv, 7); // "Ophthalmoscopic examination", after the ad card
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.fnd_btnStart).isShown());
    }
}
