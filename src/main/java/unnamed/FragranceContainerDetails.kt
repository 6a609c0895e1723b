package unnamed

/**
 * Contains details about fragrance container:
 * - url of the vial image
 * - y offset of the fragrance vial container
 * - flag defining if fragrance container should be visible
 */
class FragranceContainerDetails(
  val vialUrl: String?,
  val fragranceVialContainerYOffset: StaticPixels,
  val isFragranceVialContainerVisible: Boolean
) {
  /**
   * Value equality over all three fields. A null vialUrl equals only another null vialUrl.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is FragranceContainerDetails) return false

    return vialUrl == other.vialUrl &&
      fragranceVialContainerYOffset == other.fragranceVialContainerYOffset &&
      isFragranceVialContainerVisible == other.isFragranceVialContainerVisible
  }

  /**
   * Kotlin's hashCode() on a null vialUrl returns 0, so a missing URL does not throw here.
   */
  override fun hashCode() = (vialUrl.hashCode() * 31 +
    fragranceVialContainerYOffset.hashCode()) * 31 +
    isFragranceVialContainerVisible.hashCode()

  override fun toString() = "FragranceContainerDetails(" +
    "vialUrl=$vialUrl, " +
    "fragranceVialContainerYOffset=$fragranceVialContainerYOffset, " +
    "isFragranceVialContainerVisible=$isFragranceVialContainerVisible" +
    ")"
}
