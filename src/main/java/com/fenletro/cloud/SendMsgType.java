/*
 * String constants used as message types: callers put one into mcld_ctx_send_msg.msg_type, as
 * McldCallSignIn.sendMsg does, and the agent sends it. Each value equals its field name, so a
 * field can be renamed freely, but changing a value changes the type that is sent. Groups are
 * marked by prefix: ccm_ for device queries, settings and control, cacs_ for sign-in and session,
 * csfs_ for key-value storage, and others for cloud video, storage and push.
 */
package com.fenletro.cloud;

/**
 * Most device settings come in _get/_set pairs with the same stem, for example ccm_osd_get and
 * ccm_osd_set.
 */
public class SendMsgType {
	public static final String ccm_test = "ccm_test";// 压力测试
	public static final String ccm_cap_get = "ccm_cap_get";// 设备能力获取
	public static final String ccm_dev_info_get = "ccm_dev_info_get";// 设备信息获取
	public static final String ccm_motion_mask_get = "ccm_motion_mask_get";// 移动侦测掩码获取
	public static final String ccm_disk_get = "ccm_disk_get";// 存储信息获取
	public static final String ccm_misc_get = "ccm_misc_get";// 混杂信息获取
	public static final String ccm_upgrade_get = "ccm_upgrade_get";// 升级信息获取
	public static final String ccm_net_get = "ccm_net_get";// 网络信息获取
	public static final String ccm_img_get = "ccm_img_get";// 图像信息获取
	public static final String ccm_date_get = "ccm_date_get";// 系统时间获取
	public static final String ccm_zone_get = "ccm_zone_get";// 时区信息获取
	public static final String ccm_ntp_get = "ccm_ntp_get";// NTP信息获取
	public static final String ccm_cloud_get = "ccm_cloud_get";// 云存储信息获取
	public static final String ccm_osd_get = "ccm_osd_get";// 叠加信息信息获取
	public static final String ccm_alert_dev_get = "ccm_alert_dev_get";// 设备接口状态获取
	public static final String ccm_alert_action_get = "ccm_alert_action_get";// 设备触发动作获取
	public static final String ccm_exsw_get = "ccm_exsw_get";// 外置开关状态获取
	/**
	 * Schedule read and write carry no note but follow the same get/set pairing.
	 */
	public static final String ccm_schedule_get = "ccm_schedule_get";
	public static final String ccm_schedule_set = "ccm_schedule_set";
	public static final String ccm_curise_get = "ccm_curise_get";// 云镜巡航信息获取
	public static final String ccm_scene_get = "ccm_scene_get";// 云镜场景信息获取
	public static final String ccm_exdev_get = "ccm_exdev_get";// 设备信息获取
	public static final String ccm_mic_get = "ccm_mic_get";// 麦克风信息获取
	public static final String ccm_speaker_get = "ccm_speaker_get";// 扬声器信息获取
	public static final String ccm_osd_set = "ccm_osd_set";// 设置OSD信息
	public static final String ccm_pwd_set = "ccm_pwd_set";// 修改管理员密码
	/**
	 * Action messages below this point change device state instead of reading it.
	 */
	public static final String ccm_upgrade = "ccm_upgrade";// 升级

	public static final String ccm_disk_ctl = "ccm_disk_ctl";// 磁盘控制
	public static final String ccm_talk = "ccm_talk";// 语音对讲
	public static final String ccm_ptz_ctl = "ccm_ptz_ctl";// 云镜控制
	public static final String ccm_alert_action_set = "ccm_alert_action_set";// 报警动作设置
	public static final String ccm_reboot = "ccm_reboot";// reboot
	public static final String ccm_play = "ccm_play";// 播放

	/**
	 * Camera list, reset, naming and device add messages.
	 */
	public static final String ccm_devs_get = "ccm_devs_get";// 获取摄像机信息
	public static final String ccm_restore = "ccm_restore";// 初始化
	public static final String ccm_nick_set = "ccm_nick_set";// 设置摄像机名称
	public static final String ccm_uart_set = "ccm_uart_set";// 设重云镜设置
	public static final String ccm_dev_add = "ccm_dev_add";// add device

	public static final String ccm_net_set = "ccm_net_set";// 设置网络
	public static final String ccm_img_set = "ccm_img_set";// 摄像机参数修改
	public static final String ccm_cloud_set = "ccm_cloud_set";// 云存储信息设置
	
	public static final String ccm_curise_set = "ccm_curise_set";// 云镜巡航信息设置

	public static final String ccms_log_req = "ccms_log_req";// 请求log信息
	public static final String ccm_exdev_set = "ccm_exdev_set";// 外置设备信息设置
	public static final String ccm_alert_dev_set = "ccm_alert_dev_set";// 接口状态设置
	public static final String ccm_exsw_set = "ccm_exsw_set";// 外置开关状态设置
	public static final String ccm_mic_set = "ccm_mic_set";// 麦克风信息设置
	public static final String ccm_scene_set = "ccm_scene_set";// 云镜场景信息设置
	public static final String ccm_ntp_set = "ccm_ntp_set";// NTP配置设置
	public static final String ccm_date_set = "ccm_date_set";// 日期信息设置
	public static final String ccm_misc_set = "ccm_misc_set";// 混杂信息设置
	public static final String ccm_speaker_set = "ccm_speaker_set";// 扬声器信息设置

	public static final String ccm_record_task_set = "ccm_record_task_set";// 录制任务

	public static final String ccm_motion_mask_set = "ccm_motion_mask_set";// 移动侦测掩码

	public static final String ccm_box_get = "ccm_box_get";// 主板信息获取
	public static final String ccm_msg_filter_get = "ccm_msg_filter_get";// 获取信息过滤
	public static final String ccm_msg_filter_set = "ccm_msg_filter_set";// 设置信息过滤

	public static final String ccm_record_task_get = "ccm_record_task_get";// 云录制任务列表获取

	public static final String ccm_box_conf_get = "ccm_box_conf_get";
	public static final String ccm_box_set = "ccm_box_set";
	
	public static final String ccm_box_search = "ccm_box_search";// 搜索盒子
	public static final String ccm_box_login = "ccm_box_login";// 登陆盒子
	public static final String ccm_dev_del = "ccm_dev_del";// 删除设备
	public static final String ccm_exdev_discover = "ccm_exdev_discover";//星网查询
	//登陆服务器
	public static final String cacs_login_req = "cacs_login_req";// 登陆平台
	/**
	 * Named after the key exchange that precedes login; the exchange itself is run by
	 * McldCallCacsDh.
	 */
	public static final String cacs_dh_req = "cacs_dh_req";// cacs_dh_req
	public static final String cacs_logout_req = "cacs_logout_req";// 登出
	public static final String cacs_passwd_req = "cacs_passwd_req";// 密码修改
	public static final String cacs_session_req = "cacs_session_req";// 更新Session
	public static final String cacs_bind_req = "cacs_bind_req";
	public static final String cacs_query_req = "cacs_query_req";// 查询信息
	//设备相关
	public static final String CcmGetDeviceRequest = "CcmGetDeviceRequest";// 获取绑定设备
	public static final String ccm_exdev_del = "ccm_exdev_del";// 设备删除
	public static final String ccm_exdev_add = "ccm_exdev_add";// 设备添加
	public static final String ccm_ipcs_get = "ccm_ipcs_get";// 子设备信息获取
	
	//云存招
	public static final String ccm_replay = "ccm_replay";// 云回放
	/**
	 * Uses a cms_ prefix instead of ccm_ and returns the playback address for cloud replay.
	 */
	public static final String cms_cloud_replay = "cms_cloud_replay";// 云回放url
	public static final String ccm_segs_get = "ccm_segs_get";
	public static final String ccm_snapshot = "ccm_snapshot";// 截屏
	
	public static final String cdfs_set = "cdfs_set";//云回放控制
	public static final String ccm_msg_get= "ccm_msg_get";//查询云存招图片url
	/**
	 * mmq_create and mmq_pick are used as a pair; pick ends what create started.
	 */
	public static final String mmq_create= "mmq_create";//创建mmq
	public static final String mmq_pick= "mmq_pick";//停止mmq
	
	
	/**
	 * Storage purchase group: applying for free cloud storage and reading stock.
	 */
	public static final String cmall_apply_cloud_stor_req = "cmall_apply_cloud_stor_req";//申请免费云存招
	public static final String cmall_get_stock_req = "cmall_get_stock_req";//获取库存
	//云存招
	public static final  String cpns_get_req = "cpns_get_req";//等到第三方推送消息
	public static final String cmipcgw_get_req = "cmipcgw_get_req";//通知上层网络报警信息
	public static final String ccvs_get_desc_req = "ccvs_get_desc_req";//查询-云视频描述
	public static final String ccvs_get_version_req = "ccvs_get_version_req";//查询-云视频最新版本
	
	public static final String ccms_vbox_query_req = "ccms_vbox_query_req";
	public static final String ccms_vbox_del_req = "ccms_vbox_del_req";
	/**
	 * McldCallSignIn reads bind.<user> with flag 4 through this type.
	 */
	public static final String csfs_get = "csfs_get";// 读取文件
	/**
	 * McldCallSignIn writes the phone id under bind.<user> with flag 8 through this type.
	 */
	public static final String csfs_set = "csfs_set";// 设置文件
	
	/**
	 * Video box lookup by device type, followed by its bind request.
	 */
	public static final String csmc_get_vbox_info_req = "csmc_get_vbox_info_req"; //根据设备类型,获取云视频盒子的信息
	public static final String csmc_bind_dev_req = "csmc_bind_dev_req";//云视频盒子绑定
}
