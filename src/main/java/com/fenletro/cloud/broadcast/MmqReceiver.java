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

import java.util.HashMap;
import java.util.List;

import org.simple.eventbus.EventBus;

/**
 * Receiver of the play screens: applies pushed alert and status messages (the "bundle" list of
 * McldAlarmMsg) to the cloud and local devices in mApp, then posts "playDeviceStatusUpdate" so
 * the screen redraws its alert badges.
 */
public class MmqReceiver extends BroadcastReceiver {
	private McldApp mApp;

	public MmqReceiver(McldApp app) {
		mApp = app;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle b = intent.getExtras();
		List<McldAlarmMsg> msgs = b == null ? null : (List<McldAlarmMsg>) b.getSerializable("bundle");
		if (msgs == null) {
			return;
		}
		boolean changed = false;
		for (McldAlarmMsg msg : msgs) {
			changed |= apply(mApp.mdevslist, msg);
			changed |= apply(mApp.mLocalDevList, msg);
		}
		if (changed) {
			EventBus.getDefault().post(new SubEvent(), SubEvent.EVENT_TAG_play_device_status_update);
		}
	}

	private boolean apply(List<mcld_dev> devs, McldAlarmMsg msg) {
		boolean changed = false;
		HashMap<String, String> map = msg.getHashMap();
		for (mcld_dev dev : devs) {
			if (dev == null || dev.sn == null || !dev.sn.equalsIgnoreCase(msg.getSn())) {
				continue;
			}
			if ("alert".equalsIgnoreCase(msg.getType())) {
				dev.hasAlert = true;
				if ("sos".equalsIgnoreCase(msg.getCode())) {
					dev.sosAlert = true;
				} else if ("door".equals(msg.getCode())) {
					dev.doorAlert = true;
				}
				changed = true;
			}
			if (map != null && (map.containsKey("s.alert") || map.containsKey("event"))) {
				dev.alert = map.containsKey("s.alert") ? map.get("s.alert") : map.get("event");
				changed = true;
			}
			if (map != null && map.get("status") != null) {
				dev.status = map.get("status");
				changed = true;
			}
			MLog.i("MmqReceiver", dev.sn + " alert " + dev.alert + " status " + dev.status);
		}
		return changed;
	}
}
