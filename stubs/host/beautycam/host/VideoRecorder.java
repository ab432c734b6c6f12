// Stand-in for the device's video recorder (android.media.MediaRecorder) under Robolectric, whose
// own shadow writes nothing: on stop it writes a real H.264 MP4 of what the camera sees.
package beautycam.host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * The film is the camera's input image at the video size the app set, one frame for each second
 * recorded (at least one), at one frame a second; paused time is not recorded.
 */
@Implements(MediaRecorder.class)
public class VideoRecorder extends ShadowMediaRecorder {
    private long recordedMillis;
    private long startedAt = -1;

    @Implementation
    @Override
    protected void start() {
        super.start();
        startedAt = SystemClock.uptimeMillis();
    }

    @Implementation
    protected void pause() {
        recordedMillis += SystemClock.uptimeMillis() - startedAt;
        startedAt = -1;
    }

    @Implementation
    protected void resume() {
        startedAt = SystemClock.uptimeMillis();
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        if (startedAt >= 0) {
            recordedMillis += SystemClock.uptimeMillis() - startedAt;
        }
        try {
            write(new File(getOutputPath()), getVideoWidth(), getVideoHeight(), (int) Math.max(1, recordedMillis / 1000));
        } catch (IOException e) {
            throw new IllegalStateException("cannot write the video " + getOutputPath(), e);
        }
    }

    private static void write(File file, int width, int height, int frames) throws IOException {
        Bitmap input = BitmapFactory.decodeFile(CameraDevice.inputImage);
        Bitmap frame = Bitmap.createScaledBitmap(input, width & ~1, height & ~1, true);
        Picture picture = Picture.create(frame.getWidth(), frame.getHeight(), ColorSpace.RGB);
        byte[] rgb = picture.getPlaneData(0);
        int[] pixels = new int[frame.getWidth() * frame.getHeight()];
        frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            // jcodec keeps samples as signed bytes, 0 at mid grey
            rgb[3 * i] = (byte) (((pixels[i] >> 16) & 0xff) - 128);
            rgb[3 * i + 1] = (byte) (((pixels[i] >> 8) & 0xff) - 128);
            rgb[3 * i + 2] = (byte) ((pixels[i] & 0xff) - 128);
        }
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file, 1);
        for (int i = 0; i < frames; i++) {
            encoder.encodeNativeFrame(picture);
        }
        encoder.finish();
    }
}
