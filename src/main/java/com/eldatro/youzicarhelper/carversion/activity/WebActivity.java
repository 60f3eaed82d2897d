/*
 * Shows a title and loads a page in a WebView, both taken from string extras of the starting
 * intent, with a back button that finishes the screen.
 */
package com.eldatro.youzicarhelper.carversion.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.eldatro.youzicarhelper.carmirroor.R;

/**
 * 显示 "webUrl" 网页，标题为 "title"
 */
public class WebActivity extends FatherActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		((TextView) findViewById(R.id.title_head)).setText(getIntent().getStringExtra("title"));
		((WebView) findViewById(R.id.web_viss)).loadUrl(getIntent().getStringExtra("webUrl"));
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
