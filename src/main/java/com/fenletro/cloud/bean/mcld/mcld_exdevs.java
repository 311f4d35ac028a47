package com.fenletro.cloud.bean.mcld;

import java.util.ArrayList;
import java.util.List;

/**
 * The external devices (sensors, switches) found on a camera.
 */
public class mcld_exdevs {
	private final List<mcld_exdev> exdevs = new ArrayList<mcld_exdev>();

	public void add(mcld_exdev exdev) {
		exdevs.add(exdev);
	}

	public List<mcld_exdev> getExdevs() {
		return exdevs;
	}

	public void reset() {
		exdevs.clear();
	}
}
