/*
 * Builds a square collage from the photos picked in the previous screen and saves it. onCreate
 * decodes each path, shrunk towards SIZE and turned upright by its EXIF rotation, into the photos
 * list. compose lays the photos out row by row in equal cells with GAP pixels between and around
 * them, cropping each photo from its centre to its cell's shape. onClick chooses the layout and
 * calls compose again, or leaves, or asks for a new pick, or saves the last collage. onCreate
 * clicks the grid button so that a collage exists before save can be tapped.
 */
package com.collage.photolib.collage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.base.common.save.PictureSaver;
import com.base.common.utils.AppConfig;

import java.util.ArrayList;

import beautycam.image.photo.editor.R;

/**
 * A collage: the picked photos in the cells of one square picture, in a grid, side by side or
 * stacked as the user picks, each cropped to its cell from the centre; save.
 */
public class PuzzleActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Width and height in pixels of the square collage.
     */
    private static final int SIZE = 1080;
    /**
     * Pixels of white between neighbouring cells and between the cells and the border.
     */
    private static final int GAP = 12;
    private final ArrayList<Bitmap> photos = new ArrayList<>();
    private Bitmap collage;
    private ImageView image;

    /** Started for request 19: the screens that start it reopen the picker when it asks to pick again. */
    public static void start(Activity activity, ArrayList<String> paths) {
        Intent intent = new Intent(activity, PuzzleActivity.class);
        intent.putStringArrayListExtra("select_result", paths);
        activity.startActivityForResult(intent, 19);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puzzle);
        image = (ImageView) findViewById(R.id.puzzle_image);
        for (String path : getIntent().getStringArrayListExtra("select_result")) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // Doubles the sample size while the shorter side would still be at least SIZE after
            // halving again. For 4000x3000: 3000/2 = 1500 ≥ 1080 gives 2, then 3000/4 = 750 stops
            // the loop, so the photo decodes at 2000x1500. An unreadable file leaves the bounds at
            // -1 and keeps the size at 1.
            while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= SIZE) {
                options.inSampleSize *= 2;
            }
            Bitmap photo = BitmapFactory.decodeFile(path, options);
            // Files that fail to decode are skipped, so photos can hold fewer items than there
            // were paths.
            if (photo != null) {
                photos.add(AppConfig.rotateBitmap(AppConfig.readPictureDegree(path), photo));
            }
        }
        int[] buttons = {R.id.puzzle_grid, R.id.puzzle_row, R.id.puzzle_column, R.id.tool_back,
                R.id.tool_reselect, R.id.tool_save};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.puzzle_grid).performClick();
    }

    private void compose(int columns, int rows) {
        collage = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(collage);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // With 2 columns: (1080 − 12·3) / 2 = 522 px per cell. Integer division can leave a few
        // pixels of white at the right or bottom edge.
        int cellWidth = (SIZE - GAP * (columns + 1)) / columns;
        int cellHeight = (SIZE - GAP * (rows + 1)) / rows;
        for (int i = 0; i < photos.size(); i++) {
            Bitmap photo = photos.get(i);
            // Cells fill row-major: photo i goes to column i % columns, row i / columns.
            int left = GAP + (i % columns) * (cellWidth + GAP);
            int top = GAP + (i / columns) * (cellHeight + GAP);
            // the largest part of the photo with the cell's shape, from its centre
            Rect src = new Rect(0, 0, photo.getWidth(), photo.getHeight());
            // Compares the photo's shape with the cell's by cross-multiplying in long so large
            // sizes cannot overflow. A photo wider than its cell loses equal strips on the left
            // and right, and a taller one loses strips at the top and bottom. For a 2000x1500
            // photo in a 522x1056 cell, the kept width is 1500·522/1056 = 741, so 629 px is cut
            // from each side.
            if ((long) photo.getWidth() * cellHeight > (long) photo.getHeight() * cellWidth) {
                int width = (int) ((long) photo.getHeight() * cellWidth / cellHeight);
                src.inset((photo.getWidth() - width) / 2, 0);
            } else {
                int height = (int) ((long) photo.getWidth() * cellHeight / cellWidth);
                src.inset(0, (photo.getHeight() - height) / 2);
            }
            canvas.drawBitmap(photo, src, new Rect(left, top, left + cellWidth, top + cellHeight), paint);
        }
        image.setImageBitmap(collage);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // With no photos the count is taken as 1, which avoids dividing by zero in compose and
        // gives a plain white square.
        int count = Math.max(1, photos.size());
        if (id == R.id.puzzle_grid) {
            // columns = ceil(√n) and rows = ceil(n / columns); 5 photos give 3 columns and 2 rows,
            // with the last cell left white.
            int columns = (int) Math.ceil(Math.sqrt(count));
            compose(columns, (count + columns - 1) / columns);
        } else if (id == R.id.puzzle_row) {
            compose(count, 1);
        } else if (id == R.id.puzzle_column) {
            compose(1, count);
        } else if (id == R.id.tool_back) {
            finish();
        } else if (id == R.id.tool_reselect) {
            // Result code 17 with this action tells the starting screen to open the picker again.
            setResult(17, new Intent("reselect_image_Action"));
            finish();
        } else if (id == R.id.tool_save) {
            // Saves whichever layout was composed last.
            PictureSaver.save(this, collage, "", "collage");
        }
    }
}
