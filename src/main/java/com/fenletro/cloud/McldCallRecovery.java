package com.fenletro.cloud;

import android.os.Handler;
import android.os.Message;

import com.fenletro.cloud.bean.mcld.mcld_ctx;
import com.fenletro.cloud.bean.mcld.mcld_ctx_account_recovery;
import com.fenletro.cloud.bean.mcld.mcld_ctx_send_msg;
import com.fenletro.cloud.bean.mcld.mcld_ret;
import com.fenletro.cloud.bean.mcld.mcld_ret_send_msg;

import org.json.JSONObject;

/**
 * Recovers the account in prefs user: server lookup and key
 * exchange (McldCallCacsDh), then cacs_recovery_req. ctx.handler gets a mcld_ret whose result
 * is null on success. McldCallForgetPassword sends its own request the same way.
 */
public class McldCallRecovery {
	private mcld_agent mAgent;
	private mcld_ctx mCtx;
	private String mRetType;

	public McldCallRecovery(mcld_agent agent, mcld_ctx_account_recovery ctx) {
		this(agent, ctx, "cacs_recovery_req", "mcld_ret_account_recovery");
	}

	McldCallRecovery(mcld_agent agent, mcld_ctx ctx, final String msgType, String retType) {
		mAgent = agent;
		mRetType = retType;
		mCtx = ctx;
		McldCallCacsDh cacsDh = new McldCallCacsDh(agent);
		cacsDh.setOnDhCompletedListener(new McldCallCacsDh.OnDhCompletedListener() {
			@Override
			public void onDhCompleted(String error) {
				if (error != null) {
					sendRet(error);
					return;
				}
				mcld_ctx_send_msg ctx_send_msg = new mcld_ctx_send_msg();
				ctx_send_msg.msg_type = msgType;
				ctx_send_msg.msg_json = "{lid:'" + mAgent.mLid + "', nid:'" + mAgent.getNidBaseLid()
						+ "', user:'" + mcld_agent.quoteValue(SharedPrefsUtils.getParam(mAgent.mApp, "user")) + "'}";
				ctx_send_msg.handler = mHandlerAck;
				mAgent.send_msg(ctx_send_msg);
			}
		});
		cacsDh.start(null);
	}

	Handler mHandlerAck = new Handler() {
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
		mcld_ret ret = new mcld_ret();
		ret.result = result;
		ret.ret_type = mRetType;
		ret.ctx_id = mCtx.getId();
		Message retMessage = mCtx.handler.obtainMessage();
		retMessage.obj = ret;
		mCtx.handler.sendMessage(retMessage);
	}
}
