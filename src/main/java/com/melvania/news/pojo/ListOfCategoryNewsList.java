/*
 * Holds a list of CategoryNewsList entries; Gson fills its newsList field straight from the news
 * response JSON.
 */
package com.melvania.news.pojo;

import java.util.ArrayList;

public class ListOfCategoryNewsList {
	
	private ArrayList<CategoryNewsList> newsList;

	public ArrayList<CategoryNewsList> getNewsList() {
		return newsList;
	}

	public void setNewsList(ArrayList<CategoryNewsList> listOfCategoryNewsList) {
		this.newsList = listOfCategoryNewsList;
	}
	
	

}
