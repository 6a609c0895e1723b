/*
 * Turns optional location details into display text, falling back to raw coordinates when details
 * are null. formatAddress gives street, city and region lines, while formatAddressShort keeps only
 * the street line.
 */
package unnamed

import com.daldevio.datasources.entity.Coordinates
import com.daldevio.datasources.entity.LocationDetails

object AddressFormatter {
    fun formatAddress(
        locationDetails: LocationDetails?,
        coordinates: Coordinates,
    ): String = buildString {
        // Without details the coordinates are shown, split after the comma onto two lines.
        if (locationDetails != null) {
            append(locationDetails.addressLine1)
            locationDetails.addressLine2?.takeUnless { it.isBlank() }?.let { addressLine2 ->
                append(" $addressLine2")
            }
            locationDetails.city.takeUnless { it.isBlank() }?.let { city ->
                append("\n$city")
            }
            // The postal code appears only with a non-blank region. Trim drops the trailing space
            // when the code is empty, so region "CA" with code "" gives ", CA".
            locationDetails.region?.takeUnless { it.isBlank() }?.let { region ->
                append((", $region ${locationDetails.postalCode}").trim())
            }
        } else {
            append("${coordinates.latitude},\n${coordinates.longitude}")
        }
    }

    fun formatAddressShort(
        locationDetails: LocationDetails?,
        coordinates: Coordinates,
    ): String = buildString {
        if (locationDetails != null) {
            append(locationDetails.addressLine1)
            locationDetails.addressLine2?.takeUnless { it.isBlank() }?.let { addressLine2 ->
                append(" $addressLine2")
            }
        } else {
            append("${coordinates.latitude},\n${coordinates.longitude}")
        }
    }
}
