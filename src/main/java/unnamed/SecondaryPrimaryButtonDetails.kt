/*
 * Button model defaulting to outlined style and padding_80, delegating every TextButtonModel
 * member to buttonDetails.
 */
package unnamed

data class SecondaryPrimaryButtonDetails(
    val buttonType: ButtonStyle = ButtonStyle.OUTLINED_BUTTON,
    val bottomPadding: Int = R.dimen.padding_80,
    val buttonDetails: ButtonConfig,
) : TextButtonModel by buttonDetails
