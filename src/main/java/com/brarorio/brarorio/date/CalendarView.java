/*
 * Shows one month as a grid of day cells, with a year-and-month title above it. showDate breaks a
 * timestamp into unpadded year, month and day strings, fills a shared list with leading blank
 * cells and then one model per day, and tells the inner adapter to redraw. The adapter renders
 * each model from that list, and onItemClick reads the same list to decide whether a tap reaches
 * the listener stored by the latest showDate call. Nothing shows until showDate runs, since the
 * list starts out null.
 */
package com.brarorio.brarorio.date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarorio.brarorio.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CalendarView extends LinearLayout implements AdapterView.OnItemClickListener {
    /**
     * Month and day are not zero-padded, so splitting a formatted date on "-" gives three parts.
     * The same formatter is handed to CalendarUntil to parse the first-of-month string built in
     * showDate.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
    private TextView mDateTitle;
    private CalendarGridView mGrideView;
    private IItemAdapter mAdapter;
    /**
     * Created on the first showDate, then cleared and refilled on later calls, so the adapter
     * keeps reading the same list object; null means nothing is shown yet.
     */
    private List<CalendarMonthMode> mCalendarData;
    private Context mContext;
    /**
     * Replaced on every showDate call; while it is null, taps on valid days are dropped.
     */
    private ClaendarItemClick mCallBackItemClick;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        // Inflating with this view as the root attaches the layout's children to it, so the title
        // and grid are found through the returned view.
        View lView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
               R.layout.calendar_view_layout, this);
        mDateTitle = (TextView) lView.findViewById(R.id.current_date);
        mGrideView = (CalendarGridView) lView.findViewById(R.id.date_gride);
        mGrideView.setOnItemClickListener(this);
        mAdapter= new IItemAdapter();
        mGrideView.setAdapter(mAdapter);
    }

    /**
     * Rebuilds the month that contains time. currentMonthType sets the past-day flag: 1 marks
     * every day, 2 compares each day with today's day of month, 3 marks none, and any other value
     * leaves the model's own default. When show is true, the day of time is selected, which
     * highlights it and makes it ignore taps.
     */
    public void showDate(long time, final int currentMonthType, ClaendarItemClick itemClick,boolean show) {
        mCallBackItemClick = itemClick;
        Date date = new Date(time);
        String mSysDate = sdf.format(date);
        String mSys_year = mSysDate.split("-")[0];
        String mSys_month = mSysDate.split("-")[1];
        String mSys_day = mSysDate.split("-")[2];

        mDateTitle.setText(mSys_year + "年" + mSys_month + "月");
        // One day model is created for each day from 1 up to this count.
        int lCountMonth = CalendarUntil.MonthCountNumber(mSys_year, mSys_month);
        if (mCalendarData == null) {
            mCalendarData = new ArrayList<CalendarMonthMode>();
        } else {
            mCalendarData.clear();
        }
        String lMonthFirstDay = mSys_year + "-" + mSys_month + "-1";
        // The index CalendarUntil gives for the first day sets the leading blanks: index 1 gives
        // 6, and any other index gives index minus 2, so index 4 gives 2 blanks; a result below
        // zero adds none.
        int lWeekIndex = CalendarUntil.getWeekIndexFristDay(sdf, lMonthFirstDay);
        int lCount = 0;
        switch (lWeekIndex) {// 显示几个空格
        case 1:
            lCount = 7 - 1;// 显示6个空格
            break;
        default:
            lCount = lWeekIndex - 2;// 去除周日,从周一开始为第一个显示格,然后再减一个不空
            break;
        }
        for (int i = 0; i < lCount; i++) {
            CalendarMonthMode lTemp = new CalendarMonthMode();
            // An empty description is what onItemClick uses to treat a cell as a blank.
            lTemp.setmDayDes("");
            mCalendarData.add(lTemp);
        }

        for (int i = 0; i < lCountMonth; i++) {
            CalendarMonthMode lTemp = new CalendarMonthMode();
            // This string is what the listener receives, built without padding, so day 5 of month
            // 3 ends in "-3-5".
            lTemp.setmRealyDayTime(mSys_year + "-" + mSys_month + "-" + String.valueOf(i + 1));
            String lDayDes = CalendarUntil.getHoliday(mSys_year, mSys_month, String.valueOf(i + 1));
            lTemp.setmDayDes(lDayDes);
            if (show) {
                if (Integer.parseInt(mSys_day) == i + 1) {
                    lTemp.setmSelected(true);
                } else {
                    lTemp.setmSelected(false);
                }
            } else {
                lTemp.setmSelected(false);
            }
            switch (currentMonthType) {
            case 1:// 以前月份
                lTemp.setmBeforeToday(true);
                break;
            case 2:// 当前月份
                // compareToday looks only at the day of month, so this case relies on the caller
                // passing 2 only for the month that contains today.
                if (compareToday(i + 1)) {// 早于今天
                    lTemp.setmBeforeToday(true);
                } else {
                    lTemp.setmBeforeToday(false);
                }
                break;
            case 3:// 以后月份
                lTemp.setmBeforeToday(false);
                break;
            default:
                break;
            }
            mCalendarData.add(lTemp);
        }
        // The adapter reads mCalendarData directly, so it must be told after the list is refilled.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Takes today's day of month from the system clock and returns true when it is greater than
     * the given day; on the 10th, day 9 gives true and day 10 gives false.
     */
    private boolean compareToday(int today) {// 早于今天返回true,否则返回false
        long lTodayTime = System.currentTimeMillis();
        Date date = new Date(lTodayTime);
        String lRealDay=sdf.format(date);
        String lRealDayStr= lRealDay.split("-")[2];
        return Integer.parseInt(lRealDayStr)>today?true:false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Blanks, the selected day and days before today are ignored; any other cell sends its
        // stored date string to the listener, if one is set.
        CalendarMonthMode lData = (CalendarMonthMode) mAdapter.getItem(position);
        if (lData.getmDayDes() == null || lData.getmDayDes().trim().length() < 1) {
            return;
        } else {
            if (lData.ismSelected()) {
                return;
            } else if (lData.ismBeforeToday()) {
                return;
            } else {
                if (mCallBackItemClick != null) {
                    mCallBackItemClick.ClaendarItemClick(lData.getmRealyDayTime());
                }
            }

        }
    }

    interface ClaendarItemClick { // 回调类
        public void ClaendarItemClick(String dayTime);
    }

    /**
     * Reads the enclosing view's list on every call and holds no data of its own.
     */
    private class IItemAdapter extends BaseAdapter {
        public int getCount() {
            return (mCalendarData == null ? 0 : mCalendarData.size());
        }
        public Object getItem(int position) {
            return (mCalendarData == null ? null : mCalendarData.get(position));
        }
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHold holder;
            // A view without a holder tag is inflated anew; otherwise the recycled view's holder
            // is reused, so each view state set below must be set on every path, or values from an
            // earlier cell stay.
            if (convertView == null || convertView.getTag() == null) {
                convertView = View.inflate(mContext, com.brarorio.brarorio.R.layout.calendar_view_layout_item, null);
                holder = new ViewHold();
                holder.mViewLayout = (LinearLayout) convertView.findViewById(R.id.item_calendar);
                holder.mCalendarDayName = (TextView) convertView.findViewById(R.id.calendar_day_name);
                holder.mCalendarDayDes = (TextView) convertView.findViewById(R.id.calendar_day_des);
                holder.mLineView=convertView.findViewById(R.id.line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHold) convertView.getTag();
            }
            CalendarMonthMode lData = (CalendarMonthMode) getItem(position);
            if (lData != null) {
                holder.mCalendarDayName.setText(lData.getmDayDes());
                // A selected cell gets a colored background, white text and a visible label; other
                // cells hide the label and use gray text if before today, dark text otherwise.
                if (lData.ismSelected()) {
                    holder.mViewLayout.setBackgroundColor(mContext.getResources().getColor(R.color.main_hl_r));
                    holder.mCalendarDayName.setTextColor(mContext.getResources().getColor(R.color.white));
                    holder.mCalendarDayDes.setTextColor(mContext.getResources().getColor(R.color.white));
                    holder.mCalendarDayDes.setText("预约");
                    holder.mCalendarDayDes.setVisibility(View.VISIBLE);
                } else {
                    holder.mCalendarDayDes.setVisibility(View.INVISIBLE);
                    holder.mViewLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                    if (lData.ismBeforeToday()) {
                        holder.mCalendarDayName.setTextColor(mContext.getResources().getColor(R.color.text_mid_gray));
                    }else{
                        holder.mCalendarDayName.setTextColor(mContext.getResources().getColor(R.color.deep_black));
                    }
                }
            }
            // Rows are rounded up: 31 cells give 31/7 = 4 plus 1 for the remainder, so 5 rows, and
            // positions from 28 on hide the separator of the last row; 35 cells also give 5 rows.
            int LineCount = getCount() / 7 + (getCount() % 7 == 0 ? 0 : 1);
            if (position >= (LineCount - 1) * 7) {
                holder.mLineView.setVisibility(View.GONE);
            } else {
                holder.mLineView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        /**
         * Keeps the looked-up child views in the row's tag, so recycled rows skip findViewById.
         */
        class ViewHold {
            LinearLayout mViewLayout;
            TextView mCalendarDayName;
            TextView mCalendarDayDes;
            View mLineView;
        }
    }
}
