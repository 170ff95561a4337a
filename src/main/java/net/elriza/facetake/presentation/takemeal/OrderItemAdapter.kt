/*
 * Rows of the student's orders on the take-meal screen: food name with count, price, meal date and
 * time, and the noOrder mark that bindTakeMealOrder sets from the Room cache off the main thread.
 * A row's take button hands its order to the callback.
 */
package net.elriza.facetake.presentation.takemeal

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_take_meal_order.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.elriza.facetake.R
import net.elriza.facetake.model.MealTime

class OrderItemAdapter(
    val context: Context,
    val data: List<TakeMealOrder>,
    private val callback: (TakeMealOrder) -> Unit
) : RecyclerView.Adapter<OrderItemAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_take_meal_order, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val order = data[position]
        holder.foodNameLabel.text = "${order.foodName}x${order.foodCount}"
        holder.priceLabel.text = "￥${String.format("%.02f", order.price)}"
        val mealTime = MealTime.values().firstOrNull { it.name == order.mealTime }?.text ?: order.mealTime
        holder.mealDateLabel.text = "${order.mealDate} $mealTime"
        holder.takeButton.setOnClickListener { callback(data[holder.adapterPosition]) }
        CoroutineScope(Dispatchers.IO).launch {
            bindTakeMealOrder(this@OrderItemAdapter, holder, order)
        }
    }

    override fun getItemCount() = data.size

    inner class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer
}
