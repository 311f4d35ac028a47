/*
 * Receives broadcasts that carry a list of McldAlarmMsg under the "bundle" extra. Each message is
 * matched by serial number to a device in the app's device list, and the receiver updates that
 * device object and McldApp's per-serial maps in place. It then posts EventBus events such as
 * onRefreshDevList and playDeviceStatusUpdate so that listeners can redraw. The device objects and
 * app maps are shared state owned by McldApp, so every change is visible to anything else that
 * reads them.
 */
package com.fenletro.cloud.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.bean.McldAlarmMsg;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.simple.eventbus.EventBus;

public class McldReceiver extends BroadcastReceiver {

    private String mNotificationEventTitle;
    private String mNotificationEventText;
    private String mNotificationSn;
    private String mNotificationInfo;
    private String mNotificationTickerText;

    private int mDeviceCounts;

    private final long mTickInterval = 1 * 1000;
    private HashMap<String, String> mAlarmDeviceCountsMap;
    private HashMap<Integer, McldAlarmMsg> mMessagesMap;

    private McldApp mApp;
    boolean mOdd = true;
    boolean mAlreadyAlter = true;
    private Boolean mStyleLux = false;
    private Boolean mStyleVimtag = false;
    private Boolean mStyleEbit = false;
    private long mTickSound = 0;

    /**
     * The two maps are kept by reference, not copied, so the caller's later changes to them are
     * seen here. mMessagesMap is consulted only to check whether a msgId is already present.
     * Registering with the default EventBus ties this instance's lifetime to the bus.
     */
    public McldReceiver(HashMap<Integer, McldAlarmMsg> messagesMap, HashMap<String, String> alarmDeviceCountsMap, McldApp app) {
        mMessagesMap = messagesMap;
        mAlarmDeviceCountsMap = alarmDeviceCountsMap;
        mApp = app;
        EventBus.getDefault().register(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // mStyleVimtag is only ever set to true, never back to false, so once a broadcast sees the
        // flag enabled it stays on for this receiver. mStyleEbit, by contrast, is recomputed on
        // every broadcast.
        String iEnableVimtag = MResource.getStringValueByName(mApp, "mcs_style_vimtag", "false");
        if (iEnableVimtag.equals("true")) {
            mStyleVimtag = true;
        }

        mStyleEbit = "true".equals(MResource.getStringValueByName(mApp, "mcs_style_ebit", "false"));


        MLog.e("McldReceiver onReceiver", "McldReceiver is " + this);


        // The list must be stored under the key "bundle". If that extra is missing, nothing is
        // processed.
        Bundle b = intent.getExtras();
        List<McldAlarmMsg> msgg = (List<McldAlarmMsg>) b.getSerializable("bundle");
        if (msgg != null) {
            McldAlarmMsg[] msg = msgg.toArray(new McldAlarmMsg[msgg.size()]);
            MLog.e("msg", "msg is -->" + msg);
            if (msg != null) {
                for (int i = 0; i < msg.length; i++) {
                    String msgCode = msg[i].getCode();
                    String msgType = msg[i].getType();
                    String msgSn = msg[i].getSn();
                    int msgId = msg[i].getMsg_id();
                    MLog.e("alert", "msgType is " + msgType + "\nmsgCode"
                            + " is " + msgCode + "\nmsgId is " + msgId);

                    // A serial with no matching device skips just that message; the remaining
                    // messages in the batch are still processed.
                    mcld_dev dev = getIpcObjById(msgSn);
                    if (dev == null) {
                        continue;
                    }


                    // Every alert-type message marks the device as alerting and posts both refresh
                    // events, even when the code matches none of the branches. "sos" is compared
                    // without regard to case, while the other codes must match exactly.
                    if (msgType.equalsIgnoreCase("alert")) {
                        dev.hasAlert = true;
                        if (msgCode.equalsIgnoreCase("sos")) {
                            dev.sosAlert = true;
                        } else if (msgCode.equals("door")) {
                            dev.doorAlert = true;
                        } else if (msgCode.equals("motion_alert")) {
                            // s.alert takes precedence over event. If the map has neither key,
                            // dev.alert is set to null but the alert time is still recorded.
                            HashMap<String, String> msgMap = msg[i].getHashMap();
                            if (msgMap != null) {
                                String devAlert = null;
                                if (msgMap.containsKey("s.alert")) {
                                    devAlert = msgMap.get("s.alert");
                                } else if (msgMap.containsKey("event")) {
                                    devAlert = msgMap.get("event");
                                }
                                MLog.e("cast-alert", devAlert);
                                dev.alert = devAlert;
                                dev.hasAlert = true;
                                long mCurrentTime = System.currentTimeMillis();
                                mApp.mDevLastAlertTime.put(dev.sn, mCurrentTime);
                            }
                        } else if (msgCode.equals("sound_detect")) {
                            dev.soundDetect = true;
                        } else if (msgCode.equals("face_alert")) {
                            dev.faceAlert = true;
                        }

                        EventBus.getDefault().post(new SubEvent("alert"), "onRefreshDevList");

                        // 刷新设备状态
                        EventBus.getDefault().post(new SubEvent(), "playDeviceStatusUpdate");

                    }
                    // A null map here also skips just this message. The "exit" key
                    // marks the end of the add flow.
                    if (msgCode.equalsIgnoreCase("add") && msgType.equalsIgnoreCase("exdev")) {
                        HashMap<String, String> msgMap = msg[i].getHashMap();
                        MLog.e("exdev", "msgMap is" + msgMap);
                        if (msgMap == null) {
                            continue;
                        }
                        // 带有 exit 的结果表示添加流程结束
                        if (msgMap.containsKey("exit")) {
                            EventBus.getDefault().post(new SubEvent("ExdevAddCancle"), "ExdevAddCancle");
                        }
                    }
                    // Info messages are handled whatever their type. Each key is optional, and
                    // only the keys present overwrite earlier values, so a partial report leaves
                    // the other fields unchanged.
                    if (msgCode.equalsIgnoreCase("info")) {
                        HashMap<String, String> msgMap = msg[i].getHashMap();
                        if (msgMap == null) {
                            continue;
                        }

                        String iEthStat = msgMap.get("s.eifs");
                        if (iEthStat != null) {
                            dev.eth_status = iEthStat;
                        }
                        String iExsw = msgMap.get("s.exsw");
                        if (iExsw != null) {
                            dev.exsw_status = iExsw;
                        }


                        String iBp = msgMap.get("bp");
                        if (iBp != null) {
                            // The battery value keeps only the text before the first "%". For
                            // example, "85%" becomes "85", and "85" is stored unchanged.
                            if (iBp.contains("%")) {
                                iBp = iBp.split("%")[0];
                            }
                            mApp.mBatteryPercent.put(msgSn, iBp);
                        }

                        String isUbx = msgMap.get("s.ubx");
                        if (isUbx != null) {
                            mApp.mIsUbxCam.put(msgSn, isUbx);
                        }

                        String iPm25 = msgMap.get("pm25");
                        if (iPm25 != null) {
                            mApp.mPM25Map.put(msgSn, iPm25);
                        }

                        String iPmode = msgMap.get("purify_mode");
                        if (iPmode != null) {
                            mApp.mPurifymode.put(msgSn, iPmode);
                            MLog.e("receiver_purify_mode=" + iPmode);
                        }
                        String iWindSpeed = msgMap.get("fan");
                        if (iWindSpeed != null) {
                            mApp.mWindSpeed.put(msgSn, iWindSpeed);
                            MLog.e("receiver_wind_speed=" + iWindSpeed);
                        }

                        // The status is read here but applied only after the alert keys are
                        // handled, so the comparison below uses the device's status from before
                        // this message.
                        String devStatus = msgMap.get("status");

                        String devVersion = null;
                        if (msgMap.containsKey("firmware_version")) {
                            devVersion = msgMap.get("firmware_version");
                            dev.ver = devVersion;
                        }


                        // 部分设备（如传感器）会上报 s.alert 或 event
                        if (msgMap.containsKey("s.alert") || msgMap.containsKey("event")) {
                            // This uses the same precedence as the motion_alert branch: s.alert
                            // wins over event.
                            String devAlert = null;
                            if (msgMap.containsKey("s.alert")) {
                                devAlert = msgMap.get("s.alert");
                            } else if (msgMap.containsKey("event")) {
                                devAlert = msgMap.get("event");
                            }
                            MLog.e("cast-alert", devAlert);
                            dev.alert = devAlert;
                            dev.hasAlert = true;
                            long mCurrentTime = System.currentTimeMillis();
                            mApp.mDevLastAlertTime.put(dev.sn, mCurrentTime);
                        }

                        // statusChange is only ever set to true here, never cleared. For example,
                        // with dev.status "online" and a reported "Offline", statusChange becomes
                        // true and status becomes "offline". A status string that is not
                        // recognised still sets statusChange but leaves dev.status as it was.
                        if (devStatus != null) {
                            if (!devStatus.equalsIgnoreCase(dev.status)) {
                                dev.statusChange = true;
                            }

                            if (devStatus.equalsIgnoreCase("offline")) {
                                dev.status = "offline";
                            } else if (devStatus.equalsIgnoreCase("online")) {
                                dev.status = "online";
                            } else if (devStatus.equalsIgnoreCase("InvalidAuth")) {
                                dev.status = "InvalidAuth";
                            }
                            MLog.i("dev.status" + dev.status);
                        }

                        // Redraw device list
                        String alert = "alert";
                        SubEvent subEvent = new SubEvent(alert);

                        // In vimtag style, a device-type message sends a "device" event that
                        // carries the serial. Every other case sends a generic "alert" event
                        // without a serial.
                        if (mStyleVimtag) {
                            if (msgType.equalsIgnoreCase("device")) {
                                alert = "device";
                                subEvent = new SubEvent(alert, msgSn);
                            }
                        }


                        EventBus.getDefault().post(subEvent, "onRefreshDevList");


                    } else if (!mMessagesMap.containsKey(msgId)
                            && "alert".equalsIgnoreCase(msgType)) {

                        // This is reached only for messages whose code is not "info", and it
                        // refreshes the last-alert time for alert-type messages whose msgId is not
                        // yet in mMessagesMap. For motion_alert messages with a map, this
                        // overwrites the time recorded just above.
                        long mCurrentTime = System.currentTimeMillis();
                        mApp.mDevLastAlertTime.put(dev.sn, mCurrentTime);
                    }

                }
            }
        }
    }

    /**
     * Scans the device list linearly and returns the first device whose serial matches the id
     * without regard to case. It returns null when the app or the list is missing, or when nothing
     * matches, and a null id also matches nothing because equalsIgnoreCase returns false for null.
     */
    private mcld_dev getIpcObjById(String id) {
        if (mApp == null || mApp.mAgent.mDevs.getDevs() == null) {
            MLog.e("mcld dev null");
            return null;
        }
        Iterator<mcld_dev> iterator = mApp.mAgent.mDevs.getDevs().iterator();
        while (iterator.hasNext()) {
            mcld_dev dev = iterator.next();
            if (dev.sn.equalsIgnoreCase(id))
                return dev;
        }
        MLog.e("mcld dev null");
        return null;
    }

}
