/*
 * Offers an upgrade purchase through the in-app billing helper. onCreate records when the screen
 * was shown, wires the purchase and login buttons and starts the billing setup. The purchase
 * button starts the buy flow for a logged-in user and sends anyone else to registration. Billing
 * results come back through onActivityResult to mHelper, which calls mPurchaseFinishedListener; a
 * successful purchase is stored in AppPreferences and pushed to EmrService before the screen
 * closes, and onDestroy disposes the helper.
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
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.utility.AppPreferences;
import com.melvania.webservice.service.EmrService;

public class PurchaseExpire extends ActionBarActivity implements
		View.OnClickListener {

	private PurchaseExpire mContext;
	private ActionBar mActionBar;
	
	protected static final String TAG = PurchaseExpire.class.getSimpleName();

	private IabHelper mHelper;

	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Stamps the current time as the shown moment before any view work, so it is recorded even
		// if the user leaves at once.
		AppPreferences.setPatientSubShownDate(mContext, System.currentTimeMillis());
		setContentView(R.layout.pms_a_purchase_expire);
		mActionBar = getSupportActionBar();
		setTitlebar();
		Button mBtnPurchase = (Button) findViewById(R.id.purchaseExp_btn_purchase);
		Button mBtnLogin = (Button) findViewById(R.id.purchaseExp_btn_Login);
		Button mBtnNews = (Button) findViewById(R.id.purchaseExp_btn_News);
		// The news button is still wired to the listener but hidden, so it cannot be clicked.
		mBtnNews.setVisibility(View.GONE);
		mBtnPurchase.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
		mBtnNews.setOnClickListener(this);
		mHelper = new IabHelper(
				mContext,
				"YOUR_BASE64_ENCODED_PUBLIC_KEY");
		// launchPurchaseFlow and handleActivityResult below both work through this helper once its
		// setup has run.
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
		LinearLayout mBackClick = (LinearLayout)view.findViewById(R.id.pms_a_tools_titlebar_ll_back);
		LinearLayout mLLSearch = (LinearLayout)view.findViewById(R.id.pms_a_tools_titlebar_ll_search);
			TextView tvTitle = (TextView)findViewById(R.id.pms_a_tools_titlebar_tv_title);
		tvTitle.setText("purchase");
		// INVISIBLE rather than GONE keeps the search area's space, so the title bar layout does
		// not shift.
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
		switch (v.getId()) {
		case R.id.purchaseExp_btn_purchase:
			AppCredentialPreferences mPref=new AppCredentialPreferences(mContext);
			// A fresh preferences object reads the login state at click time; without a login the
			// user goes to registration instead of billing.
			if(mPref.isLoggedIn())
				promptBuy();
			else
				promptLogin();
			break;
		case R.id.purchaseExp_btn_Login:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	private void promptBuy() {
		Log.d(TAG,
				"Upgrade button clicked; launching purchase flow for upgrade.");
		String payload = "";
		// RC_REQUEST ties the billing screen's result to onActivityResult, where mHelper
		// recognises it; the empty payload is what the purchase later carries.
		mHelper.launchPurchaseFlow(this, "com.caddy.pro", RC_REQUEST,
				mPurchaseFinishedListener, payload);
	}
	
	private void promptNews(){
		Intent i = new Intent(mContext,NewsLauncherActivity.class);
		startActivity(i);
		
	}
	private void promptLogin(){
		
		Intent i = new Intent(mContext,RegistrationScreeen.class);
		Bundle data = new Bundle();
		data.putString("class_name", "PurchaseExpire");
		i.putExtras(data);
		startActivity(i);
		finish();
	}

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

			// A failed purchase returns without changing any stored state and leaves the screen
			// open.
			if (result.isFailure()) {
				Log.e(TAG, "Error purchasing: " + result);
				return;
			} else if (!verifyDeveloperPayload(purchase)) {
				return;
			}

			Log.d(TAG, "Purchase successful.");

			// Only the product bought in promptBuy is recorded: status 200 is stored, the purchase
			// JSON is pushed as the EMR purchase, and the screen closes.
			if (purchase.getSku().equals("com.caddy.pro")) {
				AppPreferences.setEMRPurchaseStatus(mContext, 200);
				pushPurchaseDetails(null, null, purchase);
				Log.d(TAG, "Purchase EMR. Starting gas consumption.");
				onBackPressed();
			}
		}
	};

	boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);
		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// Results that the helper does not claim, such as other request codes, go to the
			// default handling.
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		Log.d(TAG, "Destroying helper.");
		if (mHelper != null)
			mHelper.dispose();
		// The field is cleared after disposal, and the null check above keeps a second onDestroy
		// from disposing it twice.
		mHelper = null;
	}
	private void pushPurchaseDetails(Purchase toolkitPusrchase, Purchase toolkitManage, Purchase emrPurchase){
		Log.d(TAG, "pushPurchaseDetails");
		  Intent intent = new Intent(mContext, EmrService.class);
          intent.setAction("com.tacktile.testing.inappbill.ACTION_PURCHASE_PUSH");
          if(toolkitPusrchase!=null)
          intent.putExtra("toolkit_purchase", toolkitPusrchase.getOriginalJson());
          if(emrPurchase!=null)
          intent.putExtra("emr_purchase", emrPurchase.getOriginalJson());
          if(toolkitManage!=null)
          intent.putExtra("toolkit_managed", toolkitManage.getOriginalJson());
          // The service starts only when at least one purchase is given, and each non-null
          // purchase becomes its own extra of original JSON; this screen passes only the EMR
          // purchase, so only "emr_purchase" is set.
          if(toolkitPusrchase!=null||emrPurchase!=null||toolkitManage!=null)
          startService(intent);
    
	}
}
