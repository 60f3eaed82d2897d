/*
 * Feeds a ListView with one row per BluetoothDevice from the caller's list, showing its name and
 * address. A single row is marked as connected by the flag and position stored through
 * setConnected, which getView checks against each row's position. The list reference is held as
 * given, so changes the caller makes to it appear on the next redraw.
 */
package com.eldatro.youzicarhelper.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldatro.youzicarhelper.carmirroor.R;

import java.util.List;

/**
 * 扫描到的设备列表：设备名与地址，已连接的一行标出
 */
public class DeviceAdapter extends BaseAdapter {
	private List<BluetoothDevice> deviceList;
	private Context context;
	private boolean isConnected = false;
	private int connectedPosition;

	public DeviceAdapter(List<BluetoothDevice> deviceList, Context context) {
		this.deviceList = deviceList;
		this.context = context;
	}

	/**
	 * The stored state takes effect only when rows are next bound in getView. Passing false hides
	 * the marker on every row, whatever the position.
	 */
	public void setConnected(boolean isConnected, int position) {
		this.isConnected = isConnected;
		this.connectedPosition = position;
	}

	@Override
	public int getCount() {
		return deviceList.size();
	}

	@Override
	public Object getItem(int position) {
		return deviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_list_device, null);
		}
		BluetoothDevice device = deviceList.get(position);
		((TextView) convertView.findViewById(R.id.text_deviceName)).setText(device.getName());
		((TextView) convertView.findViewById(R.id.text_deviceAddress)).setText(device.getAddress());
		// Recycled rows may still show an old marker, so every row sets the visibility both ways.
		convertView.findViewById(R.id.text_connectdevice).setVisibility(
				isConnected && position == connectedPosition ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
