/*
 * Holds a task note with a category id, an int id and a favourite flag, and serves as its own
 * Comparator that orders entries by note text ignoring case. compare reads only its two arguments,
 * so any instance can be passed as the comparator.
 */
package com.melvania.entities;

import java.util.Comparator;

public class TaskGeneral implements Comparator<TaskGeneral> {

    /**
     * Values meant for Favourite; setFavourite does not check them and stores any int.
     */
    public static final int FAVOURITE_CHECK = 1;
    public static final int FAVOURITE_UNCHECK = 0;
    private String note;

    private int task_category_id;
    private int Id;
    private int Favourite;

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public TaskGeneral() {

    }

    public TaskGeneral(String note, int task_category_id) {
        super();
        this.note = note;
        this.task_category_id = task_category_id;
    }

    public TaskGeneral(String note, int task_category_id, int Id) {
        super();
        this.note = note;
        this.task_category_id = task_category_id;
        this.Id = Id;
    }

    public int getTask_category_id() {
        return task_category_id;
    }

    public void setTask_category_id(int task_category_id) {
        this.task_category_id = task_category_id;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getFavourite() {
        return Favourite;
    }

    public void setFavourite(int favourite) {
        Favourite = favourite;
    }

    /**
     * Method for compare two objects of task general by note, ignoring case
     *
     * @param t1 first task general
     * @param t2 second task general
     */
    @Override
    public int compare(TaskGeneral t1, TaskGeneral t2) {
        // Comparison ignores case, so "apple" sorts before "Banana". A null note on either side
        // throws NullPointerException.
        return t1.getNote().compareToIgnoreCase(t2.getNote());
    }

}
