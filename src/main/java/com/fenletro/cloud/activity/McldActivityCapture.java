package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.view.View;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.custom.qrcode.view.QRCodeView;
import com.fenletro.cloud.custom.qrcode.view.ZXingView;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

/**
 * Scans a device's QR code to add it. With the "isHybrid" extra the scanned text goes to the web
 * wizard, which reads it itself; otherwise it is parsed here (scanQRcode) and the native wizard
 * asks for the password. The manual button enters the serial number by hand.
 */
public class McldActivityCapture extends McldActivity {

	private ZXingView zXingView;
	private boolean isHybrid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_capture"));
		setActivityTitle(MResource.getStringValueByName(this, "mcs_add_device"));
		setActivityBackEvent();
		isHybrid = getIntent().getBooleanExtra("isHybrid", false);

		findViewById(MResource.getViewIdByName(this, "button_manual")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(createIntent(McldActivityWizardAddDevSn.class));
				finish();
			}
		});

		zXingView = (ZXingView) findViewById(MResource.getViewIdByName(this, "zxingview"));
		zXingView.setResultHandler(new QRCodeView.Delegate() {
			@Override
			public void onScanQRCodeSuccess(final String result) {
				MLog.i("result for scan qrcode------>>", result);
				if (isHybrid) {
					startActivity(createIntent(McldActivityWebHybrid.class)
							.putExtra("isFromCapture", true)
							.putExtra("result", result)
							.putExtra("html_url", "&title=mcs_add_device&htmlName=add_device_html/add_device_input_device_password.html&mode=push&leftButton=back&rightButton=close"));
					finish();
					return;
				}
				scanQRcode(result, new OnScanQRcodeListener() {
					@Override
					public void scanComplete(String... ssid) {
						if (ssid[0] != null) {
							startActivity(createIntent(McldActivityWizardAddDevPass.class)
									.putExtra("sn", ssid[0]).putExtra("pass", ssid[1]));
							finish();
						}
					}
				});
				// Text that gave no serial number leaves the screen open: scan again.
				if (!isFinishing()) {
					showToast(MResource.getStringValueByName(McldActivityCapture.this, "mcs_invalid_qrcode") + " :" + result);
					zXingView.startSpot();
				}
			}

			@Override
			public void onScanQRCodeOpenCameraError() {
				MLog.e("ScanQRCode", "open cameraError");
				showToast(MResource.getStringValueByName(McldActivityCapture.this, "mcs_open_camera_failed"));
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		zXingView.showScanRect();
		zXingView.startSpot();
	}

	@Override
	public void onStop() {
		zXingView.stopCamera();
		zXingView.stopSpot();
		super.onStop();
	}
}
