/*
 * Fragrance insertion methods, each paired with the label FragranceAdded sends as its "method"
 * property.
 */
package com.daldevio.base.analytics

enum class FragranceInsertionMethod(val serializedName: String) {
    SMART_VIAL("Smart Vial"),
    QR_SCAN("Scan QR"),
    CODE_INPUT("Input Code")
}
