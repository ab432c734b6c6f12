/*
 * Plays the file named by the "saved_media_file" extra in a VideoView. Playback starts as soon as
 * the screen is created, and a media controller provides pause and seeking.
 */
package com.image.singleselector;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import beautycam.image.photo.editor.R;

/** Plays the video file in the extra "saved_media_file". */
public class VideoActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        VideoView video = findViewById(R.id.video_view);
        video.setMediaController(new MediaController(this));
        video.setVideoPath(getIntent().getStringExtra("saved_media_file"));
        video.start();
    }
}
