/*
 * Adds a title, background image and Group to the fields it forwards to ModalItemBase.
 */
package unnamed

data class GroupedIconItem(
    override val id: String,
    override val type: DiscoverSectionType,
    override val sequence: Int,
    override val action: NavigationAction?,
    val title: String,
    val backgroundImage: String,
    val group: Group
) : ModalItemBase(id, type, sequence, action)
