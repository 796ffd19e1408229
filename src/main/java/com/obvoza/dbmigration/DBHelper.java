package com.obvoza.dbmigration;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.google.inject.Singleton;
import com.obvoza.common.logging.LogServices;

import java.util.ArrayList;

import org.apache.commons.collections.CollectionUtils;

@Singleton
public class DBHelper {
	protected void createColumnIfNeeded(ColumnMigration columnMigration, SQLiteDatabase db)
	{
		if (columnMigration != null)
		{
			try
			{
				final String columnName = columnMigration.getColumnName();
				LogServices.info(String.format("Starting createColumnsIfNeeded for column %s", columnName));
				boolean columnExists = columnExists(db, columnMigration.getTableName(), columnName);
				
				if (!columnExists)
				{
					LogServices.info(String.format("Column %s is not found. running query", columnName));
					ActiveAndroid.execSQL(columnMigration.getSql());
				}
			}
			catch (Exception ex)
			{
				LogServices.error("failed to create column", ex);
			}
		}
	}
	public void createColumnsIfNeeded(ArrayList<ColumnMigration> ColumnMigrations, SQLiteDatabase db) 
	{
		if (CollectionUtils.isNotEmpty(ColumnMigrations) )
		{
			for (ColumnMigration ColumnMigration : ColumnMigrations) {
				createColumnIfNeeded(ColumnMigration, db);
			}		
		
		}
	}

	
	private  boolean columnExists(SQLiteDatabase db , String tableName, String columnName)
	{
		Cursor res = null;
		try
		{
			String query = "Select * from " + tableName + " limit 1";
			res = db.rawQuery( query, null );
			return (res.getColumnIndex(columnName) != -1);
		}
		catch (Exception ex)
		{
			LogServices.warning("failed to check if column exists", ex);
		}
		finally 
		{
			try
			{
				if (res != null)
				{
					res.close();				
				}
			}
			catch (Exception ex)
			{
				LogServices.warning("failed to close cursor", ex);
			}
		}
		
		return true;
	}
	
}
