package com.fenletro.cloud;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_cls_notify_pub_filter;
import com.fenletro.cloud.bean.mcld.mcld_ctx;
import com.fenletro.cloud.bean.mcld.mcld_ctx_notification_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_notification_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_passwd_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_send_msg;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sign_in;
import com.fenletro.cloud.bean.mcld.mcld_ret_notification_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_notification_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_send_msg;
import com.fenletro.cloud.bean.mcld.mcld_ret_sign_in;
import com.fenletro.util.MEncrypt;
import com.fenletro.util.MLog;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class mcld_agent {
    public Application mApp = null;
    public MEncrypt mMEncrypt = null;
    public McldCallSendMsg mMcldCallSendMsg = null;
    public String mShareKey = null;
    public Boolean mIsLocalDev = false;
    private int mDhMod = 0;
    private Map<Integer, Integer> mReloginCounts;

    public Object pack_load(String id) { return null; }
    public void pack_save(String id, Object ex) { }
    public void send_msg(mcld_ctx_send_msg ctx) {
        if (this.mMcldCallSendMsg == null)
        {
            this.mMcldCallSendMsg = new McldCallSendMsg(this);
        }

        this.mMcldCallSendMsg.sendMsg(ctx);
    }

    public String passwd_encrypt(String passwd) {
    	return passwd_encrypt(passwd, false);
    }
    public String passwd_encrypt(String passwd, boolean isMD5Pwd) {
        String passwd_encrypt = null;
        byte[] passMd5Extract = null;
        if(passwd != null){
            String share_key;
            if (this.mIsLocalDev)
            {
                share_key = (String)SharedPrefsUtils.getParam(mApp, "share_local_key");
            }
            else
            {
                share_key = (String)SharedPrefsUtils.getParam(mApp, "share_key");
            }

            MLog.e("passwd_encrypt()_share_key:", share_key == null ? "null" : "***");

            if (share_key.length() > 0)
            {
            	if(isMD5Pwd){
            		passMd5Extract = this.mMEncrypt.basex_decode(passwd, 0);
            	}
            	else{
            		try
            		{
            			passMd5Extract = passwd.getBytes("ISO-8859-1");
            		}
            		catch (UnsupportedEncodingException e)
            		{
            			e.printStackTrace();
            		}
            		passMd5Extract = this.mMEncrypt.md5_ex_encrypt(passMd5Extract);
            	}
            	MLog.e("login encrypt pwd", passMd5Extract.toString());
                passwd_encrypt = this.mMEncrypt.mdes_enc_hex(passMd5Extract, share_key.getBytes());
            }
        }
        return passwd_encrypt;
    }

    public String getNidBaseLid()
    {
        if (this.mShareKey == null)
        {
        	if ("".equals(this.reGet_SHARE_KEY()))
        	{
        		return null;
        	}
        }

        MLog.e("mLid--->", String.valueOf(mLid));
        return this.mMEncrypt.nid_encode_by_lid(this.mShareKey, mLid, ++mSeq);
    }
    
    public String reGet_SHARE_KEY(){
    	if(this.mIsLocalDev){
    	}
    	mShareKey=String.valueOf(SharedPrefsUtils.getParam(mApp, "share_local_key"));
    	return mShareKey;
    }

    public Long mLid = 0L;
    
    public String getNidBaseSid()
    {
        if (this.mShareKey == null)
        {
        	if ("".equals(this.reGet_SHARE_KEY()))
        	{
        		return null;
        	}
        }
        MLog.e("mSid--->", String.valueOf(mSid));
        return this.mMEncrypt.nid_encode(this.mShareKey, mSid, ++mSeq);
    }

    public Long mSid = 0L;

    public int mSeq = 0;

    
    public void notification_get(final mcld_ctx_notification_get ctx) {
        final mcld_ret_notification_get ret_notification_get = new mcld_ret_notification_get();
        final Message retMessage = ctx.handler.obtainMessage();

        Handler handlerCuriseGetAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;

                ret_notification_get.result = mcld_agent.this.errAdjust(ret_send_msg);
                JSONObject jsonObject = (JSONObject)ret_send_msg.obj;
                
                if (ret_notification_get.result == null)
                {
                    if (ret_send_msg.obj != null)
                    {
                        String pub_filter = jsonObject.optString("pub_filter");
                        MLog.e(pub_filter);

                        if (pub_filter != null)
                        {
                            ret_notification_get.cls_notify_pub_filter = new mcld_cls_notify_pub_filter();
                            ret_notification_get.cls_notify_pub_filter.record = pub_filter.contains("record");
                            ret_notification_get.cls_notify_pub_filter.alert = pub_filter.contains("alert");
                            ret_notification_get.cls_notify_pub_filter.snapshot = pub_filter.contains("snapshot");
                        }
                    }
                }

                retMessage.obj = ret_notification_get;
                retMessage.sendToTarget();
            }
        };

        String cruise_get = "{" +
                "sess:{" +
                "nid:'" + getNidBaseSid() + "', " +
                "sn:'" + ctx.sn + "'" +
                "}" +
                "}";


        this.sendMsg("ccm_msg_filter_get", cruise_get, handlerCuriseGetAck);
    }
    
    public void notification_set(final mcld_ctx_notification_set ctx) {
        final mcld_ret_notification_set ret_notification_set = new mcld_ret_notification_set();

        final Message retMessage = ctx.handler.obtainMessage();

        Handler handlerCuriseSetAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;

                ret_notification_set.result = mcld_agent.this.errAdjust(ret_send_msg);
                retMessage.obj = ret_notification_set;
                retMessage.sendToTarget();
            }
        };

        List<String> filterList = new ArrayList<String>();
        String filterJoinType = null;

        if (ctx.cls_notify_pub_filter.alert){
            filterList.add("alert");
        }
        if (ctx.cls_notify_pub_filter.record){
            filterList.add("record");
        }
        if (ctx.cls_notify_pub_filter.snapshot){
            filterList.add("snapshot");
        }

        if (filterList.size() > 0){
        	filterJoinType = filterList.get(0);
        }

        for (int i = 1; i < filterList.size(); i++){
        	filterJoinType = filterJoinType + "," + filterList.get(i);
        }

        String curise_set = "{" +
                "sess:{nid:" + getNidBaseSid() + ", " +
                "sn:" + ctx.sn + "},"+
                "gen_filter:'{type:[]}',"+
                "pub_filter:'{type:[" + filterJoinType + "]}'" +
                "}";

        this.sendMsg("ccm_msg_filter_set", curise_set, handlerCuriseSetAck);

    }

    public void req_cancel(mcld_ctx ctx) {
        if (ctx != null)
            ctx.isCancelled = true;
    }


    private void sendMsg(final String msgType, final String msgJson, final Handler handler) {

        MLog.i(msgType, msgJson);
        Handler handleSendMsgAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mReloginCounts.remove(this.hashCode());

                Message retMessage = handler.obtainMessage();
                retMessage.obj = msg.obj;
                retMessage.sendToTarget();
            }
        };

        mReloginCounts.put(handleSendMsgAck.hashCode(), 0);
        _sendMsg(msgType, msgJson, handleSendMsgAck);
    }


    mcld_ctx_passwd_set  set_dev_ctx; 
    private void _sendMsg(final String msgType, final String msgJson, final Handler handler) {

        final mcld_ctx_send_msg ctx_send_msg = new mcld_ctx_send_msg();

        Handler handleReSigninAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                final mcld_ret_sign_in ret_sign_in  = (mcld_ret_sign_in)msg.obj;
                
                if (ret_sign_in != null && ret_sign_in.result == null)
                {
                    try
                    {
                        final JSONObject json = new JSONObject(msgJson);
                        if (json.has("sess")) {
                            json.put("sess", json.optJSONObject("sess").put("nid", mcld_agent.this.getNidBaseSid()));
                        }
                        else if (json.has("nid")) {
                            json.put("nid", mcld_agent.this.getNidBaseSid());
                        }
                        
                        if("ccm_pwd_set".equals(msgType) && set_dev_ctx != null)
                        {
                    		json.put("user", json.optJSONObject("user")
                                    .put("old_pwd", passwd_encrypt(set_dev_ctx.old_passwd))
                                    .put("pwd", passwd_encrypt(set_dev_ctx.new_passwd)));
                    		
                        } 

                        _sendMsg(msgType, json.toString(), handler);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                	if(ret_sign_in != null){            		
                		if(ret_sign_in.result.equals("accounts.user.unknown") || ret_sign_in.result.equals("accounts.pass.invalid") || ret_sign_in.result.equals("accounts.user.invalid")){
                			SharedPrefsUtils.clearSign(mcld_agent.this.mApp);
                			EventBus.getDefault().post(new SubEvent(),"exitLoginRecycle");
                		}
                	}
                	
                    mcld_ret_send_msg ret_send_msg = new mcld_ret_send_msg();

                    ret_send_msg.result = ret_sign_in.result;
                    ret_send_msg.ctx_id = ret_sign_in.ctx_id;
                    ret_send_msg.refer = ret_sign_in.refer;
                    ret_send_msg.ret_type = ret_sign_in.ret_type;

                    Message retMessage = handler.obtainMessage();
                    retMessage.obj = ret_send_msg;
                    retMessage.sendToTarget();
                }
            }
        };

        Handler handleSendMsgAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;

                String result = errAdjust(ret_send_msg);

                Message retMessage = handler.obtainMessage();
                retMessage.obj = ret_send_msg;

                if (result != null)
                {
                    if (result.equals("accounts.sid.invalid") || result.equals("ccms.session.invalid") || result.equals("accounts.nid.invalid") || result.equals("accounts.lid.invalid")  || result.equals("err.mmq.qid.invalid") || result.equals("InvalidSession"))
                    {                       
                        Integer count = mcld_agent.this.mReloginCounts.get(handler.hashCode());
                        
                        if (count != null && count == 0)
                        {
                            mcld_agent.this.mReloginCounts.put(handler.hashCode(), count + 1);

                            if(msgType.equals("mmq_pick")){
                                retMessage.sendToTarget();
                                return;
                            }

                            mcld_ctx_sign_in ctx_sign_in = new mcld_ctx_sign_in();

                            if (mcld_agent.this.mIsLocalDev)
                            {
                                ctx_sign_in.user = (String)SharedPrefsUtils.getParam(mApp, "local_user");
                                ctx_sign_in.passwd = (String)SharedPrefsUtils.getParam(mApp, "local_pass");
                                ctx_sign_in.srv = (String)SharedPrefsUtils.getParam(mApp, "server_local");
                                ctx_sign_in.is_encrypted = 0;
                            }
                            else
                            {
                                ctx_sign_in.user = (String)SharedPrefsUtils.getParam(mApp, "user");
                                ctx_sign_in.passwd = (String)SharedPrefsUtils.getParam(mApp, "pass");
                                ctx_sign_in.srv = (String)SharedPrefsUtils.getParam(mApp, "server");
                                ctx_sign_in.is_encrypted = (Integer) SharedPrefsUtils.getParam(mApp, "encrypted");
                            }
                                
                            ctx_sign_in.handler = handleReSigninAck;
                            sign_in(ctx_sign_in);

                            MLog.e("Relogin ing");

                            return;
                        }
                    }
                    else if (result.equals("err.timeout"))
                    {
                        Integer count = mcld_agent.this.mReloginCounts.get(handler.hashCode());
                        
                        if (count != null && count == 0)
                        {
                            mcld_agent.this.mReloginCounts.put(handler.hashCode(), count + 1);

                            _sendMsg(msgType, msgJson, handler);

                            MLog.e("Timeout--->", " Request ing");

                            return;
                        }
                    }
                }

                retMessage.sendToTarget();
            }
        };

        ctx_send_msg.msg_type = msgType;
        ctx_send_msg.msg_json = msgJson;

        // Takes the new DH share key and lid, then resends the request with a lid based nid
        Handler mHandlerCacsDhAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;

                if (ret_send_msg.result != null)
                {
                    Message retMessage = handler.obtainMessage();
                    retMessage.obj = ret_send_msg;
                    retMessage.sendToTarget();
                }
                else
                {
                    MLog.i("mHandlerCacsDhAck-->", ret_send_msg.obj.toString());
                    JSONObject jsonObject = (JSONObject)ret_send_msg.obj;

                    if (jsonObject != null)
                    {
                        String key_b2a = jsonObject.optString("key_b2a");
                        MLog.i("key_b2a:" + key_b2a);

                        String share_key = mcld_agent.this.mMEncrypt.dh_get_share_key(mcld_agent.this.mDhMod, key_b2a);
                        mcld_agent.this.mShareKey = share_key;

                        String lid = jsonObject.optString("lid");
                        mcld_agent.this.mLid = Long.parseLong(lid.substring(2), 16);

                        try
                        {
                            JSONObject json = new JSONObject(msgJson);
                            if (json.has("sess")) {
                                json.put("sess", json.optJSONObject("sess").put("nid", mcld_agent.this.getNidBaseLid()));
                            }
                            else if (json.has("nid")) {
                                json.put("nid", mcld_agent.this.getNidBaseLid());
                            }

                            _sendMsg(msgType, json.toString(), handler);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };

        Handler handleSendMsgRetAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;

                String result = errAdjust(ret_send_msg);
   
                Message retMessage = handler.obtainMessage();
                retMessage.obj = ret_send_msg;
                if (result != null)
                {
                    if(result.equals("accounts.nid.invalid")){
                        mcld_agent.this.mDhMod = mcld_agent.this.mMEncrypt.dh_create("791658605174853458830696113306796803", "5");
                        String key_a2b = mcld_agent.this.mMEncrypt.dh_get_public_key(mcld_agent.this.mDhMod);

                        String dh_req = "{" +
                                "bnum_prime:'791658605174853458830696113306796803', " +
                                "root_num:'5' , " +
                                "key_a2b:'" + key_a2b + "', " +
                                "tid:0" +
                                "}";
                        
                        mcld_agent.this.sendMsg("cacs_dh_req", dh_req, mHandlerCacsDhAck);
                    }
                    else {
                        retMessage.sendToTarget();
                    }
                }else{
                	retMessage.sendToTarget();
                }
            }
        };

        if ("cacs_query_req".equals(msgType)) {
            ctx_send_msg.handler = handleSendMsgRetAck;
        } else {
            ctx_send_msg.handler = handleSendMsgAck;
        }

        send_msg(ctx_send_msg);
    }


    public String errAdjust(mcld_ret_send_msg ret_send_msg)
    {
        String ret = null;
        String retString = null;

        if (ret_send_msg == null){

            MLog.e("ret_send_msg is null");
        }
        else {

            if (ret_send_msg.result != null) {
                MLog.e("ret_send_msg return: " + ret_send_msg.result);

                retString = ret_send_msg.result;
            } else {

                 JSONObject jsonObject = (JSONObject)ret_send_msg.obj;

                 if (jsonObject != null) {
                     if (jsonObject.has("result")) {

                         retString = jsonObject.optString("result");
                     }  else if (jsonObject.has("ret")) {
                         JSONObject jo = jsonObject.optJSONObject("ret");

                         String reason_s = "";
                         String code_s = "";

                         if (jo != null && jo.has("reason")) {
                             reason_s = jo.optString("reason");
                         }

                         if (jo != null && jo.has("code")) {
                             code_s = jo.optString("code");
                         }

                         if (reason_s.length() > 0) {
                             retString = reason_s;
                         } else if (code_s.length() > 0) {
                             retString = code_s;

                         }
                     }
                 }
            }

            if (retString != null && retString.length() > 0)
                ret = AgentUtils.err_adjust(retString);
        }
        return ret;
    }
    
    public String getPhoneIMEI() {
        TelephonyManager TelephonyMgr = (TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE);

        String szImei = TelephonyMgr.getDeviceId();

        if (TextUtils.isEmpty(szImei))
            szImei = Build.SERIAL;

        return szImei;
    }

    public interface VideoCallback {
        public void VideoLoaded(String url, String path);
    }

}
