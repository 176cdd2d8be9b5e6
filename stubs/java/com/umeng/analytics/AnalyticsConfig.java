// Stand-in for Umeng's analytics SDK AnalyticsConfig: a no-op; nothing is kept or sent.
package com.umeng.analytics;

public class AnalyticsConfig {

    private AnalyticsConfig() {
    }

    public static void setChannel(String channel) {
    }
}
