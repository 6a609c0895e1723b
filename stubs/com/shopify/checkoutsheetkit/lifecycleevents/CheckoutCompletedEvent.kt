// Stand-in for Shopify checkout-sheet-kit (CheckoutCompletedEvent): no checkout completes here, so none is ever made.
package com.shopify.checkoutsheetkit.lifecycleevents

class CheckoutCompletedEvent private constructor()
