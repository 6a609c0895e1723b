/*
 * Defines the callback type that receives sheet show and hide actions.
 */
@file:JvmName("ModalBottomSheetStateActionKt")

package com.daldevio.designsystem.components.bottomsheet

typealias ModalBottomSheetStateActionListener = ((ModalBottomSheetStateAction) -> Unit)
