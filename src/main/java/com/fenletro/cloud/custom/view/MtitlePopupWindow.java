package com.fenletro.cloud.custom.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * The title bar's drop-down menu: a list of labels; a tap closes the menu and tells the listener
 * the position tapped.
 */
public class MtitlePopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {

    public interface OnPopupWindowClickListener {
        void onPopupWindowItemClick(int position);
    }

    private final ArrayAdapter<String> mAdapter;
    private OnPopupWindowClickListener mListener;

    public MtitlePopupWindow(Context context) {
        super(context);
        mAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = new ListView(context);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
    }

    public void changeData(List<String> items) {
        mAdapter.clear();
        mAdapter.addAll(items);
    }

    public void setOnPopupWindowClickListener(OnPopupWindowClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        if (mListener != null) {
            mListener.onPopupWindowItemClick(position);
        }
    }
}
