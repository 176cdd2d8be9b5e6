/*
 * Gathers shared values in one place: string keys, such as the EXTRAS_KEY names and the action
 * names; int codes that tag where a screen was opened from or which action it performs; activity
 * request codes; build-target names; grid sizes; and a table of order background colors. Most int
 * groups start from a first value and are chained by small offsets, so the later numbers follow
 * from that first value.
 */
package com.brarorio.brarorio.common;

import com.brarorio.brarorio.R;

public class Constants {

    /**
     * BUILD_TARGET_RELEASE is the value DebugActivity compares MainApplication.getmBuildTarget()
     * against. All three are the values it passes to MainApplication.setmApiHost when a target is
     * picked.
     */
    public static final String BUILD_TARGET_DEBUG = "debug";
    public static final String BUILD_TARGET_GAMMA = "gamma";
    public static final String BUILD_TARGET_RELEASE = "release";

    // 是否是第一次安装运行
    public static final String NOT_FIRST_RUN = "first.run.not";

    // 是否安装了H5页面
    public static final String H5_MOVED = "h5_moved";

    // 手机商店检测版本的时候,从哪个页面调用的
    public static final int UPGRADE_FROM_START = 1;
    /**
     * UPGRADE_FROM_START is 1, so this is 2.
     */
    public static final int UPGRADE_FROM_WODE = UPGRADE_FROM_START + 1;

    // 城市手选
    public static final String CITY_NAME = "city.name";

    // LBS返回数据的KEY
    public static final String LBS_LATITUDE = "latitude";
    public static final String LBS_LONGITUDE = "longitude";
    public static final String LBS_TITLE = "title";
    public static final String LBS_CONTENT = "content";

    // 空间列表与空间地图相关
    public static final String EXTRAS_KEY_FILTER = "filter";
    //筛选与订单的关系
    public static final String EXTRAS_KEY_FILTER_NODE="filterNode";
    public static final String EXTRAS_KEY_FILTER_LBS_NAME = "filter_lbs_name";
    public static final String EXTRAS_KEY_ACTION = "action";
    public static final String EXTRAS_KEY_EDITED = "edited";
    public static final String EXTRAS_KEY_SORT = "sort";
    public static final String EXTRA_BACK_FROM_SPACE_NOCHNAGE = "backfromspacenochange";
    public static final String EXTRAS_KEY_URL = "url";
    public static final String EXTRAS_KEY_FROM = "from";
    public static final String EXTRAS_KEY_CITY_NAME = "city_name";
    public static final String EXTRAS_KEY_IM_IDS ="im_ids";
    public static final String ACTION_CHECK_VERSION_DOWN = "check.versin.done";
    public static final String ACTION_IM_UPDATE_DOWN = "im.update.done";
    public static final String APP_PRE_VERSION = "app.pre.version";
    public static final String H5_PRE_VERSION = "h5.pre.version";
    /**
     * ACTION_ADD, ACTION_EDIT and ACTION_BRARORIO are 1, 2 and 3.
     */
    public static final int ACTION_ADD = 1;
    public static final int ACTION_EDIT = ACTION_ADD + 1;
    public static final int ACTION_BRARORIO = ACTION_EDIT + 1;
    public static final String PLACE_ID = "place_id";
    public static final String PLACE_NAME = "place_name";
    
    public static final String PLACE_SPACE_RATEPLAN = "place_space_rateplan";
    public static final String  ORDERDETAIL = "orderdetail";
    public static final String  SALE_INFORMATION = "saleinformation";
    public static final String  COSTBREAKDOWN = "costbreakdown";
    public static final String  PAYMENT = "payment";
    
    /**
     * SCHEDULE_FROM_ORDER is 1 and SCHEDULE_FROM_TAB is 2.
     */
    public static final int  SCHEDULE_FROM_ORDER = 1;
    public static final int  SCHEDULE_FROM_TAB = SCHEDULE_FROM_ORDER + 1;
    
    public static final String EXTRAS_SEARCH_IN = "searchIn";
    public static final String EXTRAS_LEFT_SELECTED = "leftSelected";
    public static final String EXTRAS_MID_SELECTED = "midSelected";
    public static final String EXTRAS_LEAF_SELECTED = "leafSelected";
    public static final String EXTRAS_SEARCH_WORDS = "searchWords";
    public static final String EXTRAS_KEY_INQUIRYID = "inquiryId";

    public static final int REQUEST_CODE_CITY_PICKER = 100;
    /**
     * Same value, 100, as REQUEST_CODE_CITY_PICKER, so the two codes are equal wherever they are
     * compared. FROMASKPRICESPACEDETAIL below is also 100, in a different group.
     */
    public static final int REQUEST_CODE_SPACE_MANAGE = REQUEST_CODE_CITY_PICKER;
    // we43-用户信息
    public static final int REQUEST_CODE_NICKNAME_EDIT =REQUEST_CODE_CITY_PICKER + 1;
    /**
     * Nickname edit is 101 and biography edit is 102, chained from the city picker's 100.
     */
    public static final int REQUEST_CODE_BIOGRAPHY_EDIT =REQUEST_CODE_NICKNAME_EDIT+ 1;

    public static final String EXTRAS_UPGRADE_INFO = "upgrade_info";

    
    public static final int GRID_WIDTH = 90;
    public static final int GRID_HEIGHT = 100;
    
    /**
     * Seven color resource ids, so valid indexes run from 0 to 6.
     */
    public static int[] ORDER_BG = {R.color.order_bg_0,R.color.order_bg_1,R.color.order_bg_2,R.color.order_bg_3,
        R.color.order_bg_4,R.color.order_bg_5,R.color.order_bg_6};

    public static final String DOWNLOAD_ID = "download.id";
    public static final String EXTRAS_EVENT_DATE="eventDate";
	
    /* from */
    public static final int FROM_DEFAULT = 0;
    /**
     * FROM_DEFAULT + 3 gives 3, followed by FROM_TAG_WODE at 4, FROM_IM at 5 and FROM_SEND_DICUSS
     * at 6. FROM_FLEXPAY (7) and FROM_PAY (8) below are literals that continue the same numbers.
     */
    public static final int FROM_TAG_MESSAGE = FROM_DEFAULT + 3;
    public static final int FROM_TAG_WODE = FROM_TAG_MESSAGE + 1;
    public static final int FROM_IM = FROM_TAG_WODE + 1;
    public static final int FROM_SEND_DICUSS = FROM_IM + 1;

    public static final String EXTRAS_KEY_SPACEID = "spaceId";
    public static final String EXTRAS_KEY_SPACENAME = "spaceName";
    public static final String EXTRAS_KEY_PLACEID = "placeId";
    public static final String EXTRAS_KEY_PLACENAME = "placeName";
    public static final String EXTRAS_KEY_ORDERID="orderId";
    public static final String FILTERS_UPDATE_DATE = "filters_upgrade_date";
    public static final String COMMON_SHARED = "sys_utils";
    
    public static final String UPGRADE_CANCEL_DATE = "upgrade.cancel";
    
    /** 来自待支付订单*/
    public static final int FROM_PAY =8;
    
    /** 流式支付界面*/
    public static final int FROM_FLEXPAY =7;
    
    
    /** 订单日期 从哪个界面进入 */
    public static final String EXTRAS_KEY_ORDERDATE ="orderDate";
    /** 从h5 跳登陆页面  */
    public static final int LOGIN_FROM_H5 =55;
    /**从询价单进入支付订单成功 */
    public static final String PAYORDER_FROMASKPRICEDETAIL = "FROMASKPRICEDETAIL";
    /**从询价单进入支付订单成功 */
    public static final int PAYORDE_FROMASKPRICE = 10;
    /**从询价单价格详情 */
    public static final int FROMASKPRICESPACEDETAIL = 100;
    /**MSG_ADAPTER_DOWN*/
    public static final int MSG_ADAPTER_DOWN =1;
    
    
    /**
     * 支付订单成功Bean
     */
    public static final String PAYSUCCESSBEAN = "paysuccessbean";
}
