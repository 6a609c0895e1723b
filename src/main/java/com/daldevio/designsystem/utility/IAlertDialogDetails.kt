/*
 * Describes the content of an alert dialog: its texts, a dismiss callback and two button
 * descriptions, each of them nullable.
 */
package com.daldevio.designsystem.utility

interface IAlertDialogDetails {
    val title: String?
    val description: String?
    val onDismissRequest: (() -> Unit)?
    val primaryButtonDetails: PrimaryButtonDetails?
    val secondaryButtonDetails: ButtonDetails?
}
