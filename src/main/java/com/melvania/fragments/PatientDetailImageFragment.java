/*
 * Shows a patient's images in a list, lets the user ask for a new picture, and opens a tapped
 * image in a dialog. The list always comes from the host activity's getImages.
 * PatientListActivity.isTabView decides which of two activity types the host is cast to, and each
 * load wraps the list in a new ImagesAdapter. getImages receives 0 when the list is built on
 * create or resume, and 1 when an images-update broadcast arrives while the fragment is started.
 * onItemClick looks up the tapped row in the imageList that populateList last stored.
 */
package com.melvania.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.melvania.adapters.ImagesAdapter;
import com.melvania.dialogfragment.ShowImageDialog;
import com.melvania.interfaces.Image;
import com.melvania.interfaces.TakePictureListener;
import com.melvania.pojo.ImagesPojo;
import com.melvania.utility.Constant;
import com.melvania.webservice.util.FetchImage;
import com.selterel.PatientDetailActivityNew;
import com.selterel.PatientDetailActivityTabView;
import com.selterel.PatientListActivity;
import com.selterel.R;

import java.util.ArrayList;

/**
 * A fragment class which displays the patient's images
 *
 */
public class PatientDetailImageFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private static final String TAG = PatientDetailImageFragment.class.getSimpleName();

    /**
     * Fetch Images Class Reference
     */
    private FetchImage fetchImage;

    /**
     * Context Reference
     */
    Context mContext;

    /**
     * ArrayList Reference
     */
    ArrayList<ImagesPojo> imageList;

    /**
     * Button Reference
     */
    Button mBtnTakepicture;
    /**
     * ListView Reference
     */
    ListView mListView;

    TakePictureListener pictureListener;

    /**
     * Patient ID
     */
    private long mPatientId;

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageList = new ArrayList<ImagesPojo>();
        mContext = getActivity();
        // The cast throws ClassCastException unless the host activity implements
        // TakePictureListener; the take-picture button forwards its clicks to it.
        pictureListener = (TakePictureListener) getActivity();
        Bundle mBundleData = getArguments();
        fetchImage = new FetchImage();
        if (mBundleData != null) {
            // Without arguments the id keeps its default of 0.
            mPatientId = mBundleData.getLong("patient_id");
        }
        View view = inflater.inflate(R.layout.pms_fragment_images, null);
        mBtnTakepicture = (Button) view.findViewById(R.id.take_picture);

        mListView = (ListView) view.findViewById(R.id.images_list_lv);

        mBtnTakepicture.setOnClickListener(this);

        populateList(0);

        mListView.setOnItemClickListener(this);

        return view;
    }

    /**
     * Fetch images from the hosting activity and populate the listview
     */
    void populateList(int reload) {
        // The static flag must match the real host activity, otherwise the cast throws
        // ClassCastException.
        if (PatientListActivity.isTabView) {
            imageList = ((PatientDetailActivityTabView) getActivity()).getImages(reload);
        } else {
            imageList = ((PatientDetailActivityNew) getActivity()).getImages(reload);
        }
        // Each call sets a new adapter instead of updating the old one, so the list view always
        // shows the list just returned.
        ImagesAdapter adapter = new ImagesAdapter(imageList, mContext, fetchImage);
        mListView.setAdapter(adapter);

    }

    /**
     * It only receives updates between onStart and onStop, so an update sent while the fragment is
     * stopped is not seen until onResume reloads with 0.
     */
    public class UpdateUiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive action:" + intent.getAction());
            if (Constant.ACTION_WEB_PATIENT_IMAGES_UPDATE.equals(intent.getAction())) {
                populateList(1);
            }
        }
    }

    /**
     * One instance lives as long as the fragment, so the object registered in onStart is the same
     * one unregistered in onStop; unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    UpdateUiReceiver mUiReceiverTask = new UpdateUiReceiver();

    // ---Life cycle methods---

    @Override
    public void onStart() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.ACTION_WEB_PATIENT_IMAGES_UPDATE);
        getActivity().registerReceiver(mUiReceiverTask, filter);
        super.onStart();
    }

    @Override
    public void onStop() {
        getActivity().unregisterReceiver(mUiReceiverTask);
        super.onStop();
    }

    @Override
    public void onResume() {
        populateList(0);
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.take_picture:
                pictureListener.onTakePicture();
                break;

            default:
                break;
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // position indexes the imageList stored by the last populateList call, which is the list
        // behind the current adapter.
        Image images = imageList.get(position).getImage();
        FragmentManager mFm = getFragmentManager();
        ShowImageDialog dialog = new ShowImageDialog();
        Bundle bundle = new Bundle();
        bundle.putString("imgName", images.getFileName());
        bundle.putLong("imgID", images.getId());
        dialog.setArguments(bundle);
        // The image's file name and id travel under the keys imgName and imgID, and the tag names
        // the dialog in the fragment manager.
        dialog.show(mFm, "showImag");
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

    }

}
