/*
 * Room database with the single Food entity at schema version 5, exposing FoodDao.
 */
package net.elriza.facetake.dao

import androidx.room.Database
import androidx.room.RoomDatabase
import net.elriza.facetake.model.Food

@Database(entities = arrayOf(Food::class), version = 5)
abstract class AppDatabase : RoomDatabase() {

    abstract fun foodDao(): FoodDao

}
