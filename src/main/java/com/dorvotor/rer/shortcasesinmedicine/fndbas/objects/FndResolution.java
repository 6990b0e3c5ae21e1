/*
 * Declares an empty class that also holds no fields or methods.
 */
package com.dorvotor.rer.shortcasesinmedicine.fndbas.objects;

public class FndResolution {
}
