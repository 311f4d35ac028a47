/*
 * Keeps the app's settings in one private SharedPreferences file. String constants name each
 * stored entry, and a static table pairs most of those keys with a default value whose Java type
 * decides which typed getter or putter is used. Writes go through setParam, which picks the editor
 * method from the value's class. Reads go through getParam, which finds the key's default in the
 * table and hands it to GetParam to choose the matching getter. Counter helpers bump float or long
 * entries in place, and the clear and remove helpers delete the whole file or chosen keys, after
 * which reads fall back to the table defaults.
 */
package com.fenletro.cloud;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenletro.cloud.bean.DeveloperPage;
import com.fenletro.cloud.bean.Mboolean;

/**
 * Static-only holder: the key constants, the mParams default table and the accessors all share the
 * single file named by FILE_NAME. The table is built when the class is first loaded, and the
 * developer-option defaults come from DeveloperPage.getInstance() at that moment. Touching any
 * member of this class therefore also initialises that DeveloperPage singleton first.
 */
public class SharedPrefsUtils {
    /*
     * 将属性保存到SharedPreferences
     */
    // SharedPreferences文件名
    public static final String FILE_NAME = "mipca_agent_sharedPrefs";

    public static final String PARAM_KEY_MANUAL_SERVER = "manual_server"; // 手动配置服务器地址,没有协议,没有端口
    public static final String PARAM_KEY_SERVER = "server"; // 普通账号的服务器地址,没有协议,没有端口
    /**
     * Its table default is the Integer 0, so getParam reads it with getInt; writing it with
     * setParam as anything other than an Integer stores a different type under the same name.
     */
    public static final String PARAM_KEY_GW_SERVER_INDEX = "gw_server_index"; // 当前用的是gw的哪个服务器idx
    public static final String PARAM_KEY_SIGNAL_SERVER_CACHE = "signal_server_cache";// 信令服务器缓存，没有协议
    /**
     * The table default "rtdp" is what getParam returns until some other string has been written
     * under this key.
     */
    public static final String PARAM_KEY_PROTO = "proto";// 当前的协议类型
    public static final String PARAM_KEY_NEW_MIPCGW_SERVER_URL = "new_mipcgw_server_url";
    public static final String PARAM_KEY_NEW_MIPCGW_SERVER_TO = "new_mipcgw_server_to";// 注册用gw
    public static final String PARAM_KEY_LID = "lid"; // 普通账号的  mipc_lid

    public static final String PARAM_KEY_LID_LOCAL = "lid_local";// 本地的lid
    public static final String PARAM_KEY_SHARE_KEY = "share_key";// sharekey
    public static final String PARAM_KEY_SHARE_KEY_LOCAL = "share_local_key";// 本地的sharekey
    /**
     * Table default is the Integer 0; clearSign removes this entry together with the user and
     * password, so a later getParam returns 0 again.
     */
    public static final String PARAM_KEY_ENCRYPTED = "encrypted";
    /**
     * Defaults to "admin" in the table; after clearSign deletes it, getParam yields "admin" rather
     * than null.
     */
    public static final String PARAM_KEY_USER = "user";
    public static final String PARAM_KEY_PASS_MALL = "pass_mall";
    public static final String PARAM_KEY_local_USER = "local_user";
    public static final String PARAM_KEY_QID = "qid"; // 普通用户 qid
    public static final String PARAM_KEY_PASS = "pass";// 普通用户
    public static final String PARAM_KEY_local_PASS = "local_pass";
    /**
     * A suffix with no row in mParams, so a key built from it gets no default from getParam (which
     * then returns null); read such keys with GetParam and an explicit default.
     */
    public static final String PARAM_KEY_LOCAL_IPC_NAME_SUFFIX = "_local_ipc_name_pass";
    /**
     * The stored key is "uservt" despite the constant's name, and its table default is "admin1".
     */
    public static final String PARAM_KEY_NAME = "uservt";
    public static final String PARAM_KEY_NOTICE_ID = "notice_id"; // 应用通知id
    public static final String PARAM_KEY_SERVER_LOCAL = "server_local";
    public static final String PARAM_KEY_SERVER_HTTP_URL = "http_url";
    public static final String PARAM_KEY_FRIST_ENTER_APP = "frist_enter_app";
    public static final String PARAM_KEY_HAVE_CONDITIONTO_REMIND = "have_condition_to_remind";
    public static final String PARAM_KEY_ALREADY_REMIND = "already_remind";
    public static final String PARAM_KEY_ALREADY_REMIND_TIME = "remind_time";
    public static final String PARAM_KEY_START_USE_TIME = "start_use_time";
    public static final String PARAM_KEY_RECENTLY_USE_TIME = "recently_use_time";
    /**
     * All the success/failure counters from here down to the Wi-Fi add counters default to 0.0f,
     * so they are stored as floats and are meant to be bumped with setParamAddOne, which reads and
     * writes a float.
     */
    public static final String PARAM_KEY_LOGIN_SUCC_TIMES = "login_succ_time";
    public static final String PARAM_KEY_LOGIN_FAIL_TIMES = "login_fail_time";
    public static final String PARAM_KEY_DEVLIST_REFRESH_SUCC_TIME = "devlist_refresh_succ_time";
    public static final String PARAM_KEY_DEVLIST_REFRESH_FAIL_TIME = "devlist_refresh_fail_time";
    public static final String PARAM_KEY_PLAY_SUCC_TIME = "play_succ_time";
    public static final String PARAM_KEY_PLAY_FAIL_TIME = "play_fail_time";
    public static final String PARAM_KEY_PLAY_TOKENP0_TIME = "play_tokenp0_time";
    public static final String PARAM_KEY_PLAY_TOKENP1_TIME = "play_tokenp1_time";
    public static final String PARAM_KEY_PLAY_TOKENP2_TIME = "play_tokenp2_time";
    public static final String PARAM_KEY_PLAY_TOKENP3_TIME = "play_tokenp3_time";
    public static final String PARAM_KEY_SNAPS_SUCC_TIME = "snaps_succ_time";
    public static final String PARAM_KEY_SNAPS_FAIL_TIME = "snaps_fail_time";
    public static final String PARAM_KEY_REPLAY_SUCC_TIME = "replay_succ_time";
    public static final String PARAM_KEY_REPLAY_FAIL_TIME = "replay_fail_time";
    public static final String PARAM_KEY_DEV_ADD_SUCC_TIME = "dev_add_succ_time";
    public static final String PARAM_KEY_DEV_ADD_FAIL_TIME = "dev_add_fail_time";
    public static final String PARAM_KEY_DEV_ADD_WIFI_SUCC_TIME = "dev_add_wifi_succ_time";
    public static final String PARAM_KEY_DEV_ADD_WIFI_FAIL_TIME = "dev_add_wifi_fail_time";
    /**
     * Integer default 0, while the checksum below has a Long default 0l; each must be written with
     * a value of the same boxed type or getParam's getter will not match the stored type.
     */
    public static final String PARAM_KEY_WEB_SIZE = "web_size";
    public static final String PARAM_KEY_WEB_CHECKSUM = "web_checksum";

    /**
     * Developer-option defaults are not literals here: each row in mParams asks
     * DeveloperPage.getDefaultParam for the value when the class loads, and that value's type then
     * picks the getter in GetParam.
     */
    public static final String PARAM_KEY_DEVELOP_OPTION_PORTAL_ADDRESS = "develop_option_portal_address";// portal服务器地址
    public static final String PARAM_KEY_DEVELOP_OPTION_SIGNAL_ADDRESS = "develop_option_signal_address";// 信令服务器地址
    public static final String PARAM_KEY_DEVELOP_OPTION_PLAYMODE = "develop_option_playmode";// 播放器模式设置
    public static final String PARAM_KEY_DEVELOP_OPTION_ISAUTOPLAY = "develop_option_is_auto_play";// 是否自动播放
    public static final String PARAM_KEY_DEVELOP_OPTION_DIAGNOSIS = "develop_option_diagnosis";// 服务诊断开关
    public static final String PARAM_KEY_DEVELOP_OPTION_SCENESWITCH = "develop_option_sceneswitch";// 场景开关
    public static final String PARAM_KEY_DEVELOP_OPTION_WIFICOMMON_CFG = "develop_option_wificommon_cfg";// 普通配网方式
    public static final String PARAM_KEY_DEVELOP_OPTION_WIFIQRCODE_CFG = "develop_option_wifiqrcode_cfg";// 二维码配网方式
    public static final String PARAM_KEY_DEVELOP_OPTION_WIFIVOICE_CFG = "develop_option_wifivoice_cfg";// 声波配网方式

    public static final String PARAM_KEY_DEVELOP_OPTION_LOGINPUT = "develop_option_loginput";// 输入日志
    public static final String PARAM_KEY_DEVELOP_OPTION_LOGSAVE = "develop_option_logsave";// 保存日志

    public static final String PARAM_KEY_DEVELOP_OPTION_LOGSAVEALL = "develop_option_logsaveall";
    public static final String PARAM_KEY_DEVELOP_OPTION_LOGUPLOAD_SERVER = "develop_option_logupload_server";// 日志上传服务器
    public static final String PARAM_KEY_DEVELOP_OPTION_LOGUPLOAD_TYPE = "develop_option_logupload_type";// 日志上传文件类型

    public static final String PARAM_KEY_DEVELOP_OPTION_VOICE_HIGHFREQ = "develop_option_voice_highfreq";// 声波频率1
    public static final String PARAM_KEY_DEVELOP_OPTION_VOICE_LOWFREQ = "develop_option_voice_lowfreq";// 声波频率2
    public static final String PARAM_KEY_DEVELOP_OPTION_WIFICONFIGSPEED = "develop_option_wifi_config_speed"; // 配网速度类型.
    public static final String PARAM_KEY_DEVELOP_OPTION_MagicLoopEgs = "develop_option_magic_loop_segs";// 魔术表情路径
    public static final String PARAM_KEY_DEVELOP_OPTION_StartMagicCounts = "develop_option_start_magic_counts";// 魔术表情帧开始位置
    public static final String PARAM_KEY_DEVELOP_OPTION_TRANS_MODE = "develop_option_trans_mode";// 表情传输方式设置
    public static final String PARAM_KEY_DEVELOP_OPTION_USER_FEEDBACK = "develop_option_user_feedback";// 推送反馈开关
    public static final String PARAM_KEY_DEVELOP_OPTION_USER_FEEDBACK_URL = "develop_option_user_feedback_url";// 推送反馈地址
    public static final String PARAM_KEY_DEVELOP_OPTION_STORE_HOME_URL = "develop_option_store_home_url";
    public static final String PARAM_KEY_DEVELOP_OPTION_WEB_MODE = "develop_option_web_mode";// web load user input
    public static final String PARAM_KEY_DEVELOP_OPTION_WEB_DEBUG = "develop_option_web_debug";// web debug setting
    public static final String PARAM_KEY_DEVELOP_OPTION_WEB_MOBILE_ORIGIN = "develop_option_web_mobile_origin";// web origin setting
    /**
     * Its default is Mboolean.nomal; setParam stores an Mboolean as its name() string and GetParam
     * turns the string back with Mboolean.valueOf.
     */
    public static final String PARAM_KEY_ALREADY_SET_DEVELOP_OPTION = "already_set_develop_option";

    /**
     * The stored key is the literal "default"; its table default is whatever
     * DeveloperPage.getDefaultParam returns for that key.
     */
    public static final String PARAM_KEY_ALREADY_OPTION_WEB_SRC = "default";
    /**
     * These three hold the same strings as the web debug, mobile origin and web mode
     * develop_option keys above, so both constants address one stored entry. Equal string literals
     * are interned to one instance, so getParam's identity comparison also finds the same table
     * default for either name.
     */
    public static final String PARAM_KEY_ALREADY_OPTION_WEB_DEBUG = "develop_option_web_debug";
    public static final String PARAM_KEY_ALREADY_OPTION_WEB_MOBILE_ORIGIN = "develop_option_web_mobile_origin";
    public static final String PARAM_KEY_ALREADY_OPTION_WEB_MODE = "develop_option_web_mode";
    public static final String PARAM_KEY_DEVELOP_OPTION_PlayForMany = "develop_option_playformany";
    public static final String PARAM_KEY_DEVELOP_OPTION_AUTOSETSWITCH = "develop_option_autotest";
    public static final String PARAM_KEY_DEVELOP_OPTION_ACCESSORYSWITCH = "develop_option_accessoryswitch";

    public static final String PARAM_KEY_FRIST_ENTER_PLAYPAGE = "frist_enter_playpage";
    public static final String PARAM_KEY_SCENE_HELP = "scene_help";
    public static final String PARAM_KEY_AUTO_HELP = "auto_help";
    public static final String PARAM_KEY_GUIDE = "guide";
    public static final String PARAM_KEY_SCENE = "scene";

    public static final String PARAM_KEY_DOWNLOAD = "download";

    public static final String PARAM_KEY_UPDATE_LASTTIME = "lasttime";//更新
    /**
     * Integer default 0; the existing comment gives 0 as hidden and 1 as shown.
     */
    public static final String PARAM_KEY_MANAGE_SHOW_LAYOUT = "manage_show_layout";// 管理页面里是否显示添加引导页面和共享引导页面，0不显示，1显示
    /**
     * Integer default 2, which the existing comment describes as not shown for the current day.
     */
    public static final String PARAM_KEY_NUM_COLUMNS = "num_columns";//应用管理页面里应用图标分类的时候是否默认显示，当天是否提醒，0为默认显示，1为不显示，2为当天不显示了
    public static final String PARAM_KEY_ISREAD_OVERDUEMESSAGE = "isread_overduemessage";
    public static final String PARAM_KEY_READ_OVERDUEMESSAGE_TIME = "read_overduemessage_time";
    /**
     * 从服务器获取的地址信息
     */
    public static final String PARAM_KEY_GETSERVER_U_HOME = "getserver_u_home";
    /**
     * Most GETSERVER flag keys default to the string "0", and that exact default is what sends
     * GetParam through its int-to-string migration step for these keys.
     */
    public static final String PARAM_KEY_GETSERVER_U_PRODUCT = "getserver_u_product";
    public static final String PARAM_KEY_GETSERVER_FAQ_URL = "getserver_faq_url";
    public static final String PARAM_KEY_GETSERVER_F_PROFILE = "getserver_f_profile";
    public static final String PARAM_KEY_GETSERVER_F_EXDEV = "getserver_f_exdev";
    public static final String PARAM_KEY_GETSERVER_F_CLD = "getserver_f_cld";
    public static final String PARAM_KEY_GETSERVER_F_BIND = "getserver_f_bind";
    public static final String PARAM_KEY_GETSERVER_F_DIAGNOSIS = "getserver_f_diagnosis";
    public static final String PARAM_KEY_GETSERVER_F_MULTI_SCREEN = "getserver_f_multi_screen";
    public static final String PARAM_KEY_GETSERVER_F_WEB = "getserver_f_web";
    public static final String PARAM_KEY_GETSERVER_SC_WEB = "getserver_sc_web";
    public static final String PARAM_KEY_GETSERVER_F_VIEW = "getserver_f_view";
    public static final String PARAM_KEY_GETSERVER_F_LOG = "getserver_f_log";
    public static final String PARAM_KEY_GETSERVER_F_TICKET = "getserver_f_ticket";
    public static final String PARAM_KEY_GETSERVER_U_LOG = "getserver_u_log";
    public static final String PARAM_KEY_GETSERVER_U_TICKET = "getserver_u_ticket";
    public static final String PARAM_KEY_GETSERVER_F_OTA = "getserver_f_ota";
    public static final String PARAM_KEY_GETSERVER_F_MALL = "getserver_f_mall";
    public static final String PARAM_KEY_GETSERVER_U_PRIVACY = "getserver_u_privacy";
    public static final String PARAM_KEY_GETSERVER_U_PROMO = "getserver_u_promo";
    public static final String PARAM_KEY_GETSERVER_SC_RESOLUTION = "getserver_sc_resolution";
    public static final String PARAM_KEY_GETSERVER_SC_AREA = "getserver_sc_area";
    public static final String PARAM_KEY_GETSERVER_SC_HISVIEW = "getserver_sc_hisview";
    public static final String PARAM_KEY_GETSERVER_SC_EMAIL = "getserver_sc_email";

    public static final String PARAM_KEY_GETSERVER_USER_IP = "getserver_user_ip";


    /**
     * The web version defaults to "0" and so gets the migration check in GetParam, while the
     * version code defaults to "2" and is read with getString directly.
     */
    public static final String PARAM_KEY_WEB_VERSION = "web_version";
    public static final String PARAM_KEY_WEB_VERSION_CODE = "web_version_code";
    public static final String PARAM_KEY_WEB_FOLDER_EXISTS = "web_folderP_exists";
    public static final String PARAM_KEY_WEB_FOLDER_TRIM_EXISTS = "web_folderP_trim_exists";

    public static final String PARAM_KEY_WEB_TRIM_VERSION = "web_trim_version";//trimPage

    /**
     * Both log times default to 0l, so they are stored and read as longs.
     */
    public static final String PARAM_KEY_LOG_LAST_CLEAN_TIME = "log_last_clean_time";//上一次清理日志的时间
    public static final String PARAM_KEY_LOG_CURRENT_TIME = "log_current_time";//最新日志更新的时间

    public static final String PARAM_KEY_IS_FIRST_TIME_RECORD_LOG = "is_first_time_record_log";

    public static final String PARAM_KEY_FLAG_CRASH = "flag_crash";//app退出之前crash掉了
    public static final String PARAM_KEY_FLAG_CHANGE_USER = "flag_cahnge_user";

    public static final String PARAM_KEY_IS_SEND_LOG_EMAIL = "is_send_log_email";

    public static final String PARAM_KEY_IS_FIRST_TALK = "is_first_talk";//第一次进入talk页面 提示用户如何打断服务
    public static final String PARAM_KEY_FLAG_APP_VERSIONNAME = "app_version_name";//版本名称
    /**
     * Run time and start time default to 0l and are read with getLong, so callers must write Long
     * values to keep the types matched.
     */
    public static final String PARAM_KEY_APP_RUNTIMES = "app_runtime";//APP有效运行时间
    public static final String PARAM_KEY_START_APP_TIME = "start_app_time";//APP本次启动时间
    /**
     * Long default 0l. The matching counter helper is setParamAddOneTypeLong; setParamAddOne would
     * call getFloat on a stored long, and SharedPreferences throws ClassCastException for a type
     * mismatch.
     */
    public static final String PARAM_KEY_ACTIVE_TIMES = "active_times";

    public static final String PARAM_KEY_TALK_MODEL = "talk_model";
    /**
     * Both upgrade-check parameters default to the empty string.
     */
    public static final String PARAM_KEY_T_A = "t_a";
    public static final String PARAM_KEY_T_P = "t_p";
    public static int mSeq;
    public static long mSid;
    // 各参数的默认值
    private static Object[][] mParams = new Object[][]{
            {PARAM_KEY_MANUAL_SERVER, ""},
            {PARAM_KEY_SERVER, ""},
            {PARAM_KEY_GW_SERVER_INDEX, 0},
            {PARAM_KEY_SIGNAL_SERVER_CACHE, ""},
            {PARAM_KEY_PROTO, "rtdp"},
            {PARAM_KEY_NEW_MIPCGW_SERVER_URL, ""},
            {PARAM_KEY_NEW_MIPCGW_SERVER_TO, ""},
            {PARAM_KEY_LID, ""},
            {PARAM_KEY_LID_LOCAL, ""},
            {PARAM_KEY_SHARE_KEY, ""},
            {PARAM_KEY_SHARE_KEY_LOCAL, ""},
            {PARAM_KEY_ENCRYPTED, 0},
            {PARAM_KEY_USER, "admin"},
            {PARAM_KEY_PASS_MALL, ""},
            {PARAM_KEY_local_USER, "admin"},
            {PARAM_KEY_QID, ""},
            {PARAM_KEY_PASS, "admin"},
            {PARAM_KEY_local_PASS, "admin"},
            {PARAM_KEY_NAME, "admin1"},
            {PARAM_KEY_NOTICE_ID, ""},
            {PARAM_KEY_SERVER_LOCAL, ""},
            {PARAM_KEY_SERVER_HTTP_URL, ""},
            {PARAM_KEY_FRIST_ENTER_APP, true},//是否第一次进app
            {PARAM_KEY_HAVE_CONDITIONTO_REMIND, false},//是否满足返回键提醒条件（登录操作，播放成功）
            {PARAM_KEY_ALREADY_REMIND, false},//返回键提醒是否已提示过
            {PARAM_KEY_ALREADY_REMIND_TIME, 0l},//提醒过的时间戳
            {PARAM_KEY_START_USE_TIME, 0l},//本次开始使用的时间戳
            {PARAM_KEY_RECENTLY_USE_TIME, 0l},//最近二次使用的时间戳
            {PARAM_KEY_LOGIN_SUCC_TIMES, 0.0f},
            {PARAM_KEY_LOGIN_FAIL_TIMES, 0.0f},
            {PARAM_KEY_DEVLIST_REFRESH_SUCC_TIME, 0.0f},
            {PARAM_KEY_DEVLIST_REFRESH_FAIL_TIME, 0.0f},
            {PARAM_KEY_PLAY_SUCC_TIME, 0.0f},
            {PARAM_KEY_PLAY_FAIL_TIME, 0.0f},
            {PARAM_KEY_PLAY_TOKENP0_TIME, 0.0f},
            {PARAM_KEY_PLAY_TOKENP1_TIME, 0.0f},
            {PARAM_KEY_PLAY_TOKENP2_TIME, 0.0f},
            {PARAM_KEY_PLAY_TOKENP3_TIME, 0.0f},
            {PARAM_KEY_SNAPS_SUCC_TIME, 0.0f},
            {PARAM_KEY_SNAPS_FAIL_TIME, 0.0f},
            {PARAM_KEY_REPLAY_SUCC_TIME, 0.0f},
            {PARAM_KEY_REPLAY_FAIL_TIME, 0.0f},
            {PARAM_KEY_DEV_ADD_SUCC_TIME, 0.0f},
            {PARAM_KEY_DEV_ADD_FAIL_TIME, 0.0f},
            {PARAM_KEY_DEV_ADD_WIFI_SUCC_TIME, 0.0f},
            {PARAM_KEY_DEV_ADD_WIFI_FAIL_TIME, 0.0f},
            {PARAM_KEY_ALREADY_SET_DEVELOP_OPTION, Mboolean.nomal},
            {PARAM_KEY_DEVELOP_OPTION_PORTAL_ADDRESS, DeveloperPage.getInstance().getDefaultParam(PARAM_KEY_DEVELOP_OPTION_PORTAL_ADDRESS)},
            {PARAM_KEY_DEVELOP_OPTION_SIGNAL_ADDRESS, DeveloperPage.getInstance().getDefaultParam(PARAM_KEY_DEVELOP_OPTION_SIGNAL_ADDRESS)},
            {PARAM_KEY_DEVELOP_OPTION_PLAYMODE, DeveloperPage.getInstance().getDefaultParam(PARAM_KEY_DEVELOP_OPTION_PLAYMODE)},

             {PARAM_KEY_DEVELOP_OPTION_ISAUTOPLAY,DeveloperPage.getInstance().getDefaultParam(PARAM_KEY_DEVELOP_OPTION_ISAUTOPLAY)},
             {PARAM_KEY_DEVELOP_OPTION_DIAGNOSIS,DeveloperPage.getInstance().getDefaultParam(PARAM_KEY_DEVELOP_OPTION_DIAGNOSIS)},

            {PARAM_KEY_DEVELOP_OPTION_SCENESWITCH, DeveloperPage.getInstance().getDefaultParam(PARAM_KEY_DEVELOP_OPTION_SCENESWITCH)},
            {PARAM_KEY_DEVELOP_OPTION_ACCESSORYSWITCH, DeveloperPage.getInstance().getDefaultParam(PARAM_KEY_DEVELOP_OPTION_ACCESSORYSWITCH)},
            {PARAM_KEY_DEVELOP_OPTION_WIFICOMMON_CFG, DeveloperPage.getInstance().getDefaultParam(PARAM_KEY_DEVELOP_OPTION_WIFICOMMON_CFG)},
            {PARAM_KEY_DEVELOP_OPTION_WIFIQRCODE_CFG, DeveloperPage.getInstance().getDefaultParam(PARAM_KEY_DEVELOP_OPTION_WIFIQRCODE_CFG)},
            {PARAM_KEY_DEVELOP_OPTION_WIFIVOICE_CFG, DeveloperPage.getInstance().getDefaultParam(PARAM_KEY_DEVELOP_OPTION_WIFIVOICE_CFG)},
            {PARAM_KEY_DEVELOP_OPTION_LOGINPUT, DeveloperPage.getInstance().getDefaultParam(PARAM_KEY_DEVELOP_OPTION_LOGINPUT)},
            {PARAM_KEY_DEVELOP_OPTION_LOGSAVE, DeveloperPage.getInstance().getDefaultParam(PARAM_KEY_DEVELOP_OPTION_LOGSAVE)},

            {PARAM_KEY_DEVELOP_OPTION_LOGSAVEALL, DeveloperPage.getInstance().getDefaultParam(PARAM_KEY_DEVELOP_OPTION_LOGSAVEALL)},

            {PARAM_KEY_DEVELOP_OPTION_LOGUPLOAD_SERVER, DeveloperPage.getInstance().getDefaultParam(PARAM_KEY_DEVELOP_OPTION_LOGUPLOAD_SERVER)},
            {PARAM_KEY_DEVELOP_OPTION_LOGUPLOAD_TYPE, DeveloperPage.getInstance().getDefaultParam(PARAM_KEY_DEVELOP_OPTION_LOGUPLOAD_TYPE)},
            {PARAM_KEY_DEVELOP_OPTION_VOICE_HIGHFREQ, DeveloperPage.getInstance().getDefaultParam(PARAM_KEY_DEVELOP_OPTION_VOICE_HIGHFREQ)},
            {PARAM_KEY_DEVELOP_OPTION_VOICE_LOWFREQ, DeveloperPage.getInstance().getDefaultParam(PARAM_KEY_DEVELOP_OPTION_VOICE_LOWFREQ)},
            {PARAM_KEY_DEVELOP_OPTION_WIFICONFIGSPEED, DeveloperPage.getInstance().getDefaultParam(PARAM_KEY_DEVELOP_OPTION_WIFICONFIGSPEED)},
            {PARAM_KEY_DEVELOP_OPTION_MagicLoopEgs, DeveloperPage.getInstance().getDefaultParam(PARAM_KEY_DEVELOP_OPTION_MagicLoopEgs)},
            {PARAM_KEY_DEVELOP_OPTION_StartMagicCounts, DeveloperPage.getInstance().getDefaultParam(PARAM_KEY_DEVELOP_OPTION_StartMagicCounts)},
            {PARAM_KEY_DEVELOP_OPTION_TRANS_MODE, DeveloperPage.getInstance().getDefaultParam(PARAM_KEY_DEVELOP_OPTION_TRANS_MODE)},

            {PARAM_KEY_DEVELOP_OPTION_USER_FEEDBACK, DeveloperPage.getInstance().getDefaultParam(PARAM_KEY_DEVELOP_OPTION_USER_FEEDBACK)},
            {PARAM_KEY_DEVELOP_OPTION_USER_FEEDBACK_URL, DeveloperPage.getInstance().getDefaultParam(PARAM_KEY_DEVELOP_OPTION_USER_FEEDBACK_URL)},
            {PARAM_KEY_DEVELOP_OPTION_STORE_HOME_URL, DeveloperPage.getInstance().getDefaultParam(PARAM_KEY_DEVELOP_OPTION_STORE_HOME_URL)},

            {PARAM_KEY_DEVELOP_OPTION_WEB_MODE, DeveloperPage.getInstance().getDefaultParam(PARAM_KEY_DEVELOP_OPTION_WEB_MODE)},
            {PARAM_KEY_DEVELOP_OPTION_WEB_DEBUG, DeveloperPage.getInstance().getDefaultParam(PARAM_KEY_DEVELOP_OPTION_WEB_DEBUG)},
            {PARAM_KEY_DEVELOP_OPTION_WEB_MOBILE_ORIGIN, DeveloperPage.getInstance().getDefaultParam(PARAM_KEY_DEVELOP_OPTION_WEB_MOBILE_ORIGIN)},
            {PARAM_KEY_ALREADY_OPTION_WEB_SRC, DeveloperPage.getInstance().getDefaultParam(PARAM_KEY_ALREADY_OPTION_WEB_SRC)},
            {PARAM_KEY_DEVELOP_OPTION_PlayForMany, DeveloperPage.getInstance().getDefaultParam(PARAM_KEY_DEVELOP_OPTION_PlayForMany)},

            {PARAM_KEY_DEVELOP_OPTION_AUTOSETSWITCH, DeveloperPage.getInstance().getDefaultParam(PARAM_KEY_DEVELOP_OPTION_AUTOSETSWITCH)},
            {PARAM_KEY_GUIDE, true},
            {PARAM_KEY_SCENE_HELP, true},
            {PARAM_KEY_AUTO_HELP, true},
            {PARAM_KEY_SCENE, "auto"},
            {PARAM_KEY_DOWNLOAD, false},//有下载完成的升级包
            {PARAM_KEY_UPDATE_LASTTIME, ""},
            {PARAM_KEY_WEB_VERSION, "0"},//web版本号
            {PARAM_KEY_WEB_VERSION_CODE, "2"},//web版本号
            {PARAM_KEY_WEB_TRIM_VERSION, "0"},//web瘦身版本号
            {PARAM_KEY_WEB_SIZE, 0},//web解压后文件夹大小
            {PARAM_KEY_WEB_CHECKSUM, 0l},//web文件加和
            {PARAM_KEY_WEB_FOLDER_EXISTS, false},//网页解压路径是否存在
            {PARAM_KEY_WEB_FOLDER_TRIM_EXISTS, false},//网页瘦身压缩包解压路径是否存在
            {PARAM_KEY_LOG_LAST_CLEAN_TIME, 0l},//日志上传清理时间
            {PARAM_KEY_LOG_CURRENT_TIME, 0l},
            {PARAM_KEY_IS_FIRST_TIME_RECORD_LOG, false},//libp2pclient日志记录只记录一次
            {PARAM_KEY_FLAG_CRASH, false},//app退出标识
            {PARAM_KEY_FLAG_APP_VERSIONNAME, ""},//版本号
            {PARAM_KEY_FLAG_CHANGE_USER, false},
            {PARAM_KEY_TALK_MODEL, "talk"},
            {PARAM_KEY_IS_FIRST_TALK, true},//讲话 提示场景
            {PARAM_KEY_GETSERVER_U_HOME, ""},
            {PARAM_KEY_GETSERVER_U_PRODUCT, ""},
            {PARAM_KEY_GETSERVER_FAQ_URL, ""},
            {PARAM_KEY_GETSERVER_F_PROFILE, "0"},
            {PARAM_KEY_GETSERVER_F_EXDEV, "0"},
            {PARAM_KEY_GETSERVER_F_CLD, "0"},
            {PARAM_KEY_GETSERVER_F_BIND, "0"},
            {PARAM_KEY_GETSERVER_F_MULTI_SCREEN, "0"},
            {PARAM_KEY_GETSERVER_F_WEB, "0"},
            {PARAM_KEY_GETSERVER_SC_WEB, ""},
            {PARAM_KEY_GETSERVER_F_VIEW, "listgrid"},
            {PARAM_KEY_GETSERVER_F_LOG, ""},
            {PARAM_KEY_GETSERVER_F_TICKET, "0"},
            {PARAM_KEY_GETSERVER_U_LOG, ""},
            {PARAM_KEY_GETSERVER_U_TICKET, ""},
            {PARAM_KEY_GETSERVER_F_OTA, "0"},
            {PARAM_KEY_GETSERVER_F_MALL, "0"},
            {PARAM_KEY_GETSERVER_F_DIAGNOSIS, "0"},
            {PARAM_KEY_T_A, ""},//检测升级参数t
            {PARAM_KEY_T_P, ""},//检测升级参数p
            {PARAM_KEY_GETSERVER_U_PRIVACY, ""},
            {PARAM_KEY_MANAGE_SHOW_LAYOUT, 0},//是否显示添加我的相机以及共享相机引导页面 0不显示，1显示
            {PARAM_KEY_NUM_COLUMNS, 2},//应用管理页面里应用图标分类的时候是否默认显示，当天是否提醒，0为默认显示，1为不显示，2为当天不显示了
            {PARAM_KEY_FRIST_ENTER_PLAYPAGE, true},//是否第一次进播放页面 判断引导页方向引导
            {PARAM_KEY_APP_RUNTIMES, 0l},//记录APP运行的时间 （包括后台运行时间）
            {PARAM_KEY_START_APP_TIME, 0l},//app 开启时间 用来累计运行时间
            {PARAM_KEY_ACTIVE_TIMES, 0l},
            {PARAM_KEY_GETSERVER_U_PROMO, ""},
            {PARAM_KEY_GETSERVER_SC_RESOLUTION, ""},
            {PARAM_KEY_GETSERVER_SC_HISVIEW, ""},
            {PARAM_KEY_GETSERVER_SC_AREA, ""},
            {PARAM_KEY_GETSERVER_SC_EMAIL, "0"},
            {PARAM_KEY_GETSERVER_USER_IP, "0.0.0.0"},
            {PARAM_KEY_ISREAD_OVERDUEMESSAGE, false},
            {PARAM_KEY_READ_OVERDUEMESSAGE_TIME, ""},
            {PARAM_KEY_IS_SEND_LOG_EMAIL, false},
            {PARAM_KEY_GETSERVER_USER_IP, "0.0.0.0"}
    };

    // 隐藏默认的构造方法
    private SharedPrefsUtils() {
    }

    /**
     * Writes one value under key and commits it at once. Null context, key or value writes
     * nothing. Supported value classes are String, Integer, Boolean, Float, Long and Mboolean.
     */
    public static void setParam(Context context, String key, Object object) {
        if (context == null || key == null || object == null) {
            return;
        }
        // Dispatch is by the runtime class's simple name, so the value's boxed type, not the
        // declared parameter type, decides which put method runs.
        String type = object.getClass().getSimpleName();
        SharedPreferences sp = getSharedPreferences(context);
        // getSharedPreferences returns null when opening the file threw, in which case the write
        // is dropped without notice.
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        if ("String".equals(type)) {
            editor.putString(key, (String) object);
        } else if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) object);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) object);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) object);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) object);
        } else if ("Mboolean".equals(type)) {
            // An Mboolean is kept as its name() string; GetParam reverses this only when the key's
            // default is also an Mboolean.
            editor.putString(key, ((Mboolean) object).name());
        }
        // commit writes synchronously and its boolean result is ignored. A value of any other
        // class reaches this line with no put, so an empty edit is committed and nothing changes.
        editor.commit();
    }

    /**
     * Opens FILE_NAME in MODE_PRIVATE. Any exception, including a NullPointerException from a null
     * context, is caught and printed, and null is returned so each caller can bail out.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        SharedPreferences sp = null;
        try {
            sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sp;
    }

    /**
     * Reads key using its default from mParams. A null context or key returns null before the
     * table is searched.
     */
    public static Object getParam(Context context, String key) {
        if (context == null || key == null) {
            return null;
        }
        Object object = null;
        // Linear scan comparing each row's key with == (identity), stopping at the first hit. With
        // no match the default stays null, and GetParam then returns null.
        for (int i = 0; i < mParams.length; i++) {
            if (mParams[i][0] == key) {
                object = mParams[i][1];
                break;
            }
        }

        // The default found above fixes both the fallback value and which typed getter is used.
        // For example, PARAM_KEY_PROTO finds "rtdp" and is read with getString.
        return GetParam(context, key, object);
    }

    /**
     * Reads key with the getter matching deValue's runtime class and returns deValue when the key
     * is absent. A null deValue, an unopenable file or an unhandled class yields null.
     */
    public static Object GetParam(Context context, String key, Object deValue) {
        if (context == null || key == null || deValue == null) {
            return null;
        }
        Object object = null;
        String type = deValue.getClass().getSimpleName();
        SharedPreferences sp = getSharedPreferences(context);
        if (sp == null) {
            return object;
        }
        if ("String".equals(type)) {
            // Only a String default of exactly "0" triggers this step, so other string keys skip
            // the extra read.
            if ("0".equals(deValue)) {
                // 旧版本可能以int存储，读取失败时转存为String
                try {
                    // The result is discarded; this read only checks whether the stored value is a
                    // String. getString throws ClassCastException when another type is stored.
                    sp.getString(key, String.valueOf(deValue));
                } catch (ClassCastException e) {
                    SharedPreferences.Editor editor = sp.edit();
                    // Rewrites an int stored under the key as its decimal string. For example, a
                    // stored int 1 becomes "1", and the getString below then returns "1" instead
                    // of throwing.
                    editor.putString(key, String.valueOf(sp.getInt(key, 0)));
                    editor.commit();
                }
            }
            // An absent key returns String.valueOf(deValue), which for a String default is deValue
            // itself.
            object = sp.getString(key, String.valueOf(deValue));
        } else if ("Integer".equals(type)) {
            // Round-trips the Integer default through its string form, so a default of 2 becomes
            // "2" and then the int 2 again.
            object = sp.getInt(key, Integer.valueOf(String.valueOf(deValue)));
        } else if ("Boolean".equals(type)) {
            // The Boolean, Float and Long branches do not catch a type mismatch: a value stored
            // under another type makes these getters throw ClassCastException to the caller.
            object = sp.getBoolean(key, (Boolean) deValue);
        } else if ("Float".equals(type)) {
            object = sp.getFloat(key, (Float) deValue);
        } else if ("Long".equals(type)) {
            object = sp.getLong(key, (Long) deValue);
        } else if ("Mboolean".equals(type)) {
            // The stored name string is turned back into an Mboolean constant; an absent key
            // yields the default's own name and thus the default.
            object = Mboolean.valueOf(sp.getString(key, ((Mboolean) deValue).name()));
        }
        // Still null here when deValue's class matched none of the branches above.
        return object;
    }

    /**
     * Adds one to the float stored under key, treating an absent key as 0 so the first call stores
     * 1.0. A null key returns early; a null context is absorbed by getSharedPreferences returning
     * null.
     */
    public static void setParamAddOne(Context context, String key) {
        if (key == null) {
            return;
        }
        SharedPreferences sp = getSharedPreferences(context);
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        // Read and write happen through separate calls with no lock, so two threads bumping the
        // same key at once can both read the same value. Whole numbers stay exact in a float only
        // up to 16777216; past that, adding one leaves the value unchanged.
        float val = sp.getFloat(key, 0);
        editor.putFloat(key, ++val);
        editor.commit();
    }

    /**
     * Same increment as setParamAddOne but on a long, for keys whose table default is a Long; an
     * absent key starts at 0 and the first call stores 1.
     */
    public static void setParamAddOneTypeLong(Context context, String key) {
        if (key == null) {
            return;
        }
        SharedPreferences sp = getSharedPreferences(context);
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        // A float or int already stored under this key makes getLong throw ClassCastException,
        // which is not caught here.
        long val = sp.getLong(key, 0l);
        editor.putLong(key, ++val);
        editor.commit();
    }

    /**
     * 清除所有数据
     *
     * @param context
     */
    public static void clear(Context context) {
        // Deletes every entry in the file, developer options included. After this, each getParam
        // returns its mParams default, or null for keys with no row.
        SharedPreferences sp = getSharedPreferences(context);
        if (sp == null) {
            return;
        }
        // clear() on the editor is applied before any puts in the same edit; here there are none,
        // so the commit leaves the file empty.
        sp.edit().clear().commit();
    }

    /**
     * 清除指定数据
     *
     * @param context
     * @param key
     */
    public static void remove(Context context, String key) {
        // After removal, getParam falls back to the table default for this key; a key that was
        // never stored leaves the file unchanged.
        SharedPreferences sp = getSharedPreferences(context);
        if (sp == null) {
            return;
        }
        sp.edit().remove(key).commit();
    }

    /**
     * Removes all listed keys in one edit and a single synchronous commit. The array must be
     * non-null, since its length is read without a check.
     */
    public static void removeAll(Context context, String[] key_Array) {
        SharedPreferences sp = getSharedPreferences(context);
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        // Keys not present in the file are ignored by remove, and duplicates in the array have no
        // extra effect.
        for (int i = 0; i < key_Array.length; i++) {
            editor.remove(key_Array[i]);
        }
        editor.commit();
    }

    public static void clearSign(Context context) {
        // Drops the stored password, user and encrypted flag. Later reads return the table
        // defaults "admin", "admin" and 0 instead of the removed values.
        String[] tmp = {PARAM_KEY_PASS, PARAM_KEY_USER, PARAM_KEY_ENCRYPTED};
        removeAll(context, tmp);
    }

    public static void clearCache(Context context) {
        // Drops both lid entries, so getParam returns the empty-string default for each until new
        // values are written.
        String[] tmp = {PARAM_KEY_LID, PARAM_KEY_LID_LOCAL};
        removeAll(context, tmp);
    }

}
