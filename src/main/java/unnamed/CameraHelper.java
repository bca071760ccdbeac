package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tilt control: reads the phone's accelerometer and, while tilt control is on (setLeftSlider)
 * and a listener is set, reports the tilt as pitch (x) and roll (y) in m/s².
 */
public class CameraHelper implements SensorEventListener {

    public interface DataListener {
        void onTilt(float pitch, float roll);
    }

    public DataListener dataListener = null;
    private boolean enabled = false;

    public CameraHelper(Context context) {
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = manager == null ? null : manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public void setLeftSlider(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        DataListener l = dataListener;
        if (enabled && l != null) l.onTilt(event.values[0], event.values[1]);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
