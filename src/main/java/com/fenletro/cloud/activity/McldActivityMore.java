/*
 * Shows the more-options menu and opens the screen behind each row. onCreate loads the layout,
 * then findView looks up the rows and hides those switched off by build flags or server settings,
 * and initDate hides or wires rows by login state. onClick matches the clicked view against the
 * row fields. The logout row asks for confirmation, then writes an empty binding for the account
 * to the cloud, posts an exit event, empties the agent's device lists and closes.
 */
package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.ButtonBarLayout;
import android.text.TextUtils;
import android.view.View;

import com.fenletro.cloud.AgentUtils;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_ctx_csfs_set;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.util.MResource;

import org.simple.eventbus.EventBus;

/**
 * 更多选项设置
 */
public class McldActivityMore extends McldActivity implements View.OnClickListener {

    /**
     * 声音与语言
     */
    ButtonBarLayout more_other;

    /**
     * 消息
     */
    ButtonBarLayout more_notification;

    /**
     * 本地文件
     */
    ButtonBarLayout more_local_file;
    /**
     * 本地设备
     */
    ButtonBarLayout more_local_device;
    /**
     * 修改设备密码
     */
    ButtonBarLayout more_pwd_admin;

    /**
     * 绑定邮箱
     */
    ButtonBarLayout more_bind_email;
    /**
     * 我的订单
     */
    ButtonBarLayout more_my_order;
    /**
     * 用户反馈
     */
    ButtonBarLayout more_feedback;
    /**
     * 关于信息
     */
    ButtonBarLayout more_about;


    /**
     * 退出登录
     */
    ButtonBarLayout more_login_out;
    /**
     * 商品资讯
     */
    ButtonBarLayout more_saleon;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置视图
        setContentView(MResource.getLayoutIdByName(this, "activity_more"));
        // 查找控件
        findView();
        initDate();
    }

    /**
     * 查找控件
     */
    private void findView() {
        setActivityTitle(MResource.getStringValueByName(this, "mcs_more_options"));
        setActivityBackEvent();
        more_other = (ButtonBarLayout) findViewById(MResource.getViewIdByName(this, "more_other"));
        more_notification = (ButtonBarLayout) findViewById(MResource.getViewIdByName(this, "more_notification"));
        more_local_file = (ButtonBarLayout) findViewById(MResource.getViewIdByName(this, "more_local_file"));
        more_local_device = (ButtonBarLayout) findViewById(MResource.getViewIdByName(this, "more_local_device"));
        more_pwd_admin = (ButtonBarLayout) findViewById(MResource.getViewIdByName(this, "more_pwd_admin"));
        more_bind_email = (ButtonBarLayout) findViewById(MResource.getViewIdByName(this, "more_bind_email"));
        more_my_order = (ButtonBarLayout) findViewById(MResource.getViewIdByName(this, "more_my_order"));

        more_feedback = (ButtonBarLayout) findViewById(MResource.getViewIdByName(this, "more_feedback"));
        more_about = (ButtonBarLayout) findViewById(MResource.getViewIdByName(this, "more_about"));
        more_login_out = (ButtonBarLayout) findViewById(MResource.getViewIdByName(this, "more_login_out"));
        // The sales row is looked up only under the sereneviewer style and shown only when the
        // stored promo value is non-empty; otherwise more_saleon stays null.
        if ("true".equals(MResource.getStringValueByName(this, "mcs_style_sereneviewer"))) {
            more_saleon = (ButtonBarLayout) findViewById(MResource.getViewIdByName(this, "more_saleon"));
            //商品资讯功能
            if (!TextUtils.isEmpty(SharedPrefsUtils.getParam(this, "getserver_u_promo").toString())) {
                more_saleon.setVisibility(View.VISIBLE);
            }
        }
        // The resource lookup falls back to "false" when the flag is not defined.
        boolean mUnsupportCloudstorage = "true".equals(MResource.getStringValueByName(mApp, "mcs_unspport_cloudstorage", "false"));
        // 未开启云存储，或配置 mUnsupportCloudstorage 为true 时，隐藏我的订单模块
        if (!"1".equals(AgentUtils.f_cld) || mUnsupportCloudstorage) {
            // Null-checked because the lookup by name can return null when the layout has no such
            // row.
            if (more_my_order != null) {
                more_my_order.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 初始化数据
     */
    private void initDate() {
        // Not logged in: the account rows and logout are hidden and get no listener; feedback,
        // settings, notifications, local files, local devices and about are wired in every login
        // state.
        if (!mApp.isLogin) {
            more_pwd_admin.setVisibility(View.GONE);
            more_bind_email.setVisibility(View.GONE);
            if (more_my_order != null) {
                more_my_order.setVisibility(View.GONE);
            }
            more_login_out.setVisibility(View.GONE);
        } else {
            // A serial or IP login hides the device password and email binding rows, so their
            // listeners are never set.
            if (mApp.isLoginBySerial || mApp.isLoginByIP) {
                more_pwd_admin.setVisibility(View.GONE);
                more_bind_email.setVisibility(View.GONE);
            } else {
                more_pwd_admin.setOnClickListener(this);
                more_bind_email.setOnClickListener(this);

            }
            more_login_out.setOnClickListener(this);
            if (more_my_order != null) {
                more_my_order.setOnClickListener(this);
            }
        }
        more_feedback.setOnClickListener(this);
        more_other.setOnClickListener(this);
        more_notification.setOnClickListener(this);
        more_local_file.setOnClickListener(this);
        more_local_device.setOnClickListener(this);
        more_about.setOnClickListener(this);
        // Uses the same flag as findView, so the listener is set only when more_saleon was looked
        // up.
        if ("true".equals(MResource.getStringValueByName(this, "mcs_style_sereneviewer"))) {
            more_saleon.setOnClickListener(this);
        }
        // Under the OEM style, email binding is hidden unless sc_email is "1", even for a
        // logged-in account.
        if ("true".equals(MResource.getStringValueByName(this, "mcs_style_oem")) && !"1".equals(AgentUtils.sc_email)) {
            more_bind_email.setVisibility(View.GONE);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {

        // Rows are compared by identity; when more_saleon is null it never matches a clicked view.
        if (v == more_notification) {
            startActivity(createIntent(McldActivityMoreNotification.class));
        } else if (v == more_local_file) {
            startActivity(createIntent(McldActivityMyLocalDownloadGrid.class));
        } else if (v == more_local_device) {
            startActivity(createIntent(LocalDevlistActivity.class));
        } else if (v == more_pwd_admin) {
            // 点击账户设置跳到账户设置页面
            startActivity(createIntent(McldActivityModiyUserPwd.class));
        } else if (v == more_bind_email) {
            startActivity(createIntent(McldActivityBindEmail.class));
        } else if (v == more_my_order) {
            startActivity(createIntent(McldActivityMyOrder.class));
        } else if (v == more_feedback) {
            startActivity(createIntent(McldActivityUserFeedback.class));
        } else if (v == more_about) {
            startActivity(createIntent(McldActivityAbout.class));
        } else if (v == more_saleon) {
            startActivity(createIntent(McldActivitySaleon.class));
        } else if (v == more_other) {
            startActivity(createIntent(McldActivityNetOther.class));
        } else if (v == more_login_out) {
            createConfirmDialog(
                    getString(MResource.getStringIdByName(this, "mcs_prompt_exit")),
                    new OnConfirmDialogListener() {
                        @Override
                        public void positive(int id) {
                            // The reply to the binding write is ignored; this handler only calls
                            // super.
                            Handler handler = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                }
                            };

                            mcld_ctx_csfs_set ctx = new mcld_ctx_csfs_set();
                            // Writes empty data under "bind." plus the user name; the event, list
                            // clear and device reset follow without waiting for the reply.
                            ctx.keys = "bind." + mApp.userName;
                            ctx.datas = "";
                            ctx.handler = handler;
                            mApp.mAgent.csfs_set(ctx);
                            EventBus.getDefault().post(new SubEvent(), "exitLoginRecycle");
                            mApp.mAgent.Lists.clear();
                            mApp.mAgent.mDevs.reset();
                            finish();

                        }

                        @Override
                        public void negative(int id) {

                        }
                    });
        }
    }

}
