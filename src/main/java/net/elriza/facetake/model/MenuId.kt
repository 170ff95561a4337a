/*
 * Value object holding a menu's id and name with its school and area ids.
 */
package net.elriza.facetake.model

data class MenuId(
        val schoolId: Int,
        val name: String,
        val schoolAreaId: Int,
        val id: Int
)
