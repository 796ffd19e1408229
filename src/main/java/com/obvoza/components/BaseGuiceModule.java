/*
 * Builds the application's Guice object graph from one Android Context. configure() binds logging,
 * a Gson that handles only @Expose fields, and two SharedPreferences files told apart by qualifier
 * annotations. The @Provides methods then construct each service by hand, passing the module's
 * Context and whatever collaborators Guice resolves from their parameters. Most are @Singleton and
 * so are shared across the injector, while message handlers, retry handlers and some HTTP clients
 * are built anew on each injection. getMitmUtils picks between a class loaded at runtime from a
 * dex file, cached in a static field, and a mock.
 */
package com.obvoza.components;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.inject.AbstractModule;
import com.google.inject.Provider;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.obvoza.app_manager.AppListManager;
import com.obvoza.resources.StringRes;
import com.obvoza.bluetooth.BlueBorneHandler;
import com.obvoza.common.ArpUtils;
import com.obvoza.common.DeviceDetectedAttributesUtils;
import com.obvoza.common.DexLoader;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.IntentRescheduler;
import com.obvoza.common.LocalizationUtils;
import com.obvoza.common.MitmUtilsMock;
import com.obvoza.common.NotificationHelper;
import com.obvoza.common.PermissionsUtils;
import com.obvoza.common.ProcessUtils;
import com.obvoza.common.ScannedAppsUtils;
import com.obvoza.common.SimpleAjaxUtils;
import com.obvoza.common.VpnUtils;
import com.obvoza.common.analytics.FastAnalysisTracker;
import com.obvoza.common.analytics.GoogleAnalyticsProvider;
import com.obvoza.common.featureflag.FeatureFlagHandler;
import com.obvoza.common.http.InsecureHttpClient;
import com.obvoza.common.http.InsecureMtpHttpClient;
import com.obvoza.common.http.MtpHttpClient;
import com.obvoza.common.http.SecuredHttpClient;
import com.obvoza.common.http.HttpClientWrapper;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.logging.LogPrinter;
import com.obvoza.common.logging.RotatingLogSetup;
import com.obvoza.common.logging.rotating.RotatingLogsManager;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.common.prefs.TimeOutPersistenceManager;
import com.obvoza.common.push.PushRegistrationManager;
import com.obvoza.common.push.PushyWrapper;
import com.obvoza.common.util.AmazonS3ClientProvider;
import com.obvoza.common.util.BackgroundManager;
import com.obvoza.common.util.BasicThreatUtils;
import com.obvoza.common.util.CommonUtils;
import com.obvoza.common.util.DescriptionsUtils;
import com.obvoza.common.util.DeviceConfigurationManager;
import com.obvoza.common.util.EncryptionUtils;
import com.obvoza.common.util.FlavourUtils;
import com.obvoza.common.util.GeoLocationUtils;
import com.obvoza.common.util.MitmUtils;
import com.obvoza.common.util.NetworkUtils;
import com.obvoza.common.util.ODDUtils;
import com.obvoza.common.util.PolicyUtils;
import com.obvoza.common.util.PropertiesUtils;
import com.obvoza.common.util.S3DownloadUtils;
import com.obvoza.components.injection.InjectionQualifierA;
import com.obvoza.components.injection.InjectionQualifierB;
import com.obvoza.components.notifications.AppInactiveNotificationHelper;
import com.obvoza.components.notifications.BulkNotificationHelper;
import com.obvoza.components.notifications.MalwareNotificationHelper;
import com.obvoza.components.notifications.OnboardingNotificationHelper;
import com.obvoza.components.notifications.UpgradeVerionNotificationHelper;
import com.obvoza.dao.AppChangeModelDao;
import com.obvoza.dao.ArpRecordModelDao;
import com.obvoza.dao.BasicThreatDao;
import com.obvoza.dao.DevicePropertyModelDao;
import com.obvoza.dao.EventMsgDao;
import com.obvoza.dao.PolicyActionParamModelDao;
import com.obvoza.dao.PolicyApplicationModelDao;
import com.obvoza.dao.PolicyDescriptionModelDao;
import com.obvoza.dao.PolicyMitigationModelDao;
import com.obvoza.dao.RetryMsgDao;
import com.obvoza.dao.ThreatFactorDescriptionModelDao;
import com.obvoza.device_detection.HeartbleedDetector;
import com.obvoza.device_detection.MmsManager;
import com.obvoza.device_detection.RealTimeReportUtils;
import com.obvoza.device_detection.arp_poisoning.ArpPoisonDetector;
import com.obvoza.device_detection.arp_poisoning.WifiMitmManager;
import com.obvoza.device_detection.certificate_pinning.MiTMDetectorProxy;
import com.obvoza.device_detection.certificate_pinning.PropertiesUpdaterListener;
import com.obvoza.device_detection.rogue_attack.RogueAttackDetector;
import com.obvoza.device_detection.root.RootDetector;
import com.obvoza.device_info.DeviceInfoScheduler;
import com.obvoza.device_info.NetworkCollectionScheduler;
import com.obvoza.device_info.NoopScheduler;
import com.obvoza.device_info.UploadSamplesScheduler;
import com.obvoza.gson.GsonUtils;
import com.obvoza.keep_alive.KeepAliveManager;
import com.obvoza.malware.MalwareDetection;
import com.obvoza.malware.mitigation_actions.ThreatActionEngine;
import com.obvoza.media_checker.MediaServerObserverManager;
import com.obvoza.messaging.handlers.AppUploadRequestMessageHandler;
import com.obvoza.messaging.handlers.AttributeDetectedOnServerMessageHandler;
import com.obvoza.messaging.handlers.ClientUpgradeMessageHandler;
import com.obvoza.messaging.handlers.ConfigurationChangeMessageHandler;
import com.obvoza.messaging.handlers.ForceAppUploadMessageHandler;
import com.obvoza.messaging.handlers.PolicyChangedMessageHandler;
import com.obvoza.messaging.handlers.PropertiesUploadMessageHandler;
import com.obvoza.messaging.handlers.ThreatFactorChangeMessageHandler;
import com.obvoza.messaging.handlers.UploadLogMessageHandler;
import com.obvoza.messaging.handlers.VersionUpdateMessageHandler;
import com.obvoza.policy.AttributesManager;
import com.obvoza.policy.DescriptionsManager;
import com.obvoza.policy.ODDManager;
import com.obvoza.policy.PolicyApiHandler;
import com.obvoza.policy.PolicyManager;
import com.obvoza.policy.utils.AppThreatFactorsUtils;
import com.obvoza.retry_msg.EventMsgManager;
import com.obvoza.retry_msg.RetrySendMsgHandlerFactory;
import com.obvoza.retry_msg.RetrySendMsgManager;
import com.obvoza.retry_msg.impl.AppListRetrySendMsgHandler;
import com.obvoza.retry_msg.impl.DescriptionsRetrySendMsgHandler;
import com.obvoza.retry_msg.impl.DeviceConfigurationRetrySendMsgHandler;
import com.obvoza.retry_msg.impl.PropertiesRetrySendMsgHandler;
import com.obvoza.retry_msg.impl.ServerAttributesRetrySendMsgHandler;
import com.obvoza.retry_msg.impl.ThreatListRetrySendMsgHandler;
import com.obvoza.server.AppActivationCheckerManager;
import com.obvoza.server.LocalServer;
import com.obvoza.server.LocalServerImpl;
import com.obvoza.settings.VPNSettingsProvider;
import com.obvoza.sms.SMSObserverManager;
import com.obvoza.status_update.ConnectivityUpdateManager;
import com.obvoza.status_update.WorkingIndicatorManager;
import com.obvoza.tunneling.AppRestartManager;
import com.obvoza.version.api.AppListClientApiMethod;
import com.obvoza.version.api.AppVersionClientApiMethod;
import com.obvoza.version.api.DeviceConfigurationApiMethod;
import com.obvoza.version.api.GetServerDetectedAttributesApiMethod;
import com.obvoza.version.api.ThreatFactorsServerApiMethod;
import com.obvoza.version.api.ThreatListClientApiMethod;

import java.lang.reflect.Method;

import dalvik.system.DexClassLoader;

import org.apache.http.impl.client.DefaultHttpClient;

import roboguice.util.Ln;

public class BaseGuiceModule extends AbstractModule {
  /**
   * Passed as the user agent to every HTTP client factory in this module; the Apache
   * DefaultHttpClient from getDefaultClient is the only client built without it.
   */
  public static final String USER_AGENT = "ExampleClient";

  /**
   * Protected so subclasses can reach it. Most providers pass it as the constructor's Context, and
   * configure() and getClient use it to read string resources and open preference files.
   */
  protected final Context _ctx;
  /**
   * Starts null and is written only inside getMitmUtils, after a successful reflective load.
   * Because it is static, once it is set any instance of this module returns the same object while
   * dex loading is enabled.
   */
  private static MitmUtils _mitmUtils = null;

  /**
   * Only stores the context. No binding or object exists until Guice calls configure() and the
   * provider methods while building the injector.
   */
  public BaseGuiceModule(Context ctx) {
    _ctx = ctx;
  }

  @Override
  protected void configure() {

    // Eager, so RotatingLogSetup is constructed while the injector is built rather than on first
    // injection.
    bind(RotatingLogSetup.class).asEagerSingleton();
    // Guice fills LogServices' static @Inject members once, while the injector is created, rather
    // than on each instance injection.
    requestStaticInjection(LogServices.class);

    // Roboguice's Ln logger writes through whichever Ln.Print is bound, so binding LogPrinter here
    // routes all Ln output through it.
    bind(Ln.Print.class).to(LogPrinter.class);
    // A single shared Gson instance that serializes and deserializes only fields marked @Expose. A
    // field added to a model without that annotation is silently skipped in both directions.
    bind(Gson.class).toInstance(new GsonBuilder()
        .excludeFieldsWithoutExposeAnnotation().create());
    // The first of two SharedPreferences bindings. Without the qualifier annotations the two would
    // collide as duplicate bindings of the same type. This file is read by AppPrefs through
    // getPersistanceManager, and its name comes from a string resource. It is opened once, when
    // configure() runs.
    bind(SharedPreferences.class).annotatedWith(InjectionQualifierA.class).toInstance(_ctx.getSharedPreferences(_ctx.getString(StringRes.SharedPrefFileBase), Context.MODE_PRIVATE));
    // The second preferences file, private to the app like the first, which
    // getTimeOutPersistenceManager hands to TimeOutPersistenceManager.
    bind(SharedPreferences.class).annotatedWith(InjectionQualifierB.class).toInstance(_ctx.getSharedPreferences(_ctx.getString(StringRes.SharedPrefTimeOut), Context.MODE_PRIVATE));
  }

  /**
   * Unscoped, so every injection or Provider.get() yields a new client. It is built with the user
   * agent, the server public key from resources, and NetworkUtils. NetworkUtils in turn asks for
   * Provider<SecuredHttpClient>, so the dependency loop is only walked when NetworkUtils calls
   * get(), after it already exists.
   */
  @Provides
  SecuredHttpClient getClient(MiTMDetectorProxy miTMDetectorAdapter, NetworkUtils networkUtils) {
    SecuredHttpClient httpClient = SecuredHttpClient.newInstance(
        USER_AGENT,
        _ctx.getString(StringRes.serverPublicKey),
        networkUtils);
    return httpClient;
  }

  /**
   * Unscoped wrapper carrying only the user agent, with no server key. RealTimeReportUtils obtains
   * it through a Provider, so each get() there creates a fresh one.
   */
  @Provides
  HttpClientWrapper getInsecuredHttpClient() {
    return HttpClientWrapper.newInstance(USER_AGENT);
  }

  /**
   * Shares the server public key and NetworkUtils with getClient but, unlike it, is a singleton,
   * so every Provider<MtpHttpClient>.get() returns the same instance.
   */
  @Provides
  @Singleton
  MtpHttpClient getMtpHttpClient(NetworkUtils networkUtils) {
    MtpHttpClient httpClient = MtpHttpClient.newInstance(
        USER_AGENT,
        _ctx.getString(StringRes.serverPublicKey),
        networkUtils);
    return httpClient;
  }
  /**
   * Singleton client built from the user agent alone, without a server key or NetworkUtils.
   */
  @Provides
  @Singleton
  InsecureMtpHttpClient getInsecureMtpHttpClient() {
    InsecureMtpHttpClient insecureMtpHttpClient = InsecureMtpHttpClient.newInstance(
        USER_AGENT);
    return insecureMtpHttpClient;
  }

  /**
   * Singleton built through InsecureHttpClient.create with only the user agent; SimpleAjaxUtils
   * receives it through a Provider.
   */
  @Provides
  @Singleton
  InsecureHttpClient getDefaultMtpHttpClient() {
    InsecureHttpClient defaultHttpClient = InsecureHttpClient.create(
        USER_AGENT
    );
    return defaultHttpClient;
  }

  /**
   * Takes Providers so clients are created only when RealTimeReportUtils asks. Since
   * HttpClientWrapper is unscoped and InsecureMtpHttpClient is a singleton, repeated get() calls
   * return new wrappers but the same MTP client.
   */
  @Provides
  @Singleton
  RealTimeReportUtils getRealTimeReportUtils(Provider<HttpClientWrapper> httpClientWrapperProvider, Provider<InsecureMtpHttpClient> insecureMtpHttpClientProvider, GsonUtils gsonUtils, VPNSettingsProvider vpnSettingsProvider, CommonUtils commonUtils, AppPrefs appPrefs) {
    return new RealTimeReportUtils(httpClientWrapperProvider, insecureMtpHttpClientProvider, gsonUtils, vpnSettingsProvider, commonUtils, appPrefs);
  }

  /**
   * A plain Apache client with no user agent or key; unscoped, so each injection gets its own
   * instance.
   */
  @Provides
  DefaultHttpClient getDefaultClient() {
    return new DefaultHttpClient();
  }

  /**
   * Three clients arrive as Providers. securedHttpClientProvider yields a new client on each
   * get(), while the MTP and insecure providers return their singletons. LocalServer is injected
   * directly, so building SimpleAjaxUtils first builds LocalServerImpl and its dependencies if
   * they don't exist yet.
   */
  @Provides
  @Singleton
  SimpleAjaxUtils getAjaxUtils(Provider<SecuredHttpClient>
                                   securedHttpClientProvider,
                               Provider<MtpHttpClient> mtpHttpClientProvider,
                               ConnectivityUpdateManager connectivityUpdateManager,
                               RetryMsgDao retryMsgDao,
                               DeviceNetworkHelper networkHelper,
                               RetrySendMsgManager retrySendMsgManager,
                               LocalServer localServer,
                               TimeOutPersistenceManager timeOutPersistenceManager,
                               AppPrefs appPrefs,
                               Provider<InsecureHttpClient> insecureHttpClientProvider
  ) {
    return new SimpleAjaxUtils(_ctx, securedHttpClientProvider,
        mtpHttpClientProvider,
        connectivityUpdateManager, retryMsgDao, networkHelper, retrySendMsgManager, localServer, timeOutPersistenceManager, appPrefs, insecureHttpClientProvider);
  }

  /**
   * One analytics provider per injector; FastAnalysisTracker is built on top of this same
   * instance.
   */
  @Provides
  @Singleton
  GoogleAnalyticsProvider getEasyTracker() {
    return new GoogleAnalyticsProvider(_ctx);
  }

  /**
   * Combines the connectivity, Wi-Fi and telephony system services with app settings into one
   * shared helper. Many providers below take it, so it is normally among the first singletons
   * built.
   */
  @Provides
  @Singleton
  DeviceNetworkHelper getUtils(ConnectivityManager connMgr, WifiManager wifi, AppPrefs appPrefs, TelephonyManager tm, VPNSettingsProvider vpnSettingsProvider, PackageManager packageManager, CommonUtils commonUtils, NetworkUtils networkUtils) {
    return new DeviceNetworkHelper(_ctx, connMgr, wifi, appPrefs, tm, vpnSettingsProvider, packageManager, commonUtils, networkUtils);
  }

  /**
   * Built from the shared analytics provider, AppPrefs and AlarmManager along with the context.
   */
  @Provides
  @Singleton
  FastAnalysisTracker getFastAnalysisTracker(GoogleAnalyticsProvider googleAnalyticsProvider, AppPrefs appPrefs, AlarmManager alarmManager) {
    return new FastAnalysisTracker(_ctx, googleAnalyticsProvider, appPrefs, alarmManager);
  }

  /**
   * Exposes the context's PackageManager as a singleton so providers can request it as a
   * parameter.
   */
  @Provides
  @Singleton
  PackageManager getPackageManager() {
    return _ctx.getPackageManager();
  }

  /**
   * Receives the preferences file qualified with InjectionQualifierA from configure(). A second
   * AppPrefs with another file would need its own qualifier.
   */
  @Provides
  @Singleton
  AppPrefs getPersistanceManager(@InjectionQualifierA SharedPreferences pres) {
    return new AppPrefs(_ctx, pres);
  }


  /**
   * Reads the InjectionQualifierB file, so timeout data stays separate from the file behind
   * AppPrefs.
   */
  @Provides
  @Singleton
  TimeOutPersistenceManager getTimeOutPersistenceManager(@InjectionQualifierB SharedPreferences pres) {
    return new TimeOutPersistenceManager(pres);
  }

  /**
   * Receives both HTTP clients as Providers because getClient and getMtpHttpClient each need a
   * NetworkUtils. Deferring the lookup lets this singleton be constructed first and the clients
   * built later on get().
   */
  @Provides
  @Singleton
  NetworkUtils getNetworkUtils(Provider<SecuredHttpClient> securedHttpClientProvider, Provider<MtpHttpClient> mtpHttpClientProvider, WifiManager wifiManager, CommonUtils commonUtils, ArpUtils arpUtils, ConnectivityManager connectivityManager, BasicThreatDao basicThreatDao, GeoLocationUtils geoLocationUtils, AppPrefs appPrefs, FeatureFlagHandler featureFlagHandler) {
    return new NetworkUtils(securedHttpClientProvider, mtpHttpClientProvider, wifiManager, commonUtils, arpUtils, connectivityManager, basicThreatDao, geoLocationUtils, appPrefs, featureFlagHandler);
  }

  /**
   * The AppListManager singleton used by the message handlers, retry handlers, PolicyApiHandler
   * and LocalServerImpl, all of which see the same instance.
   */
  @Provides
  @Singleton
  AppListManager getAppList(AppPrefs preferences, PackageManager packageManager, DeviceNetworkHelper networkHelper, AlarmManager alarmManager, VPNSettingsProvider vpnSettingsProvider, AppChangeModelDao appChangeModelDao) {
    return new AppListManager(preferences, packageManager, networkHelper, _ctx, alarmManager, vpnSettingsProvider, appChangeModelDao);
  }

  /**
   * Singleton whose behaviour receives the shared FeatureFlagHandler as well as the network
   * helper.
   */
  @Provides
  @Singleton
  BlueBorneHandler getBlueBorneHandler(DeviceNetworkHelper networkHelper, FeatureFlagHandler featureFlagHandler) {
    return new BlueBorneHandler(_ctx, networkHelper, featureFlagHandler);
  }

  /**
   * Note the argument order: the context is passed second to the constructor, not first.
   */
  @Provides
  @Singleton
  DeviceInfoScheduler getDeviceInfoManager(AlarmManager alarmManager, VPNSettingsProvider vpnSettingsProvider, AppPrefs appPrefs, DeviceNetworkHelper networkHelper, DevicePropertyModelDao devicePropertyModelDao) {
    return new DeviceInfoScheduler(alarmManager, _ctx, vpnSettingsProvider, appPrefs, networkHelper, devicePropertyModelDao);
  }

  /**
   * Bound under the LocalServer type but built as LocalServerImpl. This singleton has the widest
   * set of dependencies here, so its first injection constructs every listed singleton that
   * doesn't exist yet. Nothing in this provider copies the arguments; LocalServerImpl receives the
   * very instances other consumers get.
   */
  @Provides
  @Singleton
  LocalServer getLocalServerService(AppPrefs persistenceManager, VpnUtils vpnUtils, AppListManager appListManager, DeviceInfoScheduler deviceInfoScheduler, KeepAliveManager keepAliveManager, NotificationHelper notificationHelper, RotatingLogsManager rotatingLogsManager, MalwareNotificationHelper malwareNotificationHelper, NetworkCollectionScheduler networkCollectionScheduler, IntentRescheduler intentRescheduler, RetrySendMsgManager retrySendMsgManager, EventMsgManager eventMsgManager, NoopScheduler noopScheduler, AlarmManager alarmManager, WifiMitmManager wifiMitmManager, DeviceNetworkHelper networkHelper, UploadSamplesScheduler uploadSamplesManager, MmsManager mmsManager, MediaServerObserverManager mediaServerObserverManager, AppActivationCheckerManager appActivationCheckerManager, PolicyManager policyManager, DescriptionsManager descriptionsManager, AttributesManager attributesManager, SMSObserverManager smsManager, FeatureFlagHandler featureFlagHandler, ODDManager oddManager, PermissionsUtils permissionsUtils, OnboardingNotificationHelper onboardingNotificationHelper, BlueBorneHandler blueBorneHandler) {
    return new LocalServerImpl(_ctx, persistenceManager, vpnUtils, appListManager, deviceInfoScheduler, keepAliveManager, notificationHelper, rotatingLogsManager, malwareNotificationHelper, networkCollectionScheduler, intentRescheduler, retrySendMsgManager, eventMsgManager, noopScheduler, alarmManager, wifiMitmManager, networkHelper, uploadSamplesManager, mmsManager, mediaServerObserverManager, appActivationCheckerManager, policyManager, descriptionsManager, attributesManager, smsManager, featureFlagHandler, oddManager, permissionsUtils, onboardingNotificationHelper, blueBorneHandler);
  }

  /**
   * Singleton built from AppPrefs, BackgroundManager and the network helper, with no context.
   */
  @Provides
  @Singleton
  PermissionsUtils getPermissionsUtils(AppPrefs appPrefs, BackgroundManager backgroundManager, DeviceNetworkHelper deviceNetworkHelper) {
    return new PermissionsUtils(appPrefs, backgroundManager, deviceNetworkHelper);
  }

  /**
   * Shares the DeviceInfoScheduler and IntentRescheduler singletons with LocalServerImpl and the
   * retry handlers.
   */
  @Provides
  @Singleton
  MediaServerObserverManager getMediaServerObserverManager(DeviceInfoScheduler deviceInfoScheduler, AppPrefs appPrefs, DeviceNetworkHelper deviceNetworkHelper, IntentRescheduler intentRescheduler) {
    return new MediaServerObserverManager(_ctx, deviceInfoScheduler, appPrefs, deviceNetworkHelper, intentRescheduler);
  }

  /**
   * Receives the retry DAO and RetrySendMsgManager, the same singleton used by the retry handlers
   * and SimpleAjaxUtils.
   */
  @Provides
  @Singleton
  SMSObserverManager getSMSObserverManager(AppPrefs appPrefs, DeviceDetectedAttributesUtils deviceDetectedAttributesUtils, RetryMsgDao retryMsgDao, RetrySendMsgManager retrySendMsgManager, GsonUtils mGsonUtils, DeviceInfoScheduler deviceInfoScheduler) {
    return new SMSObserverManager(_ctx, appPrefs, deviceDetectedAttributesUtils, retryMsgDao, retrySendMsgManager, mGsonUtils, deviceInfoScheduler);
  }

  /**
   * Unscoped like the other message handlers here, so each injection builds a new handler. The
   * constructor takes networkHelper before appPrefs, which is the reverse of the parameter order.
   */
  @Provides
  VersionUpdateMessageHandler getVersionUpdateMessageHandler(AppPrefs appPrefs, DeviceNetworkHelper networkHelper) {
    return new VersionUpdateMessageHandler(_ctx, networkHelper, appPrefs);
  }

  /**
   * New handler per injection, built from only the context and network helper.
   */
  @Provides
  ForceAppUploadMessageHandler getForceAppUploadMessageHandler(DeviceNetworkHelper networkHelper) {
    return new ForceAppUploadMessageHandler(_ctx, networkHelper);
  }

  @Provides
  AppUploadRequestMessageHandler getAppUploadRequestMessageHandler(DeviceNetworkHelper networkHelper) {
    return new AppUploadRequestMessageHandler(_ctx, networkHelper);
  }


  /**
   * Like its sibling handlers it is unscoped, but the DeviceInfoScheduler it receives is the
   * shared singleton.
   */
  @Provides
  PropertiesUploadMessageHandler getPropertiesUploadMessageHandler(DeviceNetworkHelper networkHelper, DeviceInfoScheduler deviceInfoScheduler) {
    return new PropertiesUploadMessageHandler(_ctx, networkHelper, deviceInfoScheduler);
  }

  /**
   * A new handler each time, wired to the singleton PolicyManager, DeviceInfoScheduler and
   * AttributesManager.
   */
  @Provides
  PolicyChangedMessageHandler getPolicyChangedMessageHandler(DeviceNetworkHelper networkHelper, PolicyManager policyManager, DeviceInfoScheduler deviceInfoScheduler, AttributesManager attributesManager) {

    return new PolicyChangedMessageHandler(_ctx, networkHelper, policyManager, deviceInfoScheduler, attributesManager);
  }

  /**
   * Gets the shared AppListManager, so changes it makes are visible to every other AppListManager
   * consumer.
   */
  @Provides
  ThreatFactorChangeMessageHandler getThreatChangeMessageHandler(DeviceNetworkHelper networkHelper, AppListManager appListManager) {
    return new ThreatFactorChangeMessageHandler(_ctx, networkHelper, appListManager);
  }

  @Provides
  AttributeDetectedOnServerMessageHandler getAttributeDetectedOnServerMessageHandler(DeviceNetworkHelper networkHelper) {

    return new AttributeDetectedOnServerMessageHandler(_ctx, networkHelper);
  }

  /**
   * Requests LocalServer, so the first injection of this handler can trigger construction of
   * LocalServerImpl's full dependency set.
   */
  @Provides
  ClientUpgradeMessageHandler getClientUpgradeMessageHandler(DeviceNetworkHelper networkHelper, UpgradeVerionNotificationHelper upgradeVerionNotificationHelper, LocalServer localServer, AppPrefs preferences, AppVersionClientApiMethod appVersionClientApiMethod, CommonUtils commonUtils) {
    return new ClientUpgradeMessageHandler(_ctx, networkHelper, upgradeVerionNotificationHelper, localServer, preferences, appVersionClientApiMethod, commonUtils);
  }

  /**
   * A new handler per injection; its retry DAO and retry manager are the same ones used elsewhere
   * in the module.
   */
  @Provides
  ConfigurationChangeMessageHandler getConfigurationChangeMessageHandler(DeviceNetworkHelper networkHelper, RetryMsgDao retryMsgDao, RetrySendMsgManager retrySendMsgManager, DeviceConfigurationManager deviceConfigurationManager) {
    return new ConfigurationChangeMessageHandler(_ctx, networkHelper, retryMsgDao, retrySendMsgManager, deviceConfigurationManager);
  }

  /**
   * Unscoped, so a new handler object is created each time, but the dependencies provided here as
   * singletons are shared. Only the handler itself is fresh.
   */
  @Provides
  ThreatListRetrySendMsgHandler getThreatListRetrySendMsgHandler(VPNSettingsProvider vpnSettingsProvider, DeviceNetworkHelper networkHelper, ThreatListClientApiMethod threatListClientApiMethod, MalwareDetection malwareDetection, MalwareNotificationHelper malwareNotificationHelper, VpnUtils vpnUtils, AppListManager appListManager, DevicePropertyModelDao devicePropertyModelDao, AppPrefs appPrefs, ThreatActionEngine threatActionEngine, ThreatFactorsServerApiMethod threatFactorsServerApiMethod, FastAnalysisTracker fastAnalysisTracker, PolicyUtils policyUtils, PolicyApiHandler policyApiHandler, AppThreatFactorsUtils appThreatFactorsUtils, WorkingIndicatorManager workingIndicatorManager, BackgroundManager backgroundManager, ScannedAppsUtils scannedAppsUtils, ODDUtils oddUtils, FlavourUtils flavourUtils) {
    return new ThreatListRetrySendMsgHandler(_ctx, vpnSettingsProvider, networkHelper, threatListClientApiMethod, malwareDetection, malwareNotificationHelper, vpnUtils, appListManager, devicePropertyModelDao, appPrefs, threatActionEngine, threatFactorsServerApiMethod, fastAnalysisTracker, policyUtils, policyApiHandler, appThreatFactorsUtils, workingIndicatorManager, backgroundManager, scannedAppsUtils, oddUtils, flavourUtils);
  }

  /**
   * The only retry handler here that receives SimpleAjaxUtils directly. That pulls in the HTTP
   * client providers and LocalServer if they aren't built yet.
   */
  @Provides
  DeviceConfigurationRetrySendMsgHandler getDeviceConfigurationRetrySendMsgHandler(
      VPNSettingsProvider vpnSettingsProvider,
      DeviceNetworkHelper networkHelper,
      DeviceConfigurationApiMethod deviceConfigurationClientApiMethod,
      DeviceInfoScheduler deviceInfoManager,
      NetworkCollectionScheduler networkCollectionScheduler,
      AppPrefs preferences,
      VpnUtils vpnUtils,
      MmsManager mmsManager,
      MediaServerObserverManager mediaServerObserverManager,
      RotatingLogsManager rotatingLogsManager,
      AlarmManager alarmManager,
      SMSObserverManager smsObserverManager,
      FeatureFlagHandler featureFlagHandler,
      SimpleAjaxUtils simpleAjaxUtils) {

    return new DeviceConfigurationRetrySendMsgHandler(_ctx,
        vpnSettingsProvider,
        networkHelper,
        deviceConfigurationClientApiMethod,
        deviceInfoManager,
        networkCollectionScheduler,
        preferences,
        vpnUtils,
        mmsManager,
        mediaServerObserverManager,
        rotatingLogsManager, alarmManager, smsObserverManager, featureFlagHandler, simpleAjaxUtils);
  }

  /**
   * Built without the context, entirely from the S3, descriptions, policy, malware and app-list
   * collaborators.
   */
  @Provides
  DescriptionsRetrySendMsgHandler getDescriptionsRetrySendMsgHandler(
      S3DownloadUtils s3DownloadUtils,
      DescriptionsManager descriptionsManager,
      DescriptionsUtils descriptionsUtils,
      PolicyUtils policyUtils, MalwareDetection malwareDetection, AppListManager appListManager) {
    return new DescriptionsRetrySendMsgHandler(s3DownloadUtils, descriptionsManager, descriptionsUtils, policyUtils, malwareDetection, appListManager);
  }

  /**
   * The parameter named appListDao receives the AppListManager singleton, not a DAO.
   */
  @Provides
  AppListRetrySendMsgHandler getAppListRetrySendMsgHandler(
      VPNSettingsProvider vpnSettingsProvider,
      DeviceNetworkHelper networkHelper,
      AppListManager appListDao,
      AppListClientApiMethod appListClientApiMethod,
      AppPrefs appPrefs,
      WorkingIndicatorManager workingIndicatorManager,
      LocalizationUtils localizationUtils) {
    return new AppListRetrySendMsgHandler(_ctx, vpnSettingsProvider, networkHelper, appListDao, appListClientApiMethod, appPrefs, workingIndicatorManager, localizationUtils);
  }

  /**
   * RetrySendMsgManager is requested twice, as retrySendMsgManager and retrySendMsgManager1.
   * Because it is a singleton both are the same object. The context goes in eleventh position. The
   * MitmUtils argument comes from getMitmUtils, so it is the dex-loaded object or the mock,
   * depending on the dex flag when this handler is built.
   */
  @Provides
  PropertiesRetrySendMsgHandler getPropertiesRetrySendMsgHandler(RetrySendMsgManager retrySendMsgManager, DevicePropertyModelDao devicePropertyModelDao, DeviceNetworkHelper networkHelper, HeartbleedDetector heartbleedDetector, DevicePolicyManager devicePolicyManager, WorkingIndicatorManager workingIndicatorManager, VPNSettingsProvider vpnSettingsProvider, RetryMsgDao retryMsgDao, RetrySendMsgHandlerFactory retrySendMsgHandlerFactory, AppListManager appListManager, CommonUtils commonUtils, MitmUtils mitmUtils, RootDetector rootDetector, AppPrefs appPrefs, PropertiesUtils propertiesUtils, PolicyUtils policyUtils, RetrySendMsgManager retrySendMsgManager1) {

    return new PropertiesRetrySendMsgHandler(retrySendMsgManager, devicePropertyModelDao, networkHelper, heartbleedDetector, devicePolicyManager, workingIndicatorManager, vpnSettingsProvider, retryMsgDao, retrySendMsgHandlerFactory, appListManager, _ctx, commonUtils, mitmUtils, rootDetector, appPrefs, propertiesUtils, policyUtils, retrySendMsgManager1);
  }

  /**
   * A new handler per injection, built without the context from the network helper, preferences,
   * property and policy utilities, the handler factory, the server-attributes API method and
   * AttributesManager.
   */
  @Provides
  ServerAttributesRetrySendMsgHandler getServerAttributesRetrySendMsgHandler(DeviceNetworkHelper deviceNetworkHelper, AppPrefs appPrefs, PropertiesUtils propertiesUtils, PolicyUtils policyUtils, RetrySendMsgHandlerFactory retrySendMsgHandlerFactory, GetServerDetectedAttributesApiMethod getServerDetectedAttributesApiMethod, AttributesManager attributesManager){
    return new ServerAttributesRetrySendMsgHandler(deviceNetworkHelper, appPrefs, propertiesUtils, policyUtils, retrySendMsgHandlerFactory, getServerDetectedAttributesApiMethod, attributesManager);
  }

  /**
   * Builds a ProcessUtils from the module's context, the given ActivityManager and the
   * PackageManager.
   */
  @Singleton
  ProcessUtils getProcessUtils(ActivityManager manager, PackageManager packageManager){
    return new ProcessUtils(_ctx, manager, packageManager);
  }

  /**
   * The constructor receives the S3 client provider, preferences and the description, policy,
   * localization and on-device utilities, but no Context.
   */
  @Provides
  @Singleton
  S3DownloadUtils getS3DownloadUtils(Context context, AmazonS3ClientProvider amazonS3ClientProvider, AppPrefs prefs, DescriptionsUtils descriptionsUtils, PolicyUtils policyUtils, LocalizationUtils localizationUtils, ODDUtils oddUtils) {

    return new S3DownloadUtils(amazonS3ClientProvider, prefs, descriptionsUtils, policyUtils, localizationUtils, oddUtils);
  }

  /**
   * Singleton combining the three policy DAOs with DescriptionsUtils, BasicThreatUtils, GsonUtils
   * and MalwareDetection.
   */
  @Provides
  @Singleton
  PolicyUtils getPolicyUtils(PolicyActionParamModelDao policyActionParamModelDao, PolicyMitigationModelDao policyMitigationModelDao, PolicyApplicationModelDao policyApplicationModelDao, DescriptionsUtils descriptionsUtils, BasicThreatUtils basicThreatUtils, GsonUtils gsonUtils, MalwareDetection malwareDetection) {
    return new PolicyUtils(policyActionParamModelDao, policyMitigationModelDao, policyApplicationModelDao, descriptionsUtils, basicThreatUtils, gsonUtils, malwareDetection);
  }

  /**
   * Shares PolicyMitigationModelDao with PolicyUtils. It reads through the same DAO binding, plus
   * its own policy-description and threat-factor description DAOs.
   */
  @Provides
  @Singleton
  DescriptionsUtils getDescriptionsUtils(PolicyDescriptionModelDao policyDescriptionModelDao, ThreatFactorDescriptionModelDao threatFactorDescriptionModelDao, PolicyMitigationModelDao policyMitigationModelDao) {
    return new DescriptionsUtils(_ctx, policyDescriptionModelDao, threatFactorDescriptionModelDao, policyMitigationModelDao);
  }

  /**
   * Reads properties through the app's AssetManager; no Context or preferences are involved.
   */
  @Provides
  @Singleton
  PropertiesUtils getPropertiesUtils(AssetManager assetManager) {
    return new PropertiesUtils(assetManager);
  }

  /**
   * Singleton keep-alive manager that takes AlarmManager first and the context second.
   */
  @Provides
  @Singleton
  KeepAliveManager getKeepaliveManager(AlarmManager alarmManager, VPNSettingsProvider vpnSettingsProvider, DeviceNetworkHelper networkHelper) {
    return new KeepAliveManager(alarmManager, _ctx, vpnSettingsProvider, networkHelper);
  }

  /**
   * Singleton built from the JSON utilities, preferences, threat-factors API method,
   * AppListManager and ODDUtils.
   */
  @Provides
  @Singleton
  PolicyApiHandler getPolicyApiHandler(GsonUtils gsonUtils, AppPrefs appPrefs, ThreatFactorsServerApiMethod threatFactorsServerApiMethod, AppListManager appListManager, ODDUtils oddUtils) {
    return new PolicyApiHandler(gsonUtils, appPrefs, threatFactorsServerApiMethod, appListManager, oddUtils);
  }

  /**
   * Shares AppInactiveNotificationHelper, AppPrefs and the network helper singletons with the rest
   * of the graph.
   */
  @Provides
  @Singleton
  AppActivationCheckerManager getAppActivationCheckerManager(AppPrefs appPrefs, AppInactiveNotificationHelper appInactiveNotificationHelper, DeviceNetworkHelper networkHelper, AlarmManager alarmManager) {
    return new AppActivationCheckerManager(_ctx, appPrefs, appInactiveNotificationHelper, networkHelper, alarmManager);
  }

  /**
   * Every argument is also passed to LocalServerImpl. For the types provided here as singletons,
   * this manager and LocalServerImpl hold the same instances.
   */
  @Provides
  @Singleton
  AppRestartManager getAppRestartManager(
      KeepAliveManager keepAliveManager,
      DeviceInfoScheduler deviceInfoScheduler,
      NetworkCollectionScheduler networkCollectionScheduler,
      RetrySendMsgManager retrySendMsgManager,
      EventMsgManager eventMsgManager,
      NoopScheduler noopScheduler,
      MalwareNotificationHelper malwareNotificationHelper,
      WifiMitmManager wifiMitmManager,
      AppListManager appListManager,
      UploadSamplesScheduler uploadSamplesScheduler,
      MediaServerObserverManager mediaServerObserverManager,
      RotatingLogsManager rotatingLogsManager,
      AppActivationCheckerManager appActivationCheckerManager,
      PolicyManager policyManager,
      DescriptionsManager descriptionsManager,
      AttributesManager attributesManager,
      ODDManager oddManager) {

    return new AppRestartManager(keepAliveManager,
        deviceInfoScheduler,
        networkCollectionScheduler,
        retrySendMsgManager,
        eventMsgManager,
        noopScheduler,
        malwareNotificationHelper,
        wifiMitmManager,
        appListManager,
        uploadSamplesScheduler,
        mediaServerObserverManager,
        rotatingLogsManager,
        appActivationCheckerManager,
        policyManager,
        descriptionsManager,
        attributesManager,
        oddManager);
  }

  /**
   * Reads flags through the shared AppPrefs. Any provider that takes FeatureFlagHandler sees the
   * same instance.
   */
  @Provides
  @Singleton
  FeatureFlagHandler getFeatureFlagsHandler(AppPrefs prefs) {
    return new FeatureFlagHandler(_ctx, prefs);
  }

  /**
   * Needs only AlarmManager and the context.
   */
  @Provides
  @Singleton
  UploadSamplesScheduler getUploadSamplesManager(AlarmManager alarmManager) {
    return new UploadSamplesScheduler(alarmManager, _ctx);
  }

  /**
   * One rescheduler shared by LocalServerImpl, MediaServerObserverManager and WifiMitmManager.
   */
  @Provides
  @Singleton
  IntentRescheduler getScheduler(AlarmManager alarmManager) {
    return new IntentRescheduler(_ctx, alarmManager);
  }

  /**
   * Built on the shared NotificationHelper; the threat-list retry handler, LocalServerImpl and
   * AppRestartManager all get this one instance.
   */
  @Provides
  @Singleton
  MalwareNotificationHelper getMalwareNotificationHandler(MalwareDetection malwareDetection, NotificationHelper notificationHelper) {
    return new MalwareNotificationHelper(_ctx, malwareDetection, notificationHelper);
  }

  /**
   * Like the helpers that follow, it wraps the single NotificationHelper together with the
   * context.
   */
  @Provides
  @Singleton
  BulkNotificationHelper getBulkNotificationHelper(NotificationHelper notificationHelper) {
    return new BulkNotificationHelper(_ctx, notificationHelper);
  }


  /**
   * Used by AppActivationCheckerManager.
   */
  @Provides
  @Singleton
  AppInactiveNotificationHelper getAppNotActiveNotificationHelper(NotificationHelper notificationHelper) {
    return new AppInactiveNotificationHelper(_ctx, notificationHelper);
  }

  /**
   * Passed into LocalServerImpl.
   */
  @Provides
  @Singleton
  OnboardingNotificationHelper getAppPendingNotificationHelper(NotificationHelper notificationHelper) {
    return new OnboardingNotificationHelper(_ctx, notificationHelper);
  }

  /**
   * Requests LocalServer, so creating this helper also creates LocalServerImpl if it doesn't exist
   * yet.
   */
  @Provides
  @Singleton
  UpgradeVerionNotificationHelper getUpgradeVerionNotificationHelper(NotificationHelper notificationHelper, LocalServer localServer) {
    return new UpgradeVerionNotificationHelper(_ctx, notificationHelper, localServer);
  }

  /**
   * Unscoped: each injection gets a new handler bound to the RotatingLogsManager instance Guice
   * provides.
   */
  @Provides
  UploadLogMessageHandler getUploadLogMessageHandler(DeviceNetworkHelper networkHelper, RotatingLogsManager rotatingLogsManager) {
    return new UploadLogMessageHandler(_ctx, networkHelper, rotatingLogsManager);
  }

  /**
   * Singleton scheduler built from the context, AlarmManager and AppPrefs.
   */
  @Provides
  @Singleton
  NetworkCollectionScheduler getNetworkCollectorManager(AlarmManager alarmManager, AppPrefs appPrefs) {
    return new NetworkCollectionScheduler(_ctx, alarmManager, appPrefs);
  }

  /**
   * Holds the retry DAO. This single manager is shared by SimpleAjaxUtils, the SMS observer,
   * LocalServerImpl and the retry handlers.
   */
  @Provides
  @Singleton
  RetrySendMsgManager getRetrySendMsgManager(AlarmManager alarmManager, RetryMsgDao retryMsgDao) {
    return new RetrySendMsgManager(alarmManager, _ctx, retryMsgDao);
  }

  /**
   * Pairs AlarmManager with the event-message DAO, mirroring RetrySendMsgManager.
   */
  @Provides
  @Singleton
  EventMsgManager getEventMsgManager(AlarmManager alarmManager, EventMsgDao eventMsgDao) {
    return new EventMsgManager(alarmManager, _ctx, eventMsgDao);
  }

  /**
   * Returns a NoopScheduler built from the context and AlarmManager.
   */
  @Provides
  @Singleton
  NoopScheduler getTrafficStatsManager(AlarmManager alarmManager) {
    return new NoopScheduler(_ctx, alarmManager);
  }

  /**
   * The detector is attached before the proxy is returned, so no consumer receives a proxy without
   * one. Because the provider is a singleton, setDetector runs only once.
   */
  @Provides
  @Singleton
  MiTMDetectorProxy getCertificatePinningDetectorProxy(PropertiesUpdaterListener certificatePinningUpdaterListener, AppPrefs prefs) {
    MiTMDetectorProxy miTMDetectorProxy = new MiTMDetectorProxy(prefs);
    miTMDetectorProxy.setDetector(certificatePinningUpdaterListener);
    return miTMDetectorProxy;
  }

  /**
   * Unscoped, so each injection creates a new detector, while the ArpUtils, NetworkUtils and other
   * arguments are shared singletons.
   */
  @Provides
  ArpPoisonDetector getArpMonitor(WifiManager wifiManager, DeviceNetworkHelper networkHelper, ArpUtils arpUtils, AppPrefs appPrefs, NetworkUtils networkUtils, GsonUtils gsonUtils) {
    return new ArpPoisonDetector(wifiManager, networkHelper, arpUtils, appPrefs, networkUtils, gsonUtils);
  }
  /**
   * Singleton wrapping the ARP record DAO; NetworkUtils and each ArpPoisonDetector get this same
   * instance.
   */
  @Provides
  @Singleton
  ArpUtils getArpUtils(ArpRecordModelDao arpRecordModelDao) {
    return new ArpUtils(arpRecordModelDao);
  }
  /**
   * The Context parameter named _ctx hides the field, so this manager gets the Context resolved by
   * the injector rather than the module's field.
   */
  @Provides
  @Singleton
  WifiMitmManager getArpPoisoningManager(Context _ctx, IntentRescheduler intentRescheduler, AppPrefs appPrefs, DeviceInfoScheduler deviceInfoScheduler, NetworkUtils networkUtils) {
    return new WifiMitmManager(_ctx, intentRescheduler, appPrefs, deviceInfoScheduler, networkUtils);
  }
  /**
   * getSystemService returns Object, hence the cast to DevicePolicyManager. The lookup happens
   * once because the result is a singleton.
   */
  @Provides
  @Singleton
  DevicePolicyManager getDevicePolicyManager() {

    return (DevicePolicyManager) _ctx.getSystemService(Context.DEVICE_POLICY_SERVICE);
  }

  /**
   * Receives the context in third position, among the Wi-Fi, connectivity and scheduler arguments.
   */
  @Provides
  @Singleton
  RogueAttackDetector getRogueAttackDetector(WifiManager wifiManager, DeviceNetworkHelper networkHelper, DeviceInfoScheduler deviceInfoScheduler, ConnectivityManager connectivityManager, NetworkUtils networkUtils) {
    return new RogueAttackDetector(wifiManager, networkHelper, _ctx, deviceInfoScheduler, connectivityManager, networkUtils);
  }


  /**
   * The constructor takes the network helper before NotificationManager, the reverse of the
   * parameter order.
   */
  @Provides
  @Singleton
  NotificationHelper getNotificationProxy(NotificationManager notificationManager, DeviceNetworkHelper networkHelper) {
    return new NotificationHelper(_ctx, networkHelper, notificationManager);
  }

  /**
   * Singleton loader that fetches through SimpleAjaxUtils. getMitmUtils asks it whether dex
   * loading is enabled and for a class loader.
   */
  @Provides
  @Singleton
  DexLoader getDexLoader(AppPrefs prefs, VPNSettingsProvider vpnSettingsProvider, DeviceNetworkHelper deviceNetworkHelper, SimpleAjaxUtils simpleAjaxUtils, CommonUtils commonUtils) {
    return new DexLoader(_ctx, prefs, vpnSettingsProvider, deviceNetworkHelper, simpleAjaxUtils, commonUtils);
  }

  /**
   * Receives the same preferences, VPN settings, network helper, ajax and common utilities as
   * DexLoader, but no context.
   */
  @Provides
  @Singleton
  EncryptionUtils getEncryptionUtils(AppPrefs prefs, VPNSettingsProvider vpnSettingsProvider, DeviceNetworkHelper deviceNetworkHelper, SimpleAjaxUtils simpleAjaxUtils, CommonUtils commonUtils) {
    return new EncryptionUtils(prefs, vpnSettingsProvider, deviceNetworkHelper, simpleAjaxUtils, commonUtils);
  }

  /**
   * Builds an MmsManager from the module's context, preferences, network helper and AlarmManager.
   */
  @Singleton
  MmsManager getMmsManager(AppPrefs prefs, DeviceNetworkHelper deviceNetworkHelper, AlarmManager alarmManager) {
    return new MmsManager(_ctx, prefs, deviceNetworkHelper, alarmManager);
  }

  /**
   * Many providers above depend on this single CommonUtils, including NetworkUtils, DexLoader and
   * getMitmUtils.
   */
  @Provides
  @Singleton
  CommonUtils getCommonUtils() {
    return new CommonUtils(_ctx);
  }

  /**
   * Unscoped, so a new registration manager is created on each injection, backed by the shared
   * SimpleAjaxUtils and the given PushyWrapper.
   */
  @Provides
  PushRegistrationManager getPushRegistrationManager(AlarmManager alarmManager, VPNSettingsProvider vpnSettingsProvider, SimpleAjaxUtils simpleAjaxUtils, DeviceNetworkHelper deviceNetworkHelper, AppPrefs appPrefs, PushyWrapper pushyWrapper) {
    return new PushRegistrationManager(alarmManager, vpnSettingsProvider, simpleAjaxUtils, deviceNetworkHelper, appPrefs, pushyWrapper);
  }

  /**
   * Unscoped, so Guice calls this on every injection and the caching is done by hand through the
   * static field. synchronized makes concurrent calls on this module wait for each other, so two
   * threads don't both load the dex class through this module.
   */
  @Provides
  synchronized MitmUtils getMitmUtils(DexLoader dexLoader, NetworkUtils networkUtils, ConnectivityManager connectivityManager, CommonUtils commonUtils) {
    // While isDexEnabled() is false the mock is returned, whatever the cache holds.
    if (dexLoader.isDexEnabled()) {
      // Check if an instance already exists
      if (_mitmUtils != null) {
        return _mitmUtils;
      }
      // A class loader is created only on a cache miss, so a successful load happens once and
      // later calls return at the cache check.
      DexClassLoader dex = dexLoader.createClassLoader();

      // Reflection lets the implementation come from the dex file; passing aClass to invoke is
      // harmless because the receiver is ignored for a static method. The three argument classes
      // must match getInstance's declared signature exactly, or getMethod throws.
      try {
        // load the implemented dex file class
        Class<?> aClass = dex.loadClass("com.obvoza.mitm.MitmUtilsImpl");
        // get the static method getInstance
        Method method = aClass.getMethod("getInstance", new Class[]{NetworkUtils.class, ConnectivityManager.class, CommonUtils.class});
        // call the method and cast the result to MitmUtils object
        _mitmUtils = (MitmUtils) method.invoke(aClass, networkUtils, connectivityManager, commonUtils);

        // The cache is written only after the cast succeeds, so a wrong returned type leaves
        // _mitmUtils null.
        return _mitmUtils;
      } catch (Exception e) {
        // Any failure here, such as a missing class, a missing method, an exception inside
        // getInstance or a failed cast, is only logged. Because _mitmUtils stays null, the next
        // injection tries to load again.
        LogServices.warning("Could not load mitm utils: " + e.getMessage());
      }
    }

    // Reached when dex loading is disabled or the load failed, so callers always get a MitmUtils
    // and never null from this method.
    return MitmUtilsMock.getInstance();
  }

}
