package com.collage.photolib.collage;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * The collage tool (placeholder: its screen is written with the tool).
 */
public class PuzzleActivity extends AppCompatActivity {
    /** Opens the collage of the picked photos' paths. */
    public static void start(Activity activity, ArrayList<String> paths) {
        activity.startActivity(new Intent(activity, PuzzleActivity.class));
    }
}
