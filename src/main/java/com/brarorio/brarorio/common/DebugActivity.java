/*
 * Shows a debug screen listing the current user JSON, the HTTP headers from NetworkUtils, the API
 * host, the build target, the EASEMOB_APPKEY value, and the location from BaiduLBSHelper with its
 * city and street. onCreate builds the title bar and wires two buttons, and both act only when the
 * build target is not release. One opens the WebView debug page through ActivityFactory. The other
 * lets the user pick a build target, which is applied through MainApplication.setmApiHost.
 * initView fills the text on every onResume and again after a pick.
 */
package com.brarorio.brarorio.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.api.ApiConstants;
import com.brarorio.brarorio.base.BaseActivity;
import com.brarorio.brarorio.main.MainApplication;
import com.brarorio.brarorio.user.UserManager;
import com.brarorio.baidumap.BaiduLBSHelper;
import com.brarorio.log.MLog;
import com.brarorio.utils.network.NetworkUtils;
import com.brarorio.widget.TitleBarView;

import org.apache.http.Header;

public class DebugActivity extends BaseActivity {

    private static final String TAG = DebugActivity.class.getSimpleName();

    private TitleBarView mTitleBarView;

    private TextView mTxtDebug;

    private Button mbtnApiHost; 
    private Button mBtnWebView;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLog.d(TAG, "onCreate"); 
        mPageTAG = TAG;
        setContentView(R.layout.debug_layout);
        initTitleBar();
        mTxtDebug  =(TextView)findViewById(R.id.txt_debug);
        mbtnApiHost  =(Button)findViewById(R.id.btn_apihost);
        mBtnWebView = (Button)findViewById(R.id.btn_webview);
        mBtnWebView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In a release build this button does nothing, so the WebView debug page is
				// reachable from here only under another build target.
				if(!MainApplication.getmBuildTarget().equals(Constants.BUILD_TARGET_RELEASE)){
					MLog.d("DEBUG", "&&&&&&&&&&&&&-WEB VIEW DEBUG-&&&&&&&&&&&&&&&&&&");
		             // Id 62 maps to WebViewDebugActivity, so the Intent here is not null.
		             Intent intent = ActivityFactory.getActivity(ActivityFactory.WEB_VIEW_DEBUG_ACTIVITY);
		             mContext.startActivity(intent);
				}
			}
		});
        mbtnApiHost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same release guard as the WebView button, so the host picker is offered only
				// when the build target is not release.
				if(!MainApplication.getmBuildTarget().equals(Constants.BUILD_TARGET_RELEASE)){
					showApiDialog();
				}
			}
		});
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	// Rebuilding the text in onResume rather than in onCreate refreshes it each time the
    	// screen returns to the foreground, for example after the WebView debug page closes.
    	initView();
    }
    private void initTitleBar() {
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBarView.setTitle("DEBUG MODE");

        // left
        mTitleBarView.setLeftBtnTitle(mActivity.getResources().getString(
                R.string.back_title));
        Drawable left_drawable = this.getResources().getDrawable(
                R.drawable.ic_back_title);
        // Bounds are set to the drawable's minimum size, because a drawable with empty bounds
        // draws nothing.
        left_drawable.setBounds(0, 0, left_drawable.getMinimumWidth(),
        		left_drawable.getMinimumHeight());
        mTitleBarView.setLeftBtnDrawable(left_drawable, null, null, null);
        mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UISwitcher.goBack(mActivity);
            }
        });

        // right
        mTitleBarView.setRightBtnTitle("refresh");
        mTitleBarView.setRightBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }
    private void initView(){
    	// setText clears the previous contents first and every later line appends, so calling
    	// initView again replaces the text instead of doubling it.
    	mTxtDebug.setText("--------------DEBUG INFO-----------\n");
    	
    	 String uJson = UserManager.getInstance().getUserJson();
    	mTxtDebug.append("##USER:\n");
    	mTxtDebug.append(uJson+"\n");
    	mTxtDebug.append("##HTTP HEADER:\n");
    	Header[] headers = NetworkUtils.getHeaderDuang();
    	for(Header header:headers ){
    		mTxtDebug.append("header:"+header.getName()+"="+header.getValue()+"\n");
    	}
    	mTxtDebug.append("##API HOST:\n");
    	mTxtDebug.append(ApiConstants.getApiHost()+"\n");
    	mTxtDebug.append("##BUILD_TARGET:\n");
    	mTxtDebug.append(MainApplication.getmBuildTarget()+"\n");
    	mTxtDebug.append("##EASEMOB_APPKEY:\n");
    	mTxtDebug.append(MainApplication.getmEASEMOB_APPKEY()+"\n");
    	mTxtDebug.append("##LOCATION:\n");
    	
    	Location loc =BaiduLBSHelper.getLocation(getApplicationContext());
    	String lat = Double.toString(loc.getLatitude());
    	String lon = Double.toString(loc.getLongitude());
    	// City and street are read from the location's extras under the keys bd_city and
    	// bd_street.
    	String city = loc.getExtras().getString("bd_city");
    	String street = loc.getExtras().getString("bd_street");
    	mTxtDebug.append(lat+","+lon+";"+city+";"+street+"\n");
    }
    
    private void showApiDialog() {  
    	// The list order fixes the index passed to the click handler: 0 is debug, 1 is gamma and 2
    	// is release.
    	String[] tapItems = {"debug:"+ApiConstants.API_HOST_DEBUG, "gamma:"+ApiConstants.API_HOST_GAMMA, "release:"+ApiConstants.API_HOST_RELEASE};  
        new AlertDialog.Builder(this)
                       .setTitle("choose build target:")  
                       .setIcon(R.drawable.ic_launcher) 
                       .setItems(tapItems, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MLog.d(TAG, "i="+which);
                            // Any index other than 0 or 1 falls through to release.
                            if(which == 0 ){
                            	MainApplication.setmApiHost(Constants.BUILD_TARGET_DEBUG);
                            }else if(which == 1) {
                            	MainApplication.setmApiHost(Constants.BUILD_TARGET_GAMMA);
                            }else{
                            	MainApplication.setmApiHost(Constants.BUILD_TARGET_RELEASE);
                            }
                            // Re-runs initView, so the API HOST line and the other values are read
                            // again after the change.
                            initView();
						}
				   })
                   .show();
    }
}
