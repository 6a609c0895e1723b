/*
 * Names the four actions of the product list detail menu.
 */
package com.daldevio.subscriptions.lists.productlistdetail

enum class ProductListDetailMenuAction {
    RENAME, SELECT_TO_DELETE, CLEAR_ALL, DELETE_LIST
}
