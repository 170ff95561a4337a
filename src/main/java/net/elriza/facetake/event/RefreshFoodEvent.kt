package net.elriza.facetake.event

/**
 * 食物信息刷新事件
 */
class RefreshFoodEvent {

}
