/*
 * Shared mutable static settings: PROFILE_FRAG selects the fragment the main activity restores (0
 * home, 1 favourites), and WHERE_CLAUSE filters home-screen image queries.
 */
package com.dorvotor.rer.shortcasesinmedicine.app;

public class AppConfig {

    public static int CURRENT_TAB = 0;
    ///////////////////////////////////////////////////
    // FRAMEWORK VARIABLES
    ///////////////////////////////////////////////////
    public static int PROFILE_FRAG = 0;
    ///////////////////////////////////////////////////
    // APPLICATION VARIABLES
    ///////////////////////////////////////////////////
    public static String WHERE_CLAUSE = "";

    public static long EXAM_DURATION = 300000;



}
