/*
 * Lets the user pick a sort order for the current city and hands it back to the calling screen as
 * a query-style string. The filter tree comes from a per-city JSON cache in preferences or,
 * failing that, from a server request whose body is cached. initSortData keeps only the "ORDER"
 * groups, flattens their leaves into mSorts behind a local default entry and restores the saved
 * selection index. The list adapter shows mSorts, and a tap saves the index, sets the "sort"
 * result extra, logs an analytics click and finishes.
 */
package com.brarorio.brarorio.space;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.brarorio.brarorio.R;
import com.brarorio.brarorio.base.BaseActivity;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.common.PrefsUtils;
import com.brarorio.brarorio.common.UISwitcher;
import com.brarorio.brarorio.media.MediaHttpClient;
import com.brarorio.brarorio.space.filter.FilterNode;
import com.brarorio.brarorio.space.filter.Kvs;
import com.brarorio.http.request.EtResponse;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.log.MLog;
import com.brarorio.sdk.analytics.AnalyticsManager;
import com.brarorio.sdk.analytics.EaEvent;
import com.brarorio.widget.TitleBarView;

import java.util.ArrayList;
import java.util.HashMap;

public class SpaceSortActivity extends BaseActivity {

    private static final String TAG = SpaceSortActivity.class.getSimpleName();

    private ListView mListSort;

    private TitleBarView mTitleBarView;
    /**
     * Root of the parsed filter tree; after initSortData its direct children are only those whose
     * group type is "ORDER".
     */
    private FilterNode mSort = null;

    /**
     * Choices shown in the list: index 0 is a locally built default entry and later entries are
     * leaf nodes in depth-first order; saved positions index into this list.
     */
    private ArrayList<FilterNode> mSorts = null;
    private SortAdapter mSortAdapter = null;
    /**
     * Suffix of both preference keys, so each city keeps its own cached tree and its own selected
     * index.
     */
    private String mCity;
    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageTAG = TAG;
        // Sent with the resume and pause analytics events and saved as "lastPage" in onPause.
        mCurrentPageTag = "s_sort";
        setContentView(R.layout.space_sort_layout);
        // The view must be set up before initData, because a cache hit calls refreshView, which
        // needs mSortAdapter.
        initTitleBar();
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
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

    private void initTitleBar() {
        mTitleBarView = (TitleBarView)findViewById(R.id.title_bar);
        mTitleBarView.setTitle(mContext.getResources().getString(R.string.space_sort_title));
        mTitleBarView.setLeftBtnTitle("");
        Drawable drawable= getResources().getDrawable(R.drawable.ic_back_title);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTitleBarView.setLeftBtnDrawable(drawable, null, null, null);
        mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	UISwitcher.goBack(mActivity);
                // Result code 0 is RESULT_CANCELED, so this path gives the caller no "sort" extra.
                setResult(0, null);
            }
        });

        mTitleBarView.setRightBtnTitle("");
    }

    private void initData() {
        mCity = PrefsUtils.getString(mActivity.getApplicationContext(), "city.name");
        // An absent or empty stored city name falls back to the default city string.
        if(mCity == null || mCity.length() < 1) {
            mCity = mActivity.getResources().getString(R.string.default_city);
        }

		loadSortData();
    }
    
	/**
	 * The cached JSON wins; only an absent, empty or unparseable cache leads to a network request,
	 * and a parsed tree with no children leaves the list empty.
	 */
	private void loadSortData() {

		String filterDataStr = PrefsUtils.getString(mContext,
				"filterAndSortData_" + mCity);
		if (filterDataStr == null || filterDataStr.length() <= 0) {
			getFitlerSettings();
			return;
		}

		try {
			mSort = JSON.parseObject(filterDataStr, FilterNode.class);
		} catch (Exception e) {
			e.printStackTrace();
			getFitlerSettings();
			return;
		}

		if (mSort == null || mSort.getSubNodes() == null) {
			return;
		}

		initSortData();
		refreshView();
	}

    private void getFitlerSettings() {
    	MediaHttpClient.getInstance(mContext).getFilterSettings(mCity, mCallBackFilterSettings);
    }

    // Message codes: 1 = data received, 2 = no response, 3 = request failed
    RequestConstants.RequestRawResultCallback mCallBackFilterSettings = new RequestConstants.RequestRawResultCallback() {
        @Override
        public void onRequestRawResult(EtResponse response) {
            // The parent handler gets code 1 before the response is checked, even when the
            // response is null.
            mParentHandler.sendMessage(mParentHandler.obtainMessage(1));
            if (response == null) {
                Message msg;
                msg = mHandlerFilterSettings.obtainMessage(2);
                mHandlerFilterSettings.sendMessage(msg);
                return;
            }

            Message msg;
            if (response.getResponseCode() == 200) {
            	String responseStr = response.getResponseBody();
                MLog.d(TAG, "responseBody=" + responseStr);

                // The raw body is stored before parsing, so the next loadSortData for this city
                // reads it instead of fetching again.
                PrefsUtils.putString(mContext, "filterAndSortData_" + mCity, responseStr);
                
        		try {
        			mSort = JSON.parseObject(responseStr, FilterNode.class);										
				} catch (Exception e) {
					e.printStackTrace();
				}				
        		
                // Code 1 is sent even if parsing threw; the handler rechecks mSort before building
                // the list.
                msg = mHandlerFilterSettings.obtainMessage(1);
                mHandlerFilterSettings.sendMessage(msg);
            } else {
                msg = mHandlerFilterSettings.obtainMessage(3);
                mHandlerFilterSettings.sendMessage(msg);
            }
        }
    };

    /**
     * Work posted here runs on the looper of the thread that built the activity, so the toast and
     * the list rebuild happen there rather than inside the request callback.
     */
    Handler mHandlerFilterSettings = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 2:
                    AppUtils.toastShort(mActivity, R.string.network_na);
                    break;
                case 1:
                    if (mSort == null || mSort.getSubNodes() == null) {
                        return;
                    }
                    
                    initSortData();
                    refreshView();
                    
                    break;
                // A non-200 status is consumed without any message to the user.
                case 3:
                    break;
            }
        }
    };

    /**
     * Rebuilds mSorts from scratch on each call, reusing the list object so the adapter's
     * reference stays valid.
     */
    private void initSortData() {
        final ArrayList<FilterNode> nodes = new ArrayList<FilterNode>();

        if(mSort != null && mSort.getSubNodes() != null && mSort.getSubNodes().size() > 0) {
            for(FilterNode node : mSort.getSubNodes()) {
                if(node.getGroupType().equals("ORDER")) {
                    nodes.add(node);
                }
            }
        }
        // mSort's children are replaced by the filtered list, so getSorts below walks only the
        // ORDER groups.
        mSort.setSubNodes(nodes);

    	if (mSorts == null) {
    		mSorts = new ArrayList<FilterNode>();
    	} else {
    		mSorts.clear();
    	}
    	
    	FilterNode def = new FilterNode();
    	def.setDisplayName(mContext.getResources().getString(R.string.sort_item_default));
    	def.setSelected(true);
    	mSorts.add(def);
    	
    	getSorts(mSort);
    	
    	// Example: saved index 2 with mSorts [default, A, B] marks only B selected; an index past
    	// the end leaves nothing selected, and the default's earlier setSelected(true) is always
    	// overwritten here.
    	int selected = PrefsUtils.getIntValue(mContext, "sortSelected_"+mCity, 0);
    	
    	int i = 0;
        for(FilterNode node : mSorts) {
        	if(i == selected) {
        		node.setSelected(true);
        	} else {
        		node.setSelected(false);
        	}
        	i++;
        }
    }
    
    /**
     * Depth-first: a LEAF node is added unless its name equals the filter default string, and its
     * children are never visited; any other node recurses into its children.
     */
    private void getSorts(FilterNode node) {
    	if(node.getNodeType().equals("LEAF") && !node.getDisplayName().equals(mContext.getResources().getString(R.string.filter_default_value))) {
    		mSorts.add(node);
    	} else if(node.getSubNodes() != null && node.getSubNodes().size() > 0) {
    		for(FilterNode nn : node.getSubNodes()) {
    			getSorts(nn);
    		}
    	}
    	return;
    }
      
    /**
     * Joins the kvs of the entry at idx as key=value pairs separated by "&"; for example kvs
     * (order, price) and (dir, asc) give "order=price&dir=asc". Index 0, an index past the end or
     * an entry with no kvs returns null.
     */
    private String getSortStr(int idx) {
    	int i = 0;
    	String ret = null;

    	if(idx == 0) {
    		return ret;
    	}

        for(FilterNode node : mSorts) 
        {
        	if(i == idx && node.getKvs() != null && node.getKvs().size() > 0) {
    			ret = "";
        		for(Kvs kv : node.getKvs()) {
	        		if(ret.length() < 1) {
	        			ret = kv.getKey() + "=" +kv.getValue();
	        		} else {
	        			ret += "&" + kv.getKey() + "=" +kv.getValue();
	        		}
        		}
        		MLog.d(TAG, "ret:" + ret);
        		return ret;
        	}
        	i++;
        }

        return ret;
    }
    
    /**
     * Same positional lookup as getSortStr; index 0 and indexes past the end give null.
     */
    private FilterNode getSortNode(int idx) {
    	int i = 0;

    	if(idx == 0) {
    		return null;
    	}

        for(FilterNode node : mSorts) 
        {
        	if(i == idx) {
        		return node;
        	}
        	i++;
        }
        
        return null;
    }            
    
    private void refreshView() {
        // The adapter keeps this same list object rather than a copy.
        mSortAdapter.setDatas(mSorts);
        mSortAdapter.notifyDataSetChanged();
    }

    private void initView() {
        mListSort = (ListView)findViewById(R.id.list_sort);
        mSortAdapter = new SortAdapter(mContext);
        mListSort.setAdapter(mSortAdapter);
    }

    public class SortAdapter extends BaseAdapter {

        private Context mContext;
        private ArrayList<FilterNode> mDatas;

        public SortAdapter(Context mContext1) {
            mContext = mContext1;
            mDatas = new ArrayList<FilterNode>();
        }

        public void setDatas(ArrayList<FilterNode> data) {
            // Keeps the reference, so selection flags set through mDatas change the very nodes
            // that getSortStr and getSortNode read.
            mDatas = data;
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
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // New rows are inflated and tagged with a holder; recycled rows reuse the holder and
            // have colour, check state, text and listener all reset below.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.filter_leaf_listview_item, parent, false);
                holder.rdbName = (CheckBox)convertView.findViewById(R.id.txt_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The final copy lets the click listener remember which row it was bound to.
            final int pos = position;
            FilterNode node = mDatas.get(position);
            if(node.isSelected()) {
            	holder.rdbName.setTextColor(mContext.getResources().getColor(R.color.main_hl_r));
                holder.rdbName.setChecked(true);
            } else {
            	holder.rdbName.setTextColor(mContext.getResources().getColor(R.color.black));
                holder.rdbName.setChecked(false);
            }
            holder.rdbName.setText(node.getDisplayName());
            holder.rdbName.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Every flag is cleared first, so exactly one entry ends up selected.
                    for(FilterNode node : mDatas) {
                        node.setSelected(false);
                    }

                    // Saved per city and read back by initSortData the next time this screen
                    // opens.
                    PrefsUtils.putIntValue(mContext, "sortSelected_"+mCity, pos);
                	
                    mDatas.get(pos).setSelected(true);
                  
                    mSortAdapter.notifyDataSetChanged();
                    
                    // The default entry returns an empty string rather than a query, and logs no
                    // click event.
                    if(pos != 0) {
                    	Intent intent = new Intent();
                    	String params = getSortStr(pos);
                    	intent.putExtra("sort", params);
                    	
                    	FilterNode nodeS = getSortNode(pos);
                    	HashMap<String, String> mapData = new HashMap<String, String>();
                    	// With kvs, each pair goes into the event's parameter map; without them a
                    	// plain "Filter_Rank" click is logged.
                    	if(nodeS.getKvs() != null && nodeS.getKvs().size() > 0) {
                    		for(Kvs kv : nodeS.getKvs()) {
                    			mapData.put(kv.getKey(), kv.getValue().toString());
                    		}
                        	EaEvent event = AppUtils.getClickEvent(getApplicationContext(), "Filter_Rank", mapData);
            				AnalyticsManager.getInstance(getApplicationContext()).onClickEvent(event);                    		
                    	} else {
                        	EaEvent event = AppUtils.getClickEvent(getApplicationContext(),"Filter_Rank");
            				AnalyticsManager.getInstance(getApplicationContext()).onClickEvent(event);                    		
                    	}

                        setResult(RESULT_OK, intent);                    	
                    } else {
                    	Intent intent = new Intent();
                    	intent.putExtra("sort", "");
                        setResult(RESULT_OK, intent);                    	
                    }

                    // The screen closes after any tap, so the caller sees a result at once.
                    finish();
                }
            });

            return convertView;
        }

        class ViewHolder {
            CheckBox rdbName;
        }
    }
}
