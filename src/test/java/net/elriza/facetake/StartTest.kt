/*
 * Checks MainActivity's start paths against the CanteenServer data loaded by the KioskTest base: a
 * first start fetches the school list, the school's details and the face-pay auth info and stores
 * them, a later start with firstRun already false skips the school list, and a first start whose
 * school is unknown stays on firstRun. Each test reads its results from App, the shared
 * preferences and the server's request log.
 */
package net.elriza.facetake

import net.elriza.facetake.presentation.HomePresentation
import net.elriza.facetake.presentation.meu.MenuPresentation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class StartTest : KioskTest() {
    @Test
    fun firstStartStoresTheSchoolAndShowsHome() {
        start()
        assertEquals("第一中学", App.schoolName)
        assertEquals(10L, App.merchantId)
        assertFalse(prefs().getBoolean("firstRun", true))
        assertEquals(20L, prefs().getLong("foodCardId", 0))
        assertEquals("auth-shop-1", App.authInfo["authinfo"])
        assertEquals("sub-mch-1", App.authInfo["sub_mch_id"])
        kiosk.until("face data update") { ShadowToast.showedToast("更新人脸库成功") }
        // getMenuList is filtered out, so only the relative order of the other three calls is
        // checked.
        assertEquals(listOf("getSchoolList", "getSchoolation", "getWxPayFaceAuthInfo"), server.requests.filter { it != "getMenuList" })
    }

    @Test
    fun firstStartShowsCachesAndBooksTheStoredShopsMenu() {
        server.data["schoolations"].asJsonArray.remove(0) // the school's details name shop 2
        start("S001:1234")
        kiosk.until("menu") { activity.foodMenuFragment.data.isNotEmpty() }
        assertEquals(listOf("牛肉面"), activity.foodMenuFragment.data.map { it.name })
        assertEquals(listOf("牛肉面"), io { App.db.foodDao().queryAll()!! }.map { it.name })
        assertEquals(1, server.requests.count { it == "getMenuList" })
        click(kiosk.showing()!!.findViewById(R.id.bookBtn))
        // The safe cast gives null while another presentation is on top, so comparing with true
        // keeps waiting instead of failing.
        kiosk.until("booking") { (kiosk.showing() as? MenuPresentation)?.data?.isNotEmpty() == true }
        assertEquals(listOf("牛肉面"), (kiosk.showing() as MenuPresentation).data.map { it.name })
    }

    @Test
    fun laterStartGoesStraightToFacePay() {
        prefs().edit().putBoolean("firstRun", false).putLong("shopId", 2).putString("macAddress", "02:00:00:00:00:07").commit()
        start()
        assertEquals("02:00:00:00:00:07", App.macAddress)
        assertNull(App.schoolName)
        assertEquals("auth-shop-2", App.authInfo["authinfo"])
        assertFalse("getSchoolList" in server.requests)
    }

    @Test
    fun firstStartStopsWhenTheSchoolIsUnknown() {
        // With no schoolations the server refuses getSchoolation with state error, so nothing
        // after it in the first-start chain should run.
        server.data["schoolations"].asJsonArray.removeAll { true }
        start(awaitHome = false)
        answered("getSchoolation")
        assertTrue(prefs().getBoolean("firstRun", true))
        assertFalse(kiosk.showing() is HomePresentation)
        assertFalse("getWxPayFaceAuthInfo" in server.requests)
    }
}
