/*
 * Room access to the Food table. Inserts replace any row with the same key, and updates and
 * deletes match rows by key. Queries filter by enable flag, target mask, food type, meal date and
 * meal type.
 */
package net.elriza.facetake.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query
import androidx.room.Update
import net.elriza.facetake.model.Food

@Dao
interface FoodDao {
    @Insert(onConflict = REPLACE)
    fun insertFood(vararg food: Food)

    /**
     * Returns the number of rows changed. A Food whose key is not already stored is skipped, not
     * inserted.
     */
    @Update(onConflict = REPLACE)
    fun updateFood(vararg food: Food): Int

    @Delete
    fun deleteFood(vararg food: Food)

    @Query("delete from Food")
    fun deleteAll()


    /**
     * Only rows matching all three values are returned. Overloads below drop foodType or filter by
     * date and meal type instead.
     */
    @Query("select * from Food where enable = :enable and targetMask = :targetMask and foodType = :foodType")
    fun queryFood(enable: Boolean, targetMask: Int, foodType: String): Array<Food>?

    @Query("select * from Food where enable = :enable and targetMask = :targetMask")
    fun queryFood(enable: Boolean, targetMask: Int): Array<Food>?


    @Query("select * from Food where mealDated = :mealDate and mealType = :mealTime")
    fun queryFood(mealDate: String, mealTime: String): Array<Food>?


    @Query("select * from Food where name = :name and mealDated = :mealDate and mealType = 'LUNCH' ")
    fun queryName(name: String, mealDate: String): Array<Food>?


    @Query("select * from Food")
    fun queryAll(): Array<Food>?

}
