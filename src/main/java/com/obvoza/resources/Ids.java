/*
 * Maps names to int identifiers through public static final int fields of one final class that has
 * no methods. A field given its value where it is declared is a constant variable. The compiler
 * copies that value into every class that reads it, so such a read does not initialize this class.
 * The remaining fields are blank finals that the static initializer fills once, when the class is
 * first initialized. Each read of those loads the value from this class at run time, and nothing
 * changes the fields after initialization.
 */
package com.obvoza.resources;

/**
 * Declared final, so no subclass can add or shadow ids. Every member is static, so users reach a
 * field through the class name, as in Ids.home, and never need an instance.
 */
public final class Ids {
	/**
	 * Fields are declared in ASCII order of name, so capitalized names such as Both come before
	 * every lowercase one. The values don't follow that order: Both is 0x7f0f0029 while the next
	 * field, Butt, is 0x7f0f0026. A neighbour's value is therefore no guide to the value of a new
	 * entry.
	 */
	public static final int Both = 0x7f0f0029;
	public static final int Butt = 0x7f0f0026;
	public static final int CCW = 0x7f0f0024;
	public static final int CW = 0x7f0f0025;
	/**
	 * End, None, Start and Text are separate fields from the lowercase end, none, start and text
	 * further down, and they hold different values. End is 0x7f0f002a but end is 0x7f0f0039, and
	 * None is 0x7f0f002b but none is 0x7f0f0012, so a change of letter case at a use site reads
	 * another id without any compile error.
	 */
	public static final int End = 0x7f0f002a;
	public static final int LinearLayout1 = 0x7f0f00eb;
	public static final int None = 0x7f0f002b;
	public static final int Percent = 0x7f0f002d;
	public static final int RelativeLayout1 = 0x7f0f014a;
	public static final int Round = 0x7f0f0027;
	public static final int Square = 0x7f0f0028;
	public static final int Start = 0x7f0f002c;
	public static final int Text = 0x7f0f002e;
	public static final int Value = 0x7f0f002f;
	/**
	 * First blank final: it has no initializer, so the language requires the static block below to
	 * assign it exactly once, and it is not a constant expression. As a result `case Ids.about:`
	 * does not compile as a switch label while `case Ids.home:` does, and about can't be used as
	 * an annotation element value.
	 */
	public static final int about;
	public static final int action0 = 0x7f0f0127;
	public static final int action_bar = 0x7f0f0078;
	public static final int action_bar_activity_content = 0x7f0f0000;
	public static final int action_bar_container = 0x7f0f0077;
	public static final int action_bar_root = 0x7f0f0073;
	public static final int action_bar_spinner = 0x7f0f0001;
	public static final int action_bar_subtitle = 0x7f0f0058;
	public static final int action_bar_title = 0x7f0f0057;
	/**
	 * Like every field here declared without a value, reading action_button from another class
	 * first triggers initialization of Ids. The reader therefore gets 0x7f0f0147 from the static
	 * block rather than the int default 0.
	 */
	public static final int action_button;
	public static final int action_context_bar = 0x7f0f0079;
	public static final int action_divider = 0x7f0f012b;
	public static final int action_menu_divider = 0x7f0f0002;
	public static final int action_menu_presenter = 0x7f0f0003;
	public static final int action_mode_bar = 0x7f0f0075;
	public static final int action_mode_bar_stub = 0x7f0f0074;
	public static final int action_mode_close_button = 0x7f0f0059;
	public static final int activity_chooser_view_content = 0x7f0f005a;
	public static final int adal_login_btn;
	public static final int adal_txt_explain;
	public static final int add = 0x7f0f001c;
	public static final int adjust_height = 0x7f0f0048;
	public static final int adjust_width = 0x7f0f0049;
	public static final int alertTitle = 0x7f0f0066;
	public static final int all = 0x7f0f0044;
	public static final int always = 0x7f0f004a;
	public static final int anchored = 0x7f0f0051;
	public static final int appBarLiner = 0x7f0f0096;
	public static final int app_icon;
	public static final int app_name;
	public static final int appsCircle;
	public static final int attacks_detected_layout;
	public static final int auto = 0x7f0f0023;
	public static final int banner = 0x7f0f0088;
	public static final int beginning = 0x7f0f0046;
	public static final int bottom = 0x7f0f0030;
	public static final int bottomLinearLayout = 0x7f0f010a;
	public static final int bottom_message_layout = 0x7f0f0106;
	public static final int bottom_message_sub_title = 0x7f0f0108;
	public static final int bottom_message_title = 0x7f0f0107;
	/**
	 * btnDialogClose, btnDialogLeft and btnDialogRight are all blank finals and receive
	 * consecutive values, 0x7f0f00d7, 0x7f0f00d8 and 0x7f0f00d9, in the same order as their names.
	 */
	public static final int btnDialogClose;
	public static final int btnDialogLeft;
	public static final int btnDialogRight;
	public static final int btnEnable;
	public static final int btnNext = 0x7f0f009d;
	public static final int btnSkip;
	public static final int buttonPanel = 0x7f0f0061;
	public static final int cancelScan = 0x7f0f0109;
	public static final int cancel_action = 0x7f0f0128;
	public static final int card_view = 0x7f0f0143;
	public static final int categoryImage;
	public static final int center = 0x7f0f0036;
	public static final int center_horizontal = 0x7f0f0037;
	public static final int center_vertical = 0x7f0f0038;
	public static final int change_password;
	public static final int chbForgetNetwork;
	public static final int check_point_logo = 0x7f0f010e;
	public static final int checkbox = 0x7f0f006f;
	public static final int checkpointLogo = 0x7f0f00d3;
	public static final int chronometer = 0x7f0f012e;
	public static final int circleBadge;
	public static final int circleText;
	public static final int circle_background_with_dash = 0x7f0f0103;
	public static final int clip_horizontal = 0x7f0f0040;
	public static final int clip_vertical = 0x7f0f0041;
	public static final int close_fragment_btn = 0x7f0f00ea;
	public static final int collapseActionView = 0x7f0f004b;
	public static final int collapsed = 0x7f0f0052;
	public static final int com_microsoft_aad_adal_editDummyText = 0x7f0f00ce;
	public static final int com_microsoft_aad_adal_progressBar = 0x7f0f00cf;
	public static final int com_microsoft_aad_adal_webView1 = 0x7f0f00cd;
	/**
	 * The four connected_networks_layout_ fields get 0x7f0f0123 to 0x7f0f0126 in the static block,
	 * rising by one with the numeric suffix. Suffix n therefore maps to 0x7f0f0122 + n; for
	 * example, _3 is 0x7f0f0125.
	 */
	public static final int connected_networks_layout_1;
	public static final int connected_networks_layout_2;
	public static final int connected_networks_layout_3;
	public static final int connected_networks_layout_4;
	public static final int contentPanel = 0x7f0f0067;
	public static final int counter;
	public static final int custom = 0x7f0f006d;
	public static final int customDialogButton = 0x7f0f00b7;
	public static final int customDialogTextView = 0x7f0f00b6;
	public static final int customPanel = 0x7f0f006c;
	public static final int customer_logo = 0x7f0f00ef;
	public static final int dashboard_id = 0x7f0f0090;
	public static final int dashboard_id_title = 0x7f0f008f;
	public static final int decor_content_parent = 0x7f0f0076;
	public static final int deep_analysis_layout = 0x7f0f00a1;
	public static final int default_activity_button = 0x7f0f005d;
	public static final int description;
	public static final int design_bottom_sheet = 0x7f0f00be;
	public static final int design_menu_item_action_area = 0x7f0f00c5;
	public static final int design_menu_item_action_area_stub = 0x7f0f00c4;
	public static final int design_menu_item_text = 0x7f0f00c3;
	public static final int design_navigation_view = 0x7f0f00c2;
	public static final int deviceCircle;
	public static final int device_id = 0x7f0f008e;
	public static final int device_id_title = 0x7f0f008d;
	public static final int dialogMessage;
	public static final int dialogTitle;
	public static final int dialog_base_content;
	public static final int dialog_base_footer;
	public static final int dialog_base_header;
	public static final int disableHome = 0x7f0f0010;
	public static final int drag_view = 0x7f0f0112;
	public static final int editPassword;
	public static final int editServer;
	public static final int editUserName = 0x7f0f00ec;
	public static final int edit_query = 0x7f0f007a;
	public static final int end = 0x7f0f0039;
	public static final int end_padder = 0x7f0f0133;
	/**
	 * The fifteen enroll_screen_ fields fill 0x7f0f00da through 0x7f0f00e8 with no gap, but not in
	 * name order. enroll_screen_layout is lowest at 0x7f0f00da, enroll_screen_error_text is
	 * highest at 0x7f0f00e8, and enroll_screen_enroll sits at 0x7f0f00e5, between the password
	 * inputs.
	 */
	public static final int enroll_screen_enroll = 0x7f0f00e5;
	public static final int enroll_screen_error_text = 0x7f0f00e8;
	public static final int enroll_screen_help_text = 0x7f0f00e7;
	public static final int enroll_screen_input_table = 0x7f0f00dc;
	public static final int enroll_screen_layout = 0x7f0f00da;
	public static final int enroll_screen_password2_input_edit = 0x7f0f00e6;
	public static final int enroll_screen_password2_input_row = 0x7f0f00e2;
	public static final int enroll_screen_password2_input_text = 0x7f0f00e4;
	public static final int enroll_screen_password_input_edit = 0x7f0f00e3;
	public static final int enroll_screen_password_input_row = 0x7f0f00df;
	public static final int enroll_screen_password_input_text = 0x7f0f00e1;
	public static final int enroll_screen_regkey_input_edit = 0x7f0f00e0;
	public static final int enroll_screen_regkey_input_text = 0x7f0f00de;
	public static final int enroll_screen_regkeyinput_row = 0x7f0f00dd;
	public static final int enroll_screen_site = 0x7f0f00db;
	public static final int enterAlways = 0x7f0f0017;
	public static final int enterAlwaysCollapsed = 0x7f0f0018;
	public static final int exitUntilCollapsed = 0x7f0f0019;
	public static final int expand_activities_button = 0x7f0f005b;
	public static final int expanded = 0x7f0f0053;
	public static final int expanded_menu = 0x7f0f006e;
	public static final int fill = 0x7f0f0042;
	public static final int fillRipple = 0x7f0f004f;
	public static final int fill_horizontal = 0x7f0f0043;
	public static final int fill_vertical = 0x7f0f003a;
	public static final int firstView = 0x7f0f00c8;
	public static final int fixed = 0x7f0f0055;
	public static final int fragment_container;
	public static final int header_layout = 0x7f0f00b1;
	public static final int header_title = 0x7f0f00e9;
	public static final int help_button;
	public static final int hidden = 0x7f0f0054;
	public static final int highRiskRipple = 0x7f0f00f8;
	/**
	 * home is a constant, so the compiler writes 0x7f0f0005 straight into any class that reads
	 * Ids.home. If the value here changes, already compiled readers keep the old number until they
	 * are rebuilt. The blank finals do not have this problem.
	 */
	public static final int home = 0x7f0f0005;
	public static final int homeAsUp = 0x7f0f0011;
	public static final int icon = 0x7f0f005f;
	public static final int ifRoom = 0x7f0f004c;
	public static final int ignore_button;
	public static final int ignore_button_progress_bar;
	public static final int image = 0x7f0f005c;
	public static final int imageView = 0x7f0f00a0;
	public static final int info = 0x7f0f0132;
	public static final int initializingText = 0x7f0f00af;
	public static final int innerStatusLayout = 0x7f0f00fe;
	public static final int installed_apps_details_layout = 0x7f0f0115;
	public static final int installed_apps_layout;
	public static final int item_touch_helper_previous_elevation = 0x7f0f0006;
	public static final int iv_malware_app_icon = 0x7f0f013a;
	public static final int lastTime = 0x7f0f00f6;
	public static final int layDescription = 0x7f0f013b;
	public static final int layMainMalwareList = 0x7f0f0142;
	public static final int left = 0x7f0f003b;
	public static final int left_bottom = 0x7f0f0031;
	public static final int left_top = 0x7f0f0032;
	public static final int line1 = 0x7f0f012c;
	public static final int line3 = 0x7f0f0130;
	public static final int line_view;
	public static final int listMode = 0x7f0f000d;
	public static final int list_item = 0x7f0f005e;
	public static final int loading_indicator;
	public static final int logo = 0x7f0f0087;
	public static final int lowRiskRipple = 0x7f0f00f7;
	/**
	 * mainLayout and main_layout are distinct fields with distinct values, 0x7f0f00c7 against
	 * 0x7f0f00a5, as are rowBottomDivider (0x7f0f00cc) and row_bottom_divider (0x7f0f00ab). The
	 * spelling chosen at a use site decides which id is read.
	 */
	public static final int mainLayout;
	public static final int main_layout;
	public static final int malware_detected_divider_layout;
	public static final int malware_detected_layout;
	public static final int malware_removed_layout;
	public static final int media_actions = 0x7f0f012a;
	public static final int message = 0x7f0f0140;
	public static final int middle = 0x7f0f0047;
	public static final int mini = 0x7f0f0045;
	public static final int multiply = 0x7f0f001d;
	public static final int name;
	public static final int navigation_header_container = 0x7f0f00c1;
	public static final int networkCircle;
	public static final int network_scanned_layout;
	public static final int never = 0x7f0f004d;
	public static final int none = 0x7f0f0012;
	public static final int normal = 0x7f0f000e;
	public static final int ok = 0x7f0f0141;
	public static final int open_details_btn = 0x7f0f0146;
	public static final int package_name;
	public static final int parallax = 0x7f0f003e;
	public static final int parentPanel = 0x7f0f0063;
	public static final int pbHeaderProgress = 0x7f0f00b0;
	public static final int pin = 0x7f0f003f;
	public static final int play_apps_layout;
	public static final int policy = 0x7f0f008a;
	public static final int prgsStatus;
	public static final int privacy = 0x7f0f0091;
	public static final int progressBar = 0x7f0f00b8;
	public static final int progressBar1;
	public static final int progress_bar = 0x7f0f00bb;
	public static final int progress_circular = 0x7f0f0007;
	public static final int progress_dialog_cancel = 0x7f0f00ba;
	public static final int progress_dialog_message = 0x7f0f00b9;
	public static final int progress_horizontal = 0x7f0f0008;
	public static final int progress_status = 0x7f0f00bc;
	public static final int progressbar = 0x7f0f0102;
	public static final int progressbarView = 0x7f0f0101;
	public static final int radio = 0x7f0f0071;
	public static final int recently_scanned_icons_layout = 0x7f0f0120;
	public static final int recently_scanned_layout;
	public static final int recycler_view = 0x7f0f00a3;
	public static final int right = 0x7f0f003c;
	public static final int right_bottom = 0x7f0f0033;
	public static final int right_top = 0x7f0f0034;
	public static final int root;
	public static final int rowBottomDivider;
	public static final int row_bottom_divider;
	public static final int safeRipple = 0x7f0f00f9;
	public static final int scanRipple = 0x7f0f00fa;
	public static final int screen = 0x7f0f001e;
	public static final int scroll = 0x7f0f001a;
	public static final int scrollIndicatorDown = 0x7f0f006b;
	public static final int scrollIndicatorUp = 0x7f0f0068;
	public static final int scrollView = 0x7f0f0069;
	public static final int scrollable = 0x7f0f0056;
	public static final int search_badge = 0x7f0f007c;
	public static final int search_bar = 0x7f0f007b;
	public static final int search_button = 0x7f0f007d;
	public static final int search_close_btn = 0x7f0f0082;
	public static final int search_edit_frame = 0x7f0f007e;
	public static final int search_go_btn = 0x7f0f0084;
	public static final int search_mag_icon = 0x7f0f007f;
	public static final int search_plate = 0x7f0f0080;
	public static final int search_src_text = 0x7f0f0081;
	public static final int search_voice_btn = 0x7f0f0085;
	public static final int secondFragment;
	public static final int secondView;
	public static final int security_history_details_layout;
	public static final int security_history_layout;
	public static final int select_dialog_listview = 0x7f0f0086;
	public static final int send_logs;
	public static final int separator_text_layout;
	public static final int server_address = 0x7f0f008c;
	public static final int settings_title;
	public static final int shortcut = 0x7f0f0070;
	public static final int showCustom = 0x7f0f0013;
	public static final int showHome = 0x7f0f0014;
	public static final int showTitle = 0x7f0f0015;
	public static final int sliding_layout = 0x7f0f00f5;
	public static final int snackbar_action = 0x7f0f00c0;
	public static final int snackbar_text = 0x7f0f00bf;
	public static final int snap = 0x7f0f001b;
	public static final int spaceCenter = 0x7f0f0136;
	public static final int spacer = 0x7f0f0062;
	public static final int split_action_bar = 0x7f0f0009;
	public static final int src_atop = 0x7f0f001f;
	public static final int src_in = 0x7f0f0020;
	public static final int src_over = 0x7f0f0021;
	public static final int start = 0x7f0f003d;
	public static final int status;
	public static final int statusCircle = 0x7f0f00fc;
	public static final int statusIcon = 0x7f0f00fd;
	public static final int statusView = 0x7f0f00fb;
	public static final int status_bar_latest_event_content = 0x7f0f0129;
	public static final int status_icon;
	public static final int status_loading_indicator;
	public static final int status_text;
	public static final int strokeRipple = 0x7f0f0050;
	public static final int submenuarrow = 0x7f0f0072;
	public static final int submit_area = 0x7f0f0083;
	public static final int sv_info = 0x7f0f0139;
	public static final int system_apps_layout;
	public static final int tabMode = 0x7f0f000f;
	public static final int tab_layout = 0x7f0f0137;
	public static final int tapToScanLayout = 0x7f0f0104;
	public static final int tapToScanTextView = 0x7f0f0105;
	/**
	 * Lowercase text is 0x7f0f0131, far from the capitalized Text at 0x7f0f002e, and text2 is
	 * 0x7f0f012f, just below it. Numbered names here do not sit next to their base name in value.
	 */
	public static final int text = 0x7f0f0131;
	public static final int text2 = 0x7f0f012f;
	public static final int textSpacerNoButtons = 0x7f0f006a;
	public static final int textView1;
	public static final int text_input_password_toggle = 0x7f0f00c6;
	public static final int text_switcher = 0x7f0f00f4;
	public static final int threatCountText = 0x7f0f00ff;
	public static final int threatDetectedCounterText = 0x7f0f0100;
	public static final int threat_center;
	public static final int threat_type_title;
	public static final int time = 0x7f0f012d;
	public static final int title;
	public static final int title_template = 0x7f0f0065;
	public static final int toolbar;
	public static final int top = 0x7f0f0035;
	public static final int topPanel = 0x7f0f0064;
	public static final int top_title_image = 0x7f0f00f2;
	public static final int top_title_layout = 0x7f0f00f1;
	public static final int top_title_view = 0x7f0f00f3;
	public static final int touch_outside = 0x7f0f00bd;
	public static final int tv_error = 0x7f0f013f;
	public static final int tv_malware_app_name = 0x7f0f013c;
	public static final int tv_malware_description = 0x7f0f013e;
	public static final int tv_malware_package = 0x7f0f013d;
	public static final int txtApprove = 0x7f0f0111;
	public static final int txtDoing;
	public static final int txtExplain;
	public static final int txtMicrosoftLogin;
	public static final int txtPrivacy;
	public static final int unknown_source_apps_layout;
	public static final int up = 0x7f0f000b;
	public static final int useLogo = 0x7f0f0016;
	public static final int version = 0x7f0f0089;
	public static final int versions_scanned_layout;
	public static final int view_apps = 0x7f0f0113;
	public static final int view_offset_helper = 0x7f0f000c;
	public static final int view_pager = 0x7f0f0138;
	public static final int vpnButton = 0x7f0f00ee;
	public static final int vpnStatusTextView = 0x7f0f00ed;
	public static final int webView1 = 0x7f0f0094;
	public static final int welcomeDialog = 0x7f0f00b5;
	public static final int withText = 0x7f0f004e;
	/**
	 * Last field declared with a value. Like every constant field in the class, it holds its value
	 * before any statement of the static block below executes. Code in that block can therefore
	 * read constants such as home, while blank fields are only usable once assigned.
	 */
	public static final int wrap_content = 0x7f0f0022;

	// Assigned here so these are not compile-time constants
	static {
		// Runs once, during initialization of Ids, and assigns each blank final declared above in
		// declaration order. A value changed in this block reaches every reader on its next run
		// without recompiling that reader, because reads of these fields are resolved against this
		// class at run time.
		about = 0x7f0f014e;
		action_button = 0x7f0f0147;
		adal_login_btn = 0x7f0f0098;
		adal_txt_explain = 0x7f0f0097;
		app_icon = 0x7f0f00a6;
		app_name = 0x7f0f00a7;
		appsCircle = 0x7f0f010c;
		attacks_detected_layout = 0x7f0f0122;
		btnDialogClose = 0x7f0f00d7;
		btnDialogLeft = 0x7f0f00d8;
		btnDialogRight = 0x7f0f00d9;
		btnEnable = 0x7f0f0093;
		btnSkip = 0x7f0f0092;
		categoryImage = 0x7f0f00ac;
		// change_password (0x7f0f0004) and threat_center (0x7f0f000a) take low values that sit
		// among constant fields such as home at 0x7f0f0005 and up at 0x7f0f000b. Blank and
		// constant fields share one value range rather than two separate blocks.
		change_password = 0x7f0f0004;
		chbForgetNetwork = 0x7f0f00d4;
		circleBadge = 0x7f0f00ad;
		circleText = 0x7f0f00ae;
		// These four assignments set the connected_networks_layout_ values in suffix order.
		// Keeping them consecutive preserves the 0x7f0f0122 + n relation described at their
		// declarations.
		connected_networks_layout_1 = 0x7f0f0123;
		connected_networks_layout_2 = 0x7f0f0124;
		connected_networks_layout_3 = 0x7f0f0125;
		connected_networks_layout_4 = 0x7f0f0126;
		counter = 0x7f0f00b4;
		description = 0x7f0f008b;
		deviceCircle = 0x7f0f010b;
		dialogMessage = 0x7f0f00d6;
		dialogTitle = 0x7f0f00d5;
		dialog_base_content = 0x7f0f00d1;
		dialog_base_footer = 0x7f0f00d2;
		dialog_base_header = 0x7f0f00d0;
		editPassword = 0x7f0f009b;
		editServer = 0x7f0f009a;
		fragment_container = 0x7f0f00f0;
		help_button = 0x7f0f009c;
		ignore_button = 0x7f0f0148;
		ignore_button_progress_bar = 0x7f0f0149;
		installed_apps_layout = 0x7f0f0114;
		line_view = 0x7f0f0144;
		loading_indicator = 0x7f0f00a2;
		// mainLayout is assigned 0x7f0f00c7 and, two lines down, main_layout is assigned
		// 0x7f0f00a5. Editing one of these lines leaves the other name untouched.
		mainLayout = 0x7f0f00c7;
		main_layout = 0x7f0f00a5;
		malware_detected_divider_layout = 0x7f0f011d;
		malware_detected_layout = 0x7f0f011c;
		malware_removed_layout = 0x7f0f011e;
		name = 0x7f0f00b2;
		networkCircle = 0x7f0f010d;
		network_scanned_layout = 0x7f0f0121;
		package_name = 0x7f0f00a8;
		play_apps_layout = 0x7f0f0116;
		prgsStatus = 0x7f0f0134;
		progressBar1 = 0x7f0f014b;
		recently_scanned_layout = 0x7f0f011f;
		root = 0x7f0f0110;
		rowBottomDivider = 0x7f0f00cc;
		row_bottom_divider = 0x7f0f00ab;
		secondFragment = 0x7f0f010f;
		secondView = 0x7f0f00cb;
		security_history_details_layout = 0x7f0f011a;
		security_history_layout = 0x7f0f0119;
		send_logs = 0x7f0f014d;
		separator_text_layout = 0x7f0f00a4;
		settings_title = 0x7f0f00c9;
		status = 0x7f0f00b3;
		status_icon = 0x7f0f00aa;
		status_loading_indicator = 0x7f0f00ca;
		status_text = 0x7f0f00a9;
		system_apps_layout = 0x7f0f0117;
		textView1 = 0x7f0f014c;
		threat_center = 0x7f0f000a;
		threat_type_title = 0x7f0f0145;
		title = 0x7f0f0060;
		toolbar = 0x7f0f0095;
		txtDoing = 0x7f0f0135;
		txtExplain = 0x7f0f0099;
		txtMicrosoftLogin = 0x7f0f009e;
		txtPrivacy = 0x7f0f009f;
		unknown_source_apps_layout = 0x7f0f0118;
		// Last assignment. Every blank final above must be assigned in this block before it ends,
		// so a new field declared without a value needs its own line here or the class fails to
		// compile. A second assignment to the same field is also rejected.
		versions_scanned_layout = 0x7f0f011b;
	}
}
