/*
 * Abstract activity base that, once onCreate has run, keeps a reference to itself in mActThis for
 * subclasses to use; before that point the field is null.
 */
package com.brarorio.brarorio.pic;

import android.os.Bundle;

import com.brarorio.brarorio.base.BaseActivity;

public abstract class AbsActivity extends BaseActivity {
	
	protected AbsActivity mActThis = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActThis = this;
	}
}
