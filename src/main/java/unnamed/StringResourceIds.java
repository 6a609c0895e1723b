/*
 * Holds int ids for text entries as public static fields, with no methods. Field names fall into
 * prefix groups such as auth_, cd_, confirm_account_, create_account_, dialog_,
 * email_verification_, error_auth_, form_, fragment_auth_, login_, reset_password_, sign_in_,
 * sign_up_ and verify_email_. The fields are not final, so they are not compile-time constants:
 * other classes read them at run time, they cannot serve as switch case labels, and any code may
 * reassign them. Values rise strictly in the name order of the fields, so no two fields share an
 * id.
 */
package unnamed;

public abstract class StringResourceIds {

    /**
     * The three auth_ ids are consecutive, 2131951766 to 2131951768, each one above the previous.
     */
    public static int auth_home_get_started_btn = 2131951766;

    public static int auth_screen_title_line_one = 2131951767;

    public static int auth_screen_title_line_two = 2131951768;

    /**
     * The cd_ fields span 2131952001 to 2131952164 in short consecutive stretches, such as
     * 2131952006 to 2131952012, separated by jumps such as 2131952012 to 2131952040.
     */
    public static int cd_confirm_account_create_account_btn = 2131952001;

    public static int cd_confirm_account_try_another_email_btn = 2131952002;

    public static int cd_confirm_password_input_field = 2131952003;

    public static int cd_continue_with_email = 2131952006;

    public static int cd_continue_with_facebook = 2131952007;

    public static int cd_continue_with_google = 2131952008;

    public static int cd_continue_with_password = 2131952009;

    public static int cd_create_account_btn = 2131952010;

    public static int cd_create_account_facebook = 2131952011;

    public static int cd_create_account_google = 2131952012;

    public static int cd_email_input_field = 2131952040;

    public static int cd_email_verification_request_new_code = 2131952041;

    public static int cd_finish_btn = 2131952045;

    public static int cd_first_name_input_field = 2131952046;

    public static int cd_last_name_input_field = 2131952105;

    public static int cd_password_input_field = 2131952119;

    public static int cd_sign_in_facebook = 2131952152;

    public static int cd_sign_in_google = 2131952153;

    public static int cd_verification_code_icon = 2131952163;

    public static int cd_verification_code_input_field = 2131952164;

    /**
     * The four confirm_account_ ids are consecutive, 2131952217 through 2131952220, in the same
     * order as their names.
     */
    public static int confirm_account_body = 2131952217;

    public static int confirm_account_create_account = 2131952218;

    public static int confirm_account_header = 2131952219;

    public static int confirm_account_try_another_email = 2131952220;

    /**
     * These fourteen create_ fields take every id from 2131952242 to 2131952255, so any new id
     * placed inside that range would duplicate an existing one.
     */
    public static int create_a_new_account = 2131952242;

    public static int create_account_email_know_user_btn_action = 2131952243;

    public static int create_account_email_known_user_description = 2131952244;

    public static int create_account_email_known_user_header = 2131952245;

    public static int create_account_email_new_user_btn_action = 2131952246;

    public static int create_account_email_new_user_header = 2131952247;

    public static int create_account_email_new_user_sign_in_option = 2131952248;

    public static int create_account_email_new_user_sign_in_option_link = 2131952249;

    public static int create_account_email_terms_and_conditions = 2131952250;

    public static int create_account_email_terms_and_conditions_link = 2131952251;

    public static int create_account_optional_support_text = 2131952252;

    public static int create_account_social_login_facebook = 2131952253;

    public static int create_account_social_login_google = 2131952254;

    public static int create_account_social_login_header = 2131952255;

    /**
     * The twelve dialog_code_ ids fill 2131952382 to 2131952393 one by one. Each _redesign entry
     * sits directly after its plain counterpart, for example dialog_code_resent_message at
     * 2131952390 and its _redesign at 2131952391.
     */
    public static int dialog_code_expired = 2131952382;

    public static int dialog_code_expired_message = 2131952383;

    public static int dialog_code_expired_new_return_back = 2131952384;

    public static int dialog_code_expired_new_sent = 2131952385;

    public static int dialog_code_expired_request_new = 2131952386;

    public static int dialog_code_invalid = 2131952387;

    public static int dialog_code_invalid_message = 2131952388;

    public static int dialog_code_resent_button = 2131952389;

    public static int dialog_code_resent_message = 2131952390;

    public static int dialog_code_resent_message_redesign = 2131952391;

    public static int dialog_code_resent_title = 2131952392;

    public static int dialog_code_resent_title_redesign = 2131952393;

    /**
     * The remaining dialog_ ids form three short runs: 2131952427 to 2131952428, 2131952519 to
     * 2131952521, and 2131952541 to 2131952542.
     */
    public static int dialog_email_verification_successful_description = 2131952427;

    public static int dialog_email_verification_successful_title = 2131952428;

    public static int dialog_terms_and_conditions_accept = 2131952519;

    public static int dialog_terms_and_conditions_message = 2131952520;

    public static int dialog_terms_and_conditions_title = 2131952521;

    public static int dialog_wrong_login_type_message = 2131952541;

    public static int dialog_wrong_login_type_title = 2131952542;

    /**
     * The thirteen email_verification_ ids are consecutive from 2131952649 to 2131952661, and
     * enter_password_ resumes at 2131952668.
     */
    public static int email_verification_header = 2131952649;

    public static int email_verification_input_invalid_code_message = 2131952650;

    public static int email_verification_input_text = 2131952651;

    public static int email_verification_input_validation_message = 2131952652;

    public static int email_verification_instructions = 2131952653;

    public static int email_verification_invalid_code_limit_error_action_btn = 2131952654;

    public static int email_verification_invalid_code_limit_error_body = 2131952655;

    public static int email_verification_invalid_code_limit_error_header = 2131952656;

    public static int email_verification_request_new_code = 2131952657;

    public static int email_verification_request_new_code_confirmation = 2131952658;

    public static int email_verification_request_new_code_underline = 2131952659;

    public static int email_verification_resend_code_error_message = 2131952660;

    public static int email_verification_verify = 2131952661;

    public static int enter_password_forgot_password = 2131952668;

    public static int enter_password_header = 2131952669;

    /**
     * The nine error_auth_ ids run without gaps from 2131952676 to 2131952684.
     */
    public static int error_auth_confirmation_code_not_delivered = 2131952676;

    public static int error_auth_email_confirmation_needed = 2131952677;

    public static int error_auth_expired_confirmation_code = 2131952678;

    public static int error_auth_invalid_confirmation_code = 2131952679;

    public static int error_auth_invalid_credentials = 2131952680;

    public static int error_auth_lambda_error = 2131952681;

    public static int error_auth_no_session = 2131952682;

    public static int error_auth_password_reset_required = 2131952683;

    public static int error_auth_user_already_exists = 2131952684;

    /**
     * The form_ ids, 2131952800 to 2131952804, and the fragment_auth_ ids, 2131952811 to
     * 2131952821, each form an unbroken run.
     */
    public static int form_confirm_password = 2131952800;

    public static int form_email = 2131952801;

    public static int form_first_name = 2131952802;

    public static int form_last_name = 2131952803;

    public static int form_password = 2131952804;

    public static int fragment_auth_change_password_info = 2131952811;

    public static int fragment_auth_change_password_new_password = 2131952812;

    public static int fragment_auth_change_password_new_password_confirm = 2131952813;

    public static int fragment_auth_change_password_reset_success = 2131952814;

    public static int fragment_auth_change_password_reset_success_message = 2131952815;

    public static int fragment_auth_confirm_password = 2131952816;

    public static int fragment_auth_email = 2131952817;

    public static int fragment_auth_password = 2131952818;

    public static int fragment_auth_sign_up_min_length_first_name = 2131952819;

    public static int fragment_auth_sign_up_min_length_last_name = 2131952820;

    public static int fragment_auth_sign_up_or = 2131952821;

    /**
     * info_sheet_try_again and just_exploring_shop_as_a_guest are adjacent in name order but three
     * apart in value, 2131953180 and 2131953183.
     */
    public static int info_sheet_try_again = 2131953180;

    public static int just_exploring_shop_as_a_guest = 2131953183;

    /**
     * The five login_ ids are consecutive, 2131953212 through 2131953216.
     */
    public static int login_enter_your_email = 2131953212;

    public static int login_facebook_btn = 2131953213;

    public static int login_google_btn = 2131953214;

    public static int login_invalid_email_error = 2131953215;

    public static int login_or_divider = 2131953216;

    /**
     * The nine reset_password_ ids cover 2131953467 to 2131953475 in name order, so
     * reset_password_request_new_code_bold directly follows reset_password_request_new_code.
     */
    public static int reset_password_button_text = 2131953467;

    public static int reset_password_email_sent_dialog_message = 2131953468;

    public static int reset_password_email_sent_dialog_title = 2131953469;

    public static int reset_password_header = 2131953470;

    public static int reset_password_input_text = 2131953471;

    public static int reset_password_instructions = 2131953472;

    public static int reset_password_request_new_code = 2131953473;

    public static int reset_password_request_new_code_bold = 2131953474;

    public static int reset_password_reset_email_instructions = 2131953475;

    /**
     * The screen_auth_ and shop_ fields come in consecutive pairs: 2131953568 and 2131953569, then
     * 2131953607 and 2131953608.
     */
    public static int screen_auth_home_logo_img_desc = 2131953568;

    public static int screen_auth_home_placeholder_img_desc = 2131953569;

    public static int shop_as_a_guest = 2131953607;

    public static int shop_as_guest_title = 2131953608;

    /**
     * The fourteen sign_in_, sign_into_ and sign_up_ ids form one run from 2131953612 to
     * 2131953625. sign_into_your_account, at 2131953619, falls between sign_in_with_google and
     * sign_up_create_account because underscore sorts before letters.
     */
    public static int sign_in_forgot_password = 2131953612;

    public static int sign_in_header = 2131953613;

    public static int sign_in_sign_in = 2131953614;

    public static int sign_in_sign_up_action = 2131953615;

    public static int sign_in_sign_up_action_clickable = 2131953616;

    public static int sign_in_with_facebook = 2131953617;

    public static int sign_in_with_google = 2131953618;

    public static int sign_into_your_account = 2131953619;

    public static int sign_up_create_account = 2131953620;

    public static int sign_up_form_header = 2131953621;

    public static int sign_up_sign_in_action = 2131953622;

    public static int sign_up_sign_in_action_clickable = 2131953623;

    public static int sign_up_with_facebook = 2131953624;

    public static int sign_up_with_google = 2131953625;

    /**
     * The seven verify_email_ ids, 2131953718 to 2131953724, are the highest values in the class.
     */
    public static int verify_email_body = 2131953718;

    public static int verify_email_change_email = 2131953719;

    public static int verify_email_header = 2131953720;

    public static int verify_email_helper_text = 2131953721;

    public static int verify_email_input_validation_message = 2131953722;

    public static int verify_email_resend_code = 2131953723;

    public static int verify_email_verify_email = 2131953724;
}
