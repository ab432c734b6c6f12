/*
 * Builds the text tool's controls and feeds them to the activity's text sticker view: each
 * keystroke replaces the shown text, and each colour or font button restyles it. onShow must
 * follow onCreateView, since it reads the inflated input box, and it points the sticker view at
 * the current picture and its on-screen matrix. ApplyRunnable then makes the sticker view's bitmap
 * the main picture and hides the panel through backToMain.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.view.TextStickerView;

/** The text tool: a text typed, coloured and set in a font on the text panel (effectView), dragged into place. */
public class TextFragment extends Fragment {
    /**
     * Paired with the edit_font_names array by position, so that array may hold at most three
     * names; name i gets FONTS[i].
     */
    private static final Typeface[] FONTS = {Typeface.SANS_SERIF, Typeface.SERIF, Typeface.MONOSPACE};

    public EditImageActivity activity;
    public TextStickerView effectView;

    public static TextFragment newInstance() {
        return new TextFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // activity is read here but not assigned in this class, so it has to be set on the
        // fragment before the view is created.
        effectView = activity.textStickerView;
        View view = inflater.inflate(R.layout.fragment_edit_input, container, false);
        ((EditText) view.findViewById(R.id.edit_input)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the clear in onShow, so the sticker always
                // shows the box's whole current text.
                effectView.setText(s.toString());
            }
        });
        ViewGroup options = view.findViewById(R.id.options);
        String[] colors = getResources().getStringArray(R.array.edit_color_names);
        for (int i = 0; i < colors.length; i++) {
            // Colours pair with names by position, so edit_color_names must not be longer than
            // MainFragment.COLORS.
            final int color = MainFragment.COLORS[i];
            MainFragment.addOption(options, colors[i], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    effectView.setTextColor(color);
                }
            });
        }
        String[] fonts = getResources().getStringArray(R.array.edit_font_names);
        for (int i = 0; i < fonts.length; i++) {
            final Typeface font = FONTS[i];
            MainFragment.addOption(options, fonts[i], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    effectView.setTypeface(font);
                }
            });
        }
        return view;
    }

    /**
     * Clearing the box fires afterTextChanged, which empties the sticker's text before the panel
     * shows; getView() must be non-null, so the view must already exist.
     */
    public void onShow() {
        ((EditText) getView().findViewById(R.id.edit_input)).setText("");
        effectView.setPicture(activity.currentBitmap, activity.mainImage.getImageViewMatrix());
        effectView.setVisibility(View.VISIBLE);
    }

    public void backToMain() {
        effectView.setVisibility(View.GONE);
        MainFragment.backToMain(activity);
    }

    /** Once the text's frame is hidden: the picture with the text becomes the picture; the tool closes. */
    public static final class ApplyRunnable implements Runnable {
        private final TextFragment fragment;

        public ApplyRunnable(TextFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // backToMain changes view visibility, so this runnable has to run on the UI thread.
            fragment.activity.changeMainBitmap(fragment.effectView.getOriginBitmap());
            fragment.backToMain();
        }
    }
}
