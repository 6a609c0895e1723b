/*
 * Mirrors entries of R.string as static int fields of the same names, so code reads each value as
 * StringResources.<name>. The class is abstract with only static members, so it cannot be
 * instantiated directly and is used through its fields. Every field is copied once, when the class
 * is initialized, in declaration order. Since no field is final, none is a compile-time constant:
 * every read happens at run time, and none can serve as a case label in a switch.
 */
package unnamed;

public abstract class StringResources {

    /**
     * Fields run in plain alphabetical order by name, not grouped by screen; each one needs a
     * same-named field in R.string, or this class fails to compile.
     */
    public static int analytics_screen_filter_events = R.string.analytics_screen_filter_events;
    public static int analytics_screen_filter_label = R.string.analytics_screen_filter_label;
    /**
     * The sheet body comes as two separate ids, part_1 and part_2, each resolved on its own.
     */
    public static int away_mode_active_sheet_body_part_1 = R.string.away_mode_active_sheet_body_part_1;
    public static int away_mode_active_sheet_body_part_2 = R.string.away_mode_active_sheet_body_part_2;
    public static int away_mode_active_sheet_title = R.string.away_mode_active_sheet_title;
    public static int away_mode_active_sheet_turn_off_away_mode_button = R.string.away_mode_active_sheet_turn_off_away_mode_button;
    /**
     * None of these fields is final, so an assignment anywhere would change the value that every
     * later reader sees.
     */
    public static int brand_name = R.string.brand_name;
    /**
     * The cd_ fields sort ahead of the com_ and default_ entries because "cd" compares below "co"
     * at the second letter.
     */
    public static int cd_delete_button_swipe_to_delete = R.string.cd_delete_button_swipe_to_delete;
    public static int cd_developers_screen_analytics_item_icon = R.string.cd_developers_screen_analytics_item_icon;
    public static int cd_diffuser_item_action_bluetooth_connected = R.string.cd_diffuser_item_action_bluetooth_connected;
    public static int cd_diffuser_item_action_bluetooth_disconnected = R.string.cd_diffuser_item_action_bluetooth_disconnected;
    public static int cd_diffuser_item_action_diffuser_control = R.string.cd_diffuser_item_action_diffuser_control;
    public static int cd_diffuser_item_action_diffuser_settings = R.string.cd_diffuser_item_action_diffuser_settings;
    public static int cd_diffuser_item_action_light_control = R.string.cd_diffuser_item_action_light_control;
    public static int cd_diffuser_list_no_internet_connection_icon = R.string.cd_diffuser_list_no_internet_connection_icon;
    public static int cd_empty_diffuser_list_image = R.string.cd_empty_diffuser_list_image;
    public static int cd_empty_shopping_cart_image = R.string.cd_empty_shopping_cart_image;
    /**
     * Ordering is by text, so battery levels run 0, 100, 25, 50, 75 rather than numerically;
     * mapping a level to an id has to go by field name, not by position here.
     */
    public static int cd_ic_battery_0 = R.string.cd_ic_battery_0;
    public static int cd_ic_battery_100 = R.string.cd_ic_battery_100;
    public static int cd_ic_battery_25 = R.string.cd_ic_battery_25;
    public static int cd_ic_battery_50 = R.string.cd_ic_battery_50;
    public static int cd_ic_battery_75 = R.string.cd_ic_battery_75;
    /**
     * The ten cd_ic_status_ fields, always_on through timer, share no index, so each is chosen by
     * naming it.
     */
    public static int cd_ic_status_always_on = R.string.cd_ic_status_always_on;
    public static int cd_ic_status_away_mode = R.string.cd_ic_status_away_mode;
    public static int cd_ic_status_diffuser_disconnected = R.string.cd_ic_status_diffuser_disconnected;
    public static int cd_ic_status_firmware_update = R.string.cd_ic_status_firmware_update;
    public static int cd_ic_status_fragrance_error = R.string.cd_ic_status_fragrance_error;
    public static int cd_ic_status_fragrance_low = R.string.cd_ic_status_fragrance_low;
    public static int cd_ic_status_fragrance_out = R.string.cd_ic_status_fragrance_out;
    public static int cd_ic_status_schedule = R.string.cd_ic_status_schedule;
    public static int cd_ic_status_setup_incomplete = R.string.cd_ic_status_setup_incomplete;
    public static int cd_ic_status_timer = R.string.cd_ic_status_timer;
    /**
     * Five item image fields follow, one per suffix; wall_v3 and wall_v4 are distinct ids.
     */
    public static int cd_item_car_pro_diffuser_image = R.string.cd_item_car_pro_diffuser_image;
    public static int cd_item_mini_diffuser_image = R.string.cd_item_mini_diffuser_image;
    public static int cd_item_plus_diffuser_image = R.string.cd_item_plus_diffuser_image;
    public static int cd_item_wall_v3_diffuser_image = R.string.cd_item_wall_v3_diffuser_image;
    public static int cd_item_wall_v4_diffuser_image = R.string.cd_item_wall_v4_diffuser_image;
    public static int cd_permissions_screen_item_icon = R.string.cd_permissions_screen_item_icon;
    public static int cd_remove_email_button = R.string.cd_remove_email_button;
    public static int cd_set_up_diffuser_button = R.string.cd_set_up_diffuser_button;
    public static int cd_shop_diffusers_button = R.string.cd_shop_diffusers_button;
    public static int cd_watch_setup_video_button = R.string.cd_watch_setup_video_button;
    /**
     * Only the int taken from R.string is held here, not the text of the entry it names.
     */
    public static int com_google_firebase_crashlytics_mapping_file_id = R.string.com_google_firebase_crashlytics_mapping_file_id;
    public static int default_web_client_id = R.string.default_web_client_id;
    /**
     * delete_account and dialog_delete_account_message are separate fields that land apart in the
     * sorted order, since one starts with "delete" and the other with "dialog".
     */
    public static int delete_account = R.string.delete_account;
    /**
     * Four developers_screen_analytics_item_ fields (description, feature_flag,
     * shared_preferences, title) come before the auto_pairing title and the screen title.
     */
    public static int developers_screen_analytics_item_description = R.string.developers_screen_analytics_item_description;
    public static int developers_screen_analytics_item_feature_flag = R.string.developers_screen_analytics_item_feature_flag;
    public static int developers_screen_analytics_item_shared_preferences = R.string.developers_screen_analytics_item_shared_preferences;
    public static int developers_screen_analytics_item_title = R.string.developers_screen_analytics_item_title;
    public static int developers_screen_auto_pairing_item_title = R.string.developers_screen_auto_pairing_item_title;
    public static int developers_screen_title = R.string.developers_screen_title;
    public static int device_name = R.string.device_name;
    /**
     * Rating labels land in text order, excellent, good, not_good, then subtitle and title, then
     * very_bad and very_good, so this order does not rank the ratings.
     */
    public static int dialog_app_rating_excellent = R.string.dialog_app_rating_excellent;
    public static int dialog_app_rating_good = R.string.dialog_app_rating_good;
    public static int dialog_app_rating_not_good = R.string.dialog_app_rating_not_good;
    public static int dialog_app_rating_subtitle = R.string.dialog_app_rating_subtitle;
    public static int dialog_app_rating_title = R.string.dialog_app_rating_title;
    public static int dialog_app_rating_very_bad = R.string.dialog_app_rating_very_bad;
    public static int dialog_app_rating_very_good = R.string.dialog_app_rating_very_good;
    /**
     * Dialog ids come as title and message pairs, with an extra button id for app_update and a
     * rate_in_app_store id for rate_us; delete_account has only a message.
     */
    public static int dialog_app_update_button = R.string.dialog_app_update_button;
    public static int dialog_app_update_message = R.string.dialog_app_update_message;
    public static int dialog_app_update_title = R.string.dialog_app_update_title;
    public static int dialog_delete_account_message = R.string.dialog_delete_account_message;
    public static int dialog_feedback_confirmation_message = R.string.dialog_feedback_confirmation_message;
    public static int dialog_feedback_confirmation_title = R.string.dialog_feedback_confirmation_title;
    public static int dialog_rate_us_message = R.string.dialog_rate_us_message;
    public static int dialog_rate_us_rate_in_app_store = R.string.dialog_rate_us_rate_in_app_store;
    public static int dialog_rate_us_title = R.string.dialog_rate_us_title;
    public static int dialog_sign_out_message = R.string.dialog_sign_out_message;
    public static int dialog_sign_out_title = R.string.dialog_sign_out_title;
    /**
     * Three empty-list button ids (set_up_diffuser, shop_diffusers, watch_video) and a header and
     * body pair for the no_internet_connection state make up the diffuser_list_ group.
     */
    public static int diffuser_list_empty_set_up_diffuser_button = R.string.diffuser_list_empty_set_up_diffuser_button;
    public static int diffuser_list_empty_shop_diffusers_button = R.string.diffuser_list_empty_shop_diffusers_button;
    public static int diffuser_list_empty_watch_video_button = R.string.diffuser_list_empty_watch_video_button;
    public static int diffuser_list_no_internet_connection_body = R.string.diffuser_list_no_internet_connection_body;
    public static int diffuser_list_no_internet_connection_header = R.string.diffuser_list_no_internet_connection_header;
    /**
     * Three diffuser_setup_type_ fields: one type name plus a selection heading and description.
     */
    public static int diffuser_setup_type_pura_wall_diffuser_v4 = R.string.diffuser_setup_type_pura_wall_diffuser_v4;
    public static int diffuser_setup_type_selection_description = R.string.diffuser_setup_type_selection_description;
    public static int diffuser_setup_type_selection_heading = R.string.diffuser_setup_type_selection_heading;
    /**
     * Three discover_section_ fields end in content_description; the fourth does not.
     */
    public static int discover_section_arrow_pointing_bottom_content_description = R.string.discover_section_arrow_pointing_bottom_content_description;
    public static int discover_section_arrow_pointing_right_content_description = R.string.discover_section_arrow_pointing_right_content_description;
    public static int discover_section_modal_drag_indicator_content_description = R.string.discover_section_modal_drag_indicator_content_description;
    public static int discover_section_more_from_pura = R.string.discover_section_more_from_pura;
    public static int firebase_database_url = R.string.firebase_database_url;
    /**
     * fragment_account_description and fragment_account_description_url are separate ids, so the
     * text and the url resolve independently.
     */
    public static int fragment_account_description = R.string.fragment_account_description;
    public static int fragment_account_description_url = R.string.fragment_account_description_url;
    public static int fragment_account_title = R.string.fragment_account_title;
    /**
     * The fragment_notifications_ group holds eleven ids, including the mark_read and mark_unread
     * pair and a no_notifications title and message alongside the separate empty_text.
     */
    public static int fragment_notifications_empty_envelope_icon_description = R.string.fragment_notifications_empty_envelope_icon_description;
    public static int fragment_notifications_empty_text = R.string.fragment_notifications_empty_text;
    public static int fragment_notifications_mark_read = R.string.fragment_notifications_mark_read;
    public static int fragment_notifications_mark_unread = R.string.fragment_notifications_mark_unread;
    public static int fragment_notifications_no_notifications_message = R.string.fragment_notifications_no_notifications_message;
    public static int fragment_notifications_no_notifications_title = R.string.fragment_notifications_no_notifications_title;
    public static int fragment_notifications_replace = R.string.fragment_notifications_replace;
    public static int fragment_notifications_settings_title = R.string.fragment_notifications_settings_title;
    public static int fragment_notifications_snooze = R.string.fragment_notifications_snooze;
    public static int fragment_notifications_time_preposition = R.string.fragment_notifications_time_preposition;
    public static int fragment_notifications_title = R.string.fragment_notifications_title;
    /**
     * Four fragment_permissions_ ids name a permission kind (bluetooth, camera, location,
     * notifications); the rest are enable, disable, request and a settings dialog title and
     * message.
     */
    public static int fragment_permissions_bluetooth = R.string.fragment_permissions_bluetooth;
    public static int fragment_permissions_camera = R.string.fragment_permissions_camera;
    public static int fragment_permissions_disable = R.string.fragment_permissions_disable;
    public static int fragment_permissions_enable = R.string.fragment_permissions_enable;
    public static int fragment_permissions_location = R.string.fragment_permissions_location;
    public static int fragment_permissions_notifications = R.string.fragment_permissions_notifications;
    public static int fragment_permissions_request = R.string.fragment_permissions_request;
    public static int fragment_permissions_settings_dialog_message = R.string.fragment_permissions_settings_dialog_message;
    public static int fragment_permissions_settings_dialog_title = R.string.fragment_permissions_settings_dialog_title;
    /**
     * The past_referrals fields include an empty-state title and message and three status labels:
     * pending, sent and success.
     */
    public static int fragment_refer_friend_past_referrals = R.string.fragment_refer_friend_past_referrals;
    public static int fragment_refer_friend_past_referrals_empty_message = R.string.fragment_refer_friend_past_referrals_empty_message;
    public static int fragment_refer_friend_past_referrals_empty_title = R.string.fragment_refer_friend_past_referrals_empty_title;
    public static int fragment_refer_friend_past_referrals_how_to_redeem = R.string.fragment_refer_friend_past_referrals_how_to_redeem;
    public static int fragment_refer_friend_past_referrals_how_to_redeem_description = R.string.fragment_refer_friend_past_referrals_how_to_redeem_description;
    public static int fragment_refer_friend_past_referrals_pending = R.string.fragment_refer_friend_past_referrals_pending;
    public static int fragment_refer_friend_past_referrals_sent = R.string.fragment_refer_friend_past_referrals_sent;
    public static int fragment_refer_friend_past_referrals_success = R.string.fragment_refer_friend_past_referrals_success;
    public static int fragment_refer_friend_past_referrals_total_earned = R.string.fragment_refer_friend_past_referrals_total_earned;
    public static int fragment_refer_friend_referrals = R.string.fragment_refer_friend_referrals;
    public static int fragment_refer_friend_referrals_copy = R.string.fragment_refer_friend_referrals_copy;
    public static int fragment_refer_friend_referrals_description = R.string.fragment_refer_friend_referrals_description;
    public static int fragment_refer_friend_referrals_emails_sent = R.string.fragment_refer_friend_referrals_emails_sent;
    public static int fragment_refer_friend_referrals_enter_email = R.string.fragment_refer_friend_referrals_enter_email;
    public static int fragment_refer_friend_referrals_enter_email_hint = R.string.fragment_refer_friend_referrals_enter_email_hint;
    /**
     * Error ids here mostly come as title and message pairs (already_invited, invalid_email,
     * too_many_attempts, user_email); failed_to_fetch_referrals and no_referral_link are single
     * ids.
     */
    public static int fragment_refer_friend_referrals_error_already_invited_message = R.string.fragment_refer_friend_referrals_error_already_invited_message;
    public static int fragment_refer_friend_referrals_error_already_invited_title = R.string.fragment_refer_friend_referrals_error_already_invited_title;
    public static int fragment_refer_friend_referrals_error_failed_to_fetch_referrals = R.string.fragment_refer_friend_referrals_error_failed_to_fetch_referrals;
    public static int fragment_refer_friend_referrals_error_invalid_email_message = R.string.fragment_refer_friend_referrals_error_invalid_email_message;
    public static int fragment_refer_friend_referrals_error_invalid_email_title = R.string.fragment_refer_friend_referrals_error_invalid_email_title;
    public static int fragment_refer_friend_referrals_error_no_referral_link = R.string.fragment_refer_friend_referrals_error_no_referral_link;
    public static int fragment_refer_friend_referrals_error_too_many_attempts_message = R.string.fragment_refer_friend_referrals_error_too_many_attempts_message;
    public static int fragment_refer_friend_referrals_error_too_many_attempts_title = R.string.fragment_refer_friend_referrals_error_too_many_attempts_title;
    public static int fragment_refer_friend_referrals_error_user_email_message = R.string.fragment_refer_friend_referrals_error_user_email_message;
    public static int fragment_refer_friend_referrals_error_user_email_title = R.string.fragment_refer_friend_referrals_error_user_email_title;
    public static int fragment_refer_friend_referrals_header = R.string.fragment_refer_friend_referrals_header;
    public static int fragment_refer_friend_referrals_send = R.string.fragment_refer_friend_referrals_send;
    /**
     * share, share_subject and share_text are three separate ids; sms and tweet follow them only
     * because of sorting.
     */
    public static int fragment_refer_friend_referrals_share = R.string.fragment_refer_friend_referrals_share;
    public static int fragment_refer_friend_referrals_share_subject = R.string.fragment_refer_friend_referrals_share_subject;
    public static int fragment_refer_friend_referrals_share_text = R.string.fragment_refer_friend_referrals_share_text;
    public static int fragment_refer_friend_referrals_sms = R.string.fragment_refer_friend_referrals_sms;
    public static int fragment_refer_friend_referrals_tweet = R.string.fragment_refer_friend_referrals_tweet;
    public static int fragment_rooms_add_diffuser = R.string.fragment_rooms_add_diffuser;
    public static int fragment_rooms_list_firebase_device_observer_error = R.string.fragment_rooms_list_firebase_device_observer_error;
    /**
     * The fragment_settings_ group mixes item labels with three error ids (cannot_retrieve_image,
     * file_not_created, photo_loading) and a separate photo_is_loading id.
     */
    public static int fragment_settings_account = R.string.fragment_settings_account;
    public static int fragment_settings_chat = R.string.fragment_settings_chat;
    public static int fragment_settings_developer_options = R.string.fragment_settings_developer_options;
    public static int fragment_settings_email = R.string.fragment_settings_email;
    public static int fragment_settings_error_cannot_retrieve_image = R.string.fragment_settings_error_cannot_retrieve_image;
    public static int fragment_settings_error_file_not_created = R.string.fragment_settings_error_file_not_created;
    public static int fragment_settings_error_photo_loading = R.string.fragment_settings_error_photo_loading;
    public static int fragment_settings_help_center = R.string.fragment_settings_help_center;
    public static int fragment_settings_link_to_alexa = R.string.fragment_settings_link_to_alexa;
    public static int fragment_settings_notifications = R.string.fragment_settings_notifications;
    public static int fragment_settings_overview_tutorial = R.string.fragment_settings_overview_tutorial;
    public static int fragment_settings_permissions = R.string.fragment_settings_permissions;
    public static int fragment_settings_photo_is_loading = R.string.fragment_settings_photo_is_loading;
    public static int fragment_settings_terms_of_service = R.string.fragment_settings_terms_of_service;
    public static int fragment_settings_tutorial = R.string.fragment_settings_tutorial;
    public static int fragment_settings_version = R.string.fragment_settings_version;
    public static int fragment_settings_video_tutorial = R.string.fragment_settings_video_tutorial;
    public static int fragment_shop_marketplace_loading_error = R.string.fragment_shop_marketplace_loading_error;
    /**
     * These are int references from R.string like every other field; the text each entry holds is
     * not in this class.
     */
    public static int gcm_defaultSenderId = R.string.gcm_defaultSenderId;
    public static int google_api_key = R.string.google_api_key;
    public static int google_app_id = R.string.google_app_id;
    public static int google_crash_reporting_api_key = R.string.google_crash_reporting_api_key;
    public static int google_play_services_unavailable = R.string.google_play_services_unavailable;
    public static int google_play_services_unavailable_message = R.string.google_play_services_unavailable_message;
    public static int google_storage_bucket = R.string.google_storage_bucket;
    /**
     * info_message_ gives a success title and a separate message, each resolved on its own.
     */
    public static int info_message_diffuser_successfully_forgotten = R.string.info_message_diffuser_successfully_forgotten;
    public static int info_message_success_title = R.string.info_message_success_title;
    public static int notification_center_error = R.string.notification_center_error;
    public static int notification_swipe_to_dismiss_message = R.string.notification_swipe_to_dismiss_message;
    /**
     * These name-like entries are ordinary int fields, copied from R.string at class
     * initialization like the rest.
     */
    public static int organization_name = R.string.organization_name;
    public static int organization_slug = R.string.organization_slug;
    public static int product_slug = R.string.product_slug;
    public static int project_id = R.string.project_id;
    /**
     * The active and future schedule-conflict sheets share one button id and have separate body
     * ids, but only the active case has a title id.
     */
    public static int quick_action_active_schedule_conflict_sheet_body = R.string.quick_action_active_schedule_conflict_sheet_body;
    public static int quick_action_active_schedule_conflict_sheet_title = R.string.quick_action_active_schedule_conflict_sheet_title;
    public static int quick_action_away_mode_active_sheet_body = R.string.quick_action_away_mode_active_sheet_body;
    public static int quick_action_future_schedule_conflict_sheet_body = R.string.quick_action_future_schedule_conflict_sheet_body;
    public static int quick_action_long_press_label = R.string.quick_action_long_press_label;
    public static int quick_action_schedule_conflict_sheet_button = R.string.quick_action_schedule_conflict_sheet_button;
    public static int schema = R.string.schema;
    /**
     * The eight title_ fields close the list; being declared last, they are the last copied when
     * the class initializes.
     */
    public static int title_deliveries = R.string.title_deliveries;
    public static int title_diffusers = R.string.title_diffusers;
    public static int title_discover = R.string.title_discover;
    public static int title_notifications = R.string.title_notifications;
    public static int title_permissions = R.string.title_permissions;
    public static int title_refer_friend = R.string.title_refer_friend;
    public static int title_settings = R.string.title_settings;
    public static int title_shop = R.string.title_shop;

}
