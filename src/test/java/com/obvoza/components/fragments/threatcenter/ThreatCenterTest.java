package com.obvoza.components.fragments.threatcenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalsato.mobile_shared.enums.ThreatAction;
import com.dalsato.mobile_shared.model.PropertyInfo;
import com.obvoza.components.activities.MainActivity;
import com.obvoza.malware.MalwareDetection;
import com.obvoza.resources.StringRes;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

/** The threat center opened the way the app opens it: MainActivity with OPEN_THREAT_CENTER. */
@RunWith(RobolectricTestRunner.class)
public class ThreatCenterTest {

	@Test
	public void detectedThreatIsListedAndOpensItsDetails() {
		Application app = RuntimeEnvironment.getApplication();
		PropertyInfo threat = new PropertyInfo("threat-1",
				new ArrayList<>(Collections.singletonList(ThreatAction.SHOW_MALWARE_ALERT)),
				new ArrayList<ThreatAction>(), System.currentTimeMillis(), "", null);
		threat.setKey("HEARTBLEED");
		threat.setTitle("Heartbleed");
		threat.setRiskLevel("HI");
		threat.setActive(true);
		RoboGuice.getInjector(app).getInstance(MalwareDetection.class).addMalware(threat);

		Intent intent = new Intent(app, MainActivity.class).putExtra("OPEN_THREAT_CENTER", true);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		layOut(activity.getWindow().getDecorView());

		Fragment center = activity.getSupportFragmentManager().findFragmentByTag("ThreatCenterFragment");
		ThreatListFragment threatList = null;
		for (Fragment tab : center.getChildFragmentManager().getFragments()) {
			if (tab instanceof ThreatListFragment) {
				threatList = (ThreatListFragment) tab;
			}
		}
		RecyclerView list = threatList.mRecyclerView;
		layOut(list);

		assertEquals(1, list.getAdapter().getItemCount());
		ThreatRowViewHolder row = (ThreatRowViewHolder) list.findViewHolderForAdapterPosition(0);
		assertEquals(activity.getString(StringRes.device_anomalies), row.appName.getText().toString());
		assertEquals(activity.getString(StringRes.suspicious_behaviour_detected), row.packageName.getText().toString());

		row.actionButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Fragment details = activity.getSupportFragmentManager().findFragmentByTag(ThreatDetailsFragment.TAG);
		TextView title = (TextView) details.getView().findViewWithTag("tv_malware_app_name");
		assertEquals("Heartbleed", title.getText().toString());
	}

	private static void layOut(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 1080, 1920);
	}
}
