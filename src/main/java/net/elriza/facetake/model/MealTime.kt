/*
 * Three meal periods, each carrying its Chinese display text.
 */
package net.elriza.facetake.model

/**
 * 餐食的时间.
 */
enum class MealTime(val text: String) {

    BREAKFAST("早餐"),
    LUNCH("午餐"),
    DINNER("晚餐")
}
