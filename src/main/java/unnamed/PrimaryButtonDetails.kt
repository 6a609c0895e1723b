/*
 * Holds a primary button's style, padding resource ids and progress flag; its TextButtonModel
 * calls go to buttonDetails.
 */
package unnamed

data class PrimaryButtonDetails(
    val showProgressIndicator: Boolean = false,
    val buttonType: ButtonStyle = ButtonStyle.FILLED_BUTTON,
    val topPadding: Int = R.dimen.padding_32,
    val bottomPadding: Int = R.dimen.padding_80,
    val buttonDetails: ButtonConfig,
) : TextButtonModel by buttonDetails
