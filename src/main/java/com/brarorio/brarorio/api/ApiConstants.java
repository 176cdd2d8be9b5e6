/*
 * Builds absolute endpoint URLs for the backend services by joining a host with a fixed path. The
 * host is picked from the environment name held by MainApplication. Each getter calls getApiHost
 * afresh, so a change to that name or to a host field shows up in the next URL built. Some URLs
 * end in "?", "/" or "=", and the caller must append a query string, path segment or value. The
 * SERVICE_* strings match the first path segments the getters hard-code, but the getters write
 * those segments out rather than reading the constants.
 */
package com.brarorio.brarorio.api;

import android.content.Context;

import com.brarorio.brarorio.main.MainApplication;
import com.brarorio.log.MLog;

public class ApiConstants {

    public static final String API_FAILURE_MESSAGE = "message";
    public static final String SERVICE_LOGIN = "loginservice";
    public static final String SERVICE_MEDIA = "mediaservice";
    public static final String SERVICE_METADATA = "metadataservice";
    public static final String SERVICE_ORDER = "orderservice";
    public static final String SERVICE_PRODUCT = "productservice";
    public static final String SERVICE_REVIEWSUMMARY = "reviewservice";
    public static String API_SOURCE= "BRARORIO";

    /**
     * The host fields are static but not final, so code elsewhere may reassign them. getApiHost
     * reads their values at each call. Each host ends in "/", so every path below is written
     * without a leading slash.
     */
    public static String API_HOST_RELEASE  = "http://api.venue-app.example/";
    public static String API_HOST_DEBUG = "http://203.0.113.10:12800/";
    public static String API_HOST_GAMMA  = "http://203.0.113.11:12800/";
    public static String QINIU_UP_HOST = "http://upload.qiniu.com";

    private static final String TAG = ApiConstants.class.getSimpleName();

    /**
     * Returns url exactly as given. The only side effect is a debug log line.
     */
    public static String urlDuang(Context context , String url){
        String returl = url;
        MLog.d(TAG, "Duang=" + returl);
        return returl;
    }

    public static String getApiHost(){
        return MainApplication.getmApiHost().equals("debug") ? API_HOST_DEBUG
                : MainApplication.getmApiHost().equals("gamma") ? API_HOST_GAMMA
                : MainApplication.getmApiHost().equals("release") ? API_HOST_RELEASE
                : API_HOST_DEBUG;
    }

    /**
     * 请求验证码
     */
    public static String get_API_URL_GET_SMS_CODE() {
        String host = getApiHost();
        return host + "loginservice/login/smscode";
    }

    /**
     * 请求验证码
     */
    public static String get_API_URL_GET_SMS_CODE_MONEY() {
        String host = getApiHost();
        return host + "loginservice/verification/sendcode";
    }

    /**
     * 提现
     */
    public static String get_API_URL_FETCH_MONEY() {
        String host = getApiHost();
        return host+"loginservice/user/cash/withdraw/requests";
    }

    /**
     * 获取语音验证码
     */
    public static String get_API_URL_GET_VOICE_CODE() {
        String host = getApiHost();
        return host + "loginservice/voicecode";
    }

    /**
     * 登陆
     */
    public static String get_API_URL_USERS_LOGIN() {
        String host = getApiHost();
        return host + "loginservice/loginWithSMSCode";
    }

    /**
     * 注销登陆
     */
    public static String get_API_URL_USERS_LOGOUT() {
        String host = getApiHost();
        return host + "loginservice/logout";
    }

    /**
     * 获取用户信息
     */
    public static String get_API_URL_USERS_GETUSER() {
        String host = getApiHost();
        return host + "loginservice/user";
    }

    /**
     * 查询寻味币数量
     */
    public static String get_API_URL_USERS_GET_ACCOUNT_MONEY() {
        String host = getApiHost();
        return host + "loginservice/user/cash";
    }

    /**
     * 查询寻味币交易明细
     */
    public static String get_API_URL_USERS_GET_ACCOUNT_MONEY_DETAIL() {
        String host = getApiHost();
        // The trailing "?" means the caller appends query parameters directly, without adding its
        // own "?".
        return host + "loginservice/user/cash/txn?";
    }

    /**
     * 查询收藏列表
     */
    public static String get_API_URL_FAVORITES_LIST() {
        String host = getApiHost();
        // Ends in "?", so the caller appends the query parameters straight after it.
        return host + "loginservice/favorites?";
    }
    /**
     * 更新用户信息
     */
    public static String get_API_URL_USERS_UPDATEUSER() {
        String host = getApiHost();
        // Produces the same URL as get_API_URL_USERS_GETUSER.
        return host + "loginservice/user";
    }

    /**
     * 获取imUsers
     */
    public static String get_API_URL_IM_USERS() {
        String host = getApiHost();
        return host + "loginservice/imUsers";
    }

    /**
     * 申请服务商
     */
    public static String get_API_URL_USERS_APPLY() {
        String host = getApiHost();
        return host + "loginservice/userRequest";
    }

    /**
     * 获取空间档期
     */
    public static String get_API_URL_ORDER_SCHEDULE() {
        String host = getApiHost();
        // Ends in "?", so the schedule query parameters are appended directly by the caller.
        return host + "orderservice/schedules?";
    }

    /**
     * 创建预约
     */
    public static String get_API_URL_ORDER_INQUIRIES_BINDING() {
        String host = getApiHost();
        return host + "orderservice/inquiries/binding";
    }


    /**
     * 搜索场地
     */
    public static String get_API_URL_PRODUCT_PLACES_SUGGESTION() {
        String host = getApiHost();
        // Same "productservice/places" root as the place detail and search getters below, with a
        // "/suggestion" segment.
        return host + "productservice/places/suggestion";
    }

    /**
     * 搜索商家
     */
    public static String get_API_URL_PRODUCT_VENDOR_PLACES() {
        String host = getApiHost();
        return host + "productservice/vendor/places";
    }

    public static String get_API_URL_VERSION() {
        // Builds its URL inline but follows the same host-plus-path pattern as the other getters.
        return getApiHost() + "loginservice/version";
    }


    /**
     * 获取城市列表
     */
    public static String get_API_URL_CITIES() {
        String host = getApiHost();
        return host + "metadataservice/metadata/biz/cityData";
    }

    /**
     * 获取热门搜索词
     */
    public static String get_API_URL_HOTWORDS() {
        String host = getApiHost();
        return host + "metadataservice/metadata/biz/hotwords";
    }

    /**
     * 获取服务类型接口
     */
    public static String GET_API_URL_FUNCTIONTYPES(){
        String host=getApiHost();
        return host + "metadataservice/metadata/biz/functionTypes";
    }
    /**
     * 获取驻地城市接口
     */
    public static String get_API_URL_BIZ_METADATA(){
        String host=getApiHost();
        // The trailing slash lets the caller append one metadata key as the last path segment.
        return host + "metadataservice/metadata/biz/";
    }
    /**
     * 上传文件
     */
    public static String get_API_URL_MEDIA_UPLOAD() {
        String host = getApiHost();
        return host + "mediaservice/upload";
    }

    /**
     * 发消息通知卖家下单
     */
    public static String get_API_URL_SMS_NOTIFY_SELLER() {
        String host = getApiHost();
        return host + "loginservice/notifySeller";
    }

    /**
     * 获取过滤集合
     */
    public static String get_API_URL_METADATA_FILTER_SETTINGS() {
        String host = getApiHost();
        return host + "metadataservice/metadata/filterSettings";
    }

    /**
     * 获取场地详情
     */
    public static String get_API_URL_SPACEDETAIL(){
        String host=getApiHost();
        // Has no trailing slash, unlike get_API_URL_PLACE_DETAIL_INFO, which returns the same path
        // with "/" so that an id segment can follow.
        return host + "productservice/places";
    }
    /**
     * 获取场地列表
     */
    public static String get_API_URL_PLACE_LIST(){
        String host=getApiHost();
        return host + "productservice/places/search";
    }
    /**
     * 获取场地详情
     */
    public static String get_API_URL_PLACE_DETAIL_INFO(){
        String host=getApiHost();
        // Ends in "/", so the caller appends the place segment directly.
        return host + "productservice/places/";
    }
    /**
     * 发表评论
     */
    public static String get_API_URL_SEND_DICUSS_INFO(){
        String host=getApiHost();
        return host+"reviewservice/v2/buyer/reviews";
    }
    /**
     * 喜欢场地
     */
    public static String goto_API_FAVRITY(){
        String host=getApiHost();
        // Returns the bare favorites path. get_API_FAVRITY extends it with a partial lookup query.
        return host+"loginservice/favorites";

    }

    /**
     * 按场地ID查询收藏状态
     */
    public static String get_API_FAVRITY(){
        String host=getApiHost();
        // Ends in "placeIds=", so the caller must append the id value or values. Without them the
        // parameter is sent empty.
        return host+"loginservice/favorites/partial?placeIds=";

    }

    /**
     * 获取评论展示 图/总评论数/平均分
     */
    public static String get_API_URL_REVIEW_SUMMARY_INFO(){
        String host=getApiHost();
        // Ends in "placeId=", so the caller appends a single place id.
        return host+"reviewservice/v2/reviews/summary?placeId=";

    }

    public static String get_API_URL_METADATA_GAIA() {
        String host = getApiHost();
        return host + "metadataservice/metadata/biz/gaia";
    }
    /**
     * 历史活动
     */
    public static String get_API_URL_HISTORY_HD_LIST(){
        String host=getApiHost();
        return host+"productservice/events";

    }
    /**
     * 获取基础设施列表
     */
    public static String get_API_URL_SERVICE_DEVICE_LIST(){
        String host=getApiHost();
        return host+"metadataservice/metadata/biz/facilities";
    }

    /**
     * 寻味返现接口
     */

    public static  String get_API_URL_BACK_MONEY(){
        String host = getApiHost();
        return  host + "orderservice/orders/preview";
    }

    /**
     * 创建订单
     */
    public static String getCreateOrderID(){
        String host = getApiHost();
        return host +"orderservice/buyer/order";
    }
    /**
     * 获取支付方式
     */
    public static String getPayment(){
        String host=getApiHost();
       return  host+"orderservice/payments/methods";
    }

    /**
     * 获取beecloud订单号
     */
    public static String getOrderNumber(){
        String host=getApiHost();
        return  host+"orderservice/payments/beecloud/billno";
    }

    /**
     * 获取支付成功页的信息
     */
     public static String getPayResultInformation(){
         String host=getApiHost();
         // Ends in "/", so the caller appends the order segment after it.
         return host+"orderservice/buyer/orders/";
     }

    /**
     * 发送精确询价
     */
    public static String getSendPreciseInquiry(){
        String host=getApiHost();
        return host+"orderservice/inquiries";
    }



    /**
     * 获取返现配置页面信息
     */
    public static String getPayExplain(){
        String host=getApiHost();
        return host+"orderservice/buyer/orders/cashback/desc";
    }
}
