package com.brinelin.imageeditlibrary.editimage.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;

/** The tag tool: a label typed and added onto the tag panel (panelView), dragged into place. */
public class TagFragment extends Fragment {
    public EditImageActivity activity;
    public View panelView;

    public static TagFragment newInstance() {
        return new TagFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (EditImageActivity) getActivity();
        panelView = activity.tagStickerView;
        View view = inflater.inflate(R.layout.fragment_edit_input, container, false);
        final EditText input = view.findViewById(R.id.edit_input);
        MainFragment.addOption(view.findViewById(R.id.options), getString(R.string.edit_add), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (input.getText().length() > 0) {
                    activity.tagStickerView.addTag(input.getText().toString(), R.drawable.edit_tag_bg);
                    input.setText("");
                }
            }
        });
        return view;
    }

    /** A zoomed picture leaves the tag panel as it is. */
    public void onImageZoomed() {
    }

    /** Tags added but not confirmed are dropped. */
    public void backToMain() {
        activity.tagStickerView.dropUnconfirmed();
        MainFragment.backToMain(activity);
    }
}
