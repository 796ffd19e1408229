/*
 * Empty Activity subclass; TunnelingAgentActivity builds on it.
 */
package com.obvoza.components.activities;

import android.app.Activity;

public class BaseSBMActivity extends Activity{
}
