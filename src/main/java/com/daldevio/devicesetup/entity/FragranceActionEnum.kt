package com.daldevio.devicesetup.entity

import com.daldevio.base.entities.DiffuserBayType

/** What the fragrance set-up is asked to do, and in which bay. */
enum class FragranceActionEnum(val bay: DiffuserBayType) {
    INSERT_FIRST(DiffuserBayType.FIRST_BAY),
    INSERT_SECOND(DiffuserBayType.SECOND_BAY),
    REPLACE_FIRST(DiffuserBayType.FIRST_BAY),
    REPLACE_SECOND(DiffuserBayType.SECOND_BAY)
}
