/*
 * Binds each PIDInfor of the report list to a grid cell, coloring both its name and value text by
 * the item's abnormal flag.
 */
package com.eldatro.youzicarhelper.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldatro.youzicarhelper.carmirroor.R;
import com.eldatro.youzicarhelper.parcelable.PIDInfor;

import java.util.ArrayList;

/**
 * 体检报告的网格：检测项名称与数值，异常项显示为红色
 */
public class GirdReportAdapter extends BaseAdapter {
	private ArrayList<PIDInfor> list;
	private Context context;

	public GirdReportAdapter(ArrayList<PIDInfor> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled convertView skips inflation, and every field below is rebound so no stale
			// text or color remains.
			convertView = View.inflate(context, R.layout.item_gridview, null);
		}
		PIDInfor infor = list.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.txt_name);
		TextView value = (TextView) convertView.findViewById(R.id.txt_value);
		// Both branches set a color, so a recycled cell that was red for an abnormal item turns
		// back to white for a normal one.
		int color = infor.isAbnormal() ? Color.RED : Color.WHITE;
		name.setText(infor.getName());
		value.setText(infor.getValue());
		name.setTextColor(color);
		value.setTextColor(color);
		return convertView;
	}
}
