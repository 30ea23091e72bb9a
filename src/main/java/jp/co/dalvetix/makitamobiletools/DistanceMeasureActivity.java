/*
 * Estimates the ground distance to a point the camera is aimed at, from the device tilt and the
 * lens height above the ground. The lens height is kept in default shared preferences in metres,
 * reloaded on each resume, and edited in centimetres through a prompt dialog. Tilt readings arrive
 * through MotionSensor, which runs while the activity is in the foreground and not locked. The
 * lock toggle freezes the reading by stopping both the camera preview and the sensor.
 */
package jp.co.dalvetix.makitamobiletools;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.dalvetix.makitamobiletools.hardware.MotionSensor;
import jp.co.dalvetix.makitamobiletools.utils.SizeUtils;
import jp.co.dalvetix.makitamobiletools.widget.CameraView;
import jp.co.dalvetix.makitamobiletools.widget.ImageToggleButton;

import net.galritro.android.app.PromptDialog;

public class DistanceMeasureActivity extends Activity
	implements
		MotionSensor.OnOrientationEventListener,
		View.OnClickListener,
		ImageToggleButton.OnImageToggleButtonEventListener,
		PromptDialog.PromptDialogListener
{
	
	/**
	 * Preference key for the lens height in metres.
	 */
	private static final String CAMERA_HEIGHT = "cameraHeight";
	private SharedPreferences pref;
	private CameraView cameraSurfaceView;
	private TextView distanceTextView;
	private MotionSensor sensor;
	private ImageToggleButton startStopToggleButton;
	private Toast toast;
	private PromptDialog prompt;
	
	/**
	 * Default lens height in metres; replaced by the stored value in onResume.
	 */
	private double camHeight = 1.4d;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_distancemeasure);
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		
		findViewById(R.id.menuButton).setOnClickListener(this);
		findViewById(R.id.settingButton).setOnClickListener(this);
		
		cameraSurfaceView = (CameraView)findViewById(R.id.distancemeasure_cameraSurfaceView);
		
		distanceTextView = (TextView)findViewById(R.id.distancemeasure_distanceTextView);
		// Text size is one twenty-fourth of the display width in pixels.
		distanceTextView.setTextSize(SizeUtils.getDisplaySize(this).x / 24);
		
		startStopToggleButton = (ImageToggleButton)findViewById(R.id.distancemeasure_startStopToggleButton);
		startStopToggleButton.setOnImageToggleButtonEventListener(this);

		sensor = new MotionSensor(this);
		sensor.onRotationEventListeners.add(this);
		
		prompt = new PromptDialog(this);
		prompt.setPromptDialogListener(this);
		prompt.setMessage("LENS HEIGHT (Unit: cm)");
		// Restricts input to signed whole numbers in centimetres.
		prompt.getEditText().setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the height on every resume so a value saved through the prompt is used, with 1.4
		// m as the default.
		camHeight = pref.getFloat(CAMERA_HEIGHT, 1.4f);
		// Leaves the sensor off while locked, so the frozen reading stays shown after returning.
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
		
		// Only the y component is used as the pitch; the other orientation callback is left empty.
		double pitch = y;
		
		Log.d("pitch", "" + Math.toDegrees(pitch));
		
		// Pitch arrives in radians; the distance along the ground is the lens height times
		// tan(pitch), and abs keeps it non-negative whichever way the device tilts.
		double distance = Math.abs(Math.tan(pitch) * camHeight);
		
		// Formats to one decimal place in metres, e.g. a 45-degree pitch at 1.4 m gives tan = 1
		// and shows "1.4m".
		distanceTextView.setText(
			String.format("%3.1f", distance) +"m"
		);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.menuButton:
			finish();
			break;
		case R.id.settingButton:
			// Fills the prompt with the stored height converted from metres to centimetres.
			prompt.getEditText().setText("" + (pref.getFloat(CAMERA_HEIGHT, 1.4f) * 100));
			prompt.show();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCheckedChanged(ImageToggleButton imageToggleButton,	boolean isChecked) {
		switch(imageToggleButton.getId()){
		case R.id.distancemeasure_startStopToggleButton:
			
			// Cancels the previous toast so repeated taps do not queue messages.
			if(toast != null){
				toast.cancel();
			}
			
			toast = Toast.makeText(this, isChecked?"LOCKED" : "UNLOCKED", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			
			// Checked means locked: the preview and sensor stop so the last distance stays on
			// screen; unchecking restarts both.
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
	

	@Override
	public void onSubmit(PromptDialog promptDialog, Editable e) {
		try{
			// Converts centimetres to metres, e.g. 150 becomes 1.5, then saves it; a value that
			// fails to parse is caught, leaving the height and preference unchanged.
			camHeight = Float.parseFloat(e.toString()) / 100f;
			pref.edit().putFloat(CAMERA_HEIGHT, (float)camHeight).commit();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
	
}
