package com.fenletro.cloud.bean.mcld;

import java.util.List;

/**
 * Holder of mcld cls segs.
 */
public class mcld_cls_segs {
	public int cluster_id;
	public int end_cluster_id;
	public int end_seg_id;
	public long end_time;
	public int flag;
	public List<Integer> flags;
	public boolean isChecked;
	public boolean isVideo;
	public int node_id;
	public int position;
	public int seg_id;
	public long start_time;

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
