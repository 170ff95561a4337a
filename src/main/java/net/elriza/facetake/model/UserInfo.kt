/*
 * Immutable record of a user's id, username, student number and mask.
 */
package net.elriza.facetake.model

data class UserInfo(
    val id: Long,
    val username: String,
    val studentNumber: String,
    val targetMask: Int
)
