/*
 * Shows either an antibiotics list or a calculations list, chosen by the integer "id" extra. It
 * opens the selected item in a detail pane when the layout has one, or in a separate calculator
 * activity when it does not. onCreate builds the custom title bar and search views, then places
 * the list fragment; onResume and onRestoreInstanceState rebuild the search adapter for the same
 * type. Selections arrive from the list fragments through onInformationItemSelected or from the
 * search dropdown, and may be sent to a purchase screen first. mIsReferenceShown records whether
 * the reference fragment sits on the back stack above the detail form.
 */
package com.selterel;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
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

import com.melvania.adapters.SearchAdapter;
import com.melvania.entities.AntiBiotics;
import com.melvania.entities.Calculation;
import com.melvania.interfaces.IListItem;
import com.melvania.sharedpreference.AppSharedUserPreferences;
import com.melvania.sharedpreference.DeviceLevelPref;
import com.melvania.utility.AppPreferences;
import com.melvania.utility.CocoaApplication;
import com.melvania.utility.Helper;
import com.melvania.utility.PollingUtility;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.selterel.callbacks.InformationItemClickListener;
import com.selterel.dialogfragment.FeedbackDialogFragment;
import com.selterel.fragment.CalculationReferenceFragment;
import com.selterel.listfragment.ExpandableAntibioticsListFragment;
import com.selterel.listfragment.ExpandableCalculationsListFragment;

import java.util.Calendar;
import java.util.List;

/**
 * Implements the click listener for the title bar views and the list fragments' item callback, so
 * both routes into a selected item pass through this activity.
 */
public class MedicalActivity extends ActionBarActivity implements View.OnClickListener, InformationItemClickListener {

    /**
     * Replaced on every setSearch call; the search item click handler reads positions from
     * whichever adapter was set last.
     */
    private com.melvania.adapters.SearchAdapter searchAdapter;
    private Context mContext;
    private static final String TAG = MedicalActivity.class.getSimpleName();
    private static final String FRAGMENT_TAG = "information";
    private ActionBar mActionBar;
    private LinearLayout mLLBack;
    private TextView mTXTTitle;
    private LinearLayout mLLSearchImg;
    private LinearLayout mSearchContainerOuter, mSearchContainerInner;
    private AutoCompleteTextView mAutoCompleteSearch;
    /**
     * 4 selects antibiotics and 5 selects calculations; it stays 0 when the intent has no extras,
     * and then neither setFragment nor setSearch does anything.
     */
    private int mFragmentType;
    private String mDisplayName;
    private String mClassName;
    /**
     * Set only when the two-pane menu is inflated, so setReferenceMenuItem must null-check it.
     */
    private MenuItem mRefernceMenuItem;
    private String mReferenceUrl;
    /**
     * True while the reference fragment replaces the detail form; it guards against pushing a
     * second reference entry and tells initComponents to pop it first.
     */
    private boolean mIsReferenceShown;
    /**
     * Null when the inflated layout has no detail container; every two-pane versus single-pane
     * choice in this class tests this field.
     */
    FrameLayout containerFrameLayout;
    private FragmentManager mFm;
    private static final String KEY_FRAG_TYPE = "key_fragment_type";

    LinearLayout tabLL;
    LinearLayout tabOuterLL;
    TextView tabTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The boolean resource locks orientation only on configurations that ask for portrait.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.pms_a_medicalactivity);

        mContext = this;
        containerFrameLayout = (FrameLayout) findViewById(R.id.detail_fragment_container);
        tabLL = (LinearLayout) findViewById(R.id.tab_ll);
        tabOuterLL = (LinearLayout) findViewById(R.id.tab_outer_ll);
        tabTitle = (TextView) findViewById(R.id.tab_title22);

        mFm = getSupportFragmentManager();

        setTitlebar();

        getByID();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing "id" key yields 0, which leaves the activity without a list fragment.
            mFragmentType = bundle.getInt("id");

        }
        setFragment(mFragmentType);
    }

    /**
     * Replaces the list container with the fragment for the given type and sets the title text;
     * other values change nothing.
     */
    private void setFragment(int fragmenType) {
        switch (fragmenType) {
            case 4: {

                setTitle("antibiotics");
                mFm.beginTransaction()
                        .replace(R.id.pms_a_mclactivity_container_calculatr,
                                new ExpandableAntibioticsListFragment()).commit();
            }
            break;
            case 5: {

                // On the calculator path, the launch is recorded through AppPreferences only when
                // the rate-us prompt is not shown.
                if (AppPreferences.isShowRateUs(mContext)) {
                    Helper.showRateUs(this);
                } else {
                    AppPreferences.calculatorLaunchCount(mContext);

                }
                setTitle("calculator");
                mFm.beginTransaction()
                        .replace(R.id.pms_a_mclactivity_container_calculatr,
                                new ExpandableCalculationsListFragment()).commit();

            }
            break;
        }

    }

    private void launchPurchase() {

        Intent purchaseExpire = new Intent(mContext, MediCalcPurchaseExpire.class);
        startActivity(purchaseExpire);

    }

    /**
     * The action bar is hidden while its custom view is configured, then shown again; the three
     * views are then looked up inside that custom view, not the activity layout.
     */
    private void setTitlebar() {
        getSupportActionBar().hide();
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setCustomView(R.layout.pms_v_titlebar_tools);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebar));
        mActionBar.show();
        View view = mActionBar.getCustomView();
        mLLBack = (LinearLayout) view.findViewById(R.id.pms_a_tools_titlebar_ll_back);
        mTXTTitle = (TextView) view.findViewById(R.id.pms_a_tools_titlebar_tv_title);
        mLLSearchImg = (LinearLayout) view.findViewById(R.id.pms_a_tools_titlebar_ll_search);

        mLLBack.setOnClickListener(this);
        mLLBack.setVisibility(View.VISIBLE);

        // In two-pane layouts the search icon is hidden and gets no listener, so the search toggle
        // in onClick can only fire in single-pane layouts.
        if (containerFrameLayout == null) {
            mLLSearchImg.setOnClickListener(this);
        } else {
            mLLSearchImg.setVisibility(View.GONE);
            mTXTTitle.setTextSize(25);
        }

    }

    @Override
    public void onClick(View v) {
        // The back view goes through onBackPressed so mIsReferenceShown is cleared as well.
        switch (v.getId()) {
            case R.id.pms_a_tools_titlebar_ll_back: {
                onBackPressed();
            }
            break;

            case R.id.pms_a_tools_titlebar_ll_search: {
                // Toggles the search bar; clearing the text on hide also makes afterTextChanged
                // restore the empty-state background.
                if (mSearchContainerOuter.getVisibility() == View.VISIBLE) {
                    mAutoCompleteSearch.setText("");
                    mSearchContainerOuter.setVisibility(View.GONE);
                } else {
                    mSearchContainerOuter.setVisibility(View.VISIBLE);
                    mAutoCompleteSearch.setFocusable(true);
                    mAutoCompleteSearch.requestFocus();

                    // The keyboard is requested after focus, because showSoftInput acts on the
                    // view that holds focus.
                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(mAutoCompleteSearch, InputMethodManager.SHOW_IMPLICIT);

                }
            }

            default:
                break;
        }
    }

    @Override
    public void onInformationItemSelected(IListItem information, int fragmentId) {

        Log.d(TAG, "information selected: " + information.getDisplayName());
        Log.d(TAG, "fragmentId: " + fragmentId);

        if (containerFrameLayout != null) {
            Bundle bundle = new Bundle();
            bundle.putString("favorite_key", information.getKey());
            bundle.putString("display_name", information.getDisplayName());
            bundle.putString("class_name", information.getClassName());
            // Type 1 items are cast to Calculation for their reference, type 2 to AntiBiotics for
            // their URL; other types add neither extra.
            if (information.getTypeId() == 1) {
                bundle.putString("calculation_reference",
                        ((Calculation) information).getReference());
                // The calculation launch is recorded before the gate below reads
                // getCalculationLaunchCount, so this selection itself counts toward the limit.
                AppPreferences.setCalculationLaunchCount(mContext);

            } else if (information.getTypeId() == 2) {
                bundle.putString("best_suggestion",
                        ((AntiBiotics) information).getUrl());
            }

            // First gate: without the medical purchase, a launch count of 5 or more opens the
            // purchase screen. For example, a count of 4 passes and a count of 5 is blocked.
            // Second gate: a user who is not managed, whose EMR purchase status is not 200 and who
            // is flagged for the subscribe prompt is also redirected. Only when neither gate
            // applies is the item opened.
            if (!new DeviceLevelPref(mContext).getMedicalPurchase() && AppPreferences.getCalculationLaunchCount(mContext) >= 5) {
                launchPurchase();
            } else if (!new AppSharedUserPreferences(mContext).isMannaged() && AppPreferences.getEMRPurchaseStatus(mContext) != 200 && AppPreferences.showMediCalcSubcribe(mContext)) {
                launchPurchase();
            } else {
                initComponents(bundle);
            }
        } else {
            // Same two gates as the two-pane branch, applied before launching the calculator
            // activity.
            if (!new DeviceLevelPref(mContext).getMedicalPurchase() && AppPreferences.getCalculationLaunchCount(mContext) >= 5) {
                launchPurchase();
            } else if (!new AppSharedUserPreferences(mContext).isMannaged() && AppPreferences.getEMRPurchaseStatus(mContext) != 200 && AppPreferences.showMediCalcSubcribe(mContext)) {
                launchPurchase();
            }else
                launchCalculations(information);
        }

    }

    /**
     * Loads the item's fragment class into the detail pane with the bundle as its arguments.
     * mClassName and mDisplayName keep their previous values if the keys are absent.
     */
    private void initComponents(Bundle arguments) {

        if (arguments.containsKey("class_name")) {
            mClassName = arguments.getString("class_name");

            Log.d(TAG, "initComponents:  mClassName " + mClassName);
        }

        if (arguments.containsKey("display_name")) {
            mDisplayName = arguments.getString("display_name");
            Log.d(TAG, "initComponents: " + mDisplayName);
        }

        // Only calculations carry a reference, so this is the only place that makes the reference
        // menu item visible.
        if (arguments.containsKey("calculation_reference")) {
            mReferenceUrl = arguments.getString("calculation_reference");
            setReferenceMenuItem(true);
        }

        // The reference fragment was added on the back stack, so it is popped before the new
        // detail fragment replaces the container.
        if (mIsReferenceShown) {
            // Hide references and show form fragment again
            removeReferenceFragment();
        }

        // Fragment.instantiate builds the class named by the item, so class_name must name a
        // Fragment subclass.
        Fragment fragement = Fragment.instantiate(mContext, mClassName, arguments);
        FragmentTransaction mFragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        fragement.setRetainInstance(true);
        mFragmentTransaction.replace(R.id.detail_fragment_container, fragement, FRAGMENT_TAG);
        mFragmentTransaction.commit();
        // The tab header is revealed and styled only the first time; later selections just update
        // its title.
        if (tabLL.getVisibility() != View.VISIBLE) {
            tabLL.setVisibility(View.VISIBLE);
            tabOuterLL.setBackgroundResource(R.drawable.tab_view_patient_home_bg);

        }
        tabTitle.setText(mDisplayName);

    }

    /**
     * popBackStack removes the top entry, which is the reference transaction added in
     * onOptionsItemSelected.
     */
    private void removeReferenceFragment() {
        mIsReferenceShown = false;
        mFm.popBackStack();

    }

    private void setReferenceMenuItem(boolean visible) {
        if (mRefernceMenuItem != null) {
            mRefernceMenuItem.setVisible(visible);
            mRefernceMenuItem.setEnabled(visible);
        }
    }

    @Override
    public void onBackPressed() {
        mIsReferenceShown = false;
        super.onBackPressed();
    }

    /**
     * Single-pane route: passes the same keys as the two-pane bundle as intent extras and starts
     * MediCalculatorActivity.
     */
    private void launchCalculations(IListItem information) {
        Log.d(TAG, "Display Name: " + information.getDisplayName());
        Calendar.getInstance().getTime();
        Log.d(TAG, "Display Name: " + information.getDisplayName());
        Log.d(TAG, "Id: " + information.getId());
        Log.d(TAG, "Type: " + information.getTypeId());
        Intent activity = new Intent(MedicalActivity.this, MediCalculatorActivity.class);
        Log.d(TAG, "Trying to launch activity");
        activity.putExtra("favorite_key", information.getKey());
        activity.putExtra("display_name", information.getDisplayName());
        activity.putExtra("class_name", information.getClassName());
        if (information.getTypeId() == 1) {
            activity.putExtra("calculation_reference",
                    ((Calculation) information).getReference());
            // As in the two-pane path, type 1 items record a calculation launch.
            AppPreferences.setCalculationLaunchCount(mContext);

        } else if (information.getTypeId() == 2) {
            activity.putExtra("best_suggestion",
                    ((AntiBiotics) information).getUrl());
        }
        startActivity(activity);

    }

    private void setTitle(String string) {
        mTXTTitle.setText(string);
    }

    /**
     * Looks up the search views and wires them: the text watcher swaps the inner background, and
     * the item click opens the chosen result.
     */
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
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text switches to the blank background, and empty text restores the
                // default search background.
                if (!TextUtils.isEmpty(s.toString())) {

                    mSearchContainerInner
                            .setBackgroundResource(R.drawable.search_bg_blank);
                } else {
                    mSearchContainerInner.setBackgroundResource(R.drawable.search_bg);
                }
            }
        });

        mAutoCompleteSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position indexes the adapter built by the latest setSearch call.
                IListItem item = searchAdapter.getItem(position);


                // In two-pane layouts the result opens directly through initComponents, and the
                // search text is cleared afterwards.
                if (containerFrameLayout != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("favorite_key", item.getKey());
                    bundle.putString("display_name", item.getDisplayName());
                    bundle.putString("class_name", item.getClassName());
                    if (item.getTypeId() == 1) {
                        bundle.putString("calculation_reference", ((Calculation) item).getReference());
                    } else if (item.getTypeId() == 2) {
                        bundle.putString("best_suggestion", ((AntiBiotics) item).getUrl());
                    }
                    initComponents(bundle);
                    mAutoCompleteSearch.setText("");
                } else {
                    launchCalculations(item);
                }

            }

        });
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Rebuilds the search adapter on each resume so its data is reloaded for the current type.
        setSearch(mFragmentType);
    }

    protected void emptyBackStack() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry, including any
        // reference fragment.
        mFm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_FRAG_TYPE, mFragmentType);
        outState.putString("display_name", mDisplayName);
        if (!TextUtils.isEmpty(mReferenceUrl)) {
            outState.putString("reference_url", mReferenceUrl);
        }
        outState.putBoolean("reference_fragment", mIsReferenceShown);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mFragmentType = savedInstanceState.getInt(KEY_FRAG_TYPE);
        setSearch(mFragmentType);
        if (savedInstanceState != null) {

            if (savedInstanceState.containsKey("display_name")) {
                Log.d(TAG, "onRestoreInstanceState: " + mDisplayName);
                mDisplayName = savedInstanceState.getString("display_name");
            }

            if (savedInstanceState.containsKey("reference_url")) {
                mReferenceUrl = savedInstanceState.getString("reference_url");
            }

            if (savedInstanceState.containsKey("reference_fragment")) {
                mIsReferenceShown = savedInstanceState.getBoolean("reference_fragment");
            }

            // In two-pane layouts the tab header is shown again with the restored title when it is
            // still hidden.
            if (containerFrameLayout != null && mDisplayName != null) {
                if (tabLL.getVisibility() != View.VISIBLE) {
                    tabLL.setVisibility(View.VISIBLE);
                    tabTitle.setText(mDisplayName);
                    tabOuterLL.setBackgroundResource(R.drawable.tab_detail_frag_bg);
                }

            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean flag = false;
        if (containerFrameLayout != null) {
            flag = true;
            getMenuInflater().inflate(R.menu.main, menu);
            mRefernceMenuItem = menu.findItem(R.id.action_reference);

        } else {
            flag = super.onCreateOptionsMenu(menu);
        }
        return flag;

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        int id = item.getItemId();
        boolean isItemSelected = false;
        switch (id) {
            case R.id.action_settings:

                // Devices at API level 11 or higher get the fragment-based preference activity,
                // and older ones get the other preference screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    startActivity(new Intent(this, CalculationPreferenceFrgActivity.class));
                } else {
                    startActivity(new Intent(this, CalculationPreference.class));
                }

                isItemSelected = true;
                break;
            case R.id.action_reference:

                Log.d(TAG, "References clicked");
                Log.d(TAG, "mIsReferenceShown :" + mIsReferenceShown);

                // Ignored while the reference is already shown, so repeated taps do not stack
                // reference entries.
                if (!mIsReferenceShown) {

                    // Sends an analytics event labelled with the current item's display name
                    // before showing its reference.
                    Tracker t = ((CocoaApplication) getApplication())
                            .getTracker(CocoaApplication.TrackerName.APP_TRACKER);
                    t.send(new HitBuilders.EventBuilder().setCategory(getString(R.string.category_calc))
                            .setAction(getString(R.string.action_reference_viewed))
                            .setLabel(mDisplayName)
                            .build());

                    Fragment fragement = new CalculationReferenceFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("calculation_reference", mReferenceUrl);
                    fragement.setArguments(bundle);
                    FragmentTransaction mFragmentTransaction = getSupportFragmentManager()
                            .beginTransaction();
                    fragement.setRetainInstance(true);
                    mFragmentTransaction.replace(R.id.detail_fragment_container, fragement,
                            FRAGMENT_TAG);

                    // Adding to the back stack lets Back or removeReferenceFragment bring the
                    // detail form back.
                    mFragmentTransaction.addToBackStack("calculation_reference_tab");
                    mFragmentTransaction.commit();
                    mIsReferenceShown = true;
                }
                isItemSelected = true;
                break;
            case R.id.feedback:
                // Opens the feedback dialog with the current item's display name under "cal_name".
                Bundle bundle = new Bundle();
                bundle.putString("cal_name", mDisplayName);
                FeedbackDialogFragment feedbackDialogFragment = new FeedbackDialogFragment();
                feedbackDialogFragment.setArguments(bundle);
                feedbackDialogFragment.show(mFm, "feedback_dialog");
                isItemSelected = true;
                break;
            default:
                isItemSelected = super.onOptionsItemSelected(item);
                break;

        }

        return isItemSelected

                ;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Paired with onStop so PollingUtility is told when this activity enters and leaves the
        // foreground.
        PollingUtility.notifyForegroundStateChanged(this, true);
    }

    @Override
    protected void onStop() {
        super.onStop();

        PollingUtility.notifyForegroundStateChanged(this, false);

    }

    /**
     * Type 4 loads Helper search data with argument 3 and type 5 with argument 2, then installs a
     * new adapter on the search view; other types keep the existing adapter.
     */
    private void setSearch(int fragmenType) {
        switch (fragmenType) {
            case 4: {
                List<IListItem> listItemsAnti = Helper.getSearchData(this, 3);
                searchAdapter = new SearchAdapter(this, listItemsAnti);
                mAutoCompleteSearch.setAdapter(searchAdapter);
            }
            break;
            case 5: {
                List<IListItem> listItems = Helper.getSearchData(this, 2);
                searchAdapter = new SearchAdapter(this, listItems);
                mAutoCompleteSearch.setAdapter(searchAdapter);
            }
            break;
        }
    }

}
