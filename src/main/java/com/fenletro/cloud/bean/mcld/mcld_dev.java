/*
 * Mutable record of one device's identity, status strings, capabilities and alert state, all held
 * in public fields. Every field type is serializable, so the whole record can go through Java
 * serialization. Most values are strings that stay null until set. The Boolean flags start false,
 * except statusChange, which starts true.
 */
package com.fenletro.cloud.bean.mcld;

import java.io.Serializable;

public class mcld_dev implements Serializable {
    public String pub_ip;
    public String status;
    public String cloud_status;
    public String wifi_status;
    public String eth_status;
    public String exsw_status;
    public String sd_status;
    public String firewall_status;
    public String battery_status;
    public String type;
    public String uptime;
    public String sn;
    /**
     * Boxed Long values, so they stay null until set and need a null check before unboxing.
     */
    public Long start;
    public Long end;
    public String ver;
    public String model;
    public String logo;
    public String cap;
    public String pixel;
    public String onset;
    public String rffreq;
    public String name;
    public String ip;
    public String mfc;
    public int noio;
    public int msg_id_min;
    public int msg_id_max;
    public int msg_id_cur;
    public String dome;
    public String url;
    public String alert;
    public int s_ratio;
    public int wifi_quality;
    /**
     * The Boolean wrappers are given false up front, so unboxing them does not throw unless
     * someone later assigns null.
     */
    public Boolean hasAlert = false;
    public Boolean sosAlert = false;
    public Boolean doorAlert = false;
    public Boolean faceAlert = false;
    public Boolean soundDetect = false;
    public String alertType = null;
    public Boolean ismotion = false;
    public int player_counts;// 记录假多发中每个设备的并发程度
    public Boolean isLoginIn = false;
    public String isUbxCam;
    public String scene;
    public int hasexdev;//外设标识位，0：无外设，1：有外设
    public String exdevsn = null;// 网关类设备或手机- 有无外设，如有外设则为外设信息
    public String clickString; //被点击的按钮,sn*type
    public String sersor_status;
    public String localDevIp; //  局域网ip，type，格式：ip*type
    public String modelExtra;
    public String bindDev; //  无线模组给IPC内嵌说明绑定的（sn*nick）
    /**
     * Starts true, unlike the other flags, so a newly built record reads as changed.
     */
    public Boolean statusChange = true;//设备状态变化
    public Boolean isEncrypt = false; //是否加密
    public Boolean mHideAlertWizard = false; //是否隐藏告警设置引导
    public Boolean isFHeye = false;// 是否是鱼眼
    public Boolean isWhiteLight = false;// 设备是否是白光摄像头
    public String location;
    public String authority;//  云存储列表
    public Boolean cloud_storage = false;
    public String spv_version;
    public mcld_dev(){}
}
