/*
 * Stores and reads task general categories, each a row with an _id and a name, through
 * ProviderPMS.CONTENT_URI_TASKGENERALCATEGORY. Insert sends only the name, while delete, update
 * and the single lookup all match on the _id taken from the entity's getId(). Methods that take an
 * entity return 0 or null without a provider call when that entity is null.
 */
package com.melvania.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.melvania.contentprovider.ProviderPMS;
import com.melvania.entities.TaskGeneralCategory;

import java.util.ArrayList;

public class TaskGeneralCategoryCntrl
{
	private final String TAG = TaskGeneralCategoryCntrl.class.getName();

	public Uri insert(Context context, TaskGeneralCategory taskCategory)
	{
		Uri result = null;
		if(taskCategory !=null)
		{
			ContentValues con = new ContentValues();
			con.put("name", taskCategory.getName());
			result = context.getContentResolver().insert(ProviderPMS.CONTENT_URI_TASKGENERALCATEGORY, con);
		}
		return result;
	}
	public int delete(Context context, TaskGeneralCategory taskCategory)
	{
		int rowCount = 0;
		if(taskCategory != null)
		{
			int tID = taskCategory.getId();
			String where = "_id=?";
			String[] selectionArg = {String.valueOf(tID)};
			rowCount = context.getContentResolver().delete(ProviderPMS.CONTENT_URI_TASKGENERALCATEGORY, where, selectionArg);
		}
		return rowCount;
	}

	/**
	 * A negative ID returns null without a query, but zero is still looked up. Only the first
	 * matching row is read, and null comes back when none matches.
	 */
	public TaskGeneralCategory getTaskCategory(Context context, int ID)
	{
		TaskGeneralCategory task = null;
		if(ID >= 0)
		{
			String where = "_id = ? ";
			String[] selectionARG = {String.valueOf(ID)};
			Cursor cursor = context.getContentResolver().query(ProviderPMS.CONTENT_URI_TASKGENERALCATEGORY, null, where, selectionARG, null);
			if(cursor.moveToNext())
			{
				task = new TaskGeneralCategory();
				task.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				task.setName(cursor.getString(cursor.getColumnIndex("name")));		
			}
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return task;
	}
	/**
	 * Overload of the id lookup that returns every category in provider order, or an empty list
	 * when the table is empty.
	 */
	public ArrayList<TaskGeneralCategory> getTaskCategory(Context context)
	{
		ArrayList<TaskGeneralCategory> rList = new ArrayList<TaskGeneralCategory>();
		Cursor cursor = context.getContentResolver().query(ProviderPMS.CONTENT_URI_TASKGENERALCATEGORY, null , null, null, null);
		while(cursor.moveToNext())
		{
			TaskGeneralCategory task = new TaskGeneralCategory();
			task.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			task.setName(cursor.getString(cursor.getColumnIndex("name")));		
			rList.add(task);
		}
		if(cursor != null)
		{
			cursor.close();
		}
		return rList;
	}
	/**
	 * Writes only name, while _id selects the row and is never changed. Returns the number of rows
	 * updated, or 0 for a null category.
	 */
	public int update(Context context, TaskGeneralCategory taskCategory)
	{
		int updatedRow = 0;
		if(taskCategory != null)
		{
			String where = "_id= ? ";
			String[] selectionArgs = {String.valueOf(taskCategory.getId())};
			ContentValues con = new ContentValues();
			con.put("name", taskCategory.getName());
			updatedRow = context.getContentResolver().update(ProviderPMS.CONTENT_URI_TASKGENERALCATEGORY, con, where, selectionArgs);
		}
		return updatedRow;
	}

}
