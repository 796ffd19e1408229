/*
 * Holds a flat table of named int identifiers, one public static final field per style or theme
 * name, so callers can pass them by name instead of as bare numbers. There are no methods and no
 * instance state, and the only code that runs is the static initializer that assigns dialog_theme.
 * Every other field is a compile-time constant, so the compiler copies its value into each class
 * that reads it. dialog_theme is instead read from this class at run time, and the first such read
 * runs that static block. Values are positive ints from 2131361792 to 2131362211, and declaration
 * order does not follow numeric order.
 */
package com.obvoza.resources;

/**
 * The class is final and has no explicit constructor, so Java supplies a public no-argument one.
 * An instance carries no data, because every member is static; use the fields through the class
 * name. Being final, it cannot be subclassed to add or shadow constants, so all lookups of these
 * names resolve to this one table.
 */
public final class Style {
    /**
     * AppBaseTheme is 2131361806, yet the next declared field is 2131361938, 132 higher.
     * Neighbouring declarations are therefore not neighbouring values. Code that walks identifiers
     * by adding 1 must not assume it stays inside one name family. Because this is a compile-time
     * constant, any class that reads it holds the literal 2131361806 until that class is
     * recompiled.
     */
    public static final int AppBaseTheme = 2131361806;
    /**
     * The base name and its _Large and _Small variants are consecutive values, 2131361938,
     * 2131361939 and 2131361940. That is a property of the numbers as written, not something the
     * code enforces. Changing one without the others breaks no compile rule, so do not derive a
     * variant by adding an offset to the base value.
     */
    public static final int AVLoadingIndicatorView = 2131361938;
    public static final int AVLoadingIndicatorView_Large = 2131361939;
    public static final int AVLoadingIndicatorView_Small = 2131361940;
    public static final int ActionBar_Transparent_Welcome = 2131361941;
    public static final int ActionBar_Transparent_Welcome_Overlay = 2131361942;
    public static final int AlertDialog_AppCompat = 2131361943;
    public static final int AlertDialog_AppCompat_Light = 2131361944;
    public static final int Animation_AppCompat_Dialog = 2131361945;
    public static final int Animation_AppCompat_DropDownUp = 2131361946;
    public static final int Animation_Design_BottomSheetDialog = 2131361947;
    /**
     * The five AppTheme fields run from 2131361948 through 2131361952, one apart in declaration
     * order. They are compared only as whole ints. Nothing here nests AppTheme_NoActionBar inside
     * AppTheme, so any such link exists only in the names and must be kept wherever the styles
     * themselves are defined.
     */
    public static final int AppTheme = 2131361948;
    public static final int AppTheme_AppBarOverlay = 2131361949;
    public static final int AppTheme_EditText = 2131361950;
    public static final int AppTheme_NoActionBar = 2131361951;
    public static final int AppTheme_PopupOverlay = 2131361952;
    /**
     * Base_AlertDialog_AppCompat is 2131361953, while AlertDialog_AppCompat above is 2131361943.
     * The gap of 10 has no meaning in this code. The two are simply distinct ints, and a check
     * written as == against one never matches the other.
     */
    public static final int Base_AlertDialog_AppCompat = 2131361953;
    public static final int Base_AlertDialog_AppCompat_Light = 2131361954;
    public static final int Base_Animation_AppCompat_Dialog = 2131361955;
    public static final int Base_Animation_AppCompat_DropDownUp = 2131361956;
    public static final int Base_CardView = 2131361957;
    public static final int Base_DialogWindowTitle_AppCompat = 2131361958;
    public static final int Base_DialogWindowTitleBackground_AppCompat = 2131361959;
    /**
     * Numbering drops back here from 2131361959 to 2131361852, even though the names keep
     * ascending. A search that assumes the fields are sorted by value, such as a binary search
     * over declaration order, would give wrong answers. Sort the values first if ordered lookup is
     * needed.
     */
    public static final int Base_TextAppearance_AppCompat = 2131361852;
    public static final int Base_TextAppearance_AppCompat_Body1 = 2131361853;
    public static final int Base_TextAppearance_AppCompat_Body2 = 2131361854;
    /**
     * Base_TextAppearance_AppCompat_Button is 2131361830, lower than Body1 at 2131361853, although
     * Button sorts after Body1 by name. Name order and value order differ even within one family,
     * so neither can be derived from the other.
     */
    public static final int Base_TextAppearance_AppCompat_Button = 2131361830;
    public static final int Base_TextAppearance_AppCompat_Caption = 2131361855;
    public static final int Base_TextAppearance_AppCompat_Display1 = 2131361856;
    public static final int Base_TextAppearance_AppCompat_Display2 = 2131361857;
    public static final int Base_TextAppearance_AppCompat_Display3 = 2131361858;
    public static final int Base_TextAppearance_AppCompat_Display4 = 2131361859;
    public static final int Base_TextAppearance_AppCompat_Headline = 2131361860;
    public static final int Base_TextAppearance_AppCompat_Inverse = 2131361807;
    public static final int Base_TextAppearance_AppCompat_Large = 2131361861;
    public static final int Base_TextAppearance_AppCompat_Large_Inverse = 2131361808;
    public static final int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 2131361862;
    public static final int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 2131361863;
    public static final int Base_TextAppearance_AppCompat_Medium = 2131361864;
    public static final int Base_TextAppearance_AppCompat_Medium_Inverse = 2131361809;
    public static final int Base_TextAppearance_AppCompat_Menu = 2131361865;
    public static final int Base_TextAppearance_AppCompat_SearchResult = 2131361960;
    public static final int Base_TextAppearance_AppCompat_SearchResult_Subtitle = 2131361866;
    public static final int Base_TextAppearance_AppCompat_SearchResult_Title = 2131361867;
    public static final int Base_TextAppearance_AppCompat_Small = 2131361868;
    public static final int Base_TextAppearance_AppCompat_Small_Inverse = 2131361810;
    public static final int Base_TextAppearance_AppCompat_Subhead = 2131361869;
    public static final int Base_TextAppearance_AppCompat_Subhead_Inverse = 2131361811;
    public static final int Base_TextAppearance_AppCompat_Title = 2131361870;
    public static final int Base_TextAppearance_AppCompat_Title_Inverse = 2131361812;
    public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Menu = 2131361928;
    public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 2131361871;
    public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 2131361872;
    public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Title = 2131361873;
    public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 2131361874;
    public static final int Base_TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 2131361875;
    public static final int Base_TextAppearance_AppCompat_Widget_ActionMode_Title = 2131361876;
    public static final int Base_TextAppearance_AppCompat_Widget_Button = 2131361877;
    public static final int Base_TextAppearance_AppCompat_Widget_Button_Inverse = 2131361929;
    public static final int Base_TextAppearance_AppCompat_Widget_DropDownItem = 2131361961;
    public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Header = 2131361878;
    public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Large = 2131361879;
    public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Small = 2131361880;
    public static final int Base_TextAppearance_AppCompat_Widget_Switch = 2131361881;
    public static final int Base_TextAppearance_AppCompat_Widget_TextView_SpinnerItem = 2131361882;
    public static final int Base_TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 2131361962;
    public static final int Base_TextAppearance_Widget_AppCompat_Toolbar_Subtitle = 2131361883;
    public static final int Base_TextAppearance_Widget_AppCompat_Toolbar_Title = 2131361884;
    /**
     * Base_Theme_AppCompat is 2131361885, but its _Dialog and _DialogWhenLarge children below are
     * 2131361813 and 2131361796, both lower than the parent. A value-range test that treats
     * numbers above a parent value as its descendants would wrongly exclude them.
     */
    public static final int Base_Theme_AppCompat = 2131361885;
    public static final int Base_Theme_AppCompat_CompactMenu = 2131361963;
    public static final int Base_Theme_AppCompat_Dialog = 2131361813;
    public static final int Base_Theme_AppCompat_DialogWhenLarge = 2131361796;
    public static final int Base_Theme_AppCompat_Dialog_Alert = 2131361964;
    public static final int Base_Theme_AppCompat_Dialog_FixedSize = 2131361965;
    public static final int Base_Theme_AppCompat_Dialog_MinWidth = 2131361966;
    public static final int Base_Theme_AppCompat_Light = 2131361886;
    public static final int Base_Theme_AppCompat_Light_DarkActionBar = 2131361967;
    public static final int Base_Theme_AppCompat_Light_Dialog = 2131361814;
    public static final int Base_Theme_AppCompat_Light_DialogWhenLarge = 2131361797;
    public static final int Base_Theme_AppCompat_Light_Dialog_Alert = 2131361968;
    public static final int Base_Theme_AppCompat_Light_Dialog_FixedSize = 2131361969;
    public static final int Base_Theme_AppCompat_Light_Dialog_MinWidth = 2131361970;
    public static final int Base_ThemeOverlay_AppCompat = 2131361971;
    public static final int Base_ThemeOverlay_AppCompat_ActionBar = 2131361972;
    public static final int Base_ThemeOverlay_AppCompat_Dark = 2131361973;
    public static final int Base_ThemeOverlay_AppCompat_Dark_ActionBar = 2131361974;
    public static final int Base_ThemeOverlay_AppCompat_Dialog = 2131361815;
    public static final int Base_ThemeOverlay_AppCompat_Dialog_Alert = 2131361975;
    public static final int Base_ThemeOverlay_AppCompat_Light = 2131361976;
    /**
     * The Base_V11 fields take 2131361816 to 2131361818, the Base_V12 fields 2131361826 and
     * 2131361827, the Base_V21 fields 2131361887 to 2131361891, and the Base_V7 fields 2131361977
     * to 2131361983. Each numbered group is contiguous, but the groups are not ordered by the
     * number in their names.
     */
    public static final int Base_V11_Theme_AppCompat_Dialog = 2131361816;
    public static final int Base_V11_Theme_AppCompat_Light_Dialog = 2131361817;
    public static final int Base_V11_ThemeOverlay_AppCompat_Dialog = 2131361818;
    public static final int Base_V12_Widget_AppCompat_AutoCompleteTextView = 2131361826;
    public static final int Base_V12_Widget_AppCompat_EditText = 2131361827;
    public static final int Base_V21_Theme_AppCompat = 2131361887;
    public static final int Base_V21_Theme_AppCompat_Dialog = 2131361888;
    public static final int Base_V21_Theme_AppCompat_Light = 2131361889;
    public static final int Base_V21_Theme_AppCompat_Light_Dialog = 2131361890;
    public static final int Base_V21_ThemeOverlay_AppCompat_Dialog = 2131361891;
    public static final int Base_V22_Theme_AppCompat = 2131361926;
    public static final int Base_V22_Theme_AppCompat_Light = 2131361927;
    public static final int Base_V23_Theme_AppCompat = 2131361930;
    public static final int Base_V23_Theme_AppCompat_Light = 2131361931;
    public static final int Base_V7_Theme_AppCompat = 2131361977;
    public static final int Base_V7_Theme_AppCompat_Dialog = 2131361978;
    public static final int Base_V7_Theme_AppCompat_Light = 2131361979;
    public static final int Base_V7_Theme_AppCompat_Light_Dialog = 2131361980;
    public static final int Base_V7_ThemeOverlay_AppCompat_Dialog = 2131361981;
    public static final int Base_V7_Widget_AppCompat_AutoCompleteTextView = 2131361982;
    public static final int Base_V7_Widget_AppCompat_EditText = 2131361983;
    public static final int Base_Widget_AppCompat_ActionBar = 2131361984;
    public static final int Base_Widget_AppCompat_ActionBar_Solid = 2131361985;
    public static final int Base_Widget_AppCompat_ActionBar_TabBar = 2131361986;
    public static final int Base_Widget_AppCompat_ActionBar_TabText = 2131361892;
    public static final int Base_Widget_AppCompat_ActionBar_TabView = 2131361893;
    public static final int Base_Widget_AppCompat_ActionButton = 2131361894;
    public static final int Base_Widget_AppCompat_ActionButton_CloseMode = 2131361895;
    public static final int Base_Widget_AppCompat_ActionButton_Overflow = 2131361896;
    public static final int Base_Widget_AppCompat_ActionMode = 2131361987;
    public static final int Base_Widget_AppCompat_ActivityChooserView = 2131361988;
    public static final int Base_Widget_AppCompat_AutoCompleteTextView = 2131361828;
    public static final int Base_Widget_AppCompat_Button = 2131361897;
    public static final int Base_Widget_AppCompat_Button_Borderless = 2131361898;
    public static final int Base_Widget_AppCompat_Button_Borderless_Colored = 2131361899;
    public static final int Base_Widget_AppCompat_Button_ButtonBar_AlertDialog = 2131361989;
    public static final int Base_Widget_AppCompat_Button_Colored = 2131361932;
    public static final int Base_Widget_AppCompat_Button_Small = 2131361900;
    public static final int Base_Widget_AppCompat_ButtonBar = 2131361901;
    public static final int Base_Widget_AppCompat_ButtonBar_AlertDialog = 2131361990;
    public static final int Base_Widget_AppCompat_CompoundButton_CheckBox = 2131361902;
    public static final int Base_Widget_AppCompat_CompoundButton_RadioButton = 2131361903;
    public static final int Base_Widget_AppCompat_CompoundButton_Switch = 2131361991;
    /**
     * At 2131361792 this is the smallest value in the table. The largest is welcome_editbox at
     * 2131362211, a span of 420 values. That equals the 420 fields declared from AppBaseTheme
     * through welcome_editbox, dialog_theme included.
     */
    public static final int Base_Widget_AppCompat_DrawerArrowToggle = 2131361792;
    public static final int Base_Widget_AppCompat_DrawerArrowToggle_Common = 2131361992;
    public static final int Base_Widget_AppCompat_DropDownItem_Spinner = 2131361904;
    public static final int Base_Widget_AppCompat_EditText = 2131361829;
    public static final int Base_Widget_AppCompat_ImageButton = 2131361905;
    public static final int Base_Widget_AppCompat_Light_ActionBar = 2131361993;
    public static final int Base_Widget_AppCompat_Light_ActionBar_Solid = 2131361994;
    public static final int Base_Widget_AppCompat_Light_ActionBar_TabBar = 2131361995;
    public static final int Base_Widget_AppCompat_Light_ActionBar_TabText = 2131361906;
    public static final int Base_Widget_AppCompat_Light_ActionBar_TabText_Inverse = 2131361907;
    public static final int Base_Widget_AppCompat_Light_ActionBar_TabView = 2131361908;
    public static final int Base_Widget_AppCompat_Light_PopupMenu = 2131361909;
    public static final int Base_Widget_AppCompat_Light_PopupMenu_Overflow = 2131361910;
    public static final int Base_Widget_AppCompat_ListMenuView = 2131361996;
    public static final int Base_Widget_AppCompat_ListPopupWindow = 2131361911;
    public static final int Base_Widget_AppCompat_ListView = 2131361912;
    public static final int Base_Widget_AppCompat_ListView_DropDown = 2131361913;
    public static final int Base_Widget_AppCompat_ListView_Menu = 2131361914;
    public static final int Base_Widget_AppCompat_PopupMenu = 2131361915;
    public static final int Base_Widget_AppCompat_PopupMenu_Overflow = 2131361916;
    public static final int Base_Widget_AppCompat_PopupWindow = 2131361997;
    /**
     * Base_Widget_AppCompat_ProgressBar and its _Horizontal variant are 2131361819 and 2131361820.
     * They fall inside a low run that also holds the Platform_ values at 2131361821 to 2131361825.
     * Any range check meant to pick out one name family would also catch the other.
     */
    public static final int Base_Widget_AppCompat_ProgressBar = 2131361819;
    public static final int Base_Widget_AppCompat_ProgressBar_Horizontal = 2131361820;
    public static final int Base_Widget_AppCompat_RatingBar = 2131361917;
    public static final int Base_Widget_AppCompat_RatingBar_Indicator = 2131361933;
    public static final int Base_Widget_AppCompat_RatingBar_Small = 2131361934;
    public static final int Base_Widget_AppCompat_SearchView = 2131361998;
    public static final int Base_Widget_AppCompat_SearchView_ActionBar = 2131361999;
    public static final int Base_Widget_AppCompat_SeekBar = 2131361918;
    public static final int Base_Widget_AppCompat_SeekBar_Discrete = 2131362000;
    public static final int Base_Widget_AppCompat_Spinner = 2131361919;
    public static final int Base_Widget_AppCompat_Spinner_Underlined = 2131361798;
    public static final int Base_Widget_AppCompat_TextView_SpinnerItem = 2131361920;
    public static final int Base_Widget_AppCompat_Toolbar = 2131362001;
    public static final int Base_Widget_AppCompat_Toolbar_Button_Navigation = 2131361921;
    public static final int Base_Widget_Design_AppBarLayout = 2131362002;
    public static final int Base_Widget_Design_TabLayout = 2131362003;
    /**
     * Button here and button further down are different identifiers, because Java names are
     * case-sensitive. They hold 2131362004 and 2131362195. Renaming either to differ only in case
     * from the other compiles, but it makes call sites easy to mix up.
     */
    public static final int Button = 2131362004;
    public static final int CancelScanStyle = 2131362005;
    public static final int CardView = 2131361935;
    public static final int CardView_Dark = 2131362006;
    public static final int CardView_Light = 2131362007;
    public static final int DialogAnimation = 2131362008;
    public static final int EditText = 2131362009;
    public static final int MyActionBarTabs = 2131362010;
    public static final int MyActionBarTitleText = 2131362011;
    public static final int MyTextViewStyle = 2131362012;
    /**
     * The ten Platform_ fields are not contiguous. The two plain ones are 2131361821 and
     * 2131361822, the ThemeOverlay ones 2131361922 to 2131361924, the V11 pair 2131361823 and
     * 2131361824, the V14 pair 2131361831 and 2131361832, and the Spinner one 2131361825.
     */
    public static final int Platform_AppCompat = 2131361821;
    public static final int Platform_AppCompat_Light = 2131361822;
    public static final int Platform_ThemeOverlay_AppCompat = 2131361922;
    public static final int Platform_ThemeOverlay_AppCompat_Dark = 2131361923;
    public static final int Platform_ThemeOverlay_AppCompat_Light = 2131361924;
    public static final int Platform_V11_AppCompat = 2131361823;
    public static final int Platform_V11_AppCompat_Light = 2131361824;
    public static final int Platform_V14_AppCompat = 2131361831;
    public static final int Platform_V14_AppCompat_Light = 2131361832;
    public static final int Platform_Widget_AppCompat_Spinner = 2131361825;
    public static final int RobotoLightTextViewStyle = 2131362013;
    public static final int RobotoMediumTextViewStyle = 2131362014;
    /**
     * The fourteen RtlOverlay and RtlUnderlay fields run without gaps from 2131361838 to
     * 2131361851 in declaration order. Inserting a field in the middle with a new value would
     * break that run. Nothing in this code depends on the run, but iteration written against it
     * would.
     */
    public static final int RtlOverlay_DialogWindowTitle_AppCompat = 2131361838;
    public static final int RtlOverlay_Widget_AppCompat_ActionBar_TitleItem = 2131361839;
    public static final int RtlOverlay_Widget_AppCompat_DialogTitle_Icon = 2131361840;
    public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem = 2131361841;
    public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_InternalGroup = 2131361842;
    public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_Text = 2131361843;
    public static final int RtlOverlay_Widget_AppCompat_Search_DropDown = 2131361844;
    public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Icon1 = 2131361845;
    public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Icon2 = 2131361846;
    public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Query = 2131361847;
    public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Text = 2131361848;
    public static final int RtlOverlay_Widget_AppCompat_SearchView_MagIcon = 2131361849;
    public static final int RtlUnderlay_Widget_AppCompat_ActionButton = 2131361850;
    public static final int RtlUnderlay_Widget_AppCompat_ActionButton_Overflow = 2131361851;
    /**
     * The TextViewStyle fields alternate between two bands. StatusActivityTextViewStyle is
     * 2131361793 and its Base is 2131362015; the Threats style is 2131361936 and its Base is
     * 2131362016. A field and its Base partner are not adjacent, so treat each name independently.
     */
    public static final int StatusActivityTextViewStyle = 2131361793;
    public static final int StatusActivityTextViewStyleBase = 2131362015;
    public static final int StatusActivityThreatsTextViewStyle = 2131361936;
    public static final int StatusActivityThreatsTextViewStyleBase = 2131362016;
    public static final int TableLayout = 2131362017;
    public static final int Text = 2131362018;
    public static final int Text_Dark = 2131362019;
    public static final int Text_error = 2131362020;
    /**
     * The forty-five TextAppearance_AppCompat fields from here through the SpinnerItem entry are
     * contiguous, 2131362021 to 2131362065. Since 2131362021 plus 44 gives 2131362065, each
     * field's value is 2131362021 plus its position in this run, counting from zero. That holds
     * only while nothing is inserted or reordered.
     */
    public static final int TextAppearance_AppCompat = 2131362021;
    public static final int TextAppearance_AppCompat_Body1 = 2131362022;
    public static final int TextAppearance_AppCompat_Body2 = 2131362023;
    public static final int TextAppearance_AppCompat_Button = 2131362024;
    public static final int TextAppearance_AppCompat_Caption = 2131362025;
    public static final int TextAppearance_AppCompat_Display1 = 2131362026;
    public static final int TextAppearance_AppCompat_Display2 = 2131362027;
    public static final int TextAppearance_AppCompat_Display3 = 2131362028;
    public static final int TextAppearance_AppCompat_Display4 = 2131362029;
    public static final int TextAppearance_AppCompat_Headline = 2131362030;
    public static final int TextAppearance_AppCompat_Inverse = 2131362031;
    public static final int TextAppearance_AppCompat_Large = 2131362032;
    public static final int TextAppearance_AppCompat_Large_Inverse = 2131362033;
    public static final int TextAppearance_AppCompat_Light_SearchResult_Subtitle = 2131362034;
    public static final int TextAppearance_AppCompat_Light_SearchResult_Title = 2131362035;
    public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 2131362036;
    public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 2131362037;
    public static final int TextAppearance_AppCompat_Medium = 2131362038;
    public static final int TextAppearance_AppCompat_Medium_Inverse = 2131362039;
    public static final int TextAppearance_AppCompat_Menu = 2131362040;
    public static final int TextAppearance_AppCompat_SearchResult_Subtitle = 2131362041;
    public static final int TextAppearance_AppCompat_SearchResult_Title = 2131362042;
    public static final int TextAppearance_AppCompat_Small = 2131362043;
    public static final int TextAppearance_AppCompat_Small_Inverse = 2131362044;
    public static final int TextAppearance_AppCompat_Subhead = 2131362045;
    public static final int TextAppearance_AppCompat_Subhead_Inverse = 2131362046;
    public static final int TextAppearance_AppCompat_Title = 2131362047;
    public static final int TextAppearance_AppCompat_Title_Inverse = 2131362048;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Menu = 2131362049;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 2131362050;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 2131362051;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Title = 2131362052;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 2131362053;
    public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 2131362054;
    public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle_Inverse = 2131362055;
    public static final int TextAppearance_AppCompat_Widget_ActionMode_Title = 2131362056;
    public static final int TextAppearance_AppCompat_Widget_ActionMode_Title_Inverse = 2131362057;
    public static final int TextAppearance_AppCompat_Widget_Button = 2131362058;
    public static final int TextAppearance_AppCompat_Widget_Button_Inverse = 2131362059;
    public static final int TextAppearance_AppCompat_Widget_DropDownItem = 2131362060;
    public static final int TextAppearance_AppCompat_Widget_PopupMenu_Header = 2131362061;
    public static final int TextAppearance_AppCompat_Widget_PopupMenu_Large = 2131362062;
    public static final int TextAppearance_AppCompat_Widget_PopupMenu_Small = 2131362063;
    public static final int TextAppearance_AppCompat_Widget_Switch = 2131362064;
    public static final int TextAppearance_AppCompat_Widget_TextView_SpinnerItem = 2131362065;
    public static final int TextAppearance_Design_CollapsingToolbar_Expanded = 2131362066;
    public static final int TextAppearance_Design_Counter = 2131362067;
    public static final int TextAppearance_Design_Counter_Overflow = 2131362068;
    public static final int TextAppearance_Design_Error = 2131362069;
    public static final int TextAppearance_Design_Hint = 2131362070;
    public static final int TextAppearance_Design_Snackbar_Message = 2131362071;
    public static final int TextAppearance_Design_Tab = 2131362072;
    /**
     * The five StatusBar_EventContent fields are 2131361833 through 2131361837, which is below the
     * TextAppearance_AppCompat run that precedes them by name. Prefix grouping in the names again
     * says nothing about numeric ranges.
     */
    public static final int TextAppearance_StatusBar_EventContent = 2131361833;
    public static final int TextAppearance_StatusBar_EventContent_Info = 2131361834;
    public static final int TextAppearance_StatusBar_EventContent_Line2 = 2131361835;
    public static final int TextAppearance_StatusBar_EventContent_Time = 2131361836;
    public static final int TextAppearance_StatusBar_EventContent_Title = 2131361837;
    public static final int TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 2131362073;
    public static final int TextAppearance_Widget_AppCompat_Toolbar_Subtitle = 2131362074;
    public static final int TextAppearance_Widget_AppCompat_Toolbar_Title = 2131362075;
    public static final int Theme_AndroidDevelopers = 2131362076;
    public static final int Theme_AndroidDevelopers_Overlay = 2131362077;
    public static final int Theme_AppCompat = 2131362078;
    public static final int Theme_AppCompat_CompactMenu = 2131362079;
    /**
     * Within the DayNight group the values go 2131361799, 2131361800, 2131361801, 2131361804,
     * 2131361802, 2131361803 and 2131361805. The DialogWhenLarge entry is declared before
     * Dialog_Alert but holds the higher value, so this short group is itself out of numeric order.
     */
    public static final int Theme_AppCompat_DayNight = 2131361799;
    public static final int Theme_AppCompat_DayNight_DarkActionBar = 2131361800;
    public static final int Theme_AppCompat_DayNight_Dialog = 2131361801;
    public static final int Theme_AppCompat_DayNight_DialogWhenLarge = 2131361804;
    public static final int Theme_AppCompat_DayNight_Dialog_Alert = 2131361802;
    public static final int Theme_AppCompat_DayNight_Dialog_MinWidth = 2131361803;
    public static final int Theme_AppCompat_DayNight_NoActionBar = 2131361805;
    public static final int Theme_AppCompat_Dialog = 2131362080;
    public static final int Theme_AppCompat_Dialog_Alert = 2131362081;
    public static final int Theme_AppCompat_Dialog_MinWidth = 2131362082;
    public static final int Theme_AppCompat_DialogWhenLarge = 2131362083;
    public static final int Theme_AppCompat_Light = 2131362084;
    public static final int Theme_AppCompat_Light_DarkActionBar = 2131362085;
    public static final int Theme_AppCompat_Light_Dialog = 2131362086;
    public static final int Theme_AppCompat_Light_Dialog_Alert = 2131362087;
    public static final int Theme_AppCompat_Light_Dialog_MinWidth = 2131362088;
    public static final int Theme_AppCompat_Light_DialogWhenLarge = 2131362089;
    public static final int Theme_AppCompat_Light_NoActionBar = 2131362090;
    public static final int Theme_AppCompat_NoActionBar = 2131362091;
    public static final int Theme_Design = 2131362092;
    public static final int Theme_Design_BottomSheetDialog = 2131362093;
    public static final int Theme_Design_Light = 2131362094;
    public static final int Theme_Design_Light_BottomSheetDialog = 2131362095;
    public static final int Theme_Design_Light_NoActionBar = 2131362096;
    public static final int Theme_Design_NoActionBar = 2131362097;
    public static final int ThemeOverlay_AppCompat = 2131362098;
    public static final int ThemeOverlay_AppCompat_ActionBar = 2131362099;
    public static final int ThemeOverlay_AppCompat_Dark = 2131362100;
    public static final int ThemeOverlay_AppCompat_Dark_ActionBar = 2131362101;
    public static final int ThemeOverlay_AppCompat_Dialog = 2131362102;
    public static final int ThemeOverlay_AppCompat_Dialog_Alert = 2131362103;
    public static final int ThemeOverlay_AppCompat_Light = 2131362104;
    public static final int TitleTextViewStyle = 2131362105;
    public static final int ToolbarStyle = 2131362106;
    public static final int WelcomePageText = 2131361794;
    /**
     * The seventy-two Widget_AppCompat fields through Toolbar_Button_Navigation form one gapless
     * run, 2131362107 to 2131362178, since 2131362107 plus 71 gives 2131362178. Their
     * Base_Widget_AppCompat counterparts are scattered between 2131361792 and 2131362001.
     */
    public static final int Widget_AppCompat_ActionBar = 2131362107;
    public static final int Widget_AppCompat_ActionBar_Solid = 2131362108;
    public static final int Widget_AppCompat_ActionBar_TabBar = 2131362109;
    public static final int Widget_AppCompat_ActionBar_TabText = 2131362110;
    public static final int Widget_AppCompat_ActionBar_TabView = 2131362111;
    public static final int Widget_AppCompat_ActionButton = 2131362112;
    public static final int Widget_AppCompat_ActionButton_CloseMode = 2131362113;
    public static final int Widget_AppCompat_ActionButton_Overflow = 2131362114;
    public static final int Widget_AppCompat_ActionMode = 2131362115;
    public static final int Widget_AppCompat_ActivityChooserView = 2131362116;
    public static final int Widget_AppCompat_AutoCompleteTextView = 2131362117;
    public static final int Widget_AppCompat_Button = 2131362118;
    public static final int Widget_AppCompat_Button_Borderless = 2131362119;
    public static final int Widget_AppCompat_Button_Borderless_Colored = 2131362120;
    public static final int Widget_AppCompat_Button_ButtonBar_AlertDialog = 2131362121;
    public static final int Widget_AppCompat_Button_Colored = 2131362122;
    public static final int Widget_AppCompat_Button_Small = 2131362123;
    public static final int Widget_AppCompat_ButtonBar = 2131362124;
    public static final int Widget_AppCompat_ButtonBar_AlertDialog = 2131362125;
    public static final int Widget_AppCompat_CompoundButton_CheckBox = 2131362126;
    public static final int Widget_AppCompat_CompoundButton_RadioButton = 2131362127;
    public static final int Widget_AppCompat_CompoundButton_Switch = 2131362128;
    public static final int Widget_AppCompat_DrawerArrowToggle = 2131362129;
    public static final int Widget_AppCompat_DropDownItem_Spinner = 2131362130;
    public static final int Widget_AppCompat_EditText = 2131362131;
    public static final int Widget_AppCompat_ImageButton = 2131362132;
    public static final int Widget_AppCompat_Light_ActionBar = 2131362133;
    public static final int Widget_AppCompat_Light_ActionBar_Solid = 2131362134;
    public static final int Widget_AppCompat_Light_ActionBar_Solid_Inverse = 2131362135;
    public static final int Widget_AppCompat_Light_ActionBar_TabBar = 2131362136;
    public static final int Widget_AppCompat_Light_ActionBar_TabBar_Inverse = 2131362137;
    public static final int Widget_AppCompat_Light_ActionBar_TabText = 2131362138;
    public static final int Widget_AppCompat_Light_ActionBar_TabText_Inverse = 2131362139;
    public static final int Widget_AppCompat_Light_ActionBar_TabView = 2131362140;
    public static final int Widget_AppCompat_Light_ActionBar_TabView_Inverse = 2131362141;
    public static final int Widget_AppCompat_Light_ActionButton = 2131362142;
    public static final int Widget_AppCompat_Light_ActionButton_CloseMode = 2131362143;
    public static final int Widget_AppCompat_Light_ActionButton_Overflow = 2131362144;
    public static final int Widget_AppCompat_Light_ActionMode_Inverse = 2131362145;
    public static final int Widget_AppCompat_Light_ActivityChooserView = 2131362146;
    public static final int Widget_AppCompat_Light_AutoCompleteTextView = 2131362147;
    public static final int Widget_AppCompat_Light_DropDownItem_Spinner = 2131362148;
    public static final int Widget_AppCompat_Light_ListPopupWindow = 2131362149;
    public static final int Widget_AppCompat_Light_ListView_DropDown = 2131362150;
    public static final int Widget_AppCompat_Light_PopupMenu = 2131362151;
    public static final int Widget_AppCompat_Light_PopupMenu_Overflow = 2131362152;
    public static final int Widget_AppCompat_Light_SearchView = 2131362153;
    public static final int Widget_AppCompat_Light_Spinner_DropDown_ActionBar = 2131362154;
    public static final int Widget_AppCompat_ListMenuView = 2131362155;
    public static final int Widget_AppCompat_ListPopupWindow = 2131362156;
    public static final int Widget_AppCompat_ListView = 2131362157;
    public static final int Widget_AppCompat_ListView_DropDown = 2131362158;
    public static final int Widget_AppCompat_ListView_Menu = 2131362159;
    public static final int Widget_AppCompat_PopupMenu = 2131362160;
    public static final int Widget_AppCompat_PopupMenu_Overflow = 2131362161;
    public static final int Widget_AppCompat_PopupWindow = 2131362162;
    public static final int Widget_AppCompat_ProgressBar = 2131362163;
    public static final int Widget_AppCompat_ProgressBar_Horizontal = 2131362164;
    public static final int Widget_AppCompat_RatingBar = 2131362165;
    public static final int Widget_AppCompat_RatingBar_Indicator = 2131362166;
    public static final int Widget_AppCompat_RatingBar_Small = 2131362167;
    public static final int Widget_AppCompat_SearchView = 2131362168;
    public static final int Widget_AppCompat_SearchView_ActionBar = 2131362169;
    public static final int Widget_AppCompat_SeekBar = 2131362170;
    public static final int Widget_AppCompat_SeekBar_Discrete = 2131362171;
    public static final int Widget_AppCompat_Spinner = 2131362172;
    public static final int Widget_AppCompat_Spinner_DropDown = 2131362173;
    public static final int Widget_AppCompat_Spinner_DropDown_ActionBar = 2131362174;
    public static final int Widget_AppCompat_Spinner_Underlined = 2131362175;
    public static final int Widget_AppCompat_TextView_SpinnerItem = 2131362176;
    public static final int Widget_AppCompat_Toolbar = 2131362177;
    public static final int Widget_AppCompat_Toolbar_Button_Navigation = 2131362178;
    /**
     * Widget_Design_AppBarLayout is 2131361925, lower than Base_Widget_Design_AppBarLayout at
     * 2131362002. Here a derived name has the smaller number than its base, which is the reverse
     * of the Widget_AppCompat pairs.
     */
    public static final int Widget_Design_AppBarLayout = 2131361925;
    public static final int Widget_Design_BottomSheet_Modal = 2131362179;
    public static final int Widget_Design_CollapsingToolbar = 2131362180;
    public static final int Widget_Design_CoordinatorLayout = 2131362181;
    public static final int Widget_Design_FloatingActionButton = 2131362182;
    public static final int Widget_Design_NavigationView = 2131362183;
    public static final int Widget_Design_ScrimInsetsFrameLayout = 2131362184;
    public static final int Widget_Design_Snackbar = 2131362185;
    /**
     * Widget_Design_TabLayout holds 2131361795, one of the smallest values in the table, while the
     * Base form is 2131362003. Comparisons must use the exact field wanted; the two never
     * coincide.
     */
    public static final int Widget_Design_TabLayout = 2131361795;
    public static final int Widget_Design_TextInputLayout = 2131362186;
    /**
     * The lower-case names from here to the end run contiguously from 2131362187 to 2131362211,
     * dialog_theme included. The one exception is status_small_text, which holds 2131361937
     * instead of the 2131362206 that the run would suggest.
     */
    public static final int about_text_privacy_style = 2131362187;
    public static final int about_text_sub_title_style = 2131362188;
    public static final int about_text_title_style = 2131362189;
    public static final int accessibility_step_row_num = 2131362190;
    public static final int accessibility_step_row_text = 2131362191;
    public static final int accessibility_text = 2131362192;
    public static final int alert_windows_style = 2131362193;
    public static final int black_background = 2131362194;
    public static final int button = 2131362195;
    public static final int button_rounded = 2131362196;
    public static final int button_rounded_small = 2131362197;
    public static final int default_button_text_style = 2131362198;
    /**
     * This blank final, unlike every other field, has no initializer on its declaration and is set
     * once in the static block. Its value is therefore not a compile-time constant. It cannot
     * serve as a switch case label or an annotation element value. Other classes read it from this
     * class at run time rather than holding a copied literal, and their first read triggers class
     * initialization.
     */
    public static final int dialog_theme;
    /**
     * dialog_transparent_theme is 2131362200, one above the value the static block gives
     * dialog_theme. Unlike dialog_theme it is an ordinary constant, so it is inlined into callers
     * and usable in switch cases.
     */
    public static final int dialog_transparent_theme = 2131362200;
    public static final int dialogbox_caption = 2131362201;
    public static final int dialogbox_privacy = 2131362202;
    public static final int dialogbox_text = 2131362203;
    public static final int inner_screen_style = 2131362204;
    public static final int malware_list_row_text = 2131362205;
    /**
     * status_small_text is 2131361937, one above StatusActivityThreatsTextViewStyle at 2131361936.
     * Its value sits among the capitalised style values rather than with the lower-case names
     * around it, so a range check over 2131362187 to 2131362211 will miss it.
     */
    public static final int status_small_text = 2131361937;
    public static final int tabTextColor = 2131362206;
    public static final int threat_list_row_description_text = 2131362207;
    public static final int threat_list_row_sub_text = 2131362208;
    public static final int threat_list_row_text = 2131362209;
    public static final int threat_list_row_title_text = 2131362210;
    /**
     * At 2131362211 this is the largest value here. It is still 16121436 below Integer.MAX_VALUE,
     * so adding offsets of that size or smaller to any value in the table cannot overflow an int.
     */
    public static final int welcome_editbox = 2131362211;

    static {
        // This is the single assignment Java requires for the blank final declared above. Removing
        // it, or adding a second assignment anywhere, is a compile error. The value 2131362199
        // falls between default_button_text_style at 2131362198 and dialog_transparent_theme at
        // 2131362200, which keeps the lower-case run gapless.
        dialog_theme = 2131362199;
    }
}
