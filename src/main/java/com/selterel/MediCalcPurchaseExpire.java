/*
 * Subscription prompt shown when a purchase has expired. onCreate stores the time shown, sets up
 * IabHelper, and shows Subscribe and Login buttons with News hidden. Subscribe launches a purchase
 * flow for "com.caddy.pro". A successful result stores EMR status 200, pushes the purchase JSON to
 * EmrService under "emr_purchase", and returns to the previous screen. Login simply goes back.
 */
package com.selterel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvania.inappbill.IabHelper;
import com.melvania.inappbill.IabResult;
import com.melvania.inappbill.Purchase;
import com.melvania.utility.AppPreferences;
import com.melvania.webservice.service.EmrService;

public class MediCalcPurchaseExpire extends ActionBarActivity implements View.OnClickListener {

    protected static final String TAG = MediCalcPurchaseExpire.class.getSimpleName();
    static final int RC_REQUEST = 10001;
    private ActionBar mActionBar;
    private MediCalcPurchaseExpire mContext;
    private IabHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // Written on every onCreate, including recreation after a configuration change, so it
        // records the latest showing.
        AppPreferences.setMediCalcSubShownDate(mContext,System.currentTimeMillis());

        setContentView(R.layout.pms_a_purchase_expire);
        mActionBar = getSupportActionBar();

        setTitlebar();
        Button mBtnPurchase = (Button) findViewById(R.id.purchaseExp_btn_purchase);
        Button mBtnLogin = (Button) findViewById(R.id.purchaseExp_btn_Login);
        Button mBtnNews = (Button) findViewById(R.id.purchaseExp_btn_News);
        TextView txtPurchase= (TextView) findViewById(R.id.purchaseExp_Txt_purchase);
        txtPurchase.setText(getResources().getString(R.string.medicalc_purchase));
        // News is hidden, yet it still gets the listener; its case in onClick does nothing.
        mBtnNews.setVisibility(View.GONE);
        // Hard-coded label overrides whatever the layout sets for this button.
        mBtnPurchase.setText("Subscribe");
        mBtnPurchase.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mBtnNews.setOnClickListener(this);

        mHelper = new IabHelper(mContext,
                "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        // Setup success only logs; no inventory query follows, so owned purchases are not detected
        // on this screen.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    Log.d(TAG, "Setup successful. Querying inventory.");
                }
            }
        });
    }

    private void setTitlebar() {
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);

        mActionBar.setCustomView(R.layout.pms_v_titlebar_tools);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebar));
        View view = mActionBar.getCustomView();
        LinearLayout mBackClick = (LinearLayout) view.findViewById(R.id.pms_a_tools_titlebar_ll_back);
        LinearLayout mLLSearch = (LinearLayout) view.findViewById(R.id.pms_a_tools_titlebar_ll_search);
        TextView titleText = (TextView) findViewById(R.id.pms_a_tools_titlebar_tv_title);
        titleText.setText("purchase");
        // INVISIBLE keeps the search area's space in the title bar layout.
        mLLSearch.setVisibility(View.INVISIBLE);
        mBackClick.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches the three buttons registered in onCreate by view id.
        switch (v.getId()) {
            case R.id.purchaseExp_btn_Login:
                onBackPressed();
                break;
            case R.id.purchaseExp_btn_News:
                break;
            case R.id.purchaseExp_btn_purchase:
                promptBuy();
                break;

        }
    }
    private void promptBuy() {
        Log.d(TAG, "Upgrade button clicked; launching purchase flow for upgrade.");
        String payload = "";
        // Uses the one-time purchase flow, not the subscription flow. The outcome arrives through
        // onActivityResult and then mPurchaseFinishedListener.
        mHelper.launchPurchaseFlow(this, "com.caddy.pro", RC_REQUEST, mPurchaseFinishedListener, payload);
    }

    private void promptNews() {
        Intent intent=new Intent(mContext,NewsLauncherActivity.class);
        startActivity(intent);
    }

    private void promptLogin() {
        Intent intent = new Intent(mContext, RegistrationScreeen.class);
        Bundle data=new Bundle();
        data.putString("class_name","PurchaseExpire");
        intent.putExtras(data);
        startActivity(intent);
        finish();
    }

    /**
     * Failures are logged and ignored. Only sku "com.caddy.pro" changes state, and nothing is
     * shown to the user on failure.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {
                Log.e(TAG, "Error purchasing: " + result);
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                return;
            }
            Log.d(TAG, "Purchase successful.");
            if (purchase.getSku().equals("com.caddy.pro")) {
                // Status is stored before the push, so it is set even if the service later fails.
                AppPreferences.setEMRPurchaseStatus(mContext,200);

                // The purchase goes in the third slot, emrPurchase, so the intent carries it as
                // "emr_purchase".
                pushPurchaseDetails(null, null, purchase);
                Log.d(TAG, "Purchase EMR. Starting gas consumption.");
                // Leaves this screen once the purchase is recorded.
                onBackPressed();
            }
        }
    };
    /**
     * Verifies the developer payload of a purchase. Currently accepts every purchase.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the billing helper
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "Destroying helper.");
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }
    /**
     * Same pattern as the Isabel version, with three slots: every non-null purchase adds its JSON,
     * and the service starts only if any one is present.
     */
    private void pushPurchaseDetails(Purchase toolkitPurchase, Purchase toolkitManagePurchase,Purchase emrPurchase) {
        Log.d(TAG, "pushPurchaseDetails");

        // push purchase details to server
        Intent intent = new Intent(mContext, EmrService.class);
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
        if (toolkitPurchase != null
                || emrPurchase != null || toolkitManagePurchase != null) {
            startService(intent);
        }
    }


}
