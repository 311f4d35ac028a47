package com.fenletro.cloud.bean.mcld;

/**
 * Reply of ptz ubx ctrl.
 */
public class mcld_ret_ptz_ubx_ctrl extends mcld_ret {
}
