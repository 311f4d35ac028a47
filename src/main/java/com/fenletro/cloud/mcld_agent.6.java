package com.fenletro.cloud;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import com.fenletro.cloud.bean.mcld.mcld_ctx;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_trigger_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_trigger_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_name_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_osd_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_osd_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_passwd_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_wifi_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_trigger_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_trigger_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_name_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_osd_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_osd_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_passwd_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_send_msg;
import com.fenletro.cloud.bean.mcld.mcld_ret_wifi_get;
import com.fenletro.util.MLog;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each call sends one request through sendMsg and answers the caller's handler with a single
 * result message. A null result field means success, and a context cancelled before the reply
 * arrives gets nothing back.
 */
public class mcld_agent {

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
		// The reply message is obtained now, so the callback only fills obj. On error its other
		// fields keep their defaults.
		final Message retMessage = ctx_wifi_get.handler.obtainMessage();
		Handler handleSmartWifiCfgSetAck = new Handler() {
			public void handleMessage(Message msg) {
				// Cancellation is checked only when the reply arrives. The request itself has
				// already gone out.
				if (!ctx_wifi_get.isCancelled) {
					int index;
					int last_index;
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
					ret_wifi_get.result = errAdjust(ret_send_msg);
					if (ret_wifi_get.result == null) {
						JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
						// Without "cap" every capability field stays unset, yet the result is
						// still sent as a success.
						if (jsonObject.has("cap")) {
							String mSmartWifiInfo = jsonObject.optString("cap");
							if (mSmartWifiInfo != null) {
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

								// The value runs from just after the last "sncv:" up to the next
								// comma, or up to "}" if no comma follows. If neither is found,
								// substring throws, so cap must close the value with one of them.
								if (mSmartWifiInfo.contains("sncv:")) {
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
									// Only the digits of the value are kept before splitting. For
									// example, "4080" splits into 40 and 80, giving 4000 and 8000.
									// With an odd count such as "12345" the second half takes the
									// extra digit, giving 12 and 345. Fewer than two digits make
									// valueOf throw.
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
									// The smaller frequency always goes to mVoiceLowFreq, whatever
									// order the device sends them in.
									if (high > low) {
										ret_wifi_get.mVoiceLowFreq = low;
										ret_wifi_get.mVoiceHighFreq = high;
									} else {
										ret_wifi_get.mVoiceLowFreq = high;
										ret_wifi_get.mVoiceHighFreq = low;
									}
								} else {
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
						ret_dev_info_get.sn = jsonObject.optString("sn");
						ret_dev_info_get.ver = jsonObject.optString("img_ver");
						ret_dev_info_get.name = jsonObject.optString("nick");

						// When present, "p" must be an array of {n, v} pairs. They are flattened
						// into a map so the lookups below go by name. A repeated name keeps its
						// last value.
						if (jsonObject.has("p")) {
							JSONArray param = jsonObject.optJSONArray("p");
							Map<String, String> pMap = new HashMap<String, String>();
							for (int i = 0; i < param.length(); i++) {
								JSONObject pObject = param.optJSONObject(i);
								pMap.put(pObject.optString("n"),
										pObject.optString("v"));
							}

							ret_dev_info_get.mfc = pMap.get("s.mfc");
							// "s.model" takes precedence over a plain "model".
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
							// A timezone that is a whole number (negative, all zeros or plain
							// digits) is taken as hours. Any other value has its first and last
							// three characters dropped and the rest appended to "Etc/GMT". For
							// example, "UTC+8:00" gives Etc/GMT+8, whose raw offset is minus 8
							// hours, so timeZone becomes -8. Etc zones keep no DST, and an unknown
							// ID yields GMT, which gives 0. A non-numeric value shorter than six
							// characters makes substring throw.
							if (pMap.containsKey("timezone")) {
								Pattern p = Pattern
										.compile("^((-\\d+)|(0+))$");
								Pattern unp = Pattern.compile("^\\d+$");
								Matcher m = p
										.matcher(pMap.get("timezone"));
								Matcher unm = unp.matcher(pMap
										.get("timezone"));
								if (!m.matches() && !unm.matches()) {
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
								// -1 marks a missing timezone. The minute offset below is still
								// added to it.
								ret_dev_info_get.timeZone = -1;
							}

							if (pMap.containsKey("timezone_min")) {
								ret_dev_info_get.timeZone_min = Integer
										.parseInt(pMap.get("timezone_min"));
							} else {
								ret_dev_info_get.timeZone_min = 0;
							}

							// Minutes become fractional hours. Timezone 5 with timezone_min 30
							// gives 5.5. Timezone -3 gives -3.5 with timezone_min -30, but -2.5
							// with +30.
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

							if (pMap.containsKey("feature")) {
								// Only bit 1 of "feature" is read. For example, 6 (binary 110)
								// sets is_box_ipc_video_delete and 5 (binary 101) does not.
								// Non-numeric text throws NumberFormatException here, as it does
								// for s.ratio and s.oscene.
								int buf = Integer
										.parseInt(pMap.get("feature"));
								ret_dev_info_get.is_box_ipc_video_delete = (buf >> 1 & 1) != 0;
							}
							ret_dev_info_get.scene = pMap
									.containsKey("s.scene") ? pMap
									.get("s.scene") : null;

							// -1 means "s.oscene" was absent.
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
						// This variant reads spv and type from the top level of the reply rather
						// than from the "p" array.
						ret_dev_info_get.spvVersion = jsonObject
								.optString("spv");
						ret_dev_info_get.type = jsonObject.optString("type");
					}

					retMessage.obj = ret_dev_info_get;
					retMessage.sendToTarget();

				}
			}
		};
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
		// JSONObject.quote supplies the surrounding quotes and escapes the nick. sn is inserted as
		// it stands between single quotes.
		sendMsg("ccm_nick_set", "{sess:{nid:'" + getNidBaseSid()
				+ "',sn:'" + ctx.sn + "'}, nick:" + JSONObject.quote(ctx.name) + "}",
				handleNameSet);
	}

	mcld_ctx_passwd_set set_dev_ctx;

	/**
	 * 设置用户密码
	 */
	public void dev_passwd_set(final mcld_ctx_passwd_set ctx) {
		final mcld_ret_passwd_set ret_passwd_set = new mcld_ret_passwd_set();
		final Message retMessage = ctx.handler.obtainMessage();
		// set_dev_ctx holds the pending request until the callback clears it. A cancelled request
		// leaves it set.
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
		// Both passwords pass through passwd_encrypt before sending. is_guest is written without
		// quotes, so its string form must be a bare JSON literal.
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
							// The reply must carry a "conf" object, otherwise the reads below
							// throw. Keys missing inside it read as "" or 0.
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
		sendMsg("ccm_alert_dev_set",
				"{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}, conf:{io_in_mode:'"
						+ ctx.io_input + " ', io_out_mode:'" + ctx.io_output + "', motion_level:"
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
							// The reply must carry an "osd" object with a nested "date" object, or
							// the reads below throw.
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
		// The text is escaped by JSONObject.quote. The flags are sent as single-quoted strings,
		// and osd_get reads them back with optInt, which converts numeric strings.
		sendMsg("ccm_osd_set", "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx.sn
				+ "'},osd:{text:" + JSONObject.quote(ctx.text) + ", text_enable:'" + ctx.text_enable + "', week:'"
				+ ctx.week_enable + "',date:{format:'" + ctx.date_format + "', date_enable:'"
				+ ctx.date_enable + "',time_enable:'" + ctx.time_enable + "', enable_12h:'"
				+ ctx.time_12h + "'}}}", handleOsdSet);

	}
}
