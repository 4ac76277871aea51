/*
 * Exposes the app's SQLite tables to other components through Android's ContentProvider interface,
 * turning content URIs under one authority into calls on the DBHelper obtained in onCreate. A
 * static UriMatcher maps each path to an integer code, either a bare table name or a table name
 * plus a numeric row segment. Each of delete, insert, query and update switches on that code to
 * pick a table and build a where clause. Table paths pass the caller's selection through, and row
 * paths add a key test taken from the last segment. Writes then notify the ContentResolver so
 * observers of the affected URI can reload.
 */
package com.melvania.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

/**
 * The framework creates the provider, calls onCreate first and only then dispatches data calls.
 * delete, insert, query and update all read mDbHelper, so none of them can work before onCreate
 * has assigned it.
 */
public class ProviderPMS extends ContentProvider {

	 /**
	  * Authority shared by every CONTENT_URI constant below and by each addURI call in the static
	  * block. The two must stay equal; otherwise URIs built from the constants stop matching, and
	  * delete or update throw IllegalArgumentException for them.
	  */
	 public final static String PROVIDER_NAME = "com.melvania.contentprovider";
	 
	/**
	 * Database gateway set once in onCreate. Every table read and write in this class goes through
	 * it, using the table name hard-coded in each switch case rather than anything taken from the
	 * URI.
	 */
	private DBHelper mDbHelper;
	private Context mContext;
	/**
	 * Log tag from the runtime class name, so here it reads ProviderPMS. It is an instance field,
	 * filled in when the provider object is constructed.
	 */
	private String TAG = getClass().getSimpleName();

	public static final Uri CONTENT_URI_PATIENT = Uri
			.parse("content://" + PROVIDER_NAME + "/patient");
	public static final Uri CONTENT_URI_TASK = Uri
			.parse("content://" + PROVIDER_NAME + "/task");
	public static final Uri CONTENT_URI_TASKCATEGORY = Uri
			.parse("content://" + PROVIDER_NAME + "/taskcategory");
	public static final Uri CONTENT_URI_DIAGNOSIS = Uri
			.parse("content://" + PROVIDER_NAME + "/diagnosis");
	public static final Uri CONTENT_URI_TASKGENERALCATEGORY = Uri
			.parse("content://" + PROVIDER_NAME + "/taskgeneralcategory");
	public static final Uri CONTENT_URI_TASKGENERAL = Uri
			.parse("content://" + PROVIDER_NAME + "/taskgeneral");
	public static final Uri CONTENT_URI_PATIENTSHARE = Uri
			.parse("content://" + PROVIDER_NAME + "/patientshare");
	public static final Uri CONTENT_URI_USER = Uri
			.parse("content://" + PROVIDER_NAME + "/user");
	public static final Uri CONTENT_URI_REQIN = Uri
			.parse("content://" + PROVIDER_NAME + "/requestin");
	/**
	 * The path is detail, but every switch maps DETAIL and DETAIL_ID to the history table, so
	 * callers address history rows through this URI.
	 */
	public static final Uri CONTENT_URI_HISTORY = Uri
			.parse("content://" + PROVIDER_NAME + "/detail");
	public static final Uri CONTENT_URI_NOTES_NEW = Uri
			.parse("content://" + PROVIDER_NAME + "/notes_new");
	public static final Uri CONTENT_URI_DOSAGE = Uri
			.parse("content://" + PROVIDER_NAME + "/dosage");
	/**
	 * This URI is what insert uses to build the returned URI for new prescription rows.
	 */
	public static final Uri CONTENT_URI_PRESCRITPITON = Uri
			.parse("content://" + PROVIDER_NAME + "/prescription");
	public static final Uri CONTENT_URI_PATIENT_ADMIT_DISCH = Uri
			.parse("content://" + PROVIDER_NAME + "/patient_admission_discharge");
	public static final Uri CONTENT_URI_COMMENT_TASK = Uri
			.parse("content://" + PROVIDER_NAME + "/comments_task");
	public static final Uri CONTENT_URI_COMMENT_ALERT = Uri
			.parse("content://" + PROVIDER_NAME + "/comments_alert");
	public static final Uri CONTENT_URI_TASK_ASSIGNMENT = Uri
			.parse("content://" + PROVIDER_NAME + "/task_assignments");
	/**
	 * For team_join_table and the three image tables declared next, the row-level cases in delete,
	 * query and update compare the numeric path segment with device_id instead of _id.
	 */
	public static final Uri CONTENT_URI_TEAM_JOIN = Uri
			.parse("content://" + PROVIDER_NAME + "/team_join_table");

	public static final Uri CONTENT_URI_PATIENT_IMAGES =Uri
			.parse("content://" + PROVIDER_NAME +"/patient_images");
	
	public static final Uri CONTENT_URI_TASK_COMMENT_IMAGES =Uri
			.parse("content://" + PROVIDER_NAME +"/task_comment_images");
	
	public static final Uri CONTENT_URI_USER_IMAGES =Uri
			.parse("content://" + PROVIDER_NAME +"/user_images");
	
	/**
	 * Match codes come in pairs. The odd value selects a whole table, and the next even value
	 * selects rows of that table by the number in the path. Every code must be distinct, because
	 * match returns only the code and the switches branch on it alone.
	 */
	private static final int PATIENT = 3;
	private static final int PATIENT_ID = 4;
	private static final int TASK = 7;
	private static final int TASK_ID = 8;
	private static final int TASK_CATEGORY = 9;
	private static final int TASK_CATEGORY_ID = 10;
	private static final int DIAGNOSIS = 11;
	private static final int DIAGNOSIS_ID = 12;
	private static final int TASKGENERALCATEGORY = 13;
	private static final int TASKGENERALCATEGORY_ID = 14;
	private static final int TASKGENERAL = 15;
	private static final int TASKGENERAL_ID = 16;
	private static final int PATIENTSHARE = 19;
	private static final int PATIENTSHARE_ID = 20;
	private static final int USER = 21;
	private static final int USER_ID = 22;
	private static final int REQUEST_IN = 23;
	private static final int REQUEST_IN_ID = 24;
	private static final int DETAIL = 25;
	private static final int DETAIL_ID = 26;
	private static final int NOTES_NEW = 27;
	private static final int NOTES_NEW_ID = 28;
	private static final int DOSAGE = 29;
	private static final int DOSAGE_ID = 30;
	private static final int PRESCRITPTION = 31;
	private static final int PRESCRITPTION_ID = 32;
	private static final int P_ADMIT_DISCHARGE = 33;
	private static final int P_ADMIT_DISCHARGE_ID = 34;
	private static final int COMMENT_ALERT = 35;
	private static final int COMMENT_ALERT_ID = 36;
	private static final int COMMENT_TASK = 37;
	private static final int COMMENT_TASK_ID = 38;
	private static final int TASK_ASSIGNMET = 39;
	private static final int TASK_ASSIGNMET_ID = 40;
	private static final int TEAM_JOIN = 41;
	private static final int TEAM_JOIN_ID = 42;
	/**
	 * Codes 43 to 48 cover the three image tables and keep the same odd-table, even-row pattern as
	 * the codes above.
	 */
	private static final int PATIENT_IMAGES = 43;
	private static final int PATIENT_IMAGES_ID = 44;
	
	private static final int USER_IMAGES = 45;
	private static final int USER_IMAGES_ID = 46;
	
	private static final int TASK_COMMENT_IMAGES = 47;
	private static final int TASK_COMMENT_IMAGES_ID = 48;
	
	/**
	 * Built once when the class loads and then shared by all four data methods. Nothing in this
	 * class changes it after the static block.
	 */
	private  static final UriMatcher uriMatcher;


	static {
		 // NO_MATCH as the root code means any URI not registered below yields -1. That falls to
		 // the default branch in delete and update, and to no branch at all in insert and query.
		 uriMatcher  = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(PROVIDER_NAME, "patient", PATIENT);
		// patient is a table
		uriMatcher.addURI(PROVIDER_NAME, "patient/#", PATIENT_ID);
		// The # wildcard accepts only a segment made of digits. So task/42 maps to TASK_ID, while
		// task/abc matches nothing and is treated as unknown.
		uriMatcher.addURI(PROVIDER_NAME, "task", TASK);
		uriMatcher.addURI(PROVIDER_NAME, "task/#", TASK_ID);
		uriMatcher.addURI(PROVIDER_NAME, "taskcategory", TASK_CATEGORY);
		uriMatcher.addURI(PROVIDER_NAME, "taskcategory/#", TASK_CATEGORY_ID);
		uriMatcher.addURI(PROVIDER_NAME, "diagnosis", DIAGNOSIS);
		uriMatcher.addURI(PROVIDER_NAME, "diagnosis/#", DIAGNOSIS_ID);
		uriMatcher.addURI(PROVIDER_NAME, "taskgeneralcategory",
				TASKGENERALCATEGORY);
		uriMatcher.addURI(PROVIDER_NAME, "taskgeneralcategory/#",
				TASKGENERALCATEGORY_ID);
		uriMatcher.addURI(PROVIDER_NAME, "taskgeneral", TASKGENERAL);
		uriMatcher.addURI(PROVIDER_NAME, "taskgeneral/#", TASKGENERAL_ID);
        uriMatcher.addURI(PROVIDER_NAME, "patientshare", PATIENTSHARE);
		uriMatcher.addURI(PROVIDER_NAME, "patientshare/#", PATIENTSHARE_ID);
        uriMatcher.addURI(PROVIDER_NAME, "user", USER);
        uriMatcher.addURI(PROVIDER_NAME, "user/#", USER_ID);
        // The registered path is requestin, while the table used for it in every method is
        // request_in.
        uriMatcher.addURI(PROVIDER_NAME, "requestin", REQUEST_IN);
		uriMatcher.addURI(PROVIDER_NAME, "requestin/#", REQUEST_IN_ID);
		// The detail paths registered here are the ones CONTENT_URI_HISTORY is built on.
		uriMatcher.addURI(PROVIDER_NAME, "detail", DETAIL);
		uriMatcher.addURI(PROVIDER_NAME, "detail/#", DETAIL_ID);
		uriMatcher.addURI(PROVIDER_NAME, "notes_new", NOTES_NEW);
		uriMatcher.addURI(PROVIDER_NAME, "notes_new/#", NOTES_NEW_ID);
		uriMatcher.addURI(PROVIDER_NAME, "dosage", DOSAGE);
		uriMatcher.addURI(PROVIDER_NAME, "dosage/#", DOSAGE_ID);
		uriMatcher.addURI(PROVIDER_NAME, "prescription", PRESCRITPTION);
		uriMatcher.addURI(PROVIDER_NAME, "prescription/#", PRESCRITPTION_ID);
		uriMatcher.addURI(PROVIDER_NAME, "patient_admission_discharge", P_ADMIT_DISCHARGE);
		uriMatcher.addURI(PROVIDER_NAME, "patient_admission_discharge/#", P_ADMIT_DISCHARGE_ID);
		uriMatcher.addURI(PROVIDER_NAME, "comments_alert", COMMENT_ALERT);
		uriMatcher.addURI(PROVIDER_NAME, "comments_alert/#", COMMENT_ALERT_ID);
		uriMatcher.addURI(PROVIDER_NAME, "comments_task", COMMENT_TASK);
		uriMatcher.addURI(PROVIDER_NAME, "comments_task/#", COMMENT_TASK_ID);
		uriMatcher.addURI(PROVIDER_NAME, "task_assignments", TASK_ASSIGNMET);
		uriMatcher.addURI(PROVIDER_NAME, "task_assignments/#", TASK_ASSIGNMET_ID);
		// These paths give the team_join_table row form, whose number the data methods read as a
		// device_id.
		uriMatcher.addURI(PROVIDER_NAME, "team_join_table", TEAM_JOIN);
		uriMatcher.addURI(PROVIDER_NAME, "team_join_table/#", TEAM_JOIN_ID);
		uriMatcher.addURI(PROVIDER_NAME, "patient_images", PATIENT_IMAGES);
		uriMatcher.addURI(PROVIDER_NAME, "patient_images/#", PATIENT_IMAGES_ID);
		uriMatcher.addURI(PROVIDER_NAME, "user_images", USER_IMAGES);
		uriMatcher.addURI(PROVIDER_NAME, "user_images/#", USER_IMAGES_ID);
		
		// Last registration. Any table added later needs a pair of addURI calls here and a case in
		// each of the four switches.
		uriMatcher.addURI(PROVIDER_NAME, "task_comment_images", TASK_COMMENT_IMAGES);
		uriMatcher.addURI(PROVIDER_NAME, "task_comment_images/#", TASK_COMMENT_IMAGES_ID);
	}
	/**
	 * onCreate runs before any data call. It only fetches the DBHelper through getInstance with
	 * the provider's context and logs the start.
	 */
	@Override
	public boolean onCreate() {
		mContext = this.getContext();
		Log.d(TAG, " onCreate ");
		// The helper returned here is kept in mDbHelper for the provider's lifetime, and every
		// later data call uses it.
		mDbHelper = DBHelper.getInstance(getContext());
		// Returning true tells the framework the provider started successfully.
		return true;
	}

	/**
	 * Deletes rows in the table chosen by the URI and returns the count from mDbHelper.delete.
	 * Table URIs hand selection and selectionArgs over unchanged. Row URIs put a key test from the
	 * path in front of the caller's filter, and since the id is literal text, the caller's
	 * arguments still line up with the caller's own placeholders.
	 */
	@Override
	//Delete Code
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		
		// If a case matched, count holds whatever the helper returned. An unmatched URI never
		// reaches the return, because default throws.
		int count = 0;
		// match is evaluated once. Its code selects exactly one case, and each case ends in break
		// before the shared notification.
		switch (uriMatcher.match(uri)) {
		
		case PATIENT:

			// With a table URI, the caller's selection and selectionArgs go to the helper
			// untouched.
			count = mDbHelper.delete("patient", selection,
					selectionArgs);
			break;
		case PATIENT_ID:

			String ip_id = uri.getPathSegments().get(1);
			// The caller's selection, if any, is wrapped in parentheses after AND, so an OR inside
			// it stays inside the group. With selection name = ? this becomes _id = 5 AND (name =
			// ?). TextUtils.isEmpty treats both null and an empty string as no extra filter,
			// leaving just _id = 5.
			count = mDbHelper.delete("patient",  "_id = " + ip_id
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
					selectionArgs);
			break;
		
		// Braces around the task cases only scope the local variables; they do not change the
		// fall-through, since break follows each block.
		case TASK: {
			count = mDbHelper.delete("task", selection,
					selectionArgs);
		}
			break;
		case TASK_ID: {
			// task/42 gives taskId 42, and the clause starts _id = 42.
			String taskId = uri.getPathSegments().get(1);

			count = mDbHelper.delete("task", "_id = " + taskId
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
					selectionArgs);
		}
			break;
		
		case TASK_CATEGORY: 

			count = mDbHelper.delete("taskcategory", selection,
					selectionArgs);
		
			break;
		case TASK_CATEGORY_ID: 
		{	
			String task_cat_id = uri.getPathSegments().get(1);

			// For taskcategory/9 with a null selection, the clause is exactly _id = 9 and
			// selectionArgs is passed as given, possibly null.
			count = mDbHelper.delete("taskcategory", "_id = "
					+ task_cat_id
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
					selectionArgs);

			break;
		}
		case DIAGNOSIS: {
			
			count = mDbHelper.delete("diagnosis", selection,
					selectionArgs);
		}
			break;
		case DIAGNOSIS_ID: {
			String diag_id = uri.getPathSegments().get(1);
			// A diagnosis row delete. A caller filter such as code = ? is appended as _id = N AND
			// (code = ?), and its argument still binds to that single placeholder.
			count = mDbHelper.delete("diagnosis", "_id = "
					+ diag_id
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
					selectionArgs);
		}
			break;
		
		case TASKGENERALCATEGORY: 
			
			// The general category table follows the same table-level rule: no filter is added by
			// the provider.
			count = mDbHelper.delete("taskgeneralcategory",
					selection, selectionArgs);
			break;
		
		case TASKGENERALCATEGORY_ID: 
		{	
			String taskgeneralid = uri.getPathSegments().get(1);
			count = mDbHelper.delete("taskgeneralcategory",
					"_id = "
							+ taskgeneralid
							+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
					selectionArgs);
			break;
		}
		case TASKGENERAL: {
			
			count = mDbHelper.delete("taskgeneral", selection,
					selectionArgs);
		}
			break;
		case TASKGENERAL_ID: {
			String taskgnralid = uri.getPathSegments().get(1);

			// A general task row: the path id and an optional caller filter are combined exactly
			// as for patient rows.
			count = mDbHelper.delete("taskgeneral", "_id = "
					+ taskgnralid
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),

					selectionArgs);
		}
			break;
			
		
		case PATIENTSHARE: 
			
			// The URI path is patientshare, but the table is patient_share; insert, query and
			// update use the same mapping.
			count = mDbHelper.delete("patient_share", selection,
					selectionArgs);
			break;
		
		case PATIENTSHARE_ID: 
		{	
			 String patientshare_id = uri.getPathSegments().get(1);
			// Removes patient_share rows by _id from the path, narrowed further by any caller
			// selection.
			count = mDbHelper.delete("patient_share",
					"_id = "
							+ patientshare_id
							+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
					selectionArgs);
			break;
		}
         case USER: 
			
			// The user table accepts an open-ended delete through the table URI, with whatever
			// selection the caller supplies.
			count = mDbHelper.delete("user",
					selection, selectionArgs);
			break;
		
		case USER_ID: 
		{	
			String user_id = uri.getPathSegments().get(1);
			count = mDbHelper.delete("user",
					"_id = "
							+ user_id
							+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
					selectionArgs);
			break;
		}
		
		case REQUEST_IN: 
			
			// requestin URIs act on the request_in table.
			count = mDbHelper.delete("request_in",
					selection, selectionArgs);
			break;
		
		case REQUEST_IN_ID: 
		{	
			String REQ_id = uri.getPathSegments().get(1);
			count = mDbHelper.delete("request_in",
					"_id = "
							+ REQ_id
							+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
					selectionArgs);
			break;
		}
		
		case DETAIL: 
			
			// DETAIL URIs act on the history table, not on a table named detail.
			count = mDbHelper.delete("history",
					selection, selectionArgs);
			break;
		
		case DETAIL_ID: 
		{	
			String H_id = uri.getPathSegments().get(1);
			count = mDbHelper.delete("history",
					"_id = "
							+ H_id
							+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
					selectionArgs);
			break;
		}
		
		case NOTES_NEW: 
			
			count = mDbHelper.delete("notes_new",
					selection, selectionArgs);
			break;
		
		case NOTES_NEW_ID: 
		{	
			String notes_id = uri.getPathSegments().get(1);
			// notes_new uses the same name for both path and table, with the usual _id key test on
			// row URIs.
			count = mDbHelper.delete("notes_new",
					"_id = "
							+ notes_id
							+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
					selectionArgs);
			break;
		}
		
		case DOSAGE: 
			
			count = mDbHelper.delete("dosage",
					selection, selectionArgs);
			break;
		
		case DOSAGE_ID: 
		{	
			String dosage_id = uri.getPathSegments().get(1);
			// Dosage row delete: dosage/3 with selection unit = ? becomes _id = 3 AND (unit = ?).
			count = mDbHelper.delete("dosage",
					"_id = "
							+ dosage_id
							+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
					selectionArgs);
			break;
		}
		case PRESCRITPTION: 
			
			count = mDbHelper.delete("prescription",
					selection, selectionArgs);
			break;
		
		case PRESCRITPTION_ID: 
		{	
			String prescription_id = uri.getPathSegments().get(1);
			// Prescription rows are keyed by _id, in the same way as the tables above.
			count = mDbHelper.delete("prescription",
					"_id = "
							+ prescription_id
							+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
					selectionArgs);
			break;
		}
		
		case P_ADMIT_DISCHARGE: 
			
			count = mDbHelper.delete("patient_admission_discharge",
					selection, selectionArgs);
			break;
		
		case P_ADMIT_DISCHARGE_ID: 
		{	
			String padt_id = uri.getPathSegments().get(1);
			// The admission and discharge table uses _id for its row URIs, like the other tables
			// before team_join_table.
			count = mDbHelper.delete("patient_admission_discharge",
					"_id = "
							+ padt_id
							+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
					selectionArgs);
			break;
		}
		
		case COMMENT_ALERT:
			
			count = mDbHelper.delete("comments_alert",
					selection, selectionArgs);
			break;
			
		case COMMENT_ALERT_ID:
		{	
			String comment_id = uri.getPathSegments().get(1);
			// Alert comment rows are matched by _id from the path.
			count = mDbHelper.delete("comments_alert",
					"_id = "
							+ comment_id
							+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
					selectionArgs);
			break;
		}
		
		case COMMENT_TASK:
			
			count = mDbHelper.delete("comments_task",
					selection, selectionArgs);
			break;
			
		case COMMENT_TASK_ID:
		{	
			String task_comment_id = uri.getPathSegments().get(1);
			// Task comment rows are matched by _id from the path.
			count = mDbHelper.delete("comments_task",
					"_id = "
							+ task_comment_id
							+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
					selectionArgs);
			break;
			
		}
		
		case TASK_ASSIGNMET:
			
			count = mDbHelper.delete("task_assignments",
					selection, selectionArgs);
			break;
		
		case TASK_ASSIGNMET_ID:
		{	
			String task_assignment = uri.getPathSegments().get(1);
			// In delete, task_assignments/N compares N with _id.
			count = mDbHelper.delete("task_assignments",
					"_id = "
							+ task_assignment
							+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
					selectionArgs);
			break;
			
		
		}
		
		case TEAM_JOIN:
			
			count = mDbHelper.delete("team_join_table",
					selection, selectionArgs);
			break;
		
		case TEAM_JOIN_ID: 
		{	
			// The segment read here is later compared with device_id rather than _id.
			String team_join = uri.getPathSegments().get(1);
			// For team_join_table/3 with no selection, the clause is device_id = 3, so it targets
			// rows by device id instead of the primary key.
			count = mDbHelper.delete("team_join_table",
					"device_id = "
							+ team_join
							+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
					selectionArgs);
			break;
		}
		
		case PATIENT_IMAGES:
			
			count = mDbHelper.delete("patient_images",
					selection, selectionArgs);
			break;
		
		case PATIENT_IMAGES_ID: 
		{	
			String patient_images = uri.getPathSegments().get(1);
			// Image rows are matched on device_id in the same way as team_join_table:
			// patient_images/8 becomes device_id = 8 plus any caller filter.
			count = mDbHelper.delete("patient_images",
					"device_id = "
							+ patient_images
							+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
					selectionArgs);
			break;
		}
		
	case USER_IMAGES:
			
			count = mDbHelper.delete("user_images",
					selection, selectionArgs);
			break;
		
		case USER_IMAGES_ID: 
		{	
			String user_images = uri.getPathSegments().get(1);
			// User image rows follow the device_id rule for the numeric segment.
			count = mDbHelper.delete("user_images",
					"device_id = "
							+ user_images
							+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
					selectionArgs);
			break;
		}
		
		case TASK_COMMENT_IMAGES:
			count = mDbHelper.delete("task_comment_images",
					selection, selectionArgs);
			break;
		case TASK_COMMENT_IMAGES_ID:
			{
				String TASK_COMMENT_images = uri.getPathSegments().get(1);
				// Task comment image rows also use device_id. With selection kind = ?, the clause
				// is device_id = N AND (kind = ?).
				count = mDbHelper.delete("task_comment_images",
						"device_id = "
								+ TASK_COMMENT_images
								+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
						selectionArgs);
				break;
			}
		
		// Any code without a case, including -1 from an unregistered path, throws here before any
		// notification is sent.
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		/* Get the content resolver associated with this particular
		 * content provider and notify any registered observers that
		 * data has been changed. */
		getContext().getContentResolver().notifyChange(uri, null);
		// By this point observers registered on the request URI have already been notified, even
		// when count is 0.
		return count;
	}

	/**
	 * Returns null for every URI, so a resolver asking this provider for a MIME type gets no type.
	 */
	@Override
	public String getType(Uri arg0) {
		
		
		return null;
	}

	/**
	 * Inserts values into the table chosen by the URI and returns the new row's URI. It returns
	 * null when the helper reports an id of 0 or less, or when the URI matches no case. There is
	 * no default branch, so an unknown URI does not throw here, unlike in delete and update.
	 */
	@Override
	//insert Code
	public Uri insert(Uri uri, ContentValues values) {
	
		Log.d(TAG, "Insert method of content provider called");
		// Stays null unless a case gets a positive id. Null is therefore the failure signal
		// callers must check.
		Uri _uri = null;
		// Both the table code and the row code of each table lead to the same insert. The number
		// in a row URI is never read in this method.
		switch (uriMatcher.match(uri)) {

		case PATIENT:
			
			// The new id comes back from mDbHelper.insert. The second argument is an empty string
			// in every case here, and the helper decides what it means.
			long P_ID = mDbHelper.insert("patient", "", values);
			
			// Only ids above 0 count as success. An id of 0 or less leaves _uri null and sends no
			// notification.
			if (P_ID > 0) {
								_uri = ContentUris.withAppendedId(
										CONTENT_URI_PATIENT, P_ID);
						// Observers are told about the new row's URI. Under ContentResolver's
						// rules, an observer on the bare table URI receives it only if it
						// registered with notifyForDescendants set to true.
						getContext().getContentResolver().notifyChange(_uri, null);
				         } break;
		
		case TASK: {
			// task inserts follow the same pattern: a positive id leads to CONTENT_URI_TASK with
			// that id appended, followed by a notification.
			long T_ID = mDbHelper.insert("task", "", values);
			if (T_ID > 0) {
									_uri = ContentUris.withAppendedId(
												CONTENT_URI_TASK, T_ID);
									getContext().getContentResolver().notifyChange(_uri, null);
				 } } break;
		
		case TASK_CATEGORY: {
			
			long TC_ID = mDbHelper.insert("taskcategory", "",
							values);
			if (TC_ID > 0) {
										_uri = ContentUris.withAppendedId(
												CONTENT_URI_TASKCATEGORY, TC_ID);
												getContext().getContentResolver().notifyChange(_uri, null);
		  } } break;
		
		case DIAGNOSIS: {
			
			long D_ID = mDbHelper.insert("diagnosis", "", values);
			if (D_ID > 0) {
										_uri = ContentUris.withAppendedId(
												CONTENT_URI_DIAGNOSIS, D_ID);
												getContext().getContentResolver().notifyChange(_uri, null);
		  } } break;
		
		// Row URIs are accepted for insert too. Inserting through diagnosis/4 ignores the 4, adds
		// a new row and returns the diagnosis URI with the newly assigned id.
		case DIAGNOSIS_ID: {
			
			long D_ID = mDbHelper.insert("diagnosis", "", values);
			if (D_ID > 0) {
										_uri = ContentUris.withAppendedId(
												CONTENT_URI_DIAGNOSIS, D_ID);
												getContext().getContentResolver().notifyChange(_uri, null);
		  } } break;
		
		case TASKGENERALCATEGORY:	 {
			
			long TASK_ID1 = mDbHelper.insert(
										"taskgeneralcategory", "",
										values);
			if (TASK_ID1 > 0) {
									_uri = ContentUris.withAppendedId(
												CONTENT_URI_TASKGENERALCATEGORY,
												TASK_ID1);
									getContext().getContentResolver().notifyChange(_uri, null);
		  } } break;
		
		// Inserting through a general category row URI behaves exactly like the table URI: the
		// path id is unused and the base URI gets the new id.
		case TASKGENERALCATEGORY_ID:	 {
			
			long TASK_ID = mDbHelper.insert(
										"taskgeneralcategory", "",
										values);
			if (TASK_ID > 0) {
									_uri = ContentUris.withAppendedId(
												CONTENT_URI_TASKGENERALCATEGORY,
												TASK_ID);
									getContext().getContentResolver().notifyChange(_uri, null);
		  } } break;
		
		  case TASKGENERAL:
			
			long TASKGNRL_ID = mDbHelper.insert("taskgeneral",
					"", values);
			if (TASKGNRL_ID > 0) {
										_uri = ContentUris.withAppendedId(
												CONTENT_URI_TASKGENERAL,
												TASKGNRL_ID);
					getContext().getContentResolver().notifyChange(_uri, null);
		  }break;
		
		  case TASKGENERAL_ID:
			  long TASKGNRL_ID1 = mDbHelper.insert("taskgeneral",
					"", values);
			if (TASKGNRL_ID1 > 0) {
										_uri = ContentUris.withAppendedId(
												CONTENT_URI_TASKGENERAL,
												TASKGNRL_ID1);
						getContext().getContentResolver().notifyChange(_uri, null);
		  }break;
		
		  // The result URI uses CONTENT_URI_PATIENTSHARE, so callers get the patientshare path
		  // even though the table is patient_share.
		  case PATIENTSHARE:
			
			long patientshare_ID1 = mDbHelper.insert("patient_share",
					"", values);
			if (patientshare_ID1 > 0) {
										_uri = ContentUris.withAppendedId(
												CONTENT_URI_PATIENTSHARE,
												patientshare_ID1);
						getContext().getContentResolver().notifyChange(_uri, null);
		  }break;
		
		  // patientshare/N inserts into patient_share just as the table URI does, and N plays no
		  // part.
		  case PATIENTSHARE_ID:
			long patientshare_id = mDbHelper.insert("patient_share",
					"", values);
			if (patientshare_id > 0) {
										_uri = ContentUris.withAppendedId(
												CONTENT_URI_PATIENTSHARE,
												patientshare_id);
												getContext().getContentResolver().notifyChange(_uri, null);
		  }break;
		
		   case USER:
			
			long user_ID1 = mDbHelper
					.insert("user", "", values);
			if (user_ID1 > 0) {
										_uri = ContentUris.withAppendedId(CONTENT_URI_USER,
												user_ID1);
					getContext().getContentResolver().notifyChange(_uri, null);
		  }break;
		
		  // A user row URI inserts a new user and reports its own id, not the one in the path.
		  case USER_ID:
			long user_id = mDbHelper
					.insert("user", "", values);
			if (user_id > 0) {
				_uri = ContentUris.withAppendedId(
						CONTENT_URI_USER, user_id);
						getContext().getContentResolver().notifyChange(_uri, null);
	     }break;

		  case REQUEST_IN:
			
			long REQ_ID1 = mDbHelper.insert("request_in", "",
					values);
			if (REQ_ID1 > 0) {
										_uri = ContentUris.withAppendedId(
												CONTENT_URI_REQIN, REQ_ID1);
												getContext().getContentResolver().notifyChange(_uri, null);
		  }break;
		
		  case REQUEST_IN_ID:
			long REQ_id = mDbHelper.insert("request_in", "",
					values);
			if (REQ_id > 0) {
										_uri = ContentUris.withAppendedId(
												CONTENT_URI_REQIN, REQ_id);
												getContext().getContentResolver().notifyChange(_uri, null);
		  }break;
		
		  // History rows are returned under the detail path, because CONTENT_URI_HISTORY is built
		  // on detail.
		  case DETAIL:
			
			long HI_ID1 = mDbHelper
					.insert("history", "", values);
			if (HI_ID1 > 0) {
										_uri = ContentUris.withAppendedId(CONTENT_URI_HISTORY,
												HI_ID1);
						getContext().getContentResolver().notifyChange(_uri, null);
		  }break;
		
		  case DETAIL_ID:
			long HI_ID2 = mDbHelper
					.insert("history", "", values);
			if (HI_ID2 > 0) {
				_uri = ContentUris.withAppendedId(
						CONTENT_URI_HISTORY, HI_ID2);
						getContext().getContentResolver().notifyChange(_uri, null);
      }break;

		  case NOTES_NEW:
			
			long notes_id1 = mDbHelper
					.insert("notes_new", "", values);
			if (notes_id1 > 0) {
										_uri = ContentUris.withAppendedId(CONTENT_URI_NOTES_NEW,
												notes_id1);
					getContext().getContentResolver().notifyChange(_uri, null);
		  }break;
		
		  case NOTES_NEW_ID:
			long notes_id2 = mDbHelper
					.insert("notes_new", "", values);
			if (notes_id2 > 0) {
				_uri = ContentUris.withAppendedId(
						CONTENT_URI_NOTES_NEW, notes_id2);
						getContext().getContentResolver().notifyChange(_uri, null);
	        }break;
		  
		  // Dosage inserts notify on the dosage URI plus the new id, for example dosage/21 when
		  // the helper returns 21.
		  case DOSAGE:
				
				long dosage_id = mDbHelper
						.insert("dosage", "", values);
				if (dosage_id > 0) {
											_uri = ContentUris.withAppendedId(CONTENT_URI_DOSAGE,
													dosage_id);
						getContext().getContentResolver().notifyChange(_uri, null);
			  }break;
			
			case DOSAGE_ID:
				long dosage_id2 = mDbHelper
						.insert("dosage", "", values);
				if (dosage_id2 > 0) {
					_uri = ContentUris.withAppendedId(
							CONTENT_URI_DOSAGE, dosage_id2);
							getContext().getContentResolver().notifyChange(_uri, null);
          }break;
          case PRESCRITPTION:
				
				long prescrition_id = mDbHelper
						.insert("prescription", "", values);
				if (prescrition_id > 0) {
											_uri = ContentUris.withAppendedId(CONTENT_URI_PRESCRITPITON,
													prescrition_id);
						getContext().getContentResolver().notifyChange(_uri, null);
			  }break;
			
			case PRESCRITPTION_ID:
				long prescription_id2 = mDbHelper
						.insert("prescription", "", values);
				if (prescription_id2 > 0) {
					_uri = ContentUris.withAppendedId(
							CONTENT_URI_PRESCRITPITON, prescription_id2);
							getContext().getContentResolver().notifyChange(_uri, null);
          }break;
          
          // Admission and discharge inserts return a URI under patient_admission_discharge.
          case P_ADMIT_DISCHARGE:
				
				long padt_id = mDbHelper
						.insert("patient_admission_discharge", "", values);
				if (padt_id > 0) {
											_uri = ContentUris.withAppendedId(CONTENT_URI_PATIENT_ADMIT_DISCH,
													padt_id);
						getContext().getContentResolver().notifyChange(_uri, null);
			  }break;
			
			case P_ADMIT_DISCHARGE_ID:
				long padt_id2 = mDbHelper
						.insert("patient_admission_discharge", "", values);
				if (padt_id2 > 0) {
					_uri = ContentUris.withAppendedId(
							CONTENT_URI_PATIENT_ADMIT_DISCH, padt_id2);
							getContext().getContentResolver().notifyChange(_uri, null);
          }break;
          
          case COMMENT_ALERT:
 				
 				long alert_cmt_id = mDbHelper
 						.insert("comments_alert", "", values);
 				if (alert_cmt_id > 0) {
 											_uri = ContentUris.withAppendedId(CONTENT_URI_COMMENT_ALERT,
 											alert_cmt_id);
 						getContext().getContentResolver().notifyChange(_uri, null);
 			  }break;
 			
 
 			case COMMENT_ALERT_ID:
 				
 				long alert_cmt_id2 = mDbHelper
 						.insert("comments_alert", "", values);
 				if (alert_cmt_id2 > 0) {
 					_uri = ContentUris.withAppendedId(
 					CONTENT_URI_COMMENT_ALERT, alert_cmt_id2);
 					getContext().getContentResolver().notifyChange(_uri, null);
           }break;
           
           
            case COMMENT_TASK:
 				
 				long task_cmt_id = mDbHelper
 			.insert("comments_task", "", values);
 			if (task_cmt_id > 0) {
 											_uri = ContentUris.withAppendedId(CONTENT_URI_COMMENT_TASK,
 											task_cmt_id);
 						getContext().getContentResolver().notifyChange(_uri, null);
 			  }break;
 	
 
 			case COMMENT_TASK_ID:
 				
 				long task_cmt_id2 = mDbHelper
 				.insert("comments_task", "", values);
 				if (task_cmt_id2 > 0) {
 					_uri = ContentUris.withAppendedId(
 					CONTENT_URI_COMMENT_TASK, task_cmt_id2);
 					getContext().getContentResolver().notifyChange(_uri, null);
           }break;
           
       // Task assignment inserts return CONTENT_URI_TASK_ASSIGNMENT with the new id appended.
       case TASK_ASSIGNMET:
			
			long task_assignment_id = mDbHelper
	.insert("task_assignments", "", values);
			if (task_assignment_id > 0) {
											_uri = ContentUris.withAppendedId(CONTENT_URI_TASK_ASSIGNMENT,
											task_assignment_id);
											getContext().getContentResolver().notifyChange(_uri, null);
			  }break;
	
	case TASK_ASSIGNMET_ID:
		
		long task_assignment_id2 = mDbHelper
.insert("task_assignments", "", values);
		if (task_assignment_id2 > 0) {
			_uri = ContentUris.withAppendedId(
			CONTENT_URI_TASK_ASSIGNMENT, task_assignment_id2);
			getContext().getContentResolver().notifyChange(_uri, null);
	  }break;
           
           // team_join_table inserts also append the id returned by the helper to the base URI.
           case TEAM_JOIN:
				
  				long team_join = mDbHelper
  			.insert("team_join_table", "", values);
  			if (team_join > 0) {
  											_uri = ContentUris.withAppendedId(CONTENT_URI_TEAM_JOIN,
  											team_join);
  											getContext().getContentResolver().notifyChange(_uri, null);
  			  }break;
  	
  
  			case TEAM_JOIN_ID:
  				
  				long team_join_id2 = mDbHelper
  				.insert("team_join_table", "", values);
  				if (team_join_id2 > 0) {
  					_uri = ContentUris.withAppendedId(
  					CONTENT_URI_TEAM_JOIN, team_join_id2);
  					getContext().getContentResolver().notifyChange(_uri, null);
            }break;
            
            // Each of the three image tables has the same pair of insert cases, and both cases of
            // a pair do the same thing.
            case PATIENT_IMAGES:
  				
   				long patient_images = mDbHelper
    			.insert("patient_images", "", values);
    			if (patient_images > 0) {
    											_uri = ContentUris.withAppendedId(CONTENT_URI_PATIENT_IMAGES,
												patient_images);
 					getContext().getContentResolver().notifyChange(_uri, null);
    			  }break;
 			
    			case PATIENT_IMAGES_ID:
    				
    				long patient_images2 = mDbHelper
    				.insert("patient_images", "", values);
    				if (patient_images2 > 0) {
    					_uri = ContentUris.withAppendedId(
  					CONTENT_URI_PATIENT_IMAGES, patient_images2);
    					getContext().getContentResolver().notifyChange(_uri, null);
              }break;
             
            
            case USER_IMAGES:
  				
   				long user_images = mDbHelper
    			.insert("user_images", "", values);
    			if (user_images > 0) {
    											_uri = ContentUris.withAppendedId(CONTENT_URI_USER_IMAGES,
    											user_images);
    											getContext().getContentResolver().notifyChange(_uri, null);
    			  }break;
 			
    			case USER_IMAGES_ID:
    				
    				long user_images2 = mDbHelper
    				.insert("user_images", "", values);
    				if (user_images2 > 0) {
    					_uri = ContentUris.withAppendedId(
  					CONTENT_URI_USER_IMAGES, user_images2);
    					getContext().getContentResolver().notifyChange(_uri, null);
              }break;
          
              case TASK_COMMENT_IMAGES:
    				
     				long TASK_COMMENT_images = mDbHelper
      			.insert("task_comment_images", "", values);
      			if (TASK_COMMENT_images > 0) {
      											_uri = ContentUris.withAppendedId(CONTENT_URI_TASK_COMMENT_IMAGES,
												TASK_COMMENT_images);
      											getContext().getContentResolver().notifyChange(_uri, null);
      			  }break;
   			
      			case TASK_COMMENT_IMAGES_ID:
      				
      				long TASK_COMMENT_images2 = mDbHelper
      				.insert("task_comment_images", "", values);
      				if (TASK_COMMENT_images2 > 0) {
      					_uri = ContentUris.withAppendedId(
    					CONTENT_URI_TASK_COMMENT_IMAGES, TASK_COMMENT_images2);
      					getContext().getContentResolver().notifyChange(_uri, null);
                }break;
          
      
		
		}

		// Every path ends here, including an unmatched URI that leaves _uri null.
		return _uri;
	}

	/**
	 * Returns a cursor from mDbHelper.select for the matched table. Table URIs use the caller's
	 * selection and arguments. Row URIs replace both with one bound placeholder holding the path
	 * id, so a selection passed alongside a row URI plays no part.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		// An unregistered URI gives -1, matches no case and leaves cursor null for the caller. No
		// exception is thrown in query.
		int uriId = uriMatcher.match(uri);
		Cursor cursor = null;
		switch (uriId) {
		case PATIENT:   {
			Log.v(TAG, "QUERY : PATIENT");
			// Table-level read: the caller's filter and arguments are passed to the helper as they
			// are.
			cursor = mDbHelper.select("patient", null, selection,
					selectionArgs, null, null, null);
        }	 break;
       
        case PATIENT_ID:  {
			// patient/7 gives pId 7, which becomes the only selection argument.
			String pId = uri.getPathSegments().get(1);
	        // The id travels as a bound argument, not as text in the clause, so the query runs
	        // with _id = ? and the array {7}.
	        cursor = mDbHelper.select("patient", null, "_id = ?",
					new String[] { pId }, null, null, null);
        	
               } 	break;
               
               
       case TASK: { 
    	   
        	cursor = mDbHelper.select("task", null,
					selection, selectionArgs, null, null, null);

        }  break;
        
        case TASK_ID: {
			String Task_Id = uri.getPathSegments().get(1);
	         // The differing spacing in _id= ? and _id=? across these cases is not significant to
	         // SQL; all of them compare _id with the bound value.
	         cursor = mDbHelper.select("task", null, "_id= ?",
					new String[] { Task_Id }, null, null, null);

	        } 	break;
			
		 case TASK_CATEGORY:  {
			
			cursor = mDbHelper.select("taskcategory", null,
					selection, selectionArgs, null, null, null);

		 }break;
		 
		 case TASK_CATEGORY_ID:  {
			
			String task_c_Id = uri.getPathSegments().get(1);
	         cursor = mDbHelper.select("taskcategory", null,
					"_id=?", new String[] { task_c_Id }, null, null, null);
		 }	break;
		
		case DIAGNOSIS:  { 
			
			cursor = mDbHelper.select("diagnosis", null, selection,
					selectionArgs, null, null, null);
      } break;
      
      case DIAGNOSIS_ID:  { 
			
			String D_Id = uri.getPathSegments().get(1);
	         // A diagnosis row read ignores selection and selectionArgs completely and binds only
	         // the id from the path.
	         cursor = mDbHelper.select("diagnosis", null,
					"_id=?", new String[] { D_Id }, null, null, null);
      } break;
		case TASKGENERALCATEGORY:   {
			
			cursor = mDbHelper.select("taskgeneralcategory",
					null, selection, selectionArgs, null, null, null);
        } break;
        
        case TASKGENERALCATEGORY_ID:   {
			
			String TASK_Id = uri.getPathSegments().get(1);
	          cursor = mDbHelper.select("taskgeneralcategory",
					null, "_id=?", new String[] { TASK_Id }, null, null, null);
         }	break;
		
        case TASKGENERAL:   { 
			
			cursor = mDbHelper.select("taskgeneral", null,
					selection, selectionArgs, null, null, null);

		 }break;
		 
		 case TASKGENERAL_ID:   { 
			
			String TASKGNRL_Id = uri.getPathSegments().get(1);
	         cursor = mDbHelper.select("taskgeneral", null,
					"_id=?", new String[] { TASKGNRL_Id }, null, null, null);

		 }	break;
        
        case PATIENTSHARE:   {
			
			// Reads go to patient_share for the patientshare path.
			cursor = mDbHelper.select("patient_share",
					null, selection, selectionArgs, null, null, null);
        } break;
        
        case PATIENTSHARE_ID:   {
			
			String PATIENTSHARE_Id = uri.getPathSegments().get(1);
	          cursor = mDbHelper.select("patient_share",
					null, "_id=?", new String[] { PATIENTSHARE_Id }, null, null, null);
         }	break;
		
        case USER:   { 
			
			cursor = mDbHelper.select("user", null,
					selection, selectionArgs, null, null, null);

		 }break;
		 
		 case USER_ID:   { 
			
			String user_Id = uri.getPathSegments().get(1);
	         cursor = mDbHelper.select("user", null,
					"_id=?", new String[] { user_Id }, null, null, null);

		 }	break;
		 
		 case REQUEST_IN:   { 
			
			cursor = mDbHelper.select("request_in", null,
					selection, selectionArgs, null, null, null);

		 }break;
		 
		 case REQUEST_IN_ID:   { 
			
			String REQ_Id = uri.getPathSegments().get(1);
	         cursor = mDbHelper.select("request_in", null,
					"_id=?", new String[] { REQ_Id }, null, null, null);

		 }	break;
		 
		 case DETAIL:   { 
			
			// DETAIL reads the history table.
			cursor =mDbHelper.select("history", null,
					selection, selectionArgs, null, null, null);

		 }break;
		 
		 case DETAIL_ID:   { 
			
			String H_ID1 = uri.getPathSegments().get(1);
	         cursor = mDbHelper.select("history", null,
					"_id=?", new String[] { H_ID1 }, null, null, null);

		 }	break;
		 
		 case NOTES_NEW:   { 
			
			cursor =mDbHelper.select("notes_new", null,
					selection, selectionArgs, null, null, null);

		 }break;
		 
		 case NOTES_NEW_ID:   { 
			
			String notes_id = uri.getPathSegments().get(1);
	         cursor = mDbHelper.select("notes_new", null,
					"_id=?", new String[] { notes_id }, null, null, null);

		 }	break;
		   case DOSAGE:   { 
				
				cursor =mDbHelper.select("dosage", null,
						selection, selectionArgs, null, null, null);

			 }break;
			 
			 case DOSAGE_ID:   { 
				
				String dosage_id = uri.getPathSegments().get(1);
		         cursor = mDbHelper.select("dosage", null,
						"_id=?", new String[] { dosage_id }, null, null, null);

			 }	break;
			 
			 case PRESCRITPTION:   { 
					
					cursor =mDbHelper.select("prescription", null,
							selection, selectionArgs, null, null, null);

				 }break;
				 
				 case PRESCRITPTION_ID:   { 
					
					String prescription_id = uri.getPathSegments().get(1);
			         cursor = mDbHelper.select("prescription", null,
							"_id=?", new String[] { prescription_id }, null, null, null);

				 }	break;
		 
		 
		    case P_ADMIT_DISCHARGE:   { 
				
				// Admission and discharge reads use the caller's filter at table level.
				cursor =mDbHelper.select("patient_admission_discharge", null,
						selection, selectionArgs, null, null, null);

			 }break;
			 
			 case P_ADMIT_DISCHARGE_ID:   { 
				
				String padt_id = uri.getPathSegments().get(1);
		         cursor = mDbHelper.select("patient_admission_discharge", null,
						"_id=?", new String[] { padt_id }, null, null, null);

			 }	break;
		
			    case COMMENT_ALERT:   { 
					
					cursor =mDbHelper.select("comments_alert", null,
						selection, selectionArgs, null, null, null);

				 }break;
				 
				 case COMMENT_ALERT_ID:   { 
					
					String alert_cmt = uri.getPathSegments().get(1);
			         cursor = mDbHelper.select("comments_alert", null,
							"_id=?", new String[] { alert_cmt }, null, null, null);

				 }	break;
				 
				    case COMMENT_TASK:   { 
						
						cursor =mDbHelper.select("comments_task", null,
							selection, selectionArgs, null, null, null);

					 }break;
					 
					 case COMMENT_TASK_ID:   { 
						
						String task_cmt = uri.getPathSegments().get(1);
				         cursor = mDbHelper.select("comments_task", null,
								"_id=?", new String[] { task_cmt }, null, null, null);

					 }	break;
		
					    case TASK_ASSIGNMET:   { 
							
							cursor =mDbHelper.select("task_assignments", null,
								selection, selectionArgs, null, null, null);

						 }break;
						 
						 case TASK_ASSIGNMET_ID:   { 
							
							String task_assignment = uri.getPathSegments().get(1);
					         // In query, the number in a task_assignments row URI is compared with
					         // device_id, while delete and update compare it with _id.
					         cursor = mDbHelper.select("task_assignments", null,
									"device_id=?", new String[] { task_assignment }, null, null, null);

						 }	break;
		     
						 case TEAM_JOIN:   { 
								
								cursor =mDbHelper.select("team_join_table", null,
									selection, selectionArgs, null, null, null);

							 }break;
							 
							 case TEAM_JOIN_ID:   { 
								
								String team_join = uri.getPathSegments().get(1);
						         // Team join rows are looked up by device_id, in line with the
						         // delete and update cases for this URI.
						         cursor = mDbHelper.select("team_join_table", null,
										"device_id=?", new String[] { team_join }, null, null, null);

							 }	break;   
							    
							 case PATIENT_IMAGES:   { 
									
									cursor =mDbHelper.select("patient_images", null,
										selection, selectionArgs, null, null, null);

								 }break;
					 
								 case PATIENT_IMAGES_ID:   { 
									
									String patient_images = uri.getPathSegments().get(1);
							         // patient_images/8 reads rows whose device_id equals 8, bound
							         // as an argument.
							         cursor = mDbHelper.select("patient_images", null,
											"device_id=?", new String[] { patient_images }, null, null, null);

								 }	break;   
			
								    
								 case USER_IMAGES:   { 
										
										cursor =mDbHelper.select("user_images", null,
											selection, selectionArgs, null, null, null);

									 }break;
						 
									 case USER_IMAGES_ID:   { 
										
										String user_images = uri.getPathSegments().get(1);
								         // User image rows are read by device_id in the same way.
								         cursor = mDbHelper.select("user_images", null,
												"device_id=?", new String[] { user_images }, null, null, null);

									 }	break;  
									 
									 case TASK_COMMENT_IMAGES:   { 
											
											cursor =mDbHelper.select("task_comment_images", null,
													selection, selectionArgs, null, null, null);

										 }break;
							 
										 case TASK_COMMENT_IMAGES_ID:   { 
											
											String TASK_COMMENT_images = uri.getPathSegments().get(1);
									         // Task comment image rows are read by device_id, with
									         // the path number bound as the only argument.
									         cursor = mDbHelper.select("task_comment_images", null,
													"device_id=?", new String[] { TASK_COMMENT_images }, null, null, null);

										 }	break;  
	}
		// Null here means either an unmatched URI or a null result from the helper.
		return cursor;
	}
	
	//Update Code
	@Override
	public int update(Uri uri, ContentValues contentValues, String selection,
			String[] selectionArgs) {
		
		// update applies contentValues to rows of the matched table and returns the count from
		// mDbHelper.update. The where clause is built as in delete: the path number comes first,
		// and the caller's selection is parenthesised after AND.
		int count = 0;

		// An unregistered URI reaches default and throws, so the notification at the end goes out
		// only for recognised URIs.
		switch (uriMatcher.match(uri)) {
		case PATIENT:
			
			count = mDbHelper.update("patient", contentValues,
					selection, selectionArgs);
			// Each case logs its own count at info level, and the method logs the same count again
			// just before returning.
			Log.i(TAG, "update Provider Result=="+count);
			break;
			
		case PATIENT_ID:
			
			// For patient/5 with selection status = ?, this passes _id = 5 AND (status = ?)
			// together with the caller's selectionArgs unchanged.
			count = mDbHelper
					.update("patient",
							contentValues,
							"_id = "
									+ uri.getPathSegments().get(1)
									+ (!TextUtils.isEmpty(selection) ? " AND ("
											+ selection + ")" : ""),
							selectionArgs);
			Log.i(TAG, "update Provider ID Result=="+count);
			break;
		
		case TASK:
			
			count = mDbHelper.update("task", contentValues,
					selection, selectionArgs);
			Log.i(TAG, "update Provider Result=="+count);
			
			break;
		case TASK_ID:
			
			// Task row updates use the same clause shape, with the id spliced in as text.
			count = mDbHelper
					.update("task",
							contentValues,
							"_id = "
									+ uri.getPathSegments().get(1)
									+ (!TextUtils.isEmpty(selection) ? " AND ("
											+ selection + ")" : ""),
							selectionArgs);
			Log.i(TAG, "update Provider ID Result=="+count);
			
			break;
		case TASK_CATEGORY:
			
			count = mDbHelper.update("taskcategory",
					contentValues, selection, selectionArgs);
			Log.i(TAG, "update Provider Result=="+count);
			
			break;
		case TASK_CATEGORY_ID:
			
			count = mDbHelper.update(
					"taskcategory",
					contentValues,
					"_id = "
							+ uri.getPathSegments().get(1)
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ")" : ""), selectionArgs);
			Log.i(TAG, "update Provider ID Result=="+count);
			
			break;
		case DIAGNOSIS:
			
			count = mDbHelper.update("diagnosis", contentValues,
					selection, selectionArgs);
			Log.i(TAG, "update Provider Result=="+count);
			
			break;
		case DIAGNOSIS_ID:
			
			// With a null selection, a diagnosis row update narrows to _id = N alone.
			count = mDbHelper.update("diagnosis", contentValues,
					"_id = " + uri.getPathSegments().get(1)
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ")" : ""), selectionArgs);
			Log.i(TAG, "update Provider ID Result=="+count);
			
			break;
		case TASKGENERALCATEGORY:
			
			count = mDbHelper.update(
					"taskgeneralcategory", contentValues,
					selection, selectionArgs);
			Log.i(TAG, "update Provider Result=="+count);
			
			break;
		case TASKGENERALCATEGORY_ID:
			
			count = mDbHelper.update(
					"taskgeneralcategory",
					contentValues,
					"_id = "
							+ uri.getPathSegments().get(1)
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ")" : ""), selectionArgs);
			Log.i(TAG, "update Provider ID Result=="+count);
			
			break;
		case TASKGENERAL:
			
			count = mDbHelper.update(
					"taskgeneral", contentValues,
					selection, selectionArgs);
			Log.i(TAG, "update Provider Result=="+count);
			
			break;
		case TASKGENERAL_ID:
			
			count = mDbHelper.update(
					"taskgeneral",
					contentValues,
					"_id = "
							+ uri.getPathSegments().get(1)
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ")" : ""), selectionArgs);
			Log.i(TAG, "update Provider ID Result=="+count);
			
			break;
			
		case PATIENTSHARE:
			
			count = mDbHelper.update(
					"patient_share", contentValues,
					selection, selectionArgs);
			Log.i(TAG, "update Provider Result=="+count);
			
			break;
		
		case PATIENTSHARE_ID:
			
			// patientshare row updates go to patient_share, keyed by _id.
			count = mDbHelper.update(
					"patient_share",
					contentValues,
					"_id = "
							+ uri.getPathSegments().get(1)
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ")" : ""), selectionArgs);
			Log.i(TAG, "update Provider ID Result=="+count);
			
			break;
            case USER:
			
			count = mDbHelper.update(
					"user", contentValues,
					selection, selectionArgs);
			Log.i(TAG, "update Provider Result=="+count);
			
			break;
		
		case USER_ID:
			
			count = mDbHelper.update(
					"user",
					contentValues,
					"_id = "
							+ uri.getPathSegments().get(1)
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ")" : ""), selectionArgs);
			Log.i(TAG, "update Provider ID Result=="+count);
			
			break;
		
		case REQUEST_IN:
			
			count = mDbHelper.update(
					"request_in", contentValues,
					selection, selectionArgs);
			Log.i(TAG, "update Provider Result=="+count);
			
			break;
		
		case REQUEST_IN_ID:
			
			count = mDbHelper.update(
					"request_in",
					contentValues,
					"_id = "
							+ uri.getPathSegments().get(1)
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ")" : ""), selectionArgs);
			Log.i(TAG, "update Provider ID Result=="+count);
			
			break;
		
		case DETAIL:
			
			// DETAIL updates change history rows.
			count = mDbHelper.update(
					"history", contentValues,
					selection, selectionArgs);
			Log.i(TAG, "update Provider Result=="+count);
			
			break;
		
		case DETAIL_ID:
			
			count = mDbHelper.update(
					"history",
					contentValues,
					"_id = "
							+ uri.getPathSegments().get(1)
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ")" : ""), selectionArgs);
			Log.i(TAG, "update Provider ID Result=="+count);
			
			break;
		
		case NOTES_NEW:
			
			count = mDbHelper.update(
					"notes_new", contentValues,
					selection, selectionArgs);
			Log.i(TAG, "update Provider Result=="+count);
			
			break;
		
		case NOTES_NEW_ID:
			
			count = mDbHelper.update(
					"notes_new",
					contentValues,
					"_id = "
							+ uri.getPathSegments().get(1)
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ")" : ""), selectionArgs);
			Log.i(TAG, "update Provider ID Result=="+count);
			
			break;
			
			case DOSAGE:
				
				count = mDbHelper.update(
						"dosage", contentValues,
						selection, selectionArgs);
				Log.i(TAG, "update Provider Result=="+count);
				
				break;
			
			case DOSAGE_ID:
				
				// dosage/3 with no selection updates rows where _id = 3.
				count = mDbHelper.update(
						"dosage",
						contentValues,
						"_id = "
								+ uri.getPathSegments().get(1)
								+ (!TextUtils.isEmpty(selection) ? " AND ("
										+ selection + ")" : ""), selectionArgs);
				Log.i(TAG, "update Provider ID Result=="+count);
				
				break;
				
				case PRESCRITPTION:
					
					count = mDbHelper.update(
							"prescription", contentValues,
							selection, selectionArgs);
					Log.i(TAG, "update Provider Result=="+count);
					
					break;
				
				case PRESCRITPTION_ID:
					
					count = mDbHelper.update(
							"prescription",
							contentValues,
							"_id = "
									+ uri.getPathSegments().get(1)
									+ (!TextUtils.isEmpty(selection) ? " AND ("
											+ selection + ")" : ""), selectionArgs);
					Log.i(TAG, "update Provider ID Result=="+count);
					
					break;
					
					case P_ADMIT_DISCHARGE:
						
						count = mDbHelper.update(
								"patient_admission_discharge", contentValues,
								selection, selectionArgs);
						Log.i(TAG, "update Provider Result=="+count);
						
						break;
					
					case P_ADMIT_DISCHARGE_ID:
						
						// Admission and discharge row updates are keyed by _id.
						count = mDbHelper.update(
								"patient_admission_discharge",
								contentValues,
								"_id = "
										+ uri.getPathSegments().get(1)
										+ (!TextUtils.isEmpty(selection) ? " AND ("
												+ selection + ")" : ""), selectionArgs);
						Log.i(TAG, "update Provider ID Result=="+count);
						
						break;
						
						case COMMENT_ALERT:
							
							count = mDbHelper.update(
									"comments_alert", contentValues,selection, selectionArgs);
							Log.i(TAG, "update Provider Result=="+count);
							
							break;
						
						case COMMENT_ALERT_ID:
							
							count = mDbHelper.update(
									"comments_alert",
									contentValues,
									"_id = "
											+ uri.getPathSegments().get(1)
											+ (!TextUtils.isEmpty(selection) ? " AND ("
													+ selection + ")" : ""), selectionArgs);
							Log.i(TAG, "update Provider ID Result=="+count);
							
							break;
							
						
							case COMMENT_TASK:
								
								count = mDbHelper.update(
										"comments_task", contentValues,selection, selectionArgs);
								Log.i(TAG, "update Provider Result=="+count);
								
								break;
							
							case COMMENT_TASK_ID:
								
								count = mDbHelper.update(
										"comments_task",
										contentValues,
										"_id = "
												+ uri.getPathSegments().get(1)
												+ (!TextUtils.isEmpty(selection) ? " AND ("
														+ selection + ")" : ""), selectionArgs);
								Log.i(TAG, "update Provider ID Result=="+count);
								
								break;
								case TASK_ASSIGNMET:
									
									count = mDbHelper.update(
											"task_assignments",
											contentValues,selection, selectionArgs);
									Log.i(TAG, "update Provider Result=="+count);
									
									break;
								
								case TASK_ASSIGNMET_ID:
									
									// In update, task_assignments/N is compared with _id, as it is
									// in delete.
									count = mDbHelper.update(
											"task_assignments",
											contentValues,
											"_id = "
													+ uri.getPathSegments().get(1)
													+ (!TextUtils.isEmpty(selection) ? " AND ("
															+ selection + ")" : ""), selectionArgs);
									Log.i(TAG, "update Provider ID Result=="+count);
									
									break;
									
								
     case TEAM_JOIN:
									
									count = mDbHelper.update(
											"team_join_table",
										contentValues,selection, selectionArgs);
									Log.i(TAG, "update Provider Result=="+count);
									
									break;
								
								case TEAM_JOIN_ID:
									
									// Row URIs for team_join_table and the three image tables
									// below match the number against device_id, so
									// team_join_table/3 updates rows with device_id = 3.
									count = mDbHelper.update(
											"team_join_table",
											contentValues,
											"device_id = "
													+ uri.getPathSegments().get(1)
													+ (!TextUtils.isEmpty(selection) ? " AND ("
															+ selection + ")" : ""), selectionArgs);
									Log.i(TAG, "update Provider ID Result=="+count);
									
									break;
									
	 case PATIENT_IMAGES:
											
			count = mDbHelper.update(
							"patient_images",
							contentValues,selection, selectionArgs);
			Log.i(TAG, "update Provider Result=="+count);
											
				break;
										
  case PATIENT_IMAGES_ID:
											
			// Patient image row updates follow the device_id rule.
			count = mDbHelper.update(
							"patient_images",
					contentValues,
					"device_id = "
							+ uri.getPathSegments().get(1)
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ")" : ""), selectionArgs);
			Log.i(TAG, "update Provider ID Result=="+count);
												
				break;
 
  
  case USER_IMAGES:
		
		count = mDbHelper.update(
						"user_images",
						contentValues,selection, selectionArgs);
		Log.i(TAG, "update Provider Result=="+count);
										
			break;
								
case USER_IMAGES_ID:
										
		// User image row updates follow the device_id rule.
		count = mDbHelper.update(
							"user_images",
			contentValues,
			"device_id = "
						+ uri.getPathSegments().get(1)
						+ (!TextUtils.isEmpty(selection) ? " AND ("
								+ selection + ")" : ""), selectionArgs);
		Log.i(TAG, "update Provider ID Result=="+count);
												
			break;

        
case TASK_COMMENT_IMAGES:
		
		count = mDbHelper.update(
						"task_comment_images",
						contentValues,selection, selectionArgs);
		Log.i(TAG, "update Provider Result=="+count);
										
			break;
								
case TASK_COMMENT_IMAGES_ID:
										
		// Task comment image row updates follow the device_id rule and keep the optional AND group
		// for the caller's filter.
		count = mDbHelper.update(
							"task_comment_images",
			contentValues,
			"device_id = "
						+ uri.getPathSegments().get(1)
						+ (!TextUtils.isEmpty(selection) ? " AND ("
								+ selection + ")" : ""), selectionArgs);
		Log.i(TAG, "update Provider ID Result=="+count);
												
				break;
		// Reached for -1 and for any code without a case. The throw skips both the notification
		// and the final log.
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
			}

		// The request URI itself is notified, not a per-row URI, and this happens even when count
		// is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		Log.i(TAG, "update Provider =="+count);
		return count;
	}
}
