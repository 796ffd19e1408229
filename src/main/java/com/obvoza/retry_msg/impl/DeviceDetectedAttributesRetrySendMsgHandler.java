/*
 * Processes device-detected-attribute retry messages by request type. "clear_all_data" reports
 * each non-removed attribute that has threat factors as REMOVED, deletes stored attributes and URL
 * threat factors, and passes an empty threat list on. A message without payload runs policy over
 * inserted attributes and passes the resulting threats to the threat-list handler. Other messages
 * go to handleAttributesData, an empty protected hook. Reports are stored as new GENERAL retry
 * messages and sent at once.
 */
package com.obvoza.retry_msg.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.inject.Inject;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.HttpMethod;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.util.CommonUtils;
import com.obvoza.common.util.PolicyUtils;
import com.obvoza.dao.DeviceDetectedAttributeModelDao;
import com.obvoza.dao.RetryMsgDao;
import com.obvoza.dao.URLThreatFactorsModelDao;
import com.obvoza.exceptions.ServerDownException;
import com.obvoza.exceptions.ServerNoResponseException;
import com.obvoza.model.DeviceDetectedAttributeModel;
import com.obvoza.model.RetryMsg;
import com.obvoza.retry_msg.RetrySendMsgHandlerFactory;
import com.obvoza.retry_msg.RetrySendMsgManager;
import com.obvoza.retry_msg.RetryMsgHandler;
import com.obvoza.retry_msg.type.RetryMsgType;
import com.obvoza.settings.VPNSettingsProvider;
import com.dalsato.mobile_shared.enums.ResourceChange;
import com.dalsato.mobile_shared.enums.SmsAttackType;
import com.dalsato.mobile_shared.model.BasicThreatModel;
import com.dalsato.mobile_shared.model.DeviceDetectedAttribute;
import com.dalsato.mobile_shared.version.DateGsonAdapter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONException;

public class DeviceDetectedAttributesRetrySendMsgHandler implements RetryMsgHandler {

    private static final String TAG = DeviceDetectedAttributesRetrySendMsgHandler.class.getSimpleName();
    protected final DeviceDetectedAttributeModelDao mDeviceDetectedAttributeModelDao;
    protected final VPNSettingsProvider mSettingProvider;
    protected final RetryMsgDao mRetryMsgDao;
    protected final DeviceNetworkHelper mUtils;
    private final PolicyUtils mPolicyUtils;
    private final RetrySendMsgHandlerFactory mRetrySendMsgHandlerFactory;
    protected final CommonUtils mCommonUtils;
    protected final RetrySendMsgManager mRetrySendMsgManager;
    protected final URLThreatFactorsModelDao mUrlThreatFactorsModelDao;

    /**
     * Built with a Date adapter in the static block and protected for subclasses. reportAttributes
     * uses its own new Gson() instead.
     */
    protected static Gson sGson = null;

    static {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Date.class, new DateGsonAdapter());
        sGson = gsonBuilder.create();
    }

    @Inject
    public DeviceDetectedAttributesRetrySendMsgHandler (
            URLThreatFactorsModelDao urlThreatFactorsModelDao,
            DeviceDetectedAttributeModelDao deviceDetectedAttributeModelDao,
            VPNSettingsProvider vpnSettingsProvider,
            RetryMsgDao retryMsgDao,
            DeviceNetworkHelper utils,
            PolicyUtils policyUtils,
            RetrySendMsgHandlerFactory retrySendMsgHandlerFactory,
            CommonUtils commonUtils,
            RetrySendMsgManager retrySendMsgManager)
    {
        mDeviceDetectedAttributeModelDao = deviceDetectedAttributeModelDao;
        mSettingProvider = vpnSettingsProvider;
        mRetryMsgDao = retryMsgDao;
        mUtils = utils;
        mPolicyUtils = policyUtils;
        mRetrySendMsgHandlerFactory = retrySendMsgHandlerFactory;
        mCommonUtils = commonUtils;
        mRetrySendMsgManager = retrySendMsgManager;
        mUrlThreatFactorsModelDao = urlThreatFactorsModelDao;
    }

    @Override
    public boolean handleMsg(RetryMsg msg) throws ServerDownException, ServerNoResponseException {
        boolean result = true;

        try {
            processAttributes(msg);
        } catch (ServerDownException | ServerNoResponseException sde) {
            LogServices.warning("Server is down. stop sending messages to server.  We will try later", sde);
            // throw an exception so we can take care of if when calling the method
            throw sde;
        }
        // we will print any errors
        catch (Exception e) {
            LogServices.error("Got the following error when retry sending properties list message to server", e);
            result = false;
        }

        return result;
    }

    private void processAttributes(RetryMsg msg) throws UnsupportedEncodingException, JSONException {
        LogServices.verbose("processAttributes");

        // A null message is only logged, and handleMsg then returns true.
        if (msg == null) {
            LogServices.error("Got null retry message. exiting");
        }
        else if ("clear_all_data".equals(msg.requestType)) {
            clearAttributes();
        } else if ("clear_sms_data".equals(msg.requestType)) {
            handleAttributesData(msg);
        } else if (msg.payload == null) {
            LogServices.info("Got empty retry message. calling runPolicyOnAttributes");
            runPolicyOnAttributes();
        }
        else {
            handleAttributesData(msg);
        }
    }

    /**
     * In this class both "clear_sms_data" and messages with a payload end here and change nothing.
     */
    protected void handleAttributesData(RetryMsg msg) throws UnsupportedEncodingException, JSONException {
        // nothing here
    }

    protected void reportAttributes(List<DeviceDetectedAttribute> deviceDetectedAttributes) {
        // queue the report in the retry mechanism and trigger sending
        if (CollectionUtils.isNotEmpty(deviceDetectedAttributes)) {
            String payload = new Gson().toJson(deviceDetectedAttributes);
            // The URL comes from settings with the hashed device ID, and the message is a POST
            // with a JSON header. The last argument is now in UTC plus three days; in UTC there
            // are no DST shifts, so this is 3 × 86,400,000 = 259,200,000 ms ahead.
            RetryMsg retryMsg = new RetryMsg(mSettingProvider.getSettings().getDeviceDetectedAttributesUrl(mUtils
                    .getSettingsHashedDeviceId()), RetryMsgType.GENERAL.name(), HttpMethod.Post.name(), payload,
                    "Content-Type:application/json", 1, new DateTime(DateTimeZone.UTC).plusDays(3).getMillis());
            // Saved before retryNow, so the send already finds the new message in the store.
            mRetryMsgDao.save(retryMsg);
            // TAG marks this handler as the source of the immediate retry.
            mRetrySendMsgManager.retryNow(TAG);
        }
    }

    /**
     * Run policy on attributes
     */
    protected void runPolicyOnAttributes() {
        // Results go to the THREAT_LIST handler after the loop even when the list is empty. The
        // cast assumes the factory returns a ThreatListRetrySendMsgHandler.
        ArrayList<BasicThreatModel> threatModelList = new ArrayList<BasicThreatModel>();

        List<DeviceDetectedAttributeModel> deviceDetectedAttributes = mDeviceDetectedAttributeModelDao
            .findByState(ResourceChange.INSERTED.name());

        if (CollectionUtils.isNotEmpty(deviceDetectedAttributes)) {
            for (DeviceDetectedAttributeModel attribute : deviceDetectedAttributes) {
                // Attributes without threat factors are skipped, and so are those for which the
                // policy check returns null.
                if (CollectionUtils.isNotEmpty(attribute.mThreatFactors)) {
                    BasicThreatModel basicThreat = mPolicyUtils.checkThreatFactorsForDeviceDetectedAttribute(attribute);
                    if (basicThreat != null) {
                        threatModelList.add(basicThreat);
                    }
                }
            }
        }
        ((ThreatListRetrySendMsgHandler) mRetrySendMsgHandlerFactory.createRetryHandler(RetryMsgType.THREAT_LIST))
                .onAttributesResults(threatModelList);
    }

    /**
     * Reports removal of stored attributes, wipes local attribute data and then clears the threat
     * list. The handler is always given an empty list, even when nothing was stored.
     */
    protected void clearAttributes() {
        List<DeviceDetectedAttribute> attributeList = new ArrayList<>();
        List<DeviceDetectedAttributeModel> deviceDetectedAttributeModels =
            mDeviceDetectedAttributeModelDao.findByStateNot(ResourceChange.REMOVED.name());
        if (CollectionUtils.isNotEmpty(deviceDetectedAttributeModels)) {
            for (DeviceDetectedAttributeModel attributeModel : deviceDetectedAttributeModels) {
                // Only attributes with factors are reported. SmsAttackType.valueOf throws if mType
                // is not a constant name, which ends handleMsg with false before any deletion.
                if (CollectionUtils.isNotEmpty(attributeModel.mThreatFactors)) {
                    attributeList.add(new DeviceDetectedAttribute(attributeModel.mAttributeId, attributeModel.mValue,
                        SmsAttackType.valueOf(attributeModel.mType), ResourceChange.REMOVED, attributeModel.mThreatFactors));
                }
            }
            // report to server
            reportAttributes(attributeList);

            // Deletes run only when at least one non-removed attribute existed, even if none had
            // factors and nothing was reported.
            mDeviceDetectedAttributeModelDao.deleteAll();
            mUrlThreatFactorsModelDao.deleteAll();
        }
        ((ThreatListRetrySendMsgHandler) mRetrySendMsgHandlerFactory.createRetryHandler(RetryMsgType.THREAT_LIST))
                .onAttributesResults(new ArrayList<BasicThreatModel>());
    }
}
