package net.elriza.facetake.event

import net.elriza.facetake.presentation.takemeal.TakeMealOrder

/**
 * 取餐事件
 */
data class TakeMealEvent(
    var takeMealOrder: TakeMealOrder
)
