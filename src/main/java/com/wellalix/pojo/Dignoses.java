/*
 * Holds one diagnosis as plain get/set pairs: its id, name, several URLs, a red-flag value, a
 * weightage and a list of ChildDiagnoses. Every field except that list is a String, and all fields
 * are null until set.
 */
package com.wellalix.pojo;

import java.util.ArrayList;

public class Dignoses {
	private String diagnosesName;
	private String diagnosesId; 
	private String knowledgeUrl;
	private String whyDiagnosesUrl;
	private String redFlag;
	private String childCategoriesUrl;
	/**
	 * The setter stores the passed list reference itself, so later changes to the caller's list
	 * show up through getChildDiagnoses.
	 */
	private ArrayList<ChildDiagnoses> childDiagnoses;
	/**
	 * Kept as a String, so any numeric use such as sorting by weightage needs parsing by the
	 * caller.
	 */
	private String weightage;
	public void setDiagnosesId(String diagnosisId){
		this.diagnosesId = diagnosisId;
	}
	public String getDiagnosesId(){
		return diagnosesId;
	}
	public void setDiagnosesName(String diagnosesName){
		this.diagnosesName = diagnosesName; 
	}
	public String getDiagnosesName(){
		return diagnosesName; 
	}
	public void setKnowledgeUrl(String knowledgeUrl){
		this.knowledgeUrl = knowledgeUrl; 
	}
	public String getKnowledgeUrl(){
		return knowledgeUrl; 
	}
	public void setWhyDiagnosesUrl(String whyDiagnosesUrl){
		this.whyDiagnosesUrl = whyDiagnosesUrl; 
	}
	public String getWhyDiagnosesUrl(){
		return whyDiagnosesUrl; 
	}
	public void setRedFlag(String redFlag){
		this.redFlag = redFlag; 
	}
	public String getRedFlag(){
		return redFlag; 
	}
	public void setChildCategoriesUrl(String childCategoriesUrl){
		this.childCategoriesUrl = childCategoriesUrl; 
	}
	public String getChildCategoriesUrl(){
		return childCategoriesUrl; 
	}
	public void setChildDiagnoses(ArrayList<ChildDiagnoses> childDiagnoses){
		this.childDiagnoses = childDiagnoses; 
	}
	public ArrayList<ChildDiagnoses> getChildDiagnoses(){
		return childDiagnoses; 
	}
	public void setWeightage(String weightage){
		this.weightage = weightage; 
	}
	public String getWeightage(){
		return weightage; 
	}
}
