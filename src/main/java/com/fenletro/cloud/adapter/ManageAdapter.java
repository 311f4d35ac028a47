package com.fenletro.cloud.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenletro.cloud.bean.McldInfoCb;
import com.fenletro.util.MResource;

import java.util.ArrayList;

/**
 * A device's manage actions, one row per action name, in list order.
 */
public class ManageAdapter extends BaseAdapter {
	private final Activity activity;
	private final ArrayList<McldInfoCb> infos;

	public ManageAdapter(Activity activity, ArrayList<McldInfoCb> infos) {
		this.activity = activity;
		this.infos = infos;
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					MResource.getLayoutIdByName(activity, "item_manage"), parent, false);
		}
		((TextView) convertView.findViewById(MResource.getViewIdByName(activity, "manage_name")))
				.setText(infos.get(position).getmName());
		return convertView;
	}
}
