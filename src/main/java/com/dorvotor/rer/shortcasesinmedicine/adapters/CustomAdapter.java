/*
 * Declares an empty adapter class with no fields or methods.
 */
package com.dorvotor.rer.shortcasesinmedicine.adapters;

public class CustomAdapter {
}
