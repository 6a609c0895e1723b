package com.daldevio.bluetoothapi.blufi

import kotlin.experimental.and

/** Sent from Phone to ESP32 and from ESP32 to Phone if Blufi responds. */
internal enum class BlufiFrameControl(val byte: Byte) {
  /**
   * Each flag uses its own bit, so one control byte can hold several flags at once.
   */
  ENABLE_ENCRYPTION(0b1),
  ENABLE_CHECKSUM(0b10),
  DIRECTION_ESP_TO_PHONE(0b100),
  ACK_REQUIRED(0b1000),
  FRAME_HAS_MORE_FRAGMENTS(0b10000),
  ;

  /** Check if [frameControlByte] includes bits for this flag. */
  internal fun check(frameControlByte: Byte): Boolean = frameControlByte and byte == byte
}
