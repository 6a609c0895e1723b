package unnamed

/**
 * Banner click handler; only a CONNECTION_TIPS banner type navigates, other types do nothing.
 */
class ConnectionTipsFilter(
    private val bannerType: DiffuserControlStatusBannersType,
    private val onSelect: (DiffuserNavigationTarget) -> Unit
) : (DiffuserControlStatusBannersType) -> Unit {
    operator override fun invoke(banner: DiffuserControlStatusBannersType) {
        // Checks the banner type captured at creation, not the clicked one
        if (bannerType == DiffuserControlStatusBannersType.CONNECTION_TIPS) {
            onSelect(DiffuserNavigationTarget.CONNECTION_TIPS)
        }
    }
}
