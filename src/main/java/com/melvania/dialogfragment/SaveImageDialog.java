/*
 * Shows a picture from a file path given in the arguments, with a note field and a patient name
 * box that suggests patients as the user types. On save, a background task writes a sampled,
 * upright copy of the picture to external storage. It then stores a row for it: a patient image
 * when a patient was preset or picked, else a user image for the signed-in user. The task reads
 * the dialog's selectedPatient and imageNoteString, which the click and suggestion handlers fill
 * in first. After a successful save it broadcasts an image update and starts a data push.
 */
package com.melvania.dialogfragment;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.melvania.adapters.SearchAdapter;
import com.melvania.controller.PatientCntrl;
import com.melvania.controller.PatientImagesCntrl;
import com.melvania.controller.UserImagesCntrl;
import com.melvania.entities.Patient;
import com.melvania.entities.PatientImages;
import com.melvania.entities.UserImages;
import com.melvania.interfaces.IListItem;
import com.melvania.interfaces.SaveImageCallback;
import com.melvania.pojo.ImagesPojo;
import com.melvania.sharedpreference.AppSharedUserPreferences;
import com.melvania.utility.Constant;
import com.melvania.utility.Helper;
import com.melvania.utility.ImageHelper;
import com.selterel.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class SaveImageDialog extends DialogFragment {
	/**
	 * Path of the picture, taken from the "imgURI" argument; the path part of its Uri is read as a
	 * file path for both decoding and EXIF.
	 */
	String fileUrl;
	private Context mContext;
	private AutoCompleteTextView patientNameET;
	Patient selectedPatient;
	private SearchAdapter searchAdapter;
	/**
	 * Zero, which is also what a missing "patient_id" argument yields, means no patient is preset.
	 */
	private long patientId;
	/**
	 * Note text copied from the field when Save is tapped; the saving task reads it only after the
	 * background write.
	 */
	String imageNoteString="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int style = DialogFragment.STYLE_NO_FRAME, theme = R.style.Theme_AppCompat_Light_DialogWhenLarge;
		
		setStyle(style, theme);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mContext = getActivity();
		
		//pan the window so the focused field stays visible
		getActivity().getWindow().setSoftInputMode(
		          WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		//getting patient id and file path from Arguments
		patientId=getArguments().getLong("patient_id");
		fileUrl=getArguments().getString("imgURI");
		
		View v = inflater.inflate(R.layout.fragment_dialog_show_img, null);
		final ImageView imageView = (ImageView) v.findViewById(R.id.imageThumb);
		final EditText notes = (EditText) v.findViewById(R.id.image_add_notes);
		Button btnSave = (Button) v.findViewById(R.id.image_save_button);
		patientNameET = (AutoCompleteTextView) v
				.findViewById(R.id.image_assign_to_patient);
		
		// With a preset patient, the name box starts filled with that patient's text, and the save
		// goes to that patient unless another suggestion is picked.
		if(patientId!=0)
		{
			selectedPatient = new PatientCntrl().getPatientById(mContext,
					patientId);
			
			patientNameET.setText(selectedPatient.toString());
		}
		
		notes.setVisibility(View.VISIBLE);
		btnSave.setVisibility(View.VISIBLE);
		patientNameET.setVisibility(View.VISIBLE);
		Bundle args=getArguments();
		
		// This decode is the one that gets saved; the preview below runs its own separate decode
		// of the same file.
		final Bitmap photo =getBitmapImage(Uri.parse(fileUrl));		
		// Display the image in an imageview
		previewCapturedImage(imageView, Uri.parse(fileUrl));

		initPatientSuggetions();
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The note is copied before the task starts, since onPostExecute reads this field
				// rather than the EditText.
				imageNoteString=notes.getText().toString();
				// The host activity must implement SaveImageCallback or this cast throws. The
				// dialog closes right away, and the task finishes on its own afterwards.
				new ImageSavingTask(photo,(SaveImageCallback) getActivity()).execute();
				getDialog().dismiss();
			}
		});
		getDialog().setTitle(null);
		
		return v;
	}

	void initPatientSuggetions() {
		List<IListItem> listItems = Helper.getSearchData(mContext, Helper.SEARCH_PATIENT);
		searchAdapter = new SearchAdapter(mContext, listItems);
		patientNameET.setAdapter(searchAdapter);
		// A threshold at or below zero is taken as one, so suggestions appear after the first
		// typed character.
		patientNameET.setThreshold(-1);
		patientNameET.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				IListItem item = searchAdapter.getItem(pos);
				// Every item from Helper.getSearchData(mContext, Helper.SEARCH_PATIENT) must be a
				// Patient, or this cast throws.
				selectedPatient = (Patient) item;
			}
		});
	}

	/**
	 * Displaying captured image in ImageView
	 */
	private void previewCapturedImage(ImageView imgPreview, Uri fileUri) {
		try {

			imgPreview.setVisibility(View.VISIBLE);

			// Sampling the image
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at a reduced size, then rotates by the EXIF angle so the preview stands
			// upright.
			options.inSampleSize = 6;
			Bitmap bitmap = null;
			bitmap = BitmapFactory.decodeFile(fileUri.getPath(), options);
			Matrix matrix = new Matrix();
			matrix.postRotate(getImageOrientation(fileUri.getPath()));
			Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);

			imgPreview.setImageBitmap(rotated);

		} catch (NullPointerException e) {
			// Reached when decodeFile returned null and getWidth() was called on it; the ImageView
			// then stays without an image.
			e.printStackTrace();
		}
	}

	/**
	 * Loads the sampled image, rotated upright, or null if it can't be decoded
	 */
	private Bitmap getBitmapImage(Uri fileUri) {

		Bitmap rotated = null;
		try {
			// Sampling the image
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Each side is divided by four: a 4000 x 3000 photo decodes to about 1000 x 750,
			// sixteen times fewer pixels.
			options.inSampleSize = 4;
			Bitmap bitmap = BitmapFactory.decodeFile(fileUri.getPath(), options);
			Matrix matrix = new Matrix();
			matrix.postRotate(getImageOrientation(fileUri.getPath()));
			// The matrix builds the rotated copy; for 90 degrees a 1000 x 750 bitmap becomes 750 x
			// 1000, with filtering on for a smoother result.
			rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);

		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return rotated;
	}
	
	/**
	 * Turns the EXIF orientation tag into an angle for Matrix.postRotate: ROTATE_90 gives 90,
	 * ROTATE_180 gives 180, ROTATE_270 gives 270. A missing tag reads as ORIENTATION_NORMAL, and
	 * any other value, mirrored ones included, or a file EXIF can't read, gives 0.
	 */
	public static int getImageOrientation(String imagePath){
	    int rotate = 0;
	    try {
	 
	        File imageFile = new File(imagePath);
	        ExifInterface exif = new ExifInterface(
	                imageFile.getAbsolutePath());
	        int orientation = exif.getAttributeInt(
	                ExifInterface.TAG_ORIENTATION,
	                ExifInterface.ORIENTATION_NORMAL);
	 
	        switch (orientation) {
	        case ExifInterface.ORIENTATION_ROTATE_270:
	            rotate = 270;
	            break;
	        case ExifInterface.ORIENTATION_ROTATE_180:
	            rotate = 180;
	            break;
	        case ExifInterface.ORIENTATION_ROTATE_90:
	            rotate = 90;
	            break;
	        }
	 
	    } catch (IOException e) {
	        e.printStackTrace();
	    } 
	    return rotate;
	}

	/**
	 * Writes the bitmap off the UI thread, then records it on the UI thread once the stored file
	 * name comes back.
	 */
	class ImageSavingTask extends AsyncTask<Void, Void, String> {

		Bitmap photo;
		SaveImageCallback listner;
		/**
		 * Taken when Save is tapped; the same value goes into the file name and into the stored
		 * row's created time, so the two match.
		 */
		private long createdTime;

		public ImageSavingTask(Bitmap photo, SaveImageCallback listner) {
			super();
			this.photo = photo;
			this.listner = listner;
			this.createdTime = System.currentTimeMillis();
		}

		@Override
		protected void onPreExecute() {
			Toast.makeText(mContext, "Saving image", Toast.LENGTH_LONG).show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Stays empty when no patient is chosen: patient id 12 with createdTime 5000 gives
			// "125000.png", no patient gives "5000.png".
			String patientServerId = "";
			if (selectedPatient != null) {
				patientServerId = String.valueOf(selectedPatient.getId());
			}
			// The file name is the chosen patient's id, if any, then this timestamp and ".png".
			String imageName = ImageHelper.saveImageToExternalStorage(mContext,
					photo, patientServerId + String.valueOf(createdTime)
							+ ".png");
			return imageName;
		}

		@Override
		protected void onPostExecute(String imageName) {
			ImagesPojo imagePojo = new ImagesPojo();
			imagePojo.setBitmap(photo);

			// A null or empty name from the storage helper means no row is written and no
			// broadcast or push follows.
			if (!TextUtils.isEmpty(imageName)) {
				if (selectedPatient != null) {
					// Patient images carry both the patient's local id and its server id; the
					// creator comes from the stored user preferences.
					PatientImages images = new PatientImages();

					images.setCreatedById(new AppSharedUserPreferences(mContext)
							.getUserId());
					images.setCreatedTime(createdTime);
					images.setImageName(imageName);
					// Sync flag 1, download status 1 and upload status 0 are set the same way in
					// both branches.
					images.setSyncFlag(1);
					images.setImageNote(imageNoteString);
					images.setDownloadStatus(1);
					images.setUploadStatus(0);
					images.setPatientLocalId(selectedPatient.getId());
					images.setPatientServerId(selectedPatient.getServerId());
					PatientImagesCntrl imagesCntrl = new PatientImagesCntrl();
					imagesCntrl.insert(mContext, images);
					
					imagePojo.setImage(images);
				} else {
					// Without a patient, the picture belongs to the signed-in user, who is
					// recorded as both owner and creator.
					UserImages userImages = new UserImages();
					userImages.setCreatedById(new AppSharedUserPreferences(
							mContext).getUserId());
					userImages.setUserId(new AppSharedUserPreferences(mContext)
							.getUserId());
					userImages.setCreatedTime(createdTime);
					userImages.setFileName(imageName);
					userImages.setSyncFlag(1);
					userImages.setNote(imageNoteString);

					userImages.setDownloadStatus(1);
					userImages.setUploadStatus(0);

					UserImagesCntrl userImagesCntrl = new UserImagesCntrl();
					Uri returnedId = userImagesCntrl
							.insert(mContext, userImages);
					// The new row id is read from the Uri the insert returns; parseId throws if
					// that Uri doesn't end in a numeric id.
					long imageDBId = ContentUris.parseId(returnedId);
					
					imagePojo.setImage(userImages);
				}
				// Runs for either kind of image, after its row is inserted.
				Helper.sendUIBroadCast(mContext,
						Constant.ACTION_WEB_PATIENT_IMAGES_UPDATE);
				Helper.pushData(mContext);
			}
			super.onPostExecute(imageName);
		}

	}
}
