/*
 * Keeps process-wide settings and shared handles in a companion object, set up once in onCreate.
 * Several fields load lazily from the "app" SharedPreferences on first read and write back on each
 * assignment, and assigning null removes the key. onCreate must run before any of these getters or
 * setters, because context, preferences and db are lateinit and throw if read earlier. It also
 * fills in the MAC address from hardware when none is stored and builds the Room database
 * "localDB".
 */
package net.elriza.facetake

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.util.Log
import androidx.room.Room
import com.tencent.wxpayface.data.UserInfo
import net.elriza.facetake.dao.AppDatabase
import net.elriza.facetake.utils.SystemUtil

class App : Application() {
    companion object {
        lateinit var context: Context
        lateinit var authInfo: MutableMap<String, Any>
        lateinit var preferences: SharedPreferences
        lateinit var db: AppDatabase
        const val showNavBarAction = "com.android.intent.ShowNavigationBar"
        const val hideNavBarAction = "com.android.intent.HideNavigationBar"
        var faceBitmap: Bitmap? = null
        var userInfo: UserInfo? = null
            set(value) {
                field = value
                Log.d("App", "set userInfo: $field")
            }
        /**
         * Starts with one entry and is never persisted, so it returns to this default on every
         * process start.
         */
        var takeList: List<String> = listOf("取餐") //默认数值
        var macAddress: String? = null
            get() {
                // getString with a default of "" never yields null, so once read, the preference
                // is not read again until the field is set to null.
                if (field == null) {
                    field =
                        context.getSharedPreferences("app", Context.MODE_PRIVATE)
                            .getString("macAddress", "")
                }
                return field
            }
            set(value) {
                field = value
                // The in-memory value changes at once; apply() writes to disk asynchronously, and
                // a null value removes the key.
                preferences.edit().apply {
                    if (field != null) putString("macAddress", field) else remove("macAddress")
                }.apply()
            }
        /**
         * These fields stay in memory only and are null after each restart until assigned.
         */
        var schoolName: String? = null
        var schoolAreaName: String? = null
        var merchantId: Long? = null
        var foodCardId: Long? = null
        var sectionId: Long? = null
        var sectionName: String? = null
        /**
         * Stored under the key "takeBoolean". After an assignment of null, the next read finds no
         * key and returns 0, so this getter never returns null.
         */
        var diningStyle: Long? = null
            get() {
                if (field == null) {
                    field =
                        context.getSharedPreferences("app", Context.MODE_PRIVATE)
                            .getLong("takeBoolean", 0)
                }
                return field
            }
            set(value) {
                field = value
                preferences.edit().apply {
                    if (field != null) putLong("takeBoolean", field!!) else remove("takeBoolean")
                }.apply()
            }


        /**
         * The default is 1. For example, a fresh install reads 1 here, and so do schoolAreaId and
         * shopId below.
         */
        var schoolId: Long? = null
            get() {
                if (field == null) {
                    field =
                        context.getSharedPreferences("app", Context.MODE_PRIVATE)
                            .getLong("schoolId", 1)
                }
                return field
            }
            set(value) {
                field = value
                preferences.edit().apply {
                    if (field != null) putLong("schoolId", field!!) else remove("schoolId")
                }.apply()
            }


        var schoolAreaId: Long? = null
            get() {
                if (field == null) {
                    field =
                        context.getSharedPreferences("app", Context.MODE_PRIVATE)
                            .getLong("schoolAreaId", 1)
                }
                return field
            }
            set(value) {
                field = value
                preferences.edit().apply {
                    if (field != null) putLong("schoolAreaId", field!!) else remove("schoolAreaId")
                }.apply()
            }

        var shopId: Long? = null
            get() {
                if (field == null) {
                    field =
                        context.getSharedPreferences("app", Context.MODE_PRIVATE)
                            .getLong("shopId", 1)
                }
                return field
            }
            set(value) {
                field = value
                preferences.edit().apply {
                    if (field != null) putLong("shopId", field!!) else remove("shopId")
                }.apply()
            }

        /**
         * Stored under the key "dialogItemTitle" with a default of 22. As with the other Long
         * fields, assigning null and reading again yields that default.
         */
        var bookingwayMask: Long? = null
            get() {
                if (field == null) {
                    field =
                        context.getSharedPreferences("app", Context.MODE_PRIVATE)
                            .getLong("dialogItemTitle", 22)
                }
                return field
            }
            set(value) {
                field = value
                preferences.edit().apply {
                    if (field != null) putLong("dialogItemTitle", field!!) else remove("dialogItemTitle")
                }.apply()
            }

        /**
         * Not persisted; every process start begins at "LUNCH".
         */
        var mealTime = "LUNCH" //全局餐段

    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first because the lazy getters read SharedPreferences through this context.
        context = this
        // This is the same "app" file the getters read.
        preferences = getSharedPreferences("app", Context.MODE_PRIVATE)
        // The getter returns "" rather than null when nothing is stored, so an empty value also
        // runs this hardware lookup.
        if (macAddress.isNullOrEmpty()) macAddress = SystemUtil.getMacFromHardware()
        val connectivityManager =
            this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        val netType: Int? = networkInfo?.type
        // When the schema version changes and no migration is supplied, Room drops and recreates
        // the tables, so stored Food rows are lost.
        db = Room.databaseBuilder(this, AppDatabase::class.java, "localDB")
            .fallbackToDestructiveMigration()
            .build()
    }
}
