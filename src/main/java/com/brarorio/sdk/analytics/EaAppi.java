/*
 * Plain holder of fourteen string fields, each with a getter and setter that store and return the
 * value without checks; AnalyticsManager.setAppi hands an instance to DBOperator.
 */
package com.brarorio.sdk.analytics;

/**
 * Every field starts null and stays null until its setter is called, so readers of an unfilled
 * instance get null values.
 */
public class EaAppi {
	private String ct;
	private String appn;
	private String did;
	private String os;
	private String osv;
	private String dt;
	private String cid;
	private String mkt;
	private String appv;
	private String h5v;
	private String webv;
	private String rsln;
	private String mc;
	private String loc;

	public String getCt() {
		return ct;
	}
	/**
	 * Setters only assign, so an instance can be filled in any order and any setter may be
	 * skipped.
	 */
	public void setCt(String ct) {
		this.ct = ct;
	}
	public String getAppn() {
		return appn;
	}
	public void setAppn(String appn) {
		this.appn = appn;
	}
	public String getDid() {
		return did;
	}
	public void setDid(String did) {
		this.did = did;
	}
	public String getOs() {
		return os;
	}
	public void setOs(String os) {
		this.os = os;
	}
	public String getOsv() {
		return osv;
	}
	public void setOsv(String osv) {
		this.osv = osv;
	}
	public String getDt() {
		return dt;
	}
	public void setDt(String dt) {
		this.dt = dt;
	}
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getMkt() {
		return mkt;
	}
	public void setMkt(String mkt) {
		this.mkt = mkt;
	}
	public String getAppv() {
		return appv;
	}
	public void setAppv(String appv) {
		this.appv = appv;
	}
	public String getH5v() {
		return h5v;
	}
	public void setH5v(String h5v) {
		this.h5v = h5v;
	}
	public String getWebv() {
		return webv;
	}
	public void setWebv(String webv) {
		this.webv = webv;
	}
	public String getRsln() {
		return rsln;
	}
	public void setRsln(String rsln) {
		this.rsln = rsln;
	}
	public String getMc() {
		return mc;
	}
	public void setMc(String mc) {
		this.mc = mc;
	}
	public String getLoc() {
		return loc;
	}
	/**
	 * No equals, hashCode or toString is defined, so instances compare by identity.
	 */
	public void setLoc(String loc) {
		this.loc = loc;
	}
	
	
}
