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

public class McldActivityHistoryList extends McldActivity implements RadioGroup.OnCheckedChangeListener,
		PullToRefreshLayout.OnRefreshListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener {
	private RadioGroup radioGroupVideoType;
	private CheckBox mCheckBoxSpeaker;
	private RadioButton radioLocalFile;
	private RadioButton radioCloudStorage;
	private CheckBox mPlayVideo;
	private RadioButton mRadioButtonFAll;
	private RadioButton mRadioButtonPic;
	private RadioButton mRadioButtonVideo;
	private CommonRadioGroup segmentText2;
	private PullToRefreshLayout mPullToRefreshLayout;
	long mStartTime = 0;
	private SimpleDateFormat mSimpleDateFormat;
	SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
	private Timer mPlaySpeedTimer;
	private Calendar calendar2;
	private GridItem mGridItem;

	private long[] mDatesExist;

	private int startTimeIndex;

	/** 具有头标签的类别集合 */
	private List<GridItem> hasHeaderIdList;
	/** 具有头标签的类别适配器 */
	private BoxVideoStickyGridAdapter mBoxVideoStickyGridAdapter;

	/**
	 * Splice length in milliseconds, here 1800000 (half an hour). Only 3600000, 1800000 and 300000
	 * map to a splice mode in the segment handler; any other value leaves the segments unspliced.
	 */
	private long SPLICEMILL = 3600000 * 1 / 2;

	/** 从服务器返回的原始数据 */
	private List<mcld_cls_segs> temp_primal_data_today = new ArrayList<mcld_cls_segs>();

	/** 整理后所有的数据 */
	private List<mcld_cls_segs> spliced_data_today = new ArrayList<mcld_cls_segs>();

	/** 整理后的多个半小时数据 */
	private List<mcld_cls_segs> spliced_data_halfhour = new ArrayList<mcld_cls_segs>();

	/** 整理后的多个最短时间录像 */
	private List<mcld_cls_segs> event_data_shortest = new ArrayList<mcld_cls_segs>();

	/** 临时List */
	private List<mcld_cls_segs> data_temp = new ArrayList<mcld_cls_segs>();
	/** 事件图片数据 */
	private List<mcld_cls_segs> event_data_pic = new ArrayList<mcld_cls_segs>();
	/** 所有1小时的数据 */
	private List<mcld_cls_segs> spliced_data_onehour_total = new ArrayList<mcld_cls_segs>();

	/** 所有半小时的数据 */
	private List<mcld_cls_segs> spliced_data_halfhour_total = new ArrayList<mcld_cls_segs>();
	/** 所有5分钟的数据 */
	private List<mcld_cls_segs> spliced_data_fiveminiute_total = new ArrayList<mcld_cls_segs>();

	/** 所有最短时间录像 */
	private List<mcld_cls_segs> event_data_shortest_total = new ArrayList<mcld_cls_segs>();

	/** 所有整时录像 */
	private List<mcld_cls_segs> event_spliced_data_onehour_total = new ArrayList<mcld_cls_segs>();

	/** 所有半小时录像 */
	private List<mcld_cls_segs> event_spliced_data_halfhour_total = new ArrayList<mcld_cls_segs>();

	/** 所有5分钟的数据 */
	private List<mcld_cls_segs> event_spliced_data_fiveminiute_total = new ArrayList<mcld_cls_segs>();
	/** 所有图片数据 */
	private List<mcld_cls_segs> event_data_pic_total = new ArrayList<mcld_cls_segs>();

	/** 当前播放的片段 */
	private mcld_cls_segs current_seg;

	private int flag = 0;

	private String iPosition;
	private String jsonParamsPlayBack;

	private MyVideoView videoView;
	private MediaEngine mMediaEngine = null;
	private boolean mSpeakerOn = false;

	private boolean mStartBtnClicked = false;
	/**
	 * The loops in the segment handler declare their own i, which hides this field.
	 */
	private long i = 0;

	private int mChannelId = 0;
	private boolean isVideoTypeChange = false;

	private PlayTask mPlayTask;
	/** 播放录像 */
	Handler mAgentPlayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String ret_play_result = null;
			String ret_play_url = null;
			dismissProgressDialog();
			// The cast of msg.obj follows the source radio checked when the reply arrives, so the
			// reply must belong to a request for that same source.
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

			// A null result means the playback URL was obtained.
			if (ret_play_result == null) {
				if (AppLogCollect.needSavePlay
						&& AppLogCollect.getInstance().playInfo != null) {
					AppLogCollect.getInstance().playInfo.durationChannelBeginReq = System
							.currentTimeMillis();
				}
				
				MLog.e("ret_play.url", "ret_play.url is " + ret_play_url);
				// mute is 0 when the stored speaker setting is true, 1 otherwise.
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

				// Destroys the previous channel and cancels its progress task first, so only one
				// channel and one task are live.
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
				// A channel id of zero or less is treated as a failed creation.
				if (mChannelId <= 0) {
					showToast("play video failed, please check network");
				} else {
					showTestToast(true, "play video successful");
				}
				synchronized (this) {
					mPlayTask = new PlayTask();
					// First run after 20 ms, then once per second.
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
			// A source change clears the accumulated totals once and resets the flag; otherwise
			// the totals keep growing across refresh and load-more.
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
			// A non-null result is an error code. During a pull refresh or load-more it ends that
			// gesture with status 1 instead of showing a toast.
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
							// Keeps a segment only if it starts inside [mStartTime, mStartTime +
							// 86400000) and ends after mStartTime and no more than 8 ms past the
							// day's end. With mStartTime at midnight, an end 5 ms after the next
							// midnight is kept, 9 ms after is dropped.
							temp_primal_data_today.add(temp_segs[i]);
						}
					}
				}
				if (temp_primal_data_today.size() != 0) {
					mcld_cls_segs data;
					int len = temp_primal_data_today.size();
					// Every flagged segment is copied into the picture lists. Flagged segments
					// with a non-zero length are also copied into the shortest-recording lists, as
					// separate objects. Flag 2 and zero-length flagged segments are then removed
					// from the raw list so they never reach splicing. After a removal, h-- and
					// len-- keep the index on the element that shifted into the freed slot.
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
					if (SPLICEMILL == 3600000) {
						mSpliceVideo(1);
					} else if (SPLICEMILL == 3600000 * 1 / 2) {
						mSpliceVideo(2);
					} else if (SPLICEMILL == 3600000 * 1 / 12) {
						mSpliceVideo(3);
					}
					// A pending date set elsewhere wins once and is then consumed.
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
						// Month and day have no leading zeros and the string ends with a space.
						mDateCurrent = year + "/" + month + "/" + day + " ";
					}
				}
				// Re-runs the filter for the selected category so the adapter is rebuilt from the
				// new lists.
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
				if (mBoxVideoStickyGridAdapter.hasHeaderIdList.size() < 1) {
					emptyHistoryLayout(spliced_data_today.size());
				} else {
					emptyHistoryLayout(1);
				}

				nonHeaderIdList.clear();
				for (int i = 0; i < spliced_data_today.size(); i++) {
					calendar2.setTimeInMillis(spliced_data_today.get(i).start_time);
					mGridItem = new GridItem(spliced_data_today.get(i),
							mSimpleDateFormat.format(calendar2.getTime()));
					nonHeaderIdList.add(mGridItem);
				}
				hasHeaderIdList = generateHeaderId(nonHeaderIdList);
				mBoxVideoStickyGridAdapter.notifyDataSetChanged();
				// Both finish calls use status 0, so whichever pull gesture is active is ended.
				mPullToRefreshLayout
						.refreshFinish(0,
								McldActivityHistoryList.this);
				mPullToRefreshLayout
						.loadmoreFinish(0,
								McldActivityHistoryList.this);
				dismissProgressDialog();
			}

		}
	};
	private boolean isRefresh = false;
	/**
	 * Starts true, so an error that is not from a refresh goes to loadmoreFinish rather than a
	 * toast until this is cleared.
	 */
	private boolean isLoadmore = true;

	CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton v, boolean isChecked) {
			if (v == mCheckBoxSpeaker) {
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
				// Toggling play does nothing while the list has no items.
				if (mBoxVideoStickyGridAdapter.hasHeaderIdList != null
						&& mBoxVideoStickyGridAdapter.hasHeaderIdList.size() != 0) {
					if (isChecked) {
						// A pending start click is consumed here: it only shows the view and does
						// not start playback.
						if (mStartBtnClicked) {
							mStartBtnClicked = false;
							if (radioGroupVideoType.getCheckedRadioButtonId() == radioLocalFile
									.getId()) {
								videoView.setVisibility(View.VISIBLE);
							} else {
								mMediaEngine.setVisibility(View.VISIBLE);
							}
						} else {
							// A paused video resumes; otherwise current_seg is played from the
							// start.
							if (mIsVideoPlayPause) {
								resumePlayVideo();
							} else {
								playVideo(current_seg);
							}
						}
					} else {
						// The progress dialog is shown before pausing.
						displayProgressDialog();
						pausePlayVideo();
					}
				}
			}
		}

	};
	private boolean mIsVideoPlayPause = false;
}
