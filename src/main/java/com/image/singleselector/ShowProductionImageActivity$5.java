package com.image.singleselector;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import beautycam.image.photo.editor.R;

import com.base.common.toast.ToastUtils;

import java.io.File;

final class ShowProductionImageActivity$5
        implements View.OnClickListener
{

    ShowProductionImageActivity$5(ShowProductionImageActivity showproductionimageactivity)
    {
        owner = showproductionimageactivity;
    }

    public final void onClick(View view)
    {
        if(System.currentTimeMillis() - owner.lastClickTime > 500L)
        {
            int i = owner.pageTracker.currentPosition;
            // Valid positions run from 0 to size-1; with 3 paths, a position of 3 or -1 leads to
            // the error toast.
            if(i >= 0 && i < owner.imagePaths.size())
                try
                {
                    owner.currentPath = (String)owner.imagePaths.get(i);
                    // Any path that isImagePath rejects is shared as video.
                    if(!ShowProductionImageActivity.isImagePath(owner.currentPath))
                    {
                        Intent intent = new Intent("android.intent.action.SEND");
                        File file = new File(owner.currentPath);
                        // If the file is missing or is a directory, no type or stream is set, but
                        // the chooser is still started with the bare SEND intent.
                        if(file.exists() && file.isFile())
                            if(android.os.Build.VERSION.SDK_INT >= 24)
                            {
                                intent.setType("video/*");
                                intent.putExtra("android.intent.extra.STREAM", owner.getVideoContentUri(file));
                            } else
                            {
                                intent.setType("video/*");
                                intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(file));
                            }
                        owner.getResources().getString(R.string.image_share);
                        // 0x10000000 is Intent.FLAG_ACTIVITY_NEW_TASK.
                        intent.setFlags(0x10000000);
                        owner.startActivity(Intent.createChooser(intent, owner.getResources().getString(R.string.image_share)));
                    } else
                    {
                        Intent intent1 = new Intent("android.intent.action.SEND");
                        File file1 = new File(owner.currentPath);
                        if(file1.exists() && file1.isFile())
                            if(android.os.Build.VERSION.SDK_INT >= 24)
                            {
                                intent1.setType("image/*");
                                // Same API 24 split as the video branch, using the image content
                                // URI.
                                intent1.putExtra("android.intent.extra.STREAM", owner.getImageContentUri(file1));
                            } else
                            {
                                intent1.setType("image/*");
                                intent1.putExtra("android.intent.extra.STREAM", Uri.fromFile(file1));
                            }
                        owner.getResources().getString(R.string.image_share);
                        intent1.setFlags(0x10000000);
                        owner.startActivity(Intent.createChooser(intent1, owner.getResources().getString(R.string.image_share)));
                    }
                }
                catch(Exception exception) { }
            else
                try
                {
                    ToastUtils.makeText(owner, owner.getResources().getString(R.string.error), 0).show();
                }
                catch(Exception exception1) { }
            // Refreshed after both the share path and the error path; exceptions from
            // startActivity are swallowed before this line.
            owner.lastClickTime = System.currentTimeMillis();
        }
    }

    final ShowProductionImageActivity owner;
}
