package unnamed

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * iconColorRes defaults to textColorRes, so overriding only the text color, as SIGN_OUT does,
 * tints the icon too. Overriding only iconColorRes leaves the text at text_primary.
 */
enum class SettingsMenuItem(@StringRes val textRes: Int, @DrawableRes val iconRes: Int, @ColorRes val textColorRes: Int = ColorResources.text_primary, @ColorRes val iconColorRes: Int = textColorRes) {
    ACCOUNT(StringResources.fragment_settings_account, WifiIconDrawableIds.ic_account),
    NOTIFICATIONS(StringResources.fragment_settings_notifications, DrawableIds.ic_notifications),
    /**
     * Same label as NOTIFICATIONS; only the icon differs, adding the unread badge.
     */
    NOTIFICATIONS_UNREAD(StringResources.fragment_settings_notifications, WifiIconDrawableIds.ic_notifications_with_badge),
    REFER_FRIEND(StringResources.title_refer_friend, WifiIconDrawableIds.ic_refer_friend),
    OVERVIEW_TUTORIAL(StringResources.fragment_settings_overview_tutorial, DrawableIds.ic_overview_tutorial),
    VIDEO_TUTORIAL(StringResources.fragment_settings_video_tutorial, WifiIconDrawableIds.ic_video_tutorial),
    HELP_CENTER(StringResources.fragment_settings_help_center, DrawableIds.ic_help_center),
    PERMISSIONS(StringResources.fragment_settings_permissions, WifiIconDrawableIds.ic_key),
    PURA_ALEXA_SKILL(StringResources.fragment_settings_link_to_alexa, DrawableIds.ic_alexa_chat, iconColorRes = ColorResources.alexa_skill),
    CHAT(StringResources.fragment_settings_chat, WifiIconDrawableIds.ic_chat),
    TERMS_OF_SERVICE(StringResources.fragment_settings_terms_of_service, WifiIconDrawableIds.ic_terms_of_service),
    DEVELOPER_OPTIONS(StringResources.fragment_settings_developer_options, WifiIconDrawableIds.ic_developer_options),
    SIGN_OUT(StringResources.dialog_sign_out_title, DrawableIds.ic_sign_out, textColorRes = ColorResources.hyperlink)
}
