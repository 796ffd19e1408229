package com.obvoza.resources;

/**
 * Drawable ids the code reads, under fixed names; the numbers come from aapt.
 */
public final class Drawables {

	public static final int apps = R.drawable.apps;
	public static final int circleBackgroundWhileScanning = R.drawable.circleBackgroundWhileScanning;
	public static final int circle_background_with_green_edge = R.drawable.circle_background_with_green_edge;
	public static final int circle_background_with_red_edge = R.drawable.circle_background_with_red_edge;
	public static final int circle_background_with_yellow_edge = R.drawable.circle_background_with_yellow_edge;
	public static final int device = R.drawable.device;
	public static final int error = R.drawable.error;
	public static final int ic_cached_white_48dp = R.drawable.ic_cached_white_48dp;
	public static final int ic_launcher = R.drawable.ic_launcher;
	public static final int ic_phone_in_talk_white_48dp = R.drawable.ic_phone_in_talk_white_48dp;
	public static final int ic_settings_white_48dp = R.drawable.ic_settings_white_48dp;
	public static final int ic_textsms_white_48dp = R.drawable.ic_textsms_white_48dp;
	public static final int network = R.drawable.network;
	public static final int notification_icon = R.drawable.notification_icon;
	public static final int notification_scanning = R.drawable.notification_scanning;
	public static final int ok = R.drawable.ok;
	public static final int red_badge_circle = R.drawable.red_badge_circle;
	public static final int rooted = R.drawable.rooted;
	public static final int scan_error = R.drawable.scan_error;
	public static final int scan_success = R.drawable.scan_success;
	public static final int scan_warning = R.drawable.scan_warning;
	public static final int warning = R.drawable.warning;
	public static final int warning_icon = R.drawable.warning_icon;
	public static final int yellow_badge_circle = R.drawable.yellow_badge_circle;
}
