package com.fenletro.cloud.custom.view;

/**
 * One stretch of a CustomSeekBar: its share of the bar in millionths and its colour resource.
 */
public class ProgressItem {

    public int progressItemPercentage;
    public int color;
}
