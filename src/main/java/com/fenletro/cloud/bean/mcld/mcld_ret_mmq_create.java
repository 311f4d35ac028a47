package com.fenletro.cloud.bean.mcld;

/**
 * Reply of mmq create.
 */
public class mcld_ret_mmq_create extends mcld_ret {
}
