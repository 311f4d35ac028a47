package com.fenletro.cloud.bean.mcld;

import android.graphics.Bitmap;

/**
 * Reply of pic get.
 */
public class mcld_ret_pic_get extends mcld_ret {
	public int _flag;
	public Bitmap img;
	public String sn;
	public String tag;
	public String token;
	public String type;
}
