package com.fenletro.cloud.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.base.BaseFragment;
import com.fenletro.cloud.bean.mcld.mcld_cls_network;
import com.fenletro.cloud.bean.mcld.mcld_ctx_net_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_net_get;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.util.MResource;

/**
 * Wired network page of McldActivityNetworkTab: the device's ethernet state and addresses, as
 * the device reports them (net_get).
 */
public class EtherInfoFragment extends BaseFragment {
	public String mSerialNumber;
	public boolean isLocalDevOperation;
	private TextView mTextViewInfo;
	private mcld_ret_net_get mRet;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(MResource.getLayoutIdByName(mActivity, "fragment_net_info"), container, false);
		mTextViewInfo = (TextView) view.findViewById(MResource.getViewIdByName(mActivity, "textview_net_info"));
		if (mRet != null) {
			showInfo();
		} else if (!(this instanceof WifiInfoFragment)) {
			// The wired page is the first one shown; the wifi page asks when it is selected.
			getNetworkInfo();
		}
		return view;
	}

	public void getNetworkInfo() {
		mcld_ctx_net_get ctx = new mcld_ctx_net_get();
		ctx.sn = mSerialNumber;
		ctx.handler = mNetGetHandler;
		mcld_agent agent = isLocalDevOperation ? mApp.getLocalAgent(mSerialNumber) : mApp.mAgent;
		agent.net_get(ctx);
		setCurrentRequest(ctx);
		setRequestId(ctx.getId());
		displayProgressDialog();
	}

	private Handler mNetGetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mcld_ret_net_get ret = (mcld_ret_net_get) msg.obj;
			// A request whose progress dialog was cancelled is marked so by req_cancel.
			if (!isAdded() || mCurrentRequestCtx == null || mCurrentRequestCtx.isCancelled) {
				return;
			}
			dismissProgressDialog();
			if (ret.result != null) {
				showToast(ErrorCode.getErrorInfo(mActivity, ret.result));
				return;
			}
			mRet = ret;
			if (mTextViewInfo != null) {
				showInfo();
			}
		}
	};

	/** The interface this page shows: wifi uses "ra0", the wired one is the first other. */
	mcld_cls_network pickNetwork(mcld_cls_network[] networks) {
		for (mcld_cls_network network : networks) {
			if (!"ra0".equals(network.token)) {
				return network;
			}
		}
		return null;
	}

	private void showInfo() {
		StringBuilder text = new StringBuilder();
		mcld_cls_network network = mRet.networks == null ? null : pickNetwork(mRet.networks);
		if (network != null) {
			if (network.use_wifi_ssid != null && network.use_wifi_ssid.length() > 0) {
				line(text, "mcs_wifi_ssid", network.use_wifi_ssid);
				line(text, "mcs_status", network.use_wifi_status);
			}
			if (network.net_info != null) {
				line(text, "mcs_mac_address", network.net_info.mac);
				if (network.use_wifi_ssid == null || network.use_wifi_ssid.length() == 0) {
					line(text, "mcs_status", network.net_info.status);
				}
			}
			if (network.ip_obj != null) {
				line(text, "mcs_ip_mode", network.ip_obj.mode);
				line(text, "mcs_ip_address", network.ip_obj.ip);
				line(text, "mcs_subnet_mask", network.ip_obj.mask);
				line(text, "mcs_gateway", network.ip_obj.gateway);
			}
		}
		if (mRet.dns != null) {
			line(text, "mcs_dns", mRet.dns.dns);
			line(text, "mcs_secondary_dns", mRet.dns.secondary_dns);
		}
		mTextViewInfo.setText(text.toString());
	}

	private void line(StringBuilder text, String labelKey, String value) {
		text.append(MResource.getStringValueByName(mActivity, labelKey)).append(": ")
				.append(value == null ? "" : value).append('\n');
	}
}
