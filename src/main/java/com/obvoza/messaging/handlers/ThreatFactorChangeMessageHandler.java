package com.obvoza.messaging.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.obvoza.app_manager.AppListManager;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.logging.LogServices;
import com.obvoza.components.services.app_process.AppListProcessor;
import com.obvoza.messaging.AbstractMessageHandler;
import com.dalsato.mobile_shared.model.ThreatFactorChangeNotification;

import org.apache.commons.lang.StringUtils;

public class ThreatFactorChangeMessageHandler extends AbstractMessageHandler {
    @Inject
    AppListManager mAppList;

    public ThreatFactorChangeMessageHandler(Context context, DeviceNetworkHelper deviceIdentity, AppListManager appList) {
        super(context, deviceIdentity);
        mAppList = appList;
    }

    @Override
    public void handleMessage() {
        LogServices.verbose(String.format("handling tf change: %s", getData()));
        try {
            ThreatFactorChangeNotification msg = new Gson().fromJson(getData(), ThreatFactorChangeNotification.class);
            String id = msg.getAppId();
            if (StringUtils.isNotEmpty(id)) {
                if (mAppList.findApkById(id) != null) {
                    Context context = getContext();
                    Intent intent = AppListProcessor.createIntent(context, true, false, false, "ThreatFactorChangeMessageHandler");
                    intent.putExtra("app_id", id);
                    context.startService(intent);
                } else {
                    LogServices.info(String.format("TF_CHANGE is not in applist, id: %s", id));
                }
            } else {
                LogServices.warning("Got empty id in TF_CHANGE");
            }
        }catch(Exception e) {
            LogServices.error("Error in parsing TF_CHANGE", e);
        }
    }
}
