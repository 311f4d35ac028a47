/*
 * Fills a grid with the devices attached to one box, and each cell shows the nickname or serial,
 * an online dot and a snapshot. On every bind, the snapshot first comes from a cached PNG file if
 * one exists, and then a fresh picture is requested from the local or cloud agent. The agent
 * returns results to mAgentPicloadHandler, which finds the target cell by the token stored as its
 * ImageView tag. The cell width is measured from the first grid child and the image height follows
 * it. The caller's serial list is appended to and cleared here.
 */
package com.fenletro.cloud.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.McldCallGetPic;
import com.fenletro.cloud.bean.mcld.mcld_cls_ipcs;
import com.fenletro.cloud.bean.mcld.mcld_ctx_pic_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_pic_get;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.util.MResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class BoxInfoAdapter extends BaseAdapter {

    Context mContext;
    mcld_cls_ipcs[] cls_ipcs;
    /**
     * The no-arg Handler binds to the looper of the constructing thread, so constructing the
     * adapter on the UI thread keeps the ImageView updates below on that thread.
     */
    Handler mAgentPicloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.obj != null) {
                mcld_ret_pic_get ret_pic_get = (mcld_ret_pic_get) msg.obj;
                // The lookup is by token across the whole grid, and it returns null when no
                // visible cell still carries that token, in which case the result is dropped.
                ImageView mImageView = (ImageView) mGridView.findViewWithTag(ret_pic_get.token);

                if (ret_pic_get.img != null) {
                    if (mImageView != null) {
                        mImageView.setImageBitmap(ret_pic_get.img);
                        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                }
            }
        }
    };
    private LayoutInflater layoutInflater;
    /**
     * 0 means not yet measured, and while it stays 0 getView keeps the inflated layout params.
     */
    private int mColumnWidth = 0;
    private int mImageHeight = 0;
    private String mFolderName;
    /**
     * The external-storage cache folder, from which getImgFromCache reads "<token>.PNG".
     */
    private String mStoragePath;
    private Boolean mStyleLux = false;
    private Boolean mStyleVimtag = false;
    private GridView mGridView;
    private McldApp mApp;
    /**
     * Chooses the box's local agent instead of the shared cloud agent for picture requests.
     */
    private Boolean isLocalDevOperation = false;
    /**
     * The caller's own list, which getView appends to and refreshBoxinfo clears.
     */
    private List<String> msnList;

    String sn_box;

    public BoxInfoAdapter(Context context, mcld_cls_ipcs[] cls_ipcs, McldApp mApp, String sn_box, GridView gridview, Boolean mIsLocal, List<String> list) {
        layoutInflater = LayoutInflater.from(context);
        mContext = context;
        mGridView = gridview;
        this.sn_box = sn_box;
        this.cls_ipcs = cls_ipcs;
        msnList = list;
        this.mApp = mApp;
        this.isLocalDevOperation = mIsLocal;

        // Vimtag style applies only when the string resource reads "true", and its default is
        // "false".
        if (MResource.getStringValueByName(context, "mcs_style_vimtag", "false").equals("true"))
            mStyleVimtag = true;

        mFolderName = mApp.CACHE_PATH;
        mStoragePath = Environment.getExternalStorageDirectory().getPath() + File.separator + mFolderName;
    }

    public void refreshBoxinfo(mcld_cls_ipcs[] cls_ipcs) {
        // Drops pending picture jobs and the serial list before swapping in the new device array.
        McldCallGetPic.clearThreadPool();
        msnList.clear();
        this.cls_ipcs = cls_ipcs;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null array shows an empty grid.
        return cls_ipcs == null ? 0 : cls_ipcs.length;
    }

    @Override
    public Object getItem(int position) {
        return cls_ipcs == null ? null : cls_ipcs[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {
        public ImageView mImageViewSnap;
        public ImageView mImageViewStatus;
        public TextView mTextViewNick;
        public RelativeLayout relativeLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final mcld_cls_ipcs cls_ipc = cls_ipcs[position];
        if (cls_ipc != null) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(MResource.getLayoutIdByName(mContext, "gridview_item_dev_vt"), null);
                viewHolder = new ViewHolder();
                viewHolder.mImageViewSnap = (ImageView) convertView.findViewById(MResource.getViewIdByName(mContext, "imageview_snap"));
                viewHolder.mImageViewStatus = (ImageView) convertView.findViewById(MResource.getViewIdByName(mContext, "imageview_status"));
                viewHolder.mTextViewNick = (TextView) convertView.findViewById(MResource.getViewIdByName(mContext, "textview_info"));
                viewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(MResource.getViewIdByName(mContext, "relativeLayout"));
                viewHolder.relativeLayout.setVisibility(View.VISIBLE);
                convertView.setTag(viewHolder);

                // Added once per newly inflated cell, and it fires on every layout pass of that
                // cell.
                ViewTreeObserver vto = convertView.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (mGridView.getChildCount() > 0) {
                            View iConvertView = mGridView.getChildAt(0);
                            int iNewColumnWidth = iConvertView.getWidth();
                            // A width of 0 means the child has not been laid out yet.
                            if (iNewColumnWidth == 0)
                                return;

                            if (iNewColumnWidth != mColumnWidth) {
                                mColumnWidth = iNewColumnWidth;
                                // Integer math gives a 16:10 image, for example a width of 320
                                // gives a height of 320*10/16 = 200.
                                mImageHeight = mColumnWidth * 10 / 16;

                                // Rebinding applies the new params, and because this only runs
                                // when the width changes, the rebind's own layout pass does not
                                // loop.
                                BoxInfoAdapter.this.notifyDataSetChanged();
                            }
                        }
                    }
                });
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (mColumnWidth != 0) {
                viewHolder.mImageViewSnap.setLayoutParams(new RelativeLayout.LayoutParams(mColumnWidth, mImageHeight));
            }

            // A null or empty nickname falls back to the serial.
            if (cls_ipc.nick != null && !"".equals(cls_ipc.nick)) {
                viewHolder.mTextViewNick.setText(cls_ipc.nick);
            } else {
                viewHolder.mTextViewNick.setText(cls_ipc.sn);
            }
            // Only online == 1 is green, and every other value shows red.
            if (cls_ipc.online == 1) {
                viewHolder.mImageViewStatus.setImageResource(MResource.getDrawableIdByName(mContext, "status_green"));
            } else {
                viewHolder.mImageViewStatus.setImageResource(MResource.getDrawableIdByName(mContext, "status_red"));
            }
            viewHolder.mImageViewStatus.setVisibility(View.VISIBLE);

            // Builds the token from the cell serial, for example "A1_p3_2147483647_2147483647",
            // which is both the ImageView tag and the cache file name.
            String mThumbToken = cls_ipc.sn + "_p3_" + Integer.MAX_VALUE + "_" + Integer.MAX_VALUE;
            // The tag is set before any request so the handler can match this cell, and a recycled
            // cell is retagged here so older results for it find no view.
            viewHolder.mImageViewSnap.setTag(mThumbToken);
            Bitmap bitmapSnap = getImgFromCache(mThumbToken);
            if (bitmapSnap != null) {
                viewHolder.mImageViewSnap.setImageBitmap(bitmapSnap);
                viewHolder.mImageViewSnap.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                if (mStyleVimtag) {
                    viewHolder.mImageViewSnap.setImageResource(MResource.getDrawableIdByName(mContext, "vt_cell_bg"));
                    viewHolder.mImageViewSnap.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                } else {
                    viewHolder.mImageViewSnap.setImageResource(MResource.getDrawableIdByName(mContext, "camera_logo"));
                    viewHolder.mImageViewSnap.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }

            // The request is sent on every bind, even after a cache hit, with isRefresh set.
            mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();
            // The request is addressed to the box serial, and the cell is identified only by the
            // token.
            ctx_pic_get.sn = sn_box;
            ctx_pic_get.handler = mAgentPicloadHandler;
            ctx_pic_get.token = mThumbToken;
            ctx_pic_get.flag = 1;
            ctx_pic_get.isRefresh = true;
            if (isLocalDevOperation) {
                // In local mode the request goes through the box's local agent, whose mSrv becomes
                // localDevIp.
                mcld_agent mAgent = mApp.getLocalAgent(sn_box);
                ctx_pic_get.localDevIp = mAgent.mSrv;
                mAgent.pic_get(ctx_pic_get, mApp.CACHE_PATH);
            } else {
                mApp.mAgent.pic_get(ctx_pic_get, mApp.CACHE_PATH);
            }

            // Adds the serial only when it is not already listed, so the list holds no duplicates.
            int i = 0;
            for (; i < msnList.size(); i++) {
                if (msnList.get(i).equals(cls_ipc.sn))
                    return convertView;
            }
            msnList.add(cls_ipc.sn);
            return convertView;
        } else {
            return null;
        }
    }

    /**
     * Returns null when the file is missing or empty or decoding fails, and the stream is closed
     * in finally in every case.
     */
    private Bitmap getImgFromCache(String fileName) {
        Bitmap bmp = null;
        File file = new File(mStoragePath + File.separator + fileName + ".PNG");
        if (file.exists() && file.length() > 0) {
            FileInputStream in = null;
            try {
                bmp = BitmapFactory.decodeStream(in = new FileInputStream(file));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return bmp;
    }
}
