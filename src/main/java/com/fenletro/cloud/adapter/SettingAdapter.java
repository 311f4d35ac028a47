package com.fenletro.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenletro.cloud.bean.SettingBase;
import com.fenletro.cloud.bean.SettingOther;
import com.fenletro.cloud.bean.SettingSwith;
import com.fenletro.cloud.bean.SettingType;
import com.fenletro.util.MResource;

import java.util.ArrayList;

/**
 * The settings list: section headers (SettingType), rows with a switch (SettingSwith) and rows
 * that open a screen, with their value (SettingOther). A switch reports to the callback with the
 * row index as its tag.
 */
public class SettingAdapter extends BaseAdapter {

	public interface SwitchCallback {
		void check(View view, boolean isCheck);
	}

	private final Context context;
	private final ArrayList data;
	private final SwitchCallback callback;

	public SettingAdapter(Context context, ArrayList data, SwitchCallback callback) {
		this.context = context;
		this.data = data;
		this.callback = callback;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return !(data.get(position) instanceof SettingType);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					MResource.getLayoutIdByName(context, "item_setting"), parent, false);
		}
		final SettingBase item = (SettingBase) data.get(position);
		TextView text = (TextView) convertView.findViewById(MResource.getViewIdByName(context, "setting_text"));
		TextView value = (TextView) convertView.findViewById(MResource.getViewIdByName(context, "setting_value"));
		CompoundButton switcher = (CompoundButton) convertView.findViewById(
				MResource.getViewIdByName(context, "setting_switch"));
		text.setText(item.getText());
		convertView.setBackgroundResource(MResource.getColorIdByNamecolor(context,
				item instanceof SettingType ? "setting_header_bg" : "setting_row_bg"));
		value.setVisibility(item instanceof SettingOther ? View.VISIBLE : View.GONE);
		if (item instanceof SettingOther) {
			value.setText(((SettingOther) item).getRing_tepe());
		}
		switcher.setOnCheckedChangeListener(null);
		switcher.setVisibility(item instanceof SettingSwith ? View.VISIBLE : View.GONE);
		if (item instanceof SettingSwith) {
			switcher.setTag(position);
			switcher.setChecked(Boolean.TRUE.equals(((SettingSwith) item).getSwitch()));
			switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					((SettingSwith) item).setSwitch(isChecked);
					callback.check(buttonView, isChecked);
				}
			});
		}
		return convertView;
	}
}
