/*
 * Tests the sub-case screen, opened by an explicit intent with CASE_ID and SUBCASE_ID extras after
 * content is synced before each test. tab clicks a bottom tab's view and returns the fragment then
 * in frame_layout. page reads the HTML last passed to that fragment's WebView, and shown finds the
 * page a ViewPager shows. Tests cover the tab contents, bookmarks kept through AppUtilDAO, notes
 * gated by a PREMIUM shared preference, the library's image viewer and audio player, and the
 * banner area.
 */
package com.dorvotor.rer.shortcasesinmedicine.app;

import static com.dorvotor.rer.shortcasesinmedicine.TestSupport.idle;
import static com.dorvotor.rer.shortcasesinmedicine.TestSupport.text;
import static com.dorvotor.rer.shortcasesinmedicine.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorvotor.rer.shortcasesinmedicine.R;
import com.dorvotor.rer.shortcasesinmedicine.TestSupport;
import com.dorvotor.rer.shortcasesinmedicine.app.database.AppUtilDAO;
import com.dorvotor.rer.shortcasesinmedicine.app.fragments.AppFavouriteFragment;
import com.dorvotor.rer.shortcasesinmedicine.fndbas.FndConfig;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** The sub-case screen on the stand-in server's sample content (case 1 = Cardiovascular). */
@RunWith(RobolectricTestRunner.class)
public class AppTechniqueActivityTest {

    @Before
    public void syncContent() {
        TestSupport.syncContent();
    }

    private static AppTechniqueActivity open(int caseId, int subcaseId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppTechniqueActivity.class);
        intent.putExtra("CASE_ID", caseId);
        intent.putExtra("SUBCASE_ID", subcaseId);
        // TestSupport.start builds the activity through setup(), so it is created, started and
        // resumed.
        AppTechniqueActivity activity = (AppTechniqueActivity) TestSupport.start(intent);
        // Runs the work the new screen posted, such as showing its first tab.
        idle();
        return activity;
    }

    private static Fragment tab(AppTechniqueActivity activity, int menuId) {
        activity.findViewById(menuId).performClick();
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    private static String page(Fragment fragment) {
        WebView webview = fragment.getView().findViewById(R.id.webview);
        // Reads the data argument of the last loadDataWithBaseURL call, so this checks the HTML
        // handed in, not rendered text.
        return shadowOf(webview).getLastLoadDataWithBaseURL().data;
    }

    /** The page a pager shows now. */
    private static View shown(ViewPager pager) {
        View shown = null;
        // A child counts as shown when its left edge equals the pager's scroll offset; the last
        // match wins, and the result is null if none matches.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX())
                shown = pager.getChildAt(i);
        return shown;
    }

    @Test
    public void freeSubcaseOpensWithTitleTagAndEachTabShowsItsContent() {
        AppTechniqueActivity activity = open(1, 1);
        assertEquals("Mitral stenosis", text(activity.getWindow().getDecorView(), R.id.txtTitle));
        assertEquals("Valve", text(activity.getWindow().getDecorView(), R.id.txtSubTitle));

        // The fragment already present before any tab is clicked, which holds the consent page.
        assertTrue(page(activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout)).contains("Mitral stenosis: consent"));
        assertTrue(page(tab(activity, R.id.menu_presentation)).contains("Presenting mitral stenosis"));
        assertTrue(page(tab(activity, R.id.menu_flashcards)).contains("Key signs: mitral stenosis"));
        assertTrue(page(tab(activity, R.id.menu_examination)).contains("Examine for mitral stenosis"));

        ExpandableListView faq = tab(activity, R.id.menu_qa).getView().findViewById(R.id.lvExp);
        // Two question-and-answer groups; each group value is the question text.
        assertEquals(2, faq.getExpandableListAdapter().getGroupCount());
        assertEquals("What causes mitral stenosis?", faq.getExpandableListAdapter().getGroup(0));

        TabLayout libraryTabs = tab(activity, R.id.menu_library).getView().findViewById(R.id.pager_header);
        // Two library tabs, one per child fragment; the library test reads images from fragment 0
        // and audio from fragment 1.
        assertEquals(2, libraryTabs.getTabCount());
    }

    @Test
    public void examinationOfCaseZeroHasOneTabPerPart() {
        AppTechniqueActivity activity = open(0, 1);
        TabLayout tabs = tab(activity, R.id.menu_examination).getView().findViewById(R.id.pager_header);
        // Case 0's examination has three parts, one tab each, with Palpation second.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Palpation", tabs.getTabAt(1).getText().toString());
        // Away and back again: the pages still show.
        tab(activity, R.id.menu_approach);
        // Coming back from another tab builds the examination tab again, and its first page must
        // still load its HTML.
        ViewPager pager = tab(activity, R.id.menu_examination).getView().findViewById(R.id.pager);
        WebView first = shown(pager).findViewById(R.id.webview);
        assertTrue(shadowOf(first).getLastLoadDataWithBaseURL().data.contains("Inspection steps"));
        // No audio for this sub-case: the library shows images only, without the tab strip.
        assertEquals(View.GONE, tab(activity, R.id.menu_library).getView().findViewById(R.id.pager_header).getVisibility());
    }

    @Test
    public void bookmarkTogglesItsIconAndShowsInFavourites() {
        AppTechniqueActivity activity = open(1, 1);
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // The icon is identified by the resource it was created from: bookmark_d before the toggle
        // and bookmark_a after it.
        assertEquals(R.drawable.bookmark_d, shadowOf(menu.getItem(0).getIcon()).getCreatedFromResId());

        activity.onOptionsItemSelected(menu.findItem(R.id.action_bookmark));
        assertEquals(R.drawable.bookmark_a, shadowOf(menu.getItem(0).getIcon()).getCreatedFromResId());

        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout, AppFavouriteFragment.newInstance()).commitNow();
        idle();
        RecyclerView favourites = activity.findViewById(R.id.baseItemRv);
        assertEquals("Mitral stenosis", text(favourites.getChildAt(0), R.id.txtTitle));

        activity.onOptionsItemSelected(menu.findItem(R.id.action_bookmark));
        assertEquals(R.drawable.bookmark_d, shadowOf(menu.getItem(0).getIcon()).getCreatedFromResId());
    }

    @Test
    public void afterTheExplorerSwitchesSubcaseTheBookmarkFollowsTheNewOne() {
        AppTechniqueActivity activity = open(0, 1);
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        activity.onOptionsItemSelected(menu.findItem(R.id.action_bookmark));
        AppUtilDAO dao = new AppUtilDAO(activity);
        // Switches to sub-case 2 of case 0. The icon goes back to bookmark_d because that sub-case
        // is not bookmarked.
        activity.onClickExplorer(dao.GetSubCase(0, 2), 1);
        idle();
        assertEquals(R.drawable.bookmark_d, shadowOf(menu.getItem(0).getIcon()).getCreatedFromResId());
        activity.onOptionsItemSelected(menu.findItem(R.id.action_bookmark));
        // Bookmarking the second sub-case leaves the first one's bookmark in place.
        assertTrue(dao.IsBookMarked(0, 1) && dao.IsBookMarked(0, 2));
    }

    @Test
    public void notesAreRefusedWithTheToastUnlessPremium() {
        AppTechniqueActivity activity = open(1, 1);
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        activity.onOptionsItemSelected(menu.findItem(R.id.action_notes));
        assertEquals(activity.getString(R.string.fnd_premium_item), toast());
        // A refused note opens no dialog, only the toast.
        assertNull(ShadowDialog.getLatestDialog());

        // commit writes synchronously, so the next tap sees the flag.
        activity.getSharedPreferences(FndConfig.SHARED_PREFERENCE, 0).edit().putBoolean("PREMIUM", true).commit();
        activity.onOptionsItemSelected(menu.findItem(R.id.action_notes));
        Dialog notes = ShadowDialog.getLatestDialog();
        ((TextView) notes.findViewById(R.id.etxtNote)).setText("Check the apex");
        notes.findViewById(R.id.fnd_btnClose).performClick();
        activity.onOptionsItemSelected(menu.findItem(R.id.action_notes));
        // Close keeps the text: reopening the notes shows what was typed.
        assertEquals("Check the apex", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.etxtNote));
    }

    @Test
    public void libraryOpensTheViewerAndThePlayerOnTheTappedItem() {
        // Every media source reports a 500 ms duration and no preparation delay, so the player can
        // prepare without real files.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        AppTechniqueActivity activity = open(1, 1);
        Fragment library = tab(activity, R.id.menu_library);
        ViewPager pager = library.getView().findViewById(R.id.pager);

        RecyclerView images = library.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.baseItemRv);
        images.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        ViewPager viewer = ShadowDialog.getLatestDialog().findViewById(R.id.pager);
        // The viewer opens on the index of the tapped image, here 1.
        assertEquals(1, viewer.getCurrentItem());
        assertEquals("Mitral valve echo", text(shown(viewer), R.id.tvtitle));

        // Page 1 of the library pager holds the audio list.
        pager.setCurrentItem(1);
        idle();
        RecyclerView audios = library.getChildFragmentManager().getFragments().get(1).getView().findViewById(R.id.baseItemRv);
        audios.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        Dialog player = ShadowDialog.getLatestDialog();
        assertEquals("Mid-diastolic murmur", text(player.getWindow().getDecorView(), R.id.txtTitle));
        assertEquals(R.drawable.aud_1_1_1, shadowOf(((ImageView) player.findViewById(R.id.img_waveform)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, player.findViewById(R.id.img_animate).getVisibility());
        player.findViewById(R.id.btnClose).performClick();
        assertTrue(!player.isShowing());

        // Leaving the screen with the player up releases its player.
        audios.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // The private player field is read by reflection so the instance can be checked after the
        // activity is gone.
        MediaPlayer playing = ReflectionHelpers.getField(activity, "mPlayer");
        activity.recreate();
        idle();
        // Recreating destroys the activity; the old player must have reached the END state, which
        // release() leaves it in.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
    }

    @Test
    public void bannerAreaFallsBackToTheBottomBar() {
        AppTechniqueActivity activity = open(2, 1);
        // For case 2, sub-case 1, the ad container is gone and the bottom bar image shows instead.
        assertEquals(View.GONE, activity.findViewById(R.id.ad_view_container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgBottomBar).getVisibility());
    }
}
