package com.fenletro.cloud.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import com.fenletro.cloud.adapter.BoxVideoStickyGridAdapter;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.GridItem;
import com.fenletro.cloud.bean.McldLocalVideo;
import com.fenletro.cloud.bean.mcld.mcld_cls_segs;
import com.fenletro.cloud.custom.view.CommonRadioGroup;
import com.fenletro.cloud.custom.view.popup.CalendarPopupWindow;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.PullToRefreshLayout;
import com.fenletro.util.MResource;
import java.util.ArrayList;
import java.util.List;

public class McldActivityHistoryList extends McldActivity implements RadioGroup.OnCheckedChangeListener,
		PullToRefreshLayout.OnRefreshListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener{

	LinearLayout mFilter;
	LinearLayout mFilterVideo; 
	
	private RadioButton mRadioButtonHHour;
	private RadioButton mRadioButtonShortest;
	private RadioButton mRadioButtonFAll;
	private RadioButton mRadioButtonPic;
	private RadioButton mRadioButtonEvent;
	/**
	 * These flags are static, so they are shared by all instances of this screen and outlive any
	 * one of them.
	 */
	public static Boolean mRadioBtnPicState = false;
	public static Boolean mRadioBtnEventState = false;
	public static Boolean mRadioBtnAllState = false;

	private BoxVideoStickyGridAdapter mBoxVideoStickyGridAdapter;
	long mStartTime = 0;
	private Boolean mStyleVimtag = false;
	private CalendarPopupWindow mPopupWindow;
	public static boolean mIsShowing = false;
	private long[] mDatesExist;
	private RelativeLayout mTempTopLayout;
	private List<McldLocalVideo> locaFile;
	
	private CommonRadioGroup segmentText;
	private CommonRadioGroup segmentText2;
	private CommonRadioGroup segmentText3;
	private RadioGroup radioGroupVideoType;
	private RadioButton radioLocalFile;
	
	/**
	 * Splice window length in milliseconds: 3600000 is 60 minutes, 1800000 is 30 minutes and
	 * 300000 is 5 minutes. Comparisons against these exact values pick which prebuilt list is
	 * shown, so a new length needs its own branch in every chain.
	 */
	private long SPLICEMILL = 1800000;
	/**
	 * Each plain list is filled together with its _total twin from the same objects. The size()
	 * checks on the plain lists serve as "already built" markers, while the _total lists are the
	 * ones handed to spliced_data_today.
	 */
	private List<mcld_cls_segs> temp_primal_data_today = new ArrayList<>();
	private List<mcld_cls_segs> spliced_data_today = new ArrayList<>();
	private List<mcld_cls_segs> spliced_data_onehour = new ArrayList<>();
	private List<mcld_cls_segs> spliced_data_halfhour = new ArrayList<>();
	private List<mcld_cls_segs> spliced_data_fiveminiute = new ArrayList<>();
	private List<mcld_cls_segs> event_data_shortest = new ArrayList<>();
	private List<mcld_cls_segs> event_spliced_data_onehour = new ArrayList<>();
	private List<mcld_cls_segs> event_spliced_data_halfhour = new ArrayList<>();
	private List<mcld_cls_segs> event_spliced_data_fiveminiute = new ArrayList<>();
	private List<mcld_cls_segs> event_data_pic = new ArrayList<>();
	private List<mcld_cls_segs> spliced_data_onehour_total = new ArrayList<>();
	private List<mcld_cls_segs> spliced_data_halfhour_total = new ArrayList<>();
	private List<mcld_cls_segs> spliced_data_fiveminiute_total = new ArrayList<>();
	private List<mcld_cls_segs> event_data_shortest_total = new ArrayList<>();
	private List<mcld_cls_segs> event_spliced_data_onehour_total = new ArrayList<>();
	private List<mcld_cls_segs> event_spliced_data_halfhour_total = new ArrayList<>();
	private List<mcld_cls_segs> event_spliced_data_fiveminiute_total = new ArrayList<>();
	private List<mcld_cls_segs> event_data_pic_total = new ArrayList<>();
	private List<GridItem> nonHeaderIdList = new ArrayList<>();
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Looked up on the first callback, because the segmentText2 and segmentText3 branches read
		// its checked state.
		if(mRadioButtonEvent == null){
			mRadioButtonEvent = (RadioButton)findViewById(MResource.getViewIdByName(this,"button_event"));
		}
		if(group == segmentText){
			// Called with 1 before the list is rebuilt and with the final size once the adapter
			// has been cleared.
			this.emptyHistoryLayout(1);
			if(checkedId == MResource.getViewIdByName(this,"button_event")){
				mRadioBtnEventState = true;
				spliced_data_today.clear();
				if(mRadioButtonPic.isChecked()){
					event_data_shortest.clear(); 
					//只显示事件图片
					for(mcld_cls_segs t_snd_r : temp_primal_data_today){
						// A nonzero flag marks an event. Requiring unequal start and end times
						// keeps only entries with a duration.
						if(t_snd_r.flag != 0&&t_snd_r.end_time!=t_snd_r.start_time ){
							mcld_cls_segs temp = new mcld_cls_segs();
							this.segsCopy(t_snd_r, temp);
							event_data_shortest.add(temp);
							event_data_shortest_total.add(temp);
						}
					}
					spliced_data_today.addAll(event_data_shortest);
				}else{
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
					// The half-hour event list is used as the marker that event matching has
					// already run.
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
						// Called only where pictures and video segments have been merged into one
						// list.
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
							// Every event goes into the picture list, and only those with a
							// duration also go into the shortest-clip list, so both are built in
							// one pass over the raw data.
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
					// The shortest option is hidden in this view, so a checked shortest button is
					// moved to the half-hour choice.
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
						// Any other length falls back to the half-hour list and checks its button
						// to match.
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
			// The adapter is cleared before the rebuilt list is handed over.
			clearAdapterList();
			this.emptyHistoryLayout(spliced_data_today.size());
			mBoxVideoStickyGridAdapter.refreshListView(spliced_data_today);
		}else if(group == segmentText2){
			if(radioGroupVideoType.getCheckedRadioButtonId()==radioLocalFile.getId()){
				// With no local files the empty layout is shown. A null list also returns before
				// the adapter is refreshed, so the grid keeps its old items.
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
							// Video entries get their date passed through getDate, while pictures
							// keep the date as stored.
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
					// Picking video or All always resets the length to half-hour, which is why
					// only the half-hour lists are added here.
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
			if(checkedId == MResource.getViewIdByName(this,"button_hour")){//1小时
				SPLICEMILL = 3600000;
				if(mRadioButtonEvent.isChecked()){
					if(event_spliced_data_halfhour.size() != 0){
						if(event_spliced_data_onehour_total.size() == 0){
							
							// Hour windows are spliced only when half-hour data exists and no hour
							// windows exist yet. Matching runs afterwards so the new windows can
							// be found.
							if(spliced_data_halfhour.size() != 0 && spliced_data_onehour.size() == 0){
								this.mSpliceVideo(1);
							}
							this.findEventSegs();
							
						}
					}
					// Adds references, not copies, so spliced_data_today shares its objects with
					// the _total lists.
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
							// Same order for five-minute windows: splice first, then match events.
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
				// Shortest is not a splice length. Resetting to 1800000 means a later switch of
				// the event/all group takes the half-hour branch.
				SPLICEMILL = 1800000;
				if(mRadioButtonEvent.isChecked()){
					event_data_shortest_total.clear();
					for(mcld_cls_segs t_snd_r : temp_primal_data_today){
						// This choice also leaves out entries whose flag is 2.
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
	 * Marks each spliced window that fully contains at least one event clip, with both start and
	 * end inside it, and adds that window to the matching event list and its _total twin. The
	 * break adds a window at most once per call. A second call appends again, so callers run it
	 * only while the half-hour event list is still empty.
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
							// In the half-hour and five-minute passes the matched event clip gets
							// isVideo. The hour pass above sets it on the window itself.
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
	 * Appends every element of start to end without clearing end first. The element objects are
	 * shared, not duplicated.
	 */
	private void mDataCopy(List<mcld_cls_segs> start,List<mcld_cls_segs> end){
		for(mcld_cls_segs t_snd_r : start){
			end.add(t_snd_r);
		}
	}

	public void mCanlendarData() {
		if (mStyleVimtag) {
			// A second tap dismisses the open popup. Otherwise a new one is built from the known
			// dates and the start time.
			if (mPopupWindow != null && mIsShowing) {
				mPopupWindow.dismiss();
				mIsShowing = false;
			} else {
				mPopupWindow = new CalendarPopupWindow(this,mDatesExist,mStartTime);
				mPopupWindow.setOnCalendarSettingsClickListener(mOnCalendarSettingsClickListener);
				// The negative y offset shifts the popup 8 pixels up over the anchor.
				mPopupWindow.showAsDropDown(mTempTopLayout, 0, -8);
				mPopupWindow.update();
				mPopupWindow.mShowing = true;
				mIsShowing = true;
			}
		} else {
			// Without that style the calendar is shown as the activity's dialog with id 0.
			showDialog(0);
		}
	}

	// 切换筛选栏的显示
	public void mDateData() {
		// An open calendar popup is dismissed before the filter bar is toggled.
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
		temp.cluster_id = t_snd_r.cluster_id;
		temp.seg_id = t_snd_r.seg_id;
		temp.end_time = t_snd_r.end_time;
		temp.node_id = t_snd_r.node_id;
		temp.start_time = t_snd_r.start_time;
		temp.end_cluster_id = t_snd_r.end_cluster_id;
		temp.end_seg_id = t_snd_r.end_seg_id;
		temp.flag = t_snd_r.flag;
	}
	

}
