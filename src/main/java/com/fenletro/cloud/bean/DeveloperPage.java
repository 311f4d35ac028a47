/*
 * Describes each developer option in one table and uses it to look up defaults, clear stored
 * values and load the log switches. Each row of developer_param is either a section header or an
 * option that names its SharedPreferences key and default. getDefaultParam and resetParam walk the
 * option rows by that key. initDeveloperSetting reads three log keys into the static MLog flags.
 * One shared instance is reached through getInstance.
 */
package com.fenletro.cloud.bean;

import android.content.Context;

import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.util.MLog;

import java.util.ArrayList;

public class DeveloperPage {

    /**
     * A row whose first cell is {0} is a header, and its second cell holds the title. A row that
     * starts {1, n} is an option: its cells are the label, the SharedPreferences key, then the
     * default. Rows with n = 5 add a fifth cell listing the choices, whose first entry is DEFAULT.
     * By n, 3 goes with Mboolean defaults, 4 with numbers and 2 with DEFAULT strings. The "Web
     * Source" row uses DEFAULT itself as its key.
     */
    public Object[][][] developer_param = {{{0}, {"Log node"}},
            {{1, 3}, {"Application Log Input"}, {"develop_option_loginput"}, {Mboolean.nomal}},
            {{1, 3}, {"Save Log contain Tag"}, {"develop_option_logsave"}, {Mboolean.nomal}},
            {{1, 3}, {"Save All Run Log"}, {"develop_option_logsaveall"}, {Mboolean.nomal}},
            {{1, 3}, {"Is Open NetErrCheck"}, {"develop_option_diagnosis"}, {Mboolean.nomal}},
            {{1, 2}, {"Log upload Address"}, {"develop_option_logupload_server"}, {DEFAULT}},
            {{1, 2}, {"Log upload Type"}, {"getserver_f_log"}, {DEFAULT}},

            {{0}, {"Server Address"}},
            {{1, 2}, {"Entra Server Address"}, {"develop_option_portal_address"}, {DEFAULT}},
            {{1, 2}, {"Signal Server Address"}, {"develop_option_signal_address"}, {DEFAULT}},

            {{0}, {"Video Play"}},
            {{1, 5}, {"Play Protocol"}, {"develop_option_playmode"}, {DEFAULT}, {DEFAULT, "rtdp", "rtmp"}},
            {{1, 3}, {"Is Auto Play"}, {"develop_option_is_auto_play"}, {Mboolean.nomal}},

            {{0}, {"Scene And Exdevice"}},
            {{1, 3}, {"Open Scene"}, {"develop_option_sceneswitch"}, {Mboolean.nomal}},
            {{1, 3}, {"Open Exdevice"}, {"develop_option_accessoryswitch"}, {Mboolean.nomal}},

            {{0}, {"AutoTest"}},
            {{1, 3}, {"Open AutoTest"}, {"develop_option_autotest"}, {Mboolean.nomal}},

            {{0}, {"PlayForMany"}},
            {{1, 3}, {"Open PlayForMany"}, {"develop_option_playformany"}, {Mboolean.nomal}},

            {{0}, {"Add Device"}},
            {{1, 3}, {"Web Mode"}, {"develop_option_web_mode"}, {Mboolean.nomal}},
            {{1, 3}, {"Not use server version"}, {"develop_option_web_mobile_origin"}, {Mboolean.nomal}},
            {{1, 3}, {"WebContentsDebuggingEnabled"}, {"develop_option_web_debug"}, {Mboolean.no}},
            {{1, 5}, {"Web Source"}, {DEFAULT}, {DEFAULT}, {DEFAULT, "debug", "main", "testing", "stable"}},
            {{1, 2}, {"Web Version"}, {"web_version"}, {DEFAULT}},

            {{0}, {"Wifi Config"}},
            {{1, 3}, {"WiFi Normal Config"}, {"develop_option_wificommon_cfg"}, {Mboolean.nomal}},
            {{1, 3}, {"WiFi QR Config"}, {"develop_option_wifiqrcode_cfg"}, {Mboolean.nomal}},
            {{1, 3}, {"WiFi Sound Config"}, {"develop_option_wifivoice_cfg"}, {Mboolean.nomal}},
            {{1, 4}, {"Voice High Freq"}, {"develop_option_voice_highfreq"}, {0}},
            {{1, 4}, {"Voice Low Freq"}, {"develop_option_voice_lowfreq"}, {0}},
            {{1, 3}, {"Trans Mode"}, {"develop_option_trans_mode"}, {Mboolean.nomal}},
            {{1, 4}, {"Wifi Config Speed"}, {"develop_option_wifi_config_speed"}, {1024000}},
            {{1, 4}, {"Magic Loop Egs"}, {"develop_option_magic_loop_segs"}, {0}},
            {{1, 4}, {"Start Magic Counts"}, {"develop_option_start_magic_counts"}, {8}},

            {{0}, {"Feedback",}},
            {{1, 3}, {"User Feedback Mode"}, {"develop_option_user_feedback"}, {Mboolean.nomal}},
            {{1, 2}, {"Feedback URL"}, {"develop_option_user_feedback_url"}, {DEFAULT}},

            {{0}, {"Store",}},
            {{1, 2}, {"Store Home URL"}, {"develop_option_store_home_url"}, {DEFAULT}}
    };

    /**
     * Being a static constant, this is set before any instance builds the table above, even though
     * it is declared below it.
     */
    public static final String DEFAULT = "default";


    /**
     * The holder class is loaded, and the single instance created, only on the first call; class
     * initialisation makes that creation happen once.
     */
    public static DeveloperPage getInstance() {
        return DeveloperPagerHolder.INSTANCE;
    }

    static class DeveloperPagerHolder {
        static DeveloperPage INSTANCE = new DeveloperPage();
    }


    /**
     * Returns null for a null or empty key, and for a key that no option row has. Otherwise
     * returns the default cell of the first option row whose key matches. For example,
     * "develop_option_wifi_config_speed" gives the Integer 1024000.
     */
    public Object getDefaultParam(String sharedprefs_key) {
        if (sharedprefs_key == null || "".equals(sharedprefs_key))
            return null;
        int i;
        for (i = 0; i < developer_param.length; i++) {
            // Header rows have no key cell, so they must be skipped before index 2 is read.
            if ((int) developer_param[i][0][0] != 1)
                continue;
            if (sharedprefs_key.equals((String)developer_param[i][2][0]))
               return developer_param[i][3][0];
        }
        return null;
    }

    /**
     * Collects the key of every option row in table order, header rows excluded, and removes them
     * all in one SharedPrefsUtils.removeAll call. A null context does nothing.
     */
    public void resetParam(Context context) {
        if (context != null) {
            ArrayList<String> keyArr = new ArrayList<>();
            for (int i = 0; i < developer_param.length; i++) {
                if ((int) developer_param[i][0][0] == 1)
                    keyArr.add(String.valueOf(developer_param[i][2][0]));
            }
            SharedPrefsUtils.removeAll(context, keyArr.toArray(new String[keyArr.size()]));
        }

    }

    /**
     * Each MLog flag is true only when the stored value compares == to Mboolean.yes; any other
     * value, or none, leaves that flag false. Only the three log keys are read here, so the other
     * options have no effect from this call.
     */
    public void initDeveloperSetting(Context context) {
        MLog.isOpenLog = (SharedPrefsUtils.getParam(context, "develop_option_loginput") == Mboolean.yes);
        MLog.isSaveLog = (SharedPrefsUtils.getParam(context, "develop_option_logsave") == Mboolean.yes);
        MLog.isSaveAllLog = (SharedPrefsUtils.getParam(context, "develop_option_logsaveall") == Mboolean.yes);
    }
}
