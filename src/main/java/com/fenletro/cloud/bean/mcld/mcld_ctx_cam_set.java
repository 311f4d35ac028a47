package com.fenletro.cloud.bean.mcld;

/**
 * Request of cam set.
 */
public class mcld_ctx_cam_set extends mcld_ctx {
	public int brightness;
	public int color_saturation;
	public int contrast;
	public String day_night;
	public int flicker_freq;
	public int flip;
	public String light_mode;
	public String resolute;
	public int sharpness;
}
