package com.daldevio.auth.createaccount

import com.daldevio.auth.common.InfoBottomSheetType

/** The sheets the create-account screen shows: an info sheet, or the terms and conditions. */
sealed interface CreateAccountBottomSheetType {
    data class InfoSheet(val sheetType: InfoBottomSheetType) : CreateAccountBottomSheetType
    data object TermsSheet : CreateAccountBottomSheetType
}
