/*
 * Shows a price breakdown from a CostBreakdownBean passed as the "costbreakdown" Intent extra.
 * onCreate reads the bean, initView binds the widgets and the back icon, and initData then fills
 * them, so initData must follow initView. The offline and online price strings pick one of three
 * layouts.
 */
package com.brarorio.brarorio.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.base.BaseActivity;
import com.brarorio.brarorio.common.UISwitcher;

public class CostBreakdownActivity extends BaseActivity {

	private RelativeLayout mPayDes;
	private TextView mPreferentialPrice; // 优惠价格
	private TextView mTvPaytype; // 支付类型
	private TextView mOfflinePay; // 线下支付金额
	private TextView mOnlinePay; // 线上支付金额
	private ImageView mIv; // 返回
	private CostBreakdownBean mCbb;
	private RelativeLayout mRlOfflinePay;

	private View mCenterLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cost_breakdown);
		// 获取Bean对象
		Intent intent = getIntent();
		// The extra must be present, because initData calls mCbb's getters directly.
		mCbb = (CostBreakdownBean) intent
				.getSerializableExtra("costbreakdown");
		// 初始化视图
		initView();
		// 赋值
		initData();
	}

	private void initData() {
		
		mPreferentialPrice.setText("¥" + mCbb.getOurPrice());
		
		// An offline price of "-1" means online-only payment: the offline row and the divider are
		// hidden and the online amount is labelled as full payment. Matching is on exact strings,
		// so "-1.0" would not take this branch.
		if("-1".equals(mCbb.getOfflinePrice())){
			mRlOfflinePay.setVisibility(View.GONE);
			mTvPaytype.setText("线上支付全额");
			mCenterLine.setVisibility(View.GONE);
			mOnlinePay.setText("¥"+mCbb.getOnlinePrice());
		}else if ("0".equals(mCbb.getOnlinePrice())){	
			mPayDes.setVisibility(View.GONE);
			mOfflinePay.setText("¥" + mCbb.getOfflinePrice());
		}else{
			// Otherwise both amounts show, with the online part labelled a deposit; visibilities
			// are set explicitly rather than left to the layout.
			mRlOfflinePay.setVisibility(View.VISIBLE);
			mCenterLine.setVisibility(View.VISIBLE);
			mTvPaytype.setText("线上支付定金");
			mOnlinePay.setText("¥" + mCbb.getOnlinePrice());
			mOfflinePay.setText("¥" + mCbb.getOfflinePrice());
		}
	}

	private void initView() {
		
		mPayDes = (RelativeLayout) findViewById(R.id.online_pay_rel);
		mPreferentialPrice = (TextView) findViewById(R.id.preferential_price);
		mTvPaytype = (TextView) findViewById(R.id.tv_paytype);
		mOfflinePay = (TextView) findViewById(R.id.offline_pay);
		mOnlinePay = (TextView) findViewById(R.id.online_pay);
		mIv = (ImageView) findViewById(R.id.iv);
		
		mRlOfflinePay = (RelativeLayout) findViewById(R.id.rl_offline_pay);
		mCenterLine= findViewById(R.id.center_line);

		mIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				UISwitcher.goBack(mActivity);
			}
		});
	}
}
