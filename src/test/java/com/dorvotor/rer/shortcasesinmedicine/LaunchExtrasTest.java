/*
 * Robolectric tests that launch the app with extras naming where the start should lead, then check
 * the screen that results. An OFFER opens the technique screen for the given case and subcase, and
 * an IAP starts a purchase from the main screen.
 */
package com.dorvotor.rer.shortcasesinmedicine;

import static com.dorvotor.rer.shortcasesinmedicine.TestSupport.text;
import static com.dorvotor.rer.shortcasesinmedicine.TestSupport.toast;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.dorvotor.rer.shortcasesinmedicine.app.AppMainActivity;
import com.dorvotor.rer.shortcasesinmedicine.app.AppTechniqueActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchExtrasTest {

    @Test
    public void offerOpensThatSubcaseAfterTheStart() {
        Activity technique = TestSupport.startTo(AppTechniqueActivity.class, "TYPE", "OFFER", "CASE_ID", "1", "SUBCASE_ID", "2");
        assertEquals("Aortic stenosis", text(technique.getWindow().getDecorView(), R.id.txtTitle));
    }

    @Test
    public void iapStartsThatPurchaseWhichEndsUnpaid() {
        Activity main = TestSupport.startTo(AppMainActivity.class, "TYPE", "IAP", "IAP", "premium_offer", "DISCOUNT", "20");
        // The purchase outcome shows as a toast, so the test polls until one appears before
        // comparing its text.
        TestSupport.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(R.string.fnd_purchase_error), toast());
    }
}
