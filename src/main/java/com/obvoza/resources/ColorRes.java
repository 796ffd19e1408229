/*
 * Declares 212 public int constants in a final class with no methods, each holding a distinct
 * value between 0x7f0e0000 and 0x7f0e00d3 with no gaps. The names are listed alphabetically, but
 * the values fall into two blocks. One block of 188 names takes 0x7f0e0000 to 0x7f0e00bb in
 * alphabetical order. The other block of 24 names takes 0x7f0e00bc to 0x7f0e00d3, also
 * alphabetically among themselves, so the two blocks interleave in the listing. As compile-time
 * constants, the values are copied into any code that reads them, so a changed value reaches other
 * classes only once those are recompiled.
 */
package com.obvoza.resources;

/**
 * Its range, 0x7f0e0000 to 0x7f0e00d3, does not overlap AnimRes's 0x7f040000 to 0x7f040024. A
 * value taken from one class therefore never equals one taken from the other.
 */
public final class ColorRes {
  /**
   * Opens the upper block at 0x7f0e00bc. The first four upper-block names sort before
   * abc_input_method_navigation_guard, which holds the lowest value, so the listing does not start
   * at the lowest value.
   */
  public static final int abc_background_cache_hint_selector_material_dark = 0x7f0e00bc;
  public static final int abc_background_cache_hint_selector_material_light = 0x7f0e00bd;
  public static final int abc_btn_colored_borderless_text_material = 0x7f0e00be;
  public static final int abc_color_highlight_material = 0x7f0e00bf;
  /**
   * Lowest value and first of the 188 lower-block names. The next lower-block value, 0x7f0e0001,
   * comes only after five upper-block names in between.
   */
  public static final int abc_input_method_navigation_guard = 0x7f0e0000;
  /**
   * Continues the upper block at 0x7f0e00c0, right after 0x7f0e00bf. Inside either block, each
   * name's value is one more than the previous name of the same block.
   */
  public static final int abc_primary_text_disable_only_material_dark = 0x7f0e00c0;
  public static final int abc_primary_text_disable_only_material_light = 0x7f0e00c1;
  public static final int abc_primary_text_material_dark = 0x7f0e00c2;
  public static final int abc_primary_text_material_light = 0x7f0e00c3;
  public static final int abc_search_url_text = 0x7f0e00c4;
  /**
   * Resumes the lower block at 0x7f0e0001; the next two names take 0x7f0e0002 and 0x7f0e0003.
   */
  public static final int abc_search_url_text_normal = 0x7f0e0001;
  public static final int abc_search_url_text_pressed = 0x7f0e0002;
  public static final int abc_search_url_text_selected = 0x7f0e0003;
  /**
   * Back in the upper block: nine names in a row take 0x7f0e00c5 through 0x7f0e00cd.
   */
  public static final int abc_secondary_text_material_dark = 0x7f0e00c5;
  public static final int abc_secondary_text_material_light = 0x7f0e00c6;
  public static final int abc_tint_btn_checkable = 0x7f0e00c7;
  public static final int abc_tint_default = 0x7f0e00c8;
  public static final int abc_tint_edittext = 0x7f0e00c9;
  public static final int abc_tint_seek_thumb = 0x7f0e00ca;
  public static final int abc_tint_spinner = 0x7f0e00cb;
  public static final int abc_tint_switch_thumb = 0x7f0e00cc;
  public static final int abc_tint_switch_track = 0x7f0e00cd;
  /**
   * Lower block again from 0x7f0e0004. From here thirty-six names in a row take 0x7f0e0004 to
   * 0x7f0e0027 with no upper-block name between them.
   */
  public static final int accent_material_dark = 0x7f0e0004;
  public static final int accent_material_light = 0x7f0e0005;
  public static final int background_floating_material_dark = 0x7f0e0006;
  public static final int background_floating_material_light = 0x7f0e0007;
  public static final int background_material_dark = 0x7f0e0008;
  public static final int background_material_light = 0x7f0e0009;
  public static final int badge_textcolor = 0x7f0e000a;
  /**
   * The fields are static, so they are read through the class name, as in ColorRes.black, with no
   * instance needed.
   */
  public static final int black = 0x7f0e000b;
  public static final int black_row = 0x7f0e000c;
  public static final int black_transparent = 0x7f0e000d;
  public static final int bright_foreground_disabled_material_dark = 0x7f0e000e;
  public static final int bright_foreground_disabled_material_light = 0x7f0e000f;
  public static final int bright_foreground_inverse_material_dark = 0x7f0e0010;
  public static final int bright_foreground_inverse_material_light = 0x7f0e0011;
  public static final int bright_foreground_material_dark = 0x7f0e0012;
  public static final int bright_foreground_material_light = 0x7f0e0013;
  public static final int button_material_dark = 0x7f0e0014;
  public static final int button_material_light = 0x7f0e0015;
  public static final int cancel_scan_background = 0x7f0e0016;
  public static final int cardview_dark_background = 0x7f0e0017;
  public static final int cardview_light_background = 0x7f0e0018;
  public static final int cardview_shadow_end_color = 0x7f0e0019;
  public static final int cardview_shadow_start_color = 0x7f0e001a;
  public static final int check_point_pink = 0x7f0e001b;
  public static final int chicago = 0x7f0e001c;
  public static final int circle_stroke = 0x7f0e001d;
  public static final int common_action_bar_splitter = 0x7f0e001e;
  public static final int common_signin_btn_dark_text_default = 0x7f0e001f;
  public static final int common_signin_btn_dark_text_disabled = 0x7f0e0020;
  public static final int common_signin_btn_dark_text_focused = 0x7f0e0021;
  public static final int common_signin_btn_dark_text_pressed = 0x7f0e0022;
  public static final int common_signin_btn_default_background = 0x7f0e0023;
  public static final int common_signin_btn_light_text_default = 0x7f0e0024;
  public static final int common_signin_btn_light_text_disabled = 0x7f0e0025;
  public static final int common_signin_btn_light_text_focused = 0x7f0e0026;
  public static final int common_signin_btn_light_text_pressed = 0x7f0e0027;
  /**
   * Two upper-block names, taking 0x7f0e00ce and 0x7f0e00cf, sit between lower-block values
   * 0x7f0e0027 and 0x7f0e0028.
   */
  public static final int common_signin_btn_text_dark = 0x7f0e00ce;
  public static final int common_signin_btn_text_light = 0x7f0e00cf;
  public static final int dark_background = 0x7f0e0028;
  /**
   * A single upper-block value, 0x7f0e00d0, between lower-block values 0x7f0e0028 and 0x7f0e0029.
   */
  public static final int design_error = 0x7f0e00d0;
  public static final int design_fab_shadow_end_color = 0x7f0e0029;
  public static final int design_fab_shadow_mid_color = 0x7f0e002a;
  public static final int design_fab_shadow_start_color = 0x7f0e002b;
  public static final int design_fab_stroke_end_inner_color = 0x7f0e002c;
  public static final int design_fab_stroke_end_outer_color = 0x7f0e002d;
  public static final int design_fab_stroke_top_inner_color = 0x7f0e002e;
  public static final int design_fab_stroke_top_outer_color = 0x7f0e002f;
  public static final int design_snackbar_background_color = 0x7f0e0030;
  public static final int design_textinput_error_color_dark = 0x7f0e0031;
  public static final int design_textinput_error_color_light = 0x7f0e0032;
  /**
   * Upper-block value 0x7f0e00d1. The lower block goes on with 0x7f0e0033 for the next name,
   * following 0x7f0e0032 just before this one.
   */
  public static final int design_tint_password_toggle = 0x7f0e00d1;
  public static final int device_settings_row_background = 0x7f0e0033;
  public static final int dialog_background = 0x7f0e0034;
  public static final int dim_foreground_disabled_material_dark = 0x7f0e0035;
  public static final int dim_foreground_disabled_material_light = 0x7f0e0036;
  public static final int dim_foreground_material_dark = 0x7f0e0037;
  public static final int dim_foreground_material_light = 0x7f0e0038;
  public static final int divider_color = 0x7f0e0039;
  public static final int empty_star = 0x7f0e003a;
  public static final int event_row = 0x7f0e003b;
  public static final int event_side_liner = 0x7f0e003c;
  public static final int event_subtitle = 0x7f0e003d;
  public static final int event_text = 0x7f0e003e;
  /**
   * Twenty-one fbutton_color_ names follow one another with values 0x7f0e003f to 0x7f0e0053.
   * fbutton_default_color and fbutton_default_shadow_color then carry on at 0x7f0e0054 and
   * 0x7f0e0055.
   */
  public static final int fbutton_color_alizarin = 0x7f0e003f;
  public static final int fbutton_color_amethyst = 0x7f0e0040;
  public static final int fbutton_color_asbestos = 0x7f0e0041;
  public static final int fbutton_color_belize_hole = 0x7f0e0042;
  public static final int fbutton_color_carrot = 0x7f0e0043;
  public static final int fbutton_color_clouds = 0x7f0e0044;
  public static final int fbutton_color_concrete = 0x7f0e0045;
  public static final int fbutton_color_emerald = 0x7f0e0046;
  public static final int fbutton_color_green_sea = 0x7f0e0047;
  public static final int fbutton_color_midnight_blue = 0x7f0e0048;
  public static final int fbutton_color_nephritis = 0x7f0e0049;
  public static final int fbutton_color_orange = 0x7f0e004a;
  public static final int fbutton_color_peter_river = 0x7f0e004b;
  public static final int fbutton_color_pomegranate = 0x7f0e004c;
  public static final int fbutton_color_pumpkin = 0x7f0e004d;
  public static final int fbutton_color_silver = 0x7f0e004e;
  public static final int fbutton_color_sun_flower = 0x7f0e004f;
  public static final int fbutton_color_transparent = 0x7f0e0050;
  public static final int fbutton_color_turquoise = 0x7f0e0051;
  public static final int fbutton_color_wet_asphalt = 0x7f0e0052;
  public static final int fbutton_color_wisteria = 0x7f0e0053;
  public static final int fbutton_default_color = 0x7f0e0054;
  public static final int fbutton_default_shadow_color = 0x7f0e0055;
  public static final int foreground_material_dark = 0x7f0e0056;
  public static final int foreground_material_light = 0x7f0e0057;
  public static final int full_star = 0x7f0e0058;
  /**
   * Inside an unbroken run, a value can be found by counting. grey is thirty-two names after
   * divider_color at 0x7f0e0039, giving 0x39 + 0x20 = 0x59.
   */
  public static final int grey = 0x7f0e0059;
  public static final int grey_dark = 0x7f0e005a;
  public static final int grey_light = 0x7f0e005b;
  public static final int highlighted_text_material_dark = 0x7f0e005c;
  public static final int highlighted_text_material_light = 0x7f0e005d;
  public static final int hint_foreground_material_dark = 0x7f0e005e;
  public static final int hint_foreground_material_light = 0x7f0e005f;
  public static final int inner_row_divider_color = 0x7f0e0060;
  public static final int inner_screen_background = 0x7f0e0061;
  public static final int installer_title = 0x7f0e0062;
  public static final int installer_upper_line = 0x7f0e0063;
  public static final int light_background = 0x7f0e0064;
  public static final int main_background = 0x7f0e0065;
  public static final int main_screen_text_color = 0x7f0e0066;
  public static final int material_blue_grey_800 = 0x7f0e0067;
  public static final int material_blue_grey_900 = 0x7f0e0068;
  public static final int material_blue_grey_950 = 0x7f0e0069;
  public static final int material_deep_teal_200 = 0x7f0e006a;
  public static final int material_deep_teal_500 = 0x7f0e006b;
  public static final int material_grey_100 = 0x7f0e006c;
  public static final int material_grey_300 = 0x7f0e006d;
  /**
   * Digits in a name sort as text, not as numbers. So material_grey_50 comes after
   * material_grey_300 and takes 0x7f0e006e, right after its 0x7f0e006d.
   */
  public static final int material_grey_50 = 0x7f0e006e;
  public static final int material_grey_600 = 0x7f0e006f;
  public static final int material_grey_800 = 0x7f0e0070;
  public static final int material_grey_850 = 0x7f0e0071;
  public static final int material_grey_900 = 0x7f0e0072;
  public static final int mute_color = 0x7f0e0073;
  public static final int onboarding_background = 0x7f0e0074;
  public static final int onboarding_black_text = 0x7f0e0075;
  public static final int onboarding_grey = 0x7f0e0076;
  public static final int partial_star = 0x7f0e0077;
  /**
   * No two constants may share a value. Two equal values used as case labels in one switch would
   * not compile, and equality tests could not tell the two names apart.
   */
  public static final int primary = 0x7f0e0078;
  public static final int primary_dark = 0x7f0e0079;
  public static final int primary_dark_material_dark = 0x7f0e007a;
  public static final int primary_dark_material_light = 0x7f0e007b;
  public static final int primary_material_dark = 0x7f0e007c;
  public static final int primary_material_light = 0x7f0e007d;
  public static final int primary_text_default_material_dark = 0x7f0e007e;
  public static final int primary_text_default_material_light = 0x7f0e007f;
  public static final int primary_text_disabled_material_dark = 0x7f0e0080;
  public static final int primary_text_disabled_material_light = 0x7f0e0081;
  public static final int registration_et_background = 0x7f0e0082;
  public static final int registration_et_text_color = 0x7f0e0083;
  public static final int rim_color = 0x7f0e0084;
  /**
   * This mixed-case name sorts between rim_color and ripple_material_dark and takes 0x7f0e0085
   * between their values.
   */
  public static final int rippelColor = 0x7f0e0085;
  public static final int ripple_material_dark = 0x7f0e0086;
  public static final int ripple_material_light = 0x7f0e0087;
  public static final int risk = 0x7f0e0088;
  public static final int risk_title_color = 0x7f0e0089;
  public static final int row_background = 0x7f0e008a;
  public static final int row_text_color = 0x7f0e008b;
  public static final int safe = 0x7f0e008c;
  public static final int safe_title_color = 0x7f0e008d;
  public static final int scan_fill = 0x7f0e008e;
  public static final int scanning_title_color = 0x7f0e008f;
  public static final int screen_divider = 0x7f0e0090;
  public static final int secondary_text_default_material_dark = 0x7f0e0091;
  public static final int secondary_text_default_material_light = 0x7f0e0092;
  public static final int secondary_text_disabled_material_dark = 0x7f0e0093;
  public static final int secondary_text_disabled_material_light = 0x7f0e0094;
  public static final int section_div_color = 0x7f0e0095;
  public static final int slider_header_background = 0x7f0e0096;
  public static final int status_background = 0x7f0e0097;
  public static final int status_small_text = 0x7f0e0098;
  public static final int status_text = 0x7f0e0099;
  public static final int status_threat_found = 0x7f0e009a;
  public static final int status_warning = 0x7f0e009b;
  public static final int switch_thumb_disabled_material_dark = 0x7f0e009c;
  /**
   * Last lower-block value, 0x7f0e009d, before the final pair of upper-block names.
   */
  public static final int switch_thumb_disabled_material_light = 0x7f0e009d;
  /**
   * The last two upper-block names take 0x7f0e00d2 and 0x7f0e00d3, the highest values in the
   * class. 0x7f0e00d4 is the first value above the whole range that is not taken.
   */
  public static final int switch_thumb_material_dark = 0x7f0e00d2;
  public static final int switch_thumb_material_light = 0x7f0e00d3;
  /**
   * The lower block resumes at 0x7f0e009e and runs unbroken to 0x7f0e00bb at the end of the
   * listing, thirty names in all.
   */
  public static final int switch_thumb_normal_material_dark = 0x7f0e009e;
  public static final int switch_thumb_normal_material_light = 0x7f0e009f;
  public static final int tap_to_scan_button = 0x7f0e00a0;
  public static final int text = 0x7f0e00a1;
  public static final int text_dark_gray_color = 0x7f0e00a2;
  /**
   * The three tf_description_ names take 0x7f0e00a3 to 0x7f0e00a5 in alphabetical order, so high,
   * low and medium follow one another in that sequence.
   */
  public static final int tf_description_high_risk = 0x7f0e00a3;
  public static final int tf_description_low_risk = 0x7f0e00a4;
  public static final int tf_description_medium_risk = 0x7f0e00a5;
  public static final int threat = 0x7f0e00a6;
  public static final int threat_button_textcolor = 0x7f0e00a7;
  public static final int threat_title_color = 0x7f0e00a8;
  public static final int toolbar_title = 0x7f0e00a9;
  public static final int transparent = 0x7f0e00aa;
  public static final int tutorial_finish_button = 0x7f0e00ab;
  public static final int tutorial_inner_icon_text = 0x7f0e00ac;
  public static final int tutorial_risk_line = 0x7f0e00ad;
  public static final int tutorial_storage_allow_button_text = 0x7f0e00ae;
  public static final int tutorial_swipe_text = 0x7f0e00af;
  public static final int tutorial_text = 0x7f0e00b0;
  public static final int tutorial_text_transparent = 0x7f0e00b1;
  public static final int tutorial_welcome_background = 0x7f0e00b2;
  public static final int tutorial_welcome_text = 0x7f0e00b3;
  public static final int unselected_tab = 0x7f0e00b4;
  public static final int welcome_background = 0x7f0e00b5;
  public static final int welcome_button_background = 0x7f0e00b6;
  public static final int welcome_button_text = 0x7f0e00b7;
  public static final int welcome_subtext = 0x7f0e00b8;
  public static final int white = 0x7f0e00b9;
  public static final int white_transparent_20 = 0x7f0e00ba;
  /**
   * Last name in the listing and top of the lower block. It sits one below the upper block's start
   * at 0x7f0e00bc, which is why the two blocks together leave no gap.
   */
  public static final int white_transparent_60 = 0x7f0e00bb;
}
