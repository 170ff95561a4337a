/*
 * Drives the customer presentation through face reading, booking and meal taking on a started
 * kiosk. The faces the reader sees are set through the WxPayFace.FACES property as comma-separated
 * id:digits pairs. One pair reads that student at once; two bring up the phone-digit pad, where
 * typing a pair's digits picks it; no faces gives the unbound message. Most tests start through
 * faceRead, book or take, then check the shown screen, its texts, App's user state and the orders
 * the test server holds. later moves the clock, so the 2, 3 and 10 second timeouts are checked at
 * their edges.
 */
package net.elriza.facetake

import android.view.View
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tencent.wxpayface.WxPayFace
import net.elriza.facetake.fragment.adapter.MerchantOrderAdapter
import net.elriza.facetake.presentation.FaceReadPresentation
import net.elriza.facetake.presentation.HomePresentation
import net.elriza.facetake.presentation.PresentationService
import net.elriza.facetake.presentation.meu.MenuPresentation
import net.elriza.facetake.presentation.takemeal.TakeMealPresentation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class CustomerScreenTest : KioskTest() {
    /**
     * Fails with a null error when no presentation is showing.
     */
    private fun screen() = kiosk.showing()!!
    private fun <T : View> on(id: Int): T = screen().findViewById(id)
    private fun texts() = kiosk.texts(screen().window!!.decorView)
    private fun await(screen: Class<*>) = kiosk.until(screen.simpleName) { screen.isInstance(kiosk.showing()) }
    private fun shows(text: String) = kiosk.until(text) { texts().any { text in it } }
    /**
     * Clicks the first shown TextView whose whole text equals label, and throws when none does.
     */
    private fun press(label: String) =
        click(shown(screen().window!!.decorView).first { it is TextView && it.text.toString() == label })

    private fun faceRead(faces: String?, button: Int = R.id.takeBtn) {
        start(faces)
        // Waits for the staff menu to load before pressing the home button.
        kiosk.until("menu") { activity.foodMenuFragment.data.isNotEmpty() }
        click(on(button))
    }

    private fun type(digits: String) = digits.forEach {
        // A digit's char minus '0' indexes the pad ids, so '5' clicks pad5.
        click(on<TextView>(listOf(R.id.pad0, R.id.pad1, R.id.pad2, R.id.pad3, R.id.pad4, R.id.pad5, R.id.pad6, R.id.pad7, R.id.pad8, R.id.pad9)[it - '0']))
    }

    /** Two faces seen: face reading asks for the phone's last digits. */
    private fun phonePad() {
        faceRead("S001:1234,S002:5678")
        await(FaceReadPresentation::class.java)
        kiosk.until("phone pad") { on<View>(R.id.phoneView).visibility == View.VISIBLE }
    }

    @Test
    fun oneFaceIsReadAndTakingOpens() {
        faceRead("S001:1234")
        await(TakeMealPresentation::class.java)
        assertEquals("S001", App.userInfo!!.outUserId)
        assertNotNull(App.faceBitmap)
        // Exactly one report reaches the server, with these keys in this order.
        assertEquals(listOf("SN", "version", "memory", "wxSDK"), server.reports.single().keys.toList())
    }

    @Test
    fun hiddenBookButtonStillOpensBooking() {
        start("S001:1234")
        // The book view is hidden, yet clicking its button still opens the menu.
        assertEquals(View.GONE, on<View>(R.id.bookView).visibility)
        click(on(R.id.bookBtn))
        await(MenuPresentation::class.java)
    }

    @Test
    fun severalFacesAskForThePhoneDigits() {
        phonePad()
        type("5678")
        await(TakeMealPresentation::class.java)
        assertEquals("S002", App.userInfo!!.outUserId)
    }

    @Test
    fun wrongPhoneDigitsShowTheMessageAndGoHome() {
        phonePad()
        // Two digits are cleared first, then 0000 matches neither face's 1234 nor 5678.
        type("12")
        press("清除")
        type("0000")
        shows("手机号后四位不匹配")
        press("退出")
        await(HomePresentation::class.java)
    }

    @Test
    fun phonePadWaitsTenSeconds() {
        phonePad()
        // Nine seconds on, the pad still waits; the tenth second sends the kiosk home.
        later(9)
        assertTrue(kiosk.showing() is FaceReadPresentation)
        later(1)
        await(HomePresentation::class.java)
    }

    @Test
    fun unboundFaceTellsToBindAndGoesHome() {
        faceRead(null)
        shows("请先在小程序中绑定个人人脸信息")
        assertEquals("人脸未绑定", on<TextView>(R.id.infoLabel).text.toString())
        // Three seconds after the message, home is shown.
        later(3)
        await(HomePresentation::class.java)
        // The next customer, a moment later, starts clean: no old dialog, the label's own text.
        later(1)
        // The faces change without a restart, so the next read sees two faces and brings up the
        // pad.
        System.setProperty(WxPayFace.FACES, "S001:1234,S002:5678")
        click(on(R.id.takeBtn))
        await(FaceReadPresentation::class.java)
        kiosk.until("phone pad") { on<View>(R.id.phoneView).visibility == View.VISIBLE }
        // Neither the earlier dialog nor the unbound label text carries over to the next read.
        assertNull(screen().findViewById<View>(R.id.dialogView))
        assertEquals("请正对摄像头", on<TextView>(R.id.infoLabel).text.toString())
        type("5678")
        await(TakeMealPresentation::class.java)
    }

    @Test
    fun dismissAllEmptiesTheDisplayUntilHomeIsShown() {
        phonePad()
        PresentationService.instance.dismissAll()
        // dismissAll leaves no presentation at all until showHome puts home back; doing both again
        // shows home at once.
        assertNull(kiosk.showing())
        PresentationService.instance.showHome()
        await(HomePresentation::class.java)
        PresentationService.instance.dismissAll()
        PresentationService.instance.showHome()
        assertTrue(kiosk.showing() is HomePresentation)
    }

    @Test
    fun countdownAndCloseButton() {
        faceRead("S001:1234,S002:5678")
        later(1)
        // One second into reading, the countdown shows 28 seconds.
        assertEquals("停止识别倒计时 28S", on<TextView>(R.id.timerLabel).text.toString())
        click(on(R.id.closeButton))
        await(HomePresentation::class.java)
    }

    @Test
    fun quickTapsOnTheTitleShowThenHideTheNavigationBar() {
        start()
        val broadcasts = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents
        val before = broadcasts.size
        // Six quick taps send only the show broadcast; a seventh sends hide.
        repeat(6) { click(on(R.id.tvUpgrade)) }
        assertEquals(listOf(App.showNavBarAction), broadcasts.drop(before).map { it.action })
        click(on(R.id.tvUpgrade))
        assertEquals(listOf(App.showNavBarAction, App.hideNavBarAction), broadcasts.drop(before).map { it.action })
        // A long press is handled as well.
        assertTrue(on<View>(R.id.tvUpgrade).performLongClick())
    }

    private fun book(faces: String = "S001:1234"): MenuPresentation {
        faceRead(faces, R.id.bookBtn)
        await(MenuPresentation::class.java)
        val menu = screen() as MenuPresentation
        kiosk.until("foods") { menu.data.isNotEmpty() }
        return menu
    }

    private fun foods(menu: MenuPresentation) = menu.data.map { it.name }

    /** Taps the food's row, then its + button (times - 1) times. */
    private fun choose(menu: MenuPresentation, food: String, times: Int = 1) {
        val list = on<RecyclerView>(R.id.menuRecyclerView)
        // Waits until the food's row is laid out, since the RecyclerView may not have bound it
        // yet.
        kiosk.until("row of $food") { list.findViewHolderForAdapterPosition(foods(menu).indexOf(food)) != null }
        val row = list.findViewHolderForAdapterPosition(foods(menu).indexOf(food))!!.itemView
        click(row)
        repeat(times - 1) { click(row.findViewById(R.id.addButton)) }
    }

    private fun total() = on<TextView>(R.id.totalPriceLabel).text.toString()

    /**
     * Leaves out order A1, so the list holds only the orders that booking made.
     */
    private fun orders() = server.data["orders"].asJsonArray.map { it.asJsonObject }.filter { it["orderId"].asString != "A1" }

    @Test
    fun bookingCreatesTheOrderAndFacePayAnswersUnpaid() {
        val menu = book()
        assertEquals(listOf("红烧肉套餐", "番茄炒蛋套餐", "例汤"), foods(menu))
        choose(menu, "红烧肉套餐", 3)
        // Three taps make 3 and the minus button makes 2; at 12.50 each, the total reads ￥25.00.
        click(shown(on(R.id.menuRecyclerView)).first { it.id == R.id.subButton })
        assertEquals("￥25.00", total())
        click(on(R.id.submitButton))
        shows("刷脸支付未开通")
        // Food 101 is stored with count 2 and left unpaid, as face pay answered that it is not
        // open.
        assertEquals(listOf(101 to 2), orders().map { it["foodId"].asInt to it["count"].asInt })
        assertFalse(orders().single()["paid"].asBoolean)
        press("好的")
        await(HomePresentation::class.java)
    }

    @Test
    fun bookingPaidByFaceShowsTheSuccessCard() {
        // Makes face pay succeed for this test; the finally block puts the unpaid device back for
        // the tests that follow.
        val face = PayingFace()
        try {
            val menu = book("S002:5678")
            // This student's menu lacks 红烧肉套餐.
            assertEquals(listOf("番茄炒蛋套餐", "例汤"), foods(menu))
            choose(menu, "番茄炒蛋套餐")
            click(on(R.id.submitButton))
            kiosk.until("success card") { on<View>(R.id.paySuccessView).visibility == View.VISIBLE }
            assertTrue(orders().single()["paid"].asBoolean)
            later(2)
            await(HomePresentation::class.java)
        } finally {
            face.remove()
        }
    }

    @Test
    fun freeBookingNeedsNoPayment() {
        val menu = book()
        choose(menu, "例汤")
        click(on(R.id.submitButton))
        kiosk.until("success card") { on<View>(R.id.paySuccessView).visibility == View.VISIBLE }
        // The soup is marked paid with no face payment.
        assertTrue(orders().single()["paid"].asBoolean)
    }

    @Test
    fun emptySelectionShowsANoticeAndGoesHome() {
        book()
        click(on(R.id.submitButton))
        shows("没有符合条件的订单")
        later(2)
        await(HomePresentation::class.java)
        assertTrue(orders().isEmpty())
    }

    @Test
    fun congeeTabsKeepTheirAmounts() {
        // A mask of 24 turns the menu into the 粥 and 粉面 tabs.
        App.bookingwayMask = 24
        val menu = book()
        val tabs = on<LinearLayout>(R.id.layoutMue)
        assertEquals(listOf("粥", "粉面"), kiosk.texts(tabs))
        assertEquals(listOf("白粥", "皮蛋瘦肉粥"), foods(menu))
        choose(menu, "白粥", 2)
        click(tabs.getChildAt(1))
        kiosk.until("粉面") { foods(menu) == listOf("牛肉粉") }
        val list = on<RecyclerView>(R.id.menuRecyclerView)
        kiosk.until("row of 牛肉粉") { list.findViewHolderForAdapterPosition(0) != null }
        // The row reused from the 粥 tab shows no stepper, since 牛肉粉 starts at 0.
        assertTrue(shown(list).none { it.id == R.id.addButton }) // the recycled row shows no stepper at 0
        choose(menu, "牛肉粉")
        // The total covers both tabs: two 白粥 and one 牛肉粉.
        assertEquals("￥13.00", total())
        click(tabs.getChildAt(0))
        kiosk.until("粥") { foods(menu) == listOf("白粥", "皮蛋瘦肉粥") }
        // Returning to 粥 keeps the 2 chosen before.
        assertEquals(2, menu.data[0].amount)
        click(on(R.id.submitButton))
        shows("刷脸支付未开通")
        // Every created order carries the CONGEE meal time.
        assertEquals(listOf("CONGEE"), orders().map { it["mealTime"].asString }.distinct())
    }

    @Test
    fun unknownStudentCannotBook() {
        faceRead("S009:1111", R.id.bookBtn)
        await(MenuPresentation::class.java)
        // S009 is unknown to the server, so the menu screen shows the lookup failure.
        shows("查询信息失败")
    }

    private fun take(faces: String = "S001:1234"): RecyclerView {
        faceRead(faces)
        await(TakeMealPresentation::class.java)
        return on(R.id.orderRecyclerView)
    }

    /** Waits, as a person does, until both orders are listed and checked against the cache. */
    private fun ordersListed(list: RecyclerView) {
        // Done once two rows show and no noOrder mark remains; the idles after that let the rows'
        // still-running cache checks land.
        kiosk.until("orders") { list.adapter!!.itemCount == 2 && shown(list).none { it.id == R.id.noOrder } }
        repeat(10) { Thread.sleep(20); kiosk.idle() }
    }

    private fun staffRows() =
        (activity.findViewById<RecyclerView>(R.id.orderRecyclerView).adapter as MerchantOrderAdapter).data.map { it.foodName }

    @Test
    fun takingAllMarksTheOrdersTakenAndTellsTheStaffScreen() {
        ordersListed(take())
        assertEquals("张三", on<TextView>(R.id.usernameLabel).text.toString())
        assertTrue(texts().containsAll(listOf("红烧肉套餐x1", "番茄炒蛋套餐x2", "￥20.00")))
        press("全部取餐")
        shows("打餐中，2秒后关闭")
        // Every server order, A1 included, is now taken.
        assertTrue(server.data["orders"].asJsonArray.all { it.asJsonObject["taken"].asBoolean })
        assertTrue(activity.findViewById<CheckedTextView>(R.id.orderItem).isChecked)
        // The staff screen gets one row that joins both foods, each followed by 、 and a line
        // break.
        assertEquals(listOf("番茄炒蛋套餐x2、 \n 红烧肉套餐x1、 \n "), staffRows())
        later(2)
        await(HomePresentation::class.java)
    }

    @Test
    fun aRowTakesItsOrderAndNoSpinnerFollows() {
        ordersListed(take())
        press("取餐")
        shows("打餐中，2秒后关闭")
        assertEquals(listOf("红烧肉套餐"), staffRows())
        later(1)
        // A second later, no progress spinner is shown.
        assertTrue(shown(screen().window!!.decorView).none { it.id == R.id.progress })
    }

    @Test
    fun noOrderToTakeGoesHome() {
        take("S002:5678")
        // S002 has no orders to take.
        shows("没有符合条件的菜单")
        later(2)
        await(HomePresentation::class.java)
    }

    @Test
    fun ordersTakenElsewhereShowTheServersMessage() {
        ordersListed(take())
        // The orders become taken on the server after the list shows, so the take is refused with
        // the server's text.
        server.data["orders"].asJsonArray.forEach { it.asJsonObject.addProperty("taken", true) }
        press("全部取餐")
        shows("没有可取的餐")
    }
}
