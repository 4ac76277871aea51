/*
 * Wraps a list of categories in one object; the same shape serves for the categories fetched and
 * for those sent back.
 */
package com.melvania.news.pojo;

import java.util.ArrayList;

/**
 * The categories of News/getNewsCategories, and the chosen ones that News/getNews is sent.
 */
public class CategoriesList {

	private ArrayList<Categories> categories;

	public ArrayList<Categories> getCategories() {
		return categories;
	}

	public void setCategories(ArrayList<Categories> categories) {
		this.categories = categories;
	}
}
