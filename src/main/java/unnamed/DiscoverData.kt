/*
 * Groups a list of DiscoverSection values with a list of ModalItem values.
 */
package unnamed

data class DiscoverData(
    val sections: List<DiscoverSection>,
    val modals: List<ModalItem>,
)
