/*
 * Robolectric tests for the distance screen. An accelerometer is added before the activity is
 * built, the tilt is held before each reading, and the shown distance in metres follows the lens
 * height, stored as a float in default shared preferences under cameraHeight. A settings prompt
 * edits that height in centimetres, and a toggle locks the reading by stopping the camera preview
 * and the sensor listener.
 */
package jp.co.dalvetix.makitamobiletools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.dalvetix.makitamobiletools.widget.CameraView;

import net.galritro.android.app.PromptDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DistanceMeasureActivityTest {
  private ActivityController<DistanceMeasureActivity> controller;
  private DistanceMeasureActivity activity;

  @Before
  public void start() {
    // The sensor is added before setup so it is there when the activity starts.
    Tilt.addAccelerometer();
    controller = Robolectric.buildActivity(DistanceMeasureActivity.class).setup();
    activity = controller.get();
  }

  private String distance() {
    // Holds the tilt at 45 in the second axis; the tangent of 45 degrees is 1, so the expected
    // distance equals the lens height.
    Tilt.hold(0, 45, 0);
    return ((TextView) activity.findViewById(R.id.distancemeasure_distanceTextView)).getText().toString();
  }

  private void comeBack() {
    // Runs the activity through leaving and coming back, the path on which a stored height is
    // expected to be read again.
    controller.pause().stop().restart().start().resume();
  }

  private void enterHeight(String centimetres, String shown) {
    activity.findViewById(R.id.settingButton).performClick();
    PromptDialog prompt = (PromptDialog) ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("LENS HEIGHT (Unit: cm)", shadowOf((AlertDialog) prompt).getMessage().toString());
    EditText field = prompt.getEditText();
    assertEquals(shown, field.getText().toString());
    field.setText(centimetres);
    prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void distanceIsLensHeightTimesTheTangentOfTheTilt() {
    // 1.4 m is the height shown when nothing is stored.
    assertEquals("1.4m", distance());
    PreferenceManager.getDefaultSharedPreferences(activity).edit().putFloat("cameraHeight", 2.8f).commit();
    comeBack();
    assertEquals("2.8m", distance());
  }

  @Test
  public void promptStoresTheHeightInCentimetresAndIgnoresAnEmptyEntry() {
    // The prompt shows the stored height in centimetres, so 1.4 m appears as 140.0; entering 200
    // stores 2.0 m and shows 2.0m.
    enterHeight("200", "140.0");
    assertEquals(2.0f, PreferenceManager.getDefaultSharedPreferences(activity).getFloat("cameraHeight", 0), 0);
    assertEquals("2.0m", distance());
    comeBack();
    assertEquals("2.0m", distance());

    // An empty entry leaves the stored 2.0 m in place.
    enterHeight("", "200.0");
    assertEquals("2.0m", distance());
  }

  @Test
  public void lockStopsPreviewAndSensorAndLeavingReleasesTheCamera() {
    CameraView cameraView = activity.findViewById(R.id.distancemeasure_cameraSurfaceView);
    // Creating the surface makes the CameraView open the camera and start its preview.
    FakeSurfaceHolder holder = LevelingInstrumentActivityTest.showSurface(cameraView);
    Camera camera = cameraView.getCamera();
    assertEquals("1.4m", distance());

    activity.findViewById(R.id.distancemeasure_startStopToggleButton).performClick();
    assertEquals("LOCKED", ShadowToast.getTextOfLatestToast());
    assertFalse(shadowOf(camera).isPreviewing());
    // Locking also removes every sensor listener, so tilting no longer changes the reading.
    assertTrue(Tilt.sensors().getListeners().isEmpty());

    activity.findViewById(R.id.distancemeasure_startStopToggleButton).performClick();
    assertEquals("UNLOCKED", ShadowToast.getTextOfLatestToast());
    assertTrue(shadowOf(camera).isPreviewing());
    assertFalse(Tilt.sensors().getListeners().isEmpty());

    controller.pause().stop();
    // Destroying the surface after stop is what releases the camera.
    LevelingInstrumentActivityTest.destroySurface(holder);
    assertTrue(shadowOf(camera).isReleased());
    activity.findViewById(R.id.menuButton).performClick();
    assertTrue(activity.isFinishing());
  }
}
