package net.elriza.facetake.event

/**
 * 餐食预订有修改
 */
class BookFoodChangedEvent {

}
