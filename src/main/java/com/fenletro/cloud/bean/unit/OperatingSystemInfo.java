/*
 * Records the operating system identity at construction: Build.PRODUCT as the type,
 * Build.VERSION.RELEASE as the version, and the same CpuInfoUtil.getArchType value that
 * HardwareInfo stores as its bits. toJSONObject serializes the current field values, including any
 * values changed through the setters.
 */
package com.fenletro.cloud.bean.unit;

import android.content.Context;
import android.os.Build;

import com.fenletro.cloud.CpuInfoUtil;
import com.fenletro.util.MLog;

import org.json.JSONObject;

public class OperatingSystemInfo {

    public static final String KEY = "os";
    /**
     * 设备操作系统名称
     */
    private String type = "";

    /**
     * 设备操作系统发行版本
     */
    private String version = "";

    /**
     * 设备操作系统位数
     */
    private long bits = 0;

    public OperatingSystemInfo(Context mContext) {
        type = Build.PRODUCT;
        version = Build.VERSION.RELEASE;
        bits = CpuInfoUtil.getArchType(mContext);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public long getBits() {
        return bits;
    }

    public void setBits(long bits) {
        this.bits = bits;
    }

    /**
     * bits is written as a string rather than a number. If a put throws, the error is logged and
     * whatever was already added is returned.
     */
    public JSONObject toJSONObject() {
        JSONObject content = new JSONObject();
        try {
            content.put("type", type);
            content.put("version", version);
            content.put("bits", String.valueOf(bits));
        } catch (Exception e) {
            MLog.e(e.getMessage());
        }
        return content;
    }

}
