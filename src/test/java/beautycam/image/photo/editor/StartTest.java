/*
 * Checks the first run of the launcher activity: SplashActivity lands on the agreement screen
 * until privacy_start is tapped, and after that on MainActivity, whose preview must have a camera
 * controller. A second launch from a fresh AppHost in the same test goes straight to the camera,
 * so the acceptance outlives the host that made it. The agreement text's two links each open
 * HelpActivity, which loads a local asset page into its WebView and takes the link text as its
 * title.
 */
package beautycam.image.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.ss.camera.MainActivity;
import com.ss.camera.SplashActivity;
import com.ss.camera.privacy.PrivacyActivity;
import com.ss.camera.privacy.HelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstStartShowsTheAgreementAndStartOpensTheCamera() {
        AppHost host = new AppHost();
        Activity screen = host.launch(SplashActivity.class);
        assertTrue(screen instanceof PrivacyActivity);
        assertEquals("By tapping Start you agree to our Terms of Service and Privacy Policy.",
                ((TextView) host.find("privacy_text")).getText().toString());

        screen = host.tap("privacy_start");
        assertTrue(screen instanceof MainActivity);
        // A non-null cameraController shows the camera was set up once the agreement was accepted.
        assertNotNull(((MainActivity) screen).preview.cameraController);
    }

    @Test
    public void secondStartGoesStraightToTheCamera() {
        AppHost first = new AppHost();
        first.launch(SplashActivity.class);
        first.tap("privacy_start");

        // A new host launch, with the acceptance from the first host still in effect.
        Activity screen = new AppHost().launch(SplashActivity.class);
        assertTrue(screen instanceof MainActivity);
    }

    @Test
    public void aLinkInTheAgreementOpensItsPage() {
        AppHost host = new AppHost();
        host.launch(SplashActivity.class);
        Activity page = host.link("privacy_text", "Privacy Policy");
        assertTrue(page instanceof HelpActivity);
        WebView web = (WebView) host.find("webview");
        assertEquals("file:///android_asset/privacy.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("Privacy Policy", page.getTitle().toString());

        // Back returns to the agreement screen, so the second link is followed from the same
        // screen.
        assertTrue(host.back() instanceof PrivacyActivity);
        assertTrue(host.link("privacy_text", "Terms of Service") instanceof HelpActivity);
        assertEquals("file:///android_asset/terms.html",
                shadowOf((WebView) host.find("webview")).getLastLoadedUrl());
    }
}
