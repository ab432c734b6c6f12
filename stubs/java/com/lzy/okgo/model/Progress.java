// Stand-in for OkGo's com.lzy.okgo.model.Progress, which no registry serves.
package com.lzy.okgo.model;

/** How far a download is: fraction from 0 to 1. */
public class Progress {
    public float fraction;
}
