package com.fenletro.cloud.custom.view.pullandgridviewgroup;

import java.util.Comparator;

/**
 * Sorts day times newest first.
 */
public class DateComparator implements Comparator<Long> {

	@Override
	public int compare(Long lhs, Long rhs) {
		return rhs.compareTo(lhs);
	}
}
