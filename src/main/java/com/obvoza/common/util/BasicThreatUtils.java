/*
 * Converts threat records between the shared BasicThreatModel class family and two stored row
 * types: MalwareModel rows reached through MalwareDao and BasicThreat rows reached through
 * BasicThreatDao. Reads go from a DAO through toBasicThreatModel, which picks the model subclass
 * from the stored threat type name and then fills the common fields. Writes go through
 * toMalwareListModel or toBasicThreat, which flatten the subclass fields into a single row. Action
 * lists are stored as SEPARATOR-joined enum names and action parameters as JSON text, each through
 * a matching helper pair here. updateAllNetworkCertificates makes the BasicThreat table match a
 * given list.
 */
package com.obvoza.common.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obvoza.common.logging.LogServices;
import com.obvoza.dao.BasicThreatDao;
import com.obvoza.dao.MalwareDao;
import com.obvoza.model.BasicThreat;
import com.obvoza.model.DeviceDetectedAttributeInfo;
import com.obvoza.model.MalwareModel;
import com.obvoza.model.SMSPhishingExtraData;
import com.dalsato.mobile_shared.enums.SmsAttackType;
import com.dalsato.mobile_shared.enums.ThreatAction;
import com.dalsato.mobile_shared.enums.ThreatType;
import com.dalsato.mobile_shared.model.BasicThreatModel;
import com.dalsato.mobile_shared.model.MalwareInfo;
import com.dalsato.mobile_shared.model.PropertyInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

@Singleton
public class BasicThreatUtils {
    /**
     * Joins and splits stored ThreatAction names; nothing is escaped, so an action name containing
     * ";" would be split apart when read back.
     */
    public final static String      SEPARATOR     = ";";
    private MalwareDao              mMalwareDao;
    private BasicThreatDao          mBasicThreatDao;
    /**
     * Gson needs the full generic type because erasure hides it at runtime; both JSON helpers
     * share this one token so they write and read the same nested-map shape.
     */
    private Type _typeOfHashMap = new TypeToken<Map<String, Map<String, String>>>() {}.getType();

    @Inject
    public BasicThreatUtils(BasicThreatDao threatsDao, MalwareDao malwareDao) {
        this.mBasicThreatDao = threatsDao;
        this.mMalwareDao = malwareDao;
    }

    public List<BasicThreatModel> getMalwareList() {
        List<MalwareModel> malwareList = mMalwareDao.getAll();

        return toListOfBasicThreatModel(malwareList);
    }

    public List<BasicThreatModel> getMalwareListByType(String threatType, boolean isDetectedByThreatService) {
        List<MalwareModel> malwareList = mMalwareDao.findByTypeAndDetected(threatType, isDetectedByThreatService);

        return toListOfBasicThreatModel(malwareList);
    }

    /**
     * Returns null when no row has this id or the row has no threat type, because
     * toBasicThreatModel returns null for both.
     */
    public BasicThreatModel getFromMalwareListById(String threatId) {
        MalwareModel malware = mMalwareDao.findByThreatId(threatId);
        return toBasicThreatModel(malware);
    }

    /**
     * Saves or updates every certificate from the list and deletes stored certificates that are not in it
     *
     * @param networkCertificateList list of BasicThreatModel objects that represent certificates
     */
    public void updateAllNetworkCertificates(List<BasicThreatModel> networkCertificateList) {
        // A null list leaves the table untouched, while an empty list reaches the delete loop and
        // removes every stored row.
        if (networkCertificateList == null) {
            return;
        }

        LogServices.info(String.format("updating certs. count: %s", networkCertificateList.size()));
        // The snapshot is taken before any save, so the delete pass below compares against the
        // table's earlier contents and not against the rows just written.
        List<BasicThreat> entitiesFromDb = mBasicThreatDao.getAll();

        List<BasicThreat> newEntities = new ArrayList<>();
        // Keyed by threatId; if two models share an id, both are passed to saveOrUpdate, and the
        // map keeps only the later one, which does not affect the delete check.
        HashMap<String, BasicThreat> newCertIds = new HashMap<>();
        for (BasicThreatModel model : networkCertificateList) {
            BasicThreat entity = this.toBasicThreat(model);
            newEntities.add(entity);
            newCertIds.put(entity.threatId, entity);
        }

        //save or update all certificates from input list
        for (BasicThreat entity : newEntities) {
            mBasicThreatDao.saveOrUpdate(entity);
        }

        //delete all certificates from DB that are not in the new cert list
        for (BasicThreat hasCert : entitiesFromDb) {
            if (!newCertIds.containsKey(hasCert.threatId)) {
                mBasicThreatDao.delete(hasCert);
            }
        }
    }

    public void addToMalwareList(BasicThreatModel basicThreatModel) {
        mMalwareDao.save(toMalwareListModel(basicThreatModel));
    }

    public boolean addToMalwareListIfNotExist(BasicThreatModel basicThreatModel) {
        return mMalwareDao.insertIfAbsent(toMalwareListModel(basicThreatModel));
    }

    public boolean updateInMalwareListIfExist(BasicThreatModel basicThreatModel) {
        return mMalwareDao.updateIfExists(toMalwareListModel(basicThreatModel));
    }

    /**
     * Returns the deleted row's stored threat type name so the caller can tell what kind of threat
     * went away; returns null and deletes nothing when the id is unknown.
     */
    public String deleteFromMalwareList(String threatId) {
        MalwareModel malware = mMalwareDao.findByThreatId(threatId);
        if (malware != null) {
            mMalwareDao.delete(malware);
            return malware.threatType;
        }
        return null;
    }

    public boolean markRemoveMalware(String threatId) {
        return mMalwareDao.markRemoved(threatId);
    }

    public void addBasicThreatList(BasicThreatModel basicThreatModel) {
        mBasicThreatDao.save(toBasicThreat(basicThreatModel));
    }

    /**
     * Picks the model subclass from the stored type name; a null row or null type gives null, and
     * a name that ThreatType lacks makes valueOf throw IllegalArgumentException.
     */
    public BasicThreatModel toBasicThreatModel(MalwareModel malwareModel) {
        BasicThreatModel basicThreatModel = null;

        if (malwareModel != null && malwareModel.threatType != null) {
            ThreatType threatType = ThreatType.valueOf(malwareModel.threatType);

            switch (threatType) {
                case APPLICATION:
                    basicThreatModel = new MalwareInfo();
                    MalwareInfo malwareInfo = (MalwareInfo) basicThreatModel;
                    malwareInfo.setPackageName(malwareModel.packageName);
                    malwareInfo.setAppName(malwareModel.appName);
                    malwareInfo.setDetectedByFastAnalysis(malwareModel.detectedByFastAnalysis);
                    break;
                case PROPERTY:
                    basicThreatModel = new PropertyInfo();
                    PropertyInfo propertyInfo = (PropertyInfo) basicThreatModel;
                    propertyInfo.setKey(malwareModel.key);
                    propertyInfo.setValue(malwareModel.value);
                    propertyInfo.setTitle(malwareModel.title);
                    break;

                case DEVICE_DETECTED_ATTRIBUTE:
                    basicThreatModel = new DeviceDetectedAttributeInfo();
                    DeviceDetectedAttributeInfo deviceDetectedAttributeInfo = (DeviceDetectedAttributeInfo) basicThreatModel;
                    deviceDetectedAttributeInfo.setKey(malwareModel.key);
                    deviceDetectedAttributeInfo.setValue(malwareModel.value);
                    deviceDetectedAttributeInfo.setTitle(malwareModel.title);
                    // The JSON in extra is decoded only for an SMS_PHISHING key with a non-empty
                    // extra; this mirrors the write side in toMalwareListModel, which fills extra
                    // only for that key.
                    if (SmsAttackType.SMS_PHISHING.name().equals(deviceDetectedAttributeInfo.getKey()) && StringUtils.isNotEmpty(malwareModel.extra)){
                        Gson gson = new Gson();
                        SMSPhishingExtraData extraData = gson.fromJson(malwareModel.extra, SMSPhishingExtraData.class);
                        deviceDetectedAttributeInfo.setMsgThreadId(extraData.getMsgThreadId());
                        deviceDetectedAttributeInfo.setMsgId(extraData.getMsgId());
                        deviceDetectedAttributeInfo.setMsgAddress(extraData.getMsgAddress());
                    }

                    break;
                default: //any other type maps to the base model
                    basicThreatModel = new BasicThreatModel();
                    break;
            }

            // The common fields are applied after the switch so that every branch, including the
            // base-model default, receives them.
            basicThreatModel.setThreatId(malwareModel.threatId);
            basicThreatModel.setThreatType(threatType);
            // Stored text such as "X;Y" becomes a list of the two actions X and Y; empty or null
            // text gives an empty list.
            basicThreatModel.setThreatOn(stringToThreatActionList(malwareModel.threatOn));
            basicThreatModel.setThreatOff(stringToThreatActionList(malwareModel.threatOff));
            basicThreatModel.setTimestamp(malwareModel.timestamp);
            basicThreatModel.setActive(malwareModel.active);
            basicThreatModel.setRemoved(malwareModel.removed);
            basicThreatModel.setDescription(malwareModel.description);
            basicThreatModel.setDetectedOnServer(malwareModel.detectedOnServer);
            // Unparsable JSON in the column becomes an empty map instead of an exception.
            basicThreatModel.setActionsParameters(jsonToActionParams(malwareModel.actionsParameters));
            basicThreatModel.setRiskLevel(malwareModel.riskLevel);
            basicThreatModel.setThreatFactors(malwareModel.threatFactors);
        }

        return basicThreatModel;
    }

    /**
     * Same mapping as the MalwareModel overload, but it reads no extra, risk level or threat
     * factors, and toBasicThreat writes none of them either.
     */
    public BasicThreatModel toBasicThreatModel(BasicThreat basicThreat) {
        BasicThreatModel basicThreatModel = null;

        if (basicThreat != null && basicThreat.threatType != null) {
            ThreatType threatType = ThreatType.valueOf(basicThreat.threatType);

            switch (threatType) {
                case APPLICATION:
                    basicThreatModel = new MalwareInfo();
                    MalwareInfo malwareInfo = (MalwareInfo) basicThreatModel;
                    malwareInfo.setPackageName(basicThreat.packageName);
                    malwareInfo.setAppName(basicThreat.appName);
                    malwareInfo.setDetectedByFastAnalysis(basicThreat.detectedByFastAnalysis);
                    break;
                case PROPERTY:
                    basicThreatModel = new PropertyInfo();
                    PropertyInfo propertyInfo = (PropertyInfo) basicThreatModel;
                    propertyInfo.setKey(basicThreat.key);
                    propertyInfo.setValue(basicThreat.value);
                    propertyInfo.setTitle(basicThreat.title);
                    break;
                case DEVICE_DETECTED_ATTRIBUTE:
                    basicThreatModel = new DeviceDetectedAttributeInfo();
                    DeviceDetectedAttributeInfo deviceDetectedAttributeInfo = (DeviceDetectedAttributeInfo) basicThreatModel;
                    deviceDetectedAttributeInfo.setKey(basicThreat.key);
                    deviceDetectedAttributeInfo.setValue(basicThreat.value);
                    deviceDetectedAttributeInfo.setTitle(basicThreat.title);
                    break;

                default: //any other type maps to the base model
                    basicThreatModel = new BasicThreatModel();
                    break;
            }

            basicThreatModel.setThreatId(basicThreat.threatId);
            basicThreatModel.setThreatType(threatType);
            basicThreatModel.setThreatOn(stringToThreatActionList(basicThreat.threatOn));
            basicThreatModel.setThreatOff(stringToThreatActionList(basicThreat.threatOff));
            basicThreatModel.setTimestamp(basicThreat.timestamp);
            basicThreatModel.setActive(basicThreat.active);
            basicThreatModel.setRemoved(basicThreat.removed);
            basicThreatModel.setDescription(basicThreat.description);
            basicThreatModel.setDetectedOnServer(basicThreat.detectedOnServer);
            basicThreatModel.setActionsParameters(jsonToActionParams(basicThreat.actionsParameters));
        }

        return basicThreatModel;
    }

    /**
     * Flattens a model into one row: the common fields first, then the subclass fields chosen by
     * instanceof. A plain BasicThreatModel leaves the package, key and title columns unset, and
     * null input gives null.
     */
    public BasicThreat toBasicThreat(BasicThreatModel basicThreatModel) {
        BasicThreat basicThreat = null;

        if (basicThreatModel != null) {
            basicThreat = new BasicThreat();

            basicThreat.threatId = basicThreatModel.getThreatId();
            // Stores the enum name so toBasicThreatModel can turn it back with ThreatType.valueOf.
            basicThreat.threatType = basicThreatModel.getThreatType().toString();
            basicThreat.threatOn = threatActionListToString(basicThreatModel.getThreatOn());
            basicThreat.threatOff = threatActionListToString(basicThreatModel.getThreatOff());
            basicThreat.timestamp = basicThreatModel.getTimestamp();
            basicThreat.active = basicThreatModel.isActive();
            basicThreat.removed = basicThreatModel.isRemoved();
            basicThreat.description = basicThreatModel.getDescription();
            basicThreat.detectedOnServer = basicThreatModel.isDetectedOnServer();
            // A null parameter map is stored as "{}", so the column always holds a JSON object.
            basicThreat.actionsParameters = actionsParamsToJson(basicThreatModel.getActionsParameters());

            if (basicThreatModel instanceof MalwareInfo) {
                MalwareInfo malwareModel = (MalwareInfo) basicThreatModel;
                basicThreat.packageName = malwareModel.getPackageName();
                basicThreat.appName = malwareModel.getAppName();
                basicThreat.detectedByFastAnalysis = malwareModel.isDetectedByFastAnalysis();
            } else if (basicThreatModel instanceof PropertyInfo) {
                PropertyInfo propertyModel = (PropertyInfo) basicThreatModel;
                basicThreat.key = propertyModel.getKey();
                basicThreat.value = propertyModel.getValue();
                basicThreat.title = propertyModel.getTitle();
            } else if (basicThreatModel instanceof DeviceDetectedAttributeInfo) {
                DeviceDetectedAttributeInfo detectedAttribute = (DeviceDetectedAttributeInfo) basicThreatModel;
                basicThreat.key = detectedAttribute.getKey();
                basicThreat.value = detectedAttribute.getValue();
                basicThreat.title = detectedAttribute.getTitle();
            }
        }

        return basicThreat;
    }

    /**
     * Same flattening as toBasicThreat, but it also carries risk level and threat factors, and for
     * SMS phishing attributes it packs the message fields into extra as JSON.
     */
    public MalwareModel toMalwareListModel(BasicThreatModel basicThreatModel) {
        MalwareModel malwareModel = null;

        if (basicThreatModel != null) {
            malwareModel = new MalwareModel();

            malwareModel.threatId = basicThreatModel.getThreatId();
            malwareModel.threatType = basicThreatModel.getThreatType().toString();
            malwareModel.threatOn = threatActionListToString(basicThreatModel.getThreatOn());
            malwareModel.threatOff = threatActionListToString(basicThreatModel.getThreatOff());
            malwareModel.timestamp = basicThreatModel.getTimestamp();
            malwareModel.active = basicThreatModel.isActive();
            malwareModel.removed = basicThreatModel.isRemoved();
            malwareModel.description = basicThreatModel.getDescription();
            malwareModel.detectedOnServer = basicThreatModel.isDetectedOnServer();
            malwareModel.actionsParameters = actionsParamsToJson(basicThreatModel.getActionsParameters());
            malwareModel.riskLevel = basicThreatModel.getRiskLevel();
            malwareModel.threatFactors = basicThreatModel.getThreatFactors();

            if (basicThreatModel instanceof MalwareInfo) {
                MalwareInfo malwareInfo = (MalwareInfo) basicThreatModel;
                malwareModel.packageName = malwareInfo.getPackageName();
                malwareModel.appName = malwareInfo.getAppName();
                malwareModel.detectedByFastAnalysis = malwareInfo.isDetectedByFastAnalysis();
            } else if (basicThreatModel instanceof PropertyInfo) {
                PropertyInfo propertyInfo = (PropertyInfo) basicThreatModel;
                malwareModel.key = propertyInfo.getKey();
                malwareModel.value = propertyInfo.getValue();
                malwareModel.title = propertyInfo.getTitle();
            } else if (basicThreatModel instanceof DeviceDetectedAttributeInfo) {
                DeviceDetectedAttributeInfo deviceDetectedAttributeInfo = (DeviceDetectedAttributeInfo) basicThreatModel;
                malwareModel.key = deviceDetectedAttributeInfo.getKey();
                malwareModel.value = deviceDetectedAttributeInfo.getValue();
                malwareModel.title = deviceDetectedAttributeInfo.getTitle();
                // Only the SMS_PHISHING key gets extra; other attribute keys leave it unset, which
                // the reader treats as having no message data.
                if (SmsAttackType.SMS_PHISHING.name().equals(malwareModel.key)) {
                    SMSPhishingExtraData sdata = new SMSPhishingExtraData(deviceDetectedAttributeInfo.getMsgThreadId(), deviceDetectedAttributeInfo.getMsgId(), deviceDetectedAttributeInfo.getMsgAddress());
                    Gson gson = new Gson();
                    malwareModel.extra = gson.toJson(sdata, SMSPhishingExtraData.class);
                }
            }
        }

        return malwareModel;
    }

    /**
     * Each row maps one-to-one, so a row with a null threat type yields a null entry in the result
     * at the same position.
     */
    public List<BasicThreatModel> toListOfBasicThreatModel(List<MalwareModel> malwareList) {
        List<BasicThreatModel> basicThreatModelList = new ArrayList<BasicThreatModel>();

        for (MalwareModel row : malwareList) {
            basicThreatModelList.add(this.toBasicThreatModel(row));
        }

        return basicThreatModelList;
    }

    /**
     * Null lists and null entries are skipped. For example, [X, null, Y] builds "X;Y;", and the
     * trailing separator is then cut to give "X;Y". An empty or null list gives "".
     */
    public String threatActionListToString(List<ThreatAction> threatActions) {
        int dataLength = 0;
        StringBuilder sb = new StringBuilder();

        if (threatActions != null) {
            for (ThreatAction threatAction : threatActions) {
                if (threatAction != null) {
                    sb.append(threatAction.toString()).append(SEPARATOR);
                }
            }
        }

        dataLength = sb.length();

        if (dataLength > 0) {
            // Removes the separator appended after the last action; the length check keeps an
            // empty builder from getting a negative length.
            sb.setLength(dataLength - SEPARATOR.length());
        }

        return sb.toString();
    }

    /**
     * Reverses threatActionListToString. Empty pieces are skipped, so "X;;Y" gives [X, Y]. A name
     * ThreatAction does not define is logged and dropped instead of failing the whole list.
     */
    public List<ThreatAction> stringToThreatActionList(String threatActionsInfo) {
        List<ThreatAction> actions = new ArrayList<ThreatAction>();

        if (StringUtils.isNotEmpty(threatActionsInfo)) {
            String[] stringArray = threatActionsInfo.split(SEPARATOR);
            if (stringArray != null && stringArray.length > 0) {
                for (String actionInfo : stringArray) {
                    try {
                        if (!TextUtils.isEmpty(actionInfo)) {
                            ThreatAction threatAction = ThreatAction.valueOf(actionInfo);
                            actions.add(threatAction);
                        }
                    } catch (IllegalArgumentException ex) {
                        LogServices.error(String.format("Wrong ThreatAction: %s", actionInfo));
                    }
                }
            }
        }

        return actions;
    }

    /**
     * Replaces null with an empty map so Gson writes "{}" instead of "null".
     */
    public String actionsParamsToJson(Map<String, Map<String, String>> actionsParameters) {
        if (null == actionsParameters) {
            actionsParameters = new HashMap<>();
        }

        Gson gson = new Gson();

        return gson.toJson(actionsParameters, _typeOfHashMap);
    }

    /**
     * Any exception from Gson leads to an empty map, so a bad stored value does not stop the
     * threat from loading.
     */
    public Map<String,Map<String,String>> jsonToActionParams(String actionParamsJson) {

        Map params;

        try {
            Gson gson = new Gson();
            params = gson.fromJson(actionParamsJson, _typeOfHashMap);
        } catch (Exception e) {
            params = new HashMap();
        }

        return params;

    }

    /**
     * Builds a model without touching storage. A null type returns null. NETWORK_CERTIFICATE and
     * any unlisted type get the base class, which takes the type explicitly, while the two
     * subclass constructors take no type argument.
     */
    public BasicThreatModel createThreatModel(String threatId, ThreatType threatType, List<ThreatAction> threatOn, List<ThreatAction> threatOff, long timestamp, String description, Map<String, Map<String, String>> actionsParameters) {
        BasicThreatModel result = null;

        if (threatType != null) {
            switch (threatType) {
                case APPLICATION:
                    result = new MalwareInfo(threatId, threatOn, threatOff, timestamp, description, actionsParameters);
                    break;
                case PROPERTY:
                    result = new PropertyInfo(threatId, threatOn, threatOff, timestamp, description, actionsParameters);
                    break;
                case NETWORK_CERTIFICATE:
                default:
                    result = new BasicThreatModel(threatId, threatType, threatOn, threatOff, timestamp, description, actionsParameters);
                    break;
            }
        }

        return result;
    }
}
