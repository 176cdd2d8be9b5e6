/*
 * Builds a filter panel with two choices, a pricing unit and a price range, plus two toggles, and
 * hands the result out as one string. Taps on the five unit views set mSelectType, and getDay
 * turns it into a query fragment and a label; the RangeSeekBar's steps 0 to 6 go through
 * setSelectMoney into a price query, a label and a ",min,max" suffix. Highlighting only adds
 * color: setOtherTextColor first resets a whole group, then setSelectTextColor or setSelectMoney
 * colors the chosen items, so each update calls them in that order. The constructor restores a
 * saved selection from PrefsUtils, and the OK view joins the shared fields and passes them to the
 * PopWindowListener.
 */
package com.brarorio.brarorio.space;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.common.PrefsUtils;

/**
 * Inflates select_one_view into itself, so the layout's ids are looked up on this view; the
 * one-argument constructor runs init, which builds everything.
 */
public class SelectOnePopMenuView extends LinearLayout {

    /**
     * Kept for the PrefsUtils lookups and for reading color resources inside the click handlers.
     */
    private Context mContxt;
    /**
     * Divider images between the unit options; setOtherTextColor makes them all visible and getDay
     * then hides the ones beside the selected option.
     */
    private ImageView mLineOne, mLineTwo, mLineThree, mLineFour;
    private TextView mHour, mPerson, mDay, mHalfDay,mSelectOk, mUnlimited;
    /**
     * Container of the unit options, reset with style 1, which gives text color #666666.
     */
    private ViewGroup mViewGroup;
    /**
     * Range over the integer steps 0 to 6; each step is an index into the fixed price table in
     * setSelectMoney, not a price.
     */
    private RangeSeekBar<Integer> mSeekBar;
    /**
     * mNoMoney forces the range to 0..0 and mFreeTagCheckBox toggles the cashback order type; both
     * are restyled by hand and tracked by the boolean flags below, not by their checked state.
     */
    private CheckBox mNoMoney,mFreeTagCheckBox;
    //滑动控件时radio的默认显示转变状态
    private TextView mMinText, mText1, mText2,mText3,mText4,mText5,mText6;
    /**
     * Container of the price step labels, reset with style 2, which gives text color #999999.
     */
    private ViewGroup mPicViewGroup;
    private static final String TAG = SelectOnePopMenuView.class.getSimpleName();
    /**
     * Pricing unit from 1 to 5, matching the cases of getDay and setSelectTextColor; 1 is the
     * option that sets priceUnitFilter=ALL.
     */
    private int mSelectType;
    /**
     * mSelectDay and mSelectPic are query fragments and the two Text fields their display labels;
     * only getDay and setSelectMoney write them.
     */
    private String mSelectDay = "",mSelectPic = "", mSelectDayText = "", mSelectPicText ="";
    /**
     * Last range picked on the seek bar or restored from prefs; the zero-price toggle does not
     * overwrite them, so they can be restored when it is switched off.
     */
    private int mSelectMoneyMax, mSelectMoneyMin;
    /**
     * Always ",min,max" with a leading comma, so it follows the price label directly in the OK
     * string.
     */
    private String mSelectPoint;
    /**
     * Saved selection read in init; mSelectAll only decides whether a restore happens and blocks
     * the cashback switch-off, while mSelect is the string that gets parsed.
     */
    private String mSelect, mSelectAll;
    /**
     * Receives the result string; while it is null, tapping OK does nothing.
     */
    private PopWindowListener mListener;
    /**
     * isNoMany tracks whether the zero-price toggle is on; isPayment tracks the cashback toggle
     * and starts false even on the path where init sets the cashback fragment.
     */
    private boolean isNoMany = false,isPayment = false;
    /**
     * Either empty or "&orderTypes=CASHBACK", placed between the unit fragment and the price
     * fragment in the OK string.
     */
    private String mSelectPayType = "";

    public SelectOnePopMenuView(Context context) {
        super(context);
        this.mContxt = context;
        init(context);
    }

    private void init(Context context) {
        // Inflating with attachToRoot true makes the layout's views children of this LinearLayout,
        // so findView can reach them with findViewById.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.select_one_view, this, true);
        // findView has to run before anything below, since every later step uses the views it
        // assigns.
        findView();
        mViewGroup = (ViewGroup) findViewById(R.id.ll_text_root_view);
        mPicViewGroup = (ViewGroup) findViewById(R.id.ll_select_pic);
        // Created in code with bounds 0 and 6 rather than taken from the layout, then added to
        // rootview below.
        mSeekBar = new RangeSeekBar<Integer>(0, 6, mContxt);
        mSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                // Moving the max above 0 means the range is no longer zero-only, so the zero-price
                // toggle is shown as off and its flag cleared; a max of 0 leaves the toggle as it
                // is.
                if(isNoMany && maxValue > 0){
                    clearFreeCrash();
                    isNoMany = false;
                }
                // Reset every step label before setSelectMoney, which only adds highlight and
                // never removes it.
                setOtherTextColor(mPicViewGroup, 2);
                setSelectMoney(minValue, maxValue);
                // Remember the range so the zero-price toggle can fall back to it later.
                mSelectMoneyMin = minValue;
                mSelectMoneyMax = maxValue;
                mSelectPoint = ","+minValue+","+maxValue;
            }
        });
        // The seek bar goes into the rootview container from the inflated layout.
        ViewGroup layout = (ViewGroup) findViewById(R.id.rootview);
        layout.addView(mSeekBar);
        // Reset all unit options and show all dividers; mLineOne is hidden next, and getDay hides
        // more depending on the chosen type.
        setOtherTextColor(mViewGroup, 1);
        mLineOne.setVisibility(GONE);
        mSelectAll = PrefsUtils.getString(mContxt,"play_reduction_selsect");
        mSelect = PrefsUtils.getString(mContxt,"play_reduction_selsect_one");
        //设置选择状态
        if(!TextUtils.isEmpty(mSelectAll)){
            String[] lSelect = mSelect.split(",");
           String lSelectDay = lSelect[0] == null ? "" : lSelect[0];
           String lSelectPic = lSelect.length < 2 ? "" : lSelect[1];
            // Min and max are read only when all four fields exist; otherwise the full range 0..6
            // is used.
            String lSelectMinPoint = lSelect.length < 4 ? "0" : lSelect[2];
            String lSelectMaxPoint = lSelect.length < 4 ? "6" : lSelect[3];
            setOtherTextColor(mViewGroup, 1);
            // Maps the saved unit label back to a type by comparing it with the labels getDay
            // assigns for types 2 to 5; any other label gives type 1.
            if("\u65e5\u8ba1".equals(lSelectDay)){
                 mSelectType = 2;
            }else if ("\u534a\u5929\u8ba1".equals(lSelectDay)){
                mSelectType = 3;
            }else if ("\u5c0f\u65f6\u8ba1".equals(lSelectDay)){
                mSelectType = 4;
            }else if("\u4eba\u8ba1".equals(lSelectDay)){
                mSelectType = 5;
            }else{
                mSelectType = 1;
            }
            getDay(mSelectType);
            setSelectTextColor();
            // A saved price label containing the 0..0 label means the zero-price toggle was on, so
            // it is restored as on, with the range pinned to step 0 and isNoMany set.
            if(!TextUtils.isEmpty(lSelectPic) && lSelectPic.contains("0\u5143-0\u5143")){
                mNoMoney.setTextColor(Color.parseColor("#1fa462"));
                mNoMoney.setBackgroundResource(R.drawable.bg_hollow_green_transparent);
                mSeekBar.setSelectedMinValue(0);
                mSeekBar.setNormalizedMaxValue(0.0);
                setOtherTextColor(mPicViewGroup, 2);
                setSelectMoney(0,0);
                isNoMany = true;
            }else{
                // Integer.valueOf throws NumberFormatException if these fields are not integers.
                // Example: fields "2" and "4" select steps 2..4, which setSelectMoney turns into
                // priceLower=5000&priceUpper=30000.
                mSelectMoneyMin = Integer.valueOf(lSelectMinPoint);
                mSelectMoneyMax = Integer.valueOf(lSelectMaxPoint);
                mSeekBar.setSelectedMaxValue(mSelectMoneyMax);
                mSeekBar.setSelectedMinValue(mSelectMoneyMin);
                setOtherTextColor(mPicViewGroup, 2);
                setSelectMoney(Integer.valueOf(lSelectMinPoint),Integer.valueOf(lSelectMaxPoint));
            }
            // On this restore path cashback is always switched on, whatever was saved.
            mSelectPayType = "&orderTypes=CASHBACK";
            mFreeTagCheckBox.setTextColor(Color.parseColor("#1fa462"));
            mFreeTagCheckBox.setBackgroundResource(R.drawable.bg_hollow_green_transparent);
        }else{
            // No saved choice: unit type 1 and the full step range 0..6.
            mSelectType = 1;
            setSelectTextColor();
            getDay(mSelectType);
            mSeekBar.setSelectedMinValue(0);
            mSeekBar.setNormalizedMaxValue(6.0);
            setSelectMoney(0,6);
        }
    }

    /**
     * Looks up every child view and wires the click handlers; each unit handler resets the unit
     * group, sets mSelectType, then recomputes the query with getDay and the highlight with
     * setSelectTextColor.
     */
    private void findView() {
        mLineOne = (ImageView) findViewById(R.id.iv_line_one);
        mLineTwo = (ImageView) findViewById(R.id.iv_line_two);
        mLineThree = (ImageView) findViewById(R.id.iv_line_three);
        mLineFour = (ImageView) findViewById(R.id.iv_line_four);
        mUnlimited = (TextView) findViewById(R.id.tv_unlimited);
        mUnlimited.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setOtherTextColor(mViewGroup, 1);
                mSelectType = 1;
                setSelectTextColor();
                getDay(mSelectType);
            }
        });
        mDay = (TextView) findViewById(R.id.tv_day);
        mDay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setOtherTextColor(mViewGroup, 1);
                mSelectType = 2;
                getDay(mSelectType);
                setSelectTextColor();
            }
        });
        mHalfDay = (TextView) findViewById(R.id.tv_half_day);
        mHalfDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOtherTextColor(mViewGroup, 1);
                mSelectType = 3;
                getDay(mSelectType);
                setSelectTextColor();
            }
        });
        mHour = (TextView) findViewById(R.id.tv_hour);
        mHour.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setOtherTextColor(mViewGroup, 1);
                mSelectType = 4;
                getDay(mSelectType);
                setSelectTextColor();
            }
        });
        mPerson = (TextView) findViewById(R.id.tv_person);
        mPerson.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setOtherTextColor(mViewGroup, 1);
                mSelectType = 5;
                getDay(mSelectType);
                setSelectTextColor();
            }
        });
        // Toggle for a zero-only price range, switched by isNoMany rather than by the CheckBox's
        // checked state.
        mNoMoney = (CheckBox) findViewById(R.id.tv_no_money);
        mNoMoney.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning on pins the seek bar to 0..0 and writes the 0..0 price query, leaving
                // mSelectMoneyMin and mSelectMoneyMax untouched.
                if(!isNoMany){
                    mNoMoney.setTextColor(Color.parseColor("#1fa462"));
                    mNoMoney.setBackgroundResource(R.drawable.bg_hollow_green_transparent);
                    mSeekBar.setSelectedMinValue(0);
                    mSeekBar.setNormalizedMaxValue(0.0);
                    setOtherTextColor(mPicViewGroup, 2);
                    setSelectMoney(0,0);
                }else{
                    mNoMoney.setTextColor(mContxt.getResources().getColor(R.color.deep_black));
                    mNoMoney.setBackgroundResource(R.drawable.bg_select_gray);
                    // Turning off restores the remembered range, and a remembered max of 0 becomes
                    // 6 so the result is not 0..0 again. Example: remembered 2..4 restores 2..4,
                    // remembered 0..0 restores 0..6.
                    mSelectMoneyMax = mSelectMoneyMax == 0 ? 6 : mSelectMoneyMax;
                    mSeekBar.setSelectedMaxValue(mSelectMoneyMax);
                    mSeekBar.setSelectedMinValue(mSelectMoneyMin);
                    setOtherTextColor(mPicViewGroup, 2);
                    setSelectMoney(mSelectMoneyMin,mSelectMoneyMax);
                }
                isNoMany = !isNoMany;
            }
        });
        // Cashback order-type toggle, driven by isPayment and mSelectPayType.
        mFreeTagCheckBox = (CheckBox) findViewById(R.id.pay_crash_tah);
        mFreeTagCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the toggle is on and a saved selection exists, the tap returns before
                // isPayment flips, so cashback cannot be switched off in that case.
                if(isPayment){
                    if(!TextUtils.isEmpty(mSelectAll)){
                        return;
                    }
                    mSelectPayType = "";
                    mFreeTagCheckBox.setTextColor(mContxt.getResources().getColor(R.color.deep_black));
                    mFreeTagCheckBox.setBackgroundResource(R.drawable.bg_select_gray);
                }else{
                    mSelectPayType = "&orderTypes=CASHBACK";
                    mFreeTagCheckBox.setTextColor(Color.parseColor("#1fa462"));
                    mFreeTagCheckBox.setBackgroundResource(R.drawable.bg_hollow_green_transparent);
                }
                isPayment = !isPayment;
            }
        });
        mSelectOk = (TextView) findViewById(R.id.tv_select_ok);
        mSelectOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds "unitLabel,priceLabel,min,max---unitQuery" plus the cashback fragment,
                // then "&" and the price query. Example: type 4, steps 1..3, cashback on gives the
                // type 4 label, a comma, the 3000-10000 label, then
                // ",1,3---priceUnitFilter=HOUR&orderTypes=CASHBACK&priceLower=3000&priceUpper=10000".
                if(mListener != null)
                    mListener.getValue(mSelectDayText + "," + mSelectPicText  + mSelectPoint
                            + "---"  + mSelectDay + mSelectPayType + "&" +
                            mSelectPic);
            }
        });
        mMinText = (TextView) findViewById(R.id.minText);
        mText1 = (TextView) findViewById(R.id.Text1);
        mText2 = (TextView) findViewById(R.id.Text2);
        mText3 = (TextView) findViewById(R.id.Text3);
        mText4 = (TextView) findViewById(R.id.Text4);
        mText5 = (TextView) findViewById(R.id.Text5);
        mText6 = (TextView) findViewById(R.id.Text6);

    }

    /**
     * Restores only the zero-price toggle's off style; the caller clears isNoMany.
     */
    private void clearFreeCrash() {
        mNoMoney.setTextColor(mContxt.getResources().getColor(R.color.deep_black));
        mNoMoney.setBackgroundResource(R.drawable.bg_select_gray);
    }

    /**
     * Replaces any earlier listener; passing null makes OK do nothing.
     */
    public void setOnSelectListener(PopWindowListener onSelectListener) {
        this.mListener = onSelectListener;
    }


    /**
     * Turns a step pair into mSelectPoint, mSelectPic and mSelectPicText, and colors the step
     * labels from min to max, with mMinText standing for step 0. Steps 0 to 6 map to the prices 0,
     * 3000, 5000, 10000, 30000, 50000 and 1000000. Each pair with 0 <= min <= max <= 6 has its own
     * block; any other pair only updates mSelectPoint and keeps the previous price fields.
     */
    private void setSelectMoney(int minValue, int maxValue) {
        mSelectPoint = "," + minValue + "," + maxValue;
        if (minValue == 0 && maxValue == 6) {
            mMinText.setTextColor(Color.parseColor("#1fa462"));
            mText1.setTextColor(Color.parseColor("#1fa462"));
            mText2.setTextColor(Color.parseColor("#1fa462"));
            mText3.setTextColor(Color.parseColor("#1fa462"));
            mText4.setTextColor(Color.parseColor("#1fa462"));
            mText5.setTextColor(Color.parseColor("#1fa462"));
            mText6.setTextColor(Color.parseColor("#1fa462"));
            // The pair (0,6) covers the whole range, so all seven labels are colored.
            mSelectPic = "priceLower=0&priceUpper=1000000";
            mSelectPicText = "0\u5143-1000000\u5143";
        }
        if (minValue == 0 && maxValue == 5) {
            mMinText.setTextColor(Color.parseColor("#1fa462"));
            mText1.setTextColor(Color.parseColor("#1fa462"));
            mText2.setTextColor(Color.parseColor("#1fa462"));
            mText3.setTextColor(Color.parseColor("#1fa462"));
            mText4.setTextColor(Color.parseColor("#1fa462"));
            mText5.setTextColor(Color.parseColor("#1fa462"));
            mSelectPic = "priceLower=0&priceUpper=50000";
            mSelectPicText = "0\u5143-50000\u5143";
        }
        if (minValue == 0 && maxValue == 4) {
            mMinText.setTextColor(Color.parseColor("#1fa462"));
            mText1.setTextColor(Color.parseColor("#1fa462"));
            mText2.setTextColor(Color.parseColor("#1fa462"));
            mText3.setTextColor(Color.parseColor("#1fa462"));
            mText4.setTextColor(Color.parseColor("#1fa462"));
            mSelectPic = "priceLower=0&priceUpper=30000";
            mSelectPicText = "0\u5143-30000\u5143";
        }
        if (minValue == 0 && maxValue == 3) {
            mMinText.setTextColor(Color.parseColor("#1fa462"));
            mText1.setTextColor(Color.parseColor("#1fa462"));
            mText2.setTextColor(Color.parseColor("#1fa462"));
            mText3.setTextColor(Color.parseColor("#1fa462"));
            mSelectPic = "priceLower=0&priceUpper=10000";
            mSelectPicText = "0\u5143-10000\u5143";
        }
        if (minValue == 0 && maxValue == 2) {
            mMinText.setTextColor(Color.parseColor("#1fa462"));
            mText1.setTextColor(Color.parseColor("#1fa462"));
            mText2.setTextColor(Color.parseColor("#1fa462"));
            mSelectPic = "priceLower=0&priceUpper=5000";
            mSelectPicText = "0\u5143-5000\u5143";
        }
        if (minValue == 0 && maxValue == 1) {
            mMinText.setTextColor(Color.parseColor("#1fa462"));
            mText1.setTextColor(Color.parseColor("#1fa462"));
            mSelectPic = "priceLower=0&priceUpper=3000";
            mSelectPicText = "0\u5143-3000\u5143";
        }
        // Both ends at step 0; this pair's label is what init and the zero-price toggle look for.
        if (minValue == 0 && maxValue == 0) {
            mMinText.setTextColor(Color.parseColor("#1fa462"));
            mSelectPic = "priceLower=0&priceUpper=0";
            mSelectPicText = "0\u5143-0\u5143";
        }
        // From min 1 upward mMinText is not colored, so it keeps the color it was reset to.
        if (minValue == 1 && maxValue == 6) {
            mSelectPic = "priceLower=3000&priceUpper=1000000";
            mSelectPicText = "3000\u5143-1000000\u5143";
            mText1.setTextColor(Color.parseColor("#1fa462"));
            mText2.setTextColor(Color.parseColor("#1fa462"));
            mText3.setTextColor(Color.parseColor("#1fa462"));
            mText4.setTextColor(Color.parseColor("#1fa462"));
            mText5.setTextColor(Color.parseColor("#1fa462"));
            mText6.setTextColor(Color.parseColor("#1fa462"));
        }
        if (minValue == 1 && maxValue == 5) {
            mSelectPic = "priceLower=3000&priceUpper=50000";
            mSelectPicText = "3000\u5143-50000\u5143";
            mText1.setTextColor(Color.parseColor("#1fa462"));
            mText2.setTextColor(Color.parseColor("#1fa462"));
            mText3.setTextColor(Color.parseColor("#1fa462"));
            mText4.setTextColor(Color.parseColor("#1fa462"));
            mText5.setTextColor(Color.parseColor("#1fa462"));
        }
        if (minValue == 1 && maxValue == 4) {
            mSelectPic = "priceLower=3000&priceUpper=30000";
            mSelectPicText = "3000\u5143-30000\u5143";
            mText1.setTextColor(Color.parseColor("#1fa462"));
            mText2.setTextColor(Color.parseColor("#1fa462"));
            mText3.setTextColor(Color.parseColor("#1fa462"));
            mText4.setTextColor(Color.parseColor("#1fa462"));
        }
        if (minValue == 1 && maxValue == 3) {
            mSelectPic = "priceLower=3000&priceUpper=10000";
            mSelectPicText = "3000\u5143-10000\u5143";
            mText1.setTextColor(Color.parseColor("#1fa462"));
            mText2.setTextColor(Color.parseColor("#1fa462"));
            mText3.setTextColor(Color.parseColor("#1fa462"));
        }
        if (minValue == 1 && maxValue == 2) {
            mSelectPic = "priceLower=3000&priceUpper=5000";
            mSelectPicText = "3000\u5143-5000\u5143";
            mText1.setTextColor(Color.parseColor("#1fa462"));
            mText2.setTextColor(Color.parseColor("#1fa462"));
        }
        if (minValue == 1 && maxValue == 1) {
            mSelectPic = "priceLower=3000&priceUpper=3000";
            mSelectPicText = "3000\u5143-3000\u5143";
            mText1.setTextColor(Color.parseColor("#1fa462"));
        }
        if (minValue == 2 && maxValue == 6) {
            mSelectPic = "priceLower=5000&priceUpper=1000000";
            mSelectPicText = "5000\u5143-1000000\u5143";
            mText2.setTextColor(Color.parseColor("#1fa462"));
            mText3.setTextColor(Color.parseColor("#1fa462"));
            mText4.setTextColor(Color.parseColor("#1fa462"));
            mText5.setTextColor(Color.parseColor("#1fa462"));
            mText6.setTextColor(Color.parseColor("#1fa462"));
        }
        if (minValue == 2 && maxValue == 5) {
            mSelectPic = "priceLower=5000&priceUpper=50000";
            mSelectPicText = "5000\u5143-50000\u5143";
            mText2.setTextColor(Color.parseColor("#1fa462"));
            mText3.setTextColor(Color.parseColor("#1fa462"));
            mText4.setTextColor(Color.parseColor("#1fa462"));
            mText5.setTextColor(Color.parseColor("#1fa462"));
        }
        if (minValue == 2 && maxValue == 4) {
            mSelectPic = "priceLower=5000&priceUpper=30000";
            mSelectPicText = "5000\u5143-30000\u5143";
            mText2.setTextColor(Color.parseColor("#1fa462"));
            mText3.setTextColor(Color.parseColor("#1fa462"));
            mText4.setTextColor(Color.parseColor("#1fa462"));
        }
        if (minValue == 2 && maxValue == 3) {
            mSelectPic = "priceLower=5000&priceUpper=10000";
            mSelectPicText = "5000\u5143-10000\u5143";
            mText2.setTextColor(Color.parseColor("#1fa462"));
            mText3.setTextColor(Color.parseColor("#1fa462"));
        }
        if (minValue == 2 && maxValue == 2) {
            mSelectPic = "priceLower=5000&priceUpper=5000";
            mSelectPicText = "5000\u5143-5000\u5143";
            mText2.setTextColor(Color.parseColor("#1fa462"));
        }
        if (minValue == 3 && maxValue == 6) {
            mSelectPic = "priceLower=10000&priceUpper=1000000";
            mSelectPicText = "10000\u5143-1000000\u5143";
            mText3.setTextColor(Color.parseColor("#1fa462"));
            mText4.setTextColor(Color.parseColor("#1fa462"));
            mText5.setTextColor(Color.parseColor("#1fa462"));
            mText6.setTextColor(Color.parseColor("#1fa462"));
        }
        if (minValue == 3 && maxValue == 5) {
            mSelectPic = "priceLower=10000&priceUpper=50000";
            mSelectPicText = "10000\u5143-50000\u5143";
            mText3.setTextColor(Color.parseColor("#1fa462"));
            mText4.setTextColor(Color.parseColor("#1fa462"));
            mText5.setTextColor(Color.parseColor("#1fa462"));
        }
        if (minValue == 3 && maxValue == 4) {
            mSelectPic = "priceLower=10000&priceUpper=30000";
            mSelectPicText = "10000\u5143-30000\u5143";
            mText3.setTextColor(Color.parseColor("#1fa462"));
            mText4.setTextColor(Color.parseColor("#1fa462"));
        }
        if (minValue == 3 && maxValue == 3) {
            mSelectPic = "priceLower=10000&priceUpper=10000";
            mSelectPicText = "10000\u5143-10000\u5143";
            mText3.setTextColor(Color.parseColor("#1fa462"));
        }
        if (minValue == 4 && maxValue == 6) {
            mSelectPic = "priceLower=30000&priceUpper=1000000";
            mSelectPicText = "30000\u5143-1000000\u5143";
            mText4.setTextColor(Color.parseColor("#1fa462"));
            mText5.setTextColor(Color.parseColor("#1fa462"));
            mText6.setTextColor(Color.parseColor("#1fa462"));
        }
        if (minValue == 4 && maxValue == 5) {
            mSelectPic = "priceLower=30000&priceUpper=50000";
            mSelectPicText = "30000\u5143-50000\u5143";
            mText4.setTextColor(Color.parseColor("#1fa462"));
            mText5.setTextColor(Color.parseColor("#1fa462"));
        }
        if (minValue == 4 && maxValue == 4) {
            mSelectPic = "priceLower=30000&priceUpper=30000";
            mSelectPicText = "30000\u5143-30000\u5143";
            mText4.setTextColor(Color.parseColor("#1fa462"));
        }
        if (minValue == 5 && maxValue == 6) {
            mSelectPic = "priceLower=50000&priceUpper=1000000";
            mSelectPicText = "50000\u5143-1000000\u5143";
            mText5.setTextColor(Color.parseColor("#1fa462"));
            mText6.setTextColor(Color.parseColor("#1fa462"));
        }
        if (minValue == 5 && maxValue == 5) {
            mSelectPic = "priceLower=50000&priceUpper=50000";
            mSelectPicText = "50000\u5143-50000\u5143";
            mText5.setTextColor(Color.parseColor("#1fa462"));
        }
        // Both ends on the top step fall back to the full-range query from 0 to 1000000, the same
        // as (0,6), though only mText6 is colored.
        if (minValue == 6 && maxValue == 6) {
            mSelectPic = "priceLower=0&priceUpper=1000000";
            mSelectPicText = "0\u5143-1000000\u5143";
            mText6.setTextColor(Color.parseColor("#1fa462"));
        }
    }

    /**
     * Sets mSelectDay and mSelectDayText for the unit type and hides the dividers beside the
     * selected option, then returns mSelectDay; types outside 1 to 5 leave both fields and the
     * dividers unchanged.
     */
    private String getDay(int type) {
        switch (type) {
            case 1:
                mLineOne.setVisibility(GONE);
                mSelectDay = "priceUnitFilter=ALL";
                mSelectDayText = "\u4e0d\u9650";
                break;
            case 2:
                mLineOne.setVisibility(GONE);
                mLineTwo.setVisibility(GONE);
                mSelectDay = "priceUnitFilter=DAY";
                mSelectDayText = "\u65e5\u8ba1";
                break;
            case 3:
                mLineTwo.setVisibility(GONE);
                mLineThree.setVisibility(GONE);
                mSelectDay = "priceUnitFilter=HALFDAY";
                mSelectDayText = "\u534a\u5929\u8ba1";
                break;
            case 4:
                mLineThree.setVisibility(GONE);
                mLineFour.setVisibility(GONE);
                mSelectDay = "priceUnitFilter=HOUR";
                mSelectDayText = "\u5c0f\u65f6\u8ba1";
                break;
            case 5:
                mLineFour.setVisibility(GONE);
                mSelectDay = "priceUnitFilter=PERSON";
                mSelectDayText = "\u4eba\u8ba1";
                break;
            default:
                break;
        }
        return mSelectDay;
    }

    /**
     * Recursively resets every view inside viewGroup: TextViews get #666666 when ensure is 1 and
     * #999999 otherwise, ImageViews are made visible, and nested groups are descended into; other
     * views are left alone.
     */
    private void setOtherTextColor(ViewGroup viewGroup, int ensure) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            // CheckBox is a TextView subclass, so any checkbox inside the group is reset here too;
            // a TextView whose text equals one fixed label gets the gray background, and every
            // other TextView loses its background.
            if (view instanceof TextView) {
                if (ensure == 1) {
                    ((TextView) view).setTextColor(Color.parseColor("#666666"));
                } else {
                    ((TextView) view).setTextColor(Color.parseColor("#999999"));
                }
                // 取消背景
                if(!"\u514d\u8d39".equals(((TextView) view).getText())){
                    ((TextView) view).setBackgroundDrawable(null);
                }else{
                    ((TextView) view).setBackgroundResource(R.drawable.bg_select_gray);
                }
            } else if (view instanceof ImageView) {
                ((ImageView) view).setVisibility(VISIBLE);
            } else if (view instanceof ViewGroup) {
                // The recursion reaches labels and dividers nested at any depth below the group
                // passed in.
                setOtherTextColor((ViewGroup) view, ensure);
            }
        }

    }
    //高亮当前选中的计价方式
    private void setSelectTextColor() {
        // Colors only the view for mSelectType; the others must already have been reset by
        // setOtherTextColor, or an earlier highlight stays visible.
        switch (mSelectType) {
            case 1:
                mUnlimited.setTextColor(Color.parseColor("#1fa462"));
                mUnlimited.setBackgroundResource(R.drawable.bg_hollow_green_transparent);
                break;
            case 2:
                mDay.setTextColor(Color.parseColor("#1fa462"));
                mDay.setBackgroundResource(R.drawable.bg_hollow_green_transparent);
                break;
            case 3:
                mHalfDay.setTextColor(Color.parseColor("#1fa462"));
                mHalfDay.setBackgroundResource(R.drawable.bg_hollow_green_transparent);
                break;
            case 4:
                mHour.setTextColor(Color.parseColor("#1fa462"));
                mHour.setBackgroundResource(R.drawable.bg_hollow_green_transparent);
                break;
            case 5:
                mPerson.setTextColor(Color.parseColor("#1fa462"));
                mPerson.setBackgroundResource(R.drawable.bg_hollow_green_transparent);
                break;
            default:
                break;
        }
    }

}
