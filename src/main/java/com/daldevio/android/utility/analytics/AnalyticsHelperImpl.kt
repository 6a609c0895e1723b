/*
 * Turns a tapped-button analytics event into the text of the button label that the event stands
 * for. AnalyticsHelperImpl is the AnalyticsHelper that Koin provides. Its one public method,
 * getButtonText, checks the event's concrete type and picks a string or plural resource id from
 * the imported base-module R. Both kinds of lookup go through two private helpers, and these
 * helpers are the only code that calls the injected ResourceProvider. The class keeps no state
 * besides that provider reference, so calls need no particular order and each call is independent
 * of the previous one.
 */
package com.daldevio.android.utility.analytics

import com.daldevio.base.analytics.AddAnotherScheduleTapped
import com.daldevio.base.analytics.AddDiffuserTapped
import com.daldevio.base.analytics.AddNetworkManuallyTapped
import com.daldevio.base.analytics.AlexaSkillLearnMoreTapped
import com.daldevio.base.analytics.AlexaSkillLinkSkillTapped
import com.daldevio.base.analytics.AlexaSkillTapped
import com.daldevio.base.analytics.AlexaSkillUnlinkSkillTapped
import com.daldevio.base.analytics.AlexaSkillViewTutorialTapped
import com.daldevio.base.analytics.AnalyticsHelper
import com.daldevio.base.analytics.CarDontSeeDiffuserTapped
import com.daldevio.base.analytics.CarNeedHelpTapped
import com.daldevio.base.analytics.CarPairingModeContinueTapped
import com.daldevio.base.analytics.CarRescanTapped
import com.daldevio.base.analytics.CarouselContinueTapped
import com.daldevio.base.analytics.CarouselNextTapped
import com.daldevio.base.analytics.ChangeFragranceVialsTapped
import com.daldevio.base.analytics.ChangeWiFiNetworkTapped
import com.daldevio.base.analytics.ChooseDifferentNetworkTapped
import com.daldevio.base.analytics.ConfirmUnknownFragrance
import com.daldevio.base.analytics.ConnectTapped
import com.daldevio.base.analytics.ContinueSetupTapped
import com.daldevio.base.analytics.ContinueTapped
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.IDontSeeMyDiffuserTapped
import com.daldevio.base.analytics.INeedHelpTapped
import com.daldevio.base.analytics.IdontSeeMyWifiNetworkTapped
import com.daldevio.base.analytics.InsertFragranceVialDoneTapped
import com.daldevio.base.analytics.LatestVersionTapped
import com.daldevio.base.analytics.LearnAboutScentNotesTapped
import com.daldevio.base.analytics.LearnMoreTapped
import com.daldevio.base.analytics.NoInternetConnectionRetryTapped
import com.daldevio.base.analytics.ReadFullSupportArticleTapped
import com.daldevio.base.analytics.RemindMeLaterTapped
import com.daldevio.base.analytics.RemoveFragranceVialContinueTapped
import com.daldevio.base.analytics.RestartScanTapped
import com.daldevio.base.analytics.RoomProfileButtonTapped
import com.daldevio.base.analytics.ScanFragranceQRCodeContinueTapped
import com.daldevio.base.analytics.ScanFragranceVialTapped
import com.daldevio.base.analytics.ScanFragranceVialsTapped
import com.daldevio.base.analytics.SelectDifferentDiffuserTapped
import com.daldevio.base.analytics.SendWiFiPasswordTapped
import com.daldevio.base.analytics.SetUpDiffuserTapped
import com.daldevio.base.analytics.SettingsAppTapped
import com.daldevio.base.analytics.ShopDiffusersTapped
import com.daldevio.base.analytics.SkipBayConfirmCancelTapped
import com.daldevio.base.analytics.SkipBayConfirmContinueTapped
import com.daldevio.base.analytics.SoundsGoodTapped
import com.daldevio.base.analytics.StartTimerTapped
import com.daldevio.base.analytics.TryAgainTapped
import com.daldevio.base.analytics.TryPairingAgainTapped
import com.daldevio.base.analytics.UnknownFragrance
import com.daldevio.base.analytics.WiFiConnectionHelpTapped
import com.daldevio.base.utility.ResourceProvider
import org.koin.core.annotation.Named
import org.koin.core.annotation.Single
import com.daldevio.base.R

@Named("analyticsHelperName")
@Single(binds = [AnalyticsHelper::class])
class AnalyticsHelperImpl(private val resourceProvider: ResourceProvider) : AnalyticsHelper {
    /**
     * Forwards a plural resource id and a count to ResourceProvider and returns the text
     * unchanged. The count only selects which plural form of the text applies under the locale's
     * plural rules. Its one caller passes a fixed 1 for ChangeFragranceVialsTapped, so in English
     * that selects the form declared for the quantity one, whatever the number of vials involved.
     */
    private fun getQuantityString(id: Int, quantity: Int) = resourceProvider.getQuantityString(id, quantity)
    /**
     * Forwards a plain string resource id to ResourceProvider and returns its text unchanged.
     * Every branch of getButtonText except ChangeFragranceVialsTapped goes through here. All ids
     * come from the com.daldevio.base.R imported above.
     */
    private fun getString(id: Int) = resourceProvider.getString(id)

    /**
     * Branches are tested from top to bottom, and the first matching type check wins, so if one
     * listed type extends another listed type, only the earlier branch ever runs for it. A match
     * resolves its resource on every call, and nothing is cached. Different events can share one
     * label: ContinueTapped, ScanFragranceQRCodeContinueTapped, CarouselContinueTapped,
     * SkipBayConfirmContinueTapped, RemoveFragranceVialContinueTapped and
     * CarPairingModeContinueTapped all yield global_continue, so only the event type tells them
     * apart. The carousel events are checked with <*> because generic type arguments are erased at
     * runtime. Any event type not listed here, including one added later, falls through to else
     * and yields null.
     */
    override fun getButtonText(event: DefaultButtonTappedEvent): String? =
        when (event) {
            is StartTimerTapped -> getString(R.string.home_diffuser_control_start)
            is ContinueSetupTapped -> getString(R.string.schedules_overview_onboarding_action_prompt_finish_setup)
            is AddAnotherScheduleTapped -> getString(R.string.schedules_overview_onboarding_action_prompt_add_another_schedule)
            is AlexaSkillTapped -> getString(R.string.fragment_settings_link_to_alexa)
            is AlexaSkillLinkSkillTapped -> getString(R.string.link_alexa_link_skill_btn)
            is AlexaSkillLearnMoreTapped -> getString(R.string.link_alexa_learn_more_btn)
            is AlexaSkillViewTutorialTapped -> getString(R.string.unlink_alexa_view_tutorial)
            is AlexaSkillUnlinkSkillTapped -> getString(R.string.unlink_alexa_unlink_alexa_skill)
            is INeedHelpTapped -> getString(R.string.global_i_need_help)
            is LatestVersionTapped -> getString(R.string.device_setup_tip_two_clickable_text_v4)
            is SettingsAppTapped -> getString(R.string.device_setup_tip_three_clickable_text_v4)
            is ReadFullSupportArticleTapped -> getString(R.string.wifi_read_full_support_article)
            is IDontSeeMyDiffuserTapped -> getString(R.string.device_setup_diffuser_do_not_see_my_diffuser_btn_text)
            is SelectDifferentDiffuserTapped -> getString(R.string.select_different_diffuser_btn_text)
            is RemindMeLaterTapped -> getString(R.string.device_setup_create_schedule_secondary_button)
            is ScanFragranceQRCodeContinueTapped -> getString(R.string.global_continue)
            is ContinueTapped -> getString(R.string.global_continue)
            is ScanFragranceVialTapped -> getString(R.string.scan_fragrance_vial)
            is SoundsGoodTapped -> getString(R.string.global_sounds_good)
            is CarouselContinueTapped<*> -> getString(R.string.global_continue)
            is RestartScanTapped -> getString(R.string.global_restart_scan)
            is AddNetworkManuallyTapped -> getString(R.string.wifi_setup_tips_enter_wifi_manually)
            is SendWiFiPasswordTapped -> getString(R.string.global_save)
            is AddDiffuserTapped -> getString(R.string.fragment_rooms_add_diffuser)
            is ScanFragranceVialsTapped -> getString(R.string.scan_fragrance_vials)
            is ChangeFragranceVialsTapped -> getQuantityString(R.plurals.change_fragrance_vial, 1)
            is SkipBayConfirmContinueTapped -> getString(R.string.global_continue)
            is SkipBayConfirmCancelTapped -> getString(R.string.global_cancel)
            is LearnMoreTapped -> getString(R.string.global_learn_more_camelcase)
            is TryAgainTapped -> getString(R.string.global_try_again)
            is ChooseDifferentNetworkTapped -> getString(R.string.connect_to_saved_network_choose_different_network)
            is ConnectTapped -> getString(R.string.connect_to_saved_network_connect)
            is IdontSeeMyWifiNetworkTapped -> getString(R.string.select_wifi_network_i_dont_see_my_network)
            is CarouselNextTapped<*> -> getString(R.string.global_stepper_next)
            is InsertFragranceVialDoneTapped -> getString(R.string.global_done)
            is RemoveFragranceVialContinueTapped -> getString(R.string.global_continue)
            is CarPairingModeContinueTapped -> getString(R.string.global_continue)
            is CarDontSeeDiffuserTapped -> getString(R.string.device_setup_diffuser_do_not_see_my_diffuser_btn_text)
            is CarRescanTapped -> getString(R.string.global_try_again)
            is CarNeedHelpTapped -> getString(R.string.global_need_help_contact_us)
            is UnknownFragrance.ScanFragranceCodeTapped -> getString(R.string.unknown_fragrance_dialog_scan_fragrance_code)
            is ConfirmUnknownFragrance.SaveAndContinueTapped -> getString(R.string.global_confirm)
            is ConfirmUnknownFragrance.ReScanTapped -> getString(R.string.confirm_fragrance_rescan_code)
            is NoInternetConnectionRetryTapped -> getString(R.string.global_retry)
            is ChangeWiFiNetworkTapped -> getString(R.string.wifi_info_sheet_change_wifi_button)
            is WiFiConnectionHelpTapped -> getString(R.string.wifi_info_sheet_connection_help_button)
            is LearnAboutScentNotesTapped -> getString(R.string.scent_notes_learn_about_scents_web_view_title)
            is TryPairingAgainTapped -> getString(R.string.diffuser_pairing_failed_sheet_try_again_button)
            is SetUpDiffuserTapped -> getString(R.string.diffuser_list_empty_set_up_diffuser_button)
            is ShopDiffusersTapped -> getString(R.string.diffuser_list_empty_shop_diffusers_button)
            is RoomProfileButtonTapped.NextTapped -> getString(R.string.global_stepper_next)
            is RoomProfileButtonTapped.SkipTapped -> getString(R.string.global_skip)
            is RoomProfileButtonTapped.SaveDiffuserNameTapped -> getString(R.string.set_diffuser_name_button)
            is RoomProfileButtonTapped.DiffuserNameTapped -> getString(R.string.diffuser_name_label)
            is RoomProfileButtonTapped.DiffuserTypeTapped -> getString(R.string.room_type_and_size)
            is RoomProfileButtonTapped.SaveRoomProfileTapped -> getString(R.string.save_room_profile)
            else -> null
        }
}
