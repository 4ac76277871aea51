/*
 * Declares a DialogFragment subclass with no views or behaviour of its own.
 */
package com.melvania.dialogfragment;

import android.support.v4.app.DialogFragment;

public class EditDialog extends DialogFragment {

}
