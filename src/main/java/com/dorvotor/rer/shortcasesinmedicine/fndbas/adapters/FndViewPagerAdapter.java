package com.dorvotor.rer.shortcasesinmedicine.fndbas.adapters;

public class FndViewPagerAdapter {
}
