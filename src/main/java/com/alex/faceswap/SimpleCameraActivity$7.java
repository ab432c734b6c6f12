package com.alex.faceswap;

import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.provider.MediaStore;

import beautycam.image.photo.editor.R;

/**
 * Loads the newest image or video thumbnail off the main thread for the gallery button. A null
 * result shows the stock gallery drawable.
 */
final class SimpleCameraActivity$7 extends AsyncTask
{
    final SimpleCameraActivity this$0;

    protected final Object doInBackground(Object params[])
    {
        return loadThumbnail();
    }

    protected final void onPostExecute(Object obj)
    {
        Bitmap bitmap = (Bitmap) obj;
        if (bitmap != null)
        {
            this$0.galleryButton.setImageBitmap(bitmap);
            return;
        } else
        {
            this$0.galleryButton.setImageResource(R.drawable.gallery);
            return;
        }
    }

    // 取最新的图片或视频的缩略图
    private Bitmap loadThumbnail()
    {
        MediaFileManager.MediaItem latest;
        try
        {
            MediaFileManager manager = this$0.mediaFileManager;
            MediaFileManager.MediaItem latestImage = manager.findLatest(false);
            MediaFileManager.MediaItem latestVideo = manager.findLatest(true);
            latest = null;
            if (latestImage != null && latestVideo == null)
            {
                latest = latestImage;
            } else
            if (latestImage == null && latestVideo != null)
            {
                latest = latestVideo;
            } else
            if (latestImage != null && latestVideo != null)
            {
                new StringBuilder("latest image date: ").append(latestImage.date);
                new StringBuilder("latest video date: ").append(latestVideo.date);
                // On equal dates the image wins.
                if (latestImage.date >= latestVideo.date)
                {
                    latest = latestImage;
                } else
                {
                    latest = latestVideo;
                }
            }
            new StringBuilder("return latest media: ").append(latest);
            KeyguardManager keyguardManager = (KeyguardManager) this$0.getSystemService(Context.KEYGUARD_SERVICE);
            // Returns null while the keyguard restricts input, so no media thumbnail is shown
            // behind the lock screen.
            boolean locked = keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode();
            if (latest == null || this$0.getContentResolver() == null || locked)
            {
                return null;
            }
        }
        catch (Exception e)
        {
            return null;
        }
        Bitmap bitmap = null;
        try
        {
            try
            {
                if (latest.isVideo)
                {
                    bitmap = MediaStore.Video.Thumbnails.getThumbnail(this$0.getContentResolver(),
                            latest.id, MediaStore.Video.Thumbnails.MINI_KIND, null);
                } else
                {
                    bitmap = MediaStore.Images.Thumbnails.getThumbnail(this$0.getContentResolver(),
                            latest.id, MediaStore.Images.Thumbnails.MINI_KIND, null);
                }
            }
            catch (NoClassDefFoundError e) { }
            if (bitmap != null && latest.orientation != 0)
            {
                Matrix matrix = new Matrix();
                // Rotates about the centre by the stored orientation. Orientation 0 skips this
                // step.
                matrix.setRotate(latest.orientation, bitmap.getWidth() * 0.5F, bitmap.getHeight() * 0.5F);
                try
                {
                    Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    // createBitmap can hand back the same instance. The source is recycled only
                    // when a new bitmap was made.
                    if (rotated != bitmap)
                    {
                        bitmap.recycle();
                        return rotated;
                    }
                }
                catch (Throwable e)
                {
                    // 旋转失败时保留未旋转的缩略图
                }
            }
            return bitmap;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    SimpleCameraActivity$7(SimpleCameraActivity activity)
    {
        this.this$0 = activity;
    }
}
