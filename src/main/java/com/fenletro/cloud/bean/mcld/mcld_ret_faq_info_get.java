package com.fenletro.cloud.bean.mcld;

/**
 * Reply of faq info get.
 */
public class mcld_ret_faq_info_get extends mcld_ret {
}
