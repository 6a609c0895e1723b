/*
 * Integer model codes used by DiffuserModel; one code may cover several models.
 */
package com.daldevio.base.utility

object DiffuserModelCodes {
    const val MODEL_CODE_WALL = 1
    const val MODEL_CODE_CAR = 2
    const val MODEL_CODE_PLUS = 3
    const val MODEL_CODE_MINI = 4
}
