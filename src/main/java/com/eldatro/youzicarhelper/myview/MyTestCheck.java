/*
 * TextView used as a two-way switch. On touch release it checks which half of its width was
 * touched, swaps its background, and reports true to the registered listener for the left half and
 * false for the right.
 */
package com.eldatro.youzicarhelper.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.eldatro.youzicarhelper.carmirroor.R;

public class MyTestCheck extends TextView {

	private OnClickListener listener;
	
	public MyTestCheck(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public MyTestCheck(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MyTestCheck(Context context) {
		super(context);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_UP){
			// A release exactly at mid-width counts as the left half; for example, width 200 and x
			// 100 reports true.
			if(event.getX() <= getWidth()/2){
				setBackgroundResource(R.drawable.check_test);
				// There is no null check, so setOnCLickListener must be called before the first
				// touch release.
				listener.onClickListener(true);
			}else{
				setBackgroundResource(R.drawable.check_report);
				listener.onClickListener(false);
			}
		}
		// The superclass result is returned, so normal TextView touch and click handling still
		// runs.
		return super.onTouchEvent(event);
	}
	
	public interface OnClickListener{
		public void onClickListener(boolean checked);
	}
	
	public void setOnCLickListener(OnClickListener listener){
		this.listener = listener;
	}
	
}
