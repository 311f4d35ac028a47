/*
 * Feeds a GridView with three kinds of cells, chosen by each GridItemDev's type: a text header, a
 * hidden placeholder, and a device tile with name, snapshot, alarm icons and status overlay. A
 * device tile shows a cached PNG if one exists and a default drawable otherwise. For each serial
 * number it asks the agent once, tracked in the shared mSnList, either for a fresh picture or, for
 * a vbox, for its segments; the first SD segment of that result then triggers a picture request.
 * Both replies come back through the Handlers, which find the snapshot ImageView by its
 * serial-number tag. Scroll and recycler listeners send play.pause to the MediaEngine channels
 * kept per serial number and tear them down when a tile is scrapped during a scroll.
 */
package com.fenletro.cloud.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.base.BaseFragmentActivity;
import com.fenletro.cloud.bean.GridItemDev;
import com.fenletro.cloud.bean.mcld.mcld_cls_segs;
import com.fenletro.cloud.bean.mcld.mcld_ctx_pic_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_vbox_get;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_pic_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_vbox_get;
import com.fenletro.media.MediaEngine;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 云存储设备列表适配器
 *
 */
public class AdapterForCloudStorage extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private Activity context;
	/**
	 * Only written in refresh, where it is set to null whenever a non-empty list replaces Lists.
	 */
	public List<mcld_dev> mmcld_dev;
	/**
	 * Backing data; each element's type selects the cell layout in getView (0 header, 2
	 * placeholder, anything else a device tile).
	 */
	public List<GridItemDev> Lists;
	private GridView mGridView;
	/** Gridview滚动控制 **/
	boolean isScroll = false;
	private McldApp mapp = null;
	/** luxcam风格**/
	private Boolean mStyleLux = false;
	/** vimtag风格**/
	private Boolean mStyleVimtag = false;
	/** ebit风格**/
	private Boolean mStyleEbit = false;
	private Boolean mStyleMipc = false;
	/** vsmahome客户端:**/
	private Boolean mStyleVsmaHome = false;
	/**
	 * Keyed by device serial number; the recycler listener removes a scrapped tile's entry.
	 */
	private HashMap<String, ViewHolder> viewHolderMap = new HashMap<>();
	/**
	 * One MediaEngine per serial number, created lazily by getMediaEngine, sent play.pause
	 * controls on scroll changes and destroyed when its tile is scrapped mid-scroll.
	 */
	private HashMap<String, MediaEngine> mediaEngineHashMap = new HashMap<>();
	/**
	 * Channel id per serial number; only ids greater than zero receive play.pause or
	 * channelDestroy.
	 */
	private HashMap<String, Integer> channelIdPlayHashMap = new HashMap<>();


	/**
	 * The app's CACHE_PATH, appended by getCachePath to either the external storage root or the
	 * internal cache directory.
	 */
	private String mFolderName;

	/**
	 * Serial numbers for which a picture or vbox query has already been sent; the caller's list
	 * object is kept, so entries added here persist across refresh calls and are visible to the
	 * caller.
	 */
	private List<String> mSnList;

	/**
	 * Runs on the thread that built the adapter and receives picture results; the ImageView is
	 * found by the serial-number tag set in getView, so if no on-screen view carries that tag,
	 * findViewWithTag returns null and the bitmap is dropped.
	 */
	Handler mAgentPicloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.obj != null) {
				mcld_ret_pic_get ret_pic_get = (mcld_ret_pic_get) msg.obj;
				ImageView mImageView = (ImageView) mGridView.findViewWithTag(ret_pic_get.sn);
				if ((ret_pic_get.img != null) && (mImageView != null)) {
					mImageView.setImageBitmap(ret_pic_get.img);
					mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				}
			}
		}
	};

	/**
	 * Receives vbox segment queries sent from getView and turns a successful result into a picture
	 * request for that box's first SD-card segment.
	 */
	Handler mAgentSegsGetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mcld_ret_vbox_get ret_vbox_get = (mcld_ret_vbox_get) msg.obj;
			// Proceeds only when result is null and at least one SD segment exists; otherwise the
			// tile keeps whatever image getView gave it.
			if ((ret_vbox_get.result == null) && (ret_vbox_get.segs_sdc != null) && (ret_vbox_get.segs_sdc.length > 0)) {
				MLog.e("ret_vbox_get", "ret_vbox_get.segs_sdc" + ret_vbox_get.segs_sdc[0]);
				MLog.e("ret_vbox_get", "ret_vbox_get.segs_sdc" + ret_vbox_get.segs_sdc.length);
				mcld_cls_segs cls_seg = ret_vbox_get.segs_sdc[0];
				mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();
				ctx_pic_get.sn = ret_vbox_get.sn;
				ctx_pic_get.handler = mAgentPicloadHandler;
				ctx_pic_get._flag = 2;
				// Example: sn "A1", node 3, cluster 7, segment 12 gives token "A1_p0_3_7_12", and
				// the tag adds "y" for a video segment, giving "A1_p0_3_7_12y".
				ctx_pic_get.token = ctx_pic_get.sn + "_p0_" + cls_seg.node_id + "_" + cls_seg.cluster_id + "_" + cls_seg.seg_id;
				ctx_pic_get.tag = ctx_pic_get.token + (cls_seg.isVideo ? "y" : "n");
				ctx_pic_get.flag = 1;
				// The reply goes to mAgentPicloadHandler, which matches the ImageView by the sn
				// copied from the vbox result.
				mapp.mAgent.pic_get(ctx_pic_get, mapp.CACHE_PATH);
			}
		}
	};

	/**
	 * 构造
	 *
	 * @param context
	 *            上下文
	 * @param gridtexts
	 *            图标和文字
	 * @param gridview
	 *            父布局
	 */
	public AdapterForCloudStorage(Activity context, List<GridItemDev> gridtexts, GridView gridview, McldApp app, List<String> list) {
		this.layoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.Lists = gridtexts;
		this.mGridView = gridview;
		this.mapp = app;
		this.mFolderName = app.CACHE_PATH;
		mSnList = list;
		// Example: width 1000, spacing 10, 3 columns gives (1000 - 20) / 3 = 326 and height 326 *
		// 9 / 16 = 183; before layout the width is 0, (0 - 20) / 3 = -6 is clamped to 0, and a
		// zero width makes getView skip sizing the images.
		mColumnWidth = Math.max(0, (mGridView.getWidth() - (mGridView.getHorizontalSpacing() * (mGridView.getNumColumns() - 1)))
				/ mGridView.getNumColumns());
		mImageHeight = (mColumnWidth * 9) / 16;
		// Each style flag becomes true only when the named string resource equals "true"; the
		// default passed in is "false".
		String styleLux = MResource.getStringValueByName(context, "mcs_style_luxcam", "false");
		if (styleLux.equals("true")) {
			mStyleLux = true;
		}
		styleLux = MResource.getStringValueByName(context, "mcs_style_vimtag", "false");
		if (styleLux.equals("true")) {
			mStyleVimtag = true;
		}
		mStyleEbit = "true".equals(MResource.getStringValueByName(context, "mcs_style_ebit", "false"));
		mStyleMipc = "true".equals(MResource.getStringValueByName(context, "mcs_style_mipc", "false"));
		mStyleVsmaHome = "true".equals(MResource.getStringValueByName(context, "mcs_style_vsmahome", "false"));
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {
				// On idle every engine with a positive channel id gets play.pause with value 1; a
				// touch scroll sends value 0, and a fling changes nothing, leaving isScroll as the
				// touch set it.
				if (i == SCROLL_STATE_IDLE) {
					isScroll = false;
					// Iterates over a snapshot of the key set; the keys are already strings, so
					// key + "" looks up the same entry.
					Object[] keyArr = mediaEngineHashMap.keySet().toArray();
					for (Object key : keyArr) {
						if (channelIdPlayHashMap.containsKey(key + "")) {
							int mChannelIdPlay = channelIdPlayHashMap.get(key + "");
							if (mChannelIdPlay > 0) {
								mediaEngineHashMap.get(key + "").channelCtrl(mChannelIdPlay, "play.pause", "{value:1}");
							}
						}
					}
				}
				if (i == SCROLL_STATE_TOUCH_SCROLL) {
					isScroll = true;
					Object[] keyArr = mediaEngineHashMap.keySet().toArray();
					for (Object key : keyArr) {
						if (channelIdPlayHashMap.containsKey(key + "")) {
							int mChannelIdPlay = channelIdPlayHashMap.get(key + "");
							if (mChannelIdPlay > 0) {
								mediaEngineHashMap.get(key + "").channelCtrl(mChannelIdPlay, "play.pause", "{value:0}");
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int i, int i1, int i2) {

			}
		});
		mGridView.setRecyclerListener(new AbsListView.RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View view) {
				// Acts only while isScroll is true, i.e. after a touch scroll started and before
				// the grid returned to idle; scrapped views at other times keep their players.
				if (view.getTag() instanceof ViewHolder) {
					if (!isScroll) {
						return;
					}
					ViewHolder viewHolder = (ViewHolder) view.getTag();
					// Only tiles whose linearLayout holds child views are torn down; the channel
					// is destroyed first, then all channels, then the engine itself.
					if (viewHolder.linearLayout.getChildCount() > 0) {
						if (!TextUtils.isEmpty(viewHolder.dev.sn)
								&& mediaEngineHashMap.get(viewHolder.dev.sn) != null) {
							MediaEngine engine = mediaEngineHashMap.get(viewHolder.dev.sn);
							Integer channelId = channelIdPlayHashMap.get(viewHolder.dev.sn);
							if (channelId != null && channelId > 0) {
								engine.channelDestroy(channelId);
							}
							engine.destroyAllChannel();
							engine.destroy();
						}

						// Views and map entries are cleared even when no engine existed, so the
						// next getMediaEngine call for this serial number creates a fresh engine.
						viewHolder.linearLayout.removeAllViews();
						mediaEngineHashMap.remove(viewHolder.dev.sn);
						channelIdPlayHashMap.remove(viewHolder.dev.sn);
					}
					// Runs whatever the child count, as long as the scrapped view's tag is a
					// ViewHolder.
					viewHolderMap.remove(viewHolder.dev.sn);
				}
			}
		});
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Same formula as the constructor but without the clamp at zero, so cell sizes follow the
		// grid's current width on every data change.
		mColumnWidth = (mGridView.getWidth() - (mGridView.getHorizontalSpacing() * (mGridView.getNumColumns() - 1)))
				/ mGridView.getNumColumns();
		mImageHeight = (mColumnWidth * 9) / 16;
	}

	public void refresh(List<GridItemDev> gridtexts) {
		// A non-empty list replaces Lists; an empty one is cleared (a no-op) and Lists is left as
		// it was, so the grid redraws the old data.
		if (gridtexts.size() > 0) {
			mmcld_dev = null;
			this.Lists = gridtexts;
		} else {
			gridtexts.clear();
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		// Must stay within 0 to 2, since getViewTypeCount reports three types to the grid.
		return Lists.get(position).type;

	}

	/**
	 * 获取类型数量
	 *
	 */
	@Override
	public int getViewTypeCount() {
		// Types 0, 1 and 2 match the header, device tile and placeholder branches of getView.
		return 3;
	}

	/**
	 * 获取适配器数量
	 *
	 * @return adapter 的数量
	 */
	@Override
	public int getCount() {
		// Null-safe here, while getItemViewType and getView assume Lists is non-null.
		return Lists == null ? 0 : Lists.size();
	}

	/**
	 * 根据给定位置返回数据
	 *
	 * @param position
	 *            所在的位置
	 * @return 指定位置的数据
	 */
	@Override
	public Object getItem(int position) {
		return Lists == null ? null : Lists.get(position);
	}

	/**
	 * 获取item所在行的id
	 *
	 * @param position
	 *            指定行
	 * @return 返回的id
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	private int mColumnWidth = 0;
	private int mImageHeight = 0;

	/**
	 * 获取给定位置的视图
	 *
	 * @param location
	 *            指定位置
	 * @param convertView
	 *            试图
	 * @param parent
	 *            父
	 * @return 返回新的视图
	 */
	@Override
	public View getView(final int location, View convertView, ViewGroup parent) {
		MLog.e("getView", location + "");
		// A position beyond the list returns convertView unchanged, which may be null.
		if (Lists.size() > location) {
			int type = getItemViewType(location);
			if (type == 0) {
				// 获取item的下标的信息
				GridItemDev text = Lists.get(location);
				// A recycled convertView is only ever passed back for the same view type, so its
				// tag is a ViewHolderTextGroup.
				if (convertView == null) {
					convertView = layoutInflater.inflate(MResource.getLayoutIdByName(context, "gridview_item_text"), parent, false);
					ViewHolderTextGroup holder = new ViewHolderTextGroup();
					holder.item = (TextView) convertView.findViewById(MResource.getViewIdByName(context, "devicetype"));
					convertView.setTag(holder);
				}
				if (!TextUtils.isEmpty(text.text)) {
					// A header with text gets the grid's measured width minus its left and right
					// padding.
					AbsListView.LayoutParams params = new AbsListView.LayoutParams(mGridView.getMeasuredWidth() - mGridView.getPaddingLeft()
							- mGridView.getPaddingRight(), AbsListView.LayoutParams.WRAP_CONTENT);
					convertView.setLayoutParams(params);
				}
				ViewHolderTextGroup holder = (ViewHolderTextGroup) convertView.getTag();
				holder.item.setText(text.text);
				// Returning true consumes every touch, so the header does not act as a clickable
				// item.
				convertView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
			} else if (type == 2) {
				ViewHolderDevNull holder;
				if (convertView == null) {
					convertView = layoutInflater.inflate(MResource.getLayoutIdByName(context, "gridview_item_dev_null"), parent, false);
					holder = new ViewHolderDevNull();
					holder.imageView = (ImageView) convertView.findViewById(MResource.getViewIdByName(context, "imageview_snap"));
					convertView.setTag(holder);
				} else {
					holder = (ViewHolderDevNull) convertView.getTag();
				}

				if (mColumnWidth != 0) {
					// The placeholder is sized like a snapshot but then hidden with GONE.
					holder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(mColumnWidth, mImageHeight));
				}
				convertView.setVisibility(View.GONE);
				convertView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
			} else {
				final GridItemDev text = Lists.get(location);
				final mcld_dev dev = text.dev;

				ViewHolder holder;
				if (convertView == null) {
					convertView = layoutInflater.inflate(MResource.getLayoutIdByName(context, "gridview_item_dev"), parent, false);
					holder = new ViewHolder();
					holder.relativeAll = (RelativeLayout) convertView.findViewById(MResource.getViewIdByName(context, "relativeAll"));
					holder.relativeLayout1 = (RelativeLayout) convertView.findViewById(MResource.getViewIdByName(context, "relativeLayout1"));
					holder.mImageViewSnap = (ImageView) convertView.findViewById(MResource.getViewIdByName(context, "imageview_snap"));
					holder.mImageViewStatus = (ImageView) convertView.findViewById(MResource.getViewIdByName(context, "imageview_status"));
					holder.mTextViewNick = (TextView) convertView.findViewById(MResource.getViewIdByName(context, "textview_info"));
					holder.mAlarm = (ImageView) convertView.findViewById(MResource.getViewIdByName(context, "event_motion"));
					holder.play = (AppCompatCheckBox) convertView.findViewById(MResource.getViewIdByName(context, "play"));
					holder.progressBar = (ProgressBar) convertView.findViewById(MResource.getViewIdByName(context, "progress"));
					holder.linearLayout = (LinearLayout) convertView.findViewById(MResource.getViewIdByName(context, "linearLayout"));
					// The lux style hides the default info bar and rebinds relativeLayout1, the
					// status icon and the nick text to their lux counterparts, so later code
					// writes to the lux views.
					if (mStyleLux) {
						holder.relativeLayout1.setVisibility(View.GONE);
						holder.relativeAll.setBackgroundResource(MResource.getColorIdByNamecolor(context, "white"));
						holder.relativeLayout1 = (RelativeLayout) convertView.findViewById(MResource.getViewIdByName(context, "relativeLayout2"));
						holder.relativeLayout1.setVisibility(View.VISIBLE);
						holder.mImageViewStatus = (ImageView) convertView.findViewById(MResource.getViewIdByName(context, "imageview_statuslux"));
						holder.mTextViewNick = (TextView) convertView.findViewById(MResource.getViewIdByName(context, "textview_infolux"));
					}
					// Only the vimtag style binds alarm2 to alarm5; in other styles they stay
					// null, which is why the reset block null-checks them and the ipc branch
					// touches them only under vimtag.
					if (mStyleVimtag) {
						holder.alarm2 = (ImageView) convertView.findViewById(MResource.getViewIdByName(context, "event_magnetic"));
						holder.alarm3 = (ImageView) convertView.findViewById(MResource.getViewIdByName(context, "event_sos"));
						holder.alarm4 = (ImageView) convertView.findViewById(MResource.getViewIdByName(context, "event_sound"));
						holder.alarm5 = (ImageView) convertView.findViewById(MResource.getViewIdByName(context, "event_face"));
						holder.mImageViewStatusVt = (ImageView) convertView.findViewById(MResource.getViewIdByName(context, "imageview_status_vt"));
					} else {
						holder.mImageViewStatusVt = (ImageView) convertView.findViewById(MResource.getViewIdByName(context, "imageview_status_vt"));
					}
					convertView.setTag(holder);
				} else {
					// Resets a recycled tile so player views, progress and alarm icons from the
					// previous device do not carry over.
					holder = (ViewHolder) convertView.getTag();
					if (holder.linearLayout.getChildCount() > 0) {
						holder.linearLayout.removeAllViews();
					}
					holder.mImageViewSnap.setVisibility(View.VISIBLE);
					holder.progressBar.setVisibility(View.GONE);
					if (holder.mAlarm != null) {
						holder.mAlarm.setVisibility(View.INVISIBLE);
					}
					if (holder.alarm2 != null) {
						holder.alarm2.setVisibility(View.GONE);
					}
					if (holder.alarm3 != null) {
						holder.alarm3.setVisibility(View.GONE);
					}
					if (holder.alarm4 != null) {
						holder.alarm4.setVisibility(View.GONE);
					}
					if (holder.alarm5 != null) {
						holder.alarm5.setVisibility(View.GONE);
					}
				}
				// Updated on every bind so the recycler listener tears down the engine of the
				// device currently shown.
				holder.dev = dev;

				if (mColumnWidth != 0) {
					holder.mImageViewSnap.setLayoutParams(new RelativeLayout.LayoutParams(mColumnWidth, mImageHeight));
					// The ebit and mipc styles also stretch the status overlay to the snapshot
					// size.
					if (mStyleEbit || mStyleMipc) {
						holder.mImageViewStatusVt.setLayoutParams(new RelativeLayout.LayoutParams(mColumnWidth, mImageHeight));
					}
				}
				MLog.e("exdev", "dev.name is " + dev.name);
				// An empty name shows the serial number; a named vbox shows its bound device's
				// name, else that device's serial number, else its own serial number.
				if (dev.name == null || dev.name.toString().equals("")) {
					holder.mTextViewNick.setText(dev.sn);
				} else {
					holder.mTextViewNick.setText(dev.name.toString());
					if ("vbox".equalsIgnoreCase(dev.type)) {
						if (!TextUtils.isEmpty(dev.bindDev)) {
							mcld_dev bind_dev = BaseFragmentActivity.mApp.getDevBySerialNumber(dev.bindDev);
							if (bind_dev != null) {
								if (!TextUtils.isEmpty(bind_dev.name)) {
									holder.mTextViewNick.setText(bind_dev.name);
								} else {
									holder.mTextViewNick.setText(bind_dev.sn);
								}
							} else {
								holder.mTextViewNick.setText(dev.sn);
							}
						} else {
							holder.mTextViewNick.setText(dev.sn);
						}
					}
				}
				// This tag is how both Handlers' picture replies find the view.
				holder.mImageViewSnap.setTag(dev.sn);

				// Example: cache path "/x/cache", serial "A1" gives "/x/cache/A1.PNG".
				String FileName = getCachePath() + File.separator + dev.sn + ".PNG";
				if (new File(FileName).exists()) {
					holder.mImageViewSnap.setImageBitmap(getImgFromCache(FileName));
					holder.mImageViewSnap.setScaleType(ImageView.ScaleType.FIT_XY);
				} else {
					// Without a cached file: box (outside ebit/mipc) shows img_box, vimtag shows
					// the grey vt_cell_bg, and others show camera_logo, stretched in ebit/mipc and
					// centred otherwise.
					if (!mStyleEbit && !mStyleMipc && dev.type.toLowerCase(new Locale("en", "US")).equals("box")) {
						holder.mImageViewSnap.setImageResource(MResource.getDrawableIdByName(context, "img_box"));
						holder.mImageViewSnap.setScaleType(ImageView.ScaleType.FIT_XY);
					} else if (mStyleVimtag) {//vimtag 默认图灰色
						holder.mImageViewSnap.setImageResource(MResource.getDrawableIdByName(context, "vt_cell_bg"));
						holder.mImageViewSnap.setScaleType(ImageView.ScaleType.FIT_XY);
					} else {
						holder.mImageViewSnap.setImageResource(MResource.getDrawableIdByName(context, "camera_logo"));
						holder.mImageViewSnap.setScaleType(mStyleEbit || mStyleMipc ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_CENTER);
					}
				}
				if (dev.type.toLowerCase(new Locale("en", "US")).equals("ipc")) {
					// "start" shows the motion alarm and "stop" hides it; any other value leaves
					// it as it was, which is INVISIBLE on a recycled tile.
					if (!TextUtils.isEmpty(dev.alert) && "start".equals(dev.alert)) {
						if (holder.mAlarm.getVisibility() != View.VISIBLE) {
							holder.mAlarm.setVisibility(View.VISIBLE);
						}
					} else if (!TextUtils.isEmpty(dev.alert) && "stop".equals(dev.alert)) {
						holder.mAlarm.setVisibility(View.INVISIBLE);
					}

					if (mStyleVimtag) {
						if (dev.doorAlert) {
							holder.alarm2.setVisibility(View.VISIBLE);
						} else {
							holder.alarm2.setVisibility(View.GONE);
						}
						if (dev.sosAlert) {
							holder.alarm3.setVisibility(View.VISIBLE);

						} else {
							holder.alarm3.setVisibility(View.GONE);
						}
						if (dev.soundDetect) {
							holder.alarm4.setVisibility(View.VISIBLE);

						} else {
							holder.alarm4.setVisibility(View.GONE);
						}
						if (dev.faceAlert) {
							holder.alarm5.setVisibility(View.VISIBLE);

						} else {
							holder.alarm5.setVisibility(View.GONE);
						}
					}
				}
				// Overlay by status, case-insensitive: online and unknown values hide it,
				// InvalidAuth and Offline show their images and hide the motion alarm.
				if (dev.status.equalsIgnoreCase("online")) {
					holder.mImageViewStatusVt.setVisibility(View.GONE);
				} else if (dev.status.equalsIgnoreCase("InvalidAuth")) {
					holder.mImageViewStatusVt.setVisibility(View.VISIBLE);
					holder.mImageViewStatusVt.setImageResource(MResource.getDrawableIdByName(context, "key_not_valid"));
					holder.mAlarm.setVisibility(View.INVISIBLE);
				} else if (dev.status.equalsIgnoreCase("Offline")) {
					holder.mImageViewStatusVt.setVisibility(View.VISIBLE);
					holder.mImageViewStatusVt.setImageResource(MResource.getDrawableIdByName(context, "vimtag_offline"));
					holder.mAlarm.setVisibility(View.INVISIBLE);
				} else {
					holder.mImageViewStatusVt.setVisibility(View.GONE);
				}


				// 处理图片加载
				if ("online".equals(dev.status.toLowerCase(new Locale("en", "US")))
						&& ("ipc".equals(dev.type.toLowerCase(new Locale("en", "US"))) || "box"
						.equals(dev.type.toLowerCase(new Locale("en", "US"))))) {
					// An online ipc or box requests a picture once per serial number, with a fixed
					// token; the reply lands in mAgentPicloadHandler.
					if (!mSnList.contains(dev.sn)) {
						mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();
						ctx_pic_get.sn = dev.sn;
						ctx_pic_get.handler = mAgentPicloadHandler;
						ctx_pic_get.token = "p2_xxxxxxxxxx";
						mapp.mAgent.pic_get(ctx_pic_get, mapp.CACHE_PATH);
						mSnList.add(dev.sn);
					}
				} else {
					if ("vbox".equals(dev.type.toLowerCase(new Locale("en", "US")))) {
						holder.mImageViewStatusVt.setVisibility(View.GONE);
						// dev.end is compared with current Unix seconds; a Normal box still in its
						// term queries segments once, a nonzero past end shows vt_break, and a
						// Normal box with end 0 fails both checks and shows vt_no_video.
						if (dev.status.equalsIgnoreCase("Normal") && (dev.end >= (new Date().getTime() / 1000))) {
							if (!mSnList.contains(dev.sn)) {
								mcld_ctx_vbox_get ctx_vbox_get = new mcld_ctx_vbox_get();
								ctx_vbox_get.dev_sn = dev.sn;
								ctx_vbox_get.flag = 10;
								ctx_vbox_get.handler = mAgentSegsGetHandler;
								mapp.mAgent.cloud_vbox_query_req(ctx_vbox_get);
								mSnList.add(dev.sn);
							}
						} else if ((dev.end != 0) && (dev.end < (new Date().getTime() / 1000))) {
							holder.mImageViewSnap.setVisibility(View.VISIBLE);
							holder.mImageViewSnap.setImageResource(MResource.getDrawableIdByName(context, "vt_break"));
						} else if (dev.status.equalsIgnoreCase("InvalidAuth")) {
							holder.mImageViewStatusVt.setVisibility(View.VISIBLE);
							holder.mImageViewStatusVt.setImageResource(MResource.getDrawableIdByName(context, "key_not_valid"));
						} else {
							holder.mImageViewSnap.setVisibility(View.VISIBLE);
							holder.mImageViewSnap.setImageResource(MResource.getDrawableIdByName(context, "vt_no_video"));
						}
					}
				}
			}
		}
		return convertView;
	}

	/**
	 * Returns the engine kept for this serial number, creating and storing one on first use; it is
	 * reused until the recycler listener removes it.
	 */
	public MediaEngine getMediaEngine(String sn) {
		MediaEngine mediaEngine;
		if (mediaEngineHashMap.containsKey(sn)) {
			mediaEngine = mediaEngineHashMap.get(sn);
		} else {
			//初始化播控器
			mediaEngine = new MediaEngine(context);
			mediaEngineHashMap.put(sn, mediaEngine);
		}
		return mediaEngine;
	}

	public static class ViewHolderTextGroup {
		public TextView item;
	}

	public static class ViewHolderDevNull {
		public ImageView imageView;
	}

	/**
	 * Cached views of a device tile plus the device last bound to it, read by the recycler
	 * listener.
	 */
	public static class ViewHolder {
		public TextView mTextViewNick;
		public ImageView mImageViewSnap;
		public ImageView mImageViewStatus;
		public ImageView mAlarm, alarm2, alarm3, alarm4, alarm5;//报警图标
		public RelativeLayout relativeLayout1, relativeAll;
		public ImageView mImageViewStatusVt;
		public AppCompatCheckBox play;
		public ProgressBar progressBar;
		public mcld_dev dev;
		public LinearLayout linearLayout;
	}

	/**
	 * Returns null when external storage is not mounted and the file is not under the internal cache.
	 * Empty or undecodable files also give null.
	 */
	Bitmap getImgFromCache(String filenaem) {
		Bitmap bitmap = null;
		if (!android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)
				&& !filenaem.startsWith(context.getCacheDir().getPath())) {
			return bitmap;
		}
		// An empty file is skipped; decode errors are caught and logged, leaving null, and the
		// stream is closed in finally.
		File f = new File(filenaem);
		if (f.exists() && f.length() > 0) {
			FileInputStream in = null;
			try {
				in = new FileInputStream(f);
				bitmap = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (in != null)
						in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * Uses the external storage root when mounted, otherwise the internal cache directory; in the
	 * unmounted case the path starts with the cache directory, so getImgFromCache's guard lets it
	 * through.
	 */
	private String getCachePath() {
		String path = "";
		// 获取sd卡路径
		String storageState = Environment.getExternalStorageState();
		// 判断SD卡是否存在并且已经挂载
		boolean sdcardExist = Environment.MEDIA_MOUNTED.equals(storageState);
		if (sdcardExist) {
			path = Environment.getExternalStorageDirectory().getPath() + File.separator + mFolderName;
		} else {
			path = context.getCacheDir().getPath() + File.separator + mFolderName;
		}
		return path;
	}
}
