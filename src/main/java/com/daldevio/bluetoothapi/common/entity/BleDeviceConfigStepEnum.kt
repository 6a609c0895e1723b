/*
 * Orders the steps of a device configuration sequence, and incrementRegular picks the next step
 * from the AWS, Wi-Fi change and provisioning flags, skipping steps a flow does not need.
 */
package com.daldevio.bluetoothapi.common.entity

enum class BleDeviceConfigStepEnum {
    INITIAL,
    GET_PROVISION_DATA,
    SET_SECURITY_MODE,
    SET_DEVICE_UID,
    SEND_CERT_ID,
    SEND_ROOT_CA,
    SEND_CERT,
    SEND_PRIVATE_KEY,
    SET_WIFI_SSID,
    SET_WIFI_PASSWORD,
    SWITCH_ENVIRONMENT,
    DISCONNECT_FROM_AP,
    CONNECT_TO_AP,
    RECONNECTING,
    GET_WIFI_STATUS,
    PRECLAIM_DEVICE,
    INIT_SHADOW
    ;

    fun incrementRegular(
        isAwsEnabled: Boolean,
        isChangingWifi: Boolean,
        isProvisioningEnabled: Boolean,
    ): BleDeviceConfigStepEnum {
        // Branches are tried in order; e.g. without AWS, INITIAL goes to SET_DEVICE_UID and then
        // straight to SET_WIFI_SSID, skipping the certificate steps. Any unmatched step moves to
        // the next declared one.
        return if (isAwsEnabled && isChangingWifi && equals(INITIAL)) {
            SET_SECURITY_MODE
        } else if (isAwsEnabled && isChangingWifi && equals(SET_DEVICE_UID)) {
            SET_WIFI_SSID
        } else if (isAwsEnabled && isChangingWifi && equals(GET_WIFI_STATUS)) {
            INIT_SHADOW
        } else if (isAwsEnabled && !isProvisioningEnabled && equals(INITIAL)) {
            SET_SECURITY_MODE
        } else if (isAwsEnabled && !isProvisioningEnabled && equals(SET_DEVICE_UID)) {
            SET_WIFI_SSID
        }
        else if (!isAwsEnabled && equals(INITIAL)) {
            SET_DEVICE_UID
        } else if (!isAwsEnabled && equals(SET_DEVICE_UID)) {
            SET_WIFI_SSID
        } else {
            val values = BleDeviceConfigStepEnum.values()
            // mod wraps the last step, INIT_SHADOW, back to INITIAL.
            values[(this.ordinal + 1).mod(values.size)]
        }
    }
}
