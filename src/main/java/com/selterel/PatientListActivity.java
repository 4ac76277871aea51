/*
 * Hosts the patient list screen and picks its layout at startup: when the layout has a detail
 * container it runs in tablet mode, with a patient list beside an alerts pane, and otherwise it
 * runs in phone mode, with a tab fragment above a content area that is swapped between images,
 * tasks and patients. A cached list of images, built from patient and user images, is shared by
 * the image screens, a background loader, a broadcast receiver and the save-image callback. The
 * search box suggests items, and picking one opens either patient details or a calculator screen.
 * Taking a picture either opens the purchase screen or starts the camera, and the camera result
 * leads to a save dialog.
 */
package com.selterel;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvania.adapters.SearchAdapter;
import com.melvania.controller.PatientImagesCntrl;
import com.melvania.controller.UserImagesCntrl;
import com.melvania.dialogfragment.PromptBuyDialogFragment;
import com.melvania.dialogfragment.SaveImageDialog;
import com.melvania.entities.AntiBiotics;
import com.melvania.entities.Calculation;
import com.melvania.entities.Patient;
import com.melvania.fragments.AllTaskAndAlerts;
import com.melvania.fragments.AllTasks;
import com.melvania.fragments.ImagesFragment;
import com.melvania.fragments.NewTaskMessageFragment;
import com.melvania.fragments.PatientFragmentOrg;
import com.melvania.fragments.PatientListTabFragment;
import com.melvania.interfaces.IListItem;
import com.melvania.interfaces.Image;
import com.melvania.interfaces.OnNewPatientClickListner;
import com.melvania.interfaces.PatientTabCallBack;
import com.melvania.interfaces.SaveImageCallback;
import com.melvania.interfaces.TakePictureListener;
import com.melvania.pojo.ImagesPojo;
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.utility.AppPreferences;
import com.melvania.utility.CocoaApplication;
import com.melvania.utility.Constant;
import com.melvania.utility.Helper;
import com.melvania.utility.ImageHelper;
import com.melvania.utility.PollingUtility;
import com.melvania.webservice.service.EmrService;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.selterel.callbacks.InformationItemClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This Activity Acts as a Container for PatientfragmentOrg & PatientListTabfragment
 */

public class PatientListActivity extends ActionBarActivity implements View.OnClickListener, OnNewPatientClickListner, InformationItemClickListener, PromptBuyDialogFragment.OnSubscribeClickListener, PatientTabCallBack, TakePictureListener, SaveImageCallback {

	private SearchAdapter searchAdapter;
	private FragmentManager mFm;
	private static final String TAG = PatientListActivity.class.getSimpleName();
	private LinearLayout mImgSearch;
	/**
	 * Right-hand pane in tablet mode; onRefresh may swap it for the fragment actually found in the
	 * detail container.
	 */
	AllTaskAndAlerts alertsFragment;
	private Context mContext;
	MonitorLogoutCmd reciever;

	private static final String TAB_TAG = "TAB";

	private AutoCompleteTextView mAutoCompleteSearch;
	private LinearLayout mSearchContainerOuter, mSearchContainerInner;
	private ActionBar mActionBar;
	/**
	 * Static, so it keeps its value across instances; it is set true only when the detail
	 * container exists and is read by setTitleBar, getDetailsOfPatient and
	 * onInformationItemSelected.
	 */
	public static boolean isTabView = false;
	TextView titleTV;
	private LinearLayout mllContainerBack;
	FrameLayout detailFrameLayout;
	/**
	 * Target of the camera capture, set in captureImage and read back in onActivityResult; it is
	 * saved in the instance state so it outlives recreation.
	 */
	private Uri fileUri;

	/**
	 * Cached display list; null means it must be rebuilt by getImages.
	 */
	private ArrayList<ImagesPojo> imageList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.pms_activity_main);

		mContext = this;
		// This must run before setTitleBar, because setTitleBar reads isTabView to hide the search
		// button.
		detailFrameLayout = (FrameLayout) findViewById(R.id.detail_fragment_container);
		if (detailFrameLayout != null) {
			isTabView = true;
		}

		// The bar is hidden here and shown again by setTitleBar after its custom view is
		// installed.
		getSupportActionBar().hide();
		setTitleBar();
		mFm = getSupportFragmentManager();
		// This binds the search views that onResume later uses, so it has to run during creation.
		getByID();

		alertsFragment = new AllTaskAndAlerts();
		// Defaults to 0, which falls through to the images tab in phone mode; for example, 4 opens
		// tasks after starting a background image load.
		int frm = getIntent().getIntExtra("FromActivity", 0);
		Log.d(TAG, "frm activity: " + frm);
		// The initial fragments are added only on a fresh start; after recreation the fragment
		// manager restores them itself.
		if (savedInstanceState == null) {
			if (isTabView) {
				mFm.beginTransaction().replace(R.id.container, new PatientFragmentOrg()).commit();

				// tablet view with right fragment
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.detail_fragment_container, alertsFragment);
				transaction.commit();

			}
			else {
				mFm.beginTransaction().replace(R.id.PatientListTab_container, new PatientListTabFragment(), TAB_TAG).commit();
				if (frm == 5) {

					imageTabClicked();
				} else if (frm == 4) {

					// Warms the image cache off the main thread; getImages is synchronized, so
					// this cannot build at the same time as onResume's call.
					new DataLoaderTask().execute();

					taskTabClicked();

				} else if (frm == 3) {

					new DataLoaderTask().execute();

					patientTabClicked();
				} else if (frm == 6) {
					FragmentTransaction beginTransaction = mFm.beginTransaction();
					beginTransaction.replace(R.id.container, new NewTaskMessageFragment());
					beginTransaction.commit();
				}else if(frm == 7){
					// Opens the new-patient screen and closes this one, so going back from the new
					// screen does not return here.
					onNewPatientClick();
					finish();
				}
				 else {
					imageTabClicked();
				}
			}
		}
		// Shows the rate prompt when preferences say so; otherwise it calls patientListLaunchCount
		// instead.
		if(AppPreferences.isShowRateUs(mContext)){
			Helper.showRateUs(this);
		}
		else {
			AppPreferences.patientListLaunchCount(mContext);
		}

	}

	/**
	 * Installs the custom title bar and wires its back and search buttons to onClick; the title
	 * text view it binds is what setTitle writes to.
	 */
	private void setTitleBar() {
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setCustomView(R.layout.pms_v_titlebar_front);
		mActionBar.show();
		View view = mActionBar.getCustomView();
		titleTV = (TextView) view.findViewById(R.id.title_text);

		mllContainerBack = (LinearLayout) view.findViewById(R.id.ll_conatiner_backbutton);
		mImgSearch = (LinearLayout) view.findViewById(R.id.ll_conatiner_Search);
		if (isTabView) {
			mImgSearch.setVisibility(View.GONE);
		}
		mImgSearch.setOnClickListener(this);
		mllContainerBack.setOnClickListener(this);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Overridden so titles from the tab methods go to the custom title bar's text view instead
		// of the hidden default title.
		titleTV.setText(title);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing the cache forces getImages to rebuild on every resume, which picks up images
		// added while the activity was away.
		imageList = null;
		getImages(0);
		// The suggestions are reloaded on each resume, so searchAdapter always matches what the
		// box shows; the item click listener reads from it.
		List<IListItem> listItems = Helper.getSearchData(mContext, 1);
		searchAdapter = new SearchAdapter(mContext, listItems);
		mAutoCompleteSearch.setAdapter(searchAdapter);
		AppCredentialPreferences appCredentialPreferences = new AppCredentialPreferences(mContext);
		if (appCredentialPreferences.isLoggedIn()) {
			if (!TextUtils.isEmpty(appCredentialPreferences.getEmailId())) {
				// Only a logged-in user with a stored, unverified email gets the prompt; "Resend
				// link" asks EmrService to send the verification link again.
				if (!appCredentialPreferences.isEmailVerified()) {
					new AlertDialog.Builder(mContext).setMessage("Please verify your email " + appCredentialPreferences.getEmailId()
							+ " with the link we mailed you.").setNegativeButton("Cancel", null)
							.setPositiveButton("Resend link", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									startService(new Intent(mContext, EmrService.class).setAction(EmrService.ACTION_SEND_VERIFICATION_LINK));
								}
							}).show();
				}
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void getByID() {
		mAutoCompleteSearch = (AutoCompleteTextView) findViewById(R.id.edt_searchView);
		mSearchContainerOuter = (LinearLayout) findViewById(R.id.ll_search_outer);
		mSearchContainerInner = (LinearLayout) findViewById(R.id.ll_search_inner);

		mAutoCompleteSearch.setTextColor(getResources().getColor(android.R.color.black));
		mAutoCompleteSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Swaps the inner search background between the empty and the typed state each
				// time the text changes.
				if (!TextUtils.isEmpty(s.toString())) {
					mSearchContainerInner.setBackgroundResource(R.drawable.search_bg_blank);
				} else {
					mSearchContainerInner.setBackgroundResource(R.drawable.search_bg);
				}
			}
		});
		mAutoCompleteSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position refers to the current adapter, so the picked item is looked up in
				// searchAdapter and sent to launchCalculations.
				IListItem item = searchAdapter.getItem(position);
				launchCalculations(item);

			}
		});

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		return true;
	}

	/**
	 * Launch Detailed Activity For Selected Patient
	 * 
	 * @param PatientID
	 */
	public void getDetailsOfPatient(long PatientID) {
		Log.d(TAG, "patien id" + PatientID);
		// Both branches pass the same "patient_id" extra; only the target activity differs between
		// tablet and phone layouts.
		if (isTabView) {
			Bundle data = new Bundle();
			data.putLong("patient_id", PatientID);
			Intent in = new Intent(this, PatientDetailActivityTabView.class);
			in.putExtras(data);
			startActivity(in);
		} else {
			Bundle data = new Bundle();
			data.putLong("patient_id", PatientID);
			Intent in = new Intent(this, PatientDetailActivityNew.class);
			in.putExtras(data);
			startActivity(in);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_conatiner_backbutton:
			onBackPressed();
			break;
		case R.id.ll_conatiner_Search:
			// Toggles the search strip: hiding it also clears the query, and showing it focuses
			// the box and asks for the soft keyboard.
			if (mSearchContainerOuter.getVisibility() == View.VISIBLE) {
				mAutoCompleteSearch.setText("");
				mSearchContainerOuter.setVisibility(View.GONE);
			} else {
				mSearchContainerOuter.setVisibility(View.VISIBLE);
				mAutoCompleteSearch.setFocusable(true);
				mAutoCompleteSearch.requestFocus();
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.showSoftInput(mAutoCompleteSearch, InputMethodManager.SHOW_IMPLICIT);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Launch Patient Info Screen for creating new Patient
	 */

	@Override
	public void onNewPatientClick() {
		Intent intent = new Intent(mContext, PatientNewActivity.class);
		startActivity(intent);
	}

	/**
	 * Launch New Calculation Activity Based on selected Information Item
	 */
	@Override
	public void onInformationItemSelected(IListItem information,int fragmentId) {
		Log.d(TAG,"information selected: "+information.getDisplayName());
		Log.d(TAG,"fragmentId: "+fragmentId);
		// In tablet mode the bundle is built with the same keys as the intent extras in
		// launchCalculations, and it is then passed to launchTabView.
		if (isTabView) {

				Bundle bundle = new Bundle();
				bundle.putString("favorite_key", information.getKey());
				bundle.putString("display_name", information.getDisplayName());
				bundle.putString("class_name",information.getClassName());

				// Type 1 items are cast to Calculation and type 2 to AntiBiotics, so the type id
				// must match the concrete class or the cast throws.
				if(information.getTypeId()==1){
					bundle.putString("calculation_reference", ((Calculation)information).getReference());
				}
				else if(information.getTypeId()==2){
					bundle.putString("best_suggestion", ((AntiBiotics) information).getUrl());
				}
				launchTabView(bundle);


		} else {
			launchCalculations(information);
		}

	}

	private void launchTabView(Bundle bundle){
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

	}
	private void launchCalculations(IListItem item) {
		Log.d(TAG, "Display Name: " + item.getDisplayName());
		Log.d(TAG, "Id: " + item.getId());
		Log.d(TAG, "Type: " + item.getTypeId());
		// Type 3 means a Patient and goes to the details screen; every other type opens the
		// calculator with its key, name and class name.
		if (item.getTypeId() == 3) {
			Patient patient = (Patient) item;
			getDetailsOfPatient(patient.getId());
		} else {
			Intent intent = new Intent(mContext, MediCalculatorActivity.class);
			Log.d(TAG, "Trying to launch activity");
			intent.putExtra("favorite_key", item.getKey());
			intent.putExtra("display_name", item.getDisplayName());
			intent.putExtra("class_name", item.getClassName());

			if (item.getTypeId() == 1) {
				intent.putExtra("calculation_reference", ((Calculation) item).getReference());
			} else if (item.getTypeId() == 2) {
				intent.putExtra("best_suggestion", ((AntiBiotics) item).getUrl());
			}
			startActivity(intent);
		}

	}

	@Override
	public void onSubscribeClick() {
		Intent intent = new Intent(mContext, PurchaseExpire.class);
		startActivity(intent);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// A new receiver is made on each start and unregistered in onStop, so registrations stay
		// paired across start and stop cycles.
		reciever = new MonitorLogoutCmd();
		PollingUtility.notifyForegroundStateChanged(this, true);

		IntentFilter filter = new IntentFilter("com.tacktile.testing.killswitch");
		filter.addAction(Constant.ACTION_WEB_PATIENT_IMAGES_UPDATE);
		filter.addAction("com.tacktile.testing.errorMsg");
		// Only senders holding APP_BROADCAST can reach the receiver.
		registerReceiver(reciever, filter, Manifest.permission.APP_BROADCAST, null);

	}

	@Override
	protected void onStop() {
		super.onStop();
		PollingUtility.notifyForegroundStateChanged(this, false);
		unregisterReceiver(reciever);

	}

	public void onRefresh() {
		Fragment detail = mFm.findFragmentById(R.id.detail_fragment_container);
		if (detail instanceof AllTaskAndAlerts) {
			alertsFragment = (AllTaskAndAlerts) detail;
		}
		// Uses the fragment now in the detail container when it is an AllTaskAndAlerts, and
		// otherwise the field as it stands.
		alertsFragment.refreshDetails(this);
	}

	/**
	 * Open Patient Tab When Tab has Selected
	 */
	@Override
	public void patientTabClicked() {

		// The tab methods replace the content without using the back stack, so Back leaves the
		// activity instead of returning to the previous tab.
		mFm.beginTransaction().replace(R.id.container, new PatientFragmentOrg()).commit();
		setTitle("My Patients");
	}

	/**
	 * Open Task Tab When Tab has Selected
	 */
	@Override
	public void taskTabClicked() {

		mFm.beginTransaction().replace(R.id.container, new AllTasks()).commit();
		setTitle("My Tasks");
	}

	/**
	 * Open Image Tab When Tab has Selected
	 */
	@Override
	public void imageTabClicked() {

		mFm.beginTransaction().replace(R.id.container, new ImagesFragment()).commit();
		setTitle("My Images");

	}

	/**
	 * Builds the cached image list from patient and user images, in reversed order.
	 * Passing reload == 1 forces a rebuild.
	 */
	@Override
	public synchronized ArrayList<ImagesPojo> getImages(int reload) {
		// Patient images are added first and user images after, then the whole list is reversed;
		// for example, patients [P1, P2] and user [U1] give U1, P2, P1. Synchronized because
		// DataLoaderTask and the receiver can call this as well as the main thread.
		if (imageList == null || reload == 1) {
			ArrayList<Image> temp = new ArrayList<Image>();
			ArrayList<ImagesPojo> list = new ArrayList<ImagesPojo>();

			PatientImagesCntrl imagesCntrl = new PatientImagesCntrl();
			temp.addAll(imagesCntrl.getImages(mContext));

			UserImagesCntrl cntrl = new UserImagesCntrl();
			temp.addAll(cntrl.getImages(mContext));
			Collections.reverse(temp);
			for (Image image : temp) {
				ImagesPojo pojo = new ImagesPojo();
				pojo.setImage(image);
				list.add(pojo);
			}
			imageList = list;
		}
		return imageList;

	}

	/**
	 * 
	 * Add Fragment in the Container
	 * 
	 * @param fragment
	 * @param fragmentTag
	 */
	public void addFragment(Fragment fragment, String fragmentTag) {
		// Unlike the tab methods, this adds to the back stack under fragmentTag, so Back returns
		// to the previous content.
		FragmentTransaction transaction = mFm.beginTransaction();
		transaction.replace(R.id.container, fragment);
		transaction.addToBackStack(fragmentTag);
		transaction.commit();

	}

	/**
	 * Opens the purchase screen when the subscription prompt applies, otherwise starts the camera
	 */

	@Override
	public void onTakePicture() {

		int totalCount = 0;
		int imagesCount = 0;
		PatientImagesCntrl patientImagesCntrl = new PatientImagesCntrl();

		imagesCount = patientImagesCntrl.getPatientImagesCount(mContext);

		UserImagesCntrl userImagesCntrl = new UserImagesCntrl();

		int imageCount = userImagesCntrl.getUserImagesCount(mContext);

		// The combined count is only logged here; the choice below depends solely on
		// showPatientSubcribe.
		totalCount = imagesCount + imageCount;

		Log.d(TAG, "inside Take picture COunt:=" + totalCount);
		if (AppPreferences.showPatientSubcribe(mContext)) {
			launchPurchase();
		} else {
			captureImage();

		}

	}

	private void captureImage() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// The output URI is stored before launch so onActivityResult can pass it to the save
		// dialog; request code 10 ties the two together.
		fileUri = ImageHelper.getOutputMediaFileUri(mContext);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

		startActivityForResult(intent, 10);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the capture URI across recreation, which can happen while the camera app is in
		// front.
		outState.putParcelable("file_uri", fileUri);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		fileUri = savedInstanceState.getParcelable("file_uri");
	}

	private void launchPurchase() {
		Intent purchaseExpire = new Intent(mContext, PurchaseExpire.class);
		startActivity(purchaseExpire);
	}

	class DataLoaderTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			getImages(0);
			return null;
		}
		
	}

	/**
	 * OPen Dailog For Saving Captured Picture
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only RESULT_OK with request code 10 opens the save dialog and sends the analytics event;
		// a cancel shows a toast, and any other result is ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == 10) {
				SaveImageDialog dialog = new SaveImageDialog();
				Bundle bundle = new Bundle();
				// String.valueOf turns a null fileUri into the text "null" rather than throwing.
				bundle.putString("imgURI", String.valueOf(fileUri));
				dialog.setArguments(bundle);
				dialog.show(mFm, "saveImg");

				Tracker t1 = ((CocoaApplication) getApplication()).getTracker(CocoaApplication.TrackerName.APP_TRACKER);
				t1.setScreenName(getString(R.string.action_picture_captured));
				t1.send(new HitBuilders.EventBuilder().setCategory(getString(R.string.category_emr)).setAction(getString(R.string.action_picture_captured)).build());

			}
		} else if (resultCode == RESULT_CANCELED) {
			Toast.makeText(mContext, "Didn't capture picture ", Toast.LENGTH_LONG).show();

		}
	}

	/**
	 * Get Saved Caputred Picture and add it to the list
	 */

	@Override
	public void onSaveImage(ImagesPojo imagesPojo) {
		// The saved image is appended to the end of the cached list without a rebuild; the next
		// resume rebuilds it anyway.
		imageList.add(imagesPojo);
	}

	public class MonitorLogoutCmd extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "recieved logout");
			// The first action is matched ignoring case and brings HomeScreen forward with
			// CLEAR_TOP; the error action shows the "errormsg" extra; an images update forces a
			// cache rebuild.
			if (intent.getAction().equalsIgnoreCase("com.tacktile.testing.killswitch")) {

				Intent intent2 = new Intent(mContext, HomeScreen.class);
				intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent2);
			} else if (intent.getAction().equals("com.tacktile.testing.errorMsg")) {
				String errorMsg = intent.getStringExtra("errormsg");
				Helper.alertDialogOkButton(errorMsg, mContext);
			} else if (intent.getAction().equals(Constant.ACTION_WEB_PATIENT_IMAGES_UPDATE)) {
				getImages(1);
			}

		}

	}

}
