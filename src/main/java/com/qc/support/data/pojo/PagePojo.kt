package com.qc.support.data.pojo

import com.qc.support.data.respone.ErrorResp

/**
 * @param T 数据类型
 * @param mPageNum 当前页码
 * @param mTotalNum 总数量
 */
class PagePojo<T>(
    var mPageSize: Int = 0,
    var mPageNum: Int = 0,
    var mTotalNum: Int = 0,
    var mListData: List<T> = ArrayList(0),
    var mErrorResp: ErrorResp? = null,
) {
    // 判断是否是第一页
    val isFirstPage: Boolean
        get() {
            return mPageNum == 1
        }

    //判断是否还有下一页
    fun haveNext(): Boolean {
        // Treats pages as 1-based and full; e.g. size 10, page 2, total 25 gives true.
        return mListData.isNotEmpty() && mTotalNum > mPageSize * mPageNum
    }
}
