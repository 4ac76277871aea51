/*
 * Bean for one role/concept pair: a role gid, a role text and a concept text, which
 * DrugCharactristicsList groups by role.
 */
package com.melvania.drugs.dto;

public class DrugCharacteristics {

	private String RoleValue;
	private String ConceptValue;
	private long RoleGid;
	
	public String getRoleValue() {
		return RoleValue;
	}
	public void setRoleValue(String roleValue) {
		RoleValue = roleValue;
	}
	public String getConceptValue() {
		return ConceptValue;
	}
	public void setConceptValue(String conceptValue) {
		ConceptValue = conceptValue;
	}
	public long getRoleGid() {
		return RoleGid;
	}
	public void setRoleGid(long roleGid) {
		RoleGid = roleGid;
	}
}
