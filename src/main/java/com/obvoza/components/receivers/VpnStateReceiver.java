package com.obvoza.components.receivers;

import android.content.Context;
import android.content.Intent;

import com.obvoza.common.logging.LogServices;
import com.obvoza.components.services.VpnStateService;

import roboguice.receiver.RoboBroadcastReceiver;

/**
 * Broadcast receiver that handle vpn status (in use/ not in use)
 * by starting the VpnStateService
 */
public class VpnStateReceiver extends RoboBroadcastReceiver
{
  @Override
  protected void handleReceive(Context context, Intent intent)
  {
    LogServices.info("Got vpn state receiver: starting vpnStateService.");
    context.startService(new Intent(context.getApplicationContext(), VpnStateService.class));
  }
}
