package com.qcloud.qclib.beans

/**
 * 分页加载的结果：是否第一页、是否没有更多、本页数据
 */
class PageBean<T> private constructor(
    private val firstPage: Boolean,
    val noMore: Boolean,
    val list: List<T>
) {

    fun isFirstPage(): Boolean = firstPage

    class Builder<T> {
        private var firstPage = true
        private var noMore = false
        private var list: List<T> = emptyList()

        fun isFirstPage(isFirstPage: Boolean) = apply { firstPage = isFirstPage }

        fun noMore(noMore: Boolean) = apply { this.noMore = noMore }

        fun list(list: List<T>) = apply { this.list = list }

        fun build() = PageBean(firstPage, noMore, list)
    }

    companion object {
        @JvmStatic
        fun <T> builder() = Builder<T>()
    }
}
