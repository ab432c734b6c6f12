// Stand-in for the app's own src/main/java/com/brinelin/imageeditlibrary/editimage/EditImageActivity.java,
// which does not compile yet and stays excluded in pom.xml. It holds only the startForResult(...) that
// the home and gallery pages call, opening the editor with the extras the real one reads. It lies
// outside its package's folder because pom.xml's excludes name that path in every source root.
// Delete this file when that exclude line goes: the two would be a duplicate class.
package com.brinelin.imageeditlibrary.editimage;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

/** Stand-in for the photo editor: starts an empty screen with the editor's extras. */
public class EditImageActivity extends AppCompatActivity {
    public static void startForResult(Activity activity, String filePath, String outputPath, int requestCode, String which) {
        Intent intent = new Intent(activity, EditImageActivity.class);
        intent.setAction("null");
        intent.putExtra("file_path", filePath);
        intent.putExtra("extra_output", outputPath);
        intent.putExtra("image_from_where", which);
        activity.startActivityForResult(intent, requestCode);
    }
}
