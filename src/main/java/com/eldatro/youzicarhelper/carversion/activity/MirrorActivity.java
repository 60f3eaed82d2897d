/*
 * Runs a full-screen head-up display with three car readings, a clock and a checkbox that flips
 * the readings upside down. New data arrives from the ParseData listener or from message 800 on
 * the handler given to BluetoothControl. Either way it goes through initCarInforData, which copies
 * the readings into fields on the UI thread and redraws each slot through setItemInfor and
 * setDetailCarInfor. Turning the device upright closes the screen once it has been open for more
 * than a second. Command requests, the orientation listener and the disconnect receiver are set up
 * in onResume and undone in onPause; onDestroy detaches the data listener, the Bluetooth handler
 * and the clock loop.
 */
package com.eldatro.youzicarhelper.carversion.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldatro.youzicarhelper.bt_util.BluetoothControl;
import com.eldatro.youzicarhelper.carmirroor.R;
import com.eldatro.youzicarhelper.interfaceutil.CarInfoDataChengeListener;
import com.eldatro.youzicarhelper.myview.CustomTextView;
import com.eldatro.youzicarhelper.myview.MyNumTextView;
import com.eldatro.youzicarhelper.parcelable.CarInfo;
import com.eldatro.youzicarhelper.parsedata.ParseData;

public class MirrorActivity extends FatherActivity {

	/**
	 * Time of creation, used as a grace period: upright readings within the first 1000 ms do not
	 * close the screen.
	 */
	private long survivalTime;

	private CheckBox check_mirror;
	private LinearLayout layout_mirror;

	// 三个数值显示项
	private MyNumTextView num_top, num_bottom, num_right;
	// 单位
	private TextView unit_top, unit_botom, unit_right;
	private RelativeLayout layout_fullScreen;

	private SharedPreferences preferences;
	// 记录item值
	private int item1, item2, item3;

	/*-----------动画------------------*/
	Animation mirrorIn, mirrorOut;
	/*--------------------*/

	float battery;
	/**
	 * Each reading keeps its last accepted value, because it is only overwritten when the matching
	 * availability flag of the incoming CarInfo equals 1; speed is copied every time.
	 */
	int speed;
	int engineSpeed;
	int restOil;
	int coolWater;
	int drivingTimeSinceStart;
	int mileageSinceStart;
	int averageSinceStart;

	// 当前时间显示
	private CustomTextView timeText;
	private Time time = new Time();
	private String hourText, minuteText;
	/**
	 * The position of a label is the reading index used by setDetailCarInfor, and the array length
	 * of 8 bounds which indexes are accepted.
	 */
	private String[] unitText = { "电压V", "车速Km/h", "转速RPM", "剩余油量%", "冷却液温度℃", "本次行驶时间Min", "本次行驶里程Km",
			"本次平均车速Km/h" };
	private OrientationEventListener eventListener;

	/**
	 * Set to true when an upright angle closes the screen and to false on a sideways angle; it is
	 * the only case in which the back key finishes.
	 */
	private boolean isPort = false;
	/**
	 * Records which animation last played on the checkbox, so each tap on the screen plays the
	 * other one.
	 */
	private boolean isOut = false;

	/**
	 * Set once the disconnect toast has been shown, so onPause only cancels a toast that was
	 * actually shown.
	 */
	private boolean showToast = false;
	private Toast toast;

	/**
	 * 监听方向传感器
	 * 
	 */
	class MyOrientionEventListener extends OrientationEventListener {

		public MyOrientionEventListener(Context context, int rate) {
			super(context, rate);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			// 正竖屏为0度
			if (orientation == ORIENTATION_UNKNOWN) {
				return;
			}

			int angle = 0;
			// Angles are grouped into four bands with dead zones between them, e.g. 355 gives 0
			// and 95 gives 90, while 30 or 300 returns early and leaves isPort unchanged.
			if (orientation > 350 || orientation < 10) {
				angle = 0;
			} else if (orientation > 70 && orientation < 110) {
				// 左横屏
				angle = 90;
			} else if (orientation > 160 && orientation < 200) {
				// 反竖屏
				angle = 180;
			} else if (orientation > 250 && orientation < 290) {
				// 右横屏
				angle = 270;
			} else {
				return;
			}

			// Created at time t, an upright reading at t+800 ms is ignored but one at t+1200 ms
			// closes the screen; a sideways reading only clears isPort.
			if (angle == 0 || angle == 180) {
				long currentTime = System.currentTimeMillis();
				if ((currentTime - survivalTime) > 1000) {
					MirrorActivity.this.finish();
					isPort = true;
				}
			} else {
				isPort = false;
			}
		}
	}

	@SuppressLint("ShowToast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_hud);

		survivalTime = System.currentTimeMillis();

		initView();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setListener();
		getStoragedPosition();

		// The shared CarInfo instance is used only while Bluetooth reports a connection; otherwise
		// the fields are filled from a new CarInfo.
		if (!BluetoothControl.getInstance().getConnectedState()) {
			// 初始化数据
			initCarInforData(new CarInfo());
		} else {
			initCarInforData(CarInfo.getInstance());
		}

		// Starts the clock loop; each message 101 schedules the next one.
		mHandler.sendEmptyMessage(101);

		// Built here but shown only when the disconnect broadcast arrives.
		toast = Toast.makeText(this, "蓝牙已断开连接", Toast.LENGTH_SHORT);
	}

	private void getStoragedPosition() {
		// Must run before initCarInforData, whose runnable reads preferences.
		preferences = getSharedPreferences("eldatro", Activity.MODE_PRIVATE);
	}

	/**
	 * 更新录入数据
	 * 
	 * @param carInfo
	 */
	private void initCarInforData(final CarInfo carInfo) {
		// runOnUiThread lets any thread hand in data, since the fields and views are then touched
		// only on the UI thread; when called on the UI thread it runs at once.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (carInfo.getM_batteryVoltageAble() == 1) {
					battery = carInfo.getM_batteryVoltage();
				}

				speed = carInfo.getM_instantSpeed();

				if (carInfo.getM_engineSpeedAble() == 1) {
					engineSpeed = carInfo.getM_engineSpeed();
				}

				if (carInfo.getM_residualOilAble() == 1) {
					restOil = carInfo.getM_residualOil();
				}

				if (carInfo.getM_coolantTemperatureAble() == 1) {
					coolWater = carInfo.getM_coolantTemperature();
				}

				// A single flag gates all three trip values.
				if (carInfo.getM_totalDistanceAble() == 1) {
					drivingTimeSinceStart = carInfo.getM_drivingTimeSinceStart();
					mileageSinceStart = carInfo.getM_mileageSinceStart();
					averageSinceStart = carInfo.getM_averageSpeedSinceStart();
				}

				// 设置item显示的数据值以及单位
				item1 = preferences.getInt("item1", 6);
				item2 = preferences.getInt("item2", 0);
				item3 = preferences.getInt("item3", 1);

				setItemInfor(1, item1);
				setItemInfor(2, item2);
				setItemInfor(3, item3);
			}
		});
	}

	/**
	 * 
	 * @param itemPosition
	 *            1 item1 数据
	 * @param itemPosition
	 *            2 item2 数据
	 * @param itemPosition
	 *            3 item3 数据
	 * @param selectedPosition
	 *            0 电池 1 车速 2 转速 3 剩余油量 4 冷却液温度 5 本次行驶时间 6 本次行驶里程 7 本次平均车速
	 */
	private void setItemInfor(int itemPosition, int selectedPosition) {
		// Slot 1 is the top view, 2 the bottom and 3 the right; any other slot is ignored.
		switch (itemPosition) {
		case 1:
			setDetailCarInfor(num_top, unit_top, selectedPosition);
			break;
		case 2:
			setDetailCarInfor(num_bottom, unit_botom, selectedPosition);
			break;
		case 3:
			setDetailCarInfor(num_right, unit_right, selectedPosition);
			break;

		default:
			break;
		}
	}

	/**
	 * 根据对应 position 设置具体数值以及单位
	 * 
	 * @param numText
	 *            item 数值
	 * @param unitImg
	 *            item 单位
	 * @param selectedPositon
	 *            数据类型位置
	 */
	private void setDetailCarInfor(TextView numText, TextView unitImg, int selectedPositon) {
		// An index outside 0 to 7, such as -1 or 8, leaves both the number and the unit unchanged.
		if (selectedPositon >= 0 && selectedPositon < unitText.length) {
			switch (selectedPositon) {
			case 0:
				// battery
				if (battery == 0.0f) {
					if (CarInfo.getInstance().getM_batteryVoltageAble() == 1) {
						numText.setText("0");
					} else {
						numText.setText("--");
					}
				} else {
					// String concatenation of the float, so 12.5f shows as "12.5".
					numText.setText(battery + "");
				}
				break;
			case 1:
				// speed
				if (BluetoothControl.getInstance().getConnectedState()) {
					numText.setText(speed + "");
				} else {
					numText.setText("--");
				}
				break;
			case 2:
				// engineSpeed
				if (CarInfo.getInstance().getM_engineSpeedAble() == 1) {
					numText.setText(engineSpeed + "");
				} else {
					numText.setText("--");
				}
				break;
			case 3:
				// restOil
				if (CarInfo.getInstance().getM_residualOilAble() == 1) {
					numText.setText(restOil + "");
				} else {
					numText.setText("--");
				}
				break;
			case 4:
				// coolWater
				if (CarInfo.getInstance().getM_coolantTemperatureAble() == 1) {
					numText.setText(coolWater + "");
				} else {
					numText.setText("--");
				}
				break;
			case 5:
				// drivingTimeSinceStart
				if (CarInfo.getInstance().getM_totalDistanceAble() == 1) {
					numText.setText(drivingTimeSinceStart + "");
				} else {
					numText.setText("--");
				}
				break;
			case 6:
				// mileageSinceStart
				if (CarInfo.getInstance().getM_totalDistanceAble() == 1) {
					numText.setText(mileageSinceStart + "");
				} else {
					numText.setText("--");
				}
				break;
			case 7:
				// averageSinceStart
				if (CarInfo.getInstance().getM_totalDistanceAble() == 1) {
					numText.setText(averageSinceStart + "");
				} else {
					numText.setText("--");
				}
				break;

			default:
				break;
			}
			// Runs for every accepted index, so the unit always matches the chosen reading.
			unitImg.setText(unitText[selectedPositon]);
		}
	}

	private void initView() {
		layout_mirror = (LinearLayout) findViewById(R.id.layout_mirror_land);
		check_mirror = (CheckBox) findViewById(R.id.check_mirror_land);
		num_top = (MyNumTextView) findViewById(R.id.numText_top_land);
		num_bottom = (MyNumTextView) findViewById(R.id.numText_bottom_land);
		num_right = (MyNumTextView) findViewById(R.id.numText_right_land);
		unit_top = (TextView) findViewById(R.id.text_unit_top_img);
		unit_botom = (TextView) findViewById(R.id.text_unit_bottom_img);
		unit_right = (TextView) findViewById(R.id.text_unit_right_img);

		timeText = (CustomTextView) findViewById(R.id.timeText_land);
		layout_fullScreen = (RelativeLayout) findViewById(R.id.layout_hud_fullScreen);

		// 镜像按钮移入移出动画
		mirrorOut = AnimationUtils.loadAnimation(this, R.anim.mirror_out);
		// setFillAfter keeps the end state of the animation, so the checkbox stays where it moved.
		mirrorOut.setFillAfter(true);
		mirrorIn = AnimationUtils.loadAnimation(this, R.anim.mirror_in);
		mirrorIn.setFillAfter(true);

	}

	private void setListener() {
		check_mirror.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// A Y scale of -1 flips the layout vertically about its pivot, the centre by
					// default.
					layout_mirror.setScaleY(-1f);
				} else {
					layout_mirror.setScaleY(1f);
				}
			}
		});
		ParseData.getInstance().setMirrorDataChangedListerer(new CarInfoDataChengeListener() {

			@Override
			public void onCarInfoDataChangedListener(CarInfo carInfo) {
				// 更新车辆信息
				initCarInforData(carInfo);
			}
		});

		// Lets BluetoothControl post messages such as 800 to this screen; cleared in onDestroy.
		BluetoothControl.getInstance().setMirrorHandler(mHandler);

		layout_fullScreen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isOut) {
					check_mirror.startAnimation(mirrorOut);
					isOut = true;
				} else {
					check_mirror.startAnimation(mirrorIn);
					isOut = false;
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Queues request commands while the screen is visible; onPause clears them.
		BluetoothControl.getInstance().addArrayCmd(new Integer[] { 0xD9, 0xd3, 0xd8, 0x48 });

		registerOrientionListener();

		IntentFilter filter = new IntentFilter("com.eldatro.disconnect");
		registerReceiver(mReceiver, filter);
	}

	/**
	 * 注册方向传感器监听
	 */
	private void registerOrientionListener() {
		// A new listener is made on every resume and disabled in onPause; if orientation cannot be
		// detected, the upright-to-close behaviour does not apply.
		eventListener = new MyOrientionEventListener(this, SensorManager.SENSOR_DELAY_NORMAL);

		if (eventListener.canDetectOrientation()) {
			eventListener.enable();
		} else {
			Toast.makeText(this, "无法获取屏幕方向", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		BluetoothControl.getInstance().clearRequestArray();
		eventListener.disable();

		// Pairs with the registration in onResume; unregistering without it would throw.
		unregisterReceiver(mReceiver);
		if (showToast) {
			toast.cancel();
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.eldatro.disconnect".equals(action)) {
				if (toast != null) {
					toast.show();
					showToast = true;
				}
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending clock message, so no update reaches views after destruction.
		mHandler.removeMessages(101);
		ParseData.getInstance().setMirrorDataChangedListerer(null);
		BluetoothControl.getInstance().setMirrorHandler(null);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key returns true and so is consumed; the back key finishes only after an upright
		// angle has set isPort.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isPort) {
				finish();
			}
		}
		return true;
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				time.setToNow();
				int hour = time.hour;
				int minute = time.minute;
				// Zero-pads both parts, e.g. 9:05 shows as "09 : 05".
				if (hour < 10) {
					hourText = "0" + hour;
				} else {
					hourText = hour + "";
				}
				if (minute < 10) {
					minuteText = "0" + minute;
				} else {
					minuteText = minute + "";
				}
				timeText.setText(hourText + " : " + minuteText);
				// The 15 s period means the shown minute can lag the real one by up to 15 s.
				mHandler.sendEmptyMessageDelayed(101, 15 * 1000);
				break;
			case 800:
				// Message 800 rebuilds the readings from a new CarInfo instead of the shared
				// instance.
				CarInfo carInfo = new CarInfo();
				initCarInforData(carInfo);
				break;
			}
		}
	};
}
