/*
 * Handles meal-time popup clicks. It shows the chosen title, maps the item id to App.mealTime,
 * brings the food menu forward, and then posts RefreshFoodEvent once App.mealTime is set.
 */
package net.elriza.facetake.activity

import android.view.MenuItem
import android.widget.CheckedTextView
import android.widget.PopupMenu
import android.widget.TextView

import net.elriza.facetake.App
import net.elriza.facetake.R
import net.elriza.facetake.event.RefreshFoodEvent

import org.greenrobot.eventbus.EventBus

internal class MainActivityMealTimePopupListener(private val mainActivity: MainActivity): PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        mainActivity.findViewById<TextView>(R.id.mealTimeLabel).text = item.title
        // Ids 1, 2 and 3 become BREAKFAST, LUNCH and DINNER; any other id leaves App.mealTime
        // unchanged.
        when(item.itemId){
            1 -> App.mealTime = "BREAKFAST"
            2 -> App.mealTime = "LUNCH"
            3 -> App.mealTime = "DINNER"
        }
        mainActivity.showFragment(mainActivity.foodMenuFragment)
        if(!mainActivity.findViewById<CheckedTextView>(R.id.foodMenuItem).isChecked)
            mainActivity.findViewById<CheckedTextView>(R.id.foodMenuItem).callOnClick()
        EventBus.getDefault().post(RefreshFoodEvent())
        return true
    }
}
