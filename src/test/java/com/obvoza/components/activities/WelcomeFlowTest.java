package com.obvoza.components.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.components.activities.registration.WelcomeScreenActivity;
import com.obvoza.resources.Ids;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import roboguice.RoboGuice;

/** First run: the launcher activity opens the welcome screen, which shows the stored code. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WelcomeFlowTest {

	@Test
	public void firstRunOpensWelcomeScreenWithStoredCode() {
		Application app = RuntimeEnvironment.getApplication();
		AppPrefs prefs = RoboGuice.getInjector(app).getInstance(AppPrefs.class);
		prefs.setRegistrationId("a1b2c3");

		TunnelingAgentActivity launcher = Robolectric.buildActivity(TunnelingAgentActivity.class).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(WelcomeScreenActivity.class.getName(), next.getComponent().getClassName());

		WelcomeScreenActivity welcome = Robolectric.buildActivity(WelcomeScreenActivity.class, next).setup().get();
		assertEquals("a1b2c3", ((EditText) welcome.findViewById(Ids.editPassword)).getText().toString());
		assertEquals("", ((EditText) welcome.findViewById(Ids.editServer)).getText().toString());
	}
}
