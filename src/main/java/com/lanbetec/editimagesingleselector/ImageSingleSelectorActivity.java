/*
 * Builds the picker screen, checks the storage permission, loads the media store's folders on a
 * worker thread and shows the first folder in a three-column grid. loadImages either requests the
 * permission, running again from onRequestPermissionsResult once it is granted, or starts
 * FolderLoader. The loaded list is handed back to the UI thread before any view is touched.
 * selectedFolder, folders and folderListShown are the state that updateViews reads to set the
 * folder name, the folder list with its mask, and the empty message. Subclasses replace the grid's
 * adapter through newAdapter and can extend updateViews.
 */
package com.lanbetec.editimagesingleselector;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import beautycam.image.photo.editor.R;

import com.image.singleselector.entry.Image;
import com.lanbetec.editimagesingleselector.adapter.ImageAdapter;
import com.lanbetec.editimagesingleselector.adapter.FolderAdapter;
import com.lanbetec.editimagesingleselector.entry.ImageEntry;
import com.lanbetec.editimagesingleselector.loader.FolderLoader;

import java.util.ArrayList;

/**
 * Lists the images of the media store by folder, newest first, and returns the one tapped to the
 * starter as "select_result". Back returns nothing.
 */
public class ImageSingleSelectorActivity extends AppCompatActivity {

    private RecyclerView imageList;
    private RecyclerView folderList;
    private TextView folderNameView;
    private View maskView;
    private View emptyView;
    protected ImageAdapter imageAdapter;
    private ArrayList<ImageEntry> folders;
    private ImageEntry selectedFolder;
    private boolean folderListShown;

    /**
     * Same as startForResult.
     */
    public static void start(Activity activity, int requestCode) {
        startForResult(activity, requestCode);
    }

    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ImageSingleSelectorActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_activity_image_select);
        imageList = (RecyclerView) findViewById(R.id.rv_image);
        folderList = (RecyclerView) findViewById(R.id.rv_folder);
        folderNameView = (TextView) findViewById(R.id.tv_folder_name);
        maskView = findViewById(R.id.masking);
        emptyView = findViewById(R.id.tv_empty);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.btn_folder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the list only when it is closed and folders are loaded and non-empty; any
                // tap while it is open closes it.
                folderListShown = !folderListShown && folders != null && !folders.isEmpty();
                updateViews();
            }
        });
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFolderList();
            }
        });

        imageList.setLayoutManager(new GridLayoutManager(this, 3));
        // Built through newAdapter, so a subclass can replace what a tap in the grid does.
        imageAdapter = newAdapter();
        imageList.setAdapter(imageAdapter);
        folderList.setLayoutManager(new LinearLayoutManager(this));
        loadImages();
    }

    /** The grid's adapter: a tap returns that image. */
    protected ImageAdapter newAdapter() {
        // Limit 1 and single mode, but with the click listener set below a tap returns the image
        // at once instead of selecting it.
        ImageAdapter adapter = new ImageAdapter(this, 1, true);
        adapter.onImageClickListener = new ImageAdapter.OnImageClickListener() {
            @Override
            public void onImageClick(Image image) {
                ArrayList<String> paths = new ArrayList<>();
                paths.add(image.path);
                returnResult(paths);
            }
        };
        return adapter;
    }

    protected void returnResult(ArrayList<String> paths) {
        // The result is a list even here, holding one path, so callers read element 0 of
        // "select_result".
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        exit();
    }

    void exit() {
        finish();
        // No enter animation for the screen underneath; this screen leaves with activity_out.
        overridePendingTransition(0, R.anim.activity_out);
    }

    private void loadImages() {
        // Without the permission, the request is made with request code 1 and loading waits for
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            return;
        }
        FolderLoader.loadFolders(this, new FolderLoader.Callback() {
            @Override
            public void onFoldersLoaded(final ArrayList<ImageEntry> fs) {
                // FolderLoader calls back on its worker thread, so the fields and views are only
                // touched inside this posted runnable.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        folders = fs;
                        FolderAdapter picker = new FolderAdapter(ImageSingleSelectorActivity.this, folders);
                        picker.onEntrySelectedListener = new ImageSingleSelectorActivity$4(ImageSingleSelectorActivity.this);
                        folderList.setAdapter(picker);
                        // The first entry is the all-images folder, so it is shown first; with no
                        // images the grid stays empty and updateViews shows the empty message.
                        if (!folders.isEmpty()) {
                            selectFolder(folders.get(0));
                        }
                        updateViews();
                    }
                });
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, since only one permission was requested; a grant runs
        // loadImages again.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            // The dialog can't be cancelled, so its button is the only way to dismiss it.
            new AlertDialog.Builder(this).setMessage(R.string.picker_storage_denied).setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new ImageSingleSelectorActivity$8(this)).show();
        }
    }

    /** Shows the folder's images from the top and closes the folder list. */
    void selectFolder(ImageEntry entry) {
        // Doesn't call updateViews itself; callers do so afterwards to update the name and hide
        // the list.
        selectedFolder = entry;
        folderListShown = false;
        // Scrolls to the top before the new list is bound, so a newly chosen folder starts at its
        // newest image.
        imageList.scrollToPosition(0);
        imageAdapter.refresh(entry.images);
    }

    void hideFolderList() {
        folderListShown = false;
        updateViews();
    }

    protected void updateViews() {
        folderNameView.setText(selectedFolder == null ? "" : selectedFolder.name);
        folderList.setVisibility(folderListShown ? View.VISIBLE : View.GONE);
        maskView.setVisibility(folderListShown ? View.VISIBLE : View.GONE);
        // Shown only after loading has finished with no folders; while folders is still null, the
        // message stays hidden.
        emptyView.setVisibility(folders != null && folders.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open folder list and leaves only when the list is closed; leaving
        // this way sets no result.
        if (folderListShown) {
            hideFolderList();
        } else {
            exit();
        }
    }
}
