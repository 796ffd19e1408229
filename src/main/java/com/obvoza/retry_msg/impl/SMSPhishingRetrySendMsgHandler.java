/*
 * Processes SMS retry messages; a scan request or a clear request is handled on its own, and
 * otherwise the payload is read as a batch of new and deleted SMS messages. The links in each new
 * message are checked for threat factors, and a phishing record is created or replaced through the
 * attribute DAO, while a message deleted from the device has its record switched to REMOVED.
 * Reports are queued in a JSON file before they are sent, so reports built by a run that stops
 * early go out first in the next run. A table of handled message keys lets an interrupted batch
 * skip the messages it already processed.
 */
package com.obvoza.retry_msg.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.common.util.CommonUtils;
import com.obvoza.common.util.PolicyUtils;
import com.obvoza.dao.DeviceDetectedAttributeModelDao;
import com.obvoza.dao.RetryMsgDao;
import com.obvoza.dao.SMSMessagesModelDao;
import com.obvoza.dao.URLThreatFactorsModelDao;
import com.obvoza.model.DeviceDetectedAttributeModel;
import com.obvoza.model.RetryMsg;
import com.obvoza.model.SMSIDWrapper;
import com.obvoza.model.SMSMessagesModel;
import com.obvoza.retry_msg.RetrySendMsgHandlerFactory;
import com.obvoza.retry_msg.RetrySendMsgManager;
import com.obvoza.retry_msg.type.RetryMsgType;
import com.obvoza.settings.VPNSettingsProvider;
import com.obvoza.sms.SMSBatch;
import com.obvoza.sms.SMSMessage;
import com.obvoza.sms.SMSObserverManager;
import com.obvoza.version.api.GetURLThreatFactorsApiMethod;
import com.dalsato.mobile_shared.enums.ResourceChange;
import com.dalsato.mobile_shared.enums.SmsAttackType;
import com.dalsato.mobile_shared.model.DeviceDetectedAttribute;
import com.dalsato.mobile_shared.model.UrlDetails;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.CollectionUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SMSPhishingRetrySendMsgHandler extends
		DeviceDetectedAttributesRetrySendMsgHandler {
	private static final String TAG = SMSPhishingRetrySendMsgHandler.class.getSimpleName();
	/**
	 * Holds reports that were built but not yet sent, as a JSON array; it is rewritten after each
	 * addition and emptied after each send.
	 */
	private static final String DDA_PENDING_REPORTS_FILE_NAME = "dda_pending_report.json";

	private final GetURLThreatFactorsApiMethod mGetURLThreatFactorsApiMethod;
	private final SMSObserverManager mSMSObserverManager;
	private final AppPrefs mPersistenceManager;
	private final SMSMessagesModelDao mSmsMessagesModelDao;
	private final Gson mGson;

	@Inject
	public SMSPhishingRetrySendMsgHandler(
			GetURLThreatFactorsApiMethod getURLThreatFactorsInvoker,
			DeviceDetectedAttributeModelDao daoManager,
			URLThreatFactorsModelDao urlThreatFactorsDao,
			VPNSettingsProvider settingsProvider,
			RetryMsgDao retrySsendMsgDao,
			DeviceNetworkHelper deviceNetworkHelper,
			PolicyUtils policyUtils,
			RetrySendMsgHandlerFactory handelrFactory,
			CommonUtils commonUtils,
			RetrySendMsgManager retrySendMsgManager,
			SMSObserverManager smsObserverManager, AppPrefs persistenceManager,
			SMSMessagesModelDao smsMessageModelDao) {
		super(urlThreatFactorsDao, daoManager, settingsProvider,
				retrySsendMsgDao, deviceNetworkHelper, policyUtils,
				handelrFactory, commonUtils, retrySendMsgManager);
		mGetURLThreatFactorsApiMethod = getURLThreatFactorsInvoker;	
		mSMSObserverManager = smsObserverManager;
		mPersistenceManager = persistenceManager;
		mSmsMessagesModelDao = smsMessageModelDao;
		mGson = new GsonBuilder().create();
	}

	@Override
	protected void handleAttributesData(RetryMsg msg)
			throws UnsupportedEncodingException, JSONException {
		// A scan request only triggers a scan, and manual is true only when requestType is exactly
		// "periodicScan".
		if (RetryMsgType.SMS_SCAN.name().equals(msg.retryType)) {
			boolean manual = "periodicScan"
					.equals(msg.requestType);
			mSMSObserverManager.requestScan(manual);
			return;
		} else if ("clear_sms_data".equals(msg.requestType)) {
			LogServices.info("Got request to clear all sms data");
			clearAttributes();
			return;
		}
		
		long startTime = System.currentTimeMillis();
		LogServices.info("starting to handle message");
		String payload = msg.payload;
		// The payload must be JSON for an SMSBatch; its new and deleted lists may each be empty or
		// null, which the isNotEmpty checks below skip.
		SMSBatch batch = sGson.fromJson(payload, SMSBatch.class);

		List<SMSMessage> messagesToAdd = batch.getNewMessages();
		// Reports left in the file by an earlier run are sent before any new work; report also
		// empties the file, and both branches start this run with a fresh list.
		List<DeviceDetectedAttribute> pendingReports = getDeviceDetectedAttributePendingReports();
		// first send pending reports
		if (CollectionUtils.isNotEmpty(pendingReports)) {
			report(pendingReports);
			pendingReports = new ArrayList<DeviceDetectedAttribute>();
		} else {
			pendingReports = new ArrayList<DeviceDetectedAttribute>();
		}
		
		// Step 1: update/save all known messages which got new threat factors
		Set<SMSIDWrapper> handledMessages = new HashSet<SMSIDWrapper>();
		// This handler empties the table at the end of every completed run, so rows found here
		// come from a run that stopped partway, and their messages are skipped below.
		List<SMSMessagesModel> alreadySavedMessages = mSmsMessagesModelDao.getAll();
		if (CollectionUtils.isNotEmpty(alreadySavedMessages)) {
			for (SMSMessagesModel message : alreadySavedMessages) {
				handledMessages.add(new SMSIDWrapper(message.getMsgId(), message.getMsgThreadId(), message.getMsgDate()));
			}
		}
		
		if (CollectionUtils.isNotEmpty(messagesToAdd)) {
			LogServices.info("number of new message: " + messagesToAdd.size());
			for (SMSMessage message : messagesToAdd) {
				// A message is matched on id, thread id and date together, so a change in any of
				// them makes it count as new.
				if (handledMessages.contains(new SMSIDWrapper(message.getMsgId(), message.getThreadId(), message.getDate()))) {
					LogServices.verbose("We already handled this message, ignore it " + message);
					continue;
				}
				
				// new message!
				Set<String> allThreatFactorsSet = new HashSet<String>();
				List<String> linksWithThreats = new ArrayList<String>();
				List<String> links = message.getUrls();				
				// Messages without links are skipped without being recorded, so a retry checks
				// them again.
				if (CollectionUtils.isEmpty(links)) {
					LogServices.warning("the message has no URLs " + message);
					continue;
				}
				
				for (String link : links) {
					LogServices.info("checking tfs for: " + link);
					JSONObject input = new JSONObject();
					
					input.put("url", URLEncoder.encode(link, "UTF-8"));
					UrlDetails urlDetails = getUrlDetails(input);
					// A null result adds nothing for this link, and the loop moves on.
					if (urlDetails != null){
						List<String> threatFactors = urlDetails.getThreatFactors();
						if (CollectionUtils.isNotEmpty(threatFactors)) {
							LogServices.info(String
									.format("threatFactors for url: %s contains the following %s items",
											link, threatFactors));
							linksWithThreats.add(link);
							// The set merges factors across links; if link one gives [A, B] and
							// link two gives [B], the set holds {A, B}.
							for (String threatFactor : threatFactors) {
								allThreatFactorsSet.add(threatFactor);
							}
						} else {
							LogServices.verbose(String
									.format("there are no threatFactors for url: %s ",
											link));
						}
					}
				}
				
				// From here on the message carries only the links that had threat factors, and
				// createAndSaveDDA stores this reduced list.
				message.setUrls(linksWithThreats);
				// Check model.
				String msgId = message.getMsgId();
				String msgThreadId = message.getThreadId();
				LogServices.info("Finished scanning TFs for message id: " + msgId + " thread id: " + msgThreadId + " and got: " + allThreatFactorsSet.toString());
				ArrayList<String> allThreatFactorsList = new ArrayList<String>();
				// The list stays empty when no link had threat factors, which createAndSaveDDA
				// treats as save but do not report.
				if (!allThreatFactorsSet.isEmpty()) {
					allThreatFactorsList = new ArrayList<String>(
							allThreatFactorsSet);
				}
				
				DeviceDetectedAttributeModel attribute = mDeviceDetectedAttributeModelDao
						.findByAttribute(msgId, msgThreadId, SmsAttackType.SMS_PHISHING.name());

				// An unknown message is always stored, and it is queued for reporting only when it
				// has threat factors.
				if (null == attribute) {
					// Since we don't know about this attribute, save and report it.
					createAndSaveDDA(pendingReports, message, allThreatFactorsList, msgId, ResourceChange.INSERTED);
						
				} else {
					// A known record is replaced only when it had no factors and now has some;
					// stored [A] with new [A, B], or stored [] with new [], leaves it as it is.
					if (CollectionUtils.isEmpty(attribute.mThreatFactors) &&
							CollectionUtils.isNotEmpty(allThreatFactorsList)) {
						// Since this message has now a TF different from empty,don't update: delete
						// and insert again
						mDeviceDetectedAttributeModelDao.delete(attribute);
						createAndSaveDDA(pendingReports, message, allThreatFactorsList, msgId, ResourceChange.INSERTED);			
					}
				}
								
				// The message is recorded only after its records are written, so a run interrupted
				// after this point skips it on retry.
				SMSMessagesModel modelToSave = new SMSMessagesModel(message.getMsgId(), message.getThreadId(), message.getDate());
				mSmsMessagesModelDao.save(modelToSave);
			}
		}
		
		List<SMSMessage> deletedMessages = batch.getDeletedMessages();
		
		//Step 2: Update the status of all the messages which were deleted from the device
		if (CollectionUtils.isNotEmpty(deletedMessages)) {
			for (SMSMessage message : deletedMessages) {
				String msgId = message.getMsgId();
				String threadId = message.getThreadId();
				DeviceDetectedAttributeModel attribute = mDeviceDetectedAttributeModelDao
						.findByAttribute(msgId, threadId, SmsAttackType.SMS_PHISHING.name());

				// A deleted message with no stored record produces no report.
				if (null == attribute) {
					LogServices.warning("This is a problem! an SMS message with links was deleted from the device but we had no record that it was ever exists");
					continue;
				}

				// mark as removed. But only if we have no record of this already.
				if (!ResourceChange.REMOVED.name().equals(attribute.mState)) {
					LogServices.info(String
							.format("DDA for SMS id: %s  threadId: %s needs to be updated with state REMOVED",
									msgId, threadId));

					// The removal report reuses the stored value and threat factors, and its event
					// timestamp is copied onto the record below.
					DeviceDetectedAttribute threatAttribute = new DeviceDetectedAttribute(
							msgId, attribute.mValue,
							SmsAttackType.SMS_PHISHING,
							ResourceChange.REMOVED, attribute.mThreatFactors);
					
					pendingReports.add(threatAttribute);
					
					// The file is written after every addition, so the report survives if the run
					// stops before the final send.
					setDeviceDetectedAttributePendingReports(pendingReports);
					
					// update DB:
					attribute.mState = ResourceChange.REMOVED.name();
					attribute.mEventTimestamp = threatAttribute
							.getEventTimestamp();
					// The record is deleted and then saved again with its REMOVED state and the
					// new timestamp.
					mDeviceDetectedAttributeModelDao.delete(attribute);
					LogServices.verbose("Save attribute model to DB: "
							+ attribute);
					mDeviceDetectedAttributeModelDao.save(attribute);
				}
			}
		}
		
		// Sends everything queued in this run and empties the file, then applies policy and clears
		// the handled-message table, which marks the batch as fully processed.
		report(pendingReports);
		runPolicyOnAttributes();
		mSmsMessagesModelDao.deleteAll();
		
		long timePassedMillis = System.currentTimeMillis() - startTime;
		LogServices.info(String.format(
				"handleAttributesData ends after %s seconds, or %s millis",
				TimeUnit.MILLISECONDS.toSeconds(timePassedMillis),
				timePassedMillis));
	}

	/**
	 * reportAttributes runs first; if it throws, the file is not emptied and the same reports are
	 * sent again by the next run.
	 */
	private void report(List<DeviceDetectedAttribute> attributes) {
		reportAttributes(attributes);
		setDeviceDetectedAttributePendingReports(new ArrayList<DeviceDetectedAttribute>());
	}

	/**
	 * Overwrites the file with the whole list as JSON; a write failure is only logged, and the run
	 * carries on.
	 */
	private void setDeviceDetectedAttributePendingReports(
			List<DeviceDetectedAttribute> attributes) {
		try {
			String pendingReports = mGson.toJson(attributes);
			mPersistenceManager.writeFile(DDA_PENDING_REPORTS_FILE_NAME,
					pendingReports);
		} catch (IOException e) {
			LogServices.warning(
					"Failed to save " + DDA_PENDING_REPORTS_FILE_NAME, e);
		}
	}

	/**
	 * Returns an empty list when reading or parsing fails, and the caller's isNotEmpty check also
	 * treats a null result as empty.
	 */
	private List<DeviceDetectedAttribute> getDeviceDetectedAttributePendingReports() {
		List<DeviceDetectedAttribute> pendingReports = new LinkedList<DeviceDetectedAttribute>();
		try {
			String jsonDDA = mPersistenceManager
					.readFile(DDA_PENDING_REPORTS_FILE_NAME);
			Type list = new TypeToken<List<DeviceDetectedAttribute>>() {
			}.getType();
			pendingReports = new Gson().fromJson(jsonDDA, list);
			return pendingReports;
		} catch (Exception e) {
			LogServices.warning(e.getMessage());
		}

		return pendingReports;
	}

	private UrlDetails getUrlDetails (JSONObject input) throws UnsupportedEncodingException {
		LogServices
				.verbose("About to call invokeGetURLThreatFactorsRequest with input: "
						+ input);
		// The request body is the JSON text, for example {"url":"http%3A%2F%2Fa.b"}.
		return mGetURLThreatFactorsApiMethod.fetchUrlDetails(input.toString());
	}

	/**
	 * Builds the record for one message in the given state. Its value is a URL-encoded JSON object
	 * that holds a SHA-256 key of the body, the address, the thread id and the message's current
	 * links, plus the body itself only when the send-content preference is on. The record is
	 * queued and persisted for reporting only when threat factors exist, but it is saved to the DB
	 * in every case.
	 */
	private void createAndSaveDDA(List<DeviceDetectedAttribute> pendingReports, SMSMessage message,
			ArrayList<String> allThreatFactorsList, String msgId, ResourceChange state) throws UnsupportedEncodingException, JSONException {
		JSONObject attributes = new JSONObject();
		String content = message.getBody();
		String hashKey = mCommonUtils.sha256(content);
		attributes.put("key", hashKey);
		boolean sendContent = mPersistenceManager.isSendSmsContent();
		if (sendContent) {
			attributes.put("content", content);
		}
		
		attributes.put("address", message.getAddress());
		attributes.put("threadId", message.getThreadId());
		JSONArray linksJsonArray = new JSONArray();
		for (String link : message.getUrls()) {
			linksJsonArray.put(link);
		}
		attributes.put("links", linksJsonArray);
		
		String attributesJson = URLEncoder.encode(attributes.toString(),
				"UTF-8");
		DeviceDetectedAttribute threatAttribute = new DeviceDetectedAttribute(
				msgId, attributesJson,
				SmsAttackType.SMS_PHISHING,
				state,
				allThreatFactorsList);
		if (CollectionUtils.isNotEmpty(allThreatFactorsList)) {
			pendingReports.add(threatAttribute);
			setDeviceDetectedAttributePendingReports(pendingReports);
		}
		
		// save in DB
		DeviceDetectedAttributeModel mDDAModel = new DeviceDetectedAttributeModel(
				SmsAttackType.SMS_PHISHING.name(), msgId,
				attributesJson, state.name(), allThreatFactorsList,
				threatAttribute.getEventTimestamp());
		mDDAModel.mMsgAddress = message.getAddress();
		mDDAModel.mMsgDate = message.getDate();
		mDDAModel.mMsgType = message.getType();
		mDDAModel.mMsgThreadId = message.getThreadId();
		mDDAModel.mMsgURLs = message.getUrls();
		// The threat id hashes the type, message id and thread id joined with no separator; for
		// example, SMS_PHISHING, 12 and 4 hash the string SMS_PHISHING124.
		mDDAModel.mThreatId = mCommonUtils.sha256(SmsAttackType.SMS_PHISHING
				.name() + msgId + mDDAModel.mMsgThreadId);
		LogServices.verbose("Save attribute model to DB: " + mDDAModel);
		mDeviceDetectedAttributeModelDao.save(mDDAModel);
	}

	@Override
	protected void clearAttributes() {
		super.clearAttributes();
		mSmsMessagesModelDao.deleteAll();
		setDeviceDetectedAttributePendingReports(new ArrayList<DeviceDetectedAttribute>());
		mPersistenceManager.setSmsPhishingDataCleared(true);
		mPersistenceManager.setLastSmsMessageReceivedTime(0);
		LogServices.info("SMS phishing data cleared");
	}
}
