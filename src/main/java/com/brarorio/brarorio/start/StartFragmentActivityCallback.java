package com.brarorio.brarorio.start;

/**
 * StartFragmentActivity完成回调
 */
public interface StartFragmentActivityCallback {

    /**
     * 加载页加载完成
     */
    void onLoadingPageFinished();

    /**
     * 引导页加载完成
     */
    void onGuidePageFinished();

    /**
     * 登录页完成
     */
    void onLoginFinished();
}
