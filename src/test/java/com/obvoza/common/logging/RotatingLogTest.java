package com.obvoza.common.logging;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.alvanex.android.log.LoggerManager;
import com.obvoza.common.logging.rotating.RotatingLogsManager;
import com.obvoza.common.prefs.AppPrefs;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RotatingLogTest {

	@Test
	public void loggedLineReachesRotatingLogFile() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppPrefs prefs = new AppPrefs(app, app.getSharedPreferences("base", Context.MODE_PRIVATE));
		RotatingLogsManager logsManager = new RotatingLogsManager(app, prefs);
		new RotatingLogSetup(logsManager);
		try {
			LogServices.warning("scan finished with 2 threats", new IllegalStateException("boom"));

			String log = FileUtils.readFileToString(logsManager.getCurrentLogFile(), "UTF-8");
			assertTrue(log, log.contains("W/Obvoza"));
			assertTrue(log, log.contains("scan finished with 2 threats"));
			assertTrue(log, log.contains("IllegalStateException: boom"));
		} finally {
			LoggerManager.removeLogger(logsManager);
		}
	}
}
