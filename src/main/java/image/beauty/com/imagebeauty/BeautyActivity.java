/*
 * Loads a photo and shows it smoothed to the seek bar's level, with makeup spots painted where the
 * user taps. From here the user can save the result, hand it to the editor, or ask for another
 * photo. The loaded bitmap is never altered: every level change, tap and the first display rebuild
 * the shown picture from it in render. Taps are kept in the photo's own pixel coordinates, so they
 * do not depend on how the view scales it.
 */
package image.beauty.com.imagebeauty;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.base.common.save.PictureSaver;
import com.base.common.toast.ToastUtils;
import com.base.common.utils.AppConfig;
import com.brinelin.imageeditlibrary.editimage.fliter.PhotoProcessing;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import beautycam.image.photo.editor.R;

/**
 * Makeup: the photo with a beauty level (skin smoothing) and the makeup panel, whose chosen item is
 * painted where the user taps; save. The home page's makeup shortcuts choose the item through
 * their one-shot beauty_* preference.
 */
public class BeautyActivity extends AppCompatActivity implements View.OnClickListener {
    /** The panel's items: the preference a shortcut sets, the button, the colour and the size (share of the photo's shorter side). */
    private static final String[] ITEMS = {"beauty_lipstick", "beauty_haircolor", "beauty_shadow",
            "beauty_eyelash", "beauty_eyebrow", "beauty_blush"};
    /**
     * BUTTONS, ITEMS, COLORS and SIZES run in parallel. Index i in each describes the same item,
     * and that index is what select stores and what each mark records.
     */
    private static final int[] BUTTONS = {R.id.makeup_lipstick, R.id.makeup_haircolor, R.id.makeup_shadow,
            R.id.makeup_eyelash, R.id.makeup_eyebrow, R.id.makeup_blush};
    /**
     * The alpha byte here is dropped in render, which sets its own.
     */
    private static final int[] COLORS = {0xFFD81B3C, 0xFF8E3B1F, 0xFF7E57C2, 0xFF1B1B1B, 0xFF4E342E, 0xFFF06292};
    /**
     * Example: on a 1000 by 800 photo the lipstick radius is 0.05 × 800 = 40 px, and the hair
     * colour radius is 0.2 × 800 = 160 px.
     */
    private static final float[] SIZES = {0.05f, 0.2f, 0.05f, 0.03f, 0.04f, 0.08f};
    private Bitmap photo;
    /**
     * The latest rendered result; save and edit both use this bitmap.
     */
    private Bitmap picture;
    private ImageView image;
    private SeekBar level;
    /**
     * -1 means no item is chosen, and taps are ignored until a button or a shortcut preference
     * picks one.
     */
    private int item = -1;
    /** Each tap: x, y in the photo and the item painted. */
    private final ArrayList<float[]> marks = new ArrayList<>();
    private String outputPath;

    public static void start(Activity activity, String path, String out, int requestCode, String from) {
        startForResult(activity, path, out, requestCode, from);
    }

    /** The starter gets 17 with reselect_image_Action when the user asks to pick another photo. */
    public static void startForResult(Activity activity, String path, String out, int requestCode, String from) {
        Intent intent = new Intent(activity, BeautyActivity.class);
        intent.putExtra("file_path", path);
        intent.putExtra("extra_output", out);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beauty);
        image = (ImageView) findViewById(R.id.beauty_image);
        level = (SeekBar) findViewById(R.id.beauty_level);
        outputPath = getIntent().getStringExtra("extra_output");
        String path = getIntent().getStringExtra("file_path");
        // Turns the decoded bitmap by the photo's stored orientation so it shows upright. When the
        // result is null, the screen shows an error and closes.
        photo = AppConfig.rotateBitmap(AppConfig.readPictureDegree(path), BitmapFactory.decodeFile(path));
        if (photo == null) {
            ToastUtils.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        for (int i = 0; i < ITEMS.length; i++) {
            findViewById(BUTTONS[i]).setOnClickListener(this);
            // Each shortcut flag is cleared as soon as it is read, so it applies to this opening
            // only. If several are set, the last one in ITEMS order stays selected.
            if (prefs.getBoolean(ITEMS[i], false)) {
                prefs.edit().putBoolean(ITEMS[i], false).apply();
                select(i);
            }
        }
        int[] buttons = {R.id.tool_back, R.id.tool_reselect, R.id.tool_save, R.id.beauty_edit};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
        level.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Renders again on every progress step, including steps not made by the user.
                render();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger-up point is used, and only when an item is chosen. Returning
                // true for every event keeps the gesture coming to this view until ACTION_UP.
                if (event.getAction() == MotionEvent.ACTION_UP && item >= 0) {
                    Matrix inverse = new Matrix();
                    image.getImageMatrix().invert(inverse);
                    // The image matrix maps the content area, so padding is taken off first. The
                    // inverted matrix then turns the touch into photo pixels.
                    float[] point = {event.getX() - image.getPaddingLeft(), event.getY() - image.getPaddingTop()};
                    inverse.mapPoints(point);
                    // The item index is stored as a float beside the point, and render casts it
                    // back.
                    marks.add(new float[]{point[0], point[1], item});
                    render();
                }
                return true;
            }
        });
        // This first render fills picture before any button can use it.
        render();
    }

    private void select(int index) {
        item = index;
        for (int i = 0; i < BUTTONS.length; i++) {
            findViewById(BUTTONS[i]).setSelected(i == index);
        }
    }

    /** The photo smoothed to the beauty level (as the face swap smooths), with the makeup on it. */
    private void render() {
        // Starts each time from a fresh mutable copy, so smoothing and earlier marks are never
        // applied twice.
        picture = photo.copy(Bitmap.Config.ARGB_8888, true);
        // The progress is scaled by 5; for example, progress 4 passes 20.
        PhotoProcessing.handleSmooth(picture, 5 * level.getProgress());
        Canvas canvas = new Canvas(picture);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (float[] mark : marks) {
            int index = (int) mark[2];
            float radius = SIZES[index] * Math.min(photo.getWidth(), photo.getHeight());
            // Only the RGB part of the colour is kept. The gradient holds alpha 0xB0 from the
            // centre to half the radius, then fades to fully transparent at the edge.
            int color = COLORS[index] & 0x00FFFFFF;
            paint.setShader(new RadialGradient(mark[0], mark[1], radius, new int[]{0xB0000000 | color, 0xB0000000 | color, color},
                    new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP));
            // Marks are drawn in tap order, so a later one covers an earlier one where they
            // overlap.
            canvas.drawCircle(mark[0], mark[1], radius, paint);
        }
        image.setImageBitmap(picture);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tool_back) {
            finish();
        } else if (id == R.id.tool_reselect) {
            // Code 17 with this action tells the starter to let the user pick another photo.
            setResult(17, new Intent("reselect_image_Action"));
            finish();
        } else if (id == R.id.tool_save) {
            // Saves the rendered picture, makeup included, to the output path the starter gave.
            PictureSaver.save(this, picture, outputPath, "beauty");
        } else if (id == R.id.beauty_edit) {
            // the home page opens the editor on the picture as it stands
            File file = new File(getFilesDir(), "beauty.jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Writes a JPEG at quality 100 to a fixed file in the app's files, replacing it on
                // each use. If this fails, no path is stored and the screen stays open.
                picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (Exception e) {
                ToastUtils.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
                return;
            }
            // The path is stored before the broadcast so the receiver can read it.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("beauty_file_path", file.getAbsolutePath()).apply();
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("beauty_to_edit"));
            finish();
        } else {
            // Any other click is a makeup button, and its place in BUTTONS selects the item.
            for (int i = 0; i < BUTTONS.length; i++) {
                if (BUTTONS[i] == id) {
                    select(i);
                }
            }
        }
    }
}
