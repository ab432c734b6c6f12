/*
 * Shows the paths held by ImageListHolder in a pager, one image per page, starting at the
 * "select_position" extra. PageTracker records the page shown and refreshes the title and
 * favourite icon on every page change. The share, favourite and delete listeners read that
 * position and the paths list. Favourites live in FavoriteStore's shared list and are written
 * under "favorites_key" on pause and whenever one is added. The pager adapter and this activity
 * share one list, and the adapter rebuilds every page on a change.
 */
package com.image.singleselector;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import beautycam.image.photo.editor.R;

import com.base.common.InstalledApp;
import com.bumptech.glide.Glide;
import com.calvofen.splash.colorsplash.utils.AppListCache;
import com.image.singleselector.data.FavoriteStore;
import com.image.singleselector.entry.Image;
import com.image.singleselector.entry.ImageListHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The photo viewer as a screen over the list of paths in ImageListHolder, one per page from the
 * extra "select_position": share the page (to an app or through the chooser), favourite it, delete
 * it. "favorites_key" names the favourites it was opened on (none: the app's favourites).
 */
public class ShowProductionImageActivity extends AppCompatActivity {
    /** The listeners' shared tap time: a tap within 500 ms of the last one is ignored. */
    long lastClickTime;
    /**
     * Set once in onCreate from the cached list of installed apps, matched by package name.
     */
    boolean isWhatsAppInstalled, isLinkedInInstalled, isFacebookInstalled, isInstagramInstalled;
    boolean isFavorite;
    boolean hasDeleted;
    /**
     * Holds the page position that share, delete, title and favourite all read.
     */
    final PageTracker pageTracker = new PageTracker();
    ArrayList<String> imagePaths;
    String currentPath;
    File currentFile;
    View sharePanel;
    ImagePagerAdapter pagerAdapter;
    ViewPager viewPager;
    String favoritesKey;
    ImageView favoriteButton;
    private TextView titleView;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_production_image);
        List<String> list = ImageListHolder.getImageList();
        // Copies the handed-over list so that changes made here leave the holder's list untouched.
        // A null list becomes an empty one.
        imagePaths = list != null ? new ArrayList<>(list) : new ArrayList<String>();
        favoritesKey = getIntent().getStringExtra("favorites_key");
        // Each flag is ORed, so it turns true if any installed package matches and never turns
        // false again.
        for (InstalledApp app : AppListCache.loadInstalledApps(this)) {
            isWhatsAppInstalled |= app.packageName.equals("com.whatsapp");
            isLinkedInInstalled |= app.packageName.equals("com.linkedin.android");
            isFacebookInstalled |= app.packageName.equals("com.facebook.katana");
            isInstagramInstalled |= app.packageName.equals("com.instagram.android");
        }
        titleView = findViewById(R.id.viewer_title);
        emptyView = findViewById(R.id.viewer_empty);
        sharePanel = findViewById(R.id.share_panel);
        favoriteButton = findViewById(R.id.viewer_favorite);
        viewPager = findViewById(R.id.viewer_pager);
        pagerAdapter = new ImagePagerAdapter(imagePaths);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageTracker);
        // The extra is not clamped here; every reader of currentPosition checks the range before
        // using it.
        pageTracker.currentPosition = getIntent().getIntExtra("select_position", 0);
        pageTracker.applyTo(viewPager);
        findViewById(R.id.viewer_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.viewer_share).setOnClickListener(new ShowProductionImageActivity$7(this));
        findViewById(R.id.share_close).setOnClickListener(new ShowProductionImageActivity$6(this));
        findViewById(R.id.share_more).setOnClickListener(new ShowProductionImageActivity$5(this));
        findViewById(R.id.share_whatsapp).setOnClickListener(new ShowProductionImageActivity$3(this));
        findViewById(R.id.share_linkedin).setOnClickListener(new ShowProductionImageActivity$4(this));
        findViewById(R.id.share_facebook).setOnClickListener(new ShowProductionImageActivity$28(this));
        findViewById(R.id.share_instagram).setOnClickListener(new ShowProductionImageActivity$29(this));
        favoriteButton.setOnClickListener(new ShowProductionImageActivity$27(this));
        findViewById(R.id.viewer_delete).setOnClickListener(new ShowProductionImageActivity$8(this));
        updateTitle();
        updateFavoriteState();
        updateViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Writes the favourites under this screen's key each time it pauses, so changes survive
        // leaving the screen.
        FavoriteStore.save(this, favoritesKey);
    }

    /** Shares the page shown to the app with this package, through the chooser. */
    void shareToApp(String packageName) {
        int position = pageTracker.currentPosition;
        // Does nothing when the position is outside the list.
        if (position >= 0 && position < imagePaths.size()) {
            currentPath = imagePaths.get(position);
            File file = new File(currentPath);
            boolean image = isImagePath(currentPath);
            // The MIME type follows isImagePath. setPackage limits the share to the one app, which
            // is still shown through the chooser.
            Intent intent = new Intent(Intent.ACTION_SEND).setType(image ? "image/*" : "video/*").setPackage(packageName);
            intent.putExtra(Intent.EXTRA_STREAM, image ? getImageContentUri(file) : getVideoContentUri(file));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(intent, getString(R.string.image_share)));
        }
    }

    /** A photo's path: it holds a photo extension (.jpg .png .bmp .gif, in lower or upper case) or "jpeg"/"JPEG". */
    static boolean isImagePath(String path) {
        // Each extension is matched anywhere in the path, not only at its end; "jpeg" has no dot,
        // so it matches any path containing that word.
        for (String extension : new String[]{".jpg", ".png", ".bmp", ".gif", ".JPG", ".PNG", ".BMP", ".GIF", "JPEG", "jpeg"}) {
            if (path.contains(extension)) {
                return true;
            }
        }
        return false;
    }

    Uri getImageContentUri(File file) {
        return contentUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file);
    }

    Uri getVideoContentUri(File file) {
        return contentUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file);
    }

    /** The file's item in the media table, added when the table does not hold it yet. */
    private Uri contentUri(Uri table, File file) {
        // Looks up the row whose _data column equals the absolute path and appends its id to the
        // table's URI, giving for example .../media/42.
        Cursor cursor = getContentResolver().query(table, new String[]{"_id"}, "_data=?", new String[]{file.getAbsolutePath()}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return Uri.withAppendedPath(table, cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }
        // When the cursor is null or empty, a row holding only the path is inserted and its URI is
        // returned; insert may return null.
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        return getContentResolver().insert(table, values);
    }

    void onFavoriteAdded() {
        FavoriteStore.save(this, favoritesKey);
    }

    void updateTitle() {
        // The title is 1-based: position 2 of 5 shows "3/5". An empty list shows a blank title.
        titleView.setText(imagePaths.isEmpty() ? "" : (pageTracker.currentPosition + 1) + "/" + imagePaths.size());
    }

    /** The favourite button follows the page shown. */
    void updateFavoriteState() {
        isFavorite = false;
        int position = pageTracker.currentPosition;
        if (position >= 0 && position < imagePaths.size()) {
            // Compares the path exactly against every favourite; any match marks the page as a
            // favourite.
            for (Image image : FavoriteStore.favorites) {
                isFavorite |= image.path.equals(imagePaths.get(position));
            }
        }
        favoriteButton.setImageResource(isFavorite ? R.drawable.ic_favorite_select : R.drawable.ic_favorite_default);
    }

    void updateViews() {
        emptyView.setVisibility(imagePaths.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Keeps the page shown; applyTo shows currentPosition. */
    final class PageTracker extends ViewPager.SimpleOnPageChangeListener {
        int currentPosition;

        void applyTo(ViewPager pager) {
            // false jumps straight to the page without the scroll animation.
            pager.setCurrentItem(currentPosition, false);
        }

        @Override
        public void onPageSelected(int position) {
            // Every page change stores the new position and then refreshes the title and favourite
            // icon, which both read it.
            currentPosition = position;
            updateTitle();
            updateFavoriteState();
        }
    }

    /** One page per path; after a change every page is made again. */
    static final class ImagePagerAdapter extends PagerAdapter {
        /**
         * The same list object as the activity's imagePaths, so removals there show here after
         * notifyDataSetChanged.
         */
        ArrayList<String> paths;

        ImagePagerAdapter(ArrayList<String> paths) {
            this.paths = paths;
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView page = new ImageView(container.getContext());
            // Glide loads the file into the new page without blocking the pager.
            Glide.with(container.getContext()).load(new File(paths.get(position))).into(page);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page after a change, so a
            // removed path does not leave a stale image behind.
            return POSITION_NONE;
        }
    }
}
