package com.image.singleselector;

import android.support.v7.app.AppCompatActivity;

/**
 * The screen shown when the app has no photos yet.
 */
public class ImageProductionActivity extends AppCompatActivity {
}
