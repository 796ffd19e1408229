package com.obvoza.app_manager;

import com.dalsato.mobile_shared.model.AppBasicInfo;

/**
 * Callback that receives one AppBasicInfo per call. The implementation decides how to handle it.
 */
public interface AppBasicInfoListener
{
public void handleAppBasicInfo(AppBasicInfo info);

}
