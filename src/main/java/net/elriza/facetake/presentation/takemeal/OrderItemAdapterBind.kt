/*
 * Checks whether a take-meal order's food is on today's menu and enabled, and sets the row's
 * noOrder label and the order's flag to match. The database query runs on the calling thread, and
 * only the view and flag changes move to the main dispatcher.
 */
package net.elriza.facetake.presentation.takemeal

import android.text.format.DateFormat
import android.view.View
import android.widget.TextView
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.elriza.facetake.App
import net.elriza.facetake.R
import net.elriza.facetake.model.Food

fun bindTakeMealOrder(adapter: OrderItemAdapter, holder: OrderItemAdapter.ViewHolder, takeMealOrder: TakeMealOrder){
    // Matches by food name and today's date, formatted as yyyy-MM-dd.
    val foods:Array<Food>? = App.db.foodDao().queryName(takeMealOrder.foodName, DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString())
    CoroutineScope(Dispatchers.Main).launch {
        // noOrder is shown first and hidden only when the first match is enabled.
        holder.containerView.findViewById<TextView>(R.id.noOrder).visibility = View.VISIBLE
        if (foods.isNullOrEmpty()) {
            // Writes the flag into the order this row was bound to; false means no food matched
            // today.
            takeMealOrder.boolean = false
            Toast.makeText(adapter.context, "当前无此菜单或没有选择就餐时间（午餐或者早餐）", Toast.LENGTH_LONG).show()
        } else {
            takeMealOrder.boolean = true
            // Only the first match is checked. A disabled food keeps noOrder visible and sets the
            // flag back to false.
            if (foods[0].enable) {
                holder.containerView.findViewById<TextView>(R.id.noOrder).visibility = View.GONE
                return@launch
            } else {
                takeMealOrder.boolean = false
                return@launch
            }
        }
    }
}
