/*
 * Turns a downloaded policy JSON into stored rows, then uses those rows to decide whether apps,
 * attributes and device-detected attributes match policy and which actions apply. parseData must
 * run first so the action-param, mitigation and application DAOs hold data. The check methods then
 * look up mitigation rows by threat factor or by policy name. They turn each row's on and off
 * action lists into a threat model and attach per-action parameters through getParams. The
 * multi-factor checks merge actions from several mitigation rows into sets and pick one risk level
 * by getOrder, and every result is stamped with the current time.
 */
package com.obvoza.common.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obvoza.app_manager.OnlyWifiAppInfo;
import com.obvoza.common.logging.LogServices;
import com.obvoza.dao.PolicyActionParamModelDao;
import com.obvoza.dao.PolicyApplicationModelDao;
import com.obvoza.dao.PolicyMitigationModelDao;
import com.obvoza.gson.GsonUtils;
import com.obvoza.gson.PolicyActionParamAdapter;
import com.obvoza.gson.PolicyItemTypeAdapter;
import com.obvoza.gson.PolicyMitigationItemAdapter;
import com.obvoza.gson.RiskLevelAdapter;
import com.obvoza.gson.ThreatActionAdapter;
import com.obvoza.malware.MalwareDetection;
import com.obvoza.model.DeviceDetectedAttributeInfo;
import com.obvoza.model.DeviceDetectedAttributeModel;
import com.obvoza.model.PolicyActionParamModel;
import com.obvoza.model.PolicyApplicationModel;
import com.obvoza.model.PolicyMitigationModel;
import com.obvoza.model.policy.AttributeItem;
import com.obvoza.model.policy.PolicyActionParam;
import com.obvoza.model.policy.PolicyApplicationItem;
import com.obvoza.model.policy.PolicyBinaryItem;
import com.obvoza.model.policy.PolicyItem;
import com.obvoza.model.policy.PolicyMitigationItem;
import com.obvoza.model.policy.PolicyNetworkCertificateItem;
import com.obvoza.model.policy.ThreatFactorDescription;
import com.obvoza.policy.enums.PolicyItemType;
import com.obvoza.policy.enums.RiskLevel;
import com.dalsato.mobile_shared.enums.SmsAttackType;
import com.dalsato.mobile_shared.enums.ThreatAction;
import com.dalsato.mobile_shared.enums.ThreatType;
import com.dalsato.mobile_shared.model.AppThreatFactorsDetails;
import com.dalsato.mobile_shared.model.BasicThreatModel;
import com.dalsato.mobile_shared.model.CertDetails;
import com.dalsato.mobile_shared.model.MalwareInfo;
import com.dalsato.mobile_shared.model.PropertyInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

@Singleton
public class PolicyUtils {

    /**
     * Keys read at the top level of the downloaded policy object; for the five list keys, the key
     * string also becomes the policy name stored on each item parsed from that list.
     */
    public static final String JSON_ACTION_PARAMS = "action_params";
    public static final String JSON_BLACKLIST = "black_list";
    public static final String JSON_WHITELIST = "white_list";
    public static final String JSON_MITIGATION = "mitigation";
    public static final String JSON_POLICY_VIOLATION = "policy_violation";
    public static final String JSON_USER_APPROVAL = "user_approval";
    public static final String JSON_WHITE_LISTED_CERTIFICATE = "white_listed_certificate";

    /**
     * Collaborators set once by the injected constructor; the three DAOs hold the data that
     * parseData syncs and that the check methods later read.
     */
    PolicyActionParamModelDao mPolicyActionParamModelDao;
    PolicyMitigationModelDao mPolicyMitigationModelDao;
    PolicyApplicationModelDao mPolicyApplicationModelDao;
    DescriptionsUtils mDescriptionsUtils;
    BasicThreatUtils mBasicThreatUtils;
    GsonUtils mGsonUtils;
    MalwareDetection mMalwareDetection;

    /**
     * Shared by all instances; the registered adapters control how these enum and policy types are
     * read from the server JSON, while other types fall back to Gson's default reflection.
     */
    private static Gson sGson = new GsonBuilder()
            .registerTypeAdapter(ThreatAction.class, new ThreatActionAdapter())
            .registerTypeAdapter(RiskLevel.class, new RiskLevelAdapter())
            .registerTypeAdapter(PolicyItemType.class, new PolicyItemTypeAdapter())
            .registerTypeAdapter(PolicyActionParam.class, new PolicyActionParamAdapter())
            .registerTypeAdapter(PolicyMitigationItem.class, new PolicyMitigationItemAdapter()).create();

    @Inject
    public PolicyUtils(PolicyActionParamModelDao policyActionParamModelDao,
                       PolicyMitigationModelDao policyMitigationModelDao,
                       PolicyApplicationModelDao policyApplicationModelDao,
                       DescriptionsUtils descriptionsUtils,
                       BasicThreatUtils basicThreatUtils,
                       GsonUtils gsonUtils,
                       MalwareDetection scanner){

        mPolicyActionParamModelDao = policyActionParamModelDao;
        mPolicyMitigationModelDao = policyMitigationModelDao;
        mPolicyApplicationModelDao = policyApplicationModelDao;
        mDescriptionsUtils = descriptionsUtils;
        mBasicThreatUtils = basicThreatUtils;
        mGsonUtils = gsonUtils;
        mMalwareDetection = scanner;
    }


    /**
     * Convert the policy json to DB rows
     *
     * @param downloadedJSON The json object for action params, policies, mitigation
     */
    public void parseData(JsonObject downloadedJSON) {

        // Application and binary items from every list collect here and are synced in a single
        // call after all lists are parsed; certificate items go to their own list and become
        // threat models instead.
        List<PolicyItem> policyItems = new ArrayList<>();
        List<PolicyNetworkCertificateItem> certificateItems = new ArrayList<>();

        //APP ACTION PARAMS
        if (downloadedJSON.has(JSON_ACTION_PARAMS)) {
            // The TypeToken keeps the element type at runtime, so Gson builds PolicyActionParam
            // objects through the registered adapter rather than generic maps.
            List<PolicyActionParam> paramsList = sGson.fromJson(downloadedJSON.get(JSON_ACTION_PARAMS), new TypeToken<ArrayList<PolicyActionParam>>(){}.getType());
            // When the key is absent, syncParams is not called at all, so this method leaves the
            // stored params as they were.
            mPolicyActionParamModelDao.syncParams(paramsList);
        }
        //MITIGATION
        if (downloadedJSON.has(JSON_MITIGATION)) {
            List<PolicyMitigationItem> policyMitigationItems = sGson.fromJson(downloadedJSON.get(JSON_MITIGATION), new TypeToken<ArrayList<PolicyMitigationItem>>(){}.getType());
            mPolicyMitigationModelDao.syncItems(policyMitigationItems);
        }
        //BLACKLIST
        if (downloadedJSON.has(JSON_BLACKLIST)) {
            JsonElement blackList = downloadedJSON.get(JSON_BLACKLIST);
            // All five lists append to the same two lists, in the order blacklist, whitelist, user
            // approval, white listed certificate, policy violation.
            parsePolicy(JSON_BLACKLIST, blackList, policyItems, certificateItems);
        }

        //WHITELIST
        if (downloadedJSON.has(JSON_WHITELIST)) {
            JsonElement whiteList = downloadedJSON.get(JSON_WHITELIST);
            parsePolicy(JSON_WHITELIST, whiteList, policyItems, certificateItems);
        }

        //USER APPROVAL
        if (downloadedJSON.has(JSON_USER_APPROVAL)) {
            JsonElement userApproval = downloadedJSON.get(JSON_USER_APPROVAL);
            parsePolicy(JSON_USER_APPROVAL, userApproval, policyItems, certificateItems);
        }

        //WHITE LISTED CERTIFICATE
        if (downloadedJSON.has(JSON_WHITE_LISTED_CERTIFICATE)) {
            parsePolicy(JSON_WHITE_LISTED_CERTIFICATE, downloadedJSON.get(JSON_WHITE_LISTED_CERTIFICATE), policyItems, certificateItems);
        }

        //POLICY VIOLATION
        if (downloadedJSON.has(JSON_POLICY_VIOLATION)) {
            parsePolicy(JSON_POLICY_VIOLATION, downloadedJSON.get(JSON_POLICY_VIOLATION), policyItems, certificateItems);
        }

        // Called even when none of the list keys was present, in which case it receives an empty
        // list.
        mPolicyApplicationModelDao.syncItems(policyItems);

        List<BasicThreatModel> networkCertificateModels = new ArrayList<>();
        // Each certificate item becomes a NETWORK_CERTIFICATE threat keyed by the item's id, with
        // empty on and off action lists.
        for (PolicyNetworkCertificateItem item : certificateItems) {
            BasicThreatModel networkCertificateThreat =   mBasicThreatUtils.createThreatModel(item.getId(),ThreatType.NETWORK_CERTIFICATE,
                    new ArrayList<>(), new ArrayList<>(), System.currentTimeMillis(), "", null);
            LogServices.verbose("Certs: " + item.toString());
            networkCertificateModels.add(networkCertificateThreat);
        }

        // Receives the whole list, including an empty one when no certificate items arrived.
        mBasicThreatUtils.updateAllNetworkCertificates(networkCertificateModels);
    }

    private void parsePolicy(String policyName, JsonElement policy,
                             List<PolicyItem> policyItems,
                             List<PolicyNetworkCertificateItem> networkCertificateItems) {

        // getAsJsonArray throws if the key holds a non-array, and each element must be an object
        // with a string type field. These exceptions are not caught here, so they stop parseData
        // after params and mitigations were synced but before any application items are.
        JsonArray jsonArray = policy.getAsJsonArray();
        for (JsonElement element : jsonArray) {
            PolicyItemType type = PolicyItemType.fromJsonName(element.getAsJsonObject().get("type").getAsString());
            switch (type) {
                case APPLICATION: {
                    PolicyApplicationItem policyApplicationItem = sGson.fromJson(element, PolicyApplicationItem.class);
                    // The list key becomes the item's policy name; policyAppToSignature later uses
                    // that name to find the item's mitigation row.
                    policyApplicationItem.setPolicy(policyName);
                    policyItems.add(policyApplicationItem);
                    break;
                }
                case BINARY: {
                    PolicyBinaryItem policyBinaryItem = sGson.fromJson(element, PolicyBinaryItem.class);
                    policyBinaryItem.setPolicy(policyName);
                    policyItems.add(policyBinaryItem);
                    break;
                }

                case NETWORK_CERTIFICATE: {
                    PolicyNetworkCertificateItem policyNetworkCertificateItem = sGson.fromJson(element, PolicyNetworkCertificateItem.class);
                    policyNetworkCertificateItem.setPolicy(policyName);
                    // Certificates go to their own list, so they are never synced as application
                    // rows.
                    networkCertificateItems.add(policyNetworkCertificateItem);
                    break;
                }
                case PROFILE: {
                    // Profile items are logged and dropped.
                    LogServices.verbose("Not supporting profile");
                    break;
                }
                default: {
                    LogServices.warning("Got unsupported policy item");
                }
            }
        }
    }

    /**
     * Go through the list of apps, and check if any of the apps in the our policy list
     *
     * @param apps        apps to check
     * @param malwareList a list that will be filled with apps which are in policy
     * @return true if at least one app was in policy, false otherwise;
     */
    public boolean checkInPolicy(List<OnlyWifiAppInfo> apps, List<BasicThreatModel> malwareList) {
        // Apps are checked one by one, and each match is appended to the caller's list.
        for (OnlyWifiAppInfo app : apps) {
            BasicThreatModel malwareApp = checkInPolicySingleApp(app);
            if (malwareApp != null) {
                LogServices.verbose("Threat found in policy: " + malwareApp.toString());
                malwareList.add(malwareApp);
            }
        }
        // Based on the list's final size, so a list that already held entries before the call
        // yields true even when no app here matched.
        return malwareList.size() > 0;
    }

    public MalwareInfo checkInPolicySingleApp(OnlyWifiAppInfo app) {
        String hash = null;
        String packageName = app.getPackageName();
        hash = app.getAppID();
        // The row may have matched on either package name or hash, so the branches below recheck
        // which field actually applies.
        PolicyApplicationModel policyApplicationModel = mPolicyApplicationModelDao.findByPackageOrSha(packageName, hash);
        MalwareInfo signature = null;
        if (policyApplicationModel != null) {
            // A row without a sha is a package rule. It matches only when the package names are
            // equal and one of the app's SHA-1 certificate thumbprints is in the row's
            // certificates, e.g. a row for package p with certificates [A] matches app p signed
            // with A but not app p signed only with B.
            if (policyApplicationModel.sha == null) {
                if (app.getPackageName().equals(policyApplicationModel.packageName)) {
                    //check if certificated thumbprint appears in list of certificates for this policy item
                    for (CertDetails certDetails : app.getFingerprints()) {
                        if (policyApplicationModel.certificates.contains(certDetails.getSha1Thumbprint())) {
                            signature = policyAppToSignature(app, policyApplicationModel);
                            break;
                        }
                    }
                }
            } else {
                // A row with a sha matches only on exact hash equality, whatever the package name.
                if (app.getAppID().equals(policyApplicationModel.sha)) {
                    signature = policyAppToSignature(app, policyApplicationModel);
                }
            }
        }
        // Null when no row was found or the package or hash checks did not pass.
        return signature;
    }


    /**
     * May return null if not in policy
     */
    public BasicThreatModel checkAttributeThreat(AttributeItem attributeItem, String value) {
        // Delegates with attributeFoundOnServer set to false.
        return checkAttributeThreat(attributeItem, value, false);
    }

    public BasicThreatModel checkAttributeThreat(AttributeItem attributeItem, String value, boolean attributeFoundOnServer) {

        PropertyInfo propertyInfo = null;

        if (attributeItem == null) {
            // A null attribute yields null.
            LogServices.info("got null attribute");
            return propertyInfo;
        }

        List<ThreatAction> threatOn = new ArrayList<>();
        List<ThreatAction> threatOff = new ArrayList<>();
        boolean isUnlistedThreat = false;
        // The attribute's threat factor is the name of its mitigation row.
        final PolicyMitigationModel mitigationModel = mPolicyMitigationModelDao.findByName(attributeItem.threatFactor);
        PolicyMitigationItem mitigationItem = null;
        // Without a mitigation row the result is null, unless the malware detector lists the
        // attribute's sha. In that case a PropertyInfo is still built, with empty on and off
        // actions and no risk level or description.
        if (mitigationModel == null) {
            LogServices.verbose("no mitigation for: " + attributeItem.threatFactor);
            if (!mMalwareDetection.isMalwareListed(attributeItem.sha)) {
                isUnlistedThreat = true;
            }
            if (isUnlistedThreat) {
                return propertyInfo;
            }
        } else {
            mitigationItem = new PolicyMitigationItem(mitigationModel);
            threatOn = mitigationItem.getActionsOn();
            threatOff = mitigationItem.getActionsOff();
        }

        if (threatOn.size() == 0 && threatOff.size() == 0 && isUnlistedThreat) {
            LogServices.verbose("no mitigation actions for: " + attributeItem.threatFactor);
        } else {
            propertyInfo = new PropertyInfo();
            propertyInfo.setKey(attributeItem.name);
            propertyInfo.setValue(value);
            propertyInfo.setThreatId(attributeItem.sha);
            propertyInfo.setThreatOn(threatOn);
            propertyInfo.setThreatOff(threatOff);
            propertyInfo.setTimestamp(System.currentTimeMillis());
            // With empty action lists this yields an empty map.
            propertyInfo.setActionsParameters(getParams(threatOn, threatOff));
            propertyInfo.setDetectedOnServer(attributeFoundOnServer);
            if (mitigationModel != null) {
                propertyInfo.setRiskLevel(mitigationModel.riskLevel.name());
            }

            if(mitigationItem != null) {
                propertyInfo.setDescription(mDescriptionsUtils.createAttributeHtml(attributeItem.threatFactor, mitigationItem.getRiskLevel()));
            }

            // The title falls back to an empty string when no description exists for the threat
            // factor.
            ThreatFactorDescription threatFactorDescription = mDescriptionsUtils.getThreatFactorDescription(attributeItem.threatFactor);
            if (threatFactorDescription == null) {
                LogServices.warning("Couldn't find title for: " + attributeItem.threatFactor);
                propertyInfo.setTitle("");
            } else {
                propertyInfo.setTitle(threatFactorDescription.getTitle());
            }

            propertyInfo.setThreatFactors(Arrays.asList(attributeItem.threatFactor));
        }
        return propertyInfo;
    }

    /**
     * Go through the list of apps, and check if any of the apps in the our policy list
     *
     * @param appsDetailsList list of AppThreatFactorsDetails which describe which apps should be checked and with which threat factors.
     * @param appsByHash      map of hash->app
     * @return true if at least one AppThreatFactorsDetails was in policy, false otherwise;
     */
    public boolean checkThreatFactors(List<AppThreatFactorsDetails> appsDetailsList, Map<String, OnlyWifiAppInfo> appsByHash, List<BasicThreatModel> malwareList) {
        for (AppThreatFactorsDetails appThreatFactorsDetails : appsDetailsList) {

            OnlyWifiAppInfo app = null;
            MalwareInfo threat = null;

            // Apps are matched through the hash in each details entry; entries whose hash is
            // missing from the map are logged and skipped.
            app = appsByHash.get(appThreatFactorsDetails.getHash());
            if (app != null) {
                threat = checkThreatFactorsSingleApp(app, appThreatFactorsDetails);
            } else {
                LogServices.warning("App is not existing in the given map, for " + appThreatFactorsDetails.getHash());
            }

            if (threat != null) {
                LogServices.verbose("Threat found: " + threat.toString());
                malwareList.add(threat);
            }
        }
        // Like checkInPolicy, returns true whenever the caller's list is non-empty, including
        // entries it held before the call.
        return malwareList.size() > 0;
    }

    /**
     * Create BasicThreatModel based on threat factors from device detected attribute.
     *
     * @param deviceDetectedAttributeModel the device detected attribute
     */
    public BasicThreatModel checkThreatFactorsForDeviceDetectedAttribute(DeviceDetectedAttributeModel deviceDetectedAttributeModel) {

        // mThreatFactors must be non-null; it is copied into an array for the DAO's lookup by
        // names.
        List<String> threatFactorsList = deviceDetectedAttributeModel.mThreatFactors;
        String[] threatFactors = threatFactorsList.toArray(new String[threatFactorsList.size()]);

        List<PolicyMitigationModel> policyMitigationModels = mPolicyMitigationModelDao.findByNames(threatFactors);

        if (CollectionUtils.isNotEmpty(policyMitigationModels)) {

            // go for all policy mitigation and unite all actions and select the highest level
            Set<ThreatAction> threatOnSet = new HashSet<>();
            Set<ThreatAction> threatOffSet = new HashSet<>();
            RiskLevel highestRiskLevel = RiskLevel.UN;
            for (PolicyMitigationModel model : policyMitigationModels) {
                PolicyMitigationItem mitigationItem = new PolicyMitigationItem(model);
                threatOnSet.addAll(mitigationItem.getActionsOn());
                threatOffSet.addAll(mitigationItem.getActionsOff());
                // Keeps the level with the smallest getOrder, starting from UN; e.g. for rows with
                // orders 2 and 1, and UN's order above both, the level with order 1 is kept.
                highestRiskLevel = highestRiskLevel.getOrder() > model.riskLevel.getOrder() ? model.riskLevel : highestRiskLevel;
            }

            // A result is built only when both the merged on set and the merged off set hold at
            // least one action; otherwise the method returns null even though mitigations were
            // found.
            if (threatOnSet.size() > 0 && threatOffSet.size() > 0) {
                // Copied from HashSets, so the order of actions in these lists is not fixed.
                ArrayList<ThreatAction> threatOn = new ArrayList<>(threatOnSet);
                ArrayList<ThreatAction> threatOff = new ArrayList<>(threatOffSet);

                DeviceDetectedAttributeInfo deviceDetectedAttributeInfo = new DeviceDetectedAttributeInfo();
                deviceDetectedAttributeInfo.setKey(deviceDetectedAttributeModel.mType);
                deviceDetectedAttributeInfo.setThreatId(deviceDetectedAttributeModel.mThreatId);
                deviceDetectedAttributeInfo.setThreatOn(threatOn);
                deviceDetectedAttributeInfo.setThreatOff(threatOff);
                deviceDetectedAttributeInfo.setTimestamp(System.currentTimeMillis());
                deviceDetectedAttributeInfo.setActionsParameters(getParams(threatOn, threatOff));
                deviceDetectedAttributeInfo.setDetectedOnServer(false);

                // Fill device detected attribute information in case of phishing SMS
                if (SmsAttackType.SMS_PHISHING.name().equals(deviceDetectedAttributeModel.mType)) {
                    deviceDetectedAttributeInfo.setMsgAddress(deviceDetectedAttributeModel.mMsgAddress);
                    deviceDetectedAttributeInfo.setMsgThreadId(deviceDetectedAttributeModel.mMsgThreadId);
                    deviceDetectedAttributeInfo.setMsgId(deviceDetectedAttributeModel.mAttributeId);
                }

                deviceDetectedAttributeInfo.setDescription(mDescriptionsUtils.createHtmlDescription(threatFactors));
                deviceDetectedAttributeInfo.setThreatFactors(threatFactorsList);
                List<PolicyMitigationItem> threatFactorsList2 = mDescriptionsUtils.threatFactorsToDescription(threatFactors);

                if (CollectionUtils.isEmpty(threatFactorsList2)) {
                    LogServices.warning("Couldn't find title for: " + deviceDetectedAttributeModel);
                    deviceDetectedAttributeInfo.setTitle("");
                } else {
                    // The title comes from the first description item returned for the threat
                    // factors.
                    deviceDetectedAttributeInfo.setTitle(threatFactorsList2.get(0).getTitle());
                }
                deviceDetectedAttributeInfo.setRiskLevel(highestRiskLevel.name());
                return deviceDetectedAttributeInfo;
            }
        } else {
            LogServices.verbose("can't find mitigations for: " + deviceDetectedAttributeModel);
        }
        return null;
    }

    /**
     * check if this specific app contains threat factors in the policy
     *
     * @param app                     app to check
     * @param threatFactorsForSingleApp threat factors
     * @return null if all threatFactors are not in the policy, other MalwareInfo
     * object which contains the actions that need to be taken
     */
    public MalwareInfo checkThreatFactorsSingleApp(OnlyWifiAppInfo app, AppThreatFactorsDetails threatFactorsForSingleApp) {
        MalwareInfo malwareInfo = null;
        // Same flow as the device-attribute check: look up mitigation rows for all factors, merge
        // their actions into sets and take the level with the smallest getOrder.
        String[] threatFactors = threatFactorsForSingleApp.getThreatFactors();
        List<PolicyMitigationModel> policyMitigationModels = mPolicyMitigationModelDao.findByNames(threatFactors);
        if (CollectionUtils.isNotEmpty(policyMitigationModels)) {

            // go for all policy mitigation and unite all actions and select the highest level
            Set<ThreatAction> threatOnSet = new HashSet<>();
            Set<ThreatAction> threatOffSet = new HashSet<>();
            RiskLevel highestRiskLevel = RiskLevel.UN;
            for (PolicyMitigationModel model : policyMitigationModels) {
                PolicyMitigationItem mitigationItem = new PolicyMitigationItem(model);
                threatOnSet.addAll(mitigationItem.getActionsOn());
                threatOffSet.addAll(mitigationItem.getActionsOff());
                highestRiskLevel = highestRiskLevel.getOrder() > model.riskLevel.getOrder() ? model.riskLevel : highestRiskLevel;
            }

            // A MalwareInfo is built only when both merged sets are non-empty; otherwise null is
            // returned.
            if (threatOnSet.size() > 0 && threatOffSet.size() > 0) {
                malwareInfo = androidAppToMalwareInfo(app);
                ArrayList<ThreatAction> threatOn = new ArrayList<>(threatOnSet);
                ArrayList<ThreatAction> threatOff = new ArrayList<>(threatOffSet);
                malwareInfo.setThreatOn(threatOn);
                malwareInfo.setThreatOff(threatOff);
                malwareInfo.setActionsParameters(getParams(threatOn, threatOff));
                malwareInfo.setDescription(mDescriptionsUtils.createHtmlDescription(threatFactorsForSingleApp));
                // The factor list stored on the result keeps the caller's order, including factors
                // that had no mitigation row.
                malwareInfo.setThreatFactors(Arrays.asList(threatFactors));
                malwareInfo.setRiskLevel(highestRiskLevel.name());
            }
        } else {
            LogServices.verbose("can't find mitigations for: " + app.toString());
        }
        return malwareInfo;
    }


    /**
     * Convert an android app in policy to malware info object
     */
    protected MalwareInfo policyAppToSignature(OnlyWifiAppInfo appInfo, PolicyApplicationModel policyApplicationModel) {
        // Logs the total mitigation count and has no effect on the result.
        LogServices.verbose("MITIGATION COUNT: " + mPolicyMitigationModelDao.countAll());
        MalwareInfo signature = androidAppToMalwareInfo(appInfo);
        // Looks up the mitigation row by the item's policy name, i.e. the JSON list key it arrived
        // under. A row with that name must exist, because its riskLevel is read directly below.
        PolicyMitigationModel mitigationModel = mPolicyMitigationModelDao.findByName(policyApplicationModel.policy);
        PolicyMitigationItem mitigationItem = new PolicyMitigationItem(mitigationModel);
        signature.setThreatOn(mitigationItem.getActionsOn());
        signature.setThreatOff(mitigationItem.getActionsOff());
        signature.setActionsParameters(getParams(mitigationItem.getActionsOn(), mitigationItem.getActionsOff()));
        signature.setDescription(mDescriptionsUtils.createPolicyHtml(policyApplicationModel.policy, mitigationModel.riskLevel));
        signature.setRiskLevel(mitigationModel.riskLevel.name());
        return signature;
    }

    /**
     * Convert an android app to malware info object
     */
    private MalwareInfo androidAppToMalwareInfo(OnlyWifiAppInfo appInfo) {
        // Sets only identity fields and a timestamp; callers add actions, description and risk
        // level.
        MalwareInfo signature = new MalwareInfo();
        signature.setThreatId(appInfo.getAppID());
        signature.setPackageName(appInfo.getPackageName());
        signature.setAppName(appInfo.getName());
        signature.setTimestamp(System.currentTimeMillis());
        return signature;
    }

    /**
     * Convert a list of ThreatActions into a params object
     */
    protected Map<String, Map<String, String>> getParams(List<ThreatAction> threatOn, List<ThreatAction> threatOff) {
        // On and off actions are merged, so an action in both lists is looked up twice but stored
        // once under its name.
        List<ThreatAction> threatActions = new ArrayList<>();
        threatActions.addAll(threatOn);
        threatActions.addAll(threatOff);
        Map<String, Map<String, String>> params = new HashMap<>();

        if (CollectionUtils.isNotEmpty(threatActions)) {
            PolicyActionParamModel policyActionParamModel;
            for (ThreatAction action : threatActions) {
                policyActionParamModel = mPolicyActionParamModelDao.findByAction(action.name());
                // place only not empty params
                if (policyActionParamModel != null && MapUtils.isNotEmpty(policyActionParamModel.actionParams)) {
                    params.put(action.name(), policyActionParamModel.actionParams);
                }
            }
        }
        return params;
    }
}
