// Stand-in for the Baidu map SDK's BaiduMapNavigation. Navigation is done by another program: the
// Baidu map app (or, on the web, Baidu's direction page in a browser). This hands the request over
// through an ACTION_VIEW intent; when the Baidu map app is not installed, openBaiduMapNavi throws,
// which is how the SDK tells its caller to fall back to openWebBaiduMapNavi.
package com.baidu.mapapi.navi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;

public class BaiduMapNavigation {

    private static final String BAIDU_MAP_PACKAGE = "com.baidu.BaiduMap";

    private BaiduMapNavigation() {
    }

    public static void openBaiduMapNavi(NaviPara para, Context context) {
        checkPara(para, context);
        try {
            context.getPackageManager().getPackageInfo(BAIDU_MAP_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("BaiduMap app is not installed");
        }
        Uri uri = directionUri(new Uri.Builder().scheme("baidumap").authority("map").path("direction"), para, context);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(BAIDU_MAP_PACKAGE);
        start(context, intent);
    }

    public static void openWebBaiduMapNavi(NaviPara para, Context context) {
        checkPara(para, context);
        Uri uri = directionUri(new Uri.Builder().scheme("http").authority("api.map.baidu.com").path("direction"),
                para, context).buildUpon().appendQueryParameter("output", "html").build();
        start(context, new Intent(Intent.ACTION_VIEW, uri));
    }

    private static void checkPara(NaviPara para, Context context) {
        if (para == null || context == null) {
            throw new IllegalArgumentException("para or context can not be null");
        }
        if (para.startPoint == null || para.endPoint == null) {
            throw new IllegalArgumentException("start point or end point can not be null");
        }
    }

    private static Uri directionUri(Uri.Builder builder, NaviPara para, Context context) {
        return builder
                .appendQueryParameter("origin", place(para.startPoint, para.startName))
                .appendQueryParameter("destination", place(para.endPoint, para.endName))
                .appendQueryParameter("mode", "driving")
                .appendQueryParameter("coord_type", "bd09ll")
                .appendQueryParameter("src", context.getPackageName())
                .build();
    }

    private static String place(LatLng point, String name) {
        String latlng = "latlng:" + point.latitude + "," + point.longitude;
        return name == null ? latlng : latlng + "|name:" + name;
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
