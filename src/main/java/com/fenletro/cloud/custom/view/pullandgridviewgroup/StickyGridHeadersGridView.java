package com.fenletro.cloud.custom.view.pullandgridviewgroup;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A GridView that shows the groups of a StickyGridHeadersSimpleAdapter under full-width headers.
 * Each header takes a whole row (numColumns cells) and each group's last row is padded, so grid
 * positions count those cells too; item clicks and long clicks report the adapter's own position. When headers
 * are sticky, the header of the top group stays drawn at the top while its group scrolls.
 */
public class StickyGridHeadersGridView extends GridView implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private static final int ITEM = 0;
	private static final int HEADER = 1;
	private static final int FILLER = 2;

	private boolean mAreHeadersSticky = true;
	private Wrapper mWrapper;
	private OnItemClickListener mOnItemClickListener;
	private OnItemLongClickListener mOnItemLongClickListener;
	private View mStickyHeader;
	/** The requested number of columns (set from the layout while GridView is built). */
	private int mColumns;

	public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClipChildren(false);
		super.setOnItemClickListener(this);
		super.setOnItemLongClickListener(this);
	}

	public void setAreHeadersSticky(boolean useStickyHeaders) {
		mAreHeadersSticky = useStickyHeaders;
		invalidate();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mStickyHeader = null;
		if (mWrapper != null) {
			mWrapper.inner.unregisterDataSetObserver(mWrapper.mObserver);
		}
		if (adapter instanceof StickyGridHeadersSimpleAdapter) {
			mWrapper = new Wrapper((StickyGridHeadersSimpleAdapter) adapter);
			super.setAdapter(mWrapper);
		} else {
			mWrapper = null;
			super.setAdapter(adapter);
		}
	}

	@Override
	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mOnItemClickListener == null) {
			return;
		}
		if (mWrapper == null) {
			mOnItemClickListener.onItemClick(parent, view, position, id);
		} else if (mWrapper.kinds[position] == ITEM) {
			mOnItemClickListener.onItemClick(parent, view, mWrapper.index[position], id);
		}
	}

	@Override
	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		mOnItemLongClickListener = listener;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (mOnItemLongClickListener == null || mWrapper != null && mWrapper.kinds[position] != ITEM) {
			return false;
		}
		return mOnItemLongClickListener.onItemLongClick(parent, view, mWrapper == null ? position : mWrapper.index[position], id);
	}

	@Override
	public void setNumColumns(int numColumns) {
		super.setNumColumns(numColumns);
		mColumns = numColumns;
		if (mWrapper != null) {
			mWrapper.build();
			mWrapper.notifyDataSetChanged();
		}
	}

	private int columns() {
		return mColumns > 0 ? mColumns : 1;
	}

	private int headerWidth(int measureSpec) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		return width > 0 ? width : MeasureSpec.getSize(measureSpec) * columns();
	}

	private void measureHeader(View header, int width) {
		ViewGroup.LayoutParams lp = header.getLayoutParams();
		int heightSpec = lp != null && lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		header.layout(0, 0, width, header.getMeasuredHeight());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!mAreHeadersSticky || mWrapper == null || getChildCount() == 0) {
			return;
		}
		int first = getFirstVisiblePosition();
		if (first >= mWrapper.kinds.length) {
			return;
		}
		int headerPosition = mWrapper.groupHeader[first];
		int top = getPaddingTop();
		if (first == headerPosition && getChildAt(0).getTop() >= top) {
			return;
		}
		mStickyHeader = mWrapper.inner.getHeaderView(mWrapper.index[headerPosition], mStickyHeader, this);
		if (mStickyHeader == null) {
			return;
		}
		measureHeader(mStickyHeader, getWidth() - getPaddingLeft() - getPaddingRight());
		int height = mStickyHeader.getMeasuredHeight();
		// The next group's header pushes the sticky one up as it arrives.
		for (int i = 0; i < getChildCount(); i++) {
			int position = first + i;
			if (position != headerPosition && mWrapper.kinds[position] == HEADER) {
				top = Math.min(top, getChildAt(i).getTop() - height);
				break;
			}
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), top);
		mStickyHeader.draw(canvas);
		canvas.restore();
	}

	/** A header row cell: column wide, but draws the header across the whole grid. */
	private class HeaderCell extends FrameLayout {
		HeaderCell(Context context) {
			super(context);
			setClipChildren(false);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			View header = getChildAt(0);
			measureHeader(header, headerWidth(widthMeasureSpec));
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			View header = getChildAt(0);
			header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
		}
	}

	/** An empty cell as high as the cell before it in its row. */
	private static class Filler extends View {
		View target;

		Filler(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), target != null ? target.getMeasuredHeight() : 0);
		}
	}

	/** Lays the adapter's items out in rows: a header row per group, then its items, padded. */
	private class Wrapper extends BaseAdapter {
		final StickyGridHeadersSimpleAdapter inner;
		int[] kinds = new int[0];
		/** The adapter position of an item, or of the group's first item for a header. */
		int[] index = new int[0];
		/** The grid position of the header of the group that a cell belongs to. */
		int[] groupHeader = new int[0];
		private View mLastView;
		DataSetObserver mObserver;

		Wrapper(StickyGridHeadersSimpleAdapter inner) {
			this.inner = inner;
			inner.registerDataSetObserver(mObserver = new DataSetObserver() {
				@Override
				public void onChanged() {
					build();
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					build();
					notifyDataSetInvalidated();
				}
			});
			build();
		}

		void build() {
			int cols = columns();
			int count = inner.getCount();
			int size = 0;
			for (int i = 0; i < count; ) {
				long id = inner.getHeaderId(i);
				int start = i;
				while (i < count && inner.getHeaderId(i) == id) {
					i++;
				}
				size += cols + (i - start + cols - 1) / cols * cols;
			}
			kinds = new int[size];
			index = new int[size];
			groupHeader = new int[size];
			int p = 0;
			for (int i = 0; i < count; ) {
				long id = inner.getHeaderId(i);
				int header = p;
				int end = p + cols;
				for (; p < end; p++) {
					kinds[p] = p == header ? HEADER : FILLER;
					index[p] = i;
					groupHeader[p] = header;
				}
				while (i < count && inner.getHeaderId(i) == id) {
					kinds[p] = ITEM;
					index[p] = i;
					groupHeader[p++] = header;
					i++;
				}
				while ((p - header) % cols != 0) {
					kinds[p] = FILLER;
					index[p] = -1;
					groupHeader[p++] = header;
				}
			}
		}

		@Override
		public int getCount() {
			return kinds.length;
		}

		@Override
		public Object getItem(int position) {
			return kinds[position] == ITEM ? inner.getItem(index[position]) : null;
		}

		@Override
		public long getItemId(int position) {
			return kinds[position] == ITEM ? inner.getItemId(index[position]) : -1;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return kinds[position] == ITEM && inner.isEnabled(index[position]);
		}

		@Override
		public int getViewTypeCount() {
			return inner.getViewTypeCount() + 2;
		}

		@Override
		public int getItemViewType(int position) {
			if (kinds[position] == ITEM) {
				return inner.getItemViewType(index[position]);
			}
			return inner.getViewTypeCount() + kinds[position] - 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (kinds[position] == ITEM) {
				view = inner.getView(index[position], convertView, parent);
			} else if (kinds[position] == HEADER) {
				HeaderCell cell = convertView instanceof HeaderCell ? (HeaderCell) convertView
						: new HeaderCell(getContext());
				View old = cell.getChildAt(0);
				View header = inner.getHeaderView(index[position], old, cell);
				if (header != old) {
					cell.removeAllViews();
					cell.addView(header);
				}
				view = cell;
			} else {
				Filler filler = convertView instanceof Filler ? (Filler) convertView : new Filler(getContext());
				filler.target = mLastView;
				view = filler;
			}
			mLastView = view;
			return view;
		}
	}
}
