/*
 * Runs the multi-step unsubscribe flow for one order as a nested navigation graph. It starts on
 * the fragrance-confirmation destination and can move through unsubscribe-all confirmation, reason
 * selection, offers, offer application and a final confirmation. Screens do not navigate directly:
 * each callback emits a NavigationCommand into the wrapper, whose handler passes it to navigate,
 * which either pushes a destination built from the command's data or leaves the flow. One
 * UnsubscribeOrderViewModel is shared by every destination except the final confirmation, while
 * the reasons, offers and apply-offer steps each build their own view model from parsed route
 * arguments. Every way out of the flow ends in onBackClick, after posting an outcome event to the
 * coordinator when one is given.
 */
package com.daldevio.subscriptions.unsubscribe

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavController
import com.daldevio.datasources.entity.subscriptions.WeeklyOrderFrequency
import com.daldevio.designsystem.utility.NavHost
import com.daldevio.designsystem.utility.NavigationCommand
import com.daldevio.designsystem.utility.SystemNavigationCommand
import com.daldevio.designsystem.utility.composable
import com.daldevio.designsystem.utility.rememberNavControllerWrapper
import com.daldevio.subscriptions.SubscriptionsFlow
import com.daldevio.subscriptions.unsubscribe.navigation.UnsubscribeAllApplyOffer
import com.daldevio.subscriptions.unsubscribe.navigation.UnsubscribeAllOffers
import com.daldevio.subscriptions.unsubscribe.navigation.UnsubscribeAllReasons
import com.daldevio.subscriptions.unsubscribe.unsubscribealloffers.UnsubscribeAllApplyOfferScreen
import com.daldevio.subscriptions.unsubscribe.unsubscribealloffers.UnsubscribeAllApplyOfferViewModel
import com.daldevio.subscriptions.unsubscribe.unsubscribealloffers.UnsubscribeAllOffersScreen
import com.daldevio.subscriptions.unsubscribe.unsubscribealloffers.UnsubscribeAllOffersStep
import com.daldevio.subscriptions.unsubscribe.unsubscribealloffers.UnsubscribeAllOffersViewModel
import com.daldevio.subscriptions.unsubscribe.unsubscribeallreasons.UnsubscribeAllReasonsFlowStep
import com.daldevio.subscriptions.unsubscribe.unsubscribeallreasons.UnsubscribeAllReasonsScreen
import com.daldevio.subscriptions.unsubscribe.unsubscribeallreasons.UnsubscribeAllReasonsViewModel
import java.time.LocalDateTime
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf
import androidx.activity.compose.BackHandler as BackHandlerEffect
import unnamed.ConfirmFragrancesDestination
import unnamed.ConfirmUnsubscribeAllDestination
import unnamed.CoordinatorViewModel
import androidx.navigation.NavGraphBuilder as NavGraphScope
import unnamed.SubscriptionsFlowLocal
import unnamed.UiEvent
import unnamed.UnsubscribeOrderCommand
import unnamed.UnsubscribeOrderGraph
import unnamed.UnsubscribedConfirmationDestination
import unnamed.UnsubscribedConfirmationScreen

/**
 * Entry point of the flow. The coordinator is optional; when it is null, no outcome events are
 * posted, but onBackClick is still called on every exit.
 */
@Composable
fun UnsubscribeOrderScreen(
    orderId: String,
    addressId: String,
    currentShippingDate: LocalDateTime,
    orderFrequency: WeeklyOrderFrequency?,
    action: UnsubscribeOrderAction,
    onBackClick: () -> Unit,
    coordinator: CoordinatorViewModel? = null,
) {
    // This view model is obtained outside the NavHost and handed to the destinations, so the steps
    // read and write one shared order state instead of each holding its own copy.
    val unsubscribeOrderViewModel: UnsubscribeOrderViewModel = koinViewModel()

    // Only orderId, addressId and action are keys. A recomposition with the same keys does not
    // initialize again. A change to currentShippingDate or orderFrequency alone does not rerun
    // initialize either.
    LaunchedEffect(orderId, addressId, action) {
        unsubscribeOrderViewModel.initialize(orderId, addressId, currentShippingDate, orderFrequency, action)
    }
    
    // The wrapper calls this handler with each command set on it, together with its
    // NavHostController, so navigate works on the controller that owns this graph.
    val navControllerWrapper = rememberNavControllerWrapper { command, navHostController ->
        navigate(command, navHostController, onBackClick, coordinator)
    }
    // System back reports CompletedWithBack and calls onBackClick. This is the same pair navigate
    // uses when NavigateBack finds nothing left to pop.
    BackHandlerEffect {
        coordinator?.postUiEvent(UiEvent.CompletedWithBack)
        onBackClick()
    }
    // Every screen inside the graph reads NATIVE_SUBSCRIPTIONS from SubscriptionsFlowLocal.
    CompositionLocalProvider(
        value = SubscriptionsFlowLocal provides SubscriptionsFlow.NATIVE_SUBSCRIPTIONS
    ) {
        // ConfirmFragrancesDestination is the start destination, and the graph is registered under
        // UnsubscribeOrderGraph.route. Each builder below turns screen callbacks into commands for
        // the wrapper.
        NavHost(navControllerWrapper, ConfirmFragrancesDestination.route, route = UnsubscribeOrderGraph.route) {
            confirmFragrances(unsubscribeOrderViewModel) {
                navControllerWrapper.setNavigationCommand(it)
            }
            confirmUnsubscribeAll(unsubscribeOrderViewModel) {
                navControllerWrapper.setNavigationCommand(it)
            }
            unsubscribeAllReasons(unsubscribeOrderViewModel) {
                navControllerWrapper.setNavigationCommand(it)
            }
            unsubscribeAllOffers(unsubscribeOrderViewModel) {
                navControllerWrapper.setNavigationCommand(it)
            }
            unsubscribeAllApplyOffer(unsubscribeOrderViewModel) {
                navControllerWrapper.setNavigationCommand(it)
            }
            unsubscribedConfirmation {
                navControllerWrapper.setNavigationCommand(it)
            }
        }
    }
}

/**
 * This is the start step. Unsubscribing goes straight to the final confirmation, and the
 * dive-and-save path opens the unsubscribe-all confirmation. Cancel sends NavigateBack, which
 * leaves the flow only if navigateUp cannot pop.
 */
private fun NavGraphScope.confirmFragrances(
    unsubscribeOrderViewModel: UnsubscribeOrderViewModel,
    onEvent: (NavigationCommand) -> Unit,
) {
    composable(ConfirmFragrancesDestination.route, ConfirmFragrancesDestination.arguments) {
        UnsubscribeConfirmFragrancesScreen(
            onUnsubscribed = {
                onEvent(UnsubscribeOrderCommand.NavigateToUnsubscribedConfirmation)
            },
            onOpenDiveAndSave = {
                onEvent(UnsubscribeOrderCommand.NavigateToConfirmUnsubscribeAll)
            },
            onCancelClick = {
                onEvent(SystemNavigationCommand.NavigateBack)
            },
            false,
            viewModel = unsubscribeOrderViewModel,
        )
    }
}

/**
 * The screen forwards basicOrderInfo and productTypes to the reasons step without a
 * primaryDispositionReason. Dismissing sends ExitFlow with no flags set, which navigate reports as
 * CompletedWithBack.
 */
private fun NavGraphScope.confirmUnsubscribeAll(
    unsubscribeOrderViewModel: UnsubscribeOrderViewModel,
    onEvent: (NavigationCommand) -> Unit,
) {
    composable(ConfirmUnsubscribeAllDestination.route, ConfirmUnsubscribeAllDestination.arguments) {
        ConfirmUnsubscribeAllScreen(
            onNavigateToUnsubscribeAllReasons = { basicOrderInfo, productTypes ->
                onEvent(
                    UnsubscribeOrderCommand.NavigateToUnsubscribeAllReasons(
                        basicOrderInfo = basicOrderInfo,
                        productTypes = productTypes,
                    )
                )
            },
            onNavigateBack = {
                onEvent(SystemNavigationCommand.NavigateBack)
            },
            onDismissRequested = {
                onEvent(UnsubscribeOrderCommand.ExitFlow())
            },
            unsubscribeOrderViewModel = unsubscribeOrderViewModel
        )
    }
}

/**
 * This is the last step of the offer path. Okay exits with isOfferApplied set, which navigate
 * reports as CompletedWithNeedsSupport, and back pops to the offers list.
 */
private fun NavGraphScope.unsubscribeAllApplyOffer(
    unsubscribeOrderViewModel: UnsubscribeOrderViewModel,
    onEvent: (NavigationCommand) -> Unit,
) {
    // Arguments only come from getDestination in navigate. An entry whose arguments parse to null
    // throws IllegalArgumentException instead of showing the screen.
    composable(
        UnsubscribeAllApplyOffer.route,
        UnsubscribeAllApplyOffer.arguments
    ) { backStackEntry ->
        val navArgs = UnsubscribeAllApplyOffer.parseArgs(backStackEntry)
            ?: throw IllegalArgumentException("Unsubscribe All Apply Offer destination arguments are null")

        // The parsed basicOrderInfo and eligibleOffer reach the view model as Koin parameters. A
        // change to the argument set must be matched here and where the view model is defined.
        val viewModel: UnsubscribeAllApplyOfferViewModel = koinViewModel {
            parametersOf(
                navArgs.basicOrderInfo,
                navArgs.eligibleOffer,
            )
        }

        UnsubscribeAllApplyOfferScreen(
            onOkayClick = {
                onEvent(UnsubscribeOrderCommand.ExitFlow(isOfferApplied = true))
            },
            onBackClick = {
                onEvent(SystemNavigationCommand.NavigateBack)
            },
            viewModel = viewModel,
            unsubscribeOrderViewModel = unsubscribeOrderViewModel
        )
    }
}

/**
 * Shows the offers that fit the chosen cancellation reasons. From here the user either applies one
 * offer or unsubscribes anyway.
 */
private fun NavGraphScope.unsubscribeAllOffers(
    unsubscribeOrderViewModel: UnsubscribeOrderViewModel,
    onEvent: (NavigationCommand) -> Unit,
) {
    // The arguments come from the route that navigate builds from a NavigateToUnsubscribeAllOffers
    // command. If they cannot be parsed, composing the entry throws.
    composable(
        UnsubscribeAllOffers.route,
        UnsubscribeAllOffers.arguments
    ) { backStackEntry ->
        val navArgs = UnsubscribeAllOffers.parseArgs(backStackEntry)
            ?: throw IllegalArgumentException("Unsubscribe All Offers destination arguments are null")

        // The view model gets the order info and both cancellation reasons. The offer list is not
        // passed to it.
        val viewModel: UnsubscribeAllOffersViewModel = koinViewModel {
            parametersOf(
                navArgs.basicOrderInfo,
                navArgs.primaryCancellationReason,
                navArgs.secondaryCancellationReason,
            )
        }

        // The eligible offers go straight to the screen from the route arguments.
        val eligibleOffers = navArgs.eligibleOffers
        UnsubscribeAllOffersScreen(
            eligibleOffers = eligibleOffers,
            onNextStep = { step ->
                when (step) {
                    is UnsubscribeAllOffersStep.ApplyOffer -> {
                        // ApplyOffer carries the single chosen offer, so the next step needs no
                        // list.
                        onEvent(
                            UnsubscribeOrderCommand.NavigateToUnsubscribeAllApplyOffer(
                                step.basicOrderInfo,
                                step.eligibleOffer
                            )
                        )
                    }

                    // Declining every offer goes to the same final confirmation as a direct
                    // unsubscribe.
                    UnsubscribeAllOffersStep.Unsubscribe -> {
                        onEvent(UnsubscribeOrderCommand.NavigateToUnsubscribedConfirmation)
                    }
                }
            },
            onCancelClick = {
                onEvent(UnsubscribeOrderCommand.ExitFlow())
            },
            onBackClick = {
                onEvent(SystemNavigationCommand.NavigateBack)
            },
            viewModel = viewModel,
            unsubscribeOrderViewModel = unsubscribeOrderViewModel,
        )
    }
}

/**
 * The reasons step can stack on itself. Choosing a primary reason that has secondary reasons
 * pushes a second entry of the same route that carries that primary reason.
 */
private fun NavGraphScope.unsubscribeAllReasons(
    unsubscribeOrderViewModel: UnsubscribeOrderViewModel,
    onEvent: (NavigationCommand) -> Unit,
) {
    composable(
        route = UnsubscribeAllReasons.route,
        arguments = UnsubscribeAllReasons.arguments
    ) { backStackEntry ->
        val navArgs = UnsubscribeAllReasons.parseArgs(backStackEntry)
            ?: throw IllegalArgumentException("Unsubscribe All Reasons destination arguments are null")

        // The back stack entry is passed as owner so that each stacked reasons entry keeps a
        // separate view model built from its own arguments. For example, the first entry has no
        // primaryDispositionReason and the pushed one has the chosen reason. Popping back from the
        // second entry shows the first one again with its own state.
        val viewModel: UnsubscribeAllReasonsViewModel = koinViewModel(viewModelStoreOwner = backStackEntry) {
            parametersOf(
                navArgs.basicOrderInfo,
                navArgs.productTypes,
                navArgs.primaryDispositionReason,
            )
        }
        UnsubscribeAllReasonsScreen(
            onNextFlowStep = { flowStep ->
                when (flowStep) {
                    is UnsubscribeAllReasonsFlowStep.ShowSecondaryReasons -> {
                        // This navigates to the route of the screen already shown, adding an entry
                        // instead of replacing it.
                        onEvent(
                            UnsubscribeOrderCommand.NavigateToUnsubscribeAllReasons(
                                flowStep.basicOrderInfo,
                                flowStep.productTypes,
                                flowStep.primaryDispositionReason
                            )
                        )
                    }

                    is UnsubscribeAllReasonsFlowStep.ShowOffers -> {
                        // The eligible offers and both cancellation reasons are packed into the
                        // offers route.
                        onEvent(
                            UnsubscribeOrderCommand.NavigateToUnsubscribeAllOffers(
                                flowStep.basicOrderInfo,
                                flowStep.eligibleOffers,
                                flowStep.primaryCancellationReason,
                                flowStep.secondaryCancellationReason
                            )
                        )
                    }

                    is UnsubscribeAllReasonsFlowStep.NoNavigation -> {
                        // no op
                    }

                    // When the reasons lead to no offer step, the flow goes straight to the final
                    // confirmation.
                    UnsubscribeAllReasonsFlowStep.Unsubscribe -> {
                        onEvent(UnsubscribeOrderCommand.NavigateToUnsubscribedConfirmation)
                    }
                }
            },
            onBackClick = {
                onEvent(SystemNavigationCommand.NavigateBack)
            },
            onCancelClick = {
                onEvent(UnsubscribeOrderCommand.ExitFlow())
            },
            viewModel = viewModel,
            unsubscribeViewModel = unsubscribeOrderViewModel,
        )
    }
}

/**
 * This step needs no shared view model. Finishing exits with isUnsubscribed set, which navigate
 * reports as CompletedWithSuccess.
 */
private fun NavGraphScope.unsubscribedConfirmation(
    onEvent: (NavigationCommand) -> Unit,
) {
    composable(UnsubscribedConfirmationDestination.route, UnsubscribedConfirmationDestination.arguments) {
        UnsubscribedConfirmationScreen(
            onSuccess = {
                onEvent(UnsubscribeOrderCommand.ExitFlow(isUnsubscribed = true))
            }
        )
    }
}

/**
 * Turns each command into one navigation or exit. Commands that move forward push a route built
 * from the command's data, and exit commands post an outcome and hand control back through
 * onBackClick.
 */
private fun navigate(
    navCommand: NavigationCommand,
    navHostController: NavController,
    onBackClick: () -> Unit,
    coordinator: CoordinatorViewModel?,
) {
    // Among system commands only NavigateBack has an effect, and all other subtypes fall through
    // with no action.
    when (navCommand) {
        is SystemNavigationCommand -> {
            // Leave the flow only when there is nothing left to pop inside it
            if (navCommand is SystemNavigationCommand.NavigateBack && !navHostController.navigateUp()) {
                coordinator?.postUiEvent(UiEvent.CompletedWithBack)
                onBackClick()
            }
        }
        is UnsubscribeOrderCommand -> {
            when (navCommand) {
                UnsubscribeOrderCommand.NavigateToConfirmUnsubscribeAll -> {
                    // This destination takes no arguments, so the route comes from getDestination
                    // with none.
                    val route = ConfirmUnsubscribeAllDestination.getDestination()
                    navHostController.navigate(route)
                }
                UnsubscribeOrderCommand.NavigateToUnsubscribedConfirmation -> {
                    navHostController.navigate(UnsubscribedConfirmationDestination.getDestination())
                }
                is UnsubscribeOrderCommand.ExitFlow -> {
                    // isUnsubscribed is checked first, so it wins if both flags are set.
                    // ExitFlow(isOfferApplied = true) reaches the second branch, and ExitFlow with
                    // neither flag true reaches the last. onBackClick runs after the event in
                    // every case.
                    if (navCommand.isUnsubscribed) {
                        coordinator?.postUiEvent(UiEvent.CompletedWithSuccess)
                    } else if (navCommand.isOfferApplied) {
                        coordinator?.postUiEvent(UiEvent.CompletedWithNeedsSupport)
                    } else {
                        coordinator?.postUiEvent(UiEvent.CompletedWithBack)
                    }
                    onBackClick()
                }
                is UnsubscribeOrderCommand.NavigateToUnsubscribeAllOffers -> {
                    // The route is built from an args object holding exactly what the offers
                    // destination later gets back from parseArgs.
                    val route = UnsubscribeAllOffers.getDestination(
                        UnsubscribeAllOffers.UnsubscribeAllOffersArgs(
                            basicOrderInfo = navCommand.basicOrderInfo,
                            eligibleOffers = navCommand.eligibleOffers,
                            primaryCancellationReason = navCommand.primaryCancellationReason,
                            secondaryCancellationReason = navCommand.secondaryCancellationReason,
                        )
                    )
                    navHostController.navigate(route)
                }
                is UnsubscribeOrderCommand.NavigateToUnsubscribeAllReasons -> {
                    // The route carries primaryDispositionReason. Whether it is set is what
                    // separates the first reasons entry from a stacked one.
                    val route = UnsubscribeAllReasons.getDestination(
                        UnsubscribeAllReasons.UnsubscribeAllReasonsArgs(
                            basicOrderInfo = navCommand.basicOrderInfo,
                            productTypes = navCommand.productTypes,
                            primaryDispositionReason = navCommand.primaryDispositionReason,
                        )
                    )
                    navHostController.navigate(route)
                }
                is UnsubscribeOrderCommand.NavigateToUnsubscribeAllApplyOffer -> {
                    // Only the order info and the one chosen offer travel to the apply-offer
                    // destination.
                    val route = UnsubscribeAllApplyOffer.getDestination(
                        UnsubscribeAllApplyOffer.UnsubscribeAllApplyOfferArgs(
                            basicOrderInfo = navCommand.basicOrderInfo,
                            eligibleOffer = navCommand.eligibleOffer
                        )
                    )
                    navHostController.navigate(route)
                }
            }
        }
    }
}
