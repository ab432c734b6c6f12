package com.ss.camera;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Listens to the microphone through an AudioRecord and reports each buffer's mean level to its
 * listener, from a background thread (the camera's "noise" hands-free capture).
 */
public class AudioNoiseController {

    /** Receives the microphone level. */
    public interface AudioLevelListener {
        /** The mean absolute 16-bit sample value of the last buffer (0 to 32767). Called off the UI thread. */
        void onAudioLevelChanged(int level);
    }

    private static final int SAMPLE_RATE = 8000;

    private final AudioLevelListener listener;
    private volatile boolean running;
    private AudioRecord audioRecord;
    private int bufferSize;
    private Thread thread;

    public AudioNoiseController(AudioLevelListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the microphone. Returns false when it cannot be used (no permission, busy, or no
     * device); then the caller releases this controller.
     */
    public boolean initialize() {
        try {
            bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            if (bufferSize <= 0) {
                return false;
            }
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            return audioRecord.getState() == AudioRecord.STATE_INITIALIZED;
        } catch (Exception e) {
            return false;
        }
    }

    /** Starts recording and reporting levels; does nothing unless initialize() succeeded. */
    public void start() {
        if (audioRecord == null || audioRecord.getState() != AudioRecord.STATE_INITIALIZED || thread != null) {
            return;
        }
        final AudioRecord record = audioRecord;
        final short[] buffer = new short[bufferSize];
        // the time one full buffer takes to record
        final long bufferMillis = Math.max(10L, 1000L * bufferSize / SAMPLE_RATE);
        try {
            record.startRecording();
        } catch (Exception e) {
            return;
        }
        running = true;
        thread = new Thread() {
            @Override
            public void run() {
                while (running) {
                    long start = System.currentTimeMillis();
                    int read;
                    try {
                        read = record.read(buffer, 0, buffer.length);
                    } catch (Exception e) {
                        break;
                    }
                    if (read > 0 && running) {
                        long sum = 0;
                        for (int i = 0; i < read; i++) {
                            sum += Math.abs(buffer[i]);
                        }
                        listener.onAudioLevelChanged((int) (sum / read));
                    }
                    // read() normally blocks for a buffer; this keeps a non-blocking recorder
                    // from spinning
                    long left = bufferMillis - (System.currentTimeMillis() - start);
                    if (left > 0 && running) {
                        try {
                            Thread.sleep(left);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
                releaseRecord(record);
            }
        };
        thread.start();
    }

    /**
     * Stops listening and frees the microphone. With waitUntilDone the call returns only once the
     * recording thread has ended; otherwise that thread frees the microphone when it ends.
     */
    public void release(boolean waitUntilDone) {
        running = false;
        Thread current = thread;
        thread = null;
        if (current == null) {
            // never started: nothing else owns the recorder
            if (audioRecord != null) {
                releaseRecord(audioRecord);
            }
        } else if (waitUntilDone) {
            try {
                current.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        audioRecord = null;
    }

    private static void releaseRecord(AudioRecord record) {
        try {
            if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                record.stop();
            }
        } catch (Exception e) {
        }
        try {
            record.release();
        } catch (Exception e) {
        }
    }
}
