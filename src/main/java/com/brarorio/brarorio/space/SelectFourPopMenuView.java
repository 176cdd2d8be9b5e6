/*
 * Shows one ListView of sort options taken from the FilterNode group named 排序 and reports the
 * tapped option as a string through a PopWindowListener. The constructor stores the data before
 * init, which inflates the layout and calls findView. findView fills mListData through getListData
 * before attaching MyAdapter, which reads that list and mSelectNum to draw each row. Row 0 is
 * always a synthetic 不限 entry with no keys. mSelectNum marks the highlighted row; it is restored
 * from preferences and updated on each tap.
 */
package com.brarorio.brarorio.space;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.common.PrefsUtils;
import com.brarorio.brarorio.space.filter.FilterNode;
import com.brarorio.brarorio.space.filter.Kvs;
import com.brarorio.brarorio.space.filter.SelectData;

import java.util.ArrayList;

public class SelectFourPopMenuView extends LinearLayout {
    private final static String TAG = SelectFourPopMenuView.class
            .getSimpleName();
    /**
     * Index into mListData of the highlighted row; it defaults to 0, the 不限 entry.
     */
    private int mSelectNum;
    private Context mContext;
    private PopWindowListener mListener;
    private ArrayList<SelectData> mListData;
    private FilterNode mData;

    public SelectFourPopMenuView(Context context, FilterNode data) {
        super(context);
        this.mContext = context;
        this.mData = data;
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.select_four_view, this, true);
        findView();
    }

    private void findView() {
        getListData();
        ListView listView = (ListView) findViewById(R.id.lv_list);
        listView.setAdapter(new MyAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // mSelectNum changes even when no listener is set, but then nothing is reported. A
                // normal row sends its name and both stored pairs, so name N with pairs a=1 and
                // b=2 gives "N---a=1&b=2"; the 不限 row sends "不限---".
                mSelectNum = i;
                if (mListener != null) {//0即不限
                    SelectData lData = mListData.get(i);
                    String lValue;
                    if (!"不限".equals(lData.getDisplayName())) {
                        lValue = lData.getDisplayName() + "---" + lData.getKey() + "=" + lData.getValue() + "&" + lData.getKeytwo() + "=" + lData.getValuetwo();
                    } else {
                        lValue = lData.getDisplayName() + "---";
                    }
                    mListener.getValue(lValue);
                }
            }
        });
    }


    private void getListData() {
        mListData = new ArrayList<>();
        SelectData lData = new SelectData();
        lData.setDisplayName("不限");
        mListData.add(lData);
        // Takes the grandchildren of the group named 排序, skipping any named 不限. Each kept node
        // must carry at least two Kvs: the first becomes key/value and the second becomes
        // keytwo/valuetwo, with the values turned into strings.
        ArrayList<FilterNode> lBaseList = mData.getSubNodes();
        for (FilterNode lList : lBaseList) {
            if ("排序".equals(lList.getDisplayName())) {
                ArrayList<FilterNode> lListSub = lList.getSubNodes();
                for (FilterNode lListTwo : lListSub) {
                    ArrayList<FilterNode> lListSubThree = lListTwo.getSubNodes();
                    for (FilterNode lListThree : lListSubThree) {
                        String lName = lListThree.getDisplayName();
                        if (!"不限".equals(lName)) {
                            Kvs lKvs = lListThree.getKvs().get(0);
                            Kvs lKvsTwo = lListThree.getKvs().get(1);
                            SelectData lData1 = new SelectData();
                            lData1.setKey(lKvs.getKey());
                            lData1.setValue(lKvs.getValue().toString());
                            lData1.setKeytwo(lKvsTwo.getKey());
                            lData1.setValuetwo(lKvsTwo.getValue().toString());
                            lData1.setDisplayName(lName);
                            mListData.add(lData1);
                        }
                    }
                }
            }
        }
        //回显数据
        String lSelect = PrefsUtils.getString(mContext, "play_reduction_selsect");
        if (!TextUtils.isEmpty(lSelect)) {
            // The loop does not stop at a match, so the last entry whose name appears in the saved
            // string wins, and the 不限 row at index 0 takes part too. With no saved string,
            // mSelectNum keeps its current value.
            int i = 0;
            for (SelectData lItem : mListData) {
                String displayName = lItem.getDisplayName();
                if (lSelect.contains(displayName)) {
                    mSelectNum = i;
                }
                i++;
            }
        }
    }

    public void setOnSelectListener(PopWindowListener onSelectListener) {
        this.mListener = onSelectListener;
    }

    /**
     * Caches a row's views so that recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView mText;
        ImageView mSelectImg;
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return mListData == null ? 0 : mListData.size();
        }

        @Override
        public Object getItem(int position) {

            return mListData == null ? null : mListData
                    .get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder = null;

            // A recycled view without a ViewHolder tag is inflated afresh rather than reused.
            if (convertView == null || convertView.getTag() == null) {
                mHolder = new ViewHolder();
                convertView = View.inflate(mContext,
                        R.layout.select_four_view_item, null);

                mHolder.mText = (TextView) convertView
                        .findViewById(R.id.tv_select_text);
                mHolder.mSelectImg = (ImageView) convertView
                        .findViewById(R.id.iv_select_img);


                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }


            if (mListData != null) {
                // Only the row at mSelectNum shows the check image and the highlight colour. Every
                // other row is reset explicitly, which matters because rows are recycled.
                if (mSelectNum == position) {
                    mHolder.mSelectImg.setVisibility(View.VISIBLE);
                    mHolder.mText.setTextColor(Color.parseColor("#1ea462"));
                    mHolder.mText.setText(mListData.get(position)
                            .getDisplayName());
                } else {
                    mHolder.mSelectImg.setVisibility(View.GONE);
                    mHolder.mText.setTextColor(Color.parseColor("#666666"));
                    mHolder.mText.setText(mListData.get(position)
                            .getDisplayName());
                }
            }
            return convertView;
        }
    }
}
