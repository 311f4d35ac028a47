package com.fenletro.cloud;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.fenletro.cloud.bean.GridItemDev;
import com.fenletro.cloud.bean.mcld.mcld_ctx_devs_refresh;
import com.fenletro.cloud.bean.mcld.mcld_ctx_forget_password;
import com.fenletro.cloud.bean.mcld.mcld_ctx_notice_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_play;
import com.fenletro.cloud.bean.mcld.mcld_ctx_pushtalk;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_devs;
import com.fenletro.cloud.bean.mcld.mcld_notice;
import com.fenletro.cloud.bean.mcld.mcld_ret_devs_refresh;
import com.fenletro.cloud.bean.mcld.mcld_ret_notice;
import com.fenletro.cloud.bean.mcld.mcld_ret_play;
import com.fenletro.cloud.bean.mcld.mcld_ret_pushtalk;
import com.fenletro.cloud.bean.mcld.mcld_ret_send_msg;
import com.fenletro.util.MEncrypt;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class mcld_agent {

	public Application mApp = null;
	public mcld_devs mDevs = null;
	public List<mcld_dev>[] lists = new ArrayList[3]; // 0:ipc, 1:box, 2:vbox
	public MEncrypt mMEncrypt = null;
	public List<GridItemDev> Lists = new ArrayList<GridItemDev>();
	private int mDhMod = 0;
	private String mDefaultProto;

	public void devs_refresh(final mcld_ctx_devs_refresh ctx) {
		final mcld_ret_devs_refresh ret_devs_refresh = new mcld_ret_devs_refresh();
		final Message retMessage = ctx.handler.obtainMessage();
		ret_devs_refresh.ctx_id = ctx.getId();
		Handler handleDevRefreshAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (ctx.isCancelled)
					return;
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				ret_devs_refresh.result = errAdjust(ret_send_msg);
				if (ret_devs_refresh.result == null) {

					// reset devs
					mDevs.reset();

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
								if (optDev != null) {
									mcld_dev dev = new mcld_dev();
									dev.sn = optDev.optString("sn");
									dev.model = optDev.optString("model");
									dev.name = optDev.optString("nick");
									dev.mfc = optDev.optString("mfc");
									dev.ver = optDev.optString("img_ver");
									dev.status = optDev.optString("stat");
									dev.type = optDev.optString("type");
									dev.pub_ip = optDev.optString("addr");
									dev.alert = optDev.optString("alert");
									dev.authority = optDev.optString("authority");
									if (optDev.has("p")) {
										JSONArray param = optDev.optJSONArray("p");
										Map<String, String> pMap = new HashMap<String, String>();
										for (int k = 0; k < param.length(); k++) {
											JSONObject kv = param.optJSONObject(k);
											pMap.put(kv.optString("n"), kv.optString("v"));
										}
										dev.msg_id_max  = pMap.containsKey("dc.maxid") ? Integer.parseInt(pMap.get("dc.maxid")) :
										(pMap.containsKey("s.maxid") ? Integer.parseInt(pMap.get("s.maxid")) : -1);
										dev.msg_id_min  = pMap.containsKey("dc.minid") ? Integer.parseInt(pMap.get("dc.minid")) :
										(pMap.containsKey("s.minid") ? Integer.parseInt(pMap.get("s.minid")) : -1);
										dev.noio        = pMap.containsKey("dc.noio")   ? Integer.parseInt(pMap.get("dc.noio"))   :
										(pMap.containsKey("s.noio")   ? Integer.parseInt(pMap.get("s.noio")) : -1);
										dev.sd_status   = pMap.containsKey("dc.sdcard") ? pMap.get("dc.sdcard") : pMap.get("s.sdcard");
										dev.end         = pMap.containsKey("dc.end")    ? Long.parseLong(pMap.get("dc.end")) :
										(pMap.containsKey("end")    ? Long.parseLong(pMap.get("end")) : 0);
										dev.start       = pMap.containsKey("dc.start")  ? Long.parseLong(pMap.get("dc.start")) :
										(pMap.containsKey("start")  ? Long.parseLong(pMap.get("start")) : 0);
										dev.wifi_status = pMap.containsKey("dc.wifs")   ? pMap.get("dc.wifs") : pMap.get("s.wifs");
										dev.eth_status  = pMap.containsKey("dc.eifs")   ? pMap.get("dc.eifs") : pMap.get("s.eifs");
										dev.exsw_status = pMap.containsKey("dc.exsw")   ? pMap.get("dc.exsw") : pMap.get("s.exsw");
										dev.spv_version =   pMap.containsKey("dc.spv") ?pMap.get("dc.spv"):pMap.get("s.spv");
										dev.isUbxCam = pMap.containsKey("dc.ubx") ? pMap.get("dc.ubx"):pMap.get("s.ubx");
										 dev.alert = pMap.containsKey("dc.alert") ? pMap.get("dc.alert"):pMap.get("s.alert");
										 dev.pixel = pMap.containsKey("dc.p0") ? pMap.get("dc.p0"):pMap.get("p0");
										 dev.hasexdev = pMap.containsKey("dc.oscene") ? Integer.parseInt( pMap.get("dc.oscene")):(pMap.containsKey("s.oscene")?Integer.parseInt(pMap.get("s.oscene")):-1);
										 dev.rffreq =pMap.containsKey("dc.rffreq") ?pMap.get("dc.rffreq"):pMap.get("s.rffreq");
										 dev.scene = pMap.containsKey("dc.scene") ? pMap.get("dc.scene"):(pMap.containsKey("s.scene")?pMap.get("s.scene"):null);
										 dev.bindDev = pMap.containsKey("dc.dev_bind") ? pMap.get("dc.dev_bind"):(pMap.containsKey("dev_bind")?pMap.get("dev_bind"):null);
										 dev.isFHeye = !"0".equals((pMap.containsKey("dc.eye")?pMap.get("dc.eye"):(pMap.containsKey("s.eye")?pMap.get("s.eye"):"0")))
											|| !"0".equals((pMap.containsKey("dc.fisheye")?pMap.get("dc.fisheye"):(pMap.containsKey("s.fisheye")?pMap.get("s.fisheye"):"0")));
										 dev.isWhiteLight = !"0".equals((pMap.containsKey("dc.white_light")?pMap.get("dc.white_light"):(pMap.containsKey("s.white_light")?pMap.get("s.white_light"):"0")));
										 dev.cloud_storage = !"0".equals((pMap.containsKey("dc.cloud")?pMap.get("dc.cloud"):(pMap.containsKey("s.cloud")?pMap.get("s.cloud"):"0")));
									dev.dome = (pMap.containsKey("s.dome") ? pMap.get("s.dome") : "0");
									dev.s_ratio = pMap.containsKey("dc.ratio")  ? Integer.parseInt(pMap.get("dc.ratio")) :
											(pMap.containsKey("s.ratio")  ? Integer.parseInt(pMap.get("s.ratio")): 0);
									dev.onset = pMap.containsKey("dc.onset")  ? pMap.get("dc.onset") :
											(pMap.containsKey("s.onset")  ? pMap.get("s.onset"): "0");
									dev.modelExtra = pMap.containsKey("dc.model") ? pMap.get("dc.model"):null;
									if (pMap.containsKey("dc.devtype")) {
										dev.type = pMap.get("dc.devtype");
									}

									}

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

						toGridItemMain();
					}
				}
				retMessage.obj = ret_devs_refresh;
				try {
					retMessage.sendToTarget();
				} catch (IllegalStateException ignored) {
					MLog.e(ignored.getMessage());
				}

			}
		};
		sendMsg("ccm_devs_get",
				"{sess:{nid:'" + getNidBaseSid() + "'}, start:0, counts:512}",
				handleDevRefreshAck);
	}
	public void toGridItemMain(){
		Lists.clear();
		boolean mUnsupportCloudstorage = "true".equals(MResource.getStringValueByName(mApp,"mcs_unspport_cloudstorage", "false"));
		if(lists[0].size() > 0) {
			GridItemDev camera = new GridItemDev(MResource.getStringValueByName(mApp, "mcs_camera"));
			Lists.add(camera);
			int num = (int) SharedPrefsUtils.getParam(mApp,"num_columns");
			for (int i = 0; i < num - 1; i++) {
				GridItemDev nullItem = new GridItemDev("");
				Lists.add(nullItem);
			}
			addItem(lists[0]);
		}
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
	public void addItem(List<mcld_dev> List1){
		int size = List1.size();
		int num = (int) SharedPrefsUtils.getParam(mApp,"num_columns");
		int number;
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
			if(size<num) {
				number = (num - size);
			}else{

				number = (num-size%num);
			}
			// pad the last row with empty cells
			for (int i = 0; i <= number - 1; i++) {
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
						if (ret_notice.total > 0) {
							JSONArray item = jsonobject.optJSONArray("item");
							if (item != null) {
								ret_notice.notices = new mcld_notice[item.length()];
								for (int k = 0; k < item.length(); k++) {
									mcld_notice itemDetail = new mcld_notice();
									JSONObject object = item.optJSONObject(k);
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
		mDhMod = mMEncrypt.dh_create("791658605174853458830696113306796803", "5");
		String key_a2b = mMEncrypt.dh_get_public_key(mDhMod);
		String share_key = mMEncrypt.dh_get_share_key(mDhMod, "310105909413485164588026905566175959");
		String time = AgentUtils.getCurrentSystemTime();
		String timeZone = AgentUtils.getCurrentTimeZone().getDisplayName(false, java.util.TimeZone.SHORT);
		String loginId = AgentUtils.getAppName(mApp);
		String localMac = "";
		String localHostIp = "";
		localMac = AgentUtils.getLocalMac(mApp);
		localHostIp = AgentUtils.getLocalHostIp();
		PackageManager mPackageManager = mApp.getPackageManager();
		PackageInfo mPackageInfo = null;
		try {
			mPackageInfo = mPackageManager.getPackageInfo(mApp.getPackageName(), 1);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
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
		byte[] json_uctx = mMEncrypt.mdes_enc(json_buf.getBytes(), share_key.getBytes());
		String uctx = "data:application/octet-stream;base64," + Base64.encodeToString(json_uctx, Base64.DEFAULT);
		sendMsg("cpns_get_req",
				"{start:0," + " counts:6,"
						+ "p:[{n:uctx,v:'" + uctx + "'}," + "{n:root,v:'" + 5 + "'},"
						+ "{n:prime,v:'" + "791658605174853458830696113306796803" + "'},"
						+ "{n:pubk,v:'" + key_a2b + "'}]}"
				, handleNoticeAck);
	}
	public void play(final mcld_ctx_play ctx, VideoCallback videoCallback) {
		final mcld_ret_play ret_play = new mcld_ret_play();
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
					SharedPrefsUtils.setParamAddOne(mApp,"play_succ_time");
					JSONObject jsonobject = (JSONObject) ret_send_msg.obj;
					final JSONObject uri = jsonobject.optJSONObject("uri");
					ret_play.url = uri.optString("url");
					ret_play.sn = ctx.sn ;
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

		String proto = ctx.protocol == null ? mDefaultProto : ctx.protocol;
		sendMsg("ccm_play", "{sess:{nid:'" + getNidBaseSid()
				+ "', sn:'" + ctx.sn + "'}, setup:{stream:'RTP_Unicast',"
				+ " trans:{proto:'" + proto + "'}}, token:'"
				+ AgentUtils.getToken(ctx.token) + "'}", handlePlayAck);
	}

	public void pushtalk(final mcld_ctx_pushtalk ctx) {
		final mcld_ret_pushtalk ret_pushtalk = new mcld_ret_pushtalk();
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

		String proto = ctx.protocol == null ? mDefaultProto : ctx.protocol;
		sendMsg("ccm_talk", "{sess:{nid:'" + getNidBaseSid()
				+ "', sn:'" + ctx.sn + "'}, setup:{stream:'RTP_Unicast',"
				+" trans:{proto:'" + proto + "'}}}", handlePushtalkAck);
	}
	public interface VideoCallback {

		public void VideoLoaded(String sn,String videoUrl);
	}
}
