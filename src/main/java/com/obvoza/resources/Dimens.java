/*
 * Holds a fixed table of 222 named int constants, all public static final, loosely grouped by name
 * prefix such as abc_, design_, fbutton_, main_screen_, threat_ and welcome_. Every value lies
 * between 2131296256 and 2131296477, and the order of declaration does not follow the order of
 * values. Most fields are compile-time constants set where they are declared, so the Java compiler
 * copies their values into any class that reads them. The three fields left blank are filled by
 * the static block at the end, so reads of those go through this class at run time, after it has
 * initialized.
 */
package com.obvoza.resources;

/**
 * The class is final, so it cannot be subclassed. No constructor is written, so Java supplies a
 * public no-argument one, and instances can still be created even though every member is static
 * and an instance carries nothing.
 */
public final class Dimens {
    /**
     * This entry sits ahead of the abc_ block, while its about_ siblings appear much further down
     * with values 2131296259 to 2131296261. Its own value, 2131296285, has no link to its
     * position, so neither name order nor place in the file locates a field or predicts its value.
     */
    public static final int about_sandblast_icon_margin_top = 2131296285;
    /**
     * Values in the abc_ block jump around. This one is 2131296294 and the next is 2131296295, but
     * abc_action_bar_default_height_material two lines below is 2131296274. A neighbour's value
     * therefore says nothing about what the next field holds.
     */
    public static final int abc_action_bar_content_inset_material = 2131296294;
    public static final int abc_action_bar_content_inset_with_nav = 2131296295;
    public static final int abc_action_bar_default_height_material = 2131296274;
    public static final int abc_action_bar_default_padding_end_material = 2131296296;
    public static final int abc_action_bar_default_padding_start_material = 2131296297;
    public static final int abc_action_bar_elevation_material = 2131296309;
    public static final int abc_action_bar_icon_vertical_padding_material = 2131296310;
    public static final int abc_action_bar_overflow_padding_end_material = 2131296311;
    public static final int abc_action_bar_overflow_padding_start_material = 2131296312;
    public static final int abc_action_bar_progress_bar_size = 2131296275;
    public static final int abc_action_bar_stacked_max_height = 2131296313;
    public static final int abc_action_bar_stacked_tab_max_width = 2131296314;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 2131296315;
    public static final int abc_action_bar_subtitle_top_margin_material = 2131296316;
    public static final int abc_action_button_min_height_material = 2131296317;
    public static final int abc_action_button_min_width_material = 2131296318;
    public static final int abc_action_button_min_width_overflow_material = 2131296319;
    /**
     * At 2131296258, this is among the lowest values in the table, yet it sits in the middle of
     * the abc_ block. Only generic_dialog_text_size at 2131296256 and welcome_screen_subtitle_text
     * at 2131296257 are lower.
     */
    public static final int abc_alert_dialog_button_bar_height = 2131296258;
    public static final int abc_button_inset_horizontal_material = 2131296320;
    public static final int abc_button_inset_vertical_material = 2131296321;
    public static final int abc_button_padding_horizontal_material = 2131296322;
    public static final int abc_button_padding_vertical_material = 2131296323;
    public static final int abc_cascading_menus_min_smallest_width = 2131296324;
    public static final int abc_config_prefDialogWidth = 2131296278;
    public static final int abc_control_corner_material = 2131296325;
    public static final int abc_control_inset_material = 2131296326;
    public static final int abc_control_padding_material = 2131296327;
    public static final int abc_dialog_fixed_height_major = 2131296279;
    public static final int abc_dialog_fixed_height_minor = 2131296280;
    public static final int abc_dialog_fixed_width_major = 2131296281;
    public static final int abc_dialog_fixed_width_minor = 2131296282;
    public static final int abc_dialog_list_padding_vertical_material = 2131296328;
    public static final int abc_dialog_min_width_major = 2131296283;
    public static final int abc_dialog_min_width_minor = 2131296284;
    public static final int abc_dialog_padding_material = 2131296329;
    public static final int abc_dialog_padding_top_material = 2131296330;
    /**
     * The name mentions alpha, but the field holds the integer 2131296331, not a fraction between
     * 0 and 1, and nothing in this class turns it into one. The same holds for the other
     * alpha-named fields, including the highlight_alpha entries further down.
     */
    public static final int abc_disabled_alpha_material_dark = 2131296331;
    public static final int abc_disabled_alpha_material_light = 2131296332;
    public static final int abc_dropdownitem_icon_width = 2131296333;
    public static final int abc_dropdownitem_text_padding_left = 2131296334;
    public static final int abc_dropdownitem_text_padding_right = 2131296335;
    public static final int abc_edit_text_inset_bottom_material = 2131296336;
    public static final int abc_edit_text_inset_horizontal_material = 2131296337;
    public static final int abc_edit_text_inset_top_material = 2131296338;
    public static final int abc_floating_window_z = 2131296339;
    public static final int abc_list_item_padding_horizontal_material = 2131296340;
    public static final int abc_panel_menu_list_width = 2131296341;
    public static final int abc_progress_bar_height_material = 2131296342;
    public static final int abc_search_view_preferred_height = 2131296343;
    public static final int abc_search_view_preferred_width = 2131296344;
    public static final int abc_seekbar_track_background_height_material = 2131296345;
    public static final int abc_seekbar_track_progress_height_material = 2131296346;
    public static final int abc_select_dialog_padding_start_material = 2131296347;
    public static final int abc_switch_padding = 2131296307;
    /**
     * From here down to abc_text_size_title_material_toolbar, the text-size fields hold large
     * integers such as 2131296348 rather than point or pixel counts. Arithmetic on them, such as
     * scaling or adding a margin, produces meaningless numbers.
     */
    public static final int abc_text_size_body_1_material = 2131296348;
    public static final int abc_text_size_body_2_material = 2131296349;
    public static final int abc_text_size_button_material = 2131296350;
    public static final int abc_text_size_caption_material = 2131296351;
    public static final int abc_text_size_display_1_material = 2131296352;
    public static final int abc_text_size_display_2_material = 2131296353;
    public static final int abc_text_size_display_3_material = 2131296354;
    public static final int abc_text_size_display_4_material = 2131296355;
    public static final int abc_text_size_headline_material = 2131296356;
    public static final int abc_text_size_large_material = 2131296357;
    public static final int abc_text_size_medium_material = 2131296358;
    public static final int abc_text_size_menu_header_material = 2131296359;
    public static final int abc_text_size_menu_material = 2131296360;
    public static final int abc_text_size_small_material = 2131296361;
    public static final int abc_text_size_subhead_material = 2131296362;
    public static final int abc_text_size_subtitle_material_toolbar = 2131296276;
    public static final int abc_text_size_title_material = 2131296363;
    public static final int abc_text_size_title_material_toolbar = 2131296277;
    public static final int about_inner_margin_top = 2131296259;
    public static final int about_link_padding = 2131296260;
    public static final int about_version_margin_top = 2131296261;
    public static final int activity_horizontal_margin = 2131296306;
    public static final int activity_vertical_margin = 2131296364;
    public static final int appbar_title_size = 2131296365;
    public static final int apps_center_shape_size = 2131296366;
    public static final int bottom_message_margin_top = 2131296262;
    public static final int card_padding = 2131296367;
    public static final int cardview_compat_inset_shadow = 2131296368;
    public static final int cardview_default_elevation = 2131296369;
    public static final int cardview_default_radius = 2131296370;
    public static final int category_image_padding = 2131296371;
    public static final int circle_background_size = 2131296372;
    public static final int circle_background_with_pink_edge_and_dash_padding = 2131296373;
    public static final int circle_bg_size = 2131296263;
    public static final int circle_progress_bar_width = 2131296374;
    public static final int circle_progress_rim_width = 2131296375;
    public static final int circle_stroke_width = 2131296376;
    public static final int connected_network_margin_top = 2131296377;
    public static final int custom_tab_layout_height = 2131296378;
    public static final int dash = 2131296379;
    /**
     * The design_ block mostly runs in steps of one, from 2131296380 upward. A few members break
     * the run, such as design_navigation_max_width at 2131296298 and the snackbar width entries at
     * 2131296299 to 2131296303, so the block is not one contiguous range.
     */
    public static final int design_appbar_elevation = 2131296380;
    public static final int design_bottom_navigation_active_item_max_width = 2131296381;
    public static final int design_bottom_navigation_active_text_size = 2131296382;
    public static final int design_bottom_navigation_height = 2131296383;
    public static final int design_bottom_navigation_item_max_width = 2131296384;
    public static final int design_bottom_navigation_margin = 2131296385;
    public static final int design_bottom_navigation_text_size = 2131296386;
    public static final int design_bottom_sheet_modal_elevation = 2131296387;
    public static final int design_bottom_sheet_peek_height_min = 2131296388;
    public static final int design_fab_border_width = 2131296389;
    public static final int design_fab_elevation = 2131296390;
    public static final int design_fab_image_size = 2131296391;
    public static final int design_fab_size_mini = 2131296392;
    public static final int design_fab_size_normal = 2131296393;
    public static final int design_fab_translation_z_pressed = 2131296394;
    public static final int design_navigation_elevation = 2131296395;
    public static final int design_navigation_icon_padding = 2131296396;
    public static final int design_navigation_icon_size = 2131296397;
    public static final int design_navigation_max_width = 2131296298;
    public static final int design_navigation_padding_bottom = 2131296398;
    public static final int design_navigation_separator_vertical_padding = 2131296399;
    public static final int design_snackbar_action_inline_max_width = 2131296299;
    public static final int design_snackbar_background_corner_radius = 2131296300;
    public static final int design_snackbar_elevation = 2131296400;
    public static final int design_snackbar_extra_spacing_horizontal = 2131296301;
    public static final int design_snackbar_max_width = 2131296302;
    public static final int design_snackbar_min_width = 2131296303;
    public static final int design_snackbar_padding_horizontal = 2131296401;
    public static final int design_snackbar_padding_vertical = 2131296402;
    public static final int design_snackbar_padding_vertical_2lines = 2131296304;
    public static final int design_snackbar_text_size = 2131296403;
    public static final int design_tab_max_width = 2131296404;
    public static final int design_tab_scrollable_min_width = 2131296305;
    public static final int design_tab_text_size = 2131296405;
    public static final int design_tab_text_size_2line = 2131296406;
    public static final int details_layout_padding = 2131296264;
    public static final int device_row_title_text_size = 2131296407;
    public static final int dialog_default_text_size = 2131296408;
    public static final int dialog_inner_padding = 2131296409;
    public static final int dialog_text_size = 2131296410;
    public static final int dialog_title_text_size = 2131296411;
    public static final int disabled_alpha_material_dark = 2131296412;
    public static final int disabled_alpha_material_light = 2131296413;
    public static final int fab_margin = 2131296414;
    /**
     * The six fbutton_ fields take the consecutive values 2131296415 to 2131296420 in declaration
     * order. This is one of the few stretches where source order and value order agree.
     */
    public static final int fbutton_default_conner_radius = 2131296415;
    public static final int fbutton_default_padding_bottom = 2131296416;
    public static final int fbutton_default_padding_left = 2131296417;
    public static final int fbutton_default_padding_right = 2131296418;
    public static final int fbutton_default_padding_top = 2131296419;
    public static final int fbutton_default_shadow_height = 2131296420;
    public static final int fragment_categories_padding = 2131296308;
    public static final int fragment_category_margin = 2131296286;
    public static final int fragment_category_margin_top = 2131296287;
    /**
     * This holds the smallest value in the table, 2131296256, even though it is declared near the
     * middle of the file.
     */
    public static final int generic_dialog_text_size = 2131296256;
    public static final int highlight_alpha_material_colored = 2131296421;
    public static final int highlight_alpha_material_dark = 2131296422;
    public static final int highlight_alpha_material_light = 2131296423;
    public static final int horizontal_divider_height = 2131296424;
    public static final int horizontal_divider_margin = 2131296425;
    public static final int horizontal_divider_width = 2131296426;
    public static final int indicator_width = 2131296427;
    public static final int inner_category_counter_text_size = 2131296288;
    public static final int inner_category_counter_title_text_size = 2131296289;
    public static final int inner_category_title_text_size = 2131296290;
    public static final int inner_recycler_view_margin = 2131296428;
    /**
     * Despite the velocity and per-frame names, these three fields are plain int values from
     * 2131296429 to 2131296431. They hold no speeds or distances, and no unit applies to them.
     */
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131296429;
    public static final int item_touch_helper_swipe_escape_max_velocity = 2131296430;
    public static final int item_touch_helper_swipe_escape_velocity = 2131296431;
    public static final int last_scan_margin_sides = 2131296432;
    public static final int list_item_text_size = 2131296433;
    public static final int main_screen_buttons_container_margin_top = 2131296434;
    public static final int main_screen_fragment_categories_margin = 2131296435;
    public static final int main_screen_fragment_category_margin = 2131296436;
    public static final int main_screen_inner_margin_bottom = 2131296265;
    public static final int main_screen_progressview_size = 2131296437;
    /**
     * This is a blank final with no initializer here; the static block sets it to 2131296438,
     * which falls between main_screen_progressview_size at 2131296437 and
     * main_screen_title_text_size at 2131296439. Because it is not a compile-time constant,
     * readers fetch it at run time. It also cannot serve as a switch case label or as an
     * annotation element value, while its neighbours can.
     */
    public static final int main_screen_subtitle_text_size;
    public static final int main_screen_sliding_panel_margin_top = 2131296266;
    public static final int main_screen_text_switcher_margin_top = 2131296291;
    public static final int main_screen_title_text_size = 2131296439;
    public static final int notification_large_icon_height = 2131296440;
    public static final int notification_large_icon_width = 2131296441;
    public static final int notification_subtext_size = 2131296442;
    public static final int onboarding_side_padding = 2131296443;
    public static final int page_padding_top = 2131296444;
    public static final int progress_bar_size = 2131296445;
    public static final int progress_view_unit_size = 2131296446;
    public static final int rdb_onboarding_radius = 2131296447;
    public static final int registration_screen_margin = 2131296448;
    public static final int rippleRadius = 2131296449;
    public static final int rippleStrokeWidth = 2131296450;
    /**
     * This is a blank final assigned 2131296451 in the static block. That value falls between
     * rippleStrokeWidth at 2131296450 and row_space_height at 2131296452, so it keeps that run of
     * consecutive values unbroken even though the assignment sits elsewhere.
     */
    public static final int row_height;
    public static final int row_space_height = 2131296452;
    public static final int row_space_margin = 2131296453;
    public static final int scan_btn_margin_top = 2131296454;
    public static final int scan_button_margin_sides = 2131296455;
    public static final int scan_button_padding = 2131296456;
    public static final int scan_circle_stroke_width = 2131296457;
    public static final int scan_image_size = 2131296458;
    public static final int scanned_image_margin = 2131296459;
    public static final int scanned_image_size = 2131296460;
    public static final int scanning_margin_top = 2131296461;
    /**
     * This is a blank final assigned 2131296292 in the static block. Unlike the other two blank
     * finals, its value sits far from its neighbours here. It falls between
     * main_screen_text_switcher_margin_top at 2131296291 and separator_text_padding at 2131296293,
     * both declared elsewhere in the file.
     */
    public static final int scanning_scale_size;
    public static final int separator_row_height = 2131296462;
    public static final int separator_text_padding = 2131296293;
    public static final int slider_header_title_size = 2131296463;
    public static final int tab_image_padding = 2131296464;
    public static final int tab_image_size = 2131296465;
    public static final int tab_text_margin_top = 2131296466;
    public static final int tap_to_scan_button_margin_top = 2131296267;
    /**
     * The threat_ fields mix two ranges. The card, count and list entries take 2131296467 to
     * 2131296471, while threat_details_sub_title_size and threat_details_title_size hold
     * 2131296268 and 2131296269.
     */
    public static final int threat_card_icon_size = 2131296467;
    public static final int threat_count_size = 2131296468;
    public static final int threat_details_sub_title_size = 2131296268;
    public static final int threat_details_title_size = 2131296269;
    public static final int threat_detected_counter_text_size = 2131296469;
    public static final int threat_list_row_title_size = 2131296470;
    public static final int threat_row_height = 2131296471;
    public static final int view_threats_width = 2131296472;
    /**
     * The welcome_ fields likewise split. The password, help-button and details entries run from
     * 2131296473 to 2131296476, while the screen margin entries hold 2131296270 to 2131296273 and
     * welcome_screen_subtitle_text holds 2131296257.
     */
    public static final int welcome_edit_password_padding_right = 2131296473;
    public static final int welcome_help_button_padding = 2131296474;
    public static final int welcome_help_button_padding_right = 2131296475;
    public static final int welcome_screen_details_text = 2131296476;
    public static final int welcome_screen_help_link_margin_top = 2131296270;
    public static final int welcome_screen_host_margin_top = 2131296271;
    public static final int welcome_screen_key_margin_top = 2131296272;
    public static final int welcome_screen_login_margin_top = 2131296273;
    public static final int welcome_screen_subtitle_text = 2131296257;
    /**
     * This holds the largest value in the table, 2131296477, which is 221 above the smallest,
     * generic_dialog_text_size at 2131296256. As a compile-time constant, its value is copied into
     * reading classes when they compile, so a changed value here reaches only classes that are
     * recompiled.
     */
    public static final int working_indicator_size = 2131296477;

    static {
        // Java requires each blank static final to be assigned exactly once before class
        // initialization completes. Dropping any of these three assignments, or adding a second
        // one, is rejected by the compiler. Since the assignments happen during initialization,
        // any read from another class first triggers that initialization and then sees the final
        // value.
        main_screen_subtitle_text_size = 2131296438;
        // The value 2131296451 goes to row_height, declared in the row_ group above. It slots into
        // the run between rippleStrokeWidth and row_space_height.
        row_height = 2131296451;
        // The value 2131296292 goes to scanning_scale_size. It is the only one of the three blank
        // finals whose value lies outside the range of its neighbours in the source.
        scanning_scale_size = 2131296292;
    }
}
