/*
 * Collects the device's current state (getprop output, system settings and a set of security
 * checks), compares it with the stored property table, and queues the differences as a JSON POST
 * retry message. handleMsg runs processProperties, which gets the property list in one of several
 * modes through getNewDeviceProperties. findAddedRemovedProperties saves added, changed and
 * deleted models before returning what to send. The stored models are then matched against policy
 * attributes, and the resulting threat list goes to the threat list handler. Shared state lives in
 * static flags on NetworkCollectorService and RetrySendHttpMsgService and in AppPrefs values such
 * as the resendable-properties timestamp and the cached security flags.
 */
package com.obvoza.retry_msg.impl;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.obvoza.app_manager.AppListManager;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.HttpMethod;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.common.util.CommonUtils;
import com.obvoza.common.util.MitmUtils;
import com.obvoza.common.util.PolicyUtils;
import com.obvoza.common.util.PropertiesUtils;
import com.obvoza.components.services.device_info.NetworkCollectorService;
import com.obvoza.components.services.retry_msg.RetrySendHttpMsgService;
import com.obvoza.dao.DevicePropertyModelDao;
import com.obvoza.dao.RetryMsgDao;
import com.obvoza.device_detection.HeartbleedDetector;
import com.obvoza.device_detection.root.RootDetector;
import com.obvoza.exceptions.ServerNoResponseException;
import com.obvoza.model.DevicePropertyModel;
import com.obvoza.model.RetryMsg;
import com.obvoza.model.extensions.ResendableDeviceProperty;
import com.obvoza.model.policy.AttributeItem;
import com.obvoza.retry_msg.RetryMsgHandler;
import com.obvoza.retry_msg.RetrySendMsgHandlerFactory;
import com.obvoza.retry_msg.RetrySendMsgManager;
import com.obvoza.retry_msg.type.RetryMsgType;
import com.obvoza.settings.VPNSettingsProvider;
import com.obvoza.status_update.IndicatorType;
import com.obvoza.status_update.WorkingIndicatorManager;
import com.dalsato.mobile_shared.general.DeviceSecurityIssue;
import com.dalsato.mobile_shared.general.PropertiesConsts;
import com.dalsato.mobile_shared.model.BasicThreatModel;
import com.dalsato.mobile_shared.model.DeviceProperty;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Retry handler for property messages; every collaborator is supplied through the injected
 * constructor.
 */
public class PropertiesRetrySendMsgHandler implements RetryMsgHandler {
	private static final String TAG = PropertiesRetrySendMsgHandler.class.getSimpleName();

	/**
	 * Value that Settings.System stores for a switched-on flag; the ADB and non-market-apps
	 * settings are compared against it.
	 */
	public static final String ENABLED_VALUE = "1";
	/**
	 * Together with the next two keys, this forms sPropsToValidate: keys that are always reported,
	 * resent on an interval and never marked deleted.
	 */
	protected static final String RO_BUILD_VERSION_RELEASE = "ro.build.version.release";
	protected static final String RO_PRODUCT_MANUFACTURER = "ro.product.manufacturer";
	protected static final String RO_PRODUCT_MODEL = "ro.product.model";
	/**
	 * Put in a property's extra field when its value came from android.os.Build instead of
	 * getprop.
	 */
	protected static final String FROM_ANDROID_BUILD = "android.os.Build";
	/**
	 * Read through PropertiesUtils.getPropSingle in checkSecurityPatch.
	 */
	protected static final String PROP_SECURITY_PATCH = "ro.build.version.security_patch";
	/**
	 * A four-digit year, a month and a day joined by hyphens; a patch value in any other shape
	 * fails parsing in checkSecurityPatch.
	 */
	protected static final String SECURITY_PATCH_DATE_FORMAT = "yyyy-MM-dd";
	/**
	 * Stored value and sent value for a key that getprop no longer reports; its threatId is the
	 * sha256 of key plus this marker.
	 */
	protected static final String DELETED  = "<DELETED>";

	/**
	 * Set by reflection in the constructor; stays null when the lookup fails.
	 */
	Integer ENOENT = null;

	/**
	 * Holds exactly the three RO_ keys above.
	 */
	protected static final Set<String> sPropsToValidate;
	static {
		sPropsToValidate = new HashSet<String>(Arrays.asList(
				RO_BUILD_VERSION_RELEASE, RO_PRODUCT_MANUFACTURER, RO_PRODUCT_MODEL
				));
	}

	/**
	 * Shared across instances; Joda formatters are immutable, so sharing one is fine.
	 */
	protected static DateTimeFormatter sDateTimeFormatter = DateTimeFormat.forPattern(SECURITY_PATCH_DATE_FORMAT);

	CommonUtils _commonUtils;
	DevicePolicyManager _policyManager;
	DevicePropertyModelDao _devicePropertyDao;
	DeviceNetworkHelper _utils;
	HeartbleedDetector _heartbleedDetector;
	RetrySendMsgHandlerFactory _retryFactory;
	/**
	 * Used only for retryAfter when the network collector is busy; mRetrySendMsgManager below is
	 * used for retryNow.
	 */
	RetrySendMsgManager _retryManager;

	RetryMsgDao _retryMsgDao;
	WorkingIndicatorManager _workingManager;
	VPNSettingsProvider _settingProvider;
	AppListManager _appList;
	Context mContext;

	MitmUtils mMitmUtils;

	private final RootDetector mRootDetector;
	private final AppPrefs mPersistenceManager;

	PropertiesUtils mPropertiesUtils;

	PolicyUtils mPolicyUtils;

	RetrySendMsgManager mRetrySendMsgManager;

	@Inject
	public PropertiesRetrySendMsgHandler(RetrySendMsgManager retryManager, DevicePropertyModelDao devicePropertyDao,
			DeviceNetworkHelper utils, HeartbleedDetector heartbleedDetector, DevicePolicyManager policyManager,
			WorkingIndicatorManager workingManager, VPNSettingsProvider settingProvider, RetryMsgDao retryMsgDao,
			RetrySendMsgHandlerFactory retryFactory, AppListManager appList, Context context,
			CommonUtils commonUtils, MitmUtils mitmUtils, RootDetector mRootDetector,
			AppPrefs persistenceManager, PropertiesUtils propertiesUtils, PolicyUtils policyUtils,
			RetrySendMsgManager retrySendMsgManager) {
		_retryManager = retryManager;
		_devicePropertyDao = devicePropertyDao;
		_utils = utils;
		_heartbleedDetector = heartbleedDetector;
		_policyManager = policyManager;
		_workingManager = workingManager;
		_settingProvider = settingProvider;
		_retryMsgDao = retryMsgDao;
		_retryFactory = retryFactory;
		_appList = appList;
		this.mContext = context;
		_commonUtils = commonUtils;
		this.mMitmUtils = mitmUtils;
		this.mRootDetector = mRootDetector;
		this.mPersistenceManager = persistenceManager;
		this.mPropertiesUtils = propertiesUtils;
		this.mPolicyUtils = policyUtils;
		this.mRetrySendMsgManager = retrySendMsgManager;
		// ENOENT is a static field, so the object passed to getInt is ignored; any failure is
		// swallowed and leaves ENOENT null.
		try {
			Class c = Class.forName("libcore.io.OsConstants");
			Field f = c.getField("ENOENT");
			ENOENT = (Integer) f.getInt(c);
		} catch (Exception e) {}
	}

	/**
	 * Matches a getprop line of the form "[key]: [value]": group 1 is the key and group 2 the
	 * value, both lazy. For example "[ro.product.model]: [X1]" gives key ro.product.model and
	 * value X1. A line without two bracket pairs does not match.
	 */
	private static Pattern pattern = Pattern.compile("\\[(.*?)\\].*:.*\\[(.*?)\\]");

	/**
	 * Returns true only when processProperties finishes. It returns false when the run is
	 * rescheduled or any other exception occurs, and rethrows ServerNoResponseException so the
	 * caller can back off.
	 */
	@Override
	public boolean handleMsg(RetryMsg msg) throws ServerNoResponseException {

		boolean handled = false;
		LogServices.verbose("handleMsg start");
		// The collector is treated as busy, so the run is pushed back 30 * 1000 = 30000 ms and
		// reported as not handled.
		if (NetworkCollectorService.collecting) {
			LogServices.info("Rescheduling properties handler, network collector is running");
			_retryManager.retryAfter(30 * 1000);
			return handled;
		}
		// Set for the whole run; the finally block clears it even when the server exception is
		// rethrown.
		RetrySendHttpMsgService.isRunning = true;
		try {
			processProperties(msg);
			handled = true;
		} catch (ServerNoResponseException e){
			LogServices.warning("Server is down. stop sending some messages to server. Will send again in about 2 hours");
			throw e;
		} catch (Exception e) {
			LogServices.error("Got the following error when retry sending properties list message to server", e);
		} finally {
			RetrySendHttpMsgService.isRunning = false;
		}
		return handled;
	}

	private void processProperties(RetryMsg msg ) throws ServerNoResponseException {
		long time = System.currentTimeMillis();
		_workingManager.startIndicator(IndicatorType.Behaviour, "Analyzing device properties");
		// The factory must return a ThreatListRetrySendMsgHandler for THREAT_LIST. Otherwise the
		// cast throws, handleMsg logs the error and returns false.
		ThreatListRetrySendMsgHandler threatHandler = (ThreatListRetrySendMsgHandler) _retryFactory.createRetryHandler(RetryMsgType.THREAT_LIST);


		// Step 1: send properties to server
		List<DeviceProperty> newDeviceProperties;
		// A non-empty payload is a JSON list of properties that is diffed only against the stored
		// models with the same keys.
		if (msg.payload != null && !msg.payload.isEmpty()) {
			newDeviceProperties = getNewDeviceProperties(msg.payload);
		} else {
			// requestType chooses the mode: 1 sends everything, 2 sends only resendable
			// properties, and anything else diffs against the database. An empty or unparsable
			// value falls back to 0.
			int send = 0;
			if (StringUtils.isNotEmpty(msg.requestType)) {
				try {
					send = Integer.parseInt(msg.requestType);
				} catch (Exception e) {
					LogServices.warning("Error parsing force type, scanning in regular mode", e);
				}
			}
			newDeviceProperties  = getNewDeviceProperties(send);
		}

		// When nothing is to be sent, no message is queued, but step 2 still rebuilds the threat
		// list.
		if (CollectionUtils.isNotEmpty(newDeviceProperties)) {
			LogServices.info(String.format("sending properties. count: [%s]", newDeviceProperties.size()));
			// copy the stored signature time onto properties whose value did not change
			updateSignatureTime(newDeviceProperties);

			Gson gson = new Gson();
			String payload = gson.toJson(newDeviceProperties);
			// POST to the properties URL for the hashed device id, with a JSON content-type
			// header. The last argument is three days after the current UTC time, in milliseconds.
			RetryMsg propMsg = new RetryMsg(_settingProvider.getSettings().getPropertiesUrl(_utils.getSettingsHashedDeviceId()),
					RetryMsgType.GENERAL.name(), HttpMethod.Post.name(),
					payload, "Content-Type:application/json",
					1,
					new DateTime(DateTimeZone.UTC).plusDays(3).getMillis());
			// Saved before retryNow so the manager can find the new message when it runs.
			_retryMsgDao.save(propMsg);
			mRetrySendMsgManager.retryNow(TAG);
			// findAddedRemovedProperties measures the resend interval from this time, so the
			// interval restarts after any send in any mode.
			mPersistenceManager.setResendablePropertiesLastTimestamp(System.currentTimeMillis());
			LogServices.info("properties deployed for sending");

		} else {
			LogServices.info("No new device properties added");
		}

		// Step 2: build threat list from the stored properties and pass it to the threat list handler
		ArrayList<BasicThreatModel> threatList = new ArrayList<BasicThreatModel>();
		// Reads the table after step 1; in regular and payload modes step 1 has already saved the
		// new values, while modes 1 and 2 leave the table unchanged.
		List<DevicePropertyModel> modelList = _devicePropertyDao.getAll();
		LogServices.verbose(String.format("processing properties ODP. Count: %s", modelList.size()));
		for (DevicePropertyModel prop : modelList) {
			// threatId is sha256(key + value); it is looked up among policy attributes, and only
			// matches that checkAttributeThreat turns into a threat are kept.
			AttributeItem attr = mPropertiesUtils.checkAttributesSha(prop.threatId);
			if (attr != null) {
				BasicThreatModel threat = mPolicyUtils.checkAttributeThreat(attr, prop.value);
				if (threat != null) {
					threatList.add(threat);
				}
			}
		}
		threatHandler.onPropertiesResults(threatList, false);

		_workingManager.stopIndicator(IndicatorType.Behaviour);
		time = System.currentTimeMillis() - time;
		LogServices.info(MessageFormat.format("Time took {0}", time));
	}

	/**
	 * Keys in both lists are matched through maps, so with duplicate keys the last entry wins. The
	 * stored lastSigTime is copied only when the new value is non-null and equal to the stored
	 * one. The table is read as it stands after getNewDeviceProperties, which in regular and
	 * payload modes has already saved the new values.
	 */
	private void updateSignatureTime(List<DeviceProperty> allDeviceProperties) {
		Map<String, DevicePropertyModel> allDevicePropertiesMap = new HashMap<String, DevicePropertyModel>();
		List<DevicePropertyModel> allModelList = _devicePropertyDao.getAll();
		for (DevicePropertyModel model : allModelList) {
			allDevicePropertiesMap.put(model.key, model);
		}
		Map<String, DeviceProperty> newDevicePropertiesMap = new HashMap<String, DeviceProperty>();
		for (DeviceProperty property : allDeviceProperties) {
			newDevicePropertiesMap.put(property.getKey(), property);
		}
		for (String key : newDevicePropertiesMap.keySet()) {
			if (allDevicePropertiesMap.containsKey(key)
					&& newDevicePropertiesMap.get(key).getValue() != null
					&& (newDevicePropertiesMap.get(key).getValue().equals(allDevicePropertiesMap.get(key).value))) {
				DevicePropertyModel prop = allDevicePropertiesMap.get(key);
				newDevicePropertiesMap.get(key).setLastSigTime(prop.lastSigTime);
			}
		}
	}

	/**
	 * Unparsable JSON becomes an empty list. Because stored models are fetched by the payload's
	 * own keys, stored properties outside the payload are never marked deleted here. If the
	 * database read fails, the model list stays empty and every payload property counts as new.
	 */
	protected List<DeviceProperty> getNewDeviceProperties(String payload) {
		TypeToken<List<DeviceProperty>> tt = new TypeToken<List<DeviceProperty>>(){};
		List<DeviceProperty> fromJson = _utils.parseJson(tt, payload);
		if (fromJson == null) {
			fromJson = new ArrayList<DeviceProperty>();
		}
		List<String> keys = new ArrayList<String>();
		for (DeviceProperty deviceProperty : fromJson) {
			keys.add(deviceProperty.getKey());
		}
		List<DevicePropertyModel> modelList = new ArrayList<DevicePropertyModel>();
		try {
			modelList = _devicePropertyDao.findByKeys(keys);
		} catch (Exception e){
			LogServices.warning("Unable to select properties from DB", e);
		}
		return findAddedRemovedProperties(fromJson, modelList);

	}

	/*
	 * Collects the current Device Properties. In regular mode returns only the difference
	 * from the stored ones and updates the DB
	 */
	protected List<DeviceProperty> getNewDeviceProperties(int force) {
		// Elapsed time is logged at the end, whichever mode ran.
		long time = System.currentTimeMillis();
		LogServices.info("Start calculating new properties, mode: " + force);
		List<DeviceProperty> empty = new ArrayList<DeviceProperty>();
		List<DeviceProperty> result = new ArrayList<DeviceProperty>();
		try {
			Map<String, String> mapAppToNot = new HashMap<String, String>();
			// The map passed in is always empty here, so each special property takes its stored
			// value or "false".
			List<DeviceProperty> notifiedProp = getNotifiedProp(mapAppToNot);
			// getDeviceProp returns a new mutable list, which is why addAll can be called on it.
			result = getDeviceProp();
			result.addAll(notifiedProp);

			// Force-all mode skips the diff, so the database is not updated in this mode.
			if (force  == 1) {
				LogServices.info("We are in force all mode, we will send all device properties without filtering");
			} else if (force == 2) {
				LogServices.info("We are in force resendable mode");
				// Only ResendableDeviceProperty instances survive. getDeviceProp creates those for
				// the three validated keys found in getprop; fallbacks built from android.os.Build
				// are plain DeviceProperty and are dropped.
				List<DeviceProperty> resend = new ArrayList<DeviceProperty>();
				for (DeviceProperty property : result) {
					if (property instanceof ResendableDeviceProperty) {
						resend.add(property);
						LogServices.verbose("Resending prop: " + property.toString());
					}
				}
				result = resend;
			} else {
				// If the read fails the list stays empty, so every current property is treated as
				// new and saved.
				List<DevicePropertyModel> modelList = new ArrayList<DevicePropertyModel>();
				try {
					modelList = _devicePropertyDao.getAll();
				} catch (Exception e){
					LogServices.warning("Unable to select properties from DB", e);
				}
				result = findAddedRemovedProperties(result, modelList);
			}
		} catch (Exception e) {
			LogServices.warning("Unable to calculate properties from DB", e);
			result = empty;
		}

		time = System.currentTimeMillis() - time;
		LogServices.info(MessageFormat.format("All properties took {0}", time));
		LogServices.info("End calculating new properties");
		return result;

	}

	/**
	 * Returns the properties to send and persists the matching models. New keys are inserted and
	 * changed values are updated; both are sent. Unchanged validated keys are resent when the
	 * interval has passed. Keys that are stored but not current are marked DELETED, except the
	 * validated keys.
	 */
	protected List<DeviceProperty> findAddedRemovedProperties(List<DeviceProperty> currentProperties, List<DevicePropertyModel> existingDeviceProps) {
		List<DevicePropertyModel> saveModels = new ArrayList<DevicePropertyModel>();
		List<DeviceProperty> toSend = new ArrayList<DeviceProperty>();

		boolean sendResendableProps = false;
		// For example, a last timestamp of 1000, a current time of 5000 and an interval of 3000
		// give 4000 >= 3000, so resending is on.
		long passedTime = System.currentTimeMillis() - mPersistenceManager.getResendablePropertiesLastTimestamp();
		if (passedTime >= mPersistenceManager.getResendablePropertiesInterval()) {
			sendResendableProps = true;
		}
		LogServices.info(String.format("send resendable props: %s current interval: %s", sendResendableProps, passedTime));
		// With duplicate keys the later property replaces the earlier one.
		Map<String, DeviceProperty> curPropsMap = new HashMap<String, DeviceProperty>();
		for (DeviceProperty prop : currentProperties) {
			curPropsMap.put(prop.getKey(), prop);
		}
		Map<String, DevicePropertyModel> modelsMap = new HashMap<String, DevicePropertyModel>();
		// A null list is treated like an empty table, so every current property becomes new.
		if (existingDeviceProps != null) {
			for (DevicePropertyModel model : existingDeviceProps) {
				modelsMap.put(model.key, model);
			}
		}
		// mark for addition or update if the current property is not saved in DB as is
		for (String curPropKey : curPropsMap.keySet()) {
			try {
				// property in current list
				DeviceProperty curProp = curPropsMap.get(curPropKey);
				// if property not exists in DB
				if (!modelsMap.containsKey(curPropKey)) {
					// String concatenation turns a null value into "null" inside the hash input.
					DevicePropertyModel added = new DevicePropertyModel(curPropKey, curProp.getValue(), curProp.getExtra(), _commonUtils.sha256(curPropKey + curProp.getValue()),  curProp.getEventTimestamp());
					saveModels.add(added);
					toSend.add(curProp);
					LogServices.verbose("prop new: " + curProp.toString());
					continue;
				}
				// if exists check maybe value changed
				if (!StringUtils.equals(modelsMap.get(curPropKey).value, curProp.getValue())) {
					DevicePropertyModel savedModel = modelsMap.get(curPropKey);
					savedModel.value = curProp.getValue();
					savedModel.threatId = _commonUtils.sha256(savedModel.key + savedModel.value);
					savedModel.extra = curProp.getExtra();
					savedModel.eventTimestamp = curProp.getEventTimestamp();
					saveModels.add(savedModel);
					toSend.add(curProp);
					LogServices.verbose("prop update: " + curProp.toString());
					continue;
				}
				// value not changed: resend validated properties once the resend interval has passed
				if (sendResendableProps && sPropsToValidate.contains(curPropKey)) {
					ResendableDeviceProperty resendProp = new ResendableDeviceProperty(curProp);
					toSend.add(resendProp);
					LogServices.verbose("prop resending:" + resendProp.toString());
					continue;
				}
			} catch (Exception e) {
				LogServices.error("Got the following error when calculating added properties. for key: " + curPropKey, e);
			}
		}

		// mark for deletion if saved in DB but not in current
		for (String key : modelsMap.keySet()) {
			try {
				// Validated keys are never deleted, and rows already holding DELETED are not
				// marked or sent again.
				if (!sPropsToValidate.contains(key)) {
					if (!curPropsMap.containsKey(key)) {
						if (!StringUtils.equals(modelsMap.get(key).value, DELETED)) {
							LogServices.verbose(String.format("marking as deleted: %s", key));
							DevicePropertyModel savedModel = modelsMap.get(key);
							savedModel.value = DELETED;
							savedModel.threatId = _commonUtils.sha256(savedModel.key + savedModel.value);
							saveModels.add(savedModel);
							// The deletion is sent with a null extra.
							DeviceProperty deleted = new DeviceProperty(key, DELETED, null);
							toSend.add(deleted);
						}
					}
				}
			} catch (Exception e) {
				LogServices.error("Got the following error when calculating deleted properties. for key: " + key, e);
			}
		}

		// persist added, updated and deleted models
		_devicePropertyDao.saveAll(saveModels);
		return toSend;
	}

	/**
	 * Keeps keys that start with "ro." after lowercasing and trimming, so " RO.x" is kept and
	 * "persist.x" is dropped.
	 */
	private  List<DeviceProperty> removeUnimportantProps(List<DeviceProperty> propSet){
		List<DeviceProperty> importantPropSet = new ArrayList<DeviceProperty>();
		for (DeviceProperty deviceProperty : propSet) {
			if(deviceProperty.getKey().toLowerCase().trim().startsWith("ro.")){
				importantPropSet.add(deviceProperty);
			}
		}
		return importantPropSet;
	}

	protected List<DeviceProperty> getDeviceProp() {
		long time = System.currentTimeMillis();
		List<DeviceProperty> deviceProps = new ArrayList<DeviceProperty>();


		Set<String> foundSpecialProps = new HashSet<String>();
		try {

			// Runs the getprop command and parses its standard output line by line in UTF-8.
			Process p = Runtime.getRuntime().exec("getprop");
			BufferedReader in =
					new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
			String line = null;

			while ((line = in.readLine()) != null) {
				Matcher m = pattern.matcher(line);
				// Lines that do not match the bracket pattern are skipped.
				if (m.find()) {
					String key = m.group(1);
					String value = m.group(2);

					// ro.build.version.release, ro.product.manufacturer and ro.product.model are always reported;
					// missing ones are added later from android.os.Build
					if (key.equals(RO_BUILD_VERSION_RELEASE) || key.equals(RO_PRODUCT_MANUFACTURER) || key.equals(RO_PRODUCT_MODEL)) {
						foundSpecialProps.add(key);
						deviceProps.add(new ResendableDeviceProperty(key, value, null));
					} else {
						deviceProps.add(new DeviceProperty(key, value, null));
					}
				}
			}

			p.destroy();

		} catch (Exception e) {
			LogServices.error("Got exception while extracting device properties", e);
		}
		LogServices.info(MessageFormat.format("Default properties took {0}", System.currentTimeMillis() - time));

		// Runs before filtering; the three fallback keys start with "ro." and so survive it.
		validatePropertiesExistence(deviceProps, foundSpecialProps);

		List<DeviceProperty> uniqProps = removeUnimportantProps(deviceProps);
		// Runs after filtering, so the non-"ro." keys it adds are kept.
		updateUniqueProperties(uniqProps);
		LogServices.info(MessageFormat.format("Unique properties took {0}", System.currentTimeMillis() - time));
		return uniqProps;
	}

	/**
	 * For each validated key missing from foundProps, appends the android.os.Build value with
	 * FROM_ANDROID_BUILD as its extra.
	 */
	protected void validatePropertiesExistence(List<DeviceProperty> currentProperties, Set<String> foundProps) {
		for (String prop: sPropsToValidate) {
			if (!foundProps.contains(prop)){
				LogServices.info(String.format("Adding missing property: %s", prop));
				DeviceProperty property = null;
				if (prop.equals(RO_BUILD_VERSION_RELEASE)) {
					property = new DeviceProperty(RO_BUILD_VERSION_RELEASE,
							android.os.Build.VERSION.RELEASE, FROM_ANDROID_BUILD);
				} else if (prop.equals(RO_PRODUCT_MANUFACTURER)) {
					property = new DeviceProperty(RO_PRODUCT_MANUFACTURER,
							android.os.Build.MANUFACTURER, FROM_ANDROID_BUILD);
				} else if (prop.equals(RO_PRODUCT_MODEL)) {
					property = new DeviceProperty(RO_PRODUCT_MODEL,
							android.os.Build.MODEL, FROM_ANDROID_BUILD);
				}
				if (property != null) {
					LogServices.verbose("Adding property: " + property.toString());
					currentProperties.add(property);
				} else {
					LogServices.error(String.format("ERROR IN PROPS VALIDATION [ %s ]", prop));
				}
			}
		}
	}

	/**
	 * One property per SpecialProperties constant. The value comes from the override map first,
	 * then from the stored row, and is "false" when neither exists.
	 */
	private List<DeviceProperty> getNotifiedProp(Map<String, String> mapAppToNot) {
		List<DeviceProperty> notifiedProps = new ArrayList<DeviceProperty>();
		List<DeviceProperty> procK = new ArrayList<DeviceProperty>();

		// special properties keep their stored value, defaulting to "false"
		for (PropertiesConsts.SpecialProperties point : PropertiesConsts.SpecialProperties.values()) {
			DevicePropertyModel findByKey = _devicePropertyDao.findByKey(point.name());
			String value = findByKey == null ? "false" : findByKey.value;
			if (mapAppToNot.get(point.name()) != null) {
				value = mapAppToNot.get(point.name());
			}
			procK.add(new DeviceProperty(point.name(), value, null));
		}
		notifiedProps.addAll(procK);
		return notifiedProps;
	}

	/**
	 * Appends setting-based and check-based properties to the list and caches several results in
	 * AppPrefs. Issue properties are stored negated, so "true" means the problem is present.
	 */
	private void updateUniqueProperties(List<DeviceProperty> properties) {
		boolean v;
		// getString returns null when the setting is absent; null is not equal to "1", so the
		// cached flag becomes false.
		String adbEnabled = Settings.System.getString(mContext.getContentResolver(), Settings.System.ADB_ENABLED);
		properties.add(new DeviceProperty("Settings.System.ADB_ENABLED:", adbEnabled, null));
		boolean f = ENABLED_VALUE.equals(adbEnabled);
		mPersistenceManager.setAdbEnabled(f);

		String nonMarketApps = Settings.System.getString(mContext.getContentResolver(), "install_non_market_apps");
		properties.add(new DeviceProperty("Settings.System.INSTALL_NON_MARKET_APPS:", nonMarketApps, null));
		f = ENABLED_VALUE.equals(nonMarketApps);
		mPersistenceManager.setSettingsSystemInstallNonMarketAppsEnabled(f);

		// Component names are joined with a trailing space; with no active admins the value is an
		// empty string.
		List<ComponentName> activeAdmins = _policyManager.getActiveAdmins();
		StringBuilder activeAdminsStringBuilder = new StringBuilder();
		if (activeAdmins != null) {
			for (ComponentName componentName : activeAdmins) {
				activeAdminsStringBuilder.append(componentName.flattenToString()).append(" ");
			}
		}
		properties.add(new DeviceProperty("DEVICE_ACTIVE_ADMINS", activeAdminsStringBuilder.toString(), null));

		// The root detector receives this same list.
		mRootDetector.detectRoot(properties, mMitmUtils);

		v = _heartbleedDetector.isVulnerable();
		properties.add(new DeviceProperty("HEARTBLEED", Boolean.toString(v), null));

		// The encryption and screen-lock checks run only on Jelly Bean or later; on older versions
		// these properties are not reported.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			v = !isDataEncrypted();
			properties.add(new DeviceProperty(DeviceSecurityIssue.DataNotEncrypted.name(), Boolean.toString(v), null));

			v = !isScreenLockSecured();
			properties.add(new DeviceProperty(DeviceSecurityIssue.NoScreenLockProtection.name(), Boolean.toString(v), null));
		}

		// The SELinux check runs only on Lollipop or later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			v = !isSELinuxEnforcing();
			properties.add(new DeviceProperty(DeviceSecurityIssue.SELinuxNonEnforcing.name(), Boolean.toString(v), null));
		}

		v = _utils.isGooglePlayServicesAvailable();
		properties.add(new DeviceProperty(DeviceSecurityIssue.HasGooglePlayServices.name(), Boolean.toString(v), null));

		checkSecurityPatch(properties);

		// Negated so that the property is "true" when notifications are disabled; the same value
		// is cached.
		v = !_utils.areNotificationsEnabled2(mContext);
		LogServices.info("notificationsDisabled: " + v);
		properties.add(new DeviceProperty(DeviceSecurityIssue.androidNotificationsDisabled.name(), Boolean.toString(v), null));
		mPersistenceManager.setAppNotificationsDisabled(v);

		v = !_utils.hasLocationPermissions(mContext);
		LogServices.info("noLocationPermission: " + v);
		mPersistenceManager.setNoLocationPermission(v);
		properties.add(new DeviceProperty(DeviceSecurityIssue.androidNoLocationPermission.name(), Boolean.toString(v), null));

		checkAccessibilityPermissions(properties);
	}

	private void checkAccessibilityPermissions(List<DeviceProperty> properties) {
		boolean accessibilityEnabled = _utils.isAccessibilityServiceEnabled();
		// Reported as "true" when no accessibility service is enabled, while the cached value
		// keeps the positive sense.
		properties.add(new DeviceProperty(DeviceSecurityIssue.AccessibilityDisabled.name(), Boolean.toString(!accessibilityEnabled), null));
		mPersistenceManager.setAccessibilityPermission(accessibilityEnabled);
	}

	/**
	 * Starts from the cached result. If getprop ro.crypto.state prints nothing, trim returns null
	 * and the call throws; the catch keeps the cached value. Otherwise the result is true only for
	 * "encrypted" in any letter case, and it is cached.
	 */
	private boolean isDataEncrypted() {
		boolean isEncrypted = true;
		try {
		    isEncrypted = mPersistenceManager.isDataFolderEncrypted();
			String cmd = "getprop ro.crypto.state";
			Process p = Runtime.getRuntime().exec(cmd);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					p.getInputStream()));
			String line = reader.readLine();
			reader.close();
			p.destroy();
			isEncrypted = StringUtils.trim(line).equalsIgnoreCase("encrypted");
			LogServices.info("data encrypted detection result: " + isEncrypted);
			mPersistenceManager.setDataFolderEncrypted(isEncrypted);
		} catch (Exception e) {
			LogServices.error("isDataEncrypted execution problem", e);
		}
		LogServices.info("data encrypted result: " + isEncrypted);
		return isEncrypted;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private boolean isScreenLockSecured() {
		boolean isSecured = true;
		try {
		    isSecured = mPersistenceManager.isScreenLockSecured();
			KeyguardManager keyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
			if (keyguardManager.isKeyguardSecure()) {
				LogServices.info("lock screen is secured by pin or pass");
				isSecured = true;
			} else {
				isSecured = false;
			}
		} catch (Exception e) {
			 LogServices.warning("isScreenLockSecured execution problem", e);
			 isSecured = true;
		}
		mPersistenceManager.setScreenLockSecured(isSecured);
		LogServices.info("lock screen secured result: " + isSecured);
		return isSecured;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private boolean isSELinuxEnforcing() {
		boolean isEnforcing = true;
		try {
			isEnforcing = mPersistenceManager.isSeLinuxEnforcing();
			// a "permission denied" message from runcon means SELinux is enforcing
			Process p = Runtime.getRuntime().exec("runcon u:r:netd:s0 id");
			p.waitFor();
			BufferedReader reader = new BufferedReader(new InputStreamReader(p.getErrorStream()));
			String line = reader.readLine();
			reader.close();
			p.destroy();
			if (StringUtils.isNotEmpty(line)) {
				isEnforcing = line.trim().toLowerCase().contains("permission denied");
				LogServices.info("SELinux enforcing detection result: " + isEnforcing);
				mPersistenceManager.setSeLinuxEnforcing(isEnforcing);
			}
		} catch (Exception e) {
			 LogServices.error("isSELinuxEnforcing execution problem", e);
		}
		LogServices.info("SELinux enforcing result: " + isEnforcing);
		return isEnforcing;
	}

	protected void checkSecurityPatch(List<DeviceProperty> properties) {
		int allowedNumberOfPeriods = mPersistenceManager.getSecurityPatchMaxDateAllowed();
		DeviceProperty patchProperty = null;
		// A negative allowance turns the check off, and no property is added.
		if (allowedNumberOfPeriods < 0) {
			LogServices.verbose("checkSecurityPatch is off");
			return;
		}
		String prop = mPropertiesUtils.getPropSingle(PROP_SECURITY_PATCH);
		// No patch value means no SecurityPatchNotUpdated property and no change to the cached
		// flag.
		if (StringUtils.isNotEmpty(prop)) {
			String isNotUpdatedStr = DeviceSecurityIssue.SecurityPatchNotUpdated.name();
			try {
				LogServices.info(String.format("Last security update: %s", prop));
				DateTime updated = sDateTimeFormatter.parseDateTime(prop);
				Period period = new Period(updated, DateTime.now(DateTimeZone.UTC));
				// Worked numbers: getMonths() of 2 and getYears() of 1 give 2 + 1 * 12 = 14. Flagging needs
				// strictly more than the allowance, so an allowance of 14 passes and 13 flags.
				int numberOfPeriods = period.getMonths() + period.getYears() * 12;
				boolean isNotUpdated = allowedNumberOfPeriods >= 0 && numberOfPeriods > allowedNumberOfPeriods;
				LogServices.verbose(String.format("[security patch] allowed: %s, passed: %s, isNotUpdated: %s", allowedNumberOfPeriods, numberOfPeriods, isNotUpdated));
				patchProperty = new DeviceProperty(isNotUpdatedStr, Boolean.toString(isNotUpdated), null);
				mPersistenceManager.setSecurityPatchUpdated(!isNotUpdated);
			} catch (Exception e) {
				// On a parse failure the property is reported as not flagged with the raw value as
				// its extra, and the cached flag is left unchanged.
				patchProperty = new DeviceProperty(isNotUpdatedStr, Boolean.toString(false), prop);
				LogServices.warning("security patch parsing problem", e);
			}
		} else {
			LogServices.info("security patch is not found");
		}
		if (patchProperty != null) {
			properties.add(patchProperty);
		}
	}
}
