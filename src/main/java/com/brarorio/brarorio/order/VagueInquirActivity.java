/*
 * Hosts one InquiryWideFragment in a container and passes it two launch extras. It routes two
 * request codes returned by launched screens into that fragment.
 */
package com.brarorio.brarorio.order;

import android.content.Intent;
import android.os.Bundle;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.base.BaseFragmentActivity;
import com.brarorio.brarorio.space.InquiryWideFragment;

/**
 * 粗略下单：承载 InquiryWideFragment
 */
public class VagueInquirActivity extends BaseFragmentActivity {
	private static final String TAG = VagueInquirActivity.class.getSimpleName();

	private InquiryWideFragment mInquiryWideFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageTAG = TAG;
		setContentView(R.layout.activity_vague_inquir);

		Bundle args = new Bundle();
		args.putString("select_data", getIntent().getStringExtra("select_data"));
		args.putBoolean("vague_inquir_type", getIntent().getBooleanExtra("vague_inquir_type", false));
		// After recreation the framework restores the fragment in the container, so it is found
		// here and not added twice. In that case the args bundle goes unused.
		mInquiryWideFragment = (InquiryWideFragment) getSupportFragmentManager().findFragmentById(R.id.vague_inquir_container);
		if (mInquiryWideFragment == null) {
			mInquiryWideFragment = new InquiryWideFragment();
			mInquiryWideFragment.setArguments(args);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.vague_inquir_container, mInquiryWideFragment).commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Request code 100 hands returned data to setCityData and 101 to setData. A null
			// result Intent is ignored, and other codes do nothing.
			case 100:
				if (data != null) {
					mInquiryWideFragment.setCityData(data);
				}
				break;
			case 101:
				if (data != null) {
					mInquiryWideFragment.setData(data);
				}
				break;
			default:
				break;
		}
	}
}
