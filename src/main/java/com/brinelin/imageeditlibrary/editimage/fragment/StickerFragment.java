/*
 * Lists the sticker sets as options; tapping a set loads its bitmaps into the editor's sticker
 * list, and tapping a sticker there adds it to the editor's sticker view. onShow rebuilds the
 * options each time, so sets downloaded or unlocked in the meantime appear, and it clears the
 * sticker view. SaveStickersTask copies the picture into a mutable bitmap off the UI thread, then
 * draws the stickers into it on the UI thread and gives it to the editor before closing. activity
 * must be set before onCreateView, which also wires the editor's back button to hide the sticker
 * list.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The sticker tool: a set chosen from the list shows its stickers (the editor's sticker list); a
 * sticker tapped there goes onto the picture. Besides the basic set it offers each set the home
 * page downloaded (under files/Scamera/Sticker) and unlocked for the editor ("edit_" + its key).
 */
public class StickerFragment extends Fragment {
    private static final int[] BASIC = {R.drawable.edit_sticker_1, R.drawable.edit_sticker_2, R.drawable.edit_sticker_3,
            R.drawable.edit_sticker_4};
    /** The downloaded sets: folder name, then the key of its "edit_" preference. */
    private static final String[][] SETS = {{"emojis", "emoji"}, {"face", "face"}, {"glass", "glass"}, {"heart", "love"},
            {"shines", "flicker"}, {"stars", "star"}};

    public EditImageActivity activity;
    public SaveStickersTask saveTask;
    private ViewGroup options;

    public static StickerFragment newInstance() {
        return new StickerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_options, container, false);
        options = view.findViewById(R.id.options);
        activity.backToType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.stickersLayout.setVisibility(View.GONE);
            }
        });
        activity.stickersList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        return view;
    }

    public void onShow() {
        options.removeAllViews();
        MainFragment.addOption(options, getString(R.string.edit_basic), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Bitmap> stickers = new ArrayList<>();
                // Each drawable is drawn at its own size into a new ARGB_8888 bitmap, with its
                // bounds set to fill that bitmap. This is redone on every tap.
                for (int drawable : BASIC) {
                    Drawable art = getResources().getDrawable(drawable);
                    Bitmap bitmap = Bitmap.createBitmap(art.getIntrinsicWidth(), art.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    art.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    art.draw(new Canvas(bitmap));
                    stickers.add(bitmap);
                }
                showStickers(stickers);
            }
        });
        for (String[] set : SETS) {
            // listFiles returns null when the folder is missing. Together with the preference
            // test, a set is listed only when it has files and its "edit_" key is true: the
            // "heart" folder, for example, also needs "edit_love".
            final File[] files = new File(getActivity().getFilesDir(), "Scamera/Sticker/" + set[0]).listFiles();
            if (files == null || files.length == 0
                    || !PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("edit_" + set[1], false)) {
                continue;
            }
            // The files are sorted by path because listFiles gives no fixed order, so the stickers
            // appear in file-name order.
            Arrays.sort(files);
            MainFragment.addOption(options, set[0], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<Bitmap> stickers = new ArrayList<>();
                    for (File file : files) {
                        // Files that fail to decode are skipped, so the list holds only bitmaps.
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                        if (bitmap != null) {
                            stickers.add(bitmap);
                        }
                    }
                    showStickers(stickers);
                }
            });
        }
        // The view is cleared on each opening so that stickers from an earlier visit are not
        // shown.
        activity.stickerView.clear();
        activity.stickerView.setVisibility(View.VISIBLE);
    }

    private void showStickers(final List<Bitmap> stickers) {
        // Each chosen set installs a new adapter, which replaces the list's contents with that
        // set.
        activity.stickersList.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // 56 dp is converted to pixels; at density 2 this gives cells of 112 by 112.
                int size = Math.round(56 * getResources().getDisplayMetrics().density);
                ImageView view = new ImageView(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                ((ImageView) holder.itemView).setImageBitmap(stickers.get(position));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.stickerView.addBitImage(stickers.get(position));
                    }
                });
            }

            @Override
            public int getItemCount() {
                return stickers.size();
            }
        });
        activity.stickersLayout.setVisibility(View.VISIBLE);
    }

    public void backToMain() {
        activity.stickerView.clear();
        activity.stickerView.setVisibility(View.GONE);
        activity.stickersLayout.setVisibility(View.GONE);
        MainFragment.backToMain(activity);
    }

    /** Draws the stickers into the picture where they show, through its display matrix. */
    public final class SaveStickersTask extends AsyncTask<Bitmap, Void, Bitmap> {
        /**
         * The main image's matrix is obtained when the task is created.
         */
        private final Matrix matrix = activity.mainImage.getImageViewMatrix();

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            // copy yields a mutable ARGB_8888 bitmap that a Canvas can draw into, and this is done
            // off the UI thread.
            return params[0].copy(Bitmap.Config.ARGB_8888, true);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            Canvas canvas = new Canvas(result);
            Matrix inverse = new Matrix();
            // The inverse maps screen positions back to picture positions. If the picture is shown
            // at half size with no offset, a sticker at screen point (100, 100) is drawn at (200,
            // 200) in the picture. The sticker view is read here, on the UI thread.
            matrix.invert(inverse);
            canvas.concat(inverse);
            activity.stickerView.drawStickers(canvas);
            // changeMainBitmap runs first, and backToMain then shows whatever currentBitmap holds.
            activity.changeMainBitmap(result);
            backToMain();
        }
    }
}
