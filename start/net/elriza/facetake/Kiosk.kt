/*
 * The kiosk device's part, for the launcher (Start) and the tests, under Robolectric: the canteen
 * server replacement from stubs/ with the app's server setting pointed at it, the second
 * (presentation) display, MainActivity created as Android does and the PresentationService that it
 * starts; then the main looper run until a screen shows what is awaited.
 */
package net.elriza.facetake

import android.app.Dialog
import android.app.Presentation
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.Display
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerImpl
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import canteen.CanteenServer
import net.elriza.facetake.activity.MainActivity
import net.elriza.facetake.presentation.PresentationService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowDisplayManager
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.io.File
import java.time.Duration

/**
 * The kiosk's devices let a presentation's window take the system alert type that the app sets;
 * SDK 35's window context check refuses it, so this shadow skips that check.
 */
@Implements(value = WindowManagerImpl::class, isInAndroidSdk = false)
class ShadowKioskWindowManager : ShadowWindowManagerImpl() {
    @Implementation
    protected fun assertWindowContextTypeMatches(windowType: Int) {
    }
}

class Kiosk {
    companion object {
        /** One server per sandbox, like the app's Client that it is pointed at. */
        val server: CanteenServer by lazy { CanteenServer().start() }
    }

    lateinit var activity: ActivityController<MainActivity>
    lateinit var service: ServiceController<PresentationService>

    /** Starts the app as the device does: display, MainActivity, then the service it starts. */
    fun start(): MainActivity {
        System.setProperty("canteen.server", server.url)
        androidRetrofit()
        ShadowDisplayManager.addDisplay("w800dp-h480dp-land-mdpi", Display.TYPE_EXTERNAL)
        activity = Robolectric.buildActivity(MainActivity::class.java).create()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        service = Robolectric.buildService(PresentationService::class.java, intent).create()
        activity.start().postCreate(null).resume().visible()
        return activity.get()
    }

    /**
     * On the device Retrofit sees the Dalvik VM and answers on the main thread, which the app relies
     * on; OkHttp keeps its JVM platform.
     */
    private fun androidRetrofit() {
        okhttp3.internal.platform.Platform.get()
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        Class.forName("retrofit2.Platform", true, Kiosk::class.java.classLoader)
        System.setProperty("java.vm.name", vm)
    }

    fun stop() {
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { it.dismiss() }
        service.destroy()
        activity.pause().stop().destroy()
        idle()
    }

    fun idle(duration: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(duration)

    /** Runs the main looper, letting network answers arrive, until the condition holds (20 s at most). */
    fun until(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (true) {
            idle()
            if (condition()) return
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** The presentation on top of the customer display. */
    fun showing(): Presentation? =
        ShadowDialog.getShownDialogs().filter { it.isShowing }.filterIsInstance<Presentation>().lastOrNull()

    fun dialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing && it !is Presentation }.distinct()

    /** The texts that a person sees under the view. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Draws the view as it shows into a PNG file. */
    fun png(view: View, file: File) {
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
