package com.fenletro.cloud.bean;

/**
 * A settings row with an on/off switch.
 */
public class SettingSwith extends SettingBase {
	private Boolean isSwitch;

	public SettingSwith(String text, Boolean isSwitch) {
		super(text);
		this.isSwitch = isSwitch;
	}

	public Boolean getSwitch() {
		return isSwitch;
	}

	public void setSwitch(Boolean isSwitch) {
		this.isSwitch = isSwitch;
	}
}
