/*
 * Drives the camera flash as a torch or as a Morse signal of typed text. The app-wide
 * FlashlightManager instance switches the light and reports status changes to this activity while
 * it is resumed. A Morse object, rebuilt with a new Handler on each resume, plays the pattern and
 * calls back when it starts and stops. Four toggle buttons keep torch mode, Morse mode, play/stop
 * and repeat consistent with each other in onCheckedChanged, and onMorseStop decides whether to
 * replay or restore the torch.
 */
package jp.co.dalvetix.makitamobiletools;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.dalvetix.makitamobiletools.flashlight.FlashLightListener;
import jp.co.dalvetix.makitamobiletools.flashlight.FlashlightManager;
import jp.co.dalvetix.makitamobiletools.flashlight.Morse;
import jp.co.dalvetix.makitamobiletools.widget.ImageToggleButton;

public class FlashLightActivity
	extends
	    Activity
	implements
	    FlashLightListener,
	    TextView.OnEditorActionListener,
	    Morse.MorseEventListener,
	    ImageToggleButton.OnImageToggleButtonEventListener,
	    View.OnClickListener,
	    FlashlightManager.OnFlashlightStatusChangeListener
{
	

	private FlashlightManager flashlightManager;
	private FrameLayout morseLayout;
	private Morse morse;
	private ImageToggleButton morseToggleButton;
	private ImageToggleButton morseStartStopToggleButton;
	private ImageToggleButton onOffToggleButton;
	private ImageToggleButton morseRepeatToggleButton;
	private EditText morseEditText;
	private ImageView flashLightImageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_flashlight);
		findViewById(R.id.menuButton).setOnClickListener(this);
		
		// Shared instance, so the listener is added in onResume and removed in onPause to stop
		// updates to a paused screen.
		flashlightManager = FlashlightManager.getInstance(this);
		morseLayout = (FrameLayout)findViewById(R.id.flashlight_morseLayout);
		morseToggleButton = (ImageToggleButton)findViewById(R.id.flashlight_morseToggleButton);
		morseToggleButton.setOnImageToggleButtonEventListener(this);
		onOffToggleButton = (ImageToggleButton)findViewById(R.id.flashlight_onOffToggleButton);
		onOffToggleButton.setOnImageToggleButtonEventListener(this);
		morseStartStopToggleButton = (ImageToggleButton)findViewById(R.id.flashlight_morseStartStopToggleButton);
		morseStartStopToggleButton.setOnImageToggleButtonEventListener(this);
		morseRepeatToggleButton = (ImageToggleButton)findViewById(R.id.flashlight_repeatToggleButton);
		morseRepeatToggleButton.setOnImageToggleButtonEventListener(this);
		morseEditText = (EditText)findViewById(R.id.flashlight_morseEditText);
		morseEditText.setOnEditorActionListener(this);
		flashLightImageView = (ImageView)findViewById(R.id.flashlight_flashLightImageView);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		flashlightManager.addOnFlashlightStatusChangeListener(this);
		// A new Morse object is built on each resume; any previous one is replaced.
		morse = new Morse(new Handler(), this);
		morse.setMorseEventListener(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		flashlightManager.removeOnFlashlightStatusChangeListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unchecks the toggles before releasing references.
		morseRepeatToggleButton.setChecked(false);
		morseStartStopToggleButton.setChecked(false);
		onOffToggleButton.setChecked(false);
		morseLayout = null;
		morseToggleButton = null;
		morseStartStopToggleButton = null;
		onOffToggleButton = null;
		morseRepeatToggleButton = null;
		morseEditText = null;
		flashLightImageView = null;
		morse = null;
		System.gc();
	}
	
	@Override
	public void onFlashEnable() {
		
		flashLightImageView.setImageResource(R.drawable.flashlight_on);
	}

	@Override
	public void onFlashDisable() {
		flashLightImageView.setImageResource(R.drawable.flashlight_off);
		
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch(v.getId()){
		case R.id.flashlight_morseEditText:
			// Editing or submitting the text stops any running transmission; returning false lets
			// the editor's default action run.
			morse.stopMorse();
			break;
		}
		return false;
	}

	@Override
	public void onMorseStart() {
		
	}

	@Override
	public void onMorseStop() {
		
		// Replays only when repeat and play are both checked; otherwise the play toggle is reset.
		if(morseRepeatToggleButton.isChecked() && morseStartStopToggleButton.isChecked()){
			morse.startMorse();
		}else{
			morseStartStopToggleButton.setChecked(false);
		}
		
		// Turns the torch back on after a transmission if torch mode is still selected.
		if(onOffToggleButton.isChecked()){
			flashlightManager.turnOnFlashlight();
		}
		
	}

	@Override
	public void onCheckedChanged(ImageToggleButton imageToggleButton,	boolean isChecked) {
		
		
		switch(imageToggleButton.getId()){
		case R.id.flashlight_morseStartStopToggleButton:
			if(isChecked){
				// Converts the current text to a pattern; an empty pattern means no character
				// could be encoded, so an alert is shown instead of starting.
				morse.setText(morseEditText.getText().toString());
				if(morse.getMorsePattern().length > 0){
					morse.startMorse();
				}else{
					new AlertDialog.Builder(this)
					.setTitle("Sorry!")
					.setMessage("Invalid characters are entered.")
					.setPositiveButton("OK", null)
					.show();
				}
			}else{
				morse.stopMorse();
			}
			
			break;
		case R.id.flashlight_morseToggleButton:
			morseLayout.setVisibility(isChecked? View.VISIBLE : View.INVISIBLE);
			morseToggleButton.setImageResource(
					isChecked? 
							R.drawable.button_morse_on
						:
							R.drawable.button_morse_off
			);
			// Entering Morse mode clears torch mode and shows the stop icon on its button; leaving
			// it clears repeat and play and restores the power-off icon.
			if(isChecked){
				onOffToggleButton.setChecked(false);
				onOffToggleButton.setImageResource(R.drawable.button_stop);
			}else{
				morseRepeatToggleButton.setChecked(false);
				morseStartStopToggleButton.setChecked(false);
				onOffToggleButton.setImageResource(R.drawable.button_power_off);
			}
			break;
		case R.id.flashlight_onOffToggleButton:
			onOffToggleButton.setImageResource(
				isChecked? R.drawable.button_power_on : R.drawable.button_power_off
			);
			
			if(isChecked){
				// While Morse mode is active the torch toggle is unchecked instead of lighting,
				// then repeat and Morse mode are cleared.
				if(morseToggleButton.isChecked()){
					onOffToggleButton.setChecked(false);
				}else{
					flashlightManager.turnOnFlashlight();
				}
				morseRepeatToggleButton.setChecked(false);
				morseToggleButton.setChecked(false);	
			}else{
				flashlightManager.turnOffFlashlight();
			}
			break;
		case R.id.flashlight_repeatToggleButton:
			morseRepeatToggleButton.setImageResource(
				isChecked ?
					R.drawable.flashlight_morse_repeat_on
				:
					R.drawable.flashlight_morse_repeat_off
			);
			// Turning repeat off also clears play.
			if(! isChecked){
				morseStartStopToggleButton.setChecked(false);
			}
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.menuButton:
			finish();
			break;
		}
	}

	@Override
	public void onFlashlightStatusChanged(boolean isEnable) {

		// Keeps the image in step with the manager's status.
		if(isEnable){
			flashLightImageView.setImageResource(R.drawable.flashlight_on);
		}else{
			flashLightImageView.setImageResource(R.drawable.flashlight_off);
		}
		
	}
	

	
}
