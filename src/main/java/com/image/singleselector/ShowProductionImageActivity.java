package com.image.singleselector;

import android.support.v7.app.AppCompatActivity;

/**
 * The photo viewer over the app's photos.
 */
public class ShowProductionImageActivity extends AppCompatActivity {
}
