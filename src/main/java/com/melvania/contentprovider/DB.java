/*
 * Describes the SQLite schema of the local database file pms.db as table names, one CREATE TABLE
 * IF NOT EXISTS statement per table, and nested interfaces holding column names and integer status
 * codes. Each statement is built by joining a table-name constant with column constants from the
 * matching interface, so renaming a column constant changes both the DDL and every query that uses
 * the constant. The class has no methods; it only supplies strings for whatever code opens the
 * database. Many tables keep a row's local key beside the matching server id, along with a sync
 * flag column. No statement declares foreign keys, so SQLite enforces no link between tables.
 */
package com.melvania.contentprovider;

import android.provider.BaseColumns;

/**
 * Holds only static constants and nested interfaces, so callers read values such as DB.PATIENT.ID
 * directly and never need an instance.
 */
public class DB {

	public static final String DATABASE_NAME = "pms.db";
	/**
	 * Starts and ends with a space so it can follow a column name with no separator. For example,
	 * SHAREPATIENT.ID + PRIMARY_KEY gives "_id integer primary key autoincrement ". With
	 * autoincrement, SQLite does not hand out the key of a deleted row again, so local ids stay
	 * distinct for the life of the table.
	 */
	public static final String PRIMARY_KEY = " integer primary key autoincrement ";
	public static final int DATABASE_VERSION_1 = 10;

	/**
	 * These names are pasted unquoted into the SQL below, so each must stay a plain SQLite
	 * identifier.
	 */
	public static final String PATIENT_TABLE = "patient";
	public static final String TASK_TABLE = "task";
	public static final String ROOM_TABLE = "room";
	public static final String USER_TABLE = "user";
	public static final String PRESCRITPTION_TABLE = "prescription";
	public static final String DOSAGE_TABLE = "dosage";
	/**
	 * comments_task and comments_alert share the COMMENT column names, so the same constants query
	 * either table; only comments_task has a read_status column.
	 */
	public static final String COMMENT_TASK_TABLE = "comments_task";
	public static final String COMMENT_ALERT_TABLE = "comments_alert";
	public static final String TASKCATEGORY_TABLE = "taskcategory";
	public static final String DIAGNOSIS_TABLE = "diagnosis";
	/**
	 * The user_images table takes its column names from PATIENT_IMAGES, because USER_IMAGES
	 * declares none.
	 */
	public static final String USER_IMAGES_TABLE = "user_images";
	public static final String PATIENT_IMAGES_TABLE = "patient_images";
	public static final String TASK_COMMENT_IMAGES_TABLE = "task_comment_images";
	public static final String NOTES_NEW_TABLE = "notes_new";
	public static final String PATIENT_ADMISSION_DISCHARGE_TABLE = "patient_admission_discharge";
	public static final String HISTORY_TABLE="history";
	public static final String TASKGENERAL_TABLE = "taskgeneral";
	public static final String TASKGENERALCATEGORY_TABLE = "taskgeneralcategory";
	/**
	 * patient_share rows tie a patient's server id to a user id, with a status and a rights value.
	 */
	public static final String PATIENTSHARE_TABLE=   "patient_share";
	/**
	 * The request_in statement writes the key clause inline instead of using PRIMARY_KEY, but the
	 * resulting SQL is the same.
	 */
	public static final String REQ_IN_TABLE=   "request_in";
	public static final String TEAM_JOIN_TABLE =  "team_join_table"; 
	/**
	 * Because every statement uses "if not exists", running it against a pms.db that already has
	 * the table changes nothing. A column added to one of these strings therefore reaches an
	 * existing database only if something else alters or recreates the table.
	 */
	public static final String TASK_ASSIGNMENT_TABLE = "task_assignments";

	
	// Table creation statements
	
	public  static final String CREATE_REQ_IN_TABLE = 
			
			"  create table if not exists  " +
					REQ_IN_TABLE + " ( "+
					REQUEST_IN.ID + " integer primary key autoincrement " +
					" ,  " + REQUEST_IN.PENDING_REQ_ID + " integer " +
					" ,  " + REQUEST_IN.FROM_USER_ID + " integer " +
					" ,  " + REQUEST_IN.SERVER_PATIENTID + " integer " +
					" ,  " + REQUEST_IN.RIGHTS + " integer " +
					" ,  " + REQUEST_IN.STATUSE + " integer " +
					" ,  " + REQUEST_IN.PATIENT_FNAME + " text " +
					" ,  " + REQUEST_IN.PATIENT_LNAME + " text " +
					" ,  " + REQUEST_IN.USER_FNAME + " text " +
					" ,  " + REQUEST_IN.USER_LNAME + " text " +
					
			"  ) ";	
	

	/**
	 * Each row keeps both the local task_id and the task_server_id, so an assignment can be
	 * matched by either key. Unlike the final statements, this field is not final, so it is not a
	 * compile-time constant and gets its value when DB is initialized.
	 */
	public  static  String CREATE_TABLE_TASK_ASSIGNMENT =
			
			" create table if not exists " 
			+ TASK_ASSIGNMENT_TABLE + " ( "
			+ TASK_ASSIGNMENT.ASSGN_ID + "  " + PRIMARY_KEY 
			+ "," + TASK_ASSIGNMENT.ASSGN_ID_SERVER + " integer " 
			+ ", " + TASK_ASSIGNMENT.TASK_SERVER_ID + " integer " 
			+ ", " + TASK_ASSIGNMENT.TASK_ID + " integer "
			+ ", " + TASK_ASSIGNMENT.CREATED_BY_NAME + " integer "
			+ ", " + TASK_ASSIGNMENT.ASSIGN_TO_ID + " integer "
			+ ", " + TASK_ASSIGNMENT.ASSIGN_TIME + " integer "
			+ ", " + TASK_ASSIGNMENT.ASSIGN_TO_NAME + " text "
			+ ", " + TASK_ASSIGNMENT.ASSIGN_BY_ID + " integer "
			+ ", " + TASK_ASSIGNMENT.ASSIGN_BY_NAME+ " text "
			+ ", " + TASK_ASSIGNMENT.SEND_TO_MAIL+ " text "
			+ ", " + TASK_ASSIGNMENT.STATUS+ " integer "
			+ ", " + TASK_ASSIGNMENT.SYNC_FLAG+ " integer "
			+" )" ;
	
	
	
	

/**
 * The key column is device_id rather than _id. Sender and member first and last names are stored
 * on the row itself, so a request can be shown without looking anything up in the user table.
 */
public static String CREATE_TABLE_TEAM_JOIN =


" create table if not exists " 
+ TEAM_JOIN_TABLE + " ( "
+ TEAM_JOIN.DEVICE_TEAM_JOIN_REQUEST_ID + "  " + PRIMARY_KEY 
+ "," + TEAM_JOIN.SERVER_TEAM_JOIN_REQUEST_ID + " integer " 
+ ", " + TEAM_JOIN.SEND_BY_ID + " integer " 
+ ", " + TEAM_JOIN.SEND_TO_MAIL + " text "
+ ", " + TEAM_JOIN.SEND_TO_ID + " integer "
+ ", " + TEAM_JOIN.REQUEST_TIME + " integer "
+ ", " + TEAM_JOIN.JOIN_FLAG + " integer "
+ ", " + TEAM_JOIN.JOIN_TIME + " integer "
+ ", " + TEAM_JOIN.UPDATED_TIME + " integer "
+ ", " + TEAM_JOIN.TEAM_ID + " integer "
+ ", " + TEAM_JOIN.SEND_BY_FNAME + " text "
+ ", " + TEAM_JOIN.SEND_BY_LNAME + " text "
+ ", " + TEAM_JOIN.SEND_TO_FNAME + " text "
+ ", " + TEAM_JOIN.SEND_TO_LNAME + " text "
+ ", " + TEAM_JOIN.SYNC_FLAG + " integer "

+" )" ;
	
	
	
	/**
	 * Each note stores both the local patient_id and patient_id_server, and an end_time next to
	 * its created_time.
	 */
	public static final String CREATE_NOTES_NEW_TABLE =

			" create table if not exists " + NOTES_NEW_TABLE 
			+ " ( " + NOTES_NEW.NOTES_ID_LOCAL + "  " + PRIMARY_KEY 
			+ "," + NOTES_NEW.NOTES_ID_SERVER + " integer "		
			+ ", " + NOTES_NEW.PATIENT_ID + " integer "
			+ ", " + NOTES_NEW.PATIENT_SERVER_ID + " integer "
			+ ", " + NOTES_NEW.TEXT + " text "
			+ ", " + NOTES_NEW.CREATED_TIME + " integer "
			+ ", " + NOTES_NEW.END_TIME + " integer "
			+ ", " + NOTES_NEW.AUTHER + " text "
			+ ", " + NOTES_NEW.NOTES_TYPE + " integer "
			+ ", " + NOTES_NEW.ADMISSION_REFFERENCE_ID + " integer "
			+ ", " + NOTES_NEW.SYNC_FLAG + " integer "
			+" )";
	
	
	/**
	 * There is no space between SHAREPATIENT.ID and PRIMARY_KEY; the constant's own leading space
	 * keeps "_id" and "integer" apart.
	 */
	public static final String CREATE_PATIENTSHARE_TABLE =

			" create table if not exists "
				+ PATIENTSHARE_TABLE+ " ( " 
				+ SHAREPATIENT.ID + PRIMARY_KEY 
				+ " , " + SHAREPATIENT.PATIENT_SERVER_ID+ " integer "
				+ ", " + SHAREPATIENT.USER_ID + " integer "
				+ "," + SHAREPATIENT.STATUS+" integer "
				+ "," + SHAREPATIENT.RIGHTS+" integer "
			+")";
	
	
	public static final String CREATE_USER_TABLE =

			" create table if not exists "
				+ USER_TABLE + " ( " 
				+ USER.ID + "  " + PRIMARY_KEY + ","
				+ USER.USER_ID + " text "
				+ ", " + USER.FIRST_NAME+" , "
				+ USER.LAST_NAME+ " text "
				+ " ," + USER.EMAIL + "  text)"; 
			

	/**
	 * commented_on_id_local and commented_on_id_server refer to the commented row by its local and
	 * server keys, so a comment can be found from either side.
	 */
	public static final String CREATE_COMMENT_TABLE_TASKS =

			" create table if not exists "
				+ COMMENT_TASK_TABLE + " ( " 
				+ COMMENT.ID + "  " + PRIMARY_KEY + "," 
				+ COMMENT.COMMENT_TEXT + " text " 
				+ ", " + COMMENT.SERVER_COMMENT_ID + " integer " 
				+ ", " + COMMENT.COMMENTED_ON_ID_SERVER + " integer "
				+ ", " + COMMENT.COMMENTED_ON_ID_LOCAL+ " integer "
				+ ", " + COMMENT.COMMENTED_BY_ID + " integer "
				+ ", " + COMMENT.COMMENTED_BY_NAME+ " text " 
				+ ", " + COMMENT.CREATED_DATE_TIME+ " integer "
				+ ", " + COMMENT.READ_STATUS+ " integer "
				+ ", " + COMMENT.SYNC_FLAG+ " integer "
			 +" )" ;

	/**
	 * Same layout as comments_task except that it has no read_status column.
	 */
	public static final String CREATE_COMMENT_TABLE_ALERT =

			" create table if not exists "
				+ COMMENT_ALERT_TABLE
				+ " ( " + COMMENT.ID + "  " + PRIMARY_KEY 
				+ "," + COMMENT.COMMENT_TEXT + " text " 
				+ ", " + COMMENT.SERVER_COMMENT_ID + " integer " 
				+ ", " + COMMENT.COMMENTED_ON_ID_SERVER + " integer "
				+ ", " + COMMENT.COMMENTED_ON_ID_LOCAL+ " integer "
				+ ", " + COMMENT.COMMENTED_BY_ID + " integer "
				+ ", " + COMMENT.COMMENTED_BY_NAME+ " text " 
				+ ", " + COMMENT.CREATED_DATE_TIME+ " integer "
				+ ", " + COMMENT.SYNC_FLAG+ " integer "
			 +" )" ;

	/**
	 * server_Id here holds the patient's server id, which is the same column name PATIENT.SERVERID
	 * uses for a patient's own id. A query joining task and patient must therefore qualify that
	 * column with its table name.
	 */
	public static final String CREATE_TASK_TABLE =

			" create table  if not exists "
				+ TASK_TABLE + " ( "+ TASK.ID + PRIMARY_KEY + " , " + TASK.PATIENT_ID
				+ " integer , " + TASK.TASK + " text , " + TASK.CREATED_TIMESTAMP+
				" integer ," + TASK.DUE_TIMESTAMP + " integer , "+TASK.STATUS
				+ " integer , "+TASK.TASK_CATEGORY_ID +" integer ,"
				+TASK.SYNC + " integer , " +TASK.USERID + " integer , "
				+ TASK.UPDATEDTIME + " integer  ," + TASK.TASK_SERVERID 
				+ " integer  ," + TASK.PATIENTSERVERID + " integer  )";


	/**
	 * task.task_category_id and taskgeneral.task_category_id store the _id of a row here only as a
	 * plain integer.
	 */
	public static final String CREATE_TASKCATEGORY_TABLE =

			" create table  if not exists "
				+ TASKCATEGORY_TABLE + " ( " + TASKCATEGORY.ID + PRIMARY_KEY
				+ " , " + TASKCATEGORY.NAME + " text  )";


	public static final String CREATE_TASKGENERALCATEGORY_TABLE = 

			" create table if not exists " 
				+ TASKGENERALCATEGORY_TABLE
				+ "( "+ TASK_GENERAL_CATEGORY.ID 
				+ " integer primary key autoincrement ," 
				+ TASK_GENERAL_CATEGORY.NAME +" text)";


	/**
	 * favourite_bit is an integer column, and TASK_GENERAL gives no codes for its values.
	 */
	public static final String CREATE_TASKGENERAL_TABLE =

			" create table if not exists " 
				+ TASKGENERAL_TABLE 
				+ "( " + TASK_GENERAL.ID + " integer primary key autoincrement ," 
				+ TASK_GENERAL.NOTE + " text ," 
				+ TASK_GENERAL.TASK_CATEGORY_ID + " integer ,"
				+ TASK_GENERAL.FAVOURIT +" integer )";


	/**
	 * category_id holds one of DETAIL's CAT_ codes, and status holds STATUSE_CROSSED or
	 * STATUSE_UNCROSSED. Setting del_flag to FLAG_DELETED marks a row as deleted while keeping the
	 * row, its reason_of_del and its created_by_name.
	 */
	public static final String CREATE_HISTORY_TABLE = 

			" create table if not exists " 
				+ HISTORY_TABLE
				+ " ( " + DETAIL.ID + "  " + PRIMARY_KEY + "," 
				+ DETAIL.TEXT + " text , " 
				+ DETAIL.CATEGORY + " integer , " 
				+ DETAIL.PATIENT_ID
				+ " integer , " + DETAIL.CREATED_DATE_TIME + " integer " 
				+ ", " + DETAIL.SYNC_FLAG + " integer "
				+ ", " + DETAIL.STATUS + " integer "
				+ ", " + DETAIL.SERVER_PATIENTID + " integer "
				+ ", " + DETAIL.SERVER_DETAIL_ID + " integer "
				+ ", " + DETAIL.REASON_OF_DEL + " text "
				+ ", " + DETAIL.CREATED_BY + " text "
				+ ", " + DETAIL.DEL_FLAG + " integer )";


	/**
	 * Holds any number of rows per patient. These rows are separate from PATIENT.DIAGNOSIS, which
	 * is a single text column on the patient row.
	 */
	public static final String CREATE_DIAGNOSSIS_TABLE =

			" create table if not exists "
				+ DIAGNOSIS_TABLE 
				+ "( " + DIAGNOSIS.ID + PRIMARY_KEY
				+ "," + DIAGNOSIS.PATIENT_ID + " integer " 
				+ "," + DIAGNOSIS.DIAGNOSIS + " text " 
				+ "," + DIAGNOSIS.SYNC + " integer " 
				+ ", " + DIAGNOSIS.USERID + " integer " 
				+ ", "+ DIAGNOSIS.UPDATEDTIME + " integer " 
				+ "," + DIAGNOSIS.DIAGNOSIS_SERVERID + " integer  " 
				+"," + DIAGNOSIS.PATIENT_SERVERID + " integer  " +")";
	

	/**
	 * room_id, ward and health_index_number are text columns, while ages, gender and timestamps
	 * are integers. The row carries one admitted and one discharged timestamp;
	 * patient_admission_discharge can hold several such pairs per patient.
	 */
	public static final String CREATE_PATIENT_TABLE =

			" create table  if not exists "+ PATIENT_TABLE
				+ " ( " + PATIENT.ID + PRIMARY_KEY + " ,  text , " 
				+ PATIENT.FIRST_NAME + " text , " 
				+ PATIENT.LAST_NAME + " text , " 
				+ PATIENT.ROOM_ID + " text ," 
				+ PATIENT.ADMITED_TIMESTAMP + " integer ," 
				+ PATIENT.DISCHARGED_TIMESTAMP + " integer ," 
				+ PATIENT.AGE + " integer ," 
				+ PATIENT.GENDER + " integer ,"
				+ PATIENT.NATIONALITY + " Text ," 
				+ PATIENT.DIAGNOSIS + " Text ," 
				+ PATIENT.STATUS + " integer , " 
				+ PATIENT.SYNC + " integer , " 
				+ PATIENT.USERID + " integer , " 
				+ PATIENT.UPDATEDTIME + " integer  ,"
				+ PATIENT.SERVERID + " integer  ," + PATIENT.WARD + " text, " 
				+ PATIENT.HEALTH_INDEX_NUMBER + " text )";

	/**
	 * Each row records one admission time and one discharge time, with who did each by id and
	 * name. A row links to its patient by both patient_id_local and patient_id_server.
	 */
	public static final String CREATE_PATIENT_ADMISSION_DISCHARGE_TABLE =

			" create table if not exists "
				+ PATIENT_ADMISSION_DISCHARGE_TABLE + " ( " 
				+ PATIENT_ADMISSION_DISCHARGE.PADT_ID_LOCAL + "  " + PRIMARY_KEY 
				+ "," + PATIENT_ADMISSION_DISCHARGE.PADT_ID_SERVER + " integer " 
				+ ", " + PATIENT_ADMISSION_DISCHARGE.PATIENT_ID_LOCAL+ " integer " 
				+ ", " + PATIENT_ADMISSION_DISCHARGE.PATIENT_ID_SERVER + " integer "
				+ ", " + PATIENT_ADMISSION_DISCHARGE.ADMISSION_TIME + " integer "
				+ ", " + PATIENT_ADMISSION_DISCHARGE.DISCHARGED_TIME + " integer "
				+ ", " + PATIENT_ADMISSION_DISCHARGE.ADMITTED_BY_UID + " integer "
				+ ", " + PATIENT_ADMISSION_DISCHARGE.ADMITTED_BY_UNAME+ " text "
				+ ", " + PATIENT_ADMISSION_DISCHARGE.DISCHARGED_BY_UID + " integer "
				+ ", " + PATIENT_ADMISSION_DISCHARGE.SYNC_FLAG + " integer "
				+ ", " + PATIENT_ADMISSION_DISCHARGE.DISCHARGED_BY_UNAME + " text " +" )";



	/**
	 * quantity is an integer and unit is separate text. active_flag takes PRESCREPTION.ACTIVE or
	 * DEACTIVE, and the sync column here is named synFlag, not sync_flag.
	 */
	public static final String CREATE_PRESCRIPTION_TABLE =

			" create table if not exists "
				+ PRESCRITPTION_TABLE + " ( " + PRESCREPTION.PRESCRIPTION_ID_LOCAL
				+ "  " + PRIMARY_KEY + "," + PRESCREPTION.PRESCRIPTION_ID_SERVER + " integer " 
				+ ", " + PRESCREPTION.PATIENT_ID+ " integer " 
				+ ", " + PRESCREPTION.MEDICINE_NAME + " text "
				+ ", " + PRESCREPTION.QUANTITY + " integer "
				+ ", " + PRESCREPTION.UNIT + " text "
				+ ", " + PRESCREPTION.ROUTE + " text "
				+ ", " + PRESCREPTION.FREQUENCY+ " text "
				+ ", " + PRESCREPTION.INDICATION+ " text "
				+ ", " + PRESCREPTION.START_DATE+ " integer "
				+ ", " + PRESCREPTION.END_DATE+ " integer "
				+ ", " + PRESCREPTION.CREATED_BY+ " text "
				+ ", " + PRESCREPTION.CREATED_BY_ID+ " integer "
				+ ", " + PRESCREPTION.COMMENTS+ " text "
				+ ", " + PRESCREPTION.CREATED_TIME+ " integer "
				+ ", " + PRESCREPTION.ACTIVE_FLAG+ " integer "
				+ ", " + PRESCREPTION.SYNC_FLAG+ " integer "
			+" )";


	/**
	 * A dose links to its prescription only by prescription_id_local, the local key, and not by
	 * the prescription's server id.
	 */
	public static final String CREATE_DOSAGE_TABLE = 

			" create table if not exists "
				+ DOSAGE_TABLE + " ( " + DOSAGE.DOSAGE_ID_LOCAL + "  " + PRIMARY_KEY+ "," 
				+ DOSAGE.DOSAGE_ID_SERVER + " integer " 
				+ ", " + DOSAGE.PRESCRIPTION_ID_LOCAL+ " integer " 
				+ ", " + DOSAGE.PATIENT_ID+ " integer "
				+ ", " + DOSAGE.GIVEN_BY + " text "
				+ ", " + DOSAGE.GIVEN_BY_ID + " integer "
				+ ", " + DOSAGE.DOSAGE_TIME+ " integer "
				+ ", " + DOSAGE.COMMENTS + " text "
				+ ", " + DOSAGE.SYNC_FLAG + " integer "
			+" )";
	
/**
 * Not final, like the other image statements, so the field is assigned when the class is
 * initialized. Its key is device_id, so a cursor over this table has no _id column unless the
 * query aliases one.
 */
public static String CREATE_TABLE_USER_IMAGES =
			
			" create table if not exists "+ USER_IMAGES_TABLE +
			" ( "+ PATIENT_IMAGES.DEVICE_IMAGE_ID + "  " + PRIMARY_KEY +
			","+ PATIENT_IMAGES.SERVER_IMAGE_ID +" integer "+
			", "+ PATIENT_IMAGES.USER_ID +" integer "+
			", "+ PATIENT_IMAGES.IMAGE_ID +" text "+
			", "+ PATIENT_IMAGES.IMAGE_NAME +" text "+
			", "+ PATIENT_IMAGES.CREATED_TIME_STAMP +" integer "+
			", "+ PATIENT_IMAGES.CREATED_BY_ID +" integer "+
			", "+ PATIENT_IMAGES.IMAGE_NOTE +" text "+
			", "+ PATIENT_IMAGES.UPLOAD_STATUS +" integer "+
			", "+ PATIENT_IMAGES.DOWNLOAD_STATUS +" integer "+
			", "+ PATIENT_IMAGES.SYNC_FLAG +" integer "+
				
			" )";			
			
/**
 * Images are tied to a patient by both local and server ids. upload_status and download_status
 * take PATIENT_IMAGES' 0/1 status codes.
 */
public static String CREATE_TABLE_PATIENT_IMAGES = 
			
			" create table if not exists " 
			+ PATIENT_IMAGES_TABLE +" ( "
			+ PATIENT_IMAGES.DEVICE_IMAGE_ID + "  " + PRIMARY_KEY 
			+ "," + PATIENT_IMAGES.SERVER_IMAGE_ID + " integer " 
			+ ", " + PATIENT_IMAGES.CREATED_TIME_STAMP + " integer " 
			+ ", " + PATIENT_IMAGES.PATIENT_LOCAL_ID + " integer "
			+ ", " + PATIENT_IMAGES.PATIENT_SERVER_ID + " integer "
			+ ", " + PATIENT_IMAGES.IMAGE_ID + " text "
			+ ", " + PATIENT_IMAGES.IMAGE_NAME + " text "
			+ ", " + PATIENT_IMAGES.IMAGE_NOTE + " text "
			+ ", " + PATIENT_IMAGES.CREATED_BY_ID + " integer "
			+ ", " + PATIENT_IMAGES.UPLOAD_STATUS + " integer "
			+ ", " + PATIENT_IMAGES.DOWNLOAD_STATUS + " integer "
			+ ", " + PATIENT_IMAGES.SYNC_FLAG + " integer "
			
			+" )" ;	
			
			/**
			 * Images are tied to a task comment by both its local and server ids, and also carry
			 * the patient's server id; this table has no image_note column.
			 */
			public static String CREATE_TABLE_TASK_COMMENT_IMAGES = 
					
					" create table if not exists "
			+ TASK_COMMENT_IMAGES_TABLE + " ( "
			+ PATIENT_IMAGES.DEVICE_IMAGE_ID + "  " + PRIMARY_KEY 
			+ "," + PATIENT_IMAGES.SERVER_IMAGE_ID + " integer " 
			+ ", " + PATIENT_IMAGES.CREATED_TIME_STAMP + " integer " 
			+ ", " + PATIENT_IMAGES.TASK_COMMENT_LOCAL_ID + " integer "
			+ ", " + PATIENT_IMAGES.TASK_COMMENT_SERVER_ID + " integer "
			+ ", " + PATIENT_IMAGES.PATIENT_SERVER_ID + " integer "
			+ ", " + PATIENT_IMAGES.IMAGE_ID + " text "
			+ ", " + PATIENT_IMAGES.IMAGE_NAME + " text "
			+ ", " + PATIENT_IMAGES.CREATED_BY_ID + " integer "
			+ ", " + PATIENT_IMAGES.UPLOAD_STATUS + " integer "
			+ ", " + PATIENT_IMAGES.DOWNLOAD_STATUS + " integer "
			+ ", " + PATIENT_IMAGES.SYNC_FLAG + " integer "
			+" )" ;
	
	
	
	// Column names for each table
	
	public static interface REQUEST_IN {
		/**
		 * The sender's id is stored in a column named user_id, and STATUSE names the status
		 * column.
		 */
		String ID = "_id";
		String PENDING_REQ_ID= "pending_req_id";
		String FROM_USER_ID= "user_id";
		String SERVER_PATIENTID = "server_patient_id";
		String RIGHTS= "rights";
		String STATUSE= "status";
		String PATIENT_FNAME= "patient_fname";
		String PATIENT_LNAME= "patient_lname";
		String USER_FNAME= "user_fname";
		String USER_LNAME= "user_lname";
		}
	
	

	public static interface TEAM_JOIN {

		/**
		 * device_id is the local key; server_id stays empty until the server's id for the request
		 * is stored.
		 */
		String DEVICE_TEAM_JOIN_REQUEST_ID= "device_id";
		String SERVER_TEAM_JOIN_REQUEST_ID= "server_id";
		String SEND_BY_ID= "user_team_id";
		String SEND_TO_MAIL = "member_email";
		String SEND_TO_ID= "member_id";
		String REQUEST_TIME = "request_time";
		String JOIN_FLAG= "join_flag";
		String JOIN_TIME = "join_time";
		String UPDATED_TIME= "updated_time";
		String TEAM_ID   = "team_id";
		String SEND_BY_FNAME= "userFname";
		String SEND_BY_LNAME= "userLname";
		String SEND_TO_FNAME= "memberFname";
		String SEND_TO_LNAME= "memberLname";
		String SYNC_FLAG= "sync_flag";
		
		/**
		 * TEAM_JOINED and REQ_ACCEPTED are both 1, so either constant matches the same stored
		 * value; REQ_RECJETED is 2.
		 */
		int TEAM_JOINED = 1;
		int REQ_ACCEPTED = 1;
		int REQ_RECJETED = 2;
		
	}
	
	
	
	public static interface TASK_ASSIGNMENT {

		String ASSGN_ID = "_id";
		String ASSGN_ID_SERVER= "assign_server_id";
		String TASK_SERVER_ID= "task_server_id";
		String TASK_ID= "task_id";
		String CREATED_BY_NAME= "created_by_name";
		String ASSIGN_TO_ID= "assign_to_id";
		String ASSIGN_TIME= "assign_time";
		String ASSIGN_TO_NAME= "assign_to_name";
		String ASSIGN_BY_ID= "assign_by_id";
		String ASSIGN_BY_NAME= "assign_by_name";
		String SEND_TO_MAIL= "send_to_mail";
		String STATUS= "status";
		String SYNC_FLAG= "sync_flag";
		
		/**
		 * Codes for the status column of task_assignments: 1 means accepted and 0 means not
		 * accepted.
		 */
		int STATUS_ACCEPTED = 1;
		int STATUS_NOT_ACCEPTED = 0;
		
	}
	
	
	
	
	public static interface PATIENT_ADMISSION_DISCHARGE {

		/**
		 * _id is the local key and server_id the server's key for the same admission record.
		 */
		String PADT_ID_LOCAL = "_id";
		String PADT_ID_SERVER = "server_id";
		String PATIENT_ID_LOCAL = "patient_id_local";
		String PATIENT_ID_SERVER = "patient_id_server";
		String ADMISSION_TIME = "admission_time";
		String   DISCHARGED_TIME = "discharge_time";
		String ADMITTED_BY_UID = "admited_by_uid";
		String ADMITTED_BY_UNAME = "admited_by_uname";
		String DISCHARGED_BY_UID = "discharged_by_uid";
		String DISCHARGED_BY_UNAME = "dischared_by_uname";
		String SYNC_FLAG = "sync_flag";
	}
	
	
	
	
	public static interface SHAREPATIENT {

		String ID = "_id";
		/**
		 * SQLite compares column names without regard to case, so "patient_Server_id" matches any
		 * other capitalization in a query.
		 */
		String PATIENT_SERVER_ID = "patient_Server_id";
		String USER_ID = "user_id";
		String STATUS = "status";
		String RIGHTS= "rights";
	}
	
/**
 * BaseColumns already declares _ID as "_id"; ID here has the same value, so either constant names
 * the key column that cursor adapters look for.
 */
public static interface TASK_GENERAL extends BaseColumns {

	String ID = "_id";
	String NOTE = "note";
	String TASK_CATEGORY_ID = "task_category_id";
	String FAVOURIT = "favourite_bit";
}


public static interface TASK_GENERAL_CATEGORY extends BaseColumns {

	String ID = "_id";
	String NAME = "name";	
}
	
	
	
	/**
	 * Column names for the user table: _id is the local integer key, while user_id is a separate
	 * text column.
	 */
	public interface USER {
		String ID = "_id";
		String USER_ID = "user_id";
		String FIRST_NAME = "first_name";
		String LAST_NAME = "last_name";
		String EMAIL = "email";
		
	}
	public  interface TASK extends BaseColumns {
		String ID = "_id";
		String PATIENT_ID = "patient_id";
		String TASK = "name";
		String CREATED_TIMESTAMP = "created_timestamp";
		String DUE_TIMESTAMP = "due_timestamp";
		String STATUS = "status";
		String TASK_CATEGORY_ID = "task_category_id";
		String SYNC = "sync";
		String USERID = "userId";
		String UPDATEDTIME = "updated_time"; 
		String TASK_SERVERID = "task_serverId";
		/**
		 * Holds the patient's server id, under the same name as PATIENT.SERVERID and
		 * DIAGNOSIS.PATIENT_SERVERID.
		 */
		String PATIENTSERVERID = "server_Id";
		
	}
	
	public interface TASKCATEGORY extends BaseColumns{
		String ID = "_id";
		String NAME = "name";
		
	}

	public interface COMMENT {
		String ID = "_id";
		String COMMENT_TEXT = "comment_text";
		String SERVER_COMMENT_ID = "server_comment_id";
		String COMMENTED_ON_ID_SERVER = "commented_on_id_server";
		String COMMENTED_ON_ID_LOCAL = "commented_on_id_local";
		String COMMENTED_BY_ID = "commented_by_id";
		String COMMENTED_BY_NAME = "commented_by_name";
		String CREATED_DATE_TIME = "created_date_time";
		String READ_STATUS = "read_status";
		/**
		 * Value stored in read_status once a task comment counts as read.
		 */
		public static final int READ_STATUS_READ = 1;
		String SYNC_FLAG = "sync_flag";
		String TYPE = "type";
		
	}

	public interface PATIENT extends BaseColumns {

		String ID = "_id";
		String FIRST_NAME = "first_name";
		String LAST_NAME = "last_name";
		String ROOM_ID = "room_id";
		String ADMITED_TIMESTAMP = "admited_timestamp";
		String DISCHARGED_TIMESTAMP = "discharged_timestamp";
		String AGE = "age";
		String GENDER = "gender";
		String NATIONALITY = "nationality";
		String DIAGNOSIS = "primary_diagnosis";
		String STATUS = "status";
		String SYNC = "sync";
		String USERID = "userId";
		String UPDATEDTIME = "updated_time";
		/**
		 * "server_Id" is also used by task and diagnosis rows for the owning patient's server id.
		 */
		String SERVERID = "server_Id";
		String WARD = "ward";
		String HEALTH_INDEX_NUMBER = "health_index_number";

	}

	public interface DIAGNOSIS extends BaseColumns {
		String ID = "_id";
		String PATIENT_ID = "patient_id";
		/**
		 * Column name for the diagnosis text; queries should use this constant rather than
		 * retyping its spelling.
		 */
		String DIAGNOSIS = "secodery_diagnosis";
		String SYNC = "sync";
		String USERID = "userId";
		String UPDATEDTIME = "updated_time";
		String DIAGNOSIS_SERVERID = "diagnosis_serverId";
		String PATIENT_SERVERID = "server_Id";
	}

	/**
	 * Column names for the dosage table. DOSAGE_TIME maps to the column "doage_time", so queries
	 * must go through the constant rather than a retyped name.
	 */
	public interface DOSAGE {
		String DOSAGE_ID_LOCAL = "_id";
		String DOSAGE_ID_SERVER = "dosage_id_server";
		String PRESCRIPTION_ID_LOCAL = "prescription_id_local";
		String PATIENT_ID = "patient_id";
		String GIVEN_BY = "given_by";
		String GIVEN_BY_ID = "given_by_id";
		String DOSAGE_TIME = "doage_time";
		String COMMENTS = "comments";
		String SYNC_FLAG = "sync_flag";

	}

	public interface DETAIL {

		String ID = "_id";
		String TEXT = "text";
		String CATEGORY = "category_id";
		/**
		 * Display titles that pair with the int codes below by meaning: 0 Alerts, 1 Active
		 * Problems, 2 Family History, 3 Past Medical History.
		 */
		String CAT_CLINICAL_ALERT_TITLE = "Alerts";
		String CAT_ACTIVE_PROBLEM_TITLE = "Active Problems";
		String CAT_FAMILY_HISTORY_TITLE = "Family History";
		String CAT_PAST_HISTORY_TITLE = "Past Medical History";
		/**
		 * Values stored in history.category_id.
		 */
		int CAT_CLINICAL_ALERT = 0;
		int CAT_ACTIVE_PROBLEM = 1;
		int CAT_FAMILY_HISTORY = 2;
		int CAT_PAST_HISTORY = 3;
		String PATIENT_ID = "patient_id";
		String CREATED_DATE_TIME = "created_date_time";
		String SYNC_FLAG = "sync_flag";
		String STATUS= "status";
		/**
		 * Values for history.status: 1 crossed, 0 uncrossed.
		 */
		int STATUSE_CROSSED= 1;
		int STATUSE_UNCROSSED= 0;
		String SERVER_PATIENTID="server_patient_id";
		String SERVER_DETAIL_ID="server_detail_id";
		String REASON_OF_DEL="reason_of_del";
		String CREATED_BY="created_by_name";
		String DEL_FLAG="del_flag";
		/**
		 * Value of del_flag for a row marked deleted.
		 */
		int FLAG_DELETED=1;
		
		
	}

	public interface PRESCREPTION {
		/**
		 * Values for prescription.active_flag: 1 active, 0 not active.
		 */
		int ACTIVE = 1;
		int DEACTIVE = 0;
		String PRESCRIPTION_ID_LOCAL = "_id";
		String PRESCRIPTION_ID_SERVER = "prescription_id_server";
		String PATIENT_ID = "patient_id";
		String MEDICINE_NAME = "medicine_name";
		String QUANTITY = "quantity";
		String UNIT = "unit";
		String ROUTE = "route";
		String FREQUENCY = "frequency";
		String INDICATION = "indication";
		String START_DATE = "start_date";
		String END_DATE = "end_date";
		String CREATED_BY = "created_by";
		String CREATED_BY_ID = "created_by_id";
		String COMMENTS = "comments";
		String CREATED_TIME = "created_time";
		String ACTIVE_FLAG = "active_flag";
		String SYNC_FLAG = "synFlag";
	}
	
	/**
	 * Declares no columns; the user_images statement uses PATIENT_IMAGES names instead.
	 */
	public interface USER_IMAGES {

	}

	/**
	 * Shared by the user_images, patient_images and task_comment_images statements, each of which
	 * uses a different subset of these columns.
	 */
	public interface PATIENT_IMAGES {
		String DEVICE_IMAGE_ID = "device_id";
		String SERVER_IMAGE_ID = "server_id";
		String PATIENT_LOCAL_ID = "patient_local_id";
		String PATIENT_SERVER_ID = "patient_server_id";
		String IMAGE_ID = "image_id";
		String IMAGE_NAME = "image_name";
		String IMAGE_NOTE = "image_note";
		String CREATED_BY_ID = "created_by_id";
		String UPLOAD_STATUS = "upload_status";
		String DOWNLOAD_STATUS = "download_status";
		/**
		 * Both status columns use 0 for not yet done and 1 for done, one code pair for uploads and
		 * one for downloads.
		 */
		int STATUS_NOT_UPLOADED = 0;
		int STATUS_UPLOADED = 1;
		int STATUS_NOT_DOWNLOADED = 0;
		int STATUS_DOWNLOADED = 1;
		String SYNC_FLAG = "sync_flag";
		String USER_ID="user_id";
		String CREATED_TIME_STAMP="created_time_stamp";
		String TASK_COMMENT_LOCAL_ID = "task_comment_local_id";
		String TASK_COMMENT_SERVER_ID = "task_comment_server_id";
		
	


}
	public interface NOTES_NEW {

		String NOTES_ID_LOCAL = "_id";
		String NOTES_ID_SERVER = "notes_id_server";
		String PATIENT_ID = "patient_id";
		String PATIENT_SERVER_ID = "patient_id_server";
		String TEXT = "text";
		String CREATED_TIME = "created_time";
		String END_TIME = "end_time";
		String AUTHER = "auther";
		String NOTES_TYPE = "notes_type";
		String ADMISSION_REFFERENCE_ID = "admission_refference_id";
		String SYNC_FLAG = "sync_flag";
		/**
		 * Values for notes_new.sync_flag: 0 means updated and 1 means not updated.
		 */
		int SYNC_UPDATED = 0;
		int SYNC_NOT_UPDATED = 1;
	}

}
