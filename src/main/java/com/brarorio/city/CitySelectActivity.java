/*
 * Lets the user pick a city from a list and returns the chosen name to the calling activity. On
 * start it reads the cached city list from CityManager. If that list is empty it waits on the
 * handler, whose 9000 case starts a network fetch. The fetch callback only stores the response
 * body and posts a message code; the handler then dismisses the progress dialog and either caches
 * and reloads the list or shows an error toast. When the launching intent sets FROM_MHXJ, an extra
 * city entry with no image is appended after every load.
 */
package com.brarorio.city;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.base.BaseActivity;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.common.PrefsUtils;
import com.brarorio.brarorio.main.MainApplication;
import com.brarorio.http.request.EtResponse;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.sdk.analytics.AnalyticsManager;
import com.brarorio.sdk.analytics.EaEvent;
import com.brarorio.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CitySelectActivity extends BaseActivity implements    View.OnClickListener,  AdapterView.OnItemClickListener {


    /**
     * Backing list for CityPickerAdapter; it stays null until CityManager returns a list, so the
     * adapter treats null as zero rows.
     */
    private List<City> mCitys;
    private CityPickerAdapter mAdapter;
    private ListView mListView;
	private String mCityJson;
	/**
	 * Read once from the FROM_MHXJ intent extra (default false); decides whether the extra entry
	 * is appended to mCitys.
	 */
	private boolean mFrom;
	public static final String FROM_MHXJ = "from_mhxj";

    /**
     * Message codes: 1 means the fetch succeeded and mCityJson is set; 2 means no response; 3
     * means a non-200 response; 9000 starts the fetch. Codes 1 to 3 close the progress dialog that
     * sendGetCityRequest opened.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
					hideProgressDialog();
					// The JSON is cached first and the list is then read back through CityManager,
					// so the screen shows whatever CityManager parses from the saved text.
					CityManager.saveCityJson(mActivity.getApplicationContext(), mCityJson);
					mCitys = CityManager.getCityList(mActivity.getApplicationContext());
					// The extra entry is added again here because the list read back from
					// CityManager replaces the earlier mCitys.
					if(mFrom){
                        if (mCitys == null) {
                            mCitys = new ArrayList<City>();
                        }
                        City lCity = new City();
                        lCity.setCity("其他城市");
                        lCity.setCityImage("");
                        mCitys.add(lCity);
                    }

                    // The adapter is created on the first successful load. Later loads reuse it
                    // and only call notifyDataSetChanged.
                    if (mAdapter == null) {
  		                mAdapter = new CityPickerAdapter();
  		                mListView.setAdapter(mAdapter);
                    } else {
  		                mAdapter.notifyDataSetChanged();
                    }
                    break;
                case 2:
                    hideProgressDialog();
                    AppUtils.toastShort(mActivity, R.string.network_na);
                    break;
                case 3:
                    hideProgressDialog();
                    AppUtils.toastShort(mActivity, R.string.response_error);
                    break;
                case 9000:
                	sendGetCityRequest();
                	break;
            }
        };
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurrentPageTag = "s_citys";
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.city_picker);
        initView();

    }

    private void initView() {

        // The cached list is read before the FROM_MHXJ flag, but the flag is checked only after
        // the empty test. An empty cache therefore defers the extra entry to handler case 1.
        mCitys = CityManager.getCityList(this);
        mFrom = getIntent().getBooleanExtra(FROM_MHXJ, false);
        ImageView lCancel = (ImageView) findViewById(R.id.city_list_cancel);
        lCancel.setOnClickListener(this);
        mListView = (ListView)findViewById(R.id.city_list_select);
        mListView.setOnItemClickListener(this);
        if(mCitys==null||mCitys.size()<1) {
            // With an empty cache no adapter is set yet, and the list stays blank until handler
            // case 1 runs.
            Utils.chechLoadOver(lCancel, mHandler);
        }else {
            if(mFrom){
                City lCity = new City();
                lCity.setCity("其他城市");
                lCity.setCityImage("");
                mCitys.add(lCity);
            }
            mAdapter = new CityPickerAdapter();
            mListView.setAdapter(mAdapter);
        }
    }


    private void sendGetCityRequest() {
        showProgressDialog();
        CityHttpClient.getInstance(mActivity.getApplicationContext()).getCity(mCallBackCity);

    }

    /**
     * Does no UI work itself and only posts to mHandler. Dialog and toast changes therefore all
     * happen in handleMessage.
     */
    RequestConstants.RequestRawResultCallback mCallBackCity = new RequestConstants.RequestRawResultCallback() {

        @Override
        public void onRequestRawResult(EtResponse response) {
            if (response != null) {

                // Only HTTP 200 counts as success. Any other code, for example 404 or 500, leads
                // to the response_error toast through message 3.
                if (response.getResponseCode() == 200) {
                    mCityJson = response.getResponseBody();
                    Message msg = mHandler.obtainMessage(1);
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = mHandler.obtainMessage(3);
                    mHandler.sendMessage(msg);

                }
            } else {

                Message msg = mHandler.obtainMessage(2);
                mHandler.sendMessage(msg);
            }

        }
    };


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.city_list_cancel:
                finish();
                break;
        }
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

        // Records this page tag under "lastPage" each time the screen pauses.
        PrefsUtils.putString(mActivity, "lastPage", mCurrentPageTag);
    }
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent extras = new Intent();
		// The bounds check keeps getItem from reading past the list, for example a position of 5
		// when only 5 rows (0 to 4) exist.
		int size = mAdapter.getCount();
		if (position < size 
				&& position >= 0) {
			String cityName = ((City)mAdapter.getItem(position)).getCity();
			extras.putExtra("city_name", cityName);
			HashMap<String, String> mapData = new HashMap<String, String>();
			mapData.put("city", cityName);
			EaEvent event = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_selectcity_city", mapData);
			AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(event, "Selectcity_City");
			// The caller reads the selection from the "city_name" extra of this RESULT_OK intent.
			// Closing the screen any other way, including the cancel button, sets no result here.
			setResult(RESULT_OK, extras);
			finish();
		}

	}

    class CityPickerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 while mCitys is null, so the ListView shows no rows before the first load.
            return mCitys==null?0:mCitys.size();
        }

        @Override
        public Object getItem(int position) {
            return mCitys==null?null:mCitys.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Each row view is inflated once and then recycled. The ViewHolder kept in the view's
            // tag saves repeating findViewById for every row.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.city_picker_item,
                        null);
                viewHolder.cityName = (TextView) convertView.findViewById(R.id.city_name);
                viewHolder.cityIcon = (ImageView) convertView.findViewById(R.id.city_image);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.cityName.setText( mCitys.get(position).getCity());

            String lCityImageUrl = mCitys.get(position).getCityImage();

            // A picture is requested only for a non-blank URL. The extra entry has an empty URL,
            // so no image is loaded for it.
            if (lCityImageUrl != null && lCityImageUrl.trim().length() > 0) {
                MainApplication.displayBitmap(lCityImageUrl, viewHolder.cityIcon);


            }
            return convertView;
        }

        class ViewHolder {
            TextView cityName;
            ImageView cityIcon;
        }
    }

}
