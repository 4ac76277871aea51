/*
 * Stores and reads general task rows through ProviderPMS.CONTENT_URI_TASKGENERAL. Each row holds a
 * note, the task_category_id of its category and a favourite_bit. Single rows are addressed by the
 * _id from getId(), while deleteByCategorId and getTaskGeneralByCategory select every row that
 * shares a task_category_id. Methods that take an entity return null or 0 without a provider call
 * when given null.
 */
package com.melvania.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.melvania.contentprovider.ProviderPMS;
import com.melvania.entities.TaskGeneral;

import java.util.ArrayList;

public class TaskGeneralCntrl{

	private final static String TAG = TaskGeneralCntrl.class.getName();
	/**
	 * Returns the new row's Uri, or null for a null task. The _id is not sent, so insert does not
	 * use any id the entity may carry.
	 */
	public Uri insert(Context context, TaskGeneral task) {
		Uri result = null;
		if(task != null)
		{
			ContentValues con = new ContentValues();
			con.put("note", task.getNote());
			con.put("task_category_id", task.getTask_category_id());
			con.put("favourite_bit", task.getFavourite());
			
			result = context.getContentResolver().insert(ProviderPMS.CONTENT_URI_TASKGENERAL, con);
		}
		return result;
	}
	/**
	 * Removes the single row whose _id equals getId() and returns the provider's delete count, or
	 * 0 for a null task.
	 */
	public int delete(Context ctx, TaskGeneral taskgeneral) {
		int rowCount = 0;
		if(taskgeneral != null)
		{
			int tID = taskgeneral.getId();
			String where = "_id = ?";
			String[] selectionArg = {String.valueOf(tID)};
			rowCount = ctx.getContentResolver().delete(ProviderPMS.CONTENT_URI_TASKGENERAL, where, selectionArg);
		}
		return rowCount;
	}
	/**
	 * Removes every task in the given category and returns how many were deleted. Unlike the
	 * lookup by category, it has no range check, so any id, negative included, is sent to the
	 * provider.
	 */
	public int deleteByCategorId(Context ctx, int categoryId) {
		int rowCount = 0;
		int tID = categoryId;
		String where = "task_category_id = ?";
		String[] selectionArg = {String.valueOf(tID)};
		rowCount = ctx.getContentResolver().delete(ProviderPMS.CONTENT_URI_TASKGENERAL, where, selectionArg);
	
		return rowCount;
	}

	/**
	 * A negative ID returns null. Otherwise the first row with that _id is read into a
	 * TaskGeneral, and null comes back when none matches.
	 */
	public TaskGeneral getTaskGeneralById(Context context, int ID) {
		TaskGeneral task = null;
		if(ID >= 0)
		{
			String where = "_id = ? ";
			String[] selectionARG = {String.valueOf(ID)};
			Cursor cursor = context.getContentResolver().query(ProviderPMS.CONTENT_URI_TASKGENERAL, null, where, selectionARG, null);
			if(cursor.moveToNext())
			{
				task = new TaskGeneral();
				task.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				task.setNote(cursor.getString(cursor.getColumnIndex("note")));		
				task.setTask_category_id(cursor.getInt(cursor.getColumnIndex("task_category_id")));
				task.setFavourite(cursor.getInt(cursor.getColumnIndex("favourite_bit")));
			}

			if(cursor != null)
			{
				cursor.close();
			}
		}
		return task;
	}
	/**
	 * Example: iCategoryId 3 returns every task whose task_category_id is 3, in provider order. A
	 * negative id returns an empty list without a query.
	 */
	public ArrayList<TaskGeneral> getTaskGeneralByCategory(Context context, int iCategoryId) {
		ArrayList<TaskGeneral> rList = new ArrayList<TaskGeneral>();
		if(iCategoryId >= 0)
		{
			String where = "task_category_id = ? ";
			String[] selectionARG = {String.valueOf(iCategoryId)};
			Cursor cursor = context.getContentResolver().query(ProviderPMS.CONTENT_URI_TASKGENERAL, null, where, selectionARG, null);
			while(cursor.moveToNext())
			{			
				TaskGeneral task = new TaskGeneral();
				task.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				task.setNote(cursor.getString(cursor.getColumnIndex("note")));		
				task.setTask_category_id(cursor.getInt(cursor.getColumnIndex("task_category_id")));
				task.setFavourite(cursor.getInt(cursor.getColumnIndex("favourite_bit")));	
				rList.add(task);
			}
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return rList;
	}

	/**
	 * Returns every task across all categories, with no filter and no sort order.
	 */
	public ArrayList<TaskGeneral> getTask(Context context) {
		ArrayList<TaskGeneral> rList = new ArrayList<TaskGeneral>();
		Cursor cursor = context.getContentResolver().query(ProviderPMS.CONTENT_URI_TASKGENERAL, null , null, null, null);
		while(cursor.moveToNext())
		{
			TaskGeneral task = new TaskGeneral();
			task.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			task.setNote(cursor.getString(cursor.getColumnIndex("note")));		
			task.setTask_category_id(cursor.getInt(cursor.getColumnIndex("task_category_id")));
			task.setFavourite(cursor.getInt(cursor.getColumnIndex("favourite_bit")));	
			rList.add(task);
		}
		if(cursor != null)
		{
			cursor.close();
		}
		return rList;
	}
	/**
	 * Writes note, favourite_bit and task_category_id on the row whose _id equals getId().
	 * Changing task_category_id therefore moves the task into another category's
	 * getTaskGeneralByCategory result. Returns the number of rows updated, or 0 for null.
	 */
	public int update(Context ctx, TaskGeneral taskGeneral) {
		int updatedRow = 0;
		if(taskGeneral != null)
		{
			String where = "_id= ? ";
			String[] selectionArgs = {String.valueOf(taskGeneral.getId())};
			ContentValues con = new ContentValues();
			con.put("note", taskGeneral.getNote());
			con.put("favourite_bit",taskGeneral.getFavourite());
			con.put("task_category_id", taskGeneral.getTask_category_id());
			updatedRow = ctx.getContentResolver().update(ProviderPMS.CONTENT_URI_TASKGENERAL, con, where, selectionArgs);
		}
		return updatedRow;
	}

}
