/*
 * Declares thirty-seven public int constants in a final class with no methods. Each holds a
 * distinct value from 0x7f040000 to 0x7f040024, one step apart, in the alphabetical order of the
 * names. They are compile-time constants, so code that reads them holds its own copy of the value,
 * and a changed value reaches other classes only once those are recompiled.
 */
package com.obvoza.resources;

public final class AnimRes {
  /**
   * Starts the run at offset zero. The name n places further down holds 0x7f040000 plus n:
   * slide_down is 25 places on and holds 0x7f040019.
   */
  public static final int abc_fade_in = 0x7f040000;
  public static final int abc_fade_out = 0x7f040001;
  public static final int abc_grow_fade_in_from_bottom = 0x7f040002;
  public static final int abc_popup_enter = 0x7f040003;
  public static final int abc_popup_exit = 0x7f040004;
  public static final int abc_shrink_fade_out_from_bottom = 0x7f040005;
  public static final int abc_slide_in_bottom = 0x7f040006;
  public static final int abc_slide_in_top = 0x7f040007;
  public static final int abc_slide_out_bottom = 0x7f040008;
  public static final int abc_slide_out_top = 0x7f040009;
  public static final int design_appbar_state_list_animator = 0x7f04000a;
  public static final int design_bottom_sheet_slide_in = 0x7f04000b;
  public static final int design_bottom_sheet_slide_out = 0x7f04000c;
  public static final int design_fab_in = 0x7f04000d;
  public static final int design_fab_out = 0x7f04000e;
  public static final int design_snackbar_in = 0x7f04000f;
  public static final int design_snackbar_out = 0x7f040010;
  public static final int fade_in = 0x7f040011;
  public static final int fade_out = 0x7f040012;
  public static final int fragment_scale_in = 0x7f040013;
  public static final int fragment_scale_out = 0x7f040014;
  public static final int from_left_transition = 0x7f040015;
  public static final int from_right_transition = 0x7f040016;
  public static final int grow_from_bottom = 0x7f040017;
  public static final int grow_from_top = 0x7f040018;
  public static final int slide_down = 0x7f040019;
  public static final int slide_in_left_custom = 0x7f04001a;
  public static final int slide_in_right = 0x7f04001b;
  public static final int slide_in_right_custom = 0x7f04001c;
  public static final int slide_l = 0x7f04001d;
  public static final int slide_out_left = 0x7f04001e;
  public static final int slide_out_right = 0x7f04001f;
  public static final int slide_r = 0x7f040020;
  public static final int slide_up_from_bottom = 0x7f040021;
  public static final int slide_up_from_middle = 0x7f040022;
  public static final int to_left_transition = 0x7f040023;
  /**
   * Highest value, offset 0x24 or 36, which matches thirty-seven names counted from zero.
   * 0x7f040025 is the next value not taken.
   */
  public static final int to_right_transition = 0x7f040024;
}
