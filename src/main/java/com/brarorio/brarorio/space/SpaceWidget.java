/*
 * Builds one list row for a bookable space: a header showing the space's name, promo tag, size
 * details and lowest price, plus an expandable list of rate-plan rows below it. The constructor
 * fixes which of two layouts is used (with or without an image strip), and setData fills whichever
 * fields that layout has. setData then calls showOrHideRpContent, which rebuilds the rate-plan
 * rows from scratch each time. Clicks are passed to the OnClickSpace listener, which receives the
 * space stored in mSpaceInfo. Tapping a rate-plan row opens a web page for that plan directly.
 * Both methods read and write mSpaceInfo, mShowState and the listener, so the click handlers
 * always act on the data from the most recent call.
 */
package com.brarorio.brarorio.space;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.main.MainApplication;
import com.brarorio.brarorio.webview.H5Constants;
import com.brarorio.sdk.analytics.AnalyticsManager;
import com.brarorio.sdk.analytics.EaEvent;
import com.brarorio.utils.Utils;

/**
 * Compound row view whose child views come from one of two inflated layouts; several view fields
 * stay null depending on the layout chosen.
 */
public class SpaceWidget extends LinearLayout {

    private Context mContext;

    /**
     * Space currently bound to the row. setData and showOrHideRpContent both set it, and the click
     * handlers read it when they fire.
     */
    private Spaceinfo mSpaceInfo;

    /**
     * Set once in the constructor and never changed. It decides both the layout that init inflates
     * and the branch setData takes.
     */
    private boolean mShowImage;

    /**
     * Stays null until setData supplies a listener. Every click handler checks for null, so clicks
     * before then do nothing.
     */
    private OnClickSpace OnclickItem;

    /**
     * Last expand state passed to showOrHideRpContent. The header click reports it so the listener
     * can toggle the row.
     */
    private boolean mShowState;

    private ImageView mSpaceArrayIconFond;

    /**
     * Only the image layout sets mSpaceDesOne, mSpaceDesTwo, mSpaceImages and mSpaceImageCount.
     * Only the no-image layout sets mSpaceDes.
     */
    private TextView mSpaceName;
    private TextView mSpaceTag;
    private TextView mSpaceDesOne;
    private TextView mSpaceDesTwo;
    private TextView mSpaceDesPrice;
    private TextView mSpaceDesPriceSymbol;
    private TextView mSpaceDesPriceUnit;
    private ImageView mSpaceImages;
    private TextView mSpaceImageCount;
    private LinearLayout mSpaceRP;

    /**
     * Single combined description line, used only in the no-image layout.
     */
    private TextView mSpaceDes;


    /**
     * showImage has to be stored before init runs, because init reads it to pick the layout.
     */
    public SpaceWidget(Context context,boolean showImage) {
        super(context);
        mShowImage = showImage;
        init(context);
    }

    /**
     * Inflates the chosen layout into this view and caches its children. It also wires the header
     * click, plus the image click in the image layout.
     */
    private void init(Context context) {
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(mShowImage){
            // Inflating with this view as the parent attaches the layout right away. The returned
            // view is the root the child lookups run against.
            View lView = inflater.inflate(R.layout.place_space_item, this);
            mSpaceArrayIconFond = (ImageView) lView.findViewById(R.id.iconfont_down_arrow);

            mSpaceName = (TextView) lView.findViewById(R.id.space_name);
            mSpaceTag = (TextView) lView.findViewById(R.id.space_tag);
            mSpaceDesOne = (TextView) lView.findViewById(R.id.space_des_one);
            mSpaceDesTwo = (TextView) lView.findViewById(R.id.space_des_two);
            mSpaceDesPrice = (TextView) lView.findViewById(R.id.space_price);
            mSpaceDesPriceSymbol = (TextView) lView.findViewById(R.id.tv_price_symbol);
            mSpaceDesPriceUnit = (TextView) lView.findViewById(R.id.space_price_unit);
            mSpaceImages = (ImageView) lView.findViewById(R.id.space_image_url);
            mSpaceImages.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(OnclickItem != null){
                        // Passes the bound space's image array, which may be null, to the listener
                        // for the image viewer.
                        OnclickItem.OnClickSpaceIconItem(mSpaceInfo.getSpaceImages());
                    }
                }
            });
            mSpaceImageCount = (TextView) lView.findViewById(R.id.space_image_url_count);
            mSpaceRP = (LinearLayout) lView.findViewById(R.id.space_rp);

            // The whole header container acts as the expand and collapse target.
            LinearLayout lSapceContain = (LinearLayout) lView.findViewById(R.id.space_item_lin);
            lSapceContain.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (OnclickItem != null) {
                        OnclickItem.OnClickSpaceItem(mSpaceInfo, mShowState);
                    }
                }
            });

        }else{
            // This layout has no image views. Its price-symbol id also differs from the image
            // layout's id.
            View lView = inflater.inflate(R.layout.place_space_item_no_image, this);
            mSpaceArrayIconFond = (ImageView) lView.findViewById(R.id.iconfont_down_arrow);

            mSpaceName = (TextView) lView.findViewById(R.id.space_name);
            mSpaceTag = (TextView) lView.findViewById(R.id.space_tag);
            mSpaceDes = (TextView) lView.findViewById(R.id.space_des);

            mSpaceDesPrice = (TextView) lView.findViewById(R.id.space_price);
            mSpaceDesPriceSymbol = (TextView) lView.findViewById(R.id.tv_space_price_symbol);
            mSpaceDesPriceUnit = (TextView) lView.findViewById(R.id.space_price_unit);
            mSpaceRP = (LinearLayout) lView.findViewById(R.id.space_rp);

            RelativeLayout lSapceContain = (RelativeLayout) lView.findViewById(R.id.space_item_rel);
            lSapceContain.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (OnclickItem != null) {
                        OnclickItem.OnClickSpaceItem(mSpaceInfo, mShowState);
                    }
                }
            });
        }

    }


    /**
     * Sets the arrow and the expand state, then clears and, if show is true, refills the rate-plan
     * container. Clearing first means repeated calls never stack duplicate rows. A null info
     * returns at once and changes nothing: the arrow, mShowState and mSpaceInfo all keep their old
     * values.
     */
    public void showOrHideRpContent(boolean show,final Spaceinfo info,final String placeid){
        if(info == null){
            return;
        }
        mShowState = show;
        if(show){
            mSpaceArrayIconFond.setBackgroundResource(R.drawable.up_arrow);
        }else{
            mSpaceArrayIconFond.setBackgroundResource(R.drawable.down_arrow);
        }
        mSpaceInfo = info;
        // Existing rows are removed on both paths, so hiding also throws away the old rows.
        mSpaceRP.removeAllViews();
        final SpaceRpInfo[] lSpaceRPInfo = info.getRatePlans();
        if(show){
            mSpaceRP.setVisibility(VISIBLE);
            for(int i=0;i<lSpaceRPInfo.length;i++){
                // A one-pixel divider goes above each rate-plan row, including the first one.
                View lLineView = new View(mContext);
                LayoutParams lParamsline = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
                lLineView.setLayoutParams(lParamsline);
                lLineView.setBackgroundColor(mContext.getResources().getColor(R.color.line_mid_gray));
                mSpaceRP.addView(lLineView);

                final SpaceRpInfo lRpInfo = lSpaceRPInfo[i];
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent, so the row is only attached by the addView call at
                // the end of the loop body.
                final View lView = inflater.inflate(R.layout.place_space_rp_item, null);
                // the row keeps its rate plan index for the query-price buttons
                lView.setTag(i);
                RelativeLayout lRpRel = (RelativeLayout) lView.findViewById(R.id.space_rp_rel);
                // Tapping the row body logs an analytics click, then opens a page keyed by place,
                // space and rate plan. The t parameter is the current time in milliseconds, so
                // each URL is unique.
                lRpRel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EaEvent eventShare = AppUtils.getClickEvent(AppUtils.getAppContext(),"c_detail_rp");
                        AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(eventShare, "Detail_rp");
                        String url = "app://#/detail-space/?etPage=detailSpace&etTransition=pop&id="+placeid+"&spaceId=" + info.getId() + "&ratePlanId=" + lRpInfo.getId() + "&t=" + System.currentTimeMillis();
                        Intent intent = ActivityFactory.getActivity(17);
                        intent.putExtra("url", H5Constants.getNewUrl(url));
                        mContext.startActivity(intent);
                    }
                });
                TextView lRpTitle = (TextView) lView.findViewById(R.id.rp_open_time);
                lRpTitle.setText((lRpInfo.getName() == null ? "": lRpInfo.getName()));

                String lOrderType = lRpInfo.getOrderType();
                TextView lRplowestPrice = (TextView) lView.findViewById(R.id.space_price);
                TextView lRplowestPriceSymbol = (TextView) lView.findViewById(R.id.tv_rp_price_symbol);
                TextView lRplowestPriceUnit = (TextView) lView.findViewById(R.id.rp_space_price_unit);
                // Three price cases: a null price shows the negotiable-price text, zero shows the
                // free text, and both hide the symbol and unit. Any other value is formatted
                // below.
                if (lRpInfo.getOurPrice() == null) {
                    lRplowestPrice.setText("价格面议");
                    lRplowestPriceSymbol.setVisibility(View.GONE);
                    lRplowestPriceUnit.setVisibility(View.GONE);
                } else if (lRpInfo.getOurPrice() == 0) {
                    lRplowestPrice.setText("免费");
                    lRplowestPriceSymbol.setVisibility(View.GONE);
                    lRplowestPriceUnit.setVisibility(View.GONE);
                } else {
                    float lLowPrice = lRpInfo.getOurPrice();
                    String lPriceUnit;
                    // Prices above 10000 are shown in units of ten thousand, rounded to two
                    // decimals. For example, 12345 gives 1.2345, then 123.45 rounded to 123, then
                    // 1.23 with the 万 suffix. Exactly 10000 is not above the limit, so it shows as
                    // 10000.
                    if (lLowPrice > 10000) {
                        float f = lLowPrice / 10000;
                        lLowPrice = (Math.round(f * 100)) / (float)100 ;
                        lRplowestPrice.setText(Utils.deletePointAfterToZero(lLowPrice) + "万");
                    } else {
                        // Whole-number path. For example, 350.7 truncates to 350. A value below 1,
                        // such as 0.5, truncates to 0, so it falls back to deletePointAfterToZero
                        // to keep the fraction visible.
                        int price = (int) lLowPrice;
                        if (price == 0) {
                            lRplowestPrice.setText(Utils.deletePointAfterToZero(lLowPrice));
                        } else {
                            lRplowestPrice.setText(price + "");
                        }
                    }
                    // Unit codes map as follows: 0 is per person, 12 per half day, 24 per day.
                    // Every other code, including unknown ones, is shown as per hour.
                    switch (lRpInfo.getPriceUnit()) {
                        case 0:
                            lPriceUnit = "/人";
                            break;
                        case 12:
                            lPriceUnit = "/半天";
                            break;
                        case 24:
                            lPriceUnit = "/天";
                            break;
                        default:
                            lPriceUnit = "/小时";
                            break;
                    }
                    lRplowestPriceUnit.setVisibility(View.VISIBLE);
                    lRplowestPriceUnit.setText(lPriceUnit);
                }

                TextView lFxPrice = (TextView) lView.findViewById(R.id.rp_fx_price);
                // A blank or whitespace-only promotion tip hides the line instead of showing empty
                // text.
                if (lRpInfo.getPromotionTips() == null || lRpInfo.getPromotionTips().trim().length()<1) {
                    lFxPrice.setVisibility(View.GONE);
                } else {
                    lFxPrice.setVisibility(View.VISIBLE);
                    lFxPrice.setText(lRpInfo.getPromotionTips());
                }


                TextView lRpDepositPrice = (TextView) lView.findViewById(R.id.rp_order_price);
                TextView lRpDepositDeletePrice = (TextView) lView.findViewById(R.id.rp_order_delete_price);

                RelativeLayout lRpPayBtn = (RelativeLayout) lView.findViewById(R.id.rp_pay_btn);
                Button lNormalBtn = (Button) lView.findViewById(R.id.rp_xj);

                TextView lRpPriceBtnName = (TextView) lView.findViewById(R.id.rp_xj_name);
                TextView lRpPriceBtnType = (TextView) lView.findViewById(R.id.rp_xj_type);
                // Order type picks the button. PREPAY and ONSITEPAY show the pay button, and any
                // other value, including null, shows the plain button. The tag set on the visible
                // button later becomes the orderType passed to OnClickQueryPrice.
                if ("PREPAY".equals(lOrderType)) {
                    lRpPayBtn.setTag("PREPAY");
                    lRpPayBtn.setVisibility(View.VISIBLE);
                    lNormalBtn.setVisibility(View.GONE);
                    // FULL prepay hides the deposit line. Any other subtype is treated as a
                    // deposit booking.
                    if (lRpInfo.getOrderSubtype().equals("FULL")) {
                        lRpPriceBtnName.setText("预订");
                        lRpPriceBtnType.setText("付全额");
                        lRpDepositPrice.setVisibility(View.GONE);
                        if (lRpInfo.getListPrice() == null) {
                            lRpDepositDeletePrice.setVisibility(View.GONE);
                        } else {
                            lRpDepositDeletePrice.setVisibility(View.VISIBLE);
                            // The list price is truncated to whole units, so 199.9 shows as ¥199.
                            float ffx = lRpInfo.getListPrice();
                            int ifx = (int) ffx;
                            lRpDepositDeletePrice.setText("¥" + ifx);
                            // setFlags replaces the paint flags with exactly anti-alias and
                            // strike-through, which draws a crossed-out original price.
                            lRpDepositDeletePrice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
                        }
                    } else {
                        lRpPriceBtnName.setText("预定");
                        lRpPriceBtnType.setText("付定金");
                        lRpDepositPrice.setVisibility(View.VISIBLE);
                        // A missing deposit defaults to 0, so the line still appears and shows a
                        // zero deposit.
                        float lDepositPrice = 0;
                        if (lRpInfo.getDepositPrice() != null) {
                            lDepositPrice = lRpInfo.getDepositPrice();
                        }
                        // Uses the same ten-thousand scaling as the lowest price. For example,
                        // 25000 gives 2.5 and is shown as 定金¥ plus the formatted 2.5 and 万.
                        if (lDepositPrice > 10000) {
                            float f = lDepositPrice / 10000;
                            f = (Math.round(f * 100)) / (float) 100;
                            lRpDepositPrice.setText("定金¥" + Utils.deletePointAfterToZero(f) + "万");
                        } else {
                            lRpDepositPrice.setText("定金¥" + Utils.deletePointAfterToZero(lDepositPrice));
                        }
                        if (lRpInfo.getListPrice() == null) {
                            lRpDepositDeletePrice.setVisibility(View.GONE);
                        } else {
                            lRpDepositDeletePrice.setVisibility(View.VISIBLE);
                            float ffx = lRpInfo.getListPrice();
                            int ifx = (int) ffx;
                            lRpDepositDeletePrice.setText("¥" + ifx);
                            lRpDepositDeletePrice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
                        }
                    }
                } else if ("ONSITEPAY".equals(lOrderType)) {
                    lRpPayBtn.setTag("ONSITEPAY");
                    lRpPayBtn.setVisibility(View.VISIBLE);
                    lNormalBtn.setVisibility(View.GONE);

                    lRpPriceBtnName.setText("预订");
                    lRpPriceBtnType.setText("到店付");
                    lRpDepositPrice.setVisibility(View.GONE);
                    lRpDepositDeletePrice.setVisibility(View.GONE);
                } else {
                    // The plain button carries the NORMAL tag. The pay button is untagged on this
                    // path, but it is hidden.
                    lNormalBtn.setTag("NORMAL");
                    lRpPayBtn.setVisibility(View.GONE);
                    lNormalBtn.setVisibility(View.VISIBLE);

                    lRpDepositPrice.setVisibility(View.GONE);
                    lRpDepositDeletePrice.setVisibility(View.GONE);
                }
                // Only the visible button gets a listener. Both listeners look up the rate plan by
                // the row's stored index and pass the bound space's id.
                if (lNormalBtn.getVisibility() == View.GONE) {
                    lRpPayBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (OnclickItem != null) {
                                String lorderType = (String)v.getTag();
                                OnclickItem.OnClickQueryPrice(lorderType, mSpaceInfo.getId(), lSpaceRPInfo[(int)lView.getTag()].getId());
                            }
                        }
                    });
                } else {
                    lNormalBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (OnclickItem != null) {
                                String lorderType = (String)v.getTag();
                                OnclickItem.OnClickQueryPrice(lorderType, mSpaceInfo.getId(), lSpaceRPInfo[(int)lView.getTag()].getId());
                            }
                        }
                    });
                }

                // Each promo tag becomes a small styled label in this container. The right margin
                // is 4 raw pixels, while the padding is 2dp converted to pixels.
                LinearLayout lRpTc = (LinearLayout) lView.findViewById(R.id.rp_tc_contain);
                String[] lPromoTags = lRpInfo.getPromoTags();
                if (lPromoTags != null && lPromoTags.length > 0) {
                    for (int j = 0; j < lPromoTags.length; j++) {
                        TextView lTextView = new TextView(mContext);
                        LayoutParams lParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        lParams.rightMargin = 4;
                        lTextView.setLayoutParams(lParams);
                        lTextView.setText(lPromoTags[j]);
                        lTextView.setTextSize(12);
                        lTextView.setTextColor(mContext.getResources().getColor(R.color.rp_tj));
                        lTextView.setBackgroundResource(R.drawable.rp_tj_tag);
                        lTextView.setPadding(Utils.dip2px(mContext, 2), Utils.dip2px(mContext, 2), Utils.dip2px(mContext, 2), Utils.dip2px(mContext, 2));
                        lRpTc.addView(lTextView);
                    }
                }
                // A non-blank description adds one more label after the promo tags, marking the
                // plan as a package.
                String lDescription = lRpInfo.getDescription();
                if (lDescription != null && lDescription.trim().length() > 0) {
                    TextView lTextView = new TextView(mContext);
                    LayoutParams lParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    lParams.rightMargin = 4;
                    lTextView.setLayoutParams(lParams);
                    lTextView.setText("套餐");
                    lTextView.setTextSize(12);
                    lTextView.setTextColor(mContext.getResources().getColor(R.color.rp_tc));
                    lTextView.setBackgroundResource(R.drawable.rp_tc_tag);
                    lTextView.setPadding(Utils.dip2px(mContext, 2), Utils.dip2px(mContext, 2), Utils.dip2px(mContext, 2), Utils.dip2px(mContext, 2));
                    lRpTc.addView(lTextView);
                }

                // The row is added after its divider, so the container alternates divider, row,
                // divider, row.
                mSpaceRP.addView(lView);
            }

        }else{
            // Collapsing only hides the container. Its rows were already removed above.
            mSpaceRP.setVisibility(GONE);
        }
    }

    /**
     * Returns whichever space was last bound, or null before any binding.
     */
    public Spaceinfo getCurrentSpaceInfo(){
        return mSpaceInfo;
    }

    /**
     * Binds a space to the row. It stores info and the listener first so the handlers see them,
     * fills the header for the active layout, and finally delegates to showOrHideRpContent. info
     * must not be null, because it is read without a check.
     */
    public void setData(boolean showRp,final String placeID,final Spaceinfo info,OnClickSpace onclick){
        mSpaceInfo = info;
        OnclickItem = onclick;
        if(mShowImage){
            // Only the first promo tag is shown in the header; any others are ignored here.
            if(info.getPromoTags() != null && info.getPromoTags().length >= 1) {
                mSpaceTag.setVisibility(VISIBLE);
                mSpaceTag.setText(info.getPromoTags()[0]);
            } else {
                mSpaceTag.setVisibility(GONE);
            }

            if(info.getSpaceImages() != null && info.getSpaceImages().length >= 1){
                // With no images, an empty URL is passed so the image view is still reset. The
                // count label switches to the no-images text.
                MainApplication.displayBitmap(info.getSpaceImages()[0].getUrl(), mSpaceImages);
                mSpaceImageCount.setText(info.getSpaceImages().length +"张");
            }else{
                MainApplication.displayBitmap("", mSpaceImages);
                mSpaceImageCount.setText("暂无图片");
            }

            // Builds area and capacity into one line. Area is truncated, so 120.6 and 50 give
            // 120平米 容纳50人. With area missing, the line starts with a space.
            String lSpaceDesOne = "";
            if(info.getSizeSqMeter() != null){
                lSpaceDesOne = info.getSizeSqMeter().intValue()+"平米";
            }
            if(info.getSizeHeadcount() != null){
                lSpaceDesOne +=  " 容纳"+info.getSizeHeadcount()+"人";
            }
            mSpaceDesOne.setText(lSpaceDesOne);

            String lSpaceDesTwo = "";
            if(info.getHeightMeter() != null){
                // Height is truncated to whole meters in this layout, while the no-image layout
                // keeps the fraction.
                lSpaceDesTwo = (int)info.getHeightMeter().floatValue() +"米高";
            }
            if(info.getHasPillar() != null){
                // Any pillar value other than N, even an unexpected one, shows the has-pillar
                // text.
                if(info.getHasPillar().equals("N")){
                    lSpaceDesTwo += " 无柱";
                }else{
                    lSpaceDesTwo += " 有柱";
                }
            }
            mSpaceDesTwo.setText(lSpaceDesTwo);
        }else{
            if(info.getPromoTags() != null && info.getPromoTags().length >= 1) {
                mSpaceTag.setVisibility(VISIBLE);
                mSpaceTag.setText(info.getPromoTags()[0]);
            } else {
                mSpaceTag.setVisibility(GONE);
            }
            // No-image layout: every known attribute goes into one line, each part followed by two
            // spaces. A pillar is only mentioned when the flag is exactly Y.
            String lSpaceDes = "";
            if(info.getSizeSqMeter() != null){
                lSpaceDes = info.getSizeSqMeter().intValue()+"平米  ";
            }
            if(info.getSizeHeadcount() != null){
                lSpaceDes +=  " 容纳"+info.getSizeHeadcount()+"人  ";
            }
            if(info.getHeightMeter() != null){
                lSpaceDes += Utils.deletePointAfterToZero(info.getHeightMeter())+"米高"+"  ";
            }
            if(info.getHasPillar() != null && info.getHasPillar().equals("Y")){
                lSpaceDes += " 有柱";
            }
            mSpaceDes.setText(lSpaceDes);
        }

        mSpaceName.setText(info.getFullName() == null ? "" : info.getFullName());
        // Header price uses the same null, zero and scaled rules as the rate-plan rows, but it
        // reads the space's lowest price and lowest price unit.
        if(info.getLowestPrice() == null){
            mSpaceDesPrice.setText("价格面议");
            mSpaceDesPriceSymbol.setVisibility(GONE);
            mSpaceDesPriceUnit.setVisibility(GONE);
        }else if(info.getLowestPrice() == 0){
            mSpaceDesPrice.setText("免费");
            mSpaceDesPriceSymbol.setVisibility(GONE);
            mSpaceDesPriceUnit.setVisibility(GONE);
        }else{
            String lPriceUnit;
            switch(info.getLowestPriceUnit()){
                case 0:
                    lPriceUnit = "/人";
                    break;
                case 12:
                    lPriceUnit = "/半天";
                    break;
                case 24:
                    lPriceUnit = "/天";
                    break;
                default:
                    lPriceUnit = "/小时";
                    break;
            }
            // Above 10000 the value is rounded to two decimals in units of ten thousand. At or
            // below it, the value is truncated to an integer, with a fractional fallback for
            // values below 1.
            float lLowPrice = (float) info.getLowestPrice();
            if(lLowPrice > 10000){
                float f = lLowPrice/10000;
                lLowPrice = (Math.round(f*100))/(float)100 ;
                mSpaceDesPrice.setText(Utils.deletePointAfterToZero(lLowPrice) + "万");
            }else {
                int price = (int) lLowPrice;
                if (price == 0) {
                    mSpaceDesPrice.setText(Utils.deletePointAfterToZero(lLowPrice));
                } else {
                    mSpaceDesPrice.setText(price + "");
                }
            }
            mSpaceDesPriceUnit.setText(lPriceUnit);
            mSpaceDesPriceUnit.setVisibility(VISIBLE);
        }

        // The rate-plan rows are always rebuilt on every bind, so a recycled row never keeps
        // another space's plans.
        showOrHideRpContent(showRp,info, placeID);

    }


    /**
     * Callbacks the row sends out: a price query carrying the order type and ids, a header tap
     * carrying the expand state, and an image tap carrying the image array.
     */
    public interface OnClickSpace{
        /**
         * orderType is the tag of the tapped button, so it is PREPAY, ONSITEPAY or NORMAL.
         */
        void OnClickQueryPrice(String orderType, String id, String ratePlanId);
        /**
         * state is the expand flag from the last showOrHideRpContent call, not the new state after
         * the tap.
         */
        void OnClickSpaceItem(Spaceinfo space, boolean state);
        /**
         * Sent only from the image layout's image view.
         */
        void OnClickSpaceIconItem(SpaceImage[] spaceImage);
    }
}
