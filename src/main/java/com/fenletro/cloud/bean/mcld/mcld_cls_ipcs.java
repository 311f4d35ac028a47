/*
 * Public-field record pairing a serial number with an int online value and a nickname.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_cls_ipcs {
    public String sn;
    public int online;
    public String nick;

    public mcld_cls_ipcs() {
    }
}
