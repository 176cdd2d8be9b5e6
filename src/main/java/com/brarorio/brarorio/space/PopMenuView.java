/*
 * Builds a three-column cascading picker from the sub-nodes of one FilterNode and reports a choice
 * made in the last column as one string through a PopWindowListener. The constructor filters the
 * top-level groups. init then inflates three ListViews, restores the last committed positions from
 * PrefsUtils and wires the clicks: a pick in column one refills columns two and three, and a pick
 * in column two refills column three. Clicks in the first two columns only move temporary
 * positions. A click in column three saves them to preferences and fires the listener.
 */
package com.brarorio.brarorio.space;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.common.PrefsUtils;
import com.brarorio.brarorio.space.filter.FilterNode;
import com.brarorio.brarorio.space.filter.Kvs;

import java.util.ArrayList;

public class PopMenuView extends LinearLayout {
    /**
     * Log Tag
     */
    private final static String TAG = PopMenuView.class.getSimpleName();
    /**
     * 数据源
     */
    private FilterNode mData;

    /**
     * ListView
     **/
    private ListView mOneListView;
    private ListView mTwoListView;
    private ListView mThreeListView;
    /**
     * ListViewAdapter
     **/
    private MenuItemAdapter mOneListViewAdapter;
    private MenuItemAdapter mTwoListViewAdapter;
    private MenuItemAdapter mThreeListViewAdapter;
    /**
     * ItemCollections
     **/
    private ArrayList<FilterNode> mOneItem;
    private ArrayList<FilterNode> mTwoItem;
    private ArrayList<FilterNode> mThreeItem;

    /**
     * Position
     **/
    private int mOnePosition = 0;
    private int mTwoPosition = 0;
    private int mThreePosition = 0;

    /**
     * ItemSelect
     **/
    private String mOneSelect = "行政区";
    /**
     * Loaded from two_content in init and cleared when a column-one group has no second level, so
     * an empty value tells the column-three handler that no middle level is in play.
     */
    private String mTwoSelect = "";

    /**
     * Positions being browsed but not yet committed; they are written to preferences only on a
     * column-three click, while the fields above keep the committed values used by
     * setDefaultSelect.
     */
    private int mOnePositionTemp = 0;
    private int mTwoPositionTemp = 0;
    private int mThreePositionTemp = 0;

    private Context mContxt;
    private PopWindowListener mListener;

    private ArrayList<FilterNode> mListData;

    public PopMenuView(Context context, FilterNode data) {
        super(context);
        this.mData = data;
        mContxt = context;
        // initListData must run first: it reads preferences through mContxt and fills mListData,
        // which init hands to the first adapter.
        initListData();
        init(context);
    }

    //只保留单选项，排除价格、排序、人数
    private void initListData() {
        // Keeps only groups in SINGLE mode and drops those named 价格, 排序 and 人数; for example,
        // sub-nodes A (SINGLE), 价格 (SINGLE) and B (another mode) leave only A.
        ArrayList<FilterNode> lData = mData.getSubNodes();
        mListData = new ArrayList<>();
        for (int i = 0; i < lData.size(); i++) {
            String lName = lData.get(i).getDisplayName();
            String lType = lData.get(i).getSelectionMode();
            if ("SINGLE".equals(lType) && !"价格".equals(lName) && !"排序".equals(lName) && !"人数".equals(lName)) {
                mListData.add(lData.get(i));
            }
        }
        //回显数据
        String lSelect = PrefsUtils.getString(mContxt, "play_reduction_selsect");
        if (!TextUtils.isEmpty(lSelect)) {
            for (FilterNode lItem : mListData) {
                String displayName = lItem.getDisplayName();
                // This is a substring match against the saved string, so every group whose display
                // name appears anywhere in it is marked selected.
                if (lSelect.contains(displayName)) {
                    lItem.setSelected(true);
                }
            }
        }
    }

    /**
     * 初始化三级列表
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_region, this, true);

        mOneListView = (ListView) findViewById(R.id.listView);
        mTwoListView = (ListView) findViewById(R.id.listView2);
        mThreeListView = (ListView) findViewById(R.id.listView3);

        mOneItem = mListData;
        // A stored -1 is mapped to 0, but other saved positions are used as they are; they must be
        // in range for the current data, because the code below indexes the lists with them
        // directly.
        mOnePosition = PrefsUtils.getIntValue(mContxt, "area_pos_data");
        mTwoPosition = PrefsUtils.getIntValue(mContxt, "area_pos_data_two");
        mThreePosition = PrefsUtils.getIntValue(mContxt, "area_pos_data_three");
        mTwoSelect = PrefsUtils.getString(mContxt, "two_content");

        if (mOnePosition == -1) {
            mOnePosition = 0;
        }
        if (mTwoPosition == -1) {
            mTwoPosition = 0;
        }
        if (mThreePosition == -1) {
            mThreePosition = 0;
        }
        // Temp positions start equal to the committed ones, so a column-three click with no
        // earlier browsing saves the same positions again.
        mThreePositionTemp = mThreePosition;
        mTwoPositionTemp = mTwoPosition;
        mOnePositionTemp = mOnePosition;
        mOneListViewAdapter = new MenuItemAdapter(context,
                mOneItem, R.drawable.select_other, R.drawable.choose_plate_item_selector, 1);
        mOneListViewAdapter.setTextSize((float) 14);
        mOneListViewAdapter.setTextBlod(1);
        mOneListViewAdapter.setSelectedPositionNoNotify(mOnePosition, mOneItem);
        mOneListView.setAdapter(mOneListViewAdapter);
        mOneListViewAdapter.setOnItemClickListener(new MenuItemAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                mOnePositionTemp = position;
                mOneSelect = mOneItem.get(mOnePositionTemp).getDisplayName();
                ArrayList<FilterNode> lList = mOneItem.get(mOnePositionTemp).getSubNodes();
                // Only the first child decides the layout, so the clicked group needs at least one
                // sub-node. With NONTERMINAL children, column two is shown and column three gets
                // the children of its first entry; otherwise column two is hidden and column three
                // lists the group's children directly.
                String nodeType = lList.get(0).getNodeType();
                if ("NONTERMINAL".equals(nodeType)) {
                    mTwoItem = mOneItem.get(mOnePositionTemp).getSubNodes();
                    mTwoListView.setVisibility(View.VISIBLE);
                    mTwoPositionTemp = 0;
                    mTwoListViewAdapter.notifyDataSetChanged();
                    mTwoListViewAdapter.setSelectedPositionNoNotify(0,mTwoItem);
                    mThreeItem = mTwoItem.get(0).getSubNodes();
                } else {
                    mTwoListView.setVisibility(View.GONE);
                    mTwoSelect = "";
                    mTwoPositionTemp = 0;
                    mThreeItem = mOneItem.get(mOnePositionTemp).getSubNodes();
                }
                // Any column-one or column-two click resets column three to its first entry.
                mThreePositionTemp = 0;
                mThreeListViewAdapter.notifyDataSetChanged();
                mThreeListViewAdapter.setSelectedPositionNoNotify(0,mThreeItem);
            }
        });

        mTwoItem = new ArrayList<>();
        // On first build the layout is chosen from the saved column-two child of the saved group,
        // whereas the click handler looks at child 0.
        if ("NONTERMINAL".equals(mOneItem.get(mOnePosition).getSubNodes().get(mTwoPosition).getNodeType())) {
            mTwoListView.setVisibility(View.VISIBLE);
            mTwoItem = mOneItem.get(mOnePosition).getSubNodes();
        } else {
            mTwoListView.setVisibility(View.GONE);
        }
        mTwoListViewAdapter = new MenuItemAdapter(context,
                mTwoItem, R.drawable.select_two_ok, R.drawable.select_two_no, 2);
        mTwoListViewAdapter.setTextSize((float) 14);
        mTwoListViewAdapter.setSelectedPositionNoNotify(mTwoPosition, mTwoItem);
        mTwoListView.setAdapter(mTwoListViewAdapter);
        mTwoListViewAdapter.setOnItemClickListener(new MenuItemAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                mTwoPositionTemp = position;
                mTwoSelect = mTwoItem.get(position).getDisplayName();
                mThreeItem = mTwoItem.get(position).getSubNodes();
                mThreePositionTemp = 0;
                mThreeListViewAdapter.notifyDataSetChanged();
                mThreeListViewAdapter.setSelectedPositionNoNotify(0,mThreeItem);
            }
        });

        mThreeItem = new ArrayList<>();
        if ("NONTERMINAL".equals(mOneItem.get(mOnePosition).getSubNodes().get(mTwoPosition).getNodeType())) {
            // Column three starts with the children of the saved column-two entry, or with those
            // of the saved group when it has no second level.
            mThreeItem = mTwoItem.get(mTwoPosition).getSubNodes();
        } else {
            mThreeItem = mOneItem.get(mOnePosition).getSubNodes();
        }
        mThreeListViewAdapter = new MenuItemAdapter(context,
                mThreeItem, R.drawable.select_three_ok, R.drawable.select_three_no, 3);
        mThreeListViewAdapter.setTextSize((float) 13);
        mThreeListViewAdapter.setSelectedPositionNoNotify(mThreePosition, mThreeItem);
        mThreeListView.setAdapter(mThreeListViewAdapter);

        mThreeListViewAdapter.setOnItemClickListener(new MenuItemAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                FilterNode menuItem = mThreeItem.get(position);
                String lSelectData = "";
                mThreePositionTemp = position;
                // Commits the browsing state under area_pos_data, area_pos_data_two and
                // area_pos_data_three, so the next PopMenuView reopens at this choice.
                PrefsUtils.putIntValue(mContxt, "area_pos_data", mOnePositionTemp);
                mOneSelect = mOneItem.get(mOnePositionTemp).getDisplayName();
                String lSelectText = mOneSelect;
                if (!TextUtils.isEmpty(mTwoSelect)) {
                    lSelectText = lSelectText + "---" + mTwoSelect;
                    PrefsUtils.putIntValue(mContxt, "area_pos_data_two", mTwoPositionTemp);
                    PrefsUtils.putIntValue(mContxt, "area_pos_data_three", mThreePositionTemp);
                    PrefsUtils.putString(mContxt, "two_content", mTwoSelect);
                } else {//如果二级目录没有数据=================================
                    // Without a second level, the column-two position is saved as 0 and
                    // two_content as null, so the next init restores an empty mTwoSelect.
                    PrefsUtils.putIntValue(mContxt, "area_pos_data_two", 0);
                    PrefsUtils.putString(mContxt, "two_content", null);
                    PrefsUtils.putIntValue(mContxt, "area_pos_data_three", mThreePositionTemp);
                }
                String s1 = mThreeItem.get(position).getDisplayName();
                lSelectText = lSelectText + "---" + s1;
                // Only the item's first key/value pair is sent: for group A, item B and pair k=v
                // the listener gets "A---B---k=v", and an item with no pairs sends just "A---".
                // The column-two name is in neither string, and with no listener set the
                // preferences are still written.
                ArrayList<Kvs> lKvsList = menuItem.getKvs();
                if (lKvsList != null && lKvsList.size() > 0) {
                    Kvs kvs = lKvsList.get(0);
                    if (lSelectData.length() < 1) {
                        lSelectData = kvs.getKey() + "=" + kvs.getValue();
                    } else {
                        lSelectData = lSelectData + "&" + kvs.getKey() + "=" + kvs.getValue();
                    }
                    if (PopMenuView.this.mListener != null) {
                        PopMenuView.this.mListener.getValue(mOneSelect + "---" + menuItem.getDisplayName() + "---" + lSelectData);
                    }
                } else {
                    if (PopMenuView.this.mListener != null) {
                        PopMenuView.this.mListener.getValue(mOneSelect + "---");
                    }
                }
                Log.e(TAG, menuItem.toString());
            }
        });

        // 设置默认选项
        setDefaultSelect();
    }

    /**
     * Scrolls each list to the committed positions restored in init, not to the temp ones.
     */
    public void setDefaultSelect() {
        mOneListView.setSelection(mOnePosition);
        mTwoListView.setSelection(mTwoPosition);
        mThreeListView.setSelection(mTwoPosition == 0 ? mThreePosition : mThreePosition);
    }

    /**
     * Until this is set, column-three clicks still save positions but report nothing.
     */
    public void setwOnSelectListener(SelectScreenPopwindow.MenuViewOnSelectListener listener) {
        this.mListener = listener;
    }
}
