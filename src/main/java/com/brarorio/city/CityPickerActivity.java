/*
 * Shows a list of cities and returns the one the user taps to the activity that started it.
 * onCreate sends an analytics click event, reads an optional "from" extra and inflates the layout
 * and a footer view, then builds the title bar and the list. initViews attaches the footer and the
 * row click handler, and then initCityData fills the list from CityManager. Tapping a row finishes
 * with RESULT_OK and the name under "city_name". The title bar's left button finishes with
 * RESULT_CANCELED. onResume and onPause report page events under the "s_citys" tag.
 */
package com.brarorio.city;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarorio.brarorio.base.BaseActivity;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.common.PrefsUtils;
import com.brarorio.log.MLog;
import com.brarorio.sdk.analytics.AnalyticsManager;
import com.brarorio.sdk.analytics.EaEvent;
import com.brarorio.widget.TitleBarView;
import com.baidu.navisdk.R;

import java.util.HashMap;
import java.util.List;

public class CityPickerActivity extends BaseActivity {
    private static final String TAG = CityPickerActivity.class.getSimpleName();

    private CityPickerAdapter adapter;
    private ListView sortListView;
    private TextView dialog;
    private TextView mTvLocatedCity;

    LinearLayout footview;

    private List<City> mCityList;

    private TitleBarView mTitleBarView;
    /**
     * Stays 1 when the intent has no extras; when extras exist but lack "from", Bundle.getInt
     * gives 0.
     */
    private int mFrom = 1;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before onResume and onPause run, so both page events and the stored "lastPage" value
        // use this tag.
        mCurrentPageTag = "s_citys";
        EaEvent event = AppUtils.getClickEvent(getApplicationContext(), "Selectcity");
        AnalyticsManager.getInstance(getApplicationContext()).onClickEvent(event);

        Bundle data = getIntent().getExtras();
        if (data != null) {
        	mFrom = data.getInt("from");
		}

        setContentView(R.layout.nsdk_layout_message_dialog);
        // Inflated here because initViews adds it to the list as a footer.
        footview  = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.nsdk_layout_network_dialog, null);

        initTitleBar();
        initViews();
    }

    @Override
	protected void onResume() {
		super.onResume();
		EaEvent e = AppUtils.getResumeEvent(mActivity, mCurrentPageTag);
        AnalyticsManager.getInstance(AppUtils.getAppContext()).onResumeEvent(mActivity, e);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EaEvent e = AppUtils.getPauseEvent(mActivity, mCurrentPageTag);
        AnalyticsManager.getInstance(AppUtils.getAppContext()).onPauseEvent(mActivity, e);
        // Runs on every pause, so the preference always holds the tag of the last page that left
        // the foreground.
        PrefsUtils.putString(mActivity, "lastPage", mCurrentPageTag);
	}

    private void initTitleBar() {
        Intent in = getIntent();
        String city = in.getStringExtra("city");
        mTitleBarView = (TitleBarView) findViewById(com.brarorio.brarorio.R.id.title_bar);
        mTitleBarView.setTitle(mActivity.getResources().getString(com.brarorio.brarorio.R.string.city_list_title));
        mTitleBarView.setLeftBtnTitle("");
        Drawable leftDrawable = getResources().getDrawable(R.drawable.nsdk_drawable_rg_ic_turn_ring_s);
        // A Drawable has empty bounds until they are set, so it is sized to its minimum width and
        // height before the title bar receives it.
        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
        mTitleBarView.setLeftBtnDrawable(leftDrawable, null, null, null);
        mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EaEvent event = AppUtils.getClickEvent(AppUtils.getAppContext(), "Selectcity_Cancel");
                AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(event);

                // A cancel returns no data intent, so the caller gets only the result code.
                setResult(RESULT_CANCELED, null);
                finish();
            }
        });
        mTitleBarView.setRightBtnTitle("");
    }

    private void initViews() {

        sortListView = (ListView) findViewById(com.brarorio.brarorio.R.id.listview);
        sortListView.setFooterDividersEnabled(false);
        // Added before initCityData sets the adapter; on Android versions before 4.4,
        // addFooterView throws if it is called after setAdapter.
        sortListView.addFooterView(footview);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent extras = new Intent();

                    int size = adapter.getCount();
                    MLog.d(TAG, "position=" + position + ",size=" + size);
                    // List positions also count the footer. With three cities, the adapter count
                    // is 3 and the footer sits at position 3, so this check ignores taps on the
                    // footer.
                    if(position < size && position >= 0) {
                        String cityName = ((City) adapter.getItem(position)).getCity();
                        extras.putExtra("city_name", cityName);
                        MLog.d(TAG, "serResult city name=" + cityName + ")");

                        // The chosen name goes along with the analytics event under the "city"
                        // key.
                        HashMap<String, String> mapData = new HashMap<String, String>();
                        mapData.put("city", cityName);
                        EaEvent event = AppUtils.getClickEvent(AppUtils.getAppContext(), "Selectcity_City", mapData);
                        AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(event);

                        // The result intent carries only "city_name", which the caller reads when
                        // the result comes back.
                        setResult(RESULT_OK, extras);
                        finish();
                    }
            }
        });

        initCityData();
    }

    private void initCityData() {
        mCityList = CityManager.getCityList(this);
        // When CityManager returns null, no adapter is set and the adapter field stays null.
        if (mCityList != null) {
            adapter = new CityPickerAdapter(this, mCityList);
            sortListView.setAdapter(adapter);
        }
    }
}
