/*
 * Forwards accelerometer readings from the Android sensor service to native code through one
 * shared instance. The constructor gets the sensor manager and default accelerometer from the
 * activity, so AppActivity.mActivity must be set before the first getInstance call.
 * enableAccelerometer registers this listener and disableAccelerometer removes it. Each
 * accelerometer event may have its axes rotated, then goes to the native onSensorChanged with its
 * timestamp.
 */
package com.lanveria.made;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;

public class AppAccelerometer implements SensorEventListener {

    private final static String TAG = "AppAccelerometer";

    // sensor and manager
    private SensorManager mSensorManager = null;
    private Sensor mAccelerometer = null;
    private Sensor mMagneticSensor = null;

    /**
     * True from a successful enableAccelerometer until the next disableAccelerometer, so repeated
     * enable calls register only once.
     */
    private boolean mAccelerometerEnabled;
    private int currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    private static AppAccelerometer mAppAccelerometer = null;

    private static final float MAX_ACCELEROMETER = 9.81F;

    /**
     * get AppAccelerometer instance
     * @return AppAccelerometer instance
     */
    public static AppAccelerometer getInstance() {
        // Creates the instance on the first call; later calls return that same object.
        if (mAppAccelerometer == null) {
            mAppAccelerometer = new AppAccelerometer();
        }
        return mAppAccelerometer;
    }

    public AppAccelerometer() {
        // Dereferences AppActivity.mActivity, so it must already be non-null.
        mSensorManager = (SensorManager) AppActivity.mActivity.getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * forwards accelerometer values to native code
     * @param event sensor event
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only accelerometer events are forwarded; other sensor types fall to default and are
        // ignored.
        switch(event.sensor.getType()) {
        case Sensor.TYPE_ACCELEROMETER:
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            Configuration config = AppActivity.mActivity.getResources().getConfiguration();
            // In portrait on a display turned from its natural orientation, the axes are rotated a
            // quarter turn before forwarding. For example, x=1, y=2 becomes x=2, y=-1.
            if (config.orientation == Configuration.ORIENTATION_PORTRAIT
                    && AppActivity.mActivity.getWindowManager().getDefaultDisplay().getRotation() != Surface.ROTATION_0) {
                // swap the axes in portrait orientation
                float tempX = x;
                x = y;
                y = -tempX;
            }

            // Resolves to the static native overload, whose parameter list differs from this
            // method.
            onSensorChanged(x, y, z, event.timestamp);
            break;

        default:
            break;
        }
    }


    /**
     * disable Accelerometer
     */
    public void disableAccelerometer() {
        if (mSensorManager != null) {
            // Removes this listener from every sensor it was registered for.
            mSensorManager.unregisterListener(this);
            mAccelerometerEnabled = false;
        }
    }

    /**
     * enable Accelerometer
     */
    public void enableAccelerometer() {
        if (mSensorManager != null && !mAccelerometerEnabled) {
            mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
            mAccelerometerEnabled = true;
        }
    }

    /**
     * Implemented in a library that AppActivity's static block loads; timeStamp is
     * SensorEvent.timestamp, in nanoseconds.
     */
    private static native void onSensorChanged(float x, float y, float z, long timeStamp);
}
