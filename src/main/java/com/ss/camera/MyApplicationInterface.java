package com.ss.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.ss.camera.Preview.CameraPreview;
import com.ss.camera.UI.BitmapHolder;

import java.util.ArrayList;
import java.util.List;

/** What the camera preview needs from the camera screen: settings, save folder, photo saving and the last photos. */
public class MyApplicationInterface {
    private static final String TAG = "MyApplicationInterface";

    /** A photo of the last shot, offered for sharing or deletion while the preview is paused. */
    public static class LastImage {
        public final boolean share;
        /** The photo's file or document URI; the media store's once the scanner has the file. */
        public Uri uri;
        /** The file path, null for a storage access framework document without one. */
        public final String name;

        public LastImage(Uri uri, String name, boolean share) {
            this.uri = uri;
            this.name = name;
            this.share = share;
        }
    }

    /** The state of the last shot. */
    public static class PhotoState {
        /** True while a shot waits on a paused preview for the user to keep, share or delete it. */
        public boolean pending;
    }

    /** What the open camera supports, as found when it was opened. */
    public static class CameraSupport {
        public boolean sceneModeSupported;
    }

    /** Camera events worth a line in the log, written out together when the screen pauses. */
    public static class Logger {
        private final List<String> lines = new ArrayList<>();

        public synchronized void log(String line) {
            lines.add(line);
        }

        public synchronized void flush() {
            for (String line : lines) {
                Log.d(TAG, line);
            }
            lines.clear();
        }
    }

    /**
     * Follows the device's location while "preference_location" is on, for tagging photos.
     */
    public static class LocationSupplier {
        private final Context context;
        private LocationManager locationManager;
        private LocationListener listener;
        /** The latest fix, null until one arrives. */
        public volatile Location location;

        LocationSupplier(Context context) {
            this.context = context;
        }

        /**
         * Starts following the location when the setting asks for it. Returns false only when the
         * setting is on and the location permission is missing.
         */
        public boolean setupLocationListener() {
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("preference_location", false)) {
                freeLocationListeners();
                return true;
            }
            if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            if (listener == null) {
                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if (locationManager == null) {
                    return true;
                }
                listener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location newLocation) {
                        location = newLocation;
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                        // only fixes matter
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                        // a fix will follow through onLocationChanged
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                        // the last fix is kept
                    }
                };
                for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                    try {
                        if (locationManager.getAllProviders().contains(provider)) {
                            locationManager.requestLocationUpdates(provider, 1000, 0, listener);
                        }
                    } catch (SecurityException | IllegalArgumentException e) {
                        Log.e(TAG, "no location from " + provider, e);
                    }
                }
            }
            return true;
        }

        /** Stops following the location. */
        public void freeLocationListeners() {
            if (locationManager != null && listener != null) {
                try {
                    locationManager.removeUpdates(listener);
                } catch (SecurityException e) {
                    Log.e(TAG, "cannot stop location updates", e);
                }
            }
            listener = null;
            location = null;
        }
    }

    /** The camera session's outside helpers, closed when the camera screen pauses. */
    public class SessionController {
        public void close() {
            locationSupplier.freeLocationListeners();
        }
    }

    public MainActivity mainActivity;
    public final StorageHelper storageHelper;
    public ImageHolder imageHolder;
    public ImageSaver imageSaver;
    public BitmapHolder bitmapHolder;
    public final MotionSensorListener motionSensor;
    public final SessionController sessionController;
    public final Logger logger;
    public final LocationSupplier locationSupplier;
    public final CameraSupport cameraSupport;
    public final PhotoState photoState;

    /** The camera in use. */
    public int cameraId;
    /** The zoom step of the camera, kept while it is closed. */
    public int zoomFactor;
    /** The manual focus distance. */
    public float focusDistance;

    /** The photos of the last shot. */
    public final List<LastImage> lastImages = new ArrayList<>();
    /** True when lastImages are storage access framework documents. */
    public boolean lastImagesSAF;

    /** Set while the compare button is held; nothing reads it (the preview shows the unfiltered picture itself). */
    private boolean filterCompareEnabled;
    private final Context context;

    /**
     * Restores the camera id, zoom and focus distance the activity saved in
     * onSaveInstanceState.
     */
    public MyApplicationInterface(MainActivity mainActivity, Bundle savedInstanceState) {
        this.mainActivity = mainActivity;
        this.context = mainActivity.getApplicationContext();
        this.storageHelper = new StorageHelper(mainActivity);
        this.imageHolder = new ImageHolder(mainActivity);
        this.imageSaver = new ImageSaver(mainActivity);
        this.bitmapHolder = new BitmapHolder(mainActivity);
        this.motionSensor = new MotionSensorListener(mainActivity);
        this.locationSupplier = new LocationSupplier(context);
        this.sessionController = new SessionController();
        this.logger = new Logger();
        this.cameraSupport = new CameraSupport();
        this.photoState = new PhotoState();
        if (savedInstanceState != null) {
            cameraId = savedInstanceState.getInt("cameraId", 0);
            zoomFactor = savedInstanceState.getInt("zoom_factor", 0);
            focusDistance = savedInstanceState.getFloat("focus_distance", 0.0f);
        }
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The photo mode bar is hidden while the camera films. */
    public boolean shouldHideBottomBar() {
        return isVideoMode();
    }

    /** Saves whether the camera films ("is_video"); the preview reads it when it sets up. */
    public void setVideoMode(boolean video) {
        prefs().edit().putBoolean("is_video", video).apply();
    }

    public boolean isVideoMode() {
        return prefs().getBoolean("is_video", false);
    }

    /** Set while the user holds the compare button to see the picture without its filter. */
    public void setFilterCompareEnable(boolean enable) {
        filterCompareEnabled = enable;
    }

    /** Filters are off while the camera films. */
    public boolean isFilterDisabled() {
        return isVideoMode();
    }

    /** True when the user chose a scene mode other than "auto". */
    public boolean isSceneEnabled() {
        return !"auto".equals(prefs().getString("preference_scene_mode", "auto"));
    }

    /** The flash value saved for the camera in use: "flash_off", "flash_auto" or "flash_on". */
    public String getFlashValue() {
        return prefs().getString(CameraPrefs.getFlashPreferenceKey(cameraId), "flash_off");
    }

    /**
     * Lets go of the camera when the screen pauses: a shot waiting for review is kept as saved and
     * the camera device is released.
     */
    public void releaseCamera() {
        photoState.pending = false;
        clearLastImages();
        CameraPreview preview = mainActivity != null ? mainActivity.preview : null;
        if (preview != null) {
            preview.onPause();
        }
    }

    public void clearLastImages() {
        lastImages.clear();
        lastImagesSAF = false;
    }

    /**
     * Brings the camera back after the review buttons: a paused preview runs again, and with
     * refreshGallery the gallery button shows the newest photo.
     */
    public void doCameraClick(boolean refreshGallery) {
        MainActivity activity = mainActivity;
        if (activity == null) {
            return;
        }
        if (activity.preview != null && activity.preview.isPreviewPaused()) {
            activity.preview.resumePreview();
        }
        if (refreshGallery) {
            activity.updateGalleryIcon();
        }
    }

    /** Keeps the shot waiting for review as it was saved and lets the preview run again. */
    public void flushPendingPhoto() {
        photoState.pending = false;
        clearLastImages();
        if (mainActivity != null && mainActivity.preview != null) {
            mainActivity.preview.resumePreview();
        }
    }

    /** True while the preview opens the camera or takes a photo. */
    public boolean isBusy() {
        CameraPreview preview = mainActivity != null ? mainActivity.preview : null;
        return preview != null && (preview.isBusy || preview.isTakingPhoto());
    }

    /** True while a photo is still being written to storage. */
    public boolean isSaving() {
        return imageSaver != null && imageSaver.isSaving();
    }

    /** True while the camera is taking a photo. */
    public boolean isCapturing() {
        CameraPreview preview = mainActivity != null ? mainActivity.preview : null;
        return preview != null && preview.isTakingPhoto();
    }

    /** True from the shutter until the photo is in storage. */
    public boolean isProcessing() {
        return isCapturing() || isSaving();
    }

    /**
     * A shot is over (saved, or failed): once nothing is taken or saved any more, the shutter and
     * the controls the shutter tap hid take taps again.
     */
    public void onPhotoFinished() {
        MainActivity activity = mainActivity;
        if (activity != null && activity.uiManager != null && !isBusy() && !isSaving()) {
            activity.uiManager.showControls();
        }
    }

    /** Asks the user for the camera permission the preview needs to open the camera. */
    public void requestCameraPermission() {
        if (mainActivity != null) {
            mainActivity.requestCameraPermission();
        }
    }

    /** Asks the user for the microphone, which films need for their sound. */
    public void requestRecordAudioPermission() {
        if (mainActivity != null) {
            mainActivity.requestRecordAudioPermission();
        }
    }

    /** Asks the user for the storage permission photos need (Android 6 to 9). */
    public void requestStoragePermission() {
        if (mainActivity != null) {
            mainActivity.requestStoragePermission();
        }
    }
}
