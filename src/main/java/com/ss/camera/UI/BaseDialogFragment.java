package com.ss.camera.UI;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import beautycam.image.photo.editor.R;

import com.ss.camera.MainActivity;

import java.io.File;
import java.util.Arrays;

/**
 * The dialog that picks the folder photos are saved to; its subclasses apply the folder when it
 * closes. It opens on the current save folder (or its nearest existing parent) and lists ".." and
 * the folders inside; a tap goes into one, "Use this folder" picks the one shown.
 */
public class BaseDialogFragment extends DialogFragment {
    /** The folder picked, or null when none was. */
    public String folderPath;
    private File current;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        current = ((MainActivity) getActivity()).appInterface.storageHelper.getImageFolder();
        while (current != null && !current.isDirectory()) {
            current = current.getParentFile();
        }
        if (current == null) {
            current = Environment.getExternalStorageDirectory();
        }
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        ListView list = new ListView(getActivity());
        list.setAdapter(adapter);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(list)
                .setPositiveButton(R.string.use_this_folder, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        folderPath = current.getAbsolutePath();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = adapter.getItem(position);
                current = name.equals("..") ? current.getParentFile() : new File(current, name);
                showFolder(dialog, adapter);
            }
        });
        showFolder(dialog, adapter);
        return dialog;
    }

    private void showFolder(AlertDialog dialog, ArrayAdapter<String> adapter) {
        dialog.setTitle(current.getAbsolutePath());
        adapter.clear();
        if (current.getParentFile() != null) {
            adapter.add("..");
        }
        String[] names = current.list();
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                if (!name.startsWith(".") && new File(current, name).isDirectory()) {
                    adapter.add(name);
                }
            }
        }
    }
}
