package com.fenletro.cloud.custom.view.pullandgridviewgroup;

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
 * Wraps the one content view written inside it in the layout with a header and a footer. Pulling
 * the content down from its top calls onRefresh, pulling it up from its bottom calls onLoadMore;
 * the owner ends them with refreshFinish and loadmoreFinish (0 done, 1 failed, 2 nothing more).
 * In history mode the texts name the day that a pull loads, as placed by setIndexAndDatesExist
 * (index 0 is the newest of count days).
 */
public class PullToRefreshLayout extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	public boolean isHistory;
	private OnRefreshListener mListener;
	private TextView mHeader;
	private TextView mFooter;
	private View mContent;
	private final int mTouchSlop;
	private final int mTrigger;
	private boolean mBusy;
	/** 1 while pulling down, -1 while pulling up, 0 otherwise. */
	private int mDirection;
	private float mDownY;
	private int mPulled;
	private int mIndex;
	private int mCount;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mTrigger = (int) (60 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mContent = getChildAt(0);
		mContent.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		mHeader = newBar();
		addView(mHeader, 0);
		mFooter = newBar();
		addView(mFooter);
	}

	private TextView newBar() {
		TextView bar = new TextView(getContext());
		bar.setGravity(Gravity.CENTER);
		bar.setVisibility(View.GONE);
		bar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		return bar;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public void setIndexAndDatesExist(int index, int count) {
		mIndex = index;
		mCount = count;
	}

	public void refreshFinish(int state, Context context) {
		finish(mHeader, state, context);
	}

	public void loadmoreFinish(int state, Context context) {
		finish(mFooter, state, context);
	}

	private void finish(final TextView bar, int state, Context context) {
		bar.setText(MResource.getStringValueByName(context,
				state == 0 ? "ptr_succeed" : (state == 2 ? "ptr_nothing_more" : "ptr_failed")));
		postDelayed(new Runnable() {
			@Override
			public void run() {
				bar.setVisibility(View.GONE);
				mBusy = false;
			}
		}, 1000);
	}

	protected boolean canPullDown() {
		return !mContent.canScrollVertically(-1);
	}

	protected boolean canPullUp() {
		return !mContent.canScrollVertically(1);
	}

	private String pullText(boolean release) {
		String name;
		if (isHistory && mDirection > 0) {
			name = mIndex <= 0 ? "ptr_no_newer_day" : (release ? "ptr_release_newer_day" : "ptr_pull_newer_day");
		} else if (isHistory) {
			name = mIndex >= mCount - 1 ? "ptr_no_older_day" : (release ? "ptr_release_older_day" : "ptr_pull_older_day");
		} else if (mDirection > 0) {
			name = release ? "ptr_release_to_refresh" : "ptr_pull_to_refresh";
		} else {
			name = release ? "ptr_release_to_load" : "ptr_pull_to_load";
		}
		return MResource.getStringValueByName(getContext(), name);
	}

	private void show(TextView bar, int height, String text) {
		bar.setText(text);
		bar.getLayoutParams().height = height;
		bar.setVisibility(View.VISIBLE);
		bar.requestLayout();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mBusy || mContent == null) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDirection = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			if (dy > mTouchSlop && canPullDown()) {
				mDirection = 1;
			} else if (dy < -mTouchSlop && canPullUp()) {
				mDirection = -1;
			}
			break;
		default:
			break;
		}
		return mDirection != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mBusy || mContent == null) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			if (mDirection == 0) {
				mDirection = dy > 0 ? (canPullDown() ? 1 : 0) : (canPullUp() ? -1 : 0);
			}
			if (mDirection == 0) {
				return true;
			}
			mPulled = (int) Math.max(0, mDirection * dy / 2);
			show(mDirection > 0 ? mHeader : mFooter, mPulled, pullText(mPulled >= mTrigger));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			TextView bar = mDirection > 0 ? mHeader : mFooter;
			if (mDirection != 0 && mPulled >= mTrigger) {
				mBusy = true;
				show(bar, mTrigger, MResource.getStringValueByName(getContext(), "ptr_loading"));
				if (mListener != null) {
					if (mDirection > 0) {
						mListener.onRefresh(this);
					} else {
						mListener.onLoadMore(this);
					}
				}
			} else {
				bar.setVisibility(View.GONE);
			}
			mDirection = 0;
			mPulled = 0;
			return true;
		default:
			return false;
		}
	}
}
