/*
 * Reads the photo from the file_path extra, turns it with AppConfig by the degree value read from
 * the file, and draws it centred on a square bitmap whose side is the photo's longer side. Each
 * swatch tap rebuilds the square in that swatch's colour. Save hands the current square to
 * PictureSaver with the extra_output path, and reselect returns result code 17 with the reselect
 * action.
 */
package com.picture.squarephoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.base.common.save.PictureSaver;
import com.base.common.toast.ToastUtils;
import com.base.common.utils.AppConfig;

import beautycam.image.photo.editor.R;

/** The whole photo on a square canvas over the background colour the user picks from the swatches; save. */
public class SquarePhotoActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Each of these views carries its colour as a ColorDrawable background, which onClick reads.
     */
    private static final int[] SWATCHES = {R.id.square_white, R.id.square_black, R.id.square_pink,
            R.id.square_blue, R.id.square_yellow};
    private Bitmap photo;
    private Bitmap square;
    private ImageView image;
    private String outputPath;

    /** Started for request 17: the screens that start it reopen its picker when it asks to pick again. */
    public static void start(Activity activity, String path, String out) {
        Intent intent = new Intent(activity, SquarePhotoActivity.class);
        intent.putExtra("file_path", path);
        intent.putExtra("extra_output", out);
        activity.startActivityForResult(intent, 17);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_square_photo);
        image = (ImageView) findViewById(R.id.square_image);
        outputPath = getIntent().getStringExtra("extra_output");
        String path = getIntent().getStringExtra("file_path");
        photo = AppConfig.rotateBitmap(AppConfig.readPictureDegree(path), BitmapFactory.decodeFile(path));
        // A file that can't be decoded ends the screen with an error toast before any button is
        // wired.
        if (photo == null) {
            ToastUtils.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        for (int id : SWATCHES) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.tool_back).setOnClickListener(this);
        findViewById(R.id.tool_reselect).setOnClickListener(this);
        findViewById(R.id.tool_save).setOnClickListener(this);
        // Starts on white, so there is always a square to save.
        compose(Color.WHITE);
    }

    private void compose(int color) {
        // Example: a 400x300 photo gives a 400x400 square with the photo drawn at (0, 50); the
        // bands above and below it show the colour.
        int side = Math.max(photo.getWidth(), photo.getHeight());
        // Each call makes a new bitmap and replaces the one shown.
        square = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(square);
        canvas.drawColor(color);
        canvas.drawBitmap(photo, (side - photo.getWidth()) / 2f, (side - photo.getHeight()) / 2f, new Paint(Paint.FILTER_BITMAP_FLAG));
        image.setImageBitmap(square);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tool_back) {
            finish();
        } else if (id == R.id.tool_reselect) {
            // Result code 17 with the action string lets the starter tell reselect apart from
            // back, which sets no result.
            setResult(17, new Intent("reselect_image_Action"));
            finish();
        } else if (id == R.id.tool_save) {
            PictureSaver.save(this, square, outputPath, "square");
        } else {
            // a swatch: its colour is the background
            compose(((ColorDrawable) v.getBackground()).getColor());
        }
    }
}
