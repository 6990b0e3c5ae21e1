package com.dorvotor.rer.shortcasesinmedicine.app;

import android.app.Application;

public class AppController extends Application {
}
