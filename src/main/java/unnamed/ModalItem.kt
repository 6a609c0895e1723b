/*
 * A modal entry with text and optional background media; identity, type, sequence and action go to
 * the base class.
 */
package unnamed

data class ModalItem(
    override val id: String,
    override val sequence: Int,
    override val type: ModalItemType,
    override val action: ModalAction?,
    val title: String,
    val description: String,
    val backgroundImage: String?,
    val framed: Boolean,
    val backgroundVideo: String?,
    val location: String,
    val onBackground: String
) : ModalItemBase(id, type, sequence, action) {
  /**
   * Framing counts only when a video is present.
   */
  val isVideoFramed
    get() = backgroundVideo != null && framed
}
