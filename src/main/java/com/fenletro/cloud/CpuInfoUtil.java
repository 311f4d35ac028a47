package com.fenletro.cloud;

import android.content.Context;

/**
 * Word size of the processor the app runs on.
 */
public class CpuInfoUtil {

	/** 64 on a 64-bit processor, else 32. */
	public static long getArchType(Context context) {
		String arch = System.getProperty("os.arch", "");
		return arch.contains("64") ? 64 : 32;
	}
}
