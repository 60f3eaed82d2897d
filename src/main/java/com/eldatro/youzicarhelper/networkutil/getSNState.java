/*
 * Overrides onPostExecute without calling super, so any result handler is left unused and the
 * reply code alone picks the toast.
 */
package com.eldatro.youzicarhelper.networkutil;

import android.content.Context;
import android.widget.Toast;

/**
 * 查询序列号的状态并提示；服务器认识的序列号保存为 "sn"
 */
public class getSNState extends MyAsyncTask {
	private String sn;

	public getSNState(Context context, String sn) {
		super(context);
		this.sn = sn;
	}

	@Override
	protected void onPostExecute(String result) {
		String state;
		if ("100".equals(result)) {
			state = "该序列号可以绑定";
		} else if ("102".equals(result)) {
			state = "该序列号已被绑定";
		} else if ("101".equals(result)) {
			state = "该序列号不存在";
		} else {
			state = "请检查当前网络状态";
		}
		// A 101 reply or a failed request leaves any stored "sn" unchanged.
		if ("100".equals(result) || "102".equals(result)) {
			context.getSharedPreferences("eldatro", Context.MODE_PRIVATE).edit().putString("sn", sn).commit();
		}
		Toast.makeText(context, state, Toast.LENGTH_SHORT).show();
	}
}
