/*
 * Holds one drug row as a plain bean: id, gid, name, three Super ids, names for Super1 and Super2,
 * and an int favourites value. It has only getters and setters with no checks, so each field stays
 * 0 or null until set.
 */
package com.melvania.drugs.dto;

public class Drug {

	/**
	 * SET_FAVOURITES and RESET_FAVOURITES are two distinct int codes written as octal literals;
	 * this class never reads them, and Favourites keeps whatever int a caller passes.
	 */
	public static final int SET_FAVOURITES = 0001;
	public static final int RESET_FAVOURITES = 0002;
	
	long Id;
	long Gid;
	String Name;
	long Super1;
	long Super2;
	String Super1DrugName;
	String Super2DrugName;
	long Super3;
	int Favourites;
	
	public long getId() {
		return Id;
	}
	public void setId(long id) {
		Id = id;
	}
	public long getGid() {
		return Gid;
	}
	public void setGid(long gid) {
		Gid = gid;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public long getSuper1() {
		return Super1;
	}
	public void setSuper1(long super1) {
		Super1 = super1;
	}
	public long getSuper2() {
		return Super2;
	}
	public void setSuper2(long super2) {
		Super2 = super2;
	}
	public long getSuper3() {
		return Super3;
	}
	public void setSuper3(long super3) {
		Super3 = super3;
	}
	public String getSuper1DrugName() {
		return Super1DrugName;
	}
	public void setSuper1DrugName(String super1DrugName) {
		Super1DrugName = super1DrugName;
	}
	public String getSuper2DrugName() {
		return Super2DrugName;
	}
	public void setSuper2DrugName(String super2DrugName) {
		Super2DrugName = super2DrugName;
	}
	public int getFavourites() {
		return Favourites;
	}
	public void setFavourites(int favourites) {
		Favourites = favourites;
	}
}
