/*
 * A date picker screen that shows a scrolling list of month calendars starting at the current
 * month and returns the chosen day as a yyyy-M-d string. The caller may pass a center time in
 * milliseconds. setData turns that time into the selected day, builds one CalendarMode per month
 * and scrolls to the month that holds the day. Each row's CalendarView reports taps through
 * OnCalendarItemClick, which moves the highlight by clearing the row at mHistoryPostion and
 * marking the tapped row. The confirm button puts mCurrentDayTime into the result intent and
 * finishes.
 */
package com.brarorio.brarorio.date;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.base.BaseActivity;
import com.brarorio.brarorio.common.UISwitcher;
import com.brarorio.widget.TitleBarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CalendarActivity extends BaseActivity {
    public static final String EXTRAS_KEY_SELECT_TIME = "select_time";
    public static final String EXTRAS_KEY_CALENDAR = "calendar_time";
    public static final int EXTRAS_KEY_REQUEST_CODE = 101;
    private ListView mListView;
    private CalendarAdapter mAdapter;
    private List<CalendarMode> mData;
    /**
     * Month and day have no leading zero; both the selected date and today's date go through this
     * one format, so their split parts compare equal as strings.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");

    private String mCurrentDayTime;

    /**
     * Index in mData of the row that currently shows the selected day; OnCalendarItemClick clears
     * this row before it marks a new one.
     */
    private int mHistoryPostion;
    /**
     * Selected time in milliseconds; zero or negative means none was passed, and setData replaces
     * it with the current time.
     */
    private long mCalendarCenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_layout);
        Bundle data = getIntent().getExtras();
        if (data != null) {
            // Bundle.getLong returns 0 when the key is missing, which setData treats as today.
            mCalendarCenter = data.getLong(EXTRAS_KEY_CALENDAR);
        }

        initTitleBar();
        initView();
    }

    private void initTitleBar() {
        TitleBarView lTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        lTitleBarView.setTitle("选择日期");
        lTitleBarView.setLeftBtnTitle("");
        Drawable drawable = getResources().getDrawable(R.drawable.ic_back_title);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        lTitleBarView.setLeftBtnDrawable(drawable, null, null, null);
        lTitleBarView.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UISwitcher.goBack(CalendarActivity.this.mActivity);
            }
        });

        lTitleBarView.setRightBtnTitle("确定");
        lTitleBarView.setRightBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // mCurrentDayTime holds either the starting center day or the last tapped date
                // string.
                intent.putExtra(EXTRAS_KEY_SELECT_TIME, mCurrentDayTime);
                setResult(EXTRAS_KEY_REQUEST_CODE, intent);
                finish();
            }
        });
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.date_list);
        mAdapter = new CalendarAdapter();
        mListView.setAdapter(mAdapter);
        setData();
    }

    private void setData() {
        // The list is reused and cleared, so calling setData again rebuilds the rows rather than
        // appending to them.
        if (mData == null)
            mData = new ArrayList<CalendarMode>();
        else
            mData.clear();

        if (mCalendarCenter <= 0) {
            mCalendarCenter = System.currentTimeMillis();
        }
        Date date = new Date(mCalendarCenter);
        mCurrentDayTime = sdf.format(date);
        // Parts are year, month and day; only the first two are compared below, so rows match by
        // month, not by day.
        String[] lZdDate = mCurrentDayTime.split("-");

        long lToDayTime = System.currentTimeMillis();
        String lToDayTimeDes = sdf.format(lToDayTime);
        String[] lCurrentDate = lToDayTimeDes.split("-");
        String[] afterTime = CalendarUntil.createAfterHalfYearTimeArray(lToDayTimeDes, 24);
        CalendarMode lmode1 = new CalendarMode();
        int lSelectionPostion = 0;
        // Row 0 is today's month; it carries the selected time and the highlight only when the
        // selected day falls in this month, otherwise it carries today's time with no highlight.
        if (lZdDate[0].equals(lCurrentDate[0]) && lZdDate[1].equals(lCurrentDate[1])) {
            lmode1.setShowMode(true);
            lmode1.setmTime(mCalendarCenter);
        } else {
            lmode1.setShowMode(false);
            lmode1.setmTime(lToDayTime);
        }
        lmode1.setmTodayType(CalendarUntil.compareTime(CalendarUntil.transformTime(sdf, lToDayTime)));
        mData.add(lmode1);
        // Rows 1 onward follow afterTime; a match at index i selects row i + 1 because row 0 is
        // taken by today's month, so a match at afterTime[2] scrolls to row 3, and with no match
        // the selection stays at row 0.
        for (int i = 0; i < afterTime.length; i++) {
            CalendarMode lmode = new CalendarMode();
            lmode.setmTodayType(CalendarUntil.compareTime(afterTime[i]));
            String[] lAfterDate = afterTime[i].split("-");
            if (lZdDate[0].equals(lAfterDate[0]) && lZdDate[1].equals(lAfterDate[1])) {
                lmode.setShowMode(true);
                lSelectionPostion = i + 1;
                lmode.setmTime(CalendarUntil.transformTimestamp(sdf, mCurrentDayTime));
            } else {
                lmode.setShowMode(false);
                lmode.setmTime(CalendarUntil.transformTimestamp(sdf, afterTime[i]));
            }
            mData.add(lmode);
        }
        mListView.setSelection(lSelectionPostion);
        // Setting the history index along with the scroll position lets the first tap clear the
        // row that was highlighted at startup.
        mHistoryPostion = lSelectionPostion;
        mAdapter.notifyDataSetChanged();

    }

    class CalendarAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public Object getItem(int postion) {
            return mData == null ? null : mData.get(postion);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHold holder = null;
            // A recycled view with no holder tag is inflated anew rather than cast.
            if (view == null || view.getTag() == null) {
                view = View.inflate(mContext, R.layout.calendar_layout_item, null);
                holder = new ViewHold();
                holder.mCalendarView = (CalendarView) view.findViewById(R.id.calendar);
                view.setTag(holder);
            } else {
                holder = (ViewHold) view.getTag();
            }
            CalendarMode lData = (CalendarMode) getItem(position);
            if (lData != null) {
                // A new listener is built on each bind so that it carries this row's current
                // position.
                holder.mCalendarView.showDate(lData.getmTime(), lData.getmTodayType(), new OnCalendarItemClick(position), lData.isShowMode());
            }
            return view;
        }

        class ViewHold {
            CalendarView mCalendarView;
        }

    }

    class OnCalendarItemClick implements CalendarView.ClaendarItemClick {
        private int mPosition;

        public OnCalendarItemClick(int postion) {
            mPosition = postion;
        }

        @Override
        public void ClaendarItemClick(String date) {
            mCurrentDayTime = date;
            // The previous row is cleared before the new one is set, so a tap inside the month
            // that is already highlighted still ends with that row marked.
            CalendarMode lDataIndex = (CalendarMode) mAdapter.getItem(mHistoryPostion);
            lDataIndex.setShowMode(false);
            lDataIndex = (CalendarMode) mAdapter.getItem(mPosition);
            lDataIndex.setShowMode(true);
            // The row's time moves to the tapped day, so the next getView passes that day to
            // showDate.
            lDataIndex.setmTime(CalendarUntil.transformTimestamp(sdf, mCurrentDayTime));
            mHistoryPostion = mPosition;
            mAdapter.notifyDataSetChanged();
        }
    }

}
