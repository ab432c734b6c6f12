package beautycam.image.photo.editor;

import com.ss.camera.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example: launches the app's launcher activity in its host and runs the user actions
 * of -Dscript (";" between them): "tap ID", "link ID TEXT", "type ID TEXT", "back", "deny" (the
 * next permission requests are refused). It prints each screen it lands on and writes a PNG of
 * the last one to target/start-example.png. Not run by the plain test command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    @Test
    public void run() throws Exception {
        AppHost host = new AppHost();
        host.launch(SplashActivity.class);
        System.out.print(host.describe());
        for (String action : System.getProperty("script", "").split(";")) {
            String[] words = action.trim().split(" ", 3);
            switch (words[0]) {
                case "":
                    continue;
                case "tap":
                    host.tap(words[1]);
                    break;
                case "link":
                    host.link(words[1], words[2]);
                    break;
                case "type":
                    host.type(words[1], words.length > 2 ? words[2] : "");
                    break;
                case "back":
                    host.back();
                    break;
                case "deny":
                    host.allowPermissions = false;
                    continue;
                default:
                    throw new IllegalArgumentException("unknown action " + action);
            }
            System.out.println("> " + action.trim());
            System.out.print(host.describe());
        }
        if (host.top() != null) {
            host.screenshot("target/start-example.png");
            System.out.println("screenshot: target/start-example.png");
        }
    }
}
