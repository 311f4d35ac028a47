package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.view.View;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.fragment.LocalFileFragment;
import com.fenletro.util.MResource;

/**
 * The "local" tab of a device: the videos and pictures downloaded from it, shown by
 * LocalFileFragment. Extras: "SerialNumber", and "boxlocal" when the files came from a box.
 */
public class McldActivityLocalResource extends McldActivity {

	private String mSerialNumber;
	private boolean isBoxLocal;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_local_resource"));
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		isBoxLocal = getIntent().getBooleanExtra("boxlocal", false);
		findViewById(MResource.getViewIdByName(this, "button_record")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFiles(false);
			}
		});
		findViewById(MResource.getViewIdByName(this, "button_picture")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFiles(true);
			}
		});
		showFiles(false);
	}

	private void showFiles(boolean isPicture) {
		Bundle bundle = new Bundle();
		bundle.putString("serialNumber", mSerialNumber);
		bundle.putString("boxserialNumber", mSerialNumber);
		bundle.putBoolean("iscamera", !isBoxLocal);
		bundle.putBoolean("isbox", isBoxLocal);
		bundle.putBoolean("isvbox", false);
		bundle.putBoolean("isPicture", isPicture);
		LocalFileFragment fragment = new LocalFileFragment();
		fragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction()
				.replace(MResource.getViewIdByName(this, "fl_local_resource"), fragment).commit();
	}
}
