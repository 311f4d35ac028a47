package com.fenletro.cloud.bean;

/**
 * A section header row of the settings list.
 */
public class SettingType extends SettingBase {

	public SettingType(String text) {
		super(text);
	}
}
