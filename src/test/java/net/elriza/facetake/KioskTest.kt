package net.elriza.facetake

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.tencent.wxpayface.WxPayFace
import net.elriza.facetake.activity.MainActivity
import net.elriza.facetake.presentation.HomePresentation
import net.elriza.facetake.presentation.takemeal.TakeMealPresentation
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.time.Duration
import kotlin.concurrent.thread

/** Runs the app as the kiosk does (see Kiosk), with App's process-wide state as on a new device. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowKioskWindowManager::class])
abstract class KioskTest {
    val kiosk = Kiosk()
    val server get() = Kiosk.server
    lateinit var activity: MainActivity

    @Before
    fun newDevice() {
        App.macAddress = null; App.diningStyle = null; App.schoolId = null; App.schoolAreaId = null
        App.shopId = null; App.bookingwayMask = null; App.schoolName = null
        App.mealTime = "LUNCH"; App.userInfo = null; App.takeList = listOf("取餐")
        System.clearProperty(WxPayFace.FACES)
        server.load()
    }

    @After
    fun stop() {
        // The take-meal rows' checks of the cache that are under way land while the screen shows.
        if (kiosk.showing() is TakeMealPresentation) answered("queryOrder")
        if (::activity.isInitialized && !activity.isDestroyed) kiosk.stop()
    }

    fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("app", Context.MODE_PRIVATE)

    /** Starts the app; with home awaited, the first start chain has run to its end. */
    fun start(faces: String? = null, awaitHome: Boolean = true): MainActivity {
        faces?.let { System.setProperty(WxPayFace.FACES, it) }
        activity = kiosk.start()
        if (awaitHome) kiosk.until("home") { kiosk.showing() is HomePresentation }
        return activity
    }

    /** Lets the server's answers to the named call arrive. */
    fun answered(call: String) {
        kiosk.until(call) { call in server.requests }
        repeat(10) { Thread.sleep(20); kiosk.idle() }
    }

    fun later(seconds: Long) = kiosk.idle(Duration.ofSeconds(seconds))

    fun <T> io(block: () -> T): T {
        var result: T? = null
        thread { result = block() }.join()
        return result!!
    }

    fun click(view: View) = check(view.performClick())

    /** The shown views under the view, itself first. */
    fun shown(view: View): List<View> = if (!view.isShown) emptyList() else
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { shown(group.getChildAt(it)) } } ?: emptyList())
}
