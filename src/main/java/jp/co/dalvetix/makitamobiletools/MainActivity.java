/*
 * Entry screen that opens the tools menu, a website, or the disclaimer screen. On first launch,
 * while the agreement flag in default shared preferences is unset, it starts
 * SoftwareDisclaimerActivity for a result. onActivityResult then closes this screen unless the
 * result is OK and the flag has been set.
 */
package jp.co.dalvetix.makitamobiletools;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

public class MainActivity extends Activity implements View.OnClickListener {

	private static final int REQUEST_USER_AGREEMENT = 0;
	private SharedPreferences pref;
	private ImageButton websiteButton;
	private ImageButton mobileToolsButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.activity_main);
		
		websiteButton = (ImageButton)findViewById(R.id.main_websiteButton);
		websiteButton.setOnClickListener(this);
		
		
		mobileToolsButton = (ImageButton)findViewById(R.id.main_mobileToolsButton);
		mobileToolsButton.setOnClickListener(this);
		
		
		mobileToolsButton = (ImageButton)findViewById(R.id.main_softwareDisclaimer);
		mobileToolsButton.setOnClickListener(this);
		
		
		
		// Asks for agreement only while the stored flag is false or missing.
		if(! pref.getBoolean(SoftwareDisclaimerActivity.PREF_KEY_IS_USER_AGREED_USER_AGREEMENT, false)){
			Intent intent = new Intent(this, SoftwareDisclaimerActivity.class);
			startActivityForResult(intent, REQUEST_USER_AGREEMENT);
		}
				
	}
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.main_mobileToolsButton:
			startActivity(new Intent(this, MenuActivity.class));
			break;
		case R.id.main_websiteButton:
			// Opens the address with whatever app handles ACTION_VIEW.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.powertools.example")));
			break;
		case R.id.main_softwareDisclaimer:
			// Opened with startActivity, so this result does not reach onActivityResult and
			// declining here does not close the app.
			final Intent intent = new Intent(
				MainActivity.this, 
				SoftwareDisclaimerActivity.class
			);
			startActivity(intent);
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Any non-OK result closes this screen, whatever the request code.
		if(resultCode != RESULT_OK){
			finish();
			return;
		}
		
		switch(requestCode){
		case REQUEST_USER_AGREEMENT:
			// An OK result still closes the screen unless the disclaimer screen has stored
			// agreement.
			if(! pref.getBoolean(SoftwareDisclaimerActivity.PREF_KEY_IS_USER_AGREED_USER_AGREEMENT, false)){
				finish();
			}
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
}
