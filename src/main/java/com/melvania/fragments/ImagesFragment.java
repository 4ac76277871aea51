/*
 * Shows a list of images that the hosting activity supplies, and reacts to taps, a button and a
 * broadcast. onCreateView casts the activity to TakePictureListener and SaveImageCallback, then
 * fills the list through populateList(0). A tap on an item opens ShowImageDialog with that image's
 * name, id and type. The button hands picture taking to the activity. Between onStart and onStop
 * an UpdateUiReceiver is registered for ACTION_WEB_PATIENT_IMAGES_UPDATE, and each such broadcast
 * refills the list with populateList(1).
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
import com.melvania.interfaces.SaveImageCallback;
import com.melvania.interfaces.TakePictureListener;
import com.melvania.pojo.ImagesPojo;
import com.melvania.utility.Constant;
import com.melvania.webservice.util.FetchImage;
import com.selterel.R;

import java.util.ArrayList;

public class ImagesFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	Button mBtnTakepicture;
	ListView mListView;
	TakePictureListener pictureListener;
	SaveImageCallback getImagesListener;
	ArrayList<ImagesPojo> imageList;
	FetchImage fetchImage;
	UpdateUiReceiver mUiReceiverTask = new UpdateUiReceiver();
	Context mContext;

	private static final String TAG = ImagesFragment.class.getSimpleName();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Both casts throw ClassCastException unless the hosting activity implements both
		// interfaces, and the fragment depends on it for its image data and for taking pictures.
		pictureListener = (TakePictureListener) getActivity();
		getImagesListener = (SaveImageCallback) getActivity();
		mContext = getActivity();
		fetchImage = new FetchImage();

		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.pms_fragment_images, null);
		mBtnTakepicture = (Button) view.findViewById(R.id.take_picture);
		mListView = (ListView) view.findViewById(R.id.images_list_lv);
		mBtnTakepicture.setOnClickListener(this);
		// The first fill passes 0, while the broadcast receiver passes 1 to getImages.
		populateList(0);

		mListView.setOnItemClickListener(this);
		setRetainInstance(true);
		return view;
	}

	/**
	 * Replaces imageList and builds a new adapter over it on every call, so the adapter and the
	 * list that onItemClick indexes always stay in step.
	 */
	void populateList(int reload) {
		imageList = getImagesListener.getImages(reload);
		ImagesAdapter adapter = new ImagesAdapter(imageList, mContext,
				fetchImage);
		mListView.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onresume called");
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position maps straight into imageList because the adapter was built over that same
		// list.
		Image images = imageList.get(position).getImage();
		FragmentManager mFm = getFragmentManager();
		ShowImageDialog dialog = new ShowImageDialog();
		Bundle bundle = new Bundle();
		// The dialog receives these three values through its arguments under the keys "imgName",
		// "imgID" and "imgType".
		bundle.putString("imgName", images.getFileName());
		bundle.putLong("imgID", images.getId());
		bundle.putInt("imgType", images.getTypeId());
		dialog.setArguments(bundle);
		dialog.show(mFm, "showImag");
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {

			}
		});

	}

	public class UpdateUiReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "onReceive action:" + intent.getAction());
			// Any other action is ignored, and a matching one reloads the list with the reload
			// flag set to 1.
			if (Constant.ACTION_WEB_PATIENT_IMAGES_UPDATE.equals(intent.getAction())) {
				populateList(1);
			}
		}

	}

	@Override
	public void onStart() {
		Log.d(TAG, "on start");

		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.ACTION_WEB_PATIENT_IMAGES_UPDATE);
		// Registering here and unregistering in onStop keeps the calls paired, which matters
		// because unregistering a receiver that is not registered throws IllegalArgumentException.
		getActivity().registerReceiver(mUiReceiverTask, filter);
		super.onStart();
	}

	@Override
	public void onStop() {
		getActivity().unregisterReceiver(mUiReceiverTask);
		super.onStop();
	}

}
