package com.obvoza.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.google.inject.Injector;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.common.util.CommonUtils;
import com.obvoza.common.util.PolicyUtils;
import com.obvoza.components.services.SMSService;
import com.obvoza.dao.DeviceDetectedAttributeModelDao;
import com.obvoza.dao.RetryMsgDao;
import com.obvoza.dao.SMSMessagesModelDao;
import com.obvoza.dao.URLThreatFactorsModelDao;
import com.obvoza.model.DeviceDetectedAttributeModel;
import com.obvoza.model.MalwareModel;
import com.obvoza.model.RetryMsg;
import com.obvoza.model.SMSMessagesModel;
import com.obvoza.model.URLThreatFactorsModel;
import com.obvoza.model.serializers.ActionParamsTypeSerializer;
import com.obvoza.model.serializers.RiskLevelTypeSerializer;
import com.obvoza.model.serializers.StringsListTypeSerializer;
import com.obvoza.model.serializers.ThreatActionsListTypeSerializer;
import com.obvoza.retry_msg.RetrySendMsgHandlerFactory;
import com.obvoza.retry_msg.RetrySendMsgManager;
import com.obvoza.retry_msg.impl.SMSPhishingRetrySendMsgHandler;
import com.obvoza.retry_msg.type.RetryMsgType;
import com.obvoza.settings.VPNSettingsProvider;
import com.obvoza.version.api.ClientApiMethodUtil;
import com.obvoza.version.api.GetURLThreatFactorsApiMethod;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import phone.Telephony;
import roboguice.RoboGuice;

/** A new text message with a link arrives in the phone's SMS store while SMSService watches it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmsPhishingFlowTest {

	@Before
	public void initDatabase() {
		ActiveAndroid.initialize(new Configuration.Builder(RuntimeEnvironment.getApplication())
				.addModelClasses(MalwareModel.class, RetryMsg.class, DeviceDetectedAttributeModel.class,
						SMSMessagesModel.class, URLThreatFactorsModel.class)
				.addTypeSerializers(RiskLevelTypeSerializer.class, ThreatActionsListTypeSerializer.class,
						ActionParamsTypeSerializer.class, StringsListTypeSerializer.class)
				.create());
	}

	@After
	public void closeDatabase() {
		ActiveAndroid.dispose();
	}

	/** Stands in for the server's URL reputation check: records what was asked. */
	static class UrlCheckServer extends ClientApiMethodUtil {
		final List<String> requests = new ArrayList<>();

		@Override
		public String getUrlThreatFactors(String json) {
			requests.add(json);
			return "{\"threatFactors\":[\"phishing\"]}";
		}
	}

	@Test
	public void newSmsWithLinkReachesThePhishingCheck() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Injector injector = RoboGuice.getInjector(app);
		injector.getInstance(AppPrefs.class).setSmsPhishingEnabled(true);
		Robolectric.buildService(SMSService.class).create().startCommand(0, 1);

		String link = "http://phish.example/login";
		Telephony.of(app).receiveSms("+15550100", "Your parcel is held, pay at " + link);
		shadowOf(Looper.getMainLooper()).idle();

		RetryMsgDao retryMsgDao = injector.getInstance(RetryMsgDao.class);
		List<RetryMsg> queued = new ArrayList<>(retryMsgDao.findNonServerFailureSupported());
		queued.addAll(retryMsgDao.findServerFailureSupported());
		RetryMsg batch = null;
		for (RetryMsg msg : queued) {
			if (RetryMsgType.SMS_LIST.name().equals(msg.retryType)) {
				batch = msg;
			}
		}
		assertNotNull(batch);

		UrlCheckServer server = new UrlCheckServer();
		SMSPhishingRetrySendMsgHandler handler = new SMSPhishingRetrySendMsgHandler(
				new GetURLThreatFactorsApiMethod(server),
				injector.getInstance(DeviceDetectedAttributeModelDao.class),
				injector.getInstance(URLThreatFactorsModelDao.class),
				injector.getInstance(VPNSettingsProvider.class),
				retryMsgDao,
				injector.getInstance(DeviceNetworkHelper.class),
				injector.getInstance(PolicyUtils.class),
				injector.getInstance(RetrySendMsgHandlerFactory.class),
				injector.getInstance(CommonUtils.class),
				injector.getInstance(RetrySendMsgManager.class),
				injector.getInstance(SMSObserverManager.class),
				injector.getInstance(AppPrefs.class),
				injector.getInstance(SMSMessagesModelDao.class));
		handler.handleMsg(batch);

		assertEquals(1, server.requests.size());
		assertEquals(URLEncoder.encode(link, "UTF-8"), new org.json.JSONObject(server.requests.get(0)).getString("url"));
	}
}
