/*
 * Lists whether messages get a checksum, encryption, both or neither.
 */
package com.daldevio.bluetoothapi.common.entity

enum class SecurityModeType {
    NO_SECURITY,
    CHECKSUM_ONLY,
    ENCRYPTION_ONLY,
    ENCRYPTION_AND_CHECKSUM
}
