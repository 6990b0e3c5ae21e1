package com.dorvotor.rer.shortcasesinmedicine.fndbas;



public class FndSplashActivity extends FndActivity {
}
