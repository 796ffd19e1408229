/*
 * Fetches threat-factor details from the server. getThreatFactors splits a package list into
 * batches no larger than the limit stored in AppPrefs and calls the API once per batch with the
 * stored server version; getThreatFactor wraps it for one package. getThreatFactorsForApk first
 * fills an AppBasicInfo with its manifest and the indicators ODDUtils finds, then sends it as JSON
 * for a sync.
 */
package com.obvoza.policy;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obvoza.app_manager.AppListManager;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.common.util.ODDUtils;
import com.obvoza.gson.GsonUtils;
import com.obvoza.version.api.ThreatFactorsServerApiMethod;
import com.dalsato.mobile_shared.model.AppBasicInfo;
import com.dalsato.mobile_shared.model.AppThreatFactorsDetails;
import com.dalsato.mobile_shared.version.api.ThreatFactorApi;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

@Singleton
public class PolicyApiHandler {

  private GsonUtils gsonUtils;
  private AppPrefs prefs;
  private ThreatFactorsServerApiMethod threatFactorsApi;
  private final AppListManager appManager;
  private final ODDUtils oddUtils;

  @Inject
  public PolicyApiHandler(GsonUtils gsonUtils,
                          AppPrefs prefs,
                          ThreatFactorsServerApiMethod threatFactorsApi,
                          AppListManager appManager,
                          ODDUtils oddUtils) {
    this.gsonUtils = gsonUtils;
    this.prefs = prefs;
    this.threatFactorsApi = threatFactorsApi;
    this.appManager = appManager;
    this.oddUtils = oddUtils;
  }

  public List<AppThreatFactorsDetails> getThreatFactors(List<String> pkgList) throws FileNotFoundException, UnsupportedEncodingException {

    int size = prefs.getThreatFactorsLimit(); // GET SIZE FROM SETTINGS
    List<AppThreatFactorsDetails> threats = new ArrayList<>();

    // For 250 packages and a limit of 100, the batches are [0,100), [100,200) and [200,250),
    // giving three calls with results appended in that order. An empty list makes no call and
    // returns an empty list.
    for (int i = 0; i < pkgList.size(); i += size) {
      // subList is a view of pkgList, so the caller's list must not be structurally changed while
      // the loop runs.
      List<String> _pkgList = pkgList.subList(i, Math.min(pkgList.size(), i + size));
      if (_pkgList.size() > 0) {
        ThreatFactorApi.Input input = new ThreatFactorApi.Input(_pkgList);
        // An exception from any batch propagates, and the results already gathered are not
        // returned.
        ThreatFactorApi.Output output = threatFactorsApi.invoke(input, prefs.getServerVersion());
        threats.addAll(output.getThreatsList());
      }
    }

    return threats;
  }

  public AppThreatFactorsDetails getThreatFactor(String packageName) throws FileNotFoundException, UnsupportedEncodingException {
    List<String> list = new ArrayList<>();
    list.add(packageName);

    List<AppThreatFactorsDetails> threatFactors = getThreatFactors(list);
    AppThreatFactorsDetails details = null;

    // Yields null when the server returns nothing; with several entries only the first is used.
    if (CollectionUtils.isNotEmpty(threatFactors)) {
      details = threatFactors.get(0);
    }

    return details;
  }

  public AppThreatFactorsDetails getThreatFactorsForApk(AppBasicInfo appInfo) throws UnsupportedEncodingException {

    // Sync the manifest file
    appInfo.setManifestMf(appManager.readManifestOfInfo(appInfo));
    // Sync the odd indicators
    StringBuilder indicators = new StringBuilder();
    // The builder starts empty and analyzeApk fills it. Both this and the manifest update above
    // change the caller's appInfo, and they must happen before serialization so the server
    // receives them.
    oddUtils.analyzeApk(appInfo.getApkLocation(), new HashSet<>(), indicators);
    appInfo.setDeviceIndicators(indicators.toString());

    // Serialized against AppBasicInfo explicitly before being sent through syncThreatFactors.
    String jsonContent = gsonUtils.toJsonWithType(appInfo, AppBasicInfo.class);
    return threatFactorsApi.syncThreatFactors(jsonContent);
  }
}
