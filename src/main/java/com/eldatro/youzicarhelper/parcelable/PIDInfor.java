/*
 * One check item for the report, a name, a value text and an abnormal flag, all set only by the
 * constructor; it is Serializable so lists of them travel in intent extras.
 */
package com.eldatro.youzicarhelper.parcelable;

import java.io.Serializable;

/**
 * 体检的一个检测项：名称、数值、是否异常
 */
public class PIDInfor implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String value;
	private boolean abnormal;

	public PIDInfor(String name, String value, boolean abnormal) {
		this.name = name;
		this.value = value;
		this.abnormal = abnormal;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public boolean isAbnormal() {
		return abnormal;
	}
}
