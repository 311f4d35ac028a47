/*
 * Turns app requests into messages for the cloud service and the devices, and turns each
 * acknowledgement back into a typed result for the caller. A public method takes a ctx that
 * carries an Android Handler and builds a JSON-like payload with a nid from getNidBaseSid or
 * getNidBaseLid. It passes that payload, with its own ack Handler, to sendMsg, which goes through
 * _sendMsg and send_msg to McldCallSendMsg. Ack handlers run errAdjust, fill a ret object and post
 * it to the ctx handler; those that check isCancelled drop the reply after req_cancel. The share
 * key, mSid, mLid, mSeq and the device pools are shared by every method.
 */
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
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_cls_alarm_action;
import com.fenletro.cloud.bean.mcld.mcld_cls_curise_point;
import com.fenletro.cloud.bean.mcld.mcld_cls_date_infos;
import com.fenletro.cloud.bean.mcld.mcld_cls_dhcp_srv;
import com.fenletro.cloud.bean.mcld.mcld_cls_dns;
import com.fenletro.cloud.bean.mcld.mcld_cls_ip;
import com.fenletro.cloud.bean.mcld.mcld_cls_ipcs;
import com.fenletro.cloud.bean.mcld.mcld_cls_net_info;
import com.fenletro.cloud.bean.mcld.mcld_cls_network;
import com.fenletro.cloud.bean.mcld.mcld_cls_notify_pub_filter;
import com.fenletro.cloud.bean.mcld.mcld_cls_segs;
import com.fenletro.cloud.bean.mcld.mcld_cls_wifi;
import com.fenletro.cloud.bean.mcld.mcld_cls_wtime;
import com.fenletro.cloud.bean.mcld.mcld_ctx;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_action_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_action_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_mask_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_mask_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_trigger_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_trigger_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_appliaction_upgrade_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_aspect_ratio_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_audio_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_audio_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_box_conf_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_box_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_box_login;
import com.fenletro.cloud.bean.mcld.mcld_ctx_box_search;
import com.fenletro.cloud.bean.mcld.mcld_ctx_box_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_cache_clear;
import com.fenletro.cloud.bean.mcld.mcld_ctx_cam_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_cam_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_cloud;
import com.fenletro.cloud.bean.mcld.mcld_ctx_cloud_bind_dev;
import com.fenletro.cloud.bean.mcld.mcld_ctx_cloud_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_csfs_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_csfs_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_curise_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_curise_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_add;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_del;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_devs_refresh;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exdev_add;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exdev_del;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exdev_discover;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exdev_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exdevs_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exsw_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exsw_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_faq_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_forget_password;
import com.fenletro.cloud.bean.mcld.mcld_ctx_ipcs_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_log_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_mmq_create;
import com.fenletro.cloud.bean.mcld.mcld_ctx_msg_dewatch;
import com.fenletro.cloud.bean.mcld.mcld_ctx_msg_watch;
import com.fenletro.cloud.bean.mcld.mcld_ctx_msgs_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_name_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_net_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_net_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_notice_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_notification_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_notification_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_osd_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_osd_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_pic_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_play;
import com.fenletro.cloud.bean.mcld.mcld_ctx_play_segs_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_playback;
import com.fenletro.cloud.bean.mcld.mcld_ctx_ptz_ctrl;
import com.fenletro.cloud.bean.mcld.mcld_ctx_ptz_ubx_ctrl;
import com.fenletro.cloud.bean.mcld.mcld_ctx_pushtalk;
import com.fenletro.cloud.bean.mcld.mcld_ctx_reboot;
import com.fenletro.cloud.bean.mcld.mcld_ctx_record;
import com.fenletro.cloud.bean.mcld.mcld_ctx_record_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_record_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_restore;
import com.fenletro.cloud.bean.mcld.mcld_ctx_scene_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sd_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sd_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_send_msg;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sid_session_req;
import com.fenletro.cloud.bean.mcld.mcld_ctx_snapshot_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_stock_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_time_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_time_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_time_zone_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_ubx_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_ubx_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_update_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_upgrade_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_upgrade_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_upgrade_tip_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_vbox_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_vbox_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_vbox_playback;
import com.fenletro.cloud.bean.mcld.mcld_ctx_vbox_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_vbox_try;
import com.fenletro.cloud.bean.mcld.mcld_ctx_video_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_video_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_wifi_get;
import com.fenletro.cloud.bean.mcld.mcld_exdev;
import com.fenletro.cloud.bean.mcld.mcld_humiture_info;
import com.fenletro.cloud.bean.mcld.mcld_lan_box_info;
import com.fenletro.cloud.bean.mcld.mcld_msg;
import com.fenletro.cloud.bean.mcld.mcld_notice;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_action_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_action_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_mask_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_mask_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_trigger_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_trigger_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_application_upgrade_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_aspect_ratio_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_audio_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_audio_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_box_conf_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_box_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_box_login;
import com.fenletro.cloud.bean.mcld.mcld_ret_box_search;
import com.fenletro.cloud.bean.mcld.mcld_ret_box_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_cache_clear;
import com.fenletro.cloud.bean.mcld.mcld_ret_cam_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_cam_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_cloud;
import com.fenletro.cloud.bean.mcld.mcld_ret_cloud_bind_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_cloud_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_csfs_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_csfs_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_curise_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_curise_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_add;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_del;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_devs_refresh;
import com.fenletro.cloud.bean.mcld.mcld_ret_exdev_add;
import com.fenletro.cloud.bean.mcld.mcld_ret_exdev_del;
import com.fenletro.cloud.bean.mcld.mcld_ret_exdev_discover;
import com.fenletro.cloud.bean.mcld.mcld_ret_exdev_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_exdevs_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_exsw_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_exsw_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_faq_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_ipcs_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_log_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_mmq_create;
import com.fenletro.cloud.bean.mcld.mcld_ret_msg_watch;
import com.fenletro.cloud.bean.mcld.mcld_ret_msgs_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_name_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_net_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_net_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_notice;
import com.fenletro.cloud.bean.mcld.mcld_ret_notification_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_notification_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_osd_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_osd_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_passwd_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_play;
import com.fenletro.cloud.bean.mcld.mcld_ret_play_segs_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_playback;
import com.fenletro.cloud.bean.mcld.mcld_ret_ptz_ctrl;
import com.fenletro.cloud.bean.mcld.mcld_ret_ptz_ubx_ctrl;
import com.fenletro.cloud.bean.mcld.mcld_ret_pushtalk;
import com.fenletro.cloud.bean.mcld.mcld_ret_reboot;
import com.fenletro.cloud.bean.mcld.mcld_ret_record;
import com.fenletro.cloud.bean.mcld.mcld_ret_record_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_record_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_restore;
import com.fenletro.cloud.bean.mcld.mcld_ret_scene_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_sd_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_sd_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_sid_session_req;
import com.fenletro.cloud.bean.mcld.mcld_ret_sign_in;
import com.fenletro.cloud.bean.mcld.mcld_ret_snapshot_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_stock_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_time_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_time_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_time_zone_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_ubx_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_ubx_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_update_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_upgrade_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_upgrade_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_upgrade_tip_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_vbox_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_vbox_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_vbox_playback;
import com.fenletro.cloud.bean.mcld.mcld_ret_vbox_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_vbox_try;
import com.fenletro.cloud.bean.mcld.mcld_ret_wifi_get;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.simple.eventbus.EventBus;

/**
 * Holds the key material, nid counters and device pools that every request method reads or
 * rebuilds. Each request method creates its own Handlers with the no-argument constructor, which
 * binds a Handler to the Looper of the current thread. Calls must therefore come from a thread
 * that has a Looper, and every ack runs on that thread.
 */
public class mcld_agent {
	Mec mec;
	/**
	 * Transport that send_msg hands every request to. It is created in the constructor and
	 * recreated by send_msg if it has been set to null, so the field can be cleared without
	 * breaking later requests.
	 */
	public McldCallSendMsg mMcldCallSendMsg = null;
	/**
	 * Retry budget for each sendMsg call, keyed by the hashCode of the wrapper Handler that
	 * sendMsg creates. The value starts at 0, _sendMsg raises it to 1 before its single relogin or
	 * timeout retry, and the entry is removed when the final ack passes through the wrapper.
	 * Example: a first ack of accounts.sid.invalid finds 0, stores 1 and signs in again; a second
	 * such ack finds 1 and goes to the caller.
	 */
	private Map<Integer, Integer> mReloginCounts;
	/**
	 * Stream transport read from the "proto" preference at construction. play, pushtalk and
	 * playback use it whenever the ctx leaves protocol null; the value itself can be null when the
	 * preference is unset.
	 */
	private String mDefaultProto;
	/**
	 * Static, like handleRecordAck below, so a later record call on any instance can remove the
	 * keep-alive loop that an earlier call posted before both fields are replaced.
	 */
	private static Runnable recordRunnable;
	private static Handler handleRecordAck;
	/**
	 * Counter and window start that mmq_create uses to refuse a seventh call arriving within 3000
	 * ms of the first counted call.
	 */
	private int mmq_createCount;
	private long mmq_createTime;
	/**
	 * Written only by the vbox_try ack. It becomes true when the result text is exactly "Have
	 * qualification" and false for any other result text.
	 */
	public boolean isShowVboxTry=false;//是否显示了VBox试用
	/**
	 * Handle returned by mMEncrypt.dh_create. notice_get and the accounts.nid.invalid path in
	 * _sendMsg both overwrite it, and mHandlerCacsDhAck reads it to derive the share key. The key
	 * is therefore derived from whichever dh_create ran last before the cacs_dh_req ack arrives.
	 */
	private int mDhMod = 0;
	public String IMEI;
	/**
	 * The most recent picture fetcher started by pic_get. It is kept so cache_clear can clear its
	 * cache; each new pic_get call replaces it.
	 */
	private McldCallGetPic mMcldCallGetPic;
	/**
	 * Serial read by recordRunnable on every run; each record call overwrites it before the loop
	 * starts or stops.
	 */
	private String mSn;
	public String mSrv;
	/**
	 * Request stored by dev_passwd_set until its ack is handled. A relogin retry of ccm_pwd_set in
	 * _sendMsg reads it to encrypt both passwords again with the new share key.
	 */
	mcld_ctx_passwd_set set_dev_ctx;
	public Application mApp = null;
	/**
	 * Device pool cleared and refilled by a successful devs_refresh, extended by dev_add and
	 * shrunk by dev_del.
	 */
	public mcld_devs mDevs = null;
	/**
	 * Three buckets that devs_refresh fills by device type: index 0 holds ipc, 1 holds box and 2
	 * holds vbox devices. toGridItemMain reads them in that order to build the grid sections.
	 */
	public List<mcld_dev>[] lists = new ArrayList[3];
	public List<mcld_dev> overdue_list = new ArrayList<mcld_dev>();
	public mcld_scenes mScenes = null;
	/**
	 * External device pool, reset and refilled only by a successful exdevs_get; exdev_del removes
	 * entries by id.
	 */
	public mcld_exdevs mExDevs = null;
	public MEncrypt mMEncrypt = null;
	/**
	 * Key passed to nid encoding. It stays null until reGet_SHARE_KEY loads it from preferences or
	 * a cacs_dh_req ack replaces it with a newly derived key, and both nid getters read it.
	 */
	public String mShareKey = null;
	/**
	 * mLid comes from the key-exchange ack and mSid from sid_session_req; getNidBaseLid encodes
	 * the first and getNidBaseSid the second.
	 */
	public Long mLid = 0L;
	public Long mSid = 0L;
	/**
	 * Sequence number that both nid getters pre-increment, so every nid built carries a new value;
	 * the first nid uses 1.
	 */
	public int mSeq = 0;
	/**
	 * Selects the local preference keys, such as share_local_key, local_user and local_pass, over
	 * the cloud ones in passwd_encrypt, reGet_SHARE_KEY and the relogin path of _sendMsg.
	 */
	public Boolean mIsLocalDev = false;
	public Boolean isLocalForShareKey = false;
	/**
	 * Flattened grid rows built by toGridItemMain: for each section a header, blank fillers to
	 * finish the header's row, then the devices padded to whole rows.
	 */
	public List<GridItemDev> Lists = new ArrayList<GridItemDev>();

	/**
	 * 导入所有全局资源文件
	 *
	 * @param application
	 */

	public mcld_agent(Application application) {
		mApp = application;
		mec = new Mec();
		// getInstance() can return null here; only then is the shared instance initialised from
		// the text of the raw resource mipc_pdef.
		mMEncrypt = MEncrypt.getInstance();
		if (mMEncrypt == null) {
			InputStream in = null;
			in = mApp.getResources().openRawResource(MResource.getRawIdByName(application, "mipc_pdef"));
			StringBuffer out = new StringBuffer();
			// Reads the resource in 4096-byte chunks until read returns -1, appending each chunk
			// as text.
			byte[] buf = new byte[4096];
			try {
				while (true) {
					int n = in.read(buf);
					if (n == -1)
						break;
					out.append(new String(buf, 0, n));
				}
			} catch (IOException e) {
				// On a read error the trace is printed and the text gathered so far is still used
				// below; the finally block closes the stream in both cases.
				e.printStackTrace();
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Initialises the shared MEncrypt from the collected text, which is empty if nothing
			// could be read.
			mMEncrypt = MEncrypt.getInstance(out.toString());
		}
		// The value is null when the preference is unset; it only serves as the fallback when a
		// ctx protocol is null.
		mDefaultProto = (String) SharedPrefsUtils.getParam(mApp, "proto");

		mDevs = new mcld_devs();
		// The buckets exist before any refresh, so toGridItemMain and dev_del can index all three
		// at any time.
		for (int i = 0; i < 3; i++) {
			lists[i] = new ArrayList<mcld_dev>();
		}
		mExDevs = new mcld_exdevs();

		mMcldCallSendMsg = new McldCallSendMsg(this);
		// Starts empty; sendMsg adds one entry per request and removes it when the request
		// finishes.
		mReloginCounts = new HashMap<Integer, Integer>();
	}

	/**
	 * 接口为找回账号账户
	 *
	 * @param ctx
	 */
	public void account_recovery(mcld_ctx_account_recovery ctx) {
		// The McldCallRecovery instance is not stored; the work starts from its constructor, which
		// receives this agent and the ctx.
		new McldCallRecovery(this, ctx);
	}

	/**
	 * 接口为注册账号
	 *
	 * @param ctx
	 */
	public void account_create(mcld_ctx_account_create ctx) {
		// As with account_recovery, the call object is created with this agent and the ctx and
		// then dropped.
		new McldCallRegist(this, ctx);
	}

	/**
	 * 激活客户端
	 *
	 * @param ctx
	 */
	public void account_active(mcld_ctx_account_active ctx) {
		// As with account_recovery, the call object is created with this agent and the ctx and
		// then dropped.
		new McldCallActiveClient(this, ctx);
	}

	/**
	 * 重置密码
	 *
	 * @param ctx
	 */
	public void account_passwd_reset(final mcld_ctx_account_passwd_reset ctx) {

		// One ret object and one Message serve both outcomes. Exactly one path sends the Message:
		// the key-exchange error path, or the ack of the password request.
		final mcld_ret_account_passwd_reset ret_passwd_reset = new mcld_ret_account_passwd_reset();

		// obtainMessage targets the caller's handler, so the result is delivered on that handler's
		// thread.
		final Message retMessage = ctx.handler.obtainMessage();
		retMessage.obj = ret_passwd_reset;

		ret_passwd_reset.ctx_id = ctx.getId();


		final Handler handleResetPasswdAck = new Handler() {
			public void handleMessage(Message msg) {
				// A cancelled request still received its ack; it is dropped here and the caller
				// hears nothing.
				if (ctx.isCancelled)
					return;
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

				((mcld_ret_account_passwd_reset) ret_passwd_reset).result = errAdjust(ret_send_msg);

				retMessage.sendToTarget();
			}
		};

		// The password reset starts with a key exchange. McldCallCacsDh reports through the
		// listener: null means the exchange succeeded, any other value is an error code.
		McldCallCacsDh cacsDh = new McldCallCacsDh(mcld_agent.this);
		cacsDh.setOnDhCompletedListener(new McldCallCacsDh.OnDhCompletedListener() {
			@Override
			public void onDhCompleted(String result) {
				if (ctx.isCancelled)
					return;
				// The request is built only after a successful exchange, so getNidBaseSid and
				// passwd_encrypt read the key state that the exchange left behind.
				if (result == null) {
					// The user name is escaped with quoteValue, both passwords go through
					// passwd_encrypt, and the nid is built from the session id.
					String msgJson = "{" + "nid:'" + getNidBaseSid() + "'" + ",user:'" + quoteValue(ctx.user) + "'" + ",old_pass:'" + passwd_encrypt(ctx.old_passwd) + "',new_pass:'" + passwd_encrypt(ctx.new_passwd) + "'}";
					sendMsg("cacs_passwd_req", msgJson, handleResetPasswdAck);
				} else {
					((mcld_ret_account_passwd_reset) ret_passwd_reset).result = result;
					// The exchange error is returned unchanged as the result, without errAdjust
					// mapping.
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

		final Message retMessage = ctx.handler.obtainMessage();
		retMessage.obj = ret_account_passwd_set;

		ret_account_passwd_set.ctx_id = ctx.getId();

		// passwd_encrypt returns null for a null password or when the stored share key is empty;
		// either case ends the call just below.
		String oldPassMd5Des = passwd_encrypt(ctx.old_passwd);
		String newPassMd5Des = passwd_encrypt(ctx.new_passwd);

		// Fails at once with accounts.pass.invalid and sends no request, so the caller still gets
		// exactly one Message.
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

		// Produces {nid:'…',old_pass:'…',new_pass:'…'}, with ", guest:1" added only when is_guest
		// is 1; any other value sends no guest field.
		StringBuilder msgJson = new StringBuilder();
		msgJson.append("{");
		msgJson.append("nid:'" + getNidBaseSid() + "'");
		msgJson.append(",old_pass:'" + oldPassMd5Des + "'");
		msgJson.append(",new_pass:'" + newPassMd5Des + "'");
		if (ctx.is_guest == 1)
			msgJson.append(", guest:1");
		msgJson.append("}");

		// Same request type as account_passwd_reset, but without the user field and without a key
		// exchange first.
		sendMsg("cacs_passwd_req", msgJson.toString(), handleSetPasswdAck);
	}

	/**
	 * 接口为登录
	 *
	 * @param ctx
	 */
	public void sign_in(mcld_ctx_sign_in ctx) {
		// Stamps the request with the current wall-clock time in ms before handing it to
		// McldCallSignIn. The relogin path in _sendMsg also comes through here and is stamped the
		// same way.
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

		// The Message gets its obj only inside the ack handler, just before it is sent.
		final Message retMessage = ctx.handler.obtainMessage();

		ret_sign_out.ctx_id = ctx.getId();

		final Handler handleSignOutAck = new Handler() {
			public void handleMessage(Message msg) {
				if (ctx.isCancelled)
					return;
				// Unlike most handlers here, the result is copied straight from the transport
				// result. An error carried only inside the JSON body is therefore not seen, and no
				// errAdjust mapping is applied.
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

				((mcld_ret_sign_out) ret_sign_out).result = ret_send_msg.result;
				retMessage.obj = ret_sign_out;
				retMessage.sendToTarget();
			}
		};

		// Only the session nid is sent.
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
		// isMD5Pwd tells passwd_encrypt that the text is an already hashed value to decode rather
		// than a plain password to hash.
		String PassMd5Des = passwd_encrypt(ctx.pass, ctx.isMD5Pwd);
		// The mobile field is always sent empty.
		String mobile = "";

		final Handler HandlerBindEmailAck = new Handler() {
			public void handleMessage(Message msg) {
				if (ctx.isCancelled)
					return;
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

				// Only the mapped result goes back; no reply fields are copied into the ret.
				ret_bind_email_set.result = errAdjust(ret_send_msg);

				JSONObject obj;
				if (ret_bind_email_set.result == null) {
					obj = (JSONObject) ret_send_msg.obj;
				}
				retMessage.obj = ret_bind_email_set;
				retMessage.sendToTarget();
			}
		};

		// Unlike most calls, the nid here is built from the login id. User, email and language are
		// escaped with quoteValue, and the p list adds a fixed spv of v1 and the package name as
		// appid.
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

		// ctx_id lets the caller match this reply to its request.
		ret_bind_email_set.ctx_id = ctx.getId();
		final Handler HandlerEmailAck = new Handler() {
			public void handleMessage(Message msg) {
				if (ctx.isCancelled)
					return;
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

				// On success the fields are read with optString and optInt, so a missing key gives
				// "" or 0, and a non-numeric mobile or active_email value gives 0.
				ret_bind_email_set.result = errAdjust(ret_send_msg);

				JSONObject obj;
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

		// Nid from the session id, the user escaped, and the same fixed p list as use_bind_email.
		String json = "{" +
				"nid:'"+getNidBaseSid()+"'"+",user:'"+quoteValue(ctx.user)+"'" +
				",p:[{n:'" + "spv" + "',v:'" + "v1" + "'}" + ",{n:'" + "appid" + "',v:'" + mApp.getPackageName() + "'}]}";
        MLog.i(json);
		// cacs_query_req is the only type that _sendMsg routes through handleSendMsgRetAck. There,
		// accounts.nid.invalid triggers a key exchange and a resend instead of a relogin.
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
				// schedule_info stays null unless the reply has an sch object; in that case the
				// caller sees a null result and no schedule.
				if (((mcld_ret_schedule_get) ret_schedule_get).result == null) {
					JSONObject jsonObject = (JSONObject) ret_send_msg.obj ;
					MLog.e("exdev", "jsonobject" + jsonObject);
					if (jsonObject != null) {
						JSONObject optschedule_info = jsonObject.optJSONObject("sch");
				 		if (optschedule_info != null) {
							mcld_schedule_info schedule_info = new mcld_schedule_info();
							// enable, degree and bit default to 0 and schedule to "" when absent,
							// as the opt getters return.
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


        // sn is escaped with quoteValue inside the single-quoted value.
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

		// Only degree and the schedule text are sent; enable and bit from schedule_info are not
		// part of the request. schedule_info must be non-null.
		sendMsg("ccm_schedule_set", "{sess:{" + "nid:'" + getNidBaseSid() + "'"+", sn:'" +quoteValue(ctx.sn)+ "'}"+",sch:{degree:" + ctx.schedule_info.degree + ",schedule:'" + quoteValue(ctx.schedule_info.schedule) + "'}}",
				handleScheduleSetAck);
		// The logged copy uses the raw sn and schedule text rather than the escaped values that
		// were sent.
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
				// The reply echoes the request's serial, so a caller with several scene requests
				// pending can tell the replies apart.
				ret_scene_set.sn=((mcld_ctx_scene_set)ctx).sn;
				retMessage.obj = ret_scene_set;
				retMessage.sendToTarget();
			}
		};
		// Builds ",scene:[…]" from the single ctx.scene; a null scene gives ",scene:[]".
		StringBuilder builder=new StringBuilder();
		builder.append(",scene:[");
		if(ctx.scene!=null){
			mcld_scene scene = ctx.scene;
			builder.append("{name:").append("'"+quoteValue(scene.name)+"'").append(", flag:").append(scene.flag);
			if(scene.scene_exdevs!=null&&scene.scene_exdevs.size()>0){
				builder.append(", dev:[");
				for(int j=0;j<scene.scene_exdevs.size();j++){
					mcld_scene_exdev scene_exdev = scene.scene_exdevs.get(j);
					// Each device entry ends with a comma that deleteCharAt removes after the
					// loop. Example: devices with ids 3 and 5 and flags 1 and 0 give
					// {id:3,flag:1},{id:5,flag:0}. Device ids are written without quotes in this
					// method.
					builder.append("{id:").append(scene_exdev.id).append(",flag:").append(scene_exdev.flag).append("},");
				}
				// Only reached when at least one device was appended, so there is always a
				// trailing comma to remove.
				builder.deleteCharAt(builder.length()-1);
				builder.append("]");
			}
			builder.append("}");
		}
		builder.append("]");
		// Log copy of the request; the text actually sent below escapes sn and select with
		// quoteValue.
		MLog.e("exdev", "msg :" + ("{sess:{"+"nid:'"+ getNidBaseSid() +"'"+", sn:'"+ ctx.sn+"'}"+", all:"+ctx.all+",info:{select:'" + ctx.select + "'"+builder.toString()+"}}"));
		// Final shape: {sess:{nid:'…', sn:'…'}, all:N, info:{select:'…', scene:[…]}}.
		sendMsg("ccm_scene_set", "{sess:{"+"nid:'"+"" + getNidBaseSid() +"'"+", sn:'"+ quoteValue(ctx.sn)+"'}"+", all:"+ctx.all+",info:{select:'" +  quoteValue(ctx.select) + "'"+builder.toString()+"}}", handleSceneSetAck);

	}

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
		// Same layout as scene_set, but for the whole ctx.scenes list. Each scene ends with "},"
		// and the last comma is dropped after the loop; an empty or null list gives ",scene:[]".
		if(ctx.scenes!=null&&ctx.scenes.size()>0){
			for(int i=0;i<ctx.scenes.size();i++){
				mcld_scene scene = ctx.scenes.get(i);
				builder.append("{name:").append("'"+quoteValue(scene.name)+"'").append(", flag:").append(scene.flag);
				 if(scene.scene_exdevs!=null&&scene.scene_exdevs.size()>0){
					 builder.append(", dev:[");
					 for(int j=0;j<scene.scene_exdevs.size();j++){
						 mcld_scene_exdev scene_exdev = scene.scene_exdevs.get(j);
						 // Device ids are written in single quotes in this method.
						 builder.append("{id:'").append(scene_exdev.id).append("',flag:").append(scene_exdev.flag).append("},");
					 }
					 builder.deleteCharAt(builder.length()-1);
					 builder.append("]");
				 }
				builder.append("},");
			}
			// Removes the comma after the last scene; it runs only when at least one scene was
			// appended.
			builder.deleteCharAt(builder.length()-1);
		}
		builder.append("]");
		sendMsg("ccm_scene_set", "{sess:{"+ "nid:'" + getNidBaseSid() + "'"+", sn:'" + quoteValue(ctx.sn)+ "'}"+", all:"+ctx.all+",info:{select:'" +  quoteValue(ctx.select) + "'"+builder.toString()+"}}", handleSceneSetAck);

	}

	/**
	 * Escapes a value for a single-quoted JSON-like literal or script argument. Backslashes are
	 * doubled first, then quotes are escaped, so the backslash added for a quote is not doubled
	 * again. Example: it's becomes it\'s and a\b becomes a\\b. A null value becomes the text
	 * "null".
	 */
	public static String quoteValue(Object value) {
		String s = String.valueOf(value);
		return s.replace("\\", "\\\\").replace("'", "\\'");
	}
	
	/**
	 * 获取情景列表
	 * @param ctx 获取情景列表 的请求上下文
	 */
	public void scene_get(final mcld_ctx_scene_get ctx){
		
		final mcld_ret_scene_get ret_scene_get = new mcld_ret_scene_get();
		final Message retMessage = ctx.handler.obtainMessage();
		ret_scene_get.ctx_id = ctx.getId();
		
		Handler handleSceneGetAck = new Handler() { // 处理获取情景列表的ACK
			@Override
			public void handleMessage(Message msg) {
				// Cancellation is checked around the whole body instead of by an early return; a
				// cancelled request posts nothing.
				if (!ctx.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
					ret_scene_get.result = errAdjust(ret_send_msg);
					MLog.e("exdev", "ret_scene_get.result :"+ret_scene_get.result);
					if(ret_scene_get.result == null)
					{
						JSONObject jsonObject=(JSONObject)ret_send_msg.obj;
						MLog.e("exdev", "jsonobject"+jsonObject);
						if(null != jsonObject)
						{
							JSONObject scene_info=jsonObject.optJSONObject("info");
							// now is set only when the key exists, so an absent key leaves the
							// ret's default.
							if (jsonObject.has("now")) {
								ret_scene_get.now = jsonObject.optString("now");
							}
							
							// A successful body must contain info; select and the scene list are
							// read from it.
							ret_scene_get.select = scene_info.optString("select");
							MLog.e("exdev","select is"+ret_scene_get.select);
							JSONArray scenes=scene_info.optJSONArray("scene");
							if (null != scenes) {
								
								// The list is created only when a scene array is present;
								// otherwise scenes keeps its default.
								ret_scene_get.scenes = new ArrayList<mcld_scene>();
								for (int i = 0; i < scenes.length(); i++) {
									JSONObject optscene=scenes.optJSONObject(i);
									mcld_scene scene = new mcld_scene();
									scene.name = optscene.optString("name");
									scene.flag = optscene.optInt("flag");
									JSONArray json=optscene.optJSONArray("dev");
									// Every scene gets a device list, which stays empty when the
									// "dev" array is missing.
									scene.scene_exdevs = new ArrayList<mcld_scene_exdev>();
									if(null != json){
											for(int j=0;j<json.length();j++){
												mcld_scene_exdev scene_exdev = new mcld_scene_exdev();
												scene_exdev.id = json.optJSONObject(j).optString("id");
												scene_exdev.flag = json.optJSONObject(j).optInt("flag");
												// The device name is read from the "nick" key.
												scene_exdev.name = json.optJSONObject(j).optString("nick");
												scene_exdev.type = json.optJSONObject(j).optInt("type");
												scene_exdev.key = json.optJSONObject(j).optInt("key");
												// add(j, …) with j equal to the current size
												// appends, so the list keeps the order of the reply.
												scene.scene_exdevs.add(j, scene_exdev);
											}
										}
									ret_scene_get.scenes.add(i, scene);
								}
							}
						}
					}
					retMessage.obj = (Object) ret_scene_get;
					retMessage.sendToTarget();
				}
			}
		};
		// sn is inserted without escaping.
		sendMsg("ccm_scene_get", "{sess:{nid:'" + getNidBaseSid() + "', sn:'"
				+ ctx.sn + "'}}", handleSceneGetAck);
		MLog.e("exdev", "{sess:{nid:'" + getNidBaseSid() + "', sn:'"
				+ ctx.sn + "'}}");
	}

	/**
	 * 发现外部设备（双向/单向红外）
	 * @param ctx 发现外部设备（双向/单向红外） 的请求上下文
	 */
	public void exdevs_discover(final mcld_ctx_exdev_discover ctx){
		final mcld_ret_exdev_discover ret_exdev_discover = new mcld_ret_exdev_discover();
		final Message retMessage = ctx.handler.obtainMessage();
		ret_exdev_discover.ctx_id = ctx.getId();
		Handler handleExdevDiscoverAck = new Handler() { // 处理发现外部设备（双向/单向红外）的ACK
			@Override
			public void handleMessage(Message msg) {
				if (!ctx.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
					ret_exdev_discover.result = errAdjust(ret_send_msg);
					retMessage.obj = (Object) ret_exdev_discover;
					retMessage.sendToTarget();
				}
			}
		};
		// flag and timeout are passed through as numbers; only the ack result comes back.
		sendMsg("ccm_exdev_discover", "{sess:{nid:'" + getNidBaseSid()+ "', sn:'"
				+ ctx.sn + "'}, flag:"+ctx.flag+",timeout:"+ctx.timeout+"}", handleExdevDiscoverAck);
	}
	
	/**
	 * 获取外部设备（遥控等）列表
	 * @param ctx 获取外部设备（遥控等）列表 的请求上下文
	 */
	public void exdevs_get(final mcld_ctx_exdevs_get ctx){
		
		final mcld_ret_exdevs_get ret_exdevs_get = new mcld_ret_exdevs_get();
		final Message retMessage = ctx.handler.obtainMessage();
		ret_exdevs_get.ctx_id = ctx.getId();
		Handler handleExDevRefreshAck = new Handler() {// 处理获取外部设备列表的ACK，并刷新外部设备池
			@Override
			public void handleMessage(Message msg) {
				if (!ctx.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
					ret_exdevs_get.result = errAdjust(ret_send_msg);
					MLog.e("exdev", "ret.result："+ret_exdevs_get.result);
					if(ret_exdevs_get.result == null)
					{
						// The pool is reset only after a successful ack, so an error reply keeps
						// the previous devices. The reset happens before the body is checked, so a
						// success without a devs array leaves the pool empty.
						mExDevs.reset();
						JSONObject jsonObject=(JSONObject)ret_send_msg.obj;
						
						if(null != jsonObject)
						{
							// The total count is read and discarded; the pool size follows the
							// devs array.
							jsonObject.optInt("total");
							JSONArray devs=jsonObject.optJSONArray("devs");
							if (null != devs) {
								MLog.e("exdev", "length is" + devs.length());
								mcld_exdev exDev = null;
								for (int i = 0; i < devs.length(); i++) {
									JSONObject optDev = devs.optJSONObject(i);
									exDev = new mcld_exdev();
									exDev.id = optDev.optString("id");
									// The nick value is stored in both nick and name.
									exDev.nick = optDev.optString("nick");
									exDev.model = optDev.optInt("model");
									exDev.name =optDev.optString("nick");
									exDev.status = optDev.optInt("stat");
									exDev.type = optDev.optInt("type");
									exDev.recordtime = optDev.optInt("rtime");
									exDev.key = optDev.optInt("key");
									// flag becomes an int array sized to the reply. If reading an
									// element throws JSONException, the trace is printed and the
									// remaining elements stay 0.
									if(optDev.has("flag")){
										try {
											JSONArray flagJsonArray = optDev.getJSONArray("flag");
											exDev.flag  = new int[flagJsonArray.length()];
											for(int j=0;j<flagJsonArray.length();j++) {
												exDev.flag[j] = flagJsonArray.getInt(j);
											}
										}catch (JSONException e1) {
											e1.printStackTrace();
										}
									}
									// Humiture limits come from the device's own hdc object.
									// Current readings come from a top-level hdc object when the
									// reply has one, otherwise from the device's. Example: a
									// top-level hdc {temperature:21} with a device hdc
									// {temperature:19,tmax:30} gives temperature_value 21 and
									// temperature_max 30.
									if(optDev.has("hdc")){
										mcld_humiture_info hdc = new mcld_humiture_info();
										JSONObject optHdc = optDev.optJSONObject("hdc");
										hdc.temperature_unit=optHdc.optInt("unit");
										hdc.temperature_max = optHdc.optInt("tmax");
										hdc.temperature_min = optHdc.optInt("tmin");
										hdc.humidity_max = optHdc.optInt("hmax");
										hdc.humidity_min = optHdc.optInt("hmin");
										JSONObject optTemp = jsonObject.optJSONObject("hdc");
										if (optTemp == null)
											optTemp = optHdc;
										hdc.temperature_value = optTemp.optInt("temperature");
										hdc.humidity_value = optTemp.optInt("humidity");
										exDev.humiture_info = hdc;
									}
									mExDevs.add(exDev);
								}
							}
						}
					}
					retMessage.obj = (Object) ret_exdevs_get;
					retMessage.sendToTarget();
				}
			}
		};
		// start and counts page the list, while id and flag are passed to the device as given.
		sendMsg("ccm_exdev_get", "{sess:{nid:'" + getNidBaseSid()+ "', sn:'"
				+ ctx.sn + "'}, flag:"+ctx.flag+",id:'"+ctx.id+"',start:"+ctx.start+",counts:"+ctx.counts+"}", handleExDevRefreshAck);
	}

	/**
	 * 查询是否有资格试用云存储，结果保存在isShowVboxTry中。
	 * @param ctx 查询云存储试用资格 的请求上下文
	 */
	public void vbox_try(final mcld_ctx_vbox_try ctx){
		
		// No ctx_id and no reply Message: the only effect is on isShowVboxTry, and cancellation is
		// not checked.
		final mcld_ret_vbox_try ret_vbox_try = new mcld_ret_vbox_try();
		
		Handler handlerVboxTry = new Handler() { // 处理查询试用资格的ACK
			@Override
			public void handleMessage(Message msg) {
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				ret_vbox_try.result = errAdjust(ret_send_msg);
				JSONObject jsonObject=(JSONObject)ret_send_msg.obj;
				MLog.e("vbox_try", "jsonobject is:"+jsonObject);
				// Without a JSON body the flag keeps its previous value.
				if (null != jsonObject) {
					String result = jsonObject.optString("result");
					isShowVboxTry = "Have qualification".equals(result) ? true : false; // 判断是否有试用资格
				}
				
			}
		};
		
		// nid, user, flag and pass are inserted without quotes.
		sendMsg("cmall_apply_cloud_stor_req", "{nid:" + getNidBaseSid()+ ", " +"user:"+ctx.user+", flag:"+ctx.flag+", pass:"+ctx.pass+"}", handlerVboxTry);
	}
	
	public void vbox_stock_get(final mcld_ctx_stock_get ctx){
		// ctx_id is not set and cancellation is not checked, so the Message is always sent.
		final mcld_ret_stock_get ret_stock_get = new mcld_ret_stock_get();
		final Message retMessage = ctx.handler.obtainMessage();
		
		Handler handlerVboxTry = new Handler() { // 处理获取库存的ACK
			@Override
			public void handleMessage(Message msg) {
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				ret_stock_get.result = errAdjust(ret_send_msg);
				JSONObject jsonObject=(JSONObject)ret_send_msg.obj;
				MLog.e("vbox stock", "jsonobject is:"+jsonObject);
				// Reads stock_total[0].stocks[0].mall_num and parses its string form as an int, so
				// both 12 and "12" give 12.
				if (null != jsonObject && ret_stock_get.result == null) {
					JSONArray jsonArray = jsonObject.optJSONArray("stock_total");
					JSONArray jsonArray1 = jsonArray.optJSONObject(0).optJSONArray("stocks");
					
					JSONObject jsonObject2 = jsonArray1.optJSONObject(0);
					ret_stock_get.stock_num = Integer.parseInt(jsonObject2.opt("mall_num").toString());
				}
				retMessage.obj = ret_stock_get;
				retMessage.sendToTarget();
				
			}
		};
		
		// model_key names the item whose stock is requested.
		sendMsg("cmall_get_stock_req", "{nid:'" + getNidBaseSid()+ "', flag:"+ctx.flag+", model_key:'"+ctx.model_key+"'}", handlerVboxTry);//得到当前库存数
	
	}
	
	public void cloud_get(final mcld_ctx_cloud ctx){
		final mcld_ret_cloud ret_cloud = new mcld_ret_cloud();
		final Message retMessage = ctx.handler.obtainMessage();
		ret_cloud.ctx_id = ctx.getId();
		// The request's dev is echoed back so the caller can match the reply to the device it
		// asked about.
		ret_cloud.dev = ctx.dev;
		
		Handler handlerCloudGet = new Handler() { // 处理获取云存储信息的ACK
			@Override
			public void handleMessage(Message msg) {
				if (!ctx.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
					ret_cloud.result = errAdjust(ret_send_msg);
					if(ret_cloud.result == null){
						// getJSONObject throws when "cloud" is missing; the JSONException is
						// logged, and the result stays null with clid unset.
						try {
							JSONObject jsonObject=(JSONObject)ret_send_msg.obj;
							JSONObject cloud = jsonObject.getJSONObject("cloud");
							ret_cloud.clid = cloud.optString("clid");
						} catch (JSONException e) {
							MLog.e(e.getMessage());
						}
					}
					retMessage.obj = ret_cloud;
					retMessage.sendToTarget();
				}
			}
		};
		// sn is written without quotes.
		sendMsg("ccm_cloud_get", "{sess:{nid:'" + getNidBaseSid()+ "',"+"sn:"+ctx.sn+"}}", handlerCloudGet);
	}
	
	public void cloud_bind_dev(final mcld_ctx_cloud_bind_dev ctx){
		final mcld_ret_cloud_bind_dev ret_cloud_bind_dev = new mcld_ret_cloud_bind_dev();
		final Message retMessage = ctx.handler.obtainMessage();
		ret_cloud_bind_dev.ctx_id = ctx.getId();
		// clid in the result is the request's sn, the same value sent below as both sn and
		// vbox_sn.
		ret_cloud_bind_dev.clid = ctx.sn;
		ret_cloud_bind_dev.dev_id = ctx.dev_id;
		
		Handler handlerCloudBindDev = new Handler() { // 处理绑定设备到云存储的ACK
			@Override
			public void handleMessage(Message msg) {
				if (!ctx.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
					ret_cloud_bind_dev.result = errAdjust(ret_send_msg);
					if(ret_cloud_bind_dev.result == null){
						JSONObject jsonObject=(JSONObject)ret_send_msg.obj;
						// The token is read from "write_token" and is "" when absent.
						ret_cloud_bind_dev.token = jsonObject.optString("write_token");
					}
					retMessage.obj = ret_cloud_bind_dev;
					retMessage.sendToTarget();
				}
			}
		};
		// flag is fixed at 1.
		sendMsg("csmc_bind_dev_req", "{nid:'" + getNidBaseSid()+"',"+"sn:"+ctx.sn+",flag:1,vbox_sn:"+ctx.sn+",dev_id:"+ctx.dev_id+",user:"+ctx.user+"}", handlerCloudBindDev);
	}
	
	public void cloud_set(final mcld_ctx_cloud_set ctx){
		final mcld_ret_cloud_set ret_cloud_set = new mcld_ret_cloud_set();
		final Message retMessage = ctx.handler.obtainMessage();
		ret_cloud_set.ctx_id = ctx.getId();
		
		Handler handlerCloudSet = new Handler() { // 处理设置云存储的ACK
			@Override
			public void handleMessage(Message msg) {
				if (!ctx.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
					ret_cloud_set.result = errAdjust(ret_send_msg);
					retMessage.obj = (Object)ret_cloud_set;
					retMessage.sendToTarget();
				}
			}
		};
		// disable_scene is included only when it is exactly "1"; otherwise the shorter form is
		// sent. Both forms send enable:0, the clid, the token as passwd, and dev_id as the session
		// serial.
		if(!TextUtils.isEmpty(ctx.disable_scene) && ("1").equals(ctx.disable_scene))
			sendMsg("ccm_cloud_set", "{sess:{nid:'" + getNidBaseSid()+"',"+"sn:"+ctx.dev_id+"},cloud:{enable:0,disable_scene:"+ctx.disable_scene+","+"clid:"+ctx.clid+","+"passwd:"+ctx.token+"}}", handlerCloudSet);
		else
			sendMsg("ccm_cloud_set", "{sess:{nid:'" + getNidBaseSid()+"',"+"sn:"+ctx.dev_id+"},cloud:{enable:0,"+"clid:"+ctx.clid+","+"passwd:"+ctx.token+"}}", handlerCloudSet);
	}
	
	public void vbox_info_get(final mcld_ctx_vbox_info_get ctx){
		final mcld_ret_vbox_info_get ret_vbox_info_get = new mcld_ret_vbox_info_get();
		final Message retMessage = ctx.handler.obtainMessage();
		ret_vbox_info_get.ctx_id = ctx.getId();
		
		Handler handlerVboxInfoGet = new Handler() { // 处理获取vbox信息的ACK
			@Override
			public void handleMessage(Message msg) {
				if (!ctx.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
					ret_vbox_info_get.result = errAdjust(ret_send_msg);
					if(ret_vbox_info_get.result == null){
						try {
							JSONObject jsonObject=(JSONObject)ret_send_msg.obj;
							// getJSONObject throws when vbox_info is missing; the exception is
							// logged and the reply reports success with empty fields.
							JSONObject vbox_info = jsonObject.getJSONObject("vbox_info");
							ret_vbox_info_get.user = vbox_info.optString("user");
							ret_vbox_info_get.dev_bind = vbox_info.optString("dev_bind");
							// The vbox serial is read from the "sn" key inside vbox_info.
							ret_vbox_info_get.vbox_sn = vbox_info.optString("sn");
						} catch (JSONException e) {
							MLog.e(e.getMessage());
						}
					}
					retMessage.obj = ret_vbox_info_get;
					retMessage.sendToTarget();
				}
			}
		};
		// vbox_sn is inserted without quotes.
		sendMsg("csmc_get_vbox_info_req", "{nid:'" + getNidBaseSid()+"'"+","+"vbox_sn:"+ctx.sn+"}", handlerVboxInfoGet);
	}

	public void devs_refresh(final mcld_ctx_devs_refresh ctx) {
		final mcld_ret_devs_refresh ret_devs_refresh = new mcld_ret_devs_refresh();
		final Message retMessage = ctx.handler.obtainMessage();
		ret_devs_refresh.ctx_id = ctx.getId();
		Handler handleDevRefreshAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A cancelled refresh drops its ack and leaves every pool untouched.
				if (ctx.isCancelled)
					return;
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				ret_devs_refresh.result = errAdjust(ret_send_msg);
				// On any error the pools, buckets and grid keep their previous contents.
				if (ret_devs_refresh.result == null) {

					// reset devs
					mDevs.reset();

					// All three buckets and the grid are cleared together with mDevs, so no device
					// from an earlier refresh survives a successful one.
					for (List<mcld_dev> list : lists) {
						list.clear();
					}

					Lists.clear();

					JSONObject jsonobject = (JSONObject) ret_send_msg.obj;

					MLog.e("exdev", "jsonobject is:" + jsonobject);
					if (jsonobject != null) {
						final JSONArray devs = jsonobject.optJSONArray("devs");
						if (devs != null) {
							int devnum = devs.length();
							for (int i = 0; i < devnum; ++i) {
								final JSONObject optDev = devs.optJSONObject(i);
								// Entries in the array that are not objects are skipped.
								if (optDev != null) {
									mcld_dev dev = new mcld_dev();
									dev.sn = optDev.optString("sn");
									dev.model = optDev.optString("model");
									dev.name = optDev.optString("nick");
									dev.mfc = optDev.optString("mfc");
									dev.ver = optDev.optString("img_ver");
									dev.status = optDev.optString("stat");
									dev.type = optDev.optString("type");
									// The public address comes from the "addr" key.
									dev.pub_ip = optDev.optString("addr");
									dev.alert = optDev.optString("alert");
									dev.authority = optDev.optString("authority");
									// The p array holds {n,v} pairs, flattened into a map. For
									// most properties a "dc."-prefixed key wins over the
									// "s."-prefixed or bare key, and a default applies when
									// neither exists.
									if (optDev.has("p")) {
										JSONArray param = optDev.optJSONArray("p");
										Map<String, String> pMap = new HashMap<String, String>();
										for (int k = 0; k < param.length(); k++) {
											JSONObject kv = param.optJSONObject(k);
											pMap.put(kv.optString("n"), kv.optString("v"));
										}
										// Example: dc.maxid=120 with s.maxid=100 gives 120, only
										// s.maxid=100 gives 100, neither gives -1. Present values
										// must be integer text, since Integer.parseInt reads them.
										dev.msg_id_max  = pMap.containsKey("dc.maxid") ? Integer.parseInt(pMap.get("dc.maxid")) :
										(pMap.containsKey("s.maxid") ? Integer.parseInt(pMap.get("s.maxid")) : -1);
										dev.msg_id_min  = pMap.containsKey("dc.minid") ? Integer.parseInt(pMap.get("dc.minid")) :
										(pMap.containsKey("s.minid") ? Integer.parseInt(pMap.get("s.minid")) : -1);
										dev.noio        = pMap.containsKey("dc.noio")   ? Integer.parseInt(pMap.get("dc.noio"))   :
										(pMap.containsKey("s.noio")   ? Integer.parseInt(pMap.get("s.noio")) : -1);
										// No default here: when neither key exists the status is
										// null.
										dev.sd_status   = pMap.containsKey("dc.sdcard") ? pMap.get("dc.sdcard") : pMap.get("s.sdcard");
										// end and start fall back to the bare keys rather than
										// s.-prefixed ones, and default to 0.
										dev.end         = pMap.containsKey("dc.end")    ? Long.parseLong(pMap.get("dc.end")) :
										(pMap.containsKey("end")    ? Long.parseLong(pMap.get("end")) : 0);
										dev.start       = pMap.containsKey("dc.start")  ? Long.parseLong(pMap.get("dc.start")) :
										(pMap.containsKey("start")  ? Long.parseLong(pMap.get("start")) : 0);
										dev.wifi_status = pMap.containsKey("dc.wifs")   ? pMap.get("dc.wifs") : pMap.get("s.wifs");
										dev.eth_status  = pMap.containsKey("dc.eifs")   ? pMap.get("dc.eifs") : pMap.get("s.eifs");
										dev.exsw_status = pMap.containsKey("dc.exsw")   ? pMap.get("dc.exsw") : pMap.get("s.exsw");
										dev.spv_version =   pMap.containsKey("dc.spv") ?pMap.get("dc.spv"):pMap.get("s.spv");
										dev.isUbxCam = pMap.containsKey("dc.ubx") ? pMap.get("dc.ubx"):pMap.get("s.ubx");
										 // When p is present this replaces the alert read from the
										 // top-level field, and becomes null if neither dc.alert
										 // nor s.alert exists.
										 dev.alert = pMap.containsKey("dc.alert") ? pMap.get("dc.alert"):pMap.get("s.alert");
										 dev.pixel = pMap.containsKey("dc.p0") ? pMap.get("dc.p0"):pMap.get("p0");
										 dev.hasexdev = pMap.containsKey("dc.oscene") ? Integer.parseInt( pMap.get("dc.oscene")):(pMap.containsKey("s.oscene")?Integer.parseInt(pMap.get("s.oscene")):-1);
										 dev.rffreq =pMap.containsKey("dc.rffreq") ?pMap.get("dc.rffreq"):pMap.get("s.rffreq");
										 dev.scene = pMap.containsKey("dc.scene") ? pMap.get("dc.scene"):(pMap.containsKey("s.scene")?pMap.get("s.scene"):null);
										 dev.bindDev = pMap.containsKey("dc.dev_bind") ? pMap.get("dc.dev_bind"):(pMap.containsKey("dev_bind")?pMap.get("dev_bind"):null);
										 // A missing key counts as "0". Example: dc.eye absent and
										 // s.eye "1" make it true; eye "0" with no fisheye key
										 // leaves it false.
										 dev.isFHeye = !"0".equals((pMap.containsKey("dc.eye")?pMap.get("dc.eye"):(pMap.containsKey("s.eye")?pMap.get("s.eye"):"0")))
											|| !"0".equals((pMap.containsKey("dc.fisheye")?pMap.get("dc.fisheye"):(pMap.containsKey("s.fisheye")?pMap.get("s.fisheye"):"0")));
										 dev.isWhiteLight = !"0".equals((pMap.containsKey("dc.white_light")?pMap.get("dc.white_light"):(pMap.containsKey("s.white_light")?pMap.get("s.white_light"):"0")));
										 dev.cloud_storage = !"0".equals((pMap.containsKey("dc.cloud")?pMap.get("dc.cloud"):(pMap.containsKey("s.cloud")?pMap.get("s.cloud"):"0")));
									// Only s.dome is consulted, defaulting to "0".
									dev.dome = (pMap.containsKey("s.dome") ? pMap.get("s.dome") : "0");
									dev.s_ratio = pMap.containsKey("dc.ratio")  ? Integer.parseInt(pMap.get("dc.ratio")) :
											(pMap.containsKey("s.ratio")  ? Integer.parseInt(pMap.get("s.ratio")): 0);
									dev.onset = pMap.containsKey("dc.onset")  ? pMap.get("dc.onset") :
											(pMap.containsKey("s.onset")  ? pMap.get("s.onset"): "0");
									// Only the dc. key is read; when it is absent the value is
									// null.
									dev.modelExtra = pMap.containsKey("dc.model") ? pMap.get("dc.model"):null;
									// dc.devtype replaces the type, and the type decides which
									// bucket the device goes into just below.
									if (pMap.containsKey("dc.devtype")) {
										dev.type = pMap.get("dc.devtype");
									}

									}

									// The type comparison ignores case. Devices of any other type
									// go into mDevs but into no bucket, so they never appear in
									// the grid.
									if("ipc".equalsIgnoreCase(dev.type))
									{
										lists[0].add(dev);

									}else if("box".equalsIgnoreCase(dev.type))
									{
										lists[1].add(dev);
									}else if("vbox".equalsIgnoreCase(dev.type))
									{
										lists[2].add(dev);
									}

									mDevs.add(dev);
								}
							}
						}

						// Rebuilds the grid from the refilled buckets; this is skipped when the
						// reply had no body.
						toGridItemMain();
					}
				}
				retMessage.obj = ret_devs_refresh;
				// An IllegalStateException raised while sending is logged instead of escaping the
				// handler.
				try {
					retMessage.sendToTarget();
				} catch (IllegalStateException ignored) {
					MLog.e(ignored.getMessage());
				}

			}
		};
		// Requests one page of at most 512 devices, starting at index 0.
		sendMsg("ccm_devs_get",
				"{sess:{nid:'" + getNidBaseSid() + "'}, start:0, counts:512}",
				handleDevRefreshAck);
	}
	public void toGridItemMain(){
		// Always starts from an empty grid.
		Lists.clear();
		// The resource text "true" hides the cloud storage section; any other value, or the
		// default "false", keeps it.
		boolean mUnsupportCloudstorage = "true".equals(MResource.getStringValueByName(mApp,"mcs_unspport_cloudstorage", "false"));
		if(lists[0].size() > 0) {
			// Section header followed by num-1 blank items, so the header fills a whole row.
			// Example: with num_columns 3 the header and two blanks make up the first row.
			GridItemDev camera = new GridItemDev(MResource.getStringValueByName(mApp, "mcs_camera"));
			Lists.add(camera);
			int num = (int) SharedPrefsUtils.getParam(mApp,"num_columns");
			for (int i = 0; i < num - 1; i++) {
				GridItemDev nullItem = new GridItemDev("");
				Lists.add(nullItem);
			}
			addItem(lists[0]);
		}
		// Box section, built the same way as the camera section.
		if(lists[1].size() > 0)
		{
			GridItemDev cloud_box = new GridItemDev(MResource.getStringValueByName(mApp,"mcs_cloud_box"));
			Lists.add(cloud_box);
			int num = (int) SharedPrefsUtils.getParam(mApp,"num_columns");
			for (int i = 0; i < num - 1; i++)
			{
				GridItemDev nullItem = new GridItemDev("");
				Lists.add(nullItem);
			}
			addItem(lists[1]);
		}
		// The vbox section also requires AgentUtils.f_cld to equal "1" and cloud storage not to be
		// hidden by the resource.
		if(lists[2].size() > 0 &&"1".equals(AgentUtils.f_cld)&& !mUnsupportCloudstorage)
		{
			GridItemDev cloud_storage = new GridItemDev(MResource.getStringValueByName(mApp,"mcs_cloud_storage"));
			Lists.add(cloud_storage);
			int num = (int) SharedPrefsUtils.getParam(mApp, "num_columns");
			for (int i = 0; i < num-1; i++)
			{
				GridItemDev nullItem = new GridItemDev("");
				Lists.add(nullItem);
			}
			addItem(lists[2]);
		}
	}
	/**
	 * Appends one item per device, then blank items until the last row is full. num_columns must
	 * be nonzero, since size%num divides by it.
	 */
	public void addItem(List<mcld_dev> List1){
		int size = List1.size();
		int num = (int) SharedPrefsUtils.getParam(mApp,"num_columns");
		int number;
		// A list that already fills whole rows gets no padding.
		if(size%num == 0)
		{
			for (mcld_dev dev : List1) {
				GridItemDev item = new GridItemDev(dev);
				Lists.add(item);
		}
			return;
		}else
		{
			for (mcld_dev dev : List1) {
				GridItemDev item_dev = new GridItemDev(dev);
				Lists.add(item_dev);
			}
			// Both branches give num minus size%num, because size%num equals size when size is
			// below num. Example: num 4 and size 6 give 2 blanks; num 4 and size 3 give 1.
			if(size<num) {
				number = (num - size);
			}else{

				number = (num-size%num);
			}
			// pad the last row with empty cells
			for (int i = 0; i <= number - 1; i++) {
				// Row padding uses the no-argument constructor, while the fillers after a section
				// header use GridItemDev("").
				GridItemDev nullItem = new GridItemDev();
				Lists.add(nullItem);
			}
			return;
		}
	}

	public void forget_password(final mcld_ctx_forget_password ctx) {
		new McldCallForgetPassword(this, ctx);

	}

	public void notice_get(final mcld_ctx_notice_get ctx) {
		// No ctx_id is set on this ret.
		final mcld_ret_notice ret_notice = new mcld_ret_notice();
		final Message retMessage = ctx.handler.obtainMessage();
		Handler handleNoticeAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (ctx.isCancelled)
					return;
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				ret_notice.result = errAdjust(ret_send_msg);
				MLog.e("ret_notice.result", ret_notice.result);
				if (ret_notice.result == null) {
					JSONObject jsonobject = (JSONObject) ret_send_msg.obj;
					if (jsonobject != null) {
						ret_notice.total = jsonobject.optInt("total");
						ret_notice.start = jsonobject.optString("start");
						// Notices are built only when total is positive and an item array exists;
						// otherwise notices keeps its default.
						if (ret_notice.total > 0) {
							JSONArray item = jsonobject.optJSONArray("item");
							if (item != null) {
								ret_notice.notices = new mcld_notice[item.length()];
								for (int k = 0; k < item.length(); k++) {
									mcld_notice itemDetail = new mcld_notice();
									JSONObject object = item.optJSONObject(k);
									// The notice id comes from the "key" field.
									itemDetail.id = object.optString("key");
									itemDetail.url = object.optString("url");
									itemDetail.action = object.optString("action");
									itemDetail.noticeTime = object.optInt("time");
									itemDetail.num = object.optString("num");
									ret_notice.notices[k] = itemDetail;

								}
							}
						}
					}
				}

				retMessage.obj = ret_notice;
				retMessage.sendToTarget();
			}
		};
		// A fresh key pair with fixed parameters. It overwrites mDhMod, which the nid-invalid path
		// in _sendMsg also uses, so a cacs_dh_req ack handled after this call derives its key from
		// this handle.
		mDhMod = mMEncrypt.dh_create("791658605174853458830696113306796803", "5");
		String key_a2b = mMEncrypt.dh_get_public_key(mDhMod);
		// The share key is computed locally against a fixed peer value and is used only to encrypt
		// the context blob below.
		String share_key = mMEncrypt.dh_get_share_key(mDhMod, "310105909413485164588026905566175959");
		String time = AgentUtils.getCurrentSystemTime();
		// Short name of the current zone in its standard-time form, appended to the time text.
		String timeZone = AgentUtils.getCurrentTimeZone().getDisplayName(false, java.util.TimeZone.SHORT);
		String loginId = AgentUtils.getAppName(mApp);
		String localMac = "";
		String localHostIp = "";
		localMac = AgentUtils.getLocalMac(mApp);
		localHostIp = AgentUtils.getLocalHostIp();
		PackageManager mPackageManager = mApp.getPackageManager();
		PackageInfo mPackageInfo = null;
		try {
			// A missing package only prints a trace and leaves mPackageInfo null.
			mPackageInfo = mPackageManager.getPackageInfo(mApp.getPackageName(), 1);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Client context: time with zone, OS release, CPU ABI, model, brand, app id and version,
		// build time, local MAC and IP, and the user, with string values in double quotes.
		String json_buf = "{" + "time:\"" + time + timeZone + "\"," + "sys:{name:\"\","
				+ "ver:\"" + android.os.Build.VERSION.RELEASE + "\"},"
				+ "dev:{arch:\"" + android.os.Build.CPU_ABI + "\"," + "model:\"" + android.os.Build.MODEL + "\","
				+ "name:\"" + android.os.Build.BRAND + "\"},"
				+ "app:{name:\"\","
				+ "id:\"" + loginId + "\","
				+ "ver:\"" + mPackageInfo.versionName + "\","
				+ "build:\"" + android.os.Build.TIME + "\"},"
				+ "net:{mac:\"" + localMac + "\"," + "ip:\"" + localHostIp + "\"},"
				+ "user:\"" + ctx.user + "\","
				+ "appid:\"" + loginId + "\"}";
		// Encrypted by mdes_enc with the bytes of the share key, then Base64-encoded into a data:
		// URI with an octet-stream type.
		byte[] json_uctx = mMEncrypt.mdes_enc(json_buf.getBytes(), share_key.getBytes());
		String uctx = "data:application/octet-stream;base64," + Base64.encodeToString(json_uctx, Base64.DEFAULT);
		// Requests the first 6 notices. The p list carries the encrypted context together with the
		// root, prime and public key of the key pair made above.
		sendMsg("cpns_get_req",
				"{start:0," + " counts:6,"
						+ "p:[{n:uctx,v:'" + uctx + "'}," + "{n:root,v:'" + 5 + "'},"
						+ "{n:prime,v:'" + "791658605174853458830696113306796803" + "'},"
						+ "{n:pubk,v:'" + key_a2b + "'}]}"
				, handleNoticeAck);
	}
	public void play(final mcld_ctx_play ctx, VideoCallback videoCallback) {
		final mcld_ret_play ret_play = new mcld_ret_play();
		// ctx.handler is optional here. Without it only the VideoCallback hears of a success, and
		// a failure is not reported to anyone.
		Message playRetMessage = null;
		if (ctx.handler != null) {
			playRetMessage = ctx.handler.obtainMessage();
		}
		final Message retMessage = playRetMessage;
		ret_play.ctx_id = ctx.getId();
		Handler handlePlayAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (ctx.isCancelled) {
					return;
				}
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				ret_play.result = errAdjust(ret_send_msg);
				if (ret_play.result == null) {
					// Success and failure counts are kept in preferences.
					SharedPrefsUtils.setParamAddOne(mApp,"play_succ_time");
					JSONObject jsonobject = (JSONObject) ret_send_msg.obj;
					// On success the stream address is read from uri.url.
					final JSONObject uri = jsonobject.optJSONObject("uri");
					ret_play.url = uri.optString("url");
					ret_play.sn = ctx.sn ;
					// The callback runs on this handler's thread before the caller's Message is
					// sent.
					if (videoCallback != null) {
						videoCallback.VideoLoaded(ret_play.sn, ret_play.url);
					}
				} else {
					SharedPrefsUtils.setParamAddOne(mApp,"play_fail_time");
				}

				if (ctx.handler != null) {
					ret_play.sn = ctx.sn;
					retMessage.obj = ret_play;
					retMessage.sendToTarget();
				}

			}
		};
		MLog.e("callback", "play " + ctx.sn);

		// A null ctx protocol falls back to mDefaultProto.
		String proto = ctx.protocol == null ? mDefaultProto : ctx.protocol;
		// Requests an RTP unicast stream; the token is passed through AgentUtils.getToken first.
		sendMsg("ccm_play", "{sess:{nid:'" + getNidBaseSid()
				+ "', sn:'" + ctx.sn + "'}, setup:{stream:'RTP_Unicast',"
				+ " trans:{proto:'" + proto + "'}}, token:'"
				+ AgentUtils.getToken(ctx.token) + "'}", handlePlayAck);
	}

	public void pushtalk(final mcld_ctx_pushtalk ctx) {
		final mcld_ret_pushtalk ret_pushtalk = new mcld_ret_pushtalk();
		// No ctx_id is set on this ret.
		final Message retMessage = ctx.handler.obtainMessage();
		Handler handlePushtalkAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (ctx.isCancelled)
					return;
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				ret_pushtalk.result = errAdjust(ret_send_msg);
				if (ret_pushtalk.result == null) {
					JSONObject jsonobject = (JSONObject) ret_send_msg.obj;
					if (jsonobject != null) {
						final JSONObject uri = jsonobject.optJSONObject("uri");
						ret_pushtalk.url = uri.optString("url");
					}
				}
				retMessage.obj = ret_pushtalk;
				retMessage.sendToTarget();
			}
		};

		// A null ctx protocol falls back to mDefaultProto.
		String proto = ctx.protocol == null ? mDefaultProto : ctx.protocol;
		// Same setup as play, but without a token.
		sendMsg("ccm_talk", "{sess:{nid:'" + getNidBaseSid()
				+ "', sn:'" + ctx.sn + "'}, setup:{stream:'RTP_Unicast',"
				+" trans:{proto:'" + proto + "'}}}", handlePushtalkAck);
	}
	/**
	 * Receives the serial and stream URL from each successful play ack.
	 */
	public interface VideoCallback {

		public void VideoLoaded(String sn,String videoUrl);
	}

    public void vboxplayback(final mcld_ctx_vbox_playback ctx) {
        final mcld_ret_vbox_playback ret_playback = new mcld_ret_vbox_playback();
        final Message retMessage = ctx.handler.obtainMessage();
        Handler handleReplayAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (ctx.isCancelled) {
                    return;
                }
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg
                        .obj;
                if (ret_send_msg == null) {
                    MLog.e("ret_send_msg == null");
                }
                ret_playback.result = errAdjust(ret_send_msg);
                if (ret_playback.result == null) {
                    SharedPrefsUtils.setParamAddOne(mApp, "replay_succ_time");
                    JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
                    if (jsonObject != null) {
                        ret_playback.url = jsonObject.optString("url");
                    }
                } else {
                    SharedPrefsUtils.setParamAddOne(mApp, "replay_fail_time");
                }

                retMessage.obj = ret_playback;
                retMessage.sendToTarget();
            }
        };

        String proto = ctx.protocol == null ? mDefaultProto : ctx.protocol;
        // Only vbox_sn is escaped; node_id, cluster_id, sid and max_time are inserted as raw
        // numbers. The reply's url is read at the top level, unlike play's uri.url.
        String msg = "{" +
                "nid:'" + getNidBaseSid() + "',vbox_sn:'" + escape(ctx.sn) + "',node_id:" + ctx.node_id + ",cluster_id:" +
                ctx.cluster_id + ",sid:" + ctx.sid +
                ",max_time:" + ctx.max_time +
                "}";
        sendMsg("cms_cloud_replay", msg, handleReplayAck);

    }

    public void playback(final mcld_ctx_playback ctx) {
        final mcld_ret_playback ret_playback = new mcld_ret_playback();
        final Message retMessage = ctx.handler.obtainMessage();
        Handler handleReplayAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (ctx.isCancelled) {
                    return;
                }
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg
                        .obj;
                if (ret_send_msg == null) {
                    MLog.e("ret_send_msg == null");
                }
                ret_playback.result = errAdjust(ret_send_msg);
                if (ret_playback.result == null) {
                    SharedPrefsUtils.setParamAddOne(mApp, "replay_succ_time");
                    JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
                    if (jsonObject != null) {
                        ret_playback.url = jsonObject.optString("url");
                    }
                } else {
                    SharedPrefsUtils.setParamAddOne(mApp, "replay_fail_time");
                }

                retMessage.obj = ret_playback;
                retMessage.sendToTarget();
            }
        };

        String proto = ctx.protocol == null ? mDefaultProto : ctx.protocol;
        // sn, protocol and token are escaped with escape(); the stream name is a single space.
        String msg = "{" +
                "sess:{nid:'" + getNidBaseSid() + "', sn:'" + escape(ctx.sn) + "'}, " +
                "setup:{stream:' ', trans:{proto:'" + escape(proto) + "'}}, token:'" + escape(ctx.token) + "'}";
        sendMsg("ccm_replay", msg, handleReplayAck);
    }

    public void pic_get(mcld_ctx_pic_get ctx, String folderName) {
        // Keeps the fetcher so that a later cache_clear can clear its picture cache.
        mMcldCallGetPic = new McldCallGetPic(this, ctx, folderName);
    }

    public void cache_clear(mcld_ctx_cache_clear ctx) {
        final mcld_ret_cache_clear ret_cache_clear = new mcld_ret_cache_clear();
        final Message retMessage = ctx.handler.obtainMessage();

        // Runs entirely on the calling thread with no network request, and replies at once.
        SharedPrefsUtils.clear(mApp);

        // Only the most recent fetcher's cache is cleared.
        if (mMcldCallGetPic != null) {
            mMcldCallGetPic.clearPicCache();
        }

        retMessage.obj = ret_cache_clear;
        retMessage.sendToTarget();

    }

    public void ptz_ctrl(mcld_ctx_ptz_ctrl ctx) {
        // This handler has no cancellation check, so the reply is always delivered.
        final mcld_ret_ptz_ctrl ret_ptz_ctrl = new mcld_ret_ptz_ctrl();
        final Message retMessage = ctx.handler.obtainMessage();
        Handler handlePtzCtrlAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg
                        .obj;
                ret_ptz_ctrl.result = errAdjust(ret_send_msg);
                retMessage.obj = ret_ptz_ctrl;
                retMessage.sendToTarget();
            }
        };

        // x and y give the move; speed is fixed at 48 for pan and 16 for tilt.
        String msg = "{" +
                "sess:{nid:'" + getNidBaseSid() + "', sn:'" + escape(ctx.sn) + "'}, " +
                "trans:{pan_tilt:{x:" + ctx.x + ", y:" + ctx.y + "}}, " +
                "speed:{pan_tilt:{x:48, y:16}}}";
        sendMsg("ccm_ptz_ctl", msg, handlePtzCtrlAck);
    }

    public void ptz_dome_ctrl(mcld_ctx_ptz_ctrl ctx) {
        final mcld_ret_ptz_ctrl ret_ptz_ctrl = new mcld_ret_ptz_ctrl();
        final Message retMessage = ctx.handler.obtainMessage();
        Handler handlePtzCtrlAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg
                        .obj;
                ret_ptz_ctrl.result = errAdjust(ret_send_msg);
                retMessage.obj = ret_ptz_ctrl;
                retMessage.sendToTarget();
            }
        };

        // Pan and tilt are zero; the dome command comes from ctx.zoom.
        String msg = "{" +
                "sess:{nid:'" + getNidBaseSid() + "', sn:'" + escape(ctx.sn) + "'}, " +
                "trans:{pan_tilt:{x:0, y:0}}, " +
                "speed:{pan_tilt:{x:48, y:16}}," +
                " dome_cmd:" + ctx.zoom + "}";
        sendMsg("ccm_ptz_ctl", msg, handlePtzCtrlAck);
    }

    public void exdev_add(final mcld_ctx_exdev_add ctx) {
        final mcld_ret_exdev_add ret_exdev_add = new mcld_ret_exdev_add();
        final Message retMessage = ctx.handler.obtainMessage();
        retMessage.obj = ret_exdev_add;

        Handler handleAddExDevAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (ctx.isCancelled) {
                    return;
                }
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg
                        .obj;
                ret_exdev_add.result = errAdjust(ret_send_msg);
                MLog.e("exdev", "ret.result：" + ret_exdev_add.result);
                retMessage.obj = ret_exdev_add;
                retMessage.sendToTarget();
            }
        };

        // id is escaped; model, timeout and interval are raw numbers.
        String msg = "{" +
                "sess:{" +
                "nid:'" + getNidBaseSid() + "', sn:'" + escape(ctx.sn) + "'}, " +
                "id:'" + escape(ctx.id) + "'," +
                "model:" + ctx.model + "," +
                "timeout:" + ctx.timeout + "," +
                "interval:" + ctx.interval + "}";
        sendMsg("ccm_exdev_add", msg, handleAddExDevAck);
    }

    public void dev_add(final mcld_ctx_dev_add ctx) {
        final mcld_ret_dev_add ret_dev_add = new mcld_ret_dev_add();
        final Message retMessage = ctx.handler.obtainMessage();
        retMessage.obj = ret_dev_add;

        Handler handleAddDevAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (ctx.isCancelled) {
                    return;
                }
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg
                        .obj;
                ret_dev_add.result = errAdjust(ret_send_msg);
                // On success the new device joins mDevs only; the buckets and the grid are not
                // updated here.
                if (ret_dev_add.result == null) {
                    SharedPrefsUtils.setParamAddOne(mApp, "dev_add_succ_time");
                    mcld_dev dev = new mcld_dev();
                    JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
                    if (jsonObject != null) {
                        // A successful body must contain info.
                        JSONObject info = jsonObject.optJSONObject("info");
                        dev.sn = info.optString("sn");
                        dev.model = info.optString("model");
                        dev.name = info.optString("nick");
                        dev.mfc = info.optString("mfc");
                        dev.ver = info.optString("img_ver");
                        dev.status = info.optString("stat");
                        dev.type = info.optString("type");
                        dev.ip = info.optString("addr");

                        // Only s.-prefixed keys are read here, with -1 as the default for both id
                        // bounds.
                        if (info.has("p")) {
                            JSONArray param = info.optJSONArray("p");
                            Map<String, String> pMap = new HashMap<>();
                            for (int i = 0; i < param.length(); i++) {
                                JSONObject kv = param.optJSONObject(i);
                                pMap.put(kv.optString("n"), kv.optString("v"));
                            }
                            dev.sd_status = pMap.get("s.sdcard");
                            dev.msg_id_max = pMap.containsKey("s.maxid") ?
                                    Integer.parseInt(pMap.get("s.maxid")) : -1;
                            dev.msg_id_min = pMap.containsKey("s.minid") ?
                                    Integer.parseInt(pMap.get("s.minid")) : -1;
                            dev.wifi_status = pMap.get("s.wifs");
                            dev.eth_status = pMap.get("s.eifs");
                            // wifi_quality is parsed only when s.wifq exists; otherwise it keeps
                            // its default.
                            if (pMap.get("s.wifq") != null)
                                dev.wifi_quality = Integer.parseInt(
                                        pMap.get("s.wifq"));
                            if (pMap.containsKey("s.onset"))
                                dev.onset = pMap.get("s.onset");
                        }
                        mDevs.add(dev);
                    }
                } else {
                    SharedPrefsUtils.setParamAddOne(mApp, "dev_add_fail_time");
                }

                retMessage.obj = ret_dev_add;
                retMessage.sendToTarget();
            }
        };

        // isPasswdEncryp means the caller already ran passwd_encrypt; otherwise the password is
        // encrypted here.
        String pwd;
        if (ctx.isPasswdEncryp) {
            pwd = ctx.passwd;
        } else {
            pwd = passwd_encrypt(ctx.passwd);
        }
        String msg = "{" +
                "sess:{nid:'" + getNidBaseSid() + "'}, " +
                "sn:'" + escape(ctx.sn) + "'," +
                "pwd:'" + escape(pwd) + "'" +
                "}";
        sendMsg("ccm_dev_add", msg, handleAddDevAck);
    }
    public void search_lan_box (final mcld_ctx_box_search ctx) {
        final mcld_ret_box_search ret_search_box = new mcld_ret_box_search();
        final Message retMessage = ctx.handler.obtainMessage();
        retMessage.obj = ret_search_box;

        Handler handleSearchBoxAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (ctx.isCancelled) {
                    return;
                }
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg
                        .obj;
                ret_search_box.result = errAdjust(ret_send_msg);
                if(ret_search_box.result == null){
                    MLog.e("search-suceess","search-suceess");
                }else{
                    MLog.e("search-fail","search-fail");
                }
                retMessage.obj = ret_search_box;
                retMessage.sendToTarget();
            }

        };
        // stime and start are raw numbers.
        String msg = "{" +
                "sess:{" +
                "nid:'" + getNidBaseSid() + "', sn:'" + escape(ctx.sn) + "'}, " +
                "stime:" + ctx.stime + "," +
                "start:" + ctx.start + "" +
                "}";
        sendMsg("ccm_box_search", msg, handleSearchBoxAck);

    }
    public void exdev_set(final mcld_ctx_exdev_set ctx) {
        final mcld_ret_exdev_set ret_dev_set = new mcld_ret_exdev_set();
        final Message retMessage = ctx.handler.obtainMessage();

        Handler handleDelDevAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (ctx.isCancelled) {
                    return;
                }
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                ret_dev_set.result = errAdjust(ret_send_msg);
                if (ret_dev_set.result == null) {
                }
                retMessage.obj = ret_dev_set;
                retMessage.sendToTarget();
            }
        };

        // flag must have at least two entries, since flag[0] and flag[1] are both written; rtime
        // is sent from recordtime.
        String msg = "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + escape(ctx.sn) + "'},dev:{" +
                "id:'" + escape(ctx.exdev.id) + "'," +
                "model:" + ctx.exdev.model + "," +
                "type:" + ctx.exdev.type + "," +
                "key:" + ctx.exdev.key + "," +
                "stat:" + ctx.exdev.status + "," +
                "nick:'" + escape(ctx.exdev.name) + "'," +
                "rtime:" + ctx.exdev.recordtime + "," +
                "flag:[" + ctx.exdev.flag[0] + "," + ctx.exdev.flag[1] + "]" +
                "}}";

        sendMsg("ccm_exdev_set", msg, handleDelDevAck);
    }

    public void log_set(final mcld_ctx_log_set ctx){
        final mcld_ret_log_set ret_log_set = new mcld_ret_log_set();
        final Message retMessage = ctx.handler.obtainMessage();

        Handler handleLogSet = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (ctx.isCancelled) {
                    return;
                }
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg
                        .obj;
                ret_log_set.result = errAdjust(ret_send_msg);
                // An empty result is logged as success, like a null one; the caller receives the
                // ret either way.
                if (ret_log_set.result== null || "".equals(ret_log_set.result)) {
                    MLog.e("DATA","SET LOG RESULT_SUCCESS");
                } else {
                    MLog.e("DATA","SET LOG RESULT_FAIL");
                }

                retMessage.obj = ret_log_set;
                retMessage.sendToTarget();
            }
        };

        // Writes one item with key "log" to the given group, with mirror 1 and flag 1; the data is
        // escaped and placed in double quotes.
        String msg = "{nid:'"+getNidBaseSid()+"',item:{group:'"+escape(ctx.group)+"',mirror:1," +
                "items:[{key:'log'," +
                "datas:[\""+escape(ctx.datas)+"\"]," +
                "flag:1}]}}";

        sendMsg("cdfs_set", msg, handleLogSet);
    }

    public void exdev_humiture_set(final mcld_ctx_exdev_set ctx) {
        final mcld_ret_exdev_set ret_dev_set = new mcld_ret_exdev_set();
        final Message retMessage = ctx.handler.obtainMessage();

        Handler handleDelDevAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (ctx.isCancelled) {
                    return;
                }
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                ret_dev_set.result = errAdjust(ret_send_msg);
                if (ret_dev_set.result == null) {
                }
                retMessage.obj = ret_dev_set;
                retMessage.sendToTarget();
            }
        };

        // Same as exdev_set but without rtime and with the hdc limits; humiture_info must be
        // non-null.
        String msg = "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + escape(ctx.sn) + "'},dev:{" +
                "id:'" + escape(ctx.exdev.id) + "'," +
                "model:" + ctx.exdev.model + "," +
                "type:" + ctx.exdev.type + "," +
                "key:" + ctx.exdev.key + "," +
                "stat:" + ctx.exdev.status + "," +
                "nick:'" + escape(ctx.exdev.name) + "'," +
                "flag:[" + ctx.exdev.flag[0] + "," + ctx.exdev.flag[1] + "]," +
                "hdc:{" +
                "unit:" + ctx.exdev.humiture_info.temperature_unit + "," +
                "tmax:" + ctx.exdev.humiture_info.temperature_max + "," +
                "tmin:" + ctx.exdev.humiture_info.temperature_min + "," +
                "hmax:" + ctx.exdev.humiture_info.humidity_max + "," +
                "hmin:" + ctx.exdev.humiture_info.humidity_min +
                "}" +
                "}}";

        sendMsg("ccm_exdev_set", msg, handleDelDevAck);
    }

    public void exdev_del(final mcld_ctx_exdev_del ctx) {
        final mcld_ret_exdev_del ret_dev_del = new mcld_ret_exdev_del();
        final Message retMessage = ctx.handler.obtainMessage();

        // id is copied into a final local because the ack runs later.
        final String id = ctx.id;
        Handler handleDelDevAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (ctx.isCancelled) {
                    return;
                }
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg
                        .obj;
                ret_dev_del.result = errAdjust(ret_send_msg);
                if (ret_dev_del.result == null) {
                    // Every pool entry with a matching id is removed, so duplicates are removed
                    // too.
                    for (Iterator<mcld_exdev> it = mExDevs.getExdevs().iterator(); it.hasNext(); ) {
                        if (id.equals(it.next().id)) {
                            it.remove();
                        }
                    }
                }
                retMessage.obj = ret_dev_del;
                retMessage.sendToTarget();
            }
        };

        String msg = "{" +
                "sess:{nid:'" + getNidBaseSid() + "',sn:'" + escape(ctx.sn) + "'}, " +
                "id:'" + escape(ctx.id) + "'" +
                "}";
        sendMsg("ccm_exdev_del", msg, handleDelDevAck);
    }

    public void dev_del(final mcld_ctx_dev_del ctx) {
        final mcld_ret_dev_del ret_dev_del = new mcld_ret_dev_del();
        final Message retMessage = ctx.handler.obtainMessage();

        final String sn = ctx.sn;
        Handler handleDelDevAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (ctx.isCancelled) {
                    return;
                }
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg
                        .obj;
                ret_dev_del.result = errAdjust(ret_send_msg);
                if (ret_dev_del.result == null) {

                    // Removes the device from the bucket matching its type, lowercased with an
                    // English locale. Any type other than ipc or box is removed from the vbox
                    // bucket, which does nothing when the device is not there.
                    mcld_dev dev = mDevs.get_dev_by_sn(sn);
                    if (dev != null) {
                        if ("ipc".equals(dev.type.toLowerCase(new Locale("en", "US")))) {
                            lists[0].remove(dev);
                        } else if ("box".equals(dev.type.toLowerCase(new Locale("en", "US")))) {
                            lists[1].remove(dev);
                        } else {
                            lists[2].remove(dev);
                        }
                        mDevs.del(sn);
                    }
                }
                // The grid is rebuilt whether or not the delete succeeded.
                Lists.clear();
                toGridItemMain();
                retMessage.obj = ret_dev_del;
                retMessage.sendToTarget();
            }
        };

        // Only the session and the escaped serial are sent.
        String msg = "{" +
                "sess:{nid:'" + getNidBaseSid() + "'}, " +
                "sn:'" + escape(sn) + "'}";
        sendMsg("ccm_dev_del", msg, handleDelDevAck);
    }

    private static String escape(Object value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '\'' || c == '"') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
    /**
     * Starts a keep-alive loop that re-sends the recording task, or stops it when keep_time is
     * "stop". It first reads the current schedule with record_get and reuses it in every
     * ccm_record_task_set request; keep_time must be non-null.
     */
    public void record(final mcld_ctx_record ctx) {
        final mcld_ret_record ret_record = new mcld_ret_record();
        final Message retMessage = ctx.handler.obtainMessage();
        // Filled once by the record_get ack and then read by every run of recordRunnable.
        final StringBuilder schJson = new StringBuilder();
        mSn = ctx.sn;
        // Removes the previous loop before the static handler and runnable are replaced; without
        // this an older loop could keep re-sending alongside the new one.
        if (handleRecordAck != null && recordRunnable != null) {
            handleRecordAck.removeCallbacks(recordRunnable);
        }
        // Every keep-alive ack sends a new Message to ctx.handler, so the caller gets one reply
        // per renewal.
        handleRecordAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Message retMsg = ctx.handler.obtainMessage();
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                ret_record.result = errAdjust(ret_send_msg);

                // A failed renewal ends the loop.
                if (ret_record.result != null) {
                    handleRecordAck.removeCallbacks(recordRunnable);
                }
                retMsg.obj = ret_record;
                retMsg.sendToTarget();
            }
        };

        // Keeps the recording task alive by re-sending it periodically
            recordRunnable =  new Runnable() {
        @Override
        public void run() {
            // sess uses mSn rather than ctx.sn, so each run sends whichever serial the latest
            // record call stored.
            sendMsg("ccm_record_task_set",
                    "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + mSn + "'}, task:{sch:"
                            + schJson.toString() + ",keep:60000}}",
                    handleRecordAck);
            MLog.e("sn:"+mSn);
            // Each run reposts itself every 45000 ms. That is shorter than the keep:60000 sent
            // with every request, so each renewal goes out before that value is reached. Only a
            // non-null ack result, the "stop" path or the next record call removes it.
            handleRecordAck.postDelayed(recordRunnable, 45000L);
        }
    };

    // Receives the parsed mcld_ret_record_get from record_get's handler, not a raw ack.
    Handler handleRecordGetAck = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!ctx.isCancelled) {
                mcld_ret_record_get ret_record_get = (mcld_ret_record_get) msg.obj;
                if (ret_record_get.result == null) {
                    // Rebuilds the schedule with every value in single quotes. Example: enable 1,
                    // full_time 0 and one slot with wday 1, start 0, end 3600 give
                    // {enable:'1',full_time:'0',times:[{wday:'1',start:'0',end:'3600'}]}.
                    schJson.append("{enable:'" + ret_record_get.enable + "',full_time:'"
                            + ret_record_get.full_time + "'");
                    if (ret_record_get.times != null) {
                        schJson.append(",times:[");
                        for (int i = 0; i < ret_record_get.times.length; i++) {
                            mcld_cls_wtime cls_wtime = ret_record_get.times[i];
                            schJson.append("{wday:'" + cls_wtime.wday + "',start:'"
                                    + cls_wtime.start_time + "',end:'" + cls_wtime.end_time
                                    + "'},");
                        }
                        // Removes the comma after the last time slot.
                        schJson.deleteCharAt(schJson.length() - 1);
                        schJson.append("]");
                    }
                    schJson.append("}");

                    // "stop" cancels the loop and sends one request with keep:-1; any other value
                    // starts the loop at once.
                    if (ctx.keep_time.equals("stop")) {
                        handleRecordAck.removeCallbacks(recordRunnable);
                        sendMsg("ccm_record_task_set",
                                "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}, task:{sch:"
                                        + schJson.toString() + ",keep:-1}}",
                                handleRecordAck);
                    } else {
                        // post runs the runnable on handleRecordAck's thread without delay, and
                        // the runnable then reposts itself.
                        handleRecordAck.post(recordRunnable);
                    }
                } else {
                    // A failed read is reported once, and no loop starts.
                    ret_record.result = ret_record_get.result;
                    retMessage.obj = ret_record;
                    retMessage.sendToTarget();
                }
            }
        }
    };

    // Starts the chain: record_get, then the schedule builder above, then the loop.
    mcld_ctx_record_get ctx_record_get = new mcld_ctx_record_get();
    ctx_record_get.sn = ctx.sn;
    ctx_record_get.handler = handleRecordGetAck;
    record_get(ctx_record_get);
}
    public void msgs_get(final mcld_ctx_msgs_get ctx) {
    final mcld_ret_msgs_get ret_msgs_get = new mcld_ret_msgs_get();
    final Message retMessage = ctx.handler.obtainMessage();

    Handler handleMsgsGetAck = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!ctx.isCancelled) {
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                ret_msgs_get.result = errAdjust(ret_send_msg);

                if (ret_msgs_get.result == null) {
                    JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
                    if (jsonObject != null) {
                        ret_msgs_get.max_id = jsonObject.optInt("max_id");
                        ret_msgs_get.min_id = jsonObject.optInt("min_id");
                        ret_msgs_get.total = jsonObject.optInt("total");
                        ret_msgs_get.bound = jsonObject.optInt("bound");

                        // Messages are read only when total is positive and the array exists.
                        if (ret_msgs_get.total > 0) {
                            JSONArray msgsArray = jsonObject.optJSONArray("messages");
                            if (msgsArray != null) {
                                ret_msgs_get.msgs = new mcld_msg[msgsArray.length()];
                                for (int i = 0; i < msgsArray.length(); i++) {
                                    mcld_msg msgItem = new mcld_msg();
                                    JSONObject msgObject = msgsArray.optJSONObject(i);
                                    msgItem.code = msgObject.optString("code");
                                    msgItem.msg_id = msgObject.optInt("msg_id");
                                    msgItem.date = msgObject.optInt("date");
                                    msgItem.type = msgObject.optString("type");
                                    msgItem.sn = msgObject.optString("sn");
                                    msgItem.user = msgObject.optString("user");
                                    // The p pairs become a map on the message; messages without p
                                    // keep fields at its default.
                                    if (msgObject.has("p")) {
                                        JSONArray param = msgObject.optJSONArray("p");
                                        HashMap<String, String> pMap = new HashMap<String, String>();

                                        for (int j = 0; j < param.length(); j++) {
                                            JSONObject nv = param.optJSONObject(j);
                                            pMap.put(nv.optString("n"), nv.optString("v"));
                                        }
                                        msgItem.fields = pMap;
                                    }
                                    ret_msgs_get.msgs[i] = msgItem;
                                }
                            }
                        }
                    }
                }

                retMessage.obj = ret_msgs_get;
                retMessage.sendToTarget();
            }
        }
    };

    StringBuilder msgJson = new StringBuilder();
    // flag is fixed at 0; filter is added in quotes only when set.
    msgJson.append("{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}, flag:0, start:" + ctx.start
            + ", counts:" + ctx.counts);
    if (ctx.filter != null) {
        msgJson.append(", filter:'" + ctx.filter + "'");
    }
    msgJson.append("}");

    sendMsg("ccm_msg_get", msgJson.toString(), handleMsgsGetAck);
}

    public void msg_watch(final mcld_ctx_msg_watch ctx) {
    final mcld_ret_msg_watch ret_msg_watch = new mcld_ret_msg_watch();
    final Message retMessage = ctx.handler.obtainMessage();

    Handler handleMsgWatchAck = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
            // This handler has no cancellation check.
            ret_msg_watch.result = errAdjust(ret_send_msg);

            // Parsing runs whenever an ack object exists, even with an error result; result still
            // carries the mapped error.
            if (ret_msg_watch.result == null || ret_send_msg != null) {
                mcld_msg msgItem = null;
                JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
                MLog.e("exdev", "jsonobject is:" + jsonObject);
                if (jsonObject != null && jsonObject.has("items")) {
                    JSONArray msgsArray = jsonObject.optJSONArray("items");
                    ret_msg_watch.msgs = new mcld_msg[msgsArray.length()];

                    for (int i = 0; i < msgsArray.length(); i++) {
                        msgItem = new mcld_msg();
                        JSONObject msgObject = msgsArray.optJSONObject(i);
                        msgItem.code = msgObject.optString("code");
                        msgItem.msg_id = msgObject.optInt("msg_id");
                        msgItem.date = msgObject.optInt("date");
                        msgItem.type = msgObject.optString("type");
                        msgItem.sn = msgObject.optString("sn");
                        msgItem.user = msgObject.optString("user");

                        if (msgObject.has("p")) {
                            JSONArray param = msgObject.optJSONArray("p");
                            HashMap<String, String> pMap = new HashMap<String, String>();

                            for (int j = 0; j < param.length(); j++) {
                                JSONObject nv = param.optJSONObject(j);
                                pMap.put(nv.optString("n"), nv.optString("v"));
                            }

                            msgItem.fields = pMap;
                        }

                        ret_msg_watch.msgs[i] = msgItem;
                    }
                    // The reply's sn is that of the last message in the batch.
                    if (msgItem != null) {
                        ret_msg_watch.sn = msgItem.sn;
                    }
                }
            }
            retMessage.obj = ret_msg_watch;
            retMessage.sendToTarget();
        }
    };

    // Uses the queue id that mmq_create saved. mmq_pick waits up to 300000 ms, and on a session
    // error _sendMsg returns this ack at once instead of signing in again.
    String mQid = (String) SharedPrefsUtils.getParam(mApp, "qid");
    sendMsg("mmq_pick", "{qid:'" + mQid + "', timeout:300000}", handleMsgWatchAck);
}
    public void msg_dewatch(mcld_ctx_msg_dewatch ctx) {

}
    public void cam_get(final mcld_ctx_cam_get ctx) {
    final mcld_ret_cam_get ret_cam_get = new mcld_ret_cam_get();
    final Message retMessage = ctx.handler.obtainMessage();

    Handler handleMiscGetAck = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!ctx.isCancelled) {
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                ret_cam_get.result = errAdjust(ret_send_msg);

                if (ret_cam_get.result == null) {
                    JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
                    if (jsonObject != null) {
                        JSONObject info = jsonObject.optJSONObject("info");
                        if (info != null) {
                            ret_cam_get.flip = info.optInt("flip");
                            ret_cam_get.flicker_freq = info.optInt("power_freq");
                        }
                        // A present but empty resolute becomes the text "null", and an absent one
                        // becomes null, so callers can tell the two cases apart.
                        if (jsonObject.has("resolute")) {
                            ret_cam_get.resolute = jsonObject.optString("resolute");
                            if (TextUtils.isEmpty(ret_cam_get.resolute)) {
                                ret_cam_get.resolute = "null";
                            }
                        } else {
                            ret_cam_get.resolute = null;
                        }
                    }
                }
                retMessage.obj = ret_cam_get;
                retMessage.sendToTarget();
            }
        }
    };

    // First step: image settings. Only on success does it go on to ccm_misc_get; both steps fill
    // the same ret, which is sent once by whichever step ends the chain.
    Handler handleImgGetAck = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!ctx.isCancelled) {
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

                ret_cam_get.result = errAdjust(ret_send_msg);
                if (ret_cam_get.result == null) {
                    JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
                    if (jsonObject != null) {
                        JSONObject confObj = jsonObject.optJSONObject("conf");
                        // A successful body must contain conf.
                        ret_cam_get.brightness = confObj.optInt("brightness");
                        ret_cam_get.contrast = confObj.optInt("contrast");
                        ret_cam_get.sharpness = confObj.optInt("sharpness");
                        ret_cam_get.day_night = confObj.optString("mode");
                        ret_cam_get.light_mode = confObj.optString("light_mode");
                        ret_cam_get.color_saturation = confObj.optInt("color_saturation");
                    }

                    sendMsg("ccm_misc_get", "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx.sn + "'}}",
                            handleMiscGetAck);
                } else {
                    retMessage.obj = ret_cam_get;
                    retMessage.sendToTarget();
                }
            }
        }
    };

    // Requests the image settings of stream token vs0.
    sendMsg("ccm_img_get", "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx.sn + "'},token:'vs0'}",
            handleImgGetAck);
}
    public void cam_set(final mcld_ctx_cam_set ctx) {
    final mcld_ret_cam_set ret_cam_set = new mcld_ret_cam_set();
    final Message retMessage = ctx.handler.obtainMessage();

    Handler handleMiscSetAck = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!ctx.isCancelled) {
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                ret_cam_set.result = errAdjust(ret_send_msg);
                retMessage.obj = ret_cam_set;
                retMessage.sendToTarget();
            }
        }
    };

    // Image settings are sent first; misc settings follow only after that succeeds, and their ack
    // gives the final result.
    Handler handleImgSetAck = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!ctx.isCancelled) {
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

                ret_cam_set.result = errAdjust(ret_send_msg);
                if (ret_cam_set.result == null) {
                    sendMsg("ccm_misc_set", "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}, info:{flip:" + ctx.flip + ", power_freq:"
                            + ctx.flicker_freq + "}, resolute:'" + ctx.resolute + "'}", handleMiscSetAck);
                } else {
                    retMessage.obj = ret_cam_set;
                    retMessage.sendToTarget();
                }
            }
        }
    };

    // Every image value is sent in single quotes.
    sendMsg("ccm_img_set", "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx.sn + "'},token:'vs0',conf:{mode:'"
                    + ctx.day_night + "',light_mode:'" + ctx.light_mode + "',brightness:'" + ctx.brightness
                    + "',color_saturation:'" + ctx.color_saturation + "',contrast:'" + ctx.contrast
                    + "',sharpness:'" + ctx.sharpness + "'}}",
            handleImgSetAck);
}
    public void ubx_get(mcld_ctx_ubx_get ctx) {
    final mcld_ret_ubx_get ret_ubx_get = new mcld_ret_ubx_get();
    final Message retMessage = ctx.handler.obtainMessage();

    Handler handleUbxGetAck = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!ctx.isCancelled) {
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                // Only the mapped result is returned; the queried status is not parsed.
                ret_ubx_get.result = errAdjust(ret_send_msg);

                retMessage.obj = ret_ubx_get;
                retMessage.sendToTarget();
            }
        }
    };

    // The device receives a text command. The doubled backslashes put the escapes \r and \n into
    // the payload, so a JSON reader sees a carriage return and a line feed ending the command.
    String ubxJson = "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx.sn + "'},cmd:'cmd=ctrl,code=query,filter=stat\\r\\n'}";
    sendMsg("ccm_uart_set", ubxJson, handleUbxGetAck);
}
    public void ubx_fan_set(mcld_ctx_ubx_set ctx) {
    final mcld_ret_ubx_set ret_ubx_set = new mcld_ret_ubx_set();
    final Message retMessage = ctx.handler.obtainMessage();

    Handler handleUbxFanSetAck = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!ctx.isCancelled) {
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                ret_ubx_set.result = errAdjust(ret_send_msg);

                retMessage.obj = ret_ubx_set;
                retMessage.sendToTarget();
            }
        }
    };

    // wind_speed becomes the value of the fan command, ended the same way as in ubx_get.
    sendMsg("ccm_uart_set",
            "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx.sn + "'},cmd:'cmd=ctrl,code=fan,value=" + ctx.wind_speed + "\\r\\n'}", handleUbxFanSetAck);

}
    public void ubx_purify_mode_set(mcld_ctx_ubx_set ctx) {
    final mcld_ret_ubx_set ret_ubx_set = new mcld_ret_ubx_set();
    final Message retMessage = ctx.handler.obtainMessage();

    Handler handleUbxModeSetAck = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!ctx.isCancelled) {
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                ret_ubx_set.result = errAdjust(ret_send_msg);

                retMessage.obj = ret_ubx_set;
                retMessage.sendToTarget();
            }
        }
    };

    // mode becomes the value of the purify_mode command.
    sendMsg("ccm_uart_set",
            "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx.sn + "'},cmd:'cmd=ctrl,code=purify_mode,value=" + ctx.mode
                    + "\\r\\n'}",
            handleUbxModeSetAck);

}
    public void ptz_ubx_ctrl(final mcld_ctx_ptz_ubx_ctrl ctx) {
    final mcld_ret_ptz_ubx_ctrl ret_ptz_ctrl = new mcld_ret_ptz_ubx_ctrl();
    final Message retMessage = ctx.handler.obtainMessage();

    Handler handleUbxZMotorSetAck = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // This handler has no cancellation check.
            mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
            ret_ptz_ctrl.result = errAdjust(ret_send_msg);
            retMessage.obj = ret_ptz_ctrl;
            retMessage.sendToTarget();
        }
    };

    // Pan and tilt stay zero and only z moves; the speed values are the same as in ptz_ctrl.
    String data = "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}, trans:{pan_tilt:{x:0, y:0,z:" + ctx.z + "}}, speed:{pan_tilt:{x:48, y:16}}}";
    sendMsg("ccm_ptz_ctl", data, handleUbxZMotorSetAck);
}

	/************************************************************************************************
	mcld_agent API
	*************************************************************************************************/
  
	/**
	 * 发送spray设备
	 * 
	 * @param spray_ctx Spray的ctx对象
	 * 
	 *  */
	public void spray_ctl(final mcld_ctx spray_ctx) {
		/* send get to get ack */
		Handler handlerSprayCtxAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
			}
		};
		// The capability reply is discarded; nothing is posted back to the caller.
		sendMsg("ccm_cap_get",
				"{sess:{nid:'" + getNidBaseSid() + "', sn:'" + spray_ctx.sn
						+ "'}}", handlerSprayCtxAck);
	}

	/**
	 * 获取Wi-Fi 配置信息
	 * 
	 * @param ctx_wifi_get Wi-Fi的配置 ctx对象
	 * */
	public void smart_wifi_get(final mcld_ctx_wifi_get ctx_wifi_get) {
		final mcld_ret_wifi_get ret_wifi_get = new mcld_ret_wifi_get();
		final Message retMessage = ctx_wifi_get.handler.obtainMessage();
		Handler handleSmartWifiCfgSetAck = new Handler() {
			public void handleMessage(Message msg) {
				if (!ctx_wifi_get.isCancelled) {
					int index;
					int last_index;
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
					ret_wifi_get.result = errAdjust(ret_send_msg);
					if (ret_wifi_get.result == null) {
						JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
						// cap is a flat text in which each flag is found by substring search.
						if (jsonObject.has("cap")) {
							String mSmartWifiInfo = jsonObject.optString("cap");
							if (mSmartWifiInfo != null) {
								// Each flag is "1" only when its name followed by ":1" appears, so
								// "wfc:0" or an absent key give "0".
								if (mSmartWifiInfo.contains("wfc:1")) {
									ret_wifi_get.smart_wifi = "1";
								} else {
									ret_wifi_get.smart_wifi = "0";
								}
								if (mSmartWifiInfo.contains("snc:1")) {
									ret_wifi_get.snc = "1";
								} else {
									ret_wifi_get.snc = "0";
								}

								if (mSmartWifiInfo.contains("qrc:1")) {
									ret_wifi_get.qrc = "1";
								} else {
									ret_wifi_get.qrc = "0";
								}

								if (mSmartWifiInfo.contains("wfcnr:1")) {
									ret_wifi_get.wfcnr = "1";
								} else {
									ret_wifi_get.wfcnr = "0";
								}

								if (mSmartWifiInfo.contains("sncv:")) {
									// The value runs from just after the last "sncv:" to the next
									// comma, or to the next "}" when no comma follows. Example:
									// "{wfc:1,sncv:2}" gives "2".
									index = mSmartWifiInfo.lastIndexOf("sncv:")
											+ "sncv:".length();
									last_index = mSmartWifiInfo.indexOf(",",
											index);
									if (last_index <= 0) {
										last_index = mSmartWifiInfo.indexOf(
												"}", index);
									}
									ret_wifi_get.sncv = mSmartWifiInfo
											.substring(index, last_index);
								}

								if (mSmartWifiInfo.contains("sncf:")) {
									index = mSmartWifiInfo.lastIndexOf("sncf:")
											+ "sncf:".length();
									last_index = mSmartWifiInfo.indexOf(",",
											index);
									if (last_index <= 0) {
										last_index = mSmartWifiInfo.indexOf(
												"}", index);
									}
									ret_wifi_get.sncf = mSmartWifiInfo
											.substring(index, last_index);
									// Keeps only the digits of sncf before splitting them.
									String sncf = AgentUtils
											.StringFilterCustom("[^0-9]",
													ret_wifi_get.sncf);
									ret_wifi_get.trans_mode = 1;
									// the two halves of the digits are the two frequencies, in units of 100
									int high = Integer.valueOf(
											sncf.substring(0, sncf.length() / 2))
											.intValue() * 100;
									int low = Integer.valueOf(
											sncf.substring(sncf.length() / 2))
											.intValue() * 100;
									// Example: sncf "4060" splits into "40" and "60", giving 4000
									// and 6000, so low is 4000 and high 6000. An odd count such as
									// "405" splits into "4" and "05", giving 400 and 500. The
									// larger value is always stored as the high frequency.
									if (high > low) {
										ret_wifi_get.mVoiceLowFreq = low;
										ret_wifi_get.mVoiceHighFreq = high;
									} else {
										ret_wifi_get.mVoiceLowFreq = high;
										ret_wifi_get.mVoiceHighFreq = low;
									}
								} else {
									// Without sncf the field is "" and both frequencies keep their
									// defaults.
									ret_wifi_get.sncf = "";
								}
							}
							MLog.e("ret_wifi_get.smart_wifi="
									+ ret_wifi_get.smart_wifi);
						}
					}
					retMessage.obj = ret_wifi_get;
					retMessage.sendToTarget();
				}

			}

		};
		sendMsg("ccm_cap_get",
				"{sess:{nid:'" + getNidBaseSid() + "', sn:'"
						+ ctx_wifi_get.sn + "'}}", handleSmartWifiCfgSetAck);
	}
  
  
	/**
	 * 获取设备类型、版本号等信息
	 */
	public void dev_info_get(final mcld_ctx_dev_info_get ctx) {
		final mcld_ret_dev_info_get ret_dev_info_get = new mcld_ret_dev_info_get();
		final Message retMessage = ctx.handler.obtainMessage();

		Handler handleDevInfoGetAck = new Handler() {
			public void handleMessage(Message msg) {
				if (!ctx.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
					ret_dev_info_get.result = errAdjust(ret_send_msg); // null
																		// means
																		// no
																		// error;
					if (ret_dev_info_get.result == null) {
						// now get all kinds of parameters from the ret_send_msg
						// and save them to ret_dev_info_get
						JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
						MLog.e("exdev", "jsonobject is:" + jsonObject);
						// A successful body must be present.
						ret_dev_info_get.sn = jsonObject.optString("sn");
						ret_dev_info_get.ver = jsonObject.optString("img_ver");
						ret_dev_info_get.name = jsonObject.optString("nick");

						// All further values come from the p pairs; without p only sn, version and
						// name are set.
						if (jsonObject.has("p")) {
							JSONArray param = jsonObject.optJSONArray("p");
							Map<String, String> pMap = new HashMap<String, String>();
							for (int i = 0; i < param.length(); i++) {
								JSONObject pObject = param.optJSONObject(i);
								pMap.put(pObject.optString("n"),
										pObject.optString("v"));
							}

							ret_dev_info_get.mfc = pMap.get("s.mfc");
							// model prefers s.model and falls back to the bare model key.
							if (pMap.containsKey("s.model")) {
								ret_dev_info_get.model = pMap.get("s.model");
							} else {
								ret_dev_info_get.model = pMap.get("model");
							}

							ret_dev_info_get.logo = pMap.get("s.logo");
							ret_dev_info_get.pixel = pMap.get("p0");
							ret_dev_info_get.dome = pMap.containsKey("s.dome") ? pMap
									.get("s.dome") : "0";
							ret_dev_info_get.spvVersion = pMap.get("s.spv");

							MLog.e("ccm_dev_info_get_ack",
									"pMap.get(timezone) is "
											+ pMap.get("timezone"));
							// timezone holds either an integer or a zone name.
							if (pMap.containsKey("timezone")) {
								// p matches a negative integer or all zeros, unp a non-negative
								// integer; together they accept any plain integer. Example: "-5"
								// and "8" parse directly as -5 and 8.
								Pattern p = Pattern
										.compile("^((-\\d+)|(0+))$");
								Pattern unp = Pattern.compile("^\\d+$");
								Matcher m = p
										.matcher(pMap.get("timezone"));
								Matcher unm = unp.matcher(pMap
										.get("timezone"));
								if (!m.matches() && !unm.matches()) {
									// Otherwise the first three and last three characters are cut
									// and the rest is appended to "Etc/GMT". Example: "GMT+08:00"
									// gives the id "Etc/GMT+08". The offset is the raw offset
									// minus DST savings, converted from ms to whole hours by
									// integer division.
									TimeZone tz = TimeZone.getTimeZone("Etc/"
											+ "GMT"
											+ pMap.get("timezone").substring(
													3,
													pMap.get("timezone")
															.length() - 3));
									ret_dev_info_get.timeZone = (tz
											.getRawOffset() - tz.getDSTSavings()) / 1000 / 3600;
								} else {
									ret_dev_info_get.timeZone = Integer
											.parseInt(pMap.get("timezone"));
								}
							} else {
								// -1 when the timezone key is missing.
								ret_dev_info_get.timeZone = -1;
							}

							if (pMap.containsKey("timezone_min")) {
								ret_dev_info_get.timeZone_min = Integer
										.parseInt(pMap.get("timezone_min"));
							} else {
								ret_dev_info_get.timeZone_min = 0;
							}

							// Minutes are added as a fraction of an hour. Example: timezone 5 with
							// timezone_min 30 gives 5.5; no timezone and no minutes give -1.0.
							double temp = Double.valueOf(ret_dev_info_get.timeZone_min)
									/ 60;
							ret_dev_info_get.timeZone = ret_dev_info_get.timeZone
									+ temp;

							if (pMap.containsKey("s.sensor")) {
								ret_dev_info_get.sensor = pMap.get("s.sensor");
							}

							if (pMap.containsKey("s.search_by_cid")
									&& "1".equalsIgnoreCase(pMap
											.get("s.search_by_cid"))) {
								ret_dev_info_get.isSearchByCid = true;
							}

							// "s.eye" or "s.fisheye" set and not "0"
							ret_dev_info_get.isFHeye = (pMap
									.containsKey("s.eye")
									&& !TextUtils.isEmpty(pMap.get("s.eye")) && !pMap
									.get("s.eye").equals("0"))
									|| (pMap.containsKey("s.fisheye")
											&& !TextUtils.isEmpty(pMap
													.get("s.fisheye")) && !pMap
												.get("s.fisheye").equals("0"));

							// Only an exact "1" counts here.
							ret_dev_info_get.isWhiteLight = pMap
									.containsKey("s.white_light")
									&& pMap.get("s.white_light").equals("1");

							if (pMap.containsKey("s.ratio")) {
								ret_dev_info_get.s_ratio = Integer
										.parseInt(pMap.get("s.ratio"));
							}

							if (pMap.containsKey("type")) {
								ret_dev_info_get.type = pMap.get("type");
							}

							// Bit 1 of feature decides the flag. Example: 6 (binary 110) gives
							// true and 5 (binary 101) gives false.
							if (pMap.containsKey("feature")) {
								int buf = Integer
										.parseInt(pMap.get("feature"));
								ret_dev_info_get.is_box_ipc_video_delete = (buf >> 1 & 1) != 0;
							}
							ret_dev_info_get.scene = pMap
									.containsKey("s.scene") ? pMap
									.get("s.scene") : null;

							// -1 when s.oscene is missing.
							ret_dev_info_get.hasexdev = pMap
									.containsKey("s.oscene") ? Integer
									.parseInt(pMap.get("s.oscene")) : -1;
							ret_dev_info_get.rffreq = pMap.get("s.rffreq");
							MLog.e("exdev", "ret_dev_info_get"
									+ ret_dev_info_get.hasexdev);
						}
					}

					retMessage.obj = ret_dev_info_get;
					retMessage.sendToTarget();

				}
			}
		};
		sendMsg("ccm_dev_info_get",
				"{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx.sn + "'}}",
				handleDevInfoGetAck);
	}

	/**
	 * 获取设备类型、版本号等信息
	 */
	public void dev_info_get_old(final mcld_ctx_dev_info_get ctx) {
		final mcld_ret_dev_info_get ret_dev_info_get = new mcld_ret_dev_info_get();
		final Message retMessage = ctx.handler.obtainMessage();

		Handler handleDevInfoGetAck = new Handler() {
			public void handleMessage(Message msg) {
				if (!ctx.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
					ret_dev_info_get.result = errAdjust(ret_send_msg); // null
																		// means
																		// no
																		// error;
					if (ret_dev_info_get.result == null) {
						// now get all kinds of parameters from the ret_send_msg
						// and save them to ret_dev_info_get
						JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
						MLog.e("exdev", "jsonobject is:" + jsonObject);
						ret_dev_info_get.sn = jsonObject.optString("sn");
						ret_dev_info_get.ver = jsonObject.optString("img_ver");
						ret_dev_info_get.name = jsonObject.optString("nick");
						ret_dev_info_get.spvVersion = jsonObject
								.optString("spv");
						ret_dev_info_get.type = jsonObject.optString("type");
					}

					retMessage.obj = ret_dev_info_get;
					retMessage.sendToTarget();

				}
			}
		};
		// Older request type; every field is read from the top level, including spv and type.
		sendMsg("CcmGetDeviceRequest",
				"{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx.sn + "'}}",
				handleDevInfoGetAck);
	}

	/**
	 * 设置设备名称
	 */
	public void name_set(final mcld_ctx_name_set ctx) {
		final mcld_ret_name_set ret_name_set = new mcld_ret_name_set();
		final Message retMessage = ctx.handler.obtainMessage();

		Handler handleNameSet = new Handler() {
			public void handleMessage(Message msg) {
				if (!ctx.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
					ret_name_set.result = errAdjust(ret_send_msg); // null means
																	// no error;

					retMessage.obj = ret_name_set;
					retMessage.sendToTarget();

				}
			}
		};
		// JSONObject.quote wraps the name in double quotes and escapes quotes and backslashes
		// inside it.
		sendMsg("ccm_nick_set", "{sess:{nid:'" + getNidBaseSid()
				+ "',sn:'" + ctx.sn + "'}, nick:" + JSONObject.quote(ctx.name) + "}",
				handleNameSet);
	}

	/**
	 * 设置用户密码
	 */
	public void dev_passwd_set(final mcld_ctx_passwd_set ctx) {
		final mcld_ret_passwd_set ret_passwd_set = new mcld_ret_passwd_set();
		final Message retMessage = ctx.handler.obtainMessage();
		// Kept so a relogin retry can encrypt both passwords again; it is cleared when the ack is
		// handled, unless the request was cancelled.
		set_dev_ctx = ctx;

		Handler handlePasswdSetAck = new Handler() {
			public void handleMessage(Message msg) {
				if (!ctx.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
					ret_passwd_set.result = errAdjust(ret_send_msg); // null
																		// means
																		// no
																		// error;
					retMessage.obj = ret_passwd_set;
					retMessage.sendToTarget();
					set_dev_ctx = null;
				}
			}
		};
		// Both passwords are encrypted with the current share key; guest is sent as given.
		String msgJson = "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx.sn
				+ "'}, user:{old_pwd: '" + passwd_encrypt(ctx.old_passwd)
				+ "',pwd:'" + passwd_encrypt(ctx.new_passwd) + "', guest:"
				+ ctx.is_guest + "}}";
		sendMsg("ccm_pwd_set", msgJson, handlePasswdSetAck);
	}

	/**
	 * 获取报警触发配置信息
	 */
	public void alarm_trigger_get(final mcld_ctx_alarm_trigger_get ctx) {
		final mcld_ret_alarm_trigger_get ret_alarm_trigger_get = new mcld_ret_alarm_trigger_get();
		final Message retMessage = ctx.handler.obtainMessage();

		Handler handleAlarmTriggerGetAck = new Handler() {
			public void handleMessage(Message msg) {
				if (!ctx.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
					ret_alarm_trigger_get.result = errAdjust(ret_send_msg); // null
																			// means
																			// no
																			// error;
					if (ret_alarm_trigger_get.result == null) {
						JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
						if (jsonObject != null) {
							// A successful body must contain conf; the io modes are read as
							// strings and the day and night motion levels as ints.
							JSONObject confObj = jsonObject.optJSONObject("conf");
							ret_alarm_trigger_get.io_input = confObj.optString("io_in_mode");
							ret_alarm_trigger_get.io_output = confObj.optString("io_out_mode");
							ret_alarm_trigger_get.sensitivity = confObj.optInt("motion_level");
							ret_alarm_trigger_get.night_sensitivity = confObj.optInt("motion_level_night");
						
						}
					}

					retMessage.obj = ret_alarm_trigger_get;
					retMessage.sendToTarget();

				}
			}
		};
		sendMsg("ccm_alert_dev_get",
				"{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx.sn + "'}}",
				handleAlarmTriggerGetAck);
	}

	/**
	 * 设置报警触发配置
	 * 
	 * @param ctx
	 */
	public void alarm_trigger_set(final mcld_ctx_alarm_trigger_set ctx) {
		final mcld_ret_alarm_trigger_set ret_alarm_trigger_set = new mcld_ret_alarm_trigger_set();
		final Message retMessage = ctx.handler.obtainMessage();

		Handler handleAlarmTriggerSetAck = new Handler() {
			public void handleMessage(Message msg) {
				if (!ctx.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
					ret_alarm_trigger_set.result = errAdjust(ret_send_msg); // null
																			// means
																			// no
																			// error;

					retMessage.obj = ret_alarm_trigger_set;
					retMessage.sendToTarget();

				}
			}
		};
		// Both io modes in single quotes; the motion levels as raw numbers.
		sendMsg("ccm_alert_dev_set",
				"{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}, conf:{io_in_mode:'"
						+ ctx.io_input + "', io_out_mode:'" + ctx.io_output + "', motion_level:"
						+ ctx.sensitivity + ", motion_level_night:" + ctx.night_sensitivity + "}}",
				handleAlarmTriggerSetAck);
	}

	public void osd_get(final mcld_ctx_osd_get ctx) {
		final mcld_ret_osd_get ret_osd_get = new mcld_ret_osd_get();
		final Message retMessage = ctx.handler.obtainMessage();

		Handler handleOsdGetAck = new Handler() {
			public void handleMessage(Message msg) {
				if (!ctx.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
					ret_osd_get.result = errAdjust(ret_send_msg); // null means
																	// no error;
					if (ret_osd_get.result == null) {
						JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
						if (jsonObject != null) {
							// A successful body must contain osd and its date object.
							JSONObject osdObj = jsonObject.optJSONObject("osd");
							ret_osd_get.text = osdObj.optString("text");
							ret_osd_get.text_enable = osdObj.optInt("text_enable");
							ret_osd_get.week_enable = osdObj.optInt("week");
							JSONObject dateObj = osdObj.optJSONObject("date");
							ret_osd_get.date_enable = dateObj.optInt("date_enable");
							ret_osd_get.date_format = dateObj.optString("format");
							ret_osd_get.time_12h = dateObj.optInt("enable_12h");
							ret_osd_get.time_enable = dateObj.optInt("time_enable");
						
						}

					}

					retMessage.obj = ret_osd_get;
					retMessage.sendToTarget();

				}
			}
		};
		sendMsg("ccm_osd_get", "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx.sn + "'}}",
				handleOsdGetAck);
	}

	public void osd_set(final mcld_ctx_osd_set ctx) {
		final mcld_ret_osd_set ret_osd_set = new mcld_ret_osd_set();
		final Message retMessage = ctx.handler.obtainMessage();

		Handler handleOsdSet = new Handler() {
			public void handleMessage(Message msg) {
				if (!ctx.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
					ret_osd_set.result = errAdjust(ret_send_msg); // null means
																	// no error;

					retMessage.obj = ret_osd_set;
					retMessage.sendToTarget();

				}
			}
		};
		// Only the text is JSON-quoted; the other values go in single quotes.
		sendMsg("ccm_osd_set", "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx.sn
				+ "'},osd:{text:" + JSONObject.quote(ctx.text) + ", text_enable:'" + ctx.text_enable + "', week:'"
				+ ctx.week_enable + "',date:{format:'" + ctx.date_format + "', date_enable:'"
				+ ctx.date_enable + "',time_enable:'" + ctx.time_enable + "', enable_12h:'"
				+ ctx.time_12h + "'}}}", handleOsdSet);

	}
	public void sd_get(final mcld_ctx_sd_get ctx) {
		final mcld_ret_sd_get ret_sd_get = new mcld_ret_sd_get();
		// 返回消息
		final Message retMessage = ctx.handler.obtainMessage();

		// 对应设备存储卡
		Handler handleSdGetAck = new Handler() {
			public void  handleMessage(Message msg) {
				if(!ctx.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
					ret_sd_get.result = errAdjust(ret_send_msg);
					if(ret_sd_get.result == null) {
						JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
						if(jsonObject != null) {
							JSONArray diskArray = jsonObject.optJSONArray("disks");
							// Each disk overwrites the same fields, so with several disks the last
							// one in the array wins. disks must be present on success.
							for(int i=0;i<diskArray.length();i++) {
								JSONObject diskObject = diskArray.optJSONObject(i);
								ret_sd_get.availableSize = diskObject.optInt("available_size");
								ret_sd_get.capacity = diskObject.optInt("size");
								ret_sd_get.usage = diskObject.optInt("used_size");
								ret_sd_get.status = diskObject.optString("stat");
								// enable is read only when conf exists.
								if(diskObject.has("conf")) {
									ret_sd_get.enable = diskObject.optJSONObject("conf").optInt("enable");
								}
							}
						}
					}
					retMessage.obj = ret_sd_get;
					retMessage.sendToTarget();
				}
			}
		};

		String json = "{sess:{nid:'" + getNidBaseSid() + "',sn:'"+ ctx.sn+"'}}";
		sendMsg("ccm_disk_get", json, handleSdGetAck);
	}

	public void sd_set(final mcld_ctx_sd_set ctx) {
		final mcld_ret_sd_set ret_sd_set = new mcld_ret_sd_set();
		// 返回消息
		final Message retMessage = ctx.handler.obtainMessage();
		
		// 等待控制成功消息
		Handler handleSdSetAck = new Handler() {
			public void  handleMessage(Message msg) {
				if(!ctx.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
					ret_sd_set.result = errAdjust(ret_send_msg);
					retMessage.obj = ret_sd_set;
					retMessage.sendToTarget();
				}
			}
		};

		Handler handleSdGetAck = new Handler() {
			public void  handleMessage(Message msg) {
				if(!ctx.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
					ret_sd_set.result = errAdjust(ret_send_msg);
					JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
					if(ret_sd_set.result == null && jsonObject != null) {
						JSONArray diskArray= jsonObject.optJSONArray("disks");
						JSONObject diskObject= diskArray.optJSONObject(0);
						JSONObject conf= diskObject.optJSONObject("conf");
						String arg = "{enable:'"+ctx.enable+"', low_space:'"+conf.optInt("low_space")+
								"',msg_queue_length:'"+conf.optInt("msg_queue_length")
								+"',low_space_ratio:'"+conf.optInt("low_space_ratio")
								+"',middle_space_ratio:'"+conf.optDouble("middle_space_ratio")
								+"',clear_space:'"+conf.optInt("space")+"'}";
						String json = "{sess:{nid:'" + getNidBaseSid() + "',sn:'"+ ((mcld_ctx_sd_set) ctx).sn+"'}, token:'sd', conf:"+arg;
						if(ctx.ctrl_type != null)
							json +=",type:+'" + ctx.ctrl_type+"'";
						json +="}";

					}else {
						retMessage.obj = ret_sd_set;
						retMessage.sendToTarget();
					}
				}
			}
		};
		
		// Controls the card with the given type and enable flag in one ccm_disk_ctl request, whose
		// ack is the reply.
		String json = "{sess:{nid:'" + getNidBaseSid() + "',sn:'"+ ctx.sn+"'}, token:'sd', type:'"+ ctx.ctrl_type +"', conf:{enable:'"+ ctx.enable+"'}}";

		sendMsg("ccm_disk_ctl", json, handleSdSetAck);
	}

	public void time_get(final mcld_ctx_time_get ctx) {
		final mcld_ret_time_get ret_time_get = new mcld_ret_time_get();
		// 返回消息
		final Message retMessage = ctx.handler.obtainMessage();

		Handler handleTimeGetAck = new Handler() {
			public void  handleMessage(Message msg) {
				if(!ctx.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
					ret_time_get.result = errAdjust(ret_send_msg);
					if(ret_time_get.result == null) {
						JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
						if(jsonObject != null) {
							// A successful body must contain utc_date with its time and date
							// objects.
							JSONObject utc_date = jsonObject.optJSONObject("utc_date");
							JSONObject time = utc_date.optJSONObject("time");
							ret_time_get.hour = time.optInt("hour");
							ret_time_get.min = time.optInt("min");
							ret_time_get.sec = time.optInt("sec");
							JSONObject date = utc_date.optJSONObject("date");
							ret_time_get.day = date.optInt("day");
							ret_time_get.mon = date.optInt("mon");
							ret_time_get.year = date.optInt("year");
						}
					}

					retMessage.obj = ret_time_get;
					retMessage.sendToTarget();
				}
			}
		};

		// NTP settings are read first; on success the date request follows, and both fill the same
		// ret.
		Handler handleNtpGetAck = new Handler() {
			public void  handleMessage(Message msg) {
				if(!ctx.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
					ret_time_get.result = errAdjust(ret_send_msg);
					if(ret_time_get.result == null) {
						JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
						if(jsonObject != null) {
							JSONObject info = jsonObject.optJSONObject("info");
							ret_time_get.auto_sync = info.optInt("auto_sync_enable");
							ret_time_get.timezone = info.optString("timezone");
							JSONArray manual =  info.optJSONArray("manual");
							if(manual != null) {
							 	// Only the first manual server's ip is kept.
							 	ret_time_get.ntp_addr = manual.optJSONObject(0).optString("ip");
							}
							String json = "{sess:{nid:'" + getNidBaseSid() + "',sn:'"+ ((mcld_ctx_time_get) ctx).sn+"'}}";
							sendMsg("ccm_date_get", json, handleTimeGetAck);
						}else {
							retMessage.obj = ret_time_get;
							retMessage.sendToTarget();
						}

					}else {
						retMessage.obj = ret_time_get;
						retMessage.sendToTarget();
					}
				}
			}
		};

		// Starts the chain with the NTP request.
		String json = "{sess:{nid:'" + getNidBaseSid() + "',sn:'"+ ctx.sn+"'}}";
		sendMsg("ccm_ntp_get", json, handleNtpGetAck);

		return;
	}
	
	public void time_set(final mcld_ctx_time_set ctx) {
		final mcld_ret_time_set ret_time_set = new mcld_ret_time_set();
		// 返回消息
		final Message retMessage = ctx.handler.obtainMessage();
		
		// 等待控制成功消息
		Handler handleNtpSetAck = new Handler() {
			public void  handleMessage(Message msg) {
				if(!ctx.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
					ret_time_set.result = errAdjust(ret_send_msg);
					retMessage.obj = ret_time_set;
					retMessage.sendToTarget();
				}
			}
		};

		// Date and zone are set first; NTP settings are sent only after that succeeds, and the NTP
		// ack gives the final result.
		Handler handleTimeSetAck = new Handler() {
			public void  handleMessage(Message msg) {
				if(!ctx.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
					ret_time_set.result = errAdjust(ret_send_msg);
					if(ret_time_set.result == null) {
						String json = "{sess:{nid:'" + getNidBaseSid() + "',sn:'"+ ((mcld_ctx_time_set) ctx).sn+"'},auto_sync:'" + ctx.auto_sync +"',manual:{ip:'"+ ctx.ntp_addr+"'}}";
						sendMsg("ccm_ntp_set", json, handleNtpSetAck);
					}else {
						retMessage.obj = ret_time_set;
						retMessage.sendToTarget();
					}
				}
			}
		};
		
		// Every value is sent in single quotes.
		String json = "{sess:{nid:'" + getNidBaseSid() + "',sn:'"+ ctx.sn+"'},type:'"+ ctx.type +"',timezone:'"+ ctx.timezone +"',utc_date:{time:{hour:'"+ ctx.hour +"',min:'"+ ctx.min +"',sec:'"+ ctx.sec +"'},date:{day:'"+ ctx.day +"',mon:'"+ ctx.mon +"',year:'"+ ctx.year +"'}}}";
		sendMsg("ccm_date_set", json, handleTimeSetAck);
	}

	public void alarm_action_get(final mcld_ctx_alarm_action_get ctx) {
		final mcld_ret_alarm_action_get ret_alarm_action_get = new mcld_ret_alarm_action_get();
		// 返回消息
		final Message retMessage = ctx.handler.obtainMessage();

		Handler handleAlarmActionGetAck = new Handler() {
			public void  handleMessage(Message msg) {
				if(!ctx.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
					ret_alarm_action_get.result = errAdjust(ret_send_msg);
					if(ret_alarm_action_get.result == null) {
						JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
						if(jsonObject != null) {
							MLog.e("exdev","jsonobject" + jsonObject);
							ret_alarm_action_get.enable = jsonObject.optInt("enable");
							JSONArray actionArray = jsonObject.optJSONArray("actions");

							// sch holds the alert plan; a missing sch leaves the plan fields at
							// their defaults.
							JSONObject schJsonObject = jsonObject.optJSONObject("sch");
							if(schJsonObject != null) {
								ret_alarm_action_get.enable_plan_alert = schJsonObject.optInt("enable");
								ret_alarm_action_get.full_time = schJsonObject.optInt("full_time");
								JSONArray timesArray = schJsonObject.optJSONArray("times");
								if(timesArray != null) {
									ret_alarm_action_get.times = new mcld_cls_wtime[timesArray.length()];
									for(int i=0;i<timesArray.length();i++) {
										ret_alarm_action_get.times[i] = new mcld_cls_wtime();
										JSONObject wtimeJsonObject = timesArray.optJSONObject(i);
										ret_alarm_action_get.times[i].end_time = wtimeJsonObject.optInt("end");
										ret_alarm_action_get.times[i].start_time = wtimeJsonObject.optInt("start");
										ret_alarm_action_get.times[i].wday = wtimeJsonObject.optInt("wday");
									}
								}
							}

							// A successful body must contain the actions array.
							ret_alarm_action_get.actions = new mcld_cls_alarm_action[actionArray.length()];
							for(int i=0;i<actionArray.length();i++) {
								mcld_cls_alarm_action action = new mcld_cls_alarm_action();
								JSONObject actionObject = actionArray.optJSONObject(i);
								action.token = actionObject.optString("token");
								action.enable = actionObject.optInt("enable");
								action.name = actionObject.optString("name");
								action.io_out_enable = actionObject.optInt("io_out_enable");
								action.record_enable = actionObject.optInt("record_enable");
								action.snapshot_enable = actionObject.optInt("snapshot_enable");
								action.snapshot_interval = actionObject.optInt("snapshot_interval");
								action.pre_record_time = actionObject.optInt("pre_record_time");
								action.io_alert_time = actionObject.optInt("io_alert_time");
								// Source devices from all srcs entries are flattened into one
								// array. Example: [{devs:["a","b"]},{devs:["c"]}] gives
								// ["a","b","c"].
								JSONArray srcs = actionObject.optJSONArray("srcs");
								List<String> devList = new ArrayList<String>();
								for(int j=0;j<srcs.length();j++) {
									JSONArray dev =  srcs.optJSONObject(j).optJSONArray("devs");
									for(int k=0;k<dev.length();k++) {
										devList.add(dev.optString(k));
									}
								}
								action.devs = new String[devList.size()];
								devList.toArray(action.devs);
								ret_alarm_action_get.actions[i] = action;
							}
						}
					}
					retMessage.obj = ret_alarm_action_get;
					retMessage.sendToTarget();
				}
			}
		};

		String json = "{sess:{nid:'" + getNidBaseSid() + "',sn:'"+ ctx.sn+"'}}";
		sendMsg("ccm_alert_action_get", json, handleAlarmActionGetAck);

		return;
	}

	public void alarm_plan_set(final mcld_ctx_alarm_action_set ctx) {
		final mcld_ret_alarm_action_set ret_alarm_action_set = new mcld_ret_alarm_action_set();
		// 返回消息
		final Message retMessage = ctx.handler.obtainMessage();

		// 等待控制成功消息
		Handler handleAlarmActionSetAck = new Handler() {
			public void  handleMessage(Message msg) {
				if(!ctx.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
					ret_alarm_action_set.result = errAdjust(ret_send_msg);
					retMessage.obj = ret_alarm_action_set;
					retMessage.sendToTarget();
				}
			}
		};

		String json = "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn +"'}";
		// The action is optional. When present, each device becomes its own {devs:["x"]} entry and
		// the last comma is cut. Example: devices a and b give {devs:["a"]},{devs:["b"]}.
		if(ctx.action != null) {
			String[] devs = ctx.action.devs;
			String devs_str = "";
			if(devs != null && devs.length>0) {
				for(int i=0;i<devs.length;i++) {
					devs_str += "{devs:[\""+devs[i]+"\"]},";
				}
				devs_str = devs_str.substring(0,devs_str.length()-1);
			}
			// snapshot_interval is always sent as 0.
			json += ", actions:{token: '"+ctx.action.token+"', enable:"+ctx.action.enable
					+", name:'"+ctx.action.name+"'"
					+", io_out_enable:"+ctx.action.io_out_enable
					+", snapshot_enable:"+ctx.action.snapshot_enable
					+", record_enable:"+ctx.action.record_enable
					+", snapshot_interval:0, pre_record_time:"+ctx.action.pre_record_time
					+", srcs:["+devs_str+"]}";
		}

		// The plan goes into sch with enable and full_time; time slots are added only when there
		// are any, with the trailing comma cut.
		json += ", enable:'"+ctx.enable+"',sch:{enable:" +ctx.enable_plan_alert+",full_time:"+ctx.full_time;
		if(ctx.times != null && ctx.times.length>0) {
			json += ",times:[";
			for(int i=0;i<ctx.times.length;i++) {
				mcld_cls_wtime cls_wtime = ctx.times[i];
				json += "{wday:"+cls_wtime.wday
						+",start:"+cls_wtime.start_time
						+",end:"+cls_wtime.end_time+"},";
			}
			json = json.substring(0,json.length()-1);
			json += "]";
		}

		// Closes sch, then the root object.
		json += "}"
				+"}";

		sendMsg("ccm_alert_action_set", json, handleAlarmActionSetAck);
	}
	public void alarm_action_set(final mcld_ctx_alarm_action_set ctx) {
		final mcld_ret_alarm_action_set ret_alarm_action_set = new mcld_ret_alarm_action_set();
		// 返回消息
		final Message retMessage = ctx.handler.obtainMessage();
		
		// 等待控制成功消息
		Handler handleAlarmActionSetAck = new Handler() {
			public void  handleMessage(Message msg) {
				if(!ctx.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
					ret_alarm_action_set.result = errAdjust(ret_send_msg);
				
					retMessage.obj = ret_alarm_action_set;
					retMessage.sendToTarget();
				}
			}
		};

		String json = "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn +"'}";
		if(ctx.action != null) {
			String[] devs = ctx.action.devs;
			String devs_str = "";
			if(devs != null && devs.length>0) {
				for(int i=0;i<devs.length;i++) {
					devs_str += "{devs:[\""+devs[i]+"\"]},";
				}
				devs_str = devs_str.substring(0,devs_str.length()-1);
			}
			// Same action block as alarm_plan_set plus io_alert_time, and no sch plan.
			json += ", actions:{token: '"+ctx.action.token+"', enable:"+ctx.action.enable
					+", name:'"+ctx.action.name+"'"
					+", io_out_enable:"+ctx.action.io_out_enable
					+", snapshot_enable:"+ctx.action.snapshot_enable
					+", record_enable:"+ctx.action.record_enable
					+", snapshot_interval:0, pre_record_time:"+ctx.action.pre_record_time+", io_alert_time:"+ctx.action.io_alert_time
					+", srcs:["+devs_str+"]}";
		}

		json += ", enable:'"+ctx.enable+"'";

		json += "}"
				+"}";

		sendMsg("ccm_alert_action_set", json, handleAlarmActionSetAck);
	}

	public void record_get(final mcld_ctx_record_get ctx) {
		final mcld_ret_record_get ret_record_get = new mcld_ret_record_get();
		// 返回消息
		final Message retMessage = ctx.handler.obtainMessage();

		Handler handleRecordGetAck = new Handler() {
			public void  handleMessage(Message msg) {
				if(!ctx.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
					ret_record_get.result = errAdjust(ret_send_msg);
					if(ret_record_get.result == null) {
						JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
						if(jsonObject != null) {
							// A successful body must contain task; sch inside it is optional.
							JSONObject taskObj = jsonObject.optJSONObject("task");
							JSONObject schObj = taskObj.optJSONObject("sch");
							if(schObj != null) {
								// The times array is sized to the reply.
								if(schObj.has("times")) {
									JSONArray jsonArray = schObj.optJSONArray("times");
									int size = jsonArray.length();
									ret_record_get.times = new mcld_cls_wtime[size];
									for(int i=0;i<size;i++) {
										mcld_cls_wtime cls_wtime = new mcld_cls_wtime();
										JSONObject item = jsonArray.optJSONObject(i);
										cls_wtime.wday = item.optInt("wday");
										cls_wtime.start_time = item.optInt("start");
										cls_wtime.end_time = item.optInt("end");
										ret_record_get.times[i] = cls_wtime;
									}
								}

								ret_record_get.enable = schObj.optInt("enable");
								ret_record_get.full_time = schObj.optInt("full_time");
							}

							// sd_ready is read from the top level.
							ret_record_get.sd_ready = jsonObject.optInt("sd_ready");
						}
					}
					retMessage.obj = ret_record_get;
					retMessage.sendToTarget();
				}
			}
		};

		String json = "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn +"'}}";
		sendMsg("ccm_record_task_get", json, handleRecordGetAck);

		return;
	}

	public void record_set(mcld_ctx_record_set ctx) {
		final mcld_ctx_record_set ctx_final = ctx;
		final mcld_ret_record_set ret_record_set = new mcld_ret_record_set();
		final Message retMessage = ctx.handler.obtainMessage();
		Handler handle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!ctx_final.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

					ret_record_set.result = errAdjust(ret_send_msg);

					retMessage.obj = ret_record_set;
					retMessage.sendToTarget();
				}
			}
		};

		// Time slots are appended only when there are any. Example: one slot with wday 0, start 0,
		// end 86400 gives ",times:[{wday:0, start:0, end:86400}]".
		StringBuilder timesString = new StringBuilder();
		if ((ctx_final.times != null) && (ctx_final.times.length > 0)) {
			timesString.append(",times:[");
			for (int i = 0; i < ctx_final.times.length; i++) {
				mcld_cls_wtime t = ctx_final.times[i];
				timesString.append("{wday:").append(t.wday).append(", start:").append(t.start_time).append(", end:").append(t.end_time).append("},");
			}
			// drop the trailing comma
			timesString.deleteCharAt(timesString.length() - 1);
			timesString.append("]");
		}

		// Every value is a raw number.
		String json = "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx_final.sn + "'}, task:{sch:{enable:" + ctx_final.enable + ", full_time:" + ctx_final.full_time + timesString.toString() + "}}}";
		sendMsg("ccm_record_task_set", json, handle);
	}

	public void upgrade_set(mcld_ctx_upgrade_set ctx) {

		final mcld_ctx_upgrade_set ctx_final = ctx;
		final mcld_ret_upgrade_set ret_upgrade_set = new mcld_ret_upgrade_set();
		final Message retMessage = ctx.handler.obtainMessage();
		Handler handle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!ctx_final.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

					ret_upgrade_set.result = errAdjust(ret_send_msg);
					retMessage.obj = ret_upgrade_set;
					retMessage.sendToTarget();
				}
			}
		};

		// img_src is fixed to download.
		String json = "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx_final.sn + "'}, img_src:'download'}";
		sendMsg("ccm_upgrade", json, handle);
	}

	public void upgrade_get(mcld_ctx_upgrade_get ctx) {
		final mcld_ctx_upgrade_get ctx_final = ctx;
		final mcld_ret_upgrade_get ret_upgrade_get = new mcld_ret_upgrade_get();
		final Message retMessage = ctx.handler.obtainMessage();
		Handler handle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!ctx_final.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

					ret_upgrade_get.result = errAdjust(ret_send_msg);
					if (ret_upgrade_get.result == null) {
						JSONObject ret_json = (JSONObject) ret_send_msg.obj;
						if (ret_json != null) {
							JSONObject subJson= ret_json.optJSONObject("task");
							
							// When a task object exists, its stat replaces the top-level stat.
							ret_upgrade_get.status = ret_json.optString("stat");
							if(subJson!=null)
							{
							 ret_upgrade_get.status = subJson.optString("stat");
							}

							ret_upgrade_get.progress = ret_json.optInt("progress");
							ret_upgrade_get.ver_current = ret_json.optString("_cur_ver");
							ret_upgrade_get.ver_valid = ret_json.optString("_valid_ver");
							ret_upgrade_get.ver_os = ret_json.optString("os_ver");
							ret_upgrade_get.prj_ext = ret_json.optString("prj_ext");
							
							String hw_ext = ret_json.optString("hw_ext");
							// "unknown" in any letter case becomes "".
							if ("unknown".equalsIgnoreCase(hw_ext)) {
								hw_ext = "";
							}
							ret_upgrade_get.hw_ext = hw_ext;
							
							ret_upgrade_get.ver_extends = ret_json.optString("remark");
							ret_upgrade_get.chang_history = ret_json.optString("changes");
						}
					}

					retMessage.obj = ret_upgrade_get;
					retMessage.sendToTarget();

				}
			}
		};

		// check is passed through in quotes.
		String json = "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx_final.sn + "'},check:'" + ctx_final.check + "'}";
		sendMsg("ccm_upgrade_get", json, handle);
	}

	public void upgrade_tip_get(mcld_ctx_upgrade_tip_get ctx) {

		final mcld_ctx_upgrade_tip_get ctx_final = ctx;
		final mcld_ret_upgrade_tip_get ret_upgrade_tip_get = new mcld_ret_upgrade_tip_get();
		final Message retMessage = ctx.handler.obtainMessage();
		Handler handle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!ctx_final.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

					ret_upgrade_tip_get.result = errAdjust(ret_send_msg);
					if (ret_upgrade_tip_get.result == null) {
						JSONObject ret_json = (JSONObject) ret_send_msg.obj;
						if (ret_json != null) {
							ret_upgrade_tip_get.desc = ret_json.optString("desc");
						}
					}

					retMessage.obj = ret_upgrade_tip_get;
					retMessage.sendToTarget();

				}
			}
		};

		// Every value is in single quotes.
		String json = "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx_final.sn + "'},ver_type:'" + ctx_final.ver_type + "',ver_from:'" + ctx_final.ver_from + "',ver_to:'" + ctx_final.ver_to + "',lang:'" + ctx_final.lang + "'}";
		sendMsg("ccvs_get_desc_req", json, handle);

	}

	public void aspect_ratio_set(mcld_ctx_aspect_ratio_set ctx) {
		final mcld_ctx_aspect_ratio_set ctx_final = ctx;
		final mcld_ret_aspect_ratio_set ret_aspect_ratio_set = new mcld_ret_aspect_ratio_set();
		final Message retMessage = ctx.handler.obtainMessage();
		Handler handle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!ctx_final.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

					ret_aspect_ratio_set.result = errAdjust(ret_send_msg);
					retMessage.obj = ret_aspect_ratio_set;
					retMessage.sendToTarget();
				}
			}
		};

		// Sent as the ccm_test type with the given action and param.
		String json = "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx_final.sn + "'},action:'" + ctx_final.action + "',param:'" + ctx_final.param + "'}";
		sendMsg("ccm_test", json, handle);
	}

	public void application_upgrade_get(mcld_ctx_appliaction_upgrade_get ctx) {
		final mcld_ctx_appliaction_upgrade_get ctx_final = ctx;
		final mcld_ret_application_upgrade_get ret_application_upgrade_get = new mcld_ret_application_upgrade_get();
		final Message retMessage = ctx.handler.obtainMessage();
		Handler handle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!ctx_final.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

					ret_application_upgrade_get.result = errAdjust(ret_send_msg);
					if (ret_application_upgrade_get.result == null) {
						JSONObject ret_json = (JSONObject) ret_send_msg.obj;
						if (ret_json != null) {
							ret_application_upgrade_get.desc = ret_json.optString("desc");
							ret_application_upgrade_get.url = ret_json.optString("url");
						}
					}

					retMessage.obj = ret_application_upgrade_get;
					retMessage.sendToTarget();

				}
			}
		};

		// The request text is also logged.
		String json = "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx_final.sn + "'},ver_type:'" + ctx_final.ver_type + "',ver_from:'" + ctx_final.ver_from + "',lang:'" + ctx_final.lang + "'}";
		sendMsg("ccvs_get_version_req", json, handle);
		MLog.e("ApplicationVersion", json);
	}

	public void time_zone_get(mcld_ctx_time_zone_get ctx) {
		final mcld_ctx_time_zone_get ctx_final = ctx;
		final mcld_ret_time_zone_get ret_time_zone_get = new mcld_ret_time_zone_get();
		final Message retMessage = ctx.handler.obtainMessage();
		Handler handle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!ctx_final.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

					ret_time_zone_get.result = errAdjust(ret_send_msg);
					if (ret_time_zone_get.result == null) {
						JSONObject ret_json = (JSONObject) ret_send_msg.obj;
						if (ret_json != null) {
							// A successful body must contain address; its zones array is optional.
							JSONArray subJson = ret_json.optJSONObject("address").optJSONArray("zones");
							if (subJson != null) {
								ret_time_zone_get.cityArray = new String[subJson.length()];
								ret_time_zone_get.utcArray = new String[subJson.length()];
								ret_time_zone_get.zoneArray = new String[subJson.length()];
								for (int i = 0; i < subJson.length(); i++) {
									JSONObject obj = subJson.optJSONObject(i);
									String utc = obj.optString("utc");
									// An empty utc leaves its slot null; the same holds for city.
									if (!"".equals(utc))
										ret_time_zone_get.utcArray[i] = utc;
									String city = obj.optString("city");
									if (!"".equals(city)) {
										ret_time_zone_get.cityArray[i] = city;
										// replace the raw city with its localized name on a new line
										city = AgentUtils.StringFilter(city);
										city = "\n" + MResource.getStringValueByName(mApp, "mcs_timezone_" + city);
									}
									// Each label is the utc text, followed by a line break and the
									// localized city name when a city exists. Example: utc
									// "UTC+01:00" with a city gives "UTC+01:00", a line break, and
									// the resource text found under "mcs_timezone_" plus the
									// filtered city.
									String valueStr = utc + city;
									ret_time_zone_get.zoneArray[i] = valueStr;
								}
							}
						}
					}

					retMessage.obj = ret_time_zone_get;
					retMessage.sendToTarget();

				}
			}
		};
		String json = "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx_final.sn + "'}}";
		sendMsg("ccm_zone_get", json, handle);
		MLog.e("Zone getRequest", json);
	}

	public void restore(mcld_ctx_restore ctx) {
		final mcld_ctx_restore ctx_final = ctx;
		final mcld_ret_restore ret_restore = new mcld_ret_restore();
		final Message retMessage = ctx.handler.obtainMessage();
		Handler handle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!ctx_final.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

					ret_restore.result = errAdjust(ret_send_msg);
					retMessage.obj = ret_restore;
					retMessage.sendToTarget();
				}
			}
		};

		// backup carries keep_extends_cofig as a raw value.
		String json = "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx_final.sn + "'}, backup:" + ctx_final.keep_extends_cofig + "}";
		sendMsg("ccm_restore", json, handle);
	}

	public void reboot(mcld_ctx_reboot ctx) {
		final mcld_ctx_reboot ctx_final = ctx;
		final mcld_ret_reboot ret_reboot = new mcld_ret_reboot();
		final Message retMessage = ctx.handler.obtainMessage();
		Handler handle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!ctx_final.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

					ret_reboot.result = errAdjust(ret_send_msg);
					retMessage.obj = ret_reboot;
					retMessage.sendToTarget();
				}
			}
		};

		// Only the session and serial are sent.
		String json = "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx_final.sn + "'}}";
		sendMsg("ccm_reboot", json, handle);

	}

	public void snapshot_get(mcld_ctx_snapshot_get ctx) {
		final mcld_ctx_snapshot_get ctx_final = ctx;
		final mcld_ret_snapshot_get ret_snapshot_get = new mcld_ret_snapshot_get();
		final Message retMessage = ctx.handler.obtainMessage();
		Handler handle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!ctx_final.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

					ret_snapshot_get.result = errAdjust(ret_send_msg);
					if (ret_snapshot_get.result == null) {
						// Success and failure counts are kept in preferences.
						SharedPrefsUtils.setParamAddOne(mApp, "snaps_succ_time");
						JSONObject ret_json = (JSONObject) ret_send_msg.obj;
						if (ret_json != null) {
							ret_snapshot_get.token = ret_json.optString("token");
							// A successful body must contain uri.
							JSONObject subJson = ret_json.optJSONObject("uri");
							ret_snapshot_get.url = subJson.optString("url");
							String token = ret_snapshot_get.token;
							String url = ret_snapshot_get.url;
						}

					} else
						SharedPrefsUtils.setParamAddOne(mApp, "snaps_fail_time");

					retMessage.obj = ret_snapshot_get;
					retMessage.sendToTarget();

				}
			}
		};
		// The token is passed through AgentUtils.getToken before sending.
		String token = AgentUtils.getToken(ctx_final.token);
		String json = "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx_final.sn + "'}, token:'" + token + "'}";
		sendMsg("ccm_snapshot", json, handle);
	}

	public void audio_get(mcld_ctx_audio_get ctx) {

		final mcld_ctx_audio_get ctx_final = ctx;
		final mcld_ret_audio_get ret_audio_get = new mcld_ret_audio_get();
		final Message retMessage = ctx.handler.obtainMessage();
		// The mic ack ends the chain. The mic level is read from the first entry of the conf
		// array, while the speaker conf is a single object.
		final Handler handle_mic_get_ack = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!ctx_final.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

					ret_audio_get.result = errAdjust(ret_send_msg);
					if (ret_audio_get.result == null) {
						JSONObject ret_json = (JSONObject) ret_send_msg.obj;
						if (ret_json != null) {
							JSONArray subJs;
							subJs = ret_json.optJSONArray("conf");
							ret_audio_get.mic_level = subJs.optJSONObject(0).optInt("level");
						}
					}
					retMessage.obj = ret_audio_get;
					retMessage.sendToTarget();

				}
			}
		};
		final mcld_ctx_audio_get ctx_path = ctx;

		// speaker level is read first; on success the mic level is requested next
		Handler handle_ao_get_ack = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!ctx_final.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

					ret_audio_get.result = errAdjust(ret_send_msg);

					if (ret_audio_get.result == null) {
						JSONObject ret_json = (JSONObject) ret_send_msg.obj;

						if (ret_json != null) {

							JSONObject spk = ret_json.optJSONObject("conf");
							ret_audio_get.speaker_level = spk.optInt("level");
							// Both levels end up in the same ret.
							sendMsg("ccm_mic_get", "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx_path.sn + "'}}", handle_mic_get_ack);
						} else {
							retMessage.obj = ret_audio_get;
							retMessage.sendToTarget();
						}
					} else {
						retMessage.obj = ret_audio_get;
						retMessage.sendToTarget();
					}
				}
			}
		};
		// Reads the speaker with token ao0.
		String json = "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx_final.sn + "'}, token:'ao0'}";
		sendMsg("ccm_speaker_get", json, handle_ao_get_ack);
	}
    public void video_get(final mcld_ctx_video_get ctx) {

    }

    public void video_set(final mcld_ctx_video_set ctx) {

    }

    // Sets the speaker level, then reads the mic config and writes it back with the new mic level.
    public void audio_set(final mcld_ctx_audio_set ctx) {

        final mcld_ret_audio_set ret_audio_set = new mcld_ret_audio_set();
        final Message retMessage = ctx.handler.obtainMessage();

        // Final step; its ack gives the caller's result.
        final Handler handleMicSetAck = new Handler(){
            @Override
            public void handleMessage(Message msg) {

                if ( !ctx.isCancelled ) {
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                    ret_audio_set.result = errAdjust(ret_send_msg);

                    retMessage.obj = ret_audio_set;
                    retMessage.sendToTarget();
                }
            }
        };

        final Handler handleMicGetAck = new Handler(){
            @Override
            public void handleMessage(Message msg) {

                if( !ctx.isCancelled ) {

                    JSONObject json_data = null;

                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                    ret_audio_set.result = errAdjust(ret_send_msg);

                    // Any failure ends the chain with the error of that step.
                    if (ret_audio_set.result != null) {
                        retMessage.obj = ret_audio_set;
                        retMessage.sendToTarget();
                        return;
                    }

                    json_data = (JSONObject) ret_send_msg.obj;

                    if (json_data == null) {
                        retMessage.obj = ret_audio_set;
                        retMessage.sendToTarget();
                        return;
                    }

                    // The first conf entry and its entity must exist.
                    JSONObject mic_conf = json_data.optJSONArray("conf").optJSONObject(0);
                    JSONObject mic_entity = mic_conf.optJSONObject("entity");

                    // Rebuilds the mic config from what the device returned, keeping silent, token
                    // and the entity fields and replacing only the level.
                    String mSendMsg = "{silent:'" + mic_conf.optInt("silent") + "'," +
                            "token:'"+mic_conf.optString("token")+"'," +
                            "level:'"+ ctx.mic_level + "'," +
                            "entity:{" +
                            "use_counts:'"+mic_entity.optInt("use_counts")+"'," +
                            "token:'"+mic_entity.optString("token")+"', " +
                            "name:'"+mic_entity.optString("name") + "'}" + "}";

                    sendMsg("ccm_mic_set", "{sess:{nid:'"+getNidBaseSid()+"', sn:'"+ctx.sn+"'}, " +
                            "conf:["+mSendMsg+"], " +
                            "force_persistence:1}", handleMicSetAck);
                }
            }
        };

        // First step: the speaker level. force_persistence:1 is sent with both sets.
        Handler handleSpeakerSetAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if( !ctx.isCancelled ) {

                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                    ret_audio_set.result = errAdjust(ret_send_msg);

                    if (ret_audio_set.result != null) {
                        retMessage.obj = ret_audio_set;
                        retMessage.sendToTarget();
                        return;
                    }

                    sendMsg("ccm_mic_get", "{sess:{nid:'"+getNidBaseSid()+"', sn:'"+ctx.sn+"'}}", handleMicGetAck);
                }
            }
        };

        sendMsg("ccm_speaker_set", "{sess:{nid:'"+getNidBaseSid()+"', sn:'"+ctx.sn+"'}, " +
                "conf:{token:'ao0', level:"+ctx.speaker_level+"}, " +
                "force_persistence:1}", handleSpeakerSetAck);

    }



    public void net_get(final mcld_ctx_net_get ctx) {
        final mcld_ret_net_get ret_net_get = new mcld_ret_net_get();
        final Message retMessage = ctx.handler.obtainMessage();

        Handler handleNetGetAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A cancelled request drops its ack.
                if( ctx.isCancelled )
                    return;

                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
                ret_net_get.result = errAdjust(ret_send_msg);

                if ( ret_net_get.result == null ) {
                    JSONObject json_data = (JSONObject)ret_send_msg.obj;

                    if (json_data != null) {

                        // A successful body must contain info.
                        JSONObject info = json_data.optJSONObject("info");

                        // One network per ifs entry; each sub-object is parsed only when present,
                        // and otherwise its field keeps its default.
                        if (info.has("ifs")) {
                            JSONArray jaIfs = info.optJSONArray("ifs");
                            int nLength = jaIfs.length();
                            ret_net_get.networks = new mcld_cls_network[nLength];
                            for (int i = 0; i < nLength; i++) {

                                mcld_cls_net_info netinfo = new mcld_cls_net_info();
                                mcld_cls_network network = new mcld_cls_network();

                                JSONObject joIfs = jaIfs.optJSONObject(i);
                                network.enable = joIfs.optInt("enabled");
                                network.token = joIfs.optString("token");

                                if (joIfs.has("phy")) {
                                    JSONObject joPhyConf = joIfs.optJSONObject("phy").optJSONObject("conf");
                                    JSONObject joPhyInfo = joIfs.optJSONObject("phy").optJSONObject("info");

                                    netinfo.mac = joPhyInfo.optString("mac");
                                    netinfo.mode = joPhyConf.optString("mode");
                                    netinfo.name = joPhyInfo.optString("name");
                                    netinfo.type = joPhyInfo.optString("type");
                                    netinfo.status = joPhyInfo.optString("stat");

                                    network.net_info = netinfo;
                                }

                                if (joIfs.has("ipv4")) {
                                    mcld_cls_ip ipObj = new mcld_cls_ip();

                                    JSONObject joIpConf = joIfs.optJSONObject("ipv4").optJSONObject("conf");
                                    JSONObject joIpInfo = joIfs.optJSONObject("ipv4").optJSONObject("info");

                                    ipObj.mode = joIpConf.optString("mode");
                                    ipObj.enable = joIpConf.optInt("enabled");
                                    ipObj.status = joIpInfo.optString("stat");

                                    // In dhcp mode the address comes from the live info; otherwise
                                    // it comes from static_ip in conf, when present.
                                    if (ipObj.mode.equals("dhcp")) {
                                        JSONObject joIp = joIpInfo.optJSONObject("ip");
                                        ipObj.ip = joIp.optString("addr");
                                        ipObj.mask = joIp.optString("mask");
                                        ipObj.gateway = joIp.optString("gw");
                                    } else {
                                        if (joIpConf.has("static_ip")) {
                                            JSONObject joStaticIp = joIpConf.optJSONObject("static_ip");
                                            ipObj.ip = joStaticIp.optString("addr");
                                            ipObj.mask = joStaticIp.optString("mask");
                                            ipObj.gateway = joStaticIp.optString("gw");
                                        }
                                    }
                                    network.ip_obj = ipObj;
                                }

                                if (joIfs.has("wifi_client")) {
                                    JSONObject joWifiClient = joIfs.optJSONObject("wifi_client");

                                    JSONObject joWifiClientConf = joWifiClient.optJSONObject("conf");
                                    network.use_wifi_enable = joWifiClientConf.optInt("enabled");
                                    network.use_wifi_ssid = joWifiClientConf.optString("ssid");
                                    network.use_wifi_passwd = joWifiClientConf.optString("key");

                                    JSONObject joWifiClientInfo = joWifiClient.optJSONObject("info");
                                    network.use_wifi_status = joWifiClientInfo.optString("stat");

                                    if (joWifiClient.has("ap_list")) {
                                        JSONArray jaApList = joWifiClient.optJSONArray("ap_list");
                                        int nApLength = jaApList.length();
                                        network.wifi = new mcld_cls_wifi[nApLength];
                                        for (int j = 0; j < nApLength; j++) {
                                            JSONObject joap = jaApList.optJSONObject(j);

                                            mcld_cls_wifi wifi = new mcld_cls_wifi();

                                            wifi.connect = joap.optInt("connect");
                                            wifi.quality = joap.optInt("quality");
                                            wifi.signal_level = joap.optInt("signal");
                                            wifi.ssid = joap.optString("ssid");
                                            wifi.encrypt = joap.optString("encrypt");
                                            // wps is "yes" whenever the key exists, whatever its
                                            // value.
                                            wifi.wps = joap.has("wps") ? "yes" : "no";

                                            network.wifi[j] = wifi;
                                        }
                                    }
                                }

                                if (joIfs.has("dhcp_srv")) {
                                    mcld_cls_dhcp_srv dhcp_sr = new mcld_cls_dhcp_srv();
                                    JSONObject joDhcpsrvConf = joIfs.optJSONObject("dhcp_srv").optJSONObject("conf");

                                    dhcp_sr.enable = joDhcpsrvConf.optInt("enabled");
                                    dhcp_sr.gateway = joDhcpsrvConf.optString("gw");
                                    dhcp_sr.start_ip = joDhcpsrvConf.optString("ip_start");
                                    dhcp_sr.end_ip = joDhcpsrvConf.optString("ip_end");

                                    network.dhcp_srv_obj = dhcp_sr;
                                }

                                ret_net_get.networks[i] = network;
                            }
                        }

                        if (info.has("dns")) {
                            mcld_cls_dns dns_obj = new mcld_cls_dns();
                            JSONObject joDnsConf = info.optJSONObject("dns").optJSONObject("conf");
                            JSONObject joDnsInfo = info.optJSONObject("dns").optJSONObject("info");
                            dns_obj.enable = joDnsConf.optInt("enabled");
                            dns_obj.mode = joDnsConf.optString("mode");
                            dns_obj.status = joDnsInfo.optString("stat");
                            // The live dns list wins over the static list in conf. The first entry
                            // is primary and the second secondary; a missing second entry gives
                            // "".
                            if (joDnsInfo.has("dns")) {
                                dns_obj.dns = joDnsInfo.optJSONArray("dns").optString(0);
                                dns_obj.secondary_dns = joDnsInfo.optJSONArray("dns").optString(1);
                            } else {
                                dns_obj.dns = joDnsConf.optJSONArray("static_dns").optString(0);
                                dns_obj.secondary_dns = joDnsConf.optJSONArray("static_dns").optString(1);
                            }

                            ret_net_get.dns = dns_obj;
                        }
                    }
                }

                retMessage.obj = ret_net_get;
                retMessage.sendToTarget();
            }
        };
        String SendMsg = "{sess:{nid:'"+getNidBaseSid()+"', sn:'"+ctx.sn+"'}";
        // force_scan "yes" narrows the request to ra0's wifi_client and asks for a fresh scan.
        if(ctx.force_scan !=null&&(ctx.force_scan.equals("yes"))){
            SendMsg+= ",token:'ra0', items:['wifi_client'], force_scan:1";
        }

        SendMsg+="}";
        MLog.i("WIFIJSON-->"+SendMsg);
        sendMsg("ccm_net_get", SendMsg, handleNetGetAck);

    }

    public void net_set(final mcld_ctx_net_set ctx) {

        final mcld_ret_net_set ret_net_set = new mcld_ret_net_set();
        final Message retMessage = ctx.handler.obtainMessage();

        Handler handleNetSetAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if( !ctx.isCancelled ) {

                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
                    ret_net_set.result = errAdjust(ret_send_msg);

                    if (ret_net_set.result == null) {
                        JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
                        if (jsonObject != null)
                            ret_net_set.reboot_needed = jsonObject.optInt("reboot_needed");
                    }

                    retMessage.obj = ret_net_set;
                    retMessage.sendToTarget();
                }
            }
        };

        String SendMsg;

        // Only the first network is sent.
        mcld_cls_network network = ctx.networks[0];
        // Disabling sends only the token and enabled:0.
        if (network.enable == 0 ) {
            SendMsg = "{sess:{nid:"+ getNidBaseSid()+", sn:"+ ctx.sn+"}, " +
                    "info:{ifs:{token:'"+network.token+"', enabled:0}}}";
        }
        else {

            mcld_cls_dns dns_obj = ctx.dns;
            mcld_cls_ip ipObj = network.ip_obj;

            SendMsg = "{sess:{nid:"+ getNidBaseSid()+", sn:"+ ctx.sn+"}, " +
                    "info:{ifs:{token:'"+network.token+"', enabled:1";
            // dhcp sends no addresses, static sends addr, gw and mask in quotes, and any other
            // mode sends no ipv4 block.
            if ( "dhcp".equals(ipObj.mode) ) {
                SendMsg += ",ipv4:{conf:{mode:dhcp, enabled:1}}" ;
            } else if ( "static".equals(ipObj.mode) ) {
                SendMsg += ",ipv4:{conf:{mode:static, enabled:1, static_ip:{" +
                        "addr:'" + ipObj.ip + "', " +
                        "gw:'" + ipObj.gateway + "', " +
                        "mask:'" + ipObj.mask + "'}}}";
            }
            
            // ra0 adds a physical mode: wificlient joins the given SSID with its key, and any
            // other mode sets adhoc with a DHCP server range. Each branch closes the ifs object
            // itself.
            if(network.token.equals("ra0")) {
                if(network.use_wifi_mode.equals("wificlient")) {
                    SendMsg +=",phy:{conf:{ mode:'wificlient', mtu:1500}}," +
                            "wifi_client:{conf:{enabled:1, ssid:'" +
                            network.use_wifi_ssid + "',key:'" +
                            network.use_wifi_passwd + "'}}}";

                }else {
                    SendMsg += ",phy:{conf:{ mode:'adhoc', mtu:1500}}, " +
                            "dhcp_srv:{conf:{enabled:1, ip_start:'"+network.dhcp_srv_obj.start_ip+"', " +
                            "ip_end:\"" + network.dhcp_srv_obj.end_ip + "\" ," +
                            "gw: \"" + network.dhcp_srv_obj.gateway +"\" }}" +
                            "}";
                }
            } else {
                // Other interfaces just close ifs.
                SendMsg+="}";
            }

            // DNS block with both servers; the final braces close conf, dns, info and the root.
            SendMsg +=  ",dns:{conf:{enabled:1, mode:'"+dns_obj.mode+"', " +
                    "static_dns:['"+dns_obj.dns+"', '"+dns_obj.secondary_dns+"']" +
                    "}}}}";
        }
        // The wifi key is masked in the log
        MLog.e("ccm_net_set" + (network.use_wifi_passwd == null || network.use_wifi_passwd.isEmpty()
                ? SendMsg : SendMsg.replace(network.use_wifi_passwd, "***")));

        sendMsg("ccm_net_set", SendMsg, handleNetSetAck);

    }

    public void alarm_mask_get(final  mcld_ctx_alarm_mask_get ctx) {
        final mcld_ret_alarm_mask_get ret_alarm_mask_get = new mcld_ret_alarm_mask_get();
        final Message retMessage = ctx.handler.obtainMessage();

        Handler handleMaskGetAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                    // An empty map is always set, even on error.
                    ret_alarm_mask_get.views = new HashMap<Integer, int[]>();

                    ret_alarm_mask_get.result = errAdjust(ret_send_msg);

                    JSONObject alarm_mask_get_json = (JSONObject) ret_send_msg.obj;

                    if (ret_alarm_mask_get.result == null) {
                        if (ret_send_msg.obj != null) {
                            JSONObject confJsonObject = alarm_mask_get_json.optJSONObject("conf");
                            ret_alarm_mask_get.enable = confJsonObject.optInt("enable");
                            ret_alarm_mask_get.matrix_height = confJsonObject.optInt("matrix_height");
                            ret_alarm_mask_get.matrix_width = confJsonObject.optInt("matrix_width");
                            JSONArray posArray = confJsonObject.optJSONArray("pos");
                            if (posArray != null) {
                                // Each pos entry maps its index to one row of matrix_width ints. A
                                // row is skipped when bitmap is missing, the width is negative, or
                                // bitmap is shorter than the width. Example: width 16 with 12
                                // values skips the row; with 20 values the first 16 are kept.
                                for (int i = 0; i < posArray.length(); i++) {
                                    JSONObject indexViewsJsonObject = posArray.optJSONObject(i);
                                    int index = indexViewsJsonObject.optInt("index");
                                    JSONArray bitmapArray = indexViewsJsonObject.optJSONArray("bitmap");
                                    if (bitmapArray == null
                                            || ret_alarm_mask_get.matrix_width < 0
                                            || ret_alarm_mask_get.matrix_width > bitmapArray.length()) {
                                        continue;
                                    }
                                    int[] views = new int[ret_alarm_mask_get.matrix_width];
                                    for (int j = 0; j < ret_alarm_mask_get.matrix_width; j++) {
                                        views[j] = bitmapArray.optInt(j);
                                    }
                                    ret_alarm_mask_get.views.put(index, views);
                                }
                            }
                        }
                    }
                    retMessage.obj = ret_alarm_mask_get;
                    retMessage.sendToTarget();

            }
        };
        sendMsg("ccm_motion_mask_get", "{sess:{nid:'"+getNidBaseSid()+"', sn:'"+ctx.sn+"'}}", handleMaskGetAck);
    }

    public void alarm_mask_set(final  mcld_ctx_alarm_mask_set ctx) {
        final mcld_ret_alarm_mask_set ret_alarm_mask_set = new mcld_ret_alarm_mask_set();
        final Message retMessage = ctx.handler.obtainMessage();

        Handler handlerMaskSetAck = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

                    ret_alarm_mask_set.result = errAdjust(ret_send_msg);

                    retMessage.obj = ret_alarm_mask_set;
                    retMessage.sendToTarget();
            }
        };

        String SendMsg="";
            // enable 0 sends only the disable flag.
            if (ctx.enable==0) {
                SendMsg = "{sess:{nid:" + getNidBaseSid() + ", sn:" + ctx.sn + "}, " +
                        "conf:{enable:0}}";
            } else {

                // Unset sizes default to 9 rows by 16 columns, and the defaults are written back
                // into ctx.
                if (ctx.matrix_height == 0) {
                    ctx.matrix_height = 9;
                }
                if (ctx.matrix_width == 0) {
                    ctx.matrix_width = 16;
                }
                SendMsg = "{sess:{nid:" + getNidBaseSid() + ", sn:" + ctx.sn + "}, " +
                        "conf:{matrix_width:" + ctx.matrix_width + "," +
                        "matrix_height:" + ctx.matrix_height + "," +
                        "enable:1" + "," +
                        "pos:[";
                // Every view array needs at least matrix_width entries, and entries follow the
                // HashMap's key order. Example: width 3 and views {2:[1,0,1]} give
                // {index:2,bitmap:[1,0,1]}.
                Iterator iterator = ctx.views.keySet().iterator();
                while (iterator.hasNext()) {
                    Integer index = (Integer) iterator.next();
                    SendMsg += "{index:" + index + "," +
                            "bitmap:[";
                    for (int i = 0; i < ctx.matrix_width; i++) {
                        if (i < ctx.matrix_width - 1) {
                            SendMsg += ctx.views.get(index)[i] + ",";
                        } else {
                            SendMsg += ctx.views.get(index)[i] + "]},";
                        }
                    }
                }
                // drop the trailing comma after the last entry
                if(ctx.views.size()>0) {
                    SendMsg = SendMsg.substring(0, SendMsg.length() - 1);
                }
                SendMsg += "]}}";
                MLog.e(SendMsg.toString());
            }
        sendMsg("ccm_motion_mask_set", SendMsg, handlerMaskSetAck);
    }

	/**
	 * @param ctx_play_segs_get
	 * 获取录像片段 
	 * */
	public void play_segs_get(final mcld_ctx_play_segs_get ctx_play_segs_get)
	{
		final mcld_ret_play_segs_get ret_play_segs_get = new mcld_ret_play_segs_get();
		final Message retMessage = ctx_play_segs_get.handler.obtainMessage();//传消息
		
		Handler handlerPlaySegsGetAck = new Handler()
		{
			@Override
			public void handleMessage (Message msg) {
				super.handleMessage (msg);
				final mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;

				ret_play_segs_get.result = errAdjust(ret_send_msg);
				final JSONObject jsonObject = (JSONObject)ret_send_msg.obj;
				
				// Two formats: a packed segs2 string, or a JSON segs array when segs2 is empty.
				if(ret_play_segs_get.result == null && ret_send_msg.obj != null)
				{
					String segsString2 = jsonObject.optString("segs2");
										
					if(segsString2 != null && segsString2.length() > 0){	
						byte[] temp = null;
						try {
							// Takes segs2 as bytes in the default charset and decodes them back as
							// UTF-8 before slicing.
							temp = jsonObject.optString("segs2").getBytes();
							MLog.e(new String(temp, "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						try {
							segsString2= new String(temp, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						
					// each segment record takes 28 characters
					int segslength = (segsString2.length())/28;	
					
					// Trailing characters that do not fill a whole record are ignored. Example: 60
					// characters give 2 records.
					ret_play_segs_get.list_cls_segs = new mcld_cls_segs[segslength];	
					for(int i=0; i<segslength; i++)
					{
						// Inside a record, characters 0-3 hold the cluster id, 4-7 the segment id,
						// 8-15 the start time, 16-23 the end time and 24-27 the flag; AgentUtils
						// converts each slice from its bytes.
						String s = segsString2.substring(i*28, (i+1)*28);
						ret_play_segs_get.list_cls_segs[i] = new mcld_cls_segs();
						ret_play_segs_get.list_cls_segs[i].cluster_id = AgentUtils.byte2int((s.substring(0,4)).getBytes());
						MLog.e(""+AgentUtils.byte2int((s.substring(0,4)).getBytes()));
						MLog.e(""+AgentUtils.bytesToInt((s.substring(0,4)).getBytes()));
						ret_play_segs_get.list_cls_segs[i].seg_id = AgentUtils.byte2int((s.substring(4,8)).getBytes());
						ret_play_segs_get.list_cls_segs[i].start_time = AgentUtils.byte2long((s.substring(8,16)).getBytes());
						ret_play_segs_get.list_cls_segs[i].end_time = AgentUtils.byte2long((s.substring(16,24)).getBytes());
						ret_play_segs_get.list_cls_segs[i].flag = AgentUtils.byte2int(s.substring(24,28).getBytes());
					}
					}
					else
					{
						JSONArray segsArray = jsonObject.optJSONArray("segs");//json方式
						if(segsArray != null)
						{
							ret_play_segs_get.list_cls_segs = new mcld_cls_segs[segsArray.length()];
							if(segsArray != null)
							{
								for(int i = 0; i < segsArray.length(); i ++)
								{
									JSONObject segsJsonObject = segsArray.optJSONObject(i);
									ret_play_segs_get.list_cls_segs[i] = new mcld_cls_segs();
									ret_play_segs_get.list_cls_segs[i].cluster_id = segsJsonObject.optInt("cid");
									ret_play_segs_get.list_cls_segs[i].seg_id = segsJsonObject.optInt("sid");
									// Long.decode accepts decimal text, or hex with a 0x prefix:
									// "0x1A" gives 26.
									ret_play_segs_get.list_cls_segs[i].start_time = Long.decode(segsJsonObject.optString("stm"));
									ret_play_segs_get.list_cls_segs[i].end_time = Long.decode(segsJsonObject.optString("etm"));
									ret_play_segs_get.list_cls_segs[i].flag = segsJsonObject.optInt("f");
								}
							}
						}
				}
			}				
				
				retMessage.obj = ret_play_segs_get;
				retMessage.sendToTarget();
			}
		};
		
		// Carries two serials: sn in the session and dev_sn at the top level; the start and end
		// times go in quotes.
		String sendString = "{" +
				"sess:{nid:'" +getNidBaseSid()+ "', sn:'" +ctx_play_segs_get.sn+ "'}," +
				"sn:'" +ctx_play_segs_get.dev_sn+ "',"+//盒子的sn号
				"start_time:'" +ctx_play_segs_get.start_time + "'," +
				"end_time:'" +ctx_play_segs_get.end_time + "'}";
		sendMsg("ccm_segs_get",sendString , handlerPlaySegsGetAck);
		
		
	}
	/**
	 * @param ctx_ipcs_get
	 *获取ipc信息 
	 * */
	public void ipcs_get(mcld_ctx_ipcs_get ctx_ipcs_get)
	{
		final mcld_ret_ipcs_get ret_ipcs_get = new mcld_ret_ipcs_get();
		final Message retMessage = ctx_ipcs_get.handler.obtainMessage();
		
		Handler handlerIpcsGetAck = new Handler()
		{
			@Override
			public void handleMessage (Message msg) {
				super.handleMessage (msg);
				final mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
				ret_ipcs_get.result = errAdjust(ret_send_msg);
				final JSONObject jsonObject = (JSONObject)ret_send_msg.obj;
				
				// ipcs is read only after success; each entry gives sn, online and nick.
				if(ret_ipcs_get.result == null && ret_send_msg.obj != null)
				{
					JSONArray ipcsArray = jsonObject.optJSONArray("ipcs");
					if(ipcsArray != null)
					{
						ret_ipcs_get.cls_ipcs = new mcld_cls_ipcs[ipcsArray.length()];
						for(int i = 0; i < ipcsArray.length(); i ++)
						{
							JSONObject ipcsJsonObject = ipcsArray.optJSONObject(i);
							ret_ipcs_get.cls_ipcs[i] = new mcld_cls_ipcs();
							ret_ipcs_get.cls_ipcs[i].sn = ipcsJsonObject.optString("sn");
						    ret_ipcs_get.cls_ipcs[i].online = ipcsJsonObject.optInt("online");
						    ret_ipcs_get.cls_ipcs[i].nick = ipcsJsonObject.optString("nick");
						}
					}
				}


				retMessage.obj = ret_ipcs_get;
				// Message.obtain(retMessage) copies the target and obj into a new Message, and
				// that copy is what gets sent; retMessage itself is never sent.
				Message message = Message.obtain(retMessage);
				message.copyFrom(retMessage);
				message.sendToTarget();
				
			}
		};
		
		String sendString = "{" +
				"sess:{nid:'" +getNidBaseSid()+ "', sn:'" +ctx_ipcs_get.sn+ "'}" +		
				"}";
		
		sendMsg("ccm_ipcs_get" , sendString , handlerIpcsGetAck);
	}
	
    /**
     * 
     * @param ctx_vbox_get
     * 获取nvr信息
     */
	public void cloud_vbox_query_req(mcld_ctx_vbox_get ctx_vbox_get)
	{
		final mcld_ret_vbox_get ret_vbox_get = new mcld_ret_vbox_get();
		final Message retMessage = ctx_vbox_get.handler.obtainMessage();
		
		Handler handlerBoxGetAck = new Handler()
		{
			@Override
			public void handleMessage (Message msg) {
				super.handleMessage (msg);
				final mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;

				ret_vbox_get.result = errAdjust(ret_send_msg);
				final JSONObject jsonObject = (JSONObject)ret_send_msg.obj;
				
				if(ret_vbox_get.result == null && jsonObject != null)
				{
					JSONArray date_infosArray = jsonObject.optJSONArray("date_infos");
					JSONArray ipcsArray = jsonObject.optJSONArray("ipcs");
					JSONArray segsArray = jsonObject.optJSONArray("segs");
					JSONObject segs_sdcObject = jsonObject.optJSONObject("segs_sdc");
					
					if(date_infosArray != null)
					{
						ret_vbox_get.date_infos = new mcld_cls_date_infos[date_infosArray.length()];
						for(int i = 0 ; i < date_infosArray.length(); i++)
						{
							JSONObject boxJsonObject = date_infosArray.optJSONObject(i); 
							ret_vbox_get.date_infos[i] = new mcld_cls_date_infos();
							// The date is kept as text here, while box_get reads it as an int.
							ret_vbox_get.date_infos[i].datehex = boxJsonObject.optString("date");
							ret_vbox_get.date_infos[i].info = boxJsonObject.optInt("info");
							ret_vbox_get.date_infos[i].flag = boxJsonObject.optInt("f");
						}
						
					}
					
					if(ipcsArray != null)
					{
						ret_vbox_get.ipcs = new mcld_cls_ipcs[ipcsArray.length()];
						for(int i = 0 ; i < ipcsArray.length(); i++)
						{
							JSONObject ipcJsonObject = ipcsArray.optJSONObject(i);
							ret_vbox_get.ipcs[i] = new mcld_cls_ipcs();
							ret_vbox_get.ipcs[i].sn = ipcJsonObject.optString("sn");
							if(ipcJsonObject.has("nick")){
                                ret_vbox_get.ipcs[i].nick = ipcJsonObject.optString("nick");
							}
							ret_vbox_get.ipcs[i].online = ipcJsonObject.optInt("online");
						}
					}
					
					if(segsArray != null)
					{
						ret_vbox_get.segs = new mcld_cls_segs[segsArray.length()];
						for(int i = 0; i < segsArray.length(); i++)
						{
							JSONObject segJsonObject = segsArray.optJSONObject(i);
							ret_vbox_get.segs[i] = new mcld_cls_segs();
							ret_vbox_get.segs[i].cluster_id = segJsonObject.optInt("cid");
							ret_vbox_get.segs[i].seg_id = segJsonObject.optInt("sid");
							ret_vbox_get.segs[i].start_time = Long.decode(segJsonObject.optString("stm"));
							ret_vbox_get.segs[i].end_time = Long.decode(segJsonObject.optString("etm"));
							ret_vbox_get.segs[i].flag = segJsonObject.optInt("f");
							
						}
						
					}
								
					if(segs_sdcObject != null)
					{
						// The record count comes from seg_num, with a minimum of 0.
						// MEncrypt.sdcDecode decodes each column of segs_sdc into its own array of
						// that length, and the arrays are then zipped into segment objects by
						// index.
						int record_num = Math.max(0, segs_sdcObject.optInt("seg_num"));
						ret_vbox_get.segs_sdc = new mcld_cls_segs[record_num];

						int[] dst_cid = new int[record_num];
						int[] dst_sid = new int[record_num];
						int[] dst_nid = new int[record_num];
						long[] dst_stm = new long[record_num];
						long[] dst_etm = new long[record_num];
						int[] dst_f = new int[record_num];
						
						String cluster_id = segs_sdcObject.optString("cid");
						String seg_id = segs_sdcObject.optString("sid");
						String start_time = segs_sdcObject.optString("stm");
						String end_time = segs_sdcObject.optString("etm");
						String node_id = segs_sdcObject.optString("nid");
						String flag = segs_sdcObject.optString("f");
						
						MEncrypt mEncrypt = new MEncrypt();
						mEncrypt.sdcDecode(cluster_id, dst_cid);
						mEncrypt.sdcDecode(seg_id, dst_sid);
						mEncrypt.sdcDecode(start_time, dst_stm);
						mEncrypt.sdcDecode(end_time, dst_etm);
						mEncrypt.sdcDecode(node_id, dst_nid);
						mEncrypt.sdcDecode(flag, dst_f);
						
						for(int i = 0; i < record_num; i++)
						{
							ret_vbox_get.segs_sdc[i] = new mcld_cls_segs();
							ret_vbox_get.segs_sdc[i].cluster_id = dst_cid[i];
							ret_vbox_get.segs_sdc[i].seg_id = dst_sid[i];
							ret_vbox_get.segs_sdc[i].node_id = dst_nid[i];
							ret_vbox_get.segs_sdc[i].start_time =  dst_stm[i];
							ret_vbox_get.segs_sdc[i].end_time =  dst_etm[i];
							ret_vbox_get.segs_sdc[i].flag = dst_f[i];
						}
					}
					

				}
				//把sn 号传给调用者
				ret_vbox_get.sn = ctx_vbox_get.dev_sn;
				MLog.e("ret_vbox_get","ret_vbox_get.sn is " + ret_vbox_get.sn);
				retMessage.obj = ret_vbox_get;
				retMessage.sendToTarget();
			}
		};
		
				// Cloud query with a top-level nid and vbox_sn; flag and times are raw values.
				String sendString = "{" +
                        "nid:'" +getNidBaseSid()+ "',"+"vbox_sn:'" + ctx_vbox_get.dev_sn +"'," +
						    "flag:" +ctx_vbox_get.flag + 
						 
							"," +"start_time:" +ctx_vbox_get.start_time + "," +
							 "end_time:" +ctx_vbox_get.end_time + "}";
				sendMsg("ccms_vbox_query_req",sendString , handlerBoxGetAck);
	}
	/**
	 * @param ctx_box_get
	 * 获取盒子信息 
	 *
	 * */
	public void box_get(mcld_ctx_box_get ctx_box_get)
	{
		final mcld_ret_box_get ret_box_get = new mcld_ret_box_get();
		final Message retMessage = ctx_box_get.handler.obtainMessage();
		
		Handler handlerBoxGetAck = new Handler()
		{
			@Override
			public void handleMessage (Message msg) {
				super.handleMessage (msg);
				final mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;

				ret_box_get.result = errAdjust(ret_send_msg);
				final JSONObject jsonObject = (JSONObject)ret_send_msg.obj;
				
				if(ret_box_get.result == null && jsonObject != null)
				{
					MLog.e("boxtime","jsonobject" +jsonObject);

					JSONArray date_infosArray = jsonObject.optJSONArray("date_infos");
					JSONArray ipcsArray = jsonObject.optJSONArray("ipcs");
					JSONArray segsArray = jsonObject.optJSONArray("segs");
					JSONObject segs_sdcObject = jsonObject.optJSONObject("segs_sdc");
					
					if(date_infosArray != null)
					{
						ret_box_get.date_infos = new mcld_cls_date_infos[date_infosArray.length()];
						for(int i = 0 ; i < date_infosArray.length(); i++)
						{
							JSONObject boxJsonObject = date_infosArray.optJSONObject(i); 
							ret_box_get.date_infos[i] = new mcld_cls_date_infos();
							ret_box_get.date_infos[i].date = boxJsonObject.optInt("date");
							ret_box_get.date_infos[i].info = boxJsonObject.optInt("info");
							ret_box_get.date_infos[i].flag = boxJsonObject.optInt("f");
						}
					}
					
					if(ipcsArray != null)
					{
						ret_box_get.ipcs = new mcld_cls_ipcs[ipcsArray.length()];
						for(int i = 0 ; i < ipcsArray.length(); i++)
						{
							JSONObject ipcJsonObject = ipcsArray.optJSONObject(i);
							ret_box_get.ipcs[i] = new mcld_cls_ipcs();
							ret_box_get.ipcs[i].sn = ipcJsonObject.optString("sn");
							if(ipcJsonObject.has("nick")){
                                ret_box_get.ipcs[i].nick = ipcJsonObject.optString("nick");
							}
							ret_box_get.ipcs[i].online = ipcJsonObject.optInt("online");
						}
					}
					
					if(segsArray != null)
					{
						ret_box_get.segs = new mcld_cls_segs[segsArray.length()];
						for(int i = 0; i < segsArray.length(); i++)
						{
							JSONObject segJsonObject = segsArray.optJSONObject(i);
							ret_box_get.segs[i] = new mcld_cls_segs();
							ret_box_get.segs[i].cluster_id = segJsonObject.optInt("cid");
							ret_box_get.segs[i].seg_id = segJsonObject.optInt("sid");
							ret_box_get.segs[i].start_time = Long.decode(segJsonObject.optString("stm"));
							ret_box_get.segs[i].end_time = Long.decode(segJsonObject.optString("etm"));
							ret_box_get.segs[i].flag = segJsonObject.optInt("f");
							
						}
						
					}
								
					if(segs_sdcObject != null)
					{
						// The count comes from record_num here, and no node ids are decoded.
						int record_num = Math.max(0, segs_sdcObject.optInt("record_num"));
						ret_box_get.segs_sdc = new mcld_cls_segs[record_num];

						int[] dst_cid = new int[record_num];
						int[] dst_sid = new int[record_num];
						long[] dst_stm = new long[record_num];
						long[] dst_etm = new long[record_num];
						int[] dst_f = new int[record_num];
						
						String cluster_id = segs_sdcObject.optString("cid");
						String seg_id = segs_sdcObject.optString("sid");
						String start_time = segs_sdcObject.optString("stm");
						String end_time = segs_sdcObject.optString("etm");
						String flag = segs_sdcObject.optString("f");
						
						MEncrypt mEncrypt = new MEncrypt();
						mEncrypt.sdcDecode(cluster_id, dst_cid);
						mEncrypt.sdcDecode(seg_id, dst_sid);
						mEncrypt.sdcDecode(start_time, dst_stm);
						mEncrypt.sdcDecode(end_time, dst_etm);
						mEncrypt.sdcDecode(flag, dst_f);
						
						for(int i = 0; i < record_num; i++)
						{
							ret_box_get.segs_sdc[i] = new mcld_cls_segs();
							ret_box_get.segs_sdc[i].cluster_id = dst_cid[i];
							ret_box_get.segs_sdc[i].seg_id = dst_sid[i];
							ret_box_get.segs_sdc[i].start_time =  dst_stm[i];
							ret_box_get.segs_sdc[i].end_time =  dst_etm[i];
							ret_box_get.segs_sdc[i].flag = dst_f[i];
						}
					}
					

				}
				retMessage.obj = ret_box_get;
				retMessage.sendToTarget();
			}
		};
		
				// Same two-serial layout as play_segs_get, with flag and unquoted times.
				String sendString = "{" +
				"sess:{nid:'" +getNidBaseSid()+ "', sn:'" +ctx_box_get.sn+ "'}," +
				"sn:'" +ctx_box_get.dev_sn+ "',"+
				 "flag:" +ctx_box_get.flag + 
					",start_time:" +ctx_box_get.start_time + "," +
					 "end_time:" +ctx_box_get.end_time + "}";
		sendMsg("ccm_box_get",sendString , handlerBoxGetAck);
	}
	
	/**
	 * @param ctx_curise_get
	 * 获取摇头设备巡航设置 
	 *
	 * */
	public void alarm_curise_get(final mcld_ctx_curise_get ctx_curise_get)
	{
		final mcld_ret_curise_get ret_curise_get = new mcld_ret_curise_get();
		final Message retMessage = ctx_curise_get.handler.obtainMessage();
		
		Handler handleCuriseGetAck = new Handler()
		{
			@Override
			public void handleMessage (Message msg) {
				final mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
				ret_curise_get.result = errAdjust(ret_send_msg);
				final JSONObject jsonObject = (JSONObject)ret_send_msg.obj;
				
				if(ret_curise_get.result == null && ret_send_msg.obj != null)
				{
					// A successful body must contain curise_info; this handler has no cancellation
					// check.
					JSONObject curiseObject = jsonObject.optJSONObject("curise_info");
					JSONArray pointsArray = curiseObject.optJSONArray("points");
					
					ret_curise_get.enable = curiseObject.optInt("enable");
										
					if(pointsArray != null)
					{
						ret_curise_get.cls_curise_points = new mcld_cls_curise_point[pointsArray.length()];
						for(int i = 0 ; i < pointsArray.length() ; i++)
						{
							ret_curise_get.cls_curise_points[i] = new mcld_cls_curise_point();
							JSONObject pointJsonObject = pointsArray.optJSONObject(i);
							ret_curise_get.cls_curise_points[i].enable = pointJsonObject.optInt("enable");
							ret_curise_get.cls_curise_points[i].index = pointJsonObject.optInt("index");
							ret_curise_get.cls_curise_points[i].x = pointJsonObject.optInt("x");
							ret_curise_get.cls_curise_points[i].y = pointJsonObject.optInt("y");
							
						}
					}
				}
				
				retMessage.obj = ret_curise_get;
				retMessage.sendToTarget();
			}

		
		};
		
		String sendString = "{sess:{nid:'" +getNidBaseSid()+ "', sn:'" +ctx_curise_get.sn+ "'}}";
		sendMsg("ccm_curise_get",sendString,handleCuriseGetAck);
		
	}
	/**
	 * @param ctx_curise_set
	 * 巡航设置  
	 *
	 * */
	public void alarm_curise_set(final mcld_ctx_curise_set ctx_curise_set)
	{
		final mcld_ret_curise_set ret_curise_set = new mcld_ret_curise_set();
		final Message retMessage = ctx_curise_set.handler.obtainMessage();
		
		Handler handlerCuriseSetAck = new Handler()
		{
			@Override
			public void handleMessage (Message msg) {
				final mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;

				ret_curise_set.result = errAdjust(ret_send_msg);				
				retMessage.obj = ret_curise_set;
				retMessage.sendToTarget();
			}
		};
		
		// Every value, including nid and sn, is unquoted; type and index are passed through.
		String sendString = "{" +
				"sess:{nid:" +getNidBaseSid()+ ", sn:" +ctx_curise_set.sn+ "}," +
				"type:" +ctx_curise_set.type + "," +
				"index:" +ctx_curise_set.index + "}";
	
		sendMsg("ccm_curise_set", sendString, handlerCuriseSetAck);
		
	
	} /**mmq_create 限制次数*/


    /**
     * box_set:按时间段擦除
     * @param ctx_box_set boxSerialNumber 设备序列号 ipcSerialNumber 摄像机序列号 start_time 开始时间 end_time 结束时间 isIPC 为真时命令为 erase_all
     */
    public void box_set(final mcld_ctx_box_set ctx_box_set) {
        final mcld_ret_box_set ret_box_set = new mcld_ret_box_set();
        final Message retMessage = ctx_box_set.handler.obtainMessage();

        // 定义完成回调
        Handler handlerBoxSetAck = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                ret_box_set.result = errAdjust(ret_send_msg);
                if (ret_box_set.result != null || ret_send_msg.obj == null) {
                    retMessage.obj = ret_box_set;
                    retMessage.sendToTarget();
                    return;
                }
                retMessage.obj = ret_box_set;
                retMessage.sendToTarget();
            }
        };
        // isIPC true sends cmd erase_all, otherwise erase; the box serial goes in sess and the
        // camera serial at the top level.
        sendMsg("ccm_box_set", "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx_box_set.boxSerialNumber + "'},sn:'" + ctx_box_set.ipcSerialNumber + "',cmd:'erase" + (ctx_box_set.isIPC ? "_all" : "") + "',start_time:'" + ctx_box_set.start_time + "',end_time:'" + ctx_box_set.end_time + "'}", handlerBoxSetAck);
    }

    /**
     * vbox_del:按时间段删除
     * @param ctx_box_set boxSerialNumber 设备序列号 start_time 开始时间 end_time 结束时间 position 原样带回
     */
    public void vbox_del(final mcld_ctx_vbox_set ctx_box_set) {
        final mcld_ret_vbox_set ret_box_set = new mcld_ret_vbox_set();
        final Message retMessage = ctx_box_set.handler.obtainMessage();

        // 定义完成回调
        Handler handlerBoxSetAck = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                ret_box_set.result = errAdjust(ret_send_msg);
                // position is echoed back unchanged.
                ret_box_set.position=ctx_box_set.position;
                retMessage.obj = ret_box_set;
                retMessage.sendToTarget();
            }
        };
        sendMsg("ccms_vbox_del_req", "{nid:'" + getNidBaseSid() + "',vbox_sn:'" + ctx_box_set.boxSerialNumber  + "',start_time:'" + ctx_box_set.start_time + "',end_time:'" + ctx_box_set.end_time + "'}", handlerBoxSetAck);
    }

    /**
     * exsw_get:获取消息接收开关
     * @param ctx_exsw_get sn 序列号
     */
    public void exsw_get(final mcld_ctx_exsw_get ctx_exsw_get) {
        final mcld_ret_exsw_get ret_exsw_get = new mcld_ret_exsw_get();
        final Message retMessage = ctx_exsw_get.handler.obtainMessage();

        // 定义完成回调
        Handler handlerExswGetAck = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                ret_exsw_get.result = errAdjust(ret_send_msg);

                JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
                if (ret_exsw_get.result != null || ret_send_msg.obj == null) {
                    retMessage.obj = ret_exsw_get;
                    retMessage.sendToTarget();
                    return;
                }

                // enable is read only after success with a body.
                ret_exsw_get.enable = jsonObject.optInt("enable");

                retMessage.obj = ret_exsw_get;
                retMessage.sendToTarget();
            }
        };
        sendMsg("ccm_exsw_get", "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx_exsw_get.sn + "'}}", handlerExswGetAck);
    }

    /**
     * exsw_set:设置消息接收开关
     * @param ctx_exsw_set sn 序列号 enable 消息通知开关
     */
    public void exsw_set(final mcld_ctx_exsw_set ctx_exsw_set) {
        final mcld_ret_exsw_set ret_exsw_set = new mcld_ret_exsw_set();
        final Message retMessage = ctx_exsw_set.handler.obtainMessage();

        // 定义完成回调
        Handler handlerExswSetAck = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                ret_exsw_set.result = errAdjust(ret_send_msg);
                if (ret_exsw_set.result != null || ret_send_msg.obj == null) {
                    retMessage.obj = ret_exsw_set;
                    retMessage.sendToTarget();
                    return;
                }
                retMessage.obj = ret_exsw_set;
                retMessage.sendToTarget();
            }
        };
        // enable is a raw number.
        sendMsg("ccm_exsw_set", "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx_exsw_set.sn + "'},enable:" + ctx_exsw_set.enable + "}", handlerExswSetAck);
    }

    /**
     * box_login:远程登录
     * @param ctx_box_login username 用户名 password 密码 enable 远程登录开关 sn 序列号
     */
    public void box_log_in(final mcld_ctx_box_login ctx_box_login) {
        final mcld_ret_box_login ret_box_login = new mcld_ret_box_login();
        final Message retMessage = ctx_box_login.handler.obtainMessage();

        // 定义完成回调
        Handler handlerBoxLoginAck = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                ret_box_login.result = errAdjust(ret_send_msg);
                if (ret_box_login.result != null || ret_send_msg.obj == null) {
                    retMessage.obj = ret_box_login;
                    retMessage.sendToTarget();
                    return;
                }
                retMessage.obj = ret_box_login;
                retMessage.sendToTarget();
            }
        };
        // username and password go through jsonString, so they arrive as double-quoted, escaped
        // strings.
        sendMsg("ccm_box_login", "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx_box_login.sn + "'},username:" + jsonString(ctx_box_login.username) + ",password:" + jsonString(ctx_box_login.password) + ",enable:" + ctx_box_login.enable + "}", handlerBoxLoginAck);

    }

    /**
     * box_logout:远程退出
     * @param ctx_box_login enable 远程登录开关 sn 序列号
     */
    public void box_log_out(final mcld_ctx_box_login ctx_box_login) {
        final mcld_ret_box_login ret_box_login = new mcld_ret_box_login();
        final Message retMessage = ctx_box_login.handler.obtainMessage();

        // 定义完成回调
        Handler handlerBoxLoginAck = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                ret_box_login.result = errAdjust(ret_send_msg);
                if (ret_box_login.result != null || ret_send_msg.obj == null) {
                    retMessage.obj = ret_box_login;
                    retMessage.sendToTarget();
                    return;
                }
                retMessage.obj = ret_box_login;
                retMessage.sendToTarget();
            }
        };
        // Same request type as box_log_in, without credentials.
        sendMsg("ccm_box_login", "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx_box_login.sn + "'},enable:" + ctx_box_login.enable + "}", handlerBoxLoginAck);

    }

    /**
     * box_conf_get:获取远程信息
     * @param ctx_box_conf_get sn 序列号
     */
    public void box_conf_get(final mcld_ctx_box_conf_get ctx_box_conf_get) {
        final mcld_ret_box_conf_get ret_box_conf_get = new mcld_ret_box_conf_get();
        final Message retMessage = ctx_box_conf_get.handler.obtainMessage();

        // 定义完成回调
        Handler handlerBoxConfGetAck = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                ret_box_conf_get.result = errAdjust(ret_send_msg);

                JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
                if (ret_box_conf_get.result != null || ret_send_msg.obj == null) {
                    retMessage.obj = ret_box_conf_get;
                    retMessage.sendToTarget();
                    return;
                }

                JSONObject confObject = jsonObject.optJSONObject("conf");
                if (confObject != null) {
                    ret_box_conf_get.enable = confObject.optInt("enable");
                    ret_box_conf_get.username = confObject.optString("username");
                    ret_box_conf_get.password = confObject.optString("password");
                }

                // connect defaults to 2 when absent.
                ret_box_conf_get.connect = jsonObject.optInt("connect", 2);
                // Each LAN box entry is appended to the ret's list.
                if (jsonObject.has("list")) {
                    JSONArray jsonArray = jsonObject.optJSONArray("list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        mcld_lan_box_info lan_box_info = new mcld_lan_box_info();
                        JSONObject object = jsonArray.optJSONObject(i);
                        lan_box_info.sn = object.optString("sn");
                        lan_box_info.ip = object.optString("ip");
                        lan_box_info.nick = object.optString("nick");
                        lan_box_info.connected = object.optInt("conted");
                        ret_box_conf_get.lanBoxInfo.add(lan_box_info);
                    }
                }

                retMessage.obj = ret_box_conf_get;
                retMessage.sendToTarget();
            }
        };
        sendMsg("ccm_box_conf_get", "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx_box_conf_get.sn + "'}}", handlerBoxConfGetAck);
    }

    /**
     * sid_session_req:请求会话 sid，成功时保存到 mSid
     * @param sid_session_req
     */
    public void sid_session_req(final mcld_ctx_sid_session_req sid_session_req) {
        final mcld_ret_sid_session_req ret_sid_session_req = new mcld_ret_sid_session_req();
        final Message retMessage = sid_session_req.handler.obtainMessage();

        // 定义完成回调
        Handler handlerSidSessionAck = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                ret_sid_session_req.result = errAdjust(ret_send_msg);

                JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
                if (ret_sid_session_req.result != null || ret_send_msg.obj == null) {
                    retMessage.obj = ret_sid_session_req;
                    retMessage.sendToTarget();
                    return;
                }

                // sid 为带两位前缀的十六进制串
                String str_sid = jsonObject.optString("sid");
                // Example: "0x1f" becomes 31. Only a positive id replaces mSid, so 0 leaves the
                // current session id in place.
                if (str_sid != null && str_sid.length() > 1) {
                    ret_sid_session_req.sid = Long.parseLong(str_sid.substring(2), 16);
                }

                if (ret_sid_session_req.sid > 0) {
                    mSid = ret_sid_session_req.sid;
                }

                retMessage.obj = ret_sid_session_req;
                retMessage.sendToTarget();
            }
        };
        // The nid here is built from the login id, since this call is what obtains the session id.
        sendMsg("cacs_session_req", "{sess:{nid:'" + getNidBaseLid() + "'}}", handlerSidSessionAck);
    }


    /**
     * getUpdateInfo:获取升级信息
     * @param ctx sn 设备序列号 type：类型 version：版本信息 lan：语言 status：状态
     */
    public void getUpdateInfo(final mcld_ctx_update_info_get ctx) {
        final mcld_ret_update_info_get ret_update = new
                mcld_ret_update_info_get();
        final Message retMessage = ctx.handler.obtainMessage();
        // 定义完成回调
        Handler mHandlepdateInfoGet = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)
                        msg.obj;
                ret_update.result = errAdjust(ret_send_msg);
                MLog.e("update", " ret_update.result is" + ret_update.result);
                if (ret_update.result == null) {
                    JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
                    MLog.e("update", " ret_update.result is" + jsonObject);
                    if (jsonObject != null) {
                        //获取info
                        JSONObject update = jsonObject.optJSONObject("info");
                        if (update != null) {
                            ret_update.text = update.optString("desc");
                            ret_update.version = update.optString("ver_to");
                            ret_update.url = update.optString("link_url");
                            ret_update.fileSize = update.optInt("size");
                            if (update.has("p")) {
                                JSONArray param = update.optJSONArray("p");
                                Map<String, String> pMap = new HashMap<>();
                                for (int j = 0; j < param.length(); j++) {
                                    JSONObject kv = param.optJSONObject(j);
                                    pMap.put(kv.optString("n"), kv.optString("v"));
                                }
                                // checksum is parsed as a long, and is 0 without the key.
                                ret_update.checksum = pMap.containsKey("checksum") ?
                                        Long.parseLong(pMap.get("checksum")) : 0L;
                            }
                        }
                    }
                }
                retMessage.obj = ret_update;
                retMessage.sendToTarget();
            }
        };
        // sn is unquoted; status goes in the p list.
        String json = "{sess:{nid:'" + getNidBaseSid() + "',sn:" + ctx.sn + "}," +
                " ver_type:'" + ctx.type + "',ver_from:'" + ctx.version + "',lang:'" + ctx.lan + "',p:[{n:'status',v:'" + ctx.status + "'}]}";
        sendMsg("ccvs_get_version_req", json, mHandlepdateInfoGet);
    }

    /**
     * getPdAndFaqInfo:获取PdAndFaqInfo信息
     * @param ctx userName：用户名
     */
    public void getPdAndFaqInfo(final mcld_ctx_faq_info_get ctx) {

        final mcld_ret_faq_info_get ret_faq = new mcld_ret_faq_info_get();
        final Message retMessage = ctx.handler.obtainMessage();
        // 定义完成回调
        Handler mHandleFaqGet = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)
                        msg.obj;
                ret_faq.result = errAdjust(ret_send_msg);
                if (ret_faq.result == null) {
                }
                retMessage.obj = ret_faq;
                retMessage.sendToTarget();
            }
        };
        // The user name is quoted with jsonString, mode is user, and the same fixed p list is
        // appended.
        String mFaqJson = "{sess:{nid:'" + getNidBaseSid() + "',mode:'user',id:" + jsonString(ctx.userName) + ",p:[{n:'spv',v:'v1'},{n:'appid',v:'" + mApp.getPackageName() + "'}]}}";
        sendMsg("cmipcgw_get_req", mFaqJson, mHandleFaqGet);
    }

	/**
     * mmq_create 创建消息队列
     * @param ctx_mmq_create
     */
    public void mmq_create(final mcld_ctx_mmq_create ctx_mmq_create) {
        final mcld_ret_mmq_create ret_mmq_create = new mcld_ret_mmq_create();
        final Message retMessage = ctx_mmq_create.handler.obtainMessage();

        // Wall-clock time used for the rate limit below.
        long signingTime = System.currentTimeMillis();

        /** 限制mmq_create 3S内 次数*/
        if (mmq_createCount <= 5) {
            // Trace from a count of 0: the first call sets count 1 and starts the window, and
            // calls two to six raise it to 6. Each of those resets the count and window if more
            // than 3000 ms have passed since the window started.
            mmq_createCount += 1;
            if (mmq_createCount <= 1) {
                mmq_createTime = signingTime;
            } else {
                if (signingTime - mmq_createTime > 3000) {
                    mmq_createTime = 0;
                    mmq_createCount = 0;
                }
            }
        } else { //限制连续创建
            // A seventh call within 3000 ms of the window start is refused with accounts.system
            // and sends nothing. A later call resets the counter and goes ahead without being
            // counted.
            if (signingTime - mmq_createTime <= 3000) {
                MLog.e("mmq_createCount", "result:" + mmq_createCount + " + " + mmq_createTime);
                ret_mmq_create.result = "accounts.system";
                retMessage.obj = ret_mmq_create;
                retMessage.sendToTarget();
                return;
            } else {
                mmq_createTime = 0;
                mmq_createCount = 0;
            }
        }

        //定义完成回调
        Handler mHandlerMmqCreateAck = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                ret_mmq_create.result = errAdjust(ret_send_msg);
                // An error or a missing body is reported at once.
                if (ret_mmq_create.result != null || ret_send_msg.obj == null) {
                    retMessage.obj = ret_mmq_create;
                    retMessage.sendToTarget();
                    return;
                }

                // Posts a SubEvent tagged ReSetWiteTime_service on the default EventBus before
                // subscribing.
                EventBus
                        .getDefault()
                        .post(new SubEvent(), "ReSetWiteTime_service");

                JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
                // 定义完成回调

                Handler mHandlerCcmSubscribeAck = new Handler() {
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                        ret_mmq_create.result = errAdjust(ret_send_msg);
                        retMessage.obj = ret_mmq_create;
                        retMessage.sendToTarget();
                    }
                };
                String mQid;
                if (jsonObject != null) {
                    mQid = jsonObject.optString("qid");
                    String nid_str = getNidBaseSid();
                    if (nid_str != null) {
                        // The qid is saved in preferences; msg_watch later reads it from there.
                        SharedPrefsUtils.setParam(mApp, "qid",
                                mQid);
                        // Sent through send_msg directly with the qid set, so the subscribe
                        // bypasses _sendMsg's relogin and timeout retries. Its ack gives the
                        // caller's final result.
                        mcld_ctx_send_msg ctx_send_msg = new mcld_ctx_send_msg();
                        ctx_send_msg.msg_type = "ccm_subscribe";
                        ctx_send_msg.msg_json = "{sess:{nid:'" + nid_str + "'}}";
                        ctx_send_msg.handler = mHandlerCcmSubscribeAck;
                        ctx_send_msg.qid = mQid;
                        send_msg(ctx_send_msg);

                    } else {
                        // Without a session nid the subscribe is not sent, and the caller gets
                        // ccms.session.invalid.
                        ret_mmq_create.result = "ccms.session.invalid";
                        retMessage.obj = ret_mmq_create;
                        retMessage.sendToTarget();
                        return;
                    }
                }
            }
        };
        // The queue is created with a 60000 ms timeout.
        sendMsg("mmq_create", "{timeout:" + 60000 + "}", mHandlerMmqCreateAck);
    }

    /**
     * csfs_get 设备标识查询
     * @param ctx_csfs_get keys 标识类型

     */
    public void csfs_get(final mcld_ctx_csfs_get ctx_csfs_get){

        final mcld_ret_csfs_get ret_csfs_get = new mcld_ret_csfs_get();
        final Message retMessage = ctx_csfs_get.handler.obtainMessage();

        // 定义完成回调
        Handler handlerCsfsGetAck = new Handler() {
            public void handleMessage(Message msg) {

                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

                ret_csfs_get.result = errAdjust(ret_send_msg);

                JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
                if (ret_csfs_get.result != null || ret_send_msg.obj == null) {
                    retMessage.obj = ret_csfs_get;
                    retMessage.sendToTarget();
                    return;
                }

                String datas = jsonObject.optString("datas");
                // datas is kept only when it is non-empty.
                if(!TextUtils.isEmpty(datas))
                {
                    ret_csfs_get.datas = datas;
                }

                retMessage.obj = ret_csfs_get;
                retMessage.sendToTarget();
            }
        };

        // Nid from the login id; keys quoted with jsonString.
        sendMsg("csfs_get", "{nid:'" + getNidBaseLid() + "', keys:"+jsonString(ctx_csfs_get.keys)+"}", handlerCsfsGetAck);
    }

    /**
     * csfs_set 设备标识接口
     * @param ctx_csfs_set keys:标识类型 datas:标识信息

     */
    public void csfs_set(final mcld_ctx_csfs_set ctx_csfs_set){

        final mcld_ret_csfs_set ret_csfs_set = new mcld_ret_csfs_set();
        final Message retMessage = ctx_csfs_set.handler.obtainMessage();

        // 定义完成回调
        Handler handlerCsfsSetAck = new Handler() {
            public void handleMessage(Message msg) {

                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

                JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
                // The ack is not examined; the ret goes back with its result untouched.
                retMessage.obj = ret_csfs_set;
                retMessage.sendToTarget();
            }
        };
        // flag 固定传 8
        sendMsg("csfs_set", "{nid:'" + getNidBaseSid() + "',flag:'8', keys:"+jsonString(ctx_csfs_set.keys)+", datas:"+jsonString(ctx_csfs_set.datas)+"}", handlerCsfsSetAck);
    }

    /**
     * 将值转换为带引号并转义的 JSON 字符串
     */
    private static String jsonString(Object value) {
        // Example: a"b becomes "a\"b", and null becomes "null" in quotes.
        return JSONObject.quote(String.valueOf(value));
    }

    public Object pack_load(String id) { return null; }
    public void pack_save(String id, Object ex) { }
    public void send_msg(mcld_ctx_send_msg ctx) {
        // Recreates the transport if it was cleared, then hands the request over.
        if (this.mMcldCallSendMsg == null)
        {
            this.mMcldCallSendMsg = new McldCallSendMsg(this);
        }

        this.mMcldCallSendMsg.sendMsg(ctx);
    }

    public String passwd_encrypt(String passwd) {
    	// Plain-password form: the text is hashed, not decoded.
    	return passwd_encrypt(passwd, false);
    }
    public String passwd_encrypt(String passwd, boolean isMD5Pwd) {
        String passwd_encrypt = null;
        byte[] passMd5Extract = null;
        if(passwd != null){
            String share_key;
            // The share key comes from the local or cloud preference, depending on mIsLocalDev.
            if (this.mIsLocalDev)
            {
                share_key = (String)SharedPrefsUtils.getParam(mApp, "share_local_key");
            }
            else
            {
                share_key = (String)SharedPrefsUtils.getParam(mApp, "share_key");
            }

            MLog.e("passwd_encrypt()_share_key:", share_key == null ? "null" : "***");

            // An empty stored key makes the method return null.
            if (share_key.length() > 0)
            {
            	// With isMD5Pwd the input is an encoded hash decoded by basex_decode; otherwise
            	// its ISO-8859-1 bytes are hashed by md5_ex_encrypt.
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
                // mdes_enc_hex encrypts the hash with the share key bytes, and its text is the
                // return value.
                passwd_encrypt = this.mMEncrypt.mdes_enc_hex(passMd5Extract, share_key.getBytes());
            }
        }
        return passwd_encrypt;
    }

    public String getNidBaseLid()
    {
        // Loads the key from preferences once. An empty stored key makes the method return null
        // without touching mSeq.
        if (this.mShareKey == null)
        {
        	if ("".equals(this.reGet_SHARE_KEY()))
        	{
        		return null;
        	}
        }

        MLog.e("mLid--->", String.valueOf(mLid));
        // mSeq is incremented before encoding, so two calls never share a sequence.
        return this.mMEncrypt.nid_encode_by_lid(this.mShareKey, mLid, ++mSeq);
    }
    
    public String reGet_SHARE_KEY(){
    	if(this.mIsLocalDev){
    	}
    	// Reloads from the local or cloud key and caches the result in mShareKey.
    	mShareKey=String.valueOf(SharedPrefsUtils.getParam(mApp, mIsLocalDev ? "share_local_key" : "share_key"));
    	return mShareKey;
    }
    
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
        // Same as getNidBaseLid but encodes mSid.
        return this.mMEncrypt.nid_encode(this.mShareKey, mSid, ++mSeq);
    }

    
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
                        // optString gives "" rather than null, so the filter object is created
                        // whenever a body exists. Example: "{type:[alert,record]}" sets alert and
                        // record true and snapshot false.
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

        // Joins the chosen types with commas. Example: alert and snapshot give "alert,snapshot".
        if (filterList.size() > 0){
        	filterJoinType = filterList.get(0);
        }

        for (int i = 1; i < filterList.size(); i++){
        	filterJoinType = filterJoinType + "," + filterList.get(i);
        }

        // nid and sn are unquoted; gen_filter is an empty list, and pub_filter is itself text in
        // single quotes.
        String curise_set = "{" +
                "sess:{nid:" + getNidBaseSid() + ", " +
                "sn:" + ctx.sn + "},"+
                "gen_filter:'{type:[]}',"+
                "pub_filter:'{type:[" + filterJoinType + "]}'" +
                "}";

        this.sendMsg("ccm_msg_filter_set", curise_set, handlerCuriseSetAck);

    }

    /**
     * Only sets the flag: a request already sent still completes, and handlers that check the flag
     * drop the reply. Several handlers, such as those of ptz_ctrl, msg_watch and the alarm masks,
     * never check it.
     */
    public void req_cancel(mcld_ctx ctx) {
        if (ctx != null)
            ctx.isCancelled = true;
    }


    private void sendMsg(final String msgType, final String msgJson, final Handler handler) {

        // carriesSecret hides the payload in the log.
        MLog.i(msgType, McldCallSendMsg.carriesSecret(msgType) ? "***" : msgJson);
        // Wrapper ack; its hashCode is the key of this request's retry budget.
        Handler handleSendMsgAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Removes the budget on final delivery, so the map does not grow with finished
                // requests.
                mReloginCounts.remove(this.hashCode());

                Message retMessage = handler.obtainMessage();
                retMessage.obj = msg.obj;
                retMessage.sendToTarget();
            }
        };

        // Registered before sending, so _sendMsg finds a count of 0 on the first ack.
        mReloginCounts.put(handleSendMsgAck.hashCode(), 0);
        _sendMsg(msgType, msgJson, handleSendMsgAck);
    } 
    private void _sendMsg(final String msgType, final String msgJson, final Handler handler) {

        final mcld_ctx_send_msg ctx_send_msg = new mcld_ctx_send_msg();

        // Runs after a relogin started by handleSendMsgAck.
        Handler handleReSigninAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                final mcld_ret_sign_in ret_sign_in  = (mcld_ret_sign_in)msg.obj;
                
                // A successful sign-in rebuilds and resends the original request.
                if (ret_sign_in != null && ret_sign_in.result == null)
                {
                    try
                    {
                        // org.json accepts the single-quoted, unquoted-key text the request
                        // methods build, so the payload can be parsed again. The nid in sess or at
                        // the top level is replaced with one from the new session, and the resent
                        // text is standard JSON.
                        final JSONObject json = new JSONObject(msgJson);
                        if (json.has("sess")) {
                            json.put("sess", json.optJSONObject("sess").put("nid", mcld_agent.this.getNidBaseSid()));
                        }
                        else if (json.has("nid")) {
                            json.put("nid", mcld_agent.this.getNidBaseSid());
                        }
                        
                        // ccm_pwd_set carries passwords encrypted with the old key, so they are
                        // encrypted again from set_dev_ctx.
                        if("ccm_pwd_set".equals(msgType) && set_dev_ctx != null)
                        {
                    		json.put("user", json.optJSONObject("user")
                                    .put("old_pwd", passwd_encrypt(set_dev_ctx.old_passwd))
                                    .put("pwd", passwd_encrypt(set_dev_ctx.new_passwd)));
                    		
                        } 

                        // Resent with the same handler, so the budget entry, now 1, blocks a
                        // second retry.
                        _sendMsg(msgType, json.toString(), handler);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                	// These three results mean the stored credentials failed: the sign-in state is
                	// cleared and exitLoginRecycle is posted on EventBus.
                	if(ret_sign_in != null){            		
                		if(ret_sign_in.result.equals("accounts.user.unknown") || ret_sign_in.result.equals("accounts.pass.invalid") || ret_sign_in.result.equals("accounts.user.invalid")){
                			SharedPrefsUtils.clearSign(mcld_agent.this.mApp);
                			EventBus.getDefault().post(new SubEvent(),"exitLoginRecycle");
                		}
                	}
                	
                    // The sign-in failure is reported to the original request as its own result.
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

        // Ack path for every type except cacs_query_req.
        Handler handleSendMsgAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;

                String result = errAdjust(ret_send_msg);

                Message retMessage = handler.obtainMessage();
                retMessage.obj = ret_send_msg;

                if (result != null)
                {
                    // Session errors with a budget of 0 trigger a sign-in with the stored
                    // credentials, and handleReSigninAck resends the request.
                    if (result.equals("accounts.sid.invalid") || result.equals("ccms.session.invalid") || result.equals("accounts.nid.invalid") || result.equals("accounts.lid.invalid")  || result.equals("err.mmq.qid.invalid") || result.equals("InvalidSession"))
                    {                       
                        Integer count = mcld_agent.this.mReloginCounts.get(handler.hashCode());
                        
                        if (count != null && count == 0)
                        {
                            mcld_agent.this.mReloginCounts.put(handler.hashCode(), count + 1);

                            // mmq_pick errors go straight back, although the budget is still
                            // spent.
                            if(msgType.equals("mmq_pick")){
                                retMessage.sendToTarget();
                                return;
                            }

                            mcld_ctx_sign_in ctx_sign_in = new mcld_ctx_sign_in();

                            // Local sign-in marks the password unencrypted; the cloud path reads
                            // the encrypted flag from preferences.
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
                        // A timeout with a budget of 0 resends the same text once. Because the
                        // budget is shared, a request gets at most one retry of either kind.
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

                // Any other result, or an exhausted budget, goes back unchanged.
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

                // A failed exchange is forwarded to the original request.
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

                        // Uses mDhMod, so the handle must still be the one whose public key went
                        // out in the cacs_dh_req.
                        String share_key = mcld_agent.this.mMEncrypt.dh_get_share_key(mcld_agent.this.mDhMod, key_b2a);
                        mcld_agent.this.mShareKey = share_key;

                        String lid = jsonObject.optString("lid");
                        // lid is hex after a two-character prefix, as sid is. Example: "0x2a"
                        // gives 42.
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

                            // Resends the original request with the new nid through the same
                            // handler.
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

        // Ack path for cacs_query_req.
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
                    // On accounts.nid.invalid a new key pair is made with AgentUtils.PRIME and
                    // root 5, and its public key goes out in cacs_dh_req. Any other error is
                    // returned unchanged.
                    if(result.equals("accounts.nid.invalid")){
                        mcld_agent.this.mDhMod = mcld_agent.this.mMEncrypt.dh_create(AgentUtils.PRIME, "5");
                        String key_a2b = mcld_agent.this.mMEncrypt.dh_get_public_key(mcld_agent.this.mDhMod);

                        String dh_req = "{" +
                                "bnum_prime:'" + AgentUtils.PRIME + "', " +
                                "root_num:'5' , " +
                                "key_a2b:'" + key_a2b + "', " +
                                "tid:0" +
                                "}";
                        
                        // Goes through sendMsg, so the exchange gets its own budget entry.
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

        // Only cacs_query_req takes the key-exchange path; every other type takes the relogin
        // path.
        if ("cacs_query_req".equals(msgType)) {
            ctx_send_msg.handler = handleSendMsgRetAck;
        } else {
            ctx_send_msg.handler = handleSendMsgAck;
        }

        send_msg(ctx_send_msg);
    }


    /**
     * Returns null for success, otherwise a mapped error code. It checks the transport result
     * first, then a "result" field in the body, then ret.reason, then ret.code. Example:
     * {ret:{reason:"",code:"x"}} uses "x".
     */
    public String errAdjust(mcld_ret_send_msg ret_send_msg)
    {
        String ret = null;
        String retString = null;

        // A null ack is logged and treated as no error.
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

            // Empty text counts as success; any other text is mapped by AgentUtils.err_adjust.
            if (retString != null && retString.length() > 0)
                ret = AgentUtils.err_adjust(retString);
        }
        return ret;
    }
    
    public String getPhoneIMEI() {
        // Reads the telephony device id; a null or empty id falls back to Build.SERIAL.
        TelephonyManager TelephonyMgr = (TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE);

        String szImei = TelephonyMgr.getDeviceId();

        if (TextUtils.isEmpty(szImei))
            szImei = Build.SERIAL;

        return szImei;
    }
}
