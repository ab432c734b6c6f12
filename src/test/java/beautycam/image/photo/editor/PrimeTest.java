/*
 * Tests the screen listing the paid features, the purchase offer it opens and the purchase itself,
 * driving taps through AppHost and checking which screen each tap leaves on top. TestStore holds
 * the products offered and owned; tests fill it before opening the offer, and clearStore empties
 * it after each test along with the multiple picker's static choice. Results are read from the top
 * screen's default preferences, from local broadcasts and from pay.txt in the files directory.
 */
package beautycam.image.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.billingclient.api.TestStore;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterEffectShopActivity;
import com.collage.photolib.collage.PuzzleActivity;
import com.lanbetec.editimagesingleselector.ImageSingleSelectorActivity;
import com.lanbetec.imageselector.ImageSelectorActivity;
import com.picture.squarephoto.SquarePhotoActivity;
import com.pip.opencvglestest.PIPActivity;
import com.ss.camera.MainActivity;
import com.ss.camera.ShowPrimeFunctionActivity;
import com.ss.camera.billing.PrimeActivity;
import com.ss.camera.billing.PrimeDetailActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The prime features screen, the purchase screen and the purchase through the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PrimeTest {
    private final AppHost host = new AppHost();

    @After
    public void clearStore() {
        // TestStore and selectedImages are reached statically, so without this reset, offers,
        // owned items and picked images would carry into the next test.
        TestStore.clear();
        ImageSelectorActivity.selectedImages.clear();
    }

    private SharedPreferences prefs() {
        // Reads the preferences through the top screen, so a screen must be open when this is
        // called.
        return PreferenceManager.getDefaultSharedPreferences(host.top());
    }

    private String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    private Activity tapItem(String id, int position) {
        ((RecyclerView) host.find(id)).findViewHolderForAdapterPosition(position).itemView.performClick();
        return host.settle();
    }

    @Test
    public void eachFeatureButtonOpensItsTool() {
        host.launch(ShowPrimeFunctionActivity.class);
        // blur and colour splash start by picking the photo
        assertTrue(host.tap("prime_blur_btn") instanceof ImageSingleSelectorActivity);
        assertTrue(host.back() instanceof ShowPrimeFunctionActivity);
        assertTrue(host.tap("prime_splash_btn") instanceof ImageSingleSelectorActivity);
        assertTrue(host.back() instanceof ShowPrimeFunctionActivity);
        assertTrue(host.tap("prime_pip_btn") instanceof PIPActivity);
        host.back();
        // The filter button opens the filter shop and sets both main_filter_more and
        // is_show_filter_item in the preferences.
        assertEquals(FilterEffectShopActivity.class, host.tap("prime_filter_btn").getClass());
        assertTrue(prefs().getBoolean("main_filter_more", false));
        assertTrue(prefs().getBoolean("is_show_filter_item", false));
        host.back();
        assertTrue(host.tap("prime_btn") instanceof PrimeActivity);
        assertTrue(host.tap("close") instanceof ShowPrimeFunctionActivity);
    }

    @Test
    public void collageAndSquareOpenWithThePickedPhotos() throws Exception {
        PickerTest.photo("DCIM/Camera", "a.jpg", 1_600_000_000L);
        PickerTest.photo("DCIM/Camera", "b.jpg", 1_600_000_100L);
        host.launch(ShowPrimeFunctionActivity.class);
        assertTrue(host.tap("prime_collage_btn") instanceof ImageSelectorActivity);
        // Rows 0 and 1 are b and a, newest first; confirming with these two photos opens the
        // collage.
        tapItem("rv_image", 0);
        tapItem("rv_image", 1);
        assertTrue(host.tap("btn_confirm") instanceof PuzzleActivity);

        host.back();
        assertTrue(host.tap("prime_instagram_btn") instanceof ImageSingleSelectorActivity);
        // The square tool takes one photo, so a single tap in the single picker goes straight to
        // it.
        assertTrue(tapItem("rv_image", 1) instanceof SquarePhotoActivity);
    }

    @Test
    public void backOrAnAppliedStoreItemClosesTheFeatures() {
        host.launch(ShowPrimeFunctionActivity.class);
        // The apply_store_emoji broadcast finishes the features screen; with nothing under it, no
        // screen is left on top.
        host.broadcast("apply_store_emoji");
        assertNull(host.top());
        host.launch(ShowPrimeFunctionActivity.class);
        host.tap("back_up");
        assertNull(host.top());
    }

    @Test
    public void theOfferShowsItsPagesDefaultPricesAndDetails() {
        host.launch(ShowPrimeFunctionActivity.class);
        host.tap("prime_btn");
        // With nothing offered through TestStore, these built-in prices show.
        assertEquals("One time paid, forever VIP, $19.9", text("text1"));
        assertEquals("3 days free trial, then $11.9/year", text("text3"));
        assertEquals("More filters", text("banner_text"));
        ((ViewPager) host.find("viewPager")).setCurrentItem(1);
        // Each page of the pager carries its own banner text.
        assertEquals("No ads", text("banner_text"));

        assertTrue(host.tap("detail_text") instanceof PrimeDetailActivity);
        // The details screen loads a bundled HTML asset into the web view.
        assertEquals("file:///android_asset/prime_detail.html",
                shadowOf((WebView) host.find("webview")).getLastLoadedUrl());
        assertTrue(host.back() instanceof PrimeActivity);
        // back does not leave the offer; close does
        assertTrue(host.back() instanceof PrimeActivity);
        assertTrue(host.tap("close") instanceof ShowPrimeFunctionActivity);

        // opened from the splash, close goes on to the camera screen
        prefs().edit().putBoolean("splash_to_prime", true).apply();
        host.tap("prime_btn");
        assertTrue(host.tap("close") instanceof MainActivity);
        assertFalse(prefs().getBoolean("splash_to_prime", true));
    }

    @Test
    public void theOfferRunsOneShimmerHoweverOftenItIsPausedAndResumed() {
        host.launch(ShowPrimeFunctionActivity.class);
        PrimeActivity offer = (PrimeActivity) host.tap("prime_btn");
        // The running animator is read from the shimmerAnimator field by reflection, so it can be
        // compared after the pause.
        android.animation.Animator first = org.robolectric.util.ReflectionHelpers.getField(offer, "shimmerAnimator");
        assertTrue(first.isRunning());
        // something in front for a moment, as a system dialog: paused, not stopped
        host.task.peek().controller.pause().resume();
        // (the host ends an endless animation after two rounds: look before that)
        org.robolectric.shadows.ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        // After the pause and resume, the field holds a different animator and the first one has
        // stopped, so only one shimmer runs.
        assertTrue(org.robolectric.util.ReflectionHelpers.getField(offer, "shimmerAnimator") != first);
        assertFalse(first.isRunning());
    }

    @Test
    public void anUnpaidUserStaysUnpaidAfterThePurchaseFlow() {
        // Prices offered for the one-time product and the yearly subscription replace the built-in
        // ones in the offer's texts.
        TestStore.offer("camera_x_pro_one_time_pay_key", "inapp", "$4.99");
        TestStore.offer("camera_x_pro_subscription_yearly", "subs", "$2.99");
        host.launch(ShowPrimeFunctionActivity.class);
        host.tap("prime_btn");
        assertEquals("One time paid, forever VIP, $4.99", text("text1"));
        assertEquals("3 days free trial, then $2.99/year", text("text3"));
        // The one-time price is also stored under prime_onetimepay_price.
        assertEquals("$4.99", prefs().getString("prime_onetimepay_price", null));

        // Tapping buy with nothing owned leaves the offer open; choosing the year plan and tapping
        // again changes nothing either.
        assertTrue(host.tap("prime") instanceof PrimeActivity);
        host.tap("prime_year");
        host.tap("prime");
        // Neither the prime flag nor pay.txt is written while the store reports nothing owned.
        assertFalse(prefs().contains("is_prime_month"));
        assertFalse(new File(host.top().getFilesDir(), "pay.txt").exists());
    }

    @Test
    public void aPurchaseSetsThePrimeFlagAndTellsTheCamera() throws Exception {
        TestStore.offer("camera_x_pro_one_time_pay_key", "inapp", "$4.99");
        host.launch(ShowPrimeFunctionActivity.class);
        host.tap("prime_btn");
        final int[] told = {0};
        // Counts update_takephoto_btn_state broadcasts; it is registered before buying, so the one
        // the purchase sends is caught.
        LocalBroadcastManager.getInstance(host.top()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told[0]++;
            }
        }, new IntentFilter("update_takephoto_btn_state"));
        assertFalse(prefs().getBoolean("is_prime_month", false));

        // Marking the one-time product as owned makes the next tap on buy complete the purchase.
        TestStore.own("camera_x_pro_one_time_pay_key", "inapp");
        host.tap("prime");
        assertTrue(prefs().getBoolean("is_prime_month", false));
        assertEquals(1, told[0]);
        // pay.txt records the kind of purchase, here one_time_pay.
        assertEquals("one_time_pay",
                new String(Files.readAllBytes(new File(host.top().getFilesDir(), "pay.txt").toPath())));
    }
}
