// Stand-in for what the device's microphone hears under Robolectric: a sound level for the app's
// AudioRecord readers, and words for the speech recogniser (Robolectric's SpeechRecognizer shadow).
package beautycam.host;

import android.os.Bundle;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import static org.robolectric.Shadows.shadowOf;

/** A test sets the level of the sound around the device, or says words to the recogniser listening. */
public final class Microphone implements ShadowAudioRecord.AudioRecordSource {
    /** The loudness now: each sample swings this far either side of silence (0 to 32767). */
    public static volatile int level;
    private static int reads;

    private Microphone() {
    }

    /** Connects the microphone to every AudioRecord; the host calls it before the app starts. */
    public static void install() {
        level = 0;
        reads = 0;
        ShadowAudioRecord.setSource(new Microphone());
    }

    @Override
    public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
        for (int i = 0; i < sizeInShorts; i++) {
            audioData[offsetInShorts + i] = (short) (i % 2 == 0 ? level : -level);
        }
        synchronized (Microphone.class) {
            reads++;
            Microphone.class.notifyAll();
        }
        return sizeInShorts;
    }

    /** Sets the loudness and waits until the app has read a buffer of it (at most 5 s). */
    public static void hear(int newLevel) throws InterruptedException {
        level = newLevel;
        synchronized (Microphone.class) {
            int until = reads + 1;
            long end = System.nanoTime() + 5_000_000_000L;
            while (reads < until && System.nanoTime() < end) {
                Microphone.class.wait(100);
            }
        }
    }

    /** The words reach the recogniser that listens now, as its recognition results. */
    public static void say(String... words) {
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words)));
        ShadowSpeechRecognizer shadow = shadowOf(recognizer);
        shadow.triggerOnResults(results);
    }
}
