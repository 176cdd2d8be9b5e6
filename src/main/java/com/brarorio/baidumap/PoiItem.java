/*
 * Serializable point-of-interest record whose public string fields carry the JsonColumn mark;
 * latitude and longitude are kept as strings.
 */
package com.brarorio.baidumap;

import java.io.Serializable;

public class PoiItem implements Serializable {

    private static final long serialVersionUID = 123456L;

    // 标记属性名
    @JsonColumn
    public String name;

    @JsonColumn
    public String poiType;

    @JsonColumn
    public String address;

    @JsonColumn
    public String latitude;

    @JsonColumn
    public String longitude;

    @JsonColumn
    public String poiTypeName;

    // 编号
    @JsonColumn
    public String poiId;

    @JsonColumn
    public String telephone;

    // 计算距离
    private int distance;

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }
}
