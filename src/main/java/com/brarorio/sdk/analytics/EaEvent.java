/*
 * Holds one analytics event record: seven string fields, two long fields stm and etm, and a map of
 * string attributes named atts, all stored as given.
 */
package com.brarorio.sdk.analytics;

import java.util.Map;

public class EaEvent {
	private String ek;
	private String et;
	/**
	 * Primitive longs, so unset values read as 0.
	 */
	private long stm;
	private long etm;
	private String pg;
	private String fpg;
	private String sid;
	private String tid;
	private String uid;
	/**
	 * The setter keeps the caller's map itself, so later changes to that map show through getAtts.
	 */
	private Map<String, String> atts;

	public String getEk() {
		return ek;
	}

	public void setEk(String ek) {
		this.ek = ek;
	}

	public String getEt() {
		return et;
	}

	public void setEt(String et) {
		this.et = et;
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

	public Map<String, String> getAtts() {
		return atts;
	}

	public void setAtts(Map<String, String> atts) {
		this.atts = atts;
	}
}
