package com.daldevio.android.discover

import android.app.Application

import androidx.lifecycle.viewModelScope

import com.daldevio.android.main.navigation.MainDLAction
import com.daldevio.base.entities.NoInternetConnectionException
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.network.NetworkUtility
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.Value
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.bleapi.base.utility.replaceOrPlusBy
import com.daldevio.datasources.entity.discover.DiscoverSection
import com.daldevio.datasources.entity.discover.items.ContentCardItem
import com.daldevio.datasources.entity.discover.items.ModalItem
import com.daldevio.explore.inspire.sections.GetDiscoverSectionsUseCase
import com.daldevio.usersession.UserSessionScope

import java.io.IOException

import com.braze.models.cards.CaptionedImageCard
import com.braze.models.cards.ShortNewsCard

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.update

import org.koin.android.annotation.KoinViewModel

import timber.log.Timber
import unnamed.fromCaptionedImageCard
import unnamed.fromShortNewsCard

@KoinViewModel
class DiscoverViewModel(application: Application) : BaseViewModel(application), Loggable {

    override val domain = Domain.DISCOVER
    override val fileName = "DiscoverViewModel"

    private val getDiscoverSectionsUseCase: GetDiscoverSectionsUseCase by UserSessionScope.getOrCreateScope().inject()

    private val _discoverScreenState = MutableStateFlow<DiscoverScreenState>(DiscoverScreenState.Loading)
    val discoverScreenState: StateFlow<DiscoverScreenState> = _discoverScreenState

    private val _showInternalWebView = MutableStateFlow(false)
    val isInternalWebViewVisible: StateFlow<Boolean> = _showInternalWebView

    private val _pendingDeepLink = MutableStateFlow<DiscoverDLAction?>(null)
    val pendingDeepLink = _pendingDeepLink.asStateFlow()

    private val _contentCards = MutableStateFlow<List<ContentCardItem>>(emptyList())
    val contentCards = _contentCards.asStateFlow()

    private val _containsSomeUnreadCard = MutableStateFlow(false)
    val containsSomeUnreadCard = _containsSomeUnreadCard.asStateFlow()

    init {
        refresh()
        observeContentCards()
    }

    private fun onGetDiscoverDataFailure(throwable: Throwable) {
        when (throwable) {
            is IOException, is NoInternetConnectionException -> {
                _discoverScreenState.value = DiscoverScreenState.Offline
            }
            else -> {
                Timber.e(this, "Failure getting discover data", throwable)
                _discoverScreenState.value = DiscoverScreenState.Error
            }
        }
    }

    private fun onGetDiscoverSectionsSuccess(sections: List<DiscoverSection>, modals: List<ModalItem>) {
        if (sections.isEmpty()) {
            _discoverScreenState.value = DiscoverScreenState.Empty
            return
        }
        _discoverScreenState.value = DiscoverScreenState.Content(sections, modals)
    }

    fun observeContentCards() {
        taskManager.launch("com.daldevio.android.call_type.observe_content_cards", LocalDispatchers.IO) {
            brazeManager.observeContentCards()
                .debounce(200)
                .collectLatest {
                    val shortNewsCards = it.allCards
                        .filterIsInstance<ShortNewsCard>()
                        .map { card -> fromShortNewsCard(card) }
                    val captionImageCards = it.allCards
                        .filterIsInstance<CaptionedImageCard>()
                        .map { card -> fromCaptionedImageCard(card) }
                    // Ascending sort order, then newest first
                    val cards =  (shortNewsCards + captionImageCards).sortedWith(
                        compareBy({ card -> card.sortOrder }, { card -> -card.created })
                    )
                    _contentCards.update { cards }
                    _containsSomeUnreadCard.update { cards.any { card -> !card.isClicked } }
                }
        }
    }

    fun processDeepLinkAction(openSettingsDLAction: MainDLAction.OpenDiscover?) {
        openSettingsDLAction?.consume { uri ->
            taskManager.launch {
                _pendingDeepLink.update { DiscoverDLAction.fromDeepLink(uri) }
            }
        }
    }

    fun refresh() {
        viewModelScope.launch {
            _discoverScreenState.value = DiscoverScreenState.Loading
            getDiscoverSectionsUseCase.run().collectLatest {
                when (it) {
                    is Value -> onGetDiscoverSectionsSuccess(it.responseValues.data.sections, it.responseValues.data.modals)
                    is Fail -> {
                        val throwable = if (!NetworkUtility.isOnline())
                            NoInternetConnectionException()
                        else
                            it.throwable
                        onGetDiscoverDataFailure(throwable)
                    }
                    is InProgress -> Unit
                }
            }
        }
    }

    fun setContentCardAsClicked(contentCardItem: ContentCardItem) {
        val cards = _contentCards.value.replaceOrPlusBy(contentCardItem.copy(isClicked = true)) { item ->
            item.id == contentCardItem.id
        }
        _contentCards.update { cards }
        _containsSomeUnreadCard.update { cards.any { card -> !card.isClicked } }
    }

    fun setInternalWebViewVisible(visible: Boolean) {
        _showInternalWebView.value = visible
    }
}
