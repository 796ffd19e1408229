package com.obvoza.resources;

import static org.junit.Assert.assertNotNull;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Each layout the code inflates holds every view its classes look up: "x" is Ids.x, "a/x" is Ids.x
 * inside Ids.a, "@x" is the tag an @InjectView(tag) field names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutViewsTest {

	private static final String COUNTERS = "/main_layout /loading_indicator /counter /title ";
	private static final String PANEL = "@drag_view @close_fragment_btn @header_title ";

	@Test
	public void eachLayoutHoldsTheViewsItsClassesLookUp() throws Exception {
		Map<String, String> views = new LinkedHashMap<>();
		views.put("about_fragment_layout", "@version @policy @description @device_id_title @device_id @dashboard_id_title @dashboard_id @server_address @privacy");
		views.put("accessibility_fragment", "btnEnable btnSkip");
		views.put("app_analysis_fragment", "@progress_bar @progress_status @recycler_view @status_loading_indicator");
		views.put("app_analysis_row_layout", "app_name package_name app_icon status_text status_icon row_bottom_divider separator_text_layout/title main_layout");
		views.put("checking_malware_wait", "initializingText pbHeaderProgress");
		views.put("chooser_activity", "");
		views.put("device_settings_row_layout", "settings_title status status_loading_indicator secondView/description mainLayout rowBottomDivider separator_text_layout/title");
		views.put("dialog_asus_mobile_manager", "");
		views.put("dialog_base", "dialog_base_header dialog_base_content dialog_base_footer");
		views.put("dialog_checkpoint_title", "");
		views.put("dialog_disconnect_wifi", "chbForgetNetwork");
		views.put("dialog_fragment_alert", "dialogTitle dialogMessage");
		views.put("dialog_single_button", "btnDialogClose");
		views.put("dialog_two_buttons", "btnDialogLeft btnDialogRight");
		views.put("main_activity", "toolbar fragment_container @customer_logo");
		views.put("main_screen_fragment", "appsCircle/circleText appsCircle/categoryImage appsCircle/circleBadge deviceCircle/circleText deviceCircle/categoryImage deviceCircle/circleBadge"
				+ " networkCircle/circleText networkCircle/categoryImage networkCircle/circleBadge secondFragment @top_title_layout @top_title_image @top_title_view"
				+ " @text_switcher @lastTime @progressbar @progressbarView @circle_background_with_dash @lowRiskRipple @highRiskRipple @safeRipple @scanRipple"
				+ " @sliding_layout @bottomLinearLayout @cancelScan @statusCircle @statusView @statusIcon @innerStatusLayout @threatCountText"
				+ " @threatDetectedCounterText @tapToScanLayout @bottom_message_layout @bottom_message_title @bottom_message_sub_title @check_point_logo");
		views.put("malware_list_seperator", "root");
		views.put("my_apps_fragment", PANEL + "@recently_scanned_icons_layout @progress_bar @progress_status @view_apps installed_apps_layout/title"
				+ " security_history_layout/title security_history_details_layout malware_detected_divider_layout recently_scanned_layout/title "
				+ COUNTERS.replace("/", "play_apps_layout/") + COUNTERS.replace("/", "system_apps_layout/")
				+ COUNTERS.replace("/", "unknown_source_apps_layout/") + COUNTERS.replace("/", "versions_scanned_layout/")
				+ COUNTERS.replace("/", "malware_detected_layout/") + COUNTERS.replace("/", "malware_removed_layout/"));
		views.put("my_device_fragment", PANEL + "@recycler_view");
		views.put("my_network_fragment", PANEL + "security_history_layout/title " + COUNTERS.replace("/", "network_scanned_layout/")
				+ COUNTERS.replace("/", "attacks_detected_layout/") + "connected_networks_layout_1/name connected_networks_layout_1/status"
				+ " connected_networks_layout_2/name connected_networks_layout_2/status connected_networks_layout_3/name"
				+ " connected_networks_layout_3/status connected_networks_layout_4/name connected_networks_layout_4/status");
		views.put("onboarding_activity", "@AccessibilityFragment");
		views.put("registration_layout", "prgsStatus txtDoing");
		views.put("splash", "");
		views.put("threat_center_layout", "view_pager tab_layout");
		views.put("threat_details_fragment", "@iv_malware_app_icon @tv_malware_app_name @tv_malware_package @tv_malware_description @tv_error");
		views.put("threat_dialog_alert", "message ok");
		views.put("threat_list_layout", "@recycler_view");
		views.put("threat_list_row", "root threat_type_title app_icon app_name package_name description line_view action_button ignore_button ignore_button_progress_bar");
		views.put("vpn_connect", "textView1 progressBar1");
		views.put("welcome_layout", "toolbar editServer editPassword btnNext help_button");

		Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), Style.AppTheme);
		LayoutInflater inflater = LayoutInflater.from(context).cloneInContext(context);
		// A <fragment> needs its activity; outside one it inflates as a plain frame with its attributes.
		inflater.setFactory2(new LayoutInflater.Factory2() {
			@Override
			public View onCreateView(View parent, String name, Context c, AttributeSet attrs) {
				return "fragment".equals(name) ? new FrameLayout(c, attrs) : null;
			}

			@Override
			public View onCreateView(String name, Context c, AttributeSet attrs) {
				return onCreateView(null, name, c, attrs);
			}
		});
		for (Map.Entry<String, String> layout : views.entrySet()) {
			View root = inflater.inflate(Layouts.class.getField(layout.getKey()).getInt(null), new FrameLayout(context), false);
			for (String view : layout.getValue().trim().split(" +")) {
				if (view.isEmpty()) continue;
				View found = root;
				if (view.startsWith("@")) {
					found = root.findViewWithTag(view.substring(1));
				} else {
					for (String id : view.split("/")) {
						found = found == null ? null : found.findViewById(Ids.class.getField(id).getInt(null));
					}
				}
				assertNotNull(layout.getKey() + ": " + view, found);
			}
		}
	}
}
