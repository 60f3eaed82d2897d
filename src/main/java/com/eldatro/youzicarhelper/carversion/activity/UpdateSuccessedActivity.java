/*
 * Shows the upgrade-complete message with a back button, and on creation sets the "startUpdate"
 * flag to false in the shared preferences.
 */
package com.eldatro.youzicarhelper.carversion.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.eldatro.youzicarhelper.carmirroor.R;

/**
 * 固件升级完成的提示（action com.eldatro.updatesuccessed），只显示一次
 */
public class UpdateSuccessedActivity extends FatherActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatesuccessed);
		// commit writes synchronously, so the flag is already false when the screen appears.
		getSharedPreferences("eldatro", MODE_PRIVATE).edit().putBoolean("startUpdate", false).commit();
		((TextView) findViewById(R.id.text_content)).setText("固件升级完成");
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
