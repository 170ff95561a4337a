/*
 * Shows a list of Food as grid cells and lets the user change each food's booked amount in place.
 * Each ViewHolder keeps the Food it was bound to and writes amount changes straight into that
 * object, so the adapter's list is itself the booking state. After each change it posts a
 * BookFoodChangedEvent so a subscriber can recount the selection. renderItem draws a row wholly
 * from its Food, so bind calls it and the click handlers reuse it after showing or hiding the
 * stepper.
 */
package net.elriza.facetake.presentation.meu

import android.content.Context
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import kotlinx.android.extensions.LayoutContainer
import net.elriza.facetake.R
import net.elriza.facetake.event.BookFoodChangedEvent
import net.elriza.facetake.model.Food
import net.elriza.facetake.utils.GlideUtils
import org.greenrobot.eventbus.EventBus

/**
 * RecycleView 当中的数据成员
 */
class MenuAdapter(val context: Context,val data: List<Food>) : RecyclerView.Adapter<MenuAdapter.ViewHolder>() {
    /**
     * Built once from the constructor context and reused for every row inflation.
     */
    private val layoutInflater = LayoutInflater.from(context)



    // 创建视图
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // layout params.
        val view = layoutInflater.inflate(R.layout.item_menu_food, parent, false)
        return ViewHolder(view)
    }

    // 绑定数据
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(data[position])
    }

    // 数据数量
    override fun getItemCount() = data.size

    /**
     * Inner so that renderItem can reach the adapter's context for image loading.
     */
    inner class ViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {
        /**
         * Set by bind before the row is shown. The click listeners read and change it, so they act
         * on whatever Food the row holds at that moment.
         */
        lateinit var food: Food
        init {
            // A tap on the row only books a food that is not yet booked: amount goes from 0 to 1
            // and the stepper appears with an animated transition. A tap on a booked food does
            // nothing and posts no event.
            itemView.setOnClickListener {
                if (food.amount == 0) {
                    food.amount = 1
                    TransitionManager.beginDelayedTransition(containerView as ConstraintLayout)
                    containerView.findViewById<Group>(R.id.stepperGroup).visibility = View.VISIBLE
                    renderItem()

                    EventBus.getDefault().post(BookFoodChangedEvent())
                }
            }

            // 减少
            containerView.findViewById<ImageView>(R.id.subButton).setOnClickListener {
                // Above 1 the amount drops by one and only the label changes. Otherwise it is set
                // to 0 and renderItem hides the stepper with an animation. Example: 3 becomes 2
                // and the stepper stays; 1 becomes 0 and the stepper hides.
                if (food.amount > 1)
                {
                    food.amount--
                    containerView.findViewById<TextView>(R.id.amountLabel).text = "${food.amount}"
                }else
                {
                    food.amount = 0
                    TransitionManager.beginDelayedTransition(containerView as ConstraintLayout)
                    renderItem()
                }

                // Posted on both branches, so the total is recounted either way.
                EventBus.getDefault().post(BookFoodChangedEvent())
            }

            // 增加
            containerView.findViewById<ImageView>(R.id.addButton).setOnClickListener {
                // Each press adds one. The stepper is already visible, so only the label needs
                // refreshing.
                food.amount++
                containerView.findViewById<TextView>(R.id.amountLabel).text = "${food.amount}"

                EventBus.getDefault().post(BookFoodChangedEvent())
            }
        }

        fun bind(food:Food)
        {
            // On a recycled holder this replaces the previous Food. renderItem then overwrites the
            // name, price, amount, stepper visibility and image, so nothing of the old row stays.
            this.food  = food
            renderItem()
        }

        internal fun renderItem()
        {
            containerView.findViewById<CheckedTextView>(R.id.foodNameLabel).text = food.name
            // The price shows with two decimals, e.g. 12.5 becomes ￥12.50.
            containerView.findViewById<CheckedTextView>(R.id.priceLabel).text = "￥${String.format("%.02f", food.price)}"
            containerView.findViewById<TextView>(R.id.amountLabel).text = "${food.amount}"
            // The stepper shows only while the food is booked, also on a recycled row.
            containerView.findViewById<Group>(R.id.stepperGroup).visibility = if (food.amount > 0) View.VISIBLE else View.GONE

            // Rows whose food has no images show the placeholder, not the recycled row's picture.
            food.images?.let {
                GlideUtils.loadImage(context= context, url=it,imageView = containerView.findViewById<ImageView>(R.id.imgView))
            } ?: Glide.with(context).clear(containerView.findViewById<ImageView>(R.id.imgView))
        }
    }

}
