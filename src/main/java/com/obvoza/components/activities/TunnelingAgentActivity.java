/*
 * Entry activity that routes the user on launch. onCreate injects its fields, fires the create
 * event and clears the local server's notification, then finishes at once if it is not the root of
 * its task. Otherwise, unless the device is reported unsupported, a first run starts the welcome
 * screen and later runs start MainActivity; both paths finish this activity. On a first run the
 * server setting is emptied when no device configuration exists. The remaining callbacks forward
 * lifecycle events to the EventManager, as RoboAppCompatActivity does.
 */
package com.obvoza.components.activities;

import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;
import com.google.inject.Key;
import com.obvoza.resources.Layouts;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.VpnUtils;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.components.activities.registration.WelcomeScreenActivity;
import com.obvoza.server.LocalServer;

import java.util.HashMap;
import java.util.Map;

import roboguice.RoboGuice;
import roboguice.activity.event.OnCreateEvent;
import roboguice.activity.event.OnNewIntentEvent;
import roboguice.activity.event.OnPauseEvent;
import roboguice.activity.event.OnRestartEvent;
import roboguice.activity.event.OnResumeEvent;
import roboguice.activity.event.OnStartEvent;
import roboguice.activity.event.OnStopEvent;
import roboguice.event.EventManager;
import roboguice.inject.ContentViewListener;
import roboguice.inject.RoboInjector;
import roboguice.util.RoboContext;

/**
 * Entry activity: opens the welcome screen on first run, the main screen otherwise
 */

public class TunnelingAgentActivity extends BaseSBMActivity implements RoboContext {

    /**
     * basic injections
     */
    @Inject
    AppPrefs _persistenceManager;
    /**
     * Injected but never read in this class.
     */
    @SuppressWarnings("unused")
    @Inject
    ContentViewListener ignored;

    @Inject
    DeviceNetworkHelper _utils;

    @Inject
    LocalServer _localServerService;

    @Inject
    VpnUtils _vpnUtils;

    /**
     * Null until the injection step in onCreate; every later lifecycle callback fires through it.
     */
    protected EventManager eventManager;
    protected HashMap<Key<?>, Object> scopedObjectMap = new HashMap<Key<?>, Object>();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.chooser_activity);

        LogServices.info("TunnelingAgentActivity#onCreate");

        // Injection runs after super.onCreate and setContentView, so injected fields are usable
        // only from this point on.
        final RoboInjector injector = RoboGuice.getInjector(this);
        eventManager = injector.getInstance(EventManager.class);
        injector.injectMembersWithoutViews(this);

        eventManager.fire(new OnCreateEvent(savedInstanceState));

        _localServerService.clearNotification();

        // When this activity is not the task root, it finishes without routing anywhere.
        if (!isTaskRoot()) {
            LogServices.info("TunnelingAgentActivity#onCreate !isTaskRoot");
            finish();
        } else if (!_utils.isUnsupported()) {
            LogServices.verbose("This is not a com.good.gd.Activity. we will display the UI now");
            if (isFirstRun()) {
                LogServices.info("TunnelingAgentActivity#onCreate on first run");
                if (!_persistenceManager.hasDeviceConfiguration()) {
                    // Without a device configuration, the stored server is set to an empty value
                    // before the welcome screen starts.
                    _persistenceManager.setServer("");
                }

                startWelcomeScreen();
            } else {
                LogServices.info("TunnelingAgentActivity#onCreate not on first run");
                displayUI();
            }
        }
    }

    protected void displayUI() {
        LogServices.info("displayUI");
        startMainActivity();
    }

    protected boolean isFirstRun() {
        return getPersistenceManager().isFirstRun();
    }

    protected AppPrefs getPersistenceManager() {
        return _persistenceManager;
    }

    private void startMainActivity() {
        LogServices.verbose("Starting MainActivity");
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        // Finishing removes this entry activity, so back from MainActivity does not return here;
        // startWelcomeScreen does the same.
        finish();
    }

    private void startWelcomeScreen(){
        LogServices.info("starting registration on first time run");

        startActivity(new Intent(this, WelcomeScreenActivity.class));
        finish();
    }

    // Activity flow
    @Override
    protected void onRestart() {
        super.onRestart();
        eventManager.fire(new OnRestartEvent());
    }

    @Override
    protected void onStart() {
        super.onStart();
        eventManager.fire(new OnStartEvent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        eventManager.fire(new OnResumeEvent());
    }

    @Override
    protected void onPause() {
        super.onPause();
        eventManager.fire(new OnPauseEvent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        eventManager.fire(new OnNewIntentEvent());
    }

    @Override
    protected void onStop() {
        // The stop event fires before the superclass stop, and finally makes sure super.onStop
        // still runs if a listener throws.
        try {
            eventManager.fire(new OnStopEvent());
        } finally {
            super.onStop();
        }
    }

    // Injection member map
    @Override
    public Map<Key<?>, Object> getScopedObjectMap() {
        return scopedObjectMap;
    }
}
