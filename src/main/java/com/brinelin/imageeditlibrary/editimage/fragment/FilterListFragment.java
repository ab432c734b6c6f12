/*
 * Offers the filters as a list of tappable names under three tabs: built-in (with the LUTs of
 * camera packs already on the device), the "filter_art" LUT pack and the "filter_halo" pack.
 * Tapping a name runs its filter on the editor's current picture, keeps the result in
 * filteredBitmap and shows it in the main image, leaving currentBitmap alone. applyFilter hands
 * filteredBitmap to the editor, and backToMain drops it. When a pack tab is chosen before that
 * pack is on the device, a download into the pack's folder under the app's files directory starts
 * in place of the list, and a callback is passed along with it.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShop;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShopActivity;
import com.brinelin.imageeditlibrary.editimage.download.DownloadDialogHelper;
import com.brinelin.imageeditlibrary.editimage.fliter.ColorFilters;
import com.brinelin.imageeditlibrary.editimage.view.LoadingView;
import com.seu.magicfilter.filter.helper.MagicFilterType;
import com.ss.camera.FilterHelper;

import java.io.File;
import java.util.Locale;

/**
 * The filter tool: the built-in filters with the LUTs of the camera's packs downloaded in a shop,
 * and the "Art" LUT pack and the "Halo" pack, which are downloaded the first time their tab is
 * chosen. A filter shows on the picture at once; the editor's confirm keeps it (applyFilter).
 */
public class FilterListFragment extends Fragment {
    /**
     * Each pack name serves as its preference key, its folder name and the base of its zip file
     * name.
     */
    static final String LUT_PACK = "filter_art";
    static final String PHOTO_PACK = "filter_halo";

    public View lutDownloadButton;
    public View photoDownloadButton;
    public LoadingView lutDownloadProgress;
    public LoadingView photoDownloadProgress;
    public View filterContainer;
    private LinearLayout filterList;
    /**
     * initLutFilters and initPhotoFilters fill these, and the show methods read them, so each init
     * must run before its matching show.
     */
    private String[] lutNames, lutPaths, photoNames, photoPaths;
    /**
     * Holds the result of the last tapped filter, or null when none has been tapped since the tool
     * opened or closed.
     */
    private Bitmap filteredBitmap;

    public static FilterListFragment newInstance() {
        return new FilterListFragment();
    }

    private EditImageActivity activity() {
        return (EditImageActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_filter, container, false);
        lutDownloadButton = view.findViewById(R.id.filter_lut_download);
        photoDownloadButton = view.findViewById(R.id.filter_photo_download);
        lutDownloadProgress = view.findViewById(R.id.filter_lut_progress);
        photoDownloadProgress = view.findViewById(R.id.filter_photo_progress);
        filterContainer = view.findViewById(R.id.filter_container);
        filterList = view.findViewById(R.id.filter_list);
        view.findViewById(R.id.filter_tab_builtin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBuiltInFilters();
            }
        });
        view.findViewById(R.id.filter_tab_lut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isDownloaded is checked on every tap, so a pack that finished downloading since
                // the last tap is listed straight away.
                if (isDownloaded(LUT_PACK)) {
                    initLutFilters();
                    showLutFilters();
                } else {
                    download(LUT_PACK, new FilterListFragmentLutCallback(FilterListFragment.this));
                }
            }
        });
        view.findViewById(R.id.filter_tab_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDownloaded(PHOTO_PACK)) {
                    initPhotoFilters();
                    showPhotoFilters();
                } else {
                    download(PHOTO_PACK, new FilterListFragmentPhotoCallback(FilterListFragment.this));
                }
            }
        });
        // Each button shows only while its pack is missing; this is checked once, when the view is
        // made.
        lutDownloadButton.setVisibility(isDownloaded(LUT_PACK) ? View.GONE : View.VISIBLE);
        photoDownloadButton.setVisibility(isDownloaded(PHOTO_PACK) ? View.GONE : View.VISIBLE);
        showBuiltInFilters();
        return view;
    }

    /** A pack is there once its download finished (its preference is set) and its files are. */
    private boolean isDownloaded(String pack) {
        // Both tests must pass: the pack's preference holds some string, and its folder yields at
        // least one LUT name. A preference without files, or files without a preference, counts as
        // not downloaded.
        return PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(pack, null) != null
                && FilterShop.getLutNames(getActivity().getFilesDir().getAbsolutePath(), pack).length > 0;
    }

    /** Packs come from the download server ("download.host" setting) as PACK.zip. */
    private void download(String pack, com.brinelin.imageeditlibrary.editimage.download.DownloadCallback callback) {
        File dir = FilterShop.getPackDir(getActivity().getFilesDir().getAbsolutePath(), pack);
        // The archive is saved as the pack name plus ".zip", for example "filter_art.zip", and
        // unpacked into the pack's folder.
        DownloadDialogHelper.downloadAndUnzip(getActivity(), FilterShopActivity.packUrl(pack), dir.getAbsolutePath(), pack + ".zip", pack, callback, getActivity());
    }

    public void onShow() {
        // A previous choice is cleared so that confirming without tapping anything keeps the
        // picture as it is.
        filteredBitmap = null;
    }

    private void addFilter(String name, final Runnable apply) {
        TextView item = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.item_edit_filter, filterList, false);
        item.setText(name);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every filter starts from currentBitmap, so tapping one filter after another
                // replaces the preview rather than stacking the filters.
                apply.run();
                activity().mainImage.setImageBitmap(filteredBitmap);
            }
        });
        filterList.addView(item);
    }

    /** The built-in filters, then the LUTs of the camera's packs that are here. */
    private void showBuiltInFilters() {
        // Each tab clears the list first, so the tabs replace one another's entries.
        filterList.removeAllViews();
        String dir = getActivity().getFilesDir().getAbsolutePath();
        for (final MagicFilterType type : MagicFilterType.values()) {
            // A LUT-type entry is replaced by the LUTs in the folder named by its enum name in
            // lower case. When that folder yields no names, the entry adds nothing.
            if (FilterHelper.isLutFilter(type)) {
                String pack = type.name().toLowerCase(Locale.US);
                addLutFilters(FilterShop.getLutNames(dir, pack), FilterShop.getLutPaths(dir, pack));
                continue;
            }
            addFilter(getString(FilterHelper.getNameRes(type)), new Runnable() {
                @Override
                public void run() {
                    filteredBitmap = ColorFilters.apply(type, activity().currentBitmap);
                }
            });
        }
    }

    public void initLutFilters() {
        String dir = getActivity().getFilesDir().getAbsolutePath();
        lutNames = FilterShop.getLutNames(dir, LUT_PACK);
        lutPaths = FilterShop.getLutPaths(dir, LUT_PACK);
    }

    public void showLutFilters() {
        filterList.removeAllViews();
        addLutFilters(lutNames, lutPaths);
    }

    /**
     * names and paths are parallel: the i-th name loads the i-th path, so paths must be at least
     * as long as names.
     */
    private void addLutFilters(String[] names, String[] paths) {
        for (int i = 0; i < names.length; i++) {
            final String path = paths[i];
            addFilter(names[i], new Runnable() {
                @Override
                public void run() {
                    // The LUT image is decoded on each tap, not when the list is built.
                    filteredBitmap = ColorFilters.applyLut(BitmapFactory.decodeFile(path), activity().currentBitmap);
                }
            });
        }
    }

    public void initPhotoFilters() {
        String dir = getActivity().getFilesDir().getAbsolutePath();
        photoNames = FilterShop.getLutNames(dir, PHOTO_PACK);
        photoPaths = FilterShop.getLutPaths(dir, PHOTO_PACK);
    }

    public void showPhotoFilters() {
        filterList.removeAllViews();
        for (int i = 0; i < photoNames.length; i++) {
            final String path = photoPaths[i];
            addFilter(photoNames[i], new Runnable() {
                @Override
                public void run() {
                    filteredBitmap = ColorFilters.applyHalo(BitmapFactory.decodeFile(path), activity().currentBitmap);
                }
            });
        }
    }

    /** Keeps the filter shown; without one chosen the picture stays as it was. */
    public void applyFilter() {
        // With no filter tapped, the picture is left unchanged; otherwise the result is handed
        // over and the reference cleared.
        if (filteredBitmap != null) {
            activity().changeMainBitmap(filteredBitmap);
            filteredBitmap = null;
        }
        backToMain();
    }

    public void backToMain() {
        filteredBitmap = null;
        MainFragment.backToMain(activity());
    }
}
