package com.obvoza.app.resources;

import com.obvoza.app.R;

/**
 * Drawable ids the code reads, under fixed names; the numbers come from aapt.
 */
public final class DrawableRes {

	public static final int ic_launcher = R.drawable.ic_launcher;
}
