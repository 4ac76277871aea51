/*
 * List item for one antibiotic entry. It stores an id, a name, an optional key and an asset URL,
 * and answers the IListItem queries with fixed values: type id 2 and the BestSuggestionFragment
 * class name.
 */
package com.melvania.entities;

import android.content.Context;
import android.content.Intent;

import com.melvania.interfaces.IListItem;

public class AntiBiotics implements IListItem {

	private int id;
	private String name,className,key;
	private String url;

	public AntiBiotics() {

	}

	public AntiBiotics(int id,String url, String name) {
		this.id = id;
		this.url = "file:///android_asset/antibiotics/" + url;
		this.name = name;
		this.className = "BestSuggestionFragment";
	}

	public AntiBiotics(int id,String url, String name, String key) {
		this.id = id;
		this.url = "file:///android_asset/antibiotics/" + url;
		this.name = name;
		this.key = key;
		this.className = "BestSuggestionFragment";
	}

	@Override
	public long getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = "file:///android_asset/antibiotics/" + url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getDisplayName() {
		return this.name;
	}

	@Override
	public int getTypeId() {
		return 2;
	}

	@Override
	public String getClassName() {
		return "com.selterel.fragment." + this.className;
	}

	@Override
	public String toString() {
		return this.name;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public Intent getIntent(Context context) {
		Intent i = new Intent();
		// The intent target is the context's package name plus "." and className, without the
		// com.selterel.fragment prefix that getClassName returns.
		i.setClassName(context.getPackageName(), context.getPackageName()+"." +  this.className);	
		return i;
	}	

}
