/*
 * Works as a sound-level meter on the microphone, recording mono 16-bit PCM at the highest listed
 * sample rate. A recorder is created and started in onResume. Each time its notification marker is
 * reached, the byte buffer is averaged, smoothed into db, and shown as a needle angle plus current
 * and maximum readouts; then the marker is moved on and the next read started. onPause stops and
 * releases the recorder, so capture runs only while the screen is in front.
 */
package jp.co.dalvetix.makitamobiletools;

import android.app.Activity;
import android.graphics.Point;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioRecord.OnRecordPositionUpdateListener;
import android.media.MediaRecorder.AudioSource;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import jp.co.dalvetix.makitamobiletools.hardware.AudioRecorder;
import jp.co.dalvetix.makitamobiletools.utils.SizeUtils;
import jp.co.dalvetix.makitamobiletools.widget.MeterView;

/**
 * 騒音計画面を制御するActivity
 *
 */
public class SoundLevelActivity extends Activity implements OnRecordPositionUpdateListener, OnClickListener {

	/** Configuration用定数 */
	private static final int AUDIO_SOURCE = AudioSource.MIC;
	/**
	 * Left blank here and assigned in the static block, because it depends on the rate list
	 * declared below.
	 */
	private static final int SAMPLE_RATE;
	private static final int CONFIGURATION = AudioFormat.CHANNEL_IN_MONO;
	private static final int FORMAT = AudioFormat.ENCODING_PCM_16BIT;
	private static final int BUFFER_SIZE;

	/** Samplingレート一覧 */
	private static final int[] SUPPORTED_SAMPLING_RATES =
		{AudioRecorder.SAMPLE_RATE_8000Hz, AudioRecorder.SAMPLE_RATE_11025Hz, AudioRecorder.SAMPLE_RATE_16000Hz,
		 AudioRecorder.SAMPLE_RATE_22050Hz, AudioRecorder.SAMPLE_RATE_44100Hz};

	static {
		// 一覧の最大のレートを使用する
		SAMPLE_RATE = SUPPORTED_SAMPLING_RATES[SUPPORTED_SAMPLING_RATES.length - 1];
		// The minimum buffer size is in bytes for this rate, channel and format; the byte buffer
		// field below is sized from it.
		BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE, CONFIGURATION , FORMAT);
	}

	/** 音声取り込み用クラス */
	private AudioRecord recorder;

	/** デシベル値表示用カスタムビュー */
	private MeterView meterView;

	/** デジベル値表示用TextView */
	private TextView dbTextView, maxdbTextView;

	/** 音声バッファ */
	private byte[] buffer = new byte[BUFFER_SIZE];

	/** デシベル値設定用変数 */
	float anglePerMeter = 1.5f;
	/**
	 * zero is the needle angle at db 0: 1.5 × -70 = -105 degrees, with each db unit turning the
	 * needle 1.5 degrees.
	 */
	float zero = anglePerMeter * -70;
	/**
	 * The weight given to each new reading in the smoothing step; the rest, 0.9, stays with the
	 * previous db.
	 */
	float threshold = 0.1f;
	float db = 0;
	float maxdb = 0;

	/* (非 Javadoc) メソッドのオーバーライド
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 画面をスリープさせない
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_soundlevel);

		meterView = (MeterView)findViewById(R.id.soundlevel_meterView);
		dbTextView = (TextView)findViewById(R.id.soundlevel_dbTextView);
		Point size = SizeUtils.getDisplaySize(this);
		// Text size is one sixteenth of the display width, e.g. 1080 px wide gives 67.5.
		dbTextView.setTextSize(size.x / 16.0f);
		maxdbTextView = (TextView)findViewById(R.id.soundlevel_maxdbTextView);
		findViewById(R.id.menuButton).setOnClickListener(this);
		findViewById(R.id.spiritlevel_resetButton).setOnClickListener(this);
	}

	/* (非 Javadoc) メソッドのオーバーライド
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		recorder = new AudioRecord(
				AUDIO_SOURCE,
				SAMPLE_RATE,
				CONFIGURATION ,
				FORMAT,
				BUFFER_SIZE);
		recorder.setRecordPositionUpdateListener(this);
		// The marker counts frames; mono 16-bit audio has 2 bytes per frame, so half the byte
		// length is one full buffer, e.g. a 4096-byte buffer puts the marker at 2048 frames.
		recorder.setNotificationMarkerPosition(buffer.length / 2);
		recorder.startRecording();
		// This first blocking read fills the buffer that the first marker callback averages.
		recorder.read(buffer, 0, buffer.length);
	}

	/* (非 Javadoc) メソッドのオーバーライド
	 * @see android.app.Activity#onWindowFocusChanged(boolean)
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		View meterLayout = findViewById(R.id.soundlevel_meterLayout);
		ViewGroup.LayoutParams layout = meterLayout.getLayoutParams();
		// The meter area is made square by setting its height to its width, which is only known
		// once layout has run.
		layout.height = meterLayout.getWidth();
		meterLayout.setLayoutParams(layout);
	}

	/* (非 Javadoc) メソッドのオーバーライド
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// A new recorder is built on every resume, so this one is stopped and released here.
		recorder.stop();
		recorder.release();
	}

	/* (非 Javadoc) メソッドのオーバーライド
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		recorder.release();
	}

	/* (非 Javadoc) インターフェースのオーバーライド
	 * @see android.media.AudioRecord.OnRecordPositionUpdateListener#onMarkerReached(android.media.AudioRecord)
	 */
	@Override
	public synchronized void onMarkerReached(AudioRecord recorder) {

		// バッファ内の絶対値の平均を求める
		float sum = 0;
		// Each byte counts on its own, so both bytes of every 16-bit sample add to the sum.
		for (byte n : buffer) {
			sum += Math.abs(n);
		}

		// Example: a sum of 40960 over 4096 bytes gives 10, doubled to 20.
		float avg = (sum / buffer.length) * 2;
		// Exponential smoothing: from db 0, an avg of 20 gives 2, then 3.8 on the next identical
		// reading.
		db = avg * threshold + db * (1f - threshold);
		// The peak follows the smoothed value, not the raw average, so short spikes raise it only
		// in part.
		maxdb = db > maxdb ? db : maxdb;
		// Example: db 40 turns the needle to -105 + 40 × 1.5 = -45 degrees.
		meterView.setRotate(zero + (db * anglePerMeter));
		dbTextView.setText("" + Math.round(db));
		maxdbTextView.setText("" + Math.round(maxdb));

		// The read is re-armed only while the recorder is still initialized, so callbacks stop
		// once it has been released. The marker counts frames from the start, so it moves on by
		// one buffer each time.
		if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
			recorder.setNotificationMarkerPosition(recorder.getNotificationMarkerPosition() + buffer.length / 2);
			recorder.read(buffer, 0, buffer.length);
		}
	}

	/* (非 Javadoc) インターフェースのオーバーライド
	 * @see android.media.AudioRecord.OnRecordPositionUpdateListener#onPeriodicNotification(android.media.AudioRecord)
	 */
	@Override
	public void onPeriodicNotification(AudioRecord recorder) {

	}

	/* (非 Javadoc) インターフェイスのオーバーライド
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.menuButton:
			finish();
			break;
		case R.id.spiritlevel_resetButton:
			// Only the peak is cleared; the next marker callback can raise it again from the
			// current db.
			maxdb = 0.0f;
			maxdbTextView.setText("0");
			break;
		}
	}

}
