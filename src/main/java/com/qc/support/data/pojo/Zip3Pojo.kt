/*
 * Holds three nullable results together; each stays null until assigned.
 */
package com.qc.support.data.pojo

/**
 * 3 个数据合并后的对象
 */
class Zip3Pojo<A, B, C> {
    var d1: A? = null
    var d2: B? = null
    var d3: C? = null
}
