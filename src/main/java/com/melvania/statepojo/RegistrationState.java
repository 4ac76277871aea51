/*
 * Stores screen state for a registration flow: whether the login view, the registration view and a
 * dialog are showing, the dialog's text, and a ProgressDialog. Values are kept only through plain
 * getters and setters, with no checks or derived state.
 */
package com.melvania.statepojo;

import android.app.ProgressDialog;

public class RegistrationState {

    boolean isLoginShowing;
    boolean isRegShowing;
    boolean isDialogShowing;
    String dialogString;
    /**
     * Holds a live ProgressDialog object rather than a flag, so every holder of this state object
     * reaches the same dialog instance.
     */
    private ProgressDialog pd;


    public boolean isLoginShowing() {
        return isLoginShowing;
    }

    public void setLoginShowing(boolean isLoginShowing) {
        this.isLoginShowing = isLoginShowing;
    }

    public boolean isRegShowing() {
        return isRegShowing;
    }

    public void setRegShowing(boolean isRegShowing) {
        this.isRegShowing = isRegShowing;
    }

    public boolean isDialogShowing() {
        return isDialogShowing;
    }

    public void setDialogShowing(boolean isDialogShowing) {
        this.isDialogShowing = isDialogShowing;
    }

    public String getDialogString() {
        return dialogString;
    }

    public void setDialogString(String dialogString) {
        this.dialogString = dialogString;
    }

    public ProgressDialog getPd() {
        return pd;
    }

    public void setPd(ProgressDialog pd) {
        this.pd = pd;
    }
}
