/*
 * Supplies grid cells for a list of string keys, each mapped in item_pic to either a
 * McldLocalVideo or a picture file path. getView shows a thumbnail and a name for the key's entry.
 * It also mirrors checkbox state into the static McldActivityMyLocalDownloadGrid.isSelect map,
 * keyed by the list string. isDelete and isSelectAll are public, so the owner can change them and
 * then refresh the grid to switch into edit or select-all mode.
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
import com.fenletro.cloud.activity.McldActivityMyLocalDownloadGrid;
import com.fenletro.cloud.bean.McldLocalVideo;
import com.fenletro.cloud.util.FileUtils;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.Map;

/**
 * 去本地存储进行GridView的画面布局
 */
public class MyGridViewAdapter extends BaseAdapter {
	
	// 上下文对象
	private Context context;
	public boolean isDelete = false;
	public boolean isSelectAll = false;
	private ArrayList<String> list;
	/**
	 * Maps each list string to its McldLocalVideo or picture path; getView picks the branch with
	 * instanceof.
	 */
	private Map item_pic;
	private McldApp mApp;
	private FileUtils fileUtils;
	private String filePathString;

	public MyGridViewAdapter(Context context,
			 McldApp mApp,ArrayList<String> list,Map item_pic,boolean isshow,boolean isSelectAll) {
		this.context = context;
		this.list = list;
		this.item_pic = item_pic;
		this.mApp = mApp;
		this.isSelectAll = isSelectAll;
		this.isDelete = isshow;
		filePathString = mApp.getFilesDir().getPath();
		fileUtils = FileUtils.getInstance(mApp,filePathString);
	}

	// 显示菜单的数量
	@Override
	public int getCount() {
		return list.size();
	}

	// 取得每一个item
	@Override
	public Object getItem(int pos) {
		return list.get(pos);
	}

	// 得到主菜单的ID
	@Override
	public long getItemId(int posId) {
		return posId;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		McldLocalVideo localVideo;
		final String devSerialNumber;
		String path;
		localVideo = null;
		Bitmap bitmap = null;
		// The list string is both the key into item_pic and the key stored in isSelect.
		devSerialNumber = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					MResource.getLayoutIdByName(context, "item_sort_gridview"), null);
			holder.iv_sorp = (ImageView) convertView
					.findViewById(MResource.getViewIdByName(context, "iv_sorp"));
			holder.tv_sorp_name = (TextView) convertView
					.findViewById(MResource.getViewIdByName(context, "tv_sorp_name"));
			holder.cb = (CheckBox) convertView.findViewById(MResource.getViewIdByName(context, "checkbox"));
			// Checking a box puts the key with the value true, and unchecking removes it, so the
			// map's keys are the selected entries.
			holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
					if (isChecked) {
						McldActivityMyLocalDownloadGrid.isSelect.put(devSerialNumber,true);
					}else {
						McldActivityMyLocalDownloadGrid.isSelect.remove(devSerialNumber);
					}
				}
			});
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		
		if (!isDelete) {
			holder.cb.setVisibility(View.GONE);
		}else {
			holder.cb.setVisibility(View.VISIBLE);
		}
		
		// Select-all checks the box and also writes the key straight into isSelect, even when the
		// checkbox is hidden.
		if (isSelectAll) {
			holder.cb.setChecked(true);
			McldActivityMyLocalDownloadGrid.isSelect.put(devSerialNumber, true);
		}
		
		// instanceof is false for a null value, so a key with no entry takes the picture branch.
		if(item_pic.get(list.get(position))instanceof McldLocalVideo){
			localVideo = (McldLocalVideo) item_pic.get(list.get(position));
			if (localVideo.isBoxVideo != null && localVideo.isBoxVideo) {
				bitmap = fileUtils.getBitmap(mApp.LOCAL_BOX_VIDEO, localVideo.picAddress);
			}else if (localVideo.isVBoxVideo != null && localVideo.isVBoxVideo) {
				bitmap = fileUtils.getBitmap(mApp.LOCAL_VBOX_VIDEO, localVideo.picAddress);
			}else {
				bitmap = fileUtils.getBitmap(mApp.LOCAL_VIDEO, localVideo.picAddress);
			}
			
			 holder.iv_sorp.setImageBitmap(bitmap);
			// An empty or null nickname falls back to the serial number.
			if ("".equals(localVideo.nickName) || localVideo.nickName ==null) {
				holder.tv_sorp_name.setText(localVideo.serialNumber);
			}else {
				 holder.tv_sorp_name.setText(localVideo.nickName);
			}
			
		}else{
			path = (String) item_pic.get(list.get(position));
			// When the path is null, bitmap stays null and setImageBitmap clears whatever image
			// the recycled cell had.
			if(path !=null){
				bitmap = BitmapFactory.decodeFile(path);
			}
			holder.iv_sorp.setImageBitmap(bitmap);
			// For "/a/b/SN_x 1.png" the file name is "SN_x 1.png". Cutting at the first space gives
			// "SN_x", and then at the first underscore gives "SN".
			holder.tv_sorp_name.setText(path.substring(path.lastIndexOf('/') + 1).split(" ")[0].split("_")[0]);
		}
		return convertView;
	}
	
	
	/**
	 * An inner, non-static class whose private fields are read directly by getView.
	 */
	class  ViewHolder{
		private CheckBox cb;
		private ImageView iv_sorp;
		private TextView tv_sorp_name;
	}
}
