/*
 * Shows a single-choice list of transport protocols taken from the "transport_protocol" string
 * array and keeps it in step with the "develop_option_playmode" preference. At creation the stored
 * mode picks which row starts checked, and each tap writes a new mode back. The list and the
 * adapter share itemLists, so the adapter's select call and getItem act on the same rows that were
 * built here.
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

public class McldActivityNetOther extends McldActivity {
	private List<RadioListItem> itemLists = new ArrayList<RadioListItem>();
	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this,
				"activity_net_other"));
		setActivityTitle(MResource.getStringValueByName(this,
				"mcs_others"));
		setActivityBackEvent();

		String mProto = (String) SharedPrefsUtils.getParam(mApp,
				"develop_option_playmode");

		final String[] model = getResources().getStringArray(
				MResource.getArrayIdByName(this, "transport_protocol"));
		listView = (ListView) findViewById(MResource.getViewIdByName(this,
				"list"));

		for (String str : model) {
			boolean isSelected = false;

			// "default" and "rtdp" both map to the normal-transport row; any other stored value,
			// including null or "rtmp", falls to the else branch and checks the TCP row.
			if ("default".equals(mProto)
					|| "rtdp".equals(mProto)) {

				if (str.equalsIgnoreCase(MResource.getStringValueByName(this,
						"mcs_transport_normal"))) {
					isSelected = true;
				}
			} else { // tcp模式
				if (str.equalsIgnoreCase(MResource.getStringValueByName(this,
						"mcs_transport_tcp"))) {
					isSelected = true;
				}
			}
			itemLists.add(new RadioListItem(str, isSelected));
		}

		final RadioListAdapter listAdapter = new RadioListAdapter(this,
				itemLists);

		listView.setAdapter(listAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Selection is moved in the adapter first so the tapped row shows as checked
				// whatever label it carries.
				listAdapter.select(position);

				RadioListItem radioListItem = (RadioListItem) listAdapter
						.getItem(position);
				if (radioListItem
						.getLabel()
						.equalsIgnoreCase(
								MResource.getStringValueByName(
										McldActivityNetOther.this,
										"mcs_transport_normal"))) {
					// Only the normal-transport label stores "rtdp"; every other label stores
					// "rtmp", which on the next visit falls into the TCP branch above and checks
					// the TCP row again.
					SharedPrefsUtils.setParam(mApp,
							"develop_option_playmode",
							"rtdp");
				} else {
					SharedPrefsUtils.setParam(mApp,
							"develop_option_playmode",
							"rtmp");
				}
			}
		});

	}

}
