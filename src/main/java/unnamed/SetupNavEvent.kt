/*
 * Navigation commands for location setup, updated settings carrying the new location and away-mode
 * flag, and returning to settings; each assigns destination a NavTransitions value.
 */
package unnamed

internal sealed class SetupNavEvent : NavigationCommand() {
    data class ToLocationSetup(val action: AwayModeLocationSetupAction) : SetupNavEvent() {
        override val destination = NavTransitions.hostFadeOutTransitions
    }

    data class ToUpdatedSettings(val newLocation: DiffuserLocation, val isAwayModeActive: Boolean) :
        SetupNavEvent() {

        override val destination = NavTransitions.mixedHostTransitions
    }

    data object BackToSettings : SetupNavEvent() {
        override val destination = NavTransitions.mixedHostTransitions
    }
}
