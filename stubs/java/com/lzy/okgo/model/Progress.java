// Stand-in for OkGo's com.lzy.okgo.model.Progress, which no registry serves.
package com.lzy.okgo.model;

/** How far a download is: bytes so far and in all (-1 when the server does not say), and that as a fraction from 0 to 1. */
public class Progress {
    public long currentSize;
    public long totalSize;
    public float fraction;
}
