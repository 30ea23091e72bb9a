/*
 * Shows the tool menu and opens the chosen tool's screen when its entry is tapped. Tools that need
 * the camera or microphone open only if that permission is already granted; otherwise the tap asks
 * for the permission and opens nothing. The bottom logo closes the menu instead of opening a
 * screen.
 */
package jp.co.dalvetix.makitamobiletools;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;

import jp.co.dalvetix.makitamobiletools.utils.PermissionUtils;
import jp.co.dalvetix.makitamobiletools.widget.ClockView;

/**
 * メニュー画面を制御するActivity
 */
public class MenuActivity extends Activity implements OnClickListener {

	/** 権限リクエストコードの定数 */
	private static final int REQUEST_CODE_REQUEST_PERMISSIONS = 0;

	/** 時計描画用カスタムビュー */
	private ClockView clockView;

	/* (非 Javadoc) メソッドのオーバーライド
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 画面をスリープさせない
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_menu);

		clockView = (ClockView)findViewById(R.id.menu_clockView);

		// The seven entries share this activity as their click listener, and onClick tells them
		// apart by view id, so each new entry needs a matching case there.
		findViewById(R.id.menu_spiritLevel).setOnClickListener(this);
		findViewById(R.id.menu_levellingInstrument).setOnClickListener(this);
		findViewById(R.id.menu_soundLevel).setOnClickListener(this);
		findViewById(R.id.menu_battery).setOnClickListener(this);
		findViewById(R.id.menu_flashLight).setOnClickListener(this);
		findViewById(R.id.menu_distanceMeasure).setOnClickListener(this);
		findViewById(R.id.menu_makita_logo_bottom).setOnClickListener(this);
	}

	/* (非 Javadoc) インターフェイスのオーバーライド
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {

		// Stays null for the logo entry, which finishes the menu and never builds an intent.
		Intent intent = null;

		switch(v.getId()) {
		case R.id.menu_spiritLevel:
			intent = new Intent(this, SpiritLevelActivity.class);
			startActivity(intent);

			break;
		case R.id.menu_levellingInstrument:
			intent = new Intent(this, LevelingInstrumentActivity.class);

			// The intent is already built, but without camera permission it is not started in this
			// call; the tap only asks for permission, so the screen does not open from this tap.
			if (PermissionUtils.isGranted(this, new String[] { Manifest.permission.CAMERA })) {
				startActivity(intent);
			} else {
				// Every permission request here uses the same request code, so a result handler
				// cannot tell from the code alone which tool asked.
				PermissionUtils.requestPermissions(this, new String[] { Manifest.permission.CAMERA },
						REQUEST_CODE_REQUEST_PERMISSIONS);
			}

			break;
		case R.id.menu_soundLevel:
			intent = new Intent(this, SoundLevelActivity.class);

			// The sound meter records from the microphone, so its screen is gated on the
			// audio-recording permission in the same way.
			if (PermissionUtils.isGranted(this, new String[] { Manifest.permission.RECORD_AUDIO })) {
				startActivity(intent);
			} else {
				PermissionUtils.requestPermissions(this, new String[] { Manifest.permission.RECORD_AUDIO },
						REQUEST_CODE_REQUEST_PERMISSIONS);
			}

			break;
		case R.id.menu_battery:
			intent = new Intent(this, BatteryActivity.class);
			startActivity(intent);

			break;
		case R.id.menu_flashLight:
			intent = new Intent(this, FlashLightActivity.class);

			// Same camera gate as the leveling entry; only the screen being opened differs.
			if (PermissionUtils.isGranted(this, new String[] { Manifest.permission.CAMERA })) {
				startActivity(intent);
			} else {
				PermissionUtils.requestPermissions(this, new String[] { Manifest.permission.CAMERA },
						REQUEST_CODE_REQUEST_PERMISSIONS);
			}

			break;
		case R.id.menu_distanceMeasure:
			intent = new Intent(this, DistanceMeasureActivity.class);

			// Same camera gate as the other camera-based tools.
			if (PermissionUtils.isGranted(this, new String[] { Manifest.permission.CAMERA })) {
				startActivity(intent);
			} else {
				PermissionUtils.requestPermissions(this, new String[] { Manifest.permission.CAMERA },
						REQUEST_CODE_REQUEST_PERMISSIONS);
			}

			break;
		case R.id.menu_makita_logo_bottom:
			// Closing the menu returns to whatever screen or task started it.
			finish();
			break;
		}
	}

}
