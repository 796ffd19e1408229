/*
 * Drives the protection lifecycle by starting, stopping and wiping the app's many receivers,
 * schedulers and alarms, and reports each transition to registered ServerListeners.
 * startProtection registers receivers, starts reporting and schedulers, enables the installer
 * activity and arms a one-shot app-list alarm. deactivate and reset both go through stopServices;
 * reset also wipes stored files and preferences, shows a removal notification and returns the app
 * to first-run state. The stored client-too-old flag acts as the gate between these states. The
 * listener list is guarded by its own monitor, and callbacks run while that monitor is held.
 */
package com.obvoza.server;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.NotificationCompat;

import com.google.inject.Singleton;
import com.obvoza.app_manager.AppListManager;
import com.obvoza.bluetooth.BlueBorneHandler;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.IntentRescheduler;
import com.obvoza.common.NotificationHelper;
import com.obvoza.common.PermissionsUtils;
import com.obvoza.common.VpnUtils;
import com.obvoza.common.featureflag.FeatureFlagHandler;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.logging.rotating.RotatingLogsManager;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.components.activities.ShowRemoveAppPopup;
import com.obvoza.components.activities.malware.installer.AnalyzingMalwareWaitActivity;
import com.obvoza.components.notifications.MalwareNotificationHelper;
import com.obvoza.components.notifications.OnboardingNotificationHelper;
import com.obvoza.components.services.app_process.AppListProcessor;
import com.obvoza.device_detection.MmsManager;
import com.obvoza.device_detection.arp_poisoning.WifiMitmManager;
import com.obvoza.device_info.DeviceInfoScheduler;
import com.obvoza.device_info.NetworkCollectionScheduler;
import com.obvoza.device_info.NoopScheduler;
import com.obvoza.device_info.UploadSamplesScheduler;
import com.obvoza.keep_alive.KeepAliveManager;
import com.obvoza.media_checker.MediaServerObserverManager;
import com.obvoza.policy.AttributesManager;
import com.obvoza.policy.DescriptionsManager;
import com.obvoza.policy.ODDManager;
import com.obvoza.policy.PolicyManager;
import com.obvoza.retry_msg.EventMsgManager;
import com.obvoza.retry_msg.RetrySendMsgManager;
import com.obvoza.sms.SMSObserverManager;
import com.obvoza.resources.Drawables;
import com.obvoza.resources.StringRes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@Singleton
public class LocalServerImpl implements LocalServer {
  /**
   * Passed as the caller tag to the retry managers and to the app-list registration PendingIntent.
   */
  private static final String TAG = LocalServerImpl.class.getSimpleName();
  /**
   * Every access synchronizes on this list. A listener that adds or removes a listener from inside
   * a callback would modify the ArrayList during the for-each loop, which throws
   * ConcurrentModificationException.
   */
  private List<ServerListener> listeners = new ArrayList<ServerListener>();
  /**
   * Used only by clearProtectionData, so concurrent resets run one after another instead of
   * interleaving the wipe.
   */
  Object lock = new Object();

  /**
   * Only stores each collaborator in its field; nothing is registered or scheduled until
   * startProtection runs.
   */
  public LocalServerImpl(
      Context context,
      AppPrefs prefs,
      VpnUtils vpnUtils,
      AppListManager appManager,
      DeviceInfoScheduler deviceInfoHandler,
      KeepAliveManager keepAliveManager,
      NotificationHelper notificationManager,
      RotatingLogsManager logsManager,
      MalwareNotificationHelper malwareNotifications,
      NetworkCollectionScheduler deviceInfoTracker,
      IntentRescheduler rescheduler,
      RetrySendMsgManager retrySender,
      EventMsgManager eventMessages,
      NoopScheduler deviceInfoReporter,
      AlarmManager alarmManager,
      WifiMitmManager wifiMitm,
      DeviceNetworkHelper packageInstallerManager,
      UploadSamplesScheduler deviceStatus,
      MmsManager mmsManager,
      MediaServerObserverManager mediaObserver,
      AppActivationCheckerManager activationChecker,
      PolicyManager policyManager,
      DescriptionsManager descriptions,
      AttributesManager attributes,
      SMSObserverManager smsObserver,
      FeatureFlagHandler featureFlags,
      ODDManager oddManager,
      PermissionsUtils permissions,
      OnboardingNotificationHelper activationNotifier,
      BlueBorneHandler blueBorneHandler) {
    this.context = context;
    this.prefs = prefs;
    this.vpnUtils = vpnUtils;
    this.appManager = appManager;
    this.keepAliveManager = keepAliveManager;
    this.deviceInfoHandler = deviceInfoHandler;
    this.notificationManager = notificationManager;
    this.logsManager = logsManager;
    this.malwareNotifications = malwareNotifications;
    this.deviceInfoTracker = deviceInfoTracker;
    this.rescheduler = rescheduler;
    this.retrySender = retrySender;
    this.eventMessages = eventMessages;
    this.deviceInfoReporter = deviceInfoReporter;
    this.alarmManager = alarmManager;
    this.wifiMitm = wifiMitm;
    this.packageInstallerManager = packageInstallerManager;
    this.deviceStatus = deviceStatus;
    this.mmsManager = mmsManager;
    this.mediaObserver = mediaObserver;
    this.activationChecker = activationChecker;
    this.policyManager = policyManager;
    this.descriptions = descriptions;
    this.attributes = attributes;
    this.smsObserver = smsObserver;
    this.featureFlags = featureFlags;
    this.oddManager = oddManager;
    this.permissions = permissions;
    this.activationNotifier = activationNotifier;
    this.blueBorneHandler = blueBorneHandler;
  }

  @Override
  public void addListener(ServerListener listener) {
    synchronized (listeners) {
      listeners.add(listener);
    }
  }

  @Override
  public void removeListener(ServerListener listener) {
    synchronized (listeners) {
      listeners.remove(listener);
    }
  }

  @Override
  public void reset() {
    // Reset is entirely the wipe in clearProtectionData; it does nothing while the app is already
    // in first-run state.
    clearProtectionData();
  }

  private void clearProtectionData() {
    synchronized (lock) {
      // The guard makes reset idempotent. The wipe ends with setFirstRun(true), so a second call
      // finds first-run set, skips everything, and shows no duplicate notification.
      if (!prefs.isFirstRun()) {
        // Stops the services held by the DeviceNetworkHelper before the shared shutdown in
        // stopServices.
        packageInstallerManager.stopAllServices();

        stopServices();
        retrySender.createPendingIntent();
        eventMessages.createPendingIntent();
        deviceInfoHandler.clearDeviceProperties();
        appManager.reloadScanResult();
        // A failed file wipe is only logged, so preferences are still cleared and the reset still
        // completes.
        try {
          prefs.clearFilesDirectory();
        } catch (IOException e) {
          LogServices.warning("Unable to clear content");
        }

        prefs.clearPreferences();

        showRemovedNotification();

        // These flags are written only after clearPreferences, so they are the last values stored
        // by the wipe.
        prefs.setFirstRun(true);
        prefs.setHasDeviceConfiguration(false);
        // Because first-run was just set, the reminder takes its 24-hour branch, unless the device
        // is unsupported.
        activationChecker.scheduleActivationReminder();
        // Listeners hear onReset last, after all state is cleared, while both lock and the list
        // monitor are held.
        synchronized (listeners) {
          for (ServerListener listener : listeners) {
            listener.onReset();
          }
        }
      }
    }
  }

  /**
   * Tapping the notification opens ShowRemoveAppPopup and dismisses it because of auto-cancel.
   * Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls. Notification id
   * 0 replaces any earlier one with that id, and clearNotification cancels that same id.
   */
  private void showRemovedNotification() {
    Intent intent = new Intent(context, ShowRemoveAppPopup.class);
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
    PendingIntent pendingIntent =
        PendingIntent.getActivity(
            context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    builder.setAutoCancel(true);
    builder.setTicker(context.getString(StringRes.checkpoint_protect_was_removed));
    builder.setOngoing(false);
    builder.setContentTitle(context.getString(StringRes.checkpoint_protect_was_removed));
    builder.setContentText(context.getString(StringRes.remove_capsule));
    builder.setContentIntent(pendingIntent);
    builder.setSmallIcon(Drawables.notification_icon);
    // Will display the notification in the notification bar
    Notification notification = builder.build();

    notificationManager.showNotification(0, notification);
  }

  @Override
  public boolean isActive() {
    // Returns the stored client-too-old flag. deactivate sets it to true and startProtection
    // clears it, so true here is the condition under which startProtection does its work.
    return prefs.isClientTooOld();
  }

  private Context context;
  private final AppPrefs prefs;
  private final VpnUtils vpnUtils;
  private final AppListManager appManager;
  private final DeviceInfoScheduler deviceInfoHandler;
  private final KeepAliveManager keepAliveManager;
  NotificationHelper notificationManager;
  private final RotatingLogsManager logsManager;
  private MalwareNotificationHelper malwareNotifications;
  private NetworkCollectionScheduler deviceInfoTracker;
  private RetrySendMsgManager retrySender;
  private EventMsgManager eventMessages;
  private NoopScheduler deviceInfoReporter;
  private AlarmManager alarmManager;
  private WifiMitmManager wifiMitm;
  private DeviceNetworkHelper packageInstallerManager;
  private UploadSamplesScheduler deviceStatus;
  private MmsManager mmsManager;
  private MediaServerObserverManager mediaObserver;
  private AppActivationCheckerManager activationChecker;
  private PolicyManager policyManager;
  private DescriptionsManager descriptions;
  private AttributesManager attributes;
  private SMSObserverManager smsObserver;
  private FeatureFlagHandler featureFlags;
  private final ODDManager oddManager;
  private PermissionsUtils permissions;
  private IntentRescheduler rescheduler;
  private OnboardingNotificationHelper activationNotifier;
  private BlueBorneHandler blueBorneHandler;

  /**
   * Shared by reset and deactivate, and it undoes most of what startProtection starts. It drops
   * receivers, stops reporting and log rotation, cancels alarms and scheduled jobs, and resets the
   * feature-flag user.
   */
  private void stopServices() {
    vpnUtils.unregisterReceivers();
    // The VPN restart is requested right after its receivers are unregistered.
    vpnUtils.restartVpnDelayed();
    appManager.unregisterReceivers();
    blueBorneHandler.setReceiverEnabled(false);
    keepAliveManager.stop();
    deviceInfoHandler.stopReporting();
    logsManager.stopRotation();
    malwareNotifications.cancel();
    deviceInfoTracker.cancelNetworkCollection();

    // Cancels the pending intent the rescheduler tracks under this name.
    rescheduler.cancelPendingIntent("MalwareAlertActivity");

    // An implicit broadcast with a plain action string: any receiver registered for this action
    // gets it, including one inside an open malware activity.
    context.sendBroadcast(new Intent("FINISH_MALWARE_ACTIVITY"));

    retrySender.cancelAlarm();
    eventMessages.cancelAlarm();
    deviceInfoReporter.stop();
    wifiMitm.cancelArpScheduling();
    deviceStatus.cancelUploadSamples();
    policyManager.cancelPolicyScheduling();
    descriptions.cancelDescriptionsScheduling();
    attributes.cancelAttributesScheduling();
    oddManager.cancelOddScheduling();
    featureFlags.resetUser();
  }

  @Override
  public void deactivate() {
    // Setting the flag first means that once deactivate returns, isActive reports true and a later
    // startProtection call runs its body.
    prefs.setClientTooOld(true);
    synchronized (listeners) {
      for (ServerListener listener : listeners) {
        // Listeners are told before services stop, so they observe the still-running state.
        listener.onDeactivating();
      }
    }

    stopServices();
    // Disables AnalyzingMalwareWaitActivity, reversing the enable done in startProtection.
    unregisterInstaller();
  }

  @Override
  public void onConfigurationReceived() {
    LogServices.verbose("onDeviceConfigurationReceived");
    synchronized (listeners) {
      for (ServerListener listener : listeners) {
        listener.onConfigurationReceived();
      }
    }

    // The onboarding notification is shown only when getPermissionStatus returns exactly 2. Any
    // other status leaves it hidden, even though listeners were already notified.
    if (permissions.getPermissionStatus() == 2) {
      activationNotifier.show();
    }
  }

  @Override
  public void onAppActivated() {
    LogServices.verbose("onAppActivated");

    // The onboarding notification is cancelled before listeners hear onActivated.
    activationNotifier.cancel();
    synchronized (listeners) {
      for (ServerListener listener : listeners) {
        listener.onActivated();
      }
    }
  }

  private void unregisterInstaller() {
    ComponentName cn = new ComponentName(context, AnalyzingMalwareWaitActivity.class);
    packageInstallerManager.setComponentEnabled(cn, false);
  }

  @Override
  public void startProtection() {
    // Runs only when the client-too-old flag is set. Clearing it immediately means a second call
    // sees isActive false and returns without registering receivers twice.
    if (isActive()) {
      prefs.setClientTooOld(false);
      vpnUtils.registerReceivers();
      appManager.registerReceivers();
      blueBorneHandler.setReceiverEnabled(true);
      mmsManager.unregisterReceiver();
      mediaObserver.updateCrashServiceRegistration();
      smsObserver.refreshRegistration();
      keepAliveManager.start(false);
      deviceInfoHandler.startReporting();
      logsManager.startRotation();
      deviceInfoTracker.startNetworkCollection();
      retrySender.retryNow(TAG);
      eventMessages.scheduleRetryNow(TAG);
      deviceInfoReporter.start();
      // Up to this point the calls mirror the cancellations in stopServices.
      deviceStatus.scheduleUploadSamples();

      LogServices.info(
          "Adding our app as package installer. SDK num: " + Build.VERSION.SDK_INT);
      ComponentName cn = new ComponentName(context, AnalyzingMalwareWaitActivity.class);
      // Enables the installer activity component, which unregisterInstaller disables again.
      packageInstallerManager.setComponentEnabled(cn, true);

      PendingIntent pendingIntent =
          AppListProcessor.createRegistrationPendingIntent(context, false, TAG);

      LogServices.info(
          "Starting alarm manager for apk list in force upload, AppListProcessor in application upgrade");
      // A one-shot wake-up alarm 5000 ms (5 seconds) from now fires the app-list registration
      // intent. set replaces any earlier alarm with an equal PendingIntent, so repeated starts
      // keep only one pending alarm.
      alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5000, pendingIntent);
      // onStarting is sent only after every component has been started.
      synchronized (listeners) {
        for (ServerListener listener : listeners) {
          listener.onStarting();
        }
      }
    }
  }

  @Override
  public void clearNotification() {
    // Cancels notification id 0, the id showRemovedNotification posts under.
    notificationManager.cancelNotification(0);
  }
}
