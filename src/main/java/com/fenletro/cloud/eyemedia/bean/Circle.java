package com.fenletro.cloud.eyemedia.bean;

/**
 * The image circle of a fisheye frame: centre x, y and radius r, in pixels.
 */
public class Circle {
    public int x;
    public int y;
    public int r;
}
