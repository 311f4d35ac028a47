package com.fenletro.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenletro.cloud.bean.mcld.RadioListItem;
import com.fenletro.util.MResource;

import java.util.List;

/**
 * A single-choice list: each row shows its label and a radio mark on the chosen row.
 */
public class RadioListAdapter extends BaseAdapter {
	private final Context context;
	private final List<RadioListItem> items;

	public RadioListAdapter(Context context, List<RadioListItem> items) {
		this.context = context;
		this.items = items;
	}

	/** Makes the row at position the only chosen one. */
	public void select(int position) {
		for (int i = 0; i < items.size(); i++) {
			items.get(i).setSelected(i == position);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					MResource.getLayoutIdByName(context, "item_radio_list"), parent, false);
		}
		RadioListItem item = items.get(position);
		((TextView) convertView.findViewById(MResource.getViewIdByName(context, "radio_item_label")))
				.setText(item.getLabel());
		((RadioButton) convertView.findViewById(MResource.getViewIdByName(context, "radio_item_check")))
				.setChecked(item.isSelected());
		return convertView;
	}
}
