package com.fenletro.cloud.activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.fenletro.cloud.AppLogCollect;
import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.adapter.BoxVideoStickyGridAdapter;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.GridItem;
import com.fenletro.cloud.bean.mcld.mcld_cls_segs;
import com.fenletro.cloud.bean.mcld.mcld_ret_box_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_playback;
import com.fenletro.cloud.bean.mcld.mcld_ret_vbox_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_vbox_playback;
import com.fenletro.cloud.custom.view.CommonRadioGroup;
import com.fenletro.cloud.custom.view.MyVideoView;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.PullToRefreshLayout;
import com.fenletro.media.MediaEngine;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import com.fenletro.cloud.bean.mcld.mcld_cls_date_infos;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sd_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_pic_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_sd_get;
import com.fenletro.cloud.custom.view.CustomSeekBar;
import com.fenletro.cloud.custom.view.bm.PhotoView;
import com.fenletro.cloud.custom.view.popup.CalendarPopupWindow;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.DateComparator;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.StickyGridHeadersGridView;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.cloud.utils.Utils;
import java.util.Collections;
import java.util.Iterator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.bean.McldLocalVideo;
import com.fenletro.cloud.bean.mcld.mcld_ctx_box_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_log_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_vbox_set;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.custom.view.AppMsg;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.YMDComparator;
import com.fenletro.cloud.util.FileUtils;
import com.fenletro.cloud.utils.LocalVideoUtils;
import java.io.File;
import android.view.KeyEvent;
import com.fenletro.cloud.bean.mcld.mcld_ctx_box_conf_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_box_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_vbox_get;
import com.fenletro.cloud.custom.view.ProgressItem;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.IndexComparator;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;
import android.app.Dialog;
import com.fenletro.cloud.McldCallGetPic;
import com.fenletro.cloud.bean.mcld.mcld_ret_time_get;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.ProgressBar;
import com.fenletro.cloud.bean.mcld.mcld_ctx_playback;
import com.fenletro.cloud.bean.mcld.mcld_ctx_vbox_playback;
import android.os.Environment;
import com.fenletro.cloud.bean.PlayInfo;
import com.fenletro.cloud.bean.mcld.mcld_ctx_pic_get;
import android.support.v4.view.ViewPager;
import com.fenletro.media.MediaEngineEvent;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.Comparator;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;
import com.fenletro.cloud.bean.mcld.mcld_lan_box_info;
import com.fenletro.cloud.bean.mcld.mcld_ret;
import com.fenletro.cloud.bean.mcld.mcld_ret_box_conf_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_log_set;


/**
 * history list
 *
 * 云盘历史录像
 *
 * Local and cloud video history list: loading saved recordings, reacting to page and grid
 * changes, polling download and playback progress, and a date picker.
 */
public class McldActivityHistoryList extends McldActivity implements RadioGroup.OnCheckedChangeListener,
		PullToRefreshLayout.OnRefreshListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener {
	/**
	 * Its checked id picks the source for every request and reply. Handlers cast msg.obj to the
	 * vbox reply types when it equals radioCloudStorage's id and to the box types otherwise.
	 * radioLocalFile switches playback to videoView and fills the grid from files on the phone.
	 */
	private RadioGroup radioGroupVideoType; //播放类型（云盘录像、SD录像）
	private CheckBox mCheckBoxSpeaker;
	private RadioButton radioLocalFile;
	private RadioButton radioCloudStorage;
	/**
	 * Its checked state drives playback through mOnCheckedChangeListener: checking plays or
	 * resumes current_seg, unchecking pauses. The cloud-storage branch of downloadVideo unchecks
	 * it, which pauses a running playback.
	 */
	private CheckBox mPlayVideo; //下载模式开关
	private RadioButton mRadioButtonFAll;
	private RadioButton mRadioButtonPic;
	private RadioButton mRadioButtonVideo;
	private CommonRadioGroup segmentText2;
	private PullToRefreshLayout mPullToRefreshLayout;
	/**
	 * Local midnight, in ms, of the day being shown. getSegs asks for mStartTime to mStartTime +
	 * 86400000, and mAgentSegsGetHandler keeps only pieces inside that window. It is set from
	 * mDatesExist, the calendar popup, the date picker and the pull handlers.
	 */
	long mStartTime = 0;
	private SimpleDateFormat mSimpleDateFormat;
	SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
	/**
	 * A single timer shared by every PlayTask, so those tasks run one after another on one
	 * background thread. It is created at the end of initBehindLicence, and onDestroy cancels it
	 * and drops it.
	 */
	private Timer mPlaySpeedTimer;
	private Calendar calendar2;
	private GridItem mGridItem;

	/**
	 * Days that have recordings, as local-midnight ms, built by mAgentDatesInfosHandler. getSegs
	 * and the pull handlers treat index 0 as the newest day and the last index as the oldest, so
	 * refreshing moves to a lower index and loading more moves to a higher one. It is null until
	 * the first date reply arrives.
	 */
	private long[] mDatesExist;

	/**
	 * Index in mDatesExist of the day getSegs last matched. It is passed to mPullToRefreshLayout
	 * together with the day count, so the layout knows how far it can pull.
	 */
	private int startTimeIndex = 0;

	/** 具有头标签的类别集合 */
	private List<GridItem> hasHeaderIdList;
	/** 具有头标签的类别适配器 */
	private BoxVideoStickyGridAdapter mBoxVideoStickyGridAdapter;

	/**
	 * Chunk length in ms used when merging pieces. 3600000 * 1 / 2 is 1800000, so 30-minute chunks
	 * are the default. segmentText3 switches it to 3600000, 1800000 or 300000, and
	 * mAgentSegsGetHandler maps those values to mSpliceVideo flags 1, 2 and 3.
	 */
	private long SPLICEMILL = 3600000 * 1 / 2;

	/** 从服务器返回的原始数据 */
	private List<mcld_cls_segs> temp_primal_data_today = new ArrayList<mcld_cls_segs>(); //首次打开当天录像时记录初始状态

	/** 整理后所有的数据 */
	private List<mcld_cls_segs> spliced_data_today = new ArrayList<mcld_cls_segs>();

	/** 整理后的多个半小时数据 */
	private List<mcld_cls_segs> spliced_data_halfhour = new ArrayList<mcld_cls_segs>(); //半小时拼接数据段，用于画进度条高度

	/** 整理后的多个最短时间录像 */
	private List<mcld_cls_segs> event_data_shortest = new ArrayList<mcld_cls_segs>(); //记录最短视频段(画进度条)

	/** 临时List */
	private List<mcld_cls_segs> data_temp = new ArrayList<mcld_cls_segs>(); //保存更换拼接模式择VBOX磁盘时请求断的数据或下拉刷新获得的数据
	/** 事件图片数据 */
	private List<mcld_cls_segs> event_data_pic = new ArrayList<mcld_cls_segs>(); //记录事件录像
	/** 所有1小时的数据 */
	private List<mcld_cls_segs> spliced_data_onehour_total = new ArrayList<mcld_cls_segs>(); //保存更换拼接模式择VBOX磁盘时请求断的数据或下拉刷新获得的数据

	/** 所有半小时的数据 */
	private List<mcld_cls_segs> spliced_data_halfhour_total = new ArrayList<mcld_cls_segs>(); //保存更换拼接模式择VBOX磁盘时请求断的数据或下拉刷新获得的数据
	/** 所有5分钟的数据 */
	private List<mcld_cls_segs> spliced_data_fiveminiute_total = new ArrayList<mcld_cls_segs>(); //保存更换拼接模式择VBOX磁盘时请求断的数据或下拉刷新获得的数据

	/** 所有最短时间录像 */
	private List<mcld_cls_segs> event_data_shortest_total = new ArrayList<mcld_cls_segs>(); //记录最短事件录像

	/** 所有整时录像 */
	private List<mcld_cls_segs> event_spliced_data_onehour_total = new ArrayList<mcld_cls_segs>();

	/** 所有半小时录像 */
	private List<mcld_cls_segs> event_spliced_data_halfhour_total = new ArrayList<mcld_cls_segs>();

	/** 所有5分钟的数据 */
	private List<mcld_cls_segs> event_spliced_data_fiveminiute_total = new ArrayList<mcld_cls_segs>();
	/** 所有图片数据 */
	private List<mcld_cls_segs> event_data_pic_total = new ArrayList<mcld_cls_segs>(); //保存更换拼接模式、切换VBOX磁盘、下拉刷新 获得的所有录像全集

	/** 当前播放的片段 */
	private mcld_cls_segs current_seg;

	private int flag = 0;

	/**
	 * Passed to MediaEngine.create as its position argument and written as pic.position into the
	 * playback JSON.
	 */
	private String iPosition;
	/**
	 * Parameters of the last channel opened for playback. mMediaEngineCallback sends them again as
	 * a play command once that channel reports it is linked.
	 */
	private String jsonParamsPlayBack;

	private MyVideoView videoView;
	/**
	 * Playback engine view bound in initProgressBarandAction. Its channels carry the remote
	 * stream; local files play in videoView instead.
	 */
	private MediaEngine mMediaEngine = null;
	private boolean mSpeakerOn = false;

	/**
	 * Set just before mPlayVideo is checked from code (start button, item tap), so
	 * mOnCheckedChangeListener only reveals the player instead of starting a second playback. The
	 * listener clears it.
	 */
	private boolean mStartBtnClicked = false;
	private long i = 0;

	/**
	 * Id of the open playback channel. A value above 0 means a channel exists, and channelDestroy
	 * sets it back to 0. PlayTask cancels itself when it sees 0 or less.
	 */
	private int mChannelId = 0;
	/**
	 * Set when the source changes, so the next segment reply clears every *_total list once before
	 * refilling them. Without it, days from the previous source would stay in the grid.
	 */
	private boolean isVideoTypeChange = false;

	/**
	 * Poller for the open channel. Each path that opens or closes a channel cancels it first, so
	 * only one task updates the progress at a time.
	 */
	private PlayTask mPlayTask;
	/** 播放录像 */
	Handler mAgentPlayHandler = new Handler() {
		// A null result means the URL request succeeded. The URL is wrapped into the engine's
		// JSON, any older channel and poller are dropped, a new channel opens, and a PlayTask
		// polls it every 1000 ms after a 20 ms delay. Any other result is shown as its ErrorCode
		// text. The reply type is chosen from the source checked when the reply arrives.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String ret_play_result = null;
			String ret_play_url = null;
			dismissProgressDialog();
			int id = radioGroupVideoType.getCheckedRadioButtonId();
			if (id == radioCloudStorage.getId()) {
				mcld_ret_vbox_playback ret_play = (mcld_ret_vbox_playback) msg.obj;

				ret_play_result = ret_play.result;
				ret_play_url = ret_play.url;
			} else {
				mcld_ret_playback ret_play = (mcld_ret_playback) msg.obj;

				ret_play_result = ret_play.result;
				ret_play_url = ret_play.url;
			}

			// Play-log timing. When logging is on and a record exists, the request end time and
			// the result code are stamped. The URL and its own end time are stamped only when the
			// URL is not empty.
			if (AppLogCollect.needSavePlay
					&& AppLogCollect.getInstance().playInfo != null) {
				AppLogCollect.getInstance().playInfo.durationTotalFinishReq = System
						.currentTimeMillis();

				AppLogCollect.getInstance().playInfo.playResultCode = ret_play_result;
				String url = ret_play_url;
				if (url != null && !"".equals(url)) {
					AppLogCollect.getInstance().playInfo.mediaUrl = url;
					AppLogCollect.getInstance().playInfo.durationUrlFinishReq = System
							.currentTimeMillis();
				}
			}

			if (ret_play_result == null) {
				if (AppLogCollect.needSavePlay
						&& AppLogCollect.getInstance().playInfo != null) {
					AppLogCollect.getInstance().playInfo.durationChannelBeginReq = System
							.currentTimeMillis();
				}
				
				MLog.e("ret_play.url", "ret_play.url is " + ret_play_url);
				// Builds the channel JSON. The minimum buffer comes from the app parameter
				// butter_time. Speaker mute is 0 when the stored speaker parameter is true and 1
				// when it is false, so a muted speaker setting starts the channel with mute:1.
				jsonParamsPlayBack = "{pic:{position:'"
						+ iPosition
						+ "'},src:[{url:'"
						+ ret_play_url
						+ "'}], dst:[{url:'data:/',thread:'istream'}], "
						+ "trans:[{flow_ctrl:'delay', thread:'istream', delay:{buf:{min:"
						+ mApp.GetParam("butter_time")
						+ "},discard:{max:800000000}}}]"
						+ ",thread:'istream', speaker:{mute:"
						+ ((((Boolean) mApp.GetParam("speaker")).booleanValue()) ? 0
								: 1) + "}}";

				// The old channel is destroyed and its poller cancelled before the new channel is
				// created, so a second reply cannot leave two channels playing.
				if (mChannelId > 0) {
					mMediaEngine.channelDestroy(mChannelId);
				}
				if (mPlayTask != null) {
					mPlayTask.cancel();
				}
				mChannelId = mMediaEngine.channelCreate(
						McldActivityHistoryList.this, jsonParamsPlayBack);
				if (AppLogCollect.getInstance().playInfo != null) {
					AppLogCollect.getInstance().playInfo.durationChannelFinishReq = System
							.currentTimeMillis();
				}
				MLog.e("mChannelId", "mChannelId is " + jsonParamsPlayBack);
				// A result of 0 or less means the channel was not created. The PlayTask below is
				// still scheduled; on its first run it sees mChannelId <= 0 and cancels itself.
				if (mChannelId <= 0) {
					showToast("play video failed, please check network");
				} else {
					showTestToast(true, "play video successful");
				}
				synchronized (this) {
					mPlayTask = new PlayTask();
					mPlaySpeedTimer.schedule(mPlayTask, 20, 1000);
				}
			} else {
				showToast(ErrorCode.getErrorInfo(
						McldActivityHistoryList.this, ret_play_result));
			}
		}
	};

	private String mDateCurrent = null;
	private String mDateCurrentTemp = null;
	private List<GridItem> nonHeaderIdList = new ArrayList<GridItem>();
	/**
	 * Reply to the per-day query from getSegs (vbox query for cloud storage, box_get otherwise).
	 * It clears the per-day lists and the adapter. On success it keeps only this day's pieces and
	 * copies the event entries aside. It then merges the remaining pieces by SPLICEMILL and
	 * re-runs onCheckedChanged for the checked type button, which fills spliced_data_today.
	 * Finally it closes any pull spinner.
	 */
	Handler mAgentSegsGetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			spliced_data_today.clear();
			spliced_data_halfhour.clear();
			data_temp.clear();
			temp_primal_data_today.clear();
			if (event_data_shortest.size() > 0) {
				event_data_shortest.clear();
			}
			if (event_data_pic.size() > 0) {
				event_data_pic.clear();
			}
			clearAdapterList();
			// The totals survive between days, so pull-refresh and load-more can show several days
			// at once. They are emptied here only once after a source change, or by clearList when
			// a date is picked.
			if (isVideoTypeChange) {
				spliced_data_onehour_total.clear();
				spliced_data_halfhour_total.clear();
				spliced_data_fiveminiute_total.clear();
				event_spliced_data_onehour_total.clear();
				event_spliced_data_halfhour_total.clear();
				event_spliced_data_fiveminiute_total.clear();
				event_data_shortest_total.clear();
				event_data_pic_total.clear();
				isVideoTypeChange = false;
			}
			mcld_ret_vbox_get ret_vbox_get = null;
			mcld_ret_box_get ret_box_get = null;

			mcld_cls_segs[] temp_segs;

			final boolean is_vbox = radioGroupVideoType.getCheckedRadioButtonId() == radioCloudStorage
					.getId();
			if (is_vbox) {
				ret_vbox_get = (mcld_ret_vbox_get) msg.obj;
			} else {
				ret_box_get = (mcld_ret_box_get) msg.obj;
			}
			// Error reply. A pending pull-refresh or load-more is closed with state 1, and
			// memoCopies drops this day's index from IndexIngList so pulling again asks for the
			// same day. With no pull pending, the error text is shown as a toast.
			if (is_vbox ? ret_vbox_get.result != null : ret_box_get.result != null) {
				emptyHistoryLayout(0);
				dismissProgressDialog();
				if (isRefresh) {
					mPullToRefreshLayout
							.refreshFinish(
									1,
									McldActivityHistoryList.this);
					isRefresh = false;
					memoCopies();
				} else if (isLoadmore) {
					mPullToRefreshLayout
							.loadmoreFinish(
									1,
									McldActivityHistoryList.this);
					isLoadmore = false;
					memoCopies();
				} else {
					showToast(ErrorCode.getErrorInfo(
							McldActivityHistoryList.this,
							is_vbox ? ret_vbox_get.result : ret_box_get.result));
				}
			} else {
				if (is_vbox) {
					temp_segs = ret_vbox_get.segs_sdc;
				} else {
					temp_segs = ret_box_get.segs_sdc;
				}
				if (temp_segs != null) {
					SimpleDateFormat format = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss:SSS");
					// From the second piece on, logs the gap in ms between a piece's start and the
					// previous piece's end.
					for (int i = 0; i < temp_segs.length; i++) {
						if (i != 0) {
							MLog.i("segs", "start:"
									+ format.format(temp_segs[i].start_time)
									+ " end:"
									+ format.format(temp_segs[i].end_time)
									+ "  time:"
									+ (temp_segs[i].start_time - temp_segs[i - 1].end_time));
						}
						// 只保留当天的片段
						if (temp_segs[i].start_time >= mStartTime
								&& temp_segs[i].start_time < mStartTime
										+ 86400000L
								&& temp_segs[i].end_time > mStartTime
								&& temp_segs[i].end_time <= mStartTime
										+ 86400000L + 8) {
							// Only pieces of the requested day reach the primal list. A piece must
							// start in [mStartTime, mStartTime + 86400000), end after mStartTime,
							// and end at most 8 ms after the next midnight. A piece running from
							// 10 s before the next midnight to 10 s after it is dropped, because
							// its end is past that bound.
							temp_primal_data_today.add(temp_segs[i]);
						}
					}
				}
				// Event pieces (flag != 0) are copied into the picture lists, and those with a
				// length also into the shortest-event lists. Flag 2 pieces and zero-length pieces
				// are then removed from the primal list, so only pieces with a length and a flag
				// other than 2 are merged below.
				if (temp_primal_data_today.size() != 0) {
					mcld_cls_segs data;
					int len = temp_primal_data_today.size();
					// When a piece is removed, h and len both drop by one. The next pass then
					// reads the piece that slid into the freed slot, so no piece is skipped and
					// the loop does not read past the end.
					for (int h = 0; h < len; ++h) {
						data = temp_primal_data_today.get(h);
						if (data.flag != 0) {
							mcld_cls_segs temp_data = new mcld_cls_segs();
							segsCopy(data, temp_data);
							event_data_pic.add(temp_data);
							event_data_pic_total.add(temp_data);
							if (data.end_time != data.start_time) {
								mcld_cls_segs temp_data_1 = new mcld_cls_segs();
								segsCopy(data, temp_data_1);
								event_data_shortest.add(temp_data_1);
								event_data_shortest_total.add(temp_data_1);
							}
							if (data.flag == 2) {
								temp_primal_data_today.remove(data);
								h--;
								len--;
								continue;
							}
							if (data.end_time == data.start_time) {
								temp_primal_data_today.remove(data);
								h--;
								len--;
								continue;
							}

						}

					}
					// Only the chunk size now in SPLICEMILL is merged here; the other sizes are
					// merged on demand when segmentText3 finds their lists empty. 3600000 * 1 / 12
					// is 300000, the 5-minute case.
					if (SPLICEMILL == 3600000) {
						mSpliceVideo(1);
					} else if (SPLICEMILL == 3600000 * 1 / 2) {
						mSpliceVideo(2);
					} else if (SPLICEMILL == 3600000 * 1 / 12) {
						mSpliceVideo(3);
					}
					// A date picked in the calendar popup is used once and then cleared. Otherwise
					// the label is rebuilt from mStartTime as year/month/day plus a trailing
					// space. Parsing to int drops leading zeros, so month 03 becomes 3.
					if (mDateCurrentTemp != null) {
						mDateCurrent = mDateCurrentTemp;
						mDateCurrentTemp = null;
					} else {
						Date datePlay = new Date(mStartTime);
						int year = Integer.parseInt((new SimpleDateFormat(
								"yyyy")).format(datePlay));
						int month = Integer.parseInt((new SimpleDateFormat("MM"))
								.format(datePlay));
						int day = Integer.parseInt((new SimpleDateFormat("dd"))
								.format(datePlay));
						mDateCurrent = year + "/" + month + "/" + day + " ";
					}
				}
				// Calling onCheckedChanged with the checked type button's id rebuilds
				// spliced_data_today and refreshes the adapter from the lists just filled. If none
				// of the three buttons is checked, the grid stays empty.
				if (mRadioButtonFAll.isChecked()) {
					onCheckedChanged(segmentText2,
							MResource.getViewIdByName(
									McldActivityHistoryList.this, "button_f_all"));
				} else if (mRadioButtonPic.isChecked()) {
					onCheckedChanged(segmentText2,
							MResource.getViewIdByName(
									McldActivityHistoryList.this, "button_pic"));
				} else if (mRadioButtonVideo.isChecked()) {
					onCheckedChanged(segmentText2,
							MResource.getViewIdByName(
									McldActivityHistoryList.this, "button_video"));
				}
				if (mDatesExist != null) {
					mPullToRefreshLayout.setIndexAndDatesExist(startTimeIndex,
							mDatesExist.length);
				}
				// When the adapter holds no items, the empty layout follows the size of
				// spliced_data_today; otherwise the grid is shown.
				if (mBoxVideoStickyGridAdapter.hasHeaderIdList.size() < 1) {
					emptyHistoryLayout(spliced_data_today.size());
				} else {
					emptyHistoryLayout(1);
				}

				// The grid list is rebuilt from spliced_data_today with a yyyy-MM-dd label per
				// item. generateHeaderId gives each label a header id and a position in the
				// three-column grid before the adapter is notified.
				nonHeaderIdList.clear();
				for (int i = 0; i < spliced_data_today.size(); i++) {
					calendar2.setTimeInMillis(spliced_data_today.get(i).start_time);
					mGridItem = new GridItem(spliced_data_today.get(i),
							mSimpleDateFormat.format(calendar2.getTime()));
					nonHeaderIdList.add(mGridItem);
				}
				hasHeaderIdList = generateHeaderId(nonHeaderIdList);
				mBoxVideoStickyGridAdapter.notifyDataSetChanged();
				// Both pull states are closed with state 0, whichever one started this request,
				// and both flags are cleared, so neither spinner is left running.
				mPullToRefreshLayout
						.refreshFinish(0,
								McldActivityHistoryList.this);
				isRefresh = false;
				mPullToRefreshLayout
						.loadmoreFinish(0,
								McldActivityHistoryList.this);
				isLoadmore = false;
				dismissProgressDialog();
			}

		}
	};
	/**
	 * Set by onRefresh and onLoadMore, so the segment reply knows which pull spinner to close and,
	 * on error, whose day index to undo.
	 */
	private boolean isRefresh = false;
	private boolean isLoadmore = false;

	/**
	 * Shared by the speaker check box and the play check box; the view argument tells which one
	 * changed.
	 */
	CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton v, boolean isChecked) {
			if (v == mCheckBoxSpeaker) {
				// The chosen state is stored as the app's speaker parameter, so the next channel
				// starts with it. It is also sent to the open channel as speaker.mute: unchecking
				// sends {value:1}, checking sends {value:0}.
				mSpeakerOn = isChecked;
				mApp.SetParam("speaker", mSpeakerOn);
				final String jsonParams = "{value:"
						+ (!mSpeakerOn ? 1 : 0) + "}";
				mMediaEngine.channelCtrl(mChannelId, "speaker.mute",
						jsonParams);
			} else if (v == mPlayVideo) {
				MLog.e("mPlayVideo", "mPlayVideo is " + isChecked);
				MLog.e("mPlayVideo", "mStartBtnClicked is "
						+ mStartBtnClicked);
				// Ignored while the grid is empty. Checking does one of three things: it only
				// reveals the player (when set from code, see mStartBtnClicked), resumes a paused
				// video, or plays current_seg. Unchecking shows the progress dialog and pauses.
				if (mBoxVideoStickyGridAdapter.hasHeaderIdList != null
						&& mBoxVideoStickyGridAdapter.hasHeaderIdList.size() != 0) {
					if (isChecked) {
						if (mStartBtnClicked) {
							mStartBtnClicked = false;
							if (radioGroupVideoType.getCheckedRadioButtonId() == radioLocalFile
									.getId()) {
								videoView.setVisibility(View.VISIBLE);
							} else {
								mMediaEngine.setVisibility(View.VISIBLE);
							}
						} else {
							if (mIsVideoPlayPause) {
								resumePlayVideo();
							} else {
								playVideo(current_seg);
							}
						}
					} else {
						displayProgressDialog();
						pausePlayVideo();
					}
				}
			}
		}

	};
	/**
	 * True while the video is paused. It is also set when a tapped remote video is prepared, so
	 * the next start goes through resumePlayVideo, which looks up the piece at
	 * mPlayBackVideoStartTime + mPlayedDurationTotal instead of replaying current_seg from its
	 * start.
	 */
	private boolean mIsVideoPlayPause = false;
	private Context mContext;
	
	private CalendarPopupWindow mPopupWindow;
	
	private StickyGridHeadersGridView mGridView;
	
	private mcld_ret_dev_info_get ret_dev_info_get;

	/**
	 * Last picture fetched for the selected item. Downloads save it as the video's preview, and
	 * downloadImage writes it out as the saved picture.
	 */
	private Bitmap mThumbnail; //instantiateItem

	private View mStartPlay; //开始播放
	
	/**
	 * When true, every request goes to mApp.getLocalAgent(sn) for the device's serial number
	 * instead of mApp.mAgent.
	 */
	private boolean isLocalDevOperation = false;	
	/**
	 * Wall-clock start, in ms, of the item being played; the time shown is this value plus
	 * mPlayedDurationTotal.
	 */
	private long mPlayBackVideoStartTime = 0;
	/**
	 * Length in ms of the item. Progress is mPlayedDurationTotal / mVideoLength on a 0..1000000
	 * scale, so a zero length cannot give a progress value.
	 */
	private long mVideoLength = 0;
	/**
	 * Milliseconds played since mPlayBackVideoStartTime, written by PlayTask and by seeking.
	 */
	private long mPlayedDurationTotal = 0 ;

	private CustomSeekBar mPlayBackProgressBar = null;
	private TextView mPlayBackStartTime;
	
	/**
	 * Grid index of the selected item. While it is -1, zoom and the seek bar ignore input. Tapping
	 * the first item sets it to -1 for a moment, so that tap never matches the previous selection.
	 */
	private int select_position = 0;
	/**
	 * Current and newly computed seek positions on the 0..1000000 scale; the bar is redrawn only
	 * when they differ.
	 */
	private int mProgress = 0, mProgresTemp = 0;
	private TextView mPlaySpeedTextView;
	/**
	 * Last day picked in the calendar popup; picking the same day again is ignored.
	 */
	private long mCurrentTimeGotData;
	/**
	 * Page shown by the pager; getItemPosition rebuilds this page and its two neighbours.
	 */
	private int currentpage = 0;
	private Bitmap nowPic;

	private String mSerialNumberIpc;
	
	private View empty_history_layout;
	
	/**
	 * Runs on the main thread for each PlayTask tick. Progress is played / length scaled to
	 * 1000000, so 30000 of 120000 ms gives 250000. For local files the length is read again from
	 * the selected item's duration string. Once the played time is within 500 ms of the length,
	 * playback is stopped and the bar and the start-time text are reset.
	 */
	Handler mUpdateProgressHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
				long mPlayedTime = mPlayBackVideoStartTime + mPlayedDurationTotal;
				mPlayBackStartTime.setText(Utils.paserTime(mPlayedTime));
				
				if (radioGroupVideoType.getCheckedRadioButtonId() == radioLocalFile.getId()) {
					// In local mode an empty grid has no item to read a duration from.
					if (mBoxVideoStickyGridAdapter.hasHeaderIdList.size() == 0 ) {
						return;
					}
					mVideoLength = Long.parseLong(mBoxVideoStickyGridAdapter.hasHeaderIdList.get(select_position).getLocalVideo().duration);
					mProgresTemp = (int)((float)mPlayedDurationTotal / mVideoLength * 1E06F);
				}
				else 
					mProgresTemp = (int)((float)mPlayedDurationTotal / mVideoLength * 1E06F);
				
				if(mProgress != mProgresTemp && mProgress < 1000001) {
					mProgress = mProgresTemp;
					mPlayBackProgressBar.setProgress(mProgress);
					MLog.e("mProgress:"+mProgress);
				}

				MLog.i("videoLength","videoLength:"+mVideoLength+" mPlayedDurationTotal:"+mPlayedDurationTotal);
				// Within 500 ms of the end counts as finished: the channel stops, the start button
				// shows again and the bar returns to the start.
				if(mVideoLength <= mPlayedDurationTotal+500){
					mPlayBackStartTime.setText(Utils.paserTime(mVideoLength));
						mPlayBackProgressBar.setProgress(1000000);
					mProgress = 0;
					stopPlayVideo();
					mStartPlay.setVisibility(View.VISIBLE);
					mMediaEngine.setVisibility(View.INVISIBLE);
					mPlaySpeedTextView.setVisibility(View.GONE);
					mCheckBoxSpeaker.setVisibility(View.GONE);
					mCheckBoxSpeaker.setOnCheckedChangeListener(mOnCheckedChangeListener);
					mPlayBackProgressBar.setProgress(0);
					mPlayBackStartTime.setText(Utils.paserTime(mPlayBackVideoStartTime));
				}
			
		}
	};
	/**
	 * A status of "empty" (any case) only reveals the empty layout. Any other status goes through
	 * emptyHistoryLayout(0), which also hides the grid and disables play and download, unless the
	 * no-SD layout is showing.
	 */
	private Handler mAgentSDcardGetHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			mcld_ret_sd_get ret_sd_get = (mcld_ret_sd_get) msg.obj;
			if ("empty".equalsIgnoreCase(ret_sd_get.status)) {
				empty_history_layout.setVisibility(View.VISIBLE);
			}else {
				emptyHistoryLayout(0);
			}
		}
	};
	
	/**
	 * Pull bookkeeping set by getSegs while no day has been loaded. dateTag is 1 when mStartTime
	 * is newer than every day in mDatesExist, 2 when it is older than every day, and 0 otherwise.
	 * pullInedx and pullUpindex are the neighbouring indices when it falls between two days, -1
	 * when unset. memoInedx is the index last added to IndexIngList.
	 */
	private int dateTag=0,pullInedx=-1,pullUpindex=-1,memoInedx=-1;
		
	/**
	 * Reply to getDatesInfos. On error the dialog closes, and a toast appears only for box
	 * replies. On success each entry becomes a local-midnight time, repeats are dropped, the days
	 * are sorted into mDatesExist, mStartTime takes index 0 and getSegs loads that day. Without a
	 * date list, cloud storage shows the empty layout and the other sources check the SD card.
	 */
	Handler mAgentDatesInfosHandler = new AgentHandler() {
		
		@Override
		public void handleMsg(Message msg) {
			boolean boolArray = false;
			mcld_ret_vbox_get ret_vbox_get = null;
			mcld_ret_box_get ret_box_get = null;
			if(radioGroupVideoType.getCheckedRadioButtonId() == radioCloudStorage.getId()) {
				boolArray = true;
				ret_vbox_get = (mcld_ret_vbox_get) msg.obj;
			} else {
				ret_box_get = (mcld_ret_box_get) msg.obj;
			}
			if(boolArray?(ret_vbox_get.result != null):(ret_box_get.result != null)) {
				dismissProgressDialog();
				if(ret_box_get != null)
					showToast(ErrorCode.getErrorInfo(McldActivityHistoryList.this, ret_box_get.result));
			} else {
				mcld_cls_date_infos[] mTempDateInfos;
				if(boolArray)
					mTempDateInfos = ret_vbox_get.date_infos;
				else
					mTempDateInfos = ret_box_get.date_infos;
				if(mTempDateInfos != null) {
					mGridView.setVisibility(View.VISIBLE);
					int date_size = mTempDateInfos.length;
					emptyHistoryLayout(date_size);
					if (date_size != 0) {	
						List<Long> mDatesArray = new ArrayList<Long>();
						List<Long> mDatesArray2 = new ArrayList<Long>();
						long firstTime = 0;
						int i;
						for(i = 0; i < mTempDateInfos.length ; i ++) {
							long tempTime;
							if(boolArray) {
								// Cloud replies carry the day in datehex: the first two characters
								// are dropped and the rest is read as base-16 seconds. Box replies
								// carry seconds in date. Both are turned into ms.
								String dateTemp  = mTempDateInfos[i].datehex.substring(2);
								tempTime = Long.parseLong(dateTemp, 16)*1000;
							}
							else 
								tempTime = mTempDateInfos[i].date*1000;
							
							Date dateT = new Date(tempTime);
							SimpleDateFormat formatter = new SimpleDateFormat ("yyyy");
							int year = Integer.parseInt(formatter.format(dateT));
							formatter = new SimpleDateFormat ("MM");
							int month = Integer.parseInt(formatter.format(dateT));
							formatter = new SimpleDateFormat ("dd");
							int day = Integer.parseInt(formatter.format(dateT));
							mDateCurrent = year+"/"+month+"/"+day+" ";
							
							// Parsing year/month/day again at 00:00:00 moves the time to local
							// midnight, so two entries from the same day compare equal in the
							// repeat check below.
							String currentTEmpTime = year+"/"+month+"/"+day+" 00:00:00";
							tempTime = Utils.dateToMs(currentTEmpTime);
							
							// skip consecutive entries of the same day
							if (firstTime != tempTime) {
								mDatesArray.add(tempTime);
								firstTime = tempTime;
							}
						}
						Collections.sort(mDatesArray, new DateComparator());
						
		                // Today's local midnight, the reference for the filter below.
		                Date dateES = new Date(System.currentTimeMillis());
		                SimpleDateFormat formatter = new SimpleDateFormat ("yyyy");
		                int year = Integer.parseInt(formatter.format(dateES));
		                formatter = new SimpleDateFormat ("MM");
		                int month = Integer.parseInt(formatter.format(dateES));
						formatter = new SimpleDateFormat ("dd");
		                int day = Integer.parseInt(formatter.format(dateES));
		                
						String currentTEmpTime = year+"/"+month+"/"+day+" 00:00:00";
						long currentTEmpL = Utils.dateToMs(currentTEmpTime);
						
						// Days up to today give id - currentTEmpL of 0 or less and are kept. A
						// later day differs by at least 86400000, which is above 7776000, so it is
						// dropped. contains() removes repeats that were not next to each other
						// before sorting.
						for(Iterator<Long> it = mDatesArray.iterator();it.hasNext();) {
							Long id = it.next();
							if(!mDatesArray2.contains(id) && (id - currentTEmpL <= 7776000))
								mDatesArray2.add(id);
						}
						mDatesExist = new long[mDatesArray2.size()];
						int len = mDatesArray2.size();
						for (i = 0;i<len;i++) {
							mDatesExist[i] = mDatesArray2.get(i);
						}
						// The day at index 0 is loaded first, and setIndexAndDatesExist then gives
						// the pull layout its bounds.
						if(mDatesExist.length > 0){
							mStartTime = mDatesExist[0];
						}
						getSegs();
						mPullToRefreshLayout.setIndexAndDatesExist(startTimeIndex, mDatesExist.length);
					}
				} else {
					if(radioGroupVideoType.getCheckedRadioButtonId() == radioCloudStorage.getId()) {
						emptyHistoryLayout(0);
						return;
					}
					check_sdCart();
				}
			}
		}
	};
	
	/**
	 * The device time zone stored here feeds the 30-day start time in getDatesInfos, so it is set
	 * before the date query goes out.
	 */
	Handler mAgentDevinfoHandler = new AgentHandler() {
		
		@Override
		public void handleMsg(Message msg) {
			ret_dev_info_get = (mcld_ret_dev_info_get) msg.obj;
			if(ret_dev_info_get.result != null) {
				MLog.e("ret_dev_info_get return " + ret_dev_info_get.result);
				dismissProgressDialog();
				showToast(ErrorCode.getErrorInfo(mContext, ret_dev_info_get.result));
			} else {
				mApp.timezone 		= ret_dev_info_get.timeZone;
				mApp.timezone_min 	= ret_dev_info_get.timeZone_min;
				getDatesInfos();
			}
		}
	};
	
	CalendarPopupWindow.OnCalendarSettingsClickListener mOnCalendarSettingsClickListener = new CalendarPopupWindow.OnCalendarSettingsClickListener() {
		
			
		@Override
		public void onDateClick(long dateTime) {
				// A value of 0, or the same day as the last pick, does nothing, so tapping the
				// current day again sends no request.
				if(dateTime == 0 || mCurrentTimeGotData == dateTime)
					return;
				else
					mCurrentTimeGotData = dateTime;
				Date dateT = new Date(dateTime);
				
				SimpleDateFormat formatter = new SimpleDateFormat ("yyyy");
				int year = Integer.parseInt(formatter.format(dateT));
				formatter = new SimpleDateFormat ("MM");
				int month = Integer.parseInt(formatter.format(dateT));
				formatter = new SimpleDateFormat ("dd");
				int day = Integer.parseInt(formatter.format(dateT));
				// mDateCurrentTemp is used by mAgentSegsGetHandler once the reply arrives, then
				// cleared there.
				mDateCurrentTemp = year+"/"+month+"/"+day+" ";
				
				String currentTEmpTime = year+"/"+month+"/"+day+" 00:00:00";
				mStartTime = Utils.dateToMs(currentTEmpTime);
				displayProgressDialog();
				// clearList empties the totals so the grid holds only the picked day; getSegs then
				// requests that day.
				clearList();
				getSegs();
				mPopupWindow.dismiss();
		}
		
	};
	
    // 触发时间选择器 
    private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        // Only closes time dialog 1.
        @Override  
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            removeDialog(1);
        }
    };
    // 触发日期选择器
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        // monthOfYear is 0-based, so 0 becomes 1 in the y/m/d string before it is parsed as local
        // midnight. removeDialog(0) drops the cached dialog, so onCreateDialog builds a fresh one
        // next time.
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        	int y = year;
        	int m = monthOfYear+1;
        	int d = dayOfMonth;

            String currentTEmpTime = y+"/"+m+"/"+d+" 00:00:00";
			mStartTime = Utils.dateToMs(currentTEmpTime);
			displayLoadingDialog();
			clearList();
			getSegs();
            removeDialog(0);
        }
    };
	
	/**
	 * Pages show pictures of the remote items. The count is 0 in local-file mode and the grid size
	 * otherwise.
	 */
	private android.support.v4.view.PagerAdapter pagerAdapter = new PagerAdapter() {
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public int getCount(){
			return ((radioGroupVideoType.getCheckedRadioButtonId() == radioLocalFile.getId()) ? 0 : mBoxVideoStickyGridAdapter.hasHeaderIdList == null?0:mBoxVideoStickyGridAdapter.hasHeaderIdList.size());
		}
		
		// Each page is a PhotoView tagged with its position. It is added to the container only
		// when a successful reply with an image arrives in the handler below. The picture of the
		// previous position, or of position 0 for the first page, is fetched into nowPic.
		@Override
		public Object instantiateItem(final ViewGroup container, final int position){
			MLog.e("instantiateItem", "position is  " + position);
			final PhotoView view = new PhotoView(McldActivityHistoryList.this);
			view.enable();
			view.setOnClickListener(McldActivityHistoryList.this);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setTag(Integer.valueOf(position));
			Handler mAgentPicGetHandler = new Handler(){

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					mcld_ret_pic_get ret_pic_get = (mcld_ret_pic_get) msg.obj;
					MLog.e("instantiateItem", "ret_pic_get.result is  " + ret_pic_get.result);
					
					if (ret_pic_get != null && ret_pic_get.result == null) {
						if(ret_pic_get.img != null)
						{
							mThumbnail = ret_pic_get.img;
							view.setImageDrawable(new BitmapDrawable(mThumbnail));
							
							MLog.e("instantiateItem", "mThumbnail is  " + String.valueOf(mThumbnail));
							container.addView(view);
							
						}
					}

				
				}
		};
		
		// Only keeps the image in nowPic; nothing is drawn.
		Handler mAgentRelPicGetHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mcld_ret_pic_get ret_pic_get = (mcld_ret_pic_get) msg.obj;
				MLog.e("instantiateItem", "ret_pic_get.result is  " + ret_pic_get.result);
				
				if (ret_pic_get != null && ret_pic_get.result == null) {
					if(ret_pic_get.img != null)
					{
						nowPic = ret_pic_get.img;
					}
				}

			}
		};
			pic_get(position,mAgentPicGetHandler);
			if(position>=0+1)
			{
				pic_get(position-1,mAgentRelPicGetHandler);
			}
			else
			{
				pic_get(0,mAgentRelPicGetHandler);
			}
			return view;
		}
		
		@Override
		public void setPrimaryItem (View container, int position, Object object) {
		}
		
		// Pages tagged currentpage - 1, currentpage and currentpage + 1 return POSITION_NONE, so
		// notifyDataSetChanged recreates them. With currentpage 5, pages 4, 5 and 6 are rebuilt
		// and all others are kept.
		@Override
		public int getItemPosition(Object object){
			View view = (View) object;
			MLog.e("view.getTag()", "view.getTag() is  " + view.getTag());
			if ((currentpage != (Integer) view.getTag())
					&&((Integer) view.getTag() != currentpage-1)
					&&((Integer) view.getTag() != currentpage+1)
					) {
				return POSITION_UNCHANGED;
			}else {
				return POSITION_NONE;
			}
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object){
			container.removeView((View) object);
		}
		
	};
	/**
	 * Static flag for the calendar popup. While it is true, a grid touch or tap only closes the
	 * popup.
	 */
	public static boolean mIsShowing=false;
	private TextView mPlayBackEndTime;
	private ImageView mThumbImage;
	private RelativeLayout mLayoutSeekBar;
	private View un_sd_cart_layout;
	private CommonRadioGroup segmentText, segmentText3;
	private RadioButton mRadioButtonEvent, mRadioButtonAll, mRadioButtonFiveMiniute, mRadioButtonHHour, mRadioButtonHour, mRadioButtonShortest;
	private RadioButton radioCloudBox;
	private RadioButton radioSdCard;
	
	private RelativeLayout mCanversLayout,mTempTopLayout,button_download;
	LinearLayout mFilter,mFilterTypeVideo,mFilterVideo;
	private RelativeLayout layout_play;
	private RelativeLayout delete_btn;
	private String mDuration;
	/**
	 * True when the string resource mcs_style_vimtag is "true". The calendar button then opens
	 * CalendarPopupWindow and the date button toggles the filter bar. Otherwise the calendar
	 * button opens date dialog 0.
	 */
	private Boolean mStyleVimtag = false;
	private int windowWidth;
	public static Boolean mRadioBtnPicState = false;
	public static Boolean mRadioBtnEventState = false;
	private TextView mDownload_tip;
	private TextView video_date;
	ImageButton  mCalendar , mDate;
	private RelativeLayout mDownloadTipLayout;
	private Button see_my_file_btn;

	/**
	 * Set in init: 1 when the intent extra spv is "1", otherwise the spv_version of the
	 * device-list entry whose sn equals mSerialNumberIpc, and 0 when no entry matches.
	 */
	private String mSpv="0";

	/**
	 * Second engine used only for downloads. Its channels write to a file with no canvas or audio,
	 * so they run beside the playback channel in mMediaEngine.
	 */
	private MediaEngine mDownloadMediaEngine = null; //用于下载

	private long mPlayBackVideoEndTime = 0;
	/**
	 * box_sn comes from the box_conf_get reply, ipc_sn from the intent, and vbox_sn from the
	 * agent's list 2 entry bound to the camera.
	 */
	private String box_sn;
	private String ipc_sn;
	private String vbox_sn;
	private LocalVideoUtils mLocalVideoUtils;
	private FileUtils fileUtils;

	private Calendar calendar;
	
	/**
	 * Serial numbers the requests use, set when a source is picked. For the SD card,
	 * mSerialNumberBox is set to the camera's own serial number.
	 */
	private String mSerialNumberBox, mSerialNumberCloud;
	
	private String DeviceType;
	/**
	 * Index of the long-pressed item, read by mAgentBoxSetHandler when the delete reply arrives.
	 */
	private int currentPositionTemp;
	private List<McldLocalVideo> locaFile;
	/**
	 * Sticky-grid position of the selected item, header slots included. 3 is where the first item
	 * under the first header lands in generateHeaderId: header 1 * 3 + index 0 + padding 0.
	 */
	private int select_ui_position = 3;
	/**
	 * While true, the first scroll that shows select_ui_position performs a click on it, which
	 * selects the first item after loading. It is reset whenever the source changes.
	 */
	private boolean isFirstIn = true;
	private Boolean isOnItemclick = false;
	/**
	 * Save counter for downloadImage; a picture is written only on a press that brings it to 1.
	 * Tapping a new item resets it to 0.
	 */
	private int mClickCounts = 0;

	/**
	 * Collects grid items that share the tapped item's date label.
	 */
	private List<GridItem> nextList = new ArrayList<GridItem>();
	private List<mcld_cls_segs> spliced_data_onehour = new ArrayList<mcld_cls_segs>();//一小时拼接数据段，用于画进度条高度
	private List<mcld_cls_segs> spliced_data_fiveminiute = new ArrayList<mcld_cls_segs>();//五分钟拼接数据段，用于画进度条高度
	private List<mcld_cls_segs> event_spliced_data_onehour = new ArrayList<mcld_cls_segs>();//一小时拼接数据段，用于显示事件位置
	private List<mcld_cls_segs> event_spliced_data_halfhour = new ArrayList<mcld_cls_segs>();//半小时拼接数据段，用于显示事件位置
	private List<mcld_cls_segs> event_spliced_data_fiveminiute = new ArrayList<mcld_cls_segs>();//五分钟拼接数据段，用于显示事件位置
	long mCurrentStartTime;
	private ImageButton zoom;
	private boolean mIsLand = false;
	private boolean mClick = false;
	private boolean mClickPort = false;
	private ProgressItem mProgressItem;
	private ArrayList<ProgressItem> progressItemList;
	
	/**
	 * Time of the last switch to or from full screen. Back presses within 2000 ms of it do
	 * nothing.
	 */
	private long QUIT_FULLSCREEN_TIME = 0;
	/**
	 * Indices in mDatesExist already requested by getSegs, kept sorted. onRefresh steps from the
	 * smallest and onLoadMore from the largest to the neighbouring day; clearList empties it.
	 */
	private List<Integer> IndexIngList = new ArrayList<Integer>();
    private Timer mDownloadTimer;
    private mcld_ret_time_get ret_time_get;

    private boolean mIsdownload = false;
	public static Boolean mRadioBtnAllState = false;
	/**
	 * Metadata record of the download in progress. downloadVideo fills its names and paths, and
	 * downloadTimerTask rewrites its date and duration and saves it on every tick.
	 */
	private McldLocalVideo localVideo = new McldLocalVideo();
	private Dialog myDialog;
	/**
	 * Id of the download channel in mDownloadMediaEngine, 0 when there is none; closeChannelID
	 * destroys it.
	 */
	private int mDownloadChannelId = 0;
	private String localDirectPath;
	private TextView updatetxt;
	/**
	 * Consumes every touch on the seek-bar strip so it does not reach the views beneath.
	 */
	View.OnTouchListener mOnTouchListenerMenu = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};
    private ImageView right_left_arrow;
	private TextView pb_progresstxt_start;
	private TextView pb_progresstxt_end;
	private ProgressBar myProgressBar;
	private boolean mClickLand = false;
	private RelativeLayout mWrapperseekbar;

	private LinearLayout progressBarLayout;
	private boolean isStartDownload = false;
    private int firstPlay = 0;
    /**
     * Seek position at the last arrow change. onProgressChanged swaps the arrow once the thumb has
     * moved 500 ms of video away from it.
     */
    private int ProgressStart;

    /**
     * Offset in ms at which the current channel started. PlayTask adds it to the engine's
     * played_duration while not paused.
     */
    private long mPlayedTimeLength = 0;

    /**
     * True while the user drags the seek bar. PlayTask then skips progress updates so the bar does
     * not jump under the finger.
     */
    private boolean isSliding = false;


    /**
     * Shows the speed text that PlayTask builds, on the main thread.
     */
    Handler mSpeedHandler =new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(msg.obj!=null)
            {
                mPlaySpeedTextView.setText(msg.obj.toString());
            }
        }
    };

    /**
     * Download percent, 0..100, written by downloadTimerTask; case 1 of changeViewHandler displays
     * it.
     */
    private int mProgressCount = 0;

	/**
	 * Reply to the play log upload sent from the back key (log_set). A null or empty result is
	 * success. Either way the record is cleared, so it is not sent again.
	 */
	public Handler uploadLogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mcld_ret_log_set ret = (mcld_ret_log_set) msg.obj;
			if (ret.result == null || "".equals(ret.result)) {
				MLog.e("LOGUPLOAD", "McldActivityHistoryList.java--HISTORY PLAYBACK LOG DATA UPLOAD RESULT_SUCCESS");
			}
			// Clearing the flag and the record stops mAgentPlayHandler from stamping further
			// play-log times.
			AppLogCollect.needSavePlay = false;
			AppLogCollect.getInstance().playInfo = null;
		}
	};

	/**
	 * Same handling as uploadLogHandler, used by the title-bar back button and onDestroy.
	 */
	public Handler uploadLogHandler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mcld_ret_log_set ret = (mcld_ret_log_set) msg.obj;
			if (ret.result == null || "".equals(ret.result)) {
				MLog.e("LOGUPLOAD", "McldActivityHistoryList.java--HISTORY PLAYBACK LOG DATA UPLOAD RESULT_SUCCESS");
			}
			AppLogCollect.needSavePlay = false;
			AppLogCollect.getInstance().playInfo = null;
		}
	};

	/**
	 * On close, the channel name is logged: "play" for the playback channel, which also shows a
	 * test toast. When the playback channel reports linked, the saved parameters are sent again
	 * with a play command.
	 */
	MediaEngine.Callback mMediaEngineCallback = new MediaEngine.Callback() {
		@Override
		public int onMediaEngineEvent(MediaEngineEvent evt) {
			if (evt.type.equals("close")) {
				String iChlName = evt.chl.id + "";
				if (evt.chl.id == mChannelId) {
					iChlName = "play";
					showTestToast(false, "play video failed");
				}
				MLog.i("channel(" + iChlName + ") destroy");
			}
			if (evt.type.equals("link") && evt.code.equals("linked") && mChannelId > 0 && jsonParamsPlayBack != null) {
				mMediaEngine.channelCtrl(mChannelId, "play", jsonParamsPlayBack);
			}
			return 0;
		}
	};

	MediaEngine.Callback mDownloadMediaEngineCallback = new MediaEngine.Callback() {
		@Override
		public int onMediaEngineEvent(MediaEngineEvent evt) {
			if (evt.type.equals("close")) {
				String iChlName = evt.chl.id + "";
				if (evt.chl.id == mDownloadChannelId) {
					iChlName = "download";
				}
				MLog.i("channel(" + iChlName + ") destroy");
			}
			return 0;
		}
	};

	/** Picture of the tapped item: shown in place of the player until playback starts. */
	Handler mAgentPicGetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			mcld_ret_pic_get ret_pic_get = (mcld_ret_pic_get) msg.obj;
			// Only a success reply with an image replaces the thumbnail; otherwise the previous
			// picture stays. The progress dialog is dismissed either way.
			if (ret_pic_get != null && ret_pic_get.result == null && ret_pic_get.img != null) {
				mThumbnail = ret_pic_get.img;
				mThumbImage.setImageBitmap(ret_pic_get.img);
				mThumbImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
				mThumbImage.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Reply to a long-press delete: box_set (cloud box, SD card) or vbox_del (cloud storage), so
	 * only the common reply fields are read. On success the item leaves the primal data and the
	 * grid, and the derived lists are rebuilt.
	 */
	Handler mAgentBoxSetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			mcld_ret ret_box_set = (mcld_ret) msg.obj;
			// The index must still be inside the grid list, since the list may have changed while
			// the request was out. Any failure shows a delete-failed toast.
			if ((ret_box_set.result == null) && (currentPositionTemp >= 0)
					&& (mBoxVideoStickyGridAdapter.hasHeaderIdList != null)
					&& (mBoxVideoStickyGridAdapter.hasHeaderIdList.size() > currentPositionTemp)) {
				// The item's segment is read before the item is removed, so the raw pieces inside
				// its range can be dropped from the primal and picture lists. reSplicePrimalData
				// then rebuilds the chunk lists from what remains.
				deleteSegFromPrimalData(mBoxVideoStickyGridAdapter.hasHeaderIdList
						.get(currentPositionTemp).getMcld_cls_segs());
				mBoxVideoStickyGridAdapter.hasHeaderIdList.remove(currentPositionTemp);
				mBoxVideoStickyGridAdapter.refreshListView2(mBoxVideoStickyGridAdapter.hasHeaderIdList);
				showToast(true, MResource.getStringValueByName(mApp, "mcs_delete")
						+ MResource.getStringValueByName(mApp, "mcs_state_success"));
				reSplicePrimalData();
			} else {
				showToast(MResource.getStringValueByName(mApp, "mcs_delete")
						+ MResource.getStringValueByName(mApp, "mcs_fail"));
			}
		}
	};

	/**
	 * Reply to box_conf_get for the camera: the box it is connected to (connected == 1) becomes
	 * box_sn, the cloud box source, whose option is then shown.
	 */
	Handler mFirstInDeviceConnectInfo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mcld_ret_box_conf_get ret = (mcld_ret_box_conf_get) msg.obj;
			if (ret.result != null || ret.lanBoxInfo == null) {
				return;
			}
			// Only the first connected box is used.
			for (mcld_lan_box_info info : ret.lanBoxInfo) {
				if (info.connected == 1) {
					box_sn = info.sn;
					// null when the engine refused the licence key and no view was bound
					if (radioCloudBox != null) {
						radioCloudBox.setVisibility(View.VISIBLE);
					}
					break;
				}
			}
		}
	};

	/**
	 * Download progress from downloadTimerTask: what 0 means finished, 1 updates the progress
	 * text, and 2 means failed, with the partial file deleted. These run on the main thread
	 * because the timer task cannot touch views.
	 */
	Handler changeViewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				myDialog.dismiss();
				mDownloadTipLayout.setVisibility(View.VISIBLE);
				closeChannelID();
				break;
			case 1:
				updatetxt.setText(mProgressCount + "%");
				break;
			case 2:
				myDialog.dismiss();
				// On failure, the partly written file and its record are removed before the
				// channel is closed.
				mLocalVideoUtils.deletefile(localVideo);
				closeChannelID();
				showToast(getString(MResource.getStringIdByName(McldActivityHistoryList.this, "mcs_fail")));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Rounds to the nearest pixel: density 1.5 and 5 dp give 7.5 + 0.5 = 8.0, so 8.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Asks the camera for its SD card status; the reply goes to mAgentSDcardGetHandler.
	 */
	private void check_sdCart() {
		mcld_ctx_sd_get ctx_sd_get = new mcld_ctx_sd_get();
		ctx_sd_get.sn = mSerialNumberIpc;
		ctx_sd_get.handler = mAgentSDcardGetHandler;
		if(isLocalDevOperation) {
			mcld_agent mAgent = mApp.getLocalAgent(mSerialNumberIpc);
			mAgent.sd_get(ctx_sd_get);
		} else {
			mApp.mAgent.sd_get(ctx_sd_get);
		}
		
	}

	
	/**
	 * Loads the style flag and the file helpers and binds the title-bar back button, then runs
	 * init, which binds everything else.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(MResource.getStringValueByName(this, "mcs_style_vimtag", "false").equals("true"))
		{
			mStyleVimtag = true;
		}
		else
		{
			mStyleVimtag = false;
		}
		mContext = this;
		mApp = (McldApp) getApplicationContext();
		String fileDir = mApp.getFilesDir().getPath();
		fileUtils = FileUtils.getInstance(mApp, fileDir);
		mLocalVideoUtils = new LocalVideoUtils(fileUtils, mApp);
		setContentView(MResource.getLayoutIdByName(this, "activity_history_list"));
		View buttonBack=findViewById(MResource.getViewIdByName(this, "button_back"));
		if(buttonBack!=null){
			buttonBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The play log is uploaded only while logging is on and the server log option
					// contains log_app_play or all. The reply handler then clears the record.
					if(AppLogCollect.getInstance().playInfo != null){
					if(AppLogCollect.needSavePlay){
						AppLogCollect.getInstance().playInfo.playResultDesc = "manual_close";
						//判断write条件
						if(SharedPrefsUtils.getParam(getApplicationContext(), "getserver_f_log").toString().contains("log_app_play")
								||SharedPrefsUtils.getParam(getApplicationContext(), "getserver_f_log").toString().contains("all")){
							mcld_ctx_log_set ctx = new mcld_ctx_log_set();
							ctx.group = "log.android."+SharedPrefsUtils.getParam(getApplicationContext(), "user").toString();
							ctx.handler = uploadLogHandler1;
							ctx.datas = mApp.getLogString("play_log");
							mApp.mAgent.log_set(ctx);
						}
						
					
						}}
					// In landscape the back button first returns to portrait. Only in portrait
					// does it close the activity, cancelling any shown notification first.
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					} else {
						// before close activity we should hide notification
						if(appMsg!=null&&appMsg.isShowing()){
							appMsg.cancel();
						}
						appMsg=null;
						AppMsg.msgHeight = -1;
						finish();
					}
				}
			});
		}
		
		init();
		
	}

	/**
	 * Reads the intent, finds the cloud storage bound to the camera, asks which box the camera
	 * uses, reads spv, sizes the player to 16:9 of the screen width and creates both engines. The
	 * rest of the setup depends on the licence check at the end.
	 */
	public void init() {
		mRadioBtnPicState = false;
		mRadioBtnEventState = false;
		
		Intent intent = getIntent();
		isLocalDevOperation = intent.getBooleanExtra("isLocalDevOperation", false);
		ipc_sn = intent.getStringExtra("SerialNumber");
		
		// Setting i to the list size ends the loop at the first entry whose bindDev equals the
		// camera's serial number.
		for(int i=0;i< mApp.mAgent.lists[2].size() ;i++){
			if(ipc_sn.equals(mApp.mAgent.lists[2].get(i).bindDev))
			{
				vbox_sn = mApp.mAgent.lists[2].get(i).sn;
				i = mApp.mAgent.lists[2].size();
			}
		}
		
		
		// box_sn is filled later by mFirstInDeviceConnectInfo, which also shows radioCloudBox.
		// initBehindLicence hides that option while box_sn is still empty.
		getDeviceConnectInfo();
		
		DeviceType = intent.getStringExtra("type");
		if (!"1".equalsIgnoreCase(intent.getStringExtra("spv"))) {
			if (isLocalDevOperation) {
				for (int i = 0 ;i< mApp.mLocalDevList.size() ;i++) {
					if (mApp.mLocalDevList.get(i).sn.equals(mSerialNumberIpc)) {
						mSpv = mApp.mLocalDevList.get(i).spv_version;
						MLog.e("SPV history local", mSpv);
						break;
					}
				}
			}else {
				for (int i = 0 ;i< mApp.mdevslist.size() ;i++) {
					if (mApp.mdevslist.get(i).sn.equals(mSerialNumberIpc)) {
						mSpv = mApp.mdevslist.get(i).spv_version;
						MLog.e("SPV history cloud", mSpv);
						break;
					}
				}
			}
		}else{
			mSpv = "1";
		}
		
		empty_history_layout = findViewById(MResource.getViewIdByName(this, "empty_history_layout"));
		un_sd_cart_layout = findViewById(MResource.getViewIdByName(this, "un_sd_cart_layout"));
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowWidth = wm.getDefaultDisplay().getWidth();
		layout_play = (RelativeLayout) findViewById(MResource.getViewIdByName(mApp, "layout_play"));
		// 16:9 height from the width, by integer division: a width of 1080 gives 607.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(windowWidth, (windowWidth * 9 / 16));
		lp.setMargins(0, 0, 0, 0);
		layout_play.setLayoutParams(lp);

		initProgressBarandAction();
		createMediaEngine();
		
		mDownloadMediaEngine = new MediaEngine(this);
		// If create returns 0, the licence key is rejected and only a toast is shown. In that case
		// initBehindLicence does not run: no views are bound, no listeners are set and no source
		// is selected.
		if (mDownloadMediaEngine.create(
				"{key:'" + getString(MResource.getStringIdByName(this, "mcs_mme_key")) + "', canvas:{fps:" + mApp.GetParam("fps") + "}}",
				iPosition) == 0) {
			 showToast("invalid licence key");
		}else {
			initBehindLicence();
		}
	}

	/** The rest of init: it runs only once the media engines have accepted the licence key. */
	private void initBehindLicence() {
    	// Order matters here. The grid adapter, mCalendar and mPlaySpeedTimer are all created
    	// before radioSdCard is checked at the end, because that check runs the source listener,
    	// which uses them.
    	mMediaEngine.addCallback(mMediaEngineCallback);
    	
    	mMediaEngine.channelDestroy(mChannelId);
			mDownloadMediaEngine.addCallback(mDownloadMediaEngineCallback);
			mDownloadTipLayout = (RelativeLayout) findViewById(MResource.getViewIdByName(mApp, "local_download_tip_layout"));
			mDownload_tip = (TextView) findViewById(MResource.getViewIdByName(mApp, "download_tip"));
			see_my_file_btn = (Button ) findViewById(MResource.getViewIdByName(mApp, "see_my_file_btn"));
			see_my_file_btn.setOnClickListener(this);
			mDownloadTipLayout.setOnClickListener(this);
			
			mStartPlay = findViewById(MResource.getViewIdByName(this, "startplay"));
			mStartPlay.setOnClickListener(this);
			video_date = (TextView) findViewById(MResource.getViewIdByName(this, "time"));
			mTempTopLayout = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "layout_menu"));
			mFilter = (LinearLayout) findViewById(MResource.getViewIdByName(this, "type_timelength_video"));
			mFilterVideo = (LinearLayout) findViewById(MResource.getViewIdByName(this, "timelength_video"));
			mFilterTypeVideo = (LinearLayout) findViewById(MResource.getViewIdByName(this, "type_video"));
			mCanversLayout = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "rl_canvers"));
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
			button_download = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "button_download"));
			// Off Wi-Fi, the user can open Wi-Fi settings or skip, and skipping downloads anyway.
			// A video goes through downloadVideo and the progress dialog; a picture goes through
			// downloadImage.
			button_download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
					NetworkInfo wifiNetInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if (! wifiNetInfo.isConnected()) {
						createConfirmDialog(
								0,
								MResource.getStringValueByName(McldActivityHistoryList.this, "mcs_phone_not_connect_wifi"),
								null,
								MResource.getStringValueByName(McldActivityHistoryList.this, "mcs_action_config_wifi"),
								MResource.getStringValueByName(McldActivityHistoryList.this, "mcs_action_skip"),
								new OnConfirmDialogListener() {
									@Override
									public void positive(int which) {
										McldActivityHistoryList.this.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
									}
									@Override
									public void negative(int which) {
										if (current_seg.isVideo) {
											downloadVideo();
											showDialog();
										} else {
											downloadImage();
										}
									}
								});
					} else {
						if (current_seg.isVideo) {
							downloadVideo();
							showDialog();
						} else {
							downloadImage();
						}
					}
				}
			});
			delete_btn = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "delete_btn"));
			
			mPullToRefreshLayout = (PullToRefreshLayout) findViewById(MResource.getViewIdByName(this, "refresh_layout_view"));
			mPullToRefreshLayout.isHistory = true;
			mPullToRefreshLayout.setOnRefreshListener(this);
			mGridView = (StickyGridHeadersGridView) findViewById(MResource.getViewIdByName(this, "group_gridview"));
			if (Build.VERSION.SDK_INT >= 9)
			{
				mGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			}
			mSimpleDateFormat= new SimpleDateFormat("yyyy-MM-dd");
			calendar2 = Calendar.getInstance();
			for (int i = spliced_data_today.size() - 1; i >= 0; i--) {
				calendar2.setTimeInMillis(spliced_data_today.get(i).start_time);
				mGridItem = new GridItem(spliced_data_today.get(i), mSimpleDateFormat.format(calendar2.getTime()));
				nonHeaderIdList.add(mGridItem);
			}

			radioGroupVideoType = (RadioGroup) findViewById(MResource.getViewIdByName(this, "radio_group_video_type"));
			radioCloudStorage = (RadioButton)findViewById(MResource.getViewIdByName(this, "radio_cloud_storage"));
			radioCloudBox= (RadioButton)findViewById(MResource.getViewIdByName(this, "radio_cloud_box"));
			// Cloud storage is offered only when a storage entry is bound to the camera.
			if (TextUtils.isEmpty(vbox_sn)) {
				radioCloudStorage.setVisibility(View.GONE);
			}
			if (TextUtils.isEmpty(box_sn)) {
				radioCloudBox.setVisibility(View.GONE);
			}
			radioSdCard = (RadioButton)findViewById(MResource.getViewIdByName(this, "radio_sd_card"));
			radioLocalFile = (RadioButton)findViewById(MResource.getViewIdByName(this, "radio_local_file"));
			// Picking a source resets playback, the selection and the grid, then loads the new
			// source. Remote sources set the adapter's serial numbers and start dev_info_get,
			// which chains to the date and segment queries. Local files are read from the phone at
			// once.
			radioGroupVideoType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					int id = group.getCheckedRadioButtonId();
					
					mCalendar.setVisibility(View.VISIBLE);
					mFilterVideo.setVisibility(View.VISIBLE);
					mFilterTypeVideo.setVisibility(View.VISIBLE);
					nonHeaderIdList.clear();
					mBoxVideoStickyGridAdapter.refreshByData(nonHeaderIdList);
					
					empty_history_layout.setVisibility(View.GONE);
					stopPlayVideo();
					mStartPlay.setClickable(true);
					button_download.setClickable(true);
					mPlayVideo.setClickable(true);
					isVideoTypeChange = true;
					button_download.setVisibility(View.VISIBLE);

					mThumbImage.setImageBitmap(null);
					select_position = 0;
					select_ui_position = 3;
					current_seg = null;
					isFirstIn = true;
					mIsVideoPlayPause = false;
					if (mGridView.getVisibility() == View.GONE) {
						mGridView.setVisibility(View.VISIBLE);
					}
					
					// For cloud storage both adapter serial numbers are vbox_sn and the adapter
					// flag is 1; the box and SD sources use flag 0.
					if (id == radioCloudStorage.getId()) {
						mBoxVideoStickyGridAdapter.setIsLocalFile(false);
						if (TextUtils.isEmpty(vbox_sn)) {
							emptyHistoryLayout(0);
						} else {
							mMediaEngine.setVisibility(View.VISIBLE);
							mBoxVideoStickyGridAdapter.setBoxSn(vbox_sn);
							mBoxVideoStickyGridAdapter.setIpcSn(vbox_sn);
							mBoxVideoStickyGridAdapter.setFlag(1);
							
							mSerialNumberCloud = vbox_sn;
							mSerialNumberIpc = ipc_sn;
							
							dev_info_get();
						}
					} else if (id == radioCloudBox.getId()) {
						mBoxVideoStickyGridAdapter.setIsLocalFile(false);
						if (TextUtils.isEmpty(box_sn)) {
							emptyHistoryLayout(0);
						} else {
							mBoxVideoStickyGridAdapter.setBoxSn(box_sn);
							mBoxVideoStickyGridAdapter.setIpcSn(ipc_sn);
							mBoxVideoStickyGridAdapter.setFlag(0);
							
							mSerialNumberBox = box_sn;
							mSerialNumberIpc = ipc_sn;
							
							dev_info_get();
							mMediaEngine.setVisibility(View.VISIBLE);
						}
					} else if (id == radioSdCard.getId()) {
						mBoxVideoStickyGridAdapter.setIsLocalFile(false);
						mBoxVideoStickyGridAdapter.setBoxSn(ipc_sn);
						mBoxVideoStickyGridAdapter.setIpcSn(ipc_sn);
						mBoxVideoStickyGridAdapter.setFlag(0);
						
						// The camera serves its own SD card, so its serial number is used as the
						// box.
						mSerialNumberBox = ipc_sn;
						mSerialNumberIpc = ipc_sn;
						
						dev_info_get();

						mMediaEngine.setVisibility(View.VISIBLE);
					} else if (id == radioLocalFile.getId()) {
						
						// Local files need no date query. The calendar and duration filters are
						// hidden, and the grid is filled from getLocalData, filtered by the
						// picture/video/all buttons.
						displayProgressDialog();
						
						button_download.setVisibility(View.GONE);
						videoView.setVisibility(View.VISIBLE);
						
						mMediaEngine.setVisibility(View.GONE);
						mCalendar.setVisibility(View.GONE);
						mFilterVideo.setVisibility(View.GONE);
						mFilterTypeVideo.setVisibility(View.GONE);
						
						mBoxVideoStickyGridAdapter.setIsLocalFile(true);
						locaFile = getLocalData(ipc_sn);
						
						if(locaFile != null && locaFile.size() != 0){
							nonHeaderIdList.clear();
							
							// Pictures keep their raw date string as the label; videos get
							// getDate's yyyy-MM-dd form.
							if (segmentText2.getCheckedRadioButtonId() == MResource.getViewIdByName(
									McldActivityHistoryList.this, "button_pic")) {
								for(McldLocalVideo localVideo : locaFile){
									if(!localVideo.isVideo){
										GridItem item= new GridItem();
										item.setTime(localVideo.date);
										item.setLocalVideo(localVideo);
										nonHeaderIdList.add(item);
									}
								}
								
							} else if (segmentText2.getCheckedRadioButtonId() == MResource.getViewIdByName(
									McldActivityHistoryList.this, "button_video")) {
								for(McldLocalVideo localVideo : locaFile){
									if(localVideo.isVideo){
										GridItem item= new GridItem();
										String dateString = getDate(localVideo.date);
										item.setTime(dateString);
										item.setLocalVideo(localVideo);
										nonHeaderIdList.add(item);
									}
								}
							}else if (segmentText2.getCheckedRadioButtonId() == MResource.getViewIdByName(
									McldActivityHistoryList.this, "button_f_all")) {
								for(McldLocalVideo localVideo : locaFile){
									GridItem item= new GridItem();
									if(localVideo.isVideo){
										String dateString = getDate(localVideo.date);
										item.setTime(dateString);
									}else{
										item.setTime(localVideo.date);
									}
									item.setLocalVideo(localVideo);
									nonHeaderIdList.add(item);
								}
							}
							if (nonHeaderIdList.size()==0) {
								emptyHistoryLayout(0);
							}else{
								mBoxVideoStickyGridAdapter.refreshByData(nonHeaderIdList);
							
							}
						}else{
							emptyHistoryLayout(0);
						}
						dismissProgressDialog();
						}
				}
			});
			
			// Builds headers for the initial list and sorts it with YMDComparator before the
			// adapter takes it.
			hasHeaderIdList = generateHeaderId(nonHeaderIdList);
			Collections.sort(hasHeaderIdList, new YMDComparator());
			
			mBoxVideoStickyGridAdapter = new BoxVideoStickyGridAdapter(this, hasHeaderIdList, mDisplayMetrics, mGridView, mApp,ipc_sn,ipc_sn,isLocalDevOperation,-1,0);
			mGridView.setAdapter(mBoxVideoStickyGridAdapter);
			mGridView.setAreHeadersSticky(false);
			// A tap while the calendar popup shows only closes it. Otherwise playback stops and
			// the tapped item becomes current. Local files show their preview and times. Remote
			// items fetch their picture, set the times and mVideoLength, mark events on the seek
			// bar, and check mPlayVideo without starting playback.
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (mIsShowing) {
						if (mPopupWindow != null) {
							mPopupWindow.dismiss();
						}
						mIsShowing = false;
					} else {
						if(mBoxVideoStickyGridAdapter.hasHeaderIdList.size()!=0){
							stopPlayVideo();
							mCheckBoxSpeaker.setVisibility(View.VISIBLE);
							isOnItemclick = true;
							mIsVideoPlayPause = false;
							
							select_ui_position = mBoxVideoStickyGridAdapter.hasHeaderIdList.get(position).getPostion();
							// Tapping the first item sets select_position to -1 first, so the
							// checks below treat it as a new selection.
							if (position == 0) {
								select_position = -1;
							}
							mPlaySpeedTextView.setText("");
							if (radioGroupVideoType.getCheckedRadioButtonId() == radioLocalFile.getId()) {
								mCheckBoxSpeaker.setVisibility(View.GONE);
								if (position != select_position) {
									select_position = position;
									mClickCounts = 0;
									mMediaEngine.setVisibility(View.GONE);
									videoView.setVisibility(View.VISIBLE);
									int firstVisibleItem = mGridView.getFirstVisiblePosition();
									// Visible child i is highlighted when i equals the item's grid
									// position minus the first visible position. For position 7
									// with first visible 3, child 4 is highlighted.
									for (int i = 0; i < mGridView.getChildCount(); i++) {
										View itemView = mGridView.getChildAt(i);
										int index = i;
										// 判断是否是当前选中项目，并赋值背景颜色
										if (index ==mBoxVideoStickyGridAdapter.hasHeaderIdList.get(position).getPostion() - firstVisibleItem) {
											itemView.setBackgroundResource(MResource.getDrawableIdByName(McldActivityHistoryList.this, "guidance"));
										} else {
											itemView.setBackgroundResource(0);
										}
									}
									
									
									McldLocalVideo video = mBoxVideoStickyGridAdapter.hasHeaderIdList.get(position).getLocalVideo();
									
									if(video.isVideo){
										mLayoutSeekBar.setVisibility(View.VISIBLE);
										mStartPlay.setVisibility(View.VISIBLE);
										mPlayBackProgressBar.setProgress(0);
										mCheckBoxSpeaker.setVisibility(View.VISIBLE);
										
										mThumbImage.setImageBitmap(fileUtils.getBitmap(mApp.LOCAL_VIDEO,video.picAddress));
										mThumbImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
										mThumbImage.setVisibility(View.VISIBLE);
										// Local video dates are seconds, so the start in ms is
										// date * 1000, and the end adds the duration in ms.
										mPlayBackStartTime.setText(Utils.paserTime(Long.parseLong(video.date)*1000));
										long tempDate = (Long.valueOf(video.date))*1000;
										long tempDuration = Long.valueOf(video.duration);
										long tempTime = tempDate + tempDuration; 
										mPlayBackEndTime.setText(Utils.paserTime(tempTime));
										
										mPlayBackVideoStartTime= Long.parseLong(video.date)*1000;
										mPlayBackVideoEndTime = tempTime;
									}else{
										
										mLayoutSeekBar.setVisibility(View.GONE);
										mStartPlay.setVisibility(View.GONE);
										mCheckBoxSpeaker.setVisibility(View.GONE);
										
										Bitmap bitmap_temp = BitmapFactory.decodeFile(video.picAddress);
										mThumbImage.setImageBitmap(bitmap_temp);
										mThumbImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
										mThumbImage.setVisibility(View.VISIBLE);
										
									}
								}
								
							} else {
								if (position != select_position) {
									mClickCounts = 0;
									mcld_cls_segs seg = mBoxVideoStickyGridAdapter.hasHeaderIdList.get(position).getMcld_cls_segs();
									
									stopPlayVideo();
		
									if(!seg.isVideo){
										mLayoutSeekBar.setVisibility(View.GONE);
										mStartPlay.setVisibility(View.GONE);
										mCheckBoxSpeaker.setVisibility(View.GONE);
										
										mThumbImage.setVisibility(View.VISIBLE);
										
										
									}else{
										// A video is left in the paused state, so the start button
										// continues through resumePlayVideo.
										mIsVideoPlayPause = true;
										mLayoutSeekBar.setVisibility(View.VISIBLE);
										mStartPlay.setVisibility(View.VISIBLE);
										mCheckBoxSpeaker.setVisibility(View.VISIBLE);
										mThumbImage.setVisibility(View.VISIBLE);
										
									}
									
									// Collects a run of items carrying the tapped item's date. The
									// loop stops at the first item that adds nothing once at least
									// one item has been added.
									String mstoDate = Utils.msToDate(seg.start_time);
									
									int last = 0;
									int now = 0;
									for (int i = 0; i < mBoxVideoStickyGridAdapter.hasHeaderIdList.size(); i++) {
										last = nextList.size();
										if (mBoxVideoStickyGridAdapter.hasHeaderIdList.get(i).getTime().equals(mstoDate)) {
											nextList.add(mBoxVideoStickyGridAdapter.hasHeaderIdList.get(i));
										}
										now = nextList.size();
										if (now - last == 0 && last != 0 && now != 0) {
											break;
										}
									}
									
									mPlayBackProgressBar.setProgress(0);
									current_seg = seg;
									
									
									pic_get(position,mAgentPicGetHandler);
									
									
									
									select_position = position;
									int firstVisibleItem = mGridView.getFirstVisiblePosition();
									for (int i = 0; i < mGridView.getChildCount(); i++) {
										View itemView = mGridView.getChildAt(i);
										int index = i;
										// 判断是否是当前选中项目，并赋值背景颜色
										if (index ==mBoxVideoStickyGridAdapter.hasHeaderIdList.get(position).getPostion() - firstVisibleItem) {
											itemView.setBackgroundResource(MResource.getDrawableIdByName(McldActivityHistoryList.this, "guidance"));
										} else {
											itemView.setBackgroundResource(0);
										}
									}
									mPlayBackStartTime.setText(Utils.paserTime(current_seg.start_time));
									mPlayBackEndTime.setText(Utils.paserTime(current_seg.end_time));
									
									mPlayBackVideoStartTime= current_seg.start_time;
									mPlayBackVideoEndTime = current_seg.end_time;
									
									// Events lying wholly inside the item are drawn as marks on
									// the seek bar by initDataToSeekbar.
									List<mcld_cls_segs> snapshot_segs = new ArrayList<mcld_cls_segs>();
									if(event_data_shortest_total != null){
										 for(mcld_cls_segs temp:event_data_shortest_total){
											 if(temp.start_time>=current_seg.start_time&&temp.end_time <= current_seg.end_time){
												 snapshot_segs.add(temp);
											 }
										 }
									}else{
										MLog.e("event_data_shortest = null");
									}
									mVideoLength = current_seg.end_time - current_seg.start_time;
									mDuration = Math.abs(current_seg.end_time - current_seg.start_time) + "";
									currentpage = position;
									// mStartBtnClicked makes the listener only reveal the player;
									// the video starts when the start button is pressed.
									if (!mPlayVideo.isChecked()) {
										mStartBtnClicked = true;
										mPlayVideo.setChecked(true);
									}
									initDataToSeekbar(snapshot_segs);
								}
							}
						}
					}
				}
			});
			// After confirmation, the delete goes to the box, the camera or cloud storage
			// depending on the source, and the reply arrives in mAgentBoxSetHandler. Local files
			// are deleted here and removed from the grid at once. Returning true keeps the long
			// press from also counting as a tap.
			mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					final mcld_cls_segs temp1 = mBoxVideoStickyGridAdapter.hasHeaderIdList.get(position).getMcld_cls_segs();
					final McldLocalVideo temp2 = mBoxVideoStickyGridAdapter.hasHeaderIdList.get(position).getLocalVideo();
					currentPositionTemp = position;
					createConfirmDialog(10,
							MResource.getStringValueByName(McldActivityHistoryList.this.mApp, "mcs_are_you_sure_delete"),
							new OnConfirmDialogListener() {

								@Override
								public void positive(int id) {
										displayProgressDialog();
										int checkedId = radioGroupVideoType.getCheckedRadioButtonId();
										// These are separate ifs, but the source ids differ, so
										// only one branch runs.
										if (checkedId == radioCloudBox.getId()) {
											mcld_ctx_box_set ctx = new mcld_ctx_box_set();
											ctx.handler = mAgentBoxSetHandler;
											ctx.boxSerialNumber = box_sn;
											ctx.ipcSerialNumber = ipc_sn;
											ctx.start_time = temp1.start_time;
											ctx.end_time = temp1.end_time;
											if (isLocalDevOperation) {
												mcld_agent mAgent = mApp.getLocalAgent(box_sn);
												mAgent.box_set(ctx);
											}else {
												mApp.mAgent.box_set(ctx);
											}
										}
										if (checkedId == radioSdCard.getId()) {
											mcld_ctx_box_set ctx = new mcld_ctx_box_set();
											ctx.handler = mAgentBoxSetHandler;
											ctx.boxSerialNumber = ipc_sn;
											ctx.ipcSerialNumber = ipc_sn;
											ctx.start_time= temp1.start_time;
											ctx.end_time = temp1.end_time;
											if (isLocalDevOperation) {
												mcld_agent mAgent = mApp.getLocalAgent(ipc_sn);
												mAgent.box_set(ctx);
											}else {
												mApp.mAgent.box_set(ctx);
											}
										}
										if (checkedId == radioCloudStorage.getId()) {
											mcld_ctx_vbox_set ctx = new mcld_ctx_vbox_set();
											ctx.handler = mAgentBoxSetHandler;
											ctx.boxSerialNumber = vbox_sn;
											ctx.ipcSerialNumber = vbox_sn;
											ctx.start_time = temp1.start_time;
											ctx.end_time = temp1.end_time;
											ctx.position = temp1.position;
											mApp.mAgent.vbox_del(ctx);
										}
										if (checkedId == radioLocalFile.getId()) {
											if(temp2 == null){
												dismissProgressDialog();
												return;
											}
											String dirAddress = fileUtils.getStorageDirectory(mApp.LOCAL_VIDEO);
											// A local download is three files: the video at
											// videoAddress + picAddress + .mp4, its preview at
											// picAddress + .png, and the serialized record named
											// videoAddress + picAddress in the info directory.
											String address = dirAddress + File.separator + temp2.videoAddress + temp2.picAddress + ".mp4";
											File file = new File(address);
											if(file.exists()){
												file.delete();
											}
											address = dirAddress + File.separator + temp2.picAddress + ".png";
											File pic = new File(address);
											if(pic.exists()){
												pic.delete();
											}
											dirAddress = fileUtils.getStorageDirectory(mApp.LOCAL_VIDEO_INFO);
											address =  dirAddress + File.separator + temp2.videoAddress + temp2.picAddress;
											File info = new File(address);
											if(info.exists()){
												info.delete();
											}
											dismissProgressDialog();
											showToast(true,MResource.getStringValueByName(mApp,"mcs_delete")+MResource.getStringValueByName(mApp,"mcs_state_success"));
											// The same index is removed from both adapter lists
											// before the grid is rebuilt from the non-header list.
											mBoxVideoStickyGridAdapter.hasHeaderIdList.remove(currentPositionTemp);
											if(mBoxVideoStickyGridAdapter.nonHeaderIdList!=null&&mBoxVideoStickyGridAdapter.nonHeaderIdList.size()!=0){
												mBoxVideoStickyGridAdapter.nonHeaderIdList.remove(currentPositionTemp);
											}
											mBoxVideoStickyGridAdapter.refreshByData(mBoxVideoStickyGridAdapter.nonHeaderIdList);
										}
										dismissProgressDialog();
										return;
								}
								@Override
								public void negative(int id) {
									return;
									
								}
							});
					return true;
				}

				
			});
			
			// Returning false lets the grid still handle the touch after the popup closes.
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
			// Highlights the selected cell whenever it scrolls into view, and keeps the date label
			// in step with the first visible item.
			mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
				int lastVisibleItemPosition;
				int headerId;
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					MLog.i("firstVisibleItem",  firstVisibleItem + "");
						if (visibleItemCount == 0) {
							return;
						}
						// The selected position must lie after the first visible position and
						// before the end of the visible range. With first 0, 12 visible and
						// selection 3, child 3 is highlighted.
						if (firstVisibleItem < select_ui_position && select_ui_position < firstVisibleItem + visibleItemCount) {
							for (int i = 0; i < mGridView.getChildCount(); i++) {
								View itemView = mGridView.getChildAt(i);
								int index = i;
								// 判断是否是当前选中项目，并赋值背景颜色
								if (index == select_ui_position - firstVisibleItem) {
									// The first time the selected cell appears, a click on it is
									// performed, which loads the first item after a source is
									// picked.
									if (isFirstIn) {
										mGridView.performItemClick(view.getChildAt(select_ui_position), select_ui_position, mGridView.getItemIdAtPosition(select_ui_position));
										isFirstIn = false;
									}
									itemView.setBackgroundResource(MResource.getDrawableIdByName(McldActivityHistoryList.this, "guidance"));
								} else {
									itemView.setBackgroundResource(0);
								}
							}
						}
						if (firstVisibleItem == 0) {
							if (mBoxVideoStickyGridAdapter.hasHeaderIdList != null && mBoxVideoStickyGridAdapter.hasHeaderIdList.size() > 0) {
								video_date.setText(mBoxVideoStickyGridAdapter.hasHeaderIdList.get(0).getTime());
							}
							
						}
					// An item whose grid position equals the first visible position sets the label
					// to its date.
					for (GridItem temp : mBoxVideoStickyGridAdapter.hasHeaderIdList) {
						if (temp.getPostion() == firstVisibleItem) {
							video_date.setText(temp.getTime());
						}
					}
				}
			});
			mDate = (ImageButton) findViewById(MResource.getViewIdByName(this, "button_date"));
			if (mStyleVimtag) {
				mDate.setVisibility(View.VISIBLE);
				mDate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDateData();
					}
				});
			}
			mCalendar = (ImageButton) findViewById(MResource.getViewIdByName(this, "button_calendar"));
			mCalendar.setVisibility(View.VISIBLE);
			mCalendar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCanlendarData();
				}
			});
			calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			mPlaySpeedTimer = new Timer();
			// Checking the SD-card option, when it is not already checked, runs the source
			// listener above and starts the first load.
			radioSdCard.setChecked(true);
		}

	
	/*
 	 * 调节屏幕时，屏幕宽度恢复竖屏最初宽度
 	 */
 	@Override
 	public void onConfigurationChanged(Configuration newConfig) {
 		// Portrait clears full screen and restores the 16:9 player and the grid. Landscape turns
 		// full screen on, hides the grid, stretches the player and stamps QUIT_FULLSCREEN_TIME for
 		// the back-key debounce.
 		super.onConfigurationChanged(newConfig);
 		
		if(mMediaEngine != null){
			int orientation = newConfig.orientation;
			if(orientation==Configuration.ORIENTATION_PORTRAIT) {
				//清除全屏
				WindowManager.LayoutParams attrs = getWindow().getAttributes();
		  		attrs.flags &=(~WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		  		getWindow().setAttributes(attrs);
		  		zoom.setImageResource(MResource.getDrawableIdByName(McldActivityHistoryList.this, "cloud_normalscreen_selector"));
		  		mTempTopLayout.getBackground().setAlpha(255);
				mTempTopLayout.setVisibility(View.VISIBLE);
				mGridView.setVisibility(View.VISIBLE);
				int width = windowWidth;
				int height = width*9/16;
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
				layoutParams.setMargins(0, 0, 0, 0);
				layout_play.setLayoutParams(layoutParams);
			}else if (orientation==Configuration.ORIENTATION_LANDSCAPE) {
				////设置全屏/////
				WindowManager.LayoutParams attrs = getWindow().getAttributes();
				attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				getWindow().setAttributes(attrs);

				mGridView.setVisibility(View.GONE);
				mBoxVideoStickyGridAdapter.notifyDataSetChanged();
				QUIT_FULLSCREEN_TIME = System.currentTimeMillis();
				zoom.setImageResource(MResource.getDrawableIdByName(McldActivityHistoryList.this, "cloud_fullscreen_selector"));
				mTempTopLayout.getBackground().setAlpha(80);
				layout_play.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			}
		} 	
 	}

 	
	//进度条数据初始化
	private void initDataToSeekbar(List<mcld_cls_segs> snapshot_segs){
		// Builds alternating background and snapshot items for the seek bar, each a share of
		// mVideoLength in millionths. For a 100000 ms item with one event from 20000 to 30000 ms,
		// the items are 200000 background, 100000 snapshot and 700000 background. The last
		// background is left out when the final event ends at the item's end; with no events the
		// bar gets an empty list.
		progressItemList = new ArrayList<ProgressItem>();
		if(snapshot_segs.size() > 0){
			mProgressItem = new ProgressItem();
			mProgressItem.progressItemPercentage = new Double(Math.rint((snapshot_segs.get(0).start_time - mPlayBackVideoStartTime)*1000000L/mVideoLength)).intValue();
			mProgressItem.color = MResource.getColorIdByNamecolor(McldActivityHistoryList.this, "background");
			progressItemList.add(mProgressItem);
	
			mProgressItem = new ProgressItem();
			mProgressItem.progressItemPercentage = new Double(Math.rint((snapshot_segs.get(0).end_time - snapshot_segs.get(0).start_time)*1000000L/mVideoLength)).intValue();
			mProgressItem.color = MResource.getColorIdByNamecolor(McldActivityHistoryList.this, "snapshot");
			progressItemList.add(mProgressItem);
	
			for (int i = 1; i < snapshot_segs.size(); i++) {
				mProgressItem = new ProgressItem();
				mProgressItem.progressItemPercentage = new Double(Math.rint((snapshot_segs.get(i).start_time - snapshot_segs.get(i-1).end_time)*1000000L/mVideoLength)).intValue();
				mProgressItem.color = MResource.getColorIdByNamecolor(McldActivityHistoryList.this, "background");
				progressItemList.add(mProgressItem);
	
				mProgressItem = new ProgressItem();
				mProgressItem.progressItemPercentage = new Double(Math.rint((snapshot_segs.get(i).end_time - snapshot_segs.get(i).start_time)*1000000L/mVideoLength)).intValue();
				mProgressItem.color = MResource.getColorIdByNamecolor(McldActivityHistoryList.this, "snapshot");
				progressItemList.add(mProgressItem);
			}
			mProgressItem = new ProgressItem();
			mProgressItem.progressItemPercentage = new Double(Math.rint((mPlayBackVideoEndTime - snapshot_segs.get(snapshot_segs.size()-1).end_time)*1000000L/mVideoLength)).intValue();
			mProgressItem.color = MResource.getColorIdByNamecolor(McldActivityHistoryList.this, "background");
			if((mPlayBackVideoEndTime - snapshot_segs.get(snapshot_segs.size()-1).end_time) != 0){
				progressItemList.add(mProgressItem);
			}
		
		}
		mPlayBackProgressBar.initData(progressItemList);
		mPlayBackProgressBar.invalidate();   		//刷新
	}

	
	/*
     * 物理按键事件
     */
	@Override
	@SuppressWarnings("deprecation")
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back first closes the calendar popup. Within 2000 ms of a screen switch it returns false
		// without acting. In portrait it uploads the play log when enabled and finishes; in
		// landscape it returns to portrait and restores the layout.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(mPopupWindow != null){
				if(mPopupWindow.mShowing){
					mPopupWindow.dismiss();
				}
			}
			
			//消抖
			long diff = System.currentTimeMillis() - QUIT_FULLSCREEN_TIME;
			if(diff<2000){
				return false;
			}
			
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				if(AppLogCollect.getInstance().playInfo != null && AppLogCollect.needSavePlay){
					AppLogCollect.getInstance().playInfo.playResultDesc = "manual_close";
					if(SharedPrefsUtils.getParam(McldActivityHistoryList.this, "getserver_f_log").toString().contains("log_app_play")
							||SharedPrefsUtils.getParam(getApplicationContext(), "getserver_f_log").toString().contains("all")){
						mcld_ctx_log_set ctx= new mcld_ctx_log_set();
						ctx.group = "log.android."+SharedPrefsUtils.getParam(getApplicationContext(), "user").toString();
						ctx.handler = uploadLogHandler;
						ctx.datas = mApp.getLogString("play_log");
						mApp.mAgent.log_set(ctx);
					}
				}
				finish();
				return true;
			}else{
				QUIT_FULLSCREEN_TIME = System.currentTimeMillis();
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				zoom.setImageResource(MResource.getDrawableIdByName(McldActivityHistoryList.this, "cloud_normalscreen_selector"));
				mTempTopLayout.setVisibility(View.VISIBLE);
		  		mTempTopLayout.getBackground().setAlpha(255);
				layout_play.setVisibility(View.VISIBLE);
				mGridView.setVisibility(View.VISIBLE);
				int width = windowWidth;
				int height = width*9/16;
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
				layoutParams.setMargins(0, 0, 0, 0);
				layout_play.setLayoutParams(layoutParams);
				mIsLand = false;
				mClickPort = true;
				mClick = true;
				mBoxVideoStickyGridAdapter.notifyDataSetChanged();
				return true;
			}
		}
		return false;		
	}

	
	/**
	 * 设备详细汇报
	 */
	private void dev_info_get(){
		
		// Asks the device in mSerialNumberBox for its details. The reply in mAgentDevinfoHandler
		// stores the time zone and then queries the dates.
		displayProgressDialog();
		
		mcld_ctx_dev_info_get ctx_dev_info_get = new mcld_ctx_dev_info_get();
		ctx_dev_info_get.sn = mSerialNumberBox;
		ctx_dev_info_get.handler = mAgentDevinfoHandler;
		if(isLocalDevOperation){
			mcld_agent mAgent = mApp.getLocalAgent(mSerialNumberBox);
			mAgent.dev_info_get(ctx_dev_info_get);
		}else{
			mApp.mAgent.dev_info_get(ctx_dev_info_get);
		}
		
	}

	
	/**
	 * 获取设备连接信息
	 */
	private final void getDeviceConnectInfo(){
		
		// Asks the camera which boxes it is linked to; mFirstInDeviceConnectInfo takes the
		// connected one.
		mcld_ctx_box_conf_get ctx_box_conf_get = new mcld_ctx_box_conf_get();
		ctx_box_conf_get.sn = ipc_sn;
		ctx_box_conf_get.handler = mFirstInDeviceConnectInfo;
		if(isLocalDevOperation){
			mcld_agent mAgent = mApp.getLocalAgent(ipc_sn);
			mAgent.box_conf_get(ctx_box_conf_get);
		}else{
			mApp.mAgent.box_conf_get(ctx_box_conf_get );
		}
		setCurrentRequest(ctx_box_conf_get);
	}

	
	/**
	 * 生成Header Id
	 */
	private List<GridItem> generateHeaderId(List<GridItem> nonHeaderIdList){
		
		// Gives each distinct date label a header id, from 1, in order of first appearance. It
		// then assigns a position in a three-column grid where each header takes a full row of 3
		// slots and each date group is padded to a multiple of 3. For labels A, A, B: the A items
		// land at 3 and 4, slot 5 is padding, header B takes 6 to 8, and the B item lands at 9.
		// Items are changed in place and the same list is returned.
		Map<String, Integer> mHeaderIdMap = new HashMap<String, Integer>();
		Map<Integer, Integer> mHeaderIdCoutsMap = new HashMap<Integer, Integer>();
		int mHeaderId = 1;
		int mHeaderIdCouts = 0;
		ListIterator<GridItem> it = nonHeaderIdList.listIterator();
		while (it.hasNext()) {
			GridItem mGridItem = it.next();
			String ymd = mGridItem.getTime();
			if(!mHeaderIdMap.containsKey(ymd)){
				mGridItem.setHeaderId(mHeaderId);
				mHeaderIdMap.put(ymd, mHeaderId);
				mHeaderIdCouts++;
				mHeaderIdCoutsMap.put(mHeaderId, mHeaderIdCouts);
				mHeaderIdCouts = 0;
				mHeaderId++;
			}else{
				mGridItem.setHeaderId(mHeaderIdMap.get(ymd));//相同日期的header id一致
				mHeaderIdCouts++;
			}
		}
		
		/*
		 * 添加占位符
		 */
		hasHeaderIdList = nonHeaderIdList;
		
		int ymdHeadId = 1;//记录ymd首次出现的问题
		
		int itemsJoinNumber = 0;//ymd条目之间拼接占位符
		int headIdInIcon = 0;//同一个ymd下item的起始索引
		
		int spliceAll = 0;
		
		for(int i=0; i<hasHeaderIdList.size(); i++){
			if(hasHeaderIdList.get(i).getHeaderId() != ymdHeadId){
				
				// Padding for the group just ended: 3 - size for fewer than 3 items, 3 - size % 3
				// when the size is not a multiple of 3, and none otherwise. It is added to
				// spliceAll once, at the first item of the next group.
				if((i-headIdInIcon) != 0){
					
					if((i-headIdInIcon) < 3){
						itemsJoinNumber = 3 - (i-headIdInIcon);
					}else if((i-headIdInIcon) % 3 != 0){
						itemsJoinNumber = 3 - (i-headIdInIcon)%3;
					}
				}
				
				headIdInIcon = i;
				ymdHeadId = hasHeaderIdList.get(i).getHeaderId();
				
			}
			spliceAll += itemsJoinNumber;
			itemsJoinNumber = 0;
			
			// Position = header id * 3 + index + padding so far; for the B item above that is 2 *
			// 3 + 2 + 1 = 9.
			int postion = hasHeaderIdList.get(i).getHeaderId()*3 + i + spliceAll;
			hasHeaderIdList.get(i).setPostion(postion);
			
		}
		
		return hasHeaderIdList;
	}

	
	public void emptyHistoryLayout(int count){
		
		// Does nothing while the no-SD layout is visible. A count of 0 or less disables start,
		// download and play, hides the grid and clears the date label.
		if(un_sd_cart_layout.getVisibility() == View.VISIBLE){
			return ;
		}
		
		if(count<=0){
			mStartPlay.setClickable(false);
			button_download.setClickable(false);
			mPlayVideo.setClickable(false);
			mGridView.setVisibility(View.GONE);
			empty_history_layout.setVisibility(View.VISIBLE);
			video_date.setText("");
		}else{
			mGridView.setVisibility(View.VISIBLE);
			empty_history_layout.setVisibility(View.GONE);
		}
		
	}

	
	/**
	 * 删除主数据temp_primal_data_today数据
	 */
	private void deleteSegFromPrimalData(mcld_cls_segs seg){
		// Removes every raw piece lying wholly inside seg from the primal list and both picture
		// lists, so deleting a merged chunk drops all its pieces. Walking backwards means a
		// removal never shifts an index still to be visited.
		if(seg != null && this.temp_primal_data_today != null){
			
			for(int i=this.temp_primal_data_today.size()-1; i>=0; i--){
				mcld_cls_segs segs = this.temp_primal_data_today.get(i);
				if(segs.start_time >= seg.start_time && segs.end_time <= seg.end_time){
					this.temp_primal_data_today.remove(i);
				}
			}
			for(int i=this.event_data_pic.size()-1; i>=0; i--){
				mcld_cls_segs segs = this.event_data_pic.get(i);
				if(segs.start_time >= seg.start_time && segs.end_time <= seg.end_time){
					this.event_data_pic.remove(i);
				}
			}
			for(int i=this.event_data_pic_total.size()-1; i>=0; i--){
				mcld_cls_segs segs = this.event_data_pic_total.get(i);
				if(segs.start_time >= seg.start_time && segs.end_time <= seg.end_time){
					this.event_data_pic_total.remove(i);
				}
			}
			
		}
		
	}

	
	/**
	 * 主数据temp_primal_data_today数据拼接
	 */
	private void reSplicePrimalData(){
		
		// Rebuilds every chunk list after a delete. All derived lists are cleared. The event lists
		// are refilled from the primal list only when event_data_pic is empty. All three sizes are
		// merged again, and findEventSegs marks the chunks that hold events.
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
		
		if(this.temp_primal_data_today!=null){

			if(this.event_data_pic.size() == 0){
				for(mcld_cls_segs seg : this.temp_primal_data_today){
					
					if(seg.flag!=0){//事件录像数据
						mcld_cls_segs dest = new mcld_cls_segs();
						segsCopy(seg, dest);
						event_data_pic.add(dest);
						event_data_pic_total.add(dest);
						
						if(seg.end_time != seg.start_time){//防止录像条无意义
							
							mcld_cls_segs dest_S = new mcld_cls_segs();
							segsCopy(seg, dest_S);
							event_data_shortest.add(dest_S);
							event_data_shortest_total.add(dest_S);
						}
						
					}
				}
			}
			
			mSpliceVideo(1);
			mSpliceVideo(2);
			mSpliceVideo(3);

			findEventSegs();
		}
	}

	
	/**
	 * 获取日期信息
	 */
	@SuppressWarnings("deprecation")
	private void getDatesInfos(){
		// The query starts 30 days before today's UTC midnight (whole days since the epoch *
		// 86400000), moved back by the device time zone in hours. With timezone 8 that is 28800000
		// ms earlier.
		long curTime = System.currentTimeMillis()/86400000;
		long startTime = (long) (curTime*86400000-2592000000L-(mApp.timezone*60.0*60.0*1000L));//当前日期零点前推30天
		
		// Cloud storage is asked with flag 4 and end 0, the box or camera with flag 2. Either
		// reply goes to mAgentDatesInfosHandler.
		if(radioGroupVideoType.getCheckedRadioButtonId() == radioCloudStorage.getId()){//打开云磁盘
			mcld_ctx_vbox_get ctx_vbox_get = new mcld_ctx_vbox_get();
			ctx_vbox_get.sn = mSerialNumberCloud;
			ctx_vbox_get.dev_sn = mSerialNumberCloud;
			ctx_vbox_get.flag = 4;
			ctx_vbox_get.handler = mAgentDatesInfosHandler;
			ctx_vbox_get.start_time = startTime;
			ctx_vbox_get.end_time = 0;
			if(isLocalDevOperation){
				mcld_agent mAgent = mApp.getLocalAgent(mSerialNumberCloud);
				mAgent.cloud_vbox_query_req(ctx_vbox_get );
			}else{
				mApp.mAgent.cloud_vbox_query_req(ctx_vbox_get );
			}
			setCurrentRequest(ctx_vbox_get);
			setRequestId(ctx_vbox_get.getId());
		}else{//打开SD磁盘
			
			mcld_ctx_box_get ctx_box_get = new mcld_ctx_box_get();
			ctx_box_get.sn = mSerialNumberBox;
			ctx_box_get.dev_sn = mSerialNumberIpc;
			ctx_box_get.flag = 2;
			ctx_box_get.handler =mAgentDatesInfosHandler;
			if(isLocalDevOperation){
				mcld_agent mAgent = mApp.getLocalAgent(mSerialNumberBox);
				mAgent.box_get(ctx_box_get);
			}else{
				mApp.mAgent.box_get(ctx_box_get);
			}
			setCurrentRequest(ctx_box_get);
			setRequestId(ctx_box_get.getId());
		}
	}

	
	/**
	 * 获取当前日期录像
	 */
	private final void getSegs(){


		// Records which index of mDatesExist is being loaded. When mStartTime matches no day and
		// nothing has been loaded yet, dateTag and the neighbour indices tell the pull handlers
		// where to go.
		if(mDatesExist!=null && mDatesExist.length>0){
			for(int i=0; i<mDatesExist.length; i++){
					
			    if(mStartTime == mDatesExist[i]){
			    	startTimeIndex = i;
			    	IndexIngList.add(startTimeIndex);

			    	memoInedx = startTimeIndex;
			    	break;
			    }
			}
			
		    if(IndexIngList.size()<1){
			    if(mStartTime > mDatesExist[0]){
			    	dateTag = 1;
			    }else if(mStartTime < mDatesExist[mDatesExist.length-1])	{
			    	dateTag = 2;
			    }else{
			    	for(int i=0; i<mDatesExist.length; i++){
			    		// With days [D5, D3, D1] and mStartTime between D5 and D3, this gives
			    		// pullInedx 0 and pullUpindex 1. At the last index the && stops before
			    		// reading i + 1, since mStartTime is above the last day there.
			    		if((mStartTime < mDatesExist[i]) && (mStartTime > mDatesExist[i+1])){
			    			pullInedx = i;//参照下标处日期，不包括（含）自身
			    			pullUpindex = i+1;//参照下标处日期，包括自身
			    		}
			    	}
			    }
		    }
		    
		    // The pull layout gets the index at once, unless the matched day is the first one.
		    if(IndexIngList.size() == 1 && IndexIngList.get(0) != 0){
		    	mPullToRefreshLayout.setIndexAndDatesExist(startTimeIndex, mDatesExist.length);
		    }

		    Collections.sort(IndexIngList, new IndexComparator());
		}
		
		// Requests pieces from mStartTime to the next midnight: cloud storage with flag 2, the box
		// or camera with flag 8. Both replies reach mAgentSegsGetHandler.
		if(radioGroupVideoType.getCheckedRadioButtonId() == radioCloudStorage.getId()){
			mcld_ctx_vbox_get ctx_vbox_get = new mcld_ctx_vbox_get();
			ctx_vbox_get.sn = mSerialNumberCloud;
			ctx_vbox_get.dev_sn = mSerialNumberCloud;
			ctx_vbox_get.flag = 2;
			ctx_vbox_get.start_time = mStartTime ;
			ctx_vbox_get.end_time = mStartTime + 24*60*60*1000 ;//今日0点到次日0点
			ctx_vbox_get.handler = mAgentSegsGetHandler;
			if(isLocalDevOperation){
				mcld_agent mAgent = mApp.getLocalAgent(mSerialNumberCloud);
				mAgent.cloud_vbox_query_req(ctx_vbox_get );
			}else{
				mApp.mAgent.cloud_vbox_query_req(ctx_vbox_get );
			}
		}else{
			//Box模式获取某天录像文件
			mcld_ctx_box_get ctx_box_get = new mcld_ctx_box_get();
			ctx_box_get.sn = mSerialNumberBox;
			ctx_box_get.dev_sn = mSerialNumberIpc;
			ctx_box_get.flag = 8;
			ctx_box_get.start_time = mStartTime ;
			ctx_box_get.end_time = mStartTime + 24*60*60*1000 ;
			ctx_box_get.handler = mAgentSegsGetHandler;
			mCurrentStartTime = mStartTime;
			if(isLocalDevOperation){
				mcld_agent mAgent = mApp.getLocalAgent(mSerialNumberBox);
				mAgent.box_get(ctx_box_get);
			}else{
				mApp.mAgent.box_get(ctx_box_get);
			}
		}
	}

    /**
     * Date picker whose onStop does nothing, so the base class's stop handling is skipped.
     */
    class MyDatePickerDialog extends DatePickerDialog {

        @SuppressWarnings("deprecation")
        public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
        }

        @Override
        protected void onStop() {
        }

    }

    // Merges adjacent segments (gap <= 7 s) into chunks of at most 1 h (flag 1), 30 min (flag 2) or 5 min (flag 3)
    private void mSpliceVideo(int flag) {
        // Walks the primal list and grows one chunk while the next piece starts within 7000 ms of
        // the chunk's end (on either side) and the chunk, from its start to that piece's end,
        // stays within the size. For 30 minutes, pieces at 0–10 min, 10 min 5 s–25 min and 25 min
        // 3 s–35 min give one chunk from 0 to 25 min and a second from 25 min 3 s, since joining
        // would span 35 min. An empty primal list changes nothing.
        List<mcld_cls_segs> temp_data_splice = new ArrayList<mcld_cls_segs>();
        long tempTime = 0;
        if (flag == 1) {
            tempTime = 3600000L;
        } else if (flag == 2) {
            tempTime = 1800000L;
        } else if (flag == 3) {
            tempTime = 300000L;
        }
        mcld_cls_segs temp_pre_data = new mcld_cls_segs();
        if (temp_primal_data_today.size() > 0) {
            segsCopy(temp_primal_data_today.get(0), temp_pre_data);
            for (int i = 1; i < temp_primal_data_today.size(); i++) {
                long m_totalTime = temp_primal_data_today.get(i).end_time
                        - temp_pre_data.start_time;
                if (Math.abs(temp_primal_data_today.get(i).start_time - temp_pre_data.end_time) <= 7000
                    && m_totalTime <= tempTime) {
                    temp_pre_data.end_time = temp_primal_data_today.get(i).end_time;
                    // A merged event piece passes its flag, and its cluster and seg ids as the
                    // chunk's end ids.
                    if (temp_primal_data_today.get(i).flag != 0) {
                        temp_pre_data.flag = temp_primal_data_today.get(i).flag;
                        temp_pre_data.end_cluster_id = temp_primal_data_today.get(i).cluster_id;
                        temp_pre_data.end_seg_id = temp_primal_data_today.get(i).seg_id;
                    }
                } else {
                    mcld_cls_segs temp = new mcld_cls_segs();
                    segsCopy(temp_pre_data, temp);
                    temp_data_splice.add(temp);
                    // A chunk is closed by copying it out; the piece that broke the run then
                    // starts the next chunk.
                    segsCopy(temp_primal_data_today.get(i), temp_pre_data);
                }
            }
            if (temp_pre_data != null && temp_pre_data.end_time != 0) {
                mcld_cls_segs temp = new mcld_cls_segs();
                segsCopy(temp_pre_data, temp);
                temp_data_splice.add(temp);
            }
            // The per-day list of the chosen size is replaced, while its total keeps earlier days.
            // Both hold the same objects, marked as video.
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

    @Override
    public void onDestroy() {
        McldCallGetPic.clearThreadPool();
        // The play log is uploaded first, while logging is on and the server option allows it.
        if (AppLogCollect.getInstance().playInfo != null&&AppLogCollect.needSavePlay) {
            AppLogCollect.getInstance().playInfo.playResultDesc = "manual_close";
            if(SharedPrefsUtils.getParam(McldActivityHistoryList.this, "getserver_f_log")
                    .toString().contains("log_app_play")||SharedPrefsUtils.getParam(getApplicationContext(), "getserver_f_log").toString().contains("all")){
                mcld_ctx_log_set ctx = new mcld_ctx_log_set();
                ctx.group = "log.android." + SharedPrefsUtils.getParam(getApplicationContext(), "user").toString();
                ctx.handler = uploadLogHandler1;
                ctx.datas = mApp.getLogString("play_log");
                mApp.mAgent.log_set(ctx);
            }
        }
        if(mPopupWindow != null){
            mPopupWindow.dismiss();
        }
       
        // The poller and timer are stopped before the channel and engine are destroyed, so no new
        // tick starts against a destroyed engine.
        if (mPlayTask != null) {
            mPlayTask.cancel();
            mPlayTask = null;
        }
        if (mPlaySpeedTimer != null) {
            mPlaySpeedTimer.cancel();
            mPlaySpeedTimer.purge();
            mPlaySpeedTimer = null;
        }
        channelDestroy();
        mMediaEngine.destroy();
        // The download timer is cancelled only when a download was started here. The download
        // channel and engine are closed afterwards and all lists cleared.
        if (mIsdownload) {
            if (mDownloadTimer != null) {
                mDownloadTimer.cancel();
                mDownloadTimer = null;
            }
        }
        closeChannelID();
        mDownloadMediaEngine.destroy();
        temp_primal_data_today.clear();
        spliced_data_today.clear();
        data_temp.clear();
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
    public void onClick(View v) {

        // Start button: mStartBtnClicked is set before mPlayVideo is checked, so the listener only
        // reveals the player. This method then resumes a paused video or plays current_seg.
        if(v.getId() == MResource.getViewIdByName(McldActivityHistoryList.this,"startplay")){
            if(mBoxVideoStickyGridAdapter.hasHeaderIdList!=null&&mBoxVideoStickyGridAdapter.hasHeaderIdList.size()!=0){
                mStartBtnClicked=true;
                mPlayVideo.setChecked(true);
                mStartPlay.setVisibility(View.GONE);
                mThumbImage.setVisibility(View.GONE);
                if(mIsVideoPlayPause){
                    resumePlayVideo();
                }else {
                    playVideo(current_seg);
                }
            }

        }else if(v.getId() == MResource.getViewIdByName(McldActivityHistoryList.this,"see_my_file_btn")){
            startActivity(createIntent(McldActivityMyLocalDownloadGrid.class));
            mDownloadTipLayout.setVisibility(View.GONE);

        }else if(v.getId() == MResource.getViewIdByName(McldActivityHistoryList.this,"local_download_tip_layout")){
            mDownloadTipLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public Dialog onCreateDialog(int id){
        Dialog dialog = null;
        // Dialog 0 is the date picker, opened on calendar's date; dialog 1 is a 24-hour time
        // picker filled from ret_time_get.
        switch(id){
        case 0:
            int year=calendar.get(Calendar.YEAR);
            
            // Calendar.MONTH is 0-based. Incrementing it and then passing month - 1 gives the
            // picker the same month.
            int month = calendar.get(Calendar.MONTH);
            if(month==12){
                month=1;
                year=year+1;
            }else {
                month=++month;
            }
         
            int day=calendar.get(Calendar.DAY_OF_MONTH);
         
            dialog = new MyDatePickerDialog(McldActivityHistoryList.this, mDateSetListener,
                            year,
                            month-1,
                            day);
            break;
        case 1:
            dialog = new TimePickerDialog(McldActivityHistoryList.this,
                    mTimeSetListener, 
                    ret_time_get.hour, 
                    ret_time_get.min, 
                    true);
            break;
        default:
            break;
        }
        return dialog;   
    }

    

  
    /**
     * Pull-down moves to the next lower index in mDatesExist. With nothing loaded it follows
     * dateTag: no days, or a day newer than all, only closes the spinner after 2000 ms; older than
     * all loads the last day; in between loads pullInedx. Otherwise it steps from the smallest
     * loaded index, and at index 0 the spinner closes after 3000 ms.
     */
    @Override 
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        isRefresh=true;
         if(IndexIngList.size()<1){
             if(mDatesExist==null){
                 // No request is made on this path, so a delayed message closes the spinner
                 // instead of a segment reply.
                 new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                             pullToRefreshLayout.refreshFinish(0,McldActivityHistoryList.this);
                        }
                    }.sendEmptyMessageDelayed(0, 2000);
             }else{
                 if(dateTag==1){
                     pullToRefreshLayout.setIndexAndDatesExist(0,mDatesExist.length);
                     new Handler() {
                         @Override
                         public void handleMessage(Message msg) {
                             pullToRefreshLayout.refreshFinish(0,McldActivityHistoryList.this); 
                         }
                     }.sendEmptyMessageDelayed(0, 2000);
                     isRefresh=false;
                 }else if(dateTag==2){
                     mStartTime = mDatesExist[mDatesExist.length-1];
                     pullToRefreshLayout.setIndexAndDatesExist(1,mDatesExist.length);
                     clearIpc();
                     getSegs();
                     restorenitial();
                 }
                 else{
                     if(pullInedx>=0&&pullInedx<mDatesExist.length){
                         mStartTime = mDatesExist[pullInedx];
                     }
                     clearIpc();
                     getSegs();
                     pullToRefreshLayout.setIndexAndDatesExist(startTimeIndex,mDatesExist.length);
                     restorenitial();
                 }
             }
         }else{
            
             if(IndexIngList.get(0)==0){
                 startTimeIndex=0;
             }else if(isExistence(startTimeIndex)){
                 startTimeIndex=IndexIngList.get(0);
             }
             
             // The previous day is index startTimeIndex - 1; its reply closes the spinner.
             if(startTimeIndex-1>=0){
                 mStartTime = mDatesExist[startTimeIndex-1];
                 clearIpc();
                 getSegs();
             }
             if(startTimeIndex-1<0){
                 new Handler() {
                     @Override
                     public void handleMessage(Message msg) {
                          pullToRefreshLayout.refreshFinish(0,McldActivityHistoryList.this); 
                     }
                 }.sendEmptyMessageDelayed(0, 3000);
                 isRefresh=false;
             }
             pullToRefreshLayout.setIndexAndDatesExist(startTimeIndex,mDatesExist.length);
         }
    }

    
    /**
     * Linear search of IndexIngList for the given index.
     */
    public Boolean isExistence(int startTimeIndex){
        Boolean b;
        for(int i=0;i<IndexIngList.size();i++){
            if(startTimeIndex==IndexIngList.get(i)){
                b=true;
                return b;
            }
        }
        b=false;
        return b;
    }

    /**
     * Pull-up mirrors onRefresh toward higher indices. With nothing loaded: older than all only
     * closes the spinner, newer than all loads index 0, and in between loads pullUpindex.
     * Otherwise it steps to the index after the largest loaded one, or closes the spinner after
     * 3000 ms at the last day.
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        isLoadmore=true;
        
        if(IndexIngList.size()<1){
            if(mDatesExist==null){
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                         pullToRefreshLayout.loadmoreFinish(0,McldActivityHistoryList.this);
                    }
                }.sendEmptyMessageDelayed(0, 2000);
            }else if(dateTag==2){
                pullToRefreshLayout.setIndexAndDatesExist(mDatesExist.length-1,mDatesExist.length);
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                         pullToRefreshLayout.loadmoreFinish(0,McldActivityHistoryList.this);
                    }
                }.sendEmptyMessageDelayed(0, 2000);
            }else if(dateTag==1){
                mStartTime = mDatesExist[0];
                clearIpc();
                getSegs();
                restorenitial();
            }
            else{
                if(pullUpindex>=0&&pullUpindex<mDatesExist.length){
                    mStartTime = mDatesExist[pullUpindex];
                }
                clearIpc();
                getSegs();
                pullToRefreshLayout.setIndexAndDatesExist(startTimeIndex,mDatesExist.length);
                restorenitial();
            }
        }else
        {
            if(IndexIngList.get(IndexIngList.size()-1)==mDatesExist.length-1){
                startTimeIndex=mDatesExist.length-1;
            }else if(isExistence(startTimeIndex)){
                startTimeIndex=IndexIngList.get(IndexIngList.size()-1);
            }
            
            if(startTimeIndex+1<=mDatesExist.length-1){
                mStartTime = mDatesExist[startTimeIndex+1];
                clearIpc();
                getSegs();
            }else{
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                         pullToRefreshLayout.loadmoreFinish(0,McldActivityHistoryList.this);
                    }
                }.sendEmptyMessageDelayed(0, 3000);
            }
            pullToRefreshLayout.setIndexAndDatesExist(startTimeIndex,mDatesExist.length);
        }
    }

    // Bubble sort of the spliced segments by start time
    public void SequenceList() {
        // Sorts spliced_data_today in place by ascending start time. It swaps only when a start is
        // strictly greater, so equal starts keep their order. Used after pictures and videos are
        // mixed in one list.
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
	 * Rebuilds spliced_data_today from the prepared lists whenever a filter changes. segmentText
	 * picks event-only or all recordings, segmentText2 pictures, videos or both, and segmentText3
	 * the chunk size. Each branch then clears the adapter lists, sets the empty layout by the new
	 * size and refreshes the grid. mAgentSegsGetHandler also calls this method directly to apply
	 * the current filter to new data.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(mRadioButtonEvent == null){
			mRadioButtonEvent = (RadioButton)findViewById(MResource.getViewIdByName(this,"button_event"));
		}
		if(group == segmentText){
			this.emptyHistoryLayout(1);
			if(checkedId == MResource.getViewIdByName(this,"button_event")){
				mRadioBtnEventState = true;
				spliced_data_today.clear();
				// In picture mode, the event pieces with a length are listed as they are.
				if(mRadioButtonPic.isChecked()){
					event_data_shortest.clear(); 
					//只显示事件图片
					for(mcld_cls_segs t_snd_r : temp_primal_data_today){
						if(t_snd_r.flag != 0&&t_snd_r.end_time!=t_snd_r.start_time ){
							mcld_cls_segs temp = new mcld_cls_segs();
							this.segsCopy(t_snd_r, temp);
							event_data_shortest.add(temp);
							event_data_shortest_total.add(temp);
						}
					}
					spliced_data_today.addAll(event_data_shortest);
				}else{
					// Otherwise the shortest option appears, missing event pieces and event chunks
					// are built, and the event total for the current SPLICEMILL is shown. A value
					// matching none of the three sizes falls back to the shortest-event total.
					// With the all-types button on, raw event pieces are added too and the list is
					// sorted.
					mRadioButtonShortest.setVisibility(View.VISIBLE);
					if(event_data_shortest.size() == 0){
						for(mcld_cls_segs t_snd_r : temp_primal_data_today){
							if(t_snd_r.flag != 0&&t_snd_r.end_time!=t_snd_r.start_time ){
								mcld_cls_segs temp = new mcld_cls_segs();
								this.segsCopy(t_snd_r, temp);
								temp.isVideo = true;
								event_data_shortest.add(temp);
								event_data_shortest_total.add(temp);
							}
						}
					}
					if(event_spliced_data_halfhour.size() == 0){
						this.findEventSegs();
					}
					if(SPLICEMILL == 3600000){
						spliced_data_today.addAll(event_spliced_data_onehour_total);
					}else if(SPLICEMILL == 1800000){
						spliced_data_today.addAll(event_spliced_data_halfhour_total);
					}else if(SPLICEMILL == 300000){
						spliced_data_today.addAll(event_spliced_data_fiveminiute_total);
					}else{
						spliced_data_today.addAll(event_data_shortest_total);
					}
					if(mRadioButtonFAll.isChecked()){
						if(event_data_shortest.size() == 0){
							for(mcld_cls_segs t_snd_r : temp_primal_data_today){
								if(t_snd_r.flag != 0&&t_snd_r.end_time!=t_snd_r.start_time ){
									mcld_cls_segs temp = new mcld_cls_segs();
									this.segsCopy(t_snd_r, temp);
									event_data_shortest.add(temp);
									event_data_shortest_total.add(temp);
								}
							}
						}
						spliced_data_today.addAll(event_data_shortest);
						SequenceList();
					}
				}
			} else if(checkedId == MResource.getViewIdByName(this,"button_all")){
				mRadioBtnEventState = false;
				if(mRadioButtonPic.isChecked()){
					if(event_data_pic.size() == 0){
						event_data_shortest.clear();
						//只显示事件图片
						for(mcld_cls_segs t_snd_r : temp_primal_data_today){
							if(t_snd_r.flag != 0){
								mcld_cls_segs temp1 = new mcld_cls_segs();
								this.segsCopy(t_snd_r, temp1);
								event_data_pic.add(temp1);
								event_data_pic_total.add(temp1);
								if(t_snd_r.end_time!=t_snd_r.start_time){
									mcld_cls_segs temp2 = new mcld_cls_segs();
									this.segsCopy(t_snd_r, temp2);
									event_data_shortest.add(temp2);
									event_data_shortest_total.add(temp2);
								}
							}
						}
					}
					spliced_data_today.addAll(event_data_pic_total);
				}else {
					mRadioButtonShortest.setVisibility(View.GONE);
					spliced_data_today.clear();
					// The shortest option is hidden in this mode, so if it was selected the
					// 30-minute button is checked instead.
					if(mRadioButtonShortest.isChecked()){
						mRadioButtonHHour.setChecked(true);
					}else if(SPLICEMILL == 3600000){
						spliced_data_today.addAll(spliced_data_onehour_total);
					}else if(SPLICEMILL == 1800000){
						spliced_data_today.addAll(spliced_data_halfhour_total);
					}else if(SPLICEMILL == 300000){
						spliced_data_today.addAll(spliced_data_fiveminiute_total);
					}
					else{
						mRadioButtonHHour.setChecked(true);
						spliced_data_today.addAll(spliced_data_halfhour_total);
					}
					if (mRadioButtonFAll.isChecked()){
						if (event_data_pic.size() == 0){
							event_data_shortest.clear();
							for (mcld_cls_segs t_snd_r : temp_primal_data_today){
								if (t_snd_r.flag != 0){
									mcld_cls_segs temp1 = new mcld_cls_segs();
									this.segsCopy(t_snd_r, temp1);
									event_data_pic.add(temp1);
									event_data_pic_total.add(temp1);
									if (t_snd_r.end_time != t_snd_r.start_time){
										mcld_cls_segs temp2 = new mcld_cls_segs();
										this.segsCopy(t_snd_r, temp2);
										event_data_shortest.add(temp2);
										event_data_shortest_total.add(temp2);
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
			this.emptyHistoryLayout(spliced_data_today.size());
			mBoxVideoStickyGridAdapter.refreshListView(spliced_data_today);
		}else if(group == segmentText2){
			if(radioGroupVideoType.getCheckedRadioButtonId()==radioLocalFile.getId()){
				if(locaFile==null || locaFile.size()==0){
					this.emptyHistoryLayout(0);
				}
				nonHeaderIdList.clear();
				if(locaFile==null){
					return;
				}
				if(checkedId == MResource.getViewIdByName(this,"button_pic")){
					for(McldLocalVideo v:locaFile){
						if(!v.isVideo){
							GridItem gridItem = new GridItem();
							gridItem.setTime(v.date);
							gridItem.setLocalVideo(v);
							nonHeaderIdList.add(gridItem);
						}
					}
				} else if(checkedId == MResource.getViewIdByName(this,"button_video")){
					for(McldLocalVideo v:locaFile){
						if(v.isVideo){
							GridItem gridItem = new GridItem();
							String time = getDate(v.date);
							gridItem.setTime(time);
							gridItem.setLocalVideo(v);
							nonHeaderIdList.add(gridItem);
						}
					}
				}else if(checkedId == MResource.getViewIdByName(this,"button_f_all")){
					for(McldLocalVideo v:locaFile){
						GridItem gridItem = new GridItem();
						if(v.isVideo){
							String time = getDate(v.date);
							gridItem.setTime(time);
						}else{
							gridItem.setTime(v.date);
						}
						gridItem.setLocalVideo(v);
						nonHeaderIdList.add(gridItem);
					}
				}
				if(nonHeaderIdList.size()==0){
					this.emptyHistoryLayout(0);
				}else{
					mBoxVideoStickyGridAdapter.refreshByData(nonHeaderIdList);
				}

			}else{
				this.emptyHistoryLayout(1);
				spliced_data_today.clear();
				// Remote mode. Pictures use every event picture. Videos use 30-minute chunks
				// (event chunks when the event filter is on). Both mixes the two and sorts by
				// start. Choosing videos or both also checks the 30-minute button.
				if(checkedId == MResource.getViewIdByName(this,"button_pic")){
					mRadioBtnPicState = true;
					mRadioBtnAllState = false;
					if(event_data_pic.size() == 0){
						event_data_shortest.clear();
						for(mcld_cls_segs t_snd_r : temp_primal_data_today){
							if(t_snd_r.flag != 0){
								mcld_cls_segs temp1 = new mcld_cls_segs();
								this.segsCopy(t_snd_r, temp1);
								event_data_pic.add(temp1);
								event_data_pic_total.add(temp1);
							}
						}
					}
					mFilterVideo.setVisibility(View.GONE);
					spliced_data_today.addAll(event_data_pic_total);
				}else if(checkedId == MResource.getViewIdByName(this,"button_video")){
					mRadioBtnPicState = false;
					mRadioBtnAllState = false;
					mFilterVideo.setVisibility(View.VISIBLE);
					mRadioButtonHHour.setChecked(true);
					if(mRadioButtonEvent.isChecked()){
						if(event_data_shortest.size() != 0){
							if(event_spliced_data_halfhour_total.size() == 0){
								this.findEventSegs();
							}
						}
						spliced_data_today.addAll(event_spliced_data_halfhour_total);
					}else{
						spliced_data_today.addAll(spliced_data_halfhour_total);
					}
				}else if(checkedId == MResource.getViewIdByName(this,"button_f_all")){
					mRadioBtnPicState = false;
					mRadioBtnAllState = true;
					mFilterVideo.setVisibility(View.VISIBLE);
					mRadioButtonHHour.setChecked(true);
					if(event_data_pic.size() == 0){
						event_data_shortest.clear();
						for(mcld_cls_segs t_snd_r : temp_primal_data_today){
							if(t_snd_r.flag != 0){
								mcld_cls_segs temp1 = new mcld_cls_segs();
								this.segsCopy(t_snd_r, temp1);
								event_data_pic.add(temp1);
								event_data_pic_total.add(temp1);
								if(t_snd_r.end_time!=t_snd_r.start_time){
									mcld_cls_segs temp2 = new mcld_cls_segs();
									this.segsCopy(t_snd_r, temp2);
									event_data_shortest.add(temp2);
									event_data_shortest_total.add(temp2);
								}
							}
						}
					}
					spliced_data_today.addAll(event_data_pic_total);
					
					if(mRadioButtonEvent.isChecked()){
						if(event_data_shortest.size() != 0){
							if(event_spliced_data_halfhour_total.size() == 0){
								this.findEventSegs();
							}
						}
						spliced_data_today.addAll(event_spliced_data_halfhour_total);
					}else{
						spliced_data_today.addAll(spliced_data_halfhour_total);
					}
					SequenceList();
				}
				clearAdapterList();
				this.emptyHistoryLayout(spliced_data_today.size());
				mBoxVideoStickyGridAdapter.refreshListView(spliced_data_today);
			}
			
		}else if (group == segmentText3){
			this.emptyHistoryLayout(1);
			spliced_data_today.clear();
			// Sets SPLICEMILL and shows the chunks of that size, merging them first if this day
			// has none yet. With the all-types button on, event pictures are mixed in and the list
			// is sorted.
			if(checkedId == MResource.getViewIdByName(this,"button_hour")){//1小时
				SPLICEMILL = 3600000;
				if(mRadioButtonEvent.isChecked()){
					if(event_spliced_data_halfhour.size() != 0){
						if(event_spliced_data_onehour_total.size() == 0){
							
							// mAgentSegsGetHandler merged only the size chosen at the time, so the
							// 1-hour chunks are built here on first use, and findEventSegs then
							// finds which of them hold events.
							if(spliced_data_halfhour.size() != 0 && spliced_data_onehour.size() == 0){
								this.mSpliceVideo(1);
							}
							this.findEventSegs();
							
						}
					}
					mDataCopy(event_spliced_data_onehour_total,spliced_data_today);
				}else{
					if(spliced_data_halfhour.size() != 0 && spliced_data_onehour.size() == 0){
						this.mSpliceVideo(1);
					}
					spliced_data_today.addAll(spliced_data_onehour_total);  
					
				}
				if (mRadioButtonFAll.isChecked()){
					if (event_data_pic.size() == 0){
						event_data_shortest.clear();
						for (mcld_cls_segs t_snd_r : temp_primal_data_today){
							if (t_snd_r.flag != 0){
								mcld_cls_segs temp1 = new mcld_cls_segs();
								this.segsCopy(t_snd_r, temp1);
								event_data_pic.add(temp1);
								event_data_pic_total.add(temp1);
								if (t_snd_r.end_time != t_snd_r.start_time){
									mcld_cls_segs temp2 = new mcld_cls_segs();
									this.segsCopy(t_snd_r, temp2);
									event_data_shortest.add(temp2);
									event_data_shortest_total.add(temp2);
								}
							}
						}
					}
					spliced_data_today.addAll(event_data_pic_total);
					SequenceList();
				}
			} else if(checkedId == MResource.getViewIdByName(this,"button_hhour")){//30分
				SPLICEMILL = 1800000;
				if(mRadioButtonEvent.isChecked()){
					mDataCopy(event_spliced_data_halfhour_total,spliced_data_today);
				}else{
					spliced_data_today.addAll(spliced_data_halfhour_total);
				}
				if (mRadioButtonFAll.isChecked()){
					if (event_data_pic.size() == 0){
						event_data_shortest.clear();
						for (mcld_cls_segs t_snd_r : temp_primal_data_today){
							if (t_snd_r.flag != 0){
								mcld_cls_segs temp1 = new mcld_cls_segs();
								this.segsCopy(t_snd_r, temp1);
								event_data_pic.add(temp1);
								event_data_pic_total.add(temp1);
								if (t_snd_r.end_time != t_snd_r.start_time){
									mcld_cls_segs temp2 = new mcld_cls_segs();
									this.segsCopy(t_snd_r, temp2);
									event_data_shortest.add(temp2);
									event_data_shortest_total.add(temp2);
								}
							}
						}
					}
					spliced_data_today.addAll(event_data_pic_total);
					SequenceList();
				}
			}else if(checkedId == MResource.getViewIdByName(this,"button_fiveminiute")){//5分钟
				SPLICEMILL = 300000;
				if(mRadioButtonEvent.isChecked()){
					if(event_spliced_data_halfhour.size() != 0 && event_spliced_data_fiveminiute.size() == 0){
						if(spliced_data_halfhour.size() != 0 && spliced_data_fiveminiute.size() == 0){
							this.mSpliceVideo(3);
						}
						this.findEventSegs();
					}
					mDataCopy(event_spliced_data_fiveminiute_total, spliced_data_today);
				}else{
					if(spliced_data_halfhour.size() != 0 && spliced_data_fiveminiute.size() == 0){
						this.mSpliceVideo(3);
					}
					spliced_data_today.addAll(spliced_data_fiveminiute_total); 
				}
				if (mRadioButtonFAll.isChecked()){
					if (event_data_pic.size() == 0){
						event_data_shortest.clear();
						for (mcld_cls_segs t_snd_r : temp_primal_data_today){
							if (t_snd_r.flag != 0){
								mcld_cls_segs temp1 = new mcld_cls_segs();
								this.segsCopy(t_snd_r, temp1);
								event_data_pic.add(temp1);
								event_data_pic_total.add(temp1);
								if (t_snd_r.end_time != t_snd_r.start_time){
									mcld_cls_segs temp2 = new mcld_cls_segs();
									this.segsCopy(t_snd_r, temp2);
									event_data_shortest.add(temp2);
									event_data_shortest_total.add(temp2);
								}
							}
						}
					}
					spliced_data_today.addAll(event_data_pic_total);
					SequenceList();
				}
			}else if(checkedId == MResource.getViewIdByName(this,"button_shortest")){//最短
				// Shortest keeps SPLICEMILL at 1800000. With the event filter on, it lists each
				// event piece that has a length and a flag other than 2 as its own item.
				SPLICEMILL = 1800000;
				if(mRadioButtonEvent.isChecked()){
					event_data_shortest_total.clear();
					for(mcld_cls_segs t_snd_r : temp_primal_data_today){
						if(t_snd_r.flag != 0&&t_snd_r.end_time!=t_snd_r.start_time &&t_snd_r.flag!=2){
							mcld_cls_segs temp = new mcld_cls_segs();
							this.segsCopy(t_snd_r, temp);
							temp.isVideo = true;
							event_data_shortest.add(temp);
							event_data_shortest_total.add(temp);
						}
					}
					spliced_data_today.addAll(event_data_shortest_total);
					
					if (mRadioButtonFAll.isChecked()){
						if (event_data_pic.size() == 0){
							for (mcld_cls_segs t_snd_r : temp_primal_data_today){
								if (t_snd_r.flag != 0){
									mcld_cls_segs temp1 = new mcld_cls_segs();
									this.segsCopy(t_snd_r, temp1);
									event_data_pic.add(temp1);
									event_data_pic_total.add(temp1);
								}
							}
						}
						spliced_data_today.addAll(event_data_pic_total);
						SequenceList();
					}
				}
			}
			clearAdapterList();
			this.emptyHistoryLayout(spliced_data_today.size());
			mBoxVideoStickyGridAdapter.refreshListView(spliced_data_today);
		}
	}

	/**
	 * Marks which merged chunks contain an event. For each chunk of each size, the first event
	 * piece lying wholly inside it puts that chunk into the matching event list, once per chunk.
	 * The 1-hour pass sets isVideo on the chunk; the other passes set it on the event piece.
	 */
	private void findEventSegs(){
		if(event_data_shortest.size() != 0){
			if(spliced_data_onehour.size()!=0){
				for(mcld_cls_segs t_snd_r : spliced_data_onehour){
					for(mcld_cls_segs temp : event_data_shortest){
						if(temp.start_time >= t_snd_r.start_time && temp.end_time <= t_snd_r.end_time){
							t_snd_r.isVideo = true;
							event_spliced_data_onehour.add(t_snd_r);
							event_spliced_data_onehour_total.add(t_snd_r);
							break;
						}
					}
				}
			}
			if(spliced_data_halfhour.size()!=0){
				for(mcld_cls_segs t_snd_r : spliced_data_halfhour){
					for(mcld_cls_segs temp : event_data_shortest){
						if(temp.start_time >= t_snd_r.start_time && temp.end_time <= t_snd_r.end_time){
							temp.isVideo = true;
							event_spliced_data_halfhour.add(t_snd_r);
							event_spliced_data_halfhour_total.add(t_snd_r);
							break;
						}
					}
				}
			}
			if(spliced_data_fiveminiute.size()!=0){
				for(mcld_cls_segs t_snd_r : spliced_data_fiveminiute){
					for(mcld_cls_segs temp : event_data_shortest){
						if(temp.start_time>=t_snd_r.start_time && temp.end_time<=t_snd_r.end_time){
							temp.isVideo = true;
							event_spliced_data_fiveminiute.add(t_snd_r);
							event_spliced_data_fiveminiute_total.add(t_snd_r);
							break;
						}
					}
				}
			}
		}
	}

	
	/**
	 * Appends the same objects, not copies, so a change to an item shows in both lists.
	 */
	private void mDataCopy(List<mcld_cls_segs> start,List<mcld_cls_segs> end){
		for(mcld_cls_segs t_snd_r : start){
			end.add(t_snd_r);
		}
	}

	/**
	 * In the mStyleVimtag style, toggles the calendar popup, built from mDatesExist with
	 * mStartTime selected; otherwise opens date dialog 0.
	 */
	public void mCanlendarData() {
		if (mStyleVimtag) {
			if (mPopupWindow != null && mIsShowing) {
				mPopupWindow.dismiss();
				mIsShowing = false;
			} else {
				mPopupWindow = new CalendarPopupWindow(this,mDatesExist,mStartTime);
				mPopupWindow.setOnCalendarSettingsClickListener(mOnCalendarSettingsClickListener);
				mPopupWindow.showAsDropDown(mTempTopLayout, 0, -8);
				mPopupWindow.update();
				mPopupWindow.mShowing = true;
				mIsShowing = true;
			}
		} else {
			showDialog(0);
		}
	}

	// 切换筛选栏的显示
	public void mDateData() {
		// Closes the calendar popup first, so it does not stay over the filter bar.
		if (mIsShowing) {
			if (mPopupWindow != null) {
				mPopupWindow.dismiss();
			}
		}

		if (mFilter.getVisibility() == View.GONE) {
			mFilter.setVisibility(View.VISIBLE);
		} else {
			mFilter.setVisibility(View.GONE);
		}
	}

	
	// 片段复制
	public void segsCopy(mcld_cls_segs t_snd_r, mcld_cls_segs temp) {
		// Copies the eight id and time fields. isVideo and position are not copied, so a copy
		// keeps whatever a new mcld_cls_segs holds for them.
		temp.cluster_id = t_snd_r.cluster_id;
		temp.seg_id = t_snd_r.seg_id;
		temp.end_time = t_snd_r.end_time;
		temp.node_id = t_snd_r.node_id;
		temp.start_time = t_snd_r.start_time;
		temp.end_cluster_id = t_snd_r.end_cluster_id;
		temp.end_seg_id = t_snd_r.end_seg_id;
		temp.flag = t_snd_r.flag;
	}

	/**
	 * Empties the grid, the loaded-day indices and every *_total list; the per-day lists stay
	 * until the next reply clears them.
	 */
	public void clearList(){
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

	/**
	 * Empties both adapter lists in place.
	 */
	public void clearAdapterList(){
		mBoxVideoStickyGridAdapter.nonHeaderIdList.clear();
		mBoxVideoStickyGridAdapter.hasHeaderIdList.clear();
	}

	/**
	 * Resets the between-days bookkeeping after a pull has used it.
	 */
	public void restorenitial(){
		dateTag = 0;
		pullUpindex = -1;
		pullInedx = -1;
	}

	/**
	 * Drops memoInedx from IndexIngList after a failed load, so the same day can be requested
	 * again.
	 */
	public void memoCopies(){
		for (int i = 0; i <IndexIngList.size(); i++) {
			if(memoInedx == IndexIngList.get(i).intValue()){
				IndexIngList.remove(i);
				break;
			}
		}
	}

	/**
	 * The adapter lists are emptied before the next day is fetched only in picture mode and only
	 * while not every day has been loaded.
	 */
	public void clearIpc(){
		if(mRadioBtnPicState && IndexIngList.size() < mDatesExist.length){
			clearAdapterList();
		}
	}

	/**
	 * Binds the player controls. The seek strip gets alpha 80, the play and speaker boxes share
	 * one listener, the speaker state is restored from the app parameter, and the zoom button
	 * switches orientation by hand.
	 */
	public void initProgressBarandAction() {
		
		mMediaEngine = (MediaEngine) findViewById(MResource.getViewIdByName(this,"media_engine"));
		mPlayVideo = (CheckBox)findViewById(MResource.getViewIdByName(this, "checkbox_play"));
		mPlaySpeedTextView=(TextView)findViewById(MResource.getViewIdByName(this, "text_downloadspeed"));
		mLayoutSeekBar = (RelativeLayout)findViewById(MResource.getViewIdByName(this, "layout_progress"));
		mWrapperseekbar = (RelativeLayout)findViewById(MResource.getViewIdByName(this, "wrapper_seekbar"));
        mLayoutSeekBar.getBackground().setAlpha(80);
		mLayoutSeekBar.setOnTouchListener(mOnTouchListenerMenu);

		mPlayVideo.setOnCheckedChangeListener(mOnCheckedChangeListener);
		mPlayBackStartTime = (TextView)findViewById(MResource.getViewIdByName(this, "text_starttime"));
		mPlayBackEndTime 	 = (TextView)findViewById(MResource.getViewIdByName(this, "text_endtime"));
		mPlayBackProgressBar = (CustomSeekBar)findViewById(MResource.getViewIdByName(this, "seekbar_playprogress"));
		mPlayBackProgressBar.setOnSeekBarChangeListener(this);
		progressBarLayout=(LinearLayout)findViewById(MResource.getViewIdByName(this, "progressbar"));
		right_left_arrow=(ImageView)findViewById(MResource.getViewIdByName(this, "right_left"));
		pb_progresstxt_start = (TextView) findViewById(MResource.getViewIdByName(this, "pb_progresstxt_start"));
		pb_progresstxt_end = (TextView) findViewById(MResource.getViewIdByName(this, "pb_progresstxt_end"));
		myProgressBar = (ProgressBar) findViewById(MResource.getViewIdByName(this, "pb_progressbar"));
		mCheckBoxSpeaker = (CheckBox)findViewById(MResource.getViewIdByName(this, "checkbox_speaker"));
		mCheckBoxSpeaker.setOnCheckedChangeListener(mOnCheckedChangeListener);
		mSpeakerOn = (Boolean) mApp.GetParam("speaker");
		mCheckBoxSpeaker.setChecked(mSpeakerOn);
		mThumbImage = (ImageView)findViewById(MResource.getViewIdByName(this, "snapshot"));

		zoom = (ImageButton)findViewById(MResource.getViewIdByName(mApp, "zoom"));
		zoom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Zoom needs a selected item. It flips between a full-size landscape player and
				// the 16:9 portrait one, and stamps QUIT_FULLSCREEN_TIME when going to landscape.
				if(select_position != -1){
					mClick = true;
					MLog.e("mIsLand", "mIsLand is "+mIsLand);
					if(!mIsLand){
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				        QUIT_FULLSCREEN_TIME = System.currentTimeMillis();
						mGridView.setVisibility(View.GONE);
						mBoxVideoStickyGridAdapter.notifyDataSetChanged();
						zoom.setImageResource(MResource.getDrawableIdByName(McldActivityHistoryList.this, "cloud_fullscreen_selector"));
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
						layout_play.setLayoutParams(lp);
						mIsLand = true;
						mClickLand = true;

					}else{
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						mGridView.setVisibility(View.VISIBLE);
						zoom.setImageResource(MResource.getDrawableIdByName(McldActivityHistoryList.this, "cloud_normalscreen_selector"));
						mTempTopLayout.setVisibility(View.VISIBLE);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(windowWidth,windowWidth*9/16);
						lp.setMargins(0, 0, 0, 0);
						layout_play.setLayoutParams(lp);
						mIsLand = false;
						mClickPort = true;

					}
				}
			}
		});

        videoView = (MyVideoView)findViewById(MResource.getViewIdByName(this, "videoview"));
	}

	/**
	 * Creates the playback engine with the licence key resource and the app's fps. A result of 0
	 * only shows a toast; init decides from the download engine's result whether the rest of the
	 * setup runs.
	 */
	private void createMediaEngine(){
    	String jsonParams = "{key:'" + getString(MResource.getStringIdByName(McldActivityHistoryList.this,"mcs_mme_key")) +
    						"', canvas:{fps:"+mApp.GetParam("fps")+"}}";
    	if(mMediaEngine.create(jsonParams,iPosition) == 0){
    		showToast("invalid licence key");
    		return;
    	}
	}

	
    /**
     * Builds the download progress dialog at 60% of the screen width. It is not cancelable, the
     * search key is swallowed, and its close button stops the progress timer.
     */
    private void showDialog() {
    	LayoutInflater factory = LayoutInflater.from(mContext);
    	View viewDialog = factory.inflate(MResource.getLayoutIdByName(mContext, "cloud_download_dialog"), null);	
    	updatetxt=(TextView) viewDialog.findViewById(MResource.getViewIdByName(mContext, "progress"));

    	ImageView button_close=(ImageView) viewDialog.findViewById(MResource.getViewIdByName(mContext, "close"));
    	button_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mDownloadTimer != null){
					mDownloadTimer.cancel();
					mDownloadTimer = null;
				} 
				myDialog.dismiss();
			}
		});
    	myDialog = new Dialog(mContext,MResource.getStyleIdByName(mContext, "dialog"));

    	myDialog.setContentView(viewDialog);
    	myDialog.setCancelable(false);
    	myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {		
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// consume the search key so it cannot close the dialog
				if(keyCode == KeyEvent.KEYCODE_SEARCH){
					return true ;
				}
				return false;
			}
		});
    	
    	
    	Window dialogWindow = myDialog.getWindow();

    	WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    	dialogWindow.setGravity(Gravity.CENTER);
    	lp.width = (int)(windowWidth * 0.6);
    	dialogWindow.setAttributes(lp);
    	myDialog.show();
    }

	/**
	 * Stops playback and asks the source for a stream URL of current_seg. On success it opens a
	 * channel in mDownloadMediaEngine that writes the stream to localDirectPath, saves the
	 * preview, and starts downloadTimerTask every 1500 ms after 50 ms. Cloud storage uses
	 * vboxplayback; the box and SD card use playback over rtdp.
	 */
	private void downloadVideo() {
		if(radioGroupVideoType.getCheckedRadioButtonId() == radioCloudStorage.getId()){
			mPlayVideo.setChecked(false);
			mIsdownload = true;
			displayProgressDialog();
			if(mChannelId > 0)
				mMediaEngine.channelDestroy(mChannelId);
			mcld_ctx_vbox_playback ctx_playback = new mcld_ctx_vbox_playback();
			ctx_playback.sn = mSerialNumberCloud;
			ctx_playback.cluster_id = current_seg.cluster_id;
			ctx_playback.sid = current_seg.seg_id;
			ctx_playback.node_id = current_seg.node_id;
			// max_time runs from the piece's start to mPlayBackVideoEndTime plus 1000 ms, so a
			// 60000 ms item asks for 61000.
			ctx_playback.max_time = mPlayBackVideoEndTime - current_seg.start_time + 1000;
			// File names are serial_node_cluster_seg for the video and serial_p0_node_cluster_seg
			// for the preview; the video file joins both names plus .mp4.
			localVideo.videoAddress=mSerialNumberCloud+"_"+current_seg.node_id + "_" + current_seg.cluster_id + "_" + current_seg.seg_id;
			localVideo.picAddress=mSerialNumberCloud+"_p0_"+current_seg.node_id + "_" + current_seg.cluster_id + "_" + current_seg.seg_id;
			localVideo.serialNumber=mSerialNumberCloud;
			localVideo.boxSerialNumber = mSerialNumberCloud;
			localVideo.isVBoxVideo=true;
			localDirectPath=fileUtils.getStorageDirectory(mApp.LOCAL_VBOX_VIDEO)+File.separator+localVideo.videoAddress+localVideo.picAddress+".mp4";
			ctx_playback.handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					dismissProgressDialog();

					mcld_ret_vbox_playback ret_playback = (mcld_ret_vbox_playback)msg.obj;
					if(ret_playback != null){
						if(ret_playback.result== null){
							// The download channel writes to a local file with the speaker muted,
							// audio type none and no canvas.
							String jsonParams = "{src:[{url:'"+ret_playback.url+"'}], dst:[{url:'file://"+localDirectPath+"',thread:'channel'}],speaker:{mute:'1'}, audio:{type:'none'},thread:'channel',canvas:'none'}";
							mDownloadChannelId = mDownloadMediaEngine.channelCreate(McldActivityHistoryList.this,jsonParams);
							if(mDownloadChannelId <= 0){
								myDialog.dismiss();
								showToast(MResource.getStringValueByName(McldActivityHistoryList.this, "download_failed"));
								button_download.setVisibility(View.VISIBLE);
							}
							else{
								isStartDownload = true;
								mDownloadMediaEngine.channelCtrl(mDownloadChannelId, "play", jsonParams);
								mLocalVideoUtils.saveVBoxVideoPicture(localVideo,mThumbnail);

								mDownloadTimer = new Timer(true);
								mDownloadTimer.schedule(new downloadTimerTask(), 50, 1500);
							}
						}else{
							MLog.e("ret_alarm_trigger_get return " + ret_playback.result);
							myDialog.dismiss();
							showToast(MResource.getStringValueByName(McldActivityHistoryList.this, "download_failed"));
						}
					}
				}
			};
			if(isLocalDevOperation){
				mcld_agent mAgent = mApp.getLocalAgent(mSerialNumberCloud);
				mAgent.vboxplayback(ctx_playback);
			}else{
				mApp.mAgent.vboxplayback(ctx_playback);
			}
		}else{		
			mIsdownload = true;
			displayProgressDialog();
			if(mChannelId > 0)
				mMediaEngine.channelDestroy(mChannelId);
			if(mChannelId > 0)
				mMediaEngine.channelDestroy(mChannelId);
			mcld_ctx_playback ctx_playback = new mcld_ctx_playback();
			// Cloud box and SD card differ only in the serial numbers, the record flags and the
			// target directory; both use the token serial_cluster_seg.
			if(radioGroupVideoType.getCheckedRadioButtonId() == radioCloudBox.getId()){
				localVideo.isVBoxVideo=null;
				localVideo.isBoxVideo=true;
				ctx_playback.sn = mSerialNumberBox;
				ctx_playback.token = mSerialNumberIpc + "_"+ current_seg.cluster_id + "_" + current_seg.seg_id;
				String videoAddress=mSerialNumberIpc + "_"+ current_seg.cluster_id + "_" + current_seg.seg_id;
				String picAddress=mSerialNumberIpc + "_p0_"+ current_seg.cluster_id + "_" + current_seg.seg_id;
				localVideo.serialNumber=mSerialNumberIpc;
				localVideo.boxSerialNumber = mSerialNumberBox;
				localVideo.videoAddress=videoAddress;
				localVideo.picAddress=picAddress;
				localVideo.duration = current_seg.end_time-current_seg.start_time+"";
				localVideo.date = current_seg.start_time/1000 + "";
			}else{
				localVideo.isVBoxVideo=null;
				localVideo.isBoxVideo=null;
				ctx_playback.sn = mSerialNumberIpc;
				ctx_playback.token = mSerialNumberIpc + "_"+ current_seg.cluster_id + "_" + current_seg.seg_id;
				String videoAddress=mSerialNumberIpc + "_"+ current_seg.cluster_id + "_" + current_seg.seg_id;
				String picAddress=mSerialNumberIpc + "_p0_"+ current_seg.cluster_id + "_" + current_seg.seg_id;
				localVideo.serialNumber=mSerialNumberIpc;
				localVideo.boxSerialNumber = mSerialNumberIpc;
				localVideo.videoAddress=videoAddress;
				localVideo.picAddress=picAddress;
				localVideo.duration = current_seg.end_time-current_seg.start_time+"";
				localVideo.date = current_seg.start_time/1000 + "";
			}
			ctx_playback.protocol = "rtdp";
			if(radioGroupVideoType.getCheckedRadioButtonId() == radioSdCard.getId()){
				localDirectPath=fileUtils.getStorageDirectory(mApp.LOCAL_VIDEO)+File.separator+localVideo.videoAddress+localVideo.picAddress+".mp4";
			}else{
				localDirectPath=fileUtils.getStorageDirectory(mApp.LOCAL_BOX_VIDEO)+File.separator+localVideo.videoAddress+localVideo.picAddress+".mp4";
			}
			// mDuration is the item length in ms that downloadTimerTask divides by.
			mDuration = localVideo.duration;
			ctx_playback.handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);	dismissProgressDialog();
					mcld_ret_playback ret_playback = (mcld_ret_playback)msg.obj;
					if(ret_playback != null){
						if(ret_playback.result== null){
							String jsonParams = "{src:[{url:'"+ret_playback.url+"'}], dst:[{url:'file://"+localDirectPath+"',thread:'channel'}],speaker:{mute:'1'}, audio:{type:'none'},thread:'channel',canvas:'none'}";
							mDownloadChannelId = mDownloadMediaEngine.channelCreate(McldActivityHistoryList.this,jsonParams);
							if(mDownloadChannelId <= 0){
								myDialog.dismiss();
								showToast(MResource.getStringValueByName(McldActivityHistoryList.this, "download_failed"));
								button_download.setVisibility(View.VISIBLE);
							}
							else{

								isStartDownload = true;
								mDownloadMediaEngine.channelCtrl(mDownloadChannelId, "play", jsonParams);
								if(radioGroupVideoType.getCheckedRadioButtonId() == radioCloudBox.getId())
									mLocalVideoUtils.saveBoxVideoPicture(localVideo,mThumbnail);
								else
									mLocalVideoUtils.savePicture(localVideo,mThumbnail);


								mDownloadTimer = new Timer(true);
								mDownloadTimer.schedule(new downloadTimerTask(), 50, 1500);
							}
						}else{
							MLog.e("ret_alarm_trigger_get return " + ret_playback.result);
							myDialog.dismiss();
							showToast(MResource.getStringValueByName(McldActivityHistoryList.this, "download_failed"));
						}
					}
				}
			};
			if(isLocalDevOperation){
				mcld_agent mAgent = mApp.getLocalAgent(mSerialNumberBox);
				mAgent.playback(ctx_playback);
			}else{
				mApp.mAgent.playback(ctx_playback);
			}
			mDownloadTipLayout.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mDownloadTipLayout.setVisibility(View.GONE);
						}
					}
			);
		}
	}

    /**
     * Stops both players, closes the channel and the poller, shows the preview and start button,
     * and clears the paused flag, so the next start plays current_seg from its beginning.
     */
    private void stopPlayVideo() {
        mThumbImage.setVisibility(View.VISIBLE);
        mStartPlay.setVisibility(View.VISIBLE);
        mPlayVideo.setButtonDrawable(MResource.getDrawableIdByName(McldActivityHistoryList.this, "cloud_play_selector"));
        mIsVideoPlayPause = false;
        videoView.stopPlayback();
        videoView.setVisibility(View.GONE);
        channelDestroy();
        mMediaEngine.setVisibility(View.GONE);
        if (mPlayTask != null) {
            mPlayTask.cancel();
            mPlayTask = null;
        }
    }

    /**
     * Asks the engine to destroy mChannelId whatever its value, then sets it to 0.
     */
    private void channelDestroy() {
        mMediaEngine.channelDestroy(mChannelId);
        mChannelId = 0;
    }

    /**
     * 关闭通道
     */
    public void closeChannelID() {
        // Only a non-zero download channel is destroyed.
        if (mDownloadChannelId != 0) {
            mDownloadMediaEngine.channelDestroy(mDownloadChannelId);
            mDownloadChannelId = 0;
        }
    }

    /**
     * Saves mThumbnail as a picture when external storage is mounted, named serial + _isVbox + the
     * item's start time, in the source's picture directory. After a successful save the counter
     * stands at 2. Each later press raises it to 3, shows the "exists" toast and lowers it back to
     * 2, until another item is tapped.
     */
    private void downloadImage() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            displayProgressDialog();
            if (mThumbnail != null) {
                mClickCounts++;
                if (mClickCounts == 1) {
                    if (radioGroupVideoType.getCheckedRadioButtonId() == radioCloudStorage.getId()) {
                        String time = Utils.msToTime(current_seg.start_time);
                        String name = mSerialNumberCloud + "_isVbox " + time;
                        if (mLocalVideoUtils.saveVBox_Video_Picture(mThumbnail, mApp.LOCAL_VBOX_VIDEO_PICTURE, name)) {
                            showToast(true, MResource.getStringValueByName(McldActivityHistoryList.this, "mcs_saved_successfully"));
                            mClickCounts++;
                        }
                    } else if (radioGroupVideoType.getCheckedRadioButtonId() == radioCloudBox.getId()) {
                        String time = Utils.msToTime(current_seg.start_time);
                        String name = mSerialNumberBox + "_isVbox " + time;
                        if (mLocalVideoUtils.saveVBox_Video_Picture(mThumbnail, mApp.LOCAL_BOX_VIDEO_PICTURE, name)) {
                            showToast(true, MResource.getStringValueByName(McldActivityHistoryList.this, "mcs_saved_successfully"));
                            mClickCounts++;
                        }
                    } else if (radioGroupVideoType.getCheckedRadioButtonId() == radioSdCard.getId()) {
                        String time = Utils.msToTime(current_seg.start_time);
                        String name = mSerialNumberIpc + "_isVbox " + time;
                        if (mLocalVideoUtils.saveVBox_Video_Picture(mThumbnail, mApp.LOCAL_VIDEO_PICTURE, name)) {
                            showToast(true, MResource.getStringValueByName(McldActivityHistoryList.this, "mcs_saved_successfully"));
                            mClickCounts++;
                        }
                    }
                } else {
                    showToast(true, MResource.getStringValueByName(McldActivityHistoryList.this, "mcs_shotsnop_exists"));
                    mClickCounts--;
                }
                dismissProgressDialog();
            } else {
                dismissProgressDialog();
                showToast(MResource.getStringValueByName(McldActivityHistoryList.this, "mcs_save_failed"));
            }
        } else {
            showToast(MResource.getStringValueByName(McldActivityHistoryList.this, "mcs_no_sdcard"));
        }
    }

    /**
     * Local files simply continue in videoView. Remote playback was closed on pause, so it
     * restarts by finding the piece at mPlayBackVideoStartTime + mPlayedDurationTotal and playing
     * it. When no piece is found, it returns with only the controls updated.
     */
    private void resumePlayVideo() {
        mPlayVideo.setButtonDrawable(MResource.getDrawableIdByName(McldActivityHistoryList.this, "cloud_pause_selector"));
        mPlaySpeedTextView.setVisibility(View.VISIBLE);
        mCheckBoxSpeaker.setVisibility(View.VISIBLE);
        mStartPlay.setVisibility(View.GONE);
        if (radioGroupVideoType.getCheckedRadioButtonId() == radioLocalFile.getId()) {
            videoView.start();
        } else {
            mMediaEngine.setVisibility(View.VISIBLE);
            long mVideoPlayedlength = mPlayBackVideoStartTime + mPlayedDurationTotal;
            MLog.e("mVideoPlayedlength", "mVideoPlayedlength is " + mVideoPlayedlength);
            mcld_cls_segs segToContinuePlay = findLastVideoSeg(mVideoPlayedlength);

            if (segToContinuePlay == null) {
                MLog.e("Didn't find video seg.");
                return;
            }
            displayProgressDialog();
            playVideo(segToContinuePlay);
        }
    }

    /**
     * Play video with specified segment information.
     */
    private void playVideo(mcld_cls_segs seg) {
        // The play-log record is created once per activity, on the first play, with request start
        // times that mAgentPlayHandler completes.
        if (firstPlay == 0) {
            AppLogCollect.needSavePlay = true;

            // 应用日志收集
            AppLogCollect
                    .getInstance().setContext(getApplicationContext(),
                    (String) SharedPrefsUtils.getParam(getApplicationContext(), "user"), (String) SharedPrefsUtils.getParam(getApplicationContext(), "lid"),
                    (String) SharedPrefsUtils.getParam(this, "web_version"));
            AppLogCollect.getInstance().playInfo = new PlayInfo();
            AppLogCollect.getInstance().playInfo.mediaSrcType = "cloud";
            AppLogCollect.getInstance().playInfo.mediaDevId = ipc_sn;
            AppLogCollect.getInstance().playInfo.mediaSrcId = mSerialNumberBox;
            AppLogCollect.getInstance().playInfo.mediaType = "playback";
            //记录时间
            AppLogCollect.getInstance().playInfo.durationTotalBeginReq = System.currentTimeMillis();
            AppLogCollect.getInstance().playInfo.durationUrlBeginReq = System.currentTimeMillis();
            firstPlay++;
        }

        mThumbImage.setVisibility(View.GONE);
        mPlayVideo.setButtonDrawable(MResource.getDrawableIdByName(McldActivityHistoryList.this, "cloud_pause_selector"));

        mStartPlay.setVisibility(View.GONE);
        mPlaySpeedTextView.setVisibility(View.VISIBLE);
        mCheckBoxSpeaker.setVisibility(View.VISIBLE);
        mWrapperseekbar.setVisibility(View.VISIBLE);
        mLayoutSeekBar.setVisibility(View.VISIBLE);

        displayProgressDialog();
        int id = radioGroupVideoType.getCheckedRadioButtonId();

        /* Play vbox's video */
        if (id == radioCloudStorage.getId()) {
            // Cloud storage plays by node, cluster and seg id through vboxplayback; the reply goes
            // to mAgentPlayHandler.
            mMediaEngine.setVisibility(View.VISIBLE);
            mcld_ctx_vbox_playback ctx_playback = new mcld_ctx_vbox_playback();
            ctx_playback.sn = mSerialNumberBox;
            ctx_playback.cluster_id = seg.cluster_id;
            ctx_playback.sid = seg.seg_id;
            ctx_playback.node_id = seg.node_id;
            MLog.e("ctx_playback.max_time ctx_playback.max_time is " + ctx_playback.max_time);
            ctx_playback.handler = mAgentPlayHandler;
            if (isLocalDevOperation) {
                mcld_agent mAgent = mApp.getLocalAgent(mSerialNumberBox);
                mAgent.vboxplayback(ctx_playback);
            } else {
                mApp.mAgent.vboxplayback(ctx_playback);
            }
        } else if (id == radioLocalFile.getId()) {
            // Local files play straight from disk in videoView, with a PlayTask reading the
            // position; no request is made.
            videoView.setVisibility(View.VISIBLE);
            mMediaEngine.setVisibility(View.GONE);
            mThumbImage.setVisibility(View.GONE);
            mCheckBoxSpeaker.setVisibility(View.GONE);
            String mTokenString = mBoxVideoStickyGridAdapter.hasHeaderIdList.get(select_position).getLocalVideo().videoAddress;
            String mImageToken = mBoxVideoStickyGridAdapter.hasHeaderIdList.get(select_position).getLocalVideo().picAddress;
            String video_path = fileUtils.getStorageDirectory(mApp.LOCAL_VIDEO) + File.separator + mTokenString + mImageToken + ".mp4";
            videoView.setVideoPath(video_path);
            videoView.start();
            mPlayTask = new PlayTask();
            mPlaySpeedTimer.schedule(mPlayTask, 20, 1000);
            dismissProgressDialog();
        } else {
            mMediaEngine.setVisibility(View.VISIBLE);
            // The token carries the piece's cluster and seg ids plus the end ids held by the
            // segment, which mSpliceVideo sets from merged event pieces.
            String mToken = mSerialNumberIpc + "_" + seg.cluster_id + "_" + seg.seg_id + "_end.cid:" + seg.end_cluster_id + "_end.sid:" + seg.end_seg_id;

            mcld_ctx_playback ctx_playback = new mcld_ctx_playback();
            // The protocol comes from a developer preference; "default" means rtdp, and any other
            // value is sent as stored.
            String mProto = (String) SharedPrefsUtils.getParam(mApp, "develop_option_playmode");

            if ("default".equals(mProto)) {
                mProto = "rtdp";
            }
            ctx_playback.sn = mSerialNumberBox;
            ctx_playback.token = mToken;
            ctx_playback.protocol = mProto;

            ctx_playback.handler = mAgentPlayHandler;
            if (isLocalDevOperation) {
                mcld_agent mAgent = mApp.getLocalAgent(mSerialNumberBox);
                mAgent.playback(ctx_playback);
            } else {
                mApp.mAgent.playback(ctx_playback);
            }
        }
    }

    /**
     * Runs on every bar change, whether from the user or from code, and updates the direction
     * arrow and the time preview. Local files show date + progress * duration / 1000000. Remote
     * items show the start of the piece found at that time. The small bar gets progress / 10000 as
     * a percentage.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        if (mBoxVideoStickyGridAdapter.hasHeaderIdList == null || mBoxVideoStickyGridAdapter.hasHeaderIdList.size() == 0) {
            return;
        }
        MLog.e("progress touchChangedprogress is " + mVideoLength);
        if (select_position == -1) {
            return;
        }
        // The arrow changes once the thumb has moved 500 ms of video since the last change. With
        // mVideoLength 600000, 1000 units is 600 ms.
        if (ProgressStart > progress) {
            if ((ProgressStart - progress) * mVideoLength / 1000000 >= 500) {
                right_left_arrow.setBackgroundResource(MResource.getDrawableIdByName(McldActivityHistoryList.this, "fast_backward"));
                ProgressStart = progress;
            }
        } else {
            if ((progress - ProgressStart) * mVideoLength / 1000000 >= 500) {
                right_left_arrow.setBackgroundResource(MResource.getDrawableIdByName(McldActivityHistoryList.this, "fast_forward"));
                ProgressStart = progress;
            }
        }
        long temp_time = 0;


        if (radioGroupVideoType.getCheckedRadioButtonId() == radioLocalFile.getId()) {
            if (mBoxVideoStickyGridAdapter.hasHeaderIdList == null || mBoxVideoStickyGridAdapter.hasHeaderIdList.size() == 0 || mBoxVideoStickyGridAdapter.hasHeaderIdList.get(select_position) == null) {
                return;
            }
            long video_length = Long.parseLong(mBoxVideoStickyGridAdapter.hasHeaderIdList.get(select_position).getLocalVideo().duration);
            temp_time = (Long.parseLong(mBoxVideoStickyGridAdapter.hasHeaderIdList.get(select_position).getLocalVideo().date) * 1000) + (progress * video_length) / 1000000;
            pb_progresstxt_start.setText(Utils.paserTime(temp_time));
            pb_progresstxt_end.setText("/　" + Utils.paserTime(mPlayBackVideoEndTime));
            MLog.i("abcdef", progress / 1000000 * video_length + " : " + progress);
        } else {
            temp_time = mPlayBackVideoStartTime + (progress * mVideoLength) / 1000000;
            mcld_cls_segs segToContinuePlay = findLastVideoSeg(temp_time);
            if (segToContinuePlay != null) {
                pb_progresstxt_start.setText(Utils.paserTime(segToContinuePlay.start_time));
            }
            pb_progresstxt_end.setText("/　" + Utils.paserTime(mPlayBackVideoEndTime));
        }
        myProgressBar.setProgress(progress * 100 / (1000000));
    }

    /**
     * Remembers where the drag started, shows the preview overlay and pauses a local video;
     * isSliding keeps PlayTask from moving the bar meanwhile.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        if (mBoxVideoStickyGridAdapter.hasHeaderIdList == null || mBoxVideoStickyGridAdapter.hasHeaderIdList.size() == 0) {
            return;
        }
        MLog.e("onStartTrackingTouch touchChangedprogress is " + seekBar.getProgress());
        if (select_position == -1) {
            return;
        }

        ProgressStart = seekBar.getProgress();
        progressBarLayout.setVisibility(View.VISIBLE);
        mStartPlay.setVisibility(View.GONE);

        if (videoView.isPlaying()) {
            videoView.pause();
        }
        isSliding = true;
    }

    /**
     * Local files seek to progress * duration / 1000000 ms and resume. Remote items restart
     * instead: the channel closes, the piece at the chosen time is found and played from its
     * start, and the bar snaps to that start plus 1000 ms.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isSliding = false;

        if (mBoxVideoStickyGridAdapter.hasHeaderIdList == null || mBoxVideoStickyGridAdapter.hasHeaderIdList.size() == 0) {
            return;
        }

        progressBarLayout.setVisibility(View.GONE);

        if (radioGroupVideoType.getCheckedRadioButtonId() == radioLocalFile.getId()) {
            long video_length = Long.parseLong(mBoxVideoStickyGridAdapter.hasHeaderIdList.get(select_position).getLocalVideo().duration);
            long time_to = ((seekBar.getProgress() * video_length) / 1000000);
            videoView.seekTo((int) time_to);
            if (!videoView.isPlaying()) {
                videoView.start();
                mIsVideoPlayPause = false;
            }
            mStartPlay.setVisibility(View.GONE);
        } else {
            if (select_position == -1) {
                return;
            }
            long temp_time = mPlayBackVideoStartTime + (seekBar.getProgress() * mVideoLength) / 1000000;
            mcld_cls_segs segToContinuePlay = findLastVideoSeg(temp_time);

            if (segToContinuePlay == null) {
                MLog.e("Didn't find video seg.");
                return;
            }
            displayProgressDialog();
            mMediaEngine.setVisibility(View.GONE);
            if (mPlayTask != null) {
                mPlayTask.cancel();
                mPlayTask = null;
            }
            channelDestroy();

            mStartPlay.setVisibility(View.GONE);
            mIsVideoPlayPause = false;
            mPlayBackStartTime.setText(Utils.paserTime(segToContinuePlay.start_time));
            // With mVideoLength 600000 and a piece starting 60000 ms in, the bar goes to (61000 /
            // 600000) * 1000000 = 101666. The played offset becomes 101666 * 600000 / 1000000 =
            // 60999 ms, which PlayTask adds to the new channel's played time.
            seekBar.setProgress((int) (((float) (segToContinuePlay.start_time - mPlayBackVideoStartTime + 1000) / mVideoLength) * 1000000));
            //赋值播放时间;
            mPlayedTimeLength = (seekBar.getProgress() * mVideoLength) / 1000000;

            mPlayedDurationTotal = mPlayedTimeLength;
            playVideo(segToContinuePlay);
        }
    }

    /**
     * Given an absolute time, returns the first primal piece that starts at or after it and ends
     * by mPlayBackVideoEndTime, or the piece before the first one that starts after the item's
     * end. A time of 0 or less, a time beyond the item, or an empty list gives null. A time
     * exactly at the item's end finishes playback and returns null.
     */
    private mcld_cls_segs findLastVideoSeg(long mPlayDurationTotal) {
        mcld_cls_segs temp_segs = null;
        if (temp_primal_data_today == null) {
            return temp_segs;
        } else {
            if (mPlayDurationTotal > 0 && mPlayDurationTotal <= (mPlayBackVideoStartTime + mVideoLength)) {
                if (temp_primal_data_today.size() == 0) {
                    return temp_segs;
                } else if (mPlayDurationTotal == (mPlayBackVideoStartTime + mVideoLength)) {

                    //播放结束
                    mPlayBackStartTime.setText(Utils.paserTime(mVideoLength));
                    mPlayBackProgressBar.setProgress(1000000);
                    mProgress = 0;
                    stopPlayVideo();

                    mStartPlay.setVisibility(View.VISIBLE);
                    mCheckBoxSpeaker.setVisibility(View.VISIBLE);
                    mCheckBoxSpeaker.setOnCheckedChangeListener(mOnCheckedChangeListener);
                    mPlayBackProgressBar.setProgress(0);
                    mPlayBackStartTime.setText(Utils.paserTime(mPlayBackVideoStartTime));
                    return temp_segs;
                } else {
                    int tmp = 0;
                    for (int i = 0; i < temp_primal_data_today.size(); i++) {
                        if (temp_primal_data_today.get(i).start_time > mPlayBackVideoEndTime) {
                            tmp = i - 1;
                            break;
                        } else if (temp_primal_data_today.get(i).start_time < mPlayDurationTotal) {
                            continue;
                        } else if (temp_primal_data_today.get(i).end_time > mPlayBackVideoEndTime) {
                            continue;
                        } else {
                            tmp = i;
                            break;
                        }
                    }
                    // tmp is -1 when the very first piece already starts after the item's end. If
                    // nothing breaks the loop, tmp stays 0 and the first piece is returned.
                    if (tmp < 0 || tmp >= temp_primal_data_today.size())
                        return temp_segs;

                    //找到了
                    return temp_primal_data_today.get(tmp);

                }
            } else {
                return temp_segs;
            }
        }
    }

    /**
     * pause play video
     */
    private void pausePlayVideo() {
        // Remote playback is paused by closing the channel. mPlayedTimeLength keeps the played
        // time, and mIsVideoPlayPause sends the next start through resumePlayVideo.
        mPlayVideo.setButtonDrawable(MResource.getDrawableIdByName(McldActivityHistoryList.this, "cloud_play_selector"));
        if (radioGroupVideoType.getCheckedRadioButtonId() == radioLocalFile.getId()) {
            videoView.pause();
        } else {
            mMediaEngine.setVisibility(View.GONE);
        }
        mPlaySpeedTextView.setVisibility(View.GONE);
        if (mPlayTask != null) {
            mPlayTask.cancel();
            mPlayTask = null;
        }
        channelDestroy();
        mPlayedTimeLength = mPlayedDurationTotal;
        dismissProgressDialog();
        mIsVideoPlayPause = true;
        mStartPlay.setVisibility(View.VISIBLE);
        mStartPlay.setOnClickListener(this);
    }

    /**
     * 单独下载图片
     */
    private void pic_get(int position, Handler mHandler) {
        // Fetches the picture of the grid item at position into the cache path, replying to
        // mHandler. Sharpness follows current_seg: _p3_ for a video, _p0_ for a picture. The ids
        // come from the item. Cloud storage adds the node id and sets _flag 1, and the tag appends
        // y or n from the item's isVideo.
        displayProgressDialog();
        int id = radioGroupVideoType.getCheckedRadioButtonId();
        String sharpness = null;
        if (current_seg.isVideo) {
            sharpness = "_p3_";
        } else {
            sharpness = "_p0_";
        }
        mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();
        mcld_cls_segs cls_seg = mBoxVideoStickyGridAdapter.hasHeaderIdList.get(position).getMcld_cls_segs();
        if (id == radioSdCard.getId()) {
            ctx_pic_get.sn = mSerialNumberIpc;
            String token_sn = mSerialNumberIpc;
            ctx_pic_get._flag = 0;
            ctx_pic_get.token = (token_sn + sharpness + cls_seg.cluster_id + "_" + cls_seg.seg_id);
            ctx_pic_get.tag = ctx_pic_get.token + (cls_seg.isVideo ? "y" : "n");
        } else if (id == radioCloudBox.getId()) {
            ctx_pic_get.sn = mSerialNumberBox;
            String token_sn = mSerialNumberIpc;
            ctx_pic_get._flag = 0;
            ctx_pic_get.token = (token_sn + sharpness + cls_seg.cluster_id + "_" + cls_seg.seg_id);
            ctx_pic_get.tag = ctx_pic_get.token + (cls_seg.isVideo ? "y" : "n");
        } else if (id == radioCloudStorage.getId()) {
            ctx_pic_get.sn = mSerialNumberCloud;
            String token_sn = mSerialNumberCloud;
            ctx_pic_get._flag = 1;
            ctx_pic_get.token = (token_sn + sharpness + cls_seg.node_id + "_" + cls_seg.cluster_id + "_" + cls_seg.seg_id);
            ctx_pic_get.tag = ctx_pic_get.token + (cls_seg.isVideo ? "y" : "n");
        }
        ctx_pic_get.flag = 1;
        ctx_pic_get.handler = mHandler;

        if (isLocalDevOperation) {
            mcld_agent mAgent = mApp.getLocalAgent(ipc_sn);
            mAgent.pic_get(ctx_pic_get, mApp.CACHE_PATH);
        } else {
            mApp.mAgent.pic_get(ctx_pic_get, mApp.CACHE_PATH);
        }
    }

    /**
     * Collects the camera's saved videos and pictures. Videos are serialized records in the info
     * directory, kept when their serial number matches sn and their duration is not "0". Pictures
     * are parsed from file names: the serial number is the part before the first underscore, the
     * date is the second space-separated part, and the time is the third part up to its first dot.
     * The result is sorted newest first by date read as a number.
     */
    public List<McldLocalVideo> getLocalData(String sn) {

        List<McldLocalVideo> localVideo = new ArrayList<McldLocalVideo>();
        String filePathString = mApp.getFilesDir().getPath();


        fileUtils = FileUtils.getInstance(mApp, filePathString);

        String mIpcStorageDirecotrypic = fileUtils.getStorageDirectory(mApp.LOCAL_VIDEO_PICTURE);
        String mIpcStorageDirecotry = fileUtils.getStorageDirectory(mApp.LOCAL_VIDEO_INFO);
        File mIpcStorageFile = new File(mIpcStorageDirecotry);
        File mIpcStorageFilePic = new File(mIpcStorageDirecotrypic);


        String[] ipcSubfiles = mIpcStorageFile.list();
        String[] ipcSubfilesPic = mIpcStorageFilePic.list();


        if (ipcSubfiles != null) {
            for (int i = 0; i < ipcSubfiles.length; i++)
                try {
                    ObjectInputStream is = new ObjectInputStream(new FileInputStream(mIpcStorageDirecotry + File.separator + ipcSubfiles[i]));
                    McldLocalVideo mipcaLocalVideo = (McldLocalVideo) is.readObject();

                    // An unreadable record is skipped with a stack trace, and the loop moves on.
                    if (sn != null && sn.equals(mipcaLocalVideo.serialNumber) && !"0".equals(mipcaLocalVideo.duration)) {
                        mipcaLocalVideo.isVideo = true;
                        mipcaLocalVideo.isChecked = false;
                        mipcaLocalVideo.position = -1;
                        localVideo.add(mipcaLocalVideo);
                    }

                    is.close();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (StreamCorruptedException e) {
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }


        if (ipcSubfilesPic != null){

            for (int i = 0; i < ipcSubfilesPic.length; i++){
                String picture_name = ipcSubfilesPic[i];

                // A name with two or fewer space-separated parts ends the scan and returns what
                // was collected so far, unsorted.
                if (picture_name.split(" ").length <= 2){
                    return  localVideo;
                }
                String serialnumber = picture_name.split(" ")[0].split("_")[0];
                String time = picture_name.split(" ")[2].split("\\.")[0];

                String data = picture_name.split(" ")[1];

                if (sn == null || !sn.equals(serialnumber)) {
                    continue;
                }
                McldLocalVideo mipcaLocalVideo = new McldLocalVideo();
                mipcaLocalVideo.isVideo = false;
                mipcaLocalVideo.date = data;
                mipcaLocalVideo.time = time;
                mipcaLocalVideo.isChecked = false;
                mipcaLocalVideo.picAddress = mIpcStorageDirecotrypic+File.separator + ipcSubfilesPic[i];
                localVideo.add(mipcaLocalVideo);

            }
        }


        // Newest first
        Collections.sort(localVideo,new Comparator<McldLocalVideo>(){
            @Override
            public int compare(McldLocalVideo o1, McldLocalVideo o2) {
                long a=Long.parseLong(o1.date);
                long b=Long.parseLong(o2.date);
                return a>b?-1:(a==b?0:1);
            }
        });


        return localVideo;
    }

    /**
     * A 13-character value is taken as ms; any other is taken as seconds and multiplied by 1000.
     * The result is formatted as yyyy-MM-dd in the local time zone.
     */
    private String getDate(String time)
    {
        long time2 = 0;

        if(time.length() == 13)
        {
            time2 = Long.parseLong(time);
        }
        else
        {
            time2 = Long.parseLong(time)*1000;
        }



        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");

        String date= simpleDateFormat.format(new Date(time2));

        return date;

    }




    /**
     * Keeps the grid in step with the pager. The page becomes current, and the grid scrolls to it
     * unless the change came from a tap. The player controls follow the item type, and the
     * highlight moves.
     */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }


        @Override
        public void onPageSelected(int position) {

            MLog.e("currentpage", "position is  true"+position);

            currentpage = position;
            // A tap sets isOnItemclick so the grid does not scroll back; it is cleared here for
            // the next swipe.
            if(!isOnItemclick)
            {
                mGridView.setSelection(currentpage);

            }
            isOnItemclick = false;
            current_seg = hasHeaderIdList.get(currentpage).getMcld_cls_segs();

            if(current_seg.isVideo)
            {
                mStartPlay .setVisibility(View.VISIBLE);
                mPlaySpeedTextView.setVisibility(View.GONE);
                mPlayVideo.setVisibility(View.VISIBLE);
                mWrapperseekbar.setVisibility(View.VISIBLE);
                mPlayBackVideoEndTime = hasHeaderIdList.get(currentpage).getMcld_cls_segs().end_time;
                mPlayBackVideoStartTime = hasHeaderIdList.get(currentpage).getMcld_cls_segs().start_time;
                mPlayBackStartTime.setText(Utils.paserTime(mPlayBackVideoStartTime));
                mPlayBackEndTime.setText(Utils.paserTime(mPlayBackVideoEndTime));

                mVideoLength = mPlayBackVideoEndTime - mPlayBackVideoStartTime;
            }
            else
            {

                mPlaySpeedTextView.setVisibility(View.GONE);
                mPlayVideo.setVisibility(View.GONE);
                mCheckBoxSpeaker.setVisibility(View.GONE);
                mStartPlay.setVisibility(View.GONE);
                mWrapperseekbar.setVisibility(View.GONE);
            }

            if(mGridView.getChildCount()!=0)
            {

                List<Integer> titles = new ArrayList<Integer>();

                for (GridItem item : hasHeaderIdList) {
                    if (!titles.contains(item.getHeaderId())) {
                        titles.add(item.getHeaderId());
                    }
                }

                int visiblePositionfirst=0;
                // Grid positions include 3 header slots per date, so three slots per distinct
                // header id are subtracted to compare with item indices. Two dates with first
                // visible 10 give 4.
                visiblePositionfirst = mGridView.getFirstVisiblePosition() - titles.size()*3;
                int visiblePositionlast=mGridView.getLastVisiblePosition();
                View view1;
                View view2;
                MLog.e("visiblePositionfirst", "visiblePositionfirst is "+visiblePositionfirst);
                MLog.e("visiblePositionfirst", "visiblePositionfirst is "+ select_position);


                //先刷新上一条数据,在刷新下一条

                if(visiblePositionfirst <= select_position && select_position <= visiblePositionlast)
                {
                    view1= mGridView.getChildAt(select_position - visiblePositionfirst);
                    view1.setBackgroundResource(0);
                }

                if(visiblePositionfirst<=currentpage && currentpage <= visiblePositionlast)
                {
                    select_position = currentpage;
                    view2= mGridView.getChildAt(select_position- visiblePositionfirst);
                    view2.setBackgroundResource(MResource.getDrawableIdByName(McldActivityHistoryList.this, "guidance"));
                }
                else
                {
                    select_position = currentpage;
                }

                mBoxVideoStickyGridAdapter.refreshListView3(select_position);



            }

        }
    }

    /**
     * Polls the download channel every 1500 ms on the timer's thread. Percent is played_duration /
     * mDuration * 100, so 30000 of 60000 is 50. Below 99 it posts 1 to show progress. From 99 it
     * waits three ticks and posts 0 on the fourth, and at 100 or more it posts 0 at once. Six
     * ticks at 0% post 2 for failure. Each tick with data also saves the record.
     */
    public class downloadTimerTask extends TimerTask {
        int readytimes = 0;
        int starttimes = 0;
        float startpercent = 0;
        long mTotalBytes = 0;
        int timeOutCount = 0;
        Message msg=null;
        MediaEngineEvent mediaEngineEvent = null;


        @Override
        public void run() {


            mediaEngineEvent = mDownloadMediaEngine.channelCtrl(mDownloadChannelId, "query", "{}");

            try {

                if(mediaEngineEvent != null)
                {

                    // A tick without data returns early and counts toward nothing.
                    if(mediaEngineEvent.data == null)
                    {
                        return;
                    }


                    final JSONObject jsonObject = new JSONObject(mediaEngineEvent.data);
                    String downloadTime = jsonObject.getString("played_duration");

                    long totalBytes = jsonObject.optLong("total_bytes");
                    long mP2P = jsonObject.optLong("p2ping");
                    if(mP2P > 0){
                    }

                    MLog.e("downloadTime","downloadTime is "+downloadTime);


                    if(totalBytes < mTotalBytes)
                    {

                    }
                    else
                    {
                        long kbps = (long)((totalBytes - mTotalBytes) /1024/1.5);

                        // Ticks that add less than 10 KB are counted. 60 of them in a row, about
                        // 90 s, raise a test toast.
                        if((totalBytes - mTotalBytes) < 1024*10)
                            timeOutCount++;
                        else
                            timeOutCount = 0;


                        if(timeOutCount >= 60)
                        {
                            showTestToast(false,"play video failed");

                        }
                    }
                    mTotalBytes = totalBytes;



                    mProgressCount = (int)(Float.parseFloat(downloadTime)/Float.parseFloat(mDuration)*100);
                    startpercent = (Float.parseFloat(downloadTime)/Float.parseFloat(mDuration)*100);
                    if(startpercent>100)
                    {
                        // Played time past the item's length is capped at mDuration before it is
                        // stored.
                        downloadTime = String.valueOf(Long.valueOf(mDuration));

                    }


                    // The record's date is now the start in ms and its duration the downloaded ms,
                    // saved to the store of the current source.
                    localVideo.date =  String.valueOf(current_seg.start_time);
                    localVideo.duration =  downloadTime;

                    //保存video
                    if(radioGroupVideoType.getCheckedRadioButtonId() == (radioCloudBox.getId())){
                        mLocalVideoUtils.saveBoxVideo(localVideo);
                    }else if(radioGroupVideoType.getCheckedRadioButtonId() == (radioSdCard.getId())){
                        mLocalVideoUtils.saveVideo(localVideo);
                    }else{
                        mLocalVideoUtils.saveVBoxVideo(localVideo);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(mProgressCount < 100)
            {
                if(startpercent == 0)
                {
                    starttimes ++;
                    if(starttimes > 5)
                    {
                        this.cancel();


                        msg=changeViewHandler.obtainMessage();
                        msg.what=2;
                        changeViewHandler.sendMessage(msg);

                    }
                }

                if(mProgressCount < 99)
                {
                    msg=changeViewHandler.obtainMessage();
                    msg.what=1;
                    changeViewHandler.sendMessage(msg);
                }
                else
                {
                    if(readytimes<3)
                    {
                        readytimes ++;
                        return;
                    }
                    else
                    {

                        msg=changeViewHandler.obtainMessage();
                        msg.what=0;
                        changeViewHandler.sendMessage(msg);
                        this.cancel();

                    }


                }



            }
            else
            {
                msg=changeViewHandler.obtainMessage();
                msg.what=0;
                changeViewHandler.sendMessage(msg);
                this.cancel();
            }



        }
    }

    /**
     * Runs every 1000 ms on mPlaySpeedTimer's thread and touches views only through handlers. For
     * local files it reads videoView's position. For remote ones it queries the channel, posts the
     * speed and updates the played time.
     */
    class PlayTask extends TimerTask {

        long mTotalBytes = 0;
        Message msg=null;
        Message msgUpdate = null;

        @Override
        public void run() {


            if( radioGroupVideoType.getCheckedRadioButtonId() == (radioLocalFile.getId()) )
            {
                    if( videoView.isPlaying())
                    {
                        mPlayedDurationTotal =videoView.getCurrentPosition();
                        if(!isSliding)
                        {
                            msgUpdate=mUpdateProgressHandler.obtainMessage();
                            mUpdateProgressHandler.sendMessage(msgUpdate);
                        }
                    }
            }
            else{
                // With no channel, or a failed one, this task cancels itself.
                if(mChannelId <=0)
                {
                    this.cancel();
                    return;
                }


                MediaEngineEvent event = mMediaEngine.channelCtrl(mChannelId, "query", "{}");

                if(event == null || event.data == null)

                    return;

                try {

                    final JSONObject jsonEvent = new JSONObject(event.data);
                    long total_bytes = jsonEvent.optLong("total_bytes");
                    long is_p2p = jsonEvent.optLong("p2ping");

                    long length = jsonEvent.optLong("played_duration");

                    long buffer_percent = jsonEvent.optLong("buffer_percent");

                    long is_buffering = jsonEvent.optLong("buffering");

                    String unit = "KB";
                    if(is_p2p > 0){
                        unit = "kB";
                    }


                    if(total_bytes < mTotalBytes)
                    {

                    }
                    else
                    {
                        // Speed is the bytes gained since the last tick / 1024: 512000 after
                        // 256000 shows 250. The unit is KB, or kB when p2ping is set, and the text
                        // is prefixed by (buffer_percent%) while buffering.
                        long kbps = (long)((total_bytes - mTotalBytes) /1024);

                        String kbpsString = "";

                        if(is_buffering > 0)
                        {
                            kbpsString = "("+buffer_percent+"%)";
                        }

                        msg=mSpeedHandler.obtainMessage();
                        msg.obj=kbpsString+kbps+unit;
                        mSpeedHandler.sendMessage(msg);

                        mTotalBytes = total_bytes;

                    }


                    MLog.e("videoLength","length is "+length + " is_buffering:"+is_buffering);

                    // A played_duration of zero leaves the progress untouched. While
                    // mIsVideoPlayPause is true, only the channel's own time counts; otherwise it
                    // is added to mPlayedTimeLength, the offset at which the channel started.
                    if( length!=0)
                    {
                        if(mIsVideoPlayPause)
                        {
                            mPlayedDurationTotal= length;

                        }
                        else
                        {
                            mPlayedDurationTotal= mPlayedTimeLength+length;
                        }

                        if(!isSliding)
                        {
                            msgUpdate=mUpdateProgressHandler.obtainMessage();
                            mUpdateProgressHandler.sendMessage(msgUpdate);
                        }
                    }



                    if(mPlayedDurationTotal >= mVideoLength)
                    {
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }





        }
    }
}
