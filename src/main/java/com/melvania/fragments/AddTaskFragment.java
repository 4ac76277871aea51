/*
 * An empty support-library Fragment that adds no views, state or behaviour.
 */
package com.melvania.fragments;

import android.support.v4.app.Fragment;

public class AddTaskFragment extends Fragment {

}
