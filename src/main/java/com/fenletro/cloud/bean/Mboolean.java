package com.fenletro.cloud.bean;

/**
 * Three-state switch of the developer options: yes, no, or nomal (not set).
 */
public enum Mboolean {
	yes, no, nomal
}
