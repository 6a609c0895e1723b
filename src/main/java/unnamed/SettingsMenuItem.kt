/*
 * Lists the settings menu entries, each pairing a label string, an icon and colour resources. Text
 * colour defaults to primary text and icon colour defaults to the text colour, so SIGN_OUT's
 * hyperlink colour tints both its text and icon. PURA_ALEXA_SKILL overrides only its icon colour.
 */
package unnamed

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * iconColorRes defaults to textColorRes, so overriding only the text colour changes both.
 */
enum class SettingsMenuItem(@StringRes val textRes: Int, @DrawableRes val iconRes: Int, @ColorRes val textColorRes: Int = R.color.text_primary, @ColorRes val iconColorRes: Int = textColorRes) {
    ACCOUNT(R.string.fragment_settings_account, R.drawable.ic_account),
    NOTIFICATIONS(R.string.fragment_settings_notifications, R.drawable.ic_notifications),
    /**
     * Same label as NOTIFICATIONS; only the icon differs, showing a badge.
     */
    NOTIFICATIONS_UNREAD(R.string.fragment_settings_notifications, R.drawable.ic_notifications_with_badge),
    REFER_FRIEND(R.string.title_refer_friend, R.drawable.ic_refer_friend),
    OVERVIEW_TUTORIAL(R.string.fragment_settings_overview_tutorial, R.drawable.ic_overview_tutorial),
    VIDEO_TUTORIAL(R.string.fragment_settings_video_tutorial, R.drawable.ic_video_tutorial),
    HELP_CENTER(R.string.fragment_settings_help_center, R.drawable.ic_help_center),
    PERMISSIONS(R.string.fragment_settings_permissions, R.drawable.ic_key),
    /**
     * Only the icon gets the separate colour; the text keeps primary text colour.
     */
    PURA_ALEXA_SKILL(R.string.fragment_settings_link_to_alexa, R.drawable.ic_alexa_chat, iconColorRes = R.color.alexa_skill),
    CHAT(R.string.fragment_settings_chat, R.drawable.ic_chat),
    TERMS_OF_SERVICE(R.string.fragment_settings_terms_of_service, R.drawable.ic_terms_of_service),
    DEVELOPER_OPTIONS(R.string.fragment_settings_developer_options, R.drawable.ic_developer_options),
    SIGN_OUT(R.string.dialog_sign_out_title, R.drawable.ic_sign_out, textColorRes = R.color.hyperlink)
}
