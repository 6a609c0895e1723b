/*
 * Carries an alert dialog's optional title, description, button details and dismiss callback as
 * IAlertDialogDetails, all null by default.
 */
package com.daldevio.designsystem.utility

data class AlertDialogDetails(
    override val title: String? = null,
    override val description: String? = null,
    override val primaryButtonDetails: PrimaryButtonDetails? = null,
    override val secondaryButtonDetails: ButtonDetails? = null,
    override val onDismissRequest: (() -> Unit)? = null,
): IAlertDialogDetails
