package com.fenletro.cloud.custom.view.pullandgridviewgroup;

import java.util.Comparator;

/**
 * Sorts date indexes from low (newest day) to high.
 */
public class IndexComparator implements Comparator<Integer> {

	@Override
	public int compare(Integer lhs, Integer rhs) {
		return lhs.compareTo(rhs);
	}
}
