/*
 * Bean for one dosage-form concept: its own gid, the gid of its super concept, and its text value,
 * each read and written without checks.
 */
package com.melvania.drugs.dto;

public class DrugDosageForm {
	private long ConceptGid;
	private long SuperConcept;	
	private String ConceptValue;
	
	public long getConceptGid() {
		return ConceptGid;
	}
	public void setConceptGid(long conceptGid) {
		ConceptGid = conceptGid;
	}
	public long getSuperConcept() {
		return SuperConcept;
	}
	public void setSuperConcept(long superConcept) {
		SuperConcept = superConcept;
	}
	public String getConceptValue() {
		return ConceptValue;
	}
	public void setConceptValue(String conceptValue) {
		this.ConceptValue = conceptValue;
	}
}
