package com.obvoza.version.api;

import static org.junit.Assert.assertEquals;

import com.dalsato.mobile_shared.model.AppBasicInfo;
import com.dalsato.mobile_shared.model.CertDetails;
import com.dalsato.mobile_shared.version.DateGsonAdapter;
import com.dalsato.mobile_shared.version.api.AppListApi;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppListClientApiMethodTest {

	/** Stands in for the server: records what was posted and answers with a fixed reply. */
	static class ServerUtil extends ClientApiMethodUtil {
		String json;
		String method;

		@Override
		public String post(String json, String apiMethodClass) {
			this.json = json;
			this.method = apiMethodClass;
			return "{\"appsToUpload\":[\"id-2\"]}";
		}
	}

	@Test
	public void sendsInputAndReadsOutput() throws Exception {
		Date notBefore = new Date(1500000000000L);
		CertDetails cert = new CertDetails("ab12", "CN=Issuer", "CN=Subject", notBefore, new Date(1600000000000L), "01", 3);
		AppBasicInfo app = new AppBasicInfo("App", "1.0", "id-2", "com.example.app", new File("/data/app/base.apk"), null,
				1L, 2L, Collections.singletonList(cert), 0L, 10001);
		ServerUtil server = new ServerUtil();

		AppListApi.Output output = new AppListClientApiMethod(server).invoke(new AppListApi.Input("hash-1", Arrays.asList(app)), "2.60");

		assertEquals("com.dalsato.device_app.api.AppListServerApiMethod", server.method);
		AppListApi.Input received = new GsonBuilder().registerTypeAdapter(Date.class, new DateGsonAdapter()).create()
				.fromJson(server.json, AppListApi.Input.class);
		assertEquals("hash-1", received.getDeviceHash());
		assertEquals("com.example.app", received.getAppList().get(0).getPackageName());
		assertEquals(notBefore, received.getAppList().get(0).getFingerprints().get(0).getNotBefore());
		assertEquals(Arrays.asList("id-2"), output.getAppsToUpload());
	}
}
