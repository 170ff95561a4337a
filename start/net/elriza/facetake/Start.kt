/*
 * The app's start, under Robolectric (its host here), not a test: the kiosk device's part (see
 * Kiosk), then MainActivity's first-start chain until the customer display shows home; prints the
 * texts of both screens and writes their PNGs under target/.
 */
package net.elriza.facetake

import net.elriza.facetake.presentation.HomePresentation
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowKioskWindowManager::class], qualifiers = "w960dp-h600dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        val kiosk = Kiosk()
        val activity = kiosk.start()
        kiosk.until("home on the customer display") { kiosk.showing() is HomePresentation }
        kiosk.until("the menu") { activity.foodMenuFragment.data.isNotEmpty() }
        kiosk.idle()
        val home = kiosk.showing()!!
        println("main screen: " + kiosk.texts(activity.window.decorView))
        println("customer screen: " + kiosk.texts(home.window!!.decorView))
        kiosk.png(activity.window.decorView, File("target/main-screen.png"))
        kiosk.png(home.window!!.decorView, File("target/customer-screen.png"))
        println("wrote target/main-screen.png and target/customer-screen.png")
    }
}
