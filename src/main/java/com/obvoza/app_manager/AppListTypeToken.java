package com.obvoza.app_manager;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Captures List<OnlyWifiAppInfo> as a full generic type so Gson can deserialize the list's
 * elements as OnlyWifiAppInfo.
 */
class AppListTypeToken extends TypeToken<List<OnlyWifiAppInfo>>{
       
    final AppListManager appManager;
    
    AppListTypeToken (AppListManager appmanager){
    	this.appManager = appmanager;
    }

}
