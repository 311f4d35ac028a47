/*
 * Captures the device's hardware identity at construction (Build.BRAND, Build.MODEL, a detected
 * CPU ABI name and the value returned by CpuInfoUtil.getArchType) and turns it into a JSONObject
 * with the keys mfc, model, arch and bits. The constructor fills every field once. The setters can
 * override fields afterwards, and toJSONObject reads the fields as they stand at call time.
 */
package com.fenletro.cloud.bean.unit;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.fenletro.cloud.CpuInfoUtil;
import com.fenletro.util.MLog;
import com.sgcc.cpu.CPUFrameworkHelper;

import org.json.JSONObject;

public class HardwareInfo {

    public static final String KEY = "hw";

    /**
     * 制造商信息
     */
    private String mfc = "";
    /**
     * 设备型号
     */
    private String model = "";
    /**
     * 设备CPU架构
     */
    private String arch = "";
    /**
     * 设备CPU位数
     */
    private long bits = 0;

    /**
     * The arch field still holds its "" initializer when getArch runs here, so getArch always
     * takes its detection path during construction.
     */
    public HardwareInfo(Context mContext) {
        mfc = Build.BRAND;
        model = Build.MODEL;
        arch = getArch();
        bits = CpuInfoUtil.getArchType(mContext);
    }

    public String getMfc() {
        return mfc;
    }

    public void setMfc(String mfc) {
        this.mfc = mfc;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    /**
     * A non-empty arch is returned as is. Otherwise the CPUFrameworkHelper checks run in a fixed
     * order and the first one that is true wins, so when several checks pass the order decides the
     * result. The fallback is "unknow". The detected value is returned without being stored in the
     * field.
     */
    public String getArch() {
        if (!TextUtils.isEmpty(arch)) {
            return arch;
        } else {
            String arch = "unknow";
            if (CPUFrameworkHelper.isArm7Compatible()) {
                arch = "armeabi-v7a";
            } else if (CPUFrameworkHelper.isArm64Cpu()) {
                arch = "arm64-v8a";
            } else if (CPUFrameworkHelper.isArmCpu()) {
                arch = "armeabi";
            } else if (CPUFrameworkHelper.isMips64Cpu()) {
                arch = "mips64";
            } else if (CPUFrameworkHelper.isMipsCpu()) {
                arch = "mips";
            } else if (CPUFrameworkHelper.isX86_64Cpu()) {
                arch = "x86_64";
            } else if (CPUFrameworkHelper.isX86Cpu()) {
                arch = "x86";
            }
            return arch;
        }
    }

    public void setArch(String arch) {
        this.arch = arch;
    }

    public long getBits() {
        return bits;
    }

    public void setBits(long bits) {
        this.bits = bits;
    }

    /**
     * bits is written as a string, for example 64 becomes "64". If a put throws, the error is
     * logged and the partly filled object is still returned instead of null.
     */
    public JSONObject toJSONObject() {
        JSONObject content = new JSONObject();
        try {
            content.put("mfc", mfc);
            content.put("model", model);
            content.put("arch", arch);
            content.put("bits", String.valueOf(bits));
        } catch (Exception e) {
            MLog.e(e.getMessage());
        }
        return content;
    }

}
