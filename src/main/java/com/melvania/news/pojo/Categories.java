/*
 * Holds a news category's id, which can be set, and its display name, which has no setter here.
 */
package com.melvania.news.pojo;

/**
 * One news category: its id and the name shown to the user.
 */
public class Categories {

	private String category;
	private String categoryName;

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCategoryName() {
		return categoryName;
	}
}
