/*
 * Robolectric tests for the battery screen. Each test sends battery-changed broadcasts carrying
 * level, scale and status, drains the main looper so the receiver runs, then checks the percentage
 * text, meter image, needle rotation, state image and the full-charge ringtone. The ringtone is
 * read from the activity's private field, and the test drives the picker flow by handing results
 * back by hand.
 */
package jp.co.dalvetix.makitamobiletools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BatteryActivityTest {
  private static final Uri PICKED = Uri.parse("content://media/internal/audio/media/7");
  private BatteryActivity activity;

  @Before
  public void start() {
    // The device knows its sounds, and its ringer volume is up.
    ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
        .setStreamVolume(AudioManager.STREAM_RING, 5, 0);
    // Registers 1000 ms of media info for the default notification sound and the picked sound, the
    // two sources these tests play, so the shadow media player can load them.
    for (Uri uri : new Uri[] {RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), PICKED}) {
      ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
          new ShadowMediaPlayer.MediaInfo(1000, 0));
    }
    activity = Robolectric.buildActivity(BatteryActivity.class).setup().get();
  }

  /**
   * The extras use the keys level, scale and status; idle() then delivers the broadcast to the
   * registered receiver before any assertion runs.
   */
  private void battery(int level, int scale, int status) {
    activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
        .putExtra("level", level).putExtra("scale", scale).putExtra("status", status));
    shadowOf(Looper.getMainLooper()).idle();
  }

  private Ringtone ringtone() {
    // Reads the private field named ringtone, so renaming that field breaks every ringtone check
    // here.
    return ReflectionHelpers.getField(activity, "ringtone");
  }

  @Test
  public void broadcastShowsPercentMeterNeedleAndState() {
    // 15 of 50 is 30 percent, which falls in the 25 to 49 band, so meter 2 shows.
    battery(15, 50, BatteryManager.BATTERY_STATUS_CHARGING);
    assertEquals("30", ((TextView) activity.findViewById(R.id.battery_amountTextView)).getText().toString());
    assertEquals(R.drawable.battery_meter_2, AppTest.shown(activity, R.id.battery_meterImageView));
    assertEquals(-54f, activity.findViewById(R.id.battery_meterImageView).getRotation(), 1e-3);
    assertEquals(R.drawable.battery_charging, AppTest.shown(activity, R.id.battery_stateImageView));

    // Discharging switches the state image from charging to remaining.
    battery(30, 100, BatteryManager.BATTERY_STATUS_DISCHARGING);
    assertEquals(R.drawable.battery_remaining, AppTest.shown(activity, R.id.battery_stateImageView));

    activity.findViewById(R.id.menuButton).performClick();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void eachBandHasItsMeterAndFullShowsTheNeedleAtZero() {
    // Pairs each band edge with its meter: 0 to 24 shows meter 1, 25 to 49 meter 2, 50 to 74 meter
    // 3, 75 to 99 meter 4, and 100 alone meter 5.
    int[] amounts = {0, 24, 25, 49, 50, 74, 75, 99, 100};
    int[] meters = {R.drawable.battery_meter_1, R.drawable.battery_meter_1, R.drawable.battery_meter_2,
        R.drawable.battery_meter_2, R.drawable.battery_meter_3, R.drawable.battery_meter_3,
        R.drawable.battery_meter_4, R.drawable.battery_meter_4, R.drawable.battery_meter_5};
    for (int i = 0; i < amounts.length; i++) {
      battery(amounts[i], 100, BatteryManager.BATTERY_STATUS_DISCHARGING);
      assertEquals("at " + amounts[i], meters[i], AppTest.shown(activity, R.id.battery_meterImageView));
    }
    assertEquals(0f, activity.findViewById(R.id.battery_meterImageView).getRotation(), 0);

    // A FULL status puts the needle at 0 even at 99, while the same level while charging leaves it
    // at -2.7 degrees.
    battery(99, 100, BatteryManager.BATTERY_STATUS_FULL);
    assertEquals(0f, activity.findViewById(R.id.battery_meterImageView).getRotation(), 0);
    battery(99, 100, BatteryManager.BATTERY_STATUS_CHARGING);
    assertEquals(-2.7f, activity.findViewById(R.id.battery_meterImageView).getRotation(), 1e-3);
  }

  @Test
  public void turningFullRingsButNotOnTheFirstEventOrWhenAlreadyFull() {
    // The first event only sets the starting state, so arriving already full is silent, and a
    // second full in a row is silent too; only charging followed by full rings.
    battery(100, 100, BatteryManager.BATTERY_STATUS_FULL);
    assertFalse(ringtone().isPlaying());
    battery(100, 100, BatteryManager.BATTERY_STATUS_FULL);
    assertFalse(ringtone().isPlaying());
    battery(99, 100, BatteryManager.BATTERY_STATUS_CHARGING);
    battery(100, 100, BatteryManager.BATTERY_STATUS_FULL);
    assertTrue(ringtone().isPlaying());
  }

  @Test
  public void aPickedSoundReplacesTheRingtoneAndACancelKeepsIt() {
    activity.findViewById(R.id.settingButton).performClick();
    IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
    assertEquals(RingtoneManager.TYPE_NOTIFICATION, picker.intent.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, -1));

    Ringtone before = ringtone();
    // A cancelled pick must keep the same Ringtone object.
    shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
    assertSame(before, ringtone());

    shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
        new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, PICKED));
    assertEquals(PICKED, ringtone().getUri());
    // Going from charging to full then plays the newly picked sound.
    battery(50, 100, BatteryManager.BATTERY_STATUS_CHARGING);
    battery(100, 100, BatteryManager.BATTERY_STATUS_FULL);
    assertTrue(ringtone().isPlaying());
  }
}
