/*
 * Shows the devices in the agent's list slot 2 as a pull-to-refresh grid. A tap opens a loading
 * screen and a long press opens a context menu. Pulling the grid sends a devices-refresh request
 * to the agent with mAgentRefreshHandler. Its reply copies every device into mApp.mdevslist,
 * stores non-empty pixel values in shared prefs and rebuilds mCloudStorageItemList through
 * prepareOrUpdateList. The long-press menu and the delete confirmation both read the device at the
 * shared mCurrentPosition, so that index must be set before showDialog is called. A confirmed
 * delete goes to the agent with mAgentDelDevHandler, which broadcasts the removed serial over
 * EventBus and rebuilds the list.
 */
package com.fenletro.cloud.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.adapter.AdapterForCloudStorage;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.GridItemDev;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_del;
import com.fenletro.cloud.bean.mcld.mcld_ctx_devs_refresh;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_del;
import com.fenletro.cloud.bean.mcld.mcld_ret_devs_refresh;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.custom.view.McldListView;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshBase;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshGridView;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

public class McldActivityCloudStorageMineList extends McldActivity implements View.OnClickListener {

	/**
	 * Static, so it is shared by every instance of this screen; tap and long press write it and
	 * onCreateDialog reads it to pick the device.
	 */
	public static int mCurrentPosition = 0;

	/**
	 * The adapter is given this same list object, so it is cleared and refilled in place and never
	 * reassigned.
	 */
	public List<GridItemDev> mCloudStorageItemList = new ArrayList<GridItemDev>();
	private TextView mTitleText;
	private ImageButton mBackButton;
	private GridView mGridView;
	private PullToRefreshGridView mPullRefreshGridView;
	private RelativeLayout mEmptyLayout;//没有设备提示

	private AdapterForCloudStorage adapterForCloudStorage;
	private final static int DIALOG_ID_IPC = 1;
	private final static int DIALOG_ID_DELETE = 2;
	private Handler mAgentRefreshHandler, mAgentDelDevHandler;
	/**
	 * Serial of the device whose delete was last confirmed; the delete handler posts it with the
	 * "removeDevicetoList" event on success.
	 */
	private String ch_sn;
	/**
	 * Handed to the adapter at construction and emptied at the start of every refresh.
	 */
	private List<String> msnList = new ArrayList<String>();
	private boolean isNetError = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(MResource.getLayoutIdByName(this,
				"activity_cloudstorage_list"));
		// findView must come before initView and initGridView because both use the views it looks
		// up.
		initHandler();
		this.findView();
		this.initView();
		initGridView();
	}

	public void initHandler() {
		mAgentRefreshHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(McldActivityCloudStorageMineList.this == null || McldActivityCloudStorageMineList.this.isFinishing())
					return;
				// A non-null result means the refresh failed and only the error text is shown;
				// null means success and the device store is read.
				mcld_ret_devs_refresh ret = (mcld_ret_devs_refresh) msg.obj;
				// Stops the pull spinner on both success and failure.
				mPullRefreshGridView.onRefreshComplete();
				if (ret.result != null) {
					if(!mApp.isTroubleShoot && mStyleVimtag){
						isNetError = false;
					}
					showToast(ErrorCode.getErrorInfo(
			    			getApplication(), ret.result));
				} else {
					// A negative count skips the whole rebuild, so neither mdevslist nor the grid
					// changes.
					int counts = mApp.mAgent.mDevs.get_dev_counts();
					displayEmptyDevice();
					// Refilled with each index from 0 to counts-1; for example, counts 3 stores
					// devices 0, 1 and 2.
					mApp.mdevslist.clear();
					if (counts >= 0) {
						for (int i = 0; i < counts; ++i) {
							mcld_dev dev = mApp.mAgent.mDevs
									.get_dev_by_index(i);
							mApp.mdevslist.add(dev);
							// Saved under the key sn + "_pixel", so serial "A1" gives "A1_pixel";
							// a null or empty pixel leaves any earlier stored value in place.
							if(dev.pixel != null && !"".equals(dev.pixel)){
								SharedPrefsUtils.setParam(mApp, dev.sn + "_pixel", dev.pixel);
							}
						}
						// 刷新adapter
						if (mApp != null) {
							// The adapter is null only if initGridView has not run yet; in that
							// case the list is rebuilt once inside initGridView and again on the
							// next line.
							if(adapterForCloudStorage == null){
								initGridView();
							}
							prepareOrUpdateList();
						}
						mPullRefreshGridView.onRefreshComplete();
						showTestToast(true,"refresh successful");
					}
				}
			}
		};
		mAgentDelDevHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Closes the progress dialog that positive() opened, whether the delete succeeded
				// or not.
				dismissProgressDialog();
				mcld_ret_dev_del ret_msgs_get = (mcld_ret_dev_del) msg.obj;
				if (ret_msgs_get.result == null) {
					// On success, other screens get the removed serial under the
					// "removeDevicetoList" tag, and then the grid is rebuilt from lists[2] as the
					// agent now holds it.
					EventBus.getDefault().post(
							new SubEvent(ch_sn),
							"removeDevicetoList");
					prepareOrUpdateList();
				} else {
					showToast(ErrorCode.getErrorInfo(getApplication(),
							ret_msgs_get.result));
				}

			}
		};
	}

	public void findView() {
		mTitleText = (TextView) this.findViewById(MResource.getViewIdByName(
				this, "textview_title"));
		mBackButton = (ImageButton) this.findViewById(MResource.getViewIdByName(
				this, "button_back"));
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(MResource.getViewIdByName(
				this, "cloud_storage_pull_refresh_grid"));
		mEmptyLayout = (RelativeLayout) this.findViewById(MResource.getViewIdByName(this,
				"empty_cloud_layout"));
		// The inner GridView of the pull-refresh wrapper; the adapter and the click listeners
		// attach to it, not to the wrapper.
		mGridView = mPullRefreshGridView.getRefreshableView();
	}

	public void initView() {
		mTitleText.setText(MResource.getStringValueByName(this,
				"mcs_cloud_storage"));
		mBackButton.setOnClickListener(this);
		// Visibility changes only when the user is logged in and lists[2] exists; otherwise the
		// layout keeps its XML visibility.
		this.displayEmptyDevice();//设备为0时，显示提示UI
	}

	public void initGridView() {
		// Runs while the adapter is still null, so the list is filled without a notify and the
		// adapter is then built over the filled list.
		prepareOrUpdateList();
		adapterForCloudStorage = new AdapterForCloudStorage(McldActivityCloudStorageMineList.this, mCloudStorageItemList,
				mGridView, mApp,msnList);
		mGridView.setOnItemClickListener(mItemClickListenerIpc);
		mGridView.setOnItemLongClickListener(mItemLongClickListenerIpc);
		mGridView.setAdapter(adapterForCloudStorage);
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshCloudStorageList();
			}
		});
	}

	/***
	 * 刷新IPC列表
	 */
	public void refreshCloudStorageList() {
		msnList.clear();
		mcld_ctx_devs_refresh ctx_devs_refresh = new mcld_ctx_devs_refresh();
		ctx_devs_refresh.filter = null;
		ctx_devs_refresh.handler = mAgentRefreshHandler;
		mApp.mAgent.devs_refresh(ctx_devs_refresh);
	}

	/***
	 * 准备数据
	 */
	public void prepareOrUpdateList() {
		mCloudStorageItemList.clear();
		// One GridItemDev per entry of the agent's lists[2], in the same order, so a grid position
		// equals an index in that list.
		for (int i = 0; i < mApp.mAgent.lists[2].size(); i++) {
			mCloudStorageItemList.add(new GridItemDev(mApp.mAgent.lists[2]
					.get(i)));
		}
		if (adapterForCloudStorage != null) {
			adapterForCloudStorage.notifyDataSetChanged();
		}
	}

	public void displayEmptyDevice() {
		if (mApp != null && mApp.isLogin && mApp.mAgent != null && mApp.mAgent.lists[2] != null) {
			// An empty list shows the hint layout; one or more devices hide it.
			if (mApp.mAgent.lists[2].size() <= 0) {
				mEmptyLayout.setVisibility(View.VISIBLE);
			} else {
				mEmptyLayout.setVisibility(View.GONE);
			}
		}
	}

	public AdapterView.OnItemClickListener mItemClickListenerIpc = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// Taps on a row whose dev is null do nothing beyond updating the shared position.
			mCurrentPosition = position;

			GridItemDev gridItemDev = mCloudStorageItemList
					.get(mCurrentPosition);
			mcld_dev dev = gridItemDev.dev;
			if (dev != null) {
				startActivity(createIntent(McldActivityCloudStorageLoading.class).putExtra("dev", dev));
			}
		}
	};
	public AdapterView.OnItemLongClickListener mItemLongClickListenerIpc = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v,  int position, long id) {
			// When the mcs_style_mipch resource is "true", the long press is consumed with no
			// menu; returning true also stops a normal click from firing afterwards.
			if("true".equals(MResource.getStringValueByName(getApplication(), "mcs_style_mipch", "false"))){
				return true;}
			mCurrentPosition = position;
			// The size check keeps onCreateDialog's get(mCurrentPosition) in range; 1 is
			// DIALOG_ID_IPC.
			if (mCloudStorageItemList.size() > position)
				showDialog(1);
			return true;
		}

	};

	@Override
	public void onClick(View v) {
		if (v == mBackButton) {
			finish();
		}
	}
	
	/**
	 * Opens the cloud-storage settings web page for a box device, passing its serial and
	 * authority, an empty mSerialNumber and isFromVbox true.
	 */
	private void startMipcaActivityCloudStorage(mcld_dev dev) {
		if (dev == null) {
			MLog.e("device is null");
			return;
		}
		startActivity(createIntent(McldActivityManageWeb.class)
				.putExtra("mSerialNumber", "")
				.putExtra("mVboxSerialNumber", dev.sn)
				.putExtra("mAuthority", dev.authority)
				.putExtra("html_url", "htmlName=cloud_storage_set.html")
				.putExtra("isFromVbox", true));
	}
	
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ID_IPC: {
			// Every item click and cancel calls removeDialog, so this dialog is built fresh on
			// each long press and never shows the device from an earlier position.
			final mcld_dev dev = mCloudStorageItemList.get(mCurrentPosition).dev;
			CharSequence[] items_user_old_version = getResources()
					.getStringArray(
							MResource.getArrayIdByName(this,
									"old_version_by_username"));
			CharSequence[] items_box_username = getResources().getStringArray(MResource.getArrayIdByName(this, "by_username_for_box"));
			LayoutInflater factory = LayoutInflater.from(this);
			View viewDialog = factory.inflate(MResource.getLayoutIdByName(this,
					"home_menu_list_layout"), null);
			McldListView listView = (McldListView) viewDialog
					.findViewById(MResource.getViewIdByName(this,
							"menu_list"));
			// Only a vbox device with status Normal gets the box menu: item 0 opens the web
			// settings and item 1 asks to delete. Any other device gets the old-version menu,
			// where only item 1 (delete) acts.
			if("Normal".equalsIgnoreCase(dev.status) && "vbox".equalsIgnoreCase(dev.type)){
				listView.setAdapter(new ArrayAdapter<CharSequence>(this,
						MResource.getLayoutIdByName(this,
								"menu_list_item"), items_box_username));
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						switch (position) {
						case 0:
							startMipcaActivityCloudStorage(dev);
							break;
						case 1:
							showDialog(DIALOG_ID_DELETE);
							break;
						default:
							break;
						}
						removeDialog(DIALOG_ID_IPC);
					}
				});
			}else{
				listView.setAdapter(new ArrayAdapter<CharSequence>(this,
						MResource.getLayoutIdByName(this,
								"menu_list_item"), items_user_old_version));
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						switch (position) {
						case 1:
							showDialog(DIALOG_ID_DELETE);
							break;
						default:
							break;
						}
						removeDialog(DIALOG_ID_IPC);
					}
				});
			}
			dialog = createCustomListDialog(null, null, viewDialog);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					removeDialog(DIALOG_ID_IPC);
				}
			});
			break;
		}
		case DIALOG_ID_DELETE: {
			// Reads the same position the menu used, since nothing changes mCurrentPosition
			// between the two dialogs.
			final mcld_dev dev = mCloudStorageItemList.get(mCurrentPosition).dev;
			// Prompt is the delete text, then the name, or the serial when the name is null or
			// empty, then "?".
			String iPromptInfo = getString(MResource.getStringIdByName(this,
					"mcs_delete_camera"))
					+ ((dev.name != null && dev.name.length() > 0) ? dev.name
							: dev.sn) + "?";

			dialog = createConfirmDialog(id, MResource.getStringValueByName(
					this, "mcs_prompt"), iPromptInfo,
					MResource.getStringValueByName(this, "mcs_ok"),
					MResource.getStringValueByName(this, "mcs_cancel"),
					new OnConfirmDialogListener() {

						@Override
						public void positive(int id) {
							// ch_sn is set before the request is sent, so the delete handler can
							// post the right serial when the reply arrives.
							displayProgressDialog();
							mcld_ctx_dev_del ctx_dev_del = new mcld_ctx_dev_del();
							ctx_dev_del.sn = dev.sn;
							ch_sn = dev.sn;
							ctx_dev_del.handler = mAgentDelDevHandler;
							mApp.mAgent.dev_del(ctx_dev_del);
							removeDialog(DIALOG_ID_DELETE);
							// Posted right after the request is sent, without waiting for the
							// delete result.
							EventBus.getDefault().post(
									new SubEvent(), "isShowDeviceTitleAddButton");
						}

						@Override
						public void negative(int id) {
							removeDialog(DIALOG_ID_DELETE);
						}
					});
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

}
