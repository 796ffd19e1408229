package com.obvoza.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.dalsato.mobile_shared.enums.ThreatAction;
import com.obvoza.model.MalwareModel;
import com.obvoza.model.PolicyActionParamModel;
import com.obvoza.model.PolicyMitigationModel;
import com.obvoza.model.RetryMsg;
import com.obvoza.model.policy.PolicyActionParam;
import com.obvoza.model.policy.PolicyMitigationItem;
import com.obvoza.policy.enums.RiskLevel;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DaoPersistenceTest {

	@Before
	public void setUp() {
		TestDatabase.initialize(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		ActiveAndroid.dispose();
	}

	@Test
	public void retryMessageIsSavedQueriedUpdatedAndDeleted() {
		RetryMsgDao dao = new RetryMsgDao();
		long ttl = System.currentTimeMillis() + 60000;
		dao.save(new RetryMsg("http://localhost/a", "GENERAL", "Post", "{}", "", 1, ttl, 0));
		dao.save(new RetryMsg("http://localhost/b", "GENERAL", "Post", "{}", "", 1, ttl, 5));
		dao.save(new RetryMsg("", "THREAT_LIST", "", "{}", "", 1, ttl, true));

		List<RetryMsg> firstPass = dao.findNonServerFailureSupported();
		assertEquals(2, firstPass.size());
		assertEquals("http://localhost/b", firstPass.get(0).targetUrl);
		assertEquals(1, dao.findServerFailureSupported().size());
		assertTrue(dao.hasHighPriority());

		RetryMsg high = firstPass.get(0);
		high.priority = 0;
		dao.save(high);
		assertFalse(dao.hasHighPriority());
		assertEquals(3, dao.getCount());

		dao.delete(high);
		dao.deleteByTarget("http://localhost/a");
		assertEquals(1, dao.getCount());
		assertTrue(dao.findNonServerFailureSupported().isEmpty());
	}

	@Test
	public void typeSerializersRoundTripTheirColumns() {
		Map<String, String> params = new HashMap<>();
		params.put("timeout", "30");
		new PolicyActionParamModelDao().syncParams(Collections.singletonList(new PolicyActionParam("USER_APPROVE", params)));
		PolicyActionParamModel storedParams = new PolicyActionParamModelDao().findByAction("USER_APPROVE");
		assertEquals(params, storedParams.actionParams);

		PolicyMitigationModelDao mitigationDao = new PolicyMitigationModelDao();
		mitigationDao.syncItems(Collections.singletonList(new PolicyMitigationItem("black_list", RiskLevel.HI,
				Arrays.asList(ThreatAction.USER_APPROVE), Arrays.asList(ThreatAction.USER_APPROVE))));
		PolicyMitigationModel mitigation = mitigationDao.findByNames(new String[] {"black_list", "other"}).get(0);
		assertEquals(RiskLevel.HI, mitigation.riskLevel);

		MalwareModel malware = new MalwareModel();
		malware.threatId = "t1";
		malware.threatFactors = Arrays.asList("ROOTED", "SMS_PHISHING");
		MalwareDao malwareDao = new MalwareDao();
		assertTrue(malwareDao.insertIfAbsent(malware));
		assertEquals(Arrays.asList("ROOTED", "SMS_PHISHING"), malwareDao.findByThreatId("t1").threatFactors);
		assertNull(malwareDao.findByThreatId("t2"));
	}
}
