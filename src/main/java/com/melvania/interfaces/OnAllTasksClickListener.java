package com.melvania.interfaces;

/**
 * This interface provide a method to tell about click on all tasks
 * 
 * 
 */

public interface OnAllTasksClickListener {

    /**
     * Has no parameters; implementers act on state they already hold.
     */
    public void onAllTasksClicked();
}
