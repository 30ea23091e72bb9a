package jp.co.dalvetix.makitamobiletools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.widget.TextView;

import jp.co.dalvetix.makitamobiletools.hardware.AudioRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SoundLevelActivityTest {
  /** What the microphone hears: every byte of every buffer is plus or minus this. */
  private int loudness = 50;

  @Test
  public void buffersMoveTheMeterAndResetClearsOnlyThePeak() {
    ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
      @Override
      public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
        for (int i = offset; i < offset + size; i++) {
          data[i] = (byte) (i % 2 == 0 ? loudness : -loudness);
        }
        return size;
      }
    });
    ActivityController<SoundLevelActivity> controller = Robolectric.buildActivity(SoundLevelActivity.class).setup();
    SoundLevelActivity activity = controller.get();
    AudioRecord recorder = ReflectionHelpers.getField(activity, "recorder");
    TextView level = activity.findViewById(R.id.soundlevel_dbTextView);
    TextView peak = activity.findViewById(R.id.soundlevel_maxdbTextView);

    // The device reports each buffer that the last read filled: the average of 100 is smoothed
    // to 10, then 19; the read after that hears silence.
    activity.onMarkerReached(recorder);
    assertEquals("10", level.getText().toString());
    assertEquals(-90f, activity.findViewById(R.id.soundlevel_meterView).getRotation(), 1e-3);
    loudness = 0;
    activity.onMarkerReached(recorder);
    assertEquals("19", level.getText().toString());
    assertEquals("19", peak.getText().toString());

    activity.findViewById(R.id.spiritlevel_resetButton).performClick();
    assertEquals("0", peak.getText().toString());
    assertEquals("19", level.getText().toString());

    // The silent buffer lowers the level to 17.1, the new peak since the reset.
    activity.onMarkerReached(recorder);
    assertEquals("17", level.getText().toString());
    assertEquals("17", peak.getText().toString());

    controller.pause();
    assertEquals(AudioRecord.STATE_UNINITIALIZED, recorder.getState());
    activity.findViewById(R.id.menuButton).performClick();
    assertTrue(activity.isFinishing());
  }

  /** A recorder that keeps the marker it is given, as the device does. */
  private static class MarkedRecord extends AudioRecord {
    private int marker;

    MarkedRecord(int marker) {
      super(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 640);
      this.marker = marker;
    }

    @Override
    public int setNotificationMarkerPosition(int markerInFrames) {
      marker = markerInFrames;
      return SUCCESS;
    }

    @Override
    public int getNotificationMarkerPosition() {
      return marker;
    }
  }

  /** Two markers in a row each move the next one on by one buffer of 16-bit frames. */
  private static void assertMarkerMovesOnByOneBuffer(AudioRecord.OnRecordPositionUpdateListener listener, byte[] buffer) {
    int frames = buffer.length / 2;
    MarkedRecord recorder = new MarkedRecord(frames);
    for (int buffers = 2; buffers <= 3; buffers++) {
      listener.onMarkerReached(recorder);
      assertEquals(buffers * frames, recorder.getNotificationMarkerPosition());
    }
  }

  @Test
  public void eachBufferMovesTheMarkerOnByOneBuffer() {
    SoundLevelActivity activity = Robolectric.buildActivity(SoundLevelActivity.class).setup().get();
    assertMarkerMovesOnByOneBuffer(activity, ReflectionHelpers.getField(activity, "buffer"));

    AudioRecorder audioRecorder = new AudioRecorder();
    audioRecorder.setOnSampleListener(data -> { });
    audioRecorder.startRecording();
    assertMarkerMovesOnByOneBuffer(ReflectionHelpers.getField(audioRecorder, "onRecordPositionUpdateListener"),
        ReflectionHelpers.getField(audioRecorder, "waveData"));
  }
}
