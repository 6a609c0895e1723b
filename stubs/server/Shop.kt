// Stand-in back end, shop area (SubscriptionsService: subscriptions, orders, promo codes, cancellation flow, product search; ProductListsService).
package standin.server

import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.LocalDateTime

/**
 * Keeps each user's shop data as mutable Gson objects and serves it over routes. Products come
 * from the catalogue fragrances at the fixed PRICE. Subscriptions and one-time purchases become
 * line items of a QUEUED charge, which queuedCharge finds or creates for each address and
 * start-of-day date. Each addition or removal of line items or discount codes is followed by
 * total, which recomputes the subtotal and a percentage discount rounded half-up. Updating a
 * subscription takes it out of the queued charges before queuing it again, and shipping requeues
 * subscriptions one interval later.
 */
internal object Shop {
    internal const val PRICE = "24.00"

    /** Products of the shop: one per catalogue fragrance, its home smart vial (SKU: the fragrance code and "S"; numeric product and variant ids as the shop uses); the storefront stand-in (standin.StorefrontData) sells these. */
    internal fun products(): List<JsonObject> = State.fragrances.values.mapIndexed { i, fragrance ->
        jsonOf(
            "productId" to (7001 + i).toString(), "variantId" to (8001 + i).toString(), "sku" to fragrance.string("fragranceCode") + "S",
            "title" to fragrance.string("name"), "brand" to fragrance.string("brandName"), "largeImgUrl" to "",
        )
    }

    private fun product(variantId: String?) = products().firstOrNull { it.string("variantId") == variantId }

    private val PRIMARY_REASONS = listOf("too_expensive" to "It's too expensive", "too_much" to "I have too much fragrance", "other" to "Something else")
    private val PRODUCT_TYPES = listOf("vial", "puck")
    private val SECONDARY_REASONS = mapOf(
        "too_expensive" to listOf("price_lower" to "I found it cheaper elsewhere", "budget" to "It's over my budget"),
        "too_much" to listOf("frequency" to "Deliveries come too often", "quantity" to "Each delivery is too big"),
        "other" to listOf("moving" to "I'm moving", "other_reason" to "Another reason"),
    )
    private val OFFERS = mapOf(
        "frequency" to jsonOf("key" to "change_frequency", "type" to "edit-charge-frequency", "offerText" to "Get deliveries less often", "properties" to jsonOf()),
        "price_lower" to jsonOf("key" to "discount", "type" to "monetary", "offerText" to "Take 20% off your next delivery", "properties" to jsonOf("discount_code" to "STAY20")),
        "budget" to jsonOf("key" to "snooze", "type" to "pause", "offerText" to "Pause deliveries for 4 weeks", "properties" to jsonOf("weeks" to "4")),
    )

    val routes = routes {
        // --- orders (charges)
        get("subscriptions/charges") { c -> jsonOf("charges" to c.user.charges.values.filter { it.string("status") != "CANCELLED" }) }
        post("subscriptions/charges/{orderId}/cancel") { c ->
            val charge = charge(c)
            charge.addProperty("status", "CANCELLED")
            charge.addProperty("cancellation_reason", c.body.string("cancellation_reason"))
            jsonOf("sixMonthCommitmentStatus" to 0)
        }
        post("subscriptions/charges/{orderId}/ship") { c ->
            val charge = charge(c)
            charge.addProperty("status", "PENDING")
            charge.addProperty("scheduled_at", LocalDate.now().atStartOfDay().toString())
            charge.addProperty("shipments_count", (charge.int("shipments_count") ?: 0) + 1)
            // Each subscription shipped now is queued again one interval later.
            for (item in charge.getAsJsonArray("line_items").map { it.asJsonObject }) {
                val subscription = c.user.subscriptions[item.int("subscription_id")] ?: continue
                val next = nextDate(LocalDate.now(), subscription)
                subscription.addProperty("next_charge_scheduled_at", next.toString())
                queue(c, subscription, next)
            }
            null
        }
        post("subscriptions/charges/{orderId}/snooze") { c ->
            val charge = charge(c)
            val date = c.string("next_charge_scheduled_at").let { LocalDateTime.parse(if ('T' in it) it else "${it}T00:00:00") }
            charge.addProperty("scheduled_at", date.toString())
            chargeSubscriptions(c, charge).forEach { it.addProperty("next_charge_scheduled_at", date.toString()) }
            null
        }
        put("subscriptions/charges/{orderId}/frequency") { c ->
            val charge = charge(c)
            for (item in charge.getAsJsonArray("line_items").map { it.asJsonObject }) {
                item.addProperty("order_interval_frequency", c.string("order_interval_frequency"))
                item.addProperty("order_interval_unit", c.string("order_interval_unit"))
            }
            chargeSubscriptions(c, charge).forEach {
                for (key in listOf("order_interval_frequency", "charge_interval_frequency", "order_interval_unit")) it.addProperty(key, c.string(key))
            }
            null
        }

        // --- subscriptions
        post("subscriptions") { c ->
            val body = c.body
            val product = product(body.string("shopify_variant_id")) ?: throw HttpError(404, "Unknown variant")
            val now = LocalDateTime.now().withNano(0).toString()
            val subscription = jsonOf(
                "id" to State.newId(), "address_id" to body.int("address_id"), "customer_id" to customerId(c), "email" to c.account.email,
                "status" to "ACTIVE", "next_charge_scheduled_at" to body.string("next_charge_scheduled_at"),
                "charge_interval_frequency" to body.string("charge_interval_frequency"), "order_interval_frequency" to body.string("order_interval_frequency"),
                "order_interval_unit" to body.string("order_interval_unit"), "quantity" to (body.int("quantity") ?: 1), "price" to PRICE.toDouble(),
                "product_title" to product.string("title"), "shopify_product_id" to product.long("productId"), "shopify_variant_id" to product.long("variantId"),
                "sku" to product.string("sku"), "created_at" to now, "updated_at" to now, "has_queued_charges" to 1,
            )
            c.user.subscriptions[subscription.int("id")!!] = subscription
            queue(c, subscription, date(subscription.string("next_charge_scheduled_at")))
            jsonOf("subscription" to subscription)
        }
        put("subscriptions/{subscriptionId}") { c ->
            val subscription = subscription(c)
            val body = c.body
            for (key in listOf("next_charge_scheduled_at", "order_interval_unit")) body.string(key)?.let { subscription.addProperty(key, it) }
            for (key in listOf("charge_interval_frequency", "order_interval_frequency")) body.string(key)?.let { subscription.addProperty(key, it) }
            body.int("quantity")?.let { subscription.addProperty("quantity", it) }
            body.string("shopify_variant_id")?.let { variant ->
                val product = product(variant) ?: throw HttpError(404, "Unknown variant")
                subscription.addProperty("shopify_variant_id", product.long("variantId"))
                subscription.addProperty("shopify_product_id", product.long("productId"))
                subscription.addProperty("product_title", product.string("title"))
                subscription.addProperty("sku", product.string("sku"))
            }
            subscription.addProperty("updated_at", LocalDateTime.now().withNano(0).toString())
            // The queued order follows the subscription.
            dropFromQueue(c, subscription.int("id")!!)
            queue(c, subscription, date(subscription.string("next_charge_scheduled_at")))
            jsonOf("subscription" to subscription)
        }
        post("subscriptions/{subscriptionId}/cancel") { c ->
            val subscription = subscription(c)
            subscription.addProperty("status", c.body.string("status")?.uppercase() ?: "CANCELLED")
            subscription.addProperty("cancelled_at", LocalDateTime.now().withNano(0).toString())
            subscription.addProperty("has_queued_charges", 0)
            dropFromQueue(c, subscription.int("id")!!)
            null
        }
        get("subscriptions/values") { c ->
            val user = c.user
            val ids = c.query("ids").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
            jsonOf(*ids.map { it to jsonOf("autoSwapQueue" to (user.subscriptionValues[it] ?: false)) }.toTypedArray())
        }
        put("subscriptions/{subscriptionId}/values") { c ->
            subscription(c)
            val enabled = c.body.bool("autoSwapQueue") ?: throw HttpError(400, "autoSwapQueue is required")
            c.user.subscriptionValues[c.param("subscriptionId")] = enabled
            jsonOf("autoSwapQueue" to enabled)
        }
        post("subscriptions/onetimes") { c ->
            val body = c.body
            val product = product(body.string("shopify_variant_id")) ?: throw HttpError(404, "Unknown variant")
            val now = LocalDateTime.now().withNano(0).toString()
            val oneTime = jsonOf(
                "id" to State.newId().toLong(), "address_id" to body.long("address_id"), "created_at" to now, "updated_at" to now,
                "customer_id" to customerId(c).toLong(), "next_charge_scheduled_at" to body.string("next_charge_scheduled_at"), "price" to PRICE.toDouble(),
                "product_title" to product.string("title"), "quantity" to (body.int("quantity") ?: 1), "shopify_product_id" to product.long("productId"),
                "shopify_variant_id" to product.long("variantId"), "sku" to product.string("sku"), "status" to "ONETIME",
            )
            c.user.oneTimes[oneTime.long("id")!!] = oneTime
            val charge = queuedCharge(c, oneTime.int("address_id") ?: 0, date(oneTime.string("next_charge_scheduled_at")))
            charge.getAsJsonArray("line_items").add(jsonOf(
                "subscription_id" to oneTime.long("id"), "quantity" to oneTime.int("quantity"), "title" to product.string("title"), "price" to PRICE,
                "shopify_product_id" to product.string("productId"), "shopify_variant_id" to product.string("variantId"), "sku" to product.string("sku"),
                "type" to "ONETIME", "onetime_price" to PRICE,
            ))
            total(charge)
            jsonOf("onetime" to oneTime)
        }
        delete("subscriptions/onetimes/{id}") { c ->
            val id = c.param("id").toLongOrNull()
            if (c.user.oneTimes.remove(id) == null) throw HttpError(404, "One-time purchase not found")
            dropFromQueue(c, id!!.toInt())
            null
        }
        post("subscriptions/addresses/{addressId}/promo") { c ->
            val code = c.string("discount_code").trim().uppercase()
            val percent = State.promoCodes[code] ?: throw HttpError(422, "Invalid promo code")
            val charges = c.user.charges.values.filter { it.string("status") == "QUEUED" && it.int("address_id")?.toString() == c.param("addressId") }
            if (charges.isEmpty()) throw HttpError(404, "No queued order for this address")
            charges.forEach {
                it.add("discount_codes", jsonArrayOf(listOf(jsonOf("code" to code, "recharge_discount_id" to State.newId(), "amount" to percent.toString(), "type" to "percentage"))))
                total(it)
            }
            null
        }
        post("subscriptions/promo/remove") { c ->
            val charge = c.user.charges[c.body.int("charge_id")] ?: throw HttpError(404, "Order not found")
            charge.add("discount_codes", jsonArrayOf(emptyList()))
            total(charge)
            null
        }
        put("subscriptions/addresses/{addressId}") { c ->
            val address = jsonOf(*listOf("address1", "address2", "city", "province", "zip", "country", "first_name", "last_name", "phone")
                .map { it to c.body.string(it) }.toTypedArray())
            val charges = c.user.charges.values.filter { it.int("address_id")?.toString() == c.param("addressId") }
            if (charges.isEmpty()) throw HttpError(404, "Address not found")
            charges.forEach { it.add("shipping_address", address.deepCopy()) }
            null
        }
        post("subscriptions/payment/email") { c ->
            if (c.user.charges.values.none { it.int("address_id")?.toString() == c.string("addressId") }) throw HttpError(404, "Address not found")
            null
        }
        post("subscriptions/customer") { c ->
            jsonOf("customer_hash" to c.account.uid.replace("-", ""), "customer" to jsonOf("id" to customerId(c).toLong(), "email" to c.account.email, "payment_methods" to listOf<Any>()))
        }
        // No subscription predates a price change here, so no customer keeps an older discount.
        get("subscriptions/customer/values") { _ -> JsonObject() }
        get("subscriptions/cancellation/reasons") { _ ->
            // The first page has reasons per product type: "vial" (home fragrance) and "puck" (car fragrance).
            PRODUCT_TYPES.flatMap { type ->
                PRIMARY_REASONS.map { (key, value) -> jsonOf("key" to key, "value" to value, "secondaryQuestion" to "Tell us more", "primaryDisposition" to key, "productType" to type) }
            }
        }
        get("subscriptions/cancellation/reasons/{primaryReasonId}") { c ->
            val reasons = SECONDARY_REASONS[c.param("primaryReasonId")] ?: throw HttpError(404, "Unknown reason")
            reasons.map { (key, value) -> jsonOf("key" to key, "value" to value, "primaryDisposition" to c.param("primaryReasonId")) }
        }
        get("subscriptions/cancellation/offers") { c -> listOfNotNull(OFFERS[c.query("reasonId")]) }

        // --- product search and recommendations over the shop's products
        post("products/search") { c ->
            val term = c.body.string("term").orEmpty().trim().lowercase()
            val found = products().filter { term.isEmpty() || it.string("title")!!.lowercase().contains(term) || it.string("sku")!!.lowercase() == term }
            val offset = c.body.int("offset") ?: 0
            val limit = c.body.int("limit") ?: found.size
            jsonOf("records" to found.drop(offset).take(limit).map(::record), "totalRecordsCount" to found.size)
        }
        post("products/recommendations") { c ->
            val owned = c.body.getAsJsonArray("variantIds")?.map { it.asJsonObject.string("id") }.orEmpty().toSet()
            jsonOf("records" to products().filter { it.string("variantId") !in owned }.map(::record))
        }

        // --- product lists
        get("v3/users/lists") { c ->
            val type = c.query("listType")
            c.user.productLists.values.filter { type == null || it.string("listType") == type }.map { summary(c, it) }
        }
        post("v3/users/lists") { c ->
            val now = LocalDateTime.now().toString()
            val list = jsonOf(
                "listId" to State.newUuid(), "puid" to (c.account.puid ?: c.account.uid), "listType" to c.string("listType"),
                "displayName" to c.string("displayName"), "createdAt" to now, "updatedAt" to now,
                "items" to c.body.getAsJsonArray("items")?.map { identifiers(it.asJsonObject) }.orEmpty(),
            )
            c.user.productLists[list.string("listId")!!] = list
            summary(c, list)
        }
        get("v3/users/lists/{listId}") { c -> detail(c, list(c)) }
        patch("v3/users/lists/{listId}") { c ->
            val list = list(c)
            c.body.string("displayName")?.let { list.addProperty("displayName", it) }
            c.body.getAsJsonArray("items")?.let { items -> list.add("items", jsonArrayOf(items.map { identifiers(it.asJsonObject) })) }
            touched(list)
            detail(c, list)
        }
        delete("v3/users/lists/{listId}") { c ->
            c.user.productLists.remove(list(c).string("listId"))
            null
        }
        post("v3/users/lists/{listId}/items") { c ->
            val list = list(c)
            c.bodyObjects.forEach { list.getAsJsonArray("items").add(identifiers(it)) }
            touched(list)
            detail(c, list)
        }
        delete("v3/users/lists/{listId}/items") { c ->
            val list = list(c)
            val items = list.getAsJsonArray("items")
            val position = c.query("position")?.toIntOrNull() ?: -1
            val item = items.takeIf { position in 0 until it.size() }?.get(position)?.asJsonObject
            if (item == null || item.string("externalProductId") != c.query("externalProductId") || item.string("externalVariantId") != c.query("externalVariantId")) {
                throw HttpError(404, "No such item at position $position")
            }
            items.remove(position)
            touched(list)
            detail(c, list)
        }
        put("v3/users/lists/{listId}/items/position") { c ->
            val list = list(c)
            val items = list.getAsJsonArray("items")
            val from = c.body.int("oldPosition") ?: -1
            val to = c.body.int("newPosition") ?: -1
            if (from !in 0 until items.size() || to !in 0 until items.size() || items[from].asJsonObject.string("externalVariantId") != c.body.string("externalVariantId")) {
                throw HttpError(400, "Invalid positions")
            }
            val moved = items.remove(from)
            val reordered = items.toMutableList().apply { add(to, moved) }
            list.add("items", jsonArrayOf(reordered))
            touched(list)
            detail(c, list)
        }
    }

    private fun customerId(c: Call) = (c.account.uid.hashCode() and 0x7fffffff) % 1_000_000

    private fun charge(c: Call): JsonObject = c.user.charges[c.param("orderId").toIntOrNull()] ?: throw HttpError(404, "Order not found")

    private fun subscription(c: Call): JsonObject =
        c.user.subscriptions[c.param("subscriptionId").toIntOrNull()] ?: throw HttpError(404, "Subscription not found")

    private fun chargeSubscriptions(c: Call, charge: JsonObject) =
        charge.getAsJsonArray("line_items").mapNotNull { c.user.subscriptions[it.asJsonObject.int("subscription_id")] }

    private fun date(value: String?): LocalDate =
        runCatching { LocalDate.parse(value.orEmpty().substringBefore('T')) }.getOrElse { throw HttpError(400, "Invalid date $value") }

    private fun nextDate(from: LocalDate, subscription: JsonObject): LocalDate {
        val every = subscription.string("order_interval_frequency")?.toLongOrNull() ?: 1
        return when (subscription.string("order_interval_unit")?.lowercase()) {
            "day" -> from.plusDays(every)
            "week" -> from.plusWeeks(every)
            else -> from.plusMonths(every)
        }
    }

    /** The queued order of an address on a date, made when there is none. */
    private fun queuedCharge(c: Call, addressId: Int, date: LocalDate): JsonObject {
        val at = date.atStartOfDay().toString()
        c.user.charges.values.firstOrNull { it.string("status") == "QUEUED" && it.int("address_id") == addressId && it.string("scheduled_at") == at }
            ?.let { return it }
        val charge = jsonOf(
            "id" to State.newId(), "address_id" to addressId, "customer_id" to customerId(c), "email" to c.account.email,
            "first_name" to c.account.firstName, "last_name" to c.account.lastName, "currency" to "USD", "status" to "QUEUED",
            "scheduled_at" to at, "line_items" to listOf<Any>(), "discount_codes" to listOf<Any>(), "shipments_count" to 0, "type" to "RECURRING",
        )
        c.user.charges.values.firstOrNull { it.int("address_id") == addressId }?.getAsJsonObject("shipping_address")
            ?.let { charge.add("shipping_address", it.deepCopy()) }
        c.user.charges[charge.int("id")!!] = charge
        return charge
    }

    private fun queue(c: Call, subscription: JsonObject, date: LocalDate) {
        val charge = queuedCharge(c, subscription.int("address_id") ?: 0, date)
        charge.getAsJsonArray("line_items").add(jsonOf(
            "subscription_id" to subscription.int("id"), "quantity" to subscription.int("quantity"), "title" to subscription.string("product_title"),
            "price" to PRICE, "original_price" to PRICE, "order_interval_unit" to subscription.string("order_interval_unit"),
            "order_interval_frequency" to subscription.string("order_interval_frequency"), "shopify_product_id" to subscription.string("shopify_product_id"),
            "shopify_variant_id" to subscription.string("shopify_variant_id"), "sku" to subscription.string("sku"), "type" to "SUBSCRIPTION",
        ))
        total(charge)
    }

    /** Takes a subscription's (or one-time purchase's) items out of the queued orders; an order left empty is gone. */
    private fun dropFromQueue(c: Call, id: Int) {
        for (charge in c.user.charges.values.filter { it.string("status") == "QUEUED" }) {
            val items = charge.getAsJsonArray("line_items")
            items.filter { it.asJsonObject.int("subscription_id") == id }.forEach { items.remove(it) }
            if (items.size() == 0) c.user.charges.remove(charge.int("id")) else total(charge)
        }
    }

    private fun total(charge: JsonObject) {
        val subtotal = charge.getAsJsonArray("line_items").sumOf { it.asJsonObject.string("price")!!.toBigDecimal() * (it.asJsonObject.int("quantity") ?: 1).toBigDecimal() }
        val percent = charge.getAsJsonArray("discount_codes")?.sumOf { it.asJsonObject.string("amount")?.toBigDecimalOrNull() ?: 0.toBigDecimal() } ?: 0.toBigDecimal()
        val discount = (subtotal * percent / 100.toBigDecimal()).setScale(2, java.math.RoundingMode.HALF_UP)
        charge.addProperty("subtotal_price", subtotal.setScale(2).toPlainString())
        charge.addProperty("total_line_items_price", subtotal.setScale(2).toPlainString())
        charge.addProperty("total_discounts", discount.toPlainString())
        charge.addProperty("total_price", (subtotal - discount).setScale(2).toPlainString())
    }

    private fun record(product: JsonObject) = jsonOf(
        "id" to product.string("variantId"), "itemGroupId" to product.string("productId"), "sku" to product.string("sku"),
        "name" to product.string("title"), "brand" to product.string("brand"), "price" to PRICE, "basePrice" to PRICE,
        "available" to "yes", "inStock" to true, "type" to "fragrance",
    )

    private fun list(c: Call): JsonObject = c.user.productLists[c.param("listId")] ?: throw HttpError(404, "List not found")

    private fun identifiers(body: JsonObject) = jsonOf(
        "externalProductId" to (body.string("externalProductId") ?: throw HttpError(400, "externalProductId is required")),
        "externalVariantId" to (body.string("externalVariantId") ?: throw HttpError(400, "externalVariantId is required")),
    )

    private fun touched(list: JsonObject) = list.addProperty("updatedAt", LocalDateTime.now().toString())

    private fun isQueueActive(c: Call, list: JsonObject) =
        list.string("listType").equals("autoSwapQueue") && c.user.subscriptionValues.values.any { it }

    private fun itemProduct(item: JsonObject) = product(item.string("externalVariantId")) ?: jsonOf(
        "productId" to item.string("externalProductId"), "variantId" to item.string("externalVariantId"), "sku" to "", "title" to "", "brand" to "", "largeImgUrl" to "",
    )

    private fun summary(c: Call, list: JsonObject): JsonObject {
        val items = list.getAsJsonArray("items").map { it.asJsonObject }
        return jsonOf(
            "listId" to list.string("listId"), "puid" to list.string("puid"), "listType" to list.string("listType"),
            "displayName" to list.string("displayName"), "itemCount" to items.size, "previewProducts" to items.take(4).map(::itemProduct),
            "createdAt" to list.string("createdAt"), "updatedAt" to list.string("updatedAt"), "isQueueActive" to isQueueActive(c, list),
        )
    }

    private fun detail(c: Call, list: JsonObject) = jsonOf(
        "listId" to list.string("listId"), "puid" to list.string("puid"), "listType" to list.string("listType"),
        "displayName" to list.string("displayName"), "createdAt" to list.string("createdAt"), "updatedAt" to list.string("updatedAt"),
        "isQueueActive" to isQueueActive(c, list),
        "items" to list.getAsJsonArray("items").map { item ->
            itemProduct(item.asJsonObject).deepCopy().apply {
                addProperty("availableForSale", product(item.asJsonObject.string("externalVariantId")) != null)
                add("tags", jsonArrayOf(emptyList())); add("sellingPlanAllocations", jsonArrayOf(emptyList()))
                addProperty("totalReviews", 0); addProperty("rating", 0f); addProperty("subscriptionDisabled", false)
                add("price", jsonOf("currencyCode" to "USD", "amount" to PRICE))
            }
        },
    )
}
