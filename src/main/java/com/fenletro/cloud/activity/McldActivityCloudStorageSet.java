/*
 * Builds a fixed six-row settings list for one device, named by the "SerialNumber" intent extra,
 * and routes each tap by the row's stored action code. The overridden createIntent adds that
 * serial to every intent this screen builds, so the about, nickname, network and password screens
 * all receive it. Two of the rows open confirmation dialogs through onCreateDialog instead of
 * starting a screen. showView swaps two layouts and plays a flip rotation on frame_layout.
 */
package com.fenletro.cloud.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fenletro.cloud.adapter.ManageAdapter;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.GridItemData;
import com.fenletro.cloud.bean.McldInfoCb;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.custom.view.FlipAnimation;
import com.fenletro.util.MResource;

import java.util.ArrayList;

public class McldActivityCloudStorageSet extends McldActivity {

    /**
     * Action codes stored in each McldInfoCb row; the click switch dispatches on these, not on the
     * row position.
     */
    final static int MANAGE_ACTION_ABOUT = 1;
    final static int MANAGE_ACTION_RENEW = 2;
    final static int MANAGE_ACTION_MANAGE_PASSWORD = 3;
    final static int MANAGE_ACTION_GUEST_PASSWORD = 4;
    final static int MANAGE_ACTION_UNBIND = 5;
    final static int MANAGE_ACTION_CLEAR = 6;

    private final static int DIALOG_ID_CLEAR = 7;
    private final static int DIALOG_ID_UNBIND = 8;


    /**
     * Rows for ManageAdapter, filled once in initOldView; the order of the addInfo calls is the
     * display order.
     */
    ArrayList<McldInfoCb> mArrayListInfo = new ArrayList<>();
    ArrayList<GridItemData> data = new ArrayList<>();
    private ListView mListViewInfo;
    private String mSerialNumber = null;
    private ManageAdapter adapter;
    private int mCurrentPosition = 0;
    private FrameLayout frame_layout;

    public AdapterView.OnItemClickListener mItemClickListenerManage = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // The position indexes mArrayListInfo directly, which is valid because the adapter
            // shows that list one row per entry.
            mCurrentPosition = position;
            McldInfoCb mManageInfo = mArrayListInfo.get(mCurrentPosition);
            switch (mManageInfo.getmAction()) {
                case MANAGE_ACTION_ABOUT:
                    startActivity(createIntent(McldActivityDevinfo.class));
                    break;
                case MANAGE_ACTION_RENEW:
                    startActivity(createIntent(McldActivityNick.class));
                    break;
                case MANAGE_ACTION_MANAGE_PASSWORD:
                    startActivity(createIntent(McldActivityNetworkTab.class));
                    break;
                case MANAGE_ACTION_GUEST_PASSWORD:
                    startActivity(createIntent(McldActivityModifyIpcPwd.class));
                    break;
                case MANAGE_ACTION_UNBIND:
                    showDialog(DIALOG_ID_CLEAR);
                    break;
                case MANAGE_ACTION_CLEAR:
                    showDialog(DIALOG_ID_UNBIND);
                    break;
                default:
                    break;
            }
        }
    };

    private Boolean mStyleLux = false;
    private Boolean mStyleVimtag = false;
    private int s_ratio = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutIdByName(this, "activity_cloud_storage_set"));
        setActivityTitle(getString(MResource.getStringIdByName(this, "mcs_settings")));
        setActivityBackEvent();
        if (mStyleVimtag) {
            frame_layout = (FrameLayout) findViewById(MResource.getViewIdByName(this, "frame_layout"));
        }
        // Any resource value other than "true", including the "false" default, leaves the style
        // flag false.
        if (MResource.getStringValueByName(this, "mcs_style_luxcam", "false").equals("true"))
            mStyleLux = true;
        if (MResource.getStringValueByName(this, "mcs_style_vimtag", "false").equals("true"))
            mStyleVimtag = true;
        Intent intent = getIntent();
        // Null when the extra is absent; createIntent then forwards that null.
        mSerialNumber = intent.getStringExtra("SerialNumber");
        initOldView();
    }

    private void initOldView() {
        // The adapter is attached before any rows exist, and the notify after the last addInfo
        // makes all six appear.
        mListViewInfo = (ListView) findViewById(MResource.getViewIdByName(this, "listview_info"));
        adapter = new ManageAdapter(this, mArrayListInfo);
        mListViewInfo.setAdapter(adapter);
        mListViewInfo.setOnItemClickListener(mItemClickListenerManage);
        addInfo(MANAGE_ACTION_ABOUT, getString(MResource.getStringIdByName(this, "mcs_about")));
        addInfo(MANAGE_ACTION_RENEW, getString(MResource.getStringIdByName(this, "mcs_nick")));
        addInfo(MANAGE_ACTION_MANAGE_PASSWORD, getString(MResource.getStringIdByName(this, "mcs_device_admin_password")));
        addInfo(MANAGE_ACTION_GUEST_PASSWORD, getString(MResource.getStringIdByName(this, "mcs_device_guest_password")));
        addInfo(MANAGE_ACTION_UNBIND, getString(MResource.getStringIdByName(this, "mcs_delete_device")));
        addInfo(MANAGE_ACTION_CLEAR, getString(MResource.getStringIdByName(this, "mcs_clear_cache")));
        adapter.notifyDataSetChanged();
        // Called after the notify, so the helper sees all six rows.
        setListViewHeightBasedOnChildren(mListViewInfo);
    }

    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Intent createIntent(@NonNull Class<?> cls) {
        // Every screen started through createIntent here gets this device's serial under
        // "SerialNumber".
        return super.createIntent(cls).putExtra("SerialNumber", mSerialNumber);
    }

    /**
     * Appends one row with a label and action code; rows are never removed.
     */
    private void addInfo(int mType, String mName) {
        McldInfoCb info = new McldInfoCb();
        info.setmName(mName);
        info.setmAction(mType);
        mArrayListInfo.add(info);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_ID_CLEAR: {
                String iPromptInfo = getString(MResource.getStringIdByName(this, "mcs_delete_device"));
                // Each button removes the dialog by id, so the next showDialog with that id builds
                // a new one.
                createConfirmDialog(iPromptInfo, new OnConfirmDialogListener() {
                    @Override
                    public void positive(int id) {
                        displayProgressDialog();
                        removeDialog(DIALOG_ID_CLEAR);
                    }

                    @Override
                    public void negative(int id) {
                        removeDialog(DIALOG_ID_CLEAR);
                    }
                });
                break;
            }
            case DIALOG_ID_UNBIND: {
                String iPromptInfo = getString(MResource.getStringIdByName(this, "mcs_delete_device"));
                createConfirmDialog(iPromptInfo, new OnConfirmDialogListener() {
                    @Override
                    public void positive(int id) {
                        displayProgressDialog();
                        removeDialog(DIALOG_ID_UNBIND);
                    }

                    @Override
                    public void negative(int id) {
                        removeDialog(DIALOG_ID_UNBIND);
                    }
                });
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }


    @Override
    public void onPause() {

        super.onPause();
        // Clears the app-wide isShow flag whenever this screen leaves the foreground.
        mApp.isShow = false;
    }

    private void showView(RelativeLayout show_layout, final RelativeLayout single_layout, int from, int to) {
        // The flip pivots on the layout's center.
        float centerX = show_layout.getWidth() / 2.0f;
        float centerY = show_layout.getHeight() / 2.0f;
        float depth = 500.0f;
        FlipAnimation rotation = null;
        // Zero width or height means the layout has not been laid out yet; measure(0, 0) asks for
        // its unconstrained size, so the pivot is still the center.
        if (centerX != 0 && centerY != 0) {
            rotation = new FlipAnimation(from, to, centerX,
                    centerY, depth, false);

        } else {
            // not laid out yet, measure to get the size
            show_layout.measure(0, 0);
            centerX = show_layout.getMeasuredWidth() / 2.0f;
            centerY = show_layout.getMeasuredHeight() / 2.0f;
            rotation = new FlipAnimation(from, to, centerX,
                    centerY, depth, false);
        }

        // Visibility is swapped before the animation starts, so the rotation plays over the newly
        // shown layout.
        single_layout.setVisibility(View.GONE);
        show_layout.setVisibility(View.VISIBLE);
        // 300 ms with deceleration, so the flip slows toward its end angle.
        rotation.setDuration(300);
        rotation.setInterpolator(new DecelerateInterpolator());

        // The animation runs on the parent frame_layout, so both child layouts rotate together.
        frame_layout.startAnimation(rotation);

    }
}
