/*
 * Shows the battery charge as a number, a meter image and a needle angle, and plays a notification
 * sound when the battery becomes full. Battery broadcasts reach onBatteryEvent through the
 * receiver, which is registered in onResume and unregistered in onPause. The isResumed and
 * percentage fields carry state between events so that the sound is not replayed. The settings
 * button opens the system ringtone picker, and onActivityResult swaps in the chosen sound.
 */
package jp.co.dalvetix.makitamobiletools;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.dalvetix.makitamobiletools.receiver.BatteryEventReceiver;
import jp.co.dalvetix.makitamobiletools.utils.SizeUtils;
import jp.co.dalvetix.makitamobiletools.widget.MeterView;

public class BatteryActivity extends Activity implements View.OnClickListener, BatteryEventReceiver.BatteryEventListener {
	
	private static final int REQUEST_CODE_RINGTONE_PICKER	=	0;
	/**
	 * Needle angle for the start of each quarter of charge; each percent inside a quarter adds
	 * ANGLE_PER_AMOUNT degrees.
	 */
	private static final float ANGLE_ZERO = -67.5f;
	private static final float ANGLE_PER_AMOUNT = 2.7f;
	private static final float ANGLE_BASE = 67.5f;
	private BatteryEventReceiver receiver = new BatteryEventReceiver();
	private TextView amountTextView;
	private ImageView stateImageView;
	private MeterView meterView;
	private Ringtone ringtone;
	/**
	 * True from onResume until the first event after it, so the state reported on registration
	 * does not trigger the sound.
	 */
	private boolean isResumed = false;
	/**
	 * Charge from the previous event; used to play the sound once on reaching full instead of on
	 * every full event.
	 */
	private int percentage = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		ringtone = RingtoneManager.getRingtone(this, uri);
		setContentView(R.layout.activity_battery);
		
		findViewById(R.id.settingButton).setOnClickListener(this);
		findViewById(R.id.menuButton).setOnClickListener(this);
		
		meterView = (MeterView)findViewById(R.id.battery_meterImageView);
		stateImageView = (ImageView)findViewById(R.id.battery_stateImageView);
		
		amountTextView = (TextView)findViewById(R.id.battery_amountTextView);
		// Text size scales with screen width, one sixteenth of the display width in pixels.
		amountTextView.setTextSize(SizeUtils.getDisplaySize(this).x / 16);
		
		receiver.setBatteryEventListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isResumed = true;
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(Intent.ACTION_BATTERY_LOW);
		filter.addAction(Intent.ACTION_BATTERY_OKAY);
		registerReceiver(receiver, filter);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}
	@Override
	public void onBatteryEvent(int amount, int status) {
				
		boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING);
		boolean isFull = (
				(status == BatteryManager.BATTERY_STATUS_FULL) ||
				(amount >= 100)
		);
		
		// Only the position within the current quarter turns the needle, e.g. 30% gives 30 % 25 =
		// 5, and -67.5 + 5 * 2.7 = -54 degrees.
		float angle = ANGLE_ZERO + (ANGLE_PER_AMOUNT * (amount % 25));
		int resid;
		
		amountTextView.setText("" + amount);
		
		// Picks one of five meter images by quarter: 0-24, 25-49, 50-74, 75-99, and 100 or more.
		if(amount < 25){
			resid = R.drawable.battery_meter_1;
		}else if(amount < 50){
			resid = R.drawable.battery_meter_2;
		}else if(amount < 75){
			resid = R.drawable.battery_meter_3;
		}else if(amount < 100){
			resid = R.drawable.battery_meter_4;
		}else{
			resid = R.drawable.battery_meter_5;
		}
		meterView.setImageResource(resid);
		// A full battery sets the needle to 0 instead of the computed quarter angle.
		meterView.setRotate(isFull ? 0 : angle);
		
		// Plays only on a change into full: not if the previous event was already 100, and not on
		// the first event after resuming.
		if(isFull && percentage != 100 && !isResumed){
			ringtone.play();
		}
		
		stateImageView.setImageResource(isCharging? R.drawable.battery_charging : R.drawable.battery_remaining);
		
		isResumed = false;
		
		percentage = amount;
		
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		View target =  findViewById(R.id.battery_layout);
		ViewGroup.LayoutParams layout = target.getLayoutParams();
		// Makes the layout square by copying its measured width into its height; done here because
		// the width is known once the window has focus.
		layout.height = target.getWidth();
		target.setLayoutParams(layout);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.settingButton:
			Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
			startActivityForResult(
					intent,
					REQUEST_CODE_RINGTONE_PICKER
			);
			break;
		case R.id.menuButton:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores cancelled picks and results from other requests, keeping the current ringtone.
		if(resultCode != RESULT_OK || requestCode != REQUEST_CODE_RINGTONE_PICKER){
			return;
		}
		Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
		ringtone = RingtoneManager.getRingtone(this, uri);
		
	}
}
