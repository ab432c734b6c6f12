package image.beauty.com.colordemo;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

/**
 * The blur tool's photo screen (placeholder: its screen is written with the tool).
 */
public class BlurPhotoActivity extends AppCompatActivity {
    /** Opens the tool on the photo at path. */
    public static void start(Activity activity, String path) {
        activity.startActivity(new Intent(activity, BlurPhotoActivity.class));
    }
}
