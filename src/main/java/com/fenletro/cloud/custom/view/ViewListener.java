package com.fenletro.cloud.custom.view;

/**
 * Told when a view is tapped (FixImageView).
 */
public interface ViewListener {

    void OnViewClick();
}
