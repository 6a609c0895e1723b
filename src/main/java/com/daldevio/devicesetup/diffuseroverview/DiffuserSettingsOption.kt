package com.daldevio.devicesetup.diffuseroverview

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.isMini
import com.daldevio.base.R

/**
 * Options available when viewing a Diffuser's details.
 */
sealed interface DiffuserSettingsOption {
    /**
     * The name of this option.
     */
    @StringRes
    fun optionName(): Int

    /**
     * The content description of this option for screen reader accessibility.
     */
    @StringRes
    fun optionContentDescription(): Int

    /**
     * The content color to display for this option.
     */
    @ColorRes
    fun contentColor(): Int = R.color.text_primary

    /**
     * Any additional content color to display for the value of the option.
     */
    @ColorRes
    fun contentValueColor(): Int = R.color.grey_clint

    /**
     * Icon to show for this item, or null for no icon.
     */
    @DrawableRes
    fun optionIcon(): Int? = null

    /**
     * Change the name of the room that the diffuser is in.
     *
     * Note: If the Room Profile feature flag is enabled, this option will
     * be updated to Room Profile.
     */
    data object UpdateRoomName : DiffuserSettingsOption {
        /**
         * The flag is read on every call rather than cached, so the label follows whatever the
         * remote flag returns when the row is rendered.
         */
        override fun optionName(): Int =
            if (FeatureFlags.Remote.isRoomProfileEnabled()) {
                R.string.fragment_device_overview_room_profile
            } else {
                R.string.fragment_device_overview_room_name
            }

        /**
         * These overrides narrow the nullable return to Int because the option always has an icon.
         */
        override fun optionIcon(): Int = R.drawable.ic_home
        /**
         * The description stays the room-name one whichever label the flag selects.
         */
        override fun optionContentDescription(): Int = R.string.cd_room_name_option
    }

    /**
     * Change the timezone that the diffuser is in.
     */
    data object UpdateTimezone : DiffuserSettingsOption {
        override fun optionName(): Int = R.string.fragment_device_overview_timezone
        override fun optionIcon(): Int = R.drawable.ic_clock
        override fun optionContentDescription(): Int = R.string.cd_timezone_option
    }

    /**
     * Navigate to the network screen to change the WiFi network that the
     * diffuser is connected to.
     */
    data object UpdateWifiNetwork : DiffuserSettingsOption {
        override fun optionName(): Int = R.string.fragment_device_overview_wifi_network
        override fun optionIcon(): Int = R.drawable.ic_wifi_full_new
        override fun optionContentDescription(): Int = R.string.cd_wifi_network_option
    }

    /**
     * Navigate to diffuser information screen.
     */
    data object OpenDiffuserInfo : DiffuserSettingsOption {
        override fun optionName(): Int = R.string.fragment_device_overview_diffuser_info
        override fun optionIcon(): Int = R.drawable.ic_info
        override fun optionContentDescription(): Int = R.string.cd_diffuser_info_option
    }

    /**
     * Navigate to fix my diffuser dialog.
     */
    data object OpenFixMyDiffuser : DiffuserSettingsOption {
        /**
         * With no optionIcon override this option keeps the default null and shows no icon.
         * UpdateBay1 and UpdateBay2 behave the same way.
         */
        override fun optionName(): Int = R.string.fragment_device_overview_fix_my_diffuser
        override fun optionContentDescription(): Int = R.string.cd_fix_my_diffuser_option
    }

    /**
     * Forget this diffuser.
     */
    data object ForgetDiffuser : DiffuserSettingsOption {
        override fun optionName(): Int = R.string.fragment_device_overview_forget_diffuser
        override fun optionContentDescription(): Int = R.string.cd_forget_diffuser_option
        override fun optionIcon(): Int = R.drawable.ic_delete
        /**
         * Only this option overrides contentColor, which marks the destructive action in the error
         * color. Its value color keeps the grey default.
         */
        override fun contentColor(): Int = R.color.error
    }

    /**
     * Open schedule settings screen of the Diffuser.
     */
    data object OpenSchedules : DiffuserSettingsOption {
        override fun optionName(): Int = R.string.fragment_device_settings_schedules
        override fun optionIcon(): Int = R.drawable.ic_calendar_new
        override fun optionContentDescription(): Int = R.string.fragment_device_settings_schedules
    }

    /**
     * Control the away mode setting option of the Diffuser.
     */
    data object ControlAwayMode : DiffuserSettingsOption {
        override fun optionName(): Int = R.string.fragment_device_settings_away_mode
        override fun optionIcon(): Int = R.drawable.ic_location_new
        override fun optionContentDescription(): Int = R.string.cd_away_mode_control_option
    }

    /**
     * Control the ambient light setting option of the Diffuser.
     */
    data object ControlAmbientLight : DiffuserSettingsOption {
        override fun optionName(): Int = R.string.fragment_device_settings_ambient_mode
        override fun optionIcon(): Int = R.drawable.ic_ambient_light
        override fun optionContentDescription(): Int = R.string.cd_ambient_light_control_option
    }

    /**
     * Navigate to update the name of the fragrance in Bay 1.
     */
    data object UpdateBay1 : DiffuserSettingsOption {
        override fun optionName(): Int = R.string.global_bay_1
        override fun optionContentDescription(): Int = R.string.cd_fragrance_slot_1_option
    }

    /**
     * Navigate to update the name of the fragrance in Bay 2.
     */
    data object UpdateBay2 : DiffuserSettingsOption {
        override fun optionName(): Int = R.string.global_bay_2
        override fun optionContentDescription(): Int = R.string.cd_fragrance_slot_2_option
    }

    /**
     * Navigate to replace fragrance #1. The text of this menu option will vary depending on the
     * [diffuserModel].
     */
    data class SwapBay1(val diffuserModel: DiffuserModel) : DiffuserSettingsOption {
        /**
         * This is a data class rather than an object because the label depends on the model. Two
         * SwapBay1 values are equal only when their models are equal. A Mini gets the unnumbered
         * replace label and every other model gets the bay 1 label.
         */
        override fun optionName(): Int =
            if (diffuserModel.isMini()) R.string.global_replace_bay else R.string.global_replace_bay_1

        override fun optionIcon(): Int = R.drawable.ic_swap_vial
        override fun optionContentDescription(): Int = R.string.cd_fragrance_slot_1_option
    }

    /**
     * Navigate to replace fragrance #2.
     */
    data object SwapBay2 : DiffuserSettingsOption {
        /**
         * This option carries no model, so its label is always the numbered bay 2 form.
         */
        override fun optionName(): Int = R.string.global_replace_bay_2
        override fun optionIcon(): Int = R.drawable.ic_swap_vial
        override fun optionContentDescription(): Int = R.string.cd_fragrance_slot_2_option
    }
}
