package beautycam.image.photo.editor;

import beautycam.host.DownloadServer;
import beautycam.host.FeedbackServer;
import beautycam.host.StickerServer;

import com.ss.camera.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example: launches the app's launcher activity in its host and runs the user actions
 * of -Dscript (";" between them): "tap ID" or "tap TEXT", "tap ID N" (the N-th of a list's items),
 * "stroke ID X1 Y1 X2 Y2" (fractions of the view's size), "slide ID VALUE", "wait SECONDS",
 * "link ID TEXT", "type ID TEXT", "back", "deny" (the
 * next permission requests are refused), "pick FILE" (the picture chosen in the gallery the app
 * opened), "broadcast ACTION" (a local broadcast from another part of the app). It prints each
 * screen it lands on (with a dialog or pop-up in front) and writes a PNG of the last one to
 * target/start-example.png, and lists the photos on the device (DCIM, Pictures, the app's own
 * folder) and what the feedback server (a stand-in on loopback, holding the
 * reply -Dfeedback.reply if given) received; the home page's sticker packs come from the sticker
 * server's stand-in, each filter pack the app asks for from the download server's stand-in (the
 * LUTs invert and sepia; the Halo pack a glow). The cameras see -Dcamera.image (else
 * src/test/resources/camera-input.png). Not run by the plain test command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    @Test
    public void run() throws Exception {
        FeedbackServer feedback = FeedbackServer.start();
        if (System.getProperty("feedback.reply") != null) {
            feedback.reply(System.getProperty("feedback.reply"));
        }
        StickerServer stickers = StickerServer.start();
        DownloadServer packs = DownloadServer.start();
        java.util.Map<String, byte[]> luts = new java.util.TreeMap<>();
        luts.put("invert.png", EditorTest.invertLut());
        luts.put("sepia.png", java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/test/resources/lut-sepia.png")));
        // the camera's packs (the filter shop's), then the editor's Art
        for (String pack : new String[]{"outside_r", "blackwhite", "life", "portrait_b", "portrait_m", "seaside_a",
                "foodie_a", "stilllife_c", "architecture_m", "outside_v", "season", "filter_art"}) {
            packs.serve("/filter/" + pack + ".zip", DownloadServer.zip(luts));
        }
        // the editor's Halo pack: light laid over the photo
        packs.serve("/filter/filter_halo.zip", DownloadServer.zip(java.util.Collections.singletonMap("glow.png",
                java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/test/resources/halo-glow.png")))));
        AppHost host = new AppHost();
        host.launch(SplashActivity.class);
        System.out.print(host.describe());
        for (String action : System.getProperty("script", "").split(";")) {
            String[] words = action.trim().split(" ", 3);
            String[] numbers = action.trim().split(" ");
            switch (words[0]) {
                case "":
                    continue;
                case "tap":
                    String target = action.trim().substring(4);
                    if (target.matches("\\S+ \\d+")) {
                        host.tap(words[1], Integer.parseInt(words[2]));
                    } else {
                        host.tap(target, 0);
                    }
                    break;
                case "stroke":
                    host.stroke(words[1], Float.parseFloat(numbers[2]), Float.parseFloat(numbers[3]),
                            Float.parseFloat(numbers[4]), Float.parseFloat(numbers[5]));
                    break;
                case "slide":
                    host.slide(words[1], Integer.parseInt(words[2]));
                    break;
                case "wait":
                    host.await(Double.parseDouble(words[1]));
                    break;
                case "link":
                    host.link(words[1], words[2]);
                    break;
                case "type":
                    host.type(words[1], words.length > 2 ? words[2] : "");
                    break;
                case "pick":
                    host.pick(words[1]);
                    break;
                case "broadcast":
                    host.broadcast(words[1]);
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
        for (String folder : new String[]{"DCIM", "Pictures"}) {
            printPhotos(android.os.Environment.getExternalStoragePublicDirectory(folder));
        }
        printPhotos(org.robolectric.RuntimeEnvironment.getApplication().getExternalFilesDir(null));
        for (String post : feedback.posts) {
            org.json.JSONObject fields = new org.json.JSONObject(post);
            if (fields.has("image")) {
                fields.put("image", fields.getString("image").length() + " Base64 characters");
            }
            System.out.println("feedback server received: " + fields);
        }
        feedback.stop();
        stickers.stop();
        packs.stop();
        if (host.top() != null) {
            host.screenshot("target/start-example.png");
            System.out.println("screenshot: target/start-example.png");
        }
    }

    /** The photos the app saved on the device, with their sizes. */
    private static void printPhotos(java.io.File folder) {
        java.io.File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        java.util.Arrays.sort(files);
        for (java.io.File file : files) {
            if (file.isDirectory()) {
                printPhotos(file);
                continue;
            }
            android.graphics.BitmapFactory.Options size = new android.graphics.BitmapFactory.Options();
            size.inJustDecodeBounds = true;
            android.graphics.BitmapFactory.decodeFile(file.getPath(), size);
            System.out.println("saved: " + file.getPath() + " "
                    + (size.outWidth > 0 ? size.outWidth + "x" + size.outHeight : file.length() + " bytes"));
        }
    }
}
