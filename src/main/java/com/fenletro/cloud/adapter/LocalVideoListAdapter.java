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
import com.fenletro.cloud.activity.McldActivityLocalVideoPlay;
import com.fenletro.cloud.bean.McldLocalVideo;
import com.fenletro.cloud.fragment.MyGridView;
import com.fenletro.cloud.utils.Utils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The local files of one device by day: a group per "yyyy-MM-dd" day, holding one grid of that
 * day's recordings (dateitem) or pictures (dateitemForpic) through LocalVideoAdapter. Tapping a
 * recording outside delete mode plays it.
 */
public class LocalVideoListAdapter extends BaseExpandableListAdapter {
	private final McldApp mApp;
	private final List<String> dates;
	private final Map<McldLocalVideo, String> dateitem;
	private final Map<String, String> dateitemForpic;
	private boolean isDelete;
	private final boolean isPicture;
	private boolean selectDel;
	private boolean isSelectAll;

	public LocalVideoListAdapter(McldApp mApp, List<String> dates, Map<McldLocalVideo, String> dateitem,
			Map<String, String> dateitemForpic, boolean isDelete, boolean isPicture, boolean isvbox,
			boolean iscamera, boolean isbox) {
		this.mApp = mApp;
		this.dates = dates;
		this.dateitem = dateitem;
		this.dateitemForpic = dateitemForpic;
		this.isDelete = isDelete;
		this.isPicture = isPicture;
	}

	public void selectDel(boolean selectDel) {
		this.selectDel = selectDel;
		notifyDataSetChanged();
	}

	public void setDeleteStatus(boolean isDelete) {
		this.isDelete = isDelete;
		notifyDataSetChanged();
	}

	public void weatherSelectAll(boolean isSelectAll) {
		this.isSelectAll = isSelectAll;
		notifyDataSetChanged();
	}

	/** The recordings or picture paths of a day, in the order they were read. */
	private List<Object> filesOf(int groupPosition) {
		String date = dates.get(groupPosition);
		Map<?, String> map = isPicture ? dateitemForpic : dateitem;
		List<Object> files = new ArrayList<Object>();
		for (Map.Entry<?, String> entry : map.entrySet()) {
			if (date.equals(entry.getValue())) {
				files.add(entry.getKey());
			}
		}
		return files;
	}

	@Override
	public int getGroupCount() {
		return dates.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return dates.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return filesOf(groupPosition);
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
					MResource.getLayoutIdByName(mApp, "item_local_group"), parent, false);
		}
		((TextView) convertView.findViewById(MResource.getViewIdByName(mApp, "local_group_title")))
				.setText(dates.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		GridView grid = new MyGridView(parent.getContext(), null);
		grid.setNumColumns(3);
		grid.setAdapter(new LocalVideoAdapter(parent.getContext(), mApp, filesOf(groupPosition), isDelete,
				isPicture, selectDel, isSelectAll));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> gridView, View view, int position, long id) {
				Object file = gridView.getItemAtPosition(position);
				if (!isDelete && file instanceof McldLocalVideo) {
					play(gridView.getContext(), (McldLocalVideo) file);
				}
			}
		});
		return grid;
	}

	private void play(Context context, McldLocalVideo video) {
		long start = 0;
		if (video.date.matches("[0-9]+")) {
			start = Long.parseLong(video.date) * (video.date.length() == 10 ? 1000 : 1);
		} else {
			// cloud storage recordings keep their date as text
			try {
				start = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(video.date).getTime();
			} catch (ParseException e) {
				MLog.e("LocalVideoListAdapter", "date " + video.date);
			}
		}
		long duration = Long.parseLong(video.duration);
		boolean box = video.isBoxVideo != null && video.isBoxVideo;
		boolean vbox = !box && video.isVBoxVideo != null && video.isVBoxVideo;
		context.startActivity(new Intent(context, McldActivityLocalVideoPlay.class)
				.putExtra("isCamera", !box && !vbox).putExtra("isBox", box).putExtra("isVbox", vbox)
				.putExtra("SerialNumber", video.serialNumber)
				.putExtra("time_video", video.date)
				.putExtra("token", video.videoAddress)
				.putExtra("img_token", video.picAddress)
				.putExtra("video_time", video.duration)
				.putExtra("duration", Utils.getTimeLength(duration))
				.putExtra("date", Utils.paserTime(start))
				.putExtra("end_time", Utils.paserTime(start + duration)));
	}
}
