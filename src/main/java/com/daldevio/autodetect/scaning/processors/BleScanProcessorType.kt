/*
 * Identifies processors so a coordinator can unregister them by kind.
 */
package com.daldevio.autodetect.scaning.processors

enum class BleScanProcessorType {
    CAR_PRO_AUTO_CONNECT,
    AUTO_PAIRING
}
