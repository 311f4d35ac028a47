package com.fenletro.cloud.eyemedia.view;

/**
 * Type of the fisheye screen's preview field, which nothing assigns.
 */
public class PreviewView {
}
