package net.elriza.facetake.model

/**
 * 食物信息.
 */
data class Food(
        var ids: Int = 0,
        /**
         * id
         */
        val id: Long,
        /**
         * 餐品名称
         */
        val name: String,
        /**
         * 餐品详情描述
         */
        val detail: String,
        /**
         * 餐品价格
         */
        val price: Double,
        /**
         * 餐品是否可用
         */
        var enable: Boolean,
        val targetMask: Int,
        /**
         * 数量
         */
        var amount: Int,
        /**
         * 用餐时间==早餐 午餐 晚餐
         */
        var mealTime: String,
        /**
         * 日期
         */
        var mealDate: String,
        /**
         * 餐品类型
         */
        var foodType: String?,
        /**
         * 图片
         */
        var images: String?
)
