/*
 * Hosts the device tab: one ViewPager page holding a CloudDevlistFragment, plus a title add-device
 * button whose visibility follows the login state. onCreateView inflates the layout, finds the
 * button, builds its click listener and then sets up the pager, in that order. The fragment
 * registers with EventBus in onCreate and unregisters in onDestroy. While registered, tagged
 * events show or hide the button, and a click posts "addDeviceBtn". The shared static
 * AppMsg.msgHeight is set in onStart and reset in onPause.
 */
package com.fenletro.cloud.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.adapter.SimplePagerAdapter;
import com.fenletro.cloud.base.BaseFragment;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.custom.view.AppMsg;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class DeviceFragment extends BaseFragment {

    public McldApp mApp = null;

    private View mBaseView;
    private Context mContext;
    private ViewPager mPager;
    private ArrayList<Fragment> fragmentList;

    public static final String TAG = "CloudDevFragment";

    private CloudDevlistFragment mCloudDevFragment = null;
    private ImageButton mAddDevice;


    /***
     * 根据手机的分辨率将dp转成px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, with density
        // 2.75, 10dp gives 27.5 + 0.5 = 28.0, which becomes 28.
        return (int) (dpValue * scale + 0.5f);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mApp = (McldApp) mContext.getApplicationContext();
        mBaseView = inflater.inflate(MResource.getLayoutIdByName(mContext, "fragment_news_father"), null);
        findView();
        // Runs before init and before onResume, so mListenerAddDevice already exists when
        // isShowAddButton attaches it to the button.
        initFunction();
        init();
        return mBaseView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, so events can arrive while no view
        // exists; both subscribers therefore check mAddDevice for null.
        EventBus.getDefault().register(this);
    }

    private void findView() {
        mAddDevice = (ImageButton) mBaseView.findViewById(MResource.getViewIdByName(mContext, "button_add"));
    }

    public ViewPager getvPager(){
        return mPager;
    }

    /**
     * Static, so it is shared by every instance; together with mApp.isLogin it decides msgHeight
     * in onStart.
     */
    private static boolean ispull=false;

    @Override
    public void onStart() {
        super.onStart();
        MLog.i("onStart-->");
        // Both must be true for the 139 height; otherwise -1. onPause turns any positive value
        // back to -1.
        if (ispull&& mApp.isLogin){
            AppMsg.msgHeight = 139;
        }else {
            AppMsg.msgHeight = -1;
        }
    }

    /**
     * 初始化viewPager...
     */
    private void init(){
        mPager = (ViewPager) mBaseView.findViewById(MResource.getViewIdByName(mContext, "viewpager"));
        fragmentList = new ArrayList<>();
        mCloudDevFragment = new CloudDevlistFragment();
        fragmentList.add(mCloudDevFragment);
        // The child fragment manager makes the pager pages nested children of this fragment.
        mPager.setAdapter(new SimplePagerAdapter(getChildFragmentManager(), fragmentList));
        mPager.setCurrentItem(0);
    }

    /**
     * Called by EventBus for this tag and directly from onResume with null; the event argument is
     * never read.
     */
    @Subscriber(tag = "isShowDeviceTitleAddButton")
    private void isShowAddButton(SubEvent event) {
        if (mApp.isLogin && mAddDevice != null) {
            mAddDevice.setVisibility(View.VISIBLE);
            mAddDevice.setOnClickListener(mListenerAddDevice);
            // Login through SSID hides the button again right after it was shown, so it stays
            // visible only for other logins.
            if (mApp.isLoginBySsid) {
                mAddDevice.setVisibility(View.GONE);
            }
        } else if (mAddDevice != null) {
            mAddDevice.setVisibility(View.GONE);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        MLog.e("dev", "onSaveInstanceState");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            MLog.e("DeviceFragment onHidden", "DeviceFragment onHidden");
        }
        if (mCloudDevFragment != null) {
            // Passes the hidden flag down to the list page on every change, whether shown or
            // hidden.
            mCloudDevFragment.isHidden(hidden);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isShowAddButton(null);

        // The extra is removed after it is handled, so "cancelAllNotification" is posted once per
        // intent, not on every resume.
        if (getActivity().getIntent().getBooleanExtra("isNotification", false)) {
            getActivity().getIntent().removeExtra("isNotification");
            EventBus.getDefault().post(new SubEvent(), "cancelAllNotification");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (AppMsg.msgHeight > 0)
            AppMsg.msgHeight = -1;

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Uses reflection to null the support Fragment's private mChildFragmentManager, so the
            // next getChildFragmentManager call builds a fresh one. A missing field or refused
            // access is rethrown as RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscriber(tag = "exit_handle")
    private void exitAppRecycle(SubEvent event) {
        // On "exit_handle" the button is only hidden; its listener stays set.
        if (mAddDevice != null)
            mAddDevice.setVisibility(View.GONE);
    }

    private void initFunction() {
        mListenerAddDevice = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click only posts the tag; any subscriber to "addDeviceBtn" does the actual
                // work.
                EventBus.getDefault().post(new SubEvent(), "addDeviceBtn");
            }
        };
    }

    private View.OnClickListener mListenerAddDevice;
}
