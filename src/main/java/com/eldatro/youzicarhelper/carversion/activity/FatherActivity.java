/*
 * Base activity that swallows a touch-down whenever Utils.isFastDoubleClick() returns true,
 * reporting it as handled so no view receives it; all other events dispatch normally.
 */
package com.eldatro.youzicarhelper.carversion.activity;

import android.app.Activity;
import android.view.MotionEvent;

import com.eldatro.youzicarhelper.bt_util.Utils;

/**
 * 关于“快速点击”问题的基类事件处理
 *
 */
public class FatherActivity extends Activity {

	/**
	 *
	 * dispatchTouchEvent
	 * 避免点击事件过快发生的问题
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean finish = false;

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (Utils.isFastDoubleClick()) {
				finish =  true;
			}
			else
			{
				finish =  super.dispatchTouchEvent(ev);
			}
		}else {
			finish =  super.dispatchTouchEvent(ev);
		}
		return finish;
	}
}
