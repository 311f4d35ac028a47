/*
 * Maps error code strings from the server and the client to the names of localized string
 * resources, so that callers can turn a code into user-facing text. The codes are public string
 * constants. errCodeData pairs each code with a resource name. getErrorInfo scans that table in
 * order and resolves the first exact match through MResource, using the caller's Context.
 */
package com.fenletro.cloud;

import android.content.Context;

import com.fenletro.util.MResource;

public class ErrorCode {

    //系统内部错误
    public final static String err_system = "err.system";
    //公共子系统通讯错误
    public final static String err_qid_invalid = "err.mmq.qid.invalid";
    //连接超时
    public final static String err_timeout = "err.timeout";
    //无可用网络
    public final static String err_network = "err.network";
    //网络访问失败, 服务不在线上
    public final static String err_network_fail = "err.network.fail";
    //选择了重复的服务（服务子模块协议异常）
    public final static String err_mmq_pick_duplicate = "err.mmq.pick.duplicate";
    //不可用的Wi-Fi
    public final static String err_wifi_invalid = "err.wifi.invalid";

    //session无效
    public final static String err_invalid_session = "InvalidSession";
    /**
     * This code is separate from err_invalid_session. Both appear in errCodeData with an empty
     * resource name.
     */
    public final static String err_sess_invalid = "ccms.session.invalid";

    //帐号逻辑错误
    public final static String err_user_invalid = "accounts.user.invalid";
    public final static String err_user_unknown = "accounts.user.unknown";
    public final static String err_user_inactive = "accounts.user.inactive";
    public final static String err_user_existed = "accounts.user.existed";
    public final static String err_pass_invalid = "accounts.pass.invalid";
    public final static String err_lid_invalid = "accounts.lid.invalid";
    public final static String err_sid_invalid = "accounts.sid.invalid";
    public final static String err_nid_invalid = "accounts.nid.invalid";
    //sd卡未准备好
    public final static String err_sdcard_notready = "SdIsNotReady";

    //业务子模块MSID分配失败（帐号信息错误）
    public final static String err_accounts_system = "accounts.system";
    //无效的MAPP服务修饰串
    public final static String err_app_invalid = "server.app.invalid";
    //无效的MAPP服务位置
    public final static String err_loc_invalid = "server.loc.invalid";
    //帐号离线
    public final static String err_user_offline = "accounts.user.offline";

    //帐号下面的设备数量超出范围
    public final static String err_exceed_device = "subdev.exceed.device";
    //每个设备下面的用户数量超出范围
    public final static String err_exceed_user = "subdev.exceed.user";

    //没有权限
    public final static String err_permission_denied = "permission.denied";

    /**
     * Each row is {error code, string resource name}. An empty name gives the code no message of
     * its own, and the result for it depends on MResource. The last two rows match literal server
     * message text instead of constants, and both share one resource. A code listed twice would
     * only ever use its first row, because the lookup stops at the first match.
     */
    public final static String[][] errCodeData = new String[][]{
            {err_system, "mcs_system_err_try_later"},
            {err_accounts_system, ""},
            {err_user_existed, "mcs_exist_user"},
            {err_user_offline, "mcs_offline"},
            {err_user_unknown, "mcs_invalid_user"},
            {err_pass_invalid, "mcs_invalid_password"},
            {err_lid_invalid, ""},
            {err_sid_invalid, ""},
            {err_nid_invalid, ""},
            {err_exceed_device, "mcs_devices_in_the_account_overrun"},
            {err_exceed_user, "mcs_exceed_device"},
            {err_sess_invalid, ""},
            {err_sdcard_notready, "mcs_sdcard_not_ready"},
            {err_user_invalid, "mcs_device_not_exist"},
            {err_qid_invalid, ""},
            {err_user_inactive, "mcs_user_inactive"},
            {err_timeout, "mcs_connect_timeout"},
            {err_network, "mcs_available_network"},
            {err_network_fail, "mcs_connect_fail"},
            {err_invalid_session, ""},
            {err_mmq_pick_duplicate, ""},
            {err_permission_denied, "mcs_permission_denied"},
            {err_wifi_invalid, "mcs_wifi_invalid"},
            {err_app_invalid, "mcs_device_add_app_invalid"},
            {err_loc_invalid, "mcs_device_add_loc_invalid"},
            {"play invalid licence key", "mcs_invalid_licence_key"},
            {"Invalid mme license", "mcs_invalid_licence_key"},

    };

    /**
     * Returns the localized message for errCode. It returns null when context or errCode is null,
     * when errCode is empty, or when no row matches. For example, "err.timeout" matches the row
     * naming "mcs_connect_timeout", and the string with that name is returned.
     */
    public static String getErrorInfo(Context context, String errCode){
        String value = null;
        if (context == null || errCode == null || "".equals(errCode)){
            return value;
        }
        // The match is case-sensitive and linear. The break keeps the first matching row.
        for (int i = 0; i < errCodeData.length; i++) {
            if (errCode.equals(errCodeData[i][0])){
                value = MResource.getStringValueByName(context, errCodeData[i][1]);
                break;
            }
        }
        return value;
    }
}
