/*
 * Holds one named pie-chart slice value.
 */
package com.vellario.common.beans

/*
* 统计+饼图数据bean类
* */
class StatisticsPieBean {
    var value = 0f
    var name: String = ""

    fun getPercent(total: Float): String {
        // Divides value by total, scales to percent and formats with two decimals. For example, 25
        // of 200 gives "12.50%".
        return StringBuffer().append(String.format("%1.2f", value / total * 100)).append("%").toString()
    }
}
