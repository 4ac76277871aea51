/*
 * Holds one task category's local id and name, and also works as a Comparator that orders
 * categories by name.
 */
package com.melvania.entities;

import java.util.Comparator;

/**
 * A category of general tasks, as kept in the task category table: the local _id and a name.
 * Serves as its own Comparator, ordering by name, ignoring case.
 */
public class TaskGeneralCategory implements Comparator<TaskGeneralCategory> {

	private int id;
	private String name;

	public TaskGeneralCategory() {

	}

	public TaskGeneralCategory(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int compare(TaskGeneralCategory c1, TaskGeneralCategory c2) {
		// Only the two names are compared, ignoring case, so "cardio" sorts before "Neuro" and
		// "Neuro" ties with "neuro". The fields of the instance doing the comparing play no part.
		return c1.getName().compareToIgnoreCase(c2.getName());
	}
}
