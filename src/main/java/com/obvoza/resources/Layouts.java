/*
 * Names int identifiers for layouts through public static final int fields of one final class with
 * no methods. Entries given a value where declared are constants copied into the code of each
 * reader. The others are blank finals that the static initializer sets once, so reads of them go
 * through this class at run time and trigger its initialization first. Nothing in the class
 * changes after that.
 */
package com.obvoza.resources;

public final class Layouts {

	/**
	 * The 98 fields take every value from 0x7f030000 to 0x7f030061 exactly once, and the values
	 * rise in declaration order whether a field is constant or blank. For example,
	 * abc_select_dialog_material is 0x7f030019 and the blank about_fragment_layout right after it
	 * is 0x7f03001a.
	 */
	public static final int abc_action_bar_title_item = 0x7f030000;
	public static final int abc_action_bar_up_container = 0x7f030001;
	public static final int abc_action_bar_view_list_nav_layout = 0x7f030002;
	public static final int abc_action_menu_item_layout = 0x7f030003;
	public static final int abc_action_menu_layout = 0x7f030004;
	public static final int abc_action_mode_bar = 0x7f030005;
	public static final int abc_action_mode_close_item_material = 0x7f030006;
	public static final int abc_activity_chooser_view = 0x7f030007;
	public static final int abc_activity_chooser_view_list_item = 0x7f030008;
	public static final int abc_alert_dialog_button_bar_material = 0x7f030009;
	public static final int abc_alert_dialog_material = 0x7f03000a;
	public static final int abc_dialog_title_material = 0x7f03000b;
	public static final int abc_expanded_menu_layout = 0x7f03000c;
	public static final int abc_list_menu_item_checkbox = 0x7f03000d;
	public static final int abc_list_menu_item_icon = 0x7f03000e;
	public static final int abc_list_menu_item_layout = 0x7f03000f;
	public static final int abc_list_menu_item_radio = 0x7f030010;
	public static final int abc_popup_menu_header_item_layout = 0x7f030011;
	public static final int abc_popup_menu_item_layout = 0x7f030012;
	public static final int abc_screen_content_include = 0x7f030013;
	public static final int abc_screen_simple = 0x7f030014;
	public static final int abc_screen_simple_overlay_action_mode = 0x7f030015;
	public static final int abc_screen_toolbar = 0x7f030016;
	public static final int abc_search_dropdown_item_icons_2line = 0x7f030017;
	public static final int abc_search_view = 0x7f030018;
	public static final int abc_select_dialog_material = 0x7f030019;
	/**
	 * about_fragment_layout is blank, so it can't be a switch case label or an annotation value. A
	 * switch over layout ids that needs it must use if/else instead, while constant entries such
	 * as wait or enroll_screen can appear as case labels.
	 */
	public static final int about_fragment_layout;
	public static final int accessibility_fragment;
	public static final int activity_authentication = 0x7f03001c;
	public static final int adal_welcome_retry_layout;
	public static final int app_analysis_fragment;
	public static final int app_analysis_row_layout;
	public static final int category_in_main_screen = 0x7f030020;
	public static final int checking_malware_wait;
	public static final int chooser_activity;
	public static final int connected_networks_layout = 0x7f030023;
	public static final int counter_layout = 0x7f030024;
	public static final int custom_dialog = 0x7f030025;
	public static final int custom_progress = 0x7f030026;
	public static final int deep_analysis_progress_layout = 0x7f030027;
	public static final int design_bottom_sheet_dialog = 0x7f030028;
	public static final int design_layout_snackbar = 0x7f030029;
	public static final int design_layout_snackbar_include = 0x7f03002a;
	public static final int design_layout_tab_icon = 0x7f03002b;
	public static final int design_layout_tab_text = 0x7f03002c;
	public static final int design_menu_item_action_area = 0x7f03002d;
	public static final int design_navigation_item = 0x7f03002e;
	public static final int design_navigation_item_header = 0x7f03002f;
	public static final int design_navigation_item_separator = 0x7f030030;
	public static final int design_navigation_item_subheader = 0x7f030031;
	public static final int design_navigation_menu = 0x7f030032;
	public static final int design_navigation_menu_item = 0x7f030033;
	public static final int design_text_input_password_icon = 0x7f030034;
	public static final int device_settings_row_layout;
	public static final int dialog_asus_mobile_manager;
	public static final int dialog_authentication = 0x7f030037;
	public static final int dialog_base;
	public static final int dialog_checkpoint_title;
	public static final int dialog_disconnect_wifi;
	public static final int dialog_fragment_alert;
	public static final int dialog_single_button;
	public static final int dialog_two_buttons;
	public static final int enroll_screen = 0x7f03003e;
	public static final int header_layout = 0x7f03003f;
	public static final int horizontal_divider_view = 0x7f030040;
	public static final int http_auth_dialog = 0x7f030041;
	/**
	 * obvoza_activity breaks the name order the other fields follow by sitting between
	 * http_auth_dialog and main_activity. Its value, 0x7f030042, still continues the run from
	 * 0x7f030041 to 0x7f030043.
	 */
	public static final int obvoza_activity = 0x7f030042;
	public static final int main_activity;
	public static final int main_screen_fragment;
	public static final int malware_list_seperator;
	public static final int my_apps_fragment;
	public static final int my_device_fragment;
	public static final int my_network_fragment;
	public static final int notification_media_action = 0x7f030049;
	public static final int notification_media_cancel_action = 0x7f03004a;
	public static final int notification_template_big_media = 0x7f03004b;
	public static final int notification_template_big_media_narrow = 0x7f03004c;
	public static final int notification_template_lines = 0x7f03004d;
	public static final int notification_template_media = 0x7f03004e;
	public static final int notification_template_part_chronometer = 0x7f03004f;
	public static final int notification_template_part_time = 0x7f030050;
	public static final int onboarding_activity;
	public static final int registration_layout;
	public static final int select_dialog_item_material = 0x7f030053;
	public static final int select_dialog_multichoice_material = 0x7f030054;
	public static final int select_dialog_singlechoice_material = 0x7f030055;
	public static final int separator_text_layout = 0x7f030056;
	public static final int splash;
	public static final int support_simple_spinner_dropdown_item = 0x7f030058;
	public static final int threat_center_layout;
	public static final int threat_details_fragment;
	public static final int threat_dialog_alert = 0x7f03005b;
	public static final int threat_list_layout;
	public static final int threat_list_row;
	public static final int transparent_activity;
	public static final int vpn_connect;
	public static final int wait = 0x7f030060;
	public static final int welcome_layout;

	// Assigned here so these are not compile-time constants
	static {
		// Assigns the blank finals in declaration order, and each value fills its field's place in
		// the sequence. For example, dialog_base gets 0x7f030038, just after the constant
		// dialog_authentication at 0x7f030037, and the other dialog_ blanks take 0x7f030039 to
		// 0x7f03003d, up to the constant enroll_screen at 0x7f03003e.
		about_fragment_layout = 0x7f03001a;
		accessibility_fragment = 0x7f03001b;
		adal_welcome_retry_layout = 0x7f03001d;
		app_analysis_fragment = 0x7f03001e;
		app_analysis_row_layout = 0x7f03001f;
		checking_malware_wait = 0x7f030021;
		chooser_activity = 0x7f030022;
		device_settings_row_layout = 0x7f030035;
		dialog_asus_mobile_manager = 0x7f030036;
		dialog_base = 0x7f030038;
		dialog_checkpoint_title = 0x7f030039;
		dialog_disconnect_wifi = 0x7f03003a;
		dialog_fragment_alert = 0x7f03003b;
		dialog_single_button = 0x7f03003c;
		dialog_two_buttons = 0x7f03003d;
		main_activity = 0x7f030043;
		main_screen_fragment = 0x7f030044;
		malware_list_seperator = 0x7f030045;
		my_apps_fragment = 0x7f030046;
		my_device_fragment = 0x7f030047;
		my_network_fragment = 0x7f030048;
		onboarding_activity = 0x7f030051;
		registration_layout = 0x7f030052;
		splash = 0x7f030057;
		threat_center_layout = 0x7f030059;
		threat_details_fragment = 0x7f03005a;
		threat_list_layout = 0x7f03005c;
		threat_list_row = 0x7f03005d;
		transparent_activity = 0x7f03005e;
		vpn_connect = 0x7f03005f;
		// Last assignment. A layout field added without an initializer needs its own line in this
		// block, because a blank final must be definitely assigned before class initialization
		// completes or the class won't compile.
		welcome_layout = 0x7f030061;
	}
}
