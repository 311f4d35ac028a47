/*
 * Stand-in for the outside helper library com.sgcc.cpu.CPUFrameworkHelper (processor family
 * checks), which is not served. Answers from Build.SUPPORTED_ABIS and the os.arch property.
 */
package com.sgcc.cpu;

import android.os.Build;

public class CPUFrameworkHelper {

	private static boolean has(String abi) {
		if (Build.SUPPORTED_ABIS != null) {
			for (String a : Build.SUPPORTED_ABIS) {
				if (abi.equals(a)) {
					return true;
				}
			}
		}
		return false;
	}

	private static String arch() {
		return System.getProperty("os.arch", "");
	}

	public static boolean isArm7Compatible() {
		return has("armeabi-v7a") || arch().startsWith("armv7");
	}

	public static boolean isArm64Cpu() {
		return has("arm64-v8a") || arch().equals("aarch64");
	}

	public static boolean isArmCpu() {
		return has("armeabi") || arch().startsWith("arm");
	}

	public static boolean isMips64Cpu() {
		return has("mips64") || arch().equals("mips64");
	}

	public static boolean isMipsCpu() {
		return has("mips") || arch().startsWith("mips");
	}

	public static boolean isX86_64Cpu() {
		return has("x86_64") || arch().equals("amd64") || arch().equals("x86_64");
	}

	public static boolean isX86Cpu() {
		return has("x86") || arch().matches("i[3-6]86|x86");
	}
}
