package com.dorvotor.rer.shortcasesinmedicine;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dorvotor.rer.shortcasesinmedicine.app.AppMainActivity;
import com.dorvotor.rer.shortcasesinmedicine.app.AppTechniqueActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchExtrasTest {

    /** Launches with the extras as a registered user and follows the screens up to the given one. */
    private static Activity startTo(Class<?> last, String... extras) {
        TestSupport.register(TestSupport.ACTIVE_HASH);
        Intent intent = new Intent();
        for (int i = 0; i < extras.length; i += 2)
            intent.putExtra(extras[i], extras[i + 1]);
        Activity screen = TestSupport.launch(intent);
        while (screen.getClass() != last)
            screen = TestSupport.next(screen);
        return screen;
    }

    @Test
    public void offerOpensThatSubcaseAfterTheStart() {
        Activity technique = startTo(AppTechniqueActivity.class, "TYPE", "OFFER", "CASE_ID", "1", "SUBCASE_ID", "2");
        assertEquals("Aortic stenosis", ((TextView) technique.findViewById(R.id.txtTitle)).getText().toString());
    }

    @Test
    public void iapStartsThatPurchaseWhichEndsUnpaid() {
        Activity main = startTo(AppMainActivity.class, "TYPE", "IAP", "IAP", "premium_offer", "DISCOUNT", "20");
        TestSupport.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(R.string.fnd_purchase_error),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txtToastText)).getText().toString());
    }
}
