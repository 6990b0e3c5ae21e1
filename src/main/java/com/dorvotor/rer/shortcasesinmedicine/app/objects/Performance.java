package com.dorvotor.rer.shortcasesinmedicine.app.objects;

public class Performance {
}
