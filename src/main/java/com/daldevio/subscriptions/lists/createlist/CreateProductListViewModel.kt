/*
 * Drives the create-list screen state: createList runs the use case through
 * taskManager.executeSafely and maps each emitted result onto one state flow, moving to
 * Submitting, then ListCreated or Error, and logs success and failure with the list name. The UI
 * reads uiState and calls resetUiState to go back to Idle once it has handled a final state.
 */
package com.daldevio.subscriptions.lists.createlist

import android.app.Application

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onProgress
import com.daldevio.base.utility.onValue
import com.daldevio.baseui.viewmodel.BaseViewModel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest

import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.inject

import timber.log.Timber

@KoinViewModel
class CreateProductListViewModel(
    application: Application
) : BaseViewModel(application) {
    override val domain = Domain.SUBSCRIPTIONS
    override val fileName = "CreateProductListViewModel"

    private val createProductListUseCase: CreateProductListUseCase by inject()

    /**
     * Starts as Idle; only this class writes it, and callers get the read-only view below.
     */
    private val _uiState = MutableStateFlow<CreateProductListUiState>(CreateProductListUiState.Idle)
    val uiState: StateFlow<CreateProductListUiState> = _uiState.asStateFlow()

    fun createList(listName: String) = taskManager.executeSafely(
        "com.daldevio.android.call_type.create_product_list"
    ) {
        createProductListUseCase
            .run(CreateProductListUseCase.CreateListRequestValues(listName))
            .collectLatest {
                it.onProgress {
                    _uiState.value = CreateProductListUiState.Submitting
                }.onValue { response ->
                    with(response.productList) {
                        // Here name is the requested listName parameter, since a local beats a
                        // receiver member, while list_id comes from the returned productList.
                        val logData = mapOf(
                            "list_id" to listId,
                            "name" to listName
                        )
                        Timber.i(
                            this@CreateProductListViewModel,
                            "Product list created",
                            null,
                            "createList",
                            logData
                        )
                        _uiState.value = CreateProductListUiState.ListCreated(listId, displayName)
                    }
                }.onFail { throwable ->
                    Timber.e(
                        this@CreateProductListViewModel,
                        "Error creating product list",
                        throwable,
                        "createList",
                        mapOf("name" to listName)
                    )
                    _uiState.value = CreateProductListUiState.Error
                }
            }
    }

    /**
     * Without this, ListCreated or Error stays the current value and any new collector receives it
     * again at once.
     */
    fun resetUiState() {
        _uiState.value = CreateProductListUiState.Idle
    }
}
