/*
 * Holds one child diagnosis name and its knowledge URL as plain get/set pairs with no validation;
 * both are null until set.
 */
package com.wellalix.pojo;

public class ChildDiagnoses {
	private String childDiagnosesName;
	private String childKnowledgeUrl;
	
	public void setChildDiagnosesName(String childDiagnosesName){
		this.childDiagnosesName = childDiagnosesName; 
	}
	public String getChildDiagnosesName(){
		return childDiagnosesName; 
	}
	public void setChildKnowledgeUrl(String childKnowledgeUrl){
		this.childKnowledgeUrl = childKnowledgeUrl; 
	}
	public String getChildKnowledgeUrl(){
		return childKnowledgeUrl; 
	}
	
	
}
