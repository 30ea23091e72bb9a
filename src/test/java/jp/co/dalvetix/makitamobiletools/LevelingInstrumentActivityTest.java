/*
 * Robolectric test for the levelling screen, plus surface helpers that DistanceMeasureActivityTest
 * also uses. The helpers play the device's part by calling every callback registered on the fake
 * holder, which is how CameraView opens and releases the camera. The test then checks the roll
 * text and the horizontal bar against held tilts, locking and unlocking, and giving the camera
 * back.
 */
package jp.co.dalvetix.makitamobiletools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.co.dalvetix.makitamobiletools.widget.CameraView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LevelingInstrumentActivityTest {

  /** The device creates the preview surface once the screen shows. */
  static FakeSurfaceHolder showSurface(CameraView view) {
    FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
    // CameraView registers itself as a callback in its constructor, so this reaches its
    // surfaceCreated and opens the camera.
    for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
      callback.surfaceCreated(holder);
    }
    return holder;
  }

  static void destroySurface(FakeSurfaceHolder holder) {
    for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
      callback.surfaceDestroyed(holder);
    }
  }

  @Test
  public void previewRollAndLock() {
    Tilt.addAccelerometer();
    ActivityController<LevelingInstrumentActivity> controller =
        Robolectric.buildActivity(LevelingInstrumentActivity.class).setup();
    LevelingInstrumentActivity activity = controller.get();
    CameraView cameraView = activity.findViewById(R.id.levelinginstrument_cameraSurfaceView);
    FakeSurfaceHolder holder = showSurface(cameraView);
    Camera camera = cameraView.getCamera();
    assertTrue(shadowOf(camera).isPreviewing());
    // The preview must go to the same holder the surface was created with.
    assertEquals(holder, shadowOf(camera).getPreviewDisplay());

    // A roll of -12.5 shows as 12.5° without the sign and puts the bar at 57; a later roll of 20.5
    // puts it at 24.
    Tilt.hold(-12.5, 0, 0);
    TextView roll = activity.findViewById(R.id.levelinginstrument_rollTextView);
    SeekBar bar = activity.findViewById(R.id.levelinginstrument_horizontalSeekBar);
    assertEquals("12.5°", roll.getText().toString());
    assertEquals(57, bar.getProgress());

    activity.findViewById(R.id.levelinginstrument_startStopToggleButton).performClick();
    assertEquals("LOCKED", ShadowToast.getTextOfLatestToast());
    assertFalse(shadowOf(camera).isPreviewing());
    assertTrue(Tilt.sensors().getListeners().isEmpty());
    // While locked, a new tilt leaves the text at the old value.
    Tilt.hold(20.5, 0, 0);
    assertEquals("12.5°", roll.getText().toString());

    activity.findViewById(R.id.levelinginstrument_startStopToggleButton).performClick();
    assertEquals("UNLOCKED", ShadowToast.getTextOfLatestToast());
    assertTrue(shadowOf(camera).isPreviewing());
    Tilt.hold(20.5, 0, 0);
    assertEquals("20.5°", roll.getText().toString());
    assertEquals(24, bar.getProgress());

    // Leaving the screen gives the camera back.
    controller.pause().stop();
    // surfaceDestroyed stops the preview, releases the camera and clears the view's reference, so
    // getCamera() returns null.
    destroySurface(holder);
    assertTrue(shadowOf(camera).isReleased());
    assertNull(cameraView.getCamera());

    activity.findViewById(R.id.menuButton).performClick();
    assertTrue(activity.isFinishing());
  }
}
