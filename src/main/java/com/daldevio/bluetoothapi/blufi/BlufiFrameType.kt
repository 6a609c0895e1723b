package com.daldevio.bluetoothapi.blufi

/**
 * Byte values repeat across groups. CONTROL_FRAME, ACK and CD_GET_DEVICE_DETAILS are all 0x00, and
 * DATA_FRAME, SEND_NEGATIVE_ACK and CD_GET_HEATER_AND_NIGHTLIGHT are all 0x01. A byte alone
 * therefore does not identify one entry.
 */
internal enum class BlufiFrameType(val byte: Byte) {
  /**
   * The Blufi subtypes below are multiples of 4 ORed onto this value, which leaves the two low
   * bits for the frame kind. This entry and DATA_FRAME must stay declared before the entries that
   * call [or] on them. Enum entries are created in order, so an entry declared later would still
   * be null here.
   */
  CONTROL_FRAME(0x00),
  /**
   * Used as the base for the data frame subtypes; for example, DATA_FRAME.or(0x0C) gives 0x0D for
   * SET_WIFI_PASSWORD.
   */
  DATA_FRAME(0x01),

  /**
   * Blufi Control Frames
   */

  /** Acknowledgement */
  ACK(CONTROL_FRAME.or(0x00).toByte()),

  /** Security Mode Request */
  SET_SECURITY_MODE(CONTROL_FRAME.or(0x04).toByte()),

  /** Connect ESP32 to access point (e.g. WiFi router) */
  CONNECT_TO_AP(CONTROL_FRAME.or(0x0C).toByte()),

  /** Disconnect ESP32 from access point (e.g. WiFi router) */
  DISCONNECT_FROM_AP(CONTROL_FRAME.or(0x10).toByte()),

  /** Get WiFi Connection Status */
  GET_WIFI_STATUS(CONTROL_FRAME.or(0x14).toByte()),

  /** Get Blufi version number */
  GET_VERSION(CONTROL_FRAME.or(0x1C).toByte()),

  /** Disconnect Bluetooth (BLE disconnection) */
  DISCONNECT_BLE(CONTROL_FRAME.or(0x20).toByte()),

  /** Get WiFi Scan list */
  GET_WIFI_LIST(CONTROL_FRAME.or(0x24).toByte()),

  /**
   * Blufi Data Frames
   */

  /** Negative Acknowledgement */
  SEND_NEGATIVE_ACK(DATA_FRAME.or(0x00).toByte()),

  /** Send Access Point SSID */
  SET_WIFI_SSID(DATA_FRAME.or(0x08).toByte()),

  /** Send Access Point Password */
  SET_WIFI_PASSWORD(DATA_FRAME.or(0x0C).toByte()),

  /** Send Server Username (validation app backend only) */
  SET_USERNAME(DATA_FRAME.or(0x24).toByte()),

  /** Send CA (Certificate Authority) file to ESP32 (validation app backend only) */
  SET_CA(DATA_FRAME.or(0x28).toByte()),

  /** Send Client Certificate file to ESP32 (validation app backend only) */
  CLIENT_CERT(DATA_FRAME.or(0x2C).toByte()),

  /** Send Client Private Key file to ESP32 (validation app backend only) */
  CLIENT_PRIVATE_KEY(DATA_FRAME.or(0x34).toByte()),

  /** Wi-Fi Response */
  WIFI_RESPONSE(DATA_FRAME.or(0x3C).toByte()),

  /** Respond to version request */
  REPLY_VERSION(DATA_FRAME.or(0x40).toByte()),

  /** Send access point list (SSID + RSSI) */
  WIFI_LIST_RESPONSE(DATA_FRAME.or(0x44).toByte()),

  /** Send error info */
  GET_ERROR_INFO(DATA_FRAME.or(0x48).toByte()),

  /** Send custom data */
  CUSTOM_DATA(DATA_FRAME.or(0x4C).toByte()),

  /**
   * Custom Commands (type = Command Frame (0))
   *
   * Frames that are not Blufi specific.
   */

  /** Request information about the device including it's firmware version and serial number */
  CD_GET_DEVICE_DETAILS(0x00),

  /** Request whether the Nightlight and Heater options are discovered hardware options */
  CD_GET_HEATER_AND_NIGHTLIGHT(0x01),

  /** Request the status of the device */
  CD_GET_DEVICE_STATUS(0x02),

  /** Control the heater of bay1 */
  CD_CONTROL_BAY1_HEATER(0x03),

  /** Control the heater of bay2 (if available) */
  CD_CONTROL_BAY2_HEATER(0x04),

  /**
   * Issue a scan of the local network for WiFi points. **Caution**: It is not a good idea to run
   * this command more than three times per minute!
   */
  CD_START_WIFI_SCAN(0x05),

  /**
   * Control the status of the white led at the front of the device. Useful for position the device
   * as per user instructions
   */
  CD_CONTROL_STATUS_LED(0x06),

  /** In case the device has multiple bays on board select the one to operate */
  CD_SELECT_BAY(0x07),

  /** Control light rings of bay1 */
  CD_CONTROL_BAY1_LIGHTS(0x08),

  /** Control light rings of bay2 */
  CD_CONTROL_BAY2_LIGHTS(0x09),

  /** Writes the device's UID to its EEPROM */
  CD_SET_DEVICE_UID(0x0A),

  /** Returns device characteristics, FW version, voltages & currents */
  CD_GET_DEVICE_UID(0x0B),

  /** Requests info on cloud connectivity */
  CD_GET_SERVER_CONNECTION_STATUS(0x0C),

  /** Control light rings of bays together */
  CD_SET_LIGHT_VALUES(0x0D),

  /** Set the BIST step persistently */
  CD_SET_BIST_STATUS(0x0E),

  /** Sets the status of the voice guided onboarding | Single Bay ONLY */
  CD_SET_ONBOARDING_STATES(0x0F),

  /** Send localhost endpoints and set connection to temporary */
  CD_SWITCH_OPERATING_ENV(0x10),

  /** Control the heater of bay1 check support separately*/
  CD_CONTROL_BAY1_HEATER_TEMP(0x11),

  /** Control the heater of bay2 if support available check separately*/
  CD_CONTROL_BAY2_HEATER_TEMP(0x12),

  /** Writes the device's MQTT user name to the EEPROM */
  CD_SEND_MQTT_USERNAME(0x13),

  /** Writes the device's MQTT CA to the Flash */
  CD_SEND_MQTT_CA(0x14),

  /** Writes the device's MQTT Certificate to the Flash */
  CD_SEND_MQTT_CERT(0x15),

  /** Writes the device's MQTT Public key to the Flash */
  CD_SEND_MQTT_PUBLIC_KEY(0x16),

  /** Writes the device's MQTT Private key to the Flash  */
  CD_SEND_MQTT_PRIVATE_KEY(0x17),

  /** Set the state of the light rings with the ambient light of the room */
  CD_SET_LIGHT_WITH_AMBIENT(0x18),

  /** Write data to register of light driver on device which used for checking connect setup. */
  CD_SET_CONNECT_CHECK_LIGHTS(0x19),

  /** Send the AWS certificate id */
  CD_SEND_AWS_CERT_ID(0x1A),

  /** Read the AWS certificate id */
  CD_READ_AWS_CERT_ID(0x1B),

  /** Get the thing name */
  CD_GET_THING_NAME(0x1E),

  /** Send temp ca file info before sending tlv file */
  CD_SEND_TEMP_CA(0x20),

  /** Send temp ca Cert info before sending tlv file */
  CD_SEND_TEMP_CERT(0x21),

  /** Send temp ca Private key info before sending tlv file */
  CD_SEND_TEMP_PRIVATE_KEY(0x22),

  /** Set the state of provisioning state */
  CD_SET_PROVISION_STATE(0x23),

  /** Report onboarding state */
  CD_REPORT_ONBOARDING_STATE(0x24),

  /** Set the state of provisioning data and getting the success or failure response back*/
  CD_SET_PROVISION_DATA(0x25),

  /**
   * -1 is stored as the byte 0xFF, which is outside the 0x00 to 0x25 range used by the other
   * custom codes.
   */
  CD_CUSTOM_FRAME_ERROR_STATUS(-1)
  ;

  /**
   * This returns an Int, so each entry converts the result with toByte(). For example,
   * CONTROL_FRAME.or(0x24) gives 0x24, and DATA_FRAME.or(0x48) gives 0x49.
   */
  internal fun or(i: Int) = i or byte.toInt()
}
