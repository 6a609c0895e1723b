/*
 * Holds a fragrance's display name together with its numeric id.
 */
package unnamed

public class FragranceInfo(
    public val fragranceName: String,
    public val fragranceId: Long
)
