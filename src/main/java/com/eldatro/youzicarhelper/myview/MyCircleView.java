/*
 * Animated view that draws one of four background images with expanding circles over it. A Handler
 * redraws the view on message 10 and reposts itself after delayTime, so drawing loops from
 * construction until the view is detached. On each draw while started, every radius grows by one
 * up to 30, a new ring is added when the newest reaches 10, and the oldest is dropped when three
 * exist. The delay lengthens as radii grow.
 */
package com.eldatro.youzicarhelper.myview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.eldatro.youzicarhelper.carmirroor.R;

import java.util.ArrayList;
import java.util.List;

public class MyCircleView extends View{
	private boolean isStarte = false;
	private Bitmap mBitmap;
	/**
	 * Ring radii are kept as decimal strings and parsed on every draw.
	 */
	private List<String> startWidthList = new ArrayList<String>();
	/**
	 * Delay in milliseconds before the next redraw, recomputed from the radii in drawBitmap.
	 */
	private int delayTime = 100;
	/**
	 * selection=0 左前；
	 * selection=1 左后；
	 * selection=2 右前；
	 * selection=3 右后；
	 */
	private int selection = 0;
	private int[] bacId = {R.drawable.line_lf,R.drawable.line_lr,R.drawable.line_rf,R.drawable.line_rr};
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Message 10 is the only one handled, and removing it in onDetachedFromWindow ends the
			// loop.
			if(msg.what == 10){
				invalidate();
				mHandler.sendEmptyMessageDelayed(10, delayTime);
			}
		}
	};
	
	private Paint paint;
	public MyCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// selection is still 0 here, so mBitmap always comes from the first image; setBack later
		// does not reload it.
		choseBac();
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#00A0E9"));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		
		startWidthList.add("0");
		// The redraw loop starts at once, even before start() is called; rings stay at radius 0
		// until then.
		mHandler.sendEmptyMessage(10);
	}

	public MyCircleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyCircleView(Context context) {
		this(context,null);
	}
	
	private void choseBac() {
		switch (selection) {
		case 0:
			mBitmap = BitmapFactory.decodeResource(getResources(), bacId[0]);
			break;
		case 1:
			mBitmap = BitmapFactory.decodeResource(getResources(), bacId[1]);
			break;
		case 2:
			mBitmap = BitmapFactory.decodeResource(getResources(), bacId[2]);
			break;
		case 3:
			mBitmap = BitmapFactory.decodeResource(getResources(), bacId[3]);
			break;
		}
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		
		int width = 0;
		int height = 0;
		// The desired size comes from mBitmap plus padding.
		int contentWidth = mBitmap.getWidth();
		int desiredWidth = getPaddingLeft() + getPaddingRight() + contentWidth;
		switch (widthMode) {
		case MeasureSpec.AT_MOST:
			width = Math.min(widthSize, desiredWidth);
			break;
		case MeasureSpec.EXACTLY:
			width = widthSize;
			break;
		case MeasureSpec.UNSPECIFIED:
			width = desiredWidth;
			break;
		}
		
		int contentHeight  = mBitmap.getHeight();
		int desiredHeight = getPaddingTop() + getPaddingBottom() + contentHeight;
		switch(heightMode){
		case MeasureSpec.AT_MOST:
			height = Math.min(heightSize, desiredHeight);
			break;
		case MeasureSpec.EXACTLY:
			height = heightSize;
			break;
		case MeasureSpec.UNSPECIFIED:
			height = contentHeight;
			break;
		}
		setMeasuredDimension(width, height);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		drawBitmap(canvas);
	}
	private void drawBitmap(Canvas canvas){
		// The background follows selection on every draw; a selection outside 0 to 3 throws
		// ArrayIndexOutOfBoundsException here.
		setBackgroundResource(bacId[selection]);
		for(int i=0;i<startWidthList.size();i++){
			int startWidth = Integer.parseInt(startWidthList.get(i));
			switch (selection) {
			case 0:
				// Circles are centred on half the bitmap size, not half the measured view size.
				canvas.drawCircle(mBitmap.getWidth()/2, mBitmap.getHeight()/2, startWidth, paint);
				break;
			case 1:
				canvas.drawCircle(mBitmap.getWidth()/2, mBitmap.getHeight()/2, startWidth, paint);
				break;
			case 2:
				canvas.drawCircle(mBitmap.getWidth()/2, mBitmap.getHeight()/2, startWidth, paint);
				break;
			case 3:
				canvas.drawCircle(mBitmap.getWidth()/2, mBitmap.getHeight()/2, startWidth, paint);
				break;
			}
			if(isStarte){
				if(startWidth < 30){
					// The grown radius is written back, but the local startWidth keeps the old
					// value for the delay choice below.
					startWidthList.set(i, ((startWidth+1)+""));
				}
			}
			// The loop runs over all rings, so the last ring decides delayTime: radius 5 gives 100
			// ms, 15 gives 140 ms and 25 gives 180 ms.
			if(startWidth <= 10){
				delayTime = 100;
			}else if(startWidth <=20){
				delayTime = 140;
			}else{
				delayTime = 180;
			}
		}
		if(isStarte){
			// Trace: starting from [0], after ten started draws the list is [10], so 0 is
			// appended. Ten draws later it is [20,10]; another 0 makes three entries, and the
			// oldest is removed below, leaving [10,0].
			if(Integer.parseInt(startWidthList.get(startWidthList.size()-1)) == 10){
				startWidthList.add("0");
			}
		}
		if(isStarte){
			if(startWidthList.size() == 3){
				startWidthList.remove(0);
			}
		}
		
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Without this, the Handler would keep reposting message 10 after the view is gone.
		mHandler.removeMessages(10);
	}

	/**
	 * This only enables growth; the redraw loop is already running.
	 */
	public void start(){
		isStarte = true;
	}
	public void stop(){
		isStarte = false;
	}
	/**
	 * Color.parseColor accepts strings such as "#00A0E9"; unknown formats throw
	 * IllegalArgumentException.
	 */
	public void setColor(String color){
		paint.setColor(Color.parseColor(color));
	}
	/**
	 * This changes only the background and the drawBitmap switch; mBitmap, and with it the
	 * measured size and circle centre, stays from the first image.
	 */
	public void setBack(int selection){
		this.selection = selection;
	}
}
