/*
 * A start-screen fragment that shows a loading image, waits roughly a second, then fetches city
 * data over HTTP. The network callback turns the outcome into a message code for a handler. The
 * handler saves the data or shows an error toast, then tells the host activity that loading is
 * over. The host must implement StartFragmentActivityCallback. Each time the fragment resumes it
 * also starts a service.
 */
package com.brarorio.brarorio.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.base.BaseFragment;
import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.city.CityHttpClient;
import com.brarorio.city.CityManager;
import com.brarorio.http.request.EtResponse;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.log.MLog;

public class LoadingFragment extends BaseFragment {
    private static final String TAG = LoadingFragment.class.getSimpleName();

    // /////////////////////////////////////////////////////////////////////////
    // 页面顶部
    // /////////////////////////////////////////////////////////////////////////

    private ImageView mImgLoading;

    /**
     * Assigned in onAttach, so it is non-null by the time onLoadingPageFinished uses it.
     */
    private StartFragmentActivityCallback mCallBack = null;
    /**
     * Written by the network callback just before it posts message 1, and read by updateCityData
     * when that message is handled.
     */
    private String mCityJson;


    // /////////////////////////////////////////////////////////////////////////
    // 生命周期管理
    // /////////////////////////////////////////////////////////////////////////

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // If the host activity does not implement the callback, attaching fails at once with a
            // ClassCastException that names the activity.
            mCallBack = (StartFragmentActivityCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "must implement StartFragmentActivityCallback");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPageTAG = TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.start_loading_fragment_layout, container, false);

        // 页面顶部
        mImgLoading = (ImageView) v.findViewById(R.id.img_loading);
        // Fading from 1.0 to 1.0 leaves the image unchanged, so the animation only serves as a
        // timer: a 100 ms offset plus 1000 ms duration puts the city request about 1.1 s after the
        // start.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 1.0f);
        alphaAnimation.setStartOffset(100);
        alphaAnimation.setDuration(1000);
        mImgLoading.startAnimation(alphaAnimation);
        // The listener is attached in the same UI-thread pass that starts the animation, before
        // any frame is drawn, so onAnimationEnd still fires.
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                sendGetCityRequest();
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // 启动拷贝h5页面的服务
        startH5CopyService();
    }

    // /////////////////////////////////////////////////////////////////////////
    // 获取城市信息
    // /////////////////////////////////////////////////////////////////////////

    private void sendGetCityRequest() {
        CityHttpClient.getInstance(mActivity.getApplicationContext()).getCity(mCallBackCity);
    }

    /**
     * Outcomes become message codes: a response with code 200 gives 1, a response with any other
     * code gives 3, and a null response gives 2.
     */
    RequestConstants.RequestRawResultCallback mCallBackCity = new RequestConstants.RequestRawResultCallback() {

        @Override
        public void onRequestRawResult(EtResponse response) {
            Message msg;
            if (response != null) {
                if (response.getResponseCode() == 200) {
                    MLog.d(TAG, "responseBody=" + response.getResponseBody());
                    mCityJson = response.getResponseBody();
                    msg = mHandlerCity.obtainMessage(1);
                    mHandlerCity.sendMessage(msg);
                } else {
                    msg = mHandlerCity.obtainMessage(3);
                    mHandlerCity.sendMessage(msg);
                }

            } else {
                msg = mHandlerCity.obtainMessage(2);
                mHandlerCity.sendMessage(msg);
            }
        }
    };

    /**
     * Created together with the fragment on the main thread, so the toasts and the activity switch
     * run there. Each of codes 1 to 3 ends in onLoadingPageFinished, so startup moves on even when
     * the request fails.
     */
    Handler mHandlerCity = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            case 1: {
                updateCityData();
            }
                break;
            case 2: {
                onLoadingPageFinished(R.string.network_na);
            }
                break;
            case 3: {
                onLoadingPageFinished(-1);
            }
                break;
            default:
                break;
            }
        }
    };

    private void updateCityData() {
        // Stores the raw response body as received, without parsing or checking it first.
        CityManager.saveCityJson(mActivity.getApplicationContext(), mCityJson);
        onLoadingPageFinished(-1);
    }

    /**
     * 启动拷贝h5资源的服务
     */
    private void startH5CopyService() {
        try {
            // Starts the service that ActivityFactory returns for code 6. A SecurityException is
            // only printed, so startup goes on without the service.
            Intent intent = ActivityFactory.getActivity(6);
            mActivity.startService(intent);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载页完成
     * 
     * @param errorId 要提示的消息资源id，-1表示不提示
     */
    private void onLoadingPageFinished(int errorId) {
        // -1 is the "no message" sentinel; any other value is used as a string resource id for a
        // short toast.
        if (errorId != -1) {
            AppUtils.toastShort(getActivity(), errorId);
        }
        mCallBack.onLoadingPageFinished();
    }
}
