package com.brinelin.imageeditlibrary.editimage.FilterShop;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.download.DownloadCallback;
import com.brinelin.imageeditlibrary.editimage.download.DownloadDialogHelper;

import java.io.File;

/**
 * The filter shop: downloadable filter packs. A pack not yet here downloads from the download
 * server ("download.host" setting) into files/filter/PACK and is marked for the camera (int
 * preference PACK = 1); a pack that is here is handed back to the camera (result 1,
 * "apply_filter": the pack, whose first filter the camera selects).
 */
public class FilterShopActivity extends AppCompatActivity {
    /** The camera's LUT packs, in the order of R.array.shop_camera_pack_names. */
    static final String[] CAMERA_PACKS = {"outside_r", "blackwhite", "life", "portrait_b", "portrait_m", "seaside_a",
            "foodie_a", "stilllife_c", "architecture_m", "outside_v", "season"};

    protected ViewGroup list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_shop);
        list = findViewById(R.id.shop_list);
        findViewById(R.id.shop_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String[] names = getResources().getStringArray(R.array.shop_camera_pack_names);
        for (int i = 0; i < CAMERA_PACKS.length; i++) {
            final String pack = CAMERA_PACKS[i];
            File folder = FilterShop.getPackDir(getFilesDir().getAbsolutePath(), pack);
            addPack(names[i], folder, packUrl(pack), folder, "shop_" + pack, new Runnable() {
                @Override
                public void run() {
                    PreferenceManager.getDefaultSharedPreferences(FilterShopActivity.this).edit().putInt(pack, 1).apply();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    setResult(1, new Intent().putExtra("apply_filter", pack));
                    finish();
                }
            });
        }
    }

    /** A filter pack's address on the download server. */
    public static String packUrl(String pack) {
        return "http://" + System.getProperty("download.host", "203.0.113.10:8000") + "/filter/" + pack + ".zip";
    }

    /**
     * A row for a pack that lands in folder: tapped while the folder is empty it downloads url
     * and unpacks it into the folder into (DownloadDialogHelper keeps the outcome under tag) and then runs
     * marked; tapped once it is here it runs use (if any).
     */
    protected void addPack(String title, final File folder, final String url, final File into, final String tag,
                           final Runnable marked, final Runnable use) {
        final TextView row = (TextView) LayoutInflater.from(this).inflate(R.layout.item_shop_pack, list, false);
        row.setText(title);
        showState(row, folder);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isHere(folder)) {
                    if (use != null) {
                        use.run();
                    }
                    return;
                }
                DownloadDialogHelper.downloadAndUnzip(FilterShopActivity.this, url, into.getAbsolutePath(), url.substring(url.lastIndexOf('/') + 1), tag,
                        new DownloadCallback() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess() {
                                marked.run();
                                showState(row, folder);
                            }

                            @Override
                            public void onFailed() {
                            }
                        }, FilterShopActivity.this);
            }
        });
        list.addView(row);
    }

    private static boolean isHere(File folder) {
        String[] files = folder.list();
        return files != null && files.length > 0;
    }

    /** Packs that are here show in white, the others in amber. */
    private void showState(TextView row, File folder) {
        row.setTextColor(isHere(folder) ? Color.WHITE : 0xFFFFB300);
    }
}
