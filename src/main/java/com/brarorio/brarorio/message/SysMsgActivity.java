/*
 * Lists the system messages fetched from SysMsgManager once in onCreate, then marks them all read.
 * Each row shows the alert with its receive time as yyyy-MM-dd HH:mm. Tapping a message with a
 * non-blank url opens another screen, passing that url as the "url" extra; other messages do
 * nothing. The title bar carries a back icon that returns through UISwitcher.
 */
package com.brarorio.brarorio.message;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.base.BaseActivity;
import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.common.UISwitcher;
import com.brarorio.log.MLog;
import com.brarorio.widget.TitleBarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 系统消息列表
 */
public class SysMsgActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private static final String TAG = SysMsgActivity.class.getSimpleName();

	private TitleBarView mTitleBarView;
	private ListView mListView;
	private ArrayList<SysMsg> mMsgList;
	/**
	 * SimpleDateFormat is not thread-safe; this instance is used only from getView on the UI
	 * thread.
	 */
	private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageTAG = TAG;
		setContentView(R.layout.activity_sys_msg);
		initTitleBar();

		SysMsgManager manager = SysMsgManager.getInstance(mContext);
		// The list is fetched first, and then the manager marks every message read.
		mMsgList = manager.getMsgList();
		manager.setAllRead();

		mListView = (ListView) findViewById(R.id.sys_msg_list);
		mListView.setAdapter(new SysMsgAdapter());
		mListView.setOnItemClickListener(this);
	}

	private void initTitleBar() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setTitle("\u7cfb\u7edf\u6d88\u606f");
		mTitleBarView.setLeftBtnTitle("");
		Drawable drawable = getResources().getDrawable(R.drawable.ic_back_title);
		// A Drawable draws nothing until it has bounds, so they are set to its minimum size before
		// it is handed to the title bar.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		mTitleBarView.setLeftBtnDrawable(drawable, null, null, null);
		mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UISwitcher.goBack(mActivity);
			}
		});
		mTitleBarView.setRightBtnTitle("");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// No header views are added, so position indexes mMsgList directly.
		String url = mMsgList.get(position).getUrl();
		MLog.d(TAG, "onItemClick url=" + url);
		// A url made only of whitespace counts as missing.
		if (url != null && url.trim().length() > 0) {
			Intent intent = ActivityFactory.getActivity(64);
			intent.putExtra("url", url);
			UISwitcher.goForward(mActivity, intent);
		}
	}

	class SysMsgAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMsgList.size();
		}

		@Override
		public Object getItem(int position) {
			return mMsgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row keeps its holder in the tag, so findViewById runs only when a row is
			// first inflated.
			if (convertView == null) {
				// Passing parent with false applies the item layout's params without attaching the
				// row; the ListView attaches it itself.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_sys_msg_item, parent, false);
				holder = new ViewHolder();
				holder.alert = (TextView) convertView.findViewById(R.id.sys_msg_alert);
				holder.time = (TextView) convertView.findViewById(R.id.sys_msg_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SysMsg msg = mMsgList.get(position);
			holder.alert.setText(msg.getAlert());
			// recTime is in milliseconds since the epoch and is shown in the device's default time
			// zone.
			holder.time.setText(mFormat.format(new Date(msg.getRecTime())));
			return convertView;
		}

		class ViewHolder {
			TextView alert;
			TextView time;
		}
	}
}
