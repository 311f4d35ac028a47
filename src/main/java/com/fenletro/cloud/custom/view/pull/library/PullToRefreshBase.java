package com.fenletro.cloud.custom.view.pull.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenletro.util.MResource;

/**
 * A view that puts a pull-down header above a scrolling view. Pulling the view down from its top
 * past the header height and letting go starts a refresh; the owner ends it with
 * onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final TextView mHeader;
	private final T mRefreshableView;
	private final int mTouchSlop;
	private final int mHeaderHeight;
	private OnRefreshListener mOnRefreshListener;
	private boolean mRefreshing;
	private boolean mPulling;
	private float mDownY;
	private int mPulled;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setVisibility(View.GONE);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
		// The inner view takes the attributes written on this view (columns, spacing).
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableView.setId(View.NO_ID);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/** Shows the refreshing header and calls the listener. */
	public void setRefreshing() {
		mRefreshing = true;
		showHeader(mHeaderHeight, "ptr_refreshing");
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh();
		}
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(View.GONE);
	}

	private void showHeader(int height, String textName) {
		mHeader.setText(MResource.getStringValueByName(getContext(), textName));
		mHeader.getLayoutParams().height = height;
		mHeader.setVisibility(View.VISIBLE);
		mHeader.requestLayout();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (ev.getY() - mDownY > mTouchSlop && !mRefreshableView.canScrollVertically(-1)) {
				mPulling = true;
			}
			break;
		default:
			break;
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			return !mRefreshableView.canScrollVertically(-1);
		case MotionEvent.ACTION_MOVE:
			mPulled = (int) Math.max(0, (ev.getY() - mDownY) / 2);
			showHeader(mPulled, mPulled >= mHeaderHeight ? "ptr_release_to_refresh" : "ptr_pull_to_refresh");
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPulling = false;
			if (mPulled >= mHeaderHeight) {
				setRefreshing();
			} else {
				mHeader.setVisibility(View.GONE);
			}
			mPulled = 0;
			return true;
		default:
			return false;
		}
	}
}
