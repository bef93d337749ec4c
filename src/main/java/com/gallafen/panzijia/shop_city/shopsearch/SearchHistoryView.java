/*
 * Maps one row of the afinal table search_history: searchId is the id column and searchTxt holds
 * the text of a past search, both reached only through plain getters and setters.
 */
package com.gallafen.panzijia.shop_city.shopsearch;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name="search_history")
public class SearchHistoryView {

	@Id(column="searchId")
	private int searchId;
	private String searchTxt;
	public int getSearchId() {
		return searchId;
	}
	public void setSearchId(int searchId) {
		this.searchId = searchId;
	}
	public String getSearchTxt() {
		return searchTxt;
	}
	public void setSearchTxt(String searchTxt) {
		this.searchTxt = searchTxt;
	}
	
	
	
}
