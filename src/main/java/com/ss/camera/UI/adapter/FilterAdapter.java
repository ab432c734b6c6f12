/*
 * Builds the list of filter tiles for a RecyclerView and binds each tile to a thumbnail, a label
 * and a click callback. refreshFilters lays out filters in three parts: the none entry at index 0,
 * then the base filters, then every downloadable pack whose preference flag equals 1. It also
 * builds lutNames and lutPaths so their indexes line up with filters. onBindViewHolder reads these
 * lists by adapter position and draws position 0 as a store tile. Clicks go to FilterListener:
 * onPrimeClick for position 0, onFilterClick for base filters, and onLutFilterClick with the LUT
 * file path for pack entries, while getLutOffset exposes where each loaded pack begins.
 */
package com.ss.camera.UI.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import beautycam.image.photo.editor.R;

import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShop;
import com.seu.magicfilter.filter.helper.MagicFilterType;
import com.ss.camera.ColorPalette;
import com.ss.camera.EventTracker;
import com.ss.camera.FilterHelper;
import com.ss.camera.state.CameraFlags;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public final class FilterAdapter extends RecyclerView.Adapter {
    /**
     * Built-in filters supplied by the caller. Their count decides where pack entries start and
     * which positions count as built-in clicks.
     */
    private MagicFilterType[] baseFilters;

    /**
     * Rebuilt in place by refreshFilters. A position in this list is the adapter position used by
     * onBindViewHolder and getItemCount.
     */
    public ArrayList<MagicFilterType> filters;
    /**
     * Parallel to filters: index i holds the LUT file path for filters.get(i), or an empty string
     * for the none entry and the base filters. It stays null until a refresh loads at least one
     * pack.
     */
    public ArrayList<String> lutPaths;
    public ArrayList<String> lutNames;
    Context context;
    /**
     * Index in filters where each pack's entries begin. Each is set only when that pack is loaded
     * during refreshFilters and is read back through getLutOffset.
     */
    private int outsideRStart;
    private int blackwhiteStart;
    private int lifeStart;
    private int portraitBStart;
    private int portraitMStart;
    private int seasideAStart;
    private int foodieAStart;
    private int stilllifeCStart;
    private int architectureMStart;
    private int outsideVStart;
    private int seasonStart;

    /**
     * Callbacks for tile clicks. The index passed is the adapter position, so it also indexes
     * filters and lutPaths.
     */
    public interface FilterListener {
        void onFilterClick(MagicFilterType filter, int index);
        void onPrimeClick();
        void onLutFilterClick(MagicFilterType filter, String lutPath, int index);
    }

    public FilterListener listener;

    /**
     * prefs is assigned before refreshFilters runs, and onBindViewHolder relies on it for the
     * selected filter name.
     */
    public FilterAdapter(Context context, MagicFilterType[] baseFilters) {
        this.context = context;
        this.baseFilters = baseFilters;

        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        refreshFilters();
    }

    /**
     * Can be called again after a pack is enabled. filters is cleared rather than replaced, so
     * callers holding the list see the new contents. The adapter is not notified here, so a caller
     * refreshing a shown list still has to signal the change.
     */
    public final void refreshFilters() {
        if (filters == null) {
            filters = new ArrayList<>();
        } else {
            filters.clear();
        }
        // Base filters go in first. The none entry is inserted in front of them below, which
        // shifts them to indexes 1 through baseFilters.length.
        Collections.addAll(filters, baseFilters);

        // Both literals are equal, so this block always runs.
        if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
            ArrayList<MagicFilterType> outsideRList;
            ArrayList<MagicFilterType> blackwhiteList;
            ArrayList<MagicFilterType> lifeList;
            ArrayList<MagicFilterType> portraitBList;
            ArrayList<MagicFilterType> portraitMList;
            ArrayList<MagicFilterType> seasideAList;
            ArrayList<MagicFilterType> foodieAList;
            ArrayList<MagicFilterType> stilllifeCList;
            ArrayList<MagicFilterType> architectureMList;
            ArrayList<MagicFilterType> outsideVList;
            ArrayList<MagicFilterType> seasonList;

            filters.add(0, MagicFilterType.NONE);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            // Each pack is enabled only when its stored flag is exactly 1. A missing key reads as
            // 0, and that pack is skipped.
            int outsideR = prefs.getInt("outside_r", 0);
            int blackwhite = prefs.getInt("blackwhite", 0);
            int life = prefs.getInt("life", 0);
            int portraitB = prefs.getInt("portrait_b", 0);
            int portraitM = prefs.getInt("portrait_m", 0);
            int seasideA = prefs.getInt("seaside_a", 0);
            int foodieA = prefs.getInt("foodie_a", 0);
            int stilllifeC = prefs.getInt("stilllife_c", 0);
            int architectureM = prefs.getInt("architecture_m", 0);
            int outsideV = prefs.getInt("outside_v", 0);
            int season = prefs.getInt("season", 0);

            // Load custom filters if enabled
            outsideRList = outsideR == 1 ? FilterHelper.getPackFilters("outside_r") : null;
            blackwhiteList = blackwhite == 1 ? FilterHelper.getPackFilters("blackwhite") : null;
            lifeList = life == 1 ? FilterHelper.getPackFilters("life") : null;
            portraitBList = portraitB == 1 ? FilterHelper.getPackFilters("portrait_b") : null;
            portraitMList = portraitM == 1 ? FilterHelper.getPackFilters("portrait_m") : null;
            seasideAList = seasideA == 1 ? FilterHelper.getPackFilters("seaside_a") : null;
            foodieAList = foodieA == 1 ? FilterHelper.getPackFilters("foodie_a") : null;
            stilllifeCList = stilllifeC == 1 ? FilterHelper.getPackFilters("stilllife_c") : null;
            architectureMList = architectureM == 1 ? FilterHelper.getPackFilters("architecture_m") : null;
            outsideVList = outsideV == 1 ? FilterHelper.getPackFilters("outside_v") : null;
            seasonList = season == 1 ? FilterHelper.getPackFilters("season") : null;

            // The start index is taken before addAll so it points at the pack's first entry.
            // Example: with 10 base filters and only outside_r enabled holding 5 entries,
            // outsideRStart is 11 and the pack fills indexes 11 to 15.
            if (outsideRList != null) {
                outsideRStart = filters.size();
                filters.addAll(outsideRList);
            }
            if (blackwhiteList != null) {
                blackwhiteStart = filters.size();
                filters.addAll(blackwhiteList);
            }
            if (lifeList != null) {
                lifeStart = filters.size();
                filters.addAll(lifeList);
            }
            if (portraitBList != null) {
                portraitBStart = filters.size();
                filters.addAll(portraitBList);
            }
            if (portraitMList != null) {
                portraitMStart = filters.size();
                filters.addAll(portraitMList);
            }
            if (seasideAList != null) {
                seasideAStart = filters.size();
                filters.addAll(seasideAList);
            }
            if (foodieAList != null) {
                foodieAStart = filters.size();
                filters.addAll(foodieAList);
            }
            if (stilllifeCList != null) {
                stilllifeCStart = filters.size();
                filters.addAll(stilllifeCList);
            }
            if (architectureMList != null) {
                architectureMStart = filters.size();
                filters.addAll(architectureMList);
            }
            if (outsideVList != null) {
                outsideVStart = filters.size();
                filters.addAll(outsideVList);
            }
            if (seasonList != null) {
                seasonStart = filters.size();
                filters.addAll(seasonList);
            }

            // No pack added anything, so filters holds only the none entry and the base filters.
            // In that case lutNames and lutPaths are left as they were and are not rebuilt.
            if (filters.size() == 1 + baseFilters.length) {
                return;
            }

            // Fresh lists are created on every rebuild with packs, so entries never accumulate
            // across refreshes.
            lutNames = new ArrayList<>();
            lutPaths = new ArrayList<>();

            // Add blank entries for the "none" item and the built-in filters
            lutNames.add("");
            lutPaths.add("");

            for (int i = 0, size = baseFilters.length; i < size; ++i) {
                lutNames.add("");
                lutPaths.add("");
            }

            String[] files1 = null;
            String[] files1Path = null;
            String[] files2 = null;
            String[] files2Path = null;
            String[] files3 = null;
            String[] files3Path = null;
            String[] files4 = null;
            String[] files4Path = null;
            String[] files5 = null;
            String[] files5Path = null;
            String[] files6 = null;
            String[] files6Path = null;
            String[] files7 = null;
            String[] files7Path = null;
            String[] files8 = null;
            String[] files8Path = null;
            String[] files9 = null;
            String[] files9Path = null;
            String[] files10 = null;
            String[] files10Path = null;
            String[] files11 = null;
            String[] files11Path = null;
            // LUT names and paths for each enabled pack are looked up under the app's internal
            // files directory. The lookup uses the same pack id as the preference flag.
            File f = context.getFilesDir();

            if (outsideR == 1) {
                files1 = FilterShop.getLutNames(f.getAbsolutePath(), "outside_r");
                files1Path = FilterShop.getLutPaths(f.getAbsolutePath(), "outside_r");
            }
            if (blackwhite == 1) {
                files2 = FilterShop.getLutNames(f.getAbsolutePath(), "blackwhite");
                files2Path = FilterShop.getLutPaths(f.getAbsolutePath(), "blackwhite");
            }
            if (life == 1) {
                files3 = FilterShop.getLutNames(f.getAbsolutePath(), "life");
                files3Path = FilterShop.getLutPaths(f.getAbsolutePath(), "life");
            }
            if (portraitB == 1) {
                files4 = FilterShop.getLutNames(f.getAbsolutePath(), "portrait_b");
                files4Path = FilterShop.getLutPaths(f.getAbsolutePath(), "portrait_b");
            }
            if (portraitM == 1) {
                files5 = FilterShop.getLutNames(f.getAbsolutePath(), "portrait_m");
                files5Path = FilterShop.getLutPaths(f.getAbsolutePath(), "portrait_m");
            }
            if (seasideA == 1) {
                files6 = FilterShop.getLutNames(f.getAbsolutePath(), "seaside_a");
                files6Path = FilterShop.getLutPaths(f.getAbsolutePath(), "seaside_a");
            }
            if (foodieA == 1) {
                files7 = FilterShop.getLutNames(f.getAbsolutePath(), "foodie_a");
                files7Path = FilterShop.getLutPaths(f.getAbsolutePath(), "foodie_a");
            }
            if (stilllifeC == 1) {
                files8 = FilterShop.getLutNames(f.getAbsolutePath(), "stilllife_c");
                files8Path = FilterShop.getLutPaths(f.getAbsolutePath(), "stilllife_c");
            }
            if (architectureM == 1) {
                files9 = FilterShop.getLutNames(f.getAbsolutePath(), "architecture_m");
                files9Path = FilterShop.getLutPaths(f.getAbsolutePath(), "architecture_m");
            }
            if (outsideV == 1) {
                files10 = FilterShop.getLutNames(f.getAbsolutePath(), "outside_v");
                files10Path = FilterShop.getLutPaths(f.getAbsolutePath(), "outside_v");
            }
            if (season == 1) {
                files11 = FilterShop.getLutNames(f.getAbsolutePath(), "season");
                files11Path = FilterShop.getLutPaths(f.getAbsolutePath(), "season");
            }

            // Packs are appended in the same order as they were appended to filters, which keeps
            // lutPaths index i pointing at filters index i. This relies on FilterShop returning as
            // many entries per pack as FilterHelper.getPackFilters does.
            if (files1 != null) {
                Collections.addAll(lutNames, files1);
                Collections.addAll(lutPaths, files1Path);
            }
            if (files2 != null) {
                Collections.addAll(lutNames, files2);
                Collections.addAll(lutPaths, files2Path);
            }
            if (files3 != null) {
                Collections.addAll(lutNames, files3);
                Collections.addAll(lutPaths, files3Path);
            }
            if (files4 != null) {
                Collections.addAll(lutNames, files4);
                Collections.addAll(lutPaths, files4Path);
            }
            if (files5 != null) {
                Collections.addAll(lutNames, files5);
                Collections.addAll(lutPaths, files5Path);
            }
            if (files6 != null) {
                Collections.addAll(lutNames, files6);
                Collections.addAll(lutPaths, files6Path);
            }
            if (files7 != null) {
                Collections.addAll(lutNames, files7);
                Collections.addAll(lutPaths, files7Path);
            }
            if (files8 != null) {
                Collections.addAll(lutNames, files8);
                Collections.addAll(lutPaths, files8Path);
            }
            if (files9 != null) {
                Collections.addAll(lutNames, files9);
                Collections.addAll(lutPaths, files9Path);
            }
            if (files10 != null) {
                Collections.addAll(lutNames, files10);
                Collections.addAll(lutPaths, files10Path);
            }
            if (files11 != null) {
                Collections.addAll(lutNames, files11);
                Collections.addAll(lutPaths, files11Path);
            }
            // Only the names and paths lists are compared with each other. A mismatch throws and
            // aborts the refresh; when that happens in the constructor, the adapter is never
            // created.
            if (lutNames.size() != lutPaths.size()) {
                throw new RuntimeException("Lut filter count exception!");
            }
        }
    }

    /**
     * Returns the index in filters where the given pack begins. Any other id returns 0.
     */
    public final int getLutOffset(String baseId) {
        // Example: with 10 base filters and blackwhite as the only loaded pack,
        // getLutOffset("blackwhite") returns 11. A pack that has never been loaded also returns 0,
        // because its field keeps its default.
        if ("outside_r".equals(baseId)) {
            return outsideRStart;
        } else if ("blackwhite".equals(baseId)) {
            return blackwhiteStart;
        } else if ("life".equals(baseId)) {
            return lifeStart;
        } else if ("portrait_b".equals(baseId)) {
            return portraitBStart;
        } else if ("portrait_m".equals(baseId)) {
            return portraitMStart;
        } else if ("seaside_a".equals(baseId)) {
            return seasideAStart;
        } else if ("foodie_a".equals(baseId)) {
            return foodieAStart;
        } else if ("stilllife_c".equals(baseId)) {
            return stilllifeCStart;
        } else if ("architecture_m".equals(baseId)) {
            return architectureMStart;
        } else if ("outside_v".equals(baseId)) {
            return outsideVStart;
        } else if ("season".equals(baseId)) {
            return seasonStart;
        } else {
            return 0;
        }
    }

    /**
     * Holds the views of one tile. nameText and primeBadge are looked up only inside the branch
     * below, which always runs because its two literals match.
     */
    final class FilterViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        FrameLayout borderLayout;
        TextView nameText;
        ImageView primeBadge;

        FilterViewHolder(View itemView) {
            super(itemView);
            this.thumbnail = (ImageView) itemView.findViewById(R.id.iv_filter);
            this.borderLayout = (FrameLayout) itemView.findViewById(R.id.fl_filter_border);
            if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                this.nameText = (TextView) itemView.findViewById(R.id.camera2_tv_filter);
                this.primeBadge = (ImageView) itemView.findViewById(R.id.prime_video);
            }
        }
    }

    /**
     * Default shared preferences, set in the constructor and read on every bind for the stored
     * selected filter name.
     */
    private SharedPreferences prefs;

    /**
     * Each tile's border frame is set to half of CameraFlags.screenWidth. The cast assumes the
     * frame's parent in item_filter is a LinearLayout; otherwise it throws ClassCastException.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);

        View itemView = inflater.inflate(R.layout.item_filter, parent, false);
        if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
            FrameLayout layout = (FrameLayout) itemView.findViewById(R.id.fl_filter_border);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
            params.width = CameraFlags.screenWidth / 2;
            layout.setLayoutParams(params);
        }

        return new FilterViewHolder(itemView);
    }

    /**
     * Binds by position. Position 0 becomes the store tile and returns early. Other positions get
     * the selection colour, thumbnail, label and a click handler that depends on whether the
     * position is a base filter or a pack entry.
     */
    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Compared below with the localized name of the bound filter. The default "Original"
        // applies when nothing was stored.
        String selectedFilterName = prefs.getString("preference_filter", "Original");

        if (holder instanceof FilterViewHolder) {
            final MagicFilterType filter = filters.get(position);
            if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                // Position 0 holds MagicFilterType.NONE in filters but is drawn as the store tile
                // with an empty label, so it never shows as selected.
                if (position == 0) {
                    ((FilterViewHolder) holder).nameText.setBackgroundColor(Color.TRANSPARENT);
                    ((FilterViewHolder) holder).nameText.setText("");
                    ((FilterViewHolder) holder).nameText.setTextColor(context.getResources().getColor(R.color.colorWhite));

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    boolean isPrimeMonth = prefs.getBoolean("is_prime_month", false);

                    ((FilterViewHolder) holder).thumbnail.setImageResource(R.drawable.ic_filter_store_prime);
                    // Views are recycled, so the click listener is set again on every bind to
                    // match the current position.
                    if (listener != null) {
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onPrimeClick();
                            }
                        });
                    }
                    ((FilterViewHolder) holder).primeBadge.setVisibility(View.GONE);
                    // Returning here skips the selection colouring, thumbnail and click setup
                    // below.
                    return;
                } else {
                    ((FilterViewHolder) holder).nameText.setBackgroundColor(Color.parseColor("#80000000"));

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    boolean isPrimeMonth = prefs.getBoolean("is_prime_month", false);

                    ((FilterViewHolder) holder).primeBadge.setVisibility(View.GONE);
                }
            }

            // A tile is highlighted when its filter's name string equals the stored
            // preference_filter value. Otherwise its text is reset to white, because a recycled
            // view may still carry the highlight colour.
            if (selectedFilterName.equals(context.getResources().getString(FilterHelper.getNameRes(filter)))) {
                if (!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                    ((FilterViewHolder) holder).borderLayout.setBackgroundColor(ColorPalette.COLOR_TEAL);
                } else {
                    ((FilterViewHolder) holder).nameText.setTextColor(context.getResources().getColor(R.color.camera_left_text_color));
                }
            } else {
                if(!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor"))
                {
                    ((FilterViewHolder) holder).borderLayout.setBackgroundColor(ColorPalette.COLOR_BLACK);
                } else {
                    ((FilterViewHolder) holder).nameText.setTextColor(context.getResources().getColor(R.color.colorWhite));
                }
            }

            if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                // Pack entries get their thumbnail by decoding the LUT file at
                // lutPaths.get(position), while built-in filters use a drawable resource. This
                // needs lutPaths to be non-null and aligned whenever a LUT filter is bound.
                if (FilterHelper.isLutFilter(filter)) {
                    ((FilterViewHolder) holder).thumbnail.setImageBitmap(BitmapFactory.decodeFile(lutPaths.get(position)));
                } else {
                    ((FilterViewHolder) holder).thumbnail.setImageResource(FilterHelper.getThumbnailRes(filter));
                }
                ((FilterViewHolder) holder).nameText.setText(context.getResources().getString(FilterHelper.getNameRes(filter)));
            } else {
                ((FilterViewHolder) holder).thumbnail.setImageResource(FilterHelper.getThumbnailRes(filter));
            }

            if (listener != null) {
                // Positions 1 through baseFilters.length are built-in filters and report through
                // onFilterClick; position 0 never reaches here. Example: with 10 base filters,
                // position 10 is built-in and position 11 is the first pack entry.
                if (position <= baseFilters.length) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The event label is the text shown on the tile, read at click time.
                            EventTracker.trackEvent(context, "main_click_filter_para", ((FilterViewHolder) holder).nameText.getText().toString());
                            PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false);
                            PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false);
                            listener.onFilterClick(filter, position);
                        }
                    });
                } else {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventTracker.trackEvent(context, "main_click_filter_para", ((FilterViewHolder) holder).nameText.getText().toString());
                            // The LUT file is read by adapter position, which relies on lutPaths
                            // staying aligned with filters.
                            listener.onLutFilterClick(filter, lutPaths.get(position), position);
                        }
                    });
                }
            }
        }
    }

    /**
     * Returns 0 before filters exists. After construction it is the full list size, including the
     * none entry at position 0.
     */
    @Override
    public final int getItemCount() {
        if (filters != null) {
            return filters.size();
        }

        return 0;
    }
}
