package com.daldevio.devicesetup.entity

/** What the fragrance set-up is asked to do, and in which bay. */
enum class FragranceActionEnum {
    INSERT_FIRST,
    INSERT_SECOND,
    REPLACE_FIRST,
    REPLACE_SECOND
}
