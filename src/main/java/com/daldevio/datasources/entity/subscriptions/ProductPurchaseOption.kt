/*
 * Purchase modes for a product, kept as bare constants with no raw string mapping.
 */
package com.daldevio.datasources.entity.subscriptions

enum class ProductPurchaseOption { SUBSCRIPTION, ONE_TIME, SWAP }
