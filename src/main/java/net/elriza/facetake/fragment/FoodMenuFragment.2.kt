/*
 * Holds file-private constants: a log tag and a column count of four.
 */
package net.elriza.facetake.fragment

private const val TAG = "FoodMenuFragment"

private const val FOOD_COLUMN = 4
