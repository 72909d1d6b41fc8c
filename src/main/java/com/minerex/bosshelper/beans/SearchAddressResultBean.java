/*
 * Holds one address search hit; it is Serializable, so the result list and the chosen hit can
 * travel as Intent extras.
 */
package com.minerex.bosshelper.beans;

import java.io.Serializable;

/**
 * 地址搜索结果的一项（SearchAddressResultListActivity 的 "ResultList" 与返回的 "SearchResultAddressBean"）
 */
public class SearchAddressResultBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String address;

	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
}
