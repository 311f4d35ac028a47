package com.fenletro.cloud.bean;

import com.fenletro.cloud.bean.mcld.mcld_dev;

/**
 * One cell of the device grid: type 0 a group header (text), 1 a device (dev), 2 an empty pad.
 */
public class GridItemDev {
	public int type;
	public String text;
	public mcld_dev dev;

	public GridItemDev() {
		type = 2;
	}

	public GridItemDev(String text) {
		type = 0;
		this.text = text;
	}

	public GridItemDev(mcld_dev dev) {
		type = 1;
		this.dev = dev;
	}
}
