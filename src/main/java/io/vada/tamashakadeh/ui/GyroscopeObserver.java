/*
 * Turns gyroscope rotation rates into two tilt angles and feeds them as scroll offsets to
 * registered PanoramaImageView instances. register starts listening and resets the state. Each
 * event adds rate times elapsed time to the angle of the dominant axis. Views of the matching
 * orientation then receive that angle divided by maxOffset, a value from -1 to 1.
 * setMaxRotateRadian should be called before events arrive, since every offset is divided by it.
 */
package io.vada.tamashakadeh.ui;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.LinearLayout;

import java.util.LinkedList;

public class GyroscopeObserver implements SensorEventListener {
    /**
     * The newest registration comes first; null and duplicate views are never added.
     */
    private LinkedList<PanoramaImageView> views = new LinkedList<>();
    private long lastTimestamp;
    private double accumulatedX;
    private double maxOffset;
    private double accumulatedY;
    private SensorManager sensorManager;

    /** The device tilt (radians) that scrolls a panorama view to its edge. */
    public void setMaxRotateRadian(double maxRotateRadian) {
        maxOffset = maxRotateRadian;
    }

    public void register(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        // On a device without a gyroscope no listener is registered, so the views never move.
        if (gyroscope != null)
            sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_FASTEST);
        lastTimestamp = 0;
        accumulatedX = accumulatedY = 0;
    }

    public void unregister() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Nothing to do here
    }

    // Set the panoramImageViews to control
    void registerView(PanoramaImageView v) {
        if(v == null || views.contains(v))
            return;

        views.addFirst(v);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The first event after register only records its time, because there is no earlier
        // timestamp to measure elapsed time against.
        if (lastTimestamp == 0) {
            lastTimestamp = event.timestamp;
            return;
        }
        float omegaMagnitude0, omegaMagnitude1, omegaMagnitude2;

        omegaMagnitude0 = Math.abs(event.values[0]);
        omegaMagnitude1 = Math.abs(event.values[1]);
        omegaMagnitude2 = Math.abs(event.values[2]);


        // Only a clearly dominant axis counts: rates (0.1, 0.5, 0.2) give 0.5 > 0.3, so rotation
        // about y scrolls the horizontal views. When no axis dominates, nothing is added and that
        // interval is lost, because the timestamp still advances below.
        if(omegaMagnitude1 > omegaMagnitude0 + omegaMagnitude2) {
            // calculate the angle that was turned by and change accu value accordingly
            float dT = (event.timestamp - lastTimestamp) * 1e-9f;
            accumulatedX += event.values[1] * dT;

            // Check bounds. Stop at end of images.
            if (accumulatedX > maxOffset) {
                accumulatedX = maxOffset;
            } else if (accumulatedX < -1.0 * maxOffset) {
                accumulatedX = -1.0 * maxOffset;
            } else {
                // update the views
                for (PanoramaImageView v : views) {
                    if (v == null || v.getOrientation() != LinearLayout.HORIZONTAL)
                        continue;

                    v.updateOffset((float) (accumulatedX / maxOffset));
                }
            }
        } else if(omegaMagnitude0 > omegaMagnitude1 + omegaMagnitude2) {
            // calculate the angle that was turned by and change accu value accordingly
            float dT = (event.timestamp - lastTimestamp) * 1e-9f;
            accumulatedY += event.values[0] * dT;

            // Check bounds. Stop at end of images.
            if (accumulatedY > maxOffset) {
                accumulatedY = maxOffset;
            } else if (accumulatedY < -1.0 * maxOffset) {
                accumulatedY = -1.0 * maxOffset;
            } else {
                // update the views
                for (PanoramaImageView v : views) {
                    if (v == null || v.getOrientation() != LinearLayout.VERTICAL)
                        continue;

                    v.updateOffset((float) (accumulatedY / maxOffset));
                }
            }
        }

        lastTimestamp = event.timestamp;
    }
}
