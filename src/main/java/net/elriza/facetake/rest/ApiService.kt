/*
 * Declares the server's HTTP endpoints as a Retrofit interface that Client turns into two services
 * with different base URLs. Every path starts with a slash, so Retrofit keeps only the scheme and
 * host of the base URL: a base ending in api/ loses that api/ part. Query maps and field maps
 * become one parameter per entry, and Gson parses the replies, most of them into the Ret envelope.
 */
package net.elriza.facetake.rest

import com.google.gson.JsonNull
import com.google.gson.JsonObject

import net.elriza.facetake.model.Food
import net.elriza.facetake.model.MenuId
import net.elriza.facetake.model.UserInfo
import net.elriza.facetake.presentation.meu.NewOrderForm
import net.elriza.facetake.presentation.takemeal.TakeMealOrder

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface ApiService {
    @GET("/food-edu/index.php/face/getWxPayFaceAuthInfo")
    fun getWxPayFaceAuthInfo(@QueryMap query: Map<String, String>): Call<JsonObject>

    @GET("/food-edu/index.php/face/getMenuList")
    fun getMenuList(@QueryMap queryMap: Map<String, String>): Call<Ret<List<Food>>>

    @GET("/food-edu/index.php/face/getSchoolList")
    fun schoolList(): Call<JsonObject>

    @GET("/food-edu/index.php/face/getSchoolation")
    fun schoolationGet(@Query("id") id: String): Call<JsonObject>

    @GET("/food-edu/index.php/face/queryTodayFood")
    fun loadFood(@QueryMap queryMap: Map<String, String>): Call<Ret<List<Food>>>

    /**
     * The Long schoolAreaId is sent as its decimal string in the query.
     */
    @GET("/food-edu/index.php/face/getStudentDetail")
    fun faceInfo(@Query("schoolAreaId") schoolAreaId: Long,@Query("studentNo") studentNo: String): Call<Ret<UserInfo>>

    /**
     * Gson serializes the form object as the JSON request body.
     */
    @POST("/food-edu/index.php/face/createOrder")
    fun createOrder(@Body body: NewOrderForm): Call<Ret<JsonObject>>

    /**
     * Sent as a form-encoded body; Retrofit leaves out the macAddress field when it is null.
     */
    @FormUrlEncoded
    @POST("/food-edu/index.php/face/payCredential")
    fun payCredential(@Field("authCode") authCode: String,
                      @Field("subAppId") subAppId: String,
                      @Field("subMchId") subMchId: String,
                      @Field("money") money: Int,
                      @Field("desc") desc: String,
                      @Field("attach") attach: String,
                      @Field("macAddress")macAddress: String?): Call<JsonObject>

    /**
     * Gson maps each JSON row onto TakeMealOrder through its SerializedName keys.
     */
    @GET("/food-edu/index.php/face/queryOrder")
    fun queryOrder(@QueryMap queryMap: Map<String, String>): Call<Ret<List<TakeMealOrder>>>

    /**
     * Each map entry becomes one form field of the POST body; the reply carries no data, so only
     * the envelope state and msg matter.
     */
    @FormUrlEncoded
    @POST("/food-edu/index.php/face/takeMealList")
    fun takeMeal(@FieldMap fieldMap: Map<String, String>): Call<Ret<JsonNull>>

    @GET("/food-edu/index.php/facepay/addSN")
    fun facepayAddSN(@Query("SN") sn: String,
                     @Query("version") version: String,
                     @Query("memory") memory: String,
                     @Query("wxSDK") wxSDK: String): Call<Ret<JsonObject>>

    @GET("/food-edu/index.php/facepay/ItemList")
    fun itemList(@Query("schoolAreaId") schoolAreaId: String): Call<Ret<List<MenuId>>>
}
