package com.fenletro.cloud.activity;

import android.os.Bundle;

/**
 * Sets the account's guest password: the admin password authorises it (extra "TYPE": 0, the
 * account's guest).
 */
public class McldActivityGuestPwd extends McldActivityModiyUserPwd {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mIsGuest = 1;
		super.onCreate(savedInstanceState);
	}
}
