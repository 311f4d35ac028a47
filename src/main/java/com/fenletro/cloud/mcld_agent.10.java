package com.fenletro.cloud;

import android.os.Handler;
import android.os.Message;
import com.fenletro.cloud.bean.mcld.mcld_cls_curise_point;
import com.fenletro.cloud.bean.mcld.mcld_cls_date_infos;
import com.fenletro.cloud.bean.mcld.mcld_cls_ipcs;
import com.fenletro.cloud.bean.mcld.mcld_cls_segs;
import com.fenletro.cloud.bean.mcld.mcld_ctx_box_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_curise_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_curise_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_ipcs_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_play_segs_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_vbox_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_box_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_curise_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_curise_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_ipcs_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_play_segs_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_send_msg;
import com.fenletro.cloud.bean.mcld.mcld_ret_vbox_get;
import com.fenletro.util.MEncrypt;
import com.fenletro.util.MLog;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONObject;

public class mcld_agent {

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
				
				if(ret_play_segs_get.result == null && ret_send_msg.obj != null)
				{
					String segsString2 = jsonObject.optString("segs2");
										
					if(segsString2 != null && segsString2.length() > 0){	
						byte[] temp = null;
						try {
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
					
					ret_play_segs_get.list_cls_segs = new mcld_cls_segs[segslength];	
					for(int i=0; i<segslength; i++)
					{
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
						}
					}
				}


				retMessage.obj = ret_ipcs_get;
				Message message = new Message();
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
		
		String sendString = "{" +
				"sess:{nid:" +getNidBaseSid()+ ", sn:" +ctx_curise_set.sn+ "}," +
				"type:" +ctx_curise_set.type + "," +
				"index:" +ctx_curise_set.index + "}";
	
		sendMsg("ccm_curise_set", sendString, handlerCuriseSetAck);
		
	
	}
}
