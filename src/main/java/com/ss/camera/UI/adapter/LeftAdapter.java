/*
 * Drives a RecyclerView of eleven camera quick-setting tiles, each with an icon and a label and an
 * action on tap. onBindViewHolder picks each tile's look from the default SharedPreferences, the
 * audioOn flag, or the itemKeys list (read through bindItem), then sets a click listener that
 * dispatches by position to a handler. Handlers flip or cycle a preference, write the matching key
 * into activity.leftItemKeys, and report the new state through MainActivity. They then redraw
 * either the tapped holder via bindItem or every tile via notifyDataSetChanged. Preferences are
 * the state shared between taps and binds, so each handler writes its preference before the redraw
 * that reads it.
 */
package com.ss.camera.UI.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import beautycam.image.photo.editor.R;

import com.ss.camera.MainActivity;
import com.ss.camera.UI.UiManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LeftAdapter extends RecyclerView.Adapter<LeftAdapter.ItemViewHolder> {

    private final String TAG = "FragmentLeftAdapter";

    MainActivity activity;
    private List<String> itemKeys;
    /**
     * These indexes point into itemKeys, not adapter positions. The grid tile sits at position 7
     * but reads itemKeys.get(1), and the burst tile at position 2 reads itemKeys.get(6). bindItem
     * compares its argument against them to decide whether to replace the label.
     */
    private final int gridIndex = 1;
    private final int burstIndex = 6;
    private final int timerIndex = 4;
    private final int proIndex = 1;
    private final int touchIndex = 5;
    private final int hdrIndex = 3;
    /**
     * Maps an item key to the drawable shown for it. Several keys share one drawable; for example,
     * every burst count above "1x" uses camera2_left_burst_sel.
     */
    private Map<String, Integer> iconMap = new HashMap<String, Integer>();
    /**
     * Maps burst, timer and grid keys to label strings. Only those three tiles look up a label, so
     * other keys need no entry here.
     */
    private Map<String, Integer> labelMap = new HashMap<String, Integer>();
    private float lastRotation;
    public boolean audioOn = false;
    public boolean ready = false;
    /**
     * Tile titles in display order. The index here is the adapter position used by both switch
     * statements, and the array length sets getItemCount.
     */
    private String[] titles = {
            "Setting",
            "Pro",
            "Burst",
            "Timer",
            "HDR",
            "Audio",
            "Face",
            "Grid",
            "Sound",
            "Touch Shot",
            "Straighten",//水平线
    };

    /**
     * The off or default key for each setting. bindItem paints a tile white when its key is in
     * this list and in the highlight color otherwise, so "1x" stays white while "3x" is
     * highlighted.
     */
    private String[] keys = {
            "beauty",
            "beauty_forbid",
            "flash_off",
            "none",
            "preference_ratio_fs",
            "preference_ratio_1x1",
            "preference_ratio_4x3",
            "std",
            "hdr_forbid",
            "0s",
            "touch_none",
            "1x",
            "scene",
            "iso",
            "white_balance",
            "led_off",//led摄像灯
            "straighten_off",//水平线

    };

    private List<String> selectedKeys = new ArrayList<String>();

    /**
     * The context must be a MainActivity because it is cast directly, and every handler uses the
     * activity's fields and methods.
     */
    public LeftAdapter(Context context, List<String> itemKeys) {
        activity = (MainActivity) context;
        this.itemKeys = itemKeys;
        labelMap.put("1x", R.string.burst_off);
        labelMap.put("2x", R.string.burst_2x);
        labelMap.put("3x", R.string.burst_3x);
        labelMap.put("4x", R.string.burst_4x);
        labelMap.put("5x", R.string.burst_5x);
        labelMap.put("10x", R.string.burst_10x);
        labelMap.put("0s", R.string.timer_0s);
        labelMap.put("3s", R.string.timer_3s);
        labelMap.put("5s", R.string.timer_5s);
        labelMap.put("10s", R.string.timer_10s);
        labelMap.put("15s", R.string.timer_15s);
        labelMap.put("none", R.string.grid_none);
        labelMap.put("2x2", R.string.grid_2x2);
        labelMap.put("3x3", R.string.grid_3x3);


        iconMap.put("beauty", R.drawable.beauty);
        iconMap.put("beauty_selected", R.drawable.beauty_slt);
        iconMap.put("beauty_forbid", R.drawable.beauty);

        iconMap.put("flash_off", R.drawable.flash_off);
        iconMap.put("flash_auto", R.drawable.flash_auto);
        iconMap.put("flash_on", R.drawable.flash_on);

        iconMap.put("none", R.drawable.camera2_left_grid);
        iconMap.put("2x2", R.drawable.camera2_left_grid_sel);
        iconMap.put("3x3", R.drawable.camera2_left_grid_sel);

        iconMap.put("preference_ratio_fs", R.drawable.ratio_none);
        iconMap.put("preference_ratio_1x1", R.drawable.ratio_1x1);
        iconMap.put("preference_ratio_4x3", R.drawable.ratio_3x4);

        iconMap.put("std", R.drawable.hdr_off);
        iconMap.put("hdr", R.drawable.hdr_on);

        iconMap.put("0s", R.drawable.camera2_left_timer);
        iconMap.put("3s", R.drawable.camera2_left_timer_sel);
        iconMap.put("5s", R.drawable.camera2_left_timer_sel);
        iconMap.put("10s", R.drawable.camera2_left_timer_sel);
        iconMap.put("15s", R.drawable.camera2_left_timer_sel);

        iconMap.put("touch_single", R.drawable.touch_on);
        iconMap.put("touch_none", R.drawable.touch_off);

        iconMap.put("1x", R.drawable.camera2_left_burst);
        iconMap.put("2x", R.drawable.camera2_left_burst_sel);
        iconMap.put("3x", R.drawable.camera2_left_burst_sel);
        iconMap.put("4x", R.drawable.camera2_left_burst_sel);
        iconMap.put("5x", R.drawable.camera2_left_burst_sel);
        iconMap.put("10x", R.drawable.camera2_left_burst_sel);

        iconMap.put("scene", R.drawable.ic_scene);
        iconMap.put("iso", R.drawable.ic_iso);
        iconMap.put("white_balance", R.drawable.ic_white_balance);
        iconMap.put("scene_selected", R.drawable.ic_scene_slt);
        iconMap.put("iso_selected", R.drawable.ic_iso_slt);
        iconMap.put("white_balance_selected", R.drawable.ic_white_balance_slt);

        iconMap.put("led_off", R.drawable.led_off);
        iconMap.put("led_on", R.drawable.led_on);

        iconMap.put("straighten_off", R.drawable.ic_straighten_off);
        iconMap.put("straighten_on", R.drawable.ic_straighten_on);

        // Arrays.asList gives a fixed-size list view of keys, used only for the contains() check
        // in bindItem.
        selectedKeys = Arrays.asList(keys);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(activity).inflate(R.layout.fragment_left_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        // Turns the icon from its current rotation toward lastRotation along the shorter way. With
        // lastRotation 270 and a current rotation of 0, delta 270 exceeds 181 and becomes -90: a
        // quarter turn back instead of three quarters forward.
        float delta = lastRotation - holder.icon.getRotation();
        if (delta > 181) {
            delta -= 360;
        } else if (delta < -181) {
            delta += 360;
        }
        holder.icon.animate().rotationBy(delta).setDuration(100).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        // Holders are recycled, so each bind first resets the label to white and to its title. The
        // cases below then override the color, and for burst, timer and grid also the text.
        holder.label.setTextColor(activity.getResources().getColor(R.color.colorWhite));
        holder.label.setText(titles[position]);
        final ItemViewHolder viewHolder=holder;
        switch (position) {
            case 0:
                holder.icon.setImageResource(R.drawable.settings);
                break;
            case 1:
                // Pro, face, shutter sound and straighten tiles use the highlight color when their
                // boolean preference is true and white when it is false or unset, matching
                // bindItem, where the off state is white.
                if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("preference_show_camera2_pro_mode", false)) {
                    holder.icon.setImageResource(R.drawable.camera2_left_pro_sel);
                    holder.label.setTextColor(activity.getResources().getColor(R.color.camera_left_text_color));
                } else {
                    holder.icon.setImageResource(R.drawable.camera2_left_pro);
                    holder.label.setTextColor(activity.getResources().getColor(R.color.colorWhite));
                }
                break;
            case 2: // burst
                bindItem(holder, burstIndex);
                break;
            case 3: // timer
                bindItem(holder, timerIndex);
                break;
            case 4: // HDR
                bindItem(holder, hdrIndex);
                break;
            case 5:
                // audioOn is this adapter's own flag, set by switchAudio, rather than a stored
                // preference.
                if (audioOn) {
                    holder.icon.setImageResource(R.drawable.camera2_left_audio_sel);
                    holder.label.setTextColor(activity.getResources().getColor(R.color.camera_left_text_color));
                } else {
                    holder.icon.setImageResource(R.drawable.camera2_left_audio);
                    holder.label.setTextColor(activity.getResources().getColor(R.color.colorWhite));
                }
                break;
            case 6:
                if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("preference_face_detection", false)) {
                    holder.icon.setImageResource(R.drawable.ic_face);
                    holder.label.setTextColor(activity.getResources().getColor(R.color.camera_left_text_color));
                } else {
                    holder.icon.setImageResource(R.drawable.ic_face_close);
                    holder.label.setTextColor(activity.getResources().getColor(R.color.colorWhite));
                }
                break;
            case 7:
                bindItem(holder, gridIndex);
                break;
            case 8:
                if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("preference_shutter_sound", false)) {
                    holder.icon.setImageResource(R.drawable.ic_shuttersound);
                    holder.label.setTextColor(activity.getResources().getColor(R.color.camera_left_text_color));
                } else {
                    holder.icon.setImageResource(R.drawable.ic_shuttersound_close);
                    holder.label.setTextColor(activity.getResources().getColor(R.color.colorWhite));
                }
                break;
            case 9:
                bindItem(holder, touchIndex);
                break;
            case 10:
                if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("preference_show_angle_line", false)) {
                    holder.icon.setImageResource(R.drawable.ic_straighten_on);
                    holder.label.setTextColor(activity.getResources().getColor(R.color.camera_left_text_color));
                } else {
                    holder.icon.setImageResource(R.drawable.ic_straighten_off);
                    holder.label.setTextColor(activity.getResources().getColor(R.color.colorWhite));
                }
                break;
        }


        // A new listener is set on every bind and captures the bound position. Handlers given
        // viewHolder redraw only that tile, while the on/off toggles redraw every tile.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (position) {
                    case 0:
                        // The more dialog is dismissed before settings open. clickedSettings
                        // takes a View parameter, so a throwaway View is passed.
                        if (activity.moreDialog != null && activity.moreDialog.isShowing()) {
                            activity.moreDialog.dismiss();
                        }
                        View view = new View(activity);
                        activity.clickedSettings(view);
                        break;
                    case 1: // pro
                        toggleProMode();
                        break;
                    case 2: // burst
                        increaseBurst(viewHolder);
                        break;
                    case 3: // timer
                        timerClick(viewHolder);
                        break;
                    case 4: // HDR
                        increaseHdr(viewHolder);
                        break;
                    case 5:// audio
                        switchAudio();
                        break;
                    case 6:
                        switchFaceDetection();
                        break;
                    case 7:
                        gridClick(viewHolder);
                        break;
                    case 8:
                        switchSound();
                        break;
                    case 9:
                        touch(viewHolder);
                        break;
                    case 10:
                        switchHorizontalLine();
                        break;
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        // Eleven titles, matching the cases 0 to 10 in both switch statements.
        return titles.length;
    }

    /**
     * Holds the three views of one fragment_left_item row, looked up once when the row is
     * inflated.
     */
    final class ItemViewHolder extends RecyclerView.ViewHolder {
        LinearLayout root;
        ImageView icon;
        TextView label;

        public ItemViewHolder(View itemView) {
            super(itemView);
            root = (LinearLayout) itemView.findViewById(R.id.ll_item_root);
            icon = (ImageView) itemView.findViewById(R.id.iv_fragment_left_item);
            label = (TextView) itemView.findViewById(R.id.tv_fragment_left_item);
        }
    }

    /**
     * Draws a tile from itemKeys.get(position), where position is one of the index fields rather
     * than an adapter position. A null key leaves the holder as onBindViewHolder set it. The icon
     * comes from iconMap, and the label text is replaced only for grid, timer and burst; for
     * example, key "3s" gives R.string.timer_3s, while HDR and touch keep their titles. Exceptions
     * raised by the lookups are caught, and the tile keeps whatever was set before the failing
     * call.
     */
    final void bindItem(ItemViewHolder holder, int position) {
        try {
            String key = itemKeys.get(position);
            if (key != null) {
                // The map result is unboxed to int, so a key missing from iconMap throws here
                // before any setter runs.
                int iconid = iconMap.get(key);
                holder.icon.setImageResource(iconid);
                if (position == gridIndex || position == timerIndex || position == burstIndex) {
                    int lanid = labelMap.get(key);
                    holder.label.setText(lanid);
                }
                if (selectedKeys.contains(key))//包含关系返回true
                {
                    holder.label.setTextColor(activity.getResources().getColor(R.color.colorWhite));
                } else {
                    holder.label.setTextColor(activity.getResources().getColor(R.color.camera_left_text_color));
                }
            }
        } catch (Resources.NotFoundException e) {

        } catch (Exception e) {
        }

    }

    /**
     * Steps preference_burst_mode through 1, 2, 3, 4, 5, 10 and back to 1. It stores the new count
     * with an "x" suffix in leftItemKeys, so the key matches the iconMap and labelMap entries,
     * shows the new state, then redraws this tile.
     */
    final void increaseBurst(ItemViewHolder holder) {
        if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
            List<String> burstValues = new ArrayList<String>();
            burstValues.add("1");
            burstValues.add("2");
            burstValues.add("3");
            burstValues.add("4");
            burstValues.add("5");
            burstValues.add("10");
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            String current = sharedPreferences.getString("preference_burst_mode", "1");
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // A stored value outside the list gives indexOf -1, so the next index is 0 and the
            // cycle restarts at "1". From "10", index 5 equals size minus 1 and also wraps to "1".
            int index = burstValues.indexOf(current);
            // cycle to the next value, wrapping around after the last one
            String next = burstValues.get(index != burstValues.size() - 1 ? index + 1 : 0);
            editor.putString("preference_burst_mode", next);
            editor.apply();
            activity.leftItemKeys.set(burstIndex, next + "x");
            if (!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                if (next.equals("1")) {
                    activity.showTipMessage(activity.getResources().getString(R.string.burst_shooting) + " Off", 16);
                } else {
                    activity.showTipMessage(activity.getResources().getString(R.string.burst_shooting) + " " + next + "x", 16);
                }
            } else if (next.equals("1")) {
                // A next value of "1" is announced as "Off" rather than "1x".
                activity.showMessage(activity.getResources().getString(R.string.burst_shooting) + " Off");
            } else {
                activity.showMessage(activity.getResources().getString(R.string.burst_shooting) + " " + next + "x");
            }
        }
        bindItem(holder, burstIndex);
    }

    /**
     * Cycles preference_timer through 0, 3, 5, 10 and 15 seconds. From "15" (index 4, the last) it
     * wraps to "0", and an unknown stored value also restarts at "0". The key written is next plus
     * "s", e.g. "5s", matching the iconMap and labelMap entries.
     */
    final void timerClick(ItemViewHolder holder) {
        if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
            List<String> timerValues = new ArrayList<String>();
            timerValues.add("0");
            timerValues.add("3");
            timerValues.add("5");
            timerValues.add("10");
            timerValues.add("15");
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            String current = sharedPreferences.getString("preference_timer", "0");
            SharedPreferences.Editor editor = sharedPreferences.edit();
            int index = timerValues.indexOf(current);
            String next = timerValues.get(index != timerValues.size() - 1 ? index + 1 : 0);
            editor.putString("preference_timer", next);
            editor.apply();
            activity.leftItemKeys.set(timerIndex, next + "s");
            if (!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                if (next.equals("0")) {
                    activity.showTipMessage("Timer Off", 16);
                } else {
                    activity.showTipMessage("Timer " + next + "s", 16);
                }
            } else if (next.equals("0")) {
                activity.showMessage("Timer Off");
            } else {
                activity.showMessage("Timer " + next + "s");
            }
        }
        bindItem(holder, timerIndex);
    }

    /**
     * Leaves pro mode first when it is on; toggleProMode then takes its turn-off path through
     * clickedTvPro. activity.cyclePhotoMode advances the photo mode itself. This method only
     * redraws the HDR tile from itemKeys index 3 and then reads preference_photo_mode back. When
     * that mode is HDR and preference_camera2_hdr_tip is true or unset, a non-cancelable dialog
     * explains HDR, and its OK button does nothing beyond closing it.
     */
    final void increaseHdr(ItemViewHolder holder) {
        final SharedPreferences sharedPreferences;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        if (sharedPreferences.getBoolean("preference_show_camera2_pro_mode", false))
            toggleProMode();
        if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
            activity.cyclePhotoMode();
        }
        bindItem(holder, hdrIndex);

        if (sharedPreferences.getString("preference_photo_mode", "preference_photo_mode_std").equals("preference_photo_mode_hdr")) {
            if (sharedPreferences.getBoolean("preference_camera2_hdr_tip", true)) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                alertDialogBuilder.setTitle(R.string.camera2_hdr_title);
                alertDialogBuilder.setMessage(R.string.camera2_hdr_tip);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setPositiveButton(R.string.camera2_hdr_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                final AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        }
    }

    final void switchAudio() {
        // The same value is written on every click. Whether audio control is turned on or off
        // depends only on activity.audioNoiseController being null, not on audioOn.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        editor.putString("preference_audio_control", "noise");
        editor.apply();

        if (activity.audioNoiseController != null) {
            activity.clearCameraCallback(false);

            if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                activity.uiManager.setAudioVisible(false);
                activity.showMessage("Audio Control Off");
            }
        } else {
            activity.initAudioNoiseControl();

            if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                activity.uiManager.setAudioVisible(true);
                activity.showMessage("Audio Control On");
            }
        }
        // Rebinds position 5, whose icon follows audioOn.
        audioOn = activity.audioNoiseController != null;
        notifyDataSetChanged();
    }

    /**
     * Flips preference_face_detection and reports the new state. It then redraws every tile so the
     * face tile changes icon and color, and calls activity.resetControls only after the preference
     * has been written.
     */
    private void switchFaceDetection() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("preference_face_detection", !sharedPreferences.getBoolean("preference_face_detection", false));
        editor.apply();

        // Reading back right after apply returns the flipped value, because apply updates the
        // in-memory preferences at once and saves to disk in the background.
        if (sharedPreferences.getBoolean("preference_face_detection", false)) {
            activity.showMessage("Detect Face On");
        } else {
            activity.showMessage("Detect Face Off");
        }
        notifyDataSetChanged();
        activity.resetControls();
    }

    /**
     * Flips preference_shutter_sound the same way as switchFaceDetection, but only redraws the
     * tiles and does not call resetControls.
     */
    final void switchSound() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("preference_shutter_sound", !sharedPreferences.getBoolean("preference_shutter_sound", false));
        editor.apply();
        if (sharedPreferences.getBoolean("preference_shutter_sound", false)) {
            activity.showMessage("Shutter Sound On");
        } else {
            activity.showMessage("Shutter Sound Off");
        }
        notifyDataSetChanged();
    }

    /**
     * Cycles preference_grid through none, 2x2 and 3x3. An unknown stored value gives index -1 and
     * restarts at none, and 3x3, as the last entry, wraps back to none.
     */
    final void gridClick(ItemViewHolder holder) {
        if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
            List<String> gridValues = new ArrayList<String>();
            gridValues.add("preference_grid_none");
            gridValues.add("preference_grid_2x2");
            gridValues.add("preference_grid_3x3");
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            int index = gridValues.indexOf(sharedPreferences.getString("preference_grid", "preference_grid_none"));
            int nextIndex = index != gridValues.size() - 1 ? index + 1 : 0;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // "preference_grid_" is 16 characters long, so substring(16) turns
            // "preference_grid_3x3" into "3x3", the key form iconMap and labelMap use.
            String next = gridValues.get(nextIndex);
            editor.putString("preference_grid", next);
            editor.apply();
            // strip the "preference_grid_" prefix
            activity.leftItemKeys.set(gridIndex, next.substring(16, next.length()));
            if (!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                if (next.equals("preference_grid_none")) {
                    activity.showTipMessage("Grid Off", 16);
                } else {
                    activity.showTipMessage("Grid " + next.substring(16, next.length()), 16);
                }
            } else if (next.equals("preference_grid_none")) {
                activity.showMessage("Grid Off");
            } else {
                activity.showMessage("Grid " + next.substring(16, next.length()));
            }
        }
        bindItem(holder, gridIndex);
    }

    /**
     * Toggles preference_touch_capture between none and single; any stored value other than "none"
     * becomes "none". The key written gets a "touch_" prefix, e.g. "touch_single", to match
     * iconMap. A hint is shown only when touch capture turns on.
     */
    final void touch(ItemViewHolder holder) {
        if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            String current = sharedPreferences.getString("preference_touch_capture", "none");
            SharedPreferences.Editor editor = sharedPreferences.edit();
            String next;
            if (current.equals("none")) {
                next = "single";
            } else {
                next = "none";
            }
            editor.putString("preference_touch_capture", next);
            editor.apply();
            activity.leftItemKeys.set(touchIndex, "touch_".concat(String.valueOf(next)));
            if (!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                if (next.equals("single")) {
                    activity.showTipMessage(activity.getResources().getString(R.string.touch_a_screen_to_capture), 16);
                }
            } else if (next.equals("single")) {
                activity.showMessage(activity.getResources().getString(R.string.touch_a_screen_to_capture));
            }
        }
        bindItem(holder, touchIndex);
    }

    /**
     * Flips preference_show_angle_line, which drives the straighten tile at position 10. It then
     * redraws every tile and calls resetControls, in the same order as switchFaceDetection.
     */
    private void switchHorizontalLine() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("preference_show_angle_line", !preferences.getBoolean("preference_show_angle_line", false));
        editor.apply();
        if (preferences.getBoolean("preference_show_angle_line", false)) {
            activity.showMessage("Straighten On");
        } else {
            activity.showMessage("Straighten Off");
        }
        notifyDataSetChanged();
        activity.resetControls();
    }

    /**
     * Before flipping preference_show_camera2_pro_mode, copies the recorded pro values for white
     * balance, ISO and scene into the live preferences, each defaulting to "auto". The copy
     * happens whether pro mode is being turned on or off. One apply covers all four writes, so
     * they land together.
     */
    final void toggleProMode() {
        final SharedPreferences sharedPreferences;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        String sWhiteBalanceRecord = sharedPreferences.getString("preference_camera2_white_balance_record_value", "auto");//auto is a value
        editor.putString("preference_white_balance", sWhiteBalanceRecord);

        String sIsoRecord = sharedPreferences.getString("preference_camera2_iso_record_value", "auto");//auto is a value
        editor.putString("preference_iso", sIsoRecord);

        String sSceneRecord = sharedPreferences.getString("preference_camera2_scene_record_value", "auto");//auto is a value
        editor.putString("preference_scene_mode", sSceneRecord);

        // This is the state before the flip: false means pro mode is being turned on.
        boolean showProPreference = sharedPreferences.getBoolean("preference_show_camera2_pro_mode", false);
        editor.putBoolean("preference_show_camera2_pro_mode", !showProPreference);
        editor.apply();
        // Turning on redraws the tiles and enables pro mode in UiManager when it exists. It also
        // closes the more dialog if showing, shows the two pro panels, and hides the bottom bar
        // and the exposure lock button.
        if (!showProPreference) {
            notifyDataSetChanged();
            UiManager uiManager = activity.uiManager;
            if (uiManager != null) {
                uiManager.enableProMode();
            }
            if (activity.moreDialog != null && activity.moreDialog.isShowing()) {
                activity.moreDialog.dismiss();
            }
            //bottombar float frame
            activity.findViewById(R.id.rv_camera2_pro).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.rl_camera2_pro_mode).setVisibility(View.VISIBLE);

            //close bottom bar，lock btn
            activity.findViewById(R.id.camera2_bottom_bar).setVisibility(View.INVISIBLE);
            activity.findViewById(R.id.ib_exp_lock).setVisibility(View.GONE);

            // In HDR photo mode the activity's HDR click handler is called with a throwaway View.
            // Otherwise resetControls runs only when at least one of the three recorded values is
            // something other than "auto".
            String photo_mode = sharedPreferences.getString("preference_photo_mode", "preference_photo_mode_std");
            if (photo_mode.equals("preference_photo_mode_hdr")) {
                activity.clickedHdr(new View(activity));
            } else if (!("auto".equals(sSceneRecord) && "auto".equals(sIsoRecord) && "auto".equals(sWhiteBalanceRecord))) {
                activity.resetControls();
            }
        } else {
            View view = new View(activity);
            activity.clickedTvPro(view);
        }
    }
}
