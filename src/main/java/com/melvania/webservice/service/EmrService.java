/*
 * Runs background sync work chosen by the intent's action string, one intent at a time on the
 * IntentService worker thread. Data sync and push run only once the stored email-verified flag is
 * true. Sync pushes local data before pulling server data. The verification action checks the
 * server only while the flag is false and stores only a true result. The purchase-push action
 * reads up to five optional token extras, defaulting each to an empty string, and hands them to
 * FetchPurchaseStatus in a fixed order.
 */
package com.melvania.webservice.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.utility.Helper;
import com.melvania.utility.PollingUtility;
import com.melvania.webservice.util.FetchEmailVerifiedStatuse;
import com.melvania.webservice.util.FetchPurchaseStatus;
import com.melvania.webservice.util.PullAllData;
import com.melvania.webservice.util.PushAllData;
import com.melvania.webservice.util.ResendVerificationLink;

import org.json.JSONException;

public class EmrService extends IntentService {
	
	/**
	 * onHandleIntent matches these with equals, so senders must use the exact constants; any other
	 * action string is ignored.
	 */
	public static final String ACTION_SYNC = "com.tacktile.testing.inappbill.SYNC";
	public static final String ACTION_PUSH = "com.tacktile.testing.inappbill.PUSH";
    public static final String ACTION_PULL = "com.tacktile.testing.inappbill.PULL";
    public static final String ACTION_PURCHASE_PUSH = "com.tacktile.testing.inappbill.ACTION_PURCHASE_PUSH";
    public static final String ACTION_PURCHASE_PULL = "com.tacktile.testing.inappbill.ACTION_PURCHASE_PULL";
    public static final String ACTION_EMAIL_VERIFICATION = "com.tacktile.testing.inappbill.EMAIL_VERIFICATION";
    public static final String ACTION_SEND_VERIFICATION_LINK = "com.tacktile.testing.inappbill.RESEND_VERIFICAION_MAIL";
    public static final String ACTION_TRUNCATE_ALL_TABLES = "com.tacktile.testing.inappbill.TRUNCATE_TABLE";
	
	/**
	 * Extra keys for two of the purchase tokens; the tier-two, managed and third token keys appear
	 * only as literals in pushPurchaseToken.
	 */
	public static final String KEY_SYNC_EMR_PURCHASE = "emr_purchase";
    public static final String KEY_SYNC_TOOLKIT_PURCHASE = "toolkit_purchase";
    public static final String TAG = EmrService.class.getSimpleName();
    public static final String TAG_WEBSERVICE = "webservice_debug";

	
	public EmrService() {
		// IntentService uses this name for its worker thread.
		super("emrService");
		
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means nothing can bind to the service; work arrives only through started
		// intents.
		return null;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(TAG_WEBSERVICE, "onHandleIntent: ");
		
		if(intent!=null&&intent.getAction()!=null&&intent.getAction().equals(ACTION_SYNC))
		{
			Log.d(PollingUtility.TAG, "ACTION_SYNC");
			AppCredentialPreferences prefs=new AppCredentialPreferences(getApplicationContext());
			
			// pushData runs before the pull, so local changes are sent before server data is
			// fetched; when the flag is false neither step runs.
			if(prefs.isEmailVerified())
            {
				Log.d(PollingUtility.TAG," ACTION_SYNC Email  verified");
            	pushData();
            	PullAllData pulldata=new PullAllData(getApplicationContext());
            	pulldata.pull();
            }
            else{
            	Log.d(PollingUtility.TAG," ACTION_SYNC Email not verified");
            }
		}
        else if(intent!=null&&intent.getAction()!=null&&intent.getAction().equals(ACTION_PURCHASE_PULL))
        {
        	Log.d(TAG_WEBSERVICE, "ACTION_SYNC");
        	fetchPurchaseStatus(intent);
        }
        else if(intent!=null&&intent.getAction()!=null&&intent.getAction().equals(ACTION_PURCHASE_PUSH))
        {
        	Log.d(TAG, "ACTION_PURCHASE_PUSH");
        	pushPurchaseToken(intent);
        }
		else if (intent != null && intent.getAction() != null && intent.getAction().equals(ACTION_PUSH)) {

			Log.d(TAG_WEBSERVICE, "ACTION_PUSH");
			Log.d(TAG, "push data");
            AppCredentialPreferences prefs=new AppCredentialPreferences(getApplicationContext());

            // Without a verified email nothing is sent; only a log line is written.
            if(prefs.isEmailVerified()){
                pushData();
            }
            else{
                Log.d(PollingUtility.TAG," ACTION_PUSH Email  verified");
            }

		}
        else if(intent!=null&&intent.getAction()!=null&&intent.getAction().equals(ACTION_SEND_VERIFICATION_LINK))
        {
            ResendVerificationLink resendVerificationLink=new ResendVerificationLink(getApplicationContext());
            resendVerificationLink.resend();
        }
        else if(intent!=null&&intent.getAction()!=null&&intent.getAction().equals(ACTION_EMAIL_VERIFICATION))
        {
            Log.d(TAG,"email verification called");
            AppCredentialPreferences prefs=new AppCredentialPreferences(getApplicationContext());
            boolean isemailVerified=prefs.isEmailVerified();
            // The network fetch happens only while the stored flag is false, and only a true
            // result is written back, so this branch never turns a stored true into false.
            if(!isemailVerified)
            {
                FetchEmailVerifiedStatuse fetchEmailVerifiedStatuse=new FetchEmailVerifiedStatuse();
                boolean veriflag= fetchEmailVerifiedStatuse.fetch(getApplicationContext());
                if(veriflag)
                {
                    new AppCredentialPreferences(getApplicationContext()).setEmailVerified(veriflag);
                }
            }
        }
        else if(intent!=null&&intent.getAction()!=null&&intent.getAction().equals(ACTION_TRUNCATE_ALL_TABLES))
        {
            Log.d(TAG,"truncating tables");
            // Runs regardless of the verified flag.
            Helper.truncateAllTAble(getApplicationContext());
        }

	}

	/**
	 * Shared by the SYNC and PUSH branches so both send data the same way.
	 */
	private void pushData() {

        Log.d(TAG, "pushData function callled");
        PushAllData pushdata = new PushAllData(getApplicationContext());
        pushdata.push();
    }

	private void fetchPurchaseStatus(Intent intent)
    {
    	
    	FetchPurchaseStatus fetchPurchaseStatus=new FetchPurchaseStatus(getApplicationContext());
    	fetchPurchaseStatus.fetch();
     	
    }
    
    private void pushPurchaseToken(Intent intent)
    {
    	Log.d(TAG, "pushPurchaseToken");
     	FetchPurchaseStatus fetchPurchaseStatus=new FetchPurchaseStatus(getApplicationContext());
     	// Each token defaults to an empty string, so a missing extra reaches push as "" rather
     	// than null; a key that is present but maps to null or a non-String value still yields
     	// null from getString.
     	String emrPurchaseToken="";
     	String emrPurchaseTokenTierTwo="";
     	String toolkitPurchaseToken="";
     	String toolkitManagedPurchaseToken="";
     	String isabelSubToken="";
     	Bundle bundle=intent.getExtras();
     	// With no extras at all, push is never called and nothing is sent.
     	if(bundle!=null)
     	{
     		if(bundle.containsKey(KEY_SYNC_TOOLKIT_PURCHASE))
     		{
     			toolkitPurchaseToken=bundle.getString(KEY_SYNC_TOOLKIT_PURCHASE);
     			
     		}
     		if(bundle.containsKey(KEY_SYNC_EMR_PURCHASE))
     		{
                emrPurchaseToken=bundle.getString(KEY_SYNC_EMR_PURCHASE);
                Log.d(TAG, "emrPurchaseToken received");
     		}
            if(bundle.containsKey("emr_purchase_tier_two"))
            {
                emrPurchaseTokenTierTwo=bundle.getString("emr_purchase_tier_two");
                Log.d(TAG, "emrPurchaseTokenTierTwo received");
            }
     		
     		if(bundle.containsKey("toolkit_managed"))
     		{
                toolkitManagedPurchaseToken=bundle.getString("toolkit_managed");
     			
     		}
     		if(bundle.containsKey("isabel_purchase"))
     		{
                isabelSubToken=bundle.getString("isabel_purchase");
     			
     		}
     		
     		try {
				// Argument order differs from the order the extras are read in, and all five are
				// Strings, so a swapped position compiles without complaint. A JSONException is
				// only printed and is not reported to the caller.
				fetchPurchaseStatus.push(emrPurchaseToken, toolkitPurchaseToken,toolkitManagedPurchaseToken,isabelSubToken,emrPurchaseTokenTierTwo);
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
     		
     	}
     	
    }
 
}
