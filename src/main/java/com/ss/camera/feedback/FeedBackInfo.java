package com.ss.camera.feedback;

/** One feedback message as it is posted to the server, with the device's facts. */
public class FeedBackInfo {
    public String uid;
    public String phoneModel;
    public String androidVersion;
    public String country;
    public String operator;
    public String productName;
    public String productVersion;
    public String productVersionCode;
    public String content;
    public String email;
    /** The attached picture, a Base64 JPEG. */
    public String image;
    /** The attached picture's file name. */
    public String screenshot;
}
