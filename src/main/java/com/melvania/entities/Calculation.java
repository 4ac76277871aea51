/*
 * List item for one calculation screen, holding an id, a key, a display name, a target class name
 * and an asset reference. IListItem callers get type id 1, a class name prefixed with
 * com.selterel.fragment, and an intent built from the context's package. calComparator sorts items
 * by display name regardless of case.
 */
package com.melvania.entities;

import android.content.Context;
import android.content.Intent;

import com.melvania.interfaces.IListItem;

import java.util.Comparator;

public class Calculation implements IListItem {

	private int id;
	private String key, className, displayName, reference,originalReference;

	public Calculation() {

	}

	public Calculation(int id, String key, String displayName,
			String className, String reference) {
		this.id = id;
		this.key = key;
		this.displayName = displayName;
		this.className = className;
		// The reference is stored twice: once with the reference asset folder prefixed, for
		// getReference, and once as passed, for getOriginalReference. setReference later updates
		// only the prefixed copy, so the two can differ.
		this.reference = "file:///android_asset/reference/" + reference;
		this.originalReference = reference;
	}

	@Override
	public long getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public String getClassName() {
		return "com.selterel.fragment." + this.className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	@SuppressWarnings("static-access")
	@Override
	public Intent getIntent(Context context) {
		Intent i = new Intent();
		// A className starting with com.medical is used as a full class name. Any other name is
		// resolved under the fragment subpackage of the app package, e.g. package p and class X
		// give p.fragment.X.
		if(this.className.startsWith("com.medical")){
			i.setClassName(context.getPackageName(),
					this.className);

		}else{
			i.setClassName(context.getPackageName(),
					context.getPackageName() + "."	+ "fragment" + "."+ this.className);
		}
		return i;
	}

	@Override
	public int getTypeId() {		
		return 1;
	}

	public String getReference() {
		return this.reference;
	}

	public void setReference(String reference) {
		this.reference = "file:///android_asset/reference/" + reference;
	}

	public String getOriginalReference(){
		return this.originalReference;
	}
	
	public static Comparator<Calculation> calComparator = new Comparator<Calculation>() {
		public int compare(Calculation o1, Calculation o2) {
			String nameA = o1.getDisplayName().toUpperCase();
			String nameB = o2.getDisplayName().toUpperCase();
			return nameA.compareTo(nameB);
		}

	};

	@Override
	public String toString() {
		return this.displayName;
	}
}
