/*
 * Holds one task record with client, goods and quantity fields, and derives display text from
 * them: a goods summary, a percentage string, and a status-dependent list of TagValueBean
 * label/value rows. The derived properties are rebuilt on every read and keep no state of their
 * own.
 */
package com.vellario.common.beans

import java.io.Serializable

class TaskBean : Serializable {
    private val serialVersionUID: Long = 8990
    var id: String? = null
    var businessType: String? = null
    var businessTypeName: String? = null
    var createTime: String? = null
    var taskNo: String? = null
    var beginTime: String? = null
    var finishTime: String? = null
    var clientId: String? = null
    var clientName: String? = null
    var clientTel: String? = null
    var clientContact: String? = null
    var goodsType: String? = null
    var goodsTypeName: String? = null
    var goodsName: String? = null
    var goodsUnit: String? = null
    var taskTotalNum: Double = 0.0
    var allocationNum: Double = 0.0
    var remainAllocationNum: Double = 0.0
    var finishNum: Double = 0.0
    var remainNum: Double = 0.0
    var name: String? = null
    var status: Int = 0
    var statusName: String? = null

    /**
     * Joins the parts with no separators; e.g. goodsName "Sand", taskTotalNum 12.5 and goodsUnit
     * "t" give "Sand12.5t", and a null name or unit appears as the text null.
     */
    val goods: String
        get() = goodsName + taskTotalNum + goodsUnit

    var finishPercentage: Double = 0.0

    /**
     * Zero or a negative value gives an empty string; 37.5 gives "37.5%".
     */
    val finishPercentageValue: String
        get() = if (finishPercentage > 0) "$finishPercentage%" else ""

    var ownAble: Boolean = false

    /**
     * A new list is built on each read, so changing the returned rows does not affect later reads.
     */
    val content: List<TagValueBean>
        get() {
            val tags = ArrayList<TagValueBean>()
            val tag1 = TagValueBean()
            // Statuses 1 and 2 give four quantity rows plus the issue-time row, status 2 adds the
            // finish-time row, statuses 0 and 3 give only the issue-time row, and any other status
            // gives an empty list.
            when (status) {
                1, 2 -> {
                    tag1.tag = "已分配数量"
                    // Each quantity row appends the unit to the Double's text, e.g. 10.0 with "t"
                    // gives "10.0t".
                    tag1.value = allocationNum.toString() + goodsUnit
                    tags.add(tag1)
                    val tag2 = TagValueBean()
                    tag2.tag = "剩余分配数量"
                    tag2.value = remainAllocationNum.toString() + goodsUnit
                    tags.add(tag2)
                    val tag3 = TagValueBean()
                    tag3.tag = "完成数量"
                    tag3.value = finishNum.toString() + goodsUnit
                    tags.add(tag3)
                    val tag4 = TagValueBean()
                    tag4.tag = "剩余数量"
                    tag4.value = remainNum.toString() + goodsUnit
                    tags.add(tag4)
                    val tag5 = TagValueBean()
                    tag5.tag = "下达时间"
                    tag5.value = beginTime
                    tags.add(tag5)
                    if (status == 2) {
                        val tag6 = TagValueBean()
                        tag6.tag = "完成时间"
                        tag6.value = finishTime
                        tags.add(tag6)
                    }
                }
                0, 3 -> {
                    tag1.tag = "下达时间"
                    tag1.value = beginTime
                    tags.add(tag1)
                }
            }
            return tags
        }
}
