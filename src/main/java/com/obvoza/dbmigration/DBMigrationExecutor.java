package com.obvoza.dbmigration;

import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.Cache;
import com.crashlytics.android.Crashlytics;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obvoza.common.logging.LogServices;

import java.util.ArrayList;

@Singleton
public class DBMigrationExecutor 
{
	@Inject
	DBHelper mDBHelper;
	
	public void migrate()
	{
		LogServices.info("Starting DB migrations");
		SQLiteDatabase db = null;
		try
		{
			ArrayList<ColumnMigration> columnMigrations = new ArrayList<ColumnMigration>();			
			columnMigrations.add(new ColumnMigration("threat_id", "alter table device_property add column threat_id text;","device_property"));			
			columnMigrations.add(new ColumnMigration("last_sig_time", "alter table device_property add column last_sig_time integer;","device_property"));			
			columnMigrations.add(new ColumnMigration("server_failure_support", "alter table retry_msg add column server_failure_support boolean default 0;","retry_msg"));			
			columnMigrations.add(new ColumnMigration("extra", "alter table device_property add column extra text;","device_property"));	
			columnMigrations.add(new ColumnMigration("priority", "alter table retry_msg add column priority integer default 0;","retry_msg"));			
			columnMigrations.add(new ColumnMigration("package_name", "alter table basic_threats add column package_name text;","basic_threats"));			
			columnMigrations.add(new ColumnMigration("app_name", "alter table basic_threats add column app_name text;","basic_threats"));			
			columnMigrations.add(new ColumnMigration("key", "alter table basic_threats add column key text;","basic_threats"));			
			columnMigrations.add(new ColumnMigration("value", "alter table basic_threats add column value text;","basic_threats"));			
			columnMigrations.add(new ColumnMigration("title", "alter table basic_threats add column title text;","basic_threats"));			
			columnMigrations.add(new ColumnMigration("event_timestamp", "alter table device_property add column event_timestamp integer default 0;","device_property"));			
			columnMigrations.add(new ColumnMigration("detectedByFastAnalysis", "alter table basic_threats add column detectedByFastAnalysis bool;","basic_threats"));			
			columnMigrations.add(new ColumnMigration("title", "alter table threat_factors_description add column title text;","threat_factors_description"));			
			columnMigrations.add(new ColumnMigration("valid_until", "alter table app_threat_factors add column valid_until integer default 0;","app_threat_factors"));			
			columnMigrations.add(new ColumnMigration("state", "alter table app_threat_factors add column state text;","app_threat_factors"));			
			columnMigrations.add(new ColumnMigration("extra", "alter table malware_list add column extra text;","malware_list"));			
			db = Cache.openDatabase();			
			mDBHelper.createColumnsIfNeeded(columnMigrations,db);
		
			LogServices.info("Finished DB migrations");
		}
		catch (Exception ex)
		{	
			LogServices.error("Failed to migrate DB", ex);
			Crashlytics.logException(ex);
		}
		finally 
		{
			try
			{
				if (db != null)
				{
					db.close();				
				}
			}
			catch (Exception ex)
			{
				LogServices.error("Failed to close DB");
			}
		}
	}
}
