package com.obvoza.components.fragments.threatcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dalsato.mobile_shared.enums.ThreatAction;
import com.dalsato.mobile_shared.model.MalwareInfo;
import com.google.gson.JsonParser;
import com.obvoza.RegisteredDeviceCase;
import com.obvoza.common.util.CommonUtils;
import com.obvoza.common.util.PolicyUtils;
import com.obvoza.common.util.PropertiesUtils;
import com.obvoza.components.activities.MainActivity;
import com.obvoza.malware.MalwareDetection;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * In the threat center the user ignores a threat; the server is asked to approve it and the
 * threat moves from the current threats to the ignored ones. A device setting threat gets its own
 * row and opens the settings that mend it.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreatRemediationJobTest extends RegisteredDeviceCase {
	@Before
	public void setUp() {
		prefs.setFirstRun(false);
	}

	@Test
	public void ignoredThreatIsApprovedByServerAndMovesToIgnoredTab() throws Exception {
		MalwareInfo threat = new MalwareInfo("threat-7",
				new ArrayList<>(Arrays.asList(ThreatAction.SHOW_MALWARE_ALERT, ThreatAction.USER_APPROVE)),
				new ArrayList<ThreatAction>(), System.currentTimeMillis(), "", null);
		threat.setPackageName(app.getPackageName());
		threat.setRiskLevel("HI");
		injector.getInstance(MalwareDetection.class).addMalware(threat);

		MainActivity activity = openThreatCenter();
		BaseThreatListFragment current = tab(activity, ThreatListFragment.class);
		BaseThreatListFragment ignored = tab(activity, IgnoredThreatsFragment.class);
		layOut(current.mRecyclerView);
		assertEquals(1, current.mAdapter.getItemCount());

		ThreatRowViewHolder row = (ThreatRowViewHolder) current.mRecyclerView.findViewHolderForAdapterPosition(0);
		assertEquals(View.VISIBLE, row.ignoreButton.getVisibility());
		row.ignoreButton.performClick();

		// The approval runs as a background task and reports back on the main thread.
		for (int i = 0; i < 100 && ignored.mAdapter.getItemCount() == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertEquals(0, current.mAdapter.getItemCount());
		assertEquals(1, ignored.mAdapter.getItemCount());
		File[] asked = new File(server.getReceivedDir(), "ApproveAppServerApiMethod").listFiles();
		assertEquals(1, asked.length);
		assertTrue(new String(Files.readAllBytes(asked[0].toPath())).contains("threat-7"));
	}

	@Test
	public void deviceSettingThreatGetsItsOwnRowAndOpensSecuritySettings() throws Exception {
		PolicyUtils policy = injector.getInstance(PolicyUtils.class);
		policy.parseData(JsonParser.parseString(new String(Files.readAllBytes(
				new File("stubs/server/s3/data/policy/policy.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject());
		// The device reports no screen lock: its attribute is found by the sha of key and value.
		String sha = injector.getInstance(CommonUtils.class).sha256("NoScreenLockProtection" + "true");
		injector.getInstance(MalwareDetection.class).addMalware(
				policy.checkAttributeThreat(injector.getInstance(PropertiesUtils.class).checkAttributesSha(sha), "true"));

		MainActivity activity = openThreatCenter();
		BaseThreatListFragment current = tab(activity, ThreatListFragment.class);
		layOut(current.mRecyclerView);
		ThreatRowViewHolder row = (ThreatRowViewHolder) current.mRecyclerView.findViewHolderForAdapterPosition(0);
		assertEquals("No screen lock", row.appName.getText().toString());
		assertEquals("Open settings", row.actionButton.getText().toString());
		row.actionButton.performClick();
		assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	private MainActivity openThreatCenter() {
		Intent intent = new Intent(app, MainActivity.class).putExtra("OPEN_THREAT_CENTER", true);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		layOut(activity.getWindow().getDecorView());
		return activity;
	}

	private static BaseThreatListFragment tab(MainActivity activity, Class<? extends BaseThreatListFragment> type) {
		Fragment center = activity.getSupportFragmentManager().findFragmentByTag("ThreatCenterFragment");
		for (Fragment tab : center.getChildFragmentManager().getFragments()) {
			if (type.isInstance(tab)) {
				return (BaseThreatListFragment) tab;
			}
		}
		throw new AssertionError("no tab " + type.getSimpleName());
	}

	private static void layOut(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 1080, 1920);
	}
}
