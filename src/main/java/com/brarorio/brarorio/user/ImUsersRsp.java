/*
 * Wrapper holding the array of IM user records, parsed from and written to JSON.
 */
package com.brarorio.brarorio.user;

public class ImUsersRsp {

	private ImUserRsp[] imUsers;

	public ImUserRsp[] getImUsers() {
		return imUsers;
	}

	public void setImUsers(ImUserRsp[] imUsers) {
		this.imUsers = imUsers;
	}
}
