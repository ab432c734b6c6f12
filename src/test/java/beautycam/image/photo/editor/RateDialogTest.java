/*
 * Drives the app's rating dialog from the share screen and the camera screen, then reads which
 * dialog Robolectric last showed and where each tap led. Each test launches screens through
 * AppHost and taps dialog views by id. It then checks the dialog's visibility, the intents
 * recorded in host.outside, local broadcasts or the default shared preferences. Preference keys
 * seeded before a launch decide whether the dialog is due. The share-screen launches pass a
 * picture path these tests never write, because only the dialog is examined.
 */
package beautycam.image.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.base.common.ShareActivity;
import com.base.common.UI.RateStar.RateStarDialog;
import com.ss.camera.SplashActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The rating dialog: when the share screen and the camera screen show it, and where each choice ends. */
@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own AppHost.
     */
    private final AppHost host = new AppHost();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Holds the save counters and last-shown time that decide when the dialog is due; tests seed
     * them before launching.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** Opens the share screen as a tool does after saving; returns the rate dialog it showed, or null. */
    private Dialog save() {
        // Clearing the shadow's record first keeps a dialog left from an earlier save from being
        // taken for one this launch showed.
        ShadowDialog.reset();
        host.launch(new Intent(app, ShareActivity.class).putExtra("extra_output", "/none.jpg"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that exists but is not showing counts as none, so callers can use assertNull.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Taps a view in the dialog and waits out its animations. */
    private void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Runs main-looper tasks queued up to two seconds ahead, so delayed closing steps finish
        // before the test looks.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        host.settle();
    }

    @Test
    public void theFirstSaveAsksForARatingAndFiveStarsOpenTheStorePage() {
        host.launch(new Intent(app, ShareActivity.class).putExtra("extra_output", "/none.jpg"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With key_first_save never set, the very first launch shows the dialog at once.
        assertTrue(dialog.isShowing());
        tap(dialog, R.id.rate_star_5);
        assertFalse(dialog.isShowing());
        Intent store = host.outside.get(host.outside.size() - 1);
        assertEquals("market://details?id=beautycam.image.photo.editor", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
    }

    @Test
    public void fewerStarsAskForFeedbackWhichTheFeedbackButtonSends() {
        final List<String> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter("enter_feedback"));
        host.launch(new Intent(app, ShareActivity.class).putExtra("extra_output", "/none.jpg"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog, R.id.rate_star_3);
        // Three stars keep the dialog open and turn the entra button into the feedback button,
        // instead of leaving the app.
        assertTrue(dialog.isShowing());
        assertEquals("Send feedback", ((TextView) dialog.findViewById(R.id.entra)).getText().toString());
        tap(dialog, R.id.entra);
        assertEquals("enter_feedback", heard.get(0));
        assertFalse(dialog.isShowing());
        // An empty host.outside shows the feedback route sent nothing out of the app, unlike the
        // five-star route.
        assertTrue(host.outside.isEmpty());
    }

    @Test
    public void noThanksBackAndCancelCloseTheDialog() {
        Activity share = host.launch(new Intent(app, ShareActivity.class).putExtra("extra_output", "/none.jpg"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog, R.id.rate_star_1);
        // After a one-star tap, the never button still closes the dialog.
        tap(dialog, R.id.never);
        assertFalse(dialog.isShowing());

        // from the settings' "rate us", which sets dontAskAgain; each way out resets it
        RateStarDialog.dontAskAgain = true;
        RateStarDialog.show(share);
        dialog = ShadowDialog.getLatestDialog();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        assertFalse(RateStarDialog.dontAskAgain);

        RateStarDialog.dontAskAgain = true;
        RateStarDialog.show(share);
        // Dialog.cancel delivers its cancel callback through a message, so settle runs that
        // callback before dontAskAgain is read.
        ShadowDialog.getLatestDialog().cancel();
        host.settle();
        assertFalse(RateStarDialog.dontAskAgain);
        assertTrue(host.outside.isEmpty());
    }

    @Test
    public void laterTheRatingIsDueAfterFiveSavesTwoDaysApartUntilRated() {
        // Marking the first save as done skips the first-save prompt, so only the counted schedule
        // is left to decide.
        prefs.edit().putBoolean("key_first_save", false).apply();
        // With i running from 1 to 4, the first four saves show nothing.
        for (int i = 1; i < 5; i++) {
            assertNull(save());
        }
        Dialog fifth = save();
        assertNotNull(fifth);
        fifth.dismiss();
        // asked just now: not again for two days
        assertNull(save());
        // 49 * 3600 * 1000 = 176,400,000 ms, or 49 hours, just past the two-day wait, so the next
        // save is due again.
        prefs.edit().putLong("key_show_rate_star_dialog_time", System.currentTimeMillis() - 49 * 3600 * 1000L).apply();
        Dialog later = save();
        assertNotNull(later);
        // rated: never again
        tap(later, R.id.rate_star_5);
        // A zero time puts the two-day wait long past, so the null that follows comes from the
        // rating alone.
        prefs.edit().putLong("key_show_rate_star_dialog_time", 0).apply();
        assertNull(save());
    }

    @Test
    public void theTenthTapOnTheGalleryButtonAsksForARating() {
        // Nine past taps make the next tap the tenth, and the counter then reads 10.
        prefs.edit().putInt("key_count_click_gallery", 9).apply();
        host.launch(SplashActivity.class);
        host.tap("privacy_start");
        // Reset after the start screen, so only a dialog raised by the gallery tap counts.
        ShadowDialog.reset();
        host.tap("gallery");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(10, prefs.getInt("key_count_click_gallery", 0));
    }
}
