/*
 * Maps Task objects to and from rows of the task table, going through the content resolver at
 * ProviderPMS.CONTENT_URI_TASK for every read and write. Writes turn a Task into ContentValues
 * holding the same eleven columns, and reads turn cursor rows back into Task objects with the
 * local _id added. Rows can be found by local _id, by task server id, by patient, by sync value or
 * by patient plus status, and they can be deleted one at a time, per patient or all at once. The
 * class holds no state between calls, so each method needs only a Context. prepareData stamps the
 * signed-in user's id from shared preferences onto rows that have no user yet.
 */
package com.melvania.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.melvania.contentprovider.ProviderPMS;
import com.melvania.entities.Task;
import com.melvania.sharedpreference.AppSharedUserPreferences;

import java.util.ArrayList;

public class TaskCntrl {
	private final String TAG=TaskCntrl.class.getName();
	
	/**
	 * this function is used to insert new task
	 * 
	 * @param context
	 * @param task
	 * @return Uri
	 */
	public Uri insert(Context context,Task task) {
		// Stays null when the task is null, so a caller gets null back and the provider is never
		// called.
		Uri _uri=null;
		if(task!=null){
			ContentValues con = new ContentValues();
			
			// Every column except _id is filled, so the provider assigns the local id and the
			// returned Uri identifies the new row.
			con.put("created_timestamp", task.getCreatedTimestamp());
			con.put("due_timestamp", task.getDueTimestamp());
			// The task's note is stored in the "name" column, and every read method maps "name"
			// back through setNote.
			con.put("name", task.getNote());
			con.put("patient_id", task.getPatientId());
			con.put("status", task.getStatus());
			con.put("task_category_id", task.getTaskCategoryId());
			con.put("sync",task.getSync());
			con.put("updated_time", task.getUpdatedTime());
			con.put("userId", task.getUserId());
			// "server_Id" holds the patient's server id, while "task_serverId" on the next line
			// holds the task's own server id.
			con.put("server_Id", task.getPatientServerId());
			con.put("task_serverId", task.getTaskServerId());
			_uri=context.getContentResolver().insert(ProviderPMS.CONTENT_URI_TASK,con);
		}
		return _uri;
		
	}
	/**
	 * This function is used to delete single task
	 * 
	 * @param context
	 * @param task
	 * @return integer
	 */
	public int delete(Context context,Task task){
		// Stays 0 when the task is null, so nothing is deleted and no provider call is made.
		int rowCount=0;
		
		if(task!=null){
			long tID=task.getId();
			// Matches only on the local _id, so the Task must carry the id it was read with; the
			// server ids play no part here.
			String where="_id = ?";
			String[] selectionArg={String.valueOf(tID)};
			rowCount=context.getContentResolver().delete(ProviderPMS.CONTENT_URI_TASK, where, selectionArg);
		}
		return rowCount;
	}
	/**
	 * This fuction is used to delete all task from database
	 * 
	 * @param context
	 * @return integer
	 */
	public int delete(Context context){
		// A null selection with null arguments matches every row, so this empties the task table
		// and returns the number of rows removed.
		return context.getContentResolver().delete(ProviderPMS.CONTENT_URI_TASK, null, null);
	}
	/**
	 * This function is used to delete all tasks associated to single patient_id
	 * 
	 * @param context
	 * @param PatientId
	 * @return integer
	 */
	public int delete(Context context, long PatientId ){
		int rowCount=0;
		
		// A negative patient id returns 0 without a provider call, while 0 itself is passed
		// through as an ordinary id.
		if(PatientId >= 0){
			String where="patient_id=?";
			String[] selectionArg={String.valueOf(PatientId)};
			rowCount=context.getContentResolver().delete(ProviderPMS.CONTENT_URI_TASK, where, selectionArg);
		}
		return rowCount;
	}
	/**
	 * this function is used to get task from single task_Id
	 * 
	 * @param context
	 * @param taskId
	 * @return Task
	 */
	public Task getTask(Context context,long taskId){
		Task task=null;
		// Accepts 0, while getTaskByTaskId accepts only 1 and up; a negative id returns null
		// without a query.
		if(taskId>=0){
			 String where="_id = ? ";
			 String[] selectionARG={String.valueOf(taskId)};
			 Cursor cursor=context.getContentResolver().query(ProviderPMS.CONTENT_URI_TASK, null, where, selectionARG, null);
			 // moveToNext on a fresh cursor moves to the first row, so an empty result leaves task
			 // null; if several rows matched, only the first is read.
			 if(cursor.moveToNext()){
				 task=new Task();
				 // Each setter reads its column by name through getColumnIndex, so the result does
				 // not depend on the order in which the provider returns columns.
				 task.setCreatedTimestamp(cursor.getLong(cursor.getColumnIndex("created_timestamp")));
				 task.setDueTimestamp(cursor.getLong(cursor.getColumnIndex("due_timestamp")));
				 task.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				 task.setNote(cursor.getString(cursor.getColumnIndex("name")));
				 task.setPatientId(cursor.getInt(cursor.getColumnIndex("patient_id")));
				 task.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				 task.setTaskCategoryId(cursor.getInt(cursor.getColumnIndex("task_category_id")));
				 task.setSync(cursor.getInt(cursor.getColumnIndex("sync")));
				 task.setUpdatedTime(cursor.getLong(cursor.getColumnIndex("updated_time")));
				 task.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
				 task.setPatientServerId(cursor.getInt(cursor.getColumnIndex("server_Id")));
				 task.setTaskServerId(cursor.getInt(cursor.getColumnIndex("task_serverId")));
			 }
			 // Closed once the row has been read, so the Task holds plain values and keeps no link
			 // to the cursor.
			 if(cursor !=null){
				 cursor.close();
			 }
		}
		return task;
	}
	/**
	 * this function is used to get task object form task_serverId
	 * 
	 * @param context
	 * @param serverTaskId
	 * @return Task
	 */
	public Task getTaskByTaskServerId(Context context,long serverTaskId){
		Task task=null;
		// Only ids of 1 or more are queried, so 0 or a negative server id returns null at once.
		if(serverTaskId>=1){
			 String where="task_serverId = ? ";
			 String[] selectionARG={String.valueOf(serverTaskId)};
			 Cursor cursor=context.getContentResolver().query(ProviderPMS.CONTENT_URI_TASK, null, where, selectionARG, null);
			 // When several local rows share one task server id, only the first row the provider
			 // returns is used.
			 if(cursor.moveToNext()){
				 task=new Task();
				 task.setCreatedTimestamp(cursor.getLong(cursor.getColumnIndex("created_timestamp")));
				 task.setDueTimestamp(cursor.getLong(cursor.getColumnIndex("due_timestamp")));
				 task.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				 task.setNote(cursor.getString(cursor.getColumnIndex("name")));
				 task.setPatientId(cursor.getInt(cursor.getColumnIndex("patient_id")));
				 task.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				 task.setTaskCategoryId(cursor.getInt(cursor.getColumnIndex("task_category_id")));
				 task.setSync(cursor.getInt(cursor.getColumnIndex("sync")));
				 task.setUpdatedTime(cursor.getLong(cursor.getColumnIndex("updated_time")));
				 task.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
				 task.setPatientServerId(cursor.getInt(cursor.getColumnIndex("server_Id")));
				 task.setTaskServerId(cursor.getInt(cursor.getColumnIndex("task_serverId")));
			 }
			 if(cursor !=null){
				 cursor.close();
			 }
		}
		return task;
	}
	/**
	 * this function is used to get task object from task_id 
	 * 
	 * @param context
	 * @param taskId
	 * @return Task
	 */
	public Task getTaskByTaskId(Context context,long taskId){
		Task task=null;
		// Same lookup by local _id as getTask, except that 0 is also rejected here and returns
		// null.
		if(taskId>=1){
			 String where="_id = ? ";
			 String[] selectionARG={String.valueOf(taskId)};
			 Cursor cursor=context.getContentResolver().query(ProviderPMS.CONTENT_URI_TASK, null, where, selectionARG, null);
			 if(cursor.moveToNext()){
				 task=new Task();
				 task.setCreatedTimestamp(cursor.getLong(cursor.getColumnIndex("created_timestamp")));
				 task.setDueTimestamp(cursor.getLong(cursor.getColumnIndex("due_timestamp")));
				 task.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				 task.setNote(cursor.getString(cursor.getColumnIndex("name")));
				 task.setPatientId(cursor.getInt(cursor.getColumnIndex("patient_id")));
				 task.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				 task.setTaskCategoryId(cursor.getInt(cursor.getColumnIndex("task_category_id")));
				 task.setSync(cursor.getInt(cursor.getColumnIndex("sync")));
				 task.setUpdatedTime(cursor.getLong(cursor.getColumnIndex("updated_time")));
				 task.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
				 task.setPatientServerId(cursor.getInt(cursor.getColumnIndex("server_Id")));
				 task.setTaskServerId(cursor.getInt(cursor.getColumnIndex("task_serverId")));
			 }
			 if(cursor !=null){
				 cursor.close();
			 }
		}
		return  task;
	}
	/**
	 * this function is used to get all task associated to given patient_Id
	 * 
	 * @param context
	 * @param PatientID
	 * @return ArrayList<Task>
	 */
	public  ArrayList<Task> getTaskByPatientID(Context context,long PatientID){
		// The list is created before the check, so a negative patient id or a patient with no
		// tasks gives an empty list, never null.
		ArrayList<Task> arrayList=new ArrayList<Task>();
		if(PatientID>=0){
			 String where="patient_id = ? ";
			 String[] selectionARG={String.valueOf(PatientID)};
			 Cursor cursor=context.getContentResolver().query(ProviderPMS.CONTENT_URI_TASK, null, where, selectionARG, null);
			 // Builds one Task per row; no sort order is passed, so the list keeps whatever order
			 // the provider returns.
			 while(cursor.moveToNext()){
				 	Task task=new Task();
				 	task.setCreatedTimestamp(cursor.getLong(cursor.getColumnIndex("created_timestamp")));
					task.setDueTimestamp(cursor.getLong(cursor.getColumnIndex("due_timestamp")));
					task.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					task.setNote(cursor.getString(cursor.getColumnIndex("name")));
					task.setPatientId(cursor.getInt(cursor.getColumnIndex("patient_id")));
					task.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
					task.setTaskCategoryId(cursor.getInt(cursor.getColumnIndex("task_category_id")));
					task.setSync(cursor.getInt(cursor.getColumnIndex("sync")));
					task.setUpdatedTime(cursor.getLong(cursor.getColumnIndex("updated_time")));
					task.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
					task.setPatientServerId(cursor.getInt(cursor.getColumnIndex("server_Id")));
					task.setTaskServerId(cursor.getInt(cursor.getColumnIndex("task_serverId")));
					arrayList.add(task);
			 }
			 if(cursor !=null){
				 cursor.close();
			 }
			 return arrayList;
		}
		return arrayList;
	}
	/**
	 * This function returns the list of tasks with the given sync value
	 * @param context
	 * @param synId
	 * @return ArrayList<Task>
	 */
	public  ArrayList<Task> getTaskBySynId(Context context, int synId){
		ArrayList<Task> arrayList=new ArrayList<Task>();
		
			 // Unlike the other lookups, synId gets no range check, so any int, negative ones
			 // included, is sent as the filter.
			 String where="sync = ? ";
			 String[] selectionARG={String.valueOf(synId)};
			 Cursor cursor=context.getContentResolver().query(ProviderPMS.CONTENT_URI_TASK, null, where, selectionARG, null);
			 while(cursor.moveToNext()){
				 	Task task=new Task();
				 	task.setCreatedTimestamp(cursor.getLong(cursor.getColumnIndex("created_timestamp")));
					task.setDueTimestamp(cursor.getLong(cursor.getColumnIndex("due_timestamp")));
					task.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					task.setNote(cursor.getString(cursor.getColumnIndex("name")));
					task.setPatientId(cursor.getInt(cursor.getColumnIndex("patient_id")));
					task.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
					task.setTaskCategoryId(cursor.getInt(cursor.getColumnIndex("task_category_id")));
					task.setSync(cursor.getInt(cursor.getColumnIndex("sync")));
					task.setUpdatedTime(cursor.getLong(cursor.getColumnIndex("updated_time")));
					task.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
					task.setPatientServerId(cursor.getInt(cursor.getColumnIndex("server_Id")));
					task.setTaskServerId(cursor.getInt(cursor.getColumnIndex("task_serverId")));
					arrayList.add(task);
			 }
			 if(cursor !=null){
				 cursor.close();
			 }
			 return arrayList;
		
	}
	
	
	/**
	 * this function is used to get the current tasks (status 0 or 2) of a patient
	 * 
	 * @param pId
	 * @param context
	 * @return ArrayList<Task>
	 */
	public ArrayList<Task> getCurrentTask(long pId, Context context){
		ArrayList<Task> rList=new ArrayList<Task>();

		// The parentheses are needed because AND binds tighter than OR, so without them a row with
		// status 2 from any patient would match; for pId 7 this selects rows where patient_id is 7
		// and status is 0 or 2.
		String where="patient_id =? AND (status = ? OR status =?)";
		String [] selectionARG={String.valueOf(pId), String.valueOf(0), String.valueOf(2)};
		Cursor cursor=context.getContentResolver().query(ProviderPMS.CONTENT_URI_TASK, null, where, selectionARG, null);
		while(cursor.moveToNext()){
			Task task=new Task();
		 	task.setCreatedTimestamp(cursor.getLong(cursor.getColumnIndex("created_timestamp")));
			task.setDueTimestamp(cursor.getLong(cursor.getColumnIndex("due_timestamp")));
			task.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			task.setNote(cursor.getString(cursor.getColumnIndex("name")));
			task.setPatientId(cursor.getInt(cursor.getColumnIndex("patient_id")));
			task.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			task.setTaskCategoryId(cursor.getInt(cursor.getColumnIndex("task_category_id")));
			task.setSync(cursor.getInt(cursor.getColumnIndex("sync")));
			task.setUpdatedTime(cursor.getLong(cursor.getColumnIndex("updated_time")));
			task.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
			task.setPatientServerId(cursor.getInt(cursor.getColumnIndex("server_Id")));
			task.setTaskServerId(cursor.getInt(cursor.getColumnIndex("task_serverId")));
			rList.add(task);
		}
		if(cursor !=null){
			cursor.close();
		}
		return rList;
	}
	
	/**
	 * Passes no selection, so it returns every task row whatever its patient or status, unlike
	 * getCurrentTask, which filters on both.
	 */
	public ArrayList<Task> getCurrentTasks(Context context){
		ArrayList<Task> rList=new ArrayList<Task>();

		
		Cursor cursor=context.getContentResolver().query(ProviderPMS.CONTENT_URI_TASK, null, null, null, null);
		while(cursor.moveToNext()){
			Task task=new Task();
		 	task.setCreatedTimestamp(cursor.getLong(cursor.getColumnIndex("created_timestamp")));
			task.setDueTimestamp(cursor.getLong(cursor.getColumnIndex("due_timestamp")));
			task.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			task.setNote(cursor.getString(cursor.getColumnIndex("name")));
			task.setPatientId(cursor.getInt(cursor.getColumnIndex("patient_id")));
			task.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			task.setTaskCategoryId(cursor.getInt(cursor.getColumnIndex("task_category_id")));
			task.setSync(cursor.getInt(cursor.getColumnIndex("sync")));
			task.setUpdatedTime(cursor.getLong(cursor.getColumnIndex("updated_time")));
			task.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
			task.setPatientServerId(cursor.getInt(cursor.getColumnIndex("server_Id")));
			task.setTaskServerId(cursor.getInt(cursor.getColumnIndex("task_serverId")));
			rList.add(task);
		}
		if(cursor !=null){
			cursor.close();
		}
		return rList;
	}
	/**
	 * This fuction is used to update task
	 * 
	 * @param context
	 * @param task
	 * @return integer
	 */
	public int update(Context context, Task task){
		
		// Returns 0 for a null task; otherwise all eleven columns are overwritten from the Task,
		// so any field left unset on it replaces the stored value.
		int updatedRow=0;
		if(task!= null){
			 String where="_id= ? ";
			 // The row is found by the Task's local id, and _id is left out of the values so that
			 // it never changes.
			 String[] selectionArgs={String.valueOf(task.getId())};
			 ContentValues con=new ContentValues();
			 con.put("created_timestamp", task.getCreatedTimestamp());
			 con.put("due_timestamp", task.getDueTimestamp());
			 con.put("name", task.getNote());
			 con.put("patient_id", task.getPatientId());
			 con.put("status", task.getStatus());
			 con.put("task_category_id", task.getTaskCategoryId());
			 con.put("sync",task.getSync());
			 con.put("updated_time", task.getUpdatedTime());
			 con.put("userId", task.getUserId());
			 con.put("server_Id", task.getPatientServerId());
			 con.put("task_serverId", task.getTaskServerId());
			 
			 // The result is the provider's count of changed rows, which is 0 when no row has that
			 // _id.
			 updatedRow=context.getContentResolver().update(ProviderPMS.CONTENT_URI_TASK, con, where, selectionArgs);
			
		}
		return updatedRow;
	}
	/**
	 * This function if used to update the single task by Task_Server_Id
	 * 
	 * @param context
	 * @param task
	 * @return Integer
	 */
	public int updateByTaskServerId(Context context, Task task){
		
		int updatedRow=0;
		if(task!= null){
			 // Every row whose task_serverId equals the Task's value is overwritten, so the count
			 // can be above one when several rows share that server id.
			 String where="task_serverId= ? ";
			 String[] selectionArgs={String.valueOf(task.getTaskServerId())};
			 ContentValues con=new ContentValues();
			 con.put("created_timestamp", task.getCreatedTimestamp());
			 con.put("due_timestamp", task.getDueTimestamp());
			 con.put("name", task.getNote());
			 con.put("patient_id", task.getPatientId());
			 con.put("status", task.getStatus());
			 con.put("task_category_id", task.getTaskCategoryId());
			 con.put("sync",task.getSync());
			 con.put("updated_time", task.getUpdatedTime());
			 con.put("userId", task.getUserId());
			 con.put("server_Id", task.getPatientServerId());
			 // task_serverId is written back with the same value it was matched on, so the matched
			 // rows keep it.
			 con.put("task_serverId", task.getTaskServerId());
			 
			 updatedRow=context.getContentResolver().update(ProviderPMS.CONTENT_URI_TASK, con, where, selectionArgs);
			
		}
		return updatedRow;
	}

	/**
	 * Update task table by adding logged in  userId
	 * 
	 * @param context
	 * @return int
	 */
	public int prepareData(Context context) {
		// The single argument fills the "?" with 0, so rows whose userId is 0 or NULL are changed
		// while rows already holding another user id keep it.
		String where="userId = ? OR userId ISNULL ";
		String[] selection={String.valueOf(0)};
		
		// The user id is read from shared preferences at call time, so the rows get whichever user
		// is signed in when this runs.
		AppSharedUserPreferences user=new AppSharedUserPreferences(context);
		ContentValues values=new ContentValues();
		values.put("userId", user.getUserId());
		// Only the userId column is set, so all other columns stay as they were; for example, rows
		// with userId 0, NULL and 5 give a count of 2, and the third row keeps 5.
		int rowCount=context.getContentResolver().update( ProviderPMS.CONTENT_URI_TASK,values, where, selection);
		
		// Logs the table Uri with the number of rows changed, which is also the value returned to
		// the caller.
		Log.d("prepare_data",ProviderPMS.CONTENT_URI_TASK+"row updated="+rowCount);
		return rowCount;
		
	}
	
	
}
