/*
 * Feeds a grid of option cells built from GridItemMineOption entries, and each entry is drawn with
 * one of three layouts chosen from its type string. getItemViewType maps "normal" to 0, "line" to
 * 1 and any other value to 2, and getViewTypeCount reports 3, so getView is only handed recycled
 * views of the matching type. Normal cells show an icon, a label and an optional tip mark. For the
 * mcs_sys_msg option they can also show a badge with the overdue count passed to the constructor.
 * Line and empty cells consume every touch.
 */
package com.fenletro.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.bean.GridItemMineOption;
import com.fenletro.cloud.custom.view.BadgeView;
import com.fenletro.util.MResource;

import java.util.ArrayList;

public class MineOptionAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<GridItemMineOption> gridItemList;
	private LayoutInflater layoutInflater;
	/**
	 * Set only in the constructor; a changed count needs a new adapter.
	 */
	private int overdueCounts;
	
	public MineOptionAdapter(Context context, ArrayList<GridItemMineOption> gridItemList,
			int overdueCounts) {
		this.context = context;
		this.gridItemList = gridItemList;
		layoutInflater = LayoutInflater.from(context);
		this.overdueCounts = overdueCounts;
	}

	/**
	 * Only delegates to BaseAdapter; updateView also just calls this.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		int itemViewType;
		
		// The match ignores case, and a null type falls through to 2 because
		// equalsIgnoreCase(null) returns false.
		if ("normal".equalsIgnoreCase(gridItemList.get(position).type)) {
			itemViewType = 0;
		} else if ("line".equalsIgnoreCase(gridItemList.get(position).type)) {
			itemViewType = 1;
		} else {
			itemViewType = 2;
		}
		
		return itemViewType;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType returns (0 to 2), or the list's view recycling
		// can fail.
		return 3;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty here and in getItem.
		return (gridItemList == null) ? 0 : gridItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return (gridItemList == null) ? null
				: gridItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void updateView() {
		
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// For a position outside the list, convertView is returned as given, which may be null.
		if((gridItemList.size() > position)){
			int type = getItemViewType(position);
				
			final GridItemMineOption currentOptionItem = gridItemList.get(position);
			if (type == 0) {			//normal
				ViewHolderNormal viewHolderNormal;
				if (convertView == null) {
					convertView = layoutInflater.inflate(MResource.getLayoutIdByName(context, "mine_gridview_item_normal"), parent, false);
					
					viewHolderNormal = new ViewHolderNormal();
					viewHolderNormal.optionLayout = (RelativeLayout) convertView.findViewById(MResource.getViewIdByName(context, "normal_item_layout"));
					viewHolderNormal.optionImage = (ImageView) convertView.findViewById(MResource.getViewIdByName(context, "option_image"));
					viewHolderNormal.tipImage = (ImageView) convertView.findViewById(MResource.getViewIdByName(context, "tip_image"));
					viewHolderNormal.optionText = (TextView) convertView.findViewById(MResource.getViewIdByName(context, "option_text"));
					viewHolderNormal.badgeView = (BadgeView) convertView.findViewById(MResource.getViewIdByName(context, "overdue_tip_image"));
					convertView.setTag(viewHolderNormal);
				}else{  
					// This cast holds because getItemViewType and getViewTypeCount make the view
					// recycled here one that was built for type 0.
					viewHolderNormal = (ViewHolderNormal) convertView.getTag();  
					
				}
				
				
				// The badge shows only for the mcs_sys_msg option when the count is positive and
				// the isread_overduemessage pref is false. Because of short-circuiting, the pref
				// is read only after the first two tests pass, and its result is cast to Boolean.
				if (!"mcs_sys_msg".equals(currentOptionItem.textKey) || overdueCounts <= 0 
						|| (Boolean) SharedPrefsUtils.getParam(context, "isread_overduemessage")) {
					
					viewHolderNormal.badgeView.setVisibility(View.GONE);
				}else {
					viewHolderNormal.badgeView.setVisibility(View.VISIBLE);
					viewHolderNormal.badgeView.setBadgeCount(overdueCounts);
				}		
					// picKey and textKey are resource names that MResource resolves into ids on
					// each bind.
					viewHolderNormal.optionImage.setImageResource(MResource.getDrawableIdByName(context, currentOptionItem.picKey));
			
				if (currentOptionItem.haveTip) {
					viewHolderNormal.tipImage.setVisibility(View.VISIBLE);
				}else {
					// INVISIBLE, unlike GONE, keeps the space the tip image takes in the layout.
					viewHolderNormal.tipImage.setVisibility(View.INVISIBLE);
				}
				viewHolderNormal.optionText.setText(MResource.getStringValueByName(context, currentOptionItem.textKey));
				
			}else if (type == 1) {		//line
				if (convertView == null) {
					convertView = layoutInflater.inflate(MResource.getLayoutIdByName(context, "mine_gridview_item_line"), parent, false);
					
					ViewHolderLine viewHolderLine = new ViewHolderLine();
					convertView.setTag(viewHolderLine);
				}else{  
					ViewHolderLine viewHolderLine = (ViewHolderLine) convertView.getTag();  
					
				}
				
				// Returning true consumes every touch on a line cell. A new listener is attached
				// on each bind, whether the row is inflated or recycled.
				convertView.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
			}else {						//empty
				if (convertView == null) {
					convertView = layoutInflater.inflate(MResource.getLayoutIdByName(context, "mine_gridview_item_empty"), parent, false);
					
					ViewHolderEmpty viewHolderEmpty = new ViewHolderEmpty();
					viewHolderEmpty.optionLayout = (RelativeLayout) convertView.findViewById(MResource.getViewIdByName(context, "layout_item_empty"));
					convertView.setTag(viewHolderEmpty);
				}else{  
					ViewHolderEmpty viewHolderEmpty = (ViewHolderEmpty) convertView.getTag();  
					
				}
				
				// Empty cells swallow touches the same way as line cells.
				convertView.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {	
						
						return true;
					}
				});
			}

		}
		
		return convertView;
	}
	
	public static class ViewHolderLine {
		public RelativeLayout optionLayout;
	}
	public static class ViewHolderEmpty {
		public RelativeLayout optionLayout;
	}
	
	/**
	 * Holds the views of a type 0 cell, found once at inflation.
	 */
	public static class ViewHolderNormal {
		public RelativeLayout optionLayout;
		public BadgeView badgeView;
		public ImageView optionImage;
		public ImageView tipImage;
		public TextView optionText;
	}
}
