/*
 * Shows downloaded recordings and photos for one device in two pager tabs, 0 for records and 1 for
 * photos, and each tab is a LocalFileFragment. The device serial and kind flags come from one of
 * two intent extras and are passed to each fragment in its argument Bundle. The activity talks to
 * the fragments only through tagged EventBus posts: entering delete mode, select all, cancel, and
 * confirm or dismiss the delete dialog. After each post, changeDelete switches the activity's own
 * delete controls to match isDelete. The activity registers on EventBus in init and unregisters in
 * onDestroy.
 */
package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.McldLocalVideo;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.fragment.LocalFileFragment;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import org.simple.eventbus.EventBus;

public class McldMyLocalDownloadList extends McldActivity implements OnConfirmDialogListener {

    /**
     * True while the photo tab (index 1) is current; it picks the "picture" or "record" payload
     * for delete and select-all posts.
     */
    private boolean isPicture = false;

    private static final int DIALOG_DELETE_VIDEO = 1;
    private McldApp mApp = null;
    private ImageButton delete;
    private TextView cancel;
    /**
     * Mirrors whether the delete bar is shown; every change to it is followed by changeDelete.
     */
    private boolean isDelete = false;
    private boolean isSelectAll = false;
    /**
     * Holds the fragment most recently created by getItem, so it is overwritten by whichever tab
     * was built last.
     */
    private LocalFileFragment localFileFragment;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private MyPagerAdapter adapter;
    private Button selectAll;
    private Button mButtonDel;
    private LinearLayout deleteAll;
    /**
     * The serial and the three kind flags below are read by getItem when it builds fragment
     * arguments, so they must be set before the pager creates its fragments.
     */
    private String serialNumber;
    private boolean iscamera;
    private boolean isbox;
    private boolean isvbox;
    private String boxserialNumber;
    private String sn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutIdByName(McldMyLocalDownloadList.this, "activity_mylocalvideo"));
        // Keeps the screen on while this window is visible.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mApp = (McldApp) this.getApplicationContext();
        init();

    }

    /**
     * Optional "select_video" extra; when it is present, it decides the device kind and serials.
     */
    private McldLocalVideo mcldLocalVideo;

    public void init() {
        mcldLocalVideo = (McldLocalVideo) getIntent().getSerializableExtra("select_video");
        sn = getIntent().getStringExtra("select_video_number");

        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        deleteAll = (LinearLayout) this.findViewById(MResource.getViewIdByName(mApp, "pop_layout"));
        mTabLayout = (TabLayout) this.findViewById(MResource.getViewIdByName(mApp, "localfile_tablayout"));
        mViewPager = (ViewPager) this.findViewById(MResource.getViewIdByName(mApp, "localfile_viewpager"));
        selectAll = (Button) this.findViewById(MResource.getViewIdByName(mApp, "btn_selectall"));
        mButtonDel = (Button) this.findViewById(MResource.getViewIdByName(mApp, "btn_selectdelete"));
        delete = (ImageButton) this.findViewById(MResource.getViewIdByName(mApp, "button_function"));
        cancel = (TextView) this.findViewById(MResource.getViewIdByName(mApp, "button_manager"));
        cancel.setText(MResource.getStringValueByName(mApp, "mcs_cancel"));
        delete.setImageResource(MResource.getDrawableIdByName(mApp, "delete"));
        delete.setVisibility(View.VISIBLE);
        // Creates the adapter that the cancel listener later calls notifyDataSetChanged on.
        initTab();

        mButtonDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the bar before asking; the dialog answer arrives in positive or negative
                // with this id.
                deleteAll.setVisibility(View.GONE);
                createConfirmDialog(DIALOG_DELETE_VIDEO, MResource.getStringValueByName(mApp, "mcs_are_you_sure_delete"), McldMyLocalDownloadList.this);
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tells the fragment which list to put into delete mode, using the tag
                // "button_deletelocalfile" and the current tab's type as payload.
                if (isPicture) {
                    EventBus.getDefault().post(new SubEvent("picture"), "button_deletelocalfile");
                } else {
                    EventBus.getDefault().post(new SubEvent("record"), "button_deletelocalfile");
                }
                isDelete = true;
                changeDelete(isDelete);

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new SubEvent(), "button_cancle_delete");
                // Because getItemPosition returns POSITION_NONE, this rebuilds both fragments,
                // which drops any selection made in them.
                adapter.notifyDataSetChanged();
                isDelete = false;
                changeDelete(isDelete);

            }
        });
        selectAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isPicture) {
                    EventBus.getDefault().post(new SubEvent("picture"), "button_selectalllocalfile");
                } else {
                    EventBus.getDefault().post(new SubEvent("record"), "button_selectalllocalfile");
                }
            }
        });

        setActivityBackEvent();
        // isBoxVideo is checked first, so a video flagged as both box and vbox counts as box, and
        // a null Boolean counts as false.
        if (mcldLocalVideo != null) {
            serialNumber = mcldLocalVideo.serialNumber;
            boxserialNumber = mcldLocalVideo.boxSerialNumber;
            if (mcldLocalVideo.isBoxVideo != null && mcldLocalVideo.isBoxVideo) {
                setActivityTitle("BOX");
                isbox = true;
            } else {
                if (mcldLocalVideo.isVBoxVideo != null && mcldLocalVideo.isVBoxVideo) {
                    setActivityTitle(MResource.getStringValueByName(mApp, "mcs_cloud_storage"));
                    isvbox = true;
                } else {
                    setActivityTitle(MResource.getStringValueByName(mApp, "mcs_camera"));
                    iscamera = true;
                }
            }
        }
        // This branch runs after the McldLocalVideo branch, so a path extra overrides both serials
        // and the title, and it gives both serials the same token.
        if (sn != null) {
            // Rule for sn: the first space-separated token of the file name (after the last "/")
            // must hold "<serial>_<kind>". For example "X1_isIpc more" gives serial "X1" and kind
            // "isIpc". With no "_", the array indexing throws ArrayIndexOutOfBoundsException.
            serialNumber = sn.substring(sn.lastIndexOf('/') + 1).split(" ")[0].split("_")[0];
            boxserialNumber = sn.substring(sn.lastIndexOf('/') + 1).split(" ")[0].split("_")[0];
            if ("isIpc".equals(sn.substring(sn.lastIndexOf('/') + 1).split(" ")[0].split("_")[1])) {
                setActivityTitle(MResource.getStringValueByName(mApp, "mcs_camera"));
                iscamera = true;
            } else {
                // Any kind other than "isIpc" or "isBox", for example "X1_other", falls through to
                // cloud storage.
                if ("isBox".equals(sn.substring(sn.lastIndexOf('/') + 1).split(" ")[0].split("_")[1])) {
                    setActivityTitle("BOX");
                    isbox = true;
                } else {
                    setActivityTitle(MResource.getStringValueByName(mApp, "mcs_cloud_storage"));
                    isvbox = true;
                }
            }
            // A path extra always opens the photo tab.
            isPicture = true;

        }
        if (isPicture) {
            // The page listener reacts to this switch too, setting isPicture again and clearing
            // delete mode.
            mViewPager.setCurrentItem(1);
        }
    }

    /**
     * Resource names of the tab titles, and their order fixes the pager positions; getCount uses
     * the length, which is 2.
     */
    private String[] tab = {"mcs_record", "mcs_Photograph"};

    private void initTab() {
        adapter = new MyPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Tab labels come from getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                MLog.i("pager postion" + position);
                // Each page change leaves delete mode, so the delete bar never carries over to the
                // other tab.
                switch (position) {
                    case 0:
                        isPicture = false;
                        isDelete = false;
                        isSelectAll = false;
                        changeDelete(isDelete);
                        break;
                    case 1:
                        isPicture = true;
                        isDelete = false;
                        isSelectAll = false;
                        changeDelete(isDelete);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * true shows cancel and the bottom bar and hides the delete icon, and false does the reverse.
     */
    private void changeDelete(boolean isshow) {
        if (isshow) {
            delete.setVisibility(View.GONE);
            cancel.setVisibility(View.VISIBLE);
            deleteAll.setVisibility(View.VISIBLE);
        } else {
            delete.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.GONE);
            deleteAll.setVisibility(View.GONE);
        }
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE: forces fragments to be recreated on notifyDataSetChanged
            return -2;
        }

        @Override
        public Fragment getItem(int position) {
            // Only positions 0 and 1 are built, matching getCount; any other position leaves this
            // null.
            Fragment fragment = null;
            Bundle bundle = new Bundle();
            // "type" is "record" for both tabs, and the tab is told apart by the "isPicture" flag
            // set below.
            bundle.putString("type", "record");
            bundle.putString("serialNumber", serialNumber);
            bundle.putBoolean("iscamera", iscamera);
            bundle.putBoolean("isbox", isbox);
            bundle.putBoolean("isvbox", isvbox);
            bundle.putString("boxserialNumber", boxserialNumber);
            switch (position) {
                case 0:
                    localFileFragment = new LocalFileFragment();
                    bundle.putBoolean("isPicture", false);
                    localFileFragment.setArguments(bundle);
                    fragment = localFileFragment;
                    break;
                case 1:
                    localFileFragment = new LocalFileFragment();
                    bundle.putBoolean("isPicture", true);
                    localFileFragment.setArguments(bundle);
                    fragment = localFileFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tab.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // The title is looked up by resource name from the tab array.
            return MResource.getStringValueByName(mApp, tab[position]);
        }
    }

    @Override
    public void positive(int id) {
        switch (id) {
            case DIALOG_DELETE_VIDEO:
                // Asks the fragments to delete the selected files, then hides the delete controls.
                EventBus.getDefault().post(new SubEvent(), "sure_deletelocalfile");
                isDelete = false;
                changeDelete(isDelete);

            default:
                break;
        }
    }

    @Override
    public void negative(int id) {
        // Posted for any dialog id, and it also leaves delete mode.
        EventBus.getDefault().post(new SubEvent(), "sure_cancle_delete");
        isDelete = false;
        changeDelete(isDelete);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
