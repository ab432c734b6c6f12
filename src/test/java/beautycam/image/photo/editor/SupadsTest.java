/*
 * Tests two static hooks of the ad module's MainActivity and its about screen. A bare Page
 * activity supplies a hidden ImageView and FrameLayout with fixed ids. setupForVipIcon and
 * setupForVipBanner must make both visible, give the icon a drawable and the banner a background,
 * and open PrimeActivity on click. The about test checks the app name and version, then follows
 * each entry to its screen and back, with a FeedbackServer running for the feedback screen. Its
 * finally block stops the server and clears the feedback.host property even if an assertion fails.
 */
package beautycam.image.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import beautycam.host.FeedbackServer;

import com.dorderix.supads.activity.AboutActivity;
import com.dorderix.supads.activity.MainActivity;
import com.ss.camera.billing.PrimeActivity;
import com.ss.camera.feedback.CameraFeedBackMoreActivity;
import com.ss.camera.privacy.HelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ad module's hooks: the VIP icon and banner, and the about screen. */
@RunWith(RobolectricTestRunner.class)
public class SupadsTest {
    private final AppHost host = new AppHost();

    /** A page with a hidden icon and banner place, as the home page has. */
    public static class Page extends Activity {
        /**
         * Ids are set in code because the page has no layout; the hooks look the views up under
         * root by these values.
         */
        static final int ICON = 1001;
        static final int BANNER = 1002;
        /**
         * Kept so the test can pass the page's view tree to the hooks.
         */
        FrameLayout root;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            root = new FrameLayout(this);
            ImageView icon = new ImageView(this);
            icon.setId(ICON);
            // Both views start GONE, so VISIBLE afterwards can only come from the hooks.
            icon.setVisibility(View.GONE);
            FrameLayout banner = new FrameLayout(this);
            banner.setId(BANNER);
            banner.setVisibility(View.GONE);
            root.addView(icon);
            root.addView(banner);
            setContentView(root);
        }
    }

    @Test
    public void theVipIconAndBannerShowAndOpenThePrimeScreen() {
        Page page = (Page) host.launch(Page.class);
        MainActivity.setupForVipIcon(page.root, Page.ICON);
        MainActivity.setupForVipBanner(page.root, Page.BANNER);
        ImageView icon = page.findViewById(Page.ICON);
        View banner = page.findViewById(Page.BANNER);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertNotNull(icon.getDrawable());
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertNotNull(banner.getBackground());

        icon.performClick();
        assertTrue(host.settle() instanceof PrimeActivity);
        // close is tapped on the prime screen before the banner click, and the banner must then
        // open PrimeActivity again.
        host.tap("close");
        banner.performClick();
        assertTrue(host.settle() instanceof PrimeActivity);
    }

    @Test
    public void theAboutScreenShowsTheAppAndOpensItsPages() throws Exception {
        FeedbackServer server = FeedbackServer.start();
        try {
            host.launch(AboutActivity.class);
            assertEquals("Beauty Camera", ((TextView) host.find("about_app_name")).getText().toString());
            assertEquals("Version 1.0", ((TextView) host.find("about_version")).getText().toString());
            // Privacy and terms each open HelpActivity with a local asset page; back returns to
            // the about screen between them.
            assertTrue(host.tap("about_privacy") instanceof HelpActivity);
            assertEquals("file:///android_asset/privacy.html", shadowOf((WebView) host.find("webview")).getLastLoadedUrl());
            host.back();
            host.tap("about_terms");
            assertEquals("file:///android_asset/terms.html", shadowOf((WebView) host.find("webview")).getLastLoadedUrl());
            host.back();
            assertTrue(host.tap("about_feedback") instanceof CameraFeedBackMoreActivity);
            // Back from the feedback screen lands on the about screen again.
            assertTrue(host.back() instanceof AboutActivity);
            host.tap("about_back");
            // about_back closes the about screen, and host.top() then returns null.
            assertNull(host.top());
        } finally {
            server.stop();
            System.clearProperty("feedback.host");
        }
    }
}
