/*
 * Runs the app's main screen. It goes full-screen, sets up Bugly upgrade checks, starts
 * PresentationService, and switches between an order list and a food menu that share one fragment
 * container. On the first launch it chains network calls: the school list, then the school
 * details. It stores the school fields and clears the firstRun flag, then runs the face-payment
 * setup. Later launches go straight to init. Face-payment setup always runs in the same order:
 * initWxpayface, getWxpayfaceRawdata, the auth-info request, then manualUpdateFaceDatas alongside
 * PresentationService.showHome. The popups write App.mealTime and App.diningStyle, and
 * TakeMealEvent posts on EventBus bring the order list forward.
 */
package net.elriza.facetake.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.google.gson.JsonObject
import com.tencent.bugly.Bugly
import com.tencent.bugly.beta.Beta
import com.tencent.wxpayface.IWxPayfaceCallback
import com.tencent.wxpayface.WxPayFace

import net.elriza.facetake.App
import net.elriza.facetake.R
import net.elriza.facetake.event.RefreshFoodEvent
import net.elriza.facetake.event.TakeMealEvent
import net.elriza.facetake.extention.wxpayfaceReturnSuccess
import net.elriza.facetake.fragment.FoodMenuFragment
import net.elriza.facetake.fragment.OrderListFragment
import net.elriza.facetake.model.MealTime
import net.elriza.facetake.presentation.PresentationService
import net.elriza.facetake.rest.Client

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The fragments and popups are lazy properties, so each is built once, on first use, and reused
 * for the activity's lifetime. The popups look up their anchor views when built, so they must not
 * be touched before setContentView. showingFragment records which fragment is currently visible.
 */
class MainActivity : AppCompatActivity() {
    /**
     * The same instance comes back on every access, so showFragment sees it as already added and
     * shows it again with its state kept instead of adding a new one.
     */
    private val orderListFragment by lazy { OrderListFragment() }
    /**
     * This is internal so MainActivityMealTimePopupListener can pass it to showFragment.
     */
    internal val foodMenuFragment by lazy { FoodMenuFragment() }
    /**
     * It is anchored to mealTimeLabel. Item clicks go to MainActivityMealTimePopupListener, which
     * maps item ids 1, 2 and 3 to meal times.
     */
    private val mealTimePopup: PopupMenu by lazy {
        PopupMenu(this, findViewById(R.id.mealTimeLabel)).apply {
            MealTime.values().forEachIndexed { i, mealTime -> menu.add(0, i + 1, i, mealTime.text) }
            setOnMenuItemClickListener(MainActivityMealTimePopupListener(this@MainActivity))
        }
    }
    /**
     * It is anchored to diningStyleLabel. The chosen item id becomes App.diningStyle, the same
     * value onCreate uses as an index into App.takeList to label this control on the next start.
     */
    private val diningStylePopup: PopupMenu by lazy {
        PopupMenu(this, findViewById(R.id.diningStyleLabel)).apply {
            menu.apply {
                App.takeList.forEachIndexed { i, title -> add(0, i, i, title) }
            }
            // Example: picking the item with id 2 shows its title on the label, sets
            // App.diningStyle to 2L and asks PresentationService to re-evaluate its home view
            // through judgeHome. Returning true marks the click as handled.
            setOnMenuItemClickListener {
                findViewById<TextView>(R.id.diningStyleLabel).text = it.title
                App.diningStyle = it.itemId.toLong()
                PresentationService.getInstance().judgeHome()
                true
            }
        }
    }


    /**
     * The order of steps matters. Window flags and the broadcast come before setContentView, and
     * the layout must exist before any findViewById below. EventBus registration comes last, so no
     * TakeMealEvent reaches onTakeMealEvent before the tab views and their click listeners are in
     * place.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //全屏；隐藏顶部状态bar
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)

        //bugly初始化
        Beta.autoInit = true
        // The Beta fields are set before Bugly.init so the Beta module sees them when it
        // initialises. 60000 * 1 is computed as an Int and converted because the field is a Long.
        Beta.upgradeCheckPeriod = (60000 * 1).toLong()
        Beta.autoCheckUpgrade = true
        Bugly.init(this, "BUGLY_APP_ID", true)
        // This is an implicit broadcast with a custom action. Nothing in this class receives it,
        // so its effect depends on whatever receiver the device has registered for that action.
        sendBroadcast(Intent().setAction(App.hideNavBarAction))

        setContentView(R.layout.activity_main)
        // The service is started before the first-run chain and init, both of which end in
        // PresentationService.getInstance().showHome(). It is also started before either popup can
        // call judgeHome.
        startService(Intent(this, PresentationService::class.java))

        // firstRun defaults to true when the key was never written, so a fresh install takes the
        // network path. The flag is cleared only after the school details are parsed, so a failure
        // before that point makes the next launch start over with the school list.
        if(App.preferences.getBoolean("firstRun", true)){
            //1 请求学校列表
            Client.apiFace.schoolList().enqueue(object : Callback<JsonObject> {
                // On Android, Retrofit delivers this callback on the main thread, so the toasts
                // and nested requests here run without runOnUiThread.
                override fun onResponse(
                    call: Call<JsonObject>,
                    response: Response<JsonObject>
                ) {
                    // The body is logged before the success check. For an unsuccessful response
                    // body() is null, and the log shows the text null.
                    Log.d("MainActivity", response.body().toString())
                    if(response.isSuccessful){
                        val resBody = response.body()!!

                        // Only a body whose state field equals ok is handled. Any other state ends
                        // the chain silently, with no toast, and firstRun stays true.
                        if(resBody.get("state").asString == "ok"){
                            // Only the first entry of data.schools is used, and its id selects the
                            // school details fetched next.
                            val schools = resBody["data"].asJsonObject.get("schools").asJsonArray

                            // The flag is read again when the response arrives. If it was cleared
                            // after the request went out, the detail request is skipped.
                            val firstRun = App.preferences.getBoolean("firstRun", true)
                            if(firstRun){
                                //2 获取学校详情
                                Client.apiFace.schoolationGet(schools[0].asJsonObject.get("id").toString()).enqueue(object : Callback<JsonObject> {
                                    // This is the second step. It copies the schoolation object
                                    // into App fields and preferences, keeps the auth info it
                                    // carries, then starts face-payment setup.
                                    override fun onResponse(
                                        call: Call<JsonObject>,
                                        response: Response<JsonObject>
                                    ) {
                                        Log.d("MainActivity", response.code().toString())
                                        if(response.isSuccessful){
                                            val resBody = response.body()!!

                                            // A non-ok state stops the chain quietly and leaves
                                            // firstRun true.
                                            if(resBody.get("state").asString == "ok"){
                                                val schoolation = resBody["data"].asJsonObject.get("schoolation").asJsonObject

                                                // asLong and asString throw on a missing or
                                                // JSON-null field. That ends this callback before
                                                // anything is written to preferences.
                                                App.schoolId = schoolation.get("schoolId").asLong
                                                App.schoolName = schoolation.get("schoolName").asString
                                                App.schoolAreaId = schoolation.get("schoolAreaId").asLong
                                                App.schoolAreaName = schoolation.get("schoolAreaName").asString
                                                App.shopId = schoolation.get("shopId").asLong
                                                App.merchantId = schoolation.get("merchantId").asLong
                                                App.foodCardId = schoolation.get("foodCardId").asLong
                                                App.sectionId = schoolation.get("sectionId").asLong
                                                App.sectionName = schoolation.get("sectionName").asString

                                                // These are the values just assigned, so the !!
                                                // assertions hold. apply() writes asynchronously,
                                                // and from here on the next launch goes through
                                                // init. sectionName is set on App but not written to
                                                // preferences.
                                                App.preferences.edit().apply {
                                                    putLong("sectionId", App.sectionId!!)
                                                    putLong("merchantId", App.merchantId!!)
                                                    putLong("schoolId", App.schoolId!!)
                                                    putString("schoolName", App.schoolName)
                                                    putLong("schoolAreaId", App.schoolAreaId!!)
                                                    putString("schoolAreaName", App.schoolAreaName)
                                                    putLong("shopId", App.shopId!!)
                                                    putLong("foodCardId", App.foodCardId!!)
                                                    putBoolean("firstRun", false)
                                                }.apply()
                                                // The menu tab loads this shop's menu now.
                                                EventBus.getDefault().post(RefreshFoodEvent())

                                                // This first map reads appId in camel case from the
                                                // school details. It is replaced once the auth-info
                                                // request succeeds, whose data uses the key appid.
                                                // The map's keys are the snake_case names later
                                                // passed to manualUpdateFaceDatas.
                                                val authInfo = schoolation.get("authInfo").asJsonObject
                                                App.authInfo = mutableMapOf<String, Any>(
                                                    "authinfo" to authInfo.get("authinfo").asString,
                                                    "appid" to authInfo.get("appId").asString,
                                                    "mch_id" to authInfo.get("mchId").asString,
                                                    "sub_appid" to authInfo.get("subAppId").asString,
                                                    "sub_mch_id" to authInfo.get("subMchId").asString,
                                                    "mch_name" to authInfo.get("mchName").asString,
                                                    "organization_id" to authInfo.get("organizationId").asString
                                                )

                                                //3 刷脸
                                                WxPayFace.getInstance().initWxpayface(
                                                    applicationContext,
                                                    object : IWxPayfaceCallback() {
                                                        // The SDK reports results as a map. Only a
                                                        // return_code of SUCCESS lets the chain continue;
                                                        // any other code ends it without a message.
                                                        override fun response(map: Map<Any?, Any?>?) {
                                                            Log.d(
                                                                "MainActivity",
                                                                "getWxpayfaceRawdata response() called with: p0 = " + map
                                                            )
                                                            val ret = map!!["return_code"] as String
                                                            if (ret == "SUCCESS") { // 等于这个时才能使用人脸支付的各个功能
                                                                WxPayFace.getInstance()
                                                                    .getWxpayfaceRawdata(object:
                                                                        IWxPayfaceCallback() {
                                                                        // The rawdata returned here goes to the server,
                                                                        // whose ok response carries the authinfo fields that
                                                                        // manualUpdateFaceDatas is given.
                                                                        override fun response(map: MutableMap<Any?, Any?>?) {
                                                                            val code =
                                                                                map!!["return_code"] as String
                                                                            if (code == "SUCCESS") {
                                                                                // These are the same parameters getAuthInfo builds:
                                                                                // the three ids just stored on App, the device
                                                                                // serial as deviceId, and the SDK rawdata.
                                                                                val authInfoParams =
                                                                                    mapOf<String, String>(
                                                                                        "schoolId" to App.schoolId.toString(),
                                                                                        "schoolAreaId" to App.schoolAreaId.toString(),
                                                                                        "shopId" to App.shopId.toString(),

                                                                                        "deviceId" to android.os.Build.SERIAL,
                                                                                        "rawdata" to map["rawdata"] as String
                                                                                    )

                                                                                Client.apiFace.getWxPayFaceAuthInfo(
                                                                                    authInfoParams
                                                                                )
                                                                                    .enqueue(object :
                                                                                        Callback<JsonObject> {
                                                                                        // This handler follows getAuthInfo step for step. On
                                                                                        // an ok state it rebuilds App.authInfo, starts the
                                                                                        // face-data update and shows the home view.
                                                                                        override fun onResponse(
                                                                                            call: Call<JsonObject>,
                                                                                            response: Response<JsonObject>
                                                                                        ) {
                                                                                            Log.d(
                                                                                                "MainActivity",
                                                                                                "onResponse() called with: response = " + response.code()
                                                                                            )
                                                                                            if (response.isSuccessful) {
                                                                                                val resBody =
                                                                                                    response.body()!!

                                                                                                if (resBody.get(
                                                                                                        "state"
                                                                                                    ).asString == "ok"
                                                                                                ) {
                                                                                                    val authInfo =
                                                                                                        resBody.get(
                                                                                                            "data"
                                                                                                        ).asJsonObject
                                                                                                    if (authInfo != null) {
                                                                                                        App.authInfo =
                                                                                                            mutableMapOf(
                                                                                                                "authinfo" to
                                                                                                                        authInfo.get(
                                                                                                                            "authinfo"
                                                                                                                        ).asString,
                                                                                                                "appid" to
                                                                                                                        authInfo.get(
                                                                                                                            "appid"
                                                                                                                        ).asString,
                                                                                                                "mch_id" to
                                                                                                                        authInfo.get(
                                                                                                                            "mchId"
                                                                                                                        ).asString,
                                                                                                                "sub_appid" to
                                                                                                                        authInfo.get(
                                                                                                                            "subAppId"
                                                                                                                        ).asString,
                                                                                                                "sub_mch_id" to
                                                                                                                        authInfo.get(
                                                                                                                            "subMchId"
                                                                                                                        ).asString,
                                                                                                                "mch_name" to
                                                                                                                        authInfo.get(
                                                                                                                            "mchName"
                                                                                                                        ).asString,
                                                                                                                "organization_id" to
                                                                                                                        authInfo.get(
                                                                                                                            "organizationId"
                                                                                                                        ).asString
                                                                                                            )

                                                                                                        // This call does not block. The toast and showHome
                                                                                                        // below are queued right after it, so the home view
                                                                                                        // can appear before the face-data update reports
                                                                                                        // back.
                                                                                                        WxPayFace.getInstance()
                                                                                                            .manualUpdateFaceDatas(
                                                                                                                App.authInfo,
                                                                                                                object:
                                                                                                                    IWxPayfaceCallback() {
                                                                                                                    override fun response(
                                                                                                                        newFacePayDataMap: MutableMap<Any?, Any?>?
                                                                                                                    ) {
                                                                                                                        Log.d(
                                                                                                                            "MainActivity",
                                                                                                                            "manualUpdateFaceDatas response() called with: p0 = " + newFacePayDataMap
                                                                                                                        )
                                                                                                                        val return_code =
                                                                                                                            newFacePayDataMap!!["return_code"] as String
                                                                                                                        // Only SUCCESS shows the success toast; every other
                                                                                                                        // return_code shows the failure toast.
                                                                                                                        if (return_code == "SUCCESS") {
                                                                                                                            Log.d(
                                                                                                                                "MainActivity",
                                                                                                                                "manualUpdateFaceDatas 更新人脸库成功"
                                                                                                                            )
                                                                                                                            // This SDK callback's thread is not assumed to be
                                                                                                                            // the main thread, so the toast goes through
                                                                                                                            // runOnUiThread.
                                                                                                                            runOnUiThread(
                                                                                                                                object :
                                                                                                                                    Runnable {
                                                                                                                                    override fun run() {
                                                                                                                                        Toast.makeText(
                                                                                                                                            this@MainActivity,
                                                                                                                                            "更新人脸库成功",
                                                                                                                                            Toast.LENGTH_SHORT
                                                                                                                                        )
                                                                                                                                            .show()
                                                                                                                                    }
                                                                                                                                })
                                                                                                                        } else {
                                                                                                                            runOnUiThread(
                                                                                                                                object :
                                                                                                                                    Runnable {
                                                                                                                                    override fun run() {
                                                                                                                                        Toast.makeText(
                                                                                                                                            this@MainActivity,
                                                                                                                                            "更新人脸库失败",
                                                                                                                                            Toast.LENGTH_SHORT
                                                                                                                                        )
                                                                                                                                            .show()
                                                                                                                                    }
                                                                                                                                })
                                                                                                                        }
                                                                                                                    }
                                                                                                                })

                                                                                                        // This is queued on the UI thread, and showHome runs
                                                                                                        // here however the face-data update ends.
                                                                                                        runOnUiThread(
                                                                                                            Runnable {
                                                                                                                Toast.makeText(
                                                                                                                    this@MainActivity,
                                                                                                                    "获取authInfo成功",
                                                                                                                    Toast.LENGTH_SHORT
                                                                                                                ).show()

                                                                                                                //四 启动人脸识别界面
                                                                                                                PresentationService.getInstance()
                                                                                                                    .showHome()
                                                                                                            })
                                                                                                    }
                                                                                                }
                                                                                            } else {
                                                                                                // Only HTTP errors toast here. A successful response
                                                                                                // with a non-ok state shows nothing.
                                                                                                Toast.makeText(
                                                                                                    this@MainActivity,
                                                                                                    "获取authInfo失败",
                                                                                                    Toast.LENGTH_SHORT
                                                                                                ).show()
                                                                                            }
                                                                                        }

                                                                                        // Network or conversion failures are logged and
                                                                                        // shown as the exception message. firstRun is
                                                                                        // already false by this point, so the next launch
                                                                                        // retries through init instead of the school lookup.
                                                                                        override fun onFailure(
                                                                                            call: Call<JsonObject>,
                                                                                            t: Throwable
                                                                                        ) {
                                                                                            Log.d(
                                                                                                "MainActivity",
                                                                                                "onFailure: " + t.getLocalizedMessage()
                                                                                            )
                                                                                            Toast.makeText(
                                                                                                this@MainActivity,
                                                                                                t.localizedMessage,
                                                                                                Toast.LENGTH_SHORT
                                                                                            )
                                                                                                .show()
                                                                                        }
                                                                                    })
                                                                            }
                                                                        }
                                                                    })
                                                            }
                                                        }
                                                    })
                                            }
                                        }
                                    }

                                    // A failure fetching school details leaves firstRun true, so
                                    // the next launch starts again from the school list.
                                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                                        Toast.makeText(
                                            this@MainActivity,
                                            t.localizedMessage,
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                })
                            }
                        }
                    }
                }

                // A failure of the school-list request only shows the exception message; nothing
                // is stored.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Toast.makeText(this@MainActivity, t.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            })
        }else {
            // Later launches skip the school lookup. They start face-payment setup directly,
            // relying on App's school, area and shop ids already holding values.
            init()
        }

        // Each tab click checks its own item, unchecks the other and swaps the fragment.
        // onTakeMealEvent reads orderItem's checked state to decide whether it must switch.
        findViewById<CheckedTextView>(R.id.orderItem).setOnClickListener {
            findViewById<CheckedTextView>(R.id.orderItem).apply { isChecked = true }
            findViewById<CheckedTextView>(R.id.foodMenuItem).apply { isChecked = false }
            showFragment(orderListFragment)
        }
        findViewById<CheckedTextView>(R.id.foodMenuItem).setOnClickListener {
            findViewById<CheckedTextView>(R.id.foodMenuItem).apply { isChecked = true }
            findViewById<CheckedTextView>(R.id.orderItem).apply { isChecked = false }
            showFragment(foodMenuFragment)
        }
        // tvStudot opens SettingsActivity using the clicked view's context.
        findViewById<TextView>(R.id.tvStudot).setOnClickListener {
            it.context.startActivity(Intent(it.context, SettingsActivity::class.java))
        }

        // App.diningStyle must be non-null and within App.takeList's bounds; for example,
        // diningStyle 1 shows takeList[1]. Because the dining-style popup stores item ids in
        // diningStyle, its ids also serve as indexes into this list.
        findViewById<TextView>(R.id.diningStyleLabel).text = App.takeList[App.diningStyle!!.toInt()]
        // Each popup is built on its first click, after its anchor view exists.
        findViewById<LinearLayout>(R.id.mealTimeView).setOnClickListener {
            mealTimePopup.show()
        }
        findViewById<LinearLayout>(R.id.diningStyle).setOnClickListener {
            diningStylePopup.show()
        }

        // This runs the food-menu click listener synchronously. The food menu becomes the first
        // fragment shown, and showingFragment is set before EventBus registration.
        findViewById<CheckedTextView>(R.id.foodMenuItem).callOnClick()

        // Registered last and unregistered in onDestroy. Both TakeMealEvent subscribers below
        // receive every posted event.
        EventBus.getDefault().register(this)
    }

    /**
     * This runs on the main thread whatever thread posted the event, and it only logs the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventArrive(event: TakeMealEvent) {
        Log.d("MainActivity", "eventArrive() called with: event = $event")
    }

    /**
     * This is null until the first showFragment call, and afterwards always the fragment last
     * committed.
     */
    private var showingFragment: Fragment? = null
    /**
     * Hides the current fragment and shows or adds the requested one in a single transaction.
     * isAdded decides between show and add, so reusing the lazy instances never adds one twice.
     * commitNow applies the change synchronously, so showingFragment matches the committed state
     * when it is assigned. Called with the fragment already showing, it hides and shows that same
     * fragment in one transaction, and it stays visible.
     */
    internal fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().apply {
            if (null != showingFragment) {
                hide(showingFragment!!)
            }
            if(fragment.isAdded){
                show(fragment)
            }else {
                add(R.id.fragmentContainer, fragment)
            }
        }.commitNow()
        showingFragment = fragment
    }

    /**
     * Back does not finish the activity. moveTaskToBack(false) sends the task to the background
     * only when this activity is the task's root, so the activity and its fragments stay alive.
     */
    override fun onBackPressed() {
        moveTaskToBack(false)
    }

    //人脸初始化
    internal fun init(){
        // This is face-payment setup for launches after the first. It initialises the SDK, fetches
        // rawdata and hands it to getAuthInfo.
        Log.d("MainActivity", "人脸识别初始化")
            //人脸支付 初始化SDK
            WxPayFace.getInstance().initWxpayface(applicationContext, object : IWxPayfaceCallback() {
                // If initialisation is not reported as successful, setup stops here with only the
                // log line.
                override fun response(p0: Map<Any?, Any?>?) {
                    Log.d("MainActivity", "getWxpayfaceRawdata response() called with: p0 = " + p0)
                    if (p0.wxpayfaceReturnSuccess()) { // 等于这个时才能使用人脸支付的各个功能
                        WxPayFace.getInstance().getWxpayfaceRawdata(object : IWxPayfaceCallback() {
                            // On success, rawdata goes to getAuthInfo. On failure, the SDK's
                            // return_msg is shown as a toast on the UI thread.
                            override fun response(p0: Map<Any?, Any?>) {
                                if (p0.wxpayfaceReturnSuccess()) {
                                    getAuthInfo(p0["rawdata"] as String)
                                } else {
                                    runOnUiThread(object : Runnable {
                                        override fun run() {
                                            Toast.makeText(
                                                this@MainActivity,
                                                p0["return_msg"] as String?,
                                                Toast.LENGTH_SHORT
                                            ).show()
                                        }
                                    })
                                }
                            }
                        })
                    }
                }

            })
    }

    /**
     * Sends the three App ids, the device serial and the SDK rawdata to the server, turns the
     * returned data into App.authInfo, then starts manualUpdateFaceDatas and shows the home view.
     * A null App id becomes the text null in the parameters, because toString on a nullable value
     * gives that string.
     */
    internal fun getAuthInfo(rawdata: String){
        //获取authInfo
        val authInfoParams = mapOf<String, String>(
            "schoolId" to App.schoolId.toString(),
            "schoolAreaId" to App.schoolAreaId.toString(),
            "shopId" to App.shopId.toString(),
            "deviceId" to Build.SERIAL,
            "rawdata" to rawdata
        )

        // Retrofit runs this request asynchronously, and the callbacks below arrive on the main
        // thread.
        Client.apiFace.getWxPayFaceAuthInfo(authInfoParams)
            .enqueue(object: Callback<JsonObject> {
                override fun onResponse(
                    call: Call<JsonObject>,
                    response: Response<JsonObject>
                ) {
                    Log.d("MainActivity", "onResponse() called with: response = " + response.code())
                    if(response.isSuccessful){
                        val resBody = response.body()!!

                        // A non-ok state ends silently; only HTTP failures and transport errors
                        // toast.
                        if(resBody.get("state").asString == "ok"){
                            val authInfo = resBody["data"].asJsonObject
                            // The keys on the left are the names manualUpdateFaceDatas receives,
                            // and the server's fields are copied under them; for example, mchId
                            // becomes mch_id and organizationId becomes organization_id.
                            if(authInfo != null){
                                    //更新人脸库
                                    App.authInfo = mutableMapOf<String, Any>(
                                        "authinfo" to authInfo.get("authinfo").asString,
                                        "appid" to authInfo.get("appid").asString,
                                        "mch_id" to authInfo.get("mchId").asString,
                                        "sub_appid" to authInfo.get("subAppId").asString,
                                        "sub_mch_id" to authInfo.get("subMchId").asString,
                                        "mch_name" to authInfo.get("mchName").asString,
                                        "organization_id" to authInfo.get("organizationId").asString
                                    )

                                    // This call does not block. The success toast and showHome
                                    // below are queued immediately, so showing the home view does
                                    // not depend on this update succeeding.
                                    WxPayFace.getInstance().manualUpdateFaceDatas(App.authInfo, object:
                                        IWxPayfaceCallback() {
                                        override fun response(p0: MutableMap<Any?, Any?>?) {
                                            Log.d("MainActivity", "manualUpdateFaceDatas response() called with: p0 = " + p0)
                                            // Both result toasts go through runOnUiThread because
                                            // this SDK callback's thread is not assumed.
                                            if (p0.wxpayfaceReturnSuccess()) {
                                                Log.d("MainActivity", "manualUpdateFaceDatas 更新人脸库成功")
                                                runOnUiThread(object: Runnable {
                                                    override fun run() {
                                                        Toast.makeText(this@MainActivity, "更新人脸库成功", Toast.LENGTH_SHORT).show()
                                                    }
                                                })
                                            } else {
                                                runOnUiThread(object: Runnable {
                                                    override fun run() {
                                                        Toast.makeText(this@MainActivity, "更新人脸库失败", Toast.LENGTH_SHORT).show()
                                                    }
                                                })
                                            }
                                        }

                                    })

                                // This handler already runs on the main thread, so runOnUiThread
                                // runs the runnable right away.
                                runOnUiThread(object: Runnable{
                                    override fun run() {
                                        Toast.makeText(this@MainActivity, "获取authInfo成功", Toast.LENGTH_SHORT).show()
                                        //四 启动人脸识别界面
                                        PresentationService.getInstance().showHome()
                                    }
                                })

                            }
                        }
                    }else{
                        // Non-2xx responses show a fixed failure text, and body() is not read
                        // here.
                        Toast.makeText(
                            this@MainActivity,
                            "获取authInfo失败",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                // Transport and conversion failures show the exception's message; App.authInfo
                // keeps its previous value.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Log.d("MainActivity", "onFailure: " + t.getLocalizedMessage())
                    Toast.makeText(
                        this@MainActivity,
                        t.localizedMessage,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
    }

    /**
     * This uses the default posting thread mode, so it runs on whichever thread posted the event
     * and touches views directly. Posters must therefore be on the main thread. If the order tab
     * is not selected it switches first, and because showFragment commits synchronously,
     * orderListFragment is already added when it receives the event.
     */
    @Subscribe()
    fun onTakeMealEvent(takeMealEvent: TakeMealEvent){
        Log.i("hjk","进来了吗")
        if(!findViewById<CheckedTextView>(R.id.orderItem).isChecked){
            findViewById<CheckedTextView>(R.id.orderItem).apply { isChecked = true }
            findViewById<CheckedTextView>(R.id.foodMenuItem).apply { isChecked = false }
            showFragment(orderListFragment)
        }
        orderListFragment.setTakeMealEvent(takeMealEvent)

    }

    /**
     * Unregistering before super.onDestroy stops delivery to this activity before it is torn down.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Back and Home skip the superclass handler and are reported as not consumed; every other key
     * gets the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if(KeyEvent.KEYCODE_BACK == keyCode || KeyEvent.KEYCODE_HOME == keyCode){
            return false
        }else{
            return super.onKeyDown(keyCode, event)
        }
    }
}
