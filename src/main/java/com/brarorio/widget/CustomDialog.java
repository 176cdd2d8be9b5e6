/*
 * Builds a titleless dialog entirely in code from a DialogModeData: an optional title, a content
 * text, a one-pixel divider and a row of one or two equal-width buttons. The constructor stores
 * the data and callback, and onCreate reads them to lay out the views. The first button dismisses
 * and then calls callOk, while the optional second button only dismisses.
 */
package com.brarorio.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 通用提示框：标题、内容和一个或两个按钮，按钮文字及内容由 DialogModeData 提供
 */
public class CustomDialog extends Dialog {
	public static final int TYPE_ONE_BUTTON = 1;
	public static final int TYPE_TWO_BUTTON = 2;

	private DialogModeData mData;
	private onClickDialog mCallBack;

	public interface onClickDialog {
		public void callOk();
	}

	public CustomDialog(Context context, DialogModeData data, onClickDialog callBack) {
		super(context);
		mData = data;
		mCallBack = callBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before the setContentView call at the end of onCreate, because requesting
		// a window feature after content is added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Context context = getContext();
		int padding = dip(context, 16);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setMinimumWidth(dip(context, 280));

		if (!TextUtils.isEmpty(mData.getDialog_title())) {
			TextView title = new TextView(context);
			title.setText(mData.getDialog_title());
			title.setTextColor(Color.parseColor("#333333"));
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			title.setGravity(Gravity.CENTER);
			title.setPadding(padding, padding, padding, 0);
			root.addView(title);
		}

		TextView content = new TextView(context);
		// A non-null content string takes precedence over the resource id; with neither, the
		// content view stays empty but still keeps its padding.
		if (mData.getDialog_content() != null) {
			content.setText(mData.getDialog_content());
		} else if (mData.getDialog_content_id() != 0) {
			content.setText(mData.getDialog_content_id());
		}
		content.setTextColor(Color.parseColor("#666666"));
		content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		content.setPadding(padding, padding, padding, padding);
		root.addView(content);

		View line = new View(context);
		line.setBackgroundColor(Color.parseColor("#dddddd"));
		root.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		// getDialog_btn must hold at least one label, and two when the type is TYPE_TWO_BUTTON, or
		// the indexing below throws.
		String[] btns = mData.getDialog_btn();

		TextView ok = createButton(context, btns[0]);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mCallBack != null) {
					mCallBack.callOk();
				}
			}
		});
		// Zero width with weight 1 splits the row evenly, so two buttons each take half.
		buttons.addView(ok, new LinearLayout.LayoutParams(0, dip(context, 48), 1));

		if (mData.getDialog_type() == TYPE_TWO_BUTTON) {
			TextView cancel = createButton(context, btns[1]);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			buttons.addView(cancel, new LinearLayout.LayoutParams(0, dip(context, 48), 1));
		}
		root.addView(buttons);

		setContentView(root);
	}

	private TextView createButton(Context context, String text) {
		TextView button = new TextView(context);
		button.setText(text);
		button.setTextColor(Color.parseColor("#ff6600"));
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		button.setGravity(Gravity.CENTER);
		return button;
	}

	/**
	 * Converts dp to pixels, rounding to the nearest whole pixel: 16 dp at density 1.5 gives 24 +
	 * 0.5 = 24.5, which truncates to 24, and 280 dp at density 2.75 gives 770.
	 */
	private static int dip(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
