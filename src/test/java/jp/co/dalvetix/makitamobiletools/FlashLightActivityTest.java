/*
 * Robolectric tests for the flashlight screen and its Morse player. A camera with id 0 gives the
 * camera manager a torch, and lit() reads that torch's mode. Playback is timed on the main looper,
 * so the tests advance it by Duration at 200 ms per pattern unit, with even pattern entries as lit
 * marks and odd entries as dark gaps. The static state of FlashlightManager is reset by reflection
 * before each test.
 */
package jp.co.dalvetix.makitamobiletools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.time.Duration;

import jp.co.dalvetix.makitamobiletools.flashlight.FlashlightManager;
import jp.co.dalvetix.makitamobiletools.flashlight.Morse;
import jp.co.dalvetix.makitamobiletools.widget.ImageToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FlashLightActivityTest {
  private FlashLightActivity activity;
  private CameraManager cameraManager;

  @Before
  public void start() {
    // The torch's manager lives for the whole process; each test is a new process here.
    ReflectionHelpers.setStaticField(FlashlightManager.class, "instance", null);
    // Both the shared instance and the on flag are cleared, so a torch left on by an earlier test
    // cannot carry into this one.
    ReflectionHelpers.setStaticField(FlashlightManager.class, "isFlashlightOn", false);
    cameraManager = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
    // Registers camera 0 with default characteristics; lit() reads the torch mode for this same
    // id.
    shadowOf(cameraManager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
    activity = Robolectric.buildActivity(FlashLightActivity.class).setup().get();
  }

  private boolean lit() {
    return shadowOf(cameraManager).getTorchMode("0");
  }

  private void tap(int id) {
    activity.findViewById(id).performClick();
  }

  private void play(String text) {
    // Morse mode goes on first, which shows the Morse panel; then the text is set and start is
    // tapped.
    tap(R.id.flashlight_morseToggleButton);
    ((EditText) activity.findViewById(R.id.flashlight_morseEditText)).setText(text);
    tap(R.id.flashlight_morseStartStopToggleButton);
  }

  @Test
  public void powerLightsAndDarkensTheTorch() {
    tap(R.id.flashlight_onOffToggleButton);
    assertTrue(lit());
    assertEquals(R.drawable.flashlight_on, AppTest.shown(activity, R.id.flashlight_flashLightImageView));
    assertEquals(R.drawable.button_power_on, AppTest.shown(activity, R.id.flashlight_onOffToggleButton));
    tap(R.id.flashlight_onOffToggleButton);
    assertFalse(lit());
    assertEquals(R.drawable.flashlight_off, AppTest.shown(activity, R.id.flashlight_flashLightImageView));
    assertEquals(R.drawable.button_power_off, AppTest.shown(activity, R.id.flashlight_onOffToggleButton));

    // Morse mode shows its panel and turns the power off.
    tap(R.id.flashlight_onOffToggleButton);
    // At this point power is on and the Morse panel is hidden; the next tap on Morse mode must
    // both show the panel and turn power off.
    assertEquals(View.INVISIBLE, activity.findViewById(R.id.flashlight_morseLayout).getVisibility());
    tap(R.id.flashlight_morseToggleButton);
    assertEquals(View.VISIBLE, activity.findViewById(R.id.flashlight_morseLayout).getVisibility());
    assertFalse(lit());
    assertFalse(((ImageToggleButton) activity.findViewById(R.id.flashlight_onOffToggleButton)).isChecked());

    tap(R.id.menuButton);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void morsePlaysMarksLitAndGapsDark() {
    play("et");
    ImageToggleButton startStop = activity.findViewById(R.id.flashlight_morseStartStopToggleButton);
    // For et the pattern is 1, 3, 3, 3: a one-unit mark, a three-unit letter gap, a three-unit
    // mark and a final three-unit gap.
    long[] pattern = Morse.createMorseTogglePattern("et");
    assertFalse(lit());
    // Nothing lights before the looper runs; after idle() the first mark is lit.
    shadowOf(Looper.getMainLooper()).idle();
    for (int i = 0; i < pattern.length; i++) {
      assertEquals("step " + i, i % 2 == 0, lit());
      // Advancing by the entry's length times 200 ms moves playback to the next entry.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(pattern[i] * 200));
    }
    assertFalse(lit());
    assertFalse(startStop.isChecked());

    // With repeat on it plays again, from its first mark, until repeat goes off.
    tap(R.id.flashlight_repeatToggleButton);
    tap(R.id.flashlight_morseStartStopToggleButton);
    // 1 + 3 + 3 + 3 units is the whole et pattern, or 2000 ms; with repeat on, the torch is lit
    // again afterwards, at the first mark.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((1 + 3 + 3 + 3) * 200));
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(lit());
    // Turning repeat off during playback unchecks start/stop at once, and the torch stays dark for
    // the next 3 seconds.
    tap(R.id.flashlight_repeatToggleButton);
    assertFalse(startStop.isChecked());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertFalse(lit());

    // An editor action stops the playback.
    tap(R.id.flashlight_morseStartStopToggleButton);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(lit());
    ((EditText) activity.findViewById(R.id.flashlight_morseEditText)).onEditorAction(EditorInfo.IME_ACTION_DONE);
    // The editor action darkens the torch at once, and nothing lights afterwards.
    assertFalse(lit());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertFalse(lit());
    assertFalse(startStop.isChecked());
  }

  @Test
  public void unsupportedCharactersSaySorryAndPlayNothing() {
    // # has no sign in the pattern rules below, so the whole text is refused: a Sorry! dialog
    // shows and nothing lights.
    play("sos#");
    assertEquals("Sorry!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertFalse(lit());
  }

  @Test
  public void patternRules() {
    // Letters by their codes, 3 units between letters and after the last.
    assertArrayEquals(new long[] {1, 1, 1, 1, 1, 3, 3, 1, 3, 1, 3, 3, 1, 1, 1, 1, 1, 3},
        Morse.createMorseTogglePattern("sos"));
    // A space merges the gaps around it into 7; upper case reads as lower; outer spaces drop.
    assertArrayEquals(new long[] {1, 1, 3, 7, 3, 1, 1, 1, 1, 1, 1, 3}, Morse.createMorseTogglePattern(" A b "));
    // Marks and gaps alternate, so each sign ends on a mark: ? is ..--.. and ) is -.--.-.
    assertArrayEquals(new long[] {1, 1, 1, 1, 3, 1, 3, 1, 1, 1, 1, 3}, Morse.createMorseTogglePattern("?"));
    assertArrayEquals(new long[] {3, 1, 1, 1, 3, 1, 3, 1, 1, 1, 3, 3}, Morse.createMorseTogglePattern(")"));
    // One unsupported character empties the whole pattern, and so does text made only of spaces.
    assertArrayEquals(new long[0], Morse.createMorseTogglePattern("a#"));
    assertArrayEquals(new long[0], Morse.createMorseTogglePattern("  "));
  }
}
