/*
 * Checks the save dialog, which hands a size, a format and a show-again flag to a SaveCallback,
 * and also the folder FileUtils.createOutputFile picks. The callback only records the last option
 * and flag. Each dialog test therefore builds a SaveDialog, clicks its confirm button and reads
 * chosen and showAgain. Sizes come from SaveSizeUtils, taken either from a real JPEG whose EXIF
 * orientation swaps its sides or from given dimensions. Native graphics mode makes Bitmap.compress
 * write real JPEG bytes that ExifInterface can then edit.
 */
package beautycam.image.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.base.common.ShareActivity;
import com.base.common.save.SaveCallback;
import com.base.common.save.SaveDialog;
import com.base.common.save.SaveOption;
import com.base.common.save.SaveSize;
import com.base.common.util.FileUtils;
import com.base.common.utils.SaveSizeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The save dialog every tool saves through, and where the tools' pictures go. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveDialogTest {
    private final AppHost host = new AppHost();
    private SaveOption chosen;
    /**
     * Boxed so it stays null until onSave runs, which tells an unconfirmed dialog apart from a
     * false flag.
     */
    private Boolean showAgain;

    private final SaveCallback callback = new SaveCallback() {
        @Override
        public void onSave(SaveOption option, boolean again) {
            chosen = option;
            showAgain = again;
        }

        @Override
        public void onError() {
        }
    };

    /** A 400 x 300 photo whose EXIF says to turn it upright by 90 degrees. */
    private String uprightPhoto() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The bitmap is stored 400 wide and 300 high; only the EXIF tag written below makes it
            // upright.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        // Writes the tag back into the same file, so getSaveSizes reads the rotation from disk.
        exif.saveAttributes();
        return file.getPath();
    }

    private Activity screen() {
        return host.launch(new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class));
    }

    @Test
    public void theStoredChoiceIsHandedBackWithoutShowingTheDialog() throws Exception {
        Activity activity = screen();
        ArrayList<SaveSize> sizes = SaveSizeUtils.getSaveSizes(activity.getResources(), uprightPhoto());
        // Medium and .png play the choice stored earlier; confirming without showDialog hands them
        // back unchanged.
        SaveDialog dialog = new SaveDialog(activity, "Medium", ".png", "/out.jpg", sizes, callback);
        // Turned by 90 degrees, the 400 x 300 photo is 300 x 400 upright, so Medium yields 150 x
        // 200.
        dialog.confirmButton.performClick();
        // half the upright photo's size
        assertEquals(150, chosen.size.width);
        assertEquals(200, chosen.size.height);
        assertEquals("Medium", SaveSizeUtils.getQualityName(chosen));
        assertEquals(".png", chosen.format);
        assertTrue(showAgain);
    }

    @Test
    public void theUsersSizeFormatAndDontAskAgainAreHandedBack() throws Exception {
        Activity activity = screen();
        // Raw dimensions with no file or EXIF, so Original stays 400 x 300.
        ArrayList<SaveSize> sizes = SaveSizeUtils.getSaveSizes(activity.getResources(), 400, 300);
        SaveDialog dialog = new SaveDialog(activity, "Unknown", ".jpg", "/out.jpg", sizes, callback);
        dialog.showDialog();
        View root = dialog.confirmButton.getRootView();
        RadioGroup group = (RadioGroup) root.findViewById(R.id.save_sizes);
        // an unknown quality opens on the first size, Original
        assertEquals(group.getChildAt(0).getId(), group.getCheckedRadioButtonId());
        assertEquals("Original (400 × 300)", ((RadioButton) group.getChildAt(0)).getText().toString());

        // Child 3, the fourth size, is Low, which the assertions below find at 100 wide, a quarter
        // of 400.
        group.getChildAt(3).performClick();
        root.findViewById(R.id.save_png).performClick();
        root.findViewById(R.id.save_dont_ask).performClick();
        // Confirming with don't-ask ticked hands back false for showing again, and it closes the
        // dialog.
        dialog.confirmButton.performClick();
        assertEquals("Low", chosen.size.name);
        assertEquals(100, chosen.size.width);
        assertEquals(".png", chosen.format);
        assertFalse(showAgain);
        assertFalse(root.isShown());
    }

    @Test
    public void picturesGoWhereTheCameraSavesElseToTheirOwnFolder() {
        screen();
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File camera = FileUtils.createOutputFile();
        // With no save location stored, the file lands in DCIM/Camera with a name of IMG_, eight
        // digits, an underscore and six digits.
        assertEquals(new File(dcim, "Camera"), camera.getParentFile());
        assertTrue(camera.getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("preference_save_location", "/sdcard/Pictures").apply();
        // A stored location of /sdcard/Pictures is not used; the file goes to DCIM/BeditorCam,
        // which createOutputFile has created as a directory.
        File own = FileUtils.createOutputFile();
        assertEquals(new File(dcim, "BeditorCam"), own.getParentFile());
        assertTrue(own.getParentFile().isDirectory());
    }
}
