package com.obvoza.components;

import android.app.Application;

/**
 * Adds nothing to Application; ObvozaApplication extends this class instead of Application
 * directly.
 */
public class BaseApplication extends Application {
}
