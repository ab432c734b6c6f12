package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Permission checks of the home page. The answer comes back to the activity under request code 4
 * (storage) or 5 (camera), the codes the home page's answer handler reads.
 */
public final class JPmsUtl {
    private JPmsUtl() {
    }

    /** Asks for those of the permissions that are not granted yet. */
    public static void check(Activity activity, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            int requestCode = missing.contains(Manifest.permission.CAMERA) ? 5 : 4;
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }

    /** True when the storage may be written; otherwise asks for it and returns false. */
    public static boolean checkSd(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        check(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        return false;
    }
}
