package com.dorvotor.rer.shortcasesinmedicine.fndbas;



public class FndMainActivity extends FndActivity {
}
