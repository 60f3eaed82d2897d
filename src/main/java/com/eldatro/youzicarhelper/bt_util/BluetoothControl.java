/*
 * Runs the app's single Bluetooth LE link: it scans for a device, connects through
 * BluetoothLeService, listens for that service's GATT broadcasts, and writes framed commands to
 * the device. Scan results, reconnect retries, time sync, polling and outgoing writes are all
 * driven by messages posted to the internal mHandler, so those steps run in order on its looper.
 * Shared preferences hold the saved address, the bondSuccess flag and a manual-disconnect flag,
 * and these decide between connecting to a known address and picking a new device by name.
 * setContext must be called before anything that reads preferences or the Bluetooth manager.
 */
package com.eldatro.youzicarhelper.bt_util;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.widget.Toast;

import com.eldatro.youzicarhelper.parcelable.CarInfo;
import com.eldatro.youzicarhelper.parsedata.ParseData;
import com.eldatro.youzicarhelper.parsedata.ParseIAPData;

import java.util.ArrayList;
import java.util.List;

public class BluetoothControl extends BroadcastReceiver {
	/**
	 * Created when the class loads, so every caller shares one controller, one request list and
	 * one handler.
	 */
	private static BluetoothControl INSTANCE = new BluetoothControl();
	/**
	 * Set true on a GATT connect broadcast and false on disconnect; the auto-reconnect loop stops
	 * posting retries while it is true.
	 */
	private boolean mConnected;
	private BluetoothLeService mBluetoothLeService;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothManager mBluetoothManager;
	private SharedPreferences preferences;
	private Context context;
	private OnBluetoothListener onBluetoothListener;
	private List<BluetoothDevice> deviceList = new ArrayList<>();
	private boolean isPhoneSupportBt = false;
	/**
	 * Changes on the same broadcasts as mConnected, but this is the flag that gates polling and
	 * every write to the device.
	 */
	private boolean bConnected = false;
	/**
	 * True until the first services-discovered broadcast after a connect, so that request setup,
	 * time sync and polling start once per connection; a disconnect sets it back to true.
	 */
	private boolean isSendFirst = true;
	Time time = new Time();
	private Handler mainHandler;
	private Handler connectedHandler;
	private Handler stateHandler;
	private Handler hudHandler;
	private Handler mirrorHandler;
	private Handler stopeRotateHandler;
	/**
	 * Static and public, so scan state is visible to other classes; scanDevice(false) only calls
	 * stopLeScan while it is true.
	 */
	public static boolean mScaning;
	/**
	 * Static, so a second registerBluetoothReceiver call on this singleton does not register it
	 * twice.
	 */
	private static boolean isReceiverRegisted = false;
	/**
	 * Counts steps of the start/stop scan cycle run by message 819.
	 */
	private int scanTimes = 0;
	/*
	 * 请求命令
	 */
	private List<Integer> requestList = new ArrayList<>();
	
	public static BluetoothControl getInstance() {
		return INSTANCE;
	}

	/**
	 * Must run before initBluetoothAdapter, receiver registration and any handler or scan path
	 * that reads preferences, since those dereference context or preferences.
	 */
	public void setContext(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences("eldatro", Context.MODE_PRIVATE);
	}

	public void setMainHandler(Handler handler) {
		mainHandler = handler;
	}

	public void setHandler(Handler handler) {
		connectedHandler = handler;
	}

	public void setStateHandler(Handler handler) {
		stateHandler = handler;
	}

	public void setHudHandler(Handler handler) {
		hudHandler = handler;
	}

	public void setMirrorHandler(Handler handler) {
		mirrorHandler = handler;
	}

	public void setStopRotateHandler(Handler handler) {
		stopeRotateHandler = handler;
	}

	public void setBluetoothLeService(BluetoothLeService ble) {
		mBluetoothLeService = ble;
	}

	public BluetoothLeService getBluetoothLeService() {
		return mBluetoothLeService;
	}

	public boolean getConnectedState() {
		return mConnected;
	}

	/**
	 * Starts the auto-reconnect loop, which keeps reposting itself every 3 seconds until a connect
	 * broadcast removes it.
	 */
	public void sendConnectMessage() {
		mHandler.sendEmptyMessage(1312);
	}

	/**
	 * Stops the periodic time sync that message 400 reposts every 5 seconds.
	 */
	public void removeTimeHandler() {
		mHandler.removeMessages(400);
	}

	public void removeScanMessage() {
		mHandler.removeMessages(819);
	}

	public BluetoothAdapter getmBluetoothAdapter() {
		return mBluetoothAdapter;
	}

	/**
	 * 检测手机是否支持BT
	 */
	public void initBluetoothAdapter() {
		// The manager is fetched only once, but the adapter is read again on every call, and
		// isPhoneSupportBt records whether one exists.
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) context
					.getSystemService(Context.BLUETOOTH_SERVICE);
		}
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter != null) {
			isPhoneSupportBt = true;
		} else {
			isPhoneSupportBt = false;
		}
	}

	public boolean isPhoneSupport() {
		return isPhoneSupportBt;
	}

	public boolean isBTEnable() {
		return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
	}

	/**
	 * 若BT未打开，则直接打开
	 */
	public void openBt() {
		System.out.println("");
		// Does nothing if there is no adapter or Bluetooth is already on.
		if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.enable();
			System.out.println("");
		}
	}

	/**
	 * Created with the no-argument Handler constructor, so its messages run on the looper of the
	 * thread that builds this singleton; every message below also runs there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Builds and sends a time frame, then schedules itself again in 5 seconds until
			// removed.
			case 400:
				time.setToNow();
				
				// Only bytes 0 to 7 are filled, so the last four of the 12 payload bytes stay
				// zero.
				byte[] timeInfo = new byte[12];
				timeInfo[0] = (byte) 0x0A;
				timeInfo[1] = (byte) 0x3E;
				// Android Time counts months from 0, so one is added; the year is sent as an
				// offset from 2000.
				timeInfo[2] = (byte) (time.year - 2000);
				timeInfo[3] = (byte) (time.month + 1);
				timeInfo[4] = (byte) time.monthDay;
				timeInfo[5] = (byte) time.hour;
				timeInfo[6] = (byte) time.minute;
				timeInfo[7] = (byte) time.second;
				// The frame is the header 0x5A 0xA5, the 12-byte payload and one checksum byte
				// computed over the payload only, 15 bytes in all.
				byte[] sendTime = new byte[timeInfo.length + 3];
				sendTime[0] = (byte) 0x5A;
				sendTime[1] = (byte) 0xA5;
				System.arraycopy(timeInfo, 0, sendTime, 2, timeInfo.length);
				sendTime[sendTime.length - 1] = UtilityClass.addCheckSum(
						timeInfo, timeInfo.length);
				sendBuffer(sendTime, sendTime.length);
				mHandler.sendEmptyMessageDelayed(400, 5000);
				break;
			// Scan cycle: even steps stop scanning and come back after 100 ms, odd steps start a
			// scan and come back after SCAN_PERIOD, and after step 5 the scan is stopped for good.
			case 819:
				if (scanTimes <= 5) {
					if (scanTimes % 2 == 0) {
						scanDevice(false);
						mHandler.sendEmptyMessageDelayed(819, 100);
					} else {
						scanDevice(true);
						// scanDevice(true) has already queued 819, so that message is removed and
						// one is queued again, which leaves exactly one pending.
						mHandler.removeMessages(819);
						mHandler.sendEmptyMessageDelayed(819, SCAN_PERIOD);
					}
				} else {
					// After six steps (0 to 5) with no match, the scan ends and the stop-rotate
					// handler is told with message 1347.
					scanDevice(false);
					mHandler.removeMessages(819);
					scanTimes = 0;
					Toast.makeText(BluetoothControl.this.context, "",
							Toast.LENGTH_SHORT).show();
					if (stopeRotateHandler != null) {
						stopeRotateHandler
								.sendEmptyMessage(1347);
					}
				}
				// This also runs after the reset above, so scanTimes is 1, not 0, when a finished
				// cycle leaves this case.
				scanTimes++;
				break;
			// Retries the connection only when a device is bonded; if it is already connected, no
			// retry is posted and the loop ends.
			case 1312:
				if (preferences.getBoolean("bondSuccess", false)) {
					System.out.println("======自动连接开始");
					if (!mConnected) {
						String saveAddress = preferences.getString(
								"saveAddress", "");
						System.out.println("========Bluetooth绑定"
								+ saveAddress);
						if (!TextUtils.isEmpty(saveAddress)
								&& !saveAddress.equals("") && mBluetoothLeService != null) {
							mBluetoothLeService.close();
							System.out.println("" + saveAddress);
							mBluetoothLeService.connect(saveAddress);
						}
						// Reposted even when no saved address or service exists, so the loop keeps
						// running until a connect broadcast removes it.
						mHandler.sendEmptyMessageDelayed(1312, 3000);
					}
				}
				break;
			// Queued 10 seconds after connecting to a device that is not bonded; if
			// ParseData.returnMCU is still false by then, the link is dropped and a new scan
			// begins.
			case 296:
				if (!ParseData.getInstance().returnMCU) {
					BluetoothControl.getInstance().getBluetoothLeService()
							.disconnect();
					BluetoothControl.getInstance().scanDevice(true);
				}
				break;
			// Writes a frame passed in by sendDataHandler, so every outgoing write goes through
			// this handler's queue.
			case 200:
				byte[] buf = (byte[]) msg.obj;
				sendBuffer(buf, buf.length);
				break;
			// Sends the next polled request and schedules itself in 200 ms; sendBytes with dly 1
			// pushes that back to 500 ms.
			case 20:
				if (getBluetoothLeService() != null) {
					requestConnectCmd();
					mHandler.sendEmptyMessageDelayed(20, 200);
				}
				break;
			default:
				break;
			}
		}
	};
	private static final String UUID = "0000ffe1-0000-1000-8000-00805f9b34fb";
	private static final int SCAN_PERIOD = 2000;

	/**
	 * 扫描蓝牙设备
	 */
	public void scanDevice(final boolean enable) {
		// Starting a scan also queues message 819, which begins the scan cycle; without an
		// adapter, mScaning is set but no scan starts.
		if (enable) {
			mScaning = true;
			if (mBluetoothAdapter != null) {
				mBluetoothAdapter.startLeScan(mLeScanCallBack);
				mHandler.sendEmptyMessageDelayed(819, SCAN_PERIOD);
			}
		} else {
			if (mScaning) {
				if (mBluetoothAdapter != null) {
					mBluetoothAdapter.stopLeScan(mLeScanCallBack);
				}
				mScaning = false;
			}
		}
	}

	public void registerBluetoothReceiver() {
		// context must be set first; the flag keeps register and unregister paired.
		if (!isReceiverRegisted) {
			context.registerReceiver(this, makeGattUpdateIntentFilter());
			isReceiverRegisted = true;
		}
	}

	public void unRegisterBluetoothReceiver() {
		if (isReceiverRegisted) {
			context.unregisterReceiver(this);
			isReceiverRegisted = false;
		}
	}

	/**
	 * Callbacks for the UI: each scan result, then connect and disconnect events.
	 */
	public interface OnBluetoothListener {
		public void addBluetoothDevice(BluetoothDevice bt);

		public void connectedSuccessed();

		public void disConnected();
	}

	public void clearList() {
		deviceList.clear();
	}

	public void setBluetoothListener(OnBluetoothListener bluetoothListener) {
		this.onBluetoothListener = bluetoothListener;
	}

	/**
	 * 扫描蓝牙设备
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallBack = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			// The listener gets every scan result, with no filtering and no removal of duplicates.
			if (onBluetoothListener != null) {
				onBluetoothListener.addBluetoothDevice(device);
			}
			// A bonded app connects only when the advertised address equals the saved one, and it
			// stops the scan and its cycle first.
			if (preferences.getBoolean("bondSuccess", false)) {
				String address = preferences.getString("saveAddress", "");
				if (address.equals(device.getAddress())) {
					mHandler.removeMessages(819);
					scanDevice(false);
					if (mBluetoothLeService != null) {
						mBluetoothLeService.close();
						System.out.println("=========Bluetooth开始连接");
						mBluetoothLeService.connect(address);
					}
				}
			} else {
				// Without a bond, the first device named BT05-A or ELDATRO that is not already in
				// deviceList is chosen, and its address and name are saved; this branch does not
				// set bondSuccess.
				String deviceName = device.getName();
				if (("BT05-A".equals(deviceName) || "ELDATRO".equals(deviceName))
						&& !deviceList.contains(device)) {
					deviceList.add(device);
					mHandler.removeMessages(819);
					scanDevice(false);
					if (mBluetoothLeService != null) {
						mBluetoothLeService.close();
						preferences.edit()
								.putString("saveAddress", device.getAddress())
								.commit();
						preferences
								.edit()
								.putString("deviceName", device.getName())
								.commit();
						System.out.println("" + device.getName());
						mBluetoothLeService.connect(device.getAddress());
					}
				}
			}
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// On connect, the manual-disconnect flag is cleared, the reconnect loop is stopped, and
		// listeners and handlers receive message 500.
		if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
			System.out.println("======Bluetooth蓝牙连接成功");
			preferences.edit().putBoolean("manualDisconnect", false).commit();
			mHandler.removeMessages(1312);
			mConnected = true;
			if (onBluetoothListener != null) {
				onBluetoothListener.connectedSuccessed();
			}
			if (connectedHandler != null) {
				connectedHandler.sendEmptyMessage(500);
			}
			if (mainHandler != null) {
				mainHandler.sendEmptyMessage(500);
			}
			bConnected = true;
			// A device that is not bonded gets the 10-second check in case 296.
			if (!preferences.getBoolean("bondSuccess", false)) {
				mHandler.sendEmptyMessageDelayed(296, 10000);
			}
			context.sendBroadcast(new Intent().setAction("com.eldatro.connect"));
		} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
			System.out.println("");
			mConnected = false;
			// For a bonded device, the last CarInfo values are saved as strings, and reconnecting
			// starts unless the user disconnected by hand.
			if (preferences.getBoolean("bondSuccess", false)) {
				preferences.edit().putString("drivingtime", CarInfo.getInstance().getM_drivingTimeSinceStart() + "").commit();
				preferences.edit().putString("averageSpeed", CarInfo.getInstance().getM_averageSpeedSinceStart() + "").commit();
				preferences.edit().putString("restOil", CarInfo.getInstance().getM_residualOil() + "").commit();
				preferences.edit().putString("batteryVol", CarInfo.getInstance().getM_batteryVoltage() + "").commit();
				preferences.edit().putString("onceMileage", CarInfo.getInstance().getM_mileageSinceStart() + "").commit();
				preferences.edit().putString("totalMileage", CarInfo.getInstance().getM_totalMileage() + "").commit();
				if (!preferences.getBoolean("manualDisconnect", false)) {
					mHandler.sendEmptyMessage(1312);
					System.out.println("======自动发送重连信息");
				}
			}
			
			if (onBluetoothListener != null) {
				onBluetoothListener.disConnected();
			}
			// Reset so that the case 296 check on the next connection sees false until ParseData
			// sets it again.
			ParseData.getInstance().returnMCU = false;
			if (connectedHandler != null) {
				connectedHandler.sendEmptyMessage(800);
			}
			if (mainHandler != null) {
				mainHandler.sendEmptyMessage(800);
			}
			if (stateHandler != null) {
				stateHandler.sendEmptyMessage(800);
			}
			if (hudHandler != null) {
				hudHandler.sendEmptyMessage(800);
			}
			if (mirrorHandler != null) {
				mirrorHandler.sendEmptyMessage(800);
			}
			// Writes stop at once because bConnected is false; polling and time sync are removed,
			// and isSendFirst lets the next service discovery start them again.
			bConnected = false;
			isSendFirst = true;
			mHandler.removeMessages(20);
			mHandler.removeMessages(400);
			context.sendBroadcast(new Intent().setAction("com.eldatro.disconnect"));
		} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
			// This dereferences mBluetoothLeService, so setBluetoothLeService must have been
			// called before services are discovered.
			displayGattServices(mBluetoothLeService.getSupportedGattServices());
			// Rebuilds the request list as [0x00, 0xf3] and starts time sync after 500 ms and
			// polling after 1000 ms.
			if (isSendFirst) {
				initRequestArray();
				mHandler.sendEmptyMessageDelayed(400, 500);
				mHandler.sendEmptyMessageDelayed(20, 1000);
				isSendFirst = false;
			}

		}
	}

	private IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter
				.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.example.bluetooth.le.CARPC");
		return intentFilter;
	}

	private ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics;

	/**
	 * Rebuilds mGattCharacteristics as one list per service, and turns on notifications and a read
	 * for the characteristic whose UUID matches UUID.
	 */
	private void displayGattServices(List<BluetoothGattService> gattServices) {
		if (gattServices == null)
			return;
		String uuid = null;
		mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
		List<BluetoothGattCharacteristic> gattCharacteristics = null;
		for (BluetoothGattService gattService : gattServices) {
			uuid = gattService.getUuid().toString();
			gattCharacteristics = gattService.getCharacteristics();
			ArrayList<BluetoothGattCharacteristic> charas = new ArrayList<BluetoothGattCharacteristic>();
			for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
				charas.add(gattCharacteristic);
				if (gattCharacteristic.getUuid().toString().equals(UUID)) {
					mBluetoothLeService.setCharacteristicNotification(
							gattCharacteristic, true);
					mBluetoothLeService.readCharacteristic(gattCharacteristic);
					mBluetoothLeService.setCharacteristicNotification(
							gattCharacteristic, true);
				}
			}
			mGattCharacteristics.add(charas);
		}
	}

	/*---------------------发送命令--------------------*/

	private int mNum = 1;

	/* -------------------common fuction simplify code------- */

	public int initRequestArray() {
		// Any commands added before a reconnect are lost here; the list goes back to the two
		// default entries.
		requestList.clear();
		requestList.add(0x00);
		requestList.add(0xf3);
		return requestList.size();
	}

	/**
	 * TPMS胎压查询请求
	 */
	public void sendTpmsChekc(int command, int simple) {
		// Four-byte payload, sent as a 7-byte frame; dly 1 delays the next poll by 500 ms.
		byte[] tpms = new byte[4];
		tpms[0] = 0x02;
		tpms[1] = 0x4D;
		tpms[2] = (byte) command;
		tpms[3] = (byte) simple;
		
		sendBytes(tpms, 1);
	}
	
	/**
	 * 设置设备参数
	 */
	public void sendDeviceInfo(int id, int r_g_b, int level) {
		byte[] deviceIno = new byte[6];
		deviceIno[0] = 0x04;
		deviceIno[1] = 0x3B;
		deviceIno[2] = (byte) id;
		deviceIno[3] = (byte) r_g_b;
		deviceIno[5] = (byte) level;
		
		sendBytes(deviceIno, 1);
	}

	/**
	 * RF-特殊命令，应急救护
	 */
	public void sendOneKeyMedical() {
		byte[] special = new byte[5];
		special[0] = 0x03;
		special[1] = 0x6A;
		special[2] = 0x0B;
		special[3] = 0x01;
		
		sendBytes(special, 1);
	}

	/**
	 * 发送特殊命令
	 */
	public void sendUpdateViss() {
		byte[] viss = new byte[] {};
		sendBytes(viss, 1);
	}

	/**
	 * Sends one entry per call, chosen by mNum; with updates on, each round has one extra slot for
	 * the IAP command.
	 */
	private void requestConnectCmd() {
		if (bConnected && requestList.size() > 0) {

			int mCount = requestList.size();
			boolean bUpdate = UtilityClass.getPrefrenceUpdate(context, "update");
			if (mCount >= 1) {
				if (bUpdate) {
					System.out.println("" + mCount);
					// With the default two entries and updates on, mNum % 3 gives 1→entry 0
					// (0x00), 2→entry 1 (0xf3), 0→IAP command with the saved index.
					if (mNum % (mCount + 1) == 0) {
						int iapsendIapIndex = UtilityClass.getPrefrenceIndex(context, "index");
						ParseIAPData.getInstance().sendIapCmd(iapsendIapIndex);
						System.out.println("========iapsendIapIndex = "
								+ iapsendIapIndex);
					} else {
						int index = (mNum % (mCount + 1)) - 1;
						// Bonded devices get sendRequestCmd; others get the MCU command frame.
						if (preferences.getBoolean("bondSuccess", false)) {
							if (index >= 0) {
								sendRequestCmd((byte) requestList.get(index)
										.intValue());
							}
						} else {
							if (index >= 0) {
								sendMcuCmd((byte) requestList.get(index)
										.intValue());
							}
						}
					}
				} else {
					// Without updates, mNum % 2 moves from entry 1 (when mNum is 1) to entry 0,
					// and so on.
					int index = mNum % mCount;
					if (preferences.getBoolean("bondSuccess", false)) {
						sendRequestCmd((byte) requestList.get(index).intValue());
					} else {
						sendMcuCmd((byte) requestList.get(index).intValue());
					}
				}
			} else {
				if (preferences.getBoolean("bondSuccess", false)) {
					sendRequestCmd((byte) requestList.get(0).intValue());
				} else {
					sendMcuCmd((byte) requestList.get(0).intValue());
				}
			}
			// mNum only goes up after an actual send attempt, so polls made while disconnected do
			// not move the rotation.
			mNum++;
		}
	}

	public void sendRequestCmd(byte cmd) {
		byte[] bcmd = new byte[] {};
		sendBytes(bcmd, 1);
	}

	/**
	 * Byte 3 stays zero and the command sits in byte 4 of the five-byte payload.
	 */
	public void sendMcuCmd(byte cmd) {
		byte[] special = new byte[5];
		special[0] = 0x03;
		special[1] = 0x6A;
		special[2] = 0x05;
		special[4] = cmd;
		sendBytes(special, 1);
	}

	public void sendBytes(byte[] data, int dly) {
		// dly 1 restarts the polling timer, so a poll comes 500 ms after this command instead of
		// in the middle of it.
		if (dly == 1) {
			mHandler.removeMessages(20);
			mHandler.sendEmptyMessageDelayed(20, 500);
		}
		// Null or empty payloads send nothing, though the polling timer has already been reset.
		if (data != null && data.length > 0) {
			int cmdLength = data.length;
			byte[] scantoolCmd = new byte[cmdLength + 3];
			scantoolCmd[0] = (byte) 0x5A;
			scantoolCmd[1] = (byte) 0xA5;
			System.arraycopy(data, 0, scantoolCmd, 2, cmdLength);
			// Checksum covers only the payload bytes, not the 0x5A 0xA5 header.
			scantoolCmd[scantoolCmd.length - 1] = UtilityClass.addCheckSum(
					data, cmdLength);
			System.out.println("" + (scantoolCmd[scantoolCmd.length - 1] & 0xff));
			StringBuilder stringBuilder = new StringBuilder();
			for (int i = 0; i < scantoolCmd.length; i++) {
				stringBuilder.append(String.format("", scantoolCmd[i]));
			}
			sendDataHandler(scantoolCmd, scantoolCmd.length);
		}
	}

	/**
	 * Queues the frame as message 200, so writes come out in the order they were requested;
	 * cmdLength is not used, since case 200 uses the array length.
	 */
	public void sendDataHandler(byte[] scantoolCmd, int cmdLength) {
		mHandler.obtainMessage(200, scantoolCmd).sendToTarget();
	}

	/**
	 * Splits a frame into chunks of at most 20 bytes: a 25-byte frame goes out as 20 then 5, and a
	 * 15-byte time frame as one chunk.
	 */
	private void sendBuffer(byte[] scantoolCmd, int cmdLength) {
		if (scantoolCmd != null && cmdLength > 0) {
			int iLength = cmdLength;

			int wPos = 0;
			// 按每包最多20字节分段发送
			while (iLength > 0) {
				int wLength = Math.min(20, iLength);

				byte[] newsend = new byte[wLength];
				System.arraycopy(scantoolCmd, wPos, newsend, 0, wLength);
				sendFinalBufferData(newsend);

				iLength -= wLength;
				wPos += wLength;

				// Pauses 1 ms after each chunk, which blocks the handler's thread for that time.
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	}

	private void sendFinalBufferData(byte[] newsend) {
		// Chunks are dropped without notice when there is no service or no connection.
		if (mBluetoothLeService == null || !bConnected) {
			return;
		}
		byte[] buffer = new byte[newsend.length];
		System.arraycopy(newsend, 0, buffer, 0, newsend.length);
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < buffer.length; i++) {
			stringBuilder.append(String.format("", buffer[i]));
		}
		mBluetoothLeService.writeLlsAlertLevel(2, newsend);

	}

	public int clearRequestArray() {
		if (requestList.size() > 0) {
			requestList.clear();
		}
		return 0;
	}

	public int removeArrayCmd(Integer cmd) {
		// Passing an Integer calls List.remove(Object), so the value is removed, not the element
		// at that index.
		if (requestList.indexOf(cmd) != -1) {
			requestList.remove(cmd);
		}
		return requestList.size();
	}

	public int removeArrayCmd(Integer[] cmdArray) {
		for (int i = 0; i < cmdArray.length; i++) {
			removeArrayCmd(cmdArray[i]);
		}
		return requestList.size();
	}

	public int addArrayCmd(Integer cmd) {
		// Ignores duplicates, so each command appears at most once in the rotation.
		if (requestList.indexOf(cmd) == -1) {
			requestList.add(cmd);
		}
		return requestList.size();
	}

	public int addArrayCmd(Integer[] cmdArray) {
		for (int i = 0; i < cmdArray.length; i++) {
			addArrayCmd(cmdArray[i]);
		}
		return requestList.size();
	}

	/* add specific cmd to request array for request immediately */
	public int addRealtimeRequestCmd(Integer cmd) {
		// Moves the command to index 0 whether or not it was present before; it is sent when the
		// mNum rotation reaches that slot.
		removeArrayCmd(cmd);
		requestList.add(0, cmd);
		return requestList.size();
	}
}
