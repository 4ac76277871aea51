/*
 * Shows a patients, tasks and images tab bar and forwards each tap to the host activity through
 * PatientTabCallBack; apart from its views and that callback it holds no state.
 */
package com.melvania.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melvania.interfaces.PatientTabCallBack;
import com.selterel.R;

public class PatientListTabFragment extends Fragment {

    PatientTabCallBack tabClicked;
    LinearLayout patient;
    LinearLayout task;
    LinearLayout image;
    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        // With a null parent, the root layout's XML layout parameters are not applied when
        // inflating.
        View view= inflater.inflate(R.layout.pms_v_fragment_patient_tab, null);
        // The host activity must implement PatientTabCallBack, or this cast throws
        // ClassCastException.
        tabClicked=(PatientTabCallBack) getActivity();
        patient=(LinearLayout) view.findViewById(R.id.pt_patients_ll);
        task=(LinearLayout) view.findViewById(R.id.pt_tasks_ll);
        image=(LinearLayout) view.findViewById(R.id.pt_image_ll);

        patient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabClicked.patientTabClicked();
            }
        });
        task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabClicked.taskTabClicked();
            }
        });
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabClicked.imageTabClicked();
            }
        });
        return view;
    }
}
