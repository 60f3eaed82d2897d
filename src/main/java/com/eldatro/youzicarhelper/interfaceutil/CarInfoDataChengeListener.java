/*
 * Callback through which parsed car data reaches a view.
 */
package com.eldatro.youzicarhelper.interfaceutil;

import com.eldatro.youzicarhelper.parcelable.CarInfo;

public interface CarInfoDataChengeListener {
	public void onCarInfoDataChangedListener(CarInfo carInfo);
}
