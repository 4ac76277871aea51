/*
 * Groups GeneralTaskChecks under one category id and name; checks are appended in call order and
 * read back in that order through getGeneralTaskCheckslist.
 */
package com.melvania.entities;

import java.util.ArrayList;

public class GeneralCategoryTaskListNew {

	private int categoryId;
	private String categoryName;
	private ArrayList<GeneralTaskChecks> generalTaskCheck = new ArrayList<GeneralTaskChecks>();
	
	
	public String getCategoryName() {

		return categoryName;
	}
	public void setCategoryName(String categoryName) {

		this.categoryName = categoryName;
	}
	
	public void addGeneralTaskChecks(GeneralTaskChecks taskgeneraltask){
		generalTaskCheck.add(taskgeneraltask);
	}
    /**
     * Returns the internal list itself, so a caller that adds or removes items changes this
     * category.
     */
    public  ArrayList<GeneralTaskChecks>  getGeneralTaskCheckslist(){
    	return generalTaskCheck;
    }
	public int getCategoryId() {

		return categoryId;
	}
	public void setCategoryId(int categoryID) {

		this.categoryId = categoryID;
	}
}
