/*
 * Builds icon-and-name rows from two parallel arrays, where leftIcons[i] belongs to itemNames[i].
 */
package com.eldatro.youzicarhelper.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldatro.youzicarhelper.carmirroor.R;

/**
 * 设置、关于等列表：左侧图标与名称
 */
public class SettingAdapter extends BaseAdapter {
	private String[] itemNames;
	private int[] leftIcons;
	private Context context;

	public SettingAdapter(String[] itemNames, int[] leftIcons, Context context) {
		this.itemNames = itemNames;
		this.leftIcons = leftIcons;
		this.context = context;
	}

	@Override
	public int getCount() {
		// The row count comes from itemNames alone, so leftIcons must be at least as long or
		// getView throws ArrayIndexOutOfBoundsException.
		return itemNames.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the row's name, while getItemId is simply the position.
		return itemNames[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates without a parent, and only when no recycled view is offered.
			convertView = View.inflate(context, R.layout.item_list_setting, null);
		}
		((ImageView) convertView.findViewById(R.id.img_setting_leftIcon)).setImageResource(leftIcons[position]);
		((TextView) convertView.findViewById(R.id.text_settingName)).setText(itemNames[position]);
		return convertView;
	}
}
