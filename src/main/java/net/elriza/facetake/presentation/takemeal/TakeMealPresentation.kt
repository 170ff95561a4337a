/*
 * Shows a user's pending meal orders on a secondary display and takes them. onStart loads the
 * avatar, then asks the server for the user's details and for the orders that fill orderList,
 * which the adapter shows. A row tap or the all button sends a take-meal request through
 * httpTakeMeal. Every outcome ends in a dialog or a delayed backHomeTask that hands the screen
 * back to PresentationService's home. handler, created in onCreate, posts and cancels these
 * delayed tasks; onStop cancels them and empties the list so a stopped screen does not jump home
 * later.
 */
package net.elriza.facetake.presentation.takemeal

import android.app.Presentation
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Display
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.JsonNull
import com.tencent.wxpayface.IWxPayfaceCallback
import com.tencent.wxpayface.WxPayFace
import kotlinx.android.synthetic.main.presentation_take_meal.*
import kotlinx.android.synthetic.main.presentation_take_meal.view.*
import net.elriza.facetake.App
import net.elriza.facetake.R
import net.elriza.facetake.event.TakeMealEvent
import net.elriza.facetake.extention.dismissDialog
import net.elriza.facetake.extention.removeSpinner
import net.elriza.facetake.extention.showDialog
import net.elriza.facetake.extention.showSpinner
import net.elriza.facetake.extention.wxpayfaceReturnSuccess
import net.elriza.facetake.model.UserInfo
import net.elriza.facetake.presentation.PresentationService
import net.elriza.facetake.rest.Client
import net.elriza.facetake.rest.Ret
import net.elriza.facetake.utils.SystemUtil
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

private const val TAG = "TakeMealPresentation"

class TakeMealPresentation(
    var outerContext: Context,
    display: Display
) : Presentation(outerContext, display, R.style.PresentationTheme) {
    /**
     * Main-looper handler for the delayed UI tasks; being lateinit, any post or removeCallbacks
     * before onCreate assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var handler: Handler

    private lateinit var orderItemAdapter: OrderItemAdapter
    /**
     * Sent as the credential field of every take-meal request; stays empty unless
     * getFacePayCredential stores a face_token first.
     */
    private var credential: String = ""

    /**
     * Filled only by setupOrder's response and emptied by setupOrder, onStop and a successful
     * take; each change is followed by notifyDataSetChanged so the rows match.
     */
    private val orderList: MutableList<TakeMealOrder> = mutableListOf()

    /**
     * Kept as one Runnable instance so removeCallbacks in onStop and in the empty-list dialog can
     * cancel the exact task posted with the 2000 ms delay.
     */
    private val backHomeTask = Runnable {
        PresentationService.instance.showHome()
    }
    /**
     * Non-cancelable spinner posted one second after a row tap, so a response that arrives sooner
     * never shows it.
     */
    private val showSpinnerTask = Runnable {
        showSpinner(cancelable = false)
    }
    val dismissDialogTask = Runnable {
        dismissDialog()
    }
    private val showProgressTask = Runnable {
        showSpinner()
    }
    private val showTipDialog = Runnable {
        showDialog(
            "打餐中，2秒后关闭",
            cancelable = false
        ) {
            PresentationService.instance.showHome()
        }
    }
    private val removeDialogTask = Runnable {
        dismissDialog()
        PresentationService.instance.showHome()
    }

    private val showPayDialog = Runnable {
        showDialog(
            "出现异常，请重试",
            cancelable = false
        ) {
            PresentationService.instance.showHome()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set before setContentView so the window is created with the system-alert type, which
        // lets it appear outside an activity and needs the overlay permission.
        window?.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)

        setContentView(R.layout.presentation_take_meal)
        orderRecyclerView.layoutManager = LinearLayoutManager(context)

        // Each adapter callback schedules the spinner one second later and takes the row's order;
        // the pending task is removed when the answer arrives and in onStop.
        orderItemAdapter = OrderItemAdapter(context, orderList) {
            handler.postDelayed(showSpinnerTask, 1000)
            httpTakeMeal(it)
        }
        orderRecyclerView.adapter = orderItemAdapter

        // Clips the avatar image to the view's outline, so the background shape also shapes the
        // bitmap.
        avatarView.clipToOutline = true

        quitButton.setOnClickListener {
            PresentationService.instance.showHome()
        }

        // Created here, after the adapter, which is safe because the adapter lambda and the
        // network callbacks only run once onCreate has returned.
        handler = Handler(Looper.getMainLooper())
        // Combine all chosen orders into a single take-meal request
        view0.allButton.setOnClickListener {
            // Hidden at once so a second tap cannot send another request while this one runs.
            view0.allButton.visibility = View.GONE
            val list = mutableListOf<String>()
            var money = 0.0
            // money sums the price of each order whose boolean flag is true, and each chosen food
            // name enters list at most once.
            orderList.forEach {
                if (it.boolean) {
                    money += it.price
                }
                // The check matches by substring, so with chosen rows "Fried Rice" then "Rice",
                // the second is skipped because "Fried Ricex1…" contains "Rice", yet its price was
                // already added to money.
                if (!list.any { x -> x.contains(it.foodName) } && it.boolean) {
                    list.add("${it.foodName}x${it.foodCount}、 \n ")
                }
            }
            Log.i("hjk_log","怎么就是不进来呢3")
            if (list.isEmpty()) {
                return@setOnClickListener
            }
            var stringName = ""
            // Each entry is prepended, so entries A then B give the text "B…A…".
            for (i in list) {
                stringName = i + stringName
            }
            // The combined order copies date, meal time, user fields and id from the first row,
            // whether or not that row is chosen; orderList is non-empty here because list is.
            getMeal(
                TakeMealOrder(
                    orderList[0].mealDate,
                    orderList[0].mealTime,
                    money,
                    stringName,
                    orderList[0].username,
                    orderList[0].schoolNo,
                    orderList[0].userType,
                    orderList[0].id
                )
            )
        }
    }

    /**
     * The form fields come from App and credential, not from takeMealOrder, which is only carried
     * in the TakeMealEvent posted on success; Retrofit delivers both callbacks on the main thread,
     * so they touch views directly.
     */
    internal fun httpTakeMeal(takeMealOrder: TakeMealOrder) {
        Log.i("hjk_log","怎么就是不进来呢2")
        // The hardware MAC address is read once and cached in App.macAddress for later requests.
        if (App.macAddress.isNullOrEmpty()) {
            App.macAddress = SystemUtil.getMacFromHardware()
        }
        Log.i("hjk_log","怎么就是不进来呢1")
        Client.apiFace.takeMeal(
            mapOf(
                "schoolId" to App.schoolId.toString(),
                "schoolAreaId" to App.schoolAreaId.toString(),
                "shopId" to App.shopId.toString(),
                "studentNo" to App.userInfo!!.outUserId,
                "credential" to credential,
                "macAddress" to App.macAddress!!
            )
        ).enqueue(object : Callback<Ret<JsonNull>> {
            // A failed call first cancels the pending spinner and removes any shown one, then
            // shows the error text, or a fallback text when it has none.
            override fun onFailure(call: Call<Ret<JsonNull>>, t: Throwable) {
                handler.removeCallbacks(showSpinnerTask)
                removeSpinner()
                showDialog(
                    t.localizedMessage ?: "网络错误",
                    "好的",
                    cancelable = false
                ) {
                    PresentationService.instance.showHome()
                }
            }

            override fun onResponse(
                call: Call<Ret<JsonNull>>,
                response: Response<Ret<JsonNull>>
            ) {
                handler.let {
                    // Removes the spinner task that the adapter's callback posted, so it cannot
                    // appear after the response.
                    it.removeCallbacks(showSpinnerTask)
                    removeSpinner()
                    // Two checks in turn: an HTTP 2xx status, then the envelope state tested by
                    // isOk.
                    if (response.isSuccessful) {
                        response.body()?.apply {
                            if (isOk()) {
                                // Other listeners get the order through EventBus before the list
                                // is emptied.
                                EventBus.getDefault().post(TakeMealEvent(takeMealOrder))
                                orderList.clear()
                                orderItemAdapter.notifyDataSetChanged()
                                if(orderList.isEmpty()){
                                    showDialog("打餐中，2秒后关闭", cancelable = false){
                                        PresentationService.instance.showHome()
                                    }
                                    // Goes home after 2000 ms even if nobody presses the dialog
                                    // button; onStop cancels it if the screen closes first.
                                    it.postDelayed(backHomeTask, 2000)
                                }
                            } else
                                showDialog(
                                    msg!!,
                                    "好的",
                                    cancelable = false
                                ) {
                                    PresentationService.instance.showHome()
                                }
                        }
                    } else
                        showDialog(
                            response.message(),
                            "好的",
                            cancelable = false
                        ) {
                            PresentationService.instance.showHome()
                        }
                }
            }
        })
    }

    /**
     * INVISIBLE keeps the button's layout space, unlike the GONE set by the click handler.
     */
    private fun getMeal(takeMealOrder: TakeMealOrder) {
        view0.allButton.visibility = View.INVISIBLE
        httpTakeMeal(takeMealOrder)
    }

    /**
     * Fills App.authInfo and asks the WxPayFace SDK for a face credential; on success it stores
     * face_token in credential and sends the take-meal request, otherwise it shows return_msg and
     * posts backHomeTask for 2000 ms later.
     */
    private fun getFacePayCredential(payMoney: Int, takeMealOrder: TakeMealOrder) {
        view0.allButton.visibility = View.INVISIBLE
        App.authInfo.put("user_id", App.userInfo!!.userId)
        App.authInfo.put("recog_mode", 1)
        App.authInfo.put("total_fee", "10000")
        Log.i("hjk_log", App.authInfo.keys.toString())
        WxPayFace.getInstance().getFacePayCredential(App.authInfo, object : IWxPayfaceCallback() {
            override fun response(result: Map<Any, Any>?) {
                if (result.wxpayfaceReturnSuccess()) {
                    credential = result?.get("face_token") as String
                    httpTakeMeal(takeMealOrder)
                } else {
                    // Posting with zero delay runs the dialog on the main looper rather than the
                    // SDK's callback thread.
                    handler.postDelayed(
                        {
                            showDialog(
                                result?.get("return_msg") as String,
                                "好的"
                            ) {
                                PresentationService.instance.showHome()
                            }
                        },
                        0
                    )
                    handler.postDelayed(backHomeTask, 2000)
                }
            }
        })
    }

    /**
     * Runs each time the presentation is shown; the two requests start together and may complete
     * in either order.
     */
    override fun onStart() {
        Log.d("TakeMealPresentation", "onStart() called")
        super.onStart()

        avatarView.setImageBitmap(App.faceBitmap)
        setupUserInfo()
        setupOrder()
    }

    /**
     * Pending tasks are cancelled and the dialog dismissed before super.onStop, so no delayed home
     * switch or spinner fires on a stopped screen.
     */
    override fun onStop() {
        orderList.clear()
        handler.removeCallbacks(backHomeTask)
        handler.removeCallbacks(showSpinnerTask)
        dismissDialog()
        super.onStop()
    }

    /**
     * Fills the name and student number labels from the server; a failed call, HTTP error or
     * non-ok envelope each end in a dialog whose button returns home.
     */
    private fun setupUserInfo() {
        Client.apiFace.faceInfo(App.schoolAreaId!!, App.userInfo!!.outUserId)
            .enqueue(object : Callback<Ret<UserInfo>> {
                override fun onFailure(call: Call<Ret<UserInfo>>, t: Throwable) {
                    showDialog(
                        t.localizedMessage ?: "网络异常，请重试",
                        cancelable = false
                    ) {
                        PresentationService.instance.showHome()
                    }
                }

                override fun onResponse(
                    call: Call<Ret<UserInfo>>,
                    response: Response<Ret<UserInfo>>
                ) {
                    if (response.isSuccessful) {
                        response.body()?.apply {
                            if (isOk())
                                data?.apply {
                                    usernameLabel.text = username
                                    studentNoLabel.text = studentNumber
                                }
                            else
                                showDialog(
                                    "查询信息失败",
                                    cancelable = false
                                ) {
                                    PresentationService.instance.showHome()
                                }
                        }
                    } else {
                        showDialog(
                            "查询信息失败",
                            cancelable = false
                        ) {
                            PresentationService.instance.showHome()
                        }
                    }
                }
            })
    }

    private fun setupOrder() {
        // Cleared first so a repeated onStart does not append the same orders twice.
        orderList.clear()
        Client.apiFace.queryOrder(
            mapOf(
                "schoolId" to App.schoolId.toString(),
                "schoolAreaId" to App.schoolAreaId.toString(),
                "shopId" to App.shopId.toString(),
                "studentNo" to App.userInfo!!.outUserId,
                "mealTime" to App.mealTime
            )
        ).enqueue(object : Callback<Ret<List<TakeMealOrder>>> {
            override fun onFailure(call: Call<Ret<List<TakeMealOrder>>>, t: Throwable) {
                orderItemAdapter.notifyDataSetChanged()
                showDialog(
                    t.localizedMessage ?: "网络异常，请重试",
                    cancelable = false
                ) {
                    PresentationService.instance.showHome()
                }
            }

            override fun onResponse(
                call: Call<Ret<List<TakeMealOrder>>>,
                response: Response<Ret<List<TakeMealOrder>>>
            ) {
                if (response.isSuccessful) {
                    response.body()?.apply {
                        if (isOk())
                            data?.let {
                                if (it.isNotEmpty()) {
                                    // The all button is shown only when at least one order came
                                    // back.
                                    view0.allButton.visibility = View.VISIBLE
                                    orderList.addAll(it)
                                } else {
                                    view0.allButton.visibility = View.GONE
                                    showDialog(
                                        "没有符合条件的菜单",
                                        "2秒后关闭",
                                        cancelable = false
                                    ) {
                                        // The dialog button cancels the 2000 ms task before going
                                        // home, so home is not requested twice.
                                        handler.removeCallbacks(backHomeTask)
                                        PresentationService.instance.showHome()
                                    }
                                    handler.postDelayed(backHomeTask, 2000)
                                }
                            }
                        else
                            showDialog(
                                msg ?: "查询失败", "退出",
                                cancelable = false
                            ) {
                                PresentationService.instance.showHome()
                            }
                    }
                } else {
                    view0.allButton.visibility = View.GONE
                    showDialog(
                        "查询信息失败",
                        cancelable = false
                    ) {
                        PresentationService.instance.showHome()
                    }
                }
                // Runs after every branch of a response, so the rows always reflect orderList.
                orderItemAdapter.notifyDataSetChanged()
            }
        })
    }

    private fun pay() {}
}
