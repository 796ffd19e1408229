package com.obvoza.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.obvoza.RegisteredDeviceCase;
import com.obvoza.components.services.policy.DescriptionDownloadService;
import com.obvoza.components.services.policy.ODDDownloadService;
import com.obvoza.components.services.policy.PolicyDownloadService;
import com.obvoza.components.services.retry_msg.RetrySendHttpMsgService;
import com.obvoza.dao.PolicyApplicationModelDao;
import com.obvoza.dao.RetryMsgDao;
import com.obvoza.dao.ThreatFactorDescriptionModelDao;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The daily policy and descriptions runs fetch both from S3 into their tables; with on-device
 * detection switched on by the flag service, the ODD run fetches the yara rules.
 */
@RunWith(RobolectricTestRunner.class)
public class PolicyDownloadJobTest extends RegisteredDeviceCase {
	@Before
	public void setUp() {
		configure();
		// activation queues its own downloads; start from an empty queue
		injector.getInstance(RetryMsgDao.class).deleteAll();
	}

	@Test
	public void policyAndDescriptionsAreDownloadedFromS3() {
		run(PolicyDownloadService.class, PolicyDownloadService.createIntent(app, "run_daily"));
		run(DescriptionDownloadService.class, DescriptionDownloadService.createIntent(app, "run_daily"));
		run(ODDDownloadService.class, ODDDownloadService.createIntent(app, "run_daily"));
		assertEquals(3, injector.getInstance(RetryMsgDao.class).findNonServerFailureSupported().size());
		run(RetrySendHttpMsgService.class, new Intent());

		assertNotNull(injector.getInstance(PolicyApplicationModelDao.class).findByPackageOrSha("com.example.badapp", null));
		assertEquals("The app is known to harm devices.",
				injector.getInstance(ThreatFactorDescriptionModelDao.class).getByName("Malware").description);
		assertEquals(0, injector.getInstance(RetryMsgDao.class).findNonServerFailureSupported().size());
		assertTrue(new File(app.getFilesDir(), "manifest.yara").isFile());
		assertTrue(new File(app.getFilesDir(), "dex.yara").isFile());
	}

	private void run(Class<? extends android.app.IntentService> service, Intent intent) {
		Robolectric.buildIntentService(service, intent).create().handleIntent();
	}
}
