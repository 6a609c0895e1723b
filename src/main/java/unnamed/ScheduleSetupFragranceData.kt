/*
 * Holds one fragrance's display data with value equality over all five fields, including the
 * private brand, so equals, hashCode and toString all agree.
 */
package unnamed

class ScheduleSetupFragranceData(
    val name: String,
    private val brand: String,
    val vialCode: String,
    val placeholderColor: Int,
    val imageUrl: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScheduleSetupFragranceData) return false

        return name == other.name &&
            brand == other.brand &&
            vialCode == other.vialCode &&
            placeholderColor == other.placeholderColor &&
            imageUrl == other.imageUrl
    }

    override fun hashCode(): Int {
        // Each step multiplies by 31 before adding the next field's hash. Overflow simply wraps,
        // as Int arithmetic does.
        var result = name.hashCode()
        result = 31 * result + brand.hashCode()
        result = 31 * result + vialCode.hashCode()
        // placeholderColor is already an Int, so it is added directly.
        result = 31 * result + placeholderColor
        result = 31 * result + imageUrl.hashCode()
        return result
    }

    override fun toString(): String {
        return "ScheduleSetupFragranceData(" +
            "name=$name, " +
            "brand=$brand, " +
            "vialCode=$vialCode, " +
            "placeholderColor=$placeholderColor, " +
            "imageUrl=$imageUrl)"
    }
}
