/*
 * Keeps one shared SQLite helper for the "pms.db" database at schema version 10. It creates all
 * tables on first open and adds columns or tables when an older file is opened. getInstance lazily
 * builds the single instance and opens, or reopens, a writable handle in mSqLiteDatabase. select,
 * update, delete, insert and rawQuery pass straight through to that handle, so getInstance must
 * run before any of them. onCreate keeps the framework's database in db and runs LoadAssync's body
 * to create the schema and seed sample rows.
 */
package com.melvania.contentprovider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.util.Log;

import com.melvania.utility.SampleData;

/**
 * DBHelper helps us to create table and perform insert , update delete of
 * rows into the tables.
 */
public class DBHelper extends SQLiteOpenHelper
{

	public static final String						TAG		= DBHelper.class
																	.getSimpleName();
	/**
	 * Single instance shared by every getInstance caller; it is built with the context from the
	 * first call, and later calls' contexts are ignored for construction.
	 */
	private static DBHelper							mDBHelper	= null;
	/**
	 * Set only in onCreate and read by LoadAssync; it stays null if the database file already
	 * existed when opened.
	 */
	public SQLiteDatabase							db;
	/**
	 * The temp table has no primary key; the same statement runs on a fresh install and on an
	 * upgrade from version 9.
	 */
	private static final String	CREATE_TEMP_TABLE					= "create table  if not exists temp (row_no  integer  ,col_no  integer  , cell_val text )";

	/**
	 * Handle used by every CRUD pass-through method; null until getInstance assigns it.
	 */
	public SQLiteDatabase							mSqLiteDatabase	= null;

	public DBHelper(Context context)
	{
		// Version 10: opening a file stored at a lower version makes the framework call onUpgrade
		// with that stored number as oldVersion.
		super(context, "pms.db", null, 10);
	}

	/**
	 * Returns DBhelper object.
	 * 
	 * @param context
	 *            Application context
	 * @return object of DBhelper
	 */
	public static DBHelper getInstance(Context context)
	{
		if (mDBHelper == null)
		{
			mDBHelper = new DBHelper(context);
		}
		// getWritableDatabase is what triggers onCreate or onUpgrade, so the schema is settled
		// before the first handle is returned.
		if (mDBHelper.mSqLiteDatabase == null)
		{
			mDBHelper.mSqLiteDatabase = mDBHelper.getWritableDatabase();
		} else
		{
			// Reopens after close() has closed the shared handle, so a caller of getInstance
			// always gets an open handle.
			if (mDBHelper.mSqLiteDatabase.isOpen() == false)
			{
				mDBHelper.mSqLiteDatabase = mDBHelper.getWritableDatabase();
			}
		}
		return mDBHelper;
	}

	/**
	 * Used to create the first time table creation.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// The framework calls onCreate before getWritableDatabase returns, so mSqLiteDatabase is
		// still null here; LoadAssync must use this field instead.
		this.db = db;
		Log.d(TAG, "Create table query :");
		// LoadAssync's body runs here, inside onCreate, so the tables exist before the first query.
		new LoadAssync().doInBackground();

	}

	/**
	 * This method is called when we upgrade the DATABASE; tables are altered
	 * or added so the previous data is kept.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Log.d(TAG, "Onupgrade");
		// A call where newVersion is not greater only logs and changes nothing.
		if (newVersion > oldVersion)
		{

			// Only the branch equal to oldVersion runs, and the branches do not chain into one
			// another. Each lists its own statements, and an oldVersion outside 3 to 9 matches no
			// branch and changes nothing.
			if (oldVersion == 3)
			{
				/**
				 * Adding new parameter in history table to save the record of
				 * deleted item
				 */
				Log.d(TAG, "older version" + oldVersion + " New version"
						+ newVersion);
				// SQLite rejects ADD COLUMN for a column that already exists, so these statements
				// suit only a schema still at version 3.
				db.execSQL("ALTER TABLE history ADD COLUMN reason_of_del text ");
				db.execSQL("ALTER TABLE history ADD COLUMN del_flag INTEGER ");
				db.execSQL("ALTER TABLE history ADD COLUMN created_by_name text ");
				/**
				 * Adding two new table as Comment_task and comment alert table
				 */
				db.execSQL(" create table if not exists comments_task ( _id   integer primary key autoincrement ,comment_text text , server_comment_id integer , commented_on_id_server integer , commented_on_id_local integer , commented_by_id integer , commented_by_name text , created_date_time integer , read_status integer , sync_flag integer  )");

				db.execSQL(" create table if not exists comments_alert ( _id   integer primary key autoincrement ,comment_text text , server_comment_id integer , commented_on_id_server integer , commented_on_id_local integer , commented_by_id integer , commented_by_name text , created_date_time integer , sync_flag integer  )");

				db.execSQL(DB.CREATE_TABLE_TASK_ASSIGNMENT);
				db.execSQL(DB.CREATE_TABLE_TEAM_JOIN);
				db.execSQL(DB.CREATE_TABLE_PATIENT_IMAGES);
				db.execSQL(DB.CREATE_TABLE_USER_IMAGES);
				db.execSQL(DB.CREATE_TABLE_TASK_COMMENT_IMAGES);

			} else if (oldVersion == 4)
			{
				Log.d(TAG, "older version" + oldVersion + " New version"
						+ newVersion);
				db.execSQL("ALTER TABLE task_assignments ADD COLUMN send_to_mail text ");
				db.execSQL("ALTER TABLE task_assignments ADD COLUMN task_id integer ");
				db.execSQL("ALTER TABLE comments_task ADD COLUMN read_status integer ");
				db.execSQL(DB.CREATE_TABLE_TEAM_JOIN);
				db.execSQL(DB.CREATE_TABLE_PATIENT_IMAGES);
				db.execSQL(DB.CREATE_TABLE_USER_IMAGES);
				db.execSQL(DB.CREATE_TABLE_TASK_COMMENT_IMAGES);
			} else if (oldVersion == 5)
			{
				db.execSQL("ALTER TABLE comments_task ADD COLUMN read_status integer ");
				db.execSQL(DB.CREATE_TABLE_TEAM_JOIN);
				db.execSQL(DB.CREATE_TABLE_PATIENT_IMAGES);
				db.execSQL(DB.CREATE_TABLE_USER_IMAGES);
				db.execSQL(DB.CREATE_TABLE_TASK_COMMENT_IMAGES);

			} else if (oldVersion == 6)
			{
				db.execSQL("ALTER TABLE team_join_table ADD COLUMN team_id integer ");
				db.execSQL(DB.CREATE_TABLE_PATIENT_IMAGES);
				db.execSQL(DB.CREATE_TABLE_USER_IMAGES);
				db.execSQL(DB.CREATE_TABLE_TASK_COMMENT_IMAGES);

			} else if (oldVersion == 7)
			{
				db.execSQL(DB.CREATE_TABLE_PATIENT_IMAGES);
				db.execSQL(DB.CREATE_TABLE_USER_IMAGES);
				db.execSQL(DB.CREATE_TABLE_TASK_COMMENT_IMAGES);
			} else if (oldVersion == 8)
			{
				db.execSQL(DB.CREATE_TABLE_USER_IMAGES);
				db.execSQL(DB.CREATE_TABLE_TASK_COMMENT_IMAGES);
			} else if (oldVersion == 9)
			{
				// Creating the temp table is the whole step from version 9 to 10.
				db.execSQL(CREATE_TEMP_TABLE);
			}
		} else
		{
			Log.d(TAG, "Alltablecreated");
		}

	}// end onupgrade

	/**
	 * Although this extends AsyncTask, onCreate calls doInBackground directly, so the body runs
	 * synchronously on the calling thread and the tables exist before getWritableDatabase returns.
	 */
	private class LoadAssync extends AsyncTask<String, String, String>
	{

		@Override
		protected String doInBackground(String... params)
		{
			// Uses the outer db field set by onCreate; params are ignored.
			db.execSQL(CREATE_TEMP_TABLE);
			db.execSQL(" create table  if not exists patient ( _id integer primary key autoincrement  ,  text , first_name text , last_name text , room_id text ,admited_timestamp integer ,discharged_timestamp integer ,age integer ,gender integer ,nationality Text ,primary_diagnosis Text ,status integer , sync integer , userId integer , updated_time integer  ,server_Id integer  ,ward text, health_index_number text )");

			db.execSQL(" create table  if not exists task ( _id integer primary key autoincrement  , patient_id integer , name text , created_timestamp integer ,due_timestamp integer , status integer , task_category_id integer ,sync integer , userId integer , updated_time integer  ,task_serverId integer  ,server_Id integer  )");

			db.execSQL(" create table  if not exists taskcategory ( _id integer primary key autoincrement  , name text  )");

			db.execSQL(" create table if not exists diagnosis( _id integer primary key autoincrement ,patient_id integer ,secodery_diagnosis text ,sync integer , userId integer , updated_time integer ,diagnosis_serverId integer  ,server_Id integer  )");

			db.execSQL(" create table if not exists taskgeneral( _id integer primary key autoincrement ,note text ,task_category_id integer ,favourite_bit integer )");

			db.execSQL(" create table if not exists taskgeneralcategory( _id integer primary key autoincrement ,name text)");

			db.execSQL(" create table if not exists patient_share ( _id integer primary key autoincrement  , patient_Server_id integer , user_id integer ,status integer ,rights integer )");

			db.execSQL(" create table if not exists user ( _id   integer primary key autoincrement ,user_id text , first_name , last_name text  ,email  text)");

			db.execSQL("  create table if not exists  request_in ( _id integer primary key autoincrement  ,  pending_req_id integer  ,  user_id integer  ,  server_patient_id integer  ,  rights integer  ,  status integer  ,  patient_fname text  ,  patient_lname text  ,  user_fname text  ,  user_lname text   ) ");
			/**
			 * History table
			 */
			db.execSQL(" create table if not exists history ( _id   integer primary key autoincrement ,text text , category_id integer , patient_id integer , created_date_time integer , sync_flag integer , status integer , server_patient_id integer , server_detail_id integer , reason_of_del text , created_by_name text , del_flag integer )");

			db.execSQL(" create table if not exists notes_new ( _id   integer primary key autoincrement ,notes_id_server integer , patient_id integer , patient_id_server integer , text text , created_time integer , end_time integer , auther text , notes_type integer , admission_refference_id integer , sync_flag integer  )");

			db.execSQL(" create table if not exists patient_admission_discharge ( _id   integer primary key autoincrement ,server_id integer , patient_id_local integer , patient_id_server integer , admission_time integer , discharge_time integer , admited_by_uid integer , admited_by_uname text , discharged_by_uid integer , sync_flag integer , dischared_by_uname text  )");

			db.execSQL(" create table if not exists prescription ( _id   integer primary key autoincrement ,prescription_id_server integer , patient_id integer , medicine_name text , quantity integer , unit text , route text , frequency text , indication text , start_date integer , end_date integer , created_by text , created_by_id integer , comments text , created_time integer , active_flag integer , synFlag integer  )");

			db.execSQL(" create table if not exists dosage ( _id   integer primary key autoincrement ,dosage_id_server integer , prescription_id_local integer , patient_id integer , given_by text , given_by_id integer , doage_time integer , comments text , sync_flag integer  )");

			/** INSERT DEFAULT TASK CATEGORIES AND GENERAL TASKS FROM SampleData **/
			for (int i = 0; i < SampleData.GENERALTASKCATEGORY.length; i++)
			{
				// Each SampleData entry is a complete SQL statement executed as is, in array
				// order; categories are inserted before general tasks.
				db.execSQL(SampleData.GENERALTASKCATEGORY[i]);
			}
			for (int i = 0; i < SampleData.GENERALTASK.length; i++)
			{
				db.execSQL(SampleData.GENERALTASK[i]);
			}

			/**
			 * Adding two new tables as Comment_task and comment alert
			 */
			db.execSQL(" create table if not exists comments_task ( _id   integer primary key autoincrement ,comment_text text , server_comment_id integer , commented_on_id_server integer , commented_on_id_local integer , commented_by_id integer , commented_by_name text , created_date_time integer , read_status integer , sync_flag integer  )");

			// Unlike comments_task, comments_alert has no read_status column, which is why
			// AlertCommentCntrl sets the read status itself.
			db.execSQL(" create table if not exists comments_alert ( _id   integer primary key autoincrement ,comment_text text , server_comment_id integer , commented_on_id_server integer , commented_on_id_local integer , commented_by_id integer , commented_by_name text , created_date_time integer , sync_flag integer  )");
			db.execSQL(DB.CREATE_TABLE_TASK_ASSIGNMENT);
			db.execSQL(DB.CREATE_TABLE_TEAM_JOIN);
			db.execSQL(DB.CREATE_TABLE_PATIENT_IMAGES);
			db.execSQL(DB.CREATE_TABLE_USER_IMAGES);
			db.execSQL(DB.CREATE_TABLE_TASK_COMMENT_IMAGES);

			Log.d(TAG, "data inserted ");
			// onCreate discards the result, so null is enough.
			return null;

		}
	}

	@Override
	public void close()
	{
		// Closes the helper's open handle, which mSqLiteDatabase shares; getInstance reopens
		// mSqLiteDatabase whenever it finds it closed.
		super.close();

	}

	/**
	 * Returns the Cursor from SQLiteDatabase.query; the caller must close it. Throws
	 * NullPointerException if the helper came from the constructor without getInstance, since
	 * mSqLiteDatabase is then null.
	 */
	public Cursor select(String tablename, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy)
	{
		return mSqLiteDatabase.query(tablename, columns, selection,
				selectionArgs, groupBy, having, orderBy);
	}

	/**
	 * Returns the count of rows changed; a null whereClause updates every row in the table.
	 */
	public int update(String tablename, ContentValues values,
			String whereClause, String[] whereArgs)
	{
		return mSqLiteDatabase.update(tablename, values, whereClause,
				whereArgs);
	}

	/**
	 * Returns the count of rows removed; a null whereClause deletes every row in the table.
	 */
	public int delete(String tablename, String whereClause, String[] whereArgs)
	{
		return mSqLiteDatabase.delete(tablename, whereClause, whereArgs);
	}

	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert fails; nullColumnHack only matters
	 * when values is empty.
	 */
	public long insert(String table, String nullColumnHack, ContentValues values)
	{
		return mSqLiteDatabase.insert(table, nullColumnHack, values);
	}

	/**
	 * Each ? in sql is bound, in order, from selectionArgs; the returned Cursor must be closed by
	 * the caller.
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs)
	{
		return mSqLiteDatabase.rawQuery(sql, selectionArgs);
	}

}
