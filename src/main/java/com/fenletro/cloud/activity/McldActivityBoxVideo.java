/*
 * Shows a grid of recorded video runs and event snapshots from a box or a standalone camera, one
 * day at a time. Startup chains three agent requests: device info (time zone and cursor-search
 * mode), then the list of days that have recordings, then the segment list for one day; each reply
 * arrives on a Handler that starts the next step. The segments reply is filtered to the day, split
 * into event lists, and merged into 1 h, 30 min or 5 min runs. onCheckedChanged then turns these
 * lists into spliced_data_today according to the three radio groups. Pull-to-refresh and load-more
 * step to neighbouring days in mDatesExist, or along cluster/seg cursors, and add each day to the
 * _total lists; the calendar or date picker restarts from a chosen day. A tap opens playback or
 * the snapshot viewer, and a long press deletes a run on the device and rebuilds every list.
 */
package com.fenletro.cloud.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.McldCallGetPic;
import com.fenletro.cloud.adapter.BoxVideoStickyGridAdapter;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.GridItem;
import com.fenletro.cloud.bean.McldAlarmMsg;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_cls_date_infos;
import com.fenletro.cloud.bean.mcld.mcld_cls_segs;
import com.fenletro.cloud.bean.mcld.mcld_ctx_box_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_box_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sd_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_time_set;
import com.fenletro.cloud.bean.mcld.mcld_msg;
import com.fenletro.cloud.bean.mcld.mcld_ret_box_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_box_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_sd_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_time_get;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.custom.view.CommonRadioGroup;
import com.fenletro.cloud.custom.view.popup.CalendarPopupWindow;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.DateComparator;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.IndexComparator;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.PullToRefreshLayout;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.StickyGridHeadersGridView;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.YMDComparator;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.cloud.utils.Utils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.simple.eventbus.EventBus;

/**
 * Acts as the checked-change listener for all three segment groups (type, media kind, merge
 * window) and as the pull-to-refresh listener that pages between recorded days.
 */
public class McldActivityBoxVideo extends McldActivity implements
		RadioGroup.OnCheckedChangeListener,
		PullToRefreshLayout.OnRefreshListener {
	private static final int DATEPICKERDIALOG = 0;
	private static final int TIMEPICKERDIALOG = 1;

	public static boolean mIsShowing = false; // 是否显示
	/**
	 * These flags are static, so their values outlive this activity instance; init resets the
	 * picture and event flags, and onCheckedChanged updates them as the user switches groups.
	 */
	public static Boolean mRadioBtnPicState = false;
	public static Boolean mRadioBtnEventState = false;
	public static Boolean mRadioBtnAllState = false;

	private List<GridItem> hasHeaderIdList;
	private List<GridItem> nonHeaderIdList;
	private GridItem mGridItem;

	LinearLayout mFilter, mFilterVideo;
	private View mLineView;
	private RelativeLayout mCanversLayout;

	private CommonRadioGroup segmentText, segmentText2, segmentText3;
	private RadioButton mRadioButtonPic, mRadioButtonVideo, mRadioButtonFAll,
			mRadioButtonEvent, mRadioButtonAll, mRadioButtonFiveMiniute,
			mRadioButtonHHour, mRadioButtonHour, mRadioButtonShortest;
	private RadioGroup mRadioGroupTime, mRadioGroupType;

	private SimpleDateFormat mSimpleDateFormat;
	private Calendar calendar2;

	private Calendar calendar;
	// GridView显示
	private StickyGridHeadersGridView mGridView;
	// 日历
	private CalendarPopupWindow mPopupWindow;
	// 日历布局
	private View mPopView;

	private PullToRefreshLayout mPullToRefreshLayout;

	ImageView mBack;
	ImageButton mDate, mCalendar;

	private Context mContext;

	private BoxVideoStickyGridAdapter mBoxVideoStickyGridAdapter;
	private View empty_history_layout, un_sd_cart_layout;

	private String mSerialNumberBox; // box sn
	private String mSerialNumberIpc; // dev sn

	private String DeviceType;

	private RelativeLayout mTempTopLayout;

	long mCurrentStartTime;

	private Boolean mStyleLux = false;
	private Boolean mStyleVimtag = false;

	// description 时间下界
	long mStartTime = 0; // 零分零秒时间戳
	int mChooseWeek = 0; // 日历选择的周标志

	long mTempStartTime; // 日历临时时间存储
	private long mCurrentTimeGotData; // 通过日历选择的时间

	// description 时间下界格式转换
	SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");

	private mcld_ret_time_get ret_time_get;

	/**
	 * Set from the device-info reply. When true, the segments reply keeps every returned seg
	 * without the one-day filter, and refresh or load-more page through cluster/seg cursors
	 * instead of mDatesExist.
	 */
	private boolean isSearchByCid = false;
	/**
	 * Chooses which cursor getSegs sends in cid search: DIRECTION_LATER continues after
	 * maxCid/maxSid, DIRECTION_BEFORE goes back from minCid/minSid, and DIRECTION_DATE switches
	 * search_type back to a plain time range.
	 */
	private String direction = DIRECTION_LATER;
	private static final String DIRECTION_LATER = "direction_later";
	private static final String DIRECTION_BEFORE = "direction_before";
	private static final String DIRECTION_DATE = "direction_date";
	/**
	 * Cluster/seg bounds of the segments received so far, -1 until the first non-empty reply; the
	 * segments handler updates them according to direction.
	 */
	private int minCid = -1;
	private int minSid = -1;
	private int maxCid = -1;
	private int maxSid = -1;

	private int mBound = 0;
	private int counts = -20;
	private int mUnRead = 0;
	private List<McldAlarmMsg> unReadList = new ArrayList<McldAlarmMsg>();

	private int mCheckId = 1;

	// 获取时开始时间及间隔,单位：s
	private mcld_ctx_time_set ctx_time_set = new mcld_ctx_time_set();
	private mcld_ret_dev_info_get ret_dev_info_get;

	private List<mcld_cls_segs> temp_primal_data_today = new ArrayList<mcld_cls_segs>();// 原始游标数据

	/**
	 * The list the grid adapter is actually given; onCheckedChanged rebuilds it from the other
	 * lists on every switch and after every fetch.
	 */
	private List<mcld_cls_segs> spliced_data_today = new ArrayList<mcld_cls_segs>();// 合并后的视频段（全部）
	private List<mcld_cls_segs> spliced_data_onehour = new ArrayList<mcld_cls_segs>();// 合并后的视频段（60min分段）
	private List<mcld_cls_segs> spliced_data_halfhour = new ArrayList<mcld_cls_segs>();// 合并后的视频段（30min分段）
	private List<mcld_cls_segs> spliced_data_fiveminiute = new ArrayList<mcld_cls_segs>();// 合并后的视频段（5min分段）

	/**
	 * Copies of flagged segs whose end_time differs from start_time; event_data_pic below also
	 * takes zero-length flagged segs.
	 */
	private List<mcld_cls_segs> event_data_shortest = new ArrayList<mcld_cls_segs>();// 事件段（不合并）
	private List<mcld_cls_segs> event_spliced_data_onehour = new ArrayList<mcld_cls_segs>();// 事件分段（60min分段）
	private List<mcld_cls_segs> event_spliced_data_halfhour = new ArrayList<mcld_cls_segs>();// 事件分段（30min分段）
	private List<mcld_cls_segs> event_spliced_data_fiveminiute = new ArrayList<mcld_cls_segs>();// 事件分段（5min分段）

	private List<mcld_cls_segs> data_temp = new ArrayList<mcld_cls_segs>();// 视频临时数据
	private List<mcld_cls_segs> event_data_pic = new ArrayList<mcld_cls_segs>();// 时间缩略图数据

	/***************************** 周期性数据 ************************************/
	private List<mcld_cls_segs> spliced_data_onehour_total = new ArrayList<mcld_cls_segs>();// 合并后的视频段（60min分段）
	/**
	 * The _total lists keep growing as refresh and load-more add days, because the segments
	 * handler clears only the per-day lists; clearList and reSplicePrimalData empty them.
	 */
	private List<mcld_cls_segs> spliced_data_halfhour_total = new ArrayList<mcld_cls_segs>();// 合并后的视频段（30min分段）
	private List<mcld_cls_segs> spliced_data_fiveminiute_total = new ArrayList<mcld_cls_segs>();// 合并后的视频段（5min分段）
	private List<mcld_cls_segs> event_data_shortest_total = new ArrayList<mcld_cls_segs>();// 事件段（不合并）
	private List<mcld_cls_segs> event_spliced_data_onehour_total = new ArrayList<mcld_cls_segs>();// 事件分段（60min分段）
	private List<mcld_cls_segs> event_spliced_data_halfhour_total = new ArrayList<mcld_cls_segs>();// 事件分段（30min分段）
	private List<mcld_cls_segs> event_spliced_data_fiveminiute_total = new ArrayList<mcld_cls_segs>();// 事件分段（5min分段）
	private List<mcld_cls_segs> event_data_pic_total = new ArrayList<mcld_cls_segs>();// 时间缩略图数据

	private List<Integer> memo_snapshot_inedx = new ArrayList<Integer>();

	private List<mcld_msg> infoList = new ArrayList<mcld_msg>();
	/**
	 * Compared by equality with the three constants below; the segments handler splices only the
	 * window that matches, and the shortest button also stores the 30 min value here.
	 */
	private long SPLICEMILL = 1800000;// 设置时间间隔(默认为30min)

	private boolean mFirstGet = true;
	private static final int DELETE_VIDEO = 10;

	/**
	 * In milliseconds: 5 min = 300,000, 30 min = 1,800,000, 60 min = 3,600,000 and one day =
	 * 86,400,000.
	 */
	static final long FIVEMINIUTETOMILL = 5 * 60 * 1000;// 5min-毫秒形式
	static final long HHOURTOMILL = 30 * 60 * 1000;// 30min-毫秒形式
	static final long HOURTOMILL = 60 * 60 * 1000;// 60min-毫秒形式
	static final long DAYTOMILL = 24 * 60 * 60 * 1000;// 一天-毫秒形式

	private int msg_id;
	private int flag = 0;

	/**
	 * Local-midnight timestamps of days that have recordings, in DateComparator order;
	 * startTimeIndex, IndexIngList, pullInedx and pullUpindex all index into this array.
	 */
	private long[] mDatesExist;
	private long[] mEventDatesExist;

	private String mDateCurrent = null;
	private String mDateCurrentTemp = null;

	boolean isBox = true;// 是否为box下的摄像头

	private boolean isLocalDevOperation = false;
	private boolean mFlagEvent = false;
	private String mSpv = "0";
	/**
	 * Cleared after the first onActivityResult, so later results fetch without showing the
	 * progress dialog again.
	 */
	private boolean isProgressDialog = true;// 是否终止显示dialog

	/**
	 * 删除视频Handler
	 */
	Handler mAgentBoxSetHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Handles the reply to the long-press delete request; the progress dialog is closed
			// first whichever way the reply goes.
			dismissProgressDialog();
			mcld_ret_box_set ret_box_set = (mcld_ret_box_set) msg.obj;
			// Success needs a null result and a currentPositionTemp, saved by the long-click
			// listener, that still indexes the adapter list; the seg is read for
			// deleteSegFromPrimalData before the item is removed, because removal shifts later
			// indices.
			if ((ret_box_set.result == null) && (currentPositionTemp >= 0)
					&& (mBoxVideoStickyGridAdapter.hasHeaderIdList != null)
					&& (mBoxVideoStickyGridAdapter.hasHeaderIdList.size() > currentPositionTemp)) {

				// 从数据源中删除该段
				deleteSegFromPrimalData(mBoxVideoStickyGridAdapter.hasHeaderIdList
						.get(currentPositionTemp).getMcld_cls_segs());

				// 从列表中删除该item
				mBoxVideoStickyGridAdapter.hasHeaderIdList.remove(currentPositionTemp);
				// Redraws the grid from the shortened list at once, before the heavier rebuild
				// below runs.
				mBoxVideoStickyGridAdapter.refreshListView2(mBoxVideoStickyGridAdapter.hasHeaderIdList);

				showToast(
						true,
						MResource.getStringValueByName(mApp, "mcs_delete")
								+ MResource.getStringValueByName(mApp,
										"mcs_state_success"));
				// Rebuilds every spliced and event list from the pruned primal data, so other
				// merge windows and the event filter no longer show the deleted range.
				reSplicePrimalData();
			} else {
				showToast(MResource.getStringValueByName(mApp, "mcs_delete")
						+ MResource.getStringValueByName(mApp, "mcs_fail"));
			}
		}
	};

	private List<GridItem> nextList = new ArrayList<GridItem>();
	/**
	 * Position of the long-pressed item, read by mAgentBoxSetHandler when the delete reply
	 * arrives.
	 */
	private int currentPositionTemp;

	/**
	 * Index in mDatesExist of the day last requested; getSegs sets it when mStartTime matches an
	 * entry, and the pull handlers step from it.
	 */
	private int startTimeIndex = 0;
	/**
	 * Tell the segments handler which pull gesture started the request, so a failed reply finishes
	 * that gesture instead of showing a toast.
	 */
	private boolean isRefresh = false;
	private boolean isLoadmore = false;
	private boolean isfilterShowing =false;
	
	private PullToRefreshLayout mPullToRefreshLayoutEmpty;

	/**
	 * Indices of mDatesExist days already requested, kept sorted with IndexComparator; refresh
	 * steps before its first entry and load-more after its last.
	 */
	private List<Integer> IndexIngList = new ArrayList<Integer>();

	/** 获取segs */
	Handler mAgentSegsGetHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Per-day lists are emptied before each reply is parsed, while the _total lists are
			// kept so that paged days add up.
			spliced_data_today.clear();
			spliced_data_halfhour.clear();
			data_temp.clear();
			temp_primal_data_today.clear();
			event_data_shortest.clear();// 时间段数据
			event_data_pic.clear();// 事件段数据
			McldActivityBoxVideoPlay.temp_today.clear();// 清空视频回放界面缓存数据
			dismissProgressDialog();
			mcld_ret_box_get ret_box_get = (mcld_ret_box_get) msg.obj;
			// A null result means success.
			if (ret_box_get.result == null) {
				if (ret_box_get.segs_sdc != null) {
					mcld_cls_segs[] temp_segs = ret_box_get.segs_sdc;

					SimpleDateFormat ft = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss:SSS");

					for (int i = 0; i < temp_segs.length; i++) {
						// In cid search every returned seg is kept; otherwise a seg must start in
						// [mStartTime, mStartTime + DAYTOMILL) and end in (mStartTime, mStartTime
						// + DAYTOMILL + 8].
						if (isSearchByCid) {
							temp_primal_data_today.add(temp_segs[i]);// 将一天内的所有视频段存储
							McldActivityBoxVideoPlay.temp_today.add(temp_segs[i]);// 保存时间段数据用于时间滑块
						} else {
							// Example with midnight M: a seg starting at M + 86,340,000 and ending
							// at M + 86,400,005 is kept because its end is within M + DAYTOMILL +
							// 8; one starting before M is dropped.
							if ((temp_segs[i].start_time >= mStartTime)
									&& (temp_segs[i].start_time < (mStartTime + DAYTOMILL))
									&& (temp_segs[i].end_time > mStartTime)
									&& (temp_segs[i].end_time <= (mStartTime
											+ DAYTOMILL + 8))) {
								temp_primal_data_today.add(temp_segs[i]);
								McldActivityBoxVideoPlay.temp_today
										.add(temp_segs[i]);
							}
						}
					}

					// Cursor update from the raw reply, before day filtering: a backward page
					// moves only the lower bound, a forward page sets the upper bound and the
					// lower bound only if it is still -1, and a date search resets both.
					if (temp_segs.length > 0) {
						if (direction.equals(DIRECTION_BEFORE)) {
							minCid = temp_segs[0].cluster_id;
							minSid = temp_segs[0].seg_id;
						} else if (direction.equals(DIRECTION_LATER)) {
							if (minCid == -1 || minSid == -1) {
								minCid = temp_segs[0].cluster_id;
								minSid = temp_segs[0].seg_id;
							}
							maxCid = temp_segs[temp_segs.length - 1].cluster_id;
							maxSid = temp_segs[temp_segs.length - 1].seg_id;
						} else {
							minCid = temp_segs[0].cluster_id;
							minSid = temp_segs[0].seg_id;
							maxCid = temp_segs[temp_segs.length - 1].cluster_id;
							maxSid = temp_segs[temp_segs.length - 1].seg_id;
						}
					}
				}

				if (temp_primal_data_today.size() != 0) {
					// 错误的视频片段及事件段处理
					int len = temp_primal_data_today.size();
					mcld_cls_segs seg = new mcld_cls_segs();
					// Walks the primal list in place. Each flagged seg is copied into
					// event_data_pic and its total, and a nonzero-length one also into
					// event_data_shortest and its total. Flag 2 or zero-length entries are then
					// dropped from the primal list, and h and len step back so the element shifted
					// into slot h is still checked.
					for (int h = 0; h < len; h++) {
						seg = temp_primal_data_today.get(h);
						if (seg.flag != 0) {

							mcld_cls_segs dest = new mcld_cls_segs();
							segsCopy(seg, dest);
							event_data_pic.add(dest);// 事件段数据
							event_data_pic_total.add(dest);// 事件段数据

							if (seg.end_time != seg.start_time) {
								mcld_cls_segs dest2 = new mcld_cls_segs();
								segsCopy(seg, dest2);
								event_data_shortest.add(dest2);// 事件段数据
								event_data_shortest_total.add(dest2);// 事件段数据
							}
							if (seg.flag == 2 || seg.end_time == seg.start_time) {// 去除错误事件信息
								temp_primal_data_today.remove(seg);
								h--;
								len--;
							}
						}
					}
					// Only the window matching SPLICEMILL is spliced here; onCheckedChanged builds
					// the other windows lazily when the user switches.
					if (SPLICEMILL == HOURTOMILL) {
						mSpliceVideo(1);
					} else if (SPLICEMILL == HHOURTOMILL) {
						mSpliceVideo(2);
					} else if (SPLICEMILL == FIVEMINIUTETOMILL) {
						mSpliceVideo(3);
					}

					// A day picked from the calendar or activity result is taken as is; otherwise
					// the label is built from mStartTime as an unpadded year/month/day followed by
					// a space.
					if (mDateCurrentTemp != null) {
						mDateCurrent = mDateCurrentTemp;
						mDateCurrentTemp = null;
					} else {
						long t1 = mStartTime;
						Date dateTime = new Date(t1);
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy");
						int year = Integer.parseInt(formatter.format(dateTime));
						SimpleDateFormat formatter1 = new SimpleDateFormat("MM");
						int month = Integer
								.parseInt(formatter1.format(dateTime));
						SimpleDateFormat formatter2 = new SimpleDateFormat("dd");
						int day = Integer.parseInt(formatter2.format(dateTime));

						mDateCurrent = year + "/" + month + "/" + day + " ";
					}
				}

				// Re-runs the media-kind branch for whichever button is checked, which rebuilds
				// spliced_data_today from the fresh lists and refreshes the adapter.
				if (mRadioButtonFAll.isChecked()) {
					onCheckedChanged(
							segmentText2,
							MResource.getViewIdByName(McldActivityBoxVideo.this,
									"button_f_all"));
				} else if (mRadioButtonPic.isChecked()) {
					onCheckedChanged(
							segmentText2,
							MResource.getViewIdByName(McldActivityBoxVideo.this,
									"button_pic"));
				} else if (mRadioButtonVideo.isChecked()) {
					onCheckedChanged(
							segmentText2,
							MResource.getViewIdByName(McldActivityBoxVideo.this,
									"button_video"));
				}

				if (mDatesExist != null) {
					mPullToRefreshLayout.setIndexAndDatesExist(startTimeIndex,
							mDatesExist.length);
				}

				// The empty view follows the adapter's list; if it is empty, the count of
				// spliced_data_today decides.
				if (mBoxVideoStickyGridAdapter.hasHeaderIdList.size() < 1) {
					emptyHistoryLayout(spliced_data_today.size());
				} else {
					emptyHistoryLayout(1);
				}

				// On success both finishes are signalled with code 0, whichever gesture started
				// the request, and both flags are reset.
				mPullToRefreshLayout.refreshFinish(0,
						McldActivityBoxVideo.this);
				isRefresh = false;
				mPullToRefreshLayout.loadmoreFinish(
						0, McldActivityBoxVideo.this);
				isLoadmore = false;

			} else {
				// A failed pull finishes with code 1 and memoCopies takes the day's index back out
				// of IndexIngList, so the same day can be requested again.
				if (isRefresh) {
					mPullToRefreshLayout.refreshFinish(
							1,
							McldActivityBoxVideo.this);
					isRefresh=false;
					memoCopies();
				} else if (isLoadmore) {
					mPullToRefreshLayout.loadmoreFinish(
							1,
							McldActivityBoxVideo.this);
					isLoadmore = false;
					memoCopies();
				} else {
					showToast(ErrorCode.getErrorInfo(McldActivityBoxVideo.this,
							ret_box_get.result));
				}
			}

		}
	};

	private Handler mAgentSDcardGetHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			dismissProgressDialog();
			mcld_ret_sd_get ret_sd_get = (mcld_ret_sd_get) msg.obj;
			// An "empty" SD status shows the empty-history view directly; any other status goes
			// through emptyHistoryLayout(0), which shows it too unless the no-SD-card view is
			// visible.
			if ("empty".equalsIgnoreCase(ret_sd_get.status)) {
				empty_history_layout.setVisibility(View.VISIBLE);
			} else {
				emptyHistoryLayout(0);
			}

		}
	};
	/**
	 * Set by getSegs when mStartTime matches no mDatesExist entry: 1 if it is greater than the
	 * first entry, 2 if it is less than the last; restorenitial sets it back to 0.
	 */
	private int dateTag = 0;
	/**
	 * When mStartTime falls strictly between entries i and i + 1, getSegs stores i in pullInedx
	 * for refresh and i + 1 in pullUpindex for load-more; -1 means unset.
	 */
	private int pullInedx = -1;
	private int pullUpindex = -1;
	/**
	 * Last index getSegs added to IndexIngList; memoCopies removes it again when the fetch fails.
	 */
	private int memoInedx = -1;

	/**
	 * 获取可播放数据
	 */
	Handler mAgentDatesInfosHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			mcld_ret_box_get ret_box_get = (mcld_ret_box_get) msg.obj;
			if (ret_box_get.result == null) { // 成功
				if (ret_box_get.date_infos != null) {

					// Turns each reported day into a local-midnight timestamp, then keeps those
					// within the range checked below, which become mDatesExist.
					mcld_cls_date_infos[] cls_date_infos = ret_box_get.date_infos;
					int count = cls_date_infos.length;
					emptyHistoryLayout(count);
					if (count != 0) {
						List<Long> mDatesArray = new ArrayList<Long>();
						List<Long> mDatesArray2 = new ArrayList<Long>();

						long firstTime=0;
						for (int i = 0; i < cls_date_infos.length; i++) {
							int year, month, day;
							// date is in seconds; multiplying by 1000L makes the product long
							// arithmetic, giving milliseconds for Date.
							long tempTime = cls_date_infos[i].date * 1000L;
							Date dateTime = new Date(tempTime);
							SimpleDateFormat formatter = new SimpleDateFormat(
									"yyyy");
							year = Integer.parseInt(formatter.format(dateTime));
							SimpleDateFormat formatter1 = new SimpleDateFormat(
									"MM");
							month = Integer.parseInt(formatter1
									.format(dateTime));
							SimpleDateFormat formatter2 = new SimpleDateFormat(
									"dd");
							day = Integer.parseInt(formatter2.format(dateTime));

							// Overwritten on each pass, so after the loop it holds the label of
							// the last reported day.
							mDateCurrent = year + "/" + month + "/" + day + " ";
							MLog.i("date", mDateCurrent);

							// Formatting to a y/M/d string and parsing it back with " 00:00:00"
							// moves the timestamp to local midnight of that day.
							String date = year + "/" + month + "/" + day
									+ " 00:00:00";
							tempTime = Utils.dateToMs(date);
							// Drops a day only when it equals the one just before it; for
							// midnights A, A, B, A this gives A, B, A, and the contains check
							// further down removes the later A.
							if(firstTime!=tempTime){
								mDatesArray.add(tempTime);
								firstTime=tempTime;
							}
						}

						Collections.sort(mDatesArray, new DateComparator());

						// Today's local midnight, built the same way, is the reference for the
						// range filter.
						Date dateTime = new Date(System.currentTimeMillis());
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy");
						int year = Integer.parseInt(formatter.format(dateTime));
						SimpleDateFormat formatter1 = new SimpleDateFormat(
								"MM");
						int month = Integer
								.parseInt(formatter1.format(dateTime));
						SimpleDateFormat formatter2 = new SimpleDateFormat("dd");
						int day = Integer.parseInt(formatter2.format(dateTime));
						String date = year + "/" + month + "/" + day
								+ " 00:00:00";
						long currentTime = Utils.dateToMs(date);

						// Keeps each distinct day whose timestamp minus today's midnight is at
						// most 86400 * 90 = 7,776,000, compared directly with millisecond values,
						// so every past day passes.
						for (Object object : mDatesArray) {
							int s = 86400 * 90;
							if (!mDatesArray2.contains(object)
									&& (((Long) object) - currentTime) <= (s)) {
								mDatesArray2.add((Long) object);
							}
						}

						mDatesExist = new long[mDatesArray2.size()];
						int len = mDatesArray2.size();
						for (int i = 0; i < len; i++) {
							mDatesExist[i] = mDatesArray2.get(i);
						}

						// The first kept day becomes the starting day; getSegs then locates it in
						// mDatesExist and requests its segments.
						if (mDatesExist.length > 0) {
							mStartTime = mDatesExist[0];
						}

						getSegs();

						mPullToRefreshLayout.setIndexAndDatesExist(
								startTimeIndex, mDatesExist.length);

					} else {
						dismissProgressDialog();
					}

				} else {
					// No date list in the reply leads to an SD-card status query, whose handler
					// decides which empty view shows.
					check_sdCart();
				}
			} else {
				dismissProgressDialog();
				showToast(ErrorCode.getErrorInfo(McldActivityBoxVideo.this,
						ret_box_get.result));
			}
		}

	};

	/**
	 * 查询SD Cart信息
	 */
	private void check_sdCart() {
		mcld_ctx_sd_get ctx_sd_get = new mcld_ctx_sd_get();
		ctx_sd_get.sn = mSerialNumberIpc;
		ctx_sd_get.handler = mAgentSDcardGetHandler;

		// The local agent here is looked up by the camera serial, while the other requests in this
		// class use the box serial.
		if (isLocalDevOperation) {
			mcld_agent mAgent = mApp.getLocalAgent(mSerialNumberIpc);
			mAgent.sd_get(ctx_sd_get);
		} else {
			mApp.mAgent.sd_get(ctx_sd_get);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The Vimtag style flag turns on the filter button and makes the calendar button open the
		// popup calendar instead of the DatePicker dialog.
		if (MResource.getStringValueByName(this, "mcs_style_vimtag", "false")
				.equals("true")) {
			mStyleVimtag = true;
		}

		this.mContext = this;
		// mApp is set before init, because init reads the device lists from it and passes it to
		// the adapter.
		mApp = (McldApp) this.getApplicationContext();

		setContentView(MResource.getLayoutIdByName(this, "activity_box_video"));
		setActivityBackEvent();
		init();

	}

	@SuppressWarnings("deprecation")
	public void init() {

		// Resets the static state left by an earlier instance.
		mRadioBtnPicState = false;
		mRadioBtnEventState = false;

		Intent intent = getIntent();
		isLocalDevOperation = intent.getBooleanExtra(
				"isLocalDevOperation", false);
		mSerialNumberBox = intent.getStringExtra("SerialNumber");
		mSerialNumberIpc = intent.getStringExtra("SerialNumber2");
		// With no second serial the device is a standalone camera: both serials point at it, isBox
		// becomes false for playback, and an event is posted to cancel all notifications.
		if (null == mSerialNumberIpc) {
			isBox = false;
			mSerialNumberIpc = mSerialNumberBox;
			EventBus.getDefault().post(new SubEvent(),
					"cancelAllNotification");
		}
		DeviceType = intent.getStringExtra("type");

		String spv = intent.getStringExtra("spv");
		// An spv extra of "1" wins; otherwise the value comes from the local or cloud device list
		// entry with this camera's serial, and stays "0" if none matches.
		if ("1".equalsIgnoreCase(spv)) {
			mSpv = "1";
		} else {
			if (isLocalDevOperation) {
				for (int i = 0; i < mApp.mLocalDevList.size(); i++) {
					if (mApp.mLocalDevList.get(i).sn.equals(mSerialNumberIpc)) {
						mSpv = mApp.mLocalDevList.get(i).spv_version;
						MLog.e("SPV history local", mSpv);
						break;
					}
				}
			} else {
				for (int i = 0; i < mApp.mdevslist.size(); i++) {
					if (mApp.mdevslist.get(i).sn.equals(mSerialNumberIpc)) {
						mSpv = mApp.mdevslist.get(i).spv_version;
						MLog.e("SPV history cloud", mSpv);
						break;
					}
				}
			}
		}

		empty_history_layout = findViewById(MResource.getViewIdByName(this,
				"empty_history_layout"));
		un_sd_cart_layout = findViewById(MResource.getViewIdByName(this,
				"un_sd_cart_layout"));

		mTempTopLayout = (RelativeLayout) findViewById(MResource
				.getViewIdByName(this, "layout_top"));

		mFilter = (LinearLayout) findViewById(MResource.getViewIdByName(this,
				"type_timelength_video"));
		mFilterVideo = (LinearLayout) findViewById(MResource.getViewIdByName(this,
				"timelength_video"));
		mLineView=findViewById(MResource.getViewIdByName(this,
				"boxvideo_view"));
		mCanversLayout = (RelativeLayout) findViewById(MResource
				.getViewIdByName(this, "rl_canvers"));
		segmentText = (CommonRadioGroup) findViewById(MResource
				.getViewIdByName(this, "segment_text"));
		segmentText.setOnCheckedChangeListener(this);
		segmentText2 = (CommonRadioGroup) findViewById(MResource
				.getViewIdByName(this, "segment_text2"));
		segmentText2.setOnCheckedChangeListener(this);
		segmentText3 = (CommonRadioGroup) findViewById(MResource
				.getViewIdByName(this, "segment_text3"));
		segmentText3.setOnCheckedChangeListener(this);

		mRadioButtonPic = (RadioButton) findViewById(MResource
				.getViewIdByName(this, "button_pic"));
		mRadioButtonVideo = (RadioButton) findViewById(MResource
				.getViewIdByName(this, "button_video"));
		mRadioButtonFAll = (RadioButton) findViewById(MResource
				.getViewIdByName(this, "button_f_all"));
		mRadioButtonEvent = (RadioButton) findViewById(MResource
				.getViewIdByName(this, "button_event"));
		mRadioButtonAll = (RadioButton) findViewById(MResource.getViewIdByName(
				this, "button_all"));

		// The view with id button_hour is held in mRadioButtonFiveMiniute and button_fiveminiute
		// in mRadioButtonHour; neither field is read again here, since onCheckedChanged matches
		// view ids directly.
		mRadioButtonFiveMiniute = (RadioButton) findViewById(MResource
				.getViewIdByName(this, "button_hour"));
		mRadioButtonHHour = (RadioButton) findViewById(MResource
				.getViewIdByName(this, "button_hhour"));
		mRadioButtonHour = (RadioButton) findViewById(MResource.getViewIdByName(
				this, "button_fiveminiute"));
		mRadioButtonShortest = (RadioButton) findViewById(MResource
				.getViewIdByName(this, "button_shortest"));

		mPullToRefreshLayout = ((PullToRefreshLayout) findViewById(MResource
				.getViewIdByName(this, "refresh_layout_view")));
		// Tells the shared pull layout it is in history mode; onDestroy sets this back to false.
		mPullToRefreshLayout.isHistory = true;
		mPullToRefreshLayout.setOnRefreshListener(this);

		mGridView = ((StickyGridHeadersGridView) findViewById(MResource
				.getViewIdByName(this, "group_gridview")));
		if (Build.VERSION.SDK_INT >= 9) {
			mGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		nonHeaderIdList = new ArrayList<GridItem>();
		mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

		calendar2 = Calendar.getInstance();
		// At this point spliced_data_today is still empty, so the adapter starts with an empty
		// list that the handlers later fill through refreshListView.
		for (int i = spliced_data_today.size() - 1; i >= 0; i--) {
			calendar2.setTimeInMillis(spliced_data_today.get(i).start_time);
			mGridItem = new GridItem(spliced_data_today.get(i),
					mSimpleDateFormat.format(calendar2.getTime()));
			nonHeaderIdList.add(mGridItem);
		}
		// Header ids group items by their day string, and YMDComparator then orders the grid by
		// day.
		hasHeaderIdList = generateHeaderId(nonHeaderIdList);
		Collections.sort(hasHeaderIdList,new YMDComparator());

		mBoxVideoStickyGridAdapter = new BoxVideoStickyGridAdapter(this,
				hasHeaderIdList, mDisplayMetrics, mGridView, mApp,
				mSerialNumberBox, mSerialNumberIpc, isLocalDevOperation, -1, 0);
		mGridView.setAdapter(mBoxVideoStickyGridAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, final long id) {
				// While the calendar popup is showing, a tap only closes it and opens nothing.
				if (mIsShowing) {
					if (mPopupWindow != null) {
						mPopupWindow.dismiss();
					}
					mIsShowing = false;
				} else {

					if (mBoxVideoStickyGridAdapter.hasHeaderIdList.size() != 0) {

						String snapshot_temp;
						String t_b_snapshot_temp;
						String t_c_sid = "";

						// Tokens for playback and thumbnails are built from the camera serial, a
						// fixed marker and the run's cluster and seg ids; t_c_sid also carries the
						// end cluster and seg ids that mark where the run stops.
						mcld_cls_segs cls_seg = mBoxVideoStickyGridAdapter.hasHeaderIdList
								.get(position).getMcld_cls_segs();
						snapshot_temp = mSerialNumberIpc + "_p3_"
								+ cls_seg.cluster_id + "_" + cls_seg.seg_id;
						String mMaxThumbToken = mSerialNumberIpc + "_p0_"
								+ cls_seg.cluster_id + "_" + cls_seg.seg_id;
						t_b_snapshot_temp = mSerialNumberIpc + "_p3_"
								+ cls_seg.cluster_id + "_" + cls_seg.seg_id;
						t_c_sid = cls_seg.cluster_id + "_" + cls_seg.seg_id;
						snapshot_temp += "";
						t_b_snapshot_temp += "";
						t_c_sid = mSerialNumberIpc + "_" + t_c_sid + "";
						t_c_sid += "_end.cid:" + cls_seg.end_cluster_id
								+ "_end.sid:" + cls_seg.end_seg_id;
						String mCurrent = t_c_sid;
						// Duration in milliseconds as a string, taken as an absolute value so that
						// a reversed pair still gives a positive length.
						String mLength = ""
								+ Math.abs(cls_seg.end_time
										- cls_seg.start_time);

						// formatter is the HH:mm:ss field, so mDate is the run's clock time
						// without the day.
						String mDate = formatter.format(cls_seg.start_time);

						String mstoDate = Utils.msToDate(cls_seg.start_time);
						// Collects the grid items sharing the clicked run's day and stops at the
						// first non-matching item after at least one match; with days D, D, E it
						// adds two items and stops at E.
						for (int i = 0; i < mBoxVideoStickyGridAdapter.hasHeaderIdList
								.size(); i++) {
							int last = nextList.size();
							if (mBoxVideoStickyGridAdapter.hasHeaderIdList
									.get(i).getTime().equals(mstoDate)) {
								nextList.add(mBoxVideoStickyGridAdapter.hasHeaderIdList
										.get(i));
							}
							int now = nextList.size();
							if ((now - last == 0) && (last != 0) && (now != 0)) {

								break;
							}
						}

						String time = Utils.msToTime(cls_seg.start_time);

						// mSpliceVideo and parts of onCheckedChanged set isVideo on runs and event
						// copies; those entries open playback and every other entry opens the
						// snapshot viewer.
						if (cls_seg.isVideo) {// is video
							String imgPath = "";
							// The run's own day ("y/M/d ") plus the HH:mm:ss start gives the run's
							// start, which is passed in seconds as the "date" extra.
							String date = new SimpleDateFormat("yyyy/M/d ")
									.format(cls_seg.start_time) + mDate + "";
							imgPath = (Utils.dateToMs(date) / 1000) + "";

							Intent intent = new Intent();
							intent.putExtra("SerialNumber", mSerialNumberBox);
							intent.putExtra("SerialNumber2", mSerialNumberIpc);
							intent.putExtra("isBoxVideo", isBox);
							intent.putExtra("token", mCurrent);
							intent.putExtra("img_token", mMaxThumbToken);
							intent.putExtra("duration", mLength);
							intent.putExtra("date", imgPath + "");
							intent.putExtra("localdev", isLocalDevOperation);

							if (mBoxVideoStickyGridAdapter.hasHeaderIdList != null) {
								Bundle bundle = new Bundle();

								long start_time = mBoxVideoStickyGridAdapter.hasHeaderIdList
										.get(position).getMcld_cls_segs().start_time;
								long end_time = mBoxVideoStickyGridAdapter.hasHeaderIdList
										.get(position).getMcld_cls_segs().end_time;
								bundle.putLong("start_time", start_time);
								bundle.putLong("end_time", end_time);
								intent.putExtra("bundle", bundle);
								List<mcld_cls_segs> snapshot_segs = new ArrayList<mcld_cls_segs>();
								// Passes along the events lying wholly inside the clicked run; for
								// a run from 0 to 600,000 ms, an event from 10,000 to 20,000 ms is
								// included and one ending at 700,000 ms is not.
								if (event_data_shortest_total != null) {
									for (mcld_cls_segs seg : event_data_shortest_total) {
										if (seg.start_time >= start_time
												&& seg.end_time <= end_time) {
											snapshot_segs.add(seg);
										}
									}
								} else {
									MLog.e("event_data_shortest = null");
								}
								intent.putExtra("snapshot_segs",
										(Serializable) snapshot_segs);
							} else {
								MLog.e("spliced_data_today = null");
							}

							intent.setClass(McldActivityBoxVideo.this,
									McldActivityBoxVideoPlay.class);
							// CLEAR_TOP reuses an existing playback or snapshot activity in the
							// task instead of stacking another one.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						} else {// is picture

							Intent intent = new Intent(
									McldActivityBoxVideo.this,
									McldActivitySnapshot.class);
							intent.putExtra("SerialNumber", mSerialNumberIpc);
							intent.putExtra("img_token", mMaxThumbToken);
							intent.putExtra("what", "isBox");
							intent.putExtra("time", time);
							intent.putExtra("isbox", true);
							intent.putExtra("FileName", "snapshot_latest");
							intent.putExtra("type", 1);
							intent.putExtra("spv", "1");
							intent.putExtra("isLocalDevOperation",
									isLocalDevOperation);// 是否局域网操作
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					}
				}
			}
		});

		// Any touch on the grid closes the calendar popup; returning false lets the grid go on
		// scrolling and handling clicks.
		mGridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				MLog.i("mGridView.OnTouchListener.onTouch()");
				if (mIsShowing) {
					if (mPopupWindow != null) {
						mPopupWindow.dismiss();
					}
					mIsShowing = false;
				}
				return false;
			}

		});

		mGridView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, final int position, long arg3) {
						// The position is saved because the delete reply arrives later on
						// mAgentBoxSetHandler, which removes that item from the list.
						final mcld_cls_segs cls_seg = mBoxVideoStickyGridAdapter.hasHeaderIdList
								.get(position).getMcld_cls_segs();
						currentPositionTemp = position;
						createConfirmDialog(
								DELETE_VIDEO,
								MResource
										.getStringValueByName(mApp,
												"mcs_are_you_sure_delete"),
								new OnConfirmDialogListener() {

									@Override
									public void positive(int id) {
										// Asks the device to delete the whole time range of the
										// run; the grid changes only when the reply comes back
										// with success.
										displayProgressDialog();
										mcld_ctx_box_set ctx_box_set = new mcld_ctx_box_set();
										ctx_box_set.handler = mAgentBoxSetHandler;
										ctx_box_set.boxSerialNumber = mSerialNumberBox;
										ctx_box_set.ipcSerialNumber = mSerialNumberIpc;
										ctx_box_set.start_time = cls_seg.start_time;
										ctx_box_set.end_time = cls_seg.end_time;
										if (isLocalDevOperation) {
											mcld_agent mAgent = mApp
													.getLocalAgent(mSerialNumberBox);
											mAgent.box_set(ctx_box_set);
										} else {
											mApp.mAgent
													.box_set(ctx_box_set);
										}

									}

									@Override
									public void negative(int id) {
									}
								});
						// Returning true consumes the long press, so the item click does not fire
						// as well.
						return true;
					}
				});

		mDate = ((ImageButton) findViewById(MResource.getViewIdByName(this,
				"button_date")));
		if (mStyleVimtag) {
			mDate.setVisibility(View.VISIBLE);
			mDate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDateData();
				}
			});
		}

		mCalendar = ((ImageButton) findViewById(MResource.getViewIdByName(this,
				"button_calendar")));
		mCalendar.setVisibility(View.VISIBLE);
		mCalendar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCanlendarData();
			}
		});

		calendar = Calendar.getInstance();
		calendar.setTime(new Date());

		// Starts the request chain: device info, then the date list, then one day's segments.
		displayProgressDialog();
		dev_info_get();
	}

	/**
	 * 设备信息获取
	 */
	private void dev_info_get() {
		mcld_ctx_dev_info_get ctx_dev_info_get = new mcld_ctx_dev_info_get();
		ctx_dev_info_get.sn = mSerialNumberBox;
		ctx_dev_info_get.handler = mAgentDevinfoHandler;

		if (isLocalDevOperation) {
			mcld_agent mAgent = mApp.getLocalAgent(mSerialNumberBox);
			mAgent.dev_info_get(ctx_dev_info_get);
		} else {
			mApp.mAgent.dev_info_get(ctx_dev_info_get);
		}
	}

	/**
	 * 设备信息获取 Handler
	 */
	Handler mAgentDevinfoHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {

			// On failure the chain stops here with a toast, so no dates or segments are requested.
			ret_dev_info_get = (mcld_ret_dev_info_get) msg.obj;
			if (ret_dev_info_get.result != null) {
				MLog.e("ret_dev_info_get return " + ret_dev_info_get.result);

				dismissProgressDialog();// 数据获取失败
				showToast(ErrorCode.getErrorInfo(mContext,
						ret_dev_info_get.result));
				return;
			}

			// The device time zone is stored app-wide, and the search mode decides how later
			// segment requests are built and paged.
			mApp.timezone=McldActivityBoxVideo.this.ret_dev_info_get.timeZone;//时区偏移量
			isSearchByCid = McldActivityBoxVideo.this.ret_dev_info_get.isSearchByCid;// 可播放时间段模式状态
			getDatesInfos();// 获取可播放空间
		}
	};

	/**
	 * 生成headerID
	 * 
	 * @param nonHeaderIdList
	 * @return
	 */
	private List<GridItem> generateHeaderId(List<GridItem> nonHeaderIdList) {
		// Gives each distinct day string a header id in order of first appearance; days D, D, E, D
		// get ids 1, 1, 2, 1.
		Map<String, Integer> mHeaderIdMap = new HashMap<String, Integer>();

		int mHeaderId = 1;
		ListIterator<GridItem> it = nonHeaderIdList.listIterator();
		while (it.hasNext()) {
			GridItem mGridItem = it.next();
			String ymd = mGridItem.getTime();
			if (!mHeaderIdMap.containsKey(ymd)) {
				mGridItem.setHeaderId(mHeaderId);
				mHeaderIdMap.put(ymd, mHeaderId);
				++mHeaderId;
			} else {
				mGridItem.setHeaderId(mHeaderIdMap.get(ymd).intValue());
			}
		}
		// The field points at the same list that was passed in; no copy is made.
		hasHeaderIdList = nonHeaderIdList;
		return hasHeaderIdList;
	}

	public void emptyHistoryLayout(int count) {
		// Nothing changes while the no-SD-card view is visible; otherwise a count of zero or less
		// shows the empty-history view and anything else hides it.
		if(un_sd_cart_layout.getVisibility()!=View.VISIBLE){
			if ((count <= 0)) {
				empty_history_layout.setVisibility(View.VISIBLE);
			}else{
				empty_history_layout.setVisibility(View.GONE);
			}
		}
	}

	private void deleteSegFromPrimalData(mcld_cls_segs seg) {
		if ((seg == null) || (temp_primal_data_today == null)) {
			return;
		}
		// Removes every entry lying wholly inside the deleted range from four lists, iterating
		// backwards so that a removal never skips the next element. event_data_shortest is not
		// pruned here; reSplicePrimalData rebuilds it from the pruned primal list.
		for (int i = temp_primal_data_today.size() - 1; i >= 0; i--) {
			mcld_cls_segs segs = temp_primal_data_today.get(i);
			if (segs.start_time >= seg.start_time
					&& segs.end_time <= seg.end_time) {
				temp_primal_data_today.remove(i);
			}
		}

		for (int i = McldActivityBoxVideoPlay.temp_today.size() - 1; i >= 0; i--) {
			mcld_cls_segs segs = McldActivityBoxVideoPlay.temp_today.get(i);
			if (segs.start_time >= seg.start_time
					&& segs.end_time <= seg.end_time) {
				McldActivityBoxVideoPlay.temp_today.remove(i);
			}
		}

		for (int i = event_data_pic.size() - 1; i >= 0; i--) {
			mcld_cls_segs segs = event_data_pic.get(i);
			if (segs.start_time >= seg.start_time
					&& segs.end_time <= seg.end_time) {
				event_data_pic.remove(i);
			}
		}

		for (int i = event_data_pic_total.size() - 1; i >= 0; i--) {
			mcld_cls_segs segs = event_data_pic_total.get(i);
			if (segs.start_time >= seg.start_time
					&& segs.end_time <= seg.end_time) {
				event_data_pic_total.remove(i);
			}
		}
	}

	private void reSplicePrimalData() {
		// All spliced and event lists, including the _total ones, are cleared, so after a delete
		// the lists hold only the current day's data.
		event_data_shortest.clear();
		event_spliced_data_onehour.clear();
		event_spliced_data_halfhour.clear();
		event_spliced_data_fiveminiute.clear();
		spliced_data_onehour.clear();
		spliced_data_halfhour.clear();
		spliced_data_fiveminiute.clear();
		data_temp.clear();

		spliced_data_onehour_total.clear();
		spliced_data_halfhour_total.clear();
		spliced_data_fiveminiute_total.clear();
		event_data_shortest_total.clear();
		event_spliced_data_onehour_total.clear();
		event_spliced_data_halfhour_total.clear();
		event_spliced_data_fiveminiute_total.clear();
		if (temp_primal_data_today != null) {
			// The picture lists were already pruned by deleteSegFromPrimalData; they are rebuilt
			// only if that left them empty.
			boolean rebuildPic = event_data_pic.size() == 0;
			for (mcld_cls_segs seg : temp_primal_data_today) {
				if (seg.flag != 0) {

					if (rebuildPic) {
						mcld_cls_segs dest = new mcld_cls_segs();
						segsCopy(seg, dest);
						event_data_pic.add(dest);// 事件段数据
						event_data_pic_total.add(dest);// 事件段数据
					}

					if (seg.end_time != seg.start_time) {
						mcld_cls_segs destShortest = new mcld_cls_segs();
						segsCopy(seg, destShortest);
						event_data_shortest.add(destShortest);// 事件段数据
						event_data_shortest_total.add(destShortest);// 事件段数据
					}
				}
			}

			// All three windows are spliced and event runs found again, so any later window switch
			// finds ready data.
			mSpliceVideo(1);
			mSpliceVideo(2);
			mSpliceVideo(3);
			findEventSegs();
		}

	}

	private void getDatesInfos() {

		// 获取Box端可播放数据
		mcld_ctx_box_get ctx_box_get = new mcld_ctx_box_get();
		ctx_box_get.sn = mSerialNumberBox;
		ctx_box_get.dev_sn = mSerialNumberIpc;
		// Flag 2 asks for the list of recorded days; getSegs uses flag 8 for the segments of a
		// time range.
		ctx_box_get.flag = 2;
		ctx_box_get.handler = mAgentDatesInfosHandler;

		if (isLocalDevOperation) {
			mcld_agent mAgent = mApp.getLocalAgent(mSerialNumberBox);
			mAgent.box_get(ctx_box_get);
		} else {
			mApp.mAgent.box_get(ctx_box_get);
		}

		setCurrentRequest(ctx_box_get);
		setRequestId(ctx_box_get.getId());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			// Request 0 carries a chosen day in the "date" extra; without it, today's midnight is
			// used.
			if (requestCode == 0) {
				calendar = Calendar.getInstance();
				calendar.setTime(new Date());
				int year = calendar.get(Calendar.YEAR);
				// Calendar.MONTH is zero-based, so adding one gives the 1 to 12 month that the
				// y/M/d string needs.
				int month = calendar.get(Calendar.MONTH);
				if (month == 12) {
					month = 1;
					year += 1;
				} else {
					month += 1;
				}
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				String date = year + "/" + month + "/" + day + " 00:00:00";
				mTempStartTime = Utils.dateToMs(date);
				mStartTime = data.getLongExtra("date", mTempStartTime);

				Date dateTime = new Date(mStartTime);
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
				int year2 = Integer.parseInt(formatter.format(dateTime));
				SimpleDateFormat formatter1 = new SimpleDateFormat("MM");
				int month2 = Integer.parseInt(formatter1.format(dateTime));
				SimpleDateFormat formatter2 = new SimpleDateFormat("dd");
				int day2 = Integer.parseInt(formatter2.format(dateTime));

				// Stored as the pending label, which the segments handler moves into mDateCurrent
				// when the reply arrives.
				mDateCurrentTemp = year2 + "/" + month2 + "/" + day2 + " ";
				String date2 = year2 + "/" + month2 + "/" + day2
						+ " 00:00:00";
				// The returned time is rounded down to local midnight, so it can match an entry of
				// mDatesExist in getSegs.
				mStartTime = Utils.dateToMs(date2); // 零分零秒时间戳

				if (isProgressDialog) {
					displayProgressDialog();
					isProgressDialog = false;
				}
				getSegs();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Stops pending thumbnail downloads before the lists they fill are cleared.
		McldCallGetPic.clearThreadPool();

		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}

		temp_primal_data_today.clear();
		spliced_data_today.clear();
		data_temp.clear();
		// temp_today is static and shared with the playback activity, so it is emptied here as
		// well.
		McldActivityBoxVideoPlay.temp_today.clear();
		event_data_shortest.clear();
		event_data_pic.clear();
		event_spliced_data_fiveminiute.clear();
		event_spliced_data_halfhour.clear();
		event_spliced_data_onehour.clear();
		spliced_data_fiveminiute.clear();
		spliced_data_halfhour.clear();
		spliced_data_onehour.clear();
		
		clearList();
		mPullToRefreshLayout.isHistory = false;
		
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back with the popup showing only closes the popup and consumes the key; otherwise
			// the activity finishes and the key still goes to the superclass.
			if (null == mPopupWindow || mPopupWindow.mShowing == false) {
				finish();
			} else {
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATEPICKERDIALOG:
			int year;
			int month;
			int day;
			int year1 = calendar.get(Calendar.YEAR);
			// The zero-based month is raised by one here and lowered again by the month - 1
			// argument, so the picker opens on the calendar's current day.
			int month1 = calendar.get(Calendar.MONTH);
			if (month1 == 12) {
				month1 = 1;
				year1 += 1;
			} else {
				month1 += 1;
			}
			year = year1;
			month = month1;
			day = calendar.get(Calendar.DAY_OF_MONTH);
			dialog = new MyDatePickerDialog(this, mDateSetListener, year,
					month - 1, day);
			break;
		case TIMEPICKERDIALOG:
			dialog = new TimePickerDialog(this, mTimeSetListener,
					ret_time_get.hour, ret_time_get.min, true);
			break;

		}
		return dialog;
	}

	// 自定义datepickerdialog
	class MyDatePickerDialog extends DatePickerDialog {

		public MyDatePickerDialog(Context context,
				DatePickerDialog.OnDateSetListener callBack, int year,
				int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		// 空实现，跳过默认的onStop处理
		@Override
		protected void onStop() {
		}
	}

	/**
	 * Linear search of IndexIngList for an index already requested.
	 */
	public Boolean isExistence(int startTimeIndex) {
		for (int i = 0; i < IndexIngList.size(); i++) {
			if (startTimeIndex == IndexIngList.get(i)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// Refresh moves one day the other way from load-more: with cid search it asks for segs
		// after the newest cursor, otherwise for the day before the earliest loaded index.
		isRefresh = true;
		if (isSearchByCid) {
			direction = DIRECTION_LATER;
			getSegs();

		} else {
			// No requested day matched mDatesExist. A null array or dateTag 1 only finishes the
			// gesture after 2 s; dateTag 2 jumps to the last entry; otherwise the pullInedx
			// neighbour is fetched if it is set.
			if (IndexIngList.size() < 1) {
				if (mDatesExist == null) {
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							// 千万别忘了告诉控件刷新完毕了哦！
							pullToRefreshLayout
									.refreshFinish(0,
											McldActivityBoxVideo.this);
						}
					}.sendEmptyMessageDelayed(0, 2000);
				} else {
					if (dateTag == 1) {
						pullToRefreshLayout.setIndexAndDatesExist(0,
								mDatesExist.length);
						new Handler() {
							@Override
							public void handleMessage(Message msg) {
								// 千万别忘了告诉控件刷新完毕了哦！
								pullToRefreshLayout.refreshFinish(
										0,
										McldActivityBoxVideo.this);
							}
						}.sendEmptyMessageDelayed(0, 2000);
						isRefresh = false;
					} else if (dateTag == 2) {
						mStartTime = mDatesExist[mDatesExist.length - 1];
						pullToRefreshLayout.setIndexAndDatesExist(1,
								mDatesExist.length);
						clearIpc();
						getSegs();
						restorenitial();
					} else {
						if (pullInedx >= 0) {
							mStartTime = mDatesExist[pullInedx];
						}
						clearIpc();
						getSegs();
						pullToRefreshLayout.setIndexAndDatesExist(
								startTimeIndex, mDatesExist.length);
						restorenitial();
					}

				}
			} else {
				// Example with 5 dates and {2, 3} requested: startTimeIndex becomes 2 and index 1
				// is fetched. Once index 0 has been requested nothing earlier exists, and the
				// gesture finishes after 3 s.
				if (IndexIngList.get(0) == 0) {
					startTimeIndex = 0;
				} else if (isExistence(startTimeIndex)) {
					startTimeIndex = IndexIngList.get(0);
				}

				if ((startTimeIndex - 1) >= 0) {
					mStartTime = mDatesExist[startTimeIndex - 1];
					clearIpc();
					getSegs();

				}
				if ((startTimeIndex - 1) < 0) {
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							// 千万别忘了告诉控件刷新完毕了哦！
							pullToRefreshLayout.refreshFinish(
									0,
									McldActivityBoxVideo.this);
						}
					}.sendEmptyMessageDelayed(0, 3000);
					isRefresh = false;
				}
				pullToRefreshLayout.setIndexAndDatesExist(startTimeIndex,
						mDatesExist.length);
			}
		}

	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// Load-more mirrors refresh: with cid search it asks for segs before the oldest cursor,
		// otherwise for the day after the last loaded index.
		isLoadmore = true;
		if (isSearchByCid) {
			direction = DIRECTION_BEFORE;
			getSegs();
		} else {
			// No requested day matched. A null array or dateTag 2 only finishes the gesture after
			// 2 s, dateTag 1 jumps to the first entry, and otherwise the pullUpindex neighbour is
			// fetched if it is set.
			if (IndexIngList.size() < 1) {
				if (mDatesExist == null) {
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							// 千万别忘了告诉控件刷新完毕了哦！
							pullToRefreshLayout
									.loadmoreFinish(0,
											McldActivityBoxVideo.this);
						}
					}.sendEmptyMessageDelayed(0, 2000);
				} else if (dateTag == 2) {
					pullToRefreshLayout.setIndexAndDatesExist(
							mDatesExist.length - 1, mDatesExist.length);
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							// 千万别忘了告诉控件刷新完毕了哦！
							pullToRefreshLayout
									.loadmoreFinish(0,
											McldActivityBoxVideo.this);
						}
					}.sendEmptyMessageDelayed(0, 2000);

				} else if (dateTag == 1) {
					mStartTime = mDatesExist[0];
					clearIpc();
					getSegs();
					restorenitial();

				} else {

					if (pullUpindex >= 0) {
						mStartTime = mDatesExist[pullUpindex];
					}
					clearIpc();
					getSegs();
					pullToRefreshLayout.setIndexAndDatesExist(startTimeIndex,
							mDatesExist.length);
					restorenitial();

				}

			} else {
				// Example with 5 dates and {2, 3} requested: startTimeIndex becomes 3 and index 4
				// is fetched. Once the last index has been requested the gesture finishes after 3
				// s.
				if (IndexIngList.get(IndexIngList.size() - 1) == (mDatesExist.length - 1)) {
					startTimeIndex = mDatesExist.length - 1;
				} else if (isExistence(startTimeIndex)) {

					startTimeIndex = IndexIngList.get(IndexIngList.size() - 1);

				}
				if ((startTimeIndex + 1) <= (mDatesExist.length - 1)) {
					mStartTime = mDatesExist[+startTimeIndex + 1];
					clearIpc();
					getSegs();

				} else {
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							// 千万别忘了告诉控件刷新完毕了哦！
							pullToRefreshLayout
									.loadmoreFinish(0,
											McldActivityBoxVideo.this);
						}
					}.sendEmptyMessageDelayed(0, 3000);
				}

				pullToRefreshLayout.setIndexAndDatesExist(startTimeIndex,
						mDatesExist.length);

			}
		}

	}

	private final void getSegs() {
		
		// Records mStartTime's position in mDatesExist so the pull handlers know which days are
		// loaded; the same index can be added more than once if a day is requested again.
		if (mDatesExist != null) {
			if (mDatesExist.length > 0) {
				for (int i = 0; i < mDatesExist.length; i++) {
					if (mStartTime == mDatesExist[i]) {
						startTimeIndex = i;
						IndexIngList.add(startTimeIndex);
						memoInedx = startTimeIndex;
						break;
					}
				}

				// When no index has been recorded, dateTag or the bracketing pair is worked out
				// for the pull handlers.
				if (IndexIngList.size() < 1) {
					if (mStartTime > mDatesExist[0]) {
						dateTag = 1;
					} else if (mStartTime < mDatesExist[mDatesExist.length - 1]) {
						dateTag = 2;
					} else {
						for (int i = 0; i < mDatesExist.length; i++) {
							// Reached only when mStartTime is neither above the first entry nor
							// below the last, so the check stops at i + 1 on the last entry and
							// never reads past the array.
							if ((mStartTime < mDatesExist[i])
									&& (mStartTime > mDatesExist[i + 1])) {
								pullInedx = i;
								pullUpindex = i + 1;
							}
						}
					}

				}

				// Moves the pull layout's marker when a single day other than index 0 has been
				// requested.
				if (IndexIngList.size() == 1 && IndexIngList.get(0) != 0) {
					mPullToRefreshLayout.setIndexAndDatesExist(startTimeIndex,
							mDatesExist.length);
				}
				Collections.sort(IndexIngList, new IndexComparator());

			}
		}

		// 获取Box端可播放数据
		mcld_ctx_box_get ctx_box_get = new mcld_ctx_box_get();
		ctx_box_get.sn = mSerialNumberBox;
		ctx_box_get.dev_sn = mSerialNumberIpc;
		// Requests the one-day window [mStartTime, mStartTime + 86,400,000) ms, and its reply goes
		// to mAgentSegsGetHandler.
		ctx_box_get.flag = 8;
		ctx_box_get.start_time = mStartTime;
		ctx_box_get.end_time = (mStartTime + DAYTOMILL);
		ctx_box_get.handler = mAgentSegsGetHandler;

		// In cid search the time window is sent with a cluster/seg cursor and direction (1 = after
		// the cursor, 0 = before it), and a date search falls back to search_type 0.
		if (isSearchByCid) {
			ctx_box_get.search_type = 1;
			if (direction.equals(DIRECTION_LATER)) {
				ctx_box_get.cluster_id = maxCid;
				ctx_box_get.seg_id = maxSid;
				ctx_box_get.direction = 1;
			} else if (direction.equals(DIRECTION_BEFORE)) {
				ctx_box_get.cluster_id = minCid;
				ctx_box_get.seg_id = minSid;
				ctx_box_get.direction = 0;
			} else if (direction.equals(DIRECTION_DATE)) {
				ctx_box_get.search_type = 0;
			}
		}

		mCurrentStartTime = mStartTime;

		if (isLocalDevOperation) {
			mcld_agent mAgent = mApp.getLocalAgent(mSerialNumberBox);
			mAgent.box_get(ctx_box_get);
		} else {
			mApp.mAgent.box_get(ctx_box_get);
		}
	}

	private void mSpliceVideo(int flag) {

		List<mcld_cls_segs> temp_data_splice = new ArrayList<mcld_cls_segs>();
		long tempTime = 0l;
		// flag 1, 2 and 3 select the 60, 30 and 5 min windows; any other flag leaves the window at
		// 0 and adds nothing to any list.
		if (flag == 1) {
			tempTime = HOURTOMILL;
		} else if (flag == 2) {
			tempTime = HHOURTOMILL;
		} else if (flag == 3) {
			tempTime = FIVEMINIUTETOMILL;
		}

		mcld_cls_segs temp_pre_data = new mcld_cls_segs();

		if (temp_primal_data_today.size() > 0) {
			segsCopy(temp_primal_data_today.get(0), temp_pre_data);// 取第一组数据

			long mTotalTime;
			for (int i = 1; i < temp_primal_data_today.size(); i++) {

				mTotalTime = temp_primal_data_today.get(i).end_time
						- temp_pre_data.start_time;// 是否超过合并时长

				// A seg joins the current run when it starts within 7 s of the run's end and the
				// run, ending where this seg ends, spans no more than the window. Example with 30
				// min: runs 0–60,000 and 65,000–120,000 merge into 0–120,000, and a seg starting
				// at 130,000 opens a new run.
				if ((Math.abs(temp_primal_data_today.get(i).start_time
						- temp_pre_data.end_time) <= 7000)
						&& (mTotalTime <= tempTime)) {
					temp_pre_data.end_time = temp_primal_data_today.get(i).end_time;
					// A flagged seg merged into a run passes on its flag and its cluster/seg ids
					// as the run's end ids; unflagged merges keep the end ids copied from the
					// run's first seg.
					if (temp_primal_data_today.get(i).flag != 0) {
						temp_pre_data.flag = temp_primal_data_today.get(i).flag;
						temp_pre_data.end_cluster_id = temp_primal_data_today
								.get(i).cluster_id;
						temp_pre_data.end_seg_id = temp_primal_data_today
								.get(i).seg_id;
					}

				} else {
					mcld_cls_segs temp = new mcld_cls_segs();
					segsCopy(temp_pre_data, temp);
					temp_data_splice.add(temp);
					segsCopy(temp_primal_data_today.get(i), temp_pre_data);
				}
			}

			// The last open run is appended after the loop, provided it has a nonzero end_time.
			if (temp_pre_data != null && temp_pre_data.end_time != 0) {
				mcld_cls_segs temp = new mcld_cls_segs();
				segsCopy(temp_pre_data, temp);
				temp_data_splice.add(temp);
			}
			// Every run is marked as video; the per-day list is replaced, while the _total list
			// only grows until clearList or reSplicePrimalData empties it.
			if (flag == 1) {
				spliced_data_onehour.clear();
				for (mcld_cls_segs seg : temp_data_splice) {
					seg.isVideo = true;
					spliced_data_onehour.add(seg);// 合并后的视频段
					spliced_data_onehour_total.add(seg);
				}
			} else if (flag == 2) {
				spliced_data_halfhour.clear();
				for (mcld_cls_segs seg : temp_data_splice) {
					seg.isVideo = true;
					spliced_data_halfhour.add(seg);// 合并后的视频段
					spliced_data_halfhour_total.add(seg);
				}
			} else if (flag == 3) {
				spliced_data_fiveminiute.clear();
				for (mcld_cls_segs seg : temp_data_splice) {
					seg.isVideo = true;
					spliced_data_fiveminiute.add(seg);// 合并后的视频段
					spliced_data_fiveminiute_total.add(seg);
				}
			}
			temp_data_splice.clear();
		}
	}

	/**
	 * 按照时间段排序
	 */
	public void SequenceList() {
		// Bubble sort by start_time, ascending, done in place; starts of 30, 10, 20 end as 10, 20,
		// 30.
		for (int i = 0; i < spliced_data_today.size(); i++) {
			for (int j = 0; j < spliced_data_today.size() - 1 - i; j++) {
				mcld_cls_segs temp_sega = spliced_data_today.get(j);
				mcld_cls_segs temp_segb = spliced_data_today.get(j + 1);
				if (temp_sega.start_time > temp_segb.start_time) {
					spliced_data_today.set(j, temp_segb);
					spliced_data_today.set(j + 1, temp_sega);
				}
			}
		}

	}

	/**
	 * 切换类型处理
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Rebuilds spliced_data_today for the group that changed, taking the other groups' current
		// checks into account, then clears the adapter and hands it the new list. The segments
		// handler also calls this directly after each fetch; the lookup here covers a call made
		// before init bound the event button.
		if (mRadioButtonEvent == null)
			mRadioButtonEvent = (RadioButton) findViewById(MResource
					.getViewIdByName(this, "button_event"));

		if (group == segmentText) {// 事件和全部
			emptyHistoryLayout(1);
			// Event filter: picture mode shows the nonzero-length event copies, while video mode
			// shows the spliced runs holding events for the current window, plus event pictures
			// when the all-media button is checked.
			if (checkedId == MResource.getViewIdByName(this, "button_event")) {
				mRadioBtnEventState = true;
				spliced_data_today.clear();
				if (mRadioButtonPic.isChecked()) {// 图片模式
					event_data_shortest.clear();
					for (mcld_cls_segs seg : temp_primal_data_today) {
						if (seg.flag != 0 && seg.end_time != seg.start_time) {
							mcld_cls_segs dest2 = new mcld_cls_segs();
							segsCopy(seg, dest2);
							event_data_shortest.add(dest2);// 事件段数据
							event_data_shortest_total.add(dest2);// 事件段数据
						}
					}
					spliced_data_today.addAll(event_data_shortest);
				} else {
					// The shortest option is offered only for events in video mode; the all branch
					// below hides it again.
					mRadioButtonShortest.setVisibility(View.VISIBLE);
					// 视频模式
					// 所有事件类型数据保存至于event_data_shortest
					if (event_data_shortest.size() == 0) {
						for (mcld_cls_segs seg : temp_primal_data_today) {
							if (seg.flag != 0 && seg.end_time != seg.start_time) {
								mcld_cls_segs dest2 = new mcld_cls_segs();
								segsCopy(seg, dest2);
								dest2.isVideo = true;
								event_data_shortest.add(dest2);// 事件段数据
								event_data_shortest_total.add(dest2);// 事件段数据
							}
						}
					}

					// Event runs are worked out on first use; findEventSegs fills all three
					// windows at once.
					if (event_spliced_data_halfhour.size() == 0) {
						findEventSegs();
					}
					// 根据视频合并类型选择赋值类型
					if (SPLICEMILL == HOURTOMILL) {
						spliced_data_today.addAll(event_spliced_data_onehour_total);
					} else if (SPLICEMILL == HHOURTOMILL) {
						spliced_data_today.addAll(event_spliced_data_halfhour_total);
					} else if (SPLICEMILL == FIVEMINIUTETOMILL) {
						spliced_data_today.addAll(event_spliced_data_fiveminiute_total);
					} else {
						// No window matched, so the unmerged event list is shown instead.
						spliced_data_today.addAll(event_data_shortest_total);
					}
					// 事件的所有类型
					if (mRadioButtonFAll.isChecked()) {
						if (event_data_shortest.size() == 0) {
							for (mcld_cls_segs seg : temp_primal_data_today) {
								if (seg.flag != 0
										&& seg.end_time != seg.start_time) {
									mcld_cls_segs dest2 = new mcld_cls_segs();
									segsCopy(seg, dest2);
									event_data_shortest.add(dest2);// 事件段数据
									event_data_shortest_total.add(dest2);// 事件段数据
								}
							}
						}
						spliced_data_today.addAll(event_data_shortest);
						SequenceList();
					}
				}

			} else if (checkedId == MResource
					.getViewIdByName(this, "button_all")) {
				// All types: picture mode shows every flagged seg as a picture, and video mode
				// shows the spliced runs for the current window.
				mRadioBtnEventState = false;
				// 图片模式
				if (mRadioButtonPic.isChecked()) { // 图片模式
					// 事件的所有类型
					if (event_data_pic.size() == 0) {
						event_data_shortest.clear();
						for (mcld_cls_segs seg : temp_primal_data_today) {
							if (seg.flag != 0) {
								mcld_cls_segs dest = new mcld_cls_segs();
								segsCopy(seg, dest);
								event_data_pic.add(dest);// 事件段数据
								event_data_pic_total.add(dest);// 事件段数据

								if (seg.end_time != seg.start_time) {
									mcld_cls_segs dest2 = new mcld_cls_segs();
									segsCopy(seg, dest2);
									event_data_shortest.add(dest2);// 事件段数据
									event_data_shortest_total.add(dest2);// 事件段数据
								}
							}
						}
					}

					spliced_data_today.addAll(event_data_pic_total); // 事件图片

				} else {// 视频模式
					mRadioButtonShortest.setVisibility(View.GONE);
					spliced_data_today.clear();
					// The shortest option does not exist for all types, so checking the 30 min
					// button moves the selection to a valid window.
					if (mRadioButtonShortest.isChecked()) {
						mRadioButtonHHour.setChecked(true);
					} else {
						if (SPLICEMILL == HOURTOMILL) {
							spliced_data_today.addAll(spliced_data_onehour_total);
						} else if (SPLICEMILL == HHOURTOMILL) {
							spliced_data_today.addAll(spliced_data_halfhour_total);
						} else if (SPLICEMILL == FIVEMINIUTETOMILL) {
							spliced_data_today.addAll(spliced_data_fiveminiute_total);
						} else {
							mRadioButtonHHour.setChecked(true);
							spliced_data_today.addAll(spliced_data_halfhour_total);
						}
					}

					// 事件的所有类型
					if (mRadioButtonFAll.isChecked()) {
						if (event_data_pic.size() == 0) {
							event_data_shortest.clear();
							for (mcld_cls_segs seg : temp_primal_data_today) {
								if (seg.flag != 0) {
									mcld_cls_segs dest = new mcld_cls_segs();
									segsCopy(seg, dest);
									event_data_pic.add(dest);// 事件段数据
									event_data_pic_total.add(dest);// 事件段数据

									if (seg.end_time != seg.start_time) {
										mcld_cls_segs dest2 = new mcld_cls_segs();
										segsCopy(seg, dest2);
										event_data_shortest.add(dest2);// 事件段数据
										event_data_shortest_total.add(dest2);// 事件段数据
									}
								}
							}
						}
						spliced_data_today.addAll(event_data_pic_total);
						SequenceList();
					}
				}

			}
			clearAdapterList();
			emptyHistoryLayout(spliced_data_today.size());
			mBoxVideoStickyGridAdapter.refreshListView(spliced_data_today);
		} else if (group == segmentText2) {// 视频、图片和全部

			// Media kind: pictures hide the merge-window row, while video and all show it, make
			// sure 30 min runs exist and reset the window to 30 min.
			emptyHistoryLayout(1);
			spliced_data_today.clear();
			if (checkedId == MResource.getViewIdByName(this, "button_pic")) {

				mRadioBtnPicState = true;
				mRadioBtnAllState = false;

				// Picture lists are rebuilt from the primal data only when they are empty, so
				// copies are not added twice.
				if (event_data_pic.size() == 0) {
					event_data_shortest.clear();
					for (mcld_cls_segs seg : temp_primal_data_today) {
						if (seg.flag != 0) {
							mcld_cls_segs dest = new mcld_cls_segs();
							segsCopy(seg, dest);
							event_data_pic.add(dest);// 事件段数据
							event_data_pic_total.add(dest);// 事件段数据
						}
					}
				}
				mFilterVideo.setVisibility(View.GONE);
				spliced_data_today.addAll(event_data_pic_total);
			} else if (checkedId == MResource
					.getViewIdByName(this, "button_video")) {
				mRadioBtnPicState = false;
				mRadioBtnAllState = false;

				mFilterVideo.setVisibility(View.VISIBLE);
				if (spliced_data_halfhour.size() == 0) {
					mSpliceVideo(2);
				}
				mRadioButtonHHour.setChecked(true);
				spliced_data_today.clear();

				// 事件
				if (mRadioButtonEvent.isChecked()) {
					// Event runs for 30 min are worked out only when events exist and none have
					// been found yet.
					if (event_data_shortest.size() != 0
							&& event_spliced_data_halfhour_total.size() == 0) {
						findEventSegs();
					}
					spliced_data_today.addAll(event_spliced_data_halfhour_total);
				} else {
					spliced_data_today.addAll(spliced_data_halfhour_total);
				}

			} else if (checkedId == MResource
					.getViewIdByName(this, "button_f_all")) {

				mRadioBtnPicState = false;
				mRadioBtnAllState = true;

				mFilterVideo.setVisibility(View.VISIBLE);
				if (spliced_data_halfhour.size() == 0) {
					mSpliceVideo(2);
				}
				mRadioButtonHHour.setChecked(true);
				spliced_data_today.clear();
				// 图片
				if (event_data_pic.size() == 0) {
					event_data_shortest.clear();
					for (mcld_cls_segs seg : temp_primal_data_today) {
						if (seg.flag != 0) {
							mcld_cls_segs dest = new mcld_cls_segs();
							segsCopy(seg, dest);
							event_data_pic.add(dest);// 事件段数据
							event_data_pic_total.add(dest);// 事件段数据

							if (seg.end_time != seg.start_time) {
								mcld_cls_segs dest2 = new mcld_cls_segs();
								segsCopy(seg, dest2);
								event_data_shortest.add(dest2);// 事件段数据
								event_data_shortest_total.add(dest2);// 事件段数据
							}
						}
					}
				}

				spliced_data_today.addAll(event_data_pic_total);

				// 视频
				// 事件
				if (mRadioButtonEvent.isChecked()) {
					if (event_data_shortest.size() != 0
							&& event_spliced_data_halfhour_total.size() == 0) {
						findEventSegs();
					}
					spliced_data_today.addAll(event_spliced_data_halfhour_total);
				} else {
					spliced_data_today.addAll(spliced_data_halfhour_total);
				}
				// Pictures and runs are merged here, so they are sorted by start time before
				// display.
				SequenceList();
			}
			clearAdapterList();
			emptyHistoryLayout(spliced_data_today.size());
			mBoxVideoStickyGridAdapter.refreshListView(spliced_data_today);
		} else if (group == segmentText3) {// 合并类型选择
			// Merge window: each button sets SPLICEMILL and builds its runs and event runs lazily
			// from the primal data, and with the all-media button checked event pictures are added
			// and sorted in.
			emptyHistoryLayout(1);
			spliced_data_today.clear();
			// The 60 min runs are built only when the 30 min runs exist and the 60 min list is
			// empty, which is taken as the sign that this window has not been spliced yet.
			if (checkedId == MResource.getViewIdByName(this, "button_hour")) {
				SPLICEMILL = HOURTOMILL;

				if (mRadioButtonEvent.isChecked()) {
					if (event_spliced_data_halfhour.size() != 0
							&& event_spliced_data_onehour_total.size() == 0) {

						if (spliced_data_halfhour.size() != 0
								&& spliced_data_onehour.size() == 0) {
							mSpliceVideo(1);
						}

						findEventSegsIn(spliced_data_onehour, event_spliced_data_onehour,
								event_spliced_data_onehour_total);
					}
					// Appends references, not copies, so grid items share the same seg objects as
					// the _total list.
					mDataCopy(event_spliced_data_onehour_total, spliced_data_today);
				} else {
					if (spliced_data_halfhour.size() != 0
							&& spliced_data_onehour.size() == 0) {
						mSpliceVideo(1);
					}
					spliced_data_today.addAll(spliced_data_onehour_total);
				}

				// 事件
				// 事件的所有类型
				if (mRadioButtonFAll.isChecked()) {
					if (event_data_pic.size() == 0) {
						event_data_shortest.clear();
						for (mcld_cls_segs seg : temp_primal_data_today) {
							if (seg.flag != 0) {
								mcld_cls_segs dest = new mcld_cls_segs();
								segsCopy(seg, dest);
								event_data_pic.add(dest);// 事件段数据
								event_data_pic_total.add(dest);// 事件段数据

								if (seg.end_time != seg.start_time) {
									mcld_cls_segs dest2 = new mcld_cls_segs();
									segsCopy(seg, dest2);
									event_data_shortest.add(dest2);// 事件段数据
									event_data_shortest_total.add(dest2);// 事件段数据
								}
							}
						}
					}
					spliced_data_today.addAll(event_data_pic_total);
					SequenceList();
				}
			} else if (checkedId == MResource
					.getViewIdByName(this, "button_hhour")) {
				SPLICEMILL = HHOURTOMILL;

				if (mRadioButtonEvent.isChecked()) {

					mDataCopy(event_spliced_data_halfhour_total, spliced_data_today);
				} else {
					spliced_data_today.addAll(spliced_data_halfhour_total);
				}

				// 事件
				// 事件的所有类型
				if (mRadioButtonFAll.isChecked()) {
					if (event_data_pic.size() == 0) {
						event_data_shortest.clear();
						for (mcld_cls_segs seg : temp_primal_data_today) {
							if (seg.flag != 0) {
								mcld_cls_segs dest = new mcld_cls_segs();
								segsCopy(seg, dest);
								event_data_pic.add(dest);// 事件段数据
								event_data_pic_total.add(dest);// 事件段数据

								if (seg.end_time != seg.start_time) {
									mcld_cls_segs dest2 = new mcld_cls_segs();
									segsCopy(seg, dest2);
									event_data_shortest.add(dest2);// 事件段数据
									event_data_shortest_total.add(dest2);// 事件段数据
								}
							}
						}
					}
					spliced_data_today.addAll(event_data_pic_total);
					SequenceList();
				}
			} else if (checkedId == MResource.getViewIdByName(this,
					"button_fiveminiute")) {
				SPLICEMILL = FIVEMINIUTETOMILL;

				if (mRadioButtonEvent.isChecked()) {
					if (event_spliced_data_halfhour.size() != 0
							&& event_spliced_data_fiveminiute.size() == 0) {

						if (spliced_data_halfhour.size() != 0
								&& spliced_data_fiveminiute.size() == 0) {
							mSpliceVideo(3);
						}

						findEventSegsIn(spliced_data_fiveminiute, event_spliced_data_fiveminiute,
								event_spliced_data_fiveminiute_total);
					}
					mDataCopy(event_spliced_data_fiveminiute_total, spliced_data_today);
				} else {
					if (spliced_data_halfhour.size() != 0
							&& spliced_data_fiveminiute.size() == 0) {
						mSpliceVideo(3);
					}
					spliced_data_today.addAll(spliced_data_fiveminiute_total);
				}

				// 事件
				// 事件的所有类型
				if (mRadioButtonFAll.isChecked()) {
					if (event_data_pic.size() == 0) {
						event_data_shortest.clear();
						for (mcld_cls_segs seg : temp_primal_data_today) {
							if (seg.flag != 0) {
								mcld_cls_segs dest = new mcld_cls_segs();
								segsCopy(seg, dest);
								event_data_pic.add(dest);// 事件段数据
								event_data_pic_total.add(dest);// 事件段数据

								if (seg.end_time != seg.start_time) {
									mcld_cls_segs dest2 = new mcld_cls_segs();
									segsCopy(seg, dest2);
									event_data_shortest.add(dest2);// 事件段数据
									event_data_shortest_total.add(dest2);// 事件段数据
								}
							}
						}
					}
					spliced_data_today.addAll(event_data_pic_total);
					SequenceList();
				}
			} else if (checkedId == MResource.getViewIdByName(this,
					"button_shortest")) {
				// Shortest shows events unmerged and stores the 30 min value, so later fetches
				// still splice 30 min runs.
				SPLICEMILL = HHOURTOMILL;

				if (mRadioButtonEvent.isChecked()) {
					// This day's previous event copies are taken out of the total before new ones
					// are added, so the total does not hold them twice; flag 2 events are left out
					// of the rebuilt list.
					event_data_shortest_total.removeAll(event_data_shortest);
					event_data_shortest.clear();
					for (mcld_cls_segs seg : temp_primal_data_today) {
						if (seg.flag != 0 && seg.end_time != seg.start_time
								&& seg.flag != 2) {
							mcld_cls_segs dest2 = new mcld_cls_segs();
							segsCopy(seg, dest2);
							dest2.isVideo = true;
							event_data_shortest.add(dest2);// 事件段数据
							event_data_shortest_total.add(dest2);// 事件段数据
						}
					}
					spliced_data_today.addAll(event_data_shortest_total);

					// 事件的所有类型
					if (mRadioButtonFAll.isChecked()) {
						if (event_data_pic.size() == 0) {
							for (mcld_cls_segs seg : temp_primal_data_today) {
								if (seg.flag != 0) {
									mcld_cls_segs dest = new mcld_cls_segs();
									segsCopy(seg, dest);
									event_data_pic.add(dest);// 事件段数据
									event_data_pic_total.add(dest);// 事件段数据
								}
							}
						}
						spliced_data_today.addAll(event_data_pic_total);
						SequenceList();
					}
				}

			}
			// Whatever branch ran, the adapter is cleared and given the rebuilt list, and the
			// empty view follows its size.
			clearAdapterList();
			emptyHistoryLayout(spliced_data_today.size());
			mBoxVideoStickyGridAdapter.refreshListView(spliced_data_today);
		}
	}

	private void findEventSegs() {
		// For each window, collects the spliced runs that wholly contain at least one
		// nonzero-length event, adding each run once because the inner loop breaks at the first
		// match.
		if (event_data_shortest.size() != 0) {
			if (spliced_data_onehour.size() != 0) {
				// 找出1h时间区间内的所有事件
				for (mcld_cls_segs seg : spliced_data_onehour) {
					for (mcld_cls_segs seg2 : event_data_shortest) {
						if ((seg2.start_time >= seg.start_time)
								&& (seg2.end_time <= seg.end_time)) {
							// The 60 min pass marks the run as video, while the 30 and 5 min
							// passes below mark the matching event instead.
							seg.isVideo = true;
							event_spliced_data_onehour.add(seg);
							event_spliced_data_onehour_total.add(seg);
							break;
						}
					}
				}
			}

			if (spliced_data_halfhour.size() != 0) {
				// 找出30min时间区间内的所有事件
				for (mcld_cls_segs seg : spliced_data_halfhour) {
					for (mcld_cls_segs seg2 : event_data_shortest) {
						if ((seg2.start_time >= seg.start_time)
								&& (seg2.end_time <= seg.end_time)) {
							seg2.isVideo = true;
							event_spliced_data_halfhour.add(seg);
							event_spliced_data_halfhour_total.add(seg);
							break;
						}
					}
				}
			}

			if (spliced_data_fiveminiute.size() != 0) {
				// 找出5min时间区间内的所有事件
				for (mcld_cls_segs seg : spliced_data_fiveminiute) {
					for (mcld_cls_segs seg2 : event_data_shortest) {
						if ((seg2.start_time >= seg.start_time)
								&& (seg2.end_time <= seg.end_time)) {
							seg2.isVideo = true;
							event_spliced_data_fiveminiute.add(seg);
							event_spliced_data_fiveminiute_total.add(seg);
							break;
						}
					}
				}
			}
		}
	}

	private void findEventSegsIn(List<mcld_cls_segs> spliced,
			List<mcld_cls_segs> events, List<mcld_cls_segs> eventsTotal) {
		// Same containment test as findEventSegs for one window; each run holding an event is
		// marked as video and added to both target lists once.
		for (mcld_cls_segs seg : spliced) {
			for (mcld_cls_segs seg2 : event_data_shortest) {
				if ((seg2.start_time >= seg.start_time)
						&& (seg2.end_time <= seg.end_time)) {
					seg.isVideo = true;
					events.add(seg);
					eventsTotal.add(seg);
					break;
				}
			}
		}
	}

	private void mDataCopy(List<mcld_cls_segs> from, List<mcld_cls_segs> to) {
		// Appends the references from one list to another; the seg objects themselves are shared,
		// not copied.
		for (mcld_cls_segs seg : from) {
			to.add(seg);
		}
	}

	/**
	 * 展示日历单击事件
	 */
	public void mCanlendarData() {
		// In Vimtag style the button toggles the popup calendar, which gets the recorded days and
		// the current day; otherwise it opens the DatePicker dialog.
		if (mStyleVimtag) {
			if ((mPopupWindow != null) && (mIsShowing)) {
				mPopupWindow.dismiss();
				mIsShowing = false;
			} else {
				/**
				 * mContext 当前上下文 mDatesExist 有数据的日期 mStartTime 当前选择的日期
				 */
				mPopupWindow = new CalendarPopupWindow(this, mDatesExist,
						mStartTime);
				mPopupWindow
						.setOnCalendarSettingsClickListener(mOnCalendarSettingsClickListener);
				mPopupWindow.showAsDropDown(mTempTopLayout, 0, -8);
				mPopupWindow.update();
				mPopupWindow.mShowing = true;
				mIsShowing = true;
			}
		} else
			showDialog(DATEPICKERDIALOG);
	}
	
	public void mDateData() {
		// Closes an open popup and toggles the filter row together with its divider line.
		if (mIsShowing) {
			if (mPopupWindow != null) {
				mPopupWindow.dismiss();
			}
		}
		if (mFilter.getVisibility() == View.GONE) {
			mFilter.setVisibility(View.VISIBLE);
			mLineView.setVisibility(View.VISIBLE);
		} else {
			mFilter.setVisibility(View.GONE);
			mLineView.setVisibility(View.GONE);
		}
	}

	/**
	 * 日历listener
	 */
	CalendarPopupWindow.OnCalendarSettingsClickListener mOnCalendarSettingsClickListener = new CalendarPopupWindow.OnCalendarSettingsClickListener() {

		/**
		 * 日历时间选择
		 * 
		 * @param dateTime
		 */
		public void onDateClick(long dateTime) {

			// Ignores a zero time and a repeat of the day already picked; otherwise the day is
			// normalized to local midnight, the lists are cleared and its segments are fetched
			// with a date search.
			if ((dateTime != 0l)
					&& (mCurrentTimeGotData != dateTime)) {

				mCurrentTimeGotData = dateTime;

				int year2;
				int month2;
				int day2;
				long t = dateTime;
				Date mDateTime = new Date(t);
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
				year2 = Integer.parseInt(formatter.format(mDateTime));
				SimpleDateFormat formatter1 = new SimpleDateFormat("MM");
				month2 = Integer.parseInt(formatter1.format(mDateTime));
				SimpleDateFormat formatter2 = new SimpleDateFormat("dd");
				day2 = Integer.parseInt(formatter2.format(mDateTime));

				// Set as the pending label that the segments handler uses once the reply arrives.
				mDateCurrentTemp = (year2 + "/" + month2 + "/" + day2 + " ");

				String date2 = year2 + "/" + month2 + "/" + day2
						+ " 00:00:00";
				mStartTime = Utils.dateToMs(date2);

				// 零分零秒时间戳
				McldActivityBoxVideo.this.displayLoadingDialog();// 数据加载提示
				clearList();
				direction = DIRECTION_DATE;
				getSegs();
				mPopupWindow.dismiss();
			}
		}
	};

	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// The chosen time is not used; the dialog is only removed, so the next showDialog
			// creates it anew.
			removeDialog(TIMEPICKERDIALOG);
		}

	};

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			int y = year;
			// DatePicker months are zero-based, so adding one gives the month for the y/M/d
			// string.
			int m = monthOfYear + 1;
			int d = dayOfMonth;
			String date = y + "/" + m + "/" + d + " 00:00:00";
			mStartTime = Utils.dateToMs(date); // 零分零秒时间戳
			McldActivityBoxVideo.this.displayLoadingDialog();// 数据加载提示
			clearList();
			direction = DIRECTION_DATE;
			getSegs();
			removeDialog(DATEPICKERDIALOG);
		}
	};

	/**
	 * 深层拷贝
	 * 
	 * @param src
	 *            需要进行拷贝的List数据
	 */
	@SuppressWarnings("rawtypes")
	public List copyBySerialize(List src) throws IOException,
			ClassNotFoundException {
		// Deep copy by serializing the list to memory and reading it back; every element must be
		// Serializable, or writeObject throws NotSerializableException, which is an IOException.
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(byteOut);
		out.writeObject(src);
		ByteArrayInputStream byteIn = new ByteArrayInputStream(
				byteOut.toByteArray());
		ObjectInputStream in = new ObjectInputStream(byteIn);

		List dest = (List) in.readObject();

		in.close();
		out.close();

		return dest;
	}

	public void segsCopy(mcld_cls_segs src, mcld_cls_segs dest) {
		// Copies the ids, times and flag; isVideo is not copied, so callers set it on the copy
		// where it is needed.
		dest.cluster_id = src.cluster_id;
		dest.seg_id = src.seg_id;
		dest.end_time = src.end_time;
		dest.start_time = src.start_time;
		dest.end_cluster_id = src.end_cluster_id;
		dest.end_seg_id = src.end_seg_id;
		dest.flag = src.flag;
	}

	public void clearList() {
		// Resets everything built from earlier days: the adapter lists, the requested indices and
		// every _total list, which a chosen date needs before its fresh fetch.
		clearAdapterList();
		IndexIngList.clear();
		spliced_data_onehour_total.clear();
		spliced_data_halfhour_total.clear();
		spliced_data_fiveminiute_total.clear();
		event_spliced_data_onehour_total.clear();
		event_spliced_data_halfhour_total.clear();
		event_spliced_data_fiveminiute_total.clear();
		event_data_shortest_total.clear();
		event_data_pic_total.clear();

	}

	public void clearAdapterList() {
		// Empties the adapter's own lists in place, without notifying the grid; the caller
		// refreshes it afterwards.
		mBoxVideoStickyGridAdapter.nonHeaderIdList.clear();
		mBoxVideoStickyGridAdapter.hasHeaderIdList.clear();
	}

	public void restorenitial() {
		// Clears the no-match state from getSegs after a pull has acted on it.
		dateTag = 0;
		pullUpindex = -1;
		pullInedx = -1;
	}

	public void memoCopies() {

		// Removes only the first occurrence of memoInedx, the index recorded by the failed
		// request.
		for (int i = 0; i < IndexIngList.size(); i++) {

			if (memoInedx == IndexIngList.get(i)) {
				IndexIngList.remove(i);
				break;
			}

		}
	}

	public void isclearAdapterList() {
		// Clears the adapter unless every date has been requested and there is more than one date.
		if ((mDatesExist == null)
				|| (IndexIngList.size() != mDatesExist.length)
				|| (mDatesExist.length <= 1)) {

			clearAdapterList();
		}
	}

	public void clearIpc() {
		// In picture mode the adapter is cleared before another day is fetched, as long as some
		// days remain unrequested.
		if (mRadioBtnPicState) {
			if (IndexIngList.size() < mDatesExist.length) {
				clearAdapterList();
			}
		}
	}

	public void isLoadSnapshot() {

	}

	public void isRefreshSnapshot() {

	}

}
