package com.fenletro.cloud;

import android.app.Application;
import android.os.Handler;
import android.os.Message;
import com.fenletro.cloud.bean.mcld.mcld_cls_wtime;
import com.fenletro.cloud.bean.mcld.mcld_ctx_appliaction_upgrade_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_aspect_ratio_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_audio_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_reboot;
import com.fenletro.cloud.bean.mcld.mcld_ctx_record_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_restore;
import com.fenletro.cloud.bean.mcld.mcld_ctx_snapshot_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_time_zone_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_upgrade_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_upgrade_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_upgrade_tip_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_application_upgrade_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_aspect_ratio_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_audio_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_reboot;
import com.fenletro.cloud.bean.mcld.mcld_ret_record_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_restore;
import com.fenletro.cloud.bean.mcld.mcld_ret_send_msg;
import com.fenletro.cloud.bean.mcld.mcld_ret_snapshot_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_time_zone_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_upgrade_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_upgrade_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_upgrade_tip_get;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Request handlers that build a message for the cloud agent, send it, and post the
 * parsed reply back to the caller.
 */
public class mcld_agent {

	/**
	 * Used for string resource lookups in time_zone_get and for the snapshot counters in
	 * snapshot_get. It has to be assigned before those replies arrive.
	 */
	public Application mApp = null;

	/**
	 * Sends the recording schedule for device sn and posts the result to ctx.handler unless the
	 * request was cancelled.
	 */
	public void record_set(mcld_ctx_record_set ctx) {
		final mcld_ctx_record_set ctx_final = ctx;
		final mcld_ret_record_set ret_record_set = new mcld_ret_record_set();
		// The reply message is taken from the caller's handler before sending and is sent at most
		// once. A cancelled request never sends it.
		final Message retMessage = ctx.handler.obtainMessage();
		// The no-argument Handler binds to the calling thread's Looper. These methods must
		// therefore run on a thread that has one, and the reply callback runs on that thread.
		Handler handle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A cancelled request gets no reply at all, not even an error result.
				if (!ctx_final.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

					ret_record_set.result = errAdjust(ret_send_msg);

					retMessage.obj = ret_record_set;
					retMessage.sendToTarget();
				}
			}
		};

		StringBuilder timesString = new StringBuilder();
		// With a null or empty times array, the times key is left out and only enable and
		// full_time are sent. Two entries produce ",times:[{wday:1, start:0, end:100},{wday:2,
		// start:0, end:100}]" once the trailing comma is removed.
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

		// full_time is followed directly by the optional times text, which carries its own leading
		// comma.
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

		// img_src is always "download"; the context supplies only sn.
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

					// errAdjust returning null means success. Fields are parsed only then;
					// otherwise they keep their defaults.
					ret_upgrade_get.result = errAdjust(ret_send_msg);
					if (ret_upgrade_get.result == null) {
						JSONObject ret_json = (JSONObject) ret_send_msg.obj;
						if (ret_json != null) {
							JSONObject subJson= ret_json.optJSONObject("task");
							
							// The top-level stat is only a fallback. When a task object is
							// present, its stat replaces it, even if that stat is empty.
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
							// A hardware extension of "unknown", in any letter case, reaches the
							// caller as an empty string.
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

		// check is sent as a quoted string, whatever its type in the context.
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

		String json = "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx_final.sn + "'},ver_type:'" + ctx_final.ver_type + "',ver_from:'" + ctx_final.ver_from + "',lang:'" + ctx_final.lang + "'}";
		sendMsg("ccvs_get_version_req", json, handle);
		// The request JSON is logged after it has been handed to sendMsg.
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
							JSONArray subJson = ret_json.optJSONObject("address").optJSONArray("zones");
							if (subJson != null) {
								// The three arrays share one index per zone. An entry with an
								// empty utc leaves utcArray[i] null. An empty city leaves
								// cityArray[i] null, and zoneArray[i] is then the utc text alone.
								ret_time_zone_get.cityArray = new String[subJson.length()];
								ret_time_zone_get.utcArray = new String[subJson.length()];
								ret_time_zone_get.zoneArray = new String[subJson.length()];
								for (int i = 0; i < subJson.length(); i++) {
									JSONObject obj = subJson.optJSONObject(i);
									String utc = obj.optString("utc");
									if (!"".equals(utc))
										ret_time_zone_get.utcArray[i] = utc;
									String city = obj.optString("city");
									// cityArray keeps the raw city, and only zoneArray gets the
									// localized name. For example, utc "UTC+08:00" and a city
									// whose filtered form is X give "UTC+08:00\n" followed by the
									// string resource named "mcs_timezone_X".
									if (!"".equals(city)) {
										ret_time_zone_get.cityArray[i] = city;
										// replace the raw city with its localized name on a new line
										city = AgentUtils.StringFilter(city);
										city = "\n" + MResource.getStringValueByName(mApp, "mcs_timezone_" + city);
									}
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

		// keep_extends_cofig is written unquoted as the backup value.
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
						// The request counts as a success as soon as errAdjust returns null, even
						// if the reply body is empty. Any other result increments the failure
						// counter instead.
						SharedPrefsUtils.setParamAddOne(mApp, "snaps_succ_time");
						JSONObject ret_json = (JSONObject) ret_send_msg.obj;
						if (ret_json != null) {
							ret_snapshot_get.token = ret_json.optString("token");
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
		// The outgoing token is the one returned by AgentUtils.getToken, not ctx.token as given.
		String token = AgentUtils.getToken(ctx_final.token);
		String json = "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx_final.sn + "'}, token:'" + token + "'}";
		sendMsg("ccm_snapshot", json, handle);
	}

	public void audio_get(mcld_ctx_audio_get ctx) {

		final mcld_ctx_audio_get ctx_final = ctx;
		final mcld_ret_audio_get ret_audio_get = new mcld_ret_audio_get();
		// Shared by both handlers below. The speaker and mic replies fill the same result object,
		// which is posted once.
		final Message retMessage = ctx.handler.obtainMessage();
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
							// The mic conf is read as an array and only the first entry's level is
							// used. The speaker reply's conf is read as a single object.
							ret_audio_get.mic_level = subJs.optJSONObject(0).optInt("level");
						}
					}
					retMessage.obj = ret_audio_get;
					retMessage.sendToTarget();

				}
			}
		};
		// Refers to the same context as ctx_final.
		final mcld_ctx_audio_get ctx_path = ctx;

		// speaker level is read first; on success the mic level is requested next
		Handler handle_ao_get_ack = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!ctx_final.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

					// The mic reply later overwrites result, so the caller sees the outcome of the
					// last step that ran. speaker_level keeps the value read here.
					ret_audio_get.result = errAdjust(ret_send_msg);

					if (ret_audio_get.result == null) {
						JSONObject ret_json = (JSONObject) ret_send_msg.obj;

						if (ret_json != null) {

							JSONObject spk = ret_json.optJSONObject("conf");
							ret_audio_get.speaker_level = spk.optInt("level");
							// Only this branch holds back the reply until the mic answer arrives.
							// Both other branches answer the caller at once, so exactly one
							// message reaches ctx.handler per request.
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
		String json = "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx_final.sn + "'}, token:'ao0'}";
		sendMsg("ccm_speaker_get", json, handle_ao_get_ack);
	}
}
