/*
 * Takes a device serial in three fields of 4, 4 and 6 characters, checks it against a web service,
 * and then moves on to Bluetooth pairing. Completing the fields starts a getSNState query for the
 * joined serial. Pressing the button while it shows the bind label sends the serial through
 * MyAsyncTask with mHandler attached; message code 100 relabels the button, and the next press
 * opens ConnectActivity and closes this screen. A saved serial is restored into the fields at
 * start, and a disconnect broadcast shows a toast while the screen is in front.
 */
package com.eldatro.youzicarhelper.carversion.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldatro.youzicarhelper.carmirroor.R;
import com.eldatro.youzicarhelper.networkutil.MyAsyncTask;
import com.eldatro.youzicarhelper.networkutil.getSNState;

public class BondBTActivity extends FatherActivity {

	private ImageView img_back;
	private EditText et_1, et_2, et_3;
	private Button btn_bond;
	private TextView titleText;
	private SharedPreferences preferences;
	private ConnectivityManager manager;
	/**
	 * Base URL for the bind request; the joined serial is appended directly as the parameter
	 * value.
	 */
	private String path = "http://203.0.113.10/Eldatro_phonebluebound.php?Eldatro_sn=";
	private MyAsyncTask myAsyncTask;
	private Toast toast;
	private boolean showToast = false;

	@Override
	@SuppressLint("ShowToast")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bond);
		initView();
		setListener();
		preferences = getSharedPreferences("eldatro", Context.MODE_PRIVATE);
		toast = Toast.makeText(this, "蓝牙已断开连接", Toast.LENGTH_SHORT);

		// Assumes a stored serial of at least 14 characters, split at 0–4, 4–8 and 8–14 to match
		// the fields; a shorter value makes substring throw. Because setListener has already run,
		// each setText fires a watcher: et_1 and et_2 only move focus, and filling et_3 with 6
		// characters finds the other two full and starts a query for the restored serial.
		if (!TextUtils.isEmpty(preferences.getString("sn",""))) {
			String strSN = preferences.getString("sn", "");
			et_1.setText(strSN.substring(0, 4));
			et_2.setText(strSN.substring(4, 8));
			et_3.setText(strSN.substring(8,14));
		}
	}

	private void initView() {
		img_back = (ImageView) findViewById(R.id.btn_back);
		et_1 = (EditText) findViewById(R.id.et_1);
		et_2 = (EditText) findViewById(R.id.et_2);
		et_3 = (EditText) findViewById(R.id.et_3);
		et_1.requestFocus();
		btn_bond = (Button) findViewById(R.id.btn_bond);
		titleText = (TextView) findViewById(R.id.title_head);
		titleText.setText("绑定设备");
		manager = (ConnectivityManager) getSystemService(
				Context.CONNECTIVITY_SERVICE);
	}

	private void setListener() {
		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BondBTActivity.this.finish();

			}
		});

		btn_bond.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NetworkInfo mNetworkInfo = manager.getActiveNetworkInfo();
				if (mNetworkInfo != null) {
					if (mNetworkInfo.isAvailable()) {
						// The button label serves as the screen's state: the bind label sends the
						// bind request, and the label set by mHandler on code 100 switches to
						// pairing.
						if ("绑定".equals(btn_bond.getText())) {
							String result = et_1.getText().toString()
									+ et_2.getText().toString()
									+ et_3.getText().toString();
							// Only an all-empty entry is skipped; partly filled fields are still
							// sent, e.g. 4 characters in et_1 alone go out as a 4-character
							// serial.
							if (!TextUtils.isEmpty(result)) {
								System.out.println("========Bluetooth执行开始");
								// Saved under num, not sn, so this is not the value onCreate
								// restores on the next start.
								preferences.edit().putString("num", result)
										.commit();
								myAsyncTask = new MyAsyncTask(BondBTActivity.this);
								// The handler is attached before execute so the task has it when
								// it runs.
								myAsyncTask.setResultHandler(mHandler);
								myAsyncTask.execute(path + result);

								System.out.println("========Bluetooth执行结束");
								et_2.clearFocus();
								et_3.clearFocus();
								et_1.clearFocus();
							}
						} else if ("开始匹配蓝牙".equals(btn_bond.getText())) {
							Intent intent = new Intent(BondBTActivity.this,
									ConnectActivity.class);
							startActivity(intent);
							finish();
						}
					} else {
						Toast.makeText(BondBTActivity.this, "请检查当前网络状态", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(BondBTActivity.this, "请检查当前网络状态", Toast.LENGTH_SHORT).show();
				}
			}
		});

		et_1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Four characters move focus to the next field; the query runs only if the other
				// two fields already hold 4 and 6 characters.
				if (s.length() == 4) {
					et_2.requestFocus();
					if (et_2.getText().length() == 4
							&& et_3.getText().length() == 6) {
						String snString = et_1.getText().toString()
								+ et_2.getText().toString()
								+ et_3.getText().toString();
						getSNState task = new getSNState(BondBTActivity.this,
								snString);
						task
								.execute(
										"http://203.0.113.10/Eldatro_phonebluebound.php?query_sn="
												+ snString);
					}
				}
			}
		});
		et_2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 4) {
					et_3.requestFocus();
					if (et_1.getText().length() == 4
							&& et_3.getText().length() == 6) {
						String snString = et_1.getText().toString()
								+ et_2.getText().toString()
								+ et_3.getText().toString();
						getSNState task = new getSNState(BondBTActivity.this,
								snString);
						task
								.execute("http://203.0.113.10/Eldatro_phonebluebound.php?query_sn="
										+ snString);
					}
				}
			}
		});
		et_3.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The last field moves focus nowhere; reaching 6 characters with the first two
				// full starts the same query as the other watchers.
				if (s.length() == 6) {
					if (et_1.getText().length() == 4
							&& et_2.getText().length() == 4) {
						String snString = et_1.getText().toString()
								+ et_2.getText().toString()
								+ et_3.getText().toString();
						getSNState task = new getSNState(BondBTActivity.this,
								snString);
						task
								.execute("http://203.0.113.10/Eldatro_phonebluebound.php?query_sn="
										+ snString);
					}
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only code 100 is handled; any other message leaves the button on its bind label.
			switch (msg.what) {
			case 100:
				btn_bond.setText("开始匹配蓝牙");
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			@SuppressWarnings("unused")
			String result = data.getStringExtra("result");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(mReceiver, new IntentFilter("com.eldatro.disconnect"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume; since showToast is never reset, the toast is
		// cancelled on every pause after the first disconnect.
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
