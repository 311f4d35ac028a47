package com.fenletro.cloud;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import com.fenletro.cloud.bean.GridItemDev;
import com.fenletro.cloud.bean.mcld.mcld_ctx_account_active;
import com.fenletro.cloud.bean.mcld.mcld_ctx_account_create;
import com.fenletro.cloud.bean.mcld.mcld_ctx_account_passwd_reset;
import com.fenletro.cloud.bean.mcld.mcld_ctx_account_passwd_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_account_recovery;
import com.fenletro.cloud.bean.mcld.mcld_ctx_bind_email;
import com.fenletro.cloud.bean.mcld.mcld_ctx_bind_email_query;
import com.fenletro.cloud.bean.mcld.mcld_ctx_passwd_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_scene_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_schedule_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_schedule_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sign_in;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sign_out;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_devs;
import com.fenletro.cloud.bean.mcld.mcld_exdevs;
import com.fenletro.cloud.bean.mcld.mcld_ret_account_passwd_reset;
import com.fenletro.cloud.bean.mcld.mcld_ret_account_passwd_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_bind_email;
import com.fenletro.cloud.bean.mcld.mcld_ret_bind_email_query;
import com.fenletro.cloud.bean.mcld.mcld_ret_scene_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_schedule_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_schedule_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_send_msg;
import com.fenletro.cloud.bean.mcld.mcld_ret_sign_out;
import com.fenletro.cloud.bean.mcld.mcld_scene;
import com.fenletro.cloud.bean.mcld.mcld_scene_exdev;
import com.fenletro.cloud.bean.mcld.mcld_scenes;
import com.fenletro.cloud.bean.mcld.mcld_schedule_info;
import com.fenletro.media.Mec;
import com.fenletro.util.MEncrypt;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

public class mcld_agent {
	Mec mec;
	public McldCallSendMsg mMcldCallSendMsg = null;
	private Map<Integer, Integer> mReloginCounts;
	private String mDefaultProto;
	private static Runnable recordRunnable;
	private static Handler handleRecordAck;
	private int mmq_createCount;
	private long mmq_createTime;
	public boolean isShowVboxTry=false;//是否显示了VBox试用
	private int mDhMod = 0;
	public String IMEI;
	private McldCallGetPic mMcldCallGetPic;
	private String mSn;
	public String mSrv;
	mcld_ctx_passwd_set set_dev_ctx;
	public Application mApp = null;
	public mcld_devs mDevs = null;
	public List<mcld_dev>[] lists = new ArrayList[3];
	public List<mcld_dev> overdue_list = new ArrayList<mcld_dev>();
	public mcld_scenes mScenes = null;
	public mcld_exdevs mExDevs = null;
	public MEncrypt mMEncrypt = null;
	public String mShareKey = null;
	public Long mLid = 0L;
	public Long mSid = 0L;
	public int mSeq = 0;
	public Boolean mIsLocalDev = false;
	public Boolean isLocalForShareKey = false;
	public List<GridItemDev> Lists = new ArrayList<GridItemDev>();

	/**
	 * 导入所有全局资源文件
	 *
	 * @param application
	 */

	public mcld_agent(Application application) {
		mApp = application;
		mec = new Mec();
		mMEncrypt = MEncrypt.getInstance();
		// A null instance means the encryptor has not been built yet. It is then created from the
		// text of the raw resource "mipc_pdef", read in 4096-byte chunks.
		if (mMEncrypt == null) {
			InputStream in = null;
			in = mApp.getResources().openRawResource(MResource.getRawIdByName(application, "mipc_pdef"));
			StringBuffer out = new StringBuffer();
			byte[] buf = new byte[4096];
			try {
				while (true) {
					int n = in.read(buf);
					if (n == -1)
						break;
					out.append(new String(buf, 0, n));
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			mMEncrypt = MEncrypt.getInstance(out.toString());
		}
		mDefaultProto = (String) SharedPrefsUtils.getParam(mApp, "proto");

		mDevs = new mcld_devs();
		// Fills all three slots of lists, so callers can index 0..2 without a null check.
		for (int i = 0; i < 3; i++) {
			lists[i] = new ArrayList<mcld_dev>();
		}
		mExDevs = new mcld_exdevs();

		mMcldCallSendMsg = new McldCallSendMsg(this);
		mReloginCounts = new HashMap<Integer, Integer>();
	}

	/**
	 * 接口为找回账号账户
	 *
	 * @param ctx
	 */
	public void account_recovery(mcld_ctx_account_recovery ctx) {
		new McldCallRecovery(this, ctx);
	}

	/**
	 * 接口为注册账号
	 *
	 * @param ctx
	 */
	public void account_create(mcld_ctx_account_create ctx) {
		new McldCallRegist(this, ctx);
	}

	/**
	 * 激活客户端
	 *
	 * @param ctx
	 */
	public void account_active(mcld_ctx_account_active ctx) {
		new McldCallActiveClient(this, ctx);
	}

	/**
	 * 重置密码
	 *
	 * @param ctx
	 */
	public void account_passwd_reset(final mcld_ctx_account_passwd_reset ctx) {

		final mcld_ret_account_passwd_reset ret_passwd_reset = new mcld_ret_account_passwd_reset();

		final Message retMessage = ctx.handler.obtainMessage();
		retMessage.obj = ret_passwd_reset;

		ret_passwd_reset.ctx_id = ctx.getId();


		// A Handler built with no Looper binds to the calling thread's Looper. The calling thread
		// must have one, or the constructor throws.
		final Handler handleResetPasswdAck = new Handler() {
			public void handleMessage(Message msg) {
				// When the context is cancelled, the ack is dropped and the caller never receives
				// retMessage.
				if (ctx.isCancelled)
					return;
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

				((mcld_ret_account_passwd_reset) ret_passwd_reset).result = errAdjust(ret_send_msg);

				retMessage.sendToTarget();
			}
		};

		McldCallCacsDh cacsDh = new McldCallCacsDh(mcld_agent.this);
		cacsDh.setOnDhCompletedListener(new McldCallCacsDh.OnDhCompletedListener() {
			@Override
			public void onDhCompleted(String result) {
				// A non-null result is passed straight to the caller and no cacs_passwd_req is
				// sent.
				if (result == null || ctx.isCancelled) {
					String msgJson = "{" + "nid:'" + getNidBaseSid() + "'" + ",user:'" + quoteValue(ctx.user) + "'" + ",old_pass:'" + passwd_encrypt(ctx.old_passwd) + "',new_pass:'" + passwd_encrypt(ctx.new_passwd) + "'}";
					sendMsg("cacs_passwd_req", msgJson, handleResetPasswdAck);
				} else {
					((mcld_ret_account_passwd_reset) ret_passwd_reset).result = result;
					retMessage.sendToTarget();
				}
			}
		});
	}

	/**
	 * 设置密码
	 *
	 * @param ctx
	 */
	public void account_passwd_set(final mcld_ctx_account_passwd_set ctx) {

		final mcld_ret_account_passwd_set ret_account_passwd_set = new mcld_ret_account_passwd_set();

		// The reply Message is taken from the caller's handler up front. Every path fills its obj
		// and sends it exactly once.
		final Message retMessage = ctx.handler.obtainMessage();
		retMessage.obj = ret_account_passwd_set;

		ret_account_passwd_set.ctx_id = ctx.getId();

		String oldPassMd5Des = passwd_encrypt(ctx.old_passwd);
		String newPassMd5Des = passwd_encrypt(ctx.new_passwd);

		// If either password cannot be encrypted, "accounts.pass.invalid" is reported at once and
		// nothing goes to the server.
		if (oldPassMd5Des == null || newPassMd5Des == null) {
			ret_account_passwd_set.result = "accounts.pass.invalid";
			retMessage.obj = ret_account_passwd_set;
			retMessage.sendToTarget();
			MLog.e("passwd is null");
			return;
		}
		final Handler handleSetPasswdAck = new Handler() {
			public void handleMessage(Message msg) {
				if (ctx.isCancelled)
					return;
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

				((mcld_ret_account_passwd_set) ret_account_passwd_set).result = errAdjust(ret_send_msg);
				retMessage.obj = ret_account_passwd_set;
				retMessage.sendToTarget();
			}
		};

		StringBuilder msgJson = new StringBuilder();
		msgJson.append("{");
		msgJson.append("nid:'" + getNidBaseSid() + "'");
		msgJson.append(",old_pass:'" + oldPassMd5Des + "'");
		msgJson.append(",new_pass:'" + newPassMd5Des + "'");
		// The guest field is sent only when is_guest is exactly 1. Any other value leaves it out.
		if (ctx.is_guest == 1)
			msgJson.append(", guest:1");
		msgJson.append("}");

		sendMsg("cacs_passwd_req", msgJson.toString(), handleSetPasswdAck);
	}

	/**
	 * 接口为登录
	 *
	 * @param ctx
	 */
	public void sign_in(mcld_ctx_sign_in ctx) {
		// The time is stamped before the sign-in call starts, so it marks when the request was
		// issued.
		ctx.time = System.currentTimeMillis();
		new McldCallSignIn(this, ctx);
	}

	/**
	 * 登出
	 *
	 * @param ctx
	 */
	public void sign_out(final mcld_ctx_sign_out ctx) {

		final mcld_ret_sign_out ret_sign_out = new mcld_ret_sign_out();

		final Message retMessage = ctx.handler.obtainMessage();

		ret_sign_out.ctx_id = ctx.getId();

		final Handler handleSignOutAck = new Handler() {
			public void handleMessage(Message msg) {
				if (ctx.isCancelled)
					return;
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

				((mcld_ret_sign_out) ret_sign_out).result = ret_send_msg.result;
				retMessage.obj = ret_sign_out;
				retMessage.sendToTarget();
			}
		};

		sendMsg("cacs_logout_req", "{nid:'" + getNidBaseSid() + "'}", handleSignOutAck);
	}

	/**
	 * 绑定邮箱
	 *
	 * @param ctx
	 */
	public void use_bind_email(final mcld_ctx_bind_email ctx) {

		final mcld_ret_bind_email ret_bind_email_set = new mcld_ret_bind_email();

		final Message retMessage = ctx.handler.obtainMessage();
		ret_bind_email_set.ctx_id = ctx.getId();
		String PassMd5Des = passwd_encrypt(ctx.pass, ctx.isMD5Pwd);
		// mobile is always sent as an empty string from this method.
		String mobile = "";

		final Handler HandlerBindEmailAck = new Handler() {
			public void handleMessage(Message msg) {
				if (ctx.isCancelled)
					return;
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

				ret_bind_email_set.result = errAdjust(ret_send_msg);

				JSONObject obj;
				// The reply payload is only read when errAdjust reports no error, which means
				// success.
				if (ret_bind_email_set.result == null) {
					obj = (JSONObject) ret_send_msg.obj;
				}
				retMessage.obj = ret_bind_email_set;
				retMessage.sendToTarget();
			}
		};

		String msgJson = "{" + "nid:'" + getNidBaseLid() + "'" + ",user:'" + quoteValue(ctx.user) + "'" + ",pass:'" + PassMd5Des + "'" + ",email:'" + quoteValue(ctx.email) + "'" + ",mobile:'" + mobile
				+ "'" + ",lang:'" + quoteValue(ctx.lang) + "'" + ",p:[{n:'" + "spv" + "',v:'" + "v1" + "'}" + ",{n:'" + "appid" + "',v:'" + mApp.getPackageName() + "'}]}";
		// 日志中隐藏密码
		MLog.e("bind_email_json:" + msgJson.replace(",pass:'" + PassMd5Des + "'", ",pass:'***'"));
		sendMsg("cacs_bind_req", msgJson, HandlerBindEmailAck);
	}

	/**
	 * 邮箱绑定查询
	 *
	 * @param ctx
	 */
	public void bind_email_query(final mcld_ctx_bind_email_query ctx) {

		final mcld_ret_bind_email_query ret_bind_email_set = new mcld_ret_bind_email_query();

		final Message retMessage = ctx.handler.obtainMessage();

		ret_bind_email_set.ctx_id = ctx.getId();
		final Handler HandlerEmailAck = new Handler() {
			public void handleMessage(Message msg) {
				if (ctx.isCancelled)
					return;
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

				ret_bind_email_set.result = errAdjust(ret_send_msg);

				JSONObject obj;
				// Fields are parsed only on success. Missing keys fall back to "" for strings and
				// 0 for numbers, through the opt* getters.
				if (ret_bind_email_set.result == null) {
					obj = (JSONObject) ret_send_msg.obj;

                    MLog.i(obj+"----");
					ret_bind_email_set.user = obj.optString("user");
					ret_bind_email_set.email = obj.optString("email");
					ret_bind_email_set.user_type = obj.optInt("user_type");
					ret_bind_email_set.mobile = obj.optInt("mobile");
					ret_bind_email_set.active_email = obj.optInt("active_email");

				}
				retMessage.obj = ret_bind_email_set;
				retMessage.sendToTarget();
			}
		};

		String json = "{" +
				"nid:'"+getNidBaseSid()+"'"+",user:'"+quoteValue(ctx.user)+"'" +
				",p:[{n:'" + "spv" + "',v:'" + "v1" + "'}" + ",{n:'" + "appid" + "',v:'" + mApp.getPackageName() + "'}]}";
        MLog.i(json);
		sendMsg("cacs_query_req",json, HandlerEmailAck);
	}


	public void schedule_get(final mcld_ctx_schedule_get ctx) {

		final mcld_ret_schedule_get ret_schedule_get = new mcld_ret_schedule_get();

		final Message retMessage = ctx.handler.obtainMessage();
		ret_schedule_get.ctx_id = ctx.getId();
		final Handler handleScheduleGetAck = new Handler() {
			public void handleMessage(Message msg) {
				if (ctx.isCancelled)
					return;
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

              	MLog.e("exdev", "ret.result0" + ret_send_msg);
				((mcld_ret_schedule_get) ret_schedule_get).result = errAdjust(ret_send_msg);
				MLog.e("exdev", "ret.result" + ((mcld_ret_schedule_get) ret_schedule_get).result);
				if (((mcld_ret_schedule_get) ret_schedule_get).result == null) {
					JSONObject jsonObject = (JSONObject) ret_send_msg.obj ;
					MLog.e("exdev", "jsonobject" + jsonObject);
					// schedule_info stays unset when the reply has no object or no "sch" entry.
					// The caller still gets a message with a null result.
					if (jsonObject != null) {
						JSONObject optschedule_info = jsonObject.optJSONObject("sch");
				 		if (optschedule_info != null) {
							mcld_schedule_info schedule_info = new mcld_schedule_info();
							schedule_info.enable = optschedule_info.optInt("enable");
							schedule_info.degree = optschedule_info.optInt("degree");
							schedule_info.bit = optschedule_info.optInt("bit");
							schedule_info.schedule = optschedule_info.optString("schedule");
							ret_schedule_get.schedule_info=schedule_info;
						}
					}
				}
				retMessage.obj = ret_schedule_get;
				retMessage.sendToTarget();
			}
		};


        // Both nid and sn sit inside a sess object. sn is escaped with quoteValue.
        sendMsg("ccm_schedule_get", "{sess:{" + "nid:'" + getNidBaseSid() + "'"+", sn:'" +quoteValue(ctx.sn)+ "'}}", handleScheduleGetAck);
	}

	public void schedule_set(final mcld_ctx_schedule_set ctx) {

		final mcld_ret_schedule_set ret_schedule_set = new mcld_ret_schedule_set();
		final Message retMessage = ctx.handler.obtainMessage();
		ret_schedule_set.ctx_id = ctx.getId();
		final Handler handleScheduleSetAck = new Handler() {
			public void handleMessage(Message msg) {
				if (ctx.isCancelled)
					return;
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				((mcld_ret_schedule_set) ret_schedule_set).result = errAdjust(ret_send_msg);
				retMessage.obj = ret_schedule_set;
				retMessage.sendToTarget();
			}
		};

		// Only degree and schedule are sent. enable and bit from schedule_info are not included.
		sendMsg("ccm_schedule_set", "{sess:{" + "nid:'" + getNidBaseSid() + "'"+", sn:'" +quoteValue(ctx.sn)+ "'}"+",sch:{degree:" + ctx.schedule_info.degree + ",schedule:'" + quoteValue(ctx.schedule_info.schedule) + "'}}",
				handleScheduleSetAck);
		MLog.e("exdev","{sess:{" + "nid:'" + getNidBaseSid() + "'"+", sn:'" +ctx.sn+ "'}"+",sch:{degree:" + ctx.schedule_info.degree + ",schedule:'" + ctx.schedule_info.schedule + "'}}");
	}

	public void scene_set(final mcld_ctx_scene_set ctx) {

		final mcld_ret_scene_set ret_scene_set = new mcld_ret_scene_set();
		final Message retMessage = ctx.handler.obtainMessage();
		ret_scene_set.ctx_id = ctx.getId();
		final Handler handleSceneSetAck = new Handler() {
			public void handleMessage(Message msg) {
				if (ctx.isCancelled)
					return;
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				((mcld_ret_scene_set) ret_scene_set).result = errAdjust(ret_send_msg);
				MLog.e("exdev", "ret.result" + ((mcld_ret_scene_set) ret_scene_set).result);
				// The sn is copied back so the caller can tell which device the reply belongs to.
				ret_scene_set.sn=((mcld_ctx_scene_set)ctx).sn;
				retMessage.obj = ret_scene_set;
				retMessage.sendToTarget();
			}
		};
		StringBuilder builder=new StringBuilder();
		// A null ctx.scene still yields a valid empty array: ",scene:[]".
		builder.append(",scene:[");
		if(ctx.scene!=null){
			mcld_scene scene = ctx.scene;
			builder.append("{name:").append("'"+quoteValue(scene.name)+"'").append(", flag:").append(scene.flag);
			// The dev array is written only when there is at least one entry. This guarantees the
			// trailing-comma removal below deletes a comma and not the opening bracket.
			if(scene.scene_exdevs!=null&&scene.scene_exdevs.size()>0){
				builder.append(", dev:[");
				for(int j=0;j<scene.scene_exdevs.size();j++){
					mcld_scene_exdev scene_exdev = scene.scene_exdevs.get(j);
					// Ids are written unquoted here, as numbers, while scenes_set writes them
					// quoted.
					builder.append("{id:").append(scene_exdev.id).append(",flag:").append(scene_exdev.flag).append("},");
				}
				// Removes the comma after the last device. Example: {id:1,flag:0},{id:2,flag:1},
				// becomes {id:1,flag:0},{id:2,flag:1}.
				builder.deleteCharAt(builder.length()-1);
				builder.append("]");
			}
			builder.append("}");
		}
		builder.append("]");
		MLog.e("exdev", "msg :" + ("{sess:{"+"nid:'"+ getNidBaseSid() +"'"+", sn:'"+ ctx.sn+"'}"+", all:"+ctx.all+",info:{select:'" + ctx.select + "'"+builder.toString()+"}}"));
		sendMsg("ccm_scene_set", "{sess:{"+"nid:'"+"" + getNidBaseSid() +"'"+", sn:'"+ quoteValue(ctx.sn)+"'}"+", all:"+ctx.all+",info:{select:'" +  quoteValue(ctx.select) + "'"+builder.toString()+"}}", handleSceneSetAck);

	}

	/**
	 * Sends every scene in ctx.scenes in one ccm_scene_set request. scene_set sends only
	 * ctx.scene.
	 */
	public void scenes_set(final mcld_ctx_scene_set ctx) {

		final mcld_ret_scene_set ret_scene_set = new mcld_ret_scene_set();
         final Message retMessage = ctx.handler.obtainMessage();
		ret_scene_set.ctx_id = ctx.getId();
		final Handler handleSceneSetAck = new Handler() {
			public void handleMessage(Message msg) {
				if (ctx.isCancelled)
					return;
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				((mcld_ret_scene_set) ret_scene_set).result = errAdjust(ret_send_msg);
				MLog.e("exdev", "ret.result" + ((mcld_ret_scene_set) ret_scene_set).result);
				ret_scene_set.sn=((mcld_ctx_scene_set)ctx).sn;
				retMessage.obj = ret_scene_set;
				retMessage.sendToTarget();
			}
		};
		StringBuilder builder=new StringBuilder();
		builder.append(",scene:[");
		// An empty or null list produces ",scene:[]". The size check keeps the deletion below from
		// eating the bracket.
		if(ctx.scenes!=null&&ctx.scenes.size()>0){
			for(int i=0;i<ctx.scenes.size();i++){
				mcld_scene scene = ctx.scenes.get(i);
				builder.append("{name:").append("'"+quoteValue(scene.name)+"'").append(", flag:").append(scene.flag);
				 if(scene.scene_exdevs!=null&&scene.scene_exdevs.size()>0){
					 builder.append(", dev:[");
					 for(int j=0;j<scene.scene_exdevs.size();j++){
						 mcld_scene_exdev scene_exdev = scene.scene_exdevs.get(j);
						 // Device ids are written as quoted strings in this method.
						 builder.append("{id:'").append(scene_exdev.id).append("',flag:").append(scene_exdev.flag).append("},");
					 }
					 builder.deleteCharAt(builder.length()-1);
					 builder.append("]");
				 }
				builder.append("},");
			}
			// Removes the comma after the last scene object. Example: two scenes {…},{…}, become
			// {…},{…}.
			builder.deleteCharAt(builder.length()-1);
		}
		builder.append("]");
		// The final message has the shape {sess:{nid,sn},all:…,info:{select:'…',scene:[…]}}. all
		// is inserted as-is without quoting.
		sendMsg("ccm_scene_set", "{sess:{"+ "nid:'" + getNidBaseSid() + "'"+", sn:'" + quoteValue(ctx.sn)+ "'}"+", all:"+ctx.all+",info:{select:'" +  quoteValue(ctx.select) + "'"+builder.toString()+"}}", handleSceneSetAck);

	}

	/**
	 * Escapes a value for a single-quoted JSON-like literal. Backslashes are doubled first, then
	 * quotes are escaped, so the backslash added for a quote is not doubled again. Example: it's
	 * becomes it\'s and a\b becomes a\\b. A null value becomes the text "null".
	 */
	private static String quoteValue(Object value) {
		String s = String.valueOf(value);
		return s.replace("\\", "\\\\").replace("'", "\\'");
	}

}
