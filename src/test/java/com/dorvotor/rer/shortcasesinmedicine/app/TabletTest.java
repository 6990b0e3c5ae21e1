package com.dorvotor.rer.shortcasesinmedicine.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvotor.rer.shortcasesinmedicine.R;
import com.dorvotor.rer.shortcasesinmedicine.TestSupport;
import com.dorvotor.rer.shortcasesinmedicine.app.adapters.TabletAdapterCard;
import com.dorvotor.rer.shortcasesinmedicine.app.fragments.AppApproachFragment;
import com.dorvotor.rer.shortcasesinmedicine.app.fragments.AppTabletTechniqueFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The tablet paths, from the launcher on a tablet-sized screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class TabletTest {

    private AppMainActivity main() {
        TestSupport.register(TestSupport.ACTIVE_HASH);
        Activity a = TestSupport.launch(null);
        while (!(a instanceof AppMainActivity))
            a = TestSupport.next(a);
        return (AppMainActivity) a;
    }

    /** The shown RecyclerView whose adapter is of the given class. */
    private static RecyclerView list(View v, Class<?> adapter) {
        if (v instanceof RecyclerView && adapter.isInstance(((RecyclerView) v).getAdapter()) && v.isShown())
            return (RecyclerView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = list(((ViewGroup) v).getChildAt(i), adapter);
                if (r != null)
                    return r;
            }
        return null;
    }

    private static void tap(RecyclerView rv, int pos) {
        rv.scrollToPosition(pos);
        TestSupport.await(() -> rv.findViewHolderForAdapterPosition(pos) != null);
        rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
        TestSupport.await(() -> true);
    }

    private static AppTabletTechniqueFragment pane(AppMainActivity m) {
        for (Fragment f : m.getSupportFragmentManager().getFragments())
            if (f instanceof AppTabletTechniqueFragment)
                return (AppTabletTechniqueFragment) f;
        return null;
    }

    private static String title(AppTabletTechniqueFragment p) {
        return ((TextView) p.getView().findViewById(R.id.txtTitle)).getText().toString();
    }

    @Test
    public void mainScreenShowsSearchBarAndCardGrid() {
        AppMainActivity m = main();
        assertTrue(m.findViewById(R.id.layoutMainSearch).isShown());
        RecyclerView grid = list(m.getWindow().getDecorView(), TabletAdapterCard.class);
        assertTrue(grid.getChildCount() > 1);
    }

    @Test
    public void cardOpensPaneWithSubcaseAndTabs() {
        AppMainActivity m = main();
        tap(list(m.getWindow().getDecorView(), TabletAdapterCard.class), 1);
        AppTabletTechniqueFragment p = pane(m);
        assertEquals("Respiratory examination", title(p));
        assertEquals(6, ((ViewGroup) p.getView().findViewById(R.id.chip_navigator)).getChildCount());
        assertTrue(p.getChildFragmentManager().findFragmentById(R.id.frame_layout_subcases) instanceof AppApproachFragment);
    }
}
