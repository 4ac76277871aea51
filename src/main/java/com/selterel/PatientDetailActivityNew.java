/*
 * Hosts a patient's detail screen as three fragment slots (header, middle, footer) that all
 * receive the launching intent's extras, and swaps the middle slot when footer icons are tapped.
 * Footer and action-button callbacks arrive through the listener interfaces the activity
 * implements; admit, discharge and delete update local records through the controllers and then
 * push data. The activity also starts the camera, keeps the output URI across recreation, and
 * caches the patient's images in a list filled by a background task and appended to when an image
 * is saved.
 */
package com.selterel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvania.controller.DetailCntrl;
import com.melvania.controller.DiagnosisCntrl;
import com.melvania.controller.PatientAdmissionDischCntrl;
import com.melvania.controller.PatientCntrl;
import com.melvania.controller.PatientImagesCntrl;
import com.melvania.controller.TaskCntrl;
import com.melvania.controller.UserImagesCntrl;
import com.melvania.dialogfragment.SaveImageDialog;
import com.melvania.entities.Patient;
import com.melvania.entities.PatientAdmissionDisch;
import com.melvania.fragments.CurrentTaskDetailFragment;
import com.melvania.fragments.PatientDetailFooterFragment;
import com.melvania.fragments.PatientDetailHeader;
import com.melvania.fragments.PatientDetailHistoryFragment;
import com.melvania.fragments.PatientDetailImageFragment;
import com.melvania.fragments.PatientDetailTaskFragment;
import com.melvania.fragments.PatientMedicationFragment;
import com.melvania.fragments.PatientNoteFragmnet;
import com.melvania.interfaces.ButtonClickListener;
import com.melvania.interfaces.FooterListener;
import com.melvania.interfaces.Image;
import com.melvania.interfaces.SaveImageCallback;
import com.melvania.interfaces.TakePictureListener;
import com.melvania.pojo.ImagesPojo;
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.sharedpreference.AppSharedUserPreferences;
import com.melvania.utility.AppPreferences;
import com.melvania.utility.CocoaApplication;
import com.melvania.utility.Helper;
import com.melvania.utility.ImageHelper;
import com.melvania.utility.PollingUtility;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

/**
 * The fragments call back into this activity through the implemented interfaces, so the activity
 * owns the shared state: the patient id, the bundle, the middle frame and the image list.
 */
public class PatientDetailActivityNew extends ActionBarActivity implements FooterListener, OnClickListener, ButtonClickListener, TakePictureListener, SaveImageCallback {

	private static final String TAG = "PatientDetailActivityNew";

	/**
	 * title text of the custom titlebar
	 */
	private TextView Title;

	/**
	 * frame to hold the patient detail footer fragment
	 */
	private FrameLayout mFrameFooter;

	/**
	 * Back area of the custom title bar; a tap runs onBackPressed through onClick.
	 */
	private LinearLayout mLLClick;

	/**
	 * patient id to fetch patient details
	 */
	private long mPatientId;

	/**
	 * task id if this activity was called from current task
	 */
	private long mTaskId;

	/**
	 * Bundle data
	 */
	private Bundle mBundleData;

	/**
	 * to inflate views / get resources at runtime
	 */
	private Context mContext;

	/**
	 * to attch patient headers based on various actions
	 */
	private FragmentManager mFragmentManager;

	/**
	 * custom titlebar
	 */
	private ActionBar mActionBar;

	/**
	 * Read in setTitlebar to decide whether the edit button stays visible.
	 */
	private AppSharedUserPreferences mUser;

	/**
	 * frames to hold the patient detail header and middle fragments
	 */
	private FrameLayout mFrameHeader;
	/**
	 * Only the middle slot changes after start-up; the footer handlers and addFragment replace
	 * whatever fragment it holds.
	 */
	private FrameLayout mFrameMiddle;

	/** Image View **/
	private ArrayList<ImagesPojo> imageList;

	/**
	 * The order matters: the title bar must exist before setTitle can be used, and mBundleData,
	 * mPatientId and mTaskId must be read before init passes them to the fragments.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The resource flag lets some device configurations lock the screen to portrait while
		// others rotate freely.
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.pms_a_patient_deatail_new);

		mContext = this;
		mUser = new AppSharedUserPreferences(mContext);

		/**
		 * initialize the layouts views
		 */
		mFrameHeader = (FrameLayout) findViewById(R.id.pms_a_pdn_fram_patientHeader);

		mFrameMiddle = (FrameLayout) findViewById(R.id.pms_a_pdn_fram_patientMiddle);

		mFrameFooter = (FrameLayout) findViewById(R.id.pms_a_pdn_fram_patientFooter);

		mFragmentManager = getSupportFragmentManager();
		mActionBar = getSupportActionBar();
		setTitlebar();

		// initialize bundle data
		mBundleData = getIntent().getExtras();

		// Without extras, mPatientId and mTaskId stay 0, and the fragments receive a null bundle.
		if (mBundleData != null) {
			mPatientId = mBundleData.getLong("patient_id");
			if (mBundleData.containsKey("task_id")) {
				mTaskId = mBundleData.getLong("task_id");
			}

		}

		/**
		 * Screen orientation changes like screen rotation will destroy the activity completely but the fragments attached will not be lost so on
		 * creation use these fragments rather than creating a new fragment
		 **/
		if (savedInstanceState == null) {

			init();

		}
		// This runs on every creation, including after rotation, so the image cache is rebuilt for
		// each new activity instance.
		new DataLoaderTask().execute();

	}

	/**
	 * The middle fragment is chosen from mTaskId. A value of 0, which is also the result when no
	 * "task_id" extra is present, shows the history view; any other value shows the current task
	 * detail.
	 */
	private void init() {
		/**
		 * header is always static
		 */
		PatientDetailHeader patientDetailHeader = new PatientDetailHeader();
		patientDetailHeader.setArguments(mBundleData);
		mFragmentManager.beginTransaction().replace(mFrameHeader.getId(), patientDetailHeader).commit();

		/**
		 * middle has either history fragment or task detail if navigated from current task
		 */
		if (mTaskId == 0) {
			/**
			 * task id = 0 means this activity was navigated from history view
			 */
			PatientDetailHistoryFragment detailFragment = new PatientDetailHistoryFragment();
			detailFragment.setArguments(mBundleData);
			mFragmentManager.beginTransaction().replace(mFrameMiddle.getId(), detailFragment).commit();
		} else {
			/**
			 * task id is set means this activity was navigated from current task
			 */

			CurrentTaskDetailFragment detailFragment = new CurrentTaskDetailFragment();
			detailFragment.setArguments(mBundleData);
			mFragmentManager.beginTransaction().replace(mFrameMiddle.getId(), detailFragment).commit();
		}

		/**
		 * footers are static and are same is supplied to both the views
		 */

		PatientDetailFooterFragment patientDeatailFooter = new PatientDetailFooterFragment();
		patientDeatailFooter.setArguments(mBundleData);
		mFragmentManager.beginTransaction().replace(mFrameFooter.getId(), patientDeatailFooter).commit();

	}

	/**
	 * footerType 0 to 4 selects details, current tasks, notes, medications or images; any other
	 * value does nothing. Each case pops the back stack, replaces the middle slot with a new
	 * fragment built from mBundleData, and sets the title.
	 */
	@Override
	public void onFooterClick(View v, int footerType, long patientId) {
		switch (footerType) {

		/**
		 * 
		 * Detail
		 * 
		 * Call back for Detail icon which loads PatientDetailHistoryFragment
		 * 
		 */
		case 0:
			// popBackStack removes the latest back-stack entry, which comes from addFragment, so a
			// fragment pushed there does not remain reachable with Back after the switch.
			mFragmentManager.popBackStack();

			PatientDetailHistoryFragment detailFragment = new PatientDetailHistoryFragment();
			detailFragment.setArguments(mBundleData);
			mFragmentManager.beginTransaction().replace(mFrameMiddle.getId(), detailFragment).commit();
			setTitle("Details");
			break;

		/**
		 * 
		 * Current task
		 * 
		 * Call back for Current task icon which loads PatientDetailTaskFragment
		 * 
		 */
		case 1:

			mFragmentManager.popBackStack();

			PatientDetailTaskFragment taskFragment = new PatientDetailTaskFragment();
			taskFragment.setArguments(mBundleData);
			mFragmentManager.beginTransaction().replace(mFrameMiddle.getId(), taskFragment).commit();
			setTitle("Current Tasks");
			break;

		/**
		 * 
		 * Notes
		 * 
		 * Call back for Notes icon which loads PatientNoteFragmnet
		 * 
		 */
		case 2:

			PatientNoteFragmnet patientNoteFragmnet = new PatientNoteFragmnet();
			patientNoteFragmnet.setArguments(mBundleData);

			mFragmentManager.popBackStack();
			
			mFragmentManager.beginTransaction().replace(mFrameMiddle.getId(), patientNoteFragmnet).commit();
			setTitle("Notes");
			break;
		case 3:
			mFragmentManager.popBackStack();

			PatientMedicationFragment patientMedicationFragment = new PatientMedicationFragment();
			patientMedicationFragment.setArguments(mBundleData);
			mFragmentManager.beginTransaction().replace(mFrameMiddle.getId(), patientMedicationFragment).commit();
			setTitle("Medications");
			break;
		case 4:

			PatientDetailImageFragment imageFrament = new PatientDetailImageFragment();
			imageFrament.setArguments(mBundleData);
			mFragmentManager.popBackStack();
			mFragmentManager.beginTransaction().replace(mFrameMiddle.getId(), imageFrament).commit();
			setTitle("Images");

			break;

		}
	}

	/**
	 * Hides the standard title, home and up elements and inflates a custom view. It also stores
	 * the title TextView that setTitle later writes to.
	 */
	private void setTitlebar() {

		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);

		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setCustomView(R.layout.pms_v_titlebar_tools);
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebar));

		View view = mActionBar.getCustomView();

		mLLClick = (LinearLayout) view.findViewById(R.id.pms_a_tools_titlebar_ll_back);

		Title = (TextView) view.findViewById(R.id.pms_a_tools_titlebar_tv_title);
		Title.setText("");
		LinearLayout mLLEdit = (LinearLayout) view.findViewById(R.id.pms_a_tools_titlebar_ll_search);
		mLLEdit.setVisibility(View.VISIBLE);
		// The edit button is hidden only for a managed user who lacks patient-edit rights.
		// Unmanaged users always see it.
		if (mUser.isMannaged()) {
			if(!mUser.canEditPatientOperationsRights()){
				mLLEdit.setVisibility(View.GONE);		
			}			
		}

		ImageView mImgView = (ImageView) view.findViewById(R.id.pms_a_tools_titlebar_img_search);
		mImgView.setImageDrawable(getResources().getDrawable(R.drawable.edt_btn_pressed));

		mLLEdit.setOnClickListener(this);
		mLLClick.setOnClickListener(this);

	}

	/**
	 * Null or empty titles are ignored, so the previous title stays on screen.
	 */
	public void setTitle(String title) {
		if (!TextUtils.isEmpty(title)) {
			Title.setText(title);
		}
	}

	/**
	 * Back goes through onBackPressed, so it pops a fragment added by addFragment before it leaves
	 * the activity. Edit forwards the same extras, which include patient_id, to
	 * PatientEditActivity.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.pms_a_tools_titlebar_ll_back:
			onBackPressed();
			break;

		case R.id.pms_a_tools_titlebar_ll_search:
			Intent editpatient = new Intent(this, PatientEditActivity.class);
			editpatient.putExtras(mBundleData);
			startActivity(editpatient);

			break;

		}

	}

	/**
	 * The email-verification check runs only when an email id is stored in the credential
	 * preferences.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		AppCredentialPreferences appCredentialPreferences = new AppCredentialPreferences(mContext);
		if (!TextUtils.isEmpty(appCredentialPreferences.getEmailId())) {
			appCredentialPreferences.isEmailVerified();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * Returning false means no options menu is shown, because the custom title bar supplies the
	 * actions.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return super.onOptionsItemSelected(item);

	}

	/**
	 * Share receives the same extras this activity was started with.
	 */
	private void startShareActivity() {
		Intent intent = new Intent(this, PatientShareActivity.class);
		intent.putExtras(mBundleData);
		startActivity(intent);
	}

	/**
	 * Inner class, so it can use mContext and startActivity of this activity. The kill-switch
	 * action returns to HomeScreen with CLEAR_TOP. The error action shows the "errormsg" extra in
	 * an OK dialog.
	 */
	public class MonitorLogoutCmd extends BroadcastReceiver {
		private final String TAG = PatientDetailActivityNew.class.getSimpleName();

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "recieved logout");

			if (intent.getAction().equalsIgnoreCase("com.tacktile.testing.killswitch")) {
				Intent homeIntent = new Intent(mContext, HomeScreen.class);
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(homeIntent);
			} else if (intent.getAction().equals("com.tacktile.testing.errorMsg")) {

				String errorMsg = intent.getStringExtra("errormsg");
				Helper.alertDialogOkButton(errorMsg, mContext);
			}
		}
	}

	/**
	 * Set in onStart and released in onStop, so it is registered only while the activity is
	 * visible.
	 */
	MonitorLogoutCmd reciever;

	@Override
	protected void onStart() {
		super.onStart();
		reciever = new MonitorLogoutCmd();

		// check for logout
		IntentFilter filter = new IntentFilter("com.tacktile.testing.killswitch");
		filter.addAction("com.tacktile.testing.errorMsg");
		// Passing a broadcast permission means only senders that hold APP_BROADCAST can reach this
		// receiver.
		registerReceiver(reciever, filter, Manifest.permission.APP_BROADCAST, null);

		PollingUtility.notifyForegroundStateChanged(this, true);
	}

	/**
	 * This must stay paired with the registration in onStart. Unregistering a receiver that was
	 * never registered throws.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(reciever);
		PollingUtility.notifyForegroundStateChanged(this, false);
	}

	/**
	 * Button codes: 0 discharges, 1 deletes, 2 opens sharing, 3 admits. The patient is always
	 * reloaded by mPatientId rather than taken from a cached copy.
	 */
	@Override
	public void onClickButton(int functionType) {
		switch (functionType) {
		case 0:
			Toast.makeText(this, "patient Discharge", Toast.LENGTH_SHORT).show();
			PatientCntrl patientCntrl = new PatientCntrl();
			// One timestamp is written to both the patient and the admission record, so the two
			// discharge times match exactly.
			long dischargedTime = System.currentTimeMillis();
			Patient dischargedPatient = patientCntrl.getPatient(getApplicationContext(), mPatientId);
			dischargedPatient.setDischargedTimstamp(dischargedTime);

			/**
			 * change status of existing patient to inactive
			 */

			dischargedPatient.setStatus(0);
			// A sync value of 1 is kept; every other value, including 0, becomes 2. For example, 0
			// becomes 2 and 1 stays 1. The same rule is applied to the admission record's sync
			// flag below.
			if (dischargedPatient.getSync() == 1) {
				dischargedPatient.setSync(1);
			} else {
				dischargedPatient.setSync(2);
			}
			patientCntrl.update(this, dischargedPatient);

			/*
			 * add discharge time in Patient addmission disch table
			 */
			PatientAdmissionDischCntrl patientAdmissionDischCntrl = new PatientAdmissionDischCntrl();
			// Discharge completes the open admission row found by the patient's local id, setting
			// its discharge time and the current user's id and name.
			PatientAdmissionDisch patientAdmissionUndischarged = patientAdmissionDischCntrl.getPatientAdmissionUndischarged(
					mContext.getApplicationContext(), dischargedPatient.getId());

			Long userId = new AppSharedUserPreferences(mContext.getApplicationContext()).getUserId();
			patientAdmissionUndischarged.setDischargeTime(dischargedTime);
			patientAdmissionUndischarged.setDischargedByUid(userId.longValue());
			patientAdmissionUndischarged.setDischargedByUname(Helper.getUserName(mContext.getApplicationContext()));

			if (patientAdmissionUndischarged.getSyncFlag() == 1) {
				patientAdmissionUndischarged.setSyncFlag(1);
			} else {
				patientAdmissionUndischarged.setSyncFlag(2);
			}
			patientAdmissionDischCntrl.updateByLocalID(mContext.getApplicationContext(), patientAdmissionUndischarged);
			
			// Local changes are written first and then pushed, so the push includes the updated
			// patient and admission rows.
			Helper.pushData(mContext);
			break;
		case 1:
			Toast.makeText(this, "patient delete", Toast.LENGTH_SHORT).show();
			PatientCntrl patientCntrl1 = new PatientCntrl();
			Patient patient = patientCntrl1.getPatient(getApplicationContext(), mPatientId);
			// The patient row is deleted first. The diagnosis, task and detail rows are then
			// removed using the id of the loaded patient object.
			patientCntrl1.delete(this, patient);
			DiagnosisCntrl diagn = new DiagnosisCntrl();
			diagn.delete(this, patient.getId());
			TaskCntrl taskcntrl = new TaskCntrl();
			taskcntrl.delete(this, patient.getId());
			DetailCntrl detailcntrl = new DetailCntrl();
			detailcntrl.delete(this, patient.getId());
			// The patient no longer exists, so the screen is left right away.
			onBackPressed();
			break;
		case 2:
			startShareActivity();
			break;
		case 3:
			/* add Admit time in Patient addmission disch table */
			long admittedTime = System.currentTimeMillis();
			// Admission mirrors discharge: status 1 replaces 0, the same sync rule applies, and a
			// new admission row is inserted instead of an open one being updated.
			Toast.makeText(this, "patient admited", Toast.LENGTH_SHORT).show();
			PatientCntrl patientCntrl2 = new PatientCntrl();
			Patient admittedPatient = patientCntrl2.getPatient(getApplicationContext(), mPatientId);
			admittedPatient.setAdmittedTimestamp(admittedTime);

			/**
			 * change status of existing patient to admit
			 */
			admittedPatient.setStatus(1);
			if (admittedPatient.getSync() == 1) {
				admittedPatient.setSync(1);
			} else {
				admittedPatient.setSync(2);
			}
			patientCntrl2.update(this, admittedPatient);

			/* add admit time in Patient addmission disch table */
			Long useridL = new AppSharedUserPreferences(mContext.getApplicationContext()).getUserId();

			// The new row is built with the patient's local and server ids, the admit time and the
			// current user's id and name.
			PatientAdmissionDisch patientAdmissionDisch = new PatientAdmissionDisch(0L, admittedPatient.getId(), admittedPatient.getServerId(),
					admittedTime, useridL.longValue(), Helper.getUserName(mContext.getApplicationContext()), 1);

			PatientAdmissionDischCntrl patientAdmissionDischCntrl1 = new PatientAdmissionDischCntrl();
			patientAdmissionDischCntrl1.insert(mContext.getApplicationContext(), patientAdmissionDisch);

			Helper.pushData(mContext);
			break;
		}
	}

	/**
	 * Add the given fragment
	 * 
	 * @param fragment
	 *            to add
	 * 
	 * @param fragmentTag
	 *            unique identifier for fragment to pop
	 * 
	 */

	public void addFragment(Fragment fragment, String fragmentTag) {
		// Unlike the footer switches, this adds the transaction to the back stack under
		// fragmentTag, so Back returns to the previous middle fragment.
		FragmentTransaction beginTransaction = mFragmentManager.beginTransaction();
		beginTransaction.replace(mFrameMiddle.getId(), fragment);
		beginTransaction.addToBackStack(fragmentTag);
		beginTransaction.commit();
	}

	/** Image View Callbacks **/

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 10 matches captureImage. On success, the save dialog receives the patient
		// id and the camera output URI as a string, and an analytics event is sent. A cancel shows
		// a toast for any request code.
		if (resultCode == RESULT_OK) {
			if (requestCode == 10) {
				SaveImageDialog dialog = new SaveImageDialog();
				Bundle args = new Bundle();
				args.putLong("patient_id", mPatientId);
				args.putString("imgURI", String.valueOf(fileUri));
				dialog.setArguments(args);
				FragmentManager mFm = getSupportFragmentManager();
				dialog.show(mFm, "saveImg");
				
		        // Set the screen name.
		        Tracker t = ((CocoaApplication) getApplication()).getTracker(CocoaApplication.TrackerName.APP_TRACKER);
		        t.setScreenName(getString(R.string.action_picture_captured));
		       
		        // Build and send an Event.
		        t.send(new HitBuilders.EventBuilder().setCategory(getString(R.string.category_emr))
		                    .setAction(getString(R.string.action_picture_captured)).build());
				
			}
		} else if (resultCode == RESULT_CANCELED) {
			// User cancelled the image capture
			Toast.makeText(mContext, "Didn't capture picture ", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Set just before the camera starts and saved in the instance state, so onActivityResult can
	 * still find the photo if the activity was recreated while the camera was open.
	 */
	private Uri fileUri;

	/**
	 * Patient images and user images are counted together. Unmanaged users whose EMR purchase
	 * status is anything other than 200 are sent to PurchaseExpire once the total reaches 15; for
	 * example, 10 patient images plus 5 user images gives 15 and blocks capture. Managed users can
	 * always capture.
	 */
	@Override
	public void onTakePicture() {

		int imagesCount = new PatientImagesCntrl().getPatientImagesCount(mContext) + new UserImagesCntrl().getUserImagesCount(mContext);
		Log.d(TAG, "inside Take picture COunt:=" + imagesCount);
		if (!new AppSharedUserPreferences(mContext).isMannaged()) {
			if (AppPreferences.getEMRPurchaseStatus(mContext) != 200 && imagesCount >= 15) {
				Intent purchaseExpire = new Intent(mContext, PurchaseExpire.class);
				startActivity(purchaseExpire);
			} else {

				captureImage();
			}
		} else {

			captureImage();
		}

	}

	/**
	 * this method is used to capture the image
	 */
	private void captureImage() {

		// The camera writes to the URI given in EXTRA_OUTPUT, so the result intent is not read;
		// fileUri is the only way to find the photo.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		fileUri = ImageHelper.getOutputMediaFileUri(mContext);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		startActivityForResult(intent, 10);
	}

	/**
	 * This saves the pending camera URI so it survives rotation or process recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("file_uri", fileUri);
	}

	/**
	 * Restores the URI so a result that arrives after recreation still has a file to pass to the
	 * save dialog.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Get the file url
		fileUri = (Uri) savedInstanceState.getParcelable("file_uri");
	}

	/**
	 * Results are cached: the database is queried only when the list is null or reload is 1; any
	 * other value returns the existing list. A reload builds a new list instead of clearing the
	 * old one, and each Image is wrapped in an ImagesPojo.
	 */
	@Override
	public ArrayList<ImagesPojo> getImages(int reload) {
		if (imageList == null || reload == 1) {
			ArrayList<Image> temp = new ArrayList<Image>();
			imageList = new ArrayList<ImagesPojo>();
			PatientImagesCntrl imagesCntrl = new PatientImagesCntrl();

			temp.addAll(imagesCntrl.getImagesByPatient(mContext, mPatientId));
			for (Image image : temp) {
				ImagesPojo pojo = new ImagesPojo();
				pojo.setImage(image);
				imageList.add(pojo);
			}

		}
		return imageList;
	}

	/**
	 * Appends to the cached list so a newly saved image shows up without a reload.
	 */
	@Override
	public void onSaveImage(ImagesPojo imagesPojo) {
		imageList.add(imagesPojo);

	}

	// preloads the patient's images in the background
	class DataLoaderTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Passing 0 fills the cache only if it is still null.
		 */
		@Override
		protected Void doInBackground(Void... params) {

			getImages(0);
			return null;
		}
	}

}
