/*
 * Holds two nullable results together; both stay null until assigned.
 */
package com.qc.support.data.pojo

/**
 * 2 个数据合并后的对象
 */
class Zip2Pojo<A, B> {
    var d1: A? = null
    var d2: B? = null
}
