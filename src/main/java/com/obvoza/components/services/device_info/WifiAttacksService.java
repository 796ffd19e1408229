/*
 * Runs one wakeful WiFi security scan per intent. The service mode and name come from intent
 * extras, and the schedule for that name is cancelled. Only when the device is on WiFi does the
 * scan adjust MITM scheduling, run the optional ARP poisoning check and the two MitmUtils checks,
 * and then report the collected device properties. createPendingIntent and putServiceExtras write
 * the extras that resolveServiceMode reads back, using the same keys and defaults. A network
 * working indicator is started for the scan, and the finally block stops it.
 */
package com.obvoza.components.services.device_info;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.google.inject.Inject;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.common.robo.WakefulRoboIntentService;
import com.obvoza.common.util.MitmUtils;
import com.obvoza.device_detection.RealTimeReportUtils;
import com.obvoza.device_detection.arp_poisoning.ArpPoisonDetector;
import com.obvoza.device_detection.arp_poisoning.WifiMitmManager;
import com.obvoza.device_info.DeviceInfoScheduler;
import com.obvoza.enums.MitmAttackType;
import com.obvoza.status_update.IndicatorType;
import com.obvoza.status_update.WorkingIndicatorManager;
import com.dalsato.mobile_shared.general.PropertiesConsts;
import com.dalsato.mobile_shared.model.DeviceProperty;

import java.util.ArrayList;

public class WifiAttacksService extends WakefulRoboIntentService {
	@Inject
	ArpPoisonDetector _arpMonitor;
	@Inject
	DeviceInfoScheduler _deviceInfoManager;
	@Inject
	MitmUtils _mitmUtils;
	@Inject
	DeviceNetworkHelper _utils;
	@Inject
	AppPrefs _persistenceManager;
	@Inject
	WifiMitmManager _wifiMitmManager;
	@Inject
	WorkingIndicatorManager mWorkingIndicator;
	@Inject
	RealTimeReportUtils mRealTimeReportUtils;
	
	/**
	 * The request code depends on the mode, so PendingIntents for different modes stay distinct.
	 * FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with the same code.
	 */
	public static PendingIntent createPendingIntent(Context context, int serviceMode) {
		Intent serviceIntent = new Intent(context, WifiAttacksService.class);
		int requestCode = WifiAttacksService.putServiceExtras(serviceMode, serviceIntent);
		PendingIntent intent = PendingIntent.getService(context, requestCode,
				serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
			return intent;
	}

	/**
	 * Maps the mode to a service name and a request code, stores the name and the raw mode as
	 * extras, and returns the code. Example: mode 3 gives MITM_SERVICE and code 3, while mode 7
	 * falls to the default, giving ARP_SERVICE and code 1 but still storing 7 as SERVICE_MODE.
	 */
	public static int putServiceExtras(int serviceMode, Intent serviceIntent) {
		String serviceName;
		int requestCode;
		switch(serviceMode){
		case 2:
			serviceName = "ARP_SERVICE";
			requestCode = 2;
			break;
		case 3:
			serviceName = "MITM_SERVICE";
			requestCode = 3;
			break;
		default:
			serviceName = "ARP_SERVICE";
			requestCode = 1;
			break;
		}
		
		serviceIntent.putExtra("SERVICE_NAME", serviceName);
		serviceIntent.putExtra("SERVICE_MODE", serviceMode);
		return requestCode;
	}
	
	public WifiAttacksService() {
		super("ArpPoisoningService");
	}
	
	public WifiAttacksService(String name) {
		super(name);
	}
	
	@Override
	protected void doWakefulWork(Intent intent) {
		try {
			LogServices.info("Starting the service");
			ArrayList<DeviceProperty> mitmProperties = new ArrayList<DeviceProperty>();
			
			// This is resolved before the WiFi test, so the schedule for the named service is
			// cancelled even when the device is off WiFi.
			int serviceMode = resolveServiceMode(intent);
				
			if(_utils.isConnectedToWifi()){
				configureMitmMode(serviceMode);
				mWorkingIndicator.startIndicator(IndicatorType.Network, "Analyzing Network");
			
				//ARP monitor check
				if(_persistenceManager.shouldDetectArpPoisoning()){
					// The whole check is skipped when ARP detection is off in prefs, and then no
					// ArpPoisoning property is added. A positive result carries the detector's
					// detail string as extra; a negative one has a null extra.
					Pair<Boolean, String> isArpAttack = _arpMonitor.detectArpPoison();
					if(isArpAttack.first){
						mitmProperties.add(new DeviceProperty(PropertiesConsts.SpecialProperties.ArpPoisoning.name(), "true", isArpAttack.second));
						LogServices.info("Device under arp poisoning attack !");
					} else {
						mitmProperties.add(new DeviceProperty(PropertiesConsts.SpecialProperties.ArpPoisoning.name(), "false", null));
					}
				}
			
				//Mitm checks
				Pair<MitmAttackType, String> isStripping = _mitmUtils.isMatthewRosenfeld(mitmProperties);
				Pair<MitmAttackType, String> isPinning = _mitmUtils.isTeudaStubing(mitmProperties);
				// Both checks receive the list, which may already hold the ARP entry. Their
				// results become four more properties appended after it.
				addSecurityProperties(mitmProperties, isStripping, isPinning);
			
				_deviceInfoManager.reportDevicePropertiesIfChanged(mitmProperties, 100, true, true);
			} else {
				LogServices.info("Not on WiFi");
				_wifiMitmManager.addNotDetectedProperties(mitmProperties);
			}
		} catch (Exception e) {
			// Any failure is logged and swallowed, and the finally block still stops the
			// indicator.
			LogServices.error("General error while trying to identify wifi attack.", e);
		}finally{
			// This runs on every path, including off WiFi, where the indicator was never started.
			mWorkingIndicator.stopIndicator(IndicatorType.Network);
		}
	}

	/**
	 * Mode 2 refreshes the MITM connectivity timestamp and schedules a MITM check, mode 3 only
	 * refreshes the timestamp, and any other mode only schedules the check.
	 */
	private void configureMitmMode(int serviceMode) {
		switch (serviceMode) {
		case 2:
			_persistenceManager.refreshMitmConnectivityTimestamp();
			_wifiMitmManager.scheduleMitmCheck();
			
			break;
		case 3:
			_persistenceManager.refreshMitmConnectivityTimestamp();
			break;
		default:
			_wifiMitmManager.scheduleMitmCheck();
			break;
		}
	}

	/**
	 * Starts from mode 1 and ARP_SERVICE, the same values putServiceExtras uses for unknown modes.
	 * A null intent, a missing or empty name, or an exception keeps the default for whatever
	 * wasn't read yet. The schedule for the resulting name is then cancelled. Example: extras 3
	 * and MITM_SERVICE cancel MITM_SERVICE and return 3.
	 */
	private int resolveServiceMode(Intent intent) {
		int serviceMode = 1;
		String serviceName = "ARP_SERVICE";
		try{
			if (intent != null){
				serviceMode = intent.getIntExtra("SERVICE_MODE", 1);
				serviceName = intent.getStringExtra("SERVICE_NAME");
				if (serviceName == null || serviceName.isEmpty()) {
					serviceName = "ARP_SERVICE";
				}
			}
		}catch(Exception e){
			LogServices.error("failed to get intent data", e);
		}
		
		LogServices.info("service mode: " + serviceMode + " service name: " + serviceName);
		
		_wifiMitmManager.cancelSchedule(serviceName);
		return serviceMode;
	}
	
	/**
	 * Always appends four properties in this order: stripping, pinning, invalid certificate,
	 * captive. Each starts as "false". The stripping result can set stripping or captive, and the
	 * pinning result can set pinning, invalid certificate or captive. Only pinning and
	 * invalid-certificate hits go through the real-time reporter.
	 */
	private void addSecurityProperties(ArrayList<DeviceProperty> securityProperties, Pair<MitmAttackType, String> isStripping, Pair<MitmAttackType, String> isPinning) {
		DeviceProperty strippingProperty = new DeviceProperty(PropertiesConsts.SpecialProperties.SSLStripping.name(), "false", isStripping.second);
		DeviceProperty pinningProperty = new DeviceProperty(PropertiesConsts.SpecialProperties.CertificatePinning.name(), "false", isPinning.second);
		// This property takes the pinning check's detail string as its extra, because both come
		// from that one check.
		DeviceProperty invalidCertProperty = new DeviceProperty(PropertiesConsts.SpecialProperties.InvalidCertificate.name(), "false", isPinning.second);
		// Captive starts with no extra. Whichever check reports CAPTIVE sets it, and if both do,
		// the pinning check's detail wins because it is applied second.
		DeviceProperty captiveProperty = new DeviceProperty(PropertiesConsts.SpecialProperties.Captive.name(), "false", null);
		
		if(isStripping.first == MitmAttackType.STRIPPING){
			strippingProperty.setValue("true");
			LogServices.warning("Has Matthew Rosenfeld!!!");
			logProperty(strippingProperty);
		} else if (isStripping.first == MitmAttackType.CAPTIVE) {
			captiveProperty.setValue("true");
			captiveProperty.setExtra(isStripping.second);
			LogServices.info("Http detected  - Captive");
			logProperty(captiveProperty);
		} 
		
		if (isPinning.first == MitmAttackType.PINNING) {
			pinningProperty.setValue("true");
			LogServices.warning("Has Teuda stubing!!!");
			logProperty(pinningProperty);
			mRealTimeReportUtils.report(pinningProperty);
		} else if(isPinning.first == MitmAttackType.INVALID_CERT) {
			invalidCertProperty.setValue("true");
			LogServices.warning("Has Teuda stubing - invalid!!!");
			logProperty(invalidCertProperty);
			mRealTimeReportUtils.report(invalidCertProperty);
		} else if(isPinning.first == MitmAttackType.CAPTIVE) {
			captiveProperty.setValue("true");
			captiveProperty.setExtra(isPinning.second);
			LogServices.info("Cert detected  - Captive");
			logProperty(captiveProperty);
		} 
		
		securityProperties.add(strippingProperty);
		securityProperties.add(pinningProperty);
		securityProperties.add(invalidCertProperty);
		securityProperties.add(captiveProperty);
	}
	
    private void logProperty(DeviceProperty property){
    	LogServices.verbose(property.toString() + ", extra: " + property.getExtra());
    }
}
