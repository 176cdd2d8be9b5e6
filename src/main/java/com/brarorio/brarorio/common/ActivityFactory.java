/*
 * Maps integer screen and component ids to explicit Intents, so callers can ask for a destination
 * by number instead of importing its class. Each id is a public static final int. Most are built
 * by adding an offset to the id before them, and a separate payment run starts at the literal 150.
 * getActivity switches on the id and builds an Intent aimed at the matching class with the
 * application context. It returns that Intent without extras or flags, so callers add those and
 * decide how to start it. Ids with no case, and the two cases that build nothing, come back as
 * null.
 */
package com.brarorio.brarorio.common;

import android.content.Context;
import android.content.Intent;

import com.brarorio.brarorio.date.CalendarActivity;
import com.brarorio.brarorio.login.LoginActivity;
import com.brarorio.brarorio.login.LoginIMService;
import com.brarorio.brarorio.main.MainApplication;
import com.brarorio.brarorio.main.MainTabActivity;
import com.brarorio.brarorio.message.SysMsgActivity;
import com.brarorio.brarorio.order.BatchInquiryActivity;
import com.brarorio.brarorio.order.InquiryOkActivity;
import com.brarorio.brarorio.order.OfflineInquiriesBindingService;
import com.brarorio.brarorio.order.PreciseInquiryActicity;
import com.brarorio.brarorio.order.VagueInquirActivity;
import com.brarorio.brarorio.payment.AskPriceSpaceDetailActivity;
import com.brarorio.brarorio.payment.CostBreakdownActivity;
import com.brarorio.brarorio.payment.OrderConfirmPayActivity;
import com.brarorio.brarorio.payment.OrderConfirmWaitActivity;
import com.brarorio.brarorio.payment.OrderEditRandomPayActivity;
import com.brarorio.brarorio.payment.PayActivity;
import com.brarorio.brarorio.payment.PayOrderActivity;
import com.brarorio.brarorio.payment.PaySuccesfulActivity;
import com.brarorio.brarorio.pic.AlbumActivity;
import com.brarorio.brarorio.search.SearchActivity;
import com.brarorio.brarorio.space.BigImageCenterActivity;
import com.brarorio.brarorio.space.InquiryFormActivity;
import com.brarorio.brarorio.space.InquiryFormWideActivity;
import com.brarorio.brarorio.space.InquiryListActivity;
import com.brarorio.brarorio.space.InquiryViewActivity;
import com.brarorio.brarorio.space.MoreHdActivity;
import com.brarorio.brarorio.space.PlaceServiceDeviceService;
import com.brarorio.brarorio.space.SendDicussActivity;
import com.brarorio.brarorio.space.ShowImageListActivity;
import com.brarorio.brarorio.space.SpaceDiscountListActivity;
import com.brarorio.brarorio.space.SpaceMapActivity;
import com.brarorio.brarorio.space.SpaceNativeDetailActivity;
import com.brarorio.brarorio.space.SpaceNativeListActivity;
import com.brarorio.brarorio.space.SpaceRecommendListActivity;
import com.brarorio.brarorio.upgrade.DownloadAndInstallService;
import com.brarorio.brarorio.upgrade.UpgradeDialogActivity;
import com.brarorio.brarorio.upgrade.UpgradeService;
import com.brarorio.brarorio.user.ImInfoService;
import com.brarorio.brarorio.webview.CommonWebActivity;
import com.brarorio.brarorio.webview.H5CopyService;
import com.brarorio.brarorio.webview.WebBrowserActivity;
import com.brarorio.brarorio.webview.WebViewDebugActivity;
import com.brarorio.brarorio.wode.AboutUsActivity;
import com.brarorio.brarorio.wode.BiographyEditActivity;
import com.brarorio.brarorio.wode.FeedbackActivity;
import com.brarorio.brarorio.wode.FetchMoneyActivity;
import com.brarorio.brarorio.wode.MyMoneyPackage;
import com.brarorio.brarorio.wode.NicknameEditActivity;
import com.brarorio.brarorio.wode.PraiseListActivity;
import com.brarorio.brarorio.wode.UserInfoActivity;
import com.brarorio.baidumap.BaiduLBSService;
import com.brarorio.baidumap.BaiduMapActivity;
import com.brarorio.baidumap.BaiduPanoramaViewActivity;
import com.brarorio.city.CitySelectActivity;
import com.brarorio.sdk.analytics.AnalyticsUploadService;
import com.easemob.chatui.activity.ChatActivity;

/**
 * create Intent
 * 
 */
public class ActivityFactory {
	
    /**默认页面*/
    public static final int DEFAULT_ACTIVITY = 0 ;
    /**首页*/
    public static final int MAIN_TAB_ACTIVITY = DEFAULT_ACTIVITY + 1 ;
    /**登录*/
    public static final int LOGIN_ACTIVITY = MAIN_TAB_ACTIVITY + 1 ;
    
    /**
     * Derived as LOGIN_ACTIVITY + 4, so it is 6 and the values 3 to 5 belong to no constant. Each
     * id is chained to the one before it, so changing any offset here moves every id declared
     * after it in that chain.
     */
    public static final int STAET_H5_COPY_SERVICE = LOGIN_ACTIVITY + 4 ;
    /**app更新*/
    public static final int UPGRADE_SERVICE = STAET_H5_COPY_SERVICE +1;
    /**友盟推送*/
    public static final int UMENG_PUSH = UPGRADE_SERVICE + 1 ;
    
    /**
     * From here the ids run one apart: BAIDU_LBS_SERVICE is 9, GET_IM_USERS_SERVICE is 10, and so
     * on up to SEARCH_ACTIVITY at 18.
     */
    public static final int BAIDU_LBS_SERVICE = UMENG_PUSH + 1 ;
    public static final int GET_IM_USERS_SERVICE = BAIDU_LBS_SERVICE + 1 ;
    public static final int SPACE_LIST_ACTIVITY = GET_IM_USERS_SERVICE + 1 ;
    public static final int SPACE_DETAIL_ACTIVITY = SPACE_LIST_ACTIVITY + 1 ;
    public static final int SPACE_MAP_ACTIVITY = SPACE_DETAIL_ACTIVITY + 1 ;
    public static final int CALENDAR_ACTIVITY = SPACE_MAP_ACTIVITY + 1 ;
    public static final int INQUIRY_FORM_ACTIVITY  = CALENDAR_ACTIVITY + 1 ;
    public static final int BAIDU_MAP_ACTIVITY = INQUIRY_FORM_ACTIVITY + 1 ;
    public static final int COMMON_DETAIL_ACTIVITY = BAIDU_MAP_ACTIVITY + 1 ;
    public static final int SEARCH_ACTIVITY = COMMON_DETAIL_ACTIVITY + 1 ;
    /**
     * SEARCH_ACTIVITY + 2 skips 19, giving 20; the next two ids follow as 21 and 22.
     */
    public static final int INQUIRY_FORM_WIDE_ACTIVITY = SEARCH_ACTIVITY + 2 ;
    public static final int GET_PLACE_SERVICE_CONFIG = INQUIRY_FORM_WIDE_ACTIVITY + 1 ;
    /**
     * Value 22. The ids declared below it continue as 23, 24 and 25, then jump by 6 and by 10 to
     * 31 and 41.
     */
    public static final int SPACE_IMAGE_LIST = GET_PLACE_SERVICE_CONFIG + 1 ;
  
    /** 查看大图 */
    public static final int SHOW_BIG_IMAGE = SPACE_IMAGE_LIST +1 ;
  
    /** 加载更多  b04*/
    public static final int SHOW_IMAGE_MORE = SHOW_BIG_IMAGE +1 ;
    
   
   /** B32-25 百度全景视图**/
    public static final int BAIDU_MAP_PANORAMA = SHOW_IMAGE_MORE  + 1 ;
   
    /** d01 */
    public static final int MESSAGE_SYSMSG_ACTIVITY = BAIDU_MAP_PANORAMA + 6 ;

   
    /**we41*/
    public static final int WODE_FEEDBACK_ACTIVITY = MESSAGE_SYSMSG_ACTIVITY +  10;
    /**we42*/
    public static final int WODE_ABOUT_US = WODE_FEEDBACK_ACTIVITY +  1;
    /**we43*/
    public static final int USER_INFO_ACTIVITY = WODE_ABOUT_US  +   1;
    /**we44*/
    public static final int USER_NICKNAME_EDIT_ACTIVITY = USER_INFO_ACTIVITY +   1;
    /**we45*/
    public static final int USER_BIOGRAPHY_EDIT_ACTIVITY = USER_NICKNAME_EDIT_ACTIVITY  +   1;
    
    /**聊天页面*/
    public static final int CHAT_ACTIVITY = USER_BIOGRAPHY_EDIT_ACTIVITY +  6;

	/**SEND_DICUSS*/
    public static final int SEND_DICUSS= CHAT_ACTIVITY + 1;
  
    /**FETCH_MONEY*/
    public static final int FETCH_MONEY= SEND_DICUSS  + 1;
    
    /**MY_MONEY_PACKAGE*/
    public static final int MY_MONEY_PACKAGE= FETCH_MONEY+ 1;
    /**we55*/
    public static final int PRAISE_LIST = MY_MONEY_PACKAGE + 1 ;
    
    /**
     * PRAISE_LIST is 55, so this id is 61 and the values 56 to 60 stay unassigned.
     */
    public static final int WEB_BROWSER_ACTIVITY = PRAISE_LIST + 6;
    /**普通调试*/
    public static final int WEB_VIEW_DEBUG_ACTIVITY = WEB_BROWSER_ACTIVITY + 1 ;
    
    /**
     * Value 63. It resolves to DebugActivity in this same package, which is why that class needs
     * no import.
     */
    public static final int DEBUG_ACTIVITY = WEB_VIEW_DEBUG_ACTIVITY + 1 ;
    
    /**
     * Value 64. HISTORY_EVENT_LIST follows at 65, then UPGRADE_DIALOG_ACTIVITY jumps by 6 to 71.
     */
    public static final int COMMON_WEB_ACTIVITY = DEBUG_ACTIVITY + 1 ;
    /**空间历史事件列表*/
    public static final int HISTORY_EVENT_LIST = COMMON_WEB_ACTIVITY + 1;
    
    /**UPGRADE_DIALOG_ACTIVITY*/
    public static final int UPGRADE_DIALOG_ACTIVITY = HISTORY_EVENT_LIST + 6 ;
    /**自动下载安装*/
    public static final int UPGRADE_DOWNLOAD_INSTALL_ACTIVITY = UPGRADE_DIALOG_ACTIVITY +1 ;
    
    /**CITY_PICKER_ACTIVITY*/
    public static final int CITY_PICKER_ACTIVITY = UPGRADE_DOWNLOAD_INSTALL_ACTIVITY+ 8 ;
    
    
    
    /**IM登录服务*/
    public static final int IM_LOGIN_SERVICE = CITY_PICKER_ACTIVITY +14 ;
    /**数据统计服务*/
    public static final int ANALYTICS_UPLOAD_SERVICE = IM_LOGIN_SERVICE + 2;
    /**InquiryListActivity**/
    public static final int ORDER_INQUIRIES_ACTIVITY = CITY_PICKER_ACTIVITY  + 1 ;
    
    /**InquiryViewActivity**/
    public static final int ORDER_INQUIRY_ACTIVITY = ORDER_INQUIRIES_ACTIVITY  + 1 ;
    
    /**b26:下单/询价单离线绑定Service*/
    public static final int OFFLINEINQUIRIES_BINDING_SERVICE = ORDER_INQUIRY_ACTIVITY + 1;
    
    /**b08-订单确认页面  */
    public static final int ORDER_CONFIRM = OFFLINEINQUIRIES_BINDING_SERVICE +14 ;
    
    /**批量询价*/
    public static final int BATCH_INQUIRY = ORDER_CONFIRM + 60 ;
    
    
    /** 支付订单 */
	public static final int PAY_ORDER = 150;

	/** 支付页面 */
	public static final int PAY = 151;

	/** 费用明细 */
	public static final int COSTBREAKDOWN = 152;

	/** 支付成功 */
	public static final int PAYSUCCESS = 153;

	/** 随机支付订单b11 */
	public static final int PAY_RANDOM_ORDER = PAYSUCCESS + 1;
	
	/** 确认页面支付订单b09 */
	public static final int PAY_CONFIRM_ORDER = PAY_RANDOM_ORDER + 1;
	
	
	/**精确下单页面**/
	public static final int PRECISE_INQUIRY = PAY_CONFIRM_ORDER + 1 ;
	/**空间推荐列表**/
	public static final int SPACE_RECOMMEND_LIST = PRECISE_INQUIRY + 2 ;
	/**询价成功页面**/
	public static final int INQUIRY_OK = SPACE_RECOMMEND_LIST + 1 ;
	/**空间低下搜寻 粗略下单**/
	public static final int VAGUE_INQUIRY = INQUIRY_OK+ 1 ;
	/**特惠空间列表**/
	public static final int SPACE_DISCOUNT_ACTIVITY = VAGUE_INQUIRY + 1 ;
    
	
    /**
     * Builds an explicit Intent for the given id by switching on it, pairing each known id with
     * one component class. A new Intent is created on each call, so one caller can add extras
     * without affecting another. For example, getActivity(62) returns an Intent for
     * WebViewDebugActivity, as DebugActivity uses it. Returns null for DEFAULT_ACTIVITY, for
     * UMENG_PUSH and for any int that matches no case, so a caller must check the result before
     * using it.
     */
    public static Intent getActivity(int id) {
        // The application context only supplies the package for the explicit component, so the
        // Intent holds no reference to any activity.
        Context context = MainApplication.getAppContext();
        // Stays null unless a case below assigns it.
        Intent intent = null;
        // Java requires case labels to be distinct compile-time constants, so if a changed offset
        // made two ids equal, this switch would stop compiling. The closest neighbours today sit
        // one apart, for example ANALYTICS_UPLOAD_SERVICE at 96 and ORDER_CONFIRM at 97.
        switch (id) {
        // Id 0 has a case but leaves the result null.
        case DEFAULT_ACTIVITY:
             break;
        case MAIN_TAB_ACTIVITY:
             intent = new Intent(context, MainTabActivity.class);
             break;
        case LOGIN_ACTIVITY:
             intent = new Intent(context, LoginActivity.class);
             break;
        // UMENG_PUSH (8) is a declared id with an empty case, so it returns null just like an
        // unknown id.
        case UMENG_PUSH:
            
             break;
        case BAIDU_LBS_SERVICE:
             intent = new Intent(context, BaiduLBSService.class);
             break;
        // The order of cases has no effect: UPGRADE_SERVICE is 7 yet is listed after 9, and
        // STAET_H5_COPY_SERVICE (6) comes later still.
        case UPGRADE_SERVICE:
             intent = new Intent(context, UpgradeService.class);
             break;
        case GET_IM_USERS_SERVICE:
             intent = new Intent(context, ImInfoService.class);
             break;
        case SPACE_LIST_ACTIVITY:
             intent = new Intent(context, SpaceNativeListActivity.class);
             break;
        case SPACE_DETAIL_ACTIVITY:
            intent = new Intent(context, SpaceNativeDetailActivity.class);
            break;
        case STAET_H5_COPY_SERVICE:
            intent = new Intent(context, H5CopyService.class);
            break;
        case SPACE_MAP_ACTIVITY:
            intent = new Intent(context, SpaceMapActivity.class);
            break;
        case CALENDAR_ACTIVITY:
            intent = new Intent(context, CalendarActivity.class);
            break;
        case INQUIRY_FORM_ACTIVITY:
            intent = new Intent(context, InquiryFormActivity.class);
            break;
        case BAIDU_MAP_ACTIVITY:
            intent = new Intent(context, BaiduMapActivity.class);
            break;
        // COMMON_DETAIL_ACTIVITY (17) opens AskPriceSpaceDetailActivity from the payment package.
        case COMMON_DETAIL_ACTIVITY:
            intent = new Intent(context, AskPriceSpaceDetailActivity.class);
            break;
        case SEARCH_ACTIVITY:
            intent = new Intent(context, SearchActivity.class);
            break;
        case INQUIRY_FORM_WIDE_ACTIVITY:
            intent = new Intent(context, InquiryFormWideActivity.class);
            break;
        case GET_PLACE_SERVICE_CONFIG:// 获取场地配置
            intent = new Intent(context, PlaceServiceDeviceService.class);
            break;
        case SPACE_IMAGE_LIST:
            intent = new Intent(context, ShowImageListActivity.class);
            break;
            
        case SHOW_BIG_IMAGE:
            intent = new Intent(context, BigImageCenterActivity.class);
            break;
        case SHOW_IMAGE_MORE:
            intent = new Intent(context, AlbumActivity.class);
            break;
       
        case BAIDU_MAP_PANORAMA:
            intent = new Intent(context, BaiduPanoramaViewActivity.class);
            break;
        
        case MESSAGE_SYSMSG_ACTIVITY:
        	intent = new Intent(context, SysMsgActivity.class);
        	break;
          
        case WODE_FEEDBACK_ACTIVITY:
        	intent = new Intent(context, FeedbackActivity.class);
        	break;
        	
        case WODE_ABOUT_US:
        	intent = new Intent(context, AboutUsActivity.class);
        	break;
        	
        case USER_INFO_ACTIVITY:
        	intent = new Intent(context, UserInfoActivity.class);
        	break;
        case USER_NICKNAME_EDIT_ACTIVITY:
        	intent = new Intent(context, NicknameEditActivity.class);
        	break;
        	
        case USER_BIOGRAPHY_EDIT_ACTIVITY:
        	intent = new Intent(context, BiographyEditActivity.class);
        	break;
        // CHAT_ACTIVITY is 51 (USER_BIOGRAPHY_EDIT_ACTIVITY at 45, plus 6) and opens ChatActivity
        // from the com.easemob.chatui package.
        case CHAT_ACTIVITY:
        	intent = new Intent(context, ChatActivity.class);
        	break;
        case SEND_DICUSS:
        	intent = new Intent(context, SendDicussActivity.class);
        	break;
        case FETCH_MONEY:
        	intent = new Intent(context, FetchMoneyActivity.class);
        	break;
        case MY_MONEY_PACKAGE:
        	intent = new Intent(context, MyMoneyPackage.class);
        	break;
        case PRAISE_LIST:
        	intent = new Intent(context, PraiseListActivity.class);
        	break;
        case WEB_BROWSER_ACTIVITY:
        	intent = new Intent(context, WebBrowserActivity.class);
        	break;
        case WEB_VIEW_DEBUG_ACTIVITY:
        	intent = new Intent(context, WebViewDebugActivity.class);
        	break;
        case DEBUG_ACTIVITY:
        	intent = new Intent(context, DebugActivity.class);
        	break;
        case COMMON_WEB_ACTIVITY:
        	intent = new Intent(context, CommonWebActivity.class);
        	break;
        case HISTORY_EVENT_LIST:
        	intent = new Intent(context, MoreHdActivity.class);
        	break;
        case UPGRADE_DIALOG_ACTIVITY:
        	intent = new Intent(context, UpgradeDialogActivity.class);
        	break;
        // The id's name says activity, but its target is DownloadAndInstallService, so a
        // constant's name alone does not show what kind of component it reaches; check the class
        // given here.
        case UPGRADE_DOWNLOAD_INSTALL_ACTIVITY:
        	intent = new Intent(context, DownloadAndInstallService.class);
        	break;
        // CITY_PICKER_ACTIVITY is 72 + 8 = 80. ORDER_INQUIRIES_ACTIVITY is declared after
        // IM_LOGIN_SERVICE yet is chained to this id, which makes it 81 rather than a value after
        // 96.
        case CITY_PICKER_ACTIVITY:
        	intent = new Intent(context, CitySelectActivity.class);
        	break;
        // IM_LOGIN_SERVICE is 80 + 14 = 94 and ANALYTICS_UPLOAD_SERVICE is 94 + 2 = 96. Both sit
        // above the 81 to 83 block chained off the city picker.
        case IM_LOGIN_SERVICE:
        	intent = new Intent(context, LoginIMService.class);
        	break;
        case ANALYTICS_UPLOAD_SERVICE:
        	intent = new Intent(context, AnalyticsUploadService.class);
        	break;
        // The inquiry list, the inquiry view and the offline binding target take 81, 82 and 83 in
        // turn.
        case ORDER_INQUIRIES_ACTIVITY:
        	intent = new Intent(context, InquiryListActivity.class);
        	break;
        case ORDER_INQUIRY_ACTIVITY:
        	intent = new Intent(context, InquiryViewActivity.class);
        	break;
        case OFFLINEINQUIRIES_BINDING_SERVICE:
        	intent = new Intent(context, OfflineInquiriesBindingService.class);
        	break;
        // ORDER_CONFIRM is 83 + 14 = 97 and opens OrderConfirmWaitActivity. PAY_CONFIRM_ORDER
        // (155) is a different id that opens OrderConfirmPayActivity.
        case ORDER_CONFIRM:
        	intent = new Intent(context, OrderConfirmWaitActivity.class);
        	break;
        	//支付订单
        case PAY_ORDER : 
        	// PAY_ORDER is the literal 150 and is not derived from any earlier id. PAY,
        	// COSTBREAKDOWN and PAYSUCCESS follow as the literals 151 to 153. PAY_RANDOM_ORDER,
        	// PAY_CONFIRM_ORDER and PRECISE_INQUIRY then chain on as 154 to 156.
        	intent = new Intent(context, PayOrderActivity.class);
        	break;
        case PAY :
        	intent = new Intent(context, PayActivity.class);
        	break;
        	//费用明细
        case COSTBREAKDOWN :
        	intent = new Intent(context, CostBreakdownActivity.class);
        	break;
        	//支付成功
        case PAYSUCCESS:
        	intent = new Intent(context, PaySuccesfulActivity.class); 
        	break;
        
        	//随机支付b11
        case PAY_RANDOM_ORDER : 
        	intent = new Intent(context, OrderEditRandomPayActivity.class); 
        	break;

        	//确认订单b09
        case PAY_CONFIRM_ORDER : 
        	intent = new Intent(context, OrderConfirmPayActivity.class); 
        	break;
        	
        case PRECISE_INQUIRY://精确下单
        	intent = new Intent(context, PreciseInquiryActicity.class); 
        	break;
        // BATCH_INQUIRY is ORDER_CONFIRM + 60 = 157, which lands inside the payment run that
        // begins at 150, between PRECISE_INQUIRY (156) and SPACE_RECOMMEND_LIST (158). Moving
        // either chain by one would make two case labels equal.
        case BATCH_INQUIRY:
            intent = new Intent(context, BatchInquiryActivity.class);
            break;
            
        // 156 + 2 = 158. INQUIRY_OK, VAGUE_INQUIRY and SPACE_DISCOUNT_ACTIVITY follow as 159, 160
        // and 161.
        case SPACE_RECOMMEND_LIST:
        	intent = new Intent(context, SpaceRecommendListActivity.class); 
        	break;
        case INQUIRY_OK:
        	intent = new Intent(context, InquiryOkActivity.class); 
        	break;
        case VAGUE_INQUIRY:
        	intent = new Intent(context, VagueInquirActivity.class); 
        	break;
        case SPACE_DISCOUNT_ACTIVITY:
        	/******场地特惠列表**********/
        	intent = new Intent(context, SpaceDiscountListActivity.class); 
        	break;
        // Any other int falls through here and returns null, including negative numbers and gap
        // values such as 3, 19 or 100.
        default:
            break;
        }

        // The returned Intent carries only the component; no extras or flags are set here.
        return intent;
    }
}
