/*
 * Order row returned by queryOrder and rebuilt in code for combined takes; @SerializedName maps
 * server JSON keys, while defaults fill the flag, count and creation time when constructed
 * directly.
 */
package net.elriza.facetake.presentation.takemeal

import com.google.gson.annotations.SerializedName

data class TakeMealOrder(
    val mealDate: String, val mealTime: String = "0", @SerializedName("food_price")
    var price: Double, @SerializedName("food_name")
    var foodName: String,
    @SerializedName("name")
    val username: String,
    @SerializedName("studentNumber")
    val schoolNo: String,
    @SerializedName("studentType")
    val userType: String, val id: String, var boolean: Boolean = true, @SerializedName("food_count")
    var foodCount: Int = 1, @SerializedName("create_time") var createTime: Long = 0)
