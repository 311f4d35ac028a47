package com.fenletro.cloud.bean;

/**
 * One cell of the "Me" option grid. type is "normal" (picture and text), "line" (separator) or
 * anything else (empty cell); textKey and picKey are resource names; haveTip shows the tip mark.
 */
public class GridItemMineOption {
	public String type;
	public String textKey;
	public String picKey;
	public boolean haveTip;
}
