package com.lanbetec.editimagesingleselector.utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

public class DateUtils {

    /** The day of an image's time (milliseconds), written as the device writes dates. */
    public static String getImageTime(Context context, long time) {
        return DateFormat.getDateFormat(context).format(new Date(time));
    }
}
