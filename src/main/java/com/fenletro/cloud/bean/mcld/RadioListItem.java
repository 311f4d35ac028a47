package com.fenletro.cloud.bean.mcld;

/**
 * One choice of a single-choice list: its label and whether it is the chosen one.
 */
public class RadioListItem {
	private String label;
	private boolean selected;

	public RadioListItem(String label, boolean selected) {
		this.label = label;
		this.selected = selected;
	}

	public String getLabel() {
		return label;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
