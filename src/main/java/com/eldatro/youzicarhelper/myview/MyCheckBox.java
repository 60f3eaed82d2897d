/*
 * Compound view that inflates a layout into itself and forwards text, check state and right or
 * bottom drawables to the CheckBox it finds there. All three constructors end in init, so the
 * inner CheckBox is set before any setter can run.
 */
package com.eldatro.youzicarhelper.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.eldatro.youzicarhelper.carmirroor.R;

public class MyCheckBox extends RelativeLayout{
	private CheckBox checkBox;
	
	public MyCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	public MyCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public MyCheckBox(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context){
		// Passing this as the root attaches the inflated layout to this RelativeLayout, so the
		// returned view is the container and findViewById searches within it.
		View view = View.inflate(context, R.layout.view_item,this);
		checkBox = (CheckBox) view.findViewById(R.id.box_item);
	}
	/**
     * 根据资源id设置右侧图标
     * @param checkId
     */
    public void setCheckImg(int checkId) {
		// All four compound drawables are replaced, so a bottom line set earlier by setBottomImg
		// is cleared.
		checkBox.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(checkId), null);
	}
    
    /**
     * 设置底部分隔线
     */
    public void setBottomImg(){
    	// The other three positions are passed as null, so any right icon from setCheckImg is
    	// removed.
    	checkBox.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.line));
    }
    
    /**
     * 描述信息
     * @param name
     */
    public void setChildTitle(String name){
    	checkBox.setText(name);
    }
	
	/**
	 * 设置是否选中
	 * @param flag
	 */
	public void setChecked(boolean flag){
		checkBox.setChecked(flag);
	}
	/**
	 * 获取checkBox的选中状态
	 */
	public boolean isChecked(){
		return checkBox.isChecked();
	}
}
