package com.fenletro.cloud.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.fenletro.cloud.AgentUtils;
import com.fenletro.cloud.base.BaseFragment;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.activity.LocalDevlistActivity;
import com.fenletro.cloud.activity.McldActivityAbout;
import com.fenletro.cloud.activity.McldActivityBindEmail;
import com.fenletro.cloud.activity.McldActivityCloudStorageMineList;
import com.fenletro.cloud.activity.McldActivityGuestPwd;
import com.fenletro.cloud.activity.McldActivityModiyUserPwd;
import com.fenletro.cloud.activity.McldActivityMyLocalDownloadGrid;
import com.fenletro.cloud.activity.McldActivityMyOrder;
import com.fenletro.cloud.activity.McldActivityOption;
import com.fenletro.cloud.activity.McldActivitySaleon;
import com.fenletro.cloud.activity.McldActivityUserFeedback;
import com.fenletro.cloud.adapter.MineOptionAdapter;
import com.fenletro.cloud.bean.GridItemMineOption;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_ctx_csfs_set;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.util.MResource;

import org.simple.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The "Me" tab: the signed-in account and a grid of entries to the user's screens.
 */
public class MineFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/** The host is told when the tab changed what the device list must show (0: signed out). */
	public interface OnHeadlineSelectedListener {
		void onArticleSelected(int position);
	}

	private OnHeadlineSelectedListener mListener;
	private TextView mTextViewUser;
	private GridView mGridView;
	private ArrayList<GridItemMineOption> mItems = new ArrayList<GridItemMineOption>();

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mListener = (OnHeadlineSelectedListener) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(MResource.getLayoutIdByName(mActivity, "fragment_mine"), container, false);
		mTextViewUser = (TextView) view.findViewById(MResource.getViewIdByName(mActivity, "textview_user"));
		mGridView = (GridView) view.findViewById(MResource.getViewIdByName(mActivity, "mine_gridview"));
		mGridView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			refresh();
		}
	}

	/** The entries follow the sign-in state, so they are built again each time the tab shows. */
	private void refresh() {
		boolean isAccount = mApp.isLogin && !mApp.isLoginBySerial && !mApp.isLoginByIP;
		mTextViewUser.setText(mApp.isLogin ? mApp.userName : "");
		mItems.clear();
		addItem("normal", "mcs_messages", "resshell_ev_motion");
		if (mApp.isLogin) {
			addItem("normal", "mcs_sys_msg", "resshell_red_dot");
		}
		addItem("normal", "mcs_my_folder", "resshell_download");
		addItem("normal", "mcs_local_search", "resshell_refresh");
		addItem("line", null, null);
		if (isAccount) {
			addItem("normal", "mcs_user_admin_password", "resshell_option");
			addItem("normal", "mcs_user_guest_password", "resshell_option");
			addItem("normal", "mcs_bind_email", "resshell_option");
		}
		if (mApp.isLogin && "1".equals(AgentUtils.f_cld)) {
			addItem("normal", "mcs_my_order", "resshell_cart");
		}
		if (!TextUtils.isEmpty(SharedPrefsUtils.getParam(mActivity, "getserver_u_promo").toString())) {
			addItem("normal", "mcs_saleon", "resshell_sale");
		}
		addItem("normal", "mcs_feedback", "resshell_result");
		addItem("normal", "mcs_more_options", "resshell_more");
		addItem("normal", "mcs_about", "resshell_option");
		if (mApp.isLogin) {
			addItem("line", null, null);
			addItem("normal", "mcs_sign_out", "resshell_option");
		}
		int overdueCounts = mApp.mAgent.overdue_list == null ? 0 : mApp.mAgent.overdue_list.size();
		mGridView.setAdapter(new MineOptionAdapter(mActivity, mItems, overdueCounts));
	}

	private void addItem(String type, String textKey, String picKey) {
		GridItemMineOption item = new GridItemMineOption();
		item.type = type;
		item.textKey = textKey;
		item.picKey = picKey;
		mItems.add(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String key = mItems.get(position).textKey;
		if ("mcs_messages".equals(key)) {
			startActivity(createIntent(McldActivityOption.class).putExtra("mine_type", "message"));
		} else if ("mcs_more_options".equals(key)) {
			startActivity(createIntent(McldActivityOption.class).putExtra("mine_type", "more"));
		} else if ("mcs_sys_msg".equals(key)) {
			// The expiring plans are shown now: the red dot stays away for the rest of the day.
			SharedPrefsUtils.setParam(mActivity, "isread_overduemessage", true);
			SharedPrefsUtils.setParam(mActivity, "read_overduemessage_time", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			EventBus.getDefault().post(new SubEvent("false"), "isshow_mine_redround");
			startActivity(createIntent(McldActivityCloudStorageMineList.class));
		} else if ("mcs_my_folder".equals(key)) {
			startActivity(createIntent(McldActivityMyLocalDownloadGrid.class));
		} else if ("mcs_local_search".equals(key)) {
			startActivity(createIntent(LocalDevlistActivity.class));
		} else if ("mcs_user_admin_password".equals(key)) {
			startActivity(createIntent(McldActivityModiyUserPwd.class));
		} else if ("mcs_user_guest_password".equals(key)) {
			startActivity(createIntent(McldActivityGuestPwd.class).putExtra("TYPE", 0));
		} else if ("mcs_bind_email".equals(key)) {
			startActivity(createIntent(McldActivityBindEmail.class));
		} else if ("mcs_my_order".equals(key)) {
			startActivity(createIntent(McldActivityMyOrder.class));
		} else if ("mcs_saleon".equals(key)) {
			startActivity(createIntent(McldActivitySaleon.class));
		} else if ("mcs_feedback".equals(key)) {
			startActivity(createIntent(McldActivityUserFeedback.class));
		} else if ("mcs_about".equals(key)) {
			startActivity(createIntent(McldActivityAbout.class));
		} else if ("mcs_sign_out".equals(key)) {
			signOut();
		}
	}

	private Intent createIntent(Class<?> cls) {
		return new Intent(mActivity, cls);
	}

	/** As the More screen signs out: the account forgets this phone, then the session ends. */
	private void signOut() {
		createConfirmDialog(MResource.getStringValueByName(mActivity, "mcs_prompt_exit"), new OnConfirmDialogListener() {
			@Override
			public void positive(int id) {
				mcld_ctx_csfs_set ctx = new mcld_ctx_csfs_set();
				ctx.keys = "bind." + mApp.userName;
				ctx.datas = "";
				ctx.handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
					}
				};
				mApp.mAgent.csfs_set(ctx);
				EventBus.getDefault().post(new SubEvent(), "exitLoginRecycle");
				mApp.mAgent.Lists.clear();
				mApp.mAgent.mDevs.reset();
				refresh();
				mListener.onArticleSelected(0);
			}

			@Override
			public void negative(int id) {
			}
		});
	}
}
