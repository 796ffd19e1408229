/*
 * Declares two int constants, above_shadow and below_shadow, and nothing else.
 */
package com.sothree.slidinguppanel.a;

public final class b {

  public static final int above_shadow=0x7f020053;

  public static final int below_shadow=0x7f020056;

}
