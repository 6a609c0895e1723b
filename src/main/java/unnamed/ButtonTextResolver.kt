/*
 * Turns a button-tap analytics event into the localized text of the button that was tapped,
 * reading every string through the injected ResourceProvider. getButtonText checks the event's
 * type against a fixed list, picks a string resource for it and loads it through getString, or
 * through getQuantityString for the one plural label. Sign-in and sign-up events that carry a
 * "service" custom property choose their label from that property's value. Several events share
 * one label, such as the generic continue string, and any event type not listed yields null.
 */
package unnamed

import com.daldevio.base.R
import com.daldevio.base.analytics.AddAnotherScheduleTapped
import com.daldevio.base.analytics.AddDiffuserTapped
import com.daldevio.base.analytics.AddNetworkManuallyTapped
import com.daldevio.base.analytics.AlexaSkillLearnMoreTapped
import com.daldevio.base.analytics.AlexaSkillLinkSkillTapped
import com.daldevio.base.analytics.AlexaSkillTapped
import com.daldevio.base.analytics.AlexaSkillUnlinkSkillTapped
import com.daldevio.base.analytics.AlexaSkillViewTutorialTapped
import com.daldevio.base.analytics.AnalyticsHelper
import com.daldevio.base.analytics.AuthMethod
import com.daldevio.base.analytics.CarDontSeeDiffuserTapped
import com.daldevio.base.analytics.CarNeedHelpTapped
import com.daldevio.base.analytics.CarPairingModeContinueTapped
import com.daldevio.base.analytics.CarRescanTapped
import com.daldevio.base.analytics.ChangeFragranceVialsTapped
import com.daldevio.base.analytics.ChangeWiFiNetworkTapped
import com.daldevio.base.analytics.ChooseDifferentNetworkTapped
import com.daldevio.base.analytics.ConfirmUnknownFragrance
import com.daldevio.base.analytics.ConnectTapped
import com.daldevio.base.analytics.ContinueSetupTapped
import com.daldevio.base.analytics.ContinueTapped
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.ForgotYourPasswordTapped
import com.daldevio.base.analytics.IDontSeeMyDiffuserTapped
import com.daldevio.base.analytics.INeedHelpTapped
import com.daldevio.base.analytics.IdontSeeChipTapped
import com.daldevio.base.analytics.IdontSeeMyWifiNetworkTapped
import com.daldevio.base.analytics.InsertFragranceVialDoneTapped
import com.daldevio.base.analytics.LatestVersionTapped
import com.daldevio.base.analytics.LearnAboutScentNotesTapped
import com.daldevio.base.analytics.LearnMoreCarouselContinueTapped
import com.daldevio.base.analytics.LearnMoreCarouselNextTapped
import com.daldevio.base.analytics.LearnMoreCarouselSkipTapped
import com.daldevio.base.analytics.LearnMoreTapped
import com.daldevio.base.analytics.NoInternetConnectionRetryTapped
import com.daldevio.base.analytics.ReadFullSupportArticleTapped
import com.daldevio.base.analytics.RemindMeLaterTapped
import com.daldevio.base.analytics.RemoveFragranceVialContinueTapped
import com.daldevio.base.analytics.RestartScanTapped
import com.daldevio.base.analytics.ScanFragranceQRCodeContinueTapped
import com.daldevio.base.analytics.ScanFragranceVialTapped
import com.daldevio.base.analytics.ScanFragranceVialsTapped
import com.daldevio.base.analytics.SelectDifferentDiffuserTapped
import com.daldevio.base.analytics.SendWiFiPasswordTapped
import com.daldevio.base.analytics.SettingsAppTapped
import com.daldevio.base.analytics.ShopAsGuestTapped
import com.daldevio.base.analytics.SignInTapped
import com.daldevio.base.analytics.SignInWithServiceTapped
import com.daldevio.base.analytics.SignUpTapped
import com.daldevio.base.analytics.SignUpWithServiceTapped
import com.daldevio.base.analytics.SkipBayConfirmCancelTapped
import com.daldevio.base.analytics.SkipBayConfirmContinueTapped
import com.daldevio.base.analytics.SoundsGoodTapped
import com.daldevio.base.analytics.StartTimerTapped
import com.daldevio.base.analytics.TryAgainTapped
import com.daldevio.base.analytics.UnknownFragrance
import com.daldevio.base.analytics.WhereIsTheResetButtonTapped
import com.daldevio.base.analytics.WiFiConnectionHelpTapped
import com.daldevio.base.analytics.getCustomPropertiesValue
import com.daldevio.base.utility.ResourceProvider

/**
 * Resolves the textual content of the button using the resource provider
 * Used as a translation layer between the components in the UI and the button tap events,
 * which uses semantic identifiers instead of textual values.
 */
class ButtonTextResolver(
    private val resourceProvider: ResourceProvider,
) : AnalyticsHelper {

    /**
     * Passes the resource id and quantity straight to the resource provider; in this class it is
     * only called for ChangeFragranceVialsTapped, always with a quantity of 1.
     */
    fun getQuantityString(resId: Int, quantity: Int): String = resourceProvider.getQuantityString(resId, quantity)

    /**
     * Thin pass-through to the resource provider; every label in getButtonText except the plural
     * one is loaded through here.
     */
    fun getString(resId: Int): String = resourceProvider.getString(resId)

    /**
     * Branches are tested top to bottom and the first matching type wins, so if an event class
     * matched two listed types, only the earlier label would be used. For example, a
     * SkipBayConfirmCancelTapped event returns the global_cancel string. A null result means the
     * event has no known button text.
     */
    @Suppress("IMPLICIT_CAST_TO_ANY", "ComplexMethod")
    override fun getButtonText(event: DefaultButtonTappedEvent): String? = when (event) {
        is SignInTapped -> getString(R.string.sign_into_your_account)
        is SignInWithServiceTapped -> when (event.getCustomPropertiesValue("service")) {
            // Compares the event's "service" custom property with the serialized name of the
            // Google auth method. Any value matching neither the Google nor the Facebook name,
            // including a missing property, falls through to the generic sign-in label.
            AuthMethod.GOOGLE.serializedName ->
                getString(R.string.sign_in_with_google)
            // Same comparison against the Facebook auth method's serialized name.
            AuthMethod.FACEBOOK.serializedName ->
                getString(R.string.sign_in_with_facebook)
            else -> getString(R.string.sign_in_sign_in)
        }
        is SignUpTapped -> getString(R.string.create_a_new_account)
        is SignUpWithServiceTapped -> when (event.getCustomPropertiesValue("service")) {
            // Mirrors the sign-in branch: the "service" property picks a Google- or
            // Facebook-specific sign-up label. Any other value falls back to the generic
            // create-account string.
            AuthMethod.GOOGLE.serializedName ->
                getString(R.string.sign_up_with_google)
            // Facebook sign-up label, matched by the same serialized-name comparison.
            AuthMethod.FACEBOOK.serializedName ->
                getString(R.string.sign_up_with_facebook)
            else -> getString(R.string.sign_up_create_account)
        }
        is ForgotYourPasswordTapped -> getString(R.string.sign_in_forgot_password)
        is ShopAsGuestTapped -> getString(R.string.shop_as_a_guest)
        is StartTimerTapped -> getString(HomeStringIds.home_diffuser_control_start)
        is ContinueSetupTapped ->
            getString(StringResIds.schedules_overview_onboarding_action_prompt_finish_setup)
        is AddAnotherScheduleTapped ->
            getString(StringResIds.schedules_overview_onboarding_action_prompt_add_another_schedule)
        is WhereIsTheResetButtonTapped -> getString(ConnectBleLayoutIds.fragment_get_ready_reset_button)
        is AlexaSkillTapped -> getString(R.string.fragment_settings_link_to_alexa)
        is AlexaSkillLinkSkillTapped -> getString(AlexaStringIds.link_alexa_link_skill_btn)
        is AlexaSkillLearnMoreTapped -> getString(AlexaStringIds.link_alexa_learn_more_btn)
        is AlexaSkillViewTutorialTapped -> getString(AlexaStringIds.unlink_alexa_view_tutorial)
        is AlexaSkillUnlinkSkillTapped -> getString(AlexaStringIds.unlink_alexa_unlink_alexa_skill)
        is INeedHelpTapped -> getString(R.string.global_i_need_help)
        is LatestVersionTapped -> getString(ConnectBleLayoutIds.device_setup_tip_two_clickable_text_v4)
        is SettingsAppTapped -> getString(ConnectBleLayoutIds.device_setup_tip_three_clickable_text_v4)
        is ReadFullSupportArticleTapped -> getString(ConnectBleLayoutIds.wifi_read_full_support_article)
        is IDontSeeMyDiffuserTapped -> getString(ConnectBleLayoutIds.device_setup_diffuser_do_not_see_my_diffuser_btn_text)
        is SelectDifferentDiffuserTapped -> getString(ConnectBleLayoutIds.select_different_diffuser_btn_text)
        is RemindMeLaterTapped -> getString(ConnectBleLayoutIds.device_setup_create_schedule_secondary_button)
        is ScanFragranceQRCodeContinueTapped -> getString(R.string.global_continue)
        is ContinueTapped -> getString(R.string.global_continue)
        is ScanFragranceVialTapped -> getString(StringRes.scan_fragrance_vial)
        is IdontSeeChipTapped -> getString(ConnectBleLayoutIds.education_smart_vial_underline_button)
        is SoundsGoodTapped -> getString(R.string.global_sounds_good)
        is LearnMoreCarouselContinueTapped -> getString(R.string.global_continue)
        is RestartScanTapped -> getString(R.string.global_restart_scan)
        is AddNetworkManuallyTapped -> getString(ConnectBleLayoutIds.wifi_setup_tips_enter_wifi_manually)
        is SendWiFiPasswordTapped -> getString(R.string.global_save)
        is AddDiffuserTapped -> getString(R.string.fragment_rooms_add_diffuser)
        is ScanFragranceVialsTapped -> getString(ConnectBleLayoutIds.scan_fragrance_vials)
        is ChangeFragranceVialsTapped ->
            getQuantityString(FragranceStringIds.change_fragrance_vial, 1)
        is SkipBayConfirmContinueTapped -> getString(R.string.global_continue)
        is SkipBayConfirmCancelTapped -> getString(R.string.global_cancel)
        is LearnMoreTapped -> getString(R.string.global_learn_more_camelcase)
        is TryAgainTapped -> getString(R.string.global_try_again)
        is ChooseDifferentNetworkTapped ->
            getString(ConnectBleLayoutIds.connect_to_saved_network_choose_different_network)
        is ConnectTapped -> getString(ConnectBleLayoutIds.connect_to_saved_network_connect)
        is IdontSeeMyWifiNetworkTapped ->
            getString(ConnectBleLayoutIds.select_wifi_network_i_dont_see_my_network)
        is LearnMoreCarouselSkipTapped ->
            getString(ConnectBleLayoutIds.learn_more_skip_button)
        is LearnMoreCarouselNextTapped ->
            getString(R.string.global_stepper_next)
        is InsertFragranceVialDoneTapped ->
            getString(R.string.global_done)
        is RemoveFragranceVialContinueTapped ->
            getString(R.string.global_continue)
        is CarPairingModeContinueTapped ->
            getString(R.string.global_continue)
        is CarDontSeeDiffuserTapped ->
            getString(OnboardingStringIds.device_setup_diffuser_do_not_see_my_diffuser_btn_text)
        is CarRescanTapped ->
            getString(R.string.global_try_again)
        is CarNeedHelpTapped ->
            getString(R.string.global_need_help_contact_us)
        is UnknownFragrance.ScanFragranceCodeTapped ->
            getString(StringRes.unknown_fragrance_dialog_scan_fragrance_code)
        is UnknownFragrance.CloseTapped ->
            getString(R.string.global_close)
        is ConfirmUnknownFragrance.SaveAndContinueTapped ->
            getString(R.string.global_confirm)
        is ConfirmUnknownFragrance.ReScanTapped ->
            getString(StringRes.confirm_fragrance_rescan_code)
        is NoInternetConnectionRetryTapped ->
            getString(R.string.global_retry)
        is ChangeWiFiNetworkTapped ->
            getString(StringRes.wifi_info_sheet_change_wifi_button)
        is WiFiConnectionHelpTapped -> {
            // In a block-bodied branch, the value of the last expression is the branch result, so
            // this string is what the method returns.
            getString(StringRes.wifi_info_sheet_connection_help_button)
        }
        is LearnAboutScentNotesTapped -> {
            // This is the last typed branch; every other DefaultButtonTappedEvent subtype reaches
            // the else branch and gets null.
            getString(OnboardingStringIds.scent_notes_learn_about_scents_web_view_title)
        }
        else -> null
    }
}
