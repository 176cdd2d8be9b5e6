/*
 * Holds a list of OfflineInquiry entries behind a plain getter and setter; it stays null until
 * set.
 */
package com.brarorio.brarorio.order;

import java.util.ArrayList;

/**
 * 离线询价列表
 */
public class OfflineInquiries {

	private ArrayList<OfflineInquiry> inquiries;

	public ArrayList<OfflineInquiry> getInquiries() {
		return inquiries;
	}

	public void setInquiries(ArrayList<OfflineInquiry> inquiries) {
		this.inquiries = inquiries;
	}
}
