/*
 * Splits the keys of a grouping into two caller-owned lists, depending on whether each key appears
 * in waybillCodeList. The lists are filled in place when invoke runs and are not cleared first, so
 * calling it twice appends every key again.
 */
package com.vellario.common.location

/**
 * 按运单号拆分分组结果：仍在 waybillCodeList 中的运单号放入待发送列表，其余放入待取消列表
 *  @param groupByWaybillCode 按运单号分组的结果
 *  @param waybillCodeList 用于比对的运单号列表
 *  @param toSendList 待发送的运单号
 *  @param toCancelList 待取消的运单号
 */
internal class WaybillSendCancelSplitter(
    groupByWaybillCode: HashMap<String, *>, waybillCodeList: List<String>,
    toSendList: ArrayList<String>, toCancelList: ArrayList<String>
) : () -> Unit {

    private val groupByWaybillCode: HashMap<String, *>
    private val waybillCodeList: List<String>
    private val toSendList:ArrayList<String>
    private val toCancelList: ArrayList<String>

    init {
        this.groupByWaybillCode = groupByWaybillCode
        this.waybillCodeList = waybillCodeList
        this.toSendList = toSendList
        this.toCancelList = toCancelList
    }

    /**
     * Example: keys {W1, W2} with waybillCodeList [W1] add W1 to toSendList and W2 to
     * toCancelList; the order follows HashMap iteration, which is unspecified.
     */
    override fun invoke() {
        for (code in groupByWaybillCode.keys) {
            if (waybillCodeList.contains(code)) {
                toSendList.add(code)
            } else {
                toCancelList.add(code)
            }
        }
    }
}
