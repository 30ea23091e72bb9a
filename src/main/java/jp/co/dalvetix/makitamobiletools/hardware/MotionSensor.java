/*
 * Turns motion sensor readings into smoothed linear acceleration and two orientation estimates for
 * registered listeners. start registers one callback for linear acceleration, accelerometer and
 * magnetic field at game rate, and stop unregisters it. Accelerometer events feed a smoothed
 * gravity vector and a rough tilt estimate, which goes out through
 * onOrientationChangedFromAcceleration. Magnetic events feed a smoothed field vector. Linear
 * acceleration is smoothed and sent to the acceleration listeners. After each event, gravity and
 * field are combined into azimuth, pitch and roll in radians, remapped by axisX and axisY, and
 * sent through onOrientationChanged.
 */
package jp.co.dalvetix.makitamobiletools.hardware;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.HashSet;
import java.util.Set;

public class MotionSensor {
  public interface OnAccelerometerEventListener {
    void onAccelerometerChanged(float x, float y, float z);
  }

  public interface OnOrientationEventListener {
    void onOrientationChanged(float azimuth, float pitch, float roll);

    void onOrientationChangedFromAcceleration(float azimuth, float pitch, float roll);
  }

  /**
   * Listeners are added to and removed from these public sets directly. A HashSet gives no
   * delivery order and holds each listener once.
   */
  public final Set<OnAccelerometerEventListener> onAccelerationEventListeners = new HashSet<>();
  private int axisX = SensorManager.AXIS_X;
  private int axisY = SensorManager.AXIS_Y;
  public final Set<OnOrientationEventListener> onRotationEventListeners = new HashSet<>();
  private boolean isTracking = false;

  /**
   * Running smoothed tilt estimates, kept from one accelerometer event to the next.
   */
  float acceleration_azimuth = 0;
  float acceleration_pitch = 0;
  float acceleration_roll = 0;

  private SensorManager sensorManager;

  private final SensorEventListener listener = new SensorEventListener() {
    private static final int MATRIX_SIZE = 9;
    private static final int AXIS_NUM = 3;
    float[] inR = new float[MATRIX_SIZE];
    float[] outR = new float[MATRIX_SIZE];
    float[] acceleration = new float[AXIS_NUM];
    float[] gravity = new float[AXIS_NUM];
    float[] geomagnetic = new float[AXIS_NUM];
    float[] orientation = new float[AXIS_NUM];

    @Override
    public void onSensorChanged(SensorEvent event) {
      switch (event.sensor.getType()) {
        case Sensor.TYPE_ACCELEROMETER:
          LowPassFilter.filter(gravity, event.values, 0.1f);
          // Each axis is scaled so that 9.8 m/s² maps to 1.5708, a quarter turn: x = 4.9 gives a
          // roll of -0.7854. The azimuth value here comes from the z axis.
          float rollFromAcceleration = -event.values[0] * 1.5708f / 9.8f;
          float pitchFromAcceleration = -event.values[1] * 1.5708f / 9.8f;
          float azimuthFromAcceleration = -event.values[2] * 1.5708f / 9.8f;
          // Each estimate moves 10% toward the new value, so starting from 0 a steady reading of
          // -0.7854 gives -0.0785, then -0.1492.
          acceleration_azimuth = acceleration_azimuth * 0.9f + 0.1f * azimuthFromAcceleration;
          acceleration_pitch = acceleration_pitch * 0.9f + 0.1f * pitchFromAcceleration;
          acceleration_roll = acceleration_roll * 0.9f + 0.1f * rollFromAcceleration;
          for (OnOrientationEventListener onOrientationEventListener : onRotationEventListeners) {
            onOrientationEventListener.onOrientationChangedFromAcceleration(acceleration_azimuth, acceleration_pitch, acceleration_roll);
          }
          break;
        case Sensor.TYPE_MAGNETIC_FIELD:
          LowPassFilter.filter(geomagnetic, event.values, 0.1f);
          break;
        case Sensor.TYPE_LINEAR_ACCELERATION:
          LowPassFilter.filter(acceleration, event.values, 0.1f);
          for (OnAccelerometerEventListener onAccelerationEventListener : onAccelerationEventListeners) {
            onAccelerationEventListener.onAccelerometerChanged(acceleration[0], acceleration[1], acceleration[2]);
          }
          break;
      }

      // Runs after events of every type. getRotationMatrix returns false while the vectors cannot
      // form a matrix, such as before any readings arrive, and then no orientation is sent.
      if (SensorManager.getRotationMatrix(inR, null, gravity, geomagnetic)) {
        // axisX and axisY must be SensorManager AXIS constants; the defaults leave the device axes
        // unchanged.
        SensorManager.remapCoordinateSystem(inR, axisX, axisY, outR);
        SensorManager.getOrientation(outR, orientation);
        for (OnOrientationEventListener onOrientationEventListener : onRotationEventListeners) {
          onOrientationEventListener.onOrientationChanged(orientation[0], orientation[1], orientation[2]);
        }
      }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
  };

  public MotionSensor(Context context) {
    super();
    sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
  }

  public int getAxisX() {
    return axisX;
  }

  public void setAxisX(int axisX) {
    this.axisX = axisX;
  }

  public int getAxisY() {
    return axisY;
  }

  public void setAxisY(int axisY) {
    this.axisY = axisY;
  }

  public void start() {
    // 加速度
    sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION), SensorManager.SENSOR_DELAY_GAME);

    // 加速度（重力）
    sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);

    // 地磁気
    sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);

    isTracking = true;
  }

  public void stop() {
    sensorManager.unregisterListener(listener);
    isTracking = false;
  }

  public boolean isTracking() {
    return isTracking;
  }
}
