package com.fenletro.cloud.bean;

/**
 * One row of a device's manage list: the label shown and the action code run on a click.
 */
public class McldInfoCb {
	private int mAction;
	private String mName;

	public int getmAction() {
		return mAction;
	}

	public void setmAction(int mAction) {
		this.mAction = mAction;
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}
}
