package com.fenletro.cloud.utils;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.fenletro.util.MLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks at run time for the dangerous permissions the manifest declares and the user hasn't
 * granted yet (camera, microphone, storage, location for the Wi-Fi name).
 */
public class PermissionHelper {
	private static final int REQUEST_CODE = 100;
	private static final PermissionHelper instance = new PermissionHelper();

	public static PermissionHelper instance() {
		return instance;
	}

	public void checkPermissions(Activity activity) {
		PackageManager pm = activity.getPackageManager();
		List<String> missing = new ArrayList<String>();
		try {
			PackageInfo info = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
			if (info.requestedPermissions == null) {
				return;
			}
			for (String permission : info.requestedPermissions) {
				PermissionInfo permissionInfo;
				try {
					permissionInfo = pm.getPermissionInfo(permission, 0);
				} catch (PackageManager.NameNotFoundException e) {
					MLog.e("PermissionHelper", "" + e);
					continue;
				}
				if ((permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS
						&& ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
					missing.add(permission);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			MLog.e("PermissionHelper", "" + e);
		}
		if (!missing.isEmpty()) {
			ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_CODE);
		}
	}
}
