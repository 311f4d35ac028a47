package com.fenletro.cloud;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import com.fenletro.cloud.bean.mcld.mcld_ctx_cloud;
import com.fenletro.cloud.bean.mcld.mcld_ctx_cloud_bind_dev;
import com.fenletro.cloud.bean.mcld.mcld_ctx_cloud_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exdev_discover;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exdevs_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_scene_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_stock_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_vbox_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_vbox_try;
import com.fenletro.cloud.bean.mcld.mcld_exdev;
import com.fenletro.cloud.bean.mcld.mcld_exdevs;
import com.fenletro.cloud.bean.mcld.mcld_humiture_info;
import com.fenletro.cloud.bean.mcld.mcld_ret_cloud;
import com.fenletro.cloud.bean.mcld.mcld_ret_cloud_bind_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_cloud_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_exdev_discover;
import com.fenletro.cloud.bean.mcld.mcld_ret_exdevs_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_scene_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_send_msg;
import com.fenletro.cloud.bean.mcld.mcld_ret_stock_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_vbox_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_vbox_try;
import com.fenletro.cloud.bean.mcld.mcld_scene;
import com.fenletro.cloud.bean.mcld.mcld_scene_exdev;
import com.fenletro.util.MLog;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云平台-代理.
 */
public class mcld_agent {
	/**
	 * 用于标识vbox_try的使用状态
	 */
	public boolean isShowVboxTry = false;
	public mcld_exdevs mExDevs=null;
	
	/**
	 * 获取情景列表
	 * @param ctx 获取情景列表 的请求上下文
	 */
	public void scene_get(final mcld_ctx_scene_get ctx){
		
		final mcld_ret_scene_get ret_scene_get = new mcld_ret_scene_get();
		final Message retMessage = ctx.handler.obtainMessage();
		ret_scene_get.ctx_id = ctx.getId();
		
		// The no-argument Handler binds to the calling thread's Looper, so every request method
		// here must be called from a thread that has one. The ACK is then handled on that same
		// thread.
		Handler handleSceneGetAck = new Handler() { // 处理获取情景列表的ACK
			@Override
			public void handleMessage(Message msg) {
				// A cancelled context gets no reply at all, and the message obtained above is
				// never sent.
				if (!ctx.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
					// A null result is treated as success. Response fields are parsed only in that
					// case.
					ret_scene_get.result = errAdjust(ret_send_msg);
					MLog.e("exdev", "ret_scene_get.result :"+ret_scene_get.result);
					if(ret_scene_get.result == null)
					{
						JSONObject jsonObject=(JSONObject)ret_send_msg.obj;
						MLog.e("exdev", "jsonobject"+jsonObject);
						if(null != jsonObject)
						{
							JSONObject scene_info=jsonObject.optJSONObject("info");
							// "now" is copied only when present, so otherwise it keeps its
							// default.
							if (jsonObject.has("now")) {
								ret_scene_get.now = jsonObject.optString("now");
							}
							
							ret_scene_get.select = scene_info.optString("select");
							MLog.e("exdev","select is"+ret_scene_get.select);
							JSONArray scenes=scene_info.optJSONArray("scene");
							if (null != scenes) {
								
								// The scenes list is created only when the "scene" array is
								// present. Otherwise the field keeps its default.
								ret_scene_get.scenes = new ArrayList<mcld_scene>();
								for (int i = 0; i < scenes.length(); i++) {
									JSONObject optscene=scenes.optJSONObject(i);
									mcld_scene scene = new mcld_scene();
									scene.name = optscene.optString("name");
									scene.flag = optscene.optInt("flag");
									JSONArray json=optscene.optJSONArray("dev");
									// Each scene always gets a list, which is empty when "dev" is
									// absent.
									scene.scene_exdevs = new ArrayList<mcld_scene_exdev>();
									if(null != json){
											for(int j=0;j<json.length();j++){
												mcld_scene_exdev scene_exdev = new mcld_scene_exdev();
												scene_exdev.id = json.optJSONObject(j).optString("id");
												scene_exdev.flag = json.optJSONObject(j).optInt("flag");
												scene_exdev.name = json.optJSONObject(j).optString("nick");
												scene_exdev.type = json.optJSONObject(j).optInt("type");
												scene_exdev.key = json.optJSONObject(j).optInt("key");
												// The index equals the current size, so this appends
												// in server order.
												scene.scene_exdevs.add(j, scene_exdev);
											}
										}
									ret_scene_get.scenes.add(i, scene);
								}
							}
						}
					}
					// The reply is sent whether or not the request failed. On failure only result
					// and ctx_id are set.
					retMessage.obj = (Object) ret_scene_get;
					retMessage.sendToTarget();
				}
			}
		};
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
		// flag and timeout go in unquoted as numbers, while nid and sn are quoted strings.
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
						// The pool is cleared only after a successful ACK and before parsing, so a
						// failed refresh keeps the previous devices. A successful one replaces the
						// whole pool. mExDevs starts as null and must be assigned before this
						// runs.
						mExDevs.reset();
						JSONObject jsonObject=(JSONObject)ret_send_msg.obj;
						
						if(null != jsonObject)
						{
							jsonObject.optInt("total");
							JSONArray devs=jsonObject.optJSONArray("devs");
							if (null != devs) {
								MLog.e("exdev", "length is" + devs.length());
								mcld_exdev exDev = null;
								for (int i = 0; i < devs.length(); i++) {
									JSONObject optDev = devs.optJSONObject(i);
									exDev = new mcld_exdev();
									exDev.id = optDev.optString("id");
									exDev.nick = optDev.optString("nick");
									exDev.model = optDev.optInt("model");
									// Both nick and name come from "nick".
									exDev.name =optDev.optString("nick");
									exDev.status = optDev.optInt("stat");
									exDev.type = optDev.optInt("type");
									exDev.recordtime = optDev.optInt("rtime");
									exDev.key = optDev.optInt("key");
									if(optDev.has("flag")){
										try {
											// These are strict getters, so a non-numeric element
											// throws part way through. The array keeps the values
											// read so far and zeros after them, e.g. [1,"x",3]
											// gives {1,0,0}. The device is still added to the
											// pool.
											JSONArray flagJsonArray = optDev.getJSONArray("flag");
											exDev.flag  = new int[flagJsonArray.length()];
											for(int j=0;j<flagJsonArray.length();j++) {
												exDev.flag[j] = flagJsonArray.getInt(j);
											}
										}catch (JSONException e1) {
											e1.printStackTrace();
										}
									}
									if(optDev.has("hdc")){
										mcld_humiture_info hdc = new mcld_humiture_info();
										JSONObject optHdc = optDev.optJSONObject("hdc");
										hdc.temperature_unit=optHdc.optInt("unit");
										hdc.temperature_max = optHdc.optInt("tmax");
										hdc.temperature_min = optHdc.optInt("tmin");
										hdc.humidity_max = optHdc.optInt("hmax");
										hdc.humidity_min = optHdc.optInt("hmin");
										JSONObject optTemp = jsonObject.optJSONObject("hdc");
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
		// start and counts go in unquoted, while id is quoted as a string.
		sendMsg("ccm_exdev_get", "{sess:{nid:'" + getNidBaseSid()+ "', sn:'"
				+ ctx.sn + "'}, flag:"+ctx.flag+",id:'"+ctx.id+"',start:"+ctx.start+",counts:"+ctx.counts+"}", handleExDevRefreshAck);
	}

	/**
	 * 查询是否有资格试用云存储，结果保存在isShowVboxTry中。
	 * @param ctx 查询云存储试用资格 的请求上下文
	 */
	public void vbox_try(final mcld_ctx_vbox_try ctx){
		
		final mcld_ret_vbox_try ret_vbox_try = new mcld_ret_vbox_try();
		
		// This method sends no reply message and does not check cancellation. Callers learn the
		// outcome only by reading isShowVboxTry afterwards.
		Handler handlerVboxTry = new Handler() { // 处理查询试用资格的ACK
			@Override
			public void handleMessage(Message msg) {
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				ret_vbox_try.result = errAdjust(ret_send_msg);
				JSONObject jsonObject=(JSONObject)ret_send_msg.obj;
				MLog.e("vbox_try", "jsonobject is:"+jsonObject);
				if (null != jsonObject) {
					String result = jsonObject.optString("result");
					// This needs an exact, case-sensitive match. Any other text, including an
					// empty result, clears the flag. When the ACK carries no JSON body, the flag
					// keeps its previous value.
					isShowVboxTry = "Have qualification".equals(result) ? true : false; // 判断是否有试用资格
				}
				
			}
		};
		
		sendMsg("cmall_apply_cloud_stor_req", "{nid:" + getNidBaseSid()+ ", " +"user:"+ctx.user+", flag:"+ctx.flag+", pass:"+ctx.pass+"}", handlerVboxTry);
	}
	
	public void vbox_stock_get(final mcld_ctx_stock_get ctx){
		final mcld_ret_stock_get ret_stock_get = new mcld_ret_stock_get();
		final Message retMessage = ctx.handler.obtainMessage();
		
		Handler handlerVboxTry = new Handler() { // 处理获取库存的ACK
			// Unlike the other handlers, this one replies even when ctx is cancelled, and ctx_id
			// is never set.
			@Override
			public void handleMessage(Message msg) {
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				ret_stock_get.result = errAdjust(ret_send_msg);
				JSONObject jsonObject=(JSONObject)ret_send_msg.obj;
				MLog.e("vbox stock", "jsonobject is:"+jsonObject);
				if (null != jsonObject && ret_stock_get.result == null) {
					JSONArray jsonArray = jsonObject.optJSONArray("stock_total");
					// Only the first stock of the first stock_total entry is read.
					JSONArray jsonArray1 = jsonArray.optJSONObject(0).optJSONArray("stocks");
					
					JSONObject jsonObject2 = jsonArray1.optJSONObject(0);
					// Going through toString accepts mall_num sent as a number or a string; both
					// 12 and "12" give 12.
					ret_stock_get.stock_num = Integer.parseInt(jsonObject2.opt("mall_num").toString());
				}
				retMessage.obj = ret_stock_get;
				retMessage.sendToTarget();
				
			}
		};
		
		sendMsg("cmall_get_stock_req", "{nid:'" + getNidBaseSid()+ "', flag:"+ctx.flag+", model_key:'"+ctx.model_key+"'}", handlerVboxTry);//得到当前库存数
	
	}
	
	public void cloud_get(final mcld_ctx_cloud ctx){
		final mcld_ret_cloud ret_cloud = new mcld_ret_cloud();
		final Message retMessage = ctx.handler.obtainMessage();
		ret_cloud.ctx_id = ctx.getId();
		ret_cloud.dev = ctx.dev;
		
		Handler handlerCloudGet = new Handler() { // 处理获取云存储信息的ACK
			@Override
			public void handleMessage(Message msg) {
				if (!ctx.isCancelled) {
					mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
					ret_cloud.result = errAdjust(ret_send_msg);
					if(ret_cloud.result == null){
						try {
							JSONObject jsonObject=(JSONObject)ret_send_msg.obj;
							// getJSONObject throws when "cloud" is missing. The exception is
							// caught, clid stays unset, and the reply is still sent.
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
		sendMsg("ccm_cloud_get", "{sess:{nid:'" + getNidBaseSid()+ "',"+"sn:"+ctx.sn+"}}", handlerCloudGet);
	}
	
	public void cloud_bind_dev(final mcld_ctx_cloud_bind_dev ctx){
		final mcld_ret_cloud_bind_dev ret_cloud_bind_dev = new mcld_ret_cloud_bind_dev();
		final Message retMessage = ctx.handler.obtainMessage();
		ret_cloud_bind_dev.ctx_id = ctx.getId();
		// The clid field is filled from ctx.sn, the same value sent as vbox_sn below.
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
						ret_cloud_bind_dev.token = jsonObject.optString("write_token");
					}
					retMessage.obj = ret_cloud_bind_dev;
					retMessage.sendToTarget();
				}
			}
		};
		// The same sn goes in both sn and vbox_sn, and flag is fixed at 1.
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
		// Only the exact string "1" adds disable_scene to the body. Both branches send enable:0.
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
							// A missing "vbox_info" is caught below. user, dev_bind and vbox_sn
							// stay unset, but the reply still goes out.
							JSONObject vbox_info = jsonObject.getJSONObject("vbox_info");
							ret_vbox_info_get.user = vbox_info.optString("user");
							ret_vbox_info_get.dev_bind = vbox_info.optString("dev_bind");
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
		sendMsg("csmc_get_vbox_info_req", "{nid:'" + getNidBaseSid()+"'"+","+"vbox_sn:"+ctx.sn+"}", handlerVboxInfoGet);
	}
	
}
