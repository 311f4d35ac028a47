package com.fenletro.cloud.bean.mcld;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's devices in list order.
 */
public class mcld_devs {
	private final List<mcld_dev> devs = new ArrayList<mcld_dev>();

	public synchronized void add(mcld_dev dev) {
		devs.add(dev);
	}

	public synchronized void del(String sn) {
		mcld_dev dev = get_dev_by_sn(sn);
		if (dev != null) {
			devs.remove(dev);
		}
	}

	public synchronized List<mcld_dev> getDevs() {
		return new ArrayList<mcld_dev>(devs);
	}

	public synchronized mcld_dev get_dev_by_index(int index) {
		return index >= 0 && index < devs.size() ? devs.get(index) : null;
	}

	public synchronized mcld_dev get_dev_by_sn(String sn) {
		for (mcld_dev dev : devs) {
			if (dev.sn != null && dev.sn.equals(sn)) {
				return dev;
			}
		}
		return null;
	}

	public synchronized int get_dev_counts() {
		return devs.size();
	}

	public synchronized void reset() {
		devs.clear();
	}
}
