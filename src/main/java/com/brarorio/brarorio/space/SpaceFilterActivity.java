/*
 * Shows a three-column picker for space filters, built from a per-city FilterNode tree: left
 * groups, their sub-groups or leaves in the middle, and leaves on the right, with a scrolling
 * strip of removable chips for the picked leaves. initData loads the tree from a saved copy with
 * selections, from a cached raw response, or from a network request, and the network result comes
 * back through mHandlerFilterSettings. Each path then marks defaults, builds mSelectedNodes from
 * the tree's selected flags and fills the adapters. Column clicks and add or remove requests
 * arrive on mHandler, which keeps the indices, the tree flags, mSelectedNodes and the chips in
 * step. Submit joins the picked leaves' key-value pairs into a query string, saves the state in
 * prefs under city-suffixed keys and returns the string as the "filter" result.
 */
package com.brarorio.brarorio.space;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brarorio.brarorio.R;
import com.brarorio.brarorio.base.BaseActivity;
import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.common.PrefsUtils;
import com.brarorio.brarorio.common.UISwitcher;
import com.brarorio.brarorio.media.MediaHttpClient;
import com.brarorio.brarorio.space.filter.FilterLeafAdapter;
import com.brarorio.brarorio.space.filter.FilterLeftAdapter;
import com.brarorio.brarorio.space.filter.FilterMidAdapter;
import com.brarorio.brarorio.space.filter.FilterNode;
import com.brarorio.brarorio.space.filter.Kvs;
import com.brarorio.brarorio.space.filter.MyHorizontalScrollView;
import com.brarorio.brarorio.space.filter.MyLinearLayout;
import com.brarorio.brarorio.webview.H5Constants;
import com.brarorio.brarorio.webview.JSObject;
import com.brarorio.http.request.EtResponse;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.log.MLog;
import com.brarorio.sdk.analytics.AnalyticsManager;
import com.brarorio.sdk.analytics.EaEvent;
import com.brarorio.utils.network.NetworkUtils;
import com.brarorio.widget.TitleBarView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.NameValuePair;

/**
 * Besides the submit button, it also serves the JS space-filter callback; mCity is the suffix of
 * every prefs key this class reads or writes.
 */
public class SpaceFilterActivity extends BaseActivity implements JSObject.SpaceFilterCallBack ,View.OnClickListener{
	private static final String TAG = SpaceFilterActivity.class.getSimpleName();
	
	/**
	 * Root of the filter tree: its sub-nodes form the left column, their sub-nodes the middle
	 * column or the leaves directly, and the level below the leaves; the selected flags on these
	 * nodes are the selection state this class sets and reads.
	 */
	private FilterNode mFilter = null;
	private ListView mListLeft = null;
	private ListView mListMid = null;
	private ListView mListRight = null;
	private View	mLineLeft = null;
	private View	mLineMid = null;
	
	/**
	 * Row holding the chip strip; it is set to GONE whenever mSelectedNodes ends up empty and to
	 * VISIBLE when a node is added.
	 */
	private View	mLineScrollSelectedView = null;
	private MyHorizontalScrollView mScroll = null;
	private MyLinearLayout mLineSelectedContainer = null;
	
	private TitleBarView mTitleBarView = null;
	private Button mBtnSubmit = null;

	private FilterLeftAdapter mLeftAdapter = null;
	private FilterMidAdapter  mMidAdapter = null;
	private FilterLeafAdapter mLeafAdapter = null;
	
	/**
	 * Picked leaf nodes, never including the leaf whose name is the default-value string; the same
	 * list is handed to all three adapters, and its order is both the chip order and the pair
	 * order in the query string.
	 */
	private ArrayList<FilterNode> mSelectedNodes = null;//from filter node data
	/**
	 * Scratch result of getNodeByKeyValue, read and then set back to null by
	 * setFunctionalitiesFromHome for each pair.
	 */
	private FilterNode mTmpFunNode = null;
	public static final int MSG_UPDATE_FILTER_VIEW = 1;
	public static final int MSG_LEFT_CLICK = 2;
	public static final int MSG_MID_CLICK = 3;
	public static final int MSG_LEAF_CLICK = 4;
    public static final int MSG_ADD_NODE = 5;
    public static final int MSG_REMOVE_NODE = 6;

	/**
	 * Indexes of the last clicked row in each column; refreshFilterViewByMid,
	 * refreshFilterViewByLeaf and resetSearchGroupType read mLeft and mMid, so they must be stored
	 * before those run.
	 */
	private int mLeft;
	private int mMid;
	private int mLeaf;
	private String mCity;
	/**
	 * Handed to all three adapters in initView; the column-click cases read the index from the
	 * Bundle key named after the column, and the add/remove cases read a serialized FilterNode
	 * under "filterNode".
	 */
	public Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			Bundle d = msg.getData();
			switch(msg.what){
			case MSG_UPDATE_FILTER_VIEW:
				int left = d.getInt("leftSelected");
				int mid = d.getInt("midSelected");
				int leaf = d.getInt("leafSelected");
				break;
			// The index is stored in mLeft first because later mid and leaf clicks resolve their
			// left group through it.
			case MSG_LEFT_CLICK:
				mLeft = d.getInt("leftSelected");
				refreshFilterViewByLeft(mLeft);
				getSelectedNodesToStr();
				break;
			case MSG_MID_CLICK:
				mMid = d.getInt("midSelected");
				refreshFilterViewByMid(mMid);
				getSelectedNodesToStr();
				break;
			// Both the leaf and left lists are redrawn before other SEARCH groups are reset, and
			// only then is the query string rebuilt and logged.
			case MSG_LEAF_CLICK:
				mLeaf  = d.getInt("leafSelected");
				//If the seleced leaf option is switched, the group of search should be set to default
				mLeafAdapter.notifyDataSetChanged();
				mLeftAdapter.notifyDataSetChanged();
				refreshFilterViewByLeaf(mLeaf);
				getSelectedNodesToStr();
				break;
			case MSG_ADD_NODE:
				FilterNode addNode = (FilterNode)d.getSerializable("filterNode");
				addFilterNode(addNode);
				break;
			case MSG_REMOVE_NODE:
				FilterNode removeNode = (FilterNode)d.getSerializable("filterNode");
				removeFilterNode(removeNode);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
		
	};
	/**
	 * Order matters: initView creates the adapters that initData may fill at once through
	 * initFilterView or initTmpFilterView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MLog.d(TAG, "========onCreate");
		mPageTAG = TAG;
		mCurrentPageTag = "s_filter";
		setContentView(R.layout.space_filter_layout);
		initTitleBar();
		initView();
		initData();
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Resume and pause events use the same page tag "s_filter", and pause also records it as
		// "lastPage" in prefs.
		EaEvent resumeE = AppUtils.getResumeEvent(mActivity, mCurrentPageTag);
		AnalyticsManager.getInstance(AppUtils.getAppContext()).onResumeEvent(mActivity, resumeE);
	}
	@Override
	protected void onPause() {
		super.onPause();
		EaEvent pauseE = AppUtils.getPauseEvent(mActivity, mCurrentPageTag);
		AnalyticsManager.getInstance(AppUtils.getAppContext()).onPauseEvent(mActivity, pauseE);
		PrefsUtils.putString(mActivity, "lastPage", mCurrentPageTag);
	}
	private void initTitleBar(){
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setTitle(mContext.getResources().getString(R.string.space_filter_title));
		mTitleBarView.setLeftBtnTitle("");
		Drawable drawable = getResources().getDrawable(R.drawable.ic_back_title);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		mTitleBarView.setLeftBtnDrawable(drawable, null, null, null);
		
		// Back leaves the screen with result code 0 and no data, so the caller gets no filter
		// string.
		mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UISwitcher.goBack(mActivity);
				setResult(0, null);
			}
		});
		mTitleBarView.setRightBtnTitle(mContext.getResources().getString(R.string.reset));
		// Reset restores the default selections instead of applying the home-screen
		// functionalities again.
		mTitleBarView.setRightBtnListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetNodesAndView();
			}
		});
		
	}
	/**
	 * The three adapters share one handler, so every column reports through the same message
	 * codes.
	 */
	private void initView(){
		mListLeft = (ListView) findViewById(R.id.list_left);
		mListMid = (ListView) findViewById(R.id.list_mid);
		mListRight = (ListView) findViewById(R.id.list_right);
		mLineLeft = findViewById(R.id.line_left);
		mLineMid = findViewById(R.id.line_mid);
		mLineScrollSelectedView = findViewById(R.id.line_scroll_selected_nodes);
		mScroll = (MyHorizontalScrollView) findViewById(R.id.scroll_selected);
		mLineSelectedContainer = (MyLinearLayout) findViewById(R.id.line_selected_container);
		
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);
		mBtnSubmit.setOnClickListener(this);
		mLeftAdapter = new FilterLeftAdapter(mContext);
		mMidAdapter = new FilterMidAdapter(mContext);
		mLeafAdapter = new FilterLeafAdapter(mContext);
		
		mLeftAdapter.setHander(mHandler);
		mMidAdapter.setHander(mHandler);
		mLeafAdapter.setHander(mHandler);
		mListLeft.setAdapter(mLeftAdapter);
		mListMid.setAdapter(mMidAdapter);
		mListRight.setAdapter(mLeafAdapter);
		
	}
	
	/**
	 * Prepares the filter data: drops the sort groups, applies the default
	 * and home selections and collects the selected nodes.
	 */
	
	private void initFilterData(){
//		Remove the Sort option here.
		ArrayList<FilterNode> nodes = new ArrayList<FilterNode>();
		// Groups of type "ORDER" are dropped, so the tree shown and saved here holds only the
		// filter groups.
		if(mFilter != null && mFilter.getSubNodes() != null && mFilter.getSubNodes().size() > 0){
			for(FilterNode node : mFilter.getSubNodes()){
				if(!node.getGroupType().equals("ORDER")){
					nodes.add(node);
				}
			}
		}
		mFilter.setSubNodes(nodes);
		
        /**
         * Set the default data from the functionalities
         */
		setDefaultNodesSelectedValue();
		setFunctionalitiesFromHome();
		if(mSelectedNodes == null){
			mSelectedNodes = new ArrayList<FilterNode>();
		}else{
			mSelectedNodes.clear();
		}
		getSelectedNodesFromFilter(mFilter);
	}
	/**
	 * Clears the saved tree for this city so the next start does not restore it, deselects every
	 * left group, sets the left and mid indexes back to 0, reapplies defaults and redraws with an
	 * empty chip strip.
	 */
	private void resetNodesAndView(){
		PrefsUtils.putString(mContext, "filterTmpData_"+mCity, null);
		for(FilterNode n : mFilter.getSubNodes()){
			n.setSelected(false);
		}
		mLeft = 0;
		mMid = 0;
		setDefaultNodesSelectedValue();
		if(mSelectedNodes == null){
			mSelectedNodes = new ArrayList<FilterNode>();
		}else{
			mSelectedNodes.clear();
		}		
		initFilterView();
	}
	/**
	 * The node is added to the list only once (contains check), the strip is shown when the list
	 * has entries, and the chip is then added; the widths and scroll offsets are read only for
	 * logging.
	 */
	private void addFilterNode(FilterNode node){
		int lineWidth = mLineSelectedContainer.getWidth();
		int scrollWidth = mScroll.getWidth();
		MLog.d(TAG, "lineWidth:"+lineWidth+",scrollWidth:"+scrollWidth);
		if(mSelectedNodes != null && !mSelectedNodes.contains(node)){
			mSelectedNodes.add(node);
		}
    	if(mLineScrollSelectedView.getVisibility() == View.GONE && mSelectedNodes != null && mSelectedNodes.size() > 0){
    		mLineScrollSelectedView.setVisibility(View.VISIBLE);
    	}
		addFilterNodeToView(node);
    	mLineSelectedContainer.setScrollView(mScroll);
    	mScroll.requestLayout();
    	int x = mScroll.getScrollX();
    	int y = mScroll.getScrollY();
		int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		lineWidth = mLineSelectedContainer.getWidth();

    	MLog.d(TAG, "x="+x+",y="+y+",screenW:"+screenWidth+",lineWidth:"+lineWidth);
	}
	/**
	 * Each chip is a TextView with a close icon on the right, and its id is node.hashCode() so
	 * removeFilterNode can find it again; tapping it goes through removeNodeFromSelected.
	 */
	private void addFilterNodeToView(FilterNode node){
		ViewGroup.LayoutParams vlp =  new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
		TextView tv = new TextView(this);
		tv.setText(node.getDisplayName());
		tv.setGravity(Gravity.CENTER_VERTICAL);
		int padding = AppUtils.dip2px(mContext, 2);
		tv.setPadding(padding*2, padding, padding*2, padding);
		tv.setLayoutParams(vlp);
		tv.setId(node.hashCode());
		Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_close_selected);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv.setCompoundDrawables(null, null, drawable, null);
		final FilterNode n = node;
		tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				removeNodeFromSelected(n);
			}
		});
		mLineSelectedContainer.addView(tv);
	}
	
	/**
	 * Compares seconds since the epoch against the stamp the network callback stores; the data
	 * counts as stale after 3600 seconds, e.g. last=1000 and now=4700 gives 3700 > 3600, so it is
	 * expired.
	 */
	private boolean isExpired(){
		long now = new Date().getTime()/1000;
		long last = PrefsUtils.getLong(AppUtils.getAppContext(), "filters_upgrade_date_"+mCity);
		MLog.d(TAG, "===========period="+(now - last));
		return (now - last) > 60*60*1;
	}
    /**
     * Scrolls the chip strip to its right end when the container is wider than the screen, e.g.
     * lineWidth 1500 and screen 1080 give scrollTo(420, 0); otherwise it leaves the position as it
     * is.
     */
    private void scroolView() {  
        int x = mScroll.getScrollX();
        int y = mScroll.getScrollY();
    	int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
    	int lineWidth = mLineSelectedContainer.getWidth(); 
    	int scrollWidth = mScroll.getWidth();
    	MLog.d(TAG, "scroll view："+"x="+x+",y="+y+",screenW:"+screenWidth+",lineWidth:"+lineWidth+",scrollwidth:"+scrollWidth);
    	if(lineWidth > screenWidth){
    		int scrollX = lineWidth - screenWidth;
    		MLog.d(TAG, "x="+x+",y="+y+",screenW:"+screenWidth+",lineWidth1:"+lineWidth+",scrollX="+scrollX);
    		mScroll.scrollTo(scrollX, 0);
    	}
    }  
	/**
	 * Drops the node from the list and then removes the chip whose id equals node.hashCode(); if
	 * several chips match, the last one found is removed. The node's selected flag is left as it
	 * is.
	 */
	private void removeFilterNode(FilterNode node){
		if(mSelectedNodes != null && mSelectedNodes.contains(node)){
			mSelectedNodes.remove(node);
		}
    	int size = mLineSelectedContainer.getChildCount();
    	TextView hasView = null;
    	for(int i =0; i < size; i++){
    		TextView tv = (TextView)mLineSelectedContainer.getChildAt(i);
    		if(tv.getId() == node.hashCode()){
    			hasView = tv;
    		}
    	}
    	if(hasView != null){
    		mLineSelectedContainer.removeView(hasView);
    	}
    	if(mLineScrollSelectedView.getVisibility() == View.VISIBLE && (mSelectedNodes == null || mSelectedNodes.size() < 1)){
    		mLineScrollSelectedView.setVisibility(View.GONE);
    	}
	}

	/**
	 * Chip-tap path: unlike removeFilterNode alone, it also clears the node's flag and redraws all
	 * three columns so the tick disappears there too.
	 */
	private void removeNodeFromSelected(FilterNode node){
		
		removeFilterNode(node);
		node.setSelected(false);
		mLeafAdapter.notifyDataSetChanged();
		mMidAdapter.notifyDataSetChanged();
		mLeftAdapter.notifyDataSetChanged();
	}
    private FilterNode getNode(FilterNode node){
    	for(FilterNode n: node.getSubNodes()){
    		if(n == node){
    			return getNode(n);
    		}
    	}
		return null;
    }
    /**
     * Finds, by object identity, the parent of a leaf two or three levels down: a middle node that
     * is a LEAF or has no children is matched directly and its left group is returned; otherwise
     * its children are searched and the middle node is returned; null if nothing matches.
     */
    private FilterNode getNodeFather(FilterNode root, FilterNode child){
    	if(root != null && root.getSubNodes() != null && root.getSubNodes().size() > 0){
    		for(FilterNode left : root.getSubNodes()){
    			if(left.getSubNodes() != null && left.getSubNodes().size() > 0){
    				for(FilterNode node : left.getSubNodes()){
    					if(node.getGroupType().equals("LEAF") || node.getSubNodes() == null || node.getSubNodes().size()<1){
    						if(node == child){
    							return left;
    						}
    					}else{
    						for(FilterNode leaf : node.getSubNodes()){
    							if(leaf == child){
    								return node;
    							}
    						}
    					}
    				}
    			}
    		}
    	}
    	return null;
    }
	/**
	 * Selects the first left group, its first child and, when that child is not a LEAF, the
	 * child's first child; it expects each of these lists to be non-empty. The recursive pass that
	 * follows then sets the leaf flags.
	 */
	private void setDefaultNodesSelectedValue(){
	    FilterNode leftNode = mFilter.getSubNodes().get(0);
		if(leftNode != null){
			leftNode.setSelected(true);
			FilterNode midNode = leftNode.getSubNodes().get(0);
			midNode.setSelected(true);
			if(!midNode.getNodeType().equals("LEAF")){
				midNode.getSubNodes().get(0).setSelected(true);
			}
		}
		setDefaultLeafNodeSelectedValue(mFilter);
	}
	/**
	 * A leaf ends up selected only when its display name equals the default-value string, e.g.
	 * leaves [default, A, B] become [true, false, false]. A container marks its first child
	 * selected before recursing, so for leaf children the name rule overrides that mark.
	 */
	private void setDefaultLeafNodeSelectedValue(FilterNode node){
		if(node != null){
			if(node.getNodeType().equals("LEAF")){//The leaf
				if(node.getDisplayName().equals(mContext.getResources().getString(R.string.filter_default_value))){
					node.setSelected(true);
				}else{
					node.setSelected(false);
				}
			}else if(node.getSubNodes() != null && node.getSubNodes().size() > 0){//The container
		         node.getSubNodes().get(0).setSelected(true);
				for(FilterNode n : node.getSubNodes()){
					setDefaultLeafNodeSelectedValue(n);
				}
			}
		}
	}
    /**
     * Applies the key-value pairs saved under "functionalities_" for this city: for each pair it
     * finds the matching leaf, clears its siblings through getNodeFather and selects it, so a
     * later pair for the same group replaces an earlier one; pairs with no matching leaf are
     * skipped.
     */
    private void setFunctionalitiesFromHome(){
    	String funsStr = PrefsUtils.getString(mContext, "functionalities_"+mCity);
    	if(funsStr != null){
    		ArrayList<NameValuePair> funs = NetworkUtils.httpParam2NameValuePair(funsStr);
    		if(funs != null && funs.size() > 0){
    			for(NameValuePair p : funs){
    				getNodeByKeyValue(mFilter, p);
    				//Clear the sibling selections before selecting the node from home.
    				if(mTmpFunNode != null){
        		        MLog.d(TAG, "========selected==fun:"+mTmpFunNode.getDisplayName());
        		        FilterNode father = getNodeFather(mFilter, mTmpFunNode);
        		        if(father != null && father.getSubNodes() != null && father.getSubNodes().size() > 0){
        		        	for(FilterNode node : father.getSubNodes()){
        		        		node.setSelected(false);
        		        	}
        		        }
    					mTmpFunNode.setSelected(true);
    					mTmpFunNode = null;
    				}
    			}
    		}
    	}
    	
    }
    /**
     * Walks the tree depth first and does not stop at a hit, so when several leaves carry a Kvs
     * equal to the pair's name and value, the last one visited wins.
     */
    private void getNodeByKeyValue(FilterNode node, NameValuePair pair){
    	if(node.getNodeType().equals("LEAF")){
    		ArrayList<Kvs> kvs = node.getKvs();
    		if(kvs!= null && kvs.size() > 0){
    			for(Kvs k : kvs){
    				if(k.getKey().equals(pair.getName()) && k.getValue().equals(pair.getValue())){
    					mTmpFunNode = node;
    				}
    			}
    		}
    	}else{
    		if(node.getSubNodes() != null && node.getSubNodes().size() > 0){
    			for(FilterNode n : node.getSubNodes()){
    				getNodeByKeyValue(n, pair);
    			}
    		}
    	}
    	
    }
	/**
	 * Always shows the first left group: if its first child is a LEAF, the middle column is hidden
	 * and the leaf list shows the left group's children; otherwise the middle list shows them and
	 * the leaf list shows the first middle node. The chip strip is then rebuilt from
	 * mSelectedNodes.
	 */
	private void initFilterView(){
		FilterNode leftNode = mFilter.getSubNodes().get(0);
		if(leftNode != null){
			FilterNode midNode = leftNode.getSubNodes().get(0);
			if(midNode.getNodeType().equals("LEAF")){
				mLineMid.setVisibility(View.GONE);
				mLeafAdapter.setParentData(leftNode);
				mLeafAdapter.setSelectedNode(mSelectedNodes);
				mLeafAdapter.notifyDataSetChanged();
			}else{
				mLineMid.setVisibility(View.VISIBLE);
				mLeafAdapter.setParentData(midNode);
				mLeafAdapter.setSelectedNode(mSelectedNodes);
				mLeafAdapter.notifyDataSetChanged();
				mMidAdapter.setParentData(leftNode);
				mMidAdapter.setSelectedNode(mSelectedNodes);
				mMidAdapter.notifyDataSetChanged();
			}
			
		}
		mLeftAdapter.setParentData(mFilter);
		mLeftAdapter.setSelectedNode(mSelectedNodes);
		mLeftAdapter.notifyDataSetChanged();	
		if(mLineSelectedContainer != null){
			mLineSelectedContainer.removeAllViews();
			mLineSelectedContainer.requestLayout();
		}
		if(mSelectedNodes != null && mSelectedNodes.size() < 1){
			mLineScrollSelectedView.setVisibility(View.GONE);
		}else{
			mLineScrollSelectedView.setVisibility(View.VISIBLE);
			for(FilterNode node: mSelectedNodes){
				addFilterNodeToView(node);
			}
			mLineSelectedContainer.setScrollView(mScroll);
			mScroll.requestLayout();
		}
	}
	/**
	 * Used for a restored tree: the last selected left group is shown and its index stored in
	 * mLeft (flags [false, true, false] give mLeft=1), and the leaf list shows the last selected
	 * middle node, falling back to the first. If no left group is selected, only the left list and
	 * the chips are filled.
	 */
	private void initTmpFilterView(){
		mLeftAdapter.setParentData(mFilter);
		mLeftAdapter.setSelectedNode(mSelectedNodes);
		mLeftAdapter.notifyDataSetChanged();	
		FilterNode leftNode = null;
		int left = 0;
		for(FilterNode node : mFilter.getSubNodes()){
			if(node.isSelected()){
				leftNode = node;
				mLeft = left;
			}
			left++;
		}
		if(leftNode != null){
			FilterNode midNode = leftNode.getSubNodes().get(0);
			if(midNode.getNodeType().equals("LEAF")){
				mLineMid.setVisibility(View.GONE);
				mLeafAdapter.setParentData(leftNode);
				mLeafAdapter.setSelectedNode(mSelectedNodes);
				mLeafAdapter.notifyDataSetChanged();
			}else{
				mLineMid.setVisibility(View.VISIBLE);
				mMidAdapter.setParentData(leftNode);
				mMidAdapter.setSelectedNode(mSelectedNodes);
				mMidAdapter.notifyDataSetChanged();
				for(FilterNode n : leftNode.getSubNodes()){
					if(n.isSelected()){
						midNode = n;
					}
				}
				mLeafAdapter.setParentData(midNode);
				mLeafAdapter.setSelectedNode(mSelectedNodes);
				mLeafAdapter.notifyDataSetChanged();
			}
			
		}
		if(mLineSelectedContainer != null){
			mLineSelectedContainer.removeAllViews();
			mLineSelectedContainer.requestLayout();
		}
		if(mSelectedNodes != null && mSelectedNodes.size() < 1){
			mLineScrollSelectedView.setVisibility(View.GONE);
		}else{
			mLineScrollSelectedView.setVisibility(View.VISIBLE);
			for(FilterNode node: mSelectedNodes){
				addFilterNodeToView(node);
			}
			mLineSelectedContainer.setScrollView(mScroll);
			mScroll.requestLayout();
		}
	}
	/**
	 * Shows the clicked left group; for a three-level group the leaf list follows the last
	 * selected middle node, or the first middle node when none is selected.
	 */
	private void refreshFilterViewByLeft(int leftIdx){
		MLog.d(TAG, "Left:"+leftIdx);

		mLeftAdapter.notifyDataSetChanged();
		FilterNode leftNode = mFilter.getSubNodes().get(leftIdx);
		if(leftNode != null){
			FilterNode midNode = leftNode.getSubNodes().get(0);
			if(midNode.getNodeType().equals("LEAF")){
				mLineMid.setVisibility(View.GONE);
				mLeafAdapter.setParentData(leftNode);
				mLeafAdapter.setSelectedNode(mSelectedNodes);
				mLeafAdapter.notifyDataSetChanged();
			}else{
				mLineMid.setVisibility(View.VISIBLE);
				mMidAdapter.setParentData(leftNode);
				mMidAdapter.setSelectedNode(mSelectedNodes);
				mMidAdapter.notifyDataSetChanged();
				for(FilterNode n : leftNode.getSubNodes()){
					if(n.isSelected()){
						midNode = n;
					}
				}
				
				mLeafAdapter.setParentData(midNode);
				mLeafAdapter.setSelectedNode(mSelectedNodes);
				mLeafAdapter.notifyDataSetChanged();
			}
				
		}
	}
	/**
	 * The left group comes from the stored mLeft, and the middle node is taken directly by the
	 * clicked index instead of by its selected flag.
	 */
	private void refreshFilterViewByMid(int midIdx){
		MLog.d(TAG, "=================Mid:"+midIdx);
		mLeftAdapter.notifyDataSetChanged();
		FilterNode leftNode = mFilter.getSubNodes().get(mLeft);
		if(leftNode != null){
			FilterNode midNode = leftNode.getSubNodes().get(midIdx);
			if(midNode.getNodeType().equals("LEAF")){
				mLineMid.setVisibility(View.GONE);
				mLeafAdapter.setParentData(leftNode);
				mLeafAdapter.setSelectedNode(mSelectedNodes);
				mLeafAdapter.notifyDataSetChanged();
			}else{
				mLineMid.setVisibility(View.VISIBLE);
				mMidAdapter.setParentData(leftNode);
				mMidAdapter.setSelectedNode(mSelectedNodes);
				mMidAdapter.notifyDataSetChanged();

				mLeafAdapter.setParentData(midNode);
				mLeafAdapter.setSelectedNode(mSelectedNodes);
				mLeafAdapter.notifyDataSetChanged();
			}
				
		}
	}
	//If any of the leaf seleced states changed, set value to search node
	//to default.
	private void refreshFilterViewByLeaf(int leafIdx){
		// A click on the first leaf (index 0) leaves the other groups as they are; only leaf
		// clicks inside a group of type "SEARCH" reset the other groups.
		if(leafIdx == 0)return;
		FilterNode leftNode = mFilter.getSubNodes().get(mLeft);
		if(leftNode.getGroupType().equals("SEARCH")){
			resetSearchGroupType(mLeft, mMid, mFilter);
		}
		
	}
	/**
	 * Every other left group of type "SEARCH" goes back to its defaults: leaves named with the
	 * default-value string are selected, and all other leaves are deselected and dropped from the
	 * list and chips. For three-level groups, every middle node is deselected first and then the
	 * first one is selected again.
	 */
	private void resetSearchGroupType(int leftIdx, int midIdx, FilterNode parent){
		int i = 0;
		for(FilterNode n: parent.getSubNodes()){
			if(i != leftIdx){
				if(n.getGroupType().equals("SEARCH")){
					FilterNode mid = n.getSubNodes().get(0);
					if(mid.getNodeType().endsWith("LEAF")){
						for(FilterNode mn : n.getSubNodes()){
							if(mn.getDisplayName().equals(mContext.getResources().getString(R.string.filter_default_value))){
								mn.setSelected(true);
							}else{
								mn.setSelected(false);
								removeFilterNode(mn);
							}
						}
					}else{
						for(FilterNode mn : n.getSubNodes()){
							mn.setSelected(false);
							for(FilterNode leaf : mn.getSubNodes()){
								if(leaf.getDisplayName().equals(mContext.getResources().getString(R.string.filter_default_value))){
									leaf.setSelected(true);
								}else{
									leaf.setSelected(false);
									removeFilterNode(leaf);
								}
							}
						}
						n.getSubNodes().get(0).setSelected(true);
					}
				}
			}else{//When the same group,only single option can be selected, the others must reset to isSelected false
				if(n.getSelectionMode().equals("SINGLE")){
					FilterNode mid = n.getSubNodes().get(0);
					if(!mid.getNodeType().endsWith("LEAF")){
						int j = 0;
						for(FilterNode mn : n.getSubNodes()){
							if(j != mMid){
								for(FilterNode leaf : mn.getSubNodes()){
									if(leaf.getDisplayName().equals(mContext.getResources().getString(R.string.filter_default_value))){
										leaf.setSelected(true);
									}else{
										leaf.setSelected(false);
										removeFilterNode(leaf);
									}
								}
							}
							j++;
						}
					}
				}
				
			}
			i++;
		}
	}
	/**
	 * Only the submit button is handled; finish() runs in both branches.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_submit:

			// A non-empty string is also saved, together with the tree and the selected list as
			// JSON, for restoring on the next start; the home functionalities are cleared so they
			// apply only once.
			String params = getSelectedNodesToStr();
			if(params != null && params.length() > 0){
				String s = H5Constants.get_SPACE_LIST()+"?"+params;
				HashMap<String,String> mapData = new HashMap<String,String>();
				if(mSelectedNodes != null && mSelectedNodes.size() > 0){
					// All key-value pairs go into the analytics map, and a key that appears in
					// several nodes keeps the value of the last node, e.g. two nodes with area=1
					// and area=2 record area=2.
					for(FilterNode node : mSelectedNodes){
						if(node.getKvs() != null && node.getKvs().size() > 0){
							for(Kvs kv:node.getKvs()){
								mapData.put(kv.getKey(), kv.getValue().toString());
							}
						}
					}
					EaEvent event = AppUtils.getClickEvent(getApplicationContext(), "Filter_Filter", mapData);
					AnalyticsManager.getInstance(getApplicationContext()).onClickEvent(event);
				}else{
					EaEvent event = AppUtils.getClickEvent(getApplicationContext(), "Filter_Filter");
					AnalyticsManager.getInstance(getApplicationContext()).onClickEvent(event);
				}
				String tmpSelected = JSON.toJSONString(mSelectedNodes);
				PrefsUtils.putString(mContext, "filterSelectedData_"+mCity, tmpSelected);
				String tmp = JSON.toJSONString(mFilter);
				PrefsUtils.putString(mContext, "filterTmpData_"+mCity, tmp);
				PrefsUtils.putString(mContext, "functionalities_"+mCity, null);
				Intent intent= new Intent();
				intent.putExtra("filter", params);
				setResult(Activity.RESULT_OK, intent);
			}else{
				// With no selection the saved tree is cleared and the caller still gets RESULT_OK,
				// with an empty "filter" string.
				PrefsUtils.putString(mContext, "filterTmpData_"+mCity, null);
				PrefsUtils.putString(mContext, "functionalities_"+mCity, null);
				Intent intent= new Intent();
				intent.putExtra("filter", "");
				setResult(Activity.RESULT_OK, intent);
			}

			finish();
			break;
		}
	}
	
	/**
	 * Joins every Kvs of every selected node as key=value with "&", in list order and with no
	 * encoding, e.g. nodes with (area=3) and (price=2, size=1) give "area=3&price=2&size=1"; with
	 * no selection it returns an empty string.
	 */
	private String getSelectedNodesToStr(){
		String str="";
		if(mSelectedNodes != null){
			for(FilterNode node : mSelectedNodes){
				if(node.getKvs() != null && node.getKvs().size() > 0){
					for(Kvs kv:node.getKvs()){
						if(str.length() < 1){
							str = kv.getKey()+"="+kv.getValue();
						}else{
							str += "&"+kv.getKey()+"="+kv.getValue();
						}
					}
				}
			}
		}
		MLog.d(TAG, "filter:"+str);
		return str;
	}
	/**
	 * The city comes from prefs and falls back to the default-city string. When the timestamp has
	 * expired, the cached raw response is cleared before reloading; otherwise a saved tree is
	 * restored.
	 */
	private void initData(){
		mCity = PrefsUtils.getString(mActivity.getApplicationContext(), "city.name");
		if(mCity == null || mCity.length() < 1){
			mCity = mActivity.getResources().getString(R.string.default_city);
		}
		if(isExpired()){
			PrefsUtils.putString(mContext, "filterAndSortData_"+mCity, null);
			reloadFilterData();
		}else{
			// The saved tree already has its ORDER groups removed and its selections set, so
			// initFilterData is skipped here and the home functionalities are not applied on this
			// path; a parse failure is only printed and leaves the columns empty.
			String filterTmpDataStr = PrefsUtils.getString(mContext, "filterTmpData_"+mCity);
			if(filterTmpDataStr != null && filterTmpDataStr.length() > 0){
				try{
					mFilter = JSON.parseObject(filterTmpDataStr,FilterNode.class);
					if(mFilter != null && mFilter.getSubNodes() != null){
						if(mSelectedNodes == null){
							mSelectedNodes = new ArrayList<FilterNode>();
						}else{
							mSelectedNodes.clear();
						}
						getSelectedNodesFromFilter(mFilter);
						initTmpFilterView();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}else{
				reloadFilterData();
			}
		}
	}
	
	/**
	 * Depth-first collection of selected leaves other than the default-named one, in tree order; a
	 * node that does not qualify still has its children searched.
	 */
	private void getSelectedNodesFromFilter(FilterNode node){
		if(node.getNodeType().equals("LEAF")
				&& !node.getDisplayName().equals(mContext.getResources().getString(R.string.filter_default_value))
				&& node.isSelected()){
			mSelectedNodes.add(node);
		}else{
			if(node.getSubNodes()!= null && node.getSubNodes().size() > 0){
				for(FilterNode nn : node.getSubNodes()){
					getSelectedNodesFromFilter(nn);
				}
			}
		}
	}
	/**
	 * Cached raw response first, network request only when none is stored; the cached path runs
	 * the same initFilterData and initFilterView steps as a successful fetch.
	 */
	private void reloadFilterData(){
		String filterDataStr = PrefsUtils.getString(mContext, "filterAndSortData_"+mCity);
		if(filterDataStr != null && filterDataStr.length() > 0){
			mFilter = JSON.parseObject(filterDataStr,FilterNode.class);
			if(mFilter != null && mFilter.getSubNodes() != null){
				initFilterData();
				initFilterView();
			}
		}else{
			getFitlerSettings();
		}
	}

	private void getFitlerSettings(){
		MediaHttpClient.getInstance(mContext).getFilterSettings(mCity, mCallBackFilterSettings);
	}
	/**
	 * The UI work is handed to mHandlerFilterSettings; what=1 means a 200 response, what=3 another
	 * status and what=2 no response. Only a 200 whose body parses stores the body and the time in
	 * seconds that isExpired compares against.
	 */
	RequestConstants.RequestRawResultCallback mCallBackFilterSettings = new RequestConstants.RequestRawResultCallback() {
		
		@Override
		public void onRequestRawResult(EtResponse response) {
			mParentHandler.sendMessage(mParentHandler.obtainMessage(MSG_UPDATE_FILTER_VIEW));
			if (response != null) {
				if (response.getResponseCode() == 200) {
					String responseStr = response.getResponseBody();
					MLog.d(TAG, "responseBody="+responseStr);
					try{
						mFilter = JSON.parseObject(responseStr,FilterNode.class);
						PrefsUtils.putString(mContext,
								"filterAndSortData_"+mCity,
								responseStr);
						long now = new Date().getTime()/1000;
						PrefsUtils.putLong(AppUtils.getAppContext(), "filters_upgrade_date_"+mCity, now);
					}catch(Exception e){
						e.printStackTrace();
					}
					// what=1 is sent even when parsing failed, so the handler checks mFilter again
					// before building the view.
					Message msg = mHandlerFilterSettings.obtainMessage(1);
					mHandlerFilterSettings.sendMessage(msg);

				} else {
					Message msg = mHandlerFilterSettings.obtainMessage(3);
					mHandlerFilterSettings.sendMessage(msg);
				}
			} else {
				Message msg = mHandlerFilterSettings.obtainMessage(2);
				mHandlerFilterSettings.sendMessage(msg);
			}
		}
	};
	
	/**
	 * what=1 builds the columns only when mFilter has sub-nodes, what=2 shows the
	 * network-unavailable toast, and what=3 falls through to default and does nothing.
	 */
	Handler mHandlerFilterSettings = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 1:
				if(mFilter != null && mFilter.getSubNodes() != null){
					initFilterData();
					initFilterView();
				}
				break;
			case 2:
				AppUtils.toastShort(mActivity, R.string.network_na);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * JS callback methods
	 */
	
	@Override
	public void onSpaceFilter(String data) {
		MLog.d(TAG, "onSpaceFilter data="+data);
		// Opens the activity ActivityFactory returns for 11, with the URL built from the JS data,
		// and finishes this one.
		Intent intent = ActivityFactory.getActivity(11);
		intent.putExtra("url", H5Constants.getNewUrl(data));
		UISwitcher.goForwardFinish(mActivity, intent);
	}
}
