package com.fenletro.cloud.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.activity.McldMyLocalDownloadList;
import com.fenletro.cloud.bean.McldLocalVideo;
import com.fenletro.cloud.fragment.MyGridView;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * "My folder": a group per kind of device (camera, box, cloud storage), holding one grid of the
 * serial numbers that have local files, through MyGridViewAdapter. item_pic maps a serial number
 * to its first recording or picture path. Tapping a device outside delete mode opens its files.
 */
public class MyExpandableListViewAdapter extends BaseExpandableListAdapter {
	private final Context context;
	private final McldApp mApp;
	private final List<String> groupList;
	private final List<ArrayList<String>> itemList;
	private final Map item_pic;
	private boolean isDelete;
	private boolean isSelectAll;

	public MyExpandableListViewAdapter(Context context, McldApp mApp, List<String> groupList,
			List<ArrayList<String>> itemList, Map item_pic, boolean isDelete) {
		this.context = context;
		this.mApp = mApp;
		this.groupList = groupList;
		this.itemList = itemList;
		this.item_pic = item_pic;
		this.isDelete = isDelete;
	}

	public void setIsSelectAll(boolean isSelectAll) {
		this.isSelectAll = isSelectAll;
		notifyDataSetChanged();
	}

	public void setDeleteStatus(boolean isDelete) {
		this.isDelete = isDelete;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return itemList.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					MResource.getLayoutIdByName(context, "item_local_group"), parent, false);
		}
		((TextView) convertView.findViewById(MResource.getViewIdByName(context, "local_group_title")))
				.setText(groupList.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		GridView grid = new MyGridView(parent.getContext(), null);
		grid.setNumColumns(3);
		grid.setAdapter(new MyGridViewAdapter(parent.getContext(), mApp, itemList.get(groupPosition), item_pic,
				isDelete, isSelectAll));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> gridView, View view, int position, long id) {
				if (!isDelete) {
					open(view.getContext(), item_pic.get(gridView.getItemAtPosition(position)));
				}
			}
		});
		return grid;
	}

	/** McldMyLocalDownloadList takes a device's recording, or else the path of its picture. */
	private void open(Context context, Object file) {
		Intent intent = new Intent(context, McldMyLocalDownloadList.class);
		if (file instanceof McldLocalVideo) {
			intent.putExtra("select_video", (McldLocalVideo) file);
		} else {
			intent.putExtra("select_video_number", (String) file);
		}
		context.startActivity(intent);
	}
}
