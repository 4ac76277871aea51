/*
 * Callbacks for checking or unchecking a task within a category, and for a named dialog being
 * shown or dismissed.
 */
package com.melvania.interfaces;

public interface AddNewTaskState {

    public static final boolean KEY_DIALOG_VISIBLE = true;
    public static final boolean KEY_DIALOG_INVISIBLE = false;

    void onChecked(int categoryId, int taskId);

    void onUnchecked(int categoryId, int taskId);

    void onDialogShow(String name);

    void onDialogDismis();
}
