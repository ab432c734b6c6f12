package image.beauty.com.colordemo;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

/**
 * The colour splash tool's photo screen (placeholder: its screen is written with the tool).
 */
public class SplashActivity extends AppCompatActivity {
    /** Opens the tool on the photo at path. */
    public static void start(Activity activity, String path) {
        activity.startActivity(new Intent(activity, SplashActivity.class));
    }
}
