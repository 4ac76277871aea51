/*
 * Installs and opens prebuilt SQLite files instead of building a schema. createDrugDatabse copies
 * the asset with the same name as the database into the app's databases directory when no file is
 * there yet, and the open methods then open files by path with SQLiteDatabase.openDatabase, so
 * onCreate and onUpgrade have no work to do. Helpers that test for, open and delete an older file
 * by name support moving data from a previous database. The nested interfaces hold the table and
 * column names the queries use. Failures while copying or opening are rethrown as Error.
 */
package com.melvania.drugs.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper
{
	/**
	 * Directory of the database files, ending in "/"; every path below is this plus a file name.
	 */
	private String DATABASE_PATH = "" ; 
	private String DATABASE_NAME = ""; 
	private String TAG = DatabaseHelper.class.getSimpleName(); 
	private Context mContext ;
	
	public DatabaseHelper(Context context, String DBName, SQLiteDatabase.CursorFactory factory, int version) 
	{
		super(context, DBName, factory, version);
		this.mContext = context ;
		// Where SQLiteOpenHelper stores DBName, because getReadableDatabase creates the file there
		// before the copy.
		DATABASE_PATH = context.getDatabasePath(DBName).getParent() + "/";
		DATABASE_NAME = DBName; 
	}

	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		Log.d(TAG, "onCreat");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
	}
	
	public void createDrugDatabse(){
		Log.d(TAG,"in create databse" );
		boolean check = checkdDrugDataBase() ;
				if(check){
					Log.d(TAG, "databse all ready present");
				}else
				{
					try {
						this.getReadableDatabase();
						// Closing releases the helper's handle on the empty file it just created
						// before the copy overwrites it.
						this.close();
						copyDrugDataBase();			
						Log.d(TAG, "databse all copy successfully");
					} catch (IOException e) {
						// A failed copy is rethrown as an Error, which callers catching only
						// Exception will not catch.
						throw new Error("erro while coppying databse");
					}
					
				}
	}
	
		
	
	private boolean checkdDrugDataBase() {
		try {
			String myPath = DATABASE_PATH + DATABASE_NAME;
			File dbfile = new File(myPath);
			// Only existence is checked, so a file left by an interrupted copy counts as present
			// and is not copied again.
			return dbfile.exists(); 
		} catch (SQLiteException e) {
			Log.d(TAG, "databse check error");
			throw new Error("databse check error");
		}
	}

	private void copyDrugDataBase() throws IOException{
		Log.d(TAG, "copyDataBase");
		String outFileName = DATABASE_PATH + DATABASE_NAME;
 
		OutputStream myOutput = new FileOutputStream(outFileName);
 
		// The asset must have the same name as the database, such as "DrugsDB_V2".
		InputStream myInput = mContext.getAssets().open(DATABASE_NAME);
		byte[] buffer = new byte[1024];
		int length;
		// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
		myInput.close();
		myOutput.flush();
		myOutput.close();
	}
	public void deleteDrugDb(){
		File f = new File(DATABASE_PATH + DATABASE_NAME);
		if(f.exists()){
			f.delete(); 
			Log.d(TAG, "delete Databse file");
		}
	}
	
	
	  public SQLiteDatabase openDrugDatabase()   {
		    //Open the database
		    String myPath = DATABASE_PATH + DATABASE_NAME;
		    SQLiteDatabase myDataBase ; 
		    try {
		    	myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
		    	Log.d(TAG, "open databse succesfully");
		    } catch (Exception e) {
		    	Log.d(TAG, "data base not opened");
		    	e.printStackTrace();
				throw new Error("error in opening databse");
			}
		    return myDataBase ; 
	  }
	  
public SQLiteDatabase openOlderDrugDatabse(String olderDatabseName)   {
		    //Open the database
		    String myPath = DATABASE_PATH + olderDatabseName;
		    SQLiteDatabase myDataBase ; 
		    try {
		    	// Opens a file beside the current database read-write, with the same Error on
		    	// failure as openDrugDatabase.
		    	myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
		    	Log.d(TAG, "open databse succesfully");
		    } catch (Exception e) {
		    	Log.d(TAG, "data base not opened");
		    	e.printStackTrace();
				throw new Error("error in opening databse");
			}
		    return myDataBase ; 
	}

public void deletDatabaseFile(String olderDatabseName) {
	File f = new File(DATABASE_PATH + olderDatabseName);
	if(f.exists()){
		f.delete(); 
		Log.d(TAG, "delete Databse file");
	}
}

boolean olderDbExists(String dbName) {
	File dballFile = new File(DATABASE_PATH + dbName);
	return dballFile.exists() ; 
}

	interface DRUG_ROLETYPE 
	{
		String ROLE_VALUE = "role_value"; 
		String ROLE_GID = "role_gid"; 
	}
	
	interface DRUG_DOSAGEFORM 
	{
		String SUPER_CONCEPT = "super_concept"; 
		String CONCEPT_VALUE = "concept_value"; 
		String CONCEPT_GID = "concept_gid"; 
	}
	
	interface DRUG_CAHARACTER_CONCEPT 
	{
		String CONCEPT_GID = "concept_gid"; 
		String CONCEPT_VALUE = "concept_value"; 
	}
	
	interface DRUG_CHARACTERISTIC 
	{
		/**
		 * Field names differ from the column names here: CONCEPT_ID is the column "concept_gid"
		 * and ROLE_ID is "role_gid".
		 */
		String CONCEPT_ID = "concept_gid"; 
		String ROLE_ID = "role_gid"; 
		String DRUG_ID = "drug_id" ; 
	}
	
	interface TABLE 
	{
		String DRUG_ROLE_TYPE = "drug_role_type"; 
		String DRUG_CHARACTERISTICS = "Drug_characteristics";
		String DRUG_DOSAGE_FORM = "drug_dosage_form"; 
		String DRUG_CAHARACTER_CONCEPT = "drug_character_concept";
		String DRUGS = "drugs";

	}
	
	interface DRUG 
	{
		String ID = "id";
		String GID = "gid";
		String DRUG_NAME = "drug_name";
		String FAVOURITES = "favourites";
		String SUPER_1 = "super_1";
		String SUPER_2 = "super_2"; 
		String SUPER_3 = "Super_3";
		String DRUG_1 =  "drug_2";
		String DRUG_2 =  "drug_3";
		
		/**
		 * Compared as quoted text against super_2 in the DatabaseHandler queries.
		 */
		String Constant_FDA = "165356875690";
	}
	
}
