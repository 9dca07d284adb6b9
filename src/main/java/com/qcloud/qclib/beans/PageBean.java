/*
 * Immutable result of one page load, assembled through Builder. The list is kept as passed, so it
 * is the caller's own list.
 */
package com.qcloud.qclib.beans;

import java.util.Collections;
import java.util.List;

/**
 * 分页加载的结果：是否第一页、是否没有更多、本页数据。
 * Java 类：调用方既写 bean.list / bean.noMore，也写 getList() / getNoMore()。
 */
public final class PageBean<T> {

    private final boolean firstPage;
    private final boolean noMore;
    private final List<T> list;

    private PageBean(boolean firstPage, boolean noMore, List<T> list) {
        this.firstPage = firstPage;
        this.noMore = noMore;
        this.list = list;
    }

    public boolean isFirstPage() {
        return firstPage;
    }

    public boolean getNoMore() {
        return noMore;
    }

    public List<T> getList() {
        return list;
    }

    public static <T> Builder<T> builder() {
        return new Builder<>();
    }

    public static final class Builder<T> {
        /**
         * The defaults are first page, more to load and an empty list that cannot be added to;
         * builder().build() alone yields exactly that.
         */
        private boolean firstPage = true;
        private boolean noMore = false;
        private List<T> list = Collections.emptyList();

        public Builder<T> isFirstPage(boolean isFirstPage) {
            firstPage = isFirstPage;
            return this;
        }

        public Builder<T> noMore(boolean noMore) {
            this.noMore = noMore;
            return this;
        }

        /**
         * A null list is stored as null, replacing the empty default.
         */
        public Builder<T> list(List<T> list) {
            this.list = list;
            return this;
        }

        public PageBean<T> build() {
            return new PageBean<>(firstPage, noMore, list);
        }
    }
}
