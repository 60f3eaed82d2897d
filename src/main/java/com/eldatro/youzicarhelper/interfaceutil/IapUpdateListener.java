/*
 * Callback type with one method that receives an integer progress value from whatever drives it.
 */
package com.eldatro.youzicarhelper.interfaceutil;

public interface IapUpdateListener {
	public void getCurrentProgress(int progress);
}
