/*
 * Reads the response body of the sticker update check for the OkGo callback: convertResponse
 * copies the whole body, then turns it into UTF-8 text.
 */
package com.ss.camera;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Receives the answer to the camera screen's daily sticker update check.
 */
public class StickerRequestCallback extends com.lzy.okgo.callback.AbsCallback<String> {
    private final MainActivity activity;

    public StickerRequestCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public String convertResponse(InputStream body) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = body.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        // Decoding only once all bytes are in keeps a UTF-8 character split across two 4096-byte
        // reads whole.
        return out.toString("UTF-8");
    }
}
