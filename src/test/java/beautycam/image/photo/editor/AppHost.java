package beautycam.image.photo.editor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SeekBar;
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
import java.util.concurrent.TimeUnit;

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
            // a screen that one further down started while this one closes (it started none for a
            // result) comes once the closing screens are gone, as the system removes them first
            boolean behind = activity.isFinishing() && task.size() > 1
                    && !ReflectionHelpers.<Boolean>getField(activity, "mStartedActivity");
            ShadowActivity.IntentForResult started = behind ? null : shadow.getNextStartedActivityForResult();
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
        // the request is answered once: Robolectric keeps the last one until another comes, and
        // the activity its pending state, which would answer every later request empty at once
        ReflectionHelpers.setField(shadowOf(activity), "lastRequestedPermission", null);
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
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

    /** The windows of the activity in front, its dialogs and pop-ups first, its own window last. */
    public List<View> windows() {
        View decor = top().getWindow().getDecorView();
        List<View> windows = new ArrayList<>();
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View root : roots) {
            Context context = root.getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (root != decor && context == top() && root.getVisibility() == View.VISIBLE) {
                windows.add(0, root);
            }
        }
        windows.add(decor);
        return windows;
    }

    /** The view with that id name in the window in front (else in a window behind it). */
    public View find(String idName) {
        View view = lookUp(idName, null);
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + top());
        }
        return view;
    }

    /** The shown view with that id name (text null) or showing that text, front window first. */
    private View lookUp(String idName, String text) {
        int id = text != null ? 0 : top().getResources().getIdentifier(idName, "id", top().getPackageName());
        for (View window : windows()) {
            View view = text != null ? withText(window, text) : id == 0 ? null : window.findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && target(view) != null) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The n-th (from 1) of the views sharing that id, a list's or grid's n-th item scrolled into sight. */
    public View find(String idName, int n) {
        View first = find(idName);
        for (View item = first; item.getParent() instanceof View; item = (View) item.getParent()) {
            if (item.getParent() instanceof RecyclerView) {
                RecyclerView list = (RecyclerView) item.getParent();
                list.scrollToPosition(n - 1);
                settle();
                item = list.findViewHolderForAdapterPosition(n - 1).itemView;
                return item.getId() == first.getId() ? item : item.findViewById(first.getId());
            }
            if (item.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) item.getParent();
                list.setSelection(n - 1);
                settle();
                item = list.getChildAt(n - 1 - list.getFirstVisiblePosition());
                return item.getId() == first.getId() ? item : item.findViewById(first.getId());
            }
        }
        List<View> all = new ArrayList<>();
        collect(first.getRootView(), first.getId(), all);
        return all.get(n - 1);
    }

    private static void collect(View view, int id, List<View> all) {
        if (view.getId() == id) {
            all.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), id, all);
        }
    }

    public Activity tap(String idName) {
        return tap(idName, 0);
    }

    /**
     * Taps the view with that id name, else the one showing that text (its n-th, from 1, if n > 0),
     * waiting for a list the app fills in the background: the view, or the item or button holding it.
     */
    public Activity tap(String idOrText, int n) {
        View view = null;
        for (int wait = 0; wait < 20 && view == null; wait++) {
            view = lookUp(idOrText, null) != null ? (n > 0 ? find(idOrText, n) : find(idOrText))
                    : lookUp(null, idOrText);
            if (view == null) {
                settle();
            }
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + idOrText + " on " + top());
        }
        View target = target(view);
        if (target != null && !target.isClickable()) {
            AdapterView<?> list = (AdapterView<?>) target.getParent();
            int position = list.getPositionForView(target);
            list.performItemClick(target, position, list.getItemIdAtPosition(position));
        } else {
            (target == null ? view : target).performClick();
        }
        return settle();
    }

    /** What a tap on the view clicks: it, or the button or list item holding it (null if none). */
    private static View target(View view) {
        for (View v = view; ; v = (View) v.getParent()) {
            if (v.isClickable() || v.getParent() instanceof AdapterView) {
                return v;
            }
            if (!(v.getParent() instanceof View)) {
                return null;
            }
        }
    }

    /** A finger drawn over the view from one point to another (fractions of its width and height). */
    public Activity stroke(String idName, float x1, float y1, float x2, float y2) {
        View view = find(idName);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        for (int step = 0; step <= 11; step++) {
            float f = Math.min(step, 10) / 10f;
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    at[0] + (x1 + (x2 - x1) * f) * view.getWidth(), at[1] + (y1 + (y2 - y1) * f) * view.getHeight(), 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        return settle();
    }

    /** The slider set to that value as a user's finger sets it: a touch at its place on the track. */
    public Activity slide(String idName, int value) {
        SeekBar bar = (SeekBar) find(idName);
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight())
                * (value - bar.getMin()) / (float) (bar.getMax() - bar.getMin());
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(0, 0, action, x, bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
        return settle();
    }

    /** Lets that many seconds pass, frame by frame, on the app's clock and the real one. */
    public Activity await(double seconds) throws InterruptedException {
        for (int frame = 0; frame < seconds * 60; frame++) {
            ShadowLooper.idleMainLooper(17, TimeUnit.MILLISECONDS);
            Thread.sleep(17);
        }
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
        // the key goes to the window in front that takes keys (a dialog, a menu), else the activity
        View front = null;
        for (View window : windows()) {
            int flags = ((android.view.WindowManager.LayoutParams) window.getLayoutParams()).flags;
            front = front != null || (flags & android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0 ? front : window;
        }
        front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return settle();
    }

    /** The activity in front and its visible texts, each with its view's id name, then those of the windows in front. */
    public String describe() {
        Activity activity = top();
        if (activity == null) {
            return "(the app is closed)\n";
        }
        StringBuilder out = new StringBuilder(activity.getClass().getName()).append('\n');
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            out.append(i < windows.size() - 1 ? " in front:\n" : "");
            describe(windows.get(i), out);
        }
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = view.getId() > 0xFFFFFF ? idName(view) : null;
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
        Canvas canvas = new Canvas(bitmap);
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            int[] at = new int[2];
            windows.get(i).getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            windows.get(i).draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
