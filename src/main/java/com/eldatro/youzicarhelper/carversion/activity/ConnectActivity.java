/*
 * Shows a screen that scans for Bluetooth devices, lists only those with one of two accepted
 * names, marks the connected one and shows the version reported by the connected unit. During
 * setup, the activity's Handler and listeners are registered with the BluetoothControl and
 * ParseData singletons, and onDestroy clears them again. Those singletons call back with device,
 * connection and version events; each callback moves its view work onto the UI thread with
 * runOnUiThread. onResume starts a once-per-second Handler tick that refreshes the Bluetooth icon
 * and queues request command 0xF3, while onPause stops scanning, clears the request queue and
 * cancels the tick.
 */
package com.eldatro.youzicarhelper.carversion.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldatro.youzicarhelper.adapter.DeviceAdapter;
import com.eldatro.youzicarhelper.bt_util.BluetoothControl;
import com.eldatro.youzicarhelper.bt_util.BluetoothControl.OnBluetoothListener;
import com.eldatro.youzicarhelper.carmirroor.R;
import com.eldatro.youzicarhelper.interfaceutil.CarInfoDataChengeListener;
import com.eldatro.youzicarhelper.parcelable.CarInfo;
import com.eldatro.youzicarhelper.parsedata.ParseData;

import java.util.ArrayList;
import java.util.List;

public class ConnectActivity extends FatherActivity
{

	/**
	 * Backing list shared with DeviceAdapter; every change is followed by notifyDataSetChanged so
	 * the ListView stays in step with it.
	 */
	private List<BluetoothDevice> deviceList;
	private DeviceAdapter mAdapter;
	private ListView list_device;
	private TextView text_softwareVersion;
	private TextView titleText;
	private Button btn_scan;
	private SharedPreferences preferences;
	private String saveName;
	private ImageView img_loading;
	private ImageView img_back;
	private AnimationDrawable animationDrawable;
	private ImageView img_help;
	private TextView text_blueState;
	/**
	 * Page opened by the help button, passed to WebActivity under the "webUrl" extra.
	 */
	private String path = "http://help.example/obd-position-guide";
	private ImageView img_obd_postion;

	/**
	 * Created while the activity is built on the main thread, so its messages run there;
	 * BluetoothControl and ParseData receive it and post the codes handled below.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler(){

		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			// Codes 1347 and 999 do the same thing: stop the spinner if it is running and hide it.
			case 1347:
				if (animationDrawable.isRunning())
				{
					animationDrawable.stop();
				}
				img_loading.setVisibility(View.GONE);
				break;
			case 999:
				if (animationDrawable.isRunning())
				{
					animationDrawable.stop();
				}
				img_loading.setVisibility(View.GONE);
				break;
			case 666:
				if (animationDrawable.isRunning())
				{
					animationDrawable.stop();
				}
				img_loading.setVisibility(View.GONE);
				// msg.obj must hold an Integer here; a value of 1 shows one toast text and any
				// other value shows the second.
				int state = (Integer) msg.obj;
				if (state == 1)
				{
					Toast.makeText(ConnectActivity.this, "连接成功", Toast.LENGTH_SHORT).show();
				} else
				{
					Toast.makeText(ConnectActivity.this, "匹配成功", Toast.LENGTH_SHORT).show();
				}

				break;
			case 0x1234:
				// Refreshes the Bluetooth state icon once per second
				Drawable blueImg = getResources().getDrawable(R.drawable.white_yes);
				Drawable blueTitleImg = getResources().getDrawable(R.drawable.icon_openbt);
				blueTitleImg.setBounds(0, 0, blueTitleImg.getMinimumWidth(), blueTitleImg.getMinimumHeight());
				if (!BluetoothControl.getInstance().isBTEnable())
				{
					blueImg = getResources().getDrawable(R.drawable.white_no);
				}
				blueImg.setBounds(0, 0, blueImg.getMinimumWidth(), blueImg.getMinimumHeight());
				text_blueState.setCompoundDrawables(blueTitleImg, null, blueImg, null);
				// Removing first leaves exactly one pending tick, so restarting the loop from
				// onResume never runs two loops side by side.
				mHandler.removeMessages(0x1234);
				mHandler.sendEmptyMessageDelayed(0x1234, 1000);
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect);
		deviceList = new ArrayList<BluetoothDevice>();
		initView();
		// Order matters: the adapter needs list_device from initView, and setDefaultState needs
		// both the adapter and preferences.
		setAdapter();
		setListener();
		setDefaultState();
		// Fills the version label from the current CarInfo at once instead of waiting for the next
		// version callback.
		initCarInfo(CarInfo.getInstance());
		BluetoothControl.getInstance().setStopRotateHandler(mHandler);
	}

	private void setDefaultState()
	{
		// When a link already exists, the scan list is emptied and a footer line is added instead,
		// built from the "deviceName" stored in preferences.
		if (BluetoothControl.getInstance().getConnectedState())
		{
			deviceList.clear();
			mAdapter.notifyDataSetChanged();
			TextView textView = new TextView(ConnectActivity.this);
			String deviceName = preferences.getString("deviceName", "");
			System.out.println("=======获取设备名"+deviceName);
			textView.setText(deviceName + "设备已连接");
			textView.setPadding(100, 30, 0, 30);
			textView.setTextColor(Color.WHITE);
			list_device.addFooterView(textView);
		}
	}

	protected void onResume()
	{
		if (!BluetoothControl.getInstance().isBTEnable())
		{
			Toast.makeText(ConnectActivity.this, "请打开蓝牙", Toast.LENGTH_SHORT).show();
		}
		mHandler.removeMessages(0x1234);
		// Starts the tick immediately rather than after a one-second delay.
		mHandler.sendEmptyMessage(0x1234);
		sendRequestCmd();
		super.onResume();
	}

	private void sendRequestCmd()
	{
		// Empties any queued requests so that 0xF3 is the only command pending.
		BluetoothControl.getInstance().clearRequestArray();
		BluetoothControl.getInstance().addArrayCmd(new Integer[]{0xF3});
	}

	private void initView()
	{
		// The scan button, version text, help icon and spinner live in this header layout, so they
		// are looked up on the inflated view rather than on the activity.
		View view = View.inflate(this, R.layout.head_devicelist, null);
		img_back = (ImageView) findViewById(R.id.btn_back);
		titleText = (TextView) findViewById(R.id.title_head);
		titleText.setText("连接设备");
		btn_scan = (Button) view.findViewById(R.id.btn_scan);
		text_softwareVersion = (TextView) view.findViewById(R.id.text_softwareVersion);
		img_help = (ImageView) view.findViewById(R.id.img_help);
		img_loading = (ImageView) view.findViewById(R.id.img_loading);
		img_loading.setBackgroundResource(R.anim.loading_img);
		// The cast works because loading_img is an animation resource whose background is an
		// AnimationDrawable.
		animationDrawable = (AnimationDrawable) img_loading.getBackground();
		list_device = (ListView) findViewById(R.id.list_device);
		list_device.addHeaderView(view);
		text_blueState = (TextView) findViewById(R.id.text_bluestate);
		img_obd_postion = (ImageView) findViewById(R.id.img_obd_postion);
		text_softwareVersion.setText("设备版本：--");
		preferences = getSharedPreferences("eldatro", MODE_PRIVATE);
		ParseData.getInstance().setConnectContext(this);
		ParseData.getInstance().setMcuhandler(mHandler);
	}

	/**
	 * Passing true hides the position image, scan button and help icon (used when a scan starts);
	 * passing false shows them again.
	 */
	protected void setConnectBlue(boolean state)
	{
		if (state)
		{
			img_obd_postion.setVisibility(View.GONE);
			btn_scan.setVisibility(View.GONE);
			img_help.setVisibility(View.GONE);
		} else
		{
			img_obd_postion.setVisibility(View.VISIBLE);
			btn_scan.setVisibility(View.VISIBLE);
			img_help.setVisibility(View.VISIBLE);
		}
	}

	private void setAdapter()
	{
		mAdapter = new DeviceAdapter(deviceList, this);
		list_device.setAdapter(mAdapter);
	}

	private void setListener()
	{
		img_back.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		btn_scan.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Scanning is only allowed while disconnected; otherwise a toast says no scan is
				// needed.
				if (!BluetoothControl.getInstance().getConnectedState())
				{
					deviceList.clear();
					BluetoothControl.getInstance().clearList();
					BluetoothControl.getInstance().scanDevice(true);
					System.out.println("==========Bluetooth正在扫描");
					setConnectBlue(true);
					img_loading.setVisibility(View.VISIBLE);
					// This toggles the animation: a tap while it is running stops it, and a tap
					// while it is stopped starts it.
					if (animationDrawable.isRunning())
					{
						animationDrawable.stop();
					} else
					{
						animationDrawable.start();
					}
				} else
				{
					Toast.makeText(ConnectActivity.this, "蓝牙已连接，无需扫描", Toast.LENGTH_SHORT).show();
				}

			}
		});
		img_help.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(ConnectActivity.this,WebActivity.class);
				intent.putExtra("webUrl", path);
				startActivity(intent);
			}
		});
		BluetoothControl.getInstance().setBluetoothListener(new OnBluetoothListener()
		{

			@Override
			public void disConnected()
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// Clears the adapter's connected marker so no row is shown as connected.
						mAdapter.setConnected(false, 0);
						mAdapter.notifyDataSetChanged();
						System.out.println("========开始连接失败Activity");
					}
				});
			}

			@Override
			public void connectedSuccessed()
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// The spinner is hidden only when the stored "bondSuccess" flag is true.
						boolean bondSuccess = preferences.getBoolean("bondSuccess", false);
						if (bondSuccess)
						{
							if (animationDrawable.isRunning())
							{
								animationDrawable.stop();
							}
							img_loading.setVisibility(View.GONE);
						}
						String connecAddress = preferences.getString("saveAddress", "");
						System.out.println("===========无语" + connecAddress);
						// Marks the first listed device whose address matches the saved
						// "saveAddress"; an empty saved address matches nothing, so no row is
						// marked.
						for (int i = 0; i < deviceList.size(); i++)
						{
							if (!TextUtils.isEmpty(connecAddress) && connecAddress.equals(deviceList.get(i).getAddress()))
							{
								System.out.println("===========无语==i==" + i);
								mAdapter.setConnected(true, i);
								mAdapter.notifyDataSetChanged();
								break;
							}
						}
						Toast.makeText(ConnectActivity.this, "连接成功", Toast.LENGTH_SHORT).show();
						preferences.edit().putString("saveName", saveName).commit();
					}
				});
			}

			@Override
			public void addBluetoothDevice(final BluetoothDevice device)
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// Duplicates are skipped through List.contains, which relies on
						// BluetoothDevice equality. Calling equals on the literal means a device
						// with a null name is simply rejected.
						if (!deviceList.contains(device))
						{
							if ("BT05-A".equals(device.getName()) || "ELDATRO".equals(device.getName()))
							{
								deviceList.add(device);
								mAdapter.notifyDataSetChanged();
							}
						}

					}
				});

			}
		});
		// Every version update from ParseData goes through initCarInfo so the label changes on the
		// UI thread.
		ParseData.getInstance().setSofeWareVersionListener(new CarInfoDataChengeListener()
		{
			@Override
			public void onCarInfoDataChangedListener(CarInfo carInfo)
			{
				initCarInfo(carInfo);
			}
		});
	}

	private void initCarInfo(final CarInfo carInfo)
	{
		// Posting to the UI thread lets this run from onCreate and from ParseData callbacks alike.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				text_softwareVersion.setText("设备版本："+carInfo.getM_sofewareVersion());
			}
		});
	}

	protected void onPause()
	{
		super.onPause();
		// Stops scanning, queued requests and the icon tick so nothing keeps running while the
		// screen is not in front.
		BluetoothControl.getInstance().removeScanMessage();
		BluetoothControl.getInstance().scanDevice(false);
		BluetoothControl.getInstance().clearRequestArray();
		mHandler.removeMessages(0x1234);
	}
	
	protected void onDestroy()
	{
		super.onDestroy();
		deviceList.clear();
		// Unregisters every hook given to the singletons so they stop calling back into this
		// destroyed activity.
		BluetoothControl.getInstance().setStopRotateHandler(null);
		BluetoothControl.getInstance().setBluetoothListener(null);
		ParseData.getInstance().setMcuhandler(null);
		ParseData.getInstance().setSofeWareVersionListener(null);
	}

}
