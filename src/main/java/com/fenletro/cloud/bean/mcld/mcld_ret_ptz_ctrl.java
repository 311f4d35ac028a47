package com.fenletro.cloud.bean.mcld;

/**
 * Reply of ptz ctrl.
 */
public class mcld_ret_ptz_ctrl extends mcld_ret {
}
