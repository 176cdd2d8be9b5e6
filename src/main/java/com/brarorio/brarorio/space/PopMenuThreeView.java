/*
 * Builds a two-column filter panel from one FilterNode. The left list shows the node's sub-nodes
 * that are in MULTIPLE mode or named 人数, and the right list shows the children of the left row at
 * mOnePosition. The constructor must run initListData before init, because init reads mListData
 * and indexes into it. Selections live in each node's selected flag: right-side taps toggle them,
 * reset clears them, and confirm turns them into a string for mListener. Two preference keys carry
 * state across instances: play_reduction_selsect restores selected names, and filter_ok_data
 * restores which left row opens first.
 */
package com.brarorio.brarorio.space;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.common.PrefsUtils;
import com.brarorio.brarorio.space.filter.FilterNode;
import com.brarorio.brarorio.space.filter.Kvs;

import java.util.ArrayList;

public class PopMenuThreeView extends LinearLayout{
    private final static String TAG = PopMenuThreeView.class.getSimpleName();
    private Context mContxt;
    private ArrayList<FilterNode> mOneItem;
    private ArrayList<FilterNode> mThreeItem;

    private ListView mOneListView, mThreeListView;

    private PopWindowListener mListener;
    private MenuThreeItemAdapter mOneListViewAdapter,mThreeListViewAdapter;
    private TextView mResetSelect,mSelectOk;
    /**
     * mOnePosition is the left row whose children fill the right list; mThreePosition is never
     * changed from 0 in this class and only sets the first highlight and scroll.
     */
    private int mOnePosition = 0, mThreePosition = 0;
    /**
     * Both strings are rebuilt on confirm: mOneSelect holds comma-terminated child names, and
     * mTwoSelect holds key=value pairs joined by &.
     */
    private String mOneSelect = "";
    private String mTwoSelect = "";
    private FilterNode mData;
    private ArrayList<FilterNode> mListData;
    
    public PopMenuThreeView(Context context, FilterNode data) {
        super(context);
        mData = data;
        mContxt = context;
        initListData();
        init(context);        
    }

    
    private void initListData(){
    	// getSubNodes must return a non-null list; only nodes passing the MULTIPLE or 人数 test
    	// become left rows.
    	ArrayList<FilterNode> lData = mData.getSubNodes();
    	mListData = new ArrayList<>();
    	for(int i = 0 ; i < lData.size(); i++){
    		String lName = lData.get(i).getDisplayName();
    		String lType = lData.get(i).getSelectionMode();
    		if("MULTIPLE".equals(lType) || "人数".equals(lName)){
    			mListData.add(lData.get(i));
    		}
    	}
    	
    	//添加默认选中的状态
    	String lSelect = PrefsUtils.getString(mContxt, "play_reduction_selsect");
    	if(!TextUtils.isEmpty(lSelect)){
    		for(FilterNode lItem : mListData){
    			for(FilterNode lTwoItem : lItem.getSubNodes()){
    				String displayName = lTwoItem.getDisplayName();
    				if(lSelect.contains(displayName)){//选中了
    					lItem.setSelected(true);
    					lTwoItem.setSelected(true);
    				}
    			}
    		}
    	}
    	
    }
    
    /**
     * Inflates the layout, wires reset and confirm, then chooses the starting left row and builds
     * both adapters; mOneItem.get(0) is read, so the filtered list must not be empty.
     */
    private void init(Context context){
    	 LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         inflater.inflate(R.layout.view_region_two, this, true);
         
         mOneListView = (ListView) findViewById(R.id.listView);
         mThreeListView = (ListView) findViewById(R.id.listView3);
         mResetSelect = (TextView) findViewById(R.id.tv_reset_select);
         mSelectOk = (TextView) findViewById(R.id.tv_select_ok);
         
         //重置
         mResetSelect.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//清空缓存
				PrefsUtils.putString(mContxt, "filter_ok_data", "");
				
				//重置状态
				mOneListViewAdapter.setSelectedPosition(0, false);
				// Shows the first left row's children again and clears every selected flag on both
				// levels, including the 不限 entry at index 0.
				mThreeItem = mOneItem.get(0).getSubNodes();
				mThreeListViewAdapter.setSelectedPositionNoNotify(0, mThreeItem);
				mOnePosition = 0;
				for (FilterNode lOneData : mOneItem) {
					lOneData.setSelected(false);
					ArrayList<FilterNode> lTwoListData = lOneData.getSubNodes();
					for (FilterNode lTwoData : lTwoListData) {
						lTwoData.setSelected(false);
					}

				}
				
				mThreeItem.get(0).setSelected(false);
				mThreeListViewAdapter.notifyDataSetChanged();
			}
		});
         
         //确定
         mSelectOk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// lTempStore collects selected left-row names and moves the row flagged
				// lastClickOk to the front: with A, B and C selected and B clicked last, it grows
				// to [A], then [B, A], then [B, A, C], and is saved as B--A--C--.
				String[] lTempStore = null;
				mOneSelect = "";
				if(null != mOneItem){
					mOneSelect = "";
					mTwoSelect = "";
					for (FilterNode lOneData : mOneItem) {
						if (lOneData.isSelected()) {
							
							//解析出哪个一级标签是最后一次被点击
							if(lTempStore == null){
								lTempStore = new String[1];
								lTempStore[0] = lOneData.getDisplayName();
							}else{
								String[] lTemp = new String[lTempStore.length+1];
								if(lOneData.isLastClickOk()){
									System.arraycopy(lTempStore, 0, lTemp, 1, lTempStore.length);
									lTemp[0] = lOneData.getDisplayName();
								}else{
									System.arraycopy(lTempStore, 0, lTemp, 0, lTempStore.length);
									lTemp[lTemp.length-1] = lOneData.getDisplayName();
								}
								lTempStore = lTemp;
							}
						}
						ArrayList<FilterNode> lTwoListData = lOneData.getSubNodes();
						for (FilterNode lTwoData : lTwoListData) {
							boolean lSelect = lTwoData.isSelected();
							// Children named 不限 are skipped, so choosing only 不限 adds nothing to
							// either string.
							if (lSelect && lTwoData != null && !"不限".equals(lTwoData.getDisplayName())) {
								mOneSelect += lTwoData.getDisplayName() + ",";
								if (lTwoData.getKvs() != null) {
									for (Kvs lKv : lTwoData.getKvs()) {
										if (mTwoSelect.length() < 1) {
											mTwoSelect = lKv.getKey() + "=" + lKv.getValue();
										} else {
											mTwoSelect += "&" + lKv.getKey() + "=" + lKv.getValue();
										}
									}
								}
							}
						}
						
					}
					
					if (lTempStore != null) {
						String lDataStr = "";
						for (int i = 0; i < lTempStore.length; i++) {
							lDataStr += lTempStore[i] + "--";
						}
						PrefsUtils.putString(mContxt, "filter_ok_data", lDataStr);
					}
				}
				
				if (mListener != null) {
					// The listener gets names and query pairs split by ---, e.g. 30人以下,---k=v;
					// with nothing selected it gets only ---.
					mListener.getValue(mOneSelect + "---" + mTwoSelect);
				}
			}
		});
      //一级底部标签状态
        
        mOneItem = mListData;
        
        //默认选中的显示
        String lOneListClickText = PrefsUtils.getString(mContxt, "filter_ok_data");
        // With no saved order, the first left row's name is used, so mOnePosition stays 0.
        if(lOneListClickText == null || lOneListClickText.trim().length() < 1){
        	lOneListClickText = mOneItem.get(0).getDisplayName();//默认选中第一个标签
        }
        if(lOneListClickText != null && lOneListClickText.trim().length() > 0){
        	String[] lSplit = lOneListClickText.split("--");
      		for(int i = 0 ; i < lSplit.length;i++){
      			if(lSplit[i] != null && lSplit[i].trim().length() >= 1 && !"null".equals(lSplit[i])){//必须列表存在此标签
      				for(int j =0; j< mOneItem.size(); j++){
      					FilterNode lNode = mOneItem.get(j);
      					// Only the first saved name, which is the last-clicked left row, is
      					// matched; if no row has that name, mOnePosition keeps 0.
      					if(lSplit[i].equals(lNode.getDisplayName()) && i==0){
      						mOnePosition = j;
      					}
      				}
      			}
      		}
        }
        
        	
        mOneListViewAdapter = new MenuThreeItemAdapter(context, mOneItem,R.drawable.select_other,R.drawable.choose_plate_item_selector, 1);
        mOneListViewAdapter.setTextSize(14);
        mOneListViewAdapter.setSelectedPositionNoNotify(mOnePosition, mOneItem);
        mOneListView.setAdapter(mOneListViewAdapter);

		// Tapping a left row swaps the right list to that row's children, marks as last clicked
		// only rows with the same display name, and recomputes each left row's selected flag from
		// its children.
		mOneListViewAdapter.setOnItemClickListener(new MenuThreeItemAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
							mOnePosition = position;
							mThreeItem = mOneItem.get(mOnePosition).getSubNodes();
							
							//判断该item下选中的是否是“不限”，如果是“不限”的话，状态Selected为false
							for(int i = 0 ; i < mOneItem.size();i++){
								if(mOneItem.get(i).getDisplayName().equals(mOneItem.get(mOnePosition).getDisplayName())){
									mOneItem.get(i).setLastClickOk(true);
								}else{
									mOneItem.get(i).setLastClickOk(false);
								}
								mOneItem.get(i).setSelected(checkOneListSelect(i));
							}

                            // Index 0 is treated as the 不限 entry: it shows as selected unless
                            // another child of this row is selected, so the child list must not be
                            // empty.
                            mThreeItem.get(0).setSelected(true);
                            for (FilterNode lTwoData : mThreeItem) {
                                if (lTwoData.isSelected() && !"不限".equals(lTwoData.getDisplayName())) {
                                    mThreeItem.get(0).setSelected(false);
                                    break;
                                }
                            }
							
							mThreeListViewAdapter.notifyDataSetChanged();;
							// Points the right adapter at the new child list after the refresh
							// call above.
							mThreeListViewAdapter.setSelectedPositionNoNotify(0, mThreeItem);
			}
		});

        mThreeItem = new ArrayList<>();
        mThreeItem = mOneItem.get(mOnePosition).getSubNodes();
        // Applies the same 不限 default as a left tap does, here to the starting row.
        mThreeItem.get(0).setSelected(true);

        //判断有没有默认选中状态
        for (FilterNode lTwoData : mThreeItem) {
            if (lTwoData.isSelected() && !"不限".equals(lTwoData.getDisplayName())) {
                mThreeItem.get(0).setSelected(false);
                break;
            }
        }

        mThreeListViewAdapter = new MenuThreeItemAdapter(context, mThreeItem,R.drawable.select_three_ok,R.drawable.select_three_no, 2);
        mThreeListViewAdapter.setTextSize(13);
        mThreeListViewAdapter.setSelectedPositionNoNotify(mThreePosition, mThreeItem);
        mThreeListView.setAdapter(mThreeListViewAdapter);
        mThreeListViewAdapter.setOnItemClickListener(new MenuThreeItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            	
            	//人数列表（第二项为“30人以下”）或点击了“不限”时，全部都变成false
            	if("30人以下".equals(mThreeItem.get(1).getDisplayName()) || 
            			"不限".equals(mThreeItem.get(position).getDisplayName())){
            		// The flags are cleared before the toggle below reads them, so a repeat tap on
            		// an already selected headcount item leaves it selected; the check on index 1
            		// needs at least two children.
            		for(FilterNode lData : mThreeItem){
            			lData.setSelected(false);
            		}
            	}
            	//点击的不是“不限”时，“不限”变成false
            	if(!"不限".equals(mThreeItem.get(position).getDisplayName())){
            		mThreeItem.get(0).setSelected(false);
            	}


            	//多选
            	boolean lIsSelect = mThreeItem.get(position).isSelected();
            	// Toggles the tapped child and also the child at the same index in the current
            	// left row's sub-node list.
            	mThreeItem.get(position).setSelected(!lIsSelect);
            	mOneItem.get(mOnePosition).getSubNodes().get(position).setSelected(!lIsSelect);
            	
            	//判断选中的是否是“不限”
            	String lSelectThreeText = mThreeItem.get(position).getDisplayName();
            	// A tap on any entry other than 不限 marks the left row selected if any child is now
            	// selected; a tap on 不限 always clears the row.
            	if(!"不限".equals(lSelectThreeText)){
                    for (FilterNode lData : mThreeItem) {
                        if (lData.isSelected()) {
                            mOneItem.get(mOnePosition).setSelected(true);

                            break;
                        }
                    }
            	}else{
            		mOneItem.get(mOnePosition).setSelected(false);
            	}

                mThreeListViewAdapter.setSelectedPositionNoNotify(position, mThreeItem);
                mThreeListViewAdapter.notifyDataSetChanged();
                mOneListViewAdapter.notifyDataSetChanged();

            }
        });

        setDefaultSelect();
    }

    /**
     * 检查上边的列表是否被选中
     * @param pos
     * @return
     */
    private boolean checkOneListSelect(int pos) {
		// Returns true when any child other than 不限 is selected; an empty child list gives false.
		ArrayList<FilterNode> lNodes = mOneItem.get(pos).getSubNodes();
		boolean lFond = false;
        for (int i = 0; i < lNodes.size(); i++) {
            if (lNodes.get(i).isSelected() && !"不限".equals(lNodes.get(i).getDisplayName())) {
                lFond = true;
                break;
            }
        }
        return lFond;
    }

    /**
     * Scrolls both lists so the starting rows are visible; init calls this last, after both
     * adapters are set.
     */
    public void setDefaultSelect() {
        mOneListView.setSelection(mOnePosition);
        mThreeListView.setSelection(mThreePosition);
    }

    public void setwOnSelectListener(SelectScreenPopwindow.MenuViewOnSelectListener onSelectListener) {
        mListener = onSelectListener;
    }
}
