package net.elriza.facetake.presentation

import android.app.Presentation
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Display
import android.view.View
import android.view.WindowManager
import com.tencent.bugly.beta.Beta
import net.elriza.facetake.App
import net.elriza.facetake.R

private const val TAG = "HomePresentation"

/**
 * 首页
 */
class HomePresentation(
    outerContext: Context, display: Display,
    private val clickBook: () -> Unit,
    private val clickTake: () -> Unit
) : Presentation(
    outerContext,
    display,
    R.style.PresentationTheme
) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A Presentation created from a non-Activity context needs a system window type before its
        // content is set.
        window?.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)

        setContentView(R.layout.presentation_home)
        findViewById<View>(R.id.takeBtn).setOnClickListener {
            clickTake()
        }
        findViewById<View>(R.id.bookBtn).setOnClickListener {
            clickBook()
        }
        // Returning true consumes the long press, so the tap handler below does not also run.
        findViewById<View>(R.id.tvUpgrade).setOnLongClickListener {
            Beta.checkUpgrade()
            true
        }
        // Repeated quick taps on the upgrade label hide or show the system navigation bar
        var hideNav = 0
        var showNav = 0
        var lastClickTime = 0L
        // The two-second window is measured from the tap that set lastClickTime, since that value
        // only moves once the gap reaches two seconds. Within it, the fifth tap shows the
        // navigation bar and resets showNav, and the seventh hides it.
        findViewById<View>(R.id.tvUpgrade).setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            hideNav++
            showNav++
            if (currentTimeMillis - lastClickTime < 2000) {
                if (hideNav >= 7) {
                    hideNav = 0
                    context.sendBroadcast(Intent().setAction(App.hideNavBarAction))
                } else if (showNav == 5) {
                    showNav = 0
                    context.sendBroadcast(Intent().setAction(App.showNavBarAction))
                } else if (showNav > 5) {
                    showNav = 0
                }
            }else{
                // A new window starts with this tap as its first.
                hideNav = 1
                showNav = 1
                lastClickTime = currentTimeMillis
            }
        }
    }

    /**
     * Hides the booking view and shows the take view only when App.diningStyle is 0 or 1. A null or
     * any other value hides it.
     */
    fun visibityShow() {
        findViewById<View>(R.id.bookView).visibility = View.GONE
        findViewById<View>(R.id.takeView).visibility =
            if (App.diningStyle != null
                && App.diningStyle?.compareTo(1) == 0
            ) View.VISIBLE else if (App.diningStyle != null
                && App.diningStyle?.compareTo(0) == 0
            ) View.VISIBLE else View.GONE
    }

    /**
     * Repeats the visibility rule from visibityShow so the views match App.diningStyle each time
     * the presentation starts.
     */
    override fun onStart() {
        super.onStart()
        findViewById<View>(R.id.bookView).visibility = View.GONE
        findViewById<View>(R.id.takeView).visibility =
            if (App.diningStyle != null && App.diningStyle?.compareTo(
                    1
                ) == 0
            ) View.VISIBLE else if (App.diningStyle != null && App.diningStyle?.compareTo(
                    0
                ) == 0
            ) View.VISIBLE else View.GONE
    }
}
