/*
 * Shows the sub-nodes of one FilterNode as checkbox rows and turns row clicks into selection
 * changes on those nodes. setParentData must run before the list draws, because it replaces the
 * row list with the parent's sub-nodes and finds the first selected row. setHander must be set
 * before any click, because every click posts messages to that handler. A click edits the nodes'
 * selected flags in place. It sends message 5 or 6 carrying a node that joined or left the
 * selection, then message 4 with the clicked position. Row 0 is handled as the default row in both
 * selection modes.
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
import android.widget.CheckBox;

import com.brarorio.brarorio.R;

import java.util.ArrayList;

public class FilterLeafAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<FilterNode> mDatas;
    private Handler mHandler;
    private FilterNode mParentData;
    /**
     * Index of the row last made or drawn as selected. Single-selection clicks use it to know
     * which row to clear.
     */
    private int mLastIdx = 0;
    private ArrayList<FilterNode> mSelectedNodes = null;

    public FilterLeafAdapter(Context context) {
        mContext = context;
        mDatas = new ArrayList<FilterNode>();
    }

    public void setParentData(FilterNode parentNode) {
        // Resets to 0 and then takes the first selected sub-node. For flags false, true, true this
        // gives 1; with none selected it stays 0.
        mLastIdx = 0;
        mParentData = parentNode;
        mDatas = mParentData.getSubNodes();
        for (int i = 0; i < mDatas.size(); i++) {
            if (mDatas.get(i).isSelected()) {
                mLastIdx = i;
                break;
            }
        }
    }

    public void setHander(Handler mainHander) {
        mHandler = mainHander;
    }

    public void setSelectedNode(ArrayList<FilterNode> selectedNodes){
        mSelectedNodes = selectedNodes;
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
        // A final copy, so the click listener created below can capture the position.
        final int pos = lpos;
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.filter_leaf_listview_item,
                    parent, false);

            viewHolder.rdbName = (CheckBox) convertView.findViewById(R.id.txt_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        FilterNode fLeaf = mDatas.get(lpos);
        // The icon follows each leaf's own selection mode, while click handling below follows the
        // parent's mode.
        if (fLeaf.getSelectionMode().equals("SINGLE")) {
            Drawable drawable = mContext.getResources().getDrawable(
                    R.drawable.filter_checkbox);
            // setCompoundDrawables draws nothing useful unless the drawable already has bounds, so
            // they are set to its minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            viewHolder.rdbName.setCompoundDrawables(null, null, drawable, null);
        } else {
            Drawable drawable = mContext.getResources().getDrawable(
                    R.drawable.filter_checkbox_multiple);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            viewHolder.rdbName.setCompoundDrawables(null, null, drawable, null);
        }

        if (fLeaf.isSelected()) {
            viewHolder.rdbName.setTextColor(mContext.getResources().getColor(
                    R.color.main_hl_r));
            viewHolder.rdbName.setChecked(true);
            // Binding a selected row also moves mLastIdx. In a multi-selection list it therefore
            // ends on the last selected row drawn.
            mLastIdx = lpos;
        } else {
            viewHolder.rdbName.setTextColor(mContext.getResources().getColor(
                    R.color.black));
            viewHolder.rdbName.setChecked(false);
        }

        viewHolder.rdbName.setText(fLeaf.getDisplayName());

        // The listener is replaced on every bind, so a recycled view always acts on the position
        // it currently shows.
        viewHolder.rdbName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mParentData.getSelectionMode().equals("SINGLE")) {
                    // Clicking the row that is already selected changes nothing, but message 4 is
                    // still sent below.
                    if(mLastIdx != pos) {
                        mDatas.get(mLastIdx).setSelected(false);
                        mDatas.get(pos).setSelected(true);

                        // Row 0 is kept out of the add and remove messages. Moving from row 0 to
                        // row 2 sends only an add for row 2, and moving back sends only a remove
                        // for row 2.
                        if(mLastIdx != 0) {
                            removeSelectedNode(mDatas.get(mLastIdx));
                        }
                        if(pos != 0) {
                            addSelectedNode(mDatas.get(pos));
                        }
                        mLastIdx = pos;
                    }
                } else {
                    // In multiple mode, row 0 selects every row whose name equals the
                    // filter_default_value string. It clears every other row and sends a remove
                    // for each of them, including rows that were not selected.
                    if (pos == 0) {
                        for(FilterNode leaf : mDatas) {
                            if (leaf.getDisplayName().equals(mContext.getResources().getString(
                                    R.string.filter_default_value))) {
                                leaf.setSelected(true);
                            } else {
                                leaf.setSelected(false);
                                removeSelectedNode(leaf);
                            }
                        }
                    } else {
                        // Reads the old flag before flipping it, so the message matches the
                        // change: a remove if it was selected, an add if it was not.
                        boolean bSelected = mDatas.get(pos).isSelected();
                        mDatas.get(pos).setSelected(!bSelected);
                        if(bSelected) {
                            removeSelectedNode(mDatas.get(pos));
                        } else {
                            addSelectedNode(mDatas.get(pos));
                        }
                        // Keeps row 0 exclusive with real choices. Ticking any non-default row
                        // clears row 0, and unticking the last one ticks row 0 again.
                        if(hasSelected(mParentData)) {
                            mDatas.get(0).setSelected(false);
                        } else {
                            mDatas.get(0).setSelected(true);
                        }
                    }
                }

                // Sent after every click, no-op clicks included, with the position under
                // "leafSelected".
                Message msg = mHandler.obtainMessage(4);
                Bundle data = new Bundle();
                data.putInt("leafSelected", pos);
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
        });
        return convertView;
    }

    /**
     * True only when some sub-node is selected and its name differs from the default string. A
     * null node or a null or empty sub-node list gives false.
     */
    private boolean hasSelected(FilterNode checkNode) {
        if(null != checkNode && null != checkNode.getSubNodes() && checkNode.getSubNodes().size() >= 1) {
            for(FilterNode leaf : checkNode.getSubNodes()) {
                if(leaf.isSelected() && !leaf.getDisplayName().equals(mContext.getResources().getString(R.string.filter_default_value))) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Posts message 5 with the node under "filterNode". putSerializable requires FilterNode to be
     * Serializable.
     */
    private void addSelectedNode(FilterNode checkNode) {
        Message msg = mHandler.obtainMessage(5);
        Bundle data = new Bundle();
        data.putSerializable("filterNode", checkNode);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    /**
     * Same as addSelectedNode, but posts message 6 to report a node leaving the selection.
     */
    private void removeSelectedNode(FilterNode checkNode) {
        Message msg = mHandler.obtainMessage(6);
        Bundle data = new Bundle();
        data.putSerializable("filterNode", checkNode);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    /**
     * Caches the checkbox, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        CheckBox rdbName;
    }
}
