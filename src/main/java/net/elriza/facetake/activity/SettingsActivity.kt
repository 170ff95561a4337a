/*
 * Chooses the kiosk's shop from the school list: each row is one school, area and shop of the tree
 * that the same school-list call MainActivity uses returns. Choosing a row stores its three ids
 * through App's setters and closes the screen.
 */
package net.elriza.facetake.activity

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.google.gson.JsonObject
import net.elriza.facetake.App
import net.elriza.facetake.model.School
import net.elriza.facetake.rest.Client
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SettingsActivity : AppCompatActivity() {
    /**
     * Holds the ids of each row at the same index as its label in adapter, so a clicked position
     * picks the matching triple; onResponse appends to both together.
     */
    private val rows = mutableListOf<Triple<Long, Long, Long>>()
    private lateinit var adapter: ArrayAdapter<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1)
        setContentView(ListView(this).apply {
            adapter = this@SettingsActivity.adapter
            // position is the row's index in rows; choosing stores all three ids, then finish
            // returns to the screen that opened this one.
            setOnItemClickListener { _, _, position, _ ->
                App.schoolId = rows[position].first
                App.schoolAreaId = rows[position].second
                App.shopId = rows[position].third
                finish()
            }
        })
        // The request starts once the list is in place, so rows appear only when the answer
        // arrives; until then the list is empty and nothing can be chosen.
        Client.apiFace.schoolList().enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                val body = response.body()
                // A missing body, or a state other than ok, shows the server's msg (or the
                // fallback text when there is none) and adds no rows.
                if (body == null || body.get("state").asString != "ok") {
                    Toast.makeText(this@SettingsActivity, body?.get("msg")?.asString ?: "获取学校失败", Toast.LENGTH_SHORT).show()
                    return
                }
                val schools = Gson().fromJson(body["data"].asJsonObject["schools"], Array<School>::class.java)
                // One row per shop: a school with two areas of one shop each gives two rows, while
                // an area with no shops adds none.
                for (school in schools) for (area in school.areaList) for (shop in area.shopList) {
                    rows.add(Triple(school.id, area.id, shop.id))
                    adapter.add("${school.text} / ${area.text} / ${shop.text}")
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                Toast.makeText(this@SettingsActivity, t.localizedMessage, Toast.LENGTH_SHORT).show()
            }
        })
    }
}
