/*
 * Sends AppListApi.Input through invoke as JSON, posts it to the AppListServerApiMethod name
 * through the two-argument post, which turns on both enableCache and checkServerOnly, and parses
 * AppListApi.Output.
 */
package com.obvoza.version.api;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.dalsato.mobile_shared.version.api.AppListApi;

import java.io.UnsupportedEncodingException;

@Singleton
public class AppListClientApiMethod extends
		ApiMethodBase<AppListApi.Input, AppListApi.Output> {

	private ClientApiMethodUtil util;

	@Inject
	public AppListClientApiMethod(ClientApiMethodUtil aUtil) {
		super(AppListApi.Output.class);
		util = aUtil;
	}

	@Override
	public String sendRequest(String in) throws UnsupportedEncodingException {
		return util.post(in, "com.dalsato.device_app.api.AppListServerApiMethod");
	}
}
