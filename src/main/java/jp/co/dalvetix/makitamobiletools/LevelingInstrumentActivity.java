/*
 * Shows how far the device is tilted from level over a live camera view. MotionSensor has its Y
 * axis remapped to the Z axis, and its acceleration callback gives a roll in radians that becomes
 * a degree label and a position on a seek bar used only as an indicator. The sensor runs while the
 * activity is in the foreground unless the lock toggle is checked, and locking also stops the
 * camera preview so the last reading stays visible.
 */
package jp.co.dalvetix.makitamobiletools;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.dalvetix.makitamobiletools.hardware.MotionSensor;
import jp.co.dalvetix.makitamobiletools.utils.SizeUtils;
import jp.co.dalvetix.makitamobiletools.widget.CameraView;
import jp.co.dalvetix.makitamobiletools.widget.ImageToggleButton;

public class LevelingInstrumentActivity extends Activity 
	implements
	MotionSensor.OnOrientationEventListener,
	View.OnClickListener,
	ImageToggleButton.OnImageToggleButtonEventListener
{

	/**
	 * Seek bar range; the centre, 45, marks level.
	 */
	private static final double PROGRESS_MAX			=	90d;
	private static final double PROGRESS_CENTER		=	PROGRESS_MAX / 2d;
	private MotionSensor sensor;
	private TextView rollTextView;
	private SeekBar horizontalSeekBar;
	private ImageToggleButton startStopToggleButton;
	private Toast toast;
	private CameraView cameraSurfaceView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_levellinginstrument);
		
		findViewById(R.id.menuButton).setOnClickListener(this);
		cameraSurfaceView = (CameraView)findViewById(R.id.levelinginstrument_cameraSurfaceView);
		
		horizontalSeekBar = (SeekBar)findViewById(R.id.levelinginstrument_horizontalSeekBar);
		// The track is made transparent and the bar disabled, so only the thumb shows and touch
		// cannot move it.
		horizontalSeekBar.setProgressDrawable(new ColorDrawable(Color.TRANSPARENT));
		horizontalSeekBar.setEnabled(false);
		horizontalSeekBar.setMax((int)PROGRESS_MAX);
		
		startStopToggleButton = (ImageToggleButton)findViewById(R.id.levelinginstrument_startStopToggleButton);
		startStopToggleButton.setOnImageToggleButtonEventListener(this);
		
		rollTextView = (TextView)findViewById(R.id.levelinginstrument_rollTextView);
		// Text size is one thirty-sixth of the display width in pixels.
		rollTextView.setTextSize(SizeUtils.getDisplaySize(this).x / 36);
		rollTextView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		
		sensor = new MotionSensor(this);
		// Remaps the Y axis to Z for the sensor's orientation readings.
		sensor.setAxisY(SensorManager.AXIS_Z);
		sensor.onRotationEventListeners.add(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(!startStopToggleButton.isChecked()){
			sensor.start();
		}
		
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		sensor.stop();
		
		
	}

	@Override
	public void onOrientationChanged(float azimuth, float pitch, float roll) {
	}

	@Override
	public void onOrientationChangedFromAcceleration(float x, float y, float z) {

		// z arrives in radians; the label shows the absolute value in degrees with one decimal
		// place.
		final float roll = (float)Math.toDegrees(z);
		rollTextView.setText(String.format("%3.1f", Math.abs(roll)) + "\u00b0");
		// Moves the thumb away from the centre opposite to the roll, e.g. a roll of 10 degrees
		// gives 45 - 10 = 35; values outside 0..90 are clamped by SeekBar.
		horizontalSeekBar.setProgress((int)(PROGRESS_CENTER - roll));
		
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.menuButton:
			finish();
			break;
		default:
			break;
			
		}
		
	}

	@Override
	public void onCheckedChanged(ImageToggleButton imageToggleButton,	boolean isChecked) {
		
		switch(imageToggleButton.getId()){
		
		case R.id.levelinginstrument_startStopToggleButton:
			
			// Cancels the previous toast so repeated taps do not queue messages.
			if(toast != null){
				toast.cancel();
			}
			
			toast = Toast.makeText(this, isChecked? "LOCKED" : "UNLOCKED", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			
			
			// Checked means locked: the preview and sensor stop; unchecking restarts both.
			if(isChecked){
				imageToggleButton.setImageResource(R.drawable.button_play);
				cameraSurfaceView.getCamera().stopPreview();
				sensor.stop();
			}else{
				imageToggleButton.setImageResource(R.drawable.button_stop);
				cameraSurfaceView.getCamera().startPreview();
				sensor.start();
			}
			
			
			break;
		default:
			break;
			
		}
		
	}

	
}
