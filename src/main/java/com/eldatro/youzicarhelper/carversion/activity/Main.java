/*
 * Full-screen activity that shows four fragment pages in a ViewPager and talks to a Bluetooth LE
 * device through the BluetoothControl singleton. Each page index chooses which command array goes
 * into the controller's request queue; choosing a page, resuming, and handler messages 300 and 500
 * all lead to sendRequestCmd. onResume binds BluetoothLeService and reconnects once to the saved
 * address, and onPause stops further sends. The public static flags and savedAddress are shared
 * state, and onDestroy releases the service and ends the process.
 */
package com.eldatro.youzicarhelper.carversion.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.eldatro.youzicarhelper.adapter.MainPagerAdapter;
import com.eldatro.youzicarhelper.bt_util.BluetoothControl;
import com.eldatro.youzicarhelper.bt_util.BluetoothLeService;
import com.eldatro.youzicarhelper.carmirroor.R;
import com.eldatro.youzicarhelper.fragment.HomeFragment;
import com.eldatro.youzicarhelper.fragment.InstrumentFragment;
import com.eldatro.youzicarhelper.fragment.MirrorFragment;
import com.eldatro.youzicarhelper.fragment.TPMSFragment;
import com.eldatro.youzicarhelper.myview.MyTransFormer;
import com.eldatro.youzicarhelper.myview.ViewPagerScroller;
import com.eldatro.youzicarhelper.networkutil.getLatestVersion;
import com.eldatro.youzicarhelper.parsedata.ParseData;
import com.eldatro.youzicarhelper.parsedata.ParseIAPData;
import com.eldatro.youzicarhelper.tts.BaiduTtsSpeech;

@SuppressWarnings("unused")
public class Main extends FragmentActivity {

	private MainPagerAdapter mAdapter;
	private ViewPager mViewPager;
	/**
	 * The four pages, in order: home, instrument, mirror, TPMS. Their indexes match the cases in
	 * sendRequestCmd and hideTips.
	 */
	private Fragment fragments[];
	@SuppressWarnings("unused")
	private BluetoothLeService mBluetoothLeService;
	public static boolean isMainScaning = false;
	public static String savedAddress;
	private ImageView tip_toLeft, tip_toRight;
	public static boolean isBottomHide = false;

	/**
	 * Index of the selected page, 0 to 3. It is saved as "finalItem" so the same page opens on the
	 * next launch.
	 */
	private int currentItem = 0;
	public static boolean isMainFocus = true;

	/**
	 * 0 until the first onPause. After that, initBluetoothControl no longer starts an automatic
	 * connect to the saved address.
	 */
	private int firstConnect = 0;

	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String model = Build.MODEL;
		System.out.println("=========手机型号" + model);
		String manufacturer = Build.MANUFACTURER; // 手机厂商
		System.out.println("======手机厂商" + manufacturer);
		//- 隐藏顶部标题栏和状态栏 -//
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// initView must run before the other init calls, because they use mViewPager and the arrow
		// views it looks up.
		setContentView(R.layout.activity_main1);
		initView();
		initFragment();
		initPagerAdapter();
		setListener();

		ParseData.getInstance().setContext(this);
		BluetoothControl.getInstance().setContext(this);
		// The context has to be set before the adapter is initialised. The handler passed next is
		// already built, because field initialisers run before onCreate.
		BluetoothControl.getInstance().initBluetoothAdapter();
		BluetoothControl.getInstance().setMainHandler(mHandler);

		// preferences has to be assigned before setCurrentItem below, since that can fire
		// onPageSelected, which writes to it.
		preferences = getSharedPreferences("eldatro", Context.MODE_PRIVATE);
		preferences.edit().putBoolean("isFirstStart", false).commit();

		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			String versionname = pInfo.versionName;
			preferences.edit().putString("appVersion", versionname).commit();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		ParseIAPData.getInstance().setContext(this);
		initBaiduTTS();
		// Checks for a newer app version in the background, so onCreate does not wait for the
		// network.
		new getLatestVersion(this).execute("http://203.0.113.10/Viss_VersionManagement.php");

		currentItem = preferences.getInt("finalItem", 0);
		// Restores the page saved by the last onPageSelected, or 0 if none was saved.
		mViewPager.setCurrentItem(preferences.getInt("finalItem", 0));

		// Hides both arrow hints right away at startup.
		mHandler.sendEmptyMessage(1313);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 300:
				sendRequestCmd();
				break;
			// While this activity has focus, a 500 schedules message 300 one second later, which
			// sends the current page's request again.
			case 500:
				if (isMainFocus) {
					mHandler.sendEmptyMessageDelayed(300, 1000);
				}
				if (preferences.getBoolean("bondSuccess", false)
						&& preferences.getBoolean("startUpdate", false)) {
					Intent intent = new Intent();
					intent.setAction("com.eldatro.updatesuccessed");
					startActivity(intent);
				}
				break;
			case 819:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					sendRequestCmd();
				}
				break;
			case 1313:
				tip_toLeft.setVisibility(View.INVISIBLE);
				tip_toRight.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
		}
	};

	private ProgressDialog mProgressDialog;

	/**
	 * Shows only the arrows that lead to another page: page 0 shows only right, page 3 only left,
	 * pages 1 and 2 both. A 1313 then hides them after two seconds.
	 */
	private void hideTips() {
		if (currentItem == 0) {
			tip_toLeft.setVisibility(View.INVISIBLE);
			tip_toRight.setVisibility(View.VISIBLE);
		} else if (currentItem == 3) {
			tip_toRight.setVisibility(View.INVISIBLE);
			tip_toLeft.setVisibility(View.VISIBLE);
		} else {
			tip_toLeft.setVisibility(View.VISIBLE);
			tip_toRight.setVisibility(View.VISIBLE);
		}
		mHandler.sendEmptyMessageDelayed(1313, 2000);
	}

	/**
	 * Starts the speech engine on a worker thread so onCreate is not blocked. The null check skips
	 * setup if an earlier launch already did it.
	 */
	private void initBaiduTTS() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				if (BaiduTtsSpeech.getBaiduSpeech().getSpeechTts() == null) {
					BaiduTtsSpeech.getBaiduSpeech().initBaiduTts(Main.this);
				}

			}
		}).start();

	}

	protected void onResume() {
		super.onResume();

		// Connects before sending, although sendRequestCmd sends nothing until getConnectedState
		// reports true.
		initBluetoothControl();
		sendRequestCmd();
		isMainFocus = true;
	}

	protected void onPause() {
		super.onPause();
		isMainScaning = false;
		BluetoothControl.getInstance().clearRequestArray();
		isMainFocus = false;
		// Marks that the first resume is over, so later resumes do not trigger another automatic
		// connect.
		firstConnect = 1;
	}

	/**
	 * Clears the queue first so only the selected page's commands are pending. Nothing is queued
	 * unless the device is connected and "bondSuccess" is set, and an index outside 0 to 3 leaves
	 * the queue empty.
	 */
	private void sendRequestCmd() {
		BluetoothControl.getInstance().clearRequestArray();
		if (BluetoothControl.getInstance().getConnectedState()) {
			if (preferences.getBoolean("bondSuccess", false)) {
				switch (currentItem) {
				case 0:
					BluetoothControl
							.getInstance()
							.addArrayCmd(
									new Integer[] { 0xD9, 0xD8, 0xD3, 0xF4, 0x48,
											0xD1 });
					break;
				case 1:
					BluetoothControl.getInstance().addArrayCmd(
							new Integer[] { 0xD9, 0xD2, 0xD3, 0xD8, 0x48 });
					break;
				case 2:
					BluetoothControl.getInstance().addArrayCmd(
							new Integer[] { 0xD9, 0xD3, 0xD8, 0x48 });
					break;
				case 3:
					BluetoothControl.getInstance().addArrayCmd(
							new Integer[] { 0xD9, 0x48, 0x49, 0x50 });
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * Binds the service and registers the receiver only while not connected. On the first resume
	 * it also starts a connect to the saved address, if Bluetooth is on.
	 */
	private void initBluetoothControl() {
		BluetoothControl.getInstance().openBt();

		if (!BluetoothControl.getInstance().getConnectedState()) {
			Intent intent = new Intent(this, BluetoothLeService.class);
			Main.this.bindService(intent, connection, Context.BIND_AUTO_CREATE);
			BluetoothControl.getInstance().registerBluetoothReceiver();

			if (!BluetoothControl.getInstance().isPhoneSupport()) {
				Toast.makeText(Main.this, "当前手机不支持蓝牙", Toast.LENGTH_SHORT)
						.show();
			}

			if (firstConnect == 0) {
				if (preferences.getBoolean("bondSuccess", false)) {
					// "a" is the default that means no address has been saved, so it is rejected
					// along with the empty string.
					String address = preferences.getString("saveAddress",
							"a");
					if (!TextUtils.isEmpty(address)
							&& !"a".equals(address)) {
						savedAddress = address;
						if (BluetoothControl.getInstance().isBTEnable()) {
							if (!BluetoothControl.getInstance()
									.getConnectedState()) {
								isMainScaning = true;
								BluetoothControl.getInstance()
										.sendConnectMessage();
							}
						}
					}
				}
			}
		}
	}

	private void initFragment() {
		fragments = new Fragment[] { new HomeFragment(),
				new InstrumentFragment(), new MirrorFragment(),
				new TPMSFragment() };

	}

	private void setListener() {

		tip_toLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentItem > 0) {
					mViewPager.setCurrentItem(currentItem - 1);
				}
			}
		});

		tip_toRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentItem < 3) {
					mViewPager.setCurrentItem(currentItem + 1);
				}
			}
		});

		// On each page change the new index is saved and that page's commands replace the queue.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentItem = position;
				preferences.edit().putInt("finalItem", position).commit();
				sendRequestCmd();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private void initPagerAdapter() {

		mAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(mAdapter);
		// A limit of 4 covers all three neighbours of any of the four pages, so every fragment
		// stays alive while you swipe.
		mViewPager.setOffscreenPageLimit(4);
		mViewPager.setPageTransformer(true, new MyTransFormer());
	}

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.viewpage_main);
		tip_toLeft = (ImageView) findViewById(R.id.tip_toLeft);
		tip_toRight = (ImageView) findViewById(R.id.tip_toRight);

		ViewPagerScroller scroller = new ViewPagerScroller(this);
		// A page change animates over 1000 ms instead of the pager's default.
		scroller.setScrollDuration(1000);
		scroller.initViewPagerScroll(mViewPager);
	}

	private long mExitTime;

	/**
	 * Back exits only on a second press within 1200 ms. With a first press at t, a press at t+800
	 * finishes the activity, while one at t+1500 shows the toast again and restarts the window.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - mExitTime) > 1200) {
				Toast.makeText(Main.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();

			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The GATT link is disconnected before close, and only if the service has been handed to
		// the controller.
		if (BluetoothControl.getInstance().getBluetoothLeService() != null) {
			BluetoothControl.getInstance().getBluetoothLeService()
					.disconnect();
			BluetoothControl.getInstance().getBluetoothLeService().close();
		}
		BluetoothControl.getInstance().unRegisterBluetoothReceiver();
		Main.this.unbindService(connection);
		BluetoothControl.getInstance().clearList();
		preferences.edit().putBoolean("manualDisconnect", false).commit();
		// Ends the whole process, so the static flags and singletons start fresh on the next
		// launch.
		android.os.Process.killProcess(android.os.Process.myPid());

	}

	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
					.getService();
			// Hands the bound service to the controller, which onDestroy later reads back to
			// disconnect it.
			BluetoothControl.getInstance().setBluetoothLeService(
					mBluetoothLeService);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBluetoothLeService.close();
			mBluetoothLeService = null;
		}
	};

	/**
	 * Removing any pending 1313 restarts the two-second hide delay. With calls at 0 s and 1.5 s,
	 * the arrows hide at 3.5 s instead of 2 s.
	 */
	public void sendHideArrowMessage() {
		mHandler.removeMessages(1313);
		hideTips();
	}

}
