/*
 * Declares the Koin definitions for the subscriptions feature: use cases that are built again on
 * every request, and view models that screens ask for. A request starts when a screen asks Koin
 * for its view model. The view model then takes its injected dependency by type through get(), and
 * each use case takes its repository or repositories from the scope whose id is "userSessionId".
 * That named scope is the only state the definitions share, so it must be created before any use
 * case is resolved. Some view models also take runtime values, which callers must pass as Koin
 * parameters in a fixed order.
 */
package org.koin.ksp.generated

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.datasources.entity.subscriptions.CancellationReasonDataModel
import com.daldevio.datasources.entity.subscriptions.EligibleOffer
import com.daldevio.subscriptions.common.SubscriptionsCoordinatorViewModel
import com.daldevio.subscriptions.di.SubscriptionsKoinModule
import com.daldevio.subscriptions.editaddress.EditAddressViewModel
import com.daldevio.subscriptions.editaddress.UpdateShippingAddressUseCase
import com.daldevio.subscriptions.editpaymentinfo.EditPaymentInfoViewModel
import com.daldevio.subscriptions.editpaymentinfo.SendEditPaymentInfoEmailUseCase
import com.daldevio.subscriptions.enterpromocode.ApplyPromoCodeUseCase
import com.daldevio.subscriptions.enterpromocode.EnterPromoCodeViewModel
import com.daldevio.subscriptions.enterpromocode.RemovePromoCodeUseCase
import com.daldevio.subscriptions.lists.GetProductListsOverviewUseCase
import com.daldevio.subscriptions.lists.ProductListsOverviewViewModel
import com.daldevio.subscriptions.lists.createlist.CreateProductListUseCase
import com.daldevio.subscriptions.lists.createlist.CreateProductListViewModel
import com.daldevio.subscriptions.lists.productlistdetail.AddItemToProductListUseCase
import com.daldevio.subscriptions.lists.productlistdetail.ClearProductListUseCase
import com.daldevio.subscriptions.lists.productlistdetail.DeleteProductListUseCase
import com.daldevio.subscriptions.lists.productlistdetail.GetProductListByIdUseCase
import com.daldevio.subscriptions.lists.productlistdetail.ProductListDetailViewModel
import com.daldevio.subscriptions.lists.productlistdetail.RemoveProductListItemUseCase
import com.daldevio.subscriptions.lists.productlistdetail.RepositionProductListItemUseCase
import com.daldevio.subscriptions.lists.productlistdetail.additemtolist.AddItemToProductListViewModel
import com.daldevio.subscriptions.lists.productlistdetail.navigation.ProductListDetailDestination
import com.daldevio.subscriptions.lists.productlistdetail.renamelist.RenameProductListUseCase
import com.daldevio.subscriptions.orderitem.ManageOrderItemViewModel
import com.daldevio.subscriptions.orderitem.UpdateSubscriptionQueueStatusUseCase
import com.daldevio.subscriptions.productdetail.ProductDetailViewModel
import com.daldevio.subscriptions.rescheduleorder.RescheduleOrderViewModel
import com.daldevio.subscriptions.rescheduleorder.UpdateShippingDateUseCase
import com.daldevio.subscriptions.shipnow.ShipNowUseCase
import com.daldevio.subscriptions.shipnow.ShipNowViewModel
import com.daldevio.subscriptions.shoplist.addsubscription.AddSubscriptionListViewModel
import com.daldevio.subscriptions.shoplist.swap.SwapSubscriptionListViewModel
import com.daldevio.subscriptions.subscriptionfrequency.EditShippingFrequencyViewModel
import com.daldevio.subscriptions.subscriptionfrequency.UpdateShippingFrequencyUseCase
import com.daldevio.subscriptions.unsubscribe.CancelOrderUseCase
import com.daldevio.subscriptions.unsubscribe.CancelSubscriptionsUseCase
import com.daldevio.subscriptions.unsubscribe.UnsubscribeOrderState
import com.daldevio.subscriptions.unsubscribe.UnsubscribeOrderViewModel
import com.daldevio.subscriptions.unsubscribe.unsubscribealloffers.UnsubscribeAllApplyOfferViewModel
import com.daldevio.subscriptions.unsubscribe.unsubscribealloffers.UnsubscribeAllOffersViewModel
import com.daldevio.subscriptions.unsubscribe.unsubscribeallreasons.GetEligibleOffersUseCase
import com.daldevio.subscriptions.unsubscribe.unsubscribeallreasons.GetPrimaryCancellationReasonsUseCase
import com.daldevio.subscriptions.unsubscribe.unsubscribeallreasons.GetSecondaryCancellationReasonsUseCase
import com.daldevio.subscriptions.unsubscribe.unsubscribeallreasons.UnsubscribeAllReasonsViewModel
import com.daldevio.subscriptions.upcomingorders.GetUpcomingOrdersUseCase
import com.daldevio.subscriptions.upcomingorders.UpcomingOrdersViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module
import unnamed.CoordinatorViewModel

// Use cases resolve their repositories from the "userSessionId" scope; view models resolve from the current scope.
public val com_daldevio_subscriptions_di_SubscriptionsKoinModule: Module
	get() = module {
		// factory makes Koin run this lambda on every request, so each caller gets a new use case
		// and the "userSessionId" scope is looked up again each time. getScope throws if no scope
		// with that id has been created. The bind adds FlowUseCase<*, *> as a second type for this
		// definition, so the instance can also be found under that shared type, for example
		// through getAll. The use-case lines that follow repeat this pattern.
		factory<UpdateShippingAddressUseCase> { _ -> UpdateShippingAddressUseCase(getScope("userSessionId").get()) }.bind<FlowUseCase<*, *>>()
		factory<SendEditPaymentInfoEmailUseCase> { _ -> SendEditPaymentInfoEmailUseCase(getScope("userSessionId").get()) }.bind<FlowUseCase<*, *>>()
		factory<ApplyPromoCodeUseCase> { _ -> ApplyPromoCodeUseCase(getScope("userSessionId").get()) }.bind<FlowUseCase<*, *>>()
		factory<RemovePromoCodeUseCase> { _ -> RemovePromoCodeUseCase(getScope("userSessionId").get()) }.bind<FlowUseCase<*, *>>()
		factory<GetProductListsOverviewUseCase> { _ -> GetProductListsOverviewUseCase(getScope("userSessionId").get()) }.bind<FlowUseCase<*, *>>()
		factory<CreateProductListUseCase> { _ -> CreateProductListUseCase(getScope("userSessionId").get()) }.bind<FlowUseCase<*, *>>()
		factory<AddItemToProductListUseCase> { _ -> AddItemToProductListUseCase(getScope("userSessionId").get()) }.bind<FlowUseCase<*, *>>()
		factory<ClearProductListUseCase> { _ -> ClearProductListUseCase(getScope("userSessionId").get()) }.bind<FlowUseCase<*, *>>()
		factory<DeleteProductListUseCase> { _ -> DeleteProductListUseCase(getScope("userSessionId").get()) }.bind<FlowUseCase<*, *>>()
		factory<GetProductListByIdUseCase> { _ -> GetProductListByIdUseCase(getScope("userSessionId").get()) }.bind<FlowUseCase<*, *>>()
		factory<RemoveProductListItemUseCase> { _ -> RemoveProductListItemUseCase(getScope("userSessionId").get()) }.bind<FlowUseCase<*, *>>()
		factory<RepositionProductListItemUseCase> { _ -> RepositionProductListItemUseCase(getScope("userSessionId").get()) }.bind<FlowUseCase<*, *>>()
		factory<RenameProductListUseCase> { _ -> RenameProductListUseCase(getScope("userSessionId").get()) }.bind<FlowUseCase<*, *>>()
		factory<UpdateSubscriptionQueueStatusUseCase> { _ -> UpdateSubscriptionQueueStatusUseCase(getScope("userSessionId").get()) }.bind<FlowUseCase<*, *>>()
		factory<UpdateShippingDateUseCase> { _ -> UpdateShippingDateUseCase(getScope("userSessionId").get()) }.bind<FlowUseCase<*, *>>()
		factory<ShipNowUseCase> { _ -> ShipNowUseCase(getScope("userSessionId").get()) }.bind<FlowUseCase<*, *>>()
		factory<UpdateShippingFrequencyUseCase> { _ -> UpdateShippingFrequencyUseCase(getScope("userSessionId").get()) }.bind<FlowUseCase<*, *>>()
		factory<CancelOrderUseCase> { _ -> CancelOrderUseCase(getScope("userSessionId").get()) }.bind<FlowUseCase<*, *>>()
		factory<CancelSubscriptionsUseCase> { _ -> CancelSubscriptionsUseCase(getScope("userSessionId").get()) }.bind<FlowUseCase<*, *>>()
		factory<GetEligibleOffersUseCase> { _ -> GetEligibleOffersUseCase(getScope("userSessionId").get()) }.bind<FlowUseCase<*, *>>()
		factory<GetPrimaryCancellationReasonsUseCase> { _ -> GetPrimaryCancellationReasonsUseCase(getScope("userSessionId").get()) }.bind<FlowUseCase<*, *>>()
		factory<GetSecondaryCancellationReasonsUseCase> { _ -> GetSecondaryCancellationReasonsUseCase(getScope("userSessionId").get()) }.bind<FlowUseCase<*, *>>()
		// This is the one use case with two constructor arguments. Each get() is resolved from the
		// type the constructor expects at that position, so the scope is looked up twice. If both
		// positions expect the same type, both calls return what that type's definition yields.
		factory<GetUpcomingOrdersUseCase> { _ -> GetUpcomingOrdersUseCase(getScope("userSessionId").get(), getScope("userSessionId").get()) }.bind<FlowUseCase<*, *>>()
		// This view model needs no dependencies. The extra bind lets code that asks for
		// CoordinatorViewModel by that type receive this class.
		viewModel<SubscriptionsCoordinatorViewModel> { _ -> SubscriptionsCoordinatorViewModel() }.bind<CoordinatorViewModel>()
		// The single get() here, and in the similar lines below, is resolved from the constructor
		// parameter's type. Changing that parameter's type changes which definition Koin picks,
		// and a type with no definition makes creation fail when the view model is requested.
		viewModel<EditAddressViewModel> { _ -> EditAddressViewModel(get()) }
		viewModel<EditPaymentInfoViewModel> { _ -> EditPaymentInfoViewModel(get()) }
		viewModel<EnterPromoCodeViewModel> { _ -> EnterPromoCodeViewModel(get()) }
		viewModel<ProductListsOverviewViewModel> { _ -> ProductListsOverviewViewModel(get()) }
		viewModel<CreateProductListViewModel> { _ -> CreateProductListViewModel(get()) }
		// The destructured parameter is read from the values the caller passes at injection, as
		// with parametersOf(args). The caller must supply exactly one
		// ProductListDetailDestinationArgs. A missing or wrongly typed value fails when the view
		// model is created, not at compile time.
		viewModel<ProductListDetailViewModel> { (args: ProductListDetailDestination.ProductListDetailDestinationArgs) -> ProductListDetailViewModel(get(), args) }
		viewModel<AddItemToProductListViewModel> { _ -> AddItemToProductListViewModel(get()) }
		viewModel<ManageOrderItemViewModel> { _ -> ManageOrderItemViewModel(get()) }
		viewModel<ProductDetailViewModel> { _ -> ProductDetailViewModel(get()) }
		viewModel<RescheduleOrderViewModel> { _ -> RescheduleOrderViewModel(get()) }
		viewModel<ShipNowViewModel> { _ -> ShipNowViewModel(get()) }
		viewModel<AddSubscriptionListViewModel> { _ -> AddSubscriptionListViewModel(get()) }
		viewModel<SwapSubscriptionListViewModel> { _ -> SwapSubscriptionListViewModel(get()) }
		viewModel<EditShippingFrequencyViewModel> { _ -> EditShippingFrequencyViewModel(get()) }
		viewModel<UnsubscribeOrderViewModel> { _ -> UnsubscribeOrderViewModel(get()) }
		// Parameters are read by position: info first, then offer, as in parametersOf(info,
		// offer). If the caller swaps them, the typed read of the first slot gets an EligibleOffer
		// where BasicOrderInfo is expected, and creation fails.
		viewModel<UnsubscribeAllApplyOfferViewModel> { (info: UnsubscribeOrderState.BasicOrderInfo, offer: EligibleOffer) -> UnsubscribeAllApplyOfferViewModel(get(), info, offer) }
		// There are three positional values: info, primaryText, then secondaryText. Both strings
		// are nullable, so either can be null, but each slot must still be passed so the positions
		// stay aligned. For example, parametersOf(info, null, "x") gives primaryText null and
		// secondaryText "x".
		viewModel<UnsubscribeAllOffersViewModel> { (info: UnsubscribeOrderState.BasicOrderInfo, primaryText: String?, secondaryText: String?) -> UnsubscribeAllOffersViewModel(get(), info, primaryText, secondaryText) }
		// The order is info, then the product types, then the chosen primary reason (null on the
		// primary-reason step).
		viewModel<UnsubscribeAllReasonsViewModel> { (info: UnsubscribeOrderState.BasicOrderInfo, productTypes: List<String>, model: CancellationReasonDataModel?) -> UnsubscribeAllReasonsViewModel(get(), info, productTypes, model) }
		// This last definition takes no runtime parameters, so a plain viewModel request is
		// enough. Like the others, it relies on get() finding a definition for its constructor
		// parameter's type.
		viewModel<UpcomingOrdersViewModel> { _ -> UpcomingOrdersViewModel(get()) }
	}

/**
 * This returns the top-level property, whose getter runs the module builder on every read. Two
 * reads therefore give two distinct Module objects that hold the same definitions, and each one
 * registers all of the use cases and view models above when loaded.
 */
public val SubscriptionsKoinModule.module: Module
	get() = com_daldevio_subscriptions_di_SubscriptionsKoinModule
