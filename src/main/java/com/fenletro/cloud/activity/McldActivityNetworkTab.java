/*
 * Hosts the network settings pages for one device in a ViewPager, with a radio group that switches
 * between an ethernet page and a wifi page. onCreate finds the device by the "SerialNumber" extra
 * in either the local or the cloud device list, chosen by "isLocalDevOperation", then builds the
 * pages in initView. initView attaches listener fields that initFunction creates, so initFunction
 * must have run first or the views get null listeners. The radio group drives the pager and the
 * pager's page callback checks the matching button, so both stay in sync. Wifi details are
 * requested only the first time the wifi page is selected.
 */
package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenletro.cloud.adapter.SimplePagerAdapter;
import com.fenletro.cloud.base.BaseFragmentActivity;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.fragment.EtherInfoFragment;
import com.fenletro.cloud.fragment.WifiInfoFragment;
import com.fenletro.util.MResource;

import java.util.ArrayList;

public class McldActivityNetworkTab extends BaseFragmentActivity {
	RadioGroup select_btn;
	int ethernet_btn_id;
	int wifi_btn_id;
	RadioButton ethernet_btn;
	RadioButton wifi_btn;

	ViewPager viewpager;

	View.OnClickListener button_back_ClickListener;

	RadioGroup.OnCheckedChangeListener select_btn_checkedChangeListener;

	// 用于记录wifi和有线网络设置页打开与否
	boolean isOpenWifiPage = false;
	boolean isOpenEtherPage = false;

	/**
	 * Stays null when no listed device has the requested serial; initView then treats it as a
	 * non-box device and shows both pages.
	 */
	private mcld_dev mDev;
	private String mSerialNumber = null;
	private boolean isLocalDevOperation = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(McldActivityNetworkTab.this,
				"activity_main"));

		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		isLocalDevOperation = getIntent().getBooleanExtra("isLocalDevOperation",false);
		// The flag decides which device list is searched; the first entry whose sn equals the
		// extra wins.
		if (isLocalDevOperation) {
			for (mcld_dev tmpDev : mApp.mLocalDevList) {
				if (tmpDev.sn.equals(mSerialNumber)) {
					mDev = tmpDev;
					break;
				}
			}
		}else {
			for (mcld_dev tmpDev : mApp.mdevslist) {
				if (tmpDev.sn.equals(mSerialNumber)) {
					mDev = tmpDev;
					break;
				}
			}
		}
		initView();
	}

	WifiInfoFragment wifiInfo;
	EtherInfoFragment etherInfo;

	ArrayList<Fragment> fragmentArrayList;

	@Override
	public void initView() {
		TextView mTextViewTitle = (TextView) findViewById(MResource
				.getViewIdByName(McldActivityNetworkTab.this, "textview_title"));
		mTextViewTitle.setText(MResource.getStringValueByName(
				McldActivityNetworkTab.this, "mcs_network"));

		findViewById(
				MResource.getViewIdByName(McldActivityNetworkTab.this,
						"button_back")).setOnClickListener(
				button_back_ClickListener);

		select_btn = (RadioGroup) this.findViewById(MResource.getViewIdByName(
				this, "select_btn"));
		ethernet_btn_id = MResource.getViewIdByName(this, "ethernet_btn");
		wifi_btn_id = MResource.getViewIdByName(this, "wifi_btn");
		ethernet_btn = (RadioButton) this.findViewById(ethernet_btn_id);
		wifi_btn = (RadioButton) this.findViewById(wifi_btn_id);
		select_btn.setOnCheckedChangeListener(select_btn_checkedChangeListener);

		viewpager = (ViewPager) this.findViewById(MResource.getViewIdByName(
				this, "viewpager"));

		etherInfo = new EtherInfoFragment();
		// The serial and the local flag are copied onto both fragments before they are handed to
		// the pager adapter.
		etherInfo.mSerialNumber = mSerialNumber;
		etherInfo.isLocalDevOperation = isLocalDevOperation;
		wifiInfo = new WifiInfoFragment();
		wifiInfo.mSerialNumber = mSerialNumber;
		wifiInfo.isLocalDevOperation = isLocalDevOperation;

		fragmentArrayList = new ArrayList<Fragment>();
		fragmentArrayList.add(etherInfo);
		
		// Page order fixes the indices used below: ethernet is page 0 and wifi page 1. A device
		// whose type is "box" in any case gets only the ethernet page, so the selector is hidden
		// because it would have no page 1.
		if(mDev != null && "box".equals(mDev.type.toLowerCase())){
			select_btn.setVisibility(View.GONE);
		}else{
			fragmentArrayList.add(wifiInfo);
		}

		viewpager.setAdapter(new SimplePagerAdapter(
				getSupportFragmentManager(), fragmentArrayList));

		viewpager.setOnPageChangeListener(viewPager_pagerChangeListener);
	}

	ViewPager.OnPageChangeListener viewPager_pagerChangeListener;

	@Override
	public void initFunction() {
		button_back_ClickListener = new View.OnClickListener() {
			public void onClick(View v) {

				// Any showing appMsg is cancelled and the reference cleared before the activity
				// finishes.
				if (appMsg != null && appMsg.isShowing()) {
					appMsg.cancel();
				}

				appMsg = null;

				finish();
			}
		};

		select_btn_checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
				// Guards the window in initView where the group listener is attached before
				// viewpager is assigned.
				if (viewpager == null)
					return;

				if (radioGroup == select_btn) {
					// Maps button ids to page indices, e.g. checking wifi_btn_id shows page 1.
					if (checkId == ethernet_btn_id) {
						viewpager.setCurrentItem(0);
					} else if (checkId == wifi_btn_id) {
						viewpager.setCurrentItem(1);
					}
				}
			}

		};

		viewPager_pagerChangeListener = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					// Checking a button here fires the group's listener again, which asks for the
					// page already shown.
					ethernet_btn.setChecked(true);
					wifi_btn.setChecked(false);
					break;
				case 1:
					ethernet_btn.setChecked(false);
					wifi_btn.setChecked(true);
					// The wifi info is fetched once; returning to page 1 later does not refresh
					// it.
					if (!isOpenWifiPage) {
						wifiInfo.getNetworkInfo();
						isOpenWifiPage = true;
					}
					break;
				}
			}

		};
	}
}
