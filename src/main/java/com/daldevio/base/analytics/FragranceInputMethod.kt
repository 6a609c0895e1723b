/*
 * Fragrance entry methods, each paired with the lowercase string used as its serialized name.
 */
package com.daldevio.base.analytics

enum class FragranceInputMethod(val serializedName: String) {
    MANUAL("manual"),
    SMART ("smart")
}
