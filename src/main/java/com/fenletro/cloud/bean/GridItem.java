package com.fenletro.cloud.bean;

import com.fenletro.cloud.bean.mcld.mcld_cls_segs;

/**
 * One cell of a sticky-header video grid: a cloud or box segment, or a local file. Cells with the
 * same time text share a header id; postion is the cell's place in the grid, headers counted.
 */
public class GridItem {
	private mcld_cls_segs mcld_cls_segs;
	private McldLocalVideo localVideo;
	private String time;
	private int headerId;
	private int postion;

	public GridItem() {
	}

	public GridItem(mcld_cls_segs mcld_cls_segs, String time) {
		this.mcld_cls_segs = mcld_cls_segs;
		this.time = time;
	}

	public mcld_cls_segs getMcld_cls_segs() {
		return mcld_cls_segs;
	}

	public McldLocalVideo getLocalVideo() {
		return localVideo;
	}

	public void setLocalVideo(McldLocalVideo localVideo) {
		this.localVideo = localVideo;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getHeaderId() {
		return headerId;
	}

	public void setHeaderId(int headerId) {
		this.headerId = headerId;
	}

	public int getPostion() {
		return postion;
	}

	public void setPostion(int postion) {
		this.postion = postion;
	}
}
