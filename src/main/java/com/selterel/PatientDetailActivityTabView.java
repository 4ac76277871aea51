/*
 * Shows one patient's detail screen by filling fixed frames with header, footer, history, task and
 * footer-bar fragments, all given the same intent extras, and swapping the middle task frame when
 * a footer tab is chosen. Footer buttons discharge, delete, share or admit the patient through the
 * controllers, then push data and send a UI broadcast. A photo flow checks an image quota,
 * launches the camera to a file URI kept across recreation, and opens a save dialog on return. A
 * cached image list is served to fragments and grows as images are saved. A receiver registered
 * only between onStart and onStop handles kill-switch and error-message broadcasts.
 */
package com.selterel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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
import com.melvania.fragments.PatientDetailFooterFragment;
import com.melvania.fragments.PatientDetailHeader;
import com.melvania.fragments.PatientDetailHistoryFragment;
import com.melvania.fragments.PatientDetailImageFragment;
import com.melvania.fragments.PatientDetailTaskFragment;
import com.melvania.fragments.PatientMedicationFragment;
import com.melvania.fragments.PatientNoteFragmnet;
import com.melvania.fragments.TabViewFooter;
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
import com.melvania.utility.Constant;
import com.melvania.utility.Helper;
import com.melvania.utility.ImageHelper;
import com.melvania.utility.PollingUtility;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

//This page will be on tab
public class PatientDetailActivityTabView extends ActionBarActivity implements View.OnClickListener, ButtonClickListener, FooterListener, TakePictureListener, SaveImageCallback {
    private static final String TAG = "PatientDetailActivityTabView";
    FrameLayout tasks;
    FrameLayout header;
    FrameLayout historyDetail;
    private Context mContext;
    private ActionBar mActionBar;
    private LinearLayout mLLClick;
    /**
     * Intent extras, used as the arguments of every fragment and forwarded to the edit and share
     * activities; stays null when the intent has no extras.
     */
    private Bundle mBundleData;
    private TextView Title;
    /**
     * Middle frame whose fragment is swapped by the footer tabs and by addFragment.
     */
    private FrameLayout mFrameMiddle;
    private FrameLayout mFrameMiddleDatail;
    /**
     * Read from the "patient_id" extra; stays 0 when the intent has no extras.
     */
    private long mPatientId;
    FragmentManager mFragmentManager;
    private AppSharedUserPreferences mUser;
    /**
     * Target file for the camera; set before the camera starts and read back in onActivityResult,
     * so it is saved with the instance state.
     */
    private Uri fileUri;
    /**
     * Lazily built cache of the patient's images, shared by getImages and onSaveImage.
     */
    private ArrayList<ImagesPojo> imageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_detail_activity_tab_view);
        mFrameMiddleDatail = (FrameLayout) findViewById(R.id.patient_detail_detail_tab);
        mFrameMiddle = (FrameLayout) findViewById(R.id.patient_detail_tasks_tab);
        mContext = this;
        mUser = new AppSharedUserPreferences(mContext);
        mActionBar = getSupportActionBar();
        mFragmentManager = getSupportFragmentManager();
        mBundleData = getIntent().getExtras();
        setTitlebar();
        // setTitlebar must run before this point so that Title exists when fragments call
        // setTitle.
        if (mBundleData != null) {
            mPatientId = mBundleData.getLong("patient_id");
        }

        //if condition checking the activity created first time or not
        if (savedInstanceState == null) {
            init();
        }
    }

    /**
     * @param title ActionBarTitle
     *              set the ActionBar Title
     */
    public void setTitle(String title) {

        // A null or empty title is ignored, so the previous text stays shown.
        if (!TextUtils.isEmpty(title)) {

            Title.setText(title);

        }
    }


    /**
     * Five fragments go into their frames in separate commits, all sharing mBundleData. None is
     * added to the back stack, so back press leaves the activity instead of undoing them.
     */
    private void init() {


        PatientDetailHeader patientDetailHeader = new PatientDetailHeader();
        patientDetailHeader.setArguments(mBundleData);
        mFragmentManager.beginTransaction().replace(R.id.patient_detail_header_tab, patientDetailHeader).commit();

        PatientDetailFooterFragment patientDetailSecondHeader = new PatientDetailFooterFragment();
        patientDetailSecondHeader.setArguments(mBundleData);
        mFragmentManager.beginTransaction().replace(R.id.patient_detail_second_header_tab, patientDetailSecondHeader).commit();
        PatientDetailHistoryFragment detailFragment = new PatientDetailHistoryFragment();
        detailFragment.setArguments(mBundleData);
        mFragmentManager.beginTransaction().replace(mFrameMiddleDatail.getId(), detailFragment).commit();
        PatientDetailTaskFragment taskFragment = new PatientDetailTaskFragment();
        taskFragment.setArguments(mBundleData);
        mFragmentManager.beginTransaction().replace(mFrameMiddle.getId(), taskFragment).commit();
        TabViewFooter footer = new TabViewFooter();
        footer.setArguments(mBundleData);
        mFragmentManager.beginTransaction().replace(R.id.patient_detail_footer_tab, footer).commit();

    }

    /**
     * set up the custom ActionBar
     */
    private void setTitlebar() {
        // Hides the standard home, up and title parts so only the custom view is shown.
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
        // The edit button is shown by default and hidden only for a managed user without patient
        // edit rights.
        if (mUser.isMannaged() && !mUser.canEditPatientOperationsRights()) {

            mLLEdit.setVisibility(View.GONE);
        }

        ImageView mImgView = (ImageView) view.findViewById(R.id.pms_a_tools_titlebar_img_search);
        mImgView.setImageDrawable(getResources().getDrawable(R.drawable.edt_btn_pressed));

        // Both the edit and back areas route to onClick, which tells them apart by view id.
        mLLEdit.setOnClickListener(this);
        mLLClick.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.pms_a_tools_titlebar_ll_back:
                onBackPressed();
                break;
            case R.id.pms_a_tools_titlebar_ll_search:
                Intent editpatient = new Intent(PatientDetailActivityTabView.this, PatientEditActivity.class);
                // The edit screen gets the same extras, including patient_id, that opened this
                // screen.
                editpatient.putExtras(mBundleData);
                startActivity(editpatient);

                break;
            default:
                break;
        }
    }

    /**
     * Unlike the footer tab swaps, this transaction goes on the back stack under fragmentTag, so
     * back press returns to the previous middle fragment.
     */
    public void addFragment(Fragment fragment, String fragmentTag) {
        FragmentTransaction beginTransaction = mFragmentManager.beginTransaction();
        beginTransaction.replace(mFrameMiddle.getId(), fragment);
        beginTransaction.addToBackStack(fragmentTag);
        beginTransaction.commit();
    }


    @Override
    protected void onResume() {
        super.onResume();
        AppCredentialPreferences appCredentialPreferences = new AppCredentialPreferences(mContext);
        // Email verification is looked up only when an email id is stored.
        if (!TextUtils.isEmpty(appCredentialPreferences.getEmailId())) {
            appCredentialPreferences.isEmailVerified();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * starts the patientShare activity when share button is clicked
     */
    private void startShareActivity() {
        Intent intent = new Intent(PatientDetailActivityTabView.this, PatientShareActivity.class);
        intent.putExtras(mBundleData);
        startActivity(intent);
    }

    /*
     * Function is executed on footer icon click.
     * depending on button type particular action is performed.
     */
    @Override
    public void onClickButton(int functionType) {
        // Codes: 0 discharge, 1 delete, 2 share, 3 admit; any other value does nothing.
        switch (functionType) {
            case 0://discharged Patient


                Toast.makeText(this, "patient Discharge", Toast.LENGTH_SHORT).show();
                PatientCntrl patientCntrl = new PatientCntrl();
                // One timestamp is used for both the patient row and its admission record so the
                // two discharge times match.
                long dischargedTime = System.currentTimeMillis();
                Patient patient = patientCntrl.getPatient(getApplicationContext(), mPatientId);
                patient.setDischargedTimstamp(dischargedTime);
                patient.setStatus(0);


                // A sync value of 1 is kept; any other value becomes 2, e.g. 0 turns into 2.
                if (patient.getSync() == 1) {
                    patient.setSync(1);
                } else {
                    patient.setSync(2);
                }
                patientCntrl.update(this, patient);

                /**
                 * for the patient admission details
                 */
                PatientAdmissionDischCntrl patientAdmissionDischCntrl = new PatientAdmissionDischCntrl();
                // Looks up the patient's open admission record by local id, then stamps it with
                // the same discharge time and the current user's id and name.
                PatientAdmissionDisch patientAdmissionUndischarged = patientAdmissionDischCntrl.getPatientAdmissionUndischarged(mContext.getApplicationContext(), patient.getId());
                Long userId = new AppSharedUserPreferences(mContext.getApplicationContext()).getUserId();
                patientAdmissionUndischarged.setDischargeTime(dischargedTime);
                patientAdmissionUndischarged.setDischargedByUid(userId);
                patientAdmissionUndischarged.setDischargedByUname(Helper.getUserName(mContext.getApplicationContext()));
                // Same sync rule as the patient row: 1 stays 1, anything else becomes 2.
                if (patientAdmissionUndischarged.getSyncFlag() == 1)
                    patientAdmissionUndischarged.setSyncFlag(1);
                else
                    patientAdmissionUndischarged.setSyncFlag(2);

                patientAdmissionDischCntrl.updateByLocalID(mContext.getApplicationContext(), patientAdmissionUndischarged);
                // Stored changes are pushed first, then the broadcast tells listening screens to
                // refresh.
                Helper.pushData(mContext);


                Helper.sendUIBroadCast(this, Constant.ACTION_WEB_NOTES_UPDATE);

                break;
            case 1://delete patient

                Toast.makeText(this, "patient delete", Toast.LENGTH_SHORT).show();
                patientCntrl = new PatientCntrl();
                patient = patientCntrl.getPatient(getApplicationContext(), mPatientId);
                // The patient row is deleted first; diagnoses, tasks and details are then deleted
                // by the same patient id.
                patientCntrl.delete(this, patient);
                DiagnosisCntrl diagn = new DiagnosisCntrl();
                diagn.delete(this, patient.getId());
                TaskCntrl taskcntrl = new TaskCntrl();
                taskcntrl.delete(this, patient.getId());
                DetailCntrl detailcntrl = new DetailCntrl();
                detailcntrl.delete(this, patient.getId());

                // Leaves the screen, since the patient shown no longer exists locally.
                onBackPressed();
                break;
            case 2://share patient
                startShareActivity();
                break;
            case 3://admit Patient

                long admittedTime = System.currentTimeMillis();
                Toast.makeText(this, "patient admited", Toast.LENGTH_SHORT).show();
                patientCntrl = new PatientCntrl();
                patient = patientCntrl.getPatient(getApplicationContext(), mPatientId);
                patient.setAdmittedTimestamp(admittedTime);
                patient.setStatus(1);
                // Same sync rule as on discharge: 1 stays 1, any other value becomes 2.
                if (patient.getSync() == 1) {
                    patient.setSync(1);
                } else {
                    patient.setSync(2);
                }
                patientCntrl.update(this, patient);

                /**
                 * for the patient admission details
                 */

                userId = new AppSharedUserPreferences(mContext.getApplicationContext()).getUserId();
                // A new admission record is built with local id 0 and the same admittedTime stored
                // on the patient, then inserted.
                PatientAdmissionDisch patientAdmissionDisch = new PatientAdmissionDisch(0L, patient.getId(), patient.getServerId(), admittedTime, userId.longValue(), Helper.getUserName(mContext.getApplicationContext()), 1);
                patientAdmissionDischCntrl = new PatientAdmissionDischCntrl();
                patientAdmissionDischCntrl.insert(mContext.getApplicationContext(), patientAdmissionDisch);
                Helper.pushData(mContext);
                Helper.sendUIBroadCast(this, Constant.ACTION_WEB_NOTES_UPDATE);
                break;

            default:
                break;

        }

    }

    @Override
    public void onFooterClick(View v, int footerType, long patientId) {

        // Codes: 1 tasks, 2 notes, 3 medications, 4 images; other values leave the frame as is.
        // The patientId argument is not used; fragments read mBundleData.
        switch (footerType) {


            case 1://tasks


                // Pops any entry pushed by addFragment before replacing the middle frame, so back
                // press does not bring back an old detail fragment.
                mFragmentManager.popBackStack();
                PatientDetailTaskFragment taskFragment = new PatientDetailTaskFragment();
                taskFragment.setArguments(mBundleData);
                mFragmentManager.beginTransaction().replace(mFrameMiddle.getId(), taskFragment).commit();
                setTitle("Current Tasks");
                break;
            case 2://note
                // The fragment is built before the pop here and in the images case; the pop and
                // the replace are queued in the same order either way.
                PatientNoteFragmnet patientNoteFragmnet = new PatientNoteFragmnet();
                patientNoteFragmnet.setArguments(mBundleData);
                mFragmentManager.popBackStack();
                mFragmentManager.beginTransaction().replace(mFrameMiddle.getId(), patientNoteFragmnet).commit();
                setTitle("Notes");
                break;
            case 3://medications
                mFragmentManager.popBackStack();
                PatientMedicationFragment patientMedicationFragment = new PatientMedicationFragment();
                patientMedicationFragment.setArguments(mBundleData);
                mFragmentManager.beginTransaction().replace(mFrameMiddle.getId(), patientMedicationFragment).commit();
                setTitle("Medications");
                break;
            case 4://images

                PatientDetailImageFragment imageFrament = new PatientDetailImageFragment();
                imageFrament.setArguments(mBundleData);
                mFragmentManager.popBackStack();
                mFragmentManager.beginTransaction().replace(mFrameMiddle.getId(), imageFrament).commit();
                setTitle("Images");
                break;

            default:
                break;
        }

    }

    /**
     * Created fresh in each onStart and unregistered in onStop, so it is live only while the
     * activity is visible.
     */
    MonitorLogoutCmd reciever;

    @Override
    protected void onStart() {
        super.onStart();

        reciever = new MonitorLogoutCmd();
        IntentFilter filter = new IntentFilter("com.tacktile.testing.killswitch");
        filter.addAction("com.tacktile.testing.errorMsg");
        // The receiver gets only broadcasts whose sender holds the APP_BROADCAST permission.
        registerReceiver(reciever, filter, Manifest.permission.APP_BROADCAST, null);
        // Tells the polling helper the app is in the foreground; onStop reports the reverse.
        PollingUtility.notifyForegroundStateChanged(this, true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Must pair with the registration in onStart; unregistering a receiver that is not
        // registered throws.
        unregisterReceiver(reciever);
        PollingUtility.notifyForegroundStateChanged(this, false);
    }

    /**
     * Handles two actions: the kill-switch action sends the user to the home screen, and the error
     * action shows the "errormsg" extra in an OK dialog.
     */
    public class MonitorLogoutCmd extends BroadcastReceiver {
        private final String TAG = PatientDetailActivityTabView.class.getSimpleName();

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "recieved logout");


            // The kill-switch action is matched ignoring case, while the error action below must
            // match exactly.
            if (intent.getAction().equalsIgnoreCase("com.tacktile.testing.killswitch")) {
                Intent homeIntent = new Intent(mContext, HomeScreen.class);
                // CLEAR_TOP removes activities above an existing HomeScreen in the task, so this
                // screen is closed too.
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
            } else {

                if (intent.getAction().equals("com.tacktile.testing.errorMsg")) {
                    String errorMsg = intent.getStringExtra("errormsg");
                    Helper.alertDialogOkButton(errorMsg, mContext);

                }
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result with request code 10, the camera request from captureImage,
        // opens the save dialog; a cancel shows the toast whatever the request code.
        if (resultCode == RESULT_OK) {
            if (requestCode == 10) {
                SaveImageDialog dialog = new SaveImageDialog();
                Bundle bundle = new Bundle();
                bundle.putLong("patient_id", mPatientId);
                // The URI goes in as a string; a null fileUri becomes the text "null" through
                // String.valueOf.
                bundle.putString("imgURI", String.valueOf(fileUri));// send imageuri to imagedialog fragment
                dialog.setArguments(bundle);
                FragmentManager mFm = getSupportFragmentManager();
                dialog.show(mFm, "saveImg");
                // Logs an analytics event for each captured picture, using the app's tracker.
                Tracker mTracker = ((CocoaApplication) getApplication()).getTracker(CocoaApplication.TrackerName.APP_TRACKER);
                mTracker.setScreenName(getString(R.string.action_picture_captured));
                mTracker.send(new HitBuilders.EventBuilder().setCategory(getString(R.string.category_emr)).setAction(getString(R.string.action_picture_captured)).build());
            }
        } else if (resultCode == RESULT_CANCELED) {
            Toast.makeText(mContext, "Didn't capture picture ", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onTakePicture() {
        // The quota counts all patient images plus all user images, not just this patient's.
        int valueCount = new PatientImagesCntrl().getPatientImagesCount(mContext) + new UserImagesCntrl().getUserImagesCount(mContext);
        Log.d(TAG, "inside Take picture COunt:=" + valueCount);
        // The limit applies only to unmanaged users whose EMR purchase status is not 200. For
        // them, 10 patient images plus 5 user images gives 15, which opens the purchase screen,
        // while 14 goes to the camera.
        if (!new AppSharedUserPreferences(mContext).isMannaged() && AppPreferences.getEMRPurchaseStatus(mContext) != 200) {
            if (valueCount >= 15) {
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
     * launch the camera, writing the picture to a new local file
     */
    private void captureImage() {
        // The camera app writes the full picture to fileUri, and request code 10 is what
        // onActivityResult checks for.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        fileUri = ImageHelper.getOutputMediaFileUri(mContext);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, 10);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the URI if the activity is destroyed while the camera is open, so onActivityResult
        // can still find the file.
        outState.putParcelable("file_uri", fileUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the camera target before any pending onActivityResult uses it.
        fileUri = (Uri) savedInstanceState.getParcelable("file_uri");
    }

    @Override
    public ArrayList<ImagesPojo> getImages(int reload) {
        // The list is built from storage on the first call or when reload is 1; otherwise the
        // cached list is returned. A call with 0 after a load returns the same list, and a call
        // with 1 reloads it.
        if (imageList == null || reload == 1) {
            ArrayList<Image> temp = new ArrayList<>();
            imageList = new ArrayList<>();
            PatientImagesCntrl imagesCntrl = new PatientImagesCntrl();
            // Images are copied into temp first, then each is wrapped in a new ImagesPojo.
            temp.addAll(imagesCntrl.getImagesByPatient(mContext, mPatientId));
            for (Image image : temp) {
                ImagesPojo pojo = new ImagesPojo();
                pojo.setImage(image);
                imageList.add(pojo);
            }
        }

        return imageList;

    }

    @Override
    public void onSaveImage(ImagesPojo imagesPojo) {
        // Adds to the cached list without reloading, so getImages must have built the list before
        // this runs.
        imageList.add(imagesPojo);

    }
}
