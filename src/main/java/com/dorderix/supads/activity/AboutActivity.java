/*
 * Fills in the about screen and routes its four buttons. The version line is the localized version
 * label followed by the build's version name. Back closes the screen. Privacy and terms both open
 * HelpActivity, and an extra chooses which page it loads. Feedback opens the feedback screen.
 */
package com.dorderix.supads.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import beautycam.image.photo.editor.BuildConfig;
import beautycam.image.photo.editor.R;

import com.ss.camera.feedback.CameraFeedBackMoreActivity;
import com.ss.camera.privacy.HelpActivity;

/**
 * The about screen: the app's name and version, its privacy and terms pages, and feedback.
 */
public class AboutActivity extends AppCompatActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.supads_activity_about);
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.settings_version) + " " + BuildConfig.VERSION_NAME);
        findViewById(R.id.about_back).setOnClickListener(this);
        findViewById(R.id.about_privacy).setOnClickListener(this);
        findViewById(R.id.about_terms).setOnClickListener(this);
        findViewById(R.id.about_feedback).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_back:
                finish();
                break;
            case R.id.about_privacy:
                // The privacy and terms buttons start the same activity and differ only in the
                // page selector extra.
                startActivity(new Intent(this, HelpActivity.class).putExtra(HelpActivity.KEY_SWITCH_WEBVIEW_SELECT, HelpActivity.WEBVIEW_PRIVACY_POLICY));
                break;
            case R.id.about_terms:
                startActivity(new Intent(this, HelpActivity.class).putExtra(HelpActivity.KEY_SWITCH_WEBVIEW_SELECT, HelpActivity.WEBVIEW_TEAMS_SERVICE));
                break;
            case R.id.about_feedback:
                startActivity(new Intent(this, CameraFeedBackMoreActivity.class));
                break;
            // Only the four views given this listener in onCreate can reach the switch, so other
            // ids do nothing.
            default:
                break;
        }
    }
}
