/*
 * Binds MerchantOrder items to RecyclerView rows and reads the list it receives by reference. Each
 * holder regroups the order's newline-separated food names two per line. It also shows the price
 * with a yuan sign, the username and the formatted creation time.
 */
package net.elriza.facetake.fragment.adapter

import android.content.Context
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_marchant_order.*
import net.elriza.facetake.R
import net.elriza.facetake.model.MerchantOrder

/**
 * data is not copied, so its owner mutates it and must call the notify methods itself.
 */
class MerchantOrderAdapter(private val context: Context, val data: List<MerchantOrder>) :
        RecyclerView.Adapter<MerchantOrderAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_marchant_order, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(data[position])
    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
            LayoutContainer {

        lateinit var merchantOrder: MerchantOrder

        /**
         * Appends a newline after each odd-indexed name. "A\nB\nC\nD" splits into A, B, C, D and
         * folds to "AB\nCD\n". indexOf finds the first match, so a repeated name takes the parity
         * of its first position.
         */
        fun bind(merchantOrder: MerchantOrder) {
            this.merchantOrder = merchantOrder
            // 每两个套餐换一行,默认用\n换行
            val foodNameWithEnter = merchantOrder.foodName.split("\n").fold("") { x, y ->
                if (merchantOrder.foodName.split("\n").indexOf(y) % 2 == 1) {
                    "$x${y}\n"
                } else {
                    "$x$y"
                }
            }
            foodNameLabel.text = foodNameWithEnter
            priceLabel.text = "￥${merchantOrder.price}"
            usernameLabel.text = merchantOrder.username
            // createTime is read as epoch milliseconds and formatted in the device's time zone.
            createTimeLabel.text = DateFormat.format("yyyy/MM/dd HH:mm:ss", merchantOrder.createTime)
        }
    }
}
