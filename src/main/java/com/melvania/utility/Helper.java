/*
 * Static helpers shared across the app: they format names and timestamps for display, build search
 * lists from the patient store and parsed assets, show simple dialogs, check connectivity and
 * start EmrService with push or sync actions. Process-wide static flags (push and pull success,
 * forgot PIN, email accepted) are written and read through accessor pairs by other classes, with
 * no locking. truncateAllTAble and wipeData clear every controller's table and then re-seed a
 * placeholder patient through addDummyPatient, which deleteDummy later finds again by the same
 * fixed server id. fetchToken posts the saved credentials and stores any valid token it gets back,
 * and showRateUs wires an Apptentive rating provider and launches an interaction parsed from a
 * JSON asset read by loadTextAssetAsString.
 */
package com.melvania.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.apptentive.android.sdk.Apptentive;
import com.apptentive.android.sdk.model.CodePointStore;
import com.apptentive.android.sdk.module.engagement.EngagementModule;
import com.apptentive.android.sdk.module.engagement.interaction.model.Interaction;
import com.apptentive.android.sdk.module.rating.IRatingProvider;
import com.apptentive.android.sdk.module.rating.InsufficientRatingArgumentsException;
import com.apptentive.android.sdk.module.rating.impl.GooglePlayRatingProvider;
import com.apptentive.android.sdk.util.Util;
import com.melvania.controller.AlertCommentCntrl;
import com.melvania.controller.DetailCntrl;
import com.melvania.controller.DiagnosisCntrl;
import com.melvania.controller.DosageCntrl;
import com.melvania.controller.NotesNewCntrl;
import com.melvania.controller.PatientAdmissionDischCntrl;
import com.melvania.controller.PatientCntrl;
import com.melvania.controller.PatientImagesCntrl;
import com.melvania.controller.PrescriptionCntrl;
import com.melvania.controller.TaskAssignmentCntrl;
import com.melvania.controller.TaskCntrl;
import com.melvania.controller.TaskCommentCntrl;
import com.melvania.controller.UserImagesCntrl;
import com.melvania.controller.UserTeamJoinRequestCntrl;
import com.melvania.controller.WebRequestInCntrl;
import com.melvania.entities.AntiBiotics;
import com.melvania.entities.Calculation;
import com.melvania.entities.Patient;
import com.melvania.entities.PatientAdmissionDisch;
import com.melvania.interfaces.IListItem;
import com.melvania.location.LocationHelper;
import com.melvania.parsers.AntiBioticsParser;
import com.melvania.parsers.CalculationsParser;
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.sharedpreference.AppSharedUserPreferences;
import com.melvania.webservice.service.EmrService;
import com.melvania.webservice.service.WebService;
import com.melvania.webservice.util.JsonMarkup;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selterel.PatientListActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Helper {

	/**
	 * Log tag for most messages here; fetchToken also writes to a separate "token_debug" tag.
	 */
	private static final String TAG = "Helper";
	/**
	 * Selectors for getSearchData's switch; any other value reaches the default branch and yields
	 * an empty list.
	 */
	public static final int SEARCH_PATIENT = 1;
	public static final int SEARCH_CALCULATION = 2;
	public static final int SEARCH_ANTIBIOTICS = 3;
	public static final int SEARCH_ANTI_CAL = 4;
	/**
	 * These flags are plain statics: they start false, live only as long as the process, and are
	 * read and written without synchronization through isPushSucces/setPushSucces and
	 * isPullSucces/setPullSucces.
	 */
	static boolean mPushSucces = false;
	static boolean mPullSuccec = false;

	private static boolean forgotPin = false;
	
	private static boolean emailAccepted = false;

	private static boolean InvalidToken = false;

	/**
	 * Gender 0 gives "Mr.", every other value gives "Ms.". Each name gets an upper-case first
	 * letter and a lower-cased rest, so ("aNNa", "SMITH", 1) becomes "Ms. Anna Smith". An empty
	 * name leaves its separator in place, so ("", "", 0) gives "Mr." followed by two spaces. A
	 * null name throws on length().
	 */
	public static String getInitial(String Firstname, String lastName,int gender) {
		String strFName = "";
		String strLName = "";
		String strMrMs="";
		if(gender ==0)
			strMrMs="Mr.";
		else
			strMrMs="Ms.";
		// The length guard keeps charAt(0) from throwing on an empty name; the inner guard skips
		// the substring when only one letter exists.
		if (Firstname.length() > 0 ) {
			strFName = String.valueOf(Firstname.toUpperCase().charAt(0));
				if (Firstname.length() > 1)
					strFName += Firstname.substring(1, Firstname.length()).toLowerCase();
		}
		
		if (lastName.length() > 0) {
			strLName = String.valueOf(lastName.toUpperCase().charAt(0));
				if (lastName.length() > 1)
					strLName += lastName.substring(1, lastName.length()).toLowerCase();
		} 
		return  strMrMs+ " " + strFName + " " + strLName;
	}
	
	/**
	 * Every call loads the font file from assets again and returns a new Typeface; the file name
	 * must match the asset exactly, spaces included.
	 */
	public static Typeface getTypeFace(Context mContext ){
		return Typeface.createFromAsset(mContext.getAssets(), "Helvetica Neue CE 75 Bold.ttf");
		
	}

	/**
	 * Calendar.HOUR is the 12-hour field (0 to 11) and is paired with the am/pm marker from
	 * pattern "a", lower-cased. Weekday and month names come from the default locale and time
	 * zone. The result looks like "03:05pm Weekday, 22nd Month".
	 */
	public static String getTaskDateTime(long time) {
		Log.d(TAG, " getTaskDateTime long time" + time);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		int hr = cal.get(Calendar.HOUR);
		int mn = cal.get(Calendar.MINUTE);
		int day = cal.get(Calendar.DATE);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE");
		String day_of_week = simpleDateFormat.format(cal.getTime());
		SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("MMMM");
		String month = simpleDateFormat2.format(cal.getTime());
		SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("a");
		String AMPM = simpleDateFormat3.format(cal.getTime());
		String dayString = "";
		String day_suffix = "th";
		dayString = String.valueOf(day);
		// The suffix depends only on the last digit of the day: 1 gives "st", 2 "nd", 3 "rd",
		// anything else keeps "th", so day 30 gives "30th".
		if (dayString.charAt(dayString.length() - 1) == '1') {
			day_suffix = "st";
		} else if (dayString.charAt(dayString.length() - 1) == '2') {
			day_suffix = "nd";
		} else if (dayString.charAt(dayString.length() - 1) == '3') {
			day_suffix = "rd";
		}
		return addZero(hr) + ":" + addZero(mn) + AMPM.toLowerCase() + " " + day_of_week + ", " + day + day_suffix + " " + month;

	}
	
	/**
	 * Only the time part of the getTaskDateTime format, for example "09:07am".
	 */
	public static String getTime(long time) {
		Log.d(TAG, " getTaskDateTime long time" + time);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		int hr = cal.get(Calendar.HOUR);
		int mn = cal.get(Calendar.MINUTE);
		SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("a");
		String AMPM = simpleDateFormat3.format(cal.getTime());
		return addZero(hr) + ":" + addZero(mn) + AMPM.toLowerCase();
	
	}
	
	
	/**
	 * The same layout as getTaskDateTime with the four-digit year appended after the month,
	 * separated by a space.
	 */
	public static String getNotesDateTime(long time) {
		Log.d(TAG, " getNotesDateTime long time" + time);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		int hr = cal.get(Calendar.HOUR);
		int mn = cal.get(Calendar.MINUTE);
		int day = cal.get(Calendar.DATE);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE");
		String day_of_week = simpleDateFormat.format(cal.getTime());
		SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("MMMM");
		String month = simpleDateFormat2.format(cal.getTime());
		SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("a");
		String AMPM = simpleDateFormat3.format(cal.getTime());
		int year = cal.get(Calendar.YEAR);
		String dayString = "";
		String day_suffix = "th";
		dayString = String.valueOf(day);
		if (dayString.charAt(dayString.length() - 1) == '1') {
			day_suffix = "st";
		} else if (dayString.charAt(dayString.length() - 1) == '2') {
			day_suffix = "nd";
		} else if (dayString.charAt(dayString.length() - 1) == '3') {
			day_suffix = "rd";
		}
		return addZero(hr) + ":" + addZero(mn) + AMPM.toLowerCase() + " " + day_of_week + ", " + day + day_suffix + " " + month
				+ " " + year;
	}

	/**
	 * Builds a new list on each call. The parsers are constructed and run again every time, so
	 * nothing is cached between calls.
	 */
	public static List<IListItem> getSearchData(Context context, int SEARCHTYPE) {
		ArrayList<IListItem> listItems = new ArrayList<IListItem>();
		switch (SEARCHTYPE) {
		case SEARCH_PATIENT:
			PatientCntrl patientCntrl = new PatientCntrl();
			ArrayList<Patient> patients = patientCntrl.getPatient(context);
			listItems.addAll(patients);
			break;
		case SEARCH_CALCULATION:
			CalculationsParser calculationsParser = new CalculationsParser(context);
			ArrayList<Calculation> calculations = calculationsParser.parse();
			listItems.addAll(calculations);
			break;
		case SEARCH_ANTIBIOTICS:
			AntiBioticsParser antiBioticsParser = new AntiBioticsParser(context);
			ArrayList<AntiBiotics> antiBiotics = antiBioticsParser.parse();
			listItems.addAll(antiBiotics);
			break;
		// The combined search lists calculations first and antibiotics after them, so the display
		// order follows this order of addAll calls.
		case SEARCH_ANTI_CAL:
			AntiBioticsParser antiBioticsParser1 = new AntiBioticsParser(context);
			ArrayList<AntiBiotics> antiBiotics1 = antiBioticsParser1.parse();
			CalculationsParser calculationsParser1 = new CalculationsParser(context);
			ArrayList<Calculation> calculations1 = calculationsParser1.parse();
			listItems.addAll(calculations1);
			listItems.addAll(antiBiotics1);
			break;
		default:
			break;
		}
		return listItems;
	}


	/**
	 * Synchronized on the Helper class. Returns false when the system reports no active network
	 * (null info) or one that is not yet connected.
	 */
	public synchronized static boolean isNetworkAvailable(final Context context) {
		final ConnectivityManager connectivityManager = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		final NetworkInfo netInformation = connectivityManager
				.getActiveNetworkInfo();
		return netInformation != null && netInformation.isConnected();
	}

	/**
	 * Shows a message with one neutral "Cancel" button that only dismisses the dialog; the caller
	 * gets no callback. The context must be able to host a dialog window.
	 */
	public static void alertDialogCancelButton(String msg, Context context) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setMessage(msg);

		alert.setNeutralButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog dialog = alert.create();
		dialog.show();
	}

	/**
	 * Same as alertDialogCancelButton except the button reads "Ok"; dismissal is still the only
	 * effect.
	 */
	public static void alertDialogOkButton(String msg, Context context) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setMessage(msg);

		alert.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog dialog = alert.create();
		dialog.show();
	}

	/**
	 * Above HONEYCOMB_MR1 (API 12) the dark Holo theme is applied. The dialog is returned unshown
	 * with no message, so the caller sets the text and calls show().
	 */
	public static ProgressDialog getProgressDialog(Context context) {
		ProgressDialog pd;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
			pd = new ProgressDialog(context,
					ProgressDialog.THEME_HOLO_DARK);
		} else {
			pd = new ProgressDialog(context);
		}
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		return pd;

	}

	/**
	 * Copies the app's pms.db from its databases folder into the app files folder as pmsBackup.db
	 * and overwrites any earlier copy, because FileOutputStream truncates the file. If the source
	 * database doesn't exist, nothing is written.
	 */
	public static void getDb(Context context) {
		try {
			File sd = context.getFilesDir();
			File data = Environment.getDataDirectory();

			if (sd.canWrite()) {
				// Joined to Environment.getDataDirectory(); java.io.File collapses the doubled
				// slashes, so this resolves under the data directory to the package's databases
				// folder.
				String currentDBPath = "//data//"
						+ context.getApplicationContext().getPackageName()
						+ "//databases//" + "pms.db";
				String backupDBPath = "pmsBackup.db";
				File currentDB = new File(data, currentDBPath);
				File backupDB = new File(sd, backupDBPath);

				if (currentDB.exists()) {
					FileChannel src = new FileInputStream(currentDB)
							.getChannel();
					FileChannel dst = new FileOutputStream(backupDB)
							.getChannel();
					dst.transferFrom(src, 0, src.size());
					src.close();
					dst.close();
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Maps "M" (any case) to 0 and every other string, "F" included, to 1. A null argument throws.
	 */
	public static int getGender(String gender) {
		int GENDER = 1;
		if (gender.equalsIgnoreCase("M")) {
			GENDER = 0;
		} else if (gender.equalsIgnoreCase("F")) {
			GENDER = 1;
		}
		return GENDER;
	}

	/**
	 * Reverse of getGender(String): 1 gives "F" and every other value gives "M", so a round trip
	 * keeps M and F.
	 */
	public static String getGender(int gender) {
		String GENDER = "M";
		if (gender ==1) {
			GENDER = "F";
		} else if (gender ==0) {
			GENDER = "M";
		}
		return GENDER;
	}
	
	/**
	 * A sync flag of 0 means the record still has to be inserted; every other value returns false.
	 */
	public static boolean isDataToInsert(int returnSynFlag) {
		return (returnSynFlag == 0) ? true : false;
	}
	
	public static boolean isPushSucces(){
		return mPushSucces;
	}
	
	public static void setPushSucces(boolean mPushSucces){
		Helper.mPushSucces = mPushSucces;
	}
	
	public static boolean isPullSucces(){
		return  mPullSuccec;
	}
	
	public static void setPullSucces(boolean PullSucces){
		Helper.mPullSuccec = PullSucces;
	}

	/**
	 * Pads only single-character values: 5 gives "05", while 12 stays "12". A negative such as -5
	 * already has two characters and is left unpadded.
	 */
	private static String addZero(int digit) {
		return (String.valueOf(digit).length() == 1) ? "0" + digit : String
				.valueOf(digit);
	}
	
	/**
	 * The argument is used directly as the intent action, so receivers must register for exactly
	 * that string. The broadcast is a normal, app-wide sendBroadcast.
	 */
	public static void sendUIBroadCast(Context context,String UIUpdateTType){
		Log.d(TAG,UIUpdateTType);
		Intent intent = new Intent(UIUpdateTType);
		context.sendBroadcast(intent);
	}
	
	/**
	 * Uses a fixed action and carries the message in the "errormsg" extra, which receivers read
	 * under that key.
	 */
	public static void sendErrorBroadCast(Context context,String errorMsg){
		Log.d(TAG,"Error msg " +errorMsg);
		Intent intent = new Intent("com.tacktile.testing.errorMsg");
		intent.putExtra("errormsg", errorMsg);	
		context.sendBroadcast(intent);
	}
	
	public static boolean isForgotPin() {
		return forgotPin;
		
	}

	public static void setForgotPin(boolean forgotPin) {
		Helper.forgotPin = forgotPin;
	}
	
	
	public static boolean isEmailAccepted(){
		return emailAccepted;
	}
	
	
	public static void setEmailAccepted(boolean emailAccepted){
		Helper.emailAccepted =emailAccepted;
	}
	
	/**
	 * Clamps a future calendar time to now and writes the clamped time back into c, so the
	 * caller's Calendar is changed. If dateObject is given it gets the same millis. Returns
	 * dd/MM/yyyy, so any future pick comes back as today's date.
	 */
	public static String setTime(Calendar c,Date dateObject){
		if(c.getTimeInMillis()>System.currentTimeMillis()){
			c.setTimeInMillis(System.currentTimeMillis());
		}
		if(dateObject!=null){
			dateObject.setTime(c.getTime().getTime());
		}
		Date date = c.getTime();
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		return dateFormat.format(date);
		
		
		
	}

	/**
	 * Sends the stored email and password to "authenticate/fetchToken". Nothing is returned to the
	 * caller: a new token shows up only in AppCredentialPreferences, and only for the TOKEN_VALID
	 * status.
	 */
	public static void fetchToken(final Context context) {
		Log.d("token_debug", "fetchedToken : ");
		
		AppCredentialPreferences preferences = new AppCredentialPreferences(context.getApplicationContext());
		RequestParams requestParams = new RequestParams();
		requestParams.put("email", preferences.getEmailId());
		requestParams.put("pass", preferences.getPasswrd());
		WebService.postSynchronous("authenticate/fetchToken", requestParams, new JsonHttpResponseHandler() {

			@Override
			public void onStart(){
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response ) {
				super.onSuccess(statusCode, headers, response);
				Log.d(TAG, "onSuccess");
				Log.d("token_debug", "onSuccess : ");
				try {
					// getInt throws JSONException when "status" is missing or not a number; the
					// catch below logs it and no token is stored.
					if(response.getInt("status") == JsonMarkup.TOKEN_VALID){
						Log.d(TAG, "Token valid");
						Log.d("token_debug", "Token valid : ");
						new AppCredentialPreferences(context).setToken(response.getString("token"));;
					}else if(response.getInt("status")==JsonMarkup.TOKEN_INVALID){
						Log.d("token_debug", "TOKEN_INVALID : ");
						Log.d(TAG, "Token invalid");
					}else if(response.getInt("status")==JsonMarkup.TOKEN_EMAIL_NOT_VERIFIED){
						Log.d("token_debug", "TOKEN_EMAIL_NOT_VERIFIED : ");
						Log.d(TAG, "Token invalid email id");
					}
				} catch (JSONException e) {
					Log.d("token_debug", "Exception in success: "+e.getMessage());
					e.printStackTrace();
				}
				 
			}

			@Override
			public  void  onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable){
				super.onFailure(statusCode, headers, responseString, throwable);
				Log.d(TAG, "resonseString:" + responseString);
				Log.d("token_debug", "onFailure: " + responseString);
			}

			@Override
			public  void  onFailure(int statusCode, Header[] headers,Throwable throwable, JSONArray errorResponse){
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Log.d(TAG, "errorResponse: " + errorResponse.toString());
				Log.d("token_debug", "onFailure1: " + errorResponse.toString());
			}

			@Override
			public  void  onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse){
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// The JSON error body can be null, for example when the server sends no parseable
				// object, so it is checked before logging.
				if(errorResponse != null) {
					Log.d("token_debug", "onFailure2: " + errorResponse.toString());
				}else{
					Log.d("token_debug", "sala erro bhi null hai");
				}
			}
		}, true);
	}

	/**
	 * Sets the window's soft input state mode instead of asking the input method manager directly,
	 * so it takes effect when the window's input focus state is applied.
	 */
	public static void hideSoftKeyboard(Activity activity){
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
	public static void showSoftKeyboard(Activity activity){
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}
	
	/**
	 * Falls back to "user 1" only when title, first name, last name and position are all empty. If
	 * any one is set, all four are joined and an empty one still leaves its separators: title
	 * "Dr", first "X", last "Y" and no position give "Dr X Y ()".
	 */
	public static String getUserName(Context context){
		AppSharedUserPreferences appSharedUserPreferences = new AppSharedUserPreferences(context.getApplicationContext());
		String strFirstname = appSharedUserPreferences.getFirstName();
		String strLastname = appSharedUserPreferences.getLastName();
		String strPost = appSharedUserPreferences.getPosition();
		String strMrOrMrs = appSharedUserPreferences.getTitle();
		String strUser = "user 1";
		if(!TextUtils.isEmpty(strFirstname)||!TextUtils.isEmpty(strLastname)||!TextUtils.isEmpty(strPost)||!TextUtils.isEmpty(strMrOrMrs)){		
			strUser = strMrOrMrs + " " + strFirstname + " " + strLastname + " " +"(" +strPost+ ")";
		}
		
		return strUser;
	}
	
	/**
	 * Starts EmrService through the application context with the PUSH action, so the caller's
	 * lifetime does not matter.
	 */
	public static void pushData(Context context) {
		Context appContext = context.getApplicationContext();
		Log.d(TAG ,"pushData called");
		Intent pushService = new Intent(appContext.getApplicationContext(), EmrService.class);
		pushService.setAction("com.tacktile.testing.inappbill.PUSH");
		appContext.startService(pushService);
	}
	
	/**
	 * Empties each local table through its controller. It then re-adds the placeholder patient
	 * after the deletes, so the new row is not wiped with them, and resets the stored epoch and
	 * team id to 0. The saved credentials are kept.
	 */
	public static void truncateAllTAble(Context contex){
		Context mContext = contex.getApplicationContext();
		 PatientCntrl patientCntrl = new  PatientCntrl();
		 patientCntrl.delete(mContext);
		 
		 TaskCntrl taskCntrl = new TaskCntrl();
		 taskCntrl.delete(mContext);
		 
		 DiagnosisCntrl diagnosisCntrl = new DiagnosisCntrl();
		 diagnosisCntrl.delete(mContext);
		 
		 WebRequestInCntrl webRequestInCntrl = new WebRequestInCntrl();
		 webRequestInCntrl.delete(mContext);
		 
		 DetailCntrl detailCntrl = new DetailCntrl();
		 detailCntrl.delete(mContext);
		 
		 NotesNewCntrl notesCntrl = new NotesNewCntrl();
		 notesCntrl.deleteAllNotes(mContext);
		 
		 PatientAdmissionDischCntrl patientAdmissionDischCntrl = new PatientAdmissionDischCntrl();
		 patientAdmissionDischCntrl.delete(mContext);
		 
		 DosageCntrl dosageCntrl = new DosageCntrl();
		 dosageCntrl.delete(mContext);
		 
		 PrescriptionCntrl prescriptionCntrl = new PrescriptionCntrl();
		 prescriptionCntrl.delete(mContext) ;
		 
		 TaskCommentCntrl taskCommentCntrl =new TaskCommentCntrl();
		 taskCommentCntrl.delete(mContext);
		
		 AlertCommentCntrl alertCommentCntrl = new AlertCommentCntrl();
		 alertCommentCntrl.delete(mContext);
		 
		 TaskAssignmentCntrl taskAssignmentCntrl = new TaskAssignmentCntrl();
		 taskAssignmentCntrl.delete(mContext); 
		 
		 UserTeamJoinRequestCntrl userTeamJoinRequestCntrl = new UserTeamJoinRequestCntrl();
		 userTeamJoinRequestCntrl.delete(mContext);
		 
		 PatientImagesCntrl patientImagesCntrl = new PatientImagesCntrl();
		 patientImagesCntrl.delete(mContext);
		 
		 UserImagesCntrl userImagesCntrl = new UserImagesCntrl();
		 userImagesCntrl.delete(mContext);
		 
		 //Add dummy patient
		 addDummyPatient(mContext);
		 
		 AppCredentialPreferences appCredentialPreferences = new AppCredentialPreferences(mContext);
		
		 appCredentialPreferences.setEpoch(0L);
		 
		 AppSharedUserPreferences userPreferences =  new AppSharedUserPreferences(mContext);
		 userPreferences.setTeamId(0L);
		
	}
	
	/**
	 * Runs the same table clearing and dummy re-seed as truncateAllTAble, but also wipes the
	 * credential and user preferences and stores a location of 0,0.
	 */
	public static void wipeData(Context contex){
		Context mContext = contex.getApplicationContext();
		 PatientCntrl patientCntrl = new  PatientCntrl();
		 patientCntrl.delete(mContext);
		 
		 TaskCntrl taskCntrl = new TaskCntrl();
		 taskCntrl.delete(mContext);
		 
		 DiagnosisCntrl diagnosisCntrl = new DiagnosisCntrl();
		 diagnosisCntrl.delete(mContext);
		 
		 WebRequestInCntrl webRequestInCntrl = new WebRequestInCntrl();
		 webRequestInCntrl.delete(mContext);
		 
		 DetailCntrl detailCntrl = new DetailCntrl();
		 detailCntrl.delete(mContext);
		 
		 NotesNewCntrl notesCntrl = new NotesNewCntrl();
		 notesCntrl.deleteAllNotes(mContext);
		 
		 PatientAdmissionDischCntrl patientAdmissionDischCntrl = new PatientAdmissionDischCntrl();
		 patientAdmissionDischCntrl.delete(mContext);
		 
		 DosageCntrl dosageCntrl = new DosageCntrl();
		 dosageCntrl.delete(mContext);
		 
		 PrescriptionCntrl prescriptionCntrl = new PrescriptionCntrl();
		 prescriptionCntrl.delete(mContext) ;
		 
		 TaskCommentCntrl taskCommentCntrl =new TaskCommentCntrl();
		 taskCommentCntrl.delete(mContext);
		
		 AlertCommentCntrl alertCommentCntrl = new AlertCommentCntrl();
		 alertCommentCntrl.delete(mContext);
		 
		 TaskAssignmentCntrl taskAssignmentCntrl = new TaskAssignmentCntrl();
		 taskAssignmentCntrl.delete(mContext); 
		 
		 UserTeamJoinRequestCntrl userTeamJoinRequestCntrl = new UserTeamJoinRequestCntrl();
		 userTeamJoinRequestCntrl.delete(mContext);
		 
		 PatientImagesCntrl patientImagesCntrl = new PatientImagesCntrl();
		 patientImagesCntrl.delete(mContext);
		 
		 UserImagesCntrl userImagesCntrl = new UserImagesCntrl();
		 userImagesCntrl.delete(mContext);
		 
		 //Add dummy patient
		 addDummyPatient(mContext);
		 
		 AppCredentialPreferences appCredentialPreferences = new AppCredentialPreferences(mContext);
		 appCredentialPreferences.wipeData();
		 
		 AppSharedUserPreferences mAppSharedUserPreferences = new AppSharedUserPreferences(mContext);
		 // The remembered email must be read before wipeData clears the preferences; it is written
		 // back right after, so the login screen can still offer it.
		 String rememberedEmail =  mAppSharedUserPreferences.getEmailName();
		 mAppSharedUserPreferences.wipeData();
		 mAppSharedUserPreferences.setRememberedMail(rememberedEmail);
		 mAppSharedUserPreferences.setTeamId(0L);
		 // The provider string is only a label on the Location; the saved coordinates are what
		 // matter.
		 Location  location  = new Location("POINT_LOCATION");
		 location.setLatitude(0d);
		 location.setLongitude(0d);
		 LocationHelper.saveLocationInPreferences(mContext, location);
	}
	
	/**
	 * Inserts a placeholder patient with the fixed server id 1234567890123456 and an open
	 * admission (discharge time 0). The admission is tied to the new row id, taken from the last
	 * segment of the insert URI.
	 */
	public static void addDummyPatient(Context context) {

		long admitedTime = System.currentTimeMillis();
		Patient _patient = new Patient("Joe", "Bloggs", "0", "0",
				admitedTime, 0l, 0, "0", 0l, 1, 0, 0l, 0l,1234567890123456l, 0l, "0", "0");
		PatientCntrl pc = new PatientCntrl();
		// Any exception is swallowed, such as a non-numeric URI segment or a missing user id. If
		// it happens after the patient insert, the patient row stays without an admission.
		try {
			final Uri uri = pc.insert(context, _patient);
			final String patientID = uri.getLastPathSegment();
			
			PatientAdmissionDisch patientAdmissionDisch = new PatientAdmissionDisch(0, Long.valueOf(patientID).longValue(), 1234567890123456l, admitedTime, new AppSharedUserPreferences(context).getUserId().longValue(), 
					Helper.getUserName(context), 0);
			patientAdmissionDisch.setDischargeTime(0l);
			PatientAdmissionDischCntrl patientAdmissionDischCntrl = new PatientAdmissionDischCntrl();
			patientAdmissionDischCntrl.insert(context.getApplicationContext(), patientAdmissionDisch);		  

		} catch (Exception e) {

		}

	}
	
	
	/**
	 * Finds the placeholder by the same fixed server id used in addDummyPatient. It deletes that
	 * patient and then its diagnosis, task and detail rows by local id. When no match exists,
	 * nothing happens.
	 */
	public static void deleteDummy(Context context) {

		
		PatientCntrl patientCntrl = new  PatientCntrl();  
	    Patient _Patient =  patientCntrl.getPatientByServerId(context,1234567890123456l);
	    if(null!=_Patient){
	    	patientCntrl.delete(context,_Patient);
	    	
	    	DiagnosisCntrl diagn = new DiagnosisCntrl();
	    	diagn.delete(context, _Patient.getId());
	    	
	    	TaskCntrl taskcntrl =new TaskCntrl();
	    	taskcntrl.delete(context, _Patient.getId());
	    	
	    	DetailCntrl detailcntrl = new DetailCntrl();
	    	detailcntrl.delete(context, _Patient.getId());
	    }
		
	}
	
	/**
	 * Replaces the global Apptentive rating provider on every call. When rating starts, the
	 * provider records an engagement, hands off to GooglePlayRatingProvider and marks the app as
	 * reviewed in AppPreferences.
	 */
	public static void showRateUs(final Activity activity) {
		Apptentive.setRatingProvider(new IRatingProvider() {
			@Override
			public void startRating(Context context, Map<String, String> args)
					throws InsufficientRatingArgumentsException {
				// The cast requires the context given to startRating to be an Activity.
				Apptentive.engage((Activity)context,"Caddy_RateUsClicked");
				GooglePlayRatingProvider googleRating = new GooglePlayRatingProvider();
				googleRating.startRating(context, args);
				AppPreferences.setReviewed(context);
				Log.d(TAG, "rating launched");
			}
			@Override
			public String activityNotFoundMessage(Context context) {
				Log.d(TAG, "rating launched activityNotFoundMessage");
				return null;
			}
		});
		Interaction interaction = null;
		// PatientListActivity gets its own dialog asset, package argument and engagement event;
		// every other activity gets the calculator set.
		if(activity instanceof PatientListActivity){
			interaction = Interaction.Factory.parseInteraction
					(Helper.loadTextAssetAsString(activity, "RatingDialog.json"));
			Apptentive.putRatingProviderArg("package", "com.selterel");

			Apptentive.engage(activity, "Caddy_RateUsDialogLaunched");
		}else{
			interaction = Interaction.Factory.parseInteraction
					(Helper.loadTextAssetAsString(activity, "RatingDialogCalculator.json" ));
			Apptentive.putRatingProviderArg("package", "com.medicalcalculator");

			Apptentive.engage(activity, "MedicalCalculator_RateUsDialogLaunched");
		}
		// The launch is attempted only when parsing produced an interaction.
		if (interaction != null) {
			Log.e( "Launching interaction manually: %s", "RatingDialog");
			try {
				// Adds the text of the test.json asset under the "interactions" key. A JSON
				// failure is only printed, and the launch below still goes ahead.
				interaction.accumulate("interactions",Helper.loadTextAssetAsString(activity,"test.json"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
				EngagementModule.launchInteraction(activity, interaction);
				Log.e(TAG,CodePointStore.toString(activity.getApplicationContext()) );

		} else {
			Log.e(TAG,"No interaction name selected from list.");
		}

	}

	/**
	 * Reads the whole asset in 2048-char chunks with the reader's default charset. Returns null
	 * when the asset can't be opened or read. The finally block closes the reader even after the
	 * return inside try.
	 */
	public static String loadTextAssetAsString(Context context, String name) {
		BufferedReader in = null;
		try {
			StringBuilder buf = new StringBuilder();
			AssetManager assetManager = context.getResources().getAssets();
			in = new BufferedReader(new InputStreamReader(assetManager.open(name)));

			char[] buffer = new char[2048];
			int chars ;
			while((chars = in.read(buffer,0,2048))!= -1 ){
				buf.append(buffer,0,chars);
			}return buf.toString();
			
		} catch (IOException e) {
				Log.e(TAG,"Error reading from file asset");
		} finally {
				Util.ensureClosed(in);
		}
		return null;
	}

	/**
	 * Starts EmrService with the SYNC action. Unlike pushData, it calls startService on the
	 * context it was given rather than on the application context.
	 */
	public static void performSyncOperation(Context context) {
		Log.d(TAG ,"SyncStarted");
		Intent pushService = new Intent(context.getApplicationContext(), EmrService.class);
		pushService.setAction("com.tacktile.testing.inappbill.SYNC");
		context.startService(pushService);
	}
}
