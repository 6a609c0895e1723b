/*
 * Holds integer string resource identifiers as static fields, grouped only by name. No field is
 * read or written within the class itself. The values rise strictly with each declaration, which
 * follows the alphabetical order of the names, so every id here is distinct. The fields are not
 * final, so they are not compile-time constants and cannot serve as switch case labels.
 */
package unnamed;

/* String resource ids. */
public abstract class StringResources2 {
/**
 * Ids are not contiguous: add_vial is 2131951646 and the next field, back_online, is 2131951829, a
 * gap of 183, so no id can be derived from another by adding an offset.
 */
public static int add_vial = 2131951646;
public static int back_online = 2131951829;
public static int base_activity_last_event = 2131951831;
public static int car_dialog_diffuser_connection_lost_reconnect_description = 2131951855;
public static int car_dialog_diffuser_connection_lost_restart_description = 2131951856;
public static int car_diffuser_error_description = 2131951884;
public static int car_diffuser_error_title = 2131951885;
public static int car_diffuser_out_of_range_error_description = 2131951897;
public static int car_diffuser_out_of_range_error_title = 2131951898;
/**
 * The two scent remaining fields are adjacent ids, 2131951902 and 2131951903, one bare and one
 * with a percentage suffix; they are separate resources, and picking one is up to the caller.
 */
public static int car_diffuser_scent_remaining = 2131951902;
public static int car_diffuser_scent_remaining_percentage = 2131951903;
public static int cd_add_vial = 2131951978;
public static int cd_bluetooth_logo_image = 2131951981;
public static int cd_electrical_outlet = 2131952039;
public static int cd_exclamation_mark_icon_error = 2131952044;
/**
 * The cd_global_ fields form one unbroken run, from 2131952054 for cd_global_bg_image through
 * 2131952082 for cd_global_try_again_button, 29 consecutive values in name order.
 */
public static int cd_global_bg_image = 2131952054;
public static int cd_global_btn_back = 2131952055;
public static int cd_global_btn_cancel = 2131952056;
public static int cd_global_btn_close = 2131952057;
public static int cd_global_btn_continue = 2131952058;
public static int cd_global_btn_expand_more = 2131952059;
public static int cd_global_btn_feedback = 2131952060;
public static int cd_global_btn_got_it = 2131952061;
public static int cd_global_btn_okay = 2131952062;
public static int cd_global_btn_save = 2131952063;
public static int cd_global_btn_scan_again = 2131952064;
public static int cd_global_btn_update = 2131952065;
public static int cd_global_button_suffix = 2131952066;
public static int cd_global_car_diffuser_image = 2131952067;
public static int cd_global_contact_support_button = 2131952068;
public static int cd_global_device_setup_dialog_dual_diffuser_image = 2131952069;
public static int cd_global_done_btn = 2131952070;
public static int cd_global_error_image = 2131952071;
public static int cd_global_i_need_help_btn = 2131952072;
public static int cd_global_icon_suffix = 2131952073;
public static int cd_global_learn_more_button = 2131952074;
public static int cd_global_may_be_later = 2131952075;
public static int cd_global_need_help_button = 2131952076;
public static int cd_global_plus_diffuser_image = 2131952077;
public static int cd_global_read_full_support_article = 2131952078;
public static int cd_global_setup_help_again_button = 2131952079;
public static int cd_global_sounds_good_btn = 2131952080;
public static int cd_global_top_navigation_bar_right_button = 2131952081;
public static int cd_global_try_again_button = 2131952082;
public static int cd_input_field = 2131952099;
public static int cd_light_intensity_less = 2131952108;
public static int cd_light_intensity_more = 2131952109;
public static int cd_light_intensity_slider = 2131952110;
public static int cd_more_info_btn = 2131952116;
public static int cd_more_question_mark_btn = 2131952117;
public static int cd_nearby_devices_settings_image = 2131952118;
public static int cd_pura_logo_image = 2131952121;
public static int cd_swap_image = 2131952154;
public static int cd_text_field_hide_password_icon = 2131952155;
public static int cd_text_field_show_password_icon = 2131952156;
public static int cd_tutorial_image = 2131952159;
public static int connection_timed_out_info_bar_action = 2131952237;
public static int connection_timed_out_info_bar_description = 2131952238;
public static int device_setup_diffuser_do_not_see_my_diffuser_btn_text = 2131952289;
public static int dialog_api_request_error_occurred_title = 2131952351;
/**
 * The full, low and medium intensity keys each have an _experiment twin at the next id, such as
 * 2131952453 and 2131952454 for full, but replenish has only an experiment form, so a lookup by
 * offset from a base id fails for it.
 */
public static int dialog_fragrance_runtime_dialog_fragrance_intensity_key_full = 2131952453;
public static int dialog_fragrance_runtime_dialog_fragrance_intensity_key_full_experiment = 2131952454;
public static int dialog_fragrance_runtime_dialog_fragrance_intensity_key_low = 2131952455;
public static int dialog_fragrance_runtime_dialog_fragrance_intensity_key_low_experiment = 2131952456;
public static int dialog_fragrance_runtime_dialog_fragrance_intensity_key_medium = 2131952457;
public static int dialog_fragrance_runtime_dialog_fragrance_intensity_key_medium_experiment = 2131952458;
public static int dialog_fragrance_runtime_dialog_fragrance_intensity_key_replenish_experiment = 2131952459;
public static int dialog_fragrance_runtime_fragrance_days_since_refill = 2131952460;
public static int dialog_fragrance_runtime_fragrance_intensity = 2131952461;
public static int dialog_fragrance_runtime_fragrance_remaining = 2131952462;
public static int dialog_fragrance_runtime_fragrance_runtime = 2131952463;
/**
 * The header and key dialog header also come as base and experiment pairs, 2131952464 with
 * 2131952465 and 2131952466 with 2131952467.
 */
public static int dialog_fragrance_runtime_header = 2131952464;
public static int dialog_fragrance_runtime_header_experiment = 2131952465;
public static int dialog_fragrance_runtime_key_dialog_header = 2131952466;
public static int dialog_fragrance_runtime_key_dialog_header_experiment = 2131952467;
public static int dialog_fragrance_runtime_level_hours = 2131952468;
public static int dialog_fragrance_runtime_no_longer_smell_this_fragrance = 2131952469;
public static int dialog_fragrance_runtime_note_info_experiment = 2131952470;
/**
 * The note_info fields one, one_car and two, plus the experiment form above, are four separate
 * ids, and nothing here ties the car variant to the others beyond its name.
 */
public static int dialog_fragrance_runtime_note_info_one = 2131952471;
public static int dialog_fragrance_runtime_note_info_one_car = 2131952472;
public static int dialog_fragrance_runtime_note_info_two = 2131952473;
public static int dialog_fragrance_runtime_swap_fragrance = 2131952474;
public static int dialog_generic_error_with_code = 2131952477;
public static int dialog_wearing_time_feedback_message = 2131952539;
public static int dialog_wearing_time_feedback_title = 2131952540;
public static int diffuser_offline_info_bar_description = 2131952567;
public static int diffuser_status_fragrance_error = 2131952607;
public static int diffuser_status_fragrance_error_refresh = 2131952608;
/**
 * The three firmware update fields are consecutive ids, 2131952797 to 2131952799, ordered by name.
 */
public static int firmware_update_available = 2131952797;
public static int firmware_update_finishing = 2131952798;
public static int firmware_update_in_progress = 2131952799;
public static int fragment_device_control_fragrance_runtime = 2131952834;
public static int fragrance_low_info_bar_description = 2131953021;
public static int fragrance_out_info_bar_description = 2131953022;
public static int fragrance_usage_date_ago = 2131953024;
public static int fragrance_usage_inserted_date_and_time = 2131953025;
public static int fragrance_usage_scent_remaining_message = 2131953026;
public static int fragrance_usage_try_different_scent = 2131953027;
/**
 * The bare words full, low, medium and high are declared apart from the dialog intensity keys, and
 * their ids follow name order, not intensity order: high is 2131953166, below low at 2131953217.
 */
public static int full = 2131953028;
public static int generic_error_message = 2131953030;
public static int high = 2131953166;
/**
 * Hour and minute counts each use three plain ids rather than one plurals resource, and by name
 * order they run many, one, zero. For minutes, zero is 2131953319, one is 2131953318 and many is
 * 2131953317, opposite to count order, so a caller must choose the field by count instead of
 * computing it.
 */
public static int hours_plurals_many_hours = 2131953172;
public static int hours_plurals_one_hour = 2131953173;
public static int hours_plurals_zero_hours = 2131953174;
public static int intensity = 2131953181;
public static int learn_why = 2131953194;
public static int low = 2131953217;
public static int medium = 2131953316;
public static int minutes_plurals_many_minutes = 2131953317;
public static int minutes_plurals_one_minute = 2131953318;
public static int minutes_plurals_zero_minutes = 2131953319;
public static int no_diffusers_found = 2131953388;
public static int no_internet_connection = 2131953390;
public static int no_internet_connection_content_description = 2131953391;
/**
 * placeholder_empty and placeholder_offline are consecutive ids, 2131953433 and 2131953434.
 */
public static int placeholder_empty = 2131953433;
public static int placeholder_offline = 2131953434;
public static int reconnecting_info_bar_description = 2131953461;
public static int reconnecting_to_diffuser_info_bar_description = 2131953462;
public static int replace = 2131953463;
public static int replenish = 2131953464;
/**
 * The scent_notes fields run unbroken from 2131953515 to 2131953522, eight values, so by id the
 * note titles go bottom at 2131953515, middle at 2131953517 and top at 2131953520.
 */
public static int scent_notes_bottom_notes = 2131953515;
public static int scent_notes_learn_about_scents_web_view_title = 2131953516;
public static int scent_notes_middle_notes = 2131953517;
public static int scent_notes_sheet_learn_more_button = 2131953518;
public static int scent_notes_sheet_small_title = 2131953519;
public static int scent_notes_top_notes = 2131953520;
public static int scent_notes_unknown_fragrance = 2131953521;
public static int scent_notes_unknown_fragrance_scan_vial = 2131953522;
/**
 * The ascending order holds to the last field, usage at 2131953713, the largest id here; a new
 * field needs a value not already used here to keep every id distinct.
 */
public static int see_usage = 2131953580;
public static int swap = 2131953654;
public static int today = 2131953682;
public static int troubleshoot = 2131953685;
public static int unknown_fragrance = 2131953697;
public static int unknown_fragrance_info_bar_action = 2131953702;
/**
 * update_now, updating_your_diffuser and usage are three consecutive ids, 2131953711 to
 * 2131953713.
 */
public static int update_now = 2131953711;
public static int updating_your_diffuser = 2131953712;
public static int usage = 2131953713;
}
