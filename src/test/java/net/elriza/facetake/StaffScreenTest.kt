/*
 * Checks the staff side of MainActivity: the food menu fetched from the test server, cached in
 * Room and shown in a grid, and the meal-time and dining-style popups. It also covers the settings
 * dialog's entries, SettingsActivity's shop choice, and the order list and dialog fed by
 * TakeMealEvent posts on EventBus. Popups, dialogs and toasts are driven and read through
 * Robolectric's shadows, and later moves the clock to test the dialog's timeout. App's settings
 * are reset before each test, so a test that changes a mask or a take list does so before start.
 */
package net.elriza.facetake

import android.provider.Settings
import android.view.View
import android.widget.CheckedTextView
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.elriza.facetake.activity.SettingsActivity
import net.elriza.facetake.event.FaceReadEvent
import net.elriza.facetake.event.TakeMealEvent
import net.elriza.facetake.fragment.OrderListFragment
import net.elriza.facetake.fragment.adapter.MerchantOrderAdapter
import net.elriza.facetake.model.Food
import net.elriza.facetake.model.MealTime
import net.elriza.facetake.model.MerchantOrder
import net.elriza.facetake.presentation.takemeal.TakeMealOrder
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

class StaffScreenTest : KioskTest() {
    private val fragment get() = activity.foodMenuFragment
    private fun names() = fragment.data.map { it.name }
    private fun <T : View> view(id: Int) = activity.findViewById<T>(id)
    private fun label(id: Int) = view<TextView>(id).text.toString()

    private fun menuShows(vararg names: String) = kiosk.until("menu ${names.toList()}") { names() == names.toList() }

    /**
     * Clicks the anchor, then calls the newest popup's item listener straight away with the item
     * whose id is choose, as a tap on that item would.
     */
    private fun popup(anchor: Int, choose: Int): PopupMenu {
        click(view(anchor))
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(choose))
        return popup
    }

    /**
     * Opens the settings dialog and clicks the list entry at index item.
     */
    private fun setting(item: Int) {
        click(view(R.id.tvSetting))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.listView.performItemClick(null, item, item.toLong())
    }

    @Test
    fun menuIsFetchedStoredAndShownInFourColumns() {
        start()
        menuShows("红烧肉套餐", "番茄炒蛋套餐", "例汤")
        val grid = view<RecyclerView>(R.id.foodRecyclerView)
        assertEquals(4, (grid.layoutManager as GridLayoutManager).spanCount)
        assertEquals(3, grid.adapter!!.itemCount)
        val stored = io { App.db.foodDao().queryAll()!!.toList() }
        assertEquals(listOf(0, 1, 2), stored.map { it.ids })
        // Stored with ids 0 to 2 in the server's order, all enabled, for lunch and today's date.
        assertTrue(stored.all { it.enable && it.mealTime == "LUNCH" && it.mealDate == LocalDate.now().toString() })
    }

    @Test
    fun cachedMenuIsShownUntilRefreshed() {
        val today = LocalDate.now().toString()
        io { App.db.foodDao().insertFood(Food(0, 9, "缓存菜", "", 1.0, true, 1, 0, "LUNCH", today, "套餐", null)) }
        // With firstRun false, today's cached row is shown and the menu is not fetched until
        // refresh.
        prefs().edit().putBoolean("firstRun", false).commit()
        start()
        menuShows("缓存菜")
        assertFalse("getMenuList" in server.requests)
        click(view(R.id.refreshView))
        menuShows("红烧肉套餐", "番茄炒蛋套餐", "例汤")
    }

    @Test
    fun emptyMenuWarnsAndEmptiesTheCache() {
        server.data["foods"].asJsonArray.removeAll { true }
        start()
        kiosk.until("warning") { kiosk.dialogs().any { "还没上传菜单" in kiosk.texts(it.window!!.decorView) } }
        // An empty answer empties the cache as well as showing the warning.
        assertEquals(0, io { App.db.foodDao().queryAll()!!.size })
    }

    @Test
    fun emptyMenuAnsweredAfterTheScreenIsLeftWarnsNobody() {
        start()
        menuShows("红烧肉套餐", "番茄炒蛋套餐", "例汤")
        server.data["foods"].asJsonArray.removeAll { true }
        // Holding the server's lock keeps it from answering until the activity has stopped.
        synchronized(server) { // the server answers once the activity is gone
            click(view(R.id.refreshView))
            kiosk.stop()
        }
        kiosk.until("empty menu") { fragment.data.isEmpty() }
        repeat(10) { Thread.sleep(20); kiosk.idle() }
        // The menu still empties, but no warning dialog opens for the activity that is gone.
        assertTrue(kiosk.dialogs().isEmpty())
    }

    @Test
    fun mealTimePopupReloadsTheMenuOfThatTime() {
        start()
        menuShows("红烧肉套餐", "番茄炒蛋套餐", "例汤")
        click(view(R.id.orderItem))
        // Item 1 is breakfast, and the popup lists every MealTime text in order.
        val popup = popup(R.id.mealTimeView, 1)
        assertEquals(MealTime.values().map { it.text }, (0 until popup.menu.size()).map { popup.menu.getItem(it).title })
        assertEquals("早餐", label(R.id.mealTimeLabel))
        assertEquals("BREAKFAST", App.mealTime)
        assertTrue(view<CheckedTextView>(R.id.foodMenuItem).isChecked)
        menuShows("肉包")
    }

    @Test
    fun diningStylePopupSetsTakeIntAndTheHomeTakeView() {
        App.takeList = listOf("取餐", "堂食", "外卖")
        start()
        val takeView = { kiosk.showing()!!.findViewById<View>(R.id.takeView).visibility }
        assertEquals(View.VISIBLE, takeView())
        popup(R.id.diningStyle, 2)
        assertEquals("外卖", label(R.id.diningStyleLabel))
        // Choosing item 2 stores 2 under takeBoolean and hides the home take view; item 1 shows it
        // again.
        assertEquals(2L, prefs().getLong("takeBoolean", 0))
        assertEquals(View.GONE, takeView())
        popup(R.id.diningStyle, 1)
        assertEquals(View.VISIBLE, takeView())
    }

    @Test
    fun settingsListReachesEachEffect() {
        start()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Entries 0 to 2 open the system settings, then hide and show the navigation bar; entry 3
        // is only clicked.
        setting(0)
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        setting(1)
        assertEquals(App.hideNavBarAction, app.broadcastIntents.last().action)
        setting(2)
        assertEquals(App.showNavBarAction, app.broadcastIntents.last().action)
        setting(3)
        ShadowToast.reset()
        // Entry 4 updates the face data and ends with the success toast; entry 5 sets the booking
        // mask to 24, which the refreshed menu follows.
        setting(4)
        kiosk.until("face data update") { ShadowToast.showedToast("更新人脸库成功") }
        setting(5)
        assertEquals(24L, App.bookingwayMask)
        click(view(R.id.refreshView))
        menuShows("白粥", "皮蛋瘦肉粥", "牛肉粉")
    }

    @Test
    fun settingsActivityStoresTheChosenShop() {
        start()
        click(view(R.id.tvStudot))
        val intent = shadowOf(activity).nextStartedActivity
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
        val list = settings.findViewById<FrameLayout>(android.R.id.content).getChildAt(0) as ListView
        // Two shops come from the school list, so two rows show.
        kiosk.until("shops") { list.adapter.count == 2 }
        assertEquals("第一中学 / 本部 / 二号食堂", list.adapter.getItem(1))
        // Choosing row 1 stores shopId 2 in App and in the app preferences, then closes the
        // screen.
        list.performItemClick(null, 1, 1)
        assertEquals(2L, App.shopId)
        assertEquals(2L, prefs().getLong("shopId", 0))
        assertTrue(settings.isFinishing)
    }

    /**
     * Builds a taken-meal event for 张三's lunch in which only the food text varies.
     */
    private fun taken(food: String) = TakeMealEvent(TakeMealOrder("2026-12-18", "LUNCH", 12.5, food, "张三", "S001", "学生", "A1"))
    private fun orderDialogText() = kiosk.dialogs().single().let { kiosk.texts(it.window!!.decorView).first() }

    @Test
    fun eachTakenMealAddsARowOnTopAndALargeDialog() {
        start()
        // Each event checks the order tab, adds its row on top and shows a dialog that lists the
        // foods, oldest first.
        EventBus.getDefault().post(taken("红烧肉套餐x1"))
        assertTrue(view<CheckedTextView>(R.id.orderItem).isChecked)
        assertEquals("红烧肉套餐x1", orderDialogText())
        EventBus.getDefault().post(taken("例汤x1"))
        val rows = (view<RecyclerView>(R.id.orderRecyclerView).adapter as MerchantOrderAdapter).data
        assertEquals(listOf("例汤x1", "红烧肉套餐x1"), rows.map { it.foodName })
        assertEquals("红烧肉套餐x1\n例汤x1", orderDialogText())
        // A face read closes the dialog; the next event opens a new one with only its own food.
        EventBus.getDefault().post(FaceReadEvent())
        assertTrue(kiosk.dialogs().isEmpty())
        later(10)
        EventBus.getDefault().post(taken("肉包x2"))
        assertEquals("肉包x2", orderDialogText())
        // The dialog still shows 29 seconds after that event and is gone at 30.
        later(29)
        assertEquals(1, kiosk.dialogs().size)
        later(1)
        assertTrue(kiosk.dialogs().isEmpty())
        val orders = activity.supportFragmentManager.fragments.filterIsInstance<OrderListFragment>().single()
        kiosk.stop()
        // Stopping the kiosk unregisters the order list from EventBus.
        assertFalse(EventBus.getDefault().isRegistered(orders))
    }

    @Test
    fun orderRowsPutTwoFoodNamesALine() {
        val order = MerchantOrder("A\nB\nC", 3.5, "2026-12-18", MealTime.LUNCH, "张三", "学生", 0)
        val context = RuntimeEnvironment.getApplication()
        val adapter = MerchantOrderAdapter(context, listOf(order))
        val holder = adapter.onCreateViewHolder(FrameLayout(context), 0)
        adapter.onBindViewHolder(holder, 0)
        // The names are joined two to a line: A, B and C give AB, then C on the next line.
        assertEquals("AB\nC", holder.containerView.findViewById<TextView>(R.id.foodNameLabel).text.toString())
        // The price keeps its plain form, 3.5, with no padding to two decimals.
        assertEquals("￥3.5", holder.containerView.findViewById<TextView>(R.id.priceLabel).text.toString())
    }
}
