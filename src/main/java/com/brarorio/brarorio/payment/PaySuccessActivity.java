/*
 * Shows the newer payment-success screen from the PaySuccessBean in the "paysuccessbean" extra.
 * onCreate sets the layout, then initView looks up the views and attaches the listeners, then
 * initData copies the bean into them. initData writes to fields that initView assigns, so that
 * order must hold. The close row and the back key start the main tab activity, the order-status
 * row opens the web order detail, and the contact row opens a dialog that calls the sales phone.
 */
package com.brarorio.brarorio.payment;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.base.BaseActivity;
import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.common.UISwitcher;
import com.brarorio.utils.DateUtils;

import java.util.Calendar;
import java.util.Locale;

public class PaySuccessActivity extends BaseActivity {

    private static final String orderDetailURL = "file:///android_asset/web/index.html#/order/detail/?etPage=orderDetail&etTransition=push&id=";
    public static int FROM_PAYSUCCESS = 100;
    private PaySuccessBean mPaySuccessBean;
    private RelativeLayout mRlClose,mOrderStatus,mContactOther;
    private TextView mBillNumber;
    private TextView mName;
    private TextView mPhone;
    private TextView mCalendar;
    private TextView mWeek;
    private TextView mPeople;
    private TextView mNote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // initData, the dialog and the click handlers all read this without a null check, so the
        // extra must be present.
        mPaySuccessBean = (PaySuccessBean) intent.getSerializableExtra("paysuccessbean");
        setContentView(R.layout.pay_success);
        initView();
        initData();

    }



    private void initData(){
        mBillNumber.setText(mPaySuccessBean.getOrderId());
        mName.setText(mPaySuccessBean.getName());
        mPhone.setText(mPaySuccessBean.getPhone());
        mCalendar.setText(DateUtils.getyyyyMMdd(mPaySuccessBean.getTime()));

        // The weekday comes from a calendar set to the same booking time as the date above,
        // created with the China locale.
        Calendar lt = Calendar.getInstance(Locale.CHINA);
        lt.setTimeInMillis(mPaySuccessBean.getTime());
        mWeek.setText(DateUtils.getWeek(this, lt));//星期几

        // A null or whitespace-only head count hides the view; otherwise "人" is appended, so "8"
        // shows as "8人".
        if (mPaySuccessBean.getPeople() == null || "".equals(mPaySuccessBean.getPeople().trim())){
            mPeople.setVisibility(View.GONE);
        }else {
            mPeople.setText(mPaySuccessBean.getPeople()+"人");
            mPeople.setVisibility(View.VISIBLE);
        }

        mNote.setText(mPaySuccessBean.getNote());
    }

    private void initView() {
        mRlClose = (RelativeLayout) findViewById(R.id.rl_close);
        mRlClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               goMainTabActivity();
            }
        });

        mBillNumber = (TextView) findViewById(R.id.bill_number);
        mName = (TextView) findViewById(R.id.name);
        mPhone = (TextView) findViewById(R.id.phone);
        mCalendar = (TextView) findViewById(R.id.calendar);
        mWeek = (TextView) findViewById(R.id.week);
        mPeople = (TextView) findViewById(R.id.people);
        mNote = (TextView) findViewById(R.id.note);

        mOrderStatus = (RelativeLayout) findViewById(R.id.order_status);
        mOrderStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lookForOrderDetail();
            }
        });

        mContactOther = (RelativeLayout) findViewById(R.id.contact_other);
        mContactOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });
    }

    /**
     * Inflates a custom layout titled "Contact sales" that shows the sale phone. Cancel only
     * dismisses the dialog, while confirm dismisses it and then calls takePhone.
     */
    @SuppressWarnings("deprecation")
    public void showDialog() {
        View view = View.inflate(this, R.layout.pay_order_dialog, null);
        TextView tv_company_telephone = (TextView) view.findViewById(R.id.company_telephone);
        TextView tv_user_name = (TextView) view.findViewById(R.id.user_name);
        tv_user_name.setText("联系销售");

        /* 设置销售电话号码 */
        tv_company_telephone.setText(mPaySuccessBean.getSalePhone());

        RelativeLayout dialog_cancel = (RelativeLayout) view.findViewById(R.id.cancel);
        RelativeLayout telephone_confirm = (RelativeLayout) view.findViewById(R.id.telephone_confirm);
        final AlertDialog builder = new AlertDialog.Builder(this).create();

        dialog_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                builder.dismiss();

            }
        });

        telephone_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                builder.dismiss();
                takePhone();//打电话

            }
        });

        builder.show();
        // This is called after show(), because showing an AlertDialog installs its own layout in
        // the window; setting the view afterwards replaces that layout.
        builder.getWindow().setContentView(view);
    }

    public void takePhone() {
        // ACTION_CALL places the call directly instead of opening the dialer, and it needs the
        // CALL_PHONE permission.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mPaySuccessBean.getSalePhone()));
        startActivity(intent);

    }

    /**
     * Starts the activity that ActivityFactory returns for code 1; this screen is not finished
     * here.
     */
    public void goMainTabActivity() {
        Intent intent = ActivityFactory.getActivity(1);
        mActivity.startActivity(intent);
    }

    public void lookForOrderDetail() {
        // Here "&t=" carries the booking time from getTime().
        String orderURL = orderDetailURL + mPaySuccessBean.getOrderId() + "&t=" + mPaySuccessBean.getTime();
        Intent intent = ActivityFactory.getActivity(64);
        intent.putExtra("url",orderURL);
        UISwitcher.goForward(mActivity, intent);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The main tab activity is started first, and the key is still passed to super, so the
        // default back handling also runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goMainTabActivity();
        }
        return super.onKeyDown(keyCode, event);
    }


}
