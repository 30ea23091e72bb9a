/*
 * Drives the spirit-level screen under Robolectric with accelerometer readings simulated by Tilt,
 * then reads back what the screen shows: the angle labels, the bubble's pointer in GyroView, the
 * two seek bars, the zero-offset toggle and the lock toggle. Before each test, the accelerometer
 * is added and a fresh activity is set up, so no test inherits state from another.
 */
package jp.co.dalvetix.makitamobiletools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.co.dalvetix.makitamobiletools.widget.GyroView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SpiritLevelActivityTest {
  private ActivityController<SpiritLevelActivity> controller;
  private SpiritLevelActivity activity;

  @Before
  public void start() {
    // The sensor must exist before setup(), when the screen registers for it; otherwise Tilt.hold
    // would find no listener to reach.
    Tilt.addAccelerometer();
    controller = Robolectric.buildActivity(SpiritLevelActivity.class).setup();
    activity = controller.get();
  }

  private String text(int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  private int progress(int id) {
    return ((SeekBar) activity.findViewById(id)).getProgress();
  }

  private GyroView bubble() {
    return activity.findViewById(R.id.spiritlevel_circle);
  }

  @Test
  public void tiltShowsAnglesBubbleAndBars() {
    Tilt.hold(10.5, -20.5, 0);
    // Labels show the angle's magnitude, so a pitch of -20.5 reads "20.5°".
    assertEquals("10.5°", text(R.id.spiritlevel_horizontalTextView));
    assertEquals("20.5°", text(R.id.spiritlevel_verticalTextView));
    // The pointer is degrees over 180: roll 10.5 gives -10.5/180 on X, with the sign flipped, and
    // pitch -20.5 gives -20.5/180 on Y, with the sign kept.
    assertEquals(-10.5f / 180, bubble().getPointerX(), 1e-4);
    assertEquals(-20.5f / 180, bubble().getPointerY(), 1e-4);
    assertEquals(34, progress(R.id.spiritlevel_horizontal));
    assertEquals(65, progress(R.id.spiritlevel_vertical));

    activity.findViewById(R.id.menuButton).performClick();
    assertTrue(activity.isFinishing());
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void tiltPastTheCircleKeepsTheBubbleOnIt() {
    Tilt.hold(60, 60, 0);
    // Tilts past 45 degrees are capped at 45, so the pointer sits at 45/180 = 0.25, with X negated
    // as in the first test.
    assertEquals("45.0°", text(R.id.spiritlevel_horizontalTextView));
    assertEquals("45.0°", text(R.id.spiritlevel_verticalTextView));
    assertEquals(-0.25f, bubble().getPointerX(), 1e-4);
    assertEquals(0.25f, bubble().getPointerY(), 1e-4);

    // Giving the window focus and idling the main looper lets layout run, so getLayout() and
    // getHeight() return measured values.
    controller.windowFocusChanged(true);
    shadowOf(Looper.getMainLooper()).idle();
    TextView upright = activity.findViewById(R.id.spiritlevel_verticalTextView);
    assertEquals(1, upright.getLayout().getLineCount());
    assertTrue(upright.getHeight() >= upright.getPaint().measureText("45.0°"));
  }

  @Test
  public void zeroDegreeTakesAndClearsTheOffset() {
    Tilt.hold(5.5, 3.5, 0);
    // This click takes the current 5.5 and 3.5 reading as the offset.
    activity.findViewById(R.id.spiritlevel_zeroDegreeToggleButton).performClick();
    assertEquals(R.drawable.button_0deg_on, AppTest.shown(activity, R.id.spiritlevel_zeroDegreeToggleButton));
    Tilt.hold(7.5, 1.5, 0);
    // With the offset applied, 7.5 - 5.5 = 2.0 and 1.5 - 3.5 = -2.0; the label shows 2.0°, while
    // the pointer's Y keeps the minus sign.
    assertEquals("2.0°", text(R.id.spiritlevel_horizontalTextView));
    assertEquals("2.0°", text(R.id.spiritlevel_verticalTextView));
    assertEquals(-2.0f / 180, bubble().getPointerY(), 1e-4);

    activity.findViewById(R.id.spiritlevel_zeroDegreeToggleButton).performClick();
    assertEquals(R.drawable.button_0deg_off, AppTest.shown(activity, R.id.spiritlevel_zeroDegreeToggleButton));
    // Once the offset is cleared, the raw 7.5 shows again.
    Tilt.hold(7.5, 1.5, 0);
    assertEquals("7.5°", text(R.id.spiritlevel_horizontalTextView));
  }

  @Test
  public void lockStopsTheSensorUntilUnlocked() {
    Tilt.hold(10.5, 0, 0);
    activity.findViewById(R.id.spiritlevel_startStopToggleButton).performClick();
    assertEquals("LOCKED", ShadowToast.getTextOfLatestToast());
    assertEquals(R.drawable.button_play, AppTest.shown(activity, R.id.spiritlevel_startStopToggleButton));
    // Locking unregisters the sensor listener, so the next hold reaches no one and the label keeps
    // 10.5°.
    assertTrue(Tilt.sensors().getListeners().isEmpty());
    Tilt.hold(30.5, 0, 0);
    assertEquals("10.5°", text(R.id.spiritlevel_horizontalTextView));
    // Leaving the screen and coming back keeps it locked.
    controller.pause().resume();
    Tilt.hold(30.5, 0, 0);
    assertEquals("10.5°", text(R.id.spiritlevel_horizontalTextView));

    activity.findViewById(R.id.spiritlevel_startStopToggleButton).performClick();
    assertEquals("UNLOCKED", ShadowToast.getTextOfLatestToast());
    assertEquals(R.drawable.button_stop, AppTest.shown(activity, R.id.spiritlevel_startStopToggleButton));
    // Unlocking registers the listener again, so the new 30.5 reading gets through.
    Tilt.hold(30.5, 0, 0);
    assertEquals("30.5°", text(R.id.spiritlevel_horizontalTextView));
  }
}
