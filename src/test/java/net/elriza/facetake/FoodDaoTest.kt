/*
 * Checks FoodDao's queries, insert-replace, update and deletes against the Room database, running
 * each call through io so that none runs on the main thread.
 */
package net.elriza.facetake

import net.elriza.facetake.model.Food
import org.junit.Assert.assertEquals
import org.junit.Test

class FoodDaoTest : KioskTest() {
    /**
     * ids doubles as id, with price 1.0 and amount 0; the date and meal time default to one day's
     * lunch.
     */
    private fun food(ids: Int, name: String, mask: Int, type: String?, enable: Boolean = true, date: String = "2026-12-18", time: String = "LUNCH") =
        Food(ids, ids.toLong(), name, "", 1.0, enable, mask, 0, time, date, type, null)

    private fun ids(foods: Array<Food>?) = foods!!.map { it.ids }

    @Test
    fun queriesMatchMaskBitsTypeNameAndDate() {
        val dao = App.db.foodDao()
        io {
            dao.insertFood(food(1, "白粥", 1, "粥"), food(2, "米粉", 2, "粉"), food(3, "小米粥", 3, "粥"),
                food(4, "停售", 4, null, enable = false), food(5, "白粥", 1, "粥", date = "2026-12-17", time = "DINNER"))
        }
        // A mask matches foods whose masks share a set bit with it: for 1, the masks 1, 3 and 1
        // give foods 1, 3 and 5; for 2, the masks 2 and 3 give 2 and 3.
        assertEquals(listOf(1, 3, 5), io { ids(dao.queryFood(true, 1)) })
        assertEquals(listOf(2, 3), io { ids(dao.queryFood(true, 2)) })
        assertEquals(listOf<Int>(), io { ids(dao.queryFood(true, 4)) })
        // Food 4 shows only when the query asks for disabled foods.
        assertEquals(listOf(4), io { ids(dao.queryFood(false, 4)) })
        assertEquals(listOf(3), io { ids(dao.queryFood(true, 2, "粥")) })
        assertEquals(listOf(1), io { ids(dao.queryName("白粥", "2026-12-18")) })
        assertEquals(listOf(5), io { ids(dao.queryFood("2026-12-17", "DINNER")) })
        // Inserting ids 1 again replaces the row rather than adding one.
        io { dao.insertFood(food(1, "皮蛋粥", 1, "粥")) }
        assertEquals("皮蛋粥", io { dao.queryAll()!!.first { it.ids == 1 }.name })
        assertEquals(1, io { dao.updateFood(food(2, "米线", 2, "粉")) })
        // Deleting matches on ids alone, since the other fields differ from the stored row.
        io { dao.deleteFood(food(4, "", 0, null)) }
        assertEquals(listOf(1, 2, 3, 5), io { ids(dao.queryAll()).sorted() })
        io { dao.deleteAll() }
        assertEquals(0, io { dao.queryAll()!!.size })
    }
}
