/*
 * TextView subclass that adds nothing beyond the three standard constructors, so layouts can name
 * it directly.
 */
package com.eldatro.youzicarhelper.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * HUD 页的数值显示
 */
public class MyNumTextView extends TextView {

	public MyNumTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyNumTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyNumTextView(Context context) {
		super(context);
	}
}
