/*
 * Immutable fragrance setup details for a diffuser; the three radial colour strings default to
 * empty when omitted.
 */
package unnamed

data class DiffuserFragranceSetUpData(
        val fragranceWearTime:Long,
        val expectedLifeHours: String,
        val brandName:String,
        val fragranceName:String,
        val fragranceCode:String,
        val sqImgUrl:String,
        val radialStartColor:String = "",
        val radialIntermediateColor:String = "",
        val radialEndColor:String = ""
)
