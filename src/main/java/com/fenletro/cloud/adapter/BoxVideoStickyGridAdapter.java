/*
 * Feeds a sticky-header grid of recorded clips and snapshots, taking either remote segment records
 * or local video files depending on isLocalFile. The refresh methods turn segments into GridItem
 * objects keyed by a yyyy-MM-dd day string. generateHeaderId then gives each day a header id and
 * each item a grid position padded to rows of three, and notifyDataSetChanged makes the grid call
 * getView and getHeaderView. For remote items, getView shows a placeholder, tags the snapshot
 * ImageView and asks an mcld_agent for the picture; the reply reaches mAgentPicloadHandler, which
 * finds the view by that tag. A layout listener measures the column width once cells exist and
 * redraws with 16:9 snapshot sizes.
 */
package com.fenletro.cloud.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.cloud.AgentUtils;
import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.bean.GridItem;
import com.fenletro.cloud.bean.McldLocalVideo;
import com.fenletro.cloud.bean.mcld.mcld_cls_segs;
import com.fenletro.cloud.bean.mcld.mcld_ctx_pic_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_pic_get;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.MillComparator;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.StickyGridHeadersSimpleAdapter;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.YMDComparator;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.cloud.util.FileUtils;
import com.fenletro.cloud.utils.Utils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.regex.Pattern;

public class BoxVideoStickyGridAdapter extends BaseAdapter implements
		StickyGridHeadersSimpleAdapter {

	private LayoutInflater layoutInflater;
	private Context context;
	/** 第一次进来 */
	public boolean isFirstEnter = true;
	public List<GridItem> hasHeaderIdList;
	public List<GridItem> nonHeaderIdList = new ArrayList<GridItem>();
	public boolean ischange = true;
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	private SimpleDateFormat mSimpleDateFormat;
	private String filePathString;
	private FileUtils fileUtils;
	private Calendar calendar2;
	private GridItem mGridItem;
	SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
	private GridView mGridView;
	private boolean isHistory;
	/**
	 * One eighth of the maximum heap in bytes, cast to int.
	 */
	int cacheSize = (int) Runtime.getRuntime().maxMemory() / 8;
	/**
	 * Event bits decoded by checkTagIco. Each is a distinct power of two, and checkTagIco peels
	 * them from the highest (flag_sound, 128) down to flag_motion_old (1).
	 */
	int flag_snapshot = 1 << 1;
	int flag_io = 1 << 2;
	int flag_motion_old = 1 << 0;
	int flag_motion_new = 1 << 3;
	int flag_door = 1 << 4;
	int flag_sos = 1 << 5;
	int flag_face = 1 << 6;
	int flag_sound = 1 << 7;
	private boolean iscancel;

	/**
	 * Handler() binds to the Looper of the thread that builds the adapter, so replies are applied
	 * there. A reply is matched to a cell by the tag that getView stores on the snapshot
	 * ImageView. If that cell has since been rebound to another item, its tag differs,
	 * findViewWithTag returns null and the stale picture is dropped.
	 */
	Handler mAgentPicloadHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
				if(msg.obj != null){
					mcld_ret_pic_get ret_pic_get = (mcld_ret_pic_get) msg.obj;
											
					ImageView mImageView = (ImageView) mGridView.findViewWithTag(ret_pic_get.tag);
					
					if (ret_pic_get.img != null && mImageView != null) {
						Bitmap bitmap = ret_pic_get.img;
						mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
						mImageView.setImageBitmap(bitmap);
					}
				}
		};
	};

	/**
	 * Works like mAgentPicloadHandler but looks the view up by the reply's token rather than its
	 * tag. Because getView tags views with the token plus a y or n suffix, a view is found here
	 * only if something tags it with the bare token.
	 */
	Handler mHandlePicLoad = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
				if(msg.obj != null){
					mcld_ret_pic_get ret_pic_get = (mcld_ret_pic_get) msg.obj;

					ImageView mImageView = (ImageView) mGridView.findViewWithTag(ret_pic_get.token);

					if (ret_pic_get.img != null && mImageView != null) {
						mImageView.setImageBitmap(ret_pic_get.img);
						mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
					}
				}
		};
	};
	
	/**
	 * Cached child views of one grid cell, stored as the cell's tag so recycled cells skip
	 * findViewById. cb stays null unless cloud storage is enabled. layout and every event icon
	 * except event_motion are filled only for the Vimtag, Mipc, VsmaHome and Ebit styles, so each
	 * use of them repeats that style check.
	 */
	public class ViewHolder {
		public TextView mTextViewDate;
		public ImageView mImageViewSnap;
		public ImageView mImageViewVideo;
		public TextView mTextViewVideoTime;
		public TextView mTextViewIndex;
		// 运动事件标签
		public ImageView event_motion;
		public ImageView event_photograph;
		public ImageView event_magnetic;
		public ImageView event_sos;
		public ImageView event_io;
		public ImageView event_face;
		public ImageView event_sound;
		public CheckBox cb, cb1;
		public LinearLayout layout;
	}

	public class HeaderViewHolder {
		public TextView mTextView;

	}

	/**
	 * Cell width in pixels, measured from the first grid child. It stays 0 until the first layout
	 * pass, and while it is 0 getView leaves snapshot sizes as inflated.
	 */
	private int mColumnWidth = 0;
	private int mImageHeight = 0;
	private Boolean mStyleLux = false;
	private Boolean mStyleVimtag = false;
	private Boolean mStyleOem = false;
	private Boolean mStyleMipc =false;
	private Boolean mStyleVsmaHome =false;
	private Boolean mStyleEbit =false;
	private boolean isDeleteAll;
	private Boolean mUnsupportCloudstorage = false;
	private List<Integer> mClickToOldCounts = new ArrayList<Integer>();
	private McldApp mApp;
	private String mSpv = "0";
	private String sn_box;
	private String sn_ipc;
	private String mFolderName;
	private String mStoragePath;
	private boolean isLocalFile = false;
	private int _flag;
	private boolean isLocalDevOperation = false;
	private boolean isshowDelete = false;
	/**
	 * Position of the cell drawn with the guidance background in the four styled layouts; -1
	 * matches no position.
	 */
	private int position_flag = -1;

	/**
	 * Each style flag is on only when its string resource reads exactly "true"; a missing resource
	 * falls back to "false". The list passed in becomes hasHeaderIdList directly, so later clear
	 * or sort calls also change the caller's list.
	 */
	public BoxVideoStickyGridAdapter(Context context,List<GridItem> hasHeaderIdList, DisplayMetrics dm,
            GridView mGridView, McldApp mApp, String sn_box, String sn_ipc) {
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
        filePathString = mApp.getFilesDir().getPath();
        fileUtils = FileUtils.getInstance(mApp, filePathString);
        this.hasHeaderIdList = hasHeaderIdList;
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        calendar2 = Calendar.getInstance();
        this.mGridView = mGridView;
		if (MResource.getStringValueByName(context, "mcs_style_luxcam",
				"false").equals("true")) {
			mStyleLux = true;
		}
		mUnsupportCloudstorage = "true".equals(MResource.getStringValueByName(mApp, "mcs_unspport_cloudstorage", "false"));
		String iEnableVimtag = MResource.getStringValueByName(context, "mcs_style_vimtag", "false");
		mStyleMipc = "true".equals(MResource.getStringValueByName(context, "mcs_style_mipc", "false"));
		mStyleVsmaHome = "true".equals(MResource.getStringValueByName(context, "mcs_style_vsmahome", "false"));
		mStyleOem = "true".equals(MResource.getStringValueByName(context, "mcs_style_oem", "false"));
		mStyleEbit = "true".equals(MResource.getStringValueByName(context, "mcs_style_ebit", "false"));
		if (iEnableVimtag.equals("true")) {
			mStyleVimtag = true;
			
		}
		this.mApp = mApp;
		this.sn_box = sn_box;
		this.sn_ipc = sn_ipc;
		this.mFolderName = mApp.CACHE_PATH;
		this.mStoragePath = Environment.getExternalStorageDirectory().getPath()
					+ File.separator + mFolderName ;
		
    }
	
	/**
	 * Chains to the main constructor, then records three things: whether pictures come from the
	 * device's local agent, which position is highlighted, and the _flag mode that picks the token
	 * format and time zone in getView.
	 */
	public BoxVideoStickyGridAdapter(Context context,List<GridItem> hasHeaderIdList, DisplayMetrics dm,
            GridView mGridView, McldApp mApp, String sn_box, String sn_ipc,boolean isLocalDevOperation, int position_flag,int _flag) {
        this(context,hasHeaderIdList, dm, mGridView, mApp, sn_box, sn_ipc);
        
        this.isLocalDevOperation = isLocalDevOperation;
        this._flag = _flag;
		this.position_flag = position_flag;
		filePathString = mApp.getFilesDir().getPath();
        fileUtils = FileUtils.getInstance(mApp, filePathString);
    }

	/**
	 * 刷新时间轴
	 * 
	 * @param infoList
	 */
	public void refreshListView(List<mcld_cls_segs> infoList) {
		MLog.e("parseInt","infolist is "+ infoList);
		haschange = false;
		// This method appends rather than replaces: each call adds the sorted segments after the
		// items already in nonHeaderIdList, and header ids are recomputed over the whole list.
		Collections.sort(infoList, new MillComparator(false));
		// The header key is the yyyy-MM-dd day of start_time in the default time zone, so clips at
		// 23:50 and 00:10 fall under different headers.
		for (int i = 0; i < infoList.size(); i++) {
			calendar2.setTimeInMillis(infoList.get(i).start_time);
			mGridItem = new GridItem(infoList.get(i),
					mSimpleDateFormat.format(calendar2.getTime()));
			nonHeaderIdList.add(mGridItem);
		}
		// generateHeaderId returns the list it was given, so from here on hasHeaderIdList and
		// nonHeaderIdList are one object, and clearing or sorting one changes the other.
		hasHeaderIdList = generateHeaderId(nonHeaderIdList);
		notifyDataSetChanged();
	}
	
	/**
	 * Uses the caller's items with their existing header ids and positions; nothing is
	 * regenerated.
	 */
	public void refreshListViewWithGridItem(List<GridItem> hasHeaderIdList){
		haschange = false;
		this.hasHeaderIdList = hasHeaderIdList;
		notifyDataSetChanged();
	}

	/**
	 * Ignores its argument and only redraws.
	 */
	public void refreshListView2(List<GridItem> infoList) {
		notifyDataSetChanged();
	}

	/**
	 * Once the two lists are the same object, the second clear finds it already empty. The null
	 * checks let this run before any data is loaded.
	 */
	public void refreshListViewnull() {
		if (nonHeaderIdList != null) {
			nonHeaderIdList.clear();
		}
		if (hasHeaderIdList != null) {
			hasHeaderIdList.clear();
		}
		notifyDataSetChanged();
	}

	/**
	 * Shows or hides the per-cell checkboxes and redraws at once. setIsShowDelete sets the same
	 * state without redrawing, so its caller must call notifyDataSetChanged.
	 */
	public void setIsShowDeleteWithNotify(boolean isshowDelete) {
		
		this.isshowDelete = isshowDelete;
		ischange = false;
		notifyDataSetChanged();
	}
	
	public void isDeleteAll(boolean isDeleteAll) {
		this.isDeleteAll = isDeleteAll;
		notifyDataSetChanged();
	}

	public void setIsShowDelete(boolean isshowDelete) {
		
		this.isshowDelete = isshowDelete;
		ischange = false;
	}

	private OnShowItemClickListener onShowItemClickListener;

	/**
	 * Called from the checkbox listener in getView, for remote segments only, after the segment's
	 * checked state and position are updated.
	 */
	public interface OnShowItemClickListener {
		void onShowItemClick(mcld_cls_segs segment);
	}

	public void setOnShowItemClickListener(OnShowItemClickListener onShowClickListener) {
		this.onShowItemClickListener = onShowClickListener;
	}

	/**
	 * Moves the highlighted cell without redrawing; the change shows on the next getView pass.
	 */
	public void refreshListView3(int position_flag) {
		this.position_flag = position_flag;
	}

	/**
	 * 加载数据填充表格
	 * 
	 * @param list
	 */
	public void refreshByData(List<GridItem> list) {
		// Header ids and positions are assigned before the sort, so they follow the order of list
		// as passed in; the sort then reorders the items by YMDComparator.
		hasHeaderIdList = generateHeaderId(list);
		Collections.sort(hasHeaderIdList, new YMDComparator());
		notifyDataSetChanged();

	}

	public void refresh(List<mcld_cls_segs> list) {
		if (list.size() > 0) {
			// Walks list from its last element to its first, so items are appended to
			// nonHeaderIdList in reverse order, after any items from earlier calls.
			for (int i = list.size() - 1; i >= 0; i--) {
				calendar2.setTimeInMillis(list.get(i).start_time);
				mGridItem = new GridItem(list.get(i),
						mSimpleDateFormat.format(calendar2.getTime()));
				nonHeaderIdList.add(mGridItem);
			}
			hasHeaderIdList = generateHeaderId(nonHeaderIdList);
		} else {
			// An empty list clears hasHeaderIdList. When that is the same object as
			// nonHeaderIdList, the accumulated items are emptied too.
			hasHeaderIdList.clear();
		}
		Collections.sort(hasHeaderIdList, new YMDComparator());
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Null-safe so the grid can ask before any list is set; getItem and getHeaderId have no
		// such guard.
		return hasHeaderIdList != null ? hasHeaderIdList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return hasHeaderIdList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final mcld_cls_segs cls_seg; 
		final McldLocalVideo localVideo;
		MLog.e("hasHeaderIdList","getView true");
		// A position past the end of the list yields null items. The null checked for the current
		// mode then makes getView return convertView unchanged, which may be null.
		if (hasHeaderIdList.size() > position) {
			cls_seg = hasHeaderIdList.get(position).getMcld_cls_segs();
			localVideo = hasHeaderIdList.get(position).getLocalVideo();
		}else{
			cls_seg = null;
			localVideo = null;
		};
		if(isLocalFile ? localVideo == null : cls_seg == null){
			return convertView;
		}
		
		ViewHolder viewHolder;
		// The layout is chosen only when a new cell is inflated; a recycled cell keeps the layout
		// it was first made with.
		if (convertView == null) {
			// 历史页面
			if(mStyleVsmaHome || mStyleMipc || mStyleEbit || ("1".equals(AgentUtils.f_cld) && (!mUnsupportCloudstorage && mStyleOem))){
				convertView = layoutInflater.inflate(
						MResource.getLayoutIdByName(context,"grid_history_item_cloud_storage"), parent, false);
			}else{
				convertView = layoutInflater.inflate(
						MResource.getLayoutIdByName(context,"grid_history_item"), parent, false);
			}
			viewHolder = new ViewHolder();
			viewHolder.mTextViewDate = (TextView) convertView
					.findViewById(MResource.getViewIdByName(context,"video_date"));
			viewHolder.mImageViewSnap = (ImageView) convertView
					.findViewById(MResource.getViewIdByName(context,"imageview_snap"));
			viewHolder.mImageViewVideo = (ImageView) convertView
					.findViewById(MResource.getViewIdByName(context,"imageview_video"));
			viewHolder.mTextViewVideoTime = (TextView) convertView
					.findViewById(MResource.getViewIdByName(context,"video_time"));
			viewHolder.mTextViewIndex = (TextView) convertView
					.findViewById(MResource.getViewIdByName(context,"text_index"));
			viewHolder.event_motion = (ImageView) convertView
					.findViewById(MResource.getViewIdByName(context,"event_motion"));
			// cb is looked up only when f_cld is "1" and cloud storage is supported. Otherwise it
			// stays null and all checkbox handling below is skipped.
			if("1".equals(AgentUtils.f_cld) && !mUnsupportCloudstorage){
				viewHolder.cb = (CheckBox) convertView.findViewById(MResource.getViewIdByName(context,"checkbox"));
			}
			if(mStyleVimtag || mStyleMipc || mStyleVsmaHome || mStyleEbit){
				// Casts the root of the inflated layout to LinearLayout for these styles; it later
				// receives the highlight background.
				viewHolder.layout = (LinearLayout)convertView;
				viewHolder.event_photograph = (ImageView) convertView
						.findViewById(MResource.getViewIdByName(context,"event_photograph"));
				viewHolder.event_magnetic = (ImageView) convertView
						.findViewById(MResource.getViewIdByName(context,"event_magnetic"));
				viewHolder.event_sos = (ImageView) convertView
						.findViewById(MResource.getViewIdByName(context,"event_sos"));
				viewHolder.event_io = (ImageView) convertView
						.findViewById(MResource.getViewIdByName(context,"event_io"));
				viewHolder.event_face = (ImageView) convertView
						.findViewById(MResource.getViewIdByName(context,"event_face"));
				viewHolder.event_sound = (ImageView) convertView
						.findViewById(MResource.getViewIdByName(context,"event_sound"));				
			}
			convertView.setTag(viewHolder);
			final ViewTreeObserver vto = convertView
					.getViewTreeObserver();
			// Runs after every layout pass. It takes the width of the grid's first child and sets
			// the height to 9/16 of it, so 320 px gives 180 px, then stores the height on the app
			// too. The != mColumnWidth test ends the cycle: the redraw triggers another layout,
			// but the width is then unchanged.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							if (mGridView.getChildCount() > 0) {
								View iConvertView = mGridView.getChildAt(0);
								int iNewColumnWidth = iConvertView.getWidth();
								if (iNewColumnWidth != 0
										&& iNewColumnWidth != mColumnWidth) {
									mColumnWidth = iNewColumnWidth;
									mImageHeight = mColumnWidth * 9 / 16;
									mApp.mImageHeight = mImageHeight;
									notifyDataSetChanged();
								}
							}
						}
					});

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if(isLocalFile){
			/** 运动事件标签 */
			viewHolder.event_motion.setVisibility(View.GONE);
			// Every event icon is hidden in local mode, since nothing below turns one back on.
			if(mStyleVimtag || mStyleMipc || mStyleVsmaHome || mStyleEbit){
				viewHolder.event_photograph.setVisibility(View.GONE);
				viewHolder.event_magnetic.setVisibility(View.GONE);
				viewHolder.event_sos.setVisibility(View.GONE);
				viewHolder.event_io.setVisibility(View.GONE);
				viewHolder.event_face.setVisibility(View.GONE);
				viewHolder.event_sound.setVisibility(View.GONE);
			}
			
			if(viewHolder.cb != null){
				if(isshowDelete){
					viewHolder.cb.setVisibility(View.VISIBLE);
				}else{
					viewHolder.cb.setVisibility(View.GONE);
				}
				// The listener is replaced on every bind so a recycled checkbox updates the item
				// it now shows. It is installed before setChecked, so the setChecked call below
				// also fires it. The isPressed test limits model updates to user touches, so
				// programmatic rebinding writes no state.
				viewHolder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (buttonView.isPressed()) {
							localVideo.isChecked = isChecked;
							localVideo.position = position;
						}
					}
				});
				viewHolder.cb.setChecked(localVideo.isChecked);
			}
			if(localVideo.isVideo){
				String date = null;
				if(localVideo.date == null){
					date = MResource.getStringValueByName(mApp, "mcs_unknown_error");
				}else{
					// A date made only of digits is parsed as a long and formatted by
					// Utils.paserTime. Any other text is shown as it is.
					Pattern p = Pattern.compile("[0-9]+");
					if(p.matcher(localVideo.date).matches()){
						date = Utils.paserTime(Long.parseLong(localVideo.date));
					}else{
						date = localVideo.date;
					}
				}
				viewHolder.mImageViewVideo.setVisibility(View.VISIBLE);
				viewHolder.mTextViewDate.setText(date);
				if (mColumnWidth != 0) {
					viewHolder.mImageViewSnap.setLayoutParams(new RelativeLayout.LayoutParams(
							mColumnWidth, mImageHeight));
				}
				// The video thumbnail is loaded synchronously through fileUtils from the
				// LOCAL_VIDEO folder, using picAddress.
				viewHolder. mImageViewSnap.setImageBitmap(fileUtils.getBitmap(mApp.LOCAL_VIDEO, localVideo.picAddress));
				String duration;
				if(localVideo.duration == null){
					duration = MResource.getStringValueByName(mApp, "mcs_unknown_error");
				}else{
					// A duration that is not all digits makes Long.parseLong throw
					// NumberFormatException.
					duration = Utils.getTimeLength(Long.parseLong(localVideo.duration));
				}
				viewHolder.mTextViewVideoTime.setText(duration);
			}else{
				viewHolder.mImageViewVideo.setVisibility(View.GONE);
				// Picture files are decoded at full size on the calling thread each time the cell
				// is bound; a failed decode yields null and an empty image.
				Bitmap bitmap_temp = BitmapFactory.decodeFile(localVideo.picAddress);
				viewHolder.mTextViewDate.setText(localVideo.time);
				if (mColumnWidth != 0) {
					viewHolder.mImageViewSnap.setLayoutParams(new RelativeLayout.LayoutParams(
							mColumnWidth, mImageHeight));
				}
				viewHolder.mImageViewSnap.setImageBitmap(bitmap_temp);
				viewHolder.mTextViewVideoTime.setText(""); 
			}
		}else{
			if(viewHolder.cb != null){
				if(isshowDelete){
					viewHolder.cb.setVisibility(View.VISIBLE);
				}else{
					viewHolder.cb.setVisibility(View.GONE);
				}
				// Uses the same touch filter as the local branch. Each user toggle also updates
				// the segment and is passed to onShowItemClickListener, which lets the owner track
				// the selection.
				viewHolder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (buttonView.isPressed()) {
							if(isChecked){
								cls_seg.setChecked(true);
							}else{
								cls_seg.setChecked(false);
							}
							cls_seg.position = position;
							onShowItemClickListener.onShowItemClick(cls_seg);
						}
					}
				});
				viewHolder.cb.setChecked(cls_seg.isChecked);
			}
			if(mStyleVimtag || mStyleVsmaHome || mStyleMipc || mStyleEbit){
				// Only the cell at position_flag gets the guidance background. The others are
				// reset to transparent, because a recycled cell may still carry the highlight.
				if(position_flag == position){
					viewHolder.layout.setBackgroundResource(MResource.getDrawableIdByName(context, "guidance"));
				}else{
					viewHolder.layout.setBackgroundColor(Color.TRANSPARENT);
				}
			}
			if (mColumnWidth != 0) {
				viewHolder.mImageViewSnap.setLayoutParams(new RelativeLayout.LayoutParams(
						mColumnWidth, mImageHeight));
			}
			// With _flag 1, start_time is formatted by paserTime without a zone argument; any
			// other value passes the app's timezone setting.
			if(_flag == 1){
				viewHolder.mTextViewDate.setText(Utils.paserTime(cls_seg.start_time));
			}else{
				viewHolder.mTextViewDate.setText(Utils.paserTime(cls_seg.start_time, mApp.timezone));
			}
			/** 运动事件标签 */
			viewHolder.event_motion.setVisibility(View.GONE);
			// Every icon is hidden before checkTagIco turns some back on, because a recycled cell
			// still shows the icons of the item it last held.
			if(mStyleVimtag || mStyleMipc || mStyleVsmaHome || mStyleEbit){
				viewHolder.event_photograph.setVisibility(View.GONE);
				viewHolder.event_magnetic.setVisibility(View.GONE);
				viewHolder.event_sos.setVisibility(View.GONE);
				viewHolder.event_io.setVisibility(View.GONE);
				viewHolder.event_face.setVisibility(View.GONE);
				viewHolder.event_sound.setVisibility(View.GONE);			
			}
			// 标签
			if (cls_seg.flags != null) {
				// When flags is present, each of its event values is decoded in turn and the icons
				// accumulate; otherwise the single flag value is used.
				for (int flag : cls_seg.flags) {
					checkTagIco(viewHolder, flag);
				}
			} else {
				checkTagIco(viewHolder, cls_seg.flag);
			}

			// 播放事件标签
			if (!cls_seg.isVideo) {
				// Non-video segments use INVISIBLE rather than GONE, so cells keep their space and
				// stay aligned. Videos show end minus start, made positive by Math.abs.
				viewHolder.mTextViewVideoTime.setVisibility(View.INVISIBLE);
				viewHolder.mImageViewVideo.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.mTextViewVideoTime.setVisibility(View.VISIBLE);
				viewHolder.mImageViewVideo.setVisibility(View.VISIBLE);
				viewHolder.mTextViewVideoTime.setText(Utils.getTimeLength(Math.abs(cls_seg.end_time-cls_seg.start_time)));
			}
			if(mStyleVimtag){
				// A placeholder is set before the picture is requested, so a recycled cell never
				// shows the previous item's snapshot while the new one loads.
				viewHolder.mImageViewSnap.setImageResource(MResource.getDrawableIdByName(context,"vt_cell_bg"));
				viewHolder.mImageViewSnap.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}else{
				viewHolder.mImageViewSnap.setImageResource(MResource.getDrawableIdByName(context,"camera_logo"));
				viewHolder.mImageViewSnap.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}
			// The request carries mAgentPicloadHandler, which later receives the result and
			// applies it to whichever view still holds this tag.
			mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();
			ctx_pic_get.sn = sn_box;
			ctx_pic_get.handler = mAgentPicloadHandler;
			if (_flag == 1) {
				MLog.e("viewHolder.mImageViewSnap.getTag()","viewHolder.mImageViewSnap.getTag() is " + sn_ipc + "_p0_"+ cls_seg.node_id + "_" + cls_seg.cluster_id + "_" + cls_seg.seg_id + (cls_seg.isVideo?"y":"n"));
				MLog.e("viewHolder.mImageViewSnap.getTag()","viewHolder.mImageViewSnap.getTag() " + viewHolder.mImageViewSnap.getTag());
				ctx_pic_get._flag = 1;
				// With _flag 1 the token includes node_id. For example, sn_ipc "A", node 2,
				// cluster 5 and segment 7 give "A_p3_2_5_7", and a video gets the tag
				// "A_p3_2_5_7y". Video and still entries of the same segment therefore get
				// different tags.
				ctx_pic_get.token = sn_ipc + "_p3_" + cls_seg.node_id+ "_" + cls_seg.cluster_id + "_" + cls_seg.seg_id;
				ctx_pic_get.tag = ctx_pic_get.token + (cls_seg.isVideo?"y":"n");
				viewHolder.mImageViewSnap.setTag(ctx_pic_get.tag);
				ctx_pic_get.flag = 1;
				// Local-device operation asks the agent that the app returns for sn_box; otherwise
				// the app's shared mAgent serves the request. Both receive CACHE_PATH.
				if (isLocalDevOperation) {
					mcld_agent mAgent = mApp.getLocalAgent(sn_box);
					mAgent.pic_get(ctx_pic_get, mApp.CACHE_PATH);
				} else {
					mApp.mAgent.pic_get(ctx_pic_get, mApp.CACHE_PATH);
				}
				MLog.i("position:" + position + " : token:" + ctx_pic_get.token);
			} else {
				ctx_pic_get._flag = 0;
				// Without _flag 1 the token omits node_id, giving "A_p3_5_7" for the same example,
				// and isRefresh is set only on this path.
				ctx_pic_get.token = sn_ipc + "_p3_" + cls_seg.cluster_id + "_" + cls_seg.seg_id;
				ctx_pic_get.tag = ctx_pic_get.token + (cls_seg.isVideo?"y":"n");
				ctx_pic_get.isRefresh = true;
				viewHolder.mImageViewSnap.setTag(ctx_pic_get.tag);
				ctx_pic_get.flag = 1;
				
				if (isLocalDevOperation) {
					mcld_agent mAgent = mApp.getLocalAgent(sn_box);
					mAgent.pic_get(ctx_pic_get, mApp.CACHE_PATH);
				} else {
					mApp.mAgent.pic_get(ctx_pic_get, mApp.CACHE_PATH);
				}
			}
		}
		return convertView;
	}
	
	/**
	 * Decodes an event bitmask from the highest bit down. Dividing by a bit value tests whether
	 * the value reaches it, and the remainder drops that part. For 137 (128+8+1): sound is shown
	 * (Vimtag only) and 9 remains; face, sos and door are skipped; motion is shown for 8 and 1
	 * remains; io and snapshot are skipped; motion is set again for 1. Motion shows in every
	 * style, the other icons only with Vimtag. Nothing is ever hidden here.
	 */
	public void checkTagIco(ViewHolder viewHolder,int flag){
		if (flag > 0) {
			if(flag/flag_sound > 0 && mStyleVimtag){
				viewHolder.event_sound.setVisibility(View.VISIBLE);				
			}
			flag = flag%flag_sound;
			if (flag > 0) {
				if(flag/flag_face > 0 && mStyleVimtag){
					viewHolder.event_face.setVisibility(View.VISIBLE);				
				}
				flag = flag%flag_face;
				if (flag > 0) {
					if(flag/flag_sos > 0 && mStyleVimtag){
						viewHolder.event_sos.setVisibility(View.VISIBLE);				
					}
					flag = flag%flag_sos;
					if (flag > 0) {
						if(flag/flag_door > 0 && mStyleVimtag){
							viewHolder.event_magnetic.setVisibility(View.VISIBLE);				
						}
						flag = flag%flag_door;
						if (flag > 0) {
							if ((flag > 0 && flag/flag_motion_new > 0)) {
								viewHolder.event_motion.setVisibility(View.VISIBLE);
							}
							flag = flag%flag_motion_new;
							if (flag > 0) {
								if(flag > 0 && flag/flag_io > 0 && mStyleVimtag){
									viewHolder.event_io.setVisibility(View.VISIBLE);				
								}
								flag = flag%flag_io;
								if (flag > 0) {
									if(flag > 0 && flag/flag_snapshot > 0 && mStyleVimtag){
										viewHolder.event_photograph.setVisibility(View.VISIBLE);				
									}
									flag = flag%flag_snapshot;
									if ((flag > 0 && flag/flag_motion_old > 0)) {
										viewHolder.event_motion.setVisibility(View.VISIBLE);
									}
								}
							}
						}
					}
				}
			}

		}
	}
	
	@Override
	public long getHeaderId(int position) {

		// Items with the same day string share a header id, which is how the grid groups them
		// under one header.
		return hasHeaderIdList.get(position).getHeaderId();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// With no items and a non-Vimtag style, nothing is inflated and convertView is returned as
		// given, possibly null.
		if(mStyleVimtag || hasHeaderIdList.size() != 0){
			HeaderViewHolder mHeaderHolder;
			if (convertView == null) {
				mHeaderHolder = new HeaderViewHolder();
				convertView = layoutInflater
						.inflate(MResource.getLayoutIdByName(context,
								"group_gridview_header"), parent,false);
				mHeaderHolder.mTextView = (TextView) convertView
						.findViewById(MResource.getViewIdByName(context,"gridview_header"));
				convertView.setTag(mHeaderHolder);
			} else {
				mHeaderHolder = (HeaderViewHolder) convertView.getTag();
			}
			// A position beyond the list shows the unknown-error text instead of throwing.
			if (hasHeaderIdList == null || hasHeaderIdList.size() <= position) {
				if (mHeaderHolder != null) {
					mHeaderHolder.mTextView.setText(MResource.getStringValueByName(context,"mcs_unknown_error"));
				}
			} else {
				if (mHeaderHolder != null) {
					mHeaderHolder.mTextView.setText(hasHeaderIdList.get(position).getTime());
				}
			}
		}
		return convertView;
	}

	private boolean haschange = false;


	/**
	 * Does the same as setIsShowDeleteWithNotify but leaves ischange as it is.
	 */
	public void isdelete(boolean isDelete) {
		isshowDelete = isDelete;
		notifyDataSetChanged();
	}

	/**
	 * 是否查看老数据
	 */
	public void isHistory(boolean isHistory) {
		this.isHistory = isHistory;
		notifyDataSetChanged();
	}

	/**
	 * Round-trips the bitmap through PNG bytes so BitmapFactory can subsample it. PNG is lossless,
	 * so the quality value 90 has no effect. A sample size of 5 keeps about one pixel in five per
	 * side, which the decoder may round down to a power of two.
	 */
	public Bitmap decodeSampledBitmapFromBitmap(Bitmap b) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 90, baos);	
		byte[] bytes = baos.toByteArray();
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		options.inSampleSize = 5;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
	}

	/**
	 * 解析数据
	 * 
	 * @param nonHeaderIdList
	 * @return
	 */

	
	private List<GridItem> generateHeaderId(List<GridItem> nonHeaderIdList) {
		// Gives each distinct day string a header id in order of first appearance, starting at 1.
		// A later item with a known day reuses that id even if other days came between.
		Map<String, Integer> mHeaderIdMap = new HashMap<String, Integer>();
		Map<Integer, Integer> mHeaderIdCoutsMap = new HashMap<Integer, Integer>();
		String ymd ;
		int mHeaderId = 1;
		int mHeaderIdCouts = 0;
		ListIterator<GridItem> it = nonHeaderIdList.listIterator();
		while (it.hasNext()) {
			GridItem mGridItem = it.next();
			ymd = mGridItem.getTime();
			if (!mHeaderIdMap.containsKey(ymd)) {
				mGridItem.setHeaderId(mHeaderId);
				mHeaderIdMap.put(ymd, mHeaderId);
				mHeaderIdCouts++;
				mHeaderIdCoutsMap.put(mHeaderId, mHeaderIdCouts);
				mHeaderIdCouts = 0;
				mHeaderId++;
			} else {
				mGridItem.setHeaderId(mHeaderIdMap.get(ymd));
				mHeaderIdCouts++;
			}
		}
		// The input list itself is stored as hasHeaderIdList and returned; no copy is made.
		hasHeaderIdList = nonHeaderIdList;
        // This pass gives each item a grid position that reserves three slots per header and pads
        // each group to a whole row of three. When the header id changes, the group just ended is
        // rounded up: 2 items need 1 padding slot, 4 need 2, and 6 need none. With groups of 2 and
        // 4, items 0 and 1 get 1*3+0 = 3 and 4, item 2 gets 2*3+2+1 = 9, then 10, 11 and 12. Items
        // of one header must be contiguous.
        int id = 1;
        int cou = 0;
        int cous = 0;
        int lastI = 0;
        for (int i = 0; i < hasHeaderIdList.size(); i++) {
            if (hasHeaderIdList.get(i).getHeaderId() != id) {
                int couts = i - lastI;
                lastI = i;
                if (couts == 0) {
                } else if (couts < 3) {
                    cou = 3 - couts;
                } else if (couts % 3 != 0) {
                    cou = 3 - couts % 3;
                }
                id = hasHeaderIdList.get(i).getHeaderId();
            }
            cous += cou;
            cou = 0;
            int postion = hasHeaderIdList.get(i).getHeaderId() * 3 + i + cous;
            hasHeaderIdList.get(i).setPostion(postion);
        }

		return hasHeaderIdList;
	}

	/**
	 * Changes the token format and time zone for all cells, then redraws.
	 */
	public void setFlag(int flag) {
		this._flag = flag;
		notifyDataSetChanged();
	}

	/**
	 * Takes effect for requests made in later getView calls; no redraw is triggered.
	 */
	public void setBoxSn(String sn_box) {
		this.sn_box = sn_box;
	}

	public void setIpcSn(String sn_ipc) {
		this.sn_ipc = sn_ipc;
	}
	
	/**
	 * Switches getView between local files and remote segments, but does not redraw; call
	 * notifyDataSetChanged after it.
	 */
	public void setIsLocalFile(boolean isLocalFile){
		this.isLocalFile = isLocalFile;
	}
	
}
