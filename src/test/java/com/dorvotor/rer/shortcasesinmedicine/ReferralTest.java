/*
 * Robolectric tests that a Firebase dynamic link on the launch intent sets FndConfig.REFERRER to
 * the link's code parameter, and that an install-referrer broadcast is routed to
 * InstallReferrerReceiver.
 */
package com.dorvotor.rer.shortcasesinmedicine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorvotor.rer.shortcasesinmedicine.fndbas.FndConfig;
import com.dorvotor.rer.shortcasesinmedicine.receivers.InstallReferrerReceiver;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReferralTest {

    @Test
    public void dynamicLinkSetsTheReferrer() {
        // The code query parameter is what the test expects to end up as the referrer.
        String link = "http://www.app.example?code=FRIEND7";
        Intent intent = new Intent();
        // What Play services puts on the launch intent: the link data as safe-parcel bytes.
        SafeParcelableSerializer.serializeToIntentExtra(new DynamicLinkData(link, link, 0, 0L, null, null),
                intent, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
        TestSupport.launch(intent);
        // REFERRER is a static field, so the test polls it rather than reading it once.
        TestSupport.await(() -> "FRIEND7".equals(FndConfig.REFERRER));
    }

    @Test
    public void installReferrerBroadcastReachesItsReceiver() {
        Intent broadcast = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=x");
        RuntimeEnvironment.getApplication().sendBroadcast(broadcast);
        // Only the routing is checked: the first receiver matched for the broadcast must be
        // InstallReferrerReceiver, and its effect is not asserted.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(broadcast).get(0) instanceof InstallReferrerReceiver);
    }
}
