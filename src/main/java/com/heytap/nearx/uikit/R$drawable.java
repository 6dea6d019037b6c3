/*
 * Holds 631 named int constants laid out as an Android R-style table of drawable resource ids,
 * which callers read by field name wherever such an id is expected. The class has only static
 * final fields and a private constructor, so there is no instance, no shared mutable state and no
 * call order to respect. Values rise strictly from 2131230896 to 2131231790 as the names advance
 * in ASCII spelling order, so no two fields share a value. Runs of values that climb by exactly
 * one are broken by jumps, so an id can only be reached through its own field name, not by adding
 * to another field's value.
 */
package com.heytap.nearx.uikit;

/**
 * Being final, with the private constructor at the end, the class cannot be subclassed or
 * instantiated and only serves as a namespace for its fields. Each field is a static final int
 * with a constant initializer, so Java treats it as a constant variable: a class that reads one
 * has the number copied in when it is compiled, and changing a value here only reaches readers
 * that are compiled again. Because all values differ, any set of these fields can serve together
 * as case labels in one switch without a duplicate-label error.
 */
public final class R$drawable {
    /**
     * First and smallest value in the table, 2131230896. From here through abc_vector_test the
     * values climb by exactly one per field: abc_vector_test is 85 fields further on and holds
     * 2131230896 + 85 = 2131230981, so these 86 abc_ fields form one unbroken run.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230896;
    public static final int abc_action_bar_item_background_material = 2131230897;
    public static final int abc_btn_borderless_material = 2131230898;
    public static final int abc_btn_check_material = 2131230899;
    /**
     * A name that extends another name sorts straight after it, so abc_btn_check_material at
     * 2131230899 and this _anim variant at 2131230900 are neighbours; the adjacency comes from
     * spelling order alone.
     */
    public static final int abc_btn_check_material_anim = 2131230900;
    /**
     * The _000 and _015 endings are part of the names, not offsets: the two fields are only one
     * apart, 2131230901 and 2131230902, so the suffix digits cannot be added to the first value to
     * find the second.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230901;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230902;
    public static final int abc_btn_colored_material = 2131230903;
    public static final int abc_btn_default_mtrl_shape = 2131230904;
    public static final int abc_btn_radio_material = 2131230905;
    public static final int abc_btn_radio_material_anim = 2131230906;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230907;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230908;
    /**
     * The same holds for the switch pair: _00001 is 2131230909 and _00012 is 2131230910, one apart
     * although the suffixes differ by eleven.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230909;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230910;
    public static final int abc_cab_background_internal_bg = 2131230911;
    public static final int abc_cab_background_top_material = 2131230912;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230913;
    public static final int abc_control_background_material = 2131230914;
    public static final int abc_dialog_material_background = 2131230915;
    public static final int abc_edit_text_material = 2131230916;
    public static final int abc_ic_ab_back_material = 2131230917;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230918;
    public static final int abc_ic_clear_material = 2131230919;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230920;
    public static final int abc_ic_go_search_api_material = 2131230921;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230922;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230923;
    public static final int abc_ic_menu_overflow_material = 2131230924;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230925;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230926;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230927;
    public static final int abc_ic_search_api_material = 2131230928;
    /**
     * The three star sizes sort by their digits as text, 16dp, 36dp, 48dp, giving 2131230929,
     * 2131230930 and 2131230931; with equal-length digit strings the text order matches numeric
     * order.
     */
    public static final int abc_ic_star_black_16dp = 2131230929;
    public static final int abc_ic_star_black_36dp = 2131230930;
    public static final int abc_ic_star_black_48dp = 2131230931;
    /**
     * The star_half_ names follow all the plain star_ names because 'h' in half sorts after 'b' in
     * black, so the half set takes 2131230932 to 2131230934 rather than interleaving with the
     * sizes above.
     */
    public static final int abc_ic_star_half_black_16dp = 2131230932;
    public static final int abc_ic_star_half_black_36dp = 2131230933;
    public static final int abc_ic_star_half_black_48dp = 2131230934;
    public static final int abc_ic_voice_search_api_material = 2131230935;
    /**
     * Dark sorts before light ('d' before 'l'), so each dark/light pair in this abc_ run takes
     * values n and n+1, here 2131230936 and 2131230937, and the same pattern repeats for the list
     * selector and text select handle pairs below.
     */
    public static final int abc_item_background_holo_dark = 2131230936;
    public static final int abc_item_background_holo_light = 2131230937;
    public static final int abc_list_divider_material = 2131230938;
    public static final int abc_list_divider_mtrl_alpha = 2131230939;
    public static final int abc_list_focused_holo = 2131230940;
    public static final int abc_list_longpressed_holo = 2131230941;
    public static final int abc_list_pressed_holo_dark = 2131230942;
    public static final int abc_list_pressed_holo_light = 2131230943;
    /**
     * The transition pair sits between the pressed pair at 2131230942 and 2131230943 and the
     * disabled pair at 2131230946 and 2131230947, ordered by the word after abc_list_selector_:
     * background before disabled before holo.
     */
    public static final int abc_list_selector_background_transition_holo_dark = 2131230944;
    public static final int abc_list_selector_background_transition_holo_light = 2131230945;
    public static final int abc_list_selector_disabled_holo_dark = 2131230946;
    public static final int abc_list_selector_disabled_holo_light = 2131230947;
    public static final int abc_list_selector_holo_dark = 2131230948;
    public static final int abc_list_selector_holo_light = 2131230949;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230950;
    public static final int abc_popup_background_mtrl_mult = 2131230951;
    public static final int abc_ratingbar_indicator_material = 2131230952;
    public static final int abc_ratingbar_material = 2131230953;
    public static final int abc_ratingbar_small_material = 2131230954;
    /**
     * Three scrubber_control names run 2131230955 to 2131230957; the _000 and _005 endings again
     * sit on consecutive values, so the digits carry no arithmetic meaning for the ids.
     */
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230955;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230956;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230957;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230958;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230959;
    public static final int abc_seekbar_thumb_material = 2131230960;
    public static final int abc_seekbar_tick_mark_material = 2131230961;
    public static final int abc_seekbar_track_material = 2131230962;
    public static final int abc_spinner_mtrl_am_alpha = 2131230963;
    public static final int abc_spinner_textfield_background_material = 2131230964;
    /**
     * The switch thumb and switch track fields are one apart, 2131230965 and 2131230966, even
     * though the words after abc_switch_ differ; ordering is by letters, 'h' in thumb before 'r'
     * in track.
     */
    public static final int abc_switch_thumb_material = 2131230965;
    public static final int abc_switch_track_mtrl_alpha = 2131230966;
    public static final int abc_tab_indicator_material = 2131230967;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230968;
    public static final int abc_text_cursor_material = 2131230969;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131230970;
    public static final int abc_text_select_handle_left_mtrl_light = 2131230971;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230972;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131230973;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131230974;
    public static final int abc_text_select_handle_right_mtrl_light = 2131230975;
    /**
     * Four abc_textfield_ names run 2131230976 to 2131230979 in the order activated, default,
     * search_activated, search_default, because 'a' and 'd' sort before 's';
     * abc_textfield_search_material follows at 2131230980.
     */
    public static final int abc_textfield_activated_mtrl_alpha = 2131230976;
    public static final int abc_textfield_default_mtrl_alpha = 2131230977;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230978;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230979;
    public static final int abc_textfield_search_material = 2131230980;
    /**
     * Last value of the first unbroken run, 2131230981. The next field jumps to 2131230993, twelve
     * higher, so an index computed as value minus 2131230896 matches a field's position in this
     * table only up to here.
     */
    public static final int abc_vector_test = 2131230981;
    /**
     * avd_hide_password and avd_show_password take 2131230993 and 2131230994; 'h' sorting before
     * 's' fixes which of the two is lower.
     */
    public static final int avd_hide_password = 2131230993;
    public static final int avd_show_password = 2131230994;
    /**
     * A jump of three precedes this group, from 2131230994 to 2131230997. The four btn_checkbox_
     * fields then run 2131230997 to 2131231000 without gaps, checked before unchecked because 'c'
     * sorts before 'u'.
     */
    public static final int btn_checkbox_checked_mtrl = 2131230997;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230998;
    public static final int btn_checkbox_unchecked_mtrl = 2131230999;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131231000;
    /**
     * The value 2131231001 is skipped, so btn_radio_off_mtrl at 2131231002 is two past the last
     * checkbox field, not one. The four btn_radio_ fields then run 2131231002 to 2131231005.
     */
    public static final int btn_radio_off_mtrl = 2131231002;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131231003;
    public static final int btn_radio_on_mtrl = 2131231004;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131231005;
    /**
     * The widest jump in the table lands here: from 2131231005 to 2131231103, 98 higher. The six
     * design_ fields then take 2131231103 to 2131231108 in a row.
     */
    public static final int design_bottom_navigation_item_background = 2131231103;
    public static final int design_fab_background = 2131231104;
    public static final int design_ic_visibility = 2131231105;
    public static final int design_ic_visibility_off = 2131231106;
    public static final int design_password_eye = 2131231107;
    public static final int design_snackbar_background = 2131231108;
    /**
     * Stands alone between two jumps: 2131231128 is 20 above design_snackbar_background and 34
     * below ic_arrow_down_24dp, so no neighbour shares its run.
     */
    public static final int divider_horizontal_default = 2131231128;
    /**
     * Also isolated, at 2131231162; the next value, 2131231176, is 14 higher.
     */
    public static final int ic_arrow_down_24dp = 2131231162;
    /**
     * Start of a run of four, 2131231176 to 2131231179. ic_mtrl_checked_circle sorts before the
     * ic_mtrl_chip_ names because checked and chip first differ at their third letter, 'e' before
     * 'i'.
     */
    public static final int ic_mtrl_checked_circle = 2131231176;
    public static final int ic_mtrl_chip_checked_black = 2131231177;
    public static final int ic_mtrl_chip_checked_circle = 2131231178;
    public static final int ic_mtrl_chip_close_circle = 2131231179;
    /**
     * Seven material_ic_ fields run 2131231226 to 2131231232, after a jump of 47 from 2131231179.
     * Their order follows the spelling after the shared prefix: calendar, clear, edit,
     * keyboard_arrow_left, keyboard_arrow_right, menu_arrow_down, menu_arrow_up.
     */
    public static final int material_ic_calendar_black_24dp = 2131231226;
    public static final int material_ic_clear_black_24dp = 2131231227;
    public static final int material_ic_edit_black_24dp = 2131231228;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231229;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231230;
    public static final int material_ic_menu_arrow_down_black_24dp = 2131231231;
    public static final int material_ic_menu_arrow_up_black_24dp = 2131231232;
    /**
     * 2131231233 is skipped, so this run of ten, nine mtrl_ fields plus navigation_empty_icon,
     * starts at 2131231234 and ends at 2131231243.
     */
    public static final int mtrl_dialog_background = 2131231234;
    public static final int mtrl_dropdown_arrow = 2131231235;
    public static final int mtrl_ic_arrow_drop_down = 2131231236;
    public static final int mtrl_ic_arrow_drop_up = 2131231237;
    public static final int mtrl_ic_cancel = 2131231238;
    public static final int mtrl_ic_error = 2131231239;
    /**
     * A name with a _dark ending sorts right after its base name, so mtrl_popupmenu_background and
     * its dark form are neighbours at 2131231240 and 2131231241.
     */
    public static final int mtrl_popupmenu_background = 2131231240;
    public static final int mtrl_popupmenu_background_dark = 2131231241;
    public static final int mtrl_tabs_default_indicator = 2131231242;
    public static final int navigation_empty_icon = 2131231243;
    /**
     * 2131231244 is skipped. From here the values rise by exactly one per field through
     * nxtext_select_middle_default at 2131231745, a run of 501 fields, so within it a field's
     * value is 2131231245 plus its position counted from this field; that holds only up to that
     * end point.
     */
    public static final int notification_action_background = 2131231245;
    /**
     * The notification_bg_ names order as bg, bg_low, bg_low_normal, bg_low_pressed, bg_normal,
     * bg_normal_pressed, 2131231246 to 2131231251, because a shorter name that is a prefix sorts
     * first and low sorts before normal.
     */
    public static final int notification_bg = 2131231246;
    public static final int notification_bg_low = 2131231247;
    public static final int notification_bg_low_normal = 2131231248;
    public static final int notification_bg_low_pressed = 2131231249;
    public static final int notification_bg_normal = 2131231250;
    public static final int notification_bg_normal_pressed = 2131231251;
    public static final int notification_icon_background = 2131231252;
    public static final int notification_template_icon_bg = 2131231253;
    public static final int notification_template_icon_low_bg = 2131231254;
    public static final int notification_tile_bg = 2131231255;
    public static final int notify_panel_notification_icon_bg = 2131231256;
    /**
     * First of the nx_ names at 2131231257, directly after notify_panel_notification_icon_bg at
     * 2131231256: notify sorts before nx because 'o' comes before 'x', so the nx_ block lands
     * between the notification_ fields and preference_list_.
     */
    public static final int nx_activity_content_foreground = 2131231257;
    public static final int nx_activity_title_bar = 2131231258;
    /**
     * nx_alert_dialog_button at 2131231259 sits ahead of the three nx_alertdialog_button_ fields
     * because '_' sorts before 'd'; the two spellings are separate names with separate values.
     */
    public static final int nx_alert_dialog_button = 2131231259;
    public static final int nx_alertdialog_button_disable = 2131231260;
    public static final int nx_alertdialog_button_normal = 2131231261;
    public static final int nx_alertdialog_button_pressed = 2131231262;
    /**
     * The expander fields order close, close_default, open, open_default, 2131231263 to
     * 2131231266, pairing each word with its _default form on the next value.
     */
    public static final int nx_app_expander_close = 2131231263;
    public static final int nx_app_expander_close_default = 2131231264;
    public static final int nx_app_expander_open = 2131231265;
    public static final int nx_app_expander_open_default = 2131231266;
    public static final int nx_back_theme2 = 2131231267;
    public static final int nx_bg_panel = 2131231268;
    public static final int nx_bg_ripple = 2131231269;
    public static final int nx_bottom_dialog_btn_shape_normal = 2131231270;
    public static final int nx_bottom_dialog_btn_shape_pressed = 2131231271;
    public static final int nx_btn_add_row_theme2 = 2131231272;
    public static final int nx_btn_app_expander_open_theme2 = 2131231273;
    /**
     * nx_btn_check at 2131231274 is followed by its off and on variants, 2131231275 to 2131231279;
     * off sorts before on because 'f' comes before 'n', and _disabled before _normal.
     */
    public static final int nx_btn_check = 2131231274;
    public static final int nx_btn_check_off_disabled = 2131231275;
    public static final int nx_btn_check_off_normal = 2131231276;
    public static final int nx_btn_check_on_disabled = 2131231277;
    public static final int nx_btn_check_on_normal = 2131231278;
    public static final int nx_btn_check_on_normal_tint = 2131231279;
    /**
     * Six frames _000 to _005 take 2131231280 to 2131231285. Because no other name sorts between
     * them, frame k here has the value 2131231280 + k; frame 3, for example, is 2131231283.
     */
    public static final int nx_btn_checkbox_indeterminate_to_checked_mtrl_000 = 2131231280;
    public static final int nx_btn_checkbox_indeterminate_to_checked_mtrl_001 = 2131231281;
    public static final int nx_btn_checkbox_indeterminate_to_checked_mtrl_002 = 2131231282;
    public static final int nx_btn_checkbox_indeterminate_to_checked_mtrl_003 = 2131231283;
    public static final int nx_btn_checkbox_indeterminate_to_checked_mtrl_004 = 2131231284;
    public static final int nx_btn_checkbox_indeterminate_to_checked_mtrl_005 = 2131231285;
    /**
     * The special_ indeterminate frames follow the plain ones and also run unbroken, 2131231286
     * for _000 to 2131231291 for _005, since special_ sorts after indeterminate_ ('s' after 'i').
     */
    public static final int nx_btn_checkbox_special_indeterminate_to_checked_mtrl_000 = 2131231286;
    public static final int nx_btn_checkbox_special_indeterminate_to_checked_mtrl_001 = 2131231287;
    public static final int nx_btn_checkbox_special_indeterminate_to_checked_mtrl_002 = 2131231288;
    public static final int nx_btn_checkbox_special_indeterminate_to_checked_mtrl_003 = 2131231289;
    public static final int nx_btn_checkbox_special_indeterminate_to_checked_mtrl_004 = 2131231290;
    public static final int nx_btn_checkbox_special_indeterminate_to_checked_mtrl_005 = 2131231291;
    /**
     * Six special_unchecked_to_indeterminate frames take 2131231292 to 2131231297, then two
     * disable names follow at 2131231298 and 2131231299; stepping upward by one from _000 past six
     * steps lands on those names rather than on a seventh frame.
     */
    public static final int nx_btn_checkbox_special_unchecked_to_indeterminate_mtrl_000 = 2131231292;
    public static final int nx_btn_checkbox_special_unchecked_to_indeterminate_mtrl_001 = 2131231293;
    public static final int nx_btn_checkbox_special_unchecked_to_indeterminate_mtrl_002 = 2131231294;
    public static final int nx_btn_checkbox_special_unchecked_to_indeterminate_mtrl_003 = 2131231295;
    public static final int nx_btn_checkbox_special_unchecked_to_indeterminate_mtrl_004 = 2131231296;
    public static final int nx_btn_checkbox_special_unchecked_to_indeterminate_mtrl_005 = 2131231297;
    public static final int nx_btn_checkbox_special_unchecked_to_indeterminate_mtrl_005_disable = 2131231298;
    public static final int nx_btn_checkbox_special_unchecked_to_indeterminate_mtrl_005_theme2_disable = 2131231299;
    /**
     * The to_on frames run 2131231300 to 2131231305; _005_disable follows _005 as its extension,
     * and the bare _disable comes last at 2131231307 because '0' sorts before 'd'.
     */
    public static final int nx_btn_checkbox_to_on_mtrl_000 = 2131231300;
    public static final int nx_btn_checkbox_to_on_mtrl_001 = 2131231301;
    public static final int nx_btn_checkbox_to_on_mtrl_002 = 2131231302;
    public static final int nx_btn_checkbox_to_on_mtrl_003 = 2131231303;
    public static final int nx_btn_checkbox_to_on_mtrl_004 = 2131231304;
    public static final int nx_btn_checkbox_to_on_mtrl_005 = 2131231305;
    public static final int nx_btn_checkbox_to_on_mtrl_005_disable = 2131231306;
    public static final int nx_btn_checkbox_to_on_mtrl_disable = 2131231307;
    /**
     * The unchecked_to_indeterminate frames fill 2131231308 to 2131231313 with their _005_disable
     * form at 2131231314; unchecked sorts after to_on because 'u' comes after 't'.
     */
    public static final int nx_btn_checkbox_unchecked_to_indeterminate_mtrl_000 = 2131231308;
    public static final int nx_btn_checkbox_unchecked_to_indeterminate_mtrl_001 = 2131231309;
    public static final int nx_btn_checkbox_unchecked_to_indeterminate_mtrl_002 = 2131231310;
    public static final int nx_btn_checkbox_unchecked_to_indeterminate_mtrl_003 = 2131231311;
    public static final int nx_btn_checkbox_unchecked_to_indeterminate_mtrl_004 = 2131231312;
    public static final int nx_btn_checkbox_unchecked_to_indeterminate_mtrl_005 = 2131231313;
    public static final int nx_btn_checkbox_unchecked_to_indeterminate_mtrl_005_disable = 2131231314;
    /**
     * Here _000_disable at 2131231316 sits between _000 at 2131231315 and _001 at 2131231317, so
     * frame 1 is two above frame 0, not one; adding a frame index to the _000 value fails in this
     * set.
     */
    public static final int nx_btn_circle_checkbox_to_on_mtrl_000 = 2131231315;
    public static final int nx_btn_circle_checkbox_to_on_mtrl_000_disable = 2131231316;
    public static final int nx_btn_circle_checkbox_to_on_mtrl_001 = 2131231317;
    public static final int nx_btn_circle_checkbox_to_on_mtrl_002 = 2131231318;
    public static final int nx_btn_circle_checkbox_to_on_mtrl_003 = 2131231319;
    public static final int nx_btn_circle_checkbox_to_on_mtrl_004 = 2131231320;
    public static final int nx_btn_circle_checkbox_to_on_mtrl_005 = 2131231321;
    public static final int nx_btn_circle_checkbox_to_on_mtrl_005_disable = 2131231322;
    /**
     * nx_btn_default at 2131231323 is followed by its _disabled, _material_theme2, _normal and
     * _pressed forms, 2131231324 to 2131231327, in letter order of the word after the underscore.
     */
    public static final int nx_btn_default = 2131231323;
    public static final int nx_btn_default_disabled = 2131231324;
    public static final int nx_btn_default_material_theme2 = 2131231325;
    public static final int nx_btn_default_normal = 2131231326;
    public static final int nx_btn_default_pressed = 2131231327;
    public static final int nx_btn_delete_row_theme2 = 2131231328;
    public static final int nx_btn_detail_theme2 = 2131231329;
    public static final int nx_btn_dropdown = 2131231330;
    public static final int nx_btn_dropdown_disabled = 2131231331;
    public static final int nx_btn_dropdown_normal = 2131231332;
    public static final int nx_btn_dropdown_pressed = 2131231333;
    public static final int nx_btn_list_theme2 = 2131231334;
    /**
     * nx_btn_low_shape_normal and _pressed are one apart, 2131231335 and 2131231336, the
     * normal/pressed pairing that recurs across this table.
     */
    public static final int nx_btn_low_shape_normal = 2131231335;
    public static final int nx_btn_low_shape_pressed = 2131231336;
    public static final int nx_btn_more_theme2 = 2131231337;
    public static final int nx_btn_part_check_on_disabled = 2131231338;
    public static final int nx_btn_part_check_on_normal = 2131231339;
    public static final int nx_btn_radio = 2131231340;
    /**
     * Eleven radio frames, _000 to _010, take 2131231341 to 2131231351, so frame k is 2131231341 +
     * k for k from 0 to 10; the next two values, 2131231352 and 2131231353, belong to the
     * _checked_disable and _disable names, not to further frames.
     */
    public static final int nx_btn_radio_to_on_mtrl_000 = 2131231341;
    public static final int nx_btn_radio_to_on_mtrl_001 = 2131231342;
    public static final int nx_btn_radio_to_on_mtrl_002 = 2131231343;
    public static final int nx_btn_radio_to_on_mtrl_003 = 2131231344;
    public static final int nx_btn_radio_to_on_mtrl_004 = 2131231345;
    public static final int nx_btn_radio_to_on_mtrl_005 = 2131231346;
    public static final int nx_btn_radio_to_on_mtrl_006 = 2131231347;
    public static final int nx_btn_radio_to_on_mtrl_007 = 2131231348;
    public static final int nx_btn_radio_to_on_mtrl_008 = 2131231349;
    public static final int nx_btn_radio_to_on_mtrl_009 = 2131231350;
    public static final int nx_btn_radio_to_on_mtrl_010 = 2131231351;
    public static final int nx_btn_radio_to_on_mtrl_checked_disable = 2131231352;
    public static final int nx_btn_radio_to_on_mtrl_disable = 2131231353;
    /**
     * The special checkbox set interleaves extra names: _000 is 2131231354, _000_disable
     * 2131231355, _000_theme2 2131231356, then _001 2131231357. Frames 1 to 9 sit at 2131231356 +
     * k, for example _005 at 2131231361, while frame 0 does not fit that formula.
     */
    public static final int nx_btn_special_checkbox_to_on_mtrl_000 = 2131231354;
    public static final int nx_btn_special_checkbox_to_on_mtrl_000_disable = 2131231355;
    public static final int nx_btn_special_checkbox_to_on_mtrl_000_theme2 = 2131231356;
    public static final int nx_btn_special_checkbox_to_on_mtrl_001 = 2131231357;
    public static final int nx_btn_special_checkbox_to_on_mtrl_002 = 2131231358;
    public static final int nx_btn_special_checkbox_to_on_mtrl_003 = 2131231359;
    public static final int nx_btn_special_checkbox_to_on_mtrl_004 = 2131231360;
    public static final int nx_btn_special_checkbox_to_on_mtrl_005 = 2131231361;
    public static final int nx_btn_special_checkbox_to_on_mtrl_006 = 2131231362;
    public static final int nx_btn_special_checkbox_to_on_mtrl_007 = 2131231363;
    public static final int nx_btn_special_checkbox_to_on_mtrl_008 = 2131231364;
    public static final int nx_btn_special_checkbox_to_on_mtrl_009 = 2131231365;
    /**
     * Frame _009 at 2131231365 is again followed by its _disable and _theme2 forms at 2131231366
     * and 2131231367, so the set ends on a non-frame name.
     */
    public static final int nx_btn_special_checkbox_to_on_mtrl_009_disable = 2131231366;
    public static final int nx_btn_special_checkbox_to_on_mtrl_009_theme2 = 2131231367;
    /**
     * nx_btn_theme2_add_row holds the same words as nx_btn_add_row_theme2 in another order; that
     * field is 2131231272 and this one 2131231368, so the two names select different ids.
     */
    public static final int nx_btn_theme2_add_row = 2131231368;
    public static final int nx_btn_theme2_delete_ripple = 2131231369;
    public static final int nx_btn_theme2_delete_row = 2131231370;
    public static final int nx_button_state_anim_material = 2131231371;
    public static final int nx_button_state_list_anim_material = 2131231372;
    /**
     * The nx_check_box_ names, 2131231373 to 2131231378, sort before nx_checkbox_state at
     * 2131231379 because '_' comes before 'b'; disable forms come first since 'd' precedes 'i' and
     * 'o'.
     */
    public static final int nx_check_box_disable_indeterminate = 2131231373;
    public static final int nx_check_box_disable_off = 2131231374;
    public static final int nx_check_box_disable_on = 2131231375;
    public static final int nx_check_box_indeterminate = 2131231376;
    public static final int nx_check_box_off = 2131231377;
    public static final int nx_check_box_on = 2131231378;
    public static final int nx_checkbox_state = 2131231379;
    public static final int nx_close_only_image_icon = 2131231380;
    /**
     * The nx_color_ names take 175 consecutive values, 2131231381 to 2131231555, starting with
     * this field.
     */
    public static final int nx_color_alert_btn_colorful_white_middle_disable = 2131231381;
    public static final int nx_color_alert_btn_colorful_white_middle_normal = 2131231382;
    public static final int nx_color_alert_btn_colorful_white_middle_pressed = 2131231383;
    public static final int nx_color_alert_button_bottom_background = 2131231384;
    public static final int nx_color_alert_button_left = 2131231385;
    public static final int nx_color_alert_button_right = 2131231386;
    /**
     * The three numbered shadow variants follow their unnumbered base at 2131231387; their
     * two-digit endings sort as text and also rise numerically, yet the values are one apart,
     * 2131231388 to 2131231390, so 54, 66 and 78 are not offsets.
     */
    public static final int nx_color_alert_dialog_bg_with_shadow = 2131231387;
    public static final int nx_color_alert_dialog_bg_with_shadow_54 = 2131231388;
    public static final int nx_color_alert_dialog_bg_with_shadow_66 = 2131231389;
    public static final int nx_color_alert_dialog_bg_with_shadow_78 = 2131231390;
    public static final int nx_color_alert_dialog_button = 2131231391;
    public static final int nx_color_alertdialog_button_background = 2131231392;
    public static final int nx_color_alertdialog_content_background = 2131231393;
    public static final int nx_color_alertdialog_content_full_background = 2131231394;
    public static final int nx_color_alertdialog_list_area = 2131231395;
    public static final int nx_color_alertdialog_title_bar = 2131231396;
    /**
     * The seven back_arrow names run 2131231397 to 2131231403; the inverse_ forms sit between
     * _disabled and _normal because 'i' falls between 'd' and 'n'.
     */
    public static final int nx_color_back_arrow = 2131231397;
    public static final int nx_color_back_arrow_disabled = 2131231398;
    public static final int nx_color_back_arrow_inverse_normal = 2131231399;
    public static final int nx_color_back_arrow_inverse_pressed = 2131231400;
    public static final int nx_color_back_arrow_inverse_selector = 2131231401;
    public static final int nx_color_back_arrow_normal = 2131231402;
    public static final int nx_color_back_arrow_pressed = 2131231403;
    public static final int nx_color_bottom_tool_navigation_item_bg = 2131231404;
    public static final int nx_color_btn_check_mark = 2131231405;
    public static final int nx_color_btn_colorful_white_disabled = 2131231406;
    public static final int nx_color_btn_colorful_white_middle = 2131231407;
    public static final int nx_color_btn_colorful_white_normal = 2131231408;
    public static final int nx_color_btn_colorful_white_pressed = 2131231409;
    public static final int nx_color_btn_delete = 2131231410;
    public static final int nx_color_btn_delete_disabled = 2131231411;
    public static final int nx_color_btn_delete_normal = 2131231412;
    public static final int nx_color_btn_delete_pressed = 2131231413;
    public static final int nx_color_btn_detail = 2131231414;
    /**
     * eye_off, eye_off_anim, eye_on and eye_on_anim take 2131231415 to 2131231418: each _anim name
     * follows the name it extends, and off precedes on.
     */
    public static final int nx_color_btn_eye_off = 2131231415;
    public static final int nx_color_btn_eye_off_anim = 2131231416;
    public static final int nx_color_btn_eye_on = 2131231417;
    public static final int nx_color_btn_eye_on_anim = 2131231418;
    public static final int nx_color_btn_large = 2131231419;
    public static final int nx_color_btn_large_light = 2131231420;
    public static final int nx_color_btn_more = 2131231421;
    public static final int nx_color_btn_more_disabled = 2131231422;
    public static final int nx_color_btn_more_normal = 2131231423;
    public static final int nx_color_btn_more_pressed = 2131231424;
    public static final int nx_color_btn_next = 2131231425;
    public static final int nx_color_btn_next_disabled = 2131231426;
    public static final int nx_color_btn_next_focus = 2131231427;
    public static final int nx_color_btn_next_normal = 2131231428;
    public static final int nx_color_btn_next_pressed = 2131231429;
    /**
     * The radio set runs 2131231430 to 2131231435: radio_off, its _disable and _to_on_animation
     * forms, then radio_on with the matching _disable and _to_off_animation forms.
     */
    public static final int nx_color_btn_radio_off = 2131231430;
    public static final int nx_color_btn_radio_off_disable = 2131231431;
    public static final int nx_color_btn_radio_off_to_on_animation = 2131231432;
    public static final int nx_color_btn_radio_on = 2131231433;
    public static final int nx_color_btn_radio_on_disable = 2131231434;
    public static final int nx_color_btn_radio_on_to_off_animation = 2131231435;
    public static final int nx_color_btn_select = 2131231436;
    public static final int nx_color_btn_select_disable = 2131231437;
    public static final int nx_color_btn_select_normal = 2131231438;
    public static final int nx_color_btn_select_pressed = 2131231439;
    public static final int nx_color_btn_small = 2131231440;
    public static final int nx_color_btn_small_light = 2131231441;
    public static final int nx_color_btn_stress = 2131231442;
    public static final int nx_color_btn_stress_disabled = 2131231443;
    public static final int nx_color_btn_stress_normal = 2131231444;
    public static final int nx_color_btn_stress_pressed = 2131231445;
    public static final int nx_color_btn_theme_next = 2131231446;
    public static final int nx_color_btn_theme_radius_next = 2131231447;
    /**
     * The six nx_color_checkbox_ transition names cover each ordered pair drawn from part,
     * selected and unselected, 3 × 2 = 6, at 2131231448 to 2131231453, sorted by the first word
     * and then the second.
     */
    public static final int nx_color_checkbox_part_to_selected = 2131231448;
    public static final int nx_color_checkbox_part_to_unselected = 2131231449;
    public static final int nx_color_checkbox_selected_to_part = 2131231450;
    public static final int nx_color_checkbox_selected_to_unselected = 2131231451;
    public static final int nx_color_checkbox_unselected_to_part = 2131231452;
    public static final int nx_color_checkbox_unselected_to_selected = 2131231453;
    /**
     * Sixteen delete_alert_ names follow, 2131231454 to 2131231469; each _pressed form comes right
     * after its base name, for example _bottom at 2131231454 and _bottom_pressed at 2131231455.
     */
    public static final int nx_color_delete_alert_dialog_bottom = 2131231454;
    public static final int nx_color_delete_alert_dialog_bottom_pressed = 2131231455;
    public static final int nx_color_delete_alert_dialog_default = 2131231456;
    public static final int nx_color_delete_alert_dialog_list_bottom = 2131231457;
    public static final int nx_color_delete_alert_dialog_list_middle = 2131231458;
    public static final int nx_color_delete_alert_dialog_list_top = 2131231459;
    public static final int nx_color_delete_alert_dialog_list_top_low_press = 2131231460;
    public static final int nx_color_delete_alert_dialog_middle = 2131231461;
    public static final int nx_color_delete_alert_dialog_middle_pressed = 2131231462;
    public static final int nx_color_delete_alert_dialog_top = 2131231463;
    public static final int nx_color_delete_alert_dialog_top_no_divider = 2131231464;
    public static final int nx_color_delete_alert_dialog_top_no_divider_pressed = 2131231465;
    public static final int nx_color_delete_alert_dialog_top_pressed = 2131231466;
    public static final int nx_color_delete_alert_middle_shape_pressed = 2131231467;
    public static final int nx_color_delete_alert_shape_normal = 2131231468;
    public static final int nx_color_delete_alert_shape_pressed = 2131231469;
    /**
     * Four divider names run 2131231470 to 2131231473, the horizontal pair before the preference
     * pair because 'h' precedes 'p'.
     */
    public static final int nx_color_divider_horizontal_default = 2131231470;
    public static final int nx_color_divider_horizontal_without_padding = 2131231471;
    public static final int nx_color_divider_preference_default = 2131231472;
    public static final int nx_color_divider_preference_group = 2131231473;
    public static final int nx_color_edit_text_delete_icon_normal = 2131231474;
    public static final int nx_color_edit_text_delete_icon_pressed = 2131231475;
    public static final int nx_color_edittext_default_background = 2131231476;
    public static final int nx_color_edittext_default_background_focus = 2131231477;
    public static final int nx_color_edittext_default_background_normal = 2131231478;
    public static final int nx_color_edittext_password_icon = 2131231479;
    public static final int nx_color_edittext_warning_background = 2131231480;
    public static final int nx_color_edittext_warning_background_normal = 2131231481;
    public static final int nx_color_full_page_statement_privacy_icon = 2131231482;
    public static final int nx_color_internet_label_white_button = 2131231483;
    public static final int nx_color_internet_label_white_button_normal = 2131231484;
    public static final int nx_color_internet_label_white_button_pressed = 2131231485;
    public static final int nx_color_list_preference_bg = 2131231486;
    public static final int nx_color_list_statusbar_bg = 2131231487;
    /**
     * Four positions, full, head, middle and tail, each with normal and pressed, give 4 × 2 = 8
     * values, 2131231488 to 2131231495, position first and state second.
     */
    public static final int nx_color_listitem_backgroud_full_normal = 2131231488;
    public static final int nx_color_listitem_backgroud_full_pressed = 2131231489;
    public static final int nx_color_listitem_backgroud_head_normal = 2131231490;
    public static final int nx_color_listitem_backgroud_head_pressed = 2131231491;
    public static final int nx_color_listitem_backgroud_middle_normal = 2131231492;
    public static final int nx_color_listitem_backgroud_middle_pressed = 2131231493;
    public static final int nx_color_listitem_backgroud_tail_normal = 2131231494;
    public static final int nx_color_listitem_backgroud_tail_pressed = 2131231495;
    /**
     * The two lock_pattern names sit one apart, inner at 2131231496 and outer at 2131231497, 'i'
     * before 'o'.
     */
    public static final int nx_color_lock_pattern_inner_circle = 2131231496;
    public static final int nx_color_lock_pattern_outer_circle = 2131231497;
    public static final int nx_color_menu_ic_cancel = 2131231498;
    public static final int nx_color_menu_ic_expand_normal = 2131231499;
    public static final int nx_color_menu_ic_more = 2131231500;
    public static final int nx_color_menu_ic_save = 2131231501;
    public static final int nx_color_menu_icon_cancel = 2131231502;
    public static final int nx_color_menu_icon_cancel_disable = 2131231503;
    public static final int nx_color_menu_icon_cancel_normal = 2131231504;
    public static final int nx_color_menu_icon_save = 2131231505;
    public static final int nx_color_menu_icon_save_disable = 2131231506;
    public static final int nx_color_menu_icon_save_normal = 2131231507;
    /**
     * navigation_popup_bg at 2131231508 is followed by three number_keyboard_ names, 2131231509 to
     * 2131231511, in the order blur_circle, delete, normal_circle.
     */
    public static final int nx_color_navigation_popup_bg = 2131231508;
    public static final int nx_color_number_keyboard_blur_circle = 2131231509;
    public static final int nx_color_number_keyboard_delete = 2131231510;
    public static final int nx_color_number_keyboard_normal_circle = 2131231511;
    public static final int nx_color_panel_bg_with_shadow = 2131231512;
    public static final int nx_color_panel_nine_patch_bg_with_shadow = 2131231513;
    /**
     * Three positions, bottom, center and top, each with normal, pressed and selector, give 3 × 3
     * = 9 values, 2131231514 to 2131231522; the top selector closes the set.
     */
    public static final int nx_color_popup_list_bottom_normal = 2131231514;
    public static final int nx_color_popup_list_bottom_pressed = 2131231515;
    public static final int nx_color_popup_list_bottom_selector = 2131231516;
    public static final int nx_color_popup_list_center_normal = 2131231517;
    public static final int nx_color_popup_list_center_pressed = 2131231518;
    public static final int nx_color_popup_list_center_selector = 2131231519;
    public static final int nx_color_popup_list_top_normal = 2131231520;
    public static final int nx_color_popup_list_top_pressed = 2131231521;
    public static final int nx_color_popup_list_top_selector = 2131231522;
    public static final int nx_color_preference_bg = 2131231523;
    public static final int nx_color_preference_bg_selector = 2131231524;
    /**
     * Two star sizes times half, off and on give six values, 2131231525 to 2131231530, big before
     * small; the two ratingbar_drawable_ names follow at 2131231531 and 2131231532.
     */
    public static final int nx_color_rate_star_big_half = 2131231525;
    public static final int nx_color_rate_star_big_off = 2131231526;
    public static final int nx_color_rate_star_big_on = 2131231527;
    public static final int nx_color_rate_star_small_half = 2131231528;
    public static final int nx_color_rate_star_small_off = 2131231529;
    public static final int nx_color_rate_star_small_on = 2131231530;
    public static final int nx_color_ratingbar_drawable_big = 2131231531;
    public static final int nx_color_ratingbar_drawable_small = 2131231532;
    public static final int nx_color_rotate_expander = 2131231533;
    public static final int nx_color_scrollbar_handle_vertical = 2131231534;
    public static final int nx_color_scrollbar_thumb = 2131231535;
    public static final int nx_color_scrolling_tabview_bg = 2131231536;
    public static final int nx_color_search_view_cursor = 2131231537;
    public static final int nx_color_search_view_icon = 2131231538;
    public static final int nx_color_searchview_ex_background = 2131231539;
    /**
     * Four simple_lock_ names, 2131231540 to 2131231543, order as filled, outlined,
     * transparent_filled, transparent_outlined, since 'f' and 'o' precede 't'.
     */
    public static final int nx_color_simple_lock_filled_rectangle_icon = 2131231540;
    public static final int nx_color_simple_lock_outlined_rectangle_icon = 2131231541;
    public static final int nx_color_simple_lock_transparent_filled_rectangle_icon = 2131231542;
    public static final int nx_color_simple_lock_transparent_outlined_rectangle_icon = 2131231543;
    public static final int nx_color_slide_copy_background = 2131231544;
    public static final int nx_color_slide_delete_background = 2131231545;
    public static final int nx_color_slide_rename_background = 2131231546;
    public static final int nx_color_slide_view_delete = 2131231547;
    public static final int nx_color_spinner_rotate_icon = 2131231548;
    public static final int nx_color_support_menu_item_cover = 2131231549;
    public static final int nx_color_tablayout_bg = 2131231550;
    public static final int nx_color_text_cursor_default = 2131231551;
    public static final int nx_color_tool_navigation_view_bg = 2131231552;
    public static final int nx_color_toolbar_menu_bg = 2131231553;
    public static final int nx_color_vertical_alert_dialog_bottom = 2131231554;
    public static final int nx_color_vertical_alert_dialog_middle = 2131231555;
    /**
     * The nx_color_ block ends just before this field; nx_control_background_30dp and _40dp take
     * 2131231556 and 2131231557, and the digits order as text.
     */
    public static final int nx_control_background_30dp_material = 2131231556;
    public static final int nx_control_background_40dp_material = 2131231557;
    /**
     * nx_cursor_default at 2131231558 is followed by its _4_4 extension at 2131231559, again a
     * longer name placed directly after its prefix.
     */
    public static final int nx_cursor_default = 2131231558;
    public static final int nx_cursor_default_4_4 = 2131231559;
    public static final int nx_design_bottom_navigation_item_background = 2131231560;
    public static final int nx_detail_floating_background = 2131231561;
    /**
     * Left and right, each with normal and pressed, give four values, 2131231562 to 2131231565,
     * left first.
     */
    public static final int nx_dialog_btn_left_shape_normal = 2131231562;
    public static final int nx_dialog_btn_left_shape_pressed = 2131231563;
    public static final int nx_dialog_btn_right_shape_normal = 2131231564;
    public static final int nx_dialog_btn_right_shape_pressed = 2131231565;
    public static final int nx_dialog_close = 2131231566;
    public static final int nx_dialog_img_cancel = 2131231567;
    public static final int nx_dialog_img_close = 2131231568;
    public static final int nx_dialog_img_confirm = 2131231569;
    public static final int nx_dialog_item_selected = 2131231570;
    public static final int nx_discrete_seekbar_tick_mark_material_theme2 = 2131231571;
    public static final int nx_divider_horizontal_default = 2131231572;
    public static final int nx_edit_text_display = 2131231573;
    public static final int nx_edit_text_hide = 2131231574;
    public static final int nx_expand_rotate_icon_theme2 = 2131231575;
    public static final int nx_expander_group = 2131231576;
    public static final int nx_font_size_cut = 2131231577;
    public static final int nx_font_size_progress = 2131231578;
    public static final int nx_grid_selector_background = 2131231579;
    public static final int nx_grid_selector_background_focus = 2131231580;
    public static final int nx_grid_selector_background_pressed = 2131231581;
    public static final int nx_group_list_selector_item = 2131231582;
    public static final int nx_group_list_selector_item_select = 2131231583;
    public static final int nx_ic_add_theme2 = 2131231584;
    public static final int nx_ic_color_btn_next_focus_title_normal = 2131231585;
    public static final int nx_ic_contact_picture = 2131231586;
    public static final int nx_ic_info = 2131231587;
    public static final int nx_ic_more_vert = 2131231588;
    public static final int nx_ic_search = 2131231589;
    public static final int nx_ic_titlebar_back = 2131231590;
    public static final int nx_icon_fast_scroll = 2131231591;
    /**
     * The three install_load_progress_circle_ names run 2131231592 to 2131231594 in the order
     * load, pause, reload.
     */
    public static final int nx_install_load_progress_circle_load = 2131231592;
    public static final int nx_install_load_progress_circle_pause = 2131231593;
    public static final int nx_install_load_progress_circle_reload = 2131231594;
    public static final int nx_item_bg = 2131231595;
    public static final int nx_like_icon = 2131231596;
    public static final int nx_like_icon_normal = 2131231597;
    public static final int nx_like_icon_pressed = 2131231598;
    public static final int nx_list_popupwindow_selector_background = 2131231599;
    public static final int nx_list_selector_background = 2131231600;
    public static final int nx_list_selector_background_disabled = 2131231601;
    public static final int nx_list_selector_background_transition = 2131231602;
    /**
     * These four nx_listitem_backgroud_ names, 2131231603 to 2131231606, have no state suffix and
     * are separate fields from the eight nx_color_listitem_backgroud_ names at 2131231488 to
     * 2131231495.
     */
    public static final int nx_listitem_backgroud_full = 2131231603;
    public static final int nx_listitem_backgroud_head = 2131231604;
    public static final int nx_listitem_backgroud_middle = 2131231605;
    public static final int nx_listitem_backgroud_tail = 2131231606;
    public static final int nx_menu_background = 2131231607;
    public static final int nx_menu_dropdown_panel = 2131231608;
    public static final int nx_navigation_default_ripple = 2131231609;
    public static final int nx_navigation_linear_divider = 2131231610;
    public static final int nx_near_alert_button_progress_background = 2131231611;
    /**
     * The four nx_op_ names, 2131231612 to 2131231615, sort ahead of nx_page_ because 'o' precedes
     * 'p'.
     */
    public static final int nx_op_btn_checkbox_material_anim = 2131231612;
    public static final int nx_op_btn_checkbox_special_material_anim = 2131231613;
    public static final int nx_op_btn_default_mtrl_shape = 2131231614;
    public static final int nx_op_btn_radio_material_anim = 2131231615;
    public static final int nx_page_indicator_dot = 2131231616;
    public static final int nx_page_indicator_dot_stroke = 2131231617;
    public static final int nx_panel_drag_view = 2131231618;
    public static final int nx_panel_new_drag_view = 2131231619;
    public static final int nx_picker_full_bg = 2131231620;
    public static final int nx_popup_bg = 2131231621;
    public static final int nx_popup_list_selector = 2131231622;
    public static final int nx_popup_list_window_bg = 2131231623;
    public static final int nx_popup_list_window_bg_theme2 = 2131231624;
    public static final int nx_popup_list_window_bg_theme3 = 2131231625;
    public static final int nx_presee_state = 2131231626;
    /**
     * nx_progress_horizontal and nx_progress_indeterminate_horizontal at 2131231627 and 2131231628
     * come before the nx_progressbar_ names because '_' sorts before 'b'.
     */
    public static final int nx_progress_horizontal = 2131231627;
    public static final int nx_progress_indeterminate_horizontal = 2131231628;
    public static final int nx_progressbar_bg_full = 2131231629;
    /**
     * The three numbered indeterminate names sit at 2131231630, 2131231631 and 2131231632, so
     * suffix k maps to 2131231629 + k; the formula holds only for these three.
     */
    public static final int nx_progressbar_indeterminate1 = 2131231630;
    public static final int nx_progressbar_indeterminate2 = 2131231631;
    public static final int nx_progressbar_indeterminate3 = 2131231632;
    public static final int nx_progressbar_progress_full = 2131231633;
    /**
     * The four radio_button_ names run 2131231634 to 2131231637: disable_off, disable_on, off, on.
     */
    public static final int nx_radio_button_disable_off = 2131231634;
    public static final int nx_radio_button_disable_on = 2131231635;
    public static final int nx_radio_button_off = 2131231636;
    public static final int nx_radio_button_on = 2131231637;
    public static final int nx_round_cancel = 2131231638;
    public static final int nx_round_image_view_shadow = 2131231639;
    public static final int nx_scrollbar_handle_horizontal = 2131231640;
    public static final int nx_scrollbar_handle_vertical = 2131231641;
    public static final int nx_search_clear_selector = 2131231642;
    public static final int nx_search_linear_divider = 2131231643;
    public static final int nx_search_view_back_theme1 = 2131231644;
    public static final int nx_search_view_back_theme2 = 2131231645;
    public static final int nx_search_view_bg = 2131231646;
    public static final int nx_search_view_close_theme2 = 2131231647;
    public static final int nx_search_view_icon_theme2 = 2131231648;
    public static final int nx_searchview_edit_background = 2131231649;
    public static final int nx_searchview_textfield_default = 2131231650;
    public static final int nx_searchview_textfield_disable = 2131231651;
    public static final int nx_searchview_voice = 2131231652;
    public static final int nx_searchview_voice_normal = 2131231653;
    public static final int nx_searchview_voice_pressed = 2131231654;
    /**
     * nx_seek_thumb at 2131231655 and its _disable and _normal forms come before the nx_seekbar_
     * names at 2131231658 onward, since seek_ sorts before seekbar ('_' before 'b').
     */
    public static final int nx_seek_thumb = 2131231655;
    public static final int nx_seek_thumb_disable = 2131231656;
    public static final int nx_seek_thumb_normal = 2131231657;
    /**
     * Five theme2 thumb names, 2131231658 to 2131231662, are ordered by the word after thumb_:
     * meterial, pressed, then unpressed, each animation name just before its non-animation
     * partner.
     */
    public static final int nx_seekbar_thumb_meterial_anim_theme2 = 2131231658;
    public static final int nx_seekbar_thumb_pressed_to_unpressed_animation_theme2 = 2131231659;
    public static final int nx_seekbar_thumb_pressed_to_unpressed_theme2 = 2131231660;
    public static final int nx_seekbar_thumb_unpressed_to_pressed_animation_theme2 = 2131231661;
    public static final int nx_seekbar_thumb_unpressed_to_pressed_theme2 = 2131231662;
    public static final int nx_seekbar_tick_mark = 2131231663;
    public static final int nx_seekbar_track_material_theme2 = 2131231664;
    public static final int nx_shape_btn_check = 2131231665;
    public static final int nx_shape_btn_check_off_disabled = 2131231666;
    public static final int nx_shape_btn_check_off_normal = 2131231667;
    public static final int nx_shape_checkbox_selected_to_unselected = 2131231668;
    public static final int nx_shape_checkbox_unselected_to_selected = 2131231669;
    public static final int nx_shape_snackbar_background = 2131231670;
    public static final int nx_slide_view_delete = 2131231671;
    public static final int nx_spinner_dropdown_background = 2131231672;
    public static final int nx_spinner_dropdown_background_down = 2131231673;
    public static final int nx_spinner_dropdown_background_up = 2131231674;
    public static final int nx_stepless_progress_cut = 2131231675;
    public static final int nx_stepless_progress_default = 2131231676;
    public static final int nx_stepless_progress_thumb = 2131231677;
    public static final int nx_stepless_progress_thumb_disabled = 2131231678;
    public static final int nx_stepless_progress_thumb_normal = 2131231679;
    /**
     * The 22 nx_support_abc_ names, 2131231680 to 2131231701, are separate fields from the abc_
     * names at the top: this one is 2131231680 while abc_btn_switch_to_on_mtrl_00001 is
     * 2131230909, 771 lower.
     */
    public static final int nx_support_abc_btn_switch_to_on_mtrl_00001 = 2131231680;
    public static final int nx_support_abc_btn_switch_to_on_mtrl_00012 = 2131231681;
    public static final int nx_support_abc_cab_background_internal_bg = 2131231682;
    public static final int nx_support_abc_cab_background_top_material = 2131231683;
    public static final int nx_support_abc_cab_background_top_mtrl_alpha = 2131231684;
    public static final int nx_support_abc_edit_text_material = 2131231685;
    public static final int nx_support_abc_ic_ab_back_mtrl_am_alpha = 2131231686;
    public static final int nx_support_abc_ic_commit_search_api_mtrl_alpha = 2131231687;
    public static final int nx_support_abc_ic_go_search_api_mtrl_alpha = 2131231688;
    public static final int nx_support_abc_ic_search_api_mtrl_alpha = 2131231689;
    public static final int nx_support_abc_item_background_holo_light = 2131231690;
    public static final int nx_support_abc_list_divider_mtrl_alpha = 2131231691;
    public static final int nx_support_abc_list_focused_holo = 2131231692;
    public static final int nx_support_abc_list_longpressed_holo = 2131231693;
    public static final int nx_support_abc_list_pressed_holo_light = 2131231694;
    public static final int nx_support_abc_list_selector_background_transition_holo_light = 2131231695;
    public static final int nx_support_abc_list_selector_disabled_holo_light = 2131231696;
    public static final int nx_support_abc_list_selector_holo_light = 2131231697;
    public static final int nx_support_abc_menu_hardkey_panel_mtrl_mult = 2131231698;
    public static final int nx_support_abc_switch_thumb_material = 2131231699;
    public static final int nx_support_abc_textfield_activated_mtrl_alpha = 2131231700;
    public static final int nx_support_abc_textfield_default_mtrl_alpha = 2131231701;
    /**
     * Six switch names follow, 2131231702 to 2131231707, with nx_switch_loading first because 'l'
     * precedes 't' in themed.
     */
    public static final int nx_switch_loading = 2131231702;
    public static final int nx_switch_themed_checked_drawable = 2131231703;
    public static final int nx_switch_themed_loading_checked_background = 2131231704;
    public static final int nx_switch_themed_loading_drawable = 2131231705;
    public static final int nx_switch_themed_loading_unchecked_background = 2131231706;
    public static final int nx_switch_themed_unchecked_drawable = 2131231707;
    public static final int nx_tab_selected = 2131231708;
    public static final int nx_text_ripple_bg = 2131231709;
    /**
     * Left, middle and right, each with default and tint, give six values, 2131231710 to
     * 2131231715, position first.
     */
    public static final int nx_text_select_left_default = 2131231710;
    public static final int nx_text_select_left_tint = 2131231711;
    public static final int nx_text_select_middle_default = 2131231712;
    public static final int nx_text_select_middle_tint = 2131231713;
    public static final int nx_text_select_right_default = 2131231714;
    public static final int nx_text_select_right_tint = 2131231715;
    /**
     * Eleven nx_theme2_ names run 2131231716 to 2131231726, check, next, part_check and loading
     * groups in letter order.
     */
    public static final int nx_theme2_btn_check_off_disabled = 2131231716;
    public static final int nx_theme2_btn_check_off_normal = 2131231717;
    public static final int nx_theme2_btn_check_on_disabled = 2131231718;
    public static final int nx_theme2_btn_check_on_normal = 2131231719;
    public static final int nx_theme2_btn_next = 2131231720;
    public static final int nx_theme2_btn_next_disabled = 2131231721;
    public static final int nx_theme2_btn_next_normal = 2131231722;
    public static final int nx_theme2_btn_next_pressed = 2131231723;
    public static final int nx_theme2_btn_part_check_on_disabled = 2131231724;
    public static final int nx_theme2_btn_part_check_on_normal = 2131231725;
    public static final int nx_theme2_loading_dialog_button_bg = 2131231726;
    /**
     * The tool_tips_ names span 2131231727 to 2131231737; arrow_down at 2131231727 precedes
     * arrow_down_theme1 at 2131231728, while up and up_theme1 sit after left and right.
     */
    public static final int nx_tool_tips_arrow_down = 2131231727;
    public static final int nx_tool_tips_arrow_down_theme1 = 2131231728;
    public static final int nx_tool_tips_arrow_left_theme1 = 2131231729;
    public static final int nx_tool_tips_arrow_right_theme1 = 2131231730;
    public static final int nx_tool_tips_arrow_up = 2131231731;
    public static final int nx_tool_tips_arrow_up_theme1 = 2131231732;
    public static final int nx_tool_tips_background = 2131231733;
    public static final int nx_tool_tips_background_theme1 = 2131231734;
    public static final int nx_tool_tips_dismiss_background = 2131231735;
    public static final int nx_tool_tips_dismiss_src = 2131231736;
    public static final int nx_tool_tips_icon = 2131231737;
    public static final int nx_top_tip_bg = 2131231738;
    public static final int nx_top_tip_icon = 2131231739;
    /**
     * Four nx_touchsearch_ names, 2131231740 to 2131231743, precede nx_upload_or_dowload_default
     * at 2131231744.
     */
    public static final int nx_touchsearch_collect_normal = 2131231740;
    public static final int nx_touchsearch_point = 2131231741;
    public static final int nx_touchsearch_popup_bottom_bg = 2131231742;
    public static final int nx_touchsearch_popup_top_bg_single = 2131231743;
    public static final int nx_upload_or_dowload_default = 2131231744;
    /**
     * Spelled without an underscore after nx, so it sorts after the nx_ block ('t' after '_') and
     * is a different field from nx_text_select_middle_default at 2131231712; its value,
     * 2131231745, ends the 501-value run.
     */
    public static final int nxtext_select_middle_default = 2131231745;
    /**
     * 2131231746 through 2131231752 are skipped; the two preference_list_ fields take 2131231753
     * and 2131231754.
     */
    public static final int preference_list_divider_material = 2131231753;
    public static final int preference_list_loading = 2131231754;
    /**
     * Jumps 32 past preference_list_loading to 2131231786.
     */
    public static final int test_custom_background = 2131231786;
    /**
     * Three above test_custom_background. This field and tooltip_frame_light close the table;
     * 2131231790 is the largest value and sits 2147483647 − 2131231790 = 16251857 below
     * Integer.MAX_VALUE, and the smallest is 2131230896, so every value is a positive int.
     */
    public static final int tooltip_frame_dark = 2131231789;
    public static final int tooltip_frame_light = 2131231790;

    /**
     * Private and empty, so no code outside the class can create an instance; all fields are
     * static and are read through the class name.
     */
    private R$drawable() {
    }
}
