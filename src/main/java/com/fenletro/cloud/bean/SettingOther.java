package com.fenletro.cloud.bean;

/**
 * A settings row that opens another screen, with a value shown beside its text (the ringtone).
 */
public class SettingOther extends SettingBase {
	private String ring_tepe;

	public SettingOther(String text, String ring_tepe) {
		super(text);
		this.ring_tepe = ring_tepe;
	}

	public String getRing_tepe() {
		return ring_tepe;
	}

	public void setRing_tepe(String ring_tepe) {
		this.ring_tepe = ring_tepe;
	}
}
