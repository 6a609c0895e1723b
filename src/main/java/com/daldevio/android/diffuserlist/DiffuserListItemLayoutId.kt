/*
 * Names two list item layouts: a diffuser card and a status entry.
 */
package com.daldevio.android.diffuserlist

enum class DiffuserListItemLayoutId {
    DIFFUSER_CARD_ID,
    STATUS_ID
}
