/*
 * Mirrors the app's R constants in nested classes named like R's own, so code in com.base.common
 * can write AppResources.id.save_confirm instead of the app's R. Each field is a static final copy
 * of the matching R value. The values are resource ids, not the resources. Code that reads one of
 * these gets the same resource as the R field of that name, so a resource renamed in R has to be
 * renamed here as well.
 */
package com.base.common;

import beautycam.image.photo.editor.R;

/** The resources com.base.common names, with the app's R values. */
public final class AppResources {
    /**
     * Exit animations. ExitHelper and PicViewActivity pass these to overridePendingTransition as
     * the closing screen's animation.
     */
    public static final class anim {
        public static final int activity_out = R.anim.activity_out;
        public static final int activity_stay_alpha_out = R.anim.activity_stay_alpha_out;
    }

    public static final class array {
        public static final int save_quality_names = R.array.save_quality_names;
    }

    public static final class drawable {
        public static final int selector_share_back_to_camera = R.drawable.selector_share_back_to_camera;
        public static final int selector_tab_home = R.drawable.selector_tab_home;
    }

    /**
     * View ids the shared screens look up. SaveDialog uses save_sizes, save_png, save_jpg,
     * save_dont_ask, save_path, save_cancel and save_confirm, and PicViewActivity uses
     * pic_view_image.
     */
    public static final class id {
        public static final int back_to_home = R.id.back_to_home;
        public static final int back_up = R.id.back_up;
        public static final int entra = R.id.entra;
        public static final int facebook = R.id.facebook;
        public static final int instagram = R.id.instagram;
        public static final int mix_camera = R.id.mix_camera;
        public static final int more_share = R.id.more_share;
        public static final int never = R.id.never;
        public static final int one_s10_camera = R.id.one_s10_camera;
        public static final int pic_view_image = R.id.pic_view_image;
        public static final int profile_image = R.id.profile_image;
        public static final int rate_star_1 = R.id.rate_star_1;
        public static final int rate_star_2 = R.id.rate_star_2;
        public static final int rate_star_3 = R.id.rate_star_3;
        public static final int rate_star_4 = R.id.rate_star_4;
        public static final int rate_star_5 = R.id.rate_star_5;
        public static final int s9_camera = R.id.s9_camera;
        public static final int save_cancel = R.id.save_cancel;
        public static final int save_confirm = R.id.save_confirm;
        public static final int save_dont_ask = R.id.save_dont_ask;
        public static final int save_jpg = R.id.save_jpg;
        public static final int save_path = R.id.save_path;
        public static final int save_png = R.id.save_png;
        public static final int save_sizes = R.id.save_sizes;
        public static final int star_1 = R.id.star_1;
        public static final int star_1_slt = R.id.star_1_slt;
        public static final int star_2 = R.id.star_2;
        public static final int star_2_slt = R.id.star_2_slt;
        public static final int star_3 = R.id.star_3;
        public static final int star_3_slt = R.id.star_3_slt;
        public static final int star_4 = R.id.star_4;
        public static final int star_4_slt = R.id.star_4_slt;
        public static final int star_5 = R.id.star_5;
        public static final int star_5_slt = R.id.star_5_slt;
        public static final int title = R.id.title;
        public static final int twitter = R.id.twitter;
        public static final int whatsapp = R.id.whatsapp;
    }

    /**
     * Layouts the shared screens inflate: activity_pic_view is PicViewActivity's content and
     * dialog_save is SaveDialog's.
     */
    public static final class layout {
        public static final int activity_pic_view = R.layout.activity_pic_view;
        public static final int activity_share = R.layout.activity_share;
        public static final int activity_share_low = R.layout.activity_share_low;
        public static final int dialog_save = R.layout.dialog_save;
        public static final int layout_dialog_after_rate_star = R.layout.layout_dialog_after_rate_star;
        public static final int layout_rate_star = R.layout.layout_rate_star;
    }

    /**
     * save_size_item is the format SaveDialog fills with a size's name, width and height to label
     * each radio button.
     */
    public static final class string {
        public static final int error = R.string.error;
        public static final int rate_dialog_send_email = R.string.rate_dialog_send_email;
        public static final int rate_dialog_tilte_feedback = R.string.rate_dialog_tilte_feedback;
        public static final int save_size_item = R.string.save_size_item;
    }
}
