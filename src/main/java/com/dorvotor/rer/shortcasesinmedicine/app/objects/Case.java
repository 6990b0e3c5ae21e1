package com.dorvotor.rer.shortcasesinmedicine.objects;

/**
 * An empty type with no fields or methods.
 */
public class Case {
}
