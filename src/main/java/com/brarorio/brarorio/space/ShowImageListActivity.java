/*
 * Shows a grid of place images passed in the starting Intent, and opens a full-size viewer when
 * one is tapped. onCreate reads the URL array and an optional description array that lines up with
 * it, then builds the title bar and the grid. The adapter reads both arrays at the same position.
 * Tapping a cell starts the activity that ActivityFactory returns for 23, passing the whole URL
 * list and the tapped index. onResume and onPause report analytics events under the page tag, and
 * onPause also stores that tag as the last page in preferences.
 */
package com.brarorio.brarorio.space;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.base.BaseActivity;
import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.common.PrefsUtils;
import com.brarorio.brarorio.common.UISwitcher;
import com.brarorio.brarorio.main.MainApplication;
import com.brarorio.sdk.analytics.AnalyticsManager;
import com.brarorio.sdk.analytics.EaEvent;
import com.brarorio.widget.TitleBarView;

public class ShowImageListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Intent extra keys for the image URL array and for the description array that matches it by
     * index.
     */
    public static final String SPACE_IMAGE_URL_LIST = "space_image_url_list";
    public static final String SPACE_IMAGE_URL_DES_LIST = "space_image_url_des_list";
    private static final String TAG = ShowImageListActivity.class.getSimpleName();

    private String[] mUrls;
    private String[] mUrls_Des;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageTAG = TAG;
        // Page tag used for the resume and pause analytics events and saved as the last page.
        mCurrentPageTag = "s_thumbnail";
        setContentView(R.layout.show_image_list_layout);
        mUrls = getIntent().getStringArrayExtra(SPACE_IMAGE_URL_LIST);
        mUrls_Des = getIntent().getStringArrayExtra(SPACE_IMAGE_URL_DES_LIST);
        initTitle();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EaEvent resumeE = AppUtils.getResumeEvent(mActivity,mCurrentPageTag);
        AnalyticsManager.getInstance(AppUtils.getAppContext()).onResumeEvent(mActivity,resumeE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EaEvent pauseE = AppUtils.getPauseEvent(mActivity,mCurrentPageTag);
        AnalyticsManager.getInstance(AppUtils.getAppContext()).onPauseEvent(mActivity,pauseE);
        PrefsUtils.putString(mActivity,"lastPage",mCurrentPageTag);
    }
    private void initTitle() {
        TitleBarView lTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        lTitleBarView.setLeftBtnTitle("");
        Drawable drawable = getResources().getDrawable(R.drawable.ic_back_title);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        lTitleBarView.setLeftBtnDrawable(drawable, null, null, null);
        lTitleBarView.setLeftBtnListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 UISwitcher.goBack(mActivity);
                                             }
                                         }
        );
        lTitleBarView.setTitle("场地图片");
    }

    private void initView() {
        GridView lImageGridView = (GridView) findViewById(R.id.image_list_gridview);
        lImageGridView.setAdapter(new GrideViewAdpter());
        lImageGridView.setOnItemClickListener(this);
        // Scrolls the grid to the index from the starting Intent, or to the first item when that
        // extra is absent.
        lImageGridView.setSelection(getIntent().getIntExtra("space_image_url_index", 0));
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent = ActivityFactory.getActivity(23);
        intent.putExtra("BIG_image_url_list", mUrls);
        intent.putExtra("BIG_image_url_index", position);
        UISwitcher.goForward(mActivity, intent);
    }

    class GrideViewAdpter extends BaseAdapter {

        @Override
        public int getCount() {
            // A missing URL extra gives an empty grid, so getView is only called when mUrls is
            // non-null.
            return mUrls == null ? 0 : mUrls.length;
        }

        @Override
        public Object getItem(int position) {
            return mUrls == null ? null : mUrls[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled view without a ViewHolder tag is treated like a new one and inflated
            // again.
            if (convertView == null||convertView.getTag() == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.show_image_list_item_layout, null);
                viewHolder.mBgImage = (ImageView) convertView.findViewById(R.id.image_icon);
                viewHolder.mImageDes = (TextView) convertView.findViewById(R.id.image_icon_des);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            String url = mUrls[position];
            // Recycled cells keep their old text and image. So the description is cleared first,
            // and the image is cleared when the URL is blank.
            viewHolder.mImageDes.setText("");
            if (url != null && url.trim().length() > 0) {
                MainApplication.displayBitmap(url, viewHolder.mBgImage);
                // Descriptions are read at the URL's position, so a non-null description array
                // must be at least as long as the URL array. A description is only shown next to a
                // non-blank URL.
                if(mUrls_Des != null){
                    String url_des = mUrls_Des[position];
                    if(url_des != null && url_des.trim().length() > 0){
                        viewHolder.mImageDes.setText(url_des);
                    }
                }
            } else {
                viewHolder.mBgImage.setImageDrawable(null);
            }
            return convertView;
        }

        class ViewHolder {
            ImageView mBgImage;
            TextView mImageDes;
        }
    }
}
