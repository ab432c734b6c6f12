package com.ss.camera.feedback;

/** One entry of the feedback conversation. */
public class FeedBackMessage {
    public String time;
    public String content;
    /** 0: sent by the user, 1: a reply from the server. */
    public int type;
    public boolean read;
    /** The server's time of a reply, in milliseconds. */
    public long timestamp;
}
