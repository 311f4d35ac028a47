package com.fenletro.cloud.bean.mcld;

/**
 * Holder of mcld cls date infos.
 */
public class mcld_cls_date_infos {
	public long date;
	public String datehex;
	public int flag;
	public int info;
}
