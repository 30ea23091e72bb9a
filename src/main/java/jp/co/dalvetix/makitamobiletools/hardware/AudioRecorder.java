/*
 * Captures PCM audio with AudioRecord and hands it to a listener one buffer at a time.
 * startRecording sizes the buffer at the platform minimum, reads the first buffer and arms a
 * notification marker. Each time the marker is reached, the buffer from the previous read goes to
 * onSample, the marker moves on one buffer, and the next read refills the same array.
 * stopRecording detaches the callback and releases the recorder, so each recording builds a fresh
 * one.
 */
package jp.co.dalvetix.makitamobiletools.hardware;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class AudioRecorder {
  private int audioSource = MediaRecorder.AudioSource.MIC;
  private int sampleRateInHz = SAMPLE_RATE_8000Hz;
  private int channelConfig = AudioFormat.CHANNEL_IN_MONO;
  private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
  private int bufferSizeInBytes;
  private byte[] waveData;

  private AudioRecord recorder;

  private OnSampleListener onSampleListener;

  public static final int SAMPLE_RATE_8000Hz = 8000;
  public static final int SAMPLE_RATE_11025Hz = 11025;
  public static final int SAMPLE_RATE_16000Hz = 16000;
  public static final int SAMPLE_RATE_22050Hz = 22050;
  public static final int SAMPLE_RATE_44100Hz = 44100;

  public AudioRecorder() {
  }

  public AudioRecorder(int audioSource, int sampleRateInHz, int channelConfig, int audioFormat) {
    this.audioSource = audioSource;
    this.sampleRateInHz = sampleRateInHz;
    this.channelConfig = channelConfig;
    this.audioFormat = audioFormat;
  }

  public OnSampleListener getOnSampleListener() {
    return onSampleListener;
  }

  public void setOnSampleListener(OnSampleListener onSampleListener) {
    this.onSampleListener = onSampleListener;
  }

  public void startRecording() {
    bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
    waveData = new byte[bufferSizeInBytes];

    // 初期化
    recorder = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes * 2);
    recorder.setRecordPositionUpdateListener(onRecordPositionUpdateListener);
    // The marker counts frames. With the default 16-bit mono format a frame is two bytes, so half
    // the byte length is one buffer: 640 bytes gives a marker at 320 frames.
    recorder.setNotificationMarkerPosition(waveData.length / 2);

    // 録音開始
    recorder.startRecording();
    recorder.read(waveData, 0, waveData.length);
  }

  public void stopRecording() {
    recorder.setRecordPositionUpdateListener(null); //録音終了
    recorder.stop();
    recorder.release();
  }

  private AudioRecord.OnRecordPositionUpdateListener onRecordPositionUpdateListener = new AudioRecord.OnRecordPositionUpdateListener() {
    @Override
    public void onPeriodicNotification(AudioRecord recorder) {
    }

    @Override
    public void onMarkerReached(AudioRecord recorder) {
      // The listener is called without a null check, so it must be set before recording starts. It
      // gets the same array every time and the read below overwrites it, so any data it keeps must
      // be copied.
      onSampleListener.onSample(waveData);
      // The marker counts frames from the start, so it moves on by one buffer each time.
      recorder.setNotificationMarkerPosition(recorder.getNotificationMarkerPosition() + waveData.length / 2);
      recorder.read(waveData, 0, waveData.length); //データ取得
    }
  };

  public interface OnSampleListener {
    void onSample(byte[] data);
  }
}
