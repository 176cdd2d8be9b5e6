/*
 * Builds MyDialog instances for a few preset situations chosen by an int code, hiding or
 * relabelling views in each. Each call stores its dialog in one static field shared across calls
 * and returns it.
 */
package com.brarorio.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarorio.brarorio.R;

/**
 * 弹出对话框类
 */
public class DialogUtils {

	public static final int DELETE_CHAR_DATA = 1;
	public static final int DELETE_AND_COPY = 2;
	public static final int PLACE_LIST = 3;
	public static final int DELETE_FRIEND = 4;// 删除好友
	public static final int DELETE_MESSAGE = 5;// 删除历史记录
	public static final int SEND_INQUIRY_TO_FRIEND = 6;
	/**
	 * Every matching case overwrites this field; if no case matches, showDialog returns whatever
	 * an earlier call left here, or null if there was none.
	 */
	private static MyDialog mDialog;

	/**
	 * context must be an Activity, since every case casts it. index only matters for
	 * DELETE_AND_COPY.
	 */
	public static MyDialog showDialog(Context context, int dialog, int index) {
		TextView lCopy;// 复制
		View lLine;// 分割线
		LinearLayout lLayout;
		switch (dialog) {
		case DELETE_CHAR_DATA:
			mDialog = new MyDialog((Activity) context, 2, 0);
			mDialog.getDialogTitle().setVisibility(View.GONE);
			mDialog.getDialogContent().setText("确定删除群的聊天记录吗？");
			mDialog.getRightButton().setText("删除");
			break;
		case DELETE_AND_COPY:
			mDialog = new MyDialog((Activity) context, 3, 0);
			lLayout = mDialog.getUserLayout();
			lCopy = (TextView) lLayout.findViewById(R.id.tv_copy);
			lLine = lLayout.findViewById(R.id.v_line);
			// Example: showDialog(ctx, DELETE_AND_COPY, 2) shows the copy text and its divider,
			// while any other index, such as 1, hides both.
			if (index == DELETE_AND_COPY) {
				lCopy.setVisibility(View.VISIBLE);
				lLine.setVisibility(View.VISIBLE);
			} else {
				lCopy.setVisibility(View.GONE);
				lLine.setVisibility(View.GONE);
			}
			break;
		case PLACE_LIST:
			mDialog = new MyDialog((Activity) context, 4, 0);
			break;
		case DELETE_FRIEND:
			mDialog = new MyDialog((Activity) context, 2, 0);
			mDialog.getDialogTitle().setVisibility(View.GONE);
			mDialog.getDialogContent().setText("确定删除该好友吗？");
			mDialog.getRightButton().setText("删除");
			break;
		case DELETE_MESSAGE:
			mDialog = new MyDialog((Activity) context, 2, 0);
			mDialog.getDialogTitle().setVisibility(View.GONE);
			mDialog.getDialogContent().setText("确定该会话吗？");
			mDialog.getRightButton().setText("删除");
			break;
		case SEND_INQUIRY_TO_FRIEND:
			// No texts are set here and control falls into default, so the dialog comes back with
			// whatever the constructor gave it.
			mDialog = new MyDialog((Activity) context, 2, 0);
		default:
			break;
		}
		return mDialog;
	}
}
