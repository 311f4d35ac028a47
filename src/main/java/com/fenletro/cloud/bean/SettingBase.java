package com.fenletro.cloud.bean;

/**
 * A row of the settings list; the screen tells rows apart by their text.
 */
public class SettingBase {
	private String text;

	public SettingBase(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
