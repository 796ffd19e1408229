/*
 * Retries the download of threat descriptions and, when the download reports success, rewrites the
 * description of each known threat. Threats with threat factors get an HTML description built from
 * those factors, and a PropertyInfo threat also gets the title of its first factor. A MalwareInfo
 * threat without factors is looked up in the app list and checked against policy again to obtain a
 * description. handleMsg returns true in every case, and failures are retried through the
 * descriptions manager's own scheduling.
 */
package com.obvoza.retry_msg.impl;

import com.google.inject.Inject;
import com.obvoza.app_manager.AppListManager;
import com.obvoza.app_manager.OnlyWifiAppInfo;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.util.DescriptionsUtils;
import com.obvoza.common.util.PolicyUtils;
import com.obvoza.common.util.S3DownloadUtils;
import com.obvoza.malware.MalwareDetection;
import com.obvoza.model.RetryMsg;
import com.obvoza.model.policy.ThreatFactorDescription;
import com.obvoza.policy.DescriptionsManager;
import com.obvoza.retry_msg.RetryMsgHandler;
import com.dalsato.mobile_shared.model.BasicThreatModel;
import com.dalsato.mobile_shared.model.MalwareInfo;
import com.dalsato.mobile_shared.model.PropertyInfo;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DescriptionsRetrySendMsgHandler implements RetryMsgHandler {
    private S3DownloadUtils mS3DownloadUtils;
    private DescriptionsManager mDescriptionsManager;
    private DescriptionsUtils mDescriptionsUtils;
    private PolicyUtils mPolicyUtils;
    private MalwareDetection mMalwareDetection;
    private AppListManager mAppList;

    @Inject
    public DescriptionsRetrySendMsgHandler(
            S3DownloadUtils S3DownloadUtils,
            DescriptionsManager descriptionsManager,
            DescriptionsUtils descriptionsUtils,
            PolicyUtils policyUtils,
            MalwareDetection malwareDetection,
            AppListManager appList)
    {
        mS3DownloadUtils = S3DownloadUtils;
        mDescriptionsManager = descriptionsManager;
        mDescriptionsUtils = descriptionsUtils;
        mPolicyUtils = policyUtils;
        mMalwareDetection = malwareDetection;
        mAppList = appList;
    }

    @Override
    public boolean handleMsg(RetryMsg msg) {
        try {
            LogServices.info("handling description download");
            // A false result skips the update and schedules nothing; only an exception leads to
            // scheduleDescriptionsRetry.
            boolean result = mS3DownloadUtils.downloadDescription();
            if (result) {
                updateDescriptions();
            }
        }
        catch (Exception e) {
            LogServices.warning("Downloading error (description), retrying...\n" , e);
            // Retry
            mDescriptionsManager.scheduleDescriptionsRetry();
        }
        // True even after an exception, so the retry mechanism treats the message as done; any
        // further attempt comes from scheduleDescriptionsRetry.
        return true;
    }

    /**
     * Each threat is stored through updateMalware as soon as its new description is set, not in
     * one batch at the end.
     */
    private void updateDescriptions() {
        // Any exception ends the loop early. Threats updated before it stay updated, listeners
        // are notified and a retry is scheduled.
        try {
            LogServices.info("updating descriptions");
            for (BasicThreatModel malwareInfo : mMalwareDetection.getMalwareList()) {
                List<String> tf = malwareInfo.getThreatFactors();
                String description = null;
                if (tf != null) {
                    String[] threatFactors = tf.toArray(new String[tf.size()]);
                    description = mDescriptionsUtils.createHtmlDescription(threatFactors);

                    // Only PropertyInfo threats with at least one factor get a title, taken from
                    // the first factor's entry. Example: factors ["x","y"] give the title of "x",
                    // while the description covers both.
                    if (malwareInfo instanceof PropertyInfo && threatFactors != null && threatFactors.length > 0) {
                        String key = threatFactors[0];

                        ThreatFactorDescription tfd = mDescriptionsUtils.getThreatFactorDescription(key);

                        ((PropertyInfo) malwareInfo).setTitle(tfd.getTitle());
                    }

                    // An empty or null description keeps the threat's old description and skips
                    // updateMalware, so nothing is stored for it.
                    if (StringUtils.isNotEmpty(description)) {
                        malwareInfo.setDescription(description);

                        mMalwareDetection.updateMalware(malwareInfo);
                    }
                    else {
                        LogServices.warning(String.format("No new description for %s : %s", malwareInfo.getThreatType(),
                                malwareInfo.getThreatId()));
                        LogServices.verbose("No new description for\n" + malwareInfo.toString());
                    }
                }
                else {
                    // Only MalwareInfo threats without factors can be recovered. The app whose ID
                    // equals the threat ID is found, and the policy check runs on it again.
                    if (malwareInfo instanceof MalwareInfo) {
                        // Find again
                        OnlyWifiAppInfo appInfo = mAppList.findApkById(malwareInfo.getThreatId());
                        if (appInfo != null) {
                            MalwareInfo mi = mPolicyUtils.checkInPolicySingleApp(appInfo);
                            if (mi != null) {
                                // The description comes from the fresh policy result and is stored
                                // even if it is empty.
                                description = mi.getDescription();

                                malwareInfo.setDescription(description);

                                mMalwareDetection.updateMalware(malwareInfo);
                            }
                            else {
                                LogServices.warning(String.format("Not in policy for %s : %s", malwareInfo.getThreatType(),
                                        malwareInfo.getThreatId()));
                                LogServices.verbose("Not in policy for\n" + malwareInfo.toString());

                            }
                        }
                        else {
                            LogServices.warning(String.format("Not in app list for %s : %s", malwareInfo.getThreatType(),
                                    malwareInfo.getThreatId()));
                            LogServices.verbose("Not in app list for\n" + malwareInfo.toString());
                        }
                    }
                    else {
                        LogServices.warning(String.format("No threat factors for %s : %s", malwareInfo.getThreatType(), malwareInfo.getThreatId()));
                        LogServices.verbose("No threat factors for\n" + malwareInfo.toString());
                    }

                }
            }
            // Listeners are notified once per run, after every threat has been processed.
            mMalwareDetection.notifyListeners();
        }
        catch (Exception e) {
            LogServices.warning("Error descriptions recalculations, retrying...\n", e);
            // Also notified on failure, because threats updated before the exception have already
            // been stored.
            mMalwareDetection.notifyListeners();
            mDescriptionsManager.scheduleDescriptionsRetry();
        }
    }

}
