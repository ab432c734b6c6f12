package beautycam.image.photo.editor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import beautycam.host.CameraDevice;
import beautycam.host.MediaProvider;
import beautycam.host.Microphone;

import com.ss.camera.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

/**
 * The system's part under Robolectric: runs the app's activities as a task, brings a started
 * activity to the front, hands a finished one's result to its starter and answers permission
 * requests as a user who allows (or denies) them.
 */
public class AppHost {
    /** One activity of the task, with how it was started. */
    static final class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    public final Deque<Entry> task = new ArrayDeque<>();
    /** Intents the app sent to other apps (a chooser, a viewer): the system would leave the app. */
    public final List<Intent> outside = new ArrayList<>();
    public boolean allowPermissions = true;
    private int outsideRequest = -1;
    private boolean mediaInstalled;

    /** The picture in front of the device's cameras (-Dcamera.image, else the test input). */
    public static final String CAMERA_IMAGE =
            System.getProperty("camera.image", "src/test/resources/camera-input.png");

    /** A new process: no local broadcast receivers are left from an earlier run's screens. */
    public AppHost() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    public Activity launch(Class<? extends Activity> launcher) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), launcher);
        intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return launch(intent);
    }

    /** Starts the screen the intent names, with its extras, as the app's own screens start it. */
    public Activity launch(Intent intent) {
        if (!mediaInstalled) {
            CameraDevice.install(CAMERA_IMAGE);
            Microphone.install();
            Robolectric.setupContentProvider(MediaProvider.class, "media");
            ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
            mediaInstalled = true;
            // the app's bound services run as the system runs them (created, bound, destroyed)
            System.setProperty("robolectric.bindRealServices", "true");
            // the display's frames come as time passes, so an endless animation (the home page's
            // banner) runs as on a device instead of all at once
            ShadowChoreographer.setPaused(true);
            // a usual phone: a large heap of 512 MB (ActivityManager.getLargeMemoryClass)
            ShadowSystemProperties.override("dalvik.vm.heapsize", "512m");
        }
        push(intent, -1);
        return settle();
    }

    public Activity top() {
        return task.isEmpty() ? null : task.peek().controller.get();
    }

    @SuppressWarnings("unchecked")
    private void push(Intent intent, int requestCode) {
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity " + intent.getComponent(), e);
        }
        if (!task.isEmpty()) {
            task.peek().controller.pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        // and 256 MB for an app without it
        shadowOf((ActivityManager) controller.get().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(256);
        task.push(new Entry(controller, requestCode));
        controller.setup();
    }

    /** Lets the app run until it waits for the user; returns the activity in front. */
    public Activity settle() {
        for (int guard = 0; guard < 100 && !task.isEmpty(); guard++) {
            idle();
            Activity activity = top();
            ShadowActivity shadow = shadowOf(activity);
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request != null) {
                answer(activity, request);
                continue;
            }
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            if (started != null) {
                Intent intent = started.intent;
                if (intent.getComponent() != null && intent.getComponent().getPackageName()
                        .equals(activity.getPackageName())) {
                    push(intent, started.requestCode);
                } else {
                    outside.add(intent);
                    outsideRequest = started.requestCode;
                }
                continue;
            }
            if (activity.isFinishing()) {
                Entry done = task.pop();
                done.controller.pause().stop().destroy();
                if (!task.isEmpty()) {
                    Entry starter = task.peek();
                    if (done.requestCode >= 0) {
                        shadowOf(starter.controller.get()).callOnActivityResult(done.requestCode,
                                shadow.getResultCode(), shadow.getResultIntent());
                    }
                    starter.controller.restart().resume();
                }
                continue;
            }
            break;
        }
        idle();
        // a photo still being written (and its effects drawn) is the app at work too
        for (int i = 0; i < 100 && top() instanceof MainActivity && ((MainActivity) top()).appInterface.isSaving(); i++) {
            idle();
        }
        return top();
    }

    /**
     * Runs the main thread until the app's background work (a photo being saved) is done too,
     * then lets a second pass, as a user waits before the next action.
     */
    private static void idle() {
        boolean waited = false;
        for (int quiet = 0, round = 0; round < 200; round++) {
            if (quiet == 4) {
                if (waited) {
                    break;
                }
                waited = true;
                quiet = 0;
                // two seconds pass, frame by frame, so the animations under way end
                for (int frame = 0; frame < 120; frame++) {
                    ShadowLooper.idleMainLooper(17, java.util.concurrent.TimeUnit.MILLISECONDS);
                }
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            quiet = shadowOf(android.os.Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
    }

    private void answer(Activity activity, ShadowActivity.PermissionsRequest request) {
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            if (allowPermissions) {
                shadowOf(RuntimeEnvironment.getApplication())
                        .grantPermissions(request.requestedPermissions[i]);
                // storage is one permission group: allowing writes allows reads
                if (request.requestedPermissions[i].equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    shadowOf(RuntimeEnvironment.getApplication())
                            .grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
                }
            }
            results[i] = allowPermissions ? PackageManager.PERMISSION_GRANTED
                    : PackageManager.PERMISSION_DENIED;
        }
        // the request is answered once: Robolectric keeps the last one until another comes
        ReflectionHelpers.setField(shadowOf(activity), "lastRequestedPermission", null);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                results);
    }

    /** Lets the app run until done (a download server's answer has arrived), five seconds at most. */
    public void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            settle();
        }
    }

    public View find(String idName) {
        Activity activity = top();
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = id == 0 ? null : activity.getWindow().getDecorView().findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + activity);
        }
        return view;
    }

    public Activity tap(String idName) {
        find(idName).performClick();
        return settle();
    }

    /** Taps the link with the given text inside a text view. */
    public Activity link(String idName, String text) {
        TextView view = (TextView) find(idName);
        Spanned spanned = (Spanned) view.getText();
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            String linked = spanned.subSequence(spanned.getSpanStart(span),
                    spanned.getSpanEnd(span)).toString();
            if (linked.equals(text)) {
                span.onClick(view);
                return settle();
            }
        }
        throw new IllegalArgumentException("no link " + text + " in " + idName);
    }

    public Activity type(String idName, String text) {
        ((EditText) find(idName)).setText(text);
        return settle();
    }

    /**
     * The user picks this picture in the gallery the app opened: it is copied into the device's
     * Pictures folder and handed back as its media item.
     */
    public Activity pick(String path) throws IOException {
        File picture = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), new File(path).getName());
        picture.getParentFile().mkdirs();
        Files.copy(new File(path).toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        long id;
        try (android.database.Cursor cursor = top().getContentResolver().query(images,
                new String[]{"_id"}, "_data=?", new String[]{picture.getPath()}, null)) {
            cursor.moveToFirst();
            id = cursor.getLong(0);
        }
        shadowOf(top()).callOnActivityResult(outsideRequest, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(images, id)));
        return settle();
    }

    /** Another part of the app sends this local broadcast (the rating dialog's "enter_feedback"). */
    public Activity broadcast(String action) {
        LocalBroadcastManager.getInstance(top()).sendBroadcast(new Intent(action));
        return settle();
    }

    /** Presses the back key. */
    public Activity back() {
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return settle();
    }

    /** The activity in front and its visible texts, each with its view's id name. */
    public String describe() {
        Activity activity = top();
        if (activity == null) {
            return "(the app is closed)\n";
        }
        StringBuilder out = new StringBuilder(activity.getClass().getName()).append('\n');
        describe(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = view.getId() > 0 ? idName(view) : null;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(name == null ? "-" : name).append(": ")
                    .append(((TextView) view).getText()).append('\n');
        } else if (name != null && view.isClickable()) {
            out.append("  ").append(name).append(" [").append(view.getClass().getSimpleName())
                    .append("]\n");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
            }
        }
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Writes a PNG of the screen in front. */
    public void screenshot(String path) throws Exception {
        View root = top().getWindow().getDecorView();
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
