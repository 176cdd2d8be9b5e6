/*
 * Shows the sub-nodes of one FilterNode as rows, highlighting the selected ones with a colour and
 * line icon. A click updates the selected flags according to the parent's selection mode and then
 * posts message 3 with the clicked position. setParentData must run before drawing and setHander
 * before any click.
 */
package com.brarorio.brarorio.space.filter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brarorio.brarorio.R;

import java.util.ArrayList;

public class FilterMidAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<FilterNode> mDatas;
    private Handler mHandler;
    private FilterNode mParentData;
    /**
     * Reset to 0 by setParentData and set to each selected row as it is drawn, so it ends on the
     * last selected row bound.
     */
    private int mLastIdx;
    private ArrayList<FilterNode> mSelectedNodes = null;

    public FilterMidAdapter(Context context) {
        mContext = context;
        mDatas = new ArrayList<FilterNode>();
    }

    public void setParentData(FilterNode parentNode) {
        mLastIdx = 0;
        mParentData = parentNode;
        mDatas = mParentData.getSubNodes();
    }

    public void setSelectedNode(ArrayList<FilterNode> selectedNodes){
        mSelectedNodes = selectedNodes;
    }

    public void setHander(Handler mainHander) {
        mHandler = mainHander;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public FilterNode getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int mpos, View convertView, ViewGroup parent) {
        final int pos = mpos;
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.filter_category_listview_item,
                    parent, false);
            viewHolder.txtName = (TextView) convertView
                    .findViewById(R.id.txt_name);
            viewHolder.txtImg = (TextView) convertView.findViewById(R.id.txt_img);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        FilterNode fMiddle = mDatas.get(mpos);
        viewHolder.txtName.setText(fMiddle.getDisplayName());
        if (fMiddle.isSelected()) {
            viewHolder.txtName.setTextColor(mContext.getResources().getColor(
                    R.color.main_hl_r));
            // In a list with several selected rows, only the one bound last is kept here.
            mLastIdx = mpos;
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_line_selected);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHolder.txtImg.setCompoundDrawables(null, null, drawable, null);
        } else {
            viewHolder.txtName.setTextColor(mContext.getResources().getColor(
                    R.color.black));
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_line);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHolder.txtImg.setCompoundDrawables(null, null, drawable, null);
        }

        viewHolder.txtName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Single mode moves the flag from the recorded row to the clicked one. Clicking
                // the recorded row changes nothing.
                if (mParentData.getSelectionMode().equals("SINGLE")) {
                    if(mLastIdx != pos) {
                        mDatas.get(mLastIdx).setSelected(false);
                        mDatas.get(pos).setSelected(true);
                    }
                } else {
                    // Multiple mode only ever sets a flag and never clears one, and it does not
                    // update mLastIdx.
                    if(mLastIdx != pos) {
                        mDatas.get(pos).setSelected(true);
                    }
                }

                // Sent on every click, whether or not a flag changed, with the position under
                // "midSelected".
                Message msg = mHandler.obtainMessage(3);
                Bundle data = new Bundle();
                data.putInt("midSelected", pos);
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
        });
        return convertView;
    }

    /**
     * Holds the row's name and icon views, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView txtName;
        TextView txtImg;
    }
}
