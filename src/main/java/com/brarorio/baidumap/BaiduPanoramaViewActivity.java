/*
 * Opens a screen that shows a layout from the navigation SDK's resources; nothing else is set up
 * in onCreate.
 */
package com.brarorio.baidumap;

import android.os.Bundle;

import com.brarorio.brarorio.base.BaseActivity;
import com.baidu.navisdk.R;

public class BaiduPanoramaViewActivity extends BaseActivity {

    public static final String EVENT_LATITUDE = "event_latitude";

    public static final String EVENT_LONGITUDE = "event_longitude";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nsdk_layout_rg_bubble_view);
    }
}
