package com.fenletro.cloud.adapter;

/**
 * Only declared as the type of an unused field of McldActivityCloudStorageList; that screen's
 * grid is filled by BoxVideoStickyGridAdapter.
 */
public class HistoryStickyGridAdapter {
}
