package com.obvoza.resources;

public final class Menus {

	/**
	 * Both fields are blank finals assigned below, so neither can serve as a switch case label.
	 */
	public static final int main_activity_menu;

	public static final int welcom_activity_menu;

	// Assigned here so these are not compile-time constants
	static {
		main_activity_menu = 0x7f100000;
		welcom_activity_menu = 0x7f100001;
	}
}
