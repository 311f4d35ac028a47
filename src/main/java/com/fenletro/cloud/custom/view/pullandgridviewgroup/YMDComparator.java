package com.fenletro.cloud.custom.view.pullandgridviewgroup;

import com.fenletro.cloud.bean.GridItem;

import java.util.Comparator;

/**
 * Sorts grid items by their "yyyy-MM-dd" day, newest day first; items of one day keep their order.
 */
public class YMDComparator implements Comparator<GridItem> {

	@Override
	public int compare(GridItem lhs, GridItem rhs) {
		return rhs.getTime().compareTo(lhs.getTime());
	}
}
