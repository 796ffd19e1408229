/*
 * Gives an AppCompatActivity RoboGuice injection and lifecycle events. onCreate gets the injector,
 * takes its EventManager and injects non-view fields before the superclass create; view fields are
 * injected on each content change. Each overridden lifecycle callback then fires the matching
 * event on that EventManager. Events fire after the superclass call for create, restart, start,
 * resume and pause, and before it for stop and destroy. try/finally makes sure the superclass call
 * still runs if a listener throws.
 */
package com.obvoza.components.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.inject.Key;

import java.util.HashMap;
import java.util.Map;

import roboguice.RoboGuice;
import roboguice.activity.event.OnActivityResultEvent;
import roboguice.activity.event.OnConfigurationChangedEvent;
import roboguice.activity.event.OnContentChangedEvent;
import roboguice.activity.event.OnCreateEvent;
import roboguice.activity.event.OnDestroyEvent;
import roboguice.activity.event.OnNewIntentEvent;
import roboguice.activity.event.OnPauseEvent;
import roboguice.activity.event.OnRestartEvent;
import roboguice.activity.event.OnResumeEvent;
import roboguice.activity.event.OnStartEvent;
import roboguice.activity.event.OnStopEvent;
import roboguice.event.EventManager;
import roboguice.inject.RoboInjector;
import roboguice.util.RoboContext;

/**
 * AppCompatActivity with RoboGuice injection.
 * Injects its members, and fires an event on the EventManager
 * for each of the activity lifecycle callbacks.
 */


public class RoboAppCompatActivity extends AppCompatActivity implements RoboContext {
    protected EventManager eventManager;
    /**
     * Per-activity store for the objects RoboGuice scopes to this context, handed out by
     * getScopedObjectMap.
     */
    protected HashMap<Key<?>, Object> scopedObjectMap = new HashMap<Key<?>, Object>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Injection happens before super.onCreate, so injected fields are already set when the
        // superclass restores state; eventManager must be assigned here because every later
        // callback fires through it.
        final RoboInjector injector = RoboGuice.getInjector(this);
        eventManager = injector.getInstance(EventManager.class);
        injector.injectMembersWithoutViews(this);
        super.onCreate(savedInstanceState);

        eventManager.fire(new OnCreateEvent(savedInstanceState));
    }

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
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        eventManager.fire(new OnNewIntentEvent());
    }

    @Override
    protected void onStop() {
        try {
            eventManager.fire(new OnStopEvent());
        } finally {
            super.onStop();
        }

    }

    @Override
    protected void onDestroy() {
        try {
            eventManager.fire(new OnDestroyEvent());
        } finally {
            try {
                // Releases this activity's injector before the superclass destroy; the inner
                // finally still reaches super.onDestroy if that step fails.
                RoboGuice.destroyInjector(this);
            } finally {
                super.onDestroy();
            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Read before the superclass call, so the event carries both the old and the new
        // configuration.
        final Configuration currentConfig = this.getResources().getConfiguration();
        super.onConfigurationChanged(newConfig);
        eventManager.fire(new OnConfigurationChangedEvent(currentConfig, newConfig));
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // View fields are injected again on each content change, so they match the current layout.
        RoboGuice.getInjector(this).injectViewMembers(this);
        eventManager.fire(new OnContentChangedEvent());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        eventManager.fire(new OnActivityResultEvent(requestCode, resultCode, data));
    }

    @Override
    public Map<Key<?>, Object> getScopedObjectMap() {
        return scopedObjectMap;
    }
}
