/*
 * Shows merchant orders newest first and pops up a large dialog naming each newly taken meal. A
 * caller passes each take-meal event to setTakeMealEvent. It prepends the order to the list that
 * the adapter also reads, schedules a scroll to the top, and shows or extends the dialog. A
 * main-looper Handler runs both the scroll and a 30-second auto-dismiss, and an EventBus face-read
 * event closes the dialog early. onCreate must run before setTakeMealEvent, and the view must
 * still exist when the delayed scroll fires.
 */
package net.elriza.facetake.fragment

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.fragment_order_list.*
import net.elriza.facetake.R
import net.elriza.facetake.event.FaceReadEvent
import net.elriza.facetake.event.TakeMealEvent
import net.elriza.facetake.fragment.adapter.MerchantOrderAdapter
import net.elriza.facetake.model.MerchantOrder
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

private const val TAG = "OrderListFragment"

/**
 * A simple [Fragment] subclass.
 */
class OrderListFragment : Fragment() {

    /**
     * The adapter reads this same list instance, so changes here appear once the adapter is
     * notified.
     */
    private val orderList: MutableList<MerchantOrder> = mutableListOf()
    private lateinit var orderAdapter: MerchantOrderAdapter
    private var newOrderDialog: AlertDialog? = null
    private lateinit var handler: Handler
    /**
     * Assigned while the dialog is built, so later events can replace or append food names in it.
     */
    private lateinit var dialogLabel: TextView
    // 定义关闭dialog的任务
    private val dismissTask = Runnable {
        newOrderDialog?.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        orderAdapter = MerchantOrderAdapter(requireContext(), orderList)
        // Bound to the main looper so the delayed scroll and dismissal run on the UI thread.
        handler = Handler(Looper.getMainLooper())
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Example: order A arrives, the dialog shows "A", and dismissal is due in 30 s. Order B
     * arrives 10 s later while the dialog is showing. The pending dismissal is cancelled, the text
     * becomes A and B on two lines, and the dialog closes 30 s after B.
     */
    fun setTakeMealEvent(event: TakeMealEvent) {
        orderList.add(0, MerchantOrder.fromTakeMealEvent(event))
        orderAdapter.notifyItemInserted(0)
        // 设置平滑滚动到顶部的任务
        handler.postDelayed({
            orderRecyclerView.smoothScrollToPosition(0)
        }, 400)
        if (newOrderDialog?.isShowing == true) {
            // 重置关闭dialog的任务
            handler.removeCallbacks(dismissTask)
            // 显示
            dialogLabel.append("\n${event.takeMealOrder.foodName}")
        } else if (newOrderDialog != null) {
            dialogLabel.text = event.takeMealOrder.foodName
            newOrderDialog?.show()
        } else {
            //新建dialog
            newOrderDialog = AlertDialog.Builder(requireContext())
                    .setView(TextView(context).apply {
                        setPadding(100, 100, 100, 100)
                        setTextColor(Color.BLACK)
                        text = event.takeMealOrder.foodName
                        dialogLabel = this
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, 100f)
                    })
                    .setPositiveButton("好的", null)
                    .create().apply {
                        // show() runs before the copied attributes are written back, so the 1300
                        // px width and wrap-content height apply to the window that is already
                        // showing.
                        window!!.let {
                            val params = WindowManager.LayoutParams()
                            params.copyFrom(it.attributes)
                            // 设置大小
                            params.width = 1300
                            params.height = WindowManager.LayoutParams.WRAP_CONTENT
                            show()
                            it.attributes = params
                        }

                    }
        }
        // A dismissal still pending from a dialog closed early must not close this one.
        handler.removeCallbacks(dismissTask)
        // 设置关闭dialog任务
        handler.postDelayed(dismissTask, 30000L)
    }

    /**
     * EventBus calls this by reflection, so nothing in the code calls it directly. It hides the
     * dialog on any face read and leaves the pending dismissal untouched.
     */
    @Suppress("unused")
    @Subscribe
    fun faceReadEvent(event: FaceReadEvent) {
        newOrderDialog?.dismiss()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_order_list, container, false)
    }

    /**
     * Attaches the adapter created in onCreate, so orders added before the view existed appear
     * once it is set.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        orderRecyclerView.layoutManager = LinearLayoutManager(context)
        orderRecyclerView.adapter = orderAdapter
    }

    override fun onStart() {
        super.onStart()
        Log.d(TAG, "onStart() called")
    }
}
