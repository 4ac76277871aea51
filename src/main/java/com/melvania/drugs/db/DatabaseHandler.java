/*
 * Reads and updates the drugs database through one SQLiteDatabase kept in a static field, opened
 * by the first DatabaseHandler constructed and reused by every later instance. That first
 * construction also copies the bundled V2 database into place if it is absent and, when a V1
 * database file exists, carries the favourites flag from V1 rows into the V2 rows with the same id
 * before deleting the V1 file. The list queries keep only rows whose super_2 equals
 * DRUG.Constant_FDA, group by a column to get one row per value, and map each cursor row into a
 * Drug. getCharacteristics pairs each characteristic with its role and concept names and groups
 * them by role, with a separate "Dosage" group built from the dosage-form table. The public read
 * methods return an empty list, or null for getDrugByDrugId, when mOpenDatabase is null.
 */
package com.melvania.drugs.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melvania.drugs.db.DatabaseHelper.DRUG;
import com.melvania.drugs.db.DatabaseHelper.DRUG_CAHARACTER_CONCEPT;
import com.melvania.drugs.db.DatabaseHelper.DRUG_CHARACTERISTIC;
import com.melvania.drugs.db.DatabaseHelper.DRUG_DOSAGEFORM;
import com.melvania.drugs.db.DatabaseHelper.DRUG_ROLETYPE;
import com.melvania.drugs.db.DatabaseHelper.TABLE;
import com.melvania.drugs.dto.Drug;
import com.melvania.drugs.dto.DrugCharacteristics;
import com.melvania.drugs.dto.DrugCharactristicsList;
import com.selterel.log.CaddyLog;

import java.util.ArrayList;

public class DatabaseHandler {

	public final static String DATABASE_NAME_V1 = "DrugsDB" ; 
	public final static String DATABASE_NAME_V2 = "DrugsDB_V2" ;
	
	private String TAG = DatabaseHandler.class.getSimpleName() ;

	/**
	 * Static and reassigned by every constructor call, though it is only read while opening the
	 * database below.
	 */
	private static  Context mContext ;
	private int DATABSE_VER = 1 ; 
	/**
	 * Shared by all instances; the constructor opens it only while it is null and this class never
	 * resets it, so copying and migration happen at most once per process.
	 */
	private static SQLiteDatabase mOpenDatabase ;
	private static boolean IS_LOGGABLE = true;

	public DatabaseHandler(Context context) {
		this.mContext = context ;
		if(mOpenDatabase==null)
		{
			CaddyLog.d(TAG, "DatabaseHandler constructor", IS_LOGGABLE);
			// The file must be copied in and opened before migrating, because getDrugByDrugId and
			// setFavourites below both work on mOpenDatabase.
			DatabaseHelper databaseHelper = new DatabaseHelper(mContext , DATABASE_NAME_V2,null,DATABSE_VER); 
			databaseHelper.createDrugDatabse();
			mOpenDatabase = databaseHelper.openDrugDatabase(); 
			if(databaseHelper.olderDbExists(DATABASE_NAME_V1))
			{
				SQLiteDatabase mOpenDatabase1 = databaseHelper.openOlderDrugDatabse(DATABASE_NAME_V1); 
				// Only V1 rows flagged as favourites are read, so V2 rows without a match keep
				// their shipped flag.
				ArrayList<Drug> mdrugList = getDruglistWithFavourites(mOpenDatabase1);
				for(int i = 0 ; i < mdrugList.size() ; i++)
				{
					// Each matching row in V2 keeps its own columns and takes only the favourites
					// flag from the V1 row with the same id.
					Drug newDrug = getDrugByDrugId(mdrugList.get(i).getId());
					if(newDrug != null)
					{
						newDrug.setFavourites(mdrugList.get(i).getFavourites());
						setFavourites(newDrug);
					}
				}
				// The V1 connection is closed before its file is deleted.
				if (mOpenDatabase1 != null && mOpenDatabase1.isOpen()) 
				{
					mOpenDatabase1.close();
				}
				databaseHelper.deletDatabaseFile(DATABASE_NAME_V1);
			}

		}
	}

	public ArrayList<Drug> getDruglist() {
		ArrayList<Drug> mdrugList = new ArrayList<Drug>() ; 
		CaddyLog.d(TAG, "DatabaseHandler getDrugList", IS_LOGGABLE);

		if(mOpenDatabase!=null)
		{
			// Rows are limited to super_2 equal to DRUG.Constant_FDA and grouped by gid, giving
			// one drug per gid; with SQLite's grouping the other columns come from one row of each
			// group, and the list is sorted case-insensitively by name.
			String SelectionQuery = DRUG.SUPER_2 + "=" + "'"+DRUG.Constant_FDA+"'" ; 
			Cursor drugCursor = mOpenDatabase.query(TABLE.DRUGS, null, SelectionQuery, null, DRUG.GID, null, "upper(" + DRUG.DRUG_NAME + ")"); 

			while(drugCursor.moveToNext())
			{
				Drug drug = new Drug() ; 

				long id1 = drugCursor.getLong(drugCursor.getColumnIndex(DRUG.ID));
				long gid = drugCursor.getLong(drugCursor.getColumnIndex(DRUG.GID));
				String drugName = drugCursor.getString(drugCursor.getColumnIndex(DRUG.DRUG_NAME));
				int favourites = drugCursor.getInt(drugCursor.getColumnIndex(DRUG.FAVOURITES));
				// DRUG_1 and DRUG_2 name the columns "drug_2" and "drug_3"; they fill the Drug's
				// super-1 and super-2 names.
				String drug2 = drugCursor.getString(drugCursor.getColumnIndex(DRUG.DRUG_1));
				String drug3 = drugCursor.getString(drugCursor.getColumnIndex(DRUG.DRUG_2));
				long super1 = drugCursor.getLong(drugCursor.getColumnIndex(DRUG.SUPER_1));
				long super2 = drugCursor.getLong(drugCursor.getColumnIndex(DRUG.SUPER_2));
				long super3 = drugCursor.getLong(drugCursor.getColumnIndex(DRUG.SUPER_3));

				drug.setId(id1);
				drug.setGid(gid);
				drug.setName(drugName);
				drug.setFavourites(favourites);
				drug.setSuper1(super1);
				drug.setSuper2(super2);
				drug.setSuper1DrugName(drug2);
				drug.setSuper2DrugName(drug3);
				drug.setSuper3(super3);

				mdrugList.add(drug);

			}
			if(drugCursor!=null)
			{
				drugCursor.close();
			}
		}else
		{   Log.d(TAG,"mOpenDatabase = null") ; }

		return mdrugList ; 
	}

	//============ get drug list for which favourites is 1 , it will be used to update database from old database ============//
	
	private ArrayList<Drug> getDruglistWithFavourites(SQLiteDatabase openDatabase) 
	{
		ArrayList<Drug> mdrugList = new ArrayList<Drug>() ; 
		if(openDatabase!=null)
		{
			// Same mapping as getDruglist, but reads from the given database and keeps only rows
			// with favourites equal to 1; a null database gives an empty list.
			String SelectionQuery = DRUG.SUPER_2 + "=" + "'"+DRUG.Constant_FDA+"'" + " and " + DRUG.FAVOURITES +" = " + 1 ; 
			Cursor drugCursor = openDatabase.query(TABLE.DRUGS, null, SelectionQuery, null, DRUG.GID, null, "upper(" + DRUG.DRUG_NAME + ")"); 

			while(drugCursor.moveToNext())
			{
				Drug drug = new Drug() ; 

				long id1 = drugCursor.getLong(drugCursor.getColumnIndex(DRUG.ID));
				long gid = drugCursor.getLong(drugCursor.getColumnIndex(DRUG.GID));
				String drugName = drugCursor.getString(drugCursor.getColumnIndex(DRUG.DRUG_NAME));
				int favourites = drugCursor.getInt(drugCursor.getColumnIndex(DRUG.FAVOURITES));
				String drug2 = drugCursor.getString(drugCursor.getColumnIndex(DRUG.DRUG_1));
				String drug3 = drugCursor.getString(drugCursor.getColumnIndex(DRUG.DRUG_2));
				long super1 = drugCursor.getLong(drugCursor.getColumnIndex(DRUG.SUPER_1));
				long super2 = drugCursor.getLong(drugCursor.getColumnIndex(DRUG.SUPER_2));
				long super3 = drugCursor.getLong(drugCursor.getColumnIndex(DRUG.SUPER_3));

				drug.setId(id1);
				drug.setGid(gid);
				drug.setName(drugName);
				drug.setFavourites(favourites);
				drug.setSuper1(super1);
				drug.setSuper2(super2);
				drug.setSuper1DrugName(drug2);
				drug.setSuper2DrugName(drug3);
				drug.setSuper3(super3);

				mdrugList.add(drug);

			}
			if(drugCursor!=null)
			{
				drugCursor.close();
			}
		}else
		{   Log.d(TAG,"mOpenDatabase = null") ; }

		return mdrugList ; 
	}
	
	public  ArrayList<DrugCharactristicsList> getCharacteristics(Drug mdrug)
	{
		ArrayList<DrugCharactristicsList> mDrugCharactListList = new ArrayList<DrugCharactristicsList>() ; 

		if(mOpenDatabase!=null)
		{
			// Dosage forms are looked up by the drug's gid, characteristics by its id; both
			// cursors stay open until the end of the method.
			Cursor dosageFormCursor = mOpenDatabase.query(TABLE.DRUG_DOSAGE_FORM, null, DRUG_DOSAGEFORM.SUPER_CONCEPT + " = ?", new String[] { String.valueOf(mdrug.getGid()) }, null, null, null);
			Cursor drugCharacteristicsCursor = mOpenDatabase.query(TABLE.DRUG_CHARACTERISTICS, null, DRUG_CHARACTERISTIC.DRUG_ID + " = ?", new String[] { String.valueOf(mdrug.getId()) }, null, null, null);
			while(drugCharacteristicsCursor.moveToNext())
			{
				long ConceptId = drugCharacteristicsCursor.getLong(drugCharacteristicsCursor.getColumnIndex(DRUG_CHARACTERISTIC.CONCEPT_ID)); 
				long RoleId = drugCharacteristicsCursor.getLong(drugCharacteristicsCursor.getColumnIndex(DRUG_CHARACTERISTIC.ROLE_ID)); 

				String CONEPT  =  "'" + String.valueOf(ConceptId) + "'";
				String ROLE  =  "'" + String.valueOf(RoleId) + "'";

				// No columns join the two tables: each side is filtered by its own gid and only
				// the first result row is read, pairing one role name with one concept name.
				String q = "select " + DRUG_ROLETYPE.ROLE_VALUE +" , " +DRUG_CAHARACTER_CONCEPT.CONCEPT_VALUE + " from " + "drug_character_concept as d_char_concept , drug_role_type as d_role_type where "
						+ "d_char_concept." + DRUG_CAHARACTER_CONCEPT.CONCEPT_GID + " = " + CONEPT + "  AND  " + "d_role_type." + DRUG_ROLETYPE.ROLE_GID + " = " + ROLE;  
				Cursor drugCharacterConceptCursor = mOpenDatabase.rawQuery(q, null) ; 

				if(drugCharacterConceptCursor.moveToFirst())
				{
					String RoleValue = drugCharacterConceptCursor.getString(drugCharacterConceptCursor.getColumnIndex(DRUG_ROLETYPE.ROLE_VALUE));
					
					String ConceptValue = drugCharacterConceptCursor.getString(drugCharacterConceptCursor.getColumnIndex(DRUG_CAHARACTER_CONCEPT.CONCEPT_VALUE));

					DrugCharacteristics characteristics = new DrugCharacteristics();
					characteristics.setRoleValue(RoleValue);
					characteristics.setConceptValue(ConceptValue);
					characteristics.setRoleGid(RoleId); 
					boolean FlagAdded = false;
					
					// Characteristics whose role text contains "has_TC" or either "may_treat" form
					// are left out of the result.
					if(!RoleValue.contains("has_TC") && !RoleValue.contains("may_treat {FMTSME}") && !RoleValue.contains("may_treat (FMTSME)") )
					{						
						// Groups are keyed by role text and one is only created when no group
						// matches, so each role text appears once and keeps the gid of its first
						// characteristic.
						for(int i = 0 ;i < mDrugCharactListList.size() ; i++)
						{
							DrugCharactristicsList drugCharactristicsList = mDrugCharactListList.get(i) ; 
							if(drugCharactristicsList.getRoleName().equals(RoleValue))
							{
								drugCharactristicsList.getDrugCharacteristics().add(characteristics); 
								FlagAdded = true; 
							}

						}

						if(!FlagAdded)
						{
							DrugCharactristicsList drugCharactristicsList = new DrugCharactristicsList() ;
							drugCharactristicsList.setRoleName(RoleValue);
							drugCharactristicsList.setRoleGid(RoleId); 
							drugCharactristicsList.getDrugCharacteristics().add(characteristics); 
							mDrugCharactListList.add(drugCharactristicsList); 
						}
					}
				}
				drugCharacterConceptCursor.close();
			}

			DrugCharactristicsList drugCharactristicsList =  new DrugCharactristicsList() ;
			drugCharactristicsList.setRoleName("Dosage");
			drugCharactristicsList.setRoleGid(160000000001L); 
			while(dosageFormCursor.moveToNext())
			{
				String ConceptValue = dosageFormCursor.getString(dosageFormCursor.getColumnIndex(DRUG_DOSAGEFORM.CONCEPT_VALUE)); 
				// Every occurrence of the drug name is cut out of the form text, case-sensitively;
				// for name "Aspirin", "Aspirin 81 MG Oral Tablet" becomes " 81 MG Oral Tablet"
				// with its leading space kept.
				ConceptValue = ConceptValue.replace(mdrug.getName(), ""); 

				DrugCharacteristics characteristics = new DrugCharacteristics();
				characteristics.setRoleValue("Dosage");
				characteristics.setConceptValue(ConceptValue);
				characteristics.setRoleGid(160000000001L); 

				drugCharactristicsList.getDrugCharacteristics().add(characteristics); 
			}

			// The dosage group enters the result only when a characteristic group already carries
			// role gid 160000000001L; it takes that group's index, and only the first such group
			// is replaced.
			if(dosageFormCursor.getCount() > 0)
			{
				for(int i = 0 ;i < mDrugCharactListList.size(); i++)
				{
					DrugCharactristicsList mCharactristicsList = mDrugCharactListList.get(i) ; 
					if(mCharactristicsList.getRoleGid() == 160000000001L)
					{
						mDrugCharactListList.remove(i); 
						mDrugCharactListList.add(i, drugCharactristicsList);
						break ;
					}
				}
			}

			if(drugCharacteristicsCursor!=null)
				drugCharacteristicsCursor.close();

			if(dosageFormCursor!=null)
				dosageFormCursor.close();
		}
		return mDrugCharactListList; 
	}

	//=========== get all categories ===========//
	public ArrayList<Drug> getCategoryList() {
		ArrayList<Drug> mdrugList = new ArrayList<Drug>() ; 
		if(mOpenDatabase!=null)
		{
			String SelectionQuery = DRUG.SUPER_2 + "=" + "'"+DRUG.Constant_FDA+"'" ; 
			// Grouped by super_1 so each category appears once, sorted by its name; only id,
			// super_1 and the category name are filled in.
			Cursor drugCursor = mOpenDatabase.query(TABLE.DRUGS, null, SelectionQuery, null, DRUG.SUPER_1, null, "upper(" + DRUG.DRUG_1 + ")"); 

			while(drugCursor.moveToNext())
			{
				Drug drug = new Drug() ; 
				long id1 = drugCursor.getLong(drugCursor.getColumnIndex(DRUG.ID));
				long super_1 = drugCursor.getLong(drugCursor.getColumnIndex(DRUG.SUPER_1));
				String SuperName = drugCursor.getString(drugCursor.getColumnIndex(DRUG.DRUG_1));
				drug.setId(id1);
				drug.setSuper1(super_1);
				drug.setSuper1DrugName(SuperName);
				mdrugList.add(drug);

			}
			if(drugCursor!=null)
			{
				drugCursor.close();
			}
		}
		else{   Log.d(TAG,"mOpenDatabase = null") ; }

		return mdrugList ; 
	}

	public ArrayList<Drug> getDrugListFromCategory(Long superConcept) {
		ArrayList<Drug> mdrugList = new ArrayList<Drug>() ; 
		if(mOpenDatabase!=null)
		{
			// The category id is embedded as quoted text in the selection; rows are grouped by gid
			// and ordered by name as in getDruglist, but only id, gid, name and favourites are
			// read.
			String SelectionQuery = DRUG.SUPER_2 + "=" + "'"+DRUG.Constant_FDA+"'" + " and " +DRUG.SUPER_1 + " = " + "'"+superConcept+"'"; 
			Cursor drugCursor = mOpenDatabase.query(TABLE.DRUGS, null, SelectionQuery, null, DRUG.GID, null, "upper(" + DRUG.DRUG_NAME + ")"); 

			while(drugCursor.moveToNext())
			{
				Drug drug = new Drug() ; 
				long id1 = drugCursor.getLong(drugCursor.getColumnIndex(DRUG.ID));
				long gid = drugCursor.getLong(drugCursor.getColumnIndex(DRUG.GID));
				String drugName = drugCursor.getString(drugCursor.getColumnIndex(DRUG.DRUG_NAME));
				int favourites = drugCursor.getInt(drugCursor.getColumnIndex(DRUG.FAVOURITES));
				drug.setId(id1);
				drug.setGid(gid);
				drug.setName(drugName);
				drug.setFavourites(favourites);
				mdrugList.add(drug);
			}
			if(drugCursor!=null)
			{
				drugCursor.close();
			}
		}
		else{   Log.d(TAG,"mOpenDatabase = null") ; }
		return mdrugList ; 

	}

	public void setFavourites(Drug drug) {
		if(mOpenDatabase!=null)
		{
			// Every column is written from the Drug, not only favourites, so the caller must pass
			// a fully loaded Drug such as getDrugByDrugId returns; any field left unset there is
			// written as it stands.
			ContentValues args = new ContentValues();
			args.put(DRUG.DRUG_1, drug.getSuper1DrugName());
			args.put(DRUG.DRUG_2, drug.getSuper2DrugName());
			args.put(DRUG.DRUG_NAME, drug.getName());
			args.put(DRUG.FAVOURITES, drug.getFavourites());
			args.put(DRUG.GID, drug.getGid());
			args.put(DRUG.ID, drug.getId());
			args.put(DRUG.SUPER_1, drug.getSuper1());
			args.put(DRUG.SUPER_2, drug.getSuper2());
			args.put(DRUG.SUPER_3, drug.getSuper3());
			// Rows are matched by id; the returned count is only logged, so an update that matches
			// nothing raises no error.
			int numbRows = mOpenDatabase.update(TABLE.DRUGS, args, DRUG.ID + "=" + drug.getId(), null);
			Log.d(TAG,"drug updated" + numbRows) ; 
		}

	}

	public Drug getDrugByDrugId(Long drugId) {
		Drug drug = null ; 
		if(mOpenDatabase!=null)
		{
			String SelectionQuery = DRUG.ID + " = " + "'"+drugId+"'"; 
			Cursor drugCursor = mOpenDatabase.query(TABLE.DRUGS, null, SelectionQuery, null, null, null, "upper(" + DRUG.DRUG_NAME + ")"); 

			// Only the first row with this id is read; with no match or no open database the
			// method returns null.
			if(drugCursor.moveToNext())
			{
				drug = new Drug() ; 
				long id1 = drugCursor.getLong(drugCursor.getColumnIndex(DRUG.ID));
				long gid = drugCursor.getLong(drugCursor.getColumnIndex(DRUG.GID));
				String drugName = drugCursor.getString(drugCursor.getColumnIndex(DRUG.DRUG_NAME));
				int favourites = drugCursor.getInt(drugCursor.getColumnIndex(DRUG.FAVOURITES));
				String drug2 = drugCursor.getString(drugCursor.getColumnIndex(DRUG.DRUG_1));
				String drug3 = drugCursor.getString(drugCursor.getColumnIndex(DRUG.DRUG_2));
				long super1 = drugCursor.getLong(drugCursor.getColumnIndex(DRUG.SUPER_1));
				long super2 = drugCursor.getLong(drugCursor.getColumnIndex(DRUG.SUPER_2));
				long super3 = drugCursor.getLong(drugCursor.getColumnIndex(DRUG.SUPER_3));

				drug.setId(id1);
				drug.setGid(gid);
				drug.setName(drugName);
				drug.setFavourites(favourites);
				drug.setSuper1(super1);
				drug.setSuper2(super2);
				drug.setSuper1DrugName(drug2);
				drug.setSuper2DrugName(drug3);
				drug.setSuper3(super3);
			}
			if(drugCursor!=null)
			{
				drugCursor.close();
			}
		}
		return drug;

	}
	
}
