/*
 * Bundles a banner's label, icon resource, uf2 colours and type with an optional underlined button
 * label and its click callback.
 */
package unnamed

data class CommonCarStatusBannersData(
    val bannerStatusLabel: String,
    val bannerUnderlineButtonLabel: String? = null,
    val bannerStatusIconRes: Int,
    val bannerStatusItemsColor: uf2,
    val bannerBackgroundColor: uf2,
    val onUnderLineButtonClick: (() -> Unit)?,
    val diffuserControlStatusBannersType: DiffuserControlStatusBannersType
)
