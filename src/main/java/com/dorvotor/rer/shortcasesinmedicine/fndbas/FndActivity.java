package com.dorvotor.rer.shortcasesinmedicine.fndbas;

import androidx.appcompat.app.AppCompatActivity;

public class FndActivity extends AppCompatActivity {
}
