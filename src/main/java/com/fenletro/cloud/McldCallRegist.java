package com.fenletro.cloud;

import android.os.Handler;
import android.os.Message;

import com.fenletro.cloud.bean.mcld.mcld_ctx_account_create;
import com.fenletro.cloud.bean.mcld.mcld_ctx_send_msg;
import com.fenletro.cloud.bean.mcld.mcld_ret_account_create;
import com.fenletro.cloud.bean.mcld.mcld_ret_send_msg;
import com.fenletro.util.MLog;

import org.json.JSONObject;

/**
 * Creates an account: server lookup and key exchange (McldCallCacsDh), then cacs_reg_req with
 * the password encrypted as at sign-in. ctx.handler gets a mcld_ret_account_create.
 */
public class McldCallRegist {
	private mcld_agent mAgent;
	private mcld_ctx_account_create mCtx;

	public McldCallRegist(mcld_agent agent, mcld_ctx_account_create ctx) {
		mAgent = agent;
		mCtx = ctx;
		if (ctx.user == null || ctx.user.length() == 0 || ctx.passwd == null || ctx.passwd.length() == 0) {
			MLog.e("User name and Pass can not be null");
			sendRet("InvalidParam");
			return;
		}
		McldCallCacsDh cacsDh = new McldCallCacsDh(agent);
		cacsDh.setOnDhCompletedListener(new McldCallCacsDh.OnDhCompletedListener() {
			@Override
			public void onDhCompleted(String error) {
				if (error != null) {
					sendRet(error);
					return;
				}
				mcld_ctx_send_msg ctx_send_msg = new mcld_ctx_send_msg();
				ctx_send_msg.msg_type = "cacs_reg_req";
				ctx_send_msg.msg_json = "{lid:'" + mAgent.mLid + "', nid:'" + mAgent.getNidBaseLid()
						+ "', user:'" + mcld_agent.quoteValue(mCtx.user) + "', pass:'" + mAgent.passwd_encrypt(mCtx.passwd)
						+ "', param:[{name:'spv',value:'v1'},{name:'appid',value:'" + mAgent.mApp.getPackageName() + "'}]}";
				ctx_send_msg.handler = mHandlerCacsRegAck;
				mAgent.send_msg(ctx_send_msg);
			}
		});
		cacsDh.start(null);
	}

	Handler mHandlerCacsRegAck = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mcld_ret_send_msg ret = (mcld_ret_send_msg) msg.obj;
			String result = ret.result;
			if (result == null && ret.obj != null) {
				result = ((JSONObject) ret.obj).optString("result");
				result = result.length() > 0 ? AgentUtils.err_adjust(result) : null;
			}
			sendRet(result);
		}
	};

	private void sendRet(String result) {
		if (mCtx.isCancelled) {
			return;
		}
		mcld_ret_account_create ret = new mcld_ret_account_create();
		ret.result = result;
		ret.ret_type = "mcld_ret_account_create";
		ret.ctx_id = mCtx.getId();
		Message retMessage = mCtx.handler.obtainMessage();
		retMessage.obj = ret;
		mCtx.handler.sendMessage(retMessage);
	}
}
