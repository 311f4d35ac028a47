package com.fenletro.cloud.bean;

/**
 * Row data of the device manage list; the manage screen only keeps a list of them.
 */
public class GridItemData {
}
