/*
 * One row of the calendar list: the time in milliseconds that is passed to CalendarView.showDate,
 * the today type from CalendarUntil.compareTime, and whether this row shows the selected day.
 */
package com.brarorio.brarorio.date;

public class CalendarMode {
    private long mTime;
    private int mTodayType;
    private boolean isShowMode;

    public boolean isShowMode() {
        return isShowMode;
    }

    public void setShowMode(boolean showMode) {
        isShowMode = showMode;
    }

    public int getmTodayType() {
        return mTodayType;
    }

    public void setmTodayType(int mTodayType) {
        this.mTodayType = mTodayType;
    }

    public long getmTime() {
        return mTime;
    }

    public void setmTime(long time) {
        this.mTime = time;
    }
}
