/*
 * Serves as the app's home menu. On launch it sends the user to a disclaimer screen until that is
 * accepted; otherwise it shows a grid of tiles, and onClick routes each tile to another activity,
 * some gated by login state or a location check. Each onResume may restart in-app billing setup,
 * whose inventory callback records owned products in preferences and passes their JSON to
 * EmrService, and it also asks that service to pull purchases and verify email. For managed users,
 * a fused location client compares each fix with a stored point and records whether the device is
 * within 50 metres, which the patient tile reads.
 */
package com.selterel;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.abbyy.caddyocr.OcrMainActivity;
import com.melvania.adapters.SearchAdapter;
import com.melvania.entities.AntiBiotics;
import com.melvania.entities.Calculation;
import com.melvania.inappbill.IabHelper;
import com.melvania.inappbill.IabResult;
import com.melvania.inappbill.Inventory;
import com.melvania.inappbill.Purchase;
import com.melvania.interfaces.IListItem;
import com.melvania.location.LocationHelper;
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.sharedpreference.AppSettingPreferences;
import com.melvania.sharedpreference.AppSharedUserPreferences;
import com.melvania.sharedpreference.DeviceLevelPref;
import com.melvania.utility.AppPreferences;
import com.melvania.utility.AsyncInsertPatientAdmissionOnce;
import com.melvania.utility.CocoaApplication;
import com.melvania.utility.Constant;
import com.melvania.utility.Helper;
import com.melvania.utility.PollingUtility;
import com.melvania.webservice.service.EmrService;
import com.melvania.webservice.util.FetchEmailVerifiedStatuse;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.selterel.dialogfragment.FeedbackDialogFragment;
import com.selterel.log.CaddyLog;

import java.util.List;

/**
 * The activity is its own click listener for every tile. It is also passed as both connection
 * callbacks and the location listener of the LocationClient built in initFuseLocationService, so
 * tile clicks, connection events and location fixes all arrive in the methods below.
 */
public class HomeScreen extends FragmentActivity implements View.OnClickListener, LocationListener, GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener{
    private static final String TAG = HomeScreen.class.getSimpleName();
    /**
     * Passed as the last argument of every CaddyLog.d call; the plain Log calls in this class do
     * not use it.
     */
    private static final boolean IS_LOGGABLE = true;
    // declaring all buttons
    private LinearLayout mBtnAbout;
    private LinearLayout mBtnSetting;
    private LinearLayout mBtnPatient;
    private LinearLayout mBtnAntibiotics;
    private LinearLayout mBtnCalculator;
    private LinearLayout mBtnDiagnosis;
    private LinearLayout mBtnDrug;
    private LinearLayout mBtnNews;
    private LinearLayout mBtnTask;
    private LinearLayout mBtnFeedback;
    private LinearLayout mBtnLoginReg;

    /**
     * Secondary tiles, bound in initHomeScreen2. Like all the views here, they are bound only on
     * the path where the disclaimer has already been accepted.
     */
    private LinearLayout mBtnTaskList;
    private LinearLayout mBtnImages;
    private LinearLayout mBtnAddPatient;
    private LinearLayout mBtnOcr;
    /**
     * Search views. The outer container's visibility is toggled by the search button, the swipe
     * layout touch handler and onRestart. The inner container only swaps its background as text is
     * typed.
     */
    LinearLayout mSearchContainerInner;
    LinearLayout mSearchContainerOuter;
    AutoCompleteTextView mAutoCompleteSearch;
    private ImageView mBtnSearch;
    SwipeRefreshLayout swipeLayout;
    /**
     * Set to this in onCreate and nulled in onDestroy. The billing setup callback tests it, so a
     * setup that finishes after destruction skips its inventory query.
     */
    private Context mContext;
    /**
     * Null until startPlayStoreInApp first runs. Each call replaces it, onActivityResult consults
     * it first, and onDestroy disposes it.
     */
    private IabHelper mHelper;
    /**
     * Rebuilt on each onResume. The item click listener looks items up in this field by position,
     * so it must be the same adapter that is currently set on mAutoCompleteSearch.
     */
    private SearchAdapter searchAdapter;
    /**
     * Comes from the "FromActivity" extra, defaulting to 0. A value of 1 opens the patient tile
     * and 2 opens the calculator tile right after setup; any other value opens nothing. It is also
     * forwarded to the disclaimer screen.
     */
    int fromActivity;

    /**
     * Built in initFuseLocationService before the client connects, because onConnected passes it
     * to requestLocationUpdates.
     */
    private LocationRequest mLocationRequest;
    /**
     * Created only for managed users, so code outside the location callbacks checks it for null
     * before use.
     */
    private LocationClient mLocationClient;
    private boolean mUpdatesRequested;

    /**
     * Runs when the inventory query started from startPlayStoreInApp's setup callback completes.
     * It reads each known product from the inventory, stores the effects in preferences, then
     * forwards every owned purchase to EmrService through pushPurchaseDetails.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {

            Log.d(TAG, "Query inventory finished.");
            // The installed-sync flag is written before the failure check, so it is set even when
            // the query fails.
            AppPreferences.setInstalledSync(getApplicationContext(), true);

            // Is it a failure?
            if (result.isFailure()) {
                // On a failed query nothing is stored and nothing is pushed to the service.
                return;
            }


            Log.d(TAG, "Query inventory was successful.");
            boolean mIsEMRPremium;

            boolean mIsEMRPremiumTierTwo;
            // Mark the device as purchased when the tier two product is owned
            Purchase purchase = inventory.getPurchase("com.caddy.pro.tiertwopricing");
            // Owning the tier-two product marks the device through DeviceLevelPref. Once that mark
            // is set, onResume skips billing setup unless the synced EMR status is 2.
            if (null != purchase) {
                if (purchase.getSku().equals("com.caddy.pro.tiertwopricing")) {
                    Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase.toString());
                    DeviceLevelPref deviceLevelPref = new DeviceLevelPref(mContext);
                    deviceLevelPref.setMedicalPurchase();
                }
            }

            // Do we have the premium upgrade?
            Purchase emrPremiumPurchase = inventory.getPurchase("com.caddy.pro");
            // This flag only drives the log lines below. The premium purchase itself reaches the
            // server through pushPurchaseDetails.
            mIsEMRPremium = (emrPremiumPurchase != null && verifyDeveloperPayload(emrPremiumPurchase));
            Log.d(TAG, "EMR is " + (mIsEMRPremium ? "PREMIUM" : "NOT PREMIUM"));


            Log.d(TAG, "EMR is " + (mIsEMRPremium));

            if (mIsEMRPremium && mContext != null) {
                Log.d(TAG, "premium Purchase: "
                        + emrPremiumPurchase.toString());
            }
            // Do we have the premium upgrade?

            Purchase emrPremiumPurchaseTierTwo = inventory.getPurchase("com.caddy.pro.tiertwopricing");
            // This repeats the tier-two lookup made above. The result is again used only for
            // logging.
            mIsEMRPremiumTierTwo = (emrPremiumPurchaseTierTwo != null && verifyDeveloperPayload(emrPremiumPurchaseTierTwo));
            Log.d(TAG, "EMR is " + (mIsEMRPremiumTierTwo ? "PREMIUM" : "NOT PREMIUM"));


            Log.d(TAG, "EMR is " + (mIsEMRPremiumTierTwo));

            if (mIsEMRPremiumTierTwo && mContext != null) {
                Log.d(TAG, "premium Purchase: "
                        + emrPremiumPurchaseTierTwo.toString());
            }

            // Do we have the premium upgrade?
            Purchase mediCalcPurchase = inventory
                    .getPurchase("com.medicalcalculation.toolkit");
            boolean mediCalcPurchaseStatus = (mediCalcPurchase != null && verifyDeveloperPayload(mediCalcPurchase));
            // Only the managed MediCalc product changes stored state here, setting the MediCalc
            // status to 200. The other MediCalc purchase is only forwarded.
            Purchase mediCalcManagedPurchase = inventory
                    .getPurchase("com.medicalcalculation.adfree");
            boolean mediCalcManagedPurchaseStatus = (mediCalcManagedPurchase != null && verifyDeveloperPayload(mediCalcManagedPurchase));

            if (mediCalcManagedPurchaseStatus && mContext != null) {
                AppPreferences.setMediCalcPurchaseStatus(mContext, 200);
            }

            // Do we have the premium upgrade?
            Purchase isabelTokenPurchase = inventory
                    .getPurchase("isabel");
            // The isabel purchase is only logged here; like the others, it is forwarded below.
            boolean isabelTokenPurchaseStatus = (isabelTokenPurchase != null && verifyDeveloperPayload(isabelTokenPurchase));
            if (isabelTokenPurchaseStatus && mContext != null)
                CaddyLog.d(TAG, isabelTokenPurchase.toString(), IS_LOGGABLE);
            // The arguments follow pushPurchaseDetails' parameter order: toolkit, managed toolkit,
            // premium, isabel, and last the tier-two purchase held in `purchase`.
            pushPurchaseDetails(mediCalcPurchase, mediCalcManagedPurchase, emrPremiumPurchase, isabelTokenPurchase, purchase);

            CaddyLog.d(TAG, "Initial inventory query finished.", IS_LOGGABLE);
        }
    };

    /**
     * Method to Initialize UI components
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The portrait lock depends on a boolean resource, so only configurations that set it to
        // true are locked.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // mContext is assigned before anything below uses it, including the billing and preference
        // helpers.
        mContext = this;

        // Obtain the shared Tracker instance.
        CocoaApplication application = (CocoaApplication) getApplication();
        // An app-level analytics event is sent on every creation, whether or not the disclaimer
        // redirect follows.
        Tracker t = application.getTracker(CocoaApplication.TrackerName.APP_TRACKER);
        t.setScreenName(getString(R.string.category_app_level));
        // Send a screen view.
        t.send(new HitBuilders.EventBuilder()
                .setCategory(getString(R.string.category_app_level))
                .setAction(getString(R.string.action_home_launched))
                .build());


        fromActivity = getIntent().getIntExtra("FromActivity", 0);
        Log.d(TAG, "frm activity " + fromActivity);
        AppSettingPreferences appSettingPreferences = new AppSettingPreferences(this);
        // This task runs on every creation, including the path that redirects to the disclaimer.
        AsyncInsertPatientAdmissionOnce asyncInsertPatietnAdmissionOnce = new AsyncInsertPatientAdmissionOnce();
        asyncInsertPatietnAdmissionOnce.execute(mContext);
        Log.e("declaimer", "in home status:" + appSettingPreferences.isCaddyDesclaimerAccepted());

        // Until the disclaimer is accepted, the user is sent there with fromActivity so the
        // original target is kept. Calling finish() inside onCreate makes Android skip onStart and
        // onResume, which matters because no views are bound on this path.
        if (!appSettingPreferences.isCaddyDesclaimerAccepted()) {
            Intent i = new Intent(mContext, LegalDesclaimer.class);
            i.putExtra(Constant.KEY_FAVOURITES, true);
            i.putExtra("FromActivity", fromActivity);
            startActivity(i);
            Log.e("declaimer", "in home launching declaimer");
            finish();
        } else {
            setContentView(R.layout.pms_activity_homescreen_variation2);
            // Called right after setContentView, because it looks up views from that layout.
            initHomeScreen2();
            mBtnAbout = (LinearLayout) findViewById(R.id.about_ll);
            mBtnSetting = (LinearLayout) findViewById(R.id.setting_ll);
            mBtnPatient = (LinearLayout) findViewById(R.id.patient_ll);
            mBtnAntibiotics = (LinearLayout) findViewById(R.id.antibiotics_ll);
            mBtnCalculator = (LinearLayout) findViewById(R.id.calc_ll);
            mBtnDiagnosis = (LinearLayout) findViewById(R.id.diagnosis_ll);
            mBtnDrug = (LinearLayout) findViewById(R.id.drug_ll);
            mBtnNews = (LinearLayout) findViewById(R.id.news_ll);
            mSearchContainerInner = (LinearLayout) findViewById(R.id.ll_search_inner);
            mSearchContainerOuter = (LinearLayout) findViewById(R.id.ll_search_outer);
            mAutoCompleteSearch = (AutoCompleteTextView) findViewById(R.id.edt_searchView);

            mBtnSetting.setOnClickListener(this);
            mBtnPatient.setOnClickListener(this);
            mBtnAntibiotics.setOnClickListener(this);
            mBtnCalculator.setOnClickListener(this);
            mBtnDiagnosis.setOnClickListener(this);
            mBtnAbout.setOnClickListener(this);
            mBtnNews.setOnClickListener(this);
            mBtnDrug.setOnClickListener(this);
            // performClick runs onClick at once, so it must come after the listeners above are
            // registered. The chosen screen then opens on top of the home screen.
            if (fromActivity == 1) {
                mBtnPatient.performClick();
            } else if (fromActivity == 2) {
                mBtnCalculator.performClick();
            }

            /**Getting window parameters*/
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int height = dm.heightPixels;
            int width = dm.widthPixels;
            float xdpi = dm.xdpi;
            float ydpi = dm.ydpi;
            float yinches = height / ydpi;
            float xinches = width / xdpi;

            /**For small screen devices, the margins are reduced*/
            if ((xinches < 2.6) || (yinches < 4.4)) {
                // The fraction depends only on width. For example, 2.0 inches gives (2.6 - 2.0) /
                // 2.6 ≈ 0.23, so a 20 px margin becomes (int)(20 - 4.6) = 15 px.
                double percentMargins = ((2.6 - xinches) / 2.6);
                // Every tile below takes the patient tile's original left margin as its base, and
                // the same value is applied to all four sides.
                LinearLayout.LayoutParams mLPPatient = (LinearLayout.LayoutParams) mBtnPatient.getLayoutParams();
                int leftMarginPatient = mLPPatient.leftMargin;
                mLPPatient.setMargins((int) (leftMarginPatient - (leftMarginPatient * percentMargins)), (int) (leftMarginPatient - (leftMarginPatient * percentMargins)), (int) (leftMarginPatient - (leftMarginPatient * percentMargins)), (int) (leftMarginPatient - (leftMarginPatient * percentMargins)));


                LinearLayout.LayoutParams mLPAbout = (LinearLayout.LayoutParams) mBtnAbout.getLayoutParams();
                mLPAbout.setMargins((int) (leftMarginPatient - (leftMarginPatient * percentMargins)), (int) (leftMarginPatient - (leftMarginPatient * percentMargins)), (int) (leftMarginPatient - (leftMarginPatient * percentMargins)), (int) (leftMarginPatient - (leftMarginPatient * percentMargins)));


                LinearLayout.LayoutParams mLPAntibiotics = (LinearLayout.LayoutParams) mBtnAntibiotics.getLayoutParams();
                mLPAntibiotics.setMargins((int) (leftMarginPatient - (leftMarginPatient * percentMargins)), (int) (leftMarginPatient - (leftMarginPatient * percentMargins)), (int) (leftMarginPatient - (leftMarginPatient * percentMargins)), (int) (leftMarginPatient - (leftMarginPatient * percentMargins)));


                LinearLayout.LayoutParams mLPCalculator = (LinearLayout.LayoutParams) mBtnCalculator.getLayoutParams();
                mLPCalculator.setMargins((int) (leftMarginPatient - (leftMarginPatient * percentMargins)), (int) (leftMarginPatient - (leftMarginPatient * percentMargins)), (int) (leftMarginPatient - (leftMarginPatient * percentMargins)), (int) (leftMarginPatient - (leftMarginPatient * percentMargins)));


                LinearLayout.LayoutParams mLPDiagnosis = (LinearLayout.LayoutParams) mBtnDiagnosis.getLayoutParams();
                mLPDiagnosis.setMargins((int) (leftMarginPatient - (leftMarginPatient * percentMargins)), (int) (leftMarginPatient - (leftMarginPatient * percentMargins)), (int) (leftMarginPatient - (leftMarginPatient * percentMargins)), (int) (leftMarginPatient - (leftMarginPatient * percentMargins)));


                LinearLayout.LayoutParams mLPNews = (LinearLayout.LayoutParams) mBtnNews.getLayoutParams();
                mLPNews.setMargins((int) (leftMarginPatient - (leftMarginPatient * percentMargins)), (int) (leftMarginPatient - (leftMarginPatient * percentMargins)), (int) (leftMarginPatient - (leftMarginPatient * percentMargins)), (int) (leftMarginPatient - (leftMarginPatient * percentMargins)));


                LinearLayout.LayoutParams mLPSetting = (LinearLayout.LayoutParams) mBtnSetting.getLayoutParams();
                mLPSetting.setMargins((int) (leftMarginPatient - (leftMarginPatient * percentMargins)), (int) (leftMarginPatient - (leftMarginPatient * percentMargins)), (int) (leftMarginPatient - (leftMarginPatient * percentMargins)), (int) (leftMarginPatient - (leftMarginPatient * percentMargins)));
            }
            /**changing color of search container when text is changed*/
            mAutoCompleteSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!TextUtils.isEmpty(s.toString())) {
                        mSearchContainerInner.setBackgroundResource(R.drawable.search_bg_blank);
                    } else {
                        mSearchContainerInner.setBackgroundResource(R.drawable.search_bg);
                    }
                }
            });
            // A suggestion opens a calculation only while the EMR purchase status is 200;
            // otherwise tapping it does nothing.
            mAutoCompleteSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (AppPreferences.getEMRPurchaseStatus(mContext) == 200) {
                        IListItem item = searchAdapter.getItem(position);
                        launchCalculations(item);
                    }
                }
            });
            // Location tracking starts only for managed users. Non-managed users keep
            // mLocationClient null.
            AppSharedUserPreferences appSharedUserPreferences = new AppSharedUserPreferences(mContext);
            if(appSharedUserPreferences.isMannaged()){
                initFuseLocationService();
            }
        }
    }

    /**
     * Disposes any existing helper before creating a new one, so only one billing setup is live at
     * a time. Setup runs asynchronously, and the inventory query follows only on success.
     */
    private void startPlayStoreInApp() {
        CaddyLog.d(TAG, "startPlayStoreInApp called", IS_LOGGABLE);
        if (null != mContext && mHelper != null) {
            mHelper.dispose();
            mHelper = null;
            mHelper = new IabHelper(
                    mContext,
                    "YOUR_BASE64_ENCODED_PUBLIC_KEY");

        } else
            mHelper = new IabHelper(
                    mContext,
                    "YOUR_BASE64_ENCODED_PUBLIC_KEY");

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // The query is skipped if onDestroy has already nulled mContext or mHelper while
                // setup was in progress.
                if (result.isSuccess()) {
                    // IAB is set up; query the items we own.
                    if (null != mContext && mHelper != null)
                        mHelper.queryInventoryAsync(mGotInventoryListener);
                }
            }
        });
    }

    /**
     * Runs on every return to the screen. It drops location updates for users who are no longer
     * managed, restarts billing when needed, asks EmrService to pull purchases and verify email,
     * and rebuilds the search adapter.
     */
    @Override
    protected void onResume() {
        super.onResume();
        DeviceLevelPref deviceLevelPref = new DeviceLevelPref(mContext);
        AppSharedUserPreferences appSharedUserPreferences = new AppSharedUserPreferences(mContext);
        // If the user stopped being managed while the screen was away, an existing location
        // connection is closed here.
        if (!appSharedUserPreferences.isMannaged()) {
            if (mLocationClient != null) {
                if (mLocationClient.isConnected()) {
                    mLocationClient.disconnect();
                }
            }
        }
        // Billing setup restarts when the synced EMR status is 2, or while the device has not yet
        // been marked by the tier-two purchase.
        if (AppPreferences.getEMRPurchaseStatusSynced(mContext) == 2 || !deviceLevelPref.getMedicalPurchase()) {
            startPlayStoreInApp();
        }
        // Purchase pull and email verification requests go to EmrService on every resume, whatever
        // the billing outcome.
        startPurchaseFetch();
        AppCredentialPreferences appCredentialPreferences = new AppCredentialPreferences(mContext);
        startEmailVerifiaction();
        if (!TextUtils.isEmpty(appCredentialPreferences.getEmailId())) {
            appCredentialPreferences.isEmailVerified();
        }
        if (AppPreferences.getEMRPurchaseStatus(mContext) == 200) {
            List<IListItem> searchDatas = Helper.getSearchData(mContext, 4);
            searchAdapter = new SearchAdapter(mContext, searchDatas);
            mAutoCompleteSearch.setAdapter(searchAdapter);
        }
        // The adapter is built from Helper.getSearchData with argument 4 and replaces whatever
        // adapter was set before.
        List<IListItem> searchDatas = Helper.getSearchData(mContext, 4);
        searchAdapter = new SearchAdapter(mContext, searchDatas);
        mAutoCompleteSearch.setAdapter(searchAdapter);

    }

    /**
     * Method Called when activity goes in pause mode
     */
    @Override
    protected void onPause() {
        // Nothing is released here; the location client and billing helper stay active until
        // onDestroy or the next onResume.
        super.onPause();

    }


    /**
     * Starts EmrService with no extras; the action string alone tells it to pull purchases.
     */
    private void startPurchaseFetch() {
        Intent fetchPurchase = new Intent(mContext, EmrService.class);
        fetchPurchase.setAction("com.tacktile.testing.inappbill.ACTION_PURCHASE_PULL");
        startService(fetchPurchase);
    }

    /**
     * Each non-null purchase's original JSON is added under its own extra key.
     */
    private void pushPurchaseDetails(Purchase toolkitPurchase, Purchase toolkitManagePurchase, Purchase premiumPurchase, Purchase isabelToken, Purchase emrPurchaseTierTwo) {
        Log.d(TAG, "pushPurchaseDetails");
        Intent pushPurchase = new Intent(getApplicationContext(), EmrService.class);
        pushPurchase.setAction("com.tacktile.testing.inappbill.ACTION_PURCHASE_PUSH");
        if (null != toolkitPurchase) {
            pushPurchase.putExtra("toolkit_purchase", toolkitPurchase.getOriginalJson());
        }
        if (null != premiumPurchase) {
            pushPurchase.putExtra("emr_purchase", premiumPurchase.getOriginalJson());
        }
        if (null != emrPurchaseTierTwo) {
            pushPurchase.putExtra("emr_purchase_tier_two", emrPurchaseTierTwo.getOriginalJson());
        }
        if (null != toolkitManagePurchase) {
            pushPurchase.putExtra("toolkit_managed", toolkitManagePurchase.getOriginalJson());
        }
        if (null != isabelToken) {
            pushPurchase.putExtra("isabel_purchase", isabelToken.getOriginalJson());
        }
        // The service is started only if at least one purchase is present, so an inventory with no
        // owned products sends nothing.
        if (null != toolkitPurchase || null != premiumPurchase || null != toolkitManagePurchase || null != isabelToken || null != emrPurchaseTierTwo)
            startService(pushPurchase);
    }

    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        Log.d(TAG, "pay load " + payload);
        return true;
    }

    /**
     * The billing helper gets the result first, so results from its purchase flow are consumed
     * there. Anything it does not handle, or any result when no helper exists, falls through to
     * the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Pass on the activity result to the helper for handling
        if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }


    /**
     * Releases the location client and the billing helper
     */
    @Override
    public void onDestroy() {
        // Disconnects location, disposes the helper, then nulls both fields. Nulling them makes
        // any pending billing setup callback skip its inventory query.
        super.onDestroy();
        Log.d(TAG, "Destroying helper.");
        if (mLocationClient != null) {
            if (mLocationClient.isConnected()) {
                mLocationClient.disconnect();
            }
        }
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
        mContext = null;

    }

    /**
     * Called when user clicks on button on HomeScreen
     */
    @Override
    public void onClick(View view) {
        // Dispatches on the tapped view's id. Ids with no matching case, or a view not registered
        // here, fall through to the default and do nothing.
        switch (view.getId()) {
            // Launching patient list screen.
            case R.id.patient_ll:
                Helper.getDb(mContext);
                Log.d("Loc_test", "entering:" + LocationHelper.isEntering(mContext));
                AppSharedUserPreferences appSharedUserPreferences = new AppSharedUserPreferences(mContext);
                // A managed user outside the stored range only sees a toast. The isEntering flag
                // is written by checkLocCondition.
                if (appSharedUserPreferences.isMannaged() && !LocationHelper.isEntering(mContext)) {
                    Toast.makeText(mContext, "Out of range", Toast.LENGTH_LONG).show();
                } else {
                    // Obtain the shared Tracker instance.
                    CocoaApplication application = (CocoaApplication) getApplication();
                    Tracker t = application.getTracker(CocoaApplication.TrackerName.APP_TRACKER);
                    t.setScreenName(getString(R.string.action_emr_launched));
                    // Send a screen view.
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory(getString(R.string.category_app_level))
                            .setAction(getString(R.string.action_emr_launched))
                            .build());
                    // A status of 400 restarts billing setup in the background. Navigation below
                    // continues without waiting for it.
                    if (AppPreferences.getEMRPurchaseStatus(mContext) == 400) {
                        startPlayStoreInApp();
                    }
                    AppCredentialPreferences appCredentialPreferences = new AppCredentialPreferences(mContext);
                    // When isLoggedIn() returns true the user goes to RegistrationScreeen,
                    // otherwise to PatientListActivity, with extra 3. The task, image, add-patient
                    // and add-task tiles follow the same pattern with 4, 5, 7 and 6.
                    if (appCredentialPreferences.isLoggedIn()) {
                        Intent in1 = new Intent(mContext, RegistrationScreeen.class);
                        in1.putExtra("FromActivity", 3);
                        startActivity(in1);
                    } else {
                        Intent in2 = new Intent(mContext, PatientListActivity.class);
                        in2.putExtra("FromActivity", 3);
                        startActivity(in2);
                    }
                }
                break;


            case R.id.drug_ll:
                Intent in7 = new Intent(mContext, DrugLauncher.class);
                startActivity(in7);
                break;


            case R.id.calc_ll:
                // Obtain the shared Tracker instance.
                CocoaApplication application1 = (CocoaApplication) getApplication();
                Tracker t1 = application1.getTracker(CocoaApplication.TrackerName.APP_TRACKER);
                t1.setScreenName(getString(R.string.action_calculator_launched));
                // Send a screen view.
                t1.send(new HitBuilders.EventBuilder()
                        .setCategory(getString(R.string.category_app_level))
                        .setAction(getString(R.string.action_calculator_launched))
                        .build());
                // The calculator and antibiotics tiles share MedicalActivity and differ only in
                // the "id" extra: 5 for the calculator and 4 for antibiotics.
                Intent i = new Intent(this, MedicalActivity.class);
                i.putExtra("id", 5);
                startActivity(i);
                break;


            case R.id.diagnosis_ll:
                Intent in6 = new Intent(mContext, ISabelLauncher.class);
                startActivity(in6);
                break;


            case R.id.antibiotics_ll:
                Intent i3 = new Intent(this, MedicalActivity.class);
                i3.putExtra("id", 4);
                startActivity(i3);
                break;


            case R.id.news_ll:
                Intent in5 = new Intent(mContext, NewsLauncherActivity.class);
                startActivity(in5);
                break;


            // Launching Setting screen.
            case R.id.setting_ll:
                Intent i5 = new Intent(this, MedicalSettingActivity.class);
                startActivity(i5);
                break;


            // Launching About us screen.
            case R.id.about_ll:
                Intent i6 = new Intent(this, AboutActivity.class);
                startActivity(i6);
                break;


            // Launching task list.
            case R.id.task_ll:
                // Same login split as the patient tile, with extra 4 and no location or billing
                // check.
                AppCredentialPreferences appCredentialPreferencesList = new AppCredentialPreferences(mContext);
                if (appCredentialPreferencesList.isLoggedIn()) {
                    Intent in8 = new Intent(mContext, RegistrationScreeen.class);
                    in8.putExtra("FromActivity", 4);
                    startActivity(in8);
                } else {
                    Intent in9 = new Intent(mContext, PatientListActivity.class);
                    in9.putExtra("FromActivity", 4);
                    startActivity(in9);
                }


                break;


            // Launching clinical images.
            case R.id.clinical_images_ll:
                // Clinical images repeat the patient tile's billing restart for status 400, but
                // without the location check. They use extra 5.
                if (AppPreferences.getEMRPurchaseStatus(mContext) == 400) {
                    startPlayStoreInApp();
                }
                AppCredentialPreferences appCredentialPreferencesClincial = new AppCredentialPreferences(mContext);
                if (appCredentialPreferencesClincial.isLoggedIn()) {
                    Intent in10 = new Intent(mContext, RegistrationScreeen.class);
                    in10.putExtra("FromActivity", 5);
                    startActivity(in10);
                } else {
                    Intent in11 = new Intent(mContext, PatientListActivity.class);
                    in11.putExtra("FromActivity", 5);
                    startActivity(in11);
                }


                break;


            // Launching add patient.
            case R.id.add_patient_ll:
                // Same login split, with extra 7.
                AppCredentialPreferences appCredentialPreferencesAdd = new AppCredentialPreferences(mContext);
                if (appCredentialPreferencesAdd.isLoggedIn()) {
                    Intent in12 = new Intent(mContext, RegistrationScreeen.class);
                    in12.putExtra("FromActivity", 7);
                    startActivity(in12);
                } else {
                    Intent in13 = new Intent(mContext, PatientListActivity.class);
                    in13.putExtra("FromActivity", 7);
                    startActivity(in13);
                }


                break;


            // Launching add task.
            case R.id.add_task_ll:
                // mBtnTask is bound to add_task_ll, so this case handles that field's clicks,
                // using extra 6.
                AppCredentialPreferences appCredentialPreferencesTask = new AppCredentialPreferences(mContext);
                if (appCredentialPreferencesTask.isLoggedIn()) {
                    Intent in14 = new Intent(mContext, RegistrationScreeen.class);
                    in14.putExtra("FromActivity", 6);
                    startActivity(in14);
                } else {
                    Intent in15 = new Intent(mContext, PatientListActivity.class);
                    in15.putExtra("FromActivity", 6);
                    startActivity(in15);
                }


                break;





            // Launching OCR screen.
            case R.id.add_ocr_ll:
                Intent ocr = new Intent(mContext, OcrMainActivity.class);
                startActivity(ocr);
                break;


            // Launching Registration Screen.
            case R.id.login_reg_ll:

                Intent in16 = new Intent(mContext, RegistrationScreeen.class);
                startActivity(in16);
                break;


            // Launching Feedback.
            case R.id.feedback_ll:

                // The dialog is shown through the support fragment manager under the tag
                // "feedback_dialog".
                FeedbackDialogFragment feedback = new FeedbackDialogFragment();
                feedback.show(getSupportFragmentManager(), "feedback_dialog");
                break;
            // Toggles the outer search container and clears the text when showing it.
            // initHomeScreen2 hides mBtnSearch, so this runs only if that view is made visible
            // again.
            case R.id.img_search:
                if (mSearchContainerOuter.getVisibility() == View.VISIBLE) {
                    mSearchContainerOuter.setVisibility(View.GONE);
                } else {
                    mAutoCompleteSearch.setText("");
                    mSearchContainerOuter.setVisibility(View.VISIBLE);
                }
                break;


            default:
                break;
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return super.onMenuItemSelected(featureId, item);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // PollingUtility is told true on start and false on stop, so the pair brackets the time
        // this screen is visible.
        PollingUtility.notifyForegroundStateChanged(this, true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PollingUtility.notifyForegroundStateChanged(this, false);
    }

    /**
     * Opens a search result in MediCalculatorActivity, passing the key, display name and class
     * name, plus one type-specific extra.
     */
    private void launchCalculations(IListItem item) {
        Log.d(TAG, "Display Name: " + item.getDisplayName());
        Log.d(TAG, "Id: " + item.getId());
        Log.d(TAG, "Type: " + item.getTypeId());
        // Items with type id 3 are ignored, so no activity starts for them.
        if (item.getTypeId() != 3) {
            Intent mintent = new Intent(mContext, MediCalculatorActivity.class);
            Log.d(TAG, "Trying to launch activity");
            mintent.putExtra("favorite_key", item.getKey());
            mintent.putExtra("display_name", item.getDisplayName());
            mintent.putExtra("class_name", item.getClassName());
            // The cast relies on the type id matching the item's class. Type 1 must be a
            // Calculation and type 2 an AntiBiotics, or a ClassCastException is thrown.
            if (item.getTypeId() == 1) {
                mintent.putExtra("calculation_reference", ((Calculation) item).getReference());
            } else if (item.getTypeId() == 2) {
                mintent.putExtra("best_suggestion", ((AntiBiotics) item).getUrl());
            }
            startActivity(mintent);
        }
    }

    /**
     * Starts EmrService with the email verification action and no extras; it is called from every
     * onResume.
     */
    void startEmailVerifiaction() {
        Intent email_verification = new Intent(mContext, EmrService.class);
        email_verification.setAction("com.tacktile.testing.inappbill.EMAIL_VERIFICATION");
        startService(email_verification);
    }

    @Override
    protected void onRestart() {
        // When the inner container is visible, returning to the screen clears the query and hides
        // the outer search container.
        if (mSearchContainerInner.getVisibility() == View.VISIBLE) {
            mAutoCompleteSearch.setText("");
            mSearchContainerOuter.setVisibility(View.GONE);
        }
        super.onRestart();
    }

    /**
     * Asks for high-accuracy fixes every 600000 ms (10 minutes), but accepts them as often as
     * every 1000 ms (1 second). connect() is asynchronous and leads to onConnected or
     * onConnectionFailed.
     */
    void initFuseLocationService() {
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(600000L);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setFastestInterval(1000L);
        mLocationClient = new LocationClient(this, this, this);
        mLocationClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // If Play services offers a resolution, it is launched with request code 9000; otherwise
        // only the error code is logged.
        if (connectionResult.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                // Thrown if Google Play services canceled the original
                // PendingIntent
                Log.d(TAG, e + "");
                e.printStackTrace();
            }
            // If no resolution is available, log the error code.
        } else {
            Log.d(TAG, connectionResult.getErrorCode() + "");
        }
    }

    /**
     * Checks the last known location right away, then subscribes to updates, which arrive through
     * onLocationChanged.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "connected..");
        getLocation();
        mLocationClient.requestLocationUpdates(mLocationRequest, this);
    }

    @Override
    public void onDisconnected() {
        Log.d(TAG, "disconnected..");
    }

    @Override
    public void onLocationChanged(Location location) {
        checkLocCondition(location);
    }

    /**
     * Runs a check only when Play services reports success. A null last location still reaches
     * checkLocCondition, which treats it as in range.
     */
    public void getLocation() {
        if (servicesConnected()) {
            // Get the current location
            Location currentLocation = mLocationClient.getLastLocation();
            Log.d(TAG, "cur location:" + currentLocation);
            checkLocCondition(currentLocation);
        }
    }

    /**
     * Returns true only when isGooglePlayServicesAvailable reports SUCCESS; any other code returns
     * false.
     */
    private boolean servicesConnected() {
        // Check that Google Play services is available
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        boolean isPlayServicesConnected = false;
        // If Google Play services is available
        if (ConnectionResult.SUCCESS == resultCode) {
            isPlayServicesConnected = true;
            Log.d(TAG, "play_services_available");
        } else {
            isPlayServicesConnected = false;
            Log.d(TAG, "play service not available");
        }
        return isPlayServicesConnected;
    }

    /**
     * Compares a fix with the point stored through LocationHelper and stores the result as the
     * entering flag. For example, 80 m away stores false and sends the
     * "com.tacktile.testing.killswitch" broadcast, while 30 m stores true. A missing fix or a
     * missing stored point also stores true.
     */
    private void checkLocCondition(Location curlocation) {
        Log.d(TAG, "location" + curlocation);
        Location pointLocation = LocationHelper.retrievelocationFromPreferences(this);
        // The flag is set to true up front, so it reads as in range unless a measured distance
        // over 50 m overrides it.
        LocationHelper.setEntering(this, true);
        if (curlocation != null && pointLocation != null) {
            float distance = curlocation.distanceTo(pointLocation); //in Meters
            if (distance > 50) {
                LocationHelper.setEntering(this, false);
                Helper.sendUIBroadCast(this, "com.tacktile.testing.killswitch");
            } else {
                LocationHelper.setEntering(this, true);
            }
            Log.d(TAG, "Distance from Point:" + distance);
        } else {
            LocationHelper.setEntering(this, true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the user to the launcher's home screen and finishes this activity, so the
        // screens behind it in the task are not shown.
        Intent returnIntent = new Intent();
        returnIntent.addCategory(Intent.CATEGORY_HOME);
        returnIntent.setAction(Intent.ACTION_MAIN);
        returnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(returnIntent);

        finish();

    }


    /**
     * Setting every colour to transparent hides the refresh indicator, and the refresh listener
     * does nothing.
     */
    private void initSearch() {
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // Setting the color to transparent since no need for this swipe layout
        swipeLayout.setColorScheme(
                android.R.color.transparent,
                android.R.color.transparent,
                android.R.color.transparent,
                android.R.color.transparent);

        swipeLayout.setRefreshing(false);
        // Refreshing is not used
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //DO NOTHING
            }
        });

        // The touch listener returns true for every event, so the swipe layout consumes all
        // touches. Only ACTION_UP toggles the outer search container, clearing the text when
        // showing it.
        swipeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (mSearchContainerOuter.getVisibility() == View.VISIBLE) {
                            mSearchContainerOuter.setVisibility(View.GONE);
                        } else {
                            mAutoCompleteSearch.setText("");
                            mSearchContainerOuter.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Binds the secondary tiles and the search icon and registers this activity as their click
     * listener.
     */
    private void initHomeScreen2() {
        mBtnTaskList = (LinearLayout) findViewById(R.id.task_ll);
        mBtnImages = (LinearLayout) findViewById(R.id.clinical_images_ll);
        mBtnAddPatient = (LinearLayout) findViewById(R.id.add_patient_ll);
        mBtnTask = (LinearLayout) findViewById(R.id.add_task_ll);
        mBtnOcr = (LinearLayout) findViewById(R.id.add_ocr_ll);
        mBtnLoginReg = (LinearLayout) findViewById(R.id.login_reg_ll);
        mBtnFeedback = (LinearLayout) findViewById(R.id.feedback_ll);

        mBtnSearch = (ImageView) findViewById(R.id.img_search);

        // The search icon is hidden, but its listener is still attached.
        mBtnSearch.setVisibility(View.GONE);
        mBtnTaskList.setOnClickListener(this);
        mBtnImages.setOnClickListener(this);
        mBtnAddPatient.setOnClickListener(this);
        mBtnTask.setOnClickListener(this);
        mBtnOcr.setOnClickListener(this);
        mBtnLoginReg.setOnClickListener(this);
        mBtnFeedback.setOnClickListener(this);
        mBtnSearch.setOnClickListener(this);
    }

    /**
     * The local listener hides the field of the same name and only records the tier-two purchase.
     * The query runs only while the device is not yet marked, and mHelper must already be non-null
     * and set up.
     */
    void checkPurchase() {
        IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result,
                                                 Inventory inventory) {

                // Is it a failure?
                if (result.isFailure()) {
                    return;
                }

                // Mark the device as purchased when the tier two product is owned
                Purchase purchase = inventory.getPurchase("com.caddy.pro.tiertwopricing");
                if (null != purchase) {
                    if (purchase.getSku().equals("com.caddy.pro.tiertwopricing")) {
                        Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase.toString());
                        DeviceLevelPref deviceLevelPref = new DeviceLevelPref(mContext);
                        deviceLevelPref.setMedicalPurchase();
                    }
                }
            }
        };

        DeviceLevelPref deviceLevelPref = new DeviceLevelPref(mContext);
        if (!deviceLevelPref.getMedicalPurchase()) {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        }

    }

    /**
     * The constructor builds its preferences from mContext, so an instance must be created while
     * the activity is alive.
     */
    class AsyncEmailVerification extends AsyncTask<String, String, String> {
        AppCredentialPreferences appCredentialPreferences;

        public AsyncEmailVerification() {
            appCredentialPreferences = new AppCredentialPreferences(mContext);
        }

        @Override
        protected String doInBackground(String... params) {
            // Without a network connection nothing is fetched or written. When it is available,
            // only a true result is stored, so this task never resets the verified flag to false.
            if (Helper.isNetworkAvailable(getApplicationContext())) {
                FetchEmailVerifiedStatuse fetchEmailVerifiedStatuse = new FetchEmailVerifiedStatuse();
                boolean status = fetchEmailVerifiedStatuse.fetch(getApplicationContext());
                if (status)
                    appCredentialPreferences.setEmailVerified(status);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // After the background step, the verified state is read again, but only for users who
            // have an email id stored.
            if (!TextUtils.isEmpty(appCredentialPreferences.getEmailId())) {
                appCredentialPreferences.isEmailVerified();
            }
        }
    }


}
