/*
 * Row model for the merchant order list, built from a take-meal event.
 */
package net.elriza.facetake.model

import net.elriza.facetake.event.TakeMealEvent

class MerchantOrder(val foodName: String,
                    val price: Double,
                    val mealDate: String,
                    val mealTime: MealTime,
                    val username: String,
                    val title: String,
                    val createTime: Long) {

    companion object {
        /**
         * MealTime.valueOf needs mealTime to equal a constant name such as LUNCH, or it throws
         * IllegalArgumentException. title receives userType, and createTime is the moment of
         * conversion.
         */
        fun fromTakeMealEvent(takeMealEvent: TakeMealEvent): MerchantOrder {
            return takeMealEvent.takeMealOrder.run {
                MerchantOrder(
                        foodName, price, mealDate,
                        MealTime.valueOf(mealTime),
                        username, userType, System.currentTimeMillis()
                )
            }
        }
    }
}
