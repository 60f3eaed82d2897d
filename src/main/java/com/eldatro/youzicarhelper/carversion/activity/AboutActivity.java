/*
 * Shows an About screen with a version line read from the installed package info, a three-row list
 * whose rows open a web page screen, and a back button that closes the screen. While the screen is
 * in front, it listens for the disconnect broadcast and shows a prepared toast when one arrives.
 * The row labels, titles and URLs are three separate arrays matched by position, so row i opens
 * urlList[i] with title[i].
 */
package com.eldatro.youzicarhelper.carversion.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldatro.youzicarhelper.adapter.SettingAdapter;
import com.eldatro.youzicarhelper.carmirroor.R;

public class AboutActivity extends FatherActivity {

	private ListView list_about;
	private ImageView img_back;
	private TextView titleText;
	private SettingAdapter mAdapter;
	private int[] leftIcons;
	private String[] itemNames;
	private TextView text_versionCode;

	/**
	 * Titles passed to the web page, matched by index with urlList and with the rows built in
	 * setAdapter; all three must keep the same length and order, or a click opens the wrong page
	 * or indexes past the end.
	 */
	private String[] title = { "服务条款","常见问题", "关于我们"};
	private String[] urlList = {
			"http://mp.weixin.qq.com/s?__biz=MzIxNjY0NDc4OQ==&mid=2247484110&idx=4&sn=da97fb6dfd903e34e7cb0c211a1553ab&chksm=9784af14a0f3260261a5cd144d37a2e71a5b704f3b62cdc0e96c57db8f20b88f1ecc14b19c6c#rd",
			"http://mp.weixin.qq.com/s?__biz=MzIxNjY0NDc4OQ==&mid=2247484110&idx=3&sn=1641ed3b13e322d337e246cd2b59a925&chksm=9784af14a0f32602203a56a3b95b504966e86504d6aa6b0ea4fb0436ebabc76bc2531c4fab74#rd",
			"http://mp.weixin.qq.com/s?__biz=MzIxNjY0NDc4OQ==&mid=2247484110&idx=5&sn=67b848162771723c7a7c4185d6451625&chksm=9784af14a0f326025651a6b997f00fc98b3aafde5687a4d6b8e4517014a80cf71cd89009cb46#rd", };
	private Toast toast;
	/**
	 * Set once the toast has been shown and never cleared, so onPause cancels the toast only after
	 * a disconnect has been seen at least once.
	 */
	private boolean showToast = false;

	@Override
	@SuppressLint("ShowToast")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initView();
		getVersionCode();
		setAdapter();
		setListener();
		// One instance is created here and reused, so repeated broadcasts show the same toast and
		// onPause can cancel it; it exists before onResume registers the receiver.
		toast = Toast.makeText(this, "蓝牙已断开连接", Toast.LENGTH_SHORT);
	}

	private void getVersionCode() {
		try {
			String versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
			// An empty version name leaves the label as the layout defines it.
			if (!TextUtils.isEmpty(versionName)) {
				text_versionCode.setText("柚子驾驶互联车机版" + versionName);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		list_about = (ListView) findViewById(R.id.list_about);
		img_back = (ImageView) findViewById(R.id.btn_back);
		titleText = (TextView) findViewById(R.id.title_head);
		titleText.setText("关于");

		text_versionCode = (TextView) findViewById(R.id.txt_versionCode);
	}

	private void setAdapter() {
		itemNames = new String[] { "服务条款","常见问题", "关于我们" };
		leftIcons = new int[] { R.drawable.icon_service, R.drawable.icon_problem,
				R.drawable.icon_aboutus };
		mAdapter = new SettingAdapter(itemNames, leftIcons, AboutActivity.this);
		list_about.setAdapter(mAdapter);
	}

	private void setListener() {
		list_about.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(AboutActivity.this, WebActivity.class);
				// position is the clicked row index; for example, the second row (1) sends
				// urlList[1] and title[1] under the extras webUrl and title.
				intent.putExtra("webUrl", urlList[position]);
				intent.putExtra("title", title[position]);
				startActivity(intent);

			}
		});
		img_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AboutActivity.this.finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so the receiver is active only while the
		// screen is in the foreground.
		registerReceiver(mReceiver, new IntentFilter("com.eldatro.disconnect"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mReceiver);
		if (showToast) {
			toast.cancel();
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() { 

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.eldatro.disconnect".equals(intent.getAction())) {
				if (toast != null) {
					toast.show();
					showToast = true;
				}
			}
		}
	};
}
