// Stand-in for the app's own src/main/java/com/mibenex/blurphoto/activity/BlurMainActivity.java,
// which does not compile yet and stays excluded in pom.xml (issue 6). It holds only the start(...)
// that ShowPrimeFunctionActivity calls, so that screen compiles. It lies outside its package's
// folder because pom.xml's excludes name that path in every source root. Delete this file when
// that exclude line goes: the two would be a duplicate class.
package com.mibenex.blurphoto.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

/** Stand-in for the blur tool's screen: starts an empty screen. */
public class BlurMainActivity extends AppCompatActivity {
    public static void start(Activity activity, String path) {
        activity.startActivity(new Intent(activity, BlurMainActivity.class));
    }
}
