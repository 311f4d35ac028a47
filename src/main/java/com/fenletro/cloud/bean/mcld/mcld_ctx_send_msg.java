package com.fenletro.cloud.bean.mcld;

/**
 * Request of send msg.
 */
public class mcld_ctx_send_msg extends mcld_ctx {
	public String host;
	public String localDevIp;
	public String msg_json;
	public String msg_type;
	public String qid;
	public Object refer;
	public String scheme;
	public int timeout_connect;
	public int timeout_socket;
	public String to;
}
