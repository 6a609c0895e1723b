/*
 * Names the two tabs of the explore feature, in declaration order.
 */
package com.daldevio.explore

enum class ExploreTab {
    JUST_ARRIVED,
    GET_INSPIRED
}
