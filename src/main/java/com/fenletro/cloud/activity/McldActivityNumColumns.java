/*
 * Lets the user choose how many columns the device list uses, from the fixed choices 2, 3 and 4,
 * and saves the pick in the "num_columns" preference. The stored number picks which row starts
 * checked, and a tap parses the row label back into an int and stores it.
 */
package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.adapter.RadioListAdapter;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.RadioListItem;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示列数
 */
public class McldActivityNumColumns extends McldActivity {
	private List<RadioListItem> itemLists = new ArrayList<RadioListItem>();
	private String [] nums = new String[]{"2","3","4"};
	private ListView listView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_num_columns"));
		setActivityTitle(MResource.getStringValueByName(this, "mcs_num_columns"));
		setActivityBackEvent();
		int init_num = (Integer) SharedPrefsUtils.getParam(mApp, "num_columns");
		listView = (ListView) findViewById(MResource.getViewIdByName(this, "list"));
		for (int i = 0; i < nums.length; i++) {
			boolean isSelected = false;
			// Unboxes and compares numerically, so a stored 3 checks the "3" row; a stored value
			// outside 2–4 leaves every row unchecked.
			if(Integer.valueOf(nums[i]) == init_num){
				isSelected = true;
			}
			itemLists.add(new RadioListItem(nums[i],isSelected));
		}
		final RadioListAdapter listAdapter = new RadioListAdapter(this, itemLists);
		listView.setAdapter(listAdapter);		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listAdapter.select(position);
				RadioListItem radioListItem =(RadioListItem) listAdapter.getItem(position);					
				// The label is parsed back, so only 2, 3 or 4 can ever be written.
				int num = Integer.valueOf(radioListItem.getLabel());			
				SharedPrefsUtils.setParam(mApp, "num_columns", num);
			}
		});
		
	}
	
}
