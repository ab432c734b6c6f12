package com.ss.camera.gallery;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import beautycam.image.photo.editor.R;

import com.base.common.toast.ToastUtils;

import java.io.File;

public final class ImageShowFragment$7 implements View.OnClickListener   {
    
    final ImageShowFragment fragment;
    
    public ImageShowFragment$7(ImageShowFragment fragment){
        this.fragment = fragment;
        
        
    }
    
    @Override
    public final void onClick(View v)  {
        try {
            if (System.currentTimeMillis() - fragment.lastClickTime > 500) {
                // False until the scan thread in onCreate sees the package, so an early tap shows
                // the toast.
                if (fragment.hasWhatsapp) {
                    int position = fragment.snapHelper.position;
                    if (position >= 0 && position < fragment.imagePaths.size()) {
                        fragment.currentPath = fragment.imagePaths.get(position);
                        // Every path isImagePath rejects is sent as a video.
                        if (!ImageShowFragment.isImagePath(fragment.currentPath)) { // 视频分享
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            File currentFile = new File(fragment.currentPath);
                            // A missing or non-regular file still starts the chooser, with no type
                            // and no stream.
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
                            intent.setPackage("com.whatsapp");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            fragment.startActivity(Intent.createChooser(intent, fragment.getResources().getString(R.string.image_share)));
                        } else { // 图片分享
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            File currentFile = new File(fragment.currentPath);
                            if (currentFile.exists() && currentFile.isFile()) {
                                // Images use getImageUri in the same way; a query exception there
                                // propagates to the outer catch.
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
                            intent.setPackage("com.whatsapp");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // A failure while starting goes to the outer catch, which also skips
                            // the timestamp update.
                            fragment.startActivity(Intent.createChooser(intent, fragment.getResources().getString(R.string.image_share)));
                        }
                    }
                } else { // 未安装
                    ToastUtils.makeText(fragment.getActivity(), "您尚未安装此应用", Toast.LENGTH_SHORT).show();
                }
                fragment.lastClickTime = System.currentTimeMillis();
            }
        } catch (Exception ignored) {
        }
    }
    
}
