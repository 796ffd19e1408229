/*
 * Names int identifiers. Eight fields carry constant values that are inlined into readers, while
 * recently_scanned_app_icon_size is a blank final set by the static block, so reading it loads it
 * from this class and initializes the class first.
 */
package com.obvoza.resources;

public final class Integers {

	public static final int abc_config_activityDefaultDur = 0x7f0b0002;
	public static final int abc_config_activityShortDur = 0x7f0b0003;
	public static final int app_bar_elevation_anim_duration = 0x7f0b0004;
	public static final int bottom_sheet_slide_duration = 0x7f0b0005;
	public static final int cancel_button_image_alpha = 0x7f0b0006;
	public static final int design_snackbar_text_max_lines = 0x7f0b0001;
	public static final int google_play_services_version = 0x7f0b0007;
	public static final int recently_scanned_app_icon_size;
	public static final int status_bar_notification_info_maxnum = 0x7f0b0008;

	// Assigned here so this is not a compile-time constant
	static {
		recently_scanned_app_icon_size = 0x7f0b0000;
	}
}
