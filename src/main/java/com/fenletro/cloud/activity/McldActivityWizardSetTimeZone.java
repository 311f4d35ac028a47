package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_time_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_time_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_time_zone_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_time_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_time_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_time_zone_get;
import com.fenletro.util.MResource;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Sets the time zone of the device named by the "sn" extra: time_zone_get lists the zones the
 * device knows, time_get its time settings; picking a zone sends time_set with the phone's current
 * UTC time and the device's own NTP settings kept.
 */
public class McldActivityWizardSetTimeZone extends McldActivity {

	private String mSn;
	private ListView mListView;
	private mcld_ret_time_zone_get mZones;
	private mcld_ret_time_get mTime;

	private Handler mAgentZoneHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mcld_ret_time_zone_get ret = (mcld_ret_time_zone_get) msg.obj;
			if (ret.result != null || ret.zoneArray == null) {
				dismissProgressDialog();
				showErrFromSdk(ret.result);
				return;
			}
			mZones = ret;
			mListView.setAdapter(new ArrayAdapter<String>(McldActivityWizardSetTimeZone.this,
					android.R.layout.simple_list_item_1, ret.zoneArray));
			mcld_ctx_time_get ctx = new mcld_ctx_time_get();
			ctx.sn = mSn;
			ctx.handler = mAgentTimeGetHandler;
			setCurrentRequest(ctx);
			mApp.mAgent.time_get(ctx);
		}
	};

	private Handler mAgentTimeGetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			mcld_ret_time_get ret = (mcld_ret_time_get) msg.obj;
			if (ret.result != null) {
				showErrFromSdk(ret.result);
				return;
			}
			mTime = ret;
		}
	};

	private Handler mAgentTimeSetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			mcld_ret_time_set ret = (mcld_ret_time_set) msg.obj;
			if (ret.result != null) {
				showErrFromSdk(ret.result);
				return;
			}
			showToast(MResource.getStringValueByName(McldActivityWizardSetTimeZone.this, "mcs_saved_successfully"));
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_wizard_set_timezone"));
		setActivityTitle(MResource.getStringValueByName(this, "mcs_timezone_change"));
		setActivityBackEvent();
		mSn = getIntent().getStringExtra("sn");
		mListView = (ListView) findViewById(MResource.getViewIdByName(this, "listview_timezone"));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mTime == null) {
					return;
				}
				Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				mcld_ctx_time_set ctx = new mcld_ctx_time_set();
				ctx.sn = mSn;
				ctx.type = "manual";
				// The city name is the zone's id; a zone without one is sent as its utc offset.
				ctx.timezone = mZones.cityArray[position] != null ? mZones.cityArray[position] : mZones.utcArray[position];
				ctx.auto_sync = mTime.auto_sync;
				ctx.ntp_addr = mTime.ntp_addr;
				ctx.year = utc.get(Calendar.YEAR);
				ctx.mon = utc.get(Calendar.MONTH) + 1;
				ctx.day = utc.get(Calendar.DAY_OF_MONTH);
				ctx.hour = utc.get(Calendar.HOUR_OF_DAY);
				ctx.min = utc.get(Calendar.MINUTE);
				ctx.sec = utc.get(Calendar.SECOND);
				ctx.handler = mAgentTimeSetHandler;
				setCurrentRequest(ctx);
				displayProgressDialog();
				mApp.mAgent.time_set(ctx);
			}
		});

		mcld_ctx_time_zone_get ctx = new mcld_ctx_time_zone_get();
		ctx.sn = mSn;
		ctx.handler = mAgentZoneHandler;
		setCurrentRequest(ctx);
		displayProgressDialog();
		mApp.mAgent.time_zone_get(ctx);
	}
}
