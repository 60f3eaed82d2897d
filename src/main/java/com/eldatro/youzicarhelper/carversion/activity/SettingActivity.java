/*
 * Settings screen whose row position selects an action: open About, open the report screen, start
 * a firmware upgrade, or unbind the device. While the screen is in front it queues one request
 * with BluetoothControl, and it clears the queue on pause. The upgrade needs a downloaded firmware
 * file and a live connection; it then hands the file path to ParseIAPData and shows progress.
 * Unbinding drops the saved binding and announces it by broadcast.
 */
package com.eldatro.youzicarhelper.carversion.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldatro.youzicarhelper.adapter.SettingAdapter;
import com.eldatro.youzicarhelper.bt_util.BluetoothControl;
import com.eldatro.youzicarhelper.bt_util.UtilityClass;
import com.eldatro.youzicarhelper.carmirroor.R;
import com.eldatro.youzicarhelper.interfaceutil.IapUpdateListener;
import com.eldatro.youzicarhelper.parsedata.ParseIAPData;

import java.io.File;

/**
 * 设置：关于、体检报告、固件升级、解除绑定
 */
public class SettingActivity extends FatherActivity {

	private ListView list_setting;
	private TextView text_updateProgress;
	private SharedPreferences preferences;
	/**
	 * onItemClick switches on row position, so itemNames, leftIcons and the switch cases must stay
	 * in the same order.
	 */
	private String[] itemNames = { "关于", "体检报告", "固件升级", "解除绑定" };
	private int[] leftIcons = { R.drawable.icon_about, R.drawable.icon_carwarn, R.drawable.icon_update,
			R.drawable.icon_connect };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// This is the same store that UtilityClass, GetDownLoadUrl and UpdateSuccessedActivity
		// use, so flags they set are seen here.
		preferences = getSharedPreferences("eldatro", MODE_PRIVATE);
		((TextView) findViewById(R.id.title_head)).setText("设置");
		text_updateProgress = (TextView) findViewById(R.id.text_updateProgress);
		list_setting = (ListView) findViewById(R.id.list_setting);
		list_setting.setAdapter(new SettingAdapter(itemNames, leftIcons, this));
		setListener();
	}

	private void setListener() {
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		list_setting.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					startActivity(new Intent(SettingActivity.this, AboutActivity.class));
					break;
				case 1:
					startActivity(new Intent(SettingActivity.this, ExperienceReportActivity.class));
					break;
				case 2:
					updateIap();
					break;
				case 3:
					unBind();
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 升级包在请求轮询中发出，轮询只在有请求时进行
		BluetoothControl.getInstance().clearRequestArray();
		// Paired with the clear in onPause, so this request is pending only between resume and
		// pause.
		BluetoothControl.getInstance().addArrayCmd(new Integer[] { 0xF3 });
	}

	@Override
	protected void onPause() {
		super.onPause();
		BluetoothControl.getInstance().clearRequestArray();
	}

	private void updateIap() {
		// GetDownLoadUrl sets "downLoad" to true only after the firmware file has been written.
		if (!preferences.getBoolean("downLoad", false)) {
			Toast.makeText(this, "暂无可升级的固件", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!BluetoothControl.getInstance().getConnectedState()) {
			Toast.makeText(this, "蓝牙未连接", Toast.LENGTH_SHORT).show();
			return;
		}
		ParseIAPData.getInstance().setCurrentProgressListener(new IapUpdateListener() {

			@Override
			public void getCurrentProgress(final int progress) {
				// Posting through runOnUiThread lets the listener be called from any thread.
				// Example: progress 12 with a stored "count" of 40 shows 12/40.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						text_updateProgress.setText("固件升级中：" + progress + "/"
								+ UtilityClass.getPrefrenceIndex(SettingActivity.this, "count"));
					}
				});
			}
		});
		// The path and the default 160101 must match what GetDownLoadUrl writes to, or the upgrade
		// is pointed at a file that was never downloaded.
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
				preferences.getInt("iapVersion", 160101) + ".iap");
		ParseIAPData.getInstance().clickUpdateIap(file.getAbsolutePath());
	}

	private void unBind() {
		if (!preferences.getBoolean("bondSuccess", false)) {
			Toast.makeText(this, "未绑定设备", Toast.LENGTH_SHORT).show();
			return;
		}
		// The keys are removed before any broadcast is sent, so anything that reads them
		// afterwards finds no binding.
		preferences.edit().remove("bondSuccess").remove("saveAddress").commit();
		if (BluetoothControl.getInstance().getConnectedState()) {
			// 首页先显示断开，再显示未绑定
			registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// One-shot receiver: it unregisters itself on the first com.eldatro.disconnect
					// broadcast and only then sends com.eldatro.unbind.
					unregisterReceiver(this);
					sendBroadcast(new Intent("com.eldatro.unbind"));
				}
			}, new IntentFilter("com.eldatro.disconnect"));
			BluetoothControl.getInstance().getBluetoothLeService().disconnect();
		} else {
			sendBroadcast(new Intent("com.eldatro.unbind"));
		}
		// The toast appears at once, before the disconnect completes.
		Toast.makeText(this, "已解除绑定", Toast.LENGTH_SHORT).show();
	}
}
