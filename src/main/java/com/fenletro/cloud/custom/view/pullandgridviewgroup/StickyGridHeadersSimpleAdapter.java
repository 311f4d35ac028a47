package com.fenletro.cloud.custom.view.pullandgridviewgroup;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * An adapter whose items are grouped under headers: neighbouring items with the same header id
 * form one group, shown under the header view of its first item.
 */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

	long getHeaderId(int position);

	View getHeaderView(int position, View convertView, ViewGroup parent);
}
