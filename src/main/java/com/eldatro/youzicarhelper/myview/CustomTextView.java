/*
 * Plain TextView subclass with the three standard constructors and no added behavior, so layouts
 * can refer to it by its own class name.
 */
package com.eldatro.youzicarhelper.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * HUD 页的时间显示
 */
public class CustomTextView extends TextView {

	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomTextView(Context context) {
		super(context);
	}
}
