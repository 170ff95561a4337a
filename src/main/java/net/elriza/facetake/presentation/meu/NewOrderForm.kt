/*
 * Request body for creating an order, with one id-and-amount Item per booked food.
 */
package net.elriza.facetake.presentation.meu

class NewOrderForm {

    var deviceSN: String? = null
    var studentId: Long? = null
    var mealTime: String? = null
    var itemList: List<Item>? = null

    class Item(val itemId:Long, val itemNum:Int){

    }
}
