/*
 * Carries a certificate id, the CA and device certificates as PEM text, and a private key.
 */
package unnamed

data class DataDeviceProvisionEntity(
        val certId:String,
        val caCertPem:String,
        val certPem:String,
        val privateKey:String
)
