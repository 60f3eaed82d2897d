/*
 * Alpha falls linearly with distance from the center: position 0 gives 1, 0.5 or -0.5 gives 0.5,
 * and 1 or beyond gives 0.
 */
package com.eldatro.youzicarhelper.myview;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 翻页时淡入淡出
 */
public class MyTransFormer implements ViewPager.PageTransformer {

	@Override
	public void transformPage(View page, float position) {
		page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
	}
}
