package com.fenletro.cloud;

import android.os.Handler;
import android.os.Message;
import com.fenletro.cloud.bean.mcld.mcld_cls_alarm_action;
import com.fenletro.cloud.bean.mcld.mcld_cls_wtime;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_action_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_action_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_record_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sd_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sd_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_time_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_time_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_action_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_action_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_record_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_sd_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_sd_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_send_msg;
import com.fenletro.cloud.bean.mcld.mcld_ret_time_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_time_set;
import com.fenletro.util.MLog;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// Request handlers for disk, time, alarm action and record settings, each of which sends
// a message and relays the reply.
// Members used here but declared elsewhere in the class:
//   public String getNidBaseSid()
//   private void sendMsg(String msgType, String msgJson, Handler handler)
//   public String errAdjust(mcld_ret_send_msg ret_send_msg)
public class mcld_agent {
	/**
	 * Sends ccm_disk_get and relays exactly one reply message to ctx.handler unless the request is
	 * cancelled.
	 */
	public void sd_get(final mcld_ctx_sd_get ctx) {
		final mcld_ret_sd_get ret_sd_get = new mcld_ret_sd_get();
		// 返回消息
		final Message retMessage = ctx.handler.obtainMessage();

		// 对应设备存储卡
		Handler handleSdGetAck = new Handler() {
			public void  handleMessage(Message msg) {
				// Cancellation is checked only when the reply arrives. The request has already
				// gone out; a cancelled caller just receives nothing.
				if(!ctx.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
					ret_sd_get.result = errAdjust(ret_send_msg);
					if(ret_sd_get.result == null) {
						JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
						if(jsonObject != null) {
							JSONArray diskArray = jsonObject.optJSONArray("disks");
							// Each pass overwrites the same fields, so with several disks the
							// caller sees the last entry's values.
							for(int i=0;i<diskArray.length();i++) {
								JSONObject diskObject = diskArray.optJSONObject(i);
								ret_sd_get.availableSize = diskObject.optInt("available_size");
								ret_sd_get.capacity = diskObject.optInt("size");
								ret_sd_get.usage = diskObject.optInt("used_size");
								ret_sd_get.status = diskObject.optString("stat");
								// enable is set only when "conf" is present. Otherwise it keeps
								// the value it had in the new mcld_ret_sd_get.
								if(diskObject.has("conf")) {
									ret_sd_get.enable = diskObject.optJSONObject("conf").optInt("enable");
								}
							}
						}
					}
					// Sent on both success and failure. A null result from errAdjust is the
					// success case that this code parses.
					retMessage.obj = ret_sd_get;
					retMessage.sendToTarget();
				}
			}
		};

		String json = "{sess:{nid:'" + getNidBaseSid() + "',sn:'"+ ctx.sn+"'}}";
		sendMsg("ccm_disk_get", json, handleSdGetAck);
	}

	/**
	 * Sends ccm_disk_ctl once with enable and ctrl_type. The caller is answered from
	 * handleSdSetAck.
	 */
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
		
		// ctrl_type is concatenated as is, so a null becomes the text null in type.
		String json = "{sess:{nid:'" + getNidBaseSid() + "',sn:'"+ ctx.sn+"'}, token:'sd', type:'"+ ctx.ctrl_type +"', conf:{enable:'"+ ctx.enable+"'}}";

		sendMsg("ccm_disk_ctl", json, handleSdSetAck);
	}

	/**
	 * Chains two requests: ccm_ntp_get first, then ccm_date_get from inside its reply. The caller
	 * gets a single message carrying the fields from both replies.
	 */
	public void time_get(final mcld_ctx_time_get ctx) {
		final mcld_ret_time_get ret_time_get = new mcld_ret_time_get();
		// 返回消息
		final Message retMessage = ctx.handler.obtainMessage();

		Handler handleTimeGetAck = new Handler() {
			public void  handleMessage(Message msg) {
				if(!ctx.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
					// Overwrites the result of the NTP step, so the delivered result is that of
					// the date step. The NTP fields already filled in are kept.
					ret_time_get.result = errAdjust(ret_send_msg);
					if(ret_time_get.result == null) {
						JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
						if(jsonObject != null) {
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

		// Declared after handleTimeGetAck because this handler sends the date request with it.
		// Java needs the local declared before the anonymous class that uses it.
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
							// Only the ip of the first manual entry is read.
							if(manual != null) {
							 	ret_time_get.ntp_addr = manual.optJSONObject(0).optString("ip");
							}
							// The date request goes out only when the NTP reply succeeded and had
							// a body. Otherwise the caller is answered at once with the NTP
							// result.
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

		String json = "{sess:{nid:'" + getNidBaseSid() + "',sn:'"+ ctx.sn+"'}}";
		sendMsg("ccm_ntp_get", json, handleNtpGetAck);

		return;
	}
	
	/**
	 * Runs in the reverse order of time_get: ccm_date_set first, then ccm_ntp_set only if the date
	 * step succeeded. The caller gets one message, whose result comes from whichever step ended
	 * the chain.
	 */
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
		
		// Every value goes in quoted, numbers included. For example, hour 9 is sent as hour:'9'.
		String json = "{sess:{nid:'" + getNidBaseSid() + "',sn:'"+ ctx.sn+"'},type:'"+ ctx.type +"',timezone:'"+ ctx.timezone +"',utc_date:{time:{hour:'"+ ctx.hour +"',min:'"+ ctx.min +"',sec:'"+ ctx.sec +"'},date:{day:'"+ ctx.day +"',mon:'"+ ctx.mon +"',year:'"+ ctx.year +"'}}}";
		sendMsg("ccm_date_set", json, handleTimeSetAck);
	}

	/**
	 * Sends ccm_alert_action_get and fills the enable flag, the sch schedule and the action list
	 * from one reply.
	 */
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
							// Logs the whole reply body at error level.
							MLog.e("exdev","jsonobject" + jsonObject);
							ret_alarm_action_get.enable = jsonObject.optInt("enable");
							JSONArray actionArray = jsonObject.optJSONArray("actions");

							JSONObject schJsonObject = jsonObject.optJSONObject("sch");
							if(schJsonObject != null) {
								ret_alarm_action_get.enable_plan_alert = schJsonObject.optInt("enable");
								ret_alarm_action_get.full_time = schJsonObject.optInt("full_time");
								JSONArray timesArray = schJsonObject.optJSONArray("times");
								if(timesArray != null) {
									// Sized to the reply's times array. times stays unset when sch
									// or times is absent.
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

							// Builds one entry per element of "actions", in reply order.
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
								JSONArray srcs = actionObject.optJSONArray("srcs");
								List<String> devList = new ArrayList<String>();
								// Devices from all srcs entries are flattened in order. For
								// example, [{devs:[a,b]},{devs:[c]}] gives devs [a,b,c].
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

	/**
	 * Sends the action together with the sch schedule block. Unlike alarm_action_set, it leaves
	 * out io_alert_time and sends snapshot_interval as 0 whatever the action holds.
	 */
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
		if(ctx.action != null) {
			String[] devs = ctx.action.devs;
			String devs_str = "";
			if(devs != null && devs.length>0) {
				for(int i=0;i<devs.length;i++) {
					// Each device becomes its own srcs entry. For example, devs {a,b} gives
					// {devs:["a"]},{devs:["b"]}. Null or empty devs gives srcs:[].
					devs_str += "{devs:[\""+devs[i]+"\"]},";
				}
				// Drops the trailing comma. This runs only when at least one entry was added, so
				// the string is never empty here.
				devs_str = devs_str.substring(0,devs_str.length()-1);
			}
			json += ", actions:{token: '"+ctx.action.token+"', enable:"+ctx.action.enable
					+", name:'"+ctx.action.name+"'"
					+", io_out_enable:"+ctx.action.io_out_enable
					+", snapshot_enable:"+ctx.action.snapshot_enable
					+", record_enable:"+ctx.action.record_enable
					+", snapshot_interval:0, pre_record_time:"+ctx.action.pre_record_time
					+", srcs:["+devs_str+"]}";
		}

		// The top-level enable is sent quoted, while sch.enable and full_time go out as bare
		// numbers.
		json += ", enable:'"+ctx.enable+"',sch:{enable:" +ctx.enable_plan_alert+",full_time:"+ctx.full_time;
		if(ctx.times != null && ctx.times.length>0) {
			json += ",times:[";
			for(int i=0;i<ctx.times.length;i++) {
				mcld_cls_wtime cls_wtime = ctx.times[i];
				json += "{wday:"+cls_wtime.wday
						+",start:"+cls_wtime.start_time
						+",end:"+cls_wtime.end_time+"},";
			}
			// Drops the comma after the last times entry. Guarded by the length check above, so at
			// least one entry exists.
			json = json.substring(0,json.length()-1);
			json += "]";
		}

		// The first brace closes sch and the second closes the top-level object.
		json += "}"
				+"}";

		sendMsg("ccm_alert_action_set", json, handleAlarmActionSetAck);
	}
	/**
	 * Same ccm_alert_action_set message as alarm_plan_set, but without sch and with io_alert_time.
	 * snapshot_interval is still sent as 0.
	 */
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

	/**
	 * Sends ccm_record_task_get and reads the task schedule and sd_ready from the reply.
	 */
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
							JSONObject taskObj = jsonObject.optJSONObject("task");
							JSONObject schObj = taskObj.optJSONObject("sch");
							if(schObj != null) {
								// times is filled only when the key is present. Otherwise it keeps
								// its initial value.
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

							// Read even when sch is absent, since it sits at the top level of the
							// reply.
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
}
