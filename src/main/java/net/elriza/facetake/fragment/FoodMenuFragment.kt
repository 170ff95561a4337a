/*
 * Shows the shop's menu as a four-column grid, filled from a local food table or, when that table
 * is empty, from the server's menu list. onViewCreated reads the table on an IO coroutine. A
 * RefreshFoodEvent from EventBus or a tap on refreshView calls loadFoodAndReplace, which rewrites
 * the table and then the shared data list the adapter draws from. Changes to that list are made on
 * the main thread and followed by notifyDataSetChanged. A settings dialog sends system and
 * navigation bar intents, checks for upgrades, refreshes face data and toggles App.bookingwayMask.
 */
package net.elriza.facetake.fragment

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager

import com.tencent.bugly.beta.Beta
import com.tencent.wxpayface.WxPayFace

import kotlinx.android.synthetic.main.fragment_food_menu.*
import kotlinx.android.synthetic.main.fragment_food_menu.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import net.elriza.facetake.App
import net.elriza.facetake.R
import net.elriza.facetake.event.RefreshFoodEvent
import net.elriza.facetake.fragment.adapter.MerchantFoodAdapter
import net.elriza.facetake.model.Food
import net.elriza.facetake.rest.Client
import net.elriza.facetake.rest.Ret

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/*
 * Holds file-private constants: a log tag and a column count of four.
 */
private const val TAG = "FoodMenuFragment"

/**
 * Used as the span count of the grid layout manager.
 */
private const val FOOD_COLUMN = 4

class FoodMenuFragment : Fragment() {


    /**
     * This same list instance is handed to the adapter, so it is only cleared and refilled in
     * place and never reassigned.
     */
    internal val data = mutableListOf<Food>()
    /**
     * Lazy, so requireContext runs on first use, in onViewCreated or refreshFoodEvent; touching it
     * before the fragment is attached would throw.
     */
    internal val merchantFoodAdapter by lazy { MerchantFoodAdapter(requireContext(), data) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered for the whole fragment lifetime rather than the view's, so the matching
        // unregister in onDestroy is what stops EventBus from keeping a reference to a destroyed
        // fragment.
        EventBus.getDefault().register(this);
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy()
    }

    /**
     * No thread mode is given, so EventBus calls this on the thread that posted the event.
     */
    @Subscribe
    fun refreshFoodEvent(event: RefreshFoodEvent) {
        // The list is emptied on the caller's thread right before the adapter is told, so no layout
        // sees it change unannounced; only the cache is cleared on an IO thread.
        data.clear()
        CoroutineScope(Dispatchers.IO).launch {
            App.db.foodDao().deleteAll()
        }
        merchantFoodAdapter.notifyDataSetChanged()
        loadFoodAndReplace()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_food_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().foodRecyclerView.layoutManager = GridLayoutManager(context, FOOD_COLUMN)
        requireView().foodRecyclerView.isEnabled = false
        requireView().foodRecyclerView.adapter = merchantFoodAdapter
        requireView().foodRecyclerView.addItemDecoration(MenuItemDecoration())

        // The table is read off the main thread, as the database query needs.
        CoroutineScope(Dispatchers.IO).launch {
//TODO 获取菜单列表
            App.db.foodDao().queryAll().run {
                // An empty or null result from the local table means nothing is cached for this
                // device, so the menu is fetched from the server; otherwise the cached rows are
                // shown without a network call. On the first start the ids are not known yet, so
                // the menu waits for the RefreshFoodEvent MainActivity posts once it stored them.
                if (this.isNullOrEmpty()) {
                    if (!App.preferences.getBoolean("firstRun", true)) loadFoodAndReplace()
                } else {
                    // The cached rows are added on Main because the adapter reads data on the main
                    // thread.
                    CoroutineScope(Dispatchers.Main).launch {
                        data.addAll(this@run)
                        merchantFoodAdapter.notifyDataSetChanged()
                    }
                }
            }


        }
        tvSetting.setOnClickListener {
            showList()
        }
        // A manual refresh does not clear the list first; the old items stay visible until a
        // successful response replaces them.
        refreshView.setOnClickListener {
            loadFoodAndReplace()

        }

    }

    private fun loadFoodAndReplace() {
        // The query values are read from App at call time, so a mask changed in showList takes
        // effect on the next load; a null bookingwayMask is sent as the text "null".
        Client.apiFace.getMenuList(
            mapOf(
                "mealTime" to App.mealTime,
                "bookingwayMask" to App.bookingwayMask.toString(),
                "schoolId" to App.schoolId.toString(),
                "schoolAreaId" to App.schoolAreaId.toString(),
                "shopId" to App.shopId.toString()
            )
        )
            .enqueue(object : Callback<Ret<List<Food>>> {
                // Retrofit on Android delivers this on the main thread; each "context ?: return"
                // skips the toast once the fragment is detached.
                override fun onResponse(
                    call: Call<Ret<List<Food>>>,
                    response: Response<Ret<List<Food>>>
                ) {
                    // A non-2xx response, or one with an empty body, shows a network error; a
                    // body whose isOk is false shows its msg.
                    if (response.isSuccessful && response.body() != null) {
                        response.body()?.run {
                            if (this.isOk()) {
                                val list: List<Food> = this.data as List<Food>

                                // An empty menu from the server wipes both the table and the list,
                                // then warns that no menu has been uploaded.
                                if (list.isNullOrEmpty()) {
                                    CoroutineScope(Dispatchers.IO).launch {
                                        App.db.foodDao().deleteAll()
                                        CoroutineScope(Dispatchers.Main).launch {
                                            this@FoodMenuFragment.data.clear()
                                            merchantFoodAdapter.notifyDataSetChanged()
                                            // No warning once the fragment has left its activity.
                                            AlertDialog.Builder(context ?: return@launch)
                                                .setTitle("请注意").setMessage("还没上传菜单")
                                                .setPositiveButton("知道了", null)
                                                .show()
                                        }
                                    }
                                } else {
                                    // Each item is enabled, stamped with the current meal time and
                                    // given its list position as ids; for example the third item
                                    // gets ids 2.
                                    list.forEach {
                                        it.run {
                                            enable = true
                                            ids = list.indexOf(this)
                                            mealTime = App.mealTime
                                        }

                                    }
                                    // The deleteAll and insert run in order on one IO
                                    // coroutine, so the stored table holds exactly this response;
                                    // the adapter list is emptied and refilled on Main only after
                                    // the insert finishes.
                                    CoroutineScope(Dispatchers.IO).launch {
                                        App.db.foodDao().deleteAll()
                                        App.db.foodDao().insertFood(*list.toTypedArray())
                                        CoroutineScope(Dispatchers.Main).launch {
                                            this@FoodMenuFragment.data.clear()
                                            this@FoodMenuFragment.data.addAll(list)
                                            merchantFoodAdapter.notifyDataSetChanged()
                                        }
                                    }
                                }

                            } else {
                                // Here return leaves onResponse, so a detached fragment shows
                                // nothing.
                                Toast.makeText(context ?: return, this.msg ?: "网络错误", Toast.LENGTH_LONG)
                                    .show()
                            }
                        }
                    } else {
                        Toast.makeText(context ?: return, "网络错误", Toast.LENGTH_LONG).show()
                    }
                }

                // Called for transport failures such as no connection, not for error HTTP codes.
                override fun onFailure(call: Call<Ret<List<Food>>>, t: Throwable) {
                    Toast.makeText(context ?: return, t.localizedMessage ?: "网络错误", Toast.LENGTH_LONG)
                        .show()

                }

            })
    }

    fun showList() {
        lateinit var alertDialog: AlertDialog
        // The sixth label depends on the current mask: it reads the first text when the mask is 22
        // and the second otherwise, including when it is null.
        val items: Array<String> = arrayOf(
            "打开设置",
            "关闭底部导航栏",
            "打开底部导航栏",
            "检测更新",
            "更新人脸库",
            if (App.bookingwayMask?.toInt() == 22) "打开特色档(粥粉面)" else "关闭特色档(粥粉面)"
        )
        val alertBuilder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
        alertBuilder.setTitle("设置")
        // The index i matches the position in items, so reordering the array means renumbering
        // these branches.
        alertBuilder.setItems(items) { _, i ->//i 表示所点选项的下标
            when (i) {
                0 -> startActivity(Intent(Settings.ACTION_SETTINGS))
                1 -> requireContext().sendBroadcast(
                    Intent().setAction(
                        App.hideNavBarAction
                    )
                )
                2 -> requireContext().sendBroadcast(
                    Intent().setAction(
                        App.showNavBarAction
                    )
                )
                3 -> Beta.checkUpgrade()
                4 -> updateFaceDatas()
                // The mask is flipped: 22 becomes 24, and any other value, null included, becomes
                // 22. The menu is not reloaded here.
                5 -> {
                    App.bookingwayMask =
                        if (App.bookingwayMask?.toInt() == 22) 24L else 22L
                }
            }
            // alertDialog is assigned before show, so it is always set by the time a click can
            // arrive.
            alertDialog.dismiss()
        }
        alertDialog = alertBuilder.create()
        alertDialog.show()
    }


    /**
     * The result is handled by FaceUpdateCallback, which is given this fragment.
     */
    private fun updateFaceDatas() {
        WxPayFace.getInstance().manualUpdateFaceDatas(
            App.authInfo,
            FaceUpdateCallback(this)
        )
    }
}
