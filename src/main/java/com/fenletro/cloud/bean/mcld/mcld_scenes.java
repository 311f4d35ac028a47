package com.fenletro.cloud.bean.mcld;

/**
 * Holder of mcld scenes.
 */
public class mcld_scenes {
}
