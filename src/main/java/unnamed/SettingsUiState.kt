package unnamed

/** What the settings tab shows: the notifications-permission banner and the flag-gated menu entries. */
data class SettingsUiState(
    val isPermissionBannerVisible: Boolean = false,
    val notificationsEnabled: Boolean = false,
    val alexaEnabled: Boolean = false,
    val developerEnabled: Boolean = false,
    val betaEnabled: Boolean = false,
)
