package com.activeandroid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.activeandroid.serializer.TypeSerializer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stands in for the ActiveAndroid ORM, which no registry serves; own code written from the callers.
 * The database name and version come from the manifest's application meta-data AA_DB_NAME and
 * AA_DB_VERSION, else "Application.db" and 1.
 */
public class Configuration {

	public static final String META_DATA_DB_NAME = "AA_DB_NAME";
	public static final String META_DATA_DB_VERSION = "AA_DB_VERSION";
	public static final String DEFAULT_DB_NAME = "Application.db";

	private final Context mContext;
	private final String mDatabaseName;
	private final int mDatabaseVersion;
	private final List<Class<? extends Model>> mModelClasses;
	private final List<Class<? extends TypeSerializer>> mTypeSerializers;

	private Configuration(Context context, String databaseName, int databaseVersion,
			List<Class<? extends Model>> modelClasses, List<Class<? extends TypeSerializer>> typeSerializers) {
		mContext = context;
		mDatabaseName = databaseName;
		mDatabaseVersion = databaseVersion;
		mModelClasses = modelClasses;
		mTypeSerializers = typeSerializers;
	}

	public Context getContext() {
		return mContext;
	}

	public String getDatabaseName() {
		return mDatabaseName;
	}

	public int getDatabaseVersion() {
		return mDatabaseVersion;
	}

	public List<Class<? extends Model>> getModelClasses() {
		return mModelClasses;
	}

	public List<Class<? extends TypeSerializer>> getTypeSerializers() {
		return mTypeSerializers;
	}

	public static class Builder {
		private final Context mContext;
		private final List<Class<? extends Model>> mModelClasses = new ArrayList<Class<? extends Model>>();
		private final List<Class<? extends TypeSerializer>> mTypeSerializers = new ArrayList<Class<? extends TypeSerializer>>();

		public Builder(Context context) {
			mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}

		@SafeVarargs
		public final Builder addModelClasses(Class<? extends Model>... modelClasses) {
			mModelClasses.addAll(Arrays.asList(modelClasses));
			return this;
		}

		@SafeVarargs
		public final Builder addTypeSerializers(Class<? extends TypeSerializer>... typeSerializers) {
			mTypeSerializers.addAll(Arrays.asList(typeSerializers));
			return this;
		}

		public Configuration create() {
			String name = null;
			int version = 1;
			try {
				ApplicationInfo info = mContext.getPackageManager()
						.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
				Bundle metaData = info.metaData;
				if (metaData != null) {
					name = metaData.getString(META_DATA_DB_NAME);
					version = metaData.getInt(META_DATA_DB_VERSION, 1);
				}
			} catch (PackageManager.NameNotFoundException e) {
				// no meta-data: defaults below
			}
			if (name == null || name.length() == 0) {
				name = DEFAULT_DB_NAME;
			}
			return new Configuration(mContext, name, version, new ArrayList<Class<? extends Model>>(mModelClasses),
					new ArrayList<Class<? extends TypeSerializer>>(mTypeSerializers));
		}
	}
}
