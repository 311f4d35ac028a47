package com.fenletro.cloud.bean;

/**
 * Grid cell of the older cloud-storage list: its date text and the header id shared by cells of
 * the same date.
 */
public class GridItemOld {
	private String time;
	private int headerId;

	public String getTime() {
		return time;
	}

	public void setHeaderId(int headerId) {
		this.headerId = headerId;
	}
}
