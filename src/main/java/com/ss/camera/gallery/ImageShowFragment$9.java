package com.ss.camera.gallery;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import beautycam.image.photo.editor.R;

import com.base.common.toast.ToastUtils;

import java.io.File;

public final class ImageShowFragment$9 implements View.OnClickListener   {
    
    final ImageShowFragment fragment;
    
    public ImageShowFragment$9(ImageShowFragment fragment){
        this.fragment = fragment;
        
        
    }
    
    @Override
    public final void onClick(View v)  {
        try {
            if (System.currentTimeMillis() - fragment.lastClickTime > 500) {
                int position = fragment.snapHelper.position;
                if (position >= 0 && position < fragment.imagePaths.size()) {
                    // This inner catch absorbs failures from building or starting the share. The
                    // 500 ms filter is therefore restarted even when sharing fails, unlike in the
                    // single-target share handlers.
                    try {
                        fragment.currentPath = fragment.imagePaths.get(position);
                        if (!ImageShowFragment.isImagePath(fragment.currentPath)) { // 视频分享
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            File currentFile = new File(fragment.currentPath);
                            // A missing file still opens the chooser, with no type and no stream.
                            if (currentFile.exists() && currentFile.isFile()) {
                                if (Build.VERSION.SDK_INT >= 24) {
                                    intent.setType("video/*");
                                    intent.putExtra(Intent.EXTRA_STREAM, fragment.getVideoUri(currentFile));
                                } else {
                                    intent.setType("video/*");
                                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(currentFile));
                                }
                            }
                            intent.putExtra(Intent.EXTRA_SUBJECT, fragment.getResources().getString(R.string.image_share));
                            intent.putExtra(Intent.EXTRA_TEXT, "");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            fragment.startActivity(Intent.createChooser(intent, fragment.getResources().getString(R.string.image_share)));
                        } else { // 图片分享
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            File currentFile = new File(fragment.currentPath);
                            if (currentFile.exists() && currentFile.isFile()) {
                                if (Build.VERSION.SDK_INT >= 24) {
                                    intent.setType("image/*");
                                    intent.putExtra(Intent.EXTRA_STREAM, fragment.getImageUri(currentFile));
                                } else {
                                    intent.setType("image/*");
                                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(currentFile));
                                }
                            }
                            intent.putExtra(Intent.EXTRA_SUBJECT, fragment.getResources().getString(R.string.image_share));
                            intent.putExtra(Intent.EXTRA_TEXT, "");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            fragment.startActivity(Intent.createChooser(intent, fragment.getResources().getString(R.string.image_share)));
                        }
                    } catch (Exception ignored) {
                    }
                } else {
                    // The message is resolved to a string here, while the other handlers pass the
                    // resource id.
                    ToastUtils.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
                fragment.lastClickTime = System.currentTimeMillis();
            }
        } catch (Exception ignored) {
        }
    }
    
}
