/*
 * Sets up process-wide state when the app starts and keeps it in static fields for the rest of the
 * code. onCreate reads the channel, build target and chat key from manifest meta-data and settles
 * the channel against a stored preference. It then configures analytics, starts a service, and
 * sets up push and feedback handlers, the chat helper, the image loader and the map SDK. The
 * static getters expose those values, and displayBitmap and LoadBitmap use the options set by
 * initImageLoader, so they depend on onCreate having run.
 */
package com.brarorio.brarorio.main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.api.ApiConstants;
import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.common.PrefsUtils;
import com.brarorio.brarorio.common.UISwitcher;
import com.brarorio.brarorio.umeng.UmengMsgHandler;
import com.brarorio.brarorio.umeng.UmengNotifyClickHandler;
import com.brarorio.brarorio.wode.FeedbackActivity;
import com.brarorio.log.MLog;
import com.brarorio.sdk.analytics.AnalyticsManager;
import com.baidu.mapapi.SDKInitializer;
import com.easemob.chatui.ETHXSDKHelper;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.fb.push.FeedbackPush;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.io.File;

public class MainApplication extends Application {
    private static final String TAG = MainApplication.class.getSimpleName();
    public static float mDensity = 1.0f;
    private static final String KEY_CHANNEL_NAME = "UMENG_CHANNEL";
    private static final String KEY_BUILD_TARGET = "BUILD_TARGET";
    private static final String KEY_EASEMOB_APPKEY = "EASEMOB_APPKEY";
    /**
     * Meta-data values ending with this suffix count as not set, and the code falls back to
     * defaults.
     */
    private static final String KEY_REPLACE_SUFFIX = "REPLACE";
    private static String mChannelName;
    private static String mBuildTarget;
    private static String mEASEMOB_APPKEY;
    private static String mApiHost;
    private static MainApplication instance;
    private static DisplayImageOptions mImageLoadImageOptions;

    private static Context mAppContext = null;
    
    /**
     * Built when the class loads, but set up only later, by onInit in onCreate.
     */
    public static ETHXSDKHelper hxSDKHelper = new ETHXSDKHelper();

    public void onCreate() {
        super.onCreate();
        instance = this;
        mAppContext = getApplicationContext();

        String channelName = null;
        String buildTarget = null;
        // If any of the first three keys is missing, get() returns null and toString throws, which
        // the catch swallows. Values read before that point are kept and the host overrides after
        // it are skipped; a missing BUILD_TARGET, for instance, leaves buildTarget null, so it
        // becomes debug below.
        try {
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(),
                    PackageManager.GET_META_DATA);
            channelName = appInfo.metaData.get(KEY_CHANNEL_NAME).toString();
            buildTarget = appInfo.metaData.get(KEY_BUILD_TARGET).toString();
            mEASEMOB_APPKEY = appInfo.metaData.get(KEY_EASEMOB_APPKEY).toString();
            // The compiled default stays when the key is absent, and the analytics debug URL is
            // derived from whichever host results.
            ApiConstants.API_HOST_DEBUG = appInfo.metaData.getString("API_HOST_DEBUG", ApiConstants.API_HOST_DEBUG);
            AnalyticsManager.URL_DEBUG = ApiConstants.API_HOST_DEBUG + "l.html";
            ApiConstants.QINIU_UP_HOST = appInfo.metaData.getString("QINIU_UP_HOST", ApiConstants.QINIU_UP_HOST);

            Log.d(TAG, "*** channelName=" + channelName + ",buildTarget=" + buildTarget + ",EASEMOB_APPKEY="
                    + mEASEMOB_APPKEY + "  ***");

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The channel falls back to the string resource when the manifest value is missing or ends
        // with the suffix.
        if (channelName != null && !channelName.endsWith(KEY_REPLACE_SUFFIX)) {
            mChannelName = channelName;
        } else {
            mChannelName = getResources().getString(R.string.channel_name);
        }

        // A stored non-blank channel overrides the one just chosen; otherwise the chosen one is
        // saved, so the channel from the first launch is used on every later launch.
        String lHistoryChannel = PrefsUtils.getString(this, "channel_id");
        if (lHistoryChannel != null && lHistoryChannel.trim().length() >= 1) {
            mChannelName = lHistoryChannel;
        } else {
            lHistoryChannel = mChannelName;
            PrefsUtils.putString(this, "channel_id", lHistoryChannel);
        }

        // The API host mirrors the build target; both become debug when the value is missing or
        // ends with the suffix.
        if (buildTarget != null && !buildTarget.endsWith(KEY_REPLACE_SUFFIX)) {
            mBuildTarget = buildTarget;
            mApiHost = buildTarget;
        } else {
            mBuildTarget = "debug";
            mApiHost = "debug";
        }

        Log.d(TAG, ">>>>>>>> mChannelName=" + mChannelName + ",mBuildTarget=" + mBuildTarget + "<<<<<<<<<<");

        // Analytics gets the resolved build target, so this must follow the fallback above.
        AnalyticsManager am = AnalyticsManager.getInstance(this.getApplicationContext());
        am.setAnaKey(2);
        am.setDebugMode(mBuildTarget);
        am.setAppi(AppUtils.getAppi(mAppContext));
        am.setEnvi(AppUtils.getEnvi(mAppContext));

        startAnalyticsUploadService();

        PushAgent mPushAgent = PushAgent.getInstance(mAppContext);
        MLog.d(TAG, " push is enable=" + mPushAgent.isEnabled());
        // These registration values are read only for the log line below.
        boolean isRegToUMeng = UmengRegistrar.isRegisteredToUmeng(mAppContext);
        boolean isReg = UmengRegistrar.isRegistered(mAppContext);
        String devicetoken = UmengRegistrar.getRegistrationId(mAppContext);

        // UMENG FEED BACK
        FeedbackPush fbPush = FeedbackPush.getInstance(mAppContext);
        fbPush.init(FeedbackActivity.class, true);
        MLog.d(TAG, "=====UMENG====devicetoken=" + devicetoken + ",isRegToUMeng=" + isRegToUMeng + ",isReg=" + isReg);
        UmengMsgHandler msgHandler = new UmengMsgHandler();
        // Push messages and notification clicks are routed to the app's own handler classes.
        mPushAgent.setMessageHandler(msgHandler);
        UmengNotifyClickHandler notificationClickHandler = new UmengNotifyClickHandler();
        mPushAgent.setNotificationClickHandler(notificationClickHandler);

        //环信
        hxSDKHelper.onInit(mAppContext);
        // This sets the options that displayBitmap and LoadBitmap use; the map SDK is given the
        // application context right after it.
        initImageLoader(getApplicationContext());
        
        // 在使用SDK各组间之前初始化context信息，传入ApplicationContext  
        SDKInitializer.initialize(getApplicationContext());
    }

    /**
     * Null until onCreate runs.
     */
    public static Context getAppContext() {
        return mAppContext;
    }
    
    public static MainApplication getInstance() {
        return instance;
    }

    /**
     * Builds the intent for code 2 from ActivityFactory and passes it, with the caller, to
     * UISwitcher.goForwardFinish.
     */
    public static void login(Activity activity) {
        Intent intent = ActivityFactory.getActivity(2);
        UISwitcher.goForwardFinish(activity, intent);
    }

    public static String getmChannelName() {
        return mChannelName;
    }

    public static void setmChannelName(String mChannelName) {
        MainApplication.mChannelName = mChannelName;
    }

    public static String getmBuildTarget() {
        return mBuildTarget;
    }

    public static String getmEASEMOB_APPKEY() {
        return mEASEMOB_APPKEY;
    }

    public static void setmEASEMOB_APPKEY(String mEASEMOB_APPKEY) {
        MainApplication.mEASEMOB_APPKEY = mEASEMOB_APPKEY;
    }

    public static void setmBuildTarget(String mBuildTarget) {
        MainApplication.mBuildTarget = mBuildTarget;
    }

    public static String getmApiHost() {
        return mApiHost;
    }

    public static void setmApiHost(String mApiHost) {
        MainApplication.mApiHost = mApiHost;
    }

    /**
     * Two low-priority worker threads take the newest request first. The memory cache uses weak
     * references and is capped at 2*1024*1024 = 2,097,152 bytes, the disc size is set to
     * 50*1024*1024 = 52,428,800 bytes, and downloads use a 5000 ms connect timeout and a 30000 ms
     * read timeout.
     */
    public static void initImageLoader(Context context) {
        // The directory comes from StorageUtils, with this relative path under its chosen
        // location.
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, "brarorio/imageloader/Cache");
        // 创建配置ImageLoader(所有的选项都是可选的,只使用那些你真的想定制)，这个可以设定在APPLACATION里面，设置为全局的配置参数
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(2)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                // 设置拉的顺序 LIFO
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCacheExtraOptions(480, 800)
                // 不缓存多尺寸的图片在内存。
                .denyCacheImageMultipleSizesInMemory()
                // 缓存的文件的名称
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .memoryCache(new WeakMemoryCache())
                // 2M
                .memoryCacheSize(2 * 1024 * 1024)
                .discCache(new UnlimitedDiscCache(cacheDir))
                // 50 Mb sd卡(本地)缓存的最大值
                .discCacheSize(50 * 1024 * 1024)
                .imageDownloader(new BaseImageDownloader(context, 5000, 30000))
                .build();
        // Shared options cache in memory and on disc, downsample by a whole-number factor and
        // decode as RGB_565 at two bytes per pixel, half of ARGB_8888.
        mImageLoadImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new SimpleBitmapDisplayer()).bitmapConfig(Bitmap.Config.RGB_565).build();

        // The loader must be set up here before displayBitmap or LoadBitmap call it.
        ImageLoader.getInstance().init(config);
    }

    /**
     * Relies on mImageLoadImageOptions, which is null until initImageLoader has run.
     */
    public static void displayBitmap(String url, ImageView image) {
        ImageLoader.getInstance().displayImage(url, image, mImageLoadImageOptions);
    }

    /**
     * Loads the image into memory and sets the bitmap on the given view only on completion; a
     * failure or cancel leaves the view as it was.
     */
    public static void LoadBitmap(String url, final ImageView image) {
        ImageLoader.getInstance().loadImage(url, mImageLoadImageOptions, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                image.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * Starts the service behind ActivityFactory code 96; a SecurityException is printed and
     * startup goes on.
     */
    public void startAnalyticsUploadService() {
        try {
            Intent intent = ActivityFactory.getActivity(96);
            startService(intent);
        } catch (SecurityException sc) {
            sc.printStackTrace();
        }
    }

    /**
     * Android calls onTerminate only in emulated process environments, not on production devices,
     * so this unregister and service stop run only there. A SecurityException from stopService is
     * ignored.
     */
    @Override
    public void onTerminate() {
        MLog.d("MainApplication", "onTerminate");

        UmengRegistrar.unregister(mAppContext);
        
        try{
            Intent intent = ActivityFactory.getActivity(96);
            stopService(intent);
        }
        catch(SecurityException sc){
        }
        
        super.onTerminate();
    }

}
