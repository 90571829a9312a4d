/*
 * Passes gyroscope readings to a ShakeListener. The constructor looks up the default gyroscope.
 * start and stop register and unregister this object at game rate, and onSensorChanged forwards
 * two axis values. When there is no sensor service or no gyroscope, start and stop do nothing.
 */
package net.fenrezo.android.extension.component;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {

    private SensorManager sensorManager;
    private Sensor sensor;

    private ShakeListener listener;

    public Context context;

    public ShakeDetector(Context context) {
        this.context = context;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        }

    }

    public void setListener(ShakeListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        if (sensor != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        if (listener != null) {
            // Argument order matters: values[1] is passed as direction and values[0] as intensity.
            listener.onShake(y, x);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public interface ShakeListener {
        void onShake(float direction, float intense);
    }
}
