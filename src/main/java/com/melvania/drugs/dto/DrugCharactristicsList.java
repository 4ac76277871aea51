/*
 * Groups DrugCharacteristics entries under one role, identified by a gid and a name.
 */
package com.melvania.drugs.dto;

import java.util.ArrayList;

public class DrugCharactristicsList {
	
	private long RoleGid;
	private String RoleName;
	/**
	 * Starts as an empty list, so the getter returns this same non-null list that callers can add
	 * to, until the setter replaces it.
	 */
	ArrayList<DrugCharacteristics> DrugCharacteristics = new ArrayList<DrugCharacteristics>(); 
	
	public String getRoleName() {
		return RoleName;
	}
	public void setRoleName(String roleName) {
		RoleName = roleName;
	}
	public ArrayList<DrugCharacteristics> getDrugCharacteristics() {
		return DrugCharacteristics;
	}
	public void setDrugCharacteristics(
			ArrayList<DrugCharacteristics> drugCharacteristics) {
		DrugCharacteristics = drugCharacteristics;
	}
	public long getRoleGid() {
		return RoleGid;
	}
	public void setRoleGid(long roleGid) {
		RoleGid = roleGid;
	}

}
