/*
 * Pulls the list of threats the server has detected for this device, using the hashed device id
 * and the stored server version. Each threat name is mapped to an attribute item through the
 * properties, and each item that has a matching policy becomes a threat model. The collected list
 * goes to the THREAT_LIST handler from the factory. Any exception, including a failed cast of that
 * handler, makes the attributes manager schedule another pull.
 */
package com.obvoza.retry_msg.impl;

import com.google.inject.Inject;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.common.util.PolicyUtils;
import com.obvoza.common.util.PropertiesUtils;
import com.obvoza.model.RetryMsg;
import com.obvoza.model.policy.AttributeItem;
import com.obvoza.policy.AttributesManager;
import com.obvoza.retry_msg.RetrySendMsgHandlerFactory;
import com.obvoza.retry_msg.RetryMsgHandler;
import com.obvoza.retry_msg.type.RetryMsgType;
import com.obvoza.version.api.GetServerDetectedAttributesApiMethod;
import com.dalsato.mobile_shared.model.BasicThreatModel;
import com.dalsato.mobile_shared.version.api.GetServerDetectedAttributesApi;

import java.util.ArrayList;
import java.util.List;

public class ServerAttributesRetrySendMsgHandler implements RetryMsgHandler {
	DeviceNetworkHelper mUtils;
	AppPrefs mPersistanceManager;
	PropertiesUtils mPropertiesUtils;
	PolicyUtils mPolicyUtils;
	RetrySendMsgHandlerFactory mRetryFactory;
	GetServerDetectedAttributesApiMethod mGetServerDetectedAttributesApiMethod;
	AttributesManager mAttributesManager;

	/**
	 * Every dependency is injected here and kept as is, and no other state is held.
	 */
	@Inject
	public ServerAttributesRetrySendMsgHandler(
			DeviceNetworkHelper utils,
			AppPrefs persistanceManager,
			PropertiesUtils propertyUtils,
			PolicyUtils policyUtils,
			RetrySendMsgHandlerFactory retryFactory,
			GetServerDetectedAttributesApiMethod getServerDetectedAttributesApi,
			AttributesManager attrManager) {
		mUtils = utils;
		mPersistanceManager = persistanceManager;
		mPropertiesUtils = propertyUtils;
		mPolicyUtils = policyUtils;
		mRetryFactory = retryFactory;
		mGetServerDetectedAttributesApiMethod = getServerDetectedAttributesApi;
		mAttributesManager = attrManager;
	}

	@Override
	public boolean handleMsg(RetryMsg msg) {
		LogServices.info("checking server attributes...");

		try {
			String hashedDeviceId = mUtils.getSettingsHashedDeviceId();

			GetServerDetectedAttributesApi.Input input = new GetServerDetectedAttributesApi.Input(
					hashedDeviceId);

			String serverVersion = mPersistanceManager.getServerVersion();

			GetServerDetectedAttributesApi.Output serverDetectedAttr = mGetServerDetectedAttributesApiMethod
					.invoke(input, serverVersion);

			List<String> threatsList = serverDetectedAttr.getThreatsList();
			ArrayList<BasicThreatModel> serverAttributes = new ArrayList<BasicThreatModel>();
			BasicThreatModel threat;
			AttributeItem attributeItem;
			String matchedValue;

                        // A null threats list throws here and lands in the catch, which schedules
                        // a retry; an empty list still reaches the threat-list handler, with no
                        // threats.
                        for (String attr : threatsList) {
                            attributeItem = mPropertiesUtils
					.checkAttributesThreatFactor(attr);
                            if (null != attributeItem) {
                                // A threat reported by the server always counts as matched, so the
                                // policy check gets the value "true".
                                matchedValue = "true";
                                threat = mPolicyUtils.checkAttributeThreat(attributeItem,
						matchedValue, true);
                                // A null threat means no policy covers the attribute, so it is
                                // logged and left out of the results.
                                if (null != threat) {
                                    serverAttributes.add(threat);
                                } else {
                                    LogServices
						.warning("Can't find policy for server attribute: "
						+ attr);
                                }
                            } else {
                                // A name without an attribute item is skipped and only logged at
                                // verbose level.
                                LogServices.verbose("No attributes for " + attr);
                            }

                        }

                        ((ThreatListRetrySendMsgHandler) mRetryFactory
				.createRetryHandler(RetryMsgType.THREAT_LIST))
                                .onPropertiesResults(serverAttributes, true);
                    } catch (Exception e) {
                        // If we had any exception, schedule pull attempt of Server Attributes in the future
                        mAttributesManager.scheduleAttributesRetry();
                        LogServices.warning("Error calling server detected attributes");
                    }

                    // True in every case, failures included, so a failure is left to the retry
                    // scheduled in the catch.
                    return true;
            }
}
