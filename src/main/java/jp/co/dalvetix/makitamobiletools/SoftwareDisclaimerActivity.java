/*
 * Shows the user agreement and stores acceptance as a boolean in the default SharedPreferences
 * under a public key. On later visits, when the flag is true, only a close button is shown. Both
 * buttons set RESULT_OK before finishing, so a caller cannot tell agreeing from closing by the
 * result code.
 */
package jp.co.dalvetix.makitamobiletools;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;

/**
 * ユーザーアグリーメント画面を制御するActivity
 *
 */
public class SoftwareDisclaimerActivity extends Activity implements OnClickListener {

	/** 事前定義文字列の定数 */
	public final static String PREF_KEY_IS_USER_AGREED_USER_AGREEMENT = "isAgreedUserAgreement";

	/** SharedPreferences格納用 */
	private SharedPreferences pref;

	/* (非 Javadoc) メソッドのオーバーライド
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 画面をスリープさせない
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_softwaredisclaimer);

		pref = PreferenceManager.getDefaultSharedPreferences(this);

		findViewById(R.id.useragreement_agreeButton).setOnClickListener(this);
		findViewById(R.id.useragreement_closeButton).setOnClickListener(this);

		// The default of false means a first launch, or cleared preferences, leaves the layout's
		// own button setup in place; only a stored true swaps in the close button and removes the
		// agree button.
		if(pref.getBoolean(PREF_KEY_IS_USER_AGREED_USER_AGREEMENT, false)) {
			findViewById(R.id.useragreement_closeButton).setVisibility(View.VISIBLE);
			findViewById(R.id.useragreement_agreeButton).setVisibility(View.GONE);
		}
	}

	/* (非 Javadoc) インターフェイスのオーバーライド
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {

		// Set before the switch, so both buttons finish with RESULT_OK.
		setResult(Activity.RESULT_OK);

		switch(view.getId()) {
		case R.id.useragreement_agreeButton:
			// commit() writes synchronously, so the flag is stored before finish() closes the
			// screen.
			pref.edit().putBoolean(PREF_KEY_IS_USER_AGREED_USER_AGREEMENT, true).commit();
			finish();
			break;
		case R.id.useragreement_closeButton:
			finish();
			break;
		}
	}
}
