/*
 * Drives a second screen, the display of the selected live-video route, by keeping one reusable
 * Presentation per screen and swapping between them. The home screen's two callbacks store a mode
 * and open the face-read screen. A FaceReadEvent from EventBus then opens the menu for "book" or
 * take-meal for "take". Each switch shows the new screen first and dismisses the covered one 500
 * ms later on the main handler. onCreate must run before any show method, since it sets the
 * display and the handler.
 */
package net.elriza.facetake.presentation

import android.app.Presentation
import android.app.Service
import android.content.Intent
import android.media.MediaRouter
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import android.view.Display
import net.elriza.facetake.event.FaceReadEvent
import net.elriza.facetake.presentation.meu.MenuPresentation
import net.elriza.facetake.presentation.takemeal.TakeMealPresentation
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

private const val TAG = "PresentationService"

class PresentationService : Service() {
    /**
     * The screen now on the display; each show method checks it so the same screen is not shown
     * twice.
     */
    private var showingPresentation: Presentation? = null
    /**
     * The screen that was current before the last switch; the delayed callback dismisses it.
     */
    private var coveredPresentation: Presentation? = null

    private lateinit var faceReadPresentation: FaceReadPresentation

    private lateinit var homePresentation: HomePresentation

    private lateinit var takeMealPresentation: TakeMealPresentation

    private lateinit var presentationDisplay: Display

    private val binder = LocalBinder()

    private lateinit var handler: Handler

    private lateinit var menuPresentation: MenuPresentation

    /**
     * Set to "book" or "take" by the home callbacks and read by faceReadEvent to pick the next
     * screen.
     */
    private lateinit var faceReadMode: String

    override fun onBind(intent: Intent?): IBinder? {
        Log.d(TAG, "onBind() called with: intent = $intent")
        return binder
    }

    override fun onCreate() {
        Log.d(TAG, "onCreate() called")
        super.onCreate()
        val mediaRouter = getSystemService(MEDIA_ROUTER_SERVICE)
        val selectedRoute = (mediaRouter as MediaRouter).getSelectedRoute(
            MediaRouter.ROUTE_TYPE_LIVE_VIDEO
        )
        // Every presentation is built on this display, so it must be set before any screen is
        // created.
        presentationDisplay = selectedRoute.presentationDisplay

        // Static handle for callers that do not bind.
        instance = this

        handler = Handler(Looper.getMainLooper())

        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        // The customer display is left empty and no delayed dismiss runs after the service.
        handler.removeCallbacksAndMessages(null)
        dismissAll()
        super.onDestroy()
    }

    /**
     * Runs on the main thread, where Presentation dialogs must be shown. For example, after the
     * second home callback the mode is "take", so a face read opens take-meal. Any other mode does
     * nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun faceReadEvent(event: FaceReadEvent) {
        when (faceReadMode) {
            "book" -> {
                showMenu()
            }
            "take" -> {
                showTakeMeal()
            }
            else -> {}
        }
    }

    /**
     * Acts only when home is the current screen, calling visibityShow on it without switching.
     */
    fun judgeHome() {
        if (::homePresentation.isInitialized) {
            showingPresentation?.run {
                if (this is HomePresentation) {
                    this.visibityShow()
                }
            }
        }
    }

    fun showHome() {
        if (!::homePresentation.isInitialized) {
            // The two lambdas differ only in the mode they store before opening face-read.
            homePresentation = HomePresentation(applicationContext, presentationDisplay, {
                faceReadMode = "book"
                showFaceRead()
            }, {
                faceReadMode = "take"
                showFaceRead()
            })
        }
        // If home is already current it is refreshed in place, with no switch and no delayed
        // dismiss.
        showingPresentation?.let {
            if (it is HomePresentation) {
                it.visibityShow()
                return
            }
        }
        switchPresentation(homePresentation)
    }

    private fun showFaceRead() {
        if (!::faceReadPresentation.isInitialized) {
            faceReadPresentation = FaceReadPresentation(applicationContext, presentationDisplay)
        }
        showingPresentation?.let {
            if (it is FaceReadPresentation) {
                return
            }
        }
        switchPresentation(faceReadPresentation)
    }

    fun showTakeMeal() {
        if (!::takeMealPresentation.isInitialized) {
            takeMealPresentation = TakeMealPresentation(applicationContext, presentationDisplay)
        }
        showingPresentation?.let {
            if (it is TakeMealPresentation) {
                return
            }
        }
        switchPresentation(takeMealPresentation)
    }

    /**
     * The old screen is recorded and the new one shown before the old one is dismissed, so the
     * display is not left empty during a switch.
     */
    private fun switchPresentation(newPresentation: Presentation) {
        coveredPresentation = showingPresentation
        newPresentation.show()
        showingPresentation = newPresentation
        delayDismissShowing()
    }

    /**
     * Screens never created are skipped through isInitialized.
     */
    fun dismissAll() {
        if (::homePresentation.isInitialized) {
            homePresentation.dismiss()
        }
        if (::menuPresentation.isInitialized) {
            menuPresentation.dismiss()
        }
        if (::faceReadPresentation.isInitialized) {
            faceReadPresentation.dismiss()
        }
        if (::takeMealPresentation.isInitialized) {
            takeMealPresentation.dismiss()
        }
        // Nothing is on the display now, so the next showHome shows home again.
        showingPresentation = null
    }

    fun showMenu() {
        if (!::menuPresentation.isInitialized) {
            menuPresentation = MenuPresentation(applicationContext, presentationDisplay)
        }
        showingPresentation?.let {
            if (it is MenuPresentation) {
                return
            }
        }
        switchPresentation(menuPresentation)
    }

    // Dismisses the previously shown presentation once the new one is on screen
    private fun delayDismissShowing() {
        // The callback reads coveredPresentation when it runs 500 ms later, not when it is posted.
        handler.postDelayed({
            coveredPresentation?.run {
                dismiss()
            }
        }, 500)
    }

    /**
     * Gives a bound client the service object itself.
     */
    inner class LocalBinder : Binder() {
        val service: PresentationService
            get() = this@PresentationService
    }

    companion object {
        lateinit var instance: PresentationService

        /**
         * The rename keeps this function from clashing with the getInstance getter generated for
         * the property. It throws if onCreate has not run yet.
         */
        @JvmName("instanceOf")
        fun getInstance() = instance
    }
}
