/*
 * Hosts one fragment named by the class_name extra, titles the screen with display_name, and
 * offers settings, a reference page and feedback from the menu. Opening the reference swaps it
 * into the same container on the back stack. mIsReferenceShown keeps repeated taps from stacking
 * copies until back is pressed and clears it.
 */
package com.selterel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.selterel.dialogfragment.FeedbackDialogFragment;
import com.selterel.fragment.CalculationReferenceFragment;

/**
 * One-pane screen for a calculator or an antibiotic guide: shows the fragment named by the
 * "class_name" extra with the extras as its arguments, as MedicalActivity's two-pane branch does.
 */
public class MediCalculatorActivity extends ActionBarActivity {

    private static final String FRAGMENT_TAG = "calculation_fragment";

    private String mDisplayName;
    private String mReferenceUrl;
    /**
     * True from opening the reference until the next back press.
     */
    private boolean mIsReferenceShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medi_activity_calculator);
        // The launching intent must carry extras; getExtras returns null otherwise and the next
        // line would throw.
        Bundle extras = getIntent().getExtras();
        mDisplayName = extras.getString("display_name");
        mReferenceUrl = extras.getString("calculation_reference");
        setTitle(mDisplayName);
        // Only on first creation: a recreated activity gets its fragment back from the fragment
        // manager under FRAGMENT_TAG.
        if (savedInstanceState == null) {
            // Fragment.instantiate creates the class by name through reflection and gives it all
            // the extras as arguments.
            Fragment fragment = Fragment.instantiate(this, extras.getString("class_name"), extras);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.detail_fragment_container, fragment, FRAGMENT_TAG).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // The reference item shows only when calculation_reference was passed and is non-empty;
        // null hides it too.
        menu.findItem(R.id.action_reference).setVisible(!TextUtils.isEmpty(mReferenceUrl));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                startActivity(new Intent(this, CalculationPreferenceFrgActivity.class));
                return true;
            case R.id.action_reference:
                // A tap while the reference is already up does nothing but still reports the event
                // as handled.
                if (!mIsReferenceShown) {
                    Fragment fragment = new CalculationReferenceFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("calculation_reference", mReferenceUrl);
                    fragment.setArguments(bundle);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.detail_fragment_container, fragment, FRAGMENT_TAG);
                    transaction.addToBackStack("calculation_reference_tab");
                    transaction.commit();
                    mIsReferenceShown = true;
                }
                return true;
            case R.id.feedback:
                Bundle bundle = new Bundle();
                bundle.putString("cal_name", mDisplayName);
                FeedbackDialogFragment feedbackDialogFragment = new FeedbackDialogFragment();
                feedbackDialogFragment.setArguments(bundle);
                feedbackDialogFragment.show(getSupportFragmentManager(), "feedback_dialog");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Cleared before super so the flag is false whether back pops the reference or leaves the
        // screen.
        mIsReferenceShown = false;
        super.onBackPressed();
    }
}
