/*
 * Holds a certificate id, CA and device certificate PEMs, and a private key, all as strings.
 */
package com.daldevio.datasources.entity

data class DataDeviceProvisionEntity(
    val certId: String,
    val caCertPem: String,
    val certPem: String,
    val privateKey: String,
)
