package com.ss.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/** Follows the device's motion sensor while a shot needs it; isListening is true while registered. */
public class MotionSensorListener implements SensorEventListener {
    public final SensorManager sensorManager;
    public boolean isListening;
    /** Time stamp of the last sensor event, in nanoseconds; 0 when none since the last start. */
    public long lastEventTime;

    public MotionSensorListener(Context context) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        lastEventTime = event.timestamp;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // accuracy changes need no handling: every event is taken as it comes
    }
}
