package com.ss.camera;

/** Readable messages for camera settings shown on the camera screen. */
public class MessageHelper {

    /** The message for a flash value: "flash_off" gives "Flash Off", "flash_torch" gives "Torch". */
    public static String getFlashMessage(String flashValue) {
        if (flashValue == null) {
            return "";
        }
        switch (flashValue) {
            case "flash_off":
                return "Flash Off";
            case "flash_auto":
                return "Flash Auto";
            case "flash_on":
                return "Flash On";
            case "flash_torch":
                return "Torch";
            case "flash_red_eye":
                return "Red-eye Reduction";
            default:
                return flashValue;
        }
    }
}
