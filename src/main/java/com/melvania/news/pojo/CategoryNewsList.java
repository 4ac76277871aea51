/*
 * Holds one category's id, name and news items, read through getters only; nothing here sets them.
 */
package com.melvania.news.pojo;

import java.util.ArrayList;

/**
 * The news of one category, as News/getNews returns them.
 */
public class CategoryNewsList {

	private int categoryId;
	private String categoryName;
	private ArrayList<News> news;

	public int getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public ArrayList<News> getNews() {
		return news;
	}
}
