package com.pip.opencvglestest;

import android.support.v7.app.AppCompatActivity;

/**
 * The picture-in-picture tool (placeholder: its screen is written with the tool).
 */
public class PIPActivity extends AppCompatActivity {
}
