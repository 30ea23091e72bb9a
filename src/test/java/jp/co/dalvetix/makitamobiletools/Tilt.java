package jp.co.dalvetix.makitamobiletools;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** Plays the device's accelerometer: holds it at a tilt long enough for MotionSensor's smoothing. */
class Tilt {
  static ShadowSensorManager sensors() {
    return shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
  }

  /** Adds the accelerometer; call before the screen starts its sensor. */
  static void addAccelerometer() {
    sensors().addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
  }

  /** Sends the acceleration that MotionSensor reads as these roll, pitch and azimuth degrees. */
  static void hold(double rollDegrees, double pitchDegrees, double azimuthDegrees) {
    float[] values = {g(rollDegrees), g(pitchDegrees), g(azimuthDegrees)};
    Sensor accelerometer = sensors().getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
    for (int i = 0; i < 300; i++) {
      sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, values).build());
    }
  }

  private static float g(double degrees) {
    return (float) (-Math.toRadians(degrees) * 9.8 / 1.5708);
  }
}
