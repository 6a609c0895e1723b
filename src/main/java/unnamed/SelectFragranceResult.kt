/*
 * Bundles a SelectAction, a fragrance code and a NextStep as one value-compared result.
 */
package unnamed

data class SelectFragranceResult(
    val action: SelectAction,
    val fragranceCode: String,
    val nextStep: NextStep
)
