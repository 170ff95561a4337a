/*
 * Binds the cached menu's Food items to the food-menu tab's grid cells: name, price and image.
 */
package net.elriza.facetake.fragment.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_merchant_food.*
import net.elriza.facetake.R
import net.elriza.facetake.model.Food
import net.elriza.facetake.utils.GlideUtils

/**
 * Keeps the list it is given and reads it on each bind and count, so changes to it show once the
 * adapter is notified.
 */
class MerchantFoodAdapter(private val context: Context, val data: List<Food>) :
        RecyclerView.Adapter<MerchantFoodAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_merchant_food, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(data[position])
    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
            LayoutContainer {

        fun bind(food: Food) {
            foodNameLabel.text = food.name
            // Two decimals, so a price of 12.5 shows as ￥12.50.
            priceLabel.text = "￥${String.format("%.02f", food.price)}"
            // Without images the view is cleared, so a recycled cell does not keep the picture of
            // the food it showed before.
            food.images?.let { GlideUtils.loadImage(context, it, imgView) } ?: Glide.with(context).clear(imgView)
        }
    }
}
