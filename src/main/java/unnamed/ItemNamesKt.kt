/*
 * Maps each image to its fragranceVialCode, keeping order and duplicates.
 */
package unnamed

val List<BayImage>.toNameList: List<String>
    get() = map { it.fragranceVialCode }
