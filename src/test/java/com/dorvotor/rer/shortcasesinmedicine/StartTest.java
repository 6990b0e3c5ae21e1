package com.dorvotor.rer.shortcasesinmedicine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dorvotor.rer.shortcasesinmedicine.app.AppSecuredActivity;
import com.dorvotor.rer.shortcasesinmedicine.fndbas.FndSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherGoesThroughSplashToTheSecuredScreen() {
        Activity dummy = TestSupport.launch(null);
        Activity splash = TestSupport.next(dummy);
        assertEquals(FndSplashActivity.class, splash.getClass());
        Activity secured = TestSupport.next(splash);
        assertTrue(secured instanceof AppSecuredActivity);
    }
}
