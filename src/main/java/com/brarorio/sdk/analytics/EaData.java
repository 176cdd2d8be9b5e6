/*
 * Plain holder for one record: strings, an EaAppi, an EaEnvi, two long values, an attribute map
 * and more strings, each with a getter and setter that assign or return the field without checks.
 */
package com.brarorio.sdk.analytics;

import java.util.Map;

public class EaData {
	private String sid;
	private String tid;
	private String uid;
	private EaAppi appi;
	private EaEnvi envi;
	/**
	 * Both long fields default to 0, unlike the object fields, which default to null.
	 */
	private long stm;
	private long etm;
	private Map<String,String> atts;
	private String et;
	private String ek;
	private String pg;
	private String fpg;
	
	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public EaAppi getAppi() {
		return appi;
	}

	public void setAppi(EaAppi appi) {
		this.appi = appi;
	}

	public EaEnvi getEnvi() {
		return envi;
	}

	public void setEnvi(EaEnvi envi) {
		this.envi = envi;
	}

	public long getStm() {
		return stm;
	}

	public void setStm(long stm) {
		this.stm = stm;
	}

	public long getEtm() {
		return etm;
	}

	public void setEtm(long etm) {
		this.etm = etm;
	}

	public Map<String,String> getAtts() {
		return atts;
	}

	/**
	 * Keeps the caller's map itself rather than a copy, so later changes to that map show up in
	 * this record.
	 */
	public void setAtts(Map<String,String> atts) {
		this.atts = atts;
	}

	public String getEt() {
		return et;
	}

	public void setEt(String et) {
		this.et = et;
	}

	public String getEk() {
		return ek;
	}

	public void setEk(String ek) {
		this.ek = ek;
	}

	public String getPg() {
		return pg;
	}

	public void setPg(String pg) {
		this.pg = pg;
	}
	public String getFpg() {
		return fpg;
	}

	public void setFpg(String fpg) {
		this.fpg = fpg;
	}
}
