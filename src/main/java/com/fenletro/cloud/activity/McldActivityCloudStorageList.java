/*
 * Lists the recordings of one cloud storage box for one day at a time in a sticky-header grid,
 * with filters, day paging and batch deletion. init wires the views and calls getDatesInfos1. Its
 * reply handler turns the returned date list into midnight timestamps in mDatesExist, and getSegs
 * then requests one day's segments. That reply is handed to ThreadManageData on a single worker
 * thread. The worker filters the day, splits event records from video, merges neighbouring clips
 * (mSpliceVideo) and picks a list through classification. It then builds header-tagged GridItems
 * and posts them to the adapter on the UI thread. Deleting works one segment per server round
 * trip, chained through mAgentBoxSetHandler, and many list fields are shared between the UI thread
 * and the worker.
 */
package com.fenletro.cloud.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.adapter.BoxVideoStickyGridAdapter;
import com.fenletro.cloud.adapter.HistoryStickyGridAdapter;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.GridItem;
import com.fenletro.cloud.bean.GridItemOld;
import com.fenletro.cloud.bean.McldAlarmMsg;
import com.fenletro.cloud.bean.mcld.mcld_cls_date_infos;
import com.fenletro.cloud.bean.mcld.mcld_cls_segs;
import com.fenletro.cloud.bean.mcld.mcld_ctx_box_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_vbox_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_vbox_set;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_msg;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_vbox_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_vbox_set;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.custom.view.ClearEditText;
import com.fenletro.cloud.custom.view.CommonRadioGroup;
import com.fenletro.cloud.custom.view.popup.CalendarPopupWindow;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.DateComparator;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.IndexComparator;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.MillComparator;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.PullToRefreshLayout;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.StickyGridHeadersGridView;
import com.fenletro.cloud.utils.DialogUtil;
import com.fenletro.cloud.utils.Utils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as the adapter's checkbox listener, the listener for all three filter radio groups, the
 * pull-to-refresh callback and the DialogUtil key-down hook, so all those events land in this one
 * object and share its list fields.
 */
public class McldActivityCloudStorageList extends McldActivity implements BoxVideoStickyGridAdapter.OnShowItemClickListener,
		RadioGroup.OnCheckedChangeListener, PullToRefreshLayout.OnRefreshListener, DialogUtil.OnkeyDown {
	/**
	 * Dialog id passed to showDialog in mCanlendarData, matched in onCreateDialog and released
	 * with removeDialog in onDateSet.
	 */
	private static final int DATEPICKERDIALOG = 0;
	/** 1天 = 毫秒数 */
	final static long DAYTOMILL = 86400000l;
	/** 1小时 = 毫秒数 */
	static final int HOURTOMILL = 60*60*1000;
	/** 合并时间戳，默认半小时 */
	private long SPLICEMILL = HHOURTOMILL;
	/** 半小时合并 */
	static final long HHOURTOMILL = 30*60*1000;
	/** 5分钟 */
	static final long FIVEMINIUTETOMILL = 5*60*1000;

	/**
	 * Static, so these flags outlive an instance. init resets the picture and event flags,
	 * classification sets them, and clearIpc reads the picture flag when paging.
	 */
	public static Boolean mRadioBtnPicState = false;
	public static Boolean mRadioBtnEventState = false;
	/**
	 * True while the calendar popup is open; the grid's touch and click listeners use it so the
	 * first tap only closes the popup.
	 */
	public static boolean mIsShowing = false;
	public static boolean mRadioBtnAllState = false;
	private PullToRefreshLayout mPullToRefreshLayout;
	private BoxVideoStickyGridAdapter mBoxVideoStickyGridAdapter;
	private HistoryStickyGridAdapter mHistoryStickyGridAdapter;
	private StickyGridHeadersGridView mGridView;

	/**
	 * Local-midnight timestamp in ms of the day being shown or requested; getSegs compares it
	 * against mDatesExist to find its index.
	 */
	long mStartTime;
	long mTempStartTime;
	/**
	 * Last day picked in the calendar popup; a repeated pick of the same day is ignored by
	 * onDateClick.
	 */
	private long mCurrentTimeGotData;

	private Context mContext;
	private String mSerialNumber;
	/** 绑定的IPC序列号 */
	private String bind_dev;
	/** 绑定的IPC名称 */
	private String bind_dev_nick;

	/**
	 * Holds the shown day as "year/month/day " with a trailing space. onItemClick appends an
	 * HH:mm:ss time to it to rebuild a full date string. mDateCurrentTemp carries a popup pick
	 * until ThreadManageData moves it here.
	 */
	private String mDateCurrent = null;
	private String mDateCurrentTemp = null;

	private View mLineView;
	private RadioGroup mGroup;
	/**
	 * mGroup and mCheckedId are the last radio change made by the user; ThreadManageData reapplies
	 * them when it runs without new segments.
	 */
	private int mCheckedId;

	LinearLayout mLayoutTop;
	LinearLayout mFilter;
	LinearLayout mFilterVideo;
	private SimpleDateFormat mSimpleDateFormat;
	private RelativeLayout mTempTopLayout;
	private TextView mTextViewPrompt;
	TextView mTextViewTitle;
	private int msg_id;
	private int flag1;
	private int flag2;
	private int flag3;

	/**
	 * Midnight timestamps of the days that have recordings, in DateComparator order with
	 * duplicates removed; paging moves through this array by index.
	 */
	private long[] mDatesExist;
	private Boolean mFlagEvent = false;
	/**
	 * 刷新时使用，翻页时使用,代表当前mStartTime所在的索引
	 */
	private int startTimeIndex = 0;
	/**
	 * 是否在刷新中标记
	 */

	private boolean isRefresh = false;

	
	private Button btn_selectall, btn_selectdelete;
	private ImageButton mSet, mDate, mCalendar;
	private TextView vbox_id, vbox_binddev_nick;

	private Calendar calendar,calendar2; // 用来装日期的

	private Boolean isLocalDevOperation = false;
	/**
	 * 无录像显示布局
	 */
	private RelativeLayout empty_history_layout;

	private CalendarPopupWindow mPopupWindow;

	public boolean mShowing = false;
	SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");

	private Boolean isProgressDialog = true;


	private List<McldAlarmMsg> unReadList = new ArrayList<>();// 未读的告警信息
	private List<mcld_msg> infoList = new ArrayList<>();// 全部的告警信息
	private String mSpv = "0";
	private ClearEditText edit_key;


	private Boolean mStyleLux = false;
	private Boolean mStyleVimtag = false;
	private Boolean mStyleEbit = false;


	/**
	 * Latest segment reply. ThreadManageData rebuilds everything from it and then sets it to null,
	 * so a null value means only the filters changed.
	 */
	mcld_cls_segs[] temp_segs;
	private List<mcld_cls_segs> data_today = new ArrayList<mcld_cls_segs>();



	private int timezone;

	private mcld_ret_dev_info_get ret_dev_info_get;
	private CommonRadioGroup segmentText, segmentText2, segmentText3;
	private ImageButton button_delete;
	/**
	 * Segments of the shown day that passed the day-window filter. Once ThreadManageData drops the
	 * zero-length and flag 2 entries, this list is the input to every merge.
	 */
	private List<mcld_cls_segs> temp_primal_data_today = new ArrayList<mcld_cls_segs>();
	private List<mcld_cls_segs> temp_primal_video_all = new ArrayList<mcld_cls_segs>();

	/**
	 * The list the grid is built from; classification refills it on each worker run.
	 */
	private List<mcld_cls_segs> spliced_data_today = new ArrayList<mcld_cls_segs>();

	/**
	 * Merged video for the current day per window. The _total variants below are filled alongside
	 * and only emptied by clearList or reSplicePrimalData, and classification reads the _total
	 * lists.
	 */
	private List<mcld_cls_segs> spliced_data_onehour = new ArrayList<mcld_cls_segs>();
	private List<mcld_cls_segs> spliced_data_halfhour = new ArrayList<mcld_cls_segs>();
	private List<mcld_cls_segs> spliced_data_fiveminiute = new ArrayList<mcld_cls_segs>();

	/**
	 * Copies of segments with flag != 0, nonzero length and flag != 2; findEventSegs uses them to
	 * decide which merged clips contain an event.
	 */
	private List<mcld_cls_segs> event_data_shortest = new ArrayList<mcld_cls_segs>();
	private List<mcld_cls_segs> event_spliced_data_onehour = new ArrayList<mcld_cls_segs>();
	private List<mcld_cls_segs> event_spliced_data_halfhour = new ArrayList<mcld_cls_segs>();
	private List<mcld_cls_segs> event_spliced_data_fiveminiute = new ArrayList<mcld_cls_segs>();

	private List<mcld_cls_segs> data_temp = new ArrayList<mcld_cls_segs>();

	private List<mcld_cls_segs> spliced_data_onehour_total = new ArrayList<mcld_cls_segs>();
	private List<mcld_cls_segs> spliced_data_halfhour_total = new ArrayList<mcld_cls_segs>();
	private List<mcld_cls_segs> spliced_data_fiveminiute_total = new ArrayList<mcld_cls_segs>();

	private List<mcld_cls_segs> event_data_shortest_total = new ArrayList<mcld_cls_segs>();
	private List<mcld_cls_segs> event_spliced_data_onehour_total = new ArrayList<mcld_cls_segs>();
	private List<mcld_cls_segs> event_spliced_data_halfhour_total = new ArrayList<mcld_cls_segs>();
	private List<mcld_cls_segs> event_spliced_data_fiveminiute_total = new ArrayList<mcld_cls_segs>();
	/**
	 * event_data_pic holds copies of every segment with flag != 0, including zero-length ones, and
	 * is shown for the picture filter.
	 */
	private List<mcld_cls_segs> event_data_pic_total = new ArrayList<mcld_cls_segs>();
	private List<mcld_cls_segs> event_data_pic = new ArrayList<mcld_cls_segs>();

	/**
	 * Last list that generateHeaderId numbered; it is the copy handed to the adapter.
	 */
	private List<GridItem> hasHeaderIdList = new ArrayList<GridItem>();
	private List<GridItem> nonHeaderIdList = new ArrayList<GridItem>();
	private List<GridItemOld> nonHeaderIdListOld = new ArrayList<GridItemOld>();
	int oldSize = 0;
	private GridItem mGridItem;
	private GridItemOld mGridItemOld;
	private int counts = -50;

	private RadioButton mRadioButtonPic, mRadioButtonVideo, mRadioButtonFAll, mRadioButtonEvent, mRadioButtonAll,
			mRadioButtonFiveMiniute, mRadioButtonHour, mRadioButtonHHour, mRadioButtonShortest;

	private boolean isLoadmore = false;
	private boolean isfilterShowing = false;
	private boolean isShowDelete = false;
	/**
	 * Indices into mDatesExist loaded through getSegs since the last clearList. It is kept sorted,
	 * and onRefresh reads its first entry while onLoadMore reads its last.
	 */
	private List<Integer> IndexIngList = new ArrayList<Integer>();
	private String Authority = "";
	/**
	 * Index into mcl_cls_segdelete of the segment whose delete request is pending; it counts down
	 * to 0 as the chain advances.
	 */
	private int flag = 0;
	private static final int DELETE_VIDEO = 10;
	public static boolean isSelectAll = false;
	public static boolean isSelectDelete = false;
	public static boolean isDeleted = false;
	/**
	 * Segments checked for deletion. Each one's position field is its index in the adapter's
	 * hasHeaderIdList, which is how replies and the cancel button find the grid item.
	 */
	private List<mcld_cls_segs> mcl_cls_segdelete = new ArrayList<mcld_cls_segs>();
	private int currentPositionTemp;

	/**
	 * Reads the box serial, bound camera and authority from the intent, looks up the camera's
	 * nickname, then builds the screen in init.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource
				.getLayoutIdByName(this, "activity_cloud_storage"));
		setActivityTitle(MResource.getStringValueByName(this, "mcs_my_cloud_storage"));
		setActivityBackEvent();

		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		bind_dev = getIntent().getStringExtra("bind_dev");
		String isShowToast = getIntent().getStringExtra("isShowToast");
		// The restore toast shows only when the extra is exactly "true"; a missing or empty extra
		// shows nothing.
		if (!TextUtils.isEmpty(isShowToast)) {
			if ("true".equals(isShowToast)) {
				showToast(getString(MResource.getStringIdByName(this, "mcs_restore_success")));
			}
		}

        // Scans the known devices for the bound camera serial; if several match, the last
        // non-empty name wins, and if none match bind_dev_nick stays null so init shows the serial
        // instead.
        for (int i = 0; i < mApp.mdevslist.size(); i++) {
            if (mApp.mdevslist.get(i).sn.equals(bind_dev)) {
                if (!TextUtils.isEmpty(mApp.mdevslist.get(i).name)) {
                    bind_dev_nick = mApp.mdevslist.get(i).name;
                }
            }
        }

		// Read before init because init hides the settings button for "guest".
		Authority = getIntent().getStringExtra("Authority");
		init();
	}

	public void init() {
		// These fields are static and may still hold values from an earlier instance, so they are
		// reset before any filter runs.
		mRadioBtnPicState = false;
		mRadioBtnEventState = false;
		if (MResource.getStringValueByName(this, "mcs_style_vimtag", "false").equals("true")) {
			mStyleVimtag = true;
		}

		mFilterVideo = (LinearLayout) findViewById(MResource.getViewIdByName(this, "timelength_video"));
		mFilterVideo.setVisibility(View.GONE);

		isLocalDevOperation = getIntent().getBooleanExtra("isLocalDevOperation", false);

		empty_history_layout = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "empty_history_layout"));

		mTempTopLayout = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "layout_top"));
		mFilter = (LinearLayout) findViewById(MResource.getViewIdByName(this, "type_timelength_video"));
		mLineView = findViewById(MResource.getViewIdByName(this, "boxvideo_view"));

		segmentText = (CommonRadioGroup) findViewById(MResource.getViewIdByName(this, "segment_text"));
		segmentText.setOnCheckedChangeListener(this);

		segmentText2 = (CommonRadioGroup) findViewById(MResource.getViewIdByName(this, "segment_text2"));
		segmentText2.setOnCheckedChangeListener(this);

		segmentText3 = (CommonRadioGroup) findViewById(MResource.getViewIdByName(this, "segment_text3"));
		segmentText3.setOnCheckedChangeListener(this);

		mRadioButtonPic = (RadioButton) findViewById(MResource.getViewIdByName(this, "button_pic"));
		mRadioButtonVideo = (RadioButton) findViewById(MResource.getViewIdByName(this, "button_video"));
		mRadioButtonFAll = (RadioButton) findViewById(MResource.getViewIdByName(this, "button_f_all"));

		mRadioButtonEvent = (RadioButton) findViewById(MResource.getViewIdByName(this, "button_event"));
		mRadioButtonAll = (RadioButton) findViewById(MResource.getViewIdByName(this, "button_all"));
		mRadioButtonFiveMiniute = (RadioButton) findViewById(MResource.getViewIdByName(this, "button_hour"));
		mRadioButtonHHour = (RadioButton) findViewById(MResource.getViewIdByName(this, "button_hhour"));
		mRadioButtonHour = (RadioButton) findViewById(MResource.getViewIdByName(this, "button_fiveminiute"));
		mRadioButtonShortest = (RadioButton) findViewById(MResource.getViewIdByName(this, "button_shortest"));

		mLayoutTop = (LinearLayout) findViewById(MResource.getViewIdByName(this, "filter_layout"));

		mLineView = findViewById(MResource.getViewIdByName(this, "boxvideo_view"));

		mFilter = (LinearLayout) findViewById(MResource.getViewIdByName(this, "type_timelength_video"));

		pop_layout = (LinearLayout) findViewById(MResource.getViewIdByName(this, "pop_layout"));
		btn_selectall = (Button) findViewById(MResource.getViewIdByName(this, "btn_selectall"));
		btn_selectdelete = (Button) findViewById(MResource.getViewIdByName(this, "btn_selectdelete"));

		button_delete = (ImageButton) findViewById(MResource.getViewIdByName(this, "button_delete"));

		// Starts with an empty mcld_dev so the authority check below has an object even when the
		// box is not in the agent list; a null authority then hides the delete icon.
		mcld_dev dev = new mcld_dev();
		for (int i = 0; i < mApp.mAgent.Lists.size(); i++) {
			if (mApp.mAgent.Lists.get(i).dev != null) {
				if (mApp.mAgent.Lists.get(i).dev.sn.equals(mSerialNumber)) {
					dev = mApp.mAgent.Lists.get(i).dev;
				}
			}
		}

		if("owner".equalsIgnoreCase(dev.authority)){
			button_delete.setVisibility(View.VISIBLE);
		}else{
			button_delete.setVisibility(View.GONE);
		}

		txt_cancle = (TextView) findViewById(MResource.getViewIdByName(this, "txt_cancle"));
		// Select-all marks every grid item checked, writes its list index into position and
		// rebuilds the deletion list from scratch. isSelectAll is held true during the loop, and
		// onShowItemClick ignores callbacks while it is set.
		btn_selectall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isSelectAll = true;
				mcl_cls_segdelete.clear();
				if (mBoxVideoStickyGridAdapter.hasHeaderIdList != null) {
					MLog.e("ret_box_set.position", "mcl_cls_segdelete is " + mBoxVideoStickyGridAdapter.hasHeaderIdList.size());
					for (int i = 0; i < mBoxVideoStickyGridAdapter.hasHeaderIdList.size(); i++) {
						mBoxVideoStickyGridAdapter.hasHeaderIdList.get(i).getMcld_cls_segs().isChecked = true;
						mBoxVideoStickyGridAdapter.hasHeaderIdList.get(i).getMcld_cls_segs().position = i;
						mcl_cls_segdelete.add(mBoxVideoStickyGridAdapter.hasHeaderIdList.get(i).getMcld_cls_segs());
					}
					mBoxVideoStickyGridAdapter.notifyDataSetChanged();
					btn_selectdelete.setEnabled(true);
					isSelectAll = false;
				}
			}
		});

		btn_selectdelete.setEnabled(false);
		// Starts disabled; onShowItemClick and select-all enable it once something is selected.
		btn_selectdelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				createConfirmDialog(
								DELETE_VIDEO,
								MResource
										.getStringValueByName(
												mApp,
												"mcs_are_you_sure_delete"),
								new OnConfirmDialogListener() {

									@Override
									public void positive(int id) {
										if (mcl_cls_segdelete.size() > 0) {
											isSelectDelete = true;

											// Sorts the selection by grid position ascending so
											// the chain can start at the highest position.
											// Removing higher indices first leaves the stored
											// positions of the remaining lower items valid.
											Collections.sort(
													mcl_cls_segdelete,
													new Comparator<mcld_cls_segs>() {
														@Override
														public int compare(
																mcld_cls_segs lhs,
																mcld_cls_segs rhs) {
															return lhs.position > rhs.position ? 1
																	: (lhs.position == rhs.position ? 0
																			: -1);
														}

													});

											btn_selectdelete.setEnabled(false);
											// Starts at the last entry. For example, positions {1,
											// 4, 7} are deleted as 7, then 4, then 1, with each
											// mAgentBoxSetHandler reply sending the next request.
											flag = mcl_cls_segdelete.size() - 1;
											MLog.e("ret_box_set.position", "mcl_cls_segdelete is " + flag);
											mcld_cls_segs cls_seg = mcl_cls_segdelete.get(flag);
											MLog.e("ret_box_set.position", "cls_seg.position is " + cls_seg.position);
											displayProgressDialog(null, false,
													McldActivityCloudStorageList.this);
											delete(cls_seg);
										}

									}

									@Override
									public void negative(int id) {
									}
								});
			}
		});

		// Cancel unchecks each selected item through its stored position, leaves delete mode and
		// empties the selection.
		txt_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for (mcld_cls_segs cls_segs : mcl_cls_segdelete) {
					mBoxVideoStickyGridAdapter.hasHeaderIdList.get(cls_segs.position).getMcld_cls_segs().isChecked = false;
				}
				isShowDelete = false;
				changeDelete(isShowDelete);
				mcl_cls_segdelete.clear();
			}
		});

		button_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isShowDelete = true;
				changeDelete(isShowDelete);
			}
		});

		if (mStyleVimtag) {
			mTempTopLayout = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "layout_top"));
		}

		// Used only to seed the date picker in onCreateDialog with the current date.
		calendar = Calendar.getInstance(); // 获得当前系统时间

		mDate = (ImageButton) findViewById(MResource.getViewIdByName(
				this, "button_date"));
		mCalendar = (ImageButton) findViewById(MResource.getViewIdByName(
				this, "button_calendar"));
		mSet = (ImageButton) findViewById(MResource.getViewIdByName(
				this, "button_set"));
		if("guest".equals(Authority)){
			mSet.setVisibility(View.GONE);
		}
		mSet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the web-based cloud storage settings page for this box. The camera serial
				// is sent empty, and the box serial and authority are passed separately.
				Intent intent = new Intent();
				intent.putExtra("mSerialNumber", "")
				.putExtra("mVboxSerialNumber", mSerialNumber)
				.putExtra("mAuthority", Authority)
				.putExtra("html_url", "htmlName=cloud_storage_set.html")
				.putExtra("isFromVbox", true);
				intent.setClass(McldActivityCloudStorageList.this,
						McldActivityManageWeb.class);
				startActivity(intent);
			}
		});

		// Leaves delete mode, as cancel does, before toggling the filter bar, so no checked state
		// survives a filter change.
		mDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for (mcld_cls_segs cls_segs : mcl_cls_segdelete) {
					mBoxVideoStickyGridAdapter.hasHeaderIdList.get(cls_segs.position).getMcld_cls_segs().isChecked = false;
				}
				isShowDelete = false;
				changeDelete(isShowDelete);
				mcl_cls_segdelete.clear();
				mDateData();
			}
		});

		mCalendar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCanlendarData();
			}
		});

		vbox_id = (TextView) findViewById(MResource.getViewIdByName(this, "vbox_id"));
		vbox_binddev_nick = (TextView) findViewById(MResource.getViewIdByName(this, "vbox_binddev_nick"));
		vbox_id.setText(mSerialNumber);

		// Shows the nickname in parentheses next to the box serial, falling back to the bound
		// serial when no nickname was found; nothing is shown when no camera is bound.
		if(!TextUtils.isEmpty(bind_dev)){
			if(TextUtils.isEmpty(bind_dev_nick)){
				vbox_binddev_nick.setText("("+bind_dev+")");
			}else{
				vbox_binddev_nick.setText("("+bind_dev_nick+")");
			}
		}

		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(MResource.getViewIdByName(this, "refresh_layout_view"));
		mPullToRefreshLayout.isHistory = true;
		mPullToRefreshLayout.setOnRefreshListener(this);
		mGridView = (StickyGridHeadersGridView) findViewById(MResource.getViewIdByName(this, "group_gridview"));

        // setOverScrollMode exists from API level 9, so older systems skip the call.
        if (Build.VERSION.SDK_INT >= 9) {
            mGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }


		calendar2 = Calendar.getInstance(); // 获得当前系统时间


		mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// Created with no data; ThreadManageData later fills it through
		// refreshListViewWithGridItem.
		mBoxVideoStickyGridAdapter = new BoxVideoStickyGridAdapter(this,
				null, mDisplayMetrics, mGridView, mApp, mSerialNumber,
				mSerialNumber, isLocalDevOperation,-1,1);
		mGridView.setAdapter(mBoxVideoStickyGridAdapter);
		mBoxVideoStickyGridAdapter.setOnShowItemClickListener(this);

		// Tapping a clip opens the player. When the calendar popup is open the tap only closes it,
		// and in delete mode taps are left to the adapter's checkboxes.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (mIsShowing) {
					// 当pop显示时，点击当前除其它控件外的视图，只让pop消失，不执行下面的代码块
					if (mPopupWindow != null) {
						mPopupWindow.dismiss();
					}
					mIsShowing = false;
				} else {
					MLog.e("setOnItemClickListener","setOnItemClickListener"+  isShowDelete);
					if(!isShowDelete){
						if (spliced_data_today.size() != 0) {
							mcld_cls_segs cls_seg = mBoxVideoStickyGridAdapter.hasHeaderIdList.get(position).getMcld_cls_segs();
							long time = cls_seg.start_time;
							// Chooses the first entry of mDatesExist that is strictly below the
							// clip's start. With entries {later midnight, earlier midnight}, a
							// clip three hours after the earlier midnight skips the later entry
							// and selects the earlier one.
							for (int i = 0; i < mDatesExist.length; i++) {
								if (time > mDatesExist[i]) {
									mStartTime = mDatesExist[i];
									break;
								}
							}
							List<mcld_cls_segs> temp = new ArrayList<mcld_cls_segs>();
							List<mcld_cls_segs> segstemp = new ArrayList<mcld_cls_segs>();
							for (mcld_cls_segs cls_segs : spliced_data_today) {
								// Appends that day's merged items, with 8 ms of end slack, to the
								// shared application list the player reads.
								if (cls_segs.start_time >= mStartTime
										&& cls_segs.end_time <= mStartTime + DAYTOMILL + 8) {
									if(mApp.spliced_data_today == null){
										mApp.spliced_data_today = new ArrayList<mcld_cls_segs>();
									}
									mApp.spliced_data_today.add(cls_segs);
								}
							}

							MLog.e("cls_seg.node_id", "cls_seg.node_id is " + cls_seg.node_id);
							// The play token is serial_node_cluster_seg, and the thumbnail token
							// inserts "_p0" after the serial.
							String mToken = mSerialNumber
									+ "_"
									+ cls_seg.node_id
									+ "_"
									+ cls_seg.cluster_id
									+ "_" + cls_seg.seg_id;
							String mSmallThumbToken = mSerialNumber + "_p0" + "_"
									+ cls_seg.node_id + "_"
									+ cls_seg.cluster_id + "_"
									+ cls_seg.seg_id;
							// Duration in ms, taken as an absolute value so a reversed pair still
							// gives a positive length.
							String mLength = Math.abs((cls_seg.end_time - cls_seg.start_time)) + "";
							String mDate = formatter.format(cls_seg.start_time);
							mDate = mDateCurrent + mDate;
							// This local String shadows the mStartTime field; the "mStartTime"
							// extra below qualifies with the outer this to send the long day
							// timestamp instead.
							String mStartTime = Utils.dateToMs(mDate) / 1000 + "";

							Intent intent = new Intent();
							intent.putExtra("node_id", cls_seg.node_id);
							intent.putExtra("cluster_id", cls_seg.cluster_id);
							intent.putExtra("seg_id", cls_seg.seg_id);
							intent.putExtra("SerialNumber", mSerialNumber);
							intent.putExtra("SerialNumber2", mSerialNumber);
							intent.putExtra("token", mToken);
							intent.putExtra("img_token", mSmallThumbToken);
							intent.putExtra("duration", mLength);
							intent.putExtra("date", mDateCurrent);
							intent.putExtra("localdev", isLocalDevOperation);

							intent.putExtra("mStartTime", McldActivityCloudStorageList.this.mStartTime);
							intent.putExtra("isVideo", cls_seg.isVideo);// 区分视频和图片
							intent.putExtra("bind_dev", bind_dev);
							if(mBoxVideoStickyGridAdapter.hasHeaderIdList != null){
								Bundle bundle = new Bundle();
								long start_time = mBoxVideoStickyGridAdapter.hasHeaderIdList.get(position).getMcld_cls_segs().start_time;
								long end_time = mBoxVideoStickyGridAdapter.hasHeaderIdList.get(position).getMcld_cls_segs().end_time;
								bundle.putLong("start_time",start_time);
								bundle.putLong("end_time",end_time);
								intent.putExtra("bundle", bundle);

							}else{
								MLog.e("spliced_data_today = null");
							}
							intent.setClass(McldActivityCloudStorageList.this,
									McldActivityCloudStoragePlay.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					}
				}
			}
		});

		// Any touch action closes the calendar popup; returning false lets the grid still scroll
		// and deliver clicks.
		mGridView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
					default:
						if (mIsShowing) {
							if (mPopupWindow != null) {
								mPopupWindow.dismiss();
							}
							mIsShowing = false;
						}
						break;
				}
				return false;
			}
		});

		// A long press toggles delete mode, and returning true consumes the press so no item click
		// follows.
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           int position, long arg3) {
                isShowDelete = !isShowDelete;
                changeDelete(isShowDelete);
                return true;
            }
        });

		// The first request is the date list; its reply handler triggers the segment request for
		// the first date.
		displayProgressDialog();
		getDatesInfos1();
	}

	/**
	 * Sends one delete request covering the segment's time span. Both serial fields carry the box
	 * serial, and position is sent so the reply in mAgentBoxSetHandler can locate the grid item.
	 */
	private void delete(mcld_cls_segs cls_seg) {
		mcld_ctx_vbox_set ctx_box_set = new mcld_ctx_vbox_set();
		ctx_box_set.handler = mAgentBoxSetHandler;
		ctx_box_set.boxSerialNumber = mSerialNumber;
		ctx_box_set.ipcSerialNumber = mSerialNumber;
		ctx_box_set.start_time = cls_seg.start_time;
		ctx_box_set.end_time = cls_seg.end_time;
		ctx_box_set.position = cls_seg.position;
		mApp.mAgent.vbox_del(ctx_box_set);
	}

	/**
	 * Handles each delete reply. A null result means success: the item at the returned position is
	 * removed from the primal data, the grid list and the selection. The handler then stops if the
	 * back key cancelled, finishes if flag reached 0, or otherwise deletes the next lower
	 * position. Any error leaves delete mode and shows a failure toast.
	 */
	Handler mAgentBoxSetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mcld_ret_vbox_set ret_box_set = (mcld_ret_vbox_set) msg.obj;
			if (ret_box_set.result == null) {

				if(mBoxVideoStickyGridAdapter.hasHeaderIdList.size()>0){
					MLog.e("ret_box_set.position", "ret_box_set.position is " + ret_box_set.position);
					deleteSegFromPrimalData(mBoxVideoStickyGridAdapter.hasHeaderIdList.get(ret_box_set.position).getMcld_cls_segs());
					mBoxVideoStickyGridAdapter.hasHeaderIdList.remove(ret_box_set.position);
					mcl_cls_segdelete.remove(flag);
				}

				// Set by onkeydown while the chain is running; the current reply becomes the last
				// one handled, and no further requests are sent.
				if (cancleDelete) {
					for (int i = 0; i < mBoxVideoStickyGridAdapter.hasHeaderIdList.size(); i++) {
						mBoxVideoStickyGridAdapter.hasHeaderIdList.get(i).getMcld_cls_segs().isChecked = false;
					}
					dismissProgressDialog();
					emptyHistoryLayout(mBoxVideoStickyGridAdapter.hasHeaderIdList.size());
					new Thread(new Runnable() {

						@Override
						public void run() {
							mcl_cls_segdelete.clear();
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									isShowDelete = false;
									cancleDelete = false;
									isSelectDelete = false;
									isDeleted = true;
									mBoxVideoStickyGridAdapter.refreshListView2(mBoxVideoStickyGridAdapter.hasHeaderIdList);
								}
							});
						}
					}).start();

				} else if (flag == 0) {
					emptyHistoryLayout(mBoxVideoStickyGridAdapter.hasHeaderIdList.size());
					new Thread(new Runnable() {

						@Override
						public void run() {
							mcl_cls_segdelete.clear();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dismissProgressDialog();
									isSelectDelete = false;
									isDeleted = true;
									showToast(
											true,
											MResource
													.getStringValueByName(
															mApp,
															"mcs_delete")
													+ MResource
															.getStringValueByName(
																	mApp,
																	"mcs_state_success"));
									for (int i = 0; i < mBoxVideoStickyGridAdapter.hasHeaderIdList.size(); i++) {
										mBoxVideoStickyGridAdapter.hasHeaderIdList.get(i).getMcld_cls_segs().isChecked = false;
									}
									mBoxVideoStickyGridAdapter.refreshListView2(mBoxVideoStickyGridAdapter.hasHeaderIdList);
									isShowDelete = false;
									changeDelete(isShowDelete);
								}
							});
						}
					}).start();
				} else {
					MLog.e("ret_box_set.position", "flag is " + flag);
					// Steps down to the next lower selected position; the selection entry at the
					// old flag was just removed.
					flag--;
					mcld_cls_segs cls_seg = mcl_cls_segdelete.get(flag);
					delete(cls_seg);
				}
			} else {
				dismissProgressDialog();
				isShowDelete = false;
				changeDelete(isShowDelete);
				mBoxVideoStickyGridAdapter.refreshListView2(mBoxVideoStickyGridAdapter.hasHeaderIdList);
				showToast(MResource.getStringValueByName(
						mApp,
						"mcs_delete")
						+ MResource.getStringValueByName(
						mApp,
						"mcs_fail"));
			}
		}

	};
	private boolean cancleDelete = false;
	LinearLayout pop_layout;
	private TextView txt_cancle;

	@Override
	public void onShowItemClick(mcld_cls_segs seg) {
		if (!isSelectAll) {
			if (seg.isChecked) {
				MLog.e("isSelectAll", "seg " + seg.isChecked);
				mcl_cls_segdelete.add(seg);
				if (mcl_cls_segdelete.size() > 0) {
					btn_selectdelete.setEnabled(true);
				}
			} else {
				mcl_cls_segdelete.remove(seg);
				if (mcl_cls_segdelete.size() <= 0) {
					btn_selectdelete.setEnabled(false);
				}
			}
		}
	}

	/**
	 * Switches delete mode on or off: the cancel text and the select or delete bar replace the
	 * delete icon, and the adapter is told to show or hide checkboxes.
	 */
	private void changeDelete(boolean isshow) {
		if (isshow) {
			txt_cancle.setVisibility(View.VISIBLE);
			button_delete.setVisibility(View.GONE);
			pop_layout.setVisibility(View.VISIBLE);
		} else {
			txt_cancle.setVisibility(View.GONE);
			button_delete.setVisibility(View.VISIBLE);
			pop_layout.setVisibility(View.GONE);
		}
		mBoxVideoStickyGridAdapter.setIsShowDeleteWithNotify(isshow);
		mBoxVideoStickyGridAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns the segments whose start lies in [time, time + DAYTOMILL + 8]; the end time is not
	 * checked.
	 */
	private List<mcld_cls_segs> filter(List<mcld_cls_segs> segs, Long time) {
		List<mcld_cls_segs> filtseg = new ArrayList<mcld_cls_segs>();
		for (mcld_cls_segs seg : segs) {
			if (seg.start_time >= time
					&& seg.start_time <= time + DAYTOMILL + 8)
				filtseg.add(seg);
		}
		return filtseg;
	}

	
	/**
	 * 在原始数据中找出符合条件的片段，进行除去
	 * @param seg
	 */
	private void deleteSegFromPrimalData(mcld_cls_segs seg){
		if(seg != null && temp_primal_data_today != null){
			int length = temp_primal_data_today.size();
			for(int i=length-1;i>=0;i--){
				mcld_cls_segs segs = temp_primal_data_today.get(i);
				if(segs.start_time >= seg.start_time && segs.end_time <= seg.end_time){
					temp_primal_data_today.remove(i);
				}
			}

			for(int i=McldActivityCloudStoragePlay.temp_today.size()-1;i>=0;i--){
				mcld_cls_segs segs = McldActivityCloudStoragePlay.temp_today.get(i);
				if(segs.start_time >= seg.start_time && segs.end_time <= seg.end_time){
					McldActivityCloudStoragePlay.temp_today.remove(i);
				}
			}
		}
	}


	/**
	 * Runs after deletions: it clears every derived list and rebuilds event copies, all three
	 * merge windows and their event-containing subsets from what remains of
	 * temp_primal_data_today.
	 */
	private void reSplicePrimalData(){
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
		event_data_pic_total.clear();
		event_data_pic.clear();
		event_data_shortest.clear();
		event_data_shortest_total.clear();
		if(temp_primal_data_today != null){
			for (mcld_cls_segs var : temp_primal_data_today) {
				if (var.flag != 0) {
					mcld_cls_segs dest = new mcld_cls_segs();
					segsCopy(var, dest);
					event_data_pic.add(dest);
					event_data_pic_total.add(dest);

					if (var.end_time != var.start_time && var.flag!=2) {
						mcld_cls_segs dest2 = new mcld_cls_segs();
						segsCopy(var, dest2);
						event_data_shortest.add(dest2);
						event_data_shortest_total.add(dest2);
					}
				}

			}

			mSpliceVideo(1);
			mSpliceVideo(2);
			mSpliceVideo(3);
			findEventSegs(0);
		}
	}

	/**
	 *
	 * @param type，0，拼接所有；1，拼接1小时；2，拼接30分钟；3，五分钟
	 */
	private void findEventSegs(int type) {
		if (event_data_shortest.size() != 0) {
			if (type == 1) {
				if (spliced_data_onehour.size() != 0) {
					for (mcld_cls_segs seg : spliced_data_onehour) {
						for (mcld_cls_segs seg2 : event_data_shortest) {
							if (seg2.start_time >= seg.start_time
									&& seg2.end_time <= seg.end_time) {
								event_spliced_data_onehour.add(seg);
								event_spliced_data_onehour_total.add(seg);
								break;
							}
						}
					}
				}
			} else if (type == 2) {
				if (spliced_data_halfhour.size() != 0) {
					for (mcld_cls_segs seg : spliced_data_halfhour) {
						for (mcld_cls_segs seg2 : event_data_shortest) {
							if (seg2.start_time >= seg.start_time
									&& seg2.end_time <= seg.end_time) {
								event_spliced_data_halfhour.add(seg);
								event_spliced_data_halfhour_total.add(seg);
								break;
							}
						}
					}
				}
			} else if (type == 3) {
				if (spliced_data_fiveminiute.size() != 0) {
					for (mcld_cls_segs seg : spliced_data_fiveminiute) {
						for (mcld_cls_segs seg2 : event_data_shortest) {
							if (seg2.start_time >= seg.start_time
									&& seg2.end_time <= seg.end_time) {
								event_spliced_data_fiveminiute.add(seg);
								event_spliced_data_fiveminiute_total.add(seg);
								break;
							}
						}
					}
				}
			} else {
				if (spliced_data_onehour.size() != 0) {
					for (mcld_cls_segs seg : spliced_data_onehour) {
						for (mcld_cls_segs seg2 : event_data_shortest) {
							if (seg2.start_time >= seg.start_time
									&& seg2.end_time <= seg.end_time) {
								event_spliced_data_onehour.add(seg);
								event_spliced_data_onehour_total.add(seg);
								break;
							}
						}
					}
				}
				if (spliced_data_halfhour.size() != 0) {
					for (mcld_cls_segs seg : spliced_data_halfhour) {
						for (mcld_cls_segs seg2 : event_data_shortest) {
							if (seg2.start_time >= seg.start_time
									&& seg2.end_time <= seg.end_time) {
								event_spliced_data_halfhour.add(seg);
								event_spliced_data_halfhour_total.add(seg);
								break;
							}
						}
					}
				}
				if (spliced_data_fiveminiute.size() != 0) {
					for (mcld_cls_segs seg : spliced_data_fiveminiute) {
						for (mcld_cls_segs seg2 : event_data_shortest) {
							if (seg2.start_time >= seg.start_time
									&& seg2.end_time <= seg.end_time) {
								event_spliced_data_fiveminiute.add(seg);
								event_spliced_data_fiveminiute_total.add(seg);
								break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Requests the bound camera's info through the local or remote agent; the handler stores the
	 * camera's timezone and then asks for the date list again.
	 */
	private void dev_info_get() {
		mcld_ctx_dev_info_get ctx_dev_info_get = new mcld_ctx_dev_info_get();
		ctx_dev_info_get.sn = bind_dev;
		ctx_dev_info_get.handler = mAgentDevinfoHandler;
		if (isLocalDevOperation){
			mApp.getLocalAgent(mSerialNumber).dev_info_get(ctx_dev_info_get);
		}else{
			mApp.mAgent.dev_info_get(ctx_dev_info_get);
		}
	}


	Handler mAgentDevinfoHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			// A non-null result shows the error and returns before the timezone is stored.
			ret_dev_info_get = (mcld_ret_dev_info_get) msg.obj;
			if (((mcld_ret_dev_info_get) ret_dev_info_get).result == null) {
			} else {
				MLog.e("ret_dev_info_get return "
						+ ((mcld_ret_dev_info_get) ret_dev_info_get).result);
				showToast(ErrorCode.getErrorInfo(mContext,
						((mcld_ret_dev_info_get) ret_dev_info_get).result));
				return;
			}
			mApp.timezone = ret_dev_info_get.timeZone;
			mApp.timezone_min = ret_dev_info_get.timeZone_min;

			getDatesInfos1();
		}
	};

	/**
	 * Asks for the days with recordings from about 30 days before today's midnight onward, with
	 * end_time 0 and flag 4; the reply arrives on mAgentDatesInfosHandler.
	 */
	private void getDatesInfos1() {
		// Integer division drops the time of day, so mTime is the current day's midnight in UTC
		// ms.
		long mCurrentTimeMillis = System.currentTimeMillis() / DAYTOMILL;
		long mTime = mCurrentTimeMillis * DAYTOMILL;
		// mApp.timezone is treated as hours. For example, a value of 8 subtracts 8 × 3,600,000 =
		// 28,800,000 ms beyond the 30 days.
		long mSetTime = (long) (mTime - 30 * DAYTOMILL - mApp.timezone * 60.0 * 60 * 1000); // 定义一月的时间
		{
			mcld_ctx_vbox_get ctx_vbox_get = new mcld_ctx_vbox_get();
			ctx_vbox_get.sn = mSerialNumber;
			ctx_vbox_get.dev_sn = mSerialNumber;
			ctx_vbox_get.flag = 4;
			ctx_vbox_get.handler = mAgentDatesInfosHandler;
			ctx_vbox_get.start_time = mSetTime;
			ctx_vbox_get.end_time = 0;
			if(isLocalDevOperation){
				mApp.getLocalAgent(mSerialNumber).cloud_vbox_query_req(ctx_vbox_get);
			}else{
				mApp.mAgent.cloud_vbox_query_req(ctx_vbox_get);
			}
			setCurrentRequest(ctx_vbox_get);
			setRequestId(ctx_vbox_get.getId());
		}
	}

	/**
	 * Same date-list request through box_get, with flag 4 and no time window; it shares
	 * mAgentDatesInfosHandler.
	 */
	private void getDatesInfos() {
		mcld_ctx_box_get ctx_box_get = new mcld_ctx_box_get();
		ctx_box_get.sn = mSerialNumber;
		ctx_box_get.dev_sn = mSerialNumber;
		ctx_box_get.flag = 4;
		ctx_box_get.handler = mAgentDatesInfosHandler;
		if(isLocalDevOperation){
			mApp.getLocalAgent(mSerialNumber).box_get(ctx_box_get);
		}else{
			mApp.mAgent.box_get(ctx_box_get);
		}
		setCurrentRequest(ctx_box_get);
		setRequestId(ctx_box_get.getId());
	}

	/** 有录像的日期列表返回 */
	Handler mAgentDatesInfosHandler = new AgentHandler() {

		@Override
		public void handleMsg(Message msg) {
			// On success, converts each returned date to a local-midnight timestamp, sorts and
			// de-duplicates them into mDatesExist, and requests the segments of the first entry.
			// An empty list shows the empty layout and stops, while an error or a missing list
			// ends with a toast.
			mcld_ret_vbox_get ret_vbox_get = (mcld_ret_vbox_get) msg.obj;
			MLog.e("ret_vbox_get", "ret_vbox_get is " + ret_vbox_get.result);
			if (ret_vbox_get.result == null) {
				if (ret_vbox_get.date_infos != null) {
					mcld_cls_date_infos[] cls_date_infos = ret_vbox_get.date_infos;
					int count = cls_date_infos.length;
					emptyHistoryLayout(count);
					if(count == 0){
						dismissProgressDialog();
						return;
					}
					List<Long> mDatesArray = new ArrayList<Long>();
					List<Long> mDatesArray2 = new ArrayList<Long>();
					String date = null;
					long firstTime = 0;
					int mYear, mMonth, mDay;
					for (int i = 0; i < cls_date_infos.length; i++) {
						// Drops the first two characters of datehex and parses the rest as base-16
						// seconds. For example, a hex part of 3C gives 60 s, or 60,000 ms.
						long tempTime = Long.parseLong(cls_date_infos[i].datehex.substring(2), 16) * 1000;
						MLog.e("parseInt", "parseInt is " + tempTime);
						Date dateTime = new Date(tempTime);
						MLog.i("datainfo", new SimpleDateFormat("yyyy-MM-dd").format(dateTime));
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
						mYear = Integer.parseInt(formatter.format(dateTime));
						formatter = new SimpleDateFormat("MM");
						mMonth = Integer.parseInt(formatter.format(dateTime));
						formatter = new SimpleDateFormat("dd");
						mDay = Integer.parseInt(formatter.format(dateTime));

						// Formatting the instant to local year, month and day and parsing "y/M/d
						// 00:00:00" back yields the local midnight of that day; mDateCurrent ends
						// up holding the last entry's date.
						mDateCurrent = mYear + "/" + mMonth + "/" + mDay + " ";
						date = mYear + "/" + mMonth + "/" + mDay + " 00:00:00";
						tempTime = Utils.dateToMs(date);
						// Only skips a repeat of the previous entry; the contains loop after
						// sorting removes any remaining duplicates.
						if (firstTime != tempTime) {
							mDatesArray.add(tempTime);
							firstTime = tempTime;
						}
					}

					// 排序
					Collections.sort(mDatesArray, new DateComparator());
					Iterator<Long> iter = mDatesArray.iterator();
					while (iter.hasNext()) {
						Object element = iter.next();
						if (!mDatesArray2.contains(element)) {
							mDatesArray2.add((Long) element);
						}
					}
					mDatesExist = new long[mDatesArray2.size()];
					int len = mDatesArray2.size();
					for (int i = 0; i < len; i++) {
						mDatesExist[i] = mDatesArray2.get(i);
					}
					mApp.mDatesExist = mDatesExist;

					mStartTime = mDatesExist[0];
					getSegs();
					mPullToRefreshLayout.setIndexAndDatesExist(
							startTimeIndex, mDatesExist.length);
					return;
				}else{
					emptyHistoryLayout(0);
				}
			}
			dismissProgressDialog();
			showToast(ErrorCode.getErrorInfo(McldActivityCloudStorageList.this,
					ret_vbox_get.result));
		}
	};

	CalendarPopupWindow.OnCalendarSettingsClickListener mOnCalendarSettingsClickListener = new CalendarPopupWindow.OnCalendarSettingsClickListener() {

		@Override
		public void onDateClick(long dateTime) {
			if (dateTime != 0 && mCurrentTimeGotData != dateTime) {
				mCurrentTimeGotData = dateTime;
				Date mDateTime = new Date(dateTime);
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
				int mYear = Integer.parseInt(formatter.format(mDateTime));
				formatter = new SimpleDateFormat("MM");
				int mMonth = Integer.parseInt(formatter.format(mDateTime));
				formatter = new SimpleDateFormat("dd");
				int mDay = Integer.parseInt(formatter.format(mDateTime));

				mDateCurrentTemp = mYear + "/" + mMonth + "/" + mDay + " ";
				String date = mYear + "/" + mMonth + "/" + mDay + " 00:00:00";
				mStartTime = Utils.dateToMs(date);
				clearList();
				mBoxVideoStickyGridAdapter.refreshListViewnull();
				displayProgressDialog();
				getSegs();
				mPopupWindow.dismiss();
				mPopupWindow.mShowing = false;
				mShowing = false;
				mcl_cls_segdelete.clear();
			}
		}
	};

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			int mYear = year;
			int mMonth = monthOfYear + 1;
			int mDay = dayOfMonth;
			String date = mYear + "/" + mMonth + "/" + mDay + " 00:00:00";
			mStartTime = Utils.dateToMs(date);
			displayLoadingDialog();
			clearList();
			mBoxVideoStickyGridAdapter.refreshListViewnull();
			getSegs();
			removeDialog(DATEPICKERDIALOG);
		}
	};

	/**
	 * Locates mStartTime in mDatesExist, records its index for paging, and requests that day's
	 * segments with flag 2 into mAgentSegsGetHandler.
	 */
	private final void getSegs() {
		if (mDatesExist != null) {
			for (int i = 0; i < mDatesExist.length; i++) {
				if (mStartTime == mDatesExist[i]) {
					startTimeIndex = i;
					IndexIngList.add(startTimeIndex);
					memoInedx = startTimeIndex;
					break;
				}
			}

			// For a picked day with no recordings, and nothing loaded yet, dateTag marks whether
			// it lies above the first entry (1) or below the last entry (2). Otherwise the loop
			// finds the neighbours: with mStartTime between entries 2 and 3, pullInedx becomes 2
			// and pullUpindex becomes 3, for onRefresh and onLoadMore to use.
			if (IndexIngList.size() < 1) {
				// 如果查找时间戳数组没有遍历到点击按当前时间戳大的时间
				if (mStartTime > mDatesExist[0]) {
					dateTag = 1;
				} else if (mStartTime < mDatesExist[mDatesExist.length - 1]) {
					dateTag = 2;
				} else {
					for (int i = 0; i < mDatesExist.length; i++) {
						if (mStartTime <= mDatesExist[i]
								&& mStartTime > mDatesExist[i + 1]) {
							pullInedx = i;
							pullUpindex = i + 1;
						}
					}
				}
			}
			// Tells the pull layout where the single loaded day sits, so it can tell whether more
			// days exist in each direction.
			if (IndexIngList.size() == 1) {
				if (IndexIngList.get(0) != 0) {
					mPullToRefreshLayout.setIndexAndDatesExist(
							startTimeIndex, mDatesExist.length);
				}
			}
			Collections.sort(IndexIngList, new IndexComparator());
		}
		mcld_ctx_vbox_get ctx_vbox_get = new mcld_ctx_vbox_get();
		ctx_vbox_get.sn = mSerialNumber;
		ctx_vbox_get.dev_sn = mSerialNumber;
		ctx_vbox_get.flag = 2;
		ctx_vbox_get.start_time = mStartTime;
		ctx_vbox_get.end_time = mStartTime + DAYTOMILL;
		ctx_vbox_get.handler = mAgentSegsGetHandler;

		if(isLocalDevOperation){
			mApp.getLocalAgent(mSerialNumber).cloud_vbox_query_req(ctx_vbox_get);
		}else{
			mApp.mAgent.cloud_vbox_query_req(ctx_vbox_get);
		}
	}

	/**
	 * Shows the no-recordings layout for a count of 0 or less and hides it otherwise.
	 */
	public void emptyHistoryLayout(int count) {
		if (count<=0) {
			empty_history_layout.setVisibility(View.VISIBLE);
		} else {
			empty_history_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Segment reply. On success the segments are stored and a worker run is queued, and a null
	 * segment array just ends the spinners. On error during a refresh or load-more, memoCopies
	 * forgets the index just added so the same day can be tried again; otherwise a toast shows the
	 * error.
	 */
	Handler mAgentSegsGetHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mcld_ret_vbox_get ret_vbox_get = (mcld_ret_vbox_get) msg.obj;
			if (ret_vbox_get.result == null) {
				if (ret_vbox_get.segs_sdc != null) {
					temp_segs = ret_vbox_get.segs_sdc;
					ThreadManageData threadManageData = new ThreadManageData();
					mDataWorker.execute(threadManageData);
				} else {
					dismissProgressDialog();
					mPullToRefreshLayout.refreshFinish(0, McldActivityCloudStorageList.this);
					isRefresh = false;
					mPullToRefreshLayout.loadmoreFinish(0, McldActivityCloudStorageList.this);
					isLoadmore = false;
				}
			}else{
				dismissProgressDialog();
				if (isRefresh) {
					mPullToRefreshLayout.refreshFinish(1,
							McldActivityCloudStorageList.this);
					isRefresh = false;
					memoCopies();
				} else {
					if (isLoadmore) {
						mPullToRefreshLayout.loadmoreFinish(1,
								McldActivityCloudStorageList.this);
						isLoadmore = false;
						memoCopies();
					}else{
						showToast(ErrorCode.getErrorInfo(McldActivityCloudStorageList.this,
								ret_vbox_get.result));
					}

				}
			}
		}

	};

	/** Runs the ThreadManageData one at a time, in the order they come: they all rebuild the same lists. */
	private static final ExecutorService mDataWorker = Executors.newSingleThreadExecutor();

	/**
	 * Runs only on mDataWorker, never as its own thread; super.run does nothing because no
	 * Runnable was given. With new segments it rebuilds the day's lists and replays the type
	 * filter, and without them it reapplies the last radio choice. Either way it builds
	 * header-tagged grid items and hands them to the UI thread.
	 */
	public class ThreadManageData extends Thread {
		@Override
		public void run() {
			super.run();
			if (temp_segs != null) {
				spliced_data_onehour.clear();
				spliced_data_fiveminiute.clear();
				spliced_data_today.clear();
				spliced_data_halfhour.clear();
				data_temp.clear();
				temp_primal_data_today.clear();
				event_data_shortest.clear();
				event_data_pic.clear();

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
				for (int i = 0; i < temp_segs.length; i++) {
					// Keeps segments that start inside the day and end by day + 8 ms, so clips
					// crossing midnight are dropped. With day start M, a clip from M + 86,399,000
					// to M + 86,401,000 ends past M + 86,400,008 and is excluded. Kept clips are
					// also appended to the player's shared list.
					if (temp_segs[i].start_time >= mStartTime
							&& temp_segs[i].start_time < mStartTime + DAYTOMILL
							&& temp_segs[i].end_time > mStartTime
							&& temp_segs[i].end_time <= mStartTime + DAYTOMILL + 8) {
						temp_primal_data_today.add(temp_segs[i]);
						if (McldActivityCloudStoragePlay.temp_today == null) {
							McldActivityCloudStoragePlay.temp_today = new ArrayList<mcld_cls_segs>();
						}
						McldActivityCloudStoragePlay.temp_today.add(temp_segs[i]);
					}
				}
				// Event records (flag != 0) are copied into the picture list, and those with
				// length and flag != 2 also go into the event-video list. Zero-length or flag 2
				// entries are then removed from the primal list so merges see only playable video.
				if (temp_primal_data_today.size() != 0) {
					int len = temp_primal_data_today.size();
					mcld_cls_segs dest = new mcld_cls_segs();
					mcld_cls_segs dest2 = new mcld_cls_segs();
					for (int h = 0; h < len; h++) {
						mcld_cls_segs var = temp_primal_data_today.get(h);
						if (var.flag != 0) {
							 dest = new mcld_cls_segs();
							segsCopy(var, dest);
							event_data_pic.add(dest);
							event_data_pic_total.add(dest);
							if (var.end_time != var.start_time
									&& var.flag!=2) {
								 dest2 = new mcld_cls_segs();
								segsCopy(var, dest2);
								event_data_shortest.add(dest2);
								event_data_shortest_total.add(dest2);
							}
							if(var.end_time == var.start_time
									|| var.flag == 2){
								temp_primal_data_today.remove(var);
								// After a removal the next element has shifted into index h, so h
								// and len both step back by one. With four entries and a removal
								// at index 1, the loop re-reads index 1 and stops at the new
								// length of 3.
								h--;
								len--;
							}
						} else {
							if (var.end_time != var.start_time && var.flag!=2) {
								 dest2 = new mcld_cls_segs();
								segsCopy(var, dest2);
								temp_primal_video_all.add(dest2);
							}
						}
					}

					// Only the active window is merged here; classification builds the one-hour
					// and five-minute merges when those buttons are chosen.
					if (SPLICEMILL == HOURTOMILL) {
						mSpliceVideo(1);
					} else if (SPLICEMILL == HHOURTOMILL) {
						mSpliceVideo(2);
						MLog.e("mBoxVideoStickyGridAdapter", "HHOURTOMILL ");
					} else if (SPLICEMILL == FIVEMINIUTETOMILL) {
						mSpliceVideo(3);
					}

					if (mDateCurrentTemp != null) {
						mDateCurrent = mDateCurrentTemp;
						mDateCurrentTemp = null;
					} else {
						Date dateTime = new Date(mStartTime);
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
						int mYear = Integer.parseInt(formatter.format(dateTime));
						formatter = new SimpleDateFormat("MM");
						int mMonth = Integer.parseInt(formatter.format(dateTime));
						formatter = new SimpleDateFormat("dd");
						int mDay = Integer.parseInt(formatter.format(dateTime));

						mDateCurrent = mYear + "/" + mMonth + "/" + mDay
								+ " ";
					}
				}
				temp_segs = null;
				isPressed = false;
				// 模拟点击数据显示状
				if(mRadioButtonFAll.isChecked()){
					classification(segmentText2, MResource.getViewIdByName(
							McldActivityCloudStorageList.this, "button_f_all"));
				}else if (mRadioButtonPic.isChecked()) {
					classification(segmentText2,
							MResource.getViewIdByName(
									McldActivityCloudStorageList.this,
									"button_pic"));
				} else if (mRadioButtonVideo.isChecked()) {
					classification(segmentText2, MResource.getViewIdByName(
							McldActivityCloudStorageList.this, "button_video"));
				}
			}else{
				// 删除后操作部分
				if(isDeleted){
					// After deletions the derived lists are rebuilt from the trimmed primal data
					// before the filter is reapplied.
					reSplicePrimalData();
					isDeleted = false;
				}

				// mGroup and mCheckedId hold the last choice made in onCheckedChanged.
				// spliced_data_today is emptied here and refilled by classification.
				spliced_data_today.clear();
				classification(mGroup, mCheckedId);
			}

				MLog.e("runOnUiThread", "spliced_data_today.size()－1 is " + spliced_data_today.size());

			if (oldSize != spliced_data_today.size()) {
				oldSize = spliced_data_today.size();
			}

			//添加时间日期分隔线
			Collections.sort(spliced_data_today, new MillComparator(false));

			nonHeaderIdList.clear();
			for (int i = 0; i < spliced_data_today.size(); i++) {
				calendar2.setTimeInMillis(spliced_data_today.get(i).start_time);
				// Entries whose end equals their start get no grid cell.
				if (spliced_data_today.get(i).end_time != spliced_data_today.get(i).start_time) {
					mGridItem = new GridItem(spliced_data_today.get(i), mSimpleDateFormat.format(calendar2.getTime()));
					nonHeaderIdList.add(mGridItem);
				}
			}
			MLog.e("runOnUiThread", "spliced_data_today.size()0 is " + spliced_data_today.size());

			// The adapter gets a copy: the next run clears and refills nonHeaderIdList.
			final List<GridItem> shown = generateHeaderId(new ArrayList<GridItem>(nonHeaderIdList));
			MLog.e("runOnUiThread", "spliced_data_today.size()2 is " + hasHeaderIdList.size());
			// Adapter and layout changes happen on the UI thread. The pull layout gets the current
			// day's position, and both refresh and load-more indicators are finished as
			// successful.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					emptyHistoryLayout(spliced_data_today.size());
					MLog.e("runOnUiThread", "spliced_data_today.size()1 is " + spliced_data_today.size());
					mBoxVideoStickyGridAdapter.refreshListViewWithGridItem(shown);
					dismissProgressDialog();
					if (mDatesExist != null) {
						mPullToRefreshLayout.setIndexAndDatesExist(
								startTimeIndex, mDatesExist.length);
					}
					if (mBoxVideoStickyGridAdapter.hasHeaderIdList.size() < 1) {
						emptyHistoryLayout(spliced_data_today.size());
					} else {
						emptyHistoryLayout(1);
					}

					mPullToRefreshLayout.refreshFinish(0, McldActivityCloudStorageList.this);
					isRefresh = false;
					mPullToRefreshLayout.loadmoreFinish(0,
							McldActivityCloudStorageList.this);
					isLoadmore = false;
				}
			});
		}
	}


	/**
	 * Removes the first occurrence of the index recorded by the last getSegs, so a failed day does
	 * not count as loaded.
	 */
	public void memoCopies() {
		for (int i = 0; i < IndexIngList.size(); i++) {
			if (memoInedx == IndexIngList.get(i)) {
				IndexIngList.remove(i);
				break;
			}
		}
	}

	/**
	 * Merges consecutive primal segments in list order; no sorting is done here. A new item starts
	 * when the gap since the current end exceeds 8000 ms or the span from the current start would
	 * exceed the window. With a 30-minute window, 10:00–10:10, 10:10:05–10:20 and 10:25–10:28
	 * become 10:00–10:20 (5 s gap) and 10:25–10:28 (5 min gap). flag selects the window: 1 is one
	 * hour, 2 half an hour, 3 five minutes.
	 */
	private void mSpliceVideo(int flag) {
		List<mcld_cls_segs> temp_data_splice = new ArrayList<mcld_cls_segs>();

		long tempTime = 0;
		if (flag == 1) {
			tempTime = HOURTOMILL;
		} else if (flag == 2) {
			tempTime = HHOURTOMILL;
		} else if (flag == 3) {
			tempTime = FIVEMINIUTETOMILL;
		}

		mcld_cls_segs temp_pre_data = new mcld_cls_segs();


		if(temp_primal_data_today.size()>0){
			segsCopy(temp_primal_data_today.get(0), temp_pre_data);
			temp_pre_data.flags = new ArrayList<Integer>();
			temp_pre_data.flags.add(temp_primal_data_today.get(0).flag);
			long mTotalTime;
			MLog.e("temp_primal_data_today", "temp_primal_data_today is " + temp_primal_data_today.size());
			for (int i = 1; i < temp_primal_data_today.size(); i++) {
				mTotalTime = temp_primal_data_today.get(i).end_time - temp_pre_data.start_time;

				if (((temp_primal_data_today.get(i).start_time - temp_pre_data.end_time) > 8000) || mTotalTime > tempTime) {
					mcld_cls_segs temp = new mcld_cls_segs();

					temp_pre_data.flags = new ArrayList<Integer>();
					temp_pre_data.flags.add(temp_primal_data_today.get(i).flag);

					segsCopy(temp_pre_data, temp);
					temp_data_splice.add(temp);
					segsCopy(temp_primal_data_today.get(i), temp_pre_data);
				} else {
					temp_pre_data.end_time = temp_primal_data_today.get(i).end_time;
					// 标记拼接了哪些flag
					if (temp_primal_data_today.get(i).flag != 0) {
						temp_pre_data.flags = new ArrayList<Integer>();
						if (!temp_pre_data.flags.contains(temp_primal_data_today.get(i).flag)) {
						}
						temp_pre_data.flags.add(temp_primal_data_today.get(i).flag);
					}
				}
			}


			// Appends the last open item, which the loop only closes when a later segment breaks
			// it.
			if (temp_pre_data != null && temp_pre_data.end_time != 0) {
				mcld_cls_segs temp = new mcld_cls_segs();
				segsCopy(temp_pre_data, temp);
				temp_data_splice.add(temp);
			}

			MLog.e("temp_data_splice", "temp_data_splice is " + temp_data_splice.size());
			// Results replace the per-window list and are appended to its _total list, all marked
			// as video so the grid and player treat them as clips.
			if (flag == 1) {
				spliced_data_onehour.clear();
				for (mcld_cls_segs var : temp_data_splice) {
					var.isVideo = true;
					spliced_data_onehour.add(var);
					spliced_data_onehour_total.add(var);
				}
			} else if (flag == 2) {
				spliced_data_halfhour.clear();
				for (mcld_cls_segs var : temp_data_splice) {
					var.isVideo = true;
					spliced_data_halfhour.add(var);
					spliced_data_halfhour_total.add(var);
				}
			} else if (flag == 3) {
				spliced_data_fiveminiute.clear();
				for (mcld_cls_segs var : temp_data_splice) {
					var.isVideo = true;
					spliced_data_fiveminiute.add(var);
					spliced_data_fiveminiute_total.add(var);
				}
			}
			temp_data_splice.clear();
		}

	}



	/**
	 * Copies only ids, times and flag; isVideo, position, isChecked and flags keep the
	 * destination's values.
	 */
	public void segsCopy(mcld_cls_segs src, mcld_cls_segs dest) {
		dest.cluster_id = src.cluster_id;
		dest.seg_id = src.seg_id;
		dest.end_time = src.end_time;
		dest.node_id = src.node_id;
		dest.start_time = src.start_time;
		dest.flag = src.flag;
	}

	/** Clears the lists the grid shows on the UI thread: at once there, posted from ThreadManageData. */
	public void clearAdapterList() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mBoxVideoStickyGridAdapter.nonHeaderIdList != null) {
					mBoxVideoStickyGridAdapter.nonHeaderIdList.clear();
				}
				if (mBoxVideoStickyGridAdapter.hasHeaderIdList != null) {
					mBoxVideoStickyGridAdapter.hasHeaderIdList.clear();
				}
			}
		});
	}

	//对数据结构内容进行处理
	public void clearList() {
		clearAdapterList();
		if(IndexIngList != null){
			IndexIngList.clear();
		}
		if(spliced_data_onehour_total != null){
			spliced_data_onehour_total.clear();
		}
		if(spliced_data_halfhour_total != null){
			spliced_data_halfhour_total.clear();
		}
		if(spliced_data_fiveminiute_total != null){
			spliced_data_fiveminiute_total.clear();
		}
		if(event_spliced_data_onehour_total != null){
			event_spliced_data_onehour_total.clear();
		}
		if(event_spliced_data_halfhour_total != null){
			event_spliced_data_halfhour_total.clear();
		}
		if(event_spliced_data_fiveminiute_total != null){
			event_spliced_data_fiveminiute_total.clear();
		}
		if(event_data_shortest_total != null){
			event_data_shortest_total.clear();
		}
		if(event_data_pic_total != null){
			event_data_pic_total.clear();
		}
	}

	// 时间选择
	public void mCanlendarData() {
		if (mStyleVimtag) {

			if (mPopupWindow != null && mIsShowing) {
				mPopupWindow.dismiss();
				mIsShowing = false;
			} else {
				mPopupWindow = new CalendarPopupWindow(
						McldActivityCloudStorageList.this, mDatesExist,
						mStartTime);
				mPopupWindow
						.setOnCalendarSettingsClickListener(mOnCalendarSettingsClickListener);
				mPopupWindow.showAsDropDown(mTempTopLayout, 0, -8);
				mPopupWindow.update();
				mPopupWindow.mShowing = true;
				mIsShowing = true;
			}
		} else {
			MLog.i("mCanlendarData");
			showDialog(DATEPICKERDIALOG);
		}
	}

	// 显示或隐藏筛选栏
	public void mDateData() {
		// 每次按钮点击后，检测日历PopupWindow是否显示，显示则隐藏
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
	 * 刷新和加载时使用
	 */
	public void clearIpc() {
		if (mRadioBtnPicState) {
			if ((IndexIngList.size()) < mDatesExist.length) {
				clearAdapterList();
			}
		}
	}

	/**
	 * 页面刷新时使用
	 */
	public void restorenitial() {
		dateTag = 0;
		pullUpindex = -1;
		pullInedx = -1;
	}

	/**
	 * dateTag is 0 normally, 1 for a picked day above the first entry and 2 for one below the
	 * last; pullInedx and pullUpindex are the neighbours getSegs found, or -1 when none.
	 */
	private int dateTag = 0;
	private int pullInedx = -1;
	private int clickInedx = -1;
	private int pullUpindex = -1;
	private int memoInedx = -1;
	private int memoInfoList = 0;

	/**
	 * Builds the date picker seeded with today. The month is raised by one and lowered again when
	 * passed, so the picker receives the 0-based month.
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DATEPICKERDIALOG:
				int mYear = calendar.get(Calendar.YEAR);
				int mMonth = calendar.get(Calendar.MONTH);
				if (mMonth == 12) {
					mMonth = 1;
					mYear++;
				} else {
					mMonth++;
				}
				int mDay = calendar.get(Calendar.DAY_OF_MONTH);
				dialog = new MyDatePickerDialog(this, mDateSetListener,
						mYear, mMonth - 1, mDay);
				break;
			default:
				break;
		}
		return dialog;
	}

	class MyDatePickerDialog extends DatePickerDialog {

		public MyDatePickerDialog(Context context,
								  OnDateSetListener callBack, int year, int monthOfYear,
								  int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		/**
		 * Replaces DatePickerDialog's onStop with an empty body, so the superclass's stop logic
		 * does not run when the dialog stops.
		 */
		@Override
		protected void onStop() {
		}
	}

	private Boolean isPressed = true;
	
	/**
	 * Linear search of the loaded indices for startTimeIndex.
	 */
	public Boolean isExistence(int startTimeIndex) {
		Boolean b;
		for (int i = 0; i < IndexIngList.size(); i++) {
			if (startTimeIndex == IndexIngList.get(i)) {
				b = true;
				return b;
			}
		}
		b = false;
		return b;
	}

	// 下拉刷新
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		isRefresh = true;
		if (IndexIngList.size() < 1) {
			if (mDatesExist == null) {
				// Without dates there is nothing to fetch, so the spinner is ended after a
				// 2-second delay.
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						pullToRefreshLayout
								.refreshFinish(0,
										McldActivityCloudStorageList.this);
					}
				}.sendEmptyMessageDelayed(0, 2000);
			} else {
				// A picked day above the first entry has no earlier page; a day below the last
				// entry jumps to the last entry; a day between entries jumps to the neighbour
				// found in getSegs.
				if (dateTag == 1) {
					pullToRefreshLayout.setIndexAndDatesExist(0,
							mDatesExist.length);
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							pullToRefreshLayout
									.refreshFinish(0,
											McldActivityCloudStorageList.this);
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
					if(pullInedx >= 0){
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
			if (IndexIngList.get(0) == 0) {
				startTimeIndex = 0;
			} else {
				if (isExistence(startTimeIndex)) {
					startTimeIndex = IndexIngList.get(0);
				}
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
						pullToRefreshLayout
								.refreshFinish(0,
										McldActivityCloudStorageList.this);
					}
				}.sendEmptyMessageDelayed(0, 3000);
				isRefresh = false;
			}
			pullToRefreshLayout.setIndexAndDatesExist(
					startTimeIndex, mDatesExist.length);
		}
	}

	// 上拉加载
	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		isLoadmore = true;
		if (IndexIngList.size() < 1) {
			if (mDatesExist == null) {
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						pullToRefreshLayout
								.loadmoreFinish(0,
										McldActivityCloudStorageList.this);
					}
				}.sendEmptyMessageDelayed(0, 2000);
			} else {
				// Mirrors onRefresh: a day below the last entry has nothing further, a day above
				// the first entry jumps to entry 0, and a day between entries jumps to the
				// pullUpindex neighbour.
				if (dateTag == 2) {
					pullToRefreshLayout.setIndexAndDatesExist(
							mDatesExist.length - 1, mDatesExist.length);
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							pullToRefreshLayout
									.loadmoreFinish(0,
											McldActivityCloudStorageList.this);
						}
					}.sendEmptyMessageDelayed(0, 2000);
				} else if (dateTag == 1) {
					mStartTime = mDatesExist[0];
					clearIpc();
					getSegs();
					restorenitial();
				} else {
					if(pullUpindex >= 0){
						mStartTime = mDatesExist[pullUpindex];
					}

					clearIpc();
					getSegs();
					pullToRefreshLayout.setIndexAndDatesExist(
							startTimeIndex, mDatesExist.length);
					restorenitial();
				}
			}
		} else {
			if (IndexIngList.get(IndexIngList.size() - 1) == mDatesExist.length - 1) {
				startTimeIndex = mDatesExist.length - 1;
			} else {
				if (isExistence(startTimeIndex)) {
					startTimeIndex = IndexIngList.get(IndexIngList
							.size() - 1);
				}
			}

			if ((startTimeIndex + 1) <= mDatesExist.length - 1) {
				mStartTime = mDatesExist[startTimeIndex + 1];
				clearIpc();
				getSegs();
			}else{
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						pullToRefreshLayout
								.loadmoreFinish(0,
										McldActivityCloudStorageList.this);
					}
				}.sendEmptyMessageDelayed(0, 3000);
			}

			pullToRefreshLayout.setIndexAndDatesExist(
					startTimeIndex, mDatesExist.length);
		}
	}

	/**
	 * Items with the same date string share a header id, numbered from 1 in first-seen order:
	 * dates X, X, Y give 1, 1, 2. The given list becomes hasHeaderIdList and is returned.
	 */
	private List<GridItem> generateHeaderId(List<GridItem> nonHeaderIdList) {
		final Map<String, Integer> mHeaderIdMap = new HashMap<String, Integer>();
		int mHeaderId = 1;
		for (int i = 0; i < nonHeaderIdList.size(); i++) {
			mGridItem = nonHeaderIdList.get(i);
			String ymd = mGridItem.getTime();
			if (!mHeaderIdMap.containsKey(ymd)) {
				mGridItem.setHeaderId(mHeaderId);
				mHeaderIdMap.put(ymd, mHeaderId);
				mHeaderId++;
			} else {
				mGridItem.setHeaderId(mHeaderIdMap.get(ymd));
			}
		}

		hasHeaderIdList = nonHeaderIdList;
		MLog.e("runOnUiThread", "hasHeaderIdList size is " + hasHeaderIdList.size());
		return hasHeaderIdList;
	}

	/**
	 * Same header numbering for GridItemOld, using a ListIterator and keeping the result in
	 * hasHeaderIdListOld.
	 */
	private List<GridItemOld> generateHeaderIdOld(List<GridItemOld> nonHeaderIdListOld2) {
		final Map<String, Integer> mHeaderIdMap = new HashMap<String, Integer>();
		List<GridItemOld> nonHeaderIdListOld = nonHeaderIdListOld2;
		int mHeaderId = 1;
		ListIterator<GridItemOld> it = nonHeaderIdListOld.listIterator();
		while (it.hasNext()) {
			GridItemOld mGridItemOld = it.next();// 每次循环前要调用 it.next()一次;
			String ymd = mGridItemOld.getTime();
			if (!mHeaderIdMap.containsKey(ymd)) {
				mGridItemOld.setHeaderId(mHeaderId);
				mHeaderIdMap.put(ymd, mHeaderId);
				mHeaderId++;
			} else {
				mGridItemOld.setHeaderId(mHeaderIdMap.get(ymd));
			}
		}
		hasHeaderIdListOld = nonHeaderIdListOld;
		return nonHeaderIdListOld;
	}

	private List<GridItemOld> hasHeaderIdListOld;


	/**
	 * Adjusts the other filter controls for a choice before the reload. When it checks the
	 * half-hour button itself, isClick is set false first so the onCheckedChanged fired by that
	 * setChecked is swallowed and only one reload runs. The flag is not cleared when the button is
	 * already checked, because then no callback fires.
	 */
	private void setViews(RadioGroup group, int checkedId) {
		if (group == segmentText) {// event / all
			if (checkedId == MResource.getViewIdByName(this, "button_event")) {
				if (!mRadioButtonPic.isChecked()) {
					mRadioButtonShortest.setVisibility(View.VISIBLE);
				}
			} else if (checkedId == MResource.getViewIdByName(this, "button_all")) {

				if (!mRadioButtonPic.isChecked()) {
					mRadioButtonShortest.setVisibility(View.GONE);
					if (mRadioButtonShortest.isChecked()) {
						isClick = false;
						mRadioButtonHHour.setChecked(true);
					}
				}
			}
		} else if (group == segmentText2) {// video type
			if (checkedId == MResource.getViewIdByName(this, "button_pic")) {
				mFilterVideo.setVisibility(View.GONE);
			} else if (checkedId == MResource.getViewIdByName(this, "button_video")) {
				if (!mRadioButtonHHour.isChecked()) {
					isClick = false;
				}
				mRadioButtonHHour.setChecked(true);
			} else if (checkedId == MResource.getViewIdByName(this, "button_f_all")) {
				if (!mRadioButtonHHour.isChecked()) {
					isClick = false;
				}
				mRadioButtonHHour.setChecked(true);
			}
		} else if (group == segmentText3) {
			if (checkedId == MResource.getViewIdByName(this, "button_hour")) {
			}
		}
	}

	private Boolean isClick = true;

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (!isClick) {
			isClick = true;
		} else {
			mGroup = group;
			mCheckedId = checkedId;
			setViews(group, mCheckedId);
			displayProgressDialog();
			ThreadManageData threadManageData = new ThreadManageData();
			mDataWorker.execute(threadManageData);
		}
	}

	/**
	 * Appends the entries for the chosen button to spliced_data_today, which the caller has
	 * emptied, then empties the adapter's lists. Event filters show merged clips of the active
	 * window that contain events, or raw events in picture mode; the all filter shows merged
	 * video. The all-types button adds the event records, and the time-length buttons set
	 * SPLICEMILL, building the one-hour or five-minute merges when they do not exist yet.
	 */
	private void classification(RadioGroup group, int checkedId) {
		MLog.e("classification", "group IS " + group);
		MLog.e("classification", "checkedId IS " + checkedId);
		if (group == segmentText) {// event / all
			if (checkedId == MResource.getViewIdByName(this, "button_event")) {
				mRadioBtnEventState = true;
				if (mRadioButtonPic.isChecked()) {
					// In picture mode the event filter shows every event record with nonzero
					// length, flag 2 included.
					event_data_shortest.clear();
					for (mcld_cls_segs var : temp_primal_data_today) {
						if (var.flag != 0&& var.end_time != var.start_time) {
							mcld_cls_segs dest2 = new mcld_cls_segs();
							segsCopy(var, dest2);
							event_data_shortest.add(dest2);
							event_data_shortest_total.add(dest2);
						}
					}
					spliced_data_today.addAll(event_data_shortest);
				} else {
					if (event_data_shortest.size() == 0) {
						for (mcld_cls_segs var : temp_primal_data_today) {
							if (var.flag != 0 && var.end_time != var.start_time && var.flag!=2) {
								mcld_cls_segs dest2 = new mcld_cls_segs();
								segsCopy(var, dest2);
								dest2.isVideo = true;
								event_data_shortest.add(dest2);
								event_data_shortest_total.add(dest2);
							}
						}
					}

					if (event_spliced_data_halfhour_total.size() == 0) {
						findEventSegs(2);
					}

					if (SPLICEMILL == HOURTOMILL) {
						spliced_data_today.addAll(event_spliced_data_onehour_total);
					} else if (SPLICEMILL == HHOURTOMILL) {
						spliced_data_today.addAll(event_spliced_data_halfhour_total);
					} else if (SPLICEMILL == FIVEMINIUTETOMILL) {
						spliced_data_today.addAll(event_spliced_data_fiveminiute_total);
					} else {
						spliced_data_today.addAll(event_data_shortest_total);
					}

					if (mRadioButtonFAll.isChecked()) {
						if (event_data_shortest.size() == 0) {
							for (mcld_cls_segs var : temp_primal_data_today) {
								if (var.flag > 0 && var.flag!=2
										&& var.end_time != var.start_time) {
									mcld_cls_segs dest2 = new mcld_cls_segs();
									segsCopy(var, dest2);
									event_data_shortest.add(dest2);
									event_data_shortest_total.add(dest2);
								}
							}
						}

						spliced_data_today.addAll(event_data_shortest);
					}
				}
			} else if (checkedId == MResource.getViewIdByName(this, "button_all")) {
				mRadioBtnEventState = false;
				if (mRadioButtonPic.isChecked()) {
					MLog.e("SPLICEMILL", "SPLICEMILL0 is " + SPLICEMILL);
					if (event_data_pic.size() == 0) {
						event_data_shortest.clear();
						for (mcld_cls_segs var : temp_primal_data_today) {
							if (var.flag != 0) {
								mcld_cls_segs dest = new mcld_cls_segs();
								segsCopy(var, dest);
								event_data_pic.add(dest);
								event_data_pic_total.add(dest);

								if (var.end_time != var.start_time && var.flag!=2) {
									mcld_cls_segs dest2 = new mcld_cls_segs();
									segsCopy(var, dest2);
									event_data_shortest.add(dest2);
									event_data_shortest_total.add(dest2);
								}
							}
						}
					}
					spliced_data_today.addAll(event_data_pic_total);
				} else {
					if (!mRadioButtonShortest.isChecked()) {
						if (SPLICEMILL == HOURTOMILL) {
							spliced_data_today.addAll(spliced_data_onehour_total);
						} else if (SPLICEMILL == HHOURTOMILL) {
							MLog.e("SPLICEMILL", "SPLICEMILL is " + spliced_data_halfhour_total.size());
							spliced_data_today.addAll(spliced_data_halfhour_total);
						} else if (SPLICEMILL == FIVEMINIUTETOMILL) {
							spliced_data_today.addAll(spliced_data_fiveminiute_total);
						} else {
							spliced_data_today.addAll(spliced_data_halfhour_total);
						}
					}
					if (mRadioButtonFAll.isChecked()) {
						if (event_data_pic.size() == 0) {
							event_data_shortest.clear();
							for (mcld_cls_segs var : temp_primal_data_today) {
								if (var.flag != 0) {
									mcld_cls_segs dest = new mcld_cls_segs();
									segsCopy(var, dest);
									event_data_pic.add(dest);
									event_data_pic_total.add(dest);
									if (var.end_time != var.start_time && var.flag!=2)  {
										mcld_cls_segs dest2 = new mcld_cls_segs();
										segsCopy(var, dest2);
										event_data_shortest.add(dest2);
										event_data_shortest_total.add(dest2);
									}
								}
							}
						}
						spliced_data_today.addAll(event_data_pic_total);
					}
				}
			}
			clearAdapterList();
		} else if (group == segmentText2) {// video type
			if (checkedId == MResource.getViewIdByName(this, "button_pic")) {
				mRadioBtnPicState = true;
				mRadioBtnAllState = false;
				if (event_data_pic.size() == 0) {
					for (mcld_cls_segs var : temp_primal_data_today) {
						if (var.flag != 0) {
							mcld_cls_segs dest = new mcld_cls_segs();
							segsCopy(var, dest);
							event_data_pic.add(dest);
							event_data_pic_total.add(dest);
						}
					}
				}
				spliced_data_today.addAll(event_data_pic_total);
			} else if (checkedId == MResource.getViewIdByName(this, "button_video")) {
				mRadioBtnPicState = false;
				mRadioBtnAllState = false;
				if (mRadioButtonEvent.isChecked()) {
					if (event_data_shortest.size() != 0 && event_spliced_data_halfhour_total.size() == 0) {
						findEventSegs(2);
					}
					spliced_data_today.addAll(event_spliced_data_halfhour_total);
				} else {
					MLog.e("runOnUiThread", "spliced_data_halfhour_total.size is " + spliced_data_halfhour_total.size());
					spliced_data_today.addAll(spliced_data_halfhour_total);
				}
			} else if (checkedId == MResource.getViewIdByName(this, "button_f_all")) {
				mRadioBtnPicState = false;
				mRadioBtnAllState = true;
				if (event_data_pic.size() == 0) {
					event_data_shortest.clear();
					for (mcld_cls_segs var : temp_primal_data_today) {
						if (var.flag != 0) {
							mcld_cls_segs dest = new mcld_cls_segs();
							segsCopy(var, dest);
							event_data_pic.add(dest);
							event_data_pic_total.add(dest);
							if (var.end_time != var.start_time && var.flag!=2) {
								mcld_cls_segs dest2 = new mcld_cls_segs();
								segsCopy(var, dest2);
								event_data_shortest.add(dest2);
								event_data_shortest_total.add(dest2);
							}
						}
					}
				}
				spliced_data_today.addAll(event_data_pic_total);
				if (mRadioButtonEvent.isChecked()) {
					if (event_data_shortest.size() != 0 && event_spliced_data_halfhour_total.size() == 0) {
						findEventSegs(2);
					}
					spliced_data_today.addAll(event_spliced_data_halfhour_total);
				} else {
					spliced_data_today.addAll(spliced_data_halfhour_total);
				}
			}
			clearAdapterList();
		} else if (group == segmentText3) {// time length
			if (checkedId == MResource.getViewIdByName(this, "button_hour")) {
				SPLICEMILL = HOURTOMILL;
				if (mRadioButtonEvent.isChecked()) {
					// The one-hour lists are derived from the half-hour data only when the
					// half-hour lists exist and the one-hour ones are still empty, so repeated
					// taps do not append twice.
					if (event_spliced_data_halfhour.size() != 0 && event_spliced_data_onehour.size() == 0 && event_spliced_data_onehour_total.size() == 0) {
						if (spliced_data_halfhour.size() != 0 && spliced_data_onehour.size() == 0) {
							mSpliceVideo(1);
						}

						findEventSegs(1);
					}
					mDataCopy(event_spliced_data_onehour_total, spliced_data_today);
				} else {
					if (spliced_data_halfhour.size() != 0
							&& spliced_data_onehour.size() == 0) {
						mSpliceVideo(1);
					}
					spliced_data_today.addAll(spliced_data_onehour_total);
				}

				if (mRadioButtonFAll.isChecked()) {
					if (event_data_pic.size() == 0) {
						event_data_shortest.clear();
						for (mcld_cls_segs var : temp_primal_data_today) {
							if (var.flag != 0) {
								mcld_cls_segs dest = new mcld_cls_segs();
								segsCopy(var, dest);
								event_data_pic.add(dest);
								event_data_pic_total.add(dest);
								if (var.end_time != var.start_time && var.flag!=2) {
									mcld_cls_segs dest2 = new mcld_cls_segs();
									segsCopy(var, dest2);
									event_data_shortest.add(dest2);
									event_data_shortest_total.add(dest2);
								}
							}
						}
					}
					spliced_data_today.addAll(event_data_pic_total);
				}
			} else if (checkedId == MResource.getViewIdByName(this, "button_hhour")) {
				SPLICEMILL = HHOURTOMILL;
				if (mRadioButtonEvent.isChecked()) {
					mDataCopy(event_spliced_data_halfhour_total, spliced_data_today);
				} else {
					spliced_data_today.addAll(spliced_data_halfhour_total);
				}

				if (mRadioButtonFAll.isChecked()) {
					if (event_data_pic.size() == 0) {
						for (mcld_cls_segs var : temp_primal_data_today) {
							if (var.flag != 0) {
								mcld_cls_segs dest = new mcld_cls_segs();
								segsCopy(var, dest);
								event_data_pic.add(dest);
								event_data_pic_total.add(dest);
								if (var.end_time != var.start_time && var.flag!=2) {
									mcld_cls_segs dest2 = new mcld_cls_segs();
									segsCopy(var, dest2);
									event_data_shortest.add(dest2);
									event_data_shortest_total.add(dest2);
								}
							}
						}
					}
					spliced_data_today.addAll(event_data_pic_total);
				}
			} else if (checkedId == MResource.getViewIdByName(this, "button_fiveminiute")) {
				SPLICEMILL = FIVEMINIUTETOMILL;
				if (mRadioButtonEvent.isChecked()) {
					if (event_spliced_data_halfhour.size() != 0 && event_spliced_data_fiveminiute_total.size() == 0) {
						if (spliced_data_halfhour.size() != 0 && spliced_data_fiveminiute.size() == 0) {
							mSpliceVideo(3);
						}

						findEventSegs(3);
					}
					mDataCopy(event_spliced_data_fiveminiute_total, spliced_data_today);
				} else {
					if (spliced_data_halfhour.size() != 0 && spliced_data_fiveminiute.size() == 0) {
						mSpliceVideo(3);
					}
					spliced_data_today.addAll(spliced_data_fiveminiute_total);
				}

				if (mRadioButtonFAll.isChecked()) {
					if (event_data_pic.size() == 0) {
						for (mcld_cls_segs var : temp_primal_data_today) {
							if (var.flag != 0) {
								mcld_cls_segs dest = new mcld_cls_segs();
								segsCopy(var, dest);
								event_data_pic.add(dest);
								event_data_pic_total.add(dest);
								if (var.end_time != var.start_time && var.flag!=2) {
									mcld_cls_segs dest2 = new mcld_cls_segs();
									segsCopy(var, dest2);
									event_data_shortest.add(dest2);
									event_data_shortest_total.add(dest2);
								}
							}
						}
					}
					spliced_data_today.addAll(event_data_pic_total);
				}
			} else if (checkedId == MResource.getViewIdByName(this, "button_shortest")) {
				// Shortest shows raw event clips, each marked as video, without any merging; the
				// merge window is left at half an hour.
				SPLICEMILL = HHOURTOMILL;
				if (mRadioButtonEvent.isChecked()) {
					if (event_data_shortest.size() == 0) {
						for (mcld_cls_segs var : temp_primal_data_today) {
							if (var.flag != 0 && var.end_time != var.start_time && var.flag!=2) {
								mcld_cls_segs dest2 = new mcld_cls_segs();
								segsCopy(var, dest2);
								dest2.isVideo = true;
								event_data_shortest.add(dest2);
								event_data_shortest_total.add(dest2);
							}
						}
					} else {
						for (mcld_cls_segs var : event_data_shortest_total) {
							var.isVideo = true;
						}
					}
					spliced_data_today.addAll(event_data_shortest_total);

					if (mRadioButtonFAll.isChecked()) {
						if (event_data_pic.size() == 0) {
							for (mcld_cls_segs var : temp_primal_data_today) {
								if (var.flag != 0 ) {
									mcld_cls_segs dest = new mcld_cls_segs();
									segsCopy(var, dest);
									event_data_pic.add(dest);
									event_data_pic_total.add(dest);
								}
							}
						}
						spliced_data_today.addAll(event_data_pic_total);
					}
				}
			}
			clearAdapterList();
		}
	}

	@Override
	public Boolean onkeydown() {
		Boolean b = false;
		if (isSelectDelete) {
			cancleDelete = true;
			isShowDelete = false;
			txt_cancle.setVisibility(View.GONE);
			button_delete.setVisibility(View.VISIBLE);
			pop_layout.setVisibility(View.GONE);
			mBoxVideoStickyGridAdapter.setIsShowDelete(false);
			b = true;
		}
		return b;
	}

	/**
	 * Bubble sort of spliced_data_today by ascending start_time, done in place.
	 */
	public void SequenceList() {
		for (int i = 0; i < spliced_data_today.size(); i++) {
			for (int j = 0; j < (spliced_data_today.size() - 1 - i); j++) {
				mcld_cls_segs temp_sega = spliced_data_today.get(j);
				mcld_cls_segs temp_segb = spliced_data_today.get(j + 1);
				if (temp_sega.start_time > (temp_segb.start_time)) {
					spliced_data_today.set(j, temp_segb);
					spliced_data_today.set(j + 1, temp_sega);
				}
			}
		}

	}

	/**
	 * Appends the same objects to the target, not copies, so later isVideo or isChecked changes
	 * show in both lists.
	 */
	private void mDataCopy(List<mcld_cls_segs> from, List<mcld_cls_segs> to) {
		for (mcld_cls_segs var : from) {
			to.add(var);
		}
	}

	/**
	 * Empties and releases the player's shared segment list, which this screen filled, before the
	 * activity is destroyed.
	 */
	@Override
	public void onDestroy() {
		if(McldActivityCloudStoragePlay.temp_today!=null){
			McldActivityCloudStoragePlay.temp_today.clear();
		}
		McldActivityCloudStoragePlay.temp_today = null;
		super.onDestroy();
	}

}
