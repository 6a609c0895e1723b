/*
 * Holds the shown offer and whether it counts as applied, and exposes that pair read-only to the
 * screen. Every path in the screen that marks the offer done ends in applyOffer, which can only
 * set applied to true.
 */
package com.daldevio.subscriptions.unsubscribe.unsubscribealloffers

import android.app.Application

import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.designsystem.components.PuraSnackbarUiState
import com.daldevio.datasources.entity.subscriptions.EligibleOffer
import com.daldevio.subscriptions.unsubscribe.UnsubscribeOrderState

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import org.koin.android.annotation.KoinViewModel
import org.koin.core.annotation.InjectedParam

import unnamed.UnsubscribeOfferState

@KoinViewModel
class UnsubscribeAllApplyOfferViewModel(
    application: Application,
    @InjectedParam val basicOrderInfo: UnsubscribeOrderState.BasicOrderInfo,
    @InjectedParam private val offer: EligibleOffer
) : BaseViewModel(application) {

    /**
     * Skip and Pause start as applied, and every other offer starts unapplied; for example, a
     * Discount offer starts with applied false.
     */
    private val _uiState = MutableStateFlow(
        UnsubscribeOfferState(
            offer, offer is EligibleOffer.Skip || offer is EligibleOffer.Pause
        )
    )
    val uiState = _uiState.asStateFlow()

    /**
     * Idempotent: once applied is true, nothing sets it back to false.
     */
    fun applyOffer() {
        _uiState.update { it.copy(applied = true) }
    }

    /** A snackbar from the tab's coordinator tells that a sheet opened from this screen saved its change: the offer is applied. */
    fun handleSnackbar(snackbar: PuraSnackbarUiState) {
        applyOffer()
    }
}
