/*
 * Bound service that owns one BluetoothGatt link to a remote device. Callers bind through
 * LocalBinder and call connect with an address. Progress comes back as broadcasts: connected, then
 * services discovered once discovery succeeds, or disconnected. Incoming characteristic bytes,
 * from reads or notifications, go straight to ParseData.getInstance(). disconnect leaves the GATT
 * object in place, while close releases it and clears the field so the other methods do nothing.
 */
package com.eldatro.youzicarhelper.bt_util;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.eldatro.youzicarhelper.parsedata.ParseData;

import java.util.List;
import java.util.UUID;

/**
 * 与车载盒子的 GATT 连接：连接状态以广播发出，收到的数据交给 ParseData
 */
public class BluetoothLeService extends Service {
	// BT05 类串口模块的服务与特征值
	public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	public static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
	/**
	 * Client configuration descriptor whose value decides whether the remote side sends
	 * notifications; setCharacteristicNotification writes it.
	 */
	private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private final IBinder mBinder = new LocalBinder();
	private BluetoothGatt mBluetoothGatt;

	/**
	 * In-process binding: the binder hands back the service object itself, so clients call its
	 * methods directly.
	 */
	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * GATT callbacks arrive on a Binder thread, not the main thread, so parseData runs off the UI
	 * thread.
	 */
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				sendBroadcast(new Intent("com.example.bluetooth.le.ACTION_GATT_CONNECTED"));
				// Services must be discovered before getService in writeLlsAlertLevel can find
				// anything. The status argument is not checked here.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				sendBroadcast(new Intent("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"));
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				sendBroadcast(new Intent("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"));
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				ParseData.getInstance().parseData(characteristic.getValue());
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Notification path: this fires for each value the remote pushes once
			// setCharacteristicNotification has enabled it.
			ParseData.getInstance().parseData(characteristic.getValue());
		}
	};

	public boolean connect(String address) {
		BluetoothAdapter adapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
		if (adapter == null || address == null) {
			return false;
		}
		// autoConnect false requests a direct connection attempt. getRemoteDevice throws
		// IllegalArgumentException for a malformed address.
		mBluetoothGatt = adapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
		return mBluetoothGatt != null;
	}

	public void disconnect() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
		}
	}

	public void close() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			// Clearing the field turns the guarded methods below into no-ops until connect creates
			// a new GATT.
			mBluetoothGatt = null;
		}
	}

	public List<BluetoothGattService> getSupportedGattServices() {
		return mBluetoothGatt == null ? null : mBluetoothGatt.getServices();
	}

	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.readCharacteristic(characteristic);
		}
	}

	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (mBluetoothGatt == null) {
			return;
		}
		// The local flag only routes notifications to the callback. The descriptor write is what
		// tells the remote side to send them, and it is skipped when the characteristic has no
		// such descriptor.
		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG_UUID);
		if (descriptor != null) {
			descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
					: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			mBluetoothGatt.writeDescriptor(descriptor);
		}
	}

	/**
	 * 写入盒子的串口特征值，writeType 为特征值的写入方式（2 为默认方式）
	 */
	public void writeLlsAlertLevel(int writeType, byte[] bytes) {
		if (mBluetoothGatt == null) {
			return;
		}
		BluetoothGattService service = mBluetoothGatt.getService(SERVICE_UUID);
		if (service == null) {
			return;
		}
		BluetoothGattCharacteristic characteristic = service.getCharacteristic(CHARACTERISTIC_UUID);
		characteristic.setWriteType(writeType);
		characteristic.setValue(bytes);
		mBluetoothGatt.writeCharacteristic(characteristic);
	}
}
