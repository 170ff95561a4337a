/*
 * Small working replacement of the canteen's server, whose hosts cannot be had here: an HTTP server
 * on 127.0.0.1 at a free port that serves every ApiService call the app makes, each answer computed
 * from the request and from the data of a JSON file (the system property "canteen.data", by default
 * stubs/canteen/canteen.json). Answers use the envelope {state, data, msg}; a request the data
 * cannot answer gets a state that is not ok, with a msg.
 */
package canteen

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import javax.imageio.ImageIO

class CanteenServer(private val dataFile: String = System.getProperty("canteen.data", "stubs/canteen/canteen.json")) {
    lateinit var data: JsonObject
    /** The device reports of facepay/addSN, and the names of all calls answered, in arrival order. */
    val reports = mutableListOf<Map<String, String>>()
    val requests: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url get() = "http://127.0.0.1:${server.address.port}/"

    private class Refused(msg: String) : Exception(msg)

    /** (Re)reads the data file, dropping what earlier requests changed. */
    fun load() = synchronized(this) {
        data = JsonParser().parse(File(dataFile).readText()).asJsonObject
        reports.clear()
        requests.clear()
    }

    fun start(): CanteenServer {
        load()
        server.createContext("/") { exchange -> synchronized(this) { handle(exchange) } }
        server.start()
        return this
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        if (path.startsWith("/images/")) return reply(exchange, "image/png", image())
        val params = form(exchange.requestURI.rawQuery) +
                if (exchange.requestHeaders.getFirst("Content-Type").orEmpty().contains("form")) form(body) else emptyMap()
        val answer = JsonObject()
        try {
            answer.add("data", route(path.substringAfterLast('/'), params, body))
            answer.addProperty("state", "ok")
        } catch (e: Refused) {
            answer.addProperty("state", "error")
            answer.addProperty("msg", e.message)
        }
        requests.add(path.substringAfterLast('/'))
        reply(exchange, "application/json; charset=utf-8", answer.toString().toByteArray())
    }

    private fun reply(exchange: HttpExchange, type: String, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun form(text: String?): Map<String, String> = text.orEmpty().split('&').filter { '=' in it }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun route(name: String, p: Map<String, String>, body: String): JsonElement? = when (name) {
        "getSchoolList" -> obj("schools" to data["schools"])
        "getSchoolation" -> obj("schoolation" to schoolation { it["schoolId"].asString == p["id"] })
        "getWxPayFaceAuthInfo" -> authInfo(p)
        "getMenuList" -> menu(p)
        "ItemList" -> itemList(p["schoolAreaId"])
        "getStudentDetail" -> student(p["schoolAreaId"], p["studentNo"])
        "createOrder" -> createOrder(JsonParser().parse(body).asJsonObject)
        "payCredential" -> pay(p)
        "queryOrder" -> queryOrder(p)
        "takeMealList" -> takeMeal(p)
        "addSN" -> { reports.add(p); JsonObject() }
        else -> throw Refused("未知接口 $name")
    }

    private fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply {
        for ((key, value) in pairs) when (value) {
            is JsonElement -> add(key, value)
            is Number -> addProperty(key, value)
            is Boolean -> addProperty(key, value)
            else -> addProperty(key, value?.toString())
        }
    }

    private fun list(name: String) = data[name].asJsonArray.map { it.asJsonObject }

    private fun today() = LocalDate.now().toString()

    private fun schoolation(test: (JsonObject) -> Boolean) =
        list("schoolations").firstOrNull(test) ?: throw Refused("学校不存在")

    /** The area that holds the shop. */
    private fun areaOf(shopId: Long) = list("schools").flatMap { it["areaList"].asJsonArray }.map { it.asJsonObject }
        .firstOrNull { area -> area["shopList"].asJsonArray.any { it.asJsonObject["id"].asLong == shopId } }

    private fun authInfo(p: Map<String, String>): JsonObject {
        if (p["rawdata"].isNullOrEmpty()) throw Refused("缺少rawdata")
        val auth = schoolation {
            it["schoolId"].asString == p["schoolId"] && it["schoolAreaId"].asString == p["schoolAreaId"] && it["shopId"].asString == p["shopId"]
        }["authInfo"].asJsonObject
        return obj("authinfo" to auth["authinfo"], "appid" to auth["appId"], "mchId" to auth["mchId"], "subAppId" to auth["subAppId"],
            "subMchId" to auth["subMchId"], "mchName" to auth["mchName"], "organizationId" to auth["organizationId"])
    }

    private fun menu(p: Map<String, String>) = JsonArray().apply {
        list("foods").filter {
            it["shopId"].asString == p["shopId"] && it["mealTime"].asString == p["mealTime"] && it["bookingwayMask"].asString == p["bookingwayMask"]
        }.forEach {
            add(obj("id" to it["id"], "name" to it["name"], "detail" to it["detail"], "price" to it["price"], "enable" to true,
                "targetMask" to it["targetMask"], "amount" to 0, "mealTime" to it["mealTime"], "mealDate" to today(),
                "foodType" to it["foodType"], "images" to "${url}images/${it["id"].asString}.png"))
        }
    }

    /** The menu tabs of the area: one per foodType of its congee windows' foods. */
    private fun itemList(areaId: String?) = JsonArray().apply {
        val area = list("schools").firstOrNull { school -> school["areaList"].asJsonArray.any { it.asJsonObject["id"].asString == areaId } }
            ?: throw Refused("校区不存在")
        list("foods").filter { it["bookingwayMask"].asInt == 24 && areaOf(it["shopId"].asLong)?.get("id")?.asString == areaId }
            .map { it["foodType"].asString }.distinct().forEachIndexed { i, type ->
                add(obj("schoolId" to area["id"], "name" to type, "schoolAreaId" to areaId?.toInt(), "id" to i + 1))
            }
    }

    private fun student(areaId: String?, studentNo: String?) = list("students")
        .firstOrNull { it["schoolAreaId"].asString == areaId && it["studentNumber"].asString == studentNo }
        ?: throw Refused("查无此学生")

    private fun food(id: Long) = list("foods").firstOrNull { it["id"].asLong == id } ?: throw Refused("菜品不存在 $id")

    private fun orders() = list("orders").filter { it["mealDate"]?.asString ?: today() == today() }

    private fun createOrder(form: JsonObject): JsonObject {
        val items = form["itemList"]?.asJsonArray?.map { it.asJsonObject }.orEmpty()
        if (items.isEmpty()) throw Refused("没有选择菜品")
        val student = list("students").firstOrNull { it["id"].asString == form["studentId"]?.asString } ?: throw Refused("查无此学生")
        val total = items.sumOf { food(it["itemId"].asLong)["price"].asDouble * it["itemNum"].asInt }
        val orderId = "N${System.currentTimeMillis()}${data["orders"].asJsonArray.size()}"
        items.forEachIndexed { i, item ->
            data["orders"].asJsonArray.add(obj("id" to "$orderId-$i", "orderId" to orderId, "studentNumber" to student["studentNumber"],
                "foodId" to item["itemId"], "count" to item["itemNum"], "mealTime" to form["mealTime"], "mealDate" to today(),
                "paid" to (total == 0.0), "taken" to false, "createTime" to System.currentTimeMillis()))
        }
        return obj("orderId" to orderId, "totalMoney" to total, "payMoney" to total)
    }

    private fun pay(p: Map<String, String>): JsonObject {
        val rows = list("orders").filter { it["orderId"]?.asString == p["attach"] }
        if (rows.isEmpty()) throw Refused("订单不存在")
        val cents = (rows.sumOf { food(it["foodId"].asLong)["price"].asDouble * it["count"].asInt } * 100).toInt()
        if (p["money"] != cents.toString()) throw Refused("支付金额不符")
        rows.forEach { it.addProperty("paid", true) }
        return obj("orderId" to p["attach"])
    }

    /** The student's paid orders of the shop that are not taken yet, of today and maybe one meal time. */
    private fun open(p: Map<String, String>, mealTime: String?) = orders().filter {
        it["studentNumber"].asString == p["studentNo"] && it["paid"].asBoolean && !it["taken"].asBoolean &&
                (mealTime == null || it["mealTime"].asString == mealTime) && food(it["foodId"].asLong)["shopId"].asString == p["shopId"]
    }

    private fun queryOrder(p: Map<String, String>) = JsonArray().apply {
        val student = list("students").firstOrNull { it["studentNumber"].asString == p["studentNo"] } ?: throw Refused("查无此学生")
        open(p, p["mealTime"]).forEach {
            val food = food(it["foodId"].asLong)
            add(obj("mealDate" to (it["mealDate"]?.asString ?: today()), "mealTime" to it["mealTime"], "food_price" to food["price"].asDouble * it["count"].asInt,
                "food_name" to food["name"], "name" to student["username"], "studentNumber" to student["studentNumber"],
                "studentType" to student["studentType"], "id" to it["id"], "food_count" to it["count"],
                "create_time" to it["createTime"]))
        }
    }

    private fun takeMeal(p: Map<String, String>): JsonElement? {
        val rows = open(p, null)
        if (rows.isEmpty()) throw Refused("没有可取的餐")
        rows.forEach { it.addProperty("taken", true) }
        return null
    }

    /** A plain placeholder for a food's picture: one solid square. */
    private fun image(): ByteArray {
        val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { color = Color(255, 183, 77); fillRect(0, 0, 64, 64); dispose() }
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }
}
