/*
 * Immutable record holding an area's id, display text and its shops.
 */
package net.elriza.facetake.model

data class SchoolArea(
    val id: Long,
    val text: String,
    val shopList: List<Shop>
)
