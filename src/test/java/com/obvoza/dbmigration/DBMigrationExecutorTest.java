package com.obvoza.dbmigration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.obvoza.dao.DevicePropertyModelDao;
import com.obvoza.dao.TestDatabase;
import com.obvoza.model.DevicePropertyModel;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DBMigrationExecutorTest {

	@Before
	public void setUp() {
		TestDatabase.initialize(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		ActiveAndroid.dispose();
	}

	@Test
	public void migrateAddsMissingColumnToExistingTable() {
		// device_property as an older version created it, without threat_id
		ActiveAndroid.execSQL("DROP TABLE device_property");
		ActiveAndroid.execSQL("CREATE TABLE device_property (Id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, value TEXT,"
				+ " extra TEXT, last_sig_time INTEGER, event_timestamp INTEGER)");
		assertEquals(-1, columnIndex("device_property", "threat_id"));

		DBMigrationExecutor executor = new DBMigrationExecutor();
		executor.mDBHelper = new DBHelper();
		executor.migrate();

		assertNotEquals(-1, columnIndex("device_property", "threat_id"));
		DevicePropertyModelDao dao = new DevicePropertyModelDao();
		dao.saveAll(Collections.singletonList(new DevicePropertyModel("ROOTED", "true", null, "sha", 1L)));
		assertEquals("sha", dao.findByKey("ROOTED").threatId);
	}

	private static int columnIndex(String table, String column) {
		Cursor cursor = ActiveAndroid.getDatabase().rawQuery("SELECT * FROM " + table + " LIMIT 1", null);
		try {
			return cursor.getColumnIndex(column);
		} finally {
			cursor.close();
		}
	}
}
