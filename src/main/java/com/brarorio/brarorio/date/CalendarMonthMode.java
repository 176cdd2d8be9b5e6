/*
 * Plain holder for one day: a selected flag, a flag for falling before today and two strings, each
 * read and written through its own getter and setter with no checks or conversion.
 */
package com.brarorio.brarorio.date;

public class CalendarMonthMode {
    private boolean mSelected;
    private boolean mBeforeToday;
    private String mDayDes;

    private String mRealyDayTime;

    public boolean ismSelected() {
        return mSelected;
    }

    public void setmSelected(boolean mSelected) {
        this.mSelected = mSelected;
    }

    public boolean ismBeforeToday() {
        return mBeforeToday;
    }

    public void setmBeforeToday(boolean mBeforeToday) {
        this.mBeforeToday = mBeforeToday;
    }

    public String getmDayDes() {
        return mDayDes;
    }

    public void setmDayDes(String mDayDes) {
        this.mDayDes = mDayDes;
    }

    public String getmRealyDayTime() {
        return mRealyDayTime;
    }

    public void setmRealyDayTime(String mRealyDayTime) {
        this.mRealyDayTime = mRealyDayTime;
    }
}
