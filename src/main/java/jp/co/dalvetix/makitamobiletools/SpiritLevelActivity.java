/*
 * Runs a bubble level driven by MotionSensor orientation updates. Pitch and roll arrive in
 * radians, are turned into degrees, and the stored zero offset is taken away. The result is pulled
 * into a circle of radius r and shown as two angle texts, a bubble in GyroView, and two disabled
 * seek bars used only as position markers. A lock toggle stops and restarts the sensor, and a zero
 * toggle takes the current reading as the new level. The sensor runs only while the screen is
 * resumed and unlocked.
 */
package jp.co.dalvetix.makitamobiletools;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.dalvetix.makitamobiletools.hardware.MotionSensor;
import jp.co.dalvetix.makitamobiletools.hardware.MotionSensor.OnOrientationEventListener;
import jp.co.dalvetix.makitamobiletools.widget.GyroView;
import jp.co.dalvetix.makitamobiletools.widget.ImageToggleButton;
import jp.co.dalvetix.makitamobiletools.widget.ImageToggleButton.OnImageToggleButtonEventListener;
import jp.co.dalvetix.makitamobiletools.widget.VerticalSeekBar;
import jp.co.dalvetix.makitamobiletools.widget.VerticalTextView;

/**
 * 電子水準器画面を制御するActivity
 *
 */
public class SpiritLevelActivity extends Activity
	implements OnOrientationEventListener, OnClickListener, OnImageToggleButtonEventListener {

	/**
	 * A progress of 45 marks level; with a maximum of 90, each bar spans 45 degrees either side.
	 */
	private static final double PROGRESS_CENTER = 45.0;
	private static final double PROGRESS_MAX = PROGRESS_CENTER * 2.0;

	/** ジャイロメータ用カスタムビュー */
	private GyroView gyroView;

	/** 角度表示用TextView */
	private TextView horizontalTextView;

	/** 角度表示用TextView */
	private VerticalTextView verticalTextView;

	/** 角度表示用SeekBar */
	private SeekBar horizontalSeekBar;

	/** 角度表示用SeekBar */
	private VerticalSeekBar verticalSeekBar;

	/** 計測停止・0度調整用トグルボタン */
	private ImageToggleButton startStopToggleButton, zeroDegreeToggleButton;

	/** ロック状態表示用Toast */
	private Toast toast;

	/** 端末方向取得用クラス */
	private MotionSensor sensor;

	/** 円の半径 */
	private double r = Math.sqrt(Math.pow(PROGRESS_CENTER, 2) + Math.pow(PROGRESS_CENTER, 2));

	/** 0度調整用変数 */
	private float currentPitch = 0.0f, currentRoll = 0.0f, adjustedPitch = 0.0f, adjustedRoll = 0.0f;

	/* (非 Javadoc) メソッドのオーバーライド
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 画面をスリープさせない
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_spritlevel);

		findViewById(R.id.menuButton).setOnClickListener(this);
		gyroView = (GyroView)findViewById(R.id.spiritlevel_circle);
		gyroView.setPointerBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bubble));
		horizontalTextView = (TextView)findViewById(R.id.spiritlevel_horizontalTextView);
		horizontalTextView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		verticalTextView = (VerticalTextView)findViewById(R.id.spiritlevel_verticalTextView);
		verticalTextView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		startStopToggleButton = (ImageToggleButton)findViewById(R.id.spiritlevel_startStopToggleButton);
		startStopToggleButton.setOnImageToggleButtonEventListener(this);
		zeroDegreeToggleButton = (ImageToggleButton)findViewById(R.id.spiritlevel_zeroDegreeToggleButton);
		zeroDegreeToggleButton.setOnImageToggleButtonEventListener(this);

		verticalSeekBar = (VerticalSeekBar)findViewById(R.id.spiritlevel_vertical);
		// The transparent progress drawable hides the fill so only the thumb shows, and disabling
		// the bar stops the user from dragging it.
		verticalSeekBar.setProgressDrawable(new ColorDrawable(Color.TRANSPARENT));
		verticalSeekBar.setEnabled(false);
		verticalSeekBar.setMax((int) PROGRESS_MAX);
		horizontalSeekBar = (SeekBar)findViewById(R.id.spiritlevel_horizontal);
		horizontalSeekBar.setProgressDrawable(new ColorDrawable(Color.TRANSPARENT));
		horizontalSeekBar.setEnabled(false);
		horizontalSeekBar.setMax((int) PROGRESS_MAX);
		sensor = new MotionSensor(this);
		// The listener is registered once here; the sensor itself is started in onResume and
		// stopped in onPause.
		sensor.onRotationEventListeners.add(this);
	}

	/* (非 Javadoc) メソッドのオーバーライド
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// A locked display stays locked until it is unlocked.
		if(!startStopToggleButton.isChecked()) {
			sensor.start();
		}
	}

	/* (非 Javadoc) メソッドのオーバーライド
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		sensor.stop();
	}

	/* (非 Javadoc) メソッドのオーバーライド
	 * @see jp.co.dalvetix.makitamobiletools.hardware.MotionSensor.OnOrientationEventListener#onOrientationChangedFromAcceleration(float, float, float)
	 */
	@Override
	public void onOrientationChangedFromAcceleration(float azimuth, float pitch,
			float roll) {

		roll = (float) Math.toDegrees(roll);
		pitch = (float) Math.toDegrees(pitch);

		// Raw angles are saved before the offset is applied, so the zero toggle captures the
		// uncorrected reading.
		currentPitch = pitch;
		currentRoll = roll;

		roll -= adjustedRoll;
		pitch -= adjustedPitch;
		// r2 is how far the corrected reading lies from level, as a distance in the roll/pitch
		// plane.
		double r2 = Math.sqrt(
				Math.pow(roll, 2) + Math.pow(pitch, 2));

		// Inside the circle, r = √(45² + 45²) ≈ 63.64, the point is kept. Outside it, the point is
		// scaled onto the edge in the same direction: roll 60 and pitch 60 give r2 ≈ 84.85 and a
		// factor of 0.75, so 45 and 45.
		double x =  (r > r2) ? roll : roll * (r / r2);
		double y =  (r > r2) ? pitch : pitch * (r / r2);

		// Only the size of each tilt is shown, to one decimal; the direction shows in the bubble
		// and bars.
		horizontalTextView.setText(String.format("%3.1f", Math.abs(x)) + "°");
		verticalTextView.setText(String.format("%3.1f", Math.abs(y)) + "°");
		// Dividing by 90 and then 2 maps 45 degrees to 0.25, and the circle edge to about 0.354. x
		// is negated so the bubble moves opposite to the roll.
		gyroView.setPointerPosition(
				-1.0f * (float)(x / PROGRESS_MAX / 2),
				(float)(y / PROGRESS_MAX / 2));
		// Progress is 45 minus the tilt, truncated toward zero: x = 10.7 gives 34. Tilts past 45
		// degrees on one axis give values outside 0..90.
		horizontalSeekBar.setProgress((int)(PROGRESS_CENTER - x));
		verticalSeekBar.setProgress((int)(PROGRESS_CENTER - y));
	}

	/* (非 Javadoc) メソッドのオーバーライド
	 * @see jp.co.dalvetix.makitamobiletools.hardware.MotionSensor.OnOrientationEventListener#onOrientationChanged(float, float, float)
	 */
	@Override
	public void onOrientationChanged(float azimuth, float pitch, float roll) {
	}

	/* (非 Javadoc) メソッドのオーバーライド
	 * @see android.app.Activity#onWindowFocusChanged(boolean)
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Sizes are only known once layout has run. The vertical text view is made square from its
		// own width.
		FrameLayout.LayoutParams lparam = (FrameLayout.LayoutParams) verticalTextView.getLayoutParams();
		lparam.width = verticalTextView.getWidth();
		lparam.height = verticalTextView.getWidth();
		verticalTextView.setLayoutParams(lparam);

		View circleLayout = findViewById(R.id.spiritlevel_circleLayout);
		ViewGroup.LayoutParams layout = circleLayout.getLayoutParams();
		// The circle area is made square, and the two bars below are sized to its width so they
		// line up with it.
		layout.height = circleLayout.getWidth();
		circleLayout.setLayoutParams(layout);

		View horizontalLayout = findViewById(R.id.spiritlevel_horizontalLayout);
		layout = horizontalLayout.getLayoutParams();
		layout.width = circleLayout.getWidth();
		horizontalLayout.setLayoutParams(layout);

		View verticalLayout = findViewById(R.id.spiritlevel_verticalLayout);
		LinearLayout.LayoutParams linearLayout = (LinearLayout.LayoutParams) verticalLayout.getLayoutParams();
		linearLayout.height = circleLayout.getWidth();
		verticalLayout.setLayoutParams(linearLayout);
	}

	@Override
	public void onClick(View view) {
		// Only the menu button uses this listener; the toggles report through onCheckedChanged.
		switch (view.getId()) {
		case R.id.menuButton:
			finish();
			break;
		}
	}

	@Override
	public void onCheckedChanged(ImageToggleButton view, boolean isChecked) {
		switch (view.getId()) {
		case R.id.spiritlevel_startStopToggleButton:
			String toastText = "";

			// The previous toast is cancelled so quick toggling shows only the latest state.
			if (toast != null) {
				toast.cancel();
			}

			if (isChecked) {
				toastText = "LOCKED";
			} else {
				toastText = "UNLOCKED";
			}

			toast = Toast.makeText(this, toastText, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

			// Checked means locked: the sensor stops, so the display freezes on the last reading,
			// and the button shows the play icon. onResume checks the same state before
			// restarting.
			if(isChecked) {
				startStopToggleButton.setImageResource(R.drawable.button_play);
				sensor.stop();
			} else {
				startStopToggleButton.setImageResource(R.drawable.button_stop);
				sensor.start();
			}
			break;
		case R.id.spiritlevel_zeroDegreeToggleButton:

			if(isChecked) {
				zeroDegreeToggleButton.setImageResource(R.drawable.button_0deg_on);

				// The latest raw reading becomes the new level. For example, with currentRoll 3.2,
				// a later roll of 3.2 shows as 0.0. Before any reading has arrived, both values
				// are still 0.
				adjustedPitch = currentPitch;
				adjustedRoll = currentRoll;

			} else {
				zeroDegreeToggleButton.setImageResource(R.drawable.button_0deg_off);

				// Turning the toggle off clears both offsets, so raw angles are shown again.
				adjustedRoll = adjustedPitch = 0.0f;
			}
			break;
		}
	}
}
