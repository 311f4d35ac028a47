/*
 * A popup window that lets the user adjust a live camera's image settings and manage up to eight
 * preset cruise points. The constructor resolves the device record, inflates one of two layouts
 * depending on the style flag, then runs initCamSettings, initCuriseView and initData in that
 * order. initData fills the widgets from an mcld_ret_cam_get result with their change listeners
 * detached. Each user change builds a fresh mcld_ctx_cam_set from the current widget state plus
 * the stored flip and flicker values, and hands it to OnCamSettingsClickListener. Cruise point and
 * action buttons report an index and an action string ("move", "enable", "delete", "store") to
 * OnCurisePopupWindowClickListener, so both listeners must be set before the user can interact.
 */
package com.fenletro.cloud.custom.view.popup;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.activity.McldActivityEyePlay;
import com.fenletro.cloud.activity.McldActivityPlay;
import com.fenletro.cloud.bean.mcld.mcld_ctx_cam_set;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_cam_get;
import com.fenletro.util.MResource;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 巡航设置和摄像头设置
 */
public class McurisePopupWindow extends PopupWindow implements OnClickListener
{
    /**
     * Root of the inflated layout; every view lookup in the init methods goes through it.
     */
    public View popupView;

    /**
     * Receives reset, close, resolution and image-setting changes; it is dereferenced without a
     * null check in the settings listeners.
     */
    private OnCamSettingsClickListener listenerCam;

    /**
     * Receives cruise point actions and the request to fill addpoints when the cruise tab is
     * chosen.
     */
    private OnCurisePopupWindowClickListener listenerCurese;

    /**
     * Host activity; the code casts it to McldActivityPlay or McldActivityEyePlay to read and
     * write their playback fields.
     */
    private Activity mContext;

    /**
     * Camera state passed to the constructor; initData reads the same object through its
     * parameter.
     */
    private mcld_ret_cam_get mRet_cam_get;

    // 关闭按钮
    private Button mButtonClose;

    // 回复默认设置
    private Button mButtonReset;

    // TableLayout负责摄像头参数
    private TableLayout mCamTableLayout;

    // 模式按钮的组
    private RadioGroup mRadioGroupMode;

    // 模式中自动
    private RadioButton mRadioButtonAuto;

    // 模式中白天
    private RadioButton mRadioButtonDay;

    // 模式中夜间
    private RadioButton mRadioButtonNight;

    // 灯光模式所在行
    private TableRow mTableRowLightMode;

    // 灯光模式按钮组
    private RadioGroup mRadioGroupLightMode;

    // 夜间模式中光模式中红外
    private RadioButton mRadioButtonLightRed;

    // 夜间模式中光模式中白光
    private RadioButton mRadioButtonLightWhite;

    // 夜间模式中光模式中智能
    private RadioButton mRadioButtonLightAuto;

    // 分辨率按钮组
    private RadioGroup mRadioGroupResolution;

    // 普清
    private RadioButton mRadioButtonNormal;

    // 高清
    private RadioButton mRadioButtonMax;

    // 低
    private RadioButton mRadioButtonMin;

    // 标清
    private RadioButton mRadioButtonLesser;

    // 亮度
    private SeekBar mSeekBarLight;

    // 对比度
    private SeekBar mSeekBarContrast;

    // 饱和度
    private SeekBar mSeekBarSaturation;

    // 清晰度
    private SeekBar mSeekBarSharpness;

    // 亮度显示进度
    private TextView mTextViewLightProgress;

    // 对比度显示进度
    private TextView mTextViewContrastProgress;

    // 饱和度显示进度
    private TextView mTextViewSaturationProgress;

    // 清晰度显示进度
    private TextView mTextViewSharpProgress;

    // 记录当前垂直翻转的值
    private int mFlip;

    // 记录当前频率的值
    private int mPowerfreq;

    // 判断是否显示
    public boolean mShowing;

    // 选择设置或者巡航
    private RadioGroup mRadioGroupSettings;

    private RadioButton mRadioButtonCamSettings;

    private RadioButton mRadioButtonCurise;

    /**
     * Cruise panel, shown only while the cruise tab is checked.
     */
    public LinearLayout mRelativeLayoutCurise;

    /**
     * Container whose touch listener is swapped when switching between the camera settings and
     * cruise tabs.
     */
    public LinearLayout mLinearLayoutSettings;

    /**
     * Camera settings panel, hidden while the cruise tab is checked.
     */
    public LinearLayout mLinearLayoutCamSettings;

    /**
     * Firmware string compared against a minimum version to decide whether the cruise tab stays
     * visible.
     */
    private String mFirmwareVersion;

    /**
     * Host activity class name; initData picks the cast from this string, not from mContext's
     * actual type.
     */
    private String mActivityName;

    private McldApp mApp;

    /**
     * Device found by serial number; may be null, and every white-light check treats null like a
     * device without white light.
     */
    public mcld_dev dev;

    private LinearLayout mPop;

    // 巡航点
    public Button[] button = new Button[8];

    /**
     * Saves the selected point as a new cruise point.
     */
    public Button button_save;

    public Button button_curise_start;

    public Button button_delete;

    /**
     * Exit icon; looked up and wired only for the default style, so it is null for vimtag and
     * ebit.
     */
    public ImageButton mExitbButton;

    /**
     * Set by onClick: 1 when the selected point is already saved, 0 otherwise; drives the delete
     * button's visibility.
     */
    public int status;

    // 已保存的巡航点
    public List<Integer> addpoints = new ArrayList<Integer>();

    /**
     * One-based number of the selected cruise point; 0 means none, and renewView resets it to 0.
     */
    public int mIndex;

    // 选择设置或者巡航
    RadioGroup.OnCheckedChangeListener mGroupSettingsListener = new RadioGroup.OnCheckedChangeListener()
    {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            // Camera settings tab: drop the host touch listener that the cruise branch installs.
            if (checkedId == mRadioButtonCamSettings.getId())
            {
                mRelativeLayoutCurise.setVisibility(View.GONE);
                mLinearLayoutCamSettings.setVisibility(View.VISIBLE);

                mLinearLayoutSettings.setOnTouchListener(null);

            }

            if (checkedId == mRadioButtonCurise.getId())
            {
                // The host receives the same list object that renewView and onClick later read, so
                // it can fill in the saved points before the panel is shown.
                listenerCurese.onGetCuriseClick(addpoints);

                mRelativeLayoutCurise.setVisibility(View.VISIBLE);
                mLinearLayoutCamSettings.setVisibility(View.GONE);

                // The settings layout is made clickable and focusable so it gets touch events to
                // pass to the host listener attached below.
                mLinearLayoutSettings.setClickable(true);
                mLinearLayoutSettings.setLongClickable(true);
                mLinearLayoutSettings.setFocusable(true);
                mLinearLayoutSettings.setFocusableInTouchMode(true);

                // While the cruise tab is shown, touches on the settings layout go to the host's
                // (McldActivityPlay or McldActivityEyePlay) listener. Switching back to camera
                // settings removes it again.
                if (mContext instanceof McldActivityPlay)
                {
                    mLinearLayoutSettings.setOnTouchListener(((McldActivityPlay) mContext).mOnTouchListenerLayout);
                }
                else if (mContext instanceof McldActivityEyePlay)
                {
                    mLinearLayoutSettings.setOnTouchListener(((McldActivityEyePlay) mContext).mOnTouchListenerLayout);
                }
            }
        }

    };

    /**
     * 初始化复位和关闭的按钮点击
     */
    OnClickListener mSettingOnClickListener = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // Close is delegated to the host; this listener does not dismiss the window itself.
            if (v == mButtonClose)
            {
                listenerCam.onCloseClick();
            }
            if (v == mButtonReset)
            {
                // 参数复位成默认值
                mcld_ctx_cam_set ctx_cam_set = new mcld_ctx_cam_set();
                // 日夜模式默认自动
                ctx_cam_set.day_night = "auto";

                // 亮度
                ctx_cam_set.brightness = 50;

                // 对比度
                ctx_cam_set.contrast = 60;

                // 饱和度
                ctx_cam_set.color_saturation = 70;

                // 清晰度
                ctx_cam_set.sharpness = 6;

                // Flip and flicker frequency have no widgets here, so the reset carries the values
                // last read in initData instead of defaults.
                ctx_cam_set.flip = mFlip;

                ctx_cam_set.flicker_freq = mPowerfreq;

                // The defaults are only sent to the host; the seek bars and radio buttons are not
                // moved here.
                listenerCam.onCamResettingsClick(ctx_cam_set);
            }

        }
    };

    /**
     * 模式和灯光模式的事件监听
     */
    OnCheckedChangeListener mRadioGroupListener = new OnCheckedChangeListener()
    {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            // Shared by the mode and light-mode groups: the whole current widget state is sent,
            // not just the changed field.
            mcld_ctx_cam_set ctx_cam_set = new mcld_ctx_cam_set();

            ctx_cam_set.brightness = mSeekBarLight.getProgress();

            ctx_cam_set.color_saturation = mSeekBarSaturation.getProgress();

            ctx_cam_set.contrast = mSeekBarContrast.getProgress();

            ctx_cam_set.sharpness = mSeekBarSharpness.getProgress();

            ctx_cam_set.flicker_freq = mPowerfreq;

            ctx_cam_set.flip = mFlip;

            // If no mode button is checked, day_night is left at whatever mcld_ctx_cam_set holds
            // by default.
            int modeId = mRadioGroupMode.getCheckedRadioButtonId();
            if (modeId == mRadioButtonAuto.getId())
            {
                ctx_cam_set.day_night = "auto";
            }
            else if (modeId == mRadioButtonDay.getId())
            {
                ctx_cam_set.day_night = "day";
            }
            else if (modeId == mRadioButtonNight.getId())
            {
                ctx_cam_set.day_night = "night";
            }

            int lightModeId = mRadioGroupLightMode.getCheckedRadioButtonId();
            if (lightModeId == mRadioButtonLightRed.getId())
            {
                ctx_cam_set.light_mode = "red";
            }
            else if (lightModeId == mRadioButtonLightWhite.getId())
            {
                ctx_cam_set.light_mode = "white";
            }
            else if (lightModeId == mRadioButtonLightAuto.getId())
            {
                ctx_cam_set.light_mode = "auto";
            }

            // 当用户修改夜晚模式时，屏蔽掉对灯光模式的修改
            if (group == mRadioGroupMode)
            {
                ctx_cam_set.light_mode = "";
            }

            // Devices without white light (or with no device record) never send a light mode;
            // their light-mode row is also hidden in initCamSettings.
            if (dev == null || !dev.isWhiteLight)
            {
                ctx_cam_set.light_mode = "";
            }

            // Sent on every checked change, including ones caused by setChecked, which is why
            // initData detaches this listener first.
            listenerCam.onCamSettingsClick(ctx_cam_set);


        }
    };

    /**
     * 分辨率事件监听
     */
    RadioGroup.OnCheckedChangeListener mRadioGroupResolutionListener = new RadioGroup.OnCheckedChangeListener()
    {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            // While the host's isChangeSharpness is true, a resolution change writes no
            // profile_token and onRatioClick is not called.
            boolean isChangeSharpness = mContext instanceof McldActivityEyePlay
                    ? ((McldActivityEyePlay) mContext).isChangeSharpness
                    : mContext instanceof McldActivityPlay && ((McldActivityPlay) mContext).isChangeSharpness;
            // The min and normal buttons both store "d1", so they request the same profile; after
            // the token is stored, onRatioClick lets the host act on it.
            if (!isChangeSharpness)
            {
                if (checkedId == mRadioButtonMin.getId())
                {
                    mApp.SetParam("profile_token", "d1");// 普清
                }
                if (checkedId == mRadioButtonLesser.getId())
                {
                    mApp.SetParam("profile_token", "cif");// 标清
                }
                if (checkedId == mRadioButtonNormal.getId())
                {
                    mApp.SetParam("profile_token", "d1");// 普清
                }

                if (checkedId == mRadioButtonMax.getId())
                {
                    mApp.SetParam("profile_token", "720p");// 高清
                }
                listenerCam.onRatioClick();
            }
        }
    };

    /**
     * 色度，饱和度等（SeekBar事件监听）
     */
    OnSeekBarChangeListener mOnSeekBarChangeListener = new OnSeekBarChangeListener()
    {

        // Settings are sent once, when the finger lifts, not on each progress step; light_mode is
        // not set on this path.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {

            mcld_ctx_cam_set ctx_cam_set = new mcld_ctx_cam_set();

            ctx_cam_set.brightness = mSeekBarLight.getProgress();

            ctx_cam_set.color_saturation = mSeekBarSaturation.getProgress();

            ctx_cam_set.contrast = mSeekBarContrast.getProgress();

            ctx_cam_set.sharpness = mSeekBarSharpness.getProgress();

            ctx_cam_set.flicker_freq = mPowerfreq;

            ctx_cam_set.flip = mFlip;

            // Same day/night mapping as mRadioGroupListener so that a slider change does not reset
            // the mode.
            int checkedId = mRadioGroupMode.getCheckedRadioButtonId();
            if (checkedId == mRadioButtonAuto.getId())
            {
                ctx_cam_set.day_night = "auto";
            }
            else if (checkedId == mRadioButtonDay.getId())
            {
                ctx_cam_set.day_night = "day";
            }
            else if (checkedId == mRadioButtonNight.getId())
            {
                ctx_cam_set.day_night = "night";
            }

            listenerCam.onCamSettingsClick(ctx_cam_set);

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
        }

        // Runs for every progress change, including the programmatic setProgress calls in
        // initData, so each label always shows its bar's value.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            if (seekBar == mSeekBarLight)
            {
                mTextViewLightProgress.setText(Integer.toString(progress));
            }
            else if (seekBar == mSeekBarContrast)
            {
                mTextViewContrastProgress.setText(Integer.toString(progress));
            }
            else if (seekBar == mSeekBarSaturation)
            {
                mTextViewSaturationProgress.setText(Integer.toString(progress));
            }
            else if (seekBar == mSeekBarSharpness)
            {
                mTextViewSharpProgress.setText(Integer.toString(progress));
            }
        }
    };
    /**
     * Style flags read from string resources; each is true only when its resource equals "true"
     * exactly.
     */
    private Boolean mStyleLux = false;
    private Boolean mStyleVimtag = false;
    private Boolean mStyleEbit = false;

    /**
     * 有参构造器
     * 
     * @param context 上下文
     */
    public McurisePopupWindow(Activity context, mcld_ret_cam_get ret_cam_get, String mSerialNumber,
        boolean isLocalDevOperation, String firmwareVersion, String ActivityName)
    {
        // The steps below run in order: initCamSettings and initCuriseView look up the views that
        // initData then fills, so initData must come last.
        super(context);
        mContext = context;
        mRet_cam_get = ret_cam_get;

        mApp = ((McldApp) mContext.getApplicationContext());

        mFirmwareVersion = firmwareVersion;

        mActivityName = ActivityName;

        // Local operation looks the serial number up among local devices, otherwise among the
        // account's devices.
        if (isLocalDevOperation)
        {
            dev = mApp.getLocalDevBySerialNumber(mSerialNumber);
        }
        else
        {
            dev = mApp.getDevBySerialNumber(mSerialNumber);

        }

        // mStyleVimtag chooses the layout below and also decides which views initCamSettings looks
        // up.
        if (MResource.getStringValueByName(mContext, "mcs_style_vimtag", "false").equals("true"))
        {
            mStyleVimtag = true;
        }
        mStyleEbit = "true".equals(MResource.getStringValueByName(mContext, "mcs_style_ebit", "false"));

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (!mStyleVimtag)
        {
            // 获取布局
            popupView = inflater.inflate(MResource.getLayoutIdByName(mContext, "popup_curise"), null);
        }
        else
        {
            popupView = inflater.inflate(MResource.getLayoutIdByName(mContext, "popup_curise_vimtag"), null);
        }

        // 添加布局到popupwindow
        super.setContentView(popupView);
        // 设置popupwindow的属性。宽高根据当前布局的实际大小来设置
        super.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // WRAP_CONTENT lets the window size itself to the inflated layout.
        super.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);

        // 设置进入和弹出时的动画效果。在style中设置的
        super.setAnimationStyle(MResource.getStyleIdByName(mContext, "popupwindow_animation"));

        // mShowing is cleared whenever the window is dismissed, however that happens.
        setOnDismissListener(new OnDismissListener()
        {

            @Override
            public void onDismiss()
            {
                // Runs after any dismissal, including the exit button's dismiss() call.
                mShowing = false;
            }
        });

        initCamSettings();
        initCuriseView();

        initData(ret_cam_get);

    }

    /**
     * 设置当前巡航的监听方法
     * 
     * @param listener 监听对象
     */
    public void setOnCurisePopupWindowClickListener(OnCurisePopupWindowClickListener listener)
    {
        // Must be set before the cruise tab or a cruise point button can be clicked.
        this.listenerCurese = listener;
    }

    /**
     * 设置按钮部分的监听方法
     * 
     * @param listener 监听对象
     */
    public void setOnCamSettingsClickListener(OnCamSettingsClickListener listener)
    {
        // Must be set before the user can touch any camera-setting control.
        this.listenerCam = listener;
    }

    /**
     * 摄像头设置的初始化
     */
    public void initCamSettings()
    {
        // Every lookup resolves IDs by name at runtime through MResource, so both layout variants
        // must use these names.
        mLinearLayoutSettings = (LinearLayout) popupView.findViewById(MResource.getViewIdByName(mContext, "linear_settings"));

        mLinearLayoutCamSettings = (LinearLayout) popupView.findViewById(MResource.getViewIdByName(mContext, "linear_camsettings"));
        mButtonReset = (Button) popupView.findViewById(MResource.getViewIdByName(mContext, "button_reset"));
        mButtonReset.setOnClickListener(mSettingOnClickListener);
        mButtonClose = (Button) popupView.findViewById(MResource.getViewIdByName(mContext, "button_close"));
        mButtonClose.setOnClickListener(mSettingOnClickListener);

        // 负责摄像头参数
        mCamTableLayout = (TableLayout) popupView.findViewById(MResource.getViewIdByName(mContext, "layout_Cam"));

        // 模式部分的初始化
        mRadioGroupMode = (RadioGroup) popupView.findViewById(MResource.getViewIdByName(mContext, "radiogroup_mode"));
        // This group and the light-mode group share mRadioGroupListener, which tells them apart by
        // the group argument.
        mRadioGroupMode.setOnCheckedChangeListener(mRadioGroupListener);
        mRadioButtonAuto = (RadioButton) mRadioGroupMode.findViewById(MResource.getViewIdByName(mContext, "radio_auto"));
        mRadioButtonDay = (RadioButton) mRadioGroupMode.findViewById(MResource.getViewIdByName(mContext, "radio_day"));
        mRadioButtonNight = (RadioButton) mRadioGroupMode.findViewById(MResource.getViewIdByName(mContext, "radio_night"));

        // 初始化灯光模式部分的View
        mTableRowLightMode = (TableRow) popupView.findViewById(MResource.getViewIdByName(mContext, "tablerow_light_mode"));

        // The light-mode group is looked up and wired even when its row is hidden below.
        mRadioGroupLightMode = (RadioGroup) popupView.findViewById(MResource.getViewIdByName(mContext, "radiogroup_light_mode"));
        mRadioGroupLightMode.setOnCheckedChangeListener(mRadioGroupListener);

        mRadioButtonLightRed = (RadioButton) mRadioGroupLightMode.findViewById(MResource.getViewIdByName(mContext,
            "radio_light_infrared"));
        mRadioButtonLightWhite = (RadioButton) mRadioGroupLightMode.findViewById(MResource.getViewIdByName(mContext, "radio_light_white"));
        mRadioButtonLightAuto = (RadioButton) mRadioGroupLightMode.findViewById(MResource.getViewIdByName(mContext, "radio_light_smart"));

        // Hiding the row keeps the user from choosing a light mode that mRadioGroupListener would
        // blank out anyway.
        if (dev == null || !dev.isWhiteLight)
        {
            mTableRowLightMode.setVisibility(View.GONE);
        }

        // 分辨率的初始化
        mRadioGroupResolution = (RadioGroup) popupView.findViewById(MResource.getViewIdByName(mContext, "radiogroup_ratio"));
        // The resolution group's listener is not attached here; initData attaches it after setting
        // the initial check, so startup sends no profile change.
        mRadioButtonMin = (RadioButton) mRadioGroupResolution.findViewById(MResource.getViewIdByName(mContext, "radio_min"));
        mRadioButtonLesser = (RadioButton) mRadioGroupResolution.findViewById(MResource.getViewIdByName(mContext, "radio_lessr"));
        mRadioButtonNormal = (RadioButton) mRadioGroupResolution.findViewById(MResource.getViewIdByName(mContext, "radio_normal"));
        mRadioButtonMax = (RadioButton) mRadioGroupResolution.findViewById(MResource.getViewIdByName(mContext, "radio_max"));

        // 亮度
        mSeekBarLight = (SeekBar) popupView.findViewById(MResource.getViewIdByName(mContext, "light"));
        // 对比度
        mSeekBarContrast = (SeekBar) popupView.findViewById(MResource.getViewIdByName(mContext, "contrast"));
        // 饱和度
        mSeekBarSaturation = (SeekBar) popupView.findViewById(MResource.getViewIdByName(mContext, "saturation"));
        // 清晰度
        mSeekBarSharpness = (SeekBar) popupView.findViewById(MResource.getViewIdByName(mContext, "sharpness"));
        // 亮度显示进度
        mTextViewLightProgress = (TextView) popupView.findViewById(MResource.getViewIdByName(mContext, "light_progress"));
        // 对比度显示进度
        mTextViewContrastProgress = (TextView) popupView.findViewById(MResource.getViewIdByName(mContext, "contrast_progress"));
        // 饱和度显示进度
        mTextViewSaturationProgress = (TextView) popupView.findViewById(MResource.getViewIdByName(mContext, "saturation_progress"));
        // 清晰度显示进度
        mTextViewSharpProgress = (TextView) popupView.findViewById(MResource.getViewIdByName(mContext, "sharpness_progress"));
        // One listener serves all four bars and tells them apart by reference in
        // onProgressChanged.
        mSeekBarLight.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        mSeekBarContrast.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        mSeekBarSaturation.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        mSeekBarSharpness.setOnSeekBarChangeListener(mOnSeekBarChangeListener);


        // The settings/cruise tab group exists only in the default style; for vimtag and ebit
        // mRadioButtonCurise stays null.
        if (!mStyleVimtag && !mStyleEbit)
        {
            mRadioGroupSettings = (RadioGroup) popupView.findViewById(MResource.getViewIdByName(mContext, "group_settings"));
            mRadioButtonCamSettings =
                (RadioButton) mRadioGroupSettings.findViewById(MResource.getViewIdByName(mContext, "radio_camsettings"));
            mRadioButtonCurise = (RadioButton) mRadioGroupSettings.findViewById(MResource.getViewIdByName(mContext, "radio_curise"));
            mRadioGroupSettings.setOnCheckedChangeListener(mGroupSettingsListener);
        }
        // 判断是否为lux摄象头
        if (MResource.getStringValueByName(mContext, "mcs_style_luxcam", "false").equals("true"))
        {
            mStyleLux = true;
        }
        // 判断是否更新了固件，
        if (!mStyleLux && !mStyleEbit && !mStyleVimtag)
        {
            if (mFirmwareVersion != null)
            {
                if (!(mFirmwareVersion.startsWith("v") && (mFirmwareVersion.compareTo("v1.6.2.1501281808") >= 0)))
                {
                    mRadioButtonCurise.setVisibility(View.GONE);
                }
            }
        }

        // Outside the lux, vimtag and ebit styles the cruise tab is hidden whatever the firmware
        // check above decided.
        if (mStyleLux || mStyleVimtag || mStyleEbit)
        {

        }
        else
        {
            mRadioButtonCurise.setVisibility(View.GONE);
        }

        // When the app setting is "1", the whole table of image parameters is hidden, but the
        // controls outside it stay.
        if (mApp.settings.disableOtherSettingCam.equals("1"))
        {
            mCamTableLayout.setVisibility(View.GONE);
        }

        if (!mStyleVimtag && !mStyleEbit)
        {
            mExitbButton = (ImageButton) popupView.findViewById(MResource.getViewIdByName(mContext, "img_exit"));
            // Dismisses the window directly without telling listenerCam, unlike the close button.
            mExitbButton.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    dismiss();
                }
            });
        }

    }


    /**
     * 初始化巡航部分的View
     */
    public void initCuriseView()
    {
        // The cruise panel is held in a LinearLayout field even though its view ID name says
        // relative.
        mRelativeLayoutCurise = (LinearLayout) popupView.findViewById(MResource.getViewIdByName(mContext, "relative_curise"));

        button[0] = (Button) popupView.findViewById(MResource.getViewIdByName(mContext, "btn_curise1"));
        button[1] = (Button) popupView.findViewById(MResource.getViewIdByName(mContext, "btn_curise2"));
        button[2] = (Button) popupView.findViewById(MResource.getViewIdByName(mContext, "btn_curise3"));
        button[3] = (Button) popupView.findViewById(MResource.getViewIdByName(mContext, "btn_curise4"));
        button[4] = (Button) popupView.findViewById(MResource.getViewIdByName(mContext, "btn_curise5"));
        button[5] = (Button) popupView.findViewById(MResource.getViewIdByName(mContext, "btn_curise6"));
        button[6] = (Button) popupView.findViewById(MResource.getViewIdByName(mContext, "btn_curise7"));
        button[7] = (Button) popupView.findViewById(MResource.getViewIdByName(mContext, "btn_curise8"));

        // The eight point buttons, save, start and delete all share this class's onClick, which
        // tells them apart by reference.
        for (int i = 0; i < 8; i++)
        {
            button[i].setOnClickListener(this);
        }

        button_save = (Button) popupView.findViewById(MResource.getViewIdByName(mContext, "btn_curise_save"));
        button_curise_start = (Button) popupView.findViewById(MResource.getViewIdByName(mContext, "btn_curise_start"));
        button_delete = (Button) popupView.findViewById(MResource.getViewIdByName(mContext, "btn_curise_delete"));

        button_save.setOnClickListener(this);
        button_curise_start.setOnClickListener(this);
        button_delete.setOnClickListener(this);

        // During construction addpoints is still its new empty list, so the repaint runs only when
        // this method is called again later.
        if (addpoints != null && addpoints.size() != 0)
        {
            renewView();
        }

    }

    /**
     * The resolution, mode and light-mode listeners are detached while their checks are set so
     * that setChecked does not send changes back to the host or the camera.
     */
    public void initData(mcld_ret_cam_get ret_cam_get)
    {
        // The label of the highest-resolution button follows the host's mPlayPixel, compared
        // ignoring case: "1080P" and "960P" get their own strings and any other value shows 720P.
        if ("McldActivityPlay".equals(mActivityName))
        {
            McldActivityPlay p =
                ((McldActivityPlay) mContext);
            // A null mPlayPixel is set to "720P" on the host, so later reads there see a value.
            if (p.mPlayPixel != null)
            {
                if (((McldActivityPlay)p).mPlayPixel.equalsIgnoreCase("1080P"))
                {
                    mRadioButtonMax.setText(MResource.getStringValueByName(mContext, "mcs_hd_1080P"));
                }
                else if (((McldActivityPlay)p).mPlayPixel.equalsIgnoreCase("960P"))
                {
                    mRadioButtonMax.setText(MResource.getStringValueByName(mContext, "mcs_hd_960P"));
                }
                else
                {
                    mRadioButtonMax.setText(MResource.getStringValueByName(mContext, "mcs_hd_720P"));
                }
            }
            else
            {
                ((McldActivityPlay)p).mPlayPixel = "720P";
                mRadioButtonMax.setText(MResource.getStringValueByName(mContext, "mcs_hd_720P"));
            }
        }
        else if ("McldActivityEyePlay".equals(mActivityName))
        {
            // Same labelling as the McldActivityPlay branch, applied to the eye-play host.
            if ((((McldActivityEyePlay) mContext).mPlayPixel != null))
            {
                if (((McldActivityEyePlay)((McldActivityEyePlay) mContext)).mPlayPixel.equalsIgnoreCase("1080P"))
                {
                    mRadioButtonMax.setText(MResource.getStringValueByName(mContext, "mcs_hd_1080P"));
                }
                else if (((McldActivityEyePlay)((McldActivityEyePlay) mContext)).mPlayPixel.equalsIgnoreCase("960P"))
                {
                    mRadioButtonMax.setText(MResource.getStringValueByName(mContext, "mcs_hd_960P"));
                }
                else
                {
                    mRadioButtonMax.setText(MResource.getStringValueByName(mContext, "mcs_hd_720P"));
                }
            }
            else
            {
                ((McldActivityEyePlay) mContext).mPlayPixel = "720P";
                mRadioButtonMax.setText(MResource.getStringValueByName(mContext, "mcs_hd_720P"));
            }
        }

        mRadioGroupResolution.setOnCheckedChangeListener(null);

        // "auto" and "d1" both check the normal button; a token matching none of the four leaves
        // the group's check as it was.
        if (mApp.GetParam("profile_token").equals("auto"))
        {
            mRadioButtonNormal.setChecked(true);
        }
        else if (mApp.GetParam("profile_token").equals("cif"))
        {
            mRadioButtonLesser.setChecked(true);
        }
        else if (mApp.GetParam("profile_token").equals("d1"))
        {
            mRadioButtonNormal.setChecked(true);
        }
        else if (mApp.GetParam("profile_token").equals("720p"))
        {
            mRadioButtonMax.setChecked(true);
        }

        mRadioGroupResolution.setOnCheckedChangeListener(mRadioGroupResolutionListener);

        // 初始化模式
        String mode = ret_cam_get.day_night;
        mRadioGroupMode.setOnCheckedChangeListener(null);
        // day_night is read with a method call, so it must be non-null; a value other than auto,
        // day or night leaves the mode group unchanged.
        if (mode.equalsIgnoreCase("auto"))
        {
            mRadioButtonAuto.setChecked(true);
        }
        else if (mode.equalsIgnoreCase("day"))
        {
            mRadioButtonDay.setChecked(true);
        }
        else if (mode.equalsIgnoreCase("night"))
        {
            mRadioButtonNight.setChecked(true);
        }
        mRadioGroupMode.setOnCheckedChangeListener(mRadioGroupListener);


        String light_mode = ret_cam_get.light_mode;
        mRadioGroupLightMode.setOnCheckedChangeListener(null);
        // Written as constant-first comparisons, so a null light_mode simply checks nothing.
        if ("red".equalsIgnoreCase(light_mode))
        {
            mRadioButtonLightRed.setChecked(true);
        }
        else if ("white".equalsIgnoreCase(light_mode))
        {
            mRadioButtonLightWhite.setChecked(true);
        }
        else if ("auto".equalsIgnoreCase(light_mode))
        {
            mRadioButtonLightAuto.setChecked(true);
        }
        // The light-mode listener is reattached even when its row is hidden; with no device or no
        // white light, its changes still send an empty light mode.
        mRadioGroupLightMode.setOnCheckedChangeListener(mRadioGroupListener);

        // 记录垂直翻转的值
        mFlip = ret_cam_get.flip;

        // 记录画质频率的值
        mPowerfreq = ret_cam_get.flicker_freq;

        // 亮度
        mSeekBarLight.setProgress(ret_cam_get.brightness);
        // setProgress already updates this label through onProgressChanged; the text is also set
        // directly from the reported value.
        mTextViewLightProgress.setText("" + ret_cam_get.brightness);

        // 对比度
        mSeekBarContrast.setProgress(ret_cam_get.contrast);
        mTextViewContrastProgress.setText("" + ret_cam_get.contrast);

        // 饱和度
        mSeekBarSaturation.setProgress(ret_cam_get.color_saturation);
        mTextViewSaturationProgress.setText("" + ret_cam_get.color_saturation);

        // 清晰度
        mSeekBarSharpness.setProgress(ret_cam_get.sharpness);
        mTextViewSharpProgress.setText("" + ret_cam_get.sharpness);

    }

    /**
     * Clears the selection and repaints each point: button i is shown as saved when addpoints
     * holds i + 1, e.g. addpoints [2, 5] marks button[1] and button[4].
     */
    public void renewView()
    {
        mIndex = 0;
        for (int i = 0; i < 8; i++)
        {
            button[i].setBackgroundResource(MResource.getDrawableIdByName(mContext, "border"));
            if (addpoints.contains(i + 1))
            {
                button[i].setBackgroundResource(MResource.getDrawableIdByName(mContext, "shutter"));
            }
        }
    }

    /**
     * Point buttons are handled first and return early; the listenerCurese null check below covers
     * only save, start and delete.
     */
    @Override
    public void onClick(View v)
    {

        for (int i = 0; i < 8; i++)
        {
            if (v == button[i])
            {
                // Repainting first removes the highlight from the previously selected point and
                // resets mIndex before the new one is set.
                renewView();
                status = 0;
                mIndex = (i + 1);
                // A saved point is highlighted and the camera is sent "move" to it right away; an
                // unsaved point is only marked grey until save is pressed.
                if (addpoints.contains(mIndex))
                {
                    status = 1;
                    button[i].setBackgroundResource(MResource.getDrawableIdByName(mContext, "shutter_focus"));
                    listenerCurese.onPopupWindowItemClick(mIndex, "move");
                }
                else
                {
                    button[i].setBackgroundResource(MResource.getDrawableIdByName(mContext, "grep_back"));
                }

                changeViewStatus(status);
                return;
            }
        }

        if (listenerCurese != null)
        {
            // Start may be pressed with no point selected and then sends "enable" with index 0;
            // save and delete need a selection and show a toast otherwise.
            if (mIndex == 0 && v != button_curise_start)
            {
                Toast.makeText(mContext, MResource.getStringIdByName(mContext, "mcs_select"), Toast.LENGTH_SHORT).show();
            }
            else
            {
                if (v == button_curise_start)
                {
                    listenerCurese.onPopupWindowItemClick(mIndex, "enable");
                }
                else if (v == button_delete)
                {
                    listenerCurese.onPopupWindowItemClick(mIndex, "delete");
                }
                else if (v == button_save)
                {
                    // A point already in addpoints is not stored again, so pressing save twice
                    // sends "store" only while the list lacks it.
                    if (!addpoints.contains(mIndex))
                    {
                        listenerCurese.onPopupWindowItemClick(mIndex, "store");
                    }
                }
            }
        }
    }

    /**
     * Delete is shown only for a point that is already saved; other values leave its visibility as
     * it is.
     */
    private void changeViewStatus(int status)
    {
        if (status == 0)
        {
            button_delete.setVisibility(View.GONE);
        }
        if (status == 1)
        {
            button_delete.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Calls PopupWindow's hidden setTouchModal through reflection; any exception, for example when
     * the method is absent, is printed and the window keeps its current touch mode.
     */
    public void setPopupwindowTouchModal(boolean touchModal)
    {
        Method method;
        try
        {
            // setTouchModal is declared on PopupWindow itself
            method = PopupWindow.class.getDeclaredMethod("setTouchModal", boolean.class);
            // The method is not public, so access must be enabled before invoke.
            method.setAccessible(true);
            method.invoke(this, touchModal);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 摄像头设置的回调接口
     * 
     */
    public interface OnCamSettingsClickListener
    {

        /**
         * 复位后的回调
         * 
         */
        public void onCamResettingsClick(mcld_ctx_cam_set sets);

        /**
         * 点击设置后的回调
         * 
         */
        public void onCamSettingsClick(mcld_ctx_cam_set sets);

        /**
         * 关闭的回调
         * 
         */
        public void onCloseClick();

        /**
         * 设置分辨率
         * 
         */
        public void onRatioClick();

    }

    /**
     * 巡航部分的回调接口
     * 
     */
    public interface OnCurisePopupWindowClickListener
    {
        /**
         * 巡航按钮点击的回调
         * 
         */
        public void onPopupWindowItemClick(int position, String status);

        /**
         * 取得巡航当前位置
         * 
         */
        public void onGetCuriseClick(List<Integer> addpoints);

    }
}
