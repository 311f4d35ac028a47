/*
 * Event object that carries a tag string and an optional payload. The EVENT_TAG_ constants are the
 * tag values used for msg. A receiver reads the tag with getMsg and the payload with getObject.
 * There are no setters, so both values are fixed by the constructor used.
 */
package com.fenletro.cloud.bean;

public class SubEvent {
    /**
     * The string value is what gets stored and compared, not the field name. Most values repeat
     * the name's suffix, but EVENT_TAG_play_device_status_update maps to "playDeviceStatusUpdate".
     */
    public static final String EVENT_TAG_RegisterReceiver_DevList = "RegisterReceiver_DevList";
    public static final String EVENT_TAG_onRefreshDevList = "onRefreshDevList";
    public static final String EVENT_TAG_onRefreshView = "onRefreshView";
    public static final String EVENT_TAG_checkTryItAccount = "checkTryItAccount";
    public static final String EVENT_TAG_cancelAllNotification = "cancelAllNotification";
    public static final String EVENT_TAG_exit_handle_dev = "exit_handle_dev";
    public static final String EVENT_TAG_cloud_dev = "cloud_dev";
    public static final String EVENT_TAG_onRefreshAllDevice = "onRefreshAllDevice";
    public static final String EVENT_TAG_play_device_status_update = "playDeviceStatusUpdate";
    public static final String EVENT_TAG_stopAllVideo = "stopAllVideo";
    public static final String EVENT_TAG_ReSetWiteTime_service = "ReSetWiteTime_service";
    public static final String EVENT_TAG_mUnRegisterReceiver = "mUnRegisterReceiver";
    public static final String EVENT_TAG_exit_handle = "exit_handle";
    public static final String EVENT_TAG_check_web = "check_web";
    public static final String EVENT_TAG_stopPickService = "stopPickService";
    public static final String EVENT_TAG_startPickService = "startPickService";
    public static final String EVENT_TAG_startCldPage = "startCldPage";
    public static final String EVENT_TAG_exitLoginRecycle = "exitLoginRecycle";
    public static final String EVENT_TAG_sure_deletelocalfile = "sure_deletelocalfile";
    public static final String EVENT_TAG_button_deletelocalfile = "button_deletelocalfile";
    public static final String EVENT_TAG_button_selectalllocalfile = "button_selectalllocalfile";
    public static final String EVENT_TAG_onMessageReceived = "onMessageReceived";
    public static final String EVENT_TAG_sure_cancle_delete = "sure_cancle_delete";
    public static final String EVENT_TAG_button_cancle_delete = "button_cancle_delete";
    public static final String EVENT_TAG_isshow_mine_redround = "isshow_mine_redround";
    public static final String EVENT_TAG_isShowProduct = "isShowProduct";
    public static final String EVENT_TAG_create_mmq = "create_mmq";
    public static final String EVENT_TAG_mallAddBuyCartJump = "mallAddBuyCartJump";
    /**
     * Four related tags for adding an external device: result, return, cancel and mmq.
     */
    public static final String EVENT_TAG_ExdevAddResult = "ExdevAddResult";
    public static final String EVENT_TAG_ExdevAddReturn = "ExdevAddReturn";
    public static final String EVENT_TAG_ExdevAddCancle = "ExdevAddCancle";
    public static final String EVENT_TAG_ExdevAddmmq = "ExdevAddmmq";
    public static final String EVENT_TAG_checkLoginState = "checkLoginState";
    public static final String EVENT_TAG_isShowDeviceTitleAddButton = "isShowDeviceTitleAddButton"; //  设备列表隐藏或显示添加按钮
    public static final String EVENT_TAG_isShowDeviceTitleHelpButton = "isShowDeviceTitleHelpButton";//  设备列表隐藏或显示帮助按钮
    public static final String EVENT_TAG_refreshIpcAdapterForLocal = "refreshIpcAdapterForLocal";
    public static final String EVENT_TAG_removeDevicetoList = "removeDevicetoList";//    从设备列表中移除设备
    public static final String EVENT_TAG_addDeviceBtn = "addDeviceBtn";//   添加设备按钮
    public static final String EVENT_TAG_web_resources_err = "web_resources_err"; //    web加载资源失败
    /**
     * Stays null when the no-argument constructor is used.
     */
    private String mMsg;
    /**
     * Payload of any type. It is null unless the two-argument constructor set it, so a receiver
     * must cast it and check for null.
     */
    private Object object;


    /**
     * Leaves both tag and payload null.
     */
    public SubEvent() {

    }

    public SubEvent(String msg) {
        this.mMsg = msg;
    }

    public SubEvent(String msg, Object object) {
        // Delegates to the one-argument constructor so the tag is stored in a single place before
        // the payload is added.
        this(msg);
        this.object = object;
    }


    /**
     * Returns the payload exactly as passed in; the caller casts it to the type the tag implies.
     */
    public Object getObject() {
        return object;
    }

    /**
     * Returns the tag, or null if none was given.
     */
    public String getMsg() {
        return mMsg;
    }


}
