/*
 * Immutable record pairing a shop's id with its display text.
 */
package net.elriza.facetake.model

data class Shop(
    val id: Long,
    val text: String
)
