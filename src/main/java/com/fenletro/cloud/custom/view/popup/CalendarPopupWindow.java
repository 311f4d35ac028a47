package com.fenletro.cloud.custom.view.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenletro.util.MResource;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * A month calendar for picking the day whose records to list. Days that have records are green,
 * the day being shown is blue; the arrows change the month. A tap on a day tells the listener
 * the start of that day (local time, ms); the listener closes the calendar.
 */
public class CalendarPopupWindow extends PopupWindow implements View.OnClickListener {

    public interface OnCalendarSettingsClickListener {
        void onDateClick(long dateTime);
    }

    public boolean mShowing;

    private final Activity mContext;
    private final Set<String> mDaysWithData = new HashSet<String>();
    private final String mSelectedDay;
    private final Calendar mMonth = Calendar.getInstance();
    private final TextView mTitle;
    private final LinearLayout mDays;
    private final View mPrev;
    private OnCalendarSettingsClickListener mListener;

    /**
     * @param datesExist the days that have records (any time within each day, ms)
     * @param start the day being shown (ms; 0 for today)
     */
    public CalendarPopupWindow(Activity context, long[] datesExist, long start) {
        super(context);
        mContext = context;
        if (datesExist != null) {
            for (long date : datesExist) {
                mDaysWithData.add(dayKey(date));
            }
        }
        long shown = start != 0 ? start : System.currentTimeMillis();
        mSelectedDay = dayKey(shown);
        mMonth.setTimeInMillis(shown);
        mMonth.set(Calendar.DAY_OF_MONTH, 1);
        mMonth.set(Calendar.HOUR_OF_DAY, 0);
        mMonth.set(Calendar.MINUTE, 0);
        mMonth.set(Calendar.SECOND, 0);
        mMonth.set(Calendar.MILLISECOND, 0);

        View view = View.inflate(context, MResource.getLayoutIdByName(context, "popup_calendar"), null);
        mTitle = (TextView) view.findViewById(MResource.getViewIdByName(context, "calendar_title"));
        mDays = (LinearLayout) view.findViewById(MResource.getViewIdByName(context, "calendar_days"));
        mPrev = view.findViewById(MResource.getViewIdByName(context, "calendar_prev"));
        mPrev.setOnClickListener(this);
        view.findViewById(MResource.getViewIdByName(context, "calendar_next")).setOnClickListener(this);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                mShowing = false;
            }
        });
        showMonth();
    }

    public void setOnCalendarSettingsClickListener(OnCalendarSettingsClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        mMonth.add(Calendar.MONTH, v == mPrev ? -1 : 1);
        showMonth();
    }

    private void showMonth() {
        mTitle.setText(new SimpleDateFormat("yyyy/MM", Locale.getDefault()).format(mMonth.getTime()));
        mDays.removeAllViews();
        String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        LinearLayout row = addRow();
        for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
            addCell(row, weekdays[i], Color.GRAY, Color.TRANSPARENT, 0);
        }
        int blanks = mMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int daysInMonth = mMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        row = addRow();
        for (int i = 0; i < blanks; i++) {
            addCell(row, "", Color.BLACK, Color.TRANSPARENT, 0);
        }
        Calendar day = (Calendar) mMonth.clone();
        for (int d = 1; d <= daysInMonth; d++) {
            if (row.getChildCount() == 7) {
                row = addRow();
            }
            day.set(Calendar.DAY_OF_MONTH, d);
            String key = dayKey(day.getTimeInMillis());
            int background = key.equals(mSelectedDay) ? 0xFF1E88E5
                    : mDaysWithData.contains(key) ? 0xFF43A047 : Color.TRANSPARENT;
            addCell(row, String.valueOf(d), background == Color.TRANSPARENT ? Color.BLACK : Color.WHITE, background,
                    day.getTimeInMillis());
        }
        while (row.getChildCount() < 7) {
            addCell(row, "", Color.BLACK, Color.TRANSPARENT, 0);
        }
    }

    private LinearLayout addRow() {
        LinearLayout row = new LinearLayout(mContext);
        mDays.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    /** A cell of the grid; dayStart 0 is a cell that can't be picked. */
    private void addCell(LinearLayout row, String text, int textColor, int background, final long dayStart) {
        TextView cell = new TextView(mContext);
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        cell.setTextColor(textColor);
        cell.setBackgroundColor(background);
        int padding = (int) (8 * mContext.getResources().getDisplayMetrics().density);
        cell.setPadding(0, padding, 0, padding);
        if (dayStart != 0) {
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onDateClick(dayStart);
                    }
                }
            });
        }
        row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    private static String dayKey(long time) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(time);
    }
}
