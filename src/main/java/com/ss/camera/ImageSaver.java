/*
 * saveImage reads the photo mode, quality, save location and on-screen effects on the calling
 * thread, then hands the bytes to a single daemon worker. Photos are therefore written one at a
 * time, in the order taken. The worker can tone-map through HDRProcessor, applies PhotoEffects,
 * and writes either a file in the image folder or a document in a storage access framework tree.
 * The result goes back to the UI thread, where the pending count drops and onSaved records a
 * success in the app interface's last images and the gallery. onPhotoFinished runs there after
 * every attempt.
 */
package com.ss.camera;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Writes the camera's JPEG photos to the save folder on a background thread, through the HDR
 * processor in the HDR photo mode, and announces each one.
 */
public class ImageSaver {
    private static final String TAG = "ImageSaver";

    public MainActivity activity;
    public HDRProcessor hdrProcessor;

    /** Photos handed over and not yet written. */
    private final AtomicInteger queued = new AtomicInteger();
    /**
     * One worker means two photos are never written at once; the daemon flag keeps it from holding
     * the process alive.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "ImageSaver");
            thread.setDaemon(true);
            return thread;
        }
    });

    public ImageSaver(MainActivity activity) {
        this.activity = activity;
        this.hdrProcessor = new HDRProcessor(activity);
    }

    /** True while a photo is still being written. */
    public boolean isSaving() {
        return queued.get() > 0;
    }

    /**
     * Queues a photo taken by the camera for saving as IMG_yyyyMMdd_HHmmss.jpg (tone-mapped in the
     * HDR photo mode). Returns false, and
     * saves nothing, when there are no JPEG bytes.
     */
    public boolean saveImage(final byte[] captured) {
        // A local copy gives the worker and the UI callbacks the same activity even if the field
        // changes meanwhile.
        final MainActivity mainActivity = activity;
        // Also returns false without queuing when there is no activity or app interface to save
        // through.
        if (captured == null || captured.length == 0 || mainActivity == null || mainActivity.appInterface == null) {
            return false;
        }
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mainActivity);
        final boolean hdr = "preference_photo_mode_hdr".equals(prefs.getString("preference_photo_mode", "preference_photo_mode_std"));
        final MyApplicationInterface appInterface = mainActivity.appInterface;
        final StorageHelper storage = appInterface.storageHelper;
        // The tree is used only when that mode is on and a location is set; otherwise photos go to
        // the image folder.
        final boolean saf = storage.isUsingSaf() && storage.getSaveLocationSaf().length() > 0;
        // Names have one-second resolution, and in the folder a second photo in the same second
        // gets a numbered suffix.
        final String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // the filter, beauty level and stickers shown as the photo was taken
        final PhotoEffects effects = PhotoEffects.of(mainActivity);
        // Counting before execute makes isSaving true at once; the count drops only on the UI
        // thread after the result is handled.
        queued.incrementAndGet();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                File file = null;
                Uri uri = null;
                try {
                    byte[] jpeg = hdr && hdrProcessor != null
                            ? hdrProcessor.processSingleImage(captured, Integer.parseInt(prefs.getString("preference_quality", "90"))) : captured;
                    byte[] photo = effects != null ? effects.apply(jpeg) : jpeg;
                    if (saf) {
                        uri = writeToTree(mainActivity.getContentResolver(), Uri.parse(storage.getSaveLocationSaf()), name, photo);
                        file = storage.getFileFromDocumentUri(uri, false);
                    } else {
                        file = writeToFolder(storage.getImageFolder(), name, photo);
                        uri = Uri.fromFile(file);
                    }
                } catch (IOException | RuntimeException e) {
                    Log.e(TAG, "failed to save photo " + name, e);
                    appInterface.logger.log("failed to save photo " + name + ": " + e);
                    // Clearing uri means a photo is announced only when every step finished
                    // without an exception.
                    uri = null;
                }
                final File savedFile = file;
                final Uri savedUri = uri;
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        queued.decrementAndGet();
                        if (savedUri != null) {
                            onSaved(appInterface, savedFile, savedUri, saf);
                        }
                        appInterface.onPhotoFinished();
                    }
                });
            }
        });
        // True means queued, not yet written.
        return true;
    }

    /** On the UI thread: records the photo as the last one taken and refreshes the gallery. */
    private void onSaved(MyApplicationInterface appInterface, File file, Uri uri, boolean saf) {
        appInterface.logger.log("saved photo " + (file != null ? file.getAbsolutePath() : uri.toString()));
        // The last-images list holds only one kind, files or tree documents, so switching kinds
        // clears it first.
        if (appInterface.lastImagesSAF != saf) {
            appInterface.clearLastImages();
        }
        appInterface.lastImagesSAF = saf;
        appInterface.lastImages.add(new MyApplicationInterface.LastImage(uri, file != null ? file.getAbsolutePath() : null, true));
        if (appInterface.imageHolder != null) {
            appInterface.imageHolder.image = file;
        }
        if (file != null) {
            // Only an actual file is broadcast; a tree document with no file behind it is skipped.
            appInterface.storageHelper.broadcastFile(file, true, false, true);
        }
        MainActivity mainActivity = appInterface.mainActivity;
        if (mainActivity != null) {
            mainActivity.updateGalleryIcon();
        }
    }

    /** Writes the photo into the folder, made if missing, under a name no other file has. */
    private static File writeToFolder(File folder, String name, byte[] jpeg) throws IOException {
        if (folder == null) {
            throw new IOException("no save folder");
        }
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("cannot make folder " + folder);
        }
        File file = new File(folder, name + ".jpg");
        // If NAME.jpg exists it tries NAME_1.jpg, then NAME_2.jpg, until the name is free.
        for (int i = 1; file.exists(); i++) {
            file = new File(folder, name + "_" + i + ".jpg");
        }
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(jpeg);
        } finally {
            // Closing in finally releases the stream even when the write throws.
            out.close();
        }
        return file;
    }

    /** Writes the photo as a new document in the storage access framework folder. */
    private static Uri writeToTree(ContentResolver resolver, Uri treeUri, String name, byte[] jpeg) throws IOException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            throw new IOException("the storage access framework needs Android 5");
        }
        // createDocument needs the tree root's document URI as the parent, not the tree URI
        // itself.
        Uri folder = DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri));
        Uri document = DocumentsContract.createDocument(resolver, folder, "image/jpeg", name + ".jpg");
        if (document == null) {
            throw new IOException("cannot create " + name + " in " + treeUri);
        }
        OutputStream out = resolver.openOutputStream(document);
        if (out == null) {
            throw new IOException("cannot open " + document);
        }
        try {
            out.write(jpeg);
        } finally {
            out.close();
        }
        return document;
    }
}
