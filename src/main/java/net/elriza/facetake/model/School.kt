/*
 * Immutable record holding a school's id, display text and its areas.
 */
package net.elriza.facetake.model

data class School(
    val id: Long,
    val text: String,
    val areaList: List<SchoolArea>
)
