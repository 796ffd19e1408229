/*
 * Watches Bluetooth connection and adapter-state broadcasts to flag a possible Bluetooth attack,
 * using flags persisted in AppPrefs, and does so only while the mBlueBorneHandler feature flag is
 * on. An ACL connection from an unpaired device of the computer major class marks the connection
 * suspicious. A turning-off transition marks a reset, and reaching off or on clears it. When the
 * adapter starts turning on while both flags are set, a BlueBorneVulnerability device property
 * with the value true is reported through DeviceInfoScheduler. Any exception is caught and only
 * logged.
 */
package com.obvoza.components.receivers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.obvoza.bluetooth.BlueBorneHandler;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.device_info.DeviceInfoScheduler;
import com.dalsato.mobile_shared.general.PropertiesConsts;
import com.dalsato.mobile_shared.model.DeviceProperty;

import java.util.Set;

import roboguice.receiver.RoboBroadcastReceiver;

public class BluetoothReceiver extends RoboBroadcastReceiver
{

	
	@Inject
	DeviceInfoScheduler mDeviceInfoManager;
	
	@Inject
	AppPrefs mPersistanceManager;
	
	@Inject
	BlueBorneHandler mBlueBorneHandler;
	
	
	@Override
	protected void handleReceive (Context context, Intent intent)
	{

		try {			
			// Checked on every broadcast before the action is read, so while the flag is off
			// neither flag in AppPrefs changes.
			if(!mBlueBorneHandler.isBlueBorneFlagEnabled())
			{
				LogServices.info("Bluetooth receiver FF is off, not running detection");
				return;
			}
			
			String action =intent.getAction();
			if(BluetoothDevice.ACTION_ACL_CONNECTED.equals(action))
			{
				BluetoothAdapter adapter =mBlueBorneHandler.getBluetoothAdapter();
				if(adapter!=null)
				{
					LogServices.info("Bluetooth is connected");
					
					BluetoothDevice device =intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
					
					BluetoothClass bt = device.getBluetoothClass(); 
				    
					// Rewritten on each connection, so a later connection from a paired or
					// non-computer device clears an earlier suspicious mark.
					boolean isSuspicious = !(pairedDevices.contains(device)) && (bt.getMajorDeviceClass() == BluetoothClass.Device.Major.COMPUTER);				
		            mPersistanceManager.setBluetoothConnectionSuspicious(isSuspicious);
				}
				else
				{
					LogServices.warning("BluetoothAdapter is null");
				}
			}
			else if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))
			{
				// Defaults to BluetoothAdapter.ERROR, which matches no case, so a missing extra
				// does nothing.
				int logicalState =intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				
				switch(logicalState) {
				// Reaching OFF or ON clears the reset flag. Only a TURNING_OFF followed by a
				// TURNING_ON with no OFF in between leaves the flag set.
				case BluetoothAdapter.STATE_OFF:
					mPersistanceManager.setBluetoothReset(false);
					LogServices.info("Bluetooth sate changed to [off]");
					break;
				case BluetoothAdapter.STATE_ON:
					mPersistanceManager.setBluetoothReset(false);
					LogServices.info("Bluetooth sate changed to [on]");
					break;
				case BluetoothAdapter.STATE_TURNING_OFF:
					mPersistanceManager.setBluetoothReset(true);
					LogServices.info("Bluetooth sate changed to [turning off]");
					break;
				case BluetoothAdapter.STATE_TURNING_ON:
					LogServices.info("Bluetooth sate changed to [turning on]");
					// Example: a suspicious connection arrives, TURNING_OFF sets the reset flag,
					// and TURNING_ON arrives before STATE_OFF, so both flags are true and the
					// property is reported. A normal cycle passes through STATE_OFF, which clears
					// the reset flag, so nothing is reported.
					if(mPersistanceManager.isBluetoothConnectionSuspicious() && mPersistanceManager.isBluetoothReset())
					{
						LogServices.warning("Bluetooth attack detected!!!");
						String name = PropertiesConsts.SpecialProperties.BlueBorneVulnerability.name();
						String value = "true";
						// attack detected
						DeviceProperty property = new DeviceProperty(name, value, null);
						
							mDeviceInfoManager.reportDeviceProperty(property, true);
					}
					break;
				}
				
			}
			
		}
		catch(Exception ex)
		{
			LogServices.error("Error in processing bluetooth event");
		}
		
	}



	
}
