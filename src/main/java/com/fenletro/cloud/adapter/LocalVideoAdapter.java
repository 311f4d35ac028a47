/*
 * Binds list rows for local recordings, where each list element is a McldLocalVideo or, when
 * isPicture is set, a picture file path string. getView reuses rows through a ViewHolder stored as
 * the row tag. It loads a thumbnail (FileUtils for videos, BitmapFactory for pictures) and fills
 * in the date and duration text. It also ties the row checkbox to the static
 * LocalFileFragment.isSelect collection, which is shared with the fragment and holds the chosen
 * elements. The four mode flags are only set in the constructor, so they stay fixed for the
 * adapter's life.
 */
package com.fenletro.cloud.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.bean.McldLocalVideo;
import com.fenletro.cloud.fragment.LocalFileFragment;
import com.fenletro.cloud.util.FileUtils;
import com.fenletro.cloud.utils.Utils;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 本地视频适配器
 *
 */
public class LocalVideoAdapter extends BaseAdapter {

	/**
	 * Elements must match isPicture: getView casts each one to McldLocalVideo when it is false and
	 * to String when it is true, so a mismatched element throws ClassCastException.
	 */
	private List list = new ArrayList();
	private Context context;
	private boolean isDelete;
	private boolean isPicture;
	/**
	 * isSelectAll forces every bound checkbox on, and selectDel forces it off; selectDel is
	 * applied after isSelectAll, so it wins when both are set.
	 */
	private boolean isSelectAll;
	private boolean selectDel;
	private McldApp mApp;
	private ImageView caOrpic;
	private FileUtils fileUtils;
	private String filePathString;
	

	/**
	 * 
	 * @param isDelete 编辑状态
	 * @param isPicture 是否是图片
	 * @param selectDel 是否反选
	 * @param isSelectAll 是否全选
	 */
	public LocalVideoAdapter(Context context, McldApp mApp, List list,
			boolean isDelete,boolean isPicture, boolean selectDel, boolean isSelectAll) {
		this.mApp = mApp;
		this.list = list;
		this.isSelectAll = isSelectAll;
		this.selectDel = selectDel;
		this.isPicture = isPicture;
		this.isDelete = isDelete;
		this.context = context;
		// FileUtils is obtained for the app's private files directory and is used only to load
		// video thumbnails in getView.
		filePathString = mApp.getFilesDir().getPath();
		fileUtils = FileUtils.getInstance(mApp,filePathString);
		
	}

	@Override
	public int getCount() {
		
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
	
		return position;
	}

	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Bitmap bitmap = null;
		McldLocalVideo mLocalVideo = null;
		String PicturePath = null;
		if (!isPicture) {
			 mLocalVideo = (McldLocalVideo) list.get(position);
		} else {
			 PicturePath = (String) list.get(position);
		}
		// Final copies let the anonymous checkbox listener capture this row's element; exactly one
		// of the two is non-null, matching isPicture.
		final McldLocalVideo selectVideo = mLocalVideo;
		final String selectPicture = PicturePath;
		
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mApp,
					MResource.getLayoutIdByName(mApp, "my_localvideo"), null);
			// caOrpic is a field, not part of the ViewHolder. It is looked up from the row on every
			// bind, whether the row is inflated or recycled.
			caOrpic = (ImageView) convertView.findViewById(MResource.getViewIdByName(mApp, "imageview_video"));
			viewHolder.time = (TextView) convertView.findViewById(MResource.getViewIdByName(mApp, "video_time"));
			viewHolder.imageSnap = (ImageView) convertView.findViewById(MResource.getViewIdByName(mApp, "imageview_snap"));
			viewHolder.cb = (CheckBox) convertView.findViewById(MResource.getViewIdByName(mApp, "checkbox"));
			viewHolder.data = (TextView) convertView.findViewById(MResource.getViewIdByName(mApp, "video_date"));
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
			caOrpic = (ImageView) convertView.findViewById(MResource.getViewIdByName(mApp, "imageview_video"));
		}
		
		// Visibility is set on every bind because a recycled row still carries the state of the
		// row it showed before.
		if (!isDelete) {
			viewHolder.cb.setVisibility(View.GONE);
		}else {
			viewHolder.cb.setVisibility(View.VISIBLE);
		}
		
		if(!isPicture && mLocalVideo != null){
			 caOrpic.setImageResource(MResource.getDrawableIdByName(mApp, "video"));
			// isBoxVideo and isVBoxVideo are Boolean objects, so each is null-checked before
			// unboxing; box is checked before vbox, and picAddress is looked up under the matching
			// McldApp LOCAL_* value.
			if(mLocalVideo.isBoxVideo != null && mLocalVideo.isBoxVideo){
				bitmap = fileUtils.getBitmap(mApp.LOCAL_BOX_VIDEO, mLocalVideo.picAddress);
			}else if(mLocalVideo.isVBoxVideo != null && mLocalVideo.isVBoxVideo){
				bitmap = fileUtils.getBitmap(mApp.LOCAL_VBOX_VIDEO, mLocalVideo.picAddress);
			}else{
				bitmap = fileUtils.getBitmap(mApp.LOCAL_VIDEO, mLocalVideo.picAddress);
			}
			if(bitmap != null){ 
				viewHolder.imageSnap.setImageBitmap(bitmap); 
				viewHolder.imageSnap.setScaleType(ImageView.ScaleType.FIT_XY);
			}else{
				viewHolder.imageSnap.setImageResource(MResource.getDrawableIdByName(mApp, "vt_cell_bg"));
				viewHolder.imageSnap.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			
			String date;
			if (mLocalVideo.date !=null) {
				// matches() needs the whole string to be digits, so any value with another
				// character is shown unchanged as the date text.
				Pattern p = Pattern.compile("[0-9]+");
				Matcher m = p.matcher(mLocalVideo.date);
				if (m.matches()) {
					// a 10-digit value is in seconds, otherwise milliseconds
					long temp;
					if(mLocalVideo.date.length() == 10){
						// For example "1500000000" has 10 digits and becomes 1500000000000 ms
						// before Utils.paserTime formats it.
						temp = Long.parseLong(mLocalVideo.date)*1000;
					}else{
						temp =Long.parseLong(mLocalVideo.date);
					}
					date = Utils.paserTime(temp);
				} else {
					date = mLocalVideo.date;
				}
			}else {
				date = MResource.getStringValueByName(mApp, "mcs_unknown_error");
			}
			 viewHolder.time.setVisibility(View.VISIBLE);
			 String s;
			 // A null duration shows the mcs_unknown_error string; a non-numeric one makes
			 // Long.parseLong throw NumberFormatException.
			 if (mLocalVideo.duration == null) {
				 s = MResource.getStringValueByName(mApp, "mcs_unknown_error");
			}else {
				s = Utils.getTimeLength(Long.parseLong(mLocalVideo.duration));
			}
		
			 viewHolder.time.setText(s);
			 viewHolder.data.setText(date);
		}else if (isPicture) {
			caOrpic.setImageResource(MResource.getDrawableIdByName(mApp, "camera1"));
			String  path;
			path = PicturePath;
			// decodeFile returns null when the file is missing or can't be decoded, and that case
			// falls back to vt_cell_bg.
			bitmap = BitmapFactory.decodeFile(path);
			if(bitmap != null){
				 viewHolder.imageSnap.setImageBitmap(bitmap);
				 viewHolder.imageSnap.setScaleType(ImageView.ScaleType.FIT_XY);
			}else{
				 viewHolder.imageSnap.setImageResource(MResource.getDrawableIdByName(mApp, "vt_cell_bg"));
				 viewHolder.imageSnap.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			viewHolder.time.setVisibility(View.GONE);
			String date  = "";
			// The path is split on spaces: token 1 is compared case-insensitively with "null.PNG",
			// and otherwise token 2 up to its first dot becomes the date text. For example "dir/SN
			// 1 0930.png" shows "0930". A path with fewer than two spaces throws
			// ArrayIndexOutOfBoundsException.
			if(!"null.PNG".equalsIgnoreCase(path.split(" ")[1])){
				date = path.split(" ")[2].split("\\.")[0];
			}
			viewHolder.data.setText(date);
		}
		
		// The old listener is cleared first so that restoring the checked state on a recycled row
		// doesn't fire the previous row's listener and change that element's selection.
		viewHolder.cb.setOnCheckedChangeListener(null);
		// The checked state comes from membership in isSelect, which uses equals: String equality
		// for paths and McldLocalVideo's equals for videos.
		viewHolder.cb.setChecked(LocalFileFragment.isSelect.contains(isPicture ? selectPicture : selectVideo));
		viewHolder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (!isPicture) {
						LocalFileFragment.isSelect.add(selectVideo);
					}else {
						LocalFileFragment.isSelect.add(selectPicture);
					}
				}else {
					if (!isPicture) {
						LocalFileFragment.isSelect.remove(selectVideo);
					}else {
						LocalFileFragment.isSelect.remove(selectPicture);
					}
				}
			}
		});
		
		if (isSelectAll) {
			// The listener is already attached, so forcing this on also adds the element to
			// isSelect; rows join the selection as they are bound.
			viewHolder.cb.setChecked(true);
			
		}
		
		if (selectDel) {
			// Unchecking here runs the listener too, which removes the element from isSelect.
			viewHolder.cb.setChecked(false);
		}
		
		return convertView;
	}


	/**
	 * Holds the views found once at inflation so that recycled rows skip findViewById.
	 */
	public static class ViewHolder 
	{
		public ImageView imageSnap;
		public TextView time;
		public CheckBox cb;
		public TextView data;
	}



}
