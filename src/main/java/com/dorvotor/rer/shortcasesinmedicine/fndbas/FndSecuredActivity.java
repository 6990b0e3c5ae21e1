package com.dorvotor.rer.shortcasesinmedicine.fndbas;



public class FndSecuredActivity extends FndActivity {
}
