package com.fenletro.cloud.custom.view.pullandgridviewgroup;

import com.fenletro.cloud.bean.mcld.mcld_cls_segs;

import java.util.Comparator;

/**
 * Sorts segments by start time: oldest first when ascending, else newest first.
 */
public class MillComparator implements Comparator<mcld_cls_segs> {
	private final boolean ascending;

	public MillComparator(boolean ascending) {
		this.ascending = ascending;
	}

	@Override
	public int compare(mcld_cls_segs lhs, mcld_cls_segs rhs) {
		int order = lhs.start_time < rhs.start_time ? -1 : (lhs.start_time == rhs.start_time ? 0 : 1);
		return ascending ? order : -order;
	}
}
