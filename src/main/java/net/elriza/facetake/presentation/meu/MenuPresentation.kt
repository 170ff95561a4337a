/*
 * Runs the ordering screen on a secondary display: it loads the student, shows bookable foods in a
 * grid, totals what is booked and carries an order through creation, face-pay credential and
 * payment. onStart starts the chain setupUserInfo, then getMenuID and addView or setupFoodList
 * directly, ending in loadFoodList, which fills data, the list shared with MenuAdapter. Taps in
 * the adapter come back as BookFoodChangedEvent, which rebuilds selectedFood and the total. The
 * submit button runs submitOrder, getFacePayCredential, pay and paySuccess in turn, each reading
 * state the previous step set with !!, and onStop clears that state.
 */
package net.elriza.facetake.presentation.meu

import android.annotation.SuppressLint
import android.app.Presentation
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.TypedValue
import android.view.Display
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject
import com.tencent.wxpayface.IWxPayfaceCallback
import com.tencent.wxpayface.WxPayFace

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import net.elriza.facetake.App
import net.elriza.facetake.R
import net.elriza.facetake.event.BookFoodChangedEvent
import net.elriza.facetake.extention.dismissDialog
import net.elriza.facetake.extention.removeSpinner
import net.elriza.facetake.extention.showDialog
import net.elriza.facetake.extention.showSpinner
import net.elriza.facetake.extention.wxpayfaceReturnSuccess
import net.elriza.facetake.model.Food
import net.elriza.facetake.model.MenuId
import net.elriza.facetake.model.UserInfo
import net.elriza.facetake.presentation.PresentationService
import net.elriza.facetake.rest.Client
import net.elriza.facetake.rest.Ret

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Number of grid columns in the food list.
 */
private const val COLUMN_COUNT = 4
private const val TAG = "MenuPresentation"

@SuppressLint("SetTextI18n")
class MenuPresentation(outerContext: Context, display: Display) : Presentation(
    outerContext,
    display, R.style.PresentationTheme
) {
    /**
     * Shared by reference with MenuAdapter. loadFoodList refills it and notifies the adapter, and
     * the amounts set by taps live in these same Food objects.
     */
    internal val data = mutableListOf<Food>()
    private var studentId: Long? = null
    private var payMoney: Double? = null
    private var orderId: String? = null
    private var credential: String? = null
    /**
     * Rebuilt from scratch on every BookFoodChangedEvent. submitOrder turns it into order items.
     */
    private val selectedFood: MutableList<Food> = mutableListOf()
    private var totalMoney: Double? = null
    /**
     * Filled only when bookingwayMask is 24. Keys are the foodType of the foods on screen and
     * values are the Food arrays shown for them, so booked amounts survive a tab switch and every
     * stored tab counts in the total.
     */
    internal val menuMap: HashMap<String, Array<Food>> = HashMap()
    internal var userInfo: UserInfo? = null
    /**
     * Bound to the main looper, so delayed tasks touch views on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Created on first use in onCreate, over the same data list.
     */
    internal val menuAdapter by lazy { MenuAdapter(this.context, data) }
    private val showProgressTask = Runnable {
        showSpinner(this)
    }
    private val removeDialogTask = Runnable {
        dismissDialog(this@MenuPresentation)
        PresentationService.getInstance().showHome()
    }
    private val backHomeTask = Runnable {
        dismissDialog(this@MenuPresentation)
        removeSpinner(this@MenuPresentation)
        PresentationService.getInstance().showHome()
    }
    /**
     * Posted by paySuccess. It hides the success card after the delay and returns to the home
     * screen.
     */
    private val hidePaySuccessTask = Runnable {
        val view = findViewById<CardView>(R.id.paySuccessView)
        view.visibility = View.GONE
        PresentationService.getInstance().showHome()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
        setContentView(R.layout.presentation_menu)
        findViewById<RecyclerView>(R.id.menuRecyclerView).layoutManager =
            GridLayoutManager(context, COLUMN_COUNT)
        findViewById<RecyclerView>(R.id.menuRecyclerView).adapter = menuAdapter
        findViewById<RecyclerView>(R.id.menuRecyclerView).addItemDecoration(object :
            RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Adds 10 px on every side of each cell, so neighbouring cells sit 20 px apart.
                outRect.set(10, 10, 10, 10)
                super.getItemOffsets(outRect, view, parent, state)
            }
        })
        // Goes to the home screen without submitting anything.
        findViewById<TextView>(R.id.quitButton).setOnClickListener {
            PresentationService.getInstance().showHome()
        }
        findViewById<TextView>(R.id.submitButton).setOnClickListener {
            submitOrder()
        }
    }

    @Subscribe
    fun clickFoodEvent(event: BookFoodChangedEvent) {
        // The selection is recomputed from scratch rather than patched, so stale or doubled
        // entries cannot build up.
        selectedFood.clear()
        //判断这个菜品是几号窗口
        if(App.bookingwayMask!=null && App.bookingwayMask!!.toInt()==24){
            //把多份粥保存起来
            val id= data[0].foodType!!
            // Stores the current tab's foods under their foodType before the scan, so the tab on
            // screen counts with its latest amounts alongside the stored tabs.
            menuMap.put(id,data.toTypedArray())
            //选中的食品 全部放在对应的数组中
            for (entry in menuMap.entries){
                val selectedFood=entry.value.filter {e->e.amount>0}
                this.selectedFood.addAll(selectedFood)
            }
        }else{
            val selectedFood = data.filter { e -> e.amount > 0 }
            this.selectedFood.addAll(selectedFood)
        }
        // Example: two foods at 8.50 with amounts 2 and 1 give ￥25.50.
        findViewById<TextView>(R.id.totalPriceLabel).text = String.format("￥%.02f", calculateTotalPrice())
    }

    private fun submitOrder() {
        // Each booked food becomes one item carrying its id and amount.
        val selectedOrder = selectedFood.map { food ->
            NewOrderForm.Item(
                itemId = food.id,
                itemNum = food.amount
            )
        }
        // With nothing booked no request is sent. A dialog shows, and after 1500 ms the dialog and
        // spinner are removed and the screen goes home.
        if (selectedOrder.isEmpty()) {
            showDialog(
                "没有符合条件的订单",
                "2秒后关闭",
                null,
                false,
                { dismissDialog(this@MenuPresentation); removeSpinner(this@MenuPresentation) }
            )

            handler.postDelayed({
                dismissDialog(this@MenuPresentation)
                removeSpinner(this@MenuPresentation)
                val view = findViewById<CardView>(R.id.paySuccessView)
                view.visibility = View.GONE
                PresentationService.getInstance().showHome()
            }, 1500)
            return
        }
        // The spinner stays up until either callback removes it.
        showSpinner(this)

        val newOrderForm = NewOrderForm().apply {
            deviceSN = Build.SERIAL
            // When bookingwayMask is 24 the meal time is the fixed value CONGEE; otherwise it is
            // the app's current meal time.
            mealTime = if(App.bookingwayMask!=null && App.bookingwayMask!!.toInt()==24)  "CONGEE" else App.mealTime
            studentId = this@MenuPresentation.studentId
            itemList = selectedOrder
        }
        Client.apiFace.createOrder(newOrderForm).enqueue(object : Callback<Ret<JsonObject>> {
            override fun onFailure(call: Call<Ret<JsonObject>>, t: Throwable) {
                // Cancels any pending showProgressTask so that a spinner cannot reappear after the
                // failure.
                handler.removeCallbacks(showProgressTask)
                removeSpinner(this@MenuPresentation)
                this@MenuPresentation.showDialog(
                    "网络错误",
                    "好的",
                    null,false,{ PresentationService.getInstance().showHome() })
            }

            override fun onResponse(call: Call<Ret<JsonObject>>, response: Response<Ret<JsonObject>>) {
                removeSpinner(this@MenuPresentation)
                // A non-2xx response or an empty body ends the flow here with no dialog; the
                // spinner is already gone.
                if (!response.isSuccessful) return
                val ret = response.body() ?: return
                if (ret.isOk()) {
                    ret.data!!.let { e ->
                        payMoney = e["payMoney"].asDouble
                        totalMoney = e["totalMoney"].asDouble
                        orderId = e["orderId"].asString
                        // Nothing left to pay needs no face payment, so the flow goes straight to
                        // the success card.
                        if (payMoney == 0.0) {
                            paySuccess()
                        } else {
                            getFacePayCredential()
                        }
                    }
                } else {
                    this@MenuPresentation.showDialog(
                        ret.msg ?: "网络错误",
                        "好的",
                        null,
                        false,
                        { PresentationService.getInstance().showHome() })
                }
            }
        })
    }

    private fun getFacePayCredential() {
        val params = App.authInfo.apply {
            put("user_id", App.userInfo!!.userId)
            put("recog_mode", 1)
            // The amount is sent times 100 as a whole-number string, e.g. 12.5 becomes "1250".
            put("total_fee", (payMoney!! * 100).toInt().toString())
        }
        WxPayFace.getInstance().getFacePayCredential(params, object : IWxPayfaceCallback() {
            override fun response(p0: MutableMap<Any?, Any?>?) {
                Log.d("MenuPresentation", "getFacePayCredential response() called")
                // On success, face_token becomes the credential that pay sends. Otherwise
                // return_msg is shown, and dismissing it goes home.
                val success = p0.wxpayfaceReturnSuccess()
                if (success) {
                    credential = p0?.get("face_token") as String
                    pay()
                } else {
                    this@MenuPresentation.showDialog(
                        p0?.get("return_msg") as String,
                        "好的",null,false,{ PresentationService.getInstance().showHome() }
                    )
                }
            }
        })
    }

    private fun pay() {
        // Sends the credential, the sub app and merchant ids from App.authInfo, the amount times
        // 100, a fixed description, orderId and the device MAC address.
        Client.apiFace.payCredential(
            credential!!,
            App.authInfo["sub_appid"] as String,
            App.authInfo["sub_mch_id"] as String,
            (payMoney!! * 100).toInt(),
            "订餐",
            orderId!!,
            App.macAddress
        ).enqueue(object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                this@MenuPresentation.showDialog(
                    t.localizedMessage ?: "网络错误",
                    "好的", null, false, { PresentationService.getInstance().showHome() })
            }

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                val body = response.body()
                // Only a 2xx response whose body has state "ok" counts as paid. Anything else
                // shows the body's msg, or a default text.
                if (response.isSuccessful && body?.get("state")?.asString == "ok") {
                    paySuccess()
                } else {
                    this@MenuPresentation.showDialog(
                        body?.get("msg")?.asString ?: "支付失败",
                        "好的", null, false, { PresentationService.getInstance().showHome() })
                }
            }
        })
    }

    private fun calculateTotalPrice(): Double {
        // Sums price × amount over every stored tab. For example, a tab with 2 × 6.00 and a tab
        // with 1 × 3.50 give 15.50. Otherwise only the foods on screen count.
        if (App.bookingwayMask != null && App.bookingwayMask!!.toInt() == 24) {
            var sum = 0.0;
            for (foods in menuMap.values) {
                sum += (foods.map { e -> e.price * e.amount } .sum())
            }
            return sum;
        } else {
            return (data.map { d -> d.price * d.amount}).sum();
        }
    }

    private fun paySuccess() {
        val view = findViewById<CardView>(R.id.paySuccessView)
        view.visibility = View.VISIBLE
        // After 2000 ms, hidePaySuccessTask hides the card and goes home, unless onStop removes
        // the task first.
        handler.postDelayed(hidePaySuccessTask, 2000)
    }


    private fun setupUserInfo() {
        findViewById<ImageView>(R.id.avatarView).apply {
            clipToOutline = true
        }.setImageBitmap(App.faceBitmap)
        // Needs App.schoolAreaId and App.userInfo to be set before the presentation starts.
        Client.apiFace.faceInfo(App.schoolAreaId!!, App.userInfo!!.outUserId)
            .enqueue(object : Callback<Ret<UserInfo>> {
            override fun onFailure(call: Call<Ret<UserInfo>>, t: Throwable) {
                val errMsg = t.localizedMessage ?: "网络异常，请重试"
                this@MenuPresentation.showDialog(
                    errMsg,
                    null,null,false,{ PresentationService.getInstance().showHome() })
            }

            override fun onResponse(call: Call<Ret<UserInfo>>, response: Response<Ret<UserInfo>>) {
                if (response.isSuccessful) {
                    val ret = response.body() ?: return
                    val info = ret.data
                    // Needs an ok status and non-null data. The studentId set here is what
                    // submitOrder puts into the order.
                    if (ret.isOk() && info != null) {
                        userInfo = info
                        studentId = info.id
                        findViewById<TextView>(R.id.usernameLabel).text = userInfo!!.username
                        findViewById<TextView>(R.id.studentNoLabel).text = userInfo!!.studentNumber
                        // When bookingwayMask is 24, the tabs load first and the first tab loads
                        // its foods; otherwise every type loads at once.
                        if(App.bookingwayMask!=null && App.bookingwayMask!!.toInt()==24){
                            getMenuID()
                        }else{
                            setupFoodList()
                        }
                    } else {
                        this@MenuPresentation.showDialog(
                            "查询信息失败",
                            null,null,false,{ PresentationService.getInstance().showHome() })
                    }
                } else {
                    this@MenuPresentation.showDialog(
                        "查询信息失败",
                        null,null,false,{ PresentationService.getInstance().showHome() })
                }
            }
        })
    }

    private fun getMenuID(){
        Client.apiFace.itemList(App.schoolAreaId.toString()).enqueue(object : Callback<Ret<List<MenuId>>>{
            override fun onFailure(call: Call<Ret<List<MenuId>>>, t: Throwable) {
                val errMsg = t.localizedMessage ?: "网络异常，请重试"
                this@MenuPresentation.showDialog(errMsg,null,null,false,{ PresentationService.getInstance().showHome() })
            }

            override fun onResponse(call: Call<Ret<List<MenuId>>>, response: Response<Ret<List<MenuId>>>) {
                if (response.isSuccessful) {
                    val ret = response.body() ?: return
                    if(ret.isOk()){
                        val menuList = ret.data
                        if (menuList != null) {
                            addView(menuList)
                        }
                    }else{
                        this@MenuPresentation.showDialog(
                            "查询信息失败",
                            null,null,false,{ PresentationService.getInstance().showHome() })
                    }
                }else{
                    this@MenuPresentation.showDialog(
                        "查询信息失败",
                        null,null,false,{ PresentationService.getInstance().showHome() })
                }
            }
        })
    }

    private fun addView(menu:List<MenuId>){
        // Builds one tab per MenuId. The first tab starts highlighted and loads its foods right
        // away; a tap highlights only the tapped tab and loads its type.
        var count = 0
        val container = findViewById<LinearLayout>(R.id.layoutMue)
        container.removeAllViews()
        while (count < menu.size) {
            val textview = TextView(context)
            val params: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                100
            )
            if (count == 0) textview.background =context.getDrawable(R.drawable.danger_button)
            else textview.background = context.getDrawable(R.drawable.danger_button_false)
            //设置textView的外边距
            params.setMargins(5, 10, 5, 5);
            textview.layoutParams = params
            //设置文字对齐
            textview.gravity = Gravity.CENTER
            textview.setTextColor(Color.parseColor("#3a3a3a"))
            // The size is in raw pixels and is not scaled by density.
            textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26f);
            textview.text = menu[count].name
            // The tag holds the name that setupFoodList and loadFoodList use as the type and as
            // the menuMap key.
            textview.tag = menu[count].name
            if (count == 0) setupFoodList(textview.tag.toString())
            textview.setOnClickListener { view ->
                //让所有控件 都不是红色背景
                val childCount = container.childCount
                // Resets every tab, including the tapped one, before highlighting the tapped one.
                for (i in 0..childCount - 1) {
                    val childAt = container.getChildAt(i);
                    childAt.background =context.getDrawable(R.drawable.danger_button_false)
                }
                view.background =context.getDrawable(R.drawable.danger_button)
                setupFoodList(view.tag.toString())
            }
            findViewById<LinearLayout>(R.id.layoutMue).addView(textview)
            count++
        }

    }

    override fun onStart() {
        super.onStart()
        // Removes the tabs left from the last visit; getMenuID rebuilds them when needed.
        findViewById<LinearLayout>(R.id.layoutMue).removeAllViews()
        setupUserInfo()
        // Registered after loading has begun. Events come from taps in MenuAdapter, which run on
        // the main thread.
        EventBus.getDefault().register(this)
    }

    private fun setupFoodList(type:String?=null) {
        // The database query runs on the IO dispatcher, and loadFoodList switches to Main for the
        // list update.
        CoroutineScope(Dispatchers.IO).launch {
            loadFoodList(this@MenuPresentation,type)
        }
    }

    override fun onStop() {
        // Clears booking, user and price state so the next visit starts empty, and removes the
        // handler tasks named below so none of them fires after the screen stops.
        EventBus.getDefault().unregister(this)
        menuMap.clear()
        studentId = null
        payMoney = null
        data.clear()
        findViewById<TextView>(R.id.usernameLabel).text = ""
        findViewById<TextView>(R.id.studentNoLabel).text = ""
        selectedFood.clear()
        handler.apply {
            removeCallbacks(removeDialogTask)
            removeCallbacks(showProgressTask)
            removeCallbacks(backHomeTask)
            removeCallbacks(hidePaySuccessTask)
        }
        // Resets the total label to the zero-money text.
        findViewById<TextView>(R.id.totalPriceLabel).text = context.getString(R.string.money_zero)
        super.onStop()
    }
}

/**
 * Shows the foods the presentation's student may book, read from the Room cache: of the tab type
 * when one is given, else of every type. A tab already held in menuMap shows those same Food
 * objects, so its amounts stay. Runs off the main thread; the list changes on Main.
 */
internal fun loadFoodList(presentation: MenuPresentation, type: String?) {
    // Without user info there is no targetMask, and nothing is loaded.
    val targetMask = presentation.userInfo?.targetMask ?: return
    // A stored tab is reused as it is. Otherwise the DAO is queried with the tab type, or with no
    // type for all types, and a null result becomes an empty list.
    val foods = type?.let { presentation.menuMap[it] }
        ?: (if (type == null) App.db.foodDao().queryFood(true, targetMask)
        else App.db.foodDao().queryFood(true, targetMask, type)).orEmpty()
    // data is changed only on Main, where the adapter reads it.
    CoroutineScope(Dispatchers.Main).launch {
        presentation.data.clear()
        presentation.data.addAll(foods)
        presentation.menuAdapter.notifyDataSetChanged()
    }
}
