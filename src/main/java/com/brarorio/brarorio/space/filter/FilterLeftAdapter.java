/*
 * Shows the sub-nodes of one FilterNode as text rows. The selected row gets a highlight colour and
 * a selected line icon, and a "*" marks rows with a non-default leaf chosen somewhere beneath
 * them. setParentData must run before drawing and setHander before any click. A click moves the
 * selected flag from the last selected row to the clicked row and posts message 2 with the
 * position. The adapter does not call notifyDataSetChanged itself, so any redraw after a click is
 * left to whoever handles the message.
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

public class FilterLeftAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<FilterNode> mDatas;
    /**
     * Reset to 0 by setParentData and moved whenever getView draws a selected row. It reflects
     * rows drawn so far rather than a scan of the list.
     */
    private int mLastSelectedIdx;
    private Handler mHandler;
    private FilterNode mParentData;
    private ArrayList<FilterNode> mSelectedNodes = null;

    public FilterLeftAdapter(Context context) {
        mContext = context;
        mDatas = new ArrayList<FilterNode>();
    }

    public void setParentData(FilterNode parentNode) {
        mLastSelectedIdx = 0;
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
    public View getView(int lpos, View convertView, ViewGroup parent) {
        final int pos = lpos;
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.filter_left_listview_item,
                    parent, false);
            viewHolder.txtSymbol = (TextView) convertView
                    .findViewById(R.id.txt_symbol);
            viewHolder.txtName = (TextView) convertView
                    .findViewById(R.id.txt_name);
            viewHolder.txtImg = (TextView) convertView.findViewById(R.id.txt_img);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        FilterNode fLeft = mDatas.get(lpos);

        // The marker depends on leaf flags below this row, not on the row's own flag.
        if (isSubSelected(fLeft)) {
            viewHolder.txtSymbol.setText("*");
        } else {
            viewHolder.txtSymbol.setText("");
        }

        viewHolder.txtName.setText(fLeft.getDisplayName());

        if (fLeft.isSelected()) {
            viewHolder.txtName.setTextColor(mContext.getResources().getColor(
                    R.color.main_hl_r));

            // Recording the drawn selected row lets the click handler clear it without searching
            // the list.
            mLastSelectedIdx = lpos;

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
                // No selection-mode check here, so this column always behaves as single selection.
                // Clicking the current row changes no flags but still posts message 2.
                if (pos != mLastSelectedIdx) {
                    mDatas.get(mLastSelectedIdx).setSelected(false);
                    mDatas.get(pos).setSelected(true);
                }
                Message msg = mHandler.obtainMessage(2);
                Bundle data = new Bundle();
                data.putInt("leftSelected", pos);
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
        });
        return convertView;
    }

    /**
     * Decides how deep to look from the type of the first sub-node. If it is "LEAF", the direct
     * sub-nodes are checked. Otherwise the sub-nodes of each child are checked, for example node →
     * [A → [default, x selected]] gives true. The node must have at least one sub-node, or get(0)
     * throws.
     */
    private boolean isSubSelected(FilterNode middleNode) {
        FilterNode firstSub = middleNode.getSubNodes().get(0);
        if(firstSub.getNodeType().equals("LEAF")) {
            for (FilterNode leaf : middleNode.getSubNodes()) {
                if(leaf.isSelected() && !leaf.getDisplayName().equals(mContext.getResources().getString(R.string.filter_default_value))) {
                    return true;
                }
            }
        } else {
            // At the deeper level, null children and null or empty lists are skipped, and only
            // children typed "LEAF" count.
            for (FilterNode leftNode: middleNode.getSubNodes()) {
                if(null != leftNode && null != leftNode.getSubNodes()){
                    if(leftNode.getSubNodes().size() > 0) {
                        for (FilterNode leaf : leftNode.getSubNodes()) {
                            if (leaf.getNodeType().equals("LEAF")) {
                                if (leaf.isSelected() && !leaf.getDisplayName().equals(mContext.getResources().getString(R.string.filter_default_value))) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Holds the row's three views, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView txtSymbol;
        TextView txtName;
        TextView txtImg;
    }
}
