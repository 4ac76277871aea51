/*
 * Shows the Isabel disclaimer and doubles as its purchase screen, depending on whether the
 * disclaimer was already accepted. On a first visit, OK records a trial: it sets the disclaimer
 * flag, purchase status 3 and sync flag 2, pushes a Purchase built from fixed JSON to EmrService,
 * then opens ISabelLauncher. Once accepted, the screen logs an analytics event, swaps in the
 * second disclaimer text, and OK starts a subscription flow for sku "isabel". In parallel,
 * IabHelper setup queries inventory. An owned "isabel" purchase stores status 1 and closes the
 * screen. onActivityResult routes billing results to the helper, and onDestroy disposes it.
 */
package com.selterel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvania.inappbill.IabHelper;
import com.melvania.inappbill.IabResult;
import com.melvania.inappbill.Inventory;
import com.melvania.inappbill.Purchase;
import com.melvania.sharedpreference.AppSettingPreferences;
import com.melvania.utility.AppPreferences;
import com.melvania.utility.CocoaApplication;
import com.melvania.webservice.service.EmrService;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.selterel.log.CaddyLog;

import org.json.JSONException;

public class IsabelDesclaimer extends ActionBarActivity {
    private static final String TAG = IsabelDesclaimer.class.getSimpleName();
    /**
     * Holds this activity so the anonymous listeners below can pass it as a Context.
     */
    private IsabelDesclaimer mContext;
    private IabHelper mHelper;
    /**
     * Request code given to the purchase flow; onActivityResult hands results back to mHelper,
     * which recognises this code.
     */
    static final int RC_REQUEST = 10001;
    /**
     * Passed to every CaddyLog.d call in this class.
     */
    private static final boolean IS_LOGGABLE = true;
    private ActionBar mActionBar;
    private AppSettingPreferences mAppSettingPreferences;
    private TextView mtvDisclaimerTExt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.isabel_desclaimer);
        mContext = this;
        Button Ok = (Button) findViewById(R.id.ok);
        mAppSettingPreferences = new AppSettingPreferences(mContext);
        mtvDisclaimerTExt=(TextView) findViewById(R.id.isabel_diclaimer);

         // Read once in onCreate, so the analytics hit and the second disclaimer text appear only
         // when the screen opens after acceptance, not after a click.
         if(mAppSettingPreferences.isIsabelDisclaimerAccepted())
         {
             Tracker t = ((CocoaApplication) getApplication()).getTracker(CocoaApplication.TrackerName.APP_TRACKER);
             t.send(new HitBuilders.EventBuilder()
                     .setCategory(getString(R.string.category_isabel))
                     .setAction(getString(R.string.action_isabel))
                     .setLabel(getString(R.string.isabel_purchase_screen)).build());
             CaddyLog.d(TAG,getString(R.string.isabel_purchase_screen),IS_LOGGABLE);
             mtvDisclaimerTExt.setText( mContext.getResources().getString(R.string.isabel_disclaimer_2));
         }
        setTitlebar();
        Ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              // Chooses per click between recording the trial and starting the paid subscription
              // flow.
              if(!mAppSettingPreferences.isIsabelDisclaimerAccepted())
              {

                  // If the JSON parse throws, this stays null and pushPurchaseDetails sends
                  // nothing, because every argument is then null.
                  Purchase isabelTrialPurchase = null;
                  try {
                      isabelTrialPurchase=new Purchase("inapp","{\"orderId\": \"\", \"packageName\": \"\", \"productId\":0\"\", \"purchaseState\":0, \"purchaseTime\":0, \"purchaseToken\": \"\"}","123");
                  } catch (JSONException e) {
                      e.printStackTrace();
                  }
                  // Preferences are written before the push and before the launcher starts, so
                  // ISabelLauncher already sees the accepted flag and status 3.
                  AppPreferences.setIsabelPurchaseServerSynced(mContext,2);
                      mAppSettingPreferences.setIsabelDisclaimer(true);
                      CaddyLog.d(TAG,"trial purchased",IS_LOGGABLE);
                      AppPreferences.setIsabelPurchaseStatus(mContext,3);
                      pushPurchaseDetails(null,null,null,isabelTrialPurchase);

                  // Finishing first removes this screen from the back stack, so Back from the
                  // launcher does not return here.
                  finish();
                  startActivity(new Intent(mContext, ISabelLauncher.class));

              }
                else
              {
                  onIsabelBuyButtonClicked();
              }
            }
        });
        // The helper is created after the click listener is registered, and setup completes
        // asynchronously.
        mHelper = new IabHelper(mContext,
                "YOUR_BASE64_ENCODED_PUBLIC_KEY");

        // Only a successful setup triggers the inventory query. On failure nothing is reported and
        // the screen stays usable.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    Log.d(TAG, "Setup successful. Querying inventory.");
                    // Guards against onDestroy having already disposed and nulled the helper
                    // before this callback runs.
                    if (mHelper != null)

                    mHelper.queryInventoryAsync(mGotInventoryListener);
                }
            }
        });
    }

    /**
     * Replaces the action bar with a custom view. The back area calls onBackPressed, the search
     * area is hidden but keeps its space (INVISIBLE), and the title is blank.
     */
    private void setTitlebar() {
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);

        mActionBar.setCustomView(R.layout.pms_v_titlebar_tools);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebar));
        View view = mActionBar.getCustomView();
        LinearLayout mBackClick = (LinearLayout) view.findViewById(R.id.pms_a_tools_titlebar_ll_back);
        LinearLayout mLLSearch = (LinearLayout) view.findViewById(R.id.pms_a_tools_titlebar_ll_search);
        mLLSearch.setVisibility(View.INVISIBLE);
        mBackClick.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView titleText = (TextView) view.findViewById(R.id.pms_a_tools_titlebar_tv_title);
        titleText.setText("");
    }

    /**
     * Failed results and rejected payloads return silently. Only sku "isabel" updates state,
     * sending an analytics hit, status 1 and sync flag 2 before the push and navigation.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                return;
            }
            if (purchase.getSku().equals("isabel")) {

                Tracker t = ((CocoaApplication) getApplication()).getTracker(CocoaApplication.TrackerName.APP_TRACKER);
                t.send(new HitBuilders.EventBuilder()
                        .setCategory(getString(R.string.category_isabel))
                        .setAction(getString(R.string.action_isabel))
                        .setLabel(getString(R.string.isabel_purchased)).build());
                // Status 1 marks a paid purchase, distinct from the 3 stored for the trial path.
                AppPreferences.setIsabelPurchaseStatus(mContext,1);
                AppPreferences.setIsabelPurchaseServerSynced(getApplicationContext(), 2);
                pushPurchaseDetails(null, null, null, purchase);

                finish();
                startActivity(new Intent(mContext, ISabelLauncher.class));


            }
        }
    };

    public void onIsabelBuyButtonClicked() {
        String payload = "";
        // The empty payload is what verifyDeveloperPayload later reads back from the Purchase.
        mHelper.launchSubscriptionPurchaseFlow(this, "isabel", RC_REQUEST, mPurchaseFinishedListener, payload);
    }

    /**
     * Verifies the developer payload of a purchase. Currently accepts every purchase.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();

        return true;
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure()) {
                return;
            }
            // Returns null when "isabel" is not owned, and in that case no state changes.
            Purchase isabelPurchase = inventory.getPurchase("isabel");
            if (isabelPurchase != null && verifyDeveloperPayload(isabelPurchase) && mContext != null)
                 {
                AppPreferences.setIsabelPurchaseStatus(mContext, 1);
                // Also sets the disclaimer flag, so a later visit takes the purchase-screen
                // branch.
                mAppSettingPreferences.setIsabelDisclaimer(true);
                     CaddyLog.d(TAG,"inapp query purchased",IS_LOGGABLE);

                pushPurchaseDetails(null, null, null, isabelPurchase);
                         // Closes the screen without opening ISabelLauncher, unlike the purchase
                         // listener.
                         finish();
            }
            Log.d(TAG, "Initial inventory query finished.");
        }
    };
    /**
     * When mHelper is null the result is dropped entirely. When the helper handles it, super is
     * skipped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper to handle
        if (mHelper != null && !mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled here; everything else goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the helper lets late asynchronous callbacks detect destruction through the check
        // in setup.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }

    /**
     * Builds one EmrService intent with the push action. Each non-null purchase adds its original
     * JSON under its own key. Example: (null, null, null, p) yields a single "isabel_purchase"
     * extra.
     */
    private void pushPurchaseDetails(Purchase toolkitPurchase, Purchase toolkitManagePurchase, Purchase emrPurchase, Purchase isabel) {
        Log.d(TAG, "pushPurchaseDetails");


        // push purchase details to server

        Intent intent = new Intent(getApplicationContext(), EmrService.class);
        intent.setAction("com.tacktile.testing.inappbill.ACTION_PURCHASE_PUSH");
        if (toolkitPurchase != null) {
            intent.putExtra("toolkit_purchase", toolkitPurchase.getOriginalJson());
        }
        if (emrPurchase != null) {
            intent.putExtra("emr_purchase", emrPurchase.getOriginalJson());
        }
        if (toolkitManagePurchase != null) {
            intent.putExtra("toolkit_managed", toolkitManagePurchase.getOriginalJson());
        }
        if (isabel != null) {
            intent.putExtra("isabel_purchase", isabel.getOriginalJson());
        }

        // The service starts only if at least one purchase was supplied; all-null calls do
        // nothing.
        if (toolkitPurchase != null
                || emrPurchase != null || toolkitManagePurchase != null|| isabel != null) {
            startService(intent);
        }
    }

}
